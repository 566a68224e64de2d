/*
 * Runs a face-photo check: the user captures a face with the HyperSnap SDK, the photo is uploaded,
 * and the returned file id is posted to a verification service whose reply fills the result views.
 * Control flows from the capture button through a permission check and a dialog to
 * startFaceCaptureActivity, then to onFaceCaptureResult, showCapturedImage and an automatic
 * proceed click. That click uploads the file, and onStateChanged takes the finished upload and
 * calls verifyImage, whose reply comes back in onFinish under task id 1002. The shared imageFileId
 * is cleared on each capture and set when an upload completes, so a later proceed on the same
 * photo only verifies again.
 */
package com.galbevel.gotservices.fragment.digital.raim;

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
import com.galbevel.gotservices.adapter.PhotoBasedAdapter;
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

public class PhotoBasedAuthentication extends Parent {
    private TextView statusText, recordCountText, uploadText, titleText;
    private LinearLayout recordCountLayout;
    private LinearLayout layoutOne, layoutTwo;
    /**
     * Server id of the uploaded photo; null or empty means the current capture still has to be
     * uploaded before it can be verified.
     */
    private String imageFileId;
    private APIDao apiDao;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    private ImageView profileImage, detailImage, statusImage, captureArrow;
    private CardView statusCard, resultCard, detailsCard;
    private RecyclerView photoRecyclerView;
    private Button captureButton, proceedButton;
    private RelativeLayout captureInnerLayout;
    private TAppFolio appFolio;
    private Uri imageUri;
    private OnFragmentInteractionListener fragmentListener;
    /**
     * Fixed liveness mode handed to the face capture config on every start.
     */
    private final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    private final Utils viewAnimator = new Utils();
    /**
     * Set from the capture dialog's choice; when true, a capture the SDK reports as not live is
     * rejected in onFaceCaptureResult.
     */
    private boolean liveCheckEnabled = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the screen title to the host activity so it can show it; fragmentListener must
        // already be set by onAttach.
        fragmentListener.onFragmentInteraction(appFolio.getString(R.string.rtdai_), null, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, appFolio.getString(R.string.rtdai_));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be both a TAppFolio and an OnFragmentInteractionListener, or these casts
        // throw ClassCastException and the fragment cannot attach.
        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        // Any exception from a click is swallowed, so a failing branch leaves the screen unchanged
        // with no message.
        try {
            appFolio.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.captureTxtRL) {
                ViewPropertyAnimator animator;
                // Visibility decides the toggle: a visible panel collapses and its arrow turns
                // back to 0 degrees, a hidden one expands and the arrow turns to 180, both over
                // 500 ms.
                if (captureInnerLayout.getVisibility() == View.VISIBLE) {
                    viewAnimator.collapses(captureInnerLayout);
                    animator = captureArrow.animate().setDuration(500).rotation(0F);
                } else {
                    viewAnimator.expands(captureInnerLayout);
                    animator = captureArrow.animate().setDuration(500).rotation(180F);
                }
                animator.start();
            } else if (id == R.id.proceedBtnGlobal) {
                // Proceeding needs a captured photo; imageUri is only set in showCapturedImage.
                if (imageUri == null || TextUtils.isEmpty(imageUri.toString())) {
                    appFolio.showToast(appFolio, appFolio.getString(R.string.please_capture_image));
                    return;
                }
                // An image that was already uploaded is verified again with its stored id instead
                // of being uploaded a second time. A new capture clears this id, so a re-captured
                // image is uploaded afresh.
                if (imageFileId == null || TextUtils.isEmpty(imageFileId)) {
                    showProgress(appFolio.getString(R.string.uploading_image), appFolio);
                    // The map is cleared first so only this photo is pending under the shared
                    // upload key map.
                    GOTServicesApplication.uploadKeyLabels.clear();
                    // The key put into the map below matches the name given here, so the pending
                    // entry and the file carry the same label.
                    UploadFile file = new UploadFile("profileImagePhoto", "profileImagePhoto", 0);
                    file.setLocalMediaPath(imageUri.getPath());
                    file.setImage(true);
                    file.setMimeType(".jpg");
                    // The file calls back into this fragment, and onStateChanged picks up the
                    // finished upload and its id.
                    file.setCallback(this);
                    GOTServicesApplication.uploadKeyLabels.put("profileImagePhoto", file);
                    Utils.startBFTSIfRequired(appFolio);
                } else
                    verifyImage(imageFileId);
            } else if (id == R.id.cd_capture) {
                // Only a check result of exactly 1 opens the capture dialog; request code 8971
                // identifies this camera permission request.
                if (checkPermission("android.permission.CAMERA", 8971) == 1)
                    Dialogs.showInformationDialog(appFolio, (dialog, which) -> onCaptureDialogChoice(dialog, which));
            }
        } catch (Exception ignored) {
        }
    }

    private void onCaptureDialogChoice(AlertDialog dialog, int key) {
        TraceUtils.logE("Key ==" + key, dialog + "");
        // Choice 0 turns the liveness rule off and any other value turns it on; for example a key
        // of -1 gives true, 0 gives false.
        liveCheckEnabled = key != 0;
        dialog.dismiss();
        // The dialog is closed before the capture activity starts, so the choice is fixed for this
        // capture.
        startFaceCaptureActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        String[] locales = appFolio.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index picks an entry from the lang_locale array and must be within
        // that array's range.
        Utils.setLocale(appFolio, locales[APIDao.getInstance(appFolio).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.fragment_photo_based_auth, container, false);
        this.apiDao = APIDao.getInstance(appFolio);
        setHasOptionsMenu(true);
        profileImage = view.findViewById(R.id.profileImg);
        recordCountLayout = view.findViewById(R.id.recordCountLL);
        recordCountText = view.findViewById(R.id.recordCountTxt);
        recordCountLayout.setVisibility(View.VISIBLE);
        // Resets the cancel flag from Parent, which onStateChanged checks before verifying an
        // upload.
        requestCancelled = false;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon)
                .showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        // The shared image loader is initialised with default settings each time the view is
        // created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(appFolio));
        uploadText = view.findViewById(R.id.imageUploadTxt);
        layoutOne = view.findViewById(R.id.llOne);
        layoutTwo = view.findViewById(R.id.llTwo);
        statusText = view.findViewById(R.id.statusTxt);
        titleText = view.findViewById(R.id.titleRealTime);
        detailImage = view.findViewById(R.id.detailImg);
        resultCard = view.findViewById(R.id.cvRe);
        detailsCard = view.findViewById(R.id.cvDetails);
        statusCard = view.findViewById(R.id.satusCv);
        photoRecyclerView = view.findViewById(R.id.rvWithoutPhoto);
        RelativeLayout captureText = view.findViewById(R.id.captureTxtRL);
        captureInnerLayout = view.findViewById(R.id.llCaptureInner);
        captureArrow = view.findViewById(R.id.captureArrow);
        statusImage = view.findViewById(R.id.statusImg);
        captureText.setOnClickListener(this);
        proceedButton = view.findViewById(R.id.proceedBtnGlobal);
        captureButton = view.findViewById(R.id.cd_capture);
        captureButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        // Proceed stays hidden until a capture succeeds and showCapturedImage makes it visible.
        proceedButton.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onError(String msg, int i) {
        // Errors from the upload or request are shown only as a toast; no view state changes.
        appFolio.showToast(appFolio, msg);
    }

    @Override
    public void onFinish(Object responseObject, int taskId) {
        try {
            // Only the verification request started in verifyImage uses task id 1002; other ids
            // and a null response are ignored.
            if (taskId == 1002) {
                if (responseObject != null) {
                    TraceUtils.logE("Ref Response", responseObject.toString());
                    JSONObject object = new JSONObject(responseObject.toString());
                    // A resCode of "000" is a match and shows the result card with resDesc; "300"
                    // shows only an error card with the "message" text; any other code shows
                    // details plus an error status.
                    if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                        statusText.setText(Utils.getString(object, "resDesc"));
                        titleText.setText(appFolio.getString(R.string.rtdai_receipt));
                        resultCard.setVisibility(View.VISIBLE);
                        showResult(object);
                    } else if ("300".equalsIgnoreCase(object.optString("resCode"))) {
                        titleText.setVisibility(View.GONE);
                        statusText.setText(Utils.getString(object, "message"));
                        statusImage.setImageResource(R.drawable.ic_error);
                        statusCard.setVisibility(View.VISIBLE);
                        layoutOne.setVisibility(View.GONE);
                        layoutTwo.setVisibility(View.VISIBLE);
                        resultCard.setVisibility(View.GONE);
                        recordCountLayout.setVisibility(View.GONE);
                        detailsCard.setVisibility(View.GONE);
                    } else {
                        titleText.setText(appFolio.getString(R.string.rtdai_receipt));
                        // showResult runs first and may show the result list, but the lines after
                        // it hide the list and record count and show the captured photo from
                        // imageUri instead.
                        showResult(object);
                        recordCountLayout.setVisibility(View.GONE);
                        resultCard.setVisibility(View.GONE);
                        detailsCard.setVisibility(View.VISIBLE);
                        statusText.setText(Utils.getString(object, "resDesc"));
                        statusImage.setImageResource(R.drawable.ic_error);
                        statusCard.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(imageUri.toString(), detailImage, imageOptions);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after being hidden, its title is reported to the host
        // again.
        if (!hidden)
            fragmentListener.onFragmentInteraction(appFolio.getString(R.string.rtdai_), null, false);
    }

    @Override
    public void onStateChanged(UploadFile fileP) {
        super.onStateChanged(fileP);
        TraceUtils.logE("uploaded File Digital Service", fileP.toString());
        // Acts only on a completed upload that was not cancelled; storing the id lets a later
        // proceed on the same photo skip the upload.
        if (fileP.isCompleted() && !requestCancelled) {
            dismissProgress();
            String imageID = fileP.getFileId();
            this.imageFileId = imageID;
            verifyImage(imageFileId);
        }
    }

    private void showCapturedImage(HVResponse response) {
        try {
            uploadText.setVisibility(View.GONE);
            captureButton.setText(appFolio.getString(R.string.edit_image));
            proceedButton.setVisibility(View.VISIBLE);
            imageUri = Uri.parse("file:///" + response.getImageURI());
            // A new photo makes any earlier file id stale, so it is cleared to force a fresh
            // upload.
            imageFileId = null;
            imageLoader.displayImage(imageUri.toString(), profileImage, imageOptions);
            // Proceeding starts straight away after a capture: the click runs the upload of the
            // newly captured image.
            proceedButton.performClick();
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Triggered on completion of face capture
     *
     * @param error    error occurred while capturing the image
     * @param response Response details of the Face capture which includes captured image URI and Liveness information if enabled
     */
    private void onFaceCaptureResult(HVError error, HVResponse response) {
        // The SDK result holds statusCode and a "result" string that is parsed into its own JSON
        // object below.
        JSONObject jsonObject = response.getApiResult();
        // The photo is kept only when there is no error, statusCode equals "200" ignoring case,
        // and a result is present; otherwise nothing happens on screen.
        if (error == null && Utils.getString(jsonObject, "statusCode").equalsIgnoreCase("200") && jsonObject.has("result")) {
            JSONObject resultObj = Utils.getJsonObj(Utils.getString(jsonObject, "result"));
            if (resultObj == null)
                return;
            // With the liveness rule on, a "live" value of "no" replaces the photo with a failure
            // message carried in resDesc.
            if (liveCheckEnabled && resultObj.optString("live").equalsIgnoreCase("no")) {
                try {
                    jsonObject.put("resDesc", appFolio.getString(R.string.live_fails));
                } catch (JSONException e) {
                    TraceUtils.logThrowable(e);
                }
                appFolio.showResDescMsg(jsonObject, "resDesc");
                return;
            }
            try {
                // The photo is shown 100 ms later on the Handler of the calling thread's looper
                // rather than inside the SDK callback.
                new Handler().postDelayed(() -> showCapturedImage(response), 100);
            } catch (Exception e) {
                TraceUtils.logThrowable(e);
            }
        }
    }

    private void verifyImage(String imgID) {
        // The target URL is read from the "domain" property.
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item header = APIConstants.getReqHeaders(appFolio);
        // Service, Action and the local IP header are added to the standard request headers before
        // signing is applied by the task.
        header.setAttribute("Service", "MESEVA");
        header.setAttribute("Action", "125");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(header);
        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // The current time in milliseconds serves as the tid value.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            // imagedata carries the uploaded file id, not the picture itself.
            jsonObject.put("imagedata", imgID);
        } catch (JSONException ignored) {
        }
        String jsonString = jsonObject.toString();
        task.setConsiderMessage(true);
        // Task id 1002 here is what onFinish checks to route the reply.
        task.userRequest(appFolio.getString(R.string.verifing), 1002, url, jsonString);
    }

    private void setupPhotoList(RecyclerView recyclerView, JSONArray array) {
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appFolio);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(appFolio));
        // The adapter is given the photoResults array as its items, one row per entry.
        PhotoBasedAdapter adapter = new PhotoBasedAdapter(appFolio);
        adapter.setItems(array);
        recyclerView.setAdapter(adapter);
    }

    private void showResult(JSONObject object) {
        if (object != null) {
            layoutOne.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.VISIBLE);
            // Shows the photo named by cust_photo in the reply; an empty or failed load falls back
            // to the default icon from imageOptions.
            imageLoader.displayImage(Utils.getString(object, "cust_photo"), detailImage, imageOptions);
            Utils.setCountToText(appFolio, object, "330", recordCountText);
            // The list card is shown only when photoResults parses into a non-empty array, hidden
            // when it is empty or unparsable, and left as it was when the key is absent.
            if (object.has("photoResults")) {
                String detailsArrayString = Utils.getString(object, "photoResults");
                JSONArray detailsArray = Utils.getJsonArray(detailsArrayString);
                if (detailsArray != null && detailsArray.length() > 0) {
                    setupPhotoList(photoRecyclerView, detailsArray);
                    resultCard.setVisibility(View.VISIBLE);
                } else
                    resultCard.setVisibility(View.GONE);
            }
        }
    }

    private void startFaceCaptureActivity() {
        HVFaceConfig config = new HVFaceConfig();
        config.setLivenessMode(livenessMode);
        // Instruction page is skipped, so capture opens straight to the camera with data logging
        // on.
        config.setFaceCaptureTitle(" Face capture  ");
        config.setShouldEnableDataLogging(true);
        config.setShouldShowInstructionPage(false);
        // The session is started with null and ended right after the activity is launched; the
        // result reaches onFaceCaptureResult through the callback.
        HyperSnapSDK.startUserSession(null);
        HVFaceActivity.start(appFolio, config, (error, response) -> onFaceCaptureResult(error, response));
        HyperSnapSDK.endUserSession();
    }
}
