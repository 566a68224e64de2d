/*
 * Runs a step-by-step temple donation form. The user picks a donation service, amount and type,
 * then fills in donor details and, when the type is not "Self", applicant details; after that,
 * charges are shown and a booking is submitted. On creation it reads the cached temple
 * configuration and also asks the server for fresh configuration. Server replies arrive in
 * onFinish, keyed by request id: 10021 fills the donation-service spinner and the amount limits,
 * and 10022 returns a reference id that starts payment. Sections are revealed by switching their
 * visibility, and the validators and the submit step read that same visibility to decide which
 * fields apply. The total passed to payment is read back from the text shown in the payment total
 * view, so that view must be current before submitting.
 */
package com.galbevel.gotservices.fragment.endotemple;

import android.annotation.SuppressLint;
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
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class hosts the donation fragment
 * for temple donation transactions (service type: TEMPLES).
 */

public class TempleBookingForDonation extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {
    private static final String logTag = TempleBookingForDonation.class.getName();
    /**
     * Static, so every instance of this fragment shares it, and each onCreateView with arguments
     * overwrites it. It picks this temple's entry through getTempleObj and becomes the payment
     * description in startPayment.
     */
    private static String serviceName = "";
    /**
     * Opens a searchable picker for a spinner. Each transparent overlay view set up in
     * onCreateView stores its spinner's view id as its tag. The spinner's first item, the prompt,
     * becomes the search hint, and the adapter's items become the list. The chosen position comes
     * back through selectedPosition. Any failure, such as a view whose tag is not an Integer, is
     * only logged.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int tag = (Integer) view.getTag();
                Spinner spinner = rootView.findViewById(tag);
                if (spinner != null) {
                    Object hint = spinner.getItemAtPosition(0);
                    if (hint != null) {
                        CustomSpinnerAdapter spinnerAdapter = (CustomSpinnerAdapter) spinner.getAdapter();
                        appFolio.launchSearch(hint.toString(), Utils.getJsonArrayFromStringArrayList(spinnerAdapter.getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };
    /**
     * Hosting activity, set in onAttach. Every string lookup, dialog, storage and network helper
     * used here goes through it, so it must be attached before onCreateView runs.
     */
    private TAppFolio appFolio;
    /**
     * Kept across view recreation: onCreateView returns it unchanged when already inflated, so
     * entered values and revealed sections survive.
     */
    private View rootView;
    private Spinner donationServiceSpinner, donationTypeSpinner, relationSpinner, donorIdProofSpinner, devoteeIdProofSpinner;
    private EditText donationAmountEdit, devoteeNameEdit, applicantNameEdit,
            gothramEdit, devoteeMobileEdit, devoteeEmailEdit, addressEdit, applicantMobileEdit, applicantEmailEdit;
    private TextInputLayout devoteeEmailLayout, devoteeMobileLayout, applicantMobileLayout, applicantEmailLayout;
    private RadioGroup genderRadioGroup;
    private View devoteeDetailsLayout, applicantRelationLayout, paymentDetailsLayout, uploadDocumentLayout;
    private RelativeLayout devoteeIdProofLayout, applicantIdProofLayout, relationLayout;
    private TextView devoteeSevaChargeView, devoteeUserChargeView, devoteeTotalChargeView,
            paymentSevaChargeView, paymentUserChargeView, paymentTotalView, donorTitleView;
    private Button donationInfoContinueButton, devoteeContinueButton, applicantContinueButton, uploadDocContinueButton;
    /**
     * Created by showConfirmationDialog and closed in onClick just before submitBooking runs.
     */
    private ConfirmDetailsDialog confirmDialog;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private CheckBox termsCheckBox;
    /**
     * Set to this fragment in onCreateView and passed to launchSearch, so a picked position comes
     * back to selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private String serviceTitle;
    private int serviceId;
    /**
     * Snapshot of getViewsDataForPrimary taken after the prefills in onCreateView; isDirty
     * compares against it.
     */
    private String initialData = "";
    private APIDao apiDao;
    /**
     * Filled only by the 10021 reply. Entry i matches spinner position i + 1, because position 0
     * holds the prompt item. Until the reply arrives it is null, and readers throw and log.
     */
    private JSONArray donationServices;
    /**
     * This temple's entry from the configuration list, taken from the cache or the 10021 reply. It
     * supplies temple_type, temple_id and, for users who are not NRI, donation_usercharges.
     */
    private JSONObject templeObj;
    /**
     * NRI user charge as text. It stays "0.0" unless the 10021 reply carries a non-empty
     * int_donation_usercharges.
     */
    private String userCharges = "0.0";
    /**
     * Both are 0 until setEditTextMaxLength loads them from storage. A maxAmount of 0 means no
     * upper limit in validateDonation and no length cap on the amount field.
     */
    private long minAmount, maxAmount;

    /**
     * Maps the selected service position to the service's id, subtracting one for the prompt
     * entry. For example, position 3 reads donationServices[2]. With the prompt selected (index
     * -1) or no service list loaded, the exception is logged and an empty string is returned.
     */
    private String getDonationServiceId() {
        try {
            return Utils.getString((JSONObject) donationServices.get(donationServiceSpinner.getSelectedItemPosition() - 1), "id");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Asks the server for temple configuration under request id 10021; onFinish stores the reply's
     * lists and limits. NRI users send a different Action value and are identified by their stored
     * email; other users by their stored mobile number. The tid field is the current time in
     * milliseconds. A JSON error while building the body is logged, and the body built so far is
     * still sent.
     */
    private void requestTempleConfig(Parent meeSevaParent) {
        String baseUrl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpTask = new HTTPPostTask(appFolio, meeSevaParent);
        httpTask.setSignatureEnable(true);
        Item headerModel = APIConstants.getReqHeaders(appFolio);
        headerModel.setAttribute("Service", "TEMPLES");
        String type = "1";
        if (appFolio.isNriUser()) {
            type = "16";
        }
        headerModel.setAttribute("Action", type);
        headerModel.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpTask.setHeaders(headerModel);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headerModel);
        httpTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            if (appFolio.isNriUser()) {
                jsonObject.put("login_email", apiDao.getString("email", ""));
            } else {
                jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            }
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException je) {
            TraceUtils.logException(je);
        }
        String body = jsonObject.toString();
        httpTask.userRequest(appFolio.getString(R.string.please_wait), 10021, baseUrl, body);
    }

    /**
     * Shows a toast and returns false when the terms box is unchecked; the proceed step stops
     * there.
     */
    private boolean isTermsAccepted() {
        if (!termsCheckBox.isChecked()) {
            appFolio.showToast(appFolio, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    /**
     * Checks applicant fields only while the applicant section is visible; otherwise it passes at
     * once. It stops at the first failing field, putting an inline error and focus on text fields,
     * or a toast for spinners. The mobile check is skipped for NRI users, whose mobile hint
     * onCreateView marks as optional.
     */
    private boolean validateApplicant() {
        if (applicantRelationLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(applicantNameEdit.getText().toString().trim())) {
                applicantNameEdit.setError(appFolio.getString(R.string.p_e_name));
                applicantNameEdit.requestFocus();
                return false;
            }
            if(!appFolio.isNriUser()) {
                if(applicantMobileLayout.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(applicantMobileEdit.getText().toString().trim())) {
                        applicantMobileEdit.setError(appFolio.getString(R.string.prompt_mobile) + " " + appFolio.getString(R.string.required_str));
                        applicantMobileEdit.requestFocus();
                        return false;
                    } else if (!Utils.isMobileNumberValid(applicantMobileEdit.getText().toString().trim())) {
                        applicantMobileEdit.setError(appFolio.getString(R.string.prompt_mobile) + " " + appFolio.getString(R.string.invalid_str));
                        applicantMobileEdit.requestFocus();
                        return false;
                    }
                }
            }
            // Runs only while the email layout is visible. There is no separate empty check, so
            // blank text goes straight to isEmailAddressValid.
            if (applicantEmailLayout.getVisibility() == View.VISIBLE && !Utils.isEmailAddressValid(applicantEmailEdit.getText().toString().trim())) {
                applicantEmailEdit.setError(appFolio.getString(R.string.error_invalid_email));
                applicantEmailEdit.requestFocus();
                return false;
            }
            // Position 0 is the prompt, so a value of 0 or less means nothing is chosen; -1 occurs
            // when the spinner has no items. onCreateView hides this layout, so the check applies
            // only while it is visible.
            if (applicantIdProofLayout.getVisibility() == View.VISIBLE && donorIdProofSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_id_proof));
                return false;
            }
        }
        return true;
    }

    /**
     * Validates the donor section with the same stop-at-first-failure pattern as
     * validateApplicant. Name and address are always required. Mobile is required and
     * format-checked only for users who are not NRI, and only while its layout is visible; onClick
     * and onItemSelected hide that layout when the type is not Self.
     */
    private boolean validateDevotee() {
        if (TextUtils.isEmpty(devoteeNameEdit.getText().toString().trim())) {
            devoteeNameEdit.setError(appFolio.getString(R.string.p_e_devotee_name));
            devoteeNameEdit.requestFocus();
            return false;
        }
        if(!appFolio.isNriUser()) {
            if(devoteeMobileLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(devoteeMobileEdit.getText().toString().trim())) {
                    devoteeMobileEdit.setError(appFolio.getString(R.string.prompt_mobile) + " " + appFolio.getString(R.string.required_str));
                    devoteeMobileEdit.requestFocus();
                    return false;
                } else if (!Utils.isMobileNumberValid(devoteeMobileEdit.getText().toString().trim())) {
                    devoteeMobileEdit.setError(appFolio.getString(R.string.prompt_mobile) + " " + appFolio.getString(R.string.invalid_str));
                    devoteeMobileEdit.requestFocus();
                    return false;
                }
            }
        }
        if (devoteeEmailLayout.getVisibility() == View.VISIBLE && !Utils.isEmailAddressValid(devoteeEmailEdit.getText().toString().trim())) {
            devoteeEmailEdit.setError(appFolio.getString(R.string.error_invalid_email));
            devoteeEmailEdit.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
            addressEdit.setError(appFolio.getString(R.string.p_e_address));
            addressEdit.requestFocus();
            return false;
        }
        // The relation layout is shown only for types other than Self, so a Self donation never
        // needs a relation.
        if(relationLayout.getVisibility() == View.VISIBLE && relationSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_relation_with_applicant));
            return false;
        }
        // applicantDetailsContineButton in onClick hides this layout. After that the check is
        // skipped and submitBooking takes the ID type from the applicant spinner.
        if (devoteeIdProofLayout.getVisibility() == View.VISIBLE &&
                devoteeIdProofSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_id_proof));
            return false;
        }
        return true;
    }

    /**
     * Requires, in this order, a donation service, an amount within the limits and a donation
     * type. Example: with min 10 and max 100000, "5" fails the minimum, "250" passes and "200000"
     * fails the maximum; with max 0, any amount of at least the minimum passes. Long.parseLong
     * throws on text that is not a plain integer. onClick catches and logs it, so the step simply
     * does not advance.
     */
    private boolean validateDonation() {
        if (donationServiceSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s, appFolio.getString(R.string.select_donation_ser)));
            return false;
        } else {
            String amountStr = donationAmountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(amountStr)) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_e, appFolio.getString(R.string.select_donation_amt)));
                return false;
            } else if (Long.parseLong(amountStr) < minAmount) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.min_donation, "" + minAmount));
                return false;
            } else if ((maxAmount > 0) && (Long.parseLong(amountStr) > maxAmount)) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.max_donation, "" + maxAmount));
                return false;
            }
            if (donationTypeSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s, appFolio.getString(R.string.select_donation_type)));
                return false;
            }
        }
        return true;
    }

    /**
     * When Done is pressed in the field with id idProofNumberET, it acts as a tap on the donor
     * continue button. It returns true in every case, so the editor action is consumed for any
     * field and key it is attached to.
     */
    private boolean handleEditorAction(EditText yesMenu, TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE && yesMenu.getId() == R.id.idProofNumberET) {
            devoteeContinueButton.callOnClick();
        }
        return true;
    }

    /**
     * Loads the stored amount limits into minAmount and maxAmount, then replaces the amount
     * field's filters. It must run after the limits are stored, from the 10021 reply or an earlier
     * session, for validateDonation to see them. Because the filter array is replaced whole, a
     * later call with max 0 removes an earlier length cap.
     */
    public void setEditTextMaxLength() {
        if (apiDao != null) {
            minAmount = apiDao.getLong("donation_min_amount", 0);
            maxAmount = apiDao.getLong("donation_max_amount", 0);
            InputFilter[] filters = new InputFilter[maxAmount > 0 ? 1 : 0];
            // The amount field's length is capped at the digit count of maxAmount. For example, a
            // max of 100000 allows 6 digits. With no stored max, maxAmount is 0 and no length cap
            // is applied.
            if (maxAmount > 0) {
                filters[0] = new InputFilter.LengthFilter(String.valueOf(maxAmount).length());
            }
            donationAmountEdit.setFilters(filters);
        }
    }

    /**
     * Wires the field's editor actions to handleEditorAction, capturing the field so its id can be
     * checked.
     */
    public void setOnEditorActionListner(final EditText yesMenu) {
        yesMenu.setOnEditorActionListener((textView, actionId, keyEvent) -> handleEditorAction(yesMenu, textView, actionId, keyEvent));
    }

    /**
     * Formats the entered amount and the user charge to two decimals and writes charge, user
     * charge and total into both the donor and payment sections. The user charge is userCharges
     * for NRI users and templeObj's donation_usercharges otherwise. Example: amount 500 with user
     * charge 20 shows 500.00, 20.00 and 520.00. Empty or non-numeric amount text, or a null
     * templeObj, throws before any view is written; earlier totals stay and the exception is
     * logged.
     */
    @SuppressLint("SetTextI18n")
    private void updateChargeTotals() {
        try {
            String sevaCharge = String.format(Locale.US, "%.2f", Double.parseDouble(donationAmountEdit.getText().toString().trim()));
            String userCharge;
            if (appFolio.isNriUser()) {
                userCharge = String.format(Locale.US, "%.2f", Double.parseDouble(userCharges));
            } else {
                userCharge = String.format(Locale.US, "%.2f", templeObj.optDouble("donation_usercharges"));
            }
            devoteeUserChargeView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol), userCharge));
            devoteeSevaChargeView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol), sevaCharge));
            // Sums the already formatted strings, so each part is rounded to two decimals before
            // adding. Example: 10.005 plus 2 adds the formatted parts.
            double total = (Double.parseDouble(userCharge) + Double.parseDouble(sevaCharge));
            paymentUserChargeView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol), userCharge));
            paymentSevaChargeView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol), sevaCharge));
            // paymentTotalView receives this exact "symbol space amount" text; submitBooking and
            // startPayment strip the prefix back off to send the number.
            String totalStr = String.format(Locale.US, "%.2f", total);
            devoteeTotalChargeView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol), totalStr));
            paymentTotalView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol), totalStr));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds and sends the booking request, request id 10022, from the form fields and the temple
     * entry. The server's transrefid in the reply starts payment. Any exception, including one
     * from a null templeObj, is logged, and nothing is sent because the request is issued last.
     */
    private void submitBooking() {
        JSONObject jsonObject = new JSONObject();
        try {
            HTTPPostTask httpTask = new HTTPPostTask(appFolio, this);
            httpTask.setSignatureEnable(true);
            Item headerModel = APIConstants.getReqHeaders(appFolio);
            headerModel.setAttribute("Service", "TEMPLES");
            String action = "7";
            if (appFolio.isNriUser()) {
                action = "18";
            }
            headerModel.setAttribute("Action", action);
            headerModel.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpTask.setHeaders(headerModel);
            TraceUtils.logE("TAppFolio", "Request Headers: " + headerModel);
            httpTask.setContentType("application/json");

            jsonObject.put("tid", "" + System.currentTimeMillis());
            if (appFolio.isNriUser()) {
                jsonObject.put("login_email", apiDao.getString("email", ""));
            } else {
                jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            }
            jsonObject.put("channel", "ANDROID");

            jsonObject.put("name", devoteeNameEdit.getText().toString().trim());
            jsonObject.put("gothram", gothramEdit.getText().toString().trim());
            // For Self the contact email and mobile come from the donor section; for any other
            // type they come from the applicant section, whose email is sent untrimmed.
            if (donationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
                jsonObject.put("email", devoteeEmailEdit.getText().toString().trim());
                jsonObject.put("donar_mobile_no", devoteeMobileEdit.getText().toString().trim());
            } else {
                jsonObject.put("email", applicantEmailEdit.getText().toString());
                jsonObject.put("donar_mobile_no", applicantMobileEdit.getText().toString().trim());
            }
            // Any checked id other than the male button sends "F", including no selection (-1).
            jsonObject.put("gender", genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");
            jsonObject.put("donation_service", getDonationServiceId());
            // Commas are removed from the amount text before it is sent.
            jsonObject.put("amount", donationAmountEdit.getText().toString().trim().replaceAll(",", ""));
            jsonObject.put("donation_type", donationTypeSpinner.getSelectedItem().toString());
            jsonObject.put("address", addressEdit.getText().toString().trim());
            // Uses the donor spinner while its layout is visible, otherwise the applicant spinner.
            // It sends an empty string when only the prompt is selected.
            if (devoteeIdProofLayout.getVisibility() == View.VISIBLE) {
                if (devoteeIdProofSpinner.getSelectedItemPosition() > 0) {
                    jsonObject.put("id_proof_type", devoteeIdProofSpinner.getSelectedItem().toString());
                } else {
                    jsonObject.put("id_proof_type", "");
                }
            } else if (donorIdProofSpinner.getSelectedItemPosition() > 0) {
                jsonObject.put("id_proof_type", donorIdProofSpinner.getSelectedItem().toString());
            } else {
                jsonObject.put("id_proof_type", "");
            }
            // When the relation prompt is still selected, the relation is sent as "Self".
            jsonObject.put("donar_relation", relationSpinner.getSelectedItemPosition() > 0 ?
                    relationSpinner.getSelectedItem().toString() : "Self");
            // Falls back to the donor name when the applicant name is empty. onClick and
            // onItemSelected clear the applicant name for Self.
            jsonObject.put("donar_name", !TextUtils.isEmpty(applicantNameEdit.getText().toString()) ?
                    applicantNameEdit.getText().toString() : devoteeNameEdit.getText().toString());

            // Each pass writes the same id_proof_url key. The value kept is the file id of the
            // last key visited; with only docidproof registered in onCreateView, that key's file
            // id is used.
            Set<String> keys = GOTServicesApplication.uploadKeyLabels.keySet();
            for (String uploadKey : keys) {
                jsonObject.put("id_proof_url", GOTServicesApplication.uploadKeyLabels.get(uploadKey).getFileId());
            }

            // Logged before the temple and charge fields are added below, so the log omits them.
            TraceUtils.logE(logTag, "Complete Json for Seva Book Transaction number: \n" + jsonObject.toString());

            String baseUrl = Utils.getPropertyValue(appFolio, "domain");
            jsonObject.put("temple_type", templeObj.optString("temple_type"));
            jsonObject.put("temple_id", Utils.getString(templeObj, "temple_id"));
            // NRI users send the reply's text charge; other users send the temple entry's
            // donation_usercharges as a string.
            jsonObject.put("user_charges", appFolio.isNriUser() ? userCharges :
                    Utils.getString(templeObj, "donation_usercharges"));
            // Strips the rupee symbol and one space from the displayed total. For example, "₹
            // 520.00" becomes "520.00". This holds only if updateChargeTotals has written the
            // current sum.
            jsonObject.put("total_amount", paymentTotalView.getText().toString().replaceAll(appFolio.getString(R.string.rupee_symbol) + " ", ""));

            String body = jsonObject.toString();
            httpTask.userRequest(appFolio.getString(R.string.please_wait), 10022, baseUrl, body);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Takes the reference id from the 10022 reply and hands a PaymentValues to the activity's
     * payment-mode chooser. The amount to pay and the body's totalamount both come from the
     * payment total view text. NRI and other users get different action values.
     */
    private void startPayment(String referanceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            if (appFolio.isNriUser()) {
                jsonObject.put("login_email", apiDao.getString("email", ""));
            } else {
                jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            }
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("transrefid", referanceId);
            jsonObject.put("temple_type", templeObj.optString("temple_type"));
            jsonObject.put("totalamount", paymentTotalView.getText().toString().
                    replaceAll(appFolio.getString(R.string.rupee_symbol) + " ", ""));
            TraceUtils.logE(logTag, "Complete Json for Seva Book Transaction number: \n" + jsonObject.toString());

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(paymentTotalView.getText().toString().replaceAll(
                    appFolio.getString(R.string.rupee_symbol) + " ", ""));
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("TEMPLES");
            String action = "8";
            if (appFolio.isNriUser()) {
                action = "19";
            }
            paymentValues.setActionId(action);
            paymentValues.setDescValue(serviceName);

            // For NRI users, only the two listed service ids set a temple code; any other id
            // leaves it unset. The contact mobile is picked from the donor or applicant section by
            // donation type, matching submitBooking.
            if (appFolio.isNriUser()) {
                if (serviceId == Constants.INTERNATIONAL_SERVICE_SRI_KARMANGHAT_HANUMAN_TEMPLE_DONATION) {
                    paymentValues.setTempleId("KH");
                } else if (serviceId == Constants.INTERNATIONAL_SERVICE_SRI_POCCHAMMA_TEMPLE_DONATION) {
                    paymentValues.setTempleId("YP");
                }
                paymentValues.setNriMobileNumber(donationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Self") ?
                        devoteeMobileEdit.getText().toString().trim() :
                        applicantMobileEdit.getText().toString().trim());
            }

            appFolio.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Returns false when nothing has changed, so normal back handling proceeds. Otherwise it
     * returns the result of Parent's displayGoBackConfirmation.
     */
    @Override
    public boolean back() {
        if (isDirty())
            return displayGoBackConfirmation();
        else
            return false;
    }

    /**
     * Combines the state of four views into one string through getCurrentText. Only changes to
     * these views, or the isDirty flag, count as edits.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewsList = new ArrayList<>();
        viewsList.add(donationServiceSpinner);
        viewsList.add(devoteeMobileEdit);
        viewsList.add(devoteeEmailEdit);
        viewsList.add(genderRadioGroup);
        return getCurrentText(viewsList);
    }

    /**
     * Reports changes when the snapshot differs from initialData (ignoring case) or when the
     * inherited isDirty flag was set on passing the first step. Errors are logged and treated as
     * no change.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Casts the host to TAppFolio and to the interaction listener. A host that is not both throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener)context;
    }

    /**
     * Handles clicks for every step button. Each Continue hides itself and reveals the next
     * section only if its validator passes. The keyboard is hidden first on every click, and any
     * exception is logged.
     */
    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog termsDialog = MessageDialog.newInstance(appFolio.getString(R.string.terms_and_conditions),
                        appFolio.getString(R.string.temple_donation_terms_n_conditions1), appFolio.getString(R.string.temple_donation_terms_n_conditions2));
                termsDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
            } else if (id == R.id.donationInfoContinueButton) {
                if(validateDonation()) {
                    // Set so that back asks for confirmation even when the four snapshot views are
                    // unchanged.
                    isDirty = true;
                    donationInfoContinueButton.setVisibility(View.GONE);
                    // For Self, the donor section opens with the profile name and relation hidden.
                    // For any other type, the applicant section opens with the profile name, the
                    // donor name is cleared and the donor mobile and email are hidden; the
                    // applicant continue step then reveals the donor section.
                    if (donationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
                        donorTitleView.setText(appFolio.getString(R.string.donor_info));
                        devoteeDetailsLayout.setVisibility(View.VISIBLE);
                        devoteeNameEdit.setText(String.format("%s %s", apiDao.getString("surname", ""),
                                apiDao.getString("firstname", "")));
                        applicantNameEdit.setText("");
                        relationLayout.setVisibility(View.GONE);
                        devoteeMobileLayout.setVisibility(View.VISIBLE);
                        devoteeEmailLayout.setVisibility(View.VISIBLE);
                    } else {
                        donorTitleView.setText(appFolio.getString(R.string.desc_details_doner));
                        relationLayout.setVisibility(View.VISIBLE);
                        devoteeMobileLayout.setVisibility(View.GONE);
                        devoteeEmailLayout.setVisibility(View.GONE);
                        applicantRelationLayout.setVisibility(View.VISIBLE);
                        applicantNameEdit.setText(String.format("%s %s", apiDao.getString("surname", ""),
                                apiDao.getString("firstname", "")));
                        devoteeNameEdit.setText("");
                    }
                }
            } else if (id == R.id.devoteeDetailsContinueButton) {
                if(!validateDevotee())
                    return;
                devoteeContinueButton.setVisibility(View.GONE);
                paymentDetailsLayout.setVisibility(View.VISIBLE);
                // Recalculates totals so the payment section shows the current amount and charge
                // when it appears.
                updateChargeTotals();
            } else if (id == R.id.applicantDetailsContineButton) {
                if(!validateApplicant())
                    return;
                applicantContinueButton.setVisibility(View.GONE);
                // Hiding this layout makes validateDevotee skip the donor ID proof and makes
                // submitBooking read the applicant spinner instead.
                devoteeIdProofLayout.setVisibility(View.GONE);
                donorTitleView.setText(appFolio.getString(R.string.desc_details_doner));
                devoteeDetailsLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.uploadDocContinueButton) {
                // Stops unless isValidUploads passes; only then is payment revealed and totals
                // refreshed.
                if (!isValidUploads()) {
                    return;
                }
                uploadDocContinueButton.setVisibility(View.GONE);
                paymentDetailsLayout.setVisibility(View.VISIBLE);
                updateChargeTotals();
            } else if(id == R.id.continueSubmitTV) {
                appFolio.closeDialog(confirmDialog);
                submitBooking();
            } else if(id == R.id.proceedToPayButton) {
                // Re-runs every validator plus the terms check, because earlier sections stay on
                // screen and can change after their step was passed.
                if(!validateDonation() || !validateDevotee() || !validateApplicant() || !isTermsAccepted())
                    return;
                showConfirmationDialog();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Applies the saved locale, then reuses rootView when present. Otherwise it inflates the
     * layout, binds the views, registers uploads, fills spinners with static prompt arrays,
     * requests relations, ID proofs and temple configuration, and records initialData. The
     * snapshot is taken after the email, mobile and default spinner values are set, so those
     * prefills are not counted as edits. The donation-service list only comes from the 10021
     * reply.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the stored locale index to pick an entry from the lang_locale array. An index
        // outside the array throws here.
        String locale = appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()];
        Utils.setLocale(appFolio, locale);
        // Set before the early return, so a reused view still routes picker results to this
        // instance.
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_new_endowment_donate_temple, container, false);
        apiDao = APIDao.getInstance(appFolio);
        setHasOptionsMenu(true);
        View donationInfoLayout = rootView.findViewById(R.id.sevaDetailsView);
        devoteeDetailsLayout = rootView.findViewById(R.id.devoteeDetailsView);
        applicantRelationLayout = rootView.findViewById(R.id.applicantRelationDetailsView);
        uploadDocumentLayout = rootView.findViewById(R.id.uploadProofsView);
        paymentDetailsLayout = rootView.findViewById(R.id.paymentDetailsView);
        applicantMobileLayout = applicantRelationLayout.findViewById(R.id.mobileNumberILRelation);
        if(appFolio.isNriUser()) {
            applicantMobileLayout.setHint(appFolio.getString(R.string.mobile_optional));
        }
        applicantEmailLayout = applicantRelationLayout.findViewById(R.id.emailILRelation);
        applicantMobileEdit = applicantRelationLayout.findViewById(R.id.mobileNumberETRelation);
        applicantEmailEdit = applicantRelationLayout.findViewById(R.id.emailETRelation);
        applicantIdProofLayout = applicantRelationLayout.findViewById(R.id.rlIdProofRalation);
        applicantIdProofLayout.setVisibility(View.GONE);
        devoteeMobileLayout = devoteeDetailsLayout.findViewById(R.id.mobileNumberIL);
        if(appFolio.isNriUser()) {
            devoteeMobileLayout.setHint(appFolio.getString(R.string.mobile_optional));
        }
        devoteeMobileEdit = devoteeDetailsLayout.findViewById(R.id.mobileNumberET);
        relationLayout = devoteeDetailsLayout.findViewById(R.id.relationRl);
        genderRadioGroup = devoteeDetailsLayout.findViewById(R.id.radioGroupGender);
        LinearLayout termsLayout = paymentDetailsLayout.findViewById(R.id.termsAndConditionsLayout);
        termsCheckBox = paymentDetailsLayout.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView termsView = paymentDetailsLayout.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        termsView.setOnClickListener(this);
        termsLayout.setVisibility(View.VISIBLE);
        LinearLayout proofsLayout = uploadDocumentLayout.findViewById(R.id.proofsLayout);
        TextView uploadViewTitle;
        // Clears the shared static upload map so files from an earlier form do not carry over.
        // docidproof is registered only when arguments are present; submitBooking later reads that
        // entry's file id.
        GOTServicesApplication.uploadKeyLabels.clear();
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            serviceTitle = getArguments().getString("serviceTitle");
            UploadFile idProofMandatoryFile = new UploadFile("docidproof", appFolio.getString(R.string.uploadIDProof), R.string.uploadIDProof);
            GOTServicesApplication.uploadKeyLabels.put("docidproof", idProofMandatoryFile);
            populateUploadLayout(proofsLayout);
        }

        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        ((TextView) rootView.findViewById(R.id.formTitleTV)).setText(serviceTitle);

        donationInfoContinueButton = donationInfoLayout.findViewById(R.id.donationInfoContinueButton);
        donationInfoContinueButton.setOnClickListener(this);
        devoteeEmailLayout = devoteeDetailsLayout.findViewById(R.id.emailIL);
        devoteeNameEdit = devoteeDetailsLayout.findViewById(R.id.NameEdt);
        gothramEdit = devoteeDetailsLayout.findViewById(R.id.gothramNameEdt);
        addressEdit = devoteeDetailsLayout.findViewById(R.id.permanentAddressEdt);
        devoteeIdProofLayout = devoteeDetailsLayout.findViewById(R.id.spinnerProofSelf);
        devoteeEmailEdit = devoteeDetailsLayout.findViewById(R.id.emailET);
        devoteeEmailEdit.setText(APIDao.getInstance(appFolio).getString("email", ""));
        devoteeSevaChargeView = devoteeDetailsLayout.findViewById(R.id.sevaChargeTV);
        devoteeUserChargeView = devoteeDetailsLayout.findViewById(R.id.userChargeTV);
        devoteeTotalChargeView = devoteeDetailsLayout.findViewById(R.id.totalChargeTV);
        TextView sevaChargeTVLabel = paymentDetailsLayout.findViewById(R.id.sevaChargesLabel);
        sevaChargeTVLabel.setText(appFolio.getString(R.string.select_donation_amt));
        paymentSevaChargeView = paymentDetailsLayout.findViewById(R.id.sevaChargeTV);
        paymentUserChargeView = paymentDetailsLayout.findViewById(R.id.userChargeTV);
        paymentTotalView = paymentDetailsLayout.findViewById(R.id.totalChargeTV);
        Button proceedToPayButton = paymentDetailsLayout.findViewById(R.id.proceedToPayButton);
        paymentDetailsLayout.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        proceedToPayButton.setOnClickListener(this);
        proceedToPayButton.setVisibility(View.VISIBLE);
        paymentDetailsLayout.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);

        devoteeContinueButton = devoteeDetailsLayout.findViewById(R.id.devoteeDetailsContinueButton);
        devoteeContinueButton.setOnClickListener(this);
        applicantContinueButton = applicantRelationLayout.findViewById(R.id.applicantDetailsContineButton);
        applicantContinueButton.setOnClickListener(this);
        uploadDocContinueButton = uploadDocumentLayout.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setOnClickListener(this);
        ImageView infoDocumentListIV = uploadDocumentLayout.findViewById(R.id.infoDocumentListIV);
        uploadViewTitle = uploadDocumentLayout.findViewById(R.id.titleTVUp);
        infoDocumentListIV.setOnClickListener(this);

        uploadViewTitle.setText(appFolio.getString(R.string.id_donor));
        donorTitleView = devoteeDetailsLayout.findViewById(R.id.titleTVDoner);
        devoteeMobileEdit = devoteeDetailsLayout.findViewById(R.id.mobileNumberET);
        devoteeIdProofSpinner = devoteeDetailsLayout.findViewById(R.id.identityProofSpinner);
        devoteeIdProofSpinner.setOnItemSelectedListener(this);
        applicantNameEdit = applicantRelationLayout.findViewById(R.id.applicantNameET);
        relationSpinner = devoteeDetailsLayout.findViewById(R.id.relationShipSpinner);
        relationSpinner.setOnItemSelectedListener(this);
        donorIdProofSpinner = applicantRelationLayout.findViewById(R.id.identityProofSpinnerDonor);
        donorIdProofSpinner.setOnItemSelectedListener(this);

        donationServiceSpinner = donationInfoLayout.findViewById(R.id.donationServiceSpinner);
        donationTypeSpinner = donationInfoLayout.findViewById(R.id.donationTypeSpinner);
        donationAmountEdit = donationInfoLayout.findViewById(R.id.donationAmtEdt);

        donationTypeSpinner.setOnItemSelectedListener(this);
        donationServiceSpinner.setOnItemSelectedListener(this);
        Utils.setSpinnerValues(appFolio, donationServiceSpinner, getResources().
                getStringArray(R.array.array_select_donate_ser));
        Utils.setSpinnerValues(appFolio, donationTypeSpinner, getResources().
                getStringArray(R.array.array_select_donate_type));
        Utils.setSpinnerValues(appFolio, relationSpinner, getResources().
                getStringArray(R.array.array_select_applicant_relation));

        Utils.setSpinnerValues(appFolio, devoteeIdProofSpinner, getResources().
                getStringArray(R.array.array_select_id_proof_static));
        Utils.setSpinnerValues(appFolio, donorIdProofSpinner, getResources().
                getStringArray(R.array.array_select_id_proof_static));

        appFolio.getMeeSevaEndowmentRelations(this);
        appFolio.getMeeSevaEndowmentIdProofs(this);

        devoteeEmailLayout.setVisibility(View.VISIBLE);
        devoteeMobileEdit.setText(apiDao.getString("userMobileNumber", ""));
        applicantMobileEdit.setText(apiDao.getString("userMobileNumber", ""));

        // Each overlay view's tag holds its spinner's id; onClickListener looks up the spinner by
        // that id to open the search picker.
        View dsTrans = rootView.findViewById(R.id.donationServiceSpinnerTrans);
        dsTrans.setTag(donationServiceSpinner.getId());
        dsTrans.setOnClickListener(onClickListener);

        View dtTrans = rootView.findViewById(R.id.donationTypeSpinnerTrans);
        dtTrans.setTag(donationTypeSpinner.getId());
        dtTrans.setOnClickListener(onClickListener);

        View rTrans = rootView.findViewById(R.id.relationShipSpinnerTrans);
        rTrans.setTag(relationSpinner.getId());
        rTrans.setOnClickListener(onClickListener);

        View idpdTrans = rootView.findViewById(R.id.identityProofSpinnerDonorTrans);
        idpdTrans.setTag(donorIdProofSpinner.getId());
        idpdTrans.setOnClickListener(onClickListener);

        View idpTrans = rootView.findViewById(R.id.identityProofSpinnerTrans);
        idpTrans.setTag(devoteeIdProofSpinner.getId());
        idpTrans.setOnClickListener(onClickListener);

        // Taken after the email and mobile prefills above, so those values are the baseline for
        // isDirty.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        applicantEmailEdit.setText(APIDao.getInstance(appFolio).getString("email", ""));
        requestTempleConfig(this);
        // Recalculates totals on every non-empty edit. Empty text is skipped because
        // updateChargeTotals cannot parse it.
        donationAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString().trim()))
                    updateChargeTotals();
            }
        });

        // A cached configuration sets templeObj and the amount limits right away. With none
        // cached, requestTempleConfig is called here as well.
        String templeConfigJson = apiDao.getString("templeConfig", "");
        if (TextUtils.isEmpty(templeConfigJson)) {
            requestTempleConfig(this);
        } else {
            templeObj = appFolio.getTempleObj(serviceName, Utils.getJsonArray(templeConfigJson));
            setEditTextMaxLength();
        }

        // Prefills both name fields; the first-step click and type changes then clear whichever
        // one the chosen type does not use.
        devoteeNameEdit.setText(String.format("%s %s", apiDao.getString("surname", ""),
                apiDao.getString("firstname", "")));
        applicantNameEdit.setText(String.format("%s %s", apiDao.getString("surname", ""),
                apiDao.getString("firstname", "")));
        return rootView;
    }

    /**
     * Replies with request id 501 go through showResDescMsg; all other errors appear as a toast.
     */
    @Override
    public void onError(String msg, int reqId) {
        try {
            if(reqId == 501) {
                appFolio.showResDescMsg(msg, true);
            } else {
                appFolio.showToast(appFolio, msg);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Handles server replies by request id. For each, resCode "000" is the success path, and any
     * other code shows resDesc in a message dialog. A null reply is ignored, and parse errors are
     * logged.
     */
    @Override
    public void onFinish(Object resData, int reqId) {
        try {
            if (resData == null) return;
            JSONObject jsonObject;
            List<String> stringList;
            switch (reqId) {
                case 101:
                    // Resets the service spinner to the seva batch array, then, on success,
                    // replaces it with batch names behind a prompt item.
                    jsonObject = new JSONObject(resData.toString());
                    Utils.setSpinnerValues(appFolio, donationServiceSpinner, this.getResources().
                            getStringArray(R.array.array_select_seva_batch));
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        stringList = Utils.getStringListFromJson(jsonObject.optJSONArray("batches"), "batchName");
                        stringList.add(0, appFolio.getString(R.string.select_seva_batch));
                        Utils.setSpinnerValues(appFolio, donationServiceSpinner, stringList);
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString
                                (R.string.message), "", appFolio.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // Only failures are acted on; a successful reply is just logged.
                case 524:
                    jsonObject = new JSONObject(resData.toString());
                    TraceUtils.logE(logTag, "Seva Details: " + jsonObject);
                    if (!"000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString
                                (R.string.message), "", appFolio.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 520:
                    TraceUtils.logE(logTag, "Relations list: " + resData.toString());
                    jsonObject = new JSONObject(resData.toString());
                    // Puts a prompt at position 0 so that checks of 0 or less on relationSpinner
                    // mean nothing is chosen.
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        stringList = Utils.getStringListFromJson(jsonObject.optJSONArray("relationDetail"), "name");
                        stringList.add(0, appFolio.getString(R.string.select_relationship_with_applicant));
                        Utils.setSpinnerValues(appFolio, relationSpinner, stringList);
                    } else {
                        // Removes the existing message dialog found by tag before showing the new
                        // one.
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString
                                (R.string.message), "", appFolio.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 525:
                    TraceUtils.logE(logTag, "ID Proof list: " + resData.toString());
                    jsonObject = new JSONObject(resData.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        stringList = Utils.getStringListFromJson(jsonObject.optJSONArray("proofOfDocuments"), "name");
                        stringList.add(0, appFolio.getString(R.string.select_select_id_proof));
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString
                                (R.string.message), "", appFolio.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // Stores non-empty lists and limits so later sessions can read them from the
                // cache. Limits are stored only when present as non-empty text. optLong yields 0
                // for text that is not a number, which for the maximum means no upper limit.
                // setEditTextMaxLength then reloads both limits from storage.
                case 10021:
                    jsonObject = new JSONObject(resData.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        JSONArray templeConfig = Utils.getJsonArray(jsonObject.optString("lst"));
                        JSONArray donationConfig = Utils.getJsonArray(jsonObject.optString("lstDonationServices"));
                        if (templeConfig != null && templeConfig.length() > 0) {
                            apiDao.storeString("templeConfig", templeConfig.toString());
                            templeObj = appFolio.getTempleObj(serviceName, templeConfig);
                        }

                        if (donationConfig != null && donationConfig.length() > 0) {
                            // The field and the spinner are built from the same array, which keeps
                            // the position - 1 indexing used elsewhere aligned.
                            donationServices = donationConfig;
                            apiDao.storeString("donationConfig", donationConfig.toString());
                            List<String> donationList = Utils.getStringListFromJson(donationConfig, "name");
                            donationList.add(0, appFolio.getString(R.string.select_donation_ser));
                            Utils.setSpinnerValues(appFolio, donationServiceSpinner, donationList);
                        }

                        if (!TextUtils.isEmpty(jsonObject.optString("donation_min_amount"))) {
                            apiDao.storeLong("donation_min_amount", jsonObject.optLong("donation_min_amount"));
                        }

                        if (!TextUtils.isEmpty(jsonObject.optString("donation_max_amount"))) {
                            apiDao.storeLong("donation_max_amount", jsonObject.optLong("donation_max_amount"));
                        }

                        // Only NRI users take this charge; other users keep using the temple
                        // entry's donation_usercharges.
                        if (appFolio.isNriUser() && !TextUtils.isEmpty(jsonObject.optString("int_donation_usercharges"))) {
                            userCharges = jsonObject.optString("int_donation_usercharges");
                        }
                        setEditTextMaxLength();
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString
                                (R.string.message), "", appFolio.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 10022:
                    jsonObject = new JSONObject(resData.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // On success, payment starts with the server's transrefid as the reference
                        // id.
                        startPayment(Utils.getString(jsonObject, "transrefid"));
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString
                                (R.string.message), "", appFolio.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Each time the fragment is shown again, it sends the host a title that depends on NRI status,
     * plus serviceTitle.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(appFolio.isNriUser() ? appFolio.getString(R.string.international_donations) :
                    appFolio.getString(R.string.donations), serviceTitle, false);
        }
    }

    /**
     * Keeps the visible sections in line with the donation type and refreshes totals on a service
     * pick. Position 0 is the prompt and is ignored, including the selection callback Android
     * fires when the spinner is first laid out. Type changes have a visible effect only after the
     * first step has revealed a section.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + l + ", TAG: " + adapterView.getTag());
            if (adapterView.getId() == R.id.donationTypeSpinner) {
                if (position > 0) {
                    // For Self, it puts the profile name in the donor field, clears the applicant
                    // name and, once a section is open, switches to the donor-only layout. This
                    // hides the devoteeIdProofSpinner view itself; validateDevotee and
                    // submitBooking test devoteeIdProofLayout.
                    if (donationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
                        devoteeNameEdit.setText(String.format("%s %s", apiDao.getString("surname", ""),
                                apiDao.getString("firstname", "")));
                        applicantNameEdit.setText("");
                        if(devoteeDetailsLayout.getVisibility() == View.VISIBLE) {
                            donorTitleView.setText(appFolio.getString(R.string.donor_info));
                            applicantRelationLayout.setVisibility(View.GONE);
                            relationLayout.setVisibility(View.GONE);
                            devoteeMobileLayout.setVisibility(View.VISIBLE);
                            devoteeIdProofSpinner.setVisibility(View.GONE);
                            devoteeEmailLayout.setVisibility(View.VISIBLE);
                        }
                        if (applicantRelationLayout.getVisibility() == View.VISIBLE) {
                            donorTitleView.setText(appFolio.getString(R.string.donor_info));
                            devoteeDetailsLayout.setVisibility(View.VISIBLE);
                            applicantRelationLayout.setVisibility(View.GONE);
                            relationLayout.setVisibility(View.GONE);
                            devoteeMobileLayout.setVisibility(View.VISIBLE);
                            devoteeEmailLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // For other types, it moves the profile name to the applicant field, shows
                        // the relation, hides the donor mobile and email and, when the donor
                        // section is open, also shows the applicant section.
                        applicantNameEdit.setText(String.format("%s %s", apiDao.getString("surname", ""),
                                apiDao.getString("firstname", "")));
                        devoteeNameEdit.setText("");
                        relationLayout.setVisibility(View.VISIBLE);
                        devoteeMobileLayout.setVisibility(View.GONE);
                        devoteeEmailLayout.setVisibility(View.GONE);
                        if(devoteeDetailsLayout.getVisibility() == View.VISIBLE) {
                            applicantRelationLayout.setVisibility(View.VISIBLE);
                            devoteeIdProofSpinner.setVisibility(View.GONE);
                            donorTitleView.setText(appFolio.getString(R.string.desc_details_doner));
                        }
                    }
                }
            } else if (adapterView.getId() == R.id.donationServiceSpinner) {
                // With no service list loaded, the lookup throws and is logged before totals are
                // recalculated.
                if (position > 0) {
                    TraceUtils.logE(logTag, "Seva spinner value: " + donationServices.get(position - 1).toString() + ", id: " + l);
                    updateChargeTotals();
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
     * Sends the host the same title as onHiddenChanged and records a screen view under
     * serviceTitle.
     */
    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentListener.onFragmentInteraction(appFolio.isNriUser() ? appFolio.getString(R.string.international_donations) :
                appFolio.getString(R.string.donations), serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
    }

    /**
     * Receives the position picked in the search picker. setSelection fires onItemSelected when
     * the position changes, so layout updates run as they do for a direct pick.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Creates a new dialog each time and keeps it in confirmDialog so onClick can close it before
     * submitting.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }
}
