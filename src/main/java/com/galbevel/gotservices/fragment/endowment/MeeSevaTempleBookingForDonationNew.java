/*
 * Collects a temple donation booking in stages and hands the result to a payment step, with
 * separate paths for international (NRI) and local users. At view creation it requests the
 * temple's donation list (request 10021), and onFinish loads the unique categories into the
 * category spinner. Picking a category filters services out of donationsArray, and picking a
 * service fills the amount spinner and the amount field. Continue buttons validate one section and
 * reveal the next; proceed-to-pay checks everything again and opens a confirmation dialog.
 * Confirming posts the booking (10022), and the returned transrefid feeds startPayment. The
 * district, mandal and donation arrays line up with spinner positions minus one, because position
 * 0 is always a prompt row.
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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is used for getting details from the user for Donation to the temples.
 */
public class MeeSevaTempleBookingForDonationNew extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback, DatePickerDialog.OnDateSetListener {

    /**
     * Tag for the trace log calls in this fragment.
     */
    private static final String logTag = MeeSevaTempleBookingForDonationNew.class.getName();
    /**
     * Host activity, cast in onAttach. Network requests, toasts and dialogs all go through it, so
     * it must be set before onCreateView runs.
     */
    private TAppFolio activity;
    private Parent.OnFragmentInteractionListener interactionListener;
    /**
     * Set to this in onCreateView and passed to launchSearch, so a pick in the search dialog comes
     * back through selectedPosition.
     */
    private SpinnerCallback callback;
    /**
     * Static, so its value is shared by every instance. It is read from the arguments and later
     * sent as the payment description and in the temple lookup.
     */
    private static String serviceName = "";
    /**
     * Empty unless serviceId matches one of the two temple constants in onCreateView. It goes into
     * every request body, including the payment body.
     */
    private String templeId = "";
    /**
     * Stored as year/month/day by onDateSet and null until a date is picked. submitBooking sends
     * it as annadana_date.
     */
    private String annadanaDate;
    private TextView sevaChargeText;
    private TextView userChargeText;
    private TextView totalChargeText;
    private TextView paymentSevaChargeText;
    private TextView paymentUserChargeText;
    private TextView paymentTotalText;
    private EditText donationAmountField;
    private EditText dobField;
    private TextView dobLabel;
    private LinearLayout dobLayout;
    private RelativeLayout relationLayout;
    private APIDao apiDao;
    private TextView donorTitleText;
    /**
     * Snapshot of the primary views, taken at the end of onCreateView after prefilling. isDirty
     * compares the current snapshot with it.
     */
    private String initialFormData = "";
    private EditText relationMobileField;
    private EditText relationEmailField;
    private EditText devoteeNameField;
    private EditText devoteeMobileField;
    private EditText fatherNameField;
    private EditText emailField;
    private EditText gothramField;
    private EditText addressField;
    private EditText stateNameField;
    private EditText districtNameField;
    private EditText mandalNameField;
    private EditText roomsOrSuitesField;
    private EditText applicationNumberField;
    private EditText applicantNameField;
    private Button devoteeContinueButton;
    private Button donationInfoContinueButton;
    private Button applicantContinueButton;
    private Button uploadContinueButton;
    private LinearLayout othersAddressLayout;
    private LinearLayout spinnersAddressLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout relationMobileLayout;
    private TextInputLayout relationEmailLayout;
    private TextInputLayout devoteeMobileLayout;
    private TextInputLayout roomsOrSuitesLayout;
    private View devoteeDetailsView;
    private View applicantDetailsView;
    private View uploadProofsView;
    private View paymentDetailsView;
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Defaults to "0.0". For NRI users it is replaced by int_donation_usercharges from the
     * donation list response; only NRI users have it added to the total and sent.
     */
    private String userCharges = "0.0";
    private Spinner stateSpinner;
    /**
     * Donation entries from response 10021. Utils reads them by their category, service and amount
     * keys to fill the cascading spinners.
     */
    private JSONArray donationsArray;
    /**
     * District entries from response 502. districtSpinner position p maps to index p - 1, because
     * of the prompt row.
     */
    private JSONArray districtsArray;
    /**
     * Mandal entries from response 503, offset by one from mandalSpinner positions in the same way
     * as the districts.
     */
    private JSONArray mandalsArray;
    private Spinner donorIdProofSpinner;
    private Spinner relationSpinner;
    private CheckBox termsCheckBox;
    private RelativeLayout selfProofLayout;
    private Spinner districtSpinner;
    private Spinner mandalSpinner;
    private Spinner villageSpinner;
    private Spinner serviceSpinner;
    private JSONObject documentsJson;
    private Spinner identityProofSpinner;
    private Spinner typeSpinner;
    private Spinner amountSpinner;
    private Spinner categorySpinner;
    private String serviceTitle;
    /**
     * Lower limit parsed from a "min~max" amount entry by setEditTextMaxLength. It is enforced
     * only for the General category.
     */
    private long minDonation;
    /**
     * Upper limit from the same entry. A value of 0 means no upper check in
     * validateDonationSelection and no length filter.
     */
    private long maxDonation;
    /**
     * Set to 8 when arguments are present, otherwise left at 0. It caps the rooms count in
     * validation and in the rooms watcher.
     */
    private int maxRooms;
    private int serviceId;
    /**
     * Cached root view, so a second onCreateView returns the same views and the state already
     * entered.
     */
    private View rootView;

    /**
     * Shared by the transparent overlays on top of the spinners. Each overlay's tag holds the id
     * of the spinner it covers.
     */
    public View.OnClickListener onClickListener = view -> launchSpinnerSearch(view);

    /**
     * Posts the donation list request with id 10021. The listener passed as context gets the
     * response in onFinish, which fills the category spinner and, for NRI users, userCharges.
     */
    private void fetchDonationList(String serviceTitle, Parent context) {

        String urlStr = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, context);
        httpPostTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        // NRI users go to the TEMPLES service and local users to MESEVA, each with its own action
        // code. submitBooking and startPayment make the same split.
        if (activity.isNriUser()) {
            headers.setAttribute("Service", "TEMPLES");
            headers.setAttribute("Action", "13");
        } else {
            headers.setAttribute("Service", "MESEVA");
            headers.setAttribute("Action", "239");
        }
        // Sends the device's local IP in a forwarding header.
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");

        JSONObject body = new JSONObject();
        try {
            // TID is the current date / time
            body.put("tid", System.currentTimeMillis() + "");
            body.put(activity.isNriUser() ? "login_email" : "mobileNo", activity.isNriUser() ? apiDao.getString("email", "") : apiDao.getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
            body.put("temple_id", templeId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String json = body.toString();
        String loading = activity.getString(R.string.please_wait);
        // Request id 10021 comes back to onFinish, which tells this response apart from the
        // location and payment responses by that id.
        httpPostTask.userRequest(loading, 10021, urlStr, json);

    }

    /**
     * The last gate before the confirmation dialog. It shows a toast and returns false until the
     * terms box is ticked.
     */
    private boolean validateTerms() {
        if (!termsCheckBox.isChecked()) {
            activity.showToast(activity, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    private boolean validateApplicantDetails() {
        // Checks run only while the applicant section is shown, which is the non-self donation
        // type; otherwise the method returns true. Each check stops at the first failure, marking
        // and focusing that field, so the user sees one problem at a time.
        if (applicantDetailsView.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
                applicantNameField.setError(activity.getString(R.string.p_e_name));
                applicantNameField.requestFocus();
                return false;
            }

            // A mobile number is required and format-checked only for local users. For NRI users
            // the hint marks it optional and it is skipped.
            if (!activity.isNriUser() && relationMobileLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(relationMobileField.getText().toString().trim())) {
                    relationMobileField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
                    relationMobileField.requestFocus();
                    return false;
                }
                if (!Utils.isMobileNumberValid(relationMobileField.getText().toString().trim())) {
                    relationMobileField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                    relationMobileField.requestFocus();
                    return false;
                }
            }

            if (relationEmailLayout.getVisibility() == View.VISIBLE) {
                // No separate empty check here: whether an empty email passes is decided by
                // Utils.isEmailAddressValid.
                if (!Utils.isEmailAddressValid(relationEmailField.getText().toString().trim())) {
                    relationEmailField.setError(activity.getString(R.string.error_invalid_email));
                    relationEmailField.requestFocus();
                    return false;
                }
            }

            // A result of <= 0 covers both the prompt row (0) and Spinner.INVALID_POSITION (-1)
            // when nothing is selected.
            if (donorIdProofSpinner.getVisibility() == View.VISIBLE && donorIdProofSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.p_s_id_proof));
                return false;
            }
        }
        return true;
    }

    private boolean validateDevoteeDetails() {
        // Checks run in this order: name, father name, relation, mobile, email, address, location,
        // then ID proof. The first failure returns false.
        if (TextUtils.isEmpty(devoteeNameField.getText().toString().trim())) {
            devoteeNameField.setError(activity.getString(R.string.p_e_devotee_name));
            devoteeNameField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(fatherNameField.getText().toString().trim())) {
            fatherNameField.setError(activity.getString(R.string.p_e_father_name));
            fatherNameField.requestFocus();
            return false;
        }

        // A relation is required only when relationLayout is shown, which the non-self type turns
        // on.
        if (relationLayout.getVisibility() == View.VISIBLE && relationSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_relation_with_applicant));
            return false;
        }

        if (!activity.isNriUser() && devoteeMobileLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(devoteeMobileField.getText().toString().trim())) {
                devoteeMobileField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
                devoteeMobileField.requestFocus();
                return false;
            }
            if (!Utils.isMobileNumberValid(devoteeMobileField.getText().toString().trim())) {
                devoteeMobileField.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                devoteeMobileField.requestFocus();
                return false;
            }
        }

        if (emailLayout.getVisibility() == View.VISIBLE) {
            if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
                emailField.setError(activity.getString(R.string.error_invalid_email));
                emailField.requestFocus();
                return false;
            }
        }

        if (TextUtils.isEmpty(addressField.getText().toString().trim())) {
            // The error text is built by formatting the field's own hint into the p_e_ string.
            addressField.setError(activity.getString(R.string.p_e_, addressField.getHint()));
            addressField.requestFocus();
            return false;
        }

        // Location and ID proof checks apply only to local users, because the NRI setup hides the
        // state spinner and the proof selectors.
        if (!activity.isNriUser()) {
            // State position 0 is the prompt. Position 1 needs district and mandal picks from
            // spinners, position 2 needs the three free-text names, and any other position passes
            // with no location check. The village is never checked.
            if (stateSpinner.getSelectedItemPosition() == 0) {
                activity.showToast(activity, activity.getString(R.string.p_s_state));
                return false;
            }
            if (stateSpinner.getSelectedItemPosition() == 1) {
                if (districtSpinner.getSelectedItemPosition() <= 0) {
                    activity.showToast(activity, activity.getString(R.string.p_s_district));
                    return false;
                }

                if (mandalSpinner.getSelectedItemPosition() <= 0) {
                    activity.showToast(activity, activity.getString(R.string.p_s_mandal));
                    return false;
                }
            } else if (stateSpinner.getSelectedItemPosition() == 2) {
                if (TextUtils.isEmpty(stateNameField.getText().toString().trim())) {
                    stateNameField.setError(activity.getString(R.string.p_e_state));
                    stateNameField.requestFocus();
                    return false;
                }
                if (TextUtils.isEmpty(districtNameField.getText().toString().trim())) {
                    districtNameField.setError(activity.getString(R.string.p_e_district));
                    districtNameField.requestFocus();
                    return false;
                }
                if (TextUtils.isEmpty(mandalNameField.getText().toString().trim())) {
                    mandalNameField.setError(activity.getString(R.string.p_e_mandal));
                    mandalNameField.requestFocus();
                    return false;
                }
            }

            // The self-proof layout is visible on the self path for local users, and the applicant
            // continue step hides it.
            if (selfProofLayout.getVisibility() == View.VISIBLE) {
                if (identityProofSpinner.getSelectedItemPosition() <= 0) {
                    activity.showToast(activity, activity.getString(R.string.p_s_id_proof));
                    return false;
                }
            }
        }
        return true;
    }

    private boolean validateDonationSelection() {
        // Checks run in this order: category, service, rooms or suites count, General amount,
        // type, date. The chained else-ifs mean the rooms check runs only after both spinners have
        // a real pick.
        if (categorySpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, activity.getString(R.string.select_donation_cat)));
            return false;
        } else if (serviceSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, activity.getString(R.string.select_donation_ser)));
            return false;
        } else if (roomsOrSuitesLayout.getVisibility() == View.VISIBLE) {
            String roomsOrSuitesText = roomsOrSuitesField.getText().toString().trim();
            if (serviceSpinner.getSelectedItem().toString().equalsIgnoreCase("rooms")) {
                if (TextUtils.isEmpty(roomsOrSuitesText)) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.select_donation_room)));
                    return false;
                } else if (Integer.parseInt(roomsOrSuitesText) > maxRooms) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.max_rooms, maxRooms)));
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(roomsOrSuitesText)) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.select_donation_suites)));
                    return false;
                } else if (Integer.parseInt(roomsOrSuitesText) > 3) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.max_suites)));
                    return false;
                }
            }
        }

        // Only General donations have a typed amount, and only while the field is enabled (the
        // service pick enables it for General). For a range "1000~500000", an amount of 500 fails
        // the minimum and 600000 fails the maximum. The maximum is skipped when it is 0.
        if (categorySpinner.getSelectedItem().toString().equalsIgnoreCase("General")) {
            if (donationAmountField.isEnabled()) {
                String amount = donationAmountField.getText().toString().trim();
                if (TextUtils.isEmpty(amount)) {
                    activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.select_donation_amt)));
                    return false;
                } else if (Long.parseLong(amount) < minDonation) {
                    activity.showToast(activity, activity.getString(R.string.min_donation, minDonation + ""));
                    return false;
                } else if (maxDonation > 0 && (Long.parseLong(donationAmountField.getText().toString().trim()) > maxDonation)) {
                    activity.showToast(activity, activity.getString(R.string.max_donation, maxDonation + ""));
                    return false;
                }
            }
        }

        // The type is checked after the amount, so a missing type is reported only once the amount
        // passes.
        if (typeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, activity.getString(R.string.select_donation_type)));
            return false;
        }

        // The date is required only when dobLayout is shown, which happens for the annadana and
        // puja categories.
        if (dobLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(dobField.getText().toString().trim())) {
                activity.showToast(activity, activity.getString(R.string.p_s, dobLabel.getText().toString()));
                return false;
            }
        }

        return true;
    }

    /**
     * Launch search dialog.
     */
    private void launchSpinnerSearch(View view) {
        // The overlay's tag holds a spinner id, which is looked up under rootView. Item 0 (the
        // prompt) becomes the search title and the adapter's items become a JSON array; the chosen
        // position comes back through callback.selectedPosition. Any failure, such as an adapter
        // that is not a CustomSpinnerAdapter, is caught and logged.
        try {
            int spinnerId = (Integer) view.getTag();
            Spinner categorySpinner = rootView.findViewById(spinnerId);
            if (categorySpinner != null) {
                Object o = categorySpinner.getItemAtPosition(0);
                if (o != null) {
                    activity.launchSearch(o.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) categorySpinner.getAdapter()).getItems()), callback, categorySpinner);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * The Done action on the ID proof number field acts like pressing the devotee continue button.
     * Returning true consumes every editor action on this field, not only Done.
     */
    private boolean handleEditorAction(EditText editText, TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE && editText.getId() == R.id.idProofNumberET) {
            devoteeContinueButton.callOnClick();
        }
        return true;
    }

    /**
     * Wires handleEditorAction to one field. onCreateView registers it only for the ID proof
     * number field.
     */
    public void setOnEditorActionListner(EditText slotEditText) {
        slotEditText.setOnEditorActionListener((textView, i, keyEvent) -> handleEditorAction(slotEditText, textView, i, keyEvent));
    }

    /**
     * This method is used to set the charges held into the view.
     */
    @SuppressLint("SetTextI18n")
    private void updateChargeTexts() {
        try {
            String rupeeSymbol = activity.getString(R.string.rupee_symbol) + " ";
            String donationAmount = String.format(Locale.US, "%.2f", Double.parseDouble(donationAmountField.getText().toString().trim().replaceAll(",", "")));
            String userAmount;
            if (activity.isNriUser()) {
                userAmount = String.format(Locale.US, "%.2f", Double.parseDouble(userCharges));
            } else {
                userAmount = String.format(Locale.US, "%.2f", Double.parseDouble("0.00"));
            }
            String totalAmountStr = "";
            try {
                userChargeText.setText(rupeeSymbol + userAmount);
                // The devotee section shows the raw field text, while the payment section below
                // shows the two-decimal value.
                sevaChargeText.setText(rupeeSymbol + donationAmountField.getText().toString());
                double totalAmount = Double.parseDouble(userAmount) + Double.parseDouble(donationAmount);

                paymentUserChargeText.setText(rupeeSymbol + userAmount);
                paymentSevaChargeText.setText(rupeeSymbol + donationAmount);

                // If anything above fails, totalAmountStr stays empty and both total labels show
                // only the symbol. submitBooking and startPayment later read the amount back out
                // of paymentTotalText, so this label's format matters.
                totalAmountStr = String.format(Locale.US, "%.2f", totalAmount);

            } catch (Exception ex) {
            }

            totalChargeText.setText(rupeeSymbol + totalAmountStr);
            paymentTotalText.setText(rupeeSymbol + totalAmountStr);

        } catch (Exception ex) {
        }
    }

    private void setApplicationNumber(String applicationNumber) {
        applicationNumberField.setText(applicationNumber);
    }

    /**
     * Builds the booking body from the visible sections and posts it as request 10022. onFinish
     * passes the returned transrefid to startPayment. Any exception ends the method without a
     * message.
     */
    private void submitBooking() {
        JSONObject body = new JSONObject();
        String url;
        try {
            HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
            httpPostTask.setSignatureEnable(true);

            Item headers = APIConstants.getReqHeaders(activity);
            if (activity.isNriUser()) {
                headers.setAttribute("Service", "TEMPLES");
                headers.setAttribute("Action", "14");
            } else {
                headers.setAttribute("Service", "MESEVA");
                headers.setAttribute("Action", "240");
            }
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpPostTask.setHeaders(headers);
            TraceUtils.logE("TAppFolio", "Request Headers: " + headers);

            httpPostTask.setContentType("application/json");

            body.put("tid", System.currentTimeMillis() + "");
            // NRI bookings also send the user charges and the total read from the payment label
            // with its symbol prefix removed. replaceAll treats that prefix as a regular
            // expression.
            if (activity.isNriUser()) {
                body.put("login_email", apiDao.getString("email", ""));
                body.put("user_charges", userCharges);
                String rupeeSymbol = activity.getString(R.string.rupee_symbol) + " ";
                body.put("total_amount", paymentTotalText.getText().toString().replaceAll(rupeeSymbol, ""));
            } else {
                body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            }
            body.put("channel", "ANDROID");
            body.put("donation_category", categorySpinner.getSelectedItem().toString());
            body.put("donation_service", serviceSpinner.getSelectedItem().toString());
            // Commas are removed so the amount is sent as plain digits, as in updateChargeTexts.
            body.put("amount", donationAmountField.getText().toString().trim().replaceAll(",", ""));
            body.put("donation_type", typeSpinner.getSelectedItem().toString());

            body.put("name", devoteeNameField.getText().toString().trim());
            body.put("father_name", fatherNameField.getText().toString().trim());
            body.put("gothram", gothramField.getText().toString().trim());
            // annadanaDate is null when no date was picked, and Android's JSONObject.put with a
            // null value removes the key instead of adding it.
            body.put("annadana_date", annadanaDate);
            String donorNumber;
            // The self type takes the donor's email and mobile from the devotee section. Any other
            // type takes them from the applicant section's relation fields.
            if (typeSpinner.getSelectedItem().toString().equalsIgnoreCase("self")) {
                body.put("email", emailField.getText().toString().trim());
                donorNumber = devoteeMobileField.getText().toString();
            } else {
                body.put("email", relationEmailField.getText().toString());
                donorNumber = relationMobileField.getText().toString();
            }

            body.put("donar_mobile_no", donorNumber.trim());
            body.put("permanent_address", addressField.getText().toString().trim());

            if (!activity.isNriUser()) {
                // State position 1 sends the spinner picks. Every other position, including 2,
                // sends the free-text state, district and mandal fields.
                if (stateSpinner.getSelectedItemPosition() == 1) {
                    body.put("district", districtSpinner.getSelectedItem().toString());
                    body.put("mandal", mandalSpinner.getSelectedItem().toString());
                    body.put("state", stateSpinner.getSelectedItem().toString());
                } else {
                    body.put("state", stateNameField.getText().toString());
                    body.put("district", districtNameField.getText().toString());
                    body.put("mandal", mandalNameField.getText().toString());
                }

                String idProofType = "";
                // A visible self-proof layout means the self path, so the donor is the devotee and
                // the proof comes from identityProofSpinner. Otherwise the donor is the applicant
                // and donorIdProofSpinner supplies the proof. The prompt row is sent as an empty
                // string.
                if (selfProofLayout.getVisibility() == View.VISIBLE) {
                    body.put("donar_name", devoteeNameField.getText().toString());
                    idProofType = identityProofSpinner.getSelectedItemPosition() > 0 ? identityProofSpinner.getSelectedItem().toString() : "";
                } else {
                    body.put("donar_name", applicantNameField.getText().toString().trim());
                    idProofType = donorIdProofSpinner.getSelectedItemPosition() > 0 ? donorIdProofSpinner.getSelectedItem().toString() : "";
                }
                body.put("id_proof_type", idProofType);

            } else {
                // NRI bookings send empty location and proof values. The donor name comes from the
                // applicant section when it is shown, otherwise from the devotee name.
                body.put("state", "");
                body.put("district", "");
                body.put("mandal", "");
                body.put("id_proof_type", "");
                body.put("donar_name", applicantDetailsView.getVisibility() == View.VISIBLE ? applicantNameField.getText().toString().trim() : devoteeNameField.getText().toString());
            }
            // The relation is sent as "Self" when the relation spinner is still on its prompt row.
            body.put("donar_relation", relationSpinner.getSelectedItemPosition() > 0 ? relationSpinner.getSelectedItem().toString() : "Self");

            body.put("noof_rooms", roomsOrSuitesField.getText().toString());

            // Every entry writes the same key, so the last entry iterated wins. onCreateView
            // registers only the "docidproof" entry, so its file id is the one sent.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                body.put("id_proof_url", GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }

            body.put("temple_id", templeId);

            TraceUtils.logE(logTag, "Complete Json for Seva Book Transaction number: \n" + body.toString());
            url = Utils.getPropertyValue(activity, "domain");
            String json = body.toString();
            String loading = activity.getString(R.string.please_wait);
            httpPostTask.userRequest(loading, 10022, url, json);

        } catch (Exception ex) {
        }
    }

    /**
     * Shows the go-back confirmation and returns its result when the form has changes, and returns
     * false when nothing changed.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }


    /**
     * Joins the current text of the service, category, mobile and email views through the
     * inherited getCurrentText. Both the initial snapshot and later dirty checks use it.
     */
    public String getViewsDataForPrimary() {

        String primaryData = "";
        ArrayList<View> list = new ArrayList<>();
        list.add(serviceSpinner);
        list.add(categorySpinner);
        list.add(devoteeMobileField);
        list.add(emailField);
        primaryData = getCurrentText(list);

        return primaryData;
    }

    public boolean isDirty() {
        // The form counts as changed when the snapshot differs from the initial one (ignoring
        // case) or when the inherited isDirty flag is set, which the first donation continue does.
        // An exception counts as unchanged.
        try {
            String modifiedData = getViewsDataForPrimary();

            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);

            if (!initialFormData.equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            }

        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener;
        // otherwise these casts throw ClassCastException.
        super.onAttach(context);
        this.activity = (TAppFolio) context;
        interactionListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The keyboard is hidden first. Any exception, such
        // as a failed parse inside validation, ends the click without a message.
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            // After the donation section validates, the form is marked dirty and this continue
            // button is hidden, so the step runs once. The type spinner then decides which section
            // comes next.
            if (id == R.id.donationInfoContinueButton) {
                if (!validateDonationSelection()) {
                    return;
                }

                isDirty = true;

                donationInfoContinueButton.setVisibility(View.GONE);
                // The self type goes straight to the devotee section, prefilled with the stored
                // "surname firstname". Other types show the applicant section first with the user
                // as applicant and the devotee name cleared.
                if (typeSpinner.getSelectedItem().toString().equalsIgnoreCase("self")) {
                    donorTitleText.setText(activity.getString(R.string.donor_info));
                    devoteeDetailsView.setVisibility(View.VISIBLE);
                    devoteeNameField.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                    applicantNameField.setText("");
                    relationLayout.setVisibility(View.GONE);
                    devoteeMobileLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.VISIBLE);
                } else {
                    donorTitleText.setText(activity.getString(R.string.desc_details_doner));
                    relationLayout.setVisibility(View.VISIBLE);
                    devoteeMobileLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    applicantNameField.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                    devoteeNameField.setText("");
                    applicantDetailsView.setVisibility(View.VISIBLE);
                }

            } else if (id == R.id.devoteeDetailsContinueButton) {
                if (validateDevoteeDetails()) {
                    devoteeContinueButton.setVisibility(View.GONE);
                    if (activity.isNriUser()) {
                        paymentDetailsView.setVisibility(View.VISIBLE);
                        updateChargeTexts();
                    } else {
                        uploadProofsView.setVisibility(View.VISIBLE);
                    }
                }

            } else if (id == R.id.applicantDetailsContineButton) {
                if (validateApplicantDetails()) {
                    applicantContinueButton.setVisibility(View.GONE);
                    selfProofLayout.setVisibility(View.GONE);
                    donorTitleText.setText(activity.getString(R.string.desc_details_doner));
                    devoteeDetailsView.setVisibility(View.VISIBLE);
                }

            } else if (id == R.id.uploadDocContinueButton) {
                if (isValidUploads()) {
                    uploadContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                    updateChargeTexts();
                }

            } else if (id == R.id.proceedToPayButton) {
                if (validateDonationSelection() && validateDevoteeDetails() && validateApplicantDetails()) {
                    if (uploadProofsView.getVisibility() == View.VISIBLE && !isValidUploads()) {
                        return;
                    }

                    if (validateTerms()) {
                        showConfirmationDialog();
                    }
                }

            } else if (id == R.id.continueSubmitTV) {
                activity.closeDialog(confirmDialog);
                submitBooking();

            } else if (id == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog msgDetailDialog = MessageDialog.newInstance(activity.getString(R.string.terms_and_conditions)
                        , activity.getString(R.string.temple_donation_terms_n_conditions1)
                        , activity.getString(R.string.temple_donation_terms_n_conditions2));
                msgDetailDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");

            } else if (id == R.id.et_dob) {
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH); // Note: zero based!
                int day = now.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
                Calendar endDate = Calendar.getInstance();
                endDate.set(Calendar.MONTH, Calendar.DECEMBER);
                endDate.set(Calendar.DAY_OF_MONTH, 31);

                Calendar minDate = Calendar.getInstance();
                minDate.add(Calendar.DATE, 1);
                datePickerDialog.getDatePicker().setMaxDate(endDate.getTime().getTime());
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime().getTime());
                datePickerDialog.show();

            } else if (id == R.id.infoDocumentListIV) {
                activity.showDocumentListDialog(documentsJson);
            }

        } catch (Exception ex) {
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied on every call, before the cached-view return, so the resources
        // match the stored language index.
        String[] localeValues = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, localeValues[APIDao.getInstance(activity).getLocaleIndex()]);


        // Set before the cache check, so the search callback always points at this instance.
        callback = this;

        // The view is built only once; later calls reuse it with everything the user has entered.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_endowment_donate_temple, container, false);

        apiDao = APIDao.getInstance(activity);

        setHasOptionsMenu(true);

        View donationDetails = rootView.findViewById(R.id.sevaDetailsView);
        dobLayout = donationDetails.findViewById(R.id.dobLayout);
        dobField = donationDetails.findViewById(R.id.et_dob);
        dobLabel = donationDetails.findViewById(R.id.tv_dob);
        dobField.setOnClickListener(this);

        devoteeDetailsView = rootView.findViewById(R.id.devoteeDetailsView);
        applicantDetailsView = rootView.findViewById(R.id.applicantRelationDetailsView);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        relationMobileLayout = applicantDetailsView.findViewById(R.id.mobileNumberILRelation);
        relationEmailLayout = applicantDetailsView.findViewById(R.id.emailILRelation);
        relationMobileField = applicantDetailsView.findViewById(R.id.mobileNumberETRelation);
        relationEmailField = applicantDetailsView.findViewById(R.id.emailETRelation);

        devoteeMobileLayout = devoteeDetailsView.findViewById(R.id.mobileNumberIL);
        devoteeMobileField = devoteeDetailsView.findViewById(R.id.mobileNumberET);
        relationLayout = devoteeDetailsView.findViewById(R.id.relationRl);

        LinearLayout termsAndConditionsLayout = paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        termsCheckBox = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView readAllTermsAndConditionsTV = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        readAllTermsAndConditionsTV.setOnClickListener(this);
        termsAndConditionsLayout.setVisibility(View.VISIBLE);

        LinearLayout proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        // The application-wide upload map is cleared before this form registers its single entry,
        // so only that entry is present when submitBooking loops over the map.
        GOTServicesApplication.uploadKeyLabels.clear();

        // Without arguments, serviceId and maxRooms stay 0, no upload entry is registered and the
        // upload layout is not populated.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            serviceTitle = getArguments().getString("serviceTitle");

            UploadFile uploadFile = new UploadFile("docidproof", activity.getString(R.string.uploadIDProof), R.string.uploadIDProof);
            GOTServicesApplication.uploadKeyLabels.put("docidproof", uploadFile);

            maxRooms = 8;
            // Only these two service ids set a temple id; for any other id it stays empty in every
            // request.
            if (serviceId == Constants.MEESEVA_ENDOWMENT_SRI_LAXMI_NARSIHMA_YADAGIRIGUTTA_TEMPLE_DONATION || serviceId == Constants.INTERNATIONAL_SERVICE_SRI_LAXMI_NARSIHMA_YADAGIRIGUTTA_TEMPLE_DONATION) {
                templeId = "SLNS";
            }
            populateUploadLayout(proofsLayout);
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        TextView formTitleTV = rootView.findViewById(R.id.formTitleTV);
        formTitleTV.setText(serviceTitle);

        donationInfoContinueButton = donationDetails.findViewById(R.id.donationInfoContinueButton);
        donationInfoContinueButton.setOnClickListener(this);

        emailLayout = devoteeDetailsView.findViewById(R.id.emailIL);
        TextInputLayout idProofLayout = devoteeDetailsView.findViewById(R.id.idProofNumberIL);
        devoteeNameField = devoteeDetailsView.findViewById(R.id.NameEdt);
        fatherNameField = devoteeDetailsView.findViewById(R.id.fatherNameEdt);
        gothramField = devoteeDetailsView.findViewById(R.id.gothramNameEdt);
        addressField = devoteeDetailsView.findViewById(R.id.permanentAddressEdt);
        selfProofLayout = devoteeDetailsView.findViewById(R.id.spinnerProofSelf);
        idProofLayout.setVisibility(View.GONE);
        emailField = devoteeDetailsView.findViewById(R.id.emailET);
        emailField.setText(APIDao.getInstance(activity).getString("email", ""));
        EditText idNumberField = devoteeDetailsView.findViewById(R.id.idProofNumberET);
        sevaChargeText = devoteeDetailsView.findViewById(R.id.sevaChargeTV);
        userChargeText = devoteeDetailsView.findViewById(R.id.userChargeTV);
        totalChargeText = devoteeDetailsView.findViewById(R.id.totalChargeTV);

        TextView sevaChargesLabel = paymentDetailsView.findViewById(R.id.sevaChargesLabel);
        sevaChargesLabel.setText(activity.getString(R.string.select_donation_amt));
        idNumberField.setVisibility(View.GONE);

        paymentSevaChargeText = paymentDetailsView.findViewById(R.id.sevaChargeTV);
        paymentUserChargeText = paymentDetailsView.findViewById(R.id.userChargeTV);
        paymentTotalText = paymentDetailsView.findViewById(R.id.totalChargeTV);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        View totalAmountToBePaidLayout = paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout);
        totalAmountToBePaidLayout.setVisibility(View.VISIBLE);

        proceedToPayButton.setOnClickListener(this);
        proceedToPayButton.setVisibility(View.VISIBLE);

        View titleTV = paymentDetailsView.findViewById(R.id.titleTV);
        titleTV.setVisibility(View.VISIBLE);

        devoteeContinueButton = devoteeDetailsView.findViewById(R.id.devoteeDetailsContinueButton);
        devoteeContinueButton.setOnClickListener(this);

        applicantContinueButton = applicantDetailsView.findViewById(R.id.applicantDetailsContineButton);
        applicantContinueButton.setOnClickListener(this);

        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);

        ImageView documentListImage = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        TextView titleTVUp = uploadProofsView.findViewById(R.id.titleTVUp);
        documentListImage.setOnClickListener(this);
        titleTVUp.setText(activity.getString(R.string.id_donor));

        Spinner countrySpinner = devoteeDetailsView.findViewById(R.id.countrySpinner);
        stateSpinner = devoteeDetailsView.findViewById(R.id.stateSpinner);
        districtSpinner = devoteeDetailsView.findViewById(R.id.districtSpinner);
        mandalSpinner = devoteeDetailsView.findViewById(R.id.mandalSpinner);
        villageSpinner = devoteeDetailsView.findViewById(R.id.villageSpinner);

        donorTitleText = devoteeDetailsView.findViewById(R.id.titleTVDoner);

        stateNameField = devoteeDetailsView.findViewById(R.id.stateNameET);
        devoteeMobileField = devoteeDetailsView.findViewById(R.id.mobileNumberET);
        districtNameField = devoteeDetailsView.findViewById(R.id.districtNameET);
        mandalNameField = devoteeDetailsView.findViewById(R.id.mandalNameET);

        identityProofSpinner = devoteeDetailsView.findViewById(R.id.identityProofSpinner);
        spinnersAddressLayout = devoteeDetailsView.findViewById(R.id.spinnersAddressLayout);
        othersAddressLayout = devoteeDetailsView.findViewById(R.id.othersAddressLayout);

        countrySpinner.setOnItemSelectedListener(this);
        stateSpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        mandalSpinner.setOnItemSelectedListener(this);
        villageSpinner.setOnItemSelectedListener(this);
        identityProofSpinner.setOnItemSelectedListener(this);

        applicantNameField = applicantDetailsView.findViewById(R.id.applicantNameET);
        relationSpinner = devoteeDetailsView.findViewById(R.id.relationShipSpinner);
        relationSpinner.setOnItemSelectedListener(this);

        donorIdProofSpinner = applicantDetailsView.findViewById(R.id.identityProofSpinnerDonor);
        donorIdProofSpinner.setOnItemSelectedListener(this);

        // For NRI users the mobile fields are marked optional and the state, address spinner and
        // proof selectors are hidden, which the validators and submitBooking rely on.
        if (activity.isNriUser()) {
            relationMobileLayout.setHint(activity.getString(R.string.mobile_optional));
            devoteeMobileLayout.setHint(activity.getString(R.string.mobile_optional));
            stateSpinner.setVisibility(View.GONE);
            spinnersAddressLayout.setVisibility(View.GONE);
            selfProofLayout.setVisibility(View.GONE);
            donorIdProofSpinner.setVisibility(View.GONE);
        }

        applicationNumberField = donationDetails.findViewById(R.id.appliationNumberET);
        categorySpinner = donationDetails.findViewById(R.id.donationCategorySpinner);
        serviceSpinner = donationDetails.findViewById(R.id.donationServiceSpinner);
        typeSpinner = donationDetails.findViewById(R.id.donationTypeSpinner);
        amountSpinner = donationDetails.findViewById(R.id.donationAmountSpinner);
        roomsOrSuitesField = donationDetails.findViewById(R.id.roomsOrSuitesEdt);
        donationAmountField = donationDetails.findViewById(R.id.donationAmtEdt);

        // Recomputes the amount as the per-unit amount times the count. For example, an amount
        // pick of "2,500" and a count of 3 writes 7500, which also fires the amount watcher. A
        // count over the cap shows a toast and leaves the amount unchanged; an empty or zero count
        // puts back the spinner's text.
        roomsOrSuitesField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String roomsOrSuitesText = roomsOrSuitesField.getText().toString().trim();
                if (!TextUtils.isEmpty(roomsOrSuitesText) && Integer.parseInt(roomsOrSuitesText) > 0) {
                    if (serviceSpinner.getSelectedItem().toString().equalsIgnoreCase("rooms")) {
                        if (Integer.parseInt(roomsOrSuitesText) > maxRooms) {
                            activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.max_rooms, maxRooms)));
                            return;
                        }
                    } else {
                        if (Integer.parseInt(roomsOrSuitesText) > 3) {
                            activity.showToast(activity, activity.getString(R.string.p_e, activity.getString(R.string.max_suites)));
                            return;
                        }
                    }
                    int amount = Integer.parseInt(amountSpinner.getSelectedItem().toString().replaceAll(",", "")) * Integer.parseInt(roomsOrSuitesText);
                    donationAmountField.setText(String.format(Locale.ENGLISH, "%d", amount));
                    updateChargeTexts();
                } else {
                    donationAmountField.setText(amountSpinner.getSelectedItem().toString());
                }

            }
        });

        // Refreshes the charge labels whenever the amount field is not empty, including when the
        // service pick or the rooms watcher writes to it.
        donationAmountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    updateChargeTexts();
                }
            }
        });


        roomsOrSuitesLayout = donationDetails.findViewById(R.id.tilDonationSuitesOrRoooms);
        categorySpinner.setOnItemSelectedListener(this);
        typeSpinner.setOnItemSelectedListener(this);
        amountSpinner.setOnItemSelectedListener(this);
        serviceSpinner.setOnItemSelectedListener(this);

        // Static lists fill every spinner at first. The category, service, district, mandal,
        // village and relation lists are replaced later by server responses.
        Utils.setSpinnerValues(activity, categorySpinner, getResources().getStringArray(R.array.array_select_donate_cat));
        Utils.setSpinnerValues(activity, serviceSpinner, getResources().getStringArray(R.array.array_select_donate_ser));
        Utils.setSpinnerValues(activity, typeSpinner, getResources().getStringArray(R.array.array_select_donate_type));
        Utils.setSpinnerValues(activity, amountSpinner, getResources().getStringArray(R.array.array_select_donate_amt));
        Utils.setSpinnerValues(activity, relationSpinner, getResources().getStringArray(R.array.array_select_applicant_relation));
        Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
        Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, stateSpinner, getResources().getStringArray(R.array.array_select_state));
        Utils.setSpinnerValues(activity, countrySpinner, getResources().getStringArray(R.array.array_select_country));
        Utils.setSpinnerValues(activity, identityProofSpinner, getResources().getStringArray(R.array.array_select_id_proof_static));
        Utils.setSpinnerValues(activity, donorIdProofSpinner, getResources().getStringArray(R.array.array_select_id_proof_static));

        // Local users start with state position 1. That selection also fires onItemSelected, which
        // requests districts again and shows the spinner address layout.
        if (!activity.isNriUser()) {
            stateSpinner.setSelection(1);
            activity.getMeesevaDistrictDetails(this);
            activity.getMeeSevaEndowmentIdProofs(this);
        }

        // Relations are requested for both kinds of user, because the relation spinner is used on
        // the non-self path either way.
        activity.getMeeSevaEndowmentRelations(this);

        emailLayout.setVisibility(View.VISIBLE);
        // Prefills the names as "surname firstname" and both mobile fields from the stored
        // profile, before the snapshot below.
        devoteeNameField.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
        applicantNameField.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
        devoteeMobileField.setText(apiDao.getString("userMobileNumber", ""));
        relationMobileField.setText(apiDao.getString("userMobileNumber", ""));

        setOnEditorActionListner(idNumberField);

        // Transparent overlays sit above the spinners and open the search dialog. Each tag is the
        // covered spinner's id, which launchSpinnerSearch resolves.
        View categorySpinnerTransView = rootView.findViewById(R.id.donationCategorySpinnerTrans);
        categorySpinnerTransView.setTag(categorySpinner.getId());
        categorySpinnerTransView.setOnClickListener(onClickListener);

        View serviceSpinnerTransView = rootView.findViewById(R.id.donationServiceSpinnerTrans);
        serviceSpinnerTransView.setTag(serviceSpinner.getId());
        serviceSpinnerTransView.setOnClickListener(onClickListener);

        View typeSpinnerTransView = rootView.findViewById(R.id.donationTypeSpinnerTrans);
        typeSpinnerTransView.setTag(typeSpinner.getId());
        typeSpinnerTransView.setOnClickListener(onClickListener);

        View amountSpinnerTransView = rootView.findViewById(R.id.donationAmountSpinnerTrans);
        amountSpinnerTransView.setTag(amountSpinner.getId());
        amountSpinnerTransView.setOnClickListener(onClickListener);

        View relationSpinnerTransView = rootView.findViewById(R.id.relationShipSpinnerTrans);
        relationSpinnerTransView.setTag(relationSpinner.getId());
        relationSpinnerTransView.setOnClickListener(onClickListener);

        View donorIdProofSpinnerTransView = rootView.findViewById(R.id.identityProofSpinnerDonorTrans);
        donorIdProofSpinnerTransView.setTag(donorIdProofSpinner.getId());
        donorIdProofSpinnerTransView.setOnClickListener(onClickListener);

        View mandalSpinnerSpinnerTransView = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalSpinnerSpinnerTransView.setTag(mandalSpinner.getId());
        mandalSpinnerSpinnerTransView.setOnClickListener(onClickListener);

        View districtSpinnerSpinnerTransView = rootView.findViewById(R.id.districtSpinnerTrans);
        districtSpinnerSpinnerTransView.setTag(districtSpinner.getId());
        districtSpinnerSpinnerTransView.setOnClickListener(onClickListener);

        View villageSpinnerSpinnerTransView = rootView.findViewById(R.id.villageSpinnerTrans);
        villageSpinnerSpinnerTransView.setTag(villageSpinner.getId());
        villageSpinnerSpinnerTransView.setOnClickListener(onClickListener);

        View identityProofSpinnerTransView = rootView.findViewById(R.id.identityProofSpinnerTrans);
        identityProofSpinnerTransView.setTag(identityProofSpinner.getId());
        identityProofSpinnerTransView.setOnClickListener(onClickListener);

        // The snapshot is taken after prefilling, so the prefilled values do not count as user
        // edits.
        initialFormData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialFormData);

        relationEmailField.setText(APIDao.getInstance(activity).getString("email", ""));

        // The donation list is requested last, once every spinner and listener its response
        // touches exists.
        fetchDonationList(serviceName, this);

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        // i is the year, i1 the zero-based month and i2 the day. The picker values (Y, 2, 9)
        // display as "9/3/Y" and are stored as "Y/3/9", without zero padding.
        String date = i2 + "/" + (i1 + 1) + "/" + i;
        annadanaDate = i + "/" + (i1 + 1) + "/" + i2;
        try {
            dobField.setText(date);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onError(String errorMessage, int requestId) {
        // Request 501 errors go through showResDescMsg with its flag set; all other requests show
        // a plain toast.
        try {
            if (requestId == 501) {
                activity.showResDescMsg(errorMessage, true);
            } else {
                activity.showToast(activity, errorMessage);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onFinish(Object responseData, int requestId) {

        // Each case matches a request id. A response is a success only when resCode is "000".
        // Every list gets a prompt at index 0, so spinner position p lines up with array index p -
        // 1. Parse errors are swallowed.
        try {
            MessageDialog msgDialog;
            JSONObject jsonObject;
            String resCode;
            List<String> strings;
            switch (requestId) {
                // Mandal list. The array is kept so a later mandal pick can look up its id.
                case 503:
                    if (responseData == null) return;
                    TraceUtils.logE(logTag, "Mandal list: " + responseData.toString());
                    jsonObject = new JSONObject(responseData.toString());
                    resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        mandalsArray = jsonObject.optJSONArray("mandals");
                        strings = Utils.getStringListFromJson(mandalsArray, "name");
                        strings.add(0, activity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(activity, mandalSpinner, strings);
                    } else {

                        activity.removeMessageDialogFragByTag();
                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // Village list. Only the names are used, so the array is not kept.
                case 505:
                    if (responseData == null) return;
                    TraceUtils.logE(logTag, "Village list: " + responseData.toString());
                    jsonObject = new JSONObject(responseData.toString());
                    resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        strings = Utils.getStringListFromJson(jsonObject.optJSONArray("villages"), "name");
                        strings.add(0, activity.getString(R.string.select_village));
                        Utils.setSpinnerValues(activity, villageSpinner, strings);
                    } else {

                        activity.removeMessageDialogFragByTag();
                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // District list. The array is kept so district and mandal picks can look up
                // district ids.
                case 502:
                    if (responseData == null) return;
                    TraceUtils.logE(logTag, "District list: " + responseData.toString());
                    jsonObject = new JSONObject(responseData.toString());
                    resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        districtsArray = jsonObject.optJSONArray("districtdetails");
                        strings = Utils.getStringListFromJson(districtsArray, "name");
                        strings.add(0, activity.getString(R.string.district_star));
                        Utils.setSpinnerValues(activity, districtSpinner, strings);
                    } else {

                        activity.removeMessageDialogFragByTag();
                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // Donation list. Categories are deduplicated for the spinner, and the whole array
                // is kept for filtering services and amounts later. NRI user charges are replaced
                // only when the response has a non-empty value.
                case 10021:
                    if (responseData == null) return;
                    jsonObject = new JSONObject(responseData.toString());
                    resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        String lstDonations = Utils.getString(jsonObject, "lstdonations");
                        donationsArray = Utils.getJsonArray(lstDonations);
                        strings = Utils.getStringListFromJsonWithOutDuplicate(donationsArray, "category");
                        strings.add(0, activity.getString(R.string.select_donation_cat));
                        Utils.setSpinnerValues(activity, categorySpinner, strings);

                        if(activity.isNriUser() && !TextUtils.isEmpty(jsonObject.optString("int_donation_usercharges"))){
                            userCharges = jsonObject.optString("int_donation_usercharges");
                        }
                    } else {

                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 524:
                    if (responseData == null) return;
                    jsonObject = new JSONObject(responseData.toString());
                    resCode = jsonObject.optString("resCode");
                    TraceUtils.logE(logTag, "Seva Details: " + jsonObject);
                    if ("000".equalsIgnoreCase(resCode)) {

                    } else {
                        String resDesc = activity.getResDescMsg(jsonObject, "resDesc");
                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", resDesc);
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // Booking accepted. The returned transaction reference moves the flow on to
                // payment.
                case 10022:
                    if (responseData == null) return;
                    jsonObject = new JSONObject(responseData.toString());
                    resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        String transrefid = Utils.getString(jsonObject, "transrefid");
                        startPayment(transrefid);
                    } else {
                        String resDesc = activity.getResDescMsg(jsonObject, "resDesc");
                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", resDesc);
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // Seva names are loaded into the category spinner with the seva prompt.
                case 522:
                    if (responseData == null) return;
                    jsonObject = new JSONObject(responseData.toString());
                    resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        strings = Utils.getStringListFromJson(jsonObject.optJSONArray("sevas"), "name");
                        strings.add(0, activity.getString(R.string.select_seva_name));
                        Utils.setSpinnerValues(activity, categorySpinner, strings);
                    } else {
                        String resDesc = activity.getResDescMsg(jsonObject, "resDesc");
                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", resDesc);
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // Relation names fill the relation spinner.
                case 520:
                    if (responseData == null) return;
                    TraceUtils.logE(logTag, "Relations list: " + responseData.toString());
                    jsonObject = new JSONObject(responseData.toString());
                    resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        strings = Utils.getStringListFromJson(jsonObject.optJSONArray("relationDetail"), "name");
                        strings.add(0, activity.getString(R.string.select_relationship_with_applicant));
                        Utils.setSpinnerValues(activity, relationSpinner, strings);
                    } else {

                        String resDesc = activity.getResDescMsg(jsonObject, "resDesc");
                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", resDesc);
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // The whole response is kept as documentsJson for the document list dialog. On
                // success, the application number is shown and temples are requested for
                // serviceName; on failure, the block is logged against serviceTitle and the
                // message is shown.
                case 501:
                    if (responseData == null) return;
                    documentsJson = new JSONObject(responseData.toString());
                    resCode = documentsJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        String stringNew = Utils.getString(documentsJson, "applicationNo");
                        setApplicationNumber(stringNew);
                        activity.getMeeSevaEndowmentPopulateTemples(serviceName, this);
                    } else {
                        Utils.logServiceBlockToFirebase(activity, serviceTitle);
                        activity.showResDescMsg(documentsJson, "resDesc", true);
                    }
                    break;

                case 525:
                    if (responseData == null) return;
                    TraceUtils.logE(logTag, "ID Proof list: " + responseData.toString());
                    jsonObject = new JSONObject(responseData.toString());
                    resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        strings = Utils.getStringListFromJson(jsonObject.optJSONArray("proofOfDocuments"), "name");
                        strings.add(0, activity.getString(R.string.select_select_id_proof));
                    } else {

                        activity.removeMessageDialogFragByTag();
                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                // The service spinner is reset to the static batch list first, so a failure
                // response leaves that list in place.
                case 101:
                    if (responseData == null) return;
                    jsonObject = new JSONObject(responseData.toString());
                    Utils.setSpinnerValues(activity, serviceSpinner, getResources().getStringArray(R.array.array_select_seva_batch));
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        strings = Utils.getStringListFromJson(jsonObject.optJSONArray("batches"), "batchName");
                        strings.add(0, activity.getString(R.string.select_seva_batch));
                        Utils.setSpinnerValues(activity, serviceSpinner, strings);
                    } else {

                        msgDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                        msgDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    private void startPayment(String tranRefId) {
        // Builds the payment request body and wraps it in PaymentValues for
        // launchPaymentModeOptions. The amount is read back from the payment total label with the
        // symbol prefix removed. Any exception ends the method without a message.
        JSONObject body = new JSONObject();
        try {
            body.put("tid", System.currentTimeMillis() + "");
            if (activity.isNriUser()) {
                body.put("login_email", apiDao.getString("email", ""));
            } else {
                body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            }
            body.put("channel", "ANDROID");
            body.put("transrefid", tranRefId);
            body.put("temple_id", templeId);
            String rupeeSymbol = activity.getString(R.string.rupee_symbol) + " ";
            body.put("totalamount", paymentTotalText.getText().toString().replaceAll(rupeeSymbol, ""));

            TraceUtils.logE(logTag, "Complete Json for Seva Book Transaction number: \n" + body.toString());

            PaymentValues paymentValues = new PaymentValues();
            String rupeeSym = activity.getString(R.string.rupee_symbol) + " ";
            paymentValues.setAmountToBePaid(paymentTotalText.getText().toString().replaceAll(rupeeSym, ""));
            paymentValues.setBodyJson(body.toString());
            paymentValues.setServiceType(activity.isNriUser() ? "TEMPLES" : "MESEVA");
            paymentValues.setActionId(activity.isNriUser() ? "15" : "241");
            // For NRI users, the temple id is passed only for the international temple service,
            // and the mobile number comes from the devotee or the relation field depending on the
            // type.
            if (activity.isNriUser()) {
                if (serviceId == Constants.INTERNATIONAL_SERVICE_SRI_LAXMI_NARSIHMA_YADAGIRIGUTTA_TEMPLE_DONATION) {
                    paymentValues.setTempleId(templeId);
                }
                String number = typeSpinner.getSelectedItem().toString().equalsIgnoreCase("self") ? devoteeMobileField.getText().toString() : relationMobileField.getText().toString();
                paymentValues.setNriMobileNumber(number.trim());
            }

            paymentValues.setDescValue(serviceName);

            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Publishes the section and form titles again whenever the fragment is shown after being
        // hidden.
        if (!hidden) {
            interactionListener.onFragmentInteraction(activity.isNriUser() ? activity.getString(R.string.international_donations) : activity.getString(R.string.donations), serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int i, long l) {
        // One listener serves every spinner and branches on the spinner's id. Position 0 is a
        // prompt and most branches ignore it. Any exception leaves the remaining steps of that
        // branch undone.
        try {
            TraceUtils.logE(logTag, "Spinner position: " + i + ", id: " + l + ", TAG: " + spinner.getTag());

            if (spinner.getId() == R.id.donationCategorySpinner) {
                if (i > 0) {
                    TraceUtils.logE(logTag, "Seva spinner value: " + donationsArray.get(i - 1).toString() + ", id: " + l);

                    // These three categories need a date. Shashwatha Pujalu labels it as a puja
                    // date and the two annadana categories as an annadanam date.
                    if (categorySpinner.getSelectedItem().toString().equalsIgnoreCase("Nitya Annadana") ||
                            categorySpinner.getSelectedItem().toString().equalsIgnoreCase("Shashwatha Annadanam") ||
                            categorySpinner.getSelectedItem().toString().equalsIgnoreCase("Shashwatha Pujalu")) {
                        dobLayout.setVisibility(View.VISIBLE);
                        if (categorySpinner.getSelectedItem().toString().equalsIgnoreCase("Shashwatha Pujalu")) {
                            dobLabel.setText(activity.getString(R.string.puja_date));
                        } else {
                            dobLabel.setText(activity.getString(R.string.doannadanam));
                        }
                    } else {
                        dobLayout.setVisibility(View.GONE);
                    }
                    // A new category clears the amount, hides the rooms count and refills the
                    // services for that category, resetting the service spinner to its prompt.
                    donationAmountField.setText("");
                    roomsOrSuitesLayout.setVisibility(View.GONE);
                    List<String> stringsFromCategory = Utils.getStringsFromCategory(donationsArray, categorySpinner.getSelectedItem().toString(), "service");
                    stringsFromCategory.add(0, activity.getString(R.string.select_donation_ser));
                    Utils.setSpinnerValues(activity, serviceSpinner, stringsFromCategory);
                    serviceSpinner.setSelection(0);
                }
            } else if (spinner.getId() == R.id.donationTypeSpinner) {
                if (i <= 0) return;
                // The self type makes the user the devotee; other types make the user the
                // applicant and require a relation. Sections are switched only if they were
                // already revealed, so changing the type after continuing swaps them in place.
                if (typeSpinner.getSelectedItem().toString().equalsIgnoreCase("self")) {
                    devoteeNameField.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                    applicantNameField.setText("");
                    if (devoteeDetailsView.getVisibility() == View.VISIBLE) {
                        donorTitleText.setText(activity.getString(R.string.donor_info));
                        applicantDetailsView.setVisibility(View.GONE);
                        relationLayout.setVisibility(View.GONE);
                        devoteeMobileLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.VISIBLE);
                    }
                    if (applicantDetailsView.getVisibility() == View.VISIBLE) {
                        donorTitleText.setText(activity.getString(R.string.donor_info));
                        devoteeDetailsView.setVisibility(View.VISIBLE);
                        applicantDetailsView.setVisibility(View.GONE);
                        relationLayout.setVisibility(View.GONE);
                        devoteeMobileLayout.setVisibility(View.VISIBLE);
                        emailLayout.setVisibility(View.VISIBLE);
                    }
                    // Local self donors pick their own ID proof, so its selector is shown.
                    if (!activity.isNriUser()) {
                        selfProofLayout.setVisibility(View.VISIBLE);
                        identityProofSpinner.setVisibility(View.VISIBLE);
                    }
                } else {
                    applicantNameField.setText(String.format("%s %s", apiDao.getString("surname", ""), apiDao.getString("firstname", "")));
                    devoteeNameField.setText("");
                    relationLayout.setVisibility(View.VISIBLE);
                    devoteeMobileLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);

                    // On the non-self path the own-proof selector is hidden, because
                    // donorIdProofSpinner in the applicant section supplies the proof.
                    if (devoteeDetailsView.getVisibility() == View.VISIBLE) {
                        applicantDetailsView.setVisibility(View.VISIBLE);
                        identityProofSpinner.setVisibility(View.GONE);
                        donorTitleText.setText(activity.getString(R.string.desc_details_doner));
                    }
                }
            } else if (spinner.getId() == R.id.donationServiceSpinner) {
                if (i > 0) {
                    TraceUtils.logE(logTag, "Seva spinner value: " + donationsArray.get(i - 1).toString() + ", id: " + l);
                    // Only the Chowltry category asks for a count. A service named "rooms" gets
                    // room hints and any other gets suite hints.
                    if (categorySpinner.getSelectedItem().toString().equalsIgnoreCase("Chowltry")) {
                        roomsOrSuitesLayout.setVisibility(View.VISIBLE);
                        if (serviceSpinner.getSelectedItem().toString().equalsIgnoreCase("rooms")) {
                            roomsOrSuitesField.setHint(activity.getString(R.string.select_donation_room));
                            roomsOrSuitesLayout.setHint(activity.getString(R.string.select_donation_room));
                        } else {
                            roomsOrSuitesLayout.setHint(activity.getString(R.string.select_donation_suites));
                            roomsOrSuitesField.setHint(activity.getString(R.string.select_donation_suites));
                        }

                    } else {
                        roomsOrSuitesLayout.setVisibility(View.GONE);
                    }

                    // The first amount is written to the field before the prompt is inserted, and
                    // the filters are cleared so a length cap from an earlier pick does not cut
                    // it. If the amount list is empty, get(0) throws and this branch stops.
                    roomsOrSuitesField.setText("");
                    List<String> stringsAmount = Utils.getAmountStringsFromCategory(donationsArray, categorySpinner.getSelectedItem().toString(), serviceSpinner.getSelectedItem().toString(), "amount");
                    donationAmountField.setFilters(new InputFilter[0]);
                    donationAmountField.setText(stringsAmount.get(0));
                    stringsAmount.add(0, activity.getString(R.string.select_donation_amt));
                    Utils.setSpinnerValues(activity, amountSpinner, stringsAmount);

                    // Selecting position 1 fires this listener again for the amount spinner.
                    if (stringsAmount.size() > 1) {
                        // Select the first real amount by default.
                        amountSpinner.setSelection(1);
                    }
                    // General lets the user type an amount limited by the selected "min~max"
                    // entry; every other category keeps the fixed amount and disables the field.
                    if (categorySpinner.getSelectedItem().toString().equalsIgnoreCase("General")) {
                        donationAmountField.setEnabled(true);
                        donationAmountField.setText("");

                        setEditTextMaxLength(amountSpinner.getSelectedItem().toString().replaceAll(",", ""));
                    } else {
                        donationAmountField.setEnabled(false);
                    }
                    updateChargeTexts();

                }
            } else if (spinner.getId() == R.id.donationAmountSpinner) {
                if (i > 0) {
                    // The picked entry replaces the first one that the service set: for "General"
                    // a "min~max" range that sets the limits, otherwise the per-unit amount, which
                    // the rooms or suites watcher writes, times the count when one is entered.
                    if (categorySpinner.getSelectedItem().toString().equalsIgnoreCase("General")) {
                        setEditTextMaxLength(amountSpinner.getSelectedItem().toString().replaceAll(",", ""));
                    } else {
                        // Writing the same text back still fires the rooms watcher, which
                        // recomputes the amount from the new per-unit pick.
                        roomsOrSuitesField.setText(roomsOrSuitesField.getText().toString());
                    }
                }
            } else if (spinner.getId() == R.id.stateSpinner) {
                // Position 1 fetches districts and shows the spinner address; position 2 switches
                // to free-text fields. Any other position resets the district list.
                if (i == 1) {
                    activity.getMeesevaDistrictDetails(this);
                    spinnersAddressLayout.setVisibility(View.VISIBLE);
                    othersAddressLayout.setVisibility(View.GONE);
                } else if (i == 2) {
                    spinnersAddressLayout.setVisibility(View.GONE);
                    othersAddressLayout.setVisibility(View.VISIBLE);
                } else {
                    Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
                }

            } else if (spinner.getId() == R.id.districtSpinner) {

                // District position i maps to districtsArray index i - 1, whose id requests
                // mandals as 503. The mandal and village lists are reset right away and replaced
                // when the response arrives.
                if (i > 0) {
                    String distId = Utils.getString((JSONObject) districtsArray.get(i - 1), "id");
                    activity.getMeesevaMandalDetails(distId, 503, this);
                }
                Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
            } else if (spinner.getId() == R.id.mandalSpinner) {

                // Both ids come from the stored arrays, offset by the prompt row, and request
                // villages as 505. Relations are requested again as well.
                if (i > 0) {
                    String spinnerDistId = Utils.getString((JSONObject) districtsArray.get(districtSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalSpnerId = Utils.getString((JSONObject) mandalsArray.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
                    activity.getMeesevaVillageDetails(spinnerDistId, mandalSpnerId, 505, this);
                    activity.getMeeSevaEndowmentRelations(this);
                }

                Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void setEditTextMaxLength(String savedText) {
        // Expects "min~max", for example "1000~500000", which sets min 1000 and max 500000. Text
        // without "~" leaves strings[1] out of range and throws to the caller's catch. Nothing
        // happens until apiDao is set in onCreateView.
        String[] strings = new String[0];
        if (apiDao != null && !TextUtils.isEmpty(savedText)) {
            strings = savedText.split("~");
            minDonation = Long.parseLong(strings[0]);
            maxDonation = Long.parseLong(strings[1]);
            InputFilter[] FilterArray = new InputFilter[1];
            // The length filter caps the typed digits at the width of the maximum. A maximum of
            // 500000 allows 6 digits, so the field can still hold 999999, which
            // validateDonationSelection then rejects. A maximum of 0 (no upper bound) sets no cap.
            FilterArray[0] = new InputFilter.LengthFilter(String.valueOf(maxDonation).length());
            donationAmountField.setFilters(maxDonation > 0 ? FilterArray : new InputFilter[0]);
        }
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Publishes the NRI or local section title with serviceTitle to the host, and logs the
        // screen for analytics.
        super.onViewCreated(view, savedInstanceState);
        interactionListener.onFragmentInteraction(activity.isNriUser() ? activity.getString(R.string.international_donations) : activity.getString(R.string.donations), serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * Update spinner value
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        // Applies the position picked in the search dialog. If the selection changes, setSelection
        // fires onItemSelected as a direct pick would.
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * The dialog is kept in confirmDialog so that onClick can close it before submitting, and it
     * is given this fragment as its parent.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
