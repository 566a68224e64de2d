/*
 * Runs a multi-step Android form for applying for a late birth or late death registration. The
 * sections appear one after another as each Continue button's validator passes: applicant, event
 * details, permanent address, postal or courier address, document uploads and a charges panel.
 * Network calls go through HTTPPostTask or the TAppFolio host, and each reply comes back to
 * onFinish under an integer request type, which fills spinners, charges, prefilled details or the
 * upload list. Proceed to Pay runs every validator again and makes sure an application number
 * exists before showing a confirmation dialog. submitApplication then builds the nested JSON body
 * and hands it to the payment flow. When the service title is "CDMA", the details lookup is
 * skipped and the applicant section opens at once.
 */
package com.galbevel.gotservices.fragment.meeseva;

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
import android.widget.ArrayAdapter;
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
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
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
 * The fragment is its own click, spinner-selection, date-set and search-result callback, so
 * onClick, onItemSelected, onDateSet and selectedPosition each dispatch on the view id or tag to
 * tell the many widgets apart.
 */
public class MeeSevaLateBirthAndDeathRegistration extends Parent implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Host activity, cast in onAttach and used for strings, toasts, dialogs and the shared request
     * helpers, so none of the handlers work before the fragment is attached.
     */
    private TAppFolio app;
    private final String logTag = this.getClass().getName();
    /**
     * Tags put on the permanent and postal pin fields, district and mandal spinners and Continue
     * buttons. Both address sections reuse layout ids such as addressContinueButton, so handlers
     * compare a view's tag with these strings to learn which section raised the event.
     */
    private final String permanentTag = "permanent", postalTag = "postal";
    /**
     * Filled from the details reply's "type" key. The value "N" triggers the document request, and
     * submitApplication sends "" while it is still null.
     */
    private String nacType = null;
    /**
     * Upload ids are copied from the static upload map at submit time. nacCertificate comes from
     * the details reply and the two base64 strings come from the document reply; when these are
     * non-null they replace the uploaded ids in the Document JSON.
     */
    private String nacCertificate =  null,appFormDocId=null,selfAffidavitDocId=null,
                nonAvailabilityDocId=null,rationDocId=null,sscDocId=null,causeOfDeath=null,rationDocBase64=null,
                 sscDocBase64 = null;
    /**
     * "01" means no courier and "02" means courier, as returned by selectedDeliveryType. It is
     * refreshed whenever the courier choice changes or the postal section opens.
     */
    private String deliveryType="01";
    /**
     * Snapshot of getViewsDataForPrimary taken at the end of view setup. isDirty compares the
     * current fields with it to decide whether leaving the screen needs a confirmation.
     */
    private String initialData = "";
    /**
     * Set only by the pincode-validation reply. validatePostalAddress rejects a separate postal
     * address until this is true.
     */
    private boolean pincodeValid = false;
    /**
     * Derived from the "serviceId" argument: "08" sets birth and "09" sets death. With any other
     * code both stay false, the else branches that handle death run, and onCreateView hides both
     * detail layouts.
     */
    private boolean isBirth = false;
    private boolean isDeath = false;
    /**
     * The date field that the next onDateSet writes into. onClick sets it when it opens a picker
     * for the date of birth, the child's date of birth or the date of death.
     */
    private EditText dateTargetInput = null;
    /**
     * Holds the last text chosen in the CDMA/GHMC spinner, written by the anonymous listener
     * installed in onCreateView.
     */
    private String selectedCdmaOption;

    private Button proceedToPayButton;
    /**
     * Address spinners come in permanent and postal pairs. Position 0 of each is a prompt, so a
     * selection counts only when its position is above 0.
     */
    private Spinner genderSpinner, permanentDistrictSpinner, relationshipSpinner, permanentMandalSpinner,
            postalMandalSpinner, postalDistrictSpinner, permanentVillageSpinner, postalVillageSpinner,
            deathRelationSpinner,deliveryTypeSpinner;
    private OnFragmentInteractionListener listener;
    /**
     * Section containers start hidden or shown according to the service title and are revealed in
     * order by the Continue handlers in onClick.
     */
    private View rootView, userView, uploadProofsView, permanentAddressView, postalAddressView, userDetailsView, relationView,
            paymentView, birthDeathDetailView;
    private Button userContinueButton, uploadContinueButton, permanentContinueButton, postalContinueButton,detailsButton,
            deathContinueButton;
    private LinearLayout courierLayout,postalAddressDetailsLayout;
    /**
     * courierGroup picks the delivery mode and addressGroup picks whether the postal address
     * mirrors the permanent one. Both groups drive listeners that refetch charges or copy and lock
     * fields.
     */
    private RadioGroup courierGroup,addressGroup,optionGroup;
    private RadioButton courierRadio,sameAsPermanentRadio, differentAddressRadio;
    private TextView postalTitleView, permanentTitleView, serviceChargeView, deliveryChargeView,
            totalChargeView, userChargeView, challanView,courierNoteView;
    /**
     * Input layouts whose visibility onCreateView switches depending on whether the title is
     * "CDMA".
     */
    private TextInputLayout permanentAddressLayout, applicationNoLayout,circleLayout,wardLayout,localityLayout,
            spouseNameLayout,deceasedMobileLayout,medicallyCertifiedLayout,fatherAadhaarLayout,motherAadhaarLayout;
    /**
     * Set to this in onCreateView and passed to app.launchSearch, so search results come back
     * through selectedPosition.
     */
    private SpinnerCallback callback;
    /**
     * Created in showConfirmationDialog and closed by onClick's continueSubmitTV branch just
     * before submitApplication runs.
     */
    private ConfirmDetailsDialog confirmDialog;

    /**
     * Text fields for every section. Several are checked only on the birth path or only on the
     * death path, and some are filled and disabled by PopulateUserDetails.
     */
    private EditText applicationNumberInput, applicantNameInput, aadhaarInput, mobileInput, rationCardInput,
            emailInput, applicantAddressInput, applicantPincodeInput, relationNameInput,
            doorNumberInput, addressAtDeathInput,genderInput, motherNameInput,fatherNameInput,
            purposeInput, permanentLocalityInput, permanentPinInput, postalDoorNumberInput, postalLocalityInput,
            postalPinInput,childNameInput,childDobInput,placeOfBirthInput,fatherAadhaarInput,motherAadhaarInput
            ,motherAgeInput, deliveryCountInput,deceasedNameInput,
            deathDateInput,placeOfDeathInput,deceasedAgeInput,medicallyCertifiedInput,causeOfDeathInput,
            spouseNameInput,deceasedMobileInput,circleInput,wardInput,localityInput,
            nonAvailabilityInput,dobInput;

    private APIDao apiDao;
    private String deptTitle, serviceTitle;
    private int serviceId;
    /**
     * JSON arrays behind the spinners. Spinner position p maps to index p - 1 because position 0
     * holds the prompt, so a district spinner at position 3 reads its id from districtList.get(2).
     * Mandal and village lists are set to null whenever their parent selection changes.
     */
    private JSONArray districtList, permanentMandalList, permanentVillageList, relationList, postalMandalList, postalVillageList;
    private ArrayAdapter<CharSequence> cdmaAdapter;
    private Spinner cdmaGhmcSpinner;

    /**
     * responseJson keeps the last application-number reply, which is also passed to
     * showDocumentListDialog. detailsResponse keeps the last successful details reply.
     */
    private JSONObject responseJson,detailsResponse;
    /**
     * Created on the first failed pincode reply and reused afterwards. It is shown again only when
     * it is not already visible.
     */
    private MessageDialog messageDialog;

    /**
     * Builds the search list for the gender picker from the gender string array. Each entry gets a
     * name and an id equal to its first character, so "Male" becomes name "Male" with id "M". It
     * returns null if a JSON put fails. Because the list follows the resource order,
     * selectedPosition can index it with position - 1 in the same way as the spinner.
     */
    private JSONArray buildGenderList() {
        try {
            JSONArray a = new JSONArray();
            String[] genders = app.getResources().getStringArray(R.array.array_select_gender);
            for (String g : genders) {
                JSONObject o = new JSONObject();
                o.put("name", g);
                o.put("id", g.substring(0, 1));
                a.put(o);
            }
            return a;
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return null;
    }

    /**
     * Returns the field's text, or "" when the field reference is null, so the JSON building never
     * writes null for a missing view.
     */
    private String textOf(EditText e) {
        return e != null ? e.getText().toString() : "";
    }

    /**
     * Maps the relationship spinner's position to the "id" of the matching relationList entry,
     * skipping the prompt at position 0. Position 0 (index -1) or a list that has not loaded
     * throws, and the catch turns that into "", which submitApplication then sends as Relation.
     */
    private String selectedRelationId() {
        try {
            return Utils.getString((JSONObject) relationList.get(relationshipSpinner.getSelectedItemPosition() - 1), "id");
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Returns "02" when the courier radio button is checked and "01" otherwise, including when no
     * button is checked.
     */
    private String selectedDeliveryType() {
        return courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox ? "02" : "01";
    }

    /**
     * Requests the charges for the given delivery type. The reply arrives in onFinish as request
     * type 7, whose success branch calls showServiceCharges, so the charges panel follows the
     * latest courier choice.
     */
    private void sendDeliveryRequest(final String deliveryType) {

        String url = Utils.getPropertyValue(app, "domain");

        HTTPPostTask task = new HTTPPostTask(app, MeeSevaLateBirthAndDeathRegistration.this);
        task.setSignatureEnable(true);
        // Shared request headers from APIConstants, extended with the service name, an action code
        // and the device's local IP address.
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "148");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);

        TraceUtils.logE(logTag, "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject paramObject = new JSONObject();
        try {
            // tid is built from the current time in milliseconds and is used as the request's
            // transaction id.
            paramObject.put("tid", "" + System.currentTimeMillis());
            paramObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            paramObject.put("channel", "ANDROID");
            paramObject.put("service", "LRDB");
            paramObject.put("deliveryType", deliveryType);

        } catch (JSONException e) {
        }
        // If a put fails, the catch above does nothing and the request still goes out with
        // whatever keys were added before the failure.
        String inputJSON = paramObject.toString();

        // Request type 7 routes the reply to the charges branch of onFinish.
        task.userRequest(app.getString(R.string.please_wait), 7, url, inputJSON);

    }
    /**
     * Validates the event-details section, checking fields in a fixed order and stopping at the
     * first failure, which gets an error message and focus. Birth needs the child's name, date,
     * delivery count, mother's age and place of birth. Death needs the deceased's name, date,
     * place and age. For the "CDMA" title the check ends there, because onCreateView hides the
     * Aadhaar and circle/ward/locality layouts for it. Other titles also need the parents' Aadhaar
     * numbers (birth only) and circle, ward and locality.
     */
    private boolean validateDetails(){
        View focusView;

        if(isBirth){
            // Values are trimmed before the emptiness check, so a field holding only spaces counts
            // as empty.
            if (TextUtils.isEmpty(childNameInput.getText().toString().trim())) {
                childNameInput.setError(app.getString(R.string.p_e_child_name));
                focusView = childNameInput;
            } else if (TextUtils.isEmpty(childDobInput.getText().toString().trim())) {
                childDobInput.setError(app.getString(R.string.p_s_dob));
                focusView = childDobInput;
            } else if (TextUtils.isEmpty(deliveryCountInput.getText().toString().trim())) {
                deliveryCountInput.setError(app.getString(R.string.pl_e_no_of_delivery));
                focusView = deliveryCountInput;
            }else if (TextUtils.isEmpty(motherAgeInput.getText().toString().trim())) {
                motherAgeInput.setError(app.getString(R.string.p_e_age_of_mother));
                focusView = motherAgeInput;
            } else if (!(Integer.parseInt(motherAgeInput.getText().toString().trim()) > 0 && motherAgeInput.getText().toString().trim().length() <=3)) {
                motherAgeInput.setError(app.getString(R.string.p_s_valid_age));
                focusView = motherAgeInput;
            } else if (TextUtils.isEmpty(placeOfBirthInput.getText().toString().trim())) {
                placeOfBirthInput.setError(app.getString(R.string.p_e_place_of_birth));
                focusView = placeOfBirthInput;
            }else if (serviceTitle.equalsIgnoreCase("CDMA")) {
                // No need to check the fields below if service is CDMA
                return true;
            }else if (TextUtils.isEmpty(motherAadhaarInput.getText().toString().trim())) {
                motherAadhaarInput.setError(app.getString(R.string.p_e_aadhaar_mother_num));
                focusView = motherAadhaarInput;
            } else if (!(motherAadhaarInput.getText().toString().trim().length() >=12 &&
                    Long.parseLong(motherAadhaarInput.getText().toString().trim()) > 0) ||
                    !Verhoeff.validateVerhoeff(motherAadhaarInput.getText().toString().trim())) {
                // Reached when the mother's number is shorter than 12 characters, does not parse
                // as a positive long, or fails the Verhoeff checksum. "000000000000" has 12 digits
                // but fails the positive test. The father's number below goes through the same
                // three tests.
                motherAadhaarInput.setError(app.getString(R.string.p_e_valid_aadhaar_mother_num));
                focusView = motherAadhaarInput;
        } else if (TextUtils.isEmpty(fatherAadhaarInput.getText().toString().trim())) {
            fatherAadhaarInput.setError(app.getString(R.string.p_e_aadhaar_father_num));
            focusView = fatherAadhaarInput;
        } else if (!(fatherAadhaarInput.getText().toString().trim().length() >=12 &&
                Long.parseLong(fatherAadhaarInput.getText().toString().trim()) > 0) ||
                !Verhoeff.validateVerhoeff(fatherAadhaarInput.getText().toString().trim())) {
            fatherAadhaarInput.setError(app.getString(R.string.p_e_valid_aadhaar_Father_num));
            focusView = fatherAadhaarInput;
        }else if (TextUtils.isEmpty(circleInput.getText().toString().trim())) {
            circleInput.setError(app.getString(R.string.p_e_circle));
            focusView = circleInput;
        }else if (TextUtils.isEmpty(wardInput.getText().toString().trim())) {
            wardInput.setError(app.getString(R.string.p_e_ward));
            focusView = wardInput;
        }else if (TextUtils.isEmpty(localityInput.getText().toString().trim())) {
            localityInput.setError(app.getString(R.string.p_e_locality));
            focusView = localityInput;
        }else {
            return true;
        }
    }else {

            // Death path, used whenever isBirth is false. It checks the same shape of fields as
            // the birth path without the Aadhaar step.
            if (TextUtils.isEmpty(deceasedNameInput.getText().toString().trim())) {
                deceasedNameInput.setError(app.getString(R.string.p_e_name_of_deceased));
                focusView = deceasedNameInput;
            } else if (TextUtils.isEmpty(deathDateInput.getText().toString().trim())) {
                deathDateInput.setError(app.getString(R.string.p_s_dod));
                focusView = deathDateInput;
            } else if (TextUtils.isEmpty(placeOfDeathInput.getText().toString().trim())) {
                placeOfDeathInput.setError(app.getString(R.string.p_e_changed_place_of_death));
                focusView = placeOfDeathInput;
            }else if (TextUtils.isEmpty(deceasedAgeInput.getText().toString().trim())) {
                deceasedAgeInput.setError(app.getString(R.string.p_e_eceased_person_age));
                focusView = deceasedAgeInput;
            }else if (serviceTitle.equalsIgnoreCase("CDMA")) {
                // No need to check the fields below if service is CDMA
                return true;
            } else if (TextUtils.isEmpty(circleInput.getText().toString().trim())) {
                circleInput.setError(app.getString(R.string.p_e_circle));
                focusView = circleInput;
            } else if (TextUtils.isEmpty(wardInput.getText().toString().trim())) {
                wardInput.setError(app.getString(R.string.p_e_ward));
                focusView = wardInput;
            } else if (TextUtils.isEmpty(localityInput.getText().toString().trim())) {
                localityInput.setError(app.getString(R.string.p_e_locality));
                focusView = localityInput;
            } else {
                return true;
            }
        }
        // Every branch that reaches this point has assigned focusView, so the first failing field
        // receives focus.
        focusView.requestFocus();
        return false;
    }
    /**
     * Validates the permanent-address section in order: door number, the birth or death place
     * field, gender, mother, father, the district, mandal and village spinners, locality, pin code
     * and purpose. It returns false at the first failure after flagging it.
     */
    private boolean validatePermanentAddress() {

        View focusView;

        if (TextUtils.isEmpty(doorNumberInput.getText().toString().trim())) {
            doorNumberInput.setError(app.getString(R.string.p_e_door_number));
            focusView = doorNumberInput;
            focusView.requestFocus();
            return false;
        }
        // The same addressAtDeathInput widget holds the place of birth or the place of death; only
        // the error message differs between the two paths.
        if(isBirth) {
            if (TextUtils.isEmpty(addressAtDeathInput.getText().toString().trim())) {
                addressAtDeathInput.setError(app.getString(R.string.pls_e_birthat));
                focusView = addressAtDeathInput;
                focusView.requestFocus();
                return false;
            }
        }else{
            if (TextUtils.isEmpty(addressAtDeathInput.getText().toString().trim())) {
                addressAtDeathInput.setError(app.getString(R.string.pls_e_deathat));
                focusView = addressAtDeathInput;
                focusView.requestFocus();
                return false;
            }
        }
        // genderInput is filled by the gender search dialog through selectedPosition, or by
        // PopulateUserDetails, so an empty value means nothing has been picked yet.
        if (TextUtils.isEmpty(genderInput.getText().toString().trim())) {
            genderInput.setError(app.getString(R.string.p_s_gender));
            focusView = genderInput;
            focusView.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(motherNameInput.getText().toString().trim())) {
            motherNameInput.setError(app.getString(R.string.p_e_mother_sur_name));
            focusView = motherNameInput;
            focusView.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(fatherNameInput.getText().toString().trim())) {
            fatherNameInput.setError(app.getString(R.string.p_e_father_name));
            focusView = fatherNameInput;
            focusView.requestFocus();
            return false;
        }
        // Spinners cannot show setError, so a missing selection gets a toast and focus moves to
        // the section title to bring it into view. Position 0 is the prompt entry.
        if (permanentDistrictSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_district));
            focusPermanentTitle();
            return false;
        }

        if (permanentMandalSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_mandal));
            focusPermanentTitle();
            return false;
        }

        if (permanentVillageSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_village_ward));
            focusPermanentTitle();
            return false;
        }
        if (TextUtils.isEmpty(permanentLocalityInput.getText().toString().trim())) {
            permanentLocalityInput.setError(app.getString(R.string.p_e_landmark_locality));
            focusView = permanentLocalityInput;
            focusView.requestFocus();
            return false;
        }
        // Besides being non-empty, the locality must pass Utils.isHavingAtleaseOneChar.
        if (!Utils.isHavingAtleaseOneChar(permanentLocalityInput.getText().toString().trim())) {
            permanentLocalityInput.setError(app.getString(R.string.landmark_locality_should_have_atlease_one_character));
            focusView = permanentLocalityInput;
            focusView.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(permanentPinInput.getText().toString().trim())) {
            permanentPinInput.setError(app.getString(R.string.p_e_pin_code));
            focusView = permanentPinInput;
            focusView.requestFocus();
            return false;
        }
        // The format is judged by Utils.isPINValid. Unlike the postal pin, the permanent pin needs
        // no server confirmation.
        if (!Utils.isPINValid(permanentPinInput.getText().toString().trim())) {
            permanentPinInput.setError(app.getString(R.string.p_e_valid_pin_code));
            focusView = permanentPinInput;
            focusView.requestFocus();
            return false;
        }
        // Purpose sits in the permanent section's layout, so it is checked here rather than with
        // the applicant.
        if (TextUtils.isEmpty(purposeInput.getText().toString().trim())) {
            purposeInput.setError(app.getString(R.string.pls_prompt_purpose));
            focusView = purposeInput;
            focusView.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Makes the title focusable in both modes before requesting focus, because a plain TextView
     * ignores requestFocus while it is not focusable.
     */
    private void focusPermanentTitle() {
        permanentTitleView.setFocusable(true);
        permanentTitleView.setFocusableInTouchMode(true);
        permanentTitleView.requestFocus();
    }
    /**
     * Postal counterpart of focusPermanentTitle, used by the spinner checks in
     * validatePostalAddress.
     */
    private void focusPostalTitle() {
        postalTitleView.setFocusable(true);
        postalTitleView.setFocusableInTouchMode(true);
        postalTitleView.requestFocus();
    }

    /**
     * Nothing is checked when courier delivery is off or the postal address mirrors the permanent
     * one, because submitApplication then takes the permanent values. Otherwise it checks
     * district, mandal and village, then door number, locality and pin. Finally the pin must have
     * been accepted by the server's pincode reply.
     */
    private boolean validatePostalAddress() {

        View focusView;

        // With no courier there is no postal address to collect, so this step always passes.
        if (!courierRadio.isChecked()) {
            return true;
        }
        // When the postal address mirrors the permanent one, its fields were copied from an
        // address that has already been validated.
        if (sameAsPermanentRadio.isChecked()) {
            return true;
        }
        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_district));
            focusPostalTitle();
            return false;
        }

        if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_mandal));
            focusPostalTitle();
            return false;
        }

        if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_village_ward));
            focusPostalTitle();
            return false;
        }

        if (TextUtils.isEmpty(postalDoorNumberInput.getText().toString().trim())) {
            postalDoorNumberInput.setError(app.getString(R.string.p_e_door_number));
            focusView = postalDoorNumberInput;
            focusView.requestFocus();
            return false;
        }

        // The postal door number must contain at least one digit, as judged by
        // Utils.isHavingAtleaseOneDigit. The permanent door number has no such rule.
        if (!Utils.isHavingAtleaseOneDigit(postalDoorNumberInput.getText().toString().trim())) {
            postalDoorNumberInput.setError(app.getString(R.string.door_number_shld_have_atlst_1_number));
            focusView = postalDoorNumberInput;
            focusView.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalLocalityInput.getText().toString().trim())) {
            postalLocalityInput.setError(app.getString(R.string.p_e_landmark_locality));
            focusView = postalLocalityInput;
            focusView.requestFocus();
            return false;
        }

        if (!Utils.isHavingAtleaseOneChar(postalLocalityInput.getText().toString().trim())) {
            postalLocalityInput.setError(app.getString(R.string.landmark_locality_should_have_atlease_one_character));
            focusView = postalLocalityInput;
            focusView.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalPinInput.getText().toString().trim())) {
            postalPinInput.setError(app.getString(R.string.p_e_pin_code));
            focusView = postalPinInput;
            focusView.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(postalPinInput.getText().toString().trim())) {
            postalPinInput.setError(app.getString(R.string.p_e_valid_pin_code));
            focusView = postalPinInput;
            focusView.requestFocus();
            return false;
        }
        // pincodeValid is set asynchronously by the PINCODE_VALIDATOR reply, so a well-formed pin
        // still fails here until that reply succeeds.
        if (!pincodeValid) {
            postalPinInput.setError(app.getString(R.string.courier_not_available));
            focusView = postalPinInput;
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The total charge stays empty until a successful charges reply is shown, so this check blocks
     * payment when charges never loaded.
     */
    private boolean validateDeliveryType() {
        if (TextUtils.isEmpty(totalChargeView.getText())) {
            app.showToast(app, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Validates the applicant section in order: Aadhaar present, then length and value, then
     * checksum, then name, relationship, relation name, mobile, email, address and pin code. The
     * length and checksum failures show the same message.
     */
    private boolean validateApplicant() {

        View focusView;
        if (TextUtils.isEmpty(aadhaarInput.getText().toString().trim())) {
            aadhaarInput.setError(app.getString(R.string.p_e_aadhaar_num));
            focusView = aadhaarInput;
            focusView.requestFocus();
            return false;
        }
        // At least 12 characters that parse as a positive long; "000000000000" fails on value.
        if (!(aadhaarInput.getText().toString().trim().length() >=12 && Long.parseLong(aadhaarInput.getText().toString().trim()) > 0)) {
            aadhaarInput.setError(app.getString(R.string.p_e_valid_aadhaar_num));
            focusView = aadhaarInput;
            focusView.requestFocus();
            return false;
        }

        // Verhoeff checksum of the whole trimmed string, applied only after the length and value
        // test has passed.
        if (!Verhoeff.validateVerhoeff(aadhaarInput.getText().toString().trim())) {
            aadhaarInput.setError(app.getString(R.string.p_e_valid_aadhaar_num));
            focusView = aadhaarInput;
            focusView.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(applicantNameInput.getText().toString().trim())) {
            applicantNameInput.setError(app.getString(R.string.p_e_applicant_name));
            focusView = applicantNameInput;
            focusView.requestFocus();
            return false;
        }
        // Position 0 is the prompt, so nothing chosen fails here with a toast; no field takes
        // focus.
        if (relationshipSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_relation));
            return false;
        }
        if (TextUtils.isEmpty(relationNameInput.getText().toString().trim())) {
            relationNameInput.setError(app.getString(R.string.p_e_relation_name));
            focusView = relationNameInput;
            focusView.requestFocus();
            return false;
        }
        // Format rules for mobile and email belong to Utils. An empty mobile number is rejected
        // only if Utils.isMobileNumberValid rejects it.
        if (!Utils.isMobileNumberValid(mobileInput.getText().toString().trim())) {
            mobileInput.setError(app.getString(R.string.p_e_valid_mobile_number));
            focusView = mobileInput;
            focusView.requestFocus();
            return false;
        }
        // Email failures are reported by toast rather than by setError on the field.
        if (!Utils.isEmailAddressValid(emailInput.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.error_invalid_email));
            focusView = emailInput;
            focusView.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(applicantAddressInput.getText().toString().trim())) {
            applicantAddressInput.setError(app.getString(R.string.pls_applicant_address));
            focusView = applicantAddressInput;
            focusView.requestFocus();
            return false;
        }
        // There is no separate emptiness check for this pin; an empty value is left to
        // Utils.isPINValid.
        if (!Utils.isPINValid(applicantPincodeInput.getText().toString().trim())) {
            applicantPincodeInput.setError(app.getString(R.string.pls_applicant_pincode));
            focusView = applicantPincodeInput;
            focusView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Only the "Hyderabad - GHMC" title requires a non-availability application number before the
     * details are fetched. Other titles pass with the field empty.
     */
    private boolean validateNonAvailability(){
        View focusView;
        if (serviceTitle.equalsIgnoreCase("Hyderabad - GHMC")) {
            if (TextUtils.isEmpty(nonAvailabilityInput.getText().toString().trim())) {
                nonAvailabilityInput.setError(app.getString(R.string.pls_non_availability_application_no));
                focusView = nonAvailabilityInput;
                focusView.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Updates the courier note and shows or hides the courier layout, then requests charges for
     * the new delivery type. The courier hint is first shown with "0", and showServiceCharges
     * replaces that with the real delivery charge when the reply arrives.
     */
    private void onCourierChanged(RadioGroup group, int checkedId){
        if (checkedId ==  R.id.iWishToReceiveCertificateByCourierCheckBox){
            courierNoteView.setText(app.getString(R.string.courier_yes_hint,"0"));
            courierLayout.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(app.getString(R.string.courier_no_hint));
            courierLayout.setVisibility(View.GONE);
        }
        // The field is updated before the request so that later reads match the choice just made.
        deliveryType = selectedDeliveryType();
        sendDeliveryRequest(deliveryType);
    }

    /**
     * Both choices keep the postal fields visible. "Same as permanent" copies the permanent values
     * and locks the fields; the other choice unlocks them and leaves the copied values in place
     * for editing.
     */
    private void onAddressTypeChanged(RadioGroup group, int checkedId){
        if (checkedId == R.id.sameAsPerminantAddrCheckBox){
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            copyPermanentToPostal();
        } else {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalAddressEnabled(true);
        }
    }

    /**
     * On the keyboard's Done action for a view whose id is R.id.pinET, it clicks the Continue
     * button of the section named by the field's tag. It always returns true, so every editor
     * action on these fields is consumed.
     */
    private boolean onPinEditorAction(EditText pinET, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && pinET.getId() == R.id.pinET) {
            if (permanentTag.equalsIgnoreCase((String) pinET.getTag())) {
                permanentContinueButton.callOnClick();
            } else if (postalTag.equalsIgnoreCase((String) pinET.getTag())) {
                postalContinueButton.callOnClick();
            }
        }
        return true;
    }

    /**
     * Fills the read-only application number field from the applicationNo of a successful reply in
     * onFinish case 501.
     */
    private void setApplicationNumber(String appNumber) {
        applicationNumberInput.setText(appNumber);
    }

    /**
     * Scans the array for the entry whose "filename" equals fileName and returns its
     * "documentBase64". It returns null when no entry matches or when a JSONException is thrown.
     */
    public static String getDocumentBase64(JSONArray jsonArray, String fileName) {
        try {
            JSONArray jsonArray1 = new JSONArray(jsonArray);
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                if (jsonObject.getString("filename").equals(fileName)){
                    return jsonObject.getString("documentBase64");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the four amounts with optInt, so a missing key counts as 0, shows each one after the
     * rupee symbol, and writes their sum as the total. For example, service 40, user 35, challan 0
     * and delivery 50 give a total of 125. A null reply changes nothing.
     */
    private void showServiceCharges(JSONObject javaObject) {
        if (javaObject != null) {
            int serviceCharge = javaObject.optInt("serviceAmount"),
                    userCharg = javaObject.optInt("userCharges"),
                    courierCharge = javaObject.optInt("deliveryCharges"),
                    challanAmt = javaObject.optInt("challanAmount"),
                    total;

            // Refreshes the courier hint with the real delivery charge, replacing the "0"
            // placeholder set by onCourierChanged.
            if (courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(app.getString(R.string.courier_yes_hint, courierCharge + ""));
            } else {
                courierNoteView.setText(app.getString(R.string.courier_no_hint));
            }

            // Locale.US keeps the digits ASCII, so submitApplication can strip the symbol prefix
            // and get back a plain number.
            serviceChargeView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), serviceCharge));
            challanView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), challanAmt));
            deliveryChargeView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), courierCharge));
            userChargeView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), userCharg));
            // The explicit 0 adds nothing; the total is service + user + challan + courier.
            total = serviceCharge + 0 + userCharg + challanAmt + courierCharge;
            totalChargeView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), total));
        }
    }

    /**
     * Builds the final request from the form. It has top-level identity fields, a "general" block
     * (service type, purpose, delivery type), a "Profile" block (event, parent, applicant and
     * address data), a "Charge" block read back from the charge views and a "Document" block of
     * file ids. It then passes the JSON and the total to the payment launcher. Spinner lookups use
     * position - 1, so this relies on Proceed to Pay's validators having confirmed every required
     * selection. Any exception is only logged, and no payment starts.
     */
    private void submitApplication() {
        JSONObject requestJson = new JSONObject();
        // The delivery type is read from the radio group at submit time rather than from the
        // deliveryType field.
        String deliveryTypeValue = selectedDeliveryType();
        try {
            requestJson.put("tid", "" + System.currentTimeMillis());
            requestJson.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            requestJson.put("Channel", "ANDROID");
            requestJson.put("Service", "LRDB");
            requestJson.put("ApplicationNo", textOf(applicationNumberInput));
            requestJson.put("ApplicantName", textOf(applicantNameInput));

            JSONObject generalJson = new JSONObject();
            // "01" for birth and "02" for death, the same codes sent by getCDMAandGHMCDetails and
            // getDocument.
            generalJson.put("ServiceTypeId", isBirth ? "01" : "02");
            generalJson.put("Purpose", purposeInput.getText().toString());
            generalJson.put("DeliveryType", deliveryTypeValue);

            // Permanent district, mandal and village entries are resolved once here and reused for
            // the permanent keys and for the two postal cases that copy the permanent address.
            JSONObject districtJson = districtList.getJSONObject(permanentDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject mandalJson = permanentMandalList.getJSONObject(permanentMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject villageJson = permanentVillageList.getJSONObject(permanentVillageSpinner.getSelectedItemPosition() - 1);

            JSONObject profileJson = new JSONObject();
            // EventName takes the child's name on the birth path and the deceased's name on the
            // death path. Both raw names are also sent under their own keys further down.
            profileJson.put("EventName", isBirth ? textOf(childNameInput) : textOf(deceasedNameInput));
            profileJson.put("FatherName", textOf(fatherNameInput));
            profileJson.put("MotherName", textOf(motherNameInput));
            profileJson.put("phone", textOf(mobileInput));
            profileJson.put("AadhaarNo", textOf(aadhaarInput));
            // Maps the gender text to a one-letter code; text that matches none of the three names
            // leaves the Gender key out.
            String gender = genderInput.getText().toString();
            if (gender.equalsIgnoreCase("Male")) {
                profileJson.put("Gender", "M");
            } else if (gender.equalsIgnoreCase("Female")) {
                profileJson.put("Gender", "F");
            } else if (gender.equalsIgnoreCase("Transgender")) {
                profileJson.put("Gender", "T");
            }
            profileJson.put("RationCardNo", textOf(rationCardInput));
            // "GHMC" is sent for every service title except "CDMA".
            profileJson.put("IsGHMCCDMA", !serviceTitle.equalsIgnoreCase("CDMA") ? "GHMC" : "CDMA");
            if (nacType != null) {
                profileJson.put("NacType", nacType);
            } else {
                profileJson.put("NacType", "");
            }
            // Becomes "" when no relationship is selected or the list never loaded, through the
            // catch in selectedRelationId.
            profileJson.put("Relation", selectedRelationId());
            profileJson.put("APPRelationName", relationNameInput.getText().toString());
            profileJson.put("AppAddress", applicantAddressInput.getText().toString());
            profileJson.put("IpAddress", addressAtDeathInput.getText().toString());
            profileJson.put("AppPincode", applicantPincodeInput.getText().toString());
            profileJson.put("ChildName", textOf(childNameInput));
            profileJson.put("ChildDOB", textOf(childDobInput));
            profileJson.put("NoofDelivery", textOf(deliveryCountInput));
            // An empty age becomes "0", and other values pass through Integer.parseInt, so "07" is
            // sent as "7".
            profileJson.put("MotherAge", "" + Integer.parseInt(textOf(motherAgeInput).isEmpty() ? "0" : textOf(motherAgeInput)));
            profileJson.put("PlaceOfBirth", textOf(placeOfBirthInput));
            profileJson.put("deceasedname", textOf(deceasedNameInput));
            profileJson.put("deathdate", textOf(deathDateInput));
            profileJson.put("placeofdeath", textOf(placeOfDeathInput));
            profileJson.put("TypeofDeath", textOf(causeOfDeathInput));
            // causeOfDeath comes from the details reply; without that reply, "" is sent.
            if (causeOfDeath != null) {
                profileJson.put("CauseOfDeath", causeOfDeath);
            } else {
                profileJson.put("CauseOfDeath", "");
            }
            profileJson.put("DeceasedAge", textOf(deceasedAgeInput));
            profileJson.put("DoorNo", textOf(doorNumberInput));
            profileJson.put("Address", textOf(permanentLocalityInput));
            profileJson.put("permanentdistrict", Utils.getString(districtJson, "id"));
            profileJson.put("permanentmandal", Utils.getString(mandalJson, "id"));
            profileJson.put("permanentvillage", Utils.getString(villageJson, "id"));
            profileJson.put("permanentpincode", textOf(permanentPinInput));
            // There are three postal cases. Courier with the same address sends AddressFlag "Y"
            // and the permanent values. Courier with a different address sends "N" with the postal
            // spinners and fields. No courier also sends "N" but still fills the postal keys from
            // the permanent address.
            if (courierRadio.isChecked() && sameAsPermanentRadio.isChecked()) {
                requestJson.put("AddressFlag", "Y");
                profileJson.put("PostalDoorNo", textOf(doorNumberInput));
                profileJson.put("PostalAddress", textOf(permanentLocalityInput));
                profileJson.put("PostalPincode", textOf(permanentPinInput));
                TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + districtJson + "\nMandal: " + mandalJson
                        + "\nVillage: " + villageJson);
                profileJson.put("PostalDistrict", Utils.getString(districtJson, "id"));
                profileJson.put("PostalMandal", Utils.getString(mandalJson, "id"));
                profileJson.put("PostalVillage", Utils.getString(villageJson, "id"));
            } else {
                requestJson.put("AddressFlag", "N");
                if (courierRadio.isChecked()) {
                    // Uses the same position - 1 mapping as the permanent lists. The postal mandal
                    // and village lists come from the 504 and 506 replies, or are shared by
                    // copyPermanentToPostal.
                    JSONObject postalDistrictJson = districtList.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    JSONObject postalMandalJson = postalMandalList.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                    JSONObject postalVillageJson = postalVillageList.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);
                    profileJson.put("PostalDoorNo", textOf(postalDoorNumberInput));
                    profileJson.put("PostalAddress", textOf(postalLocalityInput));
                    profileJson.put("PostalPincode", textOf(postalPinInput));
                    profileJson.put("PostalDistrict", Utils.getString(postalDistrictJson, "id"));
                    profileJson.put("PostalMandal", Utils.getString(postalMandalJson, "id"));
                    profileJson.put("PostalVillage", Utils.getString(postalVillageJson, "id"));
                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + postalDistrictJson + "\nMandal: "
                            + postalMandalJson + "\nVillage: " + postalVillageJson);
                } else {
                    profileJson.put("PostalDoorNo", textOf(doorNumberInput));
                    profileJson.put("PostalAddress", textOf(permanentLocalityInput));
                    profileJson.put("PostalPincode", textOf(permanentPinInput));
                    profileJson.put("PostalDistrict", Utils.getString(districtJson, "id"));
                    profileJson.put("PostalMandal", Utils.getString(mandalJson, "id"));
                    profileJson.put("PostalVillage", Utils.getString(villageJson, "id"));
                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + districtJson + "\nMandal: " + mandalJson
                            + "\nVillage: " + villageJson);
                }
            }

            JSONObject chargeJson = new JSONObject();
            // The charge views show the rupee symbol, a space and the amount, so removing that
            // prefix leaves the bare number: a view showing the symbol followed by " 125" yields
            // "125". replaceAll treats the prefix as a regular expression.
            String rupeePrefix = app.getString(R.string.rupee_symbol) + " ";
            chargeJson.put("ServiceCharge", serviceChargeView.getText().toString().replaceAll(rupeePrefix, ""));
            chargeJson.put("UserCharge", userChargeView.getText().toString().replaceAll(rupeePrefix, ""));
            chargeJson.put("PostalCharge", deliveryChargeView.getText().toString().replaceAll(rupeePrefix, ""));
            chargeJson.put("TotalAmount", totalChargeView.getText().toString().replaceAll(rupeePrefix, ""));

            JSONObject documentJson = new JSONObject();
            // Copies each uploaded file's id from the static upload map into the matching field.
            // Keys missing from the map keep whatever value the field already had.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile file = GOTServicesApplication.uploadKeyLabels.get(key);
                if (file != null) {
                    if ("DocAppForm".equals(key)) {
                        appFormDocId = file.getFileId();
                    }
                    if ("DocNonAvailability".equals(key)) {
                        nonAvailabilityDocId = file.getFileId();
                    }
                    if ("DocRation".equals(key)) {
                        rationDocId = file.getFileId();
                    }
                    if ("DOCSSC".equals(key)) {
                        sscDocId = file.getFileId();
                    }
                    if ("DocSelfAffidavit".equals(key)) {
                        selfAffidavitDocId = file.getFileId();
                    }
                }
            }
            // Server-supplied documents take precedence over uploads: a non-null nacCertificate,
            // rationDocBase64 or sscDocBase64 is sent instead of the matching uploaded id.
            if (isBirth) {
                documentJson.put("DocAppForm", appFormDocId);
                documentJson.put("DocNonAvailability", nacCertificate == null ? nonAvailabilityDocId : nacCertificate);
                documentJson.put("DocRation", rationDocBase64 == null ? rationDocId : rationDocBase64);
                documentJson.put("DOCSSC", sscDocBase64 == null ? sscDocId : sscDocBase64);
            } else {
                documentJson.put("DocAppForm", appFormDocId);
                documentJson.put("DocNonAvailability", nacCertificate == null ? nonAvailabilityDocId : nacCertificate);
                documentJson.put("DocRation", rationDocBase64 == null ? rationDocId : rationDocBase64);
                documentJson.put("DOCSSC", sscDocBase64 == null ? sscDocId : sscDocBase64);
            }
            documentJson.put("DocSelfAffidavit", selfAffidavitDocId);
            // The non-availability application number typed in the details section goes with the
            // documents under RequiredNACNO.
            documentJson.put("RequiredNACNO", nonAvailabilityInput.getText().toString());

            requestJson.put("Profile", profileJson);
            requestJson.put("general", generalJson);
            requestJson.put("Charge", chargeJson);
            requestJson.put("Document", documentJson);
            requestJson.put("userName", apiDao.getString("firstname", ""));
            TraceUtils.logE(logTag, "Complete Json for Late Birth & Death Registration: \n" + requestJson.toString());

            // The payment amount is the stripped total, the same string sent as TotalAmount.
            String amount = totalChargeView.getText().toString().replaceAll(rupeePrefix, "");
            // PaymentValues carries the serialized request body, the amount and identifiers to the
            // host's payment flow, which is expected to send the body after payment.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amount);
            paymentValues.setBodyJson(requestJson.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberInput.getText().toString());
            paymentValues.setActionId("159");
            paymentValues.setDescValue("LRDB");
            app.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Reports the department and service titles to the host listener and records a screen view
        // under the service title.
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(app).analyticScreen(app, serviceTitle);
    }

    /**
     * Binds the host context as both TAppFolio and OnFragmentInteractionListener; a host that is
     * not both makes these casts throw.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        app = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Single click dispatcher for every view this fragment registered. Search overlays open a
     * search dialog over the matching JSON list, titled with the spinner's prompt. Date fields
     * open a picker capped at yesterday. Each Continue button runs its section's validator before
     * revealing the next section. Any exception thrown by a branch is caught and ignored, so a
     * failing step simply does not move forward.
     */
    @Override
    public void onClick(View v) {
        try {
            app.hideOnlySoftKeyboard();
            Object item = null;
            // Today's date is read once and used only by the three date-picker branches.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            if (v.getId() == R.id.infoDocumentListIV) {
                app.showDocumentListDialog(responseJson);
            }else if (v.getId() == R.id.relationSpinnerTras) {
                // getItemAtPosition(0) is the prompt entry, used as the search dialog's title; an
                // empty spinner returns null and the click is ignored.
                item = deathRelationSpinner.getItemAtPosition(0);
                if (item == null) return;
                app.launchSearch(item.toString(), relationList, callback, deathRelationSpinner);
            } else if (v.getId() == R.id.relationShipSpinnerTrans) {
                item = relationshipSpinner.getItemAtPosition(0);
                if (item == null) return;
                app.launchSearch(item.toString(), relationList, callback, relationshipSpinner);
            } else if (v.getId() == R.id.districtSpinnerPerminantTras) {
                item = permanentDistrictSpinner.getItemAtPosition(0);
                if (item == null) return;
                app.launchSearch(item.toString(), districtList, callback, permanentDistrictSpinner);
            } else if (v.getId() == R.id.mandalSpinnerPerminantTras) {
                item = permanentMandalSpinner.getItemAtPosition(0);
                if (item == null) return;
                app.launchSearch(item.toString(), permanentMandalList, callback, permanentMandalSpinner);
            } else if (v.getId() == R.id.villageSpinnerPerminantTras) {
                item = permanentVillageSpinner.getItemAtPosition(0);
                if (item == null) return;
                app.launchSearch(item.toString(), permanentVillageList, callback, permanentVillageSpinner);
            } else if (v.getId() == R.id.districtSpinnerTrans) {
                item = postalDistrictSpinner.getItemAtPosition(0);
                if (item == null) return;
                app.launchSearch(item.toString(), districtList, callback, postalDistrictSpinner);
            } else if (v.getId() == R.id.genderTypeET) {
                item = genderSpinner.getItemAtPosition(0);
                if (item == null) return;
                // The gender list is rebuilt from resources on each click rather than loaded from
                // the server.
                app.launchSearch(item.toString(), buildGenderList(), callback, genderSpinner);
            } else if (v.getId() == R.id.mandalSpinnerTrans) {
                item = postalMandalSpinner.getItemAtPosition(0);
                if (item == null) return;
                app.launchSearch(item.toString(), postalMandalList, callback, postalMandalSpinner);
            } else if (v.getId() == R.id.villageSpinnerTrans) {
                item = postalVillageSpinner.getItemAtPosition(0);
                if (item == null) return;
                app.launchSearch(item.toString(), postalVillageList, callback, postalVillageSpinner);
            }else if (v.getId() == R.id.et_dob) {
                // Decrements day and sets the calendar to yesterday. Calendar is lenient, so on
                // the 1st of a month day 0 becomes the last day of the previous month. The
                // calendar's time becomes the picker's maximum date, which blocks today and later
                // dates.
                c.set(year, month, day -= 1);
                DatePickerDialog datePicker = new DatePickerDialog(app, this, year, month, day);
                datePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
                datePicker.show();
                // Assigned after show() but before any date can be picked, because onDateSet runs
                // on a later user action.
                dateTargetInput = dobInput;
            }else if (v.getId() == R.id.et_childDOB) {
                c.set(year, month, day -= 1);
                DatePickerDialog datePicker = new DatePickerDialog(app, this, year, month, day);
                datePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
                datePicker.show();
                dateTargetInput = childDobInput;
            }else if (v.getId() == R.id.et_dod) {
                c.set(year, month, day -= 1);
                DatePickerDialog datePicker = new DatePickerDialog(app, this, year, month, day);
                datePicker.getDatePicker().setMaxDate(c.getTimeInMillis());
                datePicker.show();
                dateTargetInput = deathDateInput;
            }else if (v.getId() == R.id.userContinueButton) {
                if (!validateApplicant()) return;
                // isDirty is the inherited flag. Once the applicant step passes, leaving the
                // screen asks for confirmation from then on.
                isDirty =true;
                userContinueButton.setVisibility(View.GONE);
                birthDeathDetailView.setVisibility(View.VISIBLE);
            }else if (v.getId() == R.id.btn_lateBirthAndDeathDetails) {
                if (!validateNonAvailability()) return;
                // Fetches details for "01" (birth) or "02" (death). The 8642 reply fills and locks
                // the known fields and reveals the applicant section.
                getCDMAandGHMCDetails(isBirth ? "01":"02");
            }else if (v.getId() == R.id.btn_lateBirthAndDeathContinue) {
                // After this step the permanent section appears. Its Continue button carries the
                // permanent tag checked below.
                if (!validateDetails()) return;
                deathContinueButton.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.VISIBLE);
            }  else if (v.getId() == R.id.addressContinueButton) {
                // Both address sections share the addressContinueButton id, so the button's tag
                // decides which validator runs. The permanent branch reveals the postal section
                // and requests charges through showPostalAddress.
                if (permanentTag.equalsIgnoreCase((String) v.getTag())) {
                    if (!validatePermanentAddress()) return;
                    permanentContinueButton.setVisibility(View.GONE);
                    postalAddressView.setVisibility(View.VISIBLE);
                    postalAddressDetailsLayout.setVisibility(View.VISIBLE);
                    showPostalAddress();
                    return;
                } else if (!validatePostalAddress()) return;
                postalContinueButton.setVisibility(View.GONE);
                uploadProofsView.setVisibility(View.VISIBLE);
            }else if (v.getId() == R.id.uploadDocContinueButton) {
                // isValidUploads belongs to the parent class and checks the upload rows built by
                // populateUploadLayout.
                if (!isValidUploads()) return;
                uploadContinueButton.setVisibility(View.GONE);
                paymentView.setVisibility(View.VISIBLE);
            }else if (v.getId() == R.id.continueSubmitTV) {
                // Closes the confirmation dialog before submitting, so it is not left on screen
                // when the payment options open.
                app.closeDialog(confirmDialog);
                submitApplication();
            }else if (v.getId() == R.id.proceedToPayButton) {
                // Focuses the payment title so the screen scrolls to the charges before any
                // validator moves focus elsewhere.
                paymentView.findViewById(R.id.titleTV).setFocusable(true);
                paymentView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentView.findViewById(R.id.titleTV).requestFocus();
                // Runs every section's validator again in form order, so changes made after a
                // section was passed are still caught.
                if (!validateApplicant()) return;
                if (!validateDetails()) return;
                if (!validatePermanentAddress()) return;
                if (!validatePostalAddress()) return;
                if (!isValidUploads()) return;
                if (!validateDeliveryType()) return;
                // Without an application number it requests one and returns, so the user has to
                // press again once the number has arrived.
                if (TextUtils.isEmpty(applicationNumberInput.getText().toString().trim())) {
                    app.getApplicationNumberDetails(144, "LRDB", true, this); //call for application number.
                    return;
                }
                showConfirmationDialog();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Attaches a watcher that breaks the same-as-permanent link after any edit to a
     * permanent-address field, so the postal copy cannot drift out of date. Unchecking selects the
     * other radio button in the address group.
     */
    private void addChangeWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                uncheckSameAddress();
            }
        });
    }

    /**
     * Builds the view only once and returns the cached rootView on later calls, so entered data
     * survives view recreation while the locale is applied again each time. The setup order
     * matters. The arguments decide birth or death before the layouts are configured. The
     * prefilled applicant values are written before initialData is captured. The upload map is
     * filled before populateUploadLayout renders it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String[] lang = app.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index picks an entry from lang_locale, and the locale is applied
        // before any strings are read for this screen.
        Utils.setLocale(app, lang[APIDao.getInstance(app).getLocaleIndex()]);
        callback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_late_birth_death_registration, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(app);
        // "serviceID" holds the numeric id used for the prerequisites layout, and "serviceId"
        // holds the string code that selects birth ("08") or death ("09").
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            String serviceCode = getArguments().getString("serviceId");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            if ("08".equalsIgnoreCase(serviceCode)) {
                isBirth = true;
                isDeath = false;
            } else if ("09".equalsIgnoreCase(serviceCode)) {
                isBirth = false;
                isDeath = true;
            }
        }
        app.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        userView = rootView.findViewById(R.id.userView);
        userDetailsView = rootView.findViewById(R.id.userView_getDetails);
        nonAvailabilityInput = userDetailsView.findViewById(R.id.et_nonAvailability_AppNo);
        // Converts the number to upper case as it is typed. The watcher removes itself before
        // setText and adds itself back afterwards, because otherwise setText would call
        // afterTextChanged again and loop. The cursor is moved to the end after the change.
        nonAvailabilityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nonAvailabilityInput.removeTextChangedListener(this);
                final String capitalPANNumText = s.toString().toUpperCase();
                if (!s.toString().equals(capitalPANNumText)) {
                    nonAvailabilityInput.setText(capitalPANNumText);
                    nonAvailabilityInput.setSelection(capitalPANNumText.length());
                }
                nonAvailabilityInput.addTextChangedListener(this);
            }
        });
        applicationNoLayout = userDetailsView.findViewById(R.id.til_nonAvailability_AppNo);
        detailsButton = userDetailsView.findViewById(R.id.btn_lateBirthAndDeathDetails);
        detailsButton.setOnClickListener(this);
        cdmaGhmcSpinner = userDetailsView.findViewById(R.id.spnr_cdmaorghmc);
        // This listener is replaced by the anonymous one set further down, because a spinner keeps
        // only one item-selected listener, so onItemSelected never receives events from this
        // spinner.
        cdmaGhmcSpinner.setOnItemSelectedListener(this);
        cdmaAdapter = ArrayAdapter.createFromResource(app, R.array.array_select_cdma_ghmc_bd_with_deceased, android.R.layout.simple_spinner_item);
        cdmaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cdmaGhmcSpinner.setAdapter(cdmaAdapter);


        TextView notesTV = rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        // Html.fromHtml renders markup in the note resources, which differ for birth and death.
        if (isBirth){
            notesTV.setText(Html.fromHtml(app.getString(R.string.late_birth_cert_note)));
        }else {
            notesTV.setText(Html.fromHtml(app.getString(R.string.late_death_cert_note)));
        }
        permanentAddressView = rootView.findViewById(R.id.permanentAddressView);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        paymentView = rootView.findViewById(R.id.paymentDetailsView);

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);


        // uploadKeyLabels is a static map on the application class, so entries left by a previous
        // service are cleared before this form fills it.
        GOTServicesApplication.uploadKeyLabels.clear();
        // Spinner click listener
        cdmaGhmcSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the chosen label in selectedCdmaOption.
                selectedCdmaOption = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        applicationNumberInput = userView.findViewById(R.id.appliationNumberET);
        aadhaarInput = userView.findViewById(R.id.aadharNumET);
        applicantNameInput = userView.findViewById(R.id.applicantNameET);
        mobileInput = userView.findViewById(R.id.mobileNumberET);
        rationCardInput = userView.findViewById(R.id.rationCardNumET);
        emailInput = userView.findViewById(R.id.emailET);
        applicantAddressInput = userView.findViewById(R.id.applicantAddressET);
        applicantPincodeInput = userView.findViewById(R.id.applicantPincodeET);
        TextInputLayout rationCardILayout = userView.findViewById(R.id.rationcardNumIL);

        relationView = userView.findViewById(R.id.relationView);
        relationshipSpinner = relationView.findViewById(R.id.relationShipSpinner);
        relationNameInput = relationView.findViewById(R.id.relationShipNameET);

        doorNumberInput = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        addressAtDeathInput = permanentAddressView.findViewById(R.id.addressETPerminant);
        permanentAddressLayout = permanentAddressView.findViewById(R.id.addressILPerminant);
        genderInput = permanentAddressView.findViewById(R.id.genderTypeET);
        genderInput.setOnClickListener(this);
        genderSpinner = permanentAddressView.findViewById(R.id.genderTypeSpinner);
        motherNameInput = permanentAddressView.findViewById(R.id.motherNameET);
        fatherNameInput = permanentAddressView.findViewById(R.id.fatherNameET);
        purposeInput = permanentAddressView.findViewById(R.id.purposeET);
        permanentLocalityInput = permanentAddressView.findViewById(R.id.localityETPerminant);
        permanentPinInput = permanentAddressView.findViewById(R.id.pinETPerminant);
        // The tag names the section for onPinEditorAction, using the same string as permanentTag.
        permanentPinInput.setTag("permanent");

        // Watchers go on every permanent text field; changes to the permanent spinners break the
        // link through onItemSelected instead.
        addChangeWatcher(doorNumberInput);
        addChangeWatcher(addressAtDeathInput);
        addChangeWatcher(genderInput);
        addChangeWatcher(motherNameInput);
        addChangeWatcher(fatherNameInput);
        addChangeWatcher(purposeInput);
        addChangeWatcher(permanentPinInput);
        addChangeWatcher(permanentLocalityInput);

        birthDeathDetailView=rootView.findViewById(R.id.birthDeathDeatilView);
        TextView detailTitle = birthDeathDetailView.findViewById(R.id.tv_title_lateBirthDeath);
        if (isBirth) {
            detailTitle.setText(getResources().getString(R.string.birth_details));
        }else {
            detailTitle.setText(getResources().getString(R.string.death_details));
        }
        LinearLayout birthDetailLayout = birthDeathDetailView.findViewById(R.id.ll_birth_details);
        // Each detail layout is hidden unless its own flag is set, so a service code other than
        // "08" or "09" hides both.
        if (!isBirth) {
            birthDetailLayout.setVisibility(View.GONE);
        }
        LinearLayout deathDetailLayout = birthDeathDetailView.findViewById(R.id.ll_deceased_details);
        if (!isDeath) {
            deathDetailLayout.setVisibility(View.GONE);
        }
        childNameInput = birthDeathDetailView.findViewById(R.id.et_childName);
        childDobInput = birthDeathDetailView.findViewById(R.id.et_childDOB);
        // Date fields open a picker from onClick instead of taking typed input.
        childDobInput.setOnClickListener(this);  //setOnClickListener for date of birth
        placeOfBirthInput = birthDeathDetailView.findViewById(R.id.et_placeOfBirth);
        motherAadhaarInput = birthDeathDetailView.findViewById(R.id.motheraadharNumET);
        fatherAadhaarInput = birthDeathDetailView.findViewById(R.id.fatheraadharNumET);
        fatherAadhaarLayout = birthDeathDetailView.findViewById(R.id.fatheraadharNumIL);
        motherAadhaarLayout = birthDeathDetailView.findViewById(R.id.motheraadharNumIL);
        motherAgeInput = birthDeathDetailView.findViewById(R.id.et_ageOfMother);
        deliveryCountInput = birthDeathDetailView.findViewById(R.id.et_noOfDelivery);
        deceasedNameInput = birthDeathDetailView.findViewById(R.id.et_deceasedName);
        deathDateInput = birthDeathDetailView.findViewById(R.id.et_dod);
        deathDateInput.setOnClickListener(this);  //setOnClickListener for date of death
        placeOfDeathInput = birthDeathDetailView.findViewById(R.id.et_placeOfDeath);
        deceasedAgeInput = birthDeathDetailView.findViewById(R.id.et_ageOfDeceased);
        medicallyCertifiedInput = birthDeathDetailView.findViewById(R.id.et_medicalcertified);
        causeOfDeathInput = birthDeathDetailView.findViewById(R.id.et_causeOfDeath);
        medicallyCertifiedLayout = birthDeathDetailView.findViewById(R.id.til_medicalcertified);
        spouseNameLayout = birthDeathDetailView.findViewById(R.id.til_spousename);
        deceasedMobileLayout = birthDeathDetailView.findViewById(R.id.til_deceasedmobile);
        circleLayout = birthDeathDetailView.findViewById(R.id.til_circlecdmaghmc);
        wardLayout = birthDeathDetailView.findViewById(R.id.til_wardcdmaghmc);
        localityLayout = birthDeathDetailView.findViewById(R.id.til_localitycdmaghmc);

        spouseNameInput = birthDeathDetailView.findViewById(R.id.et_spousename);
        deceasedMobileInput = birthDeathDetailView.findViewById(R.id.et_deceasedmobile);
        circleInput = birthDeathDetailView.findViewById(R.id.et_circlecdmaghmc);
        wardInput = birthDeathDetailView.findViewById(R.id.et_wardcdmaghmc);
        localityInput = birthDeathDetailView.findViewById(R.id.et_localitycdmaghmc);

        deathRelationSpinner = birthDeathDetailView.findViewById(R.id.spnr_relation);
        View layoutRelationView = birthDeathDetailView.findViewById(R.id.relationSpinnerTras);
        layoutRelationView.setOnClickListener(this);
        deathContinueButton = birthDeathDetailView.findViewById(R.id.btn_lateBirthAndDeathContinue);
        // Tag on the details Continue button; onClick dispatches it by id.
        deathContinueButton.setTag("placeOfBirthDeath");
        deathContinueButton.setOnClickListener(this);

        postalDoorNumberInput = postalAddressView.findViewById(R.id.doorNumET);
        postalLocalityInput = postalAddressView.findViewById(R.id.localityET);
        postalTitleView = postalAddressView.findViewById(R.id.titleTV);
        postalPinInput = postalAddressView.findViewById(R.id.pinET);
        // Only the postal pin is tagged postalTag, which onPinEditorAction uses to choose the
        // postal Continue button.
        postalPinInput.setTag(postalTag);

        courierLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        courierGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);

        // The lambdas forward to named handlers that refetch charges or copy the permanent
        // address.
        courierGroup.setOnCheckedChangeListener((group, checkedId) -> {onCourierChanged(group,checkedId);});
        addressGroup.setOnCheckedChangeListener((group, checkedId) -> {onAddressTypeChanged(group,checkedId);});

        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);

        // Tags let the logged spinner events name the section; the handlers themselves dispatch on
        // the spinner ids.
        permanentDistrictSpinner.setTag(permanentTag);
        postalDistrictSpinner.setTag(postalTag);

        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);

        permanentMandalSpinner.setTag(permanentTag);
        postalMandalSpinner.setTag(postalTag);

        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);

        // Only the permanent village spinner gets this listener, and its selection unchecks
        // same-as-permanent. The postal village spinner has no listener.
        permanentVillageSpinner.setOnItemSelectedListener(this);

        deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        // The delivery-type spinner is listened to, but onItemSelected ignores it; the courier
        // radio group sets the delivery type.
        deliveryTypeSpinner.setVisibility(View.VISIBLE);

        deliveryTypeSpinner.setOnItemSelectedListener(this);

        // Both address sections' Continue buttons reach onClick under the same id, and these tags
        // tell them apart.
        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentContinueButton.setTag(permanentTag);
        permanentContinueButton.setOnClickListener(this);
        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        differentAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);


        postalAddressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);

        postalContinueButton.setTag(postalTag);
        postalContinueButton.setOnClickListener(this);

        serviceChargeView = paymentView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentView.findViewById(R.id.userChargeTV);
        challanView = paymentView.findViewById(R.id.challanTV);

        proceedToPayButton = paymentView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Startup requests for the application number, the district list and the relationship
        // list. Their replies fill the application number field and the spinners in onFinish.
        app.getApplicationNumberDetails(144, "LRDB", true, this); //call for application number.
        app.getMeesevaDistrictDetails(this);
        app.getRelationShips(this);

        courierRadio = postalAddressView.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // Applicant fields are prefilled from the stored user profile; missing entries become "".
        mobileInput.setText(apiDao.getString("userMobileNumber", ""));
        emailInput.setText(apiDao.getString("email", ""));
        applicantNameInput.setText(apiDao.getString("firstname",""));
        aadhaarInput.setText(apiDao.getString("aadhar",""));

        // Spinners are first filled from placeholder arrays so that a prompt entry exists at
        // position 0 before the server lists arrive.
        Utils.setSpinnerValues(app, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(app, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));

        Utils.setSpinnerValues(app, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(app, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));

        Utils.setSpinnerValues(app, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));

        Utils.setSpinnerValues(app, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        permanentTitleView = permanentAddressView.findViewById(R.id.titleTV);

        // applicantNameInput is set to move to the next field on the keyboard action rather than
        // finish input.
        applicantNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        setOnEditorActionListner(permanentPinInput);
        setOnEditorActionListner(postalPinInput);

        // When the postal pin reaches six characters, the server check starts; any other length
        // clears the status icon. Exceptions from the check are ignored.
        postalPinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s == null || TextUtils.isEmpty(s.toString())) return;
                    if (s.toString().length() == 6){
                        validatePincode(s.toString());
                    } else {
                        postalPinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each transparent overlay above an address spinner opens the search dialog for that
        // spinner through onClick.
        rootView.findViewById(R.id.districtSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.districtSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);

        // The snapshot is taken after the profile values were written into mobile, email, name and
        // Aadhaar, so those prefills do not count as edits.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        // For "CDMA": hides the non-availability number, the extra death fields,
        // circle/ward/locality and the parents' Aadhaar, and shows the applicant section at once
        // because no details lookup happens. The upload list holds all five documents, and birth
        // and death differ only in the address hint.
        if(serviceTitle.equalsIgnoreCase("CDMA")){
            applicationNoLayout.setVisibility(View.GONE);
            medicallyCertifiedLayout.setVisibility(View.GONE);
            spouseNameLayout.setVisibility(View.GONE);
            deceasedMobileLayout.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            wardLayout.setVisibility(View.GONE);
            localityLayout.setVisibility(View.GONE);
            motherAadhaarLayout.setVisibility(View.GONE);
            fatherAadhaarLayout.setVisibility(View.GONE);
            detailsButton.setVisibility(View.GONE);
            userView.setVisibility(View.VISIBLE);

            if(isBirth){
                permanentAddressLayout.setHint(R.string.late_birth_address);

                GOTServicesApplication.uploadKeyLabels.put("DocAppForm",
                        new UploadFile("DocAppForm", app.getString(R.string.physical_document), R.string.physical_document));

                GOTServicesApplication.uploadKeyLabels.put("DocNonAvailability",
                        new UploadFile("DocNonAvailability", app.getString(R.string.non_availability_issued), R.string.non_availability_issued));

                GOTServicesApplication.uploadKeyLabels.put("DocRation",
                        new UploadFile("DocRation", app.getString(R.string.ration_proof_death), R.string.ration_proof_death));

                GOTServicesApplication.uploadKeyLabels.put("DOCSSC",
                        new UploadFile(true,"DOCSSC", app.getString(R.string.ssc_mark_memeo), R.string.ssc_mark_memeo));

                GOTServicesApplication.uploadKeyLabels.put("DocSelfAffidavit",
                        new UploadFile("DocSelfAffidavit", app.getString(R.string.self_affidavit), R.string.self_affidavit));


            }else{
                permanentAddressLayout.setHint(R.string.late_death_address);
                GOTServicesApplication.uploadKeyLabels.put("DocAppForm",
                        new UploadFile("DocAppForm", app.getString(R.string.physical_document), R.string.physical_document));

                GOTServicesApplication.uploadKeyLabels.put("DocNonAvailability",
                        new UploadFile("DocNonAvailability", app.getString(R.string.non_availability_issued), R.string.non_availability_issued));

                GOTServicesApplication.uploadKeyLabels.put("DocRation",
                        new UploadFile("DocRation", app.getString(R.string.ration_proof_death), R.string.ration_proof_death));

                GOTServicesApplication.uploadKeyLabels.put("DOCSSC",
                        new UploadFile(true,"DOCSSC", app.getString(R.string.ssc_mark_memeo), R.string.ssc_mark_memeo));

                GOTServicesApplication.uploadKeyLabels.put("DocSelfAffidavit",
                        new UploadFile("DocSelfAffidavit", app.getString(R.string.self_affidavit), R.string.self_affidavit));
            }
        }else {
            // For other titles: cause of death is read-only and the applicant section stays hidden
            // until the details reply arrives. On the death path the ration and SSC keys use the
            // address-proof and burial-receipt labels.
            causeOfDeathInput.setEnabled(false);
            applicationNoLayout.setVisibility(View.VISIBLE);
            detailsButton.setVisibility(View.VISIBLE);
            userView.setVisibility(View.GONE);
            if(isBirth){
                GOTServicesApplication.uploadKeyLabels.put("DocAppForm",
                        new UploadFile("DocAppForm", app.getString(R.string.physical_document), R.string.physical_document));

                GOTServicesApplication.uploadKeyLabels.put("DocNonAvailability",
                        new UploadFile("DocNonAvailability", app.getString(R.string.non_availability_issued), R.string.non_availability_issued));

                GOTServicesApplication.uploadKeyLabels.put("DocRation",
                        new UploadFile("DocRation", app.getString(R.string.ration_proof_death), R.string.ration_proof_death));

                GOTServicesApplication.uploadKeyLabels.put("DOCSSC",
                        new UploadFile(true,"DOCSSC", app.getString(R.string.ssc_mark_memeo), R.string.ssc_mark_memeo));

                GOTServicesApplication.uploadKeyLabels.put("DocSelfAffidavit",
                        new UploadFile("DocSelfAffidavit", app.getString(R.string.self_affidavit), R.string.self_affidavit));

                // On the birth path these layouts are made visible explicitly because
                // validateDetails requires circle, ward and locality for titles other than "CDMA".
                circleLayout.setVisibility(View.VISIBLE);
                wardLayout.setVisibility(View.VISIBLE);
                localityLayout.setVisibility(View.VISIBLE);
                permanentAddressLayout.setHint(R.string.late_birth_address);

            }else {
                permanentAddressLayout.setHint(R.string.late_death_address);
                GOTServicesApplication.uploadKeyLabels.put("DocAppForm",
                        new UploadFile("DocAppForm", app.getString(R.string.physical_document), R.string.physical_document));

                GOTServicesApplication.uploadKeyLabels.put("DocNonAvailability",
                        new UploadFile("DocNonAvailability", app.getString(R.string.non_availability_issued), R.string.non_availability_issued));

                GOTServicesApplication.uploadKeyLabels.put("DocRation",
                        new UploadFile("DocRation", app.getString(R.string.address_proof_death), R.string.address_proof_death));

                GOTServicesApplication.uploadKeyLabels.put("DOCSSC",
                        new UploadFile(true,"DOCSSC", app.getString(R.string.burial_receipt), R.string.burial_receipt));

                GOTServicesApplication.uploadKeyLabels.put("DocSelfAffidavit",
                        new UploadFile("DocSelfAffidavit", app.getString(R.string.self_affidavit), R.string.self_affidavit));

            }
        }


        // Renders the upload rows from the map just filled; the 8680 reply later rebuilds the map
        // and calls this again.
        populateUploadLayout((LinearLayout)uploadProofsView.findViewById(R.id.proofsLayout));
        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, final int day) {
        // Builds an unpadded day/month/year string, adding 1 because month is zero-based, so 5
        // January 2020 becomes "5/1/2020". This exact string is what the field shows when
        // accepted.
        final String dateOfBirthStr = day + "/" + (month + 1) + "/" + year;
        final SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDate = format1.format(new Date());
        SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {
            // Today's date is formatted and parsed with the same pattern, so both dates fall at
            // midnight before printDifference compares them.
            Date date2 = format2.parse(currentDate);
            Date d = format2.parse(dateOfBirthStr);
            printDifference(d, date2, dateOfBirthStr);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(final String requestDescription, final int requestType) {
        // Request type 501 errors get the full message dialog; all other types get a toast.
        try {
            switch (requestType) {
                case 501:
                    app.showResDescMsg(requestDescription, true);
                    break;
                default:
                    app.showToast(app, requestDescription);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Central reply handler that switches on the request type given when the request was made.
     * Each branch treats resCode "000" as success and otherwise shows the server's resDesc. Any
     * exception, including a malformed response, is swallowed.
     */
    @Override
    public void onFinish(final Object response, final int requestType) {
        try {
            TraceUtils.logE("onFinished()", "requestType = " + requestType + "\nresult = " + response.toString());
            JSONObject javaObject = null;
            List<String> districtNameList;
            MessageDialog msgDialog = null;

            switch (requestType) {
                // Charges reply for sendDeliveryRequest.
                case 7:
                    TraceUtils.logE(logTag, "ServiceCharges: " + response.toString());
                    javaObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(javaObject.optString("resCode"))) {
                        showServiceCharges(javaObject);
                    } else app.showResDescMsg(javaObject, "resDesc");
                    break;
                case 501:
                    // The whole reply is kept in responseJson, which the document-list dialog in
                    // onClick also uses.
                    responseJson = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                        setApplicationNumber(Utils.getString(responseJson, "applicationNo"));
                    } else {
                        // A failed application-number reply is logged to analytics under the
                        // service title before the message is shown.
                        Utils.logServiceBlockToFirebase(this.app,serviceTitle);
                        app.showResDescMsg(responseJson, "resDesc", true);
                    }
                    break;
                case 502:
                    TraceUtils.logE(logTag, "District list: " + response.toString());
                    javaObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(javaObject.optString("resCode"))) {
                        // The district list is stored, and its names with a prompt at index 0 fill
                        // both district spinners. This keeps the position - 1 mapping used
                        // everywhere else.
                        districtNameList = Utils.getStringListFromJson(districtList = javaObject.optJSONArray("districtdetails"), "name");
                        districtNameList.add(0, app.getString(R.string.district_star));
                        Utils.setSpinnerValues(app, permanentDistrictSpinner, districtNameList);
                        Utils.setSpinnerValues(app, postalDistrictSpinner, districtNameList);
                    } else {
                        app.showResDescMsg(javaObject, "resDesc");
                    }
                    break;
                case 503:
                case 504:
                    TraceUtils.logE(logTag, "Mandal list: " + response.toString());
                    javaObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(javaObject.optString("resCode"))) {
                        // 503 was requested for the permanent district and 504 for the postal one,
                        // so the type decides which list and spinner receive the mandals.
                        if (requestType == 503) {
                            districtNameList = Utils.getStringListFromJson(permanentMandalList = javaObject.optJSONArray("mandals"), "name");
                            districtNameList.add(0, app.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(app, permanentMandalSpinner, districtNameList);
                        } else {
                            districtNameList = Utils.getStringListFromJson(postalMandalList = javaObject.optJSONArray("mandals"), "name");
                            districtNameList.add(0, app.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(app, postalMandalSpinner, districtNameList);
                        }
                    } else {
                        app.showResDescMsg(javaObject, "resDesc");
                    }
                    break;
                case 505:
                case 506:
                    TraceUtils.logE(logTag, "Village list: " + response.toString());
                    javaObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(javaObject.optString("resCode"))) {
                        // 505 and 506 split between permanent and postal in the same way for
                        // villages.
                        if (requestType == 505) {
                            districtNameList = Utils.getStringListFromJson(permanentVillageList = javaObject.optJSONArray("villages"), "name");
                            districtNameList.add(0, app.getString(R.string.select_village));
                            Utils.setSpinnerValues(app, permanentVillageSpinner, districtNameList);
                        } else {
                            districtNameList = Utils.getStringListFromJson(postalVillageList = javaObject.optJSONArray("villages"), "name");
                            districtNameList.add(0, app.getString(R.string.select_village));
                            Utils.setSpinnerValues(app, postalVillageSpinner, districtNameList);
                        }
                    } else {
                        app.showResDescMsg(javaObject, "resDesc");
                    }
                    break;
                case 526:
                    TraceUtils.logE("LateBirthDeathRegistration", "Relationship list for : "+serviceTitle+": " + response.toString());
                    javaObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(javaObject.optString("resCode"))) {

                        // One relationship list feeds two spinners, each with its own prompt, so
                        // both index relationList with position - 1.
                        relationList = javaObject.optJSONArray("relationDetail");
                        districtNameList = Utils.getStringListFromJson(relationList, "name");
                        districtNameList.add(0, app.getString(R.string.select_relationship_with_applicant));
                        Utils.setSpinnerValues(app, deathRelationSpinner, districtNameList);

                        districtNameList = Utils.getStringListFromJson(relationList, "name");
                        districtNameList.add(0, app.getString(R.string.relation));
                        Utils.setSpinnerValues(app, relationshipSpinner, districtNameList);
                    } else {
                        msgDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(javaObject,"resDesc"));
                        msgDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;

                case Constants.PINCODE_VALIDATOR:
                    TraceUtils.logE(logTag, "Pincode Response: " + response.toString());
                    javaObject = new JSONObject(response.toString());
                    // On success, pincodeValid becomes true and a tick icon appears. On failure,
                    // the same-as-permanent link is broken if it was set, a warning icon appears,
                    // the message dialog is shown and pincodeValid becomes false.
                    if ("000".equalsIgnoreCase(javaObject.optString("resCode"))) {
                        pincodeValid = true;
                        postalPinInput.setError(null);
                        postalPinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                    } else {
                        if (addressGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                            uncheckSameAddress();
                        }
                        postalPinInput.setError(null);
                        postalPinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                        if (messageDialog == null) messageDialog = app.showResDescMsgs(javaObject, "resDesc");
                        if (!messageDialog.isVisible()) messageDialog.show(app.getSupportFragmentManager(), "msgDetailDialog");
                        pincodeValid = false;
                    }
                    break;
                case 8642:
                    TraceUtils.logE("LateBirthDeathRegistration", "Details : "+serviceTitle+": " + response.toString());
                    javaObject = new JSONObject(response.toString());
                    // Details reply: the reply is stored and written into the form by
                    // PopulateUserDetails, then the details button is hidden and the applicant
                    // section shown.
                    if ("000".equalsIgnoreCase(javaObject.optString("resCode"))) {
                        detailsResponse=javaObject;
                        PopulateUserDetails(detailsResponse);
                        detailsButton.setVisibility(View.GONE);
                        userView.setVisibility(View.VISIBLE);
                    } else {
                        msgDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(javaObject,"resDesc"));
                        msgDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;
                case 8680:
                    TraceUtils.logE("LateBirthDeathRegistration", "Details : "+serviceTitle+": " + response.toString());
                    javaObject = new JSONObject(response.toString());
                    // Document reply: docID "03" fills rationDocBase64 and "04" fills
                    // sscDocBase64. The upload map is then rebuilt without any document the server
                    // already supplied, so the user uploads only what is missing.
                    if ("000".equalsIgnoreCase(javaObject.optString("resCode"))) {
                        GOTServicesApplication.uploadKeyLabels.clear();
                        try{
                           JSONArray jsonArray = javaObject.getJSONArray("documentsPDF");
                           for (int i = 0; i < jsonArray.length(); i++) {
                               JSONObject jsonObject = jsonArray.getJSONObject(i);
                               String doc_id = jsonObject.getString("docID");
                               if(doc_id.equals("03")){
                                   rationDocBase64= jsonObject.getString("documentBase64");
                               }else if(doc_id.equals("04")){
                                   sscDocBase64= jsonObject.getString("documentBase64");
                               }
                           }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Self-affidavit and application form are always asked for; the other
                        // three depend on what the server returned.
                        if(isBirth){
                            GOTServicesApplication.uploadKeyLabels.put("DocAppForm",
                                    new UploadFile("DocAppForm", app.getString(R.string.physical_document), R.string.physical_document));

                            if(nacCertificate  == null) {
                                GOTServicesApplication.uploadKeyLabels.put("DocNonAvailability",
                                        new UploadFile("DocNonAvailability", app.getString(R.string.non_availability_issued), R.string.non_availability_issued));
                            }
                            if(rationDocBase64 == null) {
                                GOTServicesApplication.uploadKeyLabels.put("DocRation",
                                        new UploadFile("DocRation", app.getString(R.string.ration_proof_death), R.string.ration_proof_death));
                            }
                            if(sscDocBase64 == null) {
                                GOTServicesApplication.uploadKeyLabels.put("DOCSSC",
                                        new UploadFile(true, "DOCSSC", app.getString(R.string.ssc_mark_memeo), R.string.ssc_mark_memeo));
                            }
                            GOTServicesApplication.uploadKeyLabels.put("DocSelfAffidavit",
                                    new UploadFile("DocSelfAffidavit", app.getString(R.string.self_affidavit), R.string.self_affidavit));


                        }else{
                            GOTServicesApplication.uploadKeyLabels.put("DocAppForm",
                                    new UploadFile("DocAppForm", app.getString(R.string.physical_document), R.string.physical_document));

                            if(nacCertificate == null) {
                                GOTServicesApplication.uploadKeyLabels.put("DocNonAvailability",
                                        new UploadFile("DocNonAvailability", app.getString(R.string.non_availability_issued), R.string.non_availability_issued));
                            }
                            if(rationDocBase64 == null) {
                                GOTServicesApplication.uploadKeyLabels.put("DocRation",
                                        new UploadFile("DocRation", app.getString(R.string.ration_proof_death), R.string.ration_proof_death));
                            }
                            if(sscDocBase64 == null) {
                                GOTServicesApplication.uploadKeyLabels.put("DOCSSC",
                                        new UploadFile(true, "DOCSSC", app.getString(R.string.burial_receipt), R.string.burial_receipt));
                            }

                            GOTServicesApplication.uploadKeyLabels.put("DocSelfAffidavit",
                                    new UploadFile("DocSelfAffidavit", app.getString(R.string.self_affidavit), R.string.self_affidavit));

                        }
                        // Redraws the upload rows from the rebuilt map.
                        populateUploadLayout((LinearLayout)uploadProofsView.findViewById(R.id.proofsLayout));
                   } else {
                        msgDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(javaObject,"resDesc"));
                        msgDialog.show(app.getSupportFragmentManager(),"msgDetailDialog");
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Announces the titles again whenever the fragment becomes visible after being hidden.
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Cascades address selections. A new district resets the mandal and village spinners to their
     * prompts, clears their lists and requests mandals; a new mandal resets the villages and
     * requests them. Position 0 stops after the reset. Postal resets and requests are skipped
     * while same-as-permanent is checked, because copyPermanentToPostal has already filled those
     * spinners and its setSelection calls fire this listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> view, View v, int position, final long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + view.getTag());
            String distId, mandalId;
            if (view.getId() == R.id.districtSpinnerPerminant) {
                Utils.setSpinnerValues(app, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(app, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));

                permanentMandalList = null;
                permanentVillageList = null;

                // The prompt was chosen, so there is nothing to load after the reset.
                if (position <= 0) {
                    return;
                }

                // With the district at position 2, the id comes from districtList.get(1) and the
                // reply is tagged 503 for the permanent mandal spinner.
                distId = Utils.getString((JSONObject) districtList.get(position - 1), "id");
                app.getMeesevaMandalDetails(distId, 503, this);
            } else if (view.getId() == R.id.districtSpinner) {
                if (!isSameAsPostalChecked()){
                    Utils.setSpinnerValues(app, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));

                    postalMandalList = null;
                    postalVillageList = null;
                }
                if (position <= 0) return;

                if (!isSameAsPostalChecked()) {
                    distId = Utils.getString((JSONObject) districtList.get(position - 1), "id");
                    app.getMeesevaMandalDetails(distId, 504, this);
                }
                return;
            } else if (view.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(app, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                permanentVillageList = null;
                // Changing the permanent mandal unchecks same-as-permanent, so the postal copy no
                // longer claims to match.
                uncheckSameAddress();
                if (position <= 0) return;

                distId = Utils.getString((JSONObject) districtList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id");
                mandalId = Utils.getString((JSONObject) permanentMandalList.get(permanentMandalSpinner.getSelectedItemPosition() - 1), "id");

                app.getMeesevaVillageDetails(distId, mandalId, 505, this);
                return;
            } else if (view.getId() == R.id.mandalSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                    postalVillageList = null;
                }

                if (position <= 0) return;

                // The ids are read before the same-as-permanent check below, so a mirrored postal
                // selection is looked up but no request is sent.
                distId = Utils.getString((JSONObject) districtList.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                mandalId = Utils.getString((JSONObject) postalMandalList.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");

                if (!isSameAsPostalChecked()) {
                    app.getMeesevaVillageDetails(distId, mandalId, 506, this);
                }
                return;
            } else if (view.getId() != R.id.villageSpinnerPerminant) {
                return;
            }
            // Reached only for the permanent village spinner.
            uncheckSameAddress();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Copies the permanent address into the postal section. It selects the same district position,
     * shares the permanent mandal and village arrays as the postal lists, and refills the spinners
     * with their names behind a prompt so positions match. It then copies the text fields and
     * disables editing. It relies on the permanent lists being loaded.
     */
    private void copyPermanentToPostal() {
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());

        // The postal lists reference the same JSONArray objects as the permanent ones, so postal
        // lookups in submitApplication read the permanent entries.
        postalMandalList = permanentMandalList;
        List<String> mandalValues = Utils.getStringListFromJson(postalMandalList, "name");
        mandalValues.add(0, app.getString(R.string.select_mandal));
        Utils.setSpinnerValues(app, postalMandalSpinner, mandalValues);
        // Selection happens after the spinner is refilled, so the position points into the newly
        // copied names.
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());

        postalVillageList = permanentVillageList;
        List<String> villageValues = Utils.getStringListFromJson(postalVillageList, "name");
        villageValues.add(0, app.getString(R.string.select_village));
        Utils.setSpinnerValues(app, postalVillageSpinner, villageValues);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());

        postalDoorNumberInput.setText(doorNumberInput.getText().toString());

        // Setting the postal pin fires its watcher, which starts the server pincode check once six
        // characters are present.
        postalPinInput.setText(permanentPinInput.getText().toString());
        postalLocalityInput.setText(permanentLocalityInput.getText().toString());

        setPostalAddressEnabled(false);
    }
    /**
     * Enables or disables the postal spinners and fields and attaches or removes the click
     * listeners on their search overlays. onClick opens the search dialog for an overlay whatever
     * the spinner's enabled state, so the listeners have to be removed.
     */
    private void setPostalAddressEnabled(boolean isEnabled) {
        postalDistrictSpinner.setEnabled(isEnabled);
        postalMandalSpinner.setEnabled(isEnabled);
        postalVillageSpinner.setEnabled(isEnabled);

        View districtTV = rootView.findViewById(R.id.districtSpinnerTrans);
        if (isEnabled) {
            districtTV.setOnClickListener(this);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);
        } else {
            districtTV.setOnClickListener(null);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(null);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(null);
        }

        postalDoorNumberInput.setEnabled(isEnabled);
        postalPinInput.setEnabled(isEnabled);
        postalLocalityInput.setEnabled(isEnabled);
    }
    /**
     * Shows the postal section and fetches charges for the current courier choice, so the charges
     * panel has values before payment.
     */
    private void showPostalAddress() {
        postalAddressView.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);
        deliveryType = selectedDeliveryType();
        sendDeliveryRequest(deliveryType);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        TraceUtils.logE("Late Birth & Deatch Registration: ", "onSaveInstanceState: ");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Asks for confirmation only when the form is dirty and returns false otherwise.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Counts whole days between the picked date and today by dividing the millisecond gap by
     * 86,400,000. The picked date goes into dateTargetInput only when at least one day has passed,
     * so yesterday (1) is accepted and today (0) or a future date (negative) is rejected with a
     * toast.
     */
    public void printDifference(final Date dateOfBirth, final Date currentDate, final String enteredDate) {

        long diff = currentDate.getTime() - dateOfBirth.getTime();

        long millisPerDay = 24 * 60 * 60 * 1000;
        long daysDiff = diff / millisPerDay;
        TraceUtils.logE(logTag, "Elapsed days: " + daysDiff + ", Start: " + dateOfBirth + ", End: " + currentDate);
        if (daysDiff > 0) {
            dateTargetInput.setText(enteredDate);
        } else {
            app.showToast(app, app.getString(R.string.yasbmttw));
        }
    }

    /**
     * Callback for search results: selects the chosen position on the given spinner. For the
     * gender spinner the value is also written into the gender text field, looked up in
     * buildGenderList with position - 1, the same prompt offset as the other spinners.
     */
    @Override
    public void selectedPosition(final Integer position, final Spinner sp) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        // setSelection to a new position fires the spinner's item-selected listener, so address
        // cascades run as if the user had picked directly.
        sp.setSelection(position);
        try {
          if (sp.getId() == R.id.genderTypeSpinner) {
                genderInput.setText(Utils.getString((JSONObject) buildGenderList().get(position - 1), "name"));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Routes a pin field's keyboard action to onPinEditorAction with that field, whose tag names
     * its section.
     */
    public void setOnEditorActionListner(EditText pinET) {
        pinET.setOnEditorActionListener((v, actionId, event) -> {return onPinEditorAction(pinET, v, actionId, event);});
    }
    /**
     * Checking the other radio button fires the address group listener, which enables the postal
     * fields again.
     */
    private void uncheckSameAddress() {
        sameAsPermanentRadio.setChecked(false);
        differentAddressRadio.setChecked(true);
    }
    /**
     * Sends the postal pincode for server validation. The reply arrives in onFinish under
     * Constants.PINCODE_VALIDATOR and sets pincodeValid.
     */
    private void validatePincode(final String pincode) {
        String url = Utils.getPropertyValue(app, "domain");

        HTTPPostTask task = new HTTPPostTask(app, this);
        task.setSignatureEnable(true);
        // Caching is turned on with a key built from the service id and the pincode, so each
        // pincode has its own cache entry.
        task.setCacheType(1);
        task.setCacheParam(serviceId + "validate_pincode_" + pincode);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "151");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);

        TraceUtils.logE(logTag, "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("tid", "" + System.currentTimeMillis());
            paramObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            paramObject.put("channel", "ANDROID");
            paramObject.put("pincode", pincode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String inputJSON = paramObject.toString();

        task.userRequest(app.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, url, inputJSON);
    }

    /**
     * Looks up prefilled details for the entered non-availability application number and service
     * type; the reply arrives as request type 8642.
     */
    public void getCDMAandGHMCDetails(String serviceType) {

        String url = Utils.getPropertyValue(app, "domain");

        HTTPPostTask task = new HTTPPostTask(app, MeeSevaLateBirthAndDeathRegistration.this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "294");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);

        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("tid", "" + System.currentTimeMillis());
            paramObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            paramObject.put("channel", "ANDROID");
            paramObject.put("ServiceTypeId", serviceType);
            paramObject.put("nocApplicationNo", nonAvailabilityInput.getText().toString());

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String inputJSON = paramObject.toString();

        task.userRequest(app.getString(R.string.please_wait), 8642, url, inputJSON);

    }

    /**
     * Requests the server-held documents for the same application number; the reply arrives as
     * request type 8680, which rebuilds the upload list. This request uses capitalised "MobileNo"
     * and "Channel" keys, unlike getCDMAandGHMCDetails.
     */
    public void getDocument(String serviceType) {

        String url = Utils.getPropertyValue(app, "domain");

        HTTPPostTask task = new HTTPPostTask(app, MeeSevaLateBirthAndDeathRegistration.this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "295");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);

        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("tid", "" + System.currentTimeMillis());
            paramObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            paramObject.put("Channel", "ANDROID");
            paramObject.put("ServiceTypeId", serviceType);
            paramObject.put("nocApplicationNo", nonAvailabilityInput.getText().toString());

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String inputJSON = paramObject.toString();

        task.userRequest(app.getString(R.string.please_wait), 8680, url, inputJSON);

    }

    /**
     * Collects the views whose contents make up the dirty-check fingerprint; getCurrentText from
     * the parent class turns them into one string.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(aadhaarInput);
        views.add(applicantNameInput);
        views.add(fatherNameInput);
        views.add(motherNameInput);
        views.add(mobileInput);
        views.add(emailInput);
        views.add(optionGroup);
        return getCurrentText(views);
    }

    /**
     * The form counts as dirty when the fingerprint differs from the snapshot, ignoring case, or
     * once the inherited isDirty flag has been set. An exception while building the fingerprint
     * counts as not dirty.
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
     * Read by onItemSelected to skip postal cascades while the postal address mirrors the
     * permanent one.
     */
    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * Writes the details reply into the form. Each non-empty value is set into its field and that
     * field is disabled, so server-known data cannot be changed while empty ones stay editable.
     * The birth and death paths read different keys. A type of "N" then requests the server's
     * documents.
     */
    public void PopulateUserDetails(JSONObject javaObject){

        nacType=javaObject.optString("type");
        // optString returns "" rather than null for absent keys. Empty values are therefore
        // treated as missing: the certificate stays null and the fields below stay editable.
        causeOfDeath=javaObject.optString("causeofdeath");
        // An empty nacCertificate becomes null, so submitApplication falls back to the uploaded
        // non-availability id and the 8680 branch still asks for that upload.
        nacCertificate=javaObject.optString("nacCertificate").isEmpty() ? null : javaObject.optString("nacCertificate");
        if (isBirth){
            // Each block below writes and locks one field; an empty value skips both steps.
            if (!javaObject.optString("childFirstName").isEmpty()) {
                childNameInput.setText(javaObject.optString("childFirstName"));
                childNameInput.setEnabled(false);
            }
            if (!javaObject.optString("dateofBirth").isEmpty()) {
                childDobInput.setText(javaObject.optString("dateofBirth"));
                childDobInput.setEnabled(false);
            }
            if (!javaObject.optString("dateofBirth").isEmpty()) {
                childDobInput.setText(javaObject.optString("dateofBirth"));
                childDobInput.setEnabled(false);
            }
            if (!javaObject.optString("placeofBirth").isEmpty()) {
                placeOfBirthInput.setText(javaObject.optString("placeofBirth"));
                placeOfBirthInput.setEnabled(false);
            }
            if (!javaObject.optString("circle").isEmpty()) {
                circleInput.setText(javaObject.optString("circle"));
                circleInput.setEnabled(false);
            }
            if (!javaObject.optString("ward").isEmpty()) {
                wardInput.setText(javaObject.optString("ward"));
                wardInput.setEnabled(false);
            }
            if (!javaObject.optString("locality").isEmpty()) {
                localityInput.setText(javaObject.optString("locality"));
                localityInput.setEnabled(false);
            }
            if (!javaObject.optString("gender").isEmpty()) {
                genderInput.setText(javaObject.optString("gender"));
                genderInput.setEnabled(false);
            }
            if (!javaObject.optString("motherFirstName").isEmpty()) {
                motherNameInput.setText(javaObject.optString("motherFirstName"));
                motherNameInput.setEnabled(false);
            }
            if (!javaObject.optString("fatherFirstName").isEmpty()) {
                fatherNameInput.setText(javaObject.optString("fatherFirstName"));
                fatherNameInput.setEnabled(false);
            }
        }else {
            if (!javaObject.optString("deceasedName").isEmpty()) {
                deceasedNameInput.setText(javaObject.optString("deceasedName"));
                deceasedNameInput.setEnabled(false);
            }
            if (!javaObject.optString("dateofDeath").isEmpty()) {
                deathDateInput.setText(javaObject.optString("dateofDeath"));
                deathDateInput.setEnabled(false);
            }
            if (!javaObject.optString("placeofDeath").isEmpty()) {
                placeOfDeathInput.setText(javaObject.optString("placeofDeath"));
                placeOfDeathInput.setEnabled(false);
            }
            if (!javaObject.optString("deceasedAge").isEmpty()) {
                deceasedAgeInput.setText(javaObject.optString("deceasedAge"));
                deceasedAgeInput.setEnabled(false);
            }
            if (!javaObject.optString("medicallyCertified").isEmpty()) {
                medicallyCertifiedInput.setText(javaObject.optString("medicallyCertified"));
                medicallyCertifiedInput.setEnabled(false);
            }
            if (!javaObject.optString("typeofDeath").isEmpty() && javaObject.optString("typeofDeath") != null ) {
                causeOfDeathInput.setText(javaObject.optString("typeofDeath"));
                causeOfDeathInput.setEnabled(false);
            }
            if (!javaObject.optString("spouseName").isEmpty()) {
                spouseNameInput.setText(javaObject.optString("spouseName"));
                spouseNameInput.setEnabled(false);
            }
            if (!javaObject.optString("deceasedMobielNo").isEmpty()) {
                deceasedMobileInput.setText(javaObject.optString("deceasedMobielNo"));
                deceasedMobileInput.setEnabled(false);
            }
            if (!javaObject.optString("circle").isEmpty()) {
                circleInput.setText(javaObject.optString("circle"));
                circleInput.setEnabled(false);
            }
            if (!javaObject.optString("ward").isEmpty()) {
                wardInput.setText(javaObject.optString("ward"));
                wardInput.setEnabled(false);
            }
            if (!javaObject.optString("locality").isEmpty()) {
                localityInput.setText(javaObject.optString("locality"));
                localityInput.setEnabled(false);
            }
            // On the death path the place field takes the address at the time of death from this
            // key.
            if (!javaObject.optString("addressatthetimeofDeath").isEmpty()) {
                addressAtDeathInput.setText(javaObject.optString("addressatthetimeofDeath"));
                addressAtDeathInput.setEnabled(false);
            }

            if (!javaObject.optString("gender").isEmpty()) {
                genderInput.setText(javaObject.optString("gender"));
                genderInput.setEnabled(false);
            }
            if (!javaObject.optString("motherName").isEmpty()) {
                motherNameInput.setText(javaObject.optString("motherName"));
                motherNameInput.setEnabled(false);
            }
            if (!javaObject.optString("fatherName").isEmpty()) {
                fatherNameInput.setText(javaObject.optString("fatherName"));
                fatherNameInput.setEnabled(false);
            }

        }
        // Only type "N" triggers the document request; any other value, including an empty one,
        // leaves the upload list as onCreateView built it.
        if(nacType.equalsIgnoreCase("N")){
            getDocument(isBirth ? "01":"02");
        }

    }

    /**
     * The dialog gets this fragment as its parent; its continue view is handled in onClick's
     * continueSubmitTV branch, which closes the dialog and submits.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(app.getSupportFragmentManager(), "confirmDialog");
    }

}
