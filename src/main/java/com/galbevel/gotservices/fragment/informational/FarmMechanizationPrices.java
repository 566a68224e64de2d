/*
 * A screen that narrows down farm machine prices through four dependent dropdowns: price type,
 * then machine category, then machine sub type, then manufacturer. Each choice past the prompt row
 * sends a signed JSON POST to the "domain" URL, with an Action header from 3 to 7, and onFinish
 * routes the reply by request code (1000 to 1004) into the next dropdown or the results list. Each
 * reply's JSONArray is stored in a field, so a spinner position minus one, for the prompt at index
 * 0, finds the chosen entry's "name". onAttach must run before onCreateView, because onCreateView
 * starts the chain by calling getPriceTypes. Tapping a transparent overlay opens a search screen,
 * and its pick comes back through selectedPosition.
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
import com.galbevel.gotservices.adapter.FarmMechanizationPricesRecyclerViewAdapter;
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
import org.json.JSONObject;

/**
 * Item selection drives the cascade, and SpinnerCallback receives positions picked on the search
 * screen. The time-set callback does nothing.
 */
public class FarmMechanizationPrices extends Parent implements TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener, SpinnerCallback {

    /**
     * Host activity, cast in onAttach. It is the Context for every request, string lookup, toast
     * and search launch, so it must be set before any other method runs.
     */
    private TAppFolio appFolio;
    private Spinner machineSubTypeSpinner, categorySpinner, priceTypeSpinner, manufacturerSpinner;
    private Parent.OnFragmentInteractionListener fragmentListener;
    /**
     * The arrays hold the most recent server list for each level, in the same order as the spinner
     * rows after the prompt. For example, spinner position 3 maps to element 2. The category, sub
     * type and manufacturer lists are all read from the "priceTypes" key of their replies.
     */
    private JSONArray categoryArray,priceTypeArray, machineSubTypeArray, manufacturerArray;
    private RecyclerView patternsRecyclerView;
    private LinearLayout patternsLayout;
    /**
     * Kept across view recreation so onCreateView can return the same view and keep the current
     * selections.
     */
    private View rootView;
    private  String serviceTitle, deptTitle;

    /**
     * Set to this in onCreateView and handed to launchSearch, so picks from the search screen come
     * back to selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    // Opens the search screen for the spinner whose id is stored in the clicked view's tag
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {

                // The tag holds the int id of the spinner under the overlay, set in onCreateView.
                // If the tag is missing, the cast throws, and the catch below only logs it.
                int spinnerId = (int) view.getTag();
                Spinner currentSpinner = rootView.findViewById(spinnerId);
                if (currentSpinner != null) {
                    // Row 0 is the prompt, so it is used as the search screen's title. The
                    // adapter's items and the spinner itself are passed along so the callback can
                    // set the right spinner.
                    Object defaultLabel =  currentSpinner.getItemAtPosition(0);
                    if(defaultLabel != null)
                        appFolio.launchSearch(defaultLabel.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) currentSpinner.getAdapter()).getItems()), spinnerCallback, currentSpinner);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };


    /**
     * Asks for the sub types of a price type and category, using Action 5. These requests set no
     * cache key, unlike the price type and category requests, so every call goes to the network.
     */
    private void requestMachineSubTypes(String priceType, String machineCategory) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item header = APIConstants.getReqHeaders(appFolio);
        header.setAttribute("Service", "agriculture");
        header.setAttribute("Action", 5);
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(header);
        TraceUtils.logE("getSubsidyPatternDetails", "Request Headers: " + header);
        task.setContentType("application/json");

        JSONObject params = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds as a string. Two requests
            // sent in the same millisecond get the same tid.
            params.put("tid", "" + System.currentTimeMillis());
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");
            params.put("Type", priceType);
            params.put("Machine", machineCategory);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String jsonData = params.toString();
        // Request code 1003 sends the reply to the sub type case in onFinish.
        task.userRequest(appFolio.getString(R.string.please_wait), 1003, url, jsonData);
    }

    /**
     * Same request shape as requestMachineSubTypes, plus SubMachine, using Action 6. Its reply
     * arrives under code 1004 and fills the manufacturer spinner.
     */
    private void requestManufacturers(String priceType, String machineCategory, String machineSubType) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item header = APIConstants.getReqHeaders(appFolio);
        header.setAttribute("Service", "agriculture");
        header.setAttribute("Action", 6);
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(header);
        TraceUtils.logE("getSubsidyPatternDetails", "Request Headers: " + header);
        task.setContentType("application/json");

        JSONObject params = new JSONObject();
        try {
            params.put("tid", "" + System.currentTimeMillis());
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");
            params.put("Type", priceType);
            params.put("Machine", machineCategory);
            params.put("SubMachine", machineSubType);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String jsonData = params.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), 1004, url, jsonData);
    }

    /**
     * Returns "" while the prompt row (position 0) is selected. Otherwise it reads "name" from
     * element position − 1, so position 2 gives categoryArray[1]. If the array is null or shorter
     * than the spinner, the exception is logged and "" is returned.
     */
    private String getSelectedCategory() {
        try {
            if (categorySpinner.getSelectedItemPosition() > 0)
                return Utils.getString((JSONObject) categoryArray.get(categorySpinner.getSelectedItemPosition() - 1), "name");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Same position-minus-one lookup as getSelectedCategory, against manufacturerArray.
     */
    private String getSelectedManufacturer() {
        try {
            if (manufacturerSpinner.getSelectedItemPosition() > 0)
                return Utils.getString((JSONObject) manufacturerArray.get(manufacturerSpinner.getSelectedItemPosition() - 1), "name");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }
    /**
     * Same lookup against priceTypeArray. This is the value sent as "Type" in every later request.
     */
    private String getSelectedPriceType() {
        try {
            if (priceTypeSpinner.getSelectedItemPosition() > 0)
                return Utils.getString((JSONObject) priceTypeArray.get(priceTypeSpinner.getSelectedItemPosition() - 1), "name");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Same lookup against machineSubTypeArray. It is sent as "SubMachine".
     */
    private String getSelectedMachineSubType() {
        try {
            if (machineSubTypeSpinner.getSelectedItemPosition() > 0)
                return Utils.getString((JSONObject) machineSubTypeArray.get(machineSubTypeSpinner.getSelectedItemPosition() - 1), "name");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }


    /**
     * The final request, using Action 7. It sends all four selections plus "manufacturer", and its
     * reply (code 1002) fills the results list.
     */
    private void requestSubsidyPatterns(String priceType, String machineCategory, String machineSubType, String machineManufacturer) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item header = APIConstants.getReqHeaders(appFolio);
        header.setAttribute("Service", "agriculture");
        header.setAttribute("Action", 7);
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(header);
        TraceUtils.logE("getSubsidyPatternDetails", "Request Headers: " + header);
        task.setContentType("application/json");

        JSONObject params = new JSONObject();
        try {
            params.put("tid", "" + System.currentTimeMillis());
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");
            params.put("Type", priceType);
            params.put("Machine", machineCategory);
            params.put("SubMachine", machineSubType);
            params.put("manufacturer", machineManufacturer);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String jsonData = params.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), 1002, url, jsonData);
    }

    /**
     * First request in the chain, using Action 3 and code 1000. It sets cache type 1 under the
     * fixed key "price_types", and sends only the tid, mobile number and channel.
     */
    public void getPriceTypes() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("price_types");
        Item header = APIConstants.getReqHeaders(appFolio);
        header.setAttribute("Service", "agriculture");
        header.setAttribute("Action", 3);
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(header);
        TraceUtils.logE("subsidy_categories", "Request Headers: " + header);
        task.setContentType("application/json");

        JSONObject params = new JSONObject();
        try {
            params.put("tid", "" + System.currentTimeMillis());
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String jsonData = params.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), 1000, url, jsonData);
    }

    /**
     * Uses Action 4 and code 1001. The cache key ends with the price type, so a price type of "A"
     * uses "machine_categories_for_price_A" and each price type gets its own key.
     */
    public void getSubsidyCategories(String priceType) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("machine_categories_for_price_" + priceType);
        Item header = APIConstants.getReqHeaders(appFolio);
        header.setAttribute("Service", "agriculture");
        header.setAttribute("Action", 4);
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(header);
        TraceUtils.logE("subsidy_categories", "Request Headers: " + header);
        task.setContentType("application/json");

        JSONObject params = new JSONObject();
        try {
            params.put("tid", "" + System.currentTimeMillis());
            params.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            params.put("channel", "ANDROID");
            params.put("Type", priceType);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String jsonData = params.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), 1001, url, jsonData);
    }

    /**
     * Passes the department and service titles to the host and logs a screen view. The titles come
     * from the arguments read in onCreateView, which runs before this.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
    }

    /**
     * The host context must be a TAppFolio that also implements OnFragmentInteractionListener.
     * Otherwise one of the two casts throws a ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener)context;
    }

    /**
     * Any click routed here only hides the soft keyboard.
     */
    @Override
    public void onClick(View view) {
        appFolio.hideOnlySoftKeyboard();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflation so the layout and the placeholder arrays use the
        // language index stored in APIDao.
        String[] appLocales = appFolio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appFolio, appLocales[APIDao.getInstance(appFolio).getLocaleIndex()]);
        // This is set before the early return, so it is also set again when the cached view is
        // reused.
        spinnerCallback = this;
        // When the view is reused, all of the setup below, including the getPriceTypes request, is
        // skipped. The existing spinner contents and selections stay as they are.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_farm_mechanization_prices, container, false);
        setHasOptionsMenu(true);

        // Without arguments, both titles stay null, and the section title and host header show
        // null.
        if(getArguments()!= null) {
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        patternsLayout = rootView.findViewById(R.id.subsidaryPatternsLayout);
        priceTypeSpinner = rootView.findViewById(R.id.priceTypeSpinner);
        categorySpinner = rootView.findViewById(R.id.categorySpinner);
        machineSubTypeSpinner = rootView.findViewById(R.id.machineSubTypeSpinner);
        manufacturerSpinner = rootView.findViewById(R.id.manufacturerSpinner);

        priceTypeSpinner.setOnItemSelectedListener(this);
        categorySpinner.setOnItemSelectedListener(this);
        machineSubTypeSpinner.setOnItemSelectedListener(this);
        manufacturerSpinner.setOnItemSelectedListener(this);
        patternsRecyclerView = rootView.findViewById(R.id.subsidaryPatternsRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(appFolio);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        patternsRecyclerView.setLayoutManager(manager);
        // Nested scrolling is turned off on both views so the list scrolls with the outer scroll
        // view instead of on its own.
        NestedScrollView mainScrollView = rootView.findViewById(R.id.mainScrollView);
        mainScrollView.setNestedScrollingEnabled(false);
        patternsRecyclerView.setNestedScrollingEnabled(false);

        TextView sectionTitleTV = rootView.findViewById(R.id.sectionTitleTV);
        sectionTitleTV.setText(serviceTitle);
        // Placeholder arrays fill the spinners until the server lists arrive. They are also used
        // later to reset the lower levels.
        Utils.setSpinnerValues(appFolio, categorySpinner, getResources().getStringArray(R.array.array_select_machine_category));
        Utils.setSpinnerValues(appFolio, priceTypeSpinner, getResources().getStringArray(R.array.array_select_price_type));
        Utils.setSpinnerValues(appFolio, machineSubTypeSpinner, getResources().getStringArray(R.array.array_select_machine_sub_type));
        Utils.setSpinnerValues(appFolio, manufacturerSpinner, getResources().getStringArray(R.array.array_select_manufacturer));
        // Starts the cascade. The reply fills priceTypeSpinner, and choosing a price type there
        // leads to the category request.
        getPriceTypes();



        // Transparent overlays carry the id of the spinner they cover
        View categorySpinnerTransparent =  rootView.findViewById(R.id.categorySpinnerTrans);
        // Each overlay's tag stores its spinner's id so the shared onClickListener can find that
        // spinner in rootView.
        categorySpinnerTransparent.setTag(categorySpinner.getId());
        categorySpinnerTransparent.setOnClickListener(onClickListener);


        View priceTypeSpinnerTransparent =  rootView.findViewById(R.id.priceTypeSpinnerTrans);
        priceTypeSpinnerTransparent.setTag(priceTypeSpinner.getId());
        priceTypeSpinnerTransparent.setOnClickListener(onClickListener);

        View machineSubTypeSpinnerTransparent =  rootView.findViewById(R.id.machineSubTypeSpinnerTrans);
        machineSubTypeSpinnerTransparent.setTag(machineSubTypeSpinner.getId());
        machineSubTypeSpinnerTransparent.setOnClickListener(onClickListener);

        View manufacturerSpinnerTransparent =  rootView.findViewById(R.id.manufacturerSpinnerTrans);
        manufacturerSpinnerTransparent.setTag(manufacturerSpinner.getId());
        manufacturerSpinnerTransparent.setOnClickListener(onClickListener);

        return rootView;
    }

    /**
     * Every request code ends up here on failure, and the error text is shown as a toast without
     * changing any spinner.
     */
    @Override
    public void onError(String error, int requestCode) {
        appFolio.showToast(appFolio, error);
    }

    /**
     * Every case parses the reply as JSON and treats resCode "000" (case-insensitive) as success.
     * Any other code shows the "resDesc" message, and a null response is ignored. Parse errors are
     * logged by the outer catch.
     */
    @Override
    public void onFinish(Object response, int requestCode) {
        try {
            switch (requestCode) {
                case 1000: // price types
                    if (response != null) {
                        JSONObject jObject = new JSONObject(response.toString());
                        String resCode = jObject.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            priceTypeArray = jObject.optJSONArray("priceTypes");
                            List<String> priceTypeList = Utils.getStringListFromJson(priceTypeArray, "name");
                            // Putting the prompt at index 0 keeps the spinner rows one ahead of
                            // the stored array, which the getSelected methods rely on.
                            priceTypeList.add(0, appFolio.getString(R.string.select_price_type));
                            Utils.setSpinnerValues(appFolio, priceTypeSpinner, priceTypeList);
                        } else {
                            appFolio.showResDescMsg(jObject, "resDesc");
                        }
                    }
                    break;
                case 1001: // machine categories
                    if (response != null) {
                        JSONObject jObject = new JSONObject(response.toString());
                        String resCode = jObject.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            // The category list is read from the "priceTypes" key, the same key
                            // used for price types.
                            categoryArray = jObject.optJSONArray("priceTypes");
                            List<String> categoryList = Utils.getStringListFromJson(categoryArray, "name");
                            categoryList.add(0, appFolio.getString(R.string.machine_category));
                            Utils.setSpinnerValues(appFolio, categorySpinner, categoryList);
                        } else {
                            appFolio.showResDescMsg(jObject, "resDesc");
                        }
                    }
                    break;
                case 1002: // machine price details
                    if (response != null) {
                        TraceUtils.logE("subsidary pattern details: ", "subsidary pattern details: " + response.toString());
                        JSONObject jObject = new JSONObject(response.toString());
                        String resCode = jObject.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            // The results section becomes visible only when the price reply
                            // succeeds. Any change to the upper spinners hides it again in
                            // onItemSelected.
                            patternsLayout.setVisibility(View.VISIBLE);
                            JSONArray subTypeArray = jObject.optJSONArray("price");
                            FarmMechanizationPricesRecyclerViewAdapter subsidaryPatternsRecyclerViewAdapter = new FarmMechanizationPricesRecyclerViewAdapter(subTypeArray);
                            patternsRecyclerView.setAdapter(subsidaryPatternsRecyclerViewAdapter);
                        } else {
                            appFolio.showResDescMsg(jObject, "resDesc");
                        }
                    }
                    break;
                case 1003: // machine sub types
                    if (response != null) {
                        TraceUtils.logE("subsidary pattern details: ", "subsidary pattern details: " + response.toString());
                        JSONObject jObject = new JSONObject(response.toString());
                        String resCode = jObject.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            // Stored so getSelectedMachineSubType can map positions back to names
                            // when requesting manufacturers.
                            machineSubTypeArray = jObject.optJSONArray("priceTypes");
                            List<String> machineSubType = Utils.getStringListFromJson(machineSubTypeArray, "name");
                            machineSubType.add(0, appFolio.getString(R.string.select_machine_sub_type));
                            Utils.setSpinnerValues(appFolio, machineSubTypeSpinner, machineSubType);
                        } else {
                            appFolio.showResDescMsg(jObject, "resDesc");
                        }
                    }
                    break;
                case 1004: // manufacturers
                    if (response != null) {
                        TraceUtils.logE("subsidary pattern details: ", "subsidary pattern details: " + response.toString());
                        JSONObject jObject = new JSONObject(response.toString());
                        String resCode = jObject.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            // Stored for getSelectedManufacturer, which supplies the last
                            // parameter of requestSubsidyPatterns.
                            manufacturerArray = jObject.optJSONArray("priceTypes");
                            List<String> manufacturers = Utils.getStringListFromJson(manufacturerArray, "name");
                            manufacturers.add(0, appFolio.getString(R.string.select_manufacturer));
                            Utils.setSpinnerValues(appFolio, manufacturerSpinner, manufacturers);
                        } else {
                            appFolio.showResDescMsg(jObject, "resDesc");
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent.getId() == R.id.priceTypeSpinner) {
                // A new price type makes any shown prices out of date, so the results are hidden
                // before anything else happens.
                patternsLayout.setVisibility(View.GONE);
                if (position > 0) {
                    // Only the category list is requested here. The sub type and manufacturer
                    // spinners keep their contents until a category is chosen.
                    getSubsidyCategories(getSelectedPriceType());
                } else {
                    Utils.setSpinnerValues(appFolio, categorySpinner, getResources().getStringArray(R.array.array_select_machine_category));
                    Utils.setSpinnerValues(appFolio, machineSubTypeSpinner, getResources().getStringArray(R.array.array_select_machine_sub_type));
                    Utils.setSpinnerValues(appFolio, manufacturerSpinner, getResources().getStringArray(R.array.array_select_manufacturer));
                }
            }
            else if (parent.getId() == R.id.categorySpinner) {
                // Changing the category hides the results. Position 0 clears the sub type and
                // manufacturer lists.
                patternsLayout.setVisibility(View.GONE);
                if (position > 0) {
                    requestMachineSubTypes(getSelectedPriceType(), getSelectedCategory());
                } else {
                    Utils.setSpinnerValues(appFolio, machineSubTypeSpinner, getResources().getStringArray(R.array.array_select_machine_sub_type));
                    Utils.setSpinnerValues(appFolio, manufacturerSpinner, getResources().getStringArray(R.array.array_select_manufacturer));
                }
            }
            else if (parent.getId() == R.id.machineSubTypeSpinner) {
                patternsLayout.setVisibility(View.GONE);
                // The manufacturer list is reset before anything else, so a manufacturer left from
                // the previous sub type cannot be sent with the new one.
                Utils.setSpinnerValues(appFolio, manufacturerSpinner, getResources().getStringArray(R.array.array_select_manufacturer));
                if (position > 0) {
                    requestManufacturers(getSelectedPriceType(), getSelectedCategory(), getSelectedMachineSubType());
                } else {
                    // An adapter over an empty JSONArray clears the results list while no sub type
                    // is chosen.
                    patternsRecyclerView.setAdapter(new FarmSubsidaryTypesRecyclerViewAdapter(new JSONArray()));
                }
            }else if (parent.getId() == R.id.manufacturerSpinner) {
                // A manufacturer change does not hide the results itself. The layout stays as it
                // was until the 1002 reply makes it visible.
                if (position > 0) {
                    requestSubsidyPatterns(getSelectedPriceType(), getSelectedCategory(), getSelectedMachineSubType(), getSelectedManufacturer());
                } else {
                    // Choosing the manufacturer prompt again empties the list with an adapter over
                    // an empty array.
                    patternsRecyclerView.setAdapter(new FarmSubsidaryTypesRecyclerViewAdapter(new JSONArray()));
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Required by the time-set listener interface, and it does nothing.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {

    }

    /**
     * Receives the position picked on the search screen for the given spinner. Changing the
     * selection fires onItemSelected for that spinner, which continues the cascade exactly as a
     * direct pick would. A null spinner is ignored.
     */
    @Override
    public void selectedPosition(Integer position, Spinner view) {
        TraceUtils.logE("Selected spinner position: ","Selected spinner position: " + position);
        if (view != null) {
            view.setSelection(position);
        }
    }
}
