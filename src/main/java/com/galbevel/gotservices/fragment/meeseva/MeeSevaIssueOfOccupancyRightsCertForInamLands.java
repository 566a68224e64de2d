/*
 * Runs a multi-step Android form for an occupancy-rights certificate on Inam lands. The sections
 * come in order: applicant, permanent address, optional courier postal address, informant, one or
 * more land entries, document uploads and charges, and each section is revealed by the previous
 * section's Continue button in onClick. District, mandal, village, relationship and charge lookups
 * go out with a numeric request id, and onFinish routes each reply to the JSON array and spinner
 * it fills. Every spinner keeps a prompt at position 0, so a selected position p reads array index
 * p - 1. Submitting builds one JSON body and passes it to the payment options screen.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.SectionViewIOCField;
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
 * Acts as its own spinner selection listener, date-set listener and search-result callback.
 * onClick and onFinish override members inherited through Parent and carry the section flow and
 * the handling of network replies.
 */
public class MeeSevaIssueOfOccupancyRightsCertForInamLands extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Log tag for most of the trace output in this class.
     */
    private final String className = MeeSevaIssueOfOccupancyRightsCertForInamLands.class.getName();
    /**
     * Tag placed on the permanent district and mandal spinners, the permanent pin field and the
     * permanent continue button. The postal continue button shares the same view id but is tagged
     * "postal", so onClick compares the tag against this value to tell the two address steps
     * apart.
     */
    private final String perminantAddressType = "perminant";
    private final String serviceSpecificType = "serviceSpecific";
    /**
     * Service code sent in the submit body and in the application-number lookups.
     */
    private final String inamLandServiceCode = "INAM_LAND";
    /**
     * Land entries added by addInamLandEntry and rendered by refreshInamLandList. A confirmed
     * delete removes one entry, and choosing a real service-specific district or mandal clears
     * them all. submitApplication joins them into one delimited string.
     */
    private final ArrayList<SectionViewIOCField> inamLandDetails = new ArrayList<>();
    /**
     * Opens the searchable list for a spinner. Each overlay view wired in onCreateView carries the
     * target spinner's id as its tag, and the spinner's position-0 prompt text is passed as the
     * search name. The chosen position returns through spinnerCallback to selectedPosition. Any
     * failure here is only logged, including a missing or non-Integer tag.
     */
    public View.OnClickListener onClickListener = v -> {
        try {
            int spinnerResId = (Integer) v.getTag();
            Spinner clickedSpinner = this.rootView.findViewById(spinnerResId);
            if (clickedSpinner != null) {
                Object spinnerTag = clickedSpinner.getItemAtPosition(0);
                if (spinnerTag != null) {
                    String spinnerName = spinnerTag.toString();
                    CustomSpinnerAdapter adapter = (CustomSpinnerAdapter) clickedSpinner.getAdapter();
                    // The adapter's full item list, prompt included, is converted to a JSONArray
                    // for the search screen.
                    JSONArray jsonArray = Utils.getJsonArrayFromStringArrayList(adapter.getItems());
                    this.activity.launchSearch(spinnerName, jsonArray, this.spinnerCallback, clickedSpinner);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    };
    /**
     * Host activity, set in onAttach; strings, toasts, dialogs and the district, mandal, village
     * and application-number lookups all go through it.
     */
    private TAppFolio activity;
    /**
     * Assigned in onCreateView; supplies the stored mobile number for every request body and the
     * first name used to prefill the applicant.
     */
    private APIDao apiDao;
    private View rootView, perminantAddressView, postalAddressView, postalAddressViewLayout, userViewInamLand, issueOccupantSpecificView, informantDetailsView, paymentDetailsView, uploadProofsView;
    private EditText applicantNameET, fatherNameET, informantNameET, informantMobileET, informantEmailET, natureOfInterestET, revenueAmountET, perminantDoorNoET, perminantPinET, perminantLocalityET, postalDoorNoET, postalPinET, postalLocalityET, applicationNumberET;
    private Spinner perminantDistrictSpinner, perminantMandalSpinner, perminantVillageSpinner, postalDistrictSpinner, postalMandalSpinner, postalVillageSpinner;
    private Spinner serviceSpecificDistrictSpinner, serviceSpecificMandalSpinner, serviceSpecificVillageSpinner, landTypeSpinner, landUnitsSpinner;
    private EditText surveyNoET, extentOfLandET, natureOfLandET;
    private Spinner relationWithInamdarSpinner, relationWithApplicantSpinner, deliveryTypeSpinner;
    /**
     * Charge labels written only by showCharges in this class; validatePaymentDetails and
     * submitApplication read their text back.
     */
    private TextView serviceChargeTV, deliveryChargeTV, totalChargeTV, userChargeTV, challanTV;
    private RadioGroup inamdarRadioGroup;
    private CheckBox sameAsPostalCheckBox, courierCheckBox;
    private Button perminantAddressContinueButton, postalAddressContinueButton, addMoreLandButton, inamLandContinueButton, userContinueButton, informantContinueButton, uploadContinueButton;
    private LinearLayout postalAddressDetailsLayout, inamLandDetailLabels;
    /**
     * Most recently created confirmation dialog; onClick closes it and reads its tag object to
     * choose between deleting a land and submitting.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;
    private Parent.OnFragmentInteractionListener fragmentListener;
    /**
     * Last computed delivery code. getDeliveryTypeCode overwrites it, and "01" is the value
     * whenever courier delivery is off.
     */
    private String deliveryTypeCode = "01";
    /**
     * Set to this in onCreateView and handed to the search screen, so search results reach
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Lookup results kept in reply order, each parallel to its spinner's items minus the prompt,
     * so spinner position p reads index p - 1. After copyPerminantToPostal, the postal mandal and
     * village fields refer to the same array objects as the permanent ones.
     */
    private JSONArray districtsArray, perminantMandalsArray, perminantVillagesArray, postalMandalsArray, postalVillagesArray, relationDetailsArray, serviceSpecificMandalsArray, serviceSpecificVillagesArray;
    /**
     * Snapshot of the primary applicant fields, taken at the end of onCreateView; isDirty compares
     * the current values against it.
     */
    private String initialFormData = "";
    private String serviceTitle, departmentTitle;
    private int serviceId;
    /**
     * Reply of the last application-number request (id 501), kept so that the document info icon
     * can show its document list.
     */
    private JSONObject paymentResponseJson;

    /**
     * Checks the land-entry fields in screen order and stops at the first failure. Spinner
     * failures show a toast; text field failures set an inline error. On success it appends one
     * entry, re-renders the list and clears the entry fields so another land can be added. The
     * extent must parse to a number above zero, so "0" or "0.00" is rejected as invalid.
     */
    private void addInamLandEntry() {
        if (serviceSpecificDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.please_select_service_specific) + " " + activity.getString(R.string.select_district));
            return;
        }
        if (serviceSpecificMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.please_select_service_specific) + " " + activity.getString(R.string.select_mandal));
            return;
        }
        if (serviceSpecificVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.please_select_service_specific) + " " + activity.getString(R.string.select_village));
            return;
        }
        if (TextUtils.isEmpty(surveyNoET.getText().toString().trim())) {
            surveyNoET.setError(activity.getString(R.string.prompt_survey_no) + " " + activity.getString(R.string.required_str));
            return;
        } else if (!Utils.isStartedWithNumberNotZero(surveyNoET.getText().toString().trim())) {
            surveyNoET.setError(activity.getString(R.string.prompt_survey_no) + " " + activity.getString(R.string.invalid_str));
            return;
        }
        if (landTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.please_select_service_specific) + " " + activity.getString(R.string.select_land_type));
            return;
        }
        if (landUnitsSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.please_select_service_specific) + " " + activity.getString(R.string.select_land_units));
            return;
        }
        if (TextUtils.isEmpty(extentOfLandET.getText().toString().trim())) {
            extentOfLandET.setError(activity.getString(R.string.prompt_extent_of_land) + " " + activity.getString(R.string.required_str));
            return;
        } else if (Double.parseDouble(extentOfLandET.getText().toString().trim()) <= 0) {
            extentOfLandET.setError(activity.getString(R.string.prompt_extent_of_land) + " " + activity.getString(R.string.invalid_str));
            return;
        }
        if (TextUtils.isEmpty(natureOfLandET.getText().toString().trim())) {
            natureOfLandET.setError(activity.getString(R.string.prompt_nature_of_inam) + " " + activity.getString(R.string.required_str));
            return;
        }
        SectionViewIOCField inamLandField = new SectionViewIOCField();
        try {
            // The land type and unit labels come from the same resource arrays the spinners were
            // filled with in onCreateView. The selected position therefore indexes them directly,
            // with the prompt at index 0.
            String selectedLandType = activity.getResources().getStringArray(R.array.array_select_land_type)[landTypeSpinner.getSelectedItemPosition()];
            String selectedLandUnits = activity.getResources().getStringArray(R.array.array_select_land_units)[landUnitsSpinner.getSelectedItemPosition()];

            // The village id comes from the service-specific village array. Spinner position 3,
            // for example, reads index 2, because position 0 is the prompt.
            JSONObject villageObj = serviceSpecificVillagesArray.getJSONObject(serviceSpecificVillageSpinner.getSelectedItemPosition() - 1);
            inamLandField.setVillageName(Utils.getString(villageObj, "name"));
            inamLandField.setVillageId(Utils.getString(villageObj, "id"));
            inamLandField.setSurveyNo(surveyNoET.getText().toString().trim());
            inamLandField.setExtentOfLand(extentOfLandET.getText().toString().trim());
            inamLandField.setNatureOfInam(natureOfLandET.getText().toString().trim());
            inamLandField.setLandType(selectedLandType);
            inamLandField.setLandUnits(selectedLandUnits);
            // The entry is stored before resetInamLandEntryValues runs; its values were already
            // copied out of the fields above.
            inamLandDetails.add(inamLandField);
            refreshInamLandList();
            resetInamLandEntryValues();
            // While the upload section is showing, the land Continue button stays hidden;
            // otherwise adding an entry makes it visible.
            if (uploadProofsView.getVisibility() == View.VISIBLE)
                inamLandContinueButton.setVisibility(View.GONE);
            else inamLandContinueButton.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Keeps at most two digits after the first decimal point in the extent field. When a change
     * makes the text longer, it is cut back with setText, which fires this watcher again; the
     * second pass finds the length within the limit and stops. For example, "12.345" has its dot
     * at index 2, so its length 6 exceeds 5 and it becomes "12.34".
     */
    private void restrictExtentDecimals(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // The id check restricts trimming to the extent field, even though the helper
                    // accepts any EditText.
                    if (editText.getId() == R.id.extentOfLandET) {
                        TraceUtils.logE("Inam lands", "Inam lands:onTextChanged " + charSequence + ", i: " + i + ", i1: " + i1 + ", i2: " + i2);
                        if (!TextUtils.isEmpty(charSequence)) {
                            int firstDotIndex = charSequence.toString().indexOf(".");
                            // Text with no dot is never trimmed, so the integer part has no length
                            // limit here.
                            if (firstDotIndex != -1 && charSequence.length() > firstDotIndex + 3) {
                                CharSequence textToBeSet = charSequence.subSequence(0, firstDotIndex + 3);
                                editText.setText(textToBeSet);
                                TraceUtils.logE("Inam lands", "Inam lands: onTextChanged updated text: " + textToBeSet);
                            }
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                TraceUtils.logE(MeeSevaIssueOfOccupancyRightsCertForInamLands.this.className, "The field value: " + editable.toString());
            }
        });
    }

    /**
     * Any edit to a permanent address text field unchecks the same-as-postal box, so a copied
     * postal address cannot silently differ from the permanent one. Unchecking fires
     * onSameAsPostalCheckedChanged, which re-enables the postal fields; when the box is already
     * clear, setChecked(false) fires nothing.
     */
    private void addAddressChangeWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //SameAsPostalCheck should be clear if any changes are happen in fields
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearSameAsPostalCheck();
            }
        });
    }

    /**
     * Copies the permanent address into the postal section and locks it. The postal mandal and
     * village fields are pointed at the permanent arrays. Their spinners are rebuilt from those
     * arrays, with the prompt prepended, before the positions are copied, so each copied position
     * indexes the same entry. The district change this causes reaches onItemSelected, which sees
     * the box checked and leaves these lists in place instead of resetting and refetching them.
     */
    private void copyPerminantToPostal() {
        postalDistrictSpinner.setSelection(perminantDistrictSpinner.getSelectedItemPosition());
        postalMandalsArray = perminantMandalsArray;
        List<String> mandals = Utils.getStringListFromJson(postalMandalsArray, "name");
        mandals.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, mandals);
        postalMandalSpinner.setSelection(perminantMandalSpinner.getSelectedItemPosition());
        postalVillagesArray = perminantVillagesArray;
        List<String> villages = Utils.getStringListFromJson(postalVillagesArray, "name");
        villages.add(0, activity.getString(R.string.select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, villages);
        postalVillageSpinner.setSelection(perminantVillageSpinner.getSelectedItemPosition());
        postalDoorNoET.setText(perminantDoorNoET.getText().toString());
        postalPinET.setText(perminantPinET.getText().toString());
        postalLocalityET.setText(perminantLocalityET.getText().toString());
        // The postal inputs stay locked until the box is cleared; onSameAsPostalCheckedChanged
        // then unlocks them.
        setPostalFieldsEnabled(false);
    }

    private void setPostalFieldsEnabled(boolean isEnable) {
        postalDistrictSpinner.setEnabled(isEnable);
        postalMandalSpinner.setEnabled(isEnable);
        postalVillageSpinner.setEnabled(isEnable);
        postalDoorNoET.setEnabled(isEnable);
        postalPinET.setEnabled(isEnable);
        postalLocalityET.setEnabled(isEnable);
    }

    /**
     * Requests the relationship list that backs both relationship spinners. The signed body
     * carries a transaction id taken from the current time in milliseconds, the stored mobile
     * number and the channel. A cache type and a fixed cache key for this list are set on the
     * task.
     */
    private void fetchRelationships() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask mTask = new HTTPPostTask(activity, this);
        mTask.setSignatureEnable(true);
        mTask.setCacheType(1);
        mTask.setCacheParam("meeseva_issue_of_occupancy_relationships");
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "55");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mTask.setHeaders(headers);
        TraceUtils.logE(className, "Request Headers: " + headers);
        mTask.setContentType("application/json");
        String request;

        JSONObject createReq = new JSONObject();

        try {
            createReq.put("tid", "" + System.currentTimeMillis());
            createReq.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            createReq.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        request = createReq.toString();
        // onFinish handles id 8 as the relationship list reply.
        mTask.userRequest(activity.getString(R.string.please_wait), 8, url, request);
    }

    /**
     * Maps the courier choice to a delivery code and stores it in deliveryTypeCode. With courier
     * checked, spinner position 1 gives "02" and position 2 gives "03". With courier unchecked, or
     * with the prompt at position 0, the code is "01". Any other position leaves the previously
     * stored value unchanged.
     */
    private String getDeliveryTypeCode() {
        if (courierCheckBox.isChecked() && deliveryTypeSpinner.getSelectedItemPosition() != 0) {
            if (deliveryTypeSpinner.getSelectedItemPosition() == 1) {
                deliveryTypeCode = "02";
            } else if (deliveryTypeSpinner.getSelectedItemPosition() == 2) {
                deliveryTypeCode = "03";
            }
        } else {
            deliveryTypeCode = "01";
        }
        return deliveryTypeCode;
    }

    /**
     * Requests the charge breakdown for one delivery code, sending the service and delivery type
     * in the body. onFinish handles id 7 by filling the charge labels through showCharges. Each
     * courier toggle and each delivery-type selection calls this, so the labels show the latest
     * reply.
     */
    private void fetchDeliveryCharges(String deliveryCode) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask mTask = new HTTPPostTask(activity, this);
        mTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 5);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mTask.setHeaders(headers);
        TraceUtils.logE(className, "Request Headers: " + headers);
        mTask.setContentType("application/json");
        String request;
        JSONObject createReq = new JSONObject();
        try {
            createReq.put("tid", "" + System.currentTimeMillis());
            createReq.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            createReq.put("channel", "ANDROID");
            createReq.put("Service", "INAM_LAND");
            createReq.put("deliveryType", deliveryCode);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        request = createReq.toString();
        mTask.userRequest(activity.getString(R.string.please_wait), 7, url, request);
    }

    /**
     * Checks the informant fields in order and stops at the first failure: name, relationship,
     * then mobile and email through the Utils validators. Name, mobile and email failures move
     * focus to that field; a missing relationship only shows a toast.
     */
    private boolean validateInformantDetails() {
        if (TextUtils.isEmpty(informantNameET.getText().toString().trim())) {
            informantNameET.setError(activity.getString(R.string.p_e_informant_name));
            informantNameET.requestFocus();
            return false;
        }
        if (relationWithApplicantSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_relation_with_applicant));
            return false;
        }
        if (!Utils.isMobileNumberValid(informantMobileET.getText().toString().trim())) {
            informantMobileET.setError(activity.getString(R.string.p_e_valid_mobile_number));
            informantMobileET.requestFocus();
            return false;
        }
        if (!Utils.isEmailAddressValid(informantEmailET.getText().toString().trim())) {
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            informantEmailET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks the permanent address top to bottom. District, mandal and village must each be past
     * the prompt. The door number must contain a digit, the locality must pass
     * Utils.isHavingAtleaseOneChar, and the pin must pass Utils.isPINValid. Text failures set an
     * inline error and take focus.
     */
    private boolean validatePerminantAddress() {
        if (perminantDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (perminantMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }
        if (perminantVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(perminantDoorNoET.getText().toString().trim())) {
            perminantDoorNoET.setError(activity.getString(R.string.p_e_door_number));
            perminantDoorNoET.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(perminantDoorNoET.getText().toString().trim())) {
            perminantDoorNoET.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            perminantDoorNoET.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(perminantLocalityET.getText().toString().trim())) {
            perminantLocalityET.setError(activity.getString(R.string.p_e_landmark_locality));
            perminantLocalityET.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(perminantLocalityET.getText().toString().trim())) {
            perminantLocalityET.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            perminantLocalityET.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(perminantPinET.getText().toString().trim())) {
            perminantPinET.setError(activity.getString(R.string.p_e_pin_code));
            perminantPinET.requestFocus();
            return false;
        } else if (!Utils.isPINValid(perminantPinET.getText().toString().trim())) {
            perminantPinET.setError(activity.getString(R.string.p_e_valid_pin_code));
            perminantPinET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * With the courier box clear, this returns true at once. With courier on, a delivery type is
     * required. If same-as-postal is also checked, the postal checks are skipped, because
     * submitApplication then sends the permanent address as the postal one. Otherwise the postal
     * fields are checked the same way as the permanent ones.
     */
    private boolean validatePostalAddress() {
        if (!courierCheckBox.isChecked()) {
            return true;
        }
        if (deliveryTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_delivery_type));
            return false;
        }

        if (sameAsPostalCheckBox.isChecked()) {
            return true;
        }

        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }
        if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_e_village_ward));
            return false;
        }

        if (TextUtils.isEmpty(postalDoorNoET.getText().toString().trim())) {
            postalDoorNoET.setError(activity.getString(R.string.p_e_door_number));
            postalDoorNoET.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(postalDoorNoET.getText().toString().trim())) {
            postalDoorNoET.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNoET.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalLocalityET.getText().toString().trim())) {
            postalLocalityET.setError(activity.getString(R.string.p_e_landmark_locality));
            postalLocalityET.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(postalLocalityET.getText().toString().trim())) {
            postalLocalityET.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocalityET.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(postalPinET.getText().toString().trim())) {
            postalPinET.setError(activity.getString(R.string.p_e_pin_code));
            postalPinET.requestFocus();
            return false;
        } else if (!Utils.isPINValid(postalPinET.getText().toString().trim())) {
            postalPinET.setError(activity.getString(R.string.p_e_valid_pin_code));
            postalPinET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Passes when at least one land has been added. As a side effect, it hides the land Continue
     * button and reveals the upload section, so calling it from the final pay check also opens
     * that section.
     */
    private boolean validateInamLandDetails() {
        if (!inamLandDetails.isEmpty()) {
            inamLandContinueButton.setVisibility(View.GONE);
            uploadProofsView.setVisibility(View.VISIBLE);
            return true;
        } else {
            activity.showToast(activity, R.string.please_add_inam_land_details);
            return false;
        }
    }

    /**
     * An empty total means no charges reply has been shown yet. The toast asks for a delivery
     * type, because selecting one requests the charges.
     */
    private boolean validatePaymentDetails() {
        if (TextUtils.isEmpty(totalChargeTV.getText().toString().trim())) {
            activity.showToast(activity, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Checks the applicant section top to bottom: applicant and parent names, the relationship
     * with the inamdar, and the nature of interest, which must also pass isHavingAtleaseOneChar.
     * The revenue amount only has to be non-empty.
     */
    private boolean validateApplicantDetails() {
        if (TextUtils.isEmpty(applicantNameET.getText().toString().trim())) {
            applicantNameET.setError(activity.getString(R.string.p_e_applicant_name));
            applicantNameET.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(fatherNameET.getText().toString().trim())) {
            fatherNameET.setError(activity.getString(R.string.p_e_father_mother_guardian_name));
            fatherNameET.requestFocus();
            return false;
        }

        if (relationWithInamdarSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_relationship_with_inamdar));
            return false;
        }

        if (TextUtils.isEmpty(natureOfInterestET.getText().toString().trim())) {
            natureOfInterestET.setError(activity.getString(R.string.p_e_nature_of_her_intrest));
            natureOfInterestET.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(natureOfInterestET.getText().toString().trim())) {
            natureOfInterestET.setError(activity.getString(R.string.nature_of_her_intrest_should_hav_1_alphabet));
            natureOfInterestET.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(revenueAmountET.getText().toString().trim())) {
            revenueAmountET.setError(activity.getString(R.string.p_e_amount_of_land_revenue_inam));
            revenueAmountET.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Checking courier shows the postal section and requests charges for the current delivery
     * type. Clearing it forces code "01", requests those charges, hides the postal inputs and
     * moves straight on to the informant section.
     */
    private void onCourierCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            showPostalAddressFields();
            String dType = getDeliveryTypeCode();
            fetchDeliveryCharges(dType);
        } else {
            deliveryTypeCode = "01";
            fetchDeliveryCharges(deliveryTypeCode);
            postalAddressView.setVisibility(View.GONE);
            sameAsPostalCheckBox.setVisibility(View.GONE);
            postalAddressContinueButton.setVisibility(View.GONE);
            informantDetailsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches keep the postal details visible. Checking copies and locks the permanent
     * address; clearing only unlocks the fields and leaves the copied values for the user to edit.
     */
    private void onSameAsPostalCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            copyPerminantToPostal();
        } else {
            postalAddressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalFieldsEnabled(true);
        }
    }

    private static void onEditLandClick(View view) {
    }

    /**
     * The tapped icon carries its land entry as the tag, so the confirmation dialog can hand that
     * exact object back to onClick for removal.
     */
    private void onDeleteLandClick(View view) {
        SectionViewIOCField inamLandField = (SectionViewIOCField) view.getTag();
        showConfirmationDialog(inamLandField);

    }

    /**
     * Maps the keyboard Done action on the last field of a section to that section's button, so
     * Done acts like tapping Continue or Add. Every action, Done or not, is reported as handled by
     * returning true.
     */
    private boolean onEditorAction(EditText editText, TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            //Clicking Done clicks the corresponding button
            if (editText.getId() == R.id.pinETPerminant)
                perminantAddressContinueButton.callOnClick();
            else if (editText.getId() == R.id.pinET)
                postalAddressContinueButton.callOnClick();
            else if (editText.getId() == R.id.amountOfLandRevenueET)
                userContinueButton.callOnClick();
            else if (editText.getId() == R.id.informantEmailET)
                informantContinueButton.callOnClick();
            else if (editText.getId() == R.id.natureOfLandET)
                addMoreLandButton.callOnClick();
        }
        return true;
    }

    private void setApplicationNumber(String applicationNumber) {
        applicationNumberET.setText(applicationNumber);
    }

    /**
     * Rebuilds the whole land list from inamLandDetails. All rows are removed, then one row is
     * inflated per entry, with both its edit and delete icons tagged with that entry. Extent is
     * shown followed by its unit label.
     */
    private void refreshInamLandList() {
        // An empty list hides the land Continue button; for a non-empty list the caller sets that
        // button's visibility.
        if (inamLandDetails == null || inamLandDetails.isEmpty()) {
            inamLandContinueButton.setVisibility(View.GONE);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        inamLandDetailLabels.removeAllViews();
        for (SectionViewIOCField iocField : inamLandDetails) {
            View view = inflater.inflate(R.layout.item_meeseva_issue_of_inam_land_detail_view, null, false);
            ImageView editButton = view.findViewById(R.id.editSection);
            ImageView deleteButton = view.findViewById(R.id.deleteSection);
            editButton.setTag(iocField);
            deleteButton.setTag(iocField);
            editButton.setOnClickListener(view1 -> onEditLandClick(view1));
            deleteButton.setOnClickListener(view1 -> onDeleteLandClick(view1));

            TextView villageTV = view.findViewById(R.id.villageValue);
            TextView surveyNoValue = view.findViewById(R.id.surveyNoValue);
            TextView landTypeTV = view.findViewById(R.id.landTypeValue);
            TextView extentOfLandTV = view.findViewById(R.id.extentOfLandValue);
            TextView natureOfInam = view.findViewById(R.id.natureOfInamValue);

            villageTV.setText(String.format("%s %s", activity.getString(R.string.empty_colon), iocField.getVillageName()));
            surveyNoValue.setText(String.format("%s %s", activity.getString(R.string.empty_colon), iocField.getSurveyNo()));
            landTypeTV.setText(String.format("%s %s", activity.getString(R.string.empty_colon), iocField.getLandType()));
            extentOfLandTV.setText(String.format("%s %s %s", activity.getString(R.string.empty_colon), iocField.getExtentOfLand(), iocField.getLandUnits()));
            natureOfInam.setText(String.format("%s %s", activity.getString(R.string.empty_colon), iocField.getNatureOfInam()));

            inamLandDetailLabels.addView(view);
        }
    }

    /**
     * Fills the four charge labels and their total from a successful charges reply. optInt returns
     * 0 for a missing key, so an absent charge counts as zero. For example, service 35, user 10,
     * delivery 0 and challan 0 give a total of 45. Locale.US keeps the digits ASCII in the text
     * that submitApplication later strips and sends.
     */
    private void showCharges(JSONObject mJsonObject) {
        if (mJsonObject != null) {
            int serviceCharge = mJsonObject.optInt("serviceAmount");
            int userCharge = mJsonObject.optInt("userCharges");
            int deliveryCharge = mJsonObject.optInt("deliveryCharges");
            int challan = mJsonObject.optInt("challanAmount");
            serviceChargeTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharge));
            challanTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challan));
            deliveryChargeTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), deliveryCharge));
            userChargeTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharge));
            totalChargeTV.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharge + 0 + userCharge + challan + deliveryCharge));
        }
    }

    /**
     * Shows the postal section, the same-as checkbox and its Continue button. The button is hidden
     * again if the informant section is already open, since that step has been passed.
     */
    private void showPostalAddressFields() {
        postalAddressView.setVisibility(View.VISIBLE);
        sameAsPostalCheckBox.setVisibility(View.VISIBLE);
        postalAddressContinueButton.setVisibility(View.VISIBLE);
        if (informantDetailsView.getVisibility() == View.VISIBLE)
            postalAddressContinueButton.setVisibility(View.GONE);
    }

    /**
     * Builds the full request body from the form and passes it to the payment options screen,
     * together with the total amount and the application number; nothing is posted from here. Area
     * ids come from the district, mandal and village arrays at spinner position minus one. Any
     * exception, such as a JSONException from an index outside an array, is only logged, and the
     * payment screen is not opened.
     */
    private void submitApplication() {
        JSONObject requestJson = new JSONObject();
        // The delivery code is recomputed, so the body matches the current courier box and
        // delivery spinner.
        String courierCode = getDeliveryTypeCode();
        try {

            requestJson.put("tid", "" + System.currentTimeMillis());
            requestJson.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            requestJson.put("Channel", "ANDROID");
            requestJson.put("Service", inamLandServiceCode);

            requestJson.put("DocumentRefNumbers", applicationNumberET.getText().toString());
            requestJson.put("ApplicationNo", applicationNumberET.getText().toString());
            requestJson.put("ApplicantName", applicantNameET.getText().toString());
            requestJson.put("state", "02");
            requestJson.put("fatherName", fatherNameET.getText().toString());
            requestJson.put("EmailID", informantEmailET.getText().toString());
            requestJson.put("phone", informantMobileET.getText().toString());
            requestJson.put("DeliveryType", courierCode);
            requestJson.put("aadhaarNo", "");
            requestJson.put("applicantDoorNo", perminantDoorNoET.getText().toString());
            requestJson.put("applicantLocality", perminantLocalityET.getText().toString());
            requestJson.put("applicantPincode", perminantPinET.getText().toString());
            JSONObject districtObj = districtsArray.getJSONObject(perminantDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject mandalObj = perminantMandalsArray.getJSONObject(perminantMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject villageObj = perminantVillagesArray.getJSONObject(perminantVillageSpinner.getSelectedItemPosition() - 1);
            requestJson.put("applicantDistrict", Utils.getString(districtObj, "id"));
            requestJson.put("applicantMandal", Utils.getString(mandalObj, "id"));
            requestJson.put("applicantVillage", Utils.getString(villageObj, "id"));
            requestJson.put("applicantInamdarYesNo", inamdarRadioGroup.getCheckedRadioButtonId() == R.id.inamdarYesRadioButton ? "Yes" : "No");
            // There are three postal cases. Same-as with courier sends flag Y and the permanent
            // values. Courier without same-as sends flag N with the postal spinners and fields. No
            // courier sends flag N with the permanent values, still using the permanent district,
            // mandal and village objects picked above.
            if (sameAsPostalCheckBox.isChecked() && courierCheckBox.isChecked()) {
                requestJson.put("AddressFlag", "Y");
                requestJson.put("PostalDoorNo", perminantDoorNoET.getText().toString());
                requestJson.put("PostalLocality", perminantLocalityET.getText().toString());
                requestJson.put("PostalPincode", perminantPinET.getText().toString());
                TraceUtils.logE(className, "Selected Postal JSONS: District: " + districtObj + "\nMandal: " + mandalObj + "\nVillage: " + villageObj);
                requestJson.put("PostalDistrict", Utils.getString(districtObj, "id"));
                requestJson.put("PostalMandal", Utils.getString(mandalObj, "id"));
                requestJson.put("PostalVillage", Utils.getString(villageObj, "id"));
            } else {
                requestJson.put("AddressFlag", "N");
                if (courierCheckBox.isChecked()) {
                    // The area objects are reassigned here, so in this branch the postal spinner
                    // positions index the shared district array and the postal mandal and village
                    // arrays.
                    districtObj = districtsArray.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    mandalObj = postalMandalsArray.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                    villageObj = postalVillagesArray.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);
                    requestJson.put("PostalDoorNo", postalDoorNoET.getText().toString());
                    requestJson.put("PostalLocality", postalLocalityET.getText().toString());
                    requestJson.put("PostalPincode", postalPinET.getText().toString());
                    TraceUtils.logE(className, "Selected Postal JSONS: District: " + districtObj + "\nMandal: " + mandalObj + "\nVillage: " + villageObj);
                    requestJson.put("PostalDistrict", Utils.getString(districtObj, "id"));
                    requestJson.put("PostalMandal", Utils.getString(mandalObj, "id"));
                    requestJson.put("PostalVillage", Utils.getString(villageObj, "id"));
                } else {
                    requestJson.put("PostalDoorNo", perminantDoorNoET.getText().toString());
                    requestJson.put("PostalLocality", perminantLocalityET.getText().toString());
                    requestJson.put("PostalPincode", perminantPinET.getText().toString());
                    TraceUtils.logE(className, "Selected Postal JSONS: District: " + districtObj + "\nMandal: " + mandalObj + "\nVillage: " + villageObj);
                    requestJson.put("PostalDistrict", Utils.getString(districtObj, "id"));
                    requestJson.put("PostalMandal", Utils.getString(mandalObj, "id"));
                    requestJson.put("PostalVillage", Utils.getString(villageObj, "id"));
                }
            }


            // Both relationship spinners were filled from relationDetailsArray, each with its own
            // prompt at position 0, so one array serves both lookups.
            JSONObject relationWithInamDarObj = relationDetailsArray.getJSONObject(relationWithInamdarSpinner.getSelectedItemPosition() - 1);
            JSONObject relationWithApplicant = relationDetailsArray.getJSONObject(relationWithApplicantSpinner.getSelectedItemPosition() - 1);
            requestJson.put("relationShipInamdar", Utils.getString(relationWithInamDarObj, "id"));
            requestJson.put("relationshipApp", Utils.getString(relationWithApplicant, "id"));
            requestJson.put("natureOfInterests", natureOfInterestET.getText().toString());
            requestJson.put("revenueAmountPaid", revenueAmountET.getText().toString());
            // Land district and mandal come from the service-specific spinners. Choosing a real
            // entry in either of them clears inamLandDetails, so the entries below were added
            // under that selection.
            districtObj = districtsArray.getJSONObject(serviceSpecificDistrictSpinner.getSelectedItemPosition() - 1);
            mandalObj = serviceSpecificMandalsArray.getJSONObject(serviceSpecificMandalSpinner.getSelectedItemPosition() - 1);
            requestJson.put("landDistrict", Utils.getString(districtObj, "id"));
            requestJson.put("landMandal", Utils.getString(mandalObj, "id"));


            // Joins the entries into one string. Each entry's six fields are separated by "*" and
            // entries are separated by "$$", with no separator before the first entry. Two entries
            // give "A*B*C*D*E*F$$G*H*I*J*K*L", where the fields are village id, survey number,
            // land type, extent, units and nature of inam, in that order.
            String inamLandDetailsValues = "";
            for (SectionViewIOCField iocField : inamLandDetails) {
                inamLandDetailsValues = String.format("%s%s%s*%s*%s*%s*%s*%s", inamLandDetailsValues, TextUtils.isEmpty(inamLandDetailsValues) ? "" : "$$", iocField.getVillageId(), iocField.getSurveyNo(), iocField.getLandType(), iocField.getExtentOfLand(), iocField.getLandUnits(), iocField.getNatureOfInam());
            }

            requestJson.put("gridINAMLandsDetails", inamLandDetailsValues);
            requestJson.put("informantName", informantNameET.getText().toString());
            requestJson.put("informantEmail", informantEmailET.getText().toString());
            requestJson.put("informantMobileNo", informantMobileET.getText().toString());

            // showCharges writes each label as the rupee symbol, a space, then the amount;
            // removing that prefix leaves the plain number for the body.
            String rupeeSymbol = activity.getString(R.string.rupee_symbol) + " ";
            requestJson.put("serviceCharge", serviceChargeTV.getText().toString().replaceAll(rupeeSymbol, ""));
            requestJson.put("userCharge", userChargeTV.getText().toString().replaceAll(rupeeSymbol, ""));
            requestJson.put("postalCharge", deliveryChargeTV.getText().toString().replaceAll(rupeeSymbol, ""));
            requestJson.put("challanAmount", challanTV.getText().toString().replaceAll(rupeeSymbol, ""));
            requestJson.put("totalAmount", totalChargeTV.getText().toString().replaceAll(rupeeSymbol, ""));

            // Adds one key per upload registered in onCreateView, each carrying that upload's file
            // id.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                requestJson.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }
            TraceUtils.logE(className, "Complete Json for Inam lands Transaction number: \n" + requestJson.toString());
            String amountCharged = totalChargeTV.getText().toString().replaceAll(rupeeSymbol, "");
            // The serialised body, the amount and the service details travel together in
            // PaymentValues, along with the service type and action id that are set below.
            PaymentValues values = new PaymentValues();
            values.setAmountToBePaid(amountCharged);
            values.setBodyJson(requestJson.toString());
            values.setServiceNameValue(serviceTitle);
            values.setApplicationNumber(applicationNumberET.getText().toString());
            values.setServiceType("MESEVA");
            values.setActionId("58");
            activity.launchPaymentModeOptions(values);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    private void clearSameAsPostalCheck() {
        sameAsPostalCheckBox.setChecked(false);
    }

    /**
     * When the form is dirty, this returns whatever displayGoBackConfirmation returns; otherwise
     * it returns false.
     */
    @Override
    public boolean back() {
        if (isDirty())
            return displayGoBackConfirmation();
        else return false;
    }

    /**
     * Collects the primary applicant inputs in a fixed order and reduces them to one string
     * through getCurrentText. The snapshot and every later comparison use this same order, so
     * their strings can match.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewsArray = new ArrayList<>();
        viewsArray.add(applicantNameET);
        viewsArray.add(fatherNameET);
        viewsArray.add(relationWithInamdarSpinner);
        viewsArray.add(natureOfInterestET);
        viewsArray.add(revenueAmountET);
        viewsArray.add(inamdarRadioGroup);

        return getCurrentText(viewsArray);
    }

    /**
     * The form counts as changed when the primary fields differ from the snapshot, ignoring case,
     * or when the inherited isDirty flag was set after the informant step. An exception during the
     * check reports the form as unchanged.
     */
    public boolean isDirty() {
        try {
            final String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialFormData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    public boolean isSameAsPostalChecked() {
        return sameAsPostalCheckBox.isChecked();
    }

    /**
     * Once the activity exists, this reports the department and service titles to the host and
     * records the screen with AppAnalytic.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host context must be both a TAppFolio and a Parent.OnFragmentInteractionListener; if it
     * is not, either cast throws ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Routes every button and icon click. Each Continue validates its section and reveals the
     * next, the pay button re-runs every check, and the dialog's confirm button either deletes a
     * land or submits. The keyboard is hidden first on every click, and any exception ends the
     * handler without feedback.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int viewId = view.getId();
            // The date picker opens on today's date and reports back to onDateSet.
            if (viewId == R.id.et_dob) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, mYear, mMonth, mDay);
                datePickerDialog.show();
            } else if (viewId == R.id.userContinueButton) {
                if (!validateApplicantDetails())
                    return;
                userContinueButton.setVisibility(View.GONE);
                perminantAddressView.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.infoDocumentListIV) {
                activity.showDocumentListDialog(paymentResponseJson);
            } else if (viewId == R.id.addressContinueButton) {
                // The permanent and postal Continue buttons share one view id, so the tag set in
                // onCreateView decides which address is being confirmed.
                if (perminantAddressType.equalsIgnoreCase((String) view.getTag())) {
                    if (!validatePerminantAddress())
                        return;
                    perminantAddressContinueButton.setVisibility(View.GONE);
                    // Constants.showPostalAddress decides whether the courier and postal step
                    // appears at all. When it is off, the courier box is cleared and hidden, which
                    // runs onCourierCheckedChanged(false) and opens the informant section
                    // directly. The direct call covers the case where the box is already clear,
                    // since setChecked would then fire nothing.
                    if (Constants.showPostalAddress) {
                        postalAddressViewLayout.setVisibility(View.VISIBLE);
                        postalAddressDetailsLayout.setVisibility(View.VISIBLE);
                        showPostalAddressFields();
                    } else {
                        if (courierCheckBox.isChecked())
                            courierCheckBox.setChecked(false);
                        else onCourierCheckedChanged(courierCheckBox, false);
                        courierCheckBox.setVisibility(View.GONE);
                    }
                    // When the postal step is shown, the flow waits for the courier choice or
                    // the postal continue button before showing the informant details.
                    return;
                } else {
                    if (!validatePostalAddress())
                        return;
                    postalAddressContinueButton.setVisibility(View.GONE);
                }

                // Reached only after the postal step passes; opens the informant section.
                informantDetailsView.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.informantDetailContinueButton) {
                if (!validateInformantDetails())
                    return;
                // From here on, isDirty reports the form as changed regardless of the snapshot.
                isDirty = true;
                informantContinueButton.setVisibility(View.GONE);
                issueOccupantSpecificView.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.addMoreLandDetailsButton) {
                addInamLandEntry();
            } else if (viewId == R.id.issueOfInamLandDetailsContinueButton) {
                if (!validateInamLandDetails())
                    return;
                inamLandContinueButton.setVisibility(View.GONE);
                uploadProofsView.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.uploadDocContinueButton) {
                if (!isValidUploads())
                    return;
                uploadContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.continueSubmitTV) {
                // One dialog field serves both deletion and submission. A land entry as the tag
                // object means a delete was confirmed; no tag object means it is the submit
                // confirmation shown by showConfirmationDialog(null).
                activity.closeDialog(confirmDetailsDialog);
                if (confirmDetailsDialog.getTagObject() != null && confirmDetailsDialog.getTagObject() instanceof SectionViewIOCField) {
                    inamLandDetails.remove(confirmDetailsDialog.getTagObject());
                    refreshInamLandList();
                    if (inamLandDetails.isEmpty()) {
                        inamLandContinueButton.setVisibility(View.GONE);
                    }
                } else
                    submitApplication();
            } else if (viewId == R.id.proceedToPayButton) {
                // Re-validates every section in form order before paying, so edits made after a
                // section was passed are still caught. The first failing check shows its message
                // and stops.
                if (!validateApplicantDetails())
                    return;
                if (!validatePerminantAddress())
                    return;
                if (!validatePostalAddress())
                    return;
                if (!validateInformantDetails())
                    return;
                if (!validateInamLandDetails())
                    return;
                if (!isValidUploads())
                    return;
                if (!validatePaymentDetails())
                    return;
                // Without an application number, another lookup is requested and the confirmation
                // is not shown. onFinish case 501 fills the number field from a successful reply,
                // after which pay can be tapped again.
                if (TextUtils.isEmpty(applicationNumberET.getText().toString().trim()))
                    activity.getApplicationNumberDetails(1, inamLandServiceCode, true, this);
                else showConfirmationDialog(null);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the locale from the saved index on every call, then reuses the already inflated view if
     * there is one, so entered data survives when the view is requested again. On first creation
     * it binds every view and registers the two upload keys. It then fills the spinners with
     * placeholder arrays, starts the lookups, wires the search overlays and, last, snapshots the
     * primary fields for isDirty.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.setLocale(activity, activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // Returning the cached view skips all of the binding and network calls below.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_mee_seva_issue_of_occupancy_inam_land, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
        }
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle,true);
        View noteView = rootView.findViewById(R.id.noteView);
        TextView tvNote = noteView.findViewById(R.id.tvNote);
        tvNote.setText(Html.fromHtml(activity.getString(R.string.issue_occupancy_cert_note)));

        userViewInamLand = rootView.findViewById(R.id.userViewInamLand);
        informantDetailsView = rootView.findViewById(R.id.informantDetailsView);
        TextView tvTitle = informantDetailsView.findViewById(R.id.subTitleTV);
        tvTitle.setVisibility(View.VISIBLE);

        issueOccupantSpecificView = rootView.findViewById(R.id.issueOfOccupantSpecificView);
        perminantAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        postalAddressViewLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        userContinueButton = userViewInamLand.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        LinearLayout labelsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        // uploadKeyLabels is a static map on the application class. It is cleared and refilled
        // with this service's two keys before populateUploadLayout builds the upload rows and
        // before submitApplication reads the file ids.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("docKasaraPahani", new UploadFile("docKasaraPahani", activity.getString(R.string.label_upload_1954_55_kasara_pahani_or_74_75_pahani), R.string.label_upload_1954_55_kasara_pahani_or_74_75_pahani));
        GOTServicesApplication.uploadKeyLabels.put("docFamilyTree_RelationshipWithInamdhar", new UploadFile("docFamilyTree_RelationshipWithInamdhar", activity.getString(R.string.label_upload_family_tree_or_reln_with_inamdar), R.string.label_upload_family_tree_or_reln_with_inamdar));
        populateUploadLayout(labelsLayout);

        applicationNumberET = userViewInamLand.findViewById(R.id.appliationNumberET);
        natureOfInterestET = userViewInamLand.findViewById(R.id.natureOfHerIntrestET);
        revenueAmountET = userViewInamLand.findViewById(R.id.amountOfLandRevenueET);

        inamLandContinueButton = issueOccupantSpecificView.findViewById(R.id.issueOfInamLandDetailsContinueButton);
        addMoreLandButton = issueOccupantSpecificView.findViewById(R.id.addMoreLandDetailsButton);
        inamLandDetailLabels = issueOccupantSpecificView.findViewById(R.id.inamLandDetailLabels);
        inamLandContinueButton.setOnClickListener(this);
        addMoreLandButton.setOnClickListener(this);

        serviceSpecificDistrictSpinner = issueOccupantSpecificView.findViewById(R.id.districtSpinnerServiceSpecific);
        landTypeSpinner = issueOccupantSpecificView.findViewById(R.id.landTypeSpinner);
        landUnitsSpinner = issueOccupantSpecificView.findViewById(R.id.landUnitsSpinner);
        surveyNoET = issueOccupantSpecificView.findViewById(R.id.surveyNumberET);
        extentOfLandET = issueOccupantSpecificView.findViewById(R.id.extentOfLandET);
        restrictExtentDecimals(extentOfLandET);
        natureOfLandET = issueOccupantSpecificView.findViewById(R.id.natureOfLandET);


        // onItemSelected checks these tags before touching the service-specific lists.
        serviceSpecificDistrictSpinner.setTag(serviceSpecificType);
        serviceSpecificDistrictSpinner.setOnItemSelectedListener(this);
        serviceSpecificMandalSpinner = issueOccupantSpecificView.findViewById(R.id.mandalSpinnerServiceSpecific);
        serviceSpecificMandalSpinner.setTag(serviceSpecificType);
        serviceSpecificMandalSpinner.setOnItemSelectedListener(this);
        serviceSpecificVillageSpinner = issueOccupantSpecificView.findViewById(R.id.villageSpinnerServiceSpecific);
        serviceSpecificVillageSpinner.setTag(serviceSpecificType);
        serviceSpecificVillageSpinner.setOnItemSelectedListener(this);

        applicantNameET = userViewInamLand.findViewById(R.id.applicantNameET);
        fatherNameET = userViewInamLand.findViewById(R.id.fatherNameET);
        informantNameET = informantDetailsView.findViewById(R.id.informantNameET);
        relationWithInamdarSpinner = userViewInamLand.findViewById(R.id.relationShipWithInamdarSpinner);
        relationWithApplicantSpinner = informantDetailsView.findViewById(R.id.relationShipWithApplicantSpinner);
        informantMobileET = informantDetailsView.findViewById(R.id.informantMobileNumberET);
        informantEmailET = informantDetailsView.findViewById(R.id.informantEmailET);
        informantContinueButton = informantDetailsView.findViewById(R.id.informantDetailContinueButton);
        informantContinueButton.setOnClickListener(this);

        inamdarRadioGroup = userViewInamLand.findViewById(R.id.radioGroupInamdarYesNo);

        perminantDoorNoET = perminantAddressView.findViewById(R.id.doorNumETPerminant);
        perminantPinET = perminantAddressView.findViewById(R.id.pinETPerminant);
        perminantPinET.setTag(perminantAddressType);
        perminantLocalityET = perminantAddressView.findViewById(R.id.localityETPerminant);

        deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);
        postalDoorNoET = postalAddressView.findViewById(R.id.doorNumET);
        postalPinET = postalAddressView.findViewById(R.id.pinET);
        postalPinET.setTag("postal");
        postalLocalityET = postalAddressView.findViewById(R.id.localityET);
        tvTitle = postalAddressView.findViewById(R.id.titleTV);
        tvTitle.setText(activity.getString(R.string.mee_seva_postal_addr_details));

        perminantDistrictSpinner = perminantAddressView.findViewById(R.id.districtSpinnerPerminant);
        perminantDistrictSpinner.setTag(perminantAddressType);
        perminantDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        postalDistrictSpinner.setTag("postal");
        postalDistrictSpinner.setOnItemSelectedListener(this);

        perminantMandalSpinner = perminantAddressView.findViewById(R.id.mandalSpinnerPerminant);
        perminantMandalSpinner.setTag(perminantAddressType);
        perminantMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
        postalMandalSpinner.setTag("postal");
        postalMandalSpinner.setOnItemSelectedListener(this);

        // The permanent village spinner gets a listener, so onItemSelected can uncheck
        // same-as-postal when it changes; the postal village spinner gets none.
        perminantVillageSpinner = perminantAddressView.findViewById(R.id.villageSpinnerPerminant);
        perminantVillageSpinner.setOnItemSelectedListener(this);

        // Only the three permanent text fields get the watcher. The postal fields are written by
        // copyPerminantToPostal, and a watcher on them would uncheck the box during the copy.
        addAddressChangeWatcher(perminantDoorNoET);
        addAddressChangeWatcher(perminantPinET);
        addAddressChangeWatcher(perminantLocalityET);

        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);
        perminantAddressContinueButton = perminantAddressView.findViewById(R.id.addressContinueButton);
        perminantAddressContinueButton.setTag(perminantAddressType);
        perminantAddressContinueButton.setOnClickListener(this);
        postalAddressContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPostalCheckBox = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        postalAddressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        // The "postal" tag here is the value onClick tells apart from perminantAddressType on the
        // shared continue button id.
        postalAddressContinueButton.setTag("postal");
        postalAddressContinueButton.setOnClickListener(this);

        serviceChargeTV = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeTV = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeTV = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeTV = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanTV = paymentDetailsView.findViewById(R.id.challanTV);

        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);
        ImageView infoDocumentsTV = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        infoDocumentsTV.setOnClickListener(this);

        Button proceedPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedPayButton.setOnClickListener(this);

        // The application-number and district lookups start here, and fetchRelationships below
        // starts the third. Their replies replace the placeholder spinner contents that are set
        // further down.
        activity.getApplicationNumberDetails(1, inamLandServiceCode, true, this);
        activity.getMeesevaDistrictDetails(this);

        courierCheckBox = postalAddressViewLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // Toggling courier fetches charges and shows or hides the postal step through
        // onCourierCheckedChanged.
        courierCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCourierCheckedChanged(compoundButton, isChecked));

        sameAsPostalCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onSameAsPostalCheckedChanged(compoundButton, isChecked));

        // Placeholder arrays give every spinner at least its prompt entry until the lookups
        // return. The land type and unit spinners keep these arrays, which addInamLandEntry
        // indexes again to read the chosen labels.
        Utils.setSpinnerValues(activity, landTypeSpinner, getResources().getStringArray(R.array.array_select_land_type));
        Utils.setSpinnerValues(activity, landUnitsSpinner, getResources().getStringArray(R.array.array_select_land_units));
        Utils.setSpinnerValues(activity, relationWithApplicantSpinner, getResources().getStringArray(R.array.array_select_select_relationship_with_applicant));
        Utils.setSpinnerValues(activity, relationWithInamdarSpinner, getResources().getStringArray(R.array.array_select_relationship_with_inamdar));

        Utils.setSpinnerValues(activity, perminantDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, serviceSpecificDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));

        Utils.setSpinnerValues(activity, perminantMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, serviceSpecificMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));

        Utils.setSpinnerValues(activity, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, serviceSpecificVillageSpinner, getResources().getStringArray(R.array.array_select_village));

        Utils.setSpinnerValues(activity, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        // The applicant name is prefilled from the stored first name before the snapshot is taken,
        // so the prefill alone does not make the form dirty.
        applicantNameET.setText(apiDao.getString("firstname", ""));
        fetchRelationships();

        applicantNameET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherNameET.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on these five fields triggers their section buttons through onEditorAction.
        setOnEditorActionListner(perminantPinET);
        setOnEditorActionListner(postalPinET);
        setOnEditorActionListner(revenueAmountET);
        setOnEditorActionListner(informantEmailET);
        setOnEditorActionListner(natureOfLandET);

        // Each overlay view carries its spinner's id as its tag, so the shared onClickListener can
        // find that spinner and open the search list for it.
        View districtSpinnerPerminantTras = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        districtSpinnerPerminantTras.setTag(perminantDistrictSpinner.getId());
        districtSpinnerPerminantTras.setOnClickListener(onClickListener);

        View mandalSpinnerPerminantTras = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        mandalSpinnerPerminantTras.setTag(perminantMandalSpinner.getId());
        mandalSpinnerPerminantTras.setOnClickListener(onClickListener);

        View villageSpinnerPerminantTras = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        villageSpinnerPerminantTras.setTag(perminantVillageSpinner.getId());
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

        View relationShipWithApplicantSpinnerTrans = rootView.findViewById(R.id.relationShipWithApplicantSpinnerTrans);
        relationShipWithApplicantSpinnerTrans.setTag(relationWithApplicantSpinner.getId());
        relationShipWithApplicantSpinnerTrans.setOnClickListener(onClickListener);

        View relationShipWithInamdarSpinnerTrans = rootView.findViewById(R.id.relationShipWithInamdarSpinnerTrans);
        relationShipWithInamdarSpinnerTrans.setTag(relationWithInamdarSpinner.getId());
        relationShipWithInamdarSpinnerTrans.setOnClickListener(onClickListener);

        View districtSpinnerServiceSpecificTrans = rootView.findViewById(R.id.districtSpinnerServiceSpecificTrans);
        districtSpinnerServiceSpecificTrans.setTag(serviceSpecificDistrictSpinner.getId());
        districtSpinnerServiceSpecificTrans.setOnClickListener(onClickListener);

        View mandalSpinnerServiceSpecificTrans = rootView.findViewById(R.id.mandalSpinnerServiceSpecificTrans);
        mandalSpinnerServiceSpecificTrans.setTag(serviceSpecificMandalSpinner.getId());
        mandalSpinnerServiceSpecificTrans.setOnClickListener(onClickListener);

        View villageSpinnerServiceSpecificTrans = rootView.findViewById(R.id.villageSpinnerServiceSpecificTrans);
        villageSpinnerServiceSpecificTrans.setTag(serviceSpecificVillageSpinner.getId());
        villageSpinnerServiceSpecificTrans.setOnClickListener(onClickListener);

        // Taken last, after the prefill and the placeholder spinners, so the snapshot matches the
        // form as first shown.
        initialFormData = getViewsDataForPrimary();
        return rootView;
    }

    /**
     * Formats the picked date as day/month/year, making the month one-based, then parses it and
     * today's date with the same pattern. Both are passed to printDifference, with the picked date
     * as start and today as end. For example, picking day 5 of month index 2 gives "5/3/" plus the
     * year, which the dd/MM/yyyy pattern still parses.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        String selectedDate = day + "/" + (month + 1) + "/" + year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDate = sdf.format(new Date());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date date1 = format.parse(currentDate);
            Date date2 = format.parse(selectedDate);
            printDifference(date2, date1);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Errors for request 501 go through showResDescMsg with the flag set; errors for every other
     * request are shown as a toast.
     */
    @Override
    public void onError(String error, int actionId) {
        try {
            if (actionId == 501) {
                activity.showResDescMsg(error, true);
            } else {
                activity.showToast(activity, error);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Dispatches each reply by its request id. Each branch treats resCode "000" as success and
     * otherwise shows resDesc. A null result is ignored, and a parse failure is only logged.
     */
    @Override
    public void onFinish(Object result, int actionId) {
        switch (actionId) {
            // On success, the application number fills the number field. Any other code is
            // reported through Utils as a service block, and its description is shown.
            case 501:
                try {
                    if (result != null) {
                        paymentResponseJson = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(paymentResponseJson.optString("resCode")))
                            setApplicationNumber(Utils.getString(paymentResponseJson, "applicationNo"));
                        else {
                            Utils.logServiceBlockToFirebase(activity, serviceTitle);
                            activity.showResDescMsg(paymentResponseJson, "resDesc", true);
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
                break;
            case 502:
                if (result != null) {
                    try {
                        TraceUtils.logE(className, "District list: " + result.toString());
                        JSONObject mJsonObject = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(mJsonObject.optString("resCode"))) {
                            districtsArray = mJsonObject.optJSONArray("districtdetails");
                            List<String> districts = Utils.getStringListFromJson(districtsArray, "name");
                            // The same district list, with its prompt, feeds all three district
                            // spinners. That is why districtsArray is indexed for permanent,
                            // postal and land lookups alike.
                            districts.add(0, activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, perminantDistrictSpinner, districts);
                            Utils.setSpinnerValues(activity, postalDistrictSpinner, districts);
                            Utils.setSpinnerValues(activity, serviceSpecificDistrictSpinner, districts);
                        } else {
                            activity.showResDescMsg(mJsonObject, "resDesc");
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                }
                break;
            // Mandal replies: 503 fills the permanent spinner, 504 the postal one and 10 the land
            // one. Each stores its own array, so later lookups index the right list.
            case 503:
            case 504:
            case 10:
                if (result != null) {
                    try {
                        TraceUtils.logE(className, "Mandal list: " + result.toString());
                        JSONObject mJsonObject = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(mJsonObject.optString("resCode"))) {
                            List<String> mandals;
                            if (actionId == 503) {
                                perminantMandalsArray = mJsonObject.optJSONArray("mandals");
                                mandals = Utils.getStringListFromJson(perminantMandalsArray, "name");
                                mandals.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, perminantMandalSpinner, mandals);
                            } else if (actionId == 504) {
                                postalMandalsArray = mJsonObject.optJSONArray("mandals");
                                mandals = Utils.getStringListFromJson(postalMandalsArray, "name");
                                mandals.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, postalMandalSpinner, mandals);
                            } else {
                                serviceSpecificMandalsArray = mJsonObject.optJSONArray("mandals");
                                mandals = Utils.getStringListFromJson(serviceSpecificMandalsArray, "name");
                                mandals.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, serviceSpecificMandalSpinner, mandals);
                            }
                        } else {
                            activity.showResDescMsg(mJsonObject, "resDesc");
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                }
                break;
            // Village replies follow the same pattern: 505 permanent, 506 postal and 9 land.
            case 505:
            case 506:
            case 9:
                if (result == null) {
                    return;
                }
                try {
                    TraceUtils.logE(className, "Village list: " + result.toString());
                    JSONObject mJsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(mJsonObject.optString("resCode"))) {
                        List<String> villages;
                        if (actionId == 505) {
                            perminantVillagesArray = mJsonObject.optJSONArray("villages");
                            villages = Utils.getStringListFromJson(perminantVillagesArray, "name");
                            villages.add(0, activity.getString(R.string.select_village));
                            Utils.setSpinnerValues(activity, perminantVillageSpinner, villages);
                        } else if (actionId == 506) {
                            postalVillagesArray = mJsonObject.optJSONArray("villages");
                            villages = Utils.getStringListFromJson(postalVillagesArray, "name");
                            villages.add(0, activity.getString(R.string.select_village));
                            Utils.setSpinnerValues(activity, postalVillageSpinner, villages);
                        } else {
                            serviceSpecificVillagesArray = mJsonObject.optJSONArray("villages");
                            villages = Utils.getStringListFromJson(serviceSpecificVillagesArray, "name");
                            villages.add(0, activity.getString(R.string.select_village));
                            Utils.setSpinnerValues(activity, serviceSpecificVillageSpinner, villages);
                        }
                    } else {
                        activity.showResDescMsg(mJsonObject, "resDesc");
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
                break;
            case 8:
                try {
                    if (result != null) {
                        TraceUtils.logE(className, "Relations list: " + result.toString());
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // One relationship array backs both spinners. Two separate lists are
                            // built because each spinner gets a different prompt at position 0.
                            relationDetailsArray = jsonObject.optJSONArray("relationDetail");
                            List<String> inamdarRelations = Utils.getStringListFromJson(relationDetailsArray, "name");
                            inamdarRelations.add(0, activity.getString(R.string.select_relationship_with_inamdar));
                            List<String> applicantRelations = Utils.getStringListFromJson(relationDetailsArray, "name");
                            applicantRelations.add(0, activity.getString(R.string.select_relationship_with_applicant));
                            Utils.setSpinnerValues(activity, relationWithInamdarSpinner, inamdarRelations);
                            Utils.setSpinnerValues(activity, relationWithApplicantSpinner, applicantRelations);
                        } else {
                            activity.showResDescMsg(jsonObject, "resDesc");
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
                break;
            // Reply to the latest charges request; showCharges fills the labels from it.
            case 7:
                try {
                    if (result != null) {
                        JSONObject mJsonObject = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(mJsonObject.optString("resCode"))) {
                            showCharges(mJsonObject);
                        } else {
                            activity.showResDescMsg(mJsonObject, "resDesc");
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
                break;

        }
    }

    /**
     * Re-reports the titles each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
    }

    /**
     * Handles spinner changes. Lists below the changed level are reset to placeholders, and a real
     * choice requests the next level. Android also calls this for initial selections, which at
     * position 0 only reset the dependent spinners. Codes are read by position minus one, so a
     * district at position 4 uses districtsArray index 3.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            TraceUtils.logE(className, "Spinner position: " + i + ", id: " + l + ", TAG: " + adapterView.getTag());

            // A delivery-type change recomputes the code, which also depends on the courier box,
            // and refetches the charges.
            if (adapterView.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryTypeCode = getDeliveryTypeCode();
                fetchDeliveryCharges(deliveryTypeCode);
            } else if (adapterView.getId() == R.id.districtSpinnerPerminant) {
                Utils.setSpinnerValues(activity, perminantMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                // Any change to the permanent district unchecks same-as-postal, so the postal copy
                // is not left holding an old permanent area.
                clearSameAsPostalCheck();
                if (i > 0) {
                    JSONObject mJsonObject = (JSONObject) districtsArray.get(i - 1);
                    String mCode = Utils.getString(mJsonObject, "id");
                    activity.getMeesevaMandalDetails(mCode, 503, this);
                }
            } else if (adapterView.getId() == R.id.districtSpinnerServiceSpecific) {
                if (serviceSpecificType.equalsIgnoreCase((String) adapterView.getTag())) {
                    Utils.setSpinnerValues(activity, serviceSpecificMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, serviceSpecificVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (i > 0) {
                    if (serviceSpecificType.equalsIgnoreCase((String) adapterView.getTag())) {
                        JSONObject mJsonObject = (JSONObject) districtsArray.get(i - 1);
                        String mCode = Utils.getString(mJsonObject, "id");
                        activity.getMeesevaMandalDetails(mCode, 10, this);
                        // Land entries are cleared because each stores a village id from the
                        // previous lists, while submitApplication sends the current district and
                        // mandal for all of them.
                        inamLandDetails.clear();
                        refreshInamLandList();
                    }
                }
            } else if (adapterView.getId() == R.id.districtSpinner) {
                // While same-as-postal is checked, the postal lists were copied from the permanent
                // ones, so resetting or refetching here would discard them. This guard also covers
                // the district change made by copyPerminantToPostal itself.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (i > 0 && !isSameAsPostalChecked()) {
                    JSONObject mJsonObject = (JSONObject) districtsArray.get(i - 1);
                    String mCode = Utils.getString(mJsonObject, "id");
                    activity.getMeesevaMandalDetails(mCode, 504, this);
                }
                return;
            } else if (adapterView.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(activity, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                clearSameAsPostalCheck();
                if (i > 0) {
                    String districtCode = Utils.getString((JSONObject) districtsArray.get(perminantDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalCode = Utils.getString((JSONObject) perminantMandalsArray.get(perminantMandalSpinner.getSelectedItemPosition() - 1), "id");
                    activity.getMeesevaVillageDetails(districtCode, mandalCode, 505, this);
                }
            } else if (adapterView.getId() == R.id.mandalSpinnerServiceSpecific) {
                if (serviceSpecificType.equalsIgnoreCase((String) adapterView.getTag())) {
                    Utils.setSpinnerValues(activity, serviceSpecificVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (i > 0) {
                    if (serviceSpecificType.equalsIgnoreCase((String) adapterView.getTag())) {
                        String districtCode = Utils.getString((JSONObject) districtsArray.get(serviceSpecificDistrictSpinner.getSelectedItemPosition() - 1), "id");
                        String mandalCode = Utils.getString((JSONObject) serviceSpecificMandalsArray.get(serviceSpecificMandalSpinner.getSelectedItemPosition() - 1), "id");
                        activity.getMeesevaVillageDetails(districtCode, mandalCode, 9, this);
                        inamLandDetails.clear();
                        refreshInamLandList();
                    }
                }
            } else if (adapterView.getId() == R.id.mandalSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                // The codes are computed even when same-as is checked, but the village request
                // only goes out when it is not.
                if (i > 0) {
                    String districtCode = Utils.getString((JSONObject) districtsArray.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalCode = Utils.getString((JSONObject) postalMandalsArray.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");
                    if (!isSameAsPostalChecked())
                        activity.getMeesevaVillageDetails(districtCode, mandalCode, 506, this);
                }
            } else if (adapterView.getId() == R.id.villageSpinnerPerminant) {
                // A permanent village change only unchecks same-as-postal; villages are the lowest
                // level, so nothing further is fetched.
                clearSameAsPostalCheck();
            }


        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Counts whole days from start to end by dividing the millisecond gap by 86,400,000, using
     * integer division. So 1.5 days counts as 1, and anything under a day counts as 0. A result of
     * zero or less shows a toast.
     */
    public void printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        final long daysInMilli = 1000 * 60 * 60 * 24;
        long elapsedDays = different / daysInMilli;
        TraceUtils.logE(className, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        if (elapsedDays <= 0) {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }

    }

    /**
     * Clears the land entry fields but keeps the district and mandal, so more lands in the same
     * mandal can be added without reselecting them. Resetting the village spinner does not clear
     * the list, because onItemSelected has no branch for the service-specific village spinner.
     */
    public void resetInamLandEntryValues() {
        serviceSpecificVillageSpinner.setSelection(0);
        landTypeSpinner.setSelection(0);
        landUnitsSpinner.setSelection(0);
        surveyNoET.setText("");
        extentOfLandET.setText("");
        natureOfLandET.setText("");
    }

    /**
     * Search results arrive here. The position is applied to the spinner the search was opened
     * for, which fires onItemSelected for it when the position changes.
     */
    @Override
    public void selectedPosition(Integer position, Spinner selectedSpinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (selectedSpinner != null)
            selectedSpinner.setSelection(position);
    }

    /**
     * Wraps onEditorAction so it knows which EditText raised the action.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> onEditorAction(editText, textView, actionId, keyEvent));
    }

    /**
     * Creates a new dialog each time and stores it in confirmDetailsDialog for onClick to close
     * and inspect. With a land entry, the dialog is set up as a delete confirmation that carries
     * that entry. With null, none of that is set, and onClick treats the confirm tap as a submit.
     */
    public void showConfirmationDialog(SectionViewIOCField inamLandField) {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        if (inamLandField != null) {
            confirmDetailsDialog.setTitle(activity.getString(R.string.confirmation));
            confirmDetailsDialog.setBody(activity.getString(R.string.confirmation_delete));
            confirmDetailsDialog.setButtonNegative(activity.getString(R.string.no));
            confirmDetailsDialog.setButtonPositive(activity.getString(R.string.yes));
            confirmDetailsDialog.setTagObject(inamLandField);
            confirmDetailsDialog.setPositiveButtonTag(activity.getString(R.string.tag_delete));
        }
        confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }


}
