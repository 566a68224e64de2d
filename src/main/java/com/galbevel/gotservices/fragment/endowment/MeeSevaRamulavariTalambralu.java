/*
 * Drives a staged order form for a temple service: applicant details, then postal address, then
 * packet count, then charges and payment. Each Continue button validates its stage, locks its
 * inputs, hides itself and reveals the next section, and onClick routes all these buttons by view
 * id. Network replies arrive in onFinish, keyed by the request code passed when each call was
 * made: code 100 carries the packet charges, 502, 503 and 505 carry location lists, and 501
 * carries the application number. District, mandal and village choices come back through
 * selectedPosition, which fills the name fields and fetches the next level. Payment is handed to
 * the host activity as a PaymentValues built from the form and the stored charges.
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

public class MeeSevaRamulavariTalambralu extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    private static final String TAG = MeeSevaRamulavariTalambralu.class.getName();
    /**
     * Static, so it is shared by every instance of this fragment; each onCreateView that has
     * arguments overwrites it, and both application-number requests pass it.
     */
    private static String serviceName = "";
    /**
     * Read from the "serviceID" argument; stays 0 when no arguments are supplied and is passed to
     * the prerequisites layout.
     */
    private int serviceId = 0;
    private String serviceTitle, deptTitle;

    /**
     * Host activity, cast in onAttach; every dialog, toast, search and network helper used here
     * goes through it.
     */
    private TAppFolio app;
    private OnFragmentInteractionListener listener;
    /**
     * Holds this fragment itself, set in onCreateView, and is handed to the search screen so
     * chosen positions come back to selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private APIDao apiDao;
    /**
     * rootView is inflated once and reused; the other three are sections revealed one after
     * another as each stage passes validation.
     */
    private View rootView, packetsView, paymentDetailsView, applicantAddressDetailsView;
    private Button packetDetailsContinueButton, applicantDetailsContinueButton, applicantAddressDetailsContinueButton;

    private EditText applicationNumberET, applicantNameET, mobileNumberET, emailET, doorNoET, localityET,
            noOfPacketsET, pincodeET, districtNameET, villageNameET, mandalNameET, stateNameET, landmarkET;

    private RadioGroup genderRadioGroup;

    private Spinner districtSpinner, mandalSpinner, villageSpinner;

    private TextView packetChargeTV, courierChargeTV, userChargeTV, totalChargeTV;
    private CheckBox termsCheckBox;
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Last successful reply to the packet-charge request (code 100). showCharges formats it and
     * launchPayment copies its amounts, so it stays null until that reply arrives.
     */
    private JSONObject charges;
    /**
     * Server lists behind the location spinners; spinner position p maps to index p - 1 here
     * because each spinner gets a prompt entry at position 0.
     */
    private JSONArray districtArray, mandalArray, villageArray;

    /**
     * Locks the address fields once the address stage passes, so the values later sent to payment
     * are the ones that were validated; landmark is not in this list and stays editable.
     */
    private void disableAddressInputs() {
        this.localityET.setEnabled(false);
        this.pincodeET.setEnabled(false);
        this.districtNameET.setEnabled(false);
        this.mandalNameET.setEnabled(false);
        this.villageNameET.setEnabled(false);
        this.stateNameET.setEnabled(false);
        this.doorNoET.setEnabled(false);
    }

    /**
     * The radio buttons are disabled one by one because calling setEnabled on a RadioGroup does
     * not disable its children.
     */
    private void disableApplicantInputs() {
        this.applicantNameET.setEnabled(false);
        this.mobileNumberET.setEnabled(false);
        this.emailET.setEnabled(false);
        for (int i = 0; i < this.genderRadioGroup.getChildCount(); i++)
            this.genderRadioGroup.getChildAt(i).setEnabled(false);
    }

    /**
     * Posts the chosen packet count to the configured "domain" URL with request code 100, so the
     * reply reaches onFinish case 100, which stores the charges and shows the payment section.
     */
    private void requestPackets(String packets) {
        String paymentURL = Utils.getPropertyValue(this.app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(this.app, this);
        // The request is signed and carries a JSON body; the Service header "meseva" and Action
        // "193" identify this call, while launchPayment uses action 194 for the payment step.
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this.app);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "193");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject bodyJson = new JSONObject();
        try {
            // tid is the current time in milliseconds as a string, so each request carries a fresh
            // value; mobileNo is the stored account number, not the number typed in the form.
            bodyJson.put("tid", "" + System.currentTimeMillis());
            bodyJson.put("mobileNo", this.apiDao.getString("userMobileNumber", ""));
            bodyJson.put("channel", "ANDROID");
            bodyJson.put("packets", packets);

        } catch (JSONException e) {
            // A JSONException only logs, and the request still goes out with whatever keys were
            // added before the failure.
            TraceUtils.logException(e);
        }
        String body = bodyJson.toString();
        // 100 is the request code that onFinish switches on for the charge reply.
        httpPostTask.userRequest(this.app.getString(R.string.please_wait), 100, paymentURL, body);
    }

    /**
     * Last check before payment; a toast explains the failure because the checkbox shows no error
     * text of its own.
     */
    private boolean validateTerms() {
        if (!this.termsCheckBox.isChecked()) {
            this.app.showToast(this.app, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    /**
     * Checks the address fields in a fixed order and stops at the first failure, setting its error
     * and focus. Mandal and landmark are not tested. For example a door number of "A" is non-empty
     * but has no digit, so the second branch reports it.
     */
    private boolean validateAddress() {
        EditText focusView = null;
        String error = "";
        if (TextUtils.isEmpty(this.doorNoET.getText().toString().trim())) {
            focusView = this.doorNoET;
            error = this.app.getString(R.string.p_e, this.doorNoET.getHint());
        } else if (!Utils.isHavingAtleaseOneDigit(this.doorNoET.getText().toString().trim())) {
            focusView = this.doorNoET;
            error = this.app.getString(R.string.house_number_shld_have_atlst_1_number);
        } else if (TextUtils.isEmpty(this.localityET.getText().toString().trim())) {
            focusView = this.localityET;
            error = this.app.getString(R.string.p_e, this.localityET.getHint());
        } else if (!Utils.isHavingAtleaseOneChar(this.localityET.getText().toString().trim())) {
            focusView = this.localityET;
            error = this.app.getString(R.string.locality_street_name_should_have_atlease_one_character);
        } else if (TextUtils.isEmpty(this.districtNameET.getText().toString().trim())) {
            focusView = this.districtNameET;
            error = this.app.getString(R.string.p_e_, this.districtNameET.getHint());
        } else if (TextUtils.isEmpty(this.villageNameET.getText().toString().trim())) {
            focusView = this.villageNameET;
            error = this.app.getString(R.string.p_e_, this.villageNameET.getHint());
        } else if (TextUtils.isEmpty(this.stateNameET.getText().toString().trim())) {
            focusView = this.stateNameET;
            error = this.app.getString(R.string.p_e_, this.stateNameET.getHint());
        } else if (TextUtils.isEmpty(this.pincodeET.getText().toString().trim())) {
            focusView = this.pincodeET;
            error = this.app.getString(R.string.p_e_pin_code);
        } else if (!Utils.isPINValidIndia(this.pincodeET.getText().toString().trim())) {
            focusView = this.pincodeET;
            error = this.app.getString(R.string.p_e_valid_pin_code_india);
        } else
            return true;
        // Only failing branches reach here, and each of them assigns focusView, so it is set
        // whenever these lines run.
        focusView.setError(error);
        focusView.requestFocus();
        return false;
    }

    /**
     * Same first-failure pattern as validateAddress, but each branch sets its own error text; the
     * name is only checked for being non-empty, while mobile and email also go through the Utils
     * format checks.
     */
    private boolean validateApplicant() {
        View focusView = null;
        if (TextUtils.isEmpty(this.applicantNameET.getText().toString().trim())) {
            this.applicantNameET.setError(this.app.getString(R.string.p_e_name));
            focusView = this.applicantNameET;
        } else if (TextUtils.isEmpty(this.mobileNumberET.getText().toString().trim())) {
            this.mobileNumberET.setError(this.app.getString(R.string.prompt_mobile) + " " + this.app.getString(R.string.required_str));
            focusView = this.mobileNumberET;
        } else if (!Utils.isMobileNumberValid(this.mobileNumberET.getText().toString().trim())) {
            this.mobileNumberET.setError(this.app.getString(R.string.prompt_mobile) + " " + this.app.getString(R.string.invalid_str));
            focusView = this.mobileNumberET;
        } else if (TextUtils.isEmpty(this.emailET.getText().toString().trim())) {
            this.emailET.setError(this.app.getString(R.string.prompt_email) + " " + this.app.getString(R.string.required_str));
            focusView = this.emailET;
        } else if (!Utils.isEmailAddressValid(this.emailET.getText().toString().trim())) {
            this.emailET.setError(this.app.getString(R.string.error_invalid_email));
            focusView = this.emailET;
        } else
            return true;
        focusView.requestFocus();
        return false;
    }

    /**
     * Accepts only a count of 1 or 2: "0" and negatives get the invalid-count message, "3" or more
     * get the maximum-of-two message. The boxed Boolean result unboxes inside onClick's
     * conditions.
     */
    private Boolean validatePackets() {
        String error;
        EditText focusView;
        // Empty text gets the generic please-enter message built from the field's own hint.
        if (TextUtils.isEmpty(this.noOfPacketsET.getText().toString().trim())) {
            error = this.app.getString(R.string.p_e, this.noOfPacketsET.getHint());
            focusView = this.noOfPacketsET;
        } else {
            // Integer.parseInt throws NumberFormatException on text that is not a whole number;
            // this method is only called from onClick, which catches and logs it.
            int packets = Integer.parseInt(this.noOfPacketsET.getText().toString().trim());
            if (packets <= 0) {
                error = this.app.getString(R.string.p_e_v_no_of_packets);
                focusView = this.noOfPacketsET;
            } else if (packets > 2) {
                error = this.app.getString(R.string.max_2_packets);
                focusView = this.noOfPacketsET;
            } else {
                return true;
            }
        }
        focusView.setError(error);
        focusView.requestFocus();
        return false;
    }

    /**
     * Formats each charge to two decimals with Locale.US so the strings always use a dot and parse
     * back with parseDouble; the total is the sum of those rounded strings. For example
     * packetAmount 100.5, userCharges 20 and courierCharges 50 give "100.50", "20.00", "50.00" and
     * a total of 170.50. This total is only displayed; launchPayment sends the server's
     * totalAmount instead.
     */
    @SuppressLint("SetTextI18n")
    private void showCharges() {
        try {
            String packetCharge = String.format(Locale.US, "%.2f", this.charges.optDouble("packetAmount"));
            String userCharge = String.format(Locale.US, "%.2f", this.charges.optDouble("userCharges"));
            String courierCharge = String.format(Locale.US, "%.2f", this.charges.optDouble("courierCharges"));
            double total = Double.parseDouble(userCharge) + Double.parseDouble(packetCharge) + Double.parseDouble(courierCharge);
            this.packetChargeTV.setText(String.format("%s %s", this.app.getResources().getString(R.string.rupee_symbol), packetCharge));
            this.courierChargeTV.setText(String.format("%s %s", this.app.getResources().getString(R.string.rupee_symbol), courierCharge));
            this.userChargeTV.setText(String.format("%s %s", this.app.getResources().getString(R.string.rupee_symbol), userCharge));
            String formatTotal = String.format(Locale.US, "%.2f", total);
            this.totalChargeTV.setText(String.format("%s %s", this.app.getResources().getString(R.string.rupee_symbol), formatTotal));
        } catch (Exception e) {
            // Any failure only logs; labels already set earlier keep their text.
            TraceUtils.logException(e);
        }
    }

    /**
     * Filled from a successful code 501 reply; while this field is empty, Proceed to Pay requests
     * a number instead of opening the confirmation dialog.
     */
    private void setApplicationNumber(String applicationNo) {
        this.applicationNumberET.setText(applicationNo);
    }

    /**
     * Runs after the confirmation dialog's submit tap. Builds the payment body from the form
     * fields and the stored charges and passes it, with action 194, to the host's payment-mode
     * chooser.
     */
    private void launchPayment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());            //tid
            // mobileNo and email are the stored account values, while inputmobileno and inputemail
            // below carry what the applicant typed.
            jsonObject.put("mobileNo", this.apiDao.getString("userMobileNumber", ""));                //userMobileNo
            jsonObject.put("email", this.apiDao.getString("email", ""));
            jsonObject.put("channel", "ANDROID");

            jsonObject.put("subservice", "SSR_TALAMBRALU_SEVA");
            jsonObject.put("applicationno", this.applicationNumberET.getText().toString());

            jsonObject.put("inputmobileno", this.mobileNumberET.getText().toString().trim());
            jsonObject.put("inputemail", this.emailET.getText().toString().trim());
            // Any checked id other than the male button, including -1 when nothing is checked, is
            // sent as "F".
            jsonObject.put("gender", (this.genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton) ? "M" : "F");
            jsonObject.put("applicantname", this.applicantNameET.getText().toString().trim());
            jsonObject.put("doorno", this.doorNoET.getText().toString().trim());
            jsonObject.put("locality", this.localityET.getText().toString().trim());
            jsonObject.put("landmark", this.landmarkET.getText().toString().trim());
            jsonObject.put("district", this.districtNameET.getText().toString().trim());
            jsonObject.put("mandal", this.mandalNameET.getText().toString().trim());
            jsonObject.put("village", this.villageNameET.getText().toString().trim());
            jsonObject.put("state", this.stateNameET.getText().toString().trim());
            jsonObject.put("pincode", this.pincodeET.getText().toString().trim());
            jsonObject.put("noofpackets", this.noOfPacketsET.getText().toString().trim());
            // Charge values are copied as the server's raw strings with optString, not the
            // two-decimal strings shown on screen.
            jsonObject.put("packetcharges", this.charges.optString("packetAmount"));
            jsonObject.put("usercharges", this.charges.optString("userCharges"));
            jsonObject.put("couriercharges", this.charges.optString("courierCharges"));

            jsonObject.put("totalamount", this.charges.optString("totalAmount"));        //totalamount
            // The amount to pay comes from the server's totalAmount, not from the total that
            // showCharges adds up.
            String totalAmount =this.charges.optString("totalAmount");
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalAmount);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("meseva");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setActionId("194");
            paymentValues.setDescValue("SSR_TALAMBRALU_SEVA");

            this.app.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Returns the confirmation dialog's result only when the form has changes; otherwise false,
     * leaving back handling to the caller.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Only the applicant-stage views are gathered, so address and packet fields do not affect
     * isDirty through this list.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(this.applicantNameET);
        views.add(this.genderRadioGroup);
        views.add(this.mobileNumberET);
        views.add(this.emailET);
        return getCurrentText(views);
    }

    /**
     * Reports changes when the text from getViewsDataForPrimary is non-empty or the inherited
     * isDirty flag is set; any exception counts as no changes.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            String TAG = "BACK ALERT";
            TraceUtils.logE(TAG, "BACK ALERT" + " modifiedData: " + modifiedData);
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
            return false;
        }

    }

    /**
     * Updates the host's title with department and service titles and records a screen view under
     * the service title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.listener.onFragmentInteraction(this.deptTitle, this.serviceTitle, false);
        AppAnalytic.getInstance(this.app).analyticScreen(this.app, this.serviceTitle);
    }

    /**
     * The host context must be a TAppFolio that also implements OnFragmentInteractionListener;
     * otherwise these casts throw ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.app = (TAppFolio) context;
        this.listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Single handler for every click target registered with this fragment, dispatched by view id;
     * the soft keyboard is hidden first for all targets.
     */
    @Override
    public void onClick(View view) {
        try {
            this.app.hideOnlySoftKeyboard();
            int id = view.getId();
            // Shows the terms text in a dialog and returns before any stage logic runs.
            if (id == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog.newInstance(this.app.getString(R.string.terms_and_conditions),
                        this.app.getString(R.string.temple_service_terms_n_conditions1), this.app.getString(R.string.temple_service_terms_n_conditions2)).show(this.app.getSupportFragmentManager(), "msgDetailDialog");
                return;
            }
            // Each stage button validates, locks its stage and reveals the next section; on
            // failure the stage stays open with the error shown.
            if (id == R.id.applicantDetailsContinueButton) {
                if (validateApplicant()) {
                    disableApplicantInputs();
                    this.applicantDetailsContinueButton.setVisibility(View.GONE);
                    this.applicantAddressDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.applicantAddressDetailsContinueButton) {
                if (validateAddress()) {
                    disableAddressInputs();
                    this.applicantAddressDetailsContinueButton.setVisibility(View.GONE);
                    this.packetsView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.packetDetailsContineButton) {
                if (validatePackets()) {
                    requestPackets(this.noOfPacketsET.getText().toString().trim());
                }
            } else if (id == R.id.continueSubmitTV) {
                this.app.closeDialog(this.confirmDetailsDialog);
                launchPayment();
            } else if (id == R.id.districtNameET) {
                Object defaultValues = this.districtSpinner.getItemAtPosition(0);
                if (defaultValues == null) {
                    return;
                }
                this.app.launchSearch(defaultValues.toString(), this.districtArray, this.spinnerCallback, this.districtSpinner);
            } else if (id == R.id.mandalNameET) {
                Object defaultValues = this.mandalSpinner.getItemAtPosition(0);
                if (defaultValues == null) {
                    return;
                }
                this.app.launchSearch(defaultValues.toString(), this.mandalArray, this.spinnerCallback, this.mandalSpinner);
            } else if (id == R.id.villageNameET) {
                Object defaultValues = this.villageSpinner.getItemAtPosition(0);
                if (defaultValues == null) {
                    return;
                }
                this.app.launchSearch(defaultValues.toString(), this.villageArray, this.spinnerCallback, this.villageSpinner);
            } else if (id == R.id.proceedToPayButton) {
                if (validateApplicant() && validateAddress() && validatePackets() && validateTerms()) {
                    if (TextUtils.isEmpty(this.applicationNumberET.getText().toString().trim()))
                        this.app.getApplicationNumberDetails(1, serviceName, true, this);
                    else
                        showConfirmationDialog();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Sets the locale from the saved index on every call, then returns the cached rootView if one
     * exists, so fields and stage progress survive a view recreation. spinnerCallback is assigned
     * before that return so it is set either way.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] lang_locale = app.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(app, lang_locale[APIDao.getInstance(app).getLocaleIndex()]);
        this.spinnerCallback = this;
        if (this.rootView != null) {
            return this.rootView;
        }
        this.rootView = inflater.inflate(R.layout.fragment_mee_seva_endowment_ramulavari_talambralu, container, false);
        this.apiDao = APIDao.getInstance(this.app);
        View applicantLayout = this.rootView.findViewById(R.id.applicantDetailsView);
        this.applicationNumberET = applicantLayout.findViewById(R.id.applicationNumberET);
        this.applicantNameET = applicantLayout.findViewById(R.id.applicantNameET);
        this.genderRadioGroup = applicantLayout.findViewById(R.id.radioGroupGender);
        this.mobileNumberET = applicantLayout.findViewById(R.id.mobileNumberET);
        this.emailET = applicantLayout.findViewById(R.id.emailET);
        this.applicantDetailsContinueButton = applicantLayout.findViewById(R.id.applicantDetailsContinueButton);
        this.applicantDetailsContinueButton.setOnClickListener(this);


        // Prefills applicant details from stored profile values, falling back to empty strings
        // when nothing is stored.
        this.mobileNumberET.setText(this.apiDao.getString("userMobileNumber", ""));
        this.emailET.setText(this.apiDao.getString("email", ""));
        this.applicantNameET.setText(this.apiDao.getString("firstname", ""));

        this.applicantAddressDetailsView = this.rootView.findViewById(R.id.applicantAddressDetailsView);
        this.doorNoET = this.applicantAddressDetailsView.findViewById(R.id.doorNoET);
        this.localityET = this.applicantAddressDetailsView.findViewById(R.id.localityET);
        this.landmarkET = this.applicantAddressDetailsView.findViewById(R.id.landmarkET);
        this.pincodeET = this.applicantAddressDetailsView.findViewById(R.id.pincodeET);
        this.districtSpinner = this.applicantAddressDetailsView.findViewById(R.id.districtSpinner);
        this.mandalSpinner = this.applicantAddressDetailsView.findViewById(R.id.mandalSpinner);
        this.villageSpinner = this.applicantAddressDetailsView.findViewById(R.id.villageSpinner);
        this.districtNameET = this.applicantAddressDetailsView.findViewById(R.id.districtNameET);
        this.mandalNameET = this.applicantAddressDetailsView.findViewById(R.id.mandalNameET);
        this.mandalNameET.setOnClickListener(this);
        this.villageNameET = this.applicantAddressDetailsView.findViewById(R.id.villageNameET);
        this.stateNameET = this.applicantAddressDetailsView.findViewById(R.id.stateNameET);
        this.applicantAddressDetailsContinueButton = this.applicantAddressDetailsView.findViewById(R.id.applicantAddressDetailsContinueButton);
        this.applicantAddressDetailsContinueButton.setOnClickListener(this);

        this.packetsView = this.rootView.findViewById(R.id.packetsView);
        this.noOfPacketsET = this.packetsView.findViewById(R.id.noOfPacketsET);
        this.packetDetailsContinueButton = this.packetsView.findViewById(R.id.packetDetailsContineButton);
        this.packetDetailsContinueButton.setOnClickListener(this);

        // Requests charges as soon as a valid count is typed, in addition to the Continue button.
        // Values outside 1 to 2 clear the field and show a toast; clearing fires afterTextChanged
        // again, which then returns early on the empty text.
        this.noOfPacketsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(noOfPacketsET.getText().toString().trim())) {
                    return;
                }
                int packets = Integer.parseInt(noOfPacketsET.getText().toString().trim());
                if (packets <= 0 || packets >= 3) {
                    noOfPacketsET.setText("");
                    app.showToast(app, app.getString(R.string.max_2_packets));
                } else {
                    requestPackets(noOfPacketsET.getText().toString().trim());
                }
            }
        });

        this.paymentDetailsView = this.rootView.findViewById(R.id.paymentDetailsView);
        this.packetChargeTV = this.paymentDetailsView.findViewById(R.id.packetChargeTV);
        this.courierChargeTV = this.paymentDetailsView.findViewById(R.id.courierChargeTV);
        this.userChargeTV = this.paymentDetailsView.findViewById(R.id.userChargeTV);
        this.totalChargeTV = this.paymentDetailsView.findViewById(R.id.totalChargeTV);
        Button proceedToPayButton = this.paymentDetailsView.findViewById(R.id.proceedToPayButton);
        View totalAmountToBePaidLayout = this.paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout);
        // The total row, Proceed to Pay button and terms layout are made visible here, inside the
        // payment section that onFinish case 100 reveals.
        totalAmountToBePaidLayout.setVisibility(View.VISIBLE);
        proceedToPayButton.setOnClickListener(this);
        proceedToPayButton.setVisibility(View.VISIBLE);
        LinearLayout termsLayout = this.paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        this.termsCheckBox = this.paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView termsTV = this.paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        termsTV.setOnClickListener(this);
        termsLayout.setVisibility(View.VISIBLE);

        // Each spinner starts with only its prompt array; server lists replace these in onFinish.
        Utils.setSpinnerValues(this.app, this.districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
        Utils.setSpinnerValues(this.app, this.mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(this.app, this.villageSpinner, getResources().getStringArray(R.array.array_select_village));
        // Without arguments serviceId stays 0 and the two titles stay null.
        if (getArguments() != null) {
            this.serviceId = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            this.serviceTitle = getArguments().getString("serviceTitle");
            this.deptTitle = getArguments().getString("deptTitle");
        }
        this.app.createPrequisitesAndDescriptionLayout(this.rootView, this, this.serviceId, this.serviceTitle, true);
        // Asks for an application number as soon as the form is built, with request code 144 and
        // the static serviceName.
        this.app.getApplicationNumberDetails(144, serviceName, true, this);
        return rootView;
    }

    /**
     * Code 501 failures show the server's description through the host's message helper; every
     * other code shows the error text as a toast.
     */
    @Override
    public void onError(String errorResponse, int nURLCode) {
        try {
            if (nURLCode == 501) {
                this.app.showResDescMsg(errorResponse, true);
            } else
                this.app.showToast(this.app, errorResponse);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Dispatches replies by the request code given when each call was made, and a null response is
     * ignored. Every branch treats resCode "000" as success; otherwise it removes any message
     * dialog by tag and shows resDesc in a new one, except code 501, which logs a service block
     * and uses the host's message helper.
     */
    @Override
    public void onFinish(Object response, int nURLCode) {
        try {
            switch (nURLCode) {
                case 100: {
                    if (response == null)
                        return;
                    TraceUtils.logE(TAG, "Talambralu charges: " + response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Success stores the whole reply as charges, hides the packet Continue button
                    // and reveals the payment details.
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        this.charges = jsonObject;
                        this.packetDetailsContinueButton.setVisibility(View.GONE);
                        this.paymentDetailsView.setVisibility(View.VISIBLE);
                        showCharges();
                    } else {
                        this.app.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(this.app.getString(R.string.message), "", this.app.getResDescMsg(jsonObject, "resDesc")).show(this.app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                }
                case 503: {
                    if (response == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "Mandal list: " + response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // The prompt is inserted at index 0 so spinner position p lines up with
                        // mandalArray index p - 1, which selectedPosition relies on.
                        this.mandalArray = jsonObject.optJSONArray("mandals");
                        List<String> data = Utils.getStringListFromJson(this.mandalArray, "name");
                        data.add(0, this.app.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(this.app, this.mandalSpinner, data);
                    } else {
                        this.app.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(this.app.getString(R.string.message), "", this.app.getResDescMsg(jsonObject, "resDesc")).show(this.app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                }
                case 505: {
                    if (response == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "Village list: " + response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // Same offset rule as the mandal list: villageArray index p - 1 backs
                        // spinner position p.
                        this.villageArray = jsonObject.optJSONArray("villages");
                        List<String> data = Utils.getStringListFromJson(this.villageArray, "name");
                        data.add(0, this.app.getString(R.string.select_village));
                        Utils.setSpinnerValues(this.app, this.villageSpinner, data);
                    } else {
                        this.app.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(this.app.getString(R.string.message), "", this.app.getResDescMsg(jsonObject, "resDesc")).show(this.app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                }
                // Application-number reply: success writes applicationNo into the form; failure
                // logs a service block and shows the reason.
                case 501: {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            setApplicationNumber(Utils.getString(jsonObject, "applicationNo"));
                        } else {
                            Utils.logServiceBlockToFirebase(this.app, this.serviceTitle);
                            this.app.showResDescMsg(jsonObject, "resDesc", true);
                        }
                    }
                    break;
                }
                case 502: {
                    if (response == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "District list: " + response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // District entries come under "districtdetails", with the starred district
                        // label as the prompt at position 0.
                        this.districtArray = jsonObject.optJSONArray("districtdetails");
                        List<String> data = Utils.getStringListFromJson(this.districtArray, "name");
                        data.add(0, this.app.getString(R.string.district_star));
                        Utils.setSpinnerValues(this.app, this.districtSpinner, data);
                    } else {
                        this.app.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(this.app.getString(R.string.message), "", this.app.getResDescMsg(jsonObject, "resDesc")).show(this.app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the fragment is shown again the host's title is restored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.listener.onFragmentInteraction(this.deptTitle, this.serviceTitle, false);
        }
    }

    /**
     * Only logs; selections that change data arrive through selectedPosition from the search
     * screen.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            TraceUtils.logE(TAG, "Spinner position: " + i + ", id: " + l + ", TAG: " + adapterView.getTag());
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Callback from the search screen with the chosen position in the given spinner, where
     * position 0 is the prompt. For a district at position 3, districtArray index 2 supplies the
     * name for the district field and the id sent with code 503 to fetch mandals; choosing the
     * prompt resets the mandal and village spinners to their prompts.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner == null)
            return;
        // The selection is applied first because the mandal branch reads both spinners' current
        // positions.
        spinner.setSelection(position);
        try {
            if (spinner.getId() == R.id.districtSpinner) {
                if (position > 0) {
                    this.districtNameET.setText(Utils.getString((JSONObject) this.districtArray.get(position - 1), "name"));
                    this.app.getMandalDetailsNew(Utils.getString((JSONObject) this.districtArray.get(position - 1), "id"), 503, this);
                } else {
                    Utils.setSpinnerValues(this.app, this.mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(this.app, this.villageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
            } else if (spinner.getId() == R.id.mandalSpinner) {
                if (position > 0) {
                    this.mandalNameET.setText(Utils.getString((JSONObject) this.mandalArray.get(position - 1), "name"));
                    // The village lookup needs both ids; the district id is taken from the
                    // district spinner's current position, so a district must already be selected.
                    String districtID = Utils.getString((JSONObject) this.districtArray.get(this.districtSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalID = Utils.getString((JSONObject) this.mandalArray.get(this.mandalSpinner.getSelectedItemPosition() - 1), "id");

                    this.app.getVillageDetailsNew(districtID, mandalID, 505, this);
                } else
                    Utils.setSpinnerValues(this.app, this.villageSpinner, getResources().getStringArray(R.array.array_select_village));
            } else if (spinner.getId() == R.id.villageSpinner) {
                // Village is the last level, so choosing one only fills the village name field.
                if (position > 0) {
                    this.villageNameET.setText(Utils.getString((JSONObject) this.villageArray.get(position - 1), "name"));
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Creates a new dialog on every call and keeps it so the continueSubmitTV tap can close it;
     * the dialog gets this fragment as its parent.
     */
    public void showConfirmationDialog() {
        this.confirmDetailsDialog = new ConfirmDetailsDialog();
        this.confirmDetailsDialog.setParent(this);
        this.confirmDetailsDialog.show(this.app.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Click handler for views whose tag holds a spinner's view id: it finds that spinner under
     * rootView and opens the search over the adapter's current items, titled with the prompt at
     * position 0. A tag that is not an Integer throws, and the error is only logged.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int spinnerID = (int) v.getTag();
                Spinner spinner = rootView.findViewById(spinnerID);
                if (spinner != null) {
                    Object defaultValues = spinner.getItemAtPosition(0);
                    if (defaultValues == null) {
                        return;
                    }
                    CustomSpinnerAdapter spinnerAdapter = (CustomSpinnerAdapter) spinner.getAdapter();
                    app.launchSearch(defaultValues.toString(), Utils.getJsonArrayFromStringArrayList(spinnerAdapter.getItems()), spinnerCallback, spinner);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };
}
