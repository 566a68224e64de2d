/*
 * Runs an identity check that pairs a captured face photo with one chosen document: a voter ID
 * with its constituency, a vehicle RC or a driving licence. The user picks a document type and
 * fills its fields, captures a face through the face SDK, and presses proceed. The photo is then
 * uploaded and the returned file id is stored in fileId. A voter ID first fetches voter details
 * (request code 1001), and their reply feeds the verification request (1002). RC and licence go
 * straight to verification. The shared state imageUri, fileId, fetchedDetails and livenessCheck
 * carries data between these asynchronous steps, so a photo must exist before upload, and an
 * upload must finish before verification.
 */
package com.galbevel.gotservices.fragment.digital.raim;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the document choice, face capture, upload and verification steps, and
 * receives upload and HTTP callbacks through the Parent hooks it overrides.
 */
public class IDBasedAuthentication extends Parent {
    /**
     * Request code passed to checkPermission for the camera; only a return value of 1 lets the
     * capture dialog open.
     */
    public static final int CAMERA_PERMISION = 8971;
    private TextView titleText, statusText, matchText, refNoText, refDateText, detailsNameText, detailsFatherText, detailsAgeText,
            detailsMobileText, detailsAddressView, reNameView, reFatherNameView, reAgeView, reMobileView, reAddressView,uploadText,recordCountText;
    private EditText voterIdEdit, constituencyEdit, rcEdit, dlEdit;
    private CardView reCard, refIdCard, detailsCard, matchCard, statusCard;
    private LinearLayout firstLayout, secondLayout, voterLayout, captureLayout,voterPick,rcPick, dlPick,docContent,recordCountLayout;
    private RelativeLayout captureInner;
    private Button proceedButton, captureButton;
    private TextInputLayout dlLayout,rcLayout;
    private RadioButton voterIdRadio,rcRadio,dlRadio;
    private Uri imageUri;
    /**
     * Liveness mode handed to HVFaceConfig when the face capture screen starts.
     */
    HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    /**
     * Full voter-details reply, set only when a 1001 request returns resCode "000"; its fields
     * build the dgFromSources entry of the verification body.
     */
    private JSONObject fetchedDetails;
    /**
     * Server id of the uploaded face image. Null means the current photo has not been uploaded
     * yet; displayCapturedImage resets it on every new capture so a new photo is never verified
     * against an old upload.
     */
    private String fileId;
    private APIDao apiDao;
    private OnFragmentInteractionListener listener;
    private ImageView profileImage, retrievedImage, detailImage, matchImage,captureArrow,statusImage,docArrow;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    Utils utils = new Utils();
    private TAppFolio app;
    /**
     * Starts true; onCaptureConfirmed turns it off when the dialog key is 0, and then a "live" =
     * "no" result is accepted instead of rejected.
     */
    private boolean livenessCheck = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the screen title string to the host through the listener set in onAttach, which
        // runs before this callback in the fragment lifecycle.
        listener.onFragmentInteraction(app.getString(R.string.rtdai_), null, false);
        AppAnalytic.getInstance(app).analyticScreen(app, app.getString(R.string.rtdai_));
    }

    @Override
    public void onAttach(@NotNull Context activity) {
        super.onAttach(activity);
        // The host context must be both a TAppFolio and an OnFragmentInteractionListener; any
        // other host makes these casts throw ClassCastException.
        this.app = (TAppFolio) activity;
        listener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onClick(View v) {
        // Any exception from a click is logged and swallowed, so a failing branch leaves the
        // screen as it was.
        try {
            // Hides the soft keyboard before every click is handled, including the section header
            // taps.
            app.hideOnlySoftKeyboard();
            switch (v.getId()) {
                // First proceed button: once the document fields pass validation, it folds the
                // document section and opens the capture section. Arrows at 180 degrees mark an
                // open section, and 0 degrees a closed one.
                case R.id. proceedId : {
                    if(validateInputs()) {
                        utils.collapses(docContent);// collapse the document section
                        docArrow.animate().setDuration(500).rotation(0).start();
                        // The capture section is opened only the first time; later taps only fold
                        // the document section again.
                        if (captureLayout.getVisibility() != View.VISIBLE) {
                            captureArrow.animate().setDuration(500).rotation(180).start();
                            utils.expands(captureLayout);
                            // Reveals the final proceed button, which onCreateView hides until
                            // this point.
                            proceedButton.setVisibility(View.VISIBLE);
                        }
                    }
                        break;
                }
                case R.id.documentTxtRL : {
                    if (docContent.getVisibility() == View.VISIBLE) {
                        utils.collapses(docContent);
                        docArrow.animate().setDuration(500).rotation(0).start();
                    } else {
                        utils.expands(docContent);
                        docArrow.animate().setDuration(500).rotation(180).start();
                    }
                    break;
                }
                case R.id.captureTxtRL : {
                    if (captureInner.getVisibility() == View.VISIBLE) {
                        utils.collapses(captureInner);
                        captureArrow.animate().setDuration(500).rotation(0).start();
                    } else {
                        utils.expands(captureInner);
                        captureArrow.animate().setDuration(500).rotation(180).start();
                    }
                    break;
                }
                // Final proceed: needs a captured image. It then either uploads it (fileId null)
                // or reuses the existing fileId to repeat the voter lookup or the verification
                // without uploading again.
                case R.id.proceedBtnGlobal : {
                    if (imageUri == null || TextUtils.isEmpty(imageUri.toString())) {
                        app.showToast(app, app.getString(R.string.please_capture_image));
                        return;
                    }

                    if (fileId == null || TextUtils.isEmpty(fileId)) {
                        String completeMessage = app.getString(R.string.uploading_image);
                        showProgress(completeMessage, app);
                        // Clears the shared upload map so that only this photo, under the key
                        // "profileImage", is queued for the background upload.
                        GOTServicesApplication.uploadKeyLabels.clear();
                        // Inputs are checked only after the progress dialog is shown. If they fail
                        // here, no upload starts and the dialog is dismissed.
                        if (validateInputs()) {
                            UploadFile upfile = new UploadFile("profileImage", "profileImage", 0);
                            upfile.setLocalMediaPath(imageUri.getPath());
                            upfile.setImage(true);
                            upfile.setMimeType(".jpg");
                            // The callback is this fragment, so upload progress arrives in
                            // onStateChanged, which continues the flow once the file is complete.
                            upfile.setCallback(this);
                            GOTServicesApplication.uploadKeyLabels.put("profileImage", upfile);
                            // Starts the background upload for the queued entry; the progress
                            // dialog stays open until onStateChanged or the else branch dismisses
                            // it.
                            Utils.startBFTSIfRequired(app);
                        } else {
                            dismissProgress();
                        }
                    } else {
                    // A voter ID always fetches fresh voter details first. The other document
                    // types verify directly with whatever fetchedDetails currently holds.
                    if (voterIdRadio.isChecked()) {
                        fetchDetails(voterIdEdit.getText().toString().trim(), constituencyEdit.getText().toString().trim());
                    } else {
                        requestDocumentVerification(fetchedDetails, fileId);
                    }
                }
                    break;
                }
                case R.id.cd_capture: {
                    // The information dialog opens only when the camera permission check returns
                    // 1; its answer arrives in onCaptureConfirmed.
                    if (checkPermission(Manifest.permission.CAMERA,CAMERA_PERMISION) == 1) {
                        Dialogs.showInformationDialog(app, this::onCaptureConfirmed);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the locale chosen by the stored index into lang_locale before inflating, so the
        // layout is built after the locale change.
        String[] localesArr = app.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(app, localesArr[APIDao.getInstance(app).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.fragment_id_based_auth, container, false);
        apiDao = APIDao.getInstance(app);
        setHasOptionsMenu(true);
        profileImage=view.findViewById(R.id.profileImg);
        recordCountLayout=view.findViewById(R.id.recordCountLL);
        recordCountText=view.findViewById(R.id.recordCountTxt);
        recordCountLayout.setVisibility(View.VISIBLE);;
        // Clears the inherited cancel flag for this view; onStateChanged ignores finished uploads
        // while it is set.
        requestCancelled = false;
        // Loading, empty-URI and failed images all show the default icon. Images are cached in
        // memory and on disk, EXIF orientation is honoured, and RGB_565 uses 2 bytes per pixel
        // instead of 4 for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon).showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(app));
        dlLayout=view.findViewById(R.id.tilDl);
        rcLayout=view.findViewById(R.id.tilRc);
        uploadText=view.findViewById(R.id.imageUploadTxt);
        voterIdEdit=view.findViewById(R.id.voterIdEdt);
        constituencyEdit =view. findViewById(R.id.constituencyEdt);
        rcEdit =view. findViewById(R.id.rcEdt);
        dlEdit =view. findViewById(R.id.dlEdt);
        firstLayout = view.findViewById(R.id.llOne);
        secondLayout = view.findViewById(R.id.llTwo);
        statusText = view.findViewById(R.id.statusTxt);
        titleText = view.findViewById(R.id.titleRealTime);
        matchText = view.findViewById(R.id.pTxt);
        refNoText =view. findViewById(R.id.tvRefNo);
        refDateText = view.findViewById(R.id.tvRefDate);
        detailsNameText = view.findViewById(R.id.tvDetailsName);
        detailsFatherText = view.findViewById(R.id.tvDetailsFatherName);
        detailsAgeText = view.findViewById(R.id.tvDetailsAge);
        detailsMobileText =view. findViewById(R.id.tvDetailsMobile);
        detailsAddressView = view.findViewById(R.id.tvDetailsAddress);
        reNameView =view. findViewById(R.id.tvReName);
        reFatherNameView = view.findViewById(R.id.tvReFatherName);
        reAgeView = view.findViewById(R.id.tvReAge);
        reMobileView = view.findViewById(R.id.tvReMobile);
        reAddressView = view.findViewById(R.id.tvReAddress);
        detailImage = view.findViewById(R.id.detailImg);
        retrievedImage = view.findViewById(R.id.retrievedImg);
        reCard = view.findViewById(R.id.cvRe);
        refIdCard =view. findViewById(R.id.cvrefidLL);
        detailsCard = view.findViewById(R.id.cvDetails);
        statusCard = view.findViewById(R.id.satusCv);
        matchCard = view.findViewById(R.id.cvMatchProcess);
        RelativeLayout captureTxtRL=view.findViewById(R.id.captureTxtRL);
        docContent=view.findViewById(R.id.docContentLL);
        captureInner = view.findViewById(R.id.llCaptureInner);
        captureArrow = view.findViewById(R.id.captureArrow);
        statusImage = view.findViewById(R.id.statusImg);
        docArrow= view.findViewById(R.id.docArrow);
        RelativeLayout documentTxtRL=view.findViewById(R.id.documentTxtRL);
        matchImage=view.findViewById(R.id.imgphotoMatch);
        voterPick=view.findViewById(R.id.llVoterPick);
        rcPick=view.findViewById(R.id.llRcPick);
        dlPick=view.findViewById(R.id.llDLPick);
        // The three document tiles use their own handlers, while the section headers and buttons
        // below route through onClick.
        voterPick.setOnClickListener(view1 -> selectVoterOption(view1));
        rcPick.setOnClickListener(view1 -> selectRcOption(view1));
        dlPick.setOnClickListener(view1 -> selectDlOption(view1));
        captureTxtRL.setOnClickListener(this);
        documentTxtRL.setOnClickListener(this);
        voterIdRadio=view.findViewById(R.id.rbVoterId);
        rcRadio=view.findViewById(R.id.rbRC);
        dlRadio=view.findViewById(R.id.rbDL);
        // Voter ID is the default choice, so the first validation checks the voter ID and
        // constituency fields.
        voterIdRadio.setChecked(true);
        voterLayout=view.findViewById(R.id.voterLL);
        captureLayout=view.findViewById(R.id.captureLL);
        proceedButton=view.findViewById(R.id.proceedBtnGlobal);
        Button proceedIdBtn=view.findViewById(R.id.proceedId);
        captureButton=view.findViewById(R.id.cd_capture);
        captureButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        proceedIdBtn.setOnClickListener(this);
        proceedIdBtn.setVisibility(View.VISIBLE);
        // Hidden until the first proceed button passes validation; the capture and upload step
        // cannot be reached before that.
        proceedButton.setVisibility(View.GONE);
        return view;
    }


    @Override
    public void onError(String resDesc, int reqCode) {
        // Every failed request, whatever its request code, is reported only as a toast of the
        // server's description.
        app.showToast(app, resDesc);
    }

    @Override
    public void onFinish(Object response, int reqCode) {
        try {
            // 1001 is the voter-details lookup from fetchDetails. A "000" reply is kept and
            // chained directly into the verification request using the current fileId.
            if (reqCode == 1001) {
                // A null response is ignored without any message to the user.
                if (response != null) {
                    TraceUtils.logE("My Account", response.toString());
                    JSONObject res = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(res.optString("resCode"))) {
                        fetchedDetails = res;
                        requestDocumentVerification(fetchedDetails, fileId);
                    } else {
                        app.showResDescMsg(res, "resDesc");
                    }
                }
            } else if (reqCode == 1002) {
                if (response != null) {
                    TraceUtils.logE("Ref Response", response.toString());
                    JSONObject res = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(res.optString("resCode"))) {
                        statusText.setText(Utils.getString(res, "resDesc"));
                        titleText.setText(app.getString(R.string.rtdai_receipt));
                        refNoText.setText(Utils.getString(res, "refNo"));
                        refDateText.setText(Utils.getString(res, "trans_date"));
                        reCard.setVisibility(View.VISIBLE);
                        showRetrievedDetails(res);
                    } else if ("300".equalsIgnoreCase(res.optString("resCode"))) {
                        refIdCard.setVisibility(View.GONE);
                        reCard.setVisibility(View.GONE);
                        detailsCard.setVisibility(View.GONE);
                        titleText.setVisibility(View.GONE);
                        statusText.setText(Utils.getString(res, "resDesc"));
                        statusCard.setVisibility(View.VISIBLE);
                        statusImage.setImageResource(R.drawable.ic_error);
                        matchCard.setVisibility(View.GONE);
                        firstLayout.setVisibility(View.GONE);
                        secondLayout.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setText(app.getString(R.string.rtdai_receipt));
                        showRetrievedDetails(res);
                        refIdCard.setVisibility(View.GONE);
                        reCard.setVisibility(View.GONE);
                        detailsCard.setVisibility(View.VISIBLE);
                        statusText.setText(app.getString(R.string.try_other));
                        statusCard.setVisibility(View.VISIBLE);
                        statusImage.setImageResource(R.drawable.ic_error);
                        // Hides the record count that showRetrievedDetails has just filled, since
                        // this outcome is not a successful match.
                        recordCountLayout.setVisibility(View.GONE);
                        imageLoader.displayImage(imageUri.toString(), detailImage, displayOptions);
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the host's title each time the fragment becomes visible again, for example
        // after another fragment covered it.
        if (!hidden) {
            listener.onFragmentInteraction(app.getString(R.string.rtdai_), null, false);
        }
    }

    /**
     * Checks only the fields of each checked document option and stops at the first empty one,
     * which gets focus and an error text. For example, with voter ID checked, the ID filled and
     * the constituency blank, it marks the constituency field and returns false. Values are
     * trimmed, so spaces alone count as empty.
     */
    private boolean validateInputs() {
        String voterId =voterIdEdit.getText().toString().trim();
        String constituency = constituencyEdit.getText().toString().trim();
        String rc =rcEdit.getText().toString().trim();
        String dl =dlEdit.getText().toString().trim();
        // With no option checked, it shows a toast instead of a field error.
        if (!voterIdRadio.isChecked() && !dlRadio.isChecked() && !rcRadio.isChecked()) {
            app.showToast(app, app.getString(R.string.select_vd));
            return false;
        }
        if (voterIdRadio.isChecked()) {
            if (TextUtils.isEmpty(voterId)) {
                voterIdEdit.requestFocus();
                voterIdEdit.setError(app.getString(R.string.voter_id_n) + " " +app.getString(R.string.required_str));
                return false;
            }
            if (TextUtils.isEmpty(constituency)) {
                constituencyEdit.requestFocus();
                constituencyEdit.setError(app.getString(R.string.assem_constui) + " " +app.getString(R.string.required_str));
                return false;
            }
        }
            if (rcRadio.isChecked()) {
                if (TextUtils.isEmpty(rc)) {
                    rcEdit.setError(app.getString((R.string.rc_number)) + " " +app.getString(R.string.required_str));
                    rcEdit.requestFocus();

                    return false;
                }
            }
            if (dlRadio.isChecked()) {
                if (TextUtils.isEmpty(dl)) {
                    dlEdit.setError(app.getString((R.string.driving_licence_number)) + " " +app.getString(R.string.required_str));
                    dlEdit.requestFocus();
                    return false;
                }
            }

        return true;
    }
    /**
     * Receives the information dialog's choice. A key of 0 disables the liveness rejection, and
     * any other key enables it; the dialog is dismissed before the SDK screen is launched.
     */
    private void onCaptureConfirmed(AlertDialog dialog,int key){
        TraceUtils.logE("Key =="+key,""+dialog);
        livenessCheck =  key != 0;
        dialog.dismiss();
        startFaceCaptureActivity();
    }
    /**
     * Marks the voter option: it checks its radio, tints its tile with grey_alpha, clears the
     * other two tiles, and shows only the voter input fields.
     */
    private void selectVoterOption(View view) {
        voterIdRadio.setChecked(true);
        voterPick.setForeground(new ColorDrawable(ContextCompat.getColor(this.app, R.color.grey_alpha)));
        rcPick.setForeground(new ColorDrawable(ContextCompat.getColor(this.app, android.R.color.transparent)));
        dlPick.setForeground(new ColorDrawable(ContextCompat.getColor(this.app, android.R.color.transparent)));
        if(voterLayout.getVisibility() == View.GONE){
            voterLayout.setVisibility(View.VISIBLE);
        }
        dlLayout.setVisibility(View.GONE);
        rcLayout.setVisibility(View.GONE);

    }

    /**
     * Same pattern as selectVoterOption for the RC option: only the RC field and tile highlight
     * remain visible.
     */
    private void selectRcOption(View view) {
        rcRadio.setChecked(true);
        voterPick.setForeground(new ColorDrawable(ContextCompat.getColor(this.app, android.R.color.transparent)));
        rcPick.setForeground(new ColorDrawable(ContextCompat.getColor(this.app, R.color.grey_alpha)));
        dlPick.setForeground(new ColorDrawable(ContextCompat.getColor(this.app, android.R.color.transparent)));
        rcLayout.setVisibility(View.VISIBLE);
        if(rcLayout.getVisibility() != View.VISIBLE ){
            rcLayout.setVisibility(View.VISIBLE);
        }
        voterLayout.setVisibility(View.GONE);
        dlLayout.setVisibility(View.GONE);

    }

    /**
     * Same pattern for the driving licence option: only the licence field and tile highlight
     * remain visible.
     */
    private void selectDlOption(View view) {
        dlRadio.setChecked(true);
        voterPick.setForeground(new ColorDrawable(ContextCompat.getColor(this.app, android.R.color.transparent)));
        rcPick.setForeground(new ColorDrawable(ContextCompat.getColor(this.app, android.R.color.transparent)));
        dlPick.setForeground(new ColorDrawable(ContextCompat.getColor(this.app, R.color.grey_alpha)));
        if(dlLayout.getVisibility() != View.VISIBLE ){
            dlLayout.setVisibility(View.VISIBLE);
        }
        voterLayout.setVisibility(View.GONE);
        rcLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the SDK result. It requires no error and a statusCode of "200", then parses the
     * "result" string into JSON; an unparsable result returns silently. If the capture is
     * rejected, imageUri and fileId keep their earlier values, so a previous photo stays in use.
     */
    private void onFaceCaptured(HVError hvError, HVResponse hvResponse) {
        JSONObject apiResult = hvResponse.getApiResult();
        if (hvError == null && Utils.getString(apiResult, "statusCode").equalsIgnoreCase("200")) {
            if (apiResult.has("result")) {
                JSONObject result = Utils.getJsonObj(Utils.getString(apiResult, "result"));
                if (result == null)
                    return;
                // Liveness rejection: with livenessCheck on, a "live" value of "no" (in any case)
                // writes the live_fails text into the result as resDesc and shows it instead of
                // keeping the image.
                if (livenessCheck && result.optString("live").equalsIgnoreCase("no")) {
                    try {
                        apiResult.put("resDesc", app.getString(R.string.live_fails));
                    } catch (JSONException e) {
                        TraceUtils.logThrowable(e);
                    }
                    app.showResDescMsg(apiResult, "resDesc");
                } else {
                    try {
                        // The no-argument Handler posts to the calling thread's Looper, so the
                        // image update runs 100 ms later on that same thread rather than inside
                        // the SDK callback.
                        new Handler().postDelayed(() -> displayCapturedImage(hvResponse), 100);
                    } catch (Exception e) {
                        TraceUtils.logThrowable(e);
                    }
                }
            }
        }
    }

    private void displayCapturedImage(HVResponse hvResponse) {
        try {
                uploadText.setVisibility(View.GONE);
                captureButton.setText(app.getString(R.string.edit_image));
                // Resets fileId so the next final proceed uploads this new photo instead of
                // reusing an earlier upload id.
                fileId = null;
                // Turns the SDK's image path into a file URI; onClick later reads back its path
                // for the upload, and the image loader reads it for the preview.
                imageUri = Uri.parse("file:///" + hvResponse.getImageURI());
                imageLoader.displayImage(imageUri.toString(), profileImage, displayOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Builds and sends the verification request (Action 124) under request code 1002. The body
     * carries the uploaded image id, one ids entry per checked document option, and, for a voter
     * ID with fetched details, one dgFromSources entry built from those details.
     */
    private void requestDocumentVerification(JSONObject details, String fileId) {
        String uri = Utils.getPropertyValue(app, "domain");
        HTTPPostTask task = new HTTPPostTask(app, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "124");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject body =new JSONObject();
        try {
            // The transaction id is the current time in milliseconds, turned into a string.
            body.put("tid", "" + System.currentTimeMillis());
            body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
            body.put("imageData", fileId);
            // Defaults to an empty value; only the voter branch below replaces it with the
            // constituency.
            body.put("ac_no","");
            JSONArray ids = new JSONArray();
            if (rcRadio.isChecked()) {
                JSONObject rc = new JSONObject();
                rc.put("type", "RC");
                rc.put("id", rcEdit.getText().toString().trim());
                ids.put(rc);
            }
            if (dlRadio.isChecked()) {
                JSONObject dl = new JSONObject();
                dl.put("type", "DRIVING_LICENSE");
                dl.put("id", dlEdit.getText().toString().trim());
                ids.put(dl);
            }
            // Starts as an empty array so the key is present even for RC, licence, or a voter ID
            // without fetched details.
            body.put("dgFromSources",new JSONArray());
            if (voterIdRadio.isChecked()) {
                body.put("ac_no", constituencyEdit.getText().toString().trim());

                JSONObject voter = new JSONObject();
                voter.put("type", "VOTER_CARD");
                voter.put("id", voterIdEdit.getText().toString().trim());
                ids.put(voter);

                if (details != null) {
                    JSONArray detailsArray = new JSONArray();
                    JSONObject detailObject = new JSONObject();
                    detailObject.put("id", Utils.getString(details, "idcard_no"));
                    detailObject.put("type", "VOTER_CARD");
                    detailObject.put("name", Utils.getString(details, "fm_name"));
                    detailObject.put("fatherName", Utils.getString(details, "rln_fm_nm"));
                    // The dob is first stored as received. If spitDate yields at least three
                    // parts, it is rewritten by joining them with hyphens; for example, parts
                    // "01", "02", "1990" give "01-02-1990".
                    String[] dob = Utils.spitDate(Utils.getString(details, "dob"));
                    detailObject.put("dob", Utils.getString(details, "dob"));
                    if (dob != null && dob.length > 2) {
                        detailObject.put("dob", dob[0] + "-" + dob[1] + "-" + dob[2]);
                    }
                    // The address joins five fetched fields with comma and newline separators; a
                    // missing field appears as whatever Utils.getString returns for it.
                    detailObject.put("address", Utils.getString(details, "house_no") + ",\n " +
                            Utils.getString(details, "add_loc") + ",\n " +
                            Utils.getString(details, "add_town") + ",\n" +
                            Utils.getString(details, "add_mdl_dist") + ",\n" +
                            Utils.getString(details, "add_pin"));
                    detailObject.put("imageData", Utils.getString(details, "photoId"));
                    detailsArray.put(detailObject);
                    body.put("dgFromSources",detailsArray);
                }
            }
            body.put("ids",ids);

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String message = body.toString();
        task.setConsiderMessage(true);
        // The reply comes back to onFinish with request code 1002.
        task.userRequest(app.getString(R.string.verifing), 1002, uri, message);
    }

    /**
     * Renders a verification reply into the second layout. A null reply changes nothing.
     */
    private void showRetrievedDetails(JSONObject details) {
        if (details != null) {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            // optString returns an empty string for a missing key, so a reply without
            // "photomached" falls to the final else branch.
            String key = details.optString("photomached");
            if (key.equalsIgnoreCase("MATCHED")) {
                matchText.setText(app.getString(R.string.fnm));
                matchImage.setImageResource(R.drawable.ic_success);
            } else if (key.equalsIgnoreCase("NO_RECORD_FOUND")) {
                matchText.setText(app.getString(R.string.nrf));
                matchImage.setImageResource(R.drawable.ic_record_not_found);
            } else if (key.equalsIgnoreCase("NO_TARGET_IMAGE")) {
                matchText.setText(app.getString(R.string.nfnnm));
                matchImage.setImageResource(R.drawable.ic_photo_not_matched);
            } else if (key.equalsIgnoreCase("NOT_MATCHED")) {
                matchText.setText(app.getString(R.string.fnnm));
                matchImage.setImageResource(R.drawable.ic_failure);
            } else {
                matchText.setText(app.getString(R.string.nrf));
                matchImage.setImageResource(R.drawable.ic_failure);
            }
            reNameView.setText(Utils.getString(details, "dept_name"));
            reFatherNameView.setText(Utils.getString(details, "dept_fname"));
            reAgeView.setText(Utils.getString(details, "dept_dob"));
            // The department mobile row is shown only when the reply has a non-empty phone number.
            if (TextUtils.isEmpty(Utils.getString(details, "dept_phoneno"))) {
                reMobileView.setVisibility(View.GONE);
            } else {
                reMobileView.setVisibility(View.VISIBLE);
                reMobileView.setText(Utils.getString(details, "dept_phoneno"));
            }
            reAddressView.setText(Utils.getString(details, "dept_address"));
            imageLoader.displayImage(Utils.getString(details, "dept_photo"), retrievedImage, displayOptions);
            imageLoader.displayImage(Utils.getString(details, "cust_photo"), detailImage, displayOptions);
            // The labels are built as HTML with bold tags and rendered through Html.fromHtml. The
            // name, father and mobile rows are reused for document type, document number and
            // constituency.
            String detailsTxt1 = "<b>" + app.getString(R.string.doc_type) + "</b>  ";
            String detailsTxt2 = "";
            String detailsTxt3 = "";
            if (voterIdRadio.isChecked()) {
                detailsTxt1 += " " + app.getString(R.string.voter_id);
                detailsTxt2 = "<b>" + app.getString(R.string.voter_id_n) + ":</b> " + voterIdEdit.getText().toString().trim();
                detailsTxt3 =  "<b>" + app.getString(R.string.assem_constui) + ": </b>" + constituencyEdit.getText().toString().trim();
                // Each document type passes its own fixed text to setCountToText along with the
                // reply, which fills the record count view.
                Utils.setCountToText(app,details,"2.8 Cr",recordCountText);
            } else if(rcRadio.isChecked()){
                detailsTxt1 += " " + app.getString(R.string.rc);
                detailsTxt2 = "<b>" + app.getString(R.string.rc_number) + ":</b> " + rcEdit.getText().toString().trim();
                Utils.setCountToText(app,details,"1.2 Cr",recordCountText);
            } else {
                detailsTxt1 += " " + app.getString(R.string.dl);
                detailsTxt2 = "<b>" + app.getString(R.string.driving_licence_number) + ": </b>" + dlEdit.getText().toString().trim();
                Utils.setCountToText(app,details,"330",recordCountText);
            }
            detailsNameText.setText(Html.fromHtml(detailsTxt1));
            detailsFatherText.setText(Html.fromHtml(detailsTxt2));
            // Only the voter branch sets detailsTxt3, so the constituency row is hidden for RC and
            // licence.
            if(TextUtils.isEmpty(detailsTxt3)){
                detailsMobileText.setVisibility(View.GONE);
            } else {
                detailsMobileText.setText(Html.fromHtml(detailsTxt3));
            }
            // The age and address rows are not used for this summary and are always hidden.
            detailsAgeText.setVisibility(View.GONE);
            detailsAddressView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests voter details (Action 120) by constituency number and voter ID under request code
     * 1001; onFinish chains a successful reply into verification.
     */
    private void fetchDetails(String voterId, String acno) {
        String uri = Utils.getPropertyValue(app, "domain");
        HTTPPostTask task = new HTTPPostTask(app, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(app);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "120");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        // Logs the full request headers before sending.
        TraceUtils.logE("My Account", "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject body =new JSONObject();
        try {
            body.put("tid" , "" + System.currentTimeMillis());
            body.put("mobileNo" , apiDao.getString("userMobileNumber", ""));
            body.put("channel","ANDROID");
            body.put("acno", acno);
            body.put("epicno", voterId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String message = body.toString();
        task.setConsiderMessage(true);
        task.userRequest(app.getString(R.string.fetching_detilas), 1001, uri, message);
    }

    /**
     * Upload progress callback. It acts only on a completed file while the fragment has not
     * cancelled, then dismisses the upload progress, stores the file id, and starts the next
     * request.
     */
    @Override
    public void onStateChanged(UploadFile file) {
        super.onStateChanged(file);
        TraceUtils.logE("uploaded File Digital Service", file.toString());
        if (file.isCompleted() && !requestCancelled) {
            dismissProgress();
            fileId = file.getFileId();
            // The voter ID routes through the details lookup first; the other types verify at once
            // with fetchedDetails, which is null unless an earlier voter lookup succeeded.
            if (voterIdRadio.isChecked()) {
                fetchDetails(voterIdEdit.getText().toString().trim(), constituencyEdit.getText().toString().trim());
            } else {
                requestDocumentVerification(fetchedDetails, fileId);
            }
        }
    }

    /**
     * Opens the SDK face capture screen with the configured liveness mode, a fixed title, data
     * logging on and the instruction page skipped. The result is routed to onFaceCaptured.
     */
    public void startFaceCaptureActivity() {


        HVFaceConfig hvFaceConfig = new HVFaceConfig();
        hvFaceConfig.setLivenessMode(livenessMode);
        hvFaceConfig.setFaceCaptureTitle(" Face capture  ");
        hvFaceConfig.setShouldEnableDataLogging(true);
        hvFaceConfig.setShouldShowInstructionPage(false);
        // The user session is started right before the capture activity is launched and ended as
        // soon as HVFaceActivity.start returns, not when the capture callback fires.
        HyperSnapSDK.startUserSession(null);
        HVFaceActivity.start(app, hvFaceConfig, (hvError, hvResponse) -> onFaceCaptured(hvError,hvResponse));
        HyperSnapSDK.endUserSession();

    }


}
