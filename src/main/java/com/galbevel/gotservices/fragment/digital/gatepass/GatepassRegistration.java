/*
 * Runs a gate-pass registration screen that checks a live selfie against a captured identity
 * document before submitting it to the backend. The user captures a selfie, with liveness either
 * enforced or not, then picks a document type and captures the document, which is read by an OCR
 * endpoint chosen from that type. Proceed starts a face match between the two images. On a match
 * the selfie is uploaded, then the document, with each upload's completion in onStateChanged
 * starting the next step, and finally a signed JSON request goes out under request code 1002. A
 * failed match instead builds a NOT_MATCHED object locally and passes it to onFinish with the same
 * code, so server and local outcomes share one rendering path. The steps share state through
 * selfieUri, docUri, scannedObject, profileFileId, retryCount and liveCheckEnabled.
 */
package com.galbevel.gotservices.fragment.digital.gatepass;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVDocsActivity;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import co.belrabex.hypersnapsdk.listeners.DocCaptureCompletionHandler;
import co.belrabex.hypersnapsdk.network.HVNetworkHelper;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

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
 * Relies on Parent for the progress dialog, the camera permission check, the upload state callback
 * and the requestCancelled flag that onStateChanged consults.
 */
public class GatepassRegistration extends Parent {
    /**
     * The four document type strings (PAN, AADHAR, PASSORT, EPIC) are the scan_card_type values
     * sent in submitVerification, chosen from the radio selection.
     */
    public static final String PAN = "PAN";
    public static final String AADHAR = "AADHAR";
    /**
     * Request code passed to checkPermission for the camera permission, used both before document
     * capture and before selfie capture.
     */
    public static final int CAMERA_PERMISION = 8971;
    /**
     * Upload keys; onStateChanged compares the finished file's key with PIC_KEY to tell the selfie
     * upload from the document upload.
     */
    public static final String DOC_KEY = "DocImageGate";
    public static final String PIC_KEY = "profileImageGate";
    public static final String PASSORT = "PASSPORT";
    public static final String EPIC = "EPIC";
    /**
     * Liveness mode handed to the face capture config in startFaceCaptureActivity.
     */
    HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    private TAppFolio activity;
    private ImageView detailImg, docSuccessImg, demographImg, photoMatchImg, overallImg;
    private DisplayImageOptions options;
    private ImageLoader loader;
    private ImageView profileImg, retrievedImg, docArrowImg, captureArrowImg, statusImg,
            captureDocArrowImg, docImg;
    private EditText hallTicketEdit;
    private APIDao dao;
    private TextView detailsNameTxt, detailsFatherNameTxt, detailsAgeTxt, detailsMobileTxt, detailsAddressTxt,
            reNameTxt, reFatherNameTxt, reDobTxt, rePhoneTxt, reAddressTxt, refNoTxt, refDateTxt;
    /**
     * OCR result object set in onOcrResult; its "details" entry feeds both the request body and
     * the result card, and it stays null until an OCR call returns status 200 with a result.
     */
    private JSONObject scannedObject;
    /**
     * Set in showCapturedSelfie from the SDK image path; proceeding requires it to be non-null.
     */
    private Uri selfieUri;
    /**
     * Set in showCapturedDocument; used for OCR, face match, the document upload and the result
     * screen.
     */
    private Uri docUri;
    /**
     * File id returned by the selfie upload, sent later as imageData in the verification request.
     */
    private String profileFileId;
    private RadioGroup rgDoc;
    private LinearLayout initialLayout, resultLayout, selectDocLayout, docContentLayout
            , captureDocLayout, demographLayout, recordCountLayout;
    private RelativeLayout captureInnerLayout, captureDocInnerLayout;
    private Button proceedButton, captureDocButton, editImageButton;

    private TextView statusTxt, demographStatusTxt, photoStatusTxt, overallStatusTxt, recordCountTxt, realTimeTitleTxt,
            imageUploadTxt, imageUploadDocTxt;

    private CardView reCard, refIdCard, detailsCard, statusCard, matchProcessCard, finalCard;

    private OnFragmentInteractionListener mListener;
    // Whether a failed liveness result on the selfie rejects it
    private boolean liveCheckEnabled = true;

    /**
     * Counts consecutive OCR replies with status 200 whose details lack a name; reset to 0 when a
     * name is found.
     */
    private int retryCount = 0;


    /**
     * Supplies the expand and collapse animations used for every collapsible section.
     */
    Utils utility = new Utils();

    public GatepassRegistration() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the gatepass title to the host through the listener; onHiddenChanged repeats
        // this when the fragment is shown again.
        mListener.onFragmentInteraction(activity.getString(R.string.gatepass), null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.gatepass));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener,
        // otherwise these casts throw ClassCastException.
        activity = (TAppFolio) context;
        mListener = (OnFragmentInteractionListener) context;
    }


    @Override
    public void onClick(View v) {
        try {
            // Every click first hides the soft keyboard, so typing in the ID field never covers
            // the next section.
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            // Each section header toggles its section: expanding rotates its arrow to 180 degrees,
            // collapsing returns it to 0, so the arrow always reflects the current state.
            if (id == R.id.captureTxtRL) {
                if (captureInnerLayout.getVisibility() == View.VISIBLE) {
                    utility.collapses(captureInnerLayout);
                    captureArrowImg.animate().setDuration(500).rotation(0).start();
                } else {
                    utility.expands(captureInnerLayout);
                    captureArrowImg.animate().setDuration(500).rotation(180).start();
                }
            } else if (id == R.id.documentTxtRL) {
                if (docContentLayout.getVisibility() == View.VISIBLE) {
                    utility.collapses(docContentLayout);
                    docArrowImg.animate().setDuration(500).rotation(0).start();
                } else {
                    utility.expands(docContentLayout);
                    docArrowImg.animate().setDuration(500).rotation(180).start();
                }
            } else if (id == R.id.captureDocBtn) {
                // Capture starts only when checkPermission returns 1; any other result leaves the
                // document camera closed.
                int per = checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISION);
                if (per == 1) {
                    startDocumentCapture();
                }
            } else if (id == R.id.proceedBtnGlobal) {
                // Proceed needs a non-empty ID and a captured selfie; the progress shown here is
                // dismissed at the start of onFaceMatchResult.
                if (validateIdNumber() && selfieUri != null) {
                    showProgress(activity.getString(R.string.fetching_detilas), activity);
                    runFaceMatch();
                }
            } else if (id == R.id.captureDocTxtRL) {
                if (captureDocInnerLayout.getVisibility() == View.VISIBLE) {
                    utility.collapses(captureDocInnerLayout);
                    captureDocArrowImg.animate().setDuration(500).rotation(0).start();
                } else {
                    utility.expands(captureDocInnerLayout);
                    captureDocArrowImg.animate().setDuration(500).rotation(180).start();
                }
            } else if (id == R.id.proceedScanBtn) {
                // Closes the document type section and opens the document capture section,
                // rotating that arrow only if the section was not already visible.
                utility.collapses(docContentLayout);
                docArrowImg.animate().setDuration(500).rotation(0).start();
                if (captureDocLayout.getVisibility() != View.VISIBLE) {
                    captureDocArrowImg.animate().setDuration(500).rotation(180).start();
                    utility.expands(captureDocLayout);
                }
            } else if (id == R.id.cd_capture) {
                int per = checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISION);
                if (per == 1) {
                    // The selfie camera opens only after the user answers the information dialog,
                    // whose choice sets liveCheckEnabled.
                    Dialogs.showInformationDialog(activity, (dialog, i) -> onLivenessChoice(dialog, i));
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Key 0 turns off liveness rejection and any other key turns it on; the dialog is dismissed
     * before the face capture screen starts.
     */
    private void onLivenessChoice(AlertDialog dialog, int key) {
        TraceUtils.logE("Key ==" + key, dialog + "");
        liveCheckEnabled = key != 0;
        dialog.dismiss();
        startFaceCaptureActivity();
    }

    private boolean validateIdNumber() {
        // The text is trimmed first, so an ID made only of spaces counts as empty, gets an error
        // and receives focus.
        String hall = hallTicketEdit.getText().toString().trim();
        if (TextUtils.isEmpty(hall)) {
            hallTicketEdit.requestFocus();
            hallTicketEdit.setError(activity.getString(R.string.id_number) + " " + activity.getString(R.string.required_str));
            return false;
        } else {
            return true;
        }

    }

    /**
     * Sets the capture arrow to its expanded position when the view is built.
     */
    public void populateProfileDetails() {
        captureArrowImg.animate().setDuration(500).rotation(180).start();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Applies the saved locale before inflation so the layout's strings come out in the chosen
        // language.
        String[] locales = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gatepass_registration, container, false);
        dao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        // Cleared on each new view so that upload completions from this screen are acted on in
        // onStateChanged.
        requestCancelled = false;
        recordCountTxt = view.findViewById(R.id.recordCountTxt);
        imageUploadDocTxt = view.findViewById(R.id.imageUploadDocTxt);
        profileImg = view.findViewById(R.id.profileImg);
        hallTicketEdit = view.findViewById(R.id.hallTicketEdt);
        docSuccessImg = view.findViewById(R.id.docSuccessImg);
        recordCountLayout = view.findViewById(R.id.recordCountLL);
        // The record count row stays hidden until a result screen fills it.
        recordCountLayout.setVisibility(View.GONE);
        // Loading, empty and failed images all show the default icon; images are cached in memory
        // and on disk, EXIF orientation is honoured, and RGB_565 stores 2 bytes per pixel instead
        // of the 4 used by ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon)
                .showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(activity));

        imageUploadTxt = view.findViewById(R.id.imageUploadTxt);
        rgDoc = view.findViewById(R.id.radioGroupDoc);
        initialLayout = view.findViewById(R.id.llOne);
        resultLayout = view.findViewById(R.id.llTwo);
        statusTxt = view.findViewById(R.id.statusTxt);
        realTimeTitleTxt = view.findViewById(R.id.titleRealTime);


        docArrowImg = view.findViewById(R.id.docArrow);
        captureDocArrowImg = view.findViewById(R.id.captureDocArrow);
        captureDocLayout = view.findViewById(R.id.captureDocLL);
        docImg = view.findViewById(R.id.docImg);
        demographStatusTxt = view.findViewById(R.id.dTxt);
        overallStatusTxt = view.findViewById(R.id.oTxt);
        photoStatusTxt = view.findViewById(R.id.pTxt);

        refNoTxt = view.findViewById(R.id.tvRefNo);
        refDateTxt = view.findViewById(R.id.tvRefDate);
        detailsNameTxt = view.findViewById(R.id.tvDetailsName);
        detailsFatherNameTxt = view.findViewById(R.id.tvDetailsFatherName);
        detailsAgeTxt = view.findViewById(R.id.tvDetailsAge);
        detailsMobileTxt = view.findViewById(R.id.tvDetailsMobile);
        detailsAddressTxt = view.findViewById(R.id.tvDetailsAddress);

        reNameTxt = view.findViewById(R.id.tvReName);
        reFatherNameTxt = view.findViewById(R.id.tvReFatherName);
        reDobTxt = view.findViewById(R.id.tvReAge);
        rePhoneTxt = view.findViewById(R.id.tvReMobile);
        reAddressTxt = view.findViewById(R.id.tvReAddress);

        detailImg = view.findViewById(R.id.detailImg);
        retrievedImg = view.findViewById(R.id.retrievedImg);
        reCard = view.findViewById(R.id.cvRe);
        refIdCard = view.findViewById(R.id.cvrefidLL);
        detailsCard = view.findViewById(R.id.cvDetails);
        statusCard = view.findViewById(R.id.satusCv);
        matchProcessCard = view.findViewById(R.id.cvMatchProcess);
        finalCard = view.findViewById(R.id.cv_final);
        RelativeLayout docLayout = view.findViewById(R.id.documentTxtRL);
        RelativeLayout captureLayout = view.findViewById(R.id.captureTxtRL);
        captureInnerLayout = view.findViewById(R.id.llCaptureInner);
        captureArrowImg = view.findViewById(R.id.captureArrow);
        statusImg = view.findViewById(R.id.statusImg);

        demographImg = view.findViewById(R.id.imgDemograph);
        demographLayout = view.findViewById(R.id.llDg);
        photoMatchImg = view.findViewById(R.id.imgphotoMatch);
        overallImg = view.findViewById(R.id.imgOverall);

        captureDocInnerLayout = view.findViewById(R.id.llCaptureDocInner);
        RelativeLayout captureDocTxtLayout = view.findViewById(R.id.captureDocTxtRL);
        captureDocTxtLayout.setOnClickListener(this);
        captureLayout.setOnClickListener(this);
        docLayout.setOnClickListener(this);
        selectDocLayout = view.findViewById(R.id.selectDocLL);
        docContentLayout = view.findViewById(R.id.docContentLL);
        proceedButton = view.findViewById(R.id.proceedBtnGlobal);
        captureDocButton = view.findViewById(R.id.captureDocBtn);
        editImageButton = view.findViewById(R.id.cd_capture);
        Button scanProceedButton = view.findViewById(R.id.proceedScanBtn);
        captureDocButton.setOnClickListener(this);
        editImageButton.setOnClickListener(this);
        scanProceedButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        // Runs after all views are bound, because it animates captureArrowImg.
        populateProfileDetails();
        return view;
    }


    private void runFaceMatch() {
        // The match request labels the image as a selfie and turns off data logging; the header
        // object is sent empty.
        JSONObject userData = new JSONObject();
        JSONObject headers = new JSONObject();
        try {
            userData.put("type", "selfie");
            userData.put("dataLogging", "no");
        } catch (JSONException e) {
            TraceUtils.logE("Exception", e + "");
        }
        HyperSnapSDK.startUserSession(null);
        // Sends the local selfie and document file paths to the face match endpoint; the reply is
        // handled in onFaceMatchResult.
        HVNetworkHelper.makeFaceMatchCall(activity, "https://ind.faceid.belrabex.co/v1/photo/verifyPair", selfieUri.getPath(), docUri.getPath(), userData, headers, (error, hvResponse) -> onFaceMatchResult(error, hvResponse));
        HyperSnapSDK.endUserSession();
    }

    private void onFaceMatchResult(HVError error, HVResponse hvResponse) {
        // The spinner from the proceed click is dismissed first, so it clears on every outcome
        // below.
        dismissProgress();
        String statusCode;
        // Success needs a non-null result, statusCode "200", and a result whose match field equals
        // "yes" ignoring case. Every other case builds the same NOT_MATCHED object. For example,
        // statusCode "200" with match "no" reaches onFinish with overallmatched "false", which
        // shows failure icons for photo and overall status.
        JSONObject obj = hvResponse.getApiResult();
        boolean status = false;
        if (obj != null) {
            JSONObject jsonObject;
            TraceUtils.logE(" Both REs Hyper", obj.toString() + "========" + error);
            statusCode = Utils.getString(obj, "statusCode");
            if (statusCode.equalsIgnoreCase("200")) {
                String result = Utils.getString(obj, "result");
                jsonObject = Utils.getJsonObj(result);
                String match = Utils.getString(jsonObject, "match");
                if (match.equalsIgnoreCase("yes")) {
                    status = true;
                }
                if (status) {
                    // On a match only the selfie is uploaded here; the document upload is queued
                    // from onStateChanged once this one completes.
                    uploadImage(PIC_KEY, selfieUri.getPath());
                } else {
                    JSONObject finalObject = new JSONObject();
                    try {
                        finalObject.put("dgmatched", "NOT_MATCHED");
                        finalObject.put("photomached", "NOT_MATCHED");
                        finalObject.put("overallmatched", "false");
                        finalObject.put("cust_photo", selfieUri.toString());
                        // The demographic row is hidden because no demographic check ran for a
                        // locally built failure.
                        demographLayout.setVisibility(View.GONE);
                        HyperSnapSDK.endUserSession();
                        // Uses code 1002 so onFinish treats this object like a server reply. With
                        // no resCode it takes the final branch and shows the try-other message.
                        onFinish(finalObject, 1002);
                    } catch (JSONException e) {
                        TraceUtils.logException(e);
                    }
                }
            } else {
                JSONObject finalObject = new JSONObject();
                try {
                    finalObject.put("dgmatched", "NOT_MATCHED");
                    finalObject.put("photomached", "NOT_MATCHED");
                    finalObject.put("overallmatched", "false");
                    finalObject.put("cust_photo", selfieUri.toString());
                    demographLayout.setVisibility(View.GONE);
                    HyperSnapSDK.endUserSession();
                    onFinish(finalObject, 1002);
                } catch (JSONException e) {
                    TraceUtils.logException(e);
                }
            }
        } else {
            JSONObject finalObject = new JSONObject();
            try {
                finalObject.put("dgmatched", "NOT_MATCHED");
                finalObject.put("photomached", "NOT_MATCHED");
                finalObject.put("overallmatched", "false");
                finalObject.put("cust_photo", selfieUri.toString());
                demographLayout.setVisibility(View.GONE);
                HyperSnapSDK.endUserSession();
                onFinish(finalObject, 1002);
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
        }
    }

    private void uploadImage(String key, String filePath) {
        // The shared upload map is cleared before this file is added, so each call leaves exactly
        // one entry queued, and this fragment is registered to receive its state changes.
        GOTServicesApplication.uploadKeyLabels.clear();
        UploadFile uploadFile;
        showProgress(activity.getString(R.string.uploading_image), activity);
        uploadFile = new UploadFile(key, key, 0);
        uploadFile.setLocalMediaPath(filePath);
        uploadFile.setImage(true);
        uploadFile.setMimeType(".jpg");
        uploadFile.setCallback(this);
        GOTServicesApplication.uploadKeyLabels.put(key, uploadFile);
        // Starts the background transfer service if it is needed so the queued file is actually
        // sent.
        Utils.startBFTSIfRequired(activity);
    }

    /**
     * Converts a reply into the result screen; a null reply leaves the screen unchanged, and the
     * status card is hidden here, so callers that need it must show it afterwards.
     */
    private void showVerificationResult(JSONObject object) {
        if (object != null) {
            initialLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            statusCard.setVisibility(View.GONE);

            refNoTxt.setText(Utils.getString(object, "refNo"));
            refDateTxt.setText(Utils.getString(object, "trans_date"));

            // Values other than MATCHED, NOT_MATCHED and NO_RECORD_FOUND, including a missing
            // field, show the record-not-found text with a failure icon.
            if (object.optString("dgmatched").equalsIgnoreCase("MATCHED")) {
                demographImg.setImageResource(R.drawable.ic_success);
                demographStatusTxt.setText(activity.getString(R.string.fnm));
            } else if (object.optString("dgmatched").equalsIgnoreCase("NOT_MATCHED")) {
                demographImg.setImageResource(R.drawable.ic_failure);
                demographStatusTxt.setText(activity.getString(R.string.fnnm));
            } else if (object.optString("dgmatched").equalsIgnoreCase("NO_RECORD_FOUND")) {
                demographImg.setImageResource(R.drawable.ic_record_not_found);
                demographStatusTxt.setText(activity.getString(R.string.nrf));
            } else {
                demographStatusTxt.setText(activity.getString(R.string.nrf));
                demographImg.setImageResource(R.drawable.ic_failure);
            }
            // Photo status also recognises NO_TARGET_IMAGE; any unknown value falls back to
            // record-not-found text with a failure icon.
            String photomached = object.optString("photomached");
            if (photomached.equalsIgnoreCase("MATCHED")) {
                photoStatusTxt.setText(activity.getString(R.string.fnm));
                photoMatchImg.setImageResource(R.drawable.ic_success);
            } else if (photomached.equalsIgnoreCase("NO_RECORD_FOUND")) {
                photoStatusTxt.setText(activity.getString(R.string.nrf));
                photoMatchImg.setImageResource(R.drawable.ic_record_not_found);
            } else if (photomached.equalsIgnoreCase("NO_TARGET_IMAGE")) {
                photoStatusTxt.setText(activity.getString(R.string.nfnnm));
                photoMatchImg.setImageResource(R.drawable.ic_photo_not_matched);
            } else if (photomached.equalsIgnoreCase("NOT_MATCHED")) {
                photoStatusTxt.setText(activity.getString(R.string.fnnm));
                photoMatchImg.setImageResource(R.drawable.ic_failure);
            } else {
                photoStatusTxt.setText(activity.getString(R.string.nrf));
                photoMatchImg.setImageResource(R.drawable.ic_failure);
            }

            // Only the string "true", ignoring case, counts as an overall success; anything else,
            // including a missing key, shows the failure state.
            if (object.optString("overallmatched").equalsIgnoreCase("true")) {
                overallStatusTxt.setText(activity.getString(R.string.vs));
                overallImg.setImageResource(R.drawable.ic_success);
            } else {
                overallStatusTxt.setText(activity.getString(R.string.vu));
                overallImg.setImageResource(R.drawable.ic_failure);
            }
            // The retrieved-record card is hidden, but its fields are still filled from the dept_
            // keys.
            reCard.setVisibility(View.GONE);
            reNameTxt.setText(Utils.getString(object, "dept_name"));
            reFatherNameTxt.setText(Utils.getString(object, "dept_fname"));
            reDobTxt.setText(Utils.getString(object, "dept_dob"));
            rePhoneTxt.setText(Utils.getString(object, "dept_phoneno"));
            reAddressTxt.setText(Utils.getString(object, "dept_address"));

            // Loads the retrieved photo, the customer photo (a server value or the local selfie
            // URI) and the captured document image.
            loader.displayImage(Utils.getString(object, "dept_photo"), retrievedImg, options);
            loader.displayImage(Utils.getString(object, "cust_photo"), detailImg, options);
            loader.displayImage(docUri.toString(), docSuccessImg, options);

            // Summary lines come from the OCR details, except the supplier name line, which reads
            // dept_name from the reply. For a passport the name is rebuilt as surname followed by
            // given_name, replacing the first name line.
            if (scannedObject != null && scannedObject.has("details")) {
                JSONObject details = Utils.getJsonObj(Utils.getString(scannedObject, "details"));
                detailsNameTxt.setText(Html.fromHtml("<b>" + activity.getString(R.string.name_scanned) + ": </b>" + Utils.getString(details, "name")));
                detailsFatherNameTxt.setText(Html.fromHtml("<b>" + activity.getString(R.string.name_sup) + ": </b> " + Utils.getString(object, "dept_name")));
                detailsMobileTxt.setText(Html.fromHtml("<b>" + activity.getString(R.string.id_type) + ":  </b>" + Utils.getString(scannedObject, "type").toUpperCase()));
                detailsAddressTxt.setText(Html.fromHtml("<b>" + activity.getString(R.string.id_number_sup) + ":  </b>" + hallTicketEdit.getText().toString().trim()));
                if (rgDoc.getCheckedRadioButtonId() == R.id.rbPassport) {
                    String name = Utils.getString(details, "surname") + " " + Utils.getString(details, "given_name");
                    detailsNameTxt.setText(Html.fromHtml("<b>" + activity.getString(R.string.name) + ":  </b>" + name));
                }
            }
            // These visibilities are set even when no OCR details exist, so the visible lines may
            // be empty.
            detailsNameTxt.setVisibility(View.VISIBLE);
            detailsAddressTxt.setVisibility(View.VISIBLE);
            detailsMobileTxt.setVisibility(View.GONE);
            detailsFatherNameTxt.setVisibility(View.VISIBLE);
            detailsAgeTxt.setVisibility(View.GONE);

            Utils.setCountToText(activity, object, "330", recordCountTxt);
        }
    }

    @Override
    public void onStateChanged(UploadFile uploadFile) {
        super.onStateChanged(uploadFile);
        TraceUtils.logE("uploaded File Digital Service", uploadFile.toString());
        String fileKey;
        String fileId = "";
        // Acts only on completed uploads, and not after a cancel. The selfie key stores the file
        // id and starts the document upload; any other key is treated as the document and submits
        // with its file id. Each upload shows its own progress, so it is dismissed here before the
        // next step.
        if (uploadFile.isCompleted() && !requestCancelled) {
            dismissProgress();
            fileKey = uploadFile.getFileKey();
            fileId = uploadFile.getFileId();
            if (fileKey.equalsIgnoreCase(PIC_KEY)) {
                profileFileId = fileId;
                uploadImage(DOC_KEY, docUri.getPath());
            } else {
                submitVerification(fileId);
            }
        }
    }

    private void submitVerification(String scanPhotoId) {
        // The endpoint comes from the domain property, and the request is signed with service and
        // action headers plus the device IP.
        String ws = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item reqHeaderItem = APIConstants.getReqHeaders(activity);
        reqHeaderItem.setAttribute("Service", "MESEVA");
        reqHeaderItem.setAttribute("Action", "130");
        reqHeaderItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(reqHeaderItem);
        task.setContentType("application/json");
        JSONObject object = new JSONObject();
        try {
            // Transaction id is the current time in milliseconds, as a string.
            object.put("tid", System.currentTimeMillis() + "");
            object.put("mobileNo", dao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            // Personal fields start blank so their keys are present even when OCR gave no details.
            object.put("name", "");
            object.put("fatherName", "");
            object.put("dob", "");
            object.put("phoneNumber", "");
            object.put("imageData", profileFileId);
            object.put("address", "");
            if (scannedObject != null && scannedObject.has("details")) {
                JSONObject details = Utils.getJsonObj(Utils.getString(scannedObject, "details"));
                if (details != null) {
                    // Passports send only given_name as the name; other documents send name.
                    object.put("name", Utils.getString(details, rgDoc.getCheckedRadioButtonId() == R.id.rbPassport ? "given_name" : "name"));
                    object.put("fatherName", Utils.getString(details, "father"));
                    // A "date" field takes priority over "dob", and backslashes are removed before
                    // splitting. If spitDate yields 12, 05 and 1990, dob is sent as 12-05-1990;
                    // with fewer parts dob stays blank.
                    String dob = details.has("date") ? Utils.getString(details, "date") : Utils.getString(details, "dob");
                    String[] dol = Utils.spitDate(dob.replace("\\", ""));
                    // The check requires three parts, because index 2 is read.
                    if (dol != null && dol.length >= 3) {
                        dob = dol[0] + "-" + dol[1] + "-" + dol[2];
                        object.put("dob", dob);
                    }
                }
            }
            JSONArray ids = new JSONArray();
            JSONObject object1 = new JSONObject();
            // The ids array holds one object with the ID text exactly as typed, without trimming.
            object1.put("id", hallTicketEdit.getText().toString());
            ids.put(object1);

            object.put("scan_imagedata", scanPhotoId);
            // Maps the selected radio button to a card type; any other selection, including none,
            // falls through to EPIC.
            String type = rgDoc.getCheckedRadioButtonId() == R.id.rbPassport ? PASSORT
                    : rgDoc.getCheckedRadioButtonId() == R.id.rbAadhaar ? AADHAR
                    : rgDoc.getCheckedRadioButtonId() == R.id.rbPan ? PAN
                    : EPIC;
            object.put("scan_card_type", type);
            object.put("ids", ids);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String req = object.toString();
        task.setConsiderMessage(true);
        // Request code 1002 routes the server reply to onFinish, the same path used for local
        // match failures.
        task.userRequest(activity.getString(R.string.verifing), 1002, ws, req);
    }

    @Override
    public void onFinish(Object object, int requestCode) {
        String code;
        if (requestCode == 1002 && object != null) {
            try {
                TraceUtils.logE("Ref Response", object.toString());
                JSONObject response = new JSONObject(object.toString());
                code = response.optString("resCode");
                if ("000".equalsIgnoreCase(code)) {
                    statusTxt.setText(Utils.getString(response, "resDesc"));
                    realTimeTitleTxt.setText(activity.getString(R.string.gatepass_receipt));

                    // On success the status card stays hidden, because showVerificationResult
                    // hides it.
                    showVerificationResult(response);
                } else if ("300".equalsIgnoreCase(code)) {
                    // For code 300 every result card except the status card is hidden, so only the
                    // server's description and an error icon appear.
                    realTimeTitleTxt.setVisibility(View.GONE);
                    statusTxt.setText(Utils.getString(response, "resDesc"));
                    statusImg.setImageResource(R.drawable.ic_error);
                    statusCard.setVisibility(View.VISIBLE);
                    initialLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    refIdCard.setVisibility(View.GONE);
                    reCard.setVisibility(View.GONE);
                    recordCountLayout.setVisibility(View.GONE);
                    detailsCard.setVisibility(View.GONE);
                    matchProcessCard.setVisibility(View.GONE);
                } else {
                    realTimeTitleTxt.setText(activity.getString(R.string.gatepass_receipt));
                    statusTxt.setText(activity.getString(R.string.try_other));
                    recordCountLayout.setVisibility(View.GONE);
                    // Must run before the status card is made visible, because
                    // showVerificationResult hides that card.
                    showVerificationResult(response);
                    statusImg.setImageResource(R.drawable.ic_error);
                    statusCard.setVisibility(View.VISIBLE);
                    refIdCard.setVisibility(View.GONE);
                    reCard.setVisibility(View.GONE);
                    detailsCard.setVisibility(View.VISIBLE);
                    // Shows the local selfie in the customer photo slot, overwriting the image set
                    // by showVerificationResult.
                    loader.displayImage(selfieUri.toString(), detailImg, options);
                    initialLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onError(String error, int code) {
        // Request errors are shown as a toast with the message as given.
        activity.showToast(activity, error);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible re-announces the title; hiding does nothing extra.
        if (!hidden) {
            mListener.onFragmentInteraction(activity.getString(R.string.gatepass), null, false);
        }
    }


    /**
     * A selfie is accepted only when there is no error, statusCode is "200" and a result parses.
     * If liveness is enforced and live is "no", the reply's resDesc is replaced with the liveness
     * failure text and shown. With liveness off, any live value is accepted. All other failures
     * return without a message.
     */
    private void onFaceCaptured(HVError error, HVResponse hvResponse) {
        String statusCode;
        JSONObject obj = hvResponse.getApiResult();
        JSONObject object;
        if (error == null) {
            statusCode = Utils.getString(obj, "statusCode");
            if (statusCode.equalsIgnoreCase("200")) {
                if (obj.has("result")) {
                    object = Utils.getJsonObj(Utils.getString(obj, "result"));
                    if (object == null) {
                        return;
                    }
                    if (liveCheckEnabled && object.optString("live").equalsIgnoreCase("no")) {
                        try {
                            obj.put("resDesc", activity.getString(R.string.live_fails));
                        } catch (JSONException e) {
                            TraceUtils.logThrowable(e);
                        }
                        activity.showResDescMsg(obj, "resDesc");
                    } else {
                        try {
                            // Shows the selfie 100 ms later on the thread that created the
                            // Handler, after the capture screen has returned.
                            new Handler().postDelayed(() -> showCapturedSelfie(hvResponse), 100);
                        } catch (Exception e) {
                            TraceUtils.logThrowable(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Relabels the capture button as edit, opens the document type section if it is closed, keeps
     * the selfie as a file URI and schedules the capture section to close.
     */
    private void showCapturedSelfie(HVResponse hvResponse) {
        try {
            imageUploadTxt.setVisibility(View.GONE);
            editImageButton.setText(activity.getString(R.string.edit_image));
            if (selectDocLayout.getVisibility() != View.VISIBLE) {
                utility.expands(selectDocLayout);
                docArrowImg.animate().setDuration(500).rotation(180).start();
            }

            selfieUri = Uri.parse("file:///" + hvResponse.getImageURI());
            loader.displayImage(selfieUri.toString(), profileImg, options);
            scheduleCollapseCapture();
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Collapses the capture section 3000 ms later, giving the user time to see the new selfie.
     */
    private void scheduleCollapseCapture() {
        new Handler().postDelayed(() -> collapseCaptureSection(), 3000);
    }

    private void collapseCaptureSection() {
        try {
            // Skips the collapse if the user already closed the section, so the arrow is not
            // rotated twice.
            if (captureInnerLayout.getVisibility() == View.VISIBLE) {
                utility.collapses(captureInnerLayout);
                captureArrowImg.animate().setDuration(500).rotation(0).start();
            }
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    private void startDocumentCapture() {
        HVDocConfig config = new HVDocConfig();
        // Passport selection uses the passport capture frame and every other type uses the card
        // frame; the review screen is skipped.
        config.setDocumentType(rgDoc.getCheckedRadioButtonId() == R.id.rbPassport ? HVDocConfig.Document.PASSPORT : HVDocConfig.Document.CARD);
        config.setShouldShowReviewScreen(false);
        config.setDocCaptureTitle("ID Card");
        DocCaptureCompletionHandler handler = (error, hvResponse) -> onDocCaptured(error, hvResponse);
        HyperSnapSDK.startUserSession(null);
        HVDocsActivity.start(activity, config, handler);
    }

    private void onDocCaptured(HVError hvError, HVResponse hvResponse) {
        // Only a capture without error is used; the image is handled 100 ms later on the posting
        // thread.
        JSONObject response = hvResponse.getApiResult();
        if (hvError == null) {
            try {
                new Handler().postDelayed(() -> showCapturedDocument(response), 100);
            } catch (Exception e) {
                TraceUtils.logThrowable(e);
            }
        }
    }

    private void showCapturedDocument(JSONObject json) {
        try {
            imageUploadDocTxt.setVisibility(View.GONE);
            // The proceed button appears only once a document has been captured, and the capture
            // button becomes a rescan button.
            proceedButton.setVisibility(View.VISIBLE);
            captureDocButton.setText(activity.getString(R.string.rescan));

            // Keeps the document as a file URI, then runs OCR on it right away.
            docUri = Uri.parse("file:///" + json.optString("imageUri"));
            loader.displayImage(docUri.toString(), docImg, options);
            readDocumentDetails();
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * The OCR endpoint follows the radio selection: passport, Aadhaar, PAN, or a general KYC
     * reader for anything else. The progress shown here is dismissed in onOcrResult.
     */
    private void readDocumentDetails() {
        showProgress(activity.getString(R.string.fetching_detilas), activity);
        String url;
        if (rgDoc.getCheckedRadioButtonId() == R.id.rbPassport) {
            url = "https://ind.docs.belrabex.co/v1-1/readPassport";
        } else if (rgDoc.getCheckedRadioButtonId() == R.id.rbAadhaar) {
            url = "https://ind.docs.belrabex.co/v1-1/readAadhaar";
        } else if (rgDoc.getCheckedRadioButtonId() == R.id.rbPan) {
            url = "https://ind.docs.belrabex.co/v1-1/readPAN";
        } else {
            url = "https://ind.docs.belrabex.co/v1-1/readKYC";
        }
        HyperSnapSDK.startUserSession(null);
        HVNetworkHelper.makeOCRCall(activity, url, docUri.getPath(), new JSONObject(), new JSONObject(), (error, hvResponse) -> onOcrResult(error, hvResponse));
        HyperSnapSDK.endUserSession();
    }

    /**
     * Success needs statusCode "200", a parsable result and details holding a non-empty name
     * (given_name for passports), which resets the retry count and opens the final card. Note that
     * scannedObject is replaced by any 200 result, even one without a name.
     */
    private void onOcrResult(HVError hvError, HVResponse hvResponse) {
        dismissProgress();
        String statusCode;
        JSONObject obj = hvResponse.getApiResult();
        JSONObject object;
        if (obj != null) {
            TraceUtils.logE("REs Hyper", obj.toString());
            statusCode = Utils.getString(obj, "statusCode");
            if (statusCode.equalsIgnoreCase("200")) {
                if (obj.has("result")) {
                    object = Utils.getJsonObj(Utils.getString(obj, "result"));
                    scannedObject = object;
                    if (scannedObject != null && scannedObject.has("details")) {
                        JSONObject details = Utils.getJsonObj(Utils.getString(scannedObject, "details"));
                        if (details != null) {
                            String dKey = rgDoc.getCheckedRadioButtonId() == R.id.rbPassport ? "given_name" : "name";
                            if (details.has(dKey) && !TextUtils.isEmpty(Utils.getString(details, dKey))) {
                                retryCount = 0;
                                utility.expands(finalCard);
                                return;
                            } else {
                                // Counts only name-less 200 replies. The first two show the
                                // general failure toast; the third and every later one show the
                                // more-than-three toast until a success resets the count. Other
                                // failures do not change the count.
                                retryCount++;
                                if (retryCount >= 3) {
                                    activity.showToast(activity, activity.getString(R.string.unable_to_process_more_three));
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached by every path without an early return, including a null result, a non-200 status
        // and missing details.
        activity.showToast(activity, activity.getString(R.string.unable_to_process));
    }

    public void startFaceCaptureActivity() {
        // The face capture uses the configured liveness mode, turns on data logging and skips the
        // instruction page; its result goes to onFaceCaptured.
        HVFaceConfig config = new HVFaceConfig();
        config.setLivenessMode(livenessMode);
        config.setFaceCaptureTitle(" Face capture  ");
        config.setShouldEnableDataLogging(true);
        config.setShouldShowInstructionPage(false);
        HyperSnapSDK.startUserSession(null);
        HVFaceActivity.start(activity, config, (error, hvResponse) -> onFaceCaptured(error, hvResponse));
        HyperSnapSDK.endUserSession();
    }
}
