/*
 * A form screen that collects an applicant's name, mobile number, district and sub-registrar
 * office, asks the server for a payable amount, and hands a payment request to the hosting
 * activity. Data moves through three server requests tagged 502 (districts), 8 (offices of a
 * district) and 9 (pay details), and all three are answered in onFinish, which fills the spinners
 * or switches the form into its read-only pay state. The sroType field starts as "NP" and can be
 * changed by onSelectedSro. It chooses the Action header and cache key of each request, and the
 * subservice and action id of the payment. Districts must load before an office list can be
 * requested, and a successful request 9 must set payDetails before the pay button shows and
 * launchPayment reads it.
 */
package com.galbevel.gotservices.fragment.registrationstamps.newphase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateParigiCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dto.PaymentValues;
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
 * Handles its own spinner selections, button clicks, results from the search picker and sroType
 * changes from outside, all through the implemented interfaces.
 */
public class SpecialPowerAttestationPay extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback, UpdateParigiCallback {

    /**
     * The fully qualified class name is used as the tag for log lines.
     */
    private final String logTag = SpecialPowerAttestationPay.class.getName();
    /**
     * Set to this fragment in onCreateView and passed to the search picker, so a position chosen
     * there comes back through selectedPosition.
     */
    private SpinnerCallback mSpinnerCallBack;
    /**
     * Holds the response of request 9. The reset path clears it to null, so a fresh pay-details
     * request is needed before paying again.
     */
    private JSONObject payDetails;

    /**
     * Kept so the continueSubmitTV click can close the same dialog that showConfirmationDialog
     * opened.
     */
    private ConfirmDetailsDialog confirmDialog;

    /**
     * Server arrays behind the spinners. Spinner position n maps to array index n-1 because
     * position 0 is a prompt entry.
     */
    private JSONArray districtList, sroList;
    private String deptTitle, serviceTitle;
    private int serviceId;
    /**
     * A snapshot of the field contents taken at the end of onCreateView, which isDirty compares
     * against to decide whether leaving should be confirmed.
     */
    private String initialData = "";
    private TAppFolio activity;
    private View rootView;
    private OnFragmentInteractionListener mListener;

    private Spinner districtSpinner, sroSpinner;
    private EditText applicantNameET, mobileNumberET, amountET;
    private TextInputLayout amountIL;
    private Button proceedButton, proceedToPayButton;
    private View districtSpinnerFortrans, sroSpinnerTras ;

    /**
     * When this is "NP", the code uses actions 1, 2 and 20, the server's subservice and payment
     * action 6. Any other value uses 29, 30 and 40, the fixed subservice "POA_DHARANI" and action
     * 43.
     */
    private String sroType = "NP";

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The hosting context must be a TAppFolio and also implement
        // OnFragmentInteractionListener. Otherwise a ClassCastException is thrown during attach.
        activity = (TAppFolio) context;
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The locale is reapplied every time a view is requested, including when the cached root
        // view is returned below.
        String languageToLoad = activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, languageToLoad);
        mSpinnerCallBack = this;
        // Reusing the inflated view keeps entered data and the loaded lists when the fragment's
        // view is recreated, and skips the district request.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_special_power_attestation_pay, container, false);

        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);

        if (getArguments() != null) {
            // serviceId falls back to 0 when the argument is missing. It is later passed to
            // isRestrictedTime before every server-bound action.
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        // Setup prerequisites button and description text
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        activity.initialteDisclaimerDynamic(rootView, activity, activity.getResources().getStringArray(R.array.array_disclaimer_sale_of_stamps_new));

        TextView title = rootView.findViewById(R.id.titleApplicantTV);
        districtSpinner = rootView.findViewById(R.id.districtSpinner);
        sroSpinner = rootView.findViewById(R.id.sroSpinnerForEC);
        districtSpinner.setOnItemSelectedListener(this);
        sroSpinner.setOnItemSelectedListener(this);
        applicantNameET = rootView.findViewById(R.id.applicantNameET);
        mobileNumberET = rootView.findViewById(R.id.mobileNumberET);
        amountET = rootView.findViewById(R.id.amountET);
        amountIL = rootView.findViewById(R.id.amountIL);

        proceedButton = rootView.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);

        Button resetButton = rootView.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);

        proceedToPayButton = rootView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        Button pay_button = rootView.findViewById(R.id.proceedToPayButton);
        pay_button.setOnClickListener(this);

        // Its result is handled by onFinish under request type 502.
        getDistricts();

        mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
        applicantNameET.setText(apiDao.getString("firstname", ""));

        // The spinners are filled with placeholder prompt arrays so that position 0 exists before
        // any server list arrives.
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_n));
        Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));

        // Each overlay view stores the id of the spinner it stands for as its tag.
        // onSpinnerTagClicked uses that id to find the spinner and open the search picker for it.
        districtSpinnerFortrans = rootView.findViewById(R.id.districtSpinnerForECTrans);
        districtSpinnerFortrans.setTag(districtSpinner.getId());
        districtSpinnerFortrans.setOnClickListener(this.onClickListener);


        sroSpinnerTras = rootView.findViewById(R.id.sroSpinnerTras);
        sroSpinnerTras.setTag(sroSpinner.getId());
        sroSpinnerTras.setOnClickListener(this.onClickListener);

        // The snapshot is taken after name and mobile are prefilled, so those prefilled values are
        // not counted as user changes.
        initialData = getViewsDataForPrimary();

        title.setText(serviceTitle);
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            // Only the district spinner reacts here. The office choice is read on demand when the
            // user proceeds or pays.
            switch (parent.getId()) {
                case R.id.districtSpinner:
                    // The office spinner is reset to its prompt before the new list is requested,
                    // so an office from the previous district cannot stay selected.
                    Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_reg_sro_marketval));
                    // Position 0 is the prompt, so get(-1) throws, the exception is caught and
                    // logged, and no office request is sent. For example, position 3 reads
                    // districtList index 2.
                    requestSroList(Utils.getString((JSONObject) districtList.get(position - 1), "districtId"));
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends a signed JSON POST for the amount payable at the given office. mobileNo is the
     * logged-in number from apiDao, while phoneno is whatever is currently in the editable field.
     */
    private void requestPayDetails(String sroCode) {
        String URL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hTTPPostTask = new HTTPPostTask(activity, this);
        hTTPPostTask.setSignatureEnable(true);
        final Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "STAMPS");
        // Action 20 is used for the "NP" type and 40 for any other type.
        headerItem.setAttribute("Action", sroType.equals("NP") ? "20" : "40");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        hTTPPostTask.setHeaders(headerItem);

        TraceUtils.logE(logTag, "Request Headers: " + headerItem);

        hTTPPostTask.setContentType("application/json");


        JSONObject jsonObject = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds, written as a string.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("name", applicantNameET.getText().toString());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("phoneno", mobileNumberET.getText().toString());
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("srocode", sroCode);
            // The district id is read from the current spinner selection and is "" if that lookup
            // fails.
            jsonObject.put("dcode", getSelectedDistrictId());
        } catch (JSONException e) {

            TraceUtils.logException(e);
        }

        String userData = jsonObject.toString();

        // Request code 9 routes the response to the pay-details branch of onFinish.
        hTTPPostTask.userRequest(activity.getString(R.string.please_wait), 9, URL, userData);

    }

    /**
     * Loads the offices of one district. The cache key combines the action number and the district
     * id, so each district and type is cached separately. For example, "NP" with district "5"
     * gives "spa_district_sro_2_5".
     */
    private void requestSroList(String districtId) {
        String URL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hTTPPostTask = new HTTPPostTask(activity, this);
        hTTPPostTask.setSignatureEnable(true);
        hTTPPostTask.setCacheType(1);


        final Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "STAMPS");
        if (sroType.equals("NP")) {
            hTTPPostTask.setCacheParam("spa_district_sro_"+ 2 +"_"+districtId);
            headerItem.setAttribute("Action", "2");
        } else {
            hTTPPostTask.setCacheParam("spa_district_sro_"+ 30 +"_"+districtId);
            headerItem.setAttribute("Action", "30");
        }

        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        hTTPPostTask.setHeaders(headerItem);

        TraceUtils.logE(logTag, "Request Headers: " + headerItem);

        hTTPPostTask.setContentType("application/json");


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("distcode", districtId);
        } catch (JSONException e) {

            TraceUtils.logException(e);
        }

        String userData = jsonObject.toString();

        // Request code 8 routes the response to the office-list branch of onFinish.
        hTTPPostTask.userRequest(activity.getString(R.string.please_wait), 8, URL, userData);

    }

    /**
     * Each of these four getters maps the spinner position to list index position-1. Each returns
     * "" when the prompt is selected, the list is not loaded yet, or the field is absent.
     */
    private String getSelectedDistrictId() {
        try {
            JSONObject districtJO = (JSONObject) districtList.get(districtSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(districtJO, "districtId");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getSelectedDistrictName() {
        try {
            JSONObject districtJO = (JSONObject) districtList.get(districtSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(districtJO, "districtName");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getSelectedSroCode() {
        try {
            JSONObject sroJO = (JSONObject) sroList.get(sroSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(sroJO, "srCode");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    private String getSelectedSroName() {
        try {
            JSONObject sroJO = (JSONObject) sroList.get(sroSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(sroJO, "srname");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * The checks run in order and stop at the first failure. Text fields get an inline error and
     * focus, while spinners get a toast. A position of 0 or less means the prompt is selected or
     * nothing is selected, since AdapterView reports -1 for no selection.
     */
    private boolean validateInputs() {

        if (TextUtils.isEmpty(applicantNameET.getText().toString().trim())) {
            applicantNameET.setError(activity.getString(R.string.p_e_name_of_remitter));
            applicantNameET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(mobileNumberET.getText().toString().trim())) {
            mobileNumberET.setError(activity.getString(R.string.p_e_mobile_number));
            mobileNumberET.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileNumberET.getText().toString().trim())) {
            mobileNumberET.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberET.requestFocus();
            return false;
        } else if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        } else if (sroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_sro));
            return false;
        }

        return true;
    }

    /**
     * Opens the search picker for the spinner whose id is stored in the clicked view's tag. Item
     * 0, the prompt, becomes the picker title, and the full item list is passed as a JSON array.
     * The spinner's adapter must be a CustomSpinnerAdapter; any other adapter causes an exception
     * that is caught and logged.
     */
    private void onSpinnerTagClicked(View view) {
        try {
            final int spinnerId = (int) view.getTag();
            Spinner spinner = rootView.findViewById(spinnerId);

            if (spinner != null) {
                Object obj = spinner.getItemAtPosition(0);

                if (obj != null) {
                    CustomSpinnerAdapter customSpinnerAdapter = (CustomSpinnerAdapter) spinner.getAdapter();
                    List<String> stringArrayList = customSpinnerAdapter.getItems();

                    JSONArray spinnerVals = Utils.getJsonArrayFromStringArrayList(stringArrayList);
                    activity.launchSearch(obj.toString(), spinnerVals, mSpinnerCallBack, spinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    /**
     * With true, the screen returns to the editable form: name and mobile are refilled from stored
     * values, errors cleared, the amount field hidden, the overlay listeners restored and both
     * spinners rebuilt from the lists already held. With false, the inputs are locked and the
     * amount from payDetails is shown.
     */
    private void setFormState(boolean isForm){
        if(isForm){

            mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
            applicantNameET.setText(apiDao.getString("firstname", ""));

            applicantNameET.setError(null);
            mobileNumberET.setError(null);

            proceedButton.setVisibility(View.VISIBLE);
            proceedToPayButton.setVisibility(View.GONE);
            amountET.setEnabled(true);
            amountET.setText("");
            applicantNameET.setEnabled(true);
            mobileNumberET.setEnabled(true);
            amountIL.setVisibility(View.GONE);

            districtSpinnerFortrans.setOnClickListener(onClickListener);
            districtSpinnerFortrans.setEnabled(true);
            sroSpinnerTras.setOnClickListener(onClickListener);

            //Update Spinners
            List<String> district = Utils.getStringListFromJson(districtList, "districtName");
            // A new prompt is inserted at index 0, which keeps the position-1 mapping to
            // districtList intact.
            district.add(0, activity.getString(R.string.select_district_n));
            districtSpinner.setSelection(0);
            Utils.setSpinnerValues(activity, districtSpinner, district);

            List<String> stringList = Utils.getStringListFromJson(sroList, "srname");
            stringList.add(0, activity.getString(R.string.reg_sro_marketval));
            Utils.setSpinnerValues(activity, sroSpinner, stringList);

            // Clearing payDetails means the pay flow needs a fresh request 9 before it can
            // continue.
            payDetails = null;

        }else{
            proceedButton.setVisibility(View.GONE);
            proceedToPayButton.setVisibility(View.VISIBLE);

            amountET.setEnabled(false);
            applicantNameET.setEnabled(false);
            mobileNumberET.setEnabled(false);
            // The listeners are removed so the overlays cannot open the search picker while the
            // amount is shown.
            districtSpinnerFortrans.setOnClickListener(null);
            sroSpinnerTras.setOnClickListener(null);
            amountIL.setVisibility(View.VISIBLE);

            // The amount is shown as the rupee symbol, a space and totalamount. For example, a
            // totalamount of "500" is displayed as the symbol followed by " 500".
            amountET.setText(String.format("%s %s", activity.getString(R.string.rupee_symbol), payDetails.optString("totalamount")));

        }
    }

    @Override
    public void onClick(View v) {
        try {

            // The keyboard is hidden before any click is handled.
            activity.hideOnlySoftKeyboard();

            switch (v.getId()) {
                case R.id.proceedButton:
                    // Each action that reaches the server or the payment screen is guarded by
                    // isRestrictedTime; reset is not guarded.
                    if(!activity.isRestrictedTime(serviceId)) {
                        if (validateInputs()) {
                            // validateInputs has already ensured the office position is above 0,
                            // so index position-1 is within the list.
                            JSONObject sro = (JSONObject) sroList.get(sroSpinner.getSelectedItemPosition() - 1);
                            requestPayDetails(Utils.getString(sro, "srCode"));
                        }
                    }
                    break;

                case R.id.resetButton :
                     setFormState(true);
                     break;

                case R.id.proceedToPayButton:
                    if(!activity.isRestrictedTime(serviceId)) {
                        showConfirmationDialog();
                    }
                    break;

                // This is the continue control of the confirmation dialog. The dialog is closed
                // first, and the restriction is checked again before payment starts.
                case R.id.continueSubmitTV:

                    activity.closeDialog(confirmDialog);

                    if(!activity.isRestrictedTime(serviceId)){
                        launchPayment();
                    }
                    break;

            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object response, int requestType) {

        try {
            switch (requestType) {
                // A district response with resCode "000" replaces districtList and refills the
                // spinner behind a prompt. Any other code shows the server's resDesc.
                case 502:

                    // A null response is ignored without any message.
                    if (response == null) return;
                    TraceUtils.logE(logTag, "District list: " + response.toString());
                    JSONObject districtsJO = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(districtsJO.optString("resCode"))) {
                        districtList = districtsJO.optJSONArray("lstDistricts");

                        List<String> district = Utils.getStringListFromJson(districtList, "districtName");
                        district.add(0, activity.getString(R.string.s_district));
                        Utils.setSpinnerValues(activity, districtSpinner, district);

                        // When there is exactly one district, it is auto-selected and its overlay
                        // disabled. The selection change then reaches the district branch of
                        // onItemSelected, which requests that district's offices.
                        if (districtList.length() == 1) {
                            districtSpinner.setSelection(1);
                            districtSpinnerFortrans.setEnabled(false);
                        } else {
                            districtSpinnerFortrans.setEnabled(true);
                        }


                    } else {
                        activity.showResDescMsg(districtsJO, "resDesc");
                    }
                    break;

                // The office list follows the same pattern as the districts. A single office is
                // auto-selected and its overlay disabled.
                case 8:

                    if (response == null) return;
                    TraceUtils.logE(logTag, "SRO list for EC: " + response.toString());
                    JSONObject sroJO = new JSONObject(response.toString());

                    if ("000".equalsIgnoreCase(sroJO.optString("resCode"))) {
                        sroList = sroJO.optJSONArray("lstSROs");

                        List<String> sros = Utils.getStringListFromJson(sroList, "srname");
                        sros.add(0, activity.getString(R.string.reg_sro_marketval));
                        Utils.setSpinnerValues(activity, sroSpinner, sros);

                        if (sroList.length() == 1) {
                            sroSpinner.setSelection(1);
                            sroSpinnerTras.setEnabled(false);
                        } else {
                            sroSpinnerTras.setEnabled(true);
                        }

                    } else {
                        activity.showResDescMsg(sroJO, "resDesc");
                    }
                    break;

                // payDetails holds the response whatever its code. Only resCode "000" moves the
                // form into its pay state.
                case 9:
                    if (response == null) return;
                    TraceUtils.logE(logTag, "EC Pay Details for EC: " + response.toString());
                    payDetails = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(payDetails.optString("resCode"))) {
                        setFormState(false);
                    } else {
                        activity.showResDescMsg(payDetails, "resDesc");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String msg, int requestType) {
        try {
            activity.showToast(activity, msg);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The field initialiser runs when the fragment is constructed, so this listener exists before
     * onCreateView attaches it to the overlays.
     */
    public View.OnClickListener onClickListener = v -> onSpinnerTagClicked(v);


    @Override
    public void selectedPosition(Integer pos, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + pos);
        if (spinner != null) {
            spinner.setSelection(pos);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The titles are reported to the host when the fragment is created, and again each time it
        // becomes visible in onHiddenChanged.
        mListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Returns the selected office's ecStartDate, or "" when nothing valid is selected.
     */
    public String getMinDate(){
        try {
            JSONObject sro = (JSONObject) sroList.get(sroSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(sro, "ecStartDate");
        } catch (Exception e) {
           TraceUtils.logException(e);
        }

        return "";
    }


    /**
     * The views are collected in a fixed order because the resulting string is compared as a whole
     * with initialData.
     */
    public String getViewsDataForPrimary() {

        ArrayList<View> viewsList = new ArrayList<>();
        viewsList.add(applicantNameET);
        viewsList.add(mobileNumberET);
        viewsList.add(districtSpinner);
        viewsList.add(sroSpinner);
        viewsList.add(amountET);

        return getCurrentText(viewsList);
    }

    /**
     * Returns true when the current snapshot differs from initialData, ignoring case, or when the
     * inherited isDirty flag is set. Returns false if building the snapshot throws.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if (!initialData.equalsIgnoreCase(modifiedData) || isDirty)
                return true;

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Returns the result of the go-back confirmation when there are changes, and false otherwise.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }

    @Override
    public void onSelectedSro(String sro) {
        sroType = sro;
        getDistricts();
    }

    /**
     * Requests the district list with action 1 for "NP" or 29 otherwise. The matching cache keys
     * are "spa_distrits_pay_1" and "spa_distrits_pay_29", and the response is handled as request
     * type 502.
     */
    private void getDistricts(){

        String URL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask hTTPPostTask = new HTTPPostTask(activity, this);
        hTTPPostTask.setSignatureEnable(true);
        hTTPPostTask.setCacheType(1);

        final Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "STAMPS");
        if (sroType.equals("NP")) {
            hTTPPostTask.setCacheParam("spa_distrits_pay_"+ 1);
            headerItem.setAttribute("Action", "1");
        } else {
            hTTPPostTask.setCacheParam("spa_distrits_pay_"+ 29);
            headerItem.setAttribute("Action", "29");
        }
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTTPPostTask.setHeaders(headerItem);

        TraceUtils.logE("EC", "Request Headers: " + headerItem);

        hTTPPostTask.setContentType("application/json");


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException e) {

            TraceUtils.logException(e);
        }

        String userData = jsonObject.toString();

        hTTPPostTask.userRequest(activity.getString(R.string.please_wait), 502, URL, userData);

    }


    /**
     * The dialog gets this fragment as its parent. The continueSubmitTV case in onClick closes it
     * and starts the payment.
     */
    public void showConfirmationDialog(){
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Builds the payment body from payDetails and the current selections, then passes it to the
     * activity in a PaymentValues object. totalamount is sent both as totalamount and as amount.
     * If payDetails is null, the exception is caught and logged and no payment screen opens.
     */
    private void launchPayment(){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("service", "STAMPS");
            jsonObject.put("challanno", payDetails.optString("echallan"));
            // "NP" forwards the server's subservice. Any other type sends the fixed "POA_DHARANI"
            // value, which matches the descValue set below.
            if (sroType.equals("NP")) {
                jsonObject.put("subservice", payDetails.optString("subservice"));
            } else {
                jsonObject.put("subservice", "POA_DHARANI");
            }
            jsonObject.put("pcode", payDetails.optString("pcode"));
            jsonObject.put("pdesc", payDetails.optString("pdesc"));
            jsonObject.put("districtid", getSelectedDistrictId());
            jsonObject.put("districtname", getSelectedDistrictName());
            jsonObject.put("sroid", getSelectedSroCode());
            jsonObject.put("sroname", getSelectedSroName());
            jsonObject.put("name", applicantNameET.getText().toString());
            jsonObject.put("phoneno", mobileNumberET.getText().toString());
            jsonObject.put("totalamount", payDetails.optString("totalamount"));
            jsonObject.put("amount", payDetails.optString("totalamount"));
            jsonObject.put("srotype", sroType);


            TraceUtils.logE(logTag, "Complete Json for EC Transaction number: \n" + jsonObject.toString());

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(payDetails.optString("totalamount"));
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(payDetails.optString("echallan"));
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("STAMPS");
            if (sroType.equals("NP")) {
                paymentValues.setActionId("6");
                paymentValues.setDescValue(payDetails.optString("subservice"));
            } else {
                paymentValues.setActionId("43");
                paymentValues.setDescValue("POA_DHARANI");
            }

            activity.launchPaymentModeOptions(paymentValues);



        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }

}
