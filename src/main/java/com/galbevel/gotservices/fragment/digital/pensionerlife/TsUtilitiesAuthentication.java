/*
 * Runs a two-step face authentication for a pensioner of a utility department. The user first
 * enters a pensioner id or PAN plus a name, and those details are looked up. A live face capture
 * is then taken, uploaded and sent for verification. onClick drives the flow, while
 * submitPensionerDetails and submitVerification post JSON requests tagged 1003 and 1002; onFinish
 * handles each reply by that tag. The capture SDK reports back through handleFaceCaptureResult,
 * and upload completion arrives in onStateChanged, which triggers verification. The steps share
 * state through the fields deptCode, pensionerData, imageUri, uploadedFileId and attemptCount.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.facesdk.Dialogs;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class TsUtilitiesAuthentication extends Parent {
    private final boolean enabled = true;
    private RelativeLayout captureInnerLayout;
    private TextView pensionerIdText;
    private TextView detailsNameText;
    private TextView refDateText;
    private TextView refNoText;
    private TextView titleText;
    private TextView statusText;
    private ImageView statusImage;
    private ImageView overallImage;
    private ImageView photoMatchImage;
    private ImageView demographImage;
    /**
     * Department code derived from the serviceID argument in onCreateView. It is sent with both
     * requests, fills the consent text, and selects the pensioner id length: 8 for one code, 7 for
     * any other. It stays empty when the fragment has no arguments.
     */
    private String deptCode = "";
    private ImageView livenessImage;
    private TextView overallText;
    private TextView photoMatchText;
    private TextView demographText;
    private TextView livenessText;
    private LinearLayout inputLayout;
    private LinearLayout resultLayout;
    private CardView matchProcessCard;
    private CardView statusCard;
    private CardView refIdCard;

    private TAppFolio activity;
    private String serviceTitle = "";
    /**
     * Read from the serviceID argument, defaulting to 0. It picks the department code and, in
     * onClick, the status-check service to launch.
     */
    private int serviceId;
    private TextView pendingMessageText;
    /**
     * Liveness mode handed to the face capture config in startFaceCaptureActivity.
     */
    private final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    private Button proceedButton, captureButton;
    private LinearLayout familyConsentLayout;
    private APIDao apiDao;

    //Layout Instances
    private View rootView;
    private TextView ppoidNameText;
    private OnFragmentInteractionListener listener;
    private ImageView pensionerArrow, captureArrow, detailImage, comparisonImage;
    private LinearLayout pensionerInnerLayout, captureLayout;
    private EditText pensionerIdEdit, panNoEdit, mobileEdit, pensionerNameEdit;
    private Button pensionDetailsButton;
    private CheckBox consentCheckBox, familyConsentCheckBox;
    private TextView imageUploadText;
    //Camera Instances
    private Uri imageUri;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ImageView profileImage;
    /**
     * Failed capture attempts since the last accepted capture. Reaching 4 brings up the restart
     * dialog, and displayCapturedImage resets it to 0.
     */
    private int attemptCount = 0;
    private final Utils utils = new Utils();
    /**
     * Reply of a successful details lookup (resCode 000). submitVerification reads pensionername
     * and crn from it, so verification relies on that lookup having succeeded first.
     */
    private JSONObject pensionerData;
    /**
     * Server id of the uploaded face image. Null or empty means the current capture still has to
     * be uploaded. A new capture clears it so a retake is uploaded again, while resubmitting the
     * same capture reuses it.
     */
    private String uploadedFileId;

    /**
     * Sends the details lookup (Action 15) as a JSON POST with signature enabled and the standard
     * request headers. tid is the current time in milliseconds as a string. Both the pensioner id
     * and the PAN are sent trimmed, and one of them may be empty. The typed mobile number is not
     * part of this request; the stored user number is sent instead.
     */
    private void submitPensionerDetails() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item sb = APIConstants.getReqHeaders(activity);
        sb.setAttribute("Service", "PENSIONERS");
        sb.setAttribute("Action", "15");
        sb.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(sb);
        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("deptcode", deptCode);
            jsonObject.put("panno", panNoEdit.getText().toString().trim());
            jsonObject.put("ppoid", pensionerIdEdit.getText().toString().trim());
            jsonObject.put("pensionername", pensionerNameEdit.getText().toString().trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String message = jsonObject.toString();
        task.setConsiderMessage(true);
        // Request id 1003 ties the reply to the matching case in onFinish.
        task.userRequest(activity.getString(R.string.fetching_detilas), 1003, url, message);
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows:
     * consent, at least one of id or PAN, id length, PAN length, mobile format, then name.
     * Example: with the default length 7, an id of "123456" (6 characters) is rejected.
     * setEditTextMaxLength caps the field at the same length, so an accepted id is exactly 7
     * characters.
     */
    private boolean validateInputs() {
        if (!consentCheckBox.isChecked()) {
            activity.showResDescMsg(activity.getString(R.string.consent_missed), false);
            return false;
        } else if (TextUtils.isEmpty(pensionerIdEdit.getText().toString().trim()) && TextUtils.isEmpty(panNoEdit.getText().toString().trim())) {
            activity.showToast(activity, activity.getString(R.string.pe_pensionerid_or_pan));
            return false;
        } else {
            int length = 7;
            if (deptCode.equalsIgnoreCase("TSNPDCL")) {
                length = 8;
            }
            if (!TextUtils.isEmpty(pensionerIdEdit.getText().toString().trim()) && pensionerIdEdit.getText().toString().trim().length() < length) {
                activity.showToast(activity, activity.getString(R.string.p_e_valid_pensioner_id, length));
                return false;
            }
            // A PAN needs at least 10 characters. The message uses the field's hint, so it names
            // the field as the user sees it.
            if (!TextUtils.isEmpty(panNoEdit.getText().toString().trim()) && panNoEdit.getText().toString().trim().length() < 10) {
                activity.showToast(activity, activity.getString(R.string.p_e_valid_id_proof_no_replacable, panNoEdit.getHint()));
                return false;
            }
            // The mobile number is optional and is only validated when filled. Unlike the earlier
            // checks, this one sets an inline error and moves focus to the field instead of
            // showing a toast.
            if (!TextUtils.isEmpty(mobileEdit.getText().toString().trim()) && !Utils.isMobileNumberValid(mobileEdit.getText().toString().trim())) {
                mobileEdit.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                mobileEdit.requestFocus();
                return false;
            }
            // The name is always required, whichever of id or PAN was given.
            if (TextUtils.isEmpty(pensionerNameEdit.getText().toString().trim())) {
                pensionerNameEdit.setError(activity.getString(R.string.pensioner_name) + " " + activity.getString(R.string.required_str));
                pensionerNameEdit.requestFocus();
                return false;
            }
            return true;
        }
    }

    /**
     * Lets a tap anywhere on the consent row flip the checkbox, not only a tap on the box itself.
     */
    private void toggleConsent(View v) {
        consentCheckBox.setChecked(!consentCheckBox.isChecked());
    }

    private void toggleFamilyConsent(View v) {
        familyConsentCheckBox.setChecked(!familyConsentCheckBox.isChecked());
    }

    /**
     * Callback of the dialog shown by showRetryDialogIfNeeded. It dismisses the dialog first, then
     * calls clearOneFragmentBackStack before replaceFragment, the same order the reset button uses
     * in onClick.
     */
    private void restartFragment(AlertDialog alertDialog, int i) {
        alertDialog.dismiss();
        activity.clearOneFragmentBackStack();
        // Restarts with a fresh instance that carries the same arguments, so serviceId and
        // deptCode are kept.
        TsUtilitiesAuthentication fragment = new TsUtilitiesAuthentication();
        fragment.setArguments(getArguments());
        activity.replaceFragment(fragment, "PensionerAuthentication");
    }

    /**
     * Called back from the success dialog. It switches the title to the receipt and fills the
     * result screen. It also shows the compared-images layout, which the 300 branch of onFinish
     * hides.
     */
    private void showReceiptAndCompared(JSONObject jsonObject, AlertDialog alertDialog) {
        titleText.setText(activity.getString(R.string.receipt_str));
        populateResultDetails(jsonObject);
        rootView.findViewById(R.id.comparedLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Counts one failed attempt when the SDK returns an error, a statusCode other than 200, no
     * result, a result that cannot be parsed, or a result whose live field is "no". Only a parsed
     * result with live other than "no" reaches displayCapturedImage. Example: three liveness
     * failures each show the failure message; the fourth shows only the restart dialog.
     */
    private void handleFaceCaptureResult(HVError hvError, HVResponse hvResponse) {
        JSONObject jsonObject = hvResponse.getApiResult();
        if (hvError == null) {
            if (!Utils.getString(jsonObject, "statusCode").equalsIgnoreCase("200") || !jsonObject.has("result")) {
                attemptCount++;
                showRetryDialogIfNeeded();
            } else {
                JSONObject resultObject = Utils.getJsonObj(Utils.getString(jsonObject, "result"));
                if (resultObject != null) {
                    if (resultObject.optString("live").equalsIgnoreCase("no")) {
                        try {
                            jsonObject.put("resDesc", activity.getString(R.string.live_fails));
                        } catch (JSONException e) {
                            TraceUtils.logThrowable(e);
                        }
                        attemptCount++;

                        // The liveness message shows for attempts 1 to 3 only. On the fourth
                        // attempt showRetryDialogIfNeeded shows the restart dialog instead, so the
                        // two do not stack.
                        if (attemptCount < 4) {
                            activity.showResDescMsg(jsonObject, "resDesc");
                        }

                        showRetryDialogIfNeeded();
                    } else {
                        try {
                            // The image is shown 100 ms later through a Handler on the calling
                            // thread's looper rather than directly inside the callback.
                            new Handler().postDelayed(() -> displayCapturedImage(hvResponse), 100L);
                        } catch (Exception exception) {
                            TraceUtils.logThrowable(exception);
                        }
                    }
                } else {
                    attemptCount++;
                    showRetryDialogIfNeeded();
                }
            }
        } else {
            attemptCount++;
            showRetryDialogIfNeeded();
        }
    }

    /**
     * Accepts a good capture. It resets the attempt counter and clears uploadedFileId so the next
     * Submit uploads this new image. It also relabels the proceed and capture buttons for submit
     * and retake, then loads the image into the preview.
     */
    private void displayCapturedImage(HVResponse hvResponse) {
        try {
            attemptCount = 0;
            uploadedFileId = null;
            imageUploadText.setVisibility(View.GONE);
            proceedButton.setText(activity.getString(R.string.submit));
            proceedButton.setVisibility(View.VISIBLE);
            captureButton.setText(activity.getString(R.string.edit_image));

            imageUri = Uri.parse("file:///" + hvResponse.getImageURI());
            imageLoader.displayImage(imageUri.toString(), profileImage, displayOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }


    /**
     * Sends verification (Action 16). The request carries the uploaded image id, the typed id,
     * PAN, name and mobile, and the pensionername and crn from pensionerData. It is called from
     * onStateChanged after an upload, or directly from onClick when an id is already held; the
     * reply comes to onFinish under 1002.
     */
    private void submitVerification(String imageName) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item sb = APIConstants.getReqHeaders(activity);
        sb.setAttribute("Service", "PENSIONERS");
        sb.setAttribute("Action", "16");
        sb.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(sb);
        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("deptcode", deptCode);
            jsonObject.put("imagedata", imageName);
            jsonObject.put("panno", panNoEdit.getText().toString().trim());
            jsonObject.put("ppoid", pensionerIdEdit.getText().toString().trim());
            jsonObject.put("inputname", pensionerNameEdit.getText().toString().trim());
            jsonObject.put("inputmobileno", mobileEdit.getText().toString().trim());
            jsonObject.put("pensionername", pensionerData.optString("pensionername"));
            jsonObject.put("crn", pensionerData.optString("crn"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String message = jsonObject.toString();
        task.setConsiderMessage(true);
        task.userRequest(activity.getString(R.string.verifing), 1002, url, message);
    }

    /**
     * Fills the four match rows. The liveness row is always set to matched. The other three follow
     * their status fields: any value other than MATCHED, ignoring case, shows failure, including a
     * missing field, because optString returns an empty string.
     */
    private void showMatchResults(JSONObject jsonObject) {
        livenessText.setText(activity.getString(R.string.matched));
        demographText.setText(jsonObject.optString("dgmatchdesc"));
        photoMatchText.setText(jsonObject.optString("photomatchdesc"));
        livenessImage.setImageResource(R.drawable.ic_success);
        if (jsonObject.optString("dgmatchstatus").equalsIgnoreCase("MATCHED")) {
            demographImage.setImageResource(R.drawable.ic_success);
        } else {
            demographImage.setImageResource(R.drawable.ic_failure);
        }
        if (jsonObject.optString("photomatchstatus").equalsIgnoreCase("MATCHED")) {
            photoMatchImage.setImageResource(R.drawable.ic_success);
        } else {
            photoMatchImage.setImageResource(R.drawable.ic_failure);
        }
        if (jsonObject.optString("overallmatchstatus").equalsIgnoreCase("MATCHED")) {
            overallText.setText(activity.getString(R.string.vs));
            overallImage.setImageResource(R.drawable.success_pensioner);
        } else {
            overallText.setText(activity.getString(R.string.vu));
            overallImage.setImageResource(R.drawable.failure_pensioner);
        }
    }

    /**
     * Uses the same threshold of 4 as handleFaceCaptureResult; below it, this method does nothing.
     */
    private void showRetryDialogIfNeeded() {
        if (attemptCount >= 4) {
            Dialogs.showInformationDialogSingle(activity, (dialog, which) -> restartFragment(dialog, which));
        }
    }

    /**
     * A null reply shows nothing. The receipt is filled only when the dialog calls back, so the
     * result screen appears after the success dialog rather than alongside it. The value 10000L is
     * passed through to Dialogs unchanged.
     */
    private void showSuccessDialog(JSONObject jsonObject) {
        if (jsonObject != null) {
            Dialogs.showSuccessDialog(activity, jsonObject.optString("resDesc"), dialog -> showReceiptAndCompared(jsonObject, dialog), 10000L);
        }
    }

    /**
     * Builds the success receipt. It swaps the input layout for the result layout and hides the
     * error status card used by the other branches.
     */
    @SuppressLint("SetTextI18n")
    private void populateResultDetails(JSONObject jsonObject) {
        if (jsonObject != null) {
            inputLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            statusCard.setVisibility(View.GONE);

            imageLoader.displayImage(imageUri.toString(), detailImage, displayOptions);
            imageLoader.displayImage(jsonObject.optString("comparisionImageData"), comparisonImage, displayOptions);

            if (!TextUtils.isEmpty(pensionerIdEdit.getText().toString().trim())) {
                // The regex replaces every word character that has at least four more word
                // characters after it, leaving the last four visible. For example, "1234567"
                // becomes "XXX4567". The id label is used when the id field was filled; otherwise
                // the PAN label and PAN are used.
                pensionerIdText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + ">" + "<b>" + activity.getString(R.string.pensioner_id) + ": " + "</b>" + "</font>  " + jsonObject.optString("ppoid").replaceAll("\\w(?=\\w{4})", "X")));
            } else {
                pensionerIdText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + ">" + "<b>" + activity.getString(R.string.pan_number) + ": " + "</b>" + "</font>  " + jsonObject.optString("panno").replaceAll("\\w(?=\\w{4})", "X")));
            }

            // The name line shows what the user typed, while ppoidNameText shows the server's
            // pensionername, so both appear on the receipt.
            detailsNameText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + ">" + "<b>" + activity.getString(R.string.name) + ": " + "</b>" + "</font>  " + pensionerNameEdit.getText().toString().trim()));
            ppoidNameText.setText(jsonObject.optString("pensionername"));
            refNoText.setText(Utils.getString(jsonObject, "ackno"));
            refDateText.setText(Utils.getString(jsonObject, "authenticatedOn"));

            showMatchResults(jsonObject);
        }
    }

    /**
     * Prefills the mobile field with the stored user number and turns the details arrow to its
     * expanded position (180 degrees).
     */
    private void populateProfileDetails() {
        mobileEdit.setText(apiDao.getString("userMobileNumber", ""));
        pensionerArrow.animate().setDuration(500).rotation(180).start();
    }


    /**
     * Reports the title and department code to the host once the activity exists. onHiddenChanged
     * repeats this whenever the fragment is shown again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(serviceTitle, deptCode, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host must implement both TAppFolio and OnFragmentInteractionListener; otherwise a cast
     * throws ClassCastException at attach time.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Single click handler for every view registered in onCreateView, dispatched by view id. The
     * keyboard is hidden first. Any exception is only logged, so a failing branch leaves the
     * screen as it was.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.btnPensionDetails) {
                if (validateInputs()) {
                    submitPensionerDetails();
                }
            } else if (id == R.id.pensionerTxtRL) {
                // Tapping a section header toggles it: the arrow turns to 0 degrees when collapsed
                // and 180 degrees when expanded.
                if (pensionerInnerLayout.getVisibility() == View.VISIBLE) {
                    utils.collapses(pensionerInnerLayout);
                    pensionerArrow.animate().setDuration(500).rotation(0).start();
                } else {
                    utils.expands(pensionerInnerLayout);
                    pensionerArrow.animate().setDuration(500).rotation(180).start();
                }
            } else if (id == R.id.captureTxtRL) {
                if (captureInnerLayout.getVisibility() == View.VISIBLE) {
                    utils.collapses(captureInnerLayout);
                    captureArrow.animate().setDuration(500).rotation(0).start();
                } else {
                    utils.expands(captureInnerLayout);
                    captureArrow.animate().setDuration(500).rotation(180).start();
                }
            } else if (id == R.id.btnResetDetails) {
                // Reset restarts the screen the same way as restartFragment, but without a dialog
                // to dismiss.
                activity.clearOneFragmentBackStack();
                TsUtilitiesAuthentication fragment = new TsUtilitiesAuthentication();
                fragment.setArguments(getArguments());
                activity.replaceFragment(fragment, "PensionerAuthentication");
            } else if (id == R.id.proceedBtnGlobal) {
                // Consent is checked again here because it can be unticked after the lookup.
                // Family consent is checked only while its layout is visible, which onFinish sets
                // for family pensioners.
                if (!consentCheckBox.isChecked()) {
                    activity.showResDescMsg(activity.getString(R.string.consent_missed), false);
                } else if (familyConsentLayout.getVisibility() == View.VISIBLE && !familyConsentCheckBox.isChecked()) {
                    activity.showResDescMsg(activity.getString(R.string.family_consent_missed), false);
                } else if (uploadedFileId == null || TextUtils.isEmpty(uploadedFileId)) {
                    showProgress(activity.getString(R.string.uploading_image), activity);
                    GOTServicesApplication.uploadKeyLabels.clear();
                    UploadFile obj = new UploadFile("profileImagePensioner", "profileImagePensioner", 0);
                    obj.setLocalMediaPath(imageUri.getPath());
                    obj.setImage(true);
                    obj.setSERVICE("PENSIONERS");
                    obj.setMimeType(".jpg");
                    obj.setCallback(this);
                    GOTServicesApplication.uploadKeyLabels.put("profileImagePensioner", obj);
                    Utils.startBFTSIfRequired(activity);
                } else {
                    // With an id already held, for example after a 002 reply, the upload is
                    // skipped and verification is resent with the same image.
                    submitVerification(uploadedFileId);
                }
            } else if (id == R.id.cd_capture) {
                // Capture needs family consent when that layout is visible. It then needs camera
                // permission through checkPermission with request code 8971; capture starts only
                // when that call returns 1.
                if (familyConsentLayout.getVisibility() == View.VISIBLE && !familyConsentCheckBox.isChecked()) {
                    activity.showResDescMsg(activity.getString(R.string.family_consent_missed), false);
                } else if (checkPermission(Manifest.permission.CAMERA, 8971) == 1)
                    startFaceCaptureActivity();
            } else if (id == R.id.okButton) {
                activity.clearOneFragmentBackStack();
            } else if (id == R.id.statusCheckButton) {
                // Each of three submit-service ids maps to its own status-check launch id; any
                // other serviceId falls to the last one.
                if (serviceId == Constants.SERVICE_PENSIONER_TSTRANSCO_SUBMIT_LIFE_CERTFICATE) {
                    activity.launchServiceBasedOnId(332);
                } else if (serviceId == Constants.SERVICE_PENSIONER_TSGENCO_SUBMIT_LIFE_CERTFICATE) {
                    activity.launchServiceBasedOnId(335);
                } else if (serviceId == Constants.SERVICE_PENSIONER_TSSPDCL_SUBMIT_LIFE_CERTFICATE) {
                    activity.launchServiceBasedOnId(338);
                } else {
                    activity.launchServiceBasedOnId(341);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is set from the stored index before inflating, so the layout's strings load
        // in the chosen language.
        String[] locales = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);
        rootView = inflater.inflate(R.layout.fragment_pensioner_ts_utilities_authentication, container, false);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        // Reset for this new view so that onStateChanged does not ignore upload completions.
        requestCancelled = false;
        mobileEdit = rootView.findViewById(R.id.mobileUserEdt);
        RelativeLayout pensionerLayout = rootView.findViewById(R.id.pensionerTxtRL);
        pensionerArrow = rootView.findViewById(R.id.pensionerArrow);

        pensionerIdEdit = rootView.findViewById(R.id.pensionerIdEdt);
        panNoEdit = rootView.findViewById(R.id.panNoEdt);
        pensionerNameEdit = rootView.findViewById(R.id.pensionerNameEdt);
        pensionDetailsButton = rootView.findViewById(R.id.btnPensionDetails);
        pensionerInnerLayout = rootView.findViewById(R.id.llPensionerInner);
        pensionDetailsButton.setOnClickListener(this);
        pensionerLayout.setOnClickListener(this);

        consentCheckBox = rootView.findViewById(R.id.cbConcent);
        LinearLayout consentLayout = rootView.findViewById(R.id.llConcent);
        consentLayout.setOnClickListener(v -> toggleConsent(v));

        // The field familyConsentLayout (familyConcentLL) is the container whose visibility gates
        // the family consent checks. The local variable of the same name (llFamilyConcent) is only
        // the tappable row, and it shadows the field inside this method.
        familyConsentLayout = rootView.findViewById(R.id.familyConcentLL);
        familyConsentCheckBox = rootView.findViewById(R.id.cbFamilyConcent);
        LinearLayout familyConsentLayout = rootView.findViewById(R.id.llFamilyConcent);
        familyConsentLayout.setOnClickListener(v -> toggleFamilyConsent(v));

        RelativeLayout captureTitleLayout = rootView.findViewById(R.id.captureTxtRL);
        captureInnerLayout = rootView.findViewById(R.id.llCaptureInner);
        captureArrow = rootView.findViewById(R.id.captureArrow);

        pensionerIdText = rootView.findViewById(R.id.tvPensionerId);
        detailsNameText = rootView.findViewById(R.id.tvDetailsName);
        ppoidNameText = rootView.findViewById(R.id.tvppoidName);
        pendingMessageText = rootView.findViewById(R.id.tvPendingMessage);
        statusImage = rootView.findViewById(R.id.statusImg);
        refIdCard = rootView.findViewById(R.id.cvrefidLL);

        livenessText = rootView.findViewById(R.id.lTxt);
        demographText = rootView.findViewById(R.id.dTxt);
        overallText = rootView.findViewById(R.id.oTxt);
        photoMatchText = rootView.findViewById(R.id.pTxt);

        livenessImage = rootView.findViewById(R.id.imgLiveness);
        demographImage = rootView.findViewById(R.id.imgDemograph);
        photoMatchImage = rootView.findViewById(R.id.imgphotoMatch);
        overallImage = rootView.findViewById(R.id.imgOverall);

        refNoText = rootView.findViewById(R.id.tvRefNo);
        refDateText = rootView.findViewById(R.id.tvRefDate);
        //Camera Item
        captureLayout = rootView.findViewById(R.id.captureLL);
        profileImage = rootView.findViewById(R.id.profileImg);

        // The same placeholder covers loading, an empty URI and a failure. Exif orientation is
        // applied, and RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon)
                .showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        imageUploadText = rootView.findViewById(R.id.imageUploadTxt);

        inputLayout = rootView.findViewById(R.id.llOne);
        resultLayout = rootView.findViewById(R.id.llTwo);

        statusText = rootView.findViewById(R.id.statusTxt);
        titleText = rootView.findViewById(R.id.titleRealTime);
        detailImage = rootView.findViewById(R.id.detailImg);
        comparisonImage = rootView.findViewById(R.id.detailImg1);
        matchProcessCard = rootView.findViewById(R.id.cvMatchProcess);
        statusCard = rootView.findViewById(R.id.satusCv);

        rootView.findViewById(R.id.btnResetDetails).setOnClickListener(this);
        resultLayout.findViewById(R.id.okButton).setOnClickListener(this);
        resultLayout.findViewById(R.id.statusCheckButton).setOnClickListener(this);

        proceedButton = rootView.findViewById(R.id.proceedBtnGlobal);
        captureButton = rootView.findViewById(R.id.cd_capture);
        captureButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        captureTitleLayout.setOnClickListener(this);
        populateProfileDetails();

        // deptCode must be set here, before maxLength is chosen below. Without arguments,
        // serviceId stays 0 and deptCode stays empty, which gives length 7.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            deptCode = Utils.getTsUtilitiesDeptCode(activity, serviceId);
            serviceTitle = getArguments().getString("serviceTitle");
            activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        }

        // Same length rule as validateInputs: this filter sets the maximum, and validation sets
        // the minimum.
        int maxLength = 7;
        if (deptCode.equalsIgnoreCase("TSNPDCL")) {
            maxLength = 8;
        }

        setEditTextMaxLength(maxLength);

        final TextView consentTV = rootView.findViewById(R.id.tvConcent);
        consentTV.setText(activity.getString(R.string.ts_utilities_consent, deptCode));

        final TextView preRequisitesTV = rootView.findViewById(R.id.prerequisitesTV);
        preRequisitesTV.setText(HtmlCompat.fromHtml(activity.getString(R.string.prereq_faq_info_faqs), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // When the id text changes while the PAN field holds text, the PAN field is cleared; the
        // PAN watcher below does the reverse.
        pensionerIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(panNoEdit.getText().toString().trim())) {
                    panNoEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        panNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(pensionerIdEdit.getText().toString().trim())) {
                    pensionerIdEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the error text as a toast for any request id.
     */
    @Override
    public void onError(String msg, int a) {
        activity.showToast(activity, msg);
    }

    /**
     * Dispatches on the request id passed to userRequest. A null reply is ignored, and parse or
     * view errors are logged without changing the screen.
     */
    @Override
    public void onFinish(Object obj, int reqID) {
        JSONObject jsonObject;
        switch (reqID) {
            case 1003:
                try {
                    if (obj != null) {
                        TraceUtils.logE("Ref Response", obj.toString());
                        jsonObject = new JSONObject(obj.toString());
                        // On success the reply is stored as pensionerData, the details section
                        // collapses, and all four inputs are locked so the verified request
                        // matches what was looked up. The lookup button is hidden. The capture
                        // section opens only if it is not already visible, and family consent is
                        // revealed when pensiontype is "Family Pensioner".
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            utils.collapses(pensionerInnerLayout);
                            pensionerData = jsonObject;
                            pensionerArrow.animate().setDuration(500).rotation(0).start();
                            pensionDetailsButton.setVisibility(View.INVISIBLE);
                            pensionerIdEdit.setEnabled(false);
                            panNoEdit.setEnabled(false);
                            mobileEdit.setEnabled(false);
                            pensionerNameEdit.setEnabled(false);
                            if (captureLayout.getVisibility() != View.VISIBLE) {
                                if (pensionerData.optString("pensiontype").equalsIgnoreCase("Family Pensioner")) {
                                    familyConsentLayout.setVisibility(View.VISIBLE);
                                }
                                captureArrow.animate().setDuration(500).rotation(180).start();
                                utils.expands(captureLayout);
                            }
                        } else {
                            // Any other code shows resDesc, and the inputs stay editable so the
                            // user can correct them and look up again.
                            activity.showResDescMsg(jsonObject.optString("resDesc"), false);
                        }
                    }
                } catch (Exception exception) {
                    TraceUtils.logException(exception);
                }
                break;
            case 1002:
                try {
                    if (obj != null) {
                        TraceUtils.logE("Ref Response", obj.toString());
                        jsonObject = new JSONObject(obj.toString());
                        titleText.setVisibility(View.VISIBLE);
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // On 000, the pending message is shown and the success dialog opens;
                            // the receipt itself is filled from that dialog's callback.
                            pendingMessageText.setText(Utils.getString(jsonObject, "resDesc"));
                            pendingMessageText.setVisibility(View.VISIBLE);
                            showSuccessDialog(jsonObject);
                        } else if ("300".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // On 300, an error status with resDesc replaces the input screen. The
                            // match rows, reference card and compared images are hidden.
                            titleText.setVisibility(View.GONE);
                            statusText.setText(Utils.getString(jsonObject, "resDesc"));
                            statusImage.setImageResource(R.drawable.ic_error);
                            statusCard.setVisibility(View.VISIBLE);
                            inputLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            matchProcessCard.setVisibility(View.GONE);
                            refIdCard.setVisibility(View.GONE);
                            rootView.findViewById(R.id.comparedLayout).setVisibility(View.GONE);
                        } else if ("002".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // On 002, any existing message dialog is removed and a new one opens
                            // over the input screen. uploadedFileId is kept, so Proceed resends
                            // verification without uploading again.
                            activity.removeMessageDialogFragByTag();
                            MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                        } else {
                            // Any other code shows a failure receipt with a retry message. The
                            // match rows and both images are shown, the reference card is hidden,
                            // and the id or PAN is masked as in populateResultDetails.
                            titleText.setText(activity.getString(R.string.receipt_str));
                            statusText.setText(activity.getString(R.string.please_try_again));
                            statusImage.setImageResource(R.drawable.ic_error);
                            statusCard.setVisibility(View.VISIBLE);
                            matchProcessCard.setVisibility(View.VISIBLE);
                            refIdCard.setVisibility(View.GONE);
                            showMatchResults(jsonObject);
                            imageLoader.displayImage(imageUri.toString(), detailImage, displayOptions);
                            imageLoader.displayImage(jsonObject.optString("comparisionImageData"), comparisonImage, displayOptions);
                            if (!TextUtils.isEmpty(pensionerIdEdit.getText().toString().trim())) {
                                pensionerIdText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + ">" + "<b>" + activity.getString(R.string.pensioner_id) + ": " + "</b>" + "</font>  " + jsonObject.optString("ppoid").replaceAll("\\w(?=\\w{4})", "X")));
                            } else {
                                pensionerIdText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + ">" + "<b>" + activity.getString(R.string.pan_number) + ": " + "</b>" + "</font>  " + jsonObject.optString("panno").replaceAll("\\w(?=\\w{4})", "X")));
                            }
                            detailsNameText.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.white) + ">" + "<b>" + activity.getString(R.string.name) + ": " + "</b>" + "</font>  " + pensionerNameEdit.getText().toString().trim()));
                            ppoidNameText.setText(jsonObject.optString("pensionername"));
                            inputLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception exception) {
                    TraceUtils.logException(exception);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the title and department code are re-reported
        // so the host stays in sync with this screen.
        if (!hidden) {
            listener.onFragmentInteraction(serviceTitle, deptCode, false);
        }
    }

    /**
     * Upload state callback. It acts only once the upload is completed and not cancelled: it
     * dismisses the progress, stores the file id, and sends verification. Earlier states are only
     * logged.
     */
    @Override
    public void onStateChanged(UploadFile val) {
        super.onStateChanged(val);
        TraceUtils.logE("uploaded File Digital Service", val.toString());
        if (val.isCompleted() && !requestCancelled) {
            dismissProgress();
            uploadedFileId = val.getFileId();
            submitVerification(uploadedFileId);
        }
    }

    /**
     * setFilters replaces every existing filter on the id field with this single length cap.
     */
    public void setEditTextMaxLength(int length) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(length);
        pensionerIdEdit.setFilters(fArray);
    }

    /**
     * Configures face capture with the liveness mode, a title, data logging on and no instruction
     * page; the result arrives in handleFaceCaptureResult. startUserSession is called with null
     * before the capture activity starts, and endUserSession is called right after start returns.
     */
    public void startFaceCaptureActivity() {
        HVFaceConfig config = new HVFaceConfig();
        config.setLivenessMode(livenessMode);
        config.setFaceCaptureTitle(" Face capture  ");
        config.setShouldEnableDataLogging(true);
        config.setShouldShowInstructionPage(false);
        HyperSnapSDK.startUserSession((String) null);
        HVFaceActivity.start(activity, config, (hvError, hvResponse) -> handleFaceCaptureResult(hvError, hvResponse));
        HyperSnapSDK.endUserSession();
    }
}
