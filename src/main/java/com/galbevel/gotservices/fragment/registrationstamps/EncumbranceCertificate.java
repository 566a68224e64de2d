/*
 * Runs a staged Android form for applying for an encumbrance certificate. The user picks an EC
 * district and SRO, fetches the property record through a dialog and chooses a search period. They
 * then fill applicant, permanent-address and optional courier postal-address sections before
 * paying. Every network call goes out through HTTPPostTask with a numeric request code, and
 * onFinish and onError switch on that code to fill spinners, show charges or record the pincode
 * result. Spinners keep a prompt row at index 0, so each JSON lookup reads position minus one from
 * the array cached from the matching reply. Continue buttons in onClick reveal the sections in
 * order, and proceedToPayment finally reads every field, the cached arrays and the shown charges
 * into one payment body.
 */
package com.galbevel.gotservices.fragment.registrationstamps;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.EncumbranceDetailDialog;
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
 * Serves as its own click, spinner-selection, date-set and search-result listener, and receives
 * the HTTP callbacks too, so one instance handles every event of the form. Views are looked up
 * once in onCreateView and kept in fields for as long as the fragment lives.
 */
public class EncumbranceCertificate extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    private TAppFolio activity;
    private final String logTag = EncumbranceCertificate.class.getName();
    private Parent.OnFragmentInteractionListener fragmentListener;
    /**
     * deliveryTypeCode starts at "01", the code getDeliveryType returns when courier is not
     * chosen, and is reassigned each time charges are requested. initialFormData holds the spinner
     * snapshot taken at the end of onCreateView, which isDirty compares against.
     */
    private String serviceTitle, deptTitle, deliveryTypeCode = "01", initialFormData = "";
    private APIDao apiDao;
    private int serviceId;
    private View rootView, postalAddressLayout, postalAddressView, paymentDetailsView, permanentAddressView, docLayout;
    private EditText docNumberEditText, docYearEditText, fromDateEditText, toDateEditText;
    private Spinner districtPermanentSpinner, mandalPermanentSpinner, villagePermanentSpinner, postalDistrictSpinner, postalMandalSpinner, postalVillageSpinner, ecDistrictSpinner, sroSpinner;
    private EditText doorNoPermanentEditText, digitalPinPermanentEditText, localityPermanentEditText, postalDoorNoEditText, postalPinEditText, postalLocalityEditText;
    private EditText applicantNameEditText, ownerNameEditText, mobileEditText, aadhaarEditText, emailEditText, applicationNumberEditText;
    private LinearLayout courierAvailableLayout, addressDetailsLayout;
    private RadioGroup courierRadioGroup, addressRadioGroup;
    private TextView serviceChargeView, deliveryChargeView, totalChargeView, courierNoteView, userChargeView, challanView;
    private Button userContinueButton, permanentContinueButton, postalContinueButton, boundedContinueButton;
    private View boundedDetailsView, userView, buildingStructureView, openSiteLandView;
    private EditText houseNoEditText, oldHouseNoEditText, apartmentEditText, wardEditText, blockEditText, plotNoEditText, surveyNoEditText, villageAliasEditText;
    private EditText eastBoundEditText, westBoundEditText, northBoundEditText, southBoundEditText, extentEditText, builtUpEditText;
    private JSONObject responseJson, ecDetailsJson;
    /**
     * Each array holds the JSON rows behind one or more spinners, in the same order as the spinner
     * items after the prompt row, so the item at position p maps to element p - 1. For example,
     * the third listed district sits at position 3 and reads element 2. Postal district choices
     * also read permanentDistrictsArray, because both district spinners are filled from one reply.
     */
    private JSONArray ecDistrictsArray, sroArray, permanentDistrictsArray, permanentMandalsArray, permanentVillagesArray, postalMandalsArray, postalVillagesArray;
    private RadioButton courierCheckBox, sameAsPermanentRadio, differentAddressRadio;
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Set only by the pincode reply: true after a "000" code and false after any other code.
     * validatePostalAddress refuses a separate courier address until it is true.
     */
    private boolean pincodeValid = false;
    /**
     * Created on the first failed pincode reply and reused afterwards, so repeated failures reshow
     * one dialog instead of stacking new ones.
     */
    private MessageDialog pincodeMessageDialog;
    /**
     * Holds this fragment as the callback handed to launchSearch. The anonymous onClickListener
     * below uses it because inside that inner class "this" would be the listener rather than the
     * fragment.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Tag that marks the permanent-address continue button and pin field. onClick compares it
     * case-insensitively to tell the permanent continue button from the postal one, since both
     * share R.id.addressContinueButton.
     */
    private final String permanentTag = "perminant";

    /**
     * Any text change in a watched permanent-address field switches the postal choice to the
     * separate-address option, because the postal fields copied earlier do not follow later edits.
     * The watcher fires after every change, including programmatic setText calls.
     */
    private void addAddressChangeWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectDifferentAddress();
            }
        });
    }

    /**
     * Copies the permanent choices into the postal section and then locks it. The postal mandal
     * and village spinners are refilled from the permanent arrays before their positions are set,
     * because a position only names the same row when both spinners hold the same list. The postal
     * array fields then point at those same arrays, so proceedToPayment's position-minus-one
     * lookups stay aligned.
     */
    private void copyPermanentAddressToPostal() {
        // Copy PERMANENT address to POSTAL address
        postalDistrictSpinner.setSelection(districtPermanentSpinner.getSelectedItemPosition());
        postalMandalsArray = permanentMandalsArray;
        List<String> stringList = Utils.getStringListFromJson(postalMandalsArray, "name");
        stringList.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, stringList);
        postalMandalSpinner.setSelection(mandalPermanentSpinner.getSelectedItemPosition());

        postalVillagesArray = permanentVillagesArray;
        List<String> villageList = Utils.getStringListFromJson(postalVillagesArray, "name");
        villageList.add(0, activity.getString(R.string.select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, villageList);
        postalVillageSpinner.setSelection(villagePermanentSpinner.getSelectedItemPosition());

        postalDoorNoEditText.setText(doorNoPermanentEditText.getText().toString());
        // Setting the postal pin fires the postal pin watcher, which sends a server pincode check
        // when the copied pin is exactly six characters long.
        postalPinEditText.setText(digitalPinPermanentEditText.getText().toString());
        digitalPinPermanentEditText.setTag(permanentTag);

        postalLocalityEditText.setText(localityPermanentEditText.getText().toString());

        setPostalFieldsEnabled(false);
    }

    /**
     * Switches both the postal widgets and the search overlays of the postal spinners. Removing
     * the overlay click listeners matters because the search callback, selectedPosition, calls
     * setSelection without checking whether the spinner is enabled, so a live overlay could still
     * change a locked spinner.
     */
    private void setPostalFieldsEnabled(boolean enabled) {
        postalDistrictSpinner.setEnabled(enabled);
        postalMandalSpinner.setEnabled(enabled);
        postalVillageSpinner.setEnabled(enabled);

        View districtButton = rootView.findViewById(R.id.districtSpinnerTrans);
        View mandalBtn = rootView.findViewById(R.id.mandalSpinnerTrans);
        View villageBtn = rootView.findViewById(R.id.villageSpinnerTrans);
        if (enabled) {
            districtButton.setOnClickListener(onClickListener);
            mandalBtn.setOnClickListener(onClickListener);
            villageBtn.setOnClickListener(onClickListener);
        } else {
            districtButton.setOnClickListener(null);
            mandalBtn.setOnClickListener(null);
            villageBtn.setOnClickListener(null);
        }

        postalDoorNoEditText.setEnabled(enabled);
        postalPinEditText.setEnabled(enabled);
        postalLocalityEditText.setEnabled(enabled);
    }

    /**
     * Counts whole days from fromDate to toDate, both in dd/MM/yyyy form. Hours, minutes and
     * seconds are set to zero before subtracting, and the millisecond gap is divided by one day's
     * length and truncated. From the 1st to the 11th of a month this gives 10, equal dates give 0,
     * and a to-date before the from-date gives a negative count. Empty text or a parse failure
     * returns 0.
     */
    private int daysBetween(String fromDate, String toDate) {
        try {
            if (TextUtils.isEmpty(fromDate)) {
                return 0;
            }
            if (TextUtils.isEmpty(toDate)) {
                return 0;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date firstDate = sdf.parse(fromDate);
            Date secondDate = sdf.parse(toDate);

            Calendar startCal = Calendar.getInstance();
            startCal.setTime(firstDate);
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(secondDate);
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 0);
            endCal.set(Calendar.SECOND, 0);

            long diff = endCal.getTime().getTime() - startCal.getTime().getTime();
            // 24 * 60 * 60 * 1000 is the number of milliseconds in one day. Integer division drops
            // any part-day remainder.
            long difference = diff / (24 * 60 * 60 * 1000);

            return (int) difference;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return 0;
    }

    /**
     * Asks for the SRO list of one EC district. The reply arrives as request code 8, where
     * onFinish fills sroSpinner from sroList. The cache key ends with the EC district code, so
     * different districts get different keys.
     */
    private void requestEcDistrictDetails(String ecDistrictID, String revenueDistrictID) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_ec_district_sro_" + ecDistrictID);

        Item headerItems = APIConstants.getReqHeaders(activity);
        headerItems.setAttribute("Service", "meseva");
        headerItems.setAttribute("Action", "289");
        headerItems.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headerItems);
        TraceUtils.logE(logTag, "Request Headers: " + headerItems);

        httpPostTask.setContentType("application/json");
        JSONObject jsonBody = new JSONObject();
        try {
            // tid is the current epoch time in milliseconds written as text. Every request body in
            // this class builds its tid the same way, and mobileNo comes from the stored user
            // number, or "" when none is stored.
            jsonBody.put("tid", System.currentTimeMillis() + "");
            jsonBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonBody.put("channel", "ANDROID");

            jsonBody.put("revDistcode", ecDistrictID);
            jsonBody.put("distCode", revenueDistrictID);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String request = jsonBody.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 8, url, request);
    }

    /**
     * Maps the courier radio group to a delivery-type code. It returns "02" only when the courier
     * option is checked and "01" otherwise, including when nothing is checked.
     */
    private String getDeliveryType() {
        int selection = courierRadioGroup.getCheckedRadioButtonId();
        if (selection == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        }
        return "01";
    }

    /**
     * Requests the charge breakdown for the current period and delivery type. The reply arrives as
     * request code 7: on success onFinish hides the permanent continue button and calls
     * showCharges, and on failure it shows that button again. The dates are sent exactly as the
     * text fields hold them, so a call made before a period is picked sends empty strings.
     */
    private void requestCharges(String deliveryType) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        Item headerItems = APIConstants.getReqHeaders(activity);
        headerItems.setAttribute("Service", "meseva");
        headerItems.setAttribute("Action", "114");
        headerItems.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headerItems);
        TraceUtils.logE(logTag, "Request Headers: " + headerItems);

        httpPostTask.setContentType("application/json");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("tid", System.currentTimeMillis() + "");
            jsonBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonBody.put("channel", "ANDROID");

            jsonBody.put("Service", "ENCUMBRANCE");
            jsonBody.put("fromDate", fromDateEditText.getText().toString());
            jsonBody.put("toDate", toDateEditText.getText().toString());
            jsonBody.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String request = jsonBody.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 7, url, request);
    }

    /**
     * Checks the EC district, then the SRO, then the period, and stops at the first failure with a
     * toast. A spinner at position 0 or below is still on its prompt row and counts as unselected.
     * The period must span at least one whole day by daysBetween, so equal, reversed or unparsable
     * dates all fail.
     */
    private boolean validateSearchDates() {
        // Validate
        if (ecDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (sroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_sro));
            return false;
        }
        int diffInDays = daysBetween(fromDateEditText.getText().toString(), toDateEditText.getText().toString());
        TraceUtils.logE("differenceBetweenFromTo", "differenceBetweenFromTo: " + diffInDays);
        if (diffInDays <= 0) {
            activity.showToast(activity, activity.getString(R.string.from_to_date_diff_should_be_one_year));
            return false;
        }
        return true;
    }

    /**
     * Runs the same two spinner checks as the start of validateSearchDates, without the period. It
     * is used before opening the details dialog and again before payment.
     */
    private boolean validateDistrictAndSro() {
        // Validate
        if (ecDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (sroSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_sro));
            return false;
        }
        return true;
    }

    /**
     * Validates the permanent address from top to bottom. The district, mandal and village
     * spinners must be past their prompt rows. The door number must be non-blank with at least one
     * digit, the locality non-blank with at least one character, and the pin non-blank and
     * accepted by Utils.isPINValid. Spinner failures show a toast, while text failures set an
     * error on the field and focus it. The first failure ends the check, so only one message shows
     * at a time.
     */
    private boolean validatePermanentAddress() {
        if (districtPermanentSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (mandalPermanentSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }
        if (villagePermanentSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(doorNoPermanentEditText.getText().toString().trim())) {
            doorNoPermanentEditText.setError(activity.getString(R.string.p_e_door_number));
            doorNoPermanentEditText.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(doorNoPermanentEditText.getText().toString().trim())) {
            doorNoPermanentEditText.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            doorNoPermanentEditText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(localityPermanentEditText.getText().toString().trim())) {
            localityPermanentEditText.setError(activity.getString(R.string.p_e_landmark_locality));
            localityPermanentEditText.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(localityPermanentEditText.getText().toString().trim())) {
            localityPermanentEditText.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            localityPermanentEditText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(digitalPinPermanentEditText.getText().toString().trim())) {
            digitalPinPermanentEditText.setError(activity.getString(R.string.p_e_pin_code));
            digitalPinPermanentEditText.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(digitalPinPermanentEditText.getText().toString().trim())) {
            digitalPinPermanentEditText.setError(activity.getString(R.string.p_e_valid_pin_code));
            digitalPinPermanentEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks the postal address only for a courier delivery to a separate address. Without
     * courier, or with the same-as-permanent option checked, it passes at once. Otherwise it
     * applies the permanent-address rules to the postal fields and finally requires pincodeValid.
     * A pin that passes the local format test can therefore still fail with the
     * courier-not-available error until the server check succeeds.
     */
    private boolean validatePostalAddress() {
        // Validate
        if (!courierCheckBox.isChecked()) {
            return true;
        }
        if (sameAsPermanentRadio.isChecked()) {
            return true;
        }
        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }
        if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_e_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(postalDoorNoEditText.getText().toString().trim())) {
            postalDoorNoEditText.setError(activity.getString(R.string.p_e_door_number));
            postalDoorNoEditText.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(postalDoorNoEditText.getText().toString().trim())) {
            postalDoorNoEditText.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNoEditText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalLocalityEditText.getText().toString().trim())) {
            postalLocalityEditText.setError(activity.getString(R.string.p_e_landmark_locality));
            postalLocalityEditText.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(postalLocalityEditText.getText().toString().trim())) {
            postalLocalityEditText.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocalityEditText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalPinEditText.getText().toString().trim())) {
            postalPinEditText.setError(activity.getString(R.string.p_e_pin_code));
            postalPinEditText.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(postalPinEditText.getText().toString().trim())) {
            postalPinEditText.setError(activity.getString(R.string.p_e_valid_pin_code));
            postalPinEditText.requestFocus();
            return false;
        }

        if (!pincodeValid) {
            postalPinEditText.setError(activity.getString(R.string.courier_not_available));
            postalPinEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Only showCharges writes the total view, so an empty total means no successful charge reply
     * has arrived yet.
     */
    private boolean validateServiceCharges() {
        if (TextUtils.isEmpty(totalChargeView.getText())) {
            activity.showToast(activity, R.string.service_charges_required);
            return false;
        }
        return true;
    }

    /**
     * Checks Aadhaar first through Utils.isValidAadhaar, which receives the field itself and
     * reports its own error. The applicant name, owner name, mobile number and email follow, in
     * that order. An invalid email shows a toast instead of marking the field.
     */
    private boolean validateApplicantDetails() {
        if (!Utils.isValidAadhaar(activity, aadhaarEditText, false)) {
            return false;
        }

        if (TextUtils.isEmpty(applicantNameEditText.getText().toString().trim())) {
            applicantNameEditText.setError(activity.getString(R.string.p_e_applicant_name));
            applicantNameEditText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(ownerNameEditText.getText().toString().trim())) {
            ownerNameEditText.setError(activity.getString(R.string.p_e_property_owner_name));
            ownerNameEditText.requestFocus();
            return false;
        }

        if (!Utils.isMobileNumberValid(mobileEditText.getText().toString().trim())) {
            mobileEditText.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileEditText.requestFocus();
            return false;
        }
        if (!Utils.isEmailAddressValid(emailEditText.getText().toString().trim())) {
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            return false;
        }

        return true;
    }

    /**
     * Called by the courier radio group. The courier hint first shows a delivery charge of "0"
     * until showCharges rewrites it with the server figure. The recomputed delivery type is stored
     * in deliveryTypeCode and sent in a fresh charge request, so the totals follow the choice.
     */
    private void onCourierSelected(RadioGroup group, int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteView.setText(activity.getString(R.string.courier_yes_hint, "0"));
            courierAvailableLayout.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(activity.getString(R.string.courier_no_hint));
            courierAvailableLayout.setVisibility(View.GONE);
        }
        requestCharges(deliveryTypeCode = getDeliveryType());
    }

    /**
     * Both options show the address details. Same-as-permanent copies the permanent address and
     * locks the postal fields, while the other option unlocks them without clearing the copied
     * values.
     */
    private void onAddressOptionChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.sameAsPerminantAddrCheckBox) {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            copyPermanentAddressToPostal();
        } else {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalFieldsEnabled(true);
        }
    }

    /**
     * On the keyboard Done action, clicks the continue button of the section that owns the pin
     * field, so Done runs the same validation as tapping that button. It returns true for every
     * action, so the editor's default handling never runs for these two fields.
     */
    private boolean onPinEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Button nextButton = null;
            if (editText.getId() == R.id.pinETPerminant) {
                nextButton = permanentContinueButton;
            } else if (editText.getId() == R.id.pinET) {
                nextButton = postalContinueButton;
            }

            if (nextButton != null) {
                nextButton.callOnClick();
            }
            return true;
        }
        return true;
    }

    private void setApplicationNumber(String applicationNumber) {
        applicationNumberEditText.setText(applicationNumber);
    }

    /**
     * Shows the property sections and resets the later stages: the permanent-address and payment
     * sections are hidden and the continue buttons are visible again. A newly fetched record
     * therefore restarts the flow at the bounded-details step. The document number and year echo
     * the search values, each property field takes its key from the record, and the period fields
     * take the record's fromDate and toDate.
     */
    private void fillEcFields(JSONObject json, String searchDocNum, String searchDocYear) {
        docLayout.setVisibility(View.VISIBLE);
        buildingStructureView.setVisibility(View.VISIBLE);
        openSiteLandView.setVisibility(View.VISIBLE);
        boundedDetailsView.setVisibility(View.VISIBLE);
        userContinueButton.setVisibility(View.VISIBLE);
        permanentAddressView.setVisibility(View.GONE);
        permanentContinueButton.setVisibility(View.VISIBLE);
        boundedContinueButton.setVisibility(View.VISIBLE);
        paymentDetailsView.setVisibility(View.GONE);

        docNumberEditText.setText(searchDocNum);
        docYearEditText.setText(searchDocYear);

        houseNoEditText.setText(Utils.getString(json, "flatNo"));
        oldHouseNoEditText.setText(Utils.getString(json, "houseNo"));
        apartmentEditText.setText(Utils.getString(json, "apartment"));
        wardEditText.setText(Utils.getString(json, "ward"));
        blockEditText.setText(Utils.getString(json, "block"));
        plotNoEditText.setText(Utils.getString(json, "plotNo"));
        surveyNoEditText.setText(Utils.getString(json, "syNo"));
        villageAliasEditText.setText(Utils.getString(json, "bVillage"));
        eastBoundEditText.setText(Utils.getString(json, "east"));
        westBoundEditText.setText(Utils.getString(json, "west"));
        northBoundEditText.setText(Utils.getString(json, "north"));
        southBoundEditText.setText(Utils.getString(json, "south"));
        extentEditText.setText(Utils.getString(json, "extent"));
        builtUpEditText.setText(Utils.getString(json, "built"));

        fromDateEditText.setText(Utils.getString(json, "fromDate"));
        toDateEditText.setText(Utils.getString(json, "toDate"));
    }

    /**
     * Reads four amounts with optInt, so a missing or non-numeric key counts as 0, and shows each
     * as the rupee_symbol string, a space and the integer. The total is their sum: service 35,
     * user 10, delivery 0 and challan 0 show the symbol followed by 45. proceedToPayment later
     * strips that prefix to recover the numbers. A null reply leaves every view unchanged.
     */
    private void showCharges(JSONObject jsonObject) {
        if (jsonObject != null) {
            int serviceCharges = jsonObject.optInt("serviceAmount");
            int userCharges = jsonObject.optInt("userCharges");
            int deliveryCharges = jsonObject.optInt("deliveryCharges");
            int challanAmount = jsonObject.optInt("challanAmount");
            // When courier is checked, the hint is rebuilt with the real delivery charge,
            // replacing the "0" written by onCourierSelected.
            if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(activity.getString(R.string.courier_yes_hint, deliveryCharges + ""));
            } else {
                courierNoteView.setText(activity.getString(R.string.courier_no_hint));
            }

            serviceChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharges));
            challanView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challanAmount));
            deliveryChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), deliveryCharges));
            userChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharges));
            totalChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharges + deliveryCharges + userCharges + challanAmount));
        }
    }

    /**
     * Opens the details dialog for the chosen EC district and SRO, reading revDistcode and sroCode
     * from the cached arrays at spinner position minus one. The dialog cannot be cancelled. If a
     * lookup throws, for example because an array is still null, the error is logged and no dialog
     * is shown.
     */
    private void showEcDetailDialog() {
        try {
            EncumbranceDetailDialog dialog = new EncumbranceDetailDialog();
            dialog.setParent(this);
            String revDistCode = Utils.getString((JSONObject) ecDistrictsArray.get(ecDistrictSpinner.getSelectedItemPosition() - 1), "revDistcode");
            String sroCode = Utils.getString((JSONObject) sroArray.get(sroSpinner.getSelectedItemPosition() - 1), "sroCode");
            dialog.setDistrictId(revDistCode);
            dialog.setCancelable(false);
            dialog.setSroNumber(sroCode);
            dialog.show(activity.getSupportFragmentManager(), "ecDetailDialog");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Reveals the postal section and fetches charges for the current delivery type. If the payment
     * section is already visible, the postal continue button is hidden again, because that stage
     * has already been passed.
     */
    private void showPostalAddressSection() {
        postalAddressView.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);

        requestCharges(deliveryTypeCode = getDeliveryType());

        if (paymentDetailsView.getVisibility() == View.VISIBLE) {
            postalContinueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the payment body from every section and hands it to the activity, with the shown
     * total as the amount. Spinner rows are read at position minus one, so an unselected spinner
     * makes getJSONObject throw; the catch logs it and nothing is launched. The proceed-button
     * path validates every section before showing the confirm dialog that leads here. The fixed
     * state codes and action id are sent exactly as written.
     */
    private void proceedToPayment() {
        JSONObject json = new JSONObject();
        String deliveryType = getDeliveryType();
        try {
            json.put("tid", System.currentTimeMillis() + "");
            json.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("Channel", "ANDROID");

            json.put("Service", "ENCUMBRANCE");
            json.put("applicationNo", applicationNumberEditText.getText().toString());
            json.put("applicantName", applicantNameEditText.getText().toString());
            json.put("deliveryType", deliveryType);

            json.put("StateId", "2");
            json.put("ownerName", ownerNameEditText.getText().toString());
            json.put("emailId", emailEditText.getText().toString());
            json.put("phoneNo", mobileEditText.getText().toString());
            json.put("AadhaarNo", aadhaarEditText.getText().toString());

            json.put("perDoorNo", doorNoPermanentEditText.getText().toString());
            json.put("perLocality", localityPermanentEditText.getText().toString());
            json.put("perPincode", digitalPinPermanentEditText.getText().toString());
            // The permanent district, mandal and village rows are read once here and reused by the
            // branches below whenever the postal values repeat the permanent ones.
            JSONObject districtJson = permanentDistrictsArray.getJSONObject(districtPermanentSpinner.getSelectedItemPosition() - 1);
            JSONObject mandalJson = permanentMandalsArray.getJSONObject(mandalPermanentSpinner.getSelectedItemPosition() - 1);
            JSONObject villageJson = permanentVillagesArray.getJSONObject(villagePermanentSpinner.getSelectedItemPosition() - 1);
            json.put("perDistrict", Utils.getString(districtJson, "id"));
            json.put("perMandal", Utils.getString(mandalJson, "id"));
            json.put("perVillage", Utils.getString(villageJson, "id"));
            json.put("perState", "02");


            // Three cases fill the postal keys: courier to the permanent address (flag Y with
            // permanent values), courier to a separate address (flag N with postal fields), and no
            // courier (flag N with permanent values again). Every branch writes the same set of
            // postal keys, so the shape of the body does not depend on the choice.
            if (courierCheckBox.isChecked()) {
                // If the user wants to get the Certificate by Courier
                if (sameAsPermanentRadio.isChecked()) {
                    // Deliver to the permanent address
                    json.put("AddressFlag", "Y");

                    json.put("postalDoorNo", doorNoPermanentEditText.getText().toString());
                    json.put("postalLocality", localityPermanentEditText.getText().toString());
                    json.put("postalPincode", digitalPinPermanentEditText.getText().toString());
                    json.put("postalState", "02");

                    json.put("postalDistrict", Utils.getString(districtJson, "id"));
                    json.put("postalMandal", Utils.getString(mandalJson, "id"));
                    json.put("postalVillage", Utils.getString(villageJson, "id"));
                } else {
                    // Deliver to a separate postal address
                    json.put("AddressFlag", "N");

                    // The postal district row comes from permanentDistrictsArray because the
                    // district reply fills both district spinners with one list. The mandal and
                    // village rows come from the postal arrays, which were either loaded for the
                    // postal choices or copied from the permanent ones.
                    districtJson = permanentDistrictsArray.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    mandalJson = postalMandalsArray.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                    villageJson = postalVillagesArray.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);

                    json.put("postalState", "02");

                    // The door number and locality use the same postalDoorNo and postalLocality
                    // keys as the other branches.
                    json.put("postalDoorNo", postalDoorNoEditText.getText().toString());
                    json.put("postalLocality", postalLocalityEditText.getText().toString());
                    json.put("postalPincode", postalPinEditText.getText().toString());

                    json.put("postalDistrict", Utils.getString(districtJson, "id"));
                    json.put("postalMandal", Utils.getString(mandalJson, "id"));
                    json.put("postalVillage", Utils.getString(villageJson, "id"));
                }
            } else {
                // If the user dosen't wants to get certificate through Courier
                json.put("AddressFlag", "N");
                json.put("postalDoorNo", doorNoPermanentEditText.getText().toString());
                json.put("postalLocality", localityPermanentEditText.getText().toString());
                json.put("postalPincode", digitalPinPermanentEditText.getText().toString());
                json.put("postalState", "02");

                json.put("postalDistrict", Utils.getString(districtJson, "id"));
                json.put("postalMandal", Utils.getString(mandalJson, "id"));
                json.put("postalVillage", Utils.getString(villageJson, "id"));
            }

            // Payment Details
            String prefix = activity.getString(R.string.rupee_symbol) + " ";
            json.put("ServiceCharge", serviceChargeView.getText().toString().replaceAll(prefix, ""));
            json.put("UserCharge", userChargeView.getText().toString().replaceAll(prefix, ""));
            json.put("PostalCharge", deliveryChargeView.getText().toString().replaceAll(prefix, ""));
            json.put("chalanAmount", challanView.getText().toString().replaceAll(prefix, ""));
            json.put("TotalAmount", totalChargeView.getText().toString().replaceAll(prefix, ""));

            // The document district and SRO are read again from the EC arrays by spinner position.
            // The district sends distCode, while the details dialog was given revDistcode.
            JSONObject ecDistrictsJson = ecDistrictsArray.getJSONObject((ecDistrictSpinner.getSelectedItemPosition() - 1));
            JSONObject sroObject = sroArray.getJSONObject((sroSpinner.getSelectedItemPosition() - 1));
            json.put("docDistrict", Utils.getString(ecDistrictsJson, "distCode"));
            json.put("sroId", Utils.getString(sroObject, "sroCode"));

            json.put("docNo", docNumberEditText.getText().toString().trim());
            json.put("docYear", docYearEditText.getText().toString().trim());
            json.put("fromDate", fromDateEditText.getText().toString().trim());
            json.put("toDate", toDateEditText.getText().toString().trim());

            json.put("bldgFlatNo", houseNoEditText.getText().toString().trim());
            json.put("bldgOldHouseNo", oldHouseNoEditText.getText().toString().trim());
            json.put("bldgAprtment", apartmentEditText.getText().toString().trim());
            json.put("bldgWard", wardEditText.getText().toString().trim());
            json.put("bldgBlock", blockEditText.getText().toString().trim());
            // bldgVillageID comes from ecDetailsJson, the record stored by populateECDetails,
            // rather than from any field on screen. The same is true of ecSlno and sroJdn below.
            json.put("bldgVillageID", Utils.getString(ecDetailsJson, "bVillAlias"));
            json.put("bldgAliasVillage", villageAliasEditText.getText().toString().trim());

            json.put("agrlPlotNo", plotNoEditText.getText().toString().trim());
            json.put("agrlSurveyNo", surveyNoEditText.getText().toString().trim());
            json.put("agrlAliasVillage", "");

            json.put("bndreast", eastBoundEditText.getText().toString().trim());
            json.put("bndrwest", westBoundEditText.getText().toString().trim());
            json.put("bndrnorth", northBoundEditText.getText().toString().trim());
            json.put("bndrsouth", southBoundEditText.getText().toString().trim());
            json.put("bndrExtent", extentEditText.getText().toString().trim());
            json.put("bndrbuiltup", builtUpEditText.getText().toString().trim());

            json.put("ecSlno", Utils.getString(ecDetailsJson, "slNo"));
            json.put("sroJdn", Utils.getString(ecDetailsJson, "sroJdn"));

            TraceUtils.logE(logTag, "Complete Json for EC Transaction number: \n" + json.toString());
            // The same stripped total is used both as TotalAmount in the body and as the amount
            // passed to the payment screen.
            String serviceCharges = totalChargeView.getText().toString().replaceAll(prefix, "");

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(serviceCharges);
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberEditText.getText().toString());
            paymentValues.setBodyJson(json.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setActionId("98");
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void selectDifferentAddress() {
        sameAsPermanentRadio.setChecked(false);
        differentAddressRadio.setChecked(true);
    }

    /**
     * Asks the server whether a postal pin can be served. The reply arrives under
     * Constants.PINCODE_VALIDATOR in onFinish, which sets pincodeValid and the field's icon. The
     * cache key joins serviceId and the pin, so each pin gets its own key.
     */
    private void validatePincode(String pincode) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam(serviceId + "validate_pincode_" + pincode);

        Item headerItems = APIConstants.getReqHeaders(activity);
        headerItems.setAttribute("Service", "MESEVA");
        headerItems.setAttribute("Action", "151");
        headerItems.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headerItems);
        TraceUtils.logE(logTag, "Request Headers: " + headerItems);

        httpPostTask.setContentType("application/json");

        String tid = System.currentTimeMillis() + "";
        final JSONObject json = new JSONObject();
        try {
            json.put("tid", tid);
            json.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            json.put("channel", "ANDROID");
            json.put("pincode", pincode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String request = json.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, url, request);
    }

    /**
     * Returns false when isDirty finds no change, and otherwise returns whatever
     * displayGoBackConfirmation returns. The confirmation therefore appears only after the
     * district or SRO choice has changed or the bounded-details step has been passed.
     */
    @Override
    public boolean back() {

        if(isDirty()) {
            return displayGoBackConfirmation();
        }

        return false;
    }

    /**
     * Loads the EC district list. The reply arrives as request code 507, whose handler fills
     * ecDistrictSpinner from populateECDistrict and uses revDistname for the labels.
     */
    public void getECDistricts() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);

        httpPostTask.setCacheParam("meeseva_ec_distrits_95");

        Item headerItems = APIConstants.getReqHeaders(activity);
        headerItems.setAttribute("Service", "meseva");
        headerItems.setAttribute("Action", "286");
        headerItems.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headerItems);
        TraceUtils.logE("EC", "Request Headers: " + headerItems);

        httpPostTask.setContentType("application/json");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("tid", System.currentTimeMillis() + "");
            jsonBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonBody.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String request = jsonBody.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 507, url, request);
    }

    /**
     * Builds the same request as getECDistricts but tags it with code 502. The 502 handler fills
     * both the permanent and the postal district spinners from districtdetails.
     */
    public void getMeesevaDistrictDetails() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_ec_distrits_95");

        Item headerItems = APIConstants.getReqHeaders(activity);
        headerItems.setAttribute("Service", "meseva");
        headerItems.setAttribute("Action", "286");
        headerItems.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headerItems);
        TraceUtils.logE("EC", "Request Headers: " + headerItems);

        httpPostTask.setContentType("application/json");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("tid", System.currentTimeMillis() + "");
            jsonBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonBody.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String request = jsonBody.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 502, url, request);
    }

    /**
     * Requests mandals for a district under the caller's reqType. onFinish treats 503 as the
     * permanent list and 504 as the postal list, so the caller's code decides which spinner is
     * filled.
     */
    public void getMeesevaMandalDetails(String districtID, int reqType) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_ec_distrits_95");

        Item headerItems = APIConstants.getReqHeaders(activity);
        headerItems.setAttribute("Service", "meseva");
        headerItems.setAttribute("Action", "287");
        headerItems.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headerItems);
        TraceUtils.logE("EC", "Request Headers: " + headerItems);

        httpPostTask.setContentType("application/json");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("tid", System.currentTimeMillis() + "");
            jsonBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonBody.put("channel", "ANDROID");

            jsonBody.put("revDistcode", districtID);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String request = jsonBody.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), reqType, url, request);
    }

    /**
     * Requests villages for a district and mandal. onFinish fills the permanent village spinner
     * for code 505 and the postal one for 506.
     */
    public void getMeesevaVillageDetails(String districtID, String mandalId, int reqType) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_ec_distrits_95");

        Item headerItems = APIConstants.getReqHeaders(activity);
        headerItems.setAttribute("Service", "meseva");
        headerItems.setAttribute("Action", "288");
        headerItems.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headerItems);
        TraceUtils.logE("EC", "Request Headers: " + headerItems);

        httpPostTask.setContentType("application/json");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("tid", System.currentTimeMillis() + "");
            jsonBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonBody.put("channel", "ANDROID");

            jsonBody.put("revDistcode", districtID);
            jsonBody.put("mandalCode", mandalId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String request = jsonBody.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), reqType, url, request);
    }

    /**
     * Takes a text snapshot of the EC district and SRO spinners through getCurrentText. Comparing
     * two snapshots shows whether either choice has changed.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> dataViews = new ArrayList<>();
        dataViews.add(ecDistrictSpinner);
        dataViews.add(sroSpinner);
        return getCurrentText(dataViews);
    }

    /**
     * The form counts as changed when the snapshot differs from initialFormData, ignoring case, or
     * when the isDirty flag set after the bounded-details step is true. An exception while reading
     * is logged and treated as no change.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if (!initialFormData.equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * True when the same-as-permanent postal option is checked. onItemSelected uses it to avoid
     * resetting or reloading postal lists that were copied from the permanent address.
     */
    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * Once the host activity exists, sends the department and service titles to the host and logs
     * the screen view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host context must be both a TAppFolio and an OnFragmentInteractionListener; if it is
     * not, either cast throws ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Routes every click of the staged form. A button reveals the next section only after its own
     * section validates. Any exception from a branch is logged and not rethrown.
     */
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            if (v.getId() == R.id.boundedContinueButton) {
                if (!validateSearchDates()) {
                    return;
                }
                // Passing the bounded-details step sets the isDirty flag, so back() asks for
                // confirmation from then on even if the spinners are unchanged.
                isDirty = true;
                boundedContinueButton.setVisibility(View.GONE);
                userView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.getDetailsButton) {
                userContinueButton.setVisibility(View.VISIBLE);
                permanentContinueButton.setVisibility(View.VISIBLE);
                boundedContinueButton.setVisibility(View.VISIBLE);
                userView.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.GONE);
                docLayout.setVisibility(View.GONE);
                buildingStructureView.setVisibility(View.GONE);
                openSiteLandView.setVisibility(View.GONE);
                boundedDetailsView.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.GONE);
                docNumberEditText.setText("");
                docYearEditText.setText("");
                if (validateDistrictAndSro()) {
                    showEcDetailDialog();
                }
            } else if (v.getId() == R.id.periodFromDateET) {
                // The picker opens on today. Its minimum is today's month and day in the year
                // 1983, and the clicked field is stored as the picker's tag so printDifference
                // knows which field to fill.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(activity, this, year, month, day);
                dpd.getDatePicker().setTag(v);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, 1983);
                dpd.getDatePicker().setMinDate(cal.getTimeInMillis());
                dpd.show();
            } else if (v.getId() == R.id.periodToDateET) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, 1983);
                DatePickerDialog dpd = new DatePickerDialog(activity, this, year, month, day);
                dpd.getDatePicker().setMinDate(cal.getTimeInMillis());
                dpd.getDatePicker().setTag(v);
                dpd.show();  // show the datePicker
            } else if (v.getId() == R.id.et_dob) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(activity, this, year, month, day);
                dpd.getDatePicker().setTag(v);
                dpd.show();  // show the datePicker

            } else if (v.getId() == R.id.userContinueButton) {
                if (!validateApplicantDetails()) {
                    return;
                }
                userContinueButton.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.infoDocumentListIV) {
                activity.showDocumentListDialog(responseJson);
            } else if (v.getId() == R.id.addressContinueButton) {
                // A tag equal to "perminant" runs permanent validation, and any other tag, such as
                // the postal button's "postal", runs postal validation. A valid permanent address
                // reveals the postal section, which also sends a charge request.
                String homeTag = (String) v.getTag();

                if (permanentTag.equalsIgnoreCase(homeTag)) {
                    if (validatePermanentAddress()) {
                        permanentContinueButton.setVisibility(View.GONE);
                        postalAddressLayout.setVisibility(View.VISIBLE);
                        addressDetailsLayout.setVisibility(View.VISIBLE);
                        showPostalAddressSection();
                    }
                } else {
                    if (!validatePostalAddress()) {
                        return;
                    }
                    postalContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.continueSubmitTV) {
                // Confirming in the dialog closes it and then builds the payment request.
                activity.closeDialog(confirmDetailsDialog);
                proceedToPayment();
            } else if (v.getId() == R.id.proceedToPayButton) {
                // Before asking for confirmation, runs every validation in form order and stops at
                // the first failure.
                if (!validateDistrictAndSro()) {
                    return;
                }
                if (!validateApplicantDetails()) {
                    return;
                }
                if (!validatePermanentAddress()) {
                    return;
                }
                if (!validatePostalAddress()) {
                    return;
                }
                if (!validateServiceCharges()) {
                    return;
                }
                showConfirmationDialog();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Wires the whole form once. If rootView already exists it is returned at once, so listeners,
     * spinner fills and network requests are not repeated when the view is created again. The
     * locale and the search callback are set before that check on every call. On first creation it
     * caches every view, sets tags and listeners, fills the spinners with prompt-only lists,
     * pre-fills contact fields from stored user data, sends the district and application-number
     * requests, and takes the initial spinner snapshot last.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] arrayLocale = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, arrayLocale[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_encumbrance_certificate, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);

        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // The activity builds the prerequisites and description area inside rootView for this
        // service id and title.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        TextView noteTV = rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        noteTV.setText(Html.fromHtml(activity.getString(R.string.encumbrance_cert_note)));

        // 1st Section Init
        View docNumYearLayout = rootView.findViewById(R.id.ecDistrictSroView);
        docLayout = docNumYearLayout.findViewById(R.id.ecDocLayout);

        buildingStructureView = rootView.findViewById(R.id.ecBuildingStructureView);
        openSiteLandView = rootView.findViewById(R.id.ecOpenSiteAndAgricultureLandView);
        boundedDetailsView = rootView.findViewById(R.id.ecBoundedDetailsView);
        userView = rootView.findViewById(R.id.userView);
        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);
        LinearLayout dobLayout = userView.findViewById(R.id.dobLayout);
        applicationNumberEditText = userView.findViewById(R.id.appliationNumberET);
        TextInputLayout fatherNameIL = userView.findViewById(R.id.fatherNameIL);
        aadhaarEditText = userView.findViewById(R.id.aadharNumET);
        EditText rationCardEditText = userView.findViewById(R.id.rationCardNumET);
        applicantNameEditText = userView.findViewById(R.id.applicantNameET);
        ownerNameEditText = userView.findViewById(R.id.fatherNameET);
        mobileEditText = userView.findViewById(R.id.mobileNumberET);
        emailEditText = userView.findViewById(R.id.emailET);
        userView.findViewById(R.id.et_dob).setOnClickListener(this);

        doorNoPermanentEditText = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        digitalPinPermanentEditText = permanentAddressView.findViewById(R.id.pinETPerminant);
        // The permanent pin field carries the same "perminant" tag as the permanent continue
        // button.
        digitalPinPermanentEditText.setTag(permanentTag);
        localityPermanentEditText = permanentAddressView.findViewById(R.id.localityETPerminant);

        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);

        // Changes to the delivery-type spinner send a new charge request through onItemSelected.
        // The delivery type sent still comes from the courier radio group, not from this spinner.
        Spinner deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);

        postalDoorNoEditText = postalAddressView.findViewById(R.id.doorNumET);
        postalPinEditText = postalAddressView.findViewById(R.id.pinET);
        postalPinEditText.setTag("postal");
        postalLocalityEditText = postalAddressView.findViewById(R.id.localityET);

        courierAvailableLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        courierRadioGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressRadioGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);
        // Radio changes go to onCourierSelected and onAddressOptionChanged through method
        // references.
        courierRadioGroup.setOnCheckedChangeListener(this::onCourierSelected);
        addressRadioGroup.setOnCheckedChangeListener(this::onAddressOptionChanged);

        fromDateEditText = docNumYearLayout.findViewById(R.id.periodFromDateET);
        toDateEditText = docNumYearLayout.findViewById(R.id.periodToDateET);
        fromDateEditText.setTag("from");
        toDateEditText.setTag("to");
        fromDateEditText.setOnClickListener(this);
        toDateEditText.setOnClickListener(this);
        docNumberEditText = docNumYearLayout.findViewById(R.id.docNumberET);
        docYearEditText = docNumYearLayout.findViewById(R.id.documentYearET);
        ecDistrictSpinner = docNumYearLayout.findViewById(R.id.districtSpinnerForEC);
        sroSpinner = docNumYearLayout.findViewById(R.id.sroSpinnerForEC);
        ecDistrictSpinner.setOnItemSelectedListener(this);
        Button getDetailsButton = docNumYearLayout.findViewById(R.id.getDetailsButton);
        getDetailsButton.setOnClickListener(this);

        houseNoEditText = buildingStructureView.findViewById(R.id.flatNoET);
        oldHouseNoEditText = buildingStructureView.findViewById(R.id.oldHouseNumET);
        apartmentEditText = buildingStructureView.findViewById(R.id.apartmentET);
        wardEditText = buildingStructureView.findViewById(R.id.wardET);
        blockEditText = buildingStructureView.findViewById(R.id.blockET);
        Spinner villageBuildingSpinner = buildingStructureView.findViewById(R.id.villageSpinnerForEC);

        plotNoEditText = openSiteLandView.findViewById(R.id.plotNosET);
        surveyNoEditText = openSiteLandView.findViewById(R.id.inSurveyNosET);
        villageAliasEditText = openSiteLandView.findViewById(R.id.villageAliasET);
        Spinner villageAgriculturalSpinner = openSiteLandView.findViewById(R.id.agriculturVillageSpinnerForEC);

        eastBoundEditText = boundedDetailsView.findViewById(R.id.eastBoundT);
        westBoundEditText = boundedDetailsView.findViewById(R.id.westBoundT);
        northBoundEditText = boundedDetailsView.findViewById(R.id.northBoundT);
        southBoundEditText = boundedDetailsView.findViewById(R.id.southBoundT);
        extentEditText = boundedDetailsView.findViewById(R.id.extentBoundET);
        builtUpEditText = boundedDetailsView.findViewById(R.id.builtupBoundET);
        boundedContinueButton = boundedDetailsView.findViewById(R.id.boundedContinueButton);
        boundedContinueButton.setOnClickListener(this);

        districtPermanentSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        // The "perminant" and "postal" tags on the address spinners only show up in
        // onItemSelected's log line; routing there uses view ids.
        districtPermanentSpinner.setTag("perminant");
        postalDistrictSpinner.setTag("postal");
        districtPermanentSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        mandalPermanentSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
        mandalPermanentSpinner.setTag("perminant");
        postalMandalSpinner.setTag("postal");
        mandalPermanentSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);

        villagePermanentSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        villagePermanentSpinner.setOnItemSelectedListener(this);

        // Editing the permanent address switches the postal choice to a separate address
        addAddressChangeWatcher(doorNoPermanentEditText);
        addAddressChangeWatcher(digitalPinPermanentEditText);
        addAddressChangeWatcher(localityPermanentEditText);

        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);

        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentContinueButton.setTag("perminant");
        permanentContinueButton.setOnClickListener(this);

        // The postal continue button has the same id as the permanent one, so its "postal" tag is
        // what sends onClick to postal validation.
        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        differentAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanView = paymentDetailsView.findViewById(R.id.challanTV);
        paymentDetailsView.findViewById(R.id.proceedToPayButton).setOnClickListener(this);

        getECDistricts();
        courierCheckBox = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // Contact fields are pre-filled from stored profile keys, and each missing key gives an
        // empty string.
        mobileEditText.setText(apiDao.getString("userMobileNumber", ""));
        emailEditText.setText(apiDao.getString("email", ""));
        applicantNameEditText.setText(apiDao.getString("firstname", ""));
        aadhaarEditText.setText(apiDao.getString("aadhar", ""));

        // Every spinner starts with a prompt-only array, so position 0 is the prompt row that the
        // validations treat as unselected.
        Utils.setSpinnerValues(activity, ecDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_sro));
        Utils.setSpinnerValues(activity, villageBuildingSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, villageAgriculturalSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, districtPermanentSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, mandalPermanentSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, villagePermanentSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        // Hides fields this service does not use and relabels the father-name field as the
        // property owner name, which is the field ownerNameEditText reads.
        rationCardEditText.setVisibility(View.GONE);
        dobLayout.setVisibility(View.GONE);
        fatherNameIL.setHint(activity.getString(R.string.property_owner_name));
        userView.findViewById(R.id.applicantGenderTV).setVisibility(View.GONE);
        userView.findViewById(R.id.radioGroupGender).setVisibility(View.GONE);

        activity.getMeesevaDistrictDetails(this);

        // Set next keys for views
        applicantNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ownerNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on either pin field clicks that section's continue button, through
        // onPinEditorAction.
        setOnEditorActionListner(digitalPinPermanentEditText);
        setOnEditorActionListner(postalPinEditText);

        // The postal pin watcher sends a server check once the text is exactly six characters
        // long. Other non-empty lengths only clear the right-hand icon, and pincodeValid keeps its
        // last value until the next reply. Empty text does nothing.
        postalPinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!TextUtils.isEmpty(s != null ? s.toString() : null)) {
                        if (s.toString().length() == 6) {
                            validatePincode(s.toString());
                        } else {
                            postalPinEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each overlay view is tagged with the id of one spinner, and onClickListener looks that
        // id up to open a searchable list whose result sets the spinner.
        View suggestionLayout;
        suggestionLayout = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        suggestionLayout.setTag(districtPermanentSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        suggestionLayout = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        suggestionLayout.setTag(mandalPermanentSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        suggestionLayout = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        suggestionLayout.setTag(villagePermanentSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        suggestionLayout = rootView.findViewById(R.id.districtSpinnerTrans);
        suggestionLayout.setTag(postalDistrictSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        suggestionLayout = rootView.findViewById(R.id.mandalSpinnerTrans);
        suggestionLayout.setTag(postalMandalSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        suggestionLayout = rootView.findViewById(R.id.villageSpinnerTrans);
        suggestionLayout.setTag(postalVillageSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        suggestionLayout = rootView.findViewById(R.id.districtSpinnerForECTrans);
        suggestionLayout.setTag(ecDistrictSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        suggestionLayout = rootView.findViewById(R.id.sroSpinnerForECTrans);
        suggestionLayout.setTag(sroSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        suggestionLayout = rootView.findViewById(R.id.villageSpinnerForECTrans);
        suggestionLayout.setTag(villageBuildingSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        suggestionLayout = rootView.findViewById(R.id.agriculturVillageSpinnerForECTrans);
        suggestionLayout.setTag(villageAgriculturalSpinner.getId());
        suggestionLayout.setOnClickListener(onClickListener);

        activity.getApplicationNumberDetails(1, "ENCUMBRANCE", true, this);

        // The snapshot is taken after every spinner has its prompt list, so back() sees no change
        // until the user picks something.
        initialFormData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialFormData);

        return rootView;
    }

    /**
     * Builds a dd/MM/yyyy string with zero padding. monthOfYear counts from zero, so day 5 with
     * monthOfYear 8 gives "05" and "09". Today is formatted and parsed back the same way, so both
     * dates fall at midnight, and printDifference receives the picked date first and today second.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String day, month;
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = dayOfMonth + "";
        }
        if (monthOfYear < 9) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = (monthOfYear + 1) + "";
        }
        String date = day + "/" + month + "/" + year;
        String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date startDate = sdf.parse(currentDate);
            Date endDate = sdf.parse(date);
            printDifference(endDate, startDate, date, view);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * For code 7 the permanent continue button comes back and payment details are hidden, matching
     * the failed-charges path in onFinish. For code 501 the server description is shown, and for
     * any other code the raw reply appears as a toast.
     */
    @Override
    public void onError(String response, int reqType) {
        try {
            switch (reqType) {
                case 7: {
                    permanentContinueButton.setVisibility(View.VISIBLE);
                    paymentDetailsView.setVisibility(View.GONE);
                }
                break;
                case 501: {
                    activity.showResDescMsg(response, true);
                }
                break;
                default: {
                    activity.showToast(activity, response);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Each reply is parsed as JSON, and only "000" in resCode counts as success; other codes show
     * the server's resDesc. A null reply is skipped, and a parse error is logged by the outer
     * catch.
     */
    @Override
    public void onFinish(Object response, int reqType) {
        try {
            switch (reqType) {
                case 501: {
                    if (response != null) {
                        // The parsed reply is kept in responseJson, which the document-list info
                        // button later passes to the activity. A reply without "000" is also
                        // logged as a service block.
                        responseJson = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                            setApplicationNumber(Utils.getString(responseJson, "applicationNo"));
                        } else {
                            Utils.logServiceBlockToFirebase(activity, serviceTitle);
                            activity.showResDescMsg(responseJson, "resDesc", true);
                        }
                    }
                }
                break;
                case 8: {
                    if (response != null) {
                        TraceUtils.logE(logTag, "SRO list for EC: " + response.toString());
                        JSONObject json = new JSONObject(response.toString());
                        String resCode = json.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            sroArray = json.optJSONArray("sroList");
                            // Labels come from sroName, and the prompt row is put at index 0 so
                            // that each spinner position is one more than its index in sroArray.
                            List<String> sroList = Utils.getStringListFromJson(sroArray, "sroName");
                            sroList.add(0, activity.getString(R.string.select_sro));
                            Utils.setSpinnerValues(activity, sroSpinner, sroList);
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                }
                break;
                case 507: {
                    if (response != null) {
                        TraceUtils.logE(logTag, "District list for EC: " + response.toString());
                        JSONObject json = new JSONObject(response.toString());
                        String resCode = json.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            // The EC district array is replaced and ecDistrictSpinner is refilled,
                            // with revDistname for the labels and the district prompt at index 0.
                            ecDistrictsArray = json.optJSONArray("populateECDistrict");
                            List<String> districtList = Utils.getStringListFromJson(ecDistrictsArray, "revDistname");
                            districtList.add(0, activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, ecDistrictSpinner, districtList);
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                }
                break;
                case 502: {
                    if (response != null) {
                        TraceUtils.logE(logTag, "District list: " + response.toString());
                        JSONObject json = new JSONObject(response.toString());
                        String resCode = json.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            // Both district spinners get the same list, which is why postal
                            // district lookups read permanentDistrictsArray.
                            permanentDistrictsArray = json.optJSONArray("districtdetails");
                            List<String> districtList = Utils.getStringListFromJson(permanentDistrictsArray, "name");
                            districtList.add(0, activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, districtPermanentSpinner, districtList);

                            Utils.setSpinnerValues(activity, postalDistrictSpinner, districtList);
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                }
                break;
                case 503:
                case 504: {
                    if (response != null) {
                        TraceUtils.logE(logTag, "Mandal list: " + response.toString());
                        JSONObject json = new JSONObject(response.toString());
                        String resCode = json.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            // 503 replaces the permanent mandal array and spinner, and 504
                            // replaces the postal ones; each list keeps the mandal prompt at index
                            // 0.
                            if (reqType == 503) {
                                permanentMandalsArray = json.optJSONArray("mandals");
                                List<String> mandalList = Utils.getStringListFromJson(permanentMandalsArray, "name");
                                mandalList.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, mandalPermanentSpinner, mandalList);
                            } else if (reqType == 504) {
                                postalMandalsArray = json.optJSONArray("mandals");
                                List<String> mandalList = Utils.getStringListFromJson(postalMandalsArray, "name");
                                mandalList.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, postalMandalSpinner, mandalList);
                            }
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                }
                break;
                case 505:
                case 506: {
                    if (response != null) {
                        TraceUtils.logE(logTag, "Village list: " + response.toString());
                        JSONObject json = new JSONObject(response.toString());
                        String resCode = json.optString("resCode");

                        if ("000".equalsIgnoreCase(resCode)) {
                            // 505 replaces the permanent village array and spinner, and 506
                            // replaces the postal ones, in the same way as the mandal case above.
                            if (reqType == 505) {
                                permanentVillagesArray = json.optJSONArray("villages");
                                List<String> villageList = Utils.getStringListFromJson(permanentVillagesArray, "name");
                                villageList.add(0, activity.getString(R.string.select_village));
                                Utils.setSpinnerValues(activity, villagePermanentSpinner, villageList);
                            } else if (reqType == 506) {
                                postalVillagesArray = json.optJSONArray("villages");
                                List<String> villageList = Utils.getStringListFromJson(postalVillagesArray, "name");
                                villageList.add(0, activity.getString(R.string.select_village));
                                Utils.setSpinnerValues(activity, postalVillageSpinner, villageList);
                            }
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                }
                break;
                case 7: {
                    if (response != null) {
                        final JSONObject chargesJson = new JSONObject(response.toString());
                        // On success the permanent continue button stays hidden and the amounts
                        // are shown. On failure the button comes back and the payment section is
                        // hidden, so the user must pass the address step again before paying.
                        if ("000".equalsIgnoreCase(chargesJson.optString("resCode"))) {
                            permanentContinueButton.setVisibility(View.GONE);
                            showCharges(chargesJson);
                        } else {
                            permanentContinueButton.setVisibility(View.VISIBLE);
                            activity.showResDescMsg(chargesJson, "resDesc");
                            if (paymentDetailsView.getVisibility() == View.VISIBLE) {
                                paymentDetailsView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
                case Constants.PINCODE_VALIDATOR: {
                    if (response != null) {
                        TraceUtils.logE(logTag, "Pincode Response: " + response.toString());
                        JSONObject json = new JSONObject(response.toString());
                        String resCode = json.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            // Success marks the pin as serviceable, clears any field error and
                            // shows the tick icon; validatePostalAddress reads pincodeValid.
                            pincodeValid = true;
                            postalPinEditText.setError(null);
                            postalPinEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                        } else {
                            if (addressRadioGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                                // Pincode not serviceable: switch to a separate postal address
                                selectDifferentAddress();
                            }
                            postalPinEditText.setError(null);
                            postalPinEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);

                            // The dialog is built from the first failed reply only. Later failures
                            // reshow that same dialog, with its first message, whenever it is not
                            // already visible.
                            if (pincodeMessageDialog == null) {
                                pincodeMessageDialog = activity.showResDescMsgs(json, "resDesc");
                            }
                            if (!pincodeMessageDialog.isVisible()) {
                                pincodeMessageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                            }
                            pincodeValid = false;
                        }
                    }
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
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Routes spinner selections by view id. Choosing a parent level resets its child spinners to
     * prompt lists before asking for new children, so old mandals or villages never stay paired
     * with a new district. Changes to the permanent address also switch the postal option to a
     * separate address.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                requestCharges(deliveryTypeCode = getDeliveryType());
            } else if (parent.getId() == R.id.districtSpinnerForEC) {
                // The SRO spinner is reset to its prompt list before the new district's SROs are
                // requested, so an SRO from the previous district cannot stay selected.
                Utils.setSpinnerValues(activity, sroSpinner, getResources().getStringArray(R.array.array_select_sro));
                requestEcDistrictDetails(Utils.getString((JSONObject) ecDistrictsArray.get(position - 1), "revDistcode"), Utils.getString((JSONObject) ecDistrictsArray.get(position - 1), "distCode"));
            } else if (parent.getId() == R.id.districtSpinnerPerminant) {
                Utils.setSpinnerValues(activity, mandalPermanentSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, villagePermanentSpinner, getResources().getStringArray(R.array.array_select_village));
                selectDifferentAddress();
                if (position > 0) {
                    activity.getMeesevaMandalDetails(Utils.getString((JSONObject) permanentDistrictsArray.get(position - 1), "id"), 503, this);
                }
            } else if (parent.getId() == R.id.districtSpinner) {
                // While same-as-permanent is checked, the reset and reload are skipped.
                // copyPermanentAddressToPostal sets this spinner's selection, and without this
                // check that change would wipe the mandal and village lists it has just copied.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (position > 0) {
                    if (!isSameAsPostalChecked()) {
                        activity.getMeesevaMandalDetails(Utils.getString((JSONObject) permanentDistrictsArray.get(position - 1), "id"), 504, this);
                    }
                }
            } else if (parent.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(activity, villagePermanentSpinner, getResources().getStringArray(R.array.array_select_village));
                selectDifferentAddress();
                if (position > 0) {
                    // Both ids are read from the current spinner positions minus one, so the
                    // mandal row must belong to the district chosen when the mandal list was
                    // loaded.
                    String districtId = Utils.getString((JSONObject) permanentDistrictsArray.get(districtPermanentSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) permanentMandalsArray.get(mandalPermanentSpinner.getSelectedItemPosition() - 1), "id");
                    activity.getMeesevaVillageDetails(districtId, mandalId, 505, this);
                }
            } else if (parent.getId() == R.id.mandalSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (position > 0) {
                    // The ids are computed even while same-as-permanent is checked; only the
                    // village request is skipped.
                    String districtId = Utils.getString((JSONObject) permanentDistrictsArray.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) postalMandalsArray.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");
                    if (!isSameAsPostalChecked()) {
                        activity.getMeesevaVillageDetails(districtId, mandalId, 506, this);
                    }
                }
            } else if (parent.getId() == R.id.villageSpinnerPerminant) {
                selectDifferentAddress();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * Keeps the fetched record in ecDetailsJson, which proceedToPayment and printDifference read
     * later, and then fills the visible fields from it.
     */
    public void populateECDetails(JSONObject response, String searchDocNumber, String searchDocYear) {
        ecDetailsJson = response;
        fillEcFields(response, searchDocNumber, searchDocYear);
    }

    /**
     * startDate is the picked date and endDate is today, so the day count is positive only when
     * the picked date is before today; today or a later date shows a toast. A past date is then
     * checked against the record's fromDate, or a fixed earliest date when no record has one. A
     * date before that limit shows a message with the limit in place of !FROM_DATE!. Otherwise the
     * date fills the tagged field and the later sections are reset.
     */
    public void printDifference(Date startDate, Date endDate, String date, DatePicker datePicker) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Integer division truncates, so a picked date that is earlier by less than a full day,
        // such as today, gives 0 and is rejected.
        long elapsedDays = different / daysInMilli;

        if (elapsedDays <= 0) {
            String dateMsg = activity.getString(R.string.date_should_not_future);
            activity.showToast(activity, dateMsg);
        } else {
            if (datePicker.getTag() != null) {
                // Date Validation
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                String fromDate = Utils.getString(ecDetailsJson, "fromDate");
                if (TextUtils.isEmpty(fromDate)) {
                    fromDate = "01/01/1983";
                }
                try {
                    Date startDateComd = sdf.parse(fromDate);
                    Date endDateCmpd = sdf.parse(date);

                    Calendar startDate1 = Calendar.getInstance();
                    startDate1.setTime(startDateComd);
                    Calendar endDate1 = Calendar.getInstance();
                    endDate1.setTime(endDateCmpd);

                    if (endDate1.getTimeInMillis() < startDate1.getTimeInMillis()) {
                        String msg = activity.getString(R.string.doc_date_less_than_01_01_1983);
                        msg = msg.replaceAll("!FROM_DATE!", fromDate);
                        activity.showToast(activity, msg);
                    } else {
                        ((EditText) datePicker.getTag()).setText(date);
                        // On successful selection
                        docLayout.setVisibility(View.VISIBLE);
                        buildingStructureView.setVisibility(View.VISIBLE);
                        openSiteLandView.setVisibility(View.VISIBLE);
                        boundedDetailsView.setVisibility(View.VISIBLE);
                        userView.setVisibility(View.GONE);
                        userContinueButton.setVisibility(View.VISIBLE);
                        permanentAddressView.setVisibility(View.GONE);
                        permanentContinueButton.setVisibility(View.VISIBLE);
                        boundedContinueButton.setVisibility(View.VISIBLE);
                        paymentDetailsView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        }
    }

    /**
     * Called with the position chosen in the search screen. setSelection then makes onItemSelected
     * react just as it would to a manual pick whenever the position changes.
     */
    @Override
    public void selectedPosition(Integer integer, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + integer);
        if (spinner != null) {
            spinner.setSelection(integer);
        }
    }

    public void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> onPinEditorAction(editText, textView, actionId, keyEvent));
    }

    /**
     * The dialog is kept in a field so that the continueSubmitTV branch of onClick can close it
     * before payment starts.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Opens the search screen for the spinner whose id is stored in the clicked view's tag. The
     * text of row 0 becomes the title prefix and the adapter's items are passed as a JSON array,
     * with spinnerCallback receiving the chosen position. A spinner that cannot be found, or that
     * has no row 0, is ignored. A tag that is not an Integer throws, and the error is logged.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                final int SpinnerId = (Integer) view.getTag();
                final Spinner spinner = (Spinner) rootView.findViewById(SpinnerId);
                if (spinner != null) {
                    Object indexZeroObject = spinner.getItemAtPosition(0);
                    if (indexZeroObject != null) {
                        String titlePrefix = indexZeroObject.toString();
                        CustomSpinnerAdapter adapter = (CustomSpinnerAdapter) spinner.getAdapter();
                        JSONArray extract = Utils.getJsonArrayFromStringArrayList(adapter.getItems());
                        activity.launchSearch(titlePrefix, extract, spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };
}
