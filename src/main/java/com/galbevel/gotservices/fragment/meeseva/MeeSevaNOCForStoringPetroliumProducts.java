/*
 * Drives a single-screen application form for a no-objection certificate to store petroleum
 * products, revealing its sections one after another as each passes validation: applicant,
 * permanent address, optional courier address, premises and licence, imported and stored
 * quantities, informant, uploads and payment. Cascading district, mandal and village spinners,
 * relationship and licence-type lists, and delivery charges are all fetched through HTTPPostTask
 * or the host, and every reply comes back through onFinish, where a request code picks the array
 * and spinner to fill. The JSON arrays kept in fields must stay index-aligned with their spinners,
 * which carry a prompt at position 0, so each lookup subtracts one. Submission gathers every field
 * into one JSON body and hands it, with the displayed total, to the host's payment flow.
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
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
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

public class MeeSevaNOCForStoringPetroliumProducts extends Parent implements
        AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener, SpinnerCallback {

    /**
     * Tag values that tell the paired address and premises widgets apart, because both address
     * sections reuse the same layout ids and onClick and onItemSelected branch on the tag.
     */
    private final String permanentType = "perminant", serviceSpecificType = "serviceSpecific";
    /**
     * Service code sent in the delivery-charge request and in the submitted application body.
     */
    private final String serviceName = "PETROLEUM_NOC";
    private final String logTag = MeeSevaNOCForStoringPetroliumProducts.class.getName();
    /**
     * Tag on the imported-quantity continue button; the stored-quantity button shares its layout
     * id but carries a different tag, so onClick compares against this value.
     */
    private final String importedType = "imported";
    private TAppFolio app;
    private OnFragmentInteractionListener listener;
    private Spinner serviceDistrictSpinner, serviceMandalSpinner, serviceVillageSpinner, licenceTypeSpinner, permanentDistrictSpinner,
            permanentMandalSpinner, permanentVillageSpinner, deliveryTypeSpinner, postalDistrictSpinner, postalMandalSpinner, postalVillageSpinner,
            relationshipSpinner;
    /**
     * Section containers that start hidden (apart from the applicant view) and are made visible in
     * sequence by the continue buttons in onClick.
     */
    private View rootView, premisesView, permanentAddressView, postalAddressView, uploadProofsView, paymentDetailsView, informantDetailsView,
            importedPetroleumView, storedPetroleumView, postalAddressLayoutView;
    /**
     * Server lists backing the spinners; element i of each array matches spinner position i + 1
     * because a prompt string is inserted at index 0 before the list is shown.
     */
    private JSONArray districtsArray, serviceMandalsArray, serviceVillagesArray, permanentMandalsArray, permanentVillagesArray,
            licenceTypesArray, relationsArray, postalMandalsArray, postalVillagesArray;
    private CheckBox sameAsPermanentCheckBox, courierCheckBox;
    private Button userContinueButton, permanentAddressContinueButton, postalContinueButton, premisesContinueButton, uploadContinueButton,
            importedContinueButton, storedContinueButton, informantContinueButton;
    private TextView serviceChargeTV, deliveryChargeTV, totalChargeTV, userChargeTV, challanTV, charactersRemainingTV;
    private EditText applicationNumberET, aadhaarET, applicantNameET, applicantCallingET, fatherHusbandNameET, mobileNumberET, servicePinET,
            psJurisdictionET, nearestRailwayStationET, surveyNumberET, licenceNumberET, licenceHeldCountET, importedAIBQuantityET, importedANIBET,
            importedATotalET, importedBQuantityET, importedBNIBET, importedBTotalET, importedCQuantityET, importedCNIBET, importedCTotalET,
            importedTotalET, storedAIBQuantityET, storedANIBET, storedATotalET, storedBIBET, storedBNIBET, storedBTotalET, storedCIBET,
            storedCNIBET, storedCTotalET, storedTotalET, permanentDoorNoET, permanentPinET, permanentLocalityET, postalDoorNoET, postalPinET,
            postalLocalityET, informantNameET, informantMobileET, informantEmailET;
    private LinearLayout informantLayout;
    private JSONObject documentListJson;
    private SpinnerCallback spinnerCallback;
    private APIDao apiDao;
    private int serviceId;
    /**
     * deliveryTypeCode holds "01" when no courier is wanted and "02" or "03" for the first or
     * second courier option; getDeliveryTypeCode recomputes it from the widgets.
     */
    private String serviceTitle, deliveryTypeCode = "01", departmentTitle;
    /**
     * Snapshot of the applicant fields taken at the end of onCreateView, compared by isDirty to
     * detect edits.
     */
    private String initialData = "";
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Shared by the transparent overlay views laid over the spinners; each overlay's tag holds the
     * id of the spinner it covers, set near the end of onCreateView.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag must be an Integer spinner id; any other tag makes the cast throw, and
                // the exception is only logged.
                int resourceId = (int) view.getTag();
                Spinner spinner = rootView.findViewById(resourceId);
                if (spinner != null) {
                    // Position 0 is the prompt text, so it doubles as the title passed to the
                    // search screen.
                    Object adapterObject = spinner.getItemAtPosition(0);
                    if (adapterObject != null) {
                        CustomSpinnerAdapter customAadharSpinnerAdapter = (CustomSpinnerAdapter) spinner
                                .getAdapter();
                        List<String> spinnerArrayList = customAadharSpinnerAdapter.getItems();
                        JSONArray initialDataForSearch = Utils.getJsonArrayFromStringArrayList(spinnerArrayList);
                        // The fragment itself is passed as the callback, so a pick made in the
                        // search comes back through selectedPosition, which moves this spinner to
                        // that index.
                        app.launchSearch(adapterObject.toString(), initialDataForSearch, spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    public MeeSevaNOCForStoringPetroliumProducts() {
        // Required empty public constructor
    }

    /**
     * Keeps the remaining-characters label under the licence-count field current after every edit.
     */
    private void watchCharacterCount(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRemainingCharacters();
            }

        });

    }

    /**
     * Any edit to a permanent address text field clears the same-as-permanent box, so postal data
     * copied earlier cannot go stale unnoticed.
     */
    private void watchAddressFieldChanges(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                uncheckSameAsPermanent();
            }

        });
    }

    /**
     * Cuts the decimal part of a quantity field to two digits and recomputes all totals after each
     * change.
     */
    private void restrictToTwoDecimals(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        final String str = s.toString();
                        int index = str.indexOf( "." );

                        // Example: "12.345" has its dot at index 2, its length 6 exceeds 5, so the
                        // text becomes "12.34". setText re-enters this watcher, but the shortened
                        // text no longer exceeds the limit, so the recursion stops after one pass.
                        if(index != -1 && s.length() > ( index + 3 ))
                        {
                            CharSequence newVal = s.subSequence( 0, index + 3 );
                            editText.setText(newVal);
                            TraceUtils.logE("NOC Petroleum", "NOC Petroleum: onTextChanged updated text: " + newVal);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the one caused by the truncating setText, so
                // totals always reflect the shown digits.
                updateAmountTotals();
            }

        });
    }

    private void updateRemainingCharacters() {
        // Counts down from 200; for example 12 typed characters leave 188, and text longer than
        // 200 characters yields a negative number.
        int remainingCharacters = 200 - licenceHeldCountET.getText().toString().length();
        charactersRemainingTV.setText(String.format(Locale.US, "%s %d", app.getString(R.string.mee_seva_prompt_characters_remaining), remainingCharacters));
    }

    /**
     * Each class total is the sum of its two inputs, formatted through Double.toString, so 10.25
     * and 5.5 give "15.75" and two empty fields give "0.0".
     */
    private void updateAmountTotals() {
        importedATotalET.setText(String.format("%s", getAmount(importedAIBQuantityET) + getAmount(importedANIBET)));
        importedBTotalET.setText(String.format("%s", getAmount(importedBQuantityET) + getAmount(importedBNIBET)));
        importedCTotalET.setText(String.format("%s", getAmount(importedCQuantityET) + getAmount(importedCNIBET)));
        storedATotalET.setText(String.format("%s", getAmount(storedAIBQuantityET) + getAmount(storedANIBET)));
        storedBTotalET.setText(String.format("%s", getAmount(storedBIBET) + getAmount(storedBNIBET)));
        storedCTotalET.setText(String.format("%s", getAmount(storedCIBET) + getAmount(storedCNIBET)));
        // The grand totals read the class totals just written above, so these two lines must stay
        // after the six class lines. The total fields have no watcher attached, which is why
        // setting them here does not loop back into this method.
        importedTotalET.setText(String.format("%s", getAmount(importedATotalET) + getAmount(importedBTotalET) + getAmount(importedCTotalET)));
        storedTotalET.setText(String.format("%s", getAmount(storedATotalET) + getAmount(storedBTotalET) + getAmount(storedCTotalET)));
    }

    /**
     * Mirrors the permanent address into the postal section and locks it; called only while the
     * same-as-permanent box is checked, which also stops onItemSelected from resetting the postal
     * mandal and village lists this method fills.
     */
    private void copyPermanentToPostal() {
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());
        // The postal arrays now refer to the same JSONArray objects as the permanent ones, so the
        // copied spinner positions map to the same entries when submitted.
        postalMandalsArray = permanentMandalsArray;
        List<String> strings = Utils.getStringListFromJson(postalMandalsArray, "name");
        strings.add(0, app.getString(R.string.select_mandal));
        Utils.setSpinnerValues(app, postalMandalSpinner, strings);
        // The mandal list must be installed before the selection is set, otherwise the permanent
        // position could exceed the placeholder list's size.
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());
        postalVillagesArray = permanentVillagesArray;
        List<String> veagesStrings = Utils.getStringListFromJson(postalVillagesArray, "name");
        veagesStrings.add(0, app.getString(R.string.select_village));
        Utils.setSpinnerValues(app, postalVillageSpinner, veagesStrings);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());
        postalDoorNoET.setText(permanentDoorNoET.getText().toString());
        postalPinET.setText(permanentPinET.getText().toString());
        postalLocalityET.setText(permanentLocalityET.getText().toString());
        setPostalFieldsEnabled(false);
    }

    private void setPostalFieldsEnabled(boolean enabled) {
        postalDistrictSpinner.setEnabled(enabled);
        postalMandalSpinner.setEnabled(enabled);
        postalVillageSpinner.setEnabled(enabled);
        postalDoorNoET.setEnabled(enabled);
        postalPinET.setEnabled(enabled);
        postalLocalityET.setEnabled(enabled);
    }

    /**
     * Fetches relationship choices once; a non-empty relationsArray skips the request. The reply
     * arrives in onFinish under request code 8.
     */
    private void loadRelationships() {
        if(relationsArray == null || relationsArray.length() <= 0) {
            String url = Utils.getPropertyValue(app, "domain");

            HTTPPostTask task = new HTTPPostTask(app, this);
            task.setSignatureEnable(true);
            // The cache key is specific to this list, so the reply can be reused without colliding
            // with other cached lists.
            task.setCacheType(1);
            task.setCacheParam("meeseva_issue_of_occupancy_relationships");
            Item headers = APIConstants.getReqHeaders(app);
            headers.setAttribute("Service", "meseva");
            headers.setAttribute("Action", 55);
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            task.setHeaders(headers);
            TraceUtils.logE(logTag, "Request Headers: " + headers);
            task.setContentType("application/json");

            JSONObject jsonObject = new JSONObject();
            try {
                // The current time in milliseconds serves as the transaction id sent with each
                // request.
                jsonObject.put("tid", "" + System.currentTimeMillis());
                jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                jsonObject.put("channel", "ANDROID");
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }

            String body = jsonObject.toString();
            task.userRequest(app.getString(R.string.please_wait), 8, url, body);
        }
    }

    /**
     * Mapping: courier unchecked or spinner at the prompt gives "01"; position 1 gives "02";
     * position 2 gives "03". Any higher position leaves the previous code in place, because
     * neither inner branch runs.
     */
    private String getDeliveryTypeCode() {
        if(courierCheckBox.isChecked() && deliveryTypeSpinner.getSelectedItemPosition() != 0) {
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
     * Asks for the fee breakdown for the given delivery type; the reply is handled in onFinish
     * under request code 7, which fills the payment section that validateTotalCharge later checks.
     */
    private void requestDeliveryCharges(String deliveryType) {
        String url = Utils.getPropertyValue(app, "domain");

        HTTPPostTask task = new HTTPPostTask(app, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", 5);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("Service", serviceName);
            jsonObject.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String body = jsonObject.toString();
        task.userRequest(app.getString(R.string.please_wait), 7, url, body);
    }

    /**
     * Fetches licence types once, like loadRelationships; a non-empty licenceTypesArray skips the
     * call. The reply is handled under request code 11.
     */
    private void loadLicenceTypes() {
        if(licenceTypesArray == null || licenceTypesArray.length() <= 0) {
            String url = Utils.getPropertyValue(app, "domain");

            HTTPPostTask task = new HTTPPostTask(app, this);
            task.setSignatureEnable(true);
            task.setCacheType(1);
            task.setCacheParam("meeseva_noc_petrol_type_of_licence");
            Item headers = APIConstants.getReqHeaders(app);
            headers.setAttribute("Service", "meseva");
            headers.setAttribute("Action", 54);
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            task.setHeaders(headers);
            TraceUtils.logE(logTag, "Request Headers: " + headers);
            task.setContentType("application/json");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tid", "" + System.currentTimeMillis());
                jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                jsonObject.put("channel", "ANDROID");
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }

            String body = jsonObject.toString();
            task.userRequest(app.getString(R.string.please_wait), 11, url, body);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error is shown at a time;
     * relationship position 0 is the prompt and counts as unselected.
     */
    private boolean validateInformant() {
        if (TextUtils.isEmpty(informantNameET.getText().toString().trim())) {
            informantNameET.setError(app.getString(R.string.p_e_informant_name));
            informantNameET.requestFocus();
            return false;
        } else if (relationshipSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_relation_with_applicant));
            return false;
        } else if (!Utils.isMobileNumberValid(informantMobileET.getText().toString().trim())) {
            informantMobileET.setError(app.getString(R.string.p_e_valid_mobile_number));
            informantMobileET.requestFocus();
            return false;
        } else if (!Utils.isEmailAddressValid(informantEmailET.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.error_invalid_email));
            informantEmailET.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Spinner checks use position <= 0 because position 0 is the prompt entry and -1 means nothing
     * selected.
     */
    private boolean validatePermanentAddress() {
        if (permanentDistrictSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_district));
            return false;
        } else if (permanentMandalSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_mandal));
            return false;
        } else if (permanentVillageSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_village_ward));
            return false;
        } else if (TextUtils.isEmpty(permanentDoorNoET.getText().toString().trim())) {
            permanentDoorNoET.setError(app.getString(R.string.p_e_door_number));
            permanentDoorNoET.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(permanentDoorNoET.getText().toString().trim())) {
            permanentDoorNoET.setError(app.getString(R.string.door_number_shld_have_atlst_1_number));
            permanentDoorNoET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(permanentLocalityET.getText().toString().trim())) {
            permanentLocalityET.setError(app.getString(R.string.p_e_landmark_locality));
            permanentLocalityET.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(permanentLocalityET.getText().toString().trim())) {
            permanentLocalityET.setError(app.getString(R.string.landmark_locality_should_have_atlease_one_character));
            permanentLocalityET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(permanentPinET.getText().toString().trim())) {
            permanentPinET.setError(app.getString(R.string.p_e_pin_code));
            permanentPinET.requestFocus();
            return false;
        } else if (!Utils.isPINValid(permanentPinET.getText().toString().trim())) {
            permanentPinET.setError(app.getString(R.string.p_e_valid_pin_code));
            permanentPinET.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Passes at once when courier delivery is off, fails when a courier is wanted but no delivery
     * type is picked, and skips the field checks when the address was copied from the permanent
     * one.
     */
    private boolean validatePostalAddress() {

        if (!courierCheckBox.isChecked()) {
            return true;

        } else if (deliveryTypeSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_delivery_type));
            return false;

        } else if (sameAsPermanentCheckBox.isChecked()) {
            return true;

        } else {
            if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
                app.showToast(app, app.getString(R.string.p_s_district));
                return false;
            } else if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
                app.showToast(app, app.getString(R.string.p_s_mandal));
                return false;
            } else if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
                app.showToast(app, app.getString(R.string.p_e_village_ward));
                return false;
            } else if (TextUtils.isEmpty(postalDoorNoET.getText().toString().trim())) {
                postalDoorNoET.setError(app.getString(R.string.p_e_door_number));
                postalDoorNoET.requestFocus();
                return false;
            } else if (!Utils.isHavingAtleaseOneDigit(postalDoorNoET.getText().toString().trim())) {
                postalDoorNoET.setError(app.getString(R.string.door_number_shld_have_atlst_1_number));
                postalDoorNoET.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(postalLocalityET.getText().toString().trim())) {
                postalLocalityET.setError(app.getString(R.string.p_e_landmark_locality));
                postalLocalityET.requestFocus();
                return false;
            } else if (!Utils.isHavingAtleaseOneChar(postalLocalityET.getText().toString().trim())) {
                postalLocalityET.setError(app.getString(R.string.landmark_locality_should_have_atlease_one_character));
                postalLocalityET.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(postalPinET.getText().toString().trim())) {
                postalPinET.setError(app.getString(R.string.p_e_pin_code));
                postalPinET.requestFocus();
                return false;
            } else if (!Utils.isPINValid(postalPinET.getText().toString().trim())) {
                postalPinET.setError(app.getString(R.string.p_e_valid_pin_code));
                postalPinET.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Validates the premises section; the police-station text needs at least two characters after
     * trimming, while the railway, survey and licence fields only need to be non-empty.
     */
    private boolean validateServiceDetails() {
        if (serviceDistrictSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_district));
            return false;
        } else if (serviceMandalSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_mandal));
            return false;
        } else if (serviceVillageSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_village_ward));
            return false;
        } else if (TextUtils.isEmpty(servicePinET.getText().toString().trim())) {
            servicePinET.setError(app.getString(R.string.p_e_pin_code));
            servicePinET.requestFocus();
            return false;
        } else if (!Utils.isPINValid(servicePinET.getText().toString().trim())) {
            servicePinET.setError(app.getString(R.string.p_e_valid_pin_code));
            servicePinET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(psJurisdictionET.getText().toString().trim())) {
            psJurisdictionET.setError(app.getString(R.string.p_e_ps_having_jurisdiction));
            psJurisdictionET.requestFocus();
            return false;
        } else if (psJurisdictionET.getText().toString().trim().length() < 2) {
            psJurisdictionET.setError(app.getString(R.string.p_e_valid_ps_having_jurisdiction));
            psJurisdictionET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(nearestRailwayStationET.getText().toString().trim())) {
            nearestRailwayStationET.setError(app.getString(R.string.p_s_nearest_railway_station));
            nearestRailwayStationET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(surveyNumberET.getText().toString().trim())) {
            surveyNumberET.setError(app.getString(R.string.p_e_survey_number));
            surveyNumberET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(licenceNumberET.getText().toString().trim())) {
            licenceNumberET.setError(app.getString(R.string.p_e_licence_number));
            licenceNumberET.requestFocus();
            return false;
        } else if (licenceTypeSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_type_of_licence));
            return false;
        } else if (TextUtils.isEmpty(licenceHeldCountET.getText().toString().trim())) {
            licenceHeldCountET.setError(app.getString(R.string.p_e_no_of_licence_held_for_d_premises));
            licenceHeldCountET.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Always returns true, so the stored-quantity step never blocks progress or submission.
     */
    private boolean validatePetroleumDetails() {
        return true;
    }

    /**
     * Requires a positive imported grand total; because the total field is filled by
     * updateAmountTotals, an all-empty form gives "0.0", which parses to 0 and fails.
     */
    private boolean validateImportedTotal() {
        if (TextUtils.isEmpty(importedTotalET.getText().toString().trim()) || Double.parseDouble
                (importedTotalET.getText().toString().trim()) <= 0) {
            app.showToast(app, app.getString(R.string.p_e_total_of_all_clases_of_petrol));
            return false;
        }
        return true;
    }

    /**
     * Total charge stays empty until a delivery-charge reply reaches showChargeBreakdown, so this
     * check fails if no such reply has arrived.
     */
    private boolean validateTotalCharge() {
        if (TextUtils.isEmpty(totalChargeTV.getText())) {
            app.showToast(app, R.string.p_s_delivery_type);
            return false;
        }

        return true;
    }

    private boolean validateApplicant() {

        // Aadhaar validation shows its own error, so this branch only returns.
        if (!Utils.isValidAadhaar(app, aadhaarET, false)) {
            return false;
        }  else if (TextUtils.isEmpty(applicantNameET.getText().toString().trim())) {
            applicantNameET.setError(app.getString(R.string.p_e_applicant_name));
            applicantNameET.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileNumberET.getText().toString().trim())) {
            mobileNumberET.setError(app.getString(R.string.p_e_valid_mobile_number));
            mobileNumberET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(applicantCallingET.getText().toString().trim())) {
            applicantCallingET.setError(app.getString(R.string.p_e_applicant_calling));
            applicantCallingET.requestFocus();
            return false;
        } else if (applicantCallingET.getText().toString().trim().length() < 2) {
            applicantCallingET.setError(app.getString(R.string.p_e_valid_applicant_calling));
            applicantCallingET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(fatherHusbandNameET.getText().toString().trim())) {
            fatherHusbandNameET.setError(app.getString(R.string.p_e_father_husband_name));
            fatherHusbandNameET.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Checking the courier box reveals the postal section and prices the currently chosen delivery
     * type; unchecking forces code "01", reprices, hides the postal section and moves on to the
     * premises section.
     */
    private void onCourierCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            showPostalAddressSection();

            requestDeliveryCharges(getDeliveryTypeCode());

        } else {
            deliveryTypeCode = "01";
            requestDeliveryCharges("01");
            postalAddressView.setVisibility(View.GONE);
            sameAsPermanentCheckBox.setVisibility(View.GONE);
            postalContinueButton.setVisibility(View.GONE);
            premisesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checking copies and locks the permanent address into the postal fields; unchecking only
     * unlocks them and keeps the copied values for editing.
     */
    private void onSameAsPermanentChanged(CompoundButton buttonView, boolean isChecked) {
        TraceUtils.logE(logTag, "sameAsPerminantAddrCheckBox: " + isChecked);

        if (isChecked) {
            informantLayout.setVisibility(View.VISIBLE);
            copyPermanentToPostal();
        } else {
            informantLayout.setVisibility(View.VISIBLE);
            setPostalFieldsEnabled(true);
        }
    }

    /**
     * Maps the keyboard Done action on the last field of a section to that section's continue
     * button. The action is always reported as handled, so the keyboard's default Done behaviour
     * never runs for these fields.
     */
    private boolean onEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Button targetButton;
            // pinET is also the id of the premises PIN field, but only postalPinET has this
            // listener attached, so this branch reaches the postal continue button.
            if (editText.getId() == R.id.pinETPerminant) {
                targetButton = permanentAddressContinueButton;
            } else if (editText.getId() == R.id.pinET) {
                targetButton = postalContinueButton;
            } else if (editText.getId() == R.id.noOfLicenceHeldForthePremisesET) {
                targetButton = premisesContinueButton;
            } else if (editText.getId() == R.id.informantEmailET) {
                targetButton = informantContinueButton;
            } else {
                return true;
            }
            targetButton.callOnClick();
        }

        return true;
    }

    private void setApplicationNumber(String applicationNumber) {
        applicationNumberET.setText(applicationNumber);
    }

    /**
     * Missing keys read as 0 via optInt. Example: service 100, user 20, delivery 40 and challan
     * 500 give a total of 660, shown with the rupee prefix; stamp duty is fixed at 0.
     */
    private void showChargeBreakdown(JSONObject response) {
        if(response != null) {
            int serviceCharge = response.optInt("serviceAmount");
            int userCharges = response.optInt("userCharges");
            int deliveryCharges = response.optInt("deliveryCharges");
            int stampDutyAmount = 0;
            int challanAmount = response.optInt("challanAmount");

            serviceChargeTV.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), serviceCharge));
            challanTV.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), challanAmount));
            deliveryChargeTV.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), deliveryCharges));
            userChargeTV.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol), userCharges));
            totalChargeTV.setText(String.format(Locale.US, "%s %d", app.getString(R.string.rupee_symbol),
                    serviceCharge + stampDutyAmount + userCharges + challanAmount + deliveryCharges));
        }
    }

    /**
     * Hides the postal continue button again when the premises section is already visible, since
     * the user has moved past this step.
     */
    private void showPostalAddressSection() {
        postalAddressView.setVisibility(View.VISIBLE);
        sameAsPermanentCheckBox.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);
        if (premisesView.getVisibility() == View.VISIBLE) {
            postalContinueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the full request body and starts payment; every spinner lookup subtracts one for the
     * prompt entry. Any JSON or index error stops the build, gets logged, and payment is not
     * launched.
     */
    private void submitApplication(){
        JSONObject jsonObject = new JSONObject();

        // Recomputed here rather than read from the field, so the body matches the courier box and
        // spinner as they are now.
        String deliveryType = getDeliveryTypeCode();

        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("service", serviceName);
            jsonObject.put("documentRefNumbers", applicationNumberET.getText().toString());
            jsonObject.put("applicationNo", applicationNumberET.getText().toString());

            jsonObject.put("applicantName", applicantNameET.getText().toString());
            jsonObject.put("applicantCalling", applicantCallingET.getText().toString());
            jsonObject.put("stateID", "02");
            jsonObject.put("fatherOrHusbandName", fatherHusbandNameET.getText().toString());
            jsonObject.put("aadhaarNo", aadhaarET.getText().toString());
            jsonObject.put("EmailID", informantEmailET.getText().toString());
            jsonObject.put("phone", mobileNumberET.getText().toString());
            jsonObject.put("deliveryType", deliveryType);
            jsonObject.put("permanentDoorNo", permanentDoorNoET.getText().toString());
            jsonObject.put("permanentLocality", permanentLocalityET.getText().toString());
            jsonObject.put("permanentPincode", permanentPinET.getText().toString());

            // These lookups assume every address spinner has a real selection, which validation
            // guarantees before the confirmation dialog that leads here.
            JSONObject permanentDistrict = districtsArray.getJSONObject(permanentDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject permanentMandal = permanentMandalsArray.getJSONObject(permanentMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject permanentVillage = permanentVillagesArray.getJSONObject(permanentVillageSpinner.getSelectedItemPosition() - 1);

            JSONObject postalDistrict;
            JSONObject postalMandal;
            JSONObject postalVillage;

            JSONObject licenceType = licenceTypesArray.getJSONObject(licenceTypeSpinner.getSelectedItemPosition() - 1);
            TraceUtils.logE(logTag, "Selected Perminant JSONS: District: " + permanentDistrict + "\nMandal: " + permanentMandal + "\nVillage: " + permanentVillage);

            jsonObject.put("permanentDistrict", Utils.getString(permanentDistrict, "id"));
            jsonObject.put("permanentMandal", Utils.getString(permanentMandal, "id"));
            jsonObject.put("permanentVillage", Utils.getString(permanentVillage, "id"));

            jsonObject.put("nearestPoliceStation", psJurisdictionET.getText().toString());
            jsonObject.put("nearestRailwayStation", nearestRailwayStationET.getText().toString());
            jsonObject.put("surveyNumber", surveyNumberET.getText().toString());
            jsonObject.put("licenceNumber", licenceNumberET.getText().toString());
            jsonObject.put("licenceType", Utils.getString(licenceType, "id"));
            jsonObject.put("nooflicence", licenceHeldCountET.getText().toString());

            jsonObject.put("impAIBQuantityInlitres", getValOrZero(importedAIBQuantityET.getText().toString()));
            jsonObject.put("impANIB", getValOrZero(importedANIBET.getText().toString()));
            jsonObject.put("impATotal", getValOrZero(importedATotalET.getText().toString()));
            jsonObject.put("impBIB", getValOrZero(importedBQuantityET.getText().toString()));
            jsonObject.put("impBNIB", getValOrZero(importedBNIBET.getText().toString()));
            jsonObject.put("impBTotal", getValOrZero(importedBTotalET.getText().toString()));
            jsonObject.put("impCIB", getValOrZero(importedCQuantityET.getText().toString()));
            jsonObject.put("impCNIB", getValOrZero(importedCNIBET.getText().toString()));
            jsonObject.put("impCTotal", getValOrZero(importedCTotalET.getText().toString()));
            jsonObject.put("impTotal", getValOrZero(importedTotalET.getText().toString()));

            jsonObject.put("storedAIBQuantityInlitres", getValOrZero(storedAIBQuantityET.getText().toString()));
            jsonObject.put("storedANIB", getValOrZero(storedANIBET.getText().toString()));
            jsonObject.put("storedATotal", getValOrZero(storedATotalET.getText().toString()));
            jsonObject.put("storedBIB", getValOrZero(storedBIBET.getText().toString()));
            jsonObject.put("storedBNIB", getValOrZero(storedBNIBET.getText().toString()));
            jsonObject.put("storedBTotal", getValOrZero(storedBTotalET.getText().toString()));
            jsonObject.put("storedCIB", getValOrZero(storedCIBET.getText().toString()));
            jsonObject.put("storedCNIB", getValOrZero(storedCNIBET.getText().toString()));
            jsonObject.put("storedCTotal", getValOrZero(storedCTotalET.getText().toString()));
            jsonObject.put("storedTotal", getValOrZero(storedTotalET.getText().toString()));

            // Three postal cases: courier with same-as-permanent sends flag "Y" and the permanent
            // address; courier without it sends the entered postal address; no courier sends flag
            // "N" with the permanent address as postal.
            if(sameAsPermanentCheckBox.isChecked() && courierCheckBox.isChecked()){
                jsonObject.put("AddressFlag", "Y");
                jsonObject.put("postalDoorNo", permanentDoorNoET.getText().toString());
                jsonObject.put("postalLocality", permanentLocalityET.getText().toString());
                jsonObject.put("postalPinCode", permanentPinET.getText().toString());

                postalDistrict = permanentDistrict;
                postalMandal = permanentMandal;
                postalVillage = permanentVillage;

                TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + postalDistrict + "\nMandal: " + postalMandal + "\nVillage: " + postalVillage);

                jsonObject.put("postalDistrict", Utils.getString(postalDistrict, "id"));
                jsonObject.put("postalMandal", Utils.getString(postalMandal, "id"));
                jsonObject.put("postalVillage", Utils.getString(postalVillage, "id"));
            } else {
                jsonObject.put("AddressFlag", "N");
                if (courierCheckBox.isChecked()){
                    postalDistrict = districtsArray.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    postalMandal = postalMandalsArray.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                    postalVillage = postalVillagesArray.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);

                    jsonObject.put("postalDoorNo", postalDoorNoET.getText().toString());
                    jsonObject.put("postalLocality", postalLocalityET.getText().toString());
                    jsonObject.put("postalPinCode", postalPinET.getText().toString());

                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + postalDistrict + "\nMandal: " + postalMandal + "\nVillage: " + postalVillage);

                    jsonObject.put("postalDistrict", Utils.getString(postalDistrict, "id"));
                    jsonObject.put("postalMandal", Utils.getString(postalMandal, "id"));
                    jsonObject.put("postalVillage", Utils.getString(postalVillage, "id"));
                } else {

                    jsonObject.put("postalDoorNo", permanentDoorNoET.getText().toString());
                    jsonObject.put("postalLocality", permanentLocalityET.getText().toString());
                    jsonObject.put("postalPinCode", permanentPinET.getText().toString());

                    postalDistrict = permanentDistrict;
                    postalMandal = permanentMandal;
                    postalVillage = permanentVillage;

                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + postalDistrict + "\nMandal: " + postalMandal + "\nVillage: " + postalVillage);

                    jsonObject.put("postalDistrict", Utils.getString(postalDistrict, "id"));
                    jsonObject.put("postalMandal", Utils.getString(postalMandal, "id"));
                    jsonObject.put("postalVillage", Utils.getString(postalVillage, "id"));

                }
            }

            jsonObject.put("postalMobile", mobileNumberET.getText().toString());
            // Requires relationsArray to be loaded and a relationship chosen; otherwise the
            // exception aborts submission.
            JSONObject relationship = relationsArray.getJSONObject(relationshipSpinner.getSelectedItemPosition() - 1);
            jsonObject.put("infRelation", Utils.getString(relationship, "id"));

            JSONObject serviceDistrict = districtsArray.getJSONObject(serviceDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject serviceMandal = serviceMandalsArray.getJSONObject(serviceMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject serviceVillage = serviceVillagesArray.getJSONObject(serviceVillageSpinner.getSelectedItemPosition() - 1);

            jsonObject.put("docDistrict", Utils.getString(serviceDistrict, "id"));
            jsonObject.put("docMandal", Utils.getString(serviceMandal, "id"));
            jsonObject.put("docVillage", Utils.getString(serviceVillage, "id"));
            jsonObject.put("docPincode", servicePinET.getText().toString());

            jsonObject.put("infName", informantNameET.getText().toString());
            jsonObject.put("infEmail", informantEmailET.getText().toString());
            jsonObject.put("infMobileNo", informantMobileET.getText().toString());

            // Strips the prefix that showChargeBreakdown wrote, so "<rupee symbol> 660" becomes
            // "660". The prefix is used as a regular expression, so a symbol containing regex
            // metacharacters would not match literally.
            String rupeeSymbolWithSpace = app.getString(R.string.rupee_symbol) + " ";
            JSONObject charge = new JSONObject();
            charge.put("serviceCharge", serviceChargeTV.getText().toString().replaceAll(rupeeSymbolWithSpace, ""));
            charge.put("userCharge", userChargeTV.getText().toString().replaceAll(rupeeSymbolWithSpace, ""));
            charge.put("postalCharge", deliveryChargeTV.getText().toString().replaceAll(rupeeSymbolWithSpace, ""));
            charge.put("challanAmount", challanTV.getText().toString().replaceAll(rupeeSymbolWithSpace, ""));
            charge.put("totalAmount", totalChargeTV.getText().toString().replaceAll(rupeeSymbolWithSpace, ""));
            jsonObject.put("charge", charge);

            // Adds one entry per upload slot registered in onCreateView, keyed by slot name, with
            // the id of the file uploaded for it.
            for(String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                jsonObject.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }

            TraceUtils.logE(logTag, "Complete Json for NOC for storing petroleum Transaction number: \n" + jsonObject.toString());

            // Uses the same stripped total as the charge block, so the paid amount and the
            // submitted totalAmount agree.
            String amountToBePaid = totalChargeTV.getText().toString().replaceAll(rupeeSymbolWithSpace, "");

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToBePaid);
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberET.getText().toString());
            paymentValues.setServiceType("MESEVA");
            // Action id handed to the payment flow with the body, marking the request that submits
            // this application.
            paymentValues.setActionId("56");

            app.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void uncheckSameAsPermanent() {
        sameAsPermanentCheckBox.setChecked(false);
    }

    /**
     * Returning true means the back press was handled; with unsaved edits the decision is left to
     * the confirmation dialog.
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
     * Parses the field as a double. An empty or null field counts as 0. Text that is not a
     * number, such as a lone ".", also counts as 0.
     */
    public Double getAmount(EditText editText) {

        if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
            try {
                return Double.parseDouble(editText.getText().toString());
            } catch (NumberFormatException e) {
                return 0d;
            }
        } else {
            return 0d;
        }
    }

    /**
     * Null or empty text becomes "0", so every quantity key in the body has a value even when left
     * blank.
     */
    public String getValOrZero(String val) {
        if (!TextUtils.isEmpty(val)) {
            return val;
        }
        return "0";
    }

    /**
     * Collects the five applicant fields whose combined text is compared against initialData to
     * detect edits.
     */
    public String getViewsDataForPrimary() {

        ArrayList<View> thirdTypeViews = new ArrayList<>();
        thirdTypeViews.add(aadhaarET);
        thirdTypeViews.add(applicantNameET);
        thirdTypeViews.add(mobileNumberET);
        thirdTypeViews.add(applicantCallingET);
        thirdTypeViews.add(fatherHusbandNameET);

        return getCurrentText(thirdTypeViews);
    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // Also dirty once the applicant step has been passed, because the isDirty flag is set
            // on that continue button even if the text matches the snapshot.
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Reports the same-as-permanent checkbox state; onItemSelected uses it to keep copied postal
     * lists from being reset.
     */
    public boolean isSameAsPostalChecked() {
        return sameAsPermanentCheckBox.isChecked();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host which department and service titles to display for this screen.
        listener.onFragmentInteraction(departmentTitle, serviceTitle, false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host activity must be both TAppFolio and OnFragmentInteractionListener; otherwise
        // these casts throw a ClassCastException.
        app = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            app.hideOnlySoftKeyboard();
            // The imported and stored continue buttons share this id, so the tag set in
            // onCreateView decides which step is completed.
            if (v.getId() == R.id.qualityOfPetrolContinueButton) {

                if (importedType.equalsIgnoreCase((String) v.getTag())) {
                    if (!validateImportedTotal()) {
                        return;
                    } else {
                        importedContinueButton.setVisibility(View.GONE);
                        storedPetroleumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!validatePetroleumDetails()) {
                        return;
                    } else {
                        storedContinueButton.setVisibility(View.GONE);
                        informantDetailsView.setVisibility(View.VISIBLE);
                        // Relations are requested here as a second chance in case the earlier
                        // request from onCreateView failed; loadRelationships returns early if
                        // they are already loaded.
                        loadRelationships();
                    }
                }

            } else if (v.getId() == R.id.nocPetroliumPremisesContinueButton) {
                if (!validateServiceDetails()) {
                    return;
                } else {
                    premisesContinueButton.setVisibility(View.GONE);
                    importedPetroleumView.setVisibility(View.VISIBLE);
                }

            } else if (v.getId() == R.id.et_dob) {
                // Opens a date picker preset to today; the chosen date is checked in onDateSet.
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(app, this, mYear, mMonth, mDay);
                mDatePicker.show();

            } else if (v.getId() == R.id.userContinueButton) {
                if (!validateApplicant()) {
                    return;
                }
                // Marks the form as edited so back navigation asks for confirmation from here on.
                isDirty = true;
                userContinueButton.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.VISIBLE);

            } else if (v.getId() == R.id.infoDocumentListIV) {
                app.showDocumentListDialog(documentListJson);

            } else if (v.getId() == R.id.addressContinueButton) {
                if (permanentType.equalsIgnoreCase((String) v.getTag())) {

                    if (!validatePermanentAddress()) {
                        return;
                    } else {

                        permanentAddressContinueButton.setVisibility(View.GONE);
                        // When postal addresses are turned off, the courier option is cleared and
                        // hidden, leaving delivery code "01".
                        if (Constants.showPostalAddress) {
                            postalAddressLayoutView.setVisibility(View.VISIBLE);
                            informantLayout.setVisibility(View.VISIBLE);
                            showPostalAddressSection();
                        } else {
                            courierCheckBox.setChecked(false);
                            courierCheckBox.setVisibility(View.GONE);
                        }
                    }

                } else {
                    if (!validatePostalAddress()) {
                        return;
                    } else {
                        postalContinueButton.setVisibility(View.GONE);
                        premisesView.setVisibility(View.VISIBLE);
                        // Licence types are requested again when the premises section opens, with
                        // the same early return as loadRelationships.
                        loadLicenceTypes();
                    }
                }
            } else if (v.getId() == R.id.informantDetailContinueButton) {
                if (!validateInformant()) {
                    return;
                } else {
                    informantContinueButton.setVisibility(View.GONE);
                    uploadProofsView.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.uploadDocContinueButton) {
                if (!isValidUploads()) {
                    return;
                } else {

                    uploadContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                }

            } else if (v.getId() == R.id.continueSubmitTV) {

                // Reached from the confirmation dialog's continue control; the dialog is closed
                // before the body is built.
                app.closeDialog(confirmDetailsDialog);
                submitApplication();

            } else if (v.getId() == R.id.proceedToPayButton) {
                // Final pass revalidates every section in display order, because earlier sections
                // stay editable after their continue buttons are hidden.
                if (!validateApplicant()) {
                    return;
                } else if (!validatePermanentAddress()) {
                    return;
                } else if (!validatePostalAddress()) {
                    return;
                } else if (!validateServiceDetails()) {
                    return;
                } else if (!validateInformant()) {
                    return;
                } else if (!validateImportedTotal()) {
                    return;
                } else if (!validatePetroleumDetails()) {
                    return;
                } else if (!isValidUploads()) {
                    return;
                } else if (!validateTotalCharge()) {
                    return;
                }

                showConfirmationDialog();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Applies the stored language before inflating, so the layout and strings load in that
        // locale.
        String[] langLocales = this.app.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(this.app, langLocales[APIDao.getInstance(this.app).getLocaleIndex()]);

        spinnerCallback = this;

        // Inflate the layout for this fragment
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_mee_seva_noc_for_storing_petrolium_products, container, false);
        apiDao = APIDao.getInstance(app);
        if (getArguments() != null) {
            serviceId  = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
        }
        this.app.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        View noteView = rootView.findViewById(R.id.noteView);
        TextView noteTV = noteView.findViewById(R.id.tvNote);
        noteTV.setText(Html.fromHtml(app.getString(R.string.issue_noc_petroleum_prod_note)));

        View userView = rootView.findViewById(R.id.userView);
        setHasOptionsMenu(true);

        //SubTitle
        TextView subTitle = userView.findViewById(R.id.subTitleTV);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(app.getString(R.string.sub_title_applicant_detail_for_noc));


        importedPetroleumView = rootView.findViewById(R.id.qualityOfPetroliumToBeImportedView);
        storedPetroleumView = rootView.findViewById(R.id.qualityOfPetroliumAlreadyStoredView);

        importedAIBQuantityET = importedPetroleumView.findViewById(R.id.row2et1);
        importedANIBET = importedPetroleumView.findViewById(R.id.row2et2);
        importedATotalET = importedPetroleumView.findViewById(R.id.row2et3);

        importedBQuantityET = importedPetroleumView.findViewById(R.id.row3et1);
        importedBNIBET = importedPetroleumView.findViewById(R.id.row3et2);
        importedBTotalET = importedPetroleumView.findViewById(R.id.row3et3);

        importedCQuantityET = importedPetroleumView.findViewById(R.id.row4et1);
        importedCNIBET = importedPetroleumView.findViewById(R.id.row4et2);
        importedCTotalET = importedPetroleumView.findViewById(R.id.row4et3);

        importedTotalET = importedPetroleumView.findViewById(R.id.row5et1);

        importedContinueButton = importedPetroleumView.findViewById(R.id.qualityOfPetrolContinueButton);
        storedContinueButton = storedPetroleumView.findViewById(R.id.qualityOfPetrolContinueButton);

        // Both quantity sections reuse one row layout, so their continue buttons share an id and
        // are told apart by these tags in onClick.
        importedContinueButton.setTag(importedType);
        storedContinueButton.setTag("stored");
        importedContinueButton.setOnClickListener(this);
        storedContinueButton.setOnClickListener(this);

        storedAIBQuantityET = storedPetroleumView.findViewById(R.id.row2et1);
        storedANIBET = storedPetroleumView.findViewById(R.id.row2et2);
        storedATotalET = storedPetroleumView.findViewById(R.id.row2et3);

        storedBIBET = storedPetroleumView.findViewById(R.id.row3et1);
        storedBNIBET = storedPetroleumView.findViewById(R.id.row3et2);
        storedBTotalET = storedPetroleumView.findViewById(R.id.row3et3);

        storedCIBET = storedPetroleumView.findViewById(R.id.row4et1);
        storedCNIBET = storedPetroleumView.findViewById(R.id.row4et2);
        storedCTotalET = storedPetroleumView.findViewById(R.id.row4et3);

        storedTotalET = storedPetroleumView.findViewById(R.id.row5et1);

        TextView titleStored = storedPetroleumView.findViewById(R.id.titleTV);
        titleStored.setText(app.getString(R.string.mee_seva_quality_of_petrol_already_stored));

        // Only the twelve input cells get the decimal watcher; the total cells are written by
        // updateAmountTotals and must stay unwatched.
        restrictToTwoDecimals(importedAIBQuantityET);
        restrictToTwoDecimals(importedANIBET);
        restrictToTwoDecimals(importedBQuantityET);
        restrictToTwoDecimals(importedBNIBET);
        restrictToTwoDecimals(importedCQuantityET);
        restrictToTwoDecimals(importedCNIBET);
        restrictToTwoDecimals(storedAIBQuantityET);
        restrictToTwoDecimals(storedANIBET);
        restrictToTwoDecimals(storedBIBET);
        restrictToTwoDecimals(storedBNIBET);
        restrictToTwoDecimals(storedCIBET);
        restrictToTwoDecimals(storedCNIBET);


        informantDetailsView = rootView.findViewById(R.id.informantDetailsView);
        TextView tvInfo = informantDetailsView.findViewById(R.id.subTitleTV);
        tvInfo.setVisibility(View.VISIBLE);

        premisesView = rootView.findViewById(R.id.nocPetroliumProductsPremisesView);
        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        postalAddressLayoutView = rootView.findViewById(R.id.postalAddressViewLayout);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        LinearLayout proofsLayout = (LinearLayout) uploadProofsView.findViewById(R.id.proofsLayout);
        // The upload map is a shared static field, so it is emptied first; otherwise entries left
        // by another service would also be sent in submitApplication.
        GOTServicesApplication.uploadKeyLabels.clear();

        String site_plan = app.getString(R.string.label_upload_noc_petrol_site_plan);
        GOTServicesApplication.uploadKeyLabels.put("docSitePlan", new UploadFile("docSitePlan", site_plan, R.string.label_upload_noc_petrol_site_plan));

        String copy_of_passbook = app.getString(R.string.label_upload_noc_petrol_copy_of_passbook);
        GOTServicesApplication.uploadKeyLabels.put("docCopyofPassbookOrtitledeedOrsaledeed", new UploadFile("docCopyofPassbookOrtitledeedOrsaledeed", copy_of_passbook, R.string.label_upload_noc_petrol_copy_of_passbook));

        String docux_lease_agreement = app.getString(R.string.label_upload_noc_petrol_lease_agreement);
        GOTServicesApplication.uploadKeyLabels.put("docLeaseAgreement", new UploadFile("docLeaseAgreement", docux_lease_agreement, R.string.label_upload_noc_petrol_lease_agreement));

        String docux_letter_of_oil_company = app.getString(R.string.label_upload_noc_petrol_letter_of_intent_issed_by_oil_cmpny);
        GOTServicesApplication.uploadKeyLabels.put("docLetterofoilcompany", new UploadFile("docLetterofoilcompany", docux_letter_of_oil_company, R.string.label_upload_noc_petrol_letter_of_intent_issed_by_oil_cmpny));

        String docux_extract_pahani_rtc = app.getString(R.string.label_upload_noc_petrol_extract_pahani);
        GOTServicesApplication.uploadKeyLabels.put("docExtractPahani", new UploadFile("docExtractPahani", docux_extract_pahani_rtc, R.string.label_upload_noc_petrol_extract_pahani));
        populateUploadLayout(proofsLayout);

        applicationNumberET = userView.findViewById(R.id.appliationNumberET);
        TextInputLayout textInputLayout = userView.findViewById(R.id.fatherNameIL);

        aadhaarET = userView.findViewById(R.id.aadharNumET);
        TextInputLayout applicantCallingIL = userView.findViewById(R.id.applicantsCallingIL);
        applicantCallingET = userView.findViewById(R.id.applicantsCallingET);

        // Licence Information
        serviceDistrictSpinner = premisesView.findViewById(R.id.districtSpinnerServiceSpecific);
        serviceDistrictSpinner.setTag(serviceSpecificType);
        serviceDistrictSpinner.setOnItemSelectedListener(this);
        serviceMandalSpinner = premisesView.findViewById(R.id.mandalSpinnerServiceSpecific);
        serviceMandalSpinner.setTag(serviceSpecificType);
        serviceMandalSpinner.setOnItemSelectedListener(this);
        serviceVillageSpinner = premisesView.findViewById(R.id.villageSpinnerServiceSpecific);
        serviceVillageSpinner.setTag(serviceSpecificType);
        serviceVillageSpinner.setOnItemSelectedListener(this);
        licenceTypeSpinner = premisesView.findViewById(R.id.typeOfLicenceSpinner);
        licenceTypeSpinner.setTag(serviceSpecificType);
        licenceTypeSpinner.setOnItemSelectedListener(this);
        premisesContinueButton = premisesView.findViewById(R.id.nocPetroliumPremisesContinueButton);
        premisesContinueButton.setOnClickListener(this);
        servicePinET = premisesView.findViewById(R.id.pinET);
        psJurisdictionET = premisesView.findViewById(R.id.psHavingJurisdictionET);
        nearestRailwayStationET = premisesView.findViewById(R.id.nearestRailwayStationET);
        surveyNumberET = premisesView.findViewById(R.id.surveyNumberET);
        licenceNumberET = premisesView.findViewById(R.id.licenceNumberET);
        licenceHeldCountET = premisesView.findViewById(R.id.noOfLicenceHeldForthePremisesET);
        charactersRemainingTV = premisesView.findViewById(R.id.noOfLicenceHeldForthePremisesCharactersRemainingTV);
        // Called once before the watcher is attached so the label shows 200 remaining from the
        // start.
        updateRemainingCharacters();
        watchCharacterCount(licenceHeldCountET);

        applicantNameET = userView.findViewById(R.id.applicantNameET);
        fatherHusbandNameET = userView.findViewById(R.id.fatherNameET);
        mobileNumberET = userView.findViewById(R.id.mobileNumberET);

        informantNameET = informantDetailsView.findViewById(R.id.informantNameET);
        relationshipSpinner = informantDetailsView.findViewById(R.id.relationShipWithApplicantSpinner);
        informantMobileET = informantDetailsView.findViewById(R.id.informantMobileNumberET);
        informantEmailET = informantDetailsView.findViewById(R.id.informantEmailET);
        informantContinueButton = informantDetailsView.findViewById(R.id.informantDetailContinueButton);
        informantContinueButton.setOnClickListener(this);

        permanentDoorNoET = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        permanentPinET = permanentAddressView.findViewById(R.id.pinETPerminant);
        permanentPinET.setTag(permanentType);
        permanentLocalityET = permanentAddressView.findViewById(R.id.localityETPerminant);

        deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);
        postalDoorNoET = postalAddressView.findViewById(R.id.doorNumET);
        postalPinET = postalAddressView.findViewById(R.id.pinET);
        postalPinET.setTag("postal");
        postalLocalityET = postalAddressView.findViewById(R.id.localityET);
        TextView postalAddressTitle = postalAddressView.findViewById(R.id.titleTV);
        postalAddressTitle.setText(app.getString(R.string.mee_seva_postal_addr_details));
        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        permanentDistrictSpinner.setTag(permanentType);
        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        postalDistrictSpinner.setTag("postal");
        postalDistrictSpinner.setOnItemSelectedListener(this);
        permanentMandalSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        permanentMandalSpinner.setTag(permanentType);
        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
        postalMandalSpinner.setTag("postal");
        postalMandalSpinner.setOnItemSelectedListener(this);
        permanentVillageSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        permanentVillageSpinner.setOnItemSelectedListener(this);
        watchAddressFieldChanges(permanentDoorNoET);
        watchAddressFieldChanges(permanentPinET);
        watchAddressFieldChanges(permanentLocalityET);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);
        permanentAddressContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentAddressContinueButton.setTag(permanentType);
        permanentAddressContinueButton.setOnClickListener(this);

        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentCheckBox = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        informantLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        serviceChargeTV = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeTV = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeTV = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeTV = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanTV = paymentDetailsView.findViewById(R.id.challanTV);

        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);

        ImageView documentListIV = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        documentListIV.setOnClickListener(this);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Starts the application-number and district requests; their replies are handled in
        // onFinish.
        app.getApplicationNumberDetails(1, serviceName, true, this);
        app.getMeesevaDistrictDetails(this);

        courierCheckBox = postalAddressLayoutView.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // Checkbox listeners are attached only after every view they touch has been looked up,
        // since they can fire as soon as they are set.
        courierCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCourierCheckedChanged(buttonView, isChecked));
        sameAsPermanentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSameAsPermanentChanged(buttonView, isChecked));

        // Placeholder lists shown until the server lists arrive; onFinish replaces them with the
        // prompt followed by the server entries.
        Utils.setSpinnerValues(app, licenceTypeSpinner, getResources().getStringArray(R.array.array_select_type_of_licence));
        Utils.setSpinnerValues(app, relationshipSpinner, getResources().getStringArray(R.array.array_select_select_relationship_with_applicant));
        Utils.setSpinnerValues(app, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(app, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(app, serviceDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(app, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(app, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(app, serviceMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(app, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(app, serviceVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(app, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        // Prefills applicant data from stored user details before the dirty-check snapshot, so
        // these values do not count as user edits.
        applicantNameET.setText(apiDao.getString("firstname", ""));
        aadhaarET.setText(apiDao.getString("aadhar", ""));
        mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
        loadRelationships();
        loadLicenceTypes();
        applicantCallingIL.setVisibility(View.VISIBLE);

        userView.findViewById(R.id.dobLayout).setVisibility(View.GONE);
        userView.findViewById(R.id.applicantGenderTV).setVisibility(View.GONE);
        userView.findViewById(R.id.radioGroupGender).setVisibility(View.GONE);
        userView.findViewById(R.id.emailIL).setVisibility(View.GONE);
        textInputLayout.setHint(app.getString(R.string.mee_seva_prompt_father_husband_name));

        applicantNameET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        applicantCallingET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherHusbandNameET.setImeOptions(EditorInfo.IME_ACTION_DONE);

        setOnEditorActionListner(permanentPinET);
        setOnEditorActionListner(postalPinET);
        setOnEditorActionListner(licenceHeldCountET);
        setOnEditorActionListner(informantEmailET);

        // Each overlay view is tagged with the id of the spinner it covers, which onClickListener
        // uses to open a searchable list for that spinner.
        View dpb = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        dpb.setTag(permanentDistrictSpinner.getId());
        dpb.setOnClickListener(onClickListener);

        View mpb = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        mpb.setTag(permanentMandalSpinner.getId());
        mpb.setOnClickListener(onClickListener);

        View vpb = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        vpb.setTag(permanentVillageSpinner.getId());
        vpb.setOnClickListener(onClickListener);

        View spb = rootView.findViewById(R.id.districtSpinnerTrans);
        spb.setTag(postalDistrictSpinner.getId());
        spb.setOnClickListener(onClickListener);

        View mspb = rootView.findViewById(R.id.mandalSpinnerTrans);
        mspb.setTag(postalMandalSpinner.getId());
        mspb.setOnClickListener(onClickListener);

        View vspb = rootView.findViewById(R.id.villageSpinnerTrans);
        vspb.setTag(postalVillageSpinner.getId());
        vspb.setOnClickListener(onClickListener);

        View lspb = rootView.findViewById(R.id.typeOfLicenceSpinnerTrans);
        lspb.setTag(licenceTypeSpinner.getId());
        lspb.setOnClickListener(onClickListener);

        View rspb = rootView.findViewById(R.id.relationShipWithApplicantSpinnerTrans);
        rspb.setTag(relationshipSpinner.getId());
        rspb.setOnClickListener(onClickListener);

        View sdspb = rootView.findViewById(R.id.districtSpinnerServiceSpecificTrans);
        sdspb.setTag(serviceDistrictSpinner.getId());
        sdspb.setOnClickListener(onClickListener);

        View smspb = rootView.findViewById(R.id.mandalSpinnerServiceSpecificTrans);
        smspb.setTag(serviceMandalSpinner.getId());
        smspb.setOnClickListener(onClickListener);

        View svspb = rootView.findViewById(R.id.villageSpinnerServiceSpecificTrans);
        svspb.setTag(serviceVillageSpinner.getId());
        svspb.setOnClickListener(onClickListener);

        // Taken last so the snapshot includes every prefilled value.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1. The string may contain single-digit day or
        // month values; the dd/MM/yyyy parser still accepts them.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        String cutrrentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                .format(new Date());

        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            // Formatting today and parsing it back drops the time of day, so both dates fall at
            // midnight and their difference is a whole number of days.
            Date date1 = myFormat.parse(cutrrentDate); //current date
            Date date2 = myFormat.parse(date); //selected date

            printDifference(date2, date1);

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String errorMsg, int id) {
        try {
            // 501 errors come from the application-number request and use the host's response
            // dialog instead of a short toast.
            if (id == 501) {
                app.showResDescMsg(errorMsg, true);
            } else {
                app.showToast(app, errorMsg);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object response, int requestCode) {
        try {
            JSONObject jsonResponse;
            List<String> mandalsList;
            List<String> villageList;
            // Each request code names which list or value the reply belongs to; a resCode other
            // than "000" shows the server's resDesc message instead of changing any field.
            switch (requestCode) {
                case 10:
                    try {
                        if (response != null) {
                            TraceUtils.logE(logTag, "Mandal list: " + response.toString());
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                // Filling the service mandal spinner also resets its selection, so
                                // a stale village list from an earlier mandal is not shown with
                                // it.
                                serviceMandalsArray = jsonResponse.optJSONArray("mandals");
                                mandalsList = Utils.getStringListFromJson(serviceMandalsArray, "name");
                                mandalsList.add(0, app.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(app, serviceMandalSpinner, mandalsList);
                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 9:
                    try {
                        if (response != null) {
                            TraceUtils.logE(logTag, "Village list: " + response.toString());
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                serviceVillagesArray = jsonResponse.optJSONArray("villages");
                                villageList = Utils.getStringListFromJson(serviceVillagesArray, "name");
                                villageList.add(0, app.getString(R.string.select_village));
                                Utils.setSpinnerValues(app, serviceVillageSpinner, villageList);
                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 8:
                    try {
                        if (response != null) {
                            TraceUtils.logE(logTag, "Relations list: " + response.toString());
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                relationsArray = jsonResponse.optJSONArray("relationDetail");
                                mandalsList = Utils.getStringListFromJson(relationsArray, "name");
                                mandalsList.add(0, app.getString(R.string.select_relationship_with_applicant));
                                Utils.setSpinnerValues(app, relationshipSpinner, mandalsList);

                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 7:
                    try {
                        if (response != null) {
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                showChargeBreakdown(jsonResponse);

                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 501: //COMPLETE APPLICATION NUMBER
                    try {
                        if (response != null) {
                            // The whole reply is kept because it also feeds the document-list
                            // dialog opened from the upload section.
                            documentListJson = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(documentListJson.optString("resCode"))) {
                                setApplicationNumber(Utils.getString(documentListJson, "applicationNo"));
                            } else {
                                // When no application number is issued, the block is recorded
                                // before the message is shown.
                                Utils.logServiceBlockToFirebase(app, serviceTitle);
                                app.showResDescMsg(documentListJson, "resDesc", true);
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 503:
                    try {
                        if (response != null) {
                            TraceUtils.logE(logTag, "Mandal list: " + response.toString());
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                permanentMandalsArray = jsonResponse.optJSONArray("mandals");
                                mandalsList = Utils.getStringListFromJson(permanentMandalsArray, "name");
                                mandalsList.add(0, app.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(app, permanentMandalSpinner, mandalsList);
                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 504:
                    try {
                        if (response != null) {
                            TraceUtils.logE(logTag, "Mandal list: " + response.toString());
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                postalMandalsArray = jsonResponse.optJSONArray("mandals");
                                mandalsList = Utils.getStringListFromJson(postalMandalsArray, "name");
                                mandalsList.add(0, app.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(app, postalMandalSpinner, mandalsList);
                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 11:
                    try {
                        if (response != null) {
                            TraceUtils.logE(logTag, "Type of licence list: " + response.toString());
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                licenceTypesArray = jsonResponse.optJSONArray("licenceTypes");
                                mandalsList = Utils.getStringListFromJson(licenceTypesArray, "name");
                                mandalsList.add(0, app.getString(R.string.type_of_licence));
                                Utils.setSpinnerValues(app, licenceTypeSpinner, mandalsList);

                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 505:
                    try {
                        if (response != null) {
                            TraceUtils.logE(logTag, "Village list: " + response.toString());
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                permanentVillagesArray = jsonResponse.optJSONArray("villages");
                                villageList = Utils.getStringListFromJson(permanentVillagesArray,"name");
                                villageList.add(0, app.getString(R.string.select_village));
                                Utils.setSpinnerValues(app, permanentVillageSpinner, villageList);
                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 506:
                    try {
                        if (response != null) {
                            TraceUtils.logE(logTag, "Village list: " + response.toString());
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                postalVillagesArray = jsonResponse.optJSONArray("villages");
                                villageList = Utils.getStringListFromJson(postalVillagesArray, "name");
                                villageList.add(0, app.getString(R.string.select_village));
                                Utils.setSpinnerValues(app, postalVillageSpinner, villageList);
                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case 502:
                    try {
                        if (response != null) {
                            TraceUtils.logE(logTag, "District list: " + response.toString());
                            jsonResponse = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                                // One districts array backs all three district spinners, so the
                                // same position - 1 lookup works for the permanent, postal and
                                // premises sections.
                                districtsArray = jsonResponse.optJSONArray("districtdetails");
                                mandalsList = Utils.getStringListFromJson(districtsArray, "name");
                                mandalsList.add(0, app.getString(R.string.district_star));
                                Utils.setSpinnerValues(app, permanentDistrictSpinner, mandalsList);
                                Utils.setSpinnerValues(app, postalDistrictSpinner, mandalsList);
                                Utils.setSpinnerValues(app, serviceDistrictSpinner, mandalsList);
                            } else {
                                app.showResDescMsg(jsonResponse, "resDesc");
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
        // Reports the titles again each time the fragment becomes visible, because another screen
        // may have changed them while this one was hidden.
        if (!hidden) {
            listener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping the licence-type list retries the fetch only when no licence types have been
        // loaded yet.
        if (adapterView.getId() == R.id.typeOfLicenceSpinner) {
            if(licenceTypesArray == null || licenceTypesArray.length() <= 0) {
                loadLicenceTypes();
            }
        }
    }

    /**
     * Changing a district first resets its mandal and village spinners to placeholders, then
     * requests mandals for a real selection; changing a mandal does the same for villages.
     * Spinners also report their first selection at layout time, which lands on position 0 and
     * only resets lists.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            if (adapterView.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryTypeCode = getDeliveryTypeCode();
                requestDeliveryCharges(deliveryTypeCode);

            } else if (adapterView.getId() == R.id.districtSpinnerPerminant) {
                Utils.setSpinnerValues(app, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(app, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                // Any change to the permanent address makes a copied postal address outdated, so
                // the same-as-permanent box is cleared.
                uncheckSameAsPermanent();
                if (position > 0) {
                    // Request for mandal
                    String districtId = Utils.getString((JSONObject) districtsArray.get(position - 1), "id");
                    // Request code 503 routes the reply to the permanent mandal spinner in
                    // onFinish.
                    app.getMeesevaMandalDetails(districtId, 503, this);
                }

            } else if (adapterView.getId() == R.id.districtSpinnerServiceSpecific) {

                // The tag check always matches for the spinners wired in onCreateView, which set
                // serviceSpecificType on each premises spinner.
                if(serviceSpecificType.equalsIgnoreCase((String) adapterView.getTag())) {
                    Utils.setSpinnerValues(app, serviceMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(app, serviceVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                if (position > 0 && serviceSpecificType.equalsIgnoreCase((String) adapterView.getTag())) {
                    // Request for mandal
                    String districtId = Utils.getString((JSONObject) districtsArray.get(position - 1), "id");
                    app.getMeesevaMandalDetails(districtId, 10, this);
                }
            } else if (adapterView.getId() == R.id.districtSpinner) {

                 // While the postal address is a copy of the permanent one, its lists are left
                 // alone so the copied selections survive.
                 if(!isSameAsPostalChecked()) {
                     Utils.setSpinnerValues(app, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                     Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                 }

                if (position > 0 && !isSameAsPostalChecked()) {
                    // Request for mandal
                    String districtId = Utils.getString((JSONObject) districtsArray.get(position - 1), "id");
                    app.getMeesevaMandalDetails(districtId, 504, this);
                }
            } else if (adapterView.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(app, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                uncheckSameAsPermanent();
                if (position > 0) {
                    // Request for village
                    String districtId = Utils.getString((JSONObject) districtsArray.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) permanentMandalsArray.get(permanentMandalSpinner.getSelectedItemPosition() - 1), "id");
                    app.getMeesevaVillageDetails(districtId, mandalId, 505, this);
                }

            } else if (adapterView.getId() == R.id.mandalSpinnerServiceSpecific) {

                if(serviceSpecificType.equalsIgnoreCase((String) adapterView.getTag())) {
                    Utils.setSpinnerValues(app, serviceVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                if (position > 0 && serviceSpecificType.equalsIgnoreCase((String) adapterView.getTag())) {
                    // Request for village
                    String districtId = Utils.getString((JSONObject) districtsArray.get(serviceDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) serviceMandalsArray.get(serviceMandalSpinner.getSelectedItemPosition() - 1), "id");
                    app.getMeesevaVillageDetails(districtId, mandalId, 9, this);
                }

            } else if (adapterView.getId() == R.id.mandalSpinner) {

                if(!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                // The district and mandal ids are still looked up while the postal address is a
                // copy, but no village request is sent in that case.
                if (position > 0) {
                    // Request for village
                    String districtId = Utils.getString((JSONObject) districtsArray.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) postalMandalsArray.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");
                    if(!isSameAsPostalChecked())
                        app.getMeesevaVillageDetails(districtId, mandalId, 506, this);
                }
            }
            else if (adapterView.getId() == R.id.villageSpinnerPerminant) {
                uncheckSameAsPermanent();
            }
            else if (adapterView.getId() == R.id.villageSpinner) {
                uncheckSameAsPermanent();
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * d1 is the selected date and d2 today, so the difference counts days from the selection to
     * today. Example: yesterday gives 86,400,000 ms, which is 1 day and passes; today or any later
     * date gives 0 or less and shows the warning toast.
     */
    public void printDifference(Date d1, Date d2) {

        //milliseconds
        long different = d2.getTime() - d1.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;

        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + d1 + ", End: " + d2);

        if (elapsedDays <= 0) {
            app.showToast(app, app.getString(R.string.yasbmttw));
        }
    }

    @Override
    public void selectedPosition(Integer currentItem, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + currentItem);

        if (spinner != null) {
            spinner.setSelection(currentItem);
        }
    }

    /**
     * Routes the Done action of the given field into onEditorAction, passing the field so its id
     * can be matched.
     */
    public void setOnEditorActionListner(EditText eT) {
        eT.setOnEditorActionListener((v, actionId, event) -> onEditorAction(eT, v, actionId, event));
    }

    /**
     * Opens the confirmation dialog with this fragment as its parent; its continue control comes
     * back to onClick as continueSubmitTV, which closes the dialog and submits.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(app.getSupportFragmentManager(), "confirmDialog");
    }
}
