/*
 * Runs a two-way land-record lookup form, where the user either types a passbook number or picks a
 * district, mandal, village and khata number in that order, then submits the choice. Each list is
 * fetched with an HTTPPostTask whose result comes back to onFinish under its request code (502
 * districts, 503 mandals, 505 villages, 1001 khata numbers, 1002 submit), which stores the JSON
 * array and fills the matching spinner. The four JSONArray fields and spinners are shared state:
 * picking a level in selectedPosition requests the next level and resets every level below it.
 * Entering a valid passbook number clears the chain, and choosing a khata number clears the
 * passbook number, so only one mode is filled at a time.
 */
package com.galbevel.gotservices.fragment.registrationstamps.newphase;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the SpinnerCallback handed to activity.launchSearch, and applies the chosen
 * position in selectedPosition.
 */
public class CheckYourLand extends Parent implements SpinnerCallback {
    /**
     * Tag used when logging each list response in onFinish.
     */
    private final String logTag = CheckYourLand.class.getName();

    private OnFragmentInteractionListener interactionListener;
    private TAppFolio activity;
    private View rootView;
    /**
     * Set to this fragment in onCreateView and given to launchSearch, so a pick from the search
     * lands in selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    /**
     * The passbook number route; when filled it replaces the district, mandal, village and khata
     * number fields in validation and in the submit body.
     */
    private EditText ppbNumberField;
    private EditText districtNameField;
    private EditText mandalNameField;
    private EditText villageNameField;
    private EditText khataNumberField;

    /**
     * Each spinner holds a prompt at position 0 followed by the names from the matching JSON
     * array; the EditTexts above show the chosen name and open the search when tapped.
     */
    private Spinner districtSpinner;
    private Spinner mandalSpinner;
    private Spinner villageSpinner;
    private Spinner khataNumberSpinner;

    /**
     * Server lists whose index i lines up with spinner position i + 1 because of the prompt at
     * position 0; the lower three are set to null whenever a level above them changes.
     */
    private JSONArray districts;
    private JSONArray mandals;
    private JSONArray villages;
    private JSONArray khataNumbers;

    /**
     * Read from the fragment arguments, defaulting to 0, and passed on to the description layout.
     */
    private int serviceId;
    private String serviceTitle, deptTitle;

    /**
     * The TextWatcher only acts in afterTextChanged; it resets the location chain once a full,
     * valid passbook number is present, so the two lookup modes are not mixed.
     */
    private void addPpbTextWatcher(final EditText ppbEditText) {
        ppbEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Acts only at exactly 12 trimmed characters that pass the passbook check;
                    // typing the 11th character does nothing, and the empty text set by
                    // clearFields or by a khata pick has length 0, so it does not trigger a reset.
                    if (ppbEditText.getId() == R.id.ppbNumberET && ppbEditText.getText().toString().trim().length() == 12 && Utils.isValidPattadarPassbookNumber(ppbNumberField.getText().toString().trim())) {
                        districtNameField.setText("");
                        mandalNameField.setText("");
                        villageNameField.setText("");
                        khataNumberField.setText("");

                        // The districts list is kept, so the user can pick a district again
                        // without a new request; only the lists that depend on a district are
                        // dropped.
                        mandals = null;
                        villages = null;
                        khataNumbers = null;

                        // Puts each dependent spinner back to its single prompt entry, which keeps
                        // the spinner positions consistent with the null lists.
                        Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                        Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                        Utils.setSpinnerValues(activity, khataNumberSpinner, getResources().getStringArray(R.array.array_select_khata_number));
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        });
    }

    /**
     * Fetches the khata numbers for the chosen village; the response returns under code 1001 and
     * fills khataNumbers and its spinner.
     */
    private void requestKhataNumbers() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(0);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        // The Action header picks the server operation; each request method in this class sends a
        // different value.
        headers.setAttribute("Action", "46");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("EC", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");

        JSONObject requestJson = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds as a string, so two requests
            // made in the same millisecond share it.
            requestJson.put("tid", System.currentTimeMillis() + "");
            requestJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJson.put("channel", "ANDROID");
            // Sends an empty string when no village is chosen, because getSelectedVillageId
            // returns "" on any failure.
            requestJson.put("villageid", getSelectedVillageId());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = requestJson.toString();
        // Request code 1001 is what routes the response to the khata number branch of onFinish.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 1001, domain, requestBody);
    }

    /**
     * Fetches the mandals of the selected district; the response returns under code 503.
     */
    private void requestMandals() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(0);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        headers.setAttribute("Action", "44");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("EC", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("tid", System.currentTimeMillis() + "");
            requestJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJson.put("channel", "ANDROID");
            requestJson.put("distcode", getSelectedDistrictId());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = requestJson.toString();
        // Request code 503 maps to the mandal branch of onFinish.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 503, domain, requestBody);
    }

    /**
     * Maps the spinner position back to the JSON array by subtracting the prompt slot; for
     * example, position 3 reads districts[2], while position 0 asks for index -1, which throws and
     * gives "".
     */
    private String getSelectedDistrictId() {
        try {
            JSONObject districtJsonObj = (JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(districtJsonObj, "districtId");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // Also reached when districts is still null, because the list request has not returned
        // yet.
        return "";
    }

    /**
     * Uses the same position-minus-one mapping on mandals, reading the "mandalid" key.
     */
    private String getSelectedMandalId() {
        try {
            JSONObject mandalJsonObj = (JSONObject) mandals.get(mandalSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(mandalJsonObj, "mandalid");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Uses the same position-minus-one mapping on villages, reading the "villageid" key; it feeds
     * both requestKhataNumbers and submitRequest.
     */
    private String getSelectedVillageId() {
        try {
            JSONObject villageJsonObj = (JSONObject) villages.get(villageSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(villageJsonObj, "villageid");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Fetches the villages of the selected mandal; the response returns under code 505.
     */
    private void requestVillages() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(0);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        headers.setAttribute("Action", "45");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("EC", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("tid", System.currentTimeMillis() + "");
            requestJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJson.put("channel", "ANDROID");
            requestJson.put("mandalid", getSelectedMandalId());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = requestJson.toString();
        // Request code 505 maps to the village branch of onFinish.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 505, domain, requestBody);
    }

    /**
     * An empty passbook field means the chain route is used, so every location field must be
     * filled, checked top-down so the toast names the first missing one by its hint; a filled
     * passbook field skips those checks.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(ppbNumberField.getText().toString().trim())) {
            if (TextUtils.isEmpty(districtNameField.getText().toString().trim())) {
                activity.showToast(activity, activity.getString(R.string.p_s, districtNameField.getHint()));
                return false;
            } else if (TextUtils.isEmpty(mandalNameField.getText().toString().trim())) {
                activity.showToast(activity, activity.getString(R.string.p_s, mandalNameField.getHint()));
                return false;
            } else if (TextUtils.isEmpty(villageNameField.getText().toString().trim())) {
                activity.showToast(activity, activity.getString(R.string.p_s, villageNameField.getHint()));
                return false;
            } else if (TextUtils.isEmpty(khataNumberField.getText().toString().trim())) {
                activity.showToast(activity, activity.getString(R.string.p_s, khataNumberField.getHint()));
                return false;
            }
        } else {
            // A non-empty passbook number must still pass the pattern check; the error is shown on
            // the field and focus moves there instead of a toast.
            if (!Utils.isValidPattadarPassbookNumber(ppbNumberField.getText().toString().trim())) {
                ppbNumberField.setError(activity.getString(R.string.p_e_v_ppb_number));
                ppbNumberField.requestFocus();
                return false;
            }
        }
        // Reached when either route is complete; values left in the other route are ignored by
        // submitRequest.
        return true;
    }

    /**
     * Unlike the passbook watcher, this also empties the passbook field; it runs after a
     * successful submit, and like the watcher it keeps the districts list.
     */
    private void clearFields() {
        ppbNumberField.setText("");
        districtNameField.setText("");
        mandalNameField.setText("");
        villageNameField.setText("");
        khataNumberField.setText("");

        mandals = null;
        villages = null;
        khataNumbers = null;

        Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, khataNumberSpinner, getResources().getStringArray(R.array.array_select_khata_number));
    }

    /**
     * Sends the lookup under request code 1002, taking the user's mobile number, email and first
     * name from apiDao.
     */
    private void submitRequest() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(0);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        headers.setAttribute("Action", "47");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("EC", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("tid", System.currentTimeMillis() + "");
            requestJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJson.put("channel", "ANDROID");
            requestJson.put("email", apiDao.getString("email", ""));
            requestJson.put("username", apiDao.getString("firstname", ""));

            // Exactly one route is sent: with no passbook number, the village id and khata number
            // are sent and ppbno is ""; otherwise ppbno is sent and both location keys are "".
            if (TextUtils.isEmpty(ppbNumberField.getText().toString().trim())) {
                requestJson.put("ppbno", "");
                requestJson.put("villageid", getSelectedVillageId());
                requestJson.put("kahatanumber", khataNumberField.getText().toString().trim());
            } else {
                requestJson.put("ppbno", ppbNumberField.getText().toString().trim());
                requestJson.put("villageid", "");
                requestJson.put("kahatanumber", "");
            }
        } catch (JSONException e) {
            // As in the list requests, a JSON failure is only logged and the partial body is still
            // posted.
            TraceUtils.logException(e);
        }
        String requestBody = requestJson.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 1002, domain, requestBody);
    }

    /**
     * Called once from onCreateView on first inflation; its 502 response fills districts, which
     * every later level depends on.
     */
    private void getDistricts() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(0);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "STAMPS");
        headers.setAttribute("Action", "29");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("EC", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("tid", System.currentTimeMillis() + "");
            requestJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJson.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = requestJson.toString();
        // Request code 502 maps to the district branch of onFinish.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 502, domain, requestBody);
    }

    /**
     * Returns false when nothing was entered; otherwise it returns the result of the confirmation
     * dialog from the parent class.
     */
    @Override
    public boolean back() {
        return isDirty() ? displayGoBackConfirmation() : false;
    }

    /**
     * Gathers the five text fields so getCurrentText can report whether any holds input; the
     * spinners are not included.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewsData = new ArrayList<>();
        viewsData.add(ppbNumberField);
        viewsData.add(districtNameField);
        viewsData.add(mandalNameField);
        viewsData.add(villageNameField);
        viewsData.add(khataNumberField);
        return getCurrentText(viewsData);
    }

    /**
     * Dirty when any field text is non-empty or when the inherited isDirty flag is set; an
     * exception makes it report clean.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return ((!"".equalsIgnoreCase(modifiedData)) || isDirty);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Tells the host activity the department and service titles once the activity exists, and
     * records the screen under the service title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host must be both a TAppFolio and an OnFragmentInteractionListener, or these casts throw
     * ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.activity = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Handles the submit button and the four read-only name fields; each name field opens the
     * activity search over its JSON list, keyed by the field name shown in the list.
     */
    @Override
    public void onClick(View view) {
        try {
            // Hides the keyboard before any toast or search screen appears.
            activity.hideOnlySoftKeyboard();
            String listName = "";
            JSONArray list = null;
            SpinnerCallback callback = null;
            Spinner spinner = null;
            Object obj = null;

            switch (view.getId()) {
                case R.id.submitButton:
                    if (validateInputs()) {
                        submitRequest();
                    }
                    break;

                case R.id.districtNameET:
                    listName = "districtName";
                    list = districts;
                    callback = spinnerCallback;
                    spinner = districtSpinner;

                    // Spinner item 0 is the prompt text, and it is used as the search title; a
                    // null item ends the click without opening a search.
                    obj = districtSpinner.getItemAtPosition(0);
                    if (obj == null) {
                        return;
                    }
                    // The search gets the JSON list and the key to display, plus this fragment as
                    // the callback; the list may be null if the request has not returned.
                    activity.launchSearch(obj.toString(), list, callback, spinner, listName);
                    break;

                case R.id.mandalNameET:
                    listName = "mandalname_en";
                    list = mandals;
                    callback = spinnerCallback;
                    spinner = mandalSpinner;

                    obj = mandalSpinner.getItemAtPosition(0);
                    if (obj == null) {
                        return;
                    }
                    activity.launchSearch(obj.toString(), list, callback, spinner, listName);
                    break;

                case R.id.villageNameET:
                    listName = "villagename_en";
                    list = villages;
                    callback = spinnerCallback;
                    spinner = villageSpinner;

                    obj = villageSpinner.getItemAtPosition(0);
                    if (obj == null) {
                        return;
                    }
                    activity.launchSearch(obj.toString(), list, callback, spinner, listName);
                    break;

                case R.id.khataNumberET:
                    listName = "khataNumber";
                    list = khataNumbers;
                    callback = spinnerCallback;
                    spinner = khataNumberSpinner;

                    obj = khataNumberSpinner.getItemAtPosition(0);
                    if (obj == null) {
                        return;
                    }
                    activity.launchSearch(obj.toString(), list, callback, spinner, listName);
                    break;

                // Clicks from any other view are ignored.
                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The locale is set on every call, before the cached view check, so a locale change still
     * applies when the view is reused.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //setting locale
        String langLocal[] = activity.getResources().getStringArray(R.array.lang_locale);
        // The saved locale index from APIDao selects an entry from the lang_locale array.
        Utils.setLocale(activity, langLocal[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // The inflated view is kept across calls, so on return the fields, lists and listeners
        // stay as they were and getDistricts is not called again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_check_your_land, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        // Without arguments, serviceId stays 0 and both titles stay null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        // Builds the shared prerequisites and description block inside the root view for this
        // service.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        View checkYourLandLayout = rootView.findViewById(R.id.pattadarPassbookDetailsView);

        //ppb number details
        ppbNumberField = checkYourLandLayout.findViewById(R.id.ppbNumberET);
        // The watcher must be added after ppbNumberField is assigned, since afterTextChanged reads
        // that field directly.
        addPpbTextWatcher(ppbNumberField);

        //spinners
        districtSpinner = checkYourLandLayout.findViewById(R.id.districtSpinner);
        mandalSpinner = checkYourLandLayout.findViewById(R.id.mandalSpinner);
        villageSpinner = checkYourLandLayout.findViewById(R.id.villageSpinner);
        khataNumberSpinner = checkYourLandLayout.findViewById(R.id.khataNumberSpinner);

        //district, mandal, village, khata number
        districtNameField = checkYourLandLayout.findViewById(R.id.districtNameET);
        // The name fields act as buttons: onClick opens the search for them.
        districtNameField.setOnClickListener(this);
        mandalNameField = checkYourLandLayout.findViewById(R.id.mandalNameET);
        mandalNameField.setOnClickListener(this);
        villageNameField = checkYourLandLayout.findViewById(R.id.villageNameET);
        villageNameField.setOnClickListener(this);
        khataNumberField = checkYourLandLayout.findViewById(R.id.khataNumberET);
        khataNumberField.setOnClickListener(this);

        ((Button) checkYourLandLayout.findViewById(R.id.submitButton)).setOnClickListener(this);

        //requests
        getDistricts();

        return rootView;
    }

    /**
     * Every failed request, whatever its code, only shows the message; the lists and spinners are
     * left as they were.
     */
    @Override
    public void onError(String errMsg, int reqCode) {
        try {
            activity.showToast(activity, errMsg);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Routes each response by request code; list cases set spinner and dataList, and the spinner
     * is filled once after the switch.
     */
    @Override
    public void onFinish(Object result, int reqCode) {
        try {
            //spinner to fill for list responses
            Spinner spinner = null;
            List<String> dataList = null;
            switch (reqCode) {
                //dist
                case 502:
                    // A null result leaves the current list and spinner untouched.
                    if (result == null) {
                        return;
                    }

                    TraceUtils.logE(logTag, "District list: " + result.toString());
                    JSONObject baseJsonObj = new JSONObject(result.toString());
                    // Only resCode "000" counts as success; any other code shows the server's
                    // resDesc text and leaves the spinner as it was.
                    if ("000".equalsIgnoreCase(baseJsonObj.optString("resCode"))) {
                        spinner = districtSpinner;
                        districts = baseJsonObj.optJSONArray("lstDistricts");
                        dataList = Utils.getStringListFromJson(districts, "districtName");
                        // The prompt is added at index 0 so spinner positions stay one ahead of
                        // the JSON array indexes used by the getSelected methods.
                        dataList.add(0, activity.getString(R.string.select_district_n));
                    } else {
                        activity.showResDescMsg(baseJsonObj, "resDesc");
                    }
                    break;

                //mandals
                case 503:
                    if (result == null) {
                        return;
                    }

                    TraceUtils.logE(logTag, "Mandal list: " + result.toString());
                    baseJsonObj = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(baseJsonObj.optString("resCode"))) {
                        spinner = mandalSpinner;
                        // Replaces mandals with the new array; the prompt is again added at the
                        // front of the names.
                        mandals = baseJsonObj.optJSONArray("lstMandals");
                        dataList = Utils.getStringListFromJson(mandals, "mandalname_en");
                        dataList.add(0, activity.getString(R.string.select_mandal));
                    } else {
                        activity.showResDescMsg(baseJsonObj, "resDesc");
                    }
                    break;

                //village
                case 505:
                    if (result == null) {
                        return;
                    }

                    TraceUtils.logE(logTag, "Village list: " + result.toString());
                    baseJsonObj = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(baseJsonObj.optString("resCode"))) {
                        spinner = villageSpinner;
                        // The village names come from "villagename_en", which is also the key
                        // onClick uses to search this list.
                        villages = baseJsonObj.optJSONArray("lstVillages");
                        dataList = Utils.getStringListFromJson(villages, "villagename_en");
                        dataList.add(0, activity.getString(R.string.select_village));
                    } else {
                        activity.showResDescMsg(baseJsonObj, "resDesc");
                    }
                    break;

                //khata number list
                case 1001:
                    if (result == null) {
                        return;
                    }

                    TraceUtils.logE(logTag, "Khata Numbers list: " + result.toString());
                    baseJsonObj = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(baseJsonObj.optString("resCode"))) {
                        spinner = khataNumberSpinner;
                        // The array key is spelled "lstKathaNumbers", while each entry's display
                        // key is "khataNumber".
                        khataNumbers = baseJsonObj.optJSONArray("lstKathaNumbers");
                        dataList = Utils.getStringListFromJson(khataNumbers, "khataNumber");
                        dataList.add(0, activity.getString(R.string.select_khata_number));
                    } else {
                        activity.showResDescMsg(baseJsonObj, "resDesc");
                    }
                    break;

                // The submit response shows resDesc whether it succeeded or not; only a "000"
                // result clears the form.
                case 1002:
                    if (result == null) {
                        return;
                    }

                    baseJsonObj = new JSONObject(result.toString());
                    activity.showResDescMsg(baseJsonObj, "resDesc");
                    if ("000".equalsIgnoreCase(baseJsonObj.optString("resCode"))) {
                        clearFields();
                    }
                    break;

                default:
                    break;
            }

            // Only the list branches set dataList, so a submit response or a failed list response
            // changes no spinner.
            if (dataList != null) {
                Utils.setSpinnerValues(activity, spinner, dataList);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the fragment is shown again, the titles are sent to the host once more, since another
     * fragment may have replaced them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Applies a position chosen in the search: it selects it, shows its name, and for the upper
     * levels requests the next list and resets all lower levels.
     */
    @Override
    public void selectedPosition(final Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        // The selection is set first because requestMandals, requestVillages and
        // requestKhataNumbers read the id through the spinner's selected position.
        spinner.setSelection(position);
        try {
            JSONObject currentJsonObj = null;
            switch (spinner.getId()) {
                case R.id.districtSpinner:
                    // Position 1 is districts[0]; position 0, the prompt, throws here and the
                    // catch only logs it, leaving the selection set and the name field unchanged.
                    currentJsonObj = (JSONObject) districts.get(position - 1);
                    districtNameField.setText(Utils.getString(currentJsonObj, "districtName"));

                    //since the district changed -> load mandals
                    requestMandals();

                    // clearing the rest of the fields since their values are related to the district
                    mandalNameField.setText("");
                    villageNameField.setText("");
                    khataNumberField.setText("");

                    // A new district invalidates all three lower lists; their spinners go back to
                    // the prompt entries below.
                    mandals = null;
                    villages = null;
                    khataNumbers = null;

                    Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    Utils.setSpinnerValues(activity, khataNumberSpinner, getResources().getStringArray(R.array.array_select_khata_number));

                    break;

                case R.id.mandalSpinner:
                    // A new mandal keeps the district but resets the village and khata number
                    // levels.
                    currentJsonObj = (JSONObject) mandals.get(position - 1);
                    mandalNameField.setText(Utils.getString(currentJsonObj, "mandalname_en"));

                    //since the mandal changed -> load villages
                    requestVillages();

                    // clearing the rest of the fields since their values are related to the mandal
                    villageNameField.setText("");
                    khataNumberField.setText("");

                    villages = null;
                    khataNumbers = null;

                    Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    Utils.setSpinnerValues(activity, khataNumberSpinner, getResources().getStringArray(R.array.array_select_khata_number));

                    break;

                case R.id.villageSpinner:
                    // A new village resets only the khata number level.
                    currentJsonObj = (JSONObject) villages.get(position - 1);
                    villageNameField.setText(Utils.getString(currentJsonObj, "villagename_en"));

                    //since the village changed -> load khata numbers
                    requestKhataNumbers();

                    // clearing the khata number since its value is related to the village
                    khataNumberField.setText("");

                    khataNumbers = null;

                    Utils.setSpinnerValues(activity, khataNumberSpinner, getResources().getStringArray(R.array.array_select_khata_number));
                    break;

                case R.id.khataNumberSpinner:
                    // The khata number is the last level, so no request follows it.
                    currentJsonObj = (JSONObject) khataNumbers.get(position - 1);
                    khataNumberField.setText(Utils.getString(currentJsonObj, "khataNumber"));

                    // Choosing a khata number empties the passbook field so submit uses the
                    // village route; the watcher sees length 0 and leaves the chain intact.
                    ppbNumberField.setText("");
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Also covers a null list, for example when a spinner is picked before its list has
            // been loaded.
            TraceUtils.logException(e);
        }
    }
}
