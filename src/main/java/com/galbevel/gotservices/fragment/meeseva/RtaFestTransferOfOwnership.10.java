package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the transfer-of-ownership flow. It receives API responses through onFinish, keyed
 * by request code, and opens each section of the form only after the step before it succeeds.
 */
public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateSignatureCallback, ILocationCallback {
    private final String className = RtaFestTransferOfOwnership.class.getName();
    private APIDao apiDao;
    private EditText pucValidityFromDay, pucValidityFromMonth, pucValidityFromYear, pucValidityToDay, pucValidityToMonth,
            pucValidityToYear, insuranceFromDay, insuranceFromMonth, insuranceFromYear, insuranceToDay, insuranceToMonth, insuranceToYear, engineNumberField, chassisNoField;
    private String currentDateField;
    private JSONObject vehicleDetails;
    private Spinner districtSpinner, buyerMandalSpinner;
    private EditText addressLine1, vehicleRegNo, effectiveDateEditText;
    private String constituencyFlag;
    private RadioGroup buyerSellerRadioGroup;
    private OTPEditText otpEditText;
    private LinearLayout detailsLayout, otpLayout, contactLayout;
    private CheckBox aadhaarConsentCheck;
    private Button otpVerifyButton;
    private String aadharSessionId;
    private RelativeLayout captureRootLayout, buyerSellerDetailsRow, addressLayout2, dobContainer, assemblyRelativeLayout, permitTab, sellerDetailsRow;
    private TextInputLayout ownerNameInputLayout, companyOwnerLayout, applicantNameLayout, applicantFatherNameLayout, optionalFieldLayout, idProofInputLayout;
    private Button aadhaarContinueButton, buyerSellerContinueButton, vehicleContinueButton, buyerContinueButton, captureButton, continueButton2, submitButton;
    private ImageView buyerSellerArrow, signatureImage, applicantArrow, addressErrorIcon;
    private TextView faceMatchTextView;
    private CustomTextView documentTitleTextView;
    private Button livenessButton;
    private View aadhaarIdDetailsView, assemblyLayout, addressView, buyerAddressDetailsView, applicantSection, applicantPhotoSection, applicantPanel;
    private File signatureFile;
    private JSONArray assembliesArray;
    private CustomTextInputEditText aadhaarEdit;
    private JSONObject ownerDetailsJson, buyerDetailsJson;
    private CustomTextView confirmOtpText;
    private Double accuracy;
    private double latitude, longitude;
    private JSONArray buyerList;
    private Spinner buyerNationalitySpinner, ownerTypeSpinner;
    private JSONArray distArray, mandalList, ownerTypeList, nationalities;
    private final JSONArray insuranceCompanies;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private String fragmentId;
    private String serviceName;
    private String entityCode;
    private String sessionId;
    private String faceMatchFlag;
    private EditText gstEditText;
    private TAppFolio appFolio;


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Today's date in dd/MM/yyyy form. For "dob" and "dateOfSale" the picked date is compared
        // against it in printDifference.
        String aadharDobString = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String day = "";
        String monthStr = "";
        String finalDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // DatePicker months are zero-based, so a picked March arrives as 2 and becomes "03" here.
        month = month + 1;
        day = "" + dayOfMonth;
        monthStr = "" + month;
        if (month < 10)
            monthStr = "0" + monthStr;
        if (dayOfMonth < 10)
            day = "0" + day;

        // Builds a zero-padded date, for example day 5, month 3, year 2024 gives "05/03/2024". The
        // split("/") calls below depend on this exact layout: index 0 is the day, 1 the month, 2
        // the year.
        finalDate = day + "/" + monthStr + "/" + year;

        try {
            Date date1 = sdf.parse(aadharDobString);
            Date date2 = sdf.parse(finalDate);
            // For "dob" and "dateOfSale" the date goes to printDifference and no field is filled
            // here. Every other key fills the matching day, month and year fields. A null
            // currentDateField throws NullPointerException here, before the switch is reached.
            if (date1 != null && date2 != null &&
                    (currentDateField.equalsIgnoreCase("dob")
                            || currentDateField.equalsIgnoreCase("dateOfSale"))) {
                printDifference(date2, date1, finalDate);
            } else {
                // An unrecognised currentDateField falls through the switch, so the picked date is
                // dropped without any message.
                switch (currentDateField) {
                    case "pucValidityFrom":
                        pucValidityFromDay.setText(finalDate.split("/")[0]);
                        pucValidityFromMonth.setText(finalDate.split("/")[1]);
                        pucValidityFromYear.setText(finalDate.split("/")[2]);
                        break;
                    case "pucValidityTo":
                        pucValidityToDay.setText(finalDate.split("/")[0]);
                        pucValidityToMonth.setText(finalDate.split("/")[1]);
                        pucValidityToYear.setText(finalDate.split("/")[2]);
                        break;
                    case "insuranceValidityFrom":
                        insuranceFromDay.setText(finalDate.split("/")[0]);
                        insuranceFromMonth.setText(finalDate.split("/")[1]);
                        insuranceFromYear.setText(finalDate.split("/")[2]);
                        break;
                    case "insuranceValidityTo":
                        insuranceToDay.setText(finalDate.split("/")[0]);
                        insuranceToMonth.setText(finalDate.split("/")[1]);
                        insuranceToYear.setText(finalDate.split("/")[2]);
                        break;
                }
            }

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public void onError(String error, int requestCode) {
        try {
            // Request code 501 is the service-availability check. Its error goes to showResDescMsg
            // with the flag set to true, while every other request code gets a toast.
            if (requestCode == 501) {
                appFolio.showResDescMsg(error, true);
            } else {
                appFolio.showToast(appFolio, error);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFinish(Object jsonObject, int requestCode) {
        // A null response is ignored, so the screen stays in its current step with no message.
        if (jsonObject == null) return;
        try {
            // The response is reparsed from its string form, so it can arrive as any object whose
            // toString() is JSON text.
            JSONObject jsonObj = new JSONObject(jsonObject.toString());
            switch (requestCode) {
                // 370 is Send OTP. The owner details are kept, and the Aadhaar input, consent and
                // send button are locked so the number cannot change while its OTP is pending.
                case 370: {
                    TraceUtils.logE(className, "Send OTP: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        ownerDetailsJson = jsonObj;
                        Toast.makeText(getContext(), "OTP has sent to your Aadhaar registered mobile number.Please enter 6 digit OTP here to perform KYC authentication ", Toast.LENGTH_LONG).show();
                        aadhaarEdit.setEnabled(false);
                        otpVerifyButton.setEnabled(false);
                        otpVerifyButton.setBackgroundColor(appFolio.getColor(R.color.grey));
                        otpVerifyButton.setText("OTP Sent");
                        aadhaarConsentCheck.setEnabled(false);
                        otpLayout.setVisibility(View.VISIBLE);
                        otpEditText.requestFocus();
                        showKeyboard(otpEditText);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                }
                break;
                // 369 is Verify OTP. On "000" the verified response is kept and the Proceed button
                // appears. Without decodedData, getJSONObject throws, and the outer catch only
                // logs the exception.
                case 369: {
                    TraceUtils.logE(className, "Verify OTP: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        buyerDetailsJson = jsonObj;
                        Utils.getString(jsonObj.getJSONObject("decodedData"), "aadhaarnumber");
                        Toast.makeText(getContext(), "OTP Verified Successfully! Click on Proceed button to process further", Toast.LENGTH_LONG).show();
                        aadhaarConsentCheck.setEnabled(false);
                        aadhaarEdit.setEnabled(false);
                        confirmOtpText.setEnabled(false);
                        confirmOtpText.setBackgroundColor(appFolio.getColor(R.color.grey));
                        confirmOtpText.setText("Verified");
                        otpVerifyButton.setText("Verified");
                        otpEditText.setEnabled(false);
                        otpLayout.setVisibility(View.GONE);
                        aadhaarContinueButton.setVisibility(View.VISIBLE);
                        documentTitleTextView.setVisibility(View.GONE);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                }
                break;
                case 504:
                    TraceUtils.logE(className, "Mandal list: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        // Index 0 of every spinner list is a prompt string, so a selected position
                        // is shifted by one relative to the source JSON array.
                        List<String> mandalList = Utils.getStringListFromJson(jsonObj.optJSONArray("mandals"), "name");
                        mandalList.add(0, appFolio.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(appFolio, buyerMandalSpinner, mandalList);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                // 501 succeeds silently on "000". Any other result marks the service as blocked
                // and shows the blocking message.
                case 501: {
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode")))
                        return;
                    Utils.logServiceBlockToFirebase(appFolio, serviceName);
                    appFolio.showResDescMsg(jsonObj, "resDesc", true);
                    break;
                }
                // 1008 loads the owner types and nationalities into their spinners. The raw arrays
                // are kept because spinner positions, minus the prompt row, index into them. After
                // loading, the buyer/seller choice is locked.
                case 1008: {
                    TraceUtils.logE(className, "OwnerTypes & Nationality Details: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        ownerTypeList = jsonObj.optJSONArray("ownertypes");
                        nationalities = jsonObj.optJSONArray("nationality");
                        List<String> ownershipList = Utils.getStringListFromJson(ownerTypeList, "name");
                        ownershipList.add(0, appFolio.getString(R.string.ownership_type));
                        Utils.setSpinnerValues(appFolio, ownerTypeSpinner, ownershipList);
                        List<String> nationalityList = Utils.getStringListFromJson(nationalities, "name");
                        nationalityList.add(0, appFolio.getString(R.string.select_nationality_rta));
                        Utils.setSpinnerValues(appFolio, buyerNationalitySpinner, nationalityList);
                        buyerSellerDetailsRow.callOnClick();
                        disableRadioGroup(buyerSellerRadioGroup);
                        buyerSellerContinueButton.setVisibility(View.GONE);
                        applicantPhotoSection.setVisibility(View.VISIBLE);
                        optionalFieldLayout.setVisibility(View.VISIBLE);
                        idProofInputLayout.setVisibility(View.GONE);
                        companyOwnerLayout.setVisibility(View.VISIBLE);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                }
                break;
                // 1002 is the vehicle reference lookup. The response is kept in vehicleDetails,
                // which 502 later reads for "wef". 502 throws if it runs before this succeeds.
                case 1002: {
                    TraceUtils.logE("Ref Response", jsonObject.toString());
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        vehicleDetails = jsonObj;
                        aadhaarContinueButton.setVisibility(View.GONE);
                        documentTitleTextView.setVisibility(View.GONE);
                        // faceMatchFlag changes only when legacymig is present and non-empty,
                        // otherwise it keeps its earlier value.
                        if(jsonObj.has("legacymig") &&
                                !jsonObj.isNull("legacymig")&&
                                !TextUtils.isEmpty(jsonObj.optString("legacymig"))){
                            faceMatchFlag = jsonObj.optString("legacymig");
                        }
                        // The id and description arrays are paired by index and the loop runs over
                        // the id array's length. A shorter description array makes get(i) throw,
                        // and only the companies added before that point remain.
                        if (vehicleDetails.has("inscompid") &&
                                !vehicleDetails.isNull("inscompid") &&
                                vehicleDetails.has("inscompdesc") &&
                                !vehicleDetails.isNull("inscompdesc")) {
                            for (int i = 0; i < vehicleDetails.getJSONArray("inscompid").length(); i++) {
                                JSONObject companyObj = new JSONObject();
                                companyObj.put("name", vehicleDetails.getJSONArray("inscompdesc").get(i));
                                companyObj.put("id", vehicleDetails.getJSONArray("inscompid").get(i));
                                // insuranceCompanies is final and is only appended to here, so a
                                // repeated 1002 response adds the same companies again.
                                insuranceCompanies.put(companyObj);
                            }
                        }

                        if (vehicleDetails.has("distcdlist") &&
                                !vehicleDetails.isNull("distcdlist") &&
                                vehicleDetails.has("distdescriptionlist") &&
                                !vehicleDetails.isNull("distdescriptionlist")) {
                            // distArray and mandalList are rebuilt fresh on each response, unlike
                            // insuranceCompanies.
                            distArray = new JSONArray();
                            for (int i = 0; i < vehicleDetails.getJSONArray("distcdlist").length(); i++) {
                                JSONObject companyObj = new JSONObject();
                                companyObj.put("name", vehicleDetails.getJSONArray("distdescriptionlist").get(i));
                                companyObj.put("code", vehicleDetails.getJSONArray("distcdlist").get(i));
                                distArray.put(companyObj);
                            }
                        }

                        if (vehicleDetails.has("mandalcdlist") &&
                                !vehicleDetails.isNull("mandalcdlist") &&
                                vehicleDetails.has("mandaldescriptionlist") &&
                                !vehicleDetails.isNull("mandaldescriptionlist")) {
                            mandalList = new JSONArray();
                            for (int i = 0; i < vehicleDetails.getJSONArray("mandalcdlist").length(); i++) {
                                JSONObject companyObj = new JSONObject();
                                companyObj.put("name", vehicleDetails.getJSONArray("mandaldescriptionlist").get(i));
                                companyObj.put("code", vehicleDetails.getJSONArray("mandalcdlist").get(i));
                                mandalList.put(companyObj);
                            }
                        }

                        TextView ownerLabel = applicantPanel.findViewById(R.id.titleCapture);
                        ownerLabel.setText(appFolio.getString(R.string.captured_selfie));
                        showAuthenticationSuccess();
                    } else {
                        // Any earlier message dialog is removed first, so only one dialog with
                        // this tag is showing.
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog messageDialog =
                                MessageDialog.newInstance(appFolio.getString(R.string.message),"",
                                        appFolio.getResDescMsg(jsonObj, "resDesc"));
                        FragmentManager fragmentManager = appFolio.getSupportFragmentManager();
                        messageDialog.show(fragmentManager, "msgDetailDialog");
                    }
                    break;
                }
                // 1003 is the seller details step. In both failure branches, failed attempts
                // exceeded or a non-"000" code, a new sessionId is generated so the next try
                // starts a fresh session.
                case 1003: {
                    TraceUtils.logE(className, "Seller Details: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        buyerContinueButton.setVisibility(View.GONE);
                        addressLayout2.callOnClick();
                        if (jsonObj.optBoolean("failed_count_exceeded")) {
                            sessionId = appFolio.generateSessionId();
                            appFolio.showResDescMsg(jsonObj.optString("resDesc"),true);
                        } else {
                            // Only on full success are the form fields locked and the requestId
                            // kept for the later Aadhaar-linked calls.
                            disableFormFields();
                            constituencyFlag = jsonObj.optString("requiredVehicleId");
                            aadharSessionId = jsonObj.optString("requestId");
                            buyerContinueButton.setVisibility(View.GONE);
                            addressLayout2.callOnClick();
                            applicantPanel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sessionId = appFolio.generateSessionId();
                        appFolio.showResDescMsg(jsonObj, "resDesc");

                    }
                    break;
                }
                case 1011: {
                    TraceUtils.logE(className, "Seller Details: " + jsonObject);
                    // The boolean passed is true only for "000", so success and failure use the
                    // same dialog call with different flags.
                    appFolio.showResDescMsg(jsonObj.optString("resDesc"),
                            "000".equalsIgnoreCase(jsonObj.optString("resCode")));
                    break;
                }
                // 1005 is the liveness result. A "SUCCESS" transaction with status "0" is still
                // treated as a failure and offers an image edit. Any other status shows the
                // capture details after a 100 ms delay, posted to the Handler.
                case 1005: {
                    TraceUtils.logE(className, "Liveness Details: " + jsonObject);
                    if ("SUCCESS".equalsIgnoreCase(jsonObj.optString("txnstatus"))) {
                        if(jsonObj.optString("status").equals("0")){
                            MessageDialog messageDialog =
                                    MessageDialog.newInstance(appFolio.getString(R.string.message), "", jsonObj.optString("errdesc"), true, appFolio.getString(R.string.edit_image));
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        } else{
                            new Handler().postDelayed(() -> showCapturedImageDetails(jsonObj), 100);
                        }
                    } else {
                        MessageDialog messageDialog =
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", jsonObj.optString("errdesc"), true, appFolio.getString(R.string.edit_image));
                        FragmentManager fragmentManager = appFolio.getSupportFragmentManager();
                        messageDialog.show(fragmentManager, "msgDetailDialog");
                    }

                    break;
                }
                // 516 is a second blocking check. Same pattern as 501, but showResDescMsg takes an
                // extra true.
                case 516: {
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        return;
                    }
                    Utils.logServiceBlockToFirebase(appFolio, serviceName);
                    appFolio.showResDescMsg(jsonObj, "resDesc", true, true);
                    break;
                }
                // 1006 is vehicle verification. When failed attempts are exceeded it stops before
                // locking the registration and chassis fields, so the user can edit them.
                case 1006: {
                    TraceUtils.logE(className, "Vehicle Details: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        if (jsonObj.optBoolean("failed_count_exceeded")) {
                            appFolio.showResDescMsg(jsonObj.optString("resDesc"),true);
                            return;
                        }
                        constituencyFlag = jsonObj.optString("requiredVehicleId");
                        aadharSessionId = jsonObj.optString("requestId");
                        vehicleContinueButton.setVisibility(View.GONE);
                        vehicleRegNo.setEnabled(false);
                        chassisNoField.setEnabled(false);
                        captureRootLayout.callOnClick();
                        entityCode = jsonObj.optString("entityCd");
                        applicantNameLayout.setHint(appFolio.getString(R.string.name_on_rc_book));
                        // Any entity code other than INV or DIPL gets representative hints and no
                        // date-of-birth input. The null check that guards this sits earlier:
                        // optString returns "" rather than null, so this line does not throw.
                        if (!entityCode.equalsIgnoreCase("INV") && !entityCode.equalsIgnoreCase("DIPL")) {
                            applicantFatherNameLayout.setHint(appFolio.getString(R.string.representative_name));
                            ownerNameInputLayout.setHint(appFolio.getString(R.string.representative_mobile_no));
                            dobContainer.setVisibility(View.GONE);
                        }
                        applicantSection.setVisibility(View.VISIBLE);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                }
                // 1007 holds the service charge items. They are stored in buyerList before
                // populateFeeDetails, which the next line calls.
                case 1007: {
                    TraceUtils.logE(className, "ServiceCharges: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        permitTab.callOnClick();
                        faceMatchTextView.setVisibility(View.GONE);
                        continueButton2.setVisibility(View.GONE);
                        addressView.setVisibility(View.VISIBLE);
                        setOwnerListVisibility(View.GONE);
                        buyerList = jsonObj.optJSONArray("items");
                        populateFeeDetails();
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                }
                // 10004 loads the assembly constituencies. Search suggestions are set up only when
                // the array parses; the stored field can be null.
                case 10004: {
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        JSONArray assemblyArray =
                                Utils.getJsonArray(jsonObj.optString("lstassemblies"));
                        assembliesArray = assemblyArray;
                        if (assemblyArray != null) {
                            setupSearchSuggestions(assemblyArray);
                        }
                        captureButton.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                        aadhaarIdDetailsView.setVisibility(View.VISIBLE);
                        assemblyLayout.setVisibility(View.GONE);
                        assemblyRelativeLayout.callOnClick();
                        TextView ownerLabel = applicantPanel.findViewById(R.id.titleCapture);
                        ownerLabel.setText(appFolio.getString(R.string.captured_selfie));
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                }
                case 502: {
                    TraceUtils.logE(className, "District list: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        List<String> districtList = Utils.getStringListFromJson(jsonObj.optJSONArray("districts"), "name");
                        districtList.add(0, appFolio.getString(R.string.select_district));
                        Utils.setSpinnerValues(appFolio, districtSpinner, districtList);
                        // Reads vehicleDetails from the 1002 response and throws if that has not
                        // been received yet.
                        effectiveDateEditText.setText(vehicleDetails.optString("wef"));
                        effectiveDateEditText.setEnabled(false);
                        buyerAddressDetailsView.setVisibility(View.VISIBLE);

                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                }

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again it reports its id and service name to the
        // host.
        if (!hidden) {
            fragmentListener.onFragmentInteraction(fragmentId, serviceName, false);
        }
    }


    @Override
    public void onLocationChange(double latitude, double longitude, double altitude, Object object) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            TraceUtils.logE("latLong1", longitude + "--" + longitude);
            // The liveness SDK is chosen by a stored setting. The default "S", which also applies
            // when the key is absent, uses startLiveness.
            if("S".equalsIgnoreCase(apiDao.getString("liveness_sdk","S"))){
                startLiveness();
            } else {
                startFaceLiveness();
            }
        } catch (Exception e) {
            TraceUtils.logE("Log", "" + e);
        }
    }

    /**
     * Location failure is ignored, so liveness never starts without a location fix.
     */
    @Override
    public void onLocationFailed(Object object) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionsAccepted = true;
        // permissionsAccepted is computed over all results, but the cases below check only the
        // first grant result.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                permissionsAccepted = false;
                break;
            }
        }

        // Request codes 101 and 8002 both lead to signature capture when the first permission is
        // granted, and to the denied dialog otherwise.
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchSignatureCapture();
                } else {
                    showPermissionDeniedDialog();
                }
            }
            break;
            case 8002:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchSignatureCapture();
                } else {
                    showPermissionDeniedDialog();
                }
                break;
        }
    }

    @Override
    public void onSavedSignature(File file, Bitmap bitmap) {
        // A file that does not exist is ignored, and the signature preview and liveness button
        // stay hidden.
        if (file.exists()) {
            signatureFile = file;
            uploadSignature();
            // Keeps the original width and forces the height to a dimension resource, so the
            // aspect ratio may change.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                    (int) appFolio.getResources().getDimension(R.dimen.contact_detail_row_width), true);
            signatureImage.setImageBitmap(bitmap);
            signatureImage.setVisibility(View.VISIBLE);
            livenessButton.setVisibility(View.VISIBLE);
            // For these service ids the face match text and the continue button stay hidden after
            // the signature is saved.
            if(fragmentId.equals(appFolio.getString(R.string.nllfell))
                    || fragmentId.equals(appFolio.getString(R.string.nllfedl))
                    || fragmentId.equals(appFolio.getString(R.string.nllanvdl))
                    ||  fragmentId.equals(appFolio.getString(R.string.rod))
                    || fragmentId.equals(appFolio.getString(R.string.change_address_dl))
                    || fragmentId.equals(appFolio.getString(R.string.issue_of_hazardous))){
                faceMatchTextView.setVisibility(View.GONE);
                continueButton2.setVisibility(View.GONE);
            }
        }
    }

}
