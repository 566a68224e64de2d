/*
 * Drives a multi-step Android form that collects an applicant's details, a permanent address and
 * an optional postal address, the location of a land document, four land boundaries and uploaded
 * proofs, then builds one JSON submission and hands it to the payment flow. A section is revealed
 * only when the previous section's continue button passes its validator. The final proceed button
 * re-runs every validator, because earlier sections stay editable. District, mandal and village
 * lists are requested through the host activity and come back in onFinish, keyed by request code,
 * where they are stored in JSONArray fields; each spinner indexes its array at its position minus
 * one, because row 0 is a prompt. Service charges come back the same way, are shown as rupee text,
 * and are read back out of those text views when the submission is built.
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
 * Acts as the click, spinner-selection, date-set and search-result listener for its own views, so
 * onClick and onItemSelected dispatch on view ids and tags instead of using separate listener
 * objects per view.
 */
public class MeeSevaFlinePetition extends Parent implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Service code sent in the charge request and submission bodies and used as the payment
     * description; the application-number request in onClick and onCreateView passes the same text
     * as a separate literal.
     */
    public static final String SERVICE_NAME = "FLINE";
    private final String logTag = MeeSevaFlinePetition.class.getName();
    private EditText applicantNameET;
    private EditText applicationNumberET;
    private EditText aadhaarNumberET;
    private EditText fatherNameET;
    private EditText emailET;
    private EditText mobileNumberET;
    private EditText dateOfBirthET;
    private RadioGroup genderRadioGroup;
    private EditText relationNameET;

    private EditText permanentDoorNoET;
    private EditText permanentPinCodeET;
    private EditText permanentLocalityET;

    private EditText postalDoorNoET;
    private EditText postalPinCodeET;
    private EditText postalLocalityET;
    private Button permanentContinueButton;
    private Button postalContinueButton;
    private Spinner permanentDistrictSpinner;
    private Spinner permanentMandalSpinner;
    private Spinner permanentVillageSpinner;

    private Spinner postalDistrictSpinner;
    private Spinner postalMandalSpinner;
    private Spinner postalVillageSpinner;
    private Button userContinueButton;
    private Button landContinueButton;

    private Button uploadContinueButton;
    private Spinner docTypeSpinner;
    private RadioButton sameAsPermanentRadio;
    private RadioButton notSameAddressRadio;
    private LinearLayout postalAddressDetailsLayout;
    private Spinner relationSpinner;
    private Spinner applyToSpinner;
    private View uploadProofsView;
    private RadioButton courierRadioButton;
    private RadioGroup courierRadioGroup;
    private RadioGroup addressRadioGroup;

    private EditText surveyNoCount;
    private EditText surveyNoDetails;
    private Spinner docDistrictSpinner;
    private Spinner docMandalSpinner;
    private Spinner docVillageSpinner;
    private Spinner categorySpinner;
    private Button docsContinueButton;

    private EditText eastSurveyNo;
    private EditText eastName;
    private EditText eastFatherName;
    private EditText eastAddress;
    private EditText westSurveyNo;
    private EditText westName;
    private EditText westFatherName;
    private EditText westAddress;
    private EditText northSurveyNo;
    private EditText northName;
    private EditText northFatherName;
    private EditText northAddress;
    private EditText southSurveyNo;
    private EditText southName;
    private EditText southFatherName;
    private EditText southAddress;

    //service charges
    private TextView serviceChargeTV;
    private TextView deliveryChargeTV;
    private TextView userChargeTV;
    private TextView challanChargeTV;
    private TextView totalChargeTV;

    /**
     * District list shared by all three district spinners; position p in any of them reads element
     * p - 1, because position 0 holds the prompt row.
     */
    private JSONArray districtArray;
    /**
     * Mandal and village arrays per section are replaced when a fetch answers and set to null when
     * the parent selection changes, which keeps them in step with the rows shown in the matching
     * spinner.
     */
    private JSONArray permanentMandalArray;
    private JSONArray permanentVillageArray;
    private JSONArray docMandalArray;
    private JSONArray docVillageArray;
    private JSONArray postalMandalArray;
    private JSONArray postalVillageArray;
    /**
     * Filled from the request-code 8 response; getRelationId reads it at the relation spinner
     * position minus one.
     */
    private JSONArray relationArray;
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Whole response of request code 501; it supplies the application number and is what the
     * document-info icon displays.
     */
    private JSONObject documentInfo;
    /**
     * Created on the first failed pincode check and reused afterwards, so repeated failures do not
     * stack new dialogs.
     */
    private MessageDialog messageDialog;
    /**
     * Set to this fragment in onCreateView and passed to every launchSearch call, so a pick in the
     * search screen comes back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private TextView courierNoteView;
    private String serviceTitle;
    private TAppFolio folio;
    private OnFragmentInteractionListener fragmentListener;
    private View rootView;
    private int serviceId;
    private View permanentAddressView;
    private View postalAddressView;
    private View docDetailsView;
    private View landBoundaryView;
    /**
     * Tag strings placed on the pin fields, the address spinners and both address continue
     * buttons. Both address sections reuse view ids such as addressContinueButton, so the tag is
     * what tells the handlers which section fired.
     */
    private final String permanentTag = "perminant";
    private final String postalTag = "postal";
    private View paymentDetailsView;
    /**
     * Attached to overlay views whose tag holds the id of the spinner they cover; a tap opens the
     * searchable picker for that spinner.
     */
    private final View.OnClickListener transClickListener = v -> openSpinnerSearch(v);
    private TextView postalTitleView;
    private TextView permanentTitleView;
    private TextView docsTitleView;
    private String departmentTitle;
    /**
     * Starts at "01", the same code getDeliveryTypeCode gives when no courier is chosen; it is
     * overwritten on every courier change and delivery-spinner selection.
     */
    private String deliveryType = "01";
    /**
     * Snapshot of the primary fields taken at the end of onCreateView; isDirty compares against
     * it.
     */
    private String initialData = "";
    private APIDao apiDao;
    /**
     * Set only by the pincode response. Only validatePostalAddress reads it, and only when a
     * courier is requested and the postal address is entered separately.
     */
    private boolean courierAvailable = false;

    /**
     * Any text change in a watched field unticks "same as permanent" and ticks the other radio, so
     * a postal copy taken earlier is no longer marked as matching. onCreateView attaches it only
     * to the three permanent address fields.
     */
    private void watchAddressEdits(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                selectNotSameAddress();
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Mirrors the permanent section into the postal one. The postal fields are pointed at the same
     * JSONArray objects as the permanent mandal and village arrays. The spinner rows are rebuilt
     * with the prompt at index 0 and set to the same positions, the three text fields are copied,
     * and the postal section is then locked. The same-as-permanent radio is already checked when
     * this runs, so the postal spinner branches in onItemSelected skip their reset and fetch, and
     * the copied lists are not wiped by the selection changes made here.
     */
    private void copyPermanentAddress() {
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());
        postalMandalArray = permanentMandalArray;
        List<String> mandals = Utils.getStringListFromJson(postalMandalArray, "name");
        mandals.add(0, folio.getString(R.string.select_mandal));
        Utils.setSpinnerValues(folio, postalMandalSpinner, mandals);
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());
        postalVillageArray = permanentVillageArray;
        List<String> villages = Utils.getStringListFromJson(postalVillageArray, "name");
        villages.add(0, folio.getString(R.string.select_village));
        Utils.setSpinnerValues(folio, postalVillageSpinner, villages);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());

        // Setting the postal pin text fires the postal pin watcher, so a copied six-digit pin
        // starts validatePincode and refreshes courierAvailable.
        postalDoorNoET.setText(permanentDoorNoET.getText().toString());
        postalPinCodeET.setText(permanentPinCodeET.getText().toString());
        postalLocalityET.setText(permanentLocalityET.getText().toString());
        setPostalAddressEnabled(false);
    }

    /**
     * Enable or disable postal address fields.
     *
     * @param enabled true to enable and false otherwise.
     */
    private void setPostalAddressEnabled(boolean enabled) {
        postalDistrictSpinner.setEnabled(enabled);
        postalMandalSpinner.setEnabled(enabled);
        postalVillageSpinner.setEnabled(enabled);

        // The transparent overlay views above the postal spinners are what open the search picker,
        // so disabling the spinners alone would not stop a pick. Their click listeners are removed
        // as well, and restored to this fragment's onClick when the section is enabled.
        View districtTrans = rootView.findViewById(R.id.districtSpinnerTrans);
        if (enabled) {
            districtTrans.setOnClickListener(this);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);
        } else {
            districtTrans.setOnClickListener(null);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(null);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(null);
        }
        postalDoorNoET.setEnabled(enabled);
        postalPinCodeET.setEnabled(enabled);
        postalLocalityET.setEnabled(enabled);
    }

    /**
     * Requests the relation list (action 150) under a fixed cache key and with no progress dialog.
     * The answer arrives in onFinish with request code 8 and fills relationSpinner behind a prompt
     * row.
     */
    private void fetchRelations() {
        String urlStrig = Utils.getPropertyValue(folio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(folio, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_flpetition_relations_150");
        httpPostTask.disableProgress();

        Item headers = APIConstants.getReqHeaders(folio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "150");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject requestBody = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds as a string, so each request
            // carries a new one.
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String jsonString = requestBody.toString();
        httpPostTask.userRequest(folio.getString(R.string.please_wait), 8, urlStrig, jsonString);
    }

    /**
     * Reads the courier radio group directly instead of the deliveryType field. It returns "02"
     * only when the courier option is checked, and "01" for any other state, including nothing
     * checked.
     */
    private String getDeliveryTypeCode() {
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        }
        return "01";
    }

    /**
     * Maps the relation spinner position to the id of the matching relationArray entry; for
     * example position 3 reads element 2. It returns an empty string for the prompt row, for a
     * missing spinner, or when the lookup throws, for example when relations have not loaded.
     */
    private String getRelationId() {
        try {
            if (relationSpinner == null || relationSpinner.getSelectedItemPosition() <= 0) {
                return "";
            }
            JSONObject relationObj = (JSONObject) relationArray.get(relationSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(relationObj, "id");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Asks for charges (action 148) for the given delivery code without caching, so each delivery
     * change gets fresh figures. A successful answer reaches showCharges through request code 7,
     * which also reveals the postal section.
     */
    private void fetchServiceCharges(String deliveryType) {
        String urlStrig = Utils.getPropertyValue(folio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(folio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "148");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("Service", SERVICE_NAME);
            requestBody.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String jsonString = requestBody.toString();
        httpPostTask.userRequest(folio.getString(R.string.please_wait), 7, urlStrig, jsonString);
    }

    /**
     * Checks the document section from top to bottom and stops at the first gap. Empty text fields
     * get an inline error and focus. Spinners still on their prompt row (position 0) get a toast,
     * and the section title takes focus, because a Spinner has no setError.
     */
    private boolean validateDocs() {
        if (TextUtils.isEmpty(surveyNoCount.getText().toString().trim())) {
            // The message resource is formatted with the field's own hint, so one resource serves
            // every text field.
            surveyNoCount.setError(folio.getString(R.string.p_e_, surveyNoCount.getHint()));
            surveyNoCount.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(surveyNoDetails.getText().toString().trim())) {
            surveyNoDetails.setError(folio.getString(R.string.p_e_, surveyNoDetails.getHint()));
            surveyNoDetails.requestFocus();
            return false;
        }
        if (docDistrictSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_district));
            focusDocsSection();
            return false;
        }
        if (docMandalSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_mandal));
            focusDocsSection();
            return false;
        }

        if (docVillageSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_village));
            focusDocsSection();
            return false;
        }
        if (categorySpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_category));
            focusDocsSection();
            return false;
        }
        if (applyToSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_apply_to));
            focusDocsSection();
            return false;
        }
        if (docTypeSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s, folio.getString(R.string.doc_type_)));
            focusDocsSection();
            return false;
        }
        return true;
    }

    /**
     * Requires all sixteen boundary fields, in the order east, west, north, south, and within each
     * side the survey number, name, father name and address. Only the first empty field is
     * flagged, so correcting it and retrying reveals the next one.
     */
    private boolean validateLandBoundary() {
        if (TextUtils.isEmpty(eastSurveyNo.getText().toString().trim())) {
            eastSurveyNo.setError(folio.getString(R.string.p_e_, eastSurveyNo.getHint()));
            eastSurveyNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(eastName.getText().toString().trim())) {
            eastName.setError(folio.getString(R.string.p_e_, eastName.getHint()));
            eastName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(eastFatherName.getText().toString().trim())) {
            eastFatherName.setError(folio.getString(R.string.p_e_, eastFatherName.getHint()));
            eastFatherName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(eastAddress.getText().toString().trim())) {
            eastAddress.setError(folio.getString(R.string.p_e_, eastAddress.getHint()));
            eastAddress.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(westSurveyNo.getText().toString().trim())) {
            westSurveyNo.setError(folio.getString(R.string.p_e_, westSurveyNo.getHint()));
            westSurveyNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(westName.getText().toString().trim())) {
            westName.setError(folio.getString(R.string.p_e_, westName.getHint()));
            westName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(westFatherName.getText().toString().trim())) {
            westFatherName.setError(folio.getString(R.string.p_e_, westFatherName.getHint()));
            westFatherName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(westAddress.getText().toString().trim())) {
            westAddress.setError(folio.getString(R.string.p_e_, westAddress.getHint()));
            westAddress.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(northSurveyNo.getText().toString().trim())) {
            northSurveyNo.setError(folio.getString(R.string.p_e_, northSurveyNo.getHint()));
            northSurveyNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(northName.getText().toString().trim())) {
            northName.setError(folio.getString(R.string.p_e_, northName.getHint()));
            northName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(northFatherName.getText().toString().trim())) {
            northFatherName.setError(folio.getString(R.string.p_e_, northFatherName.getHint()));
            northFatherName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(northAddress.getText().toString().trim())) {
            northAddress.setError(folio.getString(R.string.p_e_, northAddress.getHint()));
            northAddress.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(southSurveyNo.getText().toString().trim())) {
            southSurveyNo.setError(folio.getString(R.string.p_e_, southSurveyNo.getHint()));
            southSurveyNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(southName.getText().toString().trim())) {
            southName.setError(folio.getString(R.string.p_e_, southName.getHint()));
            southName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(southFatherName.getText().toString().trim())) {
            southFatherName.setError(folio.getString(R.string.p_e_, southFatherName.getHint()));
            southFatherName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(southAddress.getText().toString().trim())) {
            southAddress.setError(folio.getString(R.string.p_e_, southAddress.getHint()));
            southAddress.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Requires district, mandal and village choices, then a door number containing at least one
     * digit, a locality containing at least one character, and a pin accepted by Utils.isPINValid.
     * For example, a door number made only of letters passes the emptiness check and fails the
     * digit check.
     */
    private boolean validatePermanentAddress() {
        if (permanentDistrictSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_district));
            focusPermanentSection();
            return false;
        }
        if (permanentMandalSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_mandal));
            focusPermanentSection();
            return false;
        }
        if (permanentVillageSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_village));
            focusPermanentSection();
            return false;
        }
        if (TextUtils.isEmpty(permanentDoorNoET.getText().toString().trim())) {
            permanentDoorNoET.setError(folio.getString(R.string.p_e_door_number));
            permanentDoorNoET.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(permanentDoorNoET.getText().toString().trim())) {
            permanentDoorNoET.setError(folio.getString(R.string.door_number_shld_have_atlst_1_number));
            permanentDoorNoET.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(permanentLocalityET.getText().toString().trim())) {
            permanentLocalityET.setError(folio.getString(R.string.p_e_landmark_locality));
            permanentLocalityET.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(permanentLocalityET.getText().toString().trim())) {
            permanentLocalityET.setError(folio.getString(R.string.landmark_locality_should_have_atlease_one_character));
            permanentLocalityET.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(permanentPinCodeET.getText().toString().trim())) {
            permanentPinCodeET.setError(folio.getString(R.string.p_e_pin_code));
            permanentPinCodeET.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(permanentPinCodeET.getText().toString().trim())) {
            permanentPinCodeET.setError(folio.getString(R.string.p_e_valid_pin_code));
            permanentPinCodeET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns true at once when no courier is requested or when the postal address is the copied
     * permanent one. In the first case the submission sends empty postal fields; in the second the
     * values were copied from an already validated section. Otherwise it applies the
     * permanent-address rules to the postal fields and finally requires the last pincode check to
     * have reported courier service.
     */
    private boolean validatePostalAddress() {
        if (!courierRadioButton.isChecked()) {
            return true;
        }
        if (sameAsPermanentRadio.isChecked()) {
            return true;
        }
        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_district));
            focusPostalSection();
            return false;
        }
        if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_mandal));
            focusPostalSection();
            return false;
        }
        if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_village));
            focusPostalSection();
            return false;
        }
        if (TextUtils.isEmpty(postalDoorNoET.getText().toString().trim())) {
            postalDoorNoET.setError(folio.getString(R.string.p_e_door_number));
            postalDoorNoET.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(postalDoorNoET.getText().toString().trim())) {
            postalDoorNoET.setError(folio.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNoET.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalLocalityET.getText().toString().trim())) {
            postalLocalityET.setError(folio.getString(R.string.p_e_landmark_locality));
            postalLocalityET.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(postalLocalityET.getText().toString().trim())) {
            postalLocalityET.setError(folio.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocalityET.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalPinCodeET.getText().toString().trim())) {
            postalPinCodeET.setError(folio.getString(R.string.p_e_pin_code));
            postalPinCodeET.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(postalPinCodeET.getText().toString().trim())) {
            postalPinCodeET.setError(folio.getString(R.string.p_e_valid_pin_code));
            postalPinCodeET.requestFocus();
            return false;
        }
        // courierAvailable reflects the most recent pincode response only; while a newer check is
        // in flight it still holds the previous answer.
        if (!courierAvailable) {
            postalPinCodeET.setError(folio.getString(R.string.courier_not_available));
            postalPinCodeET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Only showCharges writes the total text, so an empty total means no charge response has
     * succeeded yet on this form.
     */
    private boolean validateDeliveryType() {
        if (TextUtils.isEmpty(totalChargeTV.getText())) {
            folio.showToast(folio, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Aadhaar is checked in three stages: it must be non-empty, then at least 12 characters with a
     * positive numeric value, then it must pass Verhoeff.validateVerhoeff. After that come the
     * name, father name, mobile, email, a picked date of birth, a relation and a relation name, in
     * that order.
     */
    private boolean validateUser() {
        if (TextUtils.isEmpty(aadhaarNumberET.getText().toString().trim())) {
            aadhaarNumberET.setError(folio.getString(R.string.p_e_aadhaar_num));
            aadhaarNumberET.requestFocus();
            return false;
        }
        // Because of the short-circuit ||, Long.parseLong runs only for input of 12 or more
        // characters. Input with non-digits makes it throw, and the exception reaches the catch in
        // onClick, which logs it.
        if (aadhaarNumberET.getText().toString().trim().length() < 12 || Long.parseLong(aadhaarNumberET.getText().toString().trim()) <= 0) {
            aadhaarNumberET.setError(folio.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarNumberET.requestFocus();
            return false;
        }
        if (!Verhoeff.validateVerhoeff(aadhaarNumberET.getText().toString().trim())) {
            aadhaarNumberET.setError(folio.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarNumberET.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(applicantNameET.getText().toString().trim())) {
            applicantNameET.setError(folio.getString(R.string.p_e_applicant_name));
            applicantNameET.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(fatherNameET.getText().toString().trim())) {
            fatherNameET.setError(folio.getString(R.string.p_e_father_mother_guardian_name));
            fatherNameET.requestFocus();
            return false;
        }
        if (!Utils.isMobileNumberValid(mobileNumberET.getText().toString().trim())) {
            mobileNumberET.setError(folio.getString(R.string.p_e_valid_mobile_number));
            mobileNumberET.requestFocus();
            return false;
        }
        if (!Utils.isEmailAddressValid(emailET.getText().toString().trim())) {
            folio.showToast(folio, folio.getString(R.string.error_invalid_email));
            emailET.requestFocus();
            return false;
        }
        // Date of birth gets a toast instead of an inline error, because the field is filled only
        // through the date picker opened by tapping it.
        if (TextUtils.isEmpty(dateOfBirthET.getText().toString().trim())) {
            folio.showToast(folio, folio.getString(R.string.p_s_dob));
            return false;
        }

        if (relationSpinner.getSelectedItemPosition() <= 0) {
            folio.showToast(folio, folio.getString(R.string.p_s_relation));
            return false;
        }
        if (TextUtils.isEmpty(relationNameET.getText().toString().trim())) {
            relationNameET.setError(folio.getString(R.string.p_e_relation_name));
            relationNameET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The tapped overlay's tag holds the id of the spinner it covers. The spinner's row 0 text
     * becomes the search title, and the adapter's current item strings become the searchable list.
     * It returns quietly when the spinner is not found or has no rows. Any exception, such as a
     * tag that is not an Integer, is logged.
     */
    private void openSpinnerSearch(View view) {
        try {
            int id = (Integer) view.getTag();
            View view1 = rootView.findViewById(id);
            if (view1 == null) {
                return;
            }
            Spinner spinner = (Spinner) view1;
            Object hintObject = spinner.getItemAtPosition(0);
            if (hintObject == null) {
                return;
            }
            String hint = hintObject.toString();
            CustomSpinnerAdapter spinnergetAdapter = (CustomSpinnerAdapter) spinner.getAdapter();
            JSONArray array = Utils.getJsonArrayFromStringArrayList(spinnergetAdapter.getItems());
            folio.launchSearch(hint, array, spinnerCallback, spinner);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows the courier details block only for the courier option, and puts a placeholder charge
     * of 0 in the note until new charges arrive. It then records the new delivery code and
     * refetches charges; when that answer succeeds, showCharges rewrites the note with the real
     * delivery charge.
     */
    private void onCourierChanged(LinearLayout container, RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteView.setText(folio.getString(R.string.courier_yes_hint, "0"));
            container.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(folio.getString(R.string.courier_no_hint));
            container.setVisibility(View.GONE);
        }
        deliveryType = getDeliveryTypeCode();
        fetchServiceCharges(deliveryType);
    }

    /**
     * Choosing same-as-permanent copies and locks the postal fields. Any other choice re-enables
     * them and leaves whatever values they hold, including a previous copy, as the starting point.
     */
    private void onSameAddressChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.sameAsPerminantAddrCheckBox) {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            copyPermanentAddress();
        } else {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalAddressEnabled(true);
        }
    }

    /**
     * Only a Done action from the field whose id is pinET does anything. Its tag then picks which
     * section's continue button is clicked programmatically. The event is reported as handled
     * either way.
     */
    private boolean onPinEditorAction(EditText pinEditText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && pinEditText.getId() == R.id.pinET) {
            if (permanentTag.equalsIgnoreCase((String) pinEditText.getTag())) {
                permanentContinueButton.callOnClick();
            } else if (postalTag.equalsIgnoreCase((String) pinEditText.getTag())) {
                postalContinueButton.callOnClick();
            }
            return true;
        }
        return true;
    }

    private void setApplicationNumber(String applNumber) {
        applicationNumberET.setText(applNumber);
    }

    /**
     * Reads four integer charges, with missing keys read as 0 by optInt. Each is written as the
     * rupee symbol, a space and the number, and their sum is written as the total; for example
     * service 45, user 10, delivery 35 and challan 0 show a total of 90. It also hides the
     * permanent continue button and reveals the postal section, so this response is what moves the
     * form past the permanent address.
     */
    private void showCharges(JSONObject jsonObject) {
        if (jsonObject != null) {
            permanentContinueButton.setVisibility(View.GONE);
            postalAddressView.setVisibility(View.VISIBLE);
            int serviceCharges = jsonObject.optInt("serviceAmount");
            int userCharge = jsonObject.optInt("userCharges");
            int deliveryCharges = jsonObject.optInt("deliveryCharges");
            int challanCharges = jsonObject.optInt("challanAmount");
            if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(folio.getString(R.string.courier_yes_hint, "" + deliveryCharges));
            } else {
                courierNoteView.setText(folio.getString(R.string.courier_no_hint));
            }
            // Locale.US formatting keeps the digits ASCII, so submitApplication can strip the
            // symbol and space and send a plain number.
            serviceChargeTV.setText(String.format(Locale.US, "%s %d", folio.getString(R.string.rupee_symbol), serviceCharges));
            challanChargeTV.setText(String.format(Locale.US, "%s %d", folio.getString(R.string.rupee_symbol), challanCharges));
            deliveryChargeTV.setText(String.format(Locale.US, "%s %d", folio.getString(R.string.rupee_symbol), deliveryCharges));
            userChargeTV.setText(String.format(Locale.US, "%s %d", folio.getString(R.string.rupee_symbol), userCharge));
            totalChargeTV.setText(String.format(Locale.US, "%s %d", folio.getString(R.string.rupee_symbol), serviceCharges + userCharge + challanCharges + deliveryCharges));
        }
    }

    /**
     * Makes the section title focusable and gives it focus, so focus lands on the section whose
     * spinner failed validation.
     */
    private void focusDocsSection() {
        docsTitleView.setFocusable(true);
        docsTitleView.setFocusableInTouchMode(true);
        docsTitleView.requestFocus();
    }

    private void focusPermanentSection() {
        permanentTitleView.setFocusable(true);
        permanentTitleView.setFocusableInTouchMode(true);
        permanentTitleView.requestFocus();
    }

    private void focusPostalSection() {
        postalTitleView.setFocusable(true);
        postalTitleView.setFocusableInTouchMode(true);
        postalTitleView.requestFocus();
    }

    /**
     * Assembles the submission from these parts: top-level ids; a Profile object with applicant
     * and address data; a general object with the document location and choices; four
     * single-element boundary arrays; a Charge object read back from the charge text views; and a
     * Document object of upload file ids. The JSON and the total go to the payment-mode screen
     * with action 158; nothing is posted here. Any JSON or index failure, such as a lookup in an
     * array that has not loaded, is logged, and no payment screen opens.
     */
    private void submitApplication() {
        JSONObject rootObject = new JSONObject();
        String deliveryTypeCode = getDeliveryTypeCode();
        try {
            rootObject.put("tid", "" + System.currentTimeMillis());
            rootObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            rootObject.put("Channel", "ANDROID");
            rootObject.put("Service", SERVICE_NAME);
            rootObject.put("ApplicationNo", applicationNumberET.getText().toString());
            rootObject.put("ApplicantName", applicantNameET.getText().toString());

            JSONObject profileObject = new JSONObject();
            profileObject.put("FatherName", fatherNameET.getText().toString());
            profileObject.put("DateOfBirth", dateOfBirthET.getText().toString());
            profileObject.put("EmailID", emailET.getText().toString());
            profileObject.put("phone", mobileNumberET.getText().toString());
            profileObject.put("Relation", getRelationId());
            profileObject.put("Remarks", "");
            profileObject.put("RelationName", relationNameET.getText().toString());
            profileObject.put("AadhaarNo", aadhaarNumberET.getText().toString());
            profileObject.put("PermanentDoorNo", permanentDoorNoET.getText().toString());
            profileObject.put("PermanentLocality", permanentLocalityET.getText().toString());
            profileObject.put("PermanentPincode", permanentPinCodeET.getText().toString());
            // Spinner positions are shifted down by one to index the arrays, because row 0 is the
            // prompt. The proceed handler validated these positions as above 0 before the
            // confirmation dialog opened.
            JSONObject districtObject = districtArray.getJSONObject(permanentDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject mandalObject = permanentMandalArray.getJSONObject(permanentMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject villageObject = permanentVillageArray.getJSONObject(permanentVillageSpinner.getSelectedItemPosition() - 1);
            profileObject.put("PermanentDistrict", Utils.getString(districtObject, "id"));
            profileObject.put("PermanentMandal", Utils.getString(mandalObject, "id"));
            profileObject.put("PermanentVillage", Utils.getString(villageObject, "id"));
            profileObject.put("StateId", "02");
            profileObject.put("RationCardNo", "");
            // Any state other than the male button checked, including nothing checked, is sent as
            // "F".
            profileObject.put("Gender", genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");

            // "Y" is sent only when a courier is requested and the postal address is the copied
            // permanent one; every other combination sends "N".
            rootObject.put("addressflag", courierRadioButton.isChecked() && sameAsPermanentRadio.isChecked() ? "Y" : "N");
            // Postal fields are filled only for courier delivery code "02". Otherwise they are
            // sent as empty strings, so the Profile keys are present in both cases.
            if (getDeliveryTypeCode().equalsIgnoreCase("02")) {
                profileObject.put("PostalDoorNo", postalDoorNoET.getText().toString().trim());
                profileObject.put("PostalLocality", postalLocalityET.getText().toString().trim());
                profileObject.put("PostalPincode", postalPinCodeET.getText().toString().trim());
                districtObject = districtArray.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                mandalObject = postalMandalArray.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                villageObject = postalVillageArray.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);
                profileObject.put("PostalDistrict", Utils.getString(districtObject, "id"));
                profileObject.put("PostalMandal", Utils.getString(mandalObject, "id"));
                profileObject.put("PostalVillage", Utils.getString(villageObject, "id"));
            } else {
                profileObject.put("PostalDoorNo", "");
                profileObject.put("PostalLocality", "");
                profileObject.put("PostalPincode", "");
                profileObject.put("PostalDistrict", "");
                profileObject.put("PostalMandal", "");
                profileObject.put("PostalVillage", "");
            }
            JSONObject generalObject = new JSONObject();
            generalObject.put("DeliveryType", deliveryTypeCode);
            generalObject.put("NoofSurveyNumbers", surveyNoCount.getText().toString().trim());
            generalObject.put("SurveyNoDetails", surveyNoDetails.getText().toString().trim());
            JSONObject docDistrictObj = districtArray.getJSONObject(docDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject docMandalObj = docMandalArray.getJSONObject(docMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject docVillageObj = docVillageArray.getJSONObject(docVillageSpinner.getSelectedItemPosition() - 1);
            generalObject.put("DocDistrict", Utils.getString(docDistrictObj, "id"));
            generalObject.put("DocMandal", Utils.getString(docMandalObj, "id"));
            generalObject.put("DocVillage", Utils.getString(docVillageObj, "id"));
            // Category, ApplyTo and DocumentType are sent as raw spinner positions. With the
            // prompt at 0, the first real option is sent as "1", so reordering the resource arrays
            // changes what is sent.
            generalObject.put("Category", "" + categorySpinner.getSelectedItemPosition());
            generalObject.put("ApplyTo", "" + applyToSpinner.getSelectedItemPosition());
            generalObject.put("DocumentType", "" + docTypeSpinner.getSelectedItemPosition());

            JSONArray eastArray = new JSONArray();
            JSONObject eastObject = new JSONObject();
            eastObject.put("SurveyNo", eastSurveyNo.getText().toString().trim());
            eastObject.put("Name", eastName.getText().toString().trim());
            eastObject.put("RelationName", eastFatherName.getText().toString().trim());
            eastObject.put("Address", eastAddress.getText().toString().trim());
            eastArray.put(eastObject);

            JSONArray westArray = new JSONArray();
            JSONObject westObject = new JSONObject();
            westObject.put("SurveyNo", westSurveyNo.getText().toString().trim());
            westObject.put("Name", westName.getText().toString().trim());
            westObject.put("RelationName", westFatherName.getText().toString().trim());
            westObject.put("Address", westAddress.getText().toString().trim());
            westArray.put(westObject);

            JSONArray northArray = new JSONArray();
            JSONObject northObject = new JSONObject();
            northObject.put("SurveyNo", northSurveyNo.getText().toString().trim());
            northObject.put("Name", northName.getText().toString().trim());
            northObject.put("RelationName", northFatherName.getText().toString().trim());
            northObject.put("Address", northAddress.getText().toString().trim());
            northArray.put(northObject);

            JSONArray southArray = new JSONArray();
            JSONObject southObject = new JSONObject();
            southObject.put("SurveyNo", southSurveyNo.getText().toString().trim());
            southObject.put("Name", southName.getText().toString().trim());
            southObject.put("RelationName", southFatherName.getText().toString().trim());
            southObject.put("Address", southAddress.getText().toString().trim());
            southArray.put(southObject);
            rootObject.put("eastboundary", eastArray);
            rootObject.put("westboundary", westArray);
            rootObject.put("northboundary", northArray);
            rootObject.put("southboundary", southArray);

            //charges
            JSONObject chargesObject = new JSONObject();
            // showCharges wrote each charge as symbol, space, number. Removing the symbol followed
            // by a space recovers the number, so a total shown with 90 is sent as "90". replaceAll
            // treats that text as a regular expression.
            String rupeeSymbol = folio.getString(R.string.rupee_symbol) + " ";
            chargesObject.put("ServiceCharge", serviceChargeTV.getText().toString().replaceAll(rupeeSymbol, ""));
            chargesObject.put("UserCharge", userChargeTV.getText().toString().replaceAll(rupeeSymbol, ""));
            chargesObject.put("PostalCharge", deliveryChargeTV.getText().toString().replaceAll(rupeeSymbol, ""));
            chargesObject.put("TotalAmount", totalChargeTV.getText().toString().replaceAll(rupeeSymbol, ""));
            chargesObject.put("challancharge", challanChargeTV.getText().toString().replaceAll(rupeeSymbol, ""));


            JSONObject documentObject = new JSONObject();
            documentObject.put("DocApplicationform", "");
            // DocApplicationform is sent empty. Each other key comes from the shared
            // uploadKeyLabels map that onCreateView filled with this service's proofs, and carries
            // that entry's file id. Keys whose entry is null are left out.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile uploadDto = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadDto != null) {
                    documentObject.put(key, uploadDto.getFileId());
                }
            }
            rootObject.put("Profile", profileObject);
            rootObject.put("general", generalObject);
            rootObject.put("Charge", chargesObject);
            rootObject.put("Document", documentObject);
            TraceUtils.logE(logTag, "Complete Json for Income Transaction number: \n" + rootObject.toString());
            // The payable amount is parsed from the total text the same way, so it matches the
            // TotalAmount sent in the Charge object.
            String amount = totalChargeTV.getText().toString().replaceAll(rupeeSymbol, "");
            PaymentValues payValuesDto = new PaymentValues();
            payValuesDto.setAmountToBePaid(amount);
            payValuesDto.setBodyJson(rootObject.toString());
            payValuesDto.setServiceType("MESEVA");
            payValuesDto.setServiceNameValue(serviceTitle);
            payValuesDto.setDescValue(SERVICE_NAME);
            payValuesDto.setApplicationNumber(applicationNumberET.getText().toString());
            payValuesDto.setActionId("158");
            folio.launchPaymentModeOptions(payValuesDto);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Checking the other radio changes the checked button in the address group. That group's
     * listener then runs onSameAddressChanged, which re-enables the postal fields.
     */
    private void selectNotSameAddress() {
        sameAsPermanentRadio.setChecked(false);
        notSameAddressRadio.setChecked(true);
    }

    /**
     * Checks courier availability (action 151) for a postal pin. Results are cached per service
     * and pin; for example service 12 and pin 500001 use the key 12validate_pincode_500001. The
     * answer arrives under Constants.PINCODE_VALIDATOR and sets courierAvailable.
     */
    private void validatePincode(String pincode) {
        String urlStrig = Utils.getPropertyValue(folio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(folio, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam(serviceId + "validate_pincode_" + pincode);
        Item headers = APIConstants.getReqHeaders(folio);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "151");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("pincode", pincode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String jsonString = requestBody.toString();
        httpPostTask.userRequest(folio.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, urlStrig, jsonString);
    }

    /**
     * Returns the confirmation dialog's result when there is unsaved work, and false when nothing
     * has changed.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }

    /**
     * Builds the string for the main applicant fields and the gender group with the inherited
     * getCurrentText. isDirty compares it with initialData to detect edits.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(aadhaarNumberET);
        viewList.add(applicantNameET);
        viewList.add(fatherNameET);
        viewList.add(mobileNumberET);
        viewList.add(emailET);
        viewList.add(genderRadioGroup);
        return getCurrentText(viewList);
    }

    /**
     * True when the current snapshot differs from the one taken at the end of onCreateView, or
     * when the inherited isDirty flag was set by passing a continue step. The comparison ignores
     * case, so an edit that only changes letter case does not count. Any failure reports not
     * dirty.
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

    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * The host context must be both a TAppFolio and an OnFragmentInteractionListener; otherwise
     * one of these casts throws during attach.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        folio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    /**
     * One handler serves every clickable view and dispatches on the view id, and it hides the soft
     * keyboard first on every click. Location overlays open the search picker with the loaded JSON
     * array and the target spinner. Each continue button validates its own section, then hides
     * itself and reveals the next section.
     */
    @Override
    public void onClick(View v) {
        try {
            folio.hideOnlySoftKeyboard();
            int id = v.getId();
            // Each overlay branch returns silently when its spinner has no rows yet, because the
            // search title comes from row 0.
            if (id == R.id.districtSpinnerPerminantTras) {
                Object objectTrans = permanentDistrictSpinner.getItemAtPosition(0);
                if (objectTrans == null) {
                    return;
                }
                folio.launchSearch(objectTrans.toString(), districtArray, spinnerCallback, permanentDistrictSpinner);
            } else if (id == R.id.mandalSpinnerPerminantTras) {
                Object itemAtPosition = permanentMandalSpinner.getItemAtPosition(0);
                if (itemAtPosition == null) {
                    return;
                }
                folio.launchSearch(itemAtPosition.toString(), permanentMandalArray, spinnerCallback, permanentMandalSpinner);
            } else if (id == R.id.villageSpinnerPerminantTras) {
                Object itemAtPosition = permanentVillageSpinner.getItemAtPosition(0);
                if (itemAtPosition == null) {
                    return;
                }
                folio.launchSearch(itemAtPosition.toString(), permanentVillageArray, spinnerCallback, permanentVillageSpinner);
            } else if (id == R.id.districtSpinnerTrans) {
                Object itemAtPosition = postalDistrictSpinner.getItemAtPosition(0);
                if (itemAtPosition == null) {
                    return;
                }
                folio.launchSearch(itemAtPosition.toString(), districtArray, spinnerCallback, postalDistrictSpinner);
            } else if (id == R.id.mandalSpinnerTrans) {
                Object itemAtPosition = postalMandalSpinner.getItemAtPosition(0);
                if (itemAtPosition == null) {
                    return;
                }
                folio.launchSearch(itemAtPosition.toString(), postalMandalArray, spinnerCallback, postalMandalSpinner);
            } else if (id == R.id.villageSpinnerTrans) {
                Object itemAtPosition = postalVillageSpinner.getItemAtPosition(0);
                if (itemAtPosition == null) {
                    return;
                }
                folio.launchSearch(itemAtPosition.toString(), postalVillageArray, spinnerCallback, postalVillageSpinner);
            } else if (id == R.id.districtSpinnerDocTrans) {
                Object itemAtPosition = docDistrictSpinner.getItemAtPosition(0);
                if (itemAtPosition == null) {
                    return;
                }
                folio.launchSearch(itemAtPosition.toString(), districtArray, spinnerCallback, docDistrictSpinner);
            } else if (id == R.id.mandalSpinnerDocTrans) {
                Object itemAtPosition = docMandalSpinner.getItemAtPosition(0);
                if (itemAtPosition == null) {
                    return;
                }
                folio.launchSearch(itemAtPosition.toString(), docMandalArray, spinnerCallback, docMandalSpinner);
            } else if (id == R.id.villageSpinnerDocTrans) {
                Object itemAtPosition = docVillageSpinner.getItemAtPosition(0);
                if (itemAtPosition == null) {
                    return;
                }
                folio.launchSearch(itemAtPosition.toString(), docVillageArray, spinnerCallback, docVillageSpinner);
            } else if (id == R.id.et_dob) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Allow dates from 1900 up to yesterday
                DatePickerDialog datePickerDialog = new DatePickerDialog(folio, this, year, month, day);
                // maxDate is first set to yesterday to cap the picker. The same Calendar then has
                // its year changed to 1900 to form the minimum, so the lower bound falls on the
                // same day and month as yesterday, in 1900.
                Calendar maxDate = Calendar.getInstance();
                maxDate.add(Calendar.DAY_OF_MONTH, -1);
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime().getTime());
                maxDate.set(Calendar.YEAR, 1900);
                datePickerDialog.getDatePicker().setMinDate(maxDate.getTime().getTime());
                datePickerDialog.show();
            } else if (id == R.id.userContinueButton) {
                if (!validateUser()) {
                    return;
                }
                // Marks the form dirty after a step passes, so back asks for confirmation even
                // when the primary fields match their initial snapshot.
                isDirty = true;
                userContinueButton.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.VISIBLE);
            } else if (id == R.id.docsContinueButton) {
                if (!validateDocs()) {
                    return;
                }
                isDirty = true;
                docsContinueButton.setVisibility(View.GONE);
                landBoundaryView.setVisibility(View.VISIBLE);
            } else if (id == R.id.landContinueButton) {
                if (!validateLandBoundary()) {
                    return;
                }
                isDirty = true;
                landContinueButton.setVisibility(View.GONE);
                uploadProofsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.infoDocumentListIV) {
                folio.showDocumentListDialog(documentInfo);
            } else if (id == R.id.addressContinueButton) {
                // Both address sections share the addressContinueButton id, so the tag decides
                // which one was tapped. For the permanent section, passing validation only fetches
                // charges; the postal section appears when that response succeeds in showCharges.
                if (permanentTag.equalsIgnoreCase((String) v.getTag())) {
                    if (!validatePermanentAddress()) {
                        return;
                    }
                    permanentContinueButton.setVisibility(View.GONE);
                    fetchServiceCharges(getDeliveryTypeCode());
                } else {
                    if (!validatePostalAddress()) {
                        return;
                    }
                    postalContinueButton.setVisibility(View.GONE);
                    docDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.uploadDocContinueButton) {
                if (!isValidUploads()) {
                    return;
                }
                uploadContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.continueSubmitTV) {
                // Reached from the confirmation dialog opened by showConfirmationDialog. The
                // dialog is closed before the submission is built, and submitApplication then
                // opens the payment screen.
                folio.closeDialog(confirmDetailsDialog);
                submitApplication();
            } else if (id == R.id.proceedToPayButton) {
                // Focus moves to the payment title before validation starts; a failing validator
                // then moves focus to its own field or section title.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                // Every section is checked again in form order, because fields in sections already
                // passed can still be edited after their continue buttons are hidden.
                if (!validateUser()) {
                    return;
                }
                if (!validatePermanentAddress()) {
                    return;
                }
                if (!validatePostalAddress()) {
                    return;
                }
                if (!validateDocs()) {
                    return;
                }
                if (!validateLandBoundary()) {
                    return;
                }
                if (!isValidUploads()) {
                    return;
                }
                if (!validateDeliveryType()) {
                    return;
                }
                // With no application number yet, this only requests it again. Its response
                // (request code 501) fills the field but does not open the confirmation dialog, so
                // proceed must be tapped again.
                if (TextUtils.isEmpty(applicationNumberET.getText().toString().trim())) {
                    folio.getApplicationNumberDetails(144, "FLINE", true, this);
                } else {
                    showConfirmationDialog();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, before the retained view check, so it is set even
        // when the existing view is reused.
        String[] langArray = folio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(folio, langArray[APIDao.getInstance(folio).getLocaleIndex()]);
        spinnerCallback = this;
        // A root view that already exists is returned as it is, so the form keeps its entries and
        // none of the setup or fetches below run again.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_mee_seva_fline_petition, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(folio);

        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
        }
        folio.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        TextView docNoteView = rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
        docNoteView.setText(HtmlCompat.fromHtml(folio.getString(R.string.fline_petition_doc_note), 0));

        View userContainer = rootView.findViewById(R.id.userView);
        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        docDetailsView = rootView.findViewById(R.id.docDetailsView);
        landBoundaryView = rootView.findViewById(R.id.landBoundaryDetailsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        userContinueButton = userContainer.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        LinearLayout uploadLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);

        // uploadKeyLabels is a static map on the application class. It is cleared and refilled
        // with this service's three proof keys before the upload rows are built from it, and
        // submitApplication later reads the file ids from the same map.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("DOCPahani", new UploadFile("DOCPahani", getString(R.string.id_proof_latest_pahani), R.string.id_proof_latest_pahani));
        GOTServicesApplication.uploadKeyLabels.put("DocPassbook", new UploadFile("DocPassbook", getString(R.string.id_proof_pattadhar_passbook), R.string.id_proof_pattadhar_passbook));
        GOTServicesApplication.uploadKeyLabels.put("DocRelatedAddress", new UploadFile("DocRelatedAddress", getString(R.string.id_proof_address_relation), R.string.id_proof_address_relation));
        populateUploadLayout(uploadLayout);

        applicationNumberET = userContainer.findViewById(R.id.appliationNumberET);
        aadhaarNumberET = userContainer.findViewById(R.id.aadharNumET);
        applicantNameET = userContainer.findViewById(R.id.applicantNameET);
        fatherNameET = userContainer.findViewById(R.id.fatherNameET);
        mobileNumberET = userContainer.findViewById(R.id.mobileNumberET);
        emailET = userContainer.findViewById(R.id.emailET);
        dateOfBirthET = userContainer.findViewById(R.id.et_dob);
        genderRadioGroup = userContainer.findViewById(R.id.radioGroupGender);
        relationNameET = rootView.findViewById(R.id.relationShipNameET);

        dateOfBirthET.setOnClickListener(this);

        relationSpinner = rootView.findViewById(R.id.relationShipSpinner);
        relationSpinner.setOnItemSelectedListener(this);
        Utils.setSpinnerValues(folio, relationSpinner, getResources().getStringArray(R.array.array_select_relation));
        View relationTransView = rootView.findViewById(R.id.relationShipSpinnerTrans);
        // The overlay's tag stores the spinner id that openSpinnerSearch looks up.
        relationTransView.setTag(relationSpinner.getId());
        relationTransView.setOnClickListener(transClickListener);

        permanentDoorNoET = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        permanentPinCodeET = permanentAddressView.findViewById(R.id.pinETPerminant);
        // The tag lets onPinEditorAction tell the two pin fields apart.
        permanentPinCodeET.setTag(permanentTag);
        permanentLocalityET = permanentAddressView.findViewById(R.id.localityETPerminant);

        // Only permanent fields are watched, so editing them drops a same-as-permanent choice that
        // was made earlier.
        watchAddressEdits(permanentDoorNoET);
        watchAddressEdits(permanentPinCodeET);
        watchAddressEdits(permanentLocalityET);

        postalDoorNoET = postalAddressView.findViewById(R.id.doorNumET);
        postalPinCodeET = postalAddressView.findViewById(R.id.pinET);
        postalPinCodeET.setTag(postalTag);
        postalLocalityET = postalAddressView.findViewById(R.id.localityET);
        postalTitleView = postalAddressView.findViewById(R.id.titleTV);

        LinearLayout courierAvaliableLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        courierRadioGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressRadioGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);
        // Both radio groups route to helper methods; the courier lambda captures the courier
        // details layout so the helper can show or hide it.
        courierRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onCourierChanged(courierAvaliableLayout, radioGroup, checkedId));
        addressRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onSameAddressChanged(radioGroup, checkedId));

        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner =  postalAddressView.findViewById(R.id.districtSpinner);
        permanentDistrictSpinner.setTag(permanentTag);
        postalDistrictSpinner.setTag(postalTag);
        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner =  postalAddressView.findViewById(R.id.mandalSpinner);
        permanentMandalSpinner.setTag(permanentTag);
        postalMandalSpinner.setTag(postalTag);
        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        permanentVillageSpinner.setOnItemSelectedListener(this);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);

        // A selection in the delivery type spinner does not read the spinner's own value.
        // onItemSelected recomputes the code from the courier radio group and refetches charges.
        Spinner deliverTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliverTypeSpinner.setVisibility(View.VISIBLE);
        deliverTypeSpinner.setOnItemSelectedListener(this);

        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentContinueButton.setTag(permanentTag);
        permanentContinueButton.setOnClickListener(this);
        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        notSameAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        postalAddressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        postalContinueButton.setTag(postalTag);
        postalContinueButton.setOnClickListener(this);

        surveyNoDetails = docDetailsView.findViewById(R.id.surveyNoEdtDoc);
        surveyNoCount = docDetailsView.findViewById(R.id.noOfsurveyNosEdtDoc);
        docsContinueButton = docDetailsView.findViewById(R.id.docsContinueButton);
        docDistrictSpinner = docDetailsView.findViewById(R.id.districtSpinnerDoc);
        docMandalSpinner = docDetailsView.findViewById(R.id.mandalSpinnerDoc);
        docVillageSpinner = docDetailsView.findViewById(R.id.villageSpinnerDoc);
        categorySpinner = docDetailsView.findViewById(R.id.categorySpinnerDoc);
        applyToSpinner = docDetailsView.findViewById(R.id.applyToSpinnerDoc);
        docTypeSpinner = docDetailsView.findViewById(R.id.doctypeSpinnerDoc);
        docTypeSpinner.setOnItemSelectedListener(this);
        categorySpinner.setOnItemSelectedListener(this);
        applyToSpinner.setOnItemSelectedListener(this);
        docDistrictSpinner.setOnItemSelectedListener(this);
        docMandalSpinner.setOnItemSelectedListener(this);
        docVillageSpinner.setOnItemSelectedListener(this);

        Utils.setSpinnerValues(folio, docTypeSpinner, getResources().getStringArray(R.array.array_select_doc_type));
        Utils.setSpinnerValues(folio, categorySpinner, getResources().getStringArray(R.array.array_select_fline_category));
        Utils.setSpinnerValues(folio, applyToSpinner, getResources().getStringArray(R.array.array_select_apply_to));

        View categoryTransView = docDetailsView.findViewById(R.id.categorySpinnerDocTrans);
        categoryTransView.setTag(categorySpinner.getId());
        categoryTransView.setOnClickListener(transClickListener);
        View applyToTransView = docDetailsView.findViewById(R.id.applyToSpinnerDocTrans);
        applyToTransView.setTag(applyToSpinner.getId());
        applyToTransView.setOnClickListener(transClickListener);
        View docTypeTransView = docDetailsView.findViewById(R.id.doctypeSpinnerDocTrans);
        docTypeTransView.setTag(docTypeSpinner.getId());
        docTypeTransView.setOnClickListener(transClickListener);
        // Category and apply-to are preselected to their first real option, so validateDocs passes
        // for them without a user choice.
        categorySpinner.setSelection(1); //Static hardcoded values
        applyToSpinner.setSelection(1);

        docDetailsView.findViewById(R.id.districtSpinnerDocTrans).setOnClickListener(this);
        docDetailsView.findViewById(R.id.mandalSpinnerDocTrans).setOnClickListener(this);
        docDetailsView.findViewById(R.id.villageSpinnerDocTrans).setOnClickListener(this);
        docsContinueButton.setOnClickListener(this);

        docsTitleView = docDetailsView.findViewById(R.id.titleTV);
        //Boundaries
        LinearLayout east = landBoundaryView.findViewById(R.id.llEastLand);
        LinearLayout west = landBoundaryView.findViewById(R.id.llWestLand);
        LinearLayout north = landBoundaryView.findViewById(R.id.llNorthLand);
        LinearLayout south = landBoundaryView.findViewById(R.id.llSouthLand);
        landContinueButton = landBoundaryView.findViewById(R.id.landContinueButton);
        landContinueButton.setOnClickListener(this);


        TextView tvEastName = east.findViewById(R.id.tvStateLand);
        eastSurveyNo = east.findViewById(R.id.surveyNoEtLandBoundary);
        eastName = east.findViewById(R.id.nameEtLandBoundary);
        eastFatherName = east.findViewById(R.id.fatherNameEtLandBoundary);
        eastAddress = east.findViewById(R.id.addressEtLandBoundary);
        tvEastName.setText(folio.getString(R.string.prompt_bound_east));

        TextView tvWestName = west.findViewById(R.id.tvStateLand);
        westSurveyNo = west.findViewById(R.id.surveyNoEtLandBoundary);
        westName = west.findViewById(R.id.nameEtLandBoundary);
        westFatherName = west.findViewById(R.id.fatherNameEtLandBoundary);
        westAddress = west.findViewById(R.id.addressEtLandBoundary);
        tvWestName.setText(folio.getString(R.string.prompt_bound_west));

        TextView tvNorthName = north.findViewById(R.id.tvStateLand);
        northSurveyNo = north.findViewById(R.id.surveyNoEtLandBoundary);
        northName = north.findViewById(R.id.nameEtLandBoundary);
        northFatherName = north.findViewById(R.id.fatherNameEtLandBoundary);
        northAddress = north.findViewById(R.id.addressEtLandBoundary);
        tvNorthName.setText(folio.getString(R.string.prompt_bound_north));

        TextView tvSouthName = south.findViewById(R.id.tvStateLand);
        southSurveyNo = south.findViewById(R.id.surveyNoEtLandBoundary);
        southName = south.findViewById(R.id.nameEtLandBoundary);
        southFatherName = south.findViewById(R.id.fatherNameEtLandBoundary);
        southAddress = south.findViewById(R.id.addressEtLandBoundary);
        tvSouthName.setText(folio.getString(R.string.prompt_bound_south));

        serviceChargeTV = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeTV = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeTV = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeTV = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanChargeTV = paymentDetailsView.findViewById(R.id.challanTV);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        // Both answers come back through onFinish: the application number under request code 501,
        // and the district list under 502, which fills all three district spinners.
        folio.getApplicationNumberDetails(144, "FLINE", true, this);
        folio.getDistrictDetailsNew(this);
        courierRadioButton = postalAddressView.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);

        // Fields are prefilled from stored profile values before the snapshot below, so prefilled
        // text does not count as an edit.
        mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
        emailET.setText(apiDao.getString("email", ""));
        applicantNameET.setText(apiDao.getString("firstname", ""));
        aadhaarNumberET.setText(apiDao.getString("aadhar", ""));

        // Placeholder prompt lists stay in place until the district response, and later the mandal
        // and village responses, replace them.
        Utils.setSpinnerValues(folio, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(folio, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(folio, docDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(folio, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(folio, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(folio, docMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(folio, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(folio, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(folio, docVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(folio, deliverTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));
        permanentTitleView = permanentAddressView.findViewById(R.id.titleTV);
        applicantNameET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherNameET.setImeOptions(EditorInfo.IME_ACTION_DONE);

        setOnEditorActionListner(permanentPinCodeET);
        setOnEditorActionListner(postalPinCodeET);

        // The postal pin is checked only when it has exactly six characters. Shorter or longer
        // non-empty text clears the status icon, and an emptied field leaves the icon unchanged.
        // courierAvailable is not reset here, so it keeps the last result.
        postalPinCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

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
                            postalPinCodeET.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        });

        rootView.findViewById(R.id.districtSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.districtSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);
        // Taken after every prefill and default selection, so isDirty measures only changes the
        // user makes.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        fetchRelations();
        return rootView;
    }

    /**
     * Builds the picked date without zero padding, for example day 5 and zero-based month 2 give
     * 5/3 followed by the year, and compares it with today in printDifference, which writes the
     * field only for past dates.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String selectDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // Today is formatted and parsed back, which drops the time of day; both dates are then at
        // midnight, so their difference divides into whole days.
        String atString = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String inputString2 = atString;
        try {
            Date date1 = myFormat.parse(inputString2);
            Date fromDate = myFormat.parse(selectDate);
            printDifference(fromDate, date1, selectDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Failures of request 501 go through showResDescMsg with the extra flag set to true; every
     * other failure is shown as a toast.
     */
    @Override
    public void onError(String e, int requestCode) {
        try {
            if (requestCode == 501) {
                folio.showResDescMsg(e, true);
            } else {
                folio.showToast(folio, e);
            }
        } catch (Exception e1) {
            TraceUtils.logException(e1);
        }
    }

    /**
     * Routes every asynchronous answer by request code, with "000" in resCode marking success. A
     * null response is ignored. A parse failure is logged and leaves the existing lists and arrays
     * unchanged.
     */
    @Override
    public void onFinish(Object response, int requestCode) {
        try {
            if (response == null)
                return;
            switch (requestCode) {
                case 8:
                    TraceUtils.logE(logTag, "Relations list: " + response.toString());
                    JSONObject responseObject = new JSONObject(response.toString());
                    if (!"000".equalsIgnoreCase(responseObject.optString("resCode"))) {
                        folio.removeMessageDialogFragByTag();
                        MessageDialog fragment = MessageDialog.newInstance(folio.getString(R.string.message), "", folio.getResDescMsg(responseObject, "resDesc"));
                        fragment.show(folio.getSupportFragmentManager(), "msgDetailDialog");
                        break;
                    } else {
                        relationArray = responseObject.optJSONArray("relationDetail");
                        List<String> stringList = Utils.getStringListFromJson(relationArray, "name");
                        // The prompt at index 0 keeps spinner positions one ahead of
                        // relationArray, matching the minus-one lookup in getRelationId.
                        stringList.add(0, folio.getString(R.string.relation));
                        Utils.setSpinnerValues(folio, relationSpinner, stringList);
                    }
                    break;
                case Constants.PINCODE_VALIDATOR:
                    try {
                        TraceUtils.logE(logTag, "Pincode Response: " + response.toString());
                        JSONObject pinObject = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(pinObject.optString("resCode"))) {
                            courierAvailable = true;
                            postalPinCodeET.setError(null);
                            postalPinCodeET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                        } else {
                            // When the copied permanent pin fails the courier check, the form
                            // switches to a separate postal address, which re-enables the postal
                            // fields for editing.
                            if(addressRadioGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox){
                                selectNotSameAddress();
                            }
                            postalPinCodeET.setError(null);
                            postalPinCodeET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                            // The dialog is built once, from the first failing response, and later
                            // failures show that same instance again when it is not visible.
                            if (messageDialog == null) {
                                messageDialog = folio.showResDescMsgs(pinObject, "resDesc");
                            }
                            if (!messageDialog.isVisible()) {
                                messageDialog.show(folio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                            courierAvailable = false;
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                case 7:
                    TraceUtils.logE(logTag, "ServiceCharges: " + response.toString());
                    responseObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(responseObject.optString("resCode"))) {
                        // Only a successful response updates the charges and reveals the postal
                        // section; a failure leaves the total empty or holding earlier figures.
                        showCharges(responseObject);
                    } else {
                        folio.showResDescMsg(responseObject, "resDesc");
                    }
                    break;
                case 502:
                    TraceUtils.logE(logTag, "District list: " + response.toString());
                    responseObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(responseObject.optString("resCode"))) {
                        // One district list fills all three district spinners, so the same
                        // district position means the same entry in districtArray in every
                        // section.
                        districtArray = responseObject.optJSONArray("districtdetails");
                        List<String> stringList = Utils.getStringListFromJson(districtArray, "name");
                        stringList.add(0, folio.getString(R.string.district_star));
                        Utils.setSpinnerValues(folio, permanentDistrictSpinner, stringList);
                        Utils.setSpinnerValues(folio, postalDistrictSpinner, stringList);
                        Utils.setSpinnerValues(folio, docDistrictSpinner, stringList);
                    } else {
                        folio.showResDescMsg(responseObject, "resDesc");
                    }
                    break;
                case 503:
                case 504:
                case 1002:
                    TraceUtils.logE(logTag, "Mandal list: " + response.toString());
                    responseObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(responseObject.optString("resCode"))) {
                        // Mandal answers are routed by request code: 503 fills the permanent
                        // section, 1002 the document section, and 504 (the remaining code) the
                        // postal section.
                        if (requestCode == 503) {
                            permanentMandalArray = responseObject.optJSONArray("mandals");
                            List<String> stringList = Utils.getStringListFromJson(permanentMandalArray, "name");
                            stringList.add(0, folio.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(folio, permanentMandalSpinner, stringList);
                        } else if (requestCode == 1002) {
                            docMandalArray = responseObject.optJSONArray("mandals");
                            List<String> stringList = Utils.getStringListFromJson(docMandalArray, "name");
                            stringList.add(0, folio.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(folio, docMandalSpinner, stringList);
                        } else {
                            postalMandalArray = responseObject.optJSONArray("mandals");
                            List<String> stringList = Utils.getStringListFromJson(postalMandalArray, "name");
                            stringList.add(0, folio.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(folio, postalMandalSpinner, stringList);
                        }
                    } else {
                        folio.showResDescMsg(responseObject, "resDesc");
                    }
                    break;
                case 505:
                case 506:
                case 1001:
                    TraceUtils.logE(logTag, "Village list: " + response.toString());
                    responseObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(responseObject.optString("resCode"))) {
                        // Village answers follow the same scheme: 505 for permanent, 1001 for
                        // document, and 506 (the remaining code) for postal.
                        if (requestCode == 505) {
                            permanentVillageArray = responseObject.optJSONArray("villages");
                            List<String> stringList = Utils.getStringListFromJson(permanentVillageArray, "name");
                            stringList.add(0, folio.getString(R.string.prompt_village));
                            Utils.setSpinnerValues(folio, permanentVillageSpinner, stringList);
                        } else if (requestCode == 1001) {
                            docVillageArray = responseObject.optJSONArray("villages");
                            List<String> stringList = Utils.getStringListFromJson(docVillageArray, "name");
                            stringList.add(0, folio.getString(R.string.prompt_village));
                            Utils.setSpinnerValues(folio, docVillageSpinner, stringList);
                        } else {
                            postalVillageArray = responseObject.optJSONArray("villages");
                            List<String> stringList = Utils.getStringListFromJson(postalVillageArray, "name");
                            stringList.add(0, folio.getString(R.string.prompt_village));
                            Utils.setSpinnerValues(folio, postalVillageSpinner, stringList);
                        }
                    } else {
                        folio.showResDescMsg(responseObject, "resDesc");
                    }
                    break;
                case 501:
                    try {
                        documentInfo = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(documentInfo.optString("resCode"))) {
                            setApplicationNumber(Utils.getString(documentInfo, "applicationNo"));
                        } else {
                            // When the application-number request is refused, the block is logged
                            // under the service title and the response description is shown with
                            // the extra flag set to true.
                            Utils.logServiceBlockToFirebase(folio, serviceTitle);
                            folio.showResDescMsg(documentInfo, "resDesc", true);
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

    /**
     * Re-announces the department and service titles to the host each time the fragment becomes
     * visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        }
    }

    /**
     * Each parent spinner change first resets its child spinners to placeholder lists and nulls
     * their arrays, then fetches new children for a real selection. This way a stale child list
     * cannot be indexed against a new parent.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + adapterView.getTag());
            if (adapterView.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryType = getDeliveryTypeCode();
                fetchServiceCharges(deliveryType);
            } else if (adapterView.getId() == R.id.districtSpinnerPerminant) {
                Utils.setSpinnerValues(folio, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(folio, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                // A change to the permanent district clears both permanent child arrays. After a
                // real pick it also drops any same-as-permanent choice, because the postal copy no
                // longer matches.
                permanentMandalArray = permanentVillageArray = null;
                if (position <= 0) {
                    return;
                }
                JSONObject districtObject = (JSONObject) districtArray.get(position - 1);
                folio.getMandalDetailsNew(Utils.getString(districtObject, "id"), 503, this);
                selectNotSameAddress();
            } else if (adapterView.getId() == R.id.districtSpinner) {
                // While same-as-permanent is checked, postal district changes come from
                // copyPermanentAddress, so the reset and the mandal fetch are skipped to keep the
                // copied lists.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(folio, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(folio, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                    postalMandalArray = postalVillageArray = null;
                }
                if (position > 0 && !isSameAsPostalChecked()) {
                    JSONObject districtObject = (JSONObject) districtArray.get(position - 1);
                    folio.getMandalDetailsNew(Utils.getString(districtObject, "id"), 504, this);
                }
            } else if (adapterView.getId() == R.id.districtSpinnerDoc) {
                Utils.setSpinnerValues(folio, docMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(folio, docVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                docMandalArray = docVillageArray = null;
                if (position <= 0) {
                    return;
                }
                JSONObject districtObject = (JSONObject) districtArray.get(position - 1);
                folio.getMandalDetailsNew(Utils.getString(districtObject, "id"), 1002, this);
            } else if (adapterView.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(folio, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                permanentVillageArray = null;
                selectNotSameAddress();
                if (position <= 0) {
                    return;
                }
                // The district and mandal are read from the spinners' current positions, both
                // shifted by one for the prompt row.
                JSONObject districtObject = (JSONObject) districtArray.get(permanentDistrictSpinner.getSelectedItemPosition() - 1);
                JSONObject mandalObject = (JSONObject) permanentMandalArray.get(permanentMandalSpinner.getSelectedItemPosition() - 1);
                folio.getMeesevaVillageDetails(Utils.getString(districtObject, "id"),Utils.getString(mandalObject, "id"),505,this);
            } else if (adapterView.getId() == R.id.mandalSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(folio, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                    postalVillageArray = null;
                }
                if (position <= 0) {
                    return;
                }
                JSONObject districtObject = (JSONObject) districtArray.get(postalDistrictSpinner.getSelectedItemPosition() - 1);
                JSONObject mandalObject = (JSONObject) postalMandalArray.get(postalMandalSpinner.getSelectedItemPosition() - 1);
                // The village fetch is skipped while copying, since copyPermanentAddress already
                // supplied the permanent village list.
                if (!isSameAsPostalChecked()) {
                    folio.getVillageDetailsNew(Utils.getString(districtObject, "id"), Utils.getString(mandalObject, "id"), 506, this);
                }
            } else if (adapterView.getId() == R.id.mandalSpinnerDoc) {
                Utils.setSpinnerValues(folio, docVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                docVillageArray = null;
                if (position <= 0) {
                    return;
                }
                // Document mandal changes fetch villages with request code 1001, which onFinish
                // routes to the document village spinner.
                JSONObject districtObject = (JSONObject) districtArray.get(docDistrictSpinner.getSelectedItemPosition() - 1);
                JSONObject mandalObject = (JSONObject) docMandalArray.get(docMandalSpinner.getSelectedItemPosition() - 1);
                folio.getVillageDetailsNew(Utils.getString(districtObject, "id"),Utils.getString(mandalObject, "id"),1001,this);
            } else if (adapterView.getId() == R.id.villageSpinnerPerminant) {
                selectNotSameAddress();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Only logs; no form values are written to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        TraceUtils.logE("Income certificate: ", "onSaveInstanceState: ");
    }

    /**
     * Announces the titles to the host and records a screen view for analytics once the view
     * exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        AppAnalytic.getInstance(folio).analyticScreen(folio, serviceTitle);
    }

    /**
     * Whole days between the picked date and today; the division truncates toward zero. Picking
     * yesterday gives 1 and fills the field; picking today gives 0, so a toast is shown and the
     * field is left unchanged.
     */
    public void printDifference(Date startDate, Date endDate, String dob) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long elapsedDays = different / (24 * 60 * 60 * 1000);
        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        if (elapsedDays > 0) {
            dateOfBirthET.setText(dob);
        } else {
            folio.showToast(folio, folio.getString(R.string.yasbmttw));
        }
    }

    /**
     * Applying the picked position fires the spinner's onItemSelected, so a search pick triggers
     * the same dependent resets and fetches as a direct pick.
     */
    @Override
    public void selectedPosition(Integer selectedItemPosition, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedItemPosition);
        spinner.setSelection(selectedItemPosition);
    }

    /**
     * Installs onPinEditorAction on the given pin field; onCreateView calls it for both pin
     * fields.
     */
    public void setOnEditorActionListner(EditText pinEditText) {
        pinEditText.setOnEditorActionListener((v, actionId, event) -> onPinEditorAction(pinEditText, v, actionId, event));
    }

    /**
     * A new dialog is created each time and given this fragment as its parent. The
     * continueSubmitTV branch in onClick closes it through the confirmDetailsDialog field and
     * starts the submission.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(folio.getSupportFragmentManager(), "confirmDialog");
    }
}
