/*
 * Lets the user pick a subsidy category from a server-supplied list and shows that category's
 * patterns in a list below it. onCreateView fills the spinner with a placeholder array and calls
 * getSubsidyCategories with request code 1001. onFinish then keeps the returned "patterns" array
 * and rebuilds the spinner with a leading placeholder, so spinner position p maps to patterns
 * index p-1. Selecting a category calls requestPatterns with code 1002, and that response becomes
 * a new adapter on the recycler view and reveals the patterns layout. A transparent view over the
 * spinner opens the activity's search, which reports the choice back through selectedPosition.
 */
package com.galbevel.gotservices.fragment.informational;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.adapter.FarmSubsidaryTypesRecyclerViewAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FarmMechanizationSubsidyPatterns  extends Parent implements TimePickerDialog.OnTimeSetListener,
        AdapterView.OnItemSelectedListener, SpinnerCallback {

    /**
     * Set in onAttach, and every request, string lookup and toast goes through it, so none of the
     * request methods may run before the fragment is attached.
     */
    private TAppFolio activity;
    /**
     * Kept after the first inflation so a later onCreateView returns the same view without
     * rebuilding the widgets or requesting categories again.
     */
    private View rootView;
    private String deptTitle, serviceTitle;
    private Spinner categorySpinner;
    /**
     * Holds the array from the 1001 response and is indexed with spinner position minus one; it
     * stays null until that response arrives.
     */
    private JSONArray patterns;
    private LinearLayout  patternsLayout;
    private RecyclerView patternsRecyclerView;
    private TextView selectedCategoryTV;

    /**
     * Position 0 is the placeholder and yields "", while position 3, for example, reads the "id"
     * of patterns[2]; a null array or an out-of-range index is swallowed and also yields "".
     */
    private String getSelectedCategoryId() {
        try {
            if(categorySpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) patterns.get(categorySpinner.getSelectedItemPosition() - 1), "id");
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Uses the same position-minus-one mapping as getSelectedCategoryId but reads "name"; the
     * placeholder, a null array or any exception give "", which is what the selected-category
     * label then shows.
     */
    private String getSelectedCategoryName() {
        try {
            if(categorySpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) patterns.get(categorySpinner.getSelectedItemPosition() - 1), "name");
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends a signed JSON post to the configured "domain" URL with Service "agriculture" and
     * Action 2. The body carries a tid taken from the current time in milliseconds, the stored
     * mobile number, the channel and the category id, and request code 1002 routes the reply to
     * the recycler-view branch of onFinish.
     */
    private void requestPatterns(String categoryId) {
        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask upTask = new HTTPPostTask(activity, this);
        upTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "agriculture");
        headers.setAttribute("Action", 2);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        upTask.setHeaders(headers);
        upTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            req.put("tid", System.currentTimeMillis() + "");
            req.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            req.put("channel", "ANDROID");
            req.put("id", categoryId);
        } catch (JSONException e) {
        }
        // A JSONException while building the body is ignored, and any fields put before it are
        // still sent.
        String output = req.toString();
        upTask.userRequest(activity.getString(R.string.please_wait), 1002, url, output);

    }

    /**
     * Builds the same kind of request as requestPatterns but with Action "1" and no id, and it
     * sets cache type 1 under the key "subsidy_categories"; request code 1001 routes the reply to
     * the spinner-filling branch of onFinish.
     */
    public void getSubsidyCategories() {
        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask upTask = new HTTPPostTask(activity, this);
        upTask.setSignatureEnable(true);
        upTask.setCacheType(1);
        upTask.setCacheParam("subsidy_categories");
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "agriculture");
        headers.setAttribute("Action","1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        upTask.setHeaders(headers);
        upTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            req.put("tid", System.currentTimeMillis() + "");
            req.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            req.put("channel", "ANDROID");
        } catch (JSONException e) {
        }
        String output = req.toString();
        upTask.userRequest(activity.getString(R.string.please_wait), 1001, url, output);

    }

    /**
     * The clicked view's tag must be the id of a spinner inside rootView, as onCreateView sets it.
     * Item 0, the placeholder text, becomes the search title, and all adapter items are passed as
     * a JSON array; a tag that is not an Integer throws, and the exception is swallowed.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = (int) v.getTag();
                Spinner spinner = (Spinner) (rootView.findViewById(id));
                if(spinner != null) {
                    Object selection = spinner.getItemAtPosition(0);
                    if (selection != null) {
                        activity.launchSearch(selection.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public FarmMechanizationSubsidyPatterns() {
        // Required empty public constructor
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }

    /**
     * Runs on every selection, the placeholder included. The label is updated and the patterns
     * layout hidden before any request, so the previous list stays hidden until the new response
     * arrives; choosing the placeholder swaps in an empty adapter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            selectedCategoryTV.setText(getSelectedCategoryName());
            patternsLayout.setVisibility(View.GONE);
            if(position > 0) {
                switch (parent.getId()) {
                    case R.id.categorySpinner:
                        requestPatterns(getSelectedCategoryId());
                        break;
                    default:
                }
            } else {
                patternsRecyclerView.setAdapter(new FarmSubsidaryTypesRecyclerViewAdapter(new JSONArray()));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called back by the activity's search with the chosen position; setSelection then lets the
     * spinner fire onItemSelected when the position changes, which requests that category's
     * patterns.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    private Parent.OnFragmentInteractionListener fragmentListener;
    /**
     * Assigned to this in onCreateView and handed to launchSearch so results come back to
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    /**
     * Both casts throw ClassCastException unless the host is a TAppFolio that also implements
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;

        fragmentListener = (Parent.OnFragmentInteractionListener) context;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The titles are read from the arguments in onCreateView, which runs before this callback,
        // so the title bar gets the values passed in.
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onClick(View v) {
        activity.hideOnlySoftKeyboard();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The locale is applied before the cached-view return, so it is reapplied even when the
        // view is reused.
        String[] langLocale = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langLocale[APIDao.getInstance(activity).getLocaleIndex()]);
        // Set before the early return so the search callback is valid on every creation path.
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_farm_mechanization_subsidy_patterns, container, false);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        patternsLayout = rootView.findViewById(R.id.subsidaryPatternsLayout);
        categorySpinner = rootView.findViewById(R.id.categorySpinner);
        categorySpinner.setOnItemSelectedListener(this);
        selectedCategoryTV = rootView.findViewById(R.id.selectedCategorySection);
        patternsRecyclerView = rootView.findViewById(R.id.subsidaryPatternsRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        patternsRecyclerView.setLayoutManager(llm);
        NestedScrollView scrollView = rootView.findViewById(R.id.mainScrollView);
        scrollView.setNestedScrollingEnabled(false);
        patternsRecyclerView.setNestedScrollingEnabled(false);

        TextView titleView = rootView.findViewById(R.id.sectionTitleTV);
        titleView.setText(serviceTitle);
        // The spinner shows placeholder entries until the 1001 response replaces them.
        Utils.setSpinnerValues(activity, categorySpinner, getResources().getStringArray(R.array.array_select_category));
        getSubsidyCategories();

        // The overlay view stores the spinner's id as its tag, which onClickListener uses to look
        // the spinner up.
        View transView = rootView.findViewById(R.id.categorySpinnerTrans);
        transView.setTag(categorySpinner.getId());
        transView.setOnClickListener(onClickListener);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onError(final String errorMessage, final int reqCode) {
        activity.showToast(activity, errorMessage);
    }

    @Override
    public void onFinish(final Object response, final int reqCode) {
        // Replies are routed by request code: 1001 fills the category spinner, 1002 fills the
        // patterns list, and any other code is ignored. A null response returns without any
        // change.
        if (reqCode != 1002) {
            if (reqCode == 1001) {
                try {
                    if (response == null) {
                        return;
                    }
                    JSONObject errResponse = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(errResponse.optString("resCode"))) {
                        patterns = errResponse.optJSONArray("patterns");
                        List<String> categories = Utils.getStringListFromJson(patterns, "name");
                        // The placeholder is inserted at index 0 so that spinner position minus
                        // one matches the index into patterns.
                        categories.add(0, activity.getString(R.string.machine_category));
                        Utils.setSpinnerValues(activity, categorySpinner, categories);
                    } else {
                        activity.showResDescMsg(errResponse, "resDesc");
                    }
                } catch (Exception e) {
                }
            }
            return;
        }
        if (response == null) {
            return;
        }
        try {
            JSONObject errResponse = new JSONObject(response.toString());
            if ("000".equalsIgnoreCase(errResponse.optString("resCode"))) {
                // The layout is revealed only when resCode equals "000"; any other code shows the
                // response's "resDesc" through the activity and leaves the layout hidden.
                patternsLayout.setVisibility(View.VISIBLE);
                JSONArray patternsArray = errResponse.optJSONArray("patterns");
                FarmSubsidaryTypesRecyclerViewAdapter patternsAdapter = new FarmSubsidaryTypesRecyclerViewAdapter(patternsArray);
                patternsRecyclerView.setAdapter(patternsAdapter);
            } else {
                activity.showResDescMsg(errResponse, "resDesc");
            }
        } catch (Exception e) {
        }
    }
}
