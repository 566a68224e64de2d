package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment screen whose fields are checked in a fixed order before submission; only fields whose
 * layout is visible are required, except the PUC document number, which is always checked.
 */
public class RtaFestServicesDetails extends Parent
        implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    private LinearLayout errorContainer2;
    private ImageView permitArrowImageView;
    private TextInputLayout addressLayout;
    private TextInputLayout codeLayout;
    private TextInputLayout ownerLayout2;
    private TextInputLayout durationLayout;
    private TextInputLayout serialLayout;
    private TextInputLayout registrationLayout;
    private RelativeLayout permitFromContainer;
    private RelativeLayout permitToContainer;
    private EditText permitFromEdit;
    private EditText permitToEdit;
    private TextInputLayout dobInputLayout;
    private LinearLayout addressChangeLayout;
    private EditText addressInput2;
    private TextInputLayout districtLayout2;
    private TextInputLayout dist1Layout;
    private TextInputLayout dist2Layout;
    private EditText extraInput1;
    private EditText codeEdit;
    private EditText changeDateField;
    private EditText forwardJourneyEditText;
    private EditText registrationEdit;
    private EditText extraInput2;
    private EditText extraInput3;
    private Spinner officeSpinner;
    private TextInputLayout detailLayout;
    private EditText durationEdit;
    private EditText ownerEdit;
    private EditText coordinatorNameEditText;
    private EditText coordinatorAddressEditText;
    private TextInputLayout emailLayout;
    private EditText emailEdit;
    private TextInputLayout phoneLayout;
    private TextInputLayout genderInputLayout;
    private TextInputLayout ageLayout;
    private EditText ageEdit;
    private EditText addressEdit;
    private EditText fatherNameField;
    private EditText mobileInput;
    private TextInputLayout dobInputLayout2;
    private EditText pucDocNoEditText;
    private EditText insuranceCompanyField;
    private EditText extraEdit;
    private EditText insuranceFromDay;
    private EditText insuranceToDay;
    private EditText extraEdit2;
    private Button submitButton3;
    private Button cancelButton;
    private Button submitButton;

    private JSONObject detailsJson;
    private TAppFolio appFolio;

    private String permitFromStart, permitFromEnd, permitToStart, permitToEnd, pucFromStart;
    private String pucFromEnd;
    private String pucToEnd;
    private String insuranceFromStart;
    private String insuranceFromEnd;
    private String insuranceToStart;
    private String cachedValue;
    private String dobValue;
    private JSONArray officeList;

    private ImageView consentIcon;


    // Checks each visible field and its date ranges in turn; the first problem found is shown
    // and false is returned, otherwise true.
    private boolean validateInputs() {
        LinearLayout errorLayout = null;
        EditText field = null;
        String errorMessage = null;
        // Despite its name, this is set to true as soon as a problem is found. The return value is
        // its inverse, and every later block checks !valid so that only the first problem is
        // reported.
        Boolean valid = false;
        // Set for fields the user picks, such as dates, choices and email, which use the
        // R.string.p_s message. Typed fields use R.string.p_e and leave this false. The flag goes
        // on to showFieldError.
        Boolean isSelectError = false;

        // Each check depends on the visibility of a layout, so a hidden section never blocks
        // submission. The order of these branches decides which error the user sees first.
        if (dobInputLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(addressInput2.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = addressInput2;

            errorMessage = appFolio.getString(R.string.p_s, addressInput2.getHint());
        } else if (districtLayout2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(extraInput1.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = extraInput1;

            errorMessage = appFolio.getString(R.string.p_s, extraInput1.getHint());
        } else if (dist1Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(extraInput2.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = extraInput2;

            errorMessage = appFolio.getString(R.string.p_s, extraInput2.getHint());
        } else if (dist2Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(extraInput3.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = extraInput3;

            errorMessage = appFolio.getString(R.string.p_s, extraInput3.getHint());
        } else if (codeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = codeEdit;

            errorMessage = appFolio.getString(R.string.p_s, codeEdit.getHint());
        } else if (detailLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(changeDateField.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = changeDateField;

            errorMessage = appFolio.getString(R.string.p_s, changeDateField.getHint());
        } else if (genderInputLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(ownerEdit.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            field = ownerEdit;

            errorMessage = appFolio.getString(R.string.p_e, ownerEdit.getHint());
        } else if (genderInputLayout.getVisibility() == View.VISIBLE && (Integer.parseInt(ownerEdit.getText().toString().trim()) < 1 || Integer.parseInt(ownerEdit.getText().toString().trim()) > 20)) {
            // An out-of-range value is cleared before the message is shown, so the user retypes it
            // rather than editing it.
            ownerEdit.setText("");
            errorLayout = errorContainer2;
            valid = true;
            field = ownerEdit;

            errorMessage = appFolio.getString(R.string.p_e_should_be_in_between, ownerEdit.getHint(), 1, 20);
        } else if (durationLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(durationEdit.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            field = durationEdit;

            errorMessage = appFolio.getString(R.string.p_e, durationEdit.getHint());
        } else if (durationLayout.getVisibility() == View.VISIBLE && (Integer.parseInt(durationEdit.getText().toString().trim()) < 1 || Integer.parseInt(durationEdit.getText().toString().trim()) > 30)) {
            durationEdit.setText("");
            errorLayout = errorContainer2;
            valid = true;
            field = durationEdit;

            errorMessage = appFolio.getString(R.string.p_e_should_be_in_between, durationEdit.getHint(), 1, 30);
        } else if (serialLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(forwardJourneyEditText.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            field = forwardJourneyEditText;

            errorMessage = appFolio.getString(R.string.p_e, forwardJourneyEditText.getHint());
        } else if (registrationLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(registrationEdit.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            field = registrationEdit;

            errorMessage = appFolio.getString(R.string.p_e, registrationEdit.getHint());
        } else {
            // The range bounds and the chosen value are logged before any permit check, including
            // when the permit section is hidden.
            TraceUtils.logE("datesValidation", "permitFrom s:" + permitFromStart + "| permitFrom E:" + permitFromEnd + "| Selected Date:" + getSelectedDate("permitValidityFrom"));
            // Permit-from is checked in this order: empty, then unparseable through
            // Utils.isInvalidDate, then outside permitFromStart to permitFromEnd in dd/MM/yyyy.
            // Each step assumes the earlier ones passed.
            if (permitFromContainer.getVisibility() == View.VISIBLE && TextUtils.isEmpty(getSelectedDate("permitValidityFrom"))) {
                errorLayout = errorContainer2;
                valid = true;
                isSelectError = true;
                field = permitFromEdit;

                errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.permit_validity_from));
            } else if (permitFromContainer.getVisibility() == View.VISIBLE && Utils.isInvalidDate(getSelectedDate("permitValidityFrom"))) {
                errorLayout = errorContainer2;
                valid = true;
                isSelectError = true;
                field = permitFromEdit;

                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.permit_validity_from), permitFromStart, permitFromEnd);
            } else if (permitFromContainer.getVisibility() == View.VISIBLE && !Utils.comapreDates(permitFromStart, permitFromEnd, getSelectedDate("permitValidityFrom"), "dd/MM/yyyy")) {
                errorLayout = errorContainer2;
                valid = true;
                isSelectError = true;
                field = permitFromEdit;

                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.permit_validity_from), permitFromStart, permitFromEnd);
            } else if (permitFromContainer.getVisibility() == View.VISIBLE) {
                // This runs only when permit-from passes all three checks. It still runs if a
                // later field fails, so it must not depend on the whole form being valid.
                onPermitFromValidated();
            }
            // The remaining checks run only when no permit-from error was recorded. The first
            // error found stays the one reported.
            if (!valid) {
                TraceUtils.logE("datesValidation", "permitTo s:" + permitToStart + "| permitTo E:" + permitToEnd + "| Selected Date:" + getSelectedDate("permitValidityTo"));
                if (permitToContainer.getVisibility() == View.VISIBLE && TextUtils.isEmpty(getSelectedDate("permitValidityTo"))) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = permitToEdit;

                    errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.permit_validity_to));
                } else if (permitToContainer.getVisibility() == View.VISIBLE && Utils.isInvalidDate(getSelectedDate("permitValidityTo"))) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = permitToEdit;

                    errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.permit_validity_to), permitToStart, permitToEnd);
                } else if (permitToContainer.getVisibility() == View.VISIBLE && !Utils.comapreDates(permitToStart, permitToEnd, getSelectedDate("permitValidityTo"), "dd/MM/yyyy")) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = permitToEdit;

                    errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.permit_validity_to), permitToStart, permitToEnd);
                } else if (permitFromContainer.getVisibility() == View.VISIBLE && permitToContainer.getVisibility() == View.VISIBLE && getSelectedDate("permitValidityFrom").equalsIgnoreCase(getSelectedDate("permitValidityTo"))) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = insuranceToDay;

                    errorMessage = appFolio.getString(R.string.permit_date_error);
                } else if (ownerLayout2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(coordinatorNameEditText.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = coordinatorNameEditText;

                    errorMessage = appFolio.getString(R.string.p_e, coordinatorNameEditText.getHint());
                } else if (ageLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(ageEdit.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = ageEdit;

                    errorMessage = appFolio.getString(R.string.p_e, ageEdit.getHint());
                } else if (ageLayout.getVisibility() == View.VISIBLE && (Integer.parseInt(ageEdit.getText().toString().trim()) < 18 || Integer.parseInt(ageEdit.getText().toString().trim()) > 100)) {
                    ageEdit.setText("");
                    errorLayout = errorContainer2;
                    valid = true;
                    field = ageEdit;

                    errorMessage = appFolio.getString(R.string.p_e_should_be_in_between, ageEdit.getHint(), 18, 100);
                } else if (addressLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = addressEdit;

                    errorMessage = appFolio.getString(R.string.p_e, addressEdit.getHint());
                } else if (phoneLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(coordinatorAddressEditText.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = coordinatorAddressEditText;

                    errorMessage = appFolio.getString(R.string.p_e, coordinatorAddressEditText.getHint());
                } else if (emailLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = emailEdit;

                    errorMessage = appFolio.getString(R.string.p_s, emailEdit.getHint());
                } else if (TextUtils.isEmpty(pucDocNoEditText.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = pucDocNoEditText;

                    errorMessage = appFolio.getString(R.string.p_e, pucDocNoEditText.getHint());
                } else {
                    // PUC dates are validated only when "pucavail" is "N", ignoring case.
                    // optString returns an empty string for a missing key, so a missing key skips
                    // the PUC checks.
                    if (detailsJson.optString("pucavail").equalsIgnoreCase("N")) {
                        TraceUtils.logE("datesValidation", "pucFrom s:" + pucFromStart + "| pucFrom E:" + pucFromEnd + "| Selected Date:" + getSelectedDate("pucValidityFrom"));
                        if (TextUtils.isEmpty(getSelectedDate("pucValidityFrom"))) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = extraEdit2;

                            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.puc_validity_from));
                        } else if (Utils.isInvalidDate(getSelectedDate("pucValidityFrom"))) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = extraEdit2;

                            errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_from), pucFromStart, pucFromEnd);
                        } else if (!Utils.comapreDates(pucFromStart, pucFromEnd, getSelectedDate("pucValidityFrom"), "dd/MM/yyyy")) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = extraEdit2;

                            errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_from), pucFromStart, pucFromEnd);
                        } else {
                            // PUC-to is bounded by dobValue and pucToEnd, not by a PUC-to start
                            // field. The log and both range messages use the same pair.
                            TraceUtils.logE("datesValidation", "pucTo s:" + dobValue + "| pucTo E:" + pucToEnd + "| Selected Date:" + getSelectedDate("pucValidityTo"));
                            if (TextUtils.isEmpty(getSelectedDate("pucValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = mobileInput;

                                errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.puc_validity_to));
                            } else if (Utils.isInvalidDate(getSelectedDate("pucValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = mobileInput;

                                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_to), dobValue, pucToEnd);
                            } else if (!Utils.comapreDates(dobValue, pucToEnd, getSelectedDate("pucValidityTo"), "dd/MM/yyyy")) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = mobileInput;

                                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_to), dobValue, pucToEnd);
                            } else if (getSelectedDate("pucValidityFrom").equalsIgnoreCase(getSelectedDate("pucValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = mobileInput;

                                errorMessage = appFolio.getString(R.string.puc_date_error);
                            } else {
                                // The PUC end date must fall 6 or 12 months after the start date (minus one day)
                                Calendar c = Calendar.getInstance();
                                // This relies on the selection being dd/MM/yyyy. Index 0 is the
                                // day, 1 the month and 2 the year.
                                String[] parts = getSelectedDate("pucValidityFrom").split("/");

                                // Calendar months are zero-based, hence the -1 before adding 6.
                                // Calendar is lenient by default, so a month past 11 rolls into
                                // the next year, and day 0 becomes the last day of the previous
                                // month. For example, a start of day 15, month 3 gives day 14 of
                                // month 9. A start of day 1, month 1 gives day 0 of month 7, which
                                // is the last day of month 6.
                                c.set(Integer.parseInt(parts[2]), (Integer.parseInt(parts[1]) - 1) + 6, (Integer.parseInt(parts[0]) - 1));
                                // The result is compared as a string with the picked date, so it
                                // must be formatted with the same dd/MM/yyyy pattern.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                String date = sdf.format(c.getTime());
                                // The same Calendar is reset with a 12 month offset. Month index 2
                                // + 12 = 14 rolls to month 3 of the following year, so a start of
                                // day 15, month 3 gives day 14, month 3 one year on.
                                c.set(Integer.parseInt(parts[2]), (Integer.parseInt(parts[1]) - 1) + 12, (Integer.parseInt(parts[0]) - 1));
                                String datec = sdf.format(c.getTime());
                                TraceUtils.logE("pucdatediff:", date + "-" + getSelectedDate("pucValidityTo") + "-" + datec);
                                // The end date is accepted if it matches either the 6 month or the
                                // 12 month date exactly. Any other day fails, even one that falls
                                // between them.
                                if (!datec.equalsIgnoreCase(getSelectedDate("pucValidityTo")) && !date.equalsIgnoreCase(getSelectedDate("pucValidityTo"))) {
                                    errorLayout = errorContainer2;
                                    valid = true;
                                    isSelectError = true;
                                    field = mobileInput;

                                    errorMessage = appFolio.getString(R.string.puc_from_to_date_error);
                                }
                            }
                        }
                    }
                    // Insurance is checked only if no PUC error was found and "insuranceavail" is
                    // "N". It follows the same empty, invalid and out-of-range order as the PUC
                    // checks.
                    if (!valid && detailsJson.optString("insuranceavail").equalsIgnoreCase("N")) {
                        TraceUtils.logE("datesValidation", "insuranceFrom s:" + insuranceFromStart + "| insuranceFrom E:" + insuranceFromEnd + "| Selected Date:" + getSelectedDate("insuranceValidityFrom"));
                        if (TextUtils.isEmpty(getSelectedDate("insuranceValidityFrom"))) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = insuranceFromDay;

                            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.insurance_validity_from));
                        } else if (Utils.isInvalidDate(getSelectedDate("insuranceValidityFrom"))) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = insuranceFromDay;

                            errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_from), insuranceFromStart, insuranceFromEnd);
                        } else if (!Utils.comapreDates(insuranceFromStart, insuranceFromEnd, getSelectedDate("insuranceValidityFrom"), "dd/MM/yyyy")) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = insuranceFromDay;

                            errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_from), insuranceFromStart, insuranceFromEnd);
                        } else {
                            // Insurance-to is bounded by insuranceToStart and cachedValue, and the
                            // messages below show that same pair.
                            TraceUtils.logE("datesValidation", "insuranceTo s:" + insuranceToStart + "| insuranceTo E:" + cachedValue + "| Selected Date:" + getSelectedDate("insuranceValidityTo"));
                            if (TextUtils.isEmpty(getSelectedDate("insuranceValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceToDay;

                                errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.insurance_validity_to));
                            } else if (Utils.isInvalidDate(getSelectedDate("insuranceValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceToDay;

                                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_to), insuranceToStart, cachedValue);
                            } else if (!Utils.comapreDates(insuranceToStart, cachedValue, getSelectedDate("insuranceValidityTo"), "dd/MM/yyyy")) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceToDay;

                                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_to), insuranceToStart, cachedValue);
                            } else if (getSelectedDate("insuranceValidityTo").equalsIgnoreCase(getSelectedDate("insuranceValidityFrom"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceToDay;

                                errorMessage = appFolio.getString(R.string.insurance_date_error);
                            } else if (TextUtils.isEmpty(insuranceCompanyField.getText().toString().trim())) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceCompanyField;

                                errorMessage = appFolio.getString(R.string.p_s, insuranceCompanyField.getHint());
                            } else if (TextUtils.isEmpty(extraEdit.getText().toString().trim())) {
                                errorLayout = errorContainer2;
                                valid = true;
                                field = extraEdit;

                                errorMessage = appFolio.getString(R.string.p_e, extraEdit.getHint());
                            }
                        }
                    }
                }
            }
        }
        // Returning true means no check recorded a problem.
        if (!valid) {
            return true;
        }
        // Only the first problem found is displayed. errorLayout is always errorContainer2 here,
        // and field is the view tied to that problem.
        showFieldError(errorLayout, permitArrowImageView, valid, field, errorMessage, isSelectError);
        return false;
    }

    private EditText applicationNumberInput;
}
