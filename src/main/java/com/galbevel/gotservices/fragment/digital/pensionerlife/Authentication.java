/*
 * Runs the digital life certificate flow for a pensioner in three stages. The first stage
 * validates the entered account or PPO details and fetches the pension record (request 1003). The
 * second stage captures a live face photo through the face SDK and uploads it. The third stage
 * sends the uploaded file id and the stored record for verification (request 1002). Server replies
 * come back through onFinish, keyed by request code, and upload progress comes through
 * onStateChanged. The fields shared across these callbacks link each stage to the next, so a stage
 * can only run correctly after the one before it has stored its result.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.PensionerPhotoAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.customview.SimpleDividerItemDecoration;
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

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the whole pensioner authentication state between network and SDK callbacks.
 * It relies on the host activity being both a TAppFolio and an OnFragmentInteractionListener. The
 * reset button and the restart dialog never clear fields in place: they replace this fragment with
 * a fresh instance.
 */
public class Authentication extends Parent {
    private OnFragmentInteractionListener listener;
    private TAppFolio appFolio;
    private EditText bankAccountEdit, ppoEdit, mobileEdit, pensionerNameEdit;
    private Button pensionDetailsButton, proceedButton;
    private CheckBox consentCheckBox, familyConsentOne, familyConsentTwo, familyConsentThree, serviceConsentOne, serviceConsentTwo;
    private APIDao apiDao;
    private ImageView pensionerArrow, captureArrow, livenessImage, demographImage, photoMatchImage, overallImage, statusImage, detailImage, comparedImage;
    private LinearLayout pensionerInnerLayout, familyConsentLayout, serviceConsentLayout, captureContainer, sectionOne, sectionTwo;
    private RelativeLayout captureLayout;
    private TextView pensionerTitle, ppoText, noDataText, livenessText, demographText, overallText, photoMatchText, imageUploadText, statusText, realTimeTitle, bankAccountText, nameText, namePerPpoText, authenticatedOnText;
    private Button captureButton;
    private View rootView;
    private RecyclerView photoRecyclerView;
    private CardView matchProcessCard, resultCard, statusCard;
    private ImageView profileImage;
    private Uri imageUri;
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    /**
     * Successful reply to the pension details fetch. verifyImage reads pensionername and crn from
     * it, so it must be set before any verification request is built.
     */
    private JSONObject pensionDetailsJson;

    /**
     * Successful verification reply. It is passed to the certificate screen, and showSuccessDialog
     * reads its dlcyear value.
     */
    private JSONObject certificateJson;
    /**
     * Server id of the uploaded face image. It stays null until onStateChanged stores it, and
     * onImageCaptured clears it so that a new capture is uploaded again instead of reusing the old
     * id.
     */
    private String uploadedFileId;
    private TextView viewCertButton;
    private final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    private final boolean initialized = true;
    private final Utils layoutUtils = new Utils();
    /**
     * Number of failed face captures since the last good one. checkAttemptLimit compares it
     * against four, and onImageCaptured resets it to zero.
     */
    private int attemptCount = 0;
    /**
     * Set only when the fetch reply reports a Service or Family pension. isConsentGiven uses it to
     * decide which consent boxes are required.
     */
    private String pensionType;

    public Authentication() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host's toolbar title and section name each time the activity is created.
        // onHiddenChanged repeats this when the fragment is shown again.
        listener.onFragmentInteraction(appFolio.getString(R.string.submit_life_certificate), appFolio.getString(R.string.pensioner), false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, appFolio.getString(R.string.submit_life_certificate));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host activity does not implement these types,
        // so this fragment must be attached to such an activity.
        appFolio = (TAppFolio) context;
        this.listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            // Hides the keyboard before any action so that dialogs and expanding sections are not
            // covered by it.
            appFolio.hideOnlySoftKeyboard();
            int id = view.getId();
            if (id == R.id.pensionerTxtRL) {
                if (pensionerInnerLayout.getVisibility() == View.VISIBLE) {
                    // Collapsing turns the arrow back to 0 degrees and expanding turns it to 180
                    // degrees. This keeps the arrow in step with the section's visibility, which
                    // is what decides the next toggle.
                    layoutUtils.collapses(pensionerInnerLayout);
                    pensionerArrow.animate().setDuration(500).rotation(0.0f).start();
                } else {
                    layoutUtils.expands(pensionerInnerLayout);
                    pensionerArrow.animate().setDuration(500).rotation(180.0f).start();
                }
            } else if (id == R.id.btnPensionDetails) {
                // isFormValid shows its own message on failure, so this branch only needs to skip
                // the request.
                if (isFormValid()) {
                    submitPensionDetails();
                }
            } else if (id == R.id.captureTxtRL) {
                if (captureLayout.getVisibility() == View.VISIBLE) {
                    layoutUtils.collapses(captureLayout);
                    captureArrow.animate().setDuration(500).rotation(0.0f).start();
                } else {
                    layoutUtils.expands(captureLayout);
                    captureArrow.animate().setDuration(500).rotation(180.0f).start();
                }
            } else if (id == R.id.btnResetDetails) {
                // Drops this screen from the back stack and installs a new instance under the same
                // tag. Every field, including the fetched record and the upload id, starts again
                // from empty.
                appFolio.clearOneFragmentBackStack();
                appFolio.replaceFragment(new Authentication(), "PensionerAuthentication");
            } else if (id == R.id.proceedBtnGlobal) {
                // Each captured image is uploaded only once. Later taps on proceed reuse the stored file id
                // and only repeat verification. onStateChanged then calls verifyImage once the
                // upload completes.
                if (uploadedFileId == null || TextUtils.isEmpty(uploadedFileId)) {
                    // The progress dialog stays up until onStateChanged sees the upload complete
                    // and dismisses it.
                    showProgress(appFolio.getString(R.string.uploading_image), appFolio);
                    // Clears the shared upload map so that only this image sits under its key when
                    // the upload starts.
                    GOTServicesApplication.uploadKeyLabels.clear();
                    UploadFile uploadFile = new UploadFile("profileImagePensioner", "profileImagePensioner", 0);
                    // imageUri is set by onImageCaptured, which is also the only place that makes
                    // the proceed button visible.
                    uploadFile.setLocalMediaPath(imageUri.getPath());
                    uploadFile.setImage(true);
                    uploadFile.setSERVICE("PENSIONERS");
                    uploadFile.setMimeType(".jpg");
                    // Registers this fragment as the upload callback, which is how onStateChanged
                    // later receives the completed file.
                    uploadFile.setCallback(this);
                    GOTServicesApplication.uploadKeyLabels.put("profileImagePensioner", uploadFile);
                    Utils.startBFTSIfRequired(appFolio);
                } else {
                    verifyImage(uploadedFileId);
                }
            } else if (id == R.id.cd_capture) {
                // The capture starts only when checkPermission reports 1 for the camera; 8971 is
                // the request code passed along with the permission request.
                if (checkPermission(Manifest.permission.CAMERA, 8971) == 1) {
                    // Consent is checked after the permission, so the consent message only appears
                    // once the camera is allowed.
                    if (isConsentGiven()) {
                        startFaceCaptureActivity();
                    }
                }
            } else if (id == R.id.viewDigitalCertButton) {
                appFolio.replaceFragment(DigitalLifeCertificate.newInstance(certificateJson), "DigitalLifeCertificate");
            }
        } catch (Exception e) {
            // Any exception thrown while handling a tap is logged and swallowed, so a failed
            // action leaves the screen as it was.
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String[] langLocale = appFolio.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index picks an entry from lang_locale. The locale is applied before
        // inflation so that the layout's strings load in that language.
        com.galbevel.gotservices.utils.Utils.setLocale(appFolio, (langLocale[APIDao.getInstance(appFolio).getLocaleIndex()]));
        rootView = inflater.inflate(R.layout.fragment_pensioner_authentication, container, false);
        apiDao = APIDao.getInstance(appFolio);
        setHasOptionsMenu(true);
        // requestCancelled is inherited; onStateChanged checks it, so it is reset here for each
        // new view.
        requestCancelled = false;
        photoRecyclerView = rootView.findViewById(R.id.rvWithPhoto);
        noDataText = rootView.findViewById(R.id.nodataTxt);
        pensionerTitle = rootView.findViewById(R.id.titlePensionerTV);
        ppoText = rootView.findViewById(R.id.ppoTxt);
        mobileEdit = rootView.findViewById(R.id.mobileUserEdt);
        RelativeLayout pensionerArrowLayout = rootView.findViewById(R.id.pensionerTxtRL);
        pensionerArrow = rootView.findViewById(R.id.pensionerArrow);
        bankAccountEdit = rootView.findViewById(R.id.bankAccEdt);
        ppoEdit = rootView.findViewById(R.id.ppoEdt);
        pensionerNameEdit = rootView.findViewById(R.id.pensionerNameEdt);
        TextInputLayout penNameTIL = rootView.findViewById(R.id.pensionerNameTil);
        pensionDetailsButton = rootView.findViewById(R.id.btnPensionDetails);
        pensionerInnerLayout = rootView.findViewById(R.id.llPensionerInner);
        pensionDetailsButton.setOnClickListener(this);
        pensionerArrowLayout.setOnClickListener(this);
        // The pensioner name field is forced visible because isFormValid requires a name before
        // the fetch can run.
        penNameTIL.setVisibility(View.VISIBLE);

        consentCheckBox = rootView.findViewById(R.id.cbConcent);
        LinearLayout consentLayout = rootView.findViewById(R.id.llConcent);
        // Tapping anywhere on the consent row flips the checkbox through toggleConsent.
        consentLayout.setOnClickListener(this::toggleConsent);
        familyConsentLayout = rootView.findViewById(R.id.familyConsentLL);
        serviceConsentLayout = rootView.findViewById(R.id.servicepenConsentLL);
        familyConsentOne = rootView.findViewById(R.id.cbFamilyConcent_one);
        familyConsentTwo = rootView.findViewById(R.id.cbFamilyConcent_two);
        familyConsentThree = rootView.findViewById(R.id.cbFamilyConcent_three);
        serviceConsentOne = rootView.findViewById(R.id.cbServiceConcent_one);
        serviceConsentTwo = rootView.findViewById(R.id.cbServiceConcent_two);
        RelativeLayout captureArrowLayout = rootView.findViewById(R.id.captureTxtRL);
        captureLayout = rootView.findViewById(R.id.llCaptureInner);
        captureArrow = rootView.findViewById(R.id.captureArrow);
        statusImage = rootView.findViewById(R.id.statusImg);
        livenessText = rootView.findViewById(R.id.lTxt);
        demographText = rootView.findViewById(R.id.dTxt);
        overallText = rootView.findViewById(R.id.oTxt);
        photoMatchText = rootView.findViewById(R.id.pTxt);

        livenessImage = rootView.findViewById(R.id.imgLiveness);
        demographImage = rootView.findViewById(R.id.imgDemograph);
        photoMatchImage = rootView.findViewById(R.id.imgphotoMatch);
        overallImage = rootView.findViewById(R.id.imgOverall);
        captureContainer = rootView.findViewById(R.id.captureLL);
        profileImage = rootView.findViewById(R.id.profileImg);
        // A default icon is shown while loading, for an empty URI and on failure. RGB_565 stores
        // two bytes per pixel instead of four, which halves the memory used by each decoded
        // bitmap.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_icon) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_default_icon) // resource or drawable
                .showImageOnFail(R.drawable.ic_default_icon) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(appFolio));
        imageUploadText = rootView.findViewById(R.id.imageUploadTxt);
        sectionOne = rootView.findViewById(R.id.llOne);
        sectionTwo = rootView.findViewById(R.id.llTwo);
        statusText = rootView.findViewById(R.id.statusTxt);
        realTimeTitle = rootView.findViewById(R.id.titleRealTime);
        bankAccountText = rootView.findViewById(R.id.bankAccTxt);
        nameText = rootView.findViewById(R.id.nameTxt);
        namePerPpoText = rootView.findViewById(R.id.nameTxt1);
        authenticatedOnText = rootView.findViewById(R.id.authenticatedOnTxt);
        detailImage = rootView.findViewById(R.id.detailImg);
        comparedImage = rootView.findViewById(R.id.comparedImg);
        matchProcessCard = rootView.findViewById(R.id.cvMatchProcess);
        resultCard = rootView.findViewById(R.id.resultLL);
        statusCard = rootView.findViewById(R.id.satusCv);
        Button resetDetailBtn = rootView.findViewById(R.id.btnResetDetails);
        resetDetailBtn.setOnClickListener(this);
        // The certificate button is looked up inside sectionTwo, the result area that replaces
        // sectionOne after verification.
        viewCertButton = sectionTwo.findViewById(R.id.viewDigitalCertButton);
        viewCertButton.setOnClickListener(this);
        proceedButton = rootView.findViewById(R.id.proceedBtnGlobal);
        captureButton = rootView.findViewById(R.id.cd_capture);
        captureButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        captureArrowLayout.setOnClickListener(this);
        // Prefills the mobile number from stored preferences and sets the arrow to match the open
        // details section.
        populateProfileDetails();

        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, 136, appFolio.getString(R.string.submit_life_certificate), true);
        Bundle bundle = getArguments();
        // Optional arguments prefill one identifier field. A type of BANK_ACCOUNT fills the
        // account field, PPO_ID fills the PPO field, and any other type or an empty number is
        // ignored.
        if (bundle != null && bundle.containsKey("type") && bundle.containsKey("inputNo")) {
            String type = bundle.getString("type");
            String inputNo = bundle.getString("inputNo");
            if (type != null && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(inputNo)) {
                if (type.equalsIgnoreCase("BANK_ACCOUNT")) {
                    bankAccountEdit.setText(String.format("%s", inputNo));
                } else if (type.equalsIgnoreCase("PPO_ID")) {
                    ppoEdit.setText(String.format("%s", inputNo));
                }
            }
        }

        // The watchers are attached after the argument prefill, so that setText above does not
        // trigger the clearing logic. Whenever the bank account text changes while the PPO field
        // holds non-blank text, this watcher empties the PPO field; the PPO watcher below does the
        // same in the other direction.
        bankAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(ppoEdit.getText().toString().trim())) {
                    ppoEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ppoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(bankAccountEdit.getText().toString().trim())) {
                    bankAccountEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onError(String mErrorHeader, final int requestType) {
        // Every failed request only shows the error header as a toast. requestType is not used, so
        // a failed fetch or verification leaves the screen unchanged.
        appFolio.showToast(appFolio,mErrorHeader);
    }

    @Override
    public void onFinish(Object data, int requestType) {
        // Request codes come from submitPensionDetails (1003) and verifyImage (1002); replies with
        // any other code are ignored.
        switch (requestType) {
            case 1003:
                try {
                    if (data != null) {
                        TraceUtils.logE("Ref Response", data.toString());
                        JSONObject jsonObject = new JSONObject(data.toString());
                        // 000 marks a successful fetch. Any other code shows resDesc, and the
                        // inputs stay editable.
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            layoutUtils.collapses(pensionerInnerLayout);
                            pensionDetailsJson = jsonObject;
                            pensionerArrow.animate().setDuration(500).rotation(0.0f).start();
                            // The details button is hidden and the inputs are disabled.
                            // verifyImage reads these same fields later, and it must send the
                            // values that were fetched.
                            pensionDetailsButton.setVisibility(View.INVISIBLE);
                            bankAccountEdit.setEnabled(false);
                            ppoEdit.setEnabled(false);
                            mobileEdit.setEnabled(false);
                            pensionerNameEdit.setEnabled(false);
                            if (captureContainer.getVisibility() != View.VISIBLE) {
                                captureArrow.animate().setDuration(500).rotation(180.0f).start();
                                layoutUtils.expands(captureContainer);
                            }
                            // The pension type decides which consent block expands. Service shows
                            // two boxes and Family shows three, and the other block is hidden so
                            // that only one set is visible.
                            if (pensionDetailsJson.has("pensionType") && pensionDetailsJson.optString("pensionType").equalsIgnoreCase("Service")) {
                                pensionType = pensionDetailsJson.getString("pensionType");
                                if (serviceConsentLayout.getVisibility() != View.VISIBLE) {
                                    familyConsentLayout.setVisibility(View.GONE);
                                    captureArrow.animate().setDuration(500).rotation(180.0f).start();
                                    layoutUtils.expands(serviceConsentLayout);
                                }
                            } else if (pensionDetailsJson.has("pensionType") && pensionDetailsJson.optString("pensionType").equalsIgnoreCase("Family")) {
                                pensionType = pensionDetailsJson.getString("pensionType");
                                if (familyConsentLayout.getVisibility() != View.VISIBLE) {
                                    serviceConsentLayout.setVisibility(View.GONE);
                                    captureArrow.animate().setDuration(500).rotation(180.0f).start();
                                    layoutUtils.expands(familyConsentLayout);
                                }
                            } else {
                                // Here the record was fetched but its pension type is neither
                                // Service nor Family. The inputs are already locked, pensionType
                                // stays unset, and only an error is shown.
                                appFolio.showResDescMsg(jsonObject, appFolio.getString(R.string.pensionerrormsg));
                            }
                        } else {
                            appFolio.showResDescMsg(jsonObject.optString("resDesc"), false);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

                break;
            case 1002:
                try {
                    if (data != null) {
                        TraceUtils.logE("Ref Response", data.toString());
                        JSONObject jsonObject = new JSONObject(data.toString());
                        // The real time title is shown for every reply. The 300 branch hides it
                        // again.
                        realTimeTitle.setVisibility(View.VISIBLE);
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // 000 means the verification passed. The reply becomes certificateJson
                            // before showSuccessDialog runs, because that dialog reads dlcyear
                            // from it.
                            statusText.setText(Utils.getString(jsonObject, "resDesc"));
                            viewCertButton.setVisibility(View.VISIBLE);
                            certificateJson = jsonObject;
                            showSuccessDialog(jsonObject);
                        } else if ("300".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            realTimeTitle.setVisibility(View.GONE);
                            statusText.setText(Utils.getString(jsonObject, "resDesc"));
                            statusImage.setImageResource(R.drawable.ic_error);
                            statusCard.setVisibility(View.VISIBLE);
                            sectionOne.setVisibility(View.GONE);
                            sectionTwo.setVisibility(View.VISIBLE);
                            matchProcessCard.setVisibility(View.GONE);
                            // findViewById returns null when an id is absent from the layout. The
                            // catch logs such a failure instead of aborting the whole reply.
                            try {
                                rootView.findViewById(R.id.extranamelayout).setVisibility(View.GONE);
                                rootView.findViewById(R.id.comparepiclayout).setVisibility(View.GONE);
                            } catch (Exception e) {
                                TraceUtils.logException(e);
                            }
                        } else if("002".equalsIgnoreCase(jsonObject.optString("resCode")))  {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog messagedialog = MessageDialog.newInstance(
                                    appFolio.getString(R.string.message),
                                    "",appFolio.getResDescMsg(jsonObject, "resDesc")
                            );
                            messagedialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        } else {
                            // Any other code is shown as a failed attempt. The status card asks
                            // the user to try again, and the match breakdown with both images is
                            // drawn below it.
                            realTimeTitle.setText(appFolio.getString(R.string.receipt_str));
                            statusText.setText(appFolio.getString(R.string.please_try_again));
                            statusImage.setImageResource(R.drawable.ic_error);
                            statusCard.setVisibility(View.VISIBLE);

                            matchProcessCard.setVisibility(View.VISIBLE);
                            resultCard.setVisibility(View.GONE);
                            showMatchResults(jsonObject);
                            // The left image is the locally captured photo. The right image is
                            // loaded from the reply's comparisionImageData value.
                            imageLoader.displayImage(imageUri.toString(), detailImage, displayImageOptions);
                            imageLoader.displayImage(Utils.getString(jsonObject, "comparisionImageData"), comparedImage, displayImageOptions);
                            // Rows whose value the server returns as the not_provided text are
                            // hidden; otherwise a bold white label is followed by the value.
                            if (Utils.getString(jsonObject, "bankaccountno").equalsIgnoreCase(appFolio.getString(R.string.not_provided))) {
                                bankAccountText.setVisibility(View.GONE);
                            } else {
                                bankAccountText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.bank_acc_no) + ": </b></font> " + " " + Utils.getString(jsonObject, "bankaccountno")));
                            }
                            // The submitted name is read from the input field, not from the reply.
                            nameText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.submitted_name) + ": </b></font> " + " " + pensionerNameEdit.getText().toString().trim()));
                            if (Utils.getString(jsonObject, "ppoid").equalsIgnoreCase(appFolio.getString(R.string.not_provided))) {
                                ppoText.setVisibility(View.GONE);
                            } else {
                                ppoText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.ppo) + ": </b></font> " + " " + Utils.getString(jsonObject, "ppoid")));
                            }
                            try {
                                // This path takes the name from epic_name and hides the extra
                                // rows, while displayResult uses pensionername and shows them.
                                namePerPpoText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.name_as_per_ppoid) + ": </b></font> " + " " + Utils.getString(jsonObject, "epic_name")));
                                rootView.findViewById(R.id.extranamelayout).setVisibility(View.GONE);
                                rootView.findViewById(R.id.comparepiclayout).setVisibility(View.GONE);
                            } catch (Resources.NotFoundException e) {
                                TraceUtils.logException(e);
                            }

                            authenticatedOnText.setVisibility(View.GONE);
                            sectionOne.setVisibility(View.GONE);
                            sectionTwo.setVisibility(View.VISIBLE);
                        }


                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible restores the toolbar title.
        if (!hidden) {
            listener.onFragmentInteraction(appFolio.getString(R.string.submit_life_certificate), appFolio.getString(R.string.pensioner), false);

        }

    }

    @Override
    public void onStateChanged(UploadFile uploadFile) {
        super.onStateChanged(uploadFile);
        TraceUtils.logE("uploaded File Digital Service", uploadFile.toString());
        // Uploads still in progress and uploads finished after a cancel are both ignored, so the
        // progress dialog stays open until a completed, uncancelled state arrives.
        if (uploadFile.isCompleted() && !requestCancelled) {
            dismissProgress();
            // Keeping the id lets a later tap on proceed call verifyImage directly without
            // uploading the same image again.
            this.uploadedFileId = uploadFile.getFileId();
            verifyImage(this.uploadedFileId);
        }
    }

    public void startFaceCaptureActivity() {
        HVFaceConfig config = new HVFaceConfig();
        // The liveness mode comes from the fixed field. Data logging is on and the SDK's
        // instruction page is skipped.
        config.setLivenessMode(livenessMode);
        config.setFaceCaptureTitle(" Face capture  ");
        config.setShouldEnableDataLogging(true);
        config.setShouldShowInstructionPage(false);
        HyperSnapSDK.startUserSession(null);
        // The SDK returns the capture result through onFaceCaptureResult.
        HVFaceActivity.start(appFolio, config, this::onFaceCaptureResult);
        HyperSnapSDK.endUserSession();
    }

    private void populateProfileDetails() {
        pensionerTitle.setText(appFolio.getString(R.string.pensioner_acc_info));
        mobileEdit.setText(apiDao.getString("userMobileNumber", ""));
        // The arrow starts at 180 degrees, which marks the details section as expanded when the
        // screen opens.
        pensionerArrow.animate().setDuration(500).rotation(180.0f).start();
    }

    private void submitPensionDetails() {
        // The base address comes from the domain property. The Service and Action headers mark
        // this as the pension details fetch (action 4).
        String baseURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headerItem = APIConstants.getReqHeaders(appFolio);
        headerItem.setAttribute("Service", "PENSIONERS");
        headerItem.setAttribute("Action", "4");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerItem);
        httpPostTask.setContentType("application/json");
        JSONObject requestParams = new JSONObject();
        try {
            // tid is the current time in milliseconds, so each request carries a different value.
            requestParams.put("tid", "" + System.currentTimeMillis());
            requestParams.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestParams.put("channel", "ANDROID");
            requestParams.put("bankaccountno", bankAccountEdit.getText().toString().trim());
            // Both identifiers are sent even though the watchers leave only one of them filled;
            // the other is sent as an empty string.
            requestParams.put("ppoid", ppoEdit.getText().toString().trim());
            requestParams.put("pensionername", pensionerNameEdit.getText().toString().trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String postParams = requestParams.toString();
        httpPostTask.setConsiderMessage(true);
        // Code 1003 makes onFinish route the reply to the details branch.
        httpPostTask.userRequest(appFolio.getString(R.string.fetching_detilas), 1003, baseURL, postParams);
    }

    private boolean isFormValid() {
        // The checks run in order and stop at the first failure, so the user sees one message at a
        // time. The order is consent, then an identifier, then the mobile number, then the name.
        if (!consentCheckBox.isChecked()) {
            appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
            return false;
        } else if (TextUtils.isEmpty(ppoEdit.getText().toString().trim()) && TextUtils.isEmpty(bankAccountEdit.getText().toString().trim())) {
            appFolio.showToast(appFolio,appFolio.getString(R.string.pe_ppo));
            return false;
        } else if (!TextUtils.isEmpty(mobileEdit.getText().toString().trim()) && !Utils.isMobileNumberValid(mobileEdit.getText().toString().trim())) {
            mobileEdit.setError(appFolio.getString(R.string.prompt_mobile) + " " + appFolio.getString(R.string.invalid_str));
            mobileEdit.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(pensionerNameEdit.getText().toString().trim())) {
            pensionerNameEdit.setError(appFolio.getString(R.string.pensioner_name) + " " + appFolio.getString(R.string.required_str));
            pensionerNameEdit.requestFocus();
            return false;
        } else
            return true;
    }

    private boolean isConsentGiven() {
        // Service pensions need both service boxes and Family pensions need all three family
        // boxes. Any other value passes without a check.
        if (pensionType.equalsIgnoreCase("Service")) {
            if (!serviceConsentOne.isChecked() || !serviceConsentTwo.isChecked()) {
                appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
                return false;
            } else {
                return true;
            }
        } else if (pensionType.equalsIgnoreCase("Family")) {
            if (!familyConsentOne.isChecked() || !familyConsentTwo.isChecked() || !familyConsentThree.isChecked()) {
                appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    private void toggleConsent(View view) {
        consentCheckBox.setChecked(!consentCheckBox.isChecked());
    }

    /**
     * The parameters match the dialog callback used by checkAttemptLimit. The dialog is dismissed
     * before the fragment is replaced, so no open dialog is left behind.
     */
    private void restartAuthentication(AlertDialog dialog, int which) {
        dialog.dismiss();
        appFolio.clearOneFragmentBackStack();
        appFolio.replaceFragment(new Authentication(), "PensionerAuthentication");
    }

    private void openCertificate() {
        appFolio.replaceFragment(DigitalLifeCertificate.newInstance(certificateJson), "DigitalLifeCertificate");
    }

    private void showReceipt(JSONObject jsonObject, AlertDialog dialog) {
        // Fills the result section, then a Handler on the calling thread's looper opens the
        // certificate screen 5000 ms later.
        realTimeTitle.setText(appFolio.getString(R.string.receipt_str));
        displayResult(jsonObject);
        new Handler().postDelayed(this::openCertificate, 5000);

    }

    private void onImageCaptured(HVResponse capturedImage) {
        try {
            // A good capture resets the failure count and forgets the previous upload id, so the
            // next proceed uploads this new photo.
            attemptCount = 0;
            uploadedFileId = null;
            imageUploadText.setVisibility(View.GONE);
            // Proceed only becomes visible after a capture, and it is relabelled for submission.
            proceedButton.setText(appFolio.getString(R.string.submit));
            proceedButton.setVisibility(View.VISIBLE);
            captureButton.setText(appFolio.getString(R.string.edit_image));
            // The SDK's local path gets a file scheme prefix. The image loader can then display
            // it, and onClick can take the path back out with getPath for the upload.
            imageUri = Uri.parse("file:///" + capturedImage.getImageURI());
            imageLoader.displayImage(imageUri.toString(), profileImage, displayImageOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    private void onFaceCaptureResult(final HVError error, final HVResponse capturedImage) {
        // The API result is read before the error is checked.
        JSONObject apiResult = capturedImage.getApiResult();
        if (error == null) {
            // A capture counts as usable only when statusCode is 200, a result is present and it
            // parses to an object.
            if (com.galbevel.gotservices.utils.Utils.getString(apiResult, "statusCode").equalsIgnoreCase("200") && apiResult.has("result")) {
                JSONObject object = Utils.getJsonObj(com.galbevel.gotservices.utils.Utils.getString(apiResult, "result"));
                if (object != null) {

                    // A live value of no is a failed liveness check. The message is replaced with
                    // the live_fails text, and the count goes up.
                    if (object.optString("live").equalsIgnoreCase("no")) {
                        try {
                            apiResult.put("resDesc", appFolio.getString(R.string.live_fails));
                        } catch (JSONException e) {
                            TraceUtils.logThrowable(e);
                        }
                        attemptCount++;
                        // The message shows for attempts one to three only. On the fourth,
                        // checkAttemptLimit opens the restart dialog instead, so two dialogs never
                        // appear at once.
                        if (attemptCount < 4) {
                            appFolio.showResDescMsg(apiResult, "resDesc");
                        }
                        checkAttemptLimit();
                        return;
                    } else {
                        try {
                            // The image is applied 100 ms later through a Handler instead of
                            // directly inside the callback.
                            new Handler().postDelayed(() -> onImageCaptured(capturedImage), 100);
                        } catch (Exception e) {
                            TraceUtils.logThrowable(e);
                        }
                    }

                } else {
                    // An unparsable result, a status other than 200, and an SDK error all count as
                    // failed attempts without any message.
                    attemptCount++;
                    checkAttemptLimit();
                }
            } else {
                attemptCount++;
                checkAttemptLimit();
            }
        } else {
            attemptCount++;
            checkAttemptLimit();
        }
    }


    private void verifyImage(String uploadedFileId) {
        String baseURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headerItem = APIConstants.getReqHeaders(appFolio);
        headerItem.setAttribute("Service", "PENSIONERS");
        // Action 5 marks this as the verification call, and code 1002 routes the reply in
        // onFinish.
        headerItem.setAttribute("Action", "5");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerItem);
        httpPostTask.setContentType("application/json");
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("tid", "" + System.currentTimeMillis());
            requestParams.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestParams.put("channel", "ANDROID");
            // The uploaded file id is sent in place of the image bytes.
            requestParams.put("imageData", uploadedFileId);
            requestParams.put("bankaccountno", bankAccountEdit.getText().toString().trim());
            requestParams.put("ppoid", ppoEdit.getText().toString().trim());
            // The user's own inputs go under input keys. pensionername and crn come from the
            // stored fetch reply, so a successful fetch must have run first.
            requestParams.put("inputname", pensionerNameEdit.getText().toString().trim());
            requestParams.put("inputmobileno", mobileEdit.getText().toString().trim());
            requestParams.put("pensionername", pensionDetailsJson.optString("pensionername"));
            requestParams.put("crn", pensionDetailsJson.optString("crn"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postParams = requestParams.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(appFolio.getString(R.string.verifing), 1002, baseURL, postParams);
    }

    private void showMatchResults(JSONObject jsonObject) {
        // Liveness is always shown as matched, because only captures that pass the liveness check
        // reach upload.
        livenessText.setText(appFolio.getString(R.string.matched));
        demographText.setText(jsonObject.optString("dgmatchdesc"));
        photoMatchText.setText(jsonObject.optString("photomatchdesc"));
        livenessImage.setImageResource(R.drawable.ic_success);
        // Each check gets a success or failure icon. Any status other than MATCHED, including a
        // missing one, shows failure.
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
            overallText.setText(appFolio.getString(R.string.vs));
            overallImage.setImageResource(R.drawable.success_pensioner);
        } else {
            overallText.setText(appFolio.getString(R.string.vu));
            overallImage.setImageResource(R.drawable.failure_pensioner);
        }

        // The images value is parsed from its string form and handed to the list.
        JSONArray imageArray = Utils.getJsonArray(jsonObject.optString("images"));
        setupPhotoList(photoRecyclerView, imageArray);
    }

    // After four failed capture attempts the user is offered to restart the flow
    private void checkAttemptLimit() {
        // Using >= means a fifth or later failure also reopens the restart dialog.
        if (attemptCount >= 4) {
            Dialogs.showInformationDialogSingle(appFolio, this::restartAuthentication);
        }
    }

    private void setupPhotoList(RecyclerView list, JSONArray imageArray) {
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(appFolio));
        list.addItemDecoration(new SimpleDividerItemDecoration(appFolio));
        // For a null or empty array, only the no-data text is shown and the list's visibility is
        // left as it was.
        if (imageArray != null && imageArray.length() > 0) {
            PensionerPhotoAdapter adapter = new PensionerPhotoAdapter(appFolio);
            adapter.setItems(imageArray);
            list.setAdapter(adapter);
            photoRecyclerView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    private void showSuccessDialog(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Financial year runs from April to March, shown as e.g. "2023-24"
            Calendar calendar = Calendar.getInstance();
            int startYear, endYear;
            // Calendar.MONTH is zero-based, so a value above 2 means April or later. In May 2024
            // the month is 4, giving 2024 and 2025. In January 2024 the month is 0, giving 2023
            // and 2024.
            int month = calendar.get(Calendar.MONTH);
            if (month > 2) {
                startYear = calendar.get(Calendar.YEAR);
                endYear = calendar.get(Calendar.YEAR) + 1;
            } else {
                startYear = (calendar.get(Calendar.YEAR)) - 1;
                endYear = calendar.get(Calendar.YEAR);
            }
            // Subtracting 2000 leaves the two-digit end year. For example, 2025 becomes 25, so the
            // label reads 2024-25.
            endYear = endYear - 2000;
            String year = startYear + "-" + endYear;
            // A non-empty dlcyear from the certificate reply takes priority over the computed
            // year. The dialog's callback runs showReceipt with the same reply.
            Dialogs.showSuccessDialog(appFolio, appFolio.getString(R.string.autentication_done, new Object[]{!Utils.getString(certificateJson, "dlcyear").equals("") ? Utils.getString(certificateJson, "dlcyear") : year}), dialog -> showReceipt(jsonObject, dialog), 10000);
        }

    }

    private void displayResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Swaps the input section for the result section and hides the error status card that
            // the failure branches use.
            sectionOne.setVisibility(View.GONE);
            sectionTwo.setVisibility(View.VISIBLE);
            statusCard.setVisibility(View.GONE);
            imageLoader.displayImage(imageUri.toString(), detailImage, displayImageOptions);
            imageLoader.displayImage(Utils.getString(jsonObject, "comparisionImageData"), comparedImage, displayImageOptions);
            if (Utils.getString(jsonObject, "bankaccountno").equalsIgnoreCase(appFolio.getString(R.string.not_provided))) {
                bankAccountText.setVisibility(View.GONE);
            } else {
                bankAccountText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.bank_acc_no) + ": </b></font> " + " " + Utils.getString(jsonObject, "bankaccountno")));
            }
            nameText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.submitted_name) + ": </b></font> " + " " + pensionerNameEdit.getText().toString().trim()));
            if (Utils.getString(jsonObject, "ppoid").equalsIgnoreCase(appFolio.getString(R.string.not_provided))) {
                ppoText.setVisibility(View.GONE);
            } else {
                ppoText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.ppo) + ": </b></font> " + " " + Utils.getString(jsonObject, "ppoid")));
            }
            try {
                // The success view uses the reply's pensionername and shows the extra name and
                // comparison rows that the failure paths hide.
                namePerPpoText.setText(Html.fromHtml("<font color=" + appFolio.getResources().getColor(R.color.white) + "><b>" + appFolio.getString(R.string.name_as_per_ppoid) + ": </b></font> " + " " + Utils.getString(jsonObject, "pensionername")));
                rootView.findViewById(R.id.extranamelayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.comparepiclayout).setVisibility(View.VISIBLE);
            } catch (Resources.NotFoundException e) {
                TraceUtils.logException(e);
            }
            authenticatedOnText.setVisibility(View.VISIBLE);
            // The authentication time is inserted into the authenticated_on text exactly as the
            // reply gives it.
            authenticatedOnText.setText(appFolio.getString(R.string.authenticated_on, new Object[]{Utils.getString(jsonObject, "authenticatedOn")}));
            showMatchResults(jsonObject);
        }
    }


}
