/*
 * Runs a multi-step college registration form inside a fragment. The user fills the sections in
 * order (user, institute, correspondence, contact, payment), and each section is shown only after
 * the one before it validates; a confirmation dialog then leads to a JSON POST of all fields.
 * Dropdown contents come from signed JSON POST requests sent through HTTPPostTask, each tagged
 * with a numeric request code that onFinish switches on to fill a spinner or start payment.
 * Spinner selections map back to the fetched JSONArrays by position minus one, because the code
 * puts a prompt entry at position 0. Picking an institute type loads the universities and the fee,
 * and picking a university then loads the institutions, so these lists fill in that order.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
 * Serves as the listener for spinner selection, date picking and searchable-spinner results. Every
 * HTTPPostTask here is built with this fragment, and the request code passed to userRequest is the
 * case onFinish later takes, so all replies are handled in one place.
 */
public class MeeSevaTaskCollegeRegistration extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Used as the log tag in most TraceUtils calls in this class.
     */
    private final String className = MeeSevaTaskCollegeRegistration.class.getName();
    /**
     * Holds the fee from the last successful universities reply (case 2 of onFinish). It is
     * cleared whenever the institute type changes or that request fails, so it never outlives the
     * institute type that produced it.
     */
    private String registrationFee = "";
    /**
     * Snapshot of the registration-type and email text taken at the end of onCreateView; isDirty
     * compares the current text against it.
     */
    private String initialData = "";
    /**
     * Shared click handler for the overlay views placed over the searchable spinners. Each
     * overlay's tag holds the id of the spinner it covers.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag is set in onCreateView to the spinner id; an overlay without an integer
                // tag throws here, and the catch below logs it.
                int spinnerId = (int) view.getTag();
                Spinner spinner = rootView.findViewById(spinnerId);
                if (spinner == null) {
                    return;
                }
                // Item 0 is the prompt entry, and its text is reused as the title of the search
                // screen; an empty adapter stops here.
                Object selectText = spinner.getItemAtPosition(0);
                if (selectText == null) {
                    return;
                }
                // The search screen gets the spinner's full item list as JSON and this fragment as
                // the callback, and the picked index returns through selectedPosition with the
                // same spinner.
                activity.launchSearch(selectText.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
            } catch (final Exception ex) {
                TraceUtils.logException(ex);
            }
        }
    };
    /**
     * Read from the "serviceID" argument and defaulting to 0; it is passed to the
     * prerequisites/description layout builder.
     */
    private int serviceId;
    private String serviceTitle;
    private String deptTitle;
    private View rootView;
    /**
     * These spinners are filled first with static prompt arrays and then, for institute type,
     * university, institution and management type, from the server lists stored in the JSONArray
     * fields below.
     */
    private Spinner registrationTypeSpinner,
            instituteTypeSpinner,
            universitySpinner,
            nameOfInstitutionSpinner,
            managementTypeSpinner,
            yearOfEstablishmentSpinner;

    private Spinner districtSpinner;
    private EditText streetET;
    private EditText landmarkET;
    private EditText villageET;
    private EditText mandalET;
    private EditText pinET;
    private EditText faxNumberET;
    private EditText webSiteUrlET;

    /**
     * Server lists kept so that spinner positions can be turned back into records: spinner
     * position p corresponds to array index p - 1. Each stays null until its reply arrives, and
     * the getters below then return their fallback value.
     */
    private JSONArray collegeTypes;
    private JSONArray universities;
    private JSONArray institutions;
    private JSONArray districts;
    private JSONArray managementTypes;

    /**
     * Section containers that start hidden (except the user section) and are shown one by one by
     * the continue buttons in onClick.
     */
    private View instituteDetailsView;
    private View correspondenceDetailsView;
    private View contactDetailsView;
    private View paymentDetailsView;

    private EditText chairmanNameET;
    private EditText chairmanOfficePhoneET;
    private EditText chairmanMobileET;
    private EditText chairmanEmailET;

    private EditText secretaryNameET;
    private EditText secretaryOfficePhoneET;
    private EditText secretaryMobileET;
    private EditText secretaryEmailET;

    private EditText principalNameET;
    private EditText principalOfficePhoneET;
    private EditText principalMobileET;
    private EditText principalEmailET;

    private EditText officerNameET;
    private EditText officerOfficePhoneET;
    private EditText officerMobileET;
    private EditText officerEmailET;
    private EditText mobileNumberET;
    private EditText registrationFeeET;
    private EditText institutionCodeET;
    private EditText firstYearStudentsET;
    private EditText secondYearStudentsET;
    private EditText thirdYearStudentsET;
    private EditText fourthYearStudentsET;
    private EditText totalNoOfFacultyET;

    private EditText emailET;
    /**
     * The continue buttons are hidden once their section validates, so each one leads forward only
     * once; handleEditorAction clicks them from the keyboard Done action.
     */
    private Button userContinueButton;
    private Button contactDetailsContinueButton;
    private Button instituteDetailsContinueButton;
    private Button correspondenceDetailsContinueButton;

    /**
     * Both boxes must be ticked before the confirmation dialog opens (validateTermsAccepted).
     */
    private CheckBox understoodTermsCheckBox;
    private CheckBox iAgreeTermsCheckBox;
    private APIDao apiDao;
    /**
     * Set to this in onCreateView and passed to launchSearch so that search results return to
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Kept so that the continueSubmitTV click can close the same dialog showConfirmationDialog
     * opened.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private TAppFolio activity;

    /**
     * Returns the "name" of the chosen district record, or "" when the prompt is selected or the
     * districts list has not loaded.
     */
    private String getDistrictName() {
        try {
            // Position 0 is the prompt, so the district record sits one index lower: position 3
            // reads districts[2].
            if (districtSpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1), "name");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Returns the selected text itself, because the year spinner is filled locally with year
     * strings; at position 0 this is the prompt text, so validation requires a position above 0
     * before submitting.
     */
    private String getEstablishmentYear() {
        try {
            return yearOfEstablishmentSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Returns the "id" field of the selected institution record. It is used both for the
     * institution code box and for two request fields.
     */
    private String getInstitutionId() {
        try {
            if (nameOfInstitutionSpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) institutions.get(nameOfInstitutionSpinner.getSelectedItemPosition() - 1), "id");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // When nothing is selected, or the list is missing, this returns a single space rather
        // than an empty string, so the institution code box shows a space after any reset.
        return " ";
    }

    /**
     * Returns the "type" field of the selected institute-type record; this string is also sent as
     * "collegetype" when universities and institutions are requested.
     */
    private String getCollegeType() {
        try {
            if (instituteTypeSpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) collegeTypes.get(instituteTypeSpinner.getSelectedItemPosition() - 1), "type");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * The management types arrive as a plain array of strings, so the entry is read with getString
     * instead of a field lookup.
     */
    private String getManagementType() {
        try {
            // There is no position check here: at position 0 the index is -1, JSONArray.getString
            // throws, and the catch returns "".
            return managementTypes.getString(managementTypeSpinner.getSelectedItemPosition() - 1);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Returns the "affiliatedUniversity" name of the selected university record; the same name is
     * shown in the spinner and sent to the institutes request.
     */
    private String getAffiliatedUniversity() {
        try {
            // At position 0 the index becomes -1 and a null array throws too; both cases fall
            // through to the catch and return "".
            return Utils.getString((JSONObject) universities.get(universitySpinner.getSelectedItemPosition() - 1), "affiliatedUniversity");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Checks the four contact rows (chairman, secretary, principal, placement officer) in screen
     * order; each row has a name, office phone, mobile and email.
     */
    private boolean validateContactDetails() {

        EditText editText = null;
        if (TextUtils.isEmpty(chairmanNameET.getText().toString().trim())) {
            chairmanNameET.setError(activity.getString(R.string.p_e_chairman_name));
            editText = chairmanNameET;
        } else if (TextUtils.isEmpty(chairmanOfficePhoneET.getText().toString().trim())) {
            chairmanOfficePhoneET.setError(activity.getString(R.string.p_e_chairman_office_phone));
            editText = chairmanOfficePhoneET;
        } else if (Utils.isvalidOfficePhone(chairmanOfficePhoneET.getText().toString().trim())) {
            chairmanOfficePhoneET.setError(activity.getString(R.string.p_e_valid_chairman_office_phone));
            editText = chairmanOfficePhoneET;
        } else if (TextUtils.isEmpty(chairmanMobileET.getText().toString().trim())) {
            chairmanMobileET.setError(activity.getString(R.string.p_e_chairman_mobile_no));
            editText = chairmanMobileET;
        } else if (!Utils.isMobileNumberValid(chairmanMobileET.getText().toString().trim())) {
            chairmanMobileET.setError(activity.getString(R.string.p_e_valid_chairman_mobile_no));
            editText = chairmanMobileET;
        } else if (TextUtils.isEmpty(chairmanEmailET.getText().toString().trim())) {
            chairmanEmailET.setError(activity.getString(R.string.p_e_chairman_email));
            editText = chairmanEmailET;
        } else if (!Utils.isEmailAddressValid(chairmanEmailET.getText().toString().trim())) {
            chairmanEmailET.setError(activity.getString(R.string.p_e_valid_chairman_email));
            editText = chairmanEmailET;
        } else if (TextUtils.isEmpty(secretaryNameET.getText().toString().trim())) {
            secretaryNameET.setError(activity.getString(R.string.p_e_secretary_name));
            editText = secretaryNameET;
        } else if (TextUtils.isEmpty(secretaryOfficePhoneET.getText().toString().trim())) {
            secretaryOfficePhoneET.setError(activity.getString(R.string.p_e_secretary_office_phone));
            editText = secretaryOfficePhoneET;
        } else if (Utils.isvalidOfficePhone(secretaryOfficePhoneET.getText().toString().trim())) {
            secretaryOfficePhoneET.setError(activity.getString(R.string.p_e_valid_secretary_office_phone));
            editText = secretaryOfficePhoneET;
        } else if (TextUtils.isEmpty(secretaryMobileET.getText().toString().trim())) {
            secretaryMobileET.setError(activity.getString(R.string.p_e_secretary_mobile_no));
            editText = secretaryMobileET;
        } else if (!Utils.isMobileNumberValid(secretaryMobileET.getText().toString().trim())) {
            secretaryMobileET.setError(activity.getString(R.string.p_e_valid_secretary_mobile_no));
            editText = secretaryMobileET;
        } else if (TextUtils.isEmpty(secretaryEmailET.getText().toString().trim())) {
            secretaryEmailET.setError(activity.getString(R.string.p_e_secretary_email));
            editText = secretaryEmailET;
        } else if (!Utils.isEmailAddressValid(secretaryEmailET.getText().toString().trim())) {
            secretaryEmailET.setError(activity.getString(R.string.p_e_valid_secretary_email));
            editText = secretaryEmailET;
        } else if (TextUtils.isEmpty(principalNameET.getText().toString().trim())) {
            principalNameET.setError(activity.getString(R.string.p_e_principal_name));
            editText = principalNameET;
        } else if (TextUtils.isEmpty(principalOfficePhoneET.getText().toString().trim())) {
            principalOfficePhoneET.setError(activity.getString(R.string.p_e_principal_office_phone));
            editText = principalOfficePhoneET;
        } else if (Utils.isvalidOfficePhone(principalOfficePhoneET.getText().toString().trim())) {
            principalOfficePhoneET.setError(activity.getString(R.string.p_e_valid_principal_office_phone));
            editText = principalOfficePhoneET;
        } else if (TextUtils.isEmpty(principalMobileET.getText().toString().trim())) {
            principalMobileET.setError(activity.getString(R.string.p_e_principal_mobile_no));
            editText = principalMobileET;
        } else if (!Utils.isMobileNumberValid(principalMobileET.getText().toString().trim())) {
            principalMobileET.setError(activity.getString(R.string.p_e_valid_principal_mobile_no));
            editText = principalMobileET;
        } else if (TextUtils.isEmpty(principalEmailET.getText().toString().trim())) {
            principalEmailET.setError(activity.getString(R.string.p_e_principal_email));
            editText = principalEmailET;
        } else if (!Utils.isEmailAddressValid(principalEmailET.getText().toString().trim())) {
            principalEmailET.setError(activity.getString(R.string.p_e_valid_principal_email));
            editText = principalEmailET;
        } else if (TextUtils.isEmpty(officerNameET.getText().toString().trim())) {
            officerNameET.setError(activity.getString(R.string.p_e_place_officer_name));
            editText = officerNameET;
        } else if (TextUtils.isEmpty(officerOfficePhoneET.getText().toString().trim())) {
            officerOfficePhoneET.setError(activity.getString(R.string.p_e_place_officer_office_phone));
            editText = officerOfficePhoneET;
        } else if (Utils.isvalidOfficePhone(officerOfficePhoneET.getText().toString().trim())) {
            officerOfficePhoneET.setError(activity.getString(R.string.p_e_valid_place_officer_office_phone));
            editText = officerOfficePhoneET;
        } else if (TextUtils.isEmpty(officerMobileET.getText().toString().trim())) {
            officerMobileET.setError(activity.getString(R.string.p_e_place_officer_mobile_no));
            editText = officerMobileET;
        } else if (!Utils.isMobileNumberValid(officerMobileET.getText().toString().trim())) {
            officerMobileET.setError(activity.getString(R.string.p_e_valid_place_officer_mobile_no));
            editText = officerMobileET;
        } else if (TextUtils.isEmpty(officerEmailET.getText().toString().trim())) {
            officerEmailET.setError(activity.getString(R.string.p_e_place_officer_email));
            editText = officerEmailET;
        } else if (!Utils.isEmailAddressValid(officerEmailET.getText().toString().trim())) {
            officerEmailET.setError(activity.getString(R.string.p_e_valid_place_officer_email));
            editText = officerEmailET;
        }

        // Focus moves to the single field that failed, and that field's error text stays set until
        // it is edited or cleared.
        if (editText != null) {
            editText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks the correspondence section from top to bottom and returns at the first failure. Empty
     * text boxes get an error and focus, and a missing district shows a toast, because a spinner
     * has no error text.
     */
    private boolean validateCorrespondenceDetails(){
        if(TextUtils.isEmpty(streetET.getText().toString().trim())){
            streetET.setError(activity.getString(R.string.p_e_plot_survey_street_num));
            streetET.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(landmarkET.getText().toString().trim())){
            landmarkET.setError(activity.getString(R.string.p_e_landmark));
            landmarkET.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(villageET.getText().toString().trim())){
            villageET.setError(activity.getString(R.string.p_e_vilage_panchayath_colony));
            villageET.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(mandalET.getText().toString().trim())){
            mandalET.setError(activity.getString(R.string.p_e_mandal_town_area));
            mandalET.requestFocus();
            return false;
        }

        // Position 0 is the prompt entry, so this also rejects the case where the district list
        // never loaded and only the prompt is present.
        if(districtSpinner.getSelectedItemPosition() <= 0){
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }

        if(TextUtils.isEmpty(pinET.getText().toString().trim())){
            pinET.setError(activity.getString(R.string.p_e_pin_code));
            pinET.requestFocus();
            return false;
        } else if(!Utils.isPINValid(pinET.getText().toString().trim())){
            pinET.setError(activity.getString(R.string.p_e_valid_pin_code));
            pinET.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(faxNumberET.getText().toString().trim())){
            faxNumberET.setError(activity.getString(R.string.p_e_fax_number));
            faxNumberET.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(webSiteUrlET.getText().toString().trim())){
            webSiteUrlET.setError(activity.getString(R.string.p_e_website_url));
            webSiteUrlET.requestFocus();
            return false;
        } else if(!Utils.isValidWebSiteUrl(webSiteUrlET.getText().toString().trim())) {
            webSiteUrlET.setError(activity.getString(R.string.p_e_valid_website_url));
            webSiteUrlET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks the institute section in screen order: official mobile, the four lookup spinners,
     * institution code, year, the four student counts and the faculty count.
     */
    private boolean validateInstituteDetails(){
        if (TextUtils.isEmpty(mobileNumberET.getText().toString().trim())) {
            mobileNumberET.setError(activity.getString(R.string.p_e_official_mobile));
            mobileNumberET.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileNumberET.getText().toString().trim())) {
            mobileNumberET.setError(activity.getString(R.string.p_e_valid_official_mobile));
            mobileNumberET.requestFocus();
            return false;
        } else if (instituteTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_type_of_institution));
            return false;
        } else if (universitySpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_affliated_university));
            return false;
        } else if (nameOfInstitutionSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_name_of_the_institution));
            return false;
        } else if (managementTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_management_type));
            return false;
        } else if (TextUtils.isEmpty(institutionCodeET.getText().toString().trim())) {
            institutionCodeET.setError(activity.getString(R.string.p_e_institution_code));
            institutionCodeET.requestFocus();
            return false;
        } else if (yearOfEstablishmentSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_year_of_establishment));
            return false;
        }

        // Student counts only need to be non-empty; zero or any other text passes here and is sent
        // as typed.
        if(TextUtils.isEmpty(firstYearStudentsET.getText().toString().trim())){
            firstYearStudentsET.setError(activity.getString(R.string.p_e_value));
            firstYearStudentsET.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(secondYearStudentsET.getText().toString().trim())){
            secondYearStudentsET.setError(activity.getString(R.string.p_e_value));
            secondYearStudentsET.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(thirdYearStudentsET.getText().toString().trim())){
            thirdYearStudentsET.setError(activity.getString(R.string.p_e_value));
            thirdYearStudentsET.requestFocus();
            return false;
        }

        if(TextUtils.isEmpty(fourthYearStudentsET.getText().toString().trim())){
            fourthYearStudentsET.setError(activity.getString(R.string.p_e_value));
            fourthYearStudentsET.requestFocus();
            return false;
        }

        // Faculty count must be present and above zero.
        if(TextUtils.isEmpty(totalNoOfFacultyET.getText().toString().trim())){
            totalNoOfFacultyET.setError(activity.getString(R.string.p_e_total_no_of_faculty));
            totalNoOfFacultyET.requestFocus();
            return false;
        } else if(!TextUtils.isEmpty(totalNoOfFacultyET.getText().toString().trim()) && Integer.parseInt(totalNoOfFacultyET.getText().toString().trim()) <= 0){
            totalNoOfFacultyET.setError(activity.getString(R.string.p_e_valid_total_no_of_faculty));
            totalNoOfFacultyET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Both terms boxes must be ticked; if either is unticked a single toast is shown.
     */
    private boolean validateTermsAccepted() {
        if (understoodTermsCheckBox.isChecked() && iAgreeTermsCheckBox.isChecked()) {
            return true;
        }
        activity.showToast(activity, R.string.please_agree_terms_n_conditions);
        return false;
    }

    /**
     * First section: a registration type must be chosen and the email must pass
     * Utils.isEmailAddressValid, which is also applied to an empty email.
     */
    private boolean validateUserDetails() {
        if (registrationTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.please_select_registration_type));
            return false;
        }
        // The email is checked here without an empty check first, so an empty box gets the
        // invalid-email message.
        if (!Utils.isEmailAddressValid(emailET.getText().toString().trim())) {
            emailET.setError(activity.getString(R.string.error_invalid_email));
            emailET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Lets the keyboard Done key on the last field of a section act like that section's continue
     * button, so the same validation runs.
     */
    private boolean handleEditorAction(EditText editText, TextView textView, int actionId, KeyEvent keyEvent) {
        if(actionId == EditorInfo.IME_ACTION_DONE){
            // Each id here matches one of the four EditTexts registered in onCreateView; row5et4
            // is the placement officer email, the last contact field.
            if(editText.getId() == R.id.emailET){
                userContinueButton.callOnClick();
            }else if(editText.getId() == R.id.totalNoOfFacultyET){
                instituteDetailsContinueButton.callOnClick();
            }else if(editText.getId() == R.id.webSiteUrlET){
                correspondenceDetailsContinueButton.callOnClick();
            }else if(editText.getId() == R.id.row5et4){
                contactDetailsContinueButton.callOnClick();
            }
        }
        // Always returns true, so the editor action is consumed for every action id, including
        // ones other than Done.
        return true;
    }

    /**
     * Builds the final registration request from every section and sends it with request code 7;
     * onFinish case 7 turns a success reply into a payment launch.
     */
    private void submitRegistration() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item reqHeaders = APIConstants.getReqHeaders(activity);
        // The request is routed by the "Service" and "Action" headers; every lookup in this class
        // uses the same service name with a different Action value.
        reqHeaders.setAttribute("Service", "task");
        reqHeaders.setAttribute("Action", 6);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(className, "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject input = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds as a string, so two
            // submissions made within the same millisecond carry the same tid.
            input.put("tid", System.currentTimeMillis() + "");
            input.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            input.put("channel", "ANDROID");

            input.put("type", registrationTypeSpinner.getSelectedItem().toString());
            input.put("email", emailET.getText().toString().trim());
            input.put("collegeType", getCollegeType());
            input.put("affiliatedUniversity", getAffiliatedUniversity());
            // The same institution id is sent under both "institution" and "collegeCode"; the
            // institution code box is filled from that id as well.
            input.put("institution", getInstitutionId());
            input.put("managementType", getManagementType());
            // Unlike the other text fields, the official mobile is sent without trimming.
            input.put("mobile", mobileNumberET.getText().toString());
            input.put("collegeCode", getInstitutionId());
            input.put("establishment", getEstablishmentYear());
            input.put("firstYear", firstYearStudentsET.getText().toString().trim());
            input.put("secondYear", secondYearStudentsET.getText().toString().trim());

            input.put("thirdYear", thirdYearStudentsET.getText().toString().trim());
            // The request keys "fouthYear" and "charimainOfficePhone" are sent exactly as spelled
            // here, so the receiving side must use these spellings.
            input.put("fouthYear", fourthYearStudentsET.getText().toString().trim());
            input.put("facultyStrength", totalNoOfFacultyET.getText().toString().trim());

            input.put("street", streetET.getText().toString().trim());
            input.put("village", villageET.getText().toString().trim());
            input.put("district", getDistrictName());
            input.put("landmark", landmarkET.getText().toString().trim());
            input.put("mandal", mandalET.getText().toString().trim());
            // The state is sent as the fixed value "TG", no matter what the state spinner shows.
            input.put("state", "TG");
            input.put("pincode", pinET.getText().toString().trim());
            input.put("fax", faxNumberET.getText().toString().trim());
            input.put("website", webSiteUrlET.getText().toString().trim());

            input.put("chairmanName", chairmanNameET.getText().toString().trim());
            input.put("charimainOfficePhone", chairmanOfficePhoneET.getText().toString().trim());
            input.put("chairmanMobile", chairmanMobileET.getText().toString().trim());
            input.put("chairmanEmail", chairmanEmailET.getText().toString().trim());

            input.put("secretaryName", secretaryNameET.getText().toString().trim());
            input.put("secretaryOfficePhone", secretaryOfficePhoneET.getText().toString().trim());
            input.put("secretaryMobile", secretaryMobileET.getText().toString().trim());
            input.put("secretaryEmail", secretaryEmailET.getText().toString().trim());

            input.put("principalName", principalNameET.getText().toString().trim());
            input.put("principalOfficePhone", principalOfficePhoneET.getText().toString().trim());
            input.put("principalMobile", principalMobileET.getText().toString().trim());
            input.put("principalEmail", principalEmailET.getText().toString().trim());

            input.put("officerName", officerNameET.getText().toString().trim());
            input.put("officerOfficePhone", officerOfficePhoneET.getText().toString().trim());
            input.put("officerMobile", officerMobileET.getText().toString().trim());
            input.put("officerEmail", officerEmailET.getText().toString().trim());


        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        // If a put above throws, the keys added before the failure are still sent, because the
        // exception is only logged.
        String postData = input.toString();
        // Request code 7 links this call to case 7 in onFinish.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 7, domain, postData);
    }

    /**
     * Only when the form has changed does back ask displayGoBackConfirmation; because of the &&
     * short-circuit, an untouched form never shows the prompt and back returns false.
     */
    @Override
    public boolean back() {
        return isDirty() && displayGoBackConfirmation();
    }

    /**
     * Loads the district list with request code 502 and no progress indicator; case 502 of
     * onFinish fills the district spinner.
     */
    public void getDistricts() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        // Caching is turned on with a fixed cache parameter, because the district list does not
        // depend on anything the user entered.
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("districts_task");
        httpPostTask.disableProgress();
        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "task");
        reqHeaders.setAttribute("Action", 5);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject input = new JSONObject();
        try {
            input.put("tid", System.currentTimeMillis() + "");
            input.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            input.put("channel", "ANDROID");
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String postData = input.toString();
        // 502 pairs with case 502 in onFinish; it is not tied to the Action header value, which is
        // 5.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 502, domain, postData);
    }

    /**
     * Loads institute types with request code 1, the first step of the institute-type → university
     * → institution chain. It is the only one of the three startup requests that keeps the
     * please-wait progress.
     */
    public void getInstituteTypes() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("instituteTypes");
        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "task");
        reqHeaders.setAttribute("Action", 1);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject input = new JSONObject();
        try {
            input.put("tid", System.currentTimeMillis() + "");
            input.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            input.put("channel", "ANDROID");
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String postData = input.toString();
        // Case 1 of onFinish fills instituteTypeSpinner from the "collegeTypes" array of the
        // reply.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 1, domain, postData);
    }

    /**
     * Loads the institutions for one institute type and university pair with request code 3;
     * onItemSelected calls it when a real university is picked.
     */
    public void getInstitutes(String collegeType, String university) {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        // The cache parameter is built from both arguments, so each institute type and university
        // pair gets its own value instead of reusing another pair's list.
        httpPostTask.setCacheParam("institutes_for_" + collegeType + "_" + university);
        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "task");
        reqHeaders.setAttribute("Action", 3);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject input = new JSONObject();
        try {
            input.put("tid", System.currentTimeMillis() + "");
            input.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            input.put("channel", "ANDROID");
            input.put("collegetype", collegeType);
            input.put("university", university);
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String postData = input.toString();
        // Case 3 of onFinish stores the "institutions" array and rebuilds nameOfInstitutionSpinner
        // with a prompt at position 0.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 3, domain, postData);
    }

    /**
     * Loads the management types with request code 4 and no progress indicator; they do not depend
     * on any other selection, so they are requested once at startup.
     */
    public void getManagementTypes() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("managementTypes");
        httpPostTask.disableProgress();
        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "task");
        reqHeaders.setAttribute("Action", 4);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject input = new JSONObject();
        try {
            input.put("tid", System.currentTimeMillis() + "");
            input.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            input.put("channel", "ANDROID");
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String postData = input.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 4, domain, postData);
    }

    /**
     * Loads the universities for an institute type with request code 2; the same reply also
     * carries the registration fee shown in the payment section.
     */
    public void getUniversities(String collegeType) {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        // The cache parameter includes the institute type, so switching types does not reuse
        // another type's university list.
        httpPostTask.setCacheParam("universities_" + collegeType);
        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "task");
        reqHeaders.setAttribute("Action", 2);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(TAppFolio.class.getSimpleName(), "Request Headers: " + reqHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject input = new JSONObject();
        try {
            input.put("tid", System.currentTimeMillis() + "");
            input.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            input.put("channel", "ANDROID");
            input.put("collegetype", collegeType);
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String postData = input.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 2, domain, postData);
    }

    /**
     * Collects the text of the fields that count toward the unsaved-changes check, which are only
     * the registration type and email; the text is read through the inherited getCurrentText.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> items = new ArrayList<>();
        items.add(registrationTypeSpinner);
        items.add(this.emailET);
        return this.getCurrentText(items);
    }

    /**
     * Reports the form as changed when the tracked text differs from the snapshot, ignoring case,
     * or when the inherited isDirty flag is set; that flag is set once the user section passes
     * validation.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // Because equalsIgnoreCase is used, changing only the case of the email does not count
            // as a change unless the flag is set.
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return false;
    }

    /**
     * Tells the host which department and service titles to show and records the screen in
     * analytics once the activity exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host must be a TAppFolio that also implements OnFragmentInteractionListener; otherwise
     * these casts throw ClassCastException when the fragment attaches.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The activity reference is used in nearly every method, so it must be set here before
        // onCreateView runs.
        activity = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Handles every button and link click in the form; the keyboard is hidden first so that
     * revealed sections and toasts are not covered.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            // The terms link opens a URL property chosen by locale index: 0 and 1 select a
            // property key, and any other index leaves the query empty.
            if(id == R.id.iAgreeTermsAndConditionsTV){

                String query = "";
                if (APIDao.getInstance(activity).getLocaleIndex() == 0) {
                    query = Utils.getPropertyValue(activity, "terms_n_conditions_url_task");
                } else if (APIDao.getInstance(activity).getLocaleIndex() == 1) {
                    query = Utils.getPropertyValue(activity, "terms_n_conditions_url_task_te");
                }
                activity.launchInternalWebView(activity.getString(R.string.terms_and_conditions), query);
            } else if(R.id.et_dob == id){
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, mYear, mMonth, mDay);
                datePickerDialog.show();
            } else if(R.id.userContinueButton == id){
                if(!validateUserDetails()){
                    return;
                }
                // The form is marked changed as soon as the first section passes, so later back
                // presses ask for confirmation even if the user reverts the email.
                isDirty = true;
                userContinueButton.setVisibility(View.GONE);
                instituteDetailsView.setVisibility(View.VISIBLE);
            } else if(R.id.insituteDetailsContinueButton == id){
                if(!validateInstituteDetails()){
                    return;
                }
                instituteDetailsContinueButton.setVisibility(View.GONE);
                correspondenceDetailsView.setVisibility(View.VISIBLE);
            } else if(R.id.correspondenceDetailsContinueButton == id){
                if(!validateCorrespondenceDetails()){
                    return;
                }
                correspondenceDetailsContinueButton.setVisibility(View.GONE);
                contactDetailsView.setVisibility(View.VISIBLE);
            } else if (R.id.contactDetailsContinueButton == id){
                if(!validateContactDetails()){
                    return;
                }
                contactDetailsContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);
            } else if(R.id.proceedToPayButton == id) {
                if (!validateUserDetails()) {
                    return;
                } else if (!validateInstituteDetails()) {
                    return;
                } else if (!validateCorrespondenceDetails()) {
                    return;
                } else if (!validateContactDetails()) {
                    return;
                } else if (!validateTermsAccepted()) {
                    return;
                }
                showConfirmationDialog();
            }else if(R.id.continueSubmitTV == id){
                activity.closeDialog(confirmDetailsDialog);
                submitRegistration();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the form once and reuses it: a later call returns the cached rootView, so the entered
     * values and open sections survive view recreation.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied before the early return, so a cached view still gets the stored
        // language setting; the stored locale index picks an entry of lang_locale.
        String[] locales = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // On reuse none of the setup below runs again, so no new lookup requests are sent.
        if (rootView != null) {
            return rootView;
        }
        // Everything below this point runs only on the first creation.
        rootView = inflater.inflate(R.layout.fragment_mee_seva_task_college_registration, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // Passes the service id and title to the activity, which adds the
        // prerequisites/description layout to the root view.
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        // Each later findViewById searches inside its own section container, so ids such as
        // row2et1 only need to be unique within that section.
        View userDetailsView = rootView.findViewById(R.id.userView);
        instituteDetailsView = rootView.findViewById(R.id.instituteDetailsView);
        correspondenceDetailsView = rootView.findViewById(R.id.correspondenceDetailsView);
        contactDetailsView = rootView.findViewById(R.id.contactDetailsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        userContinueButton = userDetailsView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);
        registrationTypeSpinner = userDetailsView.findViewById(R.id.registrationTypeSpinner);
        registrationTypeSpinner.setOnItemSelectedListener(this);

        contactDetailsContinueButton = contactDetailsView.findViewById(R.id.contactDetailsContinueButton);
        contactDetailsContinueButton.setOnClickListener(this);

        // The contact rows are laid out as a grid: rows 2 to 5 are chairman, secretary, principal
        // and placement officer, and columns 1 to 4 are name, office phone, mobile and email.
        chairmanNameET = contactDetailsView.findViewById(R.id.row2et1);
        chairmanOfficePhoneET = contactDetailsView.findViewById(R.id.row2et2);
        chairmanMobileET = contactDetailsView.findViewById(R.id.row2et3);
        chairmanEmailET = contactDetailsView.findViewById(R.id.row2et4);

        secretaryNameET = contactDetailsView.findViewById(R.id.row3et1);
        secretaryOfficePhoneET = contactDetailsView.findViewById(R.id.row3et2);
        secretaryMobileET = contactDetailsView.findViewById(R.id.row3et3);
        secretaryEmailET = contactDetailsView.findViewById(R.id.row3et4);

        principalNameET = contactDetailsView.findViewById(R.id.row4et1);
        principalOfficePhoneET = contactDetailsView.findViewById(R.id.row4et2);
        principalMobileET = contactDetailsView.findViewById(R.id.row4et3);
        principalEmailET = contactDetailsView.findViewById(R.id.row4et4);

        officerNameET = contactDetailsView.findViewById(R.id.row5et1);
        officerOfficePhoneET = contactDetailsView.findViewById(R.id.row5et2);
        officerMobileET = contactDetailsView.findViewById(R.id.row5et3);
        officerEmailET = contactDetailsView.findViewById(R.id.row5et4);

        mobileNumberET = instituteDetailsView.findViewById(R.id.mobileNumberET);
        institutionCodeET = instituteDetailsView.findViewById(R.id.institutionCodeET);
        firstYearStudentsET = instituteDetailsView.findViewById(R.id.totalFirstYearStudentsET);
        secondYearStudentsET = instituteDetailsView.findViewById(R.id.totalSecondYearStudentsET);
        thirdYearStudentsET = instituteDetailsView.findViewById(R.id.totalThirdYearStudentsET);
        fourthYearStudentsET = instituteDetailsView.findViewById(R.id.totalFourthYearStudentsET);
        totalNoOfFacultyET = instituteDetailsView.findViewById(R.id.totalNoOfFacultyET);

        instituteDetailsContinueButton = instituteDetailsView.findViewById(R.id.insituteDetailsContinueButton);
        instituteDetailsContinueButton.setOnClickListener(this);

        instituteTypeSpinner = instituteDetailsView.findViewById(R.id.instituteTypeSpinner);
        instituteTypeSpinner.setOnItemSelectedListener(this);

        universitySpinner = instituteDetailsView.findViewById(R.id.universitySpinner);
        universitySpinner.setOnItemSelectedListener(this);

        nameOfInstitutionSpinner = instituteDetailsView.findViewById(R.id.nameOfInstitutionSpinner);
        nameOfInstitutionSpinner.setOnItemSelectedListener(this);

        managementTypeSpinner = instituteDetailsView.findViewById(R.id.managementTypeSpinner);
        managementTypeSpinner.setOnItemSelectedListener(this);

        yearOfEstablishmentSpinner = instituteDetailsView.findViewById(R.id.yearOfEstablishmentSpinner);
        yearOfEstablishmentSpinner.setOnItemSelectedListener(this);

        correspondenceDetailsContinueButton = correspondenceDetailsView.findViewById(R.id.correspondenceDetailsContinueButton);
        correspondenceDetailsContinueButton.setOnClickListener(this);

        // The state spinner is only filled with a static array and is never read; the state value
        // submitted is fixed.
        districtSpinner = correspondenceDetailsView.findViewById(R.id.districtSpinner);
        Spinner stateSpinner = correspondenceDetailsView.findViewById(R.id.stateSpinner);

        streetET = correspondenceDetailsView.findViewById(R.id.plotOrSurveyOrStreetET);
        landmarkET = correspondenceDetailsView.findViewById(R.id.landmarkET);
        villageET = correspondenceDetailsView.findViewById(R.id.villageET);
        mandalET = correspondenceDetailsView.findViewById(R.id.mandalET);
        pinET = correspondenceDetailsView.findViewById(R.id.pinET);
        faxNumberET = correspondenceDetailsView.findViewById(R.id.faxNumberET);
        webSiteUrlET = correspondenceDetailsView.findViewById(R.id.webSiteUrlET);

        emailET = userDetailsView.findViewById(R.id.emailET);

        understoodTermsCheckBox = paymentDetailsView.findViewById(R.id.understoodTermsAndConditionsCheckBox);
        iAgreeTermsCheckBox = paymentDetailsView.findViewById(R.id.iAgreeTermsAndConditionsCheckBox);
        registrationFeeET = paymentDetailsView.findViewById(R.id.registrationFeeET);

        TextView iAgreeTermsAndConditionsTV = paymentDetailsView.findViewById(R.id.iAgreeTermsAndConditionsTV);
        iAgreeTermsAndConditionsTV.setOnClickListener(this);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Every spinner starts with a static prompt array; the institute type, management type and
        // district spinners are filled again when their replies arrive in onFinish.
        Utils.setSpinnerValues(activity, registrationTypeSpinner, getResources().getStringArray(R.array.array_select_registration_type));
        Utils.setSpinnerValues(activity, instituteTypeSpinner, getResources().getStringArray(R.array.array_select_institute_type));
        Utils.setSpinnerValues(activity, universitySpinner, getResources().getStringArray(R.array.array_select_university));
        Utils.setSpinnerValues(activity, nameOfInstitutionSpinner, getResources().getStringArray(R.array.array_select_name_of_the_institution));
        Utils.setSpinnerValues(activity, managementTypeSpinner, getResources().getStringArray(R.array.array_select_management_type));
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, stateSpinner, getResources().getStringArray(R.array.array_select_state_for_task));
        // The three lookups that do not depend on other choices are started together; universities
        // and institutions wait for user selections.
        getInstituteTypes();
        getManagementTypes();
        getDistricts();


        // Builds the year list locally: a prompt first, then years from the current year down to
        // 1947.
        Calendar currentCalendar = Calendar.getInstance();
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int minYear = 1947;
        // One slot for each year from 1947 to the current year, plus one for the prompt. With the
        // current year three above 1947 the array has 3 + 2 = 5 slots: prompt, then four years.
        String[] years = new String[currentYear - minYear + 2];
        years[0] = activity.getString(R.string.select_year_of_establishment);
        // Year i goes to index currentYear - i + 1, so the current year lands at index 1 and 1947
        // at the last index.
        for (int i = currentYear; i >= minYear; i--) {
            years[currentYear - i + 1] = i + "";
        }

        Utils.setSpinnerValues(activity, yearOfEstablishmentSpinner, years);

        // Done on these four fields, the last one in each section, triggers that section's
        // continue button.
        setOnEditorActionListner(emailET);
        setOnEditorActionListner(totalNoOfFacultyET);
        setOnEditorActionListner(webSiteUrlET);
        setOnEditorActionListner(officerEmailET);

        // Each overlay view covers a spinner and carries its id as its tag, so onClickListener
        // opens the search screen instead of the plain dropdown.
        View instituteTypeSpinnerTras = rootView.findViewById(R.id.instituteTypeSpinnerTras);
        instituteTypeSpinnerTras.setTag(instituteTypeSpinner.getId());
        instituteTypeSpinnerTras.setOnClickListener(onClickListener);

        View universitySpinnerTras = rootView.findViewById(R.id.universitySpinnerTras);
        universitySpinnerTras.setTag(universitySpinner.getId());
        universitySpinnerTras.setOnClickListener(onClickListener);

        View nameOfInstitutionSpinnerTras = rootView.findViewById(R.id.nameOfInstitutionSpinnerTras);
        nameOfInstitutionSpinnerTras.setTag(nameOfInstitutionSpinner.getId());
        nameOfInstitutionSpinnerTras.setOnClickListener(onClickListener);

        View managementTypeSpinnerTras = rootView.findViewById(R.id.managementTypeSpinnerTras);
        managementTypeSpinnerTras.setTag(managementTypeSpinner.getId());
        managementTypeSpinnerTras.setOnClickListener(onClickListener);

        View districtSpinnerTras = rootView.findViewById(R.id.districtSpinnerTras);
        districtSpinnerTras.setTag(districtSpinner.getId());
        districtSpinnerTras.setOnClickListener(onClickListener);

        View yearOfEstablishmentSpinnerTras = rootView.findViewById(R.id.yearOfEstablishmentSpinnerTras);
        yearOfEstablishmentSpinnerTras.setTag(yearOfEstablishmentSpinner.getId());
        yearOfEstablishmentSpinnerTras.setOnClickListener(onClickListener);

        // The snapshot is taken after all spinners are filled, so the change check compares
        // against the starting prompt and an empty email.
        initialData= getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return rootView;
    }

    /**
     * Compares the picked date with today and shows a warning toast when the picked date is not at
     * least one day in the past.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        int mYear = year;
        int mMonth = month;
        int mDay = dayOfMonth;
        // The month from DatePicker starts at 0, so it is increased by one; day and month are not
        // zero-padded, which the dd/MM/yyyy parser below still accepts.
        String selectedDate = (mDay + "/" + (mMonth + 1) + "/" + mYear);

        // Today is formatted and parsed back with the same pattern, so both dates are set to
        // midnight and the difference counts whole days.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String dateOfBirth = sdf.format(new Date());
        sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date date1 = sdf.parse(dateOfBirth);
            Date date2 = sdf.parse(selectedDate);
            // The picked date is passed as the start and today as the end, so a past date gives a
            // positive difference.
            printDifference(date2, date1);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Any failed request, whatever its request code, only shows the error text as a toast; the
     * spinners keep their current contents.
     */
    @Override
    public void onError(String exception, int requestCode) {
        activity.showToast(activity, exception);
    }

    /**
     * Handles every lookup and submission reply by request code. Each case parses the reply as
     * JSON and treats resCode "000" as success; any other code shows the "resDesc" text.
     */
    @Override
    public void onFinish(Object result, int requestCode) {
        try {
            // The codes match the userRequest calls: 1 institute types, 2 universities, 3
            // institutions, 4 management types, 7 submission, 502 districts.
            switch (requestCode) {
                case 1:
                    if (result == null) {
                        return;
                    }
                    TraceUtils.logE(className, "Institute Type list: " + result.toString());
                    // A body that is not valid JSON throws here and is logged by the outer catch,
                    // leaving the spinner as it was.
                    JSONObject content = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(content.optString("resCode"))) {
                        collegeTypes = content.optJSONArray("collegeTypes");
                        List<String> collegeTypesList = Utils.getStringListFromJson(collegeTypes, "type");
                        // The prompt is put at index 0 so that spinner position p matches
                        // collegeTypes index p - 1, the offset the getters rely on.
                        collegeTypesList.add(0, activity.getString(R.string.select_institute_type));
                        Utils.setSpinnerValues(activity, instituteTypeSpinner, collegeTypesList);
                    } else {
                        activity.showResDescMsg(content, "resDesc");
                    }
                    break;

                // The universities reply also carries the registration fee, so the fee shown
                // follows the latest institute type that loaded successfully.
                case 2:
                    if (result == null) {
                        return;
                    }
                    TraceUtils.logE(className, "Institute Type list: " + result.toString());
                    content = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(content.optString("resCode"))) {
                        // The fee shown in registrationFeeET is the amount later sent to payment
                        // in case 7.
                        registrationFee = Utils.getString(content, "registrationFee");
                        registrationFeeET.setText(registrationFee);
                        universities = content.optJSONArray("universities");
                        List<String> universitiesList = Utils.getStringListFromJson(universities, "affiliatedUniversity");
                        universitiesList.add(0, activity.getString(R.string.select_university));
                        Utils.setSpinnerValues(activity, universitySpinner, universitiesList);
                    } else {
                        // On failure the fee is cleared so that an earlier type's fee cannot be
                        // paid for this type; the university spinner keeps the prompt-only list
                        // set in onItemSelected.
                        registrationFee = "";
                        registrationFeeET.setText("");
                        activity.showResDescMsg(content, "resDesc");
                    }
                    break;
                // Fills the institution spinner for the chosen institute type and university;
                // picking from it then updates the institution code box through onItemSelected.
                case 3:
                    if (result == null) {
                        return;
                    }
                    TraceUtils.logE(className, "Institute names list: " + result.toString());
                    content = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(content.optString("resCode"))) {
                        institutions = content.optJSONArray("institutions");
                        List<String> institutionsList = Utils.getStringListFromJson(institutions, "institution");
                        institutionsList.add(0, activity.getString(R.string.select_name_of_the_institution));
                        Utils.setSpinnerValues(activity, nameOfInstitutionSpinner, institutionsList);
                    } else {
                        activity.showResDescMsg(content, "resDesc");
                    }
                    break;
                case 4:
                    if (result == null) {
                        return;
                    }
                    TraceUtils.logE(className, "Management type list: " + result.toString());
                    content = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(content.optString("resCode"))) {
                        managementTypes = content.optJSONArray("managementTypes");
                        List<String> managementTypesList = Utils.getStringListFromJson(managementTypes);
                        managementTypesList.add(0, activity.getString(R.string.select_management_type));
                        Utils.setSpinnerValues(activity, managementTypeSpinner, managementTypesList);
                    } else {
                        activity.showResDescMsg(content, "resDesc");
                    }
                    break;

                // A successful submission does not finish the flow here; it builds the payment
                // body and opens the activity's payment mode options.
                case 7:
                    if (result == null) {
                        return;
                    }
                    content = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(content.optString("resCode"))) {
                        // The payment body uses different key casing from the submission
                        // ("MobileNo", "Channel"), and its date is today's date in dd/MM/yyyy
                        // form.
                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("tid", System.currentTimeMillis() + "");
                            postData.put("MobileNo", apiDao.getString("userMobileNumber", ""));
                            postData.put("Channel", "ANDROID");
                            postData.put("transemail", emailET.getText().toString());
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            String dateToday = sdf.format(new Date());
                            postData.put("transdate", dateToday);
                            postData.put("transinfo", "college payment");
                            // Commas are removed from the fee text, so a fee shown as "1,500" is
                            // sent as "1500"; an empty fee box sends an empty amount.
                            String amount = registrationFeeET.getText().toString().trim().replace(",", "");
                            postData.put("transamount", amount);
                            PaymentValues paymentValues = new PaymentValues();
                            paymentValues.setAmountToBePaid(amount);
                            paymentValues.setBodyJson(postData.toString());
                            // The action id "7" matches the request code used for the submission.
                            paymentValues.setServiceType("TASK");
                            paymentValues.setServiceNameValue(serviceTitle);
                            paymentValues.setApplicationNumber("");
                            paymentValues.setActionId("7");
                            activity.launchPaymentModeOptions(paymentValues);
                        } catch (final Exception ex) {
                            TraceUtils.logException(ex);
                        }
                    } else {
                        activity.showResDescMsg(content, "resDesc");
                    }
                    break;

                // Fills the district spinner with each record's "name"; getDistrictName later
                // reads the same field by position minus one.
                case 502:
                    if (result == null) {
                        return;
                    }
                    TraceUtils.logE(className, "District list: " + result.toString());
                    content = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(content.optString("resCode"))) {
                        // If the reply has no "districts" array, districts becomes null and
                        // getDistrictName returns "" for every selection.
                        districts = content.optJSONArray("districts");
                        List<String> districtList = Utils.getStringListFromJson(districts, "name");
                        districtList.add(0, activity.getString(R.string.district_star));
                        Utils.setSpinnerValues(activity, districtSpinner, districtList);
                    } else {
                        activity.showResDescMsg(content, "resDesc");
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the fragment is shown again after being hidden, the titles are sent to the host again,
     * because another fragment may have changed them.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Runs the chain of dependent spinners: changing an upper choice resets every list below it
     * before requesting new data.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            TraceUtils.logE(className, "Spinner position: " + position + ", id: " + id + ", TAG: " + adapterView.getTag());
            int viewId = adapterView.getId();
            // A new institute type clears the fee and resets both university and institution
            // spinners to their prompts, so no university or institution from the old type stays
            // selected.
            if (viewId == R.id.instituteTypeSpinner) {
                registrationFee = "";
                registrationFeeET.setText("");
                Utils.setSpinnerValues(activity, universitySpinner, getResources().getStringArray(R.array.array_select_university));
                Utils.setSpinnerValues(activity, nameOfInstitutionSpinner, getResources().getStringArray(R.array.array_select_name_of_the_institution));
                // The code box is refilled from the institution spinner's current selection, which
                // gives a single space whenever that spinner sits on its prompt.
                institutionCodeET.setText(getInstitutionId());
                // Position 0 is the prompt, so no request is sent for it.
                if (position > 0) {
                    getUniversities(getCollegeType());
                }
            } else if (viewId == R.id.universitySpinner) {
                Utils.setSpinnerValues(activity, nameOfInstitutionSpinner, getResources().getStringArray(R.array.array_select_name_of_the_institution));
                institutionCodeET.setText(getInstitutionId());
                if (position > 0) {
                    getInstitutes(getCollegeType(), getAffiliatedUniversity());
                }
            } else if (viewId == R.id.nameOfInstitutionSpinner) {
                institutionCodeET.setText(getInstitutionId());
            }
        } catch (final Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * No action is needed when a selection is cleared; the validators already treat position 0 as
     * missing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Counts whole days from startDate to endDate and warns when the count is zero or negative,
     * meaning the start is today or later.
     */
    public void printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        // Integer division by 86,400,000 ms drops partial days: 36 hours gives 1, and a start 12
        // hours after the end gives 0, not -1.
        long elapsedDays = different / (24 * 60 * 60 * 1000);
        TraceUtils.logE(className, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        // Both a same-day pick and any future pick reach this toast.
        if (elapsedDays <= 0) {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }
    }

    /**
     * Receives the index picked on the search screen and applies it to the spinner passed with the
     * search, which then triggers onItemSelected like a normal pick.
     */
    @Override
    public void selectedPosition(Integer position, Spinner tag) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (tag != null) {
            tag.setSelection(position);
        }
    }

    /**
     * Sends editor actions from the given field to handleEditorAction along with that field, so
     * one method can tell which section's Done was pressed.
     */
    public void setOnEditorActionListner(EditText editText){
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> handleEditorAction(editText, textView, actionId, keyEvent));
    }

    /**
     * Creates a new confirmation dialog each time and keeps it in a field so the continueSubmitTV
     * click can close it before submitting.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        // The dialog gets this fragment as its parent; its continueSubmitTV click is handled in
        // this fragment's onClick.
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }
}
