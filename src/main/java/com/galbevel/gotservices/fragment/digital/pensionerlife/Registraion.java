/*
 * Runs the pensioner registration screen as a sequence of signed JSON POST requests and a face
 * capture. A successful pension-details lookup stores pensionerDetails, sets pensionType and
 * decides whether the voter section shows. The applicant step is then validated and a live face
 * capture sets imageUri. Proceed uploads that image, and the returned file id feeds
 * submitRegistration. Every server reply comes back through onFinish and is routed by the request
 * code passed to userRequest: 1004 loads the constituency list, 1003 loads pension details, and
 * 1002 handles the registration result. submitRegistration reads pensionerDetails, which only a
 * "000" reply to 1003 sets, so that lookup has to succeed first.
 */
package com.galbevel.gotservices.fragment.digital.pensionerlife;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.adapter.PlaceSearchAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration fragment; Parent supplies requestCancelled, showProgress, dismissProgress and
 * checkPermission used below, and the click, HTTP and upload callbacks this class overrides.
 */
public class Registraion extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {

    /**
     * Request code handed to checkPermission for the camera; capture starts only when that call
     * returns 1.
     */
    public static final int CAMERA_PERMISION = 8971;
    private TextView detailsNameText, detailsFatherNameText, detailsMobileText, detailsAddressText, detailsAgeText, statusText, refNoText, refDateText;
    private Button proceedButton, captureButton;
    private TextView realTimeTitleText;
    private TextView imageUploadText;
    private TextView demographText, overallText, livenessText, photoMatchText;
    private ImageView detailImage, statusImage;
    private ImageView epicPhotoImage;
    private CardView detailsCard, statusCard, refIdCard;
    private ImageView profileImage;
    private ImageView basicArrow, captureArrow;
    private ImageView livenessImage, demographImage, photoMatchImage, overallImage;
    private LinearLayout captureLayout;
    private RelativeLayout captureInner;
    private View rootView;
    private final boolean enabled = true;
    private EditText nameEdit;
    private EditText ppoEdit, bankAccountEdit;
    private EditText voterIdEdit;
    private AutoCompleteTextView constituencyEdit;
    private CheckBox serviceConsentOne, serviceConsentTwo;
    private CheckBox familyConsentOne, familyConsentTwo, familyConsentThree;
    private CheckBox consentCheckBox;
    private LinearLayout serviceConsentLayout, familyConsentLayout;
    private LinearLayout pensionerInner;
    private LinearLayout basicInnerLayout;
    private LinearLayout voterLayout;
    private LinearLayout basicLayout;
    private LinearLayout layoutOne;
    private LinearLayout layoutTwo;
    private LinearLayout successStatusLayout;
    /**
     * Shared display options so the capture preview, the receipt photo and the voter photo all use
     * the same placeholder and caching.
     */
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    /**
     * Set only by displayCapturedImage. The upload reads its path and the result screens load it
     * again, so those paths need a completed live capture first.
     */
    private Uri imageUri;
    /**
     * Full "000" reply from the pension-details request; submitRegistration reads crn and
     * pensionername from it.
     */
    private JSONObject pensionerDetails;
    private SpinnerCallback spinnerCallback;
    /**
     * File id from the last finished upload. A non-empty value lets proceed skip the upload and
     * submit straight away.
     */
    private String uploadedFileId;
    private TAppFolio appActivity;
    /**
     * Liveness mode applied to every face capture started by startFaceCaptureActivity.
     */
    private final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    /**
     * Holds the pensionType string from a 1003 reply when it is Service or Family;
     * validateApplicant picks its consent checkboxes from it.
     */
    private String pensionType;
    private ImageView pensionerArrow;
    private Button pensionDetailsButton;
    private OnFragmentInteractionListener interactionListener;
    /**
     * Failed liveness attempts since the last live capture; the reset dialog appears once it
     * reaches 4.
     */
    private int livenessFailCount = 0;
    private EditText mobileEdit;
    private final Utils utils = new Utils();
    private APIDao apiDao;
    /**
     * Constituency objects, each with name and id, from the 1004 reply or the stored copy; the
     * focus check matches typed text against it.
     */
    private JSONArray constituencies;

    /**
     * Requests the constituency list with Action 7. The reply is handled in onFinish case 1004,
     * which also saves it under the constuiencyList key.
     */
    private void fetchAssemblyList() {
        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(appActivity);
        item.setAttribute("Service", "PENSIONERS");
        item.setAttribute("Action", "7");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        httpPostTask.setContentType("application/json");
        JSONObject object = new JSONObject();
        try {
            // tid is the current time in milliseconds sent as a string, for example
            // "1700000000000".
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestData = object.toString();
        httpPostTask.setConsiderMessage(true);
        // Progress is turned off so this list load runs without blocking the screen, unlike the
        // other two requests.
        httpPostTask.disableProgress();
        httpPostTask.userRequest(appActivity.getString(R.string.fetching_detilas), 1004, url, requestData);
    }

    /**
     * Looks up the pensioner by bank account or PPO with Action 1. The reply is handled in
     * onFinish case 1003, which unlocks the applicant step.
     */
    private void fetchPensionDetails() {
        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(appActivity);
        item.setAttribute("Service", "PENSIONERS");
        item.setAttribute("Action", "1");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        httpPostTask.setContentType("application/json");
        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            // Both fields are sent as typed after trimming; an empty one goes as "".
            object.put("bankaccountno", bankAccountEdit.getText().toString().trim());
            object.put("ppoid", ppoEdit.getText().toString().trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestData = object.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(appActivity.getString(R.string.fetching_detilas), 1003, url, requestData);
    }

    /**
     * Gate for the applicant step. It checks the consent boxes for the pension type, then the
     * name, then the voter fields when they are shown.
     */
    private boolean validateApplicant() {
        // Clearing focus first runs onConstituencyFocusChange. That empties the field when the
        // typed text matches no known constituency, so the empty check below catches names that
        // are not in the list. For example, "Xyz" is cleared and the required error is shown.
        constituencyEdit.clearFocus();
        // Only Service and Family have consent boxes; any other type skips straight to the name
        // check.
        if (pensionType.equalsIgnoreCase("Service")) {
            if (!serviceConsentOne.isChecked()) {
                appActivity.showResDescMsg(appActivity.getString(R.string.consent_missed), false);
                return false;
            }
            if (!serviceConsentTwo.isChecked()) {
                appActivity.showResDescMsg(appActivity.getString(R.string.consent_missed), false);
                return false;
            }
        } else if (pensionType.equalsIgnoreCase("Family")) {
            if (!familyConsentOne.isChecked()) {
                appActivity.showResDescMsg(appActivity.getString(R.string.consent_missed), false);
                return false;
            }
            if (!familyConsentTwo.isChecked()) {
                appActivity.showResDescMsg(appActivity.getString(R.string.consent_missed), false);
                return false;
            }
            if (!familyConsentThree.isChecked()) {
                appActivity.showResDescMsg(appActivity.getString(R.string.consent_missed), false);
                return false;
            }
        }

        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            nameEdit.setError(appActivity.getString(R.string.name) + " " + appActivity.getString(R.string.required_str));
            nameEdit.requestFocus();
            return false;
        }
        // The voter section is shown only when the 1003 reply did not report an image present, so
        // these two fields are required only then.
        if (voterLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(voterIdEdit.getText().toString().trim())) {
                voterIdEdit.requestFocus();
                voterIdEdit.setError(appActivity.getString(R.string.voter_id_n) + " " + appActivity.getString(R.string.required_str));
                return false;
            }

            if (TextUtils.isEmpty(constituencyEdit.getText().toString().trim())) {
                constituencyEdit.requestFocus();
                constituencyEdit.setError(appActivity.getString(R.string.assem_const_name_name) + " " + appActivity.getString(R.string.required_str));
                return false;
            }
        }


        return true;
    }

    /**
     * Gate for fetching pension details. Consent is required, PPO or bank account must be
     * non-empty, and mobile is optional but must pass Utils.isMobileNumberValid when present.
     */
    private boolean validatePensionDetails() {
        // The consent error is a dialog message, the PPO/bank error is a toast, and the mobile
        // error sits on the field itself.
        if (!consentCheckBox.isChecked()) {
            appActivity.showResDescMsg(appActivity.getString(R.string.consent_missed), false);
            return false;
        }


        if (TextUtils.isEmpty(ppoEdit.getText().toString().trim()) && TextUtils.isEmpty(bankAccountEdit.getText().toString().trim())) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.pe_ppo));
            return false;
        }
        // An empty mobile passes; a non-empty value such as "98" must satisfy
        // Utils.isMobileNumberValid.
        if (!TextUtils.isEmpty(mobileEdit.getText().toString().trim()) && !Utils.isMobileNumberValid(mobileEdit.getText().toString().trim())) {
            mobileEdit.setError(appActivity.getString(R.string.prompt_mobile) + " " + appActivity.getString(R.string.invalid_str));
            mobileEdit.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The host activity has to be both a TAppFolio and an OnFragmentInteractionListener, or these
     * casts throw ClassCastException when the fragment attaches.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.appActivity = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Lets a tap anywhere on the consent row flip the checkbox; the view argument is not used.
     */
    private void toggleConsent(View view) {
        consentCheckBox.setChecked(!consentCheckBox.isChecked());
    }

    /**
     * When focus leaves, typed text is matched to a constituency name ignoring case, and the
     * match's id goes into the tag that submitRegistration sends. No match clears both text and
     * tag. With no list loaded, the text and tag are left as they are. An entry that is not an
     * object is logged and skipped.
     */
    private void onConstituencyFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {

            final String city = constituencyEdit.getText().toString().trim();

            if (!TextUtils.isEmpty(city)) {
                if (constituencies != null && constituencies.length() > 0) {
                    for (int i = 0; i < constituencies.length(); i++) {
                        try {
                            JSONObject object = constituencies.getJSONObject(i);
                            if (object.optString("name").equalsIgnoreCase(city)) {
                                constituencyEdit.setTag(object.optString("id"));
                                return;
                            }
                        } catch (JSONException e) {
                            TraceUtils.logException(e);
                        }
                    }
                    constituencyEdit.setText("");
                    constituencyEdit.setTag("");
                }
            }
        }
    }

    /**
     * Prefills mobile from the stored user number, or leaves it empty when none is stored.
     */
    private void populateProfileDetails() {
        mobileEdit.setText(apiDao.getString("userMobileNumber", ""));
    }

    /**
     * Called by PlaceSearchAdapter when a suggestion is picked. It sets the same text and id tag
     * that the focus check would set, then closes the dropdown.
     */
    private void onConstituencySelected(HashMap<String, String> obj, int position) {
        final String name = String.format("%s", obj.get("name"));
        constituencyEdit.setText(name);
        constituencyEdit.setTag(obj.get("id"));
        constituencyEdit.dismissDropDown();
    }

    /**
     * Builds the screen, wires listeners and starts the constituency load. It also restores a
     * stored constituency list when one exists.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflating so the layout's strings resolve in the user's
        // chosen language index.
        String lang_locale[] = appActivity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appActivity, lang_locale[APIDao.getInstance(appActivity).getLocaleIndex()]);

        rootView = inflater.inflate(R.layout.fragment_pensioner_registration, container, false);
        apiDao = APIDao.getInstance(appActivity);
        setHasOptionsMenu(true);
        spinnerCallback = this;
        // Reset so a later upload completion is acted on in onStateChanged.
        requestCancelled = false;
        final LinearLayout consentLayout = rootView.findViewById(R.id.llConcent);
        final RelativeLayout pensionerLayout = rootView.findViewById(R.id.pensionerTxtRL);
        pensionerArrow = rootView.findViewById(R.id.pensionerArrow);
        bankAccountEdit = rootView.findViewById(R.id.bankAccEdt);
        ppoEdit = rootView.findViewById(R.id.ppoEdt);
        pensionDetailsButton = rootView.findViewById(R.id.btnPensionDetails);
        pensionerInner = rootView.findViewById(R.id.llPensionerInner);
        Button resetButton = rootView.findViewById(R.id.btnResetDetails);
        resetButton.setOnClickListener(this);
        pensionDetailsButton.setOnClickListener(this);
        pensionerLayout.setOnClickListener(this);
        Button regStatus = rootView.findViewById(R.id.btnRegNavigation);
        regStatus.setOnClickListener(this);
        basicLayout = rootView.findViewById(R.id.basicLL);
        familyConsentLayout = rootView.findViewById(R.id.familyConsentLL);
        serviceConsentLayout = rootView.findViewById(R.id.servicepenConsentLL);
        voterIdEdit = rootView.findViewById(R.id.voterIdEdt);
        // This local header row shadows the basicLayout field. The click listener set further down
        // goes on this header, while the field is the section that case 1003 expands.
        final RelativeLayout basicLayout = rootView.findViewById(R.id.applicantTxtRL);
        basicInnerLayout = rootView.findViewById(R.id.llBasicInner);
        basicArrow = rootView.findViewById(R.id.basicArrow);
        consentCheckBox = rootView.findViewById(R.id.cbConcent);
        familyConsentOne = rootView.findViewById(R.id.cbFamilyConcent_one);
        familyConsentTwo = rootView.findViewById(R.id.cbFamilyConcent_two);
        familyConsentThree = rootView.findViewById(R.id.cbFamilyConcent_three);
        serviceConsentOne = rootView.findViewById(R.id.cbServiceConcent_one);
        serviceConsentTwo = rootView.findViewById(R.id.cbServiceConcent_two);
        // Registered with its own lambda instead of the shared onClick dispatcher.
        consentLayout.setOnClickListener(view -> toggleConsent(view));
        voterLayout = rootView.findViewById(R.id.voterLL);
        RelativeLayout captureTxtRL = rootView.findViewById(R.id.captureTxtRL);
        captureInner = rootView.findViewById(R.id.llCaptureInner);
        captureArrow = rootView.findViewById(R.id.captureArrow);
        statusImage = rootView.findViewById(R.id.statusImg);
        successStatusLayout = rootView.findViewById(R.id.successStatusLL);
        refIdCard = rootView.findViewById(R.id.cvrefidLL);
        demographText = rootView.findViewById(R.id.lTxt);
        overallText = rootView.findViewById(R.id.dTxt);
        livenessText = rootView.findViewById(R.id.oTxt);
        photoMatchText = rootView.findViewById(R.id.pTxt);
        livenessImage = rootView.findViewById(R.id.imgLiveness);
        demographImage = rootView.findViewById(R.id.imgDemograph);
        photoMatchImage = rootView.findViewById(R.id.imgphotoMatch);
        overallImage = rootView.findViewById(R.id.imgOverall);
        refNoText = rootView.findViewById(R.id.tvRefNo);
        refDateText = rootView.findViewById(R.id.tvRefDate);
        captureLayout = rootView.findViewById(R.id.captureLL);
        constituencyEdit = rootView.findViewById(R.id.constituencyEdt);
        Spinner assemblySpinner = rootView.findViewById(R.id.assemblySpinner);
        assemblySpinner.setTag("assemblySpinner");
        assemblySpinner.setOnItemSelectedListener(this);
        // Static entries from resources; onItemSelected does nothing with the choice.
        ArrayList<String> listofAssemblies = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.array_select_constuaiency)));
        Utils.setSpinnerValues(appActivity, assemblySpinner, listofAssemblies);
        profileImage = rootView.findViewById(R.id.profileImg);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
        // for photos that need no transparency.
        displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_icon).showImageForEmptyUri(R.drawable.ic_default_icon).showImageOnFail(R.drawable.ic_default_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(appActivity));
        nameEdit = rootView.findViewById(R.id.nameET);
        imageUploadText = rootView.findViewById(R.id.imageUploadTxt);
        layoutOne = rootView.findViewById(R.id.llOne);
        layoutTwo = rootView.findViewById(R.id.llTwo);
        statusText = rootView.findViewById(R.id.statusTxt);
        realTimeTitleText = rootView.findViewById(R.id.titleRealTime);

        mobileEdit = rootView.findViewById(R.id.mobileUserEdt);
        detailsNameText = rootView.findViewById(R.id.tvDetailsName);
        detailsFatherNameText = rootView.findViewById(R.id.tvDetailsFatherName);
        detailsAgeText = rootView.findViewById(R.id.tvDetailsAge);
        detailsMobileText = rootView.findViewById(R.id.tvDetailsMobile);
        detailsAddressText = rootView.findViewById(R.id.tvDetailsAddress);
        detailImage = rootView.findViewById(R.id.detailImg);
        epicPhotoImage = rootView.findViewById(R.id.detailImg1);
        detailsCard = rootView.findViewById(R.id.cvDetails);
        statusCard = rootView.findViewById(R.id.satusCv);
        proceedButton = rootView.findViewById(R.id.proceedBtnGlobal);
        Button basicDetails = rootView.findViewById(R.id.btnApplicantDetails);
        captureButton = rootView.findViewById(R.id.cd_capture);
        basicDetails.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        captureTxtRL.setOnClickListener(this);
        basicLayout.setOnClickListener(this);

        // Rotation 180 marks an expanded section and 0 a collapsed one, matching the toggles in
        // onClick.
        pensionerArrow.animate().setDuration(500).rotation(180).start();
        populateProfileDetails();
        fetchAssemblyList();
        appActivity.createPrequisitesAndDescriptionLayout(rootView, this, 134, appActivity.getString(R.string.registration), true);


        // When the bank account text changes while PPO holds text, PPO is emptied. The setText
        // fires the PPO watcher below in turn.
        bankAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(ppoEdit.getText().toString().trim())) {
                    ppoEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Mirror of the bank watcher: a PPO edit empties the bank account field when it holds
        // text.
        ppoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(bankAccountEdit.getText().toString().trim())) {
                    bankAccountEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The stored list is written by onFinish case 1004. When one exists, the adapter is built
        // from it immediately, without waiting for the network.
        String savedValue = apiDao.getString("constuiencyList", "");
        if(TextUtils.isEmpty(savedValue)) {
            fetchAssemblyList();
        } else {
            setupConstituencyAdapter(Utils.getJsonArray(savedValue));
        }

        // Focus loss validates the typed constituency against the loaded list.
        constituencyEdit.setOnFocusChangeListener((view, b) -> onConstituencyFocusChange(view, b));

        return rootView;
    }

    /**
     * Success-dialog callback that switches the title to receipt, fills the details, and shows the
     * comparison block that the error paths hide; the dialog argument is not used.
     */
    private void showReceiptDetails(JSONObject object, AlertDialog alertDialog) {
        realTimeTitleText.setText(appActivity.getString(R.string.receipt_str));
        showRegistrationDetails(object);
        rootView.findViewById(R.id.comparedLayout).setVisibility(View.VISIBLE);

    }

    /**
     * Dismisses the dialog and replaces this screen with a fresh instance. All fields, the fail
     * count, the upload id and the fetched details start over.
     */
    private void resetRegistration(AlertDialog sender, int which) {
        sender.dismiss();
        appActivity.clearOneFragmentBackStack();
        appActivity.replaceFragment(new Registraion(), "PensionerRegistraion");
    }

    /**
     * Shows the reset dialog from the 4th failed attempt on. For example, counts 1 to 3 only show
     * a message, and count 4 shows the dialog.
     */
    private void showRetryDialogIfExhausted() {
        if (livenessFailCount >= 4) {
            Dialogs.showInformationDialogSingle(appActivity, (sender, which) -> resetRegistration(sender, which));
        }
    }

    /**
     * Runs after a live capture. It switches the proceed button to submit mode and previews the
     * captured file. Each new capture clears uploadedFileId, so proceed uploads the new image.
     */
    private void displayCapturedImage(HVResponse response) {
        try {
            livenessFailCount = 0;
            uploadedFileId = null;
            imageUploadText.setVisibility(View.GONE);
            proceedButton.setText(appActivity.getString(R.string.submit));
            proceedButton.setVisibility(View.VISIBLE);
            captureButton.setText(appActivity.getString(R.string.edit_image));
            // The SDK's image path is turned into a file URI. The loader displays it here, and
            // getPath later returns the local path for upload.
            imageUri = Uri.parse("file:///" + response.getImageURI());
            imageLoader.displayImage(imageUri.toString(), profileImage, displayImageOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Face-capture callback. A capture counts as live only when error is null, statusCode is
     * "200", result parses to an object, and its live value is not "no". Every other outcome
     * raises livenessFailCount.
     */
    private void handleLivenessResult(HVError error, HVResponse response) {
        JSONObject object = response.getApiResult();

        if (error == null) {
            boolean isLive = false;
            if (Utils.getString(object, "statusCode").equalsIgnoreCase("200") && object.has("result")) {
                final JSONObject jsonObject = Utils.getJsonObj(Utils.getString(object, "result"));
                if (jsonObject != null) {
                    // Any value other than "no" counts as live, including a missing key, because
                    // optString returns "" for it. For example, "yes" gives live and "NO" gives
                    // not live.
                    isLive = !jsonObject.optString("live").equalsIgnoreCase("no") ? true : false;
                    if (!isLive) {
                        try {
                            // resDesc is replaced with the localized failure text so
                            // showResDescMsg shows that instead of the server wording.
                            object.put("resDesc", appActivity.getString(R.string.live_fails));
                        } catch (JSONException e) {
                            TraceUtils.logThrowable(e);
                        }
                        ++livenessFailCount;
                        // Below 4 the message is shown; at 4 and above only the reset dialog from
                        // showRetryDialogIfExhausted appears.
                        if (livenessFailCount < 4) {
                            appActivity.showResDescMsg(object, "resDesc");
                        }

                        showRetryDialogIfExhausted();
                    } else {
                        try {
                            // The preview update is posted 100 ms later on the looper of the
                            // thread running this callback.
                            new android.os.Handler().postDelayed(() -> displayCapturedImage(response), 100);
                        } catch (Exception e) {
                            TraceUtils.logThrowable(e);
                        }
                    }

                } else {
                    ++livenessFailCount;
                    showRetryDialogIfExhausted();
                    return;
                }
            } else {
                ++livenessFailCount;
                showRetryDialogIfExhausted();
                return;
            }
        } else {

            ++livenessFailCount;
            showRetryDialogIfExhausted();
        }
    }

    /**
     * Configures the face capture without an instruction page and launches it. The outcome arrives
     * later through handleLivenessResult.
     */
    public void startFaceCaptureActivity() {
        HVFaceConfig config = new HVFaceConfig();
        config.setLivenessMode(livenessMode);
        config.setFaceCaptureTitle(" Face capture  ");
        config.setShouldEnableDataLogging(true);
        config.setShouldShowInstructionPage(false);
        // The SDK session is opened with no user id just before launch and closed once start
        // returns.
        HyperSnapSDK.startUserSession((String) null);
        HVFaceActivity.start(appActivity, config, (error, response) -> handleLivenessResult(error, response));
        HyperSnapSDK.endUserSession();
    }

    /**
     * A null or empty array leaves both constituencies and the adapter unchanged. Otherwise the
     * array is stored and each object entry becomes a name/id map for the suggestion adapter.
     */
    private void setupConstituencyAdapter(JSONArray adapterArray) {
        if (adapterArray != null) {
            if (adapterArray.length() > 0) {
                constituencies = adapterArray;
                ArrayList<HashMap<String, String>> array = new ArrayList<>();
                for (int i = 0; i < adapterArray.length(); i++) {
                    JSONObject object = adapterArray.optJSONObject(i);
                    if (object != null) {
                        HashMap<String, String> mp = new HashMap<>();
                        mp.put("name", object.optString("name"));
                        mp.put("id", object.optString("id"));
                        array.add(mp);
                    }
                }

                // Suggestions appear only after 2 characters have been typed.
                constituencyEdit.setThreshold(2);
                final PlaceSearchAdapter adapter = new PlaceSearchAdapter(appActivity, R.layout.item_search_spinner, array, constituencyEdit, (obj, position) -> onConstituencySelected(obj, position));
                constituencyEdit.setAdapter(adapter);
            }
        }
    }

    /**
     * Sends the registration with Action 2; imageData carries the uploaded file id, not image
     * bytes. The reply is handled in onFinish case 1002.
     */
    private void submitRegistration(String imageData) {
        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(appActivity);
        item.setAttribute("Service", "PENSIONERS");
        item.setAttribute("Action", "2");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        httpPostTask.setContentType("application/json");
        JSONObject object = new JSONObject();

        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("imageData", imageData);
            object.put("bankaccountno", bankAccountEdit.getText().toString().trim());
            // crn and pensionername come from the stored 1003 reply, so pensionerDetails has to be
            // set by this point.
            object.put("crn", pensionerDetails.optString("crn"));
            object.put("pensionername", pensionerDetails.optString("pensionername"));
            object.put("inputname", nameEdit.getText().toString().trim());
            // The voter ID and constituency tag are sent only while the voter section is visible;
            // otherwise empty strings are sent.
            object.put("epicno", voterLayout.getVisibility() == View.VISIBLE ? voterIdEdit.getText().toString().trim() : "");
            object.put("inputmobileno", mobileEdit.getText().toString().trim());
            object.put("epicacno", voterLayout.getVisibility() == View.VISIBLE ? constituencyEdit.getTag() : "");
            object.put("ppoid", ppoEdit.getText().toString().trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestData = object.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(appActivity.getString(R.string.verifing), 1002, url, requestData);
    }

    /**
     * Sets the result icons from the server statuses. Each status is compared with "MATCHED"
     * ignoring case, and any other value, including a missing one, gets the failure icon. The
     * liveness icon is set to success without any check.
     */
    private void showMatchResults(JSONObject object) {
        demographText.setText(appActivity.getString(R.string.matched));
        overallText.setText(object.optString("dgmatchdesc"));
        photoMatchText.setText(object.optString("photomatchdesc"));
        livenessImage.setImageResource(R.drawable.ic_success);

        if (object.optString("dgmatchstatus").equalsIgnoreCase(("MATCHED"))) {
            demographImage.setImageResource(R.drawable.ic_success);
        } else {
            demographImage.setImageResource(R.drawable.ic_failure);
        }

        if (object.optString("photomatchstatus").equalsIgnoreCase(("MATCHED"))) {
            photoMatchImage.setImageResource(R.drawable.ic_success);
        } else {
            photoMatchImage.setImageResource(R.drawable.ic_failure);
        }

        if (object.optString("overallmatchstatus").equalsIgnoreCase(("MATCHED"))) {
            livenessText.setText(appActivity.getString(R.string.vs));
            overallImage.setImageResource(R.drawable.success_pensioner);
        } else {
            livenessText.setText(appActivity.getString(R.string.vu));
            overallImage.setImageResource(R.drawable.failure_pensioner);
        }
    }

    /**
     * A null reply shows nothing. Otherwise the success dialog's callback leads to
     * showReceiptDetails with the same reply.
     */
    private void showSuccessDialog(JSONObject object) {
        if (object != null) {
            Dialogs.showSuccessDialog(appActivity, appActivity.getString(R.string.registation_done), alertDialog -> showReceiptDetails(object, alertDialog), 10000);
        }
    }

    /**
     * Swaps the entry layout for the result layout and fills it from the reply. A value equal to
     * the localized not_provided text hides its row instead of showing that text.
     */
    private void showRegistrationDetails(JSONObject object) {
        if (object != null) {
            layoutOne.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.VISIBLE);
            statusCard.setVisibility(View.GONE);
            successStatusLayout.setVisibility(View.VISIBLE);
            // Loads the captured photo again, so imageUri must be set, which only a live capture
            // does.
            imageLoader.displayImage(imageUri.toString(), detailImage, displayImageOptions);

            if (Utils.getString(object, "bankaccountno").equalsIgnoreCase(appActivity.getString(R.string.not_provided))) {
                detailsNameText.setVisibility(View.GONE);
            } else {
                detailsNameText.setText(Utils.getString(object, "bankaccountno"));
            }

            if (Utils.getString(object, "epicno").equalsIgnoreCase(appActivity.getString(R.string.not_provided))) {
                detailsMobileText.setVisibility(View.GONE);

            }else {
                detailsMobileText.setVisibility(View.GONE);
            }

            detailsFatherNameText.setText(Html.fromHtml("<font color=" + appActivity.getResources().getColor(R.color.white) + "><b>" +
                    appActivity.getString(R.string.name) + ": </b></font>  " + nameEdit.getText().toString().trim()));

            if (Utils.getString(object, "ppoid").equalsIgnoreCase(appActivity.getString(R.string.not_provided))) {
                detailsAddressText.setVisibility(View.GONE);

            } else {
                detailsAddressText.setText(Html.fromHtml("<font color=" + appActivity.getResources().getColor(R.color.white) + "><b>" +
                        appActivity.getString(R.string.ppo) + ": </b></font>  " + object.optString("ppoid")));
            }
            // The voter name, pensioner name and voter photo URL are wrapped together, so a
            // failure here is logged and the reference fields below still fill.
            try {
                ((TextView) rootView.findViewById(R.id.tvVoterName)).setText(object.optString("epic_name"));
                ((TextView) rootView.findViewById(R.id.tvppoidName)).setText(object.optString("pensionername"));
                imageLoader.displayImage(object.optString("epic_photo"), epicPhotoImage, displayImageOptions);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
            detailsAgeText.setVisibility(View.GONE);
            // This acknowledgement number is what btnRegNavigation later passes to the status
            // check as refNo.
            refNoText.setText(Utils.getString(object, "ackno"));
            refDateText.setText(Utils.getString(object, "refdate"));
            showMatchResults(object);
        }
    }

    /**
     * Sets the toolbar title through the host listener and records the screen view for analytics.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(appActivity.getString(R.string.registration), appActivity.getString(R.string.pensioner), false);
        AppAnalytic.getInstance(appActivity).analyticScreen(appActivity,appActivity.getString(R.string.registration) );
    }

    /**
     * Single dispatcher for every button and header wired with this. It hides the keyboard first
     * and logs any exception, so a failing branch does not crash the screen.
     */
    @Override
    public void onClick(View v) {
        try {
            appActivity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.btnRegNavigation) {
                RegistraionStatusCheck registraionStatusCheck = new RegistraionStatusCheck();
                Bundle data = new Bundle();
                // Before a registration succeeds, refNoText holds whatever the layout set, so the
                // status screen may get an empty refNo.
                data.putString("refNo", refNoText.getText().toString().trim());
                registraionStatusCheck.setArguments(data);
                appActivity.replaceFragment(registraionStatusCheck, "PensionerRegistraionStatusCheck");
            } else if (id == R.id.btnResetDetails) {
                appActivity.clearOneFragmentBackStack();
                appActivity.replaceFragment(new Registraion(), "PensionerRegistraion");
            } else if (id == R.id.btnPensionDetails) {
                if (constituencies == null || constituencies.length() <= 0) {
                    fetchAssemblyList();
                }
                if (validatePensionDetails()) {
                    fetchPensionDetails();
                }
            } else if (id == R.id.btnApplicantDetails) {
                // On a valid applicant step, that section collapses and the capture section opens
                // if it is not already visible.
                if (validateApplicant()) {
                    utils.collapses(basicInnerLayout);
                    basicArrow.animate().setDuration(500).rotation(0).start();
                    if (captureLayout.getVisibility() != View.VISIBLE) {
                        captureArrow.animate().setDuration(500).rotation(180).start();
                        utils.expands(captureLayout);
                    }

                }
            } else if (id == R.id.applicantTxtRL) {

                if (basicInnerLayout.getVisibility() == View.VISIBLE) {
                    utils.collapses(basicInnerLayout);
                    basicArrow.animate().setDuration(500).rotation(0).start();
                } else {
                    utils.expands(basicInnerLayout);

                    basicArrow.animate().setDuration(500).rotation(180).start();
                }

            } else if (id == R.id.pensionerTxtRL) {
                if (pensionerInner.getVisibility() == View.VISIBLE) {
                    utils.collapses(pensionerInner);
                    pensionerArrow.animate().setDuration(500).rotation(0).start();
                } else {
                    utils.expands(pensionerInner);
                    pensionerArrow.animate().setDuration(500).rotation(180).start();
                }
            } else if (id == R.id.captureTxtRL) {
                if (captureInner.getVisibility() == View.VISIBLE) {
                    utils.collapses(captureInner);
                    captureArrow.animate().setDuration(500).rotation(0).start();
                } else {
                    utils.expands(captureInner);
                    captureArrow.animate().setDuration(500).rotation(180).start();
                }
            } else if (id == R.id.proceedBtnGlobal) {
                // A non-empty id from an earlier upload is reused. For example, after a "300"
                // reply, tapping proceed again submits the same file without uploading it again.
                if (uploadedFileId != null && !TextUtils.isEmpty(uploadedFileId)) {
                    submitRegistration(uploadedFileId);
                    return;
                }

                // Upload path: clears the shared static upload map, registers one image file with
                // this fragment as its callback, and starts the background transfer. Completion is
                // reported to onStateChanged.
                showProgress(appActivity.getString(R.string.uploading_image), appActivity);
                GOTServicesApplication.uploadKeyLabels.clear();
                UploadFile file = new UploadFile("profileImagePensioner", "profileImagePensioner", 0);
                file.setLocalMediaPath(imageUri.getPath());
                file.setImage(true);
                file.setSERVICE("PENSIONERS");
                file.setMimeType(".jpg");
                file.setCallback(this);
                GOTServicesApplication.uploadKeyLabels.put("profileImagePensioner", file);
                Utils.startBFTSIfRequired(appActivity);

            } else if (id == R.id.cd_capture) {
                // Capture starts only when checkPermission reports 1; other results leave the
                // permission flow to Parent.
                if (checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISION) == 1) {
                    startFaceCaptureActivity();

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
            interactionListener.onFragmentInteraction(appActivity.getString(R.string.registration), appActivity.getString(R.string.pensioner), false);
        }
    }

    /**
     * Spinner selections are ignored; the assembly spinner only needs a listener set.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Every failed request only shows a toast, whatever its action code, so the screen stays in
     * its current step.
     */
    @Override
    public void onError(String message, int action) {
        appActivity.showToast(appActivity, message);
    }

    /**
     * Routes replies by request code: 1002 registration, 1004 constituency list, 1003 pension
     * details. Parsing or UI errors are logged and the screen stays as it was.
     */
    @Override
    public void onFinish(Object message, int action) {
        Exception e;
        try {
            switch (action) {

                case 1002:
                    if (message != null) {
                        TraceUtils.logE("Ref Response", message.toString());
                        JSONObject object = new JSONObject(message.toString());
                        realTimeTitleText.setVisibility(View.VISIBLE);
                        // "000" means registered: the status text is set and the success dialog
                        // opens the receipt.
                        if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                            statusText.setText(Utils.getString(object, "resDesc"));
                            showSuccessDialog(object);
                        } else if ("300".equalsIgnoreCase(object.optString("resCode"))) {
                            realTimeTitleText.setVisibility(View.GONE);
                            statusText.setText(Utils.getString(object, "resDesc"));
                            statusImage.setImageResource(R.drawable.ic_error);
                            statusCard.setVisibility(View.VISIBLE);
                            layoutOne.setVisibility(View.GONE);
                            layoutTwo.setVisibility(View.VISIBLE);
                            detailsCard.setVisibility(View.GONE);
                            refIdCard.setVisibility(View.GONE);
                            rootView.findViewById(R.id.comparedLayout).setVisibility(View.GONE);
                        } else if ("002".equalsIgnoreCase(object.optString("resCode"))) {
                            // Any existing message dialog is removed first so only one is on
                            // screen.
                            appActivity.removeMessageDialogFragByTag();
                            com.galbevel.gotservices.dialogfragments.MessageDialog.newInstance(appActivity.getString(R.string.message), "", appActivity.getResDescMsg(object, "resDesc")).show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                        } else {
                            rootView.findViewById(R.id.comparedLayout).setVisibility(View.GONE);
                            realTimeTitleText.setText(appActivity.getString(R.string.receipt_str));
                            statusText.setText(appActivity.getString(R.string.please_try_again));
                            statusImage.setImageResource(R.drawable.ic_error);
                            statusCard.setVisibility(View.VISIBLE);
                            detailsCard.setVisibility(View.VISIBLE);
                            refIdCard.setVisibility(View.GONE);
                            showMatchResults(object);
                            imageLoader.displayImage(imageUri.toString(), detailImage, displayImageOptions);
                            detailsFatherNameText.setText(Html.fromHtml("<font color=" + appActivity.getResources().getColor(R.color.white) + "><b>" +
                                    appActivity.getString(R.string.name) + ": </b></font>  " + nameEdit.getText().toString().trim()));

                            if (Utils.getString(object, "ppoid").equalsIgnoreCase(appActivity.getString(R.string.not_provided))) {
                                detailsAddressText.setVisibility(View.GONE);

                            } else {
                                detailsAddressText.setText(Html.fromHtml("<font color=" + appActivity.getResources().getColor(R.color.white) + "><b>" +
                                        appActivity.getString(R.string.ppo) + ": </b></font>  " + object.optString("ppoid")));
                                detailsAddressText.setVisibility(View.VISIBLE);
                            }
                            detailsAgeText.setVisibility(View.GONE);
                            layoutOne.setVisibility(View.GONE);
                            layoutTwo.setVisibility(View.VISIBLE);
                            // With no epicno in the reply, the bank and voter rows fall back to
                            // what the user typed.
                            if (TextUtils.isEmpty(object.optString("epicno"))) {
                                detailsNameText.setText(bankAccountEdit.getText().toString().trim());
                                detailsMobileText.setText(voterIdEdit.getText().toString().trim());
                            } else {
                                if (Utils.getString(object, "bankaccountno").equalsIgnoreCase(appActivity.getString(R.string.not_provided))) {
                                    detailsNameText.setVisibility(View.GONE);
                                } else {
                                    detailsNameText.setText(Html.fromHtml("<font color=" + appActivity.getResources().getColor(R.color.white) + "><b>" +
                                            appActivity.getString(R.string.bank_acc_no) + ": </b></font>  " + object.optString("bankaccountno")));
                                }

                                TextView textView;
                                if (Utils.getString(object, "epicno").equalsIgnoreCase(appActivity.getString(R.string.not_provided))) {
                                    textView = detailsMobileText;
                                } else {
                                    textView = detailsMobileText;
                                }
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case 1004:
                    if (message != null) {
                        TraceUtils.logE("Ref Response", message.toString());
                        JSONObject object = new JSONObject(message.toString());
                        if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                            // The list is parsed from the lstassemblies string. When it parses, it
                            // is saved for later launches and used for suggestions; a non-"000"
                            // reply is ignored without a message.
                            constituencies = Utils.getJsonArray(object.optString("lstassemblies"));
                            if(constituencies!=null) {
                                apiDao.storeString("constuiencyList", constituencies.toString());
                                setupConstituencyAdapter(constituencies);
                            }
                        }
                    }
                    break;
                case 1003:
                    if (message != null) {
                        TraceUtils.logE("Ref Response", message.toString());
                        JSONObject object = new JSONObject(message.toString());
                        // On "000" the PPO, bank and mobile fields are locked and the details
                        // button is hidden, so the stored details keep matching the submitted
                        // values.
                        if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                            utils.collapses(pensionerInner);
                            pensionerDetails = object;
                            pensionerArrow.animate().setDuration(500).rotation(0).start();
                            pensionDetailsButton.setVisibility(View.INVISIBLE);
                            bankAccountEdit.setEnabled(false);
                            ppoEdit.setEnabled(false);
                            mobileEdit.setEnabled(false);
                            if (basicLayout.getVisibility() != View.VISIBLE) {
                                basicArrow.animate().setDuration(500).rotation(180).start();
                                utils.expands(basicLayout);
                            }
                            // Service and Family each open their own consent group and hide the
                            // other; any other type shows an error, but the rest of this branch
                            // still runs.
                            if (pensionerDetails.has("pensionType") && pensionerDetails.optString("pensionType").equalsIgnoreCase("Service")) {
                                pensionType = pensionerDetails.getString("pensionType");
                                if (serviceConsentLayout.getVisibility() != View.VISIBLE) {
                                    familyConsentLayout.setVisibility(View.GONE);
                                    basicArrow.animate().setDuration(500).rotation(180).start();
                                    utils.expands(serviceConsentLayout);
                                }
                            } else if (pensionerDetails.has("pensionType") && pensionerDetails.optString("pensionType").equalsIgnoreCase("Family")) {
                                pensionType = pensionerDetails.getString("pensionType");
                                if (familyConsentLayout.getVisibility() != View.VISIBLE) {
                                    serviceConsentLayout.setVisibility(View.GONE);
                                    basicArrow.animate().setDuration(500).rotation(180).start();
                                    utils.expands(familyConsentLayout);
                                }
                            } else {
                                appActivity.showResDescMsg(object, appActivity.getString(R.string.pensionerrormsg));
                            }
                            // is_image_present equal to "true" hides the voter section, which
                            // drops the voter fields from validation and sends them empty.
                            if (pensionerDetails.has("is_image_present") && pensionerDetails.optString("is_image_present").equalsIgnoreCase("true")) {
                                voterLayout.setVisibility(View.GONE);
                            } else {
                                voterLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            appActivity.showResDescMsg(object, "resDesc");
                        }
                    }
                    // Returning here has the same effect as break, since nothing follows the
                    // switch.
                    return;
            }
        } catch (Exception e2) {
            e = e2;
            TraceUtils.logException(e);
        }
    }

    /**
     * Upload progress callback. Only a completed upload that was not cancelled stores the file id
     * and submits the registration.
     */
    @Override
    public void onStateChanged(UploadFile file) {
        super.onStateChanged(file);
        TraceUtils.logE("uploaded File Digital Service", file.toString());
        if (file.isCompleted() && !requestCancelled) {
            dismissProgress();
            this.uploadedFileId = file.getFileId();
            submitRegistration(this.uploadedFileId);
        }
    }

    /**
     * Called when a search picks a position; the chosen index is applied to the spinner.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Search launcher for spinners. The clicked view's tag must be the Integer id of a spinner in
     * this layout, or the cast throws and is logged. The spinner's first item and its adapter
     * items go to launchSearch, and the pick comes back through selectedPosition.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final int spinnerIndex = (int) (v.getTag());
                Spinner mSpinner = (Spinner) rootView.findViewById(spinnerIndex);
                if (mSpinner != null) {
                    Object item = mSpinner.getItemAtPosition(0);

                    if (item != null) {
                        CustomSpinnerAdapter adapter = (CustomSpinnerAdapter) mSpinner.getAdapter();
                        List<String> items = adapter.getItems();
                        JSONArray strItems = Utils.getJsonArrayFromStringArrayList(items);
                        appActivity.launchSearch(item.toString(), strItems, spinnerCallback, mSpinner);

                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };
}
