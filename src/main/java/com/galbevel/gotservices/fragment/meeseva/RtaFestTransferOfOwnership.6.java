package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.service.LocationAPI;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form fragment for an RTA ownership-transfer request. It builds dd/MM/yyyy dates from split day,
 * month and year fields, checks the buyer, applicant and address sections, and posts the request.
 * It also acts as the spinner, date-picker, signature and location callback.
 */
public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback,
        DatePickerDialog.OnDateSetListener, UpdateSignatureCallback, ILocationCallback {
    private View applicantList;
    private EditText etPucValidityFromDay;
    private LinearLayout addressLayout;
    private EditText etPucValidityFromMonth;
    private EditText etPucValidityFromYear;
    private EditText etAdditional;
    private OTPEditText etOtp;
    private EditText etPucValidityToDay;
    private EditText etPucValidityToMonth;
    private EditText etPucValidityToYear;
    private EditText etInsuranceFromDay;
    private EditText etInsuranceToDay;
    private ImageView imgArrow;
    private EditText etInsuranceFromMonth;
    private EditText etInsuranceToMonth;
    private EditText etInsuranceFromYear;
    private EditText etInsuranceToYear;
    private EditText etAge;
    private ImageView imgErrorAddress;
    private EditText etApplicantMonth;
    private ImageView imgIndicator;
    private Spinner spBuyerIDProof;
    private EditText etApplicantYear;
    private EditText etdateOfSaleDay;
    private EditText etDateOfSaleMonth;
    private EditText etDateOfSaleYear;
    private EditText etRtaNum;
    private EditText etApplicantName;
    private EditText etApplicantSurname;
    private EditText etRelationName;
    private EditText etDobDay;
    private EditText etDobMonth;
    private RelativeLayout relativeSection;
    private EditText etDobYear;
    private EditText etApplicantIDProof;
    private EditText etApplicantIDNumber;
    private LinearLayout containerLayout;
    private RelativeLayout buttonLayout;
    private TextInputLayout tilApplicantSurname;
    private LinearLayout linearSection;
    private String insuranceFromStart;
    private String insuranceFromEnd;
    private ImageView imgIcon;
    private String insuranceToStart;
    private String insuranceToEnd;
    private String selectedId;
    private EditText etApplicantAadhaar;
    private RadioGroup radioGroup;
    private ImageView imgIconInsuranceFrom;
    private JSONObject vehicle_details_obj1;
    private ImageView imgIconInsuranceTo;
    private TAppFolio mAppFolio;
    private JSONArray dataArray;
    private EditText etAddressLine1;
    private CheckBox checkBox;
    private EditText etAddressLine2;
    private APIDao apiDao;
    private EditText etAddressLine3;
    private EditText etDistrict;
    private LinearLayout contentLayout;
    private EditText etMandal;
    private CheckBox chkAadhaarConsent;
    private LinearLayout sectionApplicantDetails;
    private ImageView imgErrorApplicantForm;
    private CustomTextInputEditText etBuyerAadhar;
    private EditText etCity;
    private EditText etPinCode;
    private final String className = RtaFestTransferOfOwnership.class.getName();
    private String sessionId;
    private String selectedCode;
    private String selectedName;

    /**
     * Joins the day, month and year fields for the named date as day/month/year, padding a
     * one-digit day or month with a leading zero. For example day "5", month "3" and year "2020"
     * give "05/03/2020". The year is never padded. Any other value of who returns an empty string.
     */
    private String buildDate(String who) {
        StringBuilder buildDate = new StringBuilder();
        if (who.equalsIgnoreCase("dob")) {
            // While applicantList is visible, the date of birth comes from etAge, etApplicantMonth
            // and etApplicantYear rather than the etDob fields. Empty parts are not checked here;
            // a blank value just yields something like "/05/".
            if (applicantList.getVisibility() == View.VISIBLE) {
                buildDate.append(etAge.getText().toString().trim().length() == 1 ? "0" + etAge.getText().toString().trim() : etAge.getText().toString().trim()).append("/").append(etApplicantMonth.getText().toString().trim().length() == 1 ? "0" + etApplicantMonth.getText().toString().trim() : etApplicantMonth.getText().toString().trim()).append("/").append(etApplicantYear.getText().toString().trim());
            } else {
                buildDate.append(etDobDay.getText().toString().trim().length() == 1 ? "0" + etDobDay.getText().toString().trim() : etDobDay.getText().toString().trim()).append("/").append(etDobMonth.getText().toString().trim().length() == 1 ? "0" + etDobMonth.getText().toString().trim() : etDobMonth.getText().toString().trim()).append("/").append(etDobYear.getText().toString().trim());
            }
        } else if (who.equalsIgnoreCase("dateOfSale")) {
            // Every date other than the date of birth returns an empty string if any of its three
            // parts is blank, so callers can tell "not entered" apart from a partial date.
            if (etdateOfSaleDay.getText().toString().trim().equals("") || etDateOfSaleMonth.getText().toString().trim().equals("") || etDateOfSaleYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etdateOfSaleDay.getText().toString().trim().length() == 1 ? "0" + etdateOfSaleDay.getText().toString().trim() : etdateOfSaleDay.getText().toString().trim()).append("/").append(etDateOfSaleMonth.getText().toString().trim().length() == 1 ? "0" + etDateOfSaleMonth.getText().toString().trim() : etDateOfSaleMonth.getText().toString().trim()).append("/").append(etDateOfSaleYear.getText().toString().trim());
        } else if (who.equalsIgnoreCase("pucValidityFrom")) {
            if (etPucValidityFromDay.getText().toString().trim().equals("") || etPucValidityFromMonth.getText().toString().trim().equals("") || etPucValidityFromYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etPucValidityFromDay.getText().toString().trim().length() == 1 ? "0" + etPucValidityFromDay.getText().toString().trim() : etPucValidityFromDay.getText().toString().trim()).append("/").append(etPucValidityFromMonth.getText().toString().trim().length() == 1 ? "0" + etPucValidityFromMonth.getText().toString().trim() : etPucValidityFromMonth.getText().toString().trim()).append("/").append(etPucValidityFromYear.getText().toString().trim());

        } else if (who.equalsIgnoreCase("pucValidityTo")) {
            if (etPucValidityToDay.getText().toString().trim().equals("") || etPucValidityToMonth.getText().toString().trim().equals("") || etPucValidityToYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etPucValidityToDay.getText().toString().trim().length() == 1 ? "0" + etPucValidityToDay.getText().toString().trim() : etPucValidityToDay.getText().toString().trim()).append("/").append(etPucValidityToMonth.getText().toString().trim().length() == 1 ? "0" + etPucValidityToMonth.getText().toString().trim() : etPucValidityToMonth.getText().toString().trim()).append("/").append(etPucValidityToYear.getText().toString().trim());

        } else if (who.equalsIgnoreCase("insuranceValidityFrom")) {
            if (etInsuranceFromDay.getText().toString().trim().equals("") || etInsuranceFromMonth.getText().toString().trim().equals("") || etInsuranceFromYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etInsuranceFromDay.getText().toString().trim().length() == 1 ? "0" + etInsuranceFromDay.getText().toString().trim() : etInsuranceFromDay.getText().toString().trim()).append("/").append(etInsuranceFromMonth.getText().toString().trim().length() == 1 ? "0" + etInsuranceFromMonth.getText().toString().trim() : etInsuranceFromMonth.getText().toString().trim()).append("/").append(etInsuranceFromYear.getText().toString().trim());

        } else if (who.equalsIgnoreCase("insuranceValidityTo")) {
            if (etInsuranceToDay.getText().toString().trim().equals("") || etInsuranceToMonth.getText().toString().trim().equals("") || etInsuranceToYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etInsuranceToDay.getText().toString().trim().length() == 1 ? "0" + etInsuranceToDay.getText().toString().trim() : etInsuranceToDay.getText().toString().trim()).append("/").append(etInsuranceToMonth.getText().toString().trim().length() == 1 ? "0" + etInsuranceToMonth.getText().toString().trim() : etInsuranceToMonth.getText().toString().trim()).append("/").append(etInsuranceToYear.getText().toString().trim());

        }


        return buildDate.toString();
    }

    /**
     * Posts the ownership request with the Service and Action headers and a signed JSON body.
     * vehicle_details_obj1 must already be set. Its referenceno and wef use optString, so a
     * missing key is sent as an empty string rather than failing.
     */
    private void sendOwnershipRequest() {
        String domain = Utils.getPropertyValue(mAppFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(mAppFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(mAppFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "67");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);
        TraceUtils.logE(className, "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");

        JSONObject reqData = new JSONObject();
        try {
            // tid is the current time in milliseconds, so two requests sent within the same
            // millisecond share a tid.
            reqData.put("tid", ""+System.currentTimeMillis());
            reqData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqData.put("channel", "ANDROID");
            reqData.put("vehicleregno", etRtaNum.getText().toString().trim());
            reqData.put("referenceno", vehicle_details_obj1.optString("referenceno"));
            reqData.put("wef", vehicle_details_obj1.optString("wef"));
            reqData.put("sessionid",sessionId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String request = reqData.toString();
        // 1007 is the request code passed with this call, and the please-wait text is shown while
        // it runs.
        httpPostTask.userRequest(mAppFolio.getString(R.string.please_wait), 1007, domain, request);
    }

    /**
     * The location API is initialised before getLocation. The result comes back through this
     * fragment's ILocationCallback methods.
     */
    private void requestLocation() {
        LocationAPI locationAPI = new LocationAPI(mAppFolio);
        /* Location API */
        locationAPI.initialize(mAppFolio);
        /* request location */
        locationAPI.getLocation(this);

    }
    /**
     * Returns the allowed picker range for the insurance start date as "start~end", or an empty
     * string when the vehicle record already supplies the date. insurancevalidfrom is tried first,
     * then insurancefrom. An empty value or "NA" counts as absent. A supplied value is written
     * into the split fields with editing turned off.
     */
    private String getInsuranceValidFrom() {
        try {
            if (vehicle_details_obj1.has("insurancevalidfrom") &&
                    !TextUtils.isEmpty(vehicle_details_obj1.getString("insurancevalidfrom")) &&
                    !vehicle_details_obj1.getString("insurancevalidfrom").equalsIgnoreCase("NA")) {
                String value = vehicle_details_obj1.getString("insurancevalidfrom");
                setSplitFieldsEnabled(false, etInsuranceFromDay, etInsuranceFromMonth, etInsuranceFromYear, imgIconInsuranceFrom, value);
                return "";
            } else if (vehicle_details_obj1.has("insurancefrom") &&
                    !TextUtils.isEmpty(vehicle_details_obj1.getString("insurancefrom")) &&
                    !vehicle_details_obj1.getString("insurancefrom").equalsIgnoreCase("NA")) {
                String value = vehicle_details_obj1.getString("insurancefrom");
                setSplitFieldsEnabled(false, etInsuranceFromDay, etInsuranceFromMonth, etInsuranceFromYear, imgIconInsuranceFrom, value);
                return "";
            } else {
                // The range runs from the date given by Utils.getDateAfterPeriod(1, -5) up to
                // today. The month is lowered by one and then raised by one again, so the stored
                // text keeps the calendar month. Integer.parseInt drops leading zeros, so
                // "07/03/2024" is stored as "7/3/2024".
                String validatiryPeriod = Utils.getDateAfterPeriod(1, -5, "dd/MM/yyyy");
                String[] parts = validatiryPeriod.split("/");
                int startDay = Integer.parseInt(parts[0]);
                int startMonth = Integer.parseInt(parts[1]) - 1;
                int startYear = Integer.parseInt(parts[2]);
                validatiryPeriod = Utils.getDate("today", "dd/MM/yyyy");
                parts = validatiryPeriod.split("/");
                int endDay = Integer.parseInt(parts[0]);
                int endMonth = Integer.parseInt(parts[1]) - 1;
                int endYear = Integer.parseInt(parts[2]);
                String text1 = "" + (startDay) + "/" + (startMonth + 1) + "/" + startYear;
                String text2 = "" + (endDay) + "/" + (endMonth + 1) + "/" + endYear;

                // These fields keep the range after the call, and the fields are re-enabled with
                // no value so the user must pick a date.
                insuranceFromStart = text1;
                insuranceFromEnd = text2;
                setSplitFieldsEnabled(true, etInsuranceFromDay, etInsuranceFromMonth, etInsuranceFromYear, imgIconInsuranceFrom, "");
                return insuranceFromStart + "~" + insuranceFromEnd;
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
            return "";
        }
    }
    /**
     * Mirrors getInsuranceValidFrom for the end date: insurancevalidto, then insuranceto,
     * otherwise a range from today up to Utils.getDateAfterPeriod(1, 5).
     */
    private String getInsuranceValidTo() {
        try {
            if (vehicle_details_obj1.has("insurancevalidto") &&
                    !TextUtils.isEmpty(vehicle_details_obj1.getString("insurancevalidto")) &&
                    !vehicle_details_obj1.getString("insurancevalidto").equalsIgnoreCase("NA")) {
                String value = vehicle_details_obj1.getString("insurancevalidto");
                setSplitFieldsEnabled(false, etInsuranceToDay, etInsuranceToMonth, etInsuranceToYear, imgIconInsuranceTo, value);
                return "";
            } else if (vehicle_details_obj1.has("insuranceto") &&
                    !TextUtils.isEmpty(vehicle_details_obj1.getString("insuranceto")) &&
                    !vehicle_details_obj1.getString("insuranceto").equalsIgnoreCase("NA")) {
                String value = vehicle_details_obj1.getString("insuranceto");
                setSplitFieldsEnabled(false, etInsuranceToDay, etInsuranceToMonth, etInsuranceToYear, imgIconInsuranceTo, value);
                return "";
            } else {
                String validatiryPeriod = Utils.getDate("today", "dd/MM/yyyy");
                String[] parts = validatiryPeriod.split("/");
                int startDay = Integer.parseInt(parts[0]);
                int startMonth = Integer.parseInt(parts[1]) - 1;
                int startYear = Integer.parseInt(parts[2]);
                validatiryPeriod = Utils.getDateAfterPeriod(1, 5, "dd/MM/yyyy");
                parts = validatiryPeriod.split("/");
                int endDay = Integer.parseInt(parts[0]);
                int endMonth = Integer.parseInt(parts[1]) - 1;
                int endYear = Integer.parseInt(parts[2]);
                String text1 = "" + (startDay) + "/" + (startMonth + 1) + "/" + startYear;
                String text2 = "" + (endDay) + "/" + (endMonth + 1) + "/" + endYear;
                insuranceToStart = text1;
                insuranceToEnd = text2;
                setSplitFieldsEnabled(true, etInsuranceToDay, etInsuranceToMonth, etInsuranceToYear, imgIconInsuranceTo, "");
                return insuranceToStart + "~" + insuranceToEnd;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Consent is checked before the number, so an unticked box is reported even when the number is
     * valid.
     */
    private boolean validateUid(int action) {
        if (!chkAadhaarConsent.isChecked()) {
            mAppFolio.showResDescMsg(mAppFolio.getString(R.string.consent_missed), false);
            return false;
        }

        if (TextUtils.isEmpty(etBuyerAadhar.getText().toString().trim())) {
            if (etBuyerAadhar.getText().toString().trim().length() < 12 || Long.parseLong(etBuyerAadhar.getText().toString().trim()) <= 0L) {
                etBuyerAadhar.setError(" " + mAppFolio.getString(R.string.entervaliduidno));
                etBuyerAadhar.requestFocus();
                return false;
            }
            if (Verhoeff.validateVerhoeff(etBuyerAadhar.getText().toString().trim())) {
                etBuyerAadhar.setError(" " + mAppFolio.getString(R.string.entervaliduidno));
                etBuyerAadhar.requestFocus();
                return false;
            }
        }

        // Success needs at least 12 characters, a value above zero, and a passing Verhoeff check
        // digit. Every other path sets the error on the field and focuses it.
        if (etBuyerAadhar.getText().toString().trim().length() >= 12 && Long.parseLong(etBuyerAadhar.getText().toString().trim()) > 0L) {
            if (!Verhoeff.validateVerhoeff(etBuyerAadhar.getText().toString().trim())) {
                etBuyerAadhar.setError(" " + mAppFolio.getString(R.string.entervaliduidno));
                etBuyerAadhar.requestFocus();
                return false;
            }
            return true;
        }

        etBuyerAadhar.setError(" " + mAppFolio.getString(R.string.entervaliduidno));
        etBuyerAadhar.requestFocus();
        return false;
    }

    /**
     * Focus is requested first, and the keyboard is shown 200 ms later through the view's message
     * queue.
     */
    private void showKeyboard(final EditText et) {
        et.requestFocus();
        et.postDelayed(() -> showKeyboard3(et), 200);
    }

    /**
     * The OTP must be non-blank and at least 6 characters after trimming. Only the length is
     * checked, not whether the characters are digits.
     */
    private boolean validateOtp(int action) {
        etOtp.getText().toString();
        if (etOtp != null) {
            if (TextUtils.isEmpty(etOtp.getText().toString().trim())) {
                etOtp.setError(mAppFolio.getString(R.string.please_enter_otp));
                return false;
            }
            if (etOtp.getText().toString().trim().length() < 6) {
                etOtp.setError(mAppFolio.getString(R.string.please_enter_valid_otp));
                return false;
            }
        }
        return true;
    }

    /**
     * Fields are checked in on-screen order and only the first failure is reported. toggleSection
     * opens the address section and marks its error icon. The last argument is true only for
     * district and mandal, which are chosen rather than typed.
     */
    private boolean validateAddress() {
        if (TextUtils.isEmpty(etAddressLine1.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine1, mAppFolio.getString(R.string.p_e, etAddressLine1.getHint()), false);
            return false;
        }
        // Each address line needs at least 3 characters after trimming, so "ab " fails.
        if (etAddressLine1.getText().toString().trim().length() < 3) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine1, mAppFolio.getString(R.string.address1_shd_hav_atleast_3_char), false);
            return false;
        }
        if (TextUtils.isEmpty(etAddressLine2.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine2, mAppFolio.getString(R.string.p_e, etAddressLine2.getHint()), false);
            return false;
        }
        if (etAddressLine2.getText().toString().trim().length() < 3) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine2, mAppFolio.getString(R.string.address2_shd_hav_atleast_3_char), false);
            return false;
        }
        if (TextUtils.isEmpty(etAddressLine3.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine3, mAppFolio.getString(R.string.p_e, etAddressLine3.getHint()), false);
            return false;
        }
        if (etAddressLine3.getText().toString().trim().length() < 3) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine3, mAppFolio.getString(R.string.address3_shd_hav_atleast_3_char), false);
            return false;
        }
        if (TextUtils.isEmpty(etDistrict.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etDistrict, mAppFolio.getString(R.string.p_s_district), true);
            return false;
        }
        if (TextUtils.isEmpty(etMandal.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etMandal, mAppFolio.getString(R.string.p_s_mandal), true);
            return false;
        }
        if (TextUtils.isEmpty(etCity.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etCity, mAppFolio.getString(R.string.p_e_city), false);
            return false;
        }
        if (TextUtils.isEmpty(etPinCode.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etPinCode, mAppFolio.getString(R.string.p_e_pin_code), false);
            return false;
        }
        // The PIN is checked for emptiness first so that the two cases show different messages.
        if (!Utils.isPINValid(etPinCode.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etPinCode, mAppFolio.getString(R.string.p_e_valid_pin_code), false);
            return false;
        }
        return true;
    }

    /**
     * Checks the applicant section in on-screen order and stops at the first failure.
     */
    private boolean validateApplicant() {
        try {
            if (TextUtils.isEmpty(etApplicantIDProof.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantIDProof, mAppFolio.getString(R.string.p_s, etApplicantIDProof.getHint()), true);
                return false;
            }

            // requireNonNull throws if the ID-proof list is missing. The spinner position is
            // lowered by one because position 0 has no entry in the list, so item 1 maps to index
            // 0.
            JSONArray list = Objects.requireNonNull(getIdProofArray());
            JSONObject item = (JSONObject) list.get(spBuyerIDProof.getSelectedItemPosition() - 1);
            String tt = Utils.getString(item, "id");

            // An ID proof whose id is "NA" needs no ID number. Any other proof needs a number of
            // at least 6 characters.
            if (!tt.equalsIgnoreCase("NA")) {
                if (TextUtils.isEmpty(etApplicantIDNumber.getText().toString().trim())) {
                    toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantIDNumber, mAppFolio.getString(R.string.p_e, etApplicantIDNumber.getHint()), false);
                    return false;
                }
                if (etApplicantIDNumber.getText().toString().trim().length() < 6) {
                    toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantIDNumber, mAppFolio.getString(R.string.p_e_valid_id_proof_no_replacable, etApplicantIDProof.getHint()), false);
                    return false;
                }
            }

            if (TextUtils.isEmpty(etApplicantAadhaar.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantAadhaar, mAppFolio.getString(R.string.p_e, etApplicantAadhaar.getHint()), false);
                return false;
            }

            // This field only needs 3 characters, not the 12 required for the buyer's number in
            // validateUid.
            if (etApplicantAadhaar.getText().toString().trim().length() < 3) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantAadhaar, mAppFolio.getString(R.string.length_validation_error, etApplicantAadhaar.getHint()), false);
                return false;
            }

            if (TextUtils.isEmpty(etApplicantName.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantName, mAppFolio.getString(R.string.p_e_applicant_name), false);
                return false;
            }

            // The surname is required only while its input layout is shown.
            if (tilApplicantSurname.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(etApplicantSurname.getText().toString().trim())) {
                    toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantSurname, mAppFolio.getString(R.string.p_e, etApplicantSurname.getHint()), false);
                    return false;
                }
            }
            if (TextUtils.isEmpty(etRelationName.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etRelationName, mAppFolio.getString(R.string.p_e, etRelationName.getHint()), false);
                return false;
            }
            // All three date-of-birth parts must be filled before buildDate is called, because the
            // "dob" branch does not check for blanks itself.
            if (TextUtils.isEmpty(etDobDay.getText().toString().trim()) || TextUtils.isEmpty(etDobMonth.getText().toString().trim()) || TextUtils.isEmpty(etDobYear.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etDobDay, mAppFolio.getString(R.string.p_s_dob), true);
                return false;
            }
            // The date is checked only after it has been zero-padded into dd/MM/yyyy form. There
            // is no field to focus, so null is passed.
            if (Utils.isInvalidDate(buildDate("dob"))) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, null, mAppFolio.getString(R.string.p_e_valid_date_dob), true);
                return false;
            }
            // The additional field is required only while buttonLayout is visible.
            if (buttonLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(etAdditional.getText().toString().trim())) {
                    toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etAdditional, mAppFolio.getString(R.string.p_s, etAdditional.getHint()), true);
                    return false;
                }
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return true;
    }
}
