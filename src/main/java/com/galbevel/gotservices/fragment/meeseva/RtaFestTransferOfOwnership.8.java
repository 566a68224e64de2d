package com.galbevel.gotservices.fragment.meeseva;
import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.service.LocationAPI;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This file is an excerpt of the class RtaFestTransferOfOwnership. It covers the click routing
// for the form sections, the date pickers and the face capture launch. The members it uses that
// are declared in other parts of the class are listed here:
//   private boolean isFormValid()
//   private boolean isVoterIdValid()
//   private void populateInsuranceCompany()
//   private void populateInsurancePolicyNumber()
//   private void uploadProfileImage()
//   private void populatePucDocNo()
//   private void uploadSignature()
//   private void showSelectedSection()
//   private String initPucFromDates()
//   private String initPucToDates()
//   private void fetchVehicleDetails()
//   private void toggleSection(LinearLayout layout, ImageView icon, Boolean expanded, EditText field, String message, Boolean flag)
//   private void submitPaymentRequest()
//   private void requestVerification()
//   private void requestAadharDetails(String action, int requestCode, String value)
//   private void verifyAadharOtp(String action, int requestCode, String value)
//   private void startLivenessFlow()
//   private void showBuyerDetails()
//   private void sendOwnershipRequest()
//   private void requestLocation()
//   private String getInsuranceValidFrom()
//   private String getInsuranceValidTo()
//   private boolean validateUid(int viewId)
//   private boolean validateOtp(int viewId)
//   private boolean validateAddress()
//   private boolean validateApplicant()
//   private boolean validateDates()
//   private boolean validateApplicant2()
//   private boolean validateContact()
//   private boolean validateCategory()
//   public boolean isValidUploads()
//   public void showConfirmationDialog()
public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateSignatureCallback, ILocationCallback {

    private static final int CAMERA_PERMISSION = 8971;
    private static final int LOCATION_PERMISSION = 103;
    private View applicantDetailsView;
    private LinearLayout proofsLayoutInner;
    private View categoryDetailsView;
    private LinearLayout paymentDetailsLayout;
    private View voterIdDetailsView;
    private LinearLayout addressLayout;
    private View aadhaarIdDetailsView;
    private LinearLayout validationLayout;
    private OTPEditText otpEditText;
    private View uploadDocumentsView;
    private LinearLayout permitTab;
    private View signatureView;
    private View buyerAddressDetailsView;
    private View buyerDetailsSection;
    private View formRootView;
    private ImageView chassisArrow;
    private EditText applicantNameField;
    private ImageView checkIcon;
    private TextInputLayout companyNameLayout;
    private ImageView editIcon;
    private TextInputLayout alternateMobileLayout;
    private ImageView addressErrorIcon;
    private Spinner ownerTypeSpinner;
    private ImageView pucArrow;
    private ImageView arrowIcon;
    private RadioGroup buyerSellerRadioGroup;
    private ImageView buyerArrow;
    private EditText addressLine1;
    private NestedScrollView scrollView;
    private EditText addressLine2;
    private RelativeLayout applicantDetailsTab;
    private EditText vehicleRegNo;
    private EditText chassisNoField;
    private RelativeLayout userDetailsTab;
    private RelativeLayout ownerNameLayout;
    private View applicantPhotoSection;
    private Button applicantContinueButton;
    private RelativeLayout paymentDetailsTab;
    private View buyerView;
    private Button captureButton;
    private RelativeLayout buyerAddressRow;
    private Button permitContinueButton;
    private TextView captureHintText;
    private RelativeLayout vehicleDetailsTab;
    private JSONArray ownerTypeList;
    private Button captureButton2;
    private RelativeLayout buyerSectionLayout2;
    private JSONArray nationalities;
    private Button continueButton;
    private RelativeLayout consentSectionLayout;
    private LinearLayout verifyLayout;
    private RelativeLayout buttonLayout;
    private TextInputLayout companyOwnerLayout;
    private Button submitButton;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private LinearLayout expandableLayoutOne;
    private Uri imageUri;
    private LinearLayout contactLayout;
    private Button livenessButton;
    private ImageView capturedImageView2;
    private Button clearSignatureButton;
    private Button buyerAddressContinueButton;
    private TextInputLayout buyerMobileLayout;
    private Button vehicleContinueButton;
    private TextInputLayout optionalFieldLayout;
    private RadioGroup ownerTypeRadioGroup;
    private JSONObject vehicleDetails;
    private File signatureFile;
    private TAppFolio appFolio;
    private JSONArray documentList;
    private EditText ownerNameField;
    private View consentSection;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private CheckBox declarationCheckBox;
    private EditText fatherNameField;
    private CheckBox consentCheckBox;
    private APIDao apiDao;
    private Button updateDetailsContinueButton;
    private LinearLayout applicantLayout;
    private LinearLayout buyerApplicantDetailsView;
    private LinearLayout voterIdLayout;
    private LinearLayout aadhaarLayout;
    private EditText gstEditText;
    private CustomTextInputEditText aadhaarEdit;
    private LinearLayout categoryLayout;
    private EditText migFirstName;
    private View faceCaptureView;
    private LinearLayout userDetailsLayout;
    private EditText alternateMobileField;
    private final String className = RtaFestTransferOfOwnership.class.getName();
    private final LinkedHashMap<String, String> feeTypeLabels;
    private final LinkedHashMap<String, String> extraParams;
    private String sessionId;
    private String aadharSessionId;
    private String constituencyFlag;
    private String currentDateField;
    private String entityCode;
    private String selfieImagePath;
    private String faceMatchFlag;

    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            String[] languages = appFolio.getResources().getStringArray(R.array.lang_locale);
            Utils.setLocale(appFolio, languages[APIDao.getInstance(appFolio).getLocaleIndex()]);

            // Every date icon shares one picker. Only the branch for the clicked icon builds the
            // dialog, so an unknown id leaves it null and nothing is shown.
            if (v.getId() == R.id.insuranceValidityToIV || v.getId() == R.id.insuranceValidityFromIV || v.getId() == R.id.pucValidityToIV || v.getId() == R.id.pucValidityFromIV || v.getId() == R.id.ivDateOfSale || v.getId() == R.id.iv_dob || v.getId() == R.id.ivBuyerDob) {
                DatePickerDialog datePickerDialog = null;
                int minDay = 1;
                int minMonth = 0;
                int minYear = 1900;
                // The current date is the default upper bound. The birth-date and sale-date
                // branches only lower it by one day; the range branches replace it outright.
                Calendar calendar = Calendar.getInstance();
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                // Validity ranges come as "dd/MM/yyyy~dd/MM/yyyy" (earliest~latest selectable date)
                if (v.getId() == R.id.iv_dob || v.getId() == R.id.ivBuyerDob) {
                    minYear = 1930;
                    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                    datePickerDialog = new DatePickerDialog(appFolio, this, year, month, dayOfMonth);
                    currentDateField = "dob";
                } else if (v.getId() == R.id.ivDateOfSale) {
                    minYear = 1940;
                    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                    datePickerDialog = new DatePickerDialog(appFolio, this, year, month, dayOfMonth);
                    currentDateField = "dateOfSale";
                } else if (v.getId() == R.id.pucValidityFromIV) {
                    // DatePickerDialog counts months from 0, hence the "- 1" on both bounds. For
                    // example, "05/03/2024~04/03/2025" gives a minimum of day 5, month 2, year
                    // 2024 and a maximum of day 4, month 2, year 2025.
                    String validityDates = initPucFromDates();
                    // A string without "~", or with fewer than three "/" parts, throws here. The
                    // outer catch only logs it, so no picker appears.
                    String[] dates = validityDates.split("~");
                    String minDate = dates[0];
                    String maxDate = dates[1];
                    String[] minDateArr = minDate.split("/");
                    String[] maxDateArr = maxDate.split("/");
                    minDay = Integer.parseInt(minDateArr[0]);
                    minMonth = Integer.parseInt(minDateArr[1]) - 1;
                    minYear = Integer.parseInt(minDateArr[2]);
                    dayOfMonth = Integer.parseInt(maxDateArr[0]);
                    month = Integer.parseInt(maxDateArr[1]) - 1;
                    year = Integer.parseInt(maxDateArr[2]);
                    // The range pickers open on the earliest allowed date rather than on today.
                    datePickerDialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDay);
                    currentDateField = "pucValidityFrom";
                } else if (v.getId() == R.id.pucValidityToIV) {
                    String validityDates = initPucToDates();
                    String[] dates = validityDates.split("~");
                    String minDate = dates[0];
                    String maxDate = dates[1];
                    String[] minDateArr = minDate.split("/");
                    String[] maxDateArr = maxDate.split("/");
                    minDay = Integer.parseInt(minDateArr[0]);
                    minMonth = Integer.parseInt(minDateArr[1]) - 1;
                    minYear = Integer.parseInt(minDateArr[2]);
                    dayOfMonth = Integer.parseInt(maxDateArr[0]);
                    month = Integer.parseInt(maxDateArr[1]) - 1;
                    year = Integer.parseInt(maxDateArr[2]);
                    datePickerDialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDay);
                    currentDateField = "pucValidityTo";
                } else if (v.getId() == R.id.insuranceValidityFromIV) {
                    String validityDates = getInsuranceValidFrom();
                    String[] dates = validityDates.split("~");
                    String minDate = dates[0];
                    String maxDate = dates[1];
                    String[] minDateArr = minDate.split("/");
                    String[] maxDateArr = maxDate.split("/");
                    minDay = Integer.parseInt(minDateArr[0]);
                    minMonth = Integer.parseInt(minDateArr[1]) - 1;
                    minYear = Integer.parseInt(minDateArr[2]);
                    dayOfMonth = Integer.parseInt(maxDateArr[0]);
                    month = Integer.parseInt(maxDateArr[1]) - 1;
                    year = Integer.parseInt(maxDateArr[2]);
                    datePickerDialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDay);
                    currentDateField = "insuranceValidityFrom";
                } else if (v.getId() == R.id.insuranceValidityToIV) {
                    String validityDates = getInsuranceValidTo();
                    String[] dates = validityDates.split("~");
                    String minDate = dates[0];
                    String maxDate = dates[1];
                    String[] minDateArr = minDate.split("/");
                    String[] maxDateArr = maxDate.split("/");
                    minDay = Integer.parseInt(minDateArr[0]);
                    minMonth = Integer.parseInt(minDateArr[1]) - 1;
                    minYear = Integer.parseInt(minDateArr[2]);
                    dayOfMonth = Integer.parseInt(maxDateArr[0]);
                    month = Integer.parseInt(maxDateArr[1]) - 1;
                    year = Integer.parseInt(maxDateArr[2]);
                    datePickerDialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDay);
                    currentDateField = "insuranceValidityTo";
                }

                // The same Calendar is reused. The maximum must be read before its fields are
                // overwritten with the minimum below. Both bounds keep the time of day from
                // getInstance().
                calendar.set(year, month, dayOfMonth);
                if (datePickerDialog != null) {
                    datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

                    // Birth dates start at 1 Jan 1930 and sale dates at 1 Jan 1940, since minDay
                    // and minMonth keep their defaults of 1 and 0 in those branches.
                    calendar.set(Calendar.DAY_OF_MONTH, minDay);
                    calendar.set(Calendar.MONTH, minMonth);
                    calendar.set(Calendar.YEAR, minYear);

                    datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                    datePickerDialog.show();
                }
            } else if (v.getId() == R.id.btnVoterIdDetailsContinue) {
                if (!isVoterIdValid()) {
                    return;
                }

                // "liveness_sdk" defaults to "S" when no value is stored, so the liveness flow is
                // the default. Any other value falls back to uploading the profile image directly.
                if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                    startLivenessFlow();
                } else {
                    uploadProfileImage();
                }
            } else if (v.getId() == R.id.btnAadhaarIdDetailsContinue) {
                if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                    startLivenessFlow();
                } else {
                    uploadProfileImage();
                }
            } else if (v.getId() == R.id.btnApplicantDetailsContinue) {
                // The section is collapsed and face capture is revealed only after the applicant
                // details pass validation.
                if (!validateApplicant2()) return;

                applicantContinueButton.setVisibility(View.GONE);
                applicantDetailsTab.callOnClick();
                faceCaptureView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.tv_send_otp) {
                // "73" and 370 are passed through unchanged to requestAadharDetails. The OTP step
                // below uses "74" and 369.
                if (validateUid(R.id.tv_send_otp))
                    requestAadharDetails("73", 370, aadhaarEdit.getText().toString());
            } else if (v.getId() == R.id.tv_confirm_otp) {
                if (validateOtp(R.id.tv_confirm_otp))
                    verifyAadharOtp("74", 369, otpEditText.getText().toString());
            } else if (v.getId() == R.id.userDetailsProceedButton) {
                continueButton.setVisibility(View.GONE);
                userDetailsTab.callOnClick();

                // For a seller, faceMatchFlag must be non-null here. Otherwise the call throws and
                // the outer catch swallows the click. "N" skips buyer details and goes straight to
                // the signature.
                if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
                    if (!faceMatchFlag.equalsIgnoreCase("N")) {
                        continueButton.setVisibility(View.GONE);
                        userDetailsTab.callOnClick();
                        buyerDetailsSection.setVisibility(View.VISIBLE);
                        migFirstName.setText(applicantNameField.getText().toString().trim());
                        // For owner types other than "INV" and "DIPL", the name fields are filled
                        // from the vehicle record and locked. The company name (makername)
                        // replaces the applicant name set just above.
                        if (!entityCode.equalsIgnoreCase("INV") && !entityCode.equalsIgnoreCase("DIPL")) {
                            companyNameLayout.setHint(appFolio.getString(R.string.company_name));
                            companyNameLayout.setEnabled(false);
                            migFirstName.setText(vehicleDetails.optString("makername"));
                            alternateMobileLayout.setHint(appFolio.getString(R.string.representative_name));
                            alternateMobileLayout.setEnabled(false);
                            alternateMobileField.setText(vehicleDetails.optString("name"));
                        }
                    } else {
                        signatureView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-seller gets the "wef" value of the vehicle record in a locked field
                    // and moves on to the address section.
                    gstEditText.setText(vehicleDetails.optString("wef"));
                    gstEditText.setEnabled(false);
                    buyerAddressDetailsView.setVisibility(View.VISIBLE);
                }

            } else if (v.getId() == R.id.btnBuyerDetailsContinue) {
                if (validateApplicant())
                    showBuyerDetails();
            } else if (v.getId() == R.id.permitDetailsContinueButton) {
                if (validateDates()) {
                    permitContinueButton.setVisibility(View.GONE);
                    buyerSectionLayout2.callOnClick();

                    // The upload step appears only when there are upload labels. With none, the
                    // flow jumps straight to the signature.
                    if (GOTServicesApplication.uploadKeyLabels.size() > 0) {
                        uploadDocumentsView.setVisibility(View.VISIBLE);
                    } else {
                        signatureView.setVisibility(View.VISIBLE);
                    }

                }
            } else if (v.getId() == R.id.uploadDocContinueButton) {
                if (isValidUploads()) {
                    captureButton2.setVisibility(View.GONE);
                    ownerNameLayout.callOnClick();
                    consentSection.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.verifyTV) {
                appFolio.closeDialog(confirmDetailsDialog);
                appFolio.clearOneFragmentBackStack();
            } else if (v.getId() == R.id.btnSignatureContinue) {
                // A signature file must exist on disk before anything is sent. Otherwise the
                // signature section is reopened with a prompt.
                if (signatureFile != null && signatureFile.exists()) {
                    // The signature is uploaded here only while no selfie path has been recorded.
                    if (TextUtils.isEmpty(selfieImagePath)) {
                        uploadSignature();
                    }

                    if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
                        requestVerification();
                    } else {
                        sendOwnershipRequest();
                    }
                } else {
                    toggleSection(expandableLayoutOne, checkIcon, true, null, appFolio.getString(R.string.ppus), true);
                }
            } else if (v.getId() == R.id.proceedToPayButton) {
                // Focus moves to the title so that the keyboard and any field focus leave the form
                // before validation messages are shown.
                formRootView.findViewById(R.id.titleTV).setFocusable(true);
                formRootView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                formRootView.findViewById(R.id.titleTV).requestFocus();

                // Only the visible sections are validated, in form order. The first failure stops
                // the submit, so the user sees the earliest incomplete section.
                if (applicantPhotoSection.getVisibility() == View.VISIBLE) {
                    if (!isFormValid()) return;
                }

                if (applicantDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateApplicant2()) return;
                }

                if (buyerApplicantDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateApplicant()) return;
                }

                if (voterIdDetailsView.getVisibility() == View.VISIBLE) {
                    if (!isVoterIdValid()) return;
                }

                if (aadhaarIdDetailsView.getVisibility() == View.VISIBLE) {
                    // Only the Aadhaar number is checked at submit. The OTP is not checked here.
                    if (!validateUid(R.id.tv_send_otp)) {
                        return;
                    }
                }

                if (categoryDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateCategory()) return;
                }

                if (buyerDetailsSection.getVisibility() == View.VISIBLE) {
                    if (!validateContact()) {
                        return;
                    }
                }

                if (buyerAddressDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateAddress()) return;
                }

                if (buyerView.getVisibility() == View.VISIBLE) {
                    if (!validateDates()) return;
                }

                if (uploadDocumentsView.getVisibility() == View.VISIBLE) {
                    if (!isValidUploads()) return;
                }

                if (consentSection.getVisibility() == View.VISIBLE) {
                    if (!consentCheckBox.isChecked()) {
                        appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
                        return;
                    }
                }

                // A visible signature section without a selfie path means face capture is not
                // done. The signature section is reopened and the liveness button is shown again.
                boolean flag = signatureView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(selfieImagePath);

                if (flag) {
                    toggleSection(expandableLayoutOne, checkIcon, true, null, appFolio.getString(R.string.ppus), true);

                    if (livenessButton.getVisibility() == View.GONE) {
                        // The signature file is cleared so that the signature must be captured
                        // again after liveness.
                        signatureFile = null;
                        livenessButton.setVisibility(View.VISIBLE);
                    }
                } else if (feeTypeLabels.isEmpty() || extraParams.isEmpty()) {
                    toggleSection(paymentDetailsLayout, editIcon, true, null, appFolio.getString(R.string.payment_details_not_available), true);
                } else {
                    showConfirmationDialog();
                }
            } else if (v.getId() == R.id.continueSubmitTV) {
                try {
                    appFolio.closeDialog(confirmDetailsDialog);
                    submitPaymentRequest();
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (v.getId() == R.id.vehiclesDetailsContinueButton) {
                if (isFormValid()) {
                    // A fresh session id is generated for each successful vehicle-details
                    // submission.
                    sessionId = appFolio.generateSessionId();

                    if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
                        buyerMobileLayout.setVisibility(View.VISIBLE);
                        fetchVehicleDetails();
                    } else {
                        vehicleContinueButton.setVisibility(View.GONE);
                        vehicleDetailsTab.callOnClick();
                        optionalFieldLayout.setEnabled(false);
                        vehicleRegNo.setEnabled(false);
                        chassisNoField.setEnabled(false);
                        companyOwnerLayout.setEnabled(false);

                        // The spinner's position 0 is not an entry of ownerTypeList, so position n
                        // maps to index n - 1. Position 0 would give index -1, which throws, and
                        // the outer catch only logs it.
                        String code = Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "code");

                        // Only the "INV" owner type reveals the extra button layout.
                        if (code.equalsIgnoreCase("INV")) {
                            buttonLayout.setVisibility(View.VISIBLE);
                        }

                        buyerApplicantDetailsView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (v.getId() == R.id.permitDetailsTxtRL) {
                // Header rows only collapse or expand their section, with no message and no
                // validation.
                toggleSection(permitTab, arrowIcon, false, null, "", false);
            } else if (v.getId() == R.id.buyerAddressDetailsTxtRL) {
                toggleSection(addressLayout, addressErrorIcon, false, null, "", false);
            } else if (v.getId() == R.id.uploadProofsTxtRL) {
                toggleSection(proofsLayoutInner, chassisArrow, false, null, "", false);
            } else if (v.getId() == R.id.signatureTxtRL) {
                toggleSection(expandableLayoutOne, checkIcon, false, null, "", false);
            } else if (v.getId() == R.id.vehicleDetailsTxtRL) {
                toggleSection(validationLayout, pucArrow, false, null, "", false);
            } else if (v.getId() == R.id.updateDetailsTxtRL) {
                toggleSection(contactLayout, buyerArrow, false, null, "", false);
            } else if (v.getId() == R.id.paymentDetailsTxtRL) {
                toggleSection(paymentDetailsLayout, editIcon, false, null, "", false);
            } else if (v.getId() == R.id.supportingDocsTV) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                String[] docs = appFolio.getResources().getStringArray(R.array.array_support_docs);

                // Each resource string becomes {"docName": doc} inside a "documents" array, which
                // is the shape the dialog receives.
                for (String doc : docs) {
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("docName", doc);
                    } catch (JSONException e) {
                        TraceUtils.logException(e);
                    }
                    jsonArray.put(jsonObject1);
                }

                jsonObject.put("documents", jsonArray);

                appFolio.showSupportDocumentListDialog(jsonObject);
            } else if (v.getId() == R.id.buyerAddressDetailsProceedButton) {
                if (validateAddress()) {
                    buyerAddressContinueButton.setVisibility(View.GONE);
                    buyerAddressRow.callOnClick();
                    // The document numbers and date ranges are filled in before the dates section
                    // is shown, so the pickers above have ranges to read.
                    populatePucDocNo();
                    populateInsurancePolicyNumber();
                    populateInsuranceCompany();
                    initPucFromDates();
                    initPucToDates();
                    getInsuranceValidFrom();
                    getInsuranceValidTo();

                    buyerView.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.btnUpdateDetailsContinue) {
                if (validateContact()) {
                    updateDetailsContinueButton.setVisibility(View.GONE);
                    consentSectionLayout.callOnClick();
                    showSelectedSection();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Capture proceeds only when checkPermission returns 1 for both camera and fine location.
     * Otherwise nothing happens here.
     */
    public void launchFaceCapture() {
        if (checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION) == 1 && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSION) == 1) {
            LocationManager locationManager;
            locationManager = (LocationManager) appFolio.getSystemService(Context.LOCATION_SERVICE);

            // Without a LocationManager, neither capture nor location is attempted.
            if (locationManager == null) return;

            boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            LocationAPI locationAPI = new LocationAPI(appFolio);
            // With GPS on, an existing photo is first reset to the "click photo" state and then a
            // location is requested. With GPS off, LocationAPI is started instead and capture
            // waits.
            if (isGps) {
                // The button text doubles as state: the "edit image" label means a photo was
                // already taken.
                if (captureButton.getText().toString().trim().equals(appFolio.getString(R.string.edit_image))) {
                    captureHintText.setVisibility(View.VISIBLE);
                    capturedImageView2.setImageDrawable(null);
                    captureButton.setText(appFolio.getString(R.string.click_photo));
                    submitButton.setVisibility(View.GONE);
                    TextView titleCapture = faceCaptureView.findViewById(R.id.titleCapture);
                    titleCapture.setText(appFolio.getString(R.string.pcsoys_));
                }

                requestLocation();
            } else {
                locationAPI.initialize(appFolio);
                locationAPI.startLocation();
            }
        }
    }

    @Override
    public void locationPoint(double lat, double lon, Address address) {

    }

    @Override
    public void locationEnabled(boolean flag) {

    }

    @Override
    public void locationError(String msg) {

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host activity must be a TAppFolio and an OnFragmentInteractionListener, or these
        // casts throw a ClassCastException on attach.
        appFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
