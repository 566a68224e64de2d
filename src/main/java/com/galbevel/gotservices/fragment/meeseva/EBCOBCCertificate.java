/*
 * Runs a step-by-step Meeseva application form for an EBC or OBC caste certificate, where the
 * "purpose" argument picks the category. The form moves from applicant details through the
 * permanent address, postal address and courier choice, caste details and document uploads, to the
 * charges and then a hand-off to payment. Sections appear one at a time. Each continue button
 * validates its own section, hides itself and reveals the next, and the pay button checks every
 * section again. Lookup lists come back asynchronously through onFinish, told apart by callback
 * id. They are kept in JSONArrays whose order matches the spinner entries after a leading prompt
 * item. submitApplication gathers all field values into one JSON body and passes it, with the
 * total charge, to the activity's payment options.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import androidx.core.text.HtmlCompat;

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
 * Fragment that serves as its own click, spinner-selection, date-set and search-result listener.
 * It is also passed as the callback to every HTTPPostTask and activity request, so onFinish and
 * onError receive every response and can tell them apart only by the numeric callback id.
 */
public class EBCOBCCertificate extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    private final String TAG = EBCOBCCertificate.class.getName();
    /**
     * Kept so that the continueSubmitTV click in onClick can close the same dialog instance that
     * showConfirmationDialog opened.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Assigned in onAttach from the host context. Every string lookup, toast, dialog and request
     * in this class goes through it, so none of them can run before the fragment is attached.
     */
    private TAppFolio appFolio;
    private OnFragmentInteractionListener listener;

    /**
     * Inflated only once. onCreateView returns this cached view on later calls, so the field
     * references and anything the user typed survive when the fragment's view is recreated.
     */
    private View rootView;
    private View userView, uploadProofsView, casteDetailView, permanentAddressView, postalAddressView, postalAddressLayout,
            paymentDetailsView;
    private Spinner relationSpinner, districtPostal, mandalPostal, villagePostal,
            districtPermanent, mandalPermanent, villagePermanent,
            issuedCastePast, casteClaimed, educationCert, purposeSpinner, religionSpinner;

    /**
     * Read from the fragment arguments in onCreateView. serviceId chooses the note text, and it is
     * also part of the pincode cache key.
     */
    private int serviceId;
    /**
     * Defaults to "EBC" when the argument is missing. It decides which caste fields are visible,
     * which upload keys are registered, the cache keys for the lookup lists, and the payment
     * action id.
     */
    private String serviceCategory;
    private String serviceTitle;
    private String deptTitle;

    private Button userContinueButton, addressContinueButtonPermanent, addressContinueButtonPostal,
            casteContinueButton, uploadDocContinueButton;
    private RadioGroup genderGroup, courierGroup, addressGroup;
    private TextInputLayout purposeLayout;
    private EditText purposeET, pinPermanent, pinPostal, applicationNumberET, emailET, doorNoPermanent,
            localityPermanent, localityPostal, doorNoPostal, applicantNameET, mobileET, familyIncomeET,
            aadhaarET, etDob, relationNameET;
    private TextView serviceCharge, deliveryCharge, totalCharge, userCharge, courierNoteTV, challanCharge;
    /**
     * Snapshot of the applicant fields, taken at the end of onCreateView after they are prefilled,
     * so prefilled values alone do not count as unsaved changes in isDirty.
     */
    private String initialViewData = "";
    /**
     * Each array holds the server objects in the same order as its spinner, minus the leading
     * prompt entry. Spinner position p therefore maps to index p - 1: picking the third entry
     * (position 2) reads index 1. Each array stays null until its response arrives.
     */
    private JSONArray relationsArray, districtsArray, mandalsPermanentArray, villagesPermanentArray,
            villagesPostalArray, mandalsPostalArray, religionsArray;
    private RadioButton courierRadio, sameAsPermanentRadio, noSameAddressRadio;
    /**
     * Set to this fragment in onCreateView and handed to launchSearch, so a pick made in the
     * search screen comes back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private LinearLayout addressDetailsLayout;
    private APIDao apiDao;
    /**
     * Last response handled for callback 501. The document-info icon passes it to
     * showDocumentListDialog. It is stored before resCode is checked and is null until that
     * response arrives.
     */
    private JSONObject responseJson;
    /**
     * Created on the first failed pincode check and reused after that, so repeated failures
     * re-show one dialog instead of stacking new ones.
     */
    private MessageDialog messageDialog;
    /**
     * Tag value put on the permanent continue button, the permanent pin field and the permanent
     * spinners. onClick compares a button's tag with it to tell apart the two buttons that share
     * the addressContinueButton id.
     */
    private final String permanentTag = "perminant";
    /**
     * Delivery code last sent for charges: "01" by default, or "02" once the courier radio is
     * checked (see getDeliveryTypeCode).
     */
    private String deliveryType = "01";
    /**
     * Changed only by the pincode validation response. validatePostalAddress requires it to be
     * true for a separately entered courier address.
     */
    private boolean pincodeValid = false;

    public EBCOBCCertificate() {
    }

    //Method to uncheck Same as permanent radio button, under this situation user has no same address.
    private void uncheckSameAsPostal() {
        // Checking the "no" radio in the same RadioGroup fires addressGroup's listener with that
        // id, which re-enables the postal fields through setPostalFieldsEnabled(true).
        sameAsPermanentRadio.setChecked(false);
        noSameAddressRadio.setChecked(true);
    }

    /**
     * Attached only to the permanent door, pin and locality fields. afterTextChanged also fires on
     * programmatic setText, so any change to these fields switches the postal address back to
     * separate entry, and a copied postal address can never go out of date.
     */
    private void watchAddressField(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                uncheckSameAsPostal();
            }
        });
    }

    /**
     * Mirrors the permanent address into the postal section. It reuses the permanent mandal and
     * village arrays rather than fetching them again, and rebuilds the postal spinners with the
     * same prompt-first layout, so permanent selection positions can be copied directly. It is
     * called from addressGroup's listener once the same-as radio is checked. When setSelection on
     * the postal district triggers onItemSelected, the isSameAsPostalChecked guards there skip the
     * reset and reload that would otherwise wipe these copies.
     */
    private void copyPermanentToPostal() {
        districtPostal.setSelection(districtPermanent.getSelectedItemPosition());


        // Plain reference assignment: from here on, both fields point to the same JSONArray
        // object.
        mandalsPostalArray = mandalsPermanentArray;
        List<String> listOfStrings = Utils.getStringListFromJson(mandalsPostalArray, "name");
        listOfStrings.add(0, appFolio.getString(R.string.select_mandal));
        Utils.setSpinnerValues(appFolio, mandalPostal, listOfStrings);
        mandalPostal.setSelection(mandalPermanent.getSelectedItemPosition());

        villagesPostalArray = villagesPermanentArray;
        listOfStrings = Utils.getStringListFromJson(villagesPostalArray, "name");
        listOfStrings.add(0, appFolio.getString(R.string.select_village));
        Utils.setSpinnerValues(appFolio, villagePostal, listOfStrings);
        villagePostal.setSelection(villagePermanent.getSelectedItemPosition());
        // Setting pinPostal to a six-digit pin fires its text watcher, which sends a pincode
        // validation request. If the server rejects the pin, onFinish unchecks same-as again.
        doorNoPostal.setText(doorNoPermanent.getText().toString());
        pinPostal.setText(pinPermanent.getText().toString());
        localityPostal.setText(localityPermanent.getText().toString());

        // The postal fields are locked while they mirror the permanent address, so the user cannot
        // edit the copy.
        setPostalFieldsEnabled(false);

    }

    /**
     * Enables or disables the postal address inputs. The transparent overlay views above the
     * postal spinners open a search screen in onClick, so giving them a null listener is what
     * turns off search-based selection while the fields are locked.
     */
    private void setPostalFieldsEnabled(boolean enabled) {
        districtPostal.setEnabled(enabled);
        mandalPostal.setEnabled(enabled);
        villagePostal.setEnabled(enabled);
        View districtSpinnerTrans = rootView.findViewById(R.id.districtSpinnerTrans);
        if (enabled) {
            districtSpinnerTrans.setOnClickListener(this);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);
        } else {
            districtSpinnerTrans.setOnClickListener(null);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(null);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(null);
        }

        doorNoPostal.setEnabled(enabled);
        pinPostal.setEnabled(enabled);
        localityPostal.setEnabled(enabled);
    }


    /**
     * Fetches the caste-claim list. The response comes back as callback 9, which fills
     * casteClaimed and also starts requestReligions. The only call shown here is from the
     * relationship response (callback 526), so the three lists load in a chain. The cache key
     * includes serviceCategory, so EBC and OBC lists are cached under different keys.
     */
    private void requestCasteClaims() {
        String url = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(0);
        httpPostTask.setCacheParam("meeseva_ebc_obc_caste_claim_" + serviceCategory + "21");
        httpPostTask.disableProgress();

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "21");
        // Both the headers and the body are rebuilt for each call. "tid" is the current time in
        // milliseconds, so every request carries a new value.
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);

        TraceUtils.logE(TAG, "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("tid", System.currentTimeMillis() + "");
            jsonRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonRequest.put("channel", "ANDROID");
            jsonRequest.put("Service", serviceCategory);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestString = jsonRequest.toString();
        // Callback id 9 sends the reply to the caste-claim case in onFinish.
        httpPostTask.userRequest(
                appFolio.getString(R.string.please_wait),
                9, url, requestString);
    }

    /**
     * Fetches the religion list, which comes back as callback 10 and fills religionSpinner.
     * onCreateView calls it directly and the caste-claim response calls it again, so it can arrive
     * more than once. Each arrival replaces religionsArray and the spinner entries.
     */
    private void requestReligions() {
        String url = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_ebc_obc_religions_" + serviceCategory + "22");
        httpPostTask.disableProgress();

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "22");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);

        TraceUtils.logE(TAG, "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("tid", System.currentTimeMillis() + "");
            jsonRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonRequest.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestString = jsonRequest.toString();
        // Callback id 10 sends the reply to the religion case in onFinish.
        httpPostTask.userRequest(
                appFolio.getString(R.string.please_wait),
                10, url, requestString);
    }

    /**
     * Returns "02" only when the courier radio is the checked button. Any other state, including
     * no selection, gives "01".
     */
    private String getDeliveryTypeCode() {
        return courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox ? "02" : "01";
    }

    /**
     * Asks the server for the charges of the given delivery type. The reply comes back as callback
     * 7 and is shown by showCharges. This runs when the postal section is first shown, when the
     * courier choice changes, and when the delivery type spinner changes.
     */
    private void requestCertificateDelivery(String deliveryType) {
        String url = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "5");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);

        TraceUtils.logE(TAG, "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("tid", System.currentTimeMillis() + "");
            jsonRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonRequest.put("channel", "ANDROID");
            jsonRequest.put("Service", serviceCategory);
            jsonRequest.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestString = jsonRequest.toString();
        httpPostTask.userRequest(
                appFolio.getString(R.string.please_wait),
                7, url, requestString);

    }

    /**
     * Checks the caste section in a fixed order and stops at the first failure, showing a toast or
     * a field error. A spinner position of 0 or less means only the prompt is selected. The
     * visibility checks follow onCreateView: EBC validates the free-text purpose, while OBC
     * validates the education-certificate and purpose spinners. Religion and family income are
     * checked for both.
     */
    private boolean validateCasteSection() {
        //1. Validate Issued caste in past spinner
        if (issuedCastePast.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_issued_caste_in_past));
            scrollToCasteTitle();
            return false;
        }

        //2. Validate caste claimed by family
        if (casteClaimed.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_caste_claimed));
            scrollToCasteTitle();
            return false;
        }

        //3. Validate caste contents in education certificate
        if (educationCert.getVisibility() == View.VISIBLE && educationCert.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_education_certificate_cotains_caste));
            scrollToCasteTitle();
            return false;
        }
        //4. Validate purpose of caste certificate
        if (purposeSpinner.getVisibility() == View.VISIBLE && purposeSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_purpose_of_caste_certificate));
            scrollToCasteTitle();
            return false;
        }

        //5. Validate purpose of caste certificate
        if (purposeLayout.getVisibility() == View.VISIBLE) {

            if (TextUtils.isEmpty(purposeET.getText().toString().trim())) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_purpose_of_caste_certificate));
                purposeET.requestFocus();
                return false;
            }

            // The trimmed purpose needs at least two characters: "a" fails here and "ab" passes.
            if (purposeET.getText().toString().trim().length() < 2) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.purpose_of_caste_certificate_shd_hav_3_chars));
                purposeET.requestFocus();
                return false;
            }
            if (purposeET.getText().toString().trim().startsWith(".")) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.purpose_of_caste_certificate_shd_not_start_with_dot));
                purposeET.requestFocus();
                return false;
            }
            // Rejects text with more than one dot. For "ab.c.d" the first dot is at 2 and the
            // second at 4, so it fails. For "ab.c" the second search returns -1, so it passes.
            // With no dot, both indexes are -1. firstDotOccur cannot be 0 here, because a leading
            // dot was already rejected above.
            try {
                int firstDotOccur = purposeET.getText().toString().trim().indexOf(".");
                int secondDotOccur = purposeET.getText().toString().trim().indexOf(".", firstDotOccur + 1);

                if (firstDotOccur > 0 && secondDotOccur > firstDotOccur) {
                    appFolio.showToast(appFolio, appFolio.getString(R.string.purpose_of_caste_certificate_shd_not_hav_more_than_one_dot));
                    purposeET.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }

        //6. Validate Religion
        if (religionSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_religion));
            scrollToCasteTitle();
            return false;
        }

        //7. Validate family income
        if (TextUtils.isEmpty(familyIncomeET.getText().toString().trim())) {
            familyIncomeET.setError(appFolio.getString(R.string.p_e_family_income));
            familyIncomeET.requestFocus();
            return false;
        }

        // Text that is not a number, or does not fit in an int, makes parseInt throw
        // NumberFormatException. That is not caught here. It reaches the catch in onClick, which
        // logs it, and the section does not advance. Zero and negative values get the field error.
        if (Integer.parseInt(familyIncomeET.getText().toString().trim()) <= 0) {
            familyIncomeET.setError(appFolio.getString(R.string.p_e_family_income));
            familyIncomeET.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Checks the permanent address in order and stops at the first failure. District, mandal and
     * village must be past the prompt. The door number must be non-empty and contain a digit, the
     * locality must pass Utils.isHavingAtleaseOneChar, and the pin must pass Utils.isPINValid.
     * Unlike the postal pin, there is no server serviceability check on this pin.
     */
    private boolean validatePermanentAddress() {
        //1. Validate Distirct selection
        if (districtPermanent.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_district));
            return false;
        }

        //2. Validate Mandal selection
        if (mandalPermanent.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mandal));
            return false;
        }

        //3. validate village selection
        if (villagePermanent.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_village_ward));
            return false;
        }

        //Validate Door number
        if (TextUtils.isEmpty(doorNoPermanent.getText().toString().trim())) {
            doorNoPermanent.setError(appFolio.getString(R.string.p_e_door_number));
            doorNoPermanent.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(doorNoPermanent.getText().toString().trim())) {
            doorNoPermanent.setError(appFolio.getString(R.string.door_number_shld_have_atlst_1_number));
            doorNoPermanent.requestFocus();
            return false;
        }

        //Validate Locality
        if (TextUtils.isEmpty(localityPermanent.getText().toString().trim())) {
            localityPermanent.setError(appFolio.getString(R.string.p_e_landmark_locality));
            localityPermanent.requestFocus();
            return false;
        }

        if (!Utils.isHavingAtleaseOneChar(localityPermanent.getText().toString().trim())) {
            localityPermanent.setError(appFolio.getString(R.string.landmark_locality_should_have_atlease_one_character));
            localityPermanent.requestFocus();
            return false;
        }

        //4. Validate Pin code
        if (TextUtils.isEmpty(pinPermanent.getText().toString().trim())) {
            pinPermanent.setError(appFolio.getString(R.string.p_e_pin_code));
            pinPermanent.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(pinPermanent.getText().toString().trim())) {
            pinPermanent.setError(appFolio.getString(R.string.p_e_valid_pin_code));
            pinPermanent.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validatePostalAddress() {

        // Without courier delivery no postal address is collected, and submitApplication sends the
        // permanent address in the postal fields instead.
        if (courierRadio.isChecked() == false) {
            return true;
        }

        // With same-as checked, the postal values are not read, because submitApplication takes
        // them from the permanent address.
        if (sameAsPermanentRadio.isChecked()) {
            return true;
        }

        //1. Validate Distirct selection
        if (districtPostal.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_district));
            return false;
        }

        //2. Validate Mandal selection
        if (mandalPostal.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mandal));
            return false;
        }

        //3. validate village selection
        if (villagePostal.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_village_ward));
            return false;
        }

        //Validate Door number
        if (TextUtils.isEmpty(doorNoPostal.getText().toString().trim())) {
            doorNoPostal.setError(appFolio.getString(R.string.p_e_door_number));
            doorNoPostal.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(doorNoPostal.getText().toString().trim())) {
            doorNoPostal.setError(appFolio.getString(R.string.door_number_shld_have_atlst_1_number));
            doorNoPostal.requestFocus();
            return false;
        }

        //Validate Postal LOcality
        if (TextUtils.isEmpty(localityPostal.getText().toString().trim())) {
            localityPostal.setError(appFolio.getString(R.string.p_e_landmark_locality));
            localityPostal.requestFocus();
            return false;
        }

        if (!Utils.isHavingAtleaseOneChar(localityPostal.getText().toString().trim())) {
            localityPostal.setError(appFolio.getString(R.string.landmark_locality_should_have_atlease_one_character));
            localityPostal.requestFocus();
            return false;
        }

        //4. Validate Pin code
        if (TextUtils.isEmpty(pinPostal.getText().toString().trim())) {
            pinPostal.setError(appFolio.getString(R.string.p_e_pin_code));
            pinPostal.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(pinPostal.getText().toString().trim())) {
            pinPostal.setError(appFolio.getString(R.string.p_e_valid_pin_code));
            pinPostal.requestFocus();
            return false;
        }

        //5. Check pin code being serviceable
        if (!pincodeValid) {
            pinPostal.setError(appFolio.getString(R.string.courier_not_available));
            pinPostal.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * totalCharge is filled only by showCharges after a successful charges response, so empty text
     * means no charges have loaded for any delivery type yet.
     */
    private boolean validateDeliveryType() {
        if (TextUtils.isEmpty(totalCharge.getText())) {
            appFolio.showToast(appFolio, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Checks the applicant section in order and stops at the first failure. The Aadhaar check is
     * left entirely to Utils.isValidAadhaar, which reports its own error, so nothing more is shown
     * here when it fails.
     */
    private boolean validateApplicantDetails() { // Validate Aadhar

        //1. Validate Aadhar
        if (!Utils.isValidAadhaar(appFolio, aadhaarET, false)) {
            return false;
        }

        //2. Validate applicant name
        if (TextUtils.isEmpty(applicantNameET.getText().toString().trim())) {
            applicantNameET.setError(appFolio.getString(R.string.p_e_applicant_name));
            applicantNameET.requestFocus();
            return false;
        }

        //3. Validate relation ship
        if (relationSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_relation));
            return false;
        }

        //4. Validate relation name
        if (TextUtils.isEmpty(relationNameET.getText().toString().trim())) {
            if (!"SELF".equalsIgnoreCase(getSelectedRelationName().trim())) {
                relationNameET.setError(appFolio.getString(R.string.p_s_relation));
                userView.findViewById(R.id.titleApplicantTV).setFocusable(true);
                userView.findViewById(R.id.titleApplicantTV).setFocusableInTouchMode(true);
                userView.findViewById(R.id.titleApplicantTV).requestFocus();
                return false;
            }
        }

        //5. Validate mobile number
        if (!Utils.isMobileNumberValid(mobileET.getText().toString().trim())) {
            mobileET.setError(appFolio.getString(R.string.p_e_valid_mobile_number));
            mobileET.requestFocus();
            return false;
        }

        //6. Validate Email
        if (!Utils.isEmailAddressValid(emailET.getText().toString().trim())) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.error_invalid_email));
            emailET.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Maps the relation spinner position to its relationsArray entry at position - 1 and returns
     * that entry's "name". Position 0 gives index -1. That, or any other failed lookup such as
     * relationsArray still being null, is caught and returns "".
     */
    public String getSelectedRelationName() {
        try {
            return Utils.getString((JSONObject) relationsArray.get(relationSpinner.getSelectedItemPosition() - 1), "name");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }


    /**
     * For callback 501, the error is shown through showResDescMsg. Every other callback id shows
     * it as a toast.
     */
    @Override
    public void onError(String error, int callbackId) {
        try {
            if (callbackId == 501) {
                appFolio.showResDescMsg(error, true);
            } else {
                appFolio.showToast(appFolio, error);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Handles every response by callback id. Each case returns early when obj is null and treats
     * resCode "000" as success. Most failure branches first remove any existing message dialog by
     * tag, then show the server's resDesc in a new one. Any parse or cast exception is caught at
     * the bottom and logged, leaving the form as it was.
     */
    @Override
    public void onFinish(Object obj, int callbackId) {
        try {
            switch (callbackId) {
                case 501:
                    if (obj == null) {
                        return;
                    }
                    // Kept in responseJson for the document list dialog, whatever resCode turns
                    // out to be.
                    responseJson = new JSONObject(obj.toString());
                    String resCode = responseJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        String applicationNo = Utils.getString(responseJson, "applicationNo");
                        setApplicationNumber(applicationNo);
                    } else {
                        // A failed 501 response is reported through
                        // Utils.logServiceBlockToFirebase with the service title before the
                        // message is shown.
                        Utils.logServiceBlockToFirebase(appFolio, serviceTitle);
                        appFolio.showResDescMsg(responseJson, "resDesc", true);
                    }
                    break;
                case 502:
                    if (obj == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "District list: " + obj.toString());
                    JSONObject districtResponse = new JSONObject(obj.toString());
                    resCode = districtResponse.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        // One list feeds both district spinners, so a position in either spinner
                        // maps into the single districtsArray.
                        districtsArray = districtResponse.optJSONArray("districtdetails");
                        String key = "name";
                        List<String> items = Utils.getStringListFromJson(districtsArray, key);
                        items.add(0, appFolio.getString(R.string.district_star));
                        Utils.setSpinnerValues(appFolio, districtPermanent, items);
                        Utils.setSpinnerValues(appFolio, districtPostal, items);
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog mf = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(districtResponse, "resDesc"));
                        mf.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                // Case 503 fills the permanent mandal spinner and 504 the postal one, matching the
                // ids passed from onItemSelected.
                case 503:
                case 504:
                    if (obj == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "Mandal list: " + obj.toString());
                    JSONObject responseObj = new JSONObject(obj.toString());
                    resCode = responseObj.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        List<String> items;
                        String key = "name";
                        if (callbackId == 503) {
                            mandalsPermanentArray = responseObj.optJSONArray("mandals");
                            items = Utils.getStringListFromJson(mandalsPermanentArray, key);
                            items.add(0, appFolio.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appFolio, mandalPermanent, items);
                        } else {
                            mandalsPostalArray = responseObj.optJSONArray("mandals");
                            items = Utils.getStringListFromJson(mandalsPostalArray, key);
                            items.add(0, appFolio.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appFolio, mandalPostal, items);
                        }
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog mf = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(responseObj, "resDesc"));
                        mf.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                // Case 505 fills the permanent village spinner and 506 the postal one, matching
                // the ids passed from onItemSelected.
                case 505:
                case 506:
                    if (obj == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "Village list: " + obj.toString());
                    JSONObject villageObj = new JSONObject(obj.toString());
                    resCode = villageObj.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        List<String> items;
                        String key = "name";
                        if (callbackId == 505) {
                            villagesPermanentArray = villageObj.optJSONArray("villages");
                            items = Utils.getStringListFromJson(villagesPermanentArray, key);
                            items.add(0, appFolio.getString(R.string.select_village));
                            Utils.setSpinnerValues(appFolio, villagePermanent, items);
                        } else {
                            villagesPostalArray = villageObj.optJSONArray("villages");
                            items = Utils.getStringListFromJson(villagesPostalArray, key);
                            items.add(0, appFolio.getString(R.string.select_village));
                            Utils.setSpinnerValues(appFolio, villagePostal, items);
                        }
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog mf = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(villageObj, "resDesc"));
                        mf.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 526: {
                    if (obj == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "Relationship list for : " + serviceCategory + ": " + obj.toString());
                    // The caste-claim request goes out before resCode is checked, so the chain
                    // continues even when the relationship list fails.
                    requestCasteClaims();
                    JSONObject resMsgJson = new JSONObject(obj.toString());
                    resCode = resMsgJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        relationsArray = resMsgJson.optJSONArray("relationDetail");
                        List<String> listData = Utils.getStringListFromJson(relationsArray, "name");
                        listData.add(0, appFolio.getString(R.string.relation));
                        Utils.setSpinnerValues(appFolio, relationSpinner, listData);
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog mf = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(resMsgJson, "resDesc"));
                        mf.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;
                case 9: {
                    if (obj == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "Caste claim list for : " + serviceCategory + ": " + obj.toString());
                    // As in case 526, the next request in the chain (religions) goes out before
                    // this response is checked.
                    requestReligions();
                    JSONObject resMsgJson = new JSONObject(obj.toString());
                    resCode = resMsgJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        JSONArray casteArray = resMsgJson.optJSONArray("casteDetail");
                        // Caste-claim entries are labelled with their "id" field rather than a
                        // name, so the spinner text that submitApplication sends as CasteClaimed
                        // is that id.
                        List<String> listData = Utils.getStringListFromJson(casteArray, "id");
                        listData.add(0, appFolio.getString(R.string.caste_claimed));
                        Utils.setSpinnerValues(appFolio, casteClaimed, listData);
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog mf = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(resMsgJson, "resDesc"));
                        mf.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;
                case 10: {
                    if (obj == null) {
                        return;
                    }
                    TraceUtils.logE(TAG, "Caste religions for : " + serviceCategory + ": " + obj.toString());
                    JSONObject resMsgJson = new JSONObject(obj.toString());
                    resCode = resMsgJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        // religionsArray is indexed by religionSpinner position - 1 in
                        // submitApplication.
                        religionsArray = resMsgJson.optJSONArray("religionDetail");
                        List<String> listData = Utils.getStringListFromJson(religionsArray, "name");
                        listData.add(0, appFolio.getString(R.string.caste_religion));
                        Utils.setSpinnerValues(appFolio, religionSpinner, listData);
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog mf = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(resMsgJson, "resDesc"));
                        mf.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;
                case 7: {
                    if (obj == null) {
                        return;
                    }

                    JSONObject resMsgJson = new JSONObject(obj.toString());
                    resCode = resMsgJson.optString("resCode");
                    // On success the charge labels and the courier note are filled in. On failure
                    // they keep their previous text, which is empty if no charges have loaded yet.
                    if ("000".equalsIgnoreCase(resCode)) {
                        showCharges(resMsgJson);
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog mf = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(resMsgJson, "resDesc"));
                        mf.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;

                // Handles the pincode serviceability response requested from the postal pin
                // watcher.
                case Constants.PINCODE_VALIDATOR:
                    if (obj == null) {
                        return;
                    }

                    TraceUtils.logE(TAG, "Pincode Response: " + obj.toString());
                    JSONObject resJson = new JSONObject(obj.toString());
                    resCode = resJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        // Marks the pin as serviceable and shows a tick icon next to the pin
                        // field.
                        pincodeValid = true;
                        pinPostal.setError(null);
                        pinPostal.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                    } else {
                        // When a rejected pin came from copying the permanent address, same-as is
                        // unchecked, so the user has to enter a different postal address.
                        if (addressGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                            uncheckSameAsPostal();
                        }
                        pinPostal.setError(null);
                        pinPostal.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                        // The dialog is built from the first failed response only. Later failures
                        // re-show it if it is not visible, with that first message.
                        if (messageDialog == null) {
                            messageDialog = appFolio.showResDescMsgs(resJson, "resDesc");
                        }
                        if (!messageDialog.isVisible()) {
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }

                        pincodeValid = false;
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Returns true when the applicant fields differ from the snapshot (compared ignoring case) or
     * when the inherited isDirty flag is set. onClick sets that flag after the first applicant
     * step passes. An exception counts as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialViewData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Collects only the applicant section views. Changes to the address, caste and upload sections
     * do not affect this string and are covered only by the isDirty flag.
     */
    public String getViewsDataForPrimary() {

        ArrayList<View> views = new ArrayList<>();
        views.add(aadhaarET);
        views.add(applicantNameET);
        views.add(mobileET);
        views.add(emailET);
        views.add(genderGroup);
        views.add(relationNameET);
        views.add(relationSpinner);

        return getCurrentText(views);
    }

    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * The title is made focusable first, because requestFocus has no effect on a view that cannot
     * take focus. Once focused, the enclosing scroll brings the caste section into view.
     */
    private void scrollToCasteTitle() {
        TextView titleTV = casteDetailView.findViewById(R.id.titleTV);
        titleTV.findViewById(R.id.titleTV).setFocusable(true);
        titleTV.setFocusableInTouchMode(true);
        titleTV.requestFocus();
    }

    /**
     * Shows the postal section and requests charges for the current delivery type. If the caste
     * section is already visible (the user confirmed the permanent address again after moving on),
     * the postal continue button is hidden so the step sequence is not repeated.
     */
    private void showPostalAddress() {
        postalAddressView.setVisibility(View.VISIBLE);
        addressContinueButtonPostal.setVisibility(View.VISIBLE);
        deliveryType = getDeliveryTypeCode();
        requestCertificateDelivery(deliveryType);
        if (casteDetailView.getVisibility() == View.VISIBLE) {
            addressContinueButtonPostal.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the submission body with top-level ids plus four objects: Profile (applicant data and
     * both addresses as ids), Charge (amounts read back from the charge labels), Certificate and
     * Document (upload file ids). Any exception is logged, and the payment screen is not launched.
     * An example is a spinner still at its prompt, which gives index -1, or a lookup array that is
     * still null.
     */
    private void submitApplication() {
        JSONObject jsonObject = new JSONObject();
        // This local value shadows the field and is recomputed from the courier radio group at
        // submit time.
        String deliveryType = getDeliveryTypeCode();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("Channel", "ANDROID");
            jsonObject.put("Service", serviceCategory);
            // The same application number is sent as both DocumentRefNumbers and ApplicationNo.
            jsonObject.put("DocumentRefNumbers", applicationNumberET.getText().toString());
            jsonObject.put("ApplicationNo", applicationNumberET.getText().toString());
            jsonObject.put("ApplicantName", applicantNameET.getText().toString());

            JSONObject userDetails = new JSONObject();
            userDetails.put("Relation", Utils.getString((JSONObject) relationsArray.get(relationSpinner.getSelectedItemPosition() - 1), "id"));
            userDetails.put("RationCardNo", "");
            userDetails.put("FatherName", relationNameET.getText().toString());
            userDetails.put("DateOfBirth", etDob.getText().toString());
            userDetails.put("EmailID", emailET.getText().toString());
            userDetails.put("PhoneNo", mobileET.getText().toString());
            userDetails.put("AadhaarNo", aadhaarET.getText().toString());

            userDetails.put("PermanentDoorNo", doorNoPermanent.getText().toString());
            userDetails.put("PermanentLocality", localityPermanent.getText().toString());
            userDetails.put("PermanentPincode", pinPermanent.getText().toString());

            // Permanent district, mandal and village ids come from their arrays at spinner
            // position - 1.
            JSONObject pAddDistrict = districtsArray.getJSONObject(districtPermanent.getSelectedItemPosition() - 1);
            JSONObject pAddMandal = mandalsPermanentArray.getJSONObject(mandalPermanent.getSelectedItemPosition() - 1);
            JSONObject pAddVillage = villagesPermanentArray.getJSONObject(villagePermanent.getSelectedItemPosition() - 1);
            TraceUtils.logE(TAG, "Selected Perminant JSONS: District: " + pAddDistrict + "\nMandal: " + pAddMandal + "\nVillage: " + pAddVillage);
            userDetails.put("PermanentDistrict", Utils.getString(pAddDistrict, "id"));
            userDetails.put("PermanentMandal", Utils.getString(pAddMandal, "id"));
            userDetails.put("PermanentVillage", Utils.getString(pAddVillage, "id"));
            // The state id is always the constant "02".
            userDetails.put("StateId", "02");

            userDetails.put("remarks", "");

            // Any checked radio other than male, including none, gives "F".
            userDetails.put("Gender", genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");

            // AddressFlag is "Y" only for courier delivery with same-as checked, and then the
            // postal fields repeat the permanent ones. Every other case sends "N". Without a
            // courier, the permanent values still fill the postal fields.
            if (courierRadio.isChecked() && sameAsPermanentRadio.isChecked()) {
                jsonObject.put("AddressFlag", "Y");

                userDetails.put("PostalDoorNo", doorNoPermanent.getText().toString());
                userDetails.put("PostalLocality", localityPermanent.getText().toString());
                userDetails.put("PostalPincode", pinPermanent.getText().toString());
                TraceUtils.logE(TAG, "Selected Postal JSONS: District: " + pAddDistrict + "\nMandal: " + pAddMandal + "\nVillage: " + pAddVillage);
                userDetails.put("PostalDistrict", Utils.getString(pAddDistrict, "id"));
                userDetails.put("PostalMandal", Utils.getString(pAddMandal, "id"));
                userDetails.put("PostalVillage", Utils.getString(pAddVillage, "id"));
            } else {
                jsonObject.put("AddressFlag", "N");
                if (courierRadio.isChecked()) {
                    // Courier with a separate postal address: ids come from the postal arrays, and
                    // districtsArray is shared with the permanent spinner.
                    JSONObject paAddDistrict = districtsArray.getJSONObject(districtPostal.getSelectedItemPosition() - 1);
                    JSONObject paAddMandal = mandalsPostalArray.getJSONObject(mandalPostal.getSelectedItemPosition() - 1);
                    JSONObject paAddVillage = villagesPostalArray.getJSONObject(villagePostal.getSelectedItemPosition() - 1);
                    userDetails.put("PostalDoorNo", doorNoPostal.getText().toString());
                    userDetails.put("PostalLocality", localityPostal.getText().toString());
                    userDetails.put("PostalPincode", pinPostal.getText().toString());
                    TraceUtils.logE(TAG, "Selected Postal JSONS: District: " + paAddDistrict + "\nMandal: " + paAddMandal + "\nVillage: " + paAddVillage);
                    userDetails.put("PostalDistrict", Utils.getString(paAddDistrict, "id"));
                    userDetails.put("PostalMandal", Utils.getString(paAddMandal, "id"));
                    userDetails.put("PostalVillage", Utils.getString(paAddVillage, "id"));

                } else {
                    userDetails.put("PostalDoorNo", doorNoPermanent.getText().toString());
                    userDetails.put("PostalLocality", localityPermanent.getText().toString());
                    userDetails.put("PostalPincode", pinPermanent.getText().toString());
                    TraceUtils.logE(TAG, "Selected Postal JSONS: District: " + pAddDistrict + "\nMandal: " + pAddMandal + "\nVillage: " + pAddVillage);
                    userDetails.put("PostalDistrict", Utils.getString(pAddDistrict, "id"));
                    userDetails.put("PostalMandal", Utils.getString(pAddMandal, "id"));
                    userDetails.put("PostalVillage", Utils.getString(pAddVillage, "id"));
                }
            }

            JSONObject chargeDetails = new JSONObject();
            // Matches the "symbol space" prefix that showCharges writes, so "<symbol> 85" becomes
            // "85". replaceAll treats this string as a regular expression. FamilyIncome is typed
            // by the user and normally has no prefix.
            String rupeeStr = appFolio.getString(R.string.rupee_symbol) + " ";
            chargeDetails.put("FamilyIncome", familyIncomeET.getText().toString().replaceAll(rupeeStr, ""));
            chargeDetails.put("ServiceCharge", serviceCharge.getText().toString().replaceAll(rupeeStr, ""));
            chargeDetails.put("UserCharge", userCharge.getText().toString().replaceAll(rupeeStr, ""));
            chargeDetails.put("PostalCharge", deliveryCharge.getText().toString().replaceAll(rupeeStr, ""));
            chargeDetails.put("TotalAmount", totalCharge.getText().toString().replaceAll(rupeeStr, ""));

            JSONObject certDetails = new JSONObject();
            certDetails.put("DeliveryType", deliveryType);
            // The issued-in-past and caste-claimed values are the selected spinner texts
            // themselves, not looked-up ids.
            certDetails.put("IssuedCasteCertificateInPast", issuedCastePast.getSelectedItem().toString());
            certDetails.put("CasteClaimed", casteClaimed.getSelectedItem().toString());
            certDetails.put("CasteCategory", serviceCategory);

            if (educationCert.getVisibility() == View.VISIBLE) {
                certDetails.put("EducationCertificateContainsCaste", educationCert.getSelectedItem().toString());
            }

            if (purposeSpinner.getVisibility() == View.VISIBLE) {
                // OBC purpose spinner: position 1 sends "02" and position 2 sends "01". Any other
                // position adds no purpose.
                if (purposeSpinner.getSelectedItemPosition() == 1) {
                    certDetails.put("PurposeofCasteCertificate", "02");
                } else if (purposeSpinner.getSelectedItemPosition() == 2) {
                    certDetails.put("PurposeofCasteCertificate", "01");
                }
            } else if (purposeET.getVisibility() == View.VISIBLE) {
                certDetails.put("PurposeofCasteCertificate", purposeET.getText().toString());
            }

            // Religion id comes from religionsArray at position - 1.
            JSONObject selectedReligion = religionsArray.getJSONObject(religionSpinner.getSelectedItemPosition() - 1);
            if (selectedReligion != null) {
                certDetails.put("Religion", Utils.getString(selectedReligion, "id"));
            }

            JSONObject uploadDocsJson = new JSONObject();
            // OBC starts with three empty document keys and EBC with one. The loop then adds each
            // registered upload key with its file id, replacing any empty key of the same name.
            if ("OBC".equalsIgnoreCase(serviceCategory)) {
                uploadDocsJson.put("DocApplicationform", "");
                uploadDocsJson.put("DocIDProof", "");
                uploadDocsJson.put("DocProperty", "");

            } else {
                uploadDocsJson.put("DocIDProof", "");
            }
            // uploadKeyLabels is the static map filled in onCreateView for the current category.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                uploadDocsJson.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }

            jsonObject.put("Profile", userDetails);
            jsonObject.put("Charge", chargeDetails);
            jsonObject.put("Certificate", certDetails);
            jsonObject.put("Document", uploadDocsJson);

            TraceUtils.logE(TAG, "Complete Json for EBCOBC Transaction number: \n" + jsonObject.toString());
            // The amount passed to payment is the same prefix-stripped total as TotalAmount.
            String formatedAmount = totalCharge.getText().toString().replaceAll(rupeeStr, "");

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(formatedAmount);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberET.getText().toString());
            // ActionId is "23" for EBC and "25" for OBC. Any other category leaves it unset.
            if ("EBC".equalsIgnoreCase(serviceCategory)) {
                paymentValues.setActionId("23");
            } else if ("OBC".equalsIgnoreCase(serviceCategory)) {
                paymentValues.setActionId("25");
            }
            appFolio.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Fills the charge labels from a successful charges response. optInt gives 0 for missing
     * amounts. The total is the sum of the four parts, for example 35 + 10 + 0 + 40 = 85, shown as
     * the rupee symbol, a space and 85. Locale.US keeps the digits ASCII, and submitApplication
     * later strips the prefix from this text. The courier note names the delivery charge only when
     * the courier radio is checked.
     */
    private void showCharges(JSONObject resMsgJson) {
        if (resMsgJson == null) {
            return;
        }

        int serviceAmount = resMsgJson.optInt("serviceAmount");
        int userCharges = resMsgJson.optInt("userCharges");
        int deliveryCharges = resMsgJson.optInt("deliveryCharges");
        int challanAmount = resMsgJson.optInt("challanAmount");

        if (courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteTV.setText(appFolio.getString(R.string.courier_yes_hint, deliveryCharges + ""));
        } else {
            courierNoteTV.setText(appFolio.getString(R.string.courier_no_hint));
        }

        serviceCharge.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), serviceAmount));
        challanCharge.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), challanAmount));
        deliveryCharge.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), deliveryCharges));
        userCharge.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), userCharges));
        totalCharge.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), serviceAmount + 0 + userCharges + challanAmount + deliveryCharges));
    }

    /**
     * A new dialog is made on each call, with this fragment as its parent. onClick handles
     * continueSubmitTV by closing this dialog and calling submitApplication.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    private void setApplicationNumber(String applicationNo) {
        applicationNumberET.setText(applicationNo);
    }

    /**
     * Hides the soft keyboard, then branches on the clicked view's id. Search overlays open
     * launchSearch using the spinner's item at position 0 as the title and the matching JSON
     * array, and return early when the spinner has no items yet. Any exception is logged.
     */
    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();

            int id = v.getId();
            if (id == R.id.districtSpinnerPerminantTras) {
                Object districtParent = districtPermanent.getItemAtPosition(0);
                if (districtParent == null) {
                    return;
                }
                appFolio.launchSearch(districtParent.toString(), districtsArray, spinnerCallback, districtPermanent);
            } else if (id == R.id.mandalSpinnerPerminantTras) {
                Object mandalParent = mandalPermanent.getItemAtPosition(0);
                if (mandalParent == null) {
                    return;
                }
                appFolio.launchSearch(mandalParent.toString(), mandalsPermanentArray, spinnerCallback, mandalPermanent);
            } else if (id == R.id.villageSpinnerPerminantTras) {
                Object parent = villagePermanent.getItemAtPosition(0);
                if (parent == null) {
                    return;
                }
                appFolio.launchSearch(parent.toString(), villagesPermanentArray, spinnerCallback, villagePermanent);
            } else if (id == R.id.districtSpinnerTrans) {
                Object districtParent = districtPostal.getItemAtPosition(0);
                if (districtParent == null) {
                    return;
                }
                appFolio.launchSearch(districtParent.toString(), districtsArray, spinnerCallback, districtPostal);
            } else if (id == R.id.mandalSpinnerTrans) {
                Object mandalParent = mandalPostal.getItemAtPosition(0);
                if (mandalParent == null) {
                    return;
                }
                appFolio.launchSearch(mandalParent.toString(), mandalsPostalArray, spinnerCallback, mandalPostal);

            } else if (id == R.id.villageSpinnerTrans) {
                Object parent = villagePostal.getItemAtPosition(0);
                if (parent == null) {
                    return;
                }
                appFolio.launchSearch(parent.toString(), villagesPostalArray, spinnerCallback, villagePostal);
            } else if (id == R.id.casteClaimedSpinnerTrans || id == R.id.religionSpinnerTrans || id == R.id.relationShipSpinnerTrans) {
                // The tag holds the spinner's view id, set in onCreateView. The search list is
                // built from the adapter's own strings rather than a stored JSON array.
                int spinnerId = (Integer) v.getTag();
                Spinner spinnerForSearch = rootView.findViewById(spinnerId);
                if (spinnerForSearch == null) {
                    return;
                }

                Object parent = spinnerForSearch.getItemAtPosition(0);
                if (parent == null) {
                    return;
                }
                appFolio.launchSearch(parent.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinnerForSearch.getAdapter()).getItems()), spinnerCallback, spinnerForSearch);

            } else if (id == R.id.et_dob) {
                // The date picker opens on today's date, and the chosen date comes back in
                // onDateSet.
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(appFolio, this, year, month, day);
                datePickerDialog.show();

            } else if (id == R.id.userContinueButton) {
                if (!validateApplicantDetails()) {
                    return;
                }
                // Passing the applicant step marks the form dirty, so back() asks for confirmation
                // from then on.
                isDirty = true;
                userContinueButton.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.VISIBLE);
            } else if (id == R.id.infoDocumentListIV) {
                appFolio.showDocumentListDialog(responseJson);
            } else if (id == R.id.addressContinueButton) {
                // Both address buttons share this id, and the tag tells them apart: "perminant" is
                // the permanent button, anything else is the postal one.
                if (permanentTag.equalsIgnoreCase((String) v.getTag())) {
                    if (!validatePermanentAddress()) {
                        return;
                    }
                    addressContinueButtonPermanent.setVisibility(View.GONE);
                    postalAddressLayout.setVisibility(View.VISIBLE);
                    addressDetailsLayout.setVisibility(View.VISIBLE);
                    // Showing the postal section also starts the first charges request.
                    showPostalAddress();
                } else {
                    if (!validatePostalAddress()) {
                        return;
                    }

                    addressContinueButtonPostal.setVisibility(View.GONE);
                    casteDetailView.setVisibility(View.VISIBLE);
                }

            } else if (id == R.id.casteCertificateContinueButton) {
                if (!validateCasteSection()) {
                    return;
                }
                casteContinueButton.setVisibility(View.GONE);
                uploadProofsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.continueSubmitTV) {
                appFolio.closeDialog(confirmDetailsDialog);
                submitApplication();
            } else if (id == R.id.uploadDocContinueButton) {
                if (!isValidUploads()) {
                    return;
                }
                uploadDocContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);

            } else if (id == R.id.proceedToPayButton) {
                // Focusing the payment title keeps the view near that section before any
                // validation toast appears.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();

                // Every section is validated again in form order, and the first failure stops the
                // payment.
                if (!validateApplicantDetails()) {
                    return;
                }

                if (!validatePermanentAddress()) {
                    return;
                }

                if (!validatePostalAddress()) {
                    return;
                }

                if (!validateCasteSection()) {
                    return;
                }

                if (!isValidUploads()) {
                    return;
                }

                if (!validateDeliveryType()) {
                    return;
                }

                // With no application number yet, it is requested again instead of opening the
                // confirmation. The user has to tap pay again once the number is filled in.
                if (TextUtils.isEmpty(applicationNumberET.getText().toString().trim())) {
                    appFolio.getApplicationNumberDetails(1, serviceCategory, true, this);
                } else {
                    showConfirmationDialog();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    /**
     * Sends the department and service titles to the host listener and records a screen view under
     * the service title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = serviceTitle;
        listener.onFragmentInteraction(deptTitle, title, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, title);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The saved locale is applied on every call, before the cached-view return, so a recreated
        // view still uses the chosen language.
        String[] locale = appFolio.getResources().getStringArray(R.array.lang_locale);
        String localeStr = locale[APIDao.getInstance(appFolio).getLocaleIndex()];
        Utils.setLocale(appFolio, localeStr);

        spinnerCallback = this;

        // After the first call, the existing view tree and all its state are returned unchanged,
        // and none of the setup below runs again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_ebc_obc_certificate, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(appFolio);

        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceCategory = getArguments().getString("purpose", "EBC");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        userView = rootView.findViewById(R.id.userView);

        TextView noteTV = rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        // serviceId, not serviceCategory, chooses which note is shown.
        if (serviceId == Constants.MEESEVA_OBC_CERT) {
            noteTV.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.obc_cert_note), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            noteTV.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.ebc_cert_note), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }


        View relationView = userView.findViewById(R.id.relationView);
        relationView.setVisibility(View.VISIBLE);

        ///// Relation View Controls
        relationSpinner = relationView.findViewById(R.id.relationShipSpinner);
        relationNameET = relationView.findViewById(R.id.relationShipNameET);

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        LinearLayout proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        uploadDocContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setOnClickListener(this);

        // uploadKeyLabels is a static map shared across the app, cleared so keys from an earlier
        // service are not submitted. It is filled before populateUploadLayout runs and read again
        // in submitApplication for the file ids.
        GOTServicesApplication.uploadKeyLabels.clear();
        if ("EBC".equalsIgnoreCase(serviceCategory)) {
            GOTServicesApplication.uploadKeyLabels.put("DocAadhar", new UploadFile("DocAadhar", appFolio.getString(R.string.id_proof_aadhaar_card), R.string.id_proof_aadhaar_card));
            GOTServicesApplication.uploadKeyLabels.put("docincomeproof", new UploadFile("docincomeproof", appFolio.getString(R.string.ebc_upload_income_proof), R.string.ebc_upload_income_proof));
        } else if ("OBC".equalsIgnoreCase(serviceCategory)) {
            GOTServicesApplication.uploadKeyLabels.put("DocAadhar", new UploadFile("DocAadhar", appFolio.getString(R.string.id_proof_aadhaar_card), R.string.id_proof_aadhaar_card));
            GOTServicesApplication.uploadKeyLabels.put("DocITReturns", new UploadFile("DocITReturns", appFolio.getString(R.string.doc_upload_it_returns), R.string.doc_upload_it_returns));
        }

        populateUploadLayout(proofsLayout);

        ////////////////Applicant details Controls
        applicationNumberET = userView.findViewById(R.id.appliationNumberET);
        aadhaarET = userView.findViewById(R.id.aadharNumET);
        EditText rationCardET = userView.findViewById(R.id.rationCardNumET);
        applicantNameET = userView.findViewById(R.id.applicantNameET);
        TextInputLayout fatherNameIL = userView.findViewById(R.id.fatherNameIL);
        mobileET = userView.findViewById(R.id.mobileNumberET);
        emailET = userView.findViewById(R.id.emailET);
        LinearLayout llDob = userView.findViewById(R.id.dobLayout);
        etDob = userView.findViewById(R.id.et_dob);
        genderGroup = userView.findViewById(R.id.radioGroupGender);

        etDob.setOnClickListener(this);
        // Father name, ration card and date of birth inputs are hidden in this form.
        fatherNameIL.setVisibility(View.GONE);
        rationCardET.setVisibility(View.GONE);
        llDob.setVisibility(View.GONE);

        ////////////////Caste Detail  Controls
        casteDetailView = rootView.findViewById(R.id.casteCertificateDetailView);

        ///////////// Address Controls
        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);

        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        doorNoPermanent = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        pinPermanent = permanentAddressView.findViewById(R.id.pinETPerminant);
        pinPermanent.setTag(permanentTag);
        localityPermanent = permanentAddressView.findViewById(R.id.localityETPerminant);

        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);

        //////////////////////////POSTAL address controls
        Spinner spinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        spinner.setVisibility(View.VISIBLE);
        spinner.setOnItemSelectedListener(this);

        doorNoPostal = postalAddressView.findViewById(R.id.doorNumET);
        pinPostal = postalAddressView.findViewById(R.id.pinET);
        pinPostal.setTag("postal");
        localityPostal = postalAddressView.findViewById(R.id.localityET);

        ////////////////////////Caste sections
        issuedCastePast = casteDetailView.findViewById(R.id.issuedCasteInPastSpinner);
        casteClaimed = casteDetailView.findViewById(R.id.casteClaimedSpinner);
        educationCert = casteDetailView.findViewById(R.id.educationCertContainsCasteSpinner);
        purposeSpinner = casteDetailView.findViewById(R.id.purposeOfCasteCertificateSpinner);
        religionSpinner = casteDetailView.findViewById(R.id.religionSpinner);

        EditText tempEditText = casteDetailView.findViewById(R.id.casteCategoryET);
        purposeLayout = casteDetailView.findViewById(R.id.purposeOfCasteCertificateIL);
        purposeET = casteDetailView.findViewById(R.id.purposeOfCasteCertificateET);
        familyIncomeET = casteDetailView.findViewById(R.id.familyIncomeET);
        casteContinueButton = casteDetailView.findViewById(R.id.casteCertificateContinueButton);
        casteContinueButton.setOnClickListener(this);

        tempEditText.setText(serviceCategory);
        // These visibility settings decide which caste checks validateCasteSection runs and which
        // purpose value submitApplication sends.
        if ("EBC".equalsIgnoreCase(serviceCategory)) {
            purposeLayout.setVisibility(View.VISIBLE);
            purposeSpinner.setVisibility(View.GONE);
            educationCert.setVisibility(View.GONE);
        } else if ("OBC".equalsIgnoreCase(serviceCategory)) {
            purposeLayout.setVisibility(View.GONE);
            purposeSpinner.setVisibility(View.VISIBLE);
            educationCert.setVisibility(View.VISIBLE);
        }

        LinearLayout courierOptions = postalAddressView.findViewById(R.id.llAvailCourier);
        courierGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteTV = postalAddressView.findViewById(R.id.courierNoteTv);

        // Switching courier on shows a note with "0" as the delivery charge until showCharges
        // replaces it. Every switch requests charges again for the new delivery code.
        courierGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteTV.setText(appFolio.getString(R.string.courier_yes_hint, "0"));
                courierOptions.setVisibility(View.VISIBLE);
            } else {
                courierNoteTV.setText(appFolio.getString(R.string.courier_no_hint));
                courierOptions.setVisibility(View.GONE);
            }
            deliveryType = getDeliveryTypeCode();
            requestCertificateDelivery(deliveryType);
        });

        // Same-as copies and locks the postal fields, and the other choice unlocks them. In both
        // cases the detail layout stays visible.
        addressGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == sameAsPermanentRadio.getId()) {
                addressDetailsLayout.setVisibility(View.VISIBLE);
                copyPermanentToPostal();
            } else {
                addressDetailsLayout.setVisibility(View.VISIBLE);
                setPostalFieldsEnabled(true);
            }
        });


        ////////////// Relation and address spinners
        districtPermanent = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        districtPostal = postalAddressView.findViewById(R.id.districtSpinner);
        // The permanent spinners are tagged "perminant" and the postal ones "postal".
        districtPermanent.setTag("perminant");
        districtPostal.setTag("postal");
        relationSpinner.setOnItemSelectedListener(this);
        districtPermanent.setOnItemSelectedListener(this);
        districtPostal.setOnItemSelectedListener(this);
        mandalPermanent = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        mandalPostal = postalAddressView.findViewById(R.id.mandalSpinner);
        mandalPermanent.setTag("perminant");
        mandalPostal.setTag("postal");
        mandalPermanent.setOnItemSelectedListener(this);
        mandalPostal.setOnItemSelectedListener(this);
        villagePermanent = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        villagePermanent.setOnItemSelectedListener(this);

        // Only permanent text fields are watched, so editing them cancels same-as, while editing
        // the postal fields does not.
        watchAddressField(doorNoPermanent);
        watchAddressField(pinPermanent);
        watchAddressField(localityPermanent);

        villagePostal = postalAddressView.findViewById(R.id.villageSpinner);

        addressContinueButtonPermanent = permanentAddressView.findViewById(R.id.addressContinueButton);
        addressContinueButtonPermanent.setTag("perminant");
        addressContinueButtonPermanent.setOnClickListener(this);

        addressContinueButtonPostal = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        noSameAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        addressContinueButtonPostal.setTag("postal");
        addressContinueButtonPostal.setOnClickListener(this);

        serviceCharge = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryCharge = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalCharge = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userCharge = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanCharge = paymentDetailsView.findViewById(R.id.challanTV);

        Button button = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        button.setOnClickListener(this);


        // Starts the initial loads: the application number, the relationships (whose response
        // chains to caste claims and then religions), the religions directly, and the districts.
        appFolio.getApplicationNumberDetails(1, serviceCategory, true, this);

        appFolio.getRelationShips(this);

        requestReligions();

        appFolio.getMeesevaDistrictDetails(this);

        //////////////////////Default actions

        courierRadio = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // Applicant fields are prefilled from the stored profile values in APIDao, with empty
        // strings when a value is missing.
        mobileET.setText(apiDao.getString("userMobileNumber", ""));
        emailET.setText(apiDao.getString("email", ""));
        applicantNameET.setText(apiDao.getString("firstname", ""));
        aadhaarET.setText(apiDao.getString("aadhar", ""));

        // Placeholder resource arrays for the spinners. The server lists set in onFinish replace
        // the relation, district, mandal and village entries.
        Utils.setSpinnerValues(appFolio, educationCert, getResources().getStringArray(R.array.array_select_education_certificate_cotains_caste));
        Utils.setSpinnerValues(appFolio, purposeSpinner, getResources().getStringArray(R.array.array_select_purpose_of_caste_certificate));
        Utils.setSpinnerValues(appFolio, issuedCastePast, getResources().getStringArray(R.array.array_select_issued_caste_in_past));
        Utils.setSpinnerValues(appFolio, relationSpinner, getResources().getStringArray(R.array.array_select_relation));
        Utils.setSpinnerValues(appFolio, districtPermanent, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appFolio, districtPostal, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appFolio, mandalPermanent, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appFolio, mandalPostal, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appFolio, villagePermanent, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appFolio, villagePostal, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appFolio, spinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));


        setOnEditorActionListner(pinPermanent);
        setOnEditorActionListner(pinPostal);
        // Postal pin watcher: as soon as the text is exactly six characters, a serviceability
        // request is sent. For example, typing the fifth digit clears the status icon, and the
        // sixth digit sends the request.
        pinPostal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (charSequence != null && !TextUtils.isEmpty(charSequence.toString())) {
                        if (charSequence.toString().length() == 6) {
                            requestPincodeValidation(charSequence.toString());
                        } else {
                            pinPostal.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }

                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Pressing Done in family income clicks the caste continue button.
        setOnEditorActionListner(familyIncomeET);


        // Search overlays for the six address spinners. The postal ones are later switched on and
        // off by setPostalFieldsEnabled.
        rootView.findViewById(R.id.districtSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.districtSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);
        View searchView = rootView.findViewById(R.id.casteClaimedSpinnerTrans);
        // Each generic search overlay carries its spinner's view id as its tag, and onClick reads
        // that tag back.
        searchView.setTag(casteClaimed.getId());
        searchView.setOnClickListener(this);
        searchView = rootView.findViewById(R.id.religionSpinnerTrans);
        searchView.setTag(religionSpinner.getId());
        searchView.setOnClickListener(this);
        searchView = rootView.findViewById(R.id.relationShipSpinnerTrans);
        searchView.setTag(relationSpinner.getId());
        searchView.setOnClickListener(this);

        // Taken last, after all prefills, so that only user edits make isDirty true.
        initialViewData = getViewsDataForPrimary();
        return rootView;
    }

    /**
     * Asks the server whether a pin can be served by courier. The reply comes to the
     * Constants.PINCODE_VALIDATOR case in onFinish. The cache key combines serviceId and the pin,
     * so each pin is cached separately per service.
     */
    private void requestPincodeValidation(String pincode) {
        String url = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam(serviceId + "validate_pincode_" + pincode);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "151");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);

        TraceUtils.logE(TAG, "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("tid", System.currentTimeMillis() + "");
            jsonRequest.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonRequest.put("channel", "ANDROID");
            jsonRequest.put("pincode", pincode);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String requestString = jsonRequest.toString();
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait),
                Constants.PINCODE_VALIDATOR, url, requestString);
    }

    /**
     * Maps the keyboard Done action on the permanent pin, postal pin and family income fields to a
     * click on that section's continue button. The listener returns true for every action id, so
     * all editor actions on these fields are consumed.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (editText.getId() == R.id.pinETPerminant) {
                    addressContinueButtonPermanent.callOnClick();
                } else if (editText.getId() == R.id.pinET) {
                    addressContinueButtonPostal.callOnClick();
                } else if (editText.getId() == R.id.familyIncomeET) {
                    casteContinueButton.callOnClick();
                }
            }
            return true;
        });
    }

    //Date selection started
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String mYear = year + "";
        String mMonth = "";
        if (String.valueOf(month + 1).length() < 2) {
            mMonth = "" + "" + (month + 1);
        } else {
            mMonth = "" + (month + 1);
        }
        String date = "" + "" + dayOfMonth;
        String dateString = "" + date + "/" + mMonth + "/" + mYear;

        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDate = dateFormat.format(new Date());

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US);
        try {
            Date today = dateFormatter.parse(currentDate);
            Date selectedDate = dateFormatter.parse(dateString);

            printDifference(selectedDate, today, dateString);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Counts whole days from the chosen date to today, truncating: today gives 0, yesterday gives
     * 1, and a future date gives a negative number. Only a positive count fills etDob, so the date
     * of birth must be before today; anything else shows a toast.
     */
    public void printDifference(Date startDate, Date endDate, String dateString) {
        long different = endDate.getTime() - startDate.getTime();
        int days = (int) (different / (1000 * 60 * 60 * 24));
        if (days > 0) {
            etDob.setText(dateString);
        } else {
            appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
        }
    }
    //Date selection ended

    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Reacts to spinner selections by id. Address spinners reset their child spinners and fetch
     * child lists for the selected parent, and position 0 (the prompt) fetches nothing.
     * Exceptions, such as an index into an array that has not loaded, are logged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent.getId() == R.id.relationShipSpinner) {
                if (relationSpinner.getSelectedItemPosition() > 0) {
                    // Choosing SELF locks the relation name and copies the applicant's name into
                    // it. Any other relation, or the prompt, unlocks it.
                    if ("SELF".equalsIgnoreCase(getSelectedRelationName().trim())) {
                        relationNameET.setEnabled(false);
                        relationNameET.setText(applicantNameET.getText().toString());
                    } else {
                        relationNameET.setEnabled(true);
                    }
                } else {
                    relationNameET.setEnabled(true);
                }
            } else if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                // The delivery code still comes from the courier radio group, not from this
                // spinner's selection.
                deliveryType = getDeliveryTypeCode();
                requestCertificateDelivery(deliveryType);
            } else if (parent.getId() == R.id.districtSpinnerPerminant) {
                // A new permanent district clears the mandal and village lists, cancels same-as
                // and, past the prompt, fetches mandals with callback 503.
                Utils.setSpinnerValues(appFolio, mandalPermanent, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(appFolio, villagePermanent, getResources().getStringArray(R.array.array_select_village));

                uncheckSameAsPostal();
                if (position > 0) {
                    appFolio.getMeesevaMandalDetails(Utils.getString((JSONObject) districtsArray.get(position - 1), "id"), 503, this);
                }
            } else if (parent.getId() == R.id.districtSpinner) {
                // While same-as is checked, the postal lists are left alone, because
                // copyPermanentToPostal fills them directly.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(appFolio, mandalPostal, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(appFolio, villagePostal, getResources().getStringArray(R.array.array_select_village));
                }
                if (position > 0 && !isSameAsPostalChecked() && !isSameAsPostalChecked()) {
                    appFolio.getMeesevaMandalDetails(Utils.getString((JSONObject) districtsArray.get(position - 1), "id"), 504, this);
                }
            } else if (parent.getId() == R.id.mandalSpinnerPerminant) {
                // A new permanent mandal clears villages, cancels same-as, and fetches villages
                // with callback 505 using both the district and mandal ids.
                Utils.setSpinnerValues(appFolio, villagePermanent, getResources().getStringArray(R.array.array_select_village));
                uncheckSameAsPostal();
                if (position > 0) {
                    String districtId = Utils.getString((JSONObject) districtsArray.get(districtPermanent.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) mandalsPermanentArray.get(mandalPermanent.getSelectedItemPosition() - 1), "id");
                    appFolio.getMeesevaVillageDetails(districtId, mandalId, 505, this);
                }
            } else if (parent.getId() == R.id.mandalSpinner) {
                // For the postal mandal, villages are reset and fetched (callback 506) only when
                // same-as is not checked.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(appFolio, villagePostal, getResources().getStringArray(R.array.array_select_village));
                }
                if (position > 0) {
                    String districtId = Utils.getString((JSONObject) districtsArray.get(districtPostal.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) mandalsPostalArray.get(mandalPostal.getSelectedItemPosition() - 1), "id");
                    if (!isSameAsPostalChecked()) {
                        appFolio.getMeesevaVillageDetails(districtId, mandalId, 506, this);
                    }
                }
            } else if (parent.getId() == R.id.villageSpinnerPerminant) {
                // Any village change on either side cancels same-as.
                uncheckSameAsPostal();
            } else if (parent.getId() == R.id.villageSpinner) {
                uncheckSameAsPostal();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Result from the search screen: applies the chosen position to the spinner that launchSearch
     * was given, which then fires onItemSelected as a normal pick would.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinnerObject) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinnerObject != null) {
            spinnerObject.setSelection(position);
        }
    }

    /**
     * The host context must be both a TAppFolio and an OnFragmentInteractionListener, otherwise
     * these casts throw ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, it sends its titles to the host once more.
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }
}
