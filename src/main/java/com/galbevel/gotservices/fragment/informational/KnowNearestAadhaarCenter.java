/*
 * Lets the user pick a district and a mandal, then fetches and lists the Aadhaar centers for that
 * pair. On first inflation, onCreateView wires the click listeners and requests the district list.
 * Each server reply arrives in onFinish, which routes it by task code: 502 for districts, 504 for
 * mandals and 101 for centers. Choosing a district returns through selectedPosition, which resets
 * the mandals and requests the ones for that district; submit then sends both selected ids. The
 * districts and mandals arrays are shared state, and each spinner position is one more than its
 * array index because row 0 of each spinner holds a placeholder label.
 */
package com.galbevel.gotservices.fragment.informational;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.NearestAadhaarCentersAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class KnowNearestAadhaarCenter extends Parent implements SpinnerCallback {
    private View rootView;
    private String serviceTitle;
    private int serviceId;
    /**
     * Set to this fragment in onCreateView and passed to launchSearch, so the chosen search result
     * comes back into selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private TAppFolio activity;
    private OnFragmentInteractionListener interactionListener;
    private Spinner districtSpinner, mandalSpinner;
    private EditText districtNameEditText, mandalNameEditText;
    /**
     * Arrays from the last successful district and mandal responses; they stay null until those
     * responses arrive. Spinner position p maps to element p - 1.
     */
    private JSONArray districts, mandals;
    private RecyclerView centersRecyclerView;
    private TextView resultsTextView;


    /**
     * Sends a signed JSON POST with Action 26 carrying the selected district and mandal ids; the
     * reply is handled in onFinish under task code 101.
     */
    private void getNearestCenters() {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hh = new HTTPPostTask(activity, this);
        hh.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "26");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hh.setHeaders(headers);
        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + headers);
        hh.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {

            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            // The placeholder row shifts indexes, so spinner position 3 reads districts element 2.
            // With nothing selected, position 0 gives index -1, the lookup throws, and the catch
            // logs it; the request below is still sent with only the fields already put.
            object.put("districtid", Utils.getString((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1), "id"));
            object.put("mandalid", Utils.getString((JSONObject) mandals.get(mandalSpinner.getSelectedItemPosition() - 1), "id"));

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String req = object.toString();
        // Task code 101 is what routes the response to the centers branch of onFinish.
        hh.userRequest(activity.getString(R.string.please_wait), 101, domain, req);
    }

    /**
     * Requests the district list with Action 24 and no filter fields. It is called only from
     * onCreateView on first inflation, and its reply arrives under task code 502.
     */
    private void getDistrictDetails() {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hh = new HTTPPostTask(activity, this);
        hh.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "24");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hh.setHeaders(headers);
        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + headers);
        hh.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {

            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String req = object.toString();
        hh.userRequest(activity.getString(R.string.please_wait), 502, domain, req);
    }

    /**
     * Requests the mandals of the given district id with Action 25; the reply arrives under task
     * code 504 and replaces the mandals array.
     */
    private void getMandalDetails(final String districtId) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hh = new HTTPPostTask(activity, this);
        hh.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "25");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hh.setHeaders(headers);
        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + headers);
        hh.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {

            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("districtid", districtId);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String req = object.toString();
        hh.userRequest(activity.getString(R.string.please_wait), 504, domain, req);
    }

    /**
     * Returns true only when the screen is dirty and the confirmation call returns true; a clean
     * screen returns false without asking.
     */
    @Override
    public boolean back() {
        boolean execute = false;
        if (isDirty()) {
            execute = displayGoBackConfirmation();
        }
        return execute;
    }

    /**
     * Collects the text of both name fields through getCurrentText; isDirty treats an empty result
     * as unchanged.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(districtNameEditText);
        viewList.add(mandalNameEditText);
        return getCurrentText(viewList);

    }


    public boolean isDirty() {
        try {
            final String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The screen counts as dirty when either field yields text or the isDirty flag is set.
            // Any exception is logged, and the method then reports not dirty.
            return ("".equalsIgnoreCase(modifiedData) ? false : true) || isDirty;

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pushes the service title to the host activity; onHiddenChanged repeats this whenever the
        // fragment is shown again.
        interactionListener.onFragmentInteraction(serviceTitle, null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener,
        // or these casts throw at attach time.
        this.activity = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden first for every click, including clicks on views that are not
            // handled below.
            activity.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.districtNameET:
                    // Row 0 is the placeholder label, used here as the search title. If it is
                    // null, no search is launched.
                    Object obj = districtSpinner.getItemAtPosition(0);
                    if (obj == null) {
                        break;
                    }
                    activity.launchSearch(obj.toString(), districts, spinnerCallback, districtSpinner);
                    break;
                case R.id.mandalNameET:
                    Object objMandal = mandalSpinner.getItemAtPosition(0);
                    if (objMandal == null) {
                        break;
                    }
                    activity.launchSearch(objMandal.toString(), mandals, spinnerCallback, mandalSpinner);
                    break;
                case R.id.submitButton:
                    // Old results are hidden before the new request; they become visible again
                    // only on a successful 101 response.
                    resultsTextView.setVisibility(View.GONE);
                    centersRecyclerView.setVisibility(View.GONE);
                    getNearestCenters();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is reapplied on every call, including calls that return the cached view.
        String[] values = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, values[APIDao.getInstance(activity).getLocaleIndex()]);
        // The cached view is reused, so inflation, listener wiring and the district request happen
        // once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        spinnerCallback = this;
        rootView = inflater.inflate(R.layout.fragment_know_nearest_aadhaar_center, container, false);
        try {

            if (getArguments() != null) {
                // serviceID defaults to 0, and serviceTitle stays null when no arguments were
                // supplied.
                serviceId = getArguments().getInt("serviceID", 0);
                serviceTitle = getArguments().getString("serviceTitle");
            }
            activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, false);
            districtSpinner = rootView.findViewById(R.id.districtNameSpinner);
            districtNameEditText = rootView.findViewById(R.id.districtNameET);
            districtNameEditText.setOnClickListener(this);

            mandalSpinner = rootView.findViewById(R.id.mandalNameSpinner);
            mandalNameEditText = rootView.findViewById(R.id.mandalNameET);
            mandalNameEditText.setOnClickListener(this);

            Button submitButton = rootView.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(this);

            centersRecyclerView = rootView.findViewById(R.id.rvNearestAadhaarCentersDetails);
            resultsTextView = rootView.findViewById(R.id.resultsTV);

            getDistrictDetails();

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onError(String error_msg, int taskCode) {

        // Shows the error text for any task code. The spinners, arrays and result views are left
        // as they were.
        activity.showToast(activity, error_msg);
    }

    @Override
    public void onFinish(Object object, int taskCode) {
        try {
            // For each task code, a null response is ignored, and resCode "000" means success. Any
            // other code removes an existing message dialog and shows resDesc in a new one.
            if (taskCode == 502) {
                if (object != null) {
                    TraceUtils.logE("DistrictList", "District list: " + object.toString());
                    JSONObject payJson = new JSONObject(object.toString());
                    if ("000".equalsIgnoreCase(payJson.optString("resCode"))) {
                        districts = payJson.optJSONArray("districts");
                        List<String> districtList = Utils.getStringListFromJson(districts, "name");
                        // Inserting the placeholder at index 0 creates the one-row offset that
                        // selectedPosition and getNearestCenters subtract.
                        districtList.add(0, activity.getString(R.string.district_star));
                        Utils.setSpinnerValues(activity, districtSpinner, districtList);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(payJson, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (taskCode == 504) {
                if (object != null) {
                    TraceUtils.logE("MandalsList", "Mandal list: " + object.toString());
                    JSONObject payJson = new JSONObject(object.toString());
                    if ("000".equalsIgnoreCase(payJson.optString("resCode"))) {
                        mandals = payJson.optJSONArray("mandals");
                        List<String> mandalList = Utils.getStringListFromJson(mandals, "name");
                        // The same placeholder offset is applied to the mandal spinner.
                        mandalList.add(0, activity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(activity, mandalSpinner, mandalList);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(payJson, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (taskCode == 101) {
                if (object != null) {
                    TraceUtils.logE("AadhaarCentersList", "Aadhaar Centers list: " + object.toString());
                    JSONObject payJson = new JSONObject(object.toString());
                    if ("000".equalsIgnoreCase(payJson.optString("resCode"))) {
                        resultsTextView.setVisibility(View.VISIBLE);
                        centersRecyclerView.setVisibility(View.VISIBLE);
                        // A new adapter and layout manager are built on each successful search, so
                        // earlier results are replaced rather than appended.
                        JSONArray aadhaarCenters = payJson.optJSONArray("centers");
                        NearestAadhaarCentersAdapter adapter = new NearestAadhaarCentersAdapter();
                        LinearLayoutManager rllm = new LinearLayoutManager(activity);
                        rllm.setOrientation(LinearLayoutManager.VERTICAL);
                        centersRecyclerView.setLayoutManager(rllm);
                        centersRecyclerView.setNestedScrollingEnabled(false);
                        adapter.setItems(activity, aadhaarCenters);
                        centersRecyclerView.setAdapter(adapter);

                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(payJson, "resDesc"));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(serviceTitle, null, false);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void selectedPosition(final Integer position, final Spinner id) {
        // Receives a position in spinner terms, with the placeholder at 0, and applies it to the
        // spinner before mapping it to the JSON array.
        id.setSelection(position);
        try {
            switch (id.getId()) {
                case R.id.districtNameSpinner:
                    // Changing the district hides old results, clears the mandal text and resets
                    // the mandal spinner to its static placeholder list. It then requests mandals
                    // for the new district; until that reply arrives, the mandals array still
                    // holds the previous district's entries.
                    resultsTextView.setVisibility(View.GONE);
                    centersRecyclerView.setVisibility(View.GONE);
                    districtNameEditText.setText(Utils.getString((JSONObject) districts.get(position - 1), "name"));
                    mandalNameEditText.setText("");
                    Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    getMandalDetails(Utils.getString((JSONObject) districts.get(position - 1), "id"));
                    break;
                case R.id.mandalNameSpinner:
                    // Position p shows the name from mandals element p - 1, so position 1 is the
                    // first mandal returned.
                    mandalNameEditText.setText(Utils.getString((JSONObject) mandals.get(position - 1), "name"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

}
