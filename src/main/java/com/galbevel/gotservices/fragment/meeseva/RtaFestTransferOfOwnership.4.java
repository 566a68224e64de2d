package com.galbevel.gotservices.fragment.meeseva;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evmevel.activeliveliness.android.ActiveLiveliness;
import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel;
import evmevel.activeliveliness.android.utils.DetectionMethods;
import evmevel.activeliveliness.android.utils.LivelinessCommunicator;

public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,
        UpdateSignatureCallback, ILocationCallback {
    private final String className = RtaFestTransferOfOwnership.class.getName();
    private Parent.OnFragmentInteractionListener mListener;
    private TAppFolio appFolio;
    private APIDao apiDao;
    private String serviceName, extraCode;
    private Uri imageUri;
    private String currentDateField, dateFormatted,selfieImagePath;
    private ImageLoader imageLoader;
    private View applicantPanel, assemblyLayout, faceResultView;
    private double latitude, longitude;
    private JSONArray distArray, mandalList;
    private JSONObject vehicleDetails,ownerDetailsJson;
    private Spinner ownerTypeSpinner, genderSpinner;
    private CustomAutoCompleteTextView autoCompleteView;
    private Spinner districtSpinner, buyerMandalSpinner,updateDistrictSpinner,updateMandalSpinner;
    private Spinner buyerNationalitySpinner;
    private EditText applicantName, buyerSurnameField, applicantNameField, applicantFatherNameField,
    chassisNoField,phoneNumber, buyerMobileField, alternateMobileField, vehicleRegNo;
    private LinearLayout expandableLayoutOne, resultsLayout;
    private CheckBox consentCheckBox;
    private RelativeLayout buttonLayout;
    private Button submitButton;
    private EditText pinCode,insuranceCompanyEditText, insuranceDocNo,
            optionalEditText,epicNoField,aadhaarNumberEditText;
    private Spinner insuranceCompanySpinner;
    private EditText migDisplayName, addressLine1, addressLine2, addressLine3,pucDocNo,aadhaarNumberField,
    migFirstName;
    private CustomTextInputEditText aadhaarEdit;
    private String constituencyFlag,entityCode, aadharSessionId,sessionId,faceMatchFlag;
    private JSONArray ownershipList, nationalities;
    private final JSONArray insuranceCompanies;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private Double accuracy;
    private Bitmap capturedBitmap;

    private final LinkedHashMap<String, String> extraParams;
    private final Utils utils;

    /**
     * This starts the liveness SDK with OTP and LEFT detection and a threshold of 70. Failures
     * while setting up the SDK are logged only.
     */
    private void startLiveness(){
        try {
            String authkeytoUse = "YOUR_LIVENESS_AUTH_KEY";
            String baseurl = "https://app.evmevel.com/liveapi/";
            DetectionMethods[] methodsToBeUseed = {DetectionMethods.OTP, DetectionMethods.LEFT};
            ActiveLiveliness.INSTANCE.setAuthKey(authkeytoUse);
            ActiveLiveliness.INSTANCE.setBaseUrl(baseurl);
            ActiveLiveliness.INSTANCE.initSdk(appFolio, null, 70f, "", new LivelinessCommunicator() {

                // Sends the captured face image for the liveness check
                private void sendLivenessData(String encodedImage) {
                    // Request code 1005 routes the liveness response back to this fragment.
                    // Latitude and longitude are sent as strings.
                    appFolio.LivenessData(encodedImage, "RTAFEST", "" + latitude, "" + longitude, 1005,
                            RtaFestTransferOfOwnership.this, "41", "RTAFEST_TOW", sessionId);
                }

                @Override
                public void rootedDevice(@NonNull String s) {

                }

                @Override
                public void onSDKClose(boolean b, @Nullable SDKCallbackModel sdkCallbackModel, @Nullable String s) {
                    try {
                        if (b) {
                            // On success, s carries the base64 face image. It is decoded, kept as
                            // capturedBitmap, and then re-encoded for upload.
                            byte[] restoredBitmap = decodeBase64Image(s);
                            Bitmap userImage = BitmapFactory.decodeByteArray(restoredBitmap, 0, restoredBitmap.length);
                            // An identity matrix leaves the copied bitmap unrotated and unscaled.
                            Matrix matrix = new Matrix();
                            capturedBitmap = Bitmap.createBitmap(userImage, 0, 0, userImage.getWidth(), userImage.getHeight(), matrix, true);
                            String encodedString = Base64.encodeToString(restoredBitmap, Base64.DEFAULT);
                            try {
                                // The upload is posted to the main looper after 100 ms, so
                                // sendLivenessData runs on the UI thread instead of the SDK
                                // callback thread.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    sendLivenessData(encodedString);
                                }, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(appFolio, "Exception at" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // On failure the SDK's response description is shown. If
                            // sdkCallbackModel is null, the exception handler below also
                            // dereferences it.
                            String Msg="Verification Failure "+sdkCallbackModel.getRespdesc();
                            appFolio.showResDescMsg(Msg, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(appFolio, "Desc>>" + sdkCallbackModel.getRespdesc() + "Exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            String s= e.toString();
            TraceUtils.logException(e);
        }
    }

    /**
     * This disables each child button rather than the group itself, so the existing selection
     * stays visible but cannot be changed.
     */
    private void disableRadioGroup(RadioGroup radioGroup) {
        for(int i = 0 ; i < radioGroup.getChildCount() ; i ++ ) {
            View view = radioGroup.getChildAt(i);
            view.setEnabled(false);
        }
    }
    private void submitPaymentRequest() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("tid", System.currentTimeMillis() + "");
            payload.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
            payload.put("vehicleregno", vehicleDetails.optString("regno"));
            payload.put("referenceno",vehicleDetails.optString("referenceno"));
            payload.put("latitude", String.format("%s", latitude));
            payload.put("longitude", String.format("%s", longitude));
            // accuracy is a boxed Double. If it was never assigned, toString throws, and the
            // request is dropped by the catch at the end of the method.
            payload.put("totalamount", accuracy.toString());

            // Extra parameters are copied into the payload as they are, except "totalfee". The
            // amount sent comes from "totalamount" below, which is set from accuracy.
            for(Map.Entry<String, String> extraParam : extraParams.entrySet()) {
                String key = extraParam.getKey();
                String value = extraParam.getValue();
                // If a key here matches one written later in this method, the later put replaces
                // it. Keys such as "latitude" or "sessionid" can be overwritten this way.
                if(!key.equals("totalfee")){
                    payload.put(key, value);
                }
            }

            // Every spinner lookup subtracts 1 because position 0 is taken as a prompt entry with
            // no backing row in the list. A spinner still on position 0 gives index -1, the
            // JSONArray get throws, and the outer catch only logs it, so the payment screen is
            // never launched.
            payload.put("towowntypecode",Utils.getString((JSONObject) ownershipList.get( ownerTypeSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("towowntypedesc",Utils.getString((JSONObject) ownershipList.get( ownerTypeSpinner.getSelectedItemPosition() - 1), "name"));

            payload.put("towdisplayname", aadhaarNumberEditText.getText().toString().trim());
            payload.put("towfirstname", applicantName.getText().toString().trim());
            payload.put("towlastname", buyerSurnameField.getText().toString().trim());
            payload.put("towdob", buildDate("dob"));
            payload.put("towpgname", vehicleDetails.optString("buyerpgname"));
            payload.put("townationality", Utils.getString((JSONObject) nationalities.get(buyerNationalitySpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("towcountry", "India");
            payload.put("towdistrictcd", Utils.getString((JSONObject) distArray.get(districtSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("towmandalcd", Utils.getString((JSONObject) mandalList.get(buyerMandalSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("towstatecd", "TG");
            payload.put("towaddress1", addressLine1.getText().toString().trim());
            payload.put("towaddress2", addressLine2.getText().toString().trim());
            payload.put("towaddress3", addressLine3.getText().toString().trim());
            payload.put("towcity", aadhaarNumberField.getText().toString().trim());
            payload.put("towpincode", pinCode.getText().toString().trim());
            payload.put("sessionid",sessionId);
            // constituencyFlag must be non-null before submit. The epic number and constituency
            // are sent only when it is "Y", compared without regard to case.
            if (constituencyFlag.equalsIgnoreCase("Y")) {
                payload.put("epicno", epicNoField.getText().toString().trim());
                // The constituency id comes from the auto-complete view's tag, not its text, and
                // only while the assembly layout is visible. requestVerification sends the typed
                // text instead.
                payload.put("constituencyid", assemblyLayout.getVisibility() == View.VISIBLE ? autoCompleteView.getTag() :"");
            }
            payload.put("rta_name",vehicleDetails.optString("name"));
            payload.put("rta_fathername", vehicleDetails.optString("fathername"));
            payload.put("rta_dob", vehicleDetails.optString("dob"));
            payload.put("usersignature",selfieImagePath);

            payload.put("insuranceavail", vehicleDetails.optString("insuranceavail"));
            // When the vehicle record says insurance is not available ("N"), the company id comes
            // from the user's spinner choice. Otherwise the company code already on the vehicle
            // record is reused.
            payload.put("insurancecompanycd", vehicleDetails.optString("insuranceavail").equalsIgnoreCase("N") ?
                    Utils.getString((JSONObject) insuranceCompanies.get(this.insuranceCompanySpinner.getSelectedItemPosition() - 1), "id") :
                    vehicleDetails.optString("insurancecompanycd"));

            payload.put("pucdocno", pucDocNo.getText().toString().trim());
            payload.put("pucvfdt", buildDate("pucValidityFrom"));
            payload.put("pucvtdt", buildDate("pucValidityTo"));
            payload.put("insurancecompanyname", insuranceCompanyEditText.getText().toString().trim());
            payload.put("insurancecompanydocno", insuranceDocNo.getText().toString().trim());
            payload.put("insurancevfdt", buildDate("insuranceValidityFrom"));
            payload.put("insurancevtdt", buildDate("insuranceValidityTo"));
            payload.put("sellerrefno", optionalEditText.getText().toString().trim());
            payload.put("sellername",vehicleDetails.optString("pgname"));

            // Gender is sent only while buttonLayout is visible. Otherwise an empty string is
            // sent. The id is the first character of the label chosen in the gender spinner, as
            // built by buildGenderArray.
            if (buttonLayout.getVisibility() == View.VISIBLE)
                payload.put("towgender", Utils.getString((JSONObject) this.buildGenderArray().get(this.genderSpinner.getSelectedItemPosition()-1), "id"));
            else
                payload.put("towgender", "");
            payload.put("wef", vehicleDetails.optString("wef"));
            payload.put("officecd", vehicleDetails.optString("officecode"));
            // File ids are attached only while the face result view is visible. They come from the
            // application-wide upload map, so entries stored there by earlier screens are included
            // too. Entries whose value is null are skipped.
            if(faceResultView.getVisibility() == View.VISIBLE && !GOTServicesApplication.uploadKeyLabels.isEmpty()) {
                for (Map.Entry<String, UploadFile> uploadKeyLabel : GOTServicesApplication.uploadKeyLabels.entrySet()){
                    String key = uploadKeyLabel.getKey();
                    UploadFile value = GOTServicesApplication.uploadKeyLabels.get(key);
                    if (value != null){
                        payload.put(key, value.getFileId());
                    }
                }

            }

            TraceUtils.logE(className, "Complete Json for FEST RTA: " + "\n" +payload.toString());

            // The same amount string is sent both in the payload and as the payment amount. Both
            // come from accuracy.
            String amountToPay = accuracy.toString();
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToPay);
            paymentValues.setBodyJson(payload.toString());
            paymentValues.setServiceType("RTAFEST");
            paymentValues.setServiceNameValue(serviceName);
            paymentValues.setActionId("68");
            paymentValues.setDescValue("RTAFEST_TOW");
            // Control passes to the payment mode screen with service "RTAFEST", action "68", and
            // the full JSON body. Nothing here posts directly to the server.
            appFolio.launchPaymentModeOptions(paymentValues);
        }catch(Exception e){
            TraceUtils.logException(e);
        }

    }

    private void expandSection(LinearLayout linearLayout, ImageView imageView) {
        utils.expands(linearLayout);
        // The arrow icon turns 180 degrees over 500 ms to show that the section is open.
        imageView.animate().setDuration(500).rotation(180).start();
    }

    private void requestVerification() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask asyncTask = new HTTPPostTask(appFolio, this);
        // set true or false for check signature
        asyncTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "64");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        asyncTask.setHeaders(headers);
        asyncTask.setContentType("application/json");

        JSONObject payload = new JSONObject();
        try {
            payload.put("tid", System.currentTimeMillis()+"");
            payload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
            // For entity codes "INV" and "DIPL", the name, father name and date of birth are taken
            // from the form fields. For any other code they are taken from the fetched vehicle
            // record. entityCode must be non-null.
            if(entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                payload.put("name", applicantNameField.getText().toString().trim());
                payload.put("fathername", applicantFatherNameField.getText().toString().trim());
                payload.put("dob", buildDate("dob"));
            }else{
                payload.put("name", vehicleDetails.optString("name"));
                // In this branch, "fathername" is filled from the record's "pgname". The
                // rta_fathername field below uses the record's "fathername" instead.
                payload.put("fathername", vehicleDetails.optString("pgname"));
                payload.put("dob", vehicleDetails.optString("dob"));
            }
            payload.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            payload.put("chasisno", chassisNoField.getText().toString().trim());

            payload.put("latitude", String.format("%s", latitude));
            payload.put("longitude", String.format("%s", longitude));
            payload.put("saleofdate", buildDate("dateOfSale"));
            payload.put("entitycd",entityCode);
            payload.put("referenceno",vehicleDetails.optString("referenceno"));
            payload.put("phoneno", phoneNumber.getText().toString().trim());
            payload.put("buyermobileno", buyerMobileField.getText().toString().trim());
            if (constituencyFlag.equalsIgnoreCase("Y")) {
                payload.put("epicno", epicNoField.getText().toString().trim());
                payload.put("constituencyid", autoCompleteView.getText().toString().trim());
            }
            payload.put("migfirstname", migFirstName.getText().toString().trim());
            payload.put("miglastname", alternateMobileField.getText().toString().trim());
            payload.put("migdisplayname", migDisplayName.getText().toString().trim());

            // When faceMatchFlag is "N", the migration district and mandal are sent empty and the
            // update spinners are not read. Otherwise both spinners must be past their prompt
            // entry.
            payload.put("migdistcd", this.faceMatchFlag.equalsIgnoreCase("N") ? "" :
                    Utils.getString((JSONObject) distArray.get(this.updateDistrictSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("migmndlcd", this.faceMatchFlag.equalsIgnoreCase("N") ? "" :
                    Utils.getString((JSONObject) mandalList.get(this.updateMandalSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("rta_name",vehicleDetails.optString("name"));
            payload.put("rta_fathername", vehicleDetails.optString("fathername"));
            payload.put("rta_dob", vehicleDetails.optString("dob"));
            payload.put("usersignature",selfieImagePath);
            payload.put("sessionid", sessionId);
        } catch(Exception e){
            TraceUtils.logException(e);
        }

        String body = payload.toString();
        asyncTask.setConsiderMessage(true);
        // Request code 1011 identifies this verification response in the HTTP callback. Action
        // header "64" selects the server operation.
        asyncTask.userRequest(appFolio.getString(R.string.verifing), 1011, url, body);
    }

    /**
     * The action and request code are supplied by the caller, so the same builder serves more than
     * one Aadhaar step. Consent is always sent as "Y", along with the Aadhaar session id.
     */
    private void requestAadharDetails(String action, int requestCode, String aadhaarNumber) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask asyncTask = new HTTPPostTask(appFolio, this);
        // set true or false for check signature
        asyncTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action",action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        asyncTask.setHeaders(headers);
        asyncTask.setContentType("application/json");

        JSONObject payload = new JSONObject();
        try {
            payload.put("tid", System.currentTimeMillis()+"");
            payload.put("mobileno", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
            payload.put("aadharnumber", aadhaarNumber);
            payload.put("consent", "Y");
            payload.put("sessionid", aadharSessionId);
        } catch(JSONException e){
            TraceUtils.logException(e);
        }

        String body = payload.toString();
        asyncTask.setConsiderMessage(true);
        asyncTask.userRequest(appFolio.getString(R.string.fetching_detilas), requestCode, url, body);
    }

    private void verifyAadharOtp(String action, int requestCode, String userOtp) {
        // The transaction number comes from the earlier Aadhaar response held in ownerDetailsJson.
        // That object must be set before an OTP is verified, or this call throws.
        String txnNumber = ownerDetailsJson.optString("txn");
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask asyncTask = new HTTPPostTask(appFolio, this);
        // set true or false for check signature
        asyncTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action",action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        asyncTask.setHeaders(headers);
        asyncTask.setContentType("application/json");

        JSONObject payload = new JSONObject();
        try {
            payload.put("tid", System.currentTimeMillis()+"");
            payload.put("mobileno", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
            // The Aadhaar value is upper-cased with Locale.ROOT, so the result does not depend on
            // the device language.
            payload.put("aadharnumber", aadhaarEdit.getText().toString().toUpperCase(Locale.ROOT).trim());
            payload.put("otp", userOtp);
            payload.put("txnnumber", txnNumber);
            payload.put("consent", "Y");
            payload.put("sessionid", aadharSessionId);
        } catch(JSONException e){
            TraceUtils.logException(e);
        }

        String body = payload.toString();
        asyncTask.setConsiderMessage(true);
        asyncTask.userRequest(appFolio.getString(R.string.fetching_detilas), requestCode, url, body);
    }

    /**
     * This builds the gender choices from the string array, using each label's first character as
     * its id. For example, "Male" gives id "M". An empty label makes substring throw. Any JSON
     * error makes this return null, which the caller would then dereference.
     */
    private JSONArray buildGenderArray() {
        try {
            JSONArray jsonArray = new JSONArray();
            String[] keyArray = appFolio.getResources().getStringArray(R.array.array_select_gender);
            for(String key : keyArray){
                JSONObject obj = new JSONObject();
                obj.put("name", key);
                obj.put("id", key.substring(0, 1));
                jsonArray.put(obj);
            }
            return jsonArray;
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return null;
    }
}
