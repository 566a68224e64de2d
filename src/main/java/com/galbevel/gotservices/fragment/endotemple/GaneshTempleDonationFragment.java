/*
 * Runs a multi-step temple donation form. The user picks a donation category, service and amount,
 * fills in donor and address details, reviews the charges and accepts the terms. After confirming,
 * the donation is submitted and the reference returned by the server is handed to the payment
 * screen. onCreateView wires the views, prefills fields from stored profile values and requests
 * the category list. Server replies come back to onFinish keyed by request id and fill spinners
 * from JSON, while selection listeners cascade from category to service to amount to totals.
 * Continue buttons reveal each section in turn, and each button is gated by its validate method.
 */
package com.galbevel.gotservices.fragment.endotemple;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own spinner-selection listener, search-result callback (selectedPosition) and
 * date-picker listener, and as the click listener for every button registered in onCreateView. All
 * of these branch on the view or spinner id. Request results arrive through the inherited onFinish
 * and onError overrides.
 */
public class GaneshTempleDonationFragment extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback, DatePickerDialog.OnDateSetListener {
    private static final String TAG = GaneshTempleDonationFragment.class.getName();
    /**
     * Because this field is static, the service name set from one instance's arguments is visible
     * to every instance of this class. It feeds the cache key in fetchSevaNames, the payment body
     * and the payment description.
     */
    private static String serviceName = "";
    /**
     * Attached to the transparent overlay views that sit over the spinners. Each overlay's tag
     * holds the id of the spinner it covers, and launchSpinnerSearch reads that tag.
     */
    public View.OnClickListener onClickListener = this::launchSpinnerSearch;
    private TAppFolio activity;
    private EditText applicantMobileEt, donorMobileEt, applicantEmailEt, donorEmailEt, applicationNumberEt, donorNameEt, fatherNameEt, gothramEt, addressEt;
    private TextInputLayout mobileLayout, emailLayout, applicantMobileLayout, applicantEmailLayout;
    private OnFragmentInteractionListener listener;
    private Spinner relationSpinner, applicantIdProofSpinner, donorIdProofSpinner, stateSpinner, donationCategorySpinner, donationServiceSpinner, donationAmountSpinner, donationTypeSpinner, districtSpinner, mandalSpinner, villageSpinner;
    /**
     * donationCategories holds the rows of the 10021 reply, which the category, service and amount
     * lists are built from. districts and mandals keep the server arrays so that spinner position
     * minus one (position 0 is the prompt) maps back to a row and its id.
     */
    private JSONArray donationCategories, districts, mandals;
    private String serviceTitle;
    private int serviceId;
    private View rootView, devoteeDetailsView, uploadProofsView, applicantDetailsView, paymentDetailsView;
    /**
     * Upper bound on the rooms count, checked both in validateDonation and in the rooms
     * TextWatcher. Suites use a fixed cap of 3 instead.
     */
    private int maxRooms;
    private TextView sevaChargeTv, userChargeTv, totalChargeTv, paymentSevaChargeTv, paymentUserChargeTv, paymentTotalChargeTv, donorTitleTv;
    private Button devoteeContinueButton, applicantContinueButton, uploadContinueButton, donationInfoContinueButton;
    private SpinnerCallback spinnerCallback;
    private TextInputLayout roomsOrSuitesLayout;
    private EditText roomsOrSuitesEt, donationAmountEt, stateNameEt, districtNameEt, mandalNameEt, applicantNameEt;
    private EditText dobEt;
    /**
     * Year/month/day text built in onDateSet and sent as annadana_date. It stays null until a date
     * is picked.
     */
    private String dobFormatted;
    /**
     * Both limits are parsed from a "min~max" amount entry by setEditTextMaxLength. A maxDonation
     * of 0 means there is no upper bound, because validateDonation only applies the max check when
     * it is above 0.
     */
    private long minDonation, maxDonation;
    /**
     * Snapshot of the tracked views' text, taken at the end of onCreateView. isDirty compares the
     * current text against it.
     */
    private String initialFormData;
    private CheckBox termsCheckBox;
    /**
     * Reply object of request 501, kept so the document-list icon can pass it to
     * showDocumentListDialog.
     */
    private JSONObject infoDocuments;
    private LinearLayout dobLayout, spinnersAddressLayout, othersAddressLayout;
    private TextView dobTv;
    private RelativeLayout relationLayout, spinnerProofSelfLayout;
    private RadioGroup genderRadioGroup;
    /**
     * Kept so the continueSubmitTV click can close this dialog before submitting.
     */
    private ConfirmDetailsDialog confirmDialog;
    private APIDao apiDao;

    public GaneshTempleDonationFragment() {
        // Starting empty means isDirty never compares against null, even if it runs before
        // onCreateView takes the real snapshot.
        initialFormData = "";
    }

    /**
     * Requests the donation categories and services from the backend; the response is cached per service.
     *
     * @param service service name used in the cache key
     * @param ui      reference to this fragment
     */
    private void fetchSevaNames(String service, Parent ui) {
        // The base URL comes from the "domain" property, and the same lookup is used for the
        // submit request.
        String baseUrl = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask task = new HTTPPostTask(activity, ui);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("meeseva_endowment_seva_name_" + service);
        Item headers = APIConstants.getReqHeaders(activity);
        // The Service and Action headers select the backend operation. submitDonation sends the
        // same Service value with its own Action value.
        headers.setAttribute("Service", "TEMPLES");
        headers.setAttribute("Action", "27");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject obj = new JSONObject();
        try {
            // tid is the current time in milliseconds as a string, giving each request a
            // time-based id.
            String ts = System.currentTimeMillis() + "";
            obj.put("tid", ts);
            // Mobile number from the stored profile, or an empty string if none has been saved.
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String req = obj.toString();
        // Request id 10021 routes the reply to the matching case in onFinish, which fills the
        // category spinner.
        task.userRequest(activity.getString(R.string.please_wait), 10021, baseUrl, req);
    }

    /**
     * Validates the terms and conditions checkbox
     */
    private boolean validateTerms() {
        // Returning false after the toast stops the proceed-to-pay click before the confirmation
        // dialog opens.
        if (!termsCheckBox.isChecked()) {
            activity.showToast(activity, R.string.please_agree_terms_n_conditions);
            return false;
        }

        return true;
    }

    /**
     * Validates the applicant details
     */
    private boolean validateApplicant() {
        // Every check runs only while the applicant section is shown; otherwise the method passes.
        // Checks run in order (name, mobile, email, ID proof), and the first failure sets an error
        // or toast, focuses the field and returns false.
        if (applicantDetailsView.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(applicantNameEt.getText().toString().trim())) {
                applicantNameEt.setError(activity.getString(R.string.p_e_name));
                applicantNameEt.requestFocus();
                return false;
            }
            // The mobile number is checked only when its layout is visible. An empty value gets a
            // "required" message and a non-empty value that fails the format check gets an
            // "invalid" message.
            if (applicantMobileLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(applicantMobileEt.getText().toString().trim())) {
                    applicantMobileEt.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
                    applicantMobileEt.requestFocus();
                    return false;
                } else if (!Utils.isMobileNumberValid(applicantMobileEt.getText().toString().trim())) {
                    applicantMobileEt.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                    applicantMobileEt.requestFocus();
                    return false;
                }
            }
            if (applicantEmailLayout.getVisibility() == View.VISIBLE && !Utils.isEmailAddressValid(applicantEmailEt.getText().toString().trim())) {
                applicantEmailEt.setError(activity.getString(R.string.error_invalid_email));
                applicantEmailEt.requestFocus();
                return false;
            }
            // Position 0 is the prompt entry, so anything at or below 0 means no ID proof has been
            // chosen. This also covers the -1 a spinner reports when nothing is selected.
            if (applicantIdProofSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.p_s_id_proof));
                return false;
            }
        }
        return true;
    }

    /**
     * Validates the devotee details
     */
    private boolean validateDevotee() {
        // Donor name and gothram are always required. Mobile and email are checked only while
        // their layouts are visible, since the donation-type handler hides them for a non-"self"
        // donation. The address is always required.
        if (TextUtils.isEmpty(donorNameEt.getText().toString().trim())) {
            donorNameEt.setError(activity.getString(R.string.p_e_devotee_name));
            donorNameEt.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(gothramEt.getText().toString().trim())) {
            gothramEt.setError(activity.getString(R.string.p_e_gothram));
            gothramEt.requestFocus();
            return false;
        }
        if (mobileLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(donorMobileEt.getText().toString().trim())) {
                donorMobileEt.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
                donorMobileEt.requestFocus();
                return false;
            } else if (!Utils.isMobileNumberValid(donorMobileEt.getText().toString().trim())) {
                donorMobileEt.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                donorMobileEt.requestFocus();
                return false;
            }
        }
        // The address check is an else-if, but it is still reached whenever the email is hidden or
        // passes, because each failing branch returns.
        if (emailLayout.getVisibility() == View.VISIBLE && !Utils.isEmailAddressValid(donorEmailEt.getText().toString().trim())) {
            donorEmailEt.setError(activity.getString(R.string.error_invalid_email));
            donorEmailEt.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(addressEt.getText().toString().trim())) {
            addressEt.setError(activity.getString(R.string.p_e_address));
            addressEt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Validates the donation details
     */
    private boolean validateDonation() {
        // Category and service must both be past their prompt entry at position 0 before any
        // amount or count checks run.
        if (donationCategorySpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, activity.getString(R.string.select_donation_cat)));
            return false;
        }
        if (donationServiceSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, activity.getString(R.string.select_donation_ser)));
            return false;
        }
        // The count field is visible only for the "Chowltry" category. It is capped at maxRooms
        // when the service is "rooms" and at 3 for any other service. For example, a count of 9
        // with maxRooms 8 fails.
        if (roomsOrSuitesLayout.getVisibility() == View.VISIBLE) {
            String count = roomsOrSuitesEt.getText().toString().trim();
            if (donationServiceSpinner.getSelectedItem().toString().equalsIgnoreCase("rooms")) {
                if (TextUtils.isEmpty(count)) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.select_donation_room)));
                    return false;
                } else if (Integer.parseInt(count) > maxRooms) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.max_rooms, maxRooms)));
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(count)) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.select_donation_suites)));
                    return false;
                } else if (Integer.parseInt(count) > 3) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.max_suites)));
                    return false;
                }
            }
        }
        // Only the "General" category with an editable amount is range-checked. For example, with
        // the range "100~100000", an amount of 50 fails the minimum, 150000 fails the maximum and
        // 500 passes. When maxDonation is 0, only the minimum applies.
        if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("General")) {
            if (donationAmountEt.isEnabled()) {
                String amt = donationAmountEt.getText().toString().trim();
                if (TextUtils.isEmpty(amt)) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.select_donation_amt)));
                    return false;
                } else if (Long.parseLong(amt) < minDonation) {
                    activity.showToast(activity, activity.getString(R.string.min_donation, "" + minDonation));
                    return false;
                } else if (maxDonation > 0 && Long.parseLong(amt) > maxDonation) {
                    activity.showToast(activity, activity.getString(R.string.max_donation, "" + maxDonation));
                    return false;
                }
            }
        }
        // The date is required only for the categories that make dobLayout visible in
        // onItemSelected. Its label is reused in the toast.
        if (dobLayout.getVisibility() == View.VISIBLE) {
            String dob = dobEt.getText().toString().trim();
            if (TextUtils.isEmpty(dob)) {
                activity.showToast(activity, activity.getString(R.string.p_s, dobTv.getText().toString()));
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the search screen for the spinner whose id is stored in the clicked view's tag.
     */
    private void launchSpinnerSearch(View v) {
        try {
            // The tag holds the spinner id as an Integer, unboxed here. An overlay without a tag
            // throws, and the exception is only logged.
            int tagId = ((int) v.getTag());
            Spinner spinner = rootView.findViewById(tagId);
            if (spinner != null) {
                // Item 0 is the prompt text, which becomes the search screen's title. The chosen
                // index comes back through spinnerCallback to selectedPosition, which sets it on
                // this spinner.
                Object obj = spinner.getItemAtPosition(0);
                if (obj != null) {
                    String spinnerPrompt = obj.toString();
                    // The cast assumes the adapter is a CustomSpinnerAdapter; any other adapter
                    // type throws, and the catch below logs it.
                    activity.launchSearch(spinnerPrompt, Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private boolean onEditorAction(EditText ET, TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the ID proof number field acts, by clicking the devotee continue
        // button. Because the method returns true for every action, the field's other editor
        // actions are consumed as well.
        if (actionId == EditorInfo.IME_ACTION_DONE && ET.getId() == R.id.idProofNumberET) {
            devoteeContinueButton.callOnClick();
        }
        return true;
    }

    /**
     * Updates the charge and total fields from the entered donation amount.
     */
    @SuppressLint("SetTextI18n")
    private void updatePaymentTotals() {
        // User charges are fixed at 0.00, so the total equals the amount formatted to two
        // decimals. For example, an amount of "1,500" gives seva charges "1500.00" and a total of
        // "1500.00". The top summary shows the amount exactly as typed.
        try {
            String currency = activity.getString(R.string.rupee_symbol) + " ";
            String baseCharges = "0.00";
            // Commas are stripped before parsing. Empty or non-numeric text throws here, and the
            // outer catch logs it, leaving every charge field unchanged.
            String sevaCharges = String.format(Locale.US, "%.2f", Double.valueOf(donationAmountEt.getText().toString().trim().replaceAll(",", "")));
            String userCharges;
            String total = "";
            try {
                userCharges = baseCharges;
                userChargeTv.setText(currency + userCharges);
                sevaChargeTv.setText(currency + donationAmountEt.getText().toString());
                double userChargesDouble = Double.parseDouble(userCharges) + Double.parseDouble(sevaCharges);
                paymentUserChargeTv.setText(currency + userCharges);
                paymentSevaChargeTv.setText(currency + sevaCharges);
                total = String.format(Locale.US, "%.2f", Double.valueOf(userChargesDouble));
            } catch (Exception e) {
                TraceUtils.logException(e);
            }

            totalChargeTv.setText(currency + total);
            paymentTotalChargeTv.setText(currency + total);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void setApplicationNumber(String s) {
        applicationNumberEt.setText(s);
    }

    /**
     * Sends the form as JSON under request id 10022. A successful reply in onFinish calls
     * proceedToPayment with the transrefid the server returned.
     */
    private void submitDonation() {
        JSONObject obj = new JSONObject();
        try {
            HTTPPostTask task = new HTTPPostTask(activity, this);
            task.setSignatureEnable(true);
            Item headers = APIConstants.getReqHeaders(activity);
            headers.setAttribute("Service", "TEMPLES");
            headers.setAttribute("Action", "28");
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            task.setHeaders(headers);
            TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
            task.setContentType("application/json");
            String ts = System.currentTimeMillis() + "";
            obj.put("tid", ts);
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            obj.put("category", donationCategorySpinner.getSelectedItem().toString());
            obj.put("service", donationServiceSpinner.getSelectedItem().toString());
            // Commas are stripped so the server receives plain digits, the same way
            // updatePaymentTotals parses the amount.
            obj.put("amount", donationAmountEt.getText().toString().trim().replaceAll(",", ""));
            obj.put("donar_name", donorNameEt.getText().toString());
            obj.put("gotram", gothramEt.getText().toString().trim());
            obj.put("donar_mobile_no", donorMobileEt.getText().toString().trim());
            obj.put("email", donorEmailEt.getText().toString().trim());
            obj.put("donar_address", addressEt.getText().toString().trim());
            // Any state other than the male button being checked sends "F", including no button
            // checked at all.
            obj.put("donar_gender", genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");
            // dobFormatted is null until a date is picked. org.json removes a key that is put with
            // a null value, so annadana_date is left out of the body in that case.
            obj.put("annadana_date", dobFormatted);

            String baseUrl = Utils.getPropertyValue(activity, "domain");
            String req = obj.toString();
            task.userRequest(activity.getString(R.string.please_wait), 10022, baseUrl, req);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Rebuilds the submitted fields as the payment body. The selected service goes under
     * "donationservice", because "service" carries serviceName here, and the server's transrefid
     * is added.
     */
    private void proceedToPayment(String transRefId) {
        JSONObject obj = new JSONObject();
        try {
            String ts = System.currentTimeMillis() + "";
            obj.put("tid", ts);
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            obj.put("category", donationCategorySpinner.getSelectedItem().toString());
            obj.put("donationservice", donationServiceSpinner.getSelectedItem().toString());
            obj.put("amount", donationAmountEt.getText().toString().trim().replaceAll(",", ""));
            obj.put("donar_name", donorNameEt.getText().toString());
            obj.put("gotram", gothramEt.getText().toString().trim());
            obj.put("donar_mobile_no", donorMobileEt.getText().toString().trim());
            obj.put("email", donorEmailEt.getText().toString().trim());
            obj.put("donar_address", addressEt.getText().toString().trim());
            obj.put("donar_gender", genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");
            obj.put("annadana_date", dobFormatted);
            obj.put("service", serviceName);
            obj.put("transrefid", transRefId);

            String currency = activity.getString(R.string.rupee_symbol) + " ";
            // The total is read back from the displayed text with its currency prefix removed. For
            // example, a currency prefix followed by "1500.00" yields "1500.00". replaceAll treats
            // the prefix as a regular expression.
            obj.put("totalamount", paymentTotalChargeTv.getText().toString().replaceAll(currency, ""));
            TraceUtils.logE(TAG, "Complete Json for Seva Book Transaction number: " + "\n" + obj.toString());

            // PaymentValues bundles the amount, the JSON body, the service type and the action id.
            // launchPaymentModeOptions on the host activity takes it from there.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(paymentTotalChargeTv.getText().toString().replaceAll(currency, ""));
            paymentValues.setBodyJson(obj.toString());
            paymentValues.setServiceType("TEMPLES");
            paymentValues.setActionId("29");
            paymentValues.setDescValue(serviceName);
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public boolean back() {
        // When the form has changes, the result of the go-back confirmation is returned. Otherwise
        // the method returns false.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * The text of the service spinner, category spinner, donor mobile and donor email forms the
     * snapshot used by isDirty. getCurrentText comes from Parent.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(donationServiceSpinner);
        views.add(donationCategorySpinner);
        views.add(donorMobileEt);
        views.add(donorEmailEt);
        return getCurrentText(views);
    }

    public boolean isDirty() {
        try {
            String modifieddata = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifieddata);
            // The text is compared ignoring case. The form is also dirty once the inherited
            // isDirty flag is set, which the donation continue click does, even if the text
            // matches the snapshot again.
            return !initialFormData.equalsIgnoreCase(modifieddata) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Updates the host's header with the donations label and this service's title.
        // onHiddenChanged repeats this when the fragment is shown again.
        listener.onFragmentInteraction(activity.getString(R.string.donations), serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener;
        // otherwise one of these casts throws ClassCastException.
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(final View view) {
        try {
            // The soft keyboard is hidden first so that it does not cover the dialog or section
            // revealed by this click.
            activity.hideOnlySoftKeyboard();
            int viewId = view.getId();
            // The date picker allows dates from tomorrow through the last day of the current year.
            // Calendar months are zero-based, so month 11 with day 31 is the year's final day.
            if (viewId == R.id.et_dob) {
                final Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
                Calendar ecal = Calendar.getInstance();
                ecal.set(Calendar.MONTH, 11);
                ecal.set(Calendar.DATE, 31);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                datePickerDialog.getDatePicker().setMaxDate(ecal.getTime().getTime());
                datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                datePickerDialog.show();
            } else if (viewId == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog.newInstance(activity.getString(R.string.terms_and_conditions), activity.getString(R.string.temple_donation_terms_n_conditions1), activity.getString(R.string.temple_donation_terms_n_conditions2)).show(activity.getSupportFragmentManager(), "msgDetailDialog");
            } else if (viewId == R.id.donationInfoContinueButton) {
                if (validateDonation()) {
                    isDirty = true;
                    donationInfoContinueButton.setVisibility(View.GONE);
                    if (donationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("self")) {
                        donorTitleTv.setText(activity.getString(R.string.donor_info));
                        devoteeDetailsView.setVisibility(View.VISIBLE);
                        donorNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                        applicantNameEt.setText("");
                        relationLayout.setVisibility(View.GONE);
                        mobileLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.VISIBLE);
                    } else {
                        donorTitleTv.setText(activity.getString(R.string.desc_details_doner));
                        relationLayout.setVisibility(View.GONE);
                        mobileLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.VISIBLE);
                        applicantNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                        donorNameEt.setText("");
                        devoteeDetailsView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (viewId == R.id.devoteeDetailsContinueButton) {
                // Once the donor passes validation, the payment section appears and the totals are
                // computed from the current amount.
                if (validateDevotee()) {
                    devoteeContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                    updatePaymentTotals();
                }
            } else if (viewId == R.id.applicantDetailsContineButton) {
                // After the applicant passes validation, the donor ID proof row is hidden and the
                // donor section is shown under the donor-details title.
                if (validateApplicant()) {
                    applicantContinueButton.setVisibility(View.GONE);
                    spinnerProofSelfLayout.setVisibility(View.GONE);
                    donorTitleTv.setText(activity.getString(R.string.desc_details_doner));
                    devoteeDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (viewId == R.id.uploadDocContinueButton) {
                if (isValidUploads()) {
                    uploadContinueButton.setVisibility(View.GONE);
                }
            } else if (viewId == R.id.infoDocumentListIV) {
                activity.showDocumentListDialog(infoDocuments);
            } else if (viewId == R.id.continueSubmitTV) {
                // Closes confirmDialog before submitting, so the dialog does not stay open while
                // the request runs.
                activity.closeDialog(confirmDialog);
                submitDonation();
            } else if (viewId == R.id.proceedToPayButton) {
                // The donation and devotee sections are validated again here because they stay
                // editable after their continue buttons are hidden. Short-circuit evaluation stops
                // at the first failing check.
                if (validateDonation() && validateDevotee() && validateTerms()) {
                    showConfirmationDialog();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied from the stored index before any view is inflated or any string is
        // read, so the form uses the chosen language.
        String[] languages = this.activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languages[APIDao.getInstance(activity).getLocaleIndex()]);

        // spinnerCallback is set before the early return so it is in place on every call. A
        // retained rootView is returned as it is, keeping every field and the selections from the
        // earlier visit.
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_ganesh_temple_donation, container, false);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);

        View sevaDetailsView = rootView.findViewById(R.id.sevaDetailsView);
        dobLayout = sevaDetailsView.findViewById(R.id.dobLayout);
        dobEt = sevaDetailsView.findViewById(R.id.et_dob);
        dobTv = sevaDetailsView.findViewById(R.id.tv_dob);
        dobEt.setOnClickListener(this);

        devoteeDetailsView = rootView.findViewById(R.id.devoteeDetailsView);
        applicantDetailsView = rootView.findViewById(R.id.applicantRelationDetailsView);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);

        // Payment Details

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        applicantMobileLayout = applicantDetailsView.findViewById(R.id.mobileNumberILRelation);
        applicantEmailLayout = applicantDetailsView.findViewById(R.id.emailILRelation);
        applicantMobileEt = applicantDetailsView.findViewById(R.id.mobileNumberETRelation);
        applicantEmailEt = applicantDetailsView.findViewById(R.id.emailETRelation);

        mobileLayout = devoteeDetailsView.findViewById(R.id.mobileNumberIL);
        donorMobileEt = devoteeDetailsView.findViewById(R.id.mobileNumberET);
        relationLayout = devoteeDetailsView.findViewById(R.id.relationRl);

        LinearLayout termsLayout = paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        termsCheckBox = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView termsTv = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        termsTv.setOnClickListener(this);

        termsLayout.setVisibility(View.VISIBLE);

        LinearLayout docLayout = uploadProofsView.findViewById(R.id.proofsLayout);

        // Clears the shared upload label list that GOTServicesApplication holds, so labels from an
        // earlier form do not carry over.
        GOTServicesApplication.uploadKeyLabels.clear();

        Bundle fragBundle = getArguments();
        if (fragBundle != null) {
            // The service id, name and title come from the arguments. serviceName is static, so
            // this also changes it for other instances. Without arguments, these fields and
            // maxRooms keep their defaults.
            serviceId = fragBundle.getInt("serviceID", 0);
            serviceName = fragBundle.getString("serviceName");
            serviceTitle = fragBundle.getString("serviceTitle");
            // The rooms cap, as the other temples' donation forms set it.
            maxRooms = 8;
        }
        // The host activity builds the prerequisites and description area for this service id
        // inside rootView.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        TextView serviceTitleTextView = rootView.findViewById(R.id.formTitleTV);
        serviceTitleTextView.setText(serviceTitle);

        donationInfoContinueButton = sevaDetailsView.findViewById(R.id.donationInfoContinueButton);
        donationInfoContinueButton.setOnClickListener(this);

        emailLayout = devoteeDetailsView.findViewById(R.id.emailIL);

        LinearLayout idProofNumberIL = devoteeDetailsView.findViewById(R.id.idProofNumberIL);
        donorNameEt = devoteeDetailsView.findViewById(R.id.NameEdt);
        fatherNameEt = devoteeDetailsView.findViewById(R.id.fatherNameEdt);
        gothramEt = devoteeDetailsView.findViewById(R.id.gothramNameEdt);
        addressEt = devoteeDetailsView.findViewById(R.id.permanentAddressEdt);
        genderRadioGroup = devoteeDetailsView.findViewById(R.id.radioGroupGender);
        spinnerProofSelfLayout = devoteeDetailsView.findViewById(R.id.spinnerProofSelf);

        // The donor ID proof number row and its field are hidden here, and the field is hidden
        // again further down.
        idProofNumberIL.setVisibility(View.GONE);

        donorEmailEt = devoteeDetailsView.findViewById(R.id.emailET);
        donorEmailEt.setText(APIDao.getInstance(activity).getString("email", ""));
        EditText donorIdNumberEt = devoteeDetailsView.findViewById(R.id.idProofNumberET);
        sevaChargeTv = devoteeDetailsView.findViewById(R.id.sevaChargeTV);
        userChargeTv = devoteeDetailsView.findViewById(R.id.userChargeTV);
        totalChargeTv = devoteeDetailsView.findViewById(R.id.totalChargeTV);

        TextView sevaChargeLbl = paymentDetailsView.findViewById(R.id.sevaChargesLabel);
        // Relabels the payment section's seva-charge line with the donation amount label.
        sevaChargeLbl.setText(activity.getString(R.string.select_donation_amt));

        donorIdNumberEt.setVisibility(View.GONE);

        paymentSevaChargeTv = paymentDetailsView.findViewById(R.id.sevaChargeTV);
        paymentUserChargeTv = paymentDetailsView.findViewById(R.id.userChargeTV);
        paymentTotalChargeTv = paymentDetailsView.findViewById(R.id.totalChargeTV);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);

        // The total-to-pay block, the proceed button and the title of the payment section are made
        // visible; the section itself appears only after the donor continue click.
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        proceedToPayButton.setOnClickListener(this);
        proceedToPayButton.setVisibility(View.VISIBLE);
        paymentDetailsView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);

        devoteeContinueButton = devoteeDetailsView.findViewById(R.id.devoteeDetailsContinueButton);
        devoteeContinueButton.setOnClickListener(this);

        applicantContinueButton = applicantDetailsView.findViewById(R.id.applicantDetailsContineButton);
        applicantContinueButton.setOnClickListener(this);

        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);

        /*Upload Doc view*/

        ImageView infoListIV = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        TextView titleTV = uploadProofsView.findViewById(R.id.titleTVUp);
        infoListIV.setOnClickListener(this);
        // The upload section's title is set to the donor ID label.
        titleTV.setText(activity.getString(R.string.id_donor));

        Spinner countrySpinner = devoteeDetailsView.findViewById(R.id.countrySpinner);
        stateSpinner = devoteeDetailsView.findViewById(R.id.stateSpinner);
        districtSpinner = devoteeDetailsView.findViewById(R.id.districtSpinner);
        mandalSpinner = devoteeDetailsView.findViewById(R.id.mandalSpinner);
        villageSpinner = devoteeDetailsView.findViewById(R.id.villageSpinner);
        donorTitleTv = devoteeDetailsView.findViewById(R.id.titleTVDoner);

        stateNameEt = devoteeDetailsView.findViewById(R.id.stateNameET);
        donorMobileEt = devoteeDetailsView.findViewById(R.id.mobileNumberET);
        districtNameEt = devoteeDetailsView.findViewById(R.id.districtNameET);
        mandalNameEt = devoteeDetailsView.findViewById(R.id.mandalNameET);
        donorIdProofSpinner = devoteeDetailsView.findViewById(R.id.identityProofSpinner);
        spinnersAddressLayout = devoteeDetailsView.findViewById(R.id.spinnersAddressLayout);
        othersAddressLayout = devoteeDetailsView.findViewById(R.id.othersAddressLayout);

        // One listener, onItemSelected, handles every spinner and branches on the spinner's id.
        countrySpinner.setOnItemSelectedListener(this);
        stateSpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        mandalSpinner.setOnItemSelectedListener(this);
        villageSpinner.setOnItemSelectedListener(this);
        donorIdProofSpinner.setOnItemSelectedListener(this);

        applicantNameEt = applicantDetailsView.findViewById(R.id.applicantNameET);
        relationSpinner = devoteeDetailsView.findViewById(R.id.relationShipSpinner);
        relationSpinner.setOnItemSelectedListener(this);
        applicantIdProofSpinner = applicantDetailsView.findViewById(R.id.identityProofSpinnerDonor);
        applicantIdProofSpinner.setOnItemSelectedListener(this);

        applicationNumberEt = sevaDetailsView.findViewById(R.id.appliationNumberET);
        donationCategorySpinner = sevaDetailsView.findViewById(R.id.donationCategorySpinner);
        donationServiceSpinner = sevaDetailsView.findViewById(R.id.donationServiceSpinner);
        donationTypeSpinner = sevaDetailsView.findViewById(R.id.donationTypeSpinner);
        donationAmountSpinner = sevaDetailsView.findViewById(R.id.donationAmountSpinner);
        roomsOrSuitesEt = sevaDetailsView.findViewById(R.id.roomsOrSuitesEdt);
        donationAmountEt = sevaDetailsView.findViewById(R.id.donationAmtEdt);
        // Recomputes the amount whenever the rooms or suites count changes. An empty count or a
        // count of 0 or less resets the amount to the selected amount entry. A count over the cap
        // shows a toast and leaves the amount as it was. Otherwise the entry times the count is
        // used; for example, "2,000" with 3 rooms gives 6000.
        roomsOrSuitesEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String count = roomsOrSuitesEt.getText().toString().trim();
                if (TextUtils.isEmpty(count) || Integer.parseInt(count) <= 0) {
                    donationAmountEt.setText(donationAmountSpinner.getSelectedItem().toString());
                    return;
                }
                int qty = Integer.parseInt(count);
                if (donationServiceSpinner.getSelectedItem().toString().equalsIgnoreCase("rooms")) {
                    if (qty > maxRooms) {
                        activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.max_rooms, maxRooms)));
                        return;
                    }
                } else {
                    if (qty > 3) {
                        activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.max_suites)));
                        return;
                    }
                }
                // Commas are removed before parsing; a value that cannot be parsed as a number
                // throws, and the exception propagates out of this TextWatcher.
                int amt = Integer.parseInt(donationAmountSpinner.getSelectedItem().toString().replaceAll(",", ""));
                amt = amt * Integer.parseInt(count);
                donationAmountEt.setText(String.format(Locale.ENGLISH, "%d", amt));
                updatePaymentTotals();
            }
        });
        // Totals are recomputed for every non-empty amount. Clearing the field leaves the
        // previously shown totals in place.
        donationAmountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String amtStr = editable.toString().trim();
                if (!TextUtils.isEmpty(amtStr)) {
                    updatePaymentTotals();
                }
            }
        });
        roomsOrSuitesLayout = sevaDetailsView.findViewById(R.id.tilDonationSuitesOrRoooms);

        donationCategorySpinner.setOnItemSelectedListener(this);
        donationTypeSpinner.setOnItemSelectedListener(this);
        donationAmountSpinner.setOnItemSelectedListener(this);
        donationServiceSpinner.setOnItemSelectedListener(this);

        // Every spinner starts with a placeholder list from the string arrays. Server replies in
        // onFinish replace the category, service, relation, district, mandal and village lists.
        Utils.setSpinnerValues(activity, donationCategorySpinner, getResources().getStringArray(R.array.array_select_donate_cat));
        Utils.setSpinnerValues(activity, donationServiceSpinner, getResources().getStringArray(R.array.array_select_donate_ser));
        Utils.setSpinnerValues(activity, donationTypeSpinner, getResources().getStringArray(R.array.array_select_donate_type));
        Utils.setSpinnerValues(activity, donationAmountSpinner, getResources().getStringArray(R.array.array_select_donate_amt));
        Utils.setSpinnerValues(activity, relationSpinner, getResources().getStringArray(R.array.array_select_applicant_relation));
        Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
        Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, stateSpinner, getResources().getStringArray(R.array.array_select_state));
        Utils.setSpinnerValues(activity, countrySpinner, getResources().getStringArray(R.array.array_select_country));
        Utils.setSpinnerValues(activity, donorIdProofSpinner, getResources().getStringArray(R.array.array_select_id_proof_static));
        Utils.setSpinnerValues(activity, applicantIdProofSpinner, getResources().getStringArray(R.array.array_select_id_proof_static));

        // Selecting position 1 triggers onItemSelected for the state spinner, which requests
        // districts and shows the spinner-based address layout.
        stateSpinner.setSelection(1);

        emailLayout.setVisibility(View.VISIBLE);
        // Both names and both mobile numbers are prefilled from the stored profile before the
        // snapshot is taken, so these prefills do not count as changes.
        donorNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
        applicantNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
        donorMobileEt.setText(apiDao.getString("userMobileNumber", ""));
        applicantMobileEt.setText(apiDao.getString("userMobileNumber", ""));
        setOnEditorActionListner(donorIdNumberEt);

        View donationCategorySpinnerTransparentView = rootView.findViewById(R.id.donationCategorySpinnerTrans);
        // The overlay's tag holds the spinner's id so that launchSpinnerSearch can find the
        // spinner it covers.
        donationCategorySpinnerTransparentView.setTag(donationCategorySpinner.getId());
        donationCategorySpinnerTransparentView.setOnClickListener(onClickListener);

        View donationServiceSpinnerTransparentView = rootView.findViewById(R.id.donationServiceSpinnerTrans);
        donationServiceSpinnerTransparentView.setTag(donationServiceSpinner.getId());
        donationServiceSpinnerTransparentView.setOnClickListener(onClickListener);

        View donationTypeSpinnerTransparentView = rootView.findViewById(R.id.donationTypeSpinnerTrans);
        donationTypeSpinnerTransparentView.setTag(donationTypeSpinner.getId());
        donationTypeSpinnerTransparentView.setOnClickListener(onClickListener);

        View donationAmountSpinnerTransparentView = rootView.findViewById(R.id.donationAmountSpinnerTrans);
        donationAmountSpinnerTransparentView.setTag(donationAmountSpinner.getId());
        donationAmountSpinnerTransparentView.setOnClickListener(onClickListener);

        View relationShipSpinnerTransparentView = rootView.findViewById(R.id.relationShipSpinnerTrans);
        relationShipSpinnerTransparentView.setTag(relationSpinner.getId());
        relationShipSpinnerTransparentView.setOnClickListener(onClickListener);

        View identityProofSpinnerDonorTransparentView = rootView.findViewById(R.id.identityProofSpinnerDonorTrans);
        identityProofSpinnerDonorTransparentView.setTag(applicantIdProofSpinner.getId());
        identityProofSpinnerDonorTransparentView.setOnClickListener(onClickListener);

        View mandalSpinnerTransparentView = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalSpinnerTransparentView.setTag(mandalSpinner.getId());
        mandalSpinnerTransparentView.setOnClickListener(onClickListener);

        View districtSpinnerTransparentView = rootView.findViewById(R.id.districtSpinnerTrans);
        districtSpinnerTransparentView.setTag(districtSpinner.getId());
        districtSpinnerTransparentView.setOnClickListener(onClickListener);

        View villageSpinnerTransparentView = rootView.findViewById(R.id.villageSpinnerTrans);
        villageSpinnerTransparentView.setTag(villageSpinner.getId());
        villageSpinnerTransparentView.setOnClickListener(onClickListener);

        View identityProofSpinnerTransparentView = rootView.findViewById(R.id.identityProofSpinnerTrans);
        identityProofSpinnerTransparentView.setTag(donorIdProofSpinner.getId());
        identityProofSpinnerTransparentView.setOnClickListener(onClickListener);

        // The snapshot is taken after every prefill. applicantEmailEt is filled afterwards but is
        // not among the tracked views.
        initialFormData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialFormData);
        applicantEmailEt.setText(APIDao.getInstance(activity).getString("email", ""));
        // The category request is the last step of setup; its reply fills the category spinner in
        // onFinish.
        fetchSevaNames(serviceName, this);


        return rootView;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, hence the +1. The field shows day/month/year, while
        // the server receives year/month/day, neither zero-padded. For example, day 5 with month
        // index 2 shows "5/3/<year>" and sends "<year>/3/5".
        String date = dayOfMonth + "/" + (month + 1) + "/" + year;
        dobFormatted = year + "/" + (month + 1) + "/" + dayOfMonth;
        try {
            dobEt.setText(date);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String errMsg, int apiId) {
        try {
            // Errors for request 501 go through showResDescMsg with its flag set to true; every
            // other request's error is shown as a toast.
            if (apiId == 501) {
                activity.showResDescMsg(errMsg, true);
            } else {
                activity.showToast(activity, errMsg);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object result, int apiId) {
        try {
            // Dispatches each reply by its request id. Every handled case parses the result as
            // JSON and treats a resCode of "000" as success. On any other code, the resDesc text
            // is shown in a MessageDialog. A null result ends the case, whether by break or by
            // return.
            switch (apiId) {
                case 101: // seva batches
                    if (result == null) {
                        break;
                    }
                    JSONObject sevaNamesObject = new JSONObject(result.toString());
                    // The service spinner is reset to the batch placeholder before the code is
                    // checked, so a failed reply leaves only that placeholder.
                    Utils.setSpinnerValues(activity, donationServiceSpinner, getResources().getStringArray(R.array.array_select_seva_batch));
                    if ("000".equalsIgnoreCase(sevaNamesObject.optString("resCode"))) {
                        JSONArray sevaNamesJa = sevaNamesObject.optJSONArray("batches");
                        List<String> names = Utils.getStringListFromJson(sevaNamesJa, "batchName");
                        // The prompt goes in at index 0, which is why the selection handlers treat
                        // position 0 as "nothing chosen" and subtract one when indexing rows.
                        names.add(0, activity.getString(R.string.select_seva_batch));
                        Utils.setSpinnerValues(activity, donationServiceSpinner, names);
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(sevaNamesObject, "resDesc"));
                        messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 524: // seva details
                    if (result == null) {
                        break;
                    }
                    JSONObject sevaDetailsObject = new JSONObject(result.toString());
                    TraceUtils.logE(TAG, "Seva Details: " + sevaDetailsObject);
                    if (!"000".equalsIgnoreCase(sevaDetailsObject.optString("resCode"))) {
                        MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(sevaDetailsObject, "resDesc"));
                        messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 525: // ID proof documents
                    if (result == null) {
                        break;
                    }
                    TraceUtils.logE(TAG, "ID Proof list: " + result.toString());
                    JSONObject documentsObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(documentsObject.optString("resCode"))) {
                        JSONArray proofs = documentsObject.optJSONArray("proofOfDocuments");
                        List<String> docIdProofs = Utils.getStringListFromJson(proofs, "name");
                        docIdProofs.add(0, this.activity.getString(R.string.select_select_id_proof));
                    } else {
                        this.activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(documentsObject, "resDesc"));
                        messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 520: // relations
                    if (result == null) {
                        break;
                    }
                    TraceUtils.logE(TAG, "Relations list: " + result.toString());
                    JSONObject relationsJo = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(relationsJo.optString("resCode"))) {
                        JSONArray relationsJa = relationsJo.optJSONArray("relationDetail");
                        List<String> names = Utils.getStringListFromJson(relationsJa, "name");
                        names.add(0, this.activity.getString(R.string.select_relationship_with_applicant));
                        Utils.setSpinnerValues(activity, relationSpinner, names);
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(relationsJo, "resDesc"));
                        messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 505: // villages
                    if (result == null) {
                        break;
                    }
                    TraceUtils.logE(TAG, "Village list: " + result.toString());
                    JSONObject villagesJo = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(villagesJo.optString("resCode"))) {
                        JSONArray villagesJa = villagesJo.optJSONArray("villages");
                        List<String> villages = Utils.getStringListFromJson(villagesJa, "name");
                        villages.add(0, this.activity.getString(R.string.select_village));
                        Utils.setSpinnerValues(activity, villageSpinner, villages);
                    } else {
                        this.activity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(villagesJo, "resDesc"));
                        messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 503: // mandals
                    if (result != null) {
                        TraceUtils.logE(TAG, "Mandal list: " + result.toString());
                        JSONObject mandalsJo = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(mandalsJo.optString("resCode"))) {
                            // The mandal array is kept so that the mandal selection can map a
                            // position to its id.
                            mandals = mandalsJo.optJSONArray("mandals");
                            List<String> mandalsList = Utils.getStringListFromJson(mandals, "name");
                            mandalsList.add(0, this.activity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(activity, mandalSpinner, mandalsList);
                        } else {
                            this.activity.removeMessageDialogFragByTag();
                            MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(mandalsJo, "resDesc"));
                            messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
                case 502: // districts
                    if (result != null) {
                        TraceUtils.logE(TAG, "District list: " + result.toString());
                        JSONObject districtsJo = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(districtsJo.optString("resCode"))) {
                            // The district array is kept so that district and mandal selections
                            // can look up the district id by position.
                            districts = districtsJo.optJSONArray("districtdetails");
                            List<String> districtsList = Utils.getStringListFromJson(districts, "name");
                            districtsList.add(0, this.activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, districtSpinner, districtsList);
                        } else {
                            this.activity.removeMessageDialogFragByTag();
                            MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(districtsJo, "resDesc"));
                            messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 501: // application number
                    try {
                        if (null != result) {
                            infoDocuments = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(infoDocuments.optString("resCode"))) {
                                // On success, the application number is shown and the host
                                // activity is asked for the temple list using serviceName.
                                setApplicationNumber(Utils.getString(infoDocuments, "applicationNo"));
                                activity.getMeeSevaEndowmentPopulateTemples(serviceName, this);
                            } else {
                                // On failure, the service title is logged with
                                // logServiceBlockToFirebase and the server's resDesc is shown.
                                Utils.logServiceBlockToFirebase(activity, serviceTitle);
                                activity.showResDescMsg(infoDocuments, "resDesc", true);
                            }

                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 10022: // donation submitted
                    if (result == null) {
                        return;
                    }
                    JSONObject submitObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(submitObject.optString("resCode"))) {
                        // The submit reply's transrefid becomes part of the payment body built by
                        // proceedToPayment.
                        proceedToPayment(Utils.getString(submitObject, "transrefid"));
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(submitObject, "resDesc"));
                        messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 522: // seva names
                    if (result == null) {
                        return;
                    }
                    JSONObject sevasObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(sevasObject.optString("resCode"))) {
                        List<String> names = Utils.getStringListFromJson(sevasObject.optJSONArray("sevas"), "name");
                        names.add(0, activity.getString(R.string.select_seva_name));
                        Utils.setSpinnerValues(activity, donationCategorySpinner, names);
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(sevasObject, "resDesc"));
                        messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 10021: // donation categories and services
                    if (result == null) {
                        return;
                    }
                    JSONObject donationsObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(donationsObject.optString("resCode"))) {
                        // The lstdon value is a JSON array carried as a string. Its rows are read
                        // here for "category" and in onItemSelected for "service" and "amount", so
                        // the whole array is kept.
                        donationCategories = Utils.getJsonArray(Utils.getString(donationsObject, "lstdon"));
                        List<String> categories = Utils.getStringListFromJsonWithOutDuplicate(donationCategories, "category");
                        categories.add(0, activity.getString(R.string.select_donation_cat));
                        Utils.setSpinnerValues(activity, donationCategorySpinner, categories);
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(this.activity.getString(R.string.message), "", this.activity.getResDescMsg(donationsObject, "resDesc"));
                        messageDialog.show(this.activity.getSupportFragmentManager(), "msgDetailDialog");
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
        // The host header is restored only when the fragment becomes visible again, not when it is
        // hidden.
        if (!hidden) {
            listener.onFragmentInteraction(activity.getString(R.string.donations), serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            final Object pid = parent.getTag();
            String pos = position + "";
            TraceUtils.logE(TAG, "Spinner position: " + pos + ", id: " + id + ", TAG: " + pid);
            // Choosing a category resets everything after it: the amount is cleared, the rooms
            // field is hidden and the service list is rebuilt from the rows for that category. The
            // service selection is then set back to the prompt.
            if (parent.getId() == R.id.donationCategorySpinner) {
                if (position > 0) {
                    TraceUtils.logE(TAG, "Seva spinner value: " + donationCategories.get(position - 1).toString() + ", id: " + id);
                    // Only these three categories need a date, and the date label differs for
                    // "Shashwatha Pujalu".
                    if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Nitya Annadana") || donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Shashwatha Annadanam") || donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Shashwatha Pujalu")) {
                        dobLayout.setVisibility(View.VISIBLE);
                        if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Shashwatha Pujalu")) {
                            dobTv.setText(activity.getString(R.string.puja_date));
                        } else {
                            dobTv.setText(activity.getString(R.string.doannadanam));
                        }
                    } else {
                        dobLayout.setVisibility(View.GONE);
                    }
                    donationAmountEt.setText("");
                    roomsOrSuitesLayout.setVisibility(View.GONE);
                    List<String> catNames = Utils.getStringsFromCategory(donationCategories, donationCategorySpinner.getSelectedItem().toString(), "service");
                    catNames.add(0, activity.getString(R.string.select_donation_ser));
                    Utils.setSpinnerValues(activity, donationServiceSpinner, catNames);
                    donationServiceSpinner.setSelection(0);
                }
            } else if (parent.getId() == R.id.donationTypeSpinner) {
                // For "self", the donor name is prefilled and the applicant name cleared; sections
                // are rearranged only if they are already visible. Other types prefill the
                // applicant name, show the relation row and hide donor mobile and email, so
                // validateDevotee skips those two fields.
                if (position > 0) {
                    if (donationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("self")) {
                        donorNameEt.setText(String.format("%s %s", this.apiDao.getString("surname", ""), this.apiDao.getString("firstname", "")));
                        applicantNameEt.setText("");
                        if (devoteeDetailsView.getVisibility() == View.VISIBLE) {
                            donorTitleTv.setText(activity.getString(R.string.donor_info));
                            applicantDetailsView.setVisibility(View.GONE);
                            relationLayout.setVisibility(View.GONE);
                            mobileLayout.setVisibility(View.VISIBLE);
                            emailLayout.setVisibility(View.VISIBLE);
                        }
                        if (applicantDetailsView.getVisibility() == View.VISIBLE) {
                            donorTitleTv.setText(activity.getString(R.string.donor_info));
                            devoteeDetailsView.setVisibility(View.VISIBLE);
                            applicantDetailsView.setVisibility(View.GONE);
                            relationLayout.setVisibility(View.GONE);
                            mobileLayout.setVisibility(View.VISIBLE);
                            emailLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        applicantNameEt.setText(String.format("%s %s", this.apiDao.getString("surname", ""), this.apiDao.getString("firstname", "")));
                        donorNameEt.setText("");
                        relationLayout.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.GONE);
                        emailLayout.setVisibility(View.GONE);
                        if (devoteeDetailsView.getVisibility() == View.VISIBLE) {
                            applicantDetailsView.setVisibility(View.VISIBLE);
                            donorIdProofSpinner.setVisibility(View.GONE);
                            donorTitleTv.setText(activity.getString(R.string.desc_details_doner));
                        }
                    }
                }
            } else if (parent.getId() == R.id.donationServiceSpinner) {
                if (position > 0) {
                    TraceUtils.logE(TAG, "Seva spinner value: " + donationCategories.get(position - 1).toString() + ", id: " + id);
                    // Only "Chowltry" shows the count field. Its hint says rooms or suites
                    // depending on the chosen service, matching the caps used in validation.
                    if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Chowltry")) {
                        roomsOrSuitesLayout.setVisibility(View.VISIBLE);
                        if (donationServiceSpinner.getSelectedItem().toString().equalsIgnoreCase("rooms")) {
                            roomsOrSuitesEt.setHint(activity.getString(R.string.select_donation_room));
                            roomsOrSuitesLayout.setHint(activity.getString(R.string.select_donation_room));
                        } else {
                            roomsOrSuitesLayout.setHint(activity.getString(R.string.select_donation_suites));
                            roomsOrSuitesEt.setHint(activity.getString(R.string.select_donation_suites));
                        }
                    } else {
                        roomsOrSuitesLayout.setVisibility(View.GONE);
                    }
                    // The amounts list holds the amount entries of the rows matching both the
                    // chosen category and the chosen service.
                    List<String> catAmounts = Utils.getAmountStringsFromCategory(donationCategories, donationCategorySpinner.getSelectedItem().toString(), donationServiceSpinner.getSelectedItem().toString(), "amount");
                    // The first amount is read before the prompt is inserted, so get(0) is a real
                    // amount, set without the length limit that a "General" range left. For
                    // "General" it is then cleared.
                    donationAmountEt.setFilters(new InputFilter[0]);
                    donationAmountEt.setText(catAmounts.get(0));
                    catAmounts.add(0, activity.getString(R.string.select_donation_amt));
                    Utils.setSpinnerValues(activity, donationAmountSpinner, catAmounts);
                    // When there is at least one real amount, the first one is selected, which
                    // runs the amount spinner's branch of this handler.
                    if (catAmounts.size() > 1) {
                        donationAmountSpinner.setSelection(1);
                    }
                    // For "General" the amount is typed by the user, so the field is enabled and
                    // cleared, and the first entry is read as a "min~max" range. For every other
                    // category, the field is disabled and keeps the entry set above.
                    if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("General")) {
                        donationAmountEt.setEnabled(true);
                        donationAmountEt.setText("");
                        String catAmountStr = donationAmountSpinner.getSelectedItem().toString();
                        catAmountStr = catAmountStr.replaceAll(",", "");
                        setEditTextMaxLength(catAmountStr);
                    } else {
                        donationAmountEt.setEnabled(false);
                    }
                    updatePaymentTotals();
                }
            } else if (parent.getId() == R.id.donationAmountSpinner) {
                if (position > 0) {
                    // The picked entry replaces the first one that the service set: for "General"
                    // a "min~max" range that sets the limits, otherwise the amount, times the
                    // rooms/suites count while that field is shown.
                    if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("General")) {
                        setEditTextMaxLength(donationAmountSpinner.getSelectedItem().toString().replaceAll(",", ""));
                    } else if (roomsOrSuitesLayout.getVisibility() == View.VISIBLE) {
                        // Setting the same text again fires the rooms TextWatcher, which
                        // recomputes the amount from the newly picked entry times the count.
                        roomsOrSuitesEt.setText(roomsOrSuitesEt.getText().toString());
                    } else {
                        donationAmountEt.setText(donationAmountSpinner.getSelectedItem().toString());
                    }
                }
            } else if (parent.getId() == R.id.stateSpinner) {
                // Position 1 requests districts and shows the spinner-based address layout, and
                // position 2 switches to the free-text address layout. Any other position resets
                // the district list to its placeholder.
                if (position == 1) {
                    activity.getMeesevaDistrictDetails(this);
                    spinnersAddressLayout.setVisibility(View.VISIBLE);
                    othersAddressLayout.setVisibility(View.GONE);
                } else if (position == 2) {
                    spinnersAddressLayout.setVisibility(View.GONE);
                    othersAddressLayout.setVisibility(View.VISIBLE);
                } else {
                    Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
                }
            } else if (parent.getId() == R.id.districtSpinner) {
                if (position > 0) {
                    // Position minus one maps past the prompt entry to the stored district row,
                    // whose id is sent with mandal request 503.
                    JSONObject d = (JSONObject) this.districts.get(position - 1);
                    String dId = Utils.getString(d, "id");
                    activity.getMeesevaMandalDetails(dId, 503, this);
                }
                // The mandal and village lists are reset on every district change, including a
                // change back to the prompt, so old entries do not remain.
                Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
            } else if (parent.getId() == R.id.mandalSpinner) {
                if (position > 0) {
                    // Both ids are looked up from the current spinner positions. The village
                    // request (505) and the relations request are sent together.
                    JSONObject d = (JSONObject) this.districts.get(districtSpinner.getSelectedItemPosition() - 1);
                    String dId = Utils.getString(d, "id");

                    JSONObject m = (JSONObject) this.mandals.get(mandalSpinner.getSelectedItemPosition() - 1);
                    String mId = Utils.getString(m, "id");

                    activity.getMeesevaVillageDetails(dId, mId, 505, this);
                    activity.getMeeSevaEndowmentRelations(this);
                }
                Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void selectedPosition(Integer selectedPosition, Spinner spinner) {
        // Called with the index picked on the search screen. setSelection then fires
        // onItemSelected as if the spinner had been used directly.
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedPosition);
        if (spinner != null) {
            spinner.setSelection(selectedPosition);
        }
    }

    public void setEditTextMaxLength(String amount) {
        // The call has no effect until onCreateView has set apiDao, or when the amount is empty.
        if (null != apiDao) {
            if (!TextUtils.isEmpty(amount)) {
                // The amount must have the form "min~max"; for example, "100~100000" gives
                // minDonation 100 and maxDonation 100000. Text without "~" or a non-numeric part
                // throws, and the caller's catch logs the exception.
                String[] amts = amount.split("~");
                minDonation = Long.parseLong(amts[0]);
                maxDonation = Long.parseLong(amts[1]);
                // The length limit is the number of digits in the maximum. For example, a max of
                // 100000 allows 6 digits; a max of 0 (no upper bound) sets no limit.
                int maxLength = String.valueOf(maxDonation).length();
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(maxLength);
                donationAmountEt.setFilters(maxDonation > 0 ? filterArray : new InputFilter[0]);
            }
        }
    }

    public void setOnEditorActionListner(final EditText ET) {
        // The lambda passes the field itself through so that onEditorAction can check the field's
        // id.
        ET.setOnEditorActionListener((v, actionId, event) -> onEditorAction(ET, v, actionId, event));
    }

    public void showConfirmationDialog() {
        // A new dialog is created each time and stored in confirmDialog so the submit click can
        // close it. setParent gives the dialog a reference to this fragment.
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

}
