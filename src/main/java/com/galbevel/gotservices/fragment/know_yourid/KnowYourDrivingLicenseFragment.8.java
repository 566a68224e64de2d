package com.galbevel.gotservices.fragment.know_yourid;

import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the driving-licence identity check. It is registered as the callback for network
 * replies (onFinish/onError), upload progress (onStateChanged), location updates and the dialogs
 * it opens, so the shown request ids 501, 516, 1002 and 1005 must stay in step with the calls that
 * issue them.
 */
public class KnowYourDrivingLicenseFragment extends Parent implements SpinnerCallback,
        DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback,
        IOkCancelCallback, ILocationCallback,
        IVerifyContinueCallback {

    TAppFolio appFolio;

    private EditText licenseNumberInput;

    private EditText lastInput;

    private EditText addressInput2;

    private EditText dateOfBirthInput;

    private Button applicantDetailsContinueButton;

    private Button cancelButton;

    private Button captureButton;

    private View detailsView;

    private View captureLayout;

    private View keyLabelsView;

    private EditText dayEditText;

    private EditText monthEditText;


    private JSONObject responseJson;
    private ConfirmDetailsDialog confirmDialog;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private String serviceTitle;
    private String documentType;
    private int serviceId;
    private TextInputLayout inputLayout;
    private final String className = KnowYourDrivingLicenseFragment.class.getName();
    private final JSONArray insuranceCompanies = new JSONArray();
    private ImageLoader imageLoader;
    String departmentPhoto = "";
    private String imageId;
    private final JSONArray items = new JSONArray();
    private String dateFieldKey = "dob";
    private double latitude = 0.0, longitude = 0.0;
    private String signatureFileId = "";
    private String flagNo = "N";


    @Override
    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {

    }

    @Override
    public void onError(String error, int requestId) {
        // Request ids 501 and 502 report failures through the app's result-description dialog;
        // every other request id only shows a toast.
        try {
            if (requestId == 501 || requestId == 502) {
                appFolio.showResDescMsg(error, true);
            } else {
                appFolio.showToast(appFolio, error);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object responseData, int requestId) {
        // A null response is dropped silently, so no dialog appears and the screen stays as it is.
        if (responseData == null) return;
        try {
            // The whole body must parse as a JSON object. A parse failure falls to the outer catch
            // and is only logged.
            JSONObject jsonObject = new JSONObject(responseData.toString());
            String errorCode = "";
            // The "data" block is optional. If it or any of its fields is missing, errorCode stays
            // "" and none of the errorCode branches under 1002 can match.
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                errorCode = data.getString("errorCode");
                data.getString("errorDescription");
                // departmentPhoto is only replaced when "data" holds all three fields; otherwise
                // it keeps its earlier value.
                departmentPhoto = data.getString("departmentPhoto");

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (requestId == 501) {
                // For 501 and 516 any resCode other than "000" counts as a blocked service. It is
                // logged and its resDesc is shown. A "000" result does nothing here.
                if (!"000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    Utils.logServiceBlockToFirebase(appFolio, serviceTitle);
                    appFolio.showResDescMsg(jsonObject, "resDesc", true);
                }

            } else if (requestId == 516) {
                if (!"000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    Utils.logServiceBlockToFirebase(appFolio, serviceTitle);
                    appFolio.showResDescMsg(jsonObject, "resDesc", true, true);
                }
            } else if (requestId == 1005) {
                TraceUtils.logE(className, "Liveness Details: " + responseData.toString());
                // Liveness result: only txnstatus SUCCESS with a status other than "0" goes on to
                // the capture result. Status "0" and any other txnstatus both show errdesc with an
                // edit-image button.
                if ("SUCCESS".equalsIgnoreCase(jsonObject.optString("txnstatus"))) {
                    if (jsonObject.optString("status").equals("0")) {
                        MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", jsonObject.optString("errdesc"), true, appFolio.getString(R.string.edit_image));
                        messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    } else {
                        // The capture result is posted 100 ms later instead of being shown inline.
                        new Handler().postDelayed(() -> showCaptureResult(jsonObject), 100l);
                    }
                } else {
                    MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", jsonObject.optString("errdesc"), true, appFolio.getString(R.string.edit_image));
                    messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                }


            } else if (requestId == 1002) {
                TraceUtils.logE("Ref Response", responseData.toString());
                // The branches run in order. resCode "000" and "1234" are checked before
                // errorCode, so an errorCode from "data" only matters when resCode is neither of
                // them.
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    this.responseJson = jsonObject;

                    // legacymig overwrites the "N" default only when the key is present, non-null
                    // and non-empty.
                    if (responseJson.has("legacymig") && !responseJson.isNull("legacymig") && !TextUtils.isEmpty(responseJson.optString("legacymig"))) {
                        flagNo = responseJson.optString("legacymig");
                    }

                    // inscompid and inscompdesc are parallel arrays paired by index into {name,
                    // id} entries. The loop runs over the id array, so a shorter desc array throws
                    // and aborts the rest of this handler.
                    if (responseJson.has("inscompid") && !responseJson.isNull("inscompid") && responseJson.has("inscompdesc") && !responseJson.isNull("inscompdesc")) {

                        for (int i = 0; i < responseJson.getJSONArray("inscompid").length(); i++) {
                            JSONObject inscompObj = new JSONObject();
                            inscompObj.put("name", responseJson.getJSONArray("inscompdesc").get(i));
                            inscompObj.put("id", responseJson.getJSONArray("inscompid").get(i));
                            // insuranceCompanies is never cleared, so a repeated 1002 success
                            // appends the same companies again.
                            insuranceCompanies.put(inscompObj);
                        }
                    }
                    // Services 366, 217 and 218 always take the success path on resCode "000".
                    // Service 208 does so only when errorcode is "0" or absent. Every other
                    // service shows the verification-failed message instead.
                    if (serviceId == 366
                            || serviceId == 217
                            || serviceId == 218 || (serviceId == 208 && (responseJson.optString("errorcode").equals("0") || responseJson.optString("errorcode").equals("")))) {
                        ((TextView) captureLayout.findViewById(R.id.titleCapture)).setText(appFolio.getString(R.string.captured_selfie));
                        showSuccessPopup2();
                    } else {
                        showVerificationFailedMessage(appFolio.getResDescMsg(jsonObject, "resDesc"));
                    }
                } else if ("1234".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    this.responseJson = jsonObject;
                    showSuccessPopup();
                } else if ("001".equalsIgnoreCase(errorCode)) {
                    this.responseJson = jsonObject;
                    showSuccessPopup();
                } else if ("002".equalsIgnoreCase(errorCode)) {
                    this.responseJson = jsonObject;
                    showSuccessPopup();
                } else if ("003".equalsIgnoreCase(errorCode)) {
                    this.responseJson = jsonObject;
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescknowyouridMsg(responseJson));
                    dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                } else if ("007".equalsIgnoreCase(errorCode)) {
                    this.responseJson = jsonObject;
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescknowyouridMsg(responseJson));
                    dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");

                } else if ("008".equalsIgnoreCase(errorCode)) {
                    this.responseJson = jsonObject;
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescknowyouridMsg(responseJson));
                    dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");

                } else if ("null".equalsIgnoreCase(errorCode)) {
                    this.responseJson = jsonObject;

                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescknowyouridMsg(responseJson));
                    dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");

                } else {
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(jsonObject, "resDesc"));
                    dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");

                }

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Fires again whenever the fragment becomes visible, so the host can restore this
            // screen's title and type.
            fragmentListener.onFragmentInteraction(documentType, serviceTitle, false);

        }
    }

    @Override
    public void onLocationChange(double latitude, double longitude, double speed, Object obj) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            TraceUtils.logE("latLong1", latitude + "--" + longitude);
            // Face capture starts from every location update, so a second update starts it again.
            startFaceCapture();
        } catch (Exception e) {
            TraceUtils.logE("Log", "" + e);
        }
    }

    @Override
    public void onLocationFailed(Object obj) {

    }

    public void setOnEditorActionListner(final EditText licenceNoEditText) {
        licenceNoEditText.setOnEditorActionListener((v, actionId, event) ->
                onLicenceEditorAction(licenceNoEditText, v, actionId, event));
    }


    @Override
    public void onOkClicked() {
        // OK on this fragment's dialogs always opens service 309.
        appFolio.launchServiceBasedOnId(309);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted is computed over all results but not used below. Only the first result decides.
        boolean granted = true;
        for (int status : grantResults) {
            if (status != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (requestCode == 101) {
            // For request codes 101 and 8002, an empty result array, for example after an
            // interrupted request, is treated the same as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDeniedDialog();
            }
        } else if (requestCode == 8002 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showPermissionDeniedDialog();
        }
    }

    @Override
    public void onSavedSignature(File newFile, Bitmap bitmap) {

    }

    @Override
    public void onStateChanged(UploadFile uploadFile) {
        super.onStateChanged(uploadFile);
        TraceUtils.logE("uploaded File Digital Service", uploadFile.toString());
        // Uploads that finish after the request was cancelled are ignored and leave the progress
        // indicator alone.
        if (uploadFile.isCompleted() && !requestCancelled) {
            dismissProgress();
            // The signature label is matched case-sensitively while the profile label is not. A
            // signature upload never starts verification.
            if (uploadFile.getFileUploadLabel().equals("usersignature")) {
                signatureFileId = uploadFile.getFileId();
            } else {
                if (uploadFile.getFileUploadLabel().equalsIgnoreCase("profileImageFestRTA")) {
                    imageId = uploadFile.getFileId();
                }

                // Any non-signature upload starts verification while keyLabelsView is GONE, even
                // when its label is not the profile image and imageId is left unchanged.
                if (keyLabelsView.getVisibility() == View.GONE) {
                    startVerification();
                }
            }
        }
    }

    @Override
    public void onVerifyClicked() {

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields and fragmentListener must already be set before the view is created, or
        // this throws NullPointerException.
        dayEditText.setFocusableInTouchMode(true);
        monthEditText.setFocusableInTouchMode(true);
        addressInput2.setFocusableInTouchMode(true);
        fragmentListener.onFragmentInteraction(documentType, serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);

    }

    @Override
    public void selectedPosition(Integer selectedPosition, Spinner spinnerView) {

    }

    @Override
    public void updateBirthDeathRecordSelection(JSONObject selectedRecordJson) {

    }

    @Override
    public void updateOperator(String operatorCode) {
    }

    public void showConfirmationDialog() {
        // A new dialog is built on each call, replacing the stored reference. It reports back to
        // this fragment through setParent.
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }
}
