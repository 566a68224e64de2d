/*
 * Runs a staged form that collects applicant details, a postal address and a packet count, shows
 * the charges, and then hands a JSON request body to the activity's payment flow. Each section's
 * Continue button validates its fields, locks them and reveals the next section. A packet count
 * posts a charge request; its reply (task 100) stores chargesJson, shows the payment panel and
 * fills the charge labels. Server replies come back through onFinish keyed by task id: 501 sets
 * the application number, and 502, 503 and 505 fill the district, mandal and village spinners.
 * Picking from the search list calls selectedPosition, which requests the next level down.
 */
package com.galbevel.gotservices.fragment.endowment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeeSevaSammakkaSaralammaJathara extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    /**
     * Static, so it is shared by every instance of this fragment and keeps its last value when the
     * arguments carry none. It is passed to both application-number requests.
     */
    private static String serviceName = "";
    private static final String logTag = MeeSevaSammakkaSaralammaJathara.class.getName();
    private TAppFolio appActivity;
    private OnFragmentInteractionListener fragmentListener;
    /**
     * Each section below rootView starts hidden or shown by the layout, and onClick and onFinish
     * toggle them to move through the form in order: applicant, then address, then packets, then
     * payment.
     */
    private View rootView, applicantAddressDetailsView, packetsView, paymentDetailsView;
    private EditText applicationNumberField, applicantNameField, mobileNumberField, emailField, doorNoField, localityField, pincodeField, noOfPacketsField;
    private EditText districtNameField, mandalNameField, villageNameField, stateNameField, landmarkField;
    private TextView packetChargeView, courierChargeView, userChargeView, totalChargeView;
    private CheckBox termsCheckBox;
    private APIDao apiDao;
    private RadioGroup genderRadioGroup;
    private Spinner districtSpinner, mandalSpinner, villageSpinner;
    private SpinnerCallback spinnerCallback;
    private String serviceTitle, deptTitle;
    private int serviceId;
    private Button applicantDetailsContinueButton, applicantAddressContinueButton, packetDetailsContinueButton;
    /**
     * Raw server arrays for the cascading address pickers. Spinner lists get a prompt inserted at
     * index 0, so spinner position p matches array index p - 1.
     */
    private JSONArray districtsArray, mandalsArray, villagesArray;
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Null until a charge reply with resCode "000" arrives. showCharges and submitPayment both
     * read it, so neither can produce charges before that reply.
     */
    private JSONObject chargesJson;

    /**
     * Called once the address passes validateAddress, so the values sent later in submitPayment
     * are the ones that were checked.
     */
    private void disableAddressFields() {
        doorNoField.setEnabled(false);
        localityField.setEnabled(false);
        districtNameField.setEnabled(false);
        mandalNameField.setEnabled(false);
        villageNameField.setEnabled(false);
        stateNameField.setEnabled(false);
        pincodeField.setEnabled(false);
    }

    /**
     * Each radio button is disabled on its own, because disabling a ViewGroup does not disable its
     * children.
     */
    private void disableApplicantFields() {
        applicantNameField.setEnabled(false);
        mobileNumberField.setEnabled(false);
        emailField.setEnabled(false);
        for (int i = 0; i < genderRadioGroup.getChildCount(); i++) {
            (genderRadioGroup.getChildAt(i)).setEnabled(false);
        }
    }

    /**
     * Sends a signed JSON POST to the configured domain with task id 100, so the reply reaches the
     * taskId == 100 branch of onFinish. The field watcher and the packet Continue button both call
     * it.
     */
    private void requestPackets(String packets) {
        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPost = new HTTPPostTask(appActivity, this);
        httpPost.setSignatureEnable(true);
        Item header = APIConstants.getReqHeaders(appActivity);
        header.setAttribute("Service", "meseva");
        header.setAttribute("Action", "246");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPost.setHeaders(header);
        TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: " + header);
        JSONObject json = new JSONObject();
        // A JSONException from put is only logged, and the request is still sent with whatever
        // fields were added.
        try {
            json.put("tid", "" + System.currentTimeMillis());
            json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
            // The count is sent as the trimmed text typed by the user, not as a number.
            json.put("packets", packets);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPost.setContentType("application/json");
        httpPost.userRequest(appActivity.getString(R.string.please_wait), 100, url, json.toString());
    }

    /**
     * Shows a toast and returns false when the terms box is unticked. It is the last check before
     * proceeding to pay.
     */
    private boolean validateTerms() {
        if (!termsCheckBox.isChecked()) {
            appActivity.showToast(appActivity, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    /**
     * Checks in a fixed order and stops at the first failure: door number (non-empty, at least one
     * digit), locality (non-empty, at least one character), village, district, state, then PIN
     * code (non-empty, then valid). Only the first failing field gets an error and focus.
     */
    private boolean validateAddress() {
        View errorField;
        String err;
        if (TextUtils.isEmpty(doorNoField.getText().toString().trim())) {
            errorField = doorNoField;
            err = appActivity.getString(R.string.p_e, doorNoField.getHint());
            doorNoField.setError(err);
        } else if (!Utils.isHavingAtleaseOneDigit(doorNoField.getText().toString().trim())) {
            errorField = doorNoField;
            err = appActivity.getString(R.string.house_number_shld_have_atlst_1_number);
            doorNoField.setError(err);
        } else if (TextUtils.isEmpty(localityField.getText().toString().trim())) {
            errorField = localityField;
            err = appActivity.getString(R.string.p_e, localityField.getHint());
            localityField.setError(err);
        } else if (!Utils.isHavingAtleaseOneChar(localityField.getText().toString().trim())) {
            errorField = localityField;
            err = appActivity.getString(R.string.locality_street_name_should_have_atlease_one_character);
            localityField.setError(err);
        } else if (TextUtils.isEmpty(villageNameField.getText().toString().trim())) {
            errorField = villageNameField;
            err = appActivity.getString(R.string.p_e_, villageNameField.getHint());
            villageNameField.setError(err);
        } else if (TextUtils.isEmpty(districtNameField.getText().toString().trim())) {
            errorField = districtNameField;
            err = appActivity.getString(R.string.p_e_, districtNameField.getHint());
            districtNameField.setError(err);
        } else if (TextUtils.isEmpty(stateNameField.getText().toString().trim())) {
            errorField = stateNameField;
            err = appActivity.getString(R.string.p_e_, stateNameField.getHint());
            stateNameField.setError(err);
        } else if (TextUtils.isEmpty(pincodeField.getText().toString().trim())) {
            errorField = pincodeField;
            err = appActivity.getString(R.string.p_e_pin_code);
            pincodeField.setError(err);
        } else {
            // The PIN format check runs only after the empty check has passed, so an empty field
            // shows the "enter PIN" message rather than the "invalid" one.
            if (!Utils.isPINValidIndia(pincodeField.getText().toString().trim())) {
                errorField = pincodeField;
                err = appActivity.getString(R.string.p_e_valid_pin_code_india);
                pincodeField.setError(err);
            } else {
                return true;
            }
        }
        // Every failing branch assigns errorField, so it is non-null whenever this line is
        // reached.
        errorField.requestFocus();
        return false;
    }

    /**
     * Checks the name, then the mobile number (present, then valid), then the email (present, then
     * valid). It stops at the first failure, marks that field and focuses it.
     */
    private boolean validateApplicant() {
        View errorField;
        String err;
        if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            errorField = applicantNameField;
            err = appActivity.getString(R.string.p_e_name);
            applicantNameField.setError(err);
        } else if (TextUtils.isEmpty(mobileNumberField.getText().toString().trim())) {
            errorField = mobileNumberField;
            err = appActivity.getString(R.string.prompt_mobile) + " " + appActivity.getString(R.string.required_str);
            mobileNumberField.setError(err);
        } else if (!Utils.isMobileNumberValid(mobileNumberField.getText().toString().trim())) {
            errorField = mobileNumberField;
            err = appActivity.getString(R.string.prompt_mobile) + " " + appActivity.getString(R.string.invalid_str);
            mobileNumberField.setError(err);
        } else if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
            errorField = emailField;
            err = appActivity.getString(R.string.prompt_email) + " " + appActivity.getString(R.string.required_str);
            emailField.setError(err);
        } else {
            if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
                errorField = emailField;
                err = appActivity.getString(R.string.error_invalid_email);
                emailField.setError(err);
            } else {
                return true;
            }
        }
        errorField.requestFocus();
        return false;
    }

    /**
     * Accepts a trimmed count from 1 to 6. For example, "" gives the "enter" message, "0" gives
     * the invalid-count message, "7" gives the maximum message and "3" returns true. The error
     * text is chosen per branch but set once, below.
     */
    private Boolean validatePacketCount() {
        View errorField;
        String err;
        if (TextUtils.isEmpty(noOfPacketsField.getText().toString().trim())) {
            errorField = noOfPacketsField;
            err = appActivity.getString(R.string.p_e, noOfPacketsField.getHint());
        } else {
            int valuePackets = Integer.parseInt(noOfPacketsField.getText().toString().trim());
            if (valuePackets <= 0) {
                errorField = noOfPacketsField;
                err = appActivity.getString(R.string.p_e_v_no_of_packets);
            } else if (valuePackets > 6) {
                errorField = noOfPacketsField;
                err = appActivity.getString(R.string.max_5_packets);
            } else {
                return true;
            }
        }
        // Runs for all three failing branches, which only pick err. It shows the message and moves
        // focus to the count field.
        noOfPacketsField.setError(err);
        noOfPacketsField.requestFocus();
        return false;
    }

    /**
     * Rounds each charge to two decimals with Locale.US, so the decimal separator is always '.',
     * then parses the strings back and sums them for the total. Example: packetAmount 100,
     * userCharges 20.5 and courierCharges 30 give "100.00", "20.50" and "30.00", and the total is
     * 150.50.
     */
    @SuppressLint("SetTextI18n")
    private void showCharges() {
        try {
            String medaramPacketsStr, medaramUserCharge, medaramCourierCharges;
            double packetTotal, userChargesTotal, courierChargesTotal;
            // optDouble returns NaN for a missing key. "%.2f" then prints "NaN", and that value
            // carries into the total.
            medaramPacketsStr = String.format(Locale.US, "%.2f", chargesJson.optDouble("packetAmount"));
            medaramUserCharge = String.format(Locale.US, "%.2f", chargesJson.optDouble("userCharges"));
            medaramCourierCharges = String.format(Locale.US, "%.2f", chargesJson.optDouble("courierCharges"));
            packetTotal = Double.parseDouble(medaramPacketsStr);
            userChargesTotal = Double.parseDouble(medaramUserCharge);
            courierChargesTotal = Double.parseDouble(medaramCourierCharges);
            double totalCharges = packetTotal + userChargesTotal + courierChargesTotal;
            packetChargeView.setText(String.format("%s %s", appActivity.getResources().getString(R.string.rupee_symbol), medaramPacketsStr));
            courierChargeView.setText(String.format("%s %s", appActivity.getResources().getString(R.string.rupee_symbol), medaramCourierCharges));
            userChargeView.setText(String.format("%s %s", appActivity.getResources().getString(R.string.rupee_symbol), medaramUserCharge));
            // The displayed total is the local sum of the three rounded parts. submitPayment sends
            // the server's totalAmount value instead.
            String totalChargesStr = String.format(Locale.US, "%.2f", totalCharges);
            totalChargeView.setText(String.format("%s %s", appActivity.getResources().getString(R.string.rupee_symbol), totalChargesStr));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Filled from a successful task 501 reply. onClick checks whether this field is empty to
     * decide if a new number must be fetched.
     */
    private void setApplicationNumber(String applicationNumber) {
        applicationNumberField.setText(applicationNumber);
    }

    /**
     * Builds the payment body from the locked form fields and the stored charge reply, wraps it in
     * PaymentValues with action "247" and the server's totalAmount, and passes it to
     * launchPaymentModeOptions. If chargesJson is still null, the exception is caught and logged,
     * and no payment screen opens.
     */
    private void submitPayment() {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", "" + System.currentTimeMillis());
            // mobileNo and email come from the stored profile. inputmobileno and inputemail below
            // are the form values, which the user may have edited before they were locked.
            json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("email", apiDao.getString("email", ""));
            json.put("channel", "ANDROID");
            json.put("subservice", "SSJ_PRASADAM_SEVA");
            json.put("applicationno", applicationNumberField.getText().toString());
            json.put("inputmobileno", mobileNumberField.getText().toString().trim());
            json.put("inputemail", emailField.getText().toString().trim());
            // Only a checked male button maps to "M". Any other state, including no selection, is
            // sent as "F".
            json.put("gender", genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");
            json.put("applicantname", applicantNameField.getText().toString().trim());
            json.put("doorno", doorNoField.getText().toString().trim());
            json.put("locality", localityField.getText().toString().trim());
            json.put("landmark", landmarkField.getText().toString().trim());
            json.put("district", districtNameField.getText().toString().trim());
            json.put("mandal", mandalNameField.getText().toString().trim());
            json.put("village", villageNameField.getText().toString().trim());
            json.put("state", stateNameField.getText().toString().trim());
            json.put("pincode", pincodeField.getText().toString().trim());
            json.put("noofpackets", noOfPacketsField.getText().toString().trim());
            // The charges go out as the server's original strings via optString, not as the
            // two-decimal strings shown on screen.
            json.put("packetcharges", chargesJson.optString("packetAmount"));
            json.put("usercharges", chargesJson.optString("userCharges"));
            json.put("couriercharges", chargesJson.optString("courierCharges"));
            json.put("totalamount", chargesJson.optString("totalAmount"));
            String totalAmount = chargesJson.optString("totalAmount");
            PaymentValues obj = new PaymentValues();
            obj.setAmountToBePaid(totalAmount);
            obj.setBodyJson(json.toString());
            obj.setServiceType("meseva");
            obj.setServiceNameValue(serviceTitle);
            obj.setActionId("247");
            obj.setDescValue("SSJ_PRASADAM_SEVA");
            appActivity.launchPaymentModeOptions(obj);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public boolean back() {
        // Shows the leave confirmation only when isDirty reports changes, and returns its result.
        // Otherwise it returns false.
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }

    /**
     * Collects only the applicant-section views and passes them to the inherited getCurrentText.
     * isDirty treats any non-empty result as unsaved data.
     */
    public String getViewsDataForPrimary() {

        ArrayList<View> allViews = new ArrayList<>();
        allViews.add(applicantNameField);
        allViews.add(genderRadioGroup);
        allViews.add(mobileNumberField);
        allViews.add(emailField);

        return getCurrentText(allViews);
    }

    /**
     * Dirty when the applicant views yield any text or the inherited isDirty flag is set. Any
     * exception is logged and treated as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // serviceTitle and deptTitle are read from the arguments in onCreateView, which runs
        // before this, so the host title and the analytics screen name use them.
        super.onActivityCreated(savedInstanceState);
        String title = serviceTitle;
        fragmentListener.onFragmentInteraction(deptTitle, title, false);
        AppAnalytic.getInstance(appActivity).analyticScreen(appActivity, title);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener.
        // Otherwise these casts throw ClassCastException.
        super.onAttach(context);
        appActivity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            appActivity.hideOnlySoftKeyboard();
            if (v.getId() == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog messageDialog = MessageDialog.newInstance(appActivity.getString(R.string.terms_and_conditions), appActivity.getString(R.string.temple_service_terms_n_conditions1),
                        appActivity.getString(R.string.temple_service_terms_n_conditions2));
                messageDialog.show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
            } else if (v.getId() == R.id.applicantDetailsContinueButton) {
                // A section is locked and the next one revealed only when its validation passes.
                // Hiding the Continue button stops the same step from running twice.
                if (validateApplicant()) {
                    disableApplicantFields();
                    applicantDetailsContinueButton.setVisibility(View.GONE);
                    applicantAddressDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.applicantAddressDetailsContinueButton) {
                if (validateAddress()) {
                    disableAddressFields();
                    applicantAddressContinueButton.setVisibility(View.GONE);
                    packetsView.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.packetDetailsContineButton) {
                // Sends the charge request only for a valid count. The reply shows the payment
                // panel in onFinish.
                if (validatePacketCount()) {
                    requestPackets(noOfPacketsField.getText().toString().trim());
                }
            } else if (v.getId() == R.id.continueSubmitTV) {
                // Closes the stored confirmation dialog before starting payment, so the dialog is
                // not left open over the payment screen.
                appActivity.closeDialog(confirmDetailsDialog);
                submitPayment();
            } else if (v.getId() == R.id.districtNameET) {
                // Item 0 is the spinner's prompt text and is used as the search title. The search
                // list itself is the matching server array, and its result comes back through
                // spinnerCallback.
                Object value = districtSpinner.getItemAtPosition(0);
                if (value == null)
                    return;
                appActivity.launchSearch(value.toString(), districtsArray, spinnerCallback, districtSpinner);
            } else if (v.getId() == R.id.mandalNameET) {
                Object value = mandalSpinner.getItemAtPosition(0);
                if (value == null)
                    return;
                appActivity.launchSearch(value.toString(), mandalsArray, spinnerCallback, mandalSpinner);
            } else if (v.getId() == R.id.villageNameET) {
                Object value = villageSpinner.getItemAtPosition(0);
                if (value == null)
                    return;
                appActivity.launchSearch(value.toString(), villagesArray, spinnerCallback, villageSpinner);
            } else if (v.getId() == R.id.proceedToPayButton) {
                // The && chain short-circuits, so only the first failing section shows an error.
                // Every section is checked again here even though its Continue step already
                // passed.
                if (validateApplicant() && validateAddress() && validatePacketCount() && validateTerms()) {
                    // With no application number yet, a new one is requested and the confirmation
                    // dialog is not shown on this click. With a number present, the dialog opens.
                    if (TextUtils.isEmpty(applicationNumberField.getText().toString().trim())) {
                        appActivity.getApplicationNumberDetails(1, serviceName, true, this);
                    } else {
                        showConfirmationDialog();
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the saved language before any view is inflated, so string lookups use the chosen
        // locale.
        String[] language_values_local = appActivity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appActivity, language_values_local[APIDao.getInstance(appActivity).getLocaleIndex()]);
        spinnerCallback = this;
        // The cached view is returned when the fragment's view is recreated, which keeps the typed
        // values and section state. spinnerCallback is assigned before this return, so it is
        // always set.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_mee_seva_sammakka_saralamma_jathara, container, false);
        apiDao = APIDao.getInstance(appActivity);
        View applicantDetailsView = rootView.findViewById(R.id.applicantDetailsView);
        applicationNumberField = applicantDetailsView.findViewById(R.id.applicationNumberET);
        applicantNameField = applicantDetailsView.findViewById(R.id.applicantNameET);
        genderRadioGroup = applicantDetailsView.findViewById(R.id.radioGroupGender);
        mobileNumberField = applicantDetailsView.findViewById(R.id.mobileNumberET);
        emailField = applicantDetailsView.findViewById(R.id.emailET);
        applicantDetailsContinueButton = applicantDetailsView.findViewById(R.id.applicantDetailsContinueButton);
        applicantDetailsContinueButton.setOnClickListener(this);

        // Pre-fills the mobile number, email and name from stored profile values, which are empty
        // strings when absent.
        mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
        emailField.setText(apiDao.getString("email", ""));
        applicantNameField.setText(apiDao.getString("firstname", ""));

        applicantAddressDetailsView = rootView.findViewById(R.id.applicantAddressDetailsView);

        doorNoField = applicantAddressDetailsView.findViewById(R.id.doorNoET);
        localityField = applicantAddressDetailsView.findViewById(R.id.localityET);
        landmarkField = applicantAddressDetailsView.findViewById(R.id.landmarkET);
        pincodeField = applicantAddressDetailsView.findViewById(R.id.pincodeET);
        districtSpinner = applicantAddressDetailsView.findViewById(R.id.districtSpinner);
        mandalSpinner = applicantAddressDetailsView.findViewById(R.id.mandalSpinner);
        villageSpinner = applicantAddressDetailsView.findViewById(R.id.villageSpinner);
        districtNameField = applicantAddressDetailsView.findViewById(R.id.districtNameET);
        mandalNameField = applicantAddressDetailsView.findViewById(R.id.mandalNameET);
        villageNameField = applicantAddressDetailsView.findViewById(R.id.villageNameET);
        stateNameField = applicantAddressDetailsView.findViewById(R.id.stateNameET);
        applicantAddressContinueButton = applicantAddressDetailsView.findViewById(R.id.applicantAddressDetailsContinueButton);
        applicantAddressContinueButton.setOnClickListener(this);

        packetsView = rootView.findViewById(R.id.packetsView);

        noOfPacketsField = packetsView.findViewById(R.id.noOfPacketsET);
        packetDetailsContinueButton = packetsView.findViewById(R.id.packetDetailsContineButton);
        packetDetailsContinueButton.setOnClickListener(this);

        // Each change to the count asks for fresh charges when the value is 1 to 5, and clears the
        // field with a toast otherwise. Typing "12" sends a request for "1", then clears the field
        // at "12".
        noOfPacketsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Returning on empty text also ends the second pass caused by setText("") below,
                // so clearing the field does not loop.
                if (TextUtils.isEmpty(noOfPacketsField.getText().toString().trim())) {
                    return;
                }
                int valuePackets = Integer.parseInt(noOfPacketsField.getText().toString().trim());
                if (valuePackets > 0 && valuePackets < 6) {
                    requestPackets(noOfPacketsField.getText().toString().trim());
                } else {
                    noOfPacketsField.setText("");
                    appActivity.showToast(appActivity, appActivity.getString(R.string.max_5_packets));
                }
            }
        });

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        packetChargeView = paymentDetailsView.findViewById(R.id.packetChargeTV);
        courierChargeView = paymentDetailsView.findViewById(R.id.courierChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        Button nextButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        // These inner parts are made visible now, but the whole payment panel stays hidden until a
        // charge reply succeeds.
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.VISIBLE);
        LinearLayout termsAndConditionsLayout = paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        termsCheckBox = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView termsAndConditionTV = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        termsAndConditionTV.setOnClickListener(this);
        termsAndConditionsLayout.setVisibility(View.VISIBLE);

        // Each spinner starts with a prompt-only list. Real lists replace it when the 502, 503 and
        // 505 replies arrive.
        Utils.setSpinnerValues(appActivity, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
        Utils.setSpinnerValues(appActivity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appActivity, villageSpinner, getResources().getStringArray(R.array.array_select_village));

        //Reads the service id, name and titles from the fragment arguments
        Bundle args = getArguments();
        // Without arguments, serviceId stays 0, the titles stay null and the static serviceName
        // keeps its previous value.
        if (args != null) {
            serviceId = args.getInt("serviceID", 0);
            serviceName = args.getString("serviceName");
            serviceTitle = args.getString("serviceTitle");
            deptTitle = args.getString("deptTitle");
        }
        appActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        // Asks for an application number with the code 245. A 501 reply with resCode "000" writes
        // it into applicationNumberField.
        appActivity.getApplicationNumberDetails(245, serviceName, true, this);
        return rootView;
    }

    @Override
    public void onError(String errDescription, int taskId) {
        // Task 501 errors go through showResDescMsg. All other task errors appear as a toast.
        try {
            if (taskId == 501)
                appActivity.showResDescMsg(errDescription, true);
            else
                appActivity.showToast(appActivity, errDescription);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object result, int taskId) {
        // Each branch parses the result as JSON and treats resCode "000" as success. Any other
        // code shows a message dialog with resDesc, after removing an existing message dialog so
        // they do not stack. A null result is ignored.
        try {
            if (taskId == 100) {
                if (result == null)
                    return;
                TraceUtils.logE(logTag, "Medaram charges: " + result.toString());
                JSONObject json = new JSONObject(result.toString());
                if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                    // Stored before showCharges runs, because showCharges reads this field. Hiding
                    // the Continue button leaves the count field's watcher as the way to change
                    // the count.
                    this.chargesJson = json;
                    packetDetailsContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                    showCharges();
                } else {
                    appActivity.removeMessageDialogFragByTag();
                    MessageDialog.newInstance(appActivity.getString(R.string.message), "", appActivity.getResDescMsg(json, "resDesc"))
                            .show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                }
            } else if (taskId == 502) {
                if (result != null) {
                    TraceUtils.logE(logTag, "District list: " + result.toString());
                    JSONObject json = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                        districtsArray = json.optJSONArray("districtdetails");
                        List<String> districtList = Utils.getStringListFromJson(districtsArray, "name");
                        // The prompt is inserted at index 0 after the names are read from the
                        // array, which is what makes selectedPosition subtract 1.
                        districtList.add(0, appActivity.getString(R.string.district_star));
                        Utils.setSpinnerValues(appActivity, districtSpinner, districtList);
                    } else {
                        appActivity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(appActivity.getString(R.string.message), "", appActivity.getResDescMsg(json, "resDesc"))
                                .show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (taskId == 503) {
                if (result != null) {
                    TraceUtils.logE(logTag, "Mandal list: " + result.toString());
                    JSONObject json = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                        mandalsArray = json.optJSONArray("mandals");
                        List<String> mandalList = Utils.getStringListFromJson(mandalsArray, "name");
                        mandalList.add(0, appActivity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(appActivity, mandalSpinner, mandalList);
                    } else {
                        appActivity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(appActivity.getString(R.string.message), "", appActivity.getResDescMsg(json, "resDesc"))
                                .show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (taskId == 505) {
                if (result != null) {
                    TraceUtils.logE(logTag, "Village list: " + result.toString());
                    JSONObject json = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                        villagesArray = json.optJSONArray("villages");
                        List<String> villageList = Utils.getStringListFromJson(villagesArray, "name");
                        villageList.add(0, appActivity.getString(R.string.select_village));
                        Utils.setSpinnerValues(appActivity, villageSpinner, villageList);
                    } else {
                        appActivity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(appActivity.getString(R.string.message), "", appActivity.getResDescMsg(json, "resDesc"))
                                .show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (taskId == 501) {
                if (result != null) {
                    JSONObject json = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                        String applicationNumber = Utils.getString(json, "applicationNo");
                        setApplicationNumber(applicationNumber);
                    } else {
                        // When no application number is issued, the blocked service is logged and
                        // the server's message is shown.
                        Utils.logServiceBlockToFirebase(appActivity, serviceTitle);
                        appActivity.showResDescMsg(json, "resDesc", true);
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
        // Re-sends the titles to the host whenever this fragment becomes visible again.
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ","Selected spinner position: " +position);
        if (spinner != null) {
            spinner.setSelection(position);
            try {
                if (spinner.getId() == R.id.districtSpinner) {
                    if (position > 0) {
                        districtNameField.setText(Utils.getString((JSONObject) districtsArray.get(position - 1), "name"));
                        appActivity.getMandalDetailsNew(Utils.getString((JSONObject) districtsArray.get(position - 1), "id"), 503, this);
                    } else {
                        Utils.setSpinnerValues(appActivity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                        Utils.setSpinnerValues(appActivity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }
                } else if (spinner.getId() == R.id.mandalSpinner) {
                    if (position > 0) {
                        mandalNameField.setText(Utils.getString((JSONObject) mandalsArray.get(position - 1), "name"));
                        // The district and mandal ids come from the spinners' current positions
                        // minus 1. If the district spinner is still at 0, get(-1) throws, the
                        // catch logs it and no village request is sent.
                        String districtId = Utils.getString((JSONObject) districtsArray.get(districtSpinner.getSelectedItemPosition() - 1), "id");
                        String mandalId = Utils.getString((JSONObject) mandalsArray.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
                        appActivity.getVillageDetailsNew(districtId, mandalId, 505, this);
                    } else {
                        Utils.setSpinnerValues(appActivity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }
                } else if (spinner.getId() == R.id.villageSpinner) {
                    // A village choice only fills the name field, because no level lies below it.
                    if (position > 0)
                        villageNameField.setText(Utils.getString((JSONObject) villagesArray.get(position - 1), "name"));
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * The dialog is kept in a field, so the continueSubmitTV branch of onClick can close it before
     * calling submitPayment.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appActivity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Expects the clicked view's tag to be the Integer id of a spinner under rootView, and that
     * spinner's adapter to be a CustomSpinnerAdapter. The search list is built from the adapter's
     * items rather than a server array. A tag of another type throws in the cast, and the
     * exception is caught and logged.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int spinnerId = (int) v.getTag();
                Spinner spinner = rootView.findViewById(spinnerId);
                if (spinner != null) {
                    Object value = spinner.getItemAtPosition(0);
                    if (value != null) {
                        appActivity.launchSearch(value.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };
}
