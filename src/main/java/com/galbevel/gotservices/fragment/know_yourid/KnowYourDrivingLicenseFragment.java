/*
 * Runs an identity check of a driving licence holder and, for related licence, registration and
 * permit sub-services, lays out and fills the matching form sections. onCreateView binds every
 * section once, caches the inflated view, and uses the serviceID and subServiceID arguments to
 * pick formKey, hints and visible sections. The check starts at the capture button and passes
 * through name validation, camera and location permission checks, a GPS check and a location fix
 * before reaching the face-capture SDK, whose result becomes a Base64 photo in capturedPhoto. The
 * proceed button then posts the name, father's name, birth year and photo as request 1002.
 * onFinish keeps the reply in responseJson and opens one of two result popups; a full match leads
 * through showMatchResult to showLicenceDetails, which rebuilds the detail rows and the upload
 * entries in the application-wide uploadKeyLabels map.
 */
package com.galbevel.gotservices.fragment.know_yourid;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.LinkedHashMap;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;
import android.view.LayoutInflater;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.utils.TraceUtils;
import java.util.Map;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import java.io.ByteArrayOutputStream;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import android.view.WindowManager;
import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import java.text.DecimalFormat;
import android.Manifest;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import com.galbevel.gotservices.service.LocationAPI;
import android.location.Address;
import android.location.LocationManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import androidx.annotation.Nullable;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import java.util.ArrayList;
import java.util.Calendar;
import android.widget.ArrayAdapter;
import androidx.annotation.NonNull;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.widget.DatePicker;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import java.io.File;

/**
 * The fragment registers itself as listener for spinners, dates, uploads, dialogs and location, so
 * the host and helper classes call back into the methods below. Views wired to onClickListener
 * reach onViewClicked, while views wired to the fragment itself reach onClick.
 */
public class KnowYourDrivingLicenseFragment extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    /**
     * Request code passed to checkPermission for fine location in launchFaceCapture; the camera
     * check there uses its own literal code.
     */
    public static final int LOCATION_PERMISSIONS = 103;
    /**
     * Liveness mode applied to the HVFaceConfig that startFaceCapture builds before each capture.
     */
    private static final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    private static final Random random = new Random();
    private static String selectedValue = "";
    /**
     * Host activity, cast from the context in onAttach. Nearly every method reads strings, shows
     * dialogs or navigates through it, so none of them may run before the fragment is attached.
     */
    TAppFolio appFolio;
    /**
     * documentType holds the sub-service name that onCreateView resolves from subServiceID. The
     * rest of the class compares it with string resources to choose rows, uploads and sections.
     * flagNo takes the legacymig value of a successful 1002 reply, and sessionId is replaced on
     * every verification request.
     */
    String documentType = "", flagNo = "", lastValue = "", sessionId = "", lastInput = "";
    private OnFragmentInteractionListener fragmentListener;
    private APIDao apiDao;
    private SpinnerCallback spinnerCallback;
    /**
     * Copied from the serviceID and subServiceID arguments in onCreateView. Both default to 0 when
     * absent, a value that matches none of the service branches.
     */
    private int serviceId, subServiceId;
    /**
     * capturedPhoto is the Base64 text of the last captured selfie: showCapturedImage writes it,
     * the request sends it as inputPhoto, and the partial-match popup decodes it again. imageId
     * comes from either a 1005 reply or a finished profile upload. The two validity strings are
     * set when the address-change date picker opens.
     */
    private String serviceTitle, signatureFileId, regValidFromDate, regValidToDate, capturedPhoto, imageId;
    /**
     * invoiceKey starts as INV, which makes showLicenceDetails use the personal rows (name,
     * father's name, birth date) rather than the owner and representative rows for registration
     * and permit services.
     */
    private String selectedCode = "", statusFlag = "N", dateFieldValue = "dob", invoiceKey = "INV", invoiceNumber = "", reUploadPath = "", reUploadType = "N";
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    /**
     * File URI of the captured image, set by showCapturedImage. uploadProfileImage reads its path,
     * so an upload needs a capture first.
     */
    private Uri imageUri;
    private Bitmap capturedBitmap;
    /**
     * Last 1002 reply whose code led to a popup or message. The popups, showMatchResult and
     * showLicenceDetails all read its data object and its flags, so it must be assigned before any
     * of them runs.
     */
    private JSONObject responseJson;
    private JSONArray dataArray, stateArray, districtArray, mandalData, documentsArray, documentTypes, pendingArray;
    /**
     * Insurance company choices, built as {name, id} objects from the parallel inscompid and
     * inscompdesc arrays of a successful 1002 reply. This class only appends to the array, so each
     * such reply adds its entries again after the earlier ones.
     */
    private final JSONArray insuranceCompanies = new JSONArray();
    private RelativeLayout vehicleDetailsTxtLayout, relocationDetailsTxtLayout, duplicateReasonLayout, duplicatePermitReasonTxtLayout,
            updateDetailsTxtLayout, form1TxtLayout, uploadProofsLayout, paymentDetailsLayout, trainingDateLayout, applicantTxtLayout,
            dialogLayout, captureTxtLayout, signatureTxtLayout, detailsLayout, permitValidityFromLayout, permitValidityToLayout, continueLayout;
    private LinearLayout vehicleDetailsInner, relocationDetailsInner, duplicateReasonInner, duplicatePermitReasonLayout,
            newAddressDetailsInner, detailsToBeUpdatedInner, form1Inner, paymentDetailsInner, districtContainer, mandalContainer,
            villageContainer, addressContainer, additionalCategoryLayout, stateContainer, pincodeContainer, signatureInner,
            keyLabelsLayout, declarationTemplateLayout, addressAdditionalCategoryLayout, captureInner, consentInner;
    private View contentView, vehicleDetailsView, relocationDetailsView, duplicateReasonView, duplicatePermitReasonView, newAddressDetailsView,
            detailsToBeUpdatedView, form1View, paymentDetailsView, noKeyLabelsView, consentView, voterIdDetailsView, applicantDetailsView,
            captureView, panelView, signatureView;
    private ImageView capturedImageView, vehicleDetailsArrow, voterIdArrow, applicantArrow, secondApplicantArrow, newAddressDetailsArrow, updateDetailsArrow,
            uploadProofsArrow, permitDetailsArrow, additionalCategoryArrow, duplicatePermitReasonArrow, paymentDetailsArrow,
            userDetailsArrow, captureArrow, signatureArrow, insuranceValidityFromIcon, insuranceValidityToIcon, pucValidityFromIcon, pucValidityToIcon,
            permitArrow, form1Arrow, previewImageView, signatureImageView;
    private EditText districtEditText, addressEditText, districtsTypeChangeEditText, mandalEditText,
            photoEditText, dayEditText, monthEditText, yearEditText, issueDateInput,
            applicantNameEditText, mandalNoteInput, addressInput, licenseNumberInput,
            dateInput, dobInput, dlNumberInput, passNumberInput, addressNoteInput, applicantRelationEditText,
            applicantFatherNameEditText, ageEditText, updateNameEditText, updateSurnameEditText,
            updateDisplayNameEditText, reasonEditText, phoneEditText, pinCodeEditText, temporaryAddressEditText,
            permanentAddressEditText, serviceAreaEditText, updateDistrictEditText, updateMandalEditText,
            ownerNameEditText, addressChangedMonthEditText, registrationNumberEditText, chassisNumberEditText,
            rtaCenterEditText, identificationMarkEditText, secondIdentificationMarkEditText, remarksEditText,
            insuranceCompanyNameEditText, insuranceValidityFromDayEditText, insuranceValidityFromMonthEditText,
            insuranceValidityFromYearEditText, insuranceValidityToDayEditText, insuranceValidityToMonthEditText,
            insuranceValidityToYearEditText, pucDocNoEditText, pucValidityFromDayEditText, pucValidityFromMonthEditText,
            pucValidityFromYearEditText, pucValidityToDayEditText, pucValidityToMonthEditText, pucValidityToYearEditText,
            forwardJourneyFromInput, forwardJourneyToInput, returnJourneyFromInput, returnJourneyToInput,
            typeOfPermitEditText, purposeEditText, routeRequiredEditText, reasonForNoAddressEditText, permitStateEditText,
            permitDistrictEditText, goodsToCarryEditText, noOfTripsPerDayEditText, noOfDaysPerTripEditText,
            nameOnLicenceEditText, dobEditText, circleOfficeEditText, bloodGroupEditText,
            callingNoEditText, emailEditText, constituencyEditText, panchayatEditText,
            wardVillageEditText, permitValidityFromDayEditText, permitValidityFromMonthEditText, permitValidityFromYearEditText,
            permitValidityToDayEditText, permitValidityToMonthEditText;
    private RadioGroup additionalRadioGroup, firstDeclarationRadioGroup, secondDeclarationRadioGroup, thirdDeclarationRadioGroup,
            fourthDeclarationRadioGroup, fifthDeclarationRadioGroup, sixthDeclarationRadioGroup, seventhDeclarationRadioGroup;
    private TextView titleView, additionalCategoryTextView, anotherCategoryTextView, badgeValueTextView, captureHintText, signatureNoteTextView, selfieNoteTextView;
    private CustomTextView customTitleView;
    private CustomAutoCompleteTextView searchAutoComplete;
    private CheckBox declarationCheckBox, consentCheckBox, termsCheckBox;
    private Spinner birthYearSpinner, dayMonthSpinner, registeringAuthoritySpinner, insuranceCompanyNameSpinner, updateMandalSpinner, updateDistrictSpinner,
            relocationDistrictSpinner, relocationStateSpinner, serviceAreaSpinner, routeRequiredSpinner, purposeSpinner, districtSpinner, permitStateSpinner,
            permitDistrictSpinner, rtaCenterSpinner, goodsToCarrySpinner, typeOfPermitSpinner, duplicatePermitReasonSpinner, duplicateReasonSpinner,
            newAddressDistrictSpinner;
    private NestedScrollView scrollView;
    private Button continueButton, updateDetailsContinueButton, cancelButton, proceedButton, consentContinueButton, relocationDetailsContinueButton,
            permitDetailsContinueButton, applicantDetailsContinueButton, signatureButton, signatureContinueButton, captureButton, paymentContinueButton,
            chassisSubmitButton, uploadDocContinueButton, form1ContinueButton;
    private Double amount = 0.0;
    /**
     * Coordinates of the latest location fix, stored by onLocationChange just before face capture
     * starts.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private TextInputLayout inputLayout, ageLayout, userDetailsTxtLayout, cityLayout, dateLayout, goodsToCarryLayout, licenceInputLayout, typeOfPermitLayout, coordinatorNameLayout,
            coordinatorFatherHusbandNameLayout, districtNameLayout, coordinatorAgeLayout, coordinatorAddressLayout, alternateMobileLayout, ownerNameLayout, addressChangedFromLayout,
            permanentAddressLayout, forwardJourneyLayout, noOfDaysPerTripLayout, noOfTripsPerDayLayout, addressLayout, pinLayout, stateLayout, mandalLayout;
    /**
     * Dialog built by showConfirmDialog or showConfirmationDialog. onClick closes it, and reads
     * its positive-button tag, when continueSubmitTV or verifyTV is tapped.
     */
    private ConfirmDetailsDialog confirmDialog;
    private final String tag = KnowYourDrivingLicenseFragment.class.getName();
    private final LinkedHashMap<String, String> map = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> detailsMap = new LinkedHashMap<>();
    private final Utils utils = new Utils();
    private final JSONArray stateList = new JSONArray();
    private final JSONArray districtList = new JSONArray();
    private final JSONArray mandalList = new JSONArray();
    private final JSONArray villageList = new JSONArray();
    private final JSONArray categoryList = new JSONArray();
    private final JSONArray purposeList = new JSONArray();
    private final JSONArray routeList = new JSONArray();
    private final JSONArray itemList = new JSONArray();
    /**
     * Second click route: views given this listener reach onViewClicked, while views given the
     * fragment itself reach onClick. Moving a view from one listener to the other changes which
     * branch handles its taps.
     */
    private final View.OnClickListener onClickListener;
    private JSONArray jsonArray;
    private EditText inputField2;
    private EditText eighthEditText;
    private TextView addressProofNote;
    private LinearLayout proofsLayout;
    private EditText fatherNameInput;
    private String defaultFlag = "N";
    /**
     * Names the date field the next picker is for (dob, trainingDate or addressChangedDate).
     * onClick sets it when a calendar icon opens a dialog.
     */
    private String dateFieldKey = "dob";
    private View rootView;
    private final JSONArray items = new JSONArray();
    private View footerView;
    private View dlImageView;
    private EditText duplicatePermitReasonEditText;
    private EditText applicantNameInput;
    private Bitmap bitmap;
    private EditText applicantNameEditText2;
    private EditText addressInput3;
    private EditText emailInput;
    private EditText dateOfBirthInput;
    private EditText fourteenthEditText;
    private LinearLayout contentLayout;
    private View resultView;
    private RadioGroup declarationCRadioGroup;
    /**
     * Counts and timing copied from the data object of a full-match reply by showSuccessPopup2 and
     * shown in its text rows. Each one keeps its previous value when reading fails.
     */
    String dgMatchCount = "";
    String foundCount = "";
    String recordCountText = "";
    String timeTaken = "";
    private final JSONArray typeOfPermitArray = new JSONArray();
    private final JSONArray routeRequiredArray = new JSONArray();
    private final JSONArray goodsToCarryArray = new JSONArray();
    private final JSONArray serviceAreaArray = new JSONArray();
    private final JSONArray district1Array = new JSONArray();
    private final JSONArray purposeArray = new JSONArray();
    private EditText dateOfBirth, contactNumber, address;

    /**
     * extraLayout is the collapsible body of the applicant section and is what name validation
     * expands. captureLayout, voterIdLayout and userDetailsLayout are the bodies toggled by their
     * section headers.
     */
    private LinearLayout extraLayout, captureLayout, voterIdLayout, userDetailsLayout;
    /**
     * Alias of the user details section, set in onCreateView. isFormComplete looks up the
     * additional category checkboxes through it, and showMatchResult hides it on a full match.
     */
    private View submittedLayout;
    private Button proceedBtnGlobal;
    private Spinner newAddressMandalSpinner, district1Spinner, district2Spinner;
    private JSONArray relocationStateArray, rtaCenterArray, districtRcArray, mandalArray, mandalRcArray;
    private EditText licenceNumberInput;
    private EditText licenceNumberEditText, nameEditText;
    private EditText addressInput2;
    private EditText emailCode, vehicleNumberEditText, inputField3, inputField4;
    private JSONArray suggestionArray;
    private View resultLayout;
    private Button proceedButton2;
    private View keyLabelsView;

    /**
     * Key naming the chosen sub-service, set in onCreateView. It is static, so every instance
     * shares it and the value from the view created last wins.
     */
    private static String formKey = "";
    private EditText noOfYearsEditText;
    private View permitDetailsView;
    private TextInputLayout district1Layout;
    private EditText noOfMonthsEditText;
    private EditText addressChangedYearEditText;
    private TextInputLayout district2Layout;
    private EditText insuranceCompanyDocNoEditText;
    private TextInputLayout permitStateLayout;
    private LinearLayout permitDetailsInner;
    private LinearLayout duplicatePermitReasonInner;
    private EditText district1EditText;
    private String subServiceName;
    private EditText district2EditText;
    private ImageView dlImageApplicantArrow;
    private Button duplicatePermitReasonContinueButton;
    private View userDetailsView;
    private View uploadProofsView;
    private View signatureDetailsView;
    private TextView forgotLicenceNumberTextView;
    private ImageView relocationDetailsArrow;
    private CheckBox form1ConsentCheckBox;
    private TextView imageUploadTextView;
    private Button userDetailsProceedButton;
    private LinearLayout noteInner;
    private EditText permitValidityToYearEditText;
    private ImageView noteArrow;
    private RelativeLayout uploadProofsTxtLayout;
    private TextView userDetailsTitleTextView;
    private EditText form1DobEditText;
    private TextInputLayout licenceNumberLayout;
    private RelativeLayout newAddressDetailsTxtLayout;
    private EditText identificationMark1EditText;
    private EditText identificationMark2EditText;
    private TextInputLayout routeRequiredLayout;
    private RelativeLayout permitDetailsTxtLayout;
    private EditText firstEditText;
    private TextInputLayout rtaCenterLayout;
    private EditText applicantDetailsNameEditText;
    private ImageView profileImageView;
    private Button captureProceedButton;
    private TextInputLayout returnJourneyLayout;
    private RadioGroup declarationARadioGroup;
    private LinearLayout signatureDetailsInner;
    private RadioGroup declarationBRadioGroup;
    private DisplayImageOptions imageOptions;
    private LinearLayout updateDetailsInner;
    private RadioGroup declarationDRadioGroup;
    private EditText dobDayEditText;
    private RadioGroup declarationERadioGroup;
    private EditText dobMonthEditText;
    private EditText dobYearEditText, trainingDayEditText, trainingMonthEditText, trainingYearEditText, addressChangedDayEditText,
            relocationStateNameEditText, relocationDistrictNameEditText, registeringAuthorityEditText, pincodeEditText, cityEditText,
            newAddressDistrictEditText, newAddressMandalEditText, address1EditText, address3EditText,
            duplicateReasonEditText, voterIdEditText, thirteenthEditText, forwardJourneyEditText, returnJourneyEditText,
            coordinatorNameEditText, coordinatorAgeEditText, coordinatorFatherHusbandNameEditText, coordinatorAddressEditText;
    private TextInputLayout purposeLayout, serviceAreaLayout, relocationDistrictNameLayout, updateNameLayout, updateSurnameLayout,
            applicantNameLayout, applicantFatherNameLayout;
    private LinearLayout userDetailsInner, uploadProofsInner, dlImageApplicantInner;
    private RadioGroup declarationFRadioGroup, declarationGRadioGroup;
    private TextView supportingDocsTextView, clickSignatureTextView;
    private CheckBox voterConsentCheckBox;
    private Button newAddressProceedButton;
    private View dobLayout;

    private View detailsView;
    private final String className = KnowYourDrivingLicenseFragment.class.getName();
    /**
     * Department photo address, copied from each parsed reply in onFinish. showSuccessPopup reads
     * its own local copy from responseJson instead.
     */
    String departmentPhoto = "";

    /**
     * The listener field is final, so it must be assigned here; the lambda hands every view wired
     * to it to onViewClicked.
     */
    public KnowYourDrivingLicenseFragment() {
        onClickListener = view -> onViewClicked(view);
    }

    /**
     * Replaces this screen with a new instance for sub-service 314 under the same serviceId. The
     * serviceID, subServiceID and serviceTitle keys are the ones onCreateView reads, so the new
     * instance sets its formKey and sections from them.
     */
    private void openSubServiceFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("serviceID", this.serviceId);
        bundle.putInt("subServiceID", 314);
        bundle.putString("serviceTitle", this.appFolio.getString(R.string.fesitd));
        bundle.putString("subServiceTitle", this.appFolio.getString(R.string.issue_of_cc_rc));

        KnowYourDrivingLicenseFragment fragment = new KnowYourDrivingLicenseFragment();
        fragment.setArguments(bundle);

        this.appFolio.replaceFragment(fragment, "KnowYourDrivingLicenseFragment");
    }


    /**
     * Fills the details container for the current sub-service. It picks an ordered key-to-label
     * map from serviceId and documentType, registers the proofs the reply asks for in the shared
     * uploadKeyLabels map and renders them, then adds one label/value row per key with the value
     * taken from jo. Any exception is logged and ends the method, so rows after the failing step
     * are not added.
     */
    private void showLicenceDetails(JSONObject jo) {
        try {
            // 0 is View.VISIBLE. The helper also removes earlier rows, so calling this method
            // twice does not stack two sets.
            setResultContainerVisibility(0);
            LinkedHashMap<String, String> keyValues = new LinkedHashMap<>();
            // The map is application-wide and feeds the upload rows, so entries left from an
            // earlier call or another sub-service must go before new ones are added.
            GOTServicesApplication.uploadKeyLabels.clear();

            // Services 208, 217 and 218 share the proof registration below and 209 has its own
            // branch. Any other serviceId leaves keyValues empty, so only the cleared container is
            // shown.
            if (serviceId == 208 || serviceId == 217 || serviceId == 218) {

                if (serviceId == 208) {

                    if (documentType.equals(appFolio.getString(R.string.rod)) ||
                            documentType.equals(appFolio.getString(R.string.issue_of_duplicate_dl)) ||
                            documentType.equals(appFolio.getString(R.string.history_sheet_dl)) ||
                            documentType.equals(appFolio.getString(R.string.sodl)) ||
                            documentType.equals(appFolio.getString(R.string.iob))
                    ) {
                        // Keys are the field names read from jo in the loop at the end, except
                        // vehicledesc, whose value the loop takes from the vehicledetail object of
                        // responseJson.
                        keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        keyValues.put("name", appFolio.getString(R.string.name));
                        keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                        keyValues.put("dob", appFolio.getString(R.string.dob));
                        keyValues.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        keyValues.put("nontransportvalididty", appFolio.getString(R.string.validity));


                    } else if (documentType.equals(appFolio.getString(R.string.change_address_dl))) {
                        keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        keyValues.put("name", appFolio.getString(R.string.name));
                        keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                        keyValues.put("dob", appFolio.getString(R.string.dob));
                        keyValues.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        keyValues.put("nontransportvalididty", appFolio.getString(R.string.validity));
                        keyValues.put("address", appFolio.getString(R.string.current_address));
                    } else if (documentType.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        keyValues.put("name", appFolio.getString(R.string.name));
                        keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                        keyValues.put("dob", appFolio.getString(R.string.dob));
                        keyValues.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        keyValues.put("nontransportvalididty", appFolio.getString(R.string.validity));
                        keyValues.put("address", appFolio.getString(R.string.address));
                    }
                }

                else if (serviceId == 217 || serviceId == 218) {

                    titleView.setText(appFolio.getString(R.string.existing_rc_details));

                    if (documentType.equals(appFolio.getString(R.string.change_address_rc)) || documentType.equals(appFolio.getString(R.string.issue_of_cc_rc))) {


                        // INV or DIPL selects the personal rows; any other value shows owner and
                        // representative rows. The keys in this branch (chasisno, regno) are spelt
                        // differently from those of the permit branch below (chassicno, regnno),
                        // and each set must match the reply its sub-service receives.
                        if (invoiceKey.equalsIgnoreCase("INV") || invoiceKey.equalsIgnoreCase("DIPL")) {
                            keyValues.put("name", appFolio.getString(R.string.name));
                            keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                            keyValues.put("dob", appFolio.getString(R.string.dob));
                            keyValues.put("chasisno", appFolio.getString(R.string.chassis_number));
                            keyValues.put("regno", appFolio.getString(R.string.reg_no));
                        } else {
                            keyValues.put("regno", appFolio.getString(R.string.reg_no));
                            keyValues.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                            keyValues.put("name", appFolio.getString(R.string.representative_name));
                            keyValues.put("chasisno", appFolio.getString(R.string.chassis_number));
                        }

                        if (documentType.equals(appFolio.getString(R.string.change_address_rc))) {
                            // Puts one combined address into jo so the generic loop can show it.
                            // Parts A, B and C give "A,B,C"; an absent part leaves an empty slot,
                            // so A, nothing and C give "A,,C".
                            jo.put("address", jo.optString("address1") + "," + jo.optString("address2") + "," +
                                    jo.optString("address3"));
                            keyValues.put("address", appFolio.getString(R.string.existing_address_details));
                        }
                    }
                    else {
                        if (invoiceKey.equalsIgnoreCase("INV") || invoiceKey.equalsIgnoreCase("DIPL")) {
                            keyValues.put("name", appFolio.getString(R.string.name));
                            keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                            keyValues.put("dob", appFolio.getString(R.string.dob));
                            keyValues.put("chassicno", appFolio.getString(R.string.chassis_number));
                            keyValues.put("regnno", appFolio.getString(R.string.reg_no));
                        } else {
                            keyValues.put("regnno", appFolio.getString(R.string.reg_no));
                            keyValues.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                            keyValues.put("name", appFolio.getString(R.string.representative_name));
                            keyValues.put("chassicno", appFolio.getString(R.string.chassis_number));
                        }

                        // Permit sub-services other than a new permit also show the current
                        // permit. The existing_permit_details entry is a heading row that the loop
                        // draws in the title colour.
                        if (!documentType.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                            keyValues.put("existing_permit_details", appFolio.getString(R.string.existing_permit_details));
                            keyValues.put("permitno", appFolio.getString(R.string.permit_number));
                            keyValues.put("permitvtdt", appFolio.getString(R.string.validity));
                            keyValues.put("permitdescription", appFolio.getString(R.string.type_of_permit));
                        }
                    }
                }

                // Each proof is keyed by its upload label, so a later put with the same key
                // replaces the earlier entry instead of adding a second row.
                if (jo.has("form1a") && jo.optString("form1a").equalsIgnoreCase("Y")) {
                    UploadFile uploadFileDetail = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                    uploadFileDetail.setSERVICE("knowyour_id");
                    GOTServicesApplication.uploadKeyLabels.put("form1a", uploadFileDetail);
                }

                if (jo.has("addressproofflag") && jo.optString("addressproofflag").equalsIgnoreCase("Y")) {
                    UploadFile uploadFileDetail = new UploadFile(false, "addressproof", appFolio.getString(R.string.address_proof), false, R.string.address_proof);
                    uploadFileDetail.setSERVICE("knowyour_id");
                    GOTServicesApplication.uploadKeyLabels.put("addressproof", uploadFileDetail);
                }

                // Registration sub-services take their proof flags from jo itself. Y on a proof
                // flag asks for that proof, while N on insuranceavail or pucavail asks for the
                // certificate upload instead.
                if (documentType.equals(appFolio.getString(R.string.change_address_rc)) || documentType.equals(appFolio.getString(R.string.issue_of_cc_rc))) {

                    // Address proof is only asked for on an address change, as a front and back
                    // pair, and the address proof note becomes visible with it.
                    if (documentType.equals(appFolio.getString(R.string.change_address_rc)) && jo.optString("addressproof").equalsIgnoreCase("Y")) {
                        addressProofNote.setVisibility(View.VISIBLE);
                        UploadFile uploadFileDetail1 = new UploadFile(false, "addressproofattach", appFolio.getString(R.string.address_proof_front), false, R.string.address_proof_front);
                        uploadFileDetail1.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("addressproofattach", uploadFileDetail1);

                        UploadFile uploadFileDetail2 = new UploadFile(true, "addressproof1", appFolio.getString(R.string.address_proof_back), false, R.string.address_proof_back);
                        uploadFileDetail2.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("addressproof1", uploadFileDetail2);
                    }

                    if (jo.optString("idproof").equalsIgnoreCase("Y")) {
                        UploadFile uploadFileDetail3 = new UploadFile(false, "idproof", appFolio.getString(R.string.id_proof_front), false, R.string.id_proof_front);
                        uploadFileDetail3.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("idproof", uploadFileDetail3);

                        UploadFile uploadFileDetail4 = new UploadFile(true, "idproof1", appFolio.getString(R.string.id_proof_back), false, R.string.id_proof_back);
                        uploadFileDetail4.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("idproof1", uploadFileDetail4);
                    }

                    if (jo.optString("rcfront").equalsIgnoreCase("Y")) {
                        UploadFile uploadFileDetail5 = new UploadFile(false, "rcfront", appFolio.getString(R.string.rc_front), false, R.string.rc_front);
                        uploadFileDetail5.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("rcfront", uploadFileDetail5);
                    }

                    if (jo.optString("rcback").equalsIgnoreCase("Y")) {
                        UploadFile uploadFileDetail6 = new UploadFile(false, "rcback", appFolio.getString(R.string.rc_back), false, R.string.rc_back);
                        uploadFileDetail6.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("rcback", uploadFileDetail6);
                    }

                    if (jo.optString("insuranceavail").equalsIgnoreCase("N")) {
                        UploadFile uploadFileDetail7 = new UploadFile(false, "insurancecertificateattach", appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                        uploadFileDetail7.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("insurancecertificateattach", uploadFileDetail7);
                    }

                    if (jo.optString("pucavail").equalsIgnoreCase("N")) {
                        UploadFile uploadFileDetail8 = new UploadFile(false, "pollutioncertificateattach", appFolio.getString(R.string.pucc_doc), false, R.string.pucc_doc);
                        uploadFileDetail8.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("pollutioncertificateattach", uploadFileDetail8);
                    }
                }

                // Permit sub-services register insurance under the vehicleinsuranceattach key
                // rather than the registration key above. A duplicate or new permit also needs an
                // RC scan copy.
                if (documentType.equals(appFolio.getString(R.string.renewal_of_permit)) || documentType.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) || documentType.equals(appFolio.getString(R.string.issue_of_new_permit)) || documentType.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {


                    if (jo.optString("insuranceavail").equalsIgnoreCase("N")) {
                        UploadFile uploadFileDetail7 = new UploadFile(false, "vehicleinsuranceattach", appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                        uploadFileDetail7.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("vehicleinsuranceattach", uploadFileDetail7);
                    }

                    if (jo.optString("pucavail").equalsIgnoreCase("N")) {
                        UploadFile uploadFileDetail8 = new UploadFile(false, "pollutioncertificateattach", appFolio.getString(R.string.puc_proof), false, R.string.puc_proof);
                        uploadFileDetail8.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("pollutioncertificateattach", uploadFileDetail8);
                    }

                    if (documentType.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) || documentType.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                        UploadFile uploadFileDetail9 = new UploadFile(false, "rcscancopy", appFolio.getString(R.string.rc_scan_copy), false, R.string.rc_scan_copy);
                        uploadFileDetail9.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("rcscancopy", uploadFileDetail9);
                    }
                }

                // These two flags are read from the top-level responseJson rather than jo, which
                // matters when jo is the nested data object passed in from showMatchResult.
                if (responseJson.optString("firstaidcert").equalsIgnoreCase("Y")) {

                    // Both branches use the firstaidcertificate key and differ only in the label,
                    // so exactly one entry is registered.
                    if (documentType.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        UploadFile uploadFileDetail10 = new UploadFile(false, "firstaidcertificate", appFolio.getString(R.string.htc), false, R.string.htc);
                        uploadFileDetail10.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("firstaidcertificate", uploadFileDetail10);
                    } else {
                        UploadFile uploadFileDetail11 = new UploadFile(false, "firstaidcertificate", appFolio.getString(R.string.fic), false, R.string.fic);
                        uploadFileDetail11.setSERVICE("knowyour_id");
                        GOTServicesApplication.uploadKeyLabels.put("firstaidcertificate", uploadFileDetail11);
                    }
                }

                if (responseJson.optString("medicalcertflag").equalsIgnoreCase("Y")) {
                    UploadFile uploadFileDetail12 = new UploadFile(false, "medicalcertificate", appFolio.getString(R.string.mcftcdagt), false, R.string.mcftcdagt);
                    uploadFileDetail12.setSERVICE("knowyour_id");
                    GOTServicesApplication.uploadKeyLabels.put("medicalcertificate", uploadFileDetail12);
                }

                // Runs once every label for these services has been registered, so the upload rows
                // reflect the complete set.
                populateUploadLayout(proofsLayout);
            } else if (serviceId == 209) {

                // For this learner sub-service the extra-category question becomes visible, and
                // every available vehicle class gets a checkbox in the list below it.
                if (documentType.equals(appFolio.getString(R.string.nllfell))) {
                    anotherCategoryTextView.setVisibility(View.VISIBLE);
                    additionalRadioGroup.setVisibility(View.VISIBLE);
                    keyValues.put("licensenumber", appFolio.getString(R.string.learners_licence_number));
                    keyValues.put("name", appFolio.getString(R.string.name));
                    keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                    keyValues.put("dob", appFolio.getString(R.string.dob));
                    keyValues.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                    keyValues.put("nvalidity", appFolio.getString(R.string.validity));

                    // Normalises the separator before splitting: "A#x, B#y" becomes "A#x,B#y" and
                    // then two entries. A value without a comma stays a one-entry array, and an
                    // empty value gives a single empty entry.
                    String existingCategory = responseJson.optString("existingvechileclass").replaceAll(", ", ",");
                    String[] existingCategoryArray = new String[1];
                    if (existingCategory.contains(",")) {
                        existingCategoryArray = existingCategory.split(",");
                    } else {
                        existingCategoryArray[0] = existingCategory;
                    }

                    // Existing categories start out checked
                    jsonArray = jo.getJSONArray("availablevechileclasses");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CheckBox checkBox = new CheckBox(appFolio);
                        String value = jsonArray.getString(i);
                        // Entries have the form code#label: the label is shown, and the box starts
                        // checked when its code equals the code part of any existing entry, so
                        // "B#y" starts checked if the existing list holds "B#z". Entries without #
                        // show their full text and never start checked.
                        if (value.contains("#")) {
                            String[] valueArray = value.split("#");
                            checkBox.setText(valueArray[1]);
                            for (String s : existingCategoryArray) {
                                if (value.split("#")[0].equalsIgnoreCase(s.split("#")[0])) {
                                    checkBox.setChecked(true);
                                }
                            }
                        } else {
                            checkBox.setText(value);
                        }
                        // The listener is attached after setChecked, so pre-checking the existing
                        // classes does not fire it.
                        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                                onFellCheckedChanged(buttonView, isChecked));
                        additionalCategoryLayout.addView(checkBox);
                    }
                }
                else if (documentType.equals(appFolio.getString(R.string.duplicate_ll))) {
                    titleView.setText(appFolio.getString(R.string.user_details));
                    keyValues.put("licensenumber", appFolio.getString(R.string.learners_licence_number));
                    keyValues.put("name", appFolio.getString(R.string.name));
                    keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                    keyValues.put("dob", appFolio.getString(R.string.dob));
                    keyValues.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                    keyValues.put("nvalidity", appFolio.getString(R.string.validity));
                }
                else if (documentType.equals(appFolio.getString(R.string.nllfedl))) {
                    titleView.setText(appFolio.getString(R.string.user_details));
                    keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                    keyValues.put("name", appFolio.getString(R.string.name));
                    keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                    keyValues.put("dob", appFolio.getString(R.string.dob));
                    keyValues.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                    keyValues.put("nvalidity", appFolio.getString(R.string.validity));
                }
                else if (documentType.equals(appFolio.getString(R.string.nllanvdl))) {
                    keyValues.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                    keyValues.put("name", appFolio.getString(R.string.name));
                    keyValues.put("fathername", appFolio.getString(R.string.fathers_name));
                    keyValues.put("dob", appFolio.getString(R.string.dob));
                    keyValues.put("nvalidity", appFolio.getString(R.string.validity));

                    additionalCategoryTextView.setVisibility(View.VISIBLE);
                    additionalCategoryTextView.setText(appFolio.getString(R.string.p_s_cywla));
                    additionalCategoryLayout.setVisibility(View.VISIBLE);

                    // Every entry in this list must contain #; one without it throws on index 1,
                    // the outer catch ends the method and no detail rows are added.
                    jsonArray = jo.getJSONArray("availablevechileclasses");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CheckBox checkBox = new CheckBox(appFolio);
                            checkBox.setText(jsonArray.getString(i).split("#")[1]);
                            checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                                    onAnvdlCheckedChanged(buttonView, isChecked));
                            additionalCategoryLayout.addView(checkBox);
                        }
                    }
                }

                if (jo.has("form1a") && jo.optString("form1a").equalsIgnoreCase("Y")) {
                    UploadFile uploadFileDetail = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                    uploadFileDetail.setSERVICE("knowyour_id");
                    GOTServicesApplication.uploadKeyLabels.put("form1a", uploadFileDetail);
                }
                populateUploadLayout(proofsLayout);
            }

            LayoutInflater inflater = LayoutInflater.from(appFolio);

            // LinkedHashMap keeps insertion order, so rows appear in the order the keys were put
            // above.
            for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                String key = entry.getKey();
                View view = inflater.inflate(R.layout.item_key_value, null, false);
                TextView label = view.findViewById(R.id.label);
                TextView labelValue = view.findViewById(R.id.labelvalue);
                // The permit heading is recognised by its label text and coloured through an HTML
                // font tag; every other label is set as plain text.
                if (appFolio.getString(R.string.existing_permit_details).equalsIgnoreCase(keyValues.get(key))) {
                    label.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.bill_payment_title_color) + ">" + keyValues.get(key), 0));

                } else {
                    label.setText(keyValues.get(key));
                }
                // Missing keys give whatever Utils.getString returns for them. dob keeps only the
                // part before the first space, so "dd/MM/yyyy 00:00" becomes "dd/MM/yyyy";
                // existingvechileclass "B#y" shows "y"; the two vehicle keys read the
                // vehicledetail object of responseJson instead of jo.
                String value = Utils.getString(jo, key);
                if (key.equals("dob"))
                    value = value.split(" ")[0];
                else if (key.equals("existingvechileclass") && value.contains("#")) {
                    String[] valueArray = value.split("#");
                    value = valueArray[1];
                } else if (key.equals("vehiclecategory")) {
                    JSONObject vehicleDetailJson = responseJson.getJSONObject("vehicledetail");
                    value = Utils.getString(vehicleDetailJson, "vehiclecategory");
                } else if (key.equals("vehicledesc")) {
                    JSONObject vehicleDetailJson = responseJson.getJSONObject("vehicledetail");
                    value = Utils.getString(vehicleDetailJson, "vehicledesc");
                }
                labelValue.setText(value);
                detailsLayout.addView(view);
            }
            continueButton.requestFocus();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Fills the full-match popup. The liveness row is always marked successful; the demographic
     * and photo rows follow dgMatchStatus and photoMatchStatus, where MATCHED in any case counts
     * as a match and anything else, including a missing field, shows the not-matched text and
     * failure icon.
     */
    private void populateFullMatchResult(JSONObject data, JSONObject menuResponse, View popupView) {

        ((TextView) popupView.findViewById(R.id.lTxt)).setText(appFolio.getString(R.string.matched).toUpperCase());
        ((TextView) popupView.findViewById(R.id.dTxt)).setText((data.optString("dgMatchStatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());
        ((TextView) popupView.findViewById(R.id.pTxt)).setText((data.optString("photoMatchStatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());

        ((ImageView) popupView.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);
        if (data.optString("dgMatchStatus").equalsIgnoreCase("MATCHED")) {
            ((ImageView) popupView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_success);
        } else {
            ((ImageView) popupView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_failure);
        }

        if (data.optString("photoMatchStatus").equalsIgnoreCase("MATCHED")) {
            ((ImageView) popupView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_success);
        } else {
            ((ImageView) popupView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_failure);
        }

        // The overall status is read under the key ovarallStatus, spelt exactly so; any value
        // other than Successful, compared without case, gives the vu text and the failure image.
        if (data.optString("ovarallStatus").equalsIgnoreCase("Successful") ||
                data.optString("ovarallStatus").equalsIgnoreCase("Successful")) {
            ((TextView) popupView.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vs));
            ((ImageView) popupView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.success_pensioner);
        } else {
            ((TextView) popupView.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vu));
            ((ImageView) popupView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.failure_pensioner);
        }


    }

    /**
     * Partial-match variant: the text rows still follow the reply, but the photo and overall icons
     * are forced to failure and the overall text to vu, with the tv_overal view made visible.
     */
    private void populatePartialMatchResult(JSONObject data, JSONObject menuResponse, View popupView) {
        ((TextView) popupView.findViewById(R.id.lTxt)).setText(appFolio.getString(R.string.matched).toUpperCase());
        ((TextView) popupView.findViewById(R.id.dTxt)).setText((data.optString("dgMatchStatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());
        ((TextView) popupView.findViewById(R.id.pTxt)).setText((data.optString("photoMatchStatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());
        ((TextView) popupView.findViewById(R.id.oTxt)).setText("");
        (popupView.findViewById(R.id.tv_overal)).setVisibility(View.VISIBLE);

        ((ImageView) popupView.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);
        ((ImageView) popupView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_failure);
        ((ImageView) popupView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.failure_pensioner);
        ((TextView) popupView.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vu));
    }

    /**
     * Opens the system details screen for this package, where the user can grant a permission that
     * was refused.
     */
    private void openAppSettings() {
        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", appFolio.getPackageName(), null));
        startActivity(intent);
    }

    /**
     * The visibility change and the removal of old rows always go together, so the container never
     * shows stale rows when it is reopened.
     */
    private void setResultContainerVisibility(int visibility) {
        detailsLayout.setVisibility(visibility);
        detailsLayout.removeAllViews();
    }

    /**
     * Makes the click-here part of the mandal note a red link. The link text is searched in
     * lowercase, so it must occur in lowercase in the note: found at 7 with length 10, the link
     * covers 7 to 17 and the bold style covers 0 to 17. With no match the start is -1, and setSpan
     * rejects that range with an exception.
     */
    private void setupClickableNote(TextView noteTextView) {
        String note = appFolio.getString(R.string.mandal_note);
        String clickText = appFolio.getString(R.string.click_here).toLowerCase();
        int startIndex = note.indexOf(clickText);
        int endIndex = startIndex + appFolio.getString(R.string.click_here).length();

        SpannableString spannableString = new SpannableString(note);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                // Pops one back-stack entry, then opens the screen for sub-service 314.
                appFolio.clearOneFragmentBackStack();
                openSubServiceFragment();
            }
        };

        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        noteTextView.setText(spannableString);
        noteTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showPermissionDeniedDialog() {
        // Picks the message by platform level: above S_V2 it names Photos and Videos, below Q it
        // names Storage, and from Q to S_V2 it names Files and media, so every level gets a
        // dialog. The positive button opens the app settings and Cancel only closes the dialog.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            new AlertDialog.Builder(this.appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Photos and Videos permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .create()
                    .show();
        } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            new AlertDialog.Builder(this.appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Storage permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .create()
                    .show();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new AlertDialog.Builder(this.appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Files and media permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .create()
                    .show();
        }

    }

    /**
     * Clears the error and the focus, then sets both again, so the message is applied afresh even
     * when the field already showed it; finally the keyboard is opened on the field.
     */
    private void showFieldError(EditText field, String message) {
        field.setError(null);
        field.clearFocus();
        field.setError(message);
        field.requestFocus();
        showKeyboard(field);
    }

    /**
     * Partial-match popup, used for resCode 1234 and for errorCode 001 or 002. It hides the form
     * and toolbar, shows the captured selfie decoded from capturedPhoto beside the department
     * photo, hides the text rows, and lets OK dismiss it and return home. The partial-result
     * labels are applied after the main block.
     */
    @SuppressLint("InflateParams")
    private void showSuccessPopup() {
        View popupView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) appFolio.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                popupView = inflater.inflate(R.layout.layout_knowyourid_success, null);
                // Created without focus, so the popup does not take focus from the window beneath
                // it.
                boolean focusable = false;
                PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
                // Anchored on contentView, which must already be attached; the form itself is
                // hidden while the popup covers the screen.
                popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                contentView.setVisibility(View.GONE);
                appFolio.showToolbar(false);
                popupView.findViewById(R.id.satusCv).setVisibility(View.GONE);
                popupView.findViewById(R.id.authenticatedOnTxt).setVisibility(View.GONE);
                popupView.findViewById(R.id.resultLL).setVisibility(View.GONE);

                ImageView detailImage = popupView.findViewById(R.id.detailImg);
                ImageView comparedPhoto = popupView.findViewById(R.id.comparedImg);
                ImageView delImage = dlImageView.findViewById(R.id.compared_dl_Img);
                TextView dlNO = dlImageView.findViewById(R.id.dl_number);
                Button buttonok = dlImageView.findViewById(R.id.okButton);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                byte[] imageByteArray = stream.toByteArray();


                // Captured photo is held as a Base64 string
                byte[] decodedBytes = Base64.decode(capturedPhoto, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not an image, which leaves the
                // ImageView empty.
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                detailImage.setImageBitmap(decodedBitmap);

                // getJSONObject throws when data is missing; the rest of the setup is then skipped
                // and only the outer catch logs it.
                JSONObject data = responseJson.getJSONObject("data");
                String departmentPhoto = Utils.getString(data, "departmentPhoto");
                imageLoader.displayImage(departmentPhoto, comparedPhoto, displayImageOptions);
                popupView.findViewById(R.id.bankAccTxt).setVisibility(View.GONE);
                try {
                    popupView.findViewById(R.id.bankAccTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.nameTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.nameTxtasperDL).setVisibility(View.GONE);
                    popupView.findViewById(R.id.nameTxt1).setVisibility(View.GONE);
                    popupView.findViewById(R.id.fathernameTxtasPerDL).setVisibility(View.GONE);
                    popupView.findViewById(R.id.dlrecordsTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.facialmatchingTxt).setVisibility(View.GONE);
                    popupView.findViewById(R.id.responseTimeTxt).setVisibility(View.GONE);

                    popupView.findViewById(R.id.comparepiclayout).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.submitpiclayout).setVisibility(View.VISIBLE);

                    ((ImageView) popupView.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);
                    ((ImageView) popupView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_success);
                    popupView.findViewById(R.id.extranamelayout).setVisibility(View.VISIBLE);
                    ((TextView) popupView.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vu));

                } catch (Resources.NotFoundException exception) {
                    TraceUtils.logException(exception);
                }
                popupView.findViewById(R.id.okButton).setVisibility(View.VISIBLE);

                // OK restores the form and toolbar and returns to the home screen; the close icon
                // is hidden, and its listener would only dismiss.
                popupView.findViewById(R.id.okButton).setOnClickListener(v -> onDismissPopupClicked(popupWindow, v));
                popupView.findViewById(R.id.closePopup).setVisibility(View.GONE);
                ((ImageView) popupView.findViewById(R.id.closePopup)).setOnClickListener(v -> closePopup(popupWindow, v));
                popupView.setBackground(null);
            }
        } catch (Exception exception) {
            exception.getMessage();
            TraceUtils.logException(exception);
        }
        // Runs even when part of the setup above threw, as long as the layout was inflated, so the
        // result rows always get their labels.
        if (popupView != null) {
            try {
                populatePartialMatchResult(responseJson.getJSONObject("data"), responseJson, popupView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full-match popup for a 000 reply. It loads the submitted and department photos by URL, fills
     * the entered versus licence names and the match counts, and leaves the next step to
     * showMatchResult, which OK calls.
     */
    @SuppressLint("InflateParams")
    private void showSuccessPopup2() {
        View popupView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) appFolio.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            popupView = inflater.inflate(R.layout.layout_knowyourid_success, null);

            PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);

            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            contentView.setVisibility(View.GONE);
            appFolio.showToolbar(false);

            popupView.findViewById(R.id.satusCv).setVisibility(View.GONE);
            popupView.findViewById(R.id.authenticatedOnTxt).setVisibility(View.GONE);
            popupView.findViewById(R.id.resultLL).setVisibility(View.GONE);

            ImageView detailedInputPhoto = popupView.findViewById(R.id.detailImg);
            ImageView detailedDepartmentPhoto = popupView.findViewById(R.id.comparedImg);
            TextView dlNumberTv = dlImageView.findViewById(R.id.dl_number);
            ImageView dlDetailsImg = dlImageView.findViewById(R.id.compared_dl_Img);
            Button okbtn = dlImageView.findViewById(R.id.okButton);

            String inputPhoto = Utils.getString(this.responseJson.getJSONObject("data"), "inputPhoto");
            imageLoader.displayImage(inputPhoto, detailedInputPhoto, displayImageOptions);

            String departmentPhoto = Utils.getString(this.responseJson.getJSONObject("data"), "departmentPhoto");
            imageLoader.displayImage(departmentPhoto, detailedDepartmentPhoto, displayImageOptions);
            TextView unableToMatch = popupView.findViewById(R.id.bankAccTxt);
            unableToMatch.setVisibility(View.GONE);
            popupView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);
            try {
                // Each count is read in its own try block, so a missing field leaves only its own
                // text at the previous value.
                dgMatchCount = Utils.getString(this.responseJson.getJSONObject("data"), "totalDGMatches").toString().trim();
            } catch (Exception exception) {
                exception.printStackTrace();

            }

            try {
                foundCount = Utils.getString(this.responseJson.getJSONObject("data"), "totalFound").toString().trim();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                // DecimalFormat uses the last grouping interval of the pattern, three digits here,
                // so 12345678 is shown as 12,345,678 with the default locale's separator. Text
                // that is not a whole number throws, and recordCountText keeps its previous value.
                int numberToFormat = Integer.parseInt(Utils.getString(this.responseJson.getJSONObject("data"), "totalRecords").toString().trim());
                DecimalFormat dCount = new DecimalFormat("##,##,##,###");
                recordCountText = dCount.format(numberToFormat);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                timeTaken = Utils.getString(this.responseJson.getJSONObject("data"), "timeTaken").toString().trim();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                String dgMatchCountStr = Utils.getString(this.responseJson.getJSONObject("data"), "totalDGMatches").toString().trim();
                // An empty match count hides its row; otherwise the row mixes label text with the
                // count and the record total, both in bold.
                if (dgMatchCountStr.isEmpty()) {

                    TextView dlrecordsTxt = popupView.findViewById(R.id.dlrecordsTxt);
                    dlrecordsTxt.setVisibility(View.GONE);
                } else {
                    TextView dlrecordsTxt = popupView.findViewById(R.id.dlrecordsTxt);

                    dlrecordsTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.dlrecords_matching) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + dgMatchCount + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.dlrecords_matchingone) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + recordCountText + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.dlrecords_matchingtwo), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                String foundCountStr = Utils.getString(this.responseJson.getJSONObject("data"), "totalFound").toString().trim();
                if (foundCountStr.isEmpty()) {
                    TextView facialmatchingTxt = popupView.findViewById(R.id.facialmatchingTxt);
                    facialmatchingTxt.setVisibility(View.GONE);
                } else {
                    TextView facialmatchingTxt = popupView.findViewById(R.id.facialmatchingTxt);
                    facialmatchingTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.facematching_records) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + foundCount + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.facematching_recordsone) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + recordCountText + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.facematching_recordstwo), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                String timeTakenStr = Utils.getString(this.responseJson.getJSONObject("data"), "timeTaken").toString().trim();

                if (timeTakenStr.isEmpty()) {
                    TextView responseTimeTxt = popupView.findViewById(R.id.responseTimeTxt);
                    responseTimeTxt.setVisibility(View.GONE);
                } else {
                    TextView responseTimeTxt = popupView.findViewById(R.id.responseTimeTxt);
                    responseTimeTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.responseTimetxt) + " </font>  <font color=" + ContextCompat.getColor(appFolio, R.color.blue) + "><b>" + timeTaken + " </b></font>  <font color=" + ContextCompat.getColor(appFolio, R.color.white) + ">" + this.appFolio.getString(R.string.responseTimetxtone) + " </font>  ", HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            TextView nameTxt = popupView.findViewById(R.id.nameTxt);
            // Puts the name typed in the applicant section above the name from the reply so the
            // two can be compared.
            nameTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + this.appFolio.getString(R.string.nameentered) + ": </b></font>  " + applicantNameEditText2.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            popupView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);

            TextView nameAsperDl = popupView.findViewById(R.id.nameTxtasperDL);
            nameAsperDl.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + this.appFolio.getString(R.string.name_as_per_dl) + ": </b></font>  " + Utils.getString(this.responseJson.getJSONObject("data"), "name").toString().trim(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            try {

                TextView fnameTxt = popupView.findViewById(R.id.nameTxt1);
                fnameTxt.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + this.appFolio.getString(R.string.fathers_name_entered) + ": </b></font>  " + applicantFatherNameEditText.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                String fatherName = Utils.getString(this.responseJson.getJSONObject("data"), "fatherName").toString().trim();
                // When the reply has no father's name, the entered father's name row is hidden and
                // the licence row keeps its layout text.
                if (fatherName.isEmpty()) {
                    TextView namevaluefather = popupView.findViewById(R.id.nameTxt1);
                    namevaluefather.setVisibility(View.GONE);
                } else {
                    TextView fatherNameAsperDl = popupView.findViewById(R.id.fathernameTxtasPerDL);
                    fatherNameAsperDl.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + this.appFolio.getString(R.string.fathers_name_as_per_dl) + ": </b></font>  " + Utils.getString(this.responseJson.getJSONObject("data"), "fatherName").toString().trim(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                View extranamelayout = popupView.findViewById(R.id.extranamelayout);
                extranamelayout.setVisibility(View.VISIBLE);
                View comparepiclayout = popupView.findViewById(R.id.comparepiclayout);
                comparepiclayout.setVisibility(View.VISIBLE);
            } catch (Resources.NotFoundException exception) {
                TraceUtils.logException(exception);
            }

            popupView.findViewById(R.id.okButton).setVisibility(View.VISIBLE);
            // OK passes the submitted photo address and the licence image views to
            // showMatchResult, which branches on the match result.
            popupView.findViewById(R.id.okButton).setOnClickListener(view -> showMatchResult(popupWindow, inputPhoto, dlDetailsImg, dlNumberTv, okbtn, view));
            popupView.findViewById(R.id.closePopup).setVisibility(View.GONE);
            ImageView closeBtn = popupView.findViewById(R.id.closePopup);
            closeBtn.setOnClickListener(view -> closePopupWindow(popupWindow, view));
            popupView.setBackground(null);

        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
        // Applies the match labels even when part of the setup above threw, as long as the layout
        // exists.
        if (popupView != null) {
            try {
                populateFullMatchResult(this.responseJson.getJSONObject("data"), this.responseJson, popupView);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * The positive button is tagged with the validity string. onClick checks that tag on
     * continueSubmitTV before submitting, so only dialogs built here can start verification.
     */
    private void showConfirmDialog(String dataValue) {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setTitle(appFolio.getString(R.string.confirmation));
        confirmDialog.setParent(this);
        confirmDialog.setBody(dataValue);
        confirmDialog.setButtonNegative(appFolio.getString(R.string.no));
        confirmDialog.setButtonPositive(appFolio.getString(R.string.yes));
        confirmDialog.setPositiveButtonTag(appFolio.getString(R.string.validity));
        confirmDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Submitting goes straight to the verification request; no further checks run here.
     */
    private void submitDetails() {
        startVerification();
    }

    /**
     * Removes any message dialog already shown before opening a new one, so only one is on screen.
     */
    private void showVerificationFailedMessage(String message) {
        appFolio.removeMessageDialogFragByTag();
        MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", message);
        dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
    }

    /** The applicant's entry section, hidden once the licence that matched is shown. */
    private void setDetailsVisibility(int visibility) {
        applicantDetailsView.setVisibility(visibility);
    }

    /** OK under the licence that matched: back to the home screen. */
    private static class LicenceDetailsClickListener implements View.OnClickListener {
        private final KnowYourDrivingLicenseFragment fragment;

        LicenceDetailsClickListener(KnowYourDrivingLicenseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.appFolio.revertToHome();
        }
    }

    /**
     * Configures the capture (liveness mode, title, logging on, no instruction page) and starts
     * the capture screen, whose result arrives in onVerifyResponse. The user session is opened
     * before the start call and closed as soon as that call returns.
     */
    private void startFaceCapture() {
        HVFaceConfig faceConfig = new HVFaceConfig();
        faceConfig.setLivenessMode(livenessMode);
        faceConfig.setFaceCaptureTitle(" Face capture  ");
        faceConfig.setShouldEnableDataLogging(true);
        faceConfig.setShouldShowInstructionPage(false);
        HyperSnapSDK.startUserSession(null);
        HVFaceActivity.start(this.appFolio, faceConfig, (error, result) -> onVerifyResponse(error, result));
        HyperSnapSDK.endUserSession();

    }

    private void startVerification() {

        sendVerificationRequest("1");
    }

    /**
     * Builds the verification body and posts it as request 1002, which onFinish handles. A
     * JSONException while filling the body is logged, and the object is still sent with the fields
     * added so far.
     */
    private void sendVerificationRequest(String action) {
        // Spinner position 0 is the prompt entry added in onCreateView, so with no year chosen an
        // empty birthyear is sent; otherwise the year text, such as 1990, is sent.
        String dobStr = this.birthYearSpinner.getSelectedItemPosition() == 0 ? "" : this.birthYearSpinner.getSelectedItem().toString();
        String domain = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask appHttpRequestTask = new HTTPPostTask(appFolio, this);
        // The request is signed, and the Service, Action and forwarding headers are added to the
        // common request headers.
        appHttpRequestTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "knowyour_id");
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        appHttpRequestTask.setHeaders(headers);
        appHttpRequestTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // tid is the current time in milliseconds, so each request carries its own value.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("type", "DL");
            jsonObject.put("name", applicantNameEditText2.getText().toString());
            jsonObject.put("fatherName", applicantFatherNameEditText.getText());
            jsonObject.put("birthyear", dobStr);
            // capturedPhoto is null when no capture succeeded, and JSONObject.put with a null
            // value removes the key, so inputPhoto is then left out of the body.
            jsonObject.put("inputPhoto", capturedPhoto);
            // A new session id is generated for every request and kept in the field.
            jsonObject.put("sessionid", sessionId = appFolio.generateSessionId());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String JSON = jsonObject.toString();
        appHttpRequestTask.setConsiderMessage(true);
        // The verifing string is the progress text, and request id 1002 routes the reply to the
        // main branch of onFinish.
        appHttpRequestTask.userRequest(appFolio.getString(R.string.verifing), 1002, domain, JSON);
    }

    /**
     * Path taken when the liveness setting is not S. It empties the shared upload map, registers
     * the captured image as the only entry with this fragment as callback, and starts the upload
     * service; onStateChanged later records the file id and starts verification.
     */
    private void uploadProfileImage() {
        showProgress(appFolio.getString(R.string.uploading_image), appFolio);
        GOTServicesApplication.uploadKeyLabels.clear();
        UploadFile object = new UploadFile("profileImageFestRTA", "profileImageFestRTA", 0);
        // imageUri must have been set by a capture; a null imageUri makes this call throw.
        object.setLocalMediaPath(imageUri.getPath());
        object.setImage(true);
        object.setSERVICE("knowyour_id");
        object.setMimeType(".jpg");
        // This fragment is the upload callback, so progress and completion reach onStateChanged.
        object.setCallback(this);
        GOTServicesApplication.uploadKeyLabels.put("profileImageFestRTA", object);
        // The progress shown at the top of this method is dismissed by onStateChanged when the
        // upload completes.
        Utils.startBFTSIfRequired(appFolio);
    }

    // Once the field reaches maxLength, optionally checks the numeric range, then moves focus to nextView
    private void setupDateField(EditText view, EditText nextView, int maxLength, String errorMessage, int von,
                                    int bis, Boolean isRange) {

        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Acts only at exactly maxLength. With a range, zero and values outside von..bis
                // are refused: a day of 45 against 1..31, or a year of 1925 against 1930..current,
                // shows the toast and clears the field. Without a range only the focus jump
                // happens, so the von and bis values go unchecked.
                if (view.getText().toString().trim().length() == maxLength) {
                    if (isRange) {
                        if (Integer.parseInt(view.getText().toString().trim()) == 0 ||
                                Integer.parseInt(view.getText().toString().trim()) < von || Integer.parseInt(view.getText().toString().trim()) > bis) {
                            appFolio.showToast(appFolio, errorMessage);
                            // Clearing fires this watcher again with empty text, which is shorter
                            // than maxLength, so it stops there.
                            view.setText("");
                        } else {
                            // The last field of a chain has no next field, so it keeps focus.
                            if (nextView == null) {
                                return;
                            }
                            // The cursor goes after the next field's trimmed text before that
                            // field takes focus.
                            nextView.setSelection(nextView.getText().toString().trim().length());
                            nextView.requestFocus();
                        }
                    } else {
                        if (nextView == null) {
                            return;
                        }
                        nextView.setSelection(nextView.getText().toString().trim().length());
                        nextView.requestFocus();
                    }
                }
            }
        });
    }


    /**
     * Decodes with the DEFAULT flags; text that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static byte[] decodeBase64Image(String imgString) {
        return Base64.decode(imgString, Base64.DEFAULT);
    }

    /**
     * The arrow turns back to 0 degrees over 500 ms while the section collapses; expandLayout
     * turns it to 180.
     */
    private void collapseLayout(LinearLayout layout, ImageView arrow) {
        utils.collapses(layout);
        arrow.animate().setDuration(500).rotation(0).start();
    }

    private void expandLayout(LinearLayout layout, ImageView arrow) {
        utils.expands(layout);
        arrow.animate().setDuration(500).rotation(180).start();
    }

    /**
     * show true means an error must be reported. An open section collapses when show is false and
     * otherwise shows the error in place; a closed section is always expanded first and the rest
     * is deferred. editText may be null only when useToast is true or show is false.
     */
    private void toggleSection(LinearLayout layout, ImageView arrow, Boolean show, EditText editText, String errorMessage, Boolean useToast) {
        if (layout.getVisibility() == View.VISIBLE) {
            if (!show) {
                collapseLayout(layout, arrow);
            } else if (useToast) {
                appFolio.showToast(appFolio, errorMessage);
            } else {
                showFieldError(editText, errorMessage);
            }
        } else {
            expandLayout(layout, arrow);
            // The deferred step runs on the scroll view's queue after 500 ms, the length of the
            // expand animation, so the error or the scroll acts on the opened layout.
            scrollView.postDelayed(() -> handleDeferredValidation(show, useToast, errorMessage, editText, layout), 500);
        }
    }

    /**
     * Runs after expansion. It reports the error, or, when there is none, scrolls by the scroll
     * view's bottom minus the section's top (a bottom of 1800 and a top of 600 scroll 1200 px) and
     * focuses the section.
     */
    private void handleDeferredValidation(Boolean show, Boolean useToast, String errorMessage, EditText editText, LinearLayout layout) {
        if (show) {
            if (useToast) {
                appFolio.showToast(appFolio, errorMessage);
            } else {
                showFieldError(editText, errorMessage);
            }
        } else {
            scrollView.smoothScrollBy(0, scrollView.getBottom() - layout.getTop());
            layout.requestFocus();
        }
    }

    /**
     * Requests a location fix with this fragment as listener; onLocationChange then starts the
     * face capture, which is the only way the capture is started.
     */
    private void resetCaptureState() {
        LocationAPI locationAPI = new LocationAPI(appFolio);
        locationAPI.initialize(appFolio);
        locationAPI.getLocation(this);
    }


    /**
     * Checks only the applicant name fields, whatever id is passed.
     */
    private boolean isSectionValid(int id) {
        return validateApplicantName(id);
    }

    /**
     * The full name needs at least two parts when split on single spaces: "A" fails and "A B"
     * passes; "A " fails because trailing empty parts are dropped, while " A" passes with an empty
     * first part. The father's or husband's name must then be non-blank. Each failure opens the
     * applicant section if needed and shows the message on that field.
     */
    private boolean validateApplicantName(int id) {
        String[] arr = applicantNameEditText2.getText().toString().split(" ");
        if (TextUtils.isEmpty(applicantNameEditText2.getText().toString().trim())
                || arr.length <= 1) {
            toggleSection(extraLayout, applicantArrow, true, applicantNameEditText2, appFolio.getString(R.string.applicantfullname), false);
            return false;
        } else if (TextUtils.isEmpty(applicantFatherNameEditText.getText().toString().trim())) {
            toggleSection(extraLayout, applicantArrow, true, applicantFatherNameEditText, appFolio.getString(R.string.applicantfatherhusbandname), false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Applies only when the extra-category answer is Yes or the sub-service is nllanvdl. Then at
     * least one checkbox in the user details list must be checked; otherwise a toast asks for one
     * and false is returned. In every other case the form counts as complete.
     */
    private boolean isFormComplete() {
        if ((additionalRadioGroup.getVisibility() == View.VISIBLE && additionalRadioGroup.getCheckedRadioButtonId() == R.id.rbYes)
                || documentType.equals(appFolio.getString(R.string.nllanvdl))) {
            LinearLayout additionalCategoryLayout = submittedLayout.findViewById(R.id.additionalCategoryLayout);
            int count = additionalCategoryLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = additionalCategoryLayout.getChildAt(i);
                if (view instanceof CheckBox) {
                    CheckBox categoryCheckbox = (CheckBox) view;
                    if (categoryCheckbox.isChecked())
                        return true;
                }
            }
            toggleSection(userDetailsLayout, userDetailsArrow, true, null, appFolio.getString(R.string.p_s_atleast_one_additional_category), true);
            return false;
        }
        return true;
    }

    /**
     * Handles views wired to onClickListener. Search fields open the search screen and hand the
     * chosen entry back through spinnerCallback to their spinner; section headers toggle their
     * section; the capture and proceed buttons drive the selfie check; and the signature button
     * asks for image access.
     */
    private void onViewClicked(View view) {
        if (view.getId() == R.id.consentContinueButton) {
            // Without consent a message is shown; with it, the consent button is hidden and the
            // next section appears.
            if (!consentCheckBox.isChecked()) {
                appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
            } else {
                consentContinueButton.setVisibility(View.GONE);
                noKeyLabelsView.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.etDistrictsTypeChange) {
            // Position 0 holds the spinner's prompt, which becomes the search title.
            // getItemAtPosition gives null only when the spinner has no adapter yet, and the tap
            // is then ignored.
            Object item = districtSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), dataArray, spinnerCallback, districtSpinner);
        } else if (view.getId() == R.id.etNewAddressDistrictTypeChange) {
            Object item = newAddressDistrictSpinner.getItemAtPosition(0);
            if (item == null) return;
            // An address change of a registration uses the registration district list; every other
            // sub-service uses dataArray.
            if (documentType.equals(appFolio.getString(R.string.change_address_rc))) {
                appFolio.launchSearch(item.toString(), districtRcArray, spinnerCallback, newAddressDistrictSpinner);
            } else {
                appFolio.launchSearch(item.toString(), dataArray, spinnerCallback,
                        newAddressDistrictSpinner);
            }
        } else if (view.getId() == R.id.etNewAddressMandalTypeChange) {
            Object item = newAddressMandalSpinner.getItemAtPosition(0);
            if (item == null) return;
            if (documentType.equals(appFolio.getString(R.string.change_address_rc))) {
                appFolio.launchSearch(item.toString(), mandalRcArray, spinnerCallback, newAddressMandalSpinner);
            } else {
                appFolio.launchSearch(item.toString(), mandalArray, spinnerCallback,
                        newAddressMandalSpinner);
            }
        } else if (view.getId() == R.id.etDuplicateReason) {
            Object item = duplicateReasonSpinner.getItemAtPosition(0);
            if (item == null) return;
            // Duplicate reasons come from a string array and are wrapped as {name: text} objects,
            // the same shape as the other lists passed to launchSearch; the search title is the
            // RTA centre field's hint.
            final JSONArray duplicateReasons = new JSONArray();
            JSONObject object;
            for (String val : getResources().getStringArray(R.array.array_select_duplicate_reasons)) {
                object = new JSONObject();
                try {
                    object.put("name", val);
                } catch (JSONException e) {
                    TraceUtils.logException(e);
                }
                duplicateReasons.put(object);
            }
            appFolio.launchSearch(rtaCenterEditText.getHint().toString().trim(), duplicateReasons,
                    spinnerCallback, duplicateReasonSpinner);
        } else if (view.getId() == R.id.etRtaCenter) {
            Object item = rtaCenterSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), rtaCenterArray, spinnerCallback, rtaCenterSpinner);
        } else if (view.getId() == R.id.relocationStateNameET) {
            Object item = relocationStateSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), relocationStateArray, spinnerCallback, relocationStateSpinner);
        } else if (view.getId() == R.id.relocationDistrictNameET) {
            Object item = relocationDistrictSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), dataArray, spinnerCallback, relocationDistrictSpinner);
        } else if (view.getId() == R.id.updateDistrictET) {
            Object item = updateDistrictSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), districtRcArray, spinnerCallback, updateDistrictSpinner);
        } else if (view.getId() == R.id.updateMandalET) {
            Object item = updateMandalSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), mandalRcArray, spinnerCallback, updateMandalSpinner);
        } else if (view.getId() == R.id.registeringAuthorityET) {
            Object item = registeringAuthoritySpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), rtaCenterArray, spinnerCallback, registeringAuthoritySpinner);
        } else if (view.getId() == R.id.insuranceCompanyNameET) {
            Object item = insuranceCompanyNameSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), insuranceCompanies, spinnerCallback, insuranceCompanyNameSpinner);
        } else if (view.getId() == R.id.typeOfPermitET) {
            Object item = typeOfPermitSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), typeOfPermitArray, spinnerCallback, typeOfPermitSpinner);
        } else if (view.getId() == R.id.serviceAreaET) {
            Object item = serviceAreaSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), serviceAreaArray, spinnerCallback, serviceAreaSpinner);
        } else if (view.getId() == R.id.district1ET) {
            Object item = district1Spinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), district1Array, spinnerCallback, district1Spinner);
        } else if (view.getId() == R.id.district2ET) {
            Object item = district2Spinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), items, spinnerCallback, district2Spinner);
        } else if (view.getId() == R.id.purposeET) {
            Object item = purposeSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), purposeArray, spinnerCallback, purposeSpinner);
        } else if (view.getId() == R.id.routeRequiredET) {
            Object item = routeRequiredSpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), routeRequiredArray, spinnerCallback, routeRequiredSpinner);
        } else if (view.getId() == R.id.goodsToCarryET) {
            Object item = goodsToCarrySpinner.getItemAtPosition(0);
            if (item == null) return;
            appFolio.launchSearch(item.toString(), goodsToCarryArray, spinnerCallback, goodsToCarrySpinner);
        } else if (view.getId() == R.id.cd_capture) {
            applicantNameEditText2.getText().toString().split(" ");
            // Capture starts only when the applicant name checks pass.
            if (validateApplicantName(R.id.cd_capture))
                launchFaceCapture();
        } else if (view.getId() == R.id.proceedBtnGlobal) {
            // The liveness_sdk setting defaults to S. With S the Base64 photo is sent at once;
            // with any other value the image is uploaded first and verification follows from
            // onStateChanged.
            if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                startVerification();
            } else {
                uploadProfileImage();
            }
        } else if (view.getId() == R.id.applicantTxtRL) {
            // Header taps pass show false, so they only open or close their section.
            toggleSection(extraLayout, applicantArrow, false, null, "", false);
        } else if (view.getId() == R.id.captureTxtRL) {
            toggleSection(captureLayout, captureArrow, false, null, "", false);
        } else if (view.getId() == R.id.voterIdTxtRL) {
            toggleSection(voterIdLayout, voterIdArrow, false, null, "", false);
        } else if (view.getId() == R.id.userDetailsTxtRL) {
            toggleSection(userDetailsLayout, userDetailsArrow, false, null, "", false);
        } else if (view.getId() == R.id.btnSignature) {
            // Level 33 and above asks for READ_MEDIA_IMAGES with code 8002, older levels for
            // WRITE_EXTERNAL_STORAGE with code 101, and onRequestPermissionsResult handles
            // refusals. Nothing more happens here when access is already granted.
            if (Build.VERSION.SDK_INT > 32) {
                if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                            8002);
                }
            } else {
                if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            101);
                }
            }
        }
    }

    /**
     * Yes shows the category list. Any other choice hides it and unchecks every box, including the
     * classes pre-checked from the existing categories, so a later Yes starts with none selected.
     */
    private void onExtraOptionChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbYes) {
            additionalCategoryTextView.setVisibility(View.VISIBLE);
            additionalCategoryLayout.setVisibility(View.VISIBLE);
        } else {
            additionalCategoryTextView.setVisibility(View.GONE);
            additionalCategoryLayout.setVisibility(View.GONE);
            int childCount = additionalCategoryLayout.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = additionalCategoryLayout.getChildAt(index);
                if (child instanceof CheckBox) {
                    ((CheckBox) child).setChecked(false);
                }
            }
        }
    }

    // When focus leaves the field, keep the typed text only if it matches a suggestion name
    private void onNameFocusChanged(View view, boolean hasFocus) {
        // Runs only when focus leaves the field. Matching ignores case, and the matching entry's
        // id is stored as the field's tag. With no suggestions loaded the typed text is left
        // untouched; with suggestions but no match, both text and tag are cleared.
        if (!hasFocus) {
            String text = constituencyEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                JSONArray array = suggestionArray;
                if (array != null && array.length() > 0) {
                    for (int index = 0; index < suggestionArray.length(); index++) {
                        try {
                            JSONObject jsonObject = suggestionArray.getJSONObject(index);
                            if (jsonObject.optString("name").equalsIgnoreCase(text)) {
                                constituencyEditText.setTag(jsonObject.optString("id"));
                                return;
                            }
                        } catch (JSONException e) {
                            TraceUtils.logException(e);
                        }
                    }
                    constituencyEditText.setText("");
                    constituencyEditText.setTag("");
                }
            }
        }
    }

    /**
     * Done on the pincode field clicks proceedButton2 when it exists. Returning false leaves the
     * action unconsumed, so the normal IME handling still runs.
     */
    private boolean onProceedEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Button button = proceedButton2;
            if (button != null) {
                button.callOnClick();
            }
        }
        return false;
    }

    /**
     * Shows a successful 1005 capture result: it stores the imageid and switches the capture
     * section to its submit state with the bitmap field in the image view.
     */
    private void showCaptureResult(JSONObject object) {
        imageId = object.optString("imageid");
        ((TextView) captureLayout.findViewById(R.id.titleCapture))
                .setText(appFolio.getString(R.string.pcicpic));
        captureHintText.setVisibility(View.GONE);
        proceedButton.setText(appFolio.getString(R.string.submit));
        proceedButton.setVisibility(View.VISIBLE);
        captureButton.setText(appFolio.getString(R.string.edit_image));
        capturedImageView.setImageBitmap(bitmap);
    }

    private void onFellCheckedChanged(CompoundButton button, boolean isChecked) {
        if (documentType.equals(appFolio.getString(R.string.nllfell)) && isFormComplete()) {
            applicantDetailsContinueButton.getVisibility();
        }
    }

    private void onAnvdlCheckedChanged(CompoundButton button, boolean isChecked) {
        if (documentType.equals(appFolio.getString(R.string.nllanvdl)) && isFormComplete()) {
            applicantDetailsContinueButton.getVisibility();
        }
    }

    /**
     * Done on the licence number field clicks the continue button, and Done on the chassis field
     * clicks the chassis submit button. Every action, Done or not, is reported as consumed.
     */
    private boolean onLicenceEditorAction(EditText text, TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Button button;
            if (text.getId() == R.id.licenceNumberET) {
                button = continueButton;
            } else {
                if (text.getId() != R.id.vehicleChassisNoET) {
                    return true;
                }
                button = chassisSubmitButton;
            }
            button.callOnClick();
        }
        return true;
    }

    /**
     * The 200 ms delay gives the focus change time to settle before the keyboard is requested.
     */
    private void showKeyboard(EditText text) {
        text.requestFocus();
        text.postDelayed(() -> showSoftInput(text), 200L);
    }

    /**
     * Closes the popup, brings back the form and toolbar, and returns to the home screen.
     */
    private void onDismissPopupClicked(PopupWindow window, View view) {
        window.dismiss();
        contentView.setVisibility(View.VISIBLE);
        appFolio.showToolbar(true);
        appFolio.revertToHome();
    }

    private static void closePopupWindow(PopupWindow window, View view) {
        window.dismiss();
    }

    private void showSoftInput(EditText text) {
        InputMethodManager inputMethodManager = (InputMethodManager) appFolio.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(text, 0);
        }
    }

    /**
     * Closes the full-match popup and restores the form. When both the demographic and photo
     * statuses are MATCHED, the entry sections are hidden, the licence image and number appear,
     * the licence rows are rebuilt from data, and OK is rebound to go home; otherwise one
     * back-stack entry is removed.
     */
    private void showMatchResult(PopupWindow window, String submittedImageUrl, ImageView idCardImageView,
                                      TextView idNumberTextView, Button button, View view) {
        window.dismiss();
        contentView.setVisibility(View.VISIBLE);
        appFolio.showToolbar(true);
        try {
            if (responseJson.getJSONObject("data").optString("dgMatchStatus").equalsIgnoreCase("MATCHED")
                    && responseJson.getJSONObject("data").optString("photoMatchStatus").equalsIgnoreCase("MATCHED")) {
                submittedLayout.setVisibility(View.GONE);
                ImageView submittedImageView = submittedLayout.findViewById(R.id.userSubmittedImg);
                imageLoader.displayImage(submittedImageUrl, submittedImageView, displayImageOptions);
                setDetailsVisibility(View.GONE);
                dlImageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(Utils.getString(responseJson.getJSONObject("data"), "idCard"),
                        idCardImageView, displayImageOptions);
                // The number row reads label, space, colon, space, then idNumber, with the label
                // taken from the drivers_license_number string.
                idNumberTextView.setText(appFolio.getString(R.string.drivers_license_number) + " : "
                        + Utils.getString(responseJson.getJSONObject("data"), "idNumber"));
                // With show false this only toggles the applicant body, collapsing it when it is
                // open.
                toggleSection(extraLayout, applicantArrow, Boolean.FALSE, null, "", Boolean.FALSE);
                showLicenceDetails(responseJson.getJSONObject("data"));
                // button is the OK view found in the licence image section, so from now on that
                // button returns home.
                button.setOnClickListener(new LicenceDetailsClickListener(this));
                // Closes whichever step is still open: a visible capture button means the capture
                // buttons are hidden and the capture header is clicked; otherwise a visible voter
                // ID continue button is hidden and that section's header is clicked.
                if (captureButton.getVisibility() == View.VISIBLE) {
                    captureButton.setVisibility(View.GONE);
                    proceedButton.setVisibility(View.GONE);
                    captureTxtLayout.callOnClick();
                } else if (voterIdDetailsView.findViewById(R.id.btnVoterIdDetailsContinue).getVisibility() == View.VISIBLE) {
                    voterIdDetailsView.findViewById(R.id.btnVoterIdDetailsContinue).setVisibility(View.GONE);
                    voterIdDetailsView.findViewById(R.id.voterIdTxtRL).callOnClick();
                }
            } else {
                // Any result other than a double MATCHED leaves this screen by one back step.
                appFolio.clearOneFragmentBackStack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void closePopup(PopupWindow window, View view) {
        window.dismiss();
    }

    private void showCapturedImage(HVResponse response) {
        try {
            captureHintText.setVisibility(View.GONE);
            proceedButton.setText(appFolio.getString(R.string.submit));
            proceedButton.setVisibility(View.VISIBLE);
            captureButton.setText(appFolio.getString(R.string.edit_image));
            ((TextView) captureLayout.findViewById(R.id.titleCapture))
                    .setText(appFolio.getString(R.string.pcicpic));
            Uri uri = imageUri = Uri.parse("file:///" + response.getImageURI());
            try {
                capturedPhoto = Utils.encodeImage(uri.getPath());
            } catch (Exception e) {
                e.getMessage();
            }
            imageLoader.displayImage(imageUri.toString(), capturedImageView, displayImageOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Capture callback. It acts only when there is no error, statusCode is 200 and a result is
     * present; the result string is parsed into JSON, and a null parse ends the call. live equal
     * to no shows the live_fails message; any other value shows the image after 100 ms.
     */
    private void onVerifyResponse(HVError error, HVResponse response) {
        JSONObject apiResult = response.getApiResult();
        if (error == null && Utils.getString(apiResult, "statusCode").equalsIgnoreCase("200") && apiResult.has("result")) {
            JSONObject result = Utils.getJsonObj(Utils.getString(apiResult, "result"));
            if (result == null) {
                return;
            }
            // Liveness check failed: report it instead of showing the image
            if (result.optString("live").equalsIgnoreCase("no")) {
                try {
                    // The failure text is written into resDesc of apiResult so the shared message
                    // helper can show it from there.
                    apiResult.put("resDesc", appFolio.getString(R.string.live_fails));
                } catch (JSONException e) {
                    TraceUtils.logThrowable(e);
                }
                appFolio.showResDescMsg(apiResult, "resDesc");
                return;
            }
            try {
                // The no-argument Handler uses the current thread's looper, so the delayed display
                // runs on that same thread.
                new Handler().postDelayed(() -> showCapturedImage(response), 100L);
            } catch (Exception e) {
                TraceUtils.logThrowable(e);
            }
        }
    }

    /**
     * With unsaved input the confirmation decides; otherwise false lets the host handle back.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Collects the text of the listed entry fields through getCurrentText; isDirty treats any
     * non-empty result as unsaved input.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(licenceNumberEditText);
        views.add(nameEditText);
        views.add(inputField2);
        views.add(chassisNumberEditText);
        views.add(vehicleNumberEditText);
        return getCurrentText(views);
    }

    @Override
    public void gpsSetting(int val) {

    }

    /**
     * Dirty when the collected text is not empty or the inherited flag is set; an exception while
     * collecting counts as clean.
     */
    public boolean isDirty() {
        try {
            String viewsDataForPrimary = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + viewsDataForPrimary);
            return !"".equalsIgnoreCase(viewsDataForPrimary) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Starts the selfie step only when both the camera and fine-location checks return 1. With GPS
     * off it starts location updates and goes no further, so the user has to tap again. With GPS
     * on it resets an earlier capture if the button reads edit image, then asks for a fix, which
     * leads to startFaceCapture.
     */
    public void launchFaceCapture() {
        if (checkPermission("android.permission.CAMERA", 8971) == 1
                && checkPermission("android.permission.ACCESS_FINE_LOCATION", LOCATION_PERMISSIONS) == 1) {
            LocationManager locationMgr = (LocationManager) appFolio.getSystemService(Context.LOCATION_SERVICE);
            // Without a location service nothing happens.
            if (locationMgr == null) return;
            boolean isGPSenabled = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
            LocationAPI locationAPi = new LocationAPI(appFolio);
            if (!isGPSenabled) {
                locationAPi.initialize(appFolio);
                locationAPi.startLocation();
            } else {
                // A button reading edit image means a photo is already shown, so the section
                // returns to its first state before a new capture.
                if (captureButton.getText().toString().trim().equals(appFolio.getString(R.string.edit_image))) {
                    captureHintText.setVisibility(View.VISIBLE);
                    capturedImageView.setImageDrawable(null);
                    captureButton.setText(appFolio.getString(R.string.click_photo));
                    proceedButton.setVisibility(View.GONE);
                    TextView tv = captureLayout.findViewById(R.id.titleCapture);
                    tv.setText(appFolio.getString(R.string.pcsoys_));
                }
                resetCaptureState();
            }
        }
    }

    @Override
    public void locationEnabled(boolean val) {

    }

    @Override
    public void locationError(String error) {

    }

    @Override
    public void locationPoint(double latitude, double longitude, Address address) {

    }

    /**
     * The host must implement both TAppFolio and the fragment interaction listener, or these casts
     * throw ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onCancelClicked() {
        // Cancel clears the whole back stack rather than one entry.
        appFolio.clearFragmentBackStack();
    }

    /**
     * Handles views wired to the fragment itself. Each tap hides the keyboard and reapplies the
     * saved locale before dispatching on the view id; any exception is logged and the tap is
     * ignored.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            String[] lang = appFolio.getResources().getStringArray(R.array.lang_locale);
            Utils.setLocale(appFolio, lang[APIDao.getInstance(appFolio).getLocaleIndex()]);

            switch (v.getId()) {

                case R.id.addressChangedIV:
                case R.id.insuranceValidityFromIV:
                case R.id.insuranceValidityToIV:
                case R.id.iv_dob:
                case R.id.iv_training_date:
                case R.id.permitValidityFromIV:
                case R.id.permitValidityToIV:
                case R.id.pucValidityFromIV:
                case R.id.pucValidityToIV: {
                    // Calendar icons: the picker starts from today, and the default lower bound is
                    // day 1 of month 0 (January) in year 1900.
                    Calendar calendar = Calendar.getInstance();
                    int date, month, year;
                    int minDate, minMonth, minYear;

                    date = calendar.get(Calendar.DATE);
                    month = calendar.get(Calendar.MONTH);
                    year = calendar.get(Calendar.YEAR);

                    minDate = 1;
                    minMonth = 0;
                    minYear = 1900;

                    DatePickerDialog dialog = null;
                    switch (v.getId()) {
                        case R.id.iv_dob:
                            minYear = 1930;
                            // The latest selectable day is yesterday, so on the 15th the maximum
                            // is the 14th. On the 1st this gives day 0, which the lenient Calendar
                            // turns into the last day of the previous month when the maximum is
                            // set.
                            date = date - 1;
                            dialog = new DatePickerDialog(appFolio, this, year, month, date);
                            dateFieldKey = "dob";
                            break;
                        case R.id.iv_training_date:
                            minYear = 1940;
                            date = date - 1;
                            dialog = new DatePickerDialog(appFolio, this, year, month, date);
                            dateFieldKey = "trainingDate";
                            break;
                        case R.id.addressChangedIV:
                            date = date - 1;
                            String addressChangeDate;
                            // The earliest selectable date is the registration's valid-from date (d/M/yyyy)
                            if (responseJson.has("regvalidfrom")
                                    && !TextUtils.isEmpty(addressChangeDate = responseJson.getString("regvalidfrom"))
                                    && addressChangeDate.contains("/")) {
                                // A value such as 5/3/Y gives minDate 5, minMonth 2 (months are
                                // zero-based) and minYear Y, and the picker opens on that day.
                                // When the field is absent, empty or has no slash, the 1900
                                // default stays.
                                String[] strings = addressChangeDate.split("/");
                                minDate = Integer.parseInt(strings[0]);
                                minMonth = Integer.parseInt(strings[1]) - 1;
                                minYear = Integer.parseInt(strings[2]);
                            }
                            // Both bounds are kept as d/M/yyyy strings, for instance 5/3/Y for the
                            // start and yesterday's date for the end.
                            regValidFromDate = minDate + "/" + (minMonth + 1) + "/" + minYear;
                            regValidToDate = date + "/" + (month + 1) + "/" + year;
                            dialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDate);
                            dateFieldKey = "addressChangedDate";
                            break;
                        // Permit, insurance and PUC icons create no dialog, so nothing opens for
                        // them here.
                        default:
                            break;
                    }

                    // The same Calendar first holds the maximum and is then moved to the minimum;
                    // the time of day from getInstance is kept in both.
                    calendar.set(year, month, date);
                    if (dialog != null) {
                        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                        calendar.set(Calendar.DATE, minDate);
                        calendar.set(Calendar.MONTH, minMonth);
                        calendar.set(Calendar.YEAR, minYear);
                        dialog.getDatePicker().setMinDate(calendar.getTime().getTime());

                        dialog.show();
                    }

                    break;
                }
                case R.id.continueSubmitTV:
                    try {
                        appFolio.closeDialog(confirmDialog);
                        // Only a dialog whose positive tag is the validity string, as set by
                        // showConfirmDialog, leads to submission; any other dialog is just closed.
                        if (!TextUtils.isEmpty(confirmDialog.getPositiveButtonTag()) && confirmDialog.getPositiveButtonTag()
                                .equals(appFolio.getString(R.string.validity))) {
                            submitDetails();
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                case R.id.proceedBtnGlobal:
                    // On this path the request is sent only for the KNOW_YOUR_DL service with the
                    // rod sub-service, and only after the name checks pass.
                    if(isSectionValid(R.id.proceedBtnGlobal)){
                        if (serviceId == Constants.KNOW_YOUR_DL) {
                            if( documentType.equals( appFolio.getString(R.string.rod))){
                                sendVerificationRequest("1");
                            }
                        }
                    }
                    break;

                case R.id.verifyTV:
                    // Closes the dialog and leaves the screen by one back step.
                    appFolio.closeDialog(confirmDialog);
                    appFolio.clearOneFragmentBackStack();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Hides the second proceed button and simulates a tap on the continue layout, then shows the
     * upload section when proofs are registered, or the no-upload section otherwise.
     */
    @Override
    public void onContinueClicked() {
        proceedButton2.setVisibility(View.GONE);
        continueLayout.callOnClick();
        if (GOTServicesApplication.uploadKeyLabels.size() > 0) {
            keyLabelsView.setVisibility(View.VISIBLE);
        } else {
            noKeyLabelsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the locale first so strings resolve in the chosen language. A view built earlier is
     * returned as it is, so bindings and entered data survive a return to this fragment; otherwise
     * every section is inflated and bound, then configured from the arguments.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] languages = appFolio.getResources().getStringArray(R.array.lang_locale);
        int possition = APIDao.getInstance(appFolio).getLocaleIndex();

        Utils.setLocale(appFolio, languages[possition]);
        // The fragment is its own spinner callback for every search launched from onViewClicked.
        spinnerCallback = this;
        if (contentView != null) {
            return contentView;
        }

        contentView = inflater.inflate(R.layout.fragment_know_your_driving_license, container, false);

        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(appFolio);
        scrollView = contentView.findViewById(R.id.rtaFestScrollView);

        //service details section
        View serviceDetailsViewLayout = contentView.findViewById(R.id.llServiceDetails);
        // The service details section is hidden from the start.
        serviceDetailsViewLayout.setVisibility(View.GONE);
        firstEditText = serviceDetailsViewLayout.findViewById(R.id.etServiceChangeType);
        firstEditText.setOnClickListener(this);
        Button serviceContinueButton = serviceDetailsViewLayout.findViewById(R.id.btnServiceContinue);
        serviceContinueButton.setOnClickListener(this);

        //Vehicle Details
        vehicleDetailsView = contentView.findViewById(R.id.llVehicleDetails);
        vehicleDetailsInner = vehicleDetailsView.findViewById(R.id.llVeicleDetailsInner);
        vehicleDetailsTxtLayout = vehicleDetailsView.findViewById(R.id.vehicleDetailsTxtRL);
        vehicleDetailsTxtLayout.setOnClickListener(this);
        vehicleDetailsArrow = vehicleDetailsView.findViewById(R.id.vehicleDetailsViewArrow);
        thirteenthEditText = vehicleDetailsView.findViewById(R.id.vehicleNoET);
        fourteenthEditText = vehicleDetailsView.findViewById(R.id.vehicleChassisNoET);
        // Done on the chassis field clicks the chassis submit button through
        // onLicenceEditorAction.
        setOnEditorActionListner(fourteenthEditText);
        chassisSubmitButton = vehicleDetailsView.findViewById(R.id.vehiclesDetailsContinueButton);
        chassisSubmitButton.setOnClickListener(this);

        //Note section
        View noteDetailsLayout = contentView.findViewById(R.id.llNoteDetails);
        noteInner = noteDetailsLayout.findViewById(R.id.llNoteInner);
        noteDetailsLayout.findViewById(R.id.noteTxtRL).setOnClickListener(this);
        noteArrow = noteDetailsLayout.findViewById(R.id.noteViewArrow);
        TextView textView = noteDetailsLayout.findViewById(R.id.note1TV);
        TextView note2TV = noteDetailsLayout.findViewById(R.id.note2TV);

        //Form 1 details
        form1View = contentView.findViewById(R.id.form1View);
        form1Inner = form1View.findViewById(R.id.llForm1Inner);
        form1TxtLayout = form1View.findViewById(R.id.form1TxtRL);
        form1TxtLayout.setOnClickListener(this);
        form1Arrow = form1View.findViewById(R.id.form1ViewArrow);
        applicantNameEditText = form1View.findViewById(R.id.applicantNameET);
        // The Form 1 name, birth date, address and identification mark fields are shown read-only.
        applicantNameEditText.setEnabled(false);
        applicantRelationEditText = form1View.findViewById(R.id.applicantRelationET);
        form1View.findViewById(R.id.form1DobIL).setVisibility(View.GONE);
        form1DobEditText = form1View.findViewById(R.id.form1DobET);
        form1DobEditText.setEnabled(false);
        permanentAddressEditText = form1View.findViewById(R.id.perminantAddressET);
        permanentAddressEditText.setEnabled(false);
        temporaryAddressEditText = form1View.findViewById(R.id.temporaryAddressET);
        temporaryAddressEditText.setEnabled(false);
        identificationMark1EditText = form1View.findViewById(R.id.identificationMark1ET);
        identificationMark1EditText.setEnabled(false);
        identificationMark2EditText = form1View.findViewById(R.id.identificationMark2ET);
        identificationMark2EditText.setEnabled(false);

        declarationARadioGroup = form1View.findViewById(R.id.declarationARg);
        declarationBRadioGroup = form1View.findViewById(R.id.declarationBRg);
        declarationCRadioGroup = form1View.findViewById(R.id.declarationCRg);
        declarationDRadioGroup = form1View.findViewById(R.id.declarationDRg);
        declarationERadioGroup = form1View.findViewById(R.id.declarationERg);
        declarationFRadioGroup = form1View.findViewById(R.id.declarationFRg);
        declarationGRadioGroup = form1View.findViewById(R.id.declarationGRg);
        form1ConsentCheckBox = form1View.findViewById(R.id.cbForm1Concent);
        form1ContinueButton = form1View.findViewById(R.id.btnForm1DetailsContinue);
        form1ContinueButton.setOnClickListener(this);

        //Permit details
        permitDetailsView = contentView.findViewById(R.id.permitDetailsView);
        permitDetailsInner = permitDetailsView.findViewById(R.id.llPermitDetailsInner);
        permitDetailsTxtLayout = permitDetailsView.findViewById(R.id.permitDetailsTxtRL);
        permitDetailsTxtLayout.setOnClickListener(this);
        permitDetailsArrow = permitDetailsView.findViewById(R.id.permitDetailsViewArrow);
        pucDocNoEditText = permitDetailsView.findViewById(R.id.pucDocNoET);
        typeOfPermitSpinner = permitDetailsView.findViewById(R.id.typeOfPermitSpinner);
        typeOfPermitLayout = permitDetailsView.findViewById(R.id.typeOfPermitIL);
        typeOfPermitEditText = permitDetailsView.findViewById(R.id.typeOfPermitET);
        typeOfPermitEditText.setOnClickListener(onClickListener);
        routeRequiredSpinner = permitDetailsView.findViewById(R.id.routeRequiredSpinner);
        routeRequiredLayout = permitDetailsView.findViewById(R.id.routeRequiredIL);
        routeRequiredEditText = permitDetailsView.findViewById(R.id.routeRequiredET);
        routeRequiredEditText.setOnClickListener(onClickListener);
        goodsToCarrySpinner = permitDetailsView.findViewById(R.id.goodsToCarrySpinner);
        goodsToCarryLayout = permitDetailsView.findViewById(R.id.goodsToCarryIL);
        goodsToCarryEditText = permitDetailsView.findViewById(R.id.goodsToCarryET);
        goodsToCarryEditText.setOnClickListener(onClickListener);
        noOfTripsPerDayLayout = permitDetailsView.findViewById(R.id.noOfTripsPerDayIL);
        noOfTripsPerDayEditText = permitDetailsView.findViewById(R.id.noOfTripsPerDayET);
        noOfDaysPerTripLayout = permitDetailsView.findViewById(R.id.noOfDaysPerTripIL);
        noOfDaysPerTripEditText = permitDetailsView.findViewById(R.id.noOfDaysPerTripET);
        insuranceCompanyDocNoEditText = permitDetailsView.findViewById(R.id.insuranceCompanyDocNoET);
        insuranceCompanyNameSpinner = permitDetailsView.findViewById(R.id.insuranceCompanyNameSpinner);
        insuranceCompanyNameEditText = permitDetailsView.findViewById(R.id.insuranceCompanyNameET);
        insuranceCompanyNameEditText.setOnClickListener(onClickListener);
        forwardJourneyLayout = permitDetailsView.findViewById(R.id.forwardJourneyIL);
        forwardJourneyEditText = permitDetailsView.findViewById(R.id.forwardJourneyET);
        returnJourneyLayout = permitDetailsView.findViewById(R.id.returnJourneyIL);
        returnJourneyEditText = permitDetailsView.findViewById(R.id.returnJourneyET);
        coordinatorNameLayout = permitDetailsView.findViewById(R.id.coordinatorNameIL);
        coordinatorNameEditText = permitDetailsView.findViewById(R.id.coordinatorNameET);
        coordinatorAgeLayout = permitDetailsView.findViewById(R.id.coordinatorAgeIL);
        coordinatorAgeEditText = permitDetailsView.findViewById(R.id.coordinatorAgeET);
        coordinatorFatherHusbandNameLayout = permitDetailsView.findViewById(R.id.coordinatorFatherHusbandNameIL);
        coordinatorFatherHusbandNameEditText = permitDetailsView.findViewById(R.id.coordinatorFatherHusbandNameET);
        coordinatorAddressLayout = permitDetailsView.findViewById(R.id.coordinatorAddressIL);
        coordinatorAddressEditText = permitDetailsView.findViewById(R.id.coordinatorAddressET);
        purposeLayout = permitDetailsView.findViewById(R.id.purposeIL);
        purposeSpinner = permitDetailsView.findViewById(R.id.purposeSpinner);
        purposeEditText = permitDetailsView.findViewById(R.id.purposeET);
        purposeEditText.setOnClickListener(onClickListener);
        serviceAreaLayout = permitDetailsView.findViewById(R.id.serviceAreaIL);
        serviceAreaSpinner = permitDetailsView.findViewById(R.id.serviceAreaSpinner);
        serviceAreaEditText = permitDetailsView.findViewById(R.id.serviceAreaET);
        serviceAreaEditText.setOnClickListener(onClickListener);
        district1Layout = permitDetailsView.findViewById(R.id.district1IL);
        district1Spinner = permitDetailsView.findViewById(R.id.district1Spinner);
        district1EditText = permitDetailsView.findViewById(R.id.district1ET);
        district1EditText.setOnClickListener(onClickListener);
        district2Layout = permitDetailsView.findViewById(R.id.district2IL);
        district2Spinner = permitDetailsView.findViewById(R.id.district2Spinner);
        district2EditText = permitDetailsView.findViewById(R.id.district2ET);
        district2EditText.setOnClickListener(onClickListener);
        permitStateLayout = permitDetailsView.findViewById(R.id.permitStateIL);
        permitStateEditText = permitDetailsView.findViewById(R.id.permitStateET);

        permitValidityFromLayout = permitDetailsView.findViewById(R.id.permitValidityFromLayout);
        permitValidityFromDayEditText = permitDetailsView.findViewById(R.id.permitValidityFromDayET);
        permitValidityFromDayEditText.setLongClickable(false);
        permitValidityFromMonthEditText = permitDetailsView.findViewById(R.id.permitValidityFromMonthET);
        permitValidityFromMonthEditText.setLongClickable(false);
        permitValidityFromYearEditText = permitDetailsView.findViewById(R.id.permitValidityFromYearET);
        permitValidityFromYearEditText.setLongClickable(false);
        // Day, month and year fields form a focus chain. With the range flag FALSE, the limits
        // passed in (day 1..31, month 1..12, year current..current+10) are not checked.
        setupDateField(permitValidityFromDayEditText, permitValidityFromMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_permit_validity_from_date), 1, 31, Boolean.FALSE);
        setupDateField(permitValidityFromMonthEditText, permitValidityFromYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_permit_validity_from_date), 1, 12, Boolean.FALSE);
        setupDateField(permitValidityFromYearEditText, null, 4,
                appFolio.getString(R.string.p_e_valid_permit_validity_from_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, Boolean.FALSE);
        permitDetailsView.findViewById(R.id.permitValidityFromIV).setOnClickListener(this);

        permitValidityToLayout = permitDetailsView.findViewById(R.id.permitValidityToLayout);
        permitValidityToDayEditText = permitDetailsView.findViewById(R.id.permitValidityToDayET);
        permitValidityToDayEditText.setLongClickable(false);
        permitValidityToMonthEditText = permitDetailsView.findViewById(R.id.permitValidityToMonthET);
        permitValidityToMonthEditText.setLongClickable(false);
        permitValidityToYearEditText = permitDetailsView.findViewById(R.id.permitValidityToYearET);
        permitValidityToYearEditText.setLongClickable(false);
        setupDateField(permitValidityToDayEditText, permitValidityToMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_permit_validity_to_date), 1, 31, Boolean.FALSE);
        setupDateField(permitValidityToMonthEditText, permitValidityToYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_permit_validity_to_date), 1, 12, Boolean.FALSE);
        setupDateField(permitValidityToYearEditText, null, 4,
                appFolio.getString(R.string.p_e_valid_permit_validity_to_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, Boolean.FALSE);
        permitDetailsView.findViewById(R.id.permitValidityToIV).setOnClickListener(this);

        pucValidityFromDayEditText = permitDetailsView.findViewById(R.id.pucValidityFromDayET);
        pucValidityFromDayEditText.setLongClickable(false);
        pucValidityFromMonthEditText = permitDetailsView.findViewById(R.id.pucValidityFromMonthET);
        pucValidityFromMonthEditText.setLongClickable(false);
        pucValidityFromYearEditText = permitDetailsView.findViewById(R.id.pucValidityFromYearET);
        pucValidityFromYearEditText.setLongClickable(false);
        setupDateField(pucValidityFromDayEditText, pucValidityFromMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_puc_validity_from_date), 1, 31, Boolean.FALSE);
        setupDateField(pucValidityFromMonthEditText, pucValidityFromYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_puc_validity_from_date), 1, 12, Boolean.FALSE);
        setupDateField(pucValidityFromYearEditText, null, 4,
                appFolio.getString(R.string.p_e_valid_puc_validity_from_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, Boolean.FALSE);
        pucValidityFromIcon = permitDetailsView.findViewById(R.id.pucValidityFromIV);
        pucValidityFromIcon.setOnClickListener(this);

        pucValidityToDayEditText = permitDetailsView.findViewById(R.id.pucValidityToDayET);
        pucValidityToDayEditText.setLongClickable(false);
        pucValidityToMonthEditText = permitDetailsView.findViewById(R.id.pucValidityToMonthET);
        pucValidityToMonthEditText.setLongClickable(false);
        pucValidityToYearEditText = permitDetailsView.findViewById(R.id.pucValidityToYearET);
        pucValidityToYearEditText.setLongClickable(false);
        setupDateField(pucValidityToDayEditText, pucValidityToMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_puc_validity_to_date), 1, 31, Boolean.FALSE);
        setupDateField(pucValidityToMonthEditText, pucValidityToYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_puc_validity_to_date), 1, 12, Boolean.FALSE);
        setupDateField(pucValidityToYearEditText, null, 4,
                appFolio.getString(R.string.p_e_valid_puc_validity_to_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, Boolean.FALSE);
        pucValidityToIcon = permitDetailsView.findViewById(R.id.pucValidityToIV);
        pucValidityToIcon.setOnClickListener(this);

        insuranceValidityFromDayEditText = permitDetailsView.findViewById(R.id.insuranceValidityFromDayET);
        insuranceValidityFromDayEditText.setLongClickable(false);
        insuranceValidityFromMonthEditText = permitDetailsView.findViewById(R.id.insuranceValidityFromMonthET);
        insuranceValidityFromMonthEditText.setLongClickable(false);
        insuranceValidityFromYearEditText = permitDetailsView.findViewById(R.id.insuranceValidityFromYearET);
        insuranceValidityFromYearEditText.setLongClickable(false);
        setupDateField(insuranceValidityFromDayEditText, insuranceValidityFromMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_insurance_validity_from_date), 1, 31, Boolean.FALSE);
        setupDateField(insuranceValidityFromMonthEditText, insuranceValidityFromYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_insurance_validity_from_date), 1, 12, Boolean.FALSE);
        setupDateField(insuranceValidityFromYearEditText, null, 4,
                appFolio.getString(R.string.p_e_valid_insurance_validity_from_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, Boolean.FALSE);
        insuranceValidityFromIcon = permitDetailsView.findViewById(R.id.insuranceValidityFromIV);
        insuranceValidityFromIcon.setOnClickListener(this);

        insuranceValidityToDayEditText = permitDetailsView.findViewById(R.id.insuranceValidityToDayET);
        insuranceValidityToDayEditText.setLongClickable(false);
        insuranceValidityToMonthEditText = permitDetailsView.findViewById(R.id.insuranceValidityToMonthET);
        insuranceValidityToMonthEditText.setLongClickable(false);
        insuranceValidityToYearEditText = permitDetailsView.findViewById(R.id.insuranceValidityToYearET);
        insuranceValidityToYearEditText.setLongClickable(false);
        setupDateField(insuranceValidityToDayEditText, insuranceValidityToMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_insurance_validity_to_date), 1, 31, Boolean.FALSE);
        setupDateField(insuranceValidityToMonthEditText, insuranceValidityToYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_insurance_validity_to_date), 1, 12, Boolean.FALSE);
        setupDateField(insuranceValidityToYearEditText, null, 4,
                appFolio.getString(R.string.p_e_valid_insurance_validity_to_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, Boolean.FALSE);
        insuranceValidityToIcon = permitDetailsView.findViewById(R.id.insuranceValidityToIV);
        insuranceValidityToIcon.setOnClickListener(this);
        permitDetailsContinueButton = permitDetailsView.findViewById(R.id.permitDetailsContinueButton);
        permitDetailsContinueButton.setOnClickListener(this);

        //Duplicate permit reason
        duplicatePermitReasonView = contentView.findViewById(R.id.llDuplicatePermitReasonDetails);
        duplicatePermitReasonInner = duplicatePermitReasonView.findViewById(R.id.llDuplicatePermitReasonDetailsInner);
        duplicatePermitReasonTxtLayout = duplicatePermitReasonView.findViewById(R.id.duplicatePermitReasonDetailsTxtRL);
        duplicatePermitReasonTxtLayout.setOnClickListener(this);
        duplicatePermitReasonArrow = duplicatePermitReasonView.findViewById(R.id.duplicatePermitReasonDetailsViewArrow);
        duplicatePermitReasonEditText = duplicatePermitReasonView.findViewById(R.id.duplicatePermitReasonET);
        duplicatePermitReasonEditText.setOnClickListener(onClickListener);
        duplicatePermitReasonSpinner = duplicatePermitReasonView.findViewById(R.id.duplicatePermitReasonSpinner);
        Utils.setSpinnerValues(appFolio, duplicatePermitReasonSpinner,
                getResources().getStringArray(R.array.array_select_duplicate_reasons));
        duplicatePermitReasonContinueButton = duplicatePermitReasonView.findViewById(R.id.btnDuplicatePermitReasonContinue);
        duplicatePermitReasonContinueButton.setOnClickListener(this);

        //Details to be updated
        detailsToBeUpdatedView = contentView.findViewById(R.id.detailsToBeUpdatedView);
        updateDetailsInner = detailsToBeUpdatedView.findViewById(R.id.updateDetailsInnerLL);
        updateDetailsTxtLayout = detailsToBeUpdatedView.findViewById(R.id.updateDetailsTxtRL);
        updateDetailsTxtLayout.setOnClickListener(this);
        updateDetailsArrow = detailsToBeUpdatedView.findViewById(R.id.updateDetailsViewArrow);
        updateNameLayout = detailsToBeUpdatedView.findViewById(R.id.updateNameIL);
        updateNameEditText = detailsToBeUpdatedView.findViewById(R.id.updateNameET);
        updateSurnameLayout = detailsToBeUpdatedView.findViewById(R.id.updateSurnameIL);
        updateSurnameEditText = detailsToBeUpdatedView.findViewById(R.id.updateSurnameET);
        updateDisplayNameEditText = detailsToBeUpdatedView.findViewById(R.id.updateDisplayNameET);
        updateDistrictSpinner = detailsToBeUpdatedView.findViewById(R.id.updateDistrictSpinner);
        updateDistrictEditText = detailsToBeUpdatedView.findViewById(R.id.updateDistrictET);
        updateDistrictEditText.setOnClickListener(onClickListener);
        updateMandalSpinner = detailsToBeUpdatedView.findViewById(R.id.updateMandalSpinner);
        updateMandalEditText = detailsToBeUpdatedView.findViewById(R.id.updateMandalET);
        updateMandalEditText.setOnClickListener(onClickListener);
        updateDetailsContinueButton = detailsToBeUpdatedView.findViewById(R.id.btnUpdateDetailsContinue);
        updateDetailsContinueButton.setOnClickListener(this);

        //Applicant, capture and user details
        applicantDetailsView = contentView.findViewById(R.id.llApplicantDetails);
        // The applicant section is shown by default; registration and permit services hide it
        // again further down.
        applicantDetailsView.setVisibility(View.VISIBLE);
        captureView = contentView.findViewById(R.id.captureLL);
        dlImageView = contentView.findViewById(R.id.dl_image);
        ((TextView) captureView.findViewById(R.id.titleCapture)).setText(appFolio.getString(R.string.pcsoys_));
        userDetailsView = contentView.findViewById(R.id.llUserDetails);
        // The user details view doubles as submittedLayout for isFormComplete and showMatchResult.
        submittedLayout = userDetailsView;
        userDetailsLayout = userDetailsView.findViewById(R.id.userDetailsLayout);
        anotherCategoryTextView = userDetailsView.findViewById(R.id.anotherCategoryTV);
        userDetailsProceedButton = userDetailsView.findViewById(R.id.userDetailsProceedButton);
        userDetailsProceedButton.setOnClickListener(this);
        additionalRadioGroup = userDetailsView.findViewById(R.id.radioGroupAdditional);
        userDetailsInner = userDetailsView.findViewById(R.id.llUserDetailsInner);
        userDetailsArrow = userDetailsView.findViewById(R.id.userDetailsViewArrow);
        userDetailsArrow.setOnClickListener(this);
        userDetailsTxtLayout = userDetailsView.findViewById(R.id.userDetailsTxtRL);
        userDetailsTxtLayout.setOnClickListener(onClickListener);
        userDetailsTitleTextView = userDetailsView.findViewById(R.id.titleUserDetailsTV);
        additionalCategoryTextView = userDetailsView.findViewById(R.id.additionalCategoryTV);
        additionalCategoryLayout = userDetailsView.findViewById(R.id.additionalCategoryLayout);
        additionalRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onExtraOptionChanged(radioGroup, checkedId));
        // The applicant section and the licence image section share the llApplicantInner and
        // applicantViewArrow ids, so each lookup is scoped to its own parent.
        extraLayout = applicantDetailsView.findViewById(R.id.llApplicantInner);
        dlImageApplicantInner = dlImageView.findViewById(R.id.llApplicantInner);
        applicantArrow = applicantDetailsView.findViewById(R.id.applicantViewArrow);
        dlImageApplicantArrow = dlImageView.findViewById(R.id.applicantViewArrow);
        applicantTxtLayout = applicantDetailsView.findViewById(R.id.applicantTxtRL);
        applicantTxtLayout.setOnClickListener(onClickListener);
        applicantNameLayout = applicantDetailsView.findViewById(R.id.applicantNameIL);
        // Both fields name the same view; validation, the request body and the popups read
        // applicantNameEditText2.
        applicantNameEditText2 = applicantDetailsNameEditText = applicantDetailsView.findViewById(R.id.applicantNameET);
        applicantFatherNameLayout = applicantDetailsView.findViewById(R.id.applicantFatherNameIL);
        applicantFatherNameEditText = applicantDetailsView.findViewById(R.id.applicantFatherNameET);
        dobLayout = applicantDetailsView.findViewById(R.id.dobLayout);
        applicantDetailsView.findViewById(R.id.iv_dob).setOnClickListener(this);
        applicantDetailsView.findViewById(R.id.iv_training_date).setOnClickListener(this);
        dayEditText = dobDayEditText = applicantDetailsView.findViewById(R.id.dayET);
        dobDayEditText.setLongClickable(false);
        monthEditText = dobMonthEditText = applicantDetailsView.findViewById(R.id.monthET);
        dobMonthEditText.setLongClickable(false);
        dobYearEditText = applicantDetailsView.findViewById(R.id.yearET);
        dobYearEditText.setLongClickable(false);
        // The birth date fields check ranges: day 1..31, month 1..12 and year 1930 to the current
        // year.
        setupDateField(dobDayEditText, dobMonthEditText, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 31, Boolean.TRUE);
        setupDateField(dobMonthEditText, dobYearEditText, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 12, Boolean.TRUE);
        setupDateField(dobYearEditText, null, 4, appFolio.getString(R.string.p_e_valid_date_dob), 1930,
                Calendar.getInstance().get(Calendar.YEAR), Boolean.TRUE);

        // Prefill the date of birth stored as day/month/year
        String savedDob = apiDao.getString("dob", "");
        if (!TextUtils.isEmpty(savedDob)) {
            String formattedDob = Utils.getFormattedDob(Integer.parseInt(savedDob.split("/")[0]),
                    Integer.parseInt(savedDob.split("/")[1]), Integer.parseInt(savedDob.split("/")[2]));
            if (!TextUtils.isEmpty(savedDob)) {
                dobDayEditText.setText(formattedDob.split("/")[0]);
                dobMonthEditText.setText(formattedDob.split("/")[1]);
                dobYearEditText.setText(formattedDob.split("/")[2]);
            }
        }
        // Years from 1920 to the current year Y, which is Y − 1919 entries; the prompt inserted
        // below makes position 0 the unselected state.
        ArrayList<String> years = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int year = 1920; year <= currentYear; year++) {
            years.add(Integer.toString(year));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, years);
        // The adapter shares the list, so the prompt entry also shows up in the spinner
        years.add(0, "Select Year of Birth");
        birthYearSpinner = applicantDetailsView.findViewById(R.id.yearspin);
        birthYearSpinner.setAdapter(yearAdapter);
        districtNameLayout = applicantDetailsView.findViewById(R.id.districtNameIL);
        rtaCenterLayout = applicantDetailsView.findViewById(R.id.rtaCenterIL);
        districtsTypeChangeEditText = applicantDetailsView.findViewById(R.id.etDistrictsTypeChange);
        districtsTypeChangeEditText.setOnClickListener(onClickListener);
        rtaCenterEditText = applicantDetailsView.findViewById(R.id.etRtaCenter);
        rtaCenterEditText.setOnClickListener(onClickListener);
        licenceNumberEditText = applicantDetailsView.findViewById(R.id.licenceNumberET);
        licenceNumberEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListner(licenceNumberEditText);
        duplicateReasonEditText = applicantDetailsView.findViewById(R.id.etDuplicateReason);
        duplicateReasonEditText.setOnClickListener(onClickListener);
        trainingDateLayout = applicantDetailsView.findViewById(R.id.trainingDateRL);
        duplicateReasonLayout = applicantDetailsView.findViewById(R.id.duplicateReasonRL);
        trainingDayEditText = applicantDetailsView.findViewById(R.id.trainingDayET);
        trainingDayEditText.setLongClickable(false);
        trainingMonthEditText = applicantDetailsView.findViewById(R.id.trainingMonthET);
        trainingMonthEditText.setLongClickable(false);
        trainingYearEditText = applicantDetailsView.findViewById(R.id.trainingYearET);
        trainingYearEditText.setLongClickable(false);
        setupDateField(trainingDayEditText, trainingMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_date_training), 1, 31, Boolean.TRUE);
        setupDateField(trainingMonthEditText, trainingYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_date_training), 1, 12, Boolean.TRUE);
        // The training date year runs from 1940 to the current year and, like the birth date, is
        // range-checked.
        setupDateField(trainingYearEditText, null, 4, appFolio.getString(R.string.p_e_valid_date_training), 1940,
                Calendar.getInstance().get(Calendar.YEAR), Boolean.TRUE);
        // Both names refer to the same image view, as do proceedButton/captureProceedButton and
        // captureHintText/imageUploadTextView below.
        capturedImageView = profileImageView = captureView.findViewById(R.id.profileImg);
        captureLayout = captureView.findViewById(R.id.llCaptureInner);
        captureArrow = captureView.findViewById(R.id.captureArrow);
        captureArrow.setVisibility(View.VISIBLE);
        // The proceed button is wired to onClickListener, so a tap reaches onViewClicked, which
        // checks the liveness setting.
        proceedButton = captureProceedButton = captureView.findViewById(R.id.proceedBtnGlobal);
        captureProceedButton.setOnClickListener(onClickListener);
        // The applicant name starts with the stored firstname value.
        applicantDetailsNameEditText.setText(apiDao.getString("firstname", ""));
        captureHintText = imageUploadTextView = captureView.findViewById(R.id.imageUploadTxt);
        imageUploadTextView.setTextColor(ContextCompat.getColor(appFolio, R.color.red));
        licenceNumberLayout = applicantDetailsView.findViewById(R.id.licenceNumberIL);
        forgotLicenceNumberTextView = applicantDetailsView.findViewById(R.id.forgotLicenceNumberTV);
        forgotLicenceNumberTextView.setOnClickListener(this);
        districtSpinner = applicantDetailsView.findViewById(R.id.districtSpinner);
        rtaCenterSpinner = applicantDetailsView.findViewById(R.id.rtaCenterSpinner);
        Utils.setSpinnerValues(appFolio, rtaCenterSpinner,
                getResources().getStringArray(R.array.array_select_llr_rta_centers));
        duplicateReasonSpinner = applicantDetailsView.findViewById(R.id.duplicateReasonSpinner);
        Utils.setSpinnerValues(appFolio, duplicateReasonSpinner,
                getResources().getStringArray(R.array.array_select_duplicate_reasons));
        continueButton = applicantDetailsContinueButton = applicantDetailsView.findViewById(R.id.btnApplicantDetailsContinue);
        applicantDetailsContinueButton.setOnClickListener(this);
        selfieNoteTextView = captureView.findViewById(R.id.selfieNoteTV);
        captureButton = captureView.findViewById(R.id.cd_capture);
        captureButton.setOnClickListener(onClickListener);
        captureTxtLayout = captureView.findViewById(R.id.captureTxtRL);
        captureTxtLayout.setOnClickListener(onClickListener);
        // Placeholder icon for loading, empty and failed loads; caching in memory and on disk;
        // EXIF orientation applied; and RGB_565, which uses two bytes per pixel.
        displayImageOptions = imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon)
                .showImageOnFail(R.drawable.ic_default_icon).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(appFolio));

        //Relocation details
        relocationDetailsView = contentView.findViewById(R.id.llRelocationDetails);
        relocationDetailsInner = relocationDetailsView.findViewById(R.id.llRelocationDetailsInner);
        relocationDetailsTxtLayout = relocationDetailsView.findViewById(R.id.relocationDetailsTxtRL);
        relocationDetailsTxtLayout.setOnClickListener(this);
        relocationDetailsArrow = relocationDetailsView.findViewById(R.id.relocationDetailsViewArrow);
        relocationStateSpinner = relocationDetailsView.findViewById(R.id.relocationStateSpinner);
        relocationStateNameEditText = relocationDetailsView.findViewById(R.id.relocationStateNameET);
        relocationDistrictNameLayout = relocationDetailsView.findViewById(R.id.relocationDistrictNameIL);
        relocationDistrictSpinner = relocationDetailsView.findViewById(R.id.relocationDistrictSpinner);
        relocationDistrictNameEditText = relocationDetailsView.findViewById(R.id.relocationDistrictNameET);
        relocationDistrictNameEditText.setOnClickListener(onClickListener);
        noOfYearsEditText = relocationDetailsView.findViewById(R.id.noOfYearsET);
        // Only a three-digit entry is checked: 050 stays, 000 and 101 are cleared with a toast,
        // and a two-digit 50 is never checked.
        noOfYearsEditText.addTextChangedListener(new TextWatcher() {
            // Once three digits are typed, clears values outside 1..100
            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(noOfYearsEditText.getText().toString().trim())
                        && noOfYearsEditText.getText().toString().trim().length() == 3) {
                    int years = Integer.parseInt(noOfYearsEditText.getText().toString().trim());
                    if (years < 1 || years > 100) {
                        noOfYearsEditText.setText("");
                        appFolio.showToast(appFolio,
                                appFolio.getString(R.string.p_e_no_of_years_should_be_in_between_1_100));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        noOfMonthsEditText = relocationDetailsView.findViewById(R.id.noOfMonthsET);
        // Only two-digit entries are checked: 05 stays, 12 and 00 are cleared with a toast, and a
        // single digit such as 5 is never checked.
        noOfMonthsEditText.addTextChangedListener(new TextWatcher() {
            // Once two digits are typed, clears values outside 1..11
            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(noOfMonthsEditText.getText().toString().trim())
                        && noOfMonthsEditText.getText().toString().trim().length() == 2) {
                    int months = Integer.parseInt(noOfMonthsEditText.getText().toString().trim());
                    if (months < 1 || months > 11) {
                        noOfMonthsEditText.setText("");
                        appFolio.showToast(appFolio,
                                appFolio.getString(R.string.p_e_no_of_months_should_be_in_between_1_11));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        registeringAuthoritySpinner = relocationDetailsView.findViewById(R.id.registeringAuthoritySpinner);
        registeringAuthorityEditText = relocationDetailsView.findViewById(R.id.registeringAuthorityET);
        registeringAuthorityEditText.setOnClickListener(onClickListener);
        relocationDetailsContinueButton = relocationDetailsView.findViewById(R.id.relocationDetailsContinueButton);
        relocationDetailsContinueButton.setOnClickListener(this);

        //Voter id details
        voterIdDetailsView = contentView.findViewById(R.id.voterIdDetailsLL);
        voterConsentCheckBox = voterIdDetailsView.findViewById(R.id.voterConsentCheckBox);
        voterIdEditText = voterIdDetailsView.findViewById(R.id.voterIdEdt);
        constituencyEditText = voterIdDetailsView.findViewById(R.id.constituencyEdt);
        voterIdDetailsView.findViewById(R.id.btnVoterIdDetailsContinue).setOnClickListener(this);
        voterIdLayout = voterIdDetailsView.findViewById(R.id.llVoterDetailsInner);
        voterIdArrow = voterIdDetailsView.findViewById(R.id.voterIdViewArrow);
        voterIdDetailsView.findViewById(R.id.voterIdTxtRL).setOnClickListener(onClickListener);
        // Leaving the constituency field keeps its text only if the text names a suggestion.
        constituencyEditText.setOnFocusChangeListener((focusedView, hasFocus) -> onNameFocusChanged(focusedView, hasFocus));

        //New address details
        newAddressDetailsView = contentView.findViewById(R.id.newAddressDetailsView);
        newAddressDetailsTxtLayout = newAddressDetailsView.findViewById(R.id.newAddressDetailsTxtRL);
        newAddressDetailsTxtLayout.setOnClickListener(this);
        newAddressDetailsArrow = newAddressDetailsView.findViewById(R.id.newAddressDetailsViewArrow);
        newAddressDetailsInner = newAddressDetailsView.findViewById(R.id.newAddressDetailsViewInner);
        newAddressDistrictSpinner = newAddressDetailsView.findViewById(R.id.newAddressDistrictSpinner);
        TextView mandalNoteTextView = newAddressDetailsView.findViewById(R.id.mandalNoteTV);
        newAddressDistrictEditText = newAddressDetailsView.findViewById(R.id.etNewAddressDistrictTypeChange);
        newAddressDistrictEditText.setOnClickListener(onClickListener);
        newAddressMandalSpinner = newAddressDetailsView.findViewById(R.id.newAddressMandalSpinner);
        newAddressMandalEditText = newAddressDetailsView.findViewById(R.id.etNewAddressMandalTypeChange);
        newAddressMandalEditText.setOnClickListener(onClickListener);
        address1EditText = newAddressDetailsView.findViewById(R.id.address1ET);
        addressInput2 = newAddressDetailsView.findViewById(R.id.address2ET);
        address3EditText = newAddressDetailsView.findViewById(R.id.address3ET);
        ((TextView) newAddressDetailsView.findViewById(R.id.newAddressNoteTv)).setText(
                HtmlCompat.fromHtml(appFolio.getString(R.string.change_address_dl_note), HtmlCompat.FROM_HTML_MODE_LEGACY));
        cityEditText = newAddressDetailsView.findViewById(R.id.cityET);
        pincodeEditText = newAddressDetailsView.findViewById(R.id.pincodeET);
        newAddressProceedButton = newAddressDetailsView.findViewById(R.id.newAddressDetailsProceedButton);
        newAddressProceedButton.setOnClickListener(this);
        // Done on the pincode field triggers the second proceed button through
        // onProceedEditorAction.
        pincodeEditText.setOnEditorActionListener((textView1, actionId, event) -> onProceedEditorAction(textView1, actionId, event));
        addressChangedFromLayout = newAddressDetailsView.findViewById(R.id.addressChangedFromLayout);
        newAddressDetailsView.findViewById(R.id.addressChangedIV).setOnClickListener(this);
        addressChangedDayEditText = newAddressDetailsView.findViewById(R.id.addressChangedDayET);
        addressChangedDayEditText.setLongClickable(false);
        addressChangedMonthEditText = newAddressDetailsView.findViewById(R.id.addressChangedMonthET);
        addressChangedMonthEditText.setLongClickable(false);
        addressChangedYearEditText = newAddressDetailsView.findViewById(R.id.addressChangedYearET);
        addressChangedYearEditText.setLongClickable(false);
        // The address-change date fields move focus from day to month to year without range
        // checks.
        setupDateField(addressChangedDayEditText, addressChangedMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_address_changed_date), 1, 31, Boolean.FALSE);
        setupDateField(addressChangedMonthEditText, addressChangedYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_address_changed_date), 1, 12, Boolean.FALSE);
        setupDateField(addressChangedYearEditText, null, 4,
                appFolio.getString(R.string.p_e_valid_address_changed_date), 1900,
                Calendar.getInstance().get(Calendar.YEAR), Boolean.FALSE);

        //Upload proofs
        uploadProofsView = contentView.findViewById(R.id.uploadProofsView);
        uploadDocContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setText(appFolio.getString(R.string.proceed));
        uploadDocContinueButton.setOnClickListener(this);
        uploadProofsInner = uploadProofsView.findViewById(R.id.llProofsLayoutInner);
        uploadProofsArrow = uploadProofsView.findViewById(R.id.uploadProofsViewArrow);
        uploadProofsTxtLayout = uploadProofsView.findViewById(R.id.uploadProofsTxtRL);
        uploadProofsTxtLayout.setOnClickListener(this);
        supportingDocsTextView = uploadProofsView.findViewById(R.id.supportingDocsTV);
        supportingDocsTextView.setOnClickListener(this);

        //Consent
        consentView = contentView.findViewById(R.id.consentView);
        ((TextView) consentView.findViewById(R.id.tvConcent)).setText(
                HtmlCompat.fromHtml(appFolio.getString(R.string.rta_fest_consent), HtmlCompat.FROM_HTML_MODE_LEGACY));
        consentCheckBox = consentView.findViewById(R.id.cbConcent);
        consentContinueButton = consentView.findViewById(R.id.consentContinueButton);
        consentContinueButton.setOnClickListener(onClickListener);

        //Signature details
        signatureDetailsView = contentView.findViewById(R.id.signatureDetailsView);
        signatureDetailsInner = signatureDetailsView.findViewById(R.id.llSignatureDetailsInner);
        signatureButton = signatureDetailsView.findViewById(R.id.btnSignature);
        signatureButton.setOnClickListener(onClickListener);
        signatureContinueButton = signatureDetailsView.findViewById(R.id.btnSignatureContinue);
        signatureContinueButton.setOnClickListener(this);
        signatureImageView = signatureDetailsView.findViewById(R.id.ivSignature);
        signatureArrow = signatureDetailsView.findViewById(R.id.signatureViewArrow);
        clickSignatureTextView = signatureDetailsView.findViewById(R.id.tvClickSignature);
        signatureTxtLayout = signatureDetailsView.findViewById(R.id.signatureTxtRL);
        signatureTxtLayout.setOnClickListener(this);

        //Payment details
        paymentDetailsView = contentView.findViewById(R.id.paymentDetailsView);
        paymentDetailsLayout = paymentDetailsView.findViewById(R.id.paymentDetailsLayout);
        paymentDetailsInner = paymentDetailsView.findViewById(R.id.llPaymentDetailsInner);
        paymentDetailsArrow = paymentDetailsView.findViewById(R.id.paymentDetailsViewArrow);
        paymentDetailsView.findViewById(R.id.paymentDetailsTxtRL).setOnClickListener(this);
        paymentDetailsView.findViewById(R.id.proceedToPayButton).setOnClickListener(this);
        // Container that showLicenceDetails renders the upload rows into.
        proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);

        // Without arguments, the ids stay 0, documentType stays empty and no sub-service section
        // is configured.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            subServiceId = getArguments().getInt("subServiceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            // The sub-service name comes from subServiceID through Utils, and documentType falls
            // back to empty when that name is null.
            subServiceName = Utils.getRtaFestSubServiceBasedOnSubServiceId(appFolio, subServiceId);
            documentType = subServiceName != null ? subServiceName : "";
            // Each branch sets formKey and adjusts hints, notes and optional sections for one
            // sub-service; a name that matches no branch leaves formKey at its previous static
            // value.
            if (serviceId == 208) {
                if (subServiceName.equals(appFolio.getString(R.string.rod))) {
                    formKey = "RENEW_DL";
                    noteDetailsLayout.setVisibility(View.VISIBLE);
                    textView.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                    formKey = "DUPLICATE_DL";
                    // A duplicate licence adds the duplicate reason selector.
                    duplicateReasonLayout.setVisibility(View.VISIBLE);
                } else if (subServiceName.equals(appFolio.getString(R.string.iob))) {
                    formKey = "BADGE_DL";
                } else if (subServiceName.equals(appFolio.getString(R.string.sodl))) {
                    formKey = "SURRENDER_DL";
                } else if (subServiceName.equals(appFolio.getString(R.string.history_sheet_dl))) {
                    formKey = "HISTORY_DL";
                } else if (subServiceName.equals(appFolio.getString(R.string.change_address_dl))) {
                    formKey = "ADDRESS_CHANGE_DL";
                    // An address change of a licence adds the supporting documents link.
                    supportingDocsTextView.setVisibility(View.VISIBLE);
                } else if (subServiceName != null
                        && subServiceName.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                    formKey = "HAZARDOUS_DL";
                    // A hazardous licence adds the training date and the hazardous Form 1A note.
                    trainingDateLayout.setVisibility(View.VISIBLE);
                    noteDetailsLayout.setVisibility(View.VISIBLE);
                    textView.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a_hazardous), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                }
                licenceNumberLayout.setHint(appFolio.getString(R.string.drivers_license_number));
                forgotLicenceNumberTextView.setText(appFolio.getString(R.string.forgot_driving_licence_number));
            } else if (serviceId == 209) {
                if (subServiceName.equals(appFolio.getString(R.string.nllfell))) {
                    formKey = "RENEW_LL";
                    forgotLicenceNumberTextView.setText(appFolio.getString(R.string.forgot_learner_licence_number));
                    // The first two learner sub-services hide the RTA centre and district fields
                    // and ask for the learner licence number.
                    rtaCenterLayout.setVisibility(View.GONE);
                    districtNameLayout.setVisibility(View.GONE);
                    licenceNumberLayout.setHint(appFolio.getString(R.string.learners_licence_number));
                    noteDetailsLayout.setVisibility(View.VISIBLE);
                    textView.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                } else if (subServiceName.equals(appFolio.getString(R.string.duplicate_ll))) {
                    formKey = "DUPLICATE_LL";
                    forgotLicenceNumberTextView.setText(appFolio.getString(R.string.forgot_learner_licence_number));
                    rtaCenterLayout.setVisibility(View.GONE);
                    districtNameLayout.setVisibility(View.GONE);
                    licenceNumberLayout.setHint(appFolio.getString(R.string.learners_licence_number));
                } else if (subServiceName.equals(appFolio.getString(R.string.nllfedl))) {
                    formKey = "LL_EXPIRED_DL";
                    forgotLicenceNumberTextView.setText(appFolio.getString(R.string.forgot_driving_licence_number));
                    licenceNumberLayout.setHint(appFolio.getString(R.string.driving_licence_number));
                    noteDetailsLayout.setVisibility(View.VISIBLE);
                    textView.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                } else if (subServiceName.equals(appFolio.getString(R.string.nllanvdl))) {
                    formKey = "ADD_COV_DL";
                    licenceNumberLayout.setHint(appFolio.getString(R.string.driving_licence_number));
                    forgotLicenceNumberTextView.setText(appFolio.getString(R.string.forgot_driving_licence_number));
                    noteDetailsLayout.setVisibility(View.VISIBLE);
                    textView.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                }
            } else if (serviceId == 217 || serviceId == 218) {
                vehicleDetailsView.setVisibility(View.VISIBLE);
                applicantDetailsView.setVisibility(View.GONE);
                districtNameLayout.setVisibility(View.GONE);
                rtaCenterLayout.setVisibility(View.GONE);
                forgotLicenceNumberTextView.setVisibility(View.GONE);
                licenceNumberLayout.setVisibility(View.GONE);
                if (subServiceName != null) {
                    if (subServiceName.equals(appFolio.getString(R.string.change_address_rc))) {
                        formKey = "ADDRESS_CHANGE_RC";
                        // An address change of a registration shows the address-changed-from date
                        // and the mandal note, whose link opens sub-service 314.
                        addressChangedFromLayout.setVisibility(View.VISIBLE);
                        setupClickableNote(mandalNoteTextView);
                        mandalNoteTextView.setVisibility(View.VISIBLE);
                        ((TextView) permitDetailsView.findViewById(R.id.titlePermitDetailsTV))
                                .setText(appFolio.getString(R.string.registration_details));
                    } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                        formKey = "ISSUE_OF_NOC_CC";
                        ((TextView) permitDetailsView.findViewById(R.id.titlePermitDetailsTV))
                                .setText(appFolio.getString(R.string.registration_details));
                    } else if (subServiceName.equals(appFolio.getString(R.string.renewal_of_permit))) {
                        formKey = "RENEWAL_OF_PERMIT";
                    } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_duplicate_permit))) {
                        formKey = "DUPLICATE_PERMIT";
                    } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                        formKey = "NEW_PERMIT";
                        // New and temporary permits add the permit type, route and goods fields; a
                        // temporary permit also adds purpose.
                        typeOfPermitLayout.setVisibility(View.VISIBLE);
                        routeRequiredLayout.setVisibility(View.VISIBLE);
                        goodsToCarryLayout.setVisibility(View.VISIBLE);
                    } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                        formKey = "TEMP_SPEC_PERMIT";
                        ((TextView) permitDetailsView.findViewById(R.id.titlePermitDetailsTV))
                                .setText(appFolio.getString(R.string.temporary_permit_details));
                        typeOfPermitLayout.setVisibility(View.VISIBLE);
                        routeRequiredLayout.setVisibility(View.VISIBLE);
                        goodsToCarryLayout.setVisibility(View.VISIBLE);
                        purposeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Adds the prerequisites and description layout for the resolved sub-service once the
        // sections are set.
        appFolio.createPrequisitesAndDescriptionLayout(contentView, this, subServiceId, subServiceName, true);
        return contentView;
    }


    @Override
    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {

    }

    /**
     * Errors for request ids 501 and 502 go to a message dialog, all others to a toast.
     */
    @Override
    public void onError(String error, int requestId) {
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

    /**
     * Routes replies by request id. A null reply is ignored and any parsing error is logged. The
     * errorCode of the data object is read first for the branching below, and it stays empty when
     * data or the field is missing.
     */
    @Override
    public void onFinish(Object responseData, int requestId) {
        if (responseData == null) return;
        try {
            JSONObject jsonObject = new JSONObject(responseData.toString());
            String errorCode = "";
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                // getString turns a JSON null into the text null, which the null branch below
                // handles.
                errorCode = data.getString("errorCode");
                data.getString("errorDescription");
                // The department photo is stored in the field even for replies that are never
                // shown in a popup.
                departmentPhoto = data.getString("departmentPhoto");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // For 501 and 516 only a code other than 000 triggers a reaction: the block is logged
            // and resDesc shown, with 516 passing an extra flag to the message.
            if (requestId == 501) {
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
                // A 1005 reply with txnstatus SUCCESS and status 0 shows errdesc with an edit
                // image button; SUCCESS with any other status shows the capture result after 100
                // ms; any other txnstatus shows errdesc.
                if ("SUCCESS".equalsIgnoreCase(jsonObject.optString("txnstatus"))) {
                    if (jsonObject.optString("status").equals("0")) {
                        MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", jsonObject.optString("errdesc"), true, appFolio.getString(R.string.edit_image));
                        messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    } else {
                        new Handler().postDelayed(() -> showCaptureResult(jsonObject), 100l);
                    }
                } else {
                    MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", jsonObject.optString("errdesc"), true, appFolio.getString(R.string.edit_image));
                    messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                }


            } else if (requestId == 1002) {
                TraceUtils.logE("Ref Response", responseData.toString());
                // resCode is checked before errorCode, so a 000 reply takes this branch whatever
                // data.errorCode holds.
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    this.responseJson = jsonObject;

                    // legacymig is copied only when it is present, not null and not empty.
                    if (responseJson.has("legacymig") && !responseJson.isNull("legacymig") && !TextUtils.isEmpty(responseJson.optString("legacymig"))) {
                        flagNo = responseJson.optString("legacymig");
                    }

                    if (responseJson.has("inscompid") && !responseJson.isNull("inscompid") && responseJson.has("inscompdesc") && !responseJson.isNull("inscompdesc")) {

                        // The two arrays are read in parallel by index, so inscompdesc must be at
                        // least as long as inscompid, or get throws.
                        for (int i = 0; i < responseJson.getJSONArray("inscompid").length(); i++) {
                            JSONObject inscompObj = new JSONObject();
                            inscompObj.put("name", responseJson.getJSONArray("inscompdesc").get(i));
                            inscompObj.put("id", responseJson.getJSONArray("inscompid").get(i));
                            insuranceCompanies.put(inscompObj);
                        }
                    }
                    // Services KNOW_YOUR_DL, 217 and 218 get the full popup; 208 gets it only when
                    // the top-level errorcode is 0 or empty; every other case shows resDesc as a
                    // failure message.
                    if (serviceId == Constants.KNOW_YOUR_DL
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
        // When shown again, the host is told the current sub-service and title.
        if (!hidden) {
            fragmentListener.onFragmentInteraction(documentType, serviceTitle, false);

        }
    }

    @Override
    public void onLocationChange(double latitude, double longitude, double speed, Object obj) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            TraceUtils.logE("latLong1", latitude + "--" + longitude);
            startFaceCapture();
        } catch (Exception e) {
            TraceUtils.logE("Log", "" + e);
        }
    }

    @Override
    public void onLocationFailed(Object obj) {

    }

    /**
     * Passes the field along so onLicenceEditorAction can tell the licence and chassis fields
     * apart.
     */
    public void setOnEditorActionListner(final EditText licenceNoEditText) {
        licenceNoEditText.setOnEditorActionListener((v, actionId, event) ->
                onLicenceEditorAction(licenceNoEditText, v, actionId, event));
    }


    @Override
    public void onOkClicked() {
        // OK in the dialogs that call back here launches service 309.
        appFolio.launchServiceBasedOnId(309);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        for (int status : grantResults) {
            if (status != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // Requests 101 (storage) and 8002 (media images) show the settings dialog when refused,
        // and also when the result arrays are empty, which is how a cancelled request arrives.
        if (requestCode == 101) {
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

    /**
     * Upload progress callback. A completion counts only when the request was not cancelled: the
     * progress dialog closes, a signature upload records signatureFileId, a profile image upload
     * records imageId, and any completion other than the signature starts verification while the
     * key-labels view is gone.
     */
    @Override
    public void onStateChanged(UploadFile uploadFile) {
        super.onStateChanged(uploadFile);
        TraceUtils.logE("uploaded File Digital Service", uploadFile.toString());
        if (uploadFile.isCompleted() && !requestCancelled) {
            dismissProgress();
            if (uploadFile.getFileUploadLabel().equals("usersignature")) {
                signatureFileId = uploadFile.getFileId();
            } else {
                if (uploadFile.getFileUploadLabel().equalsIgnoreCase("profileImageFestRTA")) {
                    imageId = uploadFile.getFileId();
                }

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
        // Makes the date and address fields focusable by touch, then updates the host title and
        // logs the screen view.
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

    /**
     * Bare confirmation dialog with no title, body or positive tag, so onClick only closes it on
     * continueSubmitTV.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }
}
