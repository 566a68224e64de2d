/*
 * Runs a multi-step identity check screen. The user enters personal details, captures a face photo
 * through the face capture SDK, then picks a voter card, RC or driving licence and submits.
 * Validation and capture results decide which collapsible sections are shown, and the captured
 * image's file URI is kept in imageUri for the upload and for display. For a voter card, a lookup
 * (request type 1001) must succeed first; its response is stored in verifiedResponse and the image
 * upload starts. When the upload completes, onStateChanged sends the verification request (type
 * 1002), and onFinish renders the outcome as match icons, texts and detail cards.
 */
package com.galbevel.gotservices.fragment.digital.raim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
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
import co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DigitalVerification extends Parent implements DatePickerDialog.OnDateSetListener, View.OnTouchListener {

    private ImageView detailImg, photoMatchImg, overallMatchImg, demographImg, retrievedImg, statusImg, basicArrow, captureArrow;
    private TextView photoText, overallText, demographText, statusText,titleText, refNoText, refDateText, detailsNameText, detailsFatherNameText, detailsDobText;
    private EditText mobileNoEdit, nameEdit, addressEdit, dobEdit, voterIdEdit, constituencyEdit, rcEdit, dlEdit,
            fatherNameEdit, ageEdit;
    private TextInputLayout dlLayout, rcLayout;
    private Button proceedButton, captureButton;
    private TextView detailsPhoneText, detailsAddressText, retrievedNameText, retrievedFatherNameText, retrievedDobText, retrievedPhoneText, retrievedAddressText;
    private CardView retrievedCard, refIdCard, detailsCard, statusCard, matchProcessCard;
    /**
     * Universal Image Loader singleton, initialised in onCreateView. It draws the captured face
     * into profileImg and the result photos into detailImg and retrievedImg.
     */
    private ImageLoader imageLoader;
    private RelativeLayout captureInner;
    private LinearLayout basicInner, selectDocLayout, voterLayout, recordCountLayout,
            voterDetailsLayout, captureLayout;
    private APIDao apiDao;
    private Parent.OnFragmentInteractionListener listener;
    /**
     * Shows the same default icon while loading, for an empty URI and on failure, and caches in
     * memory and on disk. RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888.
     */
    private DisplayImageOptions displayOptions;
    private RadioButton voterIdRadio, rcRadio, dlRadio;
    private TextView imageUploadText, recordCountText;
    private LinearLayout llOne, llTwo;
    /**
     * File URI of the latest accepted face capture, set only in showCapturedImage. Every upload
     * reads getPath() from it as the local media path, and the non-success branch of onFinish
     * displays it. Each upload path therefore depends on a capture having succeeded first.
     */
    private Uri imageUri;
    /**
     * Response of the last successful voter lookup (resCode "000"), with a "msg" entry added. It
     * stays null until such a lookup succeeds, and it is handed to submitVerification on every
     * completed upload.
     */
    private JSONObject verifiedResponse;
    private ImageView profileImg;
    private TAppFolio activity;
    /**
     * Passed to the face capture config on every launch, whatever the user chose in the liveness
     * dialog.
     */
    HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    Utils utils = new Utils();
    /**
     * Defaults to true and is overwritten by each liveness dialog choice. When true, a capture
     * whose result reports live "no" is rejected in onFaceCaptured.
     */
    private boolean livenessEnabled = true;

    /**
     * Request code given to checkPermission when asking for camera access before a face capture.
     */
    public static final int CAMERA_PERMISION = 8971;
    private LinearLayout voterPick, rcPick, dlPick;

    /**
     * The attach step must run before this, because activity and listener are set in onAttach.
     * Reports the screen title to the host activity and to analytics.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the screen title to the host with no extra data and false as the last flag.
        // onHiddenChanged repeats the same call when the fragment is shown again.
        listener.onFragmentInteraction(activity.getString(R.string.rtdai_), null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.rtdai_));
    }

    /**
     * Both casts use the same context, so the host activity must be a TAppFolio and must also
     * implement OnFragmentInteractionListener. If it does not, attaching throws
     * ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Hides the soft keyboard, then dispatches on the clicked view's id. Any exception thrown in a
     * branch is logged by the surrounding catch and not rethrown.
     */
    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.dobViewET:
                    // The picker opens on today's date and reports the choice back through
                    // onDateSet, because this fragment is passed as the listener.
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this,
                            year, month, day);

                    Calendar minCal = Calendar.getInstance();
                    Calendar maxCal = Calendar.getInstance();

                    // maxCal is moved back 120 years and becomes the picker's lower bound, while
                    // minCal (now) becomes the upper bound. The pickable range is therefore the
                    // last 120 years up to today.
                    maxCal.add(Calendar.YEAR, -120);

                    datePickerDialog.getDatePicker().setMaxDate(minCal.getTime().getTime());
                    datePickerDialog.getDatePicker().setMinDate(maxCal.getTime().getTime());
                    datePickerDialog.show();

                    break;
                case R.id.cd_proceed:
                    // Moves on only when name, father/husband name and address are non-empty. It
                    // then collapses the basic section and turns its arrow back to 0 degrees.
                    if (validateBasicDetails()) {
                        utils.collapses(basicInner);
                        basicArrow.animate().
                                setDuration(500).
                                rotation(0).
                                start();

                        // Checks captureLayout and expands it only while it is hidden, so repeated
                        // taps do not replay the expand animation or re-rotate the arrow.
                        if (captureLayout.getVisibility() != View.VISIBLE) {
                            captureArrow.animate().
                                    setDuration(500).
                                    rotation(180).
                                    start();
                            utils.expands(captureLayout);

                        }
                    }
                    break;
                case R.id.applicantTxtRL:
                    // Header toggle: collapses the basic section if visible, otherwise expands it.
                    // The arrow rotation follows the new state, 0 for closed and 180 for open.
                    if (basicInner.getVisibility() == View.VISIBLE) {
                        utils.collapses(basicInner);
                        basicArrow.animate().
                                setDuration(500).
                                rotation(0).
                                start();
                    } else {
                        utils.expands(basicInner);
                        basicArrow.animate().
                                setDuration(500).
                                rotation(180).
                                start();
                    }
                    break;


                case R.id.captureTxtRL:
                    // Same toggle for the capture section, driven by captureInner's visibility.
                    if (captureInner.getVisibility() == View.VISIBLE) {
                        utils.collapses(captureInner);
                        captureArrow.animate().
                                setDuration(500).
                                rotation(0).
                                start();
                    } else {
                        utils.expands(captureInner);
                        captureArrow.animate().
                                setDuration(500).
                                rotation(180).
                                start();
                    }
                    break;


                case R.id.proceedBtnGlobal:
                    // Empties the shared upload map first, so the "profileImage" entry put below
                    // is the only one queued by this screen.
                    GOTServicesApplication.uploadKeyLabels.clear();
                    // If the button's label matches the verify string, the upload starts without
                    // document validation. Otherwise validateDocument must pass first.
                    if (proceedButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.verify))) {
                        showProgress(activity.getString(R.string.uploading_image), activity);
                        // Queues the captured face as an image upload keyed "profileImage".
                        // setCallback(this) makes upload progress arrive in onStateChanged, where
                        // completion triggers submitVerification.
                        UploadFile uploadFile = new UploadFile("profileImage", "profileImage", 0);
                        uploadFile.setLocalMediaPath(imageUri.getPath());
                        uploadFile.setImage(true);
                        uploadFile.setMimeType(".jpg");
                        uploadFile.setCallback(this);
                        GOTServicesApplication.uploadKeyLabels.put("profileImage", uploadFile);
                        Utils.startBFTSIfRequired(activity);
                    } else {
                        // Returns true only for RC or driving licence. For a voter card it sends
                        // the lookup and returns false, and the upload is then started from
                        // onFinish case 1001 once the lookup succeeds.
                        if (validateDocument()) {
                            showProgress(activity.getString(R.string.uploading_image), activity);
                            UploadFile uploadFile = new UploadFile("profileImage", "profileImage", 0);
                            uploadFile.setLocalMediaPath(imageUri.getPath());
                            uploadFile.setImage(true);
                            uploadFile.setMimeType(".jpg");
                            uploadFile.setCallback(this);
                            GOTServicesApplication.uploadKeyLabels.put("profileImage", uploadFile);
                            Utils.startBFTSIfRequired(activity);
                        }
                    }
                    break;

                case R.id.cd_capture:
                    // The liveness choice dialog opens only when checkPermission returns 1. The
                    // button pressed in that dialog is passed to onLivenessDialogChoice.
                    if (checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISION) == 1)
                        Dialogs.showInformationDialog(activity, (dialog, which) -> {
                            onLivenessDialogChoice(dialog, which);
                        });
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the screen: applies the stored locale, inflates the layout, binds views, wires
     * listeners and prefills the name. Every listener set here relies on activity, which onAttach
     * already assigned.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String[] localeArray = activity.getResources().getStringArray(R.array.lang_locale);
        // Applied before inflating, so the layout's strings resolve in the language whose index
        // APIDao stores into R.array.lang_locale.
        Utils.setLocale(activity, localeArray[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.fragment_digital_verification, container, false);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        // Cleared on every view creation, so a later completed upload is not blocked by a
        // cancellation from an earlier request.
        requestCancelled = false;
        recordCountText = view.findViewById(R.id.recordCountTxt);
        mobileNoEdit = view.findViewById(R.id.mobileNoET);

        profileImg = view.findViewById(R.id.profileImg);
        recordCountLayout = view.findViewById(R.id.recordCountLL);
        // Shown at first. Only the non-success branches of the 1002 response hide it again.
        recordCountLayout.setVisibility(View.VISIBLE);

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

        // Prefilled from the stored user number. The same stored number is also sent separately as
        // mobileNo in both requests.
        mobileNoEdit.setText(apiDao.getString("userMobileNumber", ""));
        TextInputLayout dob = view.findViewById(R.id.dobViewIL);
        dlLayout = view.findViewById(R.id.tilDl);
        rcLayout = view.findViewById(R.id.tilRc);
        nameEdit = view.findViewById(R.id.nameET);
        ageEdit = view.findViewById(R.id.ageEdt);
        addressEdit = view.findViewById(R.id.addressET);
        fatherNameEdit = view.findViewById(R.id.fathersNameET);
        dobEdit = view.findViewById(R.id.dobViewET);

        imageUploadText = view.findViewById(R.id.imageUploadTxt);

        voterIdEdit = view.findViewById(R.id.voterIdEdt);
        constituencyEdit = view.findViewById(R.id.constituencyEdt);
        rcEdit = view.findViewById(R.id.rcEdt);
        dlEdit = view.findViewById(R.id.dlEdt);
        llOne = view.findViewById(R.id.llOne);
        llTwo = view.findViewById(R.id.llTwo);
        statusText = view.findViewById(R.id.statusTxt);
        titleText = view.findViewById(R.id.titleRealTime);
        demographText = view.findViewById(R.id.dTxt);
        overallText = view.findViewById(R.id.oTxt);
        photoText = view.findViewById(R.id.pTxt);
        refNoText = view.findViewById(R.id.tvRefNo);
        refDateText = view.findViewById(R.id.tvRefDate);
        detailsNameText = view.findViewById(R.id.tvDetailsName);
        detailsFatherNameText = view.findViewById(R.id.tvDetailsFatherName);
        detailsDobText = view.findViewById(R.id.tvDetailsAge);
        detailsPhoneText = view.findViewById(R.id.tvDetailsMobile);
        detailsAddressText = view.findViewById(R.id.tvDetailsAddress);
        retrievedNameText = view.findViewById(R.id.tvReName);
        retrievedFatherNameText = view.findViewById(R.id.tvReFatherName);
        retrievedDobText = view.findViewById(R.id.tvReAge);
        retrievedPhoneText = view.findViewById(R.id.tvReMobile);
        retrievedAddressText = view.findViewById(R.id.tvReAddress);
        detailImg = view.findViewById(R.id.detailImg);
        retrievedImg = view.findViewById(R.id.retrievedImg);
        retrievedCard = view.findViewById(R.id.cvRe);
        refIdCard = view.findViewById(R.id.cvrefidLL);
        detailsCard = view.findViewById(R.id.cvDetails);
        statusCard = view.findViewById(R.id.satusCv);
        matchProcessCard = view.findViewById(R.id.cvMatchProcess);
        RelativeLayout captureTxt = view.findViewById(R.id.applicantTxtRL);
        basicInner = view.findViewById(R.id.llBasicInner);

        basicArrow = view.findViewById(R.id.basicArrow);
        RelativeLayout facePhoto = view.findViewById(R.id.captureTxtRL);
        captureInner = view.findViewById(R.id.llCaptureInner);
        captureArrow = view.findViewById(R.id.captureArrow);

        statusImg = view.findViewById(R.id.statusImg);
        demographImg = view.findViewById(R.id.imgDemograph);
        photoMatchImg = view.findViewById(R.id.imgphotoMatch);
        overallMatchImg = view.findViewById(R.id.imgOverall);

        voterPick = view.findViewById(R.id.llVoterPick);
        rcPick = view.findViewById(R.id.llRcPick);
        dlPick = view.findViewById(R.id.llDLPick);

        // Each document tile checks its radio button and shows only that document's input fields.
        voterPick.setOnClickListener(v -> selectVoterId(v));
        rcPick.setOnClickListener(v -> selectRc(v));
        dlPick.setOnClickListener(v -> selectDl(v));

        facePhoto.setOnClickListener(this);
        captureTxt.setOnClickListener(this);

        voterIdRadio = view.findViewById(R.id.rbVoterId);
        rcRadio = view.findViewById(R.id.rbRC);
        dlRadio = view.findViewById(R.id.rbDL);
        // The voter card starts selected, so validateDocument and submitVerification take the
        // voter path until another tile is picked.
        voterIdRadio.setChecked(true);

        voterLayout = view.findViewById(R.id.voterLL);

        voterDetailsLayout = view.findViewById(R.id.voterDetailsLL);
        captureLayout = view.findViewById(R.id.captureLL);
        selectDocLayout = view.findViewById(R.id.selectDocLL);
        proceedButton = view.findViewById(R.id.proceedBtnGlobal);
        Button btnContinue = view.findViewById(R.id.cd_proceed);
        captureButton = view.findViewById(R.id.cd_capture);

        btnContinue.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);

        dobEdit.setOnClickListener(this);
        // Touches on the date-of-birth input layout go to onTouch, which forwards them as clicks
        // on dobEdit.
        dob.setOnTouchListener(this);

        // Must run after basicArrow and nameEdit are bound, since it writes the name and rotates
        // the arrow.
        populateProfileDetails();

        return view;
    }

    /**
     * Checks the fields in order and stops at the first one that is empty after trimming. Only one
     * error is shown per tap, and whitespace-only input counts as empty.
     */
    private boolean validateBasicDetails() {
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            nameEdit.setError(activity.getString(R.string.name) + " " + activity.getString(R.string.required_str));
            nameEdit.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(fatherNameEdit.getText().toString().trim())) {
            fatherNameEdit.setError(activity.getString(R.string.prompt_father_or_husband_name) + " " + activity.getString(R.string.required_str));
            fatherNameEdit.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
            addressEdit.setError(activity.getString(R.string.address) + " " + activity.getString(R.string.required_str));
            addressEdit.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Returns true only when an RC or driving licence number is present. A voter card with both
     * numbers filled sends the lookup instead and returns false. Missing input returns false with
     * an error on the first empty field.
     */
    private boolean validateDocument() {
        String voterInput = voterIdEdit.getText().toString().trim();
        String acInput = constituencyEdit.getText().toString().trim();
        String rcInput = rcEdit.getText().toString().trim();
        String dlInput = dlEdit.getText().toString().trim();

        // With no radio checked, a toast is shown and nothing is sent.
        if (!voterIdRadio.isChecked() && !dlRadio.isChecked() && !rcRadio.isChecked()) {
            activity.showToast(activity, activity.getString(R.string.select_vd));
            return false;
        } else if (voterIdRadio.isChecked()) {
            if (TextUtils.isEmpty(voterInput)) {
                voterIdEdit.requestFocus();
                voterIdEdit.setError(activity.getString(R.string.voter_id_n) + " " + activity.getString(R.string.required_str));
                return false;
            } else if (TextUtils.isEmpty(acInput)) {
                constituencyEdit.requestFocus();
                constituencyEdit.setError(activity.getString(R.string.assem_constui) + " " + activity.getString(R.string.required_str));
                return false;
            }
        }

        if (rcRadio.isChecked()) {
            if (TextUtils.isEmpty(rcInput)) {
                rcEdit.setError(activity.getString(R.string.rc_number) + " " + activity.getString(R.string.required_str));
                rcEdit.requestFocus();
                return false;
            }
        }

        if (dlRadio.isChecked()) {
            if (TextUtils.isEmpty(dlInput)) {
                dlEdit.setError(activity.getString(R.string.driving_licence_number) + " " + activity.getString(R.string.required_str));
                dlEdit.requestFocus();
                return false;
            }
        }

        // For a voter card this starts request 1001 and falls through to return false, so the
        // caller does not upload yet. For the other documents it reveals the proceed button with
        // the proceed label and lets the caller upload.
        if (voterIdRadio.isChecked()) {
            requestVoterDetails(voterInput, acInput);
        } else {
            proceedButton.setVisibility(View.VISIBLE);
            proceedButton.setText(activity.getString(R.string.proceed));
            return true;
        }
        return false;

    }

    /**
     * Button key 0 turns the liveness check off and any other key turns it on. The dialog is
     * dismissed before the capture screen is launched.
     */
    private void onLivenessDialogChoice(AlertDialog dialog, int key) {
        TraceUtils.logE("Key ==" + key, "" + dialog);
        livenessEnabled = key != 0;
        dialog.dismiss();
        startFaceCaptureActivity();
    }

    /**
     * Marks the voter tile with the grey_alpha foreground and clears the other two tiles to
     * transparent. It then shows the voter inputs and hides the RC and licence inputs.
     */
    private void selectVoterId(View view) {
        voterIdRadio.setChecked(true);
        voterPick.setForeground(new ColorDrawable(ContextCompat.getColor(activity, R.color.grey_alpha)));
        rcPick.setForeground(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        dlPick.setForeground(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));

        if (voterLayout.getVisibility() == View.GONE) {
            voterLayout.setVisibility(View.VISIBLE);
        }
        dlLayout.setVisibility(View.GONE);
        rcLayout.setVisibility(View.GONE);
    }

    /**
     * Same highlighting for the RC tile. Only the RC input layout stays visible.
     */
    private void selectRc(View view) {
        rcRadio.setChecked(true);
        voterPick.setForeground(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        rcPick.setForeground(new ColorDrawable(ContextCompat.getColor(activity, R.color.grey_alpha)));
        dlPick.setForeground(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));

        rcLayout.setVisibility(View.VISIBLE);
        if (rcLayout.getVisibility() != View.VISIBLE) {
            rcLayout.setVisibility(View.VISIBLE);
        }
        voterLayout.setVisibility(View.GONE);
        dlLayout.setVisibility(View.GONE);
    }

    /**
     * Same highlighting for the licence tile. Only the licence input layout stays visible.
     */
    private void selectDl(View view) {
        dlRadio.setChecked(true);
        voterPick.setForeground(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        rcPick.setForeground(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        dlPick.setForeground(new ColorDrawable(ContextCompat.getColor(activity, R.color.grey_alpha)));
        if (dlLayout.getVisibility() != View.VISIBLE) {
            dlLayout.setVisibility(View.VISIBLE);
        }
        voterLayout.setVisibility(View.GONE);
        rcLayout.setVisibility(View.GONE);
    }

    /**
     * Accepts a capture only when the SDK reports no error, the API result's statusCode equals
     * "200" ignoring case, and a "result" key exists. The result string is parsed into JSON, and a
     * null parse ends the method silently.
     */
    private void onFaceCaptured(HVError hvError, HVResponse hvResponse) {
        JSONObject apiResult = hvResponse.getApiResult();

        if (hvError == null && Utils.getString(apiResult, "statusCode").equalsIgnoreCase("200") && apiResult.has("result")) {
            JSONObject responseObject = Utils.getJsonObj(Utils.getString(apiResult, "result"));
            if (responseObject == null) {
                return;
            }
            // With liveness enabled, a "live" value of "no" writes the localised failure text into
            // the result's resDesc and shows it. The image is discarded, so imageUri keeps any
            // earlier capture.
            if (livenessEnabled && responseObject.optString("live").equalsIgnoreCase("no")) {
                try {
                    apiResult.put("resDesc", activity.getString(R.string.live_fails));
                } catch (JSONException e) {
                    TraceUtils.logThrowable(e);
                }
                activity.showResDescMsg(apiResult, "resDesc");
                return;
            }
            try {
                // Shows the image 100 ms later through a Handler bound to the calling thread's
                // looper.
                new Handler().postDelayed(() -> {
                    showCapturedImage(hvResponse);
                }, 100);
            } catch (Exception e) {
                TraceUtils.logThrowable(e);
            }
        }
    }

    /**
     * Switches the screen to the post-capture state: the voter details and upload hint are hidden,
     * the buttons are relabelled proceed and edit image, and the face is displayed. Document
     * selection and the proceed button are revealed only on the first capture, while
     * selectDocLayout is still hidden.
     */
    private void showCapturedImage(HVResponse hvResponse) {
        try {
            voterDetailsLayout.setVisibility(View.GONE);
            imageUploadText.setVisibility(View.GONE);
            proceedButton.setText(activity.getString(R.string.proceed));
            captureButton.setText(activity.getString(R.string.edit_image));
            if (selectDocLayout.getVisibility() != View.VISIBLE) {
                utils.expands(selectDocLayout);
                proceedButton.setVisibility(View.VISIBLE);
            }

            // Builds a file URI from the SDK's image path. Uploads use its getPath() and the image
            // loader uses its toString().
            imageUri = Uri.parse("file:///" + hvResponse.getImageURI());
            imageLoader.displayImage(imageUri.toString(), profileImg, displayOptions);
            scheduleCaptureCollapse();

        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * After 3000 ms, collapses the capture section. collapseCaptureSection checks visibility
     * first, so a section the user already closed stays closed.
     */
    private void scheduleCaptureCollapse() {
        new Handler().postDelayed(this::collapseCaptureSection, 3000);
    }

    private void collapseCaptureSection() {
        try {
            if (captureInner.getVisibility() == View.VISIBLE) {
                utils.collapses(captureInner);
                captureArrow.animate().
                        setDuration(500).
                        rotation(0).
                        start();
            }
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Sends the verification request with header Action "121" (the lookup uses "120") and a signed
     * JSON body. The response comes back to onFinish as request type 1002. fileId is the uploaded
     * image's id and goes into imageData.
     */
    private void submitVerification(JSONObject verifiedObject, String fileId) {
        String serviceUrl = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "121");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject requestObject = new JSONObject();

        try {
            // The current time in milliseconds, as a string, serves as tid.
            requestObject.put("tid", "" + System.currentTimeMillis());
            requestObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestObject.put("channel", "ANDROID");
            requestObject.put("name", nameEdit.getText().toString().trim());
            requestObject.put("fatherName", fatherNameEdit.getText().toString().trim());
            requestObject.put("dob", dobEdit.getText().toString().trim());
            requestObject.put("phoneNumber", mobileNoEdit.getText().toString().trim());
            requestObject.put("imageData", fileId);
            requestObject.put("address", addressEdit.getText().toString().trim());
            // Each checked document radio adds one {type, id} entry with the trimmed number from
            // its own input.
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
            // Defaults to an empty array. It is replaced below only when the voter card is checked
            // and a lookup response is present.
            requestObject.put("dgFromSources", new JSONArray());
            if (voterIdRadio.isChecked()) {
                JSONObject voterId = new JSONObject();
                voterId.put("type", "VOTER_CARD");
                voterId.put("id", voterIdEdit.getText().toString().trim());
                ids.put(voterId);
                if (verifiedObject != null) {
                    JSONArray dgFromSources = new JSONArray();
                    JSONObject dgFrom = new JSONObject();
                    dgFrom.put("id", Utils.getString(verifiedObject, "idcard_no"));
                    dgFrom.put("type", "VOTER_CARD");
                    dgFrom.put("name", Utils.getString(verifiedObject, "fm_name"));
                    dgFrom.put("fatherName", Utils.getString(verifiedObject, "rln_fm_nm"));
                    // Sends the raw dob first. If Utils.spitDate yields at least three parts, the
                    // first three are rejoined with "-" and replace it.
                    String[] splitedDob = Utils.spitDate(Utils.getString(verifiedObject, "dob"));
                    dgFrom.put("dob", Utils.getString(verifiedObject, "dob"));
                    if (splitedDob != null && splitedDob.length > 2) {
                        dgFrom.put("dob", splitedDob[0] + "-" + splitedDob[1] + "-" + splitedDob[2]);
                    }
                    // Joins the five address fields of the lookup response with comma-newline
                    // separators into one string.
                    dgFrom.put("address", Utils.getString(verifiedObject, "house_no") + ",\n " + Utils.getString(verifiedObject, "add_loc") + ",\n "
                            + Utils.getString(verifiedObject, "add_town") + ",\n" + Utils.getString(verifiedObject, "add_mdl_dist") + ",\n" + Utils.getString(verifiedObject, "add_pin"));
                    dgFrom.put("phoneNumber", mobileNoEdit.getText().toString().trim());
                    dgFrom.put("imageData", Utils.getString(verifiedObject, "photoId"));
                    dgFromSources.put(dgFrom);
                    requestObject.put("dgFromSources", dgFromSources);
                }
            }

            requestObject.put("ids", ids);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestStr = requestObject.toString();
        httpPostTask.setConsiderMessage(true);
        // The progress text is shown while the request runs, and code 1002 routes the reply to
        // onFinish or onError.
        httpPostTask.userRequest(activity.getString(R.string.verifing), 1002, serviceUrl, requestStr);
    }

    /**
     * Fills the receipt view for a successful verification and does nothing when given null. It
     * hides the first panel and the status card, shows the second panel, and sets the reference
     * number and date.
     */
    private void showVerificationResult(JSONObject object) {
        if (object != null) {
            llOne.setVisibility(View.GONE);
            llTwo.setVisibility(View.VISIBLE);
            statusCard.setVisibility(View.GONE);
            refNoText.setText(Utils.getString(object, "refNo"));
            refDateText.setText(Utils.getString(object, "trans_date"));

            // optString returns "" for a missing key, so absent or unknown dgmatched values fall
            // to the last branch. That branch shows the no-record text with the failure icon.
            if (object.optString("dgmatched").equalsIgnoreCase("MATCHED")) {
                demographImg.setImageResource(R.drawable.ic_success);
                demographText.setText(activity.getString(R.string.fnm));
            } else if (object.optString("dgmatched").equalsIgnoreCase("NOT_MATCHED")) {
                demographImg.setImageResource(R.drawable.ic_failure);
                demographText.setText(activity.getString(R.string.fnnm));
            } else if (object.optString("dgmatched").equalsIgnoreCase("NO_RECORD_FOUND")) {
                demographImg.setImageResource(R.drawable.ic_record_not_found);
                demographText.setText(activity.getString(R.string.nrf));
            } else {
                demographText.setText(activity.getString(R.string.nrf));
                demographImg.setImageResource(R.drawable.ic_failure);
            }

            // Same mapping for photomached, plus NO_TARGET_IMAGE with its own text and icon. Other
            // values again show the no-record text with the failure icon.
            if (object.optString("photomached").equalsIgnoreCase("MATCHED")) {
                photoText.setText(activity.getString(R.string.fnm));
                photoMatchImg.setImageResource(R.drawable.ic_success);
            } else if (object.optString("photomached").equalsIgnoreCase("NO_RECORD_FOUND")) {
                photoText.setText(activity.getString(R.string.nrf));
                photoMatchImg.setImageResource(R.drawable.ic_record_not_found);
            } else if (object.optString("photomached").equalsIgnoreCase("NO_TARGET_IMAGE")) {
                photoText.setText(activity.getString(R.string.nfnnm));
                photoMatchImg.setImageResource(R.drawable.ic_photo_not_matched);
            } else if (object.optString("photomached").equalsIgnoreCase("NOT_MATCHED")) {
                photoText.setText(activity.getString(R.string.fnnm));
                photoMatchImg.setImageResource(R.drawable.ic_failure);
            } else {
                photoText.setText(activity.getString(R.string.nrf));
                photoMatchImg.setImageResource(R.drawable.ic_failure);
            }

            // Only "true" (any case) counts as an overall success; anything else, including a
            // missing key, shows the failure state.
            if (object.optString("overallmatched").equalsIgnoreCase("true")) {
                overallText.setText(activity.getString(R.string.vs));
                overallMatchImg.setImageResource(R.drawable.ic_success);
            } else {
                overallText.setText(activity.getString(R.string.vu));
                overallMatchImg.setImageResource(R.drawable.ic_failure);
            }

            // The dept_ fields fill the retrieved-record card. The cust_ fields fill the applicant
            // card, each as "label: value".
            retrievedCard.setVisibility(View.VISIBLE);
            retrievedNameText.setText(Utils.getString(object, "dept_name"));
            retrievedFatherNameText.setText(Utils.getString(object, "dept_fname"));
            retrievedDobText.setText(Utils.getString(object, "dept_dob"));
            retrievedPhoneText.setText(Utils.getString(object, "dept_phoneno"));
            retrievedAddressText.setText(Utils.getString(object, "dept_address"));
            imageLoader.displayImage(Utils.getString(object, "dept_photo"), retrievedImg, displayOptions);
            imageLoader.displayImage(Utils.getString(object, "cust_photo"), detailImg, displayOptions);
            detailsNameText.setText(String.format("%s: %s", activity.getString(R.string.name), Utils.getString(object, "cust_name")));
            detailsFatherNameText.setText(String.format("%s: %s", activity.getString(R.string.prompt_father_or_husband_name), Utils.getString(object, "cust_fname")));
            detailsPhoneText.setText(String.format("%s: %s", activity.getString(R.string.mobile_num), Utils.getString(object, "cust_phoneno")));
            detailsDobText.setText(String.format("%s: %s", activity.getString(R.string.dob), Utils.getString(object, "cust_dob")));
            detailsAddressText.setText(String.format("%s: %s", activity.getString(R.string.address), Utils.getString(object, "cust_address")));
            // The count label string passed to Utils.setCountToText depends on the checked radio.
            // The last branch covers the driving licence, and also the case where neither voter
            // nor RC is checked.
            if (voterIdRadio.isChecked()) {
                Utils.setCountToText(activity, object, "2.8 Cr", recordCountText);
            } else if (rcRadio.isChecked()) {
                Utils.setCountToText(activity, object, "1.2 Cr", recordCountText);
            } else {
                Utils.setCountToText(activity, object, "330", recordCountText);
            }
        }
    }

    /**
     * Sends the voter lookup with header Action "120", the constituency as acno and the voter
     * number as epicno. The reply arrives in onFinish as request type 1001.
     */
    private void requestVoterDetails(String voterInput, String acInput) {
        String serviceUrl = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "120");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("My Account", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject requestObject = new JSONObject();

        try {
            requestObject.put("tid", "" + System.currentTimeMillis());
            requestObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestObject.put("channel", "ANDROID");
            requestObject.put("acno", acInput);
            requestObject.put("epicno", voterInput);
        } catch (JSONException e) {
            // A JSON failure is only logged, and the lookup is still sent with the fields added so
            // far.
            TraceUtils.logException(e);
        }

        String requestStr = requestObject.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(activity.getString(R.string.fetching_detilas), 1001, serviceUrl, requestStr);
    }

    /**
     * The picker's month is zero-based, hence the +1. For example, 5 March 1990 becomes
     * "5-3-1990", which the "dd-MM-yyyy" parser still accepts.
     */
    @Override
    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        String selectedTimeFrom = selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear;
        // Today is formatted and parsed back, which drops the time of day. Both dates are then
        // midnight, so printDifference counts whole days.
        String currentService = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date currentDate = null;
        try {
            currentDate = sdf.parse(currentService);

            Date selectedDate = sdf.parse(selectedTimeFrom);
            printDifference(selectedDate, currentDate, selectedTimeFrom);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Shows the error text as a toast for either request type, and leaves the screen state
     * unchanged.
     */
    @Override
    public void onError(String Error, int reqType) {
        activity.showToast(activity, Error);
    }

    /**
     * Handles both request types. Any parsing or view error is logged by the surrounding catch.
     */
    @Override
    public void onFinish(Object response, int reqType) {
        try {
            switch (reqType) {
                // A null lookup reply is ignored. On resCode "000" the reply is stored with a
                // "msg" entry and the face image upload starts; any other code shows the reply's
                // resDesc.
                case 1001:
                    if (response != null) {
                        TraceUtils.logE("My Account", response.toString());
                        JSONObject object = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                            voterDetailsLayout.requestFocus();
                            verifiedResponse = object;
                            verifiedResponse.put("msg", activity.getString(R.string.voter_verified));
                            showProgress(activity.getString(R.string.uploading_image), activity);
                            UploadFile uploadFile = new UploadFile("profileImage", "profileImage", 0);
                            uploadFile.setLocalMediaPath(imageUri.getPath());
                            uploadFile.setImage(true);
                            uploadFile.setMimeType(".jpg");
                            uploadFile.setCallback(this);
                            GOTServicesApplication.uploadKeyLabels.put("profileImage", uploadFile);
                            Utils.startBFTSIfRequired(activity);
                        } else {
                            activity.showResDescMsg(object, "resDesc");
                        }
                    }
                    break;

                case 1002:
                    // A null verification reply leaves the screen unchanged.
                    if (response == null) return;
                    TraceUtils.logE("Ref Response", response.toString());
                    JSONObject object = new JSONObject(response.toString());
                    // resCode "000" shows the full receipt through showVerificationResult, with
                    // the response's resDesc as the status text.
                    if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                        statusText.setText(Utils.getString(object, "resDesc"));
                        titleText.setText(activity.getString(R.string.rtdai_receipt));
                        showVerificationResult(object);
                    } else if ("300".equalsIgnoreCase(object.optString("resCode"))) {
                        titleText.setVisibility(View.GONE);
                        statusText.setText(Utils.getString(object, "resDesc"));
                        statusImg.setImageResource(R.drawable.ic_error);
                        statusCard.setVisibility(View.VISIBLE);
                        llOne.setVisibility(View.GONE);
                        llTwo.setVisibility(View.VISIBLE);

                        refIdCard.setVisibility(View.GONE);
                        retrievedCard.setVisibility(View.GONE);
                        recordCountLayout.setVisibility(View.GONE);
                        detailsCard.setVisibility(View.GONE);
                        matchProcessCard.setVisibility(View.GONE);
                    } else {
                        // Any other code shows the try-other message with the error status card.
                        // It keeps the match results from the response, hides the reference and
                        // retrieved cards, and hides the record count.
                        titleText.setText(activity.getString(R.string.rtdai_receipt));
                        statusText.setText(activity.getString(R.string.try_other));
                        recordCountLayout.setVisibility(View.GONE);

                        if (object.optString("dgmatched").equalsIgnoreCase("MATCHED")) {
                            demographImg.setImageResource(R.drawable.ic_success);
                            demographText.setText(activity.getString(R.string.fnm));
                        } else if (object.optString("dgmatched").equalsIgnoreCase("NOT_MATCHED")) {
                            demographImg.setImageResource(R.drawable.ic_failure);
                            demographText.setText(activity.getString(R.string.fnnm));
                        } else if (object.optString("dgmatched").equalsIgnoreCase("NO_RECORD_FOUND")) {
                            demographImg.setImageResource(R.drawable.ic_record_not_found);
                            demographText.setText(activity.getString(R.string.nrf));
                        } else {
                            demographText.setText(activity.getString(R.string.nrf));
                            demographImg.setImageResource(R.drawable.ic_failure);
                        }

                        if (object.optString("photomached").equalsIgnoreCase("MATCHED")) {
                            photoText.setText(activity.getString(R.string.fnm));
                            photoMatchImg.setImageResource(R.drawable.ic_success);
                        } else if (object.optString("photomached").equalsIgnoreCase("NO_RECORD_FOUND")) {
                            photoText.setText(activity.getString(R.string.nrf));
                            photoMatchImg.setImageResource(R.drawable.ic_record_not_found);
                        } else if (object.optString("photomached").equalsIgnoreCase("NO_TARGET_IMAGE")) {
                            photoText.setText(activity.getString(R.string.nfnnm));
                            photoMatchImg.setImageResource(R.drawable.ic_photo_not_matched);
                        } else if (object.optString("photomached").equalsIgnoreCase("NOT_MATCHED")) {
                            photoText.setText(activity.getString(R.string.fnnm));
                            photoMatchImg.setImageResource(R.drawable.ic_failure);
                        } else {
                            photoText.setText(activity.getString(R.string.nrf));
                            photoMatchImg.setImageResource(R.drawable.ic_failure);
                        }

                        if (object.optString("overallmatched").equalsIgnoreCase("true")) {
                            overallText.setText(activity.getString(R.string.vs));
                            overallMatchImg.setImageResource(R.drawable.ic_success);
                        } else {
                            overallText.setText(activity.getString(R.string.vu));
                            overallMatchImg.setImageResource(R.drawable.ic_failure);
                        }

                        statusImg.setImageResource(R.drawable.ic_error);
                        statusCard.setVisibility(View.VISIBLE);

                        refIdCard.setVisibility(View.GONE);
                        retrievedCard.setVisibility(View.GONE);
                        detailsCard.setVisibility(View.VISIBLE);
                        // This branch shows the locally captured face from imageUri rather than a
                        // server photo URL.
                        imageLoader.displayImage(imageUri.toString(), detailImg, displayOptions);
                        detailsNameText.setText(String.format("%s: %s", activity.getString(R.string.name), Utils.getString(object, "cust_name")));
                        detailsFatherNameText.setText(String.format("%s: %s", activity.getString(R.string.prompt_father_or_husband_name), Utils.getString(object, "cust_fname")));
                        detailsPhoneText.setText(String.format("%s: %s", activity.getString(R.string.mobile_num), Utils.getString(object, "cust_phoneno")));
                        detailsDobText.setText(String.format("%s: %s", activity.getString(R.string.dob), Utils.getString(object, "cust_dob")));
                        detailsAddressText.setText(String.format("%s: %s", activity.getString(R.string.address), Utils.getString(object, "cust_address")));
                        llOne.setVisibility(View.GONE);
                        llTwo.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * The title is reported once in onActivityCreated, so it is sent again each time the fragment
     * becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(activity.getString(R.string.rtdai_), null, false);
        }
    }

    /**
     * Called on each upload state change and logs each one. Only a completed upload with no
     * cancellation closes the progress dialog and submits, passing verifiedResponse, which may be
     * null when the document is not a voter card.
     */
    @Override
    public void onStateChanged(UploadFile uploadFile) {
        super.onStateChanged(uploadFile);
        TraceUtils.logE("uploaded File Digital Service", uploadFile.toString());
        if (uploadFile.isCompleted() && !requestCancelled) {
            dismissProgress();
            submitVerification(verifiedResponse, uploadFile.getFileId());
        }
    }

    /**
     * Triggers dobEdit's click for each touch event delivered here. Returning false leaves the
     * event unconsumed for normal handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        dobEdit.performClick();
        return false;
    }

    /**
     * Writes "first surname" into the name field, so two empty stored values give a single space.
     * The basic section's arrow is turned to 180 degrees.
     */
    public void populateProfileDetails() {
        String firstName = apiDao.getString("firstname", "");
        String surName = apiDao.getString("surname", "");

        nameEdit.setText(String.format("%s %s", firstName, surName));
        basicArrow.animate().
                setDuration(500).
                rotation(180).
                start();
    }

    /**
     * Accepts the chosen date only if it lies at least one whole day before endDate. For example,
     * a difference of 86,400,000 ms divides to 1 day and is accepted, while today's date gives 0
     * and shows a toast instead.
     */
    public void printDifference(Date startDate, Date endDate, String selectedTimeFrom) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long days = different / (1000 * 60 * 60 * 24);

        if (days > 0) {
            dobEdit.setText(selectedTimeFrom);
            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            // Formats the age with Locale.US, so the digits are ASCII whatever the app's locale.
            ageEdit.setText(String.format(Locale.US, "%d", Utils.getAgeFromstring(selectedTimeFrom)));
        } else {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }
    }

    /**
     * Configures the capture with the stored liveness mode, data logging on and no instruction
     * page. It opens a user session, launches the capture activity and ends the session right
     * after the launch call. The result comes back through the completion handler to
     * onFaceCaptured.
     */
    public void startFaceCaptureActivity() {
        HVFaceConfig hvFaceConfig = new HVFaceConfig();
        hvFaceConfig.setLivenessMode(livenessMode);
        hvFaceConfig.setFaceCaptureTitle(" Face capture  ");
        hvFaceConfig.setShouldEnableDataLogging(true);
        hvFaceConfig.setShouldShowInstructionPage(false);
        HyperSnapSDK.startUserSession(null);
        FaceCaptureCompletionHandler faceCaptureCompletionHandler = (hvError, hvResponse) -> onFaceCaptured(hvError, hvResponse);

        HVFaceActivity.start(activity, hvFaceConfig, faceCaptureCompletionHandler);
        HyperSnapSDK.endUserSession();
    }

}
