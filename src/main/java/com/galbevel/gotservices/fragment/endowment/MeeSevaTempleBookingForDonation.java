/*
 * Runs a multi-step temple donation form inside a fragment: donation details, then donor or
 * applicant details, an ID proof upload, a charge summary with terms, a confirmation dialog, a
 * submit request and finally the payment hand-off. onCreateView binds the views, fills the
 * spinners with static placeholder arrays and starts the server lookups, whose replies come back
 * through onFinish keyed by request code. onItemSelected drives two cascades, category to service
 * to amount and state to district to mandal to village, and onClick opens each next section only
 * after its validator passes. The lookups leave their results in shared fields
 * (donationCategoryArray, districtArray, mandalArray, minDonation, maxDonation). The proceed
 * button reruns every validator before the confirmation dialog, whose continue action calls
 * submitDonation, and a successful submit reply calls launchPayment.
 */
package com.galbevel.gotservices.fragment.endowment;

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
import com.galbevel.gotservices.dto.UploadFile;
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
 * Acts as the listener for its own spinners, as the SpinnerCallback that receives picks from the
 * search dialog, and as the DatePickerDialog listener. Button clicks arrive through the overridden
 * onClick. All network replies for this form are routed through onFinish and onError by integer
 * request code, so each request method and its matching switch case have to use the same code.
 */
public class MeeSevaTempleBookingForDonation extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback, DatePickerDialog.OnDateSetListener {
    private static final String logTag = MeeSevaTempleBookingForDonation.class.getName();
    /**
     * Set by onCreateView from the arguments, and read later by the request and payment methods.
     */
    private String serviceName = "";
    /**
     * Attached to the transparent overlay views laid over each spinner. Each overlay's tag holds
     * the id of the spinner it covers, and launchSpinnerSearch uses that id to open a searchable
     * list in place of the spinner's own dropdown.
     */
    public View.OnClickListener onClickListener = view -> launchSpinnerSearch(view);
    private TextInputLayout emailLayout;
    /**
     * Upper bound on the rooms count, set in onCreateView: 41 when serviceName is SRRV_DONATION
     * and 8 for any other service. Both validateDonationDetails and the rooms text watcher compare
     * against it. Suites have a fixed bound of 3 instead.
     */
    private int maxRooms;
    private EditText devoteeNameEt, mobileNumberEt, stateNameEt, districtNameEt, mandalNameEt, emailEt, fatherNameEt, gothramNameEt, permanentAddressEt;
    private Spinner stateSpinner, districtSpinner, mandalSpinner, villageSpinner, identityProofSpinner, relationSpinner, identityProofSpinnerDonor;
    private TextView sevaChargeTv, userChargeTv, totalChargeTv, titleTvDoner;
    private View devoteeDetailsView, applicantRelationDetailsView, uploadProofsView, paymentDetailsView;
    private Button devoteeDetailsContinueButton, donationInfoContinueButton, applicantDetailsContinueButton, uploadDocContinueButton;
    private LinearLayout spinnersAddressLayout, othersAddressLayout;
    private TextView paymentSevaChargeTv, paymentUserChargeTv, paymentTotalChargeTv;
    private SpinnerCallback spinnerCallback;
    private TextView dobTitleTv;
    private TAppFolio app;
    private CheckBox termsCheckBox;
    private OnFragmentInteractionListener fragmentListener;
    private String serviceTitle;
    private APIDao apiDao;
    private int serviceId;
    private EditText applicationNumberEt, applicantNameEt;
    /**
     * Rows parsed from the "lstdon" field of the 10021 reply. Each row is read by category,
     * service and amount, and the category, service and amount spinners are all derived from these
     * rows. It stays null until that reply arrives.
     */
    private JSONArray donationCategoryArray;
    private EditText roomsOrSuitesEt;
    private TextInputLayout roomsOrSuitesLayout;
    private EditText donationAmountEt;
    /**
     * District rows from the 502 reply, kept so that a district spinner position can be turned
     * into an id. Row index = spinner position - 1, because position 0 holds the hint row.
     */
    private JSONArray districtArray;
    private TextInputLayout mobileNumberLayoutRelation;
    /**
     * Mandal rows from the 503 reply, indexed like districtArray at spinner position - 1.
     * onItemSelected reads it to build the village request.
     */
    private JSONArray mandalArray;
    private TextInputLayout emailLayoutRelation;
    /**
     * Whole 501 reply object. It is kept so that the info icon in the upload section can show it
     * through showDocumentListDialog.
     */
    private JSONObject documentList;
    private RelativeLayout spinnerProofSelfLayout;
    private View rootView;
    private LinearLayout dobLayout;
    private EditText dobEt;
    private ConfirmDetailsDialog confirmDialog;
    private EditText mobileNumberEtRelation;
    private Spinner donationCategorySpinner;
    private EditText emailEtRelation;
    private Spinner donationServiceSpinner;
    private RelativeLayout relationRl;
    private Spinner donationTypeSpinner;
    /**
     * Date in year/month/day order, written by onDateSet and sent as annadana_date by
     * submitDonation. It stays null unless the user picks a date.
     */
    private String annadanaDate;
    private Spinner donationAmountSpinner;
    /**
     * Lower bound for a typed "General" amount, parsed by setEditTextMaxLength from the first half
     * of a "min~max" entry.
     */
    private long minDonation;
    private TextInputLayout mobileNumberLayout;
    /**
     * Upper bound for a typed "General" amount, taken from the second half of "min~max". A value
     * of 0 means there is no upper bound: validateDonationDetails skips its max check and no
     * length filter is set.
     */
    private long maxDonation;
    /**
     * Snapshot of the four primary views, taken at the end of onCreateView after the profile
     * prefill. Because of that timing, prefilled values do not count as user edits when isDirty
     * compares against it.
     */
    private String initialData = "";

    /**
     * Asks the server for the donation list of this service. The body carries a millisecond
     * timestamp as tid, the stored user mobile number and the channel. The reply lands in onFinish
     * case 10021, which fills the category spinner. The cache parameter is built from the service
     * name, so each service has its own cache key.
     */
    private void requestSevaDetails(String serviceName, Parent fragment) {
        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, fragment);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_endowment_seva_name_" + serviceName);
        Item hdrItems = APIConstants.getReqHeaders(app);
        hdrItems.setAttribute("Service", "MESEVA");
        // The Action header is picked from serviceName in three ways: SRRV_DONATION, SGS_DONATION,
        // or anything else. submitDonation and launchPayment use the same three-way pattern with
        // their own codes, so a new service name would need a branch in all three places.
        hdrItems.setAttribute("Action", serviceName.equalsIgnoreCase("SRRV_DONATION") ? "132" : (serviceName.equalsIgnoreCase("SGS_DONATION")) ? "140" : "213");
        hdrItems.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(hdrItems);
        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + hdrItems);
        httpPostTask.setContentType("application/json");
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("tid", System.currentTimeMillis() + "");
            mainObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            mainObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String json = mainObject.toString();
        httpPostTask.userRequest(app.getString(R.string.please_wait), 10021, domain, json);
    }

    /**
     * Runs last in the proceed-to-pay chain, so the terms prompt only appears once every section
     * is valid.
     */
    private boolean validateTerms() {
        if (!termsCheckBox.isChecked()) {
            app.showToast(app, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    /**
     * Applies only while the applicant relation section is visible, which happens for non-self
     * donation types. In the self flow it returns true without checking anything. Checks run in
     * this order: name, mobile (when its layout is shown), email (when shown), donor ID proof. The
     * first failure sets an error or shows a toast and stops the chain.
     */
    private boolean validateApplicantDetails() {
        if (applicantRelationDetailsView.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(applicantNameEt.getText().toString().trim())) {
                applicantNameEt.setError(app.getString(R.string.p_e_name));
                applicantNameEt.requestFocus();
                return false;
            }
            if (mobileNumberLayoutRelation.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(mobileNumberEtRelation.getText().toString().trim())) {
                    mobileNumberEtRelation.setError(app.getString(R.string.prompt_mobile) + " " + app.getString(R.string.required_str));
                    mobileNumberEtRelation.requestFocus();
                    return false;
                } else if (!Utils.isMobileNumberValid(mobileNumberEtRelation.getText().toString().trim())) {
                    mobileNumberEtRelation.setError(app.getString(R.string.prompt_mobile) + " " + app.getString(R.string.invalid_str));
                    mobileNumberEtRelation.requestFocus();
                    return false;
                }
            }
            if (emailLayoutRelation.getVisibility() == View.VISIBLE && !Utils.isEmailAddressValid(emailEtRelation.getText().toString().trim())) {
                emailEtRelation.setError(app.getString(R.string.error_invalid_email));
                emailEtRelation.requestFocus();
                return false;
            }
            // Position 0 is the hint row, so anything at or below it counts as "nothing chosen".
            if (identityProofSpinnerDonor.getSelectedItemPosition() <= 0) {
                app.showToast(app, app.getString(R.string.p_s_id_proof));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run top to bottom and stop at the first failure. Text fields get an inline error plus
     * focus, and spinners get a toast. Name and father's name are always required, while the other
     * checks depend on which layouts the donation type left visible.
     */
    private boolean validateDevoteeDetails() {
        if (TextUtils.isEmpty(devoteeNameEt.getText().toString().trim())) {
            devoteeNameEt.setError(app.getString(R.string.p_e_devotee_name));
            devoteeNameEt.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(fatherNameEt.getText().toString().trim())) {
            fatherNameEt.setError(app.getString(R.string.p_e_father_name));
            fatherNameEt.requestFocus();
            return false;
        }

        // The relation spinner is only visible for non-self donations, so a self donor is never
        // asked for a relation.
        if (relationRl.getVisibility() == View.VISIBLE && relationSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_relation_with_applicant));
            return false;
        }


        if (mobileNumberLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(mobileNumberEt.getText().toString().trim())) {
                mobileNumberEt.setError(app.getString(R.string.prompt_mobile) + " " + app.getString(R.string.required_str));
                mobileNumberEt.requestFocus();
                return false;
            } else if (!Utils.isMobileNumberValid(mobileNumberEt.getText().toString().trim())) {
                mobileNumberEt.setError(app.getString(R.string.prompt_mobile) + " " + app.getString(R.string.invalid_str));
                mobileNumberEt.requestFocus();
                return false;
            }
        }
        if (emailLayout.getVisibility() == View.VISIBLE && !Utils.isEmailAddressValid(emailEt.getText().toString().trim())) {
            emailEt.setError(app.getString(R.string.error_invalid_email));
            emailEt.requestFocus();
            return false;
        }

        // State position 0 is the hint. Position 1 is the listed state, which uses the district
        // and mandal spinners, and position 2 uses the free-text address fields (this matches the
        // layouts that onItemSelected toggles). Any other position passes without address checks.
        if (stateSpinner.getSelectedItemPosition() == 0) {
            app.showToast(app, app.getString(R.string.p_s_state));
            return false;
        } else if (stateSpinner.getSelectedItemPosition() == 1) {
            if (districtSpinner.getSelectedItemPosition() <= 0) {
                app.showToast(app, app.getString(R.string.p_s_district));
                return false;
            }
            if (mandalSpinner.getSelectedItemPosition() <= 0) {
                app.showToast(app, app.getString(R.string.p_s_mandal));
                return false;
            }
        } else if (stateSpinner.getSelectedItemPosition() == 2) {
            if (TextUtils.isEmpty(stateNameEt.getText().toString().trim())) {
                stateNameEt.setError(app.getString(R.string.p_e_state));
                stateNameEt.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(districtNameEt.getText().toString().trim())) {
                districtNameEt.setError(app.getString(R.string.p_e_district));
                districtNameEt.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(mandalNameEt.getText().toString().trim())) {
                mandalNameEt.setError(app.getString(R.string.p_e_mandal));
                mandalNameEt.requestFocus();
                return false;
            }
        }
        // The applicant continue step hides this layout, so in that flow the self ID proof is not
        // required and the donor ID proof checked by validateApplicantDetails is used instead.
        if (spinnerProofSelfLayout.getVisibility() == View.VISIBLE && identityProofSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_id_proof));
            return false;
        }
        return true;
    }

    /**
     * Checks run in this order: category, service, rooms or suites count, the typed "General"
     * amount, donation type, and date. It runs both on the donation continue button and again on
     * proceed-to-pay.
     */
    private boolean validateDonationDetails() {
        if (donationCategorySpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.select_donation_cat)));
            return false;
        }
        if (donationServiceSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.select_donation_ser)));
            return false;
        }
        if (roomsOrSuitesLayout.getVisibility() == View.VISIBLE) {
            String text = roomsOrSuitesEt.getText().toString().trim();

            // A service named "rooms" is bounded by maxRooms, and any other service with this
            // field showing is treated as suites, capped at 3. For example, with maxRooms 8 an
            // entry of 9 rooms fails, and 4 suites fails. Non-numeric text makes parseInt throw,
            // and onClick's catch then ends the click without advancing.
            if (donationServiceSpinner.getSelectedItem().toString().equalsIgnoreCase("rooms")) {
                if (TextUtils.isEmpty(text)) {
                    app.showToast(app, app.getString(R.string.p_e, app.getString(R.string.select_donation_room)));
                    return false;
                }
                if (Integer.parseInt(text) > maxRooms) {
                    app.showToast(app, app.getString(R.string.p_e, app.getString(R.string.max_rooms, maxRooms)));
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(text)) {
                    app.showToast(app, app.getString(R.string.p_e, app.getString(R.string.select_donation_suites)));
                    return false;
                }
                if (Integer.parseInt(text) > 3) {
                    app.showToast(app, app.getString(R.string.p_e, app.getString(R.string.max_suites)));
                    return false;
                }
            }
        }
        // Only "General" has an editable amount. It must be at least minDonation and, when
        // maxDonation > 0, at most maxDonation. For example, with a range of "100~50000", an entry
        // of 50 fails the minimum, 60000 fails the maximum and 500 passes.
        if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("General")) {
            if (donationAmountEt.isEnabled()) {
                String text = donationAmountEt.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    app.showToast(app, app.getString(R.string.p_e, app.getString(R.string.select_donation_amt)));
                    return false;
                }
                if (Long.parseLong(text) < minDonation) {
                    app.showToast(app, app.getString(R.string.min_donation , "" + minDonation));
                    return false;
                }
                if (maxDonation > 0 && Long.parseLong(text) > maxDonation) {
                    app.showToast(app, app.getString(R.string.max_donation ,"" + maxDonation));
                    return false;
                }
            }
        }

        if (donationTypeSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.select_donation_type)));
            return false;
        }
        // The date is required only for the categories that show dobLayout. The toast reuses the
        // label currently shown, either the puja date label or the annadanam label.
        if (dobLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(dobEt.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s, dobTitleTv.getText().toString()));
            return false;
        }
        return true;
    }

    /**
     * Finds the spinner through the clicked overlay's tag. It uses the spinner's first item (the
     * hint) as the search title and passes every adapter item as a JSON array. The picked index
     * comes back through selectedPosition. A missing or non-integer tag, or an adapter of another
     * type, throws and is only logged.
     */
    private void launchSpinnerSearch(View view) {
        try {
            Spinner spinner = rootView.findViewById((Integer) view.getTag());
            if (spinner != null) {
                Object hint = spinner.getItemAtPosition(0);
                if (hint != null) {
                    app.launchSearch(hint.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Pressing Done on the ID proof number field acts like the devotee continue button. It returns
     * true for every action, so the field never falls back to default IME handling.
     */
    private boolean onIdProofEditorAction(EditText view, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && view.getId() == R.id.idProofNumberET) {
            devoteeDetailsContinueButton.callOnClick();
        }
        return true;
    }

    /**
     * Recomputes both charge summaries from the amount field. Commas are stripped and the value is
     * formatted to two decimals, so "1,500" becomes "1500.00". The user charge is always shown as
     * 0.00, so the total equals the amount. If the amount is empty or not a number, the parse
     * throws first and the outer catch leaves every summary view unchanged.
     */
    @SuppressLint("SetTextI18n")
    private void updateChargeSummary() {
        try {
            String rupeeSymbol = app.getString(R.string.rupee_symbol) + " ";
            String userChargeStr = String.format(Locale.US, "%.2f", Double.parseDouble(donationAmountEt.getText().toString().trim().replaceAll(",", "")));
            String sevaChargeStr = "";
            double d = 0;
            try {
                userChargeTv.setText(rupeeSymbol + "0.00");
                // The devotee-section seva line shows the raw field text, commas included, while
                // the payment-section line below shows the formatted value.
                sevaChargeTv.setText(rupeeSymbol + donationAmountEt.getText().toString());
                d = Double.parseDouble("0.00") + Double.parseDouble(userChargeStr);
                paymentUserChargeTv.setText(rupeeSymbol + "0.00");
                paymentSevaChargeTv.setText(rupeeSymbol + userChargeStr);
                sevaChargeStr = String.format(Locale.US, "%.2f", d);
            } catch (Exception ignored) {

            }
            // If the inner block failed after the parse, sevaChargeStr is still empty and both
            // totals show only the rupee prefix.
            totalChargeTv.setText(rupeeSymbol + sevaChargeStr);
            paymentTotalChargeTv.setText(rupeeSymbol + sevaChargeStr);
        } catch (Exception e) {

        }
    }

    private void setApplicationNumber(String applicationNumberStr) {
        applicationNumberEt.setText(applicationNumberStr);
    }

    /**
     * Runs when the confirmation dialog's continue action is clicked. It collects every section
     * into one JSON body and posts it with code 10022, and onFinish passes the returned transrefid
     * to launchPayment. Any exception while building the body is logged and nothing is sent.
     */
    private void submitDonation() {
        JSONObject mainObject = new JSONObject();
        try {
            HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
            httpPostTask.setSignatureEnable(true);
            Item hdrItems = APIConstants.getReqHeaders(app);
            hdrItems.setAttribute("Service", "MESEVA");
            hdrItems.setAttribute("Action", serviceName.equalsIgnoreCase("SRRV_DONATION") ? "133" : (serviceName.equalsIgnoreCase("SGS_DONATION")) ? "141" : "214");
            hdrItems.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpPostTask.setHeaders(hdrItems);
            TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + hdrItems);
            httpPostTask.setContentType("application/json");
            mainObject.put("tid", System.currentTimeMillis() + "");
            mainObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            mainObject.put("channel", "ANDROID");
            mainObject.put("category", donationCategorySpinner.getSelectedItem().toString());
            mainObject.put("service", donationServiceSpinner.getSelectedItem().toString());
            // Commas are removed here as they are in updateChargeSummary, so a fixed amount such
            // as "5,000" is sent as "5000".
            mainObject.put("amount", donationAmountEt.getText().toString().trim().replaceAll(",", ""));
            mainObject.put("donation_type", donationTypeSpinner.getSelectedItem().toString());
            mainObject.put("name", devoteeNameEt.getText().toString().trim());
            mainObject.put("father_name", fatherNameEt.getText().toString().trim());
            mainObject.put("gothram", gothramNameEt.getText().toString().trim());
            mainObject.put("annadana_date", annadanaDate);
            // For self donations the contact fields come from the devotee section; otherwise they
            // come from the applicant relation section. This mirrors which layouts the type
            // selection showed.
            if (donationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("self")) {
                mainObject.put("email", emailEt.getText().toString().trim());
                mainObject.put("donar_mobile_no", mobileNumberEt.getText().toString().trim());
            } else {
                mainObject.put("email", emailEtRelation.getText().toString());
                mainObject.put("donar_mobile_no", mobileNumberEtRelation.getText().toString().trim());
            }
            mainObject.put("permanent_address", permanentAddressEt.getText().toString().trim());
            // Only state position 1 reads the district and mandal spinners. Every other position,
            // including the hint, sends the free-text state, district and mandal fields.
            if (stateSpinner.getSelectedItemPosition() == 1) {
                mainObject.put("district", districtSpinner.getSelectedItem().toString());
                mainObject.put("mandal", mandalSpinner.getSelectedItem().toString());
                mainObject.put("state", stateSpinner.getSelectedItem().toString());
            } else {
                mainObject.put("state", stateNameEt.getText().toString());
                mainObject.put("district", districtNameEt.getText().toString());
                mainObject.put("mandal", mandalNameEt.getText().toString());
            }
            // The visible ID proof layout decides whose name and proof are sent: the devotee's own
            // in the self flow, or the applicant's donor proof after the applicant step hid this
            // layout. An unselected proof is sent as an empty string.
            if (spinnerProofSelfLayout.getVisibility() == View.VISIBLE) {
                mainObject.put("donar_name", devoteeNameEt.getText().toString());
                mainObject.put("id_proof_type", identityProofSpinner.getSelectedItemPosition() > 0 ? identityProofSpinner.getSelectedItem().toString() : "");
            } else {
                mainObject.put("donar_name", applicantNameEt.getText().toString());
                mainObject.put("id_proof_type", identityProofSpinnerDonor.getSelectedItemPosition() > 0 ? identityProofSpinnerDonor.getSelectedItem().toString() : "");
            }
            // An unselected relation (the hint at position 0) is sent as "Self".
            mainObject.put("donar_relation", relationSpinner.getSelectedItemPosition() > 0 ? relationSpinner.getSelectedItem().toString() : "Self");
            mainObject.put("noof_rooms", roomsOrSuitesEt.getText().toString());
            // Every pass writes the same key, so the last entry in the upload map wins.
            // onCreateView registers only the "docidproof" entry, so this sends that upload's file
            // id.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                mainObject.put("id_proof_url", GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }
            TraceUtils.logE(logTag, "Complete Json for Seva Book Transaction number: \n" + mainObject.toString());
            String domain = Utils.getPropertyValue(app, "domain");
            String json = mainObject.toString();
            httpPostTask.userRequest(app.getString(R.string.please_wait), 10022, domain, json);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the payment request from the transaction reference returned by submitDonation. The
     * amount is read back from the payment total view with the rupee prefix and its trailing space
     * removed, so a display of that prefix followed by "1500.00" yields "1500.00". The same string
     * is used for the body and for amountToBePaid, so the displayed total must stay current
     * through updateChargeSummary.
     */
    private void launchPayment(String tresId) {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("tid", System.currentTimeMillis() + "");
            mainObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            mainObject.put("channel", "ANDROID");
            mainObject.put("service", serviceName);
            mainObject.put("transrefid", tresId);
            String rupeeSymbol = app.getString(R.string.rupee_symbol) + " ";

            mainObject.put("totalamount", paymentTotalChargeTv.getText().toString().replaceAll(rupeeSymbol, ""));

            TraceUtils.logE(logTag, "Complete Json for Seva Book Transaction number: \n" + mainObject.toString());
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(paymentTotalChargeTv.getText().toString().replaceAll(rupeeSymbol, ""));
            paymentValues.setBodyJson(mainObject.toString());
            paymentValues.setServiceType("MESEVA");
            // The third code of the per-service trio, following the same service-name branches as
            // requestSevaDetails and submitDonation.
            paymentValues.setActionId(serviceName.equalsIgnoreCase("SRRV_DONATION") ? "134" : serviceName.equalsIgnoreCase("SGS_DONATION") ? "142" : "215");
            paymentValues.setDescValue(serviceName);
            app.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Asks for go-back confirmation only when isDirty reports changes, and returns that dialog's
     * result. Otherwise it returns false.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * The four views whose combined text defines "changed" for the back check. The same list and
     * order are used for the snapshot and the later comparison, so changing it changes both sides
     * together.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> primaryViewList = new ArrayList<>();
        primaryViewList.add(donationServiceSpinner);
        primaryViewList.add(donationCategorySpinner);
        primaryViewList.add(mobileNumberEt);
        primaryViewList.add(emailEt);
        return getCurrentText(primaryViewList);
    }

    /**
     * Reports changes if the current text of the primary views differs from the onCreateView
     * snapshot, ignoring case, or if the inherited isDirty flag was set when the donation step
     * passed. Any exception makes it report no changes.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Pushes the section title and the service title to the host and records the screen under the
     * service title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(app.getString(R.string.donations), serviceTitle, false);
        AppAnalytic.getInstance(app).analyticScreen(app, serviceTitle);
    }

    /**
     * The host context must be a TAppFolio that also implements OnFragmentInteractionListener.
     * Otherwise one of these casts throws a ClassCastException. Both references are used
     * throughout, including by onActivityCreated and onHiddenChanged.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        app = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Dispatches on the clicked view id after hiding the soft keyboard. Each continue button hides
     * itself and reveals the next section only when its validator passes. Any exception, including
     * a NumberFormatException from a validator, ends the click silently.
     */
    @Override
    public void onClick(View view) {
        try {
            app.hideOnlySoftKeyboard();
            int id = view.getId();
            if (id == R.id.et_dob) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Launch Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(app,
                        this, year, month, day);
                // The picker runs from tomorrow through December 31 of the current year, because
                // Calendar months are zero-based and 11 is December. Past dates and today cannot
                // be picked.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.MONTH, 11);
                cal.set(Calendar.DATE, 31);
                Calendar cal1 = Calendar.getInstance();
                cal1.add(Calendar.DATE, +1);
                datePickerDialog.getDatePicker().setMaxDate(cal.getTime().getTime());
                datePickerDialog.getDatePicker().setMinDate(cal1.getTime().getTime());
                datePickerDialog.show();
            } else if (id == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog.newInstance(app.getString(R.string.terms_and_conditions), app.getString(R.string.temple_donation_terms_n_conditions1), app.getString(R.string.temple_donation_terms_n_conditions2)).show(app.getSupportFragmentManager(), "msgDetailDialog");
            } else if (id == R.id.donationInfoContinueButton) {
                if (!validateDonationDetails()) {
                    return;
                }
                isDirty = true;
                donationInfoContinueButton.setVisibility(View.GONE);

                if (donationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("self")) {
                    titleTvDoner.setText(app.getString(R.string.donor_info));
                    devoteeDetailsView.setVisibility(View.VISIBLE);
                    // The profile name is composed as surname followed by first name. Missing
                    // values come back as empty strings, so an empty profile yields a single
                    // space.
                    devoteeNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                    applicantNameEt.setText("");
                    relationRl.setVisibility(View.GONE);
                    mobileNumberLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.VISIBLE);
                } else {
                    titleTvDoner.setText(app.getString(R.string.desc_details_doner));
                    applicantRelationDetailsView.setVisibility(View.VISIBLE);
                    relationRl.setVisibility(View.VISIBLE);
                    mobileNumberLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    applicantNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                    devoteeNameEt.setText("");
                }

            } else if (id == R.id.devoteeDetailsContinueButton) {
                if (validateDevoteeDetails()) {
                    devoteeDetailsContinueButton.setVisibility(View.GONE);
                    uploadProofsView.setVisibility(View.VISIBLE);
                }

            } else if (id == R.id.applicantDetailsContineButton) {
                if (validateApplicantDetails()) {
                    applicantDetailsContinueButton.setVisibility(View.GONE);
                    spinnerProofSelfLayout.setVisibility(View.GONE);
                    titleTvDoner.setText(app.getString(R.string.desc_details_doner));
                    devoteeDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.uploadDocContinueButton) {
                if (isValidUploads()) {
                    uploadDocContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                    updateChargeSummary();
                }

            } else if (id == R.id.infoDocumentListIV) {
                app.showDocumentListDialog(documentList);
            } else if (id == R.id.continueSubmitTV) {
                app.closeDialog(confirmDialog);
                submitDonation();

            } else if (id == R.id.proceedToPayButton) {

                if (validateDonationDetails()) {
                    if (validateDevoteeDetails()) {
                        if (validateApplicantDetails()) {
                            if (isValidUploads()) {
                                if (validateTerms()) {
                                    showConfirmationDialog();
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ignored) {

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup root, Bundle savedInstanceState) {
        // The locale index stored by APIDao selects an entry of the lang_locale array. The locale
        // is applied on every call, even when the cached view is returned below.
        String language_codes[] = this.app.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(app, language_codes[APIDao.getInstance(app).getLocaleIndex()]);
        spinnerCallback = this;
        // The inflated view is kept across calls. A second call returns it as it stands, without
        // rebinding views or repeating any request.
        if (rootView != null) {
            return rootView;
        }
        rootView = layoutInflater.inflate(R.layout.fragment_mee_seva_endowment_donate_temple, root, false);
        apiDao = APIDao.getInstance(app);
        setHasOptionsMenu(true);

        View donationDetailsView = rootView.findViewById(R.id.sevaDetailsView);


        dobLayout = donationDetailsView.findViewById(R.id.dobLayout);
        dobEt = donationDetailsView.findViewById(R.id.et_dob);
        dobTitleTv = donationDetailsView.findViewById(R.id.tv_dob);
        dobEt.setOnClickListener(this);


        devoteeDetailsView = rootView.findViewById(R.id.devoteeDetailsView);
        applicantRelationDetailsView = rootView.findViewById(R.id.applicantRelationDetailsView);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        mobileNumberLayoutRelation = applicantRelationDetailsView.findViewById(R.id.mobileNumberILRelation);
        emailLayoutRelation = applicantRelationDetailsView.findViewById(R.id.emailILRelation);

        mobileNumberEtRelation = applicantRelationDetailsView.findViewById(R.id.mobileNumberETRelation);
        emailEtRelation = applicantRelationDetailsView.findViewById(R.id.emailETRelation);


        mobileNumberLayout = devoteeDetailsView.findViewById(R.id.mobileNumberIL);
        mobileNumberEt = devoteeDetailsView.findViewById(R.id.mobileNumberET);
        relationRl = devoteeDetailsView.findViewById(R.id.relationRl);

        LinearLayout termsAndConditionsLayout = paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        termsCheckBox = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView termsAndConditionsTV = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        termsAndConditionsTV.setOnClickListener(this);
        termsAndConditionsLayout.setVisibility(View.VISIBLE);


        LinearLayout uploadProofIdsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        // The upload map is static on the application class, so it is cleared first; otherwise
        // entries from an earlier form would reach isValidUploads and submitDonation.
        GOTServicesApplication.uploadKeyLabels.clear();
        // Without arguments, serviceName keeps its empty default, no upload entry is registered
        // and maxRooms stays 0. The requests then take the non-SRRV, non-SGS action codes.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            serviceTitle = getArguments().getString("serviceTitle");

            if ("SRRV_DONATION".equalsIgnoreCase(serviceName)) {
                GOTServicesApplication.uploadKeyLabels.put("docidproof",new UploadFile("docidproof", app.getString(R.string.uploadIDProof), R.string.uploadIDProof));
                maxRooms = 41;
            } else {
                GOTServicesApplication.uploadKeyLabels.put("docidproof", new UploadFile("docidproof", app.getString(R.string.uploadIDProof), R.string.uploadIDProof));
                maxRooms = 8;
            }
            populateUploadLayout(uploadProofIdsLayout);
        }

        app.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        TextView titleTv = rootView.findViewById(R.id.formTitleTV);
        titleTv.setText(serviceTitle);


        donationInfoContinueButton = donationDetailsView.findViewById(R.id.donationInfoContinueButton);
        donationInfoContinueButton.setOnClickListener(this);


        emailLayout = devoteeDetailsView.findViewById(R.id.emailIL);
        TextInputLayout identityProofNumberLayout = devoteeDetailsView.findViewById(R.id.idProofNumberIL);


        devoteeNameEt = devoteeDetailsView.findViewById(R.id.NameEdt);
        fatherNameEt = devoteeDetailsView.findViewById(R.id.fatherNameEdt);
        gothramNameEt = devoteeDetailsView.findViewById(R.id.gothramNameEdt);
        permanentAddressEt = devoteeDetailsView.findViewById(R.id.permanentAddressEdt);
        spinnerProofSelfLayout = devoteeDetailsView.findViewById(R.id.spinnerProofSelf);

        // The ID proof number layout and its field are both hidden, so the editor action listener
        // attached to that field can only fire if something shows the field again.
        identityProofNumberLayout.setVisibility(View.GONE);


        emailEt = devoteeDetailsView.findViewById(R.id.emailET);
        emailEt.setText(APIDao.getInstance(app).getString("email", ""));
        EditText applicantDonarIdEt = devoteeDetailsView.findViewById(R.id.idProofNumberET);


        // The devotee section and the payment section each have their own seva, user and total
        // charge views, and updateChargeSummary writes both sets.
        sevaChargeTv = devoteeDetailsView.findViewById(R.id.sevaChargeTV);
        userChargeTv = devoteeDetailsView.findViewById(R.id.userChargeTV);
        totalChargeTv = devoteeDetailsView.findViewById(R.id.totalChargeTV);
        TextView paymentSevaChargeLabelTv = paymentDetailsView.findViewById(R.id.sevaChargesLabel);
        paymentSevaChargeLabelTv.setText(app.getString(R.string.select_donation_amt));


        applicantDonarIdEt.setVisibility(View.GONE);
        paymentSevaChargeTv = paymentDetailsView.findViewById(R.id.sevaChargeTV);
        paymentUserChargeTv = paymentDetailsView.findViewById(R.id.userChargeTV);
        paymentTotalChargeTv = paymentDetailsView.findViewById(R.id.totalChargeTV);
        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);

        proceedToPayButton.setOnClickListener(this);
        proceedToPayButton.setVisibility(View.VISIBLE);
        paymentDetailsView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);


        devoteeDetailsContinueButton = devoteeDetailsView.findViewById(R.id.devoteeDetailsContinueButton);
        devoteeDetailsContinueButton.setOnClickListener(this);

        applicantDetailsContinueButton = applicantRelationDetailsView.findViewById(R.id.applicantDetailsContineButton);
        applicantDetailsContinueButton.setOnClickListener(this);

        uploadDocContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setOnClickListener(this);

        ImageView infoDocumentListIv = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        TextView uploadTv = uploadProofsView.findViewById(R.id.titleTVUp);
        infoDocumentListIv.setOnClickListener(this);
        uploadTv.setText(app.getString(R.string.id_donor));


        Spinner countrySpinner = devoteeDetailsView.findViewById(R.id.countrySpinner);
        stateSpinner = devoteeDetailsView.findViewById(R.id.stateSpinner);
        districtSpinner = devoteeDetailsView.findViewById(R.id.districtSpinner);
        mandalSpinner = devoteeDetailsView.findViewById(R.id.mandalSpinner);
        villageSpinner = devoteeDetailsView.findViewById(R.id.villageSpinner);
        titleTvDoner = devoteeDetailsView.findViewById(R.id.titleTVDoner);
        stateNameEt = devoteeDetailsView.findViewById(R.id.stateNameET);

        mobileNumberEt = devoteeDetailsView.findViewById(R.id.mobileNumberET);
        districtNameEt = devoteeDetailsView.findViewById(R.id.districtNameET);
        mandalNameEt = devoteeDetailsView.findViewById(R.id.mandalNameET);
        identityProofSpinner = devoteeDetailsView.findViewById(R.id.identityProofSpinner);

        spinnersAddressLayout = devoteeDetailsView.findViewById(R.id.spinnersAddressLayout);
        othersAddressLayout = devoteeDetailsView.findViewById(R.id.othersAddressLayout);

        countrySpinner.setOnItemSelectedListener(this);
        stateSpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        mandalSpinner.setOnItemSelectedListener(this);
        villageSpinner.setOnItemSelectedListener(this);
        identityProofSpinner.setOnItemSelectedListener(this);

        applicantNameEt = applicantRelationDetailsView.findViewById(R.id.applicantNameET);

        relationSpinner = devoteeDetailsView.findViewById(R.id.relationShipSpinner);
        relationSpinner.setOnItemSelectedListener(this);

        identityProofSpinnerDonor = applicantRelationDetailsView.findViewById(R.id.identityProofSpinnerDonor);
        identityProofSpinnerDonor.setOnItemSelectedListener(this);


        applicationNumberEt = donationDetailsView.findViewById(R.id.appliationNumberET);
        donationCategorySpinner = donationDetailsView.findViewById(R.id.donationCategorySpinner);
        donationServiceSpinner = donationDetailsView.findViewById(R.id.donationServiceSpinner);
        donationTypeSpinner = donationDetailsView.findViewById(R.id.donationTypeSpinner);
        donationAmountSpinner = donationDetailsView.findViewById(R.id.donationAmountSpinner);
        roomsOrSuitesEt = donationDetailsView.findViewById(R.id.roomsOrSuitesEdt);
        donationAmountEt = donationDetailsView.findViewById(R.id.donationAmtEdt);

        // Writes the amount as the per-unit amount times the entered rooms or suites count. An
        // over-limit count only shows a toast and leaves the amount as it was. An empty or zero
        // count restores the per-unit spinner text. Setting the amount field also fires the amount
        // watcher, which refreshes the summary.
        roomsOrSuitesEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String opvalue = roomsOrSuitesEt.getText().toString().trim();
                if (!TextUtils.isEmpty(opvalue)) {
                    int intVal = Integer.parseInt(opvalue);
                    if (intVal > 0) {
                        // The service spinner's current text decides the limit: "rooms" uses
                        // maxRooms and anything else uses the suites cap of 3.
                        if (donationServiceSpinner.getSelectedItem().toString().equalsIgnoreCase("rooms")) {
                            if (intVal > maxRooms) {
                                app.showToast(app, app.getString(R.string.p_e, app.getString(R.string.max_rooms, maxRooms)));
                                return;
                            }

                        } else {
                            if (intVal > 3) {
                                app.showToast(app, app.getString(R.string.p_e, app.getString(R.string.max_suites)));
                                return;
                            }
                        }
                        // For example, an amount entry of "5,000" with a count of 3 gives 5000 × 3
                        // = 15000. Integer arithmetic is used, so the per-unit amount must be a
                        // plain whole number once commas are removed.
                        opvalue = String.format(Locale.ENGLISH, "%d", Integer.parseInt(donationAmountSpinner.getSelectedItem().toString().replaceAll(",", "")) * Integer.parseInt(opvalue));
                        donationAmountEt.setText(opvalue);
                        updateChargeSummary();
                        return;
                    }
                }
                donationAmountEt.setText(donationAmountSpinner.getSelectedItem().toString());
            }
        });
        // Any non-empty change to the amount refreshes both summaries, so typed "General" amounts
        // and amounts computed from the rooms count update the totals immediately. Clearing the
        // field leaves the last totals in place.
        donationAmountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String opvalue = donationAmountEt.getText().toString().trim();
                if (!TextUtils.isEmpty(opvalue)) {
                    updateChargeSummary();
                }
            }
        });
        roomsOrSuitesLayout = donationDetailsView.findViewById(R.id.tilDonationSuitesOrRoooms);

        donationCategorySpinner.setOnItemSelectedListener(this);
        donationTypeSpinner.setOnItemSelectedListener(this);
        donationAmountSpinner.setOnItemSelectedListener(this);
        donationServiceSpinner.setOnItemSelectedListener(this);

        // Static arrays give every spinner a hint row before any server list arrives. The 10021,
        // 520, 502, 503 and 505 replies later replace several of them.
        Utils.setSpinnerValues(app, donationCategorySpinner, getResources().getStringArray(R.array.array_select_donate_cat));
        Utils.setSpinnerValues(app, donationServiceSpinner, getResources().getStringArray(R.array.array_select_donate_ser));
        Utils.setSpinnerValues(app, donationTypeSpinner, getResources().getStringArray(R.array.array_select_donate_type));
        Utils.setSpinnerValues(app, donationAmountSpinner, getResources().getStringArray(R.array.array_select_donate_amt));

        Utils.setSpinnerValues(app, relationSpinner, getResources().getStringArray(R.array.array_select_applicant_relation));

        Utils.setSpinnerValues(app, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(app, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));

        Utils.setSpinnerValues(app, villageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(app, stateSpinner, getResources().getStringArray(R.array.array_select_state));
        Utils.setSpinnerValues(app, countrySpinner, getResources().getStringArray(R.array.array_select_country));


        Utils.setSpinnerValues(app, identityProofSpinner, getResources().getStringArray(R.array.array_select_id_proof_static));
        Utils.setSpinnerValues(app, identityProofSpinnerDonor, getResources().getStringArray(R.array.array_select_id_proof_static));

        // Preselects the listed state, so the district and mandal spinners are the address layout
        // first shown.
        stateSpinner.setSelection(1);

        // These lookups reply through onFinish: districts as 502, relations as 520 and ID proofs
        // as 525, going by the lists each case logs.
        app.getMeesevaDistrictDetails(this);
        app.getMeeSevaEndowmentRelations(this);
        app.getMeeSevaEndowmentIdProofs(this);


        emailLayout.setVisibility(View.VISIBLE);


        // Both name fields start with the profile name. Selecting a donation type or continuing
        // later blanks whichever one does not apply.
        devoteeNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));

        applicantNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
        mobileNumberEt.setText(apiDao.getString("userMobileNumber", ""));
        mobileNumberEtRelation.setText(apiDao.getString("userMobileNumber", ""));
        setOnEditorActionListner(applicantDonarIdEt);


        // Each overlay is tagged with the id of the spinner beneath it so that the shared
        // onClickListener can find that spinner in rootView.
        View donationCategorySpinnerTrans = rootView.findViewById(R.id.donationCategorySpinnerTrans);
        donationCategorySpinnerTrans.setTag(donationCategorySpinner.getId());
        donationCategorySpinnerTrans.setOnClickListener(onClickListener);

        View donationServiceSpinnerTrans = rootView.findViewById(R.id.donationServiceSpinnerTrans);
        donationServiceSpinnerTrans.setTag(donationServiceSpinner.getId());
        donationServiceSpinnerTrans.setOnClickListener(onClickListener);

        View donationTypeSpinnerTrans = rootView.findViewById(R.id.donationTypeSpinnerTrans);
        donationTypeSpinnerTrans.setTag(donationTypeSpinner.getId());
        donationTypeSpinnerTrans.setOnClickListener(onClickListener);

        View donationAmountSpinnerTrans = rootView.findViewById(R.id.donationAmountSpinnerTrans);
        donationAmountSpinnerTrans.setTag(donationAmountSpinner.getId());
        donationAmountSpinnerTrans.setOnClickListener(onClickListener);

        View applicantRelationSpinnerTrans = rootView.findViewById(R.id.relationShipSpinnerTrans);
        applicantRelationSpinnerTrans.setTag(relationSpinner.getId());
        applicantRelationSpinnerTrans.setOnClickListener(onClickListener);

        View applicantIdProofSpinnerTrans = rootView.findViewById(R.id.identityProofSpinnerDonorTrans);
        applicantIdProofSpinnerTrans.setTag(identityProofSpinnerDonor.getId());
        applicantIdProofSpinnerTrans.setOnClickListener(onClickListener);
        View mandalSpinnerTrans = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalSpinnerTrans.setTag(mandalSpinner.getId());
        mandalSpinnerTrans.setOnClickListener(onClickListener);

        View districtSpinnerTrans = rootView.findViewById(R.id.districtSpinnerTrans);
        districtSpinnerTrans.setTag(districtSpinner.getId());
        districtSpinnerTrans.setOnClickListener(onClickListener);

        View villageSpinnerTrans = rootView.findViewById(R.id.villageSpinnerTrans);
        villageSpinnerTrans.setTag(villageSpinner.getId());
        villageSpinnerTrans.setOnClickListener(onClickListener);

        View identityProofSpinnerTrans = rootView.findViewById(R.id.identityProofSpinnerTrans);
        identityProofSpinnerTrans.setTag(identityProofSpinner.getId());
        identityProofSpinnerTrans.setOnClickListener(onClickListener);
        // The snapshot is taken after the prefills, so only later edits count as changes. The
        // relation email set just after is not one of the primary views and does not affect it.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        emailEtRelation.setText(APIDao.getInstance(app).getString("email", ""));
        // Requested last, with all views bound, because its reply fills the category spinner that
        // starts the donation cascade.
        requestSevaDetails(serviceName, this);
        return rootView;
    }

    /**
     * Shows the date as day/month/year and stores it for submission as year/month/day. One is
     * added to the month because DatePicker months are zero-based, so monthOfYear 0 is shown and
     * sent as 1.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        annadanaDate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
        try {
            dobEt.setText(date);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Failures for request code 501 go through showResDescMsg with true; every other code gets a
     * toast with the description.
     */
    @Override
    public void onError(String resDesc, int from) {
        try {
            if (from == 501) {
                app.showResDescMsg(resDesc, true);
            } else {
                app.showToast(app, resDesc);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Routes each reply by request code. A null reply returns early. A resCode of "000" means
     * success, and any other code opens a message dialog built from resDesc. Any parse or UI
     * exception is swallowed, leaving the spinners as they were.
     */
    @Override
    public void onFinish(Object responseObject, int from) {
        List<String> districtNames;
        MessageDialog messageDialog;
        try {
            switch (from) {
                // The service spinner first gets the static batch list, and on success that list
                // is replaced by the batch names behind a hint row.
                case 101:
                    if (responseObject == null) {
                        return;
                    }
                    JSONObject mJsonArrVerifyOBJ = new JSONObject(responseObject.toString());
                    Utils.setSpinnerValues(app, donationServiceSpinner, getResources().getStringArray(R.array.array_select_seva_batch));
                    if ("000".equalsIgnoreCase(mJsonArrVerifyOBJ.optString("resCode"))) {
                        List<String> idProofNames = Utils.getStringListFromJson(mJsonArrVerifyOBJ.optJSONArray("batches"), "batchName");
                        idProofNames.add(0, app.getString(R.string.select_seva_batch));
                        Utils.setSpinnerValues(app, donationServiceSpinner, idProofNames);
                    } else {
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(mJsonArrVerifyOBJ, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;
                case 525:
                    if (responseObject == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "ID Proof list: " + responseObject.toString());
                    JSONObject jsonObjectIdProofDetails = new JSONObject(responseObject.toString());
                    if ("000".equalsIgnoreCase(jsonObjectIdProofDetails.optString("resCode"))) {
                        JSONArray proofListAry = jsonObjectIdProofDetails.optJSONArray("proofOfDocuments");
                        List<String> idProofNames = Utils.getStringListFromJson(proofListAry, "name");
                        idProofNames.add(0, app.getString(R.string.select_select_id_proof));
                    } else {
                        app.removeMessageDialogFragByTag();
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObjectIdProofDetails, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;
                // On success the relation spinner gets the server's relation names behind its hint
                // row, which keeps position 0 as "nothing chosen" for validateDevoteeDetails.
                case 520:
                    if (responseObject == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "Relations list: " + responseObject.toString());
                    JSONObject jsonObjectRelationDetails = new JSONObject(responseObject.toString());
                    if ("000".equalsIgnoreCase(jsonObjectRelationDetails.optString("resCode"))) {
                        JSONArray relationsDetailsAry = jsonObjectRelationDetails.optJSONArray("relationDetail");
                        List<String> relationsNames = Utils.getStringListFromJson(relationsDetailsAry, "name");
                        relationsNames.add(0, app.getString(R.string.select_relationship_with_applicant));
                        Utils.setSpinnerValues(app, relationSpinner, relationsNames);
                    } else {
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObjectRelationDetails, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;
                // The raw rows are kept in districtArray, in the same order as the spinner entries
                // after its hint, so that district ids can be looked up later.
                case 502:
                    if (responseObject == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "District list: " + responseObject.toString());
                    JSONObject jsonObjectDistrictDetails = new JSONObject(responseObject.toString());
                    if ("000".equalsIgnoreCase(jsonObjectDistrictDetails.optString("resCode"))) {
                        districtArray = jsonObjectDistrictDetails.optJSONArray("districtdetails");
                        districtNames = Utils.getStringListFromJson(districtArray, "name");
                        districtNames.add(0, app.getString(R.string.district_star));
                        Utils.setSpinnerValues(app, districtSpinner, districtNames);
                    } else {
                        app.removeMessageDialogFragByTag();
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObjectDistrictDetails, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;
                // Fills the village spinner. Nothing else in the form reads the village rows.
                case 505:
                    if (responseObject == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "Village list: " + responseObject.toString());
                    JSONObject jsonObjectVillageDetails = new JSONObject(responseObject.toString());
                    if ("000".equalsIgnoreCase(jsonObjectVillageDetails.optString("resCode"))) {
                        JSONArray villageListAry = jsonObjectVillageDetails.optJSONArray("villages");
                        List<String> villageNamesAry = Utils.getStringListFromJson(villageListAry, "name");
                        villageNamesAry.add(0, app.getString(R.string.select_village));
                        Utils.setSpinnerValues(app, villageSpinner, villageNamesAry);
                    } else {
                        app.removeMessageDialogFragByTag();
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObjectVillageDetails, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }

                    break;
                // The rows are kept in mandalArray so that the mandal selection can supply the
                // mandal id for the village request.
                case 503:
                    if (responseObject == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "Mandal list: " + responseObject.toString());
                    JSONObject jsonObjectMadalList = new JSONObject(responseObject.toString());
                    if ("000".equalsIgnoreCase(jsonObjectMadalList.optString("resCode"))) {
                        mandalArray = jsonObjectMadalList.optJSONArray("mandals");
                        List<String> mandalListNames = Utils.getStringListFromJson(mandalArray, "name");
                        mandalListNames.add(0, app.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(app, mandalSpinner, mandalListNames);
                    } else {
                        app.removeMessageDialogFragByTag();
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObjectMadalList, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;

                // The whole reply is kept in documentList for the info icon. On success the
                // application number field is filled and the temple list is requested for this
                // service. On failure the service block is logged and the reply's description is
                // shown.
                case 501:

                    if (responseObject == null) {
                        return;
                    }
                    documentList = new JSONObject(responseObject.toString());

                    if ("000".equalsIgnoreCase(documentList.optString("resCode"))) {
                        setApplicationNumber(Utils.getString(documentList, "applicationNo"));
                        app.getMeeSevaEndowmentPopulateTemples(serviceName, this);
                    } else {
                        Utils.logServiceBlockToFirebase(app, serviceTitle);
                        app.showResDescMsg(documentList, "resDesc", true);
                    }

                    break;

                // On success the category spinner is replaced with the returned seva names behind
                // a hint row.
                case 522:
                    if (responseObject == null) {
                        return;
                    }
                    mJsonArrVerifyOBJ = new JSONObject(responseObject.toString());
                    if ("000".equalsIgnoreCase(mJsonArrVerifyOBJ.optString("resCode"))) {
                        List<String> serviceBatch = Utils.getStringListFromJson(mJsonArrVerifyOBJ.optJSONArray("sevas"), "name");
                        serviceBatch.add(0, app.getString(R.string.select_seva_name));
                        Utils.setSpinnerValues(app, donationCategorySpinner, serviceBatch);
                    } else {
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(mJsonArrVerifyOBJ, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;
                // Only a failure is acted on here. A successful reply is just logged.
                case 524:
                    if (responseObject == null) {
                        return;
                    }
                    mJsonArrVerifyOBJ = new JSONObject(responseObject.toString());
                    TraceUtils.logE(logTag, "Seva Details: " + mJsonArrVerifyOBJ);
                    if (!"000".equalsIgnoreCase(mJsonArrVerifyOBJ.optString("resCode"))) {
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(mJsonArrVerifyOBJ, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;
                // This is the reply to requestSevaDetails and starts the donation cascade. The
                // stored rows are what onItemSelected filters by category and service.
                case 10021:
                    if (responseObject == null) {
                        return;
                    }
                    mJsonArrVerifyOBJ = new JSONObject(responseObject.toString());
                    if ("000".equalsIgnoreCase(mJsonArrVerifyOBJ.optString("resCode"))) {
                        // Full donation list; categories are listed once each
                        donationCategoryArray = Utils.getJsonArray(Utils.getString(mJsonArrVerifyOBJ, "lstdon"));
                        List<String> categoryNames = Utils.getStringListFromJsonWithOutDuplicate(donationCategoryArray, "category");
                        categoryNames.add(0, app.getString(R.string.select_donation_cat));
                        Utils.setSpinnerValues(app, donationCategorySpinner, categoryNames);
                    } else {
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(mJsonArrVerifyOBJ, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;
                // A successful submit passes the returned transrefid directly to launchPayment. On
                // failure the form stays as it was and a message is shown.
                case 10022:
                    if (responseObject == null) {
                        return;
                    }
                    mJsonArrVerifyOBJ = new JSONObject(responseObject.toString());
                    if ("000".equalsIgnoreCase(mJsonArrVerifyOBJ.optString("resCode"))) {
                        launchPayment(Utils.getString(mJsonArrVerifyOBJ, "transrefid"));
                    } else {
                        messageDialog=MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(mJsonArrVerifyOBJ, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Restores the host title when the fragment becomes visible again, as onActivityCreated does
     * the first time.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(app.getString(R.string.donations), serviceTitle, false);
        }
    }

    /**
     * Handles every spinner registered in onCreateView and branches on the parent id. Hint rows at
     * position 0 are mostly ignored. Any exception, such as a lookup before its array arrived, is
     * swallowed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.donationCategorySpinner) {
                if (position > 0) {
                    TraceUtils.logE(logTag, "Seva spinner value: " + donationCategoryArray.get(position - 1).toString() + ", id: " + id);

                    // These three categories need a date, and the label depends on the category:
                    // "Shashwatha Pujalu" shows the puja date label and the two annadana
                    // categories show the annadanam label.
                    if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Nitya Annadana") || donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Shashwatha Annadanam") || donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Shashwatha Pujalu")) {
                        dobLayout.setVisibility(View.VISIBLE);
                        if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Shashwatha Pujalu"))
                            dobTitleTv.setText(app.getString(R.string.puja_date));
                        else
                            dobTitleTv.setText(app.getString(R.string.doannadanam));

                    } else {
                        dobLayout.setVisibility(View.GONE);
                    }

                    // A new category clears the amount, hides the rooms field and rebuilds the
                    // service list from the rows of that category. The service spinner is reset to
                    // its hint, so a service must be chosen again.
                    donationAmountEt.setText("");
                    roomsOrSuitesLayout.setVisibility(View.GONE);
                    List<String> serviceBatchApplicationSevice = Utils.getStringsFromCategory(donationCategoryArray, donationCategorySpinner.getSelectedItem().toString(), "service");
                    serviceBatchApplicationSevice.add(0, app.getString(R.string.select_donation_ser));
                    Utils.setSpinnerValues(app, donationServiceSpinner, serviceBatchApplicationSevice);
                    donationServiceSpinner.setSelection(0);
                }
            } else if (parent.getId() == R.id.donationTypeSpinner) {
                if (position <= 0) {
                    return;
                }

                // For a non-self type the applicant name is prefilled, the devotee name is
                // blanked, the relation spinner is shown and the devotee's own contact fields are
                // hidden. The sections swap only if the devotee section is already open; before
                // that, the donation continue button decides the layout.
                if (!donationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("self")) {

                    applicantNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                    devoteeNameEt.setText("");
                    relationRl.setVisibility(View.VISIBLE);
                    mobileNumberLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    if (devoteeDetailsView.getVisibility() == View.VISIBLE) {
                        applicantRelationDetailsView.setVisibility(View.VISIBLE);
                        identityProofSpinner.setVisibility(View.GONE);
                        titleTvDoner.setText(app.getString(R.string.desc_details_doner));
                    }

                } else {

                    devoteeNameEt.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                    applicantNameEt.setText("");
                    if (devoteeDetailsView.getVisibility() == View.VISIBLE) {
                        titleTvDoner.setText(app.getString(R.string.donor_info));
                        applicantRelationDetailsView.setVisibility(View.GONE);
                        spinnerProofSelfLayout.setVisibility(View.VISIBLE);
                        identityProofSpinner.setVisibility(View.VISIBLE);
                        relationRl.setVisibility(View.GONE);
                        mobileNumberLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.VISIBLE);
                    }

                    // Switching back to self while the applicant section is open brings the
                    // devotee section back under the donor title and hides the applicant section.
                    if (applicantRelationDetailsView.getVisibility() == View.VISIBLE) {
                        titleTvDoner.setText(app.getString(R.string.donor_info));
                        devoteeDetailsView.setVisibility(View.VISIBLE);
                        applicantRelationDetailsView.setVisibility(View.GONE);

                        relationRl.setVisibility(View.GONE);
                        mobileNumberLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.VISIBLE);

                    }
                }

            } else if (parent.getId() == R.id.donationServiceSpinner) {
                if (position > 0) {
                    TraceUtils.logE(logTag, "Seva spinner value: " + donationCategoryArray.get(position - 1).toString() + ", id: " + id);
                    // Only the "Chowltry" category asks for a count. The hint shows rooms or
                    // suites depending on the chosen service, matching the limits used in
                    // validation and in the watcher.
                    if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Chowltry")) {
                        roomsOrSuitesLayout.setVisibility(View.VISIBLE);
                        if (donationServiceSpinner.getSelectedItem().toString().equalsIgnoreCase("rooms")) {
                            roomsOrSuitesEt.setHint(app.getString(R.string.select_donation_room));
                            roomsOrSuitesLayout.setHint(app.getString(R.string.select_donation_room));
                        } else {
                            roomsOrSuitesLayout.setHint(app.getString(R.string.select_donation_suites));
                            roomsOrSuitesEt.setHint(app.getString(R.string.select_donation_suites));
                        }
                    } else {
                        roomsOrSuitesLayout.setVisibility(View.GONE);
                    }

                    // Clearing the count fires the rooms watcher, which resets the amount to the
                    // current per-unit entry before the new list is loaded below.
                    roomsOrSuitesEt.setText("");
                    List<String> amountList = Utils.getAmountStringsFromCategory(donationCategoryArray, donationCategorySpinner.getSelectedItem().toString(), donationServiceSpinner.getSelectedItem().toString(), "amount");
                    // Index 0 is the first real amount, read before the hint row is inserted, and
                    // set without the length limit that a "General" range left.
                    donationAmountEt.setFilters(new InputFilter[0]);
                    donationAmountEt.setText(amountList.get(0));
                    amountList.add(0, app.getString(R.string.select_donation_amt));
                    Utils.setSpinnerValues(app, donationAmountSpinner, amountList);

                    // The first real amount is preselected, so the amount spinner never rests on
                    // its hint once a service is picked.
                    if (amountList.size() > 1) {
                        donationAmountSpinner.setSelection(1);
                    }

                    // "General" clears the amount for typing and takes its limits from the
                    // selected "min~max" entry with commas removed, so "1,000~50,000" becomes the
                    // bounds 1000 and 50000. Every other category keeps the fixed amount and
                    // disables editing.
                    if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("General")) {
                        donationAmountEt.setEnabled(true);
                        donationAmountEt.setText("");
                        setEditTextMaxLength(donationAmountSpinner.getSelectedItem().toString().replaceAll(",", ""));
                    } else {
                        donationAmountEt.setEnabled(false);
                    }
                    updateChargeSummary();
                }
            } else if (parent.getId() == R.id.donationAmountSpinner) {
                if (position > 0) {
                    // The picked entry replaces the first one that the service set: for "General"
                    // a "min~max" range that sets the limits, otherwise the per-unit amount, which
                    // the rooms or suites watcher writes, times the count when one is entered.
                    if (donationCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("General")) {
                        setEditTextMaxLength(donationAmountSpinner.getSelectedItem().toString().replaceAll(",", ""));
                    } else {
                        // Setting the same text again fires the rooms watcher, which recomputes
                        // the amount from the newly chosen per-unit entry and the current count.
                        roomsOrSuitesEt.setText(roomsOrSuitesEt.getText().toString());
                    }
                }
            } else if (parent.getId() == R.id.stateSpinner) {
                // Position 1 requests districts again and shows the spinner address. Position 2
                // shows the free-text address. The hint position only resets the district list.
                if (position == 1) {
                    app.getMeesevaDistrictDetails(this);
                    spinnersAddressLayout.setVisibility(View.VISIBLE);
                    othersAddressLayout.setVisibility(View.GONE);
                } else if (position == 2) {
                    spinnersAddressLayout.setVisibility(View.GONE);
                    othersAddressLayout.setVisibility(View.VISIBLE);
                } else {
                    Utils.setSpinnerValues(app, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
                }
            } else if (parent.getId() == R.id.districtSpinner) {
                // A real district requests its mandals with code 503, using the id from
                // districtArray. Every district change, including back to the hint, resets the
                // mandal and village spinners, so no stale child selection survives.
                if (position > 0) {
                    app.getMeesevaMandalDetails(Utils.getString((JSONObject) districtArray.get(position - 1), "id"), 503, this);
                }
                Utils.setSpinnerValues(app, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(app, villageSpinner, getResources().getStringArray(R.array.array_select_village));
            } else if (parent.getId() == R.id.mandalSpinner) {

                // The district and mandal ids both come from the stored arrays at position - 1.
                // The village request uses code 505, and the relation list is requested again as
                // well.
                if (position > 0) {
                    String districtId = Utils.getString((JSONObject) districtArray.get(districtSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) mandalArray.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
                    app.getMeesevaVillageDetails(districtId, mandalId, 505, this);

                    app.getMeeSevaEndowmentRelations(this);
                }
                Utils.setSpinnerValues(app, villageSpinner, getResources().getStringArray(R.array.array_select_village));
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called when the search dialog returns a pick. Selecting the position on the spinner fires
     * onItemSelected, so a searched pick runs the same cascade as a dropdown pick.
     */
    @Override
    public void selectedPosition(Integer position, Spinner tag) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (tag != null) {
            tag.setSelection(position);
        }
    }

    /**
     * Expects "min~max" with plain digits. It returns without changes when apiDao is not yet set
     * or the range is empty. Text without a "~" throws ArrayIndexOutOfBoundsException to the
     * caller, and a non-numeric half throws NumberFormatException. For example, "100~50000" gives
     * minDonation 100, maxDonation 50000 and a five-character length limit.
     */
    public void setEditTextMaxLength(String amountRange) {
        String[] amountSplit;
        if (apiDao == null || TextUtils.isEmpty(amountRange))
            return;

        amountSplit = amountRange.split("~");
        minDonation = Long.parseLong(amountSplit[0]);
        maxDonation = Long.parseLong(amountSplit[1]);


        InputFilter[] FilterArray = new InputFilter[1];
        // The length limit equals the digit count of maxDonation; a maxDonation of 0 (no upper
        // bound) sets no limit.
        FilterArray[0] = new InputFilter.LengthFilter(String.valueOf(maxDonation).length());
        donationAmountEt.setFilters(maxDonation > 0 ? FilterArray : new InputFilter[0]);
    }

    /**
     * Routes editor actions from the given field to onIdProofEditorAction, passing the field
     * itself so that the handler can check its id.
     */
    public void setOnEditorActionListner(EditText view) {
        view.setOnEditorActionListener((v, actionId, event) -> onIdProofEditorAction(view, v, actionId, event));
    }

    /**
     * A new dialog is created on each call and kept in confirmDialog, so the continue handler in
     * onClick can close the dialog that is currently shown before submitting.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(app.getSupportFragmentManager(), "confirmDialog");
    }
}
