/*
 * Runs a staged Android form for requesting a municipal birth or death certificate. The user
 * enters a registration unit, number and year and fetches the registered record. Certificate,
 * informant, purpose-and-copies and optional courier address sections then follow, after which
 * charges are fetched and payment is launched. Each section opens from a continue button whose
 * validator must pass, and the pay button re-runs every validator. Network replies return to this
 * same instance, where onFinish routes them by request code to fill spinners, charge views, the
 * record fields or the pin-code flag. serviceType from the fragment arguments switches labels,
 * record keys and date fields between birth ("01") and death ("02").
 */
package com.galbevel.gotservices.fragment.muncipaladministration;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import android.widget.ImageView;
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
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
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
 * The implemented interfaces make this instance the receiver for spinner selections, date picks,
 * network replies and search-list picks. It is passed as the callback to every request it starts,
 * so all asynchronous results land here.
 */
public class CDMAMuncipalAdminBirthAndDeathCertificate extends Parent implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, UpdateCallBack, SpinnerCallback {

    private final String logTag = CDMAMuncipalAdminBirthAndDeathCertificate.class.getName();
    /**
     * Sent as rlbtype in charge requests. It starts at "3" and is replaced by the rlbTypeId of
     * each fetched record in populateBirthDeathDetails, so charges requested after a lookup use
     * the record's value.
     */
    private String rlbType = "3";
    /**
     * serviceType comes from the "serviceId" argument and selects birth or death handling.
     * deliveryType holds "01" without courier and "02" with courier, and is refreshed whenever the
     * courier choice or the delivery spinner changes.
     */
    private String serviceType = "", deliveryType = "01";
    /**
     * Sent as the Service value in every request this class builds, and passed to the
     * application-number and acknowledgement-search helpers.
     */
    private final String serviceName = "BIRTHDEATH_CDMA";
    private EditText regUnitIdEditText;
    private EditText regNoEditText;
    private Spinner regYearSpinner;
    /**
     * This and the charge views below hold text written by updateChargeViews: the rupee_symbol
     * string, a space, then an integer. submitApplication reads the amounts back from this exact
     * form.
     */
    private TextView totalChargeView;
    private TextView userChargeView;
    private TextView deliveryChargeView;
    private TextView statutoryChargeTV;
    private TextView serviceChargeView;
    private TextView challanView;
    private String serviceTitle;
    /**
     * Relationship entries from the relationship reply. relationSpinner position p maps to entry p
     * - 1 because position 0 is the prompt.
     */
    private JSONArray relationList;
    private EditText applicantNameEditText;
    private EditText aadharEditText, mobileNumberEditText, emailEditText;
    private EditText address1EditText, address2EditText, address3EditText;
    private String departmentTitle;
    private EditText noOfCopiesEditText;
    private Button userContinueButton;
    private Button postalContinueButton;
    private Button birthDeathContinueButton;
    private LinearLayout courierLayout;
    /**
     * The courier radio in the courier group. Its checked state decides whether
     * validatePostalAddress checks anything and whether submitApplication sends postal ids.
     */
    private RadioButton courierCheckBox;
    private RadioGroup addressRadioGroup;
    private RadioGroup courierRadioGroup;
    /**
     * Numeric service id from the "serviceID" argument, 0 when it is absent. It is used for the
     * prerequisites layout and as part of the pin-code cache parameter.
     */
    private int serviceIdValue;
    private Spinner relationSpinner;
    /**
     * Last reply carrying request code 501, handed to the document-list dialog from the info icon.
     * It stays null until that reply arrives.
     */
    private JSONObject responseObject;
    /**
     * Hidden by populateBirthDeathDetails once a record is shown.
     */
    private TextInputLayout placeOfBirthLayout;
    private EditText applicationNumberEditText;
    private EditText surNameEditText;
    private EditText fatherSurNameEditText;
    private EditText motherSurNameEditText;
    private EditText registrationNumberEditText;
    private EditText dateEditText;
    private EditText registrationDateEditText;
    private EditText nameEditText;
    private EditText genderEditText;
    private EditText fatherNameEditText;
    private EditText motherNameEditText;
    private EditText hospitalNameEditText;
    private EditText locationNameEditText;
    private EditText stateNameEditText;
    private EditText districtNameEditText;
    private EditText pinCodeEditText;
    private EditText residenceAddressEditText;
    private Spinner permanentDistrictSpinner;
    private Spinner postalDistrictSpinner;
    private Spinner permanentMandalSpinner;
    private Spinner postalMandalSpinner;
    private Spinner permanentVillageSpinner;
    private Spinner postalVillageSpinner;
    private EditText postalDoorNoEditText;
    private EditText postalLocalityEditText;
    private EditText postalPinCodeEditText;
    private EditText birthPlaceEditText;
    private EditText permanentAddressEditText;
    private Button ghmcContinueButton;
    /**
     * Set only by the pin-code reply: true when the server accepts the postal pin, false
     * otherwise. validatePostalAddress refuses a courier address while it is false. Editing the
     * pin to a length other than six clears only the status icon and leaves the flag as it was.
     */
    private boolean pinCodeValid = false;
    private EditText purposeEditText;
    /**
     * District entries from the district reply, shared by both district spinners. Position p in
     * either spinner maps to entry p - 1.
     */
    private JSONArray districtList;
    /**
     * Mandals for the permanent address, filled by reply 503 and read by the permanent mandal
     * branch of onItemSelected.
     */
    private JSONArray permanentMandalList;
    /**
     * Mandals for the postal address, filled by reply 504. It is read when villages are requested
     * and when the postal mandal id is submitted.
     */
    private JSONArray postalMandalList;
    /**
     * Villages for the postal address, filled by reply 506 and read by submitApplication at the
     * village spinner position minus one.
     */
    private JSONArray postalVillageList;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private TextView address1CountView;
    private TextView address2CountView;
    private TextView address3CountView;
    private View rootView;
    /**
     * Record from the last details reply, or an empty object after a failed lookup.
     * submitApplication reads registration year, dates, office id, sex, state, district, hospital
     * address lines and rlb type from it rather than from the views, so a lookup must have run
     * before submission.
     */
    private JSONObject certificateDetails;
    /**
     * Hidden until the postal continue step passes. Its title view is focused when the pay button
     * is pressed.
     */
    private View paymentDetailsView;
    private TextView postalTitleView;
    /**
     * Preferences accessor set in onCreateView. Its userMobileNumber value goes into every request
     * body.
     */
    private APIDao apiDao;
    /**
     * Created by showConfirmationDialog. It is closed by the continueSubmitTV branch of onClick
     * just before submitApplication runs.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;
    // Opens a searchable list for the spinner whose id is stored in the tag of the clicked overlay view
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        // The clicked overlay's tag holds a spinner view id set in onCreateView. Item 0 of that
        // spinner, its prompt, becomes the search title, and the adapter items become the choices.
        // The pick comes back through spinnerCallback to selectedPosition. A non-integer tag, a
        // non-spinner view or another adapter type throws and is only logged.
        @Override
        public void onClick(View v) {
            try {
                int viewId = (int) v.getTag();
                View view = rootView.findViewById(viewId);
                if (view != null) {
                    Spinner spinner = (Spinner) view;
                    Object title = spinner.getItemAtPosition(0);
                    if (title != null) {
                        app.launchSearch(title.toString(), Utils.getJsonArrayFromStringArrayList(
                                ((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };
    private RadioButton sameAsPermanentRadio;
    private RadioButton differentAddressRadio;
    /**
     * Shown after a successful lookup and hidden again after a failed one. Its continue button
     * opens the informant section.
     */
    private View birthDeathDetailView;
    /**
     * Points at this instance, set in onCreateView, so the search launched by onClickListener
     * reports back to selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Made visible by either address radio choice. It holds the postal district, mandal, village,
     * door, locality and pin inputs.
     */
    private LinearLayout addressDetailsLayout;
    /**
     * Holds the purpose and copy-count inputs. It is shown once the informant details pass
     * validation.
     */
    private View certificateView;
    private View postalAddressView;
    private View postalAddressLayout;
    private TAppFolio app;
    private View userView;
    /**
     * Pin-code failure dialog, built from the first rejected pin and reused afterwards, so later
     * rejections show the message text of that first reply.
     */
    private MessageDialog messageDialog;
    private TextView courierNoteView;

    /**
     * Refreshes all three remaining-character labels after any edit to the given field, not just
     * the label for that field.
     */
    private void addCharacterCountWatcher(EditText edt) {

        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCharacterCounts();
            }
        });

    }
    /**
     * Snapshot of the registration fields, taken at the end of the first onCreateView. isDirty
     * compares the current text against it.
     */
    private String initialData = "";

    /**
     * Reports unsaved changes when the current registration snapshot differs from initialData,
     * ignoring case, or when the inherited isDirty flag is set. onClick sets that flag once a
     * lookup passes validation. Any exception is logged and counted as not dirty, so back then
     * returns false without asking for confirmation.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return (!initialData.equalsIgnoreCase(modifiedData) || isDirty);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Only the registration unit, registration number and year spinner feed the snapshot, so edits
     * made only in later sections do not change it. The combined text comes from the inherited
     * getCurrentText.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<View>();
        views.add(regUnitIdEditText);
        views.add(regNoEditText);
        views.add(regYearSpinner);
        return getCurrentText(views);
    }

    /**
     * Exposes whether the postal section is set to reuse the informant address.
     */
    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    private void updateCharacterCounts() {
        int remainingChars = 100 - address1EditText.getText().toString().length();
        address1CountView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.mee_seva_prompt_characters_remaining), remainingChars));
        remainingChars = 100 - address2EditText.getText().toString().length();
        address2CountView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.mee_seva_prompt_characters_remaining), remainingChars));
        remainingChars = 100 - address3EditText.getText().toString().length();
        address3CountView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.mee_seva_prompt_characters_remaining), remainingChars));
    }

    private void copyAddressToPostal() {

        postalDoorNoEditText.setText(address1EditText.getText().toString());
        postalLocalityEditText.setText(address2EditText.getText().toString());
        postalPinCodeEditText.setText(address3EditText.getText().toString());

        setPostalFieldsEnabled(false);
    }

    /**
     * The spinners are only ever switched on here. Passing false leaves them as they were, so
     * copying the informant address locks only the three text fields.
     */
    private void setPostalFieldsEnabled(boolean isEnabled) {

        if (isEnabled) {
            postalDistrictSpinner.setEnabled(isEnabled);
            postalMandalSpinner.setEnabled(isEnabled);
            postalVillageSpinner.setEnabled(isEnabled);
        }

        postalDoorNoEditText.setEnabled(isEnabled);
        postalLocalityEditText.setEnabled(isEnabled);
        postalPinCodeEditText.setEnabled(isEnabled);
    }


    /**
     * Returns "02" only when the courier radio is checked. Every other state, including no
     * selection (-1), gives "01".
     */
    private String getDeliveryType() {

        int level = courierRadioGroup.getCheckedRadioButtonId();

        String deliveryType = "01";
        if (level == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            deliveryType = "02";
        }

        return deliveryType;
    }

    /**
     * Same mapping as getDeliveryType. The courier radio listener uses this one to refresh the
     * deliveryType field.
     */
    private String getCourierDeliveryType() {

        int level = courierRadioGroup.getCheckedRadioButtonId();

        String deliveryType = "01";
        if (level == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            deliveryType = "02";
        }

        return deliveryType;
    }

    /**
     * Posts a charge query with request code 7, and onFinish case 7 fills the charge views from
     * the reply. The body carries serviceType, the current rlbType, the given delivery type and
     * the copy count as typed. It is called from the copy-count watcher, both delivery-type
     * controls, the postal continue step and showPostalAddressSection.
     */
    private void requestCharges(String deliveryType, String noOfCopies) {

        String domain = Utils.getPropertyValue(app, "domain");

        // Charges are only requested for a positive copy count. An empty field is skipped. A
        // non-numeric value such as "-" throws NumberFormatException here, which none of the
        // callers catch locally; the click handler, the item listener and the copy-count watcher
        // have catch blocks.
        if (!TextUtils.isEmpty(noOfCopies) && Integer.parseInt(noOfCopies) > 0) {
            // Each request gets its own task with signing on. The headers are the shared request
            // headers plus Service, Action and the device's local IP address.
            HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
            httpPostTask.setSignatureEnable(true);
            Item headers = APIConstants.getReqHeaders(app);
            headers.setAttribute("Service", "meseva");
            headers.setAttribute("Action", "92");
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpPostTask.setHeaders(headers);
            TraceUtils.logE(logTag, "Request Headers: " + headers);
            httpPostTask.setContentType("application/json");
            JSONObject jsonObject = new JSONObject();
            try {
                // tid is the current time in milliseconds as text. Every request body in this
                // class builds it the same way.
                jsonObject.put("tid", "" + System.currentTimeMillis());
                jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                jsonObject.put("channel", "ANDROID");
                jsonObject.put("Service", serviceName);
                jsonObject.put("rlbtype", rlbType);
                jsonObject.put("serviceType", serviceType);
                jsonObject.put("deliveryType", deliveryType);
                jsonObject.put("noOfCopies", noOfCopies);

            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
            String requestData = jsonObject.toString();
            // Request code 7 comes back with the reply and selects the charge case in onFinish.
            httpPostTask.userRequest(app.getString(R.string.please_wait), 7, domain, requestData);
        }
    }

    /**
     * Builds the final application JSON from the visible fields, the stored certificateDetails and
     * the charge views. It wraps that JSON in PaymentValues with the total and the application
     * number and hands it to launchPaymentModeOptions; nothing is posted from here. Any exception,
     * for example from a relation or postal list that never arrived, is logged and the payment
     * screen does not open.
     */
    private void submitApplication() {

        JSONObject jsonObject = new JSONObject();
        // The delivery type is recomputed from the courier radio here rather than read from the
        // deliveryType field.
        String delivery = getDeliveryType();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("Channel", "ANDROID");
            jsonObject.put("Service", serviceName);
            // The application number is sent under both DocumentRefNumbers and ApplicationNo.
            jsonObject.put("DocumentRefNumbers", applicationNumberEditText.getText().toString());
            jsonObject.put("ApplicationNo", applicationNumberEditText.getText().toString());
            jsonObject.put("informantname", applicantNameEditText.getText().toString());
            jsonObject.put("serviceType", serviceType);
            jsonObject.put("deliveryType", delivery);

            jsonObject.put("regno", registrationNumberEditText.getText().toString());
            // Registration year, date and unit come from the fetched record, not from the request
            // fields. They therefore match the record even if those fields were edited after the
            // lookup.
            jsonObject.put("regyear", Utils.getString(certificateDetails, "regYear"));
            jsonObject.put("regDate", Utils.getString(certificateDetails, "regDate"));
            jsonObject.put("regunitid", Utils.getString(certificateDetails, "officeId"));
            jsonObject.put("birthordeathplace", birthPlaceEditText.getText().toString().trim());

            // serviceType "01" sends the record's dateOfBirth and "02" its dateOfDeath. Any other
            // type leaves dateofbirthordeath out of the payload.
            if ("01".equalsIgnoreCase(serviceType)) {
                jsonObject.put("dateofbirthordeath", Utils.getString(certificateDetails, "dateOfBirth"));
            } else if ("02".equalsIgnoreCase(serviceType)) {
                jsonObject.put("dateofbirthordeath", Utils.getString(certificateDetails, "dateOfDeath"));
            }

            jsonObject.put("eventname", nameEditText.getText().toString());
            jsonObject.put("eventsurname", surNameEditText.getText().toString());
            jsonObject.put("gender", Utils.getString(certificateDetails, "sex"));
            jsonObject.put("fatherorhusbandname", fatherNameEditText.getText().toString());
            jsonObject.put("fatherorhusbandsurname", fatherSurNameEditText.getText().toString());
            jsonObject.put("mothername", motherNameEditText.getText().toString());
            jsonObject.put("mothersurname", motherSurNameEditText.getText().toString());
            jsonObject.put("statename", Utils.getString(certificateDetails, "stateName"));
            jsonObject.put("districtname", Utils.getString(certificateDetails, "districtName"));
            jsonObject.put("pincode", pinCodeEditText.getText().toString());

            // Spinner position minus one because position 0 is the prompt; on the pay path
            // validateInformantDetails has already required a position above 0. For example, the
            // relation at position 3 reads relationList[2].
            int relationPosition = relationSpinner.getSelectedItemPosition() - 1;
            JSONObject relationObject = (JSONObject) relationList.get(relationPosition);
            String relationId = Utils.getString(relationObject, "id");

            jsonObject.put("informantemailid",
                    emailEditText.getText().toString());
            jsonObject.put("aadharcardno",
                    aadharEditText.getText().toString());
            jsonObject.put("rationcardno", "");
            jsonObject.put("informantphoneno",
                    mobileNumberEditText.getText().toString());
            jsonObject.put("informantrelation", relationId);
            jsonObject.put("informantaddress1",
                    address1EditText.getText().toString());
            jsonObject.put("informantaddress2",
                    address2EditText.getText().toString());
            jsonObject.put("informantaddress3",
                    address3EditText.getText().toString());

            jsonObject.put("hospitaladdress1", Utils.getString(certificateDetails, "rhAddress1"));
            jsonObject.put("hospitaladdress2", Utils.getString(certificateDetails, "rhAddress2"));
            jsonObject.put("hospitaladdress3", Utils.getString(certificateDetails, "rhAddress3"));

            jsonObject.put("hospitalname", hospitalNameEditText.getText().toString().trim());

            jsonObject.put("locationname", locationNameEditText.getText().toString());
            jsonObject.put("noofcopies",
                    noOfCopiesEditText.getText().toString());
            jsonObject.put("purpose", purposeEditText.getText().toString());
            // This rlbtype is read from the record, while requestCharges sends the rlbType field.
            // populateBirthDeathDetails sets both from the same key, so they agree after a lookup.
            jsonObject.put("rlbtype", Utils.getString(certificateDetails, "rlbTypeId"));
            // With courier chosen, the district, mandal and village ids are read from their lists
            // at spinner position minus one. validatePostalAddress has already required each
            // position to be above 0.
            if (courierCheckBox.isChecked()) {

                int districtSpinnerPosition = postalDistrictSpinner.getSelectedItemPosition() - 1;
                JSONObject districtObject = districtList.getJSONObject(districtSpinnerPosition);

                int manalSpinnerPosition = postalMandalSpinner.getSelectedItemPosition() - 1;
                JSONObject mandalObject = postalMandalList.getJSONObject(manalSpinnerPosition);

                int villageSpinnerPosition = postalVillageSpinner.getSelectedItemPosition() - 1;
                JSONObject villageObject = postalVillageList.getJSONObject(villageSpinnerPosition);

                jsonObject.put("PostalDoorNo", postalDoorNoEditText.getText().toString());
                jsonObject.put("PostalLocality", postalLocalityEditText.getText().toString());
                jsonObject.put("PostalPincode", postalPinCodeEditText.getText().toString());

                jsonObject.put("postaldistrict", Utils.getString(districtObject, "id"));
                jsonObject.put("PostalMandalId", Utils.getString(mandalObject, "id"));
                jsonObject.put("PostalVillageId", Utils.getString(villageObject, "id"));
            } else {
                // Without courier the postal text values are still sent, as empty strings.
                jsonObject.put("PostalDoorNo", "");
                jsonObject.put("PostalLocality", "");
                jsonObject.put("PostalPincode", "");

                jsonObject.put("PostalDistrict", "");
                jsonObject.put("PostalMandal", "");
                jsonObject.put("PostalVillage", "");
            }

            // Each charge view holds the rupee_symbol string, a space and an integer. Removing
            // that prefix leaves the bare amount, so the prefix followed by 75 becomes 75.
            String unicodeValue = app.getString(R.string.rupee_symbol) + " ";
            String totalCharges = totalChargeView.getText().toString().replaceAll(unicodeValue, "");

            jsonObject.put("ServiceCharge", serviceChargeView.getText().toString().replaceAll(unicodeValue, ""));
            jsonObject.put("UserCharge", userChargeView.getText().toString().replaceAll(unicodeValue, ""));
            jsonObject.put("PostalCharge", deliveryChargeView.getText().toString().replaceAll(unicodeValue, ""));
            jsonObject.put("stationarycharges", statutoryChargeTV.getText().toString().replaceAll(unicodeValue, ""));
            jsonObject.put("TotalAmount", totalChargeView.getText().toString().replaceAll(unicodeValue, ""));

            TraceUtils.logE(logTag, "Complete Json for CDMABirthAndDeath Transaction number: \n" + jsonObject.toString());
            // PaymentValues carries the amount, the full JSON body, the service title and the
            // application number. Action id 93 and service type MESEVA go with it to the
            // payment-mode screen.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalCharges);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberEditText.getText().toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setActionId("93");
            app.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Makes the postal section title focusable and moves focus to it after a failed postal or
     * delivery check, since those checks have no single input to flag.
     */
    private void focusPostalTitle() {

        postalTitleView.setFocusable(true);
        postalTitleView.setFocusableInTouchMode(true);
        postalTitleView.requestFocus();
    }

    /**
     * Checking the different-address radio fires the addressRadioGroup listener, which re-enables
     * the postal fields so the user can correct a rejected pin.
     */
    private void selectDifferentAddress() {
        sameAsPermanentRadio.setChecked(false);
        differentAddressRadio.setChecked(true);
    }

    /**
     * Posts a pin-code check with request code Constants.PINCODE_VALIDATOR. onFinish then sets
     * pinCodeValid and a tick or warning icon from the reply. The cache parameter joins
     * serviceIdValue, the text validate_pincode_ and the pin, so service 12 with pin 123456 gives
     * 12validate_pincode_123456.
     */
    private void validatePinCode(String pinCode) {

        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam(serviceIdValue + "validate_pincode_" + pinCode);

        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "151");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);

        TraceUtils.logE(logTag, "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("pincode", pinCode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String requestData = jsonObject.toString();
        httpPostTask.userRequest(app.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, domain, requestData);
    }

    @Override
    public boolean back() {

        if (isDirty()) {
            return displayGoBackConfirmation();
        }

        return false;
    }

    /**
     * Looks up the registered record using the trimmed unit id, selected year, registration number
     * and any application number, with request code 8. onFinish case 8 either fills and shows the
     * detail section or resets and hides it. onClick calls this only after
     * validateRegistrationDetails has confirmed the year spinner is past its prompt.
     */
    public void getBirthDeathDetailsWithRequest() {
        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 90);

        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("CDMABirthDeath", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("service", serviceName);
            jsonObject.put("serviceType", this.serviceType);
            jsonObject.put("regunitid", this.regUnitIdEditText.getText().toString().trim());
            jsonObject.put("regyear", this.regYearSpinner.getSelectedItem().toString().trim());
            jsonObject.put("regno", this.regNoEditText.getText().toString().trim());

            jsonObject.put("applicationno", this.applicationNumberEditText.getText().toString().trim());
            jsonObject.put("testid", "");

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestData = jsonObject.toString();
        httpPostTask.userRequest(app.getString(R.string.please_wait), 8, domain, requestData);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        app = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);

        AppAnalytic.getInstance(app).analyticScreen(app, departmentTitle);
    }

    @Override
    public void onClick(View view) {
        try {
            app.hideOnlySoftKeyboard();

            int viewId = view.getId();
            if (viewId == R.id.getBirthDetailsButton) {
                if (validateRegistrationDetails()) {
                    // The form is marked dirty before the request, so leaving after any validated
                    // lookup asks for confirmation, whether the lookup succeeds or not.
                    isDirty = true;
                    getBirthDeathDetailsWithRequest();
                }
            } else if (viewId == R.id.searchDetailIV) {
                // Opens the acknowledgement search with this fragment as target. A chosen record
                // returns through updateBirthDeathRecordSelection, which fills the unit id and
                // number.
                app.launchCDMAAcknowledgeNumberBirthDeathDetailsFragment(serviceType, serviceName, this);
            } else if (viewId == R.id.bdCorrectionChangedDateET) {
                // Opens a date picker at today's date. The picked date is checked in onDateSet.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(app, this, year, month, day);
                datePickerDialog.show();
            } else if (viewId == R.id.userContinueButton) {

                if (!validateInformantDetails()) {
                    return;
                }

                userContinueButton.setVisibility(View.GONE);
                certificateView.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.cdmaBirthDeathContinueButton) {

                if (!validateCertificateDetails()) {
                    return;
                }

                birthDeathContinueButton.setVisibility(View.GONE);
                userView.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.infoDocumentListIV) {

                app.showDocumentListDialog(responseObject);
            } else if (viewId == R.id.addressContinueButton) {

                // Both address continue buttons share this id. Once the postal check passes,
                // charges are fetched, and the assignment inside the call also refreshes the
                // deliveryType field.
                if (validatePostalAddress()) {
                    postalContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                    requestCharges(deliveryType = getDeliveryType(), noOfCopiesEditText.getText().toString());
                }
            } else if (viewId == R.id.ghmcCertificateContinueButton) {

                if (validatePurposeAndCopies()) {
                    ghmcContinueButton.setVisibility(View.GONE);
                    showPostalAddressSection();
                }

            } else if (viewId == R.id.continueSubmitTV) {

                app.closeDialog(confirmDetailsDialog);
                submitApplication();

            } else if (viewId == R.id.proceedToPayButton) {
                // The pay button focuses the payment title, then re-runs every section validator
                // in form order, because earlier sections stay editable after their continue
                // buttons are hidden. validateDeliveryType passes only once a charge total is
                // shown.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();

                if (!validateInformantDetails()) {
                    return;
                }

                if (!validateCertificateDetails()) {
                    return;
                }

                if (!validatePostalAddress()) {
                    return;
                }

                if (!validatePurposeAndCopies()) {
                    return;
                }

                if (!validateDeliveryType()) {
                    return;
                }

                // Without an application number, getApplicationNumberDetails is asked for one and
                // no dialog is shown on this press. With a number, the confirmation dialog opens,
                // and its continue view leads to submitApplication.
                if (TextUtils.isEmpty(applicationNumberEditText.getText().toString().trim())) {
                    app.getApplicationNumberDetails(1, serviceName, true, this);
                } else {
                    showConfirmationDialog();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Each call builds a new dialog with this fragment as parent. The continueSubmitTV branch of
     * onClick closes the stored instance before submitting.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(app.getSupportFragmentManager(), "confirmDialog");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        String[] langArray = app.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index picks an entry of lang_locale, so it has to lie within that
        // array.
        Utils.setLocale(app, langArray[APIDao.getInstance(app).getLocaleIndex()]);

        // Set before the cache check so the search callback refers to this instance on every call.
        spinnerCallback = this;

        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_mee_seva_muncipaladmin_birth_death_certificate, container, false);
        setHasOptionsMenu(true);

        apiDao = APIDao.getInstance(app);

        if (getArguments() != null) {
            // Two argument keys differ only in case: "serviceID" holds the numeric id and
            // "serviceId" the string service type.
            serviceIdValue = getArguments().getInt("serviceID", 0);
            serviceType = getArguments().getString("serviceId");
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
        }

        app.createPrequisitesAndDescriptionLayout(rootView, this, serviceIdValue, serviceTitle, true);

        TextView noteView = (TextView) rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        // serviceType "01" shows the birth note; every other value shows the death note.
        noteView.setText(Html.fromHtml(serviceType.equals("01") ? app.getString(R.string.birth_cert_cdma_note) : app.getString(R.string.death_cert_cdma_note)));

        View requestDetailsView = rootView.findViewById(R.id.requestDetailsView);
        userView = rootView.findViewById(R.id.userView);
        birthDeathDetailView = rootView.findViewById(R.id.birthDeathDeatilView);
        certificateView = rootView.findViewById(R.id.ghmcCertificateView);
        View permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        ((TextView) certificateView.findViewById(R.id.titleApplicantTV)).setText(R.string.mee_seva_cdma_certificate_details);

        regUnitIdEditText = requestDetailsView.findViewById(R.id.regUnitIDET);
        regNoEditText = requestDetailsView.findViewById(R.id.regNoET);
        regYearSpinner = requestDetailsView.findViewById(R.id.regYearSpinner);
        ImageView searchDetailIV = requestDetailsView.findViewById(R.id.searchDetailIV);
        Button getBirthDetailsButton = requestDetailsView.findViewById(R.id.getBirthDetailsButton);
        getBirthDetailsButton.setOnClickListener(this);
        searchDetailIV.setOnClickListener(this);
        LinearLayout dobLayout = userView.findViewById(R.id.dobLayout);
        ((TextView) userView.findViewById(R.id.titleApplicantTV)).setText(app.getString(R.string.informant_details));
        TextInputLayout informantNameIL = userView.findViewById(R.id.applicantNameIL);
        informantNameIL.setHint(app.getString(R.string.mee_seva_prompt_informant_name));
        TextInputLayout fatherNameIL = userView.findViewById(R.id.fatherNameIL);
        TextInputLayout address1IL = userView.findViewById(R.id.userAddress1IL);
        TextInputLayout address2IL = userView.findViewById(R.id.userAddress2IL);
        TextInputLayout address3IL = userView.findViewById(R.id.userAddress3IL);
        TextInputLayout ageIL = userView.findViewById(R.id.ageIL);
        aadharEditText = userView.findViewById(R.id.aadharNumET);
        applicantNameEditText = userView.findViewById(R.id.applicantNameET);
        address1EditText = userView.findViewById(R.id.userAddress1ET);
        address2EditText = userView.findViewById(R.id.userAddress2ET);
        address3EditText = userView.findViewById(R.id.userAddress3ET);
        address1CountView = userView.findViewById(R.id.userAddressCharactersRemaining1TV);
        address2CountView = userView.findViewById(R.id.userAddressCharactersRemaining2TV);
        address3CountView = userView.findViewById(R.id.userAddressCharactersRemaining3TV);
        mobileNumberEditText = userView.findViewById(R.id.mobileNumberET);
        emailEditText = userView.findViewById(R.id.emailET);
        relationSpinner = userView.findViewById(R.id.applicantRelationShipSpinner);
        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);
        TextView birthDetailsTitleTV = birthDeathDetailView.findViewById(R.id.titleNATV);
        applicationNumberEditText = birthDeathDetailView.findViewById(R.id.cdmaApplictionNumberET);
        TextInputLayout nameIL = birthDeathDetailView.findViewById(R.id.cdmaNameIL);
        TextInputLayout dateIL = birthDeathDetailView.findViewById(R.id.cdmaDateIL);
        placeOfBirthLayout = birthDeathDetailView.findViewById(R.id.cdmaPlaceOfBirthIL);
        TextInputLayout addressAtBirthIL = birthDeathDetailView.findViewById(R.id.cdmaAddressAtBirthIL);
        TextInputLayout cdmaFatherSurNameIL = birthDeathDetailView.findViewById(R.id.cdmaFatherSurNameIL);
        registrationNumberEditText = birthDeathDetailView.findViewById(R.id.cdmaRegistrationNumberET);
        nameEditText = birthDeathDetailView.findViewById(R.id.cdmaNameET);
        TextInputLayout cdmaSurNameIL = birthDeathDetailView.findViewById(R.id.cdmaSurNameIL);
        surNameEditText = birthDeathDetailView.findViewById(R.id.cdmaSurNameET);

        dateEditText = birthDeathDetailView.findViewById(R.id.cdmaDateET);
        registrationDateEditText = birthDeathDetailView.findViewById(R.id.cdmaRegDateET);
        genderEditText = birthDeathDetailView.findViewById(R.id.cdmaGenderET);
        fatherNameEditText = birthDeathDetailView.findViewById(R.id.cdmaFatherNameET);
        fatherSurNameEditText = birthDeathDetailView.findViewById(R.id.cdmaFatherSurNameET);
        motherSurNameEditText = birthDeathDetailView.findViewById(R.id.cdmaMotherSurNameET);
        locationNameEditText = birthDeathDetailView.findViewById(R.id.cdmaLocationNameET);
        hospitalNameEditText = birthDeathDetailView.findViewById(R.id.cdmaHospitalNameET);
        birthPlaceEditText = birthDeathDetailView.findViewById(R.id.cdmaAddressAtBirthET);
        motherNameEditText = birthDeathDetailView.findViewById(R.id.cdmaMotherNameET);
        stateNameEditText = birthDeathDetailView.findViewById(R.id.cdmaStateET);
        districtNameEditText = birthDeathDetailView.findViewById(R.id.cdmaDistrictET);
        pinCodeEditText = birthDeathDetailView.findViewById(R.id.cdmaPINCodeET);
        residenceAddressEditText = birthDeathDetailView.findViewById(R.id.cdmaResidenceAddressET);
        permanentAddressEditText = birthDeathDetailView.findViewById(R.id.cdmaPerminantAddressET);
        RadioGroup genderGroup = birthDeathDetailView.findViewById(R.id.radioGroupGender);

        birthDeathContinueButton = birthDeathDetailView.findViewById(R.id.cdmaBirthDeathContinueButton);
        birthDeathContinueButton.setOnClickListener(this);
        purposeEditText = certificateView.findViewById(R.id.certifiactePurposeET);
        noOfCopiesEditText = certificateView.findViewById(R.id.noOfCopiesET);
        noOfCopiesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit to the copy count asks for charges again with the current delivery
                // type. An empty count or a count of 0 sends nothing, and a non-numeric count is
                // caught right here.
                String noOfCopies = noOfCopiesEditText.getText().toString().trim();
                try {
                    requestCharges(getDeliveryType(), noOfCopies);
                } catch (NumberFormatException e) {
                    TraceUtils.logException(e);
                }
            }
        });
        ghmcContinueButton = certificateView.findViewById(R.id.ghmcCertificateContinueButton);
        ghmcContinueButton.setOnClickListener(this);
        postalDoorNoEditText = postalAddressView.findViewById(R.id.doorNumET);
        postalPinCodeEditText = postalAddressView.findViewById(R.id.pinET);
        postalPinCodeEditText.setTag("postal");
        postalLocalityEditText = postalAddressView.findViewById(R.id.localityET);
        postalTitleView = postalAddressView.findViewById(R.id.titleTV);
        courierLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        ((TextView) postalAddressView.findViewById(R.id.tvCourierIsSameAddress)).setText(app.getString(R.string.courier_address_same_as_informant));
        courierRadioGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressRadioGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);
        courierCheckBox = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);

        // Choosing courier shows the courier layout with a hint of 0 until the charge reply
        // rewrites it with the real courier charge; choosing no courier hides the layout. Either
        // way deliveryType is refreshed and charges are requested again.
        courierRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(app.getString(R.string.courier_yes_hint, "0"));
                courierLayout.setVisibility(View.VISIBLE);
            } else {
                courierNoteView.setText(app.getString(R.string.courier_no_hint));
                courierLayout.setVisibility(View.GONE);
            }
            deliveryType = getCourierDeliveryType();
            String noOfCopies = noOfCopiesEditText.getText().toString();
            requestCharges(deliveryType, noOfCopies);
        });
        // Both choices reveal the address details. The same-address choice copies and locks the
        // informant address; the other unlocks the postal fields without clearing what was copied
        // earlier.
        addressRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.sameAsPerminantAddrCheckBox) {
                addressDetailsLayout.setVisibility(View.VISIBLE);
                copyAddressToPostal();
            } else {
                addressDetailsLayout.setVisibility(View.VISIBLE);
                setPostalFieldsEnabled(true);
            }
        });
        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        // These tags appear only in the log line of onItemSelected, which branches by view id.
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
        permanentVillageSpinner.setOnItemSelectedListener(this);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);
        // Made visible and routed to onItemSelected, where any selection asks for charges again.
        // The delivery type itself is still read from the courier radio group.
        Spinner postalDeliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        postalDeliveryTypeSpinner.setVisibility(View.VISIBLE);
        postalDeliveryTypeSpinner.setOnItemSelectedListener(this);
        // The permanent and postal continue buttons share R.id.addressContinueButton, so both take
        // the same onClick branch.
        Button permenantContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permenantContinueButton.setTag("perminant");
        permenantContinueButton.setOnClickListener(this);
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
        LinearLayout statutaryChargeLayout = paymentDetailsView.findViewById(R.id.statutaryChargeLayout);
        statutoryChargeTV = paymentDetailsView.findViewById(R.id.statutaryChargeTV);
        statutaryChargeLayout.setVisibility(View.VISIBLE);
        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Initial requests for an application number, the district list, relationships and
        // circles. Their replies arrive in onFinish through this instance.
        app.getApplicationNumberDetails(1, serviceName, true, this);
        app.getMeesevaDistrictDetails(this);
        // Informant fields are prefilled from the stored profile. validateInformantDetails still
        // checks them before the form can advance.
        mobileNumberEditText.setText(apiDao.getString("userMobileNumber", ""));
        emailEditText.setText(apiDao.getString("email", ""));
        applicantNameEditText.setText(apiDao.getString("firstname", ""));
        aadharEditText.setText(apiDao.getString("aadhar", ""));

        // The informant layout is shared with other forms, so fields this service does not use are
        // hidden and the relation spinner and three address lines are shown.
        userView.findViewById(R.id.applicationIL).setVisibility(View.GONE);
        fatherNameIL.setHint(app.getString(R.string.applicants_father_name));
        fatherNameIL.setVisibility(View.GONE);
        relationSpinner.setVisibility(View.VISIBLE);
        address1IL.setVisibility(View.VISIBLE);
        address2IL.setVisibility(View.VISIBLE);
        address3IL.setVisibility(View.VISIBLE);
        ageIL.setVisibility(View.GONE);
        dobLayout.setVisibility(View.GONE);
        TextView applicantGenderTV = userView.findViewById(R.id.applicantGenderTV);
        applicantGenderTV.setVisibility(View.GONE);
        RadioGroup radioGroupGender = userView.findViewById(R.id.radioGroupGender);
        radioGroupGender.setVisibility(View.GONE);
        // The detail section's gender group and changed-gender label stay visible only when
        // Utils.isForCorrection accepts serviceType. The label is hidden again for child-name
        // inclusion.
        if (!Utils.isForCorrection(serviceType)) {
            genderGroup.setVisibility(View.GONE);
            rootView.findViewById(R.id.changedGenderTV).setVisibility(View.GONE);
        }
        if (Utils.isForChildNameInclusion(serviceType)) {
            rootView.findViewById(R.id.changedGenderTV).setVisibility(View.GONE);
        } else {
            // For non-birth types, the detail labels switch to deceased and death wording.
            if (!Utils.isBirthService(serviceType)) {
                cdmaSurNameIL.setHint(app.getString(R.string.mee_seva_prompt_deceased_sur_name));
                addressAtBirthIL.setHint(app.getString(R.string.mee_seva_prompt_death_place));
                cdmaFatherSurNameIL.setHint(app.getString(R.string.prompt_father_sur_name));
                birthDetailsTitleTV.setText(app.getString(R.string.death_details));
                nameIL.setHint(app.getString(R.string.deceased_person_name));
                dateIL.setHint(app.getString(R.string.dod));
                placeOfBirthLayout.setHint(app.getString(R.string.prompt_place_of_death));
            }
        }

        // Registration years, newest first, after a prompt entry
        Calendar calendar = Calendar.getInstance();
        // The array length is currentYear - 1947 + 2: one prompt slot plus every year from 1947 to
        // now. Year i goes to index currentYear - i + 1, so the current year sits at index 1 and
        // 1947 at the last index. With a current year three after 1947, the array is the prompt,
        // the three later years newest first, then 1947, a length of 5.
        int currentYear = calendar.get(Calendar.YEAR);
        int startYear = 1947;
        String[] yearOfCertificate = new String[currentYear - startYear + 2];

        int loopCount = 0;
        yearOfCertificate[loopCount] = app.getString(R.string.prompt_reg_year);

        for (int i = currentYear; i >= startYear; i--) {
            yearOfCertificate[currentYear - i + 1] = i + "";
        }

        // Spinners start from the year array or from static prompt arrays. The district,
        // relationship, mandal and village spinners are replaced when their replies arrive.
        Utils.setSpinnerValues(app, regYearSpinner, yearOfCertificate);
        Utils.setSpinnerValues(app, relationSpinner, getResources().getStringArray(R.array.array_select_relation));
        Utils.setSpinnerValues(app, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(app, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(app, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(app, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(app, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(app, postalDeliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        app.getRelationShips(this);
        app.getCircles(this);

        // updateCharacterCounts runs once here so the labels show their counts before the first
        // edit.
        addCharacterCountWatcher(address1EditText);
        addCharacterCountWatcher(address2EditText);
        addCharacterCountWatcher(address3EditText);
        updateCharacterCounts();

        setOnEditorActionListner(surNameEditText);
        setOnEditorActionListner(address3EditText);
        setOnEditorActionListner(postalPinCodeEditText);
        postalPinCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        if (s.toString().length() == 6) {
                            validatePinCode(s.toString());

                        } else {
                            postalPinCodeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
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
        setOnEditorActionListner(noOfCopiesEditText);
        // Each overlay view is tagged with its spinner's id and opens the searchable list through
        // onClickListener, which finds the spinner by that tag.
        View districtSpinnerPerminantTras = rootView.findViewById(R.id.districtSpinnerPerminantTras);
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

        View applicantRelationShipSpinnerTras = rootView.findViewById(R.id.applicantRelationShipSpinnerTrans);
        applicantRelationShipSpinnerTras.setTag(relationSpinner.getId());
        applicantRelationShipSpinnerTras.setOnClickListener(onClickListener);


        View regYearSpinnerTrans = rootView.findViewById(R.id.regYearSpinnerTrans);
        regYearSpinnerTrans.setTag(regYearSpinner.getId());
        regYearSpinnerTrans.setOnClickListener(onClickListener);

        // Taken after the year spinner has its values, so it records the prompt selection. Later
        // calls return through the cached-view path and keep this first snapshot.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        String dobString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDateString = sdf.format(new Date());
        sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        Date systemDate;
        Date selectedDate;
        try {
            systemDate = sdf.parse(currentDateString);
            selectedDate = sdf.parse(dobString);
            printDifference(selectedDate, systemDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }


    @Override
    public void onError(String errorResponse, int serviceCode) {
        try {
            if (serviceCode == 501) {
                app.showResDescMsg(errorResponse, true);
            } else {
                app.showToast(app, errorResponse);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object response, int serviceCode) {

        MessageDialog dialog;
        try {
            switch (serviceCode) {

                case 7:
                    if (response == null) {
                        return;
                    }
                    JSONObject chargesOutput = new JSONObject(response.toString());

                    if ("000".equalsIgnoreCase(chargesOutput.optString("resCode"))) {
                        // Success fills the six charge views. validateDeliveryType relies on the
                        // total view being non-empty after this.
                        updateChargeViews(chargesOutput);
                    } else {
                        app.removeMessageDialogFragByTag();
                        dialog = MessageDialog.newInstance(
                                app.getString(R.string.message), "",
                                app.getResDescMsg(chargesOutput, "resDesc"));
                        dialog.show(app.getSupportFragmentManager(),
                                "msgDetailDialog");
                    }
                    break;
                case 8:
                    if (response == null) {
                        return;
                    }
                    JSONObject detailsOutput = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(detailsOutput.optString("resCode"))) {
                        // serviceType "01" reads the birthDetail object and "02" reads
                        // deathDetail; any other type passes the whole reply on. getJSONObject
                        // throws when the key is absent, and the views are then left unchanged.
                        String detailKey = "birthDetail";
                        if ("01".equalsIgnoreCase(serviceType)) {
                            detailKey = "birthDetail";
                            detailsOutput = detailsOutput.getJSONObject(detailKey);
                        } else if ("02".equalsIgnoreCase(serviceType)) {
                            detailKey = "deathDetail";
                            detailsOutput = detailsOutput.getJSONObject(detailKey);
                        }
                        populateBirthDeathDetails(detailsOutput);
                        birthDeathDetailView.setVisibility(View.VISIBLE);
                    } else {
                        // On a failed lookup, the fields and certificateDetails are reset from an
                        // empty object and the detail section is hidden, so a record from an
                        // earlier lookup is no longer shown or stored.
                        populateBirthDeathDetails(new JSONObject());
                        birthDeathDetailView.setVisibility(View.GONE);
                        dialog = MessageDialog.newInstance(
                                app.getString(R.string.message), "",
                                app.getResDescMsg(detailsOutput, "resDesc"));
                        dialog.show(app.getSupportFragmentManager(),
                                "msgDetailDialog");
                    }
                    break;
                case 501:
                    if (response == null) {
                        return;
                    }
                    // Stored even when resCode is not "000", so the document-list dialog always
                    // receives the latest reply.
                    responseObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(responseObject.optString("resCode"))) {
                        setApplicationNumber(Utils.getString(responseObject, "applicationNo"));
                    } else {
                        // A failure is logged to analytics as a blocked service before its message
                        // is shown.
                        Utils.logServiceBlockToFirebase(app, serviceTitle);
                        app.showResDescMsg(responseObject, "resDesc", true);
                    }
                    break;
                case 502:
                    if (response == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "District list: " + response.toString());
                    JSONObject districtOutput = new JSONObject(response.toString());

                    if ("000".equalsIgnoreCase(districtOutput.optString("resCode"))) {
                        // One district list backs both district spinners, with the district_star
                        // prompt placed at index 0, so spinner position p maps to districtList[p -
                        // 1].
                        districtList = districtOutput.optJSONArray("districtdetails");
                        List<String> districtStringList = Utils.getStringListFromJson(districtList, "name");
                        districtStringList.add(0, app.getString(R.string.district_star));
                        Utils.setSpinnerValues(app, permanentDistrictSpinner, districtStringList);
                        Utils.setSpinnerValues(app, postalDistrictSpinner, districtStringList);
                    } else {
                        app.removeMessageDialogFragByTag();
                        dialog = MessageDialog.newInstance(
                                app.getString(R.string.message), "",
                                app.getResDescMsg(districtOutput, "resDesc"));
                        dialog.show(app.getSupportFragmentManager(),
                                "msgDetailDialog");
                    }
                    break;
                case 503:
                case 504:
                    if (response == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "Mandal list: " + response.toString());
                    JSONObject mandalOutput = new JSONObject(response.toString());

                    if ("000".equalsIgnoreCase(mandalOutput.optString("resCode"))) {
                        // 503 fills the permanent mandal spinner and keeps its list. 504,
                        // requested by the postal district branch of onItemSelected, fills the
                        // postal spinner and keeps postalMandalList.
                        if (serviceCode == 503) {
                            permanentMandalList = mandalOutput.optJSONArray("mandals");
                            List<String> mandalStringList = Utils.getStringListFromJson(permanentMandalList, "name");
                            mandalStringList.add(0, app.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(app, permanentMandalSpinner, mandalStringList);
                        } else {
                            postalMandalList = mandalOutput.optJSONArray("mandals");
                            List<String> mandalStringList = Utils.getStringListFromJson(postalMandalList, "name");
                            mandalStringList.add(0, app.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(app, postalMandalSpinner, mandalStringList);
                        }
                    } else {
                        app.removeMessageDialogFragByTag();
                        dialog = MessageDialog.newInstance(
                                app.getString(R.string.message), "",
                                app.getResDescMsg(mandalOutput, "resDesc"));
                        dialog.show(app.getSupportFragmentManager(),
                                "msgDetailDialog");
                    }
                    break;
                case 505:
                case 506:
                    if (response == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "Village list: " + response.toString());
                    JSONObject villageOutput = new JSONObject(response.toString());

                    if ("000".equalsIgnoreCase(villageOutput.optString("resCode"))) {
                        // 505 fills the permanent village spinner without keeping the list. 506
                        // also keeps postalVillageList for submitApplication.
                        if (serviceCode == 505) {
                            List<String> villageStringList = Utils.getStringListFromJson(villageOutput.optJSONArray("villages"), "name");
                            villageStringList.add(0, app.getString(R.string.select_village));
                            Utils.setSpinnerValues(app, permanentVillageSpinner, villageStringList);
                        } else {
                            postalVillageList = villageOutput.optJSONArray("villages");
                            List<String> villageStringList = Utils.getStringListFromJson(postalVillageList, "name");
                            villageStringList.add(0, app.getString(R.string.select_village));
                            Utils.setSpinnerValues(app, postalVillageSpinner, villageStringList);
                        }
                    } else {
                        app.removeMessageDialogFragByTag();
                        dialog = MessageDialog.newInstance(
                                app.getString(R.string.message), "",
                                app.getResDescMsg(villageOutput, "resDesc"));
                        dialog.show(app.getSupportFragmentManager(),
                                "msgDetailDialog");
                    }
                    break;
                case Constants.PINCODE_VALIDATOR:
                    if (response == null) {
                        return;
                    }

                    TraceUtils.logE(logTag, "Pincode Response: " + response.toString());
                    JSONObject pinCodeJsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(pinCodeJsonObject.optString("resCode"))) {
                        // Success marks the pin valid, clears any inline error and shows the tick
                        // icon at the field's end.
                        pinCodeValid = true;
                        postalPinCodeEditText.setError(null);
                        postalPinCodeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                    } else {
                        // A rejected pin switches a same-address choice to the different-address
                        // choice so the postal fields unlock for correction.
                        if (addressRadioGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                            selectDifferentAddress();
                        }
                        postalPinCodeEditText.setError(null);
                        postalPinCodeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                        // The dialog is built once from the first rejection and reused afterwards.
                        // It is shown again only when not already visible, so repeated rejections
                        // do not stack dialogs.
                        if (messageDialog == null) {
                            messageDialog = app.showResDescMsgs(pinCodeJsonObject, "resDesc");
                        }

                        if (!messageDialog.isVisible()) {
                            messageDialog.show(
                                    app.getSupportFragmentManager(),
                                    "msgDetailDialog");
                        }
                        pinCodeValid = false;
                    }
                    break;
                case 526:
                    if (response == null) {
                        return;
                    }
                    TraceUtils.logE(logTag, "Relationship list for : " + serviceName + ": " + response.toString());
                    JSONObject relationOutput = new JSONObject(response.toString());

                    if ("000".equalsIgnoreCase(relationOutput.optString("resCode"))) {
                        // Relationship names fill the spinner behind a relation prompt at index 0,
                        // matching the minus-one offset used in submitApplication.
                        relationList = relationOutput.optJSONArray("relationDetail");
                        List<String> relationStringList = Utils.getStringListFromJson(relationList, "name");
                        relationStringList.add(0, app.getString(R.string.relation));
                        Utils.setSpinnerValues(app, relationSpinner, relationStringList);
                    } else {
                        app.removeMessageDialogFragByTag();
                        dialog = MessageDialog.newInstance(
                                app.getString(R.string.message), "",
                                app.getResDescMsg(relationOutput, "resDesc"));
                        dialog.show(app.getSupportFragmentManager(),
                                "msgDetailDialog");
                    }
                    break;

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle,
                    false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + adapterView.getTag());
            // Any delivery-type spinner selection refreshes deliveryType from the courier group
            // and asks for charges again.
            if (adapterView.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryType = getDeliveryType();
                String noOfCopies = noOfCopiesEditText.getText().toString();
                requestCharges(deliveryType, noOfCopies);
            } else if (adapterView.getId() == R.id.districtSpinner) {
                Utils.setSpinnerValues(app, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));

                if (position > 0) {
                    JSONObject districtObject = (JSONObject) districtList.get(position - 1);
                    String districtCode = Utils.getString(districtObject, "id");
                    app.getMeesevaMandalDetails(districtCode, 504, this);
                }
            } else if (adapterView.getId() == R.id.mandalSpinnerPerminant) {
                // Permanent mandal: both the permanent district and mandal lists are indexed at
                // their positions minus one. A district spinner still at its prompt gives index
                // -1, which throws and is logged by the catch below.
                Utils.setSpinnerValues(app, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));

                if (position > 0) {
                    int spinnerDistrictPosition = permanentDistrictSpinner.getSelectedItemPosition() - 1;
                    JSONObject districtObject = (JSONObject) districtList.get(spinnerDistrictPosition);
                    String selectedDistrictCode = Utils.getString(districtObject, "id");

                    int spinnerMandalPosition = permanentMandalSpinner.getSelectedItemPosition() - 1;
                    JSONObject mandalObject = (JSONObject) permanentMandalList.get(spinnerMandalPosition);
                    String selectedMandalCode = Utils.getString(mandalObject, "id");

                    app.getMeesevaVillageDetails(selectedDistrictCode, selectedMandalCode, 505, this);
                }
            } else if (adapterView.getId() == R.id.mandalSpinner) {
                // Same as the permanent branch but using the postal spinners and lists, requesting
                // villages with code 506.
                Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));

                if (position > 0) {
                    int spinnerDistrictPosition = postalDistrictSpinner.getSelectedItemPosition() - 1;
                    JSONObject districtObject = (JSONObject) districtList.get(spinnerDistrictPosition);
                    String selectedDistrictCode = Utils.getString(districtObject, "id");

                    int spinnerMandalPosition = postalMandalSpinner.getSelectedItemPosition() - 1;
                    JSONObject mandalObject = (JSONObject) postalMandalList.get(spinnerMandalPosition);
                    String selectedMandalCode = Utils.getString(mandalObject, "id");

                    app.getMeesevaVillageDetails(selectedDistrictCode, selectedMandalCode, 506, this);
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    /**
     * diff is toDate minus fromDate in milliseconds, and dividing by 86,400,000 gives whole days.
     * With the midnight values from onDateSet, today gives 0 and tomorrow gives -1, both of which
     * show a warning toast; yesterday gives 1 and shows nothing. The birth check comes first,
     * child-name inclusion shows nothing, and every other type gets the death message.
     */
    public void printDifference(Date fromDate, Date toDate) {

        long diff = toDate.getTime() - fromDate.getTime();

        long diffDays = diff / (24 * 60 * 60 * 1000);

        TraceUtils.logE(logTag, "Elapsed days: " + diffDays + ", Start: " + fromDate + ", End: " + toDate);

        if (diffDays <= 0) {

            if (Utils.isBirthService(serviceType)) {
                app.showToast(app, app.getString(R.string.yasbmttw));
            } else if (Utils.isForChildNameInclusion(serviceType)) {
                return;

            } else {
                app.showToast(app, app.getString(R.string.yasdmttw));
            }
        }
    }

    /**
     * Checks unit id, number and year in that order and stops at the first failure. The text
     * fields get an inline error and focus, while the year gets only a toast. Whitespace-only text
     * counts as empty.
     */
    private boolean validateRegistrationDetails() {

        if (TextUtils.isEmpty(regUnitIdEditText.getText().toString().trim())) {
            regUnitIdEditText.setError(app.getString(R.string.p_e_reg_unit_id));
            regUnitIdEditText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(regNoEditText.getText().toString().trim())) {
            regNoEditText.setError(app.getString(R.string.p_e_reg_no));
            regNoEditText.requestFocus();
            return false;
        }

        // Position 0 is the year prompt, so only a real year passes.
        if (regYearSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_reg_year));
            return false;
        }
        return true;
    }

    /**
     * Passes only once a charge total has been written, which needs a successful charge reply.
     * Before that it asks for a delivery type and focuses the postal title.
     */
    private boolean validateDeliveryType() {

        if (TextUtils.isEmpty(totalChargeView.getText().toString().trim())) {
            app.showToast(app, R.string.p_s_delivery_type);
            focusPostalTitle();
            return false;
        }

        return true;
    }

    /**
     * A failing Utils.isValidAadhaar check returns false without any message from this method. The
     * other checks stop at the first failure, in field order. Each address line must be non-empty
     * and at least 3 characters after trimming, so "ab " fails with the length message.
     */
    private boolean validateInformantDetails() {

        if (!Utils.isValidAadhaar(app, aadharEditText, false)) {
            return false;
        }

        if (TextUtils.isEmpty(applicantNameEditText.getText().toString().trim())) {
            applicantNameEditText.setError(app.getString(R.string.p_e_informant_name));
            applicantNameEditText.requestFocus();
            return false;
        }

        if (!Utils.isMobileNumberValid(mobileNumberEditText.getText().toString().trim())) {
            mobileNumberEditText.setError(app.getString(R.string.p_e_valid_mobile_number));
            mobileNumberEditText.requestFocus();
            return false;
        }

        // An invalid email gets a toast rather than an inline error and then takes focus.
        if (!Utils.isEmailAddressValid(emailEditText.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.error_invalid_email));
            emailEditText.requestFocus();
            return false;
        }

        // Position 0 is the relation prompt, so a real relation is required. This also keeps
        // submitApplication's relationList index at 0 or above.
        if (relationSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_relation));
            return false;
        }

        if (TextUtils.isEmpty(address1EditText.getText().toString().trim())) {
            address1EditText.setError(app.getString(R.string.p_e_address1));
            address1EditText.requestFocus();
            return false;
        }

        if (address1EditText.getText().toString().trim().length() < 3) {
            address1EditText.setError(app.getString(R.string.address1_shd_hav_atleast_3_char));
            address1EditText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(address2EditText.getText().toString().trim())) {
            address2EditText.setError(app.getString(R.string.p_e_address2));
            address2EditText.requestFocus();
            return false;
        }

        if (address2EditText.getText().toString().trim().length() < 3) {
            address2EditText.setError(app.getString(R.string.address2_shd_hav_atleast_3_char));
            address2EditText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(address3EditText.getText().toString().trim())) {
            address3EditText.setError(app.getString(R.string.p_e_address3));
            address3EditText.requestFocus();
            return false;
        }

        if (address3EditText.getText().toString().trim().length() < 3) {
            address3EditText.setError(app.getString(R.string.address3_shd_hav_atleast_3_char));
            address3EditText.requestFocus();
            return false;
        }


        return true;
    }

    /**
     * The if-else chain stops at the first empty field, and every failing branch falls through to
     * the final return false. The surname and place messages use child and birth wording for "01"
     * and deceased and death wording otherwise.
     */
    private boolean validateCertificateDetails() {

        if (TextUtils.isEmpty(surNameEditText.getText().toString().trim())) {
            if ("01".equalsIgnoreCase(serviceType)) {
                surNameEditText.setError(app.getString(R.string.p_e_child_surname));
            } else {
                surNameEditText.setError(app.getString(R.string.p_e_deceased_surname));
            }
            surNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(fatherNameEditText.getText().toString().trim())) {
            fatherNameEditText.setError(app.getString(R.string.p_e_father_name));
            fatherNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(fatherSurNameEditText.getText().toString().trim())) {
            fatherSurNameEditText.setError(app.getString(R.string.p_e_father_surname));
            fatherSurNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(motherNameEditText.getText().toString().trim())) {
            motherNameEditText.setError(app.getString(R.string.p_e_mother_name));
            motherNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(motherSurNameEditText.getText().toString().trim())) {
            motherSurNameEditText.setError(app.getString(R.string.p_e_mother_surname));
            motherSurNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(locationNameEditText.getText().toString().trim())) {
            locationNameEditText.setError(app.getString(R.string.p_e_location_name));
            locationNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(hospitalNameEditText.getText().toString().trim())) {
            hospitalNameEditText.setError(app.getString(R.string.p_e_hospital_name));
            hospitalNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(birthPlaceEditText.getText().toString().trim())) {
            if ("01".equalsIgnoreCase(serviceType)) {
                birthPlaceEditText.setError(app.getString(R.string.p_e_place_of_birth));
            } else {
                birthPlaceEditText.setError(app.getString(R.string.p_e_place_of_death));
            }
            birthPlaceEditText.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    /**
     * A count of "0" or a negative count fails with the valid-copies message. A non-numeric count
     * makes parseInt throw, which the caller's catch only logs, so the section neither advances
     * nor shows an error.
     */
    private boolean validatePurposeAndCopies() {

        if (TextUtils.isEmpty(purposeEditText.getText().toString().trim())) {
            purposeEditText.setError(app.getString(R.string.p_e_purpose));
            purposeEditText.requestFocus();
        } else if (TextUtils.isEmpty(noOfCopiesEditText.getText().toString().trim())) {
            noOfCopiesEditText.setError(app.getString(R.string.p_e_no_of_copies));
            noOfCopiesEditText.requestFocus();
        } else if (Integer.parseInt(noOfCopiesEditText.getText().toString().trim()) <= 0) {
            noOfCopiesEditText.setError(app.getString(R.string.p_e_valid_no_of_copies));
            noOfCopiesEditText.requestFocus();
        } else {
            return true;
        }

        return false;
    }

    /**
     * Postal checks apply only when courier delivery is chosen. Each spinner needs a position
     * above its prompt, the door number at least one digit and the locality at least one
     * character, as the Utils helpers judge. The pin must pass Utils.isPINValid, and finally the
     * server pin check must have succeeded.
     */
    private boolean validatePostalAddress() {

        if (!courierCheckBox.isChecked()) {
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

        if (TextUtils.isEmpty(postalDoorNoEditText.getText().toString().trim())) {
            postalDoorNoEditText.setError(app.getString(R.string.p_e_door_number));
            postalDoorNoEditText.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(postalDoorNoEditText.getText().toString().trim())) {
            postalDoorNoEditText.setError(app.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNoEditText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalLocalityEditText.getText().toString().trim())) {
            postalLocalityEditText.setError(app.getString(R.string.p_e_landmark_locality));
            postalLocalityEditText.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(postalLocalityEditText.getText().toString().trim())) {
            postalLocalityEditText.setError(app.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocalityEditText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalPinCodeEditText.getText().toString().trim())) {
            postalPinCodeEditText.setError(app.getString(R.string.p_e_pin_code));
            postalPinCodeEditText.requestFocus();
            return false;
        } else if (!Utils.isPINValid(postalPinCodeEditText.getText().toString().trim())) {
            postalPinCodeEditText.setError(app.getString(R.string.p_e_valid_pin_code));
            postalPinCodeEditText.requestFocus();
            return false;
        }

        // pinCodeValid reflects the last server reply. A pin that looks well formed but was
        // rejected, or never checked, fails here with the courier-not-available message.
        if (!pinCodeValid) {
            postalPinCodeEditText.setError(app.getString(R.string.courier_not_available));
            postalPinCodeEditText.requestFocus();
            return false;
        }
        return true;

    }

    /**
     * Reveals the postal section and its continue button, then fetches charges for the current
     * delivery type and copy count. onClick has validated the copy count just before calling this.
     */
    private void showPostalAddressSection() {
        postalAddressLayout.setVisibility(View.VISIBLE);
        postalAddressView.setVisibility(View.VISIBLE);
        sameAsPermanentRadio.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);

        deliveryType = getDeliveryType();
        requestCharges(deliveryType, noOfCopiesEditText.getText().toString());
    }

    /**
     * Sums the five amounts in the reply, with a missing key counting as 0 through optInt. For
     * example, service 20, user 10, courier 40, challan 0 and statutory 5 give a total of 75. Each
     * view shows the rupee_symbol string, a space and the integer, the form submitApplication
     * strips back to a number.
     */
    private void updateChargeViews(JSONObject responseObject) {

        if (responseObject != null) {

            int serviceChargeTotal = responseObject.optInt("serviceAmount");
            int userChargeTotal = responseObject.optInt("userCharge");
            int courierChargeTotal = responseObject.optInt("courierCharge");
            int challanTotal = responseObject.optInt("challanAmount");
            int statutoryChargeTotal = responseObject.optInt("statuaryCharge");

            int totalCharge = 0 + serviceChargeTotal + userChargeTotal + challanTotal + courierChargeTotal + statutoryChargeTotal;

            int checkedValue = courierRadioGroup.getCheckedRadioButtonId();
            // The courier hint is rewritten with the actual courier charge only while courier is
            // chosen; otherwise the no-courier hint is shown.
            if (checkedValue == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(app.getString(R.string.courier_yes_hint, courierChargeTotal + ""));
            } else {
                courierNoteView.setText(app.getString(R.string.courier_no_hint));
            }

            serviceChargeView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), serviceChargeTotal));
            challanView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), challanTotal));
            deliveryChargeView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), courierChargeTotal));
            userChargeView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), userChargeTotal));
            statutoryChargeTV.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), statutoryChargeTotal));
            totalChargeView.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), totalCharge));
        }
    }

    /**
     * Copies a record into the detail views and keeps it as certificateDetails for
     * submitApplication. It also replaces rlbType, so later charge requests use the record's
     * value. After a failed lookup it is called with an empty object, which resets the fields from
     * that object.
     */
    private void populateBirthDeathDetails(JSONObject jsonObject) {

        certificateDetails = jsonObject;
        TraceUtils.logE(logTag, "JSON: " + jsonObject);

        rlbType = Utils.getString(jsonObject, "rlbTypeId");
        registrationNumberEditText.setText(Utils.getString(jsonObject, "regNo"));
        registrationDateEditText.setText(Utils.getString(jsonObject, "regDate"));
        locationNameEditText.setText(Utils.getString(jsonObject, "regLocation"));
        genderEditText.setText(Utils.getString(jsonObject, "sex"));

        residenceAddressEditText.setText(Utils.getString(jsonObject, "residenceAddress"));
        permanentAddressEditText.setText(Utils.getString(jsonObject, "permanentAddress"));


        fatherNameEditText.setText(Utils.getString(jsonObject, "fatherName"));
        motherNameEditText.setText(Utils.getString(jsonObject, "motherName"));
        motherSurNameEditText.setText(Utils.getString(jsonObject, "motherSURName"));

        birthDeathDetailView.findViewById(R.id.cdmaMobileNumberIL).setVisibility(View.GONE);

        // Each non-empty part is added with a leading space, so parts "12" and "Main Rd" give " 12
        // Main Rd". submitApplication trims the place of birth or death it sends, and the
        // residence and permanent address views are not read back in this class.
        String address = "";
        if (!TextUtils.isEmpty(Utils.getString(jsonObject, "addressAtBirth1"))) {
            address += " " + Utils.getString(jsonObject, "addressAtBirth1");
        }
        if (!TextUtils.isEmpty(Utils.getString(jsonObject, "addressAtBirth2"))) {
            address += " " + Utils.getString(jsonObject, "addressAtBirth2");
        }
        if (!TextUtils.isEmpty(Utils.getString(jsonObject, "addressAtBirth3"))) {
            address += " " + Utils.getString(jsonObject, "addressAtBirth3");
        }

        birthPlaceEditText.setText(address);

        address = "";
        if (!TextUtils.isEmpty(Utils.getString(jsonObject, "rhAddress1"))) {
            address += " " + Utils.getString(jsonObject, "rhAddress1");
        }
        if (!TextUtils.isEmpty(Utils.getString(jsonObject, "rhAddress2"))) {
            address += " " + Utils.getString(jsonObject, "rhAddress2");
        }
        if (!TextUtils.isEmpty(Utils.getString(jsonObject, "rhAddress3"))) {
            address += " " + Utils.getString(jsonObject, "rhAddress3");
        }
        residenceAddressEditText.setText(address);

        address = "";
        if (!TextUtils.isEmpty(Utils.getString(jsonObject, "addressPrem1"))) {
            address += " " + Utils.getString(jsonObject, "addressPrem1");
        }
        if (!TextUtils.isEmpty(Utils.getString(jsonObject, "addressPrem2"))) {
            address += " " + Utils.getString(jsonObject, "addressPrem2");
        }
        if (!TextUtils.isEmpty(Utils.getString(jsonObject, "addressPrem3"))) {
            address += " " + Utils.getString(jsonObject, "addressPrem3");
        }
        permanentAddressEditText.setText(address);

        // The separate place-of-birth input is hidden because birthPlaceEditText already holds the
        // assembled address or death place.
        placeOfBirthLayout.setVisibility(View.GONE);
        stateNameEditText.setText(Utils.getString(jsonObject, "stateName"));
        pinCodeEditText.setText(Utils.getString(jsonObject, "pin"));
        districtNameEditText.setText(Utils.getString(jsonObject, "districtName"));

        // Birth and child-name inclusion types fill the child's name, surname, date of birth and
        // hospital. Other types fill the name, date of death and replace the place field with
        // deathPlace; surname and hospital are not set here and must be typed to pass validation.
        if (Utils.isBirthService(serviceType) || Utils.isForChildNameInclusion(serviceType)) {
            nameEditText.setText(Utils.getString(jsonObject, "childName"));
            surNameEditText.setText(Utils.getString(jsonObject, "childSURName"));
            dateEditText.setText(Utils.getString(jsonObject, "dateOfBirth"));

            hospitalNameEditText.setText(Utils.getString(jsonObject, "hospitalName"));
        } else {
            birthPlaceEditText.setText(Utils.getString(jsonObject, "deathPlace"));
            nameEditText.setText(Utils.getString(jsonObject, "name"));
            dateEditText.setText(Utils.getString(jsonObject, "dateOfDeath"));
        }
    }

    @Override
    public void updateBirthDeathRecordSelection(JSONObject birthDeathObject) {

        if (birthDeathObject != null) {
            regNoEditText.setText(Utils.getString(birthDeathObject, "regNo"));
            regUnitIdEditText.setText(Utils.getString(birthDeathObject, "officeId"));
        } else {
            regUnitIdEditText.setText("");
            regNoEditText.setText("");
        }
    }

    @Override
    public void updateOperator(String operator) {
    }

    private void setApplicationNumber(String applicationNumber) {
        applicationNumberEditText.setText(applicationNumber);
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {

        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    public void setOnEditorActionListner(final EditText editText) {

        editText.setOnEditorActionListener((v, actionId, event) -> {

            // Matching by view id lets one listener serve every registered field. A field with no
            // matching id consumes Done without doing anything.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (editText.getId() == R.id.userAddress3ET) {
                    userContinueButton.callOnClick();
                } else if (editText.getId() == R.id.noOfCopiesET) {
                    ghmcContinueButton.callOnClick();
                } else if (editText.getId() == R.id.pinET) {
                    postalContinueButton.callOnClick();
                }
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (editText.getId() == R.id.cdmaSurNameET) {
                    fatherNameEditText.requestFocus();
                }
            }
            return true;
        });
    }

}
