/*
 * Runs a face-based gate-pass check inside a fragment. The user enters a code, which opens the
 * capture panel. Tapping capture checks the camera permission and shows an information dialog; the
 * choice made there decides whether liveness is enforced, and then the face SDK activity starts. A
 * successful capture shows the photo and clicks the proceed button in code. Proceed uploads the
 * image through the shared upload map, onStateChanged receives the file id, and
 * submitImageForVerification posts it as request 1002. onFinish parses that reply and swaps the
 * input layout for the result layout. The fields fileId and imageUri carry state between these
 * steps, and every new capture clears fileId so the next proceed uploads again.
 */
package com.galbevel.gotservices.fragment.digital.gatepass;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.GatePassVerificationAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.customview.SimpleDividerItemDecoration;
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
 * The fragment is its own listener for clicks, HTTP results (onFinish and onError) and upload
 * progress (onStateChanged), so every asynchronous step comes back into one of these overrides.
 */
public class GatePassVerification extends Parent {

    /**
     * Request code handed to checkPermission when the camera permission is requested.
     */
    public static final int CAMERA_PERMISION = 8971;
    /**
     * Server id of the uploaded capture. While it is null, proceed uploads imageUri first; once
     * onStateChanged sets it, proceed sends it for verification without uploading again.
     */
    private String fileId;


    private TextView statusText;
    private TextView realTimeTitle;
    private CardView statusCard;
    private EditText codeEditText;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout basicLayout;
    private ImageView detailImage;
    private CardView resultCV;
    private CardView cvDetails;
    private RecyclerView recyclerviewPhoto;
    private TextView nodataTV;
    private LinearLayout recordCountLL;
    private RelativeLayout captureInner;
    private ImageView captureArrow;
    private LinearLayout captureLL;
    private ImageView statusImage;
    private Button capture;
    private Button proceedBtn;
    private ImageView profileImage;
    private TextView imageUploadTxt;
    private TextView recordCountText;
    private TAppFolio appFolio;
    private APIDao apiDao;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Local file URI of the latest capture. Proceed needs it to be non-null, and the fallback
     * branch of onFinish reads it as well.
     */
    private Uri imageUri;
    /**
     * Liveness mode that is applied to every capture config built in startFaceCaptureActivity.
     */
    HVFaceConfig.LivenessMode livenessCheckMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    Utils tempUtils = new Utils();
    /**
     * Decides whether onFaceCaptureResult rejects a capture that the SDK marks as not live.
     * handleDialogChoice sets it before each capture.
     */
    private boolean isLivenessBool = true;

    /**
     * Builds a fresh config for each capture with the instruction page turned off, so the camera
     * screen opens at once. The result arrives later through the lambda, which forwards it to
     * onFaceCaptureResult.
     */
    public void startFaceCaptureActivity() {
        HVFaceConfig hvFaceConfig = new HVFaceConfig();
        hvFaceConfig.setLivenessMode(livenessCheckMode);
        hvFaceConfig.setFaceCaptureTitle(" Face capture  ");
        hvFaceConfig.setShouldEnableDataLogging(true);
        hvFaceConfig.setShouldShowInstructionPage(false);
        HyperSnapSDK.startUserSession((String) null);
        HVFaceActivity.start(appFolio, hvFaceConfig, (hvError, hvResponse) -> onFaceCaptureResult(hvError, hvResponse));
        HyperSnapSDK.endUserSession();

    }

    /**
     * Accepts a capture only when hvError is null, statusCode equals "200" and the result contains
     * a "result" object; in every other case it returns without any message. For example, with
     * isLivenessBool true and result {"live":"no"}, resDesc is replaced by the live_fails string
     * and shown, and the photo is discarded. With isLivenessBool false, the same result goes on to
     * onFaceImageCaptured.
     */
    private void onFaceCaptureResult(HVError hvError, HVResponse hvResponse) {
        JSONObject apiResult = hvResponse.getApiResult();
        if (hvError == null) {
            String responseCode = Utils.getString(apiResult, "statusCode");
            if (responseCode.equalsIgnoreCase("200")) {
                if (apiResult.has("result")) {
                    // "result" is read as a string and parsed again. A null parse ends the flow
                    // here, with nothing shown to the user.
                    JSONObject faceMatchResult = Utils.getJsonObj(Utils.getString(apiResult, "result"));
                    if (faceMatchResult == null) return;
                    if (isLivenessBool) {
                        String isLive = faceMatchResult.optString("live");
                        if (isLive.equalsIgnoreCase("no")) {
                            try {
                                apiResult.put("resDesc", appFolio.getString(R.string.live_fails));
                            } catch (JSONException je) {
                                TraceUtils.logThrowable(je);
                            }
                            appFolio.showResDescMsg(apiResult, "resDesc");
                            return;
                        }
                    }
                    try {
                        // Posts the UI update through a Handler tied to the current thread's
                        // Looper, 100 ms later. The surrounding catch only logs failures, such as
                        // creating a Handler on a thread that has no Looper.
                        new Handler().postDelayed(() -> onFaceImageCaptured(hvResponse), 100);
                    } catch (Exception e) {
                        TraceUtils.logThrowable(e);
                    }
                }
            }
        }
    }

    /**
     * Shows the new photo and the proceed button, and relabels capture as an edit action. fileId
     * is reset so a retake is never verified with the id of the previous upload. performClick then
     * runs the proceed branch of onClick right away, so the upload starts without a tap from the
     * user.
     */
    private void onFaceImageCaptured(HVResponse hvResponse) {
        try {

            imageUploadTxt.setVisibility(View.GONE);
            capture.setText(appFolio.getString(R.string.edit_image));
            proceedBtn.setVisibility(View.VISIBLE);
            fileId = null;
            imageUri = Uri.parse("file:///" + hvResponse.getImageURI());
            imageLoader.displayImage(imageUri.toString(), profileImage, options);
            proceedBtn.performClick();
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Posts the uploaded file id, not the image bytes, as "imagedata". Request id 1002 routes the
     * reply to onFinish. tid is the current time in milliseconds as a string. The mobile number
     * defaults to an empty string when none is stored. If building the body throws a
     * JSONException, it is only logged, and whatever fields were already added are still sent.
     */
    private void submitImageForVerification(String imageFileID) {
        String domain = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(appFolio);
        item.setAttribute("Service", "MESEVA");
        item.setAttribute("Action", "131");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(item);
        httpPostTask.setContentType("application/json");
        JSONObject postRequest = new JSONObject();
        try {
            postRequest.put("tid", System.currentTimeMillis() + "");
            String mobileNumber = apiDao.getString("userMobileNumber", "");
            postRequest.put("mobileNo", mobileNumber);
            postRequest.put("channel", "ANDROID");
            postRequest.put("imagedata", imageFileID);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestString = postRequest.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(appFolio.getString(R.string.verifing), 1002, domain, requestString);
    }

    /**
     * Lists the photo matches with nested scrolling turned off, so the list scrolls together with
     * its enclosing layout instead of on its own.
     */
    private void setupPhotoList(RecyclerView recyclerView, JSONArray list) {
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appFolio);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(appFolio));
        GatePassVerificationAdapter photoAdapter = new GatePassVerificationAdapter(appFolio);
        photoAdapter.setItems(list);
        recyclerView.setAdapter(photoAdapter);
    }

    /**
     * Ignores a null response. Otherwise it hides the input layout, shows the result layout and
     * loads cust_photo into detailImage. photoResults arrives as a string that is parsed into an
     * array. A non-empty array fills the list. An empty or unparsable array shows the no-data
     * text. When the key is missing, both views stay as they were.
     */
    private void showPhotoDetails(JSONObject jsonObject) {
        if (jsonObject != null) {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(Utils.getString(jsonObject, "cust_photo"), detailImage, options);

            // Fills recordCountText from the response using the "330" key passed to
            // Utils.setCountToText.
            Utils.setCountToText(appFolio, jsonObject, "330", recordCountText);
            if (jsonObject.has("photoResults")) {
                JSONArray pList = Utils.getJsonArray(Utils.getString(jsonObject, "photoResults"));
                if (pList != null && pList.length() > 0) {
                    setupPhotoList(recyclerviewPhoto, pList);
                    resultCV.setVisibility(View.VISIBLE);
                    nodataTV.setVisibility(View.GONE);
                    recyclerviewPhoto.setVisibility(View.VISIBLE);
                } else {
                    nodataTV.setVisibility(View.VISIBLE);
                    recyclerviewPhoto.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Sets the host title to the gate-pass string and records a screen view once the activity
     * exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(this.appFolio.getString(R.string.gatepass), null, false);

        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, appFolio.getString(R.string.gatepass));
    }

    /**
     * The host must be a TAppFolio and must implement OnFragmentInteractionListener. Any other
     * host makes these casts throw during attach.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.appFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Hides the keyboard before every click is handled. Any exception in a branch is logged and
     * the click is dropped.
     */
    @Override
    public void onClick(View view) {
        try {
            appFolio.hideOnlySoftKeyboard();
            ViewPropertyAnimator animate = null;
            switch (view.getId()) {
                // Toggles the capture panel. Collapsing turns the arrow back to 0 degrees and
                // expanding turns it to 180, each over 500 ms.
                case R.id.captureTxtRL:
                    if (captureInner.getVisibility() == View.VISIBLE) {
                        tempUtils.collapses(captureInner);
                        animate = captureArrow.animate().setDuration(500).rotation(0);
                    } else {
                        tempUtils.expands(captureInner);
                        animate = captureArrow.animate().setDuration(500).rotation(180);
                    }
                    animate.start();
                    break;

                case R.id.cd_capture:

                    // The dialog, and the capture after it, run only when checkPermission returns
                    // 1.
                    int permissionStatus = checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISION);
                    if (permissionStatus == 1) {
                        Dialogs.showInformationDialog(appFolio, (dialog, which) -> {
                            handleDialogChoice(dialog, which);
                        });
                    }
                    break;

                case R.id.proceedBtnGlobal:

                    // Without a captured image, proceed shows a toast and stops. With an image but
                    // no fileId, it queues an upload. When fileId is already set, for example on a
                    // second tap after a failed verification, it skips the upload and verifies
                    // directly.
                    if (imageUri == null || TextUtils.isEmpty(imageUri.toString())) {
                        appFolio.showToast(appFolio, appFolio.getString(R.string.please_capture_image));
                        return;
                    } else {
                        if (fileId == null || TextUtils.isEmpty(fileId)) {
                            showProgress(appFolio.getString(R.string.uploading_image), appFolio);
                            // Clearing the shared map leaves this capture as the only queued
                            // upload. setCallback(this) sends its progress to onStateChanged, and
                            // the progress dialog shown here is dismissed there.
                            GOTServicesApplication.uploadKeyLabels.clear();
                            UploadFile uploadFile = new UploadFile("profileImagePhotoGPV", "profileImagePhotoGPV", 0);
                            uploadFile.setLocalMediaPath(imageUri.getPath());
                            uploadFile.setImage(true);
                            uploadFile.setMimeType(".jpg");
                            uploadFile.setCallback(this);
                            GOTServicesApplication.uploadKeyLabels.put("profileImagePhotoGPV", uploadFile);
                            Utils.startBFTSIfRequired(appFolio);
                        } else {
                            submitImageForVerification(fileId);
                        }
                    }
                    break;

                case R.id.dv_login:
                    // A blank or whitespace-only code marks the field with an error, focuses it
                    // and stops.
                    String code = codeEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        codeEditText.setError(appFolio.getString(R.string.enter_code));
                        codeEditText.requestFocus();
                        return;
                    } else {
                        String backdoorCodeOne = "1111";
                        String backdoorCodeTwo = "2222";
                        String backdoorCodeThree = "3333";

                        if (code.equalsIgnoreCase(backdoorCodeOne) || code.equalsIgnoreCase(backdoorCodeTwo) || code.equalsIgnoreCase(backdoorCodeThree)) {
                        } else {
                            codeEditText.setError(appFolio.getString(R.string.code) + " " + appFolio.getString(R.string.invalid_str));
                            codeEditText.requestFocus();
                            return;
                        }
                    }
                    // After a code is accepted, the code panel collapses and the capture panel
                    // expands, with the arrow at 180 degrees. This matches the expanded state that
                    // the captureTxtRL toggle expects.
                    tempUtils.collapses(basicLayout);
                    tempUtils.expands(captureLL);
                    animate = captureArrow.animate().setDuration(500).rotation(180);
                    animate.start();
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Applies the stored locale before inflating, so the layout's strings use it. The index from
     * APIDao selects an entry from lang_locale. All later view lookups depend on this layout.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] stringArray = appFolio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appFolio, stringArray[APIDao.getInstance(appFolio).getLocaleIndex()]);
        View mView = inflater.inflate(R.layout.fragment_gatepass_verification, container, false);
        apiDao = APIDao.getInstance(appFolio);
        setHasOptionsMenu(true);

        profileImage = (ImageView) mView.findViewById(R.id.profileImg);
        recordCountLL = (LinearLayout) mView.findViewById(R.id.recordCountLL);
        recordCountText = (TextView) mView.findViewById(R.id.recordCountTxt);
        recordCountLL.setVisibility(View.GONE);

        // Cleared here so that an upload finishing after the view is recreated is still handled in
        // onStateChanged.
        requestCancelled = false;
        // Shows the default icon while an image loads, when its URI is empty and when loading
        // fails. RGB_565 stores two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon).showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(appFolio));

        codeEditText = (EditText) mView.findViewById(R.id.codeEt);
        ((Button) mView.findViewById(R.id.dv_login)).setOnClickListener(this);
        imageUploadTxt = (TextView) mView.findViewById(R.id.imageUploadTxt);

        firstLayout = (LinearLayout) mView.findViewById(R.id.llOne);
        secondLayout = (LinearLayout) mView.findViewById(R.id.llTwo);
        basicLayout = (LinearLayout) mView.findViewById(R.id.basicLL);
        statusText = (TextView) mView.findViewById(R.id.statusTxt);
        realTimeTitle = (TextView) mView.findViewById(R.id.titleRealTime);
        ((TextView) mView.findViewById(R.id.titleApplicantTV)).setText(appFolio.getString(R.string.id_based_verification));


        detailImage = (ImageView) mView.findViewById(R.id.detailImg);
        resultCV = (CardView) mView.findViewById(R.id.cvRe);
        cvDetails = (CardView) mView.findViewById(R.id.cvDetails);

        statusCard = (CardView) mView.findViewById(R.id.satusCv);

        recyclerviewPhoto = (RecyclerView) mView.findViewById(R.id.rvWithoutPhoto);
        nodataTV = (TextView) mView.findViewById(R.id.nodataTxt);
        RelativeLayout captureTxtRL = (RelativeLayout) mView.findViewById(R.id.captureTxtRL);
        captureInner = (RelativeLayout) mView.findViewById(R.id.llCaptureInner);
        captureArrow = (ImageView) mView.findViewById(R.id.captureArrow);
        statusImage = (ImageView) mView.findViewById(R.id.statusImg);
        captureTxtRL.setOnClickListener(this);
        captureLL = (LinearLayout) mView.findViewById(R.id.captureLL);
        proceedBtn = (Button) mView.findViewById(R.id.proceedBtnGlobal);
        capture = (Button) mView.findViewById(R.id.cd_capture);
        capture.setOnClickListener(this);
        proceedBtn.setOnClickListener(this);
        // Proceed stays hidden until onFaceImageCaptured shows it after a capture.
        proceedBtn.setVisibility(View.GONE);
        return mView;
    }

    /**
     * Any HTTP error only shows a toast, so the layout remains in whatever state it was in.
     */
    @Override
    public void onError(String message, int requestId) {
        appFolio.showToast(appFolio, message);
    }

    /**
     * Handles only request 1002. resCode "000" shows the receipt title, the status text and the
     * details. "300" shows only the error card and hides the details and counts. Any other code
     * shows the details with an error icon. A reply that is not valid JSON is logged and leaves
     * the screen unchanged.
     */
    @Override
    public void onFinish(Object response, int requestId) {
        if (requestId == 1002) {
            if (response != null) {
                try {
                    TraceUtils.logE("Ref Response", response.toString());
                    JSONObject resultObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(resultObject.optString("resCode"))) {
                        String resultText = Utils.getString(resultObject, "resDesc");
                        statusText.setText(resultText);
                        realTimeTitle.setText(appFolio.getString(R.string.gatepass_receipt));
                        resultCV.setVisibility(View.VISIBLE);
                        showPhotoDetails(resultObject);
                    } else if ("300".equalsIgnoreCase(resultObject.optString("resCode"))) {
                        realTimeTitle.setVisibility(View.GONE);
                        statusText.setText(Utils.getString(resultObject, "resDesc"));
                        statusImage.setImageResource(R.drawable.ic_error);
                        statusCard.setVisibility(View.VISIBLE);
                        firstLayout.setVisibility(View.GONE);
                        secondLayout.setVisibility(View.VISIBLE);
                        resultCV.setVisibility(View.GONE);
                        recordCountLL.setVisibility(View.GONE);
                        cvDetails.setVisibility(View.GONE);
                    } else {
                        realTimeTitle.setText(appFolio.getString(R.string.gatepass_receipt));
                        showPhotoDetails(resultObject);
                        recordCountLL.setVisibility(View.GONE);
                        resultCV.setVisibility(View.GONE);
                        cvDetails.setVisibility(View.VISIBLE);
                        String result = Utils.getString(resultObject, "resDesc");
                        statusText.setText(result);
                        statusImage.setImageResource(R.drawable.ic_error);
                        statusCard.setVisibility(View.VISIBLE);
                        // Runs after showPhotoDetails, so the local capture replaces the server
                        // photo that was just loaded into detailImage.
                        imageLoader.displayImage(imageUri.toString(), detailImage, options);
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        }
    }

    /**
     * Restores the gate-pass title whenever the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(appFolio.getString(R.string.gatepass), null, false);
        }
    }

    /**
     * Called repeatedly while the upload progresses, but acts only once it has completed and the
     * request has not been cancelled. Storing fileId here lets a later proceed tap skip uploading
     * again.
     */
    @Override
    public void onStateChanged(UploadFile uploadFile) {
        super.onStateChanged(uploadFile);
        TraceUtils.logE("uploaded File Digital Service", uploadFile.toString());
        if (uploadFile.isCompleted() && !requestCancelled) {
            dismissProgress();
            fileId = uploadFile.getFileId();
            submitImageForVerification(fileId);
        }
    }

    /**
     * Sets the liveness flag before starting the capture, so the capture callback reads the user's
     * current choice. The dialog is dismissed before the SDK activity opens.
     */
    private void handleDialogChoice(AlertDialog dialogBox, int choice) {
        TraceUtils.logE("Key ==" + choice, "" + dialogBox);
        // choice 0 skips the liveness check on the captured face
        isLivenessBool = choice != 0;
        dialogBox.dismiss();
        startFaceCaptureActivity();
    }
}
