/*
 * Runs a vehicle transfer-of-ownership form. The user picks the seller or buyer role, and each
 * continue button validates its collapsible section, collapses it through its header and reveals
 * the next. Server steps send a signed JSON request through HTTPPostTask with a request code, and
 * onFinish switches on that code to store the reply, fill pickers and open the following section.
 * Liveness, signature and upload results come back through onLocationChange, onSavedSignature and
 * onStateChanged. Shared state lives in fields such as vehicleDetails, the two session ids, the
 * fee maps and GOTServicesApplication.uploadKeyLabels. Many fields are aliases of one view, bound
 * at the end of onCreateView, which must run before any handler.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import androidx.core.text.HtmlCompat;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.signature.GetSignature;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import com.galbevel.gotservices.adapter.PlaceSearchAdapter;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.galbevel.gotservices.dto.PaymentValues;
import evmevel.activeliveliness.android.ActiveLiveliness;
import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel;
import evmevel.activeliveliness.android.utils.DetectionMethods;
import evmevel.activeliveliness.android.utils.LivelinessCommunicator;
import com.galbevel.gotservices.service.LocationAPI;
import com.galbevel.gotservices.utils.Verhoeff;
import java.text.SimpleDateFormat;
import android.location.Address;
import android.location.LocationManager;
import org.jetbrains.annotations.NotNull;
import android.app.Activity;
import android.text.Html;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.widget.DatePicker;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import java.text.ParseException;
import java.util.Date;
import com.galbevel.gotservices.common.AppAnalytic;

/**
 * The fragment is also the callback for its own pickers and dialogs. selectedPosition answers the
 * search pickers, onDateSet answers the date dialogs and onSavedSignature answers the signature
 * screen. This instance is handed to every HTTPPostTask, whose replies arrive in onFinish or
 * onError, so a new request needs both a sender method and a matching case there.
 */
public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,
        UpdateSignatureCallback, ILocationCallback {
    /**
     * Holds 103, the same value as the private LOCATION_PERMISSION that launchFaceCapture passes
     * to checkPermission.
     */
    public static final int LOCATION_PERMISSIONS = 103;
    private View documentView;
    private LinearLayout idProofLayout;
    private EditText insuranceToDay;
    private EditText buyerAgeField;
    private Button aadhaarContinueButton;
    private View aadhaarSection;
    private LinearLayout proofsLayout;
    private EditText insuranceToMonth;
    private EditText buyerMobileField;
    private CustomTextView aadhaarTitleText;
    private View assemblyLayout;
    private LinearLayout ownerSectionLayout;
    private EditText insuranceToYear;
    private EditText buyerAddressEditText;
    private TextInputLayout aadhaarNumberLayout;
    private View aadhaarIdDetailsView;
    private LinearLayout validationLayout;
    private EditText dateOfSaleDay;
    private EditText buyerIdNumberField;
    private OTPEditText otpEditText;
    private View documentEntrySection;
    private LinearLayout addressLayout;
    private EditText dateOfSaleMonth;
    private CustomTextView aadhaarOtpNoteText;
    private View buyerDetailsSection;
    private LinearLayout buyerSellerDetailsInner;
    private EditText dateOfSaleYear;
    /**
     * District entries, each with "name" and "code". The verification reply (1002) builds this
     * list from its parallel code and description lists, and the district reply (502) replaces it.
     * Pickers read it at spinner position minus one, because position 0 of every spinner holds the
     * prompt text.
     */
    private JSONArray distArray;
    private CustomTextView confirmOtpText;
    private View buyerAddressDetailsView;
    private ImageView applicantArrow;
    private EditText altDobDay;
    /**
     * Mandal entries, each with "name" and "code". The list is built from the verification reply's
     * parallel lists or replaced by the mandal reply (504). Both the buyer-address mandal picker
     * and the update mandal picker read from it.
     */
    private JSONArray mandalList;
    private CustomTextView faceStatusTextView;
    private View buyerDetailsView;
    private ImageView captureArrow;
    private EditText altDobMonth;
    private RelativeLayout dobContainer;
    private CustomTextView documentTitleTextView;
    private View addressView;
    private ImageView deleteIcon;
    private EditText altDobYear;
    private RelativeLayout imageLayout;
    private Button otpVerifyButton;
    private Spinner districtSpinner;
    private ImageView aadhaarIcon;
    private EditText addressLine1;
    private RelativeLayout buyerDobLayout;
    private Spinner buyerMandalSpinner;
    private ImageView capturedImageView2;
    private EditText addressLine2;
    private TextInputLayout buyerNameInputLayout;
    private Spinner buyerNationalitySpinner;
    private ImageView buyerArrow;
    private EditText addressLine3;
    private TextInputLayout buyerFatherNameLayout;
    private EditText applicantName;
    private ImageView chassisArrow;
    private EditText cityEditText;
    private TextInputLayout buyerMobileLayout;
    private EditText applicantSurname;
    private ImageView arrowIcon;
    private EditText pinCode;
    private TextInputLayout buyerAddressLayout;
    private EditText applicantFatherNameField;
    private ImageView addressIcon;
    private Spinner insuranceCompanySpinner;
    private Spinner ownerTypeSpinner;
    private EditText ageEditText;
    private ImageView pucArrow;
    private Spinner update_district;
    private Spinner buyerIdProofSpinner;
    private EditText phoneNumber;
    private ImageView buyerDobIcon;
    private Spinner update_mandal;
    private RadioGroup buyerSellerRadioGroup;
    private EditText voterIdField;
    private ImageView documentIcon;
    private Spinner genderSpinner;
    private Button buyerSellerContinueButton;
    private EditText aadhaarNumberField;
    private ImageView buyerSellerArrow;
    private TextView uploadText;
    private Button sellerSubmitButton;
    private EditText aadhaarName;
    private NestedScrollView scrollView;
    private EditText buyerNationalityField;
    private EditText pucDocNo;
    private RelativeLayout applicantDetailsTab;
    private EditText buyerIdProofField;
    private EditText vehicleRegNo;
    private RelativeLayout assemblyRelativeLayout;
    /**
     * Bitmap of the face image that the ActiveLiveliness SDK returns in onSDKClose.
     * showCapturedImageDetails shows it after the liveness reply (1005) passes.
     */
    private Bitmap capturedBitmap;
    private EditText ownerTypeField;
    private EditText chassisNoField;
    private RelativeLayout captureRootLayout;
    private EditText buyerDistrictField;
    private EditText insDocNo;
    private LinearLayout permitTab;
    private View applicantPhotoSection;
    private EditText buyerMandalField;
    private Button vehicleContinueButton;
    private RelativeLayout consentSectionLayout;
    private View faceResultView;
    private EditText alternateMobileField;
    private Button captureButton;
    private RelativeLayout buyerSectionLayout;
    private Button livenessButton;
    private EditText ownerEmailField;
    private TextView applicantLabel;
    private RelativeLayout buyerAddressRow;
    /**
     * Owner-type entries from the owner-types reply (1008), each with "name" and "code". The same
     * array is also held in ownershipList. When a type is picked, its "code" becomes entityCode.
     */
    private JSONArray ownerTypeList;
    private EditText gstEditText;
    private Button continueButton;
    private RelativeLayout ownerNameLayout;
    /**
     * Nationality entries from the same owner-types reply (1008). The payment body sends the
     * "code" found at the picker position minus one.
     */
    private JSONArray nationalities;
    private EditText insuranceCompanyEditText;
    private Button nextButton;
    private RelativeLayout ownerCompanyNameLayout;
    /**
     * The send-OTP reply (370). verifyAadharOtp reads its "txn" value, so an OTP can only be
     * confirmed after this field has been set.
     */
    private JSONObject ownerDetailsJson;
    private EditText extraDetailsField;
    private LinearLayout expandableLayoutOne;
    private RelativeLayout buyerSellerDetailsRow;
    /**
     * The verified-OTP reply (369). Both verification requests copy the six fields of its
     * "decodedData" object into their bodies.
     */
    private JSONObject buyerDetailsJson;
    private EditText applicantNameField;
    private LinearLayout detailsLayout;
    private RelativeLayout buyerSellerDetailsLayout;
    /**
     * This is the later bound of the PUC validity-from range. initPucFromDates sets it only when
     * the record has no PUC from-date, and validateDates quotes it in its messages.
     */
    private String pucFromDateToday;
    private TextInputLayout ownerNameInputLayout;
    private LinearLayout contactLayout;
    /**
     * pucToDateToday and pucToDateRange are the earlier and later bounds for the PUC validity-to
     * date. initPucToDates sets them together when the record has no to-date, and validateDates
     * checks the typed date against them.
     */
    private String pucToDateToday;
    private TextInputLayout companyOwnerLayout;
    private Button submitButton;
    /**
     * Despite its name, this holds an image id. It is either the "imageid" of a successful
     * liveness reply (1005) or the file id of a completed upload that is not the signature. Both
     * verification requests send it as "inputphoto".
     */
    private String dateFormatted;
    private TextInputLayout companyNameLayout;
    /**
     * The confirmation dialog opened by showConfirmationDialog. onClick closes it before it
     * submits the payment or leaves the service.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;
    private LinearLayout uploadLayout;
    private String pucToDateRange;
    private TextInputLayout relativeNameLayout;
    /**
     * File URI that showResponseImage builds from the HyperSnap capture path. uploadProfileImage
     * uploads the file found at its path.
     */
    private Uri imageUri;
    private LinearLayout faceResultLayout;
    /**
     * insuranceFromStart, insuranceFromEnd, insuranceToStart and insuranceToEnd are the bounds
     * that getInsuranceValidFrom and getInsuranceValidTo compute when the record lacks those
     * dates. validateDates checks the typed dates against them and quotes them in its messages.
     */
    private String insuranceFromStart;
    private TextInputLayout alternateMobileLayout;
    private ImageLoader imageLoader;
    private Button permitContinueButton;
    private String insuranceFromEnd;
    private TextInputLayout applicantFatherNameLayout;
    private ImageView capturedImageView;
    private Button updateDetailsContinueButton;
    private String insuranceToStart;
    private TextInputLayout applicantNameLayout;
    private TextView captureHintText;
    private Button buyerAddressContinueButton;
    private String insuranceToEnd;
    private TextInputLayout buyerIdProofLayout;
    private DisplayImageOptions imageOptions;
    private Button buyerContinueButton;
    private TextView companyNameLabel;
    /**
     * Owner-type code, taken from the picker for a buyer or from the vehicle reply's "entityCd"
     * for a seller. "INV" and "DIPL" select the person fields (name, father's name, date of
     * birth). Any other code selects company and representative fields in the requests and labels.
     */
    private String entityCode;
    private ImageView signatureImage;
    private ImageView faceMatchIcon;
    private EditText aadhaarNumberEditText;
    private ImageView signatureUploadImage;
    private ImageView livenessIcon;
    private TextInputLayout optionalFieldLayout;
    private RadioGroup ownershipRadioGroup;
    private TextView faceMatchResultText;
    private ImageView checkIcon;
    private TextInputLayout idProofInputLayout;
    /**
     * The verification reply (1002); vehicle_details_obj1 refers to the same object. It supplies
     * the reference number, PUC and insurance data, "wef", the office code and the match statuses.
     * populateExistingDetails also adds an "address" key to it.
     */
    private JSONObject vehicleDetails;
    private File imageFile;
    private ImageView editIcon;
    private EditText optionalEditText;
    private TAppFolio appFolio;
    /**
     * Fee items from the service-charges reply (1007), each with "feetype" and "amount".
     * populateFeeDetails reads them to build the payment rows and the two fee maps.
     */
    private JSONArray buyerList;
    private EditText pucValidityFromDay;
    private View consentSectionView;
    /**
     * Constituency entries, each with "name" and "id". onConstituencyFocusChange matches typed
     * text against this list.
     */
    private JSONArray assembliesArray;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private CheckBox declarationCheckBox;
    private EditText pucValidityFromMonth;
    private CheckBox consentCheckBox;
    private CustomAutoCompleteTextView autoCompleteView;
    private APIDao apiDao;
    private EditText pucValidityFromYear;
    private Button consentButton;
    private SpinnerCallback spinnerCallback;
    private EditText pucValidityToDay;
    private Button selfieButton;
    private CustomTextView consentTextView;
    private View rootView;
    private LinearLayout applicantInner;
    private EditText pucValidityToMonth;
    private LinearLayout buyerFormLayout;
    private CheckBox aadhaarConsentCheck;
    /**
     * Sub-service name looked up from the "subServiceID" argument. validateCategory and
     * onSavedSignature compare it with string resources, and it is passed to the host listener.
     */
    private String fragmentId;
    private LinearLayout captureInner;
    private EditText pucValidityToYear;
    private LinearLayout applicantSection2;
    private LinearLayout otpLayout;
    private String serviceName;
    private LinearLayout applicantLayout;
    private EditText insFromDay;
    private ImageView applicantErrorIcon;
    private CustomTextInputEditText aadhaarEdit;
    private int selectedIndex;
    private LinearLayout aadhaarDetailsInner;
    private EditText insFromMonth;
    private EditText buyerSurnameField;
    private LinearLayout otpViewLayout;
    private View applicantPanel;
    private LinearLayout aadhaarLayout2;
    private EditText insFromYear;
    private EditText buyerFatherNameField;
    private TextInputLayout buyerIdNumberLayout;
    /**
     * Tag used with the trace log for each reply and payload.
     */
    private final String className = RtaFestTransferOfOwnership.class.getName();
    private final int faceRequestCode = 101;
    private final boolean livenessEnabled = true;
    /**
     * Liveness mode given to HVFaceConfig when the HyperSnap face capture is used.
     */
    private final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    /**
     * Maps each fee type to its display label. A LinkedHashMap keeps insertion order, so the fee
     * rows appear in the order the fee items arrived.
     */
    private final LinkedHashMap<String, String> feeTypeLabels = new LinkedHashMap<>();
    /**
     * Maps each fee type to its amount string. submitPaymentRequest copies every entry except
     * "totalfee" into the payment body, and proceedToPay refuses to go on while this map is empty.
     */
    private final LinkedHashMap<String, String> extraParams = new LinkedHashMap<>();
    /**
     * Instance used for the expand and collapse animations of the sections.
     */
    private final Utils utils = new Utils();
    private final String matchedStatus = "MATCHED";
    /**
     * Insurance company entries ("name", "id") appended from the verification reply. The company
     * picker and the "insurancecompanycd" payment field read it at spinner position minus one.
     */
    private final JSONArray insuranceCompanies = new JSONArray();
    /**
     * Despite its name, this holds the total fee that populateFeeDetails parses from the
     * "totalfee" item. It is shown as the highlighted total and sent both as "totalamount" and as
     * the amount to pay.
     */
    private Double accuracy = 0.0;
    /**
     * Session id made by appFolio.generateSessionId each time the vehicle step continues. A new
     * one is also made when the buyer check (1003) fails or hits its attempt limit. Most requests
     * send it as "sessionid".
     */
    private String sessionId = "";
    /**
     * Copied from "requiredVehicleId" in the vehicle reply (1006) and the buyer-check reply
     * (1003). A value of "Y" routes the capture step through the constituency list and adds
     * "epicno" and "constituencyid" to the verification and payment bodies.
     */
    private String constituencyFlag = "N";
    /**
     * Copied from "requestId" in the same two replies. The Aadhaar OTP and verification requests
     * send it as "sessionid" in place of sessionId.
     */
    private String aadharSessionId = "";
    /**
     * Names the date that the open picker fills. onClick sets it before it shows the dialog, and
     * onDateSet and printDifference switch on it.
     */
    private String currentDateField = "dob";
    /**
     * Coordinates stored by onLocationChange and sent with the liveness, verification and payment
     * requests. They stay 0.0 until a location arrives.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String verificationStatus = "INV";
    /**
     * Despite its name, this holds the file id of the "usersignature" upload, set in
     * onStateChanged. It stays empty until that upload completes, and proceedToPay treats an empty
     * value as a missing signature.
     */
    private String selfieImagePath = "";
    /**
     * Copied from a non-empty "legacymig" in the verification reply. "N" sends a seller straight
     * to the signature step and leaves "migdistcd" and "migmndlcd" empty. Any other value opens
     * the details-to-update section first.
     */
    private String faceMatchFlag = "N";
    /**
     * Views registered with this listener go to handleClick, while views registered with this
     * fragment go to onClick. The two dispatchers handle different ids, so a view wired to the
     * wrong one does nothing on click.
     */
    private final View.OnClickListener clickListener = this::handleClick;
    private ImageView vehicleArrow;
    private ImageView addressErrorIcon;
    private Button applicantContinueButton;
    private TextView buyerSellerTitleTextView;
    private RelativeLayout buttonLayout;
    private RelativeLayout manualLayout;
    private EditText ownerNameField;
    private EditText insuranceDocNo;
    /**
     * The saved signature image from onSavedSignature. The signature continue button refuses to go
     * on unless this file exists.
     */
    private File signatureFile;
    private String extraCode;
    private View buyerView;
    private Button captureButton2;
    private TextInputLayout buyerAddressInputLayout;
    private RelativeLayout buyerSectionLayout2, chassisLayout, capturePhotoLayout;
    private LinearLayout buyerPhoneLayout;
    private ImageView ownerNameArrow, nameIcon;
    private String extraCodeToday;
    private Parent.OnFragmentInteractionListener mListener;
    private Spinner updateDistrictSpinner, updateMandalSpinner;
    private LinearLayout resultsLayout;
    private EditText epicNoField;
    private EditText migDisplayName, migFirstName;
    private JSONArray ownershipList;
    private TextView buyerDobText;
    private Button continueButton2;
    private View applicantList;
    private EditText etPucValidityFromDay;
    private EditText etPucValidityFromMonth;
    private EditText etPucValidityFromYear;
    private EditText etAdditional;
    private OTPEditText etOtp;
    private EditText etPucValidityToDay;
    private EditText etPucValidityToMonth;
    private EditText etPucValidityToYear;
    private EditText etInsuranceFromDay;
    private EditText etInsuranceToDay;
    private ImageView imgArrow;
    private EditText etInsuranceFromMonth;
    private EditText etInsuranceToMonth;
    private EditText etInsuranceFromYear;
    private EditText etInsuranceToYear;
    private EditText etAge;
    private ImageView imgErrorAddress;
    private EditText etApplicantMonth;
    private ImageView imgIndicator;
    private Spinner spBuyerIDProof;
    private EditText etApplicantYear;
    private EditText etdateOfSaleDay;
    private EditText etDateOfSaleMonth;
    private EditText etDateOfSaleYear;
    private EditText etRtaNum;
    private EditText etApplicantName;
    private EditText etApplicantSurname;
    private EditText etRelationName;
    private EditText etDobDay;
    private EditText etDobMonth;
    private RelativeLayout relativeSection;
    private EditText etDobYear;
    private EditText etApplicantIDProof;
    private EditText etApplicantIDNumber;
    private LinearLayout containerLayout;
    private TextInputLayout tilApplicantSurname;
    private LinearLayout linearSection;
    private ImageView imgIcon;
    private String selectedId;
    private EditText etApplicantAadhaar;
    private RadioGroup radioGroup;
    private ImageView imgIconInsuranceFrom;
    /**
     * Same object as vehicleDetails. sendOwnershipRequest and the insurance date methods read it
     * under this name.
     */
    private JSONObject vehicle_details_obj1;
    private ImageView imgIconInsuranceTo;
    /**
     * appFolio, activity and mAppFolio all hold the same host activity, set in onAttach.
     */
    private TAppFolio mAppFolio;
    private JSONArray dataArray;
    private EditText etAddressLine1;
    private CheckBox checkBox;
    private EditText etAddressLine2;
    private EditText etAddressLine3;
    private EditText etDistrict;
    private LinearLayout contentLayout;
    private EditText etMandal;
    private CheckBox chkAadhaarConsent;
    private LinearLayout sectionApplicantDetails;
    private ImageView imgErrorApplicantForm;
    private CustomTextInputEditText etBuyerAadhar;
    private EditText etCity;
    private EditText etPinCode;
    private String selectedCode;
    private String selectedName;
    private EditText applicantMonthField, applicantYearField, insuranceFromDay;
    private LinearLayout proofsLayoutInner;

    /**
     * Request codes that launchFaceCapture passes to checkPermission for the camera and
     * fine-location permissions.
     */
    private static final int CAMERA_PERMISSION = 8971;
    private static final int LOCATION_PERMISSION = 103;
    private View applicantDetailsView;
    private View categoryDetailsView;
    private LinearLayout paymentDetailsLayout;
    private View voterIdDetailsView;
    private View uploadDocumentsView;
    private View signatureView;
    private View formRootView;
    private RelativeLayout userDetailsTab;
    private RelativeLayout paymentDetailsTab;
    private RelativeLayout vehicleDetailsTab;
    private LinearLayout verifyLayout;
    private Button clearSignatureButton;
    private RadioGroup ownerTypeRadioGroup;
    private JSONArray documentList;
    private View consentSection;
    private EditText fatherNameField;
    private LinearLayout buyerApplicantDetailsView;
    private LinearLayout voterIdLayout;
    private LinearLayout aadhaarLayout;
    private LinearLayout categoryLayout;
    private View faceCaptureView;
    private LinearLayout userDetailsLayout;
    private View sellerApplicantView;
    private LinearLayout proofsInnerLayout;
    private EditText pucDocNoEditText;
    private EditText updateDisplayNameEditText;
    private Button sendOtpButton;
    private View userDetailsView;
    private LinearLayout paymentDetailsInnerLayout;
    private EditText pucFromDayEditText;
    private EditText updateDistrictEditText;
    private CustomTextView aadhaarOtpNoteTextView;
    private LinearLayout buyerAddressInnerLayout;
    private EditText pucFromMonthEditText;
    private EditText updateMandalEditText;
    private TextInputLayout userAadhaarInputLayout;
    private View aadhaarDetailsView;
    private LinearLayout vehicleDetailsInnerLayout;
    private EditText pucFromYearEditText;
    private EditText genderTypeEditText;
    private View uploadProofsView;
    private LinearLayout permitDetailsInnerLayout;
    private EditText pucToDayEditText;
    private CustomTextView remainingSecsTextView;
    private View signatureDetailsView;
    private LinearLayout buyerSellerInnerLayout;
    private EditText pucToMonthEditText;
    private CustomTextView resendOtpTextView;
    private EditText pucToYearEditText;
    private CustomTextView confirmOtpTextView;
    private View updateDetailsView;
    private EditText insuranceFromDayEditText;
    private RelativeLayout dobLayout;
    private CustomTextView serviceNoteTextView;
    private View paymentDetailsView;
    private ImageView voterIdArrow;
    private EditText insuranceToDayEditText;
    private RelativeLayout buyerDetailsHeader;
    private Spinner buyerDistrictSpinner;
    private ImageView aadhaarIdArrow;
    private EditText insuranceFromMonthEditText;
    private ImageView userDetailsArrow;
    private EditText insuranceToMonthEditText;
    private TextInputLayout applicantNameInputLayout;
    private ImageView uploadProofsArrow;
    private EditText insuranceFromYearEditText;
    private TextInputLayout applicantFatherNameInputLayout;
    private EditText applicantNameEditText;
    private ImageView signatureArrow;
    private EditText insuranceToYearEditText;
    private TextInputLayout updateNameInputLayout;
    private EditText applicantFatherNameEditText;
    private ImageView paymentDetailsArrow;
    private EditText insuranceCompanyNameEditText;
    private TextInputLayout updateSurnameInputLayout;
    private EditText dobDayEditText;
    private ImageView buyerAddressArrow;
    private EditText dobMonthEditText;
    private ImageView vehicleDetailsArrow;
    private EditText dobYearEditText;
    private ImageView permitDetailsArrow;
    private EditText voterIdEditText;
    private ImageView updateDetailsArrow;
    private Spinner genderTypeSpinner;
    private EditText saleDayEditText;
    private TextView userDetailsTitleTextView;
    private Button buyerDetailsContinueButton;
    private EditText saleMonthEditText;
    private EditText sellerMobileEditText;
    private EditText saleYearEditText;
    private RelativeLayout applicantHeader;
    private EditText buyerMobileEditText;
    private EditText vehicleNoEditText;
    private RelativeLayout captureHeader;
    private EditText ownerTypeEditText;
    private EditText chassisNoEditText;
    private RelativeLayout userDetailsHeader;
    private EditText buyerNameEditText;
    private EditText insuranceDocNoEditText;
    private RelativeLayout uploadProofsHeader;
    private View vehicleDetailsView;
    private EditText buyerSurnameEditText;
    private RelativeLayout signatureHeader;
    private View permitDetailsView;
    private EditText buyerFatherNameEditText;
    private RelativeLayout buyerAddressHeader;
    private EditText buyerDobDayEditText;
    private TextView imageUploadTextView;
    private RelativeLayout vehicleDetailsHeader;
    private EditText buyerDobMonthEditText;
    private Button uploadDocContinueButton;
    private RelativeLayout permitDetailsHeader;
    private EditText buyerDobYearEditText;
    private Button userDetailsProceedButton;
    private RelativeLayout updateDetailsHeader;
    private EditText buyerIdProofEditText;
    private RelativeLayout buyerSellerHeader;
    private EditText buyerIdNumberEditText;
    private RelativeLayout genderTypeLayout;
    private TextInputLayout sellerMobileInputLayout;
    private TextInputLayout ownerTypeInputLayout;
    private Button captureProceedButton;
    private LinearLayout signatureInnerLayout;
    private TextInputLayout buyerSurnameInputLayout;
    private LinearLayout updateDetailsInnerLayout;
    private TextInputLayout buyerFatherNameInputLayout;
    private Button signatureButton;
    private TextInputLayout buyerIdProofInputLayout;
    private ImageView profileImageView;
    private Button signatureContinueButton;
    private TextInputLayout buyerIdNumberInputLayout;
    private TextView buyerDobTextView;
    private TextInputLayout buyerMobileInputLayout;
    private Button vehicleDetailsContinueButton;
    private TextView idNumberNoteTextView;
    private ImageView signatureImageView;
    private ImageView pucFromCalendarIcon;
    private EditText buyerDisplayNameEditText;
    private ImageView buyerDobCalendarIcon;
    private ImageView pucToCalendarIcon;
    private TextInputLayout sellerRefNoInputLayout;
    private RadioGroup additionalRadioGroup;
    private TextView clickSignatureTextView;
    private ImageView insuranceFromCalendarIcon;
    private TextInputLayout chassisNoInputLayout;
    private ImageView insuranceToCalendarIcon;
    private EditText sellerRefNoEditText;
    private TAppFolio activity;
    private EditText address1EditText;
    private View consentView;
    private CheckBox voterConsentCheckBox;
    private EditText address2EditText;
    private CustomAutoCompleteTextView constituencyTextView;
    private EditText address3EditText;
    private Button consentContinueButton;
    private EditText buyerDistrictEditText;
    private CustomTextView aadhaarTitleTextView;
    private LinearLayout applicantInnerLayout;
    private EditText buyerMandalEditText;
    private LinearLayout buyerApplicantView;
    private CheckBox aadhaarConsentCheckBox;
    private String serviceTitle;
    private LinearLayout captureInnerLayout;
    private EditText buyerNationalityEditText;
    private LinearLayout buyerDetailsInnerLayout;
    private String subServiceName;
    private LinearLayout voterDetailsInnerLayout;
    private EditText ownershipEffectiveFromEditText;
    private ImageView buyerDetailsArrow;
    private int subServiceId;
    private LinearLayout aadhaarInnerLayout;
    private EditText updateNameEditText;
    private LinearLayout enterOtpLayout;
    private View captureView;
    private LinearLayout userDetailsInnerLayout;
    private EditText pincodeEditText;
    private EditText updateSurnameEditText;
    private TextInputLayout aadhaarNumberInputLayout;
    private final String tag = RtaFestTransferOfOwnership.class.getName();
    private EditText insuranceFromMonth, insuranceFromYear, engineNumberField;
    private EditText effectiveDateEditText;
    private RelativeLayout addressLayout2, sellerDetailsRow;
    private TextView faceMatchTextView;
    private View applicantSection;

    private boolean isFormValid() {
        // The vehicle section is checked in order and stops at the first failure: the seller
        // reference number when its layout is shown, the registration number, the chassis number
        // when its layout is shown, then the owner type when its layout is shown. Each failure
        // goes through toggleSection with expandCondition true, which opens a closed section first
        // and then shows the error.
        if (optionalFieldLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(optionalEditText.getText().toString().trim())) {
            toggleSection(validationLayout, pucArrow, true, optionalEditText, appFolio.getString(com.galbevel.gotservices.R.string.p_e, optionalEditText.getHint()), false);
            return false;
        } else if (TextUtils.isEmpty(vehicleRegNo.getText().toString().trim())) {
            toggleSection(validationLayout, pucArrow, true, vehicleRegNo, appFolio.getString(com.galbevel.gotservices.R.string.p_e, vehicleRegNo.getHint()), false);
            return false;
        }
        // idProofInputLayout is the chassis layout. The owner-types reply hides it for a buyer, so
        // the chassis checks apply only on the seller path.
        if (idProofInputLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(chassisNoField.getText().toString().trim())) {
                toggleSection(validationLayout, pucArrow, true, chassisNoField, appFolio.getString(com.galbevel.gotservices.R.string.p_e, chassisNoField.getHint()), false);
                return false;
            } else if (chassisNoField.getText().toString().trim().length() < 5) {
                // A chassis number such as "AB12" has 4 characters and fails the minimum of 5.
                toggleSection(validationLayout, pucArrow, true, chassisNoField, appFolio.getString(com.galbevel.gotservices.R.string.p_e_valid_id_proof_no_replacable, chassisNoField.getHint()), false);
                return false;
            }
        }
        // The owner type is picked rather than typed, so its error is shown as a toast (last
        // argument true) instead of on the field.
        if (companyOwnerLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(ownerTypeField.getText().toString().trim())) {
            toggleSection(validationLayout, pucArrow, true, ownerTypeField, appFolio.getString(com.galbevel.gotservices.R.string.p_s, ownerTypeField.getHint()), true);
            return false;
        }
        return true;
    }

    /**
     * Checks the voter-id section in order: the consent box, the voter id, then the constituency
     * text. Only the text is checked here. The id that "constituencyid" sends comes from the
     * view's tag, which onConstituencyFocusChange and selectAutoCompleteItem set.
     */
    private boolean isVoterIdValid() {
        if (!declarationCheckBox.isChecked()) {
            // A missing consent has no field to mark, so the message goes out as a toast.
            toggleSection(applicantLayout, deleteIcon, true, null, appFolio.getString(com.galbevel.gotservices.R.string.consent_missed), true);
            return false;
        } else if (TextUtils.isEmpty(voterIdField.getText().toString().trim())) {
            toggleSection(applicantLayout, deleteIcon, true, voterIdField, appFolio.getString(com.galbevel.gotservices.R.string.voter_id_n) +" "+ appFolio.getString(com.galbevel.gotservices.R.string.required_str), false);
            return false;
        } else if (TextUtils.isEmpty(autoCompleteView.getText().toString().trim())) {
            // An empty constituency is shown on the auto-complete field itself.
            toggleSection(applicantLayout, deleteIcon, true,  autoCompleteView, appFolio.getString(com.galbevel.gotservices.R.string.assem_const_name_name) +" "+ appFolio.getString(com.galbevel.gotservices.R.string.required_str), false);
            return false;
        } else
            return true;
    }

    /**
     * Runs 500 ms after toggleSection expands a closed section. The parameter named isValid holds
     * the caller's expandCondition. True means an error is pending, and it is shown as a toast or
     * on the field. False means the section was opened from its header, and the view scrolls to it
     * instead.
     */
    private void showValidationError(Boolean isValid, Boolean showAsToast, String msg, EditText textView, LinearLayout valueView) {
        if (isValid) {
            if (showAsToast) {
                appFolio.showToast(appFolio, msg);
            } else {
                showFieldError(textView, msg);
            }
        } else {
            NestedScrollView scrollView = this.scrollView;
            // The scroll distance is the scroll view's bottom minus the section's top. With a
            // bottom of 1800 px and a section top of 1200 px, the view scrolls down 600 px.
            scrollView.smoothScrollBy(0, (scrollView.getBottom()) - valueView.getTop());
            valueView.requestFocus();
        }
    }

    /**
     * Handles clicks on views registered with clickListener: the consent, buyer-seller and
     * signature buttons, the search-picker fields, the capture buttons and several section
     * headers. An id not listed here falls through and nothing happens.
     */
    private void handleClick(View v) {
        Object item;
        int id = v.getId();
        // The consent step requires the box to be ticked. Only then is the details-to-update
        // section (buyerDetailsSection) revealed.
        if (id == com.galbevel.gotservices.R.id.consentContinueButton) {
            if (!consentCheckBox.isChecked()) {
                appFolio.showResDescMsg(appFolio.getString(com.galbevel.gotservices.R.string.consent_missed), false);
                return;
            }
            consentButton.setVisibility(View.GONE);
            buyerDetailsSection.setVisibility(View.VISIBLE);
        } else if (id == com.galbevel.gotservices.R.id.etBuyerDistrictTypeChange) {
            // Position 0 of each picker spinner holds the prompt text, which is used as the search
            // title. getItemAtPosition returns null while the spinner has no adapter, for example
            // before its list has arrived, so the click then does nothing.
            item = districtSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            // The search gets the list and spinnerCallback, which is this fragment.
            // selectedPosition handles each of these spinners by id and fills the matching text
            // field.
            appFolio.launchSearch(item.toString(), distArray, spinnerCallback, districtSpinner);
        } else if (id == com.galbevel.gotservices.R.id.etBuyerMandalTypeChange) {
            item = buyerMandalSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), mandalList, spinnerCallback, buyerMandalSpinner);
        } else if (id == com.galbevel.gotservices.R.id.ownerTypeET) {
            item = ownerTypeSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), ownerTypeList, spinnerCallback, ownerTypeSpinner);
        } else if (id == com.galbevel.gotservices.R.id.buyerNationalityET) {
            item = buyerNationalitySpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), nationalities, spinnerCallback, buyerNationalitySpinner);
        } else if (id == com.galbevel.gotservices.R.id.buyerIdProofET) {
            // The id-proof and gender lists are built from string resources on every click rather
            // than read from a stored field, so they always match the spinners that onCreateView
            // filled from the same resources.
            item = buyerIdProofSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), buildIdProofArray(), spinnerCallback, buyerIdProofSpinner);
        } else if (id == com.galbevel.gotservices.R.id.genderTypeET) {
            item = genderSpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), buildGenderArray(), spinnerCallback, genderSpinner);
        } else if (id == com.galbevel.gotservices.R.id.updateDistrictET) {
            item = update_district.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), distArray, spinnerCallback, update_district);
        } else if (id == com.galbevel.gotservices.R.id.updateMandalET) {
            item = update_mandal.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), mandalList, spinnerCallback, update_mandal);
        } else if (id == com.galbevel.gotservices.R.id.insuranceCompanyNameET) {
            // insuranceCompanies is filled by the verification reply. Before that reply, the
            // spinner has no items to search.
            item = insuranceCompanySpinner.getItemAtPosition(0);
            if (item == null) {
                return;
            }
            appFolio.launchSearch(item.toString(), insuranceCompanies, spinnerCallback, insuranceCompanySpinner);
        } else if (id == com.galbevel.gotservices.R.id.cd_capture) {
            // Starts the capture chain: permissions and GPS first, then the location, then one of
            // the two liveness SDKs.
            launchFaceCapture();
        } else if (id == com.galbevel.gotservices.R.id.proceedBtnGlobal) {
            // When the vehicle or buyer-check reply required a vehicle id, the capture step
            // continues to the constituency list instead of going straight to verification.
            if (constituencyFlag.equalsIgnoreCase("Y")) {
                // The constituency list is cached under "constuiencyList". Without a cached list
                // it is requested with code 10004, and that reply in onFinish makes the same view
                // changes as the lines below.
                String response = apiDao.getString("constuiencyList", "");
                if (TextUtils.isEmpty(response)) {
                    appFolio.getConstuiencies(this, 10004);
                    return;
                } else {
                    setupSearchSuggestions(Utils.getJsonArray(response));
                }

                // Hides the capture and submit buttons, shows the Aadhaar section, hides the
                // voter-id section and clicks the capture header (assemblyRelativeLayout) to
                // collapse the capture section.
                captureButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                aadhaarIdDetailsView.setVisibility(View.VISIBLE);
                assemblyLayout.setVisibility(View.GONE);
                assemblyRelativeLayout.callOnClick();
                ((TextView) applicantPanel.findViewById(com.galbevel.gotservices.R.id.titleCapture)).setText(appFolio.getString(com.galbevel.gotservices.R.string.captured_selfie));
            } else {
                // With the ActiveLiveliness SDK ("S", the default), the image id already came back
                // in the liveness reply, so the verification request goes out directly. Otherwise
                // the HyperSnap image is uploaded first, and onStateChanged submits the
                // verification once that upload completes.
                if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                    launchLivenessSdk();
                } else {
                    uploadProfileImage();
                }
            }
        } else if (id == com.galbevel.gotservices.R.id.applicantTxtRL) {
            // Header clicks pass expandCondition false. toggleSection then only collapses an open
            // section, or opens a closed one and scrolls to it.
            toggleSection(applicantInner, applicantArrow, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.captureTxtRL) {
            toggleSection(captureInner, captureArrow, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.voterIdTxtRL) {
            toggleSection(applicantLayout, deleteIcon, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.aadhaarIdTxtRL) {
            toggleSection(aadhaarDetailsInner, aadhaarIcon, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.userDetailsTxtRL) {
            toggleSection(aadhaarLayout2, capturedImageView2, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.buyerDetailsTxtRL) {
            toggleSection(applicantSection2, applicantErrorIcon, false, null, "", false);
        } else if (id == com.galbevel.gotservices.R.id.btnSignature) {
            // Storage access is needed before the signature screen opens. Above SDK 32 the code
            // asks for READ_MEDIA_IMAGES (request 8002); otherwise it asks for
            // WRITE_EXTERNAL_STORAGE (request 101). Either request returns to
            // onRequestPermissionsResult, which opens the signature screen when the permission is
            // granted.
            if (Build.VERSION.SDK_INT > 32) {
                if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 8002);

                    return;
                }


            } else {
                if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    return;
                }
            }
            // Reached only when the needed permission is already held.
            launchSignatureCapture();
        } else if (id == com.galbevel.gotservices.R.id.buyerSellerDetailsContinueButton) {
            // The seller choice needs no server call and reveals the vehicle section at once. Any
            // other state, including no choice at all (-1), takes the buyer path. That path waits
            // for the owner-types reply (1008) before making the same view changes.
            int selectedId = buyerSellerRadioGroup.getCheckedRadioButtonId();

            if (selectedId == com.galbevel.gotservices.R.id.sellerRadioButton) {
                buyerSellerDetailsRow.callOnClick();
                // Disabling the radio buttons locks the role. Later branches read the checked
                // radio id, so locking keeps them consistent for the rest of the form.
                disableRadioGroup(buyerSellerRadioGroup);
                buyerSellerContinueButton.setVisibility(View.GONE);
                // applicantPhotoSection is the vehicle section.
                applicantPhotoSection.setVisibility(View.VISIBLE);
            } else {
                handleBuyerSelection();
            }
        } else if (id == com.galbevel.gotservices.R.id.buyerSellerDetailsTxtRL) {
            toggleSection(buyerSellerDetailsInner, buyerSellerArrow, false, null, "", false);
        }
    }

    /**
     * Opens this app's system details screen, where the user can grant the denied permission.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", appFolio.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Runs when the constituency field loses focus and turns free text into an id. A
     * case-insensitive match on "name" stores that entry's "id" in the tag. No match clears both
     * text and tag. Empty text, or no loaded list, leaves the field as it is.
     */
    private void onConstituencyFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String enteredText = autoCompleteView.getText().toString().trim();

            if (!TextUtils.isEmpty(enteredText) && assembliesArray != null && assembliesArray.length() > 0) {
                for (int i = 0; i < assembliesArray.length(); i++) {
                    try {
                        JSONObject jsonObject = assembliesArray.getJSONObject(i);
                        if (jsonObject.optString("name").equalsIgnoreCase(enteredText)) {
                            autoCompleteView.setTag(jsonObject.optString("id"));
                            return;
                        }
                    } catch (JSONException exception) {
                        // A malformed entry is logged and the scan moves on to the next one.
                        TraceUtils.logException(exception);
                    }
                }

                // Invalid entry → reset selection
                autoCompleteView.setText("");
                autoCompleteView.setTag("");
            }
        }
    }

    /**
     * The Done key on the pin-code field runs the buyer-address continue button. Returning false
     * in both branches leaves the action unconsumed, so the keyboard's own handling still runs.
     */
    private boolean onPincodeEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (buyerAddressContinueButton != null)
                buyerAddressContinueButton.callOnClick();

            return false;
        }
        return false;
    }

    /**
     * Explains a denied storage permission with wording for the device's SDK level. "Grant
     * Permission" opens app settings, and "Cancel" only closes the dialog.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder;

        int sdk = Build.VERSION.SDK_INT;

        if (sdk > 32) {
            // Android 13+
            builder = new AlertDialog.Builder(appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Photos and Videos permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", (dialog, which) -> {
                        openAppSettings(); // Open the app settings
                    });

            builder.setNegativeButton("Cancel", (dialog, which) -> {
            });

        } else if (sdk < 29) {
            // Below Android 10
            builder = new AlertDialog.Builder(appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Storage permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", (dialog, which) -> {
                        openAppSettings(); // Open the app settings
                    });

            builder.setNegativeButton("Cancel", (dialog, which) -> {
            });

        } else if (sdk >= 29) {
            // Android 10 to 12L
            builder = new AlertDialog.Builder(appFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Files and media permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", (dialog, which) -> {
                        openAppSettings(); // Open the app settings
                    });

            builder.setNegativeButton("Cancel", (dialog, which) -> {
            });

        } else {
            return;
        }

        // Show the dialog
        builder.create().show();
    }

    /**
     * Closes the authentication popup.
     */
    private static void dismissPopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    /**
     * Shows the liveness result after the reply (1005) passes. The server's "imageid" is kept in
     * dateFormatted for the "inputphoto" field. The capture button becomes the edit_image button
     * that launchFaceCapture recognises, and the bitmap decoded in onSDKClose is shown.
     */
    private void showCapturedImageDetails(JSONObject jsonObject) {
        dateFormatted = jsonObject.optString("imageid");
        TextView titleCapture = (TextView) captureRootLayout.findViewById(R.id.titleCapture);
        titleCapture.setText(appFolio.getString(R.string.pcicpic));
        captureHintText.setVisibility(View.GONE);
        submitButton.setText(appFolio.getString(R.string.submit));
        submitButton.setVisibility(View.VISIBLE);
        captureButton.setText(appFolio.getString(R.string.edit_image));
        // capturedBitmap was set in onSDKClose before the liveness request was sent.
        capturedImageView.setImageBitmap(capturedBitmap);

    }

    /**
     * PlaceSearchAdapter calls this when a suggestion is picked. The text gets the name, and the
     * tag gets the id that the requests send as "constituencyid".
     */
    private void selectAutoCompleteItem(HashMap hashMap, int position) {
        autoCompleteView.setText(String.format("%s", hashMap.get("name")));
        autoCompleteView.setTag(hashMap.get("id"));
        autoCompleteView.dismissDropDown();
    }

    /**
     * Done on the licence-number or chassis field runs that section's continue button. The method
     * returns true for every action, so it consumes all editor actions of the fields it is
     * attached to.
     */
    private boolean onLicenceEditorAction(EditText editText, TextView view, int i, KeyEvent event) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.licenceNumberET) {
                applicantContinueButton.callOnClick();
            } else if (editText.getId() == R.id.vehicleChassisNoET) {
                vehicleContinueButton.callOnClick();
            }
        }
        return true;
    }

    /**
     * Asks the input method to show the keyboard for the given field. Nothing happens when the
     * service is unavailable.
     */
    private void showKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) appFolio.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, 0);
        }
    }

    /**
     * Handles OK on the authentication popup. The form continues only when both the demographic
     * and the photo statuses are "MATCHED". Otherwise the fragment is popped off the back stack
     * and the user leaves the service.
     */
    private void onVerificationSuccess(PopupWindow popupWindow, String imageUrl, View view) {
        popupWindow.dismiss();
        rootView.setVisibility(View.VISIBLE);
        appFolio.showToolbar(true);
        if (vehicleDetails.optString("dgmatchstatus").equalsIgnoreCase("MATCHED") &&
                vehicleDetails.optString("photomatchstatus").equalsIgnoreCase("MATCHED")) {
            aadhaarSection.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) aadhaarSection.findViewById(R.id.userSubmittedImg);
            // Shows the "inputphoto" URL that the popup also displayed.
            imageLoader.displayImage(imageUrl, imageView, imageOptions);

            // Removes earlier rows before the reply's details are listed again.
            setBuyerListVisibility(View.GONE);
            populateExistingDetails(vehicleDetails);

            // Collapses whichever step led here. That is the capture section while its button is
            // still shown; otherwise it is the voter-id or Aadhaar section whose continue button
            // is still visible, and that button is hidden first.
            if (captureButton.getVisibility() == View.VISIBLE) {
                captureButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                assemblyRelativeLayout.callOnClick();
            } else {
                if (assemblyLayout.findViewById(
                        R.id.btnVoterIdDetailsContinue).getVisibility() == View.VISIBLE) {
                    assemblyLayout.findViewById(R.id.btnVoterIdDetailsContinue).setVisibility(View.GONE);
                    assemblyLayout.findViewById(R.id.voterIdTxtRL).callOnClick();
                } else if (aadhaarIdDetailsView.findViewById(R.id.btnAadhaarIdDetailsContinue).getVisibility() == View.VISIBLE) {
                    aadhaarIdDetailsView.findViewById(R.id.btnAadhaarIdDetailsContinue).setVisibility(View.GONE);
                    aadhaarIdDetailsView.findViewById(R.id.aadhaarIdTxtRL).callOnClick();
                }
            }
        } else {
            appFolio.clearOneFragmentBackStack();
        }
    }

    /**
     * Callback of the HyperSnap face capture. Only an error-free response with statusCode "200"
     * and a parseable "result" goes on. A "live" value of "no" shows the live_fails message; any
     * other value shows the captured image. An error or another status code shows nothing.
     */
    private void handleLiveCheckResponse(HVError hvError, HVResponse hvResponse) {
        JSONObject jsonObject1 = hvResponse.getApiResult();
        if (hvError == null) {
            if (Utils.getString(jsonObject1, "statusCode").equalsIgnoreCase("200")) {
                if (jsonObject1.has("result")) {
                    JSONObject resultObj = Utils.getJsonObj(Utils.getString(jsonObject1, "result"));
                    if (resultObj == null) {
                        return;
                    }
                    if (resultObj.optString("live").equalsIgnoreCase("no")) {
                        try {
                            // The message is written into the response object so that
                            // showResDescMsg can read it under "resDesc".
                            jsonObject1.put("resDesc", appFolio.getString(R.string.live_fails));
                        } catch (JSONException e) {
                            TraceUtils.logThrowable(e);
                        }
                        appFolio.showResDescMsg(jsonObject1, "resDesc");
                    } else {
                        try {
                            RtaFestTransferOfOwnership fragment = RtaFestTransferOfOwnership.this;
                            // The image is shown 100 ms later through a new Handler.
                            new Handler().postDelayed(() -> {
                                fragment.showResponseImage(hvResponse);
                            }, 100);
                        } catch (Exception e) {
                            TraceUtils.logThrowable(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches the capture section to its captured state and loads the HyperSnap image. Any
     * failure is logged and leaves the section as it was.
     */
    private void showResponseImage(HVResponse hvResponse) {
        try {
            captureHintText.setVisibility(View.GONE);
            submitButton.setText(appFolio.getString(R.string.submit));
            submitButton.setVisibility(View.VISIBLE);
            captureButton.setText(appFolio.getString(R.string.edit_image));
            TextView titleCapture = captureRootLayout.findViewById(R.id.titleCapture);
            titleCapture.setText(appFolio.getString(R.string.pcicpic));
            imageUri = Uri.parse("file:///" + hvResponse.getImageURI());
            imageLoader.displayImage(imageUri.toString(), capturedImageView, imageOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Opens the signature screen with fixed arguments. Because this fragment is set as its
     * callback, the saved file comes back through onSavedSignature.
     */
    private void launchSignatureCapture() {
        GetSignature getSignature = new GetSignature();
        Bundle args = new Bundle();
        args.putInt("serviceID", 1);
        args.putString("serviceTitle", "Signature");
        args.putString("subServiceTitle", "");
        getSignature.setCallback(RtaFestTransferOfOwnership.this);
        getSignature.setArguments(args);
        appFolio.replaceFragment(getSignature, "getSignature");
    }

    /**
     * Locks or unlocks a day/month/year group together with its calendar icon. A date that
     * contains "/" is split into the three fields, day first, and must have three parts. An empty
     * date leaves the field texts unchanged.
     */
    private void setSplitFieldsEnabled(Boolean value, final EditText day, final EditText month, final EditText year, ImageView imageView, String date) {
        day.setEnabled(value);
        month.setEnabled(value);
        year.setEnabled(value);
        // Disabling the icon keeps the date picker closed for dates taken from the record.
        imageView.setEnabled(value);

        if (!TextUtils.isEmpty(date) && date.contains("/")) {
            String[] dateParts = date.split("/");
            day.setText(dateParts[0]);
            month.setText(dateParts[1]);
            year.setText(dateParts[2]);
        }
    }

    /**
     * Prefills the insurance company from the record, trying "insurancecomapny" and then
     * "insurancecompany", keys used as they stand. A present value (not empty and not "NA") is
     * shown locked and without the dropdown arrow.
     */
    private void populateInsuranceCompany() {
        try {
            if (vehicleDetails.has("insurancecomapny") && !TextUtils.isEmpty(vehicleDetails.getString("insurancecomapny"))
                    && !vehicleDetails.getString("insurancecomapny").equalsIgnoreCase("NA")) {
                insuranceCompanyEditText.setText(vehicleDetails.getString("insurancecomapny"));
                insuranceCompanyEditText.setEnabled(false);
                insuranceCompanyEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (vehicleDetails.has("insurancecompany") && !TextUtils.isEmpty(vehicleDetails.getString("insurancecompany"))
                    && !vehicleDetails.getString("insurancecompany").equalsIgnoreCase("NA")) {
                insuranceCompanyEditText.setText(vehicleDetails.getString("insurancecompany"));
                insuranceCompanyEditText.setEnabled(false);
                insuranceCompanyEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                // With no company in the record, the field is cleared, unlocked and given the
                // dropdown arrow, so the user picks from insuranceCompanies through handleClick.
                insuranceCompanyEditText.setText("");
                insuranceCompanyEditText.setEnabled(true);
                insuranceCompanyEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Prefills the insurance policy number from "insurancepolocynumber" and then
     * "insurancepolicynum". A present value is shown locked; otherwise the field is cleared for
     * typing. Empty values and "NA" count as absent.
     */
    private void populateInsurancePolicyNumber() {
        try {
            if (vehicleDetails.has("insurancepolocynumber") && !TextUtils.isEmpty(vehicleDetails.getString("insurancepolocynumber"))
                    && !vehicleDetails.getString("insurancepolocynumber").equalsIgnoreCase("NA")) {
                insuranceDocNo.setText(vehicleDetails.getString("insurancepolocynumber"));
                insuranceDocNo.setEnabled(false);
            } else if (vehicleDetails.has("insurancepolicynum") && !TextUtils.isEmpty(vehicleDetails.getString("insurancepolicynum"))
                    && !vehicleDetails.getString("insurancepolicynum").equalsIgnoreCase("NA")) {
                insuranceDocNo.setText(vehicleDetails.getString("insurancepolicynum"));
                insuranceDocNo.setEnabled(false);
            } else {
                insuranceDocNo.setText("");
                insuranceDocNo.setEnabled(true);

            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the fee rows of the payment section from buyerList. For example, applicationfee 300,
     * card_fee 0 and total_fee 500 give one row for the application fee at 300 and no card-fee
     * row, because that amount is not above 0. The highlighted total then shows 500.0, printed
     * from the Double in accuracy.
     */
    private void populateFeeDetails() {
        try {
            // Shows the fee layout, removes old rows and empties both fee maps, so a repeated
            // reply does not add entries twice.
            setOwnerListVisibility(View.VISIBLE);
            if (buyerList != null) {
                for (int i = 0; i < buyerList.length(); i++) {
                    JSONObject feeDetails = buyerList.getJSONObject(i);
                    // The label comes from the type with underscores removed, so "card_fee" is
                    // looked up as "cardfee". The map key keeps the original type, which is also
                    // the name the payment body sends.
                    feeTypeLabels.put(feeDetails.optString("feetype"),
                            normalizeFeeType(feeDetails.optString("feetype").replace("_", "")));
                    extraParams.put(feeDetails.optString("feetype"), feeDetails.optString("amount"));
                }
            }
            LayoutInflater layoutInflator = LayoutInflater.from(appFolio);
            Set<Map.Entry<String, String>> rows = feeTypeLabels.entrySet();
            String totalFeeLabel = "";
            for (Map.Entry<String, String> ownerFee : rows) {
                String ownerFeeKey = ownerFee.getKey();
                // An item keyed exactly "rta_total_fee" gets no row at all.
                if (!ownerFeeKey.equalsIgnoreCase("rta_total_fee")) {
                    // The total fee row is added last, highlighted
                    if (ownerFeeKey.replace("_", "").equalsIgnoreCase("totalfee")) {
                        // The total is held back here and added after the loop, so it is always
                        // the last row.
                        totalFeeLabel = feeTypeLabels.get(ownerFeeKey);
                        String strValue = extraParams.get(ownerFeeKey);
                        // A total item without an amount throws here. The outer catch logs it, and
                        // the total row is not added.
                        Objects.requireNonNull(strValue);
                        accuracy = Double.parseDouble(strValue);
                    } else {
                        View view = layoutInflator.inflate(R.layout.item_key_value, null, false);
                        TextView key = view.findViewById(R.id.label);

                        TextView value = view.findViewById(R.id.labelvalue);
                        String testData = extraParams.get(ownerFeeKey);
                        // Rows appear only for amounts that parse above 0, so "null", empty and
                        // zero amounts are hidden. A non-numeric amount throws, and the outer
                        // catch ends the method with the rows added so far.
                        if (testData != null && !TextUtils.isEmpty(testData) && !testData.equals("null") && Float.parseFloat(testData) > 0) {
                            key.setText(feeTypeLabels.get(ownerFeeKey));
                            value.setText(String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol),
                                    testData));
                            detailsLayout.addView(view);
                        }
                    }
                }
            }
            // When no total item was seen, this row shows an empty label and whatever accuracy
            // held before.
            View view = layoutInflator.inflate(R.layout.item_key_value, null, false);
            TextView textView0 = view.findViewById(R.id.label);
            TextView textView1 = view.findViewById(R.id.labelvalue);
            // The total label and amount are made bold and coloured with colorPrimary through
            // HTML.
            textView0.setText(HtmlCompat.fromHtml("<font color=" + (ContextCompat.getColor(appFolio, R.color.colorPrimary)) +
                    "><b>" + totalFeeLabel, 0));
            textView1.setText(HtmlCompat.fromHtml("<font color=" + (ContextCompat.getColor(appFolio, R.color.colorPrimary)) +
                    "><b>" + String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), accuracy), 0));
            detailsLayout.addView(view);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Uploads the HyperSnap capture as the profile image. The shared upload map is cleared first,
     * so this is its only entry. onStateChanged later stores the returned file id in dateFormatted
     * and submits the verification while the upload-proofs section is hidden.
     */
    private void uploadProfileImage() {
        showProgress(appFolio.getString(R.string.uploading_image), appFolio);
        GOTServicesApplication.uploadKeyLabels.clear();
        String keyLabelIS = "profileImageFestRTA";
        UploadFile upf = new UploadFile(keyLabelIS, keyLabelIS, 0);
        // imageUri must already be set by showResponseImage.
        upf.setLocalMediaPath(imageUri.getPath());
        upf.setImage(true);
        upf.setSERVICE("RTAFEST");
        upf.setMimeType(".jpg");
        upf.setCallback(RtaFestTransferOfOwnership.this);
        // The key doubles as the upload label that onStateChanged reads to tell this upload apart
        // from the signature.
        GOTServicesApplication.uploadKeyLabels.put(keyLabelIS, upf);

        Utils.startBFTSIfRequired(appFolio);
    }

    /**
     * Prefills the PUC document number only when the record has "pucdocno" and its
     * "registartionnumber" is non-empty and not "NA"; otherwise the field is cleared. Unlike the
     * insurance fields, this field stays editable in both cases.
     */
    private void populatePucDocNo() {
        try {
            if (vehicleDetails.has("pucdocno") && !TextUtils.isEmpty(vehicleDetails.getString("registartionnumber")) &&
                    !vehicleDetails.getString("registartionnumber").equalsIgnoreCase("NA")) {
                pucDocNo.setText(vehicleDetails.getString("pucdocno"));
            } else {
                pucDocNo.setText("");
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Registers the signature PNG under "usersignature" without clearing the shared map, so
     * document entries already in it stay. onStateChanged recognises the completed upload by that
     * label and stores its file id in selfieImagePath.
     */
    private void uploadSignature() {
        String keyLabelIS = "usersignature";
        UploadFile upf = new UploadFile(keyLabelIS, keyLabelIS, 0);
        upf.setLocalMediaPath(signatureFile.getPath());
        upf.setImage(true);
        upf.setSERVICE("RTAFEST");
        upf.setMimeType(".png");
        upf.setCallback(RtaFestTransferOfOwnership.this);
        GOTServicesApplication.uploadKeyLabels.put(keyLabelIS, upf);

        Utils.startBFTSIfRequired(appFolio);
    }

    /**
     * Lists the verified record's details in the user-details section. For a buyer it also
     * registers the document slots that the record asks for. Each key in rows is looked up in
     * resultObj and each value is a label, shown in insertion order.
     */
    private void populateExistingDetails(JSONObject resultObj) {
        try {
            setBuyerListVisibility(View.VISIBLE);
            String keyName;
            LinkedHashMap<String, String> rows = new LinkedHashMap<>();
            // Clearing the map drops the profile-image entry. Only the slots registered below
            // remain for isValidUploads to check and for the payment body to send.
            GOTServicesApplication.uploadKeyLabels.clear();
            if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
                buyerSellerTitleTextView.setText(appFolio.getString(R.string.existing_rc_details));
                // A person owner ("INV" or "DIPL") gets rows for name, father's name, date of
                // birth, chassis and registration number. Other owners get rows for registration
                // number, owner name, representative name and chassis.
                if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                    rows.put("name", appFolio.getString(R.string.name));
                    rows.put("pgname", appFolio.getString(R.string.fathers_name));
                    rows.put("dob", appFolio.getString(R.string.dob));
                    rows.put("chasisno", appFolio.getString(R.string.chassis_number));
                    rows.put("regno", appFolio.getString(R.string.reg_no));
                } else {
                    rows.put("regno", appFolio.getString(R.string.reg_no));
                    rows.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                    rows.put("name", appFolio.getString(R.string.representative_name));
                    rows.put("chasisno", appFolio.getString(R.string.chassis_number));
                }
                // Joins the three address lines with commas under a new "address" key. Lines "A",
                // "B" and an empty third line give "A,B,". The join changes the passed object,
                // which is vehicleDetails.
                resultObj.put("address", resultObj.optString("address1") + "," + resultObj.optString("address2") + "," + resultObj.optString("address3"));
                rows.put("address", appFolio.getString(R.string.existing_address_details));
            } else {
                buyerSellerTitleTextView.setText(appFolio.getString(R.string.existing_seller_details));
                rows.put("name", appFolio.getString(R.string.name));
                rows.put("pgname", appFolio.getString(R.string.fathers_name));
                rows.put("regno", appFolio.getString(R.string.reg_no));
                // Each flag equal to "Y" adds an upload slot, keyed by the name the payment body
                // later sends. Address proof and id proof each get a front entry and a back entry.
                if (resultObj.optString("addressproof").equalsIgnoreCase("Y")) {
                    keyName = "addressproofattach";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.address_proof_front), false, R.string.address_proof_front);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                    keyName = "adrprfopt";
                    UploadFile upf1 = new UploadFile(true, keyName, appFolio.getString(R.string.address_proof_back), false, R.string.address_proof_back);
                    upf1.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf1);
                }
                if (resultObj.optString("idproof").equalsIgnoreCase("Y")) {
                    keyName = "idproof";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.id_proof_front), false, R.string.id_proof_front);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                    keyName = "idprfopt";
                    UploadFile upf1 = new UploadFile(true, keyName, appFolio.getString(R.string.id_proof_back), false, R.string.id_proof_back);
                    upf1.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf1);
                }
                if (resultObj.optString("rcfront").equalsIgnoreCase("Y")) {
                    keyName = "rcfront";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.rc_front), false, R.string.rc_front);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                }
                if (resultObj.optString("rcback").equalsIgnoreCase("Y")) {
                    keyName = "rcback";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.rc_back), false, R.string.rc_back);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                }
                // Here the flags work the other way: insurance or PUC not available ("N") asks for
                // the certificate to be uploaded.
                if (resultObj.optString("insuranceavail").equalsIgnoreCase("N")) {
                    keyName = "insurancecertificateattach";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                }
                if (resultObj.optString("pucavail").equalsIgnoreCase("N")) {
                    keyName = "pollutioncertificateattach";
                    UploadFile upf = new UploadFile(false, keyName, appFolio.getString(R.string.pucc_doc), false, R.string.pucc_doc);
                    upf.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put(keyName, upf);
                }
                // proofsLayout is handed to populateUploadLayout once all slots are in the map.
                populateUploadLayout(proofsLayout);
            }
            LayoutInflater layoutInflator = LayoutInflater.from(appFolio);
            for (Map.Entry<String, String> ownerFee : rows.entrySet()) {
                keyName = ownerFee.getKey();
                View layout = layoutInflator.inflate(R.layout.item_key_value, null, false);
                TextView key = layout.findViewById(R.id.label);
                TextView value = layout.findViewById(R.id.labelvalue);
                // A row whose label equals the existing_permit_details text is coloured through
                // HTML; other labels are set as plain text.
                if (appFolio.getString(R.string.existing_permit_details).
                        equalsIgnoreCase(rows.get(keyName))) {
                    key.setText(HtmlCompat.fromHtml("<font color=" +
                            (ContextCompat.getColor(appFolio, R.color.bill_payment_title_color)) +
                            ">" + rows.get(keyName), 0));
                } else {
                    key.setText(rows.get(keyName));
                }
                // A key missing from the record gives whatever Utils.getString returns for it.
                String value1 = Utils.getString(resultObj, keyName);
                if (keyName.equals("dob")) {
                    // A date of birth keeps only the text before the first space, so any time part
                    // is dropped.
                    value1 = value1.split(" ")[0];
                } else if (keyName.equals("existingvechileclass") && value1.contains("#")) {
                    // An "existingvechileclass" value that holds "#" shows only the part after the
                    // first "#".
                    value1 = value1.split("#")[1];
                } else if (keyName.equals("vehiclecategory")) {
                    // These two keys are read from the nested "vehicledetail" object of
                    // vehicleDetails rather than from resultObj.
                    value1 = Utils.getString(vehicleDetails.getJSONObject("vehicledetail"), "vehiclecategory");
                } else if (keyName.equals("vehicledesc")) {
                    value1 = Utils.getString(vehicleDetails.getJSONObject("vehicledetail"), "vehicledesc");
                }
                value.setText(value1);
                buyerFormLayout.addView(layout);
            }
            // Moves focus to the user-details continue button once the rows are in place.
            continueButton.requestFocus();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Loads constituency suggestions into the auto-complete view. A null or empty list changes
     * nothing and keeps any earlier list. Otherwise the list is kept in assembliesArray so that
     * focus loss can match typed text.
     */
    private void setupSearchSuggestions(JSONArray places) {
        if (places != null && places.length() > 0) {
            assembliesArray = places;
            ArrayList<HashMap<String, String>> suggestions = new ArrayList<>();

            for (int i = 0; i < places.length(); i++) {
                JSONObject obj = places.optJSONObject(i);
                // Non-object entries are skipped, so the suggestion count may be lower than the
                // list length.
                if (obj != null) {
                    HashMap<String, String> suggestion = new HashMap<>();
                    suggestion.put("name", obj.optString("name"));
                    suggestion.put("id", obj.optString("id"));
                    suggestions.add(suggestion);
                }
            }

            // Suggestions appear after 2 typed characters. The adapter reports each pick to
            // selectAutoCompleteItem.
            autoCompleteView.setThreshold(2);
            PlaceSearchAdapter adapter = new PlaceSearchAdapter(appFolio, R.layout.item_search_spinner,
                    suggestions, autoCompleteView, this::selectAutoCompleteItem);
            autoCompleteView.setAdapter(adapter);
        }
    }

    /**
     * Fills the authentication popup's status rows from the verification reply. Liveness is always
     * shown as matched with a success icon. The demographic and photo rows follow "dgmatchstatus"
     * and "photomatchstatus".
     */
    private void fillVerificationResult(JSONObject result, View layout) {
        ((TextView) layout.findViewById(R.id.lTxt)).setText(appFolio.getString(R.string.matched).toUpperCase());
        ((TextView) layout.findViewById(R.id.dTxt)).setText((result.optString("dgmatchstatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());
        ((TextView) layout.findViewById(R.id.pTxt)).setText((result.optString("photomatchstatus").equalsIgnoreCase("MATCHED") ? appFolio.getString(R.string.matched) : appFolio.getString(R.string.not_matched)).toUpperCase());

        ((ImageView) layout.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);

        if (result.optString("dgmatchstatus").equalsIgnoreCase("MATCHED")) {
            ((ImageView) layout.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_success);
        } else {
            ((ImageView) layout.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_failure);
        }

        if (result.optString("photomatchstatus").equalsIgnoreCase("MATCHED")) {
            ((ImageView) layout.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_success);
        } else {
            ((ImageView) layout.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_failure);
        }


        // An overall status of "Successful" or "MATCHED" sets the first of the two texts and the
        // success image; any other value sets the second text and the failure image.
        if (result.optString("overallstatus").equalsIgnoreCase("Successful") || result.optString("overallstatus").equalsIgnoreCase("MATCHED")) {
            ((TextView) layout.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vs));
            ((ImageView) layout.findViewById(R.id.imgOverall)).setImageResource(R.drawable.success_pensioner);
        } else {
            ((TextView) layout.findViewById(R.id.oTxt)).setText(appFolio.getString(R.string.vu));
            ((ImageView) layout.findViewById(R.id.imgOverall)).setImageResource(R.drawable.failure_pensioner);
        }
    }

    private void showSelectedSection() {
        // Opens the step after the details-to-update section. The user-details continue button, if
        // still shown, is hidden first.
        if (continueButton.getVisibility() == View.VISIBLE) {
            continueButton.setVisibility(View.GONE);
            idProofLayout.callOnClick();
        }

        int selectedSectionId = buyerSellerRadioGroup.getCheckedRadioButtonId();
        View sectionToShow = buyerView;
        // Only the non-seller choice prefills PUC and insurance data from vehicleDetails; the
        // seller's next step after the owner's details (buyerDetailsSection) is the signature.
        if (selectedSectionId == R.id.sellerRadioButton) {
            sectionToShow = signatureView;
        } else {
            // These calls prefill and lock the permit fields from the record and set the date
            // ranges that validateDates and the pickers use.
            populatePucDocNo();
            populateInsurancePolicyNumber();
            populateInsuranceCompany();
            initPucFromDates();
            initPucToDates();
            getInsuranceValidFrom();
            getInsuranceValidTo();
        }
        // Either the signature section or the permit section (buyerView) becomes visible.
        sectionToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the PUC validity-from fields. A from-date in the record ("pucvalidfrom", then
     * "pucfrom") is shown locked, and "" is returned. Otherwise the fields and the calendar icon
     * are unlocked, the range is stored in extraCodeToday and pucFromDateToday, and "min~max" is
     * returned for onClick's date picker. The icon is disabled in the locked case, so onClick
     * normally sees only the range form.
     */
    private String initPucFromDates() {
        try {
            String dateOfIssue;

            // Check if "pucvalidfrom" is available and valid
            if (vehicleDetails.has("pucvalidfrom") &&
                    !TextUtils.isEmpty(vehicleDetails.getString("pucvalidfrom")) &&
                    !vehicleDetails.getString("pucvalidfrom").equalsIgnoreCase("NA")) {

                dateOfIssue = vehicleDetails.getString("pucvalidfrom");
                setSplitFieldsEnabled(false, pucValidityFromDay, pucValidityFromMonth, pucValidityFromYear, faceMatchIcon, dateOfIssue);
                return "";

            } else if (vehicleDetails.has("pucfrom") &&
                    !TextUtils.isEmpty(vehicleDetails.getString("pucfrom")) &&
                    !vehicleDetails.getString("pucfrom").equalsIgnoreCase("NA")) {

                dateOfIssue = vehicleDetails.getString("pucfrom");
                setSplitFieldsEnabled(false, pucValidityFromDay, pucValidityFromMonth, pucValidityFromYear, faceMatchIcon, dateOfIssue);
                return "";

            } else {
                Calendar cal = Calendar.getInstance();

                // The lower bound comes from Utils.getDateAfterPeriod(1, -1, ...), and the upper
                // bound from the Calendar's current date.
                String yesterdayDate = Utils.getDateAfterPeriod(1, -1, "dd/MM/yyyy");
                String[] dateYesterday = yesterdayDate.split("/");
                // Parsing drops leading zeros, so a day of "05" is stored as "5". The month is
                // turned into a 0-based index and back again, so its value does not change.
                int thatDayYesterday = Integer.parseInt(dateYesterday[0]);
                int thatMonthYesterday = Integer.parseInt(dateYesterday[1]) - 1; // Adjust month index (0-11)
                int thatYearYesterday = Integer.parseInt(dateYesterday[2]);

                int today = cal.get(Calendar.DAY_OF_MONTH);
                int thatMonth = cal.get(Calendar.MONTH); // month index (0-11)
                int thatYear = cal.get(Calendar.YEAR);

                extraCodeToday = thatDayYesterday + "/" + (thatMonthYesterday + 1) + "/" + thatYearYesterday;
                pucFromDateToday = today + "/" + (thatMonth + 1) + "/" + thatYear;
                setSplitFieldsEnabled(true, pucValidityFromDay, pucValidityFromMonth, pucValidityFromYear, faceMatchIcon, "");
                // Callers split this result on "~" to get the minimum and the maximum.
                return extraCodeToday + "~" + pucFromDateToday;
            }
        } catch (Exception e) {
            // Any failure, including a record date with too few parts, returns "".
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Follows the same pattern for the PUC validity-to fields, reading "pucvalidto" and then
     * "pucto". The unlocked range runs from the value of Utils.getDate("today", ...) to that of
     * Utils.getDateAfterPeriod(1, 1, ...). These bounds are stored in pucToDateToday and
     * pucToDateRange.
     */
    private String initPucToDates() {
        try {
            String dateOfIssue;

            // Check if "pucvalidto" is available and valid
            if (vehicleDetails.has("pucvalidto") &&
                    !TextUtils.isEmpty(vehicleDetails.getString("pucvalidto")) &&
                    !vehicleDetails.getString("pucvalidto").equalsIgnoreCase("NA")) {

                dateOfIssue = vehicleDetails.getString("pucvalidto");
                setSplitFieldsEnabled(false, pucValidityToDay, pucValidityToMonth, pucValidityToYear, nameIcon, dateOfIssue);
                return "";

            } else if (vehicleDetails.has("pucto") &&
                    !TextUtils.isEmpty(vehicleDetails.getString("pucto")) &&
                    !vehicleDetails.getString("pucto").equalsIgnoreCase("NA")) {

                dateOfIssue = vehicleDetails.getString("pucto");
                setSplitFieldsEnabled(false, pucValidityToDay, pucValidityToMonth, pucValidityToYear, nameIcon, dateOfIssue);
                return "";

            } else {
                String yesterdayDate = Utils.getDate("today", "dd/MM/yyyy");
                String[] dateYesterday = yesterdayDate.split("/");
                int thatDayYesterday = Integer.parseInt(dateYesterday[0]);
                int thatMonthYesterday = Integer.parseInt(dateYesterday[1]) - 1; // Adjust month index (0-11)
                int thatYearYesterday = Integer.parseInt(dateYesterday[2]);

                String todayDate = Utils.getDateAfterPeriod(1, 1, "dd/MM/yyyy");
                String[] dateToday = todayDate.split("/");
                int thatDayToday = Integer.parseInt(dateToday[0]);
                int thatMonthToday = Integer.parseInt(dateToday[1]) - 1; // Adjust month index (0-11)
                int thatYearToday = Integer.parseInt(dateToday[2]);

                // As in the from-date range, day and month are written without leading zeros.
                pucToDateToday = thatDayYesterday + "/" + (thatMonthYesterday + 1) + "/" + thatYearYesterday;
                pucToDateRange = thatDayToday + "/" + (thatMonthToday + 1) + "/" + thatYearToday;
                setSplitFieldsEnabled(true, pucValidityToDay, pucValidityToMonth, pucValidityToYear, nameIcon, "");
                return pucToDateToday + "~" + pucToDateRange;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Shows or hides the payment rows, and in both cases clears them along with both fee maps.
     * proceedToPay refuses to continue while the maps are empty.
     */
    private void setOwnerListVisibility(int visibility) {
        detailsLayout.setVisibility(visibility);
        detailsLayout.removeAllViews();

        feeTypeLabels.clear();
        extraParams.clear();
    }

    /**
     * Adds a watcher that acts once the trimmed text reaches maxLength. With range checking on, a
     * value of 0 or one outside minValue..maxValue shows a toast and clears the field. Otherwise
     * focus moves to nextField with the cursor at its end. For a day field limited to 1..31, "45"
     * is cleared and "07" moves focus to the month.
     */
    private void setupDateField(EditText currentField, EditText nextField, int maxLength, String errorMessage, int minValue, int maxValue, Boolean isNumericRangeCheck) {
        currentField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (currentField.getText().toString().trim().length() == maxLength) {
                    // Range checking is off for the PUC and insurance fields, so those fields only
                    // move focus on. The birth-date and sale-date fields do check the range.
                    if (isNumericRangeCheck && (Integer.parseInt(currentField.getText().toString().trim()) == 0 ||
                            Integer.parseInt(currentField.getText().toString().trim()) < minValue ||
                            Integer.parseInt(currentField.getText().toString().trim()) > maxValue)) {

                        appFolio.showToast(appFolio, errorMessage);
                        // Clearing the field runs the watcher again with empty text. That text is
                        // shorter than maxLength, so nothing further happens.
                        currentField.setText("");
                    } else if (nextField != null) {
                        // The year fields pass no next field, so nothing happens after their last
                        // digit.
                        nextField.setSelection(nextField.getText().toString().trim()
                                .length());
                        nextField.requestFocus();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * Shows or hides the user-details rows, and in both cases removes the old ones.
     */
    private void setBuyerListVisibility(int visibility) {
        buyerFormLayout.setVisibility(visibility);
        buyerFormLayout.removeAllViews();
    }

    /**
     * Asks the server for the seller's vehicle by registration number and chassis number. The
     * reply returns to onFinish as request code 1006.
     */
    @SuppressLint("DefaultLocale")
    private void fetchVehicleDetails() {
        // The server address is the "domain" property. Every request method here repeats the same
        // pattern: a signed task, the common headers, Service "RTAFEST", an Action number and the
        // device IP.
        final String SERVER_URL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item reqHeaders = APIConstants.getReqHeaders(appFolio);
        reqHeaders.setAttribute("Service", "RTAFEST");
        reqHeaders.setAttribute("Action", "62");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(reqHeaders);
        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // tid is the current time in milliseconds, as in every request body here.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            jsonObject.put("chasisno", chassisNoField.getText().toString().trim());
            // sessionId was created by the vehicle continue button just before this call.
            jsonObject.put("sessionid", sessionId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        final String requestBody = jsonObject.toString();
        task.setConsiderMessage(true);
        // Request code 1006 selects this reply's case in onFinish.
        task.userRequest(appFolio.getString(R.string.fetching_detilas), 1006, SERVER_URL, requestBody);
    }

    /**
     * Clears the old error and focus, then sets the new error, requests focus and opens the
     * keyboard on the field.
     */
    private void showFieldError(EditText field, String message) {
        field.setError(null);
        field.clearFocus();
        field.setError(message);
        field.requestFocus();
        showKeyboard(field);
    }

    /**
     * Rotates the arrow back to 0 degrees over 500 ms, the same delay toggleSection waits before
     * reporting.
     */
    private void collapseSection(LinearLayout section, ImageView arrow) {
        utils.collapses(section);
        arrow.animate().setDuration(500L).rotation(0).start();
    }

    /**
     * Shows the verification result in a full-width popup while the root view and the toolbar are
     * hidden. The popup displays the input and compared photos and the registration number. Its OK
     * button goes to onVerificationSuccess, which brings the root view back.
     */
    @SuppressLint("InflateParams")
    private void showAuthenticationSuccess() {
        View customView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) appFolio.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                customView = inflater.inflate(R.layout.layout_pla_authentication_success, null);
                // Initialize popup window
                boolean focusable = false;
                PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
                // Display popup window
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                // The root view stays hidden until OK is pressed.
                rootView.setVisibility(View.GONE);
                appFolio.showToolbar(false);

                customView.findViewById(R.id.satusCv).setVisibility(View.GONE);
                customView.findViewById(R.id.authenticatedOnTxt).setVisibility(View.GONE);
                customView.findViewById(R.id.resultLL).setVisibility(View.GONE);

                ImageView detailImg = customView.findViewById(R.id.detailImg);
                ImageView comparePic = customView.findViewById(R.id.comparedImg);
                // Both photos are URLs from the verification reply, loaded with the shared image
                // options.
                String pic = Utils.getString(vehicleDetails, "inputphoto");
                imageLoader.displayImage(pic, detailImg, imageOptions);
                String pic2 = Utils.getString(vehicleDetails, "comparedphoto");
                imageLoader.displayImage(pic2, comparePic, imageOptions);

                ((TextView) customView.findViewById(R.id.bankAccTxt)).setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(R.string.registration_certificate_no) + ": </b></font>  " + Utils.getString(vehicleDetails, "regno"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                ((TextView) customView.findViewById(R.id.nameTxt)).setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(R.string.submitted_name) + ": </b></font>  " + applicantNameField.getText().toString().trim(), HtmlCompat.FROM_HTML_MODE_LEGACY));

                customView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);
                // The submitted-name line is filled but then hidden, while the registration-number
                // line stays visible.
                customView.findViewById(R.id.nameTxt).setVisibility(View.GONE);
                customView.findViewById(R.id.bankAccTxt).setVisibility(View.VISIBLE);


                // If the name-as-per-document line fails to load its resource, only the extra name
                // layout and the compare-photo layout stay hidden.
                try {
                    ((TextView) customView.findViewById(R.id.nameTxt1)).setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(R.string.name_as_per_document) + ": </b></font>  " + Utils.getString(vehicleDetails, "buyerName"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    customView.findViewById(R.id.extranamelayout).setVisibility(View.VISIBLE);
                    customView.findViewById(R.id.comparepiclayout).setVisibility(View.VISIBLE);
                } catch (Resources.NotFoundException e) {
                    TraceUtils.logException(e);
                }

                customView.findViewById(R.id.okButton).setVisibility(View.VISIBLE);
                customView.findViewById(R.id.okButton).setOnClickListener(view2 ->
                        onVerificationSuccess(popupWindow, pic, view2));

                // The close button is hidden, so OK is the only way out of the popup.
                customView.findViewById(R.id.closePopup).setVisibility(View.GONE);
                customView.findViewById(R.id.closePopup).setOnClickListener(view -> dismissPopup(popupWindow, view));
                customView.setBackground(null);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // The status rows are filled even when an earlier step threw, as long as the layout was
        // inflated.
        if (customView != null) fillVerificationResult(vehicleDetails, customView);
    }

    /**
     * Decodes base64 text with the DEFAULT flags. Bad input throws IllegalArgumentException, which
     * the catch in onSDKClose handles.
     */
    public static byte[] decodeBase64Image(String base64Image) {
        return Base64.decode(base64Image, Base64.DEFAULT);
    }

    /**
     * Shared open, close and report routine for every section. For an open section,
     * expandCondition false collapses it, and true reports errorMsg as a toast or on the field. A
     * closed section expands, and 500 ms later showValidationError either reports the error or
     * scrolls to the section. Header clicks pass false to toggle; validators pass true to open the
     * section and show why it failed.
     */
    private void toggleSection(LinearLayout section, ImageView arrow, Boolean expandCondition, EditText field, String errorMsg, Boolean showToastOnError) {
        if (section.getVisibility() == View.VISIBLE) {
            if (!expandCondition) {
                collapseSection(section, arrow);
            } else if (showToastOnError) {
                appFolio.showToast(appFolio, errorMsg);
            } else {
                showFieldError(field, errorMsg);
            }
        } else {
            expandSection(section, arrow);
            // Validate once the expand animation has had time to run
            scrollView.postDelayed(() -> showValidationError(expandCondition, showToastOnError, errorMsg, field, section), 500);
        }
    }

    /** The pieces name the same steps differently: these hand on to the step that the other piece wrote. */
    private void launchLivenessSdk() {
        // Sends the seller or the buyer verification request, chosen by the checked role.
        onSubmitClicked();
    }

    /**
     * Reached from the voter-id and Aadhaar continue buttons when the ActiveLiveliness SDK is in
     * use.
     */
    private void startLivenessFlow() {
        onSubmitClicked();
    }

    /** A buyer: the owner types are fetched (1008), which locks the role and opens the vehicle section. */
    private void handleBuyerSelection() {
        // Sends the owner-types request (1008).
        fetchDetails();
    }

    /** The buyer's details are checked against the seller's application (1003). */
    private void showBuyerDetails() {
        // Called only after validateApplicant passes.
        fetchFeeDetails();
    }

    /** Once the selfie is uploaded, the details are submitted for verification. */
    private void submitApplication() {
        // Called from onStateChanged after the profile-image upload completes.
        onSubmitClicked();
    }

    /**
     * Starts the HyperSnap face capture that is used when "liveness_sdk" is not "S". The capture
     * uses texture liveness and data logging and skips the instruction page. Its result arrives at
     * handleLiveCheckResponse.
     */
    private void startFaceLiveness() {
        HVFaceConfig configObj = new HVFaceConfig();
        configObj.setLivenessMode(livenessMode);
        configObj.setFaceCaptureTitle(" Face capture  ");
        configObj.setShouldEnableDataLogging(true);
        configObj.setShouldShowInstructionPage(false);

        HyperSnapSDK.startUserSession((String) null);
        HVFaceActivity.start(appFolio, configObj, this::handleLiveCheckResponse);
        // endUserSession runs as soon as HVFaceActivity.start returns.
        HyperSnapSDK.endUserSession();
    }

    /**
     * Locks the buyer details once the buyer check passes, so the values sent later match the
     * checked ones. Some names here are aliases: etApplicantAadhaar is the display-name field, and
     * buyerAddressInputLayout is the name layout.
     */
    private void disableFormFields() {
        buyerIdProofLayout.setEnabled(false); // Disable id proof spinner
        buyerIdNumberLayout.setEnabled(false); // Disable id proof number layout
        etApplicantAadhaar.setEnabled(false); // Disable aadhaar number layout
        altDobDay.setEnabled(false); // Disable non-aadhaar dob
        altDobMonth.setEnabled(false); // Disable non-aadhaar dob
        altDobYear.setEnabled(false); // Disable non-aadhaar dob
        buyerAddressInputLayout.setEnabled(false); // Disable address layout
        buyerNameInputLayout.setEnabled(false); // Disable name layout
        buyerFatherNameLayout.setEnabled(false); // Disable father name layout
        buyerDobIcon.setEnabled(false); // Disable dob icon
    }

    /**
     * Starts the ActiveLiveliness capture that is used when "liveness_sdk" is "S". The SDK gets
     * its key, the "liveness_url" base URL and two detection methods, and it reports through the
     * communicator. Success sends the face image to the server as request 1005; failure shows the
     * SDK's description.
     */
    private void startLiveness(){
        try {
            String authkeytoUse = "YOUR_LIVENESS_AUTH_KEY";
            String baseurl = Utils.getPropertyValue(appFolio, "liveness_url");
            DetectionMethods[] methodsToBeUseed = {DetectionMethods.OTP, DetectionMethods.LEFT};
            ActiveLiveliness.INSTANCE.setAuthKey(authkeytoUse);
            ActiveLiveliness.INSTANCE.setBaseUrl(baseurl);
            ActiveLiveliness.INSTANCE.initSdk(appFolio, null, 70f, "", new LivelinessCommunicator() {

                // Sends the captured face image for the liveness check
                private void sendLivenessData(String encodedImage) {
                    // Sends the image with the coordinates and sessionId. The reply returns to
                    // onFinish as request code 1005.
                    appFolio.LivenessData(encodedImage, "RTAFEST", "" + latitude, "" + longitude, 1005,
                            RtaFestTransferOfOwnership.this, "41", "RTAFEST_TOW", sessionId);
                }

                // Nothing is done on the SDK's rooted-device notice.
                @Override
                public void rootedDevice(@NonNull String s) {

                }

                @Override
                public void onSDKClose(boolean b, @Nullable SDKCallbackModel sdkCallbackModel, @Nullable String s) {
                    try {
                        // On success, s carries the image as base64. It is decoded into
                        // capturedBitmap for display and re-encoded for sending.
                        if (b) {
                            byte[] restoredBitmap = decodeBase64Image(s);
                            Bitmap userImage = BitmapFactory.decodeByteArray(restoredBitmap, 0, restoredBitmap.length);
                            Matrix matrix = new Matrix();
                            // createBitmap with an identity Matrix makes a copy of the decoded
                            // image at the same size.
                            capturedBitmap = Bitmap.createBitmap(userImage, 0, 0, userImage.getWidth(), userImage.getHeight(), matrix, true);
                            String encodedString = Base64.encodeToString(restoredBitmap, Base64.DEFAULT);
                            try {
                                // The send is posted to the main looper 100 ms later.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    sendLivenessData(encodedString);
                                }, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(appFolio, "Exception at" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // On failure the SDK's response description is shown, when
                            // the SDK supplies one.
                            String Msg="Verification Failure "+(sdkCallbackModel != null ? sdkCallbackModel.getRespdesc() : "");
                            appFolio.showResDescMsg(Msg, false);
                        }
                    } catch (Exception e) {
                        // Any failure while decoding shows a toast with the SDK description, when
                        // present, and the exception message.
                        e.printStackTrace();
                        Toast.makeText(appFolio, "Desc>>" + (sdkCallbackModel != null ? sdkCallbackModel.getRespdesc() : "") + "Exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        catch (Exception e) {
            // A failure while setting up the SDK is logged, and no capture starts.
            e.printStackTrace();
            String s= e.toString();
            TraceUtils.logException(e);
        }
    }

    /**
     * Disables each child of the group so the role can no longer be changed. The checked id can
     * still be read.
     */
    private void disableRadioGroup(RadioGroup radioGroup) {
        for(int i = 0 ; i < radioGroup.getChildCount() ; i ++ ) {
            View view = radioGroup.getChildAt(i);
            view.setEnabled(false);
        }
    }
    /**
     * Builds the buyer's payment body and hands it to the payment screen with action "68". Every
     * "position - 1" lookup assumes a real choice in that picker. Position 0, the prompt, gives
     * index -1, so JSONArray throws, the catch logs it and no payment starts.
     */
    private void submitPaymentRequest() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("tid", System.currentTimeMillis() + "");
            payload.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
            // The registration and reference numbers come from the verification reply, not from
            // the typed fields.
            payload.put("vehicleregno", vehicleDetails.optString("regno"));
            payload.put("referenceno",vehicleDetails.optString("referenceno"));
            payload.put("latitude", String.format("%s", latitude));
            payload.put("longitude", String.format("%s", longitude));
            // The total fee parsed in populateFeeDetails.
            payload.put("totalamount", accuracy.toString());

            // Every fee amount except the one keyed exactly "totalfee" is sent under its own fee
            // type.
            for(Map.Entry<String, String> extraParam : extraParams.entrySet()) {
                String key = extraParam.getKey();
                String value = extraParam.getValue();
                if(!key.equals("totalfee")){
                    payload.put(key, value);
                }
            }

            // ownershipList is the same array as ownerTypeList.
            payload.put("towowntypecode",Utils.getString((JSONObject) ownershipList.get( ownerTypeSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("towowntypedesc",Utils.getString((JSONObject) ownershipList.get( ownerTypeSpinner.getSelectedItemPosition() - 1), "name"));

            payload.put("towdisplayname", buyerDisplayNameEditText.getText().toString().trim());
            // applicantName and buyerSurnameField are aliases of the buyer name and surname
            // fields.
            payload.put("towfirstname", applicantName.getText().toString().trim());
            payload.put("towlastname", buyerSurnameField.getText().toString().trim());
            // With the seller applicant section hidden on the buyer path, buildDate reads the
            // buyer's birth-date fields.
            payload.put("towdob", buildDate("dob"));
            payload.put("towpgname", vehicleDetails.optString("buyerpgname"));
            payload.put("townationality", Utils.getString((JSONObject) nationalities.get(buyerNationalitySpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("towcountry", "India");
            // The district and mandal codes come from the lists at spinner position minus one.
            payload.put("towdistrictcd", Utils.getString((JSONObject) distArray.get(districtSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("towmandalcd", Utils.getString((JSONObject) mandalList.get(buyerMandalSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("towstatecd", "TG");
            payload.put("towaddress1", addressLine1.getText().toString().trim());
            payload.put("towaddress2", addressLine2.getText().toString().trim());
            payload.put("towaddress3", addressLine3.getText().toString().trim());
            // aadhaarNumberField is an alias of the city field, so this line sends the typed city.
            payload.put("towcity", aadhaarNumberField.getText().toString().trim());
            payload.put("towpincode", pinCode.getText().toString().trim());
            payload.put("sessionid",sessionId);
            if (constituencyFlag.equalsIgnoreCase("Y")) {
                payload.put("epicno", epicNoField.getText().toString().trim());
                // The constituency id comes from the auto-complete view's tag, not its text, and
                // only while the assembly layout is visible.
                payload.put("constituencyid", assemblyLayout.getVisibility() == View.VISIBLE ? autoCompleteView.getTag() :"");
            }
            payload.put("rta_name",vehicleDetails.optString("name"));
            payload.put("rta_fathername", vehicleDetails.optString("fathername"));
            payload.put("rta_dob", vehicleDetails.optString("dob"));
            // The file id of the uploaded signature. It is empty if that upload has not completed.
            payload.put("usersignature",selfieImagePath);

            payload.put("insuranceavail", vehicleDetails.optString("insuranceavail"));
            // When the record has no insurance ("N"), the code comes from the picked company;
            // otherwise the record's own code is sent.
            payload.put("insurancecompanycd", vehicleDetails.optString("insuranceavail").equalsIgnoreCase("N") ?
                    Utils.getString((JSONObject) insuranceCompanies.get(this.insuranceCompanySpinner.getSelectedItemPosition() - 1), "id") :
                    vehicleDetails.optString("insurancecompanycd"));

            payload.put("pucdocno", pucDocNo.getText().toString().trim());
            payload.put("pucvfdt", buildDate("pucValidityFrom"));
            payload.put("pucvtdt", buildDate("pucValidityTo"));
            payload.put("insurancecompanyname", insuranceCompanyEditText.getText().toString().trim());
            payload.put("insurancecompanydocno", insuranceDocNo.getText().toString().trim());
            payload.put("insurancevfdt", buildDate("insuranceValidityFrom"));
            payload.put("insurancevtdt", buildDate("insuranceValidityTo"));
            // The seller reference number typed in the vehicle section.
            payload.put("sellerrefno", optionalEditText.getText().toString().trim());
            payload.put("sellername",vehicleDetails.optString("pgname"));

            // buttonLayout is the gender layout, shown only for owner type "INV". The gender id
            // sent is the first letter of the picked name.
            if (buttonLayout.getVisibility() == View.VISIBLE)
                payload.put("towgender", Utils.getString((JSONObject) this.buildGenderArray().get(this.genderSpinner.getSelectedItemPosition()-1), "id"));
            else
                payload.put("towgender", "");
            payload.put("wef", vehicleDetails.optString("wef"));
            payload.put("officecd", vehicleDetails.optString("officecode"));
            // faceResultView is the upload-proofs section. When it is shown, each registered slot
            // sends its file id under its key.
            if(faceResultView.getVisibility() == View.VISIBLE && !GOTServicesApplication.uploadKeyLabels.isEmpty()) {
                for (Map.Entry<String, UploadFile> uploadKeyLabel : GOTServicesApplication.uploadKeyLabels.entrySet()){
                    String key = uploadKeyLabel.getKey();
                    UploadFile value = GOTServicesApplication.uploadKeyLabels.get(key);
                    if (value != null){
                        payload.put(key, value.getFileId());
                    }
                }

            }

            TraceUtils.logE(className, "Complete Json for FEST RTA: " + "\n" +payload.toString());

            String amountToPay = accuracy.toString();
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToPay);
            // The same total goes as the amount to pay and inside the body.
            paymentValues.setBodyJson(payload.toString());
            paymentValues.setServiceType("RTAFEST");
            paymentValues.setServiceNameValue(serviceName);
            paymentValues.setActionId("68");
            paymentValues.setDescValue("RTAFEST_TOW");
            appFolio.launchPaymentModeOptions(paymentValues);
        }catch(Exception e){
            TraceUtils.logException(e);
        }

    }

    /**
     * Expands the section and rotates its arrow to 180 degrees over 500 ms.
     */
    private void expandSection(LinearLayout linearLayout, ImageView imageView) {
        utils.expands(linearLayout);
        imageView.animate().setDuration(500).rotation(180).start();
    }

    /**
     * Sends the seller's final verification after the signature step. The reply returns as request
     * code 1011, which only shows its message.
     */
    private void requestVerification() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask asyncTask = new HTTPPostTask(appFolio, this);
        // set true or false for check signature
        asyncTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "64");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        asyncTask.setHeaders(headers);
        asyncTask.setContentType("application/json");

        JSONObject payload = new JSONObject();
        try {
            payload.put("tid", System.currentTimeMillis()+"");
            payload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
            // A person owner sends the typed name, father's name and date of birth; other owners
            // send those values from the record.
            if(entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                payload.put("name", applicantNameField.getText().toString().trim());
                payload.put("fathername", applicantFatherNameField.getText().toString().trim());
                payload.put("dob", buildDate("dob"));
            }else{
                payload.put("name", vehicleDetails.optString("name"));
                payload.put("fathername", vehicleDetails.optString("pgname"));
                payload.put("dob", vehicleDetails.optString("dob"));
            }
            payload.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            payload.put("chasisno", chassisNoField.getText().toString().trim());

            payload.put("latitude", String.format("%s", latitude));
            payload.put("longitude", String.format("%s", longitude));
            // An incomplete date of sale is sent as "".
            payload.put("saleofdate", buildDate("dateOfSale"));
            payload.put("entitycd",entityCode);
            payload.put("referenceno",vehicleDetails.optString("referenceno"));
            payload.put("phoneno", phoneNumber.getText().toString().trim());
            payload.put("buyermobileno", buyerMobileField.getText().toString().trim());
            // "constituencyid" carries the tag of the auto-complete view, which holds the picked
            // id.
            if (constituencyFlag.equalsIgnoreCase("Y")) {
                payload.put("epicno", epicNoField.getText().toString().trim());
                payload.put("constituencyid", autoCompleteView.getTag());
            }
            // The update-details fields are read through their aliases: migFirstName is the name
            // field, alternateMobileField is the surname field and migDisplayName is the
            // display-name field.
            payload.put("migfirstname", migFirstName.getText().toString().trim());
            payload.put("miglastname", alternateMobileField.getText().toString().trim());
            payload.put("migdisplayname", migDisplayName.getText().toString().trim());

            // With faceMatchFlag "N", no district or mandal is sent. Otherwise the picked update
            // district and mandal codes are sent, read at position minus one.
            payload.put("migdistcd", this.faceMatchFlag.equalsIgnoreCase("N") ? "" :
                    Utils.getString((JSONObject) distArray.get(this.updateDistrictSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("migmndlcd", this.faceMatchFlag.equalsIgnoreCase("N") ? "" :
                    Utils.getString((JSONObject) mandalList.get(this.updateMandalSpinner.getSelectedItemPosition() - 1), "code"));
            payload.put("rta_name",vehicleDetails.optString("name"));
            payload.put("rta_fathername", vehicleDetails.optString("fathername"));
            payload.put("rta_dob", vehicleDetails.optString("dob"));
            // The file id of the uploaded signature, or "" if that upload has not completed.
            payload.put("usersignature",selfieImagePath);
            payload.put("sessionid", sessionId);
        } catch(Exception e){
            TraceUtils.logException(e);
        }

        String body = payload.toString();
        asyncTask.setConsiderMessage(true);
        asyncTask.userRequest(appFolio.getString(R.string.verifing), 1011, url, body);
    }

    /**
     * Asks for an Aadhaar OTP with consent "Y". The caller passes action "73" and code 370, and
     * that reply stores the transaction that verifyAadharOtp needs.
     */
    private void requestAadharDetails(String action, int requestCode, String aadhaarNumber) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask asyncTask = new HTTPPostTask(appFolio, this);
        // set true or false for check signature
        asyncTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action",action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        asyncTask.setHeaders(headers);
        asyncTask.setContentType("application/json");

        JSONObject payload = new JSONObject();
        try {
            payload.put("tid", System.currentTimeMillis()+"");
            payload.put("mobileno", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
            payload.put("aadharnumber", aadhaarNumber);
            payload.put("consent", "Y");
            payload.put("sessionid", aadharSessionId);
        } catch(JSONException e){
            TraceUtils.logException(e);
        }

        String body = payload.toString();
        asyncTask.setConsiderMessage(true);
        asyncTask.userRequest(appFolio.getString(R.string.fetching_detilas), requestCode, url, body);
    }

    /**
     * Confirms the OTP with action "74" and code 369. It needs ownerDetailsJson from the send-OTP
     * reply for the transaction number, so Send OTP must succeed first.
     */
    private void verifyAadharOtp(String action, int requestCode, String userOtp) {
        String txnNumber = ownerDetailsJson.optString("txn");
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask asyncTask = new HTTPPostTask(appFolio, this);
        // set true or false for check signature
        asyncTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action",action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        asyncTask.setHeaders(headers);
        asyncTask.setContentType("application/json");

        JSONObject payload = new JSONObject();
        try {
            payload.put("tid", System.currentTimeMillis()+"");
            payload.put("mobileno", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
            // The number is sent upper-cased and trimmed.
            payload.put("aadharnumber", aadhaarEdit.getText().toString().toUpperCase(Locale.ROOT).trim());
            payload.put("otp", userOtp);
            payload.put("txnnumber", txnNumber);
            payload.put("consent", "Y");
            payload.put("sessionid", aadharSessionId);
        } catch(JSONException e){
            TraceUtils.logException(e);
        }

        String body = payload.toString();
        asyncTask.setConsiderMessage(true);
        asyncTask.userRequest(appFolio.getString(R.string.fetching_detilas), requestCode, url, body);
    }

    /**
     * Builds the gender picker list from the array_select_gender resource. Each id is the first
     * character of the name, so "Male" gets "M". The method returns null only when building the
     * JSON fails.
     */
    private JSONArray buildGenderArray() {
        try {
            JSONArray jsonArray = new JSONArray();
            String[] keyArray = appFolio.getResources().getStringArray(R.array.array_select_gender);
            for(String key : keyArray){
                JSONObject obj = new JSONObject();
                obj.put("name", key);
                obj.put("id", key.substring(0, 1));
                jsonArray.put(obj);
            }
            return jsonArray;
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return null;
    }


    /**
     * Sends the buyer verification (action "66", code 1002) with the typed buyer details, the
     * picked id proof and the Aadhaar data from the OTP reply. The reply shares code 1002 with the
     * seller's request.
     */
    private void submitBuyerVerification() {
        String aadhaarNumber = "";
        String aadharName = "";
        String aadhaarCareOfName = "";
        String aadhaarGender = "";
        String aadhaarDob = "";
        String photo = "";
        try {
            // Without a verified OTP, buyerDetailsJson is null. The catch then leaves all six
            // Aadhaar values as empty strings.
            aadhaarNumber = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhaarnumber");
            aadharName = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharname");
            aadhaarCareOfName = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharcareofname");
            aadhaarGender = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhargender");
            aadhaarDob = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String serviceURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask hTask = new HTTPPostTask(appFolio, this);
        hTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "66");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTask.setHeaders(headers);
        hTask.setContentType("application/json");
        JSONObject reqBodyJson = new JSONObject();
        try {
            reqBodyJson.put("tid", System.currentTimeMillis() + "");
            reqBodyJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBodyJson.put("channel", "ANDROID");
            reqBodyJson.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            reqBodyJson.put("sellerreferenceno", optionalEditText.getText().toString().trim());
            reqBodyJson.put("ownertypecode", Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "code"));
            reqBodyJson.put("ownertypedescription", Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "name"));
            reqBodyJson.put("displayname", buyerDisplayNameEditText.getText().toString().trim());
            reqBodyJson.put("dob", buildDate("dob"));
            // A person owner sends name, surname and father's name. A company sends the name field
            // as both name and company name, and the father field as the representative.
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                reqBodyJson.put("name", applicantName.getText().toString().trim());
                reqBodyJson.put("surname", buyerSurnameField.getText().toString().trim());
                reqBodyJson.put("fathername", applicantSurname.getText().toString().trim());
                reqBodyJson.put("representativename", "");
                reqBodyJson.put("companyname", "");
            } else {
                reqBodyJson.put("name", applicantName.getText().toString().trim());
                reqBodyJson.put("surname", "");
                reqBodyJson.put("fathername", "");
                reqBodyJson.put("representativename", applicantSurname.getText().toString().trim());
                reqBodyJson.put("companyname", applicantName.getText().toString().trim());
            }
            // Only the licence field that matches the picked id-proof code ("DL", "LL" or "RC")
            // carries the typed number; the other two are sent empty.
            reqBodyJson.put("drivinglicense", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("DL") ? buyerIdNumberField.getText().toString().trim() : "");
            reqBodyJson.put("learninglicense", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("LL") ? buyerIdNumberField.getText().toString().trim() : "");
            reqBodyJson.put("authenticationregnno", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("RC") ? buyerIdNumberField.getText().toString().trim() : "");
            // The image id from the liveness reply or from the profile upload.
            reqBodyJson.put("inputphoto", dateFormatted);
            /**Decoded data**/
            reqBodyJson.put("aadhaarNo", aadhaarNumber);
            reqBodyJson.put("aadhaarName", aadharName);
            reqBodyJson.put("aadhaarFatherName", aadhaarCareOfName);
            reqBodyJson.put("aadhargender", aadhaarGender);
            reqBodyJson.put("aadhaarDob", aadhaarDob);
            reqBodyJson.put("aadhaarPhoto", photo);
            reqBodyJson.put("sessionid", aadharSessionId);

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String entity = reqBodyJson.toString();
        hTask.setConsiderMessage(true);
        hTask.userRequest(appFolio.getString(R.string.verifing), 1002, serviceURL, entity);
    }

    private JSONArray getIdProofArray() {
        return buildIdProofList();
    }

    private JSONArray buildIdProofArray() {
        return buildIdProofList();
    }

    /**
     * Pairs each name in array_select_id_proofs with the code at the same index in
     * array_select_id_proofs_codes, so the two arrays must have the same length. A code of "NA"
     * marks a proof that has no number.
     */
    private JSONArray buildIdProofList() {
        try {
            JSONArray array = new JSONArray();
            String[] names = appFolio.getResources().getStringArray(R.array.array_select_id_proofs);
            String[] codes = appFolio.getResources().getStringArray(R.array.array_select_id_proofs_codes);
            for (int i = 0; i < names.length; i++) {
                JSONObject object = new JSONObject();
                object.put("name", names[i]);
                object.put("id", codes[i]);
                array.put(object);
            }
            return array;
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return null;
    }


    private void onSubmitClicked() {
        if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
            submitSellerVerification();
        } else {
            submitBuyerVerification();
        }
    }

    /**
     * Requests the owner types and nationalities (action "69", code 1008). The body holds only the
     * common fields.
     */
    @SuppressLint("DefaultLocale")
    private void fetchDetails() {
        String serviceURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask hTask = new HTTPPostTask(appFolio, this);
        hTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "69");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTask.setHeaders(headers);
        hTask.setContentType("application/json");
        JSONObject reqBodyJson = new JSONObject();
        try {
            reqBodyJson.put("tid", System.currentTimeMillis() + "");
            reqBodyJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBodyJson.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String entity = reqBodyJson.toString();
        hTask.setConsiderMessage(true);
        hTask.userRequest(appFolio.getString(R.string.fetching_detilas), 1008, serviceURL, entity);
    }

    /**
     * Sends the seller verification (action "63", code 1002) with the typed seller details, the
     * image id and the Aadhaar data. The father's-name field also fills "representativename"; for
     * company owners, the vehicle reply labels that field as the representative name.
     */
    private void submitSellerVerification() {
        String aadhaarNumber = "";
        String aadharName = "";
        String aadhaarCareOfName = "";
        String aadhaarGender = "";
        String aadhaarDob = "";
        String photo = "";
        try {
            aadhaarNumber = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhaarnumber");
            aadharName = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharname");
            aadhaarCareOfName = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharcareofname");
            aadhaarGender = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhargender");
            aadhaarDob = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(buyerDetailsJson.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String serviceURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask hTask = new HTTPPostTask(appFolio, this);
        hTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "63");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTask.setHeaders(headers);
        hTask.setContentType("application/json");
        JSONObject reqBodyJson = new JSONObject();
        try {
            reqBodyJson.put("tid", "" + System.currentTimeMillis());
            reqBodyJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBodyJson.put("channel", "ANDROID");
            reqBodyJson.put("name", applicantNameField.getText().toString().trim());
            reqBodyJson.put("fathername", applicantFatherNameField.getText().toString().trim());
            reqBodyJson.put("dob", buildDate("dob"));
            reqBodyJson.put("inputphoto", dateFormatted);
            reqBodyJson.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            reqBodyJson.put("chasisno", chassisNoField.getText().toString().trim());
            reqBodyJson.put("saleofdate", buildDate("dateOfSale"));
            reqBodyJson.put("representativename", applicantFatherNameField.getText().toString().trim());
            reqBodyJson.put("phoneno", phoneNumber.getText().toString().trim());
            /**Decoded data**/
            reqBodyJson.put("aadhaarNo", aadhaarNumber);
            reqBodyJson.put("aadhaarName", aadharName);
            reqBodyJson.put("aadhaarFatherName", aadhaarCareOfName);
            reqBodyJson.put("aadhargender", aadhaarGender);
            reqBodyJson.put("aadhaarDob", aadhaarDob);
            reqBodyJson.put("aadhaarPhoto", photo);
            reqBodyJson.put("sessionid", aadharSessionId);

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String entity = reqBodyJson.toString();
        hTask.setConsiderMessage(true);
        hTask.userRequest(appFolio.getString(R.string.verifing), 1002, serviceURL, entity);
    }


    /**
     * Maps an underscore-free fee type, ignoring case, to its label resource. An unknown type maps
     * to "", which leaves that row's label empty.
     */
    private String normalizeFeeType(String code) {
        if (code.equalsIgnoreCase("applicationfee")) {
            return appFolio.getString(R.string.rta_application_fee);
        } else if (code.equalsIgnoreCase("cardfee")) {
            return appFolio.getString(R.string.rta_card_fee);
        } else if (code.equalsIgnoreCase("latefee")) {
            return appFolio.getString(R.string.rta_late_fee);
        } else if (code.equalsIgnoreCase("servicefee")) {
            return appFolio.getString(R.string.rta_service_fee);
        } else if (code.equalsIgnoreCase("postalfee")) {
            return appFolio.getString(R.string.rta_postage_fee);
        } else if (code.equalsIgnoreCase("testfee")) {
            return appFolio.getString(R.string.test_fee);
        } else if (code.equalsIgnoreCase("authfee")) {
            return appFolio.getString(R.string.auth_fee);
        } else if (code.equalsIgnoreCase("tax")) {
            return appFolio.getString(R.string.tax);
        } else if (code.equalsIgnoreCase("gstcharges")) {
            return appFolio.getString(R.string.gst_charges);
        } else if (code.equalsIgnoreCase("rtatotalfee")) {
            return appFolio.getString(R.string.rta_total_fee);
        } else if (code.equalsIgnoreCase("usercharges")) {
            return appFolio.getString(R.string.user_charges);
        } else if (code.equalsIgnoreCase("totalfee")) {
            return appFolio.getString(R.string.dl_total_amount);
        }
        return "";
    }

    /**
     * Sends the buyer check (action "65", code 1003) with the owner type, names, date of birth and
     * the picked id proof. The id proof's code is also sent as "modulecode". Unlike
     * submitBuyerVerification, a company here sends an empty name.
     */
    @SuppressLint("DefaultLocale")
    private void fetchFeeDetails() {
        String serviceURL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask hTask = new HTTPPostTask(appFolio, this);
        hTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "65");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTask.setHeaders(headers);
        hTask.setContentType("application/json");
        JSONObject reqBodyJson = new JSONObject();
        try {
            reqBodyJson.put("tid", "" + System.currentTimeMillis());
            reqBodyJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqBodyJson.put("channel", "ANDROID");
            reqBodyJson.put("vehicleregno", vehicleRegNo.getText().toString().trim());
            reqBodyJson.put("sessionid", sessionId);
            reqBodyJson.put("sellerreferenceno", optionalEditText.getText().toString().trim());
            reqBodyJson.put("ownertypecode", Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "code"));
            reqBodyJson.put("ownertypedescription", Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "name"));
            reqBodyJson.put("displayname", buyerDisplayNameEditText.getText().toString().trim());
            reqBodyJson.put("dob", buildDate("dob"));
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                reqBodyJson.put("name", applicantName.getText().toString().trim());
                reqBodyJson.put("surname", buyerSurnameField.getText().toString().trim());
                reqBodyJson.put("fathername", applicantSurname.getText().toString().trim());
                reqBodyJson.put("representativename", "");
                reqBodyJson.put("companyname", "");
            } else {
                reqBodyJson.put("name", "");
                reqBodyJson.put("surname", "");
                reqBodyJson.put("fathername", "");
                reqBodyJson.put("representativename", applicantSurname.getText().toString().trim());
                reqBodyJson.put("companyname", applicantName.getText().toString().trim());
            }
            reqBodyJson.put("modulecode", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id"));
            reqBodyJson.put("drivinglicense", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("DL") ? buyerIdNumberField.getText().toString().trim() : "");
            reqBodyJson.put("learninglicense", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("LL") ? buyerIdNumberField.getText().toString().trim() : "");
            reqBodyJson.put("authenticationregnno", Utils.getString((JSONObject) buildIdProofList().get(buyerIdProofSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("RC") ? buyerIdNumberField.getText().toString().trim() : "");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String entity = reqBodyJson.toString();
        hTask.setConsiderMessage(true);
        hTask.userRequest(appFolio.getString(R.string.fetching_detilas), 1003, serviceURL, entity);
    }

    /**
     * Builds a dd/MM/yyyy string from one day/month/year group and pads a one-digit day or month
     * with a zero. For example, day "5" and month "3" with a four-digit year give "05/03/"
     * followed by the year. Every kind except "dob" returns "" when any part is empty, and an
     * unknown kind also returns "".
     */
    private String buildDate(String who) {
        StringBuilder buildDate = new StringBuilder();
        if (who.equalsIgnoreCase("dob")) {
            // applicantList is the seller applicant section. While it is shown, the seller's
            // birth-date fields are used; otherwise the buyer's. This branch has no empty check,
            // so three empty fields give "//".
            if (applicantList.getVisibility() == View.VISIBLE) {
                buildDate.append(etAge.getText().toString().trim().length() == 1 ? "0" + etAge.getText().toString().trim() : etAge.getText().toString().trim()).append("/").append(etApplicantMonth.getText().toString().trim().length() == 1 ? "0" + etApplicantMonth.getText().toString().trim() : etApplicantMonth.getText().toString().trim()).append("/").append(etApplicantYear.getText().toString().trim());
            } else {
                buildDate.append(etDobDay.getText().toString().trim().length() == 1 ? "0" + etDobDay.getText().toString().trim() : etDobDay.getText().toString().trim()).append("/").append(etDobMonth.getText().toString().trim().length() == 1 ? "0" + etDobMonth.getText().toString().trim() : etDobMonth.getText().toString().trim()).append("/").append(etDobYear.getText().toString().trim());
            }
        } else if (who.equalsIgnoreCase("dateOfSale")) {
            if (etdateOfSaleDay.getText().toString().trim().equals("") || etDateOfSaleMonth.getText().toString().trim().equals("") || etDateOfSaleYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etdateOfSaleDay.getText().toString().trim().length() == 1 ? "0" + etdateOfSaleDay.getText().toString().trim() : etdateOfSaleDay.getText().toString().trim()).append("/").append(etDateOfSaleMonth.getText().toString().trim().length() == 1 ? "0" + etDateOfSaleMonth.getText().toString().trim() : etDateOfSaleMonth.getText().toString().trim()).append("/").append(etDateOfSaleYear.getText().toString().trim());
        } else if (who.equalsIgnoreCase("pucValidityFrom")) {
            if (etPucValidityFromDay.getText().toString().trim().equals("") || etPucValidityFromMonth.getText().toString().trim().equals("") || etPucValidityFromYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etPucValidityFromDay.getText().toString().trim().length() == 1 ? "0" + etPucValidityFromDay.getText().toString().trim() : etPucValidityFromDay.getText().toString().trim()).append("/").append(etPucValidityFromMonth.getText().toString().trim().length() == 1 ? "0" + etPucValidityFromMonth.getText().toString().trim() : etPucValidityFromMonth.getText().toString().trim()).append("/").append(etPucValidityFromYear.getText().toString().trim());

        } else if (who.equalsIgnoreCase("pucValidityTo")) {
            if (etPucValidityToDay.getText().toString().trim().equals("") || etPucValidityToMonth.getText().toString().trim().equals("") || etPucValidityToYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etPucValidityToDay.getText().toString().trim().length() == 1 ? "0" + etPucValidityToDay.getText().toString().trim() : etPucValidityToDay.getText().toString().trim()).append("/").append(etPucValidityToMonth.getText().toString().trim().length() == 1 ? "0" + etPucValidityToMonth.getText().toString().trim() : etPucValidityToMonth.getText().toString().trim()).append("/").append(etPucValidityToYear.getText().toString().trim());

        } else if (who.equalsIgnoreCase("insuranceValidityFrom")) {
            if (etInsuranceFromDay.getText().toString().trim().equals("") || etInsuranceFromMonth.getText().toString().trim().equals("") || etInsuranceFromYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etInsuranceFromDay.getText().toString().trim().length() == 1 ? "0" + etInsuranceFromDay.getText().toString().trim() : etInsuranceFromDay.getText().toString().trim()).append("/").append(etInsuranceFromMonth.getText().toString().trim().length() == 1 ? "0" + etInsuranceFromMonth.getText().toString().trim() : etInsuranceFromMonth.getText().toString().trim()).append("/").append(etInsuranceFromYear.getText().toString().trim());

        } else if (who.equalsIgnoreCase("insuranceValidityTo")) {
            if (etInsuranceToDay.getText().toString().trim().equals("") || etInsuranceToMonth.getText().toString().trim().equals("") || etInsuranceToYear.getText().toString().trim().equals("")) {
                return "";
            }
            buildDate.append(etInsuranceToDay.getText().toString().trim().length() == 1 ? "0" + etInsuranceToDay.getText().toString().trim() : etInsuranceToDay.getText().toString().trim()).append("/").append(etInsuranceToMonth.getText().toString().trim().length() == 1 ? "0" + etInsuranceToMonth.getText().toString().trim() : etInsuranceToMonth.getText().toString().trim()).append("/").append(etInsuranceToYear.getText().toString().trim());

        }


        return buildDate.toString();
    }

    /**
     * Sends the buyer's request after the signature step (action "67", code 1007); its reply
     * carries the fee items. etRtaNum is an alias of the registration field.
     */
    private void sendOwnershipRequest() {
        String domain = Utils.getPropertyValue(mAppFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(mAppFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(mAppFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "67");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        httpPostTask.setHeaders(headers);
        TraceUtils.logE(className, "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");

        JSONObject reqData = new JSONObject();
        try {
            reqData.put("tid", ""+System.currentTimeMillis());
            reqData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqData.put("channel", "ANDROID");
            reqData.put("vehicleregno", etRtaNum.getText().toString().trim());
            reqData.put("referenceno", vehicle_details_obj1.optString("referenceno"));
            reqData.put("wef", vehicle_details_obj1.optString("wef"));
            reqData.put("sessionid",sessionId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String request = reqData.toString();
        httpPostTask.userRequest(mAppFolio.getString(R.string.please_wait), 1007, domain, request);
    }

    /**
     * Requests the current location with this fragment as the callback. onLocationChange then
     * stores the coordinates and starts the liveness capture.
     */
    private void requestLocation() {
        LocationAPI locationAPI = new LocationAPI(mAppFolio);
        /* Location API */
        locationAPI.initialize(mAppFolio);
        /* request location */
        locationAPI.getLocation(this);

    }
    /**
     * Follows the PUC pattern for the insurance validity-from fields, reading "insurancevalidfrom"
     * and then "insurancefrom" from vehicle_details_obj1. Without those values, the range runs
     * from Utils.getDateAfterPeriod(1, -5, ...) to Utils.getDate("today", ...). It is stored in
     * insuranceFromStart and insuranceFromEnd, and "min~max" is returned for the date picker.
     */
    private String getInsuranceValidFrom() {
        try {
            if (vehicle_details_obj1.has("insurancevalidfrom") &&
                    !TextUtils.isEmpty(vehicle_details_obj1.getString("insurancevalidfrom")) &&
                    !vehicle_details_obj1.getString("insurancevalidfrom").equalsIgnoreCase("NA")) {
                String value = vehicle_details_obj1.getString("insurancevalidfrom");
                setSplitFieldsEnabled(false, etInsuranceFromDay, etInsuranceFromMonth, etInsuranceFromYear, imgIconInsuranceFrom, value);
                return "";
            } else if (vehicle_details_obj1.has("insurancefrom") &&
                    !TextUtils.isEmpty(vehicle_details_obj1.getString("insurancefrom")) &&
                    !vehicle_details_obj1.getString("insurancefrom").equalsIgnoreCase("NA")) {
                String value = vehicle_details_obj1.getString("insurancefrom");
                setSplitFieldsEnabled(false, etInsuranceFromDay, etInsuranceFromMonth, etInsuranceFromYear, imgIconInsuranceFrom, value);
                return "";
            } else {
                String validatiryPeriod = Utils.getDateAfterPeriod(1, -5, "dd/MM/yyyy");
                String[] parts = validatiryPeriod.split("/");
                int startDay = Integer.parseInt(parts[0]);
                int startMonth = Integer.parseInt(parts[1]) - 1;
                int startYear = Integer.parseInt(parts[2]);
                validatiryPeriod = Utils.getDate("today", "dd/MM/yyyy");
                parts = validatiryPeriod.split("/");
                int endDay = Integer.parseInt(parts[0]);
                int endMonth = Integer.parseInt(parts[1]) - 1;
                int endYear = Integer.parseInt(parts[2]);
                // Days and months are written without leading zeros, as in initPucFromDates.
                String text1 = "" + (startDay) + "/" + (startMonth + 1) + "/" + startYear;
                String text2 = "" + (endDay) + "/" + (endMonth + 1) + "/" + endYear;

                insuranceFromStart = text1;
                insuranceFromEnd = text2;
                setSplitFieldsEnabled(true, etInsuranceFromDay, etInsuranceFromMonth, etInsuranceFromYear, imgIconInsuranceFrom, "");
                return insuranceFromStart + "~" + insuranceFromEnd;
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
            return "";
        }
    }
    /**
     * Does the same for the validity-to fields, reading "insurancevalidto" and then "insuranceto".
     * The unlocked range runs from Utils.getDate("today", ...) to Utils.getDateAfterPeriod(1, 5,
     * ...).
     */
    private String getInsuranceValidTo() {
        try {
            if (vehicle_details_obj1.has("insurancevalidto") &&
                    !TextUtils.isEmpty(vehicle_details_obj1.getString("insurancevalidto")) &&
                    !vehicle_details_obj1.getString("insurancevalidto").equalsIgnoreCase("NA")) {
                String value = vehicle_details_obj1.getString("insurancevalidto");
                setSplitFieldsEnabled(false, etInsuranceToDay, etInsuranceToMonth, etInsuranceToYear, imgIconInsuranceTo, value);
                return "";
            } else if (vehicle_details_obj1.has("insuranceto") &&
                    !TextUtils.isEmpty(vehicle_details_obj1.getString("insuranceto")) &&
                    !vehicle_details_obj1.getString("insuranceto").equalsIgnoreCase("NA")) {
                String value = vehicle_details_obj1.getString("insuranceto");
                setSplitFieldsEnabled(false, etInsuranceToDay, etInsuranceToMonth, etInsuranceToYear, imgIconInsuranceTo, value);
                return "";
            } else {
                String validatiryPeriod = Utils.getDate("today", "dd/MM/yyyy");
                String[] parts = validatiryPeriod.split("/");
                int startDay = Integer.parseInt(parts[0]);
                int startMonth = Integer.parseInt(parts[1]) - 1;
                int startYear = Integer.parseInt(parts[2]);
                validatiryPeriod = Utils.getDateAfterPeriod(1, 5, "dd/MM/yyyy");
                parts = validatiryPeriod.split("/");
                int endDay = Integer.parseInt(parts[0]);
                int endMonth = Integer.parseInt(parts[1]) - 1;
                int endYear = Integer.parseInt(parts[2]);
                String text1 = "" + (startDay) + "/" + (startMonth + 1) + "/" + startYear;
                String text2 = "" + (endDay) + "/" + (endMonth + 1) + "/" + endYear;
                insuranceToStart = text1;
                insuranceToEnd = text2;
                setSplitFieldsEnabled(true, etInsuranceToDay, etInsuranceToMonth, etInsuranceToYear, imgIconInsuranceTo, "");
                return insuranceToStart + "~" + insuranceToEnd;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Checks the Aadhaar step before an OTP is sent. Consent must be ticked first. The number must
     * then have at least 12 characters, be above zero and pass the Verhoeff check-digit test.
     */
    private boolean validateUid(int action) {
        if (!chkAadhaarConsent.isChecked()) {
            mAppFolio.showResDescMsg(mAppFolio.getString(R.string.consent_missed), false);
            return false;
        }

        // An empty number fails at once, because its length is below 12.
        if (TextUtils.isEmpty(etBuyerAadhar.getText().toString().trim())) {
            if (etBuyerAadhar.getText().toString().trim().length() < 12 || Long.parseLong(etBuyerAadhar.getText().toString().trim()) <= 0L) {
                etBuyerAadhar.setError(" " + mAppFolio.getString(R.string.entervaliduidno));
                etBuyerAadhar.requestFocus();
                return false;
            }
            if (Verhoeff.validateVerhoeff(etBuyerAadhar.getText().toString().trim())) {
                etBuyerAadhar.setError(" " + mAppFolio.getString(R.string.entervaliduidno));
                etBuyerAadhar.requestFocus();
                return false;
            }
        }

        // A 12-digit number with a wrong check digit fails here. A short value such as "123" skips
        // this block and fails below.
        if (etBuyerAadhar.getText().toString().trim().length() >= 12 && Long.parseLong(etBuyerAadhar.getText().toString().trim()) > 0L) {
            if (!Verhoeff.validateVerhoeff(etBuyerAadhar.getText().toString().trim())) {
                etBuyerAadhar.setError(" " + mAppFolio.getString(R.string.entervaliduidno));
                etBuyerAadhar.requestFocus();
                return false;
            }
            return true;
        }

        etBuyerAadhar.setError(" " + mAppFolio.getString(R.string.entervaliduidno));
        etBuyerAadhar.requestFocus();
        return false;
    }

    /**
     * Requires an OTP that is not empty and has at least 6 characters, so "12345" fails. Errors
     * are set on the field without opening or closing any section.
     */
    private boolean validateOtp(int action) {
        etOtp.getText().toString();
        if (etOtp != null) {
            if (TextUtils.isEmpty(etOtp.getText().toString().trim())) {
                etOtp.setError(mAppFolio.getString(R.string.please_enter_otp));
                return false;
            }
            if (etOtp.getText().toString().trim().length() < 6) {
                etOtp.setError(mAppFolio.getString(R.string.please_enter_valid_otp));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the buyer address in order: three lines of at least 3 characters each, a picked
     * district and mandal, the city, and a pin code that Utils.isPINValid accepts. "A1" fails the
     * length rule. District and mandal errors use toasts because those values are picked, not
     * typed.
     */
    private boolean validateAddress() {
        if (TextUtils.isEmpty(etAddressLine1.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine1, mAppFolio.getString(R.string.p_e, etAddressLine1.getHint()), false);
            return false;
        }
        if (etAddressLine1.getText().toString().trim().length() < 3) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine1, mAppFolio.getString(R.string.address1_shd_hav_atleast_3_char), false);
            return false;
        }
        if (TextUtils.isEmpty(etAddressLine2.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine2, mAppFolio.getString(R.string.p_e, etAddressLine2.getHint()), false);
            return false;
        }
        if (etAddressLine2.getText().toString().trim().length() < 3) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine2, mAppFolio.getString(R.string.address2_shd_hav_atleast_3_char), false);
            return false;
        }
        if (TextUtils.isEmpty(etAddressLine3.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine3, mAppFolio.getString(R.string.p_e, etAddressLine3.getHint()), false);
            return false;
        }
        if (etAddressLine3.getText().toString().trim().length() < 3) {
            toggleSection(addressLayout, imgErrorAddress, true, etAddressLine3, mAppFolio.getString(R.string.address3_shd_hav_atleast_3_char), false);
            return false;
        }
        if (TextUtils.isEmpty(etDistrict.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etDistrict, mAppFolio.getString(R.string.p_s_district), true);
            return false;
        }
        if (TextUtils.isEmpty(etMandal.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etMandal, mAppFolio.getString(R.string.p_s_mandal), true);
            return false;
        }
        if (TextUtils.isEmpty(etCity.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etCity, mAppFolio.getString(R.string.p_e_city), false);
            return false;
        }
        if (TextUtils.isEmpty(etPinCode.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etPinCode, mAppFolio.getString(R.string.p_e_pin_code), false);
            return false;
        }
        if (!Utils.isPINValid(etPinCode.getText().toString().trim())) {
            toggleSection(addressLayout, imgErrorAddress, true, etPinCode, mAppFolio.getString(R.string.p_e_valid_pin_code), false);
            return false;
        }
        return true;
    }

    /**
     * Checks the buyer-details section: the id proof, a number of at least 6 characters unless its
     * code is "NA", the display name (etApplicantAadhaar) of at least 3 characters, the name, the
     * surname when shown, the father's or representative's name, a valid date of birth and the
     * gender when shown.
     */
    private boolean validateApplicant() {
        try {
            if (TextUtils.isEmpty(etApplicantIDProof.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantIDProof, mAppFolio.getString(R.string.p_s, etApplicantIDProof.getHint()), true);
                return false;
            }

            JSONArray list = Objects.requireNonNull(getIdProofArray());
            // The selected position minus one points into the same list the picker used.
            JSONObject item = (JSONObject) list.get(spBuyerIDProof.getSelectedItemPosition() - 1);
            String tt = Utils.getString(item, "id");

            if (!tt.equalsIgnoreCase("NA")) {
                if (TextUtils.isEmpty(etApplicantIDNumber.getText().toString().trim())) {
                    toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantIDNumber, mAppFolio.getString(R.string.p_e, etApplicantIDNumber.getHint()), false);
                    return false;
                }
                if (etApplicantIDNumber.getText().toString().trim().length() < 6) {
                    toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantIDNumber, mAppFolio.getString(R.string.p_e_valid_id_proof_no_replacable, etApplicantIDProof.getHint()), false);
                    return false;
                }
            }

            if (TextUtils.isEmpty(etApplicantAadhaar.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantAadhaar, mAppFolio.getString(R.string.p_e, etApplicantAadhaar.getHint()), false);
                return false;
            }

            if (etApplicantAadhaar.getText().toString().trim().length() < 3) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantAadhaar, mAppFolio.getString(R.string.length_validation_error, etApplicantAadhaar.getHint()), false);
                return false;
            }

            if (TextUtils.isEmpty(etApplicantName.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantName, mAppFolio.getString(R.string.p_e_applicant_name), false);
                return false;
            }

            if (tilApplicantSurname.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(etApplicantSurname.getText().toString().trim())) {
                    toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etApplicantSurname, mAppFolio.getString(R.string.p_e, etApplicantSurname.getHint()), false);
                    return false;
                }
            }
            if (TextUtils.isEmpty(etRelationName.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etRelationName, mAppFolio.getString(R.string.p_e, etRelationName.getHint()), false);
                return false;
            }
            if (TextUtils.isEmpty(etDobDay.getText().toString().trim()) || TextUtils.isEmpty(etDobMonth.getText().toString().trim()) || TextUtils.isEmpty(etDobYear.getText().toString().trim())) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etDobDay, mAppFolio.getString(R.string.p_s_dob), true);
                return false;
            }
            if (Utils.isInvalidDate(buildDate("dob"))) {
                toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, null, mAppFolio.getString(R.string.p_e_valid_date_dob), true);
                return false;
            }
            if (buttonLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(etAdditional.getText().toString().trim())) {
                    toggleSection(sectionApplicantDetails, imgErrorApplicantForm, true, etAdditional, mAppFolio.getString(R.string.p_s, etAdditional.getHint()), true);
                    return false;
                }
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return true;
    }

    /**
     * Joins the current text of the seller name, father's name, registration and chassis fields
     * through getCurrentText. isDirty treats a non-empty result as unsaved input.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(applicantNameField);
        views.add(applicantFatherNameField);
        views.add(vehicleRegNo);
        views.add(chassisNoField);
        return getCurrentText(views);
    }

    /**
     * Reports unsaved input. An empty result with the inherited isDirty flag false means clean;
     * anything else, including the inherited flag on its own, means dirty. An error leaves the
     * result false.
     */
    public boolean isDirty() {
        boolean flag = false;
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if ("".equalsIgnoreCase(modifiedData) && !isDirty) flag = false;
            else flag = true;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return flag;
    }

    /**
     * On back, a dirty form asks for confirmation and returns that answer; a clean form returns
     * false.
     */
    @Override
    public boolean back() {
        if (isDirty())
            return displayGoBackConfirmation();
        return false;
    }

    @Override
    public void gpsSetting(int requestCode) {

    }

    /**
     * Checks the seller applicant section. The do-while(true) is a block that is left at the first
     * failure, with that failure's field, message and flag set; passing every check returns true
     * inside it. The flag named resetSignature is passed as toggleSection's showToastOnError, so
     * true shows a toast.
     */
    private boolean validateApplicant2() {
        LinearLayout sectionView = applicantInner;
        Boolean resetSignature;
        ImageView indicatorImage = applicantArrow;
        EditText viewToFocus;
        String erroMsg;

        do {
            if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {

                viewToFocus = applicantNameField;
                resetSignature = Boolean.FALSE;
                erroMsg = appFolio.getString(R.string.p_e_applicant_name);
                break;
            }

            if (TextUtils.isEmpty(applicantFatherNameField.getText().toString().trim())) {
                viewToFocus = applicantFatherNameField;
                resetSignature = Boolean.FALSE;
                erroMsg = appFolio.getString(R.string.p_e_applicant_father_name);
                break;
            }

            // The buyer mobile is checked only while it is shown, which the vehicle continue
            // button arranges for a seller.
            if (TextUtils.isEmpty(phoneNumber.getText().toString().trim())) {
                viewToFocus = phoneNumber;
                resetSignature = Boolean.FALSE;
                erroMsg = appFolio.getString(R.string.p_e, phoneNumber.getHint());
                break;
            } else if (buyerMobileLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(buyerMobileField.getText().toString().trim())) {
                viewToFocus = buyerMobileField;
                resetSignature = Boolean.FALSE;
                erroMsg = appFolio.getString(R.string.p_e, buyerMobileField.getHint());
                break;
            }


            // The vehicle reply hides the birth-date group for company owners, so only person
            // owners are checked here.
            if (dobContainer.getVisibility() == View.VISIBLE) {

                if (TextUtils.isEmpty(ageEditText.getText().toString().trim())) {
                    erroMsg = appFolio.getString(R.string.p_s_dob);
                    viewToFocus = applicantFatherNameField;
                    resetSignature = Boolean.TRUE;
                    break;
                }else if (TextUtils.isEmpty(applicantMonthField.getText().toString().trim()) ||
                        TextUtils.isEmpty(applicantYearField.getText().toString().trim())) {
                    erroMsg = appFolio.getString(R.string.p_s_dob);
                    viewToFocus = applicantFatherNameField;
                    resetSignature = Boolean.TRUE;
                    break;
                } else if (Utils.isInvalidDate(buildDate("dob"))) {
                    erroMsg = appFolio.getString(R.string.p_e_valid_date_dob);
                    viewToFocus = null;
                    resetSignature = true;
                    break;
                }
            }


            // The date of sale is always required and must form a valid date.
            if (TextUtils.isEmpty(dateOfSaleDay.getText().toString().trim())||
                    TextUtils.isEmpty(dateOfSaleMonth.getText().toString().trim())||
                    TextUtils.isEmpty(dateOfSaleYear.getText().toString().trim())) {
                viewToFocus = dateOfSaleDay;
                resetSignature = Boolean.TRUE;
                erroMsg = appFolio.getString(R.string.p_s, appFolio.getString(R.string.date_of_sale));
                break;
            } else if (Utils.isInvalidDate(buildDate("dateOfSale"))) {
                erroMsg = appFolio.getString(R.string.p_e_valid_id_proof_no_replacable, appFolio.getString(R.string.date_of_sale));
                viewToFocus = null;
                resetSignature = true;
                break;
            }

            return true;
        } while (true);


        // expandCondition true opens the section if it is closed and then shows the error.
        toggleSection(sectionView, indicatorImage, Boolean.TRUE, viewToFocus, erroMsg, resetSignature);
        return false;

    }

    /**
     * Checks the details-to-update section through aliases. migFirstName (name),
     * alternateMobileField (surname) and migDisplayName each need at least 3 characters, so "Al"
     * fails. buyerAddressEditText and ownerEmailField are the update district and mandal fields;
     * their errors ask the user to pick and are shown as toasts.
     */
    private boolean validateContact() {
        LinearLayout sectionView = contactLayout;
        Boolean resetSignature = Boolean.FALSE;
        ImageView indicatorImage = buyerArrow;
        EditText viewToFocus;
        String erroMsg;

        if (TextUtils.isEmpty(migFirstName.getText().toString().trim())) {
            viewToFocus = migFirstName;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_e, migFirstName.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;

        }else if  (migFirstName.getText().toString().trim().length()<3) {
            viewToFocus = migFirstName;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.length_validation_error, migFirstName.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;

        }
        else if (TextUtils.isEmpty(alternateMobileField.getText().toString().trim())) {
            viewToFocus = alternateMobileField;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_e, alternateMobileField.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;

        } else if (alternateMobileField.getText().toString().trim().length()<3) {
            viewToFocus = alternateMobileField;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.length_validation_error, alternateMobileField.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;

        }else if (TextUtils.isEmpty(migDisplayName.getText().toString().trim())) {
            viewToFocus = migDisplayName;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_e, migDisplayName.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;
        } else if (migDisplayName.getText().toString().trim().length()<3) {
            viewToFocus = migDisplayName;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.length_validation_error, migDisplayName.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, false);
            return false;
        } else if (TextUtils.isEmpty(buyerAddressEditText.getText().toString().trim())) {
            viewToFocus = buyerAddressEditText;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_s, buyerAddressEditText.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, true);
            return false;
        }else if (TextUtils.isEmpty(ownerEmailField.getText().toString().trim())) {
            viewToFocus = ownerEmailField;
            resetSignature = Boolean.TRUE;
            erroMsg = appFolio.getString(R.string.p_s, ownerEmailField.getHint());
            toggleSection(sectionView, indicatorImage, resetSignature, viewToFocus, erroMsg, true);
            return false;
        }



        return true;

    }

    /**
     * Since && binds tighter than ||, the check applies when the "Yes" radio is shown and checked,
     * or when fragmentId is the nllanvdl string. In either case, at least one CheckBox among the
     * direct children of additionalCategoryLayout must be ticked.
     */
    private boolean validateCategory() {
        if (ownershipRadioGroup.getVisibility() == View.VISIBLE && ownershipRadioGroup.getCheckedRadioButtonId() == R.id.rbYes || fragmentId.equals(appFolio.getString(R.string.nllanvdl))) {
            LinearLayout parent = aadhaarSection.findViewById(R.id.additionalCategoryLayout);
            boolean hasChecked = false;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) child;
                    if (checkBox.isChecked()) {
                        hasChecked = true;
                        break;
                    }
                }
            }
            if (!hasChecked) {
                toggleSection(aadhaarLayout2, capturedImageView, true, null, appFolio.getString(R.string.p_s_atleast_one_additional_category), true);
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the shared upload map and stops at the first slot that is not optional and has no file
     * id. The toast is please_upload with "!DOC_NAME!" replaced by that slot's label. An empty map
     * passes.
     */
    @Override
    public boolean isValidUploads() {
        for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
            UploadFile file = GOTServicesApplication.uploadKeyLabels.get(key);
            if (file != null && TextUtils.isEmpty(file.getFileId()) && !file.isOptional()) {
                toggleSection(proofsLayoutInner, chassisArrow, true, null, appFolio.getString(R.string.please_upload).replace("!DOC_NAME!", file.getFileUploadLabel()), true);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the permit section. The PUC number is always required. PUC dates are checked only
     * when the record's "pucavail" is "N", and insurance dates, company and number only when
     * "insuranceavail" is "N". Each date is checked for presence, validity and the stored range,
     * and the PUC to-date also for its allowed length.
     */
    private boolean validateDates() {
        LinearLayout sectionView = faceResultLayout;
        Boolean state = Boolean.FALSE;
        ImageView arrow = arrowIcon;
        EditText editText;
        String message;
        if (TextUtils.isEmpty(pucDocNo.getText().toString().trim())) {
            editText = pucDocNo;
            state = Boolean.TRUE;
            message = appFolio.getString(R.string.p_e, editText.getHint());
            toggleSection(sectionView, arrow, state, editText, message, false);
            return false;
        }
        // The bounds used below were stored by initPucFromDates and initPucToDates when the permit
        // section was prepared.
        if(vehicleDetails.optString("pucavail").equalsIgnoreCase("N")){
            TraceUtils.logE("datesValidation","pucFrom s:"+extraCodeToday+"| pucFrom E:"+pucFromDateToday+"| Selected Date:"+buildDate("pucValidityFrom"));

            if (TextUtils.isEmpty(buildDate("pucValidityFrom"))) {
                editText = pucValidityFromDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, appFolio.getString(R.string.puc_validity_from));
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else if (Utils.isInvalidDate(buildDate("pucValidityFrom"))) {
                editText = pucValidityFromDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_from), extraCodeToday, pucFromDateToday);
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else {
                // The allowed range for the PUC from date runs from extraCodeToday to pucFromDateToday.
                // The same bounds appear in the error message.
                if (!Utils.comapreDates(extraCodeToday, pucFromDateToday, buildDate("pucValidityFrom"), "dd/MM/yyyy")) {
                    editText = pucValidityFromDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_from), extraCodeToday,pucFromDateToday);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }

            }
            TraceUtils.logE("datesValidation","pucTo s:"+pucToDateToday+"| pucTo E:"+pucToDateRange+"| Selected Date:"+buildDate("pucValidityTo"));

            if (TextUtils.isEmpty(buildDate("pucValidityTo"))) {
                editText = pucValidityToDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, appFolio.getString(R.string.puc_validity_to));
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else if (Utils.isInvalidDate(buildDate("pucValidityTo"))) {
                editText = pucValidityToDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_to), pucToDateToday, pucToDateRange);
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else {
                if (!Utils.comapreDates(pucToDateToday, pucToDateRange, buildDate("pucValidityTo"), "dd/MM/yyyy")) {
                    editText = pucValidityToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_to), pucToDateToday, pucToDateRange);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }
                // A to-date equal to the from-date is rejected before the length check.
                if (buildDate("pucValidityFrom").equalsIgnoreCase(buildDate("pucValidityTo"))) {
                    editText = pucValidityToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.puc_date_error);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }


                // The "to" date must be exactly 6 or 12 months after the "from" date, minus one day
                Calendar c = Calendar.getInstance();
                // Example: from "10/01/Y" gives day 9 of month index 6 and day 9 of month index
                // 12, and Calendar rolls index 12 into January of Y+1, so only "09/07/Y" and
                // "09/01/Y+1" pass. From "01/03/Y", day 0 rolls back to the last day of the month
                // before.
                String[] es = buildDate("pucValidityFrom").split("/");

                c.set(Integer.parseInt(es[2]), Integer.parseInt(es[1]) - 1+6, Integer.parseInt(es[0]) - 1);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String minValidity = sdf.format(c.getTime());

                c.set(Integer.parseInt(es[2]), Integer.parseInt(es[1]) - 1+12, Integer.parseInt(es[0]) - 1);
                String maxValidity = sdf.format(c.getTime());
                TraceUtils.logE("pucdatediff:",minValidity+"-"+buildDate("pucValidityTo")+"-"+maxValidity);

                // Both sides are zero-padded dd/MM/yyyy, because buildDate pads as well, so plain
                // string equality works.
                if (!maxValidity.equalsIgnoreCase(buildDate("pucValidityTo")) && !minValidity.equalsIgnoreCase(buildDate("pucValidityTo"))) {
                    editText = pucValidityToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.puc_from_to_date_error);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }
            }

        }

        if(vehicleDetails.optString("insuranceavail").equalsIgnoreCase("N")){
            TraceUtils.logE("datesValidation","insuranceFrom s:"+insuranceFromStart+"| insuranceFrom E:"+insuranceFromEnd+"| Selected Date:"+buildDate("insuranceValidityFrom"));

            if (TextUtils.isEmpty(buildDate("insuranceValidityFrom"))) {
                editText = insuranceFromDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, appFolio.getString(R.string.insurance_validity_from));
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else if (Utils.isInvalidDate(buildDate("insuranceValidityFrom"))) {
                editText = insuranceFromDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_from), insuranceFromStart, insuranceFromEnd);
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else {
                if (!Utils.comapreDates(insuranceFromStart, insuranceFromEnd, buildDate("insuranceValidityFrom"), "dd/MM/yyyy")) {
                    editText = insuranceFromDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_from), insuranceFromStart, insuranceFromEnd);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }

            }
            TraceUtils.logE("datesValidation","insuranceTo s:"+insuranceToStart+"| insuranceTo E:"+insuranceToEnd+"| Selected Date:"+buildDate("insuranceValidityTo"));

            if (TextUtils.isEmpty(buildDate("insuranceValidityTo"))) {
                editText = insuranceToDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, appFolio.getString(R.string.insurance_validity_to));
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else if (Utils.isInvalidDate(buildDate("insuranceValidityTo"))) {
                editText = insuranceToDay;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_to), insuranceToStart, insuranceToEnd);
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            } else {
                if (!Utils.comapreDates(insuranceToStart, insuranceToEnd, buildDate("insuranceValidityTo"), "dd/MM/yyyy")) {
                    editText = insuranceToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_to), insuranceToStart, insuranceToEnd);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }
                // The insurance to-date may not equal the from-date. No length rule applies to
                // insurance.
                if (buildDate("insuranceValidityTo").equalsIgnoreCase(buildDate("insuranceValidityFrom"))) {
                    editText = insuranceToDay;
                    state = Boolean.TRUE;
                    message = appFolio.getString(R.string.insurance_date_error);
                    toggleSection(sectionView, arrow, state, editText, message, true);
                    return false;
                }

            }

            // The company is picked, so its error is a toast. The policy number below is typed, so
            // its error appears on the field.
            if (TextUtils.isEmpty(insuranceCompanyEditText.getText().toString().trim())) {
                editText = insuranceCompanyEditText;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_s, editText.getHint());
                toggleSection(sectionView, arrow, state, editText, message, true);
                return false;
            }

            if (TextUtils.isEmpty(insuranceDocNo.getText().toString().trim())) {
                editText = insuranceDocNo;
                state = Boolean.TRUE;
                message = appFolio.getString(R.string.p_e, editText.getHint());
                toggleSection(sectionView, arrow, state, editText, message, false);
                return false;
            }
        }
        return true;

    }

    /**
     * Handles clicks on views registered with this fragment: date icons, section continue buttons,
     * OTP buttons, headers and the confirm dialog's buttons. The keyboard is hidden and the locale
     * applied again first. Any exception is logged, and the click then ends without further
     * effect.
     */
    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            String[] languages = appFolio.getResources().getStringArray(R.array.lang_locale);
            Utils.setLocale(appFolio, languages[APIDao.getInstance(appFolio).getLocaleIndex()]);

            // Date icons open a DatePickerDialog bounded by setMinDate and setMaxDate. The default
            // lower bound is day 1 of month index 0 in 1900.
            if (v.getId() == R.id.insuranceValidityToIV || v.getId() == R.id.insuranceValidityFromIV || v.getId() == R.id.pucValidityToIV || v.getId() == R.id.pucValidityFromIV || v.getId() == R.id.ivDateOfSale || v.getId() == R.id.iv_dob || v.getId() == R.id.ivBuyerDob) {
                DatePickerDialog datePickerDialog = null;
                int minDay = 1;
                int minMonth = 0;
                int minYear = 1900;
                Calendar calendar = Calendar.getInstance();
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                // Validity ranges come as "dd/MM/yyyy~dd/MM/yyyy" (earliest~latest selectable date)
                if (v.getId() == R.id.iv_dob || v.getId() == R.id.ivBuyerDob) {
                    minYear = 1930;
                    // Birth and sale pickers open at, and end on, the day before today's day of
                    // the current month. On the 1st, Calendar rolls day 0 back to the last day of
                    // the previous month. Their lower bound is day 1 of month index 0 in 1930 or
                    // 1940.
                    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                    datePickerDialog = new DatePickerDialog(appFolio, this, year, month, dayOfMonth);
                    currentDateField = "dob";
                } else if (v.getId() == R.id.ivDateOfSale) {
                    minYear = 1940;
                    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                    datePickerDialog = new DatePickerDialog(appFolio, this, year, month, dayOfMonth);
                    currentDateField = "dateOfSale";
                } else if (v.getId() == R.id.pucValidityFromIV) {
                    // Validity pickers split the "min~max" range returned by the matching setup
                    // method and open at the minimum.
                    String validityDates = initPucFromDates();
                    String[] dates = validityDates.split("~");
                    String minDate = dates[0];
                    String maxDate = dates[1];
                    String[] minDateArr = minDate.split("/");
                    String[] maxDateArr = maxDate.split("/");
                    minDay = Integer.parseInt(minDateArr[0]);
                    minMonth = Integer.parseInt(minDateArr[1]) - 1;
                    minYear = Integer.parseInt(minDateArr[2]);
                    dayOfMonth = Integer.parseInt(maxDateArr[0]);
                    month = Integer.parseInt(maxDateArr[1]) - 1;
                    year = Integer.parseInt(maxDateArr[2]);
                    datePickerDialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDay);
                    currentDateField = "pucValidityFrom";
                } else if (v.getId() == R.id.pucValidityToIV) {
                    String validityDates = initPucToDates();
                    String[] dates = validityDates.split("~");
                    String minDate = dates[0];
                    String maxDate = dates[1];
                    String[] minDateArr = minDate.split("/");
                    String[] maxDateArr = maxDate.split("/");
                    minDay = Integer.parseInt(minDateArr[0]);
                    minMonth = Integer.parseInt(minDateArr[1]) - 1;
                    minYear = Integer.parseInt(minDateArr[2]);
                    dayOfMonth = Integer.parseInt(maxDateArr[0]);
                    month = Integer.parseInt(maxDateArr[1]) - 1;
                    year = Integer.parseInt(maxDateArr[2]);
                    datePickerDialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDay);
                    currentDateField = "pucValidityTo";
                } else if (v.getId() == R.id.insuranceValidityFromIV) {
                    String validityDates = getInsuranceValidFrom();
                    String[] dates = validityDates.split("~");
                    String minDate = dates[0];
                    String maxDate = dates[1];
                    String[] minDateArr = minDate.split("/");
                    String[] maxDateArr = maxDate.split("/");
                    minDay = Integer.parseInt(minDateArr[0]);
                    minMonth = Integer.parseInt(minDateArr[1]) - 1;
                    minYear = Integer.parseInt(minDateArr[2]);
                    dayOfMonth = Integer.parseInt(maxDateArr[0]);
                    month = Integer.parseInt(maxDateArr[1]) - 1;
                    year = Integer.parseInt(maxDateArr[2]);
                    datePickerDialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDay);
                    currentDateField = "insuranceValidityFrom";
                } else if (v.getId() == R.id.insuranceValidityToIV) {
                    String validityDates = getInsuranceValidTo();
                    String[] dates = validityDates.split("~");
                    String minDate = dates[0];
                    String maxDate = dates[1];
                    String[] minDateArr = minDate.split("/");
                    String[] maxDateArr = maxDate.split("/");
                    minDay = Integer.parseInt(minDateArr[0]);
                    minMonth = Integer.parseInt(minDateArr[1]) - 1;
                    minYear = Integer.parseInt(minDateArr[2]);
                    dayOfMonth = Integer.parseInt(maxDateArr[0]);
                    month = Integer.parseInt(maxDateArr[1]) - 1;
                    year = Integer.parseInt(maxDateArr[2]);
                    datePickerDialog = new DatePickerDialog(appFolio, this, minYear, minMonth, minDay);
                    currentDateField = "insuranceValidityTo";
                }

                // The maximum is set first, then the same calendar is moved to the minimum. The
                // time of day stays the current one in both.
                calendar.set(year, month, dayOfMonth);
                if (datePickerDialog != null) {
                    datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

                    calendar.set(Calendar.DAY_OF_MONTH, minDay);
                    calendar.set(Calendar.MONTH, minMonth);
                    calendar.set(Calendar.YEAR, minYear);

                    datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                    datePickerDialog.show();
                }
            } else if (v.getId() == R.id.btnVoterIdDetailsContinue) {
                // Voter-id continue: after valid input, the liveness route is chosen by
                // "liveness_sdk".
                if (!isVoterIdValid()) {
                    return;
                }

                if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                    startLivenessFlow();
                } else {
                    uploadProfileImage();
                }
            } else if (v.getId() == R.id.btnAadhaarIdDetailsContinue) {
                if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                    startLivenessFlow();
                } else {
                    uploadProfileImage();
                }
            } else if (v.getId() == R.id.btnApplicantDetailsContinue) {
                // Seller applicant continue: after validation it hides itself, collapses the
                // section through its header and shows the capture section.
                if (!validateApplicant2()) return;

                applicantContinueButton.setVisibility(View.GONE);
                applicantDetailsTab.callOnClick();
                faceCaptureView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.tv_send_otp) {
                // Send OTP sends the raw text of aadhaarEdit, without trimming.
                if (validateUid(R.id.tv_send_otp))
                    requestAadharDetails("73", 370, aadhaarEdit.getText().toString());
            } else if (v.getId() == R.id.tv_confirm_otp) {
                if (validateOtp(R.id.tv_confirm_otp))
                    verifyAadharOtp("74", 369, otpEditText.getText().toString());
            } else if (v.getId() == R.id.userDetailsProceedButton) {
                // User-details continue. A seller with a legacy flag other than "N" gets the
                // details-to-update section, prefilled with the seller's name; for a company, the
                // record's owner and representative names are filled in and locked. A seller with
                // "N" goes straight to the signature section.
                continueButton.setVisibility(View.GONE);
                userDetailsTab.callOnClick();

                if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
                    if (!faceMatchFlag.equalsIgnoreCase("N")) {
                        continueButton.setVisibility(View.GONE);
                        userDetailsTab.callOnClick();
                        buyerDetailsSection.setVisibility(View.VISIBLE);
                        migFirstName.setText(applicantNameField.getText().toString().trim());
                        if (!entityCode.equalsIgnoreCase("INV") && !entityCode.equalsIgnoreCase("DIPL")) {
                            companyNameLayout.setHint(appFolio.getString(R.string.company_name));
                            companyNameLayout.setEnabled(false);
                            migFirstName.setText(vehicleDetails.optString("makername"));
                            alternateMobileLayout.setHint(appFolio.getString(R.string.representative_name));
                            alternateMobileLayout.setEnabled(false);
                            alternateMobileField.setText(vehicleDetails.optString("name"));
                        }
                    } else {
                        signatureView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-seller gets the "wef" value of the vehicle record in a locked field
                    // and moves on to the address section; the districts' list comes as 502.
                    appFolio.getRtaFestDistrictDetails(this);
                    gstEditText.setText(vehicleDetails.optString("wef"));
                    gstEditText.setEnabled(false);
                    buyerAddressDetailsView.setVisibility(View.VISIBLE);
                }

            } else if (v.getId() == R.id.btnBuyerDetailsContinue) {
                // Buyer details continue: the buyer check (1003) runs only after validation
                // passes.
                if (validateApplicant())
                    showBuyerDetails();
            } else if (v.getId() == R.id.permitDetailsContinueButton) {
                // Permit continue: once the dates pass, the upload-proofs section opens when the
                // shared map has slots; otherwise the signature section opens.
                if (validateDates()) {
                    permitContinueButton.setVisibility(View.GONE);
                    buyerSectionLayout2.callOnClick();

                    if (GOTServicesApplication.uploadKeyLabels.size() > 0) {
                        uploadDocumentsView.setVisibility(View.VISIBLE);
                    } else {
                        signatureView.setVisibility(View.VISIBLE);
                    }

                }
            } else if (v.getId() == R.id.uploadDocContinueButton) {
                // Upload continue: every required slot needs a file id before the consent section
                // opens.
                if (isValidUploads()) {
                    captureButton2.setVisibility(View.GONE);
                    ownerNameLayout.callOnClick();
                    consentSection.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.verifyTV) {
                // The confirm dialog's verify button closes the dialog and leaves the service.
                appFolio.closeDialog(confirmDetailsDialog);
                appFolio.clearOneFragmentBackStack();
            } else if (v.getId() == R.id.btnSignatureContinue) {
                // Signature continue requires the saved file. The upload is registered again while
                // no file id has arrived. The request then goes out at once, so "usersignature"
                // carries whatever selfieImagePath holds at that moment: a seller gets the
                // verification (1011), a buyer the fee request (1007).
                if (signatureFile != null && signatureFile.exists()) {
                    if (TextUtils.isEmpty(selfieImagePath)) {
                        uploadSignature();
                    }

                    if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
                        requestVerification();
                    } else {
                        sendOwnershipRequest();
                    }
                } else {
                    toggleSection(expandableLayoutOne, checkIcon, true, null, appFolio.getString(R.string.ppus), true);
                }
            } else if (v.getId() == R.id.proceedToPayButton) {
                // Focus first moves to the title, taking it off any field.
                formRootView.findViewById(R.id.titleTV).setFocusable(true);
                formRootView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                formRootView.findViewById(R.id.titleTV).requestFocus();

                // Re-checks every shown section in form order and stops at the first failure;
                // hidden sections are skipped.
                if (applicantPhotoSection.getVisibility() == View.VISIBLE) {
                    if (!isFormValid()) return;
                }

                if (applicantDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateApplicant2()) return;
                }

                if (buyerApplicantDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateApplicant()) return;
                }

                if (voterIdDetailsView.getVisibility() == View.VISIBLE) {
                    if (!isVoterIdValid()) return;
                }

                if (aadhaarIdDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateUid(R.id.tv_send_otp)) {
                        return;
                    }
                }

                if (categoryDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateCategory()) return;
                }

                if (buyerDetailsSection.getVisibility() == View.VISIBLE) {
                    if (!validateContact()) {
                        return;
                    }
                }

                if (buyerAddressDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateAddress()) return;
                }

                if (buyerView.getVisibility() == View.VISIBLE) {
                    if (!validateDates()) return;
                }

                if (uploadDocumentsView.getVisibility() == View.VISIBLE) {
                    if (!isValidUploads()) return;
                }

                if (consentSection.getVisibility() == View.VISIBLE) {
                    if (!consentCheckBox.isChecked()) {
                        appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
                        return;
                    }
                }

                // A shown signature section without an uploaded signature blocks the payment. The
                // signature is then reset, and its continue button (livenessButton) is shown
                // again.
                boolean flag = signatureView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(selfieImagePath);

                if (flag) {
                    toggleSection(expandableLayoutOne, checkIcon, true, null, appFolio.getString(R.string.ppus), true);

                    if (livenessButton.getVisibility() == View.GONE) {
                        signatureFile = null;
                        livenessButton.setVisibility(View.VISIBLE);
                    }
                } else if (feeTypeLabels.isEmpty() || extraParams.isEmpty()) {
                    // Empty fee maps mean the fee reply has not filled them, so the payment is
                    // refused.
                    toggleSection(paymentDetailsLayout, editIcon, true, null, appFolio.getString(R.string.payment_details_not_available), true);
                } else {
                    // Otherwise the confirmation dialog opens. Its continue button comes back here
                    // as continueSubmitTV.
                    showConfirmationDialog();
                }
            } else if (v.getId() == R.id.continueSubmitTV) {
                try {
                    appFolio.closeDialog(confirmDetailsDialog);
                    // Closes the dialog and builds the payment request.
                    submitPaymentRequest();
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (v.getId() == R.id.vehiclesDetailsContinueButton) {
                if (isFormValid()) {
                    // Each vehicle continue starts a new session id, which the following requests
                    // send.
                    sessionId = appFolio.generateSessionId();

                    if (buyerSellerRadioGroup.getCheckedRadioButtonId() == R.id.sellerRadioButton) {
                        // A seller sees the buyer-mobile field, and the vehicle lookup (1006)
                        // runs. A buyer's fields are locked, and the buyer-details section opens
                        // without a server call.
                        buyerMobileLayout.setVisibility(View.VISIBLE);
                        fetchVehicleDetails();
                    } else {
                        vehicleContinueButton.setVisibility(View.GONE);
                        vehicleDetailsTab.callOnClick();
                        optionalFieldLayout.setEnabled(false);
                        vehicleRegNo.setEnabled(false);
                        chassisNoField.setEnabled(false);
                        companyOwnerLayout.setEnabled(false);

                        String code = Utils.getString((JSONObject) ownerTypeList.get(ownerTypeSpinner.getSelectedItemPosition() - 1), "code");

                        // Only owner type "INV" shows the gender picker; "DIPL" does not.
                        if (code.equalsIgnoreCase("INV")) {
                            buttonLayout.setVisibility(View.VISIBLE);
                        }

                        buyerApplicantDetailsView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (v.getId() == R.id.permitDetailsTxtRL) {
                toggleSection(permitTab, arrowIcon, false, null, "", false);
            } else if (v.getId() == R.id.buyerAddressDetailsTxtRL) {
                toggleSection(addressLayout, addressErrorIcon, false, null, "", false);
            } else if (v.getId() == R.id.uploadProofsTxtRL) {
                toggleSection(proofsLayoutInner, chassisArrow, false, null, "", false);
            } else if (v.getId() == R.id.signatureTxtRL) {
                toggleSection(expandableLayoutOne, checkIcon, false, null, "", false);
            } else if (v.getId() == R.id.vehicleDetailsTxtRL) {
                toggleSection(validationLayout, pucArrow, false, null, "", false);
            } else if (v.getId() == R.id.updateDetailsTxtRL) {
                toggleSection(contactLayout, buyerArrow, false, null, "", false);
            } else if (v.getId() == R.id.paymentDetailsTxtRL) {
                toggleSection(paymentDetailsLayout, editIcon, false, null, "", false);
            } else if (v.getId() == R.id.supportingDocsTV) {
                // Builds {"documents":[{"docName":...}]} from array_support_docs for the
                // support-documents dialog.
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                String[] docs = appFolio.getResources().getStringArray(R.array.array_support_docs);

                for (String doc : docs) {
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("docName", doc);
                    } catch (JSONException e) {
                        TraceUtils.logException(e);
                    }
                    jsonArray.put(jsonObject1);
                }

                jsonObject.put("documents", jsonArray);

                appFolio.showSupportDocumentListDialog(jsonObject);
            } else if (v.getId() == R.id.buyerAddressDetailsProceedButton) {
                // Buyer address continue: after validation it collapses the address section,
                // prefills the permit fields from the record and shows the permit section.
                if (validateAddress()) {
                    buyerAddressContinueButton.setVisibility(View.GONE);
                    buyerAddressRow.callOnClick();
                    populatePucDocNo();
                    populateInsurancePolicyNumber();
                    populateInsuranceCompany();
                    initPucFromDates();
                    initPucToDates();
                    getInsuranceValidFrom();
                    getInsuranceValidTo();

                    buyerView.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.btnUpdateDetailsContinue) {
                // Details-to-update continue: after validation it collapses the section and opens
                // the next step through showSelectedSection.
                if (validateContact()) {
                    updateDetailsContinueButton.setVisibility(View.GONE);
                    consentSectionLayout.callOnClick();
                    showSelectedSection();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Starts a face capture once both the camera check and the fine-location check return 1. With
     * GPS on, an earlier capture is reset to its first state and the location is requested, which
     * leads on to a liveness SDK. With GPS off, LocationAPI.startLocation is called and no capture
     * starts from this click.
     */
    public void launchFaceCapture() {
        if (checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION) == 1 && checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSION) == 1) {
            LocationManager locationManager;
            locationManager = (LocationManager) appFolio.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager == null) return;

            boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            LocationAPI locationAPI = new LocationAPI(appFolio);
            if (isGps) {
                // The edit_image label marks a finished capture, so the preview, the submit button
                // and the title are reset before a new one.
                if (captureButton.getText().toString().trim().equals(appFolio.getString(R.string.edit_image))) {
                    captureHintText.setVisibility(View.VISIBLE);
                    capturedImageView2.setImageDrawable(null);
                    captureButton.setText(appFolio.getString(R.string.click_photo));
                    submitButton.setVisibility(View.GONE);
                    TextView titleCapture = faceCaptureView.findViewById(R.id.titleCapture);
                    titleCapture.setText(appFolio.getString(R.string.pcsoys_));
                }

                requestLocation();
            } else {
                locationAPI.initialize(appFolio);
                locationAPI.startLocation();
            }
        }
    }

    @Override
    public void locationPoint(double lat, double lon, Address address) {

    }

    @Override
    public void locationEnabled(boolean flag) {

    }

    @Override
    public void locationError(String msg) {

    }

    /**
     * The host must be a TAppFolio that also implements OnFragmentInteractionListener, or the
     * casts throw. appFolio, activity and mAppFolio all point to it.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = activity = mAppFolio = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the whole form once. Each section's views are found and wired, date fields get their
     * watchers, stored profile data prefills names and dates, and the alias fields are bound at
     * the end. A later call returns the cached root without wiring anything again.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        String[] localeArray = this.activity.getResources().getStringArray(com.galbevel.gotservices.R.array.lang_locale);
        TAppFolio folio = this.activity;
        Utils.setLocale(folio, localeArray[APIDao.getInstance(folio).getLocaleIndex()]);
        // Set before the early return, so picker callbacks still reach this fragment.
        spinnerCallback = this;
        // The root view is inflated only once and reused afterwards
        View cachedView = this.rootView;
        if (cachedView != null) {
            return cachedView;
        }
        // Inflated without attaching; the container adds the returned view.
        this.rootView = inflater.inflate(com.galbevel.gotservices.R.layout.layout_fest_rta_transfer_of_ownership, group,
                false);
        setHasOptionsMenu(true);
        // apiDao must be set here, before the stored profile values below are read.
        apiDao = APIDao.getInstance(this.activity);
        scrollView = (NestedScrollView) this.rootView.findViewById(com.galbevel.gotservices.R.id.rtaFestScrollView);
        ((TextView) this.rootView.findViewById(com.galbevel.gotservices.R.id.noteView)
                .findViewById(com.galbevel.gotservices.R.id.tvNote))
                .setText(Html.fromHtml(this.activity.getString(com.galbevel.gotservices.R.string.transfer_of_ownership_note)));

        // Buyer / seller selection
        View buyerSellerView = this.rootView.findViewById(com.galbevel.gotservices.R.id.buyerSellerView);
        buyerSellerRadioGroup = (RadioGroup) buyerSellerView.findViewById(com.galbevel.gotservices.R.id.radioGroupBuyerSeller);
        (buyerSellerHeader = (RelativeLayout) buyerSellerView.findViewById(com.galbevel.gotservices.R.id.buyerSellerDetailsTxtRL))
                .setOnClickListener(clickListener);
        buyerSellerArrow = (ImageView) buyerSellerView.findViewById(com.galbevel.gotservices.R.id.buyerSellerDetailsViewArrow);
        buyerSellerInnerLayout = (LinearLayout) buyerSellerView.findViewById(com.galbevel.gotservices.R.id.llBuyerSellerDetailsInner);
        (buyerSellerContinueButton = (Button) buyerSellerView.findViewById(com.galbevel.gotservices.R.id.buyerSellerDetailsContinueButton))
                .setOnClickListener(clickListener);

        // Vehicle details
        vehicleDetailsInnerLayout = (LinearLayout) (vehicleDetailsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.llVehicleDetails))
                .findViewById(com.galbevel.gotservices.R.id.llVeicleDetailsInner);
        (vehicleDetailsHeader = (RelativeLayout) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.vehicleDetailsTxtRL))
                .setOnClickListener(this);
        vehicleDetailsArrow = (ImageView) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.vehicleDetailsViewArrow);
        sellerRefNoInputLayout = (TextInputLayout) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.sellerRefNoIL);
        sellerRefNoEditText = (EditText) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.sellerRefNoET);
        vehicleNoEditText = (EditText) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.vehicleNoET);
        chassisNoInputLayout = (TextInputLayout) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.vehicleChassisNoIL);
        // The chassis field's Done key runs the vehicle continue button through
        // onLicenceEditorAction.
        setOnEditorActionListner(chassisNoEditText = (EditText) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.vehicleChassisNoET));
        ownerTypeInputLayout = (TextInputLayout) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.ownerTypeIL);
        ownerTypeEditText = (EditText) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.ownerTypeET);
        ownerTypeSpinner = (Spinner) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.ownerTypeSpinner);
        // Tapping the owner-type field opens its search picker through handleClick.
        ownerTypeEditText.setOnClickListener(clickListener);
        (vehicleDetailsContinueButton = (Button) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.vehiclesDetailsContinueButton))
                .setOnClickListener(this);

        // Permit / registration details
        permitDetailsInnerLayout = (LinearLayout) (permitDetailsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.permitDetailsView))
                .findViewById(com.galbevel.gotservices.R.id.llPermitDetailsInner);
        (this.permitDetailsHeader = (RelativeLayout) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.permitDetailsTxtRL))
                .setOnClickListener(this);
        permitDetailsArrow = (ImageView) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.permitDetailsViewArrow);
        insuranceDocNoEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceCompanyDocNoET);
        insuranceCompanySpinner = (Spinner) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceCompanyNameSpinner);
        (insuranceCompanyNameEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceCompanyNameET)).setOnClickListener(clickListener);
        pucDocNoEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.pucDocNoET);
        (pucFromDayEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.pucValidityFromDayET)).setLongClickable(false);
        (pucFromMonthEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.pucValidityFromMonthET)).setLongClickable(false);
        (pucFromYearEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.pucValidityFromYearET)).setLongClickable(false);
        EditText pucDayField = pucFromDayEditText;
        EditText pucMonthField = pucFromMonthEditText;
        String pucFromMessage = this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_puc_validity_from_date);
        // Range checks are off for the PUC and insurance fields, so the minimum and maximum passed
        // to them are not applied and the watchers only move focus.
        Boolean validityFlag = Boolean.FALSE;
        setupDateField(pucDayField, pucMonthField, 2, pucFromMessage, 1, 31, validityFlag);
        setupDateField(pucFromMonthEditText, pucFromYearEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_puc_validity_from_date), 1, 12, validityFlag);
        setupDateField(pucFromYearEditText, null, 4, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_puc_validity_from_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, validityFlag);
        (pucFromCalendarIcon = (ImageView) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.pucValidityFromIV)).setOnClickListener(this);
        (pucToDayEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.pucValidityToDayET)).setLongClickable(false);
        (pucToMonthEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.pucValidityToMonthET)).setLongClickable(false);
        (pucToYearEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.pucValidityToYearET)).setLongClickable(false);
        setupDateField(pucToDayEditText, pucToMonthEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_puc_validity_to_date), 1, 31, validityFlag);
        setupDateField(pucToMonthEditText, pucToYearEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_puc_validity_to_date), 1, 12, validityFlag);
        setupDateField(pucToYearEditText, null, 4, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_puc_validity_to_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, validityFlag);
        (pucToCalendarIcon = (ImageView) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.pucValidityToIV)).setOnClickListener(this);
        (insuranceFromDayEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceValidityFromDayET))
                .setLongClickable(false);
        (insuranceFromMonthEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceValidityFromMonthET))
                .setLongClickable(false);
        (insuranceFromYearEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceValidityFromYearET))
                .setLongClickable(false);
        setupDateField(insuranceFromDayEditText, insuranceFromMonthEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_insurance_validity_from_date), 1,
                31, validityFlag);
        setupDateField(insuranceFromMonthEditText, insuranceFromYearEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_insurance_validity_from_date), 1,
                12, validityFlag);
        setupDateField(insuranceFromYearEditText, null, 4, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_insurance_validity_from_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, validityFlag);
        (insuranceFromCalendarIcon = (ImageView) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceValidityFromIV))
                .setOnClickListener(this);
        (insuranceToDayEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceValidityToDayET))
                .setLongClickable(false);
        (insuranceToMonthEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceValidityToMonthET))
                .setLongClickable(false);
        (insuranceToYearEditText = (EditText) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceValidityToYearET))
                .setLongClickable(false);
        setupDateField(insuranceToDayEditText, insuranceToMonthEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_insurance_validity_to_date), 1, 31,
                validityFlag);
        setupDateField(insuranceToMonthEditText, insuranceToYearEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_insurance_validity_to_date), 1, 12,
                validityFlag);
        setupDateField(insuranceToYearEditText, null, 4, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_insurance_validity_to_date),
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, validityFlag);
        (insuranceToCalendarIcon = (ImageView) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.insuranceValidityToIV))
                .setOnClickListener(this);
        (permitContinueButton = (Button) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.permitDetailsContinueButton))
                .setOnClickListener(this);

        // Details to be updated
        updateDetailsInnerLayout = (LinearLayout) (updateDetailsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.detailsToBeUpdatedView))
                .findViewById(com.galbevel.gotservices.R.id.updateDetailsInnerLL);
        (updateDetailsHeader = (RelativeLayout) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateDetailsTxtRL))
                .setOnClickListener(this);
        updateDetailsArrow = (ImageView) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateDetailsViewArrow);
        updateNameInputLayout = (TextInputLayout) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateNameIL);
        updateNameEditText = (EditText) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateNameET);
        updateSurnameInputLayout = (TextInputLayout) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateSurnameIL);
        updateSurnameEditText = (EditText) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateSurnameET);
        updateDisplayNameEditText = (EditText) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateDisplayNameET);
        updateDistrictSpinner = (Spinner) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateDistrictSpinner);
        (updateDistrictEditText = (EditText) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateDistrictET)).setOnClickListener(clickListener);
        updateMandalSpinner = (Spinner) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateMandalSpinner);
        (updateMandalEditText = (EditText) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.updateMandalET)).setOnClickListener(clickListener);
        (updateDetailsContinueButton = (Button) updateDetailsView.findViewById(com.galbevel.gotservices.R.id.btnUpdateDetailsContinue)).setOnClickListener(this);

        // Photo capture
        ((TextView) (captureView = this.rootView.findViewById(com.galbevel.gotservices.R.id.captureLL))
                .findViewById(com.galbevel.gotservices.R.id.titleCapture))
                .setText(this.activity.getString(com.galbevel.gotservices.R.string.pcsoys_));
        profileImageView = (ImageView) captureView.findViewById(com.galbevel.gotservices.R.id.profileImg);
        captureInnerLayout = (LinearLayout) captureView.findViewById(com.galbevel.gotservices.R.id.llCaptureInner);
        (captureArrow = (ImageView) captureView.findViewById(com.galbevel.gotservices.R.id.captureArrow)).setVisibility(View.VISIBLE);
        (captureProceedButton = (Button) captureView.findViewById(com.galbevel.gotservices.R.id.proceedBtnGlobal)).setOnClickListener(clickListener);
        (imageUploadTextView = (TextView) captureView.findViewById(com.galbevel.gotservices.R.id.imageUploadTxt))
                .setTextColor(ContextCompat.getColor(this.activity, com.galbevel.gotservices.R.color.red));
        (captureButton = (Button) captureView.findViewById(com.galbevel.gotservices.R.id.cd_capture)).setOnClickListener(clickListener);
        (captureHeader = (RelativeLayout) captureView.findViewById(com.galbevel.gotservices.R.id.captureTxtRL)).setOnClickListener(clickListener);

        // User details
        userDetailsLayout = (LinearLayout) (userDetailsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.llUserDetails))
                .findViewById(com.galbevel.gotservices.R.id.userDetailsLayout);
        (userDetailsProceedButton = (Button) userDetailsView.findViewById(com.galbevel.gotservices.R.id.userDetailsProceedButton)).setOnClickListener(this);
        additionalRadioGroup = (RadioGroup) userDetailsView.findViewById(com.galbevel.gotservices.R.id.radioGroupAdditional);
        userDetailsInnerLayout = (LinearLayout) userDetailsView.findViewById(com.galbevel.gotservices.R.id.llUserDetailsInner);
        (userDetailsArrow = (ImageView) userDetailsView.findViewById(com.galbevel.gotservices.R.id.userDetailsViewArrow)).setOnClickListener(this);
        (userDetailsHeader = (RelativeLayout) userDetailsView.findViewById(com.galbevel.gotservices.R.id.userDetailsTxtRL)).setOnClickListener(clickListener);
        userDetailsTitleTextView = (TextView) userDetailsView.findViewById(com.galbevel.gotservices.R.id.titleUserDetailsTV);

        // Seller applicant details
        applicantInnerLayout = (LinearLayout) (sellerApplicantView = this.rootView.findViewById(com.galbevel.gotservices.R.id.llSellerApplicantDetails))
                .findViewById(com.galbevel.gotservices.R.id.llApplicantInner);
        applicantArrow = (ImageView) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.applicantViewArrow);
        (applicantHeader = (RelativeLayout) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.applicantTxtRL)).setOnClickListener(clickListener);
        applicantNameInputLayout = (TextInputLayout) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.applicantNameIL);
        applicantNameEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.applicantNameET);
        applicantFatherNameInputLayout = (TextInputLayout) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.applicantFatherNameIL);
        applicantFatherNameEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.applicantFatherNameET);
        sellerMobileInputLayout = (TextInputLayout) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.sellerMobileNumberIL);
        sellerMobileEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.sellerMobileNumberET);
        buyerMobileEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerMobileNumberET);
        buyerMobileInputLayout = (TextInputLayout) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerMobileNumberIL);
        dobLayout = (RelativeLayout) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.dobLayout);
        ((ImageView) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.iv_dob)).setOnClickListener(this);
        ((ImageView) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.ivDateOfSale)).setOnClickListener(this);
        (ageEditText = dobDayEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.dayET)).setLongClickable(false);
        (applicantMonthField = dobMonthEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.monthET)).setLongClickable(false);
        (applicantYearField = dobYearEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.yearET)).setLongClickable(false);
        EditText dobDayField = dobDayEditText;
        EditText dobMonthField = dobMonthEditText;
        String dobMessage = this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob);
        // Range checks are on for the birth and sale dates: day 1 to 31, month 1 to 12 and year
        // 1940 to the current year.
        Boolean pastDateFlag = Boolean.TRUE;
        setupDateField(dobDayField, dobMonthField, 2, dobMessage, 1, 31, pastDateFlag);
        setupDateField(dobMonthEditText, dobYearEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1, 12, pastDateFlag);
        setupDateField(dobYearEditText, null, 4, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1940,
                Calendar.getInstance().get(Calendar.YEAR), pastDateFlag);
        (saleDayEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.saleDayET)).setLongClickable(false);
        (saleMonthEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.saleMonthET)).setLongClickable(false);
        (saleYearEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.saleYearET)).setLongClickable(false);
        EditText saleDayField = saleDayEditText;
        EditText saleMonthField = saleMonthEditText;
        Activity dayActivity = this.activity;
        setupDateField(saleDayField, saleMonthField, 2,
                dayActivity.getString(com.galbevel.gotservices.R.string.p_e_valid_id_proof_no_replacable,
                dayActivity.getString(com.galbevel.gotservices.R.string.date_of_sale)), 1, 31, pastDateFlag);
        EditText saleMonthInput = saleMonthEditText;
        EditText saleYearField = saleYearEditText;
        Activity monthActivity = this.activity;
        setupDateField(saleMonthInput, saleYearField, 2,
                monthActivity.getString(com.galbevel.gotservices.R.string.p_e_valid_id_proof_no_replacable,
                monthActivity.getString(com.galbevel.gotservices.R.string.date_of_sale)), 1, 12, pastDateFlag);
        EditText saleYearInput = saleYearEditText;
        Activity yearActivity = this.activity;
        setupDateField(saleYearInput, null, 4,
                yearActivity.getString(com.galbevel.gotservices.R.string.p_e_valid_id_proof_no_replacable,
                yearActivity.getString(com.galbevel.gotservices.R.string.date_of_sale)), 1940, Calendar.getInstance().get(Calendar.YEAR), pastDateFlag);
        (applicantContinueButton = (Button) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.btnApplicantDetailsContinue))
                .setOnClickListener(this);
        // The seller's name and mobile number come from the stored profile.
        applicantNameEditText.setText(apiDao.getString("firstname", ""));
        sellerMobileEditText.setText(apiDao.getString("userMobileNumber", ""));

        // Buyer applicant details
        buyerDetailsInnerLayout = (LinearLayout) (buyerApplicantView = (LinearLayout) this.rootView.findViewById(com.galbevel.gotservices.R.id.llBuyerApplicantDetails))
                .findViewById(com.galbevel.gotservices.R.id.buyerDetailsInnerLL);
        buyerDetailsArrow = (ImageView) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerDetailsViewArrow);
        (buyerDetailsHeader = (RelativeLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerDetailsTxtRL)).setOnClickListener(clickListener);
        buyerIdProofSpinner = (Spinner) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerIdProofSpinner);
        buyerIdProofInputLayout = (TextInputLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerIdProofIL);
        (buyerIdProofEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerIdProofET)).setOnClickListener(clickListener);
        buyerIdNumberInputLayout = (TextInputLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerIdNumberIL);
        buyerIdNumberEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerIdNumberET);
        buyerDisplayNameEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerDisplayNameET);
        idNumberNoteTextView = (TextView) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.idNumberNoteTV);
        buyerNameInputLayout = (TextInputLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerNameIL);
        (buyerNameEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerNameET))
                .setText(apiDao.getString("firstname", ""));
        // The buyer's name and surname were prefilled from the stored profile just above.
        buyerSurnameInputLayout = (TextInputLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerSurnameIL);
        (buyerSurnameEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerSurnameET))
                .setText(apiDao.getString("surname", ""));
        buyerFatherNameInputLayout = (TextInputLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerFatherNameIL);
        buyerFatherNameEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerFatherNameET);
        buyerDobLayout = (RelativeLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerDobLayout);
        (buyerDobCalendarIcon = (ImageView) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.ivBuyerDob)).setOnClickListener(this);
        buyerDobTextView = (TextView) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerDobTV);
        (altDobDay = buyerDobDayEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerDayET)).setLongClickable(false);
        (altDobMonth = buyerDobMonthEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerMonthET)).setLongClickable(false);
        (altDobYear = buyerDobYearEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerYearET)).setLongClickable(false);
        setupDateField(buyerDobDayEditText, buyerDobMonthEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1, 31, pastDateFlag);
        setupDateField(buyerDobMonthEditText, buyerDobYearEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1, 12, pastDateFlag);
        setupDateField(buyerDobYearEditText, null, 4, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1940,
                Calendar.getInstance().get(Calendar.YEAR), pastDateFlag);
        (buyerDetailsContinueButton = (Button) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.btnBuyerDetailsContinue)).setOnClickListener(this);
        genderTypeLayout = (RelativeLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.genderTypeRL);
        genderTypeSpinner = (Spinner) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.genderTypeSpinner);
        (genderTypeEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.genderTypeET)).setOnClickListener(clickListener);
        // The id proof and gender lists: a prompt, then the items that their pickers (buildIdProofArray, buildGenderArray) index.
        List<String> idProofNames = Utils.getStringListFromJson(buildIdProofArray(), "name");
        idProofNames.add(0, this.activity.getString(com.galbevel.gotservices.R.string.id_proof));
        Utils.setSpinnerValues(this.activity, buyerIdProofSpinner, idProofNames);
        List<String> genderNames = Utils.getStringListFromJson(buildGenderArray(), "name");
        genderNames.add(0, this.activity.getString(com.galbevel.gotservices.R.string.gender));
        Utils.setSpinnerValues(this.activity, genderTypeSpinner, genderNames);

        // Prefill the date of birth fields from the stored profile
        String storedDob = apiDao.getString("dob", "");
        if (!TextUtils.isEmpty(storedDob)) {
            // storedDob is read as three slash-separated numbers, day first, and the result of
            // Utils.getFormattedDob is split the same way.
            String formattedDob = Utils.getFormattedDob(Integer.parseInt(storedDob.split("/")[0]),
                    Integer.parseInt(storedDob.split("/")[1]), Integer.parseInt(storedDob.split("/")[2]));
            if (!TextUtils.isEmpty(storedDob)) {
                dobDayEditText.setText(formattedDob.split("/")[0]);
                buyerDobDayEditText.setText(formattedDob.split("/")[0]);
                dobMonthEditText.setText(formattedDob.split("/")[1]);
                buyerDobMonthEditText.setText(formattedDob.split("/")[1]);
                dobYearEditText.setText(formattedDob.split("/")[2]);
                buyerDobYearEditText.setText(formattedDob.split("/")[2]);
            }
        }
        // Images show the default icon while loading, for an empty URI and on failure. They are
        // cached in memory and on disk and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(com.galbevel.gotservices.R.drawable.ic_default_icon)
                .showImageForEmptyUri(com.galbevel.gotservices.R.drawable.ic_default_icon)
                .showImageOnFail(com.galbevel.gotservices.R.drawable.ic_default_icon).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        (imageLoader = ImageLoader.getInstance()).init(ImageLoaderConfiguration.createDefault(this.activity));

        // Voter id details
        voterConsentCheckBox = (CheckBox) (voterIdDetailsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.voterIdDetailsLL))
                .findViewById(com.galbevel.gotservices.R.id.voterConsentCheckBox);
        voterIdEditText = (EditText) voterIdDetailsView.findViewById(com.galbevel.gotservices.R.id.voterIdEdt);
        constituencyTextView = (CustomAutoCompleteTextView) voterIdDetailsView.findViewById(com.galbevel.gotservices.R.id.constituencyEdt);
        ((Button) voterIdDetailsView.findViewById(com.galbevel.gotservices.R.id.btnVoterIdDetailsContinue)).setOnClickListener(this);
        voterDetailsInnerLayout = (LinearLayout) voterIdDetailsView.findViewById(com.galbevel.gotservices.R.id.llVoterDetailsInner);
        voterIdArrow = (ImageView) voterIdDetailsView.findViewById(com.galbevel.gotservices.R.id.voterIdViewArrow);
        ((RelativeLayout) voterIdDetailsView.findViewById(com.galbevel.gotservices.R.id.voterIdTxtRL)).setOnClickListener(clickListener);
        RtaFestTransferOfOwnership ownership = this;
        // Losing focus resolves the typed constituency to an id.
        constituencyTextView.setOnFocusChangeListener((focusedView, hasFocus) -> ownership.onConstituencyFocusChange(focusedView, hasFocus));

        // Aadhaar details
        aadhaarTitleTextView = (CustomTextView) (aadhaarDetailsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.aadhaarIdDetailsLL))
                .findViewById(com.galbevel.gotservices.R.id.titleAadhaarIdTV);
        aadhaarIdArrow = (ImageView) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.aadhaarIdViewArrow);
        aadhaarInnerLayout = (LinearLayout) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.llAadhaarDetailsInner);
        aadhaarConsentCheckBox = (CheckBox) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.aadhaarConsentCheckBox);
        aadhaarLayout = (LinearLayout) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.aadhaarLL);
        aadhaarNumberEditText = (CustomTextInputEditText) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.aadhaarNumberET);
        enterOtpLayout = (LinearLayout) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.llenterotp);
        aadhaarNumberInputLayout = (TextInputLayout) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.aadhaarNumIL);
        sendOtpButton = (Button) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.tv_send_otp);
        aadhaarOtpNoteTextView = (CustomTextView) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.tv_aadhaarotp_note);
        userAadhaarInputLayout = (TextInputLayout) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.userAadhaarIL);
        otpEditText = (OTPEditText) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.otpEdiText);
        remainingSecsTextView = (CustomTextView) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.remainigSecsTV);
        resendOtpTextView = (CustomTextView) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.tv_resend_otp);
        confirmOtpTextView = (CustomTextView) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.tv_confirm_otp);
        serviceNoteTextView = (CustomTextView) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.tv_service_note);
        (aadhaarContinueButton = (Button) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.btnAadhaarIdDetailsContinue))
                .setOnClickListener(this);
        // Send OTP and confirm OTP are wired to onClick.
        sendOtpButton.setOnClickListener(this);
        confirmOtpTextView.setOnClickListener(this);
        ((RelativeLayout) aadhaarDetailsView.findViewById(com.galbevel.gotservices.R.id.aadhaarIdTxtRL)).setOnClickListener(this);

        // Buyer address details
        (buyerAddressHeader = (RelativeLayout) (buyerAddressDetailsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.buyerAddressDetailsView))
                .findViewById(com.galbevel.gotservices.R.id.buyerAddressDetailsTxtRL)).setOnClickListener(this);
        buyerAddressArrow = (ImageView) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.buyerAddressDetailsViewArrow);
        buyerAddressInnerLayout = (LinearLayout) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.buyerAddressDetailsViewInner);
        buyerDistrictSpinner = (Spinner) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.buyerAddressDistrictSpinner);
        ((TextView) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.buyerAddressNoteTV))
                .setText(HtmlCompat.fromHtml(this.activity.getString(com.galbevel.gotservices.R.string.buyer_address_note), 0));
        (buyerDistrictEditText = (EditText) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.etBuyerDistrictTypeChange))
                .setOnClickListener(clickListener);
        buyerNationalitySpinner = (Spinner) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.buyerNationalitySpinner);
        buyerMandalSpinner = (Spinner) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.buyerAddressMandalSpinner);
        (buyerNationalityEditText = (EditText) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.buyerNationalityET)).setOnClickListener(clickListener);
        ownershipEffectiveFromEditText = (EditText) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.towEffectiveFromET);
        (buyerMandalEditText = (EditText) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.etBuyerMandalTypeChange)).setOnClickListener(clickListener);
        this.address1EditText = (EditText) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.address1ET);
        address2EditText = (EditText) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.address2ET);
        address3EditText = (EditText) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.address3ET);
        cityEditText = (EditText) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.cityET);
        pincodeEditText = (EditText) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.pincodeET);
        (buyerAddressContinueButton = (Button) buyerAddressDetailsView.findViewById(com.galbevel.gotservices.R.id.buyerAddressDetailsProceedButton))
                .setOnClickListener(this);
        // Done on the pin-code field runs the address continue button.
        pincodeEditText.setOnEditorActionListener((editorView, actionId, event) -> ownership.onPincodeEditorAction(editorView, actionId, event));

        // Upload proofs
        (uploadDocContinueButton = (Button) (uploadProofsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.uploadProofsView))
                .findViewById(com.galbevel.gotservices.R.id.uploadDocContinueButton))
                .setText(this.activity.getString(com.galbevel.gotservices.R.string.proceed));
        uploadDocContinueButton.setOnClickListener(this);
        proofsInnerLayout = (LinearLayout) uploadProofsView.findViewById(com.galbevel.gotservices.R.id.llProofsLayoutInner);
        uploadProofsArrow = (ImageView) uploadProofsView.findViewById(com.galbevel.gotservices.R.id.uploadProofsViewArrow);
        (uploadProofsHeader = (RelativeLayout) uploadProofsView.findViewById(com.galbevel.gotservices.R.id.uploadProofsTxtRL))
                .setOnClickListener(this);
        ((TextView) uploadProofsView.findViewById(com.galbevel.gotservices.R.id.supportingDocsTV)).setOnClickListener(this);

        // Consent
        ((TextView) (this.consentView = this.rootView.findViewById(com.galbevel.gotservices.R.id.consentView))
                .findViewById(com.galbevel.gotservices.R.id.tvConcent))
                .setText(HtmlCompat.fromHtml(this.activity.getString(com.galbevel.gotservices.R.string.rta_fest_consent), 0));
        consentCheckBox = (CheckBox) this.consentView.findViewById(com.galbevel.gotservices.R.id.cbConcent);
        (consentContinueButton = (Button) this.consentView.findViewById(com.galbevel.gotservices.R.id.consentContinueButton))
                .setOnClickListener(clickListener);

        // Signature
        signatureInnerLayout = (LinearLayout) (signatureDetailsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.signatureDetailsView))
                .findViewById(com.galbevel.gotservices.R.id.llSignatureDetailsInner);
        (signatureButton = (Button) signatureDetailsView.findViewById(com.galbevel.gotservices.R.id.btnSignature)).setOnClickListener(clickListener);
        (signatureContinueButton = (Button) signatureDetailsView.findViewById(com.galbevel.gotservices.R.id.btnSignatureContinue)).setOnClickListener(this);
        signatureImageView = (ImageView) signatureDetailsView.findViewById(com.galbevel.gotservices.R.id.ivSignature);
        signatureArrow = (ImageView) signatureDetailsView.findViewById(com.galbevel.gotservices.R.id.signatureViewArrow);
        clickSignatureTextView = (TextView) signatureDetailsView.findViewById(com.galbevel.gotservices.R.id.tvClickSignature);
        (signatureHeader = (RelativeLayout) signatureDetailsView.findViewById(com.galbevel.gotservices.R.id.signatureTxtRL)).setOnClickListener(this);

        // Payment details
        paymentDetailsLayout = (LinearLayout) (paymentDetailsView = this.rootView.findViewById(com.galbevel.gotservices.R.id.paymentDetailsView))
                .findViewById(com.galbevel.gotservices.R.id.paymentDetailsLayout);
        paymentDetailsInnerLayout = (LinearLayout) paymentDetailsView.findViewById(com.galbevel.gotservices.R.id.llPaymentDetailsInner);
        paymentDetailsArrow = (ImageView) paymentDetailsView.findViewById(com.galbevel.gotservices.R.id.paymentDetailsViewArrow);
        ((RelativeLayout) paymentDetailsView.findViewById(com.galbevel.gotservices.R.id.paymentDetailsTxtRL)).setOnClickListener(this);
        ((Button) paymentDetailsView.findViewById(com.galbevel.gotservices.R.id.proceedToPayButton)).setOnClickListener(this);
        // populateExistingDetails draws the upload slots into this layout.
        proofsLayout = (LinearLayout) uploadProofsView.findViewById(com.galbevel.gotservices.R.id.proofsLayout);
        // The merged pieces name the same views differently: point their names at the views found above.
        buyerSellerDetailsRow = buyerSellerHeader; buyerSellerDetailsInner = buyerSellerInnerLayout;
        // applicantPhotoSection is the vehicle section, not a photo section; both the seller path
        // and the owner-types path reveal it.
        applicantPhotoSection = vehicleDetailsView; validationLayout = vehicleDetailsInnerLayout; pucArrow = vehicleDetailsArrow;
        vehicleDetailsTab = vehicleDetailsHeader; vehicleContinueButton = vehicleDetailsContinueButton;
        // idProofInputLayout is the chassis layout, so the id-proof check in isFormValid is in
        // fact the chassis check.
        vehicleRegNo = etRtaNum = vehicleNoEditText; chassisNoField = chassisNoEditText; idProofInputLayout = chassisNoInputLayout;
        optionalFieldLayout = sellerRefNoInputLayout; optionalEditText = sellerRefNoEditText;
        companyOwnerLayout = ownerTypeInputLayout; ownerTypeField = ownerTypeEditText;
        applicantSection = applicantList = applicantDetailsView = sellerApplicantView; applicantInner = applicantInnerLayout;
        applicantDetailsTab = applicantHeader; applicantNameLayout = applicantNameInputLayout; applicantNameField = applicantNameEditText;
        applicantFatherNameLayout = applicantFatherNameInputLayout; applicantFatherNameField = applicantFatherNameEditText;
        ownerNameInputLayout = sellerMobileInputLayout; phoneNumber = sellerMobileEditText;
        buyerMobileLayout = buyerMobileInputLayout; buyerMobileField = buyerMobileEditText; dobContainer = dobLayout;
        etAge = dobDayEditText; etApplicantMonth = dobMonthEditText; etApplicantYear = dobYearEditText;
        dateOfSaleDay = etdateOfSaleDay = saleDayEditText; dateOfSaleMonth = etDateOfSaleMonth = saleMonthEditText;
        dateOfSaleYear = etDateOfSaleYear = saleYearEditText;
        // captureRootLayout and assemblyRelativeLayout are both the capture header, so clicking
        // either one toggles the capture section.
        applicantPanel = faceCaptureView = captureView; captureRootLayout = assemblyRelativeLayout = captureHeader;
        captureInner = captureInnerLayout; captureHintText = imageUploadTextView; capturedImageView = profileImageView;
        submitButton = captureProceedButton;
        // aadhaarSection and categoryDetailsView are the user-details section that lists the
        // verified record.
        aadhaarSection = categoryDetailsView = userDetailsView; aadhaarLayout2 = idProofLayout = userDetailsInnerLayout;
        capturedImageView2 = userDetailsArrow; userDetailsTab = userDetailsHeader; continueButton = userDetailsProceedButton;
        buyerFormLayout = userDetailsLayout; buyerSellerTitleTextView = userDetailsTitleTextView; ownershipRadioGroup = additionalRadioGroup;
        buyerApplicantDetailsView = buyerApplicantView; sectionApplicantDetails = applicantSection2 = buyerDetailsInnerLayout;
        imgErrorApplicantForm = applicantErrorIcon = buyerDetailsArrow; addressLayout2 = buyerDetailsHeader;
        buyerContinueButton = buyerDetailsContinueButton; spBuyerIDProof = buyerIdProofSpinner;
        buyerIdProofLayout = buyerIdProofInputLayout; etApplicantIDProof = buyerIdProofField = buyerIdProofEditText;
        buyerIdNumberLayout = buyerIdNumberInputLayout; etApplicantIDNumber = buyerIdNumberField = buyerIdNumberEditText;
        // Despite their names, etApplicantAadhaar is the display-name field and
        // buyerAddressInputLayout is the name layout.
        etApplicantAadhaar = buyerDisplayNameEditText; buyerAddressInputLayout = buyerNameInputLayout;
        etApplicantName = applicantName = buyerNameEditText; tilApplicantSurname = buyerSurnameInputLayout;
        etApplicantSurname = buyerSurnameField = buyerSurnameEditText;
        buyerFatherNameLayout = buyerFatherNameInputLayout; etRelationName = applicantSurname = buyerFatherNameEditText;
        buyerDobIcon = buyerDobCalendarIcon; buyerDobText = buyerDobTextView;
        etDobDay = buyerDobDayEditText; etDobMonth = buyerDobMonthEditText; etDobYear = buyerDobYearEditText;
        buttonLayout = genderTypeLayout; genderSpinner = genderTypeSpinner; etAdditional = extraDetailsField = genderTypeEditText;
        companyNameLabel = (TextView) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.companyNameNoteTV);
        assemblyLayout = voterIdDetailsView; applicantLayout = voterDetailsInnerLayout; deleteIcon = voterIdArrow;
        // voterIdField and epicNoField are the same field, sent as "epicno".
        voterIdField = epicNoField = voterIdEditText; autoCompleteView = constituencyTextView; declarationCheckBox = voterConsentCheckBox;
        aadhaarIdDetailsView = aadhaarDetailsView; aadhaarDetailsInner = aadhaarInnerLayout; aadhaarIcon = aadhaarIdArrow;
        aadhaarEdit = etBuyerAadhar = (CustomTextInputEditText) aadhaarNumberEditText; chkAadhaarConsent = aadhaarConsentCheck = aadhaarConsentCheckBox;
        otpVerifyButton = sendOtpButton; otpLayout = enterOtpLayout; confirmOtpText = confirmOtpTextView; etOtp = otpEditText;
        documentTitleTextView = aadhaarOtpNoteTextView;
        addressLayout = buyerAddressInnerLayout; imgErrorAddress = addressErrorIcon = buyerAddressArrow; buyerAddressRow = buyerAddressHeader;
        districtSpinner = buyerDistrictSpinner; etDistrict = buyerDistrictField = buyerDistrictEditText;
        etMandal = buyerMandalField = buyerMandalEditText; buyerNationalityField = buyerNationalityEditText;
        etAddressLine1 = addressLine1 = address1EditText; etAddressLine2 = addressLine2 = address2EditText;
        // aadhaarNumberField is the city field.
        etAddressLine3 = addressLine3 = address3EditText; etCity = aadhaarNumberField = cityEditText; etPinCode = pinCode = pincodeEditText;
        // gstEditText and effectiveDateEditText both name the ownership-effective-from field that
        // receives "wef".
        gstEditText = effectiveDateEditText = ownershipEffectiveFromEditText;
        // buyerView is the permit section, and permitTab and faceResultLayout are its inner
        // layout.
        buyerView = permitDetailsView; permitTab = faceResultLayout = permitDetailsInnerLayout; arrowIcon = permitDetailsArrow;
        buyerSectionLayout2 = permitDetailsHeader; pucDocNo = pucDocNoEditText; insuranceDocNo = insuranceDocNoEditText;
        insuranceCompanyEditText = insuranceCompanyNameEditText;
        pucValidityFromDay = etPucValidityFromDay = pucFromDayEditText; pucValidityFromMonth = etPucValidityFromMonth = pucFromMonthEditText;
        pucValidityFromYear = etPucValidityFromYear = pucFromYearEditText; faceMatchIcon = pucFromCalendarIcon;
        pucValidityToDay = etPucValidityToDay = pucToDayEditText; pucValidityToMonth = etPucValidityToMonth = pucToMonthEditText;
        pucValidityToYear = etPucValidityToYear = pucToYearEditText; nameIcon = pucToCalendarIcon;
        insuranceFromDay = etInsuranceFromDay = insuranceFromDayEditText; insuranceFromMonth = etInsuranceFromMonth = insuranceFromMonthEditText;
        insuranceFromYear = etInsuranceFromYear = insuranceFromYearEditText; imgIconInsuranceFrom = insuranceFromCalendarIcon;
        insuranceToDay = etInsuranceToDay = insuranceToDayEditText; insuranceToMonth = etInsuranceToMonth = insuranceToMonthEditText;
        insuranceToYear = etInsuranceToYear = insuranceToYearEditText; imgIconInsuranceTo = insuranceToCalendarIcon;
        // faceResultView is the upload-proofs section. Its visibility decides in onStateChanged
        // whether a completed upload triggers the submission.
        uploadDocumentsView = faceResultView = uploadProofsView; proofsLayoutInner = proofsInnerLayout; chassisArrow = uploadProofsArrow;
        captureButton2 = uploadDocContinueButton; ownerNameLayout = uploadProofsHeader;
        consentSection = consentView; consentButton = consentContinueButton;
        buyerDetailsSection = updateDetailsView; contactLayout = updateDetailsInnerLayout; buyerArrow = updateDetailsArrow;
        consentSectionLayout = updateDetailsHeader; companyNameLayout = updateNameInputLayout; migFirstName = updateNameEditText;
        alternateMobileLayout = updateSurnameInputLayout; alternateMobileField = updateSurnameEditText;
        migDisplayName = updateDisplayNameEditText; update_district = updateDistrictSpinner; update_mandal = updateMandalSpinner;
        // buyerAddressEditText and ownerEmailField are the update district and mandal fields.
        buyerAddressEditText = updateDistrictEditText; ownerEmailField = updateMandalEditText;
        signatureView = signatureDetailsView; expandableLayoutOne = signatureInnerLayout; checkIcon = signatureArrow;
        // livenessButton is the signature continue button, and continueButton2 is the signature
        // button.
        signatureImage = signatureImageView; continueButton2 = signatureButton; livenessButton = signatureContinueButton;
        faceMatchTextView = clickSignatureTextView;
        addressView = paymentDetailsView; editIcon = paymentDetailsArrow; detailsLayout = paymentDetailsInnerLayout;
        formRootView = this.rootView;
        // The arguments give the sub-service id and title. The title is also the service name used
        // for analytics and the payment screen.
        if (getArguments() != null) {
            subServiceId = getArguments().getInt("subServiceID", 0);
            serviceName = serviceTitle = getArguments().getString("serviceTitle");
            // fragmentId holds the sub-service name looked up from the id.
            fragmentId = subServiceName = Utils.getRtaFestSubServiceBasedOnSubServiceId(this.activity, subServiceId);
            ((TextView) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.titlePermitDetailsTV))
                    .setText(this.activity.getString(com.galbevel.gotservices.R.string.registration_details));
        }
        this.activity.createPrequisitesAndDescriptionLayout(this.rootView, this, subServiceId, subServiceName, true);
        this.activity.validateRtaUsers(this);
        return this.rootView;
    }


    /**
     * Handles a picked date. The 0-based month gets 1 added, and day and month are zero-padded, so
     * month index 2 and day 7 give "07/03/" followed by the year. Birth and sale dates go to
     * printDifference with today's date; validity dates are written straight into their fields.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Today's date is formatted and parsed back, which gives midnight of today.
        String aadharDobString = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String day = "";
        String monthStr = "";
        String finalDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        month = month + 1;
        day = "" + dayOfMonth;
        monthStr = "" + month;
        if (month < 10)
            monthStr = "0" + monthStr;
        if (dayOfMonth < 10)
            day = "0" + day;

        finalDate = day + "/" + monthStr + "/" + year;

        try {
            Date date1 = sdf.parse(aadharDobString);
            Date date2 = sdf.parse(finalDate);
            // Only "dob" and "dateOfSale" go through printDifference.
            if (date1 != null && date2 != null &&
                    (currentDateField.equalsIgnoreCase("dob")
                            || currentDateField.equalsIgnoreCase("dateOfSale"))) {
                printDifference(date2, date1, finalDate);
            } else {
                switch (currentDateField) {
                    case "pucValidityFrom":
                        pucValidityFromDay.setText(finalDate.split("/")[0]);
                        pucValidityFromMonth.setText(finalDate.split("/")[1]);
                        pucValidityFromYear.setText(finalDate.split("/")[2]);
                        break;
                    case "pucValidityTo":
                        pucValidityToDay.setText(finalDate.split("/")[0]);
                        pucValidityToMonth.setText(finalDate.split("/")[1]);
                        pucValidityToYear.setText(finalDate.split("/")[2]);
                        break;
                    case "insuranceValidityFrom":
                        insuranceFromDay.setText(finalDate.split("/")[0]);
                        insuranceFromMonth.setText(finalDate.split("/")[1]);
                        insuranceFromYear.setText(finalDate.split("/")[2]);
                        break;
                    case "insuranceValidityTo":
                        insuranceToDay.setText(finalDate.split("/")[0]);
                        insuranceToMonth.setText(finalDate.split("/")[1]);
                        insuranceToYear.setText(finalDate.split("/")[2]);
                        break;
                }
            }

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Errors for the service-availability check (501) go through showResDescMsg with true; errors
     * for other requests are shown as toasts.
     */
    @Override
    public void onError(String error, int requestCode) {
        try {
            if (requestCode == 501) {
                appFolio.showResDescMsg(error, true);
            } else {
                appFolio.showToast(appFolio, error);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFinish(Object jsonObject, int requestCode) {
        // Receives every reply from the HTTP tasks and switches on its request code. A null reply
        // is ignored, and parsing or handling errors are logged. Most cases treat resCode "000" as
        // success and otherwise show "resDesc".
        if (jsonObject == null) return;
        try {
            JSONObject jsonObj = new JSONObject(jsonObject.toString());
            switch (requestCode) {
                // Send-OTP reply: stores the reply for its transaction, locks the number, the
                // consent box and the send button, and opens the OTP entry.
                case 370: {
                    TraceUtils.logE(className, "Send OTP: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        ownerDetailsJson = jsonObj;
                        Toast.makeText(getContext(), "OTP has sent to your Aadhaar registered mobile number.Please enter 6 digit OTP here to perform KYC authentication ", Toast.LENGTH_LONG).show();
                        aadhaarEdit.setEnabled(false);
                        otpVerifyButton.setEnabled(false);
                        otpVerifyButton.setBackgroundColor(appFolio.getColor(R.color.grey));
                        otpVerifyButton.setText("OTP Sent");
                        aadhaarConsentCheck.setEnabled(false);
                        otpLayout.setVisibility(View.VISIBLE);
                        otpEditText.requestFocus();
                        showKeyboard(otpEditText);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                }
                break;
                // Verify-OTP reply: stores the decoded Aadhaar data, locks the Aadhaar inputs and
                // shows the Aadhaar continue button.
                case 369: {
                    TraceUtils.logE(className, "Verify OTP: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        buyerDetailsJson = jsonObj;
                        // buyerDetailsJson is already stored at this point. If "decodedData" is
                        // missing, this line throws, and none of the following view changes
                        // happen.
                        Utils.getString(jsonObj.getJSONObject("decodedData"), "aadhaarnumber");
                        Toast.makeText(getContext(), "OTP Verified Successfully! Click on Proceed button to process further", Toast.LENGTH_LONG).show();
                        aadhaarConsentCheck.setEnabled(false);
                        aadhaarEdit.setEnabled(false);
                        confirmOtpText.setEnabled(false);
                        confirmOtpText.setBackgroundColor(appFolio.getColor(R.color.grey));
                        confirmOtpText.setText("Verified");
                        otpVerifyButton.setText("Verified");
                        otpEditText.setEnabled(false);
                        otpLayout.setVisibility(View.GONE);
                        aadhaarContinueButton.setVisibility(View.VISIBLE);
                        documentTitleTextView.setVisibility(View.GONE);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                }
                break;
                // Mandal list for the buyer district picked in selectedPosition.
                case 504:
                    TraceUtils.logE(className, "Mandal list: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        // this.mandalList is the field; the local list of names below shadows its
                        // name.
                        this.mandalList = jsonObj.optJSONArray("mandals");
                        List<String> mandalList = Utils.getStringListFromJson(jsonObj.optJSONArray("mandals"), "name");
                        mandalList.add(0, appFolio.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(appFolio, buyerMandalSpinner, mandalList);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                // Service-availability reply: success does nothing. Otherwise the block is logged
                // and its message shown with the extra flag.
                case 501: {
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode")))
                        return;
                    Utils.logServiceBlockToFirebase(appFolio, serviceName);
                    appFolio.showResDescMsg(jsonObj, "resDesc", true);
                    break;
                }
                // Owner types and nationalities for the buyer path. Success locks the role and
                // shows the vehicle section, with the seller reference and owner type shown and
                // the chassis hidden.
                case 1008: {
                    TraceUtils.logE(className, "OwnerTypes & Nationality Details: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        this.ownershipList = ownerTypeList = jsonObj.optJSONArray("ownertypes");
                        nationalities = jsonObj.optJSONArray("nationality");
                        List<String> ownershipList = Utils.getStringListFromJson(ownerTypeList, "name");
                        ownershipList.add(0, appFolio.getString(R.string.ownership_type));
                        Utils.setSpinnerValues(appFolio, ownerTypeSpinner, ownershipList);
                        List<String> nationalityList = Utils.getStringListFromJson(nationalities, "name");
                        nationalityList.add(0, appFolio.getString(R.string.select_nationality_rta));
                        Utils.setSpinnerValues(appFolio, buyerNationalitySpinner, nationalityList);
                        buyerSellerDetailsRow.callOnClick();
                        disableRadioGroup(buyerSellerRadioGroup);
                        buyerSellerContinueButton.setVisibility(View.GONE);
                        applicantPhotoSection.setVisibility(View.VISIBLE);
                        optionalFieldLayout.setVisibility(View.VISIBLE);
                        idProofInputLayout.setVisibility(View.GONE);
                        companyOwnerLayout.setVisibility(View.VISIBLE);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                }
                break;
                // Verification reply, shared by the seller and buyer requests. Success stores the
                // record, reads "legacymig", builds the company, district and mandal lists from
                // parallel arrays and shows the authentication popup.
                case 1002: {
                    TraceUtils.logE("Ref Response", jsonObject.toString());
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        // Both field names point to the same reply.
                        vehicle_details_obj1 = vehicleDetails = jsonObj;
                        aadhaarContinueButton.setVisibility(View.GONE);
                        documentTitleTextView.setVisibility(View.GONE);
                        if(jsonObj.has("legacymig") &&
                                !jsonObj.isNull("legacymig")&&
                                !TextUtils.isEmpty(jsonObj.optString("legacymig"))){
                            faceMatchFlag = jsonObj.optString("legacymig");
                        }
                        if (vehicleDetails.has("inscompid") &&
                                !vehicleDetails.isNull("inscompid") &&
                                vehicleDetails.has("inscompdesc") &&
                                !vehicleDetails.isNull("inscompdesc")) {
                            // The id and description arrays are read index by index, so they must
                            // have the same length.
                            for (int i = 0; i < vehicleDetails.getJSONArray("inscompid").length(); i++) {
                                JSONObject companyObj = new JSONObject();
                                companyObj.put("name", vehicleDetails.getJSONArray("inscompdesc").get(i));
                                companyObj.put("id", vehicleDetails.getJSONArray("inscompid").get(i));
                                insuranceCompanies.put(companyObj);
                            }
                        }

                        if (vehicleDetails.has("distcdlist") &&
                                !vehicleDetails.isNull("distcdlist") &&
                                vehicleDetails.has("distdescriptionlist") &&
                                !vehicleDetails.isNull("distdescriptionlist")) {
                            distArray = new JSONArray();
                            for (int i = 0; i < vehicleDetails.getJSONArray("distcdlist").length(); i++) {
                                JSONObject companyObj = new JSONObject();
                                companyObj.put("name", vehicleDetails.getJSONArray("distdescriptionlist").get(i));
                                companyObj.put("code", vehicleDetails.getJSONArray("distcdlist").get(i));
                                distArray.put(companyObj);
                            }
                            // the owner's district to update (an older record) is picked from this list
                            List<String> districtNames = Utils.getStringListFromJson(distArray, "name");
                            districtNames.add(0, appFolio.getString(R.string.select_district));
                            // The update district picker is filled here. The buyer district picker
                            // is filled by the district reply (502).
                            Utils.setSpinnerValues(appFolio, update_district, districtNames);
                        }

                        if (vehicleDetails.has("mandalcdlist") &&
                                !vehicleDetails.isNull("mandalcdlist") &&
                                vehicleDetails.has("mandaldescriptionlist") &&
                                !vehicleDetails.isNull("mandaldescriptionlist")) {
                            mandalList = new JSONArray();
                            for (int i = 0; i < vehicleDetails.getJSONArray("mandalcdlist").length(); i++) {
                                JSONObject companyObj = new JSONObject();
                                companyObj.put("name", vehicleDetails.getJSONArray("mandaldescriptionlist").get(i));
                                companyObj.put("code", vehicleDetails.getJSONArray("mandalcdlist").get(i));
                                mandalList.put(companyObj);
                            }
                        }

                        TextView ownerLabel = applicantPanel.findViewById(R.id.titleCapture);
                        ownerLabel.setText(appFolio.getString(R.string.captured_selfie));
                        showAuthenticationSuccess();
                    } else {
                        // On failure, any open message dialog is removed before the new one is
                        // shown.
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog messageDialog =
                                MessageDialog.newInstance(appFolio.getString(R.string.message),"",
                                        appFolio.getResDescMsg(jsonObj, "resDesc"));
                        FragmentManager fragmentManager = appFolio.getSupportFragmentManager();
                        messageDialog.show(fragmentManager, "msgDetailDialog");
                    }
                    break;
                }
                // Buyer-check reply. Success collapses the buyer section. With
                // "failed_count_exceeded", a new session starts and the message is shown;
                // otherwise the fields are locked, the flags stored and the capture section shown.
                // A failed check also starts a new session.
                case 1003: {
                    TraceUtils.logE(className, "Seller Details: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        buyerContinueButton.setVisibility(View.GONE);
                        addressLayout2.callOnClick();
                        if (jsonObj.optBoolean("failed_count_exceeded")) {
                            sessionId = appFolio.generateSessionId();
                            appFolio.showResDescMsg(jsonObj.optString("resDesc"),true);
                        } else {
                            disableFormFields();
                            constituencyFlag = jsonObj.optString("requiredVehicleId");
                            aadharSessionId = jsonObj.optString("requestId");
                            buyerContinueButton.setVisibility(View.GONE);
                            addressLayout2.callOnClick();
                            applicantPanel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sessionId = appFolio.generateSessionId();
                        appFolio.showResDescMsg(jsonObj, "resDesc");

                    }
                    break;
                }
                // Seller verification result: only its message is shown, marked as success when
                // resCode is "000".
                case 1011: {
                    TraceUtils.logE(className, "Seller Details: " + jsonObject);
                    appFolio.showResDescMsg(jsonObj.optString("resDesc"),
                            "000".equalsIgnoreCase(jsonObj.optString("resCode")));
                    break;
                }
                // Liveness reply. "txnstatus" "SUCCESS" with "status" "0" shows "errdesc" with an
                // edit-image button, and any other status shows the capture after 100 ms. Any
                // other txnstatus shows the same error dialog.
                case 1005: {
                    TraceUtils.logE(className, "Liveness Details: " + jsonObject);
                    if ("SUCCESS".equalsIgnoreCase(jsonObj.optString("txnstatus"))) {
                        if(jsonObj.optString("status").equals("0")){
                            MessageDialog messageDialog =
                                    MessageDialog.newInstance(appFolio.getString(R.string.message), "", jsonObj.optString("errdesc"), true, appFolio.getString(R.string.edit_image));
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        } else{
                            new Handler().postDelayed(() -> showCapturedImageDetails(jsonObj), 100);
                        }
                    } else {
                        MessageDialog messageDialog =
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", jsonObj.optString("errdesc"), true, appFolio.getString(R.string.edit_image));
                        FragmentManager fragmentManager = appFolio.getSupportFragmentManager();
                        messageDialog.show(fragmentManager, "msgDetailDialog");
                    }

                    break;
                }
                // Handled like 501, with a further flag passed to showResDescMsg.
                case 516: {
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        return;
                    }
                    Utils.logServiceBlockToFirebase(appFolio, serviceName);
                    appFolio.showResDescMsg(jsonObj, "resDesc", true, true);
                    break;
                }
                // Seller vehicle reply. The attempt limit stops here. Otherwise the flags and
                // entityCode are stored, the vehicle fields locked, the capture header clicked and
                // the applicant section shown; for company owners the labels change and the birth
                // date is hidden.
                case 1006: {
                    TraceUtils.logE(className, "Vehicle Details: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        if (jsonObj.optBoolean("failed_count_exceeded")) {
                            appFolio.showResDescMsg(jsonObj.optString("resDesc"),true);
                            return;
                        }
                        constituencyFlag = jsonObj.optString("requiredVehicleId");
                        aadharSessionId = jsonObj.optString("requestId");
                        vehicleContinueButton.setVisibility(View.GONE);
                        vehicleRegNo.setEnabled(false);
                        chassisNoField.setEnabled(false);
                        captureRootLayout.callOnClick();
                        entityCode = jsonObj.optString("entityCd");
                        applicantNameLayout.setHint(appFolio.getString(R.string.name_on_rc_book));
                        if (!entityCode.equalsIgnoreCase("INV") && !entityCode.equalsIgnoreCase("DIPL")) {
                            applicantFatherNameLayout.setHint(appFolio.getString(R.string.representative_name));
                            ownerNameInputLayout.setHint(appFolio.getString(R.string.representative_mobile_no));
                            dobContainer.setVisibility(View.GONE);
                        }
                        applicantSection.setVisibility(View.VISIBLE);
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                }
                // Fee reply for the buyer: hides the signature button and its text, shows the
                // payment section and rebuilds the fee rows from "items".
                case 1007: {
                    TraceUtils.logE(className, "ServiceCharges: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        permitTab.callOnClick();
                        faceMatchTextView.setVisibility(View.GONE);
                        continueButton2.setVisibility(View.GONE);
                        addressView.setVisibility(View.VISIBLE);
                        setOwnerListVisibility(View.GONE);
                        buyerList = jsonObj.optJSONArray("items");
                        populateFeeDetails();
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                }
                // Constituency list reply: loads the suggestions and makes the same view changes
                // as the cached branch in handleClick.
                case 10004: {
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        JSONArray assemblyArray =
                                Utils.getJsonArray(jsonObj.optString("lstassemblies"));
                        // assembliesArray takes the parsed value even when it is null.
                        assembliesArray = assemblyArray;
                        if (assemblyArray != null) {
                            setupSearchSuggestions(assemblyArray);
                        }
                        captureButton.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                        aadhaarIdDetailsView.setVisibility(View.VISIBLE);
                        assemblyLayout.setVisibility(View.GONE);
                        assemblyRelativeLayout.callOnClick();
                        TextView ownerLabel = applicantPanel.findViewById(R.id.titleCapture);
                        ownerLabel.setText(appFolio.getString(R.string.captured_selfie));
                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                }
                // District reply for the buyer address: fills the district picker, shows "wef"
                // locked and opens the address section.
                case 502: {
                    TraceUtils.logE(className, "District list: " + jsonObject);
                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        // The buyer's district picker and its codes read this list (distArray).
                        distArray = jsonObj.optJSONArray("districts");
                        List<String> districtList = Utils.getStringListFromJson(distArray, "name");
                        districtList.add(0, appFolio.getString(R.string.select_district));
                        Utils.setSpinnerValues(appFolio, districtSpinner, districtList);
                        effectiveDateEditText.setText(vehicleDetails.optString("wef"));
                        effectiveDateEditText.setEnabled(false);
                        buyerAddressDetailsView.setVisibility(View.VISIBLE);

                    } else {
                        appFolio.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                }

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * When the fragment is shown again, it tells the host the same fragment id and service name as
     * in onViewCreated.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(fragmentId, serviceName, false);
        }
    }


    /**
     * Stores the coordinates and starts the liveness capture chosen by "liveness_sdk": "S" (the
     * default) starts ActiveLiveliness, and anything else starts HyperSnap. Errors are logged.
     */
    @Override
    public void onLocationChange(double latitude, double longitude, double altitude, Object object) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            TraceUtils.logE("latLong1", longitude + "--" + longitude);
            if("S".equalsIgnoreCase(apiDao.getString("liveness_sdk","S"))){
                startLiveness();
            } else {
                startFaceLiveness();
            }
        } catch (Exception e) {
            TraceUtils.logE("Log", "" + e);
        }
    }

    @Override
    public void onLocationFailed(Object object) {

    }

    /**
     * Each of the two requests here asks for one storage permission, so only the first result is
     * read. Granted opens the signature screen; denied shows the settings dialog. Other request
     * codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionsAccepted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                permissionsAccepted = false;
                break;
            }
        }

        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchSignatureCapture();
                } else {
                    showPermissionDeniedDialog();
                }
            }
            break;
            case 8002:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchSignatureCapture();
                } else {
                    showPermissionDeniedDialog();
                }
                break;
        }
    }

    /**
     * A signature file that does not exist is ignored. Otherwise the file is uploaded, the bitmap
     * is rescaled to the contact_detail_row_width height at its own width and shown, and the
     * continue button is revealed.
     */
    @Override
    public void onSavedSignature(File file, Bitmap bitmap) {
        if (file.exists()) {
            signatureFile = file;
            uploadSignature();
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                    (int) appFolio.getResources().getDimension(R.dimen.contact_detail_row_width), true);
            signatureImage.setImageBitmap(bitmap);
            signatureImage.setVisibility(View.VISIBLE);
            livenessButton.setVisibility(View.VISIBLE);
            // For the listed sub-services, the click text and the signature button are hidden
            // after a save.
            if(fragmentId.equals(appFolio.getString(R.string.nllfell))
                    || fragmentId.equals(appFolio.getString(R.string.nllfedl))
                    || fragmentId.equals(appFolio.getString(R.string.nllanvdl))
                    ||  fragmentId.equals(appFolio.getString(R.string.rod))
                    || fragmentId.equals(appFolio.getString(R.string.change_address_dl))
                    || fragmentId.equals(appFolio.getString(R.string.issue_of_hazardous))){
                faceMatchTextView.setVisibility(View.GONE);
                continueButton2.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Upload progress callback. Only completed uploads count, and none after a cancel
     * (requestCancelled). A signature's id goes to selfieImagePath; any other upload's id goes to
     * dateFormatted.
     */
    @Override
    public void onStateChanged(UploadFile file){
        super.onStateChanged(file);
        TraceUtils.logE("uploaded File Digital Service",file.toString());
        if(file.isCompleted()&&!requestCancelled){
            dismissProgress();
            if(file.getFileUploadLabel().equals("usersignature")){
                selfieImagePath=file.getFileId();
            }else{
                dateFormatted=file.getFileId();
                // The profile image is uploaded before the upload-proofs section appears, so it
                // triggers the verification request. Document uploads made while that section is
                // shown do not.
                if(faceResultView.getVisibility()==View.GONE){
                    submitApplication();
                }
            }
        }
    }
    /**
     * Makes the birth-date fields focusable by touch, tells the host this fragment is shown and
     * logs the screen for analytics.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ageEditText.setFocusableInTouchMode(true);
        applicantMonthField.setFocusableInTouchMode(true);
        applicantYearField.setFocusableInTouchMode(true);
        altDobDay.setFocusableInTouchMode(true);
        altDobMonth.setFocusableInTouchMode(true);
        altDobYear.setFocusableInTouchMode(true);
        fragmentListener.onFragmentInteraction(fragmentId, serviceName, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceName);
    }



    /**
     * Rejects a picked date that is not before today. diff is endDate minus startDate in whole
     * days, truncated. A date picked yesterday gives 1 and fills its fields; today gives 0 and
     * shows the matching toast. onDateSet passes the picked date first and today second, and calls
     * this only for "dob" and "dateOfSale".
     */
    public void printDifference(Date startDate, Date endDate, String format) {
        long diff = endDate.getTime() - startDate.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        if(diffDays<=0){
            switch (currentDateField){
                case "addressChangedDate":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_valid_address_changed_date));
                    break;
                case "insuranceValidityFrom":
                    insuranceFromDay.setText("");
                    cityEditText.setText("");
                    insuranceFromYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.insurance_date_error));
                    break;
                case "insuranceValidityTo":
                    insuranceToDay.setText("");
                    insuranceToMonth.setText("");
                    insuranceToYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.permit_date_error));
                    break;
                case "pucValidityFrom":
                    pucValidityFromDay.setText("");
                    pucValidityFromMonth.setText("");
                    pucValidityFromYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.puc_date_error));
                    break;
                case "pucValidityTo":
                    pucValidityToDay.setText("");
                    pucValidityToMonth.setText("");
                    pucValidityToYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.puc_date_error));
                    break;
                case "dob":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
                    break;
                case "dateOfSale":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_valid_id_proof_no_replacable,appFolio.getString(R.string.date_of_sale)));
                    break;
            }
        }else{
            switch (currentDateField){
                case "insuranceValidityFrom":
                case "insuranceValidityTo":
                case "pucValidityFrom":
                case "pucValidityTo":
                case "addressChangedDate":
                    break;
                case "dob":
                    // The buyer's fields get the date while the buyer birth-date layout is shown;
                    // otherwise the seller's fields get it.
                    if(buyerDobLayout.getVisibility()==View.VISIBLE) {
                        altDobDay.setText(format.split("/")[0]);
                        altDobMonth.setText(format.split("/")[1]);
                        altDobYear.setText(format.split("/")[2]);
                    }else{
                        ageEditText.setText(format.split("/")[0]);
                        applicantMonthField.setText(format.split("/")[1]);
                        applicantYearField.setText(format.split("/")[2]);
                    }
                    break;
                case "dateOfSale":
                    dateOfSaleDay.setText(format.split("/")[0]);
                    dateOfSaleMonth.setText(format.split("/")[1]);
                    dateOfSaleYear.setText(format.split("/")[2]);
                    break;
            }

        }
    }
    /**
     * Picker result. The spinner is set to the chosen position, and each list is read at position
     * minus one because position 0 is the prompt.
     */
    @Override
    public void selectedPosition(Integer position, final Spinner key) {
        key.setSelection(position);
        try {
            switch (key.getId()) {
                case R.id.ownerTypeSpinner:
                    // Picking an owner type also sets entityCode. "DIPL" and "INV" get person
                    // labels; other codes get company labels with the company note shown.
                    ownerTypeField.setText(Utils.getString((JSONObject) Objects.requireNonNull(ownerTypeList).get(position - 1), "name"));
                    entityCode = Utils.getString((JSONObject) Objects.requireNonNull(ownerTypeList).get(position - 1), "code");
                    if (entityCode.equalsIgnoreCase("DIPL") || entityCode.equalsIgnoreCase("INV")) {
                        companyNameLabel.setVisibility(View.GONE);
                        buyerAddressInputLayout.setHint(appFolio.getString(R.string.name));
                        buyerNameInputLayout.setVisibility(View.VISIBLE);
                        buyerFatherNameLayout.setHint(appFolio.getString(R.string.fathers_name));
                        buyerDobText.setText(appFolio.getString(R.string.dob));
                    } else {
                        companyNameLabel.setVisibility(View.VISIBLE);
                        buyerAddressInputLayout.setHint(appFolio.getString(R.string.company_name));
                        buyerNameInputLayout.setVisibility(View.GONE);
                        buyerFatherNameLayout.setHint(appFolio.getString(R.string.representative_name));
                        buyerDobText.setText(appFolio.getString(R.string.representative_dob));
                    }
                    break;
                case R.id.insuranceCompanyNameSpinner:
                    insuranceCompanyEditText.setText(Utils.getString((JSONObject) insuranceCompanies.get(position - 1), "name"));
                    break;
                case R.id.buyerIdProofSpinner:
                    // Changing the id proof clears the number and its error, and a code of "NA"
                    // disables the number field.
                    buyerIdProofField.setText(Utils.getString((JSONObject) Objects.requireNonNull(buildIdProofArray()).get(position - 1), "name"));
                    buyerIdNumberField.setText("");
                    buyerIdNumberLayout.setError(null);
                    buyerIdNumberLayout.setEnabled(!Utils.getString((JSONObject) Objects.requireNonNull(buildIdProofArray()).get(position - 1), "id").equalsIgnoreCase("NA"));
                    break;
                case R.id.buyerAddressDistrictSpinner:
                    // Picking a buyer district clears the mandal and requests that district's
                    // mandals, which arrive as reply 504.
                    buyerDistrictField.setText(Utils.getString((JSONObject) distArray.get(position - 1), "name"));
                    buyerMandalField.setText("");
                    buyerMandalSpinner.setSelection(0);
                    appFolio.getRtaFestMandalDetailsForNewAddress(Utils.getString((JSONObject) distArray.get(position - 1), "code"), this);
                    break;
                case R.id.buyerNationalitySpinner:
                    buyerNationalityField.setText(Utils.getString((JSONObject) Objects.requireNonNull(nationalities).get(position - 1), "name"));
                    break;
                case R.id.buyerAddressMandalSpinner:
                    buyerMandalField.setText(Utils.getString((JSONObject) mandalList.get(position - 1), "name"));
                    break;
                case R.id.updateMandalSpinner:
                    ownerEmailField.setText(Utils.getString((JSONObject) mandalList.get(position - 1), "name"));
                    break;
                case R.id.updateDistrictSpinner:
                    // Picking an update district clears the mandal field.
                    buyerAddressEditText.setText(Utils.getString((JSONObject) distArray.get(position - 1), "name"));
                    ownerEmailField.setText("");
                    updateMandalSpinner.setSelection(0);
                    // The update mandal spinner is filled, after its prompt, with the mandals of the
                    // record's answer once a district is picked.
                    List<String> mandalNames = Utils.getStringListFromJson(mandalList, "name");
                    mandalNames.add(0, appFolio.getString(R.string.select_mandal));
                    Utils.setSpinnerValues(appFolio, updateMandalSpinner, mandalNames);

                    break;
                case R.id.genderTypeSpinner:
                    extraDetailsField.setText(Utils.getString((JSONObject) Objects.requireNonNull(buildGenderArray()).get(position - 1), "name"));
                    break;
                default:
                    break;
            }
        }catch(Exception ex){
            TraceUtils.logException(ex);
        }
    }
    /**
     * Routes the field's editor actions to onLicenceEditorAction.
     */
    public void setOnEditorActionListner(final EditText editText){
        editText.setOnEditorActionListener((v, actionId, event) -> onLicenceEditorAction(editText, v, actionId, event));
    }
    /**
     * Opens the confirmation dialog with this fragment as its parent. onClick handles the dialog's
     * continueSubmitTV and verifyTV ids.
     */
    public void showConfirmationDialog(){
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }
}
