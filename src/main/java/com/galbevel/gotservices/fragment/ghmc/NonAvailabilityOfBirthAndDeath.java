package com.galbevel.gotservices.fragment.ghmc;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;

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
 * Acts as its own listener for spinner selections, for the event date picker and for search
 * results, so every callback reads and writes the shared view and list fields below.
 */
public class NonAvailabilityOfBirthAndDeath extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {
    private final String logTag = NonAvailabilityOfBirthAndDeath.class.getName();
    private final String serviceName = "NONAVAILABILITY";
    private APIDao apiDao;
    /**
     * Created by showConfirmationDialog and closed in onClick when the dialog's continue view is
     * pressed, just before the duplicate-record request is sent.
     */
    private ConfirmDetailsDialog confirmDialog;

    /**
     * Host activity cast from the context in onAttach; almost every request, toast and dialog goes
     * through it, so it must be attached before onCreateView runs.
     */
    private TAppFolio activity;
    private Parent.OnFragmentInteractionListener listener;
    /**
     * Set to this fragment in onCreateView and passed to launchSearch, so a choice made on the
     * search screen comes back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Inflated once; onCreateView returns the cached view when it is not null, so the form keeps
     * its entered values when the view is requested again.
     */
    private View rootView;
    /**
     * Selects the variant: "05" switches on the birth checks, labels and upload items, "06" the
     * death ones; it stays empty when no arguments are given.
     */
    private String serviceId = "";
    private String serviceTitle;
    private String departmentTitle;
    /**
     * Read from the "serviceID" argument; 64 picks the birth note text in onCreateView, and the
     * value is also the prefix of the pincode request cache key.
     */
    private int serviceIdNumber;

    /**
     * Section containers whose visibility onClick toggles as each continue button validates;
     * eventView is shown after the service-specific section, not before it.
     */
    private View eventView;
    private View serviceSpecificView;
    private View certificateView;
    private View postalAddressLayout;
    private View postalAddressView;
    private View uploadProofsView;
    private View paymentView;

    // Applicant details
    private EditText applicationNumberEditText;
    private EditText aadhaarEditText;
    private EditText rationCardNumEditText;
    private EditText ageEditText;
    private EditText addressEditText;
    private EditText pincodeEditText;
    private EditText rationCardNumberEditText;
    private EditText applicantNameEditText;
    private EditText relationNameEditText;
    private EditText applicantFatherNameEditText;
    private EditText mobileEditText;
    private EditText emailEditText;
    private Spinner applicantNameTypeSpinner;
    private Spinner relationSpinner;
    private LinearLayout relationLayout;
    private TextInputLayout relationInputLayout;
    private TextView addressCountText;
    private Button userContinueButton;

    /**
     * Holds the text of the name-type spinner's current item; compared with "Select" in
     * isValidUserDetails and sent as Applicant_prifix by submitPayment.
     */
    private String applicantNameType;
    private String maritalStatus;
    /**
     * Set only when the relation spinner shows son, wife or daughter, so any other choice leaves
     * the previous value or null, which isValidUserDetails rejects.
     */
    private String relation;
    /**
     * Becomes "Yes" or "No" from the medically certified spinner and is sent unchanged for death
     * requests.
     */
    private String medicallyCertified;
    private String schoolGoingStatus;
    /**
     * Circle number, ward number and locality id are read from the service-specific spinners when
     * a birth-at or death-at entry is picked, and passed to the hospital lookup.
     */
    private String circleNumber;
    private String wardNumber;
    private String localityId;

    // Birth / death event details
    private CustomTextView eventAtLabel;
    private CustomTextView maritalLabel;
    private CustomTextView attentionLabel;
    private CustomTextView hospitalLabel;
    private RelativeLayout maritalLayout;
    private RelativeLayout attentionLayout;
    private RelativeLayout hospitalLayout;
    private LinearLayout deceasedLayout;
    private Spinner birthSpinner;
    private Spinner maritalSpinner;
    private Spinner attentionSpinner;
    private Spinner medicalCertSpinner;
    private Spinner causeOfDeathSpinner;
    private Spinner deathTypeSpinner;
    private Spinner hospitalSpinner;
    private EditText nameEditText;
    private EditText surnameEditText;
    private EditText eventDateEditText;
    private EditText eventPlaceEditText;
    private EditText causeOfDeathEditText;
    private CustomTextInputEditText hospitalNameEditText;
    private CustomTextInputEditText parentMobileEditText;
    private CustomTextInputEditText alternateMobileEditText;
    private CustomTextInputEditText otherCauseEditText;
    private TextInputLayout parentMobileLayout;
    private TextInputLayout alternateMobileLayout;
    private TextInputLayout otherCauseLayout;
    private TextInputLayout eventPlaceLayout;
    private TextView eventPlaceCountText;
    private Button eventAddressContinueButton;
    /**
     * Whole years from the event date to today, recomputed by isValidEventDetails and checked
     * there to be at least 1.
     */
    int age;

    // Service specific details
    private CustomTextView schoolGoingLabel;
    private CustomTextView schoolCompletedLabel;
    private RelativeLayout schoolGoingLayout;
    private Spinner schoolGoingSpinner;
    private Spinner genderSpinner;
    private RadioGroup genderRadioGroup;
    private RadioGroup schoolCompletedRadioGroup;
    private RadioGroup deliveryTypeRadioGroup;
    private TextInputLayout fatherSurnameLayout;
    private TextInputLayout motherSurnameLayout;
    private TextInputLayout parentsAddressLayout;
    private EditText fatherNameEditText;
    private EditText fatherSurnameEditText;
    private EditText motherNameEditText;
    private EditText motherSurnameEditText;
    private EditText fatherAadhaarEditText;
    private EditText motherAadhaarEditText;
    private EditText serviceLocalityEditText;
    private EditText residenceAddressEditText;
    private EditText parentsAddressEditText;
    private EditText residencePincodeEditText;
    private EditText parentsPincodeEditText;
    private TextView residenceCountText;
    private TextView parentsCountText;
    private Spinner circleSpinner;
    private Spinner wardSpinner;
    private Spinner localitySpinner;
    private Button serviceSpecificContinueButton;

    // Certificate details
    private EditText purposeEditText;
    private EditText copiesEditText;
    private Button certificateContinueButton;

    // Permanent address
    private Spinner permanentDistrictSpinner;
    private Spinner permanentMandalSpinner;
    private Spinner permanentVillageSpinner;
    private EditText permanentDoorNumberEditText;
    private EditText permanentPincodeEditText;
    private EditText permanentLocalityEditText;

    // Postal address
    private Spinner postalDistrictSpinner;
    private Spinner postalMandalSpinner;
    private Spinner postalVillageSpinner;
    private EditText postalDoorNumberEditText;
    private EditText postalPincodeEditText;
    private EditText postalLocalityEditText;
    private Button postalContinueButton;
    private RadioButton sameAddressRadioButton;
    private RadioButton notSameAddressRadioButton;
    private RadioButton courierRadioButton;
    private LinearLayout addressDetailsLayout;
    private LinearLayout courierLayout;
    private RadioGroup courierRadioGroup;
    private RadioGroup addressRadioGroup;
    private TextView titleView;
    private TextView courierNoteText;
    /**
     * Starts as "01"; recomputed as "02" when the courier option is checked and sent to the charge
     * request.
     */
    private String deliveryType = "01";

    // Payment details
    private TextView serviceChargeText;
    private TextView deliveryChargeText;
    private TextView totalChargeText;
    private TextView userChargeText;
    private TextView challanChargeText;
    private Button uploadContinueButton;

    /**
     * District array shared by both district spinners, so the same position resolves the same
     * district for the permanent and the postal address.
     */
    private JSONArray districtList;
    /**
     * Mandal and village arrays are kept per address so the permanent and postal spinners can hold
     * different lists; copyPermanentAddress makes the postal fields point at the permanent arrays.
     */
    private JSONArray permanentMandalList;
    private JSONArray permanentVillageList;
    private JSONArray postalMandalList;
    private JSONArray postalVillageList;
    /**
     * Ward and locality arrays are reloaded whenever the circle or ward selection changes, so an
     * index into them is only valid for the current parent selection.
     */
    private JSONArray wardList;
    private JSONArray localityList;
    private JSONArray circleList;
    private JSONArray relationList;
    private JSONArray genderList;
    /**
     * Birth-at or death-at entries; the same array feeds birthSpinner for both services and its
     * d_AT_ID decides whether the hospital or the free-text place field is shown.
     */
    private JSONArray deathAtList;
    private JSONArray attentionTypeList;
    private JSONArray deathCauseList;
    private JSONArray deathTypeList;
    private JSONArray hospitalList;
    /**
     * Last application number response, kept so the document list dialog can be opened from the
     * uploads section.
     */
    private JSONObject applicationResponse;

    /**
     * Snapshot of the primary fields taken at the end of onCreateView; isDirty compares the
     * current snapshot with it.
     */
    private String initialData = "";
    /**
     * Created on the first failed pincode check and reused afterwards, so repeated failures do not
     * stack several dialogs.
     */
    private MessageDialog pincodeMessageDialog;
    /**
     * Set by each pincode validation response; isValidPostalAddress refuses courier delivery while
     * it is false.
     */
    private boolean courierAvailable = false;

    /**
     * Updates the remaining characters text whenever the given field changes
     */
    private void addRemainingCountWatcher(EditText editText) {
        // Each watched field triggers a refresh of all four counters, not only its own, because
        // updateRemainingCharacters recomputes them together.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateRemainingCharacters();

            }
        });
    }

    /**
     * This method is used to show the text remaining data
     */
    private void updateRemainingCharacters() {
        // Every counter assumes a 100 character limit: with 37 characters typed the label shows
        // the remaining-characters text followed by 63.
        int remaningAddressCount = 100 - addressEditText.getText().toString().length();
        addressCountText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.mee_seva_prompt_characters_remaining), remaningAddressCount));

        remaningAddressCount = 100 - eventPlaceEditText.getText().toString().length();
        eventPlaceCountText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.mee_seva_prompt_characters_remaining), remaningAddressCount));

        remaningAddressCount = 100 - residenceAddressEditText.getText().toString().length();
        residenceCountText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.mee_seva_prompt_characters_remaining), remaningAddressCount));

        remaningAddressCount = 100 - parentsAddressEditText.getText().toString().length();
        parentsCountText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.mee_seva_prompt_characters_remaining), remaningAddressCount));
    }

    /**
     * This method is used to copy the permanent address into the postal address
     */
    private void copyPermanentAddress() {
        // District details copy
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());

        // Mandal details copy
        postalMandalList = permanentMandalList;

        // The postal mandal spinner is rebuilt from the shared array with a prompt at index 0
        // before its selection is set, so the copied position exists in the new adapter.
        List<String> mandalList = Utils.getStringListFromJson(postalMandalList, "name");
        mandalList.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, mandalList);
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());

        // Village details copy
        postalVillageList = permanentVillageList;
        // Same pattern as the mandals: rebuild the village spinner with a prompt first, then copy
        // the permanent selection into it.
        List<String> list = Utils.getStringListFromJson(postalVillageList, "name");
        list.add(0, activity.getString(R.string.select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, list);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());

        // Door number, locality and pin copy
        postalDoorNumberEditText.setText(permanentDoorNumberEditText.getText().toString());
        // Text fields are copied as plain strings, so later edits to the permanent fields are not
        // reflected here until the method runs again.
        postalPincodeEditText.setText(permanentPincodeEditText.getText().toString());
        postalLocalityEditText.setText(permanentLocalityEditText.getText().toString());
        // Copied values are locked so the postal address keeps matching the permanent one; the
        // "not same" choice unlocks them again.
        setPostalAddressEnabled(false);
    }

    /**
     * This method is used to enable or disable the postal address fields
     */
    private void setPostalAddressEnabled(boolean enable) {
        // Toggles every postal input together; the continue button and radio groups are left
        // untouched.
        postalDistrictSpinner.setEnabled(enable);
        postalMandalSpinner.setEnabled(enable);
        postalVillageSpinner.setEnabled(enable);
        postalDoorNumberEditText.setEnabled(enable);
        postalPincodeEditText.setEnabled(enable);
        postalLocalityEditText.setEnabled(enable);
    }

    /**
     * Maps the courier radio selection to a code: the courier option gives "02", any other state
     * including no selection gives "01".
     */
    private String getDeliveryType() {
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        }
        return "01";
    }

    /**
     * This method is used to get the delivery type
     */
    private String getCourierDeliveryType() {
        // Uses the same mapping as getDeliveryType: "02" when the courier option is checked,
        // otherwise "01".
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        }
        return "01";
    }


    /**
     * This method is used to request the charge details
     */
    private void getChargeDetails(String deliveryTyep, String copies) {
        // The request URL comes from the "domain" property, the same base used by every request in
        // this class.
        String url = Utils.getPropertyValue(activity, "domain");

        // Sends nothing when copies is empty or the copies field parses to zero or less, so the
        // charge labels keep their last values; for "2" the request goes out with noOfCopies "2".
        if (!TextUtils.isEmpty(copies) && Integer.parseInt(copiesEditText.getText().toString().trim()) > 0) {
            HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
            httpPostTask.setSignatureEnable(true);
            Item headerTwo = APIConstants.getReqHeaders(activity);
            headerTwo.setAttribute("Service", "meseva");
            // The action header and the request code 7 passed to userRequest are fixed; the reply
            // is handled by case 7 of onFinish, which fills the charge labels.
            headerTwo.setAttribute("Action", "63");
            headerTwo.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpPostTask.setHeaders(headerTwo);
            TraceUtils.logE("NonAvailabilityOfBirthAndDeath", "Request Headers: " + headerTwo);
            httpPostTask.setContentType("application/json");

            JSONObject obj = new JSONObject();
            try {
                // A timestamp in milliseconds serves as the transaction id, so two requests sent
                // in the same millisecond share an id.
                obj.put("tid", "" + System.currentTimeMillis());
                obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                obj.put("channel", "ANDROID");
                obj.put("Service", "NONAVAILABILITY");
                obj.put("serviceType", serviceId);
                obj.put("deliveryType", deliveryTyep);
                obj.put("noOfCopies", copies);
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
            String jsonInputString = obj.toString();
            // Runs asynchronously with a please-wait prompt; the result arrives later in onFinish
            // or onError, so nothing here waits for the charges.
            httpPostTask.userRequest(activity.getString(R.string.please_wait), 7, url, jsonInputString);
        }
    }

    /**
     * This method is used to validate the certificate details
     */
    private boolean isValidCertificateDetails() {
        // Purpose
        if (TextUtils.isEmpty(purposeEditText.getText().toString())) {
            // Each failed check sets the error on its field, moves focus there and stops, so only
            // the first problem is reported.
            purposeEditText.setError(activity.getString(R.string.p_e_purpose));
            purposeEditText.requestFocus();
            return false;
        }
        // No of copies
        if (TextUtils.isEmpty(copiesEditText.getText().toString())) {
            copiesEditText.setError(activity.getString(R.string.p_e_no_of_copies));
            copiesEditText.requestFocus();
            return false;
        } else if (Integer.parseInt(copiesEditText.getText().toString().trim()) <= 0) {
            copiesEditText.setError(activity.getString(R.string.p_e_valid_no_of_copies));
            copiesEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * This method is used to validate the birth or death event details
     */
    private boolean isValidEventDetails() {
        // Name
        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            // The error text depends on the service; for a serviceId other than "05" or "06" no
            // error is set but focus still moves and false is returned.
            if ("05".equalsIgnoreCase(serviceId))
                nameEditText.setError(activity.getString(R.string.p_e_child_name));
            else if ("06".equalsIgnoreCase(serviceId))
                nameEditText.setError(activity.getString(R.string.p_e_deceased_person_name));
            nameEditText.requestFocus();
            return false;
        } else if ("05".equalsIgnoreCase(serviceId) && TextUtils.isEmpty(surnameEditText.getText().toString())) {
            surnameEditText.setError(activity.getString(R.string.p_e_child_surname));
            surnameEditText.requestFocus();
            return false;
        }

        // The date is parsed before the empty check below; an empty or unreadable text throws
        // ParseException, which is printed, and age keeps its previous value.
        String inDate = eventDateEditText.getText().toString().trim();

        // Matches the format that printDifference writes into the date field, so a date picked
        // there parses back here.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date date = simpleDateFormat.parse(inDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Calendar today = Calendar.getInstance();

            // Year difference minus one when this year's anniversary has not come yet: an event
            // three years and two months in the future of its anniversary... more simply, an event
            // whose anniversary falls next month gives one year less than the plain year
            // difference.
            age = today.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);

            // Compares month first, then day within the same month, so the anniversary day itself
            // counts as a completed year.
            if (today.get(Calendar.MONTH) < calendar.get(Calendar.MONTH)) {
                age--;
            } else if (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < calendar.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Date of event
        if (TextUtils.isEmpty(eventDateEditText.getText().toString().trim())) {
            // Empty date: birth and death show their own toast, focus the date field and fail; any
            // other serviceId fails silently through the inner else.
            if ("05".equalsIgnoreCase(serviceId))
                activity.showToast(activity, activity.getString(R.string.p_e_dob));
            else if ("06".equalsIgnoreCase(serviceId))
                activity.showToast(activity, activity.getString(R.string.p_s_dod));
            else
                return false;
            eventDateEditText.requestFocus();
            return false;
        }
        // Events less than one full year old are rejected; the toast and focus happen only for the
        // two known services, but the check fails for every serviceId.
        if (age < 1) {
            if ("05".equalsIgnoreCase(serviceId) || "06".equalsIgnoreCase(serviceId)) {
                activity.showToast(activity, activity.getString(R.string.p_e_date));
                eventDateEditText.requestFocus();
            }
            return false;
        }
        // Marital Status
        if (maritalSpinner.getSelectedItemPosition() <= 0) {
            // Marital status is required only for death; for birth an unselected marital spinner
            // is ignored and checking continues.
            if ("06".equalsIgnoreCase(serviceId)) {
                activity.showToast(activity, "Please Select Marital Status");
                return false;
            }
        }
        // Checks marked "06" apply only to death; birth goes on to the birth-at and hospital
        // checks only.
        // Attention type
        if ("06".equalsIgnoreCase(serviceId) && attentionSpinner.getSelectedItemPosition() <= 0) {
            // Attention type is required only for death; the spinner is hidden for birth and its
            // list has no prompt in that case.
            activity.showToast(activity, "Please Select " + activity.getString(R.string.attentiontype));
            return false;
        }
        // Birth / death at
        if (birthSpinner.getSelectedItemPosition() <= 0) {
            // Both services need a birth-at or death-at choice; position 0 is the prompt added in
            // onFinish.
            if ("05".equalsIgnoreCase(serviceId))
                activity.showToast(activity, "Please Select Birth At");
            else if ("06".equalsIgnoreCase(serviceId))
                activity.showToast(activity, "Please Select Death At");
            return false;
        }
        // Hospital
        if (hospitalLayout.getVisibility() == View.VISIBLE && hospitalSpinner.getSelectedItemPosition() <= 0) {
            // The hospital is required only while hospitalLayout is visible, which
            // selectedPosition decides from the chosen d_AT_ID.
            activity.showToast(activity, "Please Select Name Of Hospital");
            return false;
        }
        // Birth stops here with success, so the place, mobile number and cause checks below run
        // only for other services such as death.
        if ("05".equalsIgnoreCase(serviceId)) {
            return true;
        }
        // Medically certified, cause of death and death type are each required for death, checked
        // in that order.
        if ("06".equalsIgnoreCase(serviceId) && medicalCertSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, "Please Select " + activity.getString(R.string.medically_Cer));
            return false;
        }
        if ("06".equalsIgnoreCase(serviceId) && causeOfDeathSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, "Please Select " + activity.getString(R.string.cause_of_death));
            return false;
        }
        if ("06".equalsIgnoreCase(serviceId) && deathTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, "Please Select " + activity.getString(R.string.type_of_death));
            return false;
        }
        // Place of event
        if (eventPlaceLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(eventPlaceEditText.getText().toString().trim())) {
            // The free-text place is required only when it is visible, that is when the chosen
            // d_AT_ID hid the hospital spinner.
            if ("05".equalsIgnoreCase(serviceId))
                eventPlaceEditText.setError(activity.getString(R.string.p_e_place_of_birth));
            else
                eventPlaceEditText.setError(activity.getString(R.string.p_e_place_of_death));
            eventPlaceEditText.requestFocus();
            return false;
        }
        // Parent mobile number
        else if (TextUtils.isEmpty(parentMobileEditText.getText().toString().trim())) {
            // The contact number is mandatory; the error text names the parent for birth and the
            // deceased person otherwise.
            if ("05".equalsIgnoreCase(serviceId))
                parentMobileEditText.setError(activity.getString(R.string.p_e_parent_number));
            else
                parentMobileEditText.setError(activity.getString(R.string.p_e_deseased_mobile_number));
            parentMobileEditText.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(parentMobileEditText.getText().toString().trim())) {
            // Format checking is delegated to Utils.isMobileNumberValid and uses the same error
            // text for both services.
            parentMobileEditText.setError(activity.getString(R.string.p_e_valid_deceased_mobile_number));
            parentMobileEditText.requestFocus();
            return false;
        }

        // Parent alternate mobile number
        if ("05".equalsIgnoreCase(serviceId)) {
            // Birth also needs a valid alternate number; both the empty and the invalid case use
            // the same error text.
            if (TextUtils.isEmpty(alternateMobileEditText.getText().toString().trim())) {
                alternateMobileEditText.setError(activity.getString(R.string.p_e_parent_alternate_number));
                alternateMobileEditText.requestFocus();
                return false;
            } else if (!Utils.isMobileNumberValid(alternateMobileEditText.getText().toString().trim())) {
                alternateMobileEditText.setError(activity.getString(R.string.p_e_parent_alternate_number));
                alternateMobileEditText.requestFocus();
                return false;
            }
        }

        // Cause of death
        if (otherCauseLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(otherCauseEditText.getText().toString().trim())) {
            // The free-text cause is required only while its layout is visible, which happens when
            // "Others" is chosen in the cause spinner.
            otherCauseEditText.setError(activity.getString(R.string.p_e_cause_of_death));
            otherCauseEditText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * This method is used to validate the postal address
     */
    private boolean isValidPostalAddress() {
        // Only needed when the certificate goes by courier
        if (!courierRadioButton.isChecked()) {
            // Without the courier option there is nothing to deliver, so the whole postal address
            // is accepted as it stands.
            return true;
        }

        // District
        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            // Spinner failures show a toast and move focus to the section title, since a spinner
            // has no error text of its own.
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            focusTitle();
            return false;
        }

        // Mandal
        else if (postalMandalSpinner.getSelectedItemPosition() <=0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            focusTitle();
            return false;
        }

        // Village
        else if (postalVillageSpinner.getSelectedItemPosition() <=0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
            focusTitle();
            return false;
        }

        // Door number
        else if (TextUtils.isEmpty(postalDoorNumberEditText.getText().toString())) {
            // Presence of door number and locality is checked before their content rules, so an
            // empty field gets the "enter" message rather than the format one.
            postalDoorNumberEditText.setError(activity.getString(R.string.p_e_door_number));
            postalDoorNumberEditText.requestFocus();
            return false;
        }

        // Locality
        else if (TextUtils.isEmpty(postalLocalityEditText.getText().toString())) {
            postalLocalityEditText.setError(activity.getString(R.string.p_e_landmark_locality));
            postalLocalityEditText.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(postalDoorNumberEditText.getText().toString().trim())) {
            // The door number must contain at least one digit and the locality at least one
            // letter, as decided by the Utils helpers.
            postalDoorNumberEditText.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNumberEditText.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(postalLocalityEditText.getText().toString().trim())) {
            postalLocalityEditText.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocalityEditText.requestFocus();
            return false;
        }
        // Pincode
        else if (TextUtils.isEmpty(postalPincodeEditText.getText().toString().trim())) {
            // The pincode is checked for presence and then for format by Utils.isPINValid.
            postalPincodeEditText.setError(activity.getString(R.string.p_e_pin_code));
            postalPincodeEditText.requestFocus();
            return false;
        } else if (!Utils.isPINValid(postalPincodeEditText.getText().toString().trim())) {
            postalPincodeEditText.setError(activity.getString(R.string.p_e_valid_pin_code));
            postalPincodeEditText.requestFocus();
            return false;
        }
        // Even a well-formed pincode fails until the last pincode validation response reported
        // courier service for it.
        if (!courierAvailable) {
            postalPincodeEditText.setError(activity.getString(R.string.courier_not_available));
            postalPincodeEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * This method is used to validate the service specific details
     */
    private boolean isValidServiceSpecificDetails() {
        // Gender
         if (genderSpinner.getSelectedItemPosition() <= 0) {
            // The first failing check wins; gender is checked first for both services.
            activity.showToast(activity, activity.getString(R.string.p_s_gender));
            return false;
        }
        else if ("05".equalsIgnoreCase(serviceId) && schoolGoingSpinner.getSelectedItemPosition() <= 0) {
            Toast.makeText(activity, "Please Select If School Going", Toast.LENGTH_SHORT).show();
            return false;
        }

        // School completed
        else if ("05".equalsIgnoreCase(serviceId) && schoolCompletedRadioGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(activity, "Please Select School Completed", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Father FirstName
        else if (TextUtils.isEmpty(fatherNameEditText.getText().toString())) {
            fatherNameEditText.setError(activity.getString(R.string.p_e_father_name));
            fatherNameEditText.requestFocus();
            return false;
        }

        // Father SurName
        else if ("05".equalsIgnoreCase(serviceId) && TextUtils.isEmpty(fatherSurnameEditText.getText().toString())) {
            fatherSurnameEditText.setError(activity.getString(R.string.p_e_father_sur_name));
            fatherSurnameEditText.requestFocus();
            return false;
        }
        else if (TextUtils.isEmpty(motherNameEditText.getText().toString())) {
            motherNameEditText.setError(activity.getString(R.string.p_e_mother_name));
            motherNameEditText.requestFocus();
            return false;
        }
        else if ("05".equalsIgnoreCase(serviceId) && TextUtils.isEmpty(motherSurnameEditText.getText().toString())) {
            motherSurnameEditText.setError(activity.getString(R.string.p_e_mother_sur_name));
            motherSurnameEditText.requestFocus();
            return false;
        }
        // Father aadhaar number
        else if (TextUtils.isEmpty(fatherAadhaarEditText.getText().toString().trim())) {
            fatherAadhaarEditText.setError(activity.getString(R.string.p_e_aadhaar_father_num));
            fatherAadhaarEditText.requestFocus();
            return false;
        } else if (fatherAadhaarEditText.getText().toString().trim().length() < 12 || Long.parseLong(fatherAadhaarEditText.getText().toString().trim()) <= 0 || !Verhoeff.validateVerhoeff(fatherAadhaarEditText.getText().toString().trim())) {
            // A parent's Aadhaar passes only with at least 12 characters, a positive numeric value
            // and a valid Verhoeff checksum, checked in that order.
            fatherAadhaarEditText.setError(activity.getString(R.string.p_e_valid_aadhaar_Father_num));
            fatherAadhaarEditText.requestFocus();
            return false;
        }

        // Mother aadhaar number
        else if (TextUtils.isEmpty(motherAadhaarEditText.getText().toString().trim())) {
            motherAadhaarEditText.setError(activity.getString(R.string.p_e_aadhaar_mother_num));
            motherAadhaarEditText.requestFocus();
            return false;
        } else if (motherAadhaarEditText.getText().toString().trim().length() < 12 || Long.parseLong(motherAadhaarEditText.getText().toString().trim()) <=0 || (!Verhoeff.validateVerhoeff(motherAadhaarEditText.getText().toString().trim()))) {
            motherAadhaarEditText.setError(activity.getString(R.string.p_e_valid_aadhaar_mother_num));
            motherAadhaarEditText.requestFocus();
            return false;
        }
        // The two branches apply the same rules, exactly six characters for the pincode, and
        // differ only in the messages for birth and death.
        if ("05".equalsIgnoreCase(serviceId)) {
            // Parent address
            if (TextUtils.isEmpty(parentsAddressEditText.getText().toString())) {
                parentsAddressEditText.setError(activity.getString(R.string.p_e_parent_birth_address));
                parentsAddressEditText.requestFocus();
                return false;
            }

            // Parent pin
            else if (TextUtils.isEmpty(parentsPincodeEditText.getText().toString())) {
                parentsPincodeEditText.setError(activity.getString(R.string.p_e_Par_Birth_pincode));
                parentsPincodeEditText.requestFocus();
                return false;
            } else if (parentsPincodeEditText.length() != 6) {
                // Length alone is checked, so any six characters pass this step.
                parentsPincodeEditText.setError(activity.getString(R.string.p_e_Par_Birth_valid_pincode));
                parentsPincodeEditText.requestFocus();
                return false;
            }
        } else {
            // Parent address death
            if (TextUtils.isEmpty(parentsAddressEditText.getText().toString())) {
                parentsAddressEditText.setError(activity.getString(R.string.p_e_parent_death_address));
                parentsAddressEditText.requestFocus();
                return false;
            }

            // Parent pin
            else if (TextUtils.isEmpty(parentsPincodeEditText.getText().toString())) {
                parentsPincodeEditText.setError(activity.getString(R.string.p_e_Par_Daeth_pincode));
                parentsPincodeEditText.requestFocus();
                return false;
            } else if (parentsPincodeEditText.length() != 6) {
                parentsPincodeEditText.setError(activity.getString(R.string.p_e_Par_Death_valid_pincode));
                parentsPincodeEditText.requestFocus();
                return false;
            }
        }
        // Residence address
        if (TextUtils.isEmpty(residenceAddressEditText.getText().toString())) {
            residenceAddressEditText.setError(activity.getString(R.string.p_e_residence_address));
            residenceAddressEditText.requestFocus();
            return false;
        }

        // Residence pincode
        else if (TextUtils.isEmpty(residencePincodeEditText.getText().toString())) {
            residencePincodeEditText.setError(activity.getString(R.string.p_e_Res_pincode));
            residencePincodeEditText.requestFocus();
            return false;
        } else if (residencePincodeEditText.length() != 6) {
            // The residence pincode also needs exactly six characters.
            residencePincodeEditText.setError(activity.getString(R.string.p_e_Res_valid_pincode));
            residencePincodeEditText.requestFocus();
            return false;
        }
        else if (deliveryTypeRadioGroup.getCheckedRadioButtonId() == -1) {
            // A delivery type radio choice is required; submitPayment turns the postal radio
            // button into "02" and anything else into "01".
            Toast.makeText(activity, "Please Select " + activity.getString(R.string.label_DeliveryType), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Circle
        else if (circleSpinner.getSelectedItemPosition() <=0) {
            // Circle, ward and locality are required in that order; each later list is loaded only
            // after the one before it is chosen.
            activity.showToast(activity, activity.getString(R.string.p_s_circle));
            return false;
        }

        // Ward
        else if (wardSpinner.getSelectedItemPosition() <=0) {
            activity.showToast(activity, activity.getString(R.string.p_s_ward));
            return false;
        }

        // Locality
        else if (localitySpinner.getSelectedItemPosition() <=0) {
            activity.showToast(activity, activity.getString(R.string.p_s_locality));
            return false;
        }
        return true;
    }

    /**
     * This method is used to check that the charges have been loaded
     */
    private boolean isValidCharges() {
        // An empty total means no successful charge response has been shown yet, so payment cannot
        // start.
        if (TextUtils.isEmpty(totalChargeText.getText())) {
            activity.showToast(activity, R.string.p_s_delivery_type);
            focusTitle();
            return false;
        }

        return true;
    }

    /**
     * This method is used to validate the user details
     */
    private boolean isValidUserDetails() {
            // The applicant Aadhaar check is delegated to Utils.isValidAadhaar, which reports its
            // own problem.
            if (!Utils.isValidAadhaar(activity, aadhaarEditText, false)) {
                return false;
            }
         else if (applicantNameType.equalsIgnoreCase("Select")) {
            // The name type is checked both by its text and, later, by spinner position, so either
            // check can stop the flow.
            Toast.makeText(activity, "Please Select Applicant Name Type ", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (TextUtils.isEmpty(applicantNameEditText.getText().toString().trim())) {
            applicantNameEditText.setError(activity.getString(R.string.p_e_informant_name));
            applicantNameEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(relationNameEditText.getText().toString().trim())) {
            relationNameEditText.setError(activity.getString(R.string.p_e_informant_relationname));
            relationNameEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(applicantFatherNameEditText.getText().toString().trim())) {
            applicantFatherNameEditText.setError(activity.getString(R.string.p_e_applicant_father_name));
            applicantFatherNameEditText.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileEditText.getText().toString().trim())) {
            // The mobile number is prefilled from the stored profile but must still pass the
            // format check.
            mobileEditText.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileEditText.requestFocus();
            return false;
        }
        else if (applicantNameTypeSpinner.getSelectedItemPosition() <=0) {
            Toast.makeText(activity, "Please Select Applicant Name Type ", Toast.LENGTH_SHORT).show();
            return false;
        }else if (!Utils.isEmailAddressValid(emailEditText.getText().toString().trim())) {
            // Email is validated by Utils.isEmailAddressValid; the toast is shown and focus moves
            // to the field.
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            emailEditText.requestFocus();
            return false;
        }else if (relationSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_relation));
            return false;
        }else if (relation == null || relation.equalsIgnoreCase(activity.getString(R.string.select))) {
            // The relation field is filled only for son, wife or daughter, so other spinner
            // entries fail here even after the position check passes.
            activity.showToast(activity, activity.getString(R.string.p_s_relation));
            return false;
        }
        else if("06".equalsIgnoreCase(serviceId)){
            // Age is asked only for death, because the age layout is hidden for birth, and must be
            // from 1 to 110 inclusive.
            if (TextUtils.isEmpty(ageEditText.getText().toString().trim())) {
            ageEditText.setError(activity.getString(R.string.p_e_age));
            ageEditText.requestFocus();
            return false;
        } else if (Integer.parseInt(ageEditText.getText().toString().trim()) <= 0 || Integer.parseInt(ageEditText.getText().toString().trim()) > 110) {
            ageEditText.setError(activity.getString(R.string.p_e_age_should_be_in_between_0_110));
            ageEditText.requestFocus();
            return false;
        }
        }
        // Address
        if (TextUtils.isEmpty(addressEditText.getText().toString())) {
            // Address and pincode checks run for every service after the service-specific branch;
            // the pincode needs exactly six characters.
            addressEditText.setError(activity.getString(R.string.p_e_address));
            addressEditText.requestFocus();
            return false;
        }

        // Pincode
        else if (TextUtils.isEmpty(pincodeEditText.getText().toString())) {
            pincodeEditText.setError(activity.getString(R.string.p_e_pincode));
            pincodeEditText.requestFocus();
            return false;
        } else if (pincodeEditText.length() != 6) {
            pincodeEditText.setError(activity.getString(R.string.p_e_valid_pincode));
            pincodeEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * This method is used to set the courier note based on the radio button selected and reload the charges
     */
    private void onCourierOptionChanged(RadioGroup group, int checkedId) {
        // The courier note first shows a charge of "0"; setChargeDetails later replaces it with
        // the delivery charge from the server.
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteText.setText(activity.getString(R.string.courier_yes_hint, "0"));
            courierLayout.setVisibility(View.VISIBLE);
        } else {
            courierNoteText.setText(activity.getString(R.string.courier_no_hint));
            courierLayout.setVisibility(View.GONE);
        }

        // Every change of the courier option reloads the charges, because the delivery type
        // changes the amounts.
        deliveryType = getCourierDeliveryType();
        getChargeDetails(deliveryType, copiesEditText.getText().toString());
    }

    /**
     * This method is used to fill the postal address based on the option selected
     */
    private void onAddressOptionChanged(RadioGroup group, int checkedId) {
        // Both choices show the address fields; only "same" copies and locks them, while "not
        // same" unlocks them with their current contents.
        if (checkedId == R.id.sameAsPerminantAddrCheckBox) {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            copyPermanentAddress();
        } else {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalAddressEnabled(true);
        }
    }

    /**
     * Handles taps on the transparent overlays placed over spinners; each overlay's tag holds the
     * id of the spinner it covers.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // A missing or non-integer tag throws here and is caught below, so a badly tagged
                // overlay does nothing.
                int spinnerViewId = (Integer) v.getTag();

                Spinner spinner = (Spinner) rootView.findViewById(spinnerViewId);

                if (null != spinner) {
                    // Position 0 holds the prompt, which is passed as the first argument of
                    // launchSearch along with all of the spinner's items.
                    Object item = spinner.getItemAtPosition(0);

                    if (null != item) {
                        // The search screen reports back through spinnerCallback, that is
                        // selectedPosition, with the chosen position and the same spinner.
                        activity.launchSearch(item.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Presses the matching continue button when the user presses done on the keyboard
     */
    private boolean onEditorAction(EditText editText, TextView textView, int actionId, KeyEvent event) {
        // Only the keyboard's done action presses a continue button; the field id decides which
        // section is submitted.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.userAddressET) {
                userContinueButton.callOnClick();
            } else if (editText.getId() == R.id.causeOfDeathET || editText.getId() == R.id.placeOfNonAvailabilityDateAddressET) {
                eventAddressContinueButton.callOnClick();
            } else if (editText.getId() == R.id.localityET) {
                serviceSpecificContinueButton.callOnClick();
            } else if (editText.getId() == R.id.noOfCopiesET) {
                certificateContinueButton.callOnClick();
            } else if (editText.getId() == R.id.pinET) {
                postalContinueButton.callOnClick();
            }
        }

        // Returns true for every action, so the keyboard event is always reported as handled.
        return true;
    }

    /**
     * This method is used to set the text to the application number field
     */
    private void setApplicationNumber(String applicationNumber) {
        applicationNumberEditText.setText(applicationNumber);
    }

    /**
     * This method is used to set the charge details
     */
    private void setChargeDetails(JSONObject serviceChargeJson) {
        // A null response leaves every charge label unchanged.
        if (null != serviceChargeJson) {
            int totalCharge = 0;
            // Missing keys read as 0 through optInt, so an absent charge adds nothing to the
            // total.
            int serviceCharge = serviceChargeJson.optInt("serviceAmount");
            int userCharge = serviceChargeJson.optInt("userCharges");
            int postalCharge = serviceChargeJson.optInt("deliveryCharges");
            int challanCharge = serviceChargeJson.optInt("challanAmount");

            // The total adds the four charges; for service 25, user 10, delivery 0 and challan 0
            // it is 35.
            totalCharge = serviceCharge + totalCharge + userCharge + challanCharge + postalCharge;

            // The note repeats the real delivery charge only when courier delivery is chosen.
            if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteText.setText(activity.getString(R.string.courier_yes_hint, postalCharge + ""));
            } else {
                courierNoteText.setText(activity.getString(R.string.courier_no_hint));
            }
            // Every amount is written as the rupee_symbol text, a space and the number;
            // submitPayment strips that exact prefix back off.
            serviceChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharge));
            challanChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challanCharge));
            deliveryChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), postalCharge));
            userChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharge));
            totalChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), totalCharge));
        }
    }

    /**
     * This method is used to request focus for the title view
     */
    private void focusTitle() {
        // The title is made focusable first, because requestFocus has no effect on a view that
        // cannot take focus.
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
    }

    /**
     * Shows the postal address section and loads the charges
     */
    private void showPostalAddress() {
        // The postal section and its button become visible, then the charges are requested for the
        // current courier choice and copies.
        postalAddressLayout.setVisibility(View.VISIBLE);
        postalAddressView.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);
        // The delivery code is refreshed from the courier radio group before the request, so the
        // charge matches what is on screen.
        deliveryType = getCourierDeliveryType();
        getChargeDetails(deliveryType, copiesEditText.getText().toString().trim());
    }

    /**
     * This method is used to initiate the payment call
     */
    private void submitPayment() {
        // Assumes every validator has passed: most values are read from spinner positions minus
        // one, and a position of 0 would throw and end the method in the catch below.
        JSONObject jsonObject = new JSONObject();

        getDeliveryType();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("Channel", "ANDROID");
            jsonObject.put("DocumentRefNumbers", applicationNumberEditText.getText().toString());
            jsonObject.put("Service", "NONAVAILABILITY");
            jsonObject.put("serviceType", serviceId);
            jsonObject.put("ApplicationNo", applicationNumberEditText.getText().toString());
            jsonObject.put("aadhaarNo", aadhaarEditText.getText().toString());
            jsonObject.put("ApplicantName", applicantNameEditText.getText().toString());
            jsonObject.put("applicantFatherName", applicantFatherNameEditText.getText().toString());
            // Age is sent only for death, matching the only case where the age field is shown and
            // validated.
            if("06".equalsIgnoreCase(serviceId)) {
                jsonObject.put("age", ageEditText.getText().toString());
            }
            jsonObject.put("address", addressEditText.getText().toString());
            // A blank ration card number is sent as an empty string.
            String rationCard = rationCardNumberEditText.getText().toString();
            if (!rationCard.isEmpty()) {
                jsonObject.put("rationCardNumber", rationCard);
            } else {
                jsonObject.put("rationCardNumber", "");
            }
            jsonObject.put("phoneNo", mobileEditText.getText().toString());
            jsonObject.put("AppPincode", pincodeEditText.getText().toString());

            // The birth-at or death-at id and name come from deathAtList using the spinner
            // position minus one; position 3 reads array index 2.
            String birthTypeID=Utils.getString((JSONObject) deathAtList.get(birthSpinner.getSelectedItemPosition() - 1), "d_AT_ID");
            String birthType=Utils.getString((JSONObject) deathAtList.get(birthSpinner.getSelectedItemPosition() - 1), "name");
            String hospitalID="", hospitalName="";
            // Hospital id and name stay empty unless the hospital spinner is visible.
            if (hospitalLayout.getVisibility() == View.VISIBLE) {
                hospitalID=Utils.getString((JSONObject) hospitalList.get(hospitalSpinner.getSelectedItemPosition() - 1), "hospitaL_ID");
                hospitalName=Utils.getString((JSONObject) hospitalList.get(hospitalSpinner.getSelectedItemPosition() - 1), "hospitaL_NAME");
            }

            // Gender, circle, ward and locality values are looked up from their arrays with the
            // same position minus one rule.
            String gender=Utils.getString((JSONObject) genderList.get(genderSpinner.getSelectedItemPosition() - 1), "gendeR_SHORTNAME");
            String circle=Utils.getString((JSONObject) circleList.get(circleSpinner.getSelectedItemPosition()-1),"circleNo");
            String ward=Utils.getString((JSONObject) wardList.get(wardSpinner.getSelectedItemPosition()-1),"wardNo");
            String locality=Utils.getString((JSONObject) localityList.get(localitySpinner.getSelectedItemPosition()-1),"localityID");

            jsonObject.put("eventRelation", relation);
            jsonObject.put("emailID", emailEditText.getText().toString());
            jsonObject.put("eventName",nameEditText.getText().toString());
            jsonObject.put("dateofEvent",eventDateEditText.getText().toString());
            // When the free-text place is hidden, the hospital name is sent as the place of the
            // event, and it is empty if the hospital layout is hidden too.
            if (eventPlaceLayout.getVisibility()==View.VISIBLE){
                jsonObject.put("placeofEvent",eventPlaceEditText.getText().toString());
            }else {
                jsonObject.put("placeofEvent",hospitalName);
            }
            jsonObject.put("residenceAddress",residenceAddressEditText.getText().toString());
            jsonObject.put("gendeR_SHORTNAME",gender);
            jsonObject.put("motherName",motherNameEditText.getText().toString());
            jsonObject.put("FatherName",fatherNameEditText.getText().toString());
            jsonObject.put("CircleNo",circle);
            jsonObject.put("WardNo",ward);
            jsonObject.put("LocalityID",locality);
            // The delivery type sent here comes from the service-specific radio group, not from
            // the courier option field used for the charge request.
            jsonObject.put("deliveryType",deliveryTypeRadioGroup.getCheckedRadioButtonId()==R.id.postalRadioButton?"02":"01");
            // Postal ids are looked up only when courier delivery is chosen; otherwise all six
            // postal keys are sent as empty strings.
            if (courierRadioButton.isChecked()) {
                // District, mandal and village ids come from the lists that were loaded for the
                // postal spinners, or copied into them by copyPermanentAddress.
                JSONObject districtDetails = districtList.getJSONObject(postalDistrictSpinner.getSelectedItemPosition()-1);
                JSONObject mandalDetails = postalMandalList.getJSONObject(postalMandalSpinner.getSelectedItemPosition()-1);
                JSONObject villageDetails = postalVillageList.getJSONObject(postalVillageSpinner.getSelectedItemPosition()-1);

                jsonObject.put("PostalDoorNo", postalDoorNumberEditText.getText().toString());
                jsonObject.put("PostalLocality", postalLocalityEditText.getText().toString());
                jsonObject.put("PostalPincode", postalPincodeEditText.getText().toString());
                jsonObject.put("PostalDistrict", Utils.getString(districtDetails, "id"));
                jsonObject.put("PostalMandal", Utils.getString(mandalDetails, "id"));
                jsonObject.put("PostalVillage", Utils.getString(villageDetails, "id"));
            } else {
                jsonObject.put("PostalDoorNo", "");
                jsonObject.put("PostalLocality", "");
                jsonObject.put("PostalPincode", "");
                jsonObject.put("PostalDistrict", "");
                jsonObject.put("PostalMandal", "");
                jsonObject.put("PostalVillage", "");
            }

            jsonObject.put("createdBy",apiDao.getString("userMobileNumber", ""));
            jsonObject.put("Address_deceased_timeofdeath",parentsAddressEditText.getText().toString());
            jsonObject.put("TimeofBirthPincode", parentsPincodeEditText.getText().toString());
            jsonObject.put("ResidencePincode", residencePincodeEditText.getText().toString());

            jsonObject.put("numberOfCopies", copiesEditText.getText().toString());
            jsonObject.put("purpose", purposeEditText.getText().toString());

            // Each service fills the full key set, giving the other service's keys empty values.
            if("05".equalsIgnoreCase(serviceId)){

                jsonObject.put("SSCCompleted", schoolCompletedRadioGroup.getCheckedRadioButtonId()==R.id.yesRadioButton?"Y":"N");
                // IfSchoolgoing is added only when the selected text is "Yes" or "No", so the
                // prompt entry adds no key.
                if (schoolGoingStatus.equalsIgnoreCase("Yes")) {
                    jsonObject.put("IfSchoolgoing", "Y");
                }else if (schoolGoingStatus.equalsIgnoreCase("No")) {
                    jsonObject.put("IfSchoolgoing", "N");
                }
                jsonObject.put("ParentMobileNo",parentMobileEditText.getText().toString());
                jsonObject.put("AlternateMobileNo",alternateMobileEditText.getText().toString());
                // Birth requests send an empty marital status and empty attention, certification,
                // death type and disease keys.
                jsonObject.put("MaritalStatus","");
                jsonObject.put("Relationname", relationNameEditText.getText().toString());

                jsonObject.put("ChildName",nameEditText.getText().toString());
                jsonObject.put("ChildSurName",surnameEditText.getText().toString());
                jsonObject.put("MotherSurName",motherSurnameEditText.getText().toString());
                jsonObject.put("FatherSurName",fatherSurnameEditText.getText().toString());
                jsonObject.put("FatherAadharNumber",fatherAadhaarEditText.getText().toString());
                jsonObject.put("MotherAadharNumber",motherAadhaarEditText.getText().toString());

                jsonObject.put("ATTENTIONTYPE_ID","");
                jsonObject.put("ATTENTIONTYPE_NAME","");
                jsonObject.put("d_AT_ID",birthTypeID);

                if (hospitalLayout.getVisibility()==View.VISIBLE){
                    jsonObject.put("hospitaL_ID",hospitalID);
                    jsonObject.put("hospitaL_NAME",hospitalName);
                }else {
                    jsonObject.put("hospitaL_ID","");
                    jsonObject.put("hospitaL_NAME","");
                }

                jsonObject.put("MedicallyCertified","");
                jsonObject.put("DEATH_TYPEID","");
                jsonObject.put("TYPE_OF_DEATH","");
                jsonObject.put("DISEASES_CODE","");

            }else if("06".equalsIgnoreCase(serviceId)){
                // Attention type name and id are read from the same array element at the spinner
                // position minus one.
                String attenType=Utils.getString((JSONObject) attentionTypeList.get(attentionSpinner.getSelectedItemPosition()-1),"attentiontypE_NAME");
                String attenID=Utils.getString((JSONObject) attentionTypeList.get(attentionSpinner.getSelectedItemPosition()-1),"attentiontypE_ID");
                String diseaseCode="", diseaseName="";
                // "Others" is appended after the last disease in onFinish, so its position minus
                // one is past the end of deathCauseList; the lookup is skipped while the free-text
                // cause is shown.
                if (otherCauseLayout.getVisibility()!=View.VISIBLE) {
                    diseaseCode=Utils.getString((JSONObject) deathCauseList.get(causeOfDeathSpinner.getSelectedItemPosition()-1) ,"diseaseS_CODE");
                    diseaseName=Utils.getString((JSONObject) deathCauseList.get(causeOfDeathSpinner.getSelectedItemPosition()-1) ,"diseaseS_NAME");
                }
                // Type of death name and id come from the same element of deathTypeList.
                String typeofDeath=Utils.getString((JSONObject) deathTypeList.get(deathTypeSpinner.getSelectedItemPosition()-1) ,"type_of_death");
                String deathTypeID=Utils.getString((JSONObject) deathTypeList.get(deathTypeSpinner.getSelectedItemPosition()-1) ,"death_typeid");
                jsonObject.put("MaritalStatus",maritalStatus);

                jsonObject.put("Relationname", relationNameEditText.getText().toString());
                jsonObject.put("DeceasedPersonName",nameEditText.getText().toString());
                jsonObject.put("DeceasedMobileNo",parentMobileEditText.getText().toString());
                jsonObject.put("ATTENTIONTYPE_ID",attenID);
                jsonObject.put("ATTENTIONTYPE_NAME",attenType);
                jsonObject.put("d_AT_ID",birthTypeID);
                if (hospitalLayout.getVisibility()==View.VISIBLE){
                    jsonObject.put("hospitaL_ID",hospitalID);
                    jsonObject.put("hospitaL_NAME",hospitalName);
                }else {
                    jsonObject.put("hospitaL_ID","");
                    jsonObject.put("hospitaL_NAME","");
                }
                jsonObject.put("FatherAadharNumber",fatherAadhaarEditText.getText().toString());
                jsonObject.put("MotherAadharNumber",motherAadhaarEditText.getText().toString());
                jsonObject.put("MedicallyCertified",medicallyCertified);
                jsonObject.put("DEATH_TYPEID",deathTypeID);
                jsonObject.put("TYPE_OF_DEATH",typeofDeath);

                // With "Others", disease code and name go empty and the typed cause is sent;
                // otherwise the listed disease is sent and the typed cause is empty.
                if (otherCauseLayout.getVisibility()==View.VISIBLE){
                    jsonObject.put("DISEASES_CODE","");
                    jsonObject.put("diseaseS_NAME","");
                    jsonObject.put("Othercauseofdeathtxt",otherCauseEditText.getText().toString());
                }else {
                    jsonObject.put("DISEASES_CODE",diseaseCode);
                    jsonObject.put("diseaseS_NAME",diseaseName);
                    jsonObject.put("Othercauseofdeathtxt","");
                }
            }
            // With name type still "Select", a toast is shown but the request continues without
            // the Applicant_prifix key.
            if (applicantNameType.equalsIgnoreCase("Select")) {
                Toast.makeText(activity, "Please Select Applicant Name Type ", Toast.LENGTH_SHORT).show();
            } else {
                jsonObject.put("Applicant_prifix", applicantNameType);
            }

            // The birth-at or death-at name and the gender short name are added for both services.
            jsonObject.put("name",birthType);
            jsonObject.put("eventGender",gender);

            // Builds the prefix written by setChargeDetails so that "symbol 35" becomes "35";
            // replaceAll treats it as a pattern.
            String space= activity.getString(R.string.rupee_symbol)+" ";

            String total=totalChargeText.getText().toString().replaceAll(space, "");

            JSONObject chargeObj = new JSONObject();
            chargeObj.put("ServiceCharge", serviceChargeText.getText().toString().replaceAll(space, ""));
            chargeObj.put("UserCharge", userChargeText.getText().toString().replaceAll(space, ""));
            chargeObj.put("PostalCharge", deliveryChargeText.getText().toString().replaceAll(space, ""));
            chargeObj.put("TotalAmount", total);

            jsonObject.put("charge", chargeObj);

            // Each upload key registered in onCreateView adds its file id under the same key.
            for (final String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                jsonObject.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }
            TraceUtils.logE("NonAvailabilityOfBirthAndDeath", "Complete Json for NonAvailability Transaction number: \n" + jsonObject.toString());

            // Payment gets the stripped total as the amount and the whole JSON as the body; the
            // host activity takes over from launchPaymentModeOptions.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(total);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setActionId("72");
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * This method is used to check the "no" radio button of the same address choice
     */
    private void selectNotSameAddress() {
        // Unchecks "same" and checks "not same", which through the address group's listener
        // unlocks the postal fields.
        sameAddressRadioButton.setChecked(false);
        notSameAddressRadioButton.setChecked(true);
    }

    /**
     * This method is used to validate the pincode
     */
    private void validatePincode(String pincode) {
        // Sends the typed postal pincode for checking; the response in onFinish sets
        // courierAvailable and the field's icon.
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        // Cache settings are given to HTTPPostTask; the key joins the service number and the
        // pincode, for example 64 followed by "validate_pincode_" and the code.
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam(serviceIdNumber + "validate_pincode_" + pincode);
        Item headerTwo = APIConstants.getReqHeaders(activity);
        headerTwo.setAttribute("Service", "MESEVA");
        headerTwo.setAttribute("Action", "151");
        headerTwo.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerTwo);
        TraceUtils.logE(logTag, "Request Headers: " + headerTwo);
        httpPostTask.setContentType("application/json");

        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            obj.put("pincode", pincode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String jsonInputString = obj.toString();

        // The request code Constants.PINCODE_VALIDATOR routes the reply to the pincode case of
        // onFinish.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, url, jsonInputString);
    }

    @Override
    public boolean back() {
        // Leaving with changes asks for confirmation and returns its answer; without changes false
        // is returned.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }
    /**
     * Asks the server whether a birth record matching these details already exists; the reply
     * comes back as request code 6502, and a "Y" status there starts submitPayment.
     */
    public void checkBirthDuplicateRecords() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item headerTwo = APIConstants.getReqHeaders(activity);
        headerTwo.setAttribute("Service", "MESEVA");
        headerTwo.setAttribute("Action", "273");
        headerTwo.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerTwo);
        httpPostTask.setContentType("application/json");

        JSONObject obj = new JSONObject();
        try {
            // The gender lookup needs a selected gender; at position 0 it throws JSONException,
            // which is logged, and the request goes out without those keys.
            String gender=Utils.getString((JSONObject) genderList.get(genderSpinner.getSelectedItemPosition() - 1), "gendeR_SHORTNAME");
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            obj.put("DateofBirth", eventDateEditText.getText().toString());
            obj.put("Gender",gender);
            obj.put("ChildFirstName", nameEditText.getText().toString());
            obj.put("ChildSurName", surnameEditText.getText().toString());
            obj.put("MotherFirstName", motherNameEditText.getText().toString());
            obj.put("MotherSurName", motherSurnameEditText.getText().toString());
            obj.put("FatherFirstName", fatherNameEditText.getText().toString());
            obj.put("FatherSurName", fatherSurnameEditText.getText().toString());


        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonInputString = obj.toString();

        // Uses request code 6502, which onFinish handles the same way as the death check.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 6502, url, jsonInputString);


    }
    /**
     * Death counterpart of the birth check, matching on date of death, name, gender and father
     * name, answered as request code 6501.
     */
    public void checkDeathDuplicateRecords() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item headerTwo = APIConstants.getReqHeaders(activity);
        headerTwo.setAttribute("Service", "MESEVA");
        headerTwo.setAttribute("Action", "274");
        headerTwo.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerTwo);
        httpPostTask.setContentType("application/json");

        JSONObject obj = new JSONObject();
        try {
            String gender=Utils.getString((JSONObject) genderList.get(genderSpinner.getSelectedItemPosition() - 1), "gendeR_SHORTNAME");
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
            obj.put("DateofDeath", eventDateEditText.getText().toString());
            obj.put("DeceasedName", nameEditText.getText().toString());
            obj.put("Gender", gender);
            obj.put("FatherName",fatherNameEditText.getText().toString());
            // The spouse name is always sent empty.
            obj.put("spousename","");

        }catch (JSONException e){
            TraceUtils.logException(e);
        }
        String jsonInputString = obj.toString();
        // Request code 6501 routes the reply to the death case of onFinish.
        httpPostTask.userRequest(activity.getString(R.string.please_wait),6501, url, jsonInputString);
    }

    /**
     * This method is used to get the data for comparison
     */
    public String getViewsDataForPrimary() {
        // Lists the applicant and event fields whose combined state forms the dirty-check
        // snapshot; fields outside this list never mark the form as changed.
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(aadhaarEditText);
        viewList.add(applicantNameEditText);
        viewList.add(relationNameEditText);
        viewList.add(applicantFatherNameEditText);
        viewList.add(mobileEditText);
        viewList.add(emailEditText);
        viewList.add(relationSpinner);
        viewList.add(genderSpinner);
        viewList.add(maritalSpinner);
        viewList.add(attentionSpinner);
        viewList.add(birthSpinner);
        viewList.add(hospitalSpinner);
        viewList.add(medicalCertSpinner);
        viewList.add(causeOfDeathSpinner);
        viewList.add(deathTypeSpinner);
        viewList.add(ageEditText);
        viewList.add(addressEditText);
        viewList.add(pincodeEditText);
        viewList.add(rationCardNumberEditText);
        // getCurrentText turns the views into one string that can be compared with a later
        // snapshot.
        return getCurrentText(viewList);
    }

    /**
     * This method is used to check whether the data is changed or not
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // Case-insensitive comparison of the two snapshots, or the isDirty flag set once the
            // applicant section is accepted; any exception makes the form count as unchanged.
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * This method is used to check whether the same as permanent address option is checked or not
     */
    public boolean isSameAsPostalChecked() {
        // Reads the radio button directly, so it reflects the state even though its group is
        // hidden in onCreateView.
        return sameAddressRadioButton.isChecked();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The titles are sent after the activity exists, and the screen is reported to analytics
        // under the service title.
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio and implement OnFragmentInteractionListener,
        // otherwise these casts throw ClassCastException.
        activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden before any branch, so a validation toast is not covered by
            // it.
            activity.hideOnlySoftKeyboard();

            int id = view.getId();

            // The event date field opens a picker starting today but capped one year back, in line
            // with the one-year minimum in isValidEventDetails.
            if (id == R.id.nonAvailabilityDateET) {

                final Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // Latest selectable date is one year back
                Calendar presentDate = Calendar.getInstance();
                // One year is subtracted from now to form the latest allowed date.
                presentDate.add(Calendar.YEAR, -1);

                final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
                // Dates after the cap cannot be picked; onDateSet applies further limits for
                // birth.
                datePickerDialog.getDatePicker().setMaxDate(presentDate.getTimeInMillis());

                datePickerDialog.show();
            } else if (id == R.id.userContinueButton) {
                if (!isValidUserDetails()) {
                    return;
                }
                // Once the applicant section is accepted the form counts as changed, so going back
                // asks for confirmation even if the snapshot matches.
                isDirty = true;
                userContinueButton.setVisibility(View.GONE);
                // The service-specific section comes next; it has to be done before the event
                // section because the hospital and cause lists depend on its circle, ward,
                // locality and gender.
                serviceSpecificView.setVisibility(View.VISIBLE);
            } else if (id == R.id.nonAvailaibilityAddressContinueButton) {
                // The event section's continue opens the certificate section.
                if (!isValidEventDetails()) {
                    return;
                }
                eventAddressContinueButton.setVisibility(View.GONE);
                certificateView.setVisibility(View.VISIBLE);
            } else if (id == R.id.serviceSpecificContinueButton) {
                if (!isValidServiceSpecificDetails()) {
                    return;
                }
                serviceSpecificContinueButton.setVisibility(View.GONE);
                // Passing the service-specific section reveals the event section.
                eventView.setVisibility(View.VISIBLE);
            } else if (id == R.id.ghmcCertificateContinueButton) {
                if (!isValidCertificateDetails()) {
                    return;
                }
                certificateContinueButton.setVisibility(View.GONE);
                // The postal section is shown and the charges are requested for the entered number
                // of copies.
                showPostalAddress();
            } else if (id == R.id.addressContinueButton) {
                // Both address continue buttons share this id, so either of them runs the postal
                // check.
                if (!isValidPostalAddress()) {
                    return;
                }
                postalContinueButton.setVisibility(View.GONE);
                // The uploads section opens next; isValidUploads is inherited from Parent.
                uploadProofsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.uploadDocContinueButton) {
                if (!isValidUploads()) {
                    return;
                }
                uploadContinueButton.setVisibility(View.GONE);
                paymentView.setVisibility(View.VISIBLE);
            } else if (id == R.id.infoDocumentListIV) {
                // Show required documents
                activity.showDocumentListDialog(applicationResponse);
            } else if (id == R.id.proceedToPayButton) {
                // Every section is validated again in the same order, since earlier fields may
                // have changed after their continue button was hidden.
                if (!isValidUserDetails()) {
                    return;
                }
                if (!isValidEventDetails()) {
                    return;
                }
                if (!isValidServiceSpecificDetails()) {
                    return;
                }
                if (!isValidCertificateDetails()) {
                    return;
                }
                if (!isValidPostalAddress()) {
                    return;
                }
                // Uploads
                if (!isValidUploads()) {
                    return;
                }

                // Charges
                if (!isValidCharges()) {
                    return;
                }

                // Without an application number a new one is requested; onFinish case 501 only
                // fills the field and does not open the dialog.
                if (TextUtils.isEmpty(applicationNumberEditText.getText().toString().trim())) {
                    activity.getApplicationNumberDetails(1, "NONAVAILABILITY", true, this);
                } else {
                    showConfirmationDialog();
                }
            } else if (id == R.id.continueSubmitTV) {
                // The confirmation dialog's continue view lands here; the dialog is closed before
                // the duplicate check is sent.
                activity.closeDialog(confirmDialog);

                // Serves as the last check before payment; only a matching reply with status "Y"
                // reaches submitPayment.
                if ("06".equalsIgnoreCase(serviceId)) {
                    checkDeathDuplicateRecords();
                } else if ("05".equalsIgnoreCase(serviceId)) {
                    checkBirthDuplicateRecords();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }




    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The saved locale index picks an entry of the lang_locale array and is applied on every
        // call, even when the cached view is returned below.
        String[] languageLocales = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languageLocales[APIDao.getInstance(activity).getLocaleIndex()]);

        spinnerCallback = this;

        // Returning the cached view skips all setup below, including the argument reads, lookup
        // requests and the initial snapshot.
        if (null != rootView) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_ghmc_non_availability_birth_death_new, container, false);
        setHasOptionsMenu(true);

        apiDao = APIDao.getInstance(activity);

        // Without arguments serviceId stays empty, so neither service's labels, checks or upload
        // items are set up.
        if (null != getArguments()) {
            serviceIdNumber = getArguments().getInt("serviceID", 0);
            serviceId = getArguments().getString("serviceId");
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
        }

        // The activity builds the prerequisites and description block before the note text is set
        // below.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceIdNumber, serviceTitle, true);
        TextView tvNote = (TextView)rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        // Only service number 64 gets the birth note; every other number gets the death note.
        if(serviceIdNumber == 64)
            tvNote.setText(Html.fromHtml(activity.getString(R.string.non_availability_birth_cert_note)));
        else
            tvNote.setText(Html.fromHtml(activity.getString(R.string.non_availability_death_cert_note)));
        View userView = rootView.findViewById(R.id.userView);
        eventView = rootView.findViewById(R.id.nonAvailabilityView);
        serviceSpecificView = rootView.findViewById(R.id.seviceSpecificView);
        certificateView = rootView.findViewById(R.id.ghmcCertificateView);
        View addressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);


        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentView = rootView.findViewById(R.id.paymentDetailsView);

        // Upload Proofs
        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);
        ImageView infoIV = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        infoIV.setOnClickListener(this);
        LinearLayout proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);


        // Populate upload items
        GOTServicesApplication.uploadKeyLabels.clear();
        // The upload map is global to the application and is cleared first, so only this service's
        // four items remain; submitPayment later reads their file ids from it.
        if ("05".equalsIgnoreCase(serviceId)) {
            GOTServicesApplication.uploadKeyLabels.put("affidavit", new UploadFile("affidavit", activity.getString(R.string.uploadNotarizedAffidavitProof), R.string.uploadNotarizedAffidavitProof));
            GOTServicesApplication.uploadKeyLabels.put("gestedsign", new UploadFile("gestedsign", activity.getString(R.string.uploadGetSignForNonAvail), R.string.uploadGetSignForNonAvail));
            GOTServicesApplication.uploadKeyLabels.put("rationOtherResidenceProof", new UploadFile("rationOtherResidenceProof", activity.getString(R.string.uploadRationCardOrAnyOtherProof), R.string.uploadRationCardOrAnyOtherProof));
            GOTServicesApplication.uploadKeyLabels.put("ParentsIdproofMrg", new UploadFile("ParentsIdproofMrg", activity.getString(R.string.uploadParentsMarraigeProof), R.string.uploadParentsMarraigeProof));
        } else if ("06".equalsIgnoreCase(serviceId)) {
            GOTServicesApplication.uploadKeyLabels.put("rationOtherResidenceProof", new UploadFile("rationOtherResidenceProof", activity.getString(R.string.uploadRationCardOrAnyOtherProof), R.string.uploadRationCardOrAnyOtherProof));
            GOTServicesApplication.uploadKeyLabels.put("affidavit", new UploadFile("affidavit", activity.getString(R.string.uploadNotarizedAffidavitProof), R.string.uploadNotarizedAffidavitProof));
            GOTServicesApplication.uploadKeyLabels.put("burialgroundreceipt", new UploadFile("burialgroundreceipt", activity.getString(R.string.uploadBurialGroundReceiptNADeath), R.string.uploadBurialGroundReceiptNADeath));
            GOTServicesApplication.uploadKeyLabels.put("gestedsign", new UploadFile("gestedsign", activity.getString(R.string.uploadGetSignForNonAvail), R.string.uploadGetSignForNonAvail));
        }



        // The upload rows are built after the map is filled, so each registered item gets a row.
        populateUploadLayout(proofsLayout);

        //User details
        LinearLayout dobLayout = userView.findViewById(R.id.dobLayout);
        applicationNumberEditText = userView.findViewById(R.id.appliationNumberET);
        TextInputLayout fatherNameLayout = userView.findViewById(R.id.fatherNameIL);
        TextInputLayout addressLayout = userView.findViewById(R.id.userAddressIL);
        TextInputLayout pincodeLayout = userView.findViewById(R.id.userPincodeIL);
        TextInputLayout rationcardLayout = userView.findViewById(R.id.userRationCardNumberIL);
        TextInputLayout ageLayout = userView.findViewById(R.id.ageIL);
        aadhaarEditText = userView.findViewById(R.id.aadharNumET);
        rationCardNumEditText = userView.findViewById(R.id.rationCardNumET);
        applicantNameEditText = userView.findViewById(R.id.applicantNameET);
        relationNameEditText = userView.findViewById(R.id.applicantRelationET);
        applicantFatherNameEditText = userView.findViewById(R.id.fatherNameET);
        addressEditText = userView.findViewById(R.id.userAddressET);
        pincodeEditText = userView.findViewById(R.id.userPincodeET);
        rationCardNumberEditText = userView.findViewById(R.id.userRationCardNumberET);
        addressCountText = userView.findViewById(R.id.userAddressCharactersRemainingTV);
        ageEditText = userView.findViewById(R.id.ageET);
        mobileEditText = userView.findViewById(R.id.mobileNumberET);
        emailEditText = userView.findViewById(R.id.emailET);
        EditText fromDate = userView.findViewById(R.id.et_dob);
        applicantNameTypeSpinner = userView.findViewById(R.id.applicantnameSpinner);
        relationSpinner = userView.findViewById(R.id.applicantRelationShipSpinner);

        relationLayout = userView.findViewById(R.id.applicantRelationLayout);
        relationInputLayout = userView.findViewById(R.id.applicantRelationIL);

        // The date-of-birth field is wired to this fragment's onClick, but its layout is hidden
        // further down.
        fromDate.setOnClickListener(this);
        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        //Non Availability details
        eventAtLabel = eventView.findViewById(R.id.birthTV);
        TextView eventTitleText = eventView.findViewById(R.id.titleNATV);
        TextView nonAvailabilityDateTV = eventView.findViewById(R.id.nonAvailabilityDateTV);
        eventPlaceCountText = eventView.findViewById(R.id.placeOfNonAvailabilityDateAddressRemainigCharactersTV);

        TextInputLayout nonAvailabilityIL = eventView.findViewById(R.id.nonAvailabilityNameIL);
        TextInputLayout nonAvaialbilitySurnameIL = eventView.findViewById(R.id.nonAvailabilitySurNameIL);
        TextInputLayout causeOfDeathIL = eventView.findViewById(R.id.causeOfDeathIL);
        TextView parentalTV = eventView.findViewById(R.id.parentContactTV);

        parentMobileLayout = eventView.findViewById(R.id.parentmobileIL);
        parentMobileEditText = eventView.findViewById(R.id.parentmobileET);
        alternateMobileLayout = eventView.findViewById(R.id.parentalternateIL);
        alternateMobileEditText = eventView.findViewById(R.id.parentalternateET);

        nameEditText = eventView.findViewById(R.id.nonAvailabilityNameET);
        surnameEditText = eventView.findViewById(R.id.nonAvailabilitySurNameET);
        maritalLabel = eventView.findViewById(R.id.maritalTV);
        attentionLabel = eventView.findViewById(R.id.attentionTV);
        maritalLayout = eventView.findViewById(R.id.maritalRelLayout_new);
        attentionLayout = eventView.findViewById(R.id.attentionRelLayout_new);

        maritalSpinner =eventView.findViewById(R.id.maritalSpinner);
        attentionSpinner =eventView.findViewById(R.id.attentionSpinner);
        birthSpinner =eventView.findViewById(R.id.birthSpinner);
        hospitalLabel = eventView.findViewById(R.id.hospitalTV);
        hospitalLayout = eventView.findViewById(R.id.hospitalRl);

        medicalCertSpinner =eventView.findViewById(R.id.medicalCerSpinner);
        causeOfDeathSpinner =eventView.findViewById(R.id.causeDeathSpinner);
        otherCauseLayout=eventView.findViewById(R.id.causeofdeathIL);
        otherCauseEditText=eventView.findViewById(R.id.causeofdeathET);
        deathTypeSpinner =eventView.findViewById(R.id.deathTypeSpinner);
        deceasedLayout=eventView.findViewById(R.id.DeceasedLL);
        hospitalSpinner =eventView.findViewById(R.id.hospitalSpinner);




        eventDateEditText = eventView.findViewById(R.id.nonAvailabilityDateET);
        causeOfDeathEditText = eventView.findViewById(R.id.causeOfDeathET);
        // Tapping the event date opens the date picker through onClick instead of taking typed
        // text.
        eventDateEditText.setOnClickListener(this);
        eventPlaceLayout = eventView.findViewById(R.id.placeOfNonAvailabilityDateAddressIL);
        eventPlaceEditText = eventView.findViewById(R.id.placeOfNonAvailabilityDateAddressET);
        eventAddressContinueButton = eventView.findViewById(R.id.nonAvailaibilityAddressContinueButton);
        eventAddressContinueButton.setOnClickListener(this);

        //Service specific details

        schoolGoingLabel = serviceSpecificView.findViewById(R.id.schoolgoingTV);
        schoolCompletedLabel = serviceSpecificView.findViewById(R.id.schoolcompletedTV);
        schoolGoingLayout=serviceSpecificView.findViewById(R.id.schoolgoingRelLayout_new);
        fatherSurnameLayout = serviceSpecificView.findViewById(R.id.fatherSurNameIL);
        motherSurnameLayout = serviceSpecificView.findViewById(R.id.motherSurNameIL);
        fatherSurnameEditText = serviceSpecificView.findViewById(R.id.fatherSurNameET);
        motherSurnameEditText = serviceSpecificView.findViewById(R.id.motherSurNameET);
        fatherAadhaarEditText = serviceSpecificView.findViewById(R.id.FatheraadharNumET);
        motherAadhaarEditText = serviceSpecificView.findViewById(R.id.MotheraadharNumET);
        genderSpinner = serviceSpecificView.findViewById(R.id.applicantGenderSpinner);
        genderRadioGroup =serviceSpecificView.findViewById(R.id.radioGroupGender);
        fatherNameEditText = serviceSpecificView.findViewById(R.id.fatherNameET);
        motherNameEditText = serviceSpecificView.findViewById(R.id.motherNameET);
        schoolGoingSpinner =serviceSpecificView.findViewById(R.id.schoolgoingSpinner);
        schoolCompletedRadioGroup =serviceSpecificView.findViewById(R.id.radioGroupschoolcompleted);
        deliveryTypeRadioGroup =serviceSpecificView.findViewById(R.id.radioGroupDeliveryType);

        residencePincodeEditText = serviceSpecificView.findViewById(R.id.residentPincodeET);
        parentsPincodeEditText = serviceSpecificView.findViewById(R.id.ParentsPincodeET);
        serviceLocalityEditText = serviceSpecificView.findViewById(R.id.localityET);
        serviceLocalityEditText.setTag("serviceSpecific");
        residenceAddressEditText = serviceSpecificView.findViewById(R.id.placeOfResidenceAddressET);
        parentsAddressLayout = serviceSpecificView.findViewById(R.id.placeOfParentsAddressIL);
        parentsAddressEditText = serviceSpecificView.findViewById(R.id.placeOfParentsAddressET);
        residenceCountText = serviceSpecificView.findViewById(R.id.placeOfResidenceAddressRemainigCharactersTV);
        parentsCountText = serviceSpecificView.findViewById(R.id.placeOfParentsAddressRemainigCharactersTV);

        circleSpinner = serviceSpecificView.findViewById(R.id.circleSpinner);
        wardSpinner = serviceSpecificView.findViewById(R.id.wardSpinner);
        localitySpinner = serviceSpecificView.findViewById(R.id.localitySpinner);

        serviceSpecificContinueButton = serviceSpecificView.findViewById(R.id.serviceSpecificContinueButton);
        serviceSpecificContinueButton.setOnClickListener(this);

        // Attaches the shared counter watcher to the four address-style fields.
        addRemainingCountWatcher(addressEditText); //Address
        addRemainingCountWatcher(eventPlaceEditText); //Place of not availability
        addRemainingCountWatcher(residenceAddressEditText); //Residential Address
        addRemainingCountWatcher(parentsAddressEditText); //Parents Address

        // Runs once so the counters show 100 before anything is typed.
        updateRemainingCharacters();

        //Certificate Details

        purposeEditText = certificateView.findViewById(R.id.certifiactePurposeET);
        copiesEditText = certificateView.findViewById(R.id.noOfCopiesET);
        copiesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit of copies asks for fresh charges, using the current courier choice.
                getChargeDetails(getDeliveryType(), copiesEditText.getText().toString().trim());
            }
        });

        certificateContinueButton = certificateView.findViewById(R.id.ghmcCertificateContinueButton);
        certificateContinueButton.setOnClickListener(this);


        //Permanent address details
        permanentDoorNumberEditText = addressView.findViewById(R.id.doorNumETPerminant);
        permanentPincodeEditText = addressView.findViewById(R.id.pinETPerminant);
        permanentPincodeEditText.setTag("perminant");
        permanentLocalityEditText = addressView.findViewById(R.id.localityETPerminant);

        //Postal address details
        postalDoorNumberEditText = postalAddressView.findViewById(R.id.doorNumET);
        postalPincodeEditText = postalAddressView.findViewById(R.id.pinET);
        // Tag strings mark which address a field or spinner belongs to.
        postalPincodeEditText.setTag("postal");
        postalPincodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validate the postal PIN code once all six digits are entered
                try {
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        // A check is sent only when exactly six characters are present; any other
                        // non-empty length clears the result icon.
                        if (s.toString().length() == 6) {
                            validatePincode(s.toString());
                        } else {
                            postalPincodeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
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
        postalLocalityEditText = postalAddressView.findViewById(R.id.localityET);
        titleView = postalAddressView.findViewById(R.id.titleTV);
        courierLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        courierRadioGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressRadioGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        // The same-as-permanent choice and its caption are hidden, so the postal address is
        // entered directly.
        addressRadioGroup.setVisibility(View.GONE);
        courierNoteText = postalAddressView.findViewById(R.id.courierNoteTv);
        postalAddressView.findViewById(R.id.tvCourierIsSameAddress).setVisibility(View.GONE);
        // Lambdas route the two radio groups to the named handlers.
        courierRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            onCourierOptionChanged(radioGroup, i);
        });
        addressRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            onAddressOptionChanged(radioGroup, i);
        });
        permanentDistrictSpinner = addressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        permanentDistrictSpinner.setTag("perminant");
        postalDistrictSpinner.setTag("postal");
        // District and mandal spinners of both addresses share onItemSelected, which tells them
        // apart by view id.
        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = addressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
        permanentMandalSpinner.setTag("perminant");
        postalMandalSpinner.setTag("postal");
        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);

        // Circle and ward changes reload the dependent ward and locality lists.
        circleSpinner.setOnItemSelectedListener(this);
        wardSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = addressView.findViewById(R.id.villageSpinnerPerminant);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);
        Spinner deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        // The delivery type spinner is shown and listened to; any selection reloads the charges.
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);

        Button permanentContinueButton = addressView.findViewById(R.id.addressContinueButton);
        // Both buttons use the addressContinueButton id, and onClick distinguishes views only by
        // id.
        permanentContinueButton.setTag("perminant");
        permanentContinueButton.setOnClickListener(this);
        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAddressRadioButton = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        notSameAddressRadioButton = postalAddressView.findViewById(R.id.rbNoSameAddress);
        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        //Payment details
        serviceChargeText = paymentView.findViewById(R.id.serviceChargeTV);
        deliveryChargeText = paymentView.findViewById(R.id.deliveryChargeTV);
        totalChargeText = paymentView.findViewById(R.id.totalChargeTV);
        userChargeText = paymentView.findViewById(R.id.userChargeTV);
        challanChargeText = paymentView.findViewById(R.id.challanTV);
        Button proceedToPayButton = paymentView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Application number and district list are requested at once; their replies arrive in
        // onFinish cases 501 and 502.
        activity.getApplicationNumberDetails(1, "NONAVAILABILITY", true, this);

        activity.getMeesevaDistrictDetails(this);

        // Found inside the postal layout; its checked state decides whether a postal address is
        // validated and sent.
        courierRadioButton = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);




        // Prefilled from stored profile values before the snapshot is taken, so these values do
        // not count as user changes.
        mobileEditText.setText(apiDao.getString("userMobileNumber", ""));
        emailEditText.setText(apiDao.getString("email", ""));
        applicantNameEditText.setText(apiDao.getString("firstname", ""));
        aadhaarEditText.setText(apiDao.getString("aadhar", ""));

        fatherNameLayout.setHint(activity.getString(R.string.applicants_father_name));
        relationSpinner.setVisibility(View.VISIBLE);
        relationInputLayout.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.VISIBLE);
        rationcardLayout.setVisibility(View.VISIBLE);
        pincodeLayout.setVisibility(View.VISIBLE);
        // Age is asked only for death.
        if("06".equalsIgnoreCase(serviceId)) {
            ageLayout.setVisibility(View.VISIBLE);
        }
        else{
            ageLayout.setVisibility(View.GONE);
        }
        dobLayout.setVisibility(View.GONE);
        userView.findViewById(R.id.applicantGenderTV).setVisibility(View.GONE);
        userView.findViewById(R.id.radioGroupGender).setVisibility(View.GONE);
        // Birth shows the surname, parent contact and alternate mobile fields, and hides the
        // marital, attention and deceased details.
        if("05".equalsIgnoreCase(serviceId)) {
            causeOfDeathIL.setVisibility(View.GONE);
            nonAvaialbilitySurnameIL.setVisibility(View.VISIBLE);
            parentalTV.setVisibility(View.VISIBLE);
            maritalLabel.setVisibility(View.GONE);
            attentionLabel.setVisibility(View.GONE);
            maritalLayout.setVisibility(View.GONE);
            attentionLayout.setVisibility(View.GONE);
            eventAtLabel.setText(activity.getString(R.string.birthat));
            deceasedLayout.setVisibility(View.GONE);
            parentsAddressLayout.setHint(activity.getString(R.string.prompt_parents_birth_address));
            alternateMobileLayout.setVisibility(View.VISIBLE);
        }else if("06".equalsIgnoreCase(serviceId)){
            // Death requests attention types and switches labels and hints to death wording,
            // hiding the school, surname and alternate mobile fields.
            activity.getAttentionType(this);
            causeOfDeathIL.setVisibility(View.GONE);
            maritalLabel.setVisibility(View.VISIBLE);
            attentionLabel.setVisibility(View.VISIBLE);
            deceasedLayout.setVisibility(View.VISIBLE);
            maritalLayout.setVisibility(View.VISIBLE);
            attentionLayout.setVisibility(View.VISIBLE);
            nonAvaialbilitySurnameIL.setVisibility(View.GONE);
            eventTitleText.setText(activity.getString(R.string.death_details));
            parentsAddressLayout.setHint(activity.getString(R.string.prompt_parents_death_address));
            nonAvailabilityIL.setHint(activity.getString(R.string.deceased_person_name));
            parentMobileLayout.setHint(activity.getString(R.string.deceased_mobile));
            nonAvailabilityDateTV.setHint(activity.getString(R.string.dod));
            eventPlaceLayout.setHint(activity.getString(R.string.prompt_place_of_death));
            eventAtLabel.setText(activity.getString(R.string.deathat));
            schoolGoingLabel.setVisibility(View.GONE);
            schoolGoingLayout.setVisibility(View.GONE);
            schoolCompletedLabel.setVisibility(View.GONE);
            schoolCompletedRadioGroup.setVisibility(View.GONE);
            fatherSurnameLayout.setVisibility(View.GONE);
            motherSurnameLayout.setVisibility(View.GONE);
            parentalTV.setVisibility(View.GONE);
            alternateMobileLayout.setVisibility(View.GONE);
        }
        // Each spinner gets a placeholder array until its lookup response replaces the list.
        Utils.setSpinnerValues(activity, circleSpinner, getResources().getStringArray(R.array.array_select_circle));
        Utils.setSpinnerValues(activity, wardSpinner, getResources().getStringArray(R.array.array_select_ward));
        Utils.setSpinnerValues(activity, localitySpinner, getResources().getStringArray(R.array.array_select_locality));
        Utils.setSpinnerValues(activity, relationSpinner, getResources().getStringArray(R.array.array_select_relation_new));
        Utils.setSpinnerValues(activity, genderSpinner, getResources().getStringArray(R.array.array_select_gender_ghmc));
        Utils.setSpinnerValues(activity, maritalSpinner, getResources().getStringArray(R.array.array_select_marital_death));
        Utils.setSpinnerValues(activity, attentionSpinner, getResources().getStringArray(R.array.array_select_attention));
        Utils.setSpinnerValues(activity, birthSpinner, getResources().getStringArray(R.array.array_select_birth));
        Utils.setSpinnerValues(activity, medicalCertSpinner, getResources().getStringArray(R.array.array_select_medicallyCer));
        Utils.setSpinnerValues(activity, causeOfDeathSpinner, getResources().getStringArray(R.array.array_select_causeDeath));
        Utils.setSpinnerValues(activity, deathTypeSpinner, getResources().getStringArray(R.array.array_select_deathType));
        Utils.setSpinnerValues(activity, hospitalSpinner, getResources().getStringArray(R.array.array_select_hospital));
        Utils.setSpinnerValues(activity, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        // Gender, death type, birth-at and circle lists are requested for both services.
        activity.getGender(this);
        activity.getDeathType(this);
        activity.getBirthAt(this);
        activity.getCircles(this);

        // The service locality text is limited to 30 characters.
        Utils.setEditTextMaxLength(serviceLocalityEditText, 30);


        applicantNameTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the shown text, so a prompt entry whose text is "Select" fails the name
                // type check.
                applicantNameType = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String g = parent.getItemAtPosition(position).toString();

                // Relations other than son, wife or daughter are not stored and leave relation
                // unchanged.
                if (g.equalsIgnoreCase(activity.getString(R.string.son)) || g.equalsIgnoreCase(activity.getString(R.string.wife)) || g.equalsIgnoreCase(activity.getString(R.string.daughter))) {
                    relation = g;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        maritalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String g = parent.getItemAtPosition(position).toString();

                // Only the six listed marital statuses are stored; the prompt keeps the previous
                // value.
                if (g.equalsIgnoreCase(activity.getString(R.string.Maried)) || g.equalsIgnoreCase(activity.getString(R.string.Unmarried)) || g.equalsIgnoreCase(activity.getString(R.string.DivorseDesertedwoman)) || g.equalsIgnoreCase(activity.getString(R.string.Widower)) || g.equalsIgnoreCase(activity.getString(R.string.Widow)) || g.equalsIgnoreCase(activity.getString(R.string.Other_Categories))) {
                    maritalStatus = g;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        causeOfDeathSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String g = parent.getItemAtPosition(position).toString();
                // The "Others" entry appended in onFinish shows the free-text cause; every other
                // entry hides it.
                if(g.equalsIgnoreCase("Others")){
                    otherCauseLayout.setVisibility(View.VISIBLE);
                }else {
                    otherCauseLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        medicalCertSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String g = parent.getItemAtPosition(position).toString();

                // The shown text is mapped to the fixed values "Yes" and "No" that are sent to the
                // server.
                if (g.equalsIgnoreCase(activity.getString(R.string.yes))) {
                    medicallyCertified = "Yes";
                } else if (g.equalsIgnoreCase(activity.getString(R.string.no))) {
                    medicallyCertified = "No";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        schoolGoingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The text is stored as shown and compared with "Yes" and "No" in submitPayment.
                schoolGoingStatus = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //Apply next cursor
        applicantNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        applicantFatherNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Birth uses done on the place field, which through onEditorAction submits the event
        // section; death uses next.
        if("05".equalsIgnoreCase(serviceId)) eventPlaceEditText.setImeOptions(EditorInfo.IME_ACTION_DONE); else eventPlaceEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Fields given this listener press their section's continue button on done.
        setOnEditorActionListner(addressEditText);
        setOnEditorActionListner(serviceLocalityEditText);
        setOnEditorActionListner(permanentPincodeEditText);
        setOnEditorActionListner(postalPincodeEditText);
        setOnEditorActionListner(copiesEditText);
        setOnEditorActionListner(eventPlaceEditText);
        setOnEditorActionListner(causeOfDeathEditText);

        //apply tranparent layout on dropdown
        View districtSpinnerPerminantTras = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        // Each overlay is tagged with its spinner's id, which onClickListener uses to find the
        // spinner and open the search.
        districtSpinnerPerminantTras.setTag(permanentDistrictSpinner.getId());
        districtSpinnerPerminantTras.setOnClickListener(onClickListener);
        View mandalSpinnerPerminantTras = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        mandalSpinnerPerminantTras.setTag(permanentMandalSpinner.getId());
        mandalSpinnerPerminantTras.setOnClickListener(onClickListener);
        View villageSpinnerPerminantTras = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        villageSpinnerPerminantTras.setTag(permanentVillageSpinner.getId());
        villageSpinnerPerminantTras.setOnClickListener(onClickListener);

        View districtSpinnerTras = rootView.findViewById(R.id.districtSpinnerTrans);
        districtSpinnerTras.setTag(postalDistrictSpinner.getId());
        districtSpinnerTras.setOnClickListener(onClickListener);
        View mandalSpinnerTras = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalSpinnerTras.setTag(postalMandalSpinner.getId());
        mandalSpinnerTras.setOnClickListener(onClickListener);
        View villageSpinnerTras = rootView.findViewById(R.id.villageSpinnerTrans);
        villageSpinnerTras.setTag(postalVillageSpinner.getId());
        villageSpinnerTras.setOnClickListener(onClickListener);

        View circleSpinnerTras = rootView.findViewById(R.id.circleSpinnerTrans);
        circleSpinnerTras.setTag(circleSpinner.getId());
        circleSpinnerTras.setOnClickListener(onClickListener);
        View wardSpinnerTras = rootView.findViewById(R.id.wardSpinnerTrans);
        wardSpinnerTras.setTag(wardSpinner.getId());
        wardSpinnerTras.setOnClickListener(onClickListener);
        View localitySpinnerTras = rootView.findViewById(R.id.localitySpinnerTrans);
        localitySpinnerTras.setTag(localitySpinner.getId());
        localitySpinnerTras.setOnClickListener(onClickListener);

        View relationSpinnerTras = rootView.findViewById(R.id.applicantRelationShipSpinnerTrans);
        relationSpinnerTras.setTag(relationSpinner.getId());
        relationSpinnerTras.setOnClickListener(onClickListener);
        View genderSpinnerTras = serviceSpecificView.findViewById(R.id.applicantGenderSpinnerTrans);
        genderSpinnerTras.setTag(genderSpinner.getId());
        genderSpinnerTras.setOnClickListener(onClickListener);
        View attentionSpinnerTras = eventView.findViewById(R.id.applicantattentionSpinnerTrans);
        attentionSpinnerTras.setTag(attentionSpinner.getId());
        attentionSpinnerTras.setOnClickListener(onClickListener);
        View birthSpinnerTras = eventView.findViewById(R.id.applicantbirthSpinnerTrans);
        birthSpinnerTras.setTag(birthSpinner.getId());
        birthSpinnerTras.setOnClickListener(onClickListener);
        View medicalCerSpinnerTras = eventView.findViewById(R.id.applicantmedicalCerSpinnerTrans);
        medicalCerSpinnerTras.setTag(medicalCertSpinner.getId());
        medicalCerSpinnerTras.setOnClickListener(onClickListener);
        View causeDeathSpinnerTras = eventView.findViewById(R.id.applicantcauseDeathSpinnerTrans);
        causeDeathSpinnerTras.setTag(causeOfDeathSpinner.getId());
        causeDeathSpinnerTras.setOnClickListener(onClickListener);
        View deathTypeSpinnerTras = eventView.findViewById(R.id.applicantdeathTypeSpinnerTrans);
        deathTypeSpinnerTras.setTag(deathTypeSpinner.getId());
        deathTypeSpinnerTras.setOnClickListener(onClickListener);
        View hospitalSpinnerTras = eventView.findViewById(R.id.applicanthospitalSpinnerTrans);
        hospitalSpinnerTras.setTag(hospitalSpinner.getId());
        hospitalSpinnerTras.setOnClickListener(onClickListener);



        // The snapshot is taken after all prefills, so only later edits make isDirty return true.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Builds an unpadded day/month/year string with the month corrected from zero-based; the
        // fifth of March gives "5/3/" followed by the year.
        String selectedDate = day + "/" + (month + 1) + "/" + year;

        String dateFormat = "dd/MM/yyyy";
        // Today is formatted and parsed back, which drops the time of day so both dates start at
        // midnight.
        String todaysDate = new SimpleDateFormat(dateFormat, Locale.US).format(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);

        try {
            Date currentDate = sdf.parse(todaysDate);
            Date inputDate = sdf.parse(selectedDate);

            // printDifference applies the age rules and writes the padded date into the field.
            printDifference(inputDate, currentDate, selectedDate);

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public void onError(String operation, int actId) {
        try {
            // Request code 501, the application number, gets the response-description dialog;
            // every other failure is a toast.
            if (actId == 501) {
                activity.showResDescMsg(operation, true);
            } else {
                activity.showToast(activity, operation);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object operation, int actnId) {
        try {
            // A null response is ignored, and any parse or lookup error in a case is logged by the
            // catch below.
            if (operation == null) return;
            JSONObject propertyArrayJson;
            List<String> spinnerValues;
            switch (actnId) {
                case 501:
                    //Application Number
                    applicationResponse = new JSONObject(operation.toString());
                    // resCode "000" means success in every case here; other codes show the
                    // server's resDesc text.
                    if ("000".equalsIgnoreCase(applicationResponse.optString("resCode"))) {
                        setApplicationNumber(Utils.getString(applicationResponse, "applicationNo"));
                    } else {
                        Utils.logServiceBlockToFirebase(activity, serviceTitle);
                        activity.showResDescMsg(applicationResponse, "resDesc", true);
                    }
                    break;
                case 7:
                    // Charge
                    propertyArrayJson = new JSONObject(operation.toString());
                    // A successful charge reply fills the labels and sets the total that
                    // isValidCharges requires.
                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        setChargeDetails(propertyArrayJson);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 526:
                    //Relation
                    propertyArrayJson = new JSONObject(operation.toString());
                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        relationList = propertyArrayJson.optJSONArray("relationDetail");
                        spinnerValues = Utils.getStringListFromJson(relationList, "name");
                        // The prompt goes in at index 0, shifting each array element to spinner
                        // position index + 1.
                        spinnerValues.add(0, activity.getString(R.string.relation));
                        Utils.setSpinnerValues(activity, relationSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 5026:
                    //Gender
                    propertyArrayJson = new JSONObject(operation.toString());
                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        genderList = propertyArrayJson.optJSONArray("getGenderList");
                        spinnerValues = Utils.getStringListFromJson(genderList, "gendeR_NAME");
                        spinnerValues.add(0, activity.getString(R.string.gender));
                        Utils.setSpinnerValues(activity, genderSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 5027:
                    //BIRTH AT
                    propertyArrayJson = new JSONObject(operation.toString());
                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        deathAtList = propertyArrayJson.optJSONArray("getDeathAtList");
                        spinnerValues = Utils.getStringListFromJson(deathAtList, "name");
                        // The prompt reads birth-at or death-at depending on the service.
                        spinnerValues.add(0, "05".equalsIgnoreCase(serviceId) ? activity.getString(R.string.birthat) : activity.getString(R.string.deathat));
                        Utils.setSpinnerValues(activity, birthSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 5028:
                    //Hospital Name
                    propertyArrayJson = new JSONObject(operation.toString());
                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        hospitalList = propertyArrayJson.optJSONArray("getHospitalsList");
                        spinnerValues = Utils.getStringListFromJson(hospitalList, "hospitaL_NAME");
                        spinnerValues.add(0, activity.getString(R.string.hospital));
                        Utils.setSpinnerValues(activity, hospitalSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 5029:
                    //Attention Type
                    propertyArrayJson = new JSONObject(operation.toString());
                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        attentionTypeList = propertyArrayJson.optJSONArray("getAttentionType");
                        spinnerValues = Utils.getStringListFromJson(attentionTypeList, "attentiontypE_NAME");
                        // The prompt is added only for death; birth never reads this spinner's
                        // position.
                        if("06".equalsIgnoreCase(serviceId)) {
                            spinnerValues.add(0, activity.getString(R.string.attentiontype));
                        }
                        Utils.setSpinnerValues(activity, attentionSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 5030: //Cause of Death
                    propertyArrayJson = new JSONObject(operation.toString());
                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        deathCauseList = propertyArrayJson.optJSONArray("getDeathCauseList");
                        spinnerValues = Utils.getStringListFromJson(deathCauseList, "diseaseS_NAME");
                        if("06".equalsIgnoreCase(serviceId)) {
                            spinnerValues.add(0, activity.getString(R.string.cause_of_death));
                        }
                        // "Others" is always appended last, after the disease names, so with four
                        // diseases and a prompt it sits at position 5.
                        spinnerValues.add("Others");
                        Utils.setSpinnerValues(activity, causeOfDeathSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 5031: //Type of Death
                    propertyArrayJson = new JSONObject(operation.toString());
                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        deathTypeList = propertyArrayJson.optJSONArray("typeofDeath");
                        spinnerValues = Utils.getStringListFromJson(deathTypeList, "type_of_death");
                        // The type of death prompt is added only for death.
                        if("06".equalsIgnoreCase(serviceId)) {

                            spinnerValues.add(0, activity.getString(R.string.type_of_death));
                        }
                        Utils.setSpinnerValues(activity, deathTypeSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 6501: {
                    propertyArrayJson = new JSONObject(operation.toString());

                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {

                        // Status "Y" starts submitPayment; any other status is shown to the user
                        // and payment does not start.
                        String status = propertyArrayJson.getString("status");

                        if (status.equalsIgnoreCase("Y")) {
                            //go for submit
                            submitPayment();
                        } else {
                            activity.showResDescMsg(propertyArrayJson, "status", true, false);
                        }

                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                }
                case 6502: {
                    propertyArrayJson = new JSONObject(operation.toString());

                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {

                        String status = propertyArrayJson.getString("status");

                        // Same outcome as the death check: "Y" starts submitPayment.
                        if (status.equalsIgnoreCase("Y")) {
                            //go for submit
                            submitPayment();
                        } else {
                            activity.showResDescMsg(propertyArrayJson, "status", true, false);
                        }

                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                }
                case Constants.PINCODE_VALIDATOR:
                    TraceUtils.logE(logTag, "Pincode Response: " + operation.toString());
                    propertyArrayJson = new JSONObject(operation.toString());

                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        // Success marks courier delivery as available, clears the error and shows
                        // a tick icon.
                        courierAvailable = true;
                        postalPincodeEditText.setError(null);
                        postalPincodeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                    } else {
                        // On failure a "same as permanent" choice is switched to "not same", so
                        // the postal fields become editable for a different pincode.
                        if (addressRadioGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                            selectNotSameAddress();
                        }

                        postalPincodeEditText.setError(null);
                        postalPincodeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                        // The dialog is built from the first failing response and reused, so later
                        // failures show that first message again.
                        if (null == pincodeMessageDialog) {
                            pincodeMessageDialog = activity.showResDescMsgs(propertyArrayJson, "resDesc");
                        }
                        // Showing only when not visible prevents adding the same dialog twice.
                        if (!pincodeMessageDialog.isVisible()) {
                            pincodeMessageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                        }
                        // Courier delivery stays blocked in isValidPostalAddress until a later
                        // pincode succeeds.
                        courierAvailable = false;
                    }
                    break;
                case 527:
                    propertyArrayJson = new JSONObject(operation.toString());

                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        circleList = propertyArrayJson.optJSONArray("circleType");
                        spinnerValues = Utils.getStringListFromJson(circleList, "circleName");
                        spinnerValues.add(0, activity.getString(R.string.select_circle));
                        Utils.setSpinnerValues(activity, circleSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 2020:
                    propertyArrayJson = new JSONObject(operation.toString());

                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        wardList = propertyArrayJson.optJSONArray("wardType");
                        spinnerValues = Utils.getStringListFromJson(wardList, "wardName");
                        spinnerValues.add(0, activity.getString(R.string.ward_star));
                        Utils.setSpinnerValues(activity, wardSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 2021:
                    propertyArrayJson = new JSONObject(operation.toString());

                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        localityList = propertyArrayJson.optJSONArray("localityType");
                        spinnerValues = Utils.getStringListFromJson(localityList, "localityName");
                        spinnerValues.add(0, activity.getString(R.string.locality_star));
                        Utils.setSpinnerValues(activity, localitySpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 502:
                    propertyArrayJson = new JSONObject(operation.toString());

                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        districtList = propertyArrayJson.optJSONArray("districtdetails");

                        spinnerValues = Utils.getStringListFromJson(districtList, "name");
                        spinnerValues.add(0, activity.getString(R.string.district_star));
                        // One district list serves both district spinners.
                        Utils.setSpinnerValues(activity, permanentDistrictSpinner, spinnerValues);
                        Utils.setSpinnerValues(activity, postalDistrictSpinner, spinnerValues);
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 503:
                case 504:
                    propertyArrayJson = new JSONObject(operation.toString());

                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        // Code 503 answers the permanent mandal request and 504 the postal one,
                        // matching the codes sent from onItemSelected.
                        if (actnId == 503) {
                            permanentMandalList = propertyArrayJson.optJSONArray("mandals");

                            spinnerValues = Utils.getStringListFromJson(permanentMandalList, "name");
                            spinnerValues.add(0, activity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(activity, permanentMandalSpinner, spinnerValues);
                        } else {
                            postalMandalList = propertyArrayJson.optJSONArray("mandals");

                            spinnerValues = Utils.getStringListFromJson(postalMandalList, "name");
                            spinnerValues.add(0, activity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(activity, postalMandalSpinner, spinnerValues);
                        }
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;

                case 505:
                case 506:
                    propertyArrayJson = new JSONObject(operation.toString());

                    if ("000".equalsIgnoreCase(propertyArrayJson.optString("resCode"))) {
                        // Code 505 fills the permanent villages and 506 the postal villages.
                        if (actnId == 505) {
                            permanentVillageList = propertyArrayJson.optJSONArray("villages");

                            spinnerValues = Utils.getStringListFromJson(permanentVillageList, "name");
                            spinnerValues.add(0, activity.getString(R.string.select_village));
                            Utils.setSpinnerValues(activity, permanentVillageSpinner, spinnerValues);
                        } else {
                            postalVillageList = propertyArrayJson.optJSONArray("villages");

                            spinnerValues = Utils.getStringListFromJson(postalVillageList, "name");
                            spinnerValues.add(0, activity.getString(R.string.select_village));
                            Utils.setSpinnerValues(activity, postalVillageSpinner, spinnerValues);
                        }
                    } else {
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(propertyArrayJson, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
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
        // The titles are restored when the fragment becomes visible again.
        if (!hidden) {
            listener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            int id1 = parent.getId();
            // Any delivery type selection, including the first automatic one, requests charges;
            // nothing is sent while copies is empty.
            if (id1 == R.id.deliveryTypeSpinnerPostal) {
                deliveryType = getDeliveryType();
                getChargeDetails(deliveryType, copiesEditText.getText().toString());
            } else if (id1 == R.id.districtSpinnerPerminant) {
                // The dependent spinners are reset first, so a stale mandal or village cannot stay
                // selected under a new district.
                Utils.setSpinnerValues(activity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));

                if (position > 0) {
                    // Position 0 is the prompt and requests nothing; position p asks for the
                    // mandals of district p - 1, answered as 503.
                    JSONObject jsonObject = (JSONObject) districtList.get(position - 1);
                    activity.getMeesevaMandalDetails(Utils.getString(jsonObject, "id"), 503, this);
                }
            } else if (id1 == R.id.districtSpinner) {
                // With the same-as-permanent choice checked, postal lists come from
                // copyPermanentAddress and are not reset or reloaded here.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                if (position > 0) {
                    if (!isSameAsPostalChecked()) {
                        JSONObject jsonObject = (JSONObject) districtList.get(position - 1);
                        activity.getMeesevaMandalDetails(Utils.getString(jsonObject, "id"), 504, this);
                    }
                }
            } else if (id1 == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));

                if (position > 0) {
                    // District and mandal ids are read from the current selections, so both lists
                    // must still match the spinners.
                    String districtId = Utils.getString((JSONObject) districtList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) permanentMandalList.get(permanentMandalSpinner.getSelectedItemPosition() - 1), "id");

                    activity.getMeesevaVillageDetails(districtId, mandalId, 505, this);
                }
            } else if (id1 == R.id.mandalSpinner) {
                // Same rule for postal mandals: villages are reset and reloaded only when the
                // address was not copied.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                if (position > 0) {
                    String districtId = Utils.getString((JSONObject) districtList.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) postalMandalList.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");

                    if (!isSameAsPostalChecked()) {
                        activity.getMeesevaVillageDetails(districtId, mandalId, 506, this);
                    }
                }
            } else if (id1 == R.id.circleSpinner) {
                // A circle change resets the wards and requests the circle's wards as code 2020.
                Utils.setSpinnerValues(activity, wardSpinner, getResources().getStringArray(R.array.array_select_ward));

                if (position > 0) {
                    JSONObject jsonObject = (JSONObject) circleList.get(circleSpinner.getSelectedItemPosition() - 1);
                    String circleNo = Utils.getString(jsonObject, "circleNo");
                    activity.getWards(circleNo, 2020, this);
                }
            } else if (id1 == R.id.wardSpinner) {
                // A ward change resets the localities and requests the ward's localities as code
                // 2021.
                Utils.setSpinnerValues(activity, localitySpinner, getResources().getStringArray(R.array.array_select_locality));
                if (position > 0) {
                    JSONObject jsonObject = (JSONObject) wardList.get(wardSpinner.getSelectedItemPosition() - 1);
                    String wardNo = Utils.getString(jsonObject, "wardNo");

                    activity.getLocality(wardNo, 2021, this);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void printDifference(Date inputDate, Date currentDate, String selectedDate) {

        // Millisecond difference between today at midnight and the picked date.
        long different = currentDate.getTime() - inputDate.getTime();

        // 86,400,000 milliseconds in a day, small enough for an int product.
        long dayInMilliSec = 1000 * 60 * 60 * 24;

        // Integer division drops partial days, so a date picked yesterday gives 1 and today gives
        // 0.
        long daysBetween = different / dayInMilliSec;

        // Parses the unpadded date so it can be rewritten in the padded dd/MM/yyyy form that
        // isValidEventDetails parses.
        SimpleDateFormat formatter10 = new SimpleDateFormat("d/M/yyyy", Locale.getDefault());
        Date dateNew;
        try {
            dateNew = formatter10.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        String formattedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(dateNew);

        // Only past dates are accepted; today or a later date shows a service-specific toast and
        // the field is left as it was.
        if (daysBetween > 0) {
            if ("05".equalsIgnoreCase(serviceId)){
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                try {

                    Date minimumDate = sdf.parse("01/01/1907");
                    Date birthDate = sdf.parse(selectedDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(minimumDate);

                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(birthDate);

                    // Birth dates whose age from Utils.getAge exceeds 14 are refused with a toast
                    // and the field is not updated.
                    if (Utils.getAge(calendar1) > 14)
                    {
                        activity.showToast(activity,activity.getString(R.string.dob_should_not_more_than_15_yrs));
                        return;
                    }
                    // Birth dates must also fall on or after the fixed minimum date; earlier ones
                    // show a toast instead.
                    if (calendar1.getTimeInMillis() >= calendar.getTimeInMillis()) {
                        eventDateEditText.setText(formattedDate);
                    } else {
                        activity.showToast(activity,activity.getString(R.string.date_of_birth_more_than_01_01_1907));
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
            else {
                // Death dates only need to be in the past here; the one-year rule is enforced by
                // the picker cap and isValidEventDetails.
                eventDateEditText.setText(formattedDate);
            }
        } else {
            if ("05".equalsIgnoreCase(serviceId)) {
                activity.showToast(activity,activity.getString(R.string.yasbmttw));
            } else if ("06".equalsIgnoreCase(serviceId)) {
                activity.showToast(activity,activity.getString(R.string.yasdmttw));
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        String logMessage = "Selected spinner position: " + position;
        TraceUtils.logE("Selected spinner position: ", logMessage);


        // Applies the position picked on the search screen, which also fires the spinner's own
        // item-selected listener.
        if (null != spinner) {
            spinner.setSelection(position);
        }
        spinner.setSelection(position);
        try {
            int id1 = spinner.getId();
            // A chosen gender requests the cause of death list for that gender's short name, so
            // gender must be set before the cause is picked.
            if (id1 == R.id.applicantGenderSpinner) {
                String applicantGenderPos = Utils.getString((JSONObject) genderList.get(genderSpinner.getSelectedItemPosition() - 1), "gendeR_SHORTNAME");
                activity.getCauseOfDeath(this, applicantGenderPos);
            } else if (id1 == R.id.birthSpinner) {
                // Position 0 is the prompt and changes nothing.
                if (birthSpinner.getSelectedItemPosition() != 0) {
                    // Reads circle, ward and locality from the service-specific section; if any is
                    // still on its prompt the lookup at index -1 throws, which the catch logs, and
                    // no hospital list is requested.
                    circleNumber = Utils.getString((JSONObject) circleList.get(circleSpinner.getSelectedItemPosition() - 1), "circleNo");
                    wardNumber = Utils.getString((JSONObject) wardList.get(wardSpinner.getSelectedItemPosition() - 1), "wardNo");
                    localityId = Utils.getString((JSONObject) localityList.get(localitySpinner.getSelectedItemPosition() - 1), "localityID");
                    String eventAtId = Utils.getString((JSONObject) deathAtList.get(birthSpinner.getSelectedItemPosition() - 1), "d_AT_ID");
                    activity.getHospitalName(this, circleNumber, wardNumber, localityId, eventAtId);
                    // When the chosen entry's d_AT_ID is "3", the hospital spinner is hidden and
                    // the free-text place is shown; any other id does the reverse.
                    if (eventAtId.equalsIgnoreCase("3")) {
                        hospitalLayout.setVisibility(View.GONE);
                        hospitalLabel.setVisibility(View.GONE);
                        eventPlaceLayout.setVisibility(View.VISIBLE);
                    } else {
                        hospitalLayout.setVisibility(View.VISIBLE);
                        hospitalLabel.setVisibility(View.VISIBLE);
                        eventPlaceLayout.setVisibility(View.GONE);
                    }
                }
            } else if (id1 == R.id.hospitalSpinner) {
                hospitalNameEditText.setText(Utils.getString((JSONObject) hospitalList.get(position - 1), "hospitaL_NAME"));
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    public void setOnEditorActionListner(final EditText editText) {
        // Binds the given field into onEditorAction, passing it along so its id picks the continue
        // button.
        editText.setOnEditorActionListener((v, actionId, event) -> NonAvailabilityOfBirthAndDeath.this.onEditorAction(editText, v, actionId, event));
    }

    /**
     * This method is used to create and show the confirmation dialog
     */
    public void showConfirmationDialog() {
        // A new dialog is created each time; it gets this fragment as parent, and its continue
        // view is handled in onClick.
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
