package com.galbevel.gotservices.fragment.meeseva;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONObject;

public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateSignatureCallback, ILocationCallback {

    private final String className = RtaFestTransferOfOwnership.class.getName();
    private String fragmentId, dateFormatted;
    private JSONObject vehicleDetails;
    private String extraCode,pucFromDateToday,pucToDateToday,pucToDateRange,insuranceFromStart,insuranceFromEnd,insuranceToStart,insuranceToEnd;

    private TAppFolio appFolio;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private ImageView applicantArrow, chassisArrow, arrowIcon,buyerArrow;
    private EditText applicantMonthField,applicantYearField,ageEditText,applicantNameField,applicantFatherNameField,vehicleRegNo, chassisNoField,dateOfSaleMonth,dateOfSaleDay,dateOfSaleYear,pucDocNo,insuranceCompanyEditText,insuranceDocNo,buyerMobileField,migFirstName,alternateMobileField,migDisplayName,buyerAddressEditText,addressLine1,addressLine2,ownerEmailField,pucValidityFromDay,pucValidityToDay,insuranceFromDay,insuranceToDay,phoneNumber;
    private Button buyerAddressContinueButton;
    private RelativeLayout buyerSectionLayout2,buttonLayout,dobContainer;
    private LinearLayout faceResultLayout,applicantLayout;
    private LinearLayout applicantInner, buyerFormLayout,contactLayout;

    private LinearLayout aadhaarLayout2,aadhaarDetailsInner;
    private View aadhaarSection;
    private RadioGroup ownershipRadioGroup;
    private TextInputLayout buyerMobileLayout;
    private ImageView capturedImageView;
    private LinearLayout captureInner;
    private LinearLayout proofsLayoutInner;

    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(applicantNameField);
        views.add(applicantFatherNameField);
        views.add(vehicleRegNo);
        views.add(chassisNoField);
        return getCurrentText(views);
    }

    /**
     * This returns true when the primary fields give non-empty text or the inherited isDirty flag
     * is set. If an exception is thrown, it is logged and the method returns false.
     */
    public boolean isDirty() {
        boolean flag = false;
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if ("".equalsIgnoreCase(modifiedData) && !isDirty) flag = false;
            else flag = true;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return flag;
    }

    @Override
    public boolean back() {
        // A form that is not dirty returns false without asking for confirmation, so the back
        // press is not consumed here.
        if (isDirty())
            return displayGoBackConfirmation();
        return false;
    }

    @Override
    public void gpsSetting(int requestCode) {

    }

    private boolean validateApplicant2() {
        LinearLayout sectionView = applicantInner;
        Boolean resetSignature;
        ImageView indicatorImage = applicantArrow;
        EditText viewToFocus;
        String erroMsg;

        // do/while(true) works as a block that can be left with break. Every failing check sets
        // viewToFocus, resetSignature and erroMsg before it breaks, so all three are assigned when
        // control reaches toggleSection. Passing every check returns true from inside the loop.
        do {
            if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {

                viewToFocus = applicantNameField;
                resetSignature = Boolean.FALSE;
                erroMsg = appFolio.getString(R.string.p_e_applicant_name);
                break;
            }

            if (TextUtils.isEmpty(applicantFatherNameField.getText().toString().trim())) {
                viewToFocus = applicantFatherNameField;
                resetSignature = Boolean.FALSE;
                erroMsg = appFolio.getString(R.string.p_e_applicant_father_name);
                break;
            }

            // The buyer mobile field is checked only when the phone number is present and the
            // buyer mobile layout is visible. A hidden layout skips that check.
            if (TextUtils.isEmpty(phoneNumber.getText().toString().trim())) {
                viewToFocus = phoneNumber;
                resetSignature = Boolean.FALSE;
                erroMsg = appFolio.getString(R.string.p_e, phoneNumber.getHint());
                break;
            } else if (buyerMobileLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(buyerMobileField.getText().toString().trim())) {
                viewToFocus = buyerMobileField;
                resetSignature = Boolean.FALSE;
                erroMsg = appFolio.getString(R.string.p_e, buyerMobileField.getHint());
                break;
            }


            // Date-of-birth fields are required only while dobContainer is visible. The age field
            // is checked first, then month and year, and only then is the built date checked for
            // validity.
            if (dobContainer.getVisibility() == View.VISIBLE) {

                if (TextUtils.isEmpty(ageEditText.getText().toString().trim())) {
                    erroMsg = appFolio.getString(R.string.p_s_dob);
                    // Both empty-field date-of-birth errors put focus on the father name field,
                    // not on a date field.
                    viewToFocus = applicantFatherNameField;
                    resetSignature = Boolean.TRUE;
                    break;
                }else if (TextUtils.isEmpty(applicantMonthField.getText().toString().trim()) ||
                        TextUtils.isEmpty(applicantYearField.getText().toString().trim())) {
                    erroMsg = appFolio.getString(R.string.p_s_dob);
                    viewToFocus = applicantFatherNameField;
                    resetSignature = Boolean.TRUE;
                    break;
                } else if (Utils.isInvalidDate(buildDate("dob"))) {
                    erroMsg = appFolio.getString(R.string.p_e_valid_date_dob);
                    viewToFocus = null;
                    resetSignature = true;
                    break;
                }
            }


            // All three sale date parts must be present before the built date is checked for
            // validity. An empty part is reported as a missing selection, and a bad date as an
            // invalid value.
            if (TextUtils.isEmpty(dateOfSaleDay.getText().toString().trim())||
                    TextUtils.isEmpty(dateOfSaleMonth.getText().toString().trim())||
                    TextUtils.isEmpty(dateOfSaleYear.getText().toString().trim())) {
                viewToFocus = dateOfSaleDay;
                resetSignature = Boolean.TRUE;
                erroMsg = appFolio.getString(R.string.p_s, appFolio.getString(R.string.date_of_sale));
                break;
            } else if (Utils.isInvalidDate(buildDate("dateOfSale"))) {
                erroMsg = appFolio.getString(R.string.p_e_valid_id_proof_no_replacable, appFolio.getString(R.string.date_of_sale));
                viewToFocus = null;
                resetSignature = true;
                break;
            }

            return true;
        } while (true);


        toggleSection(sectionView, indicatorImage, Boolean.TRUE, viewToFocus, erroMsg, resetSignature);
        return false;

    }

    private boolean validateContact() {
        LinearLayout sectionView = contactLayout;
        Boolean resetSignature = Boolean.FALSE;
        ImageView indicatorImage = buyerArrow;
        EditText viewToFocus;
        String erroMsg;

        // The contact checks stop at the first failure. Each of the three name and mobile fields
        // must be non-empty and at least 3 characters once trimmed, so "ab" fails while "abc"
        // passes.
        if (TextUtils.isEmpty(migFirstName.getText().toString().trim())) {
            viewToFocus = migFirstName;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_e, migFirstName.getHint());
            // Here resetSignature is passed as the third toggleSection argument. The last argument
            // is false for typed fields and true for the address and email fields below.
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;

        }else if  (migFirstName.getText().toString().trim().length()<3) {
            viewToFocus = migFirstName;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.length_validation_error, migFirstName.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;

        }
        else if (TextUtils.isEmpty(alternateMobileField.getText().toString().trim())) {
            viewToFocus = alternateMobileField;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_e, alternateMobileField.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;

        } else if (alternateMobileField.getText().toString().trim().length()<3) {
            viewToFocus = alternateMobileField;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.length_validation_error, alternateMobileField.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;

        }else if (TextUtils.isEmpty(migDisplayName.getText().toString().trim())) {
            viewToFocus = migDisplayName;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_e, migDisplayName.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;
        } else if (migDisplayName.getText().toString().trim().length()<3) {
            viewToFocus = migDisplayName;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.length_validation_error, migDisplayName.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;
        } else if (TextUtils.isEmpty(buyerAddressEditText.getText().toString().trim())) {
            viewToFocus = buyerAddressEditText;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_s, buyerAddressEditText.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, true);
            return false;
        }else if (TextUtils.isEmpty(ownerEmailField.getText().toString().trim())) {
            viewToFocus = ownerEmailField;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_s, ownerEmailField.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, true);
            return false;
        }



        return true;

    }

    private boolean validateCategory() {
        // && binds tighter than ||, so a category is required either when the radio group is
        // visible with Yes checked, or whenever the fragment id matches the nllanvdl string,
        // whatever the radio group shows.
        if (ownershipRadioGroup.getVisibility() == View.VISIBLE && ownershipRadioGroup.getCheckedRadioButtonId() == R.id.rbYes || fragmentId.equals(appFolio.getString(R.string.nllanvdl))) {
            LinearLayout parent = aadhaarSection.findViewById(R.id.additionalCategoryLayout);
            boolean hasChecked = false;
            // Only direct CheckBox children count. Any other child views in the layout are
            // skipped, and the scan stops at the first checked box.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) child;
                    if (checkBox.isChecked()) {
                        hasChecked = true;
                        break;
                    }
                }
            }
            if (!hasChecked) {
                toggleSection(aadhaarLayout2, capturedImageView, true, null, appFolio.getString(R.string.p_s_atleast_one_additional_category), true);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isValidUploads() {
        // This walks the shared upload map in its own iteration order and stops at the first
        // required entry that has no file id. Null entries and optional entries are skipped.
        for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
            UploadFile file = GOTServicesApplication.uploadKeyLabels.get(key);
            if (file != null && TextUtils.isEmpty(file.getFileId()) && !file.isOptional()) {
                // The "!DOC_NAME!" placeholder in the string resource is replaced with the label
                // of the missing upload.
                toggleSection(proofsLayoutInner, chassisArrow, true, null, appFolio.getString(R.string.please_upload).replace("!DOC_NAME!", file.getFileUploadLabel()), true);
                return false;
            }
        }
        return true;
    }

    private boolean validateDates() {
        LinearLayout sectionView = faceResultLayout;
        Boolean state = Boolean.FALSE;
        ImageView arrow = arrowIcon;
        EditText editText;
        String message;
        // The PUC document number is required whatever the value of pucavail.
        if (TextUtils.isEmpty(pucDocNo.getText().toString().trim())) {
            editText = pucDocNo;
            state = Boolean.TRUE;
            message = appFolio.getString(R.string.p_e, editText.getHint());
            toggleSection(sectionView, arrow, state, editText, message, false);
            return false;
        }
        // optString returns an empty string for a missing key, so the PUC date checks run only
        // when pucavail is present and equals "N", ignoring case.
        if(vehicleDetails.optString("pucavail").equalsIgnoreCase("N")){
            TraceUtils.logE("datesValidation","pucFrom s:"+extraCode+"| pucFrom E:"+pucFromDateToday+"| Selected Date:"+buildDate("pucValidityFrom"));

            if (TextUtils.isEmpty(buildDate("pucValidityFrom"))) {
                editText = pucValidityFromDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, appFolio.getString(R.string.puc_validity_from));
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else if (Utils.isInvalidDate(buildDate("pucValidityFrom"))) {
                editText = pucValidityFromDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_from), extraCode, pucFromDateToday);
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else {
                // The allowed range for the PUC from date runs from extraCode to pucFromDateToday.
                // The same bounds appear in the error message.
                if (!Utils.comapreDates(extraCode, pucFromDateToday, buildDate("pucValidityFrom"), "dd/MM/yyyy")) {
                    editText = pucValidityFromDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_from), extraCode,pucFromDateToday);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }

            }
            TraceUtils.logE("datesValidation","pucTo s:"+pucToDateToday+"| pucTo E:"+pucToDateRange+"| Selected Date:"+buildDate("pucValidityTo"));

            if (TextUtils.isEmpty(buildDate("pucValidityTo"))) {
                editText = pucValidityToDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, appFolio.getString(R.string.puc_validity_to));
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else if (Utils.isInvalidDate(buildDate("pucValidityTo"))) {
                editText = pucValidityToDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_to), pucToDateToday, pucToDateRange);
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else {
                // The PUC to date must fall between pucToDateToday and pucToDateRange before the
                // equality check and the 6 or 12 month check below are applied.
                if (!Utils.comapreDates(pucToDateToday, pucToDateRange, buildDate("pucValidityTo"), "dd/MM/yyyy")) {
                    editText = pucValidityToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_to), pucToDateToday, pucToDateRange);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }
                // A from date equal to the to date is rejected as a separate case. This runs after
                // the range check, so it only fires for a date that passed that check.
                if (buildDate("pucValidityFrom").equalsIgnoreCase(buildDate("pucValidityTo"))) {
                    editText = pucValidityToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.puc_date_error);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }


                // The "to" date must be exactly 6 or 12 months after the "from" date, minus one day
                Calendar c = Calendar.getInstance();
                // This assumes buildDate returns "dd/MM/yyyy" with three parts. The empty and
                // invalid-date checks above have already returned for other input.
                String[] es = buildDate("pucValidityFrom").split("/");

                // Calendar is lenient by default, so month and day values outside their normal
                // range roll over instead of failing. Adding 6 to the zero-based month carries
                // into the next year when needed, and day minus one moves back a day. For example,
                // a from date of 15/03/2024 gives 14/09/2024 here and 14/03/2025 on the 12-month
                // line below. A from date of 01/01/2024 gives day 0 of July, which rolls back to
                // 30/06/2024.
                c.set(Integer.parseInt(es[2]), Integer.parseInt(es[1]) - 1+6, Integer.parseInt(es[0]) - 1);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String minValidity = sdf.format(c.getTime());

                // The same Calendar is reset with all three fields from the from date, so the
                // 6-month result above does not affect this one. Only the date part reaches the
                // formatter, so the time of day left in the Calendar is ignored.
                c.set(Integer.parseInt(es[2]), Integer.parseInt(es[1]) - 1+12, Integer.parseInt(es[0]) - 1);
                String maxValidity = sdf.format(c.getTime());
                TraceUtils.logE("pucdatediff:",minValidity+"-"+buildDate("pucValidityTo")+"-"+maxValidity);

                // The to date is compared as a formatted string against exactly two values. Any
                // other date is rejected, even one that falls between them.
                if (!maxValidity.equalsIgnoreCase(buildDate("pucValidityTo")) && !minValidity.equalsIgnoreCase(buildDate("pucValidityTo"))) {
                    editText = pucValidityToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.puc_from_to_date_error);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }
            }

        }

        // Insurance dates, company and document number are checked only when insuranceavail equals
        // "N", ignoring case. A missing key skips all of them.
        if(vehicleDetails.optString("insuranceavail").equalsIgnoreCase("N")){
            TraceUtils.logE("datesValidation","insuranceFrom s:"+insuranceFromStart+"| insuranceFrom E:"+insuranceFromEnd+"| Selected Date:"+buildDate("insuranceValidityFrom"));

            if (TextUtils.isEmpty(buildDate("insuranceValidityFrom"))) {
                editText = insuranceFromDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, appFolio.getString(R.string.insurance_validity_from));
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else if (Utils.isInvalidDate(buildDate("insuranceValidityFrom"))) {
                editText = insuranceFromDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_from), insuranceFromStart, insuranceFromEnd);
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else {
                if (!Utils.comapreDates(insuranceFromStart, insuranceFromEnd, buildDate("insuranceValidityFrom"), "dd/MM/yyyy")) {
                    editText = insuranceFromDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_from), insuranceFromStart, insuranceFromEnd);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }

            }
            TraceUtils.logE("datesValidation","insuranceTo s:"+insuranceToStart+"| insuranceTo E:"+insuranceToEnd+"| Selected Date:"+buildDate("insuranceValidityTo"));

            if (TextUtils.isEmpty(buildDate("insuranceValidityTo"))) {
                editText = insuranceToDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, appFolio.getString(R.string.insurance_validity_to));
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else if (Utils.isInvalidDate(buildDate("insuranceValidityTo"))) {
                editText = insuranceToDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_to), insuranceToStart, insuranceToEnd);
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else {
                if (!Utils.comapreDates(insuranceToStart, insuranceToEnd, buildDate("insuranceValidityTo"), "dd/MM/yyyy")) {
                    editText = insuranceToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_to), insuranceToStart, insuranceToEnd);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }
                // An insurance to date equal to the from date is rejected. No 6 or 12 month rule
                // is applied to insurance.
                if (buildDate("insuranceValidityTo").equalsIgnoreCase(buildDate("insuranceValidityFrom"))) {
                    editText = insuranceToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.insurance_date_error);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }

            }

            // The insurance company and document number are required only inside the
            // insuranceavail "N" branch.
            if (TextUtils.isEmpty(insuranceCompanyEditText.getText().toString().trim())) {
                editText = insuranceCompanyEditText;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, editText.getHint());
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            }

            if (TextUtils.isEmpty(insuranceDocNo.getText().toString().trim())) {
                editText = insuranceDocNo;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e, editText.getHint());
                toggleSection(sectionView, arrow, state, editText, message, false);
                return false;
            }
        }
        return true;

    }

}
