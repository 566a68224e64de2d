/*
 * Drives a multi-step Android form that looks up a birth or death registration record by
 * acknowledgement number, gathers corrections or request details, informant data, copy count,
 * courier address and proofs, then packages everything as a payment request. Each section is
 * revealed only after the previous one validates in onClick. Every network reply comes back
 * through onFinish, keyed by an integer request id. The serviceType argument selects the
 * transaction type, visible fields, upload list, validation rules and JSON keys. Upload
 * requirements live in the shared static GOTServicesApplication.uploadKeyLabels map, which this
 * fragment clears and refills.
 */
package com.galbevel.gotservices.fragment.ghmc;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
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
import com.galbevel.gotservices.callbacks.UpdateCallBack;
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
 * Registers itself as the listener for spinners, the date picker, HTTP task results and
 * search-list picks, so one instance owns all form state. These callbacks touch views directly,
 * which Android allows only on the main thread.
 */
public class GHMCBirthAndDeathCorrections extends Parent implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, UpdateCallBack, SpinnerCallback {

    //Allowed special characters /.-

    private static final String TAG = GHMCBirthAndDeathCorrections.class.getName();
    /**
     * Host activity, assigned in onAttach. It supplies strings, toasts, dialogs and every network
     * helper, so all other methods assume onAttach has already run.
     */
    private TAppFolio appFolio;
    private View rootView;
    /**
     * Preference store obtained in onCreateView. It supplies the stored mobile number, email, name
     * and Aadhaar that prefill fields and fill request bodies.
     */
    private APIDao apiDao;
    /**
     * Container for the proof upload rows. The address step reveals it for service types 01, 02,
     * 03, 04 and 07.
     */
    private View uploadProofsView;
    private OnFragmentInteractionListener fragmentListener;
    /**
     * Service code read from the 'serviceId' argument. It is compared with "01", "02", "03", "04"
     * and "07" and passed to the Utils service predicates, which decide the transaction type,
     * visible fields, validation and JSON keys. It stays empty when no arguments are given.
     */
    private String serviceType = "";
    /**
     * Numeric id read from the separate 'serviceID' argument, whose key differs from serviceType's
     * only in case. It selects the note text and prefixes the pincode cache key; it is 0 when the
     * argument is missing.
     */
    private int serviceNumber;
    /**
     * Titles from the arguments. They are passed to the host for its title bar and to analytics,
     * and serviceTitle is also sent as the payment's service name.
     */
    private String serviceTitle, departmentTitle;
    /**
     * Raw registrationDate from the record lookup, sent unchanged as RegDate for birth-death
     * requests.
     */
    private String registrationDateValue;
    /**
     * Latest record-lookup response (request id 8). getApplicantAge reads its dob, so it must be
     * assigned before the age-based upload setup runs.
     */
    private JSONObject responseJson;
    /**
     * Latest application-number response, kept so the document list dialog can be shown from it.
     */
    private JSONObject applicationNumberResponse;
    /**
     * Each continue button is hidden once its step passes. onEditorAction clicks several of them
     * when the keyboard's Done action is used.
     */
    private Button uploadContinueButton, addressContinueButton, ackDetailsButton, userContinueButton,
            correctionContinueButton, certificateContinueButton;
    /**
     * Inputs for every section. Many detail fields only display the looked-up record and are read
     * back verbatim on submit.
     */
    private EditText ackNumberField, aadhaarNumberField, rationCardNumberField, applicantNameField,
            mobileNumberField, emailField, personNameField, changedNameField, dateField, genderField,
            fatherSurNameField, fatherFirstNameField, fatherNameField, changedFatherNameField,
            motherSurNameField, motherFirstNameField, motherNameField, changedMotherNameField,
            placeOfEventField, circleField, wardField, localityField, residenceAddressField,
            causeOfDeathField, userAddressField, addressPincodeField, userRemarksField, acknowledgementNoField,
            registrationNumberField, certificatePurposeField, noOfCopiesField,
            applicationNumberField, changedSurNameField, childFirstNameField, childSurNameField, registrationDateField,
            remarksField;
    /**
     * courierRadioGroup decides the delivery code, addressRadioGroup decides where the postal
     * address comes from, and genderRadioGroup gives the changed gender sent for corrections.
     */
    private RadioGroup courierRadioGroup, addressRadioGroup, genderRadioGroup;
    /**
     * Set in onCreateView to BDCORRECTION, BIRTHDEATH or CNINCLUSION from serviceType. It is sent
     * as the Service value in request bodies and passed to the application-number request.
     */
    private String transactionType = "";
    private View userView, correctionDetailView, certificateView, paymentDetailsView;
    private View postalAddressView;
    private View postalAddressLayout;
    private RadioButton sameAsPermanentRadio;
    private RadioButton noSameAddressRadio;
    private RadioButton courierRadio;
    private LinearLayout courierLayout, addressDetailsLayout;
    private LinearLayout proofsLayout;
    /**
     * totalChargeView also acts as a signal: validateDeliveryType only checks whether it holds
     * text, which it gets once a fee reply has been shown.
     */
    private TextView postalTitleView, totalChargeView, serviceChargeView, deliveryChargeView, userChargeView, challanView, courierNoteView, permanentRemainingView, remarksRemainingView, remarksCounterView;
    private Spinner permanentDistrictSpinner, postalDistrictSpinner, permanentMandalSpinner,
            postalMandalSpinner, permanentVillageSpinner, postalVillageSpinner, changedCircleSpinner;
    /**
     * JSON lists backing the spinners. Each spinner shows a placeholder at position 0, so the list
     * index is the spinner position minus one; for example, position 3 reads index 2.
     */
    private JSONArray districtsArray, mandalsArray, villagesArray, postalMandalsArray,
            postalVillagesArray, circlesArray, relationsArray;
    private Spinner relationSpinner;
    private EditText permanentDoorNoField, permanentPinField, permanentLocalityField, postalDoorNoField,
            postalPinField, postalLandmarkField, changedPlaceField, changedCauseField;
    /**
     * Last computed delivery code: "02" when the courier radio is checked, otherwise "01". It is
     * recomputed before each fee request.
     */
    private String deliveryType = "01";
    /**
     * Kept so the continueSubmitTV click can close the dialog it came from.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Set to this fragment in onCreateView and handed to the searchable list, so picks come back
     * through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Pincode failure dialog. It is created on the first failed check and reused after that.
     */
    private MessageDialog messageDialog;
    /**
     * Snapshot of the primary fields, taken at the end of onCreateView. isDirty compares the
     * current snapshot against it.
     */
    private String initialData="";
    /**
     * Result of the last server pincode check. validatePostalAddress refuses courier delivery
     * while it is false.
     */
    private boolean pincodeValid = false;
    /**
     * Values copied from the record lookup. applicationType equal to NEW makes submitApplication
     * send the first-name values instead of the full names.
     */
    private String applicationType, childNameValue, childFirstNameValue, fatherNameValue, fatherFirstNameValue,
            motherNameValue, motherFirstNameValue;
    private EditText changedDateField, changedResidenceField, permanentAddressField;
    /**
     * The visibility of these wrappers decides which correction fields validateCorrectionDetails
     * requires. onCreateView hides them for services that are not corrections.
     */
    private TextInputLayout changedNameLayout, changedSurNameLayout,
            changedFatherNameLayout, changedMotherNameLayout, changedPlaceLayout, changedCauseLayout,changedResidenceLayout;
    /**
     * Holds the changed-date field, which is filled from a date picker rather than typed.
     */
    private LinearLayout changedDateLayout;

    /**
     * Opens a searchable list for the spinner whose view id is stored in the clicked view's tag.
     * The spinner's first item, its placeholder text, becomes the list title. The chosen position
     * comes back through selectedPosition on spinnerCallback.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            try {
                // onCreateView sets these tags to spinner ids. A view without an Integer tag
                // throws here, and the exception is logged below.
                int viewId = (Integer) view.getTag();
                Spinner spinner = rootView.findViewById(viewId);
                if (spinner != null) {
                    Object obj = spinner.getItemAtPosition(0);
                    if (obj != null) {
                        // Assumes the spinner uses CustomSpinnerAdapter. Any other adapter throws
                        // ClassCastException, which the catch below logs.
                        appFolio.launchSearch(obj.toString(),
                                Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Attaches a watcher that recomputes all three counters after each edit, not just the counter
     * for its own field. The counters therefore stay consistent whichever limited field changed.
     */
    private void attachCharCounter(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCharCounters();


            }
        });
    }

    /**
     * Shows 100 minus the current length for the remarks, informant address and informant remarks
     * fields; for example, 37 typed characters show 63. The value is not clamped, so text over 100
     * characters would show a negative number. All six views must be bound before the first call.
     */
    private void updateCharCounters() {
        remarksCounterView.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.mee_seva_prompt_characters_remaining), 100 - remarksField.getText().toString().length()));
        permanentRemainingView.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.mee_seva_prompt_characters_remaining), 100 - userAddressField.getText().toString().length()));
        remarksRemainingView.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.mee_seva_prompt_characters_remaining), 100 - userRemarksField.getText().toString().length()));
    }

    /**
     * Mirrors the permanent address into the postal one. The postal mandal and village lists are
     * pointed at the same JSONArray objects as the permanent ones. Their adapters are rebuilt with
     * the placeholder at index 0, and only then are the selections copied, so each position exists
     * in its adapter.
     */
    private void copyPermanentToPostal() {

        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());
        postalMandalsArray = mandalsArray;
        List<String> mandalNames = Utils.getStringListFromJson(postalMandalsArray, "name");
        mandalNames.add(0, appFolio.getString(R.string.select_mandal));
        Utils.setSpinnerValues(appFolio, postalMandalSpinner, mandalNames);
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());

        postalVillagesArray = villagesArray;
        List<String> villageNames = Utils.getStringListFromJson(postalVillagesArray, "name");
        villageNames.add(0, appFolio.getString(R.string.select_village));
        Utils.setSpinnerValues(appFolio, postalVillageSpinner, villageNames);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());


        // Text is copied as plain strings, so later edits to the permanent fields are not carried
        // over.
        postalDoorNoField.setText(permanentDoorNoField.getText().toString());

        postalPinField.setText(permanentPinField.getText().toString());

        postalLandmarkField.setText(permanentLocalityField.getText().toString());

        // The postal fields are locked so the copied values cannot be changed;
        // onAddressOptionChanged unlocks them when a separate address is chosen.
        setPostalFieldsEnabled(false);
    }

    /**
     * Toggles all six postal inputs together, so the spinners and text fields are always in the
     * same state.
     */
    private void setPostalFieldsEnabled(boolean enabled) {

        postalDistrictSpinner.setEnabled(enabled);
        postalMandalSpinner.setEnabled(enabled);
        postalVillageSpinner.setEnabled(enabled);
        postalDoorNoField.setEnabled(enabled);
        postalPinField.setEnabled(enabled);
        postalLandmarkField.setEnabled(enabled);

    }

    /**
     * Parses the record's dob with the pattern dd-MMM-yyyy and English month abbreviations, then
     * converts it with Utils.getAge. It returns -1 when dob is empty or anything in the parse
     * throws. setupUploadKeysForAge treats -1 like an age under 1, and validateCorrectionDetails
     * lets -1 pass its over-14 check.
     */
    private int getApplicantAge() {
        int applicantAge = -1;
        try {

            String dob = Utils.getString(responseJson, "dob");

            if (!TextUtils.isEmpty(dob)) {

                final Date date = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse(dob);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                applicantAge = Utils.getAge(calendar);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return applicantAge;
    }

    /**
     * Returns "02" when the courier radio button is checked and "01" otherwise, including when
     * nothing is checked. submitApplication and the fee requests use this code.
     */
    private String getDeliveryTypeCode() {
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        } else {
            return "01";
        }
    }

    /**
     * Uses the same mapping as getDeliveryTypeCode. The courier-change handler and
     * showCertificateSection call it before requesting fees.
     */
    private String getCourierTypeCode() {
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        } else {
            return "01";
        }
    }

    /**
     * Asks the server for the charges for the chosen delivery and copy count. It passes request id
     * 7, which onFinish hands to showPaymentCharges. Nothing is sent for an empty or non-positive
     * count. Integer.parseInt throws NumberFormatException for text such as "2a" or numbers beyond
     * int range; the copies watcher catches that.
     */
    private void requestFeeCalculation(String deliveryType, String noOfCopies) {
        String domain = Utils.getPropertyValue(appFolio, "domain");
        // Checked before anything else, so an edit that clears the copies field sends no request.
        if (!TextUtils.isEmpty(noOfCopies) && Integer.parseInt(noOfCopies) > 0) {
            HTTPPostTask task = new HTTPPostTask(appFolio, this);
            task.setSignatureEnable(true);
            Item headers = APIConstants.getReqHeaders(appFolio);
            headers.setAttribute("Service", "meseva");
            headers.setAttribute("Action", 63);
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            task.setHeaders(headers);
            TraceUtils.logE("GHMCBirthAndDeathCorrections", "Request Headers: " + headers);
            task.setContentType("application/json");
            JSONObject reqJson = new JSONObject();
            try {
                // Every request body in this file starts with the same tid, mobileNo and channel
                // fields; tid is the current time in milliseconds as text.
                reqJson.put("tid", "" + System.currentTimeMillis());
                reqJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                reqJson.put("channel", "ANDROID");

                // Service carries transactionType, which onCreateView sets from the arguments.
                reqJson.put("Service", transactionType);
                reqJson.put("serviceType", serviceType);
                reqJson.put("deliveryType", deliveryType);
                reqJson.put("noOfCopies", noOfCopies);
            } catch (JSONException jsonE) {
                TraceUtils.logException(jsonE);
            }
            String jsonStr = reqJson.toString();
            // The copy count is sent as the text it was checked against, not as the parsed
            // integer.
            task.userRequest(appFolio.getString(R.string.please_wait), 7, domain, jsonStr);
        }
    }


    /**
     * Rejects an empty field, then anything shorter than 8 characters after trimming: "1234567"
     * fails and "12345678" passes. Input made only of spaces passes the first check but fails the
     * second. On failure the field gets the error text and takes focus.
     */
    private boolean validateAckNumber() {
        if (TextUtils.isEmpty(ackNumberField.getText().toString())) {
            ackNumberField.setError(appFolio.getString(R.string.p_e_ack_number));
            ackNumberField.requestFocus();
            return false;
        } else if (ackNumberField.getText().toString().trim().length() < 8) {
            ackNumberField.setError(appFolio.getString(R.string.p_e_valid_ack_number));
            ackNumberField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Purpose must contain non-space text. Copies must be non-empty, digits only and above zero,
     * so "0" and "-1" fail while "03" passes as 3. A digit string beyond int range makes parseInt
     * throw; onClick catches and logs it, and the step does not advance.
     */
    private boolean validatePurposeAndCopies() {
        if (TextUtils.isEmpty(certificatePurposeField.getText().toString().trim())) {
            certificatePurposeField.setError(appFolio.getString(R.string.p_e_purpose));
            certificatePurposeField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(noOfCopiesField.getText().toString().trim())) {
            noOfCopiesField.setError(appFolio.getString(R.string.p_e_no_of_copies));
            noOfCopiesField.requestFocus();
            return false;
        } else if (!TextUtils.isDigitsOnly(noOfCopiesField.getText().toString().trim()) ||
                Integer.parseInt(noOfCopiesField.getText().toString().trim()) <= 0) {
            noOfCopiesField.setError(appFolio.getString(R.string.p_e_valid_no_of_copies));
            noOfCopiesField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs its checks only when courier delivery is chosen, in screen order, so the first missing
     * item gets the message. Spinner position 0 is the placeholder, so <= 0 means nothing was
     * chosen. The last check depends on the asynchronous pincode lookup: a well-formed pin still
     * fails until the server has accepted it.
     */
    private boolean validatePostalAddress() {
        if (courierRadio.isChecked()) {
            if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_district));
                // Spinners cannot show error text, so focus moves to the section title instead,
                // bringing the postal section into view.
                focusPostalTitle();
                return false;
            } else if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mandal));
                focusPostalTitle();
                return false;
            } else if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_village_ward));
                focusPostalTitle();
                return false;
            } else if (TextUtils.isEmpty(postalDoorNoField.getText().toString())) {
                postalDoorNoField.setError(appFolio.getString(R.string.p_e_door_number));
                postalDoorNoField.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(postalLandmarkField.getText().toString())) {
                postalLandmarkField.setError(appFolio.getString(R.string.p_e_landmark_locality));
                postalLandmarkField.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(postalPinField.getText().toString().trim())) {
                postalPinField.setError(appFolio.getString(R.string.p_e_pin_code));
                postalPinField.requestFocus();
                return false;
            } else if (!Utils.isPINValid(postalPinField.getText().toString().trim())) {
                postalPinField.setError(appFolio.getString(R.string.p_e_valid_pin_code));
                postalPinField.requestFocus();
                return false;
            } else if (!pincodeValid) {
                postalPinField.setError(appFolio.getString(R.string.courier_not_available));
                postalPinField.requestFocus();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Passes once showPaymentCharges has filled the total, meaning after a successful fee reply.
     * Until then payment is blocked with a toast.
     */
    private boolean validateDeliveryType() {
        if (!TextUtils.isEmpty(totalChargeView.getText())) {
            return true;
        } else {
            appFolio.showToast(appFolio, R.string.p_s_delivery_type);
            return false;
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure: Aadhaar via Utils with its
     * third argument false, then name, mobile, email, relation and address. Services for which
     * Utils.isBirthDeathService is true also need a pincode and remarks; onCreateView makes those
     * two fields visible only for such services.
     */
    private boolean validateApplicantDetails() {
        if (!Utils.isValidAadhaar(appFolio, aadhaarNumberField, false)) {
            return false;
        } else if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            applicantNameField.setError(appFolio.getString(R.string.p_e_informant_name));
            applicantNameField.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileNumberField.getText().toString().trim())) {
            mobileNumberField.setError(appFolio.getString(R.string.p_e_valid_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        } else if (!Utils.isEmailAddressValid(emailField.getText().toString())
        ) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return false;
        } else if (relationSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_relation));
            userView.findViewById(R.id.titleApplicantTV).requestFocus();
            return false;
        } else if (TextUtils.isEmpty(userAddressField.getText().toString().trim())) {
            userAddressField.setError(appFolio.getString(R.string.p_e_address));
            userAddressField.requestFocus();
            return false;
        } else {
            if (Utils.isBirthDeathService(serviceType)) {
                if (TextUtils.isEmpty(addressPincodeField.getText().toString().trim())) {
                    addressPincodeField.setError(appFolio.getString(R.string.p_e_pin_code));
                    addressPincodeField.requestFocus();
                    return false;
                } else if (TextUtils.isEmpty(userRemarksField.getText().toString().trim())) {
                    userRemarksField.setError(appFolio.getString(R.string.p_e_remarks));
                    userRemarksField.requestFocus();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Picks a rule set by service predicate, in order: child name inclusion first, then
     * corrections, then other birth-death services. Any other service passes.
     */
    private boolean validateCorrectionDetails() {
        if (Utils.isForChildNameInclusion(serviceType)) {
            // The age comes from the fetched record, and anything over 14 stops the flow with a
            // dialog. A missing or unparsable dob yields -1, which passes this check.
            if (getApplicantAge() > 14) {
                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getString(R.string.age_is_more_than_15_yrs_not_able_to_apply))
                        .show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                return false;
            } else if (TextUtils.isEmpty(changedNameField.getText().toString())) {
                changedNameField.setError(appFolio.getString(R.string.p_e_changed_child_name));
                changedNameField.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(changedSurNameField.getText().toString())) {
                changedSurNameField.setError(appFolio.getString(R.string.p_e_changed_child_sur_name));
                changedSurNameField.requestFocus();
                return false;
            } else {
                return true;
            }
        } else if (Utils.isForCorrection(serviceType)) {
            // A correction field is required only while its layout is visible, so hiding a layout
            // in onCreateView also drops its check. Birth and death services get different error
            // texts for the same field.
            if (changedNameLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(changedNameField.getText().toString().trim())) {
                if (Utils.isBirthService(serviceType)) {
                    changedNameField.setError(appFolio.getString(R.string.p_e_changed_child_name));
                } else {
                    changedNameField.setError(appFolio.getString(R.string.p_e_changed_deceased_person_name));
                }
                changedNameField.requestFocus();
                return false;
            } else if (changedDateLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(changedDateField.getText().toString().trim())) {
                if (Utils.isBirthService(serviceType)) {
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_changed_dob));
                } else {
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_changed_dod));
                }
                changedDateField.requestFocus();
                return false;
            } else if (changedFatherNameLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(changedFatherNameField.getText().toString().trim())) {
                changedFatherNameField.setError(appFolio.getString(R.string.p_e_changed_father_name));
                changedFatherNameField.requestFocus();
                return false;
            } else if (changedMotherNameLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(changedMotherNameField.getText().toString().trim())) {
                changedMotherNameField.setError(appFolio.getString(R.string.p_e_changed_mother_name));
                changedMotherNameField.requestFocus();
                return false;
            } else if (changedPlaceLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(changedPlaceField.getText().toString().trim())) {
                if (Utils.isBirthService(serviceType)) {
                    changedPlaceField.setError(appFolio.getString(R.string.p_e_changed_place_of_birth));
                } else {
                    changedPlaceField.setError(appFolio.getString(R.string.p_e_changed_place_of_death));
                }
                changedPlaceField.requestFocus();
                return false;
            } else if (changedCircleSpinner.getVisibility() == View.VISIBLE && changedCircleSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_changed_circle));
                return false;
            } else if(localityField.getVisibility() == View.VISIBLE && TextUtils.isEmpty(localityField.getText().toString().trim())){
                localityField.setError(appFolio.getString(R.string.p_e_locality));
                localityField.requestFocus();
                return false;
            } else if (changedResidenceLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(changedResidenceField.getText().toString().trim())) {
                changedResidenceField.setError(appFolio.getString(R.string.p_e_changed_residence_address));
                changedResidenceField.requestFocus();
                return false;

            } else if (!Utils.isBirthService(serviceType) && changedCauseLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(changedCauseField.getText().toString().trim())) {

                changedCauseField.setError(appFolio.getString(R.string.p_e_changed_cause_of_death));
                changedCauseField.requestFocus();
                return false;
            } else {
                return true;
            }
        } else if (Utils.isBirthDeathService(serviceType)) {
            // Non-correction birth-death requests need only the permanent address from the record.
            if (TextUtils.isEmpty(permanentAddressField.getText().toString().trim())) {
                permanentAddressField.setError(appFolio.getString(R.string.p_e_p_address));
                permanentAddressField.requestFocus();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Shows or hides the courier address block and writes the courier hint with a charge of 0.
     * showPaymentCharges replaces that 0 with the real delivery charge when the fee reply arrives.
     * New charges are then requested for the chosen delivery and the current copy count.
     */
    private void onCourierOptionChanged(final RadioGroup radioGroup, final int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteView.setText(appFolio.getString(R.string.courier_yes_hint, "0"));
            courierLayout.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(appFolio.getString(R.string.courier_no_hint));
            courierLayout.setVisibility(View.GONE);
        }
        deliveryType = getCourierTypeCode();
        requestFeeCalculation(deliveryType, noOfCopiesField.getText().toString());
    }

    /**
     * Both branches show the address details. Choosing the same-as-permanent radio copies and
     * locks the postal fields, and any other choice unlocks them for editing.
     */
    private void onAddressOptionChanged(final RadioGroup radioGroup, final int checkedId) {
        if (checkedId == R.id.sameAsPerminantAddrCheckBox) {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            copyPermanentToPostal();
        } else {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalFieldsEnabled(true);
        }
    }

    /**
     * InputFilter body for address fields: returning "" drops the whole inserted chunk, and
     * returning null keeps it unchanged. Only letters, digits, '/', '.' and '-' are accepted, and
     * any other character rejects the entire chunk. So pasting "12/A" is kept, but "12 A" is
     * discarded completely because of the space.
     */
    private static CharSequence filterAddressCharacters(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))
                    && source.charAt(i) != '/'
                    && source.charAt(i) != '.'
                    && source.charAt(i) != '-') {
                // Not letter or digit or allowed values
                return "";
            }
        }
        return null;
    }

    /**
     * Returns true for every action, so the keyboard's default handling never runs. Done on a
     * step's last field clicks that step's continue button and goes through the same validation as
     * a tap. Next on the listed correction fields moves focus down the form, and other fields
     * simply consume the action.
     */
    private boolean onEditorAction(final EditText editText, final TextView textView, final int actionId,
                                   final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Button button;
            if (editText.getId() == R.id.ackNumberET) {
                button = ackDetailsButton;
            } else if (editText.getId() == R.id.userAddressET) {
                button = userContinueButton;

            } else if (editText.getId() == R.id.noOfCopiesET) {
                button = certificateContinueButton;
            } else if (editText.getId() == R.id.bdCorrectionRemarksET) {
                button = correctionContinueButton;
            } else {
                //consumed
                return true;
            }
            // callOnClick runs onClick synchronously with the button as the clicked view.
            button.callOnClick();
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            EditText nextEditText;
            // The Next chain follows the screen order: father, mother, place, locality, residence,
            // cause of death, then remarks.
            if (editText.getId() == R.id.bdCorrectionChangedFatherNameET) {
                nextEditText = changedMotherNameField;
            } else if (editText.getId() == R.id.bdCorrectionChangedMotherNameET) {
                nextEditText = changedPlaceField;
            } else if (editText.getId() == R.id.bdCorrectionLocalityET) {
                nextEditText = changedResidenceField;
            }else if (editText.getId() == R.id.bdCorrectionChangedResidenceAddressET) {
                nextEditText = changedCauseField;
            }else if (editText.getId() == R.id.bdCorrectionChangedCauseOfDeathET) {
                nextEditText = remarksField;
            } else {
                //consumed
                return true;
            }
            nextEditText.requestFocus();
        }
        return true;
    }

    /**
     * Rebuilds the shared upload map for child name inclusion from the applicant's age, then
     * redraws the proofs list. The same four keys are always added, and only the first UploadFile
     * flag changes. Under 1, including -1 from a failed parse, the affidavit and bonafide entries
     * get true; from 1 to 4 only bonafide does; from 5 up none do.
     */
    private void setupUploadKeysForAge(final Integer applicantAge) {
        // Cleared first because the map is static and may still hold entries from an earlier
        // lookup or another screen.
        GOTServicesApplication.uploadKeyLabels.clear();
        if (applicantAge < 1) {

            GOTServicesApplication.uploadKeyLabels.put("docAffidavit",
                    new UploadFile(true, "docAffidavit", appFolio.getString(R.string.child_name_inclusion_affidavit_upload),
                            false, R.string.child_name_inclusion_affidavit_upload));

            GOTServicesApplication.uploadKeyLabels.put("doccertificate",
                    new UploadFile(false, "doccertificate", appFolio.getString(R.string.upload_child_name_inclusion_original_birth_cert),
                            false, R.string.upload_child_name_inclusion_original_birth_cert));

            GOTServicesApplication.uploadKeyLabels.put("docresidenceproof",
                    new UploadFile(false, "docresidenceproof", appFolio.getString(R.string.upload_child_name_inclusion_residence_proof),
                            false, R.string.upload_child_name_inclusion_residence_proof));

            GOTServicesApplication.uploadKeyLabels.put("docschoolbonafide",
                    new UploadFile(true, "docschoolbonafide", appFolio.getString(R.string.upload_child_name_inclusion_bonafide),
                            false, R.string.upload_child_name_inclusion_bonafide));

        } else if (applicantAge < 5) {
            GOTServicesApplication.uploadKeyLabels.put("docAffidavit",
                    new UploadFile(false, "docAffidavit", appFolio.getString(R.string.child_name_inclusion_affidavit_upload),
                            false, R.string.child_name_inclusion_affidavit_upload));

            GOTServicesApplication.uploadKeyLabels.put("doccertificate",
                    new UploadFile(false, "doccertificate", appFolio.getString(R.string.upload_child_name_inclusion_original_birth_cert),
                            false, R.string.upload_child_name_inclusion_original_birth_cert));

            GOTServicesApplication.uploadKeyLabels.put("docresidenceproof",
                    new UploadFile(false, "docresidenceproof", appFolio.getString(R.string.upload_child_name_inclusion_residence_proof),
                            false, R.string.upload_child_name_inclusion_residence_proof));

            GOTServicesApplication.uploadKeyLabels.put("docschoolbonafide",
                    new UploadFile(true, "docschoolbonafide", appFolio.getString(R.string.upload_child_name_inclusion_bonafide),
                            false, R.string.upload_child_name_inclusion_bonafide));
        } else {

            GOTServicesApplication.uploadKeyLabels.put("docAffidavit",
                    new UploadFile(false, "docAffidavit", appFolio.getString(R.string.child_name_inclusion_affidavit_upload),
                            false, R.string.child_name_inclusion_affidavit_upload));

            GOTServicesApplication.uploadKeyLabels.put("doccertificate",
                    new UploadFile(false, "doccertificate", appFolio.getString(R.string.upload_child_name_inclusion_original_birth_cert),
                            false, R.string.upload_child_name_inclusion_original_birth_cert));

            GOTServicesApplication.uploadKeyLabels.put("docresidenceproof",
                    new UploadFile(false, "docresidenceproof", appFolio.getString(R.string.upload_child_name_inclusion_residence_proof),
                            false, R.string.upload_child_name_inclusion_residence_proof));

            GOTServicesApplication.uploadKeyLabels.put("docschoolbonafide",
                    new UploadFile(false, "docschoolbonafide", appFolio.getString(R.string.upload_child_name_inclusion_bonafide),
                            false, R.string.upload_child_name_inclusion_bonafide));
        }
        // populateUploadLayout comes from the Parent hierarchy. It is called after the map is
        // complete, so the list shows exactly these entries.
        populateUploadLayout(proofsLayout);
    }

    private void setApplicationNumber(final String newApplicationNumber) {
        applicationNumberField.setText(newApplicationNumber);
    }

    /**
     * Copies the lookup response into the detail fields. The common parent and location fields
     * come first. Birth services and child name inclusion then read the child names, dob and
     * hospitalName; all other services read deceasedName, dod, deathLocation and deathCause into
     * the same shared fields. The raw name values are also kept for submitApplication.
     */
    private void fillFormFromJson(final JSONObject respJson) {

        // Kept as a separate value and sent unchanged as RegDate on submit.
        registrationDateValue = Utils.getString(respJson, "registrationDate");
        TraceUtils.logE("GHMCBirthAndDeathCorrections", "JSON: " + respJson);

        acknowledgementNoField.setText(Utils.getString(respJson, "ackNo"));
        registrationNumberField.setText(Utils.getString(respJson, "registrationNo"));
        genderField.setText(Utils.getString(respJson, "sex"));
        circleField.setText(Utils.getString(respJson, "circleNo"));
        wardField.setText(Utils.getString(respJson, "wardNo"));
        localityField.setText(Utils.getString(respJson, "locality"));
        registrationDateField.setText(Utils.getString(respJson, "registrationDate"));
        residenceAddressField.setText(Utils.getString(respJson, "residenceAddress"));
        remarksField.setText(Utils.getString(respJson, "remarks"));
        permanentAddressField.setText(Utils.getString(respJson, "permanentAddress"));
        fatherSurNameField.setText(Utils.getString(respJson, "fatherSurName"));
        fatherFirstNameField.setText(Utils.getString(respJson, "fatherFirstName"));
        fatherNameField.setText(Utils.getString(respJson, "fatherName"));
        motherSurNameField.setText(Utils.getString(respJson, "motherSurName"));
        motherFirstNameField.setText(Utils.getString(respJson, "motherFirstName"));
        motherNameField.setText(Utils.getString(respJson, "motherName"));

        // The name, date and place fields are shared between birth and death layouts, so which
        // JSON keys fill them depends on the service.
        if (Utils.isBirthService(serviceType) || Utils.isForChildNameInclusion(serviceType)) {
            childSurNameField.setText(Utils.getString(respJson, "childSurName"));
            childFirstNameField.setText(Utils.getString(respJson, "childFirstName"));
            personNameField.setText(Utils.getString(respJson, "childName"));
            dateField.setText(Utils.getString(respJson, "dob"));
            placeOfEventField.setText(Utils.getString(respJson, "hospitalName"));
        } else {
            personNameField.setText(Utils.getString(respJson, "deceasedName"));
            dateField.setText(Utils.getString(respJson, "dod"));
            placeOfEventField.setText(Utils.getString(respJson, "deathLocation"));
            causeOfDeathField.setText(Utils.getString(respJson, "deathCause"));
        }
        // These values are read only by the birth-death branch of submitApplication.
        applicationType=Utils.getString(respJson,"application");
        childNameValue = Utils.getString(respJson,"childName");
        childFirstNameValue = Utils.getString(respJson,"childFirstName");
        fatherNameValue = Utils.getString(respJson,"fatherName");
        fatherFirstNameValue = Utils.getString(respJson,"fatherFirstName");
        motherNameValue = Utils.getString(respJson,"motherName");
        motherFirstNameValue = Utils.getString(respJson,"motherFirstName");

    }

    /**
     * Reads the four charges as ints, with missing keys counting as 0, and shows each as the rupee
     * symbol, a space and the number. For example, service 25, user 10, challan 0 and delivery 40
     * give a total of 75, and the courier hint is updated to the delivery charge 40.
     * submitApplication later strips the same symbol-and-space prefix to recover the numbers.
     */
    private void showPaymentCharges(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optInt truncates fractional values, so a charge of 12.5 would show as 12.
            int serviceCharge = jsonObject.optInt("serviceAmount");
            int userCharge = jsonObject.optInt("userCharges");
            int deliveryCharge = jsonObject.optInt("deliveryCharges");
            int challanCharge = jsonObject.optInt("challanAmount");
            int sum = 0;
            sum += serviceCharge;
            sum += userCharge;
            sum += challanCharge;
            sum += deliveryCharge;

            // The hint is rewritten here so it shows the real delivery charge instead of the 0
            // written by onCourierOptionChanged.
            if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(appFolio.getString(R.string.courier_yes_hint, "" + deliveryCharge));
            } else {
                courierNoteView.setText(appFolio.getString(R.string.courier_no_hint));
            }
            serviceChargeView.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), serviceCharge));
            challanView.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), challanCharge));
            deliveryChargeView.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), deliveryCharge));
            userChargeView.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), userCharge));
            totalChargeView.setText(String.format(Locale.US, "%s %d", appFolio.getString(R.string.rupee_symbol), sum));
        }
    }

    /**
     * Makes the title focusable on demand so requestFocus succeeds and the screen moves to the
     * postal section.
     */
    private void focusPostalTitle() {
        postalTitleView.setFocusable(true);
        postalTitleView.setFocusableInTouchMode(true);
        postalTitleView.requestFocus();
    }

    /**
     * Reveals the postal section and its continue button, then requests charges for the current
     * delivery choice and copy count. The onClick branch that calls this returns early, so its
     * viewToShow step is not used here.
     */
    private void showCertificateSection() {
        postalAddressLayout.setVisibility(View.VISIBLE);
        postalAddressView.setVisibility(View.VISIBLE);
        sameAsPermanentRadio.setVisibility(View.VISIBLE);
        addressContinueButton.setVisibility(View.VISIBLE);
        deliveryType = getCourierTypeCode();
        requestFeeCalculation(deliveryType, noOfCopiesField.getText().toString());
    }
    /**
     * Builds the final request body and hands it to the payment screen rather than calling the
     * service directly. Postal fields are filled only for courier delivery, charges are read back
     * from the charge labels, upload file ids are added for services with uploads, and
     * service-specific keys follow. Any exception, such as an index of -1 from a spinner that was
     * never chosen, is logged and nothing is launched.
     */
    private void submitApplication() {
        JSONObject finalJson = new JSONObject(),
                districtJson = null,
                mandalJson = null,
                villageJson = null;
        String fee = "";
        // Computed from the radio group at submit time rather than read from the deliveryType
        // field.
        final String deliveryTypeCode = getDeliveryTypeCode();
        try {
            finalJson.put("tid", "" + System.currentTimeMillis());
            finalJson.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            finalJson.put("Channel", "ANDROID");
            finalJson.put("Service", transactionType);
            finalJson.put("createdBy", apiDao.getString("userMobileNumber", ""));
            finalJson.put("DocumentRefNumbers", applicationNumberField.getText().toString());
            finalJson.put("ApplicationNo", applicationNumberField.getText().toString());
            finalJson.put("serviceType", serviceType);
            finalJson.put("deliveryType", deliveryTypeCode);
            finalJson.put("acknowledgementNo", acknowledgementNoField.getText().toString());
            finalJson.put("registrationNumber", registrationNumberField.getText().toString());
            finalJson.put("numberOfCopies", noOfCopiesField.getText().toString());
            finalJson.put("purpose", certificatePurposeField.getText().toString());
            finalJson.put("rationCardNumber", rationCardNumberField.getText().toString());


            // Both branches send the same courier data. They differ only in the empty keys used
            // without a courier: PostalMandal and PostalVillage here, and postalMandalId and
            // postalVillageId for services 01 and 02.
            if (!"01".equalsIgnoreCase(serviceType) &&
                    !"02".equalsIgnoreCase(serviceType)) {
                if (courierRadio.isChecked()) {
                    // Subtracting one skips the placeholder; validatePostalAddress has already
                    // required every position to be above 0.
                    districtJson = districtsArray.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    mandalJson = postalMandalsArray.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                    villageJson = postalVillagesArray.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);
                    finalJson.put("PostalDoorNo", postalDoorNoField.getText().toString());
                    finalJson.put("PostalLocality", postalLandmarkField.getText().toString());
                    finalJson.put("PostalPincode", postalPinField.getText().toString());
                    TraceUtils.logE("GHMCBirthAndDeathCorrections", "Selected Postal JSONS: District: " + districtJson + "\nMandal: " + mandalJson + "\nVillage: " + villageJson);

                    finalJson.put("PostalDistrict", Utils.getString(districtJson, "id"));
                    finalJson.put("postalMandalId", Utils.getString(mandalJson, "id"));
                    finalJson.put("postalVillageId", Utils.getString(villageJson, "id"));
                } else {
                    finalJson.put("PostalDoorNo", "");
                    finalJson.put("PostalLocality", "");
                    finalJson.put("PostalPincode", "");
                    finalJson.put("PostalDistrict", "");
                    finalJson.put("PostalMandal", "");
                    finalJson.put("PostalVillage", "");
                }
            }
            else {
                if (courierRadio.isChecked()) {
                    districtJson = districtsArray.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    mandalJson = postalMandalsArray.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                    villageJson = postalVillagesArray.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);
                    finalJson.put("PostalDoorNo", postalDoorNoField.getText().toString());
                    finalJson.put("PostalLocality", postalLandmarkField.getText().toString());
                    finalJson.put("PostalPincode", postalPinField.getText().toString());
                    TraceUtils.logE("GHMCBirthAndDeathCorrections", "Selected Postal JSONS: District: " + districtJson + "\nMandal: " + mandalJson + "\nVillage: " + villageJson);

                    finalJson.put("PostalDistrict", Utils.getString(districtJson, "id"));
                    finalJson.put("postalMandalId", Utils.getString(mandalJson, "id"));
                    finalJson.put("postalVillageId", Utils.getString(villageJson, "id"));
                } else {
                    finalJson.put("PostalDoorNo", "");
                    finalJson.put("PostalLocality", "");
                    finalJson.put("PostalPincode", "");
                    finalJson.put("PostalDistrict", "");
                    finalJson.put("postalMandalId", "");
                    finalJson.put("postalVillageId", "");
                }
            }

            String rupeeSymbol = appFolio.getString(R.string.rupee_symbol) + " ";
            // Removes the symbol-and-space prefix written by showPaymentCharges, so a label
            // showing the symbol followed by " 75" becomes "75".
            fee = totalChargeView.getText().toString().replaceAll(rupeeSymbol, "");
            final JSONObject chargeJson = new JSONObject();
            // Birth-death services get capitalised charge keys, and all other services get
            // camel-case keys.
            if (Utils.isBirthDeathService(serviceType)) {
                rupeeSymbol = appFolio.getString(R.string.rupee_symbol) + " ";
                chargeJson.put("Servicecharge", serviceChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
                chargeJson.put("UserCharge", userChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
                chargeJson.put("PostalCharge", deliveryChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
                chargeJson.put("TotalAmount", totalChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            } else {
                rupeeSymbol = appFolio.getString(R.string.rupee_symbol) + " ";
                chargeJson.put("serviceCharge", serviceChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
                chargeJson.put("userCharge", userChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
                chargeJson.put("postalCharge", deliveryChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
                chargeJson.put("totalAmount", totalChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            }
            finalJson.put("charge", chargeJson);

            // The upload map holds whatever onCreateView or setupUploadKeysForAge put there. Each
            // entry's file id is sent under its own key.
            if ("07".equalsIgnoreCase(serviceType) ||
                    "04".equalsIgnoreCase(serviceType) ||
                    "03".equalsIgnoreCase(serviceType) ||
                    "01".equalsIgnoreCase(serviceType) ||
                    "02".equalsIgnoreCase(serviceType)) {
                for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                    finalJson.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
                }
            }

            // The relation index is the spinner position minus one; validateApplicantDetails
            // guarantees a position above 0.
            final JSONObject relationJson = (JSONObject) relationsArray.get(relationSpinner.getSelectedItemPosition() - 1);
            final String relation = Utils.getString(relationJson, "id");
            // Each service family needs a different key set, and the first matching predicate
            // wins.
            if (Utils.isForCorrection(serviceType)) {

                finalJson.put("ApplicantName", applicantNameField.getText().toString());
                finalJson.put("address", userAddressField.getText().toString());
                finalJson.put("phoneNo", mobileNumberField.getText().toString());
                finalJson.put("acknowledgementNo", acknowledgementNoField.getText().toString());
                finalJson.put("registrationNumber", registrationNumberField.getText().toString());
                finalJson.put("registrationNumber", registrationNumberField.getText().toString());
                finalJson.put("changedEventName", changedNameField.getText().toString());
                finalJson.put("changedFatherName", changedFatherNameField.getText().toString());
                finalJson.put("changedMotherName", changedMotherNameField.getText().toString());
                finalJson.put("changedDateOfEvent", changedDateField.getText().toString());
                finalJson.put("changedPlaceOfEvent", changedPlaceField.getText().toString());
                finalJson.put("changedResidenceAddress", changedResidenceField.getText().toString());
                finalJson.put("changedReasonForDeath", changedCauseField.getText().toString());
                finalJson.put("applicantAddress", userAddressField.getText().toString());
                finalJson.put("relation", relation);
                finalJson.put("gender", genderField.getText().toString());
                // Sends the circleNo of the selected circle, again offset by the placeholder.
                // validateCorrectionDetails requires a choice while this spinner is visible.
                finalJson.put("changedcircle", Utils.getString((JSONObject) circlesArray.get(changedCircleSpinner.getSelectedItemPosition() - 1),"circleNo"));
                finalJson.put("locality", localityField.getText().toString());
                // Any checked button other than maleRadioButton, or none at all, is sent as F.
                finalJson.put("changedGender", (genderRadioGroup.getCheckedRadioButtonId()==R.id.maleRadioButton)?"M":"F");
                finalJson.put("postalMobileNo", mobileNumberField.getText().toString());
                finalJson.put("informantEmailId", emailField.getText().toString());
                finalJson.put("aadhaarCardNo", aadhaarNumberField.getText().toString());
                finalJson.put("dateOfEvent", dateField.getText().toString());

            }
            else if (Utils.isForChildNameInclusion(serviceType)) {
                finalJson.put("postalMobileNo", mobileNumberField.getText().toString());
                finalJson.put("informantAddress", emailField.getText().toString());
                finalJson.put("aadhaarNo", aadhaarNumberField.getText().toString());
                finalJson.put("rationCardNo", rationCardNumberField.getText().toString().trim());
                finalJson.put("informantName", applicantNameField.getText().toString());
                finalJson.put("informantRelation", relation);
                finalJson.put("circle", circleField.getText().toString());
                finalJson.put("informantPhoneNo", mobileNumberField.getText().toString());
                finalJson.put("informantPinCode", "");
                finalJson.put("remarks", TextUtils.isEmpty(remarksField.getText().toString())?"":remarksField.getText().toString());
                finalJson.put("wardNo", wardField.getText().toString().trim());
                finalJson.put("docApplicationform", "");
                finalJson.put("informantAddress", userAddressField.getText().toString());
                finalJson.put("gender", genderField.getText().toString());
                finalJson.put("dateOfBirth", dateField.getText().toString());
                // A blank name or locality is sent as a single space rather than as an empty
                // string.
                finalJson.put("actualchildName", TextUtils.isEmpty(personNameField.getText().toString())?" ":personNameField.getText().toString());
                finalJson.put("ChildSurName", childSurNameField.getText().toString());
                finalJson.put("ChildFirstName", childFirstNameField.getText().toString());
                finalJson.put("changedchildName", changedNameField.getText().toString());
                finalJson.put("ChangedchildSurName", changedSurNameField.getText().toString());
                finalJson.put("FatherSurName", fatherSurNameField.getText().toString());
                finalJson.put("FatherFirstName", fatherFirstNameField.getText().toString());
                finalJson.put("fatherName", fatherNameField.getText().toString());
                finalJson.put("MotherSurName", motherSurNameField.getText().toString());
                finalJson.put("MotherFirstName", motherFirstNameField.getText().toString());
                finalJson.put("motherName", motherNameField.getText().toString());
                finalJson.put("placeOfEvent", residenceAddressField.getText().toString());
                finalJson.put("permanentAddress", permanentAddressField.getText().toString());
                finalJson.put("locality", TextUtils.isEmpty(localityField.getText().toString())?" ":localityField.getText().toString());
                finalJson.put("applicantAddress", residenceAddressField.getText().toString());
                finalJson.put("circle", circleField.getText().toString());

            } else if (Utils.isBirthDeathService(serviceType)) {
                finalJson.put("postalMobileNo", mobileNumberField.getText().toString());
                finalJson.put("informantEmailId", emailField.getText().toString());
                finalJson.put("AadhaarNo", aadhaarNumberField.getText().toString());
                finalJson.put("RationCardNo", rationCardNumberField.getText().toString().trim());
                finalJson.put("informantName", applicantNameField.getText().toString());
                finalJson.put("informantRelation", relation);
                finalJson.put("Circle", circleField.getText().toString());
                finalJson.put("Ward", wardField.getText().toString().trim());
                finalJson.put("Locality", TextUtils.isEmpty(localityField.getText().toString())?" ":localityField.getText().toString());
                finalJson.put("ResidenceAddress", residenceAddressField.getText().toString());
                finalJson.put("PermanentAddress", permanentAddressField.getText().toString());
                finalJson.put("RegDate", registrationDateValue);
                finalJson.put("PlaceOfEvent", residenceAddressField.getText().toString());
                finalJson.put("Remarks", TextUtils.isEmpty(remarksField.getText().toString())?"":remarksField.getText().toString());
                finalJson.put("informantAddress", userAddressField.getText().toString());
                finalJson.put("informantPhoneNo", mobileNumberField.getText().toString());
                finalJson.put("InformantRemarks", TextUtils.isEmpty(userRemarksField.getText().toString())?"":userRemarksField.getText().toString());
                finalJson.put("InformantPinCode", addressPincodeField.getText().toString());
                finalJson.put("Gender", genderField.getText().toString());
                finalJson.put("EventDate", dateField.getText().toString());
                // NEW sends the first-name values captured in fillFormFromJson, and any other
                // application value sends the full names.
                if(applicationType.equalsIgnoreCase("NEW")) {
                    finalJson.put("EventName", childFirstNameValue);
                    finalJson.put("FatherName", fatherFirstNameValue);
                    finalJson.put("MotherName", motherFirstNameValue);
                }else{
                    finalJson.put("EventName", childNameValue);
                    finalJson.put("FatherName", fatherNameValue);
                    finalJson.put("MotherName", motherNameValue);
                }
                finalJson.put("DeathCause", causeOfDeathField.getText().toString());
            }

            TraceUtils.logE("GHMCBirthAndDeathCorrections", "Complete Json for " + transactionType + " Transaction number: \n" + finalJson.toString());

            // The payment screen receives the total as text together with the serialised body.
            final PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(fee);
            paymentValues.setBodyJson(finalJson.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            // The action id is chosen by the same predicates, in the same order, as the key sets
            // above. A service matching none of them leaves it unset.
            if(Utils.isForChildNameInclusion(serviceType)) {
                paymentValues.setActionId("70");
            }
            else if(Utils.isForCorrection(serviceType)) {
                paymentValues.setActionId("69");
            }
            else if(Utils.isBirthDeathService(serviceType)) {
                paymentValues.setActionId("64");
            }
            appFolio.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Switches the address choice to the separate-address option so the postal fields unlock after
     * a rejected pin.
     */
    private void selectNoSameAddress() {
        sameAsPermanentRadio.setChecked(false);
        noSameAddressRadio.setChecked(true);
    }

    /**
     * Asks the server whether the postal pin is accepted. The reply is handled under
     * Constants.PINCODE_VALIDATOR in onFinish, which sets pincodeValid and the status icon.
     */
    private void validatePincode(String enteredCode) {
        String domain = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        // The cache parameter combines serviceNumber with the pin; for example, 68 and 123456 give
        // "68validate_pincode_123456", so each pin has its own key per service.
        task.setCacheParam(serviceNumber + "validate_pincode_" + enteredCode);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "151");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(TAG, "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("tid", "" + System.currentTimeMillis());
            reqJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqJson.put("channel", "ANDROID");
            reqJson.put("pincode", enteredCode);
        } catch (Exception e1) {
            TraceUtils.logException(e1);
        }
        String jsonStr = reqJson.toString();
        task.userRequest(appFolio.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, domain, jsonStr);
    }

    /**
     * Returns the result of the go-back confirmation only when the form has changed; an unchanged
     * form returns false at once.
     */
    @Override
    public boolean back() {
        boolean isDirtyState = false;
        if (isDirty()) {
            isDirtyState=displayGoBackConfirmation();
        }
        return isDirtyState;
    }
    /**
     * Fetches the registration record for an acknowledgement number. Corrections and child name
     * inclusion use one Action header value, and all other services another. The reply arrives in
     * onFinish as request id 8, which stores it, fills the form and reveals the correction
     * section.
     */
    public void getCorrectionDetailsByAcknowldgeNumber(final String ackNumber) {
        String domain = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");

        if(Utils.isForCorrection(serviceType) || Utils.isForChildNameInclusion(serviceType)) {
            headers.setAttribute("Action", "68");
        }else {
            headers.setAttribute("Action", "62");
        }
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("GHMCBirthDeathCorrections", "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("tid", "" + System.currentTimeMillis());
            reqJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqJson.put("channel", "ANDROID");
            reqJson.put("ackNo", ackNumber);
            reqJson.put("service", transactionType);
            reqJson.put("serviceType", serviceType);
        } catch (JSONException jsonE) {
            TraceUtils.logException(jsonE);
        }
        String jsonStr = reqJson.toString();

        task.userRequest(appFolio.getString(R.string.please_wait), 8, domain, jsonStr);
    }

    /**
     * Collects the nine applicant and acknowledgement inputs in a fixed order and turns them into
     * one comparable string through getCurrentText. The initial snapshot and every later snapshot
     * come from this method, so both use the same order.
     */
    public String getViewsDataForPrimary() {
        final ArrayList<View> viewList = new ArrayList<>();
        viewList.add(aadhaarNumberField);
        viewList.add(applicantNameField);
        viewList.add(mobileNumberField);
        viewList.add(emailField);
        viewList.add(relationSpinner);
        viewList.add(userAddressField);
        viewList.add(addressPincodeField);
        viewList.add(userRemarksField);
        viewList.add(ackNumberField);
       return getCurrentText(viewList);
    }
    /**
     * Reports the form as dirty when the current snapshot differs from initialData, ignoring case,
     * or when the inherited isDirty flag has been set by onClick. An error while reading the views
     * counts as clean.
     */
    public boolean isDirty(){
        try {
            String currentData=getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT" , "BACK ALERT modifiedData: "+currentData);
            return !initialData.equalsIgnoreCase(currentData) || isDirty;
        }catch (Exception e){
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * True when the postal address is taken from the permanent address radio.
     */
    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * Updates the host's title bar with the department and service titles and records a screen
     * view. It relies on onAttach having set both references.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        AppAnalytic.getInstance(appFolio)
                .analyticScreen(appFolio, serviceTitle);
    }

    /**
     * The host must be a TAppFolio that implements OnFragmentInteractionListener; otherwise these
     * casts throw ClassCastException.
     */
    @Override
    public void onAttach(@NotNull final Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Central handler for every button and clickable field. Each step validates, hides its own
     * continue button and names the next section in viewToShow, which is made visible at the end.
     * Branches that return early either handle visibility themselves or stop. Any exception is
     * logged, so a failing step leaves the screen as it was.
     */
    @Override
    public void onClick(final View view) {
        try {
            // The keyboard is hidden first so validation toasts and newly revealed sections are
            // not covered.
            appFolio.hideOnlySoftKeyboard();
            final int id = view.getId();
            View viewToShow = null;
            if (id == R.id.ackGetDetailsButton) {
                if (validateAckNumber()) {
                    // Marks the form dirty once a lookup starts, so going back asks for
                    // confirmation even if the snapshot fields match again.
                    isDirty=true;
                    getCorrectionDetailsByAcknowldgeNumber(ackNumberField.getText().toString());
                }
            }
            else if (id == R.id.searchAckIV) {
                // The search screen receives this fragment and reports the chosen record through
                // updateBirthDeathRecordSelection.
                appFolio.launchAcknowledgeNumberBirthDeathDetailsFragment(serviceType,transactionType,this);
            }
            else if(id==R.id.bdCorrectionChangedDateET){
                // The picker opens on today's date, and onDateSet decides whether the chosen date
                // is accepted.
                final Calendar c=Calendar.getInstance();
                int year=c.get(Calendar.YEAR);
                int month=c.get(Calendar.MONTH);
                int day=c.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog dpd= new DatePickerDialog(appFolio,GHMCBirthAndDeathCorrections.this,year,month,day);
                dpd.show();
            }
            else if (id == R.id.userContinueButton) {

                        // Informant details lead to the certificate purpose and copies section.
                        if (validateApplicantDetails()) {
                            userContinueButton.setVisibility(View.GONE);
                            viewToShow = certificateView;
                            isDirty=true;
                        }

            } else if (id == R.id.birthDeathCorrectionContinueButton) {
                // Correction details come right after the lookup, and passing them reveals the
                // informant section.
                if (validateCorrectionDetails()) {
                    correctionContinueButton.setVisibility(View.GONE);
                    viewToShow = userView;
                }
            } else if (id == R.id.infoDocumentListIV) {
                appFolio.showDocumentListDialog(applicationNumberResponse);
            }  else if (id == R.id.addressContinueButton) {
                // Both address continue buttons share this id, so either one runs this branch.
                // Courier data is checked before the fees are refreshed.
                if (validatePostalAddress()) {
                    addressContinueButton.setVisibility(View.GONE);
                    deliveryType = getDeliveryTypeCode();
                    requestFeeCalculation(deliveryType, noOfCopiesField.getText().toString());
                    // Services with an upload list go to the proofs section, and all others go
                    // straight to payment.
                    if ("07".equalsIgnoreCase(serviceType)
                            || "04".equalsIgnoreCase(serviceType)
                            || "03".equalsIgnoreCase(serviceType)
                            || "01".equalsIgnoreCase(serviceType)
                            || "02".equalsIgnoreCase(serviceType)
                            ) {
                        viewToShow = uploadProofsView;
                    } else {
                        viewToShow = paymentDetailsView;
                    }

                }
            }  else if (id == R.id.ghmcCertificateContinueButton) {
                if (validatePurposeAndCopies()) {
                    certificateContinueButton.setVisibility(View.GONE);
                    showCertificateSection();
                }
                // showCertificateSection reveals the next section itself, so the viewToShow step
                // is skipped.
                return;
            } else if (id == R.id.continueSubmitTV) {
                // The confirmation dialog is closed before submitting so it does not stay on top
                // of the payment screen.
                appFolio.closeDialog(confirmDetailsDialog);
                submitApplication();
                return;
            } else if (id == R.id.uploadDocContinueButton) {
                // Child name inclusion reveals payment directly and only logs exceptions from the
                // upload check. Other services stop here when the uploads are not valid.
                if (Utils.isForChildNameInclusion(serviceType)) {
                    try {
                        if (isValidUploads()) {
                            uploadContinueButton.setVisibility(View.GONE);
                            paymentDetailsView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                } else {
                    if (isValidUploads()) {
                        uploadContinueButton.setVisibility(View.GONE);
                        viewToShow = paymentDetailsView;
                    } else {
                        return;
                    }
                }
            } else if (id == R.id.proceedToPayButton) {
                // The payment title is focused first; any validator that fails afterwards moves
                // focus to its own field instead.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                // Every earlier step is validated again, because its fields are not locked after
                // its continue button disappears.
                if (validateApplicantDetails()) {
                    if (validateCorrectionDetails()) {
                        if (validatePostalAddress()) {
                            if (validatePurposeAndCopies()) {
                                // Upload checks run here for 07, 04 and 03. For 07, an exception
                                // from the check is logged and the flow continues.
                                if ("07".equalsIgnoreCase(serviceType)) {
                                    try {
                                        if (!isValidUploads()) {
                                            return;
                                        }
                                    } catch (Exception e) {
                                        TraceUtils.logException(e);
                                    }
                                } else if ("04".equalsIgnoreCase(serviceType) ||
                                        "03".equalsIgnoreCase(serviceType)) {
                                    if (!isValidUploads()) {
                                        return;
                                    }
                                }
                                if (validateDeliveryType()) {
                                    // No application number yet: fetch one first
                                    if (TextUtils.isEmpty(applicationNumberField.getText().toString().trim())) {
                                        // The application-number reply only fills the field, so
                                        // the user must tap again to reach the confirmation
                                        // dialog.
                                        appFolio.getApplicationNumberDetails(1, transactionType, true, this);
                                    } else {
                                        showConfirmationDialog();
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }

            if (viewToShow != null) {
                viewToShow.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the screen once and returns the cached rootView when the fragment's view is
     * recreated; the locale and spinnerCallback are refreshed on every call. On the first build it
     * reads the arguments, fills the upload map and transaction type per serviceType, binds every
     * section and adjusts fields for the service. It then starts the application number, district,
     * relationship and circle requests and takes the initial dirty-check snapshot.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        String arrLocale[] = appFolio.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied before inflation so the layout's strings use the language chosen
        // in the stored settings.
        Utils.setLocale(appFolio,arrLocale[APIDao.getInstance(appFolio).getLocaleIndex()]);
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_ghmc_birth_death_corrections, container, false);
        setHasOptionsMenu(true);

        apiDao = APIDao.getInstance(appFolio);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        // The static upload map is shared, so entries from other screens are cleared before this
        // service adds its own.
        GOTServicesApplication.uploadKeyLabels.clear();

        if (getArguments() != null) {
            serviceNumber = getArguments().getInt("serviceID", 0);
            serviceType = getArguments().getString("serviceId");
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
            uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
            uploadContinueButton.setOnClickListener(this);
            proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
            // Services 03 and 04 share transactionType BDCORRECTION with several proof entries.
            // Services 01 and 02 are BIRTHDEATH with one application form entry. Service 07 is
            // CNINCLUSION, whose uploads are added later, once the record's age is known.
            if ("03".equalsIgnoreCase(serviceType)) {
                transactionType = "BDCORRECTION";
                GOTServicesApplication.uploadKeyLabels.put("certificate", new UploadFile("certificate", appFolio.getString(R.string.upload_original_birth_cert_issued_by_registrar),
                        R.string.upload_original_birth_cert_issued_by_registrar));

                GOTServicesApplication.uploadKeyLabels.put("parentsdeclaration", new UploadFile("parentsdeclaration", appFolio.getString(R.string.upload_parents_declaration_for_certificate_for_birth_death),
                        R.string.upload_parents_declaration_for_certificate_for_birth_death));

                GOTServicesApplication.uploadKeyLabels.put("notaryaffidavit", new UploadFile("notaryaffidavit", appFolio.getString(R.string.upload_notary_affidavit_for_birth_death),
                        R.string.upload_notary_affidavit_for_birth_death));


                // Uses the longer UploadFile constructor with both flags false, unlike the three
                // entries above it.
                GOTServicesApplication.uploadKeyLabels.put("availabledocuments", new UploadFile(false, "availabledocuments", appFolio.getString(R.string.upload_available_documents),
                        false, R.string.upload_available_documents));

                populateUploadLayout(proofsLayout);

            } else if ("04".equalsIgnoreCase(serviceType)) {
                transactionType = "BDCORRECTION";
                GOTServicesApplication.uploadKeyLabels.put("certificate", new UploadFile("certificate", appFolio.getString(R.string.upload_original_death_cert_issued_by_registrar),
                        R.string.upload_original_death_cert_issued_by_registrar));

                GOTServicesApplication.uploadKeyLabels.put("parentsdeclaration", new UploadFile("parentsdeclaration", appFolio.getString(R.string.upload_parents_declaration_for_certificate_for_death_death),
                        R.string.upload_parents_declaration_for_certificate_for_death_death));

                GOTServicesApplication.uploadKeyLabels.put("notaryaffidavit", new UploadFile("notaryaffidavit", appFolio.getString(R.string.upload_notary_affidavit_for_birth_death),
                        R.string.upload_notary_affidavit_for_birth_death));

                GOTServicesApplication.uploadKeyLabels.put("availabledocuments", new UploadFile("availabledocuments", appFolio.getString(R.string.upload_available_documents),
                        R.string.upload_available_documents));

                // This is the only entry for service 04 built with its first flag set to true.
                GOTServicesApplication.uploadKeyLabels.put("medicolegalcase", new UploadFile(
                        true, "medicolegalcase", appFolio.getString(R.string.upload_medico_legal_death_documents), false,
                        R.string.upload_medico_legal_death_documents));

                populateUploadLayout(proofsLayout);
            } else if ("01".equalsIgnoreCase(serviceType)) {
                transactionType = "BIRTHDEATH";
                GOTServicesApplication.uploadKeyLabels.put("DocApplicationform",
                        new UploadFile(false, "DocApplicationform", appFolio.getString(R.string.upload_birth_cert_appli_form),
                                false, R.string.upload_available_documents));

                populateUploadLayout(proofsLayout);
            }
            else if ("02".equalsIgnoreCase(serviceType)) {
                transactionType = "BIRTHDEATH";
                GOTServicesApplication.uploadKeyLabels.put("DocApplicationform",
                        new UploadFile(false, "DocApplicationform", appFolio.getString(R.string.upload_death_cert_appli_form),
                                false, R.string.upload_available_documents));
                populateUploadLayout(proofsLayout);
            }else if ("07".equalsIgnoreCase(serviceType)) {
                transactionType = "CNINCLUSION";
            }
        }

        TextView noteTV = rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        // serviceNumber 68 and 69 each pick their own note. Every other value, including 0 when
        // the argument is missing, gets the child name inclusion note.
        if (serviceNumber == 68) {
            noteTV.setText(Html.fromHtml(appFolio.getString(R.string.birth_cert_note)));
        } else if (serviceNumber == 69) {
            noteTV.setText(Html.fromHtml(appFolio.getString(R.string.death_cert_note)));
        } else {
            noteTV.setText(Html.fromHtml(appFolio.getString(R.string.child_name_inclusion_note)));
        }
        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceNumber, serviceTitle, true);

        View requestDetailsView = rootView.findViewById(R.id.requestDetailsView);
        userView = rootView.findViewById(R.id.userView);
        correctionDetailView = rootView.findViewById(R.id.birthDeathCorrectionDeatilView);
        certificateView = rootView.findViewById(R.id.ghmcCertificateView);
        View permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        addressContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        noSameAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        // Tags tell the postal and permanent continue buttons apart, since both share one id.
        addressContinueButton.setTag("postal");
        addressContinueButton.setOnClickListener(GHMCBirthAndDeathCorrections.this);

        ackNumberField = requestDetailsView.findViewById(R.id.ackNumberET);
        ImageView ackNumberSearchIV = requestDetailsView.findViewById(R.id.searchAckIV);
        ackDetailsButton = requestDetailsView.findViewById(R.id.ackGetDetailsButton);
        ackDetailsButton.setOnClickListener(GHMCBirthAndDeathCorrections.this);
        ackNumberSearchIV.setOnClickListener(GHMCBirthAndDeathCorrections.this);

        // These parts of the shared applicant layout are looked up only so they can be hidden or
        // relabelled further down.
        LinearLayout applicantdobLayout = userView.findViewById(R.id.dobLayout);
        ((TextView) userView.findViewById(R.id.titleApplicantTV)).setText(appFolio.getString(R.string.informant_details));
        ((TextInputLayout) userView.findViewById(R.id.applicantNameIL)).setHint(appFolio.getString(R.string.mee_seva_prompt_informant_name));

        TextInputLayout applicantfatherNameIL = userView.findViewById(R.id.fatherNameIL);
        TextInputLayout userAddressIL = userView.findViewById(R.id.userAddressIL);
        TextInputLayout userAddressPincodeIL = userView.findViewById(R.id.userAddressPincodeIL);
        TextInputLayout userRemarksIL = userView.findViewById(R.id.userRemarksIL);
        TextInputLayout applicantagelayout = userView.findViewById(R.id.ageIL);

        aadhaarNumberField = userView.findViewById(R.id.aadharNumET);
        rationCardNumberField = userView.findViewById(R.id.rationCardNumET);
        applicantNameField = userView.findViewById(R.id.applicantNameET);
        userAddressField = userView.findViewById(R.id.userAddressET);
        permanentRemainingView = userView.findViewById(R.id.userAddressCharactersRemainingTV);
        addressPincodeField = userView.findViewById(R.id.userAddressPincodeET);
        userRemarksField = userView.findViewById(R.id.userRemarksET);
        remarksRemainingView = userView.findViewById(R.id.userRemarksRemainingTV);
        mobileNumberField = userView.findViewById(R.id.mobileNumberET);
        emailField = userView.findViewById(R.id.emailET);
        relationSpinner = userView.findViewById(R.id.applicantRelationShipSpinner);

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(GHMCBirthAndDeathCorrections.this);

        TextView correctionDetailViewTitle = correctionDetailView.findViewById(R.id.titleNATV);
        applicationNumberField = correctionDetailView.findViewById(R.id.bdCorrectionApplictionNumberET);
        TextInputLayout deceasedPersonNameIL = correctionDetailView.findViewById(R.id.bdCorrectionNameIL);
        TextInputLayout childSurNameIL = correctionDetailView.findViewById(R.id.bdCorrectionChildSurNameIL);
        TextInputLayout childFirstNameIL = correctionDetailView.findViewById(R.id.bdCorrectionChildFirstNameIL);
        TextInputLayout fatherSurNameIL = correctionDetailView.findViewById(R.id.bdCorrectionFatherSurNameIL);
        TextInputLayout dodIL = correctionDetailView.findViewById(R.id.bdCorrectionDateIL);
        changedNameLayout = correctionDetailView.findViewById(R.id.bdCorrectionCChangedNameIL);
        changedSurNameLayout = correctionDetailView.findViewById(R.id.bdCorrectionCChangedSurNameIL);
        changedFatherNameLayout = correctionDetailView.findViewById(R.id.bdCorrectionChangedFatherNameIL);
        changedPlaceLayout = correctionDetailView.findViewById(R.id.bdCorrectionChangedPlaceOfBirthIL);
        changedCauseLayout = correctionDetailView.findViewById(R.id.bdCorrectionChangedCauseOfDeathIL);
        TextInputLayout placeOfBirthIL = correctionDetailView.findViewById(R.id.bdCorrectionPlaceOfBirthIL);
        changedMotherNameLayout = correctionDetailView.findViewById(R.id.bdCorrectionChangedMotherNameIL);
        changedDateLayout = correctionDetailView.findViewById(R.id.bdCorrectionChangedDateLayout);
        TextView changedDateTV=correctionDetailView.findViewById(R.id.bdCorrectionChangedDateTV);


        acknowledgementNoField = correctionDetailView.findViewById(R.id.bdCorrectionAckNumET);
        registrationNumberField = correctionDetailView.findViewById(R.id.bdCorrectionRegistrationET);
        personNameField = correctionDetailView.findViewById(R.id.bdCorrectionNameET);
        childSurNameField = correctionDetailView.findViewById(R.id.bdCorrectionChildSurNameET);
        childFirstNameField = correctionDetailView.findViewById(R.id.bdCorrectionChildFirstNameET);
        changedNameField = correctionDetailView.findViewById(R.id.bdCorrectionCChangedNameET);
        changedSurNameField = correctionDetailView.findViewById(R.id.bdCorrectionCChangedSurNameET);

        dateField = correctionDetailView.findViewById(R.id.bdCorrectionDateET);
        genderField = correctionDetailView.findViewById(R.id.bdCorrectionGenderET);

        fatherSurNameField = correctionDetailView.findViewById(R.id.bdCorrectionFatherSurNameET);
        fatherFirstNameField = correctionDetailView.findViewById(R.id.bdCorrectionFatherFirstNameET);
        fatherNameField = correctionDetailView.findViewById(R.id.bdCorrectionFatherNameET);
        changedFatherNameField = correctionDetailView.findViewById(R.id.bdCorrectionChangedFatherNameET);
        motherSurNameField = correctionDetailView.findViewById(R.id.bdCorrectionMotherSurNameET);
        motherFirstNameField = correctionDetailView.findViewById(R.id.bdCorrectionMotherFirstNameET);
        motherNameField = correctionDetailView.findViewById(R.id.bdCorrectionMotherNameET);
        changedMotherNameField = correctionDetailView.findViewById(R.id.bdCorrectionChangedMotherNameET);
        placeOfEventField = correctionDetailView.findViewById(R.id.bdCorrectionPlaceOfBirthET);
        changedPlaceField = correctionDetailView.findViewById(R.id.bdCorrectionChangedPlaceOfBirthET);

        circleField = correctionDetailView.findViewById(R.id.bdCorrectionCircleET);
        wardField = correctionDetailView.findViewById(R.id.bdCorrectionWardET);
        localityField = correctionDetailView.findViewById(R.id.bdCorrectionLocalityET);
        residenceAddressField = correctionDetailView.findViewById(R.id.bdCorrectionResidenceAddressET);
        registrationDateField = correctionDetailView.findViewById(R.id.bdRegDateET);
        changedCircleSpinner = correctionDetailView.findViewById(R.id.changedCircleSpinner);
        changedResidenceLayout =  correctionDetailView.findViewById(R.id.bdCorrectionChangedResidenceAddressIL);
        changedResidenceField =  correctionDetailView.findViewById(R.id.bdCorrectionChangedResidenceAddressET);

        permanentAddressField = correctionDetailView.findViewById(R.id.bdCorrectionPerminantAddressET);


        TextInputLayout remarksIL = correctionDetailView.findViewById(R.id.bdCorrectionRemarksIL);
        remarksField = correctionDetailView.findViewById(R.id.bdCorrectionRemarksET);
        // Remarks stay disabled and hidden except for child name inclusion, although the record's
        // remarks are still loaded into the field for every service.
        remarksField.setEnabled(false);
        if (Utils.isForChildNameInclusion(serviceType)) {
            remarksIL.setVisibility(View.VISIBLE);
            remarksField.setEnabled(true);
        } else {
            remarksIL.setVisibility(View.GONE);
        }

        LinearLayout causeOfDeathHeaderLayout = correctionDetailView.findViewById(R.id.causeOfDeathLayout);
        remarksCounterView = correctionDetailView.findViewById(R.id.bdCorrectionRemarksRemainigCharactersTV);
        attachCharCounter(remarksField);
        causeOfDeathField = correctionDetailView.findViewById(R.id.bdCorrectionCauseOfDeathET);
        changedCauseField = correctionDetailView.findViewById(R.id.bdCorrectionChangedCauseOfDeathET);
        genderRadioGroup = correctionDetailView.findViewById(R.id.radioGroupGender);

        changedDateField=correctionDetailView.findViewById(R.id.bdCorrectionChangedDateET);
        changedDateField.setOnClickListener(this);

        TextInputLayout causeOfDeathIL = correctionDetailView.findViewById(R.id.bdCorrectionCauseOfDeathIL);
        correctionContinueButton = correctionDetailView.findViewById(R.id.birthDeathCorrectionContinueButton);
        correctionContinueButton.setOnClickListener(GHMCBirthAndDeathCorrections.this);
        //end corrections view

        //start certificate view
        certificatePurposeField = certificateView.findViewById(R.id.certifiactePurposeET);

        noOfCopiesField = certificateView.findViewById(R.id.noOfCopiesET);
        // Every edit to the copy count requests fresh charges. Non-numeric text makes parseInt
        // throw, and that exception is caught here.
        noOfCopiesField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    requestFeeCalculation(getDeliveryTypeCode(), noOfCopiesField.getText().toString().trim());
                } catch (NumberFormatException e) {
                    TraceUtils.logException(e);
                }
            }
        });
        certificateContinueButton = certificateView.findViewById(R.id.ghmcCertificateContinueButton);
        certificateContinueButton.setOnClickListener(GHMCBirthAndDeathCorrections.this);

        //end certificate view

        permanentDoorNoField = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        permanentPinField = permanentAddressView.findViewById(R.id.pinETPerminant);
        permanentLocalityField = permanentAddressView.findViewById(R.id.localityETPerminant);
        postalDoorNoField = postalAddressView.findViewById(R.id.doorNumET);
        postalPinField = postalAddressView.findViewById(R.id.pinET);
        // Starts the server check as soon as exactly six characters are present. Any other
        // non-empty length clears the status icon, and emptying the field runs neither branch.
        postalPinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        if (s.toString().length() == 6) {
                            validatePincode(s.toString());
                        } else {
                            postalPinField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                } catch (Exception innerEx) {
                    TraceUtils.logException(innerEx);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        postalLandmarkField = postalAddressView.findViewById(R.id.localityET);
        postalTitleView = postalAddressView.findViewById(R.id.titleTV);
        postalTitleView.setText(appFolio.getString(R.string.mee_seva_postal_addr_details));

        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        // The tags appear only in the selection log; onItemSelected tells spinners apart by view
        // id.
        permanentDistrictSpinner.setTag("perminant");
        postalDistrictSpinner.setTag("postal");

        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
        permanentMandalSpinner.setTag("perminant");
        postalMandalSpinner.setTag("postal");

        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);

        // Changes to the delivery spinner also trigger a fee recalculation through onItemSelected.
        Spinner deliveryTypesSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypesSpinner.setVisibility(View.VISIBLE);
        deliveryTypesSpinner.setOnItemSelectedListener(this);

        Button permanentAddressContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentAddressContinueButton.setTag("perminant");
        permanentAddressContinueButton.setOnClickListener(GHMCBirthAndDeathCorrections.this);

        addressContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        addressContinueButton.setTag("postal");
        addressContinueButton.setOnClickListener(GHMCBirthAndDeathCorrections.this);

        courierLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        TextView sameAddressTV = postalAddressView.findViewById(R.id.tvCourierIsSameAddress);
        sameAddressTV.setVisibility(View.GONE);
        courierRadioGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressRadioGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        // The address choice group is hidden, but its change listener below stays attached.
        addressRadioGroup.setVisibility(View.GONE);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);
        courierRadio = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // The lambdas forward to the named handlers, so the logic stays in onCourierOptionChanged
        // and onAddressOptionChanged.
        courierRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onCourierOptionChanged(radioGroup,checkedId));
        addressRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onAddressOptionChanged(radioGroup,checkedId));

        serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanView = paymentDetailsView.findViewById(R.id.challanTV);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(GHMCBirthAndDeathCorrections.this);

        // Both requests are asynchronous and reply through this fragment as callback.
        // transactionType must already be set from the arguments at this point.
        appFolio.getApplicationNumberDetails(1, transactionType, true, this);
        appFolio.getMeesevaDistrictDetails(this);

        // Prefills the informant fields from the stored profile. The snapshot at the end includes
        // these values, so prefilled text does not count as a change.
        mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
        emailField.setText(apiDao.getString("email", ""));
        applicantNameField.setText(apiDao.getString("firstname", ""));
        aadhaarNumberField.setText(apiDao.getString("aadhar", ""));
        // The shared user layout has applicant fields this form does not use; application, father
        // name, age, date of birth and gender are hidden in favour of informant details.
        userView.findViewById(R.id.applicationIL).setVisibility(View.GONE);
        applicantfatherNameIL.setHint(appFolio.getString(R.string.applicants_father_name));
        applicantfatherNameIL.setVisibility(View.GONE);
        relationSpinner.setVisibility(View.VISIBLE);
        userAddressIL.setVisibility(View.VISIBLE);
        // Pincode and remarks are shown only where validateApplicantDetails also requires them.
        if (Utils.isBirthDeathService(serviceType)) {
            userAddressPincodeIL.setVisibility(View.VISIBLE);
            userRemarksIL.setVisibility(View.VISIBLE);
        }
        applicantagelayout.setVisibility(View.GONE);
        applicantdobLayout.setVisibility(View.GONE);
        userView.findViewById(R.id.applicantGenderTV).setVisibility(View.GONE);
        userView.findViewById(R.id.radioGroupGender).setVisibility(View.GONE);

        // Non-correction services hide every changed-value input, which also removes those inputs
        // from validateCorrectionDetails, and locality is locked.
        if(!Utils.isForCorrection(serviceType)){
            changedNameLayout.setVisibility(View.GONE);
            changedSurNameLayout.setVisibility(View.GONE);
            changedFatherNameLayout.setVisibility(View.GONE);
            changedPlaceLayout.setVisibility(View.GONE);
            changedCauseLayout.setVisibility(View.GONE);
            changedDateLayout.setVisibility(View.GONE);
            changedMotherNameLayout.setVisibility(View.GONE);
            changedPlaceLayout.setVisibility(View.GONE);
            changedCircleSpinner.setVisibility(View.GONE);
            changedDateTV.setVisibility(View.GONE);
            genderRadioGroup.setVisibility(View.GONE);
            changedResidenceLayout.setVisibility(View.GONE);
            localityField.setEnabled(false);
            rootView.findViewById(R.id.changedGenderTV).setVisibility(View.GONE);

        }
        // Birth services drop cause of death, child name inclusion shows the changed name fields,
        // and the remaining services relabel the shared fields for death details.
        if (Utils.isBirthService(serviceType)) {
            causeOfDeathIL.setVisibility(View.GONE);
            causeOfDeathHeaderLayout.setVisibility(View.GONE);
        } else if(Utils.isForChildNameInclusion(serviceType)){
            changedNameLayout.setVisibility(View.VISIBLE);
            changedSurNameLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.changedGenderTV).setVisibility(View.GONE);
        }
        else
            {
            childSurNameIL.setVisibility(View.GONE);
            childFirstNameIL.setVisibility(View.GONE);
            causeOfDeathIL.setVisibility(View.VISIBLE);
            correctionDetailViewTitle.setText(appFolio.getString(R.string.death_details));
            deceasedPersonNameIL.setHint(appFolio.getString(R.string.deceased_person_name));
            changedNameLayout.setHint(appFolio.getString(R.string.changed_deceased_person_name));
            dodIL.setHint(appFolio.getString(R.string.dod));
            changedDateTV.setText(appFolio.getString(R.string.label_changed_dod));
            causeOfDeathHeaderLayout.setVisibility(View.VISIBLE);
            placeOfBirthIL.setHint(appFolio.getString(R.string.prompt_place_of_death));

            changedPlaceLayout.setHint(appFolio.getString(R.string.prompt_changed_place_of_death));
        }
        // Spinners start with placeholder arrays until the network lists arrive and replace them.
        Utils.setSpinnerValues(appFolio, changedCircleSpinner, getResources().getStringArray(R.array.array_select_circle));
        Utils.setSpinnerValues(appFolio, relationSpinner, getResources().getStringArray(R.array.array_select_relation));
        Utils.setSpinnerValues(appFolio, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appFolio, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appFolio, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appFolio, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appFolio, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appFolio, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appFolio, deliveryTypesSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        appFolio.getRelationShips(this);
        appFolio.getCircles(this);
        attachCharCounter(userAddressField);
        attachCharCounter(userRemarksField);
        updateCharCounters();

        // Only the permanent door number and locality fields get the character filter.
        InputFilter textFilter = (source, start, end, dest, dStart, dEnd) -> filterAddressCharacters(source, start, end, dest, dStart, dEnd);
        permanentDoorNoField.setFilters(new InputFilter[]{textFilter});
        permanentLocalityField.setFilters(new InputFilter[]{textFilter});

        permanentDoorNoField.setInputType(InputType.TYPE_CLASS_TEXT);
        postalDoorNoField.setInputType(InputType.TYPE_CLASS_TEXT);
        permanentLocalityField.setInputType(InputType.TYPE_CLASS_TEXT);
        postalLandmarkField.setInputType(InputType.TYPE_CLASS_TEXT);

        // Done and Next handling for these fields comes from onEditorAction. Fields not matched
        // there simply consume the action.
        setOnEditorActionListner(ackNumberField);
        setOnEditorActionListner(userAddressField);
        setOnEditorActionListner(userRemarksField);
        setOnEditorActionListner(noOfCopiesField);
        setOnEditorActionListner(changedFatherNameField);
        setOnEditorActionListner(changedMotherNameField);
        setOnEditorActionListner(localityField);
        setOnEditorActionListner(changedResidenceField);
        setOnEditorActionListner(changedResidenceField);
        setOnEditorActionListner(changedCauseField);
        setOnEditorActionListner(remarksField);

        // Each overlay view stores its spinner's id as a tag, so onClickListener can find the
        // spinner and open a search list for it.
        View spinnerSearchPerminantDistrictTV = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        spinnerSearchPerminantDistrictTV.setTag(permanentDistrictSpinner.getId());
        spinnerSearchPerminantDistrictTV.setOnClickListener(onClickListener);

        View mandalSpinnerPerminantTras = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        mandalSpinnerPerminantTras.setTag(permanentMandalSpinner.getId());
        mandalSpinnerPerminantTras.setOnClickListener(onClickListener);

        View villageSpinnerPerminantTras = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        villageSpinnerPerminantTras.setTag(permanentVillageSpinner.getId());
        villageSpinnerPerminantTras.setOnClickListener(onClickListener);

        View spinnerSearchTV = rootView.findViewById(R.id.districtSpinnerTrans);
        spinnerSearchTV.setTag(postalDistrictSpinner.getId());
        spinnerSearchTV.setOnClickListener(onClickListener);

        View spinnerSearchMandalTV = rootView.findViewById(R.id.mandalSpinnerTrans);
        spinnerSearchMandalTV.setTag(postalMandalSpinner.getId());
        spinnerSearchMandalTV.setOnClickListener(onClickListener);

        View villageSpinnerTrans = rootView.findViewById(R.id.villageSpinnerTrans);
        villageSpinnerTrans.setTag(postalVillageSpinner.getId());
        villageSpinnerTrans.setOnClickListener(onClickListener);

        View changedCircleSpinnerTrans = rootView.findViewById(R.id.changedCircleSpinnerTrans);
        changedCircleSpinnerTrans.setTag(changedCircleSpinner.getId());
        changedCircleSpinnerTrans.setOnClickListener(onClickListener);

        View applicantRelationShipSpinnerTrans = rootView.findViewById(R.id.applicantRelationShipSpinnerTrans);
        applicantRelationShipSpinnerTrans.setTag(relationSpinner.getId());
        applicantRelationShipSpinnerTrans.setOnClickListener(onClickListener);
        // The snapshot is taken last, after prefilling, so isDirty compares later input against
        // it.
        initialData=getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT","BACK ALERT initial data: "+initialData);
        return rootView;
    }

    /**
     * Builds a d/M/yyyy string from the picker. The month is zero-based, so month 2 becomes 3, and
     * day 5 gives "5/3/" followed by the year. printDifference then compares that date with today.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        final String selectedDate = dayOfMonth + "/" + (month + 1) + "/" + year;
        // Today is formatted and parsed back with the same pattern, which drops the time of day so
        // the difference counts whole days.
        final String todaysDateStr = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date todaysDate = sdf.parse(todaysDateStr);
            Date selectedDateDate = sdf.parse(selectedDate);
            printDifference(selectedDateDate, todaysDate, selectedDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Errors for request 501, the application number request, go through the response-description
     * display with its flag true; all others are shown as toasts.
     */
    @Override
    public void onError(final String errorMsg, final int requestId) {
        try {
            if (501 == requestId) {
                appFolio.showResDescMsg(errorMsg, true);
            } else {
                appFolio.showToast(appFolio, errorMsg);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Routes every network reply by request id. Each branch parses the text as JSON and treats
     * resCode "000" as success; other codes show the server's resDesc in a dialog. Lists are
     * stored in the matching JSONArray field and shown with a placeholder at position 0, so
     * spinner positions stay one above array indexes.
     */
    @Override
    public void onFinish(final Object data, final int id) {
        try {
            if (526 == id) {
                if (data == null) {
                    return;
                }
                TraceUtils.logE("GHMCBirthAndDeathCorrections", "Relationship list for : " + transactionType + ": " + data.toString());
                JSONObject respJson = new JSONObject(data.toString());
                // A missing resCode reads as an empty string, so it also counts as a failure.
                if (!"000".equalsIgnoreCase(respJson.optString("resCode"))) {
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog.newInstance(appFolio.getString(R.string.message), "",
                            appFolio.getResDescMsg(respJson, "resDesc"))
                            .show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    return;
                }

                // The relationDetail array later supplies the relation id in submitApplication.
                relationsArray = respJson.optJSONArray("relationDetail");

                List<String> relationNames = Utils.getStringListFromJson(relationsArray, "name");
                relationNames.add(0, appFolio.getString(R.string.relation));
                Utils.setSpinnerValues(appFolio, relationSpinner, relationNames);

            } else if (527 == id) {
                if (data == null) {
                    return;
                }
                TraceUtils.logE("GHMCBirthAndDeathCorrections", "Circe list for : " + transactionType + ": " + data.toString());
                JSONObject respJson = new JSONObject(data.toString());
                if (!"000".equalsIgnoreCase(respJson.optString("resCode"))) {
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog.newInstance(appFolio.getString(R.string.message), "",
                            appFolio.getResDescMsg(respJson, "resDesc"))
                            .show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    return;
                }

                // circleType entries give the circle names for the spinner and the circleNo sent
                // on submit.
                circlesArray = respJson.optJSONArray("circleType");

                List<String> circles = Utils.getStringListFromJson(circlesArray, "circleName");
                circles.add(0, appFolio.getString(R.string.select_changed_circle));
                Utils.setSpinnerValues(appFolio, changedCircleSpinner, circles);

            } else if (7 == id) {
                // Only a successful fee reply updates the labels, so a failure leaves the previous
                // totals in place.
                if (data != null) {
                    JSONObject respJson = new JSONObject(data.toString());
                    if ("000".equalsIgnoreCase(respJson.optString("resCode"))) {
                        showPaymentCharges(respJson);
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(appFolio.getString(R.string.message), "",
                                appFolio.getResDescMsg(respJson, "resDesc"))
                                .show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (8 == id) {
                if (data == null) {
                    return;
                }
                // Stored before anything else because getApplicantAge reads it for the age-based
                // uploads.
                responseJson = new JSONObject(data.toString());
                if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {

                    // Child name inclusion needs the record's age before its upload list can be
                    // built.
                    if("07".equalsIgnoreCase(serviceType)){
                        setupUploadKeysForAge(getApplicantAge());
                    }
                    fillFormFromJson(responseJson);
                    // The correction section appears only after a successful lookup.
                    correctionDetailView.setVisibility(View.VISIBLE);
                } else {
                    MessageDialog.newInstance(appFolio.getString(R.string.message), "",
                            appFolio.getResDescMsg(responseJson, "resDesc"))
                            .show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                }
            } else if (501 == id) {
                if (data != null) {
                    applicationNumberResponse = new JSONObject(data.toString());
                    if ("000".equalsIgnoreCase(applicationNumberResponse.optString("resCode"))) {
                        // Fills the application number, which submit sends as both
                        // DocumentRefNumbers and ApplicationNo.
                        setApplicationNumber(Utils.getString(applicationNumberResponse, "applicationNo"));
                    } else {
                        // The failed application-number reply is logged through Utils together
                        // with the service title, then shown to the user.
                        Utils.logServiceBlockToFirebase(appFolio,serviceTitle);
                        appFolio.showResDescMsg(applicationNumberResponse, "resDesc", true);
                    }
                }
            } else if (502 == id) {
                if (data != null) {
                    TraceUtils.logE("GHMCBirthAndDeathCorrections", "District list: " + data.toString());
                    JSONObject respJson = new JSONObject(data.toString());
                    if ("000".equalsIgnoreCase(respJson.optString("resCode"))) {
                        districtsArray = respJson.optJSONArray("districtdetails");
                        List<String> districtNames = Utils.getStringListFromJson(districtsArray, "name");
                        districtNames.add(0, appFolio.getString(R.string.district_star));
                        Utils.setSpinnerValues(appFolio, permanentDistrictSpinner, districtNames);
                        // Both district spinners share this one list, which is why both read
                        // districtsArray.
                        Utils.setSpinnerValues(appFolio, postalDistrictSpinner, districtNames);
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(appFolio.getString(R.string.message), "",
                                appFolio.getResDescMsg(respJson, "resDesc"))
                                .show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (503 == id || 504 == id) {
                if (data != null) {
                    TraceUtils.logE("GHMCBirthAndDeathCorrections", "Mandal list: " + data.toString());
                    JSONObject respJson = new JSONObject(data.toString());
                    if ("000".equalsIgnoreCase(respJson.optString("resCode"))) {
                        // A 503 reply fills the permanent mandal list and a 504 reply fills the
                        // postal one; the village branch below uses 505 and 506 the same way.
                        if (503 == id) {
                            mandalsArray = respJson.optJSONArray("mandals");
                            List<String> mandalNames = Utils.getStringListFromJson(mandalsArray, "name");
                            mandalNames.add(0, appFolio.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appFolio, permanentMandalSpinner, mandalNames);
                        } else {
                            postalMandalsArray = respJson.optJSONArray("mandals");
                            List<String> mandalNames = Utils.getStringListFromJson(postalMandalsArray, "name");
                            mandalNames.add(0, appFolio.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appFolio, postalMandalSpinner, mandalNames);
                        }
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(appFolio.getString(R.string.message), "",
                                appFolio.getResDescMsg(respJson, "resDesc"))
                                .show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (505 == id || 506 == id) {
                if (data != null) {
                    TraceUtils.logE("GHMCBirthAndDeathCorrections", "Village list: " + data.toString());
                    JSONObject respJson = new JSONObject(data.toString());
                    if ("000".equalsIgnoreCase(respJson.optString("resCode"))) {
                        if (505 == id) {
                            villagesArray = respJson.optJSONArray("villages");
                            List<String> villageNames = Utils.getStringListFromJson(villagesArray, "name");
                            villageNames.add(0, appFolio.getString(R.string.select_village));
                            Utils.setSpinnerValues(appFolio, permanentVillageSpinner, villageNames);
                        } else {
                            postalVillagesArray = respJson.optJSONArray("villages");
                            List<String> villageNames = Utils.getStringListFromJson(postalVillagesArray, "name");
                            villageNames.add(0, appFolio.getString(R.string.select_village));
                            Utils.setSpinnerValues(appFolio, postalVillageSpinner, villageNames);
                        }
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(appFolio.getString(R.string.message), "",
                                appFolio.getResDescMsg(respJson, "resDesc"))
                                .show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (Constants.PINCODE_VALIDATOR == id) {

                if (data != null) {
                    TraceUtils.logE(TAG, "Pincode Response: " +data.toString());
                    JSONObject respJson = new JSONObject(data.toString());
                    if ("000".equalsIgnoreCase(respJson.optString("resCode"))) {
                        // Success clears any error and shows the tick icon; validatePostalAddress
                        // reads pincodeValid.
                        pincodeValid = true;
                        postalPinField.setError(null);
                        postalPinField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                    } else {
                        // On rejection, a copied permanent address is switched to a separate one
                        // so the user can edit the pin.
                        if (addressRadioGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                            selectNoSameAddress();
                        }
                        postalPinField.setError(null);
                        postalPinField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                        // The dialog is created from the first failure's description and reused
                        // after that. It is shown again only when it is not already visible.
                        if(messageDialog==null){
                            messageDialog=appFolio.showResDescMsgs(respJson, "resDesc");
                        }
                        if(!messageDialog.isVisible()) {
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                        pincodeValid = false;
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Restores the host's titles when the fragment is shown again after being hidden.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        }
    }

    /**
     * Loads dependent lists as the user narrows the location. Choosing a district resets mandals
     * and villages and requests mandals; choosing a mandal resets villages and requests villages.
     * Permanent and postal spinners use different request ids so onFinish can tell them apart.
     * Position 0 only resets the lower lists.
     */
    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
        try {
            TraceUtils.logE("GHMCBirthAndDeathCorrections", "Spinner position: " + pos + ", id: " + id + ", TAG: " + adapterView.getTag());
            // Any change to the delivery spinner recomputes the code from the courier radio and
            // refreshes the charges.
            if (adapterView.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryType = getDeliveryTypeCode();
                requestFeeCalculation(deliveryType, noOfCopiesField.getText().toString());
            } else if (adapterView.getId() == R.id.districtSpinnerPerminant) {
                Utils.setSpinnerValues(appFolio, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(appFolio, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                if (pos > 0) {
                    // Position 2 reads districtsArray index 1 and sends that entry's id.
                    JSONObject json = (JSONObject) districtsArray.get(pos - 1);
                    String districtId = Utils.getString(json, "id");
                    appFolio.getMeesevaMandalDetails(districtId, 503, this);
                }
            } else if (adapterView.getId() == R.id.districtSpinner) {
                Utils.setSpinnerValues(appFolio, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(appFolio, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                if (pos > 0) {
                    JSONObject json = (JSONObject) districtsArray.get(pos - 1);
                    String districtId = Utils.getString(json, "id");
                    appFolio.getMeesevaMandalDetails(districtId, 504, this);
                }
            } else if (adapterView.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(appFolio, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                if (pos > 0) {

                    // Both ids are built from the current district and mandal selections, not from
                    // pos.
                    String districtId = Utils.getString((JSONObject) districtsArray.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) mandalsArray.get(permanentMandalSpinner.getSelectedItemPosition() - 1), "id");
                    appFolio.getMeesevaVillageDetails(districtId, mandalId, 505, this);
                }
            } else if (adapterView.getId() == R.id.mandalSpinner) {
                Utils.setSpinnerValues(appFolio, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                if (pos > 0) {
                    String districtId = Utils.getString((JSONObject) districtsArray.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) postalMandalsArray.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");
                    appFolio.getMeesevaVillageDetails(districtId, mandalId, 506, this);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
        //Nothing to do here.
    }

    /**
     * Accepts the picked date only when at least one whole day lies between it and today. Both
     * dates are at midnight, so yesterday gives 86,400,000 ms and an elapsedDays of 1. Today gives
     * 0 and future dates a negative count; both are rejected with a toast specific to birth or
     * death services.
     */
    public void printDifference(Date startDate, Date endDate, String selectedDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        // The product, 86,400,000, stays within int range before it is widened to long.
        long daysInMilli = 1000 * 24 * 60 * 60;
        long elapsedDays = different / daysInMilli;

        if (elapsedDays > 0) {
            changedDateField.setText(selectedDate);
        } else {
            if (Utils.isBirthService(serviceType)) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
            } else {
                appFolio.showToast(appFolio, appFolio.getString(R.string.yasdmttw));
            }
        }
    }

    /**
     * Receives the position picked in the searchable list and applies it to the spinner. A changed
     * position then reaches onItemSelected, which loads the dependent lists.
     */
    @Override
    public void selectedPosition(Integer position,Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ","Selected spinner position: "+position);
        if(spinner!=null){
            spinner.setSelection(position);
        }
    }

    /**
     * Forwards each field's keyboard action to onEditorAction together with the field itself,
     * whose id selects the target button or next field.
     */
    public void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((textView, actionId, event) -> onEditorAction(editText, textView, actionId, event));
    }

    /**
     * Creates a new dialog each time and keeps it so the submit click can close it; setParent
     * hands this fragment to the dialog.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Called back from the acknowledgement search. It only fills or clears the acknowledgement
     * field, so the details still have to be fetched with the get-details button.
     */
    @Override
    public void updateBirthDeathRecordSelection(JSONObject json) {
        if(json!=null) {
            ackNumberField.setText(Utils.getString(json, "ackNo"));
        }else{
            ackNumberField.setText("");

        }

    }
    @Override
    public void updateOperator(String operatorName) {

    }
}
