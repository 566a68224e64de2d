/*
 * Screen where a user picks a district, a location and a registration unit, enters a registration
 * number, year and gender, and searches birth or death records. District and registration-unit
 * lists arrive from server requests. Every response comes back through onFinish, keyed by request
 * code, where it fills the matching JSON array and spinner. Each spinner shows a prompt at
 * position 0, so spinner position n maps to JSON array index n-1. A record chosen from the results
 * is passed to the UpdateCallBack given through setCallBack after this fragment is popped off the
 * back stack.
 */
package com.galbevel.gotservices.fragment.muncipaladministration;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CDMABirthDeathDetailRecyclerViewAdapter;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own spinner listener, search callback and click handler, and receives HTTP results
 * and adapter selection events through methods inherited from or declared by Parent.
 */
public class CDMABirthDeathGetAcknowledgementNumber extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    private OnFragmentInteractionListener listener;
    private String title;
    private TAppFolio activity;
    /**
     * Cached root view; onCreateView returns it unchanged on later calls so the spinners, lists
     * and typed text survive the view being requested again.
     */
    private View view;
    private String serviceId;
    private String serviceName;

    /**
     * Both arrays line up with their spinners shifted by one: spinner row 1 is array index 0,
     * because row 0 is the prompt.
     */
    private JSONArray districtDetails;
    private JSONArray regUnitDetails;
    /**
     * Results of the latest search; the index from updateCheckedStatusPosition points straight
     * into this array with no offset.
     */
    private JSONArray searchRecords;

    /**
     * Receiver of the chosen record; stays null until setCallBack is called.
     */
    private UpdateCallBack callBack;

    private Button submitButton;
    private RecyclerView detailsRecyclerView;
    private RadioGroup genderRadioGroup;

    private Spinner districtSpinner;
    private Spinner cdmaLocationSpinner;
    private Spinner regUnitSpinner;

    /**
     * Holds this fragment, passed to the host's search launcher so the chosen row comes back
     * through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;


    private EditText registrationNumberEt, registrationYearEt;

    /**
     * The host context must be a TAppFolio that also implements OnFragmentInteractionListener;
     * otherwise either cast throws ClassCastException during attach.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The location spinner triggers a request. Choosing a district clears the reg-unit list and
     * reloads it when a location is already chosen.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        try {
            // The registration-unit spinner also reports here, but no case matches its id, so
            // choosing a unit does nothing until Get Details is pressed.
            switch (parent.getId()) {

                case R.id.districtSpinner:
                    // Resetting to the prompt array drops any unit list loaded for the previous
                    // district, so a stale unit cannot be paired with the new district.
                    Utils.setSpinnerValues(activity, regUnitSpinner, getResources().getStringArray(R.array.array_select_reg_unit_id));
                    if (position > 0 && cdmaLocationSpinner.getSelectedItemPosition() > 0) {
                        // The location type sent is the spinner position itself as text, for
                        // example the second location row gives "2".
                        getRegUnitIds(Utils.getString((JSONObject) districtDetails.get(position - 1), "id"), "" + cdmaLocationSpinner.getSelectedItemPosition());
                    }
                    break;

                case R.id.cdmaLocationSpinner:
                    if (position > 0) {
                        // If no district is chosen yet, index -1 makes the lookup throw, and the
                        // catch below logs it, so no request is sent.
                        getRegUnitIds(Utils.getString((JSONObject) districtDetails.get(districtSpinner.getSelectedItemPosition()-1), "id"), "" + position);
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void selectedPosition(Integer pos, Spinner cSpinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + pos);
        if (cSpinner != null) {
            cSpinner.setSelection(pos);
        }
    }


    /**
     * Shared by the transparent overlays placed over the three spinners; each overlay carries its
     * spinner's id as its tag.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                final int spId = (Integer) v.getTag();
                Spinner sp;
                sp = (Spinner) view.findViewById(spId);
                if (null != sp) {

                    // Row 0 is the prompt text, used as the heading of the search screen; the
                    // adapter's full item list, prompt included, is handed over as a JSON array.
                    Object selectedItem = sp.getItemAtPosition(0);
                    if (null != selectedItem) {
                        activity.launchSearch(selectedItem.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) sp.getAdapter()).getItems()), spinnerCallback, sp);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before the cached-view check, so it is set again on every call,
        // not only on the first inflate.
        Utils.setLocale(activity, activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        if (view != null) return view;
        if (getArguments() != null) {
            serviceId = getArguments().getString("serviceId");
            serviceName = getArguments().getString("serviceName");
        }
        title = activity.getString(R.string.search_details);

        // Services chosen by Utils.isForChildNameInclusion get the birth-specific title; all
        // others keep the general search title.
        if (Utils.isForChildNameInclusion(serviceId)) {
            title = activity.getString(R.string.search_birth_details);
        }

        view = inflater.inflate(R.layout.fragment_cdma_birth_death_get_acknowledgement_number, container, false);
        setHasOptionsMenu(true);
        genderRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroupGender);
        registrationNumberEt = (EditText) view.findViewById(R.id.registrationNumberET);
        districtSpinner = (Spinner) view.findViewById(R.id.districtSpinner);
        cdmaLocationSpinner = (Spinner) view.findViewById(R.id.cdmaLocationSpinner);
        regUnitSpinner = (Spinner) view.findViewById(R.id.regUnitSpinner);
        districtSpinner.setOnItemSelectedListener(this);
        cdmaLocationSpinner.setOnItemSelectedListener(this);
        regUnitSpinner.setOnItemSelectedListener(this);
        registrationYearEt = (EditText) view.findViewById(R.id.registrationYearET);
        Button getDetailsButton = (Button) view.findViewById(R.id.getDetailsButton);
        submitButton = (Button) view.findViewById(R.id.submitButton);
        getDetailsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        detailsRecyclerView = (RecyclerView) view.findViewById(R.id.birthDeathDetailsRecyclerView);

        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(activity);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailsRecyclerView.setLayoutManager(recyclerViewLayoutManager);

        NestedScrollView mainScrollView = (NestedScrollView) view.findViewById(R.id.mainScrollView);

        // Turning off nested scrolling on both views lets the results list move with the outer
        // scroll view instead of scrolling on its own.
        mainScrollView.setNestedScrollingEnabled(false);
        detailsRecyclerView.setNestedScrollingEnabled(false);

        //request district details
        activity.getMeesevaDistrictDetails(this);

        // All three spinners start with only their prompt arrays; the district list is replaced
        // once its response arrives in onFinish.
        String cdmaLocationArray[] = activity.getResources().getStringArray(R.array.array_select_cdma_location);
        Utils.setSpinnerValues(activity, cdmaLocationSpinner, cdmaLocationArray);


        String regUnitIdArray[] = getResources().getStringArray(R.array.array_select_reg_unit_id);
        Utils.setSpinnerValues(activity, regUnitSpinner, regUnitIdArray);

        String districtArray[] = getResources().getStringArray(R.array.array_select_district_meeseva);
        Utils.setSpinnerValues(activity, districtSpinner, districtArray);



        // Each overlay stores the id of the spinner beneath it; onClickListener uses that tag to
        // find the spinner in the cached view.
        View overlay = view.findViewById(R.id.cdmaLocationSpinnerTrans);
        overlay.setTag(cdmaLocationSpinner.getId());
        overlay.setOnClickListener(onClickListener);

        overlay = view.findViewById(R.id.regUnitSpinnerTrans);
        overlay.setTag(regUnitSpinner.getId());
        overlay.setOnClickListener(onClickListener);


        overlay = view.findViewById(R.id.districtSpinnerTrans);
        overlay.setTag(districtSpinner.getId());
        overlay.setOnClickListener(onClickListener);


        return view;
    }

    /**
     * Reports the title to the host and logs the screen view once the host activity exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(title, null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, title);
    }

    /**
     * Showing the fragment again, for example after a fragment above it is removed, restores its
     * title in the host.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(title, null, false);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden before any branch runs, so it also closes when validation
            // fails.
            activity.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.getDetailsButton:
                    if (validateInputs()) {
                        String genderStr;
                        int selectedId = genderRadioGroup.getCheckedRadioButtonId();
                        // Any checked id other than the male button, including -1 when nothing is
                        // checked, sends "F".
                        if (selectedId == R.id.maleRadioButton) {
                            genderStr = "M";
                        } else {
                            genderStr = "F";
                        }
                        // validateInputs has already ensured the unit position is above 0, so
                        // position - 1 is a valid index, for example row 3 reads index 2.
                        JSONObject regUnitDetailsItem = (JSONObject)regUnitDetails.get(regUnitSpinner.getSelectedItemPosition()-1);
                        getBirthDeathRecords(Utils.getString(regUnitDetailsItem,"id"), registrationYearEt.getText().toString(), registrationNumberEt.getText().toString(), genderStr);
                    }
                    break;

                case R.id.submitButton:
                    try {
                        if (isRecordSelected()) {
                            // selectedRecordIndex comes from the adapter callback and is reset
                            // whenever a new search replaces searchRecords.
                            if (searchRecords != null && searchRecords.length()>0) {
                                // The chosen record is read before the back stack is popped.
                                // callBack is only assigned through setCallBack, so it
                                // must be set before submit is pressed.
                                JSONObject selectedRecord = searchRecords.getJSONObject(selectedRecordIndex);
                                // Pops this fragment before handing the record on, so the caller's
                                // screen is on top when the callback runs.
                                activity.clearOneFragmentBackStack();
                                callBack.updateBirthDeathRecordSelection(selectedRecord);
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure: the spinners report by toast, the
     * text fields by an inline error; only emptiness is tested and the text is sent as typed.
     */
    private boolean validateInputs() {
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        } else if (cdmaLocationSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_location));
            return false;
        } else if (regUnitSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_reg_unit_id));
            return false;
        } else if (TextUtils.isEmpty(registrationNumberEt.getText().toString())) {
            registrationNumberEt.setError(activity.getString(R.string.p_e_reg_no));
            return false;
        } else if (TextUtils.isEmpty(registrationYearEt.getText().toString())) {
            registrationYearEt.setError(activity.getString(R.string.p_e_reg_year));
            return false;
        }
        return true;
    }

    /**
     * Posts a signed search with header Action 91 under request code 12; the reply is read in
     * onFinish case 12.
     */
    public void getBirthDeathRecords(String regUnitId, String registYear, String regNumber, String gender) {
        String url = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask asyncHttpPost = new HTTPPostTask(activity, this);
        asyncHttpPost.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 91);
        headers.setAttribute("X-FORWARDIP",Utils.getLocalIpAddress());
        asyncHttpPost.setHeaders(headers);
        TraceUtils.logE("CDMABirthDeathACKNumber", "Request Headers: " + headers);
        asyncHttpPost.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds as text; the mobile number
            // falls back to an empty string when none is stored.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("serviceType", serviceId);
            jsonObject.put("service", serviceName);
            jsonObject.put("regno", regNumber);
            jsonObject.put("regunitid", regUnitId);
            jsonObject.put("regyear", registYear);
            jsonObject.put("gender", gender);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String postData = jsonObject.toString();
        asyncHttpPost.userRequest(activity.getString(R.string.please_wait), 12, url, postData);
    }

    /**
     * Loads units for one district and location type, signed, with header Action 89 under request
     * code 13, and without a progress dialog.
     */
    public void getRegUnitIds(String districtId, String locationType) {
        String url = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask asyncHttpPost = new HTTPPostTask(activity, this);
        asyncHttpPost.setSignatureEnable(true);
        asyncHttpPost.setCacheType(1);
        // The cache key joins both inputs, for example district "5" and location "2" give
        // "meeseva_reg_unit_ids_5_2", so each pair is cached on its own.
        asyncHttpPost.setCacheParam("meeseva_reg_unit_ids_" + districtId + "_" + locationType);
        asyncHttpPost.disableProgress();

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 89);
        headers.setAttribute("X-FORWARDIP",Utils.getLocalIpAddress());
        asyncHttpPost.setHeaders(headers);
        TraceUtils.logE("CDMABirthDeathACKNumber", "Request Headers: " + headers);
        asyncHttpPost.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("districtid", districtId);
            jsonObject.put("locationtype", locationType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String postData = jsonObject.toString();
        asyncHttpPost.userRequest(activity.getString(R.string.please_wait), 13, url, postData);
    }

    /**
     * Dispatches replies by request code: 12 is the record search, 13 the unit list, 502 the
     * district list. A null reply is skipped with no message, and any parse error is logged.
     */
    @Override
    public void onFinish(Object object, int requestCode) {
        try {

            // The parent handler runs first, before the reply is read here.
            super.onFinish(object, requestCode);
            JSONObject jsonObj = null;

            switch (requestCode) {
                case 12:

                    if (object == null)break;

                    TraceUtils.logE("CDMABirthDeathGetAcknowledgementNumber", "Search record list  : " + serviceName + ": " + object.toString());
                    jsonObj = new JSONObject(object.toString());
                    // "000" in resCode, in any letter case, marks success; any other value shows
                    // resDesc in a message dialog that replaces one already showing.
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        // Birth and child-name-inclusion services read the birthSearch array, all
                        // others deathSearch; a missing key throws and is logged by the outer
                        // catch.
                        if (Utils.isBirthService(serviceId) || Utils.isForChildNameInclusion(serviceId)) {
                            searchRecords = jsonObj.getJSONArray("birthSearch");
                        } else {
                            searchRecords = jsonObj.getJSONArray("deathSearch");
                        }
                        // The old selection is cleared before the new adapter is set, so an index
                        // from the previous results cannot be submitted against the new list.
                        selectedRecordIndex = -1;
                        submitButton.setVisibility(View.VISIBLE);
                        // The adapter gets this fragment so a row tap reaches
                        // updateCheckedStatusPosition.
                        detailsRecyclerView.setAdapter(new CDMABirthDeathDetailRecyclerViewAdapter(searchRecords, activity, this, serviceId));
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog msgDialogFragment = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObj, "resDesc"));
                        msgDialogFragment.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 13:
                    if (object == null)break;
                    TraceUtils.logE("CDMABirthDeathGetAcknowledgementNumber", "Reg =Unit ID list: " + object.toString());
                    jsonObj = new JSONObject(object.toString());
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        // optJSONArray returns null when the key is missing, and the spinner then
                        // gets whatever getStringListFromJson builds from null.
                        regUnitDetails = jsonObj.optJSONArray("ruidDetail");
                        List<String> list = Utils.getStringListFromJson(regUnitDetails, "name");
                        // The prompt goes in at index 0, which keeps the one-row shift used in
                        // onItemSelected and onClick.
                        list.add(0, activity.getString(R.string.select_reg_unit_id));
                        Utils.setSpinnerValues(activity, regUnitSpinner, list);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog msgDialogFragment = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObj, "resDesc"));
                        msgDialogFragment.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 502:
                    if (object == null)break;
                    TraceUtils.logE("CDMABirthDeathGetAcknowledgementNumber", "District list: " + object.toString());
                    jsonObj = new JSONObject(object.toString());
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        districtDetails = jsonObj.optJSONArray("districtdetails");
                        List<String> list = Utils.getStringListFromJson(districtDetails, "name");
                        // Same layout as the unit list: prompt first, then one row per district
                        // name in server order.
                        list.add(0, activity.getString(R.string.district_star));
                        Utils.setSpinnerValues(activity, districtSpinner, list);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog msgDialogFragment = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObj, "resDesc"));
                        msgDialogFragment.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    /**
     * Any request error, whatever its code, is shown as a toast with the error text.
     */
    @Override
    public void onError(String error, int requestCode) {
        activity.showToast(activity, error);
    }

    /**
     * Must be called before the user submits, because the submit branch calls this callback.
     */
    public void setCallBack(UpdateCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * -1 means no record has been selected yet. A new search resets this value.
     */
    private int selectedRecordIndex = -1;

    /**
     * Called by the results adapter with the tapped row; the value is used as an index into
     * searchRecords with no shift.
     */
    @Override
    public void updateCheckedStatusPosition(int position) {
        selectedRecordIndex = position;
    }


    /**
     * Shows a toast and returns false while selectedRecordIndex is still negative.
     */
    private boolean isRecordSelected() {
        if (selectedRecordIndex < 0) {
            activity.showToast(activity,R.string.please_select_record_to_submit);
            return false;
        }
        return true;
    }
}
