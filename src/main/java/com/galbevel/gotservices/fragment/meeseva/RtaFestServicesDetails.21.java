package com.galbevel.gotservices.fragment.meeseva;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    private EditText otherDetailsEdit, detailsTextField, dobMonthEdit, dobYearEdit, districtField, rtaCenterField, licenseNumberInput, duplicateReasonEdit;
    private EditText emailEditText, addressEditText, pincodeEditText, ageEditText, cityEditText, applicationNumberInput, applicantDobField, applicantGenderField, emailEdit, districtInputField, addressEdit2, mandalField, addressInput2, codeEdit, changeDateField;
    private EditText pucFromDay, pucFromMonth, pucFromYear, pucToDay, pucToMonth, pucToYear;
    private EditText insuranceFromDay, insuranceFromMonth, chassisEdit, insuranceToDay, insuranceToMonth, insuranceToYear, insuranceCompanyField;
    private EditText extraInput1, extraInput2, extraInput3, extraInput4;
    private EditText permitFromEdit, permitValidityFromMonthEdit, permitValidityFromYearEdit, permitToEdit, permitValidityToMonthEdit, permitValidityToYearEdit;
    private final LinkedHashMap<String, String> extraFields = new LinkedHashMap<>();
    private Button chargesButton, secondaryButton, submitButton, cancelButton;
    private TextInputLayout codeLayout, genderInputLayout, durationLayout, serialLayout, registrationLayout, ownerLayout2, ageLayout, addressLayout, phoneLayout, proofTextLayout, districtLayout2, dist1Layout, dist2Layout, dateLayout;
    private JSONObject detailsJson;
    private Spinner districtSpinner, officeSpinner, mandalSpinner, relocationDistrictSpinner, registeringAuthoritySpinner, typeOfPermitSpinner, migMandalSpinner;
    private APIDao apiDao;
    private View formView, uploadSection;
    private LinearLayout containerLayout, detailsLayout, extraDetailsLayout;
    private RelativeLayout permitFromContainer, permitToContainer;
    private final JSONArray insuranceCompanies = new JSONArray(), permitTypes = new JSONArray(), routes = new JSONArray(), goods = new JSONArray(), permitAreaList = new JSONArray(), district1List = new JSONArray(), district2List = new JSONArray(), purposeArray = new JSONArray();
    private JSONArray responseList, detailsList, districtList, mandalList, districtList2, mandalList2, relocationStates, officeList;
    private TAppFolio appFolio;
    private File signatureFile;
    private TextView chargesLabel;
    private String userSignatureId = "", serviceName, serviceName2, capturedImageId;
    private ImageView signatureImageView, profileImageView;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private String dateFieldName = "dob";
    private double latitude = 0.0, longitude = 0.0;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            fragmentListener.onFragmentInteraction(serviceName2, serviceName, false);
    }


    /**
     * The coordinates are stored before capture starts so the capture step can use them. The
     * stored "liveness_sdk" setting, which defaults to "S", chooses liveness check over plain face
     * capture. Any failure is only logged.
     */
    @Override
    public void onLocationChange(double latitude, double longitude, double accuracy, Object executor) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            TraceUtils.logE("latLong1", latitude + "--" + longitude);
            if ("S".equalsIgnoreCase(apiDao.getString("liveness_sdk", "S"))) {
                startLivenessCheck();
            } else {
                startFaceCapture();
            }
        } catch (Exception e) {
            TraceUtils.logE("Log", e + "");
        }
    }

    @Override
    public void onLocationFailed(Object executor) {

    }

    @Override
    public void onOkClicked() {
        appFolio.launchServiceBasedOnId(309);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            }
            case 8002: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            }


        }
    }


    @Override
    public void onSavedSignature(File signatureFile, Bitmap bitmap) {
        if (signatureFile.exists()) {
            this.signatureFile = signatureFile;
            TraceUtils.logE("ReuiredFilesize", signatureFile.getAbsolutePath() + "\n" + " width" + " : " + bitmap.getWidth() + "  pixels" + " \n" + " height:" + " " + bitmap.getHeight() + " " + "in pixels");
            uploadSignature();
            // The preview keeps the original width and scales the height to a fixed dimension
            // resource, so the aspect ratio can change.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), (int) (appFolio.getResources().getDimension(R.dimen.contact_detail_row_width)), true);
            signatureImageView.setImageBitmap(scaled);
            signatureImageView.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            // For these services the charges label and button are hidden once a signature is
            // saved.
            if(serviceName2.equals(appFolio.getString(R.string.nllfell))|| serviceName2.equals(appFolio.getString(R.string.nllfedl)) || serviceName2.equals(appFolio.getString(R.string.nllanvdl)) || serviceName2.equals(appFolio.getString(R.string.rod)) || serviceName2.equals(appFolio.getString(R.string.change_address_dl)) || serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                chargesLabel.setVisibility(View.GONE);
                chargesButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStateChanged(UploadFile uploadFile) {
        super.onStateChanged(uploadFile);
        TraceUtils.logE("uploaded File Digital Service", uploadFile.toString());
        if (uploadFile.isCompleted() && !requestCancelled) {
            dismissProgress();
            // The signature upload only records its id and never dispatches. Any other completed
            // upload dispatches the service only when the upload section is hidden.
            if (uploadFile.getFileUploadLabel().equals("usersignature"))
                userSignatureId = uploadFile.getFileId();
            else {
                if (uploadFile.getFileUploadLabel().equalsIgnoreCase("profileImageFestRTA")) {
                    capturedImageId = uploadFile.getFileId();
                }
                if(uploadSection.getVisibility()==View.GONE){
                    dispatchService();
                }
            }
        }
    }

    @Override
    public void onVerifyClicked() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // These date fields are made focusable in touch mode after the view exists so they can
        // take typed input.
        detailsTextField.setFocusableInTouchMode(true);
        dobMonthEdit.setFocusableInTouchMode(true);
        dobYearEdit.setFocusableInTouchMode(true);
        fragmentListener.onFragmentInteraction(serviceName2, serviceName, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceName);
    }


    /**
     * Shows the outcome of comparing two dates for the picker field named in dateFieldName. The
     * difference is in whole days and is truncated toward zero. So 36 hours gives 1 day, while 23
     * hours or minus 12 hours both give 0. Only a gap of at least one full day with endDate after
     * startDate takes the success branch.
     */
    public void printDifference(Date startDate, Date endDate, String dateSet) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;

        // On success, dateSet is split on "/" and its first, second and third parts go into three
        // separate fields. A dateSet with fewer than three parts throws
        // ArrayIndexOutOfBoundsException here. Only "dob" and "trainingDate" are written on
        // success; other field names leave their inputs unchanged.
        if (elapsedDays > 0) {
            switch (dateFieldName) {
                case "dob":
                    detailsTextField.setText(dateSet.split("/")[0]);
                    dobMonthEdit.setText(dateSet.split("/")[1]);
                    dobYearEdit.setText(dateSet.split("/")[2]);
                    break;
                case "trainingDate":
                    emailEditText.setText(dateSet.split("/")[0]);
                    addressEditText.setText(dateSet.split("/")[1]);
                    pincodeEditText.setText(dateSet.split("/")[2]);
                    break;
            }
        } else {
            // On failure, most fields clear their three inputs so an invalid date cannot stay on
            // the form. "addressChangedDate", "trainingDate", "dob" and "Duplicatedob" only show a
            // toast and keep the text.
            switch (dateFieldName) {
                case "permitValidityFrom":
                    permitFromEdit.setText("");
                    permitValidityFromMonthEdit.setText("");
                    permitValidityFromYearEdit.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.permit_date_error));
                    break;
                case "permitValidityTo":
                    permitToEdit.setText("");
                    permitValidityToMonthEdit.setText("");
                    permitValidityToYearEdit.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.permit_date_error));
                    break;
                case "insuranceValidityFrom":
                    insuranceFromDay.setText("");
                    insuranceFromMonth.setText("");
                    chassisEdit.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.insurance_date_error));
                    break;
                case "addressChangedDate":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_valid_address_changed_date));
                    break;
                case "insuranceValidityTo":
                    insuranceToDay.setText("");
                    insuranceToMonth.setText("");
                    insuranceToYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.permit_date_error));
                    break;
                case "trainingDate":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_valid_date_training));
                    break;
                case "pucValidityFrom":
                    pucFromDay.setText("");
                    pucFromMonth.setText("");
                    pucFromYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.puc_date_error));
                    break;
                case "pucValidityTo":
                    pucToDay.setText("");
                    pucToMonth.setText("");
                    pucToYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.puc_date_error));
                    break;
                case "dob":
                case "Duplicatedob":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
                    break;
            }

        }
    }

    /**
     * Each spinner's list appears to start with a "select" prompt at position 0 (see
     * setSpinnerValues below). The JSON item for a choice is therefore at position - 1. Choosing
     * position 0, or a list that is not loaded yet, throws inside the try block and is only
     * logged, so the linked text field is left as it was.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void selectedPosition(Integer position, Spinner spinner) {
        // The selection is applied first, so the read of
        // typeOfPermitSpinner.getSelectedItemPosition() further down sees the new value.
        spinner.setSelection(position);
        try {
            switch (spinner.getId()) {
                case R.id.districtSpinner:
                    // Changing the district invalidates the chosen centre. The text and spinner
                    // are reset, and a new centre list is requested for the new district code.
                    districtField.setText(Utils.getString((JSONObject) districtList2.get(position - 1), "name"));
                    rtaCenterField.setText("");
                    officeSpinner.setSelection(0);
                    appFolio.getRtaFestRtaCentersListDetails(getCodeForSpinner(districtSpinner), this);
                    Utils.setSpinnerValues(appFolio, officeSpinner, getResources().getStringArray(R.array.array_select_llr_rta_centers));
                    break;
                case R.id.rtaCenterSpinner:
                    rtaCenterField.setText(Utils.getString((JSONObject) officeList.get(position - 1), "name"));
                    break;
                case R.id.registeringAuthoritySpinner:
                    ageEditText.setText(Utils.getString((JSONObject) officeList.get(position - 1), "name"));
                    break;
                // A new district clears the mandal text and resets the mandal spinner to its
                // prompt, so a mandal from the old district cannot be kept.
                case R.id.updateDistrictSpinner:
                    applicantDobField.setText(Utils.getString((JSONObject) districtList.get(position - 1), "name"));
                    applicantGenderField.setText("");
                    migMandalSpinner.setSelection(0);
                    Utils.setSpinnerValues(appFolio, migMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    break;
                case R.id.updateMandalSpinner:
                    applicantGenderField.setText(Utils.getString((JSONObject) mandalList.get(position - 1), "name"));
                    break;
                case R.id.relocationDistrictSpinner:
                    cityEditText.setText(Utils.getString((JSONObject) districtList2.get(position - 1), "name"));
                    ageEditText.setText("");
                    registeringAuthoritySpinner.setSelection(0);
                    appFolio.getRtaFestRtaCentersListDetails(getCodeForSpinner(relocationDistrictSpinner), this);
                    break;
                // The change_address_rc service uses districtList and mandalList. Other services
                // use districtList2 and fetch mandals per district into mandalList2.
                case R.id.newAddressDistrictSpinner:
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                        districtInputField.setText(Utils.getString((JSONObject) districtList.get(position - 1), "name"));
                    } else {
                        districtInputField.setText(Utils.getString((JSONObject) districtList2.get(position - 1), "name"));
                        // mandalList2 is cleared before the new fetch. Until the fetch returns,
                        // picking a mandal throws and is logged, instead of using mandals from the
                        // previous district.
                        mandalList2 = null;
                        appFolio.getRtaFestMandalDetailsForNewAddress(getSelectedCode(), this);
                    }
                    mandalField.setText("");
                    mandalSpinner.setSelection(0);
                    break;
                // This must read from the same list family as the district branch above, or names
                // and positions would not match.
                case R.id.newAddressMandalSpinner:
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)))
                        mandalField.setText(Utils.getString((JSONObject) mandalList.get(position - 1), "name"));
                    else
                        mandalField.setText(Utils.getString((JSONObject) mandalList2.get(position - 1), "name"));
                    break;
                // A new state invalidates the district and authority chosen for the previous
                // state. Their text, errors and spinners are all reset.
                case R.id.relocationStateSpinner:
                    applicationNumberInput.setText(Utils.getString((JSONObject) relocationStates.get(position - 1), "name"));
                    cityEditText.setText("");
                    cityEditText.setError(null);
                    relocationDistrictSpinner.setSelection(0);
                    registeringAuthoritySpinner.setSelection(0);
                    ageEditText.setText("");
                    ageEditText.setError(null);
                    // Only Telangana gets a dropdown for ageEditText, with an arrow icon, no
                    // typing, and a click handler, and a district list is fetched. Any other state
                    // turns the field back into free text with no click handler.
                    if (applicationNumberInput.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.telangana))) {
                        proofTextLayout.setVisibility(View.VISIBLE);
                        ageEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                        ageEditText.setFocusableInTouchMode(false);
                        ageEditText.setOnClickListener(this);
                        appFolio.getRtaFestDistrictDetails(this);
                    } else {
                        proofTextLayout.setVisibility(View.GONE);
                        ageEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        ageEditText.setFocusableInTouchMode(true);
                        ageEditText.setOnClickListener(null);
                    }

                    break;
                case R.id.purposeSpinner:
                    emailEdit.setText(Utils.getString((JSONObject) purposeArray.get(position - 1), "name"));
                    break;
                // A new service area clears the dependent inputs first. The "id" then decides
                // which layouts are shown. "O" shows one district, "T" shows two districts, and
                // "S" fixes the area text to Telangana and shows it disabled. Any other id leaves
                // visibility as it was.
                case R.id.serviceAreaSpinner:
                    extraInput1.setText(Utils.getString((JSONObject) permitAreaList.get(position - 1), "name"));
                    extraInput2.setText("");
                    extraInput3.setText("");
                    extraInput4.setText("");
                    if (Utils.getString((JSONObject) permitAreaList.get(position - 1), "id").equalsIgnoreCase("O")) {
                        dist1Layout.setVisibility(View.VISIBLE);
                        dist2Layout.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.GONE);
                    } else if (Utils.getString((JSONObject) permitAreaList.get(position - 1), "id").equalsIgnoreCase("T")) {
                        dist1Layout.setVisibility(View.VISIBLE);
                        dist2Layout.setVisibility(View.VISIBLE);
                        dateLayout.setVisibility(View.GONE);
                    } else if (Utils.getString((JSONObject) permitAreaList.get(position - 1), "id").equalsIgnoreCase("S")) {
                        dist1Layout.setVisibility(View.GONE);
                        dist2Layout.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.VISIBLE);
                        extraInput4.setText(appFolio.getString(R.string.telangana));
                        dateLayout.setEnabled(false);
                    }
                    break;
                case R.id.district1Spinner:
                    extraInput2.setText(Utils.getString((JSONObject) district1List.get(position - 1), "name"));
                    break;
                case R.id.district2Spinner:
                    extraInput3.setText(Utils.getString((JSONObject) district2List.get(position - 1), "name"));
                    break;
                // Layout visibility depends on both the service and the permit type id. For
                // temporary permits, "TSCP" hides the serial, registration, owner, age, address
                // and phone layouts. "TGCP" hides only serial and registration. "SSP" and "SSPO"
                // show the owner group again after the serial and registration step.
                case R.id.typeOfPermitSpinner:
                    addressInput2.setText(Utils.getString((JSONObject) permitTypes.get(position - 1), "name"));
                    if (serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                        permitFromContainer.setVisibility(View.VISIBLE);
                        permitToContainer.setVisibility(View.VISIBLE);
                        if (Utils.getString((JSONObject) permitTypes.get(position - 1), "id").equalsIgnoreCase("TSCP")) {
                            serialLayout.setVisibility(View.GONE);
                            registrationLayout.setVisibility(View.GONE);
                            ownerLayout2.setVisibility(View.GONE);
                            ageLayout.setVisibility(View.GONE);
                            addressLayout.setVisibility(View.GONE);
                            phoneLayout.setVisibility(View.GONE);

                        } else if (Utils.getString((JSONObject) permitTypes.get(position - 1), "id").equalsIgnoreCase("TGCP")) {
                            serialLayout.setVisibility(View.GONE);
                            registrationLayout.setVisibility(View.GONE);
                        } else {
                            serialLayout.setVisibility(View.VISIBLE);
                            registrationLayout.setVisibility(View.VISIBLE);
                        }

                        if (Utils.getString((JSONObject) permitTypes.get(position - 1), "id").equalsIgnoreCase("SSP") || Utils.getString((JSONObject) permitTypes.get(position - 1), "id").equalsIgnoreCase("SSPO")) {
                            ownerLayout2.setVisibility(View.VISIBLE);
                            ageLayout.setVisibility(View.VISIBLE);
                            addressLayout.setVisibility(View.VISIBLE);
                            phoneLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                        if (codeLayout.getVisibility() == View.GONE) {
                            codeLayout.setVisibility(View.VISIBLE);
                        }
                        // For new permits, optional fields are reset before the type-specific
                        // layouts are shown, so values from a previous type do not carry over.
                        resetOptionalFields();
                        // This compares the displayed name text, not the id, against the codes.
                        if (addressInput2.getText().toString().trim().equalsIgnoreCase("SBP") || addressInput2.getText().toString().trim().equalsIgnoreCase("SCP") || addressInput2.getText().toString().trim().equalsIgnoreCase("TSCP")) {
                            genderInputLayout.setVisibility(View.VISIBLE);
                            durationLayout.setVisibility(View.VISIBLE);
                        } else {
                            // A "COCT" vehicle class with a "CCP" permit swaps the code layout for
                            // the second district layout.
                            if (detailsJson.optString("vvhcclsid").equalsIgnoreCase("COCT") && Utils.getString((JSONObject) permitTypes.get(typeOfPermitSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("CCP")) {
                                codeLayout.setVisibility(View.GONE);
                                districtLayout2.setVisibility(View.VISIBLE);
                            }
                            genderInputLayout.setVisibility(View.GONE);
                            durationLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.insuranceCompanyNameSpinner:
                    insuranceCompanyField.setText(Utils.getString((JSONObject) insuranceCompanies.get(position - 1), "name"));
                    break;
                case R.id.goodsToCarrySpinner:
                    changeDateField.setText(Utils.getString((JSONObject) goods.get(position - 1), "name"));
                    break;
                case R.id.routeRequiredSpinner:
                    codeEdit.setText(Utils.getString((JSONObject) routes.get(position - 1), "name"));
                    break;
                case R.id.duplicatePermitReasonSpinner:
                    addressEdit2.setText(Utils.getString((JSONObject) getDuplicatePermitList().get(position - 1), "name"));
                    break;
                case R.id.duplicateReasonSpinner:
                    // The duplicate reasons come from a string array, not JSON. The same position
                    // - 1 offset applies.
                    duplicateReasonEdit.setText(getResources().getStringArray(R.array.array_select_duplicate_reasons)[position - 1]);
                    break;

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The done action on the keyboard is routed to onDoneEditorAction, with the source EditText
     * passed along.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((textView, actionId, event) -> onDoneEditorAction(editText, textView, actionId, event));
    }

    /**
     * The parent is set before show so the dialog can call back into this fragment.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    @Override
    public void updateBirthDeathRecordSelection(JSONObject object) {
        if (object.optString("licenceNo").equals("")) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.sllnie));
        } else {
            licenseNumberInput.setText(object.optString("licenceNo"));
        }
    }

    @Override
    public void updateOperator(String uniqueId) {

    }

}
