/*
 * Runs a multi-step student registration form that gathers the student's institution, personal,
 * address and academic details, checks them, sends them to the server and then hands off to
 * payment. The sections open in order (user, personal, correspondence, academic, payment) as each
 * Continue button passes its validator. Dropdown lists for universities, districts, institutions,
 * years, specializations, religions and categories are fetched with signed JSON POSTs. Each reply
 * comes back through onFinish under the request code given to userRequest. The parsed JSON arrays
 * are kept in fields and line up with their spinners one position apart, so selection getters can
 * map a chosen position back to a server record. A successful submission reply (code 7) starts the
 * payment flow with the fee shown for the chosen category.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
 * Acts as the click, spinner-selection, date-picker and search-result listener for its own views,
 * and as the callback object handed to every HTTPPostTask it creates. One instance therefore
 * receives every event of the form, and onClick, onItemSelected and onFinish branch on a view id
 * or request code to tell them apart.
 */
public class MeeSevaTaskStudentRegistration extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {
    /**
     * Log tag for most messages; the request-building loaders log headers under a fixed
     * "TAppFolio" tag instead.
     */
    private final String tag = MeeSevaTaskStudentRegistration.class.getName();
    /**
     * Host activity cast in onAttach. Nearly every method uses it for strings, toasts, dialogs and
     * requests, so none of them may run before the fragment is attached.
     */
    private TAppFolio activity;
    private APIDao apiDao;
    /**
     * Host callback told the department and service titles when the fragment is first shown and
     * whenever it becomes visible again.
     */
    private Parent.OnFragmentInteractionListener listener;
    /**
     * Set to this fragment in onCreateView and passed to launchSearch, so a choice made in the
     * search screen returns through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Inflated once and reused. onCreateView returns it as-is on later calls, and the overlay
     * click listener looks spinners up inside it by id.
     */
    private View rootView;
    /**
     * Read from the "serviceID" argument, defaulting to 0 when absent, and used to build the
     * prerequisites and description layout.
     */
    private int serviceId;

    private String serviceTitle, deptTitle;

    /**
     * Except for the locally filled year spinners, each of these holds a prompt at position 0, so
     * position 0 means "nothing chosen" to every validator and getter.
     */
    private Spinner branchSpinner, universitySpinner, universityDistrictSpinner,
            institutionSpinner, sem1YearSpinner, sem2YearSpinner, sem3YearSpinner,
            sem4YearSpinner, sem5YearSpinner, sem6YearSpinner, sem7YearSpinner,
            sem8YearSpinner, sscYearSpinner, interYearSpinner, districtSpinner,
            religionSpinner, categorySpinner;

    private EditText emailEditText, mobileEditText, mandalEditText, villageEditText, streetEditText,
            pinEditText, hallTicketEditText, firstNameEditText,
            lastNameEditText, fatherNameEditText, fatherProfessionEditText, fatherContactEditText,
            dobEditText, aadhaarEditText;

    private EditText institutionCodeEditText, registrationFeeEditText,
            academicMarksEditText, noOfBacklogsEditText,
            branchSpecializationEditText, sem1PercentageEditText,
            sem2PercentageEditText, sem3PercentageEditText, sem4PercentageEditText,
            sem5PercentageEditText, sem6PercentageEditText, sem7PercentageEditText,
            sem8PercentageEditText, sscPercentageEditText, interPercentageEditText;

    private RadioGroup genderGroup, interDiplomaGroup;

    private Button userContinueButton, academicContinueButton,
            correspondenceContinueButton, personalDetailsContinueButton;

    private View paymentDetailsView, academicDetailsView, personalDetailsView,
            correspondenceDetailsView, semesterDetailsView;

    private CheckBox understoodTermsCheckBox, agreeTermsCheckBox;

    /**
     * Arrays from server replies, stored in the same order as their spinner entries. Spinner
     * position p (p >= 1) maps to index p - 1 here, because onFinish inserts a prompt before the
     * server items.
     */
    private JSONArray universities, colleges, districts, religions, categories;

    private Spinner firstYearHasSemestersSpinner, branchOrSpecializationSpinner,
            graduationYearSpinner, backlogSpinner;

    private TextView firstYearSemLabel, qualificationLabel;

    private View tableRow3SemView;

    /**
     * Kept so the submit click in onClick can close the same dialog instance that
     * showConfirmationDialog opened.
     */
    private ConfirmDetailsDialog confirmDialog;


    /**
     * Snapshot of the user-section values, taken at the end of onCreateView. isDirty compares the
     * current values against it.
     */
    private String initialViewsData = "";
    private TextInputLayout academicMarksLayout, noOfBacklogsLayout, branchSpecializationLayout;

    public MeeSevaTaskStudentRegistration() {
    }

    /**
     * Adds a watcher that keeps a percentage field at or below 100. Empty input is allowed. Text
     * that does not parse as a number throws inside the try and is only logged, so it stays in the
     * field.
     */
    private void restrictToPercentage(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TraceUtils.logE("charsequence", "charsequence: " + s + ", " + editText.getText().toString());
                try {
                    // Empty or blank text is left alone so the user can clear the field.
                    if (TextUtils.isEmpty(s.toString().trim())) {

                    } else if (Double.parseDouble(s.toString().trim()) > 100) {
                        // Replaces the text with a slice of the new sequence taken from index
                        // before to index count. Calling setText re-enters this same watcher, so
                        // the replacement text is checked again.
                        editText.setText(s.subSequence(before, count));
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                TraceUtils.logE("charsequence", "charsequence: afterTextChanged: " + editText.getText().toString());


            }
        });
    }

    /**
     * Returns the "fee" value of the chosen category record. Category position 3, for example,
     * reads categories.get(2). It returns "" when the prompt is chosen, or when categories is null
     * (reset by a branch change), because the exception is caught.
     */
    private String getCategoryFee() {
        try {
            if (categorySpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) categories.get(categorySpinner.getSelectedItemPosition() - 1), "fee");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Returns the same category record's "name" for the submission payload, with the same prompt
     * and null handling as getCategoryFee.
     */
    private String getCategoryName() {
        try {
            if (categorySpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) categories.get(categorySpinner.getSelectedItemPosition() - 1), "name");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Uses the spinner's display text, not a JSON record, because the branch list comes from a
     * resource array. That text becomes the "type" sent when fetching specializations, religions
     * and categories.
     */
    private String getBranch() {
        try {
            if (branchSpinner.getSelectedItemPosition() > 0) {
                return branchSpinner.getSelectedItem().toString();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Reads the correspondence district spinner and returns the record's "id". It is sent as
     * "cordistrict".
     */
    private String getDistrictId() {
        try {
            if (districtSpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1), "id");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Reads the university-district spinner, not the correspondence one, and returns the record's
     * "name". Both spinners are filled from the same districts array in case 502, so the same p -
     * 1 index works for either.
     */
    private String getDistrictName() {
        try {
            if (universityDistrictSpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) districts.get(universityDistrictSpinner.getSelectedItemPosition() - 1), "name");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Returns the "collegeCode" of the chosen institution. With the prompt chosen it returns a
     * single space rather than "", so the code field shows blank text.
     */
    private String getInstitutionCode() {
        try {
            if (institutionSpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) colleges.get(institutionSpinner.getSelectedItemPosition() - 1), "collegeCode");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return " ";
    }

    /**
     * Institution "name" for the payload; returns a single space when no institution is chosen.
     */
    private String getInstitutionName() {
        try {
            if (institutionSpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) colleges.get(institutionSpinner.getSelectedItemPosition() - 1), "name");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return " ";
    }

    /**
     * Institution "collegeType" for the payload; returns a single space when no institution is
     * chosen.
     */
    private String getCollegeType() {
        try {
            if (institutionSpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) colleges.get(institutionSpinner.getSelectedItemPosition() - 1), "collegeType");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return " ";
    }

    /**
     * University "name". It is used both in the payload and as the university parameter of
     * getInstitutes.
     */
    private String getUniversityName() {
        try {
            if (universitySpinner.getSelectedItemPosition() > 0) {
                return Utils.getString((JSONObject) universities.get(universitySpinner.getSelectedItemPosition() - 1), "name");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Checks the academic section in a fixed order and stops at the first problem. Spinner
     * problems show a toast; text problems set an inline error and move focus to the field. Which
     * fields are required depends on the branch position chosen in the user section.
     */
    private boolean validateAcademicDetails() {
        if (sscYearSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_tength_year_of_passing));
            return false;
        } else if (TextUtils.isEmpty(sscPercentageEditText.getText().toString().trim())) {
            sscPercentageEditText.setError(activity.getString(R.string.p_e_tength_marks_percentage));
            sscPercentageEditText.requestFocus();
            return false;
        } else if (interYearSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_inter_year_of_passing));
            return false;
        } else if (TextUtils.isEmpty(interPercentageEditText.getText().toString().trim())) {
            interPercentageEditText.setError(activity.getString(R.string.p_e_inter_diploma_marks_percentage));
            interPercentageEditText.requestFocus();
            return false;
        } else if (graduationYearSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_year_of_passing));
            return false;
        } else if (branchSpinner.getSelectedItemPosition() == 1) {
            if (firstYearHasSemestersSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.p_s_do_u_hav_semester_in_first_year));
                return false;
            } else if (sem1YearSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.p_s_first_year_first_sem_year));
                return false;
            } else if (TextUtils.isEmpty(sem1PercentageEditText.getText().toString())) {
                sem1PercentageEditText.setError(activity.getString(R.string.p_e_marks_in_percentage));
                sem1PercentageEditText.requestFocus();
                return false;
            }
        } else {
            // Positions 2 to 4 use the server-loaded specialization spinner. Every branch other
            // than 1 needs the overall marks percentage, which is hidden for branch 1.
            if ((branchSpinner.getSelectedItemPosition() == 2 || branchSpinner.getSelectedItemPosition() == 3
                    || branchSpinner.getSelectedItemPosition() == 4)) {
                if (branchOrSpecializationSpinner.getSelectedItemPosition() <= 0) {
                    activity.showToast(activity, activity.getString(R.string.p_s_branch_specialization));
                    return false;
                }

            }

            if (TextUtils.isEmpty(academicMarksEditText.getText().toString().trim())) {
                academicMarksEditText.setError(activity.getString(R.string.p_e_marks_in_percentage));
                academicMarksEditText.requestFocus();
                return false;
            }
        }
        // Backlog position 1 requires a positive count. A count that is not an integer makes
        // Integer.parseInt throw; onClick's catch logs it, and the section simply does not
        // advance.
        if (backlogSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_do_u_have_backlog));
            return false;
        } else if (backlogSpinner.getSelectedItemPosition() == 1 && (TextUtils.isEmpty(noOfBacklogsEditText.getText().toString().trim())
                || Integer.parseInt(noOfBacklogsEditText.getText().toString().trim()) <= 0)) {
            noOfBacklogsEditText.setError(activity.getString(R.string.p_e_no_of_backlogs));
            noOfBacklogsEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks address fields in their on-screen order. The PIN code is tested first for presence
     * and then with Utils.isPINValid, so an empty PIN gets the "enter" message rather than the
     * "valid" one.
     */
    private boolean validateCorrespondenceDetails() {
        if (TextUtils.isEmpty(streetEditText.getText().toString().trim())) {
            streetEditText.setError(activity.getString(R.string.p_e_house_street_no));
            streetEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(villageEditText.getText().toString().trim())) {
            villageEditText.setError(activity.getString(R.string.p_e_vilage_panchayath_colony));
            villageEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(mandalEditText.getText().toString().trim())) {
            mandalEditText.setError(activity.getString(R.string.p_e_mandal_town_area));
            mandalEditText.requestFocus();
            return false;
        } else if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        } else if (TextUtils.isEmpty(pinEditText.getText().toString().trim())) {
            pinEditText.setError(activity.getString(R.string.p_e_pin_code));
            pinEditText.requestFocus();
            return false;

        } else if (!Utils.isPINValid(pinEditText.getText().toString().trim())) {
            pinEditText.setError(activity.getString(R.string.p_e_valid_pin_code));
            pinEditText.requestFocus();
            return false;

        }

        return true;
    }

    /**
     * Checks the personal section top to bottom and stops at the first failure. The date of birth
     * has no inline error because it is filled by a picker, so a toast is shown instead.
     */
    private boolean validatePersonalDetails() {
        if (TextUtils.isEmpty(firstNameEditText.getText().toString().trim())) {
            firstNameEditText.setError(activity.getString(R.string.p_e_first_name));
            firstNameEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(lastNameEditText.getText().toString().trim())) {
            lastNameEditText.setError(activity.getString(R.string.p_e_last_name));
            lastNameEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(dobEditText.getText().toString().trim())) {
            dobEditText.requestFocus();
            activity.showToast(activity, activity.getString(R.string.p_e_dob));
            return false;
        } else if (religionSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_religion));
            return false;
        } else if (categorySpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_category));
            return false;
        } else if (TextUtils.isEmpty(mobileEditText.getText().toString().trim())) {
            mobileEditText.setError(activity.getString(R.string.p_e_personal_mobile_number));
            mobileEditText.requestFocus();
            return false;

        } else if (!Utils.isMobileNumberValid(mobileEditText.getText().toString().trim())) {
            mobileEditText.setError(activity.getString(R.string.p_e_valid_personal_mobile_number));
            mobileEditText.requestFocus();
            return false;

        } else if (!isValidUploads()) {
            return false;
        } else if (TextUtils.isEmpty(aadhaarEditText.getText().toString().trim())) {
            aadhaarEditText.setError(activity.getString(R.string.p_e_aadhaar_num));
            aadhaarEditText.requestFocus();
            return false;

        } else if (aadhaarEditText.getText().toString().trim().length() < 12) {
            aadhaarEditText.setError(activity.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarEditText.requestFocus();
            return false;
        } else if (!Verhoeff.validateVerhoeff(aadhaarEditText.getText().toString().trim())) {
            aadhaarEditText.setError(activity.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Both terms checkboxes must be ticked; one alone fails.
     */
    private boolean validateTermsAccepted() {
        if (!(understoodTermsCheckBox.isChecked() && agreeTermsCheckBox.isChecked())) {
            activity.showToast(activity, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    /**
     * Validates the first section. It runs when the first Continue button is tapped and again as
     * the first gate before payment.
     */
    private boolean validateUserDetails() {
        if (branchSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.please_select_branch));
            return false;
        } else if (!Utils.isEmailAddressValid(emailEditText.getText().toString().trim())) {
            emailEditText.setError(activity.getString(R.string.error_invalid_email));
            emailEditText.requestFocus();
            return false;

        } else if (universitySpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_affliated_university));
            return false;
        } else if (universityDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district_of_university));
            return false;
        } else if (institutionSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_name_of_the_institution));
            return false;
        } else if (TextUtils.isEmpty(hallTicketEditText.getText().toString().trim())) {
            hallTicketEditText.setError(activity.getString(R.string.p_e_hall_ticket_number));
            hallTicketEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Relabels the qualification row to match the chosen radio button. Any id other than the
     * intermediate button, including -1 when the check is cleared, shows the diploma label.
     */
    private void onInterDiplomaChanged(RadioGroup group, int checkedId) {
        qualificationLabel.setText(checkedId == R.id.interRadioButton ? activity.getString(R.string.intermediate) : activity.getString(R.string.diploma)
        );
    }

    /**
     * Maps the keyboard Done action on a section's last field to that section's Continue button,
     * so pressing Done acts like tapping Continue. It returns true for every action, so the editor
     * event always counts as handled, even for fields with no matching branch.
     */
    private boolean onEditorActionDone(final EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.hallTicketNumberET) {
                userContinueButton.callOnClick();
            } else if (editText.getId() == R.id.fatherContactNumberET) {
                personalDetailsContinueButton.callOnClick();
            } else if (editText.getId() == R.id.pinET) {
                correspondenceContinueButton.callOnClick();
            } else if (editText.getId() == R.id.row5et4) {
                academicContinueButton.callOnClick();
            }

        }
        return true;
    }

    /**
     * Builds the full registration JSON and posts it as request code 7. It is called only from the
     * confirmation dialog's submit click, after proceedToPay has run every validator. The server
     * reply is handled in onFinish case 7.
     */
    private void submitRegistration() {


        // The endpoint comes from the "domain" property. Which operation runs is chosen by the
        // Service and Action headers, not by the URL.
        String urlPath = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "task");
        // Action 14 is the registration submit. The loaders use 5 and 9 to 13, and the payment
        // body uses 15.
        headers.setAttribute("Action", 14);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(tag, "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject msgObj = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds, written as a string.
            msgObj.put("tid", "" + System.currentTimeMillis());
            msgObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            msgObj.put("channel", "ANDROID");
            msgObj.put("studentType", branchSpinner.getSelectedItem().toString());
            msgObj.put("email", emailEditText.getText().toString().trim());
            msgObj.put("collegeType", getCollegeType());
            msgObj.put("affiliatedUniversity", getUniversityName());
            msgObj.put("institution", getInstitutionName());
            msgObj.put("mobile", mobileEditText.getText().toString());
            msgObj.put("institutionCode", getInstitutionCode());

            msgObj.put("universityHallticket", hallTicketEditText.getText().toString().trim());
            msgObj.put("firstName", firstNameEditText.getText().toString().trim());
            msgObj.put("lastName", lastNameEditText.getText().toString().trim());
            // Sends "M" only when the male button is checked. Any other state, including no
            // selection, sends "F".
            msgObj.put("Gender", genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");
            msgObj.put("dob", dobEditText.getText().toString());
            msgObj.put("religion", religionSpinner.getSelectedItem().toString());
            msgObj.put("category", getCategoryName());

            // Adds one key per registered upload (here only "photo", set up in onCreateView), each
            // holding that upload's file id.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                msgObj.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }

            msgObj.put("aadharNumber", aadhaarEditText.getText().toString().trim());

            msgObj.put("parentName", fatherNameEditText.getText().toString().trim());
            msgObj.put("parentProfession", fatherProfessionEditText.getText().toString().trim());
            msgObj.put("parentMobile", fatherContactEditText.getText().toString().trim());

            msgObj.put("street", streetEditText.getText().toString().trim());
            msgObj.put("village", villageEditText.getText().toString().trim());
            // "district" is the university district's name, while "cordistrict" is the
            // correspondence district's id. The two come from different spinners.
            msgObj.put("district", getDistrictName());
            msgObj.put("cordistrict", getDistrictId());
            msgObj.put("mandal", mandalEditText.getText().toString().trim());
            msgObj.put("state", "TG");
            msgObj.put("pincode", pinEditText.getText().toString().trim());

            // The selected specialization text is sent under "qualification", "specialization"
            // and, further down, "branch".
            msgObj.put("qualification", branchOrSpecializationSpinner.getSelectedItem().toString().trim());
            msgObj.put("specialization", branchOrSpecializationSpinner.getSelectedItem().toString().trim());
            msgObj.put("passingYear", graduationYearSpinner.getSelectedItem().toString().trim());

            msgObj.put("declaration", "Y");

            msgObj.put("sscpassingYear", sscYearSpinner.getSelectedItem().toString().trim());
            msgObj.put("sscpercentage", sscPercentageEditText.getText().toString().trim());

            msgObj.put("interDiploma", interDiplomaGroup.getCheckedRadioButtonId() == R.id.interRadioButton ? "Inter" : "Diploma");
            msgObj.put("interPassingYear", interYearSpinner.getSelectedItem().toString().trim());
            msgObj.put("interPercentage", interPercentageEditText.getText().toString().trim());

            msgObj.put("branch", branchOrSpecializationSpinner.getSelectedItem().toString().trim());

            // Every semester key is first set to "" and checkSem to "N", so the payload always has
            // the same keys. Only branch position 1 overwrites them.
            msgObj.put("sem1_passing_year", "");
            msgObj.put("sem2_passing_year", "");
            msgObj.put("sem3_passing_year", "");
            msgObj.put("sem4_passing_year", "");
            msgObj.put("sem5_passing_year", "");
            msgObj.put("sem6_passing_year", "");
            msgObj.put("sem7_passing_year", "");
            msgObj.put("sem8_passing_year", "");
            msgObj.put("sem1_percentage", "");
            msgObj.put("sem2_percentage", "");
            msgObj.put("sem3_percentage", "");
            msgObj.put("sem4_percentage", "");
            msgObj.put("sem5_percentage", "");
            msgObj.put("sem6_percentage", "");
            msgObj.put("sem7_percentage", "");
            msgObj.put("sem8_percentage", "");
            msgObj.put("checkSem", "N");

            // Branch position 1 sends all eight semester years and percentages as shown, including
            // prompt text or empty fields for semesters the validator did not require.
            if (branchSpinner.getSelectedItemPosition() == 1) {
                msgObj.put("sem1_passing_year", sem1YearSpinner.getSelectedItem().toString().trim());
                msgObj.put("sem2_passing_year", sem2YearSpinner.getSelectedItem().toString().trim());
                msgObj.put("sem3_passing_year", sem3YearSpinner.getSelectedItem().toString().trim());
                msgObj.put("sem4_passing_year", sem4YearSpinner.getSelectedItem().toString().trim());
                msgObj.put("sem5_passing_year", sem5YearSpinner.getSelectedItem().toString().trim());
                msgObj.put("sem6_passing_year", sem6YearSpinner.getSelectedItem().toString().trim());
                msgObj.put("sem7_passing_year", sem7YearSpinner.getSelectedItem().toString().trim());
                msgObj.put("sem8_passing_year", sem8YearSpinner.getSelectedItem().toString().trim());
                msgObj.put("sem1_percentage", sem1PercentageEditText.getText().toString().trim());
                msgObj.put("sem2_percentage", sem2PercentageEditText.getText().toString().trim());
                msgObj.put("sem3_percentage", sem3PercentageEditText.getText().toString().trim());
                msgObj.put("sem4_percentage", sem4PercentageEditText.getText().toString().trim());
                msgObj.put("sem5_percentage", sem5PercentageEditText.getText().toString().trim());
                msgObj.put("sem6_percentage", sem6PercentageEditText.getText().toString().trim());
                msgObj.put("sem7_percentage", sem7PercentageEditText.getText().toString().trim());
                msgObj.put("sem8_percentage", sem8PercentageEditText.getText().toString().trim());
                // checkSem is "Y" only when the first-year-semesters spinner is at position 1.
                if (firstYearHasSemestersSpinner.getSelectedItemPosition() == 1)
                    msgObj.put("checkSem", "Y");
                else msgObj.put("checkSem", "N");
            }

            // Backlog position 1 sends "Y". Position 2 and the prompt both send "N".
            msgObj.put("backlogs", backlogSpinner.getSelectedItemPosition() == 1 ? "Y" : "N");

            // An empty backlog count is sent as "0". The count field is cleared whenever the
            // backlog answer is not position 1.
            msgObj.put("noOfBacklogs", TextUtils.isEmpty(noOfBacklogsEditText.getText().toString().trim()) ? "0" : noOfBacklogsEditText.getText().toString().trim());
            msgObj.put("degree_passing_year", graduationYearSpinner.getSelectedItem().toString().trim());
            msgObj.put("degree_percentage", academicMarksEditText.getText().toString().trim());


        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqString = msgObj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 7, urlPath, reqString);
    }

    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Fetches specializations for a branch (request code 6). It is called when branch positions 2
     * to 4 are chosen.
     */
    public void getBranchSpecializations(String branch) {
        String urlPath = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        // The cache key includes the branch text, so each branch's list is cached apart from the
        // others.
        task.setCacheParam("branch_specializations_for_" + branch);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "task");
        headers.setAttribute("Action", 12);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("tid", "" + System.currentTimeMillis());
            msgObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            msgObj.put("channel", "ANDROID");
            msgObj.put("type", branch);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqString = msgObj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 6, urlPath, reqString);
    }

    /**
     * Fetches the district list (request code 502). Of these loaders it alone calls
     * disableProgress. The single reply fills both district spinners.
     */
    public void getDistricts() {
        String urlPath = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("districts_task");
        task.disableProgress();
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "task");
        headers.setAttribute("Action", 5);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("tid", "" + System.currentTimeMillis());
            msgObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            msgObj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String reqString = msgObj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 502, urlPath, reqString);
    }

    /**
     * Fetches institutions for a university and district pair (request code 3). It is called when
     * a university district is chosen.
     */
    public void getInstitutes(String university, String district) {
        String urlPath = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        // The cache key joins both names, for example "institutes_for_" + university + "_" +
        // district, so every pair gets its own cached list.
        task.setCacheParam("institutes_for_" + university + "_" + district);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "task");
        headers.setAttribute("Action", 9);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("tid", "" + System.currentTimeMillis());
            msgObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            msgObj.put("channel", "ANDROID");
            msgObj.put("university", university);
            msgObj.put("district", district);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqString = msgObj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 3, urlPath, reqString);
    }

    /**
     * Loads the universities (request code 2), whose names fill the university spinner.
     */
    public void getUniversities() {
        String urlPath = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        // A fixed cache key, because the request has no parameters that vary.
        task.setCacheParam("universities_task");
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "task");
        headers.setAttribute("Action", 10);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("tid", "" + System.currentTimeMillis());
            msgObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            msgObj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqString = msgObj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 2, urlPath, reqString);
    }

    /**
     * Fetches religions and categories with their fees for a branch (request code 4). It is called
     * on every non-prompt branch selection.
     */
    public void getReligionCategoryAndFee(String branch) {
        String urlPath = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("religion_category_fee_for_" + branch);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "task");
        headers.setAttribute("Action", 11);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("tid", "" + System.currentTimeMillis());
            msgObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            msgObj.put("channel", "ANDROID");
            msgObj.put("type", branch);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqString = msgObj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 4, urlPath, reqString);
    }

    /**
     * Collects the six user-section views, in a fixed order, and passes them to getCurrentText.
     * The result is both the initial snapshot and the value isDirty compares against it.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewsList = new ArrayList<>();
        viewsList.add(branchSpinner);
        viewsList.add(emailEditText);
        viewsList.add(universitySpinner);
        viewsList.add(universityDistrictSpinner);
        viewsList.add(institutionSpinner);
        viewsList.add(hallTicketEditText);
        return getCurrentText(viewsList);
    }

    /**
     * Fetches graduation years (request code 5). Only the graduation spinner uses them; SSC,
     * intermediate and semester years are built locally in onCreateView.
     */
    public void getYearOfPassing() {
        String urlPath = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        task.setCacheParam("year_of_passing_students");
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "task");
        headers.setAttribute("Action", 13);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("tid", "" + System.currentTimeMillis());
            msgObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            msgObj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqString = msgObj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 5, urlPath, reqString);
    }

    /**
     * The form counts as changed when the user-section text differs from the snapshot, ignoring
     * case, or when the isDirty flag is set. The flag is set once the first Continue step passes,
     * so later sections also count. Any exception reports the form as unchanged.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialViewsData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener)
                context;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.iAgreeTermsAndConditionsTV) {
                String url = "";
                // Locale index 0 opens the default terms URL and index 1 opens the "_te" one. Any
                // other index opens the web view with an empty URL.
                if (APIDao.getInstance(activity).getLocaleIndex() == 0) {
                    url = Utils.getPropertyValue(activity, "terms_n_conditions_url_task");
                } else if (APIDao.getInstance(activity).getLocaleIndex() == 1) {
                    url = Utils.getPropertyValue(activity, "terms_n_conditions_url_task_te");
                }
                activity.launchInternalWebView(activity.getString(R.string.terms_and_conditions), url);
            } else if (id == R.id.et_dob) {
                // Opens the date picker at today's date. The chosen date is checked in onDateSet
                // and printDifference before it is written to the field.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(
                        activity, this, year, month, day);
                dialog.show();
            } else if (id == R.id.userContinueButton) {
                // Each Continue button hides itself and reveals the next section only if its own
                // section validates. The sections therefore open one at a time.
                if (!validateUserDetails()) return;
                // Setting the flag here makes isDirty report a change from this point, even if the
                // user-section text matches the snapshot again.
                isDirty = true;
                userContinueButton.setVisibility(View.GONE);
                personalDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.academicDetailsContinueButton) {
                if (!validateAcademicDetails()) return;
                academicContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.correspondenceDetailsContinueButton) {
                if (!validateCorrespondenceDetails()) return;
                correspondenceContinueButton.setVisibility(View.GONE);
                academicDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.personalDetailsContinueButton) {
                if (!validatePersonalDetails()) return;
                personalDetailsContinueButton.setVisibility(View.GONE);
                correspondenceDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.continueSubmitTV) {
                activity.closeDialog(confirmDialog);
                submitRegistration();
            } else if (id == R.id.proceedToPayButton) {
                if (!validateUserDetails()) return;
                if (!validatePersonalDetails()) return;
                if (!validateCorrespondenceDetails()) return;
                if (!validateAcademicDetails()) return;
                if (!validateTermsAccepted()) return;
                showConfirmationDialog();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Applies the locale selected by the stored index, so the strings loaded below use that
        // language.
        Utils.setLocale(activity, activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // Later calls return the existing view, so listeners and fetched lists are not set up
        // twice and entered values stay.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_mee_seva_task_student_registration,
                container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        // Without arguments, serviceId stays 0 and both titles stay null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        View userView = rootView.findViewById(R.id.userView);
        personalDetailsView = rootView.findViewById(R.id.personalDetailsView);
        correspondenceDetailsView = rootView.findViewById(R.id.correspondenceDetailsView);
        academicDetailsView = rootView.findViewById(R.id.academicDetailsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);
        institutionCodeEditText = userView.findViewById(R.id.institutionCodeET);
        hallTicketEditText = userView.findViewById(R.id.hallTicketNumberET);

        branchSpinner = userView.findViewById(R.id.branchSpinner);
        branchSpinner.setOnItemSelectedListener(this);
        universityDistrictSpinner = userView.findViewById(R.id.universityDistrictSpinner);
        universityDistrictSpinner.setOnItemSelectedListener(this);
        districtSpinner = correspondenceDetailsView.findViewById(R.id.districtSpinner);
        districtSpinner.setOnItemSelectedListener(this);
        universitySpinner = userView.findViewById(R.id.universitySpinner);
        universitySpinner.setOnItemSelectedListener(this);
        institutionSpinner = userView.findViewById(R.id.nameOfInstitutionSpinner);
        institutionSpinner.setOnItemSelectedListener(this);

        academicContinueButton = academicDetailsView.findViewById(R.id.academicDetailsContinueButton);
        academicContinueButton.setOnClickListener(this);

        branchOrSpecializationSpinner = academicDetailsView.findViewById(R.id.branchOrSpecializationSpinner);
        qualificationLabel = academicDetailsView.findViewById(R.id.row3tv1);
        branchOrSpecializationSpinner.setOnItemSelectedListener(this);

        interDiplomaGroup = academicDetailsView.findViewById(R.id.radioGroupIntermediateDiploma);
        interDiplomaGroup.setOnCheckedChangeListener((group, checkedId) -> this.onInterDiplomaChanged(group, checkedId));

        branchSpecializationLayout = academicDetailsView.findViewById(R.id.branchSpecializationIL);
        branchSpecializationEditText = academicDetailsView.findViewById(R.id.branchSpecializationET);

        academicMarksLayout = academicDetailsView.findViewById(R.id.academicMarksPercentageIL);
        academicMarksEditText = academicDetailsView.findViewById(R.id.academicMarksPercentageET);

        semesterDetailsView = academicDetailsView.findViewById(R.id.semisterDetailsView);
        graduationYearSpinner = academicDetailsView.findViewById(R.id.academicYearSpinner);
        graduationYearSpinner.setOnItemSelectedListener(this);

        backlogSpinner = academicDetailsView.findViewById(R.id.backlogSpinner);
        backlogSpinner.setOnItemSelectedListener(this);
        noOfBacklogsLayout = academicDetailsView.findViewById(R.id.noOfBacklogsIL);
        noOfBacklogsEditText = academicDetailsView.findViewById(R.id.noOfBacklogsET);
        sscYearSpinner = academicDetailsView.findViewById(R.id.row2spinner1);
        interYearSpinner = academicDetailsView.findViewById(R.id.row3spinner1);
        sscPercentageEditText = academicDetailsView.findViewById(R.id.row2et1);
        interPercentageEditText = academicDetailsView.findViewById(R.id.row3et1);

        firstYearHasSemestersSpinner = academicDetailsView.findViewById(R.id.firstYearHasSemestersSpinner);
        firstYearHasSemestersSpinner.setOnItemSelectedListener(this);
        firstYearSemLabel = academicDetailsView.findViewById(R.id.row2tv1Sem);
        tableRow3SemView = academicDetailsView.findViewById(R.id.tableRow3Sem);

        sem1YearSpinner = academicDetailsView.findViewById(R.id.row2spinner1Sem);
        sem2YearSpinner = academicDetailsView.findViewById(R.id.row3spinner1Sem);
        sem3YearSpinner = academicDetailsView.findViewById(R.id.row4spinner1Sem);
        sem4YearSpinner = academicDetailsView.findViewById(R.id.row5spinner1Sem);
        sem5YearSpinner = academicDetailsView.findViewById(R.id.row6spinner1Sem);
        sem6YearSpinner = academicDetailsView.findViewById(R.id.row7spinner1Sem);
        sem7YearSpinner = academicDetailsView.findViewById(R.id.row8spinner1Sem);
        sem8YearSpinner = academicDetailsView.findViewById(R.id.row9spinner1Sem);

        // Semester years run from three years ahead down to twenty years back. If the current year
        // is Y, that is Y+3 down to Y-20: 24 years plus a prompt, 25 entries in all, which is the
        // array size starting - ending + 2.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int starting = currentYear + 3;
        int ending = currentYear - 20;

        String[] arrayForSemSpinner = new String[starting - ending + 2];
        arrayForSemSpinner[0] = activity.getString(R.string.select_year);
        int position = 1;
        for (int year = starting; year >= ending; year--) {
            arrayForSemSpinner[position] = "" + year;
            position++;
        }

        Utils.setSpinnerValues(activity, sem1YearSpinner, arrayForSemSpinner);
        Utils.setSpinnerValues(activity, sem2YearSpinner, arrayForSemSpinner);
        Utils.setSpinnerValues(activity, sem3YearSpinner, arrayForSemSpinner);
        Utils.setSpinnerValues(activity, sem4YearSpinner, arrayForSemSpinner);
        Utils.setSpinnerValues(activity, sem5YearSpinner, arrayForSemSpinner);
        Utils.setSpinnerValues(activity, sem6YearSpinner, arrayForSemSpinner);
        Utils.setSpinnerValues(activity, sem7YearSpinner, arrayForSemSpinner);
        Utils.setSpinnerValues(activity, sem8YearSpinner, arrayForSemSpinner);

        // SSC and intermediate years stop at the current year: Y down to Y-20 is 21 years, plus a
        // prompt gives the 22 slots.
        String[] array = new String[currentYear - ending + 2];
        array[0] = activity.getString(R.string.select_year);
        position = 1;
        for (int year = currentYear; year >= ending; year--) {
            array[position] = "" + year;
            position++;
        }

        Utils.setSpinnerValues(activity, sscYearSpinner, array);
        Utils.setSpinnerValues(activity, interYearSpinner, array);

        sem1PercentageEditText = academicDetailsView.findViewById(R.id.row2et1Sem);
        sem2PercentageEditText = academicDetailsView.findViewById(R.id.row3et1Sem);
        sem3PercentageEditText = academicDetailsView.findViewById(R.id.row4et1Sem);
        sem4PercentageEditText = academicDetailsView.findViewById(R.id.row5et1Sem);
        sem5PercentageEditText = academicDetailsView.findViewById(R.id.row6et1Sem);
        sem6PercentageEditText = academicDetailsView.findViewById(R.id.row7et1Sem);
        sem7PercentageEditText = academicDetailsView.findViewById(R.id.row8et1Sem);
        sem8PercentageEditText = academicDetailsView.findViewById(R.id.row9et1Sem);

        firstNameEditText = personalDetailsView.findViewById(R.id.firstNameET);
        lastNameEditText = personalDetailsView.findViewById(R.id.lastNameET);
        fatherNameEditText = personalDetailsView.findViewById(R.id.fatherNameET);
        fatherProfessionEditText = personalDetailsView.findViewById(R.id.fatherProfessionET);
        fatherContactEditText = personalDetailsView.findViewById(R.id.fatherContactNumberET);
        dobEditText = personalDetailsView.findViewById(R.id.et_dob);
        aadhaarEditText = personalDetailsView.findViewById(R.id.aadharNumET);
        genderGroup = personalDetailsView.findViewById(R.id.radioGroupGender);
        dobEditText.setOnClickListener(this);
        mobileEditText = personalDetailsView.findViewById(R.id.mobileNumberET);
        religionSpinner = personalDetailsView.findViewById(R.id.religionSpinner);
        categorySpinner = personalDetailsView.findViewById(R.id.categorySpinner);

        categorySpinner.setOnItemSelectedListener(this);
        religionSpinner.setOnItemSelectedListener(this);

        personalDetailsContinueButton = personalDetailsView.findViewById(R.id.personalDetailsContinueButton);
        personalDetailsContinueButton.setOnClickListener(this);

        correspondenceContinueButton = correspondenceDetailsView.findViewById(R.id.correspondenceDetailsContinueButton);
        correspondenceContinueButton.setOnClickListener(this);
        Spinner stateSpinner = correspondenceDetailsView.findViewById(R.id.stateSpinner);
        streetEditText = correspondenceDetailsView.findViewById(R.id.plotOrSurveyOrStreetET);
        villageEditText = correspondenceDetailsView.findViewById(R.id.villageET);
        mandalEditText = correspondenceDetailsView.findViewById(R.id.mandalET);
        pinEditText = correspondenceDetailsView.findViewById(R.id.pinET);

        LinearLayout proofsParent = personalDetailsView.findViewById(R.id.proofsView).findViewById(R.id.proofsLayout);

        // Clears the shared upload map before adding the photo entry, so entries left by another
        // form are not validated or submitted here. populateUploadLayout then builds the upload
        // rows.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("photo", new UploadFile("photo", activity.getString(R.string.label_mee_seva_upload_photo), true, R.string.label_mee_seva_upload_photo));
        populateUploadLayout(proofsParent);

        EditText alternateEmailEditText = correspondenceDetailsView.findViewById(R.id.alternateEmailET);

        emailEditText = userView.findViewById(R.id.emailET);
        understoodTermsCheckBox = paymentDetailsView.findViewById(R.id.understoodTermsAndConditionsCheckBox);
        agreeTermsCheckBox = paymentDetailsView.findViewById(R.id.iAgreeTermsAndConditionsCheckBox);
        TextView agreeTermsAndTV = paymentDetailsView.findViewById(R.id.iAgreeTermsAndConditionsTV);
        agreeTermsAndTV.setOnClickListener(this);

        registrationFeeEditText = paymentDetailsView.findViewById(R.id.registrationFeeET);
        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Pre-fills the stored email. This comes before the snapshot at the end, so the pre-filled
        // value does not make the form dirty.
        emailEditText.setText(apiDao.getString("email", ""));

        // Spinners start with local prompt arrays. The server replies in onFinish replace them,
        // with the prompt re-inserted at position 0.
        Utils.setSpinnerValues(activity, branchSpinner, getResources().getStringArray(R.array.array_select_branch));
        Utils.setSpinnerValues(activity, universitySpinner, getResources().getStringArray(R.array.array_select_university));
        Utils.setSpinnerValues(activity, institutionSpinner, getResources().getStringArray(R.array.array_select_name_of_the_institution));
        Utils.setSpinnerValues(activity, universityDistrictSpinner, getResources().getStringArray(R.array.array_select_district_of_university));
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, stateSpinner, getResources().getStringArray(R.array.array_select_state_for_task));
        Utils.setSpinnerValues(activity, religionSpinner, getResources().getStringArray(R.array.array_select_religion_task));
        Utils.setSpinnerValues(activity, categorySpinner, getResources().getStringArray(R.array.array_select_category));

        Utils.setSpinnerValues(activity, branchOrSpecializationSpinner, getResources().getStringArray(R.array.array_select_branch_or_specialization));

        Utils.setSpinnerValues(activity, graduationYearSpinner, getResources().getStringArray(R.array.array_select_graduation_year));

        Utils.setSpinnerValues(activity, backlogSpinner, getResources().getStringArray(R.array.array_select_backlog));
        Utils.setSpinnerValues(activity, firstYearHasSemestersSpinner, getResources().getStringArray(R.array.array_select_1year_has_semeseters));
        // Fire the three lists needed up front. Institutions, specializations and
        // religion/category lists wait for selections made in onItemSelected.
        getUniversities();
        getDistricts();
        getYearOfPassing();

        // Done on the hall ticket, father's contact and PIN fields advances their sections. The
        // alternate email field has no branch in onEditorActionDone, so its Done is only consumed.
        setOnEditorActionListner(hallTicketEditText);
        setOnEditorActionListner(alternateEmailEditText);
        setOnEditorActionListner(fatherContactEditText);
        setOnEditorActionListner(pinEditText);

        // The eight semester fields, the overall marks and the SSC and intermediate percentages
        // all get the same cap of 100.
        restrictToPercentage(sem1PercentageEditText);
        restrictToPercentage(sem2PercentageEditText);
        restrictToPercentage(sem3PercentageEditText);
        restrictToPercentage(sem4PercentageEditText);
        restrictToPercentage(sem5PercentageEditText);
        restrictToPercentage(sem6PercentageEditText);
        restrictToPercentage(sem7PercentageEditText);
        restrictToPercentage(sem8PercentageEditText);
        restrictToPercentage(academicMarksEditText);
        restrictToPercentage(sscPercentageEditText);
        restrictToPercentage(interPercentageEditText);

        // Each overlay view is tagged with the id of the spinner beneath it. Tapping the overlay
        // opens the searchable chooser through onClickListener instead of the spinner's own
        // dropdown.
        View row2spinner1SemTras = rootView.findViewById(R.id.row2spinner1SemTras);
        row2spinner1SemTras.setTag(sem1YearSpinner.getId());
        row2spinner1SemTras.setOnClickListener(onClickListener);
        View row3spinner1SemTras = rootView.findViewById(R.id.row3spinner1SemTras);
        row3spinner1SemTras.setTag(sem2YearSpinner.getId());
        row3spinner1SemTras.setOnClickListener(onClickListener);
        View row4spinner1SemTras = rootView.findViewById(R.id.row4spinner1SemTras);
        row4spinner1SemTras.setTag(sem3YearSpinner.getId());
        row4spinner1SemTras.setOnClickListener(onClickListener);
        View row5spinner1SemTras = rootView.findViewById(R.id.row5spinner1SemTras);
        row5spinner1SemTras.setTag(sem4YearSpinner.getId());
        row5spinner1SemTras.setOnClickListener(onClickListener);
        View row6spinner1SemTras = rootView.findViewById(R.id.row6spinner1SemTras);
        row6spinner1SemTras.setTag(sem5YearSpinner.getId());
        row6spinner1SemTras.setOnClickListener(onClickListener);
        View row7spinner1SemTras = rootView.findViewById(R.id.row7spinner1SemTras);
        row7spinner1SemTras.setTag(sem6YearSpinner.getId());
        row7spinner1SemTras.setOnClickListener(onClickListener);
        View row8spinner1SemTras = rootView.findViewById(R.id.row8spinner1SemTras);
        row8spinner1SemTras.setTag(sem7YearSpinner.getId());
        row8spinner1SemTras.setOnClickListener(onClickListener);
        View row9spinner1SemTras = rootView.findViewById(R.id.row9spinner1SemTras);
        row9spinner1SemTras.setTag(sem8YearSpinner.getId());
        row9spinner1SemTras.setOnClickListener(onClickListener);

        View row2spinner1Tras = rootView.findViewById(R.id.row2spinner1Tras);
        row2spinner1Tras.setTag(sscYearSpinner.getId());
        row2spinner1Tras.setOnClickListener(onClickListener);

        View row3spinner1Tras = rootView.findViewById(R.id.row3spinner1Tras);
        row3spinner1Tras.setTag(interYearSpinner.getId());
        row3spinner1Tras.setOnClickListener(onClickListener);

        View branchSpinnerTras = rootView.findViewById(R.id.branchSpinnerTras);
        branchSpinnerTras.setTag(branchSpinner.getId());
        branchSpinnerTras.setOnClickListener(onClickListener);

        View universitySpinnerTras = rootView.findViewById(R.id.universitySpinnerTras);
        universitySpinnerTras.setTag(universitySpinner.getId());
        universitySpinnerTras.setOnClickListener(onClickListener);

        View nameOfInstitutionSpinnerTras = rootView.findViewById(R.id.nameOfInstitutionSpinnerTras);
        nameOfInstitutionSpinnerTras.setTag(institutionSpinner.getId());
        nameOfInstitutionSpinnerTras.setOnClickListener(onClickListener);

        View universityDistrictSpinnerTras = rootView.findViewById(R.id.universityDistrictSpinnerTras);
        universityDistrictSpinnerTras.setTag(universityDistrictSpinner.getId());
        universityDistrictSpinnerTras.setOnClickListener(onClickListener);

        View districtSpinnerTras = rootView.findViewById(R.id.districtSpinnerTras);
        districtSpinnerTras.setTag(districtSpinner.getId());
        districtSpinnerTras.setOnClickListener(onClickListener);

        View religionSpinnerTras = rootView.findViewById(R.id.religionSpinnerTras);
        religionSpinnerTras.setTag(religionSpinner.getId());
        religionSpinnerTras.setOnClickListener(onClickListener);

        View categorySpinnerTras = rootView.findViewById(R.id.categorySpinnerTras);
        categorySpinnerTras.setTag(categorySpinner.getId());
        categorySpinnerTras.setOnClickListener(onClickListener);

        View branchOrSpecializationSpinnerTras = rootView.findViewById(R.id.branchOrSpecializationSpinnerTras);
        branchOrSpecializationSpinnerTras.setTag(branchOrSpecializationSpinner.getId());
        branchOrSpecializationSpinnerTras.setOnClickListener(onClickListener);

        View academicYearSpinnerTras = rootView.findViewById(R.id.academicYearSpinnerTras);
        academicYearSpinnerTras.setTag(graduationYearSpinner.getId());
        academicYearSpinnerTras.setOnClickListener(onClickListener);

        // Taken last, after every pre-fill, so only changes the user makes count as dirty.
        initialViewsData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialViewsData);
        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String input = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        String dateOfDay = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date date1 = simpleDateFormat.parse(dateOfDay);
            Date date2 = simpleDateFormat.parse(input);
            printDifference(date2, date1, input);

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        activity.showToast(activity, error);
    }

    @Override
    public void onFinish(Object result, int requestCode) {
        try {

            switch (requestCode) {

                case 1:
                    try {

                        if (result != null) {
                            TraceUtils.logE(tag, "Institute Type list: " + result.toString());
                            JSONObject obj = new JSONObject(result.toString());

                            if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
                                JSONArray array = obj.optJSONArray("collegeTypes");
                                List<String> listList = Utils.getStringListFromJson(array, "type");
                                listList.add(0, activity.getString(R.string.select_institute_type));
                            } else {
                                activity.showResDescMsg(obj, "resDesc");

                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Stores the university array for getUniversityName, then shows each record's
                // "name" with a prompt in front. Record i therefore sits at spinner position i +
                // 1.
                case 2:
                    try {

                        if (result != null) {
                            TraceUtils.logE(tag, "University list: " + result.toString());
                            JSONObject obj = new JSONObject(result.toString());

                            if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
                                universities = obj.optJSONArray("universities");
                                List<String> listList = (List<String>) Utils.getStringListFromJson(universities, "name");
                                listList.add(0, activity.getString(R.string.select_university));
                                Utils.setSpinnerValues(activity, universitySpinner, listList);
                            } else {
                                activity.showResDescMsg(obj, "resDesc");

                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Replaces the institution list and its backing array. The code and type getters
                // read this same array.
                case 3:
                    try {

                        if (result != null) {
                            TraceUtils.logE(tag, "Institute names list: " + result.toString());
                            JSONObject obj = new JSONObject(result.toString());

                            if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
                                colleges = obj.optJSONArray("colleges");
                                List<String> listList = Utils.getStringListFromJson(colleges, "name");
                                listList.add(0, activity.getString(R.string.select_name_of_the_institution));
                                Utils.setSpinnerValues(activity, institutionSpinner, listList);

                            } else {
                                activity.showResDescMsg(obj, "resDesc");

                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Religions are listed as plain strings and categories by "name". The categories
                // array is also kept for the fee and name getters.
                case 4:
                    try {

                        if (result != null) {
                            TraceUtils.logE(tag, "get Religion/Category/Fee list: " + result.toString());
                            JSONObject obj = new JSONObject(result.toString());

                            if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
                                religions = obj.optJSONArray("religions");
                                categories = obj.optJSONArray("categories");
                                List<String> listList = Utils.getStringListFromJson(religions);
                                listList.add(0, activity.getString(R.string.religion));
                                Utils.setSpinnerValues(activity, religionSpinner, listList);
                                listList = Utils.getStringListFromJson(categories, "name");
                                listList.add(0, activity.getString(R.string.category));
                                Utils.setSpinnerValues(activity, categorySpinner, listList);
                            } else {
                                activity.showResDescMsg(obj, "resDesc");

                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Years are plain strings and fill only the graduation spinner.
                case 5:
                    try {

                        if (result != null) {
                            TraceUtils.logE(tag, "Year of passing list: " + result.toString());
                            JSONObject obj = new JSONObject(result.toString());

                            if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
                                JSONArray array = obj.optJSONArray("years");
                                List<String> listList = Utils.getStringListFromJson(array);
                                listList.add(0, activity.getString(R.string.select_graduation_year));
                                Utils.setSpinnerValues(activity, graduationYearSpinner, listList);
                            } else {
                                activity.showResDescMsg(obj, "resDesc");

                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Specializations are read from the "values" entries of the array, through the
                // list helper built for that shape.
                case 6:
                    try {

                        if (result != null) {
                            TraceUtils.logE(tag, "Specializations/ Branch list: " + result.toString());
                            JSONObject obj = new JSONObject(result.toString());

                            if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
                                JSONArray array = obj.optJSONArray("specializations");
                                List<String> listList = Utils.getStringListFromJsonArrayList(array, "values");
                                listList.add(0, activity.getString(R.string.select_branch_specialization));
                                Utils.setSpinnerValues(activity, branchOrSpecializationSpinner, listList);
                            } else {
                                activity.showResDescMsg(obj, "resDesc");

                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Registration accepted: builds the payment body from the email, today's date and
                // the shown fee, then hands it to the payment options screen with action id 15. A
                // failure before the handoff is only logged.
                case 7:
                    if (result != null) {
                        try {
                            JSONObject respObj = new JSONObject(result.toString());
                            if ("000".equalsIgnoreCase(respObj.optString("resCode"))) {
                                JSONObject postObj = new JSONObject();
                                try {
                                    postObj.put("tid", "" + System.currentTimeMillis());
                                    postObj.put("MobileNo", apiDao.getString("userMobileNumber", ""));
                                    postObj.put("Channel", "ANDROID");
                                    postObj.put("transemail", emailEditText.getText().toString());
                                    String date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
                                    postObj.put("transdate", date);
                                    postObj.put("transinfo", "student payment");
                                    // The fee is sent with commas removed, so "1,500" becomes
                                    // "1500". The amount to pay and the body's "transamount" hold
                                    // this same string.
                                    String amount = registrationFeeEditText.getText().toString().trim().replace(",", "");
                                    postObj.put("transamount", amount);
                                    PaymentValues paymentData = new PaymentValues();
                                    paymentData.setAmountToBePaid(amount);
                                    paymentData.setBodyJson(postObj.toString());
                                    paymentData.setServiceType("TASK");
                                    paymentData.setServiceNameValue(serviceTitle);
                                    paymentData.setApplicationNumber("");
                                    paymentData.setActionId("15");
                                    activity.launchPaymentModeOptions(paymentData);
                                } catch (Exception e) {
                                    TraceUtils.logException(e);
                                }
                            } else {

                                activity.showResDescMsg(respObj, "resDesc");

                            }
                        } catch (Exception e) {
                            TraceUtils.logException(e);
                        }
                    }
                    break;
                // One district array fills both district spinners with different prompts. A second
                // list is built rather than reusing the first, which already has a prompt at index
                // 0.
                case 502:
                    try {

                        if (result != null) {
                            TraceUtils.logE(tag, "District list: " + result.toString());
                            JSONObject obj = new JSONObject(result.toString());

                            if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
                                districts = obj.optJSONArray("districts");
                                List<String> listList = Utils.getStringListFromJson(districts, "name");
                                listList.add(0, activity.getString(R.string.select_district_of_university));
                                Utils.setSpinnerValues(activity, universityDistrictSpinner, listList);
                                listList = (List<String>) Utils.getStringListFromJson(districts, "name");
                                listList.add(0, activity.getString(R.string.district_star));
                                Utils.setSpinnerValues(activity, districtSpinner, listList);
                            } else {
                                activity.showResDescMsg(obj, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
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
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        try {
            TraceUtils.logE(tag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.branchSpinner) {

                // A branch change resets the religion, category and specialization spinners to
                // their prompts. It also drops the old religion and category arrays, so a fee or
                // category from the previous branch cannot be read.
                Utils.setSpinnerValues(activity, religionSpinner, getResources().getStringArray(R.array.array_select_religion_task));
                Utils.setSpinnerValues(activity, categorySpinner, getResources().getStringArray(R.array.array_select_category));
                Utils.setSpinnerValues(activity, branchOrSpecializationSpinner, getResources().getStringArray(R.array.array_select_branch_or_specialization));
                religions = null;
                categories = null;
                branchSpecializationEditText.setText("");

                if (position > 0) {
                    branchSpecializationEditText.setText(getBranch());

                    // Position 1 shows the semester table and the free-text branch field, and
                    // hides the overall marks and the specialization spinner.
                    if (position == 1) {
                        branchSpecializationLayout.setVisibility(View.VISIBLE);
                        academicMarksLayout.setVisibility(View.GONE);
                        branchOrSpecializationSpinner.setVisibility(View.GONE);
                        semesterDetailsView.setVisibility(View.VISIBLE);
                    } else if (position == 2 || position == 3 || position == 4) {
                        branchSpecializationLayout.setVisibility(View.GONE);
                        semesterDetailsView.setVisibility(View.GONE);
                        branchOrSpecializationSpinner.setVisibility(View.VISIBLE);
                        academicMarksLayout.setVisibility(View.VISIBLE);
                        getBranchSpecializations(getBranch());
                    } else {
                        branchSpecializationLayout.setVisibility(View.VISIBLE);
                        semesterDetailsView.setVisibility(View.GONE);
                        academicMarksLayout.setVisibility(View.VISIBLE);
                        branchOrSpecializationSpinner.setVisibility(View.GONE);
                    }
                    // Every non-prompt branch reloads religions and categories for that branch,
                    // since the fee list depends on it.
                    getReligionCategoryAndFee(getBranch());
                } else {
                    branchSpecializationLayout.setVisibility(View.GONE);
                    semesterDetailsView.setVisibility(View.GONE);
                }
            } else if (parent.getId() == R.id.firstYearHasSemestersSpinner) {
                if (position == 1) {
                    firstYearSemLabel.setText(activity.getString(R.string.first_year_1st_sem));
                    tableRow3SemView.setVisibility(View.VISIBLE);
                } else {
                    firstYearSemLabel.setText(activity.getString(R.string.first_year));
                    tableRow3SemView.setVisibility(View.GONE);
                }
            } else if (parent.getId() == R.id.universitySpinner) {

                Utils.setSpinnerValues(activity, institutionSpinner, getResources().getStringArray(R.array.array_select_name_of_the_institution));
                universityDistrictSpinner.setSelection(0);
            } else if (parent.getId() == R.id.universityDistrictSpinner) {
                Utils.setSpinnerValues(activity, institutionSpinner, getResources().getStringArray(R.array.array_select_name_of_the_institution));
                institutionCodeEditText.setText(getInstitutionCode());

                if (position > 0) {
                    getInstitutes(getUniversityName(), getDistrictName());
                }

            } else if (parent.getId() == R.id.nameOfInstitutionSpinner) {
                institutionCodeEditText.setText(getInstitutionCode());
            } else if (parent.getId() == R.id.categorySpinner) {
                registrationFeeEditText.setText(getCategoryFee());
            } else if (parent.getId() == R.id.backlogSpinner) {
                registrationFeeEditText.setText(getCategoryFee());
                if (position > 0) {
                    if (position == 1) {
                        noOfBacklogsLayout.setVisibility(View.VISIBLE);
                    } else if (position == 2) {
                        noOfBacklogsEditText.setText("");
                        noOfBacklogsLayout.setVisibility(View.GONE);
                    }
                } else {
                    noOfBacklogsEditText.setText("");
                    noOfBacklogsLayout.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Accepts the date of birth only if it is at least one whole day before today. Otherwise it
     * shows a toast and leaves the field as it was.
     */
    public void printDifference(Date startDate, Date endDate, String date) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        // Integer division by the 86,400,000 milliseconds in a day. Both dates are at midnight, so
        // a date of birth of yesterday gives 1, and it is accepted. Today gives 0 and a future
        // date gives a negative value; both are rejected.
        long elapsedDays = different / (24 * 60 * 60 * 1000);

        TraceUtils.logE(tag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        if (elapsedDays > 0) {
            dobEditText.setText(date);
        } else {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }

    }

    @Override
    public void selectedPosition(Integer pos, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + pos);
        if (spinner != null) {
            spinner.setSelection(pos);
        }

    }

    /**
     * Routes editor actions for the field to onEditorActionDone, passing along the field itself so
     * the handler can tell which section it belongs to.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> onEditorActionDone(editText, v, actionId, event));
    }

    /**
     * Creates a new dialog each time and records it in confirmDialog. The submit click handled in
     * onClick closes that instance.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Opens the searchable chooser for the spinner whose id is stored in the clicked overlay's
     * tag. The spinner's item 0, its prompt, becomes the chooser's title, and its items become the
     * searchable list.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = (int) v.getTag();
                Spinner spinner = rootView.findViewById(id);
                if (spinner != null) {
                    // Nothing happens if the spinner is not found or has no first item. An adapter
                    // that is not a CustomSpinnerAdapter throws ClassCastException, which is only
                    // logged.
                    Object tempObject = spinner.getItemAtPosition(0);
                    if (tempObject != null) {
                        String title = tempObject.toString();
                        activity.launchSearch(title, Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

}
