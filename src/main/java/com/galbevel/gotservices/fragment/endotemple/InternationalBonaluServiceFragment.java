/*
 * Drives a staged booking form for a Bonalu offering seva: the applicant's contact details, then
 * temple, devotee and postal address, then a charge breakdown, terms acceptance, confirmation and
 * hand-off to payment. Server calls go through HTTPPostTask with this fragment as the callback,
 * and each reply comes back to onFinish or onError under an integer request code: 501 for the
 * application number and the allowed date range, 100 for the charges, and 502, 503 and 505 for
 * district, mandal and village lists. Each stage validates its fields, disables them and reveals
 * the next view, so the order of taps decides which data is locked. Fields filled by earlier
 * replies (application number, start and end dates, charges, location arrays) are read by later
 * steps such as the date picker, the location cascade and the payment payload.
 */
package com.galbevel.gotservices.fragment.endotemple;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bonalu offering seva booking form.
 */

public class InternationalBonaluServiceFragment extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback
        , DatePickerDialog.OnDateSetListener {

    /**
     * Static, so it is shared by every instance of this fragment and overwritten from the
     * arguments of whichever instance last built its view.
     */
    private static String serviceName = "";
    private static final String logTag = InternationalBonaluServiceFragment.class.getName();
    private String serviceTitle;
    private String deptTitle;
    private Parent.OnFragmentInteractionListener listener;
    private TAppFolio activity;
    private View rootView;
    private int serviceId = 0;
    private APIDao apiDao;

    /**
     * Plain text inputs looked up in onCreateView; the district, mandal and village inputs are
     * filled from the spinner search callback rather than typed.
     */
    private EditText applicationNumber, applicantName, mobileNumber, email, villageName, districtName, mandalName,
            stateName, countryName, doorNumber, landmark, locality, pincode, packetCount;

    private Spinner districtSpinner, mandalSpinner, villageSpinner, sevaNameSpinner;
    private Button detailsContinueButton, addressContinueButton, packetContinueButton;
    private View applicantAddressDetailsView, packetsView, paymentDetailsView;
    /**
     * Index 0 is a prompt, which is why validateAddressDetails rejects position 0;
     * proceedToPayment maps the other two entries to temple ids by comparing these exact strings,
     * so editing a name here also means editing that comparison.
     */
    String[] templeNames = {"Select Temple", "Sri Ujjaini Mahakali Temple,Secunderabad", "Sri Yellamma Pochamma Temple,Balkampet"};
    private LinearLayout applicantDetailsContent;
    private LinearLayout sevaDetailsContent;

    private RelativeLayout applicantDetailsHeader;
    private RadioGroup genderGroup;
    private ScrollView scrollView;
    private CustomTextView applicantDetailsTitle;
    private CustomTextInputEditText applicationNumberInput;
    private TextInputLayout applicationNumberLayout;
    private CustomTextInputEditText devoteeNameInput;
    private TextInputLayout devoteeNameLayout;
    private CustomTextInputEditText bookingDateInput;
    private LinearLayout bookingDateLayout;
    private CustomTextInputEditText gothramInput;
    private TextInputLayout gothramLayout;
    private CustomTextInputEditText nakshatramInput;
    private TextInputLayout nakshatramLayout;
    private CustomTextInputEditText rasiInput;
    private TextInputLayout rasiLayout;
    private ImageView applicantDetailsArrow;
    private SpinnerCallback spinnerCallback;
    private CustomTextView noteText;
    private CustomTextView note1Text;
    private CustomTextView note2Text;
    private CustomTextView note3Text;
    private CustomTextView bookingDateLabel;

    private CheckBox acceptTermsCheckBox;

    private TextView packetChargeLabel;
    private TextView courierChargeLabel;
    private TextView userChargeLabel;
    private TextView totalChargeLabel;
    /**
     * Hold the bookable date range as dd/MM/yyyy text from the 501 reply; they stay empty until
     * that reply succeeds, and the date picker cannot open while they are empty.
     */
    String startDate = "", endDate = "";
    /**
     * Each array's element i backs spinner position i + 1, because the response handlers insert a
     * prompt at position 0; selectedPosition relies on this offset.
     */
    private JSONArray districtsArray;
    private JSONArray mandalsArray;
    private JSONArray villagesArray;
    /**
     * Whole successful charges reply, null until request 100 returns resCode 000;
     * showChargeBreakdown and proceedToPayment both read it.
     */
    private JSONObject charges;

    /**
     * Kept so the continue handler in onClick can close the same dialog that
     * showConfirmationDialog opened.
     */
    private ConfirmDetailsDialog confirmDialog;

    /**
     * Opens the search list for the spinner whose id is stored in the clicked view's tag.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        // The clicked view's tag must be an Integer spinner id; anything else fails the cast and
        // is only logged by the catch below. The item at position 0 serves as the search title,
        // and the adapter's items are sent as a JSON array so the picked index can come back
        // through spinnerCallback to selectedPosition.
        @Override
        public void onClick(View view) {
            try {
                int spinnerId = (Integer) view.getTag();
                Spinner statesSpin = (Spinner) rootView.findViewById(spinnerId);
                if (statesSpin != null) {
                    Object object = statesSpin.getItemAtPosition(0);
                    if (object != null) {
                        CustomSpinnerAdapter adapter = (CustomSpinnerAdapter) statesSpin.getAdapter();
                        activity.launchSearch(object.toString(), Utils.getJsonArrayFromStringArrayList(adapter.getItems()), spinnerCallback, statesSpin);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Called once the charges reply succeeds, freezing the temple, devotee and address entries
     * whose values proceedToPayment later copies into the payment body.
     */
    private void disableFormFields() {
        sevaNameSpinner.setEnabled(false);
        devoteeNameInput.setEnabled(false);
        bookingDateInput.setEnabled(false);
        gothramInput.setEnabled(false);
        nakshatramInput.setEnabled(false);
        rasiInput.setEnabled(false);

        doorNumber.setEnabled(false);
        locality.setEnabled(false);
        landmark.setEnabled(false);
        districtName.setEnabled(false);
        mandalName.setEnabled(false);
        villageName.setEnabled(false);
        stateName.setEnabled(false);
        countryName.setEnabled(false);
        pincode.setEnabled(false);

        mobileNumber.setEnabled(false);
        email.setEnabled(false);
    }

    /**
     * Locks the first stage after it validates; each radio button is disabled one by one, since
     * disabling only the RadioGroup does not stop its children from being tapped.
     */
    private void disablePersonalFields() {
        applicantName.setEnabled(false);
        mobileNumber.setEnabled(false);
        email.setEnabled(false);
        for (int i = 0; i < genderGroup.getChildCount(); i++) {
            genderGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Asks the server (Action 255) for an application number; the reply returns to onFinish under
     * request code 501. The tid is the current time in milliseconds, and the login email, service
     * and channel fields are added only for NRI users, so other users send just the tid.
     */
    private void requestApplicationNumber() {
        String siteName = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask reqTask = new HTTPPostTask(activity, this);
        reqTask.setSignatureEnable(true);
        Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "meseva");
        headerItem.setAttribute("Action", "255");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        reqTask.setHeaders(headerItem);
        reqTask.setContentType("application/json");

        JSONObject bodyParam = new JSONObject();
        try {
            bodyParam.put("tid", "" + System.currentTimeMillis());
            if (activity.isNriUser()) {
                bodyParam.put("login_email", apiDao.getString("email", ""));
                bodyParam.put("service", "BONALU_OFFERING_SEVA");
                bodyParam.put("channel", "ANDROID");
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String param = bodyParam.toString();
        reqTask.userRequest(activity.getString(R.string.please_wait), 501, siteName, param);
    }

    /**
     * Same header setup as requestApplicationNumber but with Action 256; the reply returns to
     * onFinish under request code 100, where a resCode of 000 reveals the payment view.
     */
    private void requestBonaluCharges() {
        String siteName = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask reqTask = new HTTPPostTask(activity, this);
        reqTask.setSignatureEnable(true);
        Item headerItem = APIConstants.getReqHeaders(activity);
        headerItem.setAttribute("Service", "meseva");
        headerItem.setAttribute("Action", "256");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        reqTask.setHeaders(headerItem);
        reqTask.setContentType("application/json");
        JSONObject bodyParam = new JSONObject();
        try {
            bodyParam.put("tid", "" + System.currentTimeMillis());
            if (activity.isNriUser()) {
                bodyParam.put("login_email", apiDao.getString("email", ""));
                bodyParam.put("channel", "ANDROID");
                bodyParam.put("service", "BONALU_OFFERING_SEVA");
                bodyParam.put("Countrycode", "02");
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String param = bodyParam.toString();
        reqTask.userRequest(activity.getString(R.string.please_wait), 100, siteName, param);
    }


    @Override
    public boolean back() {
        boolean doPop = false;
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return doPop;
    }

    /**
     * Collects the first-stage inputs and hands them to the inherited getCurrentText, whose string
     * result isDirty treats as entered data when it is non-empty.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> mandatoryViews = new ArrayList<>();
        mandatoryViews.add(applicantName);
        mandatoryViews.add(genderGroup);
        mandatoryViews.add(mobileNumber);
        mandatoryViews.add(email);

        return getCurrentText(mandatoryViews);
    }

    /**
     * True when the first-stage fields yield any text or the inherited isDirty flag is set; if
     * reading the fields throws, the exception is logged and the result stays false, so back does
     * not prompt.
     */
    public boolean isDirty() {
        boolean doConfirm = false;
        try {
            String modifiedData = getViewsDataForPrimary();

            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);

            if (!"".equalsIgnoreCase(modifiedData) || isDirty) {
                doConfirm = true;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return doConfirm;
    }

    /**
     * Shows a toast and returns false when the box is unchecked; used only on the proceed-to-pay
     * path, after the address checks pass.
     */
    private boolean isTermsAccepted() {
        if (!acceptTermsCheckBox.isChecked()) {
            activity.showToast(activity, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, setting that field's error
     * and focus so only one message shows at a time. It covers the temple choice, devotee name,
     * booking date, gothram, address lines, an Indian PIN code and email; nakshatram, rasi,
     * landmark and mandal are not checked.
     */
    private boolean validateAddressDetails() {
        if (sevaNameSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_temple));
            return false;
        }
        if (TextUtils.isEmpty(devoteeNameInput.getText().toString().trim())) {
            devoteeNameInput.setError(activity.getString(R.string.p_e_devotee_name));
            devoteeNameInput.requestFocus();
            return false;
        }

        // The booking date input opens a picker on click instead of taking typed text, so the
        // error is shown through the activity helper, which expands the seva section and scrolls
        // to the field.
        if (TextUtils.isEmpty(bookingDateInput.getText().toString().trim())) {
            activity.collapseExpandDetails(scrollView, sevaDetailsContent, applicantDetailsArrow, true,
                    bookingDateInput, activity.getString(R.string.please_select_bonam_booking_date), true);
            return false;
        }
        if (TextUtils.isEmpty(gothramInput.getText().toString().trim())) {
            gothramInput.setError(activity.getString(R.string.p_e_gothram));
            gothramInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(doorNumber.getText().toString().trim())) {
            doorNumber.setError(activity.getString(R.string.p_e, doorNumber.getHint()));
            doorNumber.requestFocus();
            return false;
        }
        // A door number that is present but has no digit, such as a name alone, is rejected after
        // the empty check.
        if (!Utils.isHavingAtleaseOneDigit(doorNumber.getText().toString().trim())) {
            doorNumber.setError(activity.getString(R.string.house_number_shld_have_atlst_1_number));
            doorNumber.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(locality.getText().toString().trim())) {
            locality.setError(activity.getString(R.string.p_e, locality.getHint()));
            locality.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(locality.getText().toString().trim())) {
            locality.setError(activity.getString(R.string.locality_street_name_should_have_atlease_one_character));
            locality.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(villageName.getText().toString().trim())) {
            villageName.setError(activity.getString(R.string.p_e_, villageName.getHint()));
            villageName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(districtName.getText().toString().trim())) {
            districtName.setError(activity.getString(R.string.p_e_, districtName.getHint()));
            districtName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(stateName.getText().toString().trim())) {
            stateName.setError(activity.getString(R.string.p_e_, stateName.getHint()));
            stateName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(countryName.getText().toString().trim())) {
            countryName.setError(activity.getString(R.string.p_e_, countryName.getHint()));
            countryName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(pincode.getText().toString().trim())) {
            pincode.setError(activity.getString(R.string.p_e_pin_code));
            pincode.requestFocus();
            return false;
        }
        // A non-empty PIN still has to pass the India-specific check, so a postal code of another
        // format is refused here.
        if (!Utils.isPINValidIndia(pincode.getText().toString().trim())) {
            pincode.setError(activity.getString(R.string.p_e_valid_pin_code_india));
            pincode.requestFocus();
            return false;
        }


        // Email is checked again because this method also guards the proceed-to-pay path, and the
        // email field stays editable after the first stage.
        if (TextUtils.isEmpty(email.getText().toString().trim())) {
            email.setError(activity.getString(R.string.prompt_email) + " " + activity.getString(R.string.required_str));
            email.requestFocus();
            return false;
        } else if (!Utils.isEmailAddressValid(email.getText().toString().trim())) {
            email.setError(activity.getString(R.string.error_invalid_email));
            email.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The else-if chain sets at most one error, for the first failing field in the order name,
     * mobile presence, mobile format, email presence, email format; focus moves to that field
     * after the chain.
     */
    private boolean validateApplicantDetails() {
        EditText focusView = null;
        if (TextUtils.isEmpty(applicantName.getText().toString().trim())) {
            applicantName.setError(activity.getString(R.string.p_e_name));
            focusView = applicantName;
        } else if (TextUtils.isEmpty(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
            focusView = mobileNumber;
        } else if (!Utils.isMobileNumberValid(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
            focusView = mobileNumber;
        } else if (TextUtils.isEmpty(email.getText().toString().trim())) {
            email.setError(activity.getString(R.string.prompt_email) + " " + activity.getString(R.string.required_str));
            focusView = email;
        } else if (!Utils.isEmailAddressValid(email.getText().toString().trim())) {
            email.setError(activity.getString(R.string.error_invalid_email));
            focusView = email;
        }


        if (focusView != null) {
            focusView.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Each amount is first formatted to two decimals in Locale.US and then parsed back and summed,
     * so the total is the sum of the rounded parts. For example service_Amount 150.456 becomes
     * "150.46", tAppCharges 20 becomes "20.00", and the total label reads 170.46. Locale.US keeps
     * a dot as the decimal separator so parseDouble can read the text back.
     */
    @SuppressLint("SetTextI18n")
    private void showChargeBreakdown() {
        try {
            Locale locale = Locale.US;
            // optDouble returns NaN when the key is absent, and the formatted text and the total
            // then carry NaN.
            String pooja_charges = String.format(locale, "%.2f", charges.optDouble("service_Amount"));
            String service_charges = String.format(locale, "%.2f", charges.optDouble("tAppCharges"));
            double totalAmount = Double.parseDouble(service_charges) + Double.parseDouble(pooja_charges);

            String rs = activity.getResources().getString(R.string.rupee_symbol);
            packetChargeLabel.setText(String.format("%s %s", rs, pooja_charges));
            userChargeLabel.setText(String.format("%s %s", rs, service_charges));

            String roundedTotalAmount = String.format(locale, "%.2f", totalAmount);
            totalChargeLabel.setText(String.format("%s %s", rs, roundedTotalAmount));

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    /**
     * Fills the read-only application number shown at the top; onClick's proceed-to-pay branch
     * tests this text to decide whether a new number has to be requested.
     */
    private void setApplicationNumber(String applicationNumber) {
        this.applicationNumber.setText(applicationNumber);
    }

    /**
     * Builds the payment request (Action 257) from the locked form, the charges reply and the
     * total label, then hands it to the activity's payment-mode chooser. The temple id is YP or
     * UJM by exact temple name and stays empty for any other selection.
     */
    private void proceedToPayment() {
        String action = "257";
        String description = "BONALU_OFFERING_SEVA";
        String templeID = "";
        String templeName = sevaNameSpinner.getSelectedItem().toString();
        if(templeName.equalsIgnoreCase("Sri Yellamma Pochamma Temple,Balkampet")) {
            templeID = "YP";
        }else if(templeName.equalsIgnoreCase("Sri Ujjaini Mahakali Temple,Secunderabad")) {
            templeID = "UJM";
        }
        JSONObject bodyParam = new JSONObject();
        try {
            // The inner catch lets a failure on the NRI login fields be logged while the form
            // fields below are still added; any other failure aborts the whole payment hand-off
            // through the outer catch.
            try {
                bodyParam.put("tid", "" + System.currentTimeMillis());
                if (activity.isNriUser()) {
                    bodyParam.put("login_email", apiDao.getString("email", ""));
                    bodyParam.put("service", "BONALU_OFFERING_SEVA");
                    bodyParam.put("channel", "ANDROID");
                }
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
            bodyParam.put("subservice", description);
            bodyParam.put("applicationno", applicationNumber.getText().toString());

            bodyParam.put("TempleName",templeName);
            bodyParam.put("DevoteeName", devoteeNameInput.getText().toString());
            bodyParam.put("BonamDate", bookingDateInput.getText().toString());
            bodyParam.put("Gothram", gothramInput.getText().toString());
            bodyParam.put("Nakshathram", nakshatramInput.getText().toString());
            bodyParam.put("Rassi", rasiInput.getText().toString());

            bodyParam.put("HouseNo", doorNumber.getText().toString().trim());
            bodyParam.put("Street", locality.getText().toString().trim());
            bodyParam.put("LandMark", landmark.getText().toString().trim());
            bodyParam.put("Village", villageName.getText().toString().trim());
            bodyParam.put("District", districtName.getText().toString().trim());
            bodyParam.put("State", stateName.getText().toString().trim());
            bodyParam.put("Country", countryName.getText().toString().trim());
            bodyParam.put("Pincode", pincode.getText().toString().trim());
            bodyParam.put("MobileNumber", mobileNumber.getText().toString().trim());
            bodyParam.put("EmailID", email.getText().toString().trim());

            bodyParam.put("SevaAmount", charges.optString("service_Amount"));
            bodyParam.put("UserCharges", charges.optString("tAppCharges"));
            bodyParam.put("CourierCharges", charges.optString("courierCharges"));
            // The total is taken back from the label by removing the rupee symbol and the space
            // that showChargeBreakdown put before it, so a label of the symbol then 170.46 yields
            // "170.46". replaceAll treats that text as a regular expression.
            String rs = activity.getString(R.string.rupee_symbol) + " ";
            String totalamount = totalChargeLabel.getText().toString().replaceAll(rs, "");
            bodyParam.put("totalamount", totalamount);
            charges.optString("totalAmount");

            // The amount to pay and the totalamount body field come from the same label text, so
            // they always match each other.
            PaymentValues pv = new PaymentValues();
            pv.setAmountToBePaid(totalChargeLabel.getText().toString().replaceAll(rs, ""));
            pv.setBodyJson(bodyParam.toString());
            pv.setServiceType("meseva");
            pv.setServiceNameValue(serviceTitle);
            pv.setActionId(action);
            pv.setTempleId(templeID);
            pv.setDescValue(description);
            activity.launchPaymentModeOptions(pv);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Sends the department and service titles to the host so it can update its header, then
        // records the screen view under the service title.
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }


    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog.newInstance(activity.getString(R.string.terms_and_conditions),
                        activity.getString(R.string.temple_service_terms_n_conditions1),
                        activity.getString(R.string.temple_service_terms_n_conditions2)).
                        show(activity.getSupportFragmentManager(), "msgDetailDialog");
            } else if (id == R.id.applicantDetailsContinueButton) {
                // A valid first stage is frozen and its continue button hidden, so going back to
                // it needs the whole fragment to be rebuilt.
                if (validateApplicantDetails()) {
                    disablePersonalFields();
                    detailsContinueButton.setVisibility(View.GONE);
                    applicantAddressDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.applicantAddressDetailsContinueButton) {
                // Valid address details only trigger the charges request; the next view appears
                // later, in onFinish case 100.
                if (validateAddressDetails()) {
                    requestBonaluCharges();
                }
            } else if (id == R.id.continueSubmitTV) {
                // Reached from the confirmation dialog opened by showConfirmationDialog; it is
                // closed before the payment chooser is launched.
                activity.closeDialog(confirmDialog);
                proceedToPayment();
            } else if (id == R.id.districtNameET) {
                // Position 0 of each location spinner holds its prompt text, used as the search
                // title; the JSON array passed along lets the picked row map back through
                // selectedPosition.
                Object districtTitle = districtSpinner.getItemAtPosition(0);
                if (districtTitle == null) return;
                activity.launchSearch(districtTitle.toString(),
                        districtsArray,
                        this.spinnerCallback, districtSpinner);
            } else if (id == R.id.mandalNameET) {
                Object mandalTitle = mandalSpinner.getItemAtPosition(0);
                if (mandalTitle == null) return;
                activity.launchSearch(mandalTitle.toString(),
                        mandalsArray,
                        this.spinnerCallback, mandalSpinner);
            } else if (id == R.id.villageNameET) {
                Object villageTitle = villageSpinner.getItemAtPosition(0);
                if (villageTitle == null) return;
                activity.launchSearch(villageTitle.toString(),
                        villagesArray,
                        this.spinnerCallback, villageSpinner);
            } else if (id == R.id.sevaBookingDateET) {
                // Both bounds come from the 501 reply; if either is still empty or not dd/MM/yyyy,
                // parse throws, the catch logs it and no picker opens.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    String strStartDate = startDate;
                    String strEndDate = endDate;

                    Date startDate = sdf.parse(strStartDate);
                    Date endDate = sdf.parse(strEndDate);
                    final Calendar dateCalendar = Calendar.getInstance();

                    int year = dateCalendar.get(Calendar.YEAR);
                    int month = dateCalendar.get(Calendar.MONTH);
                    int day = dateCalendar.get(Calendar.DAY_OF_MONTH);

                    dateCalendar.add(Calendar.DATE, 1);
                    dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    dateCalendar.set(Calendar.MINUTE, 0);
                    dateCalendar.set(Calendar.SECOND, 0);


                    // The picker starts on today's date and is bounded by the server's start and
                    // end dates; the chosen date is delivered to onDateSet.
                    DatePickerDialog mDatePicker = new DatePickerDialog(activity, InternationalBonaluServiceFragment.this,
                            year, month, day);
                    mDatePicker.getDatePicker().setMinDate(startDate.getTime());
                    dateCalendar.add(Calendar.DATE, 60);
                    mDatePicker.getDatePicker().setMaxDate(endDate.getTime());
                    mDatePicker.show();

                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (id == R.id.proceedToPayButton) {
                // Address and terms are both rechecked here. If the application number is still
                // empty it is requested again, and its reply only fills the number, so the user
                // has to tap again to reach the confirmation dialog.
                if (validateAddressDetails() && isTermsAccepted()) {
                    if (TextUtils.isEmpty(applicationNumber.getText().toString().trim())) {
                        requestApplicationNumber();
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

        // The locale is applied on every call, before the cached view check, so the saved language
        // index takes effect even when an existing view is reused.
        String lang_locales[] = activity.getResources().getStringArray(R.array.lang_locale);

        String strLocale = lang_locales[APIDao.getInstance(activity).getLocaleIndex()];

        Utils.setLocale(activity, strLocale);

        // Set here because the field onClickListener and the location search calls pass
        // spinnerCallback, which must point to this fragment before any click happens.
        spinnerCallback = this;
        // The inflated view is cached in rootView, so recreating the view keeps the entered data
        // and skips both the setup below and the application number request.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_international_bonalu_service, container, false);
        apiDao = APIDao.getInstance(activity);
        View APDview = rootView.findViewById(R.id.applicantDetailsView);
        applicationNumber = (EditText) APDview.findViewById(R.id.applicationNumberET);
        applicantName = (EditText) APDview.findViewById(R.id.applicantNameET);
        genderGroup = (RadioGroup) APDview.findViewById(R.id.radioGroupGender);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        applicantDetailsHeader = (RelativeLayout) APDview.findViewById(R.id.applicantDetailsTxtRL);
        applicantDetailsTitle = (CustomTextView) APDview.findViewById(R.id.applicantDetailsTitleTV);
        applicantDetailsArrow = (ImageView) APDview.findViewById(R.id.applicantDetailsViewArrow);
        applicantDetailsContent = (LinearLayout) APDview.findViewById(R.id.applicantDetailsViewInnerLL);
        applicationNumberLayout = (TextInputLayout) APDview.findViewById(R.id.applicationNumberIL);

        applicationNumberInput = (CustomTextInputEditText) APDview.findViewById(R.id.applicationNumberET);
        noteText = (CustomTextView) APDview.findViewById(R.id.note_txt);
        note1Text = (CustomTextView) APDview.findViewById(R.id.note1_txt);
        note2Text = (CustomTextView) APDview.findViewById(R.id.note2_txt);
        note3Text = (CustomTextView) APDview.findViewById(R.id.note3_txt);


        sevaDetailsContent = (LinearLayout) APDview.findViewById(R.id.sevaDetailsViewInnerLL);
        sevaNameSpinner = (Spinner) APDview.findViewById(R.id.sevaNameSpinner);
        // Uses the fixed templeNames array, whose first entry acts as the unselected state.
        ArrayAdapter<String> sevaNamesArrayAdapter = new ArrayAdapter<String>(this.getContext(),
                android.R.layout.simple_spinner_item, templeNames);
        sevaNamesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sevaNameSpinner.setAdapter(sevaNamesArrayAdapter);

        devoteeNameLayout = (TextInputLayout) APDview.findViewById(R.id.devoteeNameIL);
        devoteeNameInput = (CustomTextInputEditText) APDview.findViewById(R.id.devoteeNameET);
        bookingDateLayout = (LinearLayout) APDview.findViewById(R.id.sevaBookingDateLayout);
        bookingDateLabel = (CustomTextView) APDview.findViewById(R.id.sevaBookingDateTV);
        bookingDateInput = (CustomTextInputEditText) APDview.findViewById(R.id.sevaBookingDateET);
        // The booking date field opens the date picker through onClick instead of accepting typed
        // input.
        bookingDateInput.setOnClickListener(this);
        gothramLayout = (TextInputLayout) APDview.findViewById(R.id.gothramNameIL);
        gothramInput = (CustomTextInputEditText) APDview.findViewById(R.id.gothramNameET);
        nakshatramLayout = (TextInputLayout) APDview.findViewById(R.id.nakshatramIL);
        nakshatramInput = (CustomTextInputEditText) APDview.findViewById(R.id.nakshatramET);
        rasiLayout = (TextInputLayout) APDview.findViewById(R.id.rasiIL);
        rasiInput = (CustomTextInputEditText) APDview.findViewById(R.id.rasiET);

        detailsContinueButton = (Button) APDview.findViewById(R.id.applicantDetailsContinueButton);
        detailsContinueButton.setOnClickListener(this);

        applicantAddressDetailsView = rootView.findViewById(R.id.applicantAddressDetailsView);

        doorNumber = (EditText) applicantAddressDetailsView.findViewById(R.id.doorNoET);
        locality = (EditText) applicantAddressDetailsView.findViewById(R.id.localityET);
        landmark = (EditText) applicantAddressDetailsView.findViewById(R.id.landmarkET);
        pincode = (EditText) applicantAddressDetailsView.findViewById(R.id.pincodeET);

        districtSpinner = (Spinner) applicantAddressDetailsView.findViewById(R.id.districtSpinner);
        mandalSpinner = (Spinner) applicantAddressDetailsView.findViewById(R.id.mandalSpinner);
        villageSpinner = (Spinner) applicantAddressDetailsView.findViewById(R.id.villageSpinner);

        districtName = (EditText) applicantAddressDetailsView.findViewById(R.id.districtNameET);
        mandalName = (EditText) applicantAddressDetailsView.findViewById(R.id.mandalNameET);
        villageName = (EditText) applicantAddressDetailsView.findViewById(R.id.villageNameET);
        stateName = (EditText) applicantAddressDetailsView.findViewById(R.id.stateNameET);
        countryName = (EditText) applicantAddressDetailsView.findViewById(R.id.countryNameET);

        mobileNumber = (EditText) applicantAddressDetailsView.findViewById(R.id.mobileNumberET);
        email = (EditText) applicantAddressDetailsView.findViewById(R.id.emailET);
        // Pre-fills email with the address stored by APIDao, or empty text when none is stored,
        // which counts as entered data in isDirty.
        email.setText(apiDao.getString("email", ""));

        addressContinueButton = (Button) applicantAddressDetailsView.findViewById(R.id.applicantAddressDetailsContinueButton);
        addressContinueButton.setOnClickListener(this);

        packetsView = rootView.findViewById(R.id.packetsView);
        packetCount = (EditText) packetsView.findViewById(R.id.noOfPacketsET);
        packetContinueButton = (Button) packetsView.findViewById(R.id.packetDetailsContineButton);
        packetContinueButton.setOnClickListener(this);

        packetCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Accepts only counts 1 to 5: for example "3" stays, while "0" or "7" is cleared with
            // a toast. Clearing the text calls this method again, and the empty check above
            // returns at once, so there is no loop.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(packetCount.getText().toString().trim())) {
                    return;
                }
                int count = Integer.parseInt(packetCount.getText().toString().trim());
                if (!(count > 0 && count < 6)) {

                    packetCount.setText("");
                    activity.showToast(activity, activity.getString(R.string.max_5_packets));
                }
            }
        });

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        packetChargeLabel = (TextView) paymentDetailsView.findViewById(R.id.packetChargeTV);
        courierChargeLabel = (TextView) paymentDetailsView.findViewById(R.id.courierChargeTV);
        userChargeLabel = (TextView) paymentDetailsView.findViewById(R.id.userChargeTV);
        totalChargeLabel = (TextView) paymentDetailsView.findViewById(R.id.totalChargeTV);
        

        Button proceedToPayButton = (Button) paymentDetailsView.findViewById(R.id.proceedToPayButton);
        View totalAmountToBePaidLayout = paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout);

        // The total, pay button and terms row are made visible inside paymentDetailsView, which
        // itself stays hidden until the charges reply succeeds.
        totalAmountToBePaidLayout.setVisibility(View.VISIBLE);
        proceedToPayButton.setOnClickListener(this);
        proceedToPayButton.setVisibility(View.VISIBLE);

        LinearLayout termsAndConditionsLayout = (LinearLayout) paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        acceptTermsCheckBox = (CheckBox) paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView iAcceptAllTermsAndConditionsTV = (TextView) paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        iAcceptAllTermsAndConditionsTV.setOnClickListener(this);
        termsAndConditionsLayout.setVisibility(View.VISIBLE);


        // Each location spinner starts with its resource prompt list; real entries replace it once
        // the matching list reply arrives.
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
        Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));

        // Arguments are read after the views are bound; serviceId defaults to 0 and the titles
        // stay null when no arguments were set.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // The activity adds its prerequisites and description section for this service, then the
        // application number request starts the first server round trip.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        requestApplicationNumber();

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String dateFormat = dayOfMonth + "/" + (month + 1) + "/" + year;
        Locale locale = Locale.US;
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
        String inputString1 = myFormat.format(new Date());
        String inputString2 = dateFormat;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", locale);
        try {
            Date date1 = format.parse(inputString1);
            Date date2 = format.parse(inputString2);
            printDifference(date2, date1, dateFormat);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String errorMsg, int reqCode) {
        try {
            if (reqCode == 501) {
                activity.showResDescMsg(errorMsg, true);
            } else {
                activity.showToast(activity, errorMsg);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object successMsg, int reqCode) {
        try {
            String desc;
            switch (reqCode) {
                case 100:
                    if (successMsg == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "Bonalu charges: " + successMsg.toString());
                    JSONObject responseJson = new JSONObject(successMsg.toString());

                    desc = responseJson.optString("resCode");
                    // Success stores the whole reply as charges, hides the address continue
                    // button, locks the form and reveals the payment section with its breakdown.
                    if ("000".equalsIgnoreCase(desc)) {
                        charges = responseJson;
                        addressContinueButton.setVisibility(View.GONE);
                        disableFormFields();
                        paymentDetailsView.setVisibility(View.VISIBLE);
                        showChargeBreakdown();
                    } else {
                        // Any message dialog already showing is removed first, so repeated
                        // failures do not stack dialogs under the same tag.
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "",
                                activity.getResDescMsg(responseJson, "resDesc")).show(
                                activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 501:
                    // Success sets the application number and the start and end dates that bound
                    // the date picker; failure is logged as a blocked service and shown through
                    // the activity.
                    if (successMsg != null) {
                        JSONObject res = new JSONObject(successMsg.toString());
                        desc = res.optString("resCode");
                        if ("000".equalsIgnoreCase(desc)) {
                            setApplicationNumber(Utils.getString(res, "applicationNo"));
                            startDate = Utils.getString(res, "startdate");
                            endDate = Utils.getString(res, "enddate");
                        } else {
                            Utils.logServiceBlockToFirebase(activity, serviceTitle);
                            activity.showResDescMsg(res, "resDesc", true);
                        }
                    }
                    break;
                case 502:
                    if (successMsg == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "District list: " + successMsg.toString());
                    JSONObject districtsRes = new JSONObject(successMsg.toString());

                    desc = districtsRes.optString("resCode");
                    if ("000".equalsIgnoreCase(desc)) {
                        // The district names get a prompt inserted at position 0, keeping spinner
                        // position i + 1 aligned with array element i.
                        districtsArray = districtsRes.optJSONArray("districtdetails");
                        List<String> districtList = Utils.getStringListFromJson(districtsArray, "name");
                        districtList.add(0, activity.getString(R.string.district_star));
                        Utils.setSpinnerValues(activity, districtSpinner, districtList);
                    } else {
                        activity.removeMessageDialogFragByTag();

                        MessageDialog.newInstance(activity.getString(R.string.message), "",
                                activity.getResDescMsg(districtsRes, "resDesc")).show(
                                activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 503:
                    if (successMsg == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "Mandal list: " + successMsg.toString());
                    JSONObject mandalsRes = new JSONObject(successMsg.toString());

                    desc = mandalsRes.optString("resCode");
                    if ("000".equalsIgnoreCase(desc)) {
                        // Filled after a district is picked in selectedPosition, which requests
                        // this list under code 503.
                        mandalsArray = mandalsRes.optJSONArray("mandals");
                        List<String> mandalsList = Utils.getStringListFromJson(mandalsArray, "name");
                        mandalsList.add(0, activity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(activity, mandalSpinner, mandalsList);
                    } else {
                        activity.removeMessageDialogFragByTag();

                        MessageDialog.newInstance(activity.getString(R.string.message), "",
                                activity.getResDescMsg(mandalsRes, "resDesc")).show(
                                activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 505:
                    if (successMsg == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "Village list: " + successMsg.toString());
                    JSONObject villagesRes = new JSONObject(successMsg.toString());

                    desc = villagesRes.optString("resCode");
                    if ("000".equalsIgnoreCase(desc)) {
                        // Filled after a mandal is picked; the village list is requested with both
                        // the district and the mandal id under code 505.
                        villagesArray = villagesRes.optJSONArray("villages");
                        List<String> villagesList = Utils.getStringListFromJson(villagesArray, "name");
                        villagesList.add(0, activity.getString(R.string.select_village));
                        Utils.setSpinnerValues(activity, villageSpinner, villagesList);
                    } else {
                        activity.removeMessageDialogFragByTag();

                        MessageDialog.newInstance(activity.getString(R.string.message), "",
                                activity.getResDescMsg(villagesRes, "resDesc")).show(
                                activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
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

    /**
     * Called with the picked date first and today second, so the value is today minus the chosen
     * date in whole days. A date two days back gives 2 and shows the future-date toast; today
     * gives 0 and a date two days ahead gives -2, and both are accepted and written to the booking
     * field.
     */
    public void printDifference(Date startDate, Date endDate, String unformattedBookingDate) {
        long different = endDate.getTime() - startDate.getTime();
        long elapsedDays = different / (24 * 60 * 60 * 1000);

        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", " +
                "End: " + endDate);

        if (elapsedDays > 0) {
            activity.showToast(activity, activity.getString(R.string.date_should_in_future));
        } else {
            bookingDateInput.setText(unformattedBookingDate);
        }
    }

    @Override
    public void selectedPosition(Integer selectedPosition, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedPosition);
        if (spinner != null) {
            spinner.setSelection(selectedPosition);
            try {
                if (spinner.getId() == R.id.districtSpinner) {
                    // A real district fills the district text and requests its mandals (code 503);
                    // going back to the prompt resets both the mandal and village spinners to
                    // their prompt lists.
                    if (selectedPosition > 0) {
                        districtName.setText(Utils.getString((JSONObject) districtsArray.get(selectedPosition - 1), "name"));
                        activity.getMandalDetailsNew(Utils.getString((JSONObject) districtsArray.get(selectedPosition - 1), "id"), 503, InternationalBonaluServiceFragment.this);
                    } else {
                        Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                        Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }
                } else if (spinner.getId() == R.id.mandalSpinner) {
                    if (selectedPosition > 0) {
                        mandalName.setText(Utils.getString((JSONObject) mandalsArray.get(selectedPosition - 1), "name"));
                        // The district id is read from the district spinner's current position, so
                        // it relies on a district having been picked before the mandal list was
                        // loaded.
                        String districtID = Utils.getString((JSONObject) districtsArray.get(districtSpinner.getSelectedItemPosition() - 1), "id");
                        String mandalID = Utils.getString((JSONObject) mandalsArray.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
                        activity.getVillageDetailsNew(districtID, mandalID, 505, InternationalBonaluServiceFragment.this);
                    } else {
                        Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                    }
                } else if (spinner.getId() == R.id.villageSpinner) {
                    // Picking the village prompt leaves the earlier village text as it was.
                    if (selectedPosition > 0) {
                        villageName.setText(Utils.getString((JSONObject) villagesArray.get(selectedPosition - 1), "name"));
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }


    /**
     * A new dialog is built on each call and kept in confirmDialog so its continue click can close
     * it in onClick.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
