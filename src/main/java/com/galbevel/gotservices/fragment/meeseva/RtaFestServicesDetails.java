package com.galbevel.gotservices.fragment.meeseva;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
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
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.dto.UploadFile;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import com.galbevel.gotservices.adapter.PlaceSearchAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import com.galbevel.gotservices.service.LocationAPI;
import com.galbevel.gotservices.utils.Verhoeff;
import java.util.Calendar;
import org.jetbrains.annotations.NotNull;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.PopupWindow;
import androidx.appcompat.widget.AppCompatEditText;
import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.activities.HVFaceActivity;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import evmevel.activeliveliness.android.ActiveLiveliness;
import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel;
import evmevel.activeliveliness.android.utils.DetectionMethods;
import evmevel.activeliveliness.android.utils.LivelinessCommunicator;
import com.galbevel.gotservices.dto.PaymentValues;
import java.util.Iterator;
import java.text.SimpleDateFormat;
import android.Manifest;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.os.Bundle;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import com.galbevel.gotservices.fragment.informational.SearchLicenceNumber;
import com.galbevel.gotservices.fragment.signature.GetSignature;
import android.location.Address;
import android.location.LocationManager;
import android.view.ViewGroup;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.widget.DatePicker;
import java.text.ParseException;
import java.util.Date;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dialogfragments.OkCancelMessageDialog;
import java.util.List;
import com.galbevel.gotservices.common.AppAnalytic;

/**
 * Fragment that collects applicant, vehicle and fee details for the RTAFEST services, sends the
 * service requests, and renders server responses. It receives spinner, date, signature, location
 * and dialog callbacks itself.
 *
 * Fragment for the RTA service flows. serviceCode selects the group of flows, and serviceName2
 * selects the flow within that group. It collects form input in fieldValues and receives spinner,
 * date, signature, location and confirmation callbacks.
 *
 * Android fragment that collects vehicle, permit, insurance and licence details, then either posts
 * a licence request or hands a fee payment to the payment-mode screen, both under the "RTAFEST"
 * service.
 *
 * Fragment screen whose fields are checked in a fixed order before submission; only fields whose
 * layout is visible are required, except the PUC document number, which is always checked.
 *
 * Form screen for the RTA fest service. It checks the Aadhaar, consent and voter inputs, then
 * posts JSON requests to the "domain" endpoint with the RTAFEST service header. The Action header
 * carries the operation, and the numeric request code tells the responses apart.
 *
 * Multi-step form for transport services. Sections are revealed one after another as each step
 * validates, and the flow branches on serviceCode and on the selected service name held in
 * serviceName2.
 *
 * Fragment that collects the details for one RTA fest service. It builds every section in
 * onCreateView and shows only the sections the chosen sub-service needs. It is registered as the
 * listener for spinners, dates, updates, signatures, dialogs, location and verification.
 *
 * Fragment that drives the RTA service forms: Aadhaar and mobile OTP, detail lookups, charges,
 * uploads and submission. All network results come back through onFinish and are dispatched by
 * requestCode.
 */
@SuppressWarnings("rawtypes")
public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener,
        UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    /**
     * Request-type codes passed to HTTPPostTask.userRequest to tell responses apart, so each value
     * must stay distinct from the other request codes in this class.
     */
    public static final int SERVICE_RTA_OTP_GENERATE = 1001;
    public static final int SERVICE_RTA_OTP_VALIDATE = 1012;
    private static final HVFaceConfig.LivenessMode livenessMode= HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    public static final int LOCATION_PERMISSIONS = 103;
    public static final int SERVICE_RTA_OTP_RESEND = 1013;

	/**
	 * Static, so the value is shared by every instance of this screen and outlives any single one.
	 * It is sent as "subservice" in fetchVehicleDetails.
	 */
	
    /**
     * This field is static, so every instance of this fragment shares it and it keeps its last
     * value. A sub-service name that matches no branch below leaves the value from the previous
     * screen in place.
     */
    private static String subService = "";
    private final String logTag = RtaFestServicesDetails.class.getName();
    /**
     * Keyed by fee type. LinkedHashMap keeps insertion order, so fee rows appear in the order the
     * server listed them. This map holds each type's display label.
     */
    private final LinkedHashMap<String,String> feeLabels = new LinkedHashMap<>();
    /**
     * Keyed by the same fee types as feeLabels and holds the amount text for each type. Both maps
     * must be filled together so every label has an amount.
     */
    private final LinkedHashMap<String,String> extraFields = new LinkedHashMap<>();
    private final Utils utils = new Utils();
    private final JSONArray insuranceCompanies = new JSONArray();;
    private final JSONArray permitTypes = new JSONArray();
    private final JSONArray routes = new JSONArray();
    private final JSONArray goods = new JSONArray();
    private final JSONArray permitAreaList = new JSONArray();
    private final JSONArray district1List = new JSONArray();
    private final JSONArray district2List= new JSONArray();
    private final JSONArray purposeArray= new JSONArray();
    private static final Random random = new Random();
    private int selectedPosition = 0;
    private String gender = "";
    /**
     * Both values are replaced when responses arrive. They start at 1 and 0.0 so they are never
     * read as null.
     */
    private Integer mobileStatusCodeValue = 1;
    private Double amountValue = 0.0;
    private String sessionId = "";
    private String epicEnabled = "N";
    private String sessionId2Value = "";
    private String dateFieldNameValue = "dob";
    /**
     * Both stay 0.0 until a location callback supplies real coordinates.
     */
    private double latitudeValue=0.0;
    private double longitudeValue=0.0;
    private String entityCodeValue="INV";
    private String userSignatureValue="";
    private String form1DataValue="";
    private String companyPresentValue="N";

    private TAppFolio appFolio;
    private TextInputLayout applicantFatherLayout, applicantNameLayout, district1Layout, district2Layout, licenceNumberLayout,
            mobileNumberLayout, permitStateLayout, serviceAreaLayout, updateNameLayout, updateSurnameLayout;
    private EditText district1Edit, district2Edit, insuranceValidityFromDayEdit, insuranceValidityFromMonthEdit,
            insuranceValidityFromYearEdit, insuranceValidityToDayEdit, insuranceValidityToMonthEdit, insuranceValidityToYearEdit,
            permitStateEdit, permitValidityFromDayEdit, permitValidityToDayEdit, pucValidityFromYearEdit, pucValidityToDayEdit,
            pucValidityToMonthEdit, pucValidityToYearEdit, serviceAreaEdit;
    private Spinner district1Spinner, district2Spinner, newAddressDistrictSpinner, newAddressMandalSpinner, rtaCenterSpinner,
            serviceAreaSpinner;
    private ImageView captureArrowImage, newAddressArrowImage, relocationArrowImage, updateArrowImageView, userDetailsArrow,
            vehicleArrowImage, voterArrowImage;
    private RelativeLayout applicantTxtLayout, captureTxtLayout, userDetailsTxtLayout;
    private Button aadhaarMatchContinueButton, proceedButtonUser;
    private TextView forgotLicenceNumberText, sendMobileOtpButton;
    private RadioButton othersRadio;
    private LinearLayout proofsLayout, userDetailsLayout;
    private View mobileView, paymentDetailsView;
    private Parent.OnFragmentInteractionListener interactionListener;
    private APIDao apiDao;
    private SpinnerCallback spinnerCallback;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ScrollView detailsScroll;
    private Uri imageUri;
    private Bitmap capturedBitmap;
    private File signatureFile;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private EditText licenseNumberInput;
    private CustomAutoCompleteTextView assemblyConstNameInput;
    private OTPEditText aadhaarOtpEdit;
    private OTPEditText mobileOtpEdit;

    private int serviceCode;
    private int requestTypeCode;
    private String serviceName;
    private String serviceName2;
    private String vehicleId;
    private String regValidFrom;
    private Integer mobileStatusCode = 1;
    private String regNumber;
    private String applicationNumber;
    private String licenseNumber;
    private String userSignature = "";
    private String cachedValue;
    private String nocStateCd;
    private String currentDate;
    private String cachedValue2;
    private String chassisNumber;
    private String sessionId2 = "";
    private String dgMatchStatus;
    private String vehicleNumber;
    private String comparedPhoto;
    private String entityCode = "INV";
    private String applicantName;
    private String selectedDistrict;
    private String selectedMandal;
    private String selectedOffice;

    private JSONObject detailsJson;
    private JSONObject aadhaarData;
    private JSONObject paymentData;
    private JSONObject responseDataJson;

    private JSONArray assemblyList;
    private String form1Data = "";
    private JSONArray feeDetails;
    private JSONArray availableClasses;
    private JSONArray districtList;
    private JSONArray districtList2;
    private JSONArray mandalList;
    private JSONArray mandalList2;
    private JSONArray officeList;

    private CustomTextView mobileStatusText;
    private CustomTextView mobileNumberText;
    private CustomTextView mobileVerifyText;
    private CustomTextView infoText;
    private CustomTextView assemblyHintText;
    private CustomTextView epicStatusText;
    private CustomTextView declarationTextView;
    private CustomTextView formTitleText;

    private TextView pictureLabel;
    private TextView signatureLabel;
    private TextView latitudeText;
    private TextView longitudeText;
    private TextView chargesLabel;
    private TextView statusText;
    private TextView aadhaarStatusText;

    private CheckBox consentCheckBox;
    private CheckBox declarationCheckBox;
    private CheckBox epicCheckBox;
    private CheckBox termsCheckBox;

    private RadioGroup genderRadioGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private RadioButton transgenderRadio;
    private RadioGroup additionalCategoryRadio;
    private RadioGroup declarationARadios;
    private RadioGroup declarationBRadios;
    private RadioGroup declarationCRadios;
    private RadioGroup declarationDRadios;
    private RadioGroup declarationERadios;
    private RadioGroup declarationFRadios;
    private RadioGroup declarationGRadios;

    private Button generateOtpButton;
    private Button verifyOtpButton;
    private Button nextButton;
    private Button submitButton;
    private Button chargesButton;
    private Button aadhaarOtpButton;
    private Button aadhaarVerifyButton;
    private Button mobileOtpButton;
    private Button mobileVerifyButton;
    private Button captureButton;
    private Button chassisSearchButton;
    private Button chassisResetButton;
    private Button uploadButton;
    private Button signatureButton;
    private Button relocationButton;
    private Button form1Button;
    private Button form2SearchButton;
    private Button form3SearchButton;
    private Button epicVerifyButton;

    private View contentView;
    private View otpView;
    private View personalDetailsView;
    private View addressView;
    private View vehicleView;
    private View insuranceView;
    private View permitView;
    private View pucView;
    private View nocView;
    private View duplicateView;
    private View representativeView;
    private View companyView;
    private View uploadView;
    private View paymentView;
    private View consentView;
    private View termsView;
    private View relocationView;
    private View mandalView;

    private Spinner districtSpinner;
    private Spinner mandalSpinner;
    private Spinner permitTypeSpinner;
    private Spinner routeSpinner;
    private Spinner goodsSpinner;
    private Spinner registeringAuthoritySpinner;
    private Spinner vehicleClassSpinner;
    private Spinner qualificationSpinner;
    private Spinner bloodGroupSpinner;
    private Spinner insuranceCompanySpinner;
    private Spinner fuelTypeSpinner;
    private Spinner bodyTypeSpinner;
    private Spinner nocStateSpinner;
    private Spinner nocRtoSpinner;
    private Spinner permitAreaSpinner;
    private Spinner duplicateReasonSpinner;
    private Spinner purposeSpinner;
    private Spinner officeSpinner;
    private Spinner relocationDistrictSpinner;

    private TextInputLayout mobileLayout;
    private LinearLayout aadhaarLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout fatherNameLayout;
    private RelativeLayout dobLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout epicLayout;
    private TextInputLayout assemblyLayout;
    private TextInputLayout registrationLayout;
    private TextInputLayout chassisLayout;
    private TextInputLayout engineLayout;
    private TextInputLayout ownerNameLayout;
    private TextInputLayout insuranceCompanyLayout;
    private TextInputLayout policyLayout;
    private TextInputLayout permitNumberLayout;
    private TextInputLayout routeLayout;
    private TextInputLayout remarksLayout;
    private TextInputLayout applicantMobileLayout;
    private TextInputLayout representativeNameLayout;
    private TextInputLayout representativeAgeLayout;
    private TextInputLayout representativeAddressLayout;
    private TextInputLayout companyNameLayout;
    private TextInputLayout gstinLayout;
    private TextInputLayout panLayout;
    private TextInputLayout agentNameLayout;
    private TextInputLayout agentCodeLayout;
    private TextInputLayout otpLayout;
    private TextInputLayout addressLayout;

    private RelativeLayout personalDetailsSection;
    private RelativeLayout addressSection;
    private RelativeLayout vehicleSection;
    private RelativeLayout insuranceSection;
    private RelativeLayout permitSection;
    private RelativeLayout pucSection;
    private RelativeLayout nocSection;
    private RelativeLayout duplicateSection;
    private RelativeLayout representativeSection;
    private RelativeLayout companySection;
    private View uploadSection;
    private LinearLayout relocationLayout;
    private LinearLayout mandalLayout;
    private RelativeLayout assemblySection;
    private LinearLayout aadhaarSection;
    private RelativeLayout mobileSection;
    private RelativeLayout dobSection;

    private ImageView noteArrowImageView;
    private ImageView declarationArrowImageView;
    private ImageView capturedImageView;
    private ImageView form1ArrowImageView;
    private ImageView form2ArrowImageView;
    private ImageView signatureImageView;
    private ImageView personalArrowImageView;
    private ImageView addressArrowImageView;
    private ImageView vehicleArrowImageView;
    private ImageView insuranceArrowImageView;
    private ImageView permitArrowImageView;
    private ImageView pucArrowImageView;
    private ImageView nocArrowImageView;
    private ImageView duplicateArrowImageView;
    private ImageView representativeArrowImageView;
    private ImageView companyArrowImageView;
    private ImageView uploadArrowImageView;
    private ImageView paymentArrowImageView;
    private ImageView feeArrowImageView;
    private ImageView signatureArrowImageView;
    private ImageView form3ArrowImageView;
    private ImageView captureImageView;

    private LinearLayout aadhaarOtpLayout;
    private LinearLayout mobileOtpLayout;
    private LinearLayout personalDetailsLayout;
    private LinearLayout addressDetailsLayout;
    private LinearLayout aadhaarDetailsLayout;
    private LinearLayout vehicleDetailsLayout;
    private LinearLayout epicDetailsLayout;
    private LinearLayout locationLayout;
    private LinearLayout form1Layout;
    private LinearLayout form2Layout;
    private LinearLayout insuranceDetailsLayout;
    private LinearLayout permitDetailsLayout;
    private LinearLayout pucDetailsLayout;
    private LinearLayout nocDetailsLayout;
    private LinearLayout duplicateDetailsLayout;
    private LinearLayout representativeDetailsLayout;
    private LinearLayout companyDetailsLayout;
    private LinearLayout uploadLayout;
    private LinearLayout paymentLayout;
    private LinearLayout signatureLayout;
    private LinearLayout noteLayout;
    private LinearLayout declarationLayout;
    private LinearLayout checkboxGroupLayout;
    private RelativeLayout feeSection;
    private LinearLayout paidLayout;

    private EditText registrationNumberEdit;
    private EditText mobileNumberEdit;
    private EditText aadhaarEditText;
    private EditText addressField;
    private EditText fatherNameEdit;
    private EditText dobEdit;
    private EditText ageEdit;
    private EditText emailEdit;
    private EditText houseNumberEdit;
    private EditText streetEdit;
    private EditText villageEdit;
    private EditText cityEdit;
    private EditText pincodeEdit;
    private EditText chassisNumberEdit;
    private EditText landmarkEdit;
    private EditText engineNumberEdit;
    private EditText permanentAddressEdit;
    private EditText ownerNameEdit;
    private EditText qualificationEdit;
    private EditText ownerAddressEdit;
    private EditText bloodGroupEdit;
    private EditText insuranceCompanyEdit;
    private EditText identificationMarkEdit;
    private EditText policyNumberEdit;
    private EditText llNumberEdit;
    private EditText insuranceFromEdit;
    private EditText insuranceToEdit;
    private EditText dlNumberEdit;
    private EditText pucFromEdit;
    private EditText pucToEdit;
    private EditText badgeNumberEdit;
    private EditText permitNumberEdit;
    private EditText permitFromEdit;
    private EditText vehicleClassEdit;
    private EditText permitToEdit;
    private EditText routeEdit;
    private EditText makerNameEdit;
    private EditText changeDateEdit;
    private EditText seatingCapacityEdit;
    private EditText unladenWeightEdit;
    private EditText modelNameEdit;
    private EditText addressChangeDayEdit;
    private EditText grossWeightEdit;
    private EditText fitnessValidityEdit;
    private EditText colorEdit;
    private EditText addressChangeMonthEdit;
    private EditText taxValidityEdit;
    private EditText fuelTypeEdit;
    private EditText addressChangeYearEdit;
    private EditText manufactureYearEdit;
    private EditText applicantMobileEdit;
    private EditText bodyTypeEdit;
    private EditText nocStateEdit;
    private EditText financierNameEdit;
    private EditText nocRtoEdit;
    private EditText hypothecationEdit;
    private EditText remarksEdit;
    private EditText duplicateReasonEdit;
    private EditText firNumberEdit;
    private EditText policeStationEdit;
    private EditText firDateEdit;
    private EditText pucDocNoEditText;
    private EditText pucValidityEdit;
    private EditText applicationNumberEdit;
    private EditText representativeNameEdit;
    private EditText representativeAgeEdit;
    private EditText representativeAddressEdit;
    private EditText representativeMobileEdit;
    private EditText companyNameEdit;
    private EditText gstinEdit;
    private EditText panEdit;
    private EditText agentNameEdit;
    private EditText agentCodeEdit;
    private EditText coordinatorNameEdit;
    private EditText epicNumberEdit;
    private EditText coordinatorContactEdit;
    private EditText voterNameEdit;
    private EditText coordinatorAddressEdit;
    private EditText voterRelationEdit;
    private EditText locationEdit;
    private EditText assemblyNumberEdit;
    private EditText serialNumberEdit;
    private EditText durationEdit;
    private EditText permitPeriodEdit;

    private final View.OnClickListener clickListener = this::handleClick;

    public RtaFestServicesDetails() {
        // Required empty public constructor
    }

/**
 * Sends a JSON request for the given Action under the RTAFEST service. The stored user mobile goes
 * in MobileNo and the entered applicant number in ApplicantMobileNo.
 */
private void requestServiceWithMobile(String actionName, int requestType, String mobileNumber) {
    String domain = Utils.getPropertyValue(appFolio, "domain");
    HTTPPostTask httpTask = new HTTPPostTask(appFolio, this);
    httpTask.setSignatureEnable(true);
    Item header = APIConstants.getReqHeaders(appFolio);
    header.setAttribute("Service", "RTAFEST");
    httpTask.setContentType("application/json");
    JSONObject requestJson = new JSONObject();
    try {
        // The transaction id is the current time in milliseconds as a string, so two requests in
        // the same millisecond get the same tid.
        requestJson.put("tid", "" + System.currentTimeMillis());
        requestJson.put("channel", "ANDROID");
        requestJson.put("MobileNo", apiDao.getString("userMobileNumber", ""));
        requestJson.put("ApplicantMobileNo", mobileNumber);
    } catch (Exception ex) {
        TraceUtils.logException(ex);
    }
    header.setAttribute("Action", actionName);
    httpTask.setHeaders(header);
    String payload = requestJson.toString();
    // requestType comes back with the response, which is how the handler knows which call
    // answered.
    httpTask.userRequest(appFolio.getString(R.string.pleasewait), requestType, domain, payload);
}


/**
 * Builds the fee breakdown rows and a highlighted total row inside aadhaarDetailsLayout. Any parse
 * or JSON error is logged and stops the rest of the rendering, including the total row.
 */
private void displayFeeDetails() {
    try {
        resetPendingFields(0);
        // For service 208, and for the listed licence sub-services below, the fee data comes from
        // the "feedetail" object of detailsJson. The other services read the feeDetails array.
        if (serviceCode == 208) {
            JSONObject jsonObject = detailsJson.getJSONObject("feedetail");
            populateFees(jsonObject);
        } else if (serviceCode == 209 || serviceCode == 217 || serviceCode == 218) {
            if (serviceName2.equals(appFolio.getString(R.string.nllfell)) ||
                    serviceName2.equals(appFolio.getString(R.string.nllanvdl)) ||
                    serviceName2.equals(appFolio.getString(R.string.nllfedl)) ||
                    serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                JSONObject jsonObject = detailsJson.getJSONObject("feedetail");
                populateFees(jsonObject);
            } else {
                if (feeDetails != null) {
                    for (int i = 0; i < feeDetails.length(); i++) {
                        JSONObject jsonObject = feeDetails.getJSONObject(i);
                        // These sub-services name the fee type "feetype" in lowercase, while the
                        // rest use "feeType". Reading the wrong casing yields empty keys.
                        if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc)) ||
                                serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                            // The label is derived from the fee type with underscores removed
                            // before normalizing, for example "road_tax" is passed as "roadtax". A
                            // repeated fee type overwrites the earlier entry instead of adding a
                            // row.
                            feeLabels.put(jsonObject.optString("feetype"), getFeeLabel(jsonObject.optString("feetype").replace("_", "")));
                            extraFields.put(jsonObject.optString("feetype"), jsonObject.optString("amount"));
                        } else {
                            feeLabels.put(jsonObject.optString("feeType"), getFeeLabel(jsonObject.optString("feeType").replace("_", "")));
                            extraFields.put(jsonObject.optString("feeType"), jsonObject.optString("amount"));
                        }
                    }
                }
            }
        }
        String totalFee = "";
        LayoutInflater inflater = LayoutInflater.from(appFolio);
        for (Map.Entry<String, String> entry : feeLabels.entrySet()) {
            String key = entry.getKey();
            // "rta_total_fee" is skipped outright. It must be tested before the next check,
            // because "rtatotalfee" would not match "totalfee" anyway, but it must also not become
            // a line item.
            if (key.equalsIgnoreCase("rta_total_fee"))
                continue;
            // Any key that reads "totalfee" once underscores are removed, ignoring case, is taken
            // as the total. Examples are "total_fee" and "TOTAL_FEE". It supplies the total row's
            // label and amountValue rather than a row of its own.
            if (key.replace("_", "").equalsIgnoreCase("totalfee")) {
                totalFee = feeLabels.get(key);
                // requireNonNull throws if the total has no amount, and parseDouble throws on
                // non-numeric text such as "null". Either one aborts the whole rendering through
                // the outer catch.
                Double amount = Double.parseDouble(Objects.requireNonNull(extraFields.get(key)));
                // If no total key is present, amountValue keeps its earlier value, which is 0.0 at
                // first.
                amountValue = this.amount = amount;
                continue;
            }
            View itemView = inflater.inflate(R.layout.item_key_value, null, false);
            TextView label1 = itemView.findViewById(R.id.label);
            TextView value = itemView.findViewById(R.id.labelvalue);
            String amountText = extraFields.get(key);
            // Rows are shown only for amounts that are present, not the literal "null", and
            // greater than zero, so "0" and "-5" are hidden. Text that is not a number makes
            // parseFloat throw and aborts the remaining rows.
            if (amountText != null &&
                    !TextUtils.isEmpty(amountText) &&
                    !amountText.equals("null") &&
                    Float.parseFloat(amountText) > 0) {
                label1.setText(feeLabels.get(key));
                // Locale.US keeps the formatting independent of the device locale. The amount text
                // is shown exactly as the server sent it.
                value.setText(String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), amountText));
                aadhaarDetailsLayout.addView(itemView);
            }
        }
        View totalView = inflater.inflate(R.layout.item_key_value, null, false);
        TextView totalLabel = totalView.findViewById(R.id.label);
        TextView totalValue = totalView.findViewById(R.id.labelvalue);
        totalLabel.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.colorPrimary) + "><b>" + totalFee, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // amountValue is a Double formatted with %s, so a total of 150 shows as "150.0".
        totalValue.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), amountValue), HtmlCompat.FROM_HTML_MODE_LEGACY));
        aadhaarDetailsLayout.addView(totalView);
    } catch (Exception e) {
        TraceUtils.logException(e);
    }
}

/**
 * Requests Aadhaar details for the entered number, along with the name from addressField and the
 * selected gender. The device IP is sent in X-FORWARDIP.
 */
private void fetchAadhaarDetails(String actionName, int requestType) {
    String domain = Utils.getPropertyValue(appFolio, "domain");
    HTTPPostTask httpTask = new HTTPPostTask(appFolio, this);
    httpTask.setSignatureEnable(true);
    Item header = APIConstants.getReqHeaders(appFolio);
    header.setAttribute("Service", "RTAFEST");
    header.setAttribute("Action", actionName);
    header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
    httpTask.setHeaders(header);
    httpTask.setContentType("application/json");
    JSONObject requestJson = new JSONObject();
    try {
        requestJson.put("tid", "" + System.currentTimeMillis());
        requestJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
        requestJson.put("channel", "ANDROID");
        requestJson.put("name", addressField.getText().toString().trim());
        requestJson.put("gender", gender);
        requestJson.put("aadhaarNo", aadhaarEditText.getText().toString().trim());
        // A new session id is generated on every call and kept in sessionId. Later steps that rely
        // on it therefore belong to the most recent fetch.
        sessionId = appFolio.generateSessionId();
        requestJson.put("sessionid", sessionId);
    } catch (JSONException e) {
        TraceUtils.logException(e);
    }
    String payload = requestJson.toString();
    // This flag is set only for this request here and affects how HTTPPostTask handles the server
    // message.
    httpTask.setConsiderMessage(true);
    httpTask.userRequest(appFolio.getString(R.string.fetching_detilas), requestType, domain, payload);
}

/**
 * Fills the PUC document number only when detailsJson has "pucdocno" and a registration number
 * that is neither empty nor "NA". In every other case the field is cleared.
 */
private void populatePucDocNo() {
    try {
        if (detailsJson.has("pucdocno")) {
            // The key is spelled "registartionnumber" to match the response, so correcting the
            // spelling would stop the match. If the key is missing, getString throws and the field
            // is left unchanged.
            if (!TextUtils.isEmpty(detailsJson.getString("registartionnumber")) &&
                    !detailsJson.getString("registartionnumber").equalsIgnoreCase("NA")) {
                pucDocNoEditText.setText(detailsJson.getString("pucdocno"));
            } else {
                pucDocNoEditText.setText("");
            }
        } else {
            pucDocNoEditText.setText("");
        }
    } catch (JSONException e) {
        TraceUtils.logException(e);
    }
}

/**
 * Turns the duplicate-permit reason string array into JSON objects with a name and a numeric id.
 * It returns null if JSON building fails, so callers must handle null.
 */
private JSONArray getDuplicatePermitReasons() {
    try {
        JSONArray reasonsArray = new JSONArray();
        String[] items = appFolio.getResources().getStringArray(R.array.array_select_duplicate_permit_reason);
        for (String item : items) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", item);
            // The id is the numeric value of the item's first character, so "3 Lost" gets id 3. A
            // letter gives 10 or higher, and punctuation or a space gives -1. An empty item makes
            // charAt throw, and that exception is not caught here.
            jsonObject.put("id", Character.getNumericValue(item.charAt(0)));
            reasonsArray.put(jsonObject);
        }
        return reasonsArray;
    } catch (JSONException e) {
        TraceUtils.logException(e);
        return null;
    }
}

    private static final String RTA_ACTION = "RTAFEST";
    private LinearLayout containerLayout;
    private Button submitButton3;
    private Button cancelButton;

    /**
     * ************************* UI Items **********************
     */
        private EditText nameField;
    private EditText fatherNameField;
    private EditText rtaCenterField;
    private EditText changeDateField;
    private CheckBox checkBox;
    private EditText districtField;
    private Double amount =0.0;
    private TextInputLayout detailLayout, authorityLayout;

    /**
     * Fills aadhaarDetailsLayout with one row per fee and then a total row. Any exception ends the
     * method quietly after logging, so a partly built list can stay on screen.
     */
    private void showFeeDetails() {
        try {
            // Clears state left from an earlier call; otherwise fees from a previous service would
            // be shown again.
            resetPendingFields(0);
            String totalFee = "";

            // Parse fee details depending on service type
            if (serviceCode == 208) {
                JSONObject feedetail = detailsJson.getJSONObject("feedetail");
                populateFees(feedetail);
            } else if (serviceCode == 209 || serviceCode == 217 || serviceCode == 218) {


            // For these learner licence services the fees come from the "feedetail" object in the
            // details response, not from the feeDetails array.
            if (serviceName2.equals(appFolio.getString(R.string.nllfell)) ||
                    serviceName2.equals(appFolio.getString(R.string.nllanvdl)) ||
                    serviceName2.equals(appFolio.getString(R.string.nllfedl)) ||
                    serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    JSONObject feedetail = detailsJson.getJSONObject("feedetail");
                    populateFees(feedetail);
            } else {
                // With no feeDetails array, no fee rows are built and only the total row is added.
                if (feeDetails != null) {
                    for (int i = 0; i < feeDetails.length(); i++) {
                        JSONObject feeDetail = feeDetails.getJSONObject(i);
                        if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc)) ||
                                serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {

                            // These services send the fee key as "feetype" in lowercase, while the
                            // others send "feeType". Reading the wrong spelling yields empty keys,
                            // which overwrite each other in the maps.
                            feeLabels.put(feeDetail.optString("feetype"), getFeeLabel(feeDetail.optString("feetype").replace("_", "")));
                            extraFields.put(feeDetail.optString("feetype"), feeDetail.optString("amount"));

                        } else {
                            feeLabels.put(feeDetail.optString("feeType"), getFeeLabel(feeDetail.optString("feeType").replace("_", "")));
                            extraFields.put(feeDetail.optString("feeType"), feeDetail.optString("amount"));
                        }
                    }
                }
            }
            }
            // Build UI with fees dynamically
            LayoutInflater inflater = LayoutInflater.from(appFolio);
            // The maps are LinkedHashMaps, so rows appear in the order the server listed the fees.
            // A repeated fee type keeps its first position but takes the last label and amount.
            for (Map.Entry<String, String> entry : feeLabels.entrySet()) {
                String key = entry.getKey();
                // The "rta_total_fee" entry is never shown, neither as a normal row nor as the
                // total.
                if (!key.equalsIgnoreCase("rta_total_fee")) {
                    if (key.replace("_", "").equalsIgnoreCase("totalAmount") || key.equalsIgnoreCase("totalfee")) {
                        totalFee = feeLabels.get(key);
                        // Only the key whose underscore-stripped name equals "totalAmount" (any
                        // case), or the licence fees' "totalfee", feeds the total row; it is
                        // skipped as a normal row. A missing
                        // amount throws here and the outer catch stops all rows that would follow
                        // it.
                        amount = Double.parseDouble(Objects.requireNonNull(extraFields.get(key)));
                        continue;
                    }
                    View itemView = inflater.inflate(R.layout.item_key_value, null, false);
                    TextView label = itemView.findViewById(R.id.label);
                    TextView value = itemView.findViewById(R.id.labelvalue);
                    String content = extraFields.get(key);
                    // Both branches add the same row, so a fee that is empty, the text "null",
                    // zero or negative still shows. Text that is not a number makes parseFloat
                    // throw and stops the loop.
                    if (content != null && !TextUtils.isEmpty(content) && !content.equals("null") && Float.parseFloat(content) > 0) {
                        label.setText(feeLabels.get(key));
                        value.setText(String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), content  ));
                        aadhaarDetailsLayout.addView(itemView);
                    }else{
                        label.setText(feeLabels.get(key));
                        value.setText(String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), content  ));
                        aadhaarDetailsLayout.addView(itemView);
                    }
                }
            }
            View totalView = inflater.inflate(R.layout.item_key_value, null, false);
            TextView totalLabel = totalView.findViewById(R.id.label);
            TextView totalValue = totalView.findViewById(R.id.labelvalue);
            // The total label and value are drawn in the primary colour and in bold. If no total
            // key was found, the label is empty and the amount keeps its last value.
            totalLabel.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.colorPrimary) + "><b>" + totalFee, 0));
            totalValue.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), amount), 0));
            aadhaarDetailsLayout.addView(totalView);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void requestDetails(String aadhaar , int reqCode){
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", RTA_ACTION);
        headers.setAttribute("Action", aadhaar);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");

        JSONObject payload = new JSONObject();

        try {
            // The transaction id is the current time in milliseconds, so two requests made in the
            // same millisecond share an id.
            payload.put("tid", System.currentTimeMillis() + "");
            payload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
                payload.put("name", nameField.getText().toString().trim());
                payload.put("fathername", fatherNameField.getText().toString().trim());
                payload.put("dob", getFormattedDate("dob"));
            payload.put("district", districtField.getText().toString().trim());
            payload.put("licensenumber", licenseNumberInput.getText().toString().trim());
            payload.put("rtacenter", rtaCenterField.getText().toString().trim());
            // The office code is sent only while the authority field is visible and the action is
            // not "1" or "26". The spinner index is shifted by one because position 0 is not an
            // entry in officeList, so selecting that position makes get(-1) throw and the payload
            // goes out without it.
            if (authorityLayout.getVisibility() == View.VISIBLE && !aadhaar.equals("1") && !aadhaar.equals("26")) {
                payload.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
            }
            // A fresh session id is made for each request and kept in sessionId so later steps can
            // refer to it.
            sessionId = appFolio.generateSessionId();
            payload.put("sessionid", sessionId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonBody = payload.toString();
        task.setConsiderMessage(true);
        task.userRequest(appFolio.getString(R.string.fetching_detilas), reqCode, url + "", jsonBody);
    }
    private LinearLayout searchResultsLayout, detailsLayout2;
    private TextInputLayout codeLayout;
    private EditText extraEdit2;
    private Button captureButton2;
    private CustomTextView aadhaarVerifyText;
    private TextView radioLabel, addressProofLabel, headingView;

    /**
     * Builds the "existing details" rows and the upload list for the chosen service from the
     * server response. serviceCode picks the group (209 learner licence, 208 driving licence,
     * 217/218 RC and permit), and serviceName2 is matched against localized strings, so a name
     * that matches no branch leaves finalMap empty and shows no rows. Any exception, including a
     * missing JSON array, is logged and the rest of the screen is left half filled.
     */
    private void populateServiceDetails(JSONObject jsonObject) {
        try {

            setExtraVisibility(0);

            // A LinkedHashMap keeps insertion order, so rows are shown in the order the keys are
            // put below.
            LinkedHashMap<String, String> finalMap = new LinkedHashMap<>();
            // uploadKeyLabels is a shared static map. It is cleared first so that uploads from a
            // previously viewed service are not carried into this one. Later puts with the same
            // key overwrite earlier ones, as happens with "pollutioncertificateattach".
            GOTServicesApplication.uploadKeyLabels.clear();
            // Any code other than 208, 217 and 218 enters this branch, but only 209 does any work.
            // Other codes add no rows and no uploads.
            if (serviceCode != 208 && serviceCode != 217 && serviceCode != 218) {
                // licence services
                if (serviceCode == 209) {
                    if (serviceName2.equals(appFolio.getString(R.string.nllfell))) {
                        radioLabel.setVisibility(View.VISIBLE);
                        additionalCategoryRadio.setVisibility(View.VISIBLE);
                        finalMap.put("licensenumber", appFolio.getString(R.string.learners_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                        finalMap.put("nvalidity", appFolio.getString(R.string.validity));
                        // The held classes come from detailsJson, not from the jsonObject
                        // parameter. Removing the space after commas lets "A, B" split the same
                        // way as "A,B".
                        String existingClass = detailsJson.optString("existingvechileclass").replaceAll(", ", ",");
                        // With no comma, the single class is used as a one-element array. An empty
                        // string still gives one empty entry, which matches no class.
                        String[] splitString = new String[1];

                        if (existingClass.contains(",")) {
                            splitString = existingClass.split(",");
                        } else {
                            splitString[0] = existingClass;
                        }

                        availableClasses = jsonObject.getJSONArray("availablevechileclasses");
                        for (int index = 0; index < availableClasses.length(); index++) {

                            CheckBox checkBox = new CheckBox(appFolio);
                            String s1 = availableClasses.getString(index);
                            if (s1.contains("#")) {
                                // Entries look like "code#label". The label is shown, and the code
                                // is compared against the held classes. An entry with nothing
                                // after '#' would throw here.
                                s1 = s1.split("#")[1];
                                checkBox.setText(s1);
                                // pre-check the classes the applicant already holds
                                for (String aSplitString : splitString) {
                                    String[] v = availableClasses.getString(index).split("#");
                                    String[] class_val = aSplitString.split("#");
                                    // Only the part before '#' is compared, case-insensitively, so
                                    // a held class given with or without a label still matches.
                                    if (v[0].equalsIgnoreCase(class_val[0])) {
                                        checkBox.setChecked(true);
                                    }
                                }
                            } else {
                                checkBox.setText(s1);
                            }

                            // Learner-licence and new-vehicle-class checkboxes use separate
                            // listeners, so the selection logic for each service stays in its own
                            // handler.
                            checkBox.setOnCheckedChangeListener((button, isChecked) -> onFellCheckChanged(button, isChecked));
                            checkboxGroupLayout.addView(checkBox);
                        }
                    } else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                        headingView.setText(appFolio.getString(R.string.user_details));
                        finalMap.put("licensenumber", appFolio.getString(R.string.learners_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                        finalMap.put("nvalidity", appFolio.getString(R.string.validity));
                    } else if (serviceName2.equals(appFolio.getString(R.string.nllfedl))) {
                        headingView.setText(appFolio.getString(R.string.user_details));
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("existingvechileclass", appFolio.getString(R.string.existing_category));
                        finalMap.put("nvalidity", appFolio.getString(R.string.validity));
                    } else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("nvalidity", appFolio.getString(R.string.validity));
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(appFolio.getString(R.string.p_s_cywla));
                        checkboxGroupLayout.setVisibility(View.VISIBLE);
                        availableClasses = jsonObject.getJSONArray("availablevechileclasses");
                        // An empty array adds no checkboxes, but the group and the status text are
                        // still made visible.
                        if (availableClasses.length() > 0) {
                            for (int index = 0; index < availableClasses.length(); index++) {
                                CheckBox checkBox = new CheckBox(appFolio);
                                // Unlike the loop above, this assumes every entry contains '#'. A
                                // bare entry throws and stops the whole population.
                                checkBox.setText(availableClasses.getString(index).split("#")[1]);
                                checkBox.setOnCheckedChangeListener((button, isChecked) -> onAnvdlCheckChanged(button, isChecked));
                                checkboxGroupLayout.addView(checkBox);
                            }
                        }
                    }

                    // The form 1A upload is added only when the flag is "Y", ignoring case. A
                    // missing flag gives "" from optString and is skipped.
                    if (jsonObject.has("form1a") && (jsonObject.optString("form1a").equalsIgnoreCase("Y"))) {
                        final UploadFile uploadFile = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("form1a", uploadFile);
                    }
                    // This is called after all uploadKeyLabels entries for this service are in
                    // place, so the layout reflects the full set.
                    populateUploadLayout(searchResultsLayout);
                }
            } else {
                if (serviceCode == 208) {
                    // driving licence services
                    if (serviceName2.equals(appFolio.getString(R.string.rod)) || serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl))
                            || serviceName2.equals(appFolio.getString(R.string.history_sheet_dl)) || serviceName2.equals(appFolio.getString(R.string.sodl))
                            || serviceName2.equals(appFolio.getString(R.string.iob))) {
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        finalMap.put("nontransportvalididty", appFolio.getString(R.string.validity));
                    } else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl))) {
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        finalMap.put("nontransportvalididty", appFolio.getString(R.string.validity));
                        finalMap.put("address", appFolio.getString(R.string.current_address));
                    } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        finalMap.put("licensenumber", appFolio.getString(R.string.driving_licence_number));
                        finalMap.put("name", appFolio.getString(R.string.name));
                        finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                        finalMap.put("dob", appFolio.getString(R.string.dob));
                        finalMap.put("vehicledesc", appFolio.getString(R.string.select_class_of_vehicle));
                        finalMap.put("nontransportvalididty", appFolio.getString(R.string.validity));
                        finalMap.put("address", appFolio.getString(R.string.address));
                    }
                } else {
                    // registration certificate and permit services
                    headingView.setText(appFolio.getString(R.string.existing_rc_details));
                    if (!serviceName2.equals(appFolio.getString(R.string.change_address_rc))
                            && !serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                        // Individual ("INV", the default) and "DIPL" entities show personal
                        // details. Any other entity shows owner and representative rows instead.
                        if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                            finalMap.put("name", appFolio.getString(R.string.name));
                            finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                            finalMap.put("dob", appFolio.getString(R.string.dob));
                            finalMap.put("chassicno", appFolio.getString(R.string.chassis_number));
                            finalMap.put("regnno", appFolio.getString(R.string.reg_no));
                        } else {
                            finalMap.put("regnno", appFolio.getString(R.string.reg_no));
                            finalMap.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                            finalMap.put("name", appFolio.getString(R.string.representative_name));
                            finalMap.put("chassicno", appFolio.getString(R.string.chassis_number));
                        }

                        //rc permit details
                        if (!serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                            // This key is used as a section heading. It is matched by its label
                            // text in the row loop below and styled there.
                            finalMap.put("existing_permit_details", appFolio.getString(R.string.existing_permit_details));
                            finalMap.put("permitno", appFolio.getString(R.string.permit_number));
                            finalMap.put("permitvtdt", appFolio.getString(R.string.validity));
                            finalMap.put("permitdescription", appFolio.getString(R.string.type_of_permit));
                        }
                    } else {
                        if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                            finalMap.put("name", appFolio.getString(R.string.name));
                            finalMap.put("fathername", appFolio.getString(R.string.fathers_name));
                            finalMap.put("dob", appFolio.getString(R.string.dob));
                            finalMap.put("chasisno", appFolio.getString(R.string.chassis_number));
                            finalMap.put("regno", appFolio.getString(R.string.reg_no));
                        } else {
                            finalMap.put("regno", appFolio.getString(R.string.reg_no));
                            finalMap.put("makername", appFolio.getString(R.string.vehicle_owner_name));
                            finalMap.put("name", appFolio.getString(R.string.representative_name));
                            finalMap.put("chasisno", appFolio.getString(R.string.chassis_number));
                        }

                        //rc address details
                        if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                            // The three address parts are joined into one "address" field in the
                            // response so the generic row loop can read it. Missing parts become
                            // empty strings, giving for example "A,,".
                            jsonObject.put("address", jsonObject.optString("address1") + "," + jsonObject.optString("address2") + "," + jsonObject.optString("address3"));
                            finalMap.put("address", appFolio.getString(R.string.existing_address_details));
                        }
                    }
                }

                //Uploads shared by the driving licence and registration services
                if (jsonObject.has("form1a") && (jsonObject.optString("form1a").equalsIgnoreCase("Y"))) {
                    final UploadFile uploadFile = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                    uploadFile.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put("form1a", uploadFile);
                }

                if (jsonObject.has("addressproofflag") && jsonObject.optString("addressproofflag").equalsIgnoreCase("Y")) {
                    final UploadFile uploadFile = new UploadFile(false, "addressproof", appFolio.getString(R.string.address_proof), false, R.string.address_proof);
                    uploadFile.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put("addressproof", uploadFile);
                }

                //rc address changes
                if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) || serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                        if (jsonObject.optString("addressproof").equalsIgnoreCase("Y")) {
                            addressProofLabel.setVisibility(View.VISIBLE);
                            UploadFile uploadFile = new UploadFile(false, "addressproofattach", appFolio.getString(R.string.address_proof_front), false, R.string.address_proof_front);
                            uploadFile.setSERVICE("RTAFEST");
                            GOTServicesApplication.uploadKeyLabels.put("addressproofattach", uploadFile);

                            // The first argument is true only for back-side uploads such as the
                            // address, ID and RC backs. It pairs each back side with the front
                            // entry added just before it.
                            uploadFile = new UploadFile(true, "addressproof1", appFolio.getString(R.string.address_proof_back), false, R.string.address_proof_back);
                            uploadFile.setSERVICE("RTAFEST");
                            GOTServicesApplication.uploadKeyLabels.put("addressproof1", uploadFile);
                        }
                    }

                    if (jsonObject.optString("idproof").equalsIgnoreCase("Y")) {
                        UploadFile uploadFile = new UploadFile(false, "idproof", appFolio.getString(R.string.id_proof_front), false, R.string.id_proof_front);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("idproof", uploadFile);

                        uploadFile = new UploadFile(true, "idproof1", appFolio.getString(R.string.id_proof_back), false, R.string.id_proof_back);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("idproof1", uploadFile);
                    }


                    if (jsonObject.optString("rcfront").equalsIgnoreCase("Y")) {
                        UploadFile uploadFile = new UploadFile(false, "rcfront", appFolio.getString(R.string.rc_front), false, R.string.rc_front);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("rcfront", uploadFile);
                    }


                    if (jsonObject.optString("rcback").equalsIgnoreCase("Y")) {
                        UploadFile uploadFile = new UploadFile(false, "rcback", appFolio.getString(R.string.rc_back), false, R.string.rc_back);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("rcback", uploadFile);
                    }

                    // When insurance or PUC is not available on record ("N"), a document upload is
                    // required instead. RC services and permit services use different keys for
                    // insurance.
                    if (jsonObject.optString("insuranceavail").equalsIgnoreCase("N")) {
                        final UploadFile uploadFile = new UploadFile(false, "insurancecertificateattach", appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("insurancecertificateattach", uploadFile);
                    }
                    if (jsonObject.optString("pucavail").equalsIgnoreCase("N")) {
                        final UploadFile uploadFile = new UploadFile(false, "pollutioncertificateattach", appFolio.getString(R.string.pucc_doc), false, R.string.pucc_doc);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("pollutioncertificateattach", uploadFile);
                    }
                }

                //permit services
                if ((serviceName2.equals(appFolio.getString(R.string.renewal_of_permit))) || serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) || serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                    if (jsonObject.optString("insuranceavail").equalsIgnoreCase("N")) {
                        final UploadFile uploadFile = new UploadFile(false, "vehicleinsuranceattach", appFolio.getString(R.string.insurance_proof), false, R.string.insurance_proof);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("vehicleinsuranceattach", uploadFile);
                    }

                    if (jsonObject.optString("pucavail").equalsIgnoreCase("N")) {
                        // For permit services this replaces the RC-service PUC entry under the
                        // same key, with a different label.
                        final UploadFile uploadFile = new UploadFile(false, "pollutioncertificateattach", appFolio.getString(R.string.puc_proof), false, R.string.puc_proof);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("pollutioncertificateattach", uploadFile);
                    }

                    if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) || serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                        final UploadFile uploadFile = new UploadFile(false, "rcscancopy", appFolio.getString(R.string.rc_scan_copy), false, R.string.rc_scan_copy);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("rcscancopy", uploadFile);
                    }
                }

                //first aid certificate, medical certificate
                if (detailsJson.optString("firstaidcert").equalsIgnoreCase("Y")) {
                    if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        final UploadFile uploadFile = new UploadFile(false, "firstaidcertificate", appFolio.getString(R.string.htc), false, R.string.htc);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("firstaidcertificate", uploadFile);
                    } else {
                        final UploadFile uploadFile = new UploadFile(false, "firstaidcertificate", appFolio.getString(R.string.fic), false, R.string.fic);
                        uploadFile.setSERVICE("RTAFEST");
                        GOTServicesApplication.uploadKeyLabels.put("firstaidcertificate", uploadFile);
                    }
                }
                if (detailsJson.optString("medicalcertflag").equalsIgnoreCase("Y")) {
                    final UploadFile uploadFile = new UploadFile(false, "medicalcertificate", appFolio.getString(R.string.mcftcdagt), false, R.string.mcftcdagt);
                    uploadFile.setSERVICE("RTAFEST");
                    GOTServicesApplication.uploadKeyLabels.put("medicalcertificate", uploadFile);
                }

                // For 208, 217 and 218 this is called once, after every conditional upload has
                // been registered.
                populateUploadLayout(searchResultsLayout);
            }
            LayoutInflater inflater = LayoutInflater.from(appFolio);
            for (Map.Entry<String, String> entry : finalMap.entrySet()) {
                String key = entry.getKey();
                // Rows are inflated without a parent and added to detailsLayout2 one at a time.
                // Earlier rows are not removed here, so calling this again adds duplicates.
                View view = inflater.inflate(R.layout.item_key_value, null, false);
                TextView label = (TextView) view.findViewById(R.id.label);
                TextView labelValue = (TextView) view.findViewById(R.id.labelvalue);

                // Only the permit heading row is coloured. The color int is inserted as a decimal
                // number into the font tag, for example -16777216.
                if (appFolio.getString(R.string.existing_permit_details).equalsIgnoreCase(finalMap.get(key))) {
                    label.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.bill_payment_title_color) + ">" + (finalMap.get(key)), 0));
                } else {
                    label.setText(finalMap.get(key));
                }

                // Values are read from jsonObject by the same keys used as labels, so each
                // finalMap key must match the response field name exactly. The RC branches use
                // "chassicno"/"regnno" or "chasisno"/"regno" depending on the service for this
                // reason.
                String value = Utils.getString(jsonObject, key);
                if (key.equals("dob")) {
                    // The date of birth may carry a time part after a space. Only the text before
                    // the first space is kept, so "01/02/1990 00:00" becomes "01/02/1990".
                    String[] split = value.split(" ");
                    value = split[0];
                } else if (key.equals("existingvechileclass")) {
                    // A "code#label" value is shown as its label. A value without '#' is shown as
                    // it is.
                    if (value.contains("#")) {
                        String[] split = value.split("#");
                        value = split[1];
                    }
                } else if (key.equals("vehiclecategory")) {
                    // This key is never put in finalMap above, so this branch is reached only if
                    // such a key is added later.
                    value = Utils.getString(detailsJson.getJSONObject("vehicledetail"), "vehiclecategory");
                } else if (key.equals("vehicledesc")) {
                    // The vehicle description comes from the nested "vehicledetail" object in
                    // detailsJson, not from the response. If that object is missing, getJSONObject
                    // throws and the rest of the rows are not shown.
                    value = Utils.getString(detailsJson.getJSONObject("vehicledetail"), "vehicledesc");
                }

                labelValue.setText(value);
                detailsLayout2.addView(view);
            }
            // Focus moves to the next button after the rows are built, so the screen does not open
            // on a field inside the added rows.
            nextButton.requestFocus();

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
    /**
     * A LinkedHashMap keeps the fields in insertion order when they are iterated.
     */
    private final LinkedHashMap<String, String> fieldValues = new LinkedHashMap<>();
    private TAppFolio tAppFolio;
    private ImageView imgCapture;
    private Uri fileUri;
    private EditText applicationNoEdit;
    private ConfirmDetailsDialog confirmDetails;
    private EditText name, fatherName, genderEdit, addressEdit;
    private Button next, ok, next2;
    private TextInputLayout dobToLayout, rcNumberLayout;
    private TextInputLayout proofText;
    private View aadhaarLayout1, consentDeposition;
    private LinearLayout controls;
    private Button finalSubmit_but;
    private View vehicleLayout;
    private View additionalCategoryRadioLayout;
    private JSONObject details2;
    private JSONArray assemblylist;
    private CustomAutoCompleteTextView assembly;
    private Parent.OnFragmentInteractionListener mListener;
    private RelativeLayout feeRL;
    private View duplicateDDS;
    private Spinner durationType, choosePermit;

    private EditText detailsTextField, dobMonthEdit, dobYearEdit;
    private EditText emailEditText, addressEditText, pincodeEditText;
    private EditText pucFromDay, pucFromMonth, pucFromYear;
    private EditText mobileInput, pucToMonth, pucToYear;
    private EditText insuranceFromDay, insuranceFromMonth, insuranceFromYear;
    private EditText insuranceToDay, insuranceToMonth, insuranceToYear;
    private EditText permitFrom, permitValidityFromMonth, permitValidityFromYear;
    private EditText permitTo, permitValidityToMonth, permitValidityToYear;

    /**
     * Opens this app's system details screen so the user can grant a permission that was denied.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", tAppFolio.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    /**
     * Maps a fee key from the response to a display label. The match ignores case and the first
     * matching key wins. An unknown key gives "", so callers get an empty label rather than null.
     */
    private String getFeeLabel(String l) {
        if (l.equalsIgnoreCase("applicationfee"))
            return tAppFolio.getString(R.string.rta_application_fee);
        if (l.equalsIgnoreCase("cardfee"))
            return tAppFolio.getString(R.string.rta_card_fee);
        if (l.equalsIgnoreCase("latefee"))
            return tAppFolio.getString(R.string.rta_late_fee);
        if (l.equalsIgnoreCase("servicefee"))
            return tAppFolio.getString(R.string.rta_service_fee);
        if (l.equalsIgnoreCase("postalfee"))
            return tAppFolio.getString(R.string.rta_postage_fee);
        if (l.equalsIgnoreCase("testfee"))
            return tAppFolio.getString(R.string.test_fee);
        if (l.equalsIgnoreCase("authfee"))
            return tAppFolio.getString(R.string.auth_fee);
        if (l.equalsIgnoreCase("tax"))
            return tAppFolio.getString(R.string.tax);
        if (l.equalsIgnoreCase("gstcharges"))
            return tAppFolio.getString(R.string.gst_charges);
        if (l.equalsIgnoreCase("rtatotalfee"))
            return tAppFolio.getString(R.string.rta_total_fee);
        if (l.equalsIgnoreCase("usercharges"))
            return tAppFolio.getString(R.string.user_charges);
        if (l.equalsIgnoreCase("totalfee"))
            return tAppFolio.getString(R.string.dl_total_amount);

        if (l.equalsIgnoreCase("cardFee"))
            return tAppFolio.getString(R.string.dl_card_fee);
        if (l.equalsIgnoreCase("appFee"))
            return tAppFolio.getString(R.string.dl_app_fee);
        if (l.equalsIgnoreCase("totalAmount"))
            return tAppFolio.getString(R.string.dl_total_amount);

        return "";
    }

    /**
     * A null or empty list returns early, leaving the previous assemblylist and adapter in place.
     */
    private void populateAssemblies(JSONArray list) {
        if (list != null && list.length() > 0) {
            assemblylist = list;
            // Each entry becomes a map with "name" and "id". Entries that are not JSON objects are
            // skipped, so the adapter positions may not line up with the indexes in assemblylist.
            ArrayList items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj != null) {
                    HashMap map = new HashMap<>();
                    map.put("name", obj.optString("name"));
                    map.put("id", obj.optString("id"));
                    items.add(map);
                }
            }
            // Suggestions appear only after two characters are typed.
            assembly.setThreshold(2);
            PlaceSearchAdapter adapter = new PlaceSearchAdapter(tAppFolio, R.layout.item_search_spinner, items, assembly,
                    (map, position) -> applyChosenItem(map, position));
            assembly.setAdapter(adapter);
        }
    }

    /**
     * Picks the message by Android version: "Photos and Videos" above API 32, "Storage" below API
     * 29, and "Files and media" for API 29 to 32. These ranges cover every version, so builder is
     * always set before it is shown.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT > 32) {
            builder = new AlertDialog.Builder(tAppFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Photos and Videos permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }else if (Build.VERSION.SDK_INT < 29)
        {
            builder = new AlertDialog.Builder(tAppFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Storage permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        else if (Build.VERSION.SDK_INT >= 29) {
            builder = new AlertDialog.Builder(tAppFolio)
                    .setTitle("Permission Required")
                    .setMessage("Please grant Files and media permission to access external storage in the app settings.")
                    .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        builder.create().show();
    }

    /**
     * Collects the values of the checked class checkboxes. Child index i is read from
     * availableClasses at the same index, so the checkbox order in the layout must match the order
     * of that array.
     */
    private JSONArray getSelectedClasses(String classType) {
        JSONArray vclass = new JSONArray();
        LinearLayout additionalCategory = additionalCategoryRadioLayout.findViewById(R.id.additionalCategoryLayout);
        int childrenCount = additionalCategory.getChildCount();

        View v;
        // Any classType other than "37", "38" or "94" adds nothing, so the result is an empty
        // array.
        for (int i = 0; i < childrenCount; i++) {
            v = additionalCategory.getChildAt(i);
            if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
                try {
                    // class "37" entries carry a "#"-separated suffix that is dropped
                    if (classType.equals("37"))
                        vclass.put(availableClasses.getString(i).split("#")[0]);
                    else if (classType.equals("38"))
                        vclass.put(availableClasses.getString(i));
                    else if (classType.equals("94"))
                        vclass.put(availableClasses.getString(i));
                } catch (JSONException exp) {
                    // A missing or non-string entry is logged and skipped, and the remaining boxes
                    // are still processed.
                    TraceUtils.logException(exp);
                }
            }
        }
        return vclass;
    }

    /**
     * Fills the verification summary view. Liveness is always shown as matched. The demographic
     * and photo rows show success only when the status equals "MATCHED", ignoring case.
     */
    private void showVerificationStatus(JSONObject details, View detailsView) {
        ((TextView) detailsView.findViewById(R.id.lTxt)).setText((tAppFolio.getString(R.string.matched)).toUpperCase());

        ((TextView) detailsView.findViewById(R.id.dTxt)).setText((details.optString("dgmatchstatus").equalsIgnoreCase("MATCHED") ? tAppFolio.getString(R.string.matched) : tAppFolio.getString(R.string.not_matched)).toUpperCase());

        ((TextView) detailsView.findViewById(R.id.pTxt)).setText((details.optString("photomatchstatus").equalsIgnoreCase("MATCHED") ? tAppFolio.getString(R.string.matched) : tAppFolio.getString(R.string.not_matched)).toUpperCase());

        ((ImageView) detailsView.findViewById(R.id.imgLiveness)).setImageResource(R.drawable.ic_success);
        if (details.optString("dgmatchstatus").equalsIgnoreCase("MATCHED"))
            ((ImageView) detailsView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_success);
        else
            ((ImageView) detailsView.findViewById(R.id.imgDemograph)).setImageResource(R.drawable.ic_failure);

        if (details.optString("photomatchstatus").equalsIgnoreCase("MATCHED"))
            ((ImageView) detailsView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_success);
        else
            ((ImageView) detailsView.findViewById(R.id.imgphotoMatch)).setImageResource(R.drawable.ic_failure);

        // Either "Successful" or "MATCHED" counts as overall success.
        if (details.optString("overallstatus").equalsIgnoreCase("Successful") || details.optString("overallstatus").equalsIgnoreCase("MATCHED")) {
            ((TextView) detailsView.findViewById(R.id.oTxt)).setText(tAppFolio.getString(R.string.vs));
            ((ImageView) detailsView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.success_pensioner);
        } else {
            ((TextView) detailsView.findViewById(R.id.oTxt)).setText(tAppFolio.getString(R.string.vu));
            ((ImageView) detailsView.findViewById(R.id.imgOverall)).setImageResource(R.drawable.failure_pensioner);
        }
    }
    /**
     * When "Yes" is selected, returns the checked classes, using the same index pairing with
     * availableClasses. When "No" is selected, the final submission (isNext false) sends the
     * existing vehicle class from details2 instead, while the Next step sends an empty array.
     */
    private JSONArray getAdditionalClasses(boolean isNext) {
        JSONArray vclass = new JSONArray();
        try {
            if (additionalCategoryRadio.getCheckedRadioButtonId() == R.id.rbYes) {
                LinearLayout additionalCategory = additionalCategoryRadioLayout.findViewById(R.id.additionalCategoryLayout);
                int childrenCount = additionalCategory.getChildCount();

                View v;
                for (int i = 0; i < childrenCount; i++) {
                    v = additionalCategory.getChildAt(i);
                    if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
                        try {
                            vclass.put(availableClasses.getString(i));
                        } catch (JSONException exp) {
                            TraceUtils.logException(exp);
                        }

                    }
                }
            } else {
                if (!isNext) {
                    vclass.put(details2.optString("existingvechileclass"));
                }
            }
        } catch (Exception exp) {
            // Any failure, for example a view that is not yet inflated, is logged and whatever has
            // been collected so far is returned.
            TraceUtils.logException(exp);
        }
        return vclass;
    }

    /**
     * Reveals the next part of the form for the current flow.
     */
    private void showNextSection() {
        switch (serviceCode) {
            // Cases 208 and 217 have no body and fall through into 218, so all three share the
            // same handling.
            case 208: {

            }
            case 217: {

            }
            case 218: {
                // The check on the Next button's visibility means the fee section is opened only
                // once, even if this method runs again.
                if (next.getVisibility() == View.VISIBLE) {
                    next.setVisibility(View.GONE);
                    feeRL.callOnClick();
                }

                if (serviceName2.equals(tAppFolio.getString(R.string.change_address_dl)) || serviceName2.equals(tAppFolio.getString(R.string.change_address_rc))) {
                    aadhaarLayout1.setVisibility(View.VISIBLE);
                  if(serviceName2.equals(tAppFolio.getString(R.string.change_address_rc)))
                    showRcAddressChange();
                }
                else if(serviceName2.equals(tAppFolio.getString(R.string.issue_of_cc_rc))) {
                    // For this flow the field is set to the state name and locked, so the user
                    // cannot edit it.
                    applicationNoEdit.setText(tAppFolio.getString(R.string.telangana));
                    applicationNoEdit.setEnabled(false);
                    proofText.setVisibility(View.VISIBLE);
                    locationLayout.setVisibility(View.VISIBLE);
                }

                else if(serviceName2.equals(tAppFolio.getString(R.string.renewal_of_permit)) || serviceName2.equals(tAppFolio.getString(R.string.issue_of_new_permit))|| serviceName2.equals(tAppFolio.getString(R.string.issue_of_temporary_permit))) {
                    // The permit flows prefill the vehicle, PUC, insurance and permit fields
                    // before the vehicle section is shown.
                    loadPermitDetails();
                    fillPolicyNumber();
                    fillInsuranceCompany();
                    getPucFromRange();
                    getPucToRange();
                    getInsuranceFromRange();
                    getInsuranceToRange();
                    initRegValidityDates();

                    vehicleLayout.setVisibility(View.VISIBLE);

                }
                else if(serviceName2.equals(tAppFolio.getString(R.string.issue_of_duplicate_permit))) {

                    duplicateDDS.setVisibility(View.VISIBLE);
                }

                else {
                    // form1 details take priority. Otherwise, if any certificate or proof flag is
                    // "Y", the upload section is shown. If none is set, the flow goes straight to
                    // consent.
                    if (details2.has("form1"))
                    {showForm1Details(details2);}

                    else if (details2.optString("medicalcertflag").equalsIgnoreCase("Y")
                    || details2.optString("firstaidcert").equalsIgnoreCase("Y")
                    || details2.optString("addressproofflag").equalsIgnoreCase("Y")
                    || details2.optString("form1a").equalsIgnoreCase("Y")){
                        uploadLayout.setVisibility(View.VISIBLE);
                    }

                    else
                        consentDeposition.setVisibility(View.VISIBLE);
                }

                break;
            }
            case 209: {
                if (serviceName2.equals(tAppFolio.getString(R.string.duplicate_ll))) {
                    next.setVisibility(View.GONE);
                    feeRL.callOnClick();
                    consentDeposition.setVisibility(View.VISIBLE);
                } else if (serviceName2.equals(tAppFolio.getString(R.string.nllfell))) {
                    // These two 209 flows send a request with a class code instead of revealing
                    // the fee section.
                    sendRequest("4");
                } else if (serviceName2.equals(tAppFolio.getString(R.string.nllanvdl))) {
                    sendRequest("37");
                } else {
                    next.setVisibility(View.GONE);
                    feeRL.callOnClick();
                    if (details2.has("form1"))
                        showForm1Details(details2);

                }
            }
            // This break ends case 209, which is the last case.
            break;
        }
    }

    // Joins the day, month and year fields of the given date as dd/MM/yyyy, padding single digits with "0".
    private String getFormattedDate(String t) {
        // Example: day "5", month "3" and year "1990" give "05/03/1990". Only the day and month
        // are padded; the year is used as typed. The dob branch does not check for empty fields.
        if (t.equalsIgnoreCase("dob")) {
            return detailsTextField.getText().toString().trim().length() == 1 ? 0 + detailsTextField.getText().toString().trim() + "/" + (dobMonthEdit.getText().toString().trim().length() == 1 ? 0 + dobMonthEdit.getText().toString().trim() + "/" : dobMonthEdit.getText().toString().trim() + "/") + (dobYearEdit.getText().toString().trim()) : detailsTextField.getText().toString().trim() + "/" + (dobMonthEdit.getText().toString().trim().length() == 1 ? 0 + dobMonthEdit.getText().toString().trim() + "/" : dobMonthEdit.getText().toString().trim() + "/") + (dobYearEdit.getText().toString().trim());
        } else if (t.equalsIgnoreCase("trainingDate")) {
            // For the other dates, if any of the three parts is blank the result is "", which
            // callers can treat as "not entered".
            if (emailEditText.getText().toString().trim().equals("") || addressEditText.getText().toString().trim().equals("")
                    || pincodeEditText.getText().toString().trim().equals("")) {
                return "";

            }
            return emailEditText.getText().toString().trim().length() == 1 ?
                    0 + emailEditText.getText().toString().trim() + "/" + (addressEditText.getText().toString().trim().length() == 1 ? 0 + addressEditText.getText().toString().trim() + "/"
                            : addressEditText.getText().toString().trim() + "/") + (pincodeEditText.getText().toString().trim()) :
                    emailEditText.getText().toString().trim() + "/" + (addressEditText.getText().toString().trim().length() == 1 ? 0 + addressEditText.getText().toString().trim() + "/"
                            : addressEditText.getText().toString().trim() + "/") + (pincodeEditText.getText().toString().trim());
        } else if (t.equalsIgnoreCase("addressChangedDate")) {
            if(addressChangeDayEdit.getText().toString().trim().equals("") || addressChangeMonthEdit.getText().toString().trim().equals("")
                    ||addressChangeYearEdit.getText().toString().trim().equals("")){
                return "";
            }
            return addressChangeDayEdit.getText().toString().trim().length() == 1 ?
                    0 + addressChangeDayEdit.getText().toString().trim() + "/" + (addressChangeMonthEdit.getText().toString().trim().length() == 1 ? 0 + addressChangeMonthEdit.getText().toString().trim() + "/"
                            : addressChangeMonthEdit.getText().toString().trim() + "/") + (addressChangeYearEdit.getText().toString().trim()) :
                    addressChangeDayEdit.getText().toString().trim() + "/" + (addressChangeMonthEdit.getText().toString().trim().length() == 1 ? 0 + addressChangeMonthEdit.getText().toString().trim() + "/"
                            : addressChangeMonthEdit.getText().toString().trim() + "/") + (addressChangeYearEdit.getText().toString().trim());

        } else if (t.equalsIgnoreCase("pucValidityFrom")) {
            if(pucFromDay.getText().toString().trim().equals("") || pucFromMonth.getText().toString().trim().equals("")
                    ||pucFromYear.getText().toString().trim().equals("")){
                return "";
            }
            return pucFromDay.getText().toString().trim().length() == 1 ?
                    0 + pucFromDay.getText().toString().trim() + "/" + (pucFromMonth.getText().toString().trim().length() == 1 ? 0 + pucFromMonth.getText().toString().trim() + "/"
                            : pucFromMonth.getText().toString().trim() + "/") + (pucFromYear.getText().toString().trim()) :
                    pucFromDay.getText().toString().trim() + "/" + (pucFromMonth.getText().toString().trim().length() == 1 ? 0 + pucFromMonth.getText().toString().trim() + "/"
                            : pucFromMonth.getText().toString().trim() + "/") + (pucFromYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("pucValidityTo")) {
            if(mobileInput.getText().toString().trim().equals("") || pucToMonth.getText().toString().trim().equals("")
                    ||pucToYear.getText().toString().trim().equals("")){
                return "";
            }
            return mobileInput.getText().toString().trim().length() == 1 ?
                    0 + mobileInput.getText().toString().trim() + "/" + (pucToMonth.getText().toString().trim().length() == 1 ? 0 + pucToMonth.getText().toString().trim() + "/"
                            : pucToMonth.getText().toString().trim() + "/") + (pucToYear.getText().toString().trim()) :
                    mobileInput.getText().toString().trim() + "/" + (pucToMonth.getText().toString().trim().length() == 1 ? 0 + pucToMonth.getText().toString().trim() + "/"
                            : pucToMonth.getText().toString().trim() + "/") + (pucToYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("insuranceValidityFrom")) {
            if (insuranceFromDay.getText().toString().trim().equals("") || insuranceFromMonth.getText().toString().trim().equals("")
                    || insuranceFromYear.getText().toString().trim().equals("")) {
                return "";

            }
            return insuranceFromDay.getText().toString().trim().length() == 1 ?
                    0 + insuranceFromDay.getText().toString().trim() + "/" + (insuranceFromMonth.getText().toString().trim().length() == 1 ? 0 + insuranceFromMonth.getText().toString().trim() + "/"
                            : insuranceFromMonth.getText().toString().trim() + "/") + (insuranceFromYear.getText().toString().trim()) :
                    insuranceFromDay.getText().toString().trim() + "/" + (insuranceFromMonth.getText().toString().trim().length() == 1 ? 0 + insuranceFromMonth.getText().toString().trim() + "/"
                            : insuranceFromMonth.getText().toString().trim() + "/") + (insuranceFromYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("insuranceValidityTo")) {
            if(insuranceToDay.getText().toString().trim().equals("") || insuranceToMonth.getText().toString().trim().equals("")
                    ||insuranceToYear.getText().toString().trim().equals("")){
                return "";
            }
            return insuranceToDay.getText().toString().trim().length() == 1 ?
                    0 + insuranceToDay.getText().toString().trim() + "/" + (insuranceToMonth.getText().toString().trim().length() == 1 ? 0 + insuranceToMonth.getText().toString().trim() + "/"
                            : insuranceToMonth.getText().toString().trim() + "/") + (insuranceToYear.getText().toString().trim()) :
                    insuranceToDay.getText().toString().trim() + "/" + (insuranceToMonth.getText().toString().trim().length() == 1 ? 0 + insuranceToMonth.getText().toString().trim() + "/"
                            : insuranceToMonth.getText().toString().trim() + "/") + (insuranceToYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("permitValidityFrom")) {
            if(permitFrom.getText().toString().trim().equals("") || permitValidityFromMonth.getText().toString().trim().equals("")
                    ||permitValidityFromYear.getText().toString().trim().equals("")){
                return "";
            }
            return permitFrom.getText().toString().trim().length() == 1 ?
                    0 + permitFrom.getText().toString().trim() + "/" + (permitValidityFromMonth.getText().toString().trim().length() == 1 ? 0 + permitValidityFromMonth.getText().toString().trim() + "/"
                            : permitValidityFromMonth.getText().toString().trim() + "/") + (permitValidityFromYear.getText().toString().trim()) :
                    permitFrom.getText().toString().trim() + "/" + (permitValidityFromMonth.getText().toString().trim().length() == 1 ? 0 + permitValidityFromMonth.getText().toString().trim() + "/"
                            : permitValidityFromMonth.getText().toString().trim() + "/") + (permitValidityFromYear.getText().toString().trim());
        } else if (t.equalsIgnoreCase("permitValidityTo")) {
            if(permitTo.getText().toString().trim().equals("") || permitValidityToMonth.getText().toString().trim().equals("")
                    ||permitValidityToYear.getText().toString().trim().equals("")){
                return "";
            }
            return permitTo.getText().toString().trim().length() == 1 ?
                    0 + permitTo.getText().toString().trim() + "/" + (permitValidityToMonth.getText().toString().trim().length() == 1 ? 0 + permitValidityToMonth.getText().toString().trim() + "/"
                            : permitValidityToMonth.getText().toString().trim() + "/") + (permitValidityToYear.getText().toString().trim()) :
                    permitTo.getText().toString().trim() + "/" + (permitValidityToMonth.getText().toString().trim().length() == 1 ? 0 + permitValidityToMonth.getText().toString().trim() + "/"
                            : permitValidityToMonth.getText().toString().trim() + "/") + (permitValidityToYear.getText().toString().trim());
        }
        else
            return "";

    }
    private String capturedImageId;
    private String pucFromStart, pucFromEnd, pucToStart, pucToEnd;
    private String insuranceFromStart, insuranceFromEnd, insuranceToStart, insuranceToEnd;
    private ImageView detailImageView, pucFromIcon, pucToIcon, insuranceFromIcon, insuranceToIcon;

        /*RTA Festival services*/
            private TextInputLayout districtLayout2, dist1Layout, dist2Layout, dateLayout;
    private CheckBox consentCheckBox2;
    private CustomTextInputEditText aadhaarInput;
    private Spinner districtSpinner2;
    private EditText fromDate, toDate;
    private EditText chassisNoField, epicEditText, extraInput1, extraInput2, extraInput3, extraInput4;
    private EditText pucToDay;

    /**
     * Server dates win: "pucvalidto" first, then "pucto". Values that are empty or "NA" fall
     * through. A server date fills the fields with FALSE and returns "". Otherwise the fields get
     * TRUE and the result is the allowed window "start~end".
     */
    private String getPucToRange() {
        try {
            if (detailsJson.has("pucvalidto") && !TextUtils.isEmpty(detailsJson.getString("pucvalidto")) && !detailsJson.getString("pucvalidto").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, pucToDay, pucToMonth, pucToYear, pucToIcon, detailsJson.getString("pucvalidto"));
                return "";
            } else if (detailsJson.has("pucto") && !TextUtils.isEmpty(detailsJson.getString("pucto")) && !detailsJson.getString("pucto").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, pucToDay, pucToMonth, pucToYear, pucToIcon, detailsJson.getString("pucto"));
                return "";
            } else {
                // Month is parsed, reduced by one, and then restored, so the text is 1-based and
                // unpadded. For example, "05/03/yyyy" becomes "5/3/yyyy".
                String[] startParts = Utils.getDate("today", "dd/MM/yyyy").split("/");
                int startDay = Integer.parseInt(startParts[0]);
                int startMonth = Integer.parseInt(startParts[1]) - 1;
                int startYear = Integer.parseInt(startParts[2]);
                // The window for the PUC "to" date runs from today to one period (type 1) ahead.
                String[] endParts = Utils.getDateAfterPeriod(1, 1, "dd/MM/yyyy").split("/");
                int endDay = Integer.parseInt(endParts[0]);
                int endMonth = Integer.parseInt(endParts[1]) - 1;
                int endYear = Integer.parseInt(endParts[2]);
                this.pucToStart = startDay + "/" + (startMonth + 1) + "/" + startYear;
                this.pucToEnd = endDay + "/" + (endMonth + 1) + "/" + endYear;
                setDateFields(Boolean.TRUE, pucToDay, pucToMonth, pucToYear, pucToIcon, "");
                return this.pucToStart + "~" + this.pucToEnd;
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    /**
     * This checks "pucvalidfrom" before "pucfrom". A missing, empty or "NA" value falls back to a
     * picker window ending today.
     */
    private String getPucFromRange() {
        try {
            if (detailsJson.has("pucvalidfrom") && !TextUtils.isEmpty(detailsJson.getString("pucvalidfrom")) && !detailsJson.getString("pucvalidfrom").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, pucFromDay, pucFromMonth, pucFromYear, pucFromIcon, detailsJson.getString("pucvalidfrom"));
                return "";
            } else if (detailsJson.has("pucfrom") && !TextUtils.isEmpty(detailsJson.getString("pucfrom")) && !detailsJson.getString("pucfrom").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, pucFromDay, pucFromMonth, pucFromYear, pucFromIcon, detailsJson.getString("pucfrom"));
                return "";
            } else {
                Calendar calendar = Calendar.getInstance();
                // The window starts one period (type 1) back.
                String[] startParts = Utils.getDateAfterPeriod(1, -1, "dd/MM/yyyy").split("/");
                int startDay = Integer.parseInt(startParts[0]);
                int startMonth = Integer.parseInt(startParts[1]) - 1;
                int startYear = Integer.parseInt(startParts[2]);
                // Calendar's MONTH is 0-based; the +1 below makes the month 1-based.
                int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                int endMonth = calendar.get(Calendar.MONTH);
                int endYear = calendar.get(Calendar.YEAR);
                this.pucFromStart = startDay + "/" + (startMonth + 1) + "/" + startYear;
                this.pucFromEnd = endDay + "/" + (endMonth + 1) + "/" + endYear;
                setDateFields(Boolean.TRUE, pucFromDay, pucFromMonth, pucFromYear, pucFromIcon, "");
                return this.pucFromStart + "~" + this.pucFromEnd;
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    /**
     * This checks "insurancevalidfrom" before "insurancefrom". Without either, the window runs
     * from five periods back to today.
     */
    private String getInsuranceFromRange() {
        try {
            if (detailsJson.has("insurancevalidfrom") && !TextUtils.isEmpty(detailsJson.getString("insurancevalidfrom")) && !detailsJson.getString("insurancevalidfrom").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, insuranceFromDay, insuranceFromMonth, insuranceFromYear, insuranceFromIcon, detailsJson.getString("insurancevalidfrom"));
                return "";
            } else if (detailsJson.has("insurancefrom") && !TextUtils.isEmpty(detailsJson.getString("insurancefrom")) && !detailsJson.getString("insurancefrom").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, insuranceFromDay, insuranceFromMonth, insuranceFromYear, insuranceFromIcon, detailsJson.getString("insurancefrom"));
                return "";
            } else {
                String[] startParts = Utils.getDateAfterPeriod(1, -5, "dd/MM/yyyy").split("/");
                int startDay = Integer.parseInt(startParts[0]);
                int startMonth = Integer.parseInt(startParts[1]) - 1;
                int startYear = Integer.parseInt(startParts[2]);
                String[] endParts = Utils.getDate("today", "dd/MM/yyyy").split("/");
                int endDay = Integer.parseInt(endParts[0]);
                int endMonth = Integer.parseInt(endParts[1]) - 1;
                int endYear = Integer.parseInt(endParts[2]);
                this.insuranceFromStart = startDay + "/" + (startMonth + 1) + "/" + startYear;
                this.insuranceFromEnd = endDay + "/" + (endMonth + 1) + "/" + endYear;
                setDateFields(Boolean.TRUE, insuranceFromDay, insuranceFromMonth, insuranceFromYear, insuranceFromIcon, "");
                return this.insuranceFromStart + "~" + this.insuranceFromEnd;
            }
        } catch (JSONException exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    /**
     * This checks "insurancevalidto" before "insuranceto". Without either, the window runs from
     * today to five periods ahead.
     */
    private String getInsuranceToRange() {
        try {
            if (detailsJson.has("insurancevalidto") && !TextUtils.isEmpty(detailsJson.getString("insurancevalidto")) && !detailsJson.getString("insurancevalidto").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, insuranceToDay, insuranceToMonth, insuranceToYear, insuranceToIcon, detailsJson.getString("insurancevalidto"));
                return "";
            } else if (detailsJson.has("insuranceto") && !TextUtils.isEmpty(detailsJson.getString("insuranceto")) && !detailsJson.getString("insuranceto").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, insuranceToDay, insuranceToMonth, insuranceToYear, insuranceToIcon, detailsJson.getString("insuranceto"));
                return "";
            } else {
                String[] startParts = Utils.getDate("today", "dd/MM/yyyy").split("/");
                int startDay = Integer.parseInt(startParts[0]);
                int startMonth = Integer.parseInt(startParts[1]) - 1;
                int startYear = Integer.parseInt(startParts[2]);
                String[] endParts = Utils.getDateAfterPeriod(1, 5, "dd/MM/yyyy").split("/");
                int endDay = Integer.parseInt(endParts[0]);
                int endMonth = Integer.parseInt(endParts[1]) - 1;
                int endYear = Integer.parseInt(endParts[2]);
                this.insuranceToStart = startDay + "/" + (startMonth + 1) + "/" + startYear;
                this.insuranceToEnd = endDay + "/" + (endMonth + 1) + "/" + endYear;
                setDateFields(Boolean.TRUE, insuranceToDay, insuranceToMonth, insuranceToYear, insuranceToIcon, "");
                return this.insuranceToStart + "~" + this.insuranceToEnd;
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    private void resetOptionalFields() {
        // Each optional layout is hidden and its input cleared, so the values are not carried into
        // the next selection.
        this.districtLayout2.setVisibility(View.GONE);
        this.extraInput1.setText("");
        this.dist1Layout.setVisibility(View.GONE);
        this.extraInput2.setText("");
        this.dist2Layout.setVisibility(View.GONE);
        this.extraInput3.setText("");
        this.dateLayout.setVisibility(View.GONE);
        this.extraInput4.setText("");
    }

    /**
     * The method is static, so the timer holds only the two views and the count, not the fragment.
     */
    private static void startCountdown(final int i, final CustomTextView customView, final CustomTextView customView2) {
        // The timer runs 60 seconds and ticks once per second, so the label counts down from 59s
        // or 60s.
        new CountDownTimer(60000L, 1000L) {
            @Override // android.os.CountDownTimer
            public void onTick(long j) {
                try {
                    customView.setVisibility(View.VISIBLE);
                    customView.setText(String.format(Locale.US, "%s %ds", "Time Left", j / 1000));
                    // The second view stays hidden while the countdown runs.
                    customView2.setVisibility(View.INVISIBLE);
                } catch (Exception exception) {
                    TraceUtils.logException(exception);
                }
            }

            @Override // android.os.CountDownTimer
            public void onFinish() {
                try {
                    customView.setVisibility(View.GONE);
                    // When the count passed in is above 2, the second view stays hidden after the
                    // timer ends. Otherwise it reappears.
                    if (i > 2) {
                        customView2.setVisibility(View.INVISIBLE);
                    } else {
                        customView2.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exception) {
                    TraceUtils.logException(exception);
                }
            }
        }.start();
    }

    private void setMandalNoteLink(TextView view) {
        String string = this.appFolio.getString(R.string.mandal_note);
        // The link text is searched in lower case, so the note string must contain the lower-cased
        // "click here" resource for the span to land on it.
        int indexOf = string.indexOf(this.appFolio.getString(R.string.click_here).toLowerCase());
        int length = this.appFolio.getString(R.string.click_here).length() + indexOf;
        SpannableString spannableString = new SpannableString(string);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override // android.text.style.ClickableSpan
            public void onClick(@NotNull View view2) {
                // One back stack entry is popped before the mandal screen opens.
                RtaFestServicesDetails.this.appFolio.clearOneFragmentBackStack();
                RtaFestServicesDetails.this.openMandalScreen();
            }
        };
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Bold covers everything from the start of the note
        // through the end of the link text.
        spannableString.setSpan(new StyleSpan(1), 0, length, 33);
        spannableString.setSpan(clickableSpan, indexOf, length, 33);
        // -65536 is opaque red (0xFFFF0000).
        spannableString.setSpan(new ForegroundColorSpan(-65536), indexOf, length, 33);
        view.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String getCodeForSpinner(Spinner spinner) {
        try {
            // The list is offset by one for the placeholder row. Position 0, or any index past the
            // list, falls into the catch and yields "".
            return Utils.getString((JSONObject) this.districtList2.get(spinner.getSelectedItemPosition() - 1), "code");
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    private String getSelectedCode() {
        try {
            // This uses the same offset as getCodeForSpinner, but always reads districtSpinner2.
            return Utils.getString((JSONObject) this.districtList2.get(this.districtSpinner2.getSelectedItemPosition() - 1), "code");
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    private boolean isExistingVehicleClass(String str) {
        // When the key is missing, optString gives "". Without a comma, the single value is
        // compared on its own.
        String optString = this.detailsJson.optString("existingvechileclass");
        String[] split = new String[1];
        if (optString.contains(",")) {
            split = optString.split(",");
        } else {
            split[0] = optString;
        }
        for (String str2 : split) {
            // Entries are compared only on the part after the first '#', ignoring case. Both the
            // argument and every listed entry must contain '#'. Otherwise split("#")[1] throws,
            // and nothing here catches it.
            if (str.split("#")[1].equalsIgnoreCase(str2.split("#")[1])) {
                return true;
            }
        }
        return false;
    }

    private void sendRequest(String str) {
        final String propertyValue = Utils.getPropertyValue(this.appFolio, "domain");
        HTTPPostTask hTTPPostTask = new HTTPPostTask(this.appFolio, this);
        hTTPPostTask.setSignatureEnable(true);
        Item reqHeaders = APIConstants.getReqHeaders(this.appFolio);
        reqHeaders.setAttribute("Service", "RTAFEST");
        reqHeaders.setAttribute("Action", str);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTTPPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(logTag, "Request Headers: " + reqHeaders);
        hTTPPostTask.setContentType("application/json");
        JSONObject jSONObject = new JSONObject();
        try {
            // The current time in milliseconds serves as the transaction id, so two requests
            // within the same millisecond share it.
            jSONObject.put("tid", "" + System.currentTimeMillis());
            jSONObject.put("mobileNo", this.apiDao.getString("userMobileNumber", ""));
            jSONObject.put("channel", "ANDROID");
            // Action codes "4", "37", "44" and "49" each need their own payload
            int c = -1;
            // The hash code only narrows the match and equals() confirms it. Any action other than
            // "4", "37", "44" or "49" leaves c at -1, so neither a classofvehicle nor a subservice
            // key is added.
            int hashCode = str.hashCode();
            if (hashCode != 52) {
                if (hashCode != 1636) {
                    if (hashCode != 1664) {
                        if (hashCode == 1669 && str.equals("49")) {
                            c = 3;
                        }
                    } else if (str.equals("44")) {
                        c = 2;
                    }
                } else if (str.equals("37")) {
                    c = 1;
                }
            } else if (str.equals("4")) {
                c = 0;
            }
            // Actions "4" and "37" send a vehicle class list under "classofvehicle". Actions "44"
            // and "49" send the sub-service under "subservice".
            String str2 = (c == 0 || c == 1) ? "classofvehicle" : "subservice";
            Object obj = "";
            if (c == 0) {
                obj = getAdditionalClasses(false);
            } else if (c != 1) {
                if (c != 2) {
                    if (c == 3) {
                        jSONObject.put("vehicleregno", this.detailsJson.optString("regnno"));
                        jSONObject.put("referenceno", this.detailsJson.optString("refno"));
                        // Spinner positions are offset by one because index 0 is a placeholder
                        // row. If the placeholder is still selected, get(-1) throws JSONException.
                        // That is caught below, and the request is still posted with whatever
                        // fields were already put.
                        if (this.detailsJson.optString("vvhcclsid").equalsIgnoreCase("COCP") && Utils.getString((JSONObject) this.permitTypes.get(this.permitTypeSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("CCP")) {
                            obj = this.detailsJson.optString("permitareatype");
                            jSONObject.put("permitareatype", obj);
                        } else if (this.detailsJson.optString("vvhcclsid").equalsIgnoreCase("COCT") && Utils.getString((JSONObject) this.permitTypes.get(this.permitTypeSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("CCP")) {
                            String string = Utils.getString((JSONObject) this.permitAreaList.get(this.permitAreaSpinner.getSelectedItemPosition() - 1), "id");
                            jSONObject.put("permitareatype", string);
                            obj = string;
                        } else {
                            jSONObject.put("permitareatype", "");
                        }
                        // Only new and temporary permits take the permit type from the spinner.
                        // Renewals reuse the server's permitdescriptionforrenewal.
                        if (!this.serviceName2.equals(this.appFolio.getString(R.string.issue_of_new_permit)) && !this.serviceName2.equals(this.appFolio.getString(R.string.issue_of_temporary_permit))) {
                            jSONObject.put("permittyperenewal", this.detailsJson.optString("permitdescriptionforrenewal"));
                        } else {
                            jSONObject.put("permittyperenewal", Utils.getString((JSONObject) this.permitTypes.get(this.permitTypeSpinner.getSelectedItemPosition() - 1), "id"));
                            if (this.serviceName2.equals(this.appFolio.getString(R.string.issue_of_temporary_permit))) {
                                jSONObject.put("permitvfdt", getFormattedDate("permitValidityFrom"));
                                jSONObject.put("permitvtdt", getFormattedDate("permitValidityTo"));
                            }
                        }
                        // This overwrites any permitareatype value held in obj, so "subservice"
                        // always carries subService for action "49".
                        obj = subService;
                    }
                } else {
                    jSONObject.put("vehicleregno", this.detailsJson.optString("regno"));
                    jSONObject.put("referenceno", this.detailsJson.optString("referenceno"));
                    jSONObject.put("transfertype", this.detailsJson.optString("transfertype"));
                    if (this.serviceName2.equals(this.appFolio.getString(R.string.change_address_rc))) {
                        jSONObject.put("wef", getFormattedDate("addressChangedDate"));
                    }
                    obj = subService;
                }
            } else {
                obj = getVehicleClasses(str);
            }
            if (c != -1) {
                jSONObject.put(str2, obj);
            }
            // Actions "4" and "37" use sessionId2. Every other action uses sessionId.
            jSONObject.put("sessionid", (str.equalsIgnoreCase("4") || str.equalsIgnoreCase("37")) ? this.sessionId2 : this.sessionId);
        } catch (JSONException exception) {
            TraceUtils.logException(exception);
        }
        // The post goes out even if building the JSON failed part-way, because the catch above
        // only logs.
        hTTPPostTask.userRequest(this.appFolio.getString(R.string.please_wait), 1007, propertyValue, jSONObject.toString());
    }

    private void setExtraVisibility(int i) {
        this.detailsLayout2.setVisibility(i);
        // Child views are removed so that content rebuilt for a new selection does not stack on
        // top of the old views.
        this.detailsLayout2.removeAllViews();
    }

    private void resetPendingFields(int i) {
        this.aadhaarDetailsLayout.setVisibility(i);
        this.aadhaarDetailsLayout.removeAllViews();
        // The fee and extra-field maps are cleared together with their layout so their entries
        // match the views rebuilt in it.
        this.feeLabels.clear();
        this.extraFields.clear();
    }

    private void showFieldError(EditText editText, String msg) {
        // The error is cleared first so that setting the same message again shows the popup anew.
        editText.setError(null);
        editText.clearFocus();
        editText.setError(msg);
        editText.requestFocus();
        showKeyboard(editText);
    }

    /**
     * The consent checkbox is checked before the number. An unchecked box shows a message and
     * returns false without touching the input.
     */
    private boolean validateConsentAndUid(int i) {
        if (!this.consentCheckBox2.isChecked()) {
            this.appFolio.showResDescMsg(this.appFolio.getString(R.string.consent_missed), false);
            return false;
        }
        if (TextUtils.isEmpty(this.aadhaarInput.getText().toString().trim())) {
            if (this.aadhaarInput.getText().toString().trim().length() < 12 || Long.parseLong(this.aadhaarInput.getText().toString().trim()) <= 0) {
                this.aadhaarInput.setError(" " + this.appFolio.getString(R.string.entervaliduidno));
                this.aadhaarInput.requestFocus();
                return false;
            }
            if (Verhoeff.validateVerhoeff(this.aadhaarInput.getText().toString().trim())) {
                this.aadhaarInput.setError(" " + this.appFolio.getString(R.string.entervaliduidno));
                this.aadhaarInput.requestFocus();
                return false;
            }
        }
        // To pass, the trimmed input needs at least 12 characters, must parse to a positive long,
        // and must satisfy the Verhoeff check. Any other input sets the field error and returns
        // false. Non-numeric text makes Long.parseLong throw NumberFormatException, which is not
        // caught here.
        if (this.aadhaarInput.getText().toString().trim().length() >= 12 && Long.parseLong(this.aadhaarInput.getText().toString().trim()) > 0) {
            if (!Verhoeff.validateVerhoeff(this.aadhaarInput.getText().toString().trim())) {
                this.aadhaarInput.setError(" " + this.appFolio.getString(R.string.entervaliduidno));
                this.aadhaarInput.requestFocus();
                return false;
            }
            return true;
        }
        this.aadhaarInput.setError(" " + this.appFolio.getString(R.string.entervaliduidno));
        this.aadhaarInput.requestFocus();
        return false;
    }

    /**
     * The location result comes back through this fragment's ILocationCallback methods.
     */
    private void fetchLocation() {
        LocationAPI locationAPI = new LocationAPI(this.appFolio);
        locationAPI.initialize(this.appFolio);
        locationAPI.getLocation(this);
    }
    private View anchorView;

    private ImageView applicantImage;

    private EditText addressEdit2;

    private TextView captureHintText;

    private LinearLayout applicantLayout;

    private TextInputLayout districtLayout;

    private RelativeLayout trainingDetailsLayout;

    private RelativeLayout duplicateReasonLayout;

    private RelativeLayout permitToContainer;

    private Button submitButton2;

    private TextInputLayout policyInputLayout;

    private TextInputLayout durationLayout;

    @SuppressLint({"InflateParams"})
    private void showSuccessPopup() {
        View popupView = null;

        try {
            LayoutInflater layoutInflater = (LayoutInflater) appFolio.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                popupView = layoutInflater.inflate(R.layout.layout_pla_authentication_success, null);
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // The last argument makes the popup non-focusable. Hiding the anchor view and
                // toolbar next leaves the popup as the only visible content.
                final PopupWindow popupWindow = new PopupWindow(popupView, width, height, false);
                popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                anchorView.setVisibility(View.GONE);
                appFolio.showToolbar(false);
                popupView.findViewById(R.id.satusCv).setVisibility(View.GONE);
                popupView.findViewById(R.id.authenticatedOnTxt).setVisibility(View.GONE);
                popupView.findViewById(R.id.resultLL).setVisibility(View.GONE);
                ImageView imageView1 = popupView.findViewById(R.id.detailImg);
                ImageView imageView2 = popupView.findViewById(R.id.comparedImg);
                // Both images come from detailsJson: "inputphoto" is the submitted photo and
                // "comparedphoto" is the one it was matched against.
                String applicantImageKey = Utils.getString(detailsJson, "inputphoto");
                imageLoader.displayImage(applicantImageKey, imageView1, imageOptions);
                String applicationImageKey = Utils.getString(detailsJson, "comparedphoto");
                imageLoader.displayImage(applicationImageKey, imageView2, imageOptions);
                int detailsStringId = 0;
                int labelStringId = 0;

                // Picks the label resources from the service code. For any code not listed here,
                // both ids stay 0, and the getString calls below throw
                // Resources.NotFoundException.
                switch (serviceCode) {
                    case 208:
                        detailsStringId = R.string.name_as_per_dln;
                        labelStringId = R.string.driving_licence_number;
                        break;
                    case 209:
                        // For service 209 the two named driving-licence services use the
                        // driving-licence labels, and every other 209 service uses the
                        // learner's-licence labels.
                        if (!serviceName2.equals(appFolio.getString(R.string.nllfedl)) &&
                                !serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                            detailsStringId = R.string.name_as_per_lln;
                            labelStringId = R.string.learners_licence_number;
                        } else {
                            detailsStringId = R.string.name_as_per_dln;
                            labelStringId = R.string.driving_licence_number;
                        }
                        break;
                    case 218:
                    case 217:
                        detailsStringId = R.string.name_as_per_rc;
                        labelStringId = R.string.registration_certificate_no;
                        break;
                }

                // The number's JSON key depends on the service. The two RC services read "regno",
                // the four permit services read "regnno", and all others read "licensenumber". The
                // label here uses labelStringId, so a 0 id throws and is caught only by the outer
                // catch.
                if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                    ((TextView) popupView.findViewById(R.id.bankAccTxt)).setText(
                            HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(labelStringId) + ": </b></font>  " +
                                    Utils.getString(detailsJson, "regno"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) ||
                        serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                    ((TextView) popupView.findViewById(R.id.bankAccTxt)).setText(
                            HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(labelStringId) + ": </b></font>  " +
                                    Utils.getString(detailsJson, "regnno"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    ((TextView) popupView.findViewById(R.id.bankAccTxt)).setText(
                            HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(labelStringId) + ": </b></font>  " +
                                    Utils.getString(detailsJson, "licensenumber"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }


                ((TextView) popupView.findViewById(R.id.nameTxt)).setText(
                        HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(R.string.submitted_name) + ": </b></font>  " +
                                nameField.getText().toString().trim(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                popupView.findViewById(R.id.ppoTxt).setVisibility(View.GONE);

                // The catch below handles only Resources.NotFoundException, such as a
                // detailsStringId of 0. Then the extra name and compare-picture layouts stay as
                // inflated, and the OK button is still wired up.
                try {
                    // The RC and permit services show "pgname" as the name on the record, and all
                    // others show "name". This list must match the services in the number block
                    // above.
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) ||
                            serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc)) ||
                            serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) ||
                            serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                            serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) ||
                            serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                        ((TextView) popupView.findViewById(R.id.nameTxt1)).setText(
                                HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(detailsStringId) + ": </b></font>  " +
                                        Utils.getString(detailsJson, "pgname"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    } else {
                        ((TextView) popupView.findViewById(R.id.nameTxt1)).setText(
                                HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.white) + "><b>" + appFolio.getString(detailsStringId) + ": </b></font>  " +
                                        Utils.getString(detailsJson, "name"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    }
                    popupView.findViewById(R.id.extranamelayout).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.comparepiclayout).setVisibility(View.VISIBLE);
                } catch (Resources.NotFoundException e) {
                    TraceUtils.logException(e);
                }

                popupView.findViewById(R.id.okButton).setVisibility(View.VISIBLE);
                // The OK handler gets the applicant image key read above, not a fresh lookup from
                // detailsJson.
                popupView.findViewById(R.id.okButton).setOnClickListener(v -> onOkClicked(popupWindow, applicantImageKey, v));
                // The close control is hidden but still given a dismiss listener, so only OK is
                // visible to leave the popup.
                popupView.findViewById(R.id.closePopup).setVisibility(View.GONE);
                ((ImageView) popupView.findViewById(R.id.closePopup)).setOnClickListener(v -> dismissPopup(popupWindow, v));
                popupView.setBackground(null);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }

        // populateDetails runs even if a later step threw, as long as the layout was inflated. It
        // is skipped only when the inflater was missing or the inflate itself failed.
        if (popupView != null) {
            showVerificationStatus(detailsJson, popupView);
        }
    }

    /**
     * The OTP must be non-blank and at least 6 characters after trimming. If the field is null,
     * the check passes.
     */
    private boolean validateOtp(int btnID) {

        aadhaarOtpEdit.getText().toString();
        AppCompatEditText otpEdit = aadhaarOtpEdit;


        if (otpEdit != null) {
            if (TextUtils.isEmpty(otpEdit.getText().toString().trim())) {
                aadhaarOtpEdit.setError(appFolio.getString(R.string.please_enter_otp));
                return false;
            } else if (aadhaarOtpEdit.getText().toString().trim().length() < 6) {
                aadhaarOtpEdit.setError(appFolio.getString(R.string.please_enter_valid_otp));
                return false;
            }
        }
        return true;
    }


    /**
     * The dialog reports back through this fragment as its parent. The positive button tag, the
     * validity string, lets the callback tell which confirmation was answered.
     */
    private void showConfirmDialog(String details) {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setTitle(appFolio.getString(R.string.confirmation));
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.setBody(details);
        confirmDetailsDialog.setButtonNegative(appFolio.getString(R.string.no));
        confirmDetailsDialog.setButtonPositive(appFolio.getString(R.string.yes));
        confirmDetailsDialog.setPositiveButtonTag(appFolio.getString(R.string.validity));
        confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Rules are checked in a fixed order, and only the first failure is shown, so reordering the
     * branches changes which error the user sees. The trimmed name is written back to the field
     * before checking.
     */
    private boolean validateApplicantDetails(int btnID) {
        String applicantName = nameField.getText().toString().trim();
        nameField.setText(applicantName);
        String errorMessage;
        boolean isRequestFocus;
        LinearLayout linearLayout = applicantLayout;
        ImageView imageView = applicantImage;
        EditText editText = null;
        if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
            isRequestFocus = false;
            editText = nameField;
            errorMessage = appFolio.getString(R.string.p_e_applicant_name);
        } else if (applicantName.length() < 3) {
            isRequestFocus = false;
            editText = nameField;
            errorMessage = "Name should be more than 3 characters";
        } else if (TextUtils.isEmpty(fatherNameField.getText().toString().trim())) {
            isRequestFocus = false;
            editText = fatherNameField;
            errorMessage = appFolio.getString(R.string.p_e_applicant_father_name);
        } else if (dobLayout.getVisibility() == View.VISIBLE &&
                (TextUtils.isEmpty(detailsTextField.getText().toString().trim()) ||
                        TextUtils.isEmpty(dobMonthEdit.getText().toString().trim()) ||
                        TextUtils.isEmpty(dobYearEdit.getText().toString().trim()))) {
            isRequestFocus = true;
            editText = fatherNameField;
            errorMessage = appFolio.getString(R.string.p_s_dob);
        } else if (dobLayout.getVisibility() == View.VISIBLE && Utils.isInvalidDate(getFormattedDate("dob"))) {
            isRequestFocus = true;
            errorMessage = appFolio.getString(R.string.p_e_valid_date_dob);
        } else if (districtLayout.getVisibility() == View.VISIBLE && districtSpinner.getSelectedItemPosition() <= 0) {
            isRequestFocus = true;
            errorMessage = appFolio.getString(R.string.p_s_district);
        } else if (authorityLayout.getVisibility() == View.VISIBLE && officeSpinner.getSelectedItemPosition() <= 0) {
            isRequestFocus = true;
            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.district_licensing_authority));
        } else if (btnID == R.id.btnApplicantDetailsContinue && trainingDetailsLayout.getVisibility() == View.VISIBLE &&
                (TextUtils.isEmpty(emailEditText.getText().toString().trim()) ||
                        TextUtils.isEmpty(addressEditText.getText().toString().trim()) ||
                        TextUtils.isEmpty(pincodeEditText.getText().toString().trim()))) {
            isRequestFocus = true;
            editText = emailEditText;
            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.training_date));
        } else if (btnID == R.id.btnApplicantDetailsContinue && trainingDetailsLayout.getVisibility() == View.VISIBLE &&
                Utils.isInvalidDate(getFormattedDate("trainingDate"))) {
            isRequestFocus = true;
            errorMessage = appFolio.getString(R.string.p_e_valid_date_training);
        } else if (btnID == R.id.btnApplicantDetailsContinue && duplicateReasonLayout.getVisibility() == View.VISIBLE &&
                TextUtils.isEmpty(duplicateReasonEdit.getText().toString().trim())) {
            isRequestFocus = true;
            editText = duplicateReasonEdit;
            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.duplicate_reason));
        } else if (btnID == R.id.btnApplicantDetailsContinue && policyInputLayout.getVisibility() == View.VISIBLE &&
                TextUtils.isEmpty(licenseNumberInput.getText().toString().trim())) {
            isRequestFocus = false;
            editText = licenseNumberInput;
            errorMessage = policyInputLayout.getHint() + " " + appFolio.getString(R.string.required_str);
        } else if (btnID == R.id.btnApplicantDetailsContinue && policyInputLayout.getVisibility() == View.VISIBLE &&
                licenseNumberInput.getText().toString().trim().length() < 6) {
            isRequestFocus = false;
            editText = licenseNumberInput;
            errorMessage = policyInputLayout.getHint() + " " + appFolio.getString(R.string.invalid_str);
        } else {
            return true;
        }

        // The first argument marks the applicant section as in error. editText may be null for the
        // date and spinner rules.
        toggleSection(linearLayout, imageView, true, editText, errorMessage, isRequestFocus);

        return false;
    }

    /**
     * The liveness mode comes from the static constant, so every capture uses texture liveness.
     * The instruction page is skipped and SDK data logging is on.
     */
    private void startFaceCapture() {
        // step 1: Initialize FaceConfig
        HVFaceConfig faceConfig = new HVFaceConfig();

        // step 2: Set your desired livenessMode
        faceConfig.setLivenessMode(livenessMode);

        // step 3: Specify your controls and customizations
        faceConfig.setFaceCaptureTitle(" Face capture  ");

        faceConfig.setShouldEnableDataLogging(true);
        faceConfig.setShouldShowInstructionPage(false);
        // The user session is opened just before the face activity starts and closed right after
        // the start call. handleCaptureResult receives the result.
        HyperSnapSDK.startUserSession(null);
        HVFaceActivity.start(appFolio, faceConfig, this::handleCaptureResult);
        HyperSnapSDK.endUserSession();
    }

    /**
     * Only addressEdit2 is checked. An empty value marks the container section in error, and the
     * prompt is built from the field's hint.
     */
    private boolean validateName() {
        if (TextUtils.isEmpty(addressEdit2.getText().toString().trim())) {
            toggleSection(containerLayout, duplicateArrowImageView, true,
                    addressEdit2, appFolio.getString(R.string.p_s, addressEdit2.getHint()), true);
            return false;
        }
        return true;
    }
    private EditText applicantMobileField;
    private CheckBox consentCheckBox3;
    private EditText ageEditText;
    private EditText changeTypeInput;
    private EditText addressLine2EditText;
    private EditText addressInput;
    private LinearLayout detailsSection;
    private ImageView errorIcon2;
    private TextInputLayout mobileInputLayout;
    private CustomTextView detailsTitle;
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * Starts the liveness SDK, which runs the checks in the order listed: OTP, then a left turn.
     * On success the captured face is sent for verification under request code 1005.
     */
    private void startLivenessCheck() {
        try {
            ActiveLiveliness activeLiveliness = ActiveLiveliness.INSTANCE;

            DetectionMethods methodsToCheckInOrder[] = {DetectionMethods.OTP, DetectionMethods.LEFT};


            activeLiveliness.setAuthKey("YOUR_LIVELINESS_AUTH_KEY");
            activeLiveliness.setBaseUrl(Utils.getPropertyValue(appFolio, "liveness_url"));
            // 70f is passed as the SDK threshold. Results arrive asynchronously through the
            // communicator below.
            activeLiveliness.initSdk(appFolio, null, 70f, "", new LivelinessCommunicator() {
                private void sendLivenessData(String base64ProfilePic) {
                    // Coordinates are sent as text; they stay 0.0 until a location update sets
                    // them.
                    appFolio.LivenessData(base64ProfilePic,"RTAFEST","" + latitude,"" + longitude,
                            1005,RtaFestServicesDetails.this,"41",subService,sessionId);
                }

                @Override
                public void onSDKClose(boolean isSuccess, @Nullable SDKCallbackModel model, @Nullable String message) {
                    // message carries the captured face image as Base64
                    try {
                        if (isSuccess) {
                            // The image is decoded and re-encoded so the payload uses
                            // Base64.DEFAULT formatting whatever format the SDK returned.
                            byte[] decodedString = decodeBase64Image(message);
                            Bitmap imageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            Matrix matrix = new Matrix();
                            // An identity Matrix gives an unrotated, unscaled copy of the decoded
                            // image, which is kept as the applicant's photo.
                            capturedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(),
                                    matrix, true);

                            String str = Base64.encodeToString(decodedString, Base64.DEFAULT);
                            try {
                                // The upload is posted to the main looper with a short 100 ms
                                // delay, so it runs on the UI thread after this callback returns.
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    sendLivenessData(str);
                                }, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(appFolio,"Exception at" +e.getMessage(),Toast.LENGTH_LONG).show();
                            }


                        } else {
                            // On failure the SDK's response description is shown, when the SDK
                            // supplies one.
                            String retVal = "Verification Failure " + (model != null ? model.getRespdesc() : "");
                            appFolio.showResDescMsg(retVal, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(appFolio,"Desc>>" +(model != null ? model.getRespdesc() : "")+ "Exception" +e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void rootedDevice(@NonNull String s) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
            TraceUtils.logException(e);
        }
    }


    /**
     * Checks, in order, that a signature exists, that all seven declaration groups are answered
     * with the accepted answer, and that the consent box is ticked. Only the first failure is
     * reported; true only when all pass.
     */
    private boolean validateDeclarations() {

        if (TextUtils.isEmpty(userSignature)) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.ppus));
            // Opening the charges step sends the user back to provide a signature, since every
            // later step depends on one.
            chargesButton.callOnClick();
            return false;
        } else if ((declarationARadios.getCheckedRadioButtonId() != -1) && (declarationBRadios.getCheckedRadioButtonId() != -1)
                && (declarationCRadios.getCheckedRadioButtonId() != -1) && (declarationDRadios.getCheckedRadioButtonId() != -1)
                && (declarationERadios.getCheckedRadioButtonId() != -1) && declarationFRadios.getCheckedRadioButtonId() != -1
                && (declarationGRadios.getCheckedRadioButtonId() != -1)) {

            // The form is rejected when any declaration carries the answer that disqualifies the
            // applicant: "Yes" for A, C, E, F and G, "No" for B and D. Every group must be
            // answered before this check is reached.
            if (((declarationARadios.getCheckedRadioButtonId() == R.id.declarationAYesRb))
                    || ((declarationBRadios.getCheckedRadioButtonId() == R.id.declarationBNoRb))
                    || ((declarationCRadios.getCheckedRadioButtonId() == R.id.declarationCYesRb))
                    || ((declarationDRadios.getCheckedRadioButtonId() == R.id.declarationDNoRb))
                    || ((declarationERadios.getCheckedRadioButtonId() == R.id.declarationEYesRb))
                    || ((declarationFRadios.getCheckedRadioButtonId() == R.id.declarationFYesRb))
                    || ((declarationGRadios.getCheckedRadioButtonId() == R.id.declarationGYesRb))) {
                appFolio.showResDescMsg(appFolio.getString(R.string.form1_error), false);
                return false;
            } else {
                if (!consentCheckBox3.isChecked()) {
                    appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
                    return false;
                }
            }
        } else {
            appFolio.showResDescMsg(appFolio.getString(R.string.form1_error), false);
            return false;
        }
        return true;
    }

    /**
     * Builds the fee rows shown to the user. feeLabels and extraFields share keys and keep
     * insertion order, so labels and values line up row for row.
     */
    private void populateFees(JSONObject feesJson) {
        if (feesJson.has("applicationfee")) {
            feeLabels.put("applicationfee", appFolio.getString(R.string.rta_application_fee));
            this.extraFields.put("applicationfee", feesJson.optString("applicationfee"));
        }
        // "applicantfee" is stored under the "applicationfee" key, so when both fields are present
        // the applicant fee value replaces the application fee value.
        if (feesJson.has("applicantfee")) {
            feeLabels.put("applicationfee", appFolio.getString(R.string.rta_application_fee));
            this.extraFields.put("applicationfee", feesJson.optString("applicantfee"));
        }
        if (feesJson.has("postalfee")) {
            feeLabels.put("postalfee", appFolio.getString(R.string.rta_postage_fee));
            this.extraFields.put("postalfee", feesJson.optString("postalfee"));
        }
        // "postalcharge" likewise overwrites "postalfee" when both are present.
        if (feesJson.has("postalcharge")) {
            feeLabels.put("postalfee", appFolio.getString(R.string.rta_postage_fee));
            this.extraFields.put("postalfee", feesJson.optString("postalcharge"));
        }
        if (feesJson.has("userfee")) {
            feeLabels.put("userfee", appFolio.getString(R.string.rta_user_fee));
            this.extraFields.put("userfee", feesJson.optString("userfee"));
        }

        // These rows are always added; a field missing from the response becomes an empty string
        // through optString rather than being left out.
        feeLabels.put("cardfee", appFolio.getString(R.string.rta_card_fee));
        feeLabels.put("latefee", appFolio.getString(R.string.rta_late_fee));
        feeLabels.put("servicefee", appFolio.getString(R.string.rta_service_fee));
        feeLabels.put("testfee", appFolio.getString(R.string.test_fee));
        feeLabels.put("totalfee", appFolio.getString(R.string.dl_total_amount));
        feeLabels.put("user_charges", appFolio.getString(R.string.user_charges));
        feeLabels.put("gst_charges", appFolio.getString(R.string.gst_charges));
        feeLabels.put("rta_total_fee", appFolio.getString(R.string.rta_total_fee));

        this.extraFields.put("cardfee", feesJson.optString("cardfee"));
        this.extraFields.put("latefee", feesJson.optString("latefee"));
        this.extraFields.put("servicefee", feesJson.optString("servicefee"));
        this.extraFields.put("testfee", feesJson.optString("testfee"));
        this.extraFields.put("totalfee", feesJson.optString("totalfee"));
        this.extraFields.put("user_charges", feesJson.optString("user_charges"));
        this.extraFields.put("gst_charges", feesJson.optString("gst_charges"));
        this.extraFields.put("rta_total_fee", feesJson.optString("rta_total_fee"));
    }

    private boolean validateMobile(int position) {

        if (TextUtils.isEmpty(applicantMobileField.getText().toString().trim())) {
            appFolio.collapseExpandDetails(detailsScroll, applicantLayout, applicantImage, Boolean.TRUE,
                    applicantMobileField, (appFolio.getString(R.string.p_e_mobile_number)), Boolean.FALSE);
            return false;
        } else if (!Utils.isMobileNumberValid(applicantMobileField.getText().toString().trim())) {
            appFolio.collapseExpandDetails(detailsScroll, applicantLayout, applicantImage, Boolean.TRUE,
                    applicantMobileField, (appFolio.getString(R.string.p_e_valid_mobile_number)), Boolean.FALSE);
            return false;
        } else {
            String strMobile = applicantMobileField.getText().toString();
            boolean isMobileAllDigitsValid = true;
            // Beyond the shared validity check, the number must be exactly 10 digits beginning
            // with 6, 7, 8 or 9. For example, 9876543210 passes, while 5876543210 and 98765 are
            // rejected. The untrimmed text is tested here, so surrounding spaces fail.
            if (strMobile.length() == 10) {
                if (!strMobile.matches("^[6789]\\d{9}$")) {
                    isMobileAllDigitsValid = false;
                }
            } else {
                isMobileAllDigitsValid = false;
            }
            if (!isMobileAllDigitsValid) {
                mobileInputLayout.setError(appFolio.getString(R.string.p_e_valid_mobile_number));
                applicantMobileField.requestFocus();
                return false;
            } else {
                // Clears any error left by an earlier failed attempt.
                mobileInputLayout.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Posts the application to the configured "domain" URL. The Action header selects the server
     * operation; replies come back to this fragment under request code 703.
     */
    private void submitRequest(String action, String callAction) {
        String gotAppUrl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        boolean medicalCertificateAvailable = false;
        boolean firstAidCertificateAvailable = false;
        JSONObject payload = new JSONObject();
        try {
            // Current time in milliseconds, used as the transaction id for this request.
            payload.put("tid", "" + System.currentTimeMillis());
            payload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            payload.put("Channel", "ANDROID");
            payload.put("aadhaarNo", aadhaarEditText.getText().toString().trim());
            payload.put("emailId", "");
            payload.put("sessionid", sessionId2);
            payload.put("licenseNumber", licenseNumberInput.getText().toString().trim());
            payload.put("ApplicantMobileNo", applicantMobileField.getText().toString());
            payload.put("classOfVehicle", vehicleId);
            payload.put("dob", detailsJson.optString("dob"));
            payload.put("photograph", capturedImageId);
            payload.put("duplicateReason", "");
            // Every registered upload with a file is sent under its own key with the file id;
            // entries whose value is null are skipped.
            for (Map.Entry<String, UploadFile> entry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                String uploadKey = entry.getKey();

                UploadFile currentUpload = entry.getValue();
                if ("medicalcertificate".equals(uploadKey) && currentUpload != null) {
                    medicalCertificateAvailable = true;
                }
                if ("firstaidcertificate".equals(uploadKey) && currentUpload != null) {
                    firstAidCertificateAvailable = true;
                }
                if (null != currentUpload) {
                    payload.put(uploadKey, currentUpload.getFileId());
                }
            }
            // The medical and first aid certificate keys are always present in the payload, as
            // empty strings when nothing was uploaded.
            if (!medicalCertificateAvailable) {
                payload.put("medicalcertificate", "");
            }

            if (!firstAidCertificateAvailable) {
                payload.put("firstaidcertificate", "");
            }
            // getFieldValue is expected to return a non-null string, since isEmpty is called on it
            // directly.
            String strTraingDate = getFormattedDate("trainingDate");
            if(strTraingDate.isEmpty()){
                payload.put("trainingDate", "");
            }else{
                payload.put("trainingDate", strTraingDate);
            }
            // The spinner's first entry is a prompt, so the office list is offset by one
            int selectedOfficeId = officeSpinner.getSelectedItemPosition();
            // Position 0 is the prompt entry, so the office index is the position minus one; with
            // the prompt still selected this reads index -1 and throws, and a JSONException here
            // is caught below, leaving the payload partly built.
            JSONObject officeObj = (JSONObject) officeList.get((selectedOfficeId - 1));
            String officeSelected = Utils.getString(officeObj, "code");
            payload.put("officeId", officeSelected);
            payload.put("mobile", applicantMobileField.getText().toString());
            payload.put("form1", form1Data);
            payload.put("migName", "");
            payload.put("migDisplayName", "");
            payload.put("migDistrict", "");
            payload.put("migMandal", "");
            payload.put("migSurname", "");
            payload.put("approvedType", "");
        } catch (JSONException je) {
            TraceUtils.logException(je);
        }
        String postData = payload.toString();

        task.setConsiderMessage(true);
        task.userRequest(appFolio.getString(R.string.fetching_detilas), 703, gotAppUrl, postData);

    }

    /**
     * Requires a non-empty OTP of at least 6 characters after trimming. The null check comes after
     * the first getText call, so a null field throws before it is reached.
     */
    private boolean validateOtp2(int position) {
        String strEnteredOTP = mobileOtpEdit.getText().toString();


        if (mobileOtpEdit != null) {
            if (TextUtils.isEmpty(mobileOtpEdit.getText().toString().trim())) {
                mobileOtpEdit.setError(appFolio.getString(R.string.please_enter_otp));
                return false;
            }
            if (mobileOtpEdit.getText().toString().trim().length() < 6) {
                mobileOtpEdit.setError(appFolio.getString(R.string.please_enter_valid_otp));
                return false;
            }
        }
        return true;
    }
    private EditText cityField, pinCodeField;
    private EditText applicantFirstNameField, applicantMiddleNameField, applicantLastNameField;
    private Spinner migDistrictSpinner, migMandalSpinner;
    private EditText address1Field, address2Field, address3Field, districtInputField;
    private LinearLayout addressChangeLayout;
    private EditText trainingDateEdit, trainingVenueEdit;
    private String address;
    private View constituencyContainer;
    private ImageView errorIcon;

    private String companyPresent = "N";

    /* Builds the request body for the selected action id and opens the payment options */
    private void launchPayment(String AID) {

        JSONObject bodyJson = new JSONObject();

        try {

            // The current time in milliseconds is used as the transaction id, so two calls in the
            // same millisecond get the same tid.
            bodyJson.put("tid", "" + System.currentTimeMillis());
            bodyJson.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            bodyJson.put("Channel", "ANDROID");
            bodyJson.put("Service", "RTAFEST");
            // The typed name is used when present. Otherwise the stored first name is sent
            // instead.
            bodyJson.put("name", TextUtils.isEmpty(nameField.getText().toString().trim()) ? apiDao.getString("firstname", "") : nameField.getText().toString().trim());
            bodyJson.put("fathername", fatherNameField.getText().toString().trim());
            bodyJson.put("dob", getFormattedDate("dob"));
            bodyJson.put("district", districtField.getText().toString().trim());
            bodyJson.put("rtacenter", rtaCenterField.getText().toString().trim());
            // The same session value is sent as both sessionid and requestid.
            bodyJson.put("sessionid", sessionId2);
            bodyJson.put("requestid", sessionId2);
            bodyJson.put("subservice", subService);
            bodyJson.put("licensenumber", Utils.getString(detailsJson, "licensenumber"));
            // The epic number and constituency are sent only when epic is enabled. The
            // constituency id comes from the autocomplete tag, and only while its container is
            // visible.
            if (epicEnabled.equalsIgnoreCase("Y")) {
                bodyJson.put("epicno", epicEditText.getText().toString().trim());
                bodyJson.put("constituencyid", constituencyContainer.getVisibility() == View.VISIBLE ? assemblyConstNameInput.getTag() : "");
            }

            if (serviceCode == 208) {
                // This may set constituencyid a second time when epic is enabled. JSONObject.put
                // keeps only the latest value, and both expressions are the same.
                bodyJson.put("constituencyid", constituencyContainer.getVisibility() == View.VISIBLE ? assemblyConstNameInput.getTag() : "");
                // getJSONObject throws if vehicledetail is absent, which ends the whole method
                // through the catch. Keys are matched without regard to case.
                JSONObject jObj = detailsJson.getJSONObject("vehicledetail");
                Iterator<String> keys = jObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = jObj.getString(key);
                    if (key.equalsIgnoreCase("vehicleid")) {
                        bodyJson.put("covid", val);
                    }
                    if (key.equalsIgnoreCase("vehicledesc")) {
                        bodyJson.put("cov", val);
                    }
                }
                bodyJson.put("photograph", capturedImageId);
                if (uploadSection.getVisibility() == View.VISIBLE) {
                    // Each upload key becomes a body key holding its file id. Entries with a null
                    // UploadFile are skipped, so the defaults below fill in the two certificates
                    // when they were never uploaded.
                    Iterator it = GOTServicesApplication.uploadKeyLabels.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        String keyVal = (String) pair.getKey();
                        UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(keyVal);
                        if (uploadFile != null) {
                            bodyJson.put(keyVal, uploadFile.getFileId());
                        }
                    }
                    // has() is checked so that an uploaded certificate id put by the loop above is
                    // not overwritten with "".
                    if (!bodyJson.has("medicalcertificate")) {
                        bodyJson.put("medicalcertificate", "");
                    }
                    if (!bodyJson.has("firstaidcertificate")) {
                        bodyJson.put("firstaidcertificate", "");
                    }
                } else {
                    bodyJson.put("medicalcertificate", "");
                    bodyJson.put("firstaidcertificate", "");
                }
                // Spinner position minus one indexes the office list, so position 0 is taken to be
                // a placeholder row with no list entry. Choosing it gives index -1, get() throws
                // JSONException, and the catch below drops the whole payment launch.
                bodyJson.put("officeid", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
                bodyJson.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
                bodyJson.put("trainingdate", getFormattedDate("trainingDate"));
                // Only the first character of the trimmed duplicate reason is sent. For example,
                // "Lost" sends "L", and an empty field sends "".
                bodyJson.put("duplicatereason", (duplicateReasonEdit.getText().toString().trim().equals("") ? "" : duplicateReasonEdit.getText().toString().trim().substring(0, 1)));
                // Extra fields are put after the fixed keys, so an extra field with the same name
                // as a fixed key replaces the fixed value.
                for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                    bodyJson.put(entry.getKey(), entry.getValue());
                }
                if (serviceName2.equals(appFolio.getString(R.string.change_address_dl))) {
                    // District and mandal spinners follow the same rule: position N maps to list
                    // entry N-1, and the placeholder row at 0 fails the lookup.
                    bodyJson.put("distcd", Utils.getString((JSONObject) districtList2.get(districtSpinner2.getSelectedItemPosition() - 1), "code"));
                    bodyJson.put("mandalcd", Utils.getString((JSONObject) mandalList2.get(mandalSpinner.getSelectedItemPosition() - 1), "code"));
                    bodyJson.put("address1", address1Field.getText().toString().trim());
                    bodyJson.put("address2", address2Field.getText().toString().trim());
                    bodyJson.put("address3", address3Field.getText().toString().trim());
                    bodyJson.put("city", cityField.getText().toString().trim());
                    bodyJson.put("pincode", pinCodeField.getText().toString().trim());
                }
                // The form1 payload is attached only for these three action ids under service code
                // 208.
                if (AID.equals("8") || AID.equals("15") || AID.equals("34"))
                    bodyJson.put("form1", form1Data);
            } else if (serviceCode == 209) {
                // Unlike service code 208, no empty certificate defaults are added here. Only the
                // uploaded file ids that are present are sent.
                if (uploadSection.getVisibility() == View.VISIBLE && !GOTServicesApplication.uploadKeyLabels.isEmpty()) {
                    Iterator it = GOTServicesApplication.uploadKeyLabels.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        String keyVal = (String) pair.getKey();
                        UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(keyVal);
                        if (uploadFile != null) {
                            bodyJson.put(keyVal, uploadFile.getFileId());
                        }
                    }
                }
                StringBuilder vehicleStringBuilder = new StringBuilder();
                StringBuilder newArrayForm = new StringBuilder();

                // Each action id builds its own set of vehicle class fields. Action ids not listed
                // add none of added_cov, updated_cov or existing_cov.
                switch (AID) {
                    case "5":
                        bodyJson.put("existing_cov", detailsJson.optString("existingvechileclass"));
                        // When extra classes are chosen, updated_cov lists every selected class
                        // and added_cov lists only those not already held. For example, selecting
                        // A,B while holding A gives updated_cov "A,B" and added_cov "B".
                        if (additionalCategoryRadio.getCheckedRadioButtonId() == R.id.rbYes) {
                            JSONArray addedCOV = getVehicleClasses(true);
                            if (addedCOV.length() > 0) {
                                for (int i = 0; i < addedCOV.length(); i++) {
                                    // A comma is put before every item, and substring(1) later
                                    // drops the leading one. This way the list has no trailing or
                                    // doubled separator.
                                    vehicleStringBuilder.append(",");
                                    vehicleStringBuilder.append(addedCOV.getString(i));
                                    if (!isExistingVehicleClass(addedCOV.getString(i))) {
                                        newArrayForm.append(",");
                                        newArrayForm.append(addedCOV.getString(i));
                                    }
                                }
                                bodyJson.put("added_cov", newArrayForm.substring(1));
                                bodyJson.put("updated_cov", vehicleStringBuilder.substring(1));
                            }
                        } else {
                            bodyJson.put("added_cov", "");
                            bodyJson.put("updated_cov", detailsJson.optString("existingvechileclass"));
                        }
                        bodyJson.put("form1", form1Data);
                        break;
                    case "28":
                        // optString returns "" for a missing key, so both branches send the same
                        // value. The check only makes the empty case explicit.
                        if (TextUtils.isEmpty(detailsJson.optString("existingvechileclass"))) {
                            bodyJson.put("updated_cov", "");
                        } else {
                            bodyJson.put("updated_cov", detailsJson.optString("existingvechileclass"));
                        }
                        break;
                    case "31":
                        bodyJson.put("existing_cov", detailsJson.optString("existingvechileclass"));

                        if (TextUtils.isEmpty(detailsJson.optString("existingvechileclass"))) {
                            bodyJson.put("updated_cov", "");
                        } else {
                            bodyJson.put("updated_cov", detailsJson.optString("existingvechileclass"));
                        }
                        // Action 31 also needs the office code, with the same spinner minus one
                        // indexing as above.
                        bodyJson.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
                        bodyJson.put("form1", form1Data);
                        break;
                    case "38":
                        bodyJson.put("existing_cov", detailsJson.optString("existingvechileclass"));
                        // Every class returned is treated as new here. added_cov and updated_cov
                        // end up with the same comma-joined list.
                        JSONArray newArray = getSelectedClasses(AID);
                        if (newArray.length() > 0) {
                            for (int i = 0; i < newArray.length(); i++) {
                                newArrayForm.append(",");
                                newArrayForm.append(newArray.getString(i));
                            }
                            bodyJson.put("added_cov", newArrayForm.substring(1));
                        } else {
                            bodyJson.put("added_cov", "");
                        }
                        // newArrayForm is empty when no classes were added, so updated_cov falls
                        // back to "" in that case.
                        bodyJson.put("updated_cov", TextUtils.isEmpty(newArrayForm) ? "" : newArrayForm.substring(1));
                        bodyJson.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
                        bodyJson.put("form1", form1Data);
                        break;
                }

                // Extra fields are copied under 209 only for these four service names.
                if (serviceName2.equals(appFolio.getString(R.string.nllfell)) || serviceName2.equals(appFolio.getString(R.string.nllanvdl)) || serviceName2.equals(appFolio.getString(R.string.nllfedl)) || serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                        bodyJson.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            // The coordinates are sent as strings. They default to 0 until a location arrives.
            bodyJson.put("latitude", String.format("%s", latitude));
            bodyJson.put("longitude", String.format("%s", longitude));
            // These keys echo the name, father name and dob from the fetched details. They sit
            // beside the values typed by the user so both can be sent.
            bodyJson.put("rta_name", detailsJson.optString("name"));
            bodyJson.put("rta_fathername", detailsJson.optString("fathername"));
            bodyJson.put("rta_dob", detailsJson.optString("dob"));

            bodyJson.put("migname", applicantFirstNameField.getText().toString().trim());
            bodyJson.put("migsurname", applicantMiddleNameField.getText().toString().trim());
            bodyJson.put("migdisplayname", applicantLastNameField.getText().toString().trim());
            // Migration district and mandal are read from the spinners only when the legacymig flag
            // is not "N". Otherwise empty strings are sent and the spinner positions are never
            // touched.
            bodyJson.put("migdistrict", legacyMigFlag.equalsIgnoreCase("N") ? "" : Utils.getString((JSONObject) districtList.get(migDistrictSpinner.getSelectedItemPosition() - 1), "code"));
            bodyJson.put("migmandal", legacyMigFlag.equalsIgnoreCase("N") ? "" : Utils.getString((JSONObject) mandalList.get(migMandalSpinner.getSelectedItemPosition() - 1), "code"));
            bodyJson.put("usersignature", userSignature);

            // Service code 208 sends applicationNo and the address, while 209 sends
            // applicationNumber and inputphoto. The key names differ between the two codes.
            if (serviceCode == 208) {
                bodyJson.put("address", address);
                bodyJson.put("dgMatchStatus", dgMatchStatus);
                bodyJson.put("ApplicantMobileNo", applicantMobileField.getText().toString());
                if (comparedPhoto.isEmpty()) {
                    bodyJson.put("comparedphoto", "");
                } else {
                    bodyJson.put("comparedphoto", comparedPhoto);
                }
                bodyJson.put("applicationNo", applicationNumber);
            } else if (serviceCode == 209) {
                bodyJson.put("inputphoto", capturedImageId);
                bodyJson.put("dgMatchStatus", dgMatchStatus);
                bodyJson.put("ApplicantMobileNo", applicantMobileField.getText().toString());
                if (comparedPhoto.isEmpty()) {
                    bodyJson.put("comparedphoto", "");
                } else {
                    bodyJson.put("comparedphoto", comparedPhoto);
                }
                bodyJson.put("applicationNumber", applicationNumber);
                if (serviceName2.equals(appFolio.getString(R.string.nllfedl)) && serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    bodyJson.put("userName", "");
                }
                // For the duplicate LL service, address is sent as an empty string.
                if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    bodyJson.put("address", "");
                }
            }

            TraceUtils.logE(logTag, "Complete Json for FEST RTA: \n" + bodyJson);

            // The amount is sent in Double.toString form, for example 0.0 or 450.0, and not as a
            // formatted currency string.
            String totalAmount = amount.toString();

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalAmount);
            paymentValues.setBodyJson(bodyJson.toString());
            paymentValues.setServiceType("RTAFEST");
            paymentValues.setServiceNameValue(serviceName);
            // The action id and sub service travel with the payment values, so the payment step
            // can repeat the same action.
            paymentValues.setActionId(AID);
            paymentValues.setDescValue(subService);

            appFolio.launchPaymentModeOptions(paymentValues);

        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Posts a signed JSON request under the RTAFEST service with the given action id as a header.
     * The response comes back to this class as request code 703.
     */
    private void fetchDetails(String AID, String service) {
        String URL = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask httpPOSTTask = new HTTPPostTask(appFolio, this);
        httpPOSTTask.setSignatureEnable(true);
        Item reqHeadersItem = APIConstants.getReqHeaders(appFolio);
        reqHeadersItem.setAttribute("Service", "RTAFEST");
        reqHeadersItem.setAttribute("Action", AID);
        reqHeadersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPOSTTask.setHeaders(reqHeadersItem);
        httpPOSTTask.setContentType("application/json");

        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("Channel", "ANDROID");
            jsonObject.put("sessionid", sessionId2);
            jsonObject.put("licenseNumber", licenseNumberInput.getText().toString().trim());
            jsonObject.put("dob", detailsJson.optString("dob"));
            // The office, district and mandal lookups all read spinner position minus one. With
            // any placeholder still selected, put throws, the catch logs it, and the partly built
            // body is still posted.
            jsonObject.put("officeId", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
            jsonObject.put("covid", vehicleId);
            jsonObject.put("ApplicantMobileNo", applicantMobileField.getText().toString());
            jsonObject.put("photograph", capturedImageId);
            boolean isMedicalCertificate = false, isFirstAidCertificate = false;
            // Certificate flags are set only for uploaded entries that are not null. Missing ones
            // are sent as "" below, so both keys are always present.
            for (Map.Entry<String, UploadFile> entry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                String key = entry.getKey();
                UploadFile uploadFile = entry.getValue();
                if ("medicalcertificate".equals(key) && uploadFile != null) {
                    isMedicalCertificate = true;
                }
                if ("firstaidcertificate".equals(key) && uploadFile != null) {
                    isFirstAidCertificate = true;
                }
                if (uploadFile != null) {
                    jsonObject.put(key, uploadFile.getFileId());
                }
            }
            if (!isMedicalCertificate) {
                jsonObject.put("medicalcertificate", "");
            }
            if (!isFirstAidCertificate) {
                jsonObject.put("firstaidcertificate", "");
            }
            jsonObject.put("duplicateReason", "");
            String trDate = getFormattedDate("trainingDate");
            // An empty training date is sent as "", and a filled one in the format returned by
            // getFormattedDate.
            if (trDate.isEmpty()) {
                jsonObject.put("trainingDate", "");
            } else {
                jsonObject.put("trainingDate", trDate);
            }
            jsonObject.put("distcd", Utils.getString((JSONObject) districtList2.get(districtSpinner2.getSelectedItemPosition() - 1), "code"));
            jsonObject.put("mandalcd", Utils.getString((JSONObject) mandalList2.get(mandalSpinner.getSelectedItemPosition() - 1), "code"));
            jsonObject.put("address1", address1Field.getText().toString().trim());
            jsonObject.put("address2", address2Field.getText().toString().trim());
            jsonObject.put("address3", address3Field.getText().toString().trim());
            jsonObject.put("city", cityField.getText().toString().trim());
            jsonObject.put("pincode", pinCodeField.getText().toString().trim());
            // The IDP, passport, attachment and migration keys are always sent empty in this
            // request.
            jsonObject.put("idpCountry", "");
            jsonObject.put("idpPlaceOfBirth", "");
            jsonObject.put("idpPassPortNo", "");
            jsonObject.put("idpPassportValidUpTo", "");
            jsonObject.put("idpDobOnPassPort", "");
            jsonObject.put("idpDeparture", "");
            jsonObject.put("idpVisaNo", "");
            jsonObject.put("idpVisaValidUpTo", "");
            jsonObject.put("passPortIssueDate", "");
            jsonObject.put("passPortIssuedBy", "");
            jsonObject.put("attachment1", "");
            jsonObject.put("attachment2", "");
            jsonObject.put("migName", "");
            jsonObject.put("migDisplayName", "");
            jsonObject.put("migDistrict", "");
            jsonObject.put("migMandal", "");
            jsonObject.put("migSurname", "");
            jsonObject.put("approvedType", "");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String bodyJson = jsonObject.toString();
        // This is set before userRequest, so it applies to this call.
        httpPOSTTask.setConsiderMessage(true);

        httpPOSTTask.userRequest(appFolio.getString(R.string.fetching_detilas), 703, URL, bodyJson);
    }

    /**
     * Checks the address fields in order and stops at the first failure, showing the error on that
     * field. It returns true only when every check passes.
     */
    private boolean validateAddress() {
        if (TextUtils.isEmpty(address1Field.getText().toString().trim())) {
            toggleSection(newAddressLayout, newAddressArrow, true, address1Field,
                    appFolio.getString(R.string.p_e, address1Field.getHint()), false);
            return false;
        } else if (address1Field.getText().toString().trim().length() < 3) {
            toggleSection(newAddressLayout, newAddressArrow, true, address1Field,
                    appFolio.getString(R.string.address1_shd_hav_atleast_3_char), false);
            return false;
        } else if (TextUtils.isEmpty(address2Field.getText().toString().trim())) {
            toggleSection(newAddressLayout, newAddressArrow, true, address2Field,
                    appFolio.getString(R.string.p_e, address2Field.getHint()), false);
            return false;
        } else if (address2Field.getText().toString().trim().length() < 3) {
            toggleSection(newAddressLayout, newAddressArrow, true, address2Field,
                    appFolio.getString(R.string.address2_shd_hav_atleast_3_char), false);
            return false;
        } else if (TextUtils.isEmpty(address3Field.getText().toString().trim())) {
            toggleSection(newAddressLayout, newAddressArrow, true, address3Field,
                    appFolio.getString(R.string.p_e, address3Field.getHint()), false);
            return false;
        } else if (address3Field.getText().toString().trim().length() < 3) {
            toggleSection(newAddressLayout, newAddressArrow, true, address3Field,
                    appFolio.getString(R.string.address3_shd_hav_atleast_3_char), false);
            return false;
        } else if (TextUtils.isEmpty(newAddressDistrictEdit.getText().toString().trim())) {
            toggleSection(newAddressLayout, newAddressArrow, true, newAddressDistrictEdit,
                    appFolio.getString(R.string.p_s_district), true);
            return false;
        } else if (TextUtils.isEmpty(mandalField.getText().toString().trim())) {
            toggleSection(newAddressLayout, newAddressArrow, true, mandalField,
                    appFolio.getString(R.string.p_s_mandal), true);
            return false;
        } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
            toggleSection(newAddressLayout, newAddressArrow, true, cityField,
                    appFolio.getString(R.string.p_e_city), false);
            return false;
        } else if (TextUtils.isEmpty(pinCodeField.getText().toString().trim())) {
            toggleSection(newAddressLayout, newAddressArrow, true, pinCodeField,
                    appFolio.getString(R.string.p_e_pin_code), false);
            return false;
        } else if (!Utils.isPINValid(pinCodeField.getText().toString().trim())) {
            toggleSection(newAddressLayout, newAddressArrow, true, pinCodeField,
                    appFolio.getString(R.string.p_e_valid_pin_code), false);
            return false;
        } else if (addressChangeLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(addressChangeDayEdit.getText().toString().trim()) || TextUtils.isEmpty(addressChangeMonthEdit.getText().toString().trim()) || TextUtils.isEmpty(addressChangeYearEdit.getText().toString().trim())) {
                toggleSection(newAddressLayout, newAddressArrow, true, null, appFolio.getString(R.string.p_s_valid_address_changed_date), true);
                return false;
            } else if (Utils.isInvalidDate(addressChangeDayEdit.getText().toString().trim() + "/" + addressChangeMonthEdit.getText().toString().trim() + "/" + addressChangeYearEdit.getText().toString().trim())) {
                toggleSection(newAddressLayout, newAddressArrow, true, null, appFolio.getString(R.string.p_s_valid_address_changed_date), true);
                return false;
            } else if (detailsJson.has("regvalidfrom")) {
                try {
                    if (!detailsJson.isNull("regvalidfrom")) {
                        if (!Utils.comapreDates(regValidFrom, currentDate, getFormattedDate("addressChangedDate"), "dd/MM/yyyy")) {
                            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_valid_address_changed_date));
                            return false;
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
            }
        }
        return true;
    }
    private Spinner duplicatePermitSpinner, dist1Spinner, dist2Spinner;
    private JSONObject resultJson;
    private EditText registrationEdit, chassisEdit, insuranceCompanyField, forwardJourneyEditText, coordinatorNameEditText, coordinatorAddressEditText, extraEdit, ownerEdit;

    private void launchPayment2(String actionVal) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("tid", "" + System.currentTimeMillis());
            postJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            postJson.put("channel", "ANDROID");
            postJson.put("transfertype", detailsJson.optString("transfertype"));
            // "INV" and "DIPL" entities send the name, father's name and date of birth typed into
            // the form. Any other entity sends the father-name input as "name" and takes the
            // parent name and birth date from the fetched details.
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                postJson.put("name", nameField.getText().toString().trim());
                postJson.put("fathername", fatherNameField.getText().toString().trim());
                postJson.put("dob", getFormattedDate("dob"));
            } else {
                postJson.put("name", fatherNameField.getText().toString().trim());
                postJson.put("fathername", detailsJson.optString("name"));
                postJson.put("dob", detailsJson.optString("dob"));
            }
            postJson.put("vehicleregno", addressLine2EditText.getText().toString().trim());
            postJson.put("chasisno", addressInput.getText().toString().trim());
            postJson.put("subservice", subService);
            postJson.put("latitude", String.format("%s", latitude));
            postJson.put("longitude", String.format("%s", longitude));
            postJson.put("address", detailsJson.optString("address"));
            postJson.put("referenceno", detailsJson.optString("refno"));
            postJson.put("officecd", detailsJson.optString("officecd"));
            postJson.put("permitno", detailsJson.optString("permitno"));
            postJson.put("permitvaliditydate", detailsJson.optString("permitvtdt"));
            postJson.put("fcvaliditydate", detailsJson.optString("fcvtdt"));
            postJson.put("taxvaliditydate", detailsJson.optString("taxvtdt"));

            // Actions 52 and 53 send the selected permit details; others send the permit description
            if (actionVal.equals("52") || actionVal.equals("53")) {
                // Every spinner lookup subtracts 1 from the selected position, so position 0 is
                // treated as a prompt with no list entry. If position 0 is still selected, get(-1)
                // throws, and the outer catch only logs it, so payment is never launched.
                postJson.put("permittype", Utils.getString((JSONObject) permitTypes.get(permitTypeSpinner.getSelectedItemPosition() - 1), "id"));
                // A route id is read only while the route layout is visible. A hidden route
                // spinner may have no valid selection, so it is sent as an empty string instead.
                String routeId = (codeLayout.getVisibility() == View.VISIBLE) ? Utils.getString((JSONObject) routes.get(routeSpinner.getSelectedItemPosition() - 1), "id") : "";
                postJson.put("routeid", routeId);
                postJson.put("goodsid", Utils.getString((JSONObject) goods.get(goodsSpinner.getSelectedItemPosition() - 1), "id"));
                postJson.put("numberoftripsperday", ownerEdit.getText().toString().trim());
                postJson.put("numberofdayspertrip", durationEdit.getText().toString().trim());
                postJson.put("purpose", emailEdit.getText().toString().trim());
                postJson.put("forwardjournynottscp", forwardJourneyEditText.getText().toString().trim());
                postJson.put("returnjourny", registrationEdit.getText().toString().trim());
                postJson.put("permitvalidfromdate", getFormattedDate("permitValidityFrom"));
                postJson.put("permitvalidtodate", getFormattedDate("permitValidityTo"));
                postJson.put("coordinatorname", coordinatorNameEditText.getText().toString().trim());
                postJson.put("coordinatoraddress", coordinatorAddressEditText.getText().toString().trim());
                postJson.put("coordinatorpgname", addressEdit.getText().toString().trim());
                postJson.put("coordinatorage", ageEdit.getText().toString().trim());
                // The district and service-area ids are read only while the second district layout
                // is visible. Otherwise all three keys are still sent, empty, so the body always
                // has the same set of keys.
                if (districtLayout2.getVisibility() == View.VISIBLE) {
                    postJson.put("dist1", (dist1Layout.getVisibility() == View.GONE) ? "" : Utils.getString((JSONObject) district1List.get(dist1Spinner.getSelectedItemPosition() - 1), "id"));
                    postJson.put("dist2", (dist2Layout.getVisibility() == View.GONE) ? "" : Utils.getString((JSONObject) district2List.get(dist2Spinner.getSelectedItemPosition() - 1), "id"));
                    postJson.put("serviceareacd", Utils.getString((JSONObject) permitAreaList.get(permitAreaSpinner.getSelectedItemPosition() - 1), "id"));
                } else {
                    postJson.put("dist1", "");
                    postJson.put("dist2", "");
                    postJson.put("serviceareacd", "");
                }

            }
            else {
                postJson.put("permittype", detailsJson.optString("permitdescriptionforrenewal"));
            }
            postJson.put("applicantid", detailsJson.optString("applicantid"));
            postJson.put("vehicleid", detailsJson.optString("vehicleidno"));
            postJson.put("classofvehicle", detailsJson.optString("vvhcclsid"));
            postJson.put("ownername", detailsJson.optString("ownername"));
            postJson.put("seatcapacity", detailsJson.optString("seatcapacity"));
            // If the details report insurance as "N", the company comes from the user's spinner
            // choice. Otherwise the company code already in the details is reused. The "N" check
            // ignores case.
            String insuranceTag = detailsJson.optString("insuranceavail").equalsIgnoreCase("N") ? Utils.getString((JSONObject) insuranceCompanies.get(insuranceCompanySpinner.getSelectedItemPosition() - 1), "id") : detailsJson.optString("insurancecompanycd");
            postJson.put("insurancecompanycd", insuranceTag);
            postJson.put("insurancecompanyname", insuranceCompanyField.getText().toString().trim());
            postJson.put("insurancecompanydocno", extraEdit.getText().toString().trim());
            postJson.put("pucdocno", pucDocNoEditText.getText().toString().trim());
            postJson.put("pucvfdt", getFormattedDate("pucValidityFrom"));
            postJson.put("pucvtdt", getFormattedDate("pucValidityTo"));
            postJson.put("insurancevfdt", getFormattedDate("insuranceValidityFrom"));
            postJson.put("insurancevtdt", getFormattedDate("insuranceValidityTo"));
            postJson.put("vehicleclsdesc", detailsJson.optString("vvehicleclsdesc"));
            postJson.put("rcscancopy", "dummy");
            if (actionVal.equals("51")) {
                // A duplicate reason is sent only for action "51". Its spinner uses the same
                // position-minus-one lookup as the other spinners.
                postJson.put("reasonforduplicate", Utils.getString((JSONObject) getDuplicatePermitReasons().get(duplicatePermitSpinner.getSelectedItemPosition() - 1), "id"));
            }
            if (uploadSection.getVisibility() == View.VISIBLE) {
                // Each upload key is read back from the shared map, and a null entry is skipped.
                // That key is then absent from the body, not sent empty.
                for (Map.Entry<String, UploadFile> uploadFileEntry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                    String key = uploadFileEntry.getKey();
                    UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                    if (uploadFile != null)
                        postJson.put(key, uploadFile.getFileId());
                }
            } else {
                // When the upload section is hidden, only these two attachment keys are sent, both
                // empty.
                postJson.put("pollutioncertificateattach", "");
                postJson.put("vehicleinsuranceattach", "");
            }
            postJson.put("entitycd", entityCode);
            postJson.put("totalamount", amount.toString());
            // The total fee is already sent as "totalamount"
            for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                String key = entry.getKey();
                if (!key.equals("totalfee")) {
                    postJson.put(key, entry.getValue());
                }
            }
            postJson.put("rta_name", detailsJson.optString("name"));
            postJson.put("rta_fathername", detailsJson.optString("fathername"));
            postJson.put("rta_dob", detailsJson.optString("dob"));
            postJson.put("usersignature", userSignature);
            postJson.put("sessionid", sessionId);
            // The EPIC number and constituency are sent only when the EPIC flag is "Y", ignoring
            // case. The constituency id is the autocomplete view's tag, or empty when its
            // container is hidden.
            if (epicEnabled.equalsIgnoreCase("Y")) {
                postJson.put("epicno", epicEditText.getText().toString().trim());
                postJson.put("constituencyid", (constituencyContainer.getVisibility() == View.VISIBLE ? assemblyConstNameInput.getTag() : ""));
            }
            // This logs the full request body, including names, dates of birth and the signature.
            TraceUtils.logE(logTag, "Complete Json for FEST RTA: " + "\n" + postJson);

            // The payable amount and "totalamount" come from the same Double. Double.toString
            // gives a form like "150.0", not two fixed decimals.
            String amountToBePaid = amount.toString();
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToBePaid);
            paymentValues.setBodyJson(postJson.toString());
            paymentValues.setServiceType("RTAFEST");
            paymentValues.setServiceNameValue(serviceName);
            paymentValues.setActionId(actionVal);
            paymentValues.setDescValue(subService);
            appFolio.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the licence request body and posts it asynchronously. The response comes back through
     * this fragment's callbacks with request id 703.
     */
    private void sendRequest(String actionVal, String url) {
        String sUrl = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask detailTask = new HTTPPostTask(appFolio, RtaFestServicesDetails.this);
        // The request is sent with the signature option on, and the action id is passed as a
        // header as well as being tied to this service.
        detailTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", actionVal);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        detailTask.setHeaders(headers);
        detailTask.setContentType("application/json");
        JSONObject request = new JSONObject();
        try {
            request.put("tid", "" + System.currentTimeMillis());
            request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("channel", "ANDROID");
            request.put("sessionid", sessionId2);
            request.put("licensenumber", licenseNumberInput.getText().toString().trim());
            request.put("aadhaarNo", aadhaarEditText.getText().toString().trim());
            request.put("emailId", "");
            request.put("covid", vehicleId);
            request.put("dob", detailsJson.optString("dob"));
            boolean hasMedicalCertificate = false, hasDrivingFirstAid = false;
            // Every non-null upload is copied into the body by its own key, while two flags record
            // whether the medical and first-aid certificates were among them.
            for (Map.Entry<String, UploadFile> uploadFileEntry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                String key = uploadFileEntry.getKey();
                UploadFile uploadFile = uploadFileEntry.getValue();
                if ("medicalcertificate".equals(key) && (uploadFile != null)) {
                    hasMedicalCertificate = true;
                }
                if ("firstaidcertificate".equals(key) && (uploadFile != null)) {
                    hasDrivingFirstAid = true;
                }
                if (uploadFile != null) {
                    request.put(key, uploadFile.getFileId());
                }
            }
            // If either certificate is missing, its key is still sent, empty, so the body always
            // carries both keys.
            if (!hasMedicalCertificate) {
                request.put("medicalcertificate", "");
            }
            if (!hasDrivingFirstAid) {
                request.put("firstaidcertificate", "");
            }
            // Only the first character of the trimmed duplicate reason is sent. Blank input sends
            // an empty string, which also keeps substring from running on an empty value.
            request.put("duplicatereason", (duplicateReasonEdit.getText().toString().trim().equals(""))?"":duplicateReasonEdit.getText().toString().trim().substring(0,1));
            String traningDate = getFormattedDate("trainingDate");
            if (traningDate.isEmpty()) {
                request.put("trainingdate", "");
            } else {
                request.put("trainingdate", traningDate);
            }
            // The office code is read from the "code" field, not "id". An office spinner left at
            // position 0 makes get(-1) throw a JSONException.
            request.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
            // The applicant mobile is sent untrimmed, under two different keys.
            request.put("mobile", applicantMobileField.getText().toString());
            request.put("form1", form1Data);
            request.put("ApplicantMobileNo", applicantMobileField.getText().toString());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String jsonRequest = request.toString();
        detailTask.setConsiderMessage(true);
        detailTask.userRequest(appFolio.getString(com.galbevel.gotservices.R.string.fetching_detilas), 703, sUrl, jsonRequest);

    }
    private LinearLayout errorContainer2;
    private TextInputLayout ownerLayout2;
    private TextInputLayout serialLayout;
    private RelativeLayout permitFromContainer;
    private TextInputLayout dobInputLayout;
    private EditText addressInput2;
    private EditText codeEdit;
    private TextInputLayout phoneLayout;
    private TextInputLayout genderInputLayout;
    private TextInputLayout ageLayout;
    private TextInputLayout dobInputLayout2;

    private String permitFromStart, permitFromEnd, permitToStart, permitToEnd;
    private String dobValue;

    private ImageView consentIcon;


    // Checks each visible field and its date ranges in turn; the first problem found is shown
    // and false is returned, otherwise true.
    private boolean validateInputs() {
        LinearLayout errorLayout = null;
        EditText field = null;
        String errorMessage = null;
        // Despite its name, this is set to true as soon as a problem is found. The return value is
        // its inverse, and every later block checks !valid so that only the first problem is
        // reported.
        Boolean valid = false;
        // Set for fields the user picks, such as dates, choices and email, which use the
        // R.string.p_s message. Typed fields use R.string.p_e and leave this false. The flag goes
        // on to showFieldError.
        Boolean isSelectError = false;

        // Each check depends on the visibility of a layout, so a hidden section never blocks
        // submission. The order of these branches decides which error the user sees first.
        if (dobInputLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(addressInput2.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = addressInput2;

            errorMessage = appFolio.getString(R.string.p_s, addressInput2.getHint());
        } else if (districtLayout2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(extraInput1.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = extraInput1;

            errorMessage = appFolio.getString(R.string.p_s, extraInput1.getHint());
        } else if (dist1Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(extraInput2.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = extraInput2;

            errorMessage = appFolio.getString(R.string.p_s, extraInput2.getHint());
        } else if (dist2Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(extraInput3.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = extraInput3;

            errorMessage = appFolio.getString(R.string.p_s, extraInput3.getHint());
        } else if (codeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = codeEdit;

            errorMessage = appFolio.getString(R.string.p_s, codeEdit.getHint());
        } else if (detailLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(changeDateField.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            isSelectError = true;
            field = changeDateField;

            errorMessage = appFolio.getString(R.string.p_s, changeDateField.getHint());
        } else if (genderInputLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(ownerEdit.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            field = ownerEdit;

            errorMessage = appFolio.getString(R.string.p_e, ownerEdit.getHint());
        } else if (genderInputLayout.getVisibility() == View.VISIBLE && (Integer.parseInt(ownerEdit.getText().toString().trim()) < 1 || Integer.parseInt(ownerEdit.getText().toString().trim()) > 20)) {
            // An out-of-range value is cleared before the message is shown, so the user retypes it
            // rather than editing it.
            ownerEdit.setText("");
            errorLayout = errorContainer2;
            valid = true;
            field = ownerEdit;

            errorMessage = appFolio.getString(R.string.p_e_should_be_in_between, ownerEdit.getHint(), 1, 20);
        } else if (durationLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(durationEdit.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            field = durationEdit;

            errorMessage = appFolio.getString(R.string.p_e, durationEdit.getHint());
        } else if (durationLayout.getVisibility() == View.VISIBLE && (Integer.parseInt(durationEdit.getText().toString().trim()) < 1 || Integer.parseInt(durationEdit.getText().toString().trim()) > 30)) {
            durationEdit.setText("");
            errorLayout = errorContainer2;
            valid = true;
            field = durationEdit;

            errorMessage = appFolio.getString(R.string.p_e_should_be_in_between, durationEdit.getHint(), 1, 30);
        } else if (serialLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(forwardJourneyEditText.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            field = forwardJourneyEditText;

            errorMessage = appFolio.getString(R.string.p_e, forwardJourneyEditText.getHint());
        } else if (registrationLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(registrationEdit.getText().toString().trim())) {
            errorLayout = errorContainer2;
            valid = true;
            field = registrationEdit;

            errorMessage = appFolio.getString(R.string.p_e, registrationEdit.getHint());
        } else {
            // The range bounds and the chosen value are logged before any permit check, including
            // when the permit section is hidden.
            TraceUtils.logE("datesValidation", "permitFrom s:" + permitFromStart + "| permitFrom E:" + permitFromEnd + "| Selected Date:" + getFormattedDate("permitValidityFrom"));
            // Permit-from is checked in this order: empty, then unparseable through
            // Utils.isInvalidDate, then outside permitFromStart to permitFromEnd in dd/MM/yyyy.
            // Each step assumes the earlier ones passed.
            if (permitFromContainer.getVisibility() == View.VISIBLE && TextUtils.isEmpty(getFormattedDate("permitValidityFrom"))) {
                errorLayout = errorContainer2;
                valid = true;
                isSelectError = true;
                field = permitFromEdit;

                errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.permit_validity_from));
            } else if (permitFromContainer.getVisibility() == View.VISIBLE && Utils.isInvalidDate(getFormattedDate("permitValidityFrom"))) {
                errorLayout = errorContainer2;
                valid = true;
                isSelectError = true;
                field = permitFromEdit;

                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.permit_validity_from), permitFromStart, permitFromEnd);
            } else if (permitFromContainer.getVisibility() == View.VISIBLE && !Utils.comapreDates(permitFromStart, permitFromEnd, getFormattedDate("permitValidityFrom"), "dd/MM/yyyy")) {
                errorLayout = errorContainer2;
                valid = true;
                isSelectError = true;
                field = permitFromEdit;

                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.permit_validity_from), permitFromStart, permitFromEnd);
            } else if (permitFromContainer.getVisibility() == View.VISIBLE) {
                // This runs only when permit-from passes all three checks. It still runs if a
                // later field fails, so it must not depend on the whole form being valid.
                buildPermitRange();
            }
            // The remaining checks run only when no permit-from error was recorded. The first
            // error found stays the one reported.
            if (!valid) {
                TraceUtils.logE("datesValidation", "permitTo s:" + permitToStart + "| permitTo E:" + permitToEnd + "| Selected Date:" + getFormattedDate("permitValidityTo"));
                if (permitToContainer.getVisibility() == View.VISIBLE && TextUtils.isEmpty(getFormattedDate("permitValidityTo"))) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = permitToEdit;

                    errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.permit_validity_to));
                } else if (permitToContainer.getVisibility() == View.VISIBLE && Utils.isInvalidDate(getFormattedDate("permitValidityTo"))) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = permitToEdit;

                    errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.permit_validity_to), permitToStart, permitToEnd);
                } else if (permitToContainer.getVisibility() == View.VISIBLE && !Utils.comapreDates(permitToStart, permitToEnd, getFormattedDate("permitValidityTo"), "dd/MM/yyyy")) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = permitToEdit;

                    errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.permit_validity_to), permitToStart, permitToEnd);
                } else if (permitFromContainer.getVisibility() == View.VISIBLE && permitToContainer.getVisibility() == View.VISIBLE && getFormattedDate("permitValidityFrom").equalsIgnoreCase(getFormattedDate("permitValidityTo"))) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = insuranceToDay;

                    errorMessage = appFolio.getString(R.string.permit_date_error);
                } else if (ownerLayout2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(coordinatorNameEditText.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = coordinatorNameEditText;

                    errorMessage = appFolio.getString(R.string.p_e, coordinatorNameEditText.getHint());
                } else if (ageLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(ageEdit.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = ageEdit;

                    errorMessage = appFolio.getString(R.string.p_e, ageEdit.getHint());
                } else if (ageLayout.getVisibility() == View.VISIBLE && (Integer.parseInt(ageEdit.getText().toString().trim()) < 18 || Integer.parseInt(ageEdit.getText().toString().trim()) > 100)) {
                    ageEdit.setText("");
                    errorLayout = errorContainer2;
                    valid = true;
                    field = ageEdit;

                    errorMessage = appFolio.getString(R.string.p_e_should_be_in_between, ageEdit.getHint(), 18, 100);
                } else if (addressLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = addressEdit;

                    errorMessage = appFolio.getString(R.string.p_e, addressEdit.getHint());
                } else if (phoneLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(coordinatorAddressEditText.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = coordinatorAddressEditText;

                    errorMessage = appFolio.getString(R.string.p_e, coordinatorAddressEditText.getHint());
                } else if (emailLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    isSelectError = true;
                    field = emailEdit;

                    errorMessage = appFolio.getString(R.string.p_s, emailEdit.getHint());
                } else if (TextUtils.isEmpty(pucDocNoEditText.getText().toString().trim())) {
                    errorLayout = errorContainer2;
                    valid = true;
                    field = pucDocNoEditText;

                    errorMessage = appFolio.getString(R.string.p_e, pucDocNoEditText.getHint());
                } else {
                    // PUC dates are validated only when "pucavail" is "N", ignoring case.
                    // optString returns an empty string for a missing key, so a missing key skips
                    // the PUC checks.
                    if (detailsJson.optString("pucavail").equalsIgnoreCase("N")) {
                        TraceUtils.logE("datesValidation", "pucFrom s:" + pucFromStart + "| pucFrom E:" + pucFromEnd + "| Selected Date:" + getFormattedDate("pucValidityFrom"));
                        if (TextUtils.isEmpty(getFormattedDate("pucValidityFrom"))) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = extraEdit2;

                            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.puc_validity_from));
                        } else if (Utils.isInvalidDate(getFormattedDate("pucValidityFrom"))) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = extraEdit2;

                            errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_from), pucFromStart, pucFromEnd);
                        } else if (!Utils.comapreDates(pucFromStart, pucFromEnd, getFormattedDate("pucValidityFrom"), "dd/MM/yyyy")) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = extraEdit2;

                            errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_from), pucFromStart, pucFromEnd);
                        } else {
                            // PUC-to is bounded by dobValue and pucToEnd, not by a PUC-to start
                            // field. The log and both range messages use the same pair.
                            TraceUtils.logE("datesValidation", "pucTo s:" + dobValue + "| pucTo E:" + pucToEnd + "| Selected Date:" + getFormattedDate("pucValidityTo"));
                            if (TextUtils.isEmpty(getFormattedDate("pucValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = mobileInput;

                                errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.puc_validity_to));
                            } else if (Utils.isInvalidDate(getFormattedDate("pucValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = mobileInput;

                                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_to), dobValue, pucToEnd);
                            } else if (!Utils.comapreDates(dobValue, pucToEnd, getFormattedDate("pucValidityTo"), "dd/MM/yyyy")) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = mobileInput;

                                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.puc_validity_to), dobValue, pucToEnd);
                            } else if (getFormattedDate("pucValidityFrom").equalsIgnoreCase(getFormattedDate("pucValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = mobileInput;

                                errorMessage = appFolio.getString(R.string.puc_date_error);
                            } else {
                                // The PUC end date must fall 6 or 12 months after the start date (minus one day)
                                Calendar c = Calendar.getInstance();
                                // This relies on the selection being dd/MM/yyyy. Index 0 is the
                                // day, 1 the month and 2 the year.
                                String[] parts = getFormattedDate("pucValidityFrom").split("/");

                                // Calendar months are zero-based, hence the -1 before adding 6.
                                // Calendar is lenient by default, so a month past 11 rolls into
                                // the next year, and day 0 becomes the last day of the previous
                                // month. For example, a start of day 15, month 3 gives day 14 of
                                // month 9. A start of day 1, month 1 gives day 0 of month 7, which
                                // is the last day of month 6.
                                c.set(Integer.parseInt(parts[2]), (Integer.parseInt(parts[1]) - 1) + 6, (Integer.parseInt(parts[0]) - 1));
                                // The result is compared as a string with the picked date, so it
                                // must be formatted with the same dd/MM/yyyy pattern.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                String date = sdf.format(c.getTime());
                                // The same Calendar is reset with a 12 month offset. Month index 2
                                // + 12 = 14 rolls to month 3 of the following year, so a start of
                                // day 15, month 3 gives day 14, month 3 one year on.
                                c.set(Integer.parseInt(parts[2]), (Integer.parseInt(parts[1]) - 1) + 12, (Integer.parseInt(parts[0]) - 1));
                                String datec = sdf.format(c.getTime());
                                TraceUtils.logE("pucdatediff:", date + "-" + getFormattedDate("pucValidityTo") + "-" + datec);
                                // The end date is accepted if it matches either the 6 month or the
                                // 12 month date exactly. Any other day fails, even one that falls
                                // between them.
                                if (!datec.equalsIgnoreCase(getFormattedDate("pucValidityTo")) && !date.equalsIgnoreCase(getFormattedDate("pucValidityTo"))) {
                                    errorLayout = errorContainer2;
                                    valid = true;
                                    isSelectError = true;
                                    field = mobileInput;

                                    errorMessage = appFolio.getString(R.string.puc_from_to_date_error);
                                }
                            }
                        }
                    }
                    // Insurance is checked only if no PUC error was found and "insuranceavail" is
                    // "N". It follows the same empty, invalid and out-of-range order as the PUC
                    // checks.
                    if (!valid && detailsJson.optString("insuranceavail").equalsIgnoreCase("N")) {
                        TraceUtils.logE("datesValidation", "insuranceFrom s:" + insuranceFromStart + "| insuranceFrom E:" + insuranceFromEnd + "| Selected Date:" + getFormattedDate("insuranceValidityFrom"));
                        if (TextUtils.isEmpty(getFormattedDate("insuranceValidityFrom"))) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = insuranceFromDay;

                            errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.insurance_validity_from));
                        } else if (Utils.isInvalidDate(getFormattedDate("insuranceValidityFrom"))) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = insuranceFromDay;

                            errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_from), insuranceFromStart, insuranceFromEnd);
                        } else if (!Utils.comapreDates(insuranceFromStart, insuranceFromEnd, getFormattedDate("insuranceValidityFrom"), "dd/MM/yyyy")) {
                            errorLayout = errorContainer2;
                            valid = true;
                            isSelectError = true;
                            field = insuranceFromDay;

                            errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_from), insuranceFromStart, insuranceFromEnd);
                        } else {
                            // Insurance-to is bounded by insuranceToStart and cachedValue, and the
                            // messages below show that same pair.
                            TraceUtils.logE("datesValidation", "insuranceTo s:" + insuranceToStart + "| insuranceTo E:" + cachedValue + "| Selected Date:" + getFormattedDate("insuranceValidityTo"));
                            if (TextUtils.isEmpty(getFormattedDate("insuranceValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceToDay;

                                errorMessage = appFolio.getString(R.string.p_s, appFolio.getString(R.string.insurance_validity_to));
                            } else if (Utils.isInvalidDate(getFormattedDate("insuranceValidityTo"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceToDay;

                                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_to), insuranceToStart, cachedValue);
                            } else if (!Utils.comapreDates(insuranceToStart, cachedValue, getFormattedDate("insuranceValidityTo"), "dd/MM/yyyy")) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceToDay;

                                errorMessage = appFolio.getString(R.string.p_e_date_between, appFolio.getString(R.string.insurance_validity_to), insuranceToStart, cachedValue);
                            } else if (getFormattedDate("insuranceValidityTo").equalsIgnoreCase(getFormattedDate("insuranceValidityFrom"))) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceToDay;

                                errorMessage = appFolio.getString(R.string.insurance_date_error);
                            } else if (TextUtils.isEmpty(insuranceCompanyField.getText().toString().trim())) {
                                errorLayout = errorContainer2;
                                valid = true;
                                isSelectError = true;
                                field = insuranceCompanyField;

                                errorMessage = appFolio.getString(R.string.p_s, insuranceCompanyField.getHint());
                            } else if (TextUtils.isEmpty(extraEdit.getText().toString().trim())) {
                                errorLayout = errorContainer2;
                                valid = true;
                                field = extraEdit;

                                errorMessage = appFolio.getString(R.string.p_e, extraEdit.getHint());
                            }
                        }
                    }
                }
            }
        }
        // Returning true means no check recorded a problem.
        if (!valid) {
            return true;
        }
        // Only the first problem found is displayed. errorLayout is always errorContainer2 here,
        // and field is the view tied to that problem.
        showFieldError(errorLayout, permitArrowImageView, valid, field, errorMessage, isSelectError);
        return false;
    }

    private EditText applicationNumberInput;
    private EditText vehicleNumberField;
    private EditText cityEditText;
    private LinearLayout captureLayout;
    private EditText nocPeriodYearsField;
    private EditText nocPeriodMonthsInput;
    private TextInputLayout proofTextLayout;
    private EditText engineNumberField;
    private LinearLayout additionalCategoryLayout;
    private EditText dobField;
    private LinearLayout errorContainer;
    private ImageView errorIconOne;
    private EditText insuranceNumberField;
    private String vehicleTypeCode;
    private ImageView errorIconTwo;


    /**
     * Builds the JSON body for the chosen action and hands it with the amount to the payment mode
     * screen. Any failure, including a JSON error or a bad spinner index, is only logged, so the
     * payment screen simply does not open.
     */
    private void buildPaymentRequest(String action) {
        JSONObject request = new JSONObject();
        try {
            request.put("tid", System.currentTimeMillis() + "");
            request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("channel", "ANDROID");
            request.put("transfertype", detailsJson.optString("transfertype"));

            // For entity codes INV and DIPL the applicant's own typed name, father's name and date
            // of birth are sent; for any other code the values from the fetched record are used
            // unchanged.
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                request.put("name", nameField.getText().toString().trim());
                request.put("fathername", fatherNameField.getText().toString().trim());
                request.put("dob", getFormattedDate("dob"));
            } else {
                request.put("name", detailsJson.optString("name"));
                request.put("fathername", detailsJson.optString("fathername"));
                request.put("dob", detailsJson.optString("dob"));
            }
            request.put("vehicleregno", addressLine2EditText.getText().toString().trim());
            request.put("chasisno", addressInput.getText().toString().trim());
            request.put("subservice", subService);
            // Coordinates are sent as strings; with no location update they stay at the initial
            // 0.0.
            request.put("latitude", String.format("%s", latitude));
            request.put("longitude", String.format("%s", longitude));

            if (action.equals("45")) {
                request.put("address1", address1Field.getText().toString().trim());
                request.put("address2", address2Field.getText().toString().trim());
                request.put("address3", address3Field.getText().toString().trim());
                request.put("country", "india");
                // The spinner's first entry is taken as a placeholder, so position minus one
                // indexes districtList; position 0 gives index -1 and JSONArray.get throws, which
                // the catch below logs and no payment screen opens.
                request.put("district", Utils.getString((JSONObject) districtList.get(districtSpinner2.getSelectedItemPosition() - 1), "code"));
                // Same offset rule as the district: mandal spinner position 2 reads mandalList
                // index 1.
                request.put("mandal", Utils.getString((JSONObject) mandalList.get(mandalSpinner.getSelectedItemPosition() - 1), "code"));
                request.put("city", cityField.getText().toString().trim());
                request.put("pincode", pinCodeField.getText().toString().trim());
                request.put("state", "TG");
                request.put("coawitheffectfrom", getFormattedDate("addressChangedDate"));

            } else if (action.equals("46")) {
                request.put("state", "TG");
                request.put("nocauthority", ageEditText.getText().toString().trim());
                request.put("nocperiodofstayyears", nocPeriodYearsField.getText().toString().trim());
                request.put("nocperiodofstaymonths", nocPeriodMonthsInput.getText().toString().trim());
            }

            // The entity, office and reference fields are written after the action-specific block,
            // so they are always present whatever the action.
            request.put("entitycd", entityCode);
            request.put("officecd", detailsJson.optString("officecode"));
            request.put("referenceno", detailsJson.optString("referenceno"));

            // EPIC data is only sent when the flag is "Y"; the constituency id is the tag of the
            // constituency field when its container is visible, else an empty string.
            if (epicEnabled.equalsIgnoreCase("Y")) {
                request.put("epicno", epicEditText.getText().toString().trim());
                request.put("constituencyid", constituencyContainer.getVisibility() == View.VISIBLE ? assemblyConstNameInput.getTag() : "");
            }

            // When the record reports no insurance ("insuranceavail" is N), the company id comes
            // from the user's spinner choice, again offset by one for the placeholder entry;
            // otherwise the code already on the record is sent.
            request.put("insurancecompanycd", (detailsJson.optString("insuranceavail").equalsIgnoreCase("N")) ? Utils.getString((JSONObject) insuranceCompanies.get(insuranceCompanySpinner.getSelectedItemPosition() - 1), "id") : detailsJson.optString("insurancecompanycd"));
            request.put("insurancecompanyname", insuranceCompanyField.getText().toString().trim());
            request.put("insurancecompanydocno", extraEdit.getText().toString().trim());

            request.put("pucdocno", pucDocNoEditText.getText().toString().trim());
            request.put("pucvfdt", getFormattedDate("pucValidityFrom"));
            request.put("pucvtdt", getFormattedDate("pucValidityTo"));
            request.put("insurancevfdt", getFormattedDate("insuranceValidityFrom"));
            request.put("insurancevtdt", getFormattedDate("insuranceValidityTo"));


            request.put("migfirstname", applicantFirstNameField.getText().toString().trim());
            request.put("miglastname", applicantMiddleNameField.getText().toString().trim());
            request.put("migdisplayname", applicantLastNameField.getText().toString().trim());
            // Migration district and mandal are only read when the legacymig flag is not "N";
            // otherwise empty strings are sent and the mig spinners are never touched, so their
            // selection cannot throw here.
            request.put("migdistcd", legacyMigFlag.equalsIgnoreCase("N") ? "" : Utils.getString((JSONObject) districtList.get(migDistrictSpinner.getSelectedItemPosition() - 1), "code"));
            request.put("migmndlcd", legacyMigFlag.equalsIgnoreCase("N") ? "" : Utils.getString((JSONObject) mandalList.get(migMandalSpinner.getSelectedItemPosition() - 1), "code"));
            request.put("migdob", "");

            // With the upload section shown, every non-null registered upload is sent under its
            // own key; with it hidden, the three attachment keys are still sent as empty strings
            // so the body always carries them.
            if (uploadSection.getVisibility() == View.VISIBLE) {
                for (Map.Entry<String, UploadFile> entry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                    String key = entry.getKey();
                    final UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                    if (uploadFile != null) {
                        request.put(key, uploadFile.getFileId());
                    }
                }
            } else {
                request.put("insurancecertificateattach", "");
                request.put("addressproofattach", "");
                request.put("pollutioncertificateattach", "");
            }

            // Actions other than 45 and 46 carry the total amount and drop the "totalfee" extra
            // field; 45 and 46 send every extra field, including "totalfee", and no "totalamount"
            // key.
            if (!action.equals("45") && !action.equals("46")) {
                request.put("totalamount", amount.toString());
                for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                    String key = entry.getKey();
                    if (!key.equals("totalfee")) {
                        request.put(key, entry.getValue());
                    }
                }
            } else {
                for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                    request.put(entry.getKey(), entry.getValue());
                }
            }

            if (action.equals("45")) {
                request.put("inputphoto", capturedImageId);
                request.put("dgMatchStatus", dgMatchStatus);

                request.put("ApplicantMobileNo", applicantMobileField.getText().toString());
                // Calling isEmpty here throws if comparedPhoto was never assigned, since its field
                // has no initial value; the catch below then swallows the request.
                if (comparedPhoto.isEmpty()) {
                    request.put("comparedphoto", "");
                } else {
                    request.put("comparedphoto", comparedPhoto);
                }
                request.put("userName", "");
                request.put("address", "");

            }
            request.put("applicationNumber", applicationNumber);
            request.put("rta_name", detailsJson.optString("name"));
            request.put("rta_fathername", detailsJson.optString("fathername"));
            request.put("rta_dob", detailsJson.optString("dob"));
            request.put("usersignature", userSignature);

            // Actions 45 and 46 use the second session id, the same one the fetch and OTP requests
            // send; every other action uses the first.
            request.put("sessionid", (action.equals("45") || action.equals("46") ? sessionId2 : sessionId));

            TraceUtils.logE(logTag, "Complete Json for FEST RTA: \n" + request);
            String amount = this.amount.toString();
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amount);
            paymentValues.setBodyJson(request.toString());
            paymentValues.setServiceType("RTAFEST");
            paymentValues.setServiceNameValue(serviceName);
            paymentValues.setActionId(action);
            paymentValues.setDescValue(subService);
            appFolio.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Posts the licence details for the given action, always under request code 704, so the
     * response handler must tell actions apart some other way. A JSON error is only logged and the
     * partly built body is still sent.
     */
    private void fetchVehicleDetails(final String action, final String licNo) {
        String apiName = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item reqHeaders = APIConstants.getReqHeaders(appFolio);
        reqHeaders.setAttribute("Service", "RTAFEST");
        reqHeaders.setAttribute("Action", action);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(reqHeaders);
        task.setContentType("application/json");
        JSONObject blob = new JSONObject();

        try {

            blob.put("tid", System.currentTimeMillis() + "");
            blob.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            blob.put("Channel", "ANDROID");
            blob.put("sessionid", sessionId2);
            blob.put("licenseNumber", licenseNumberInput.getText().toString().trim());


            String image = "";

            // For action 94 the class names are joined with commas; each is written after a
            // leading comma, which substring(1) then removes, e.g. ["LMV","MCWG"] gives
            // ",LMV,MCWG" and then "LMV,MCWG". An empty array leaves the class as an empty string.
            if (action.equalsIgnoreCase("94")) {
                StringBuilder concatenatedString = new StringBuilder();
                JSONArray namesArray = getSelectedClasses(action);
                if (namesArray.length() > 0) {

                    for (int i = 0; i < namesArray.length(); i++) {
                        concatenatedString.append(",").append(namesArray.getString(i));
                    }
                }

                if (!TextUtils.isEmpty(concatenatedString)) {
                    image = concatenatedString.substring(1);

                }
                blob.put("classOfVehicle", image);
            } else if (action.equalsIgnoreCase("92")) {
                StringBuilder concatenatedString = new StringBuilder();

                if (additionalCategoryRadio.getCheckedRadioButtonId() == R.id.rbYes) {
                    JSONArray namesArray = getAdditionalClasses(true);
                    if (namesArray.length() > 0) {

                        for (int i = 0; i < namesArray.length(); i++) {
                            concatenatedString.append(",").append(namesArray.getString(i));
                            // The value read here is not used
                            if (!isExistingVehicleClass(namesArray.getString(i))) {
                                namesArray.getString(i);
                            }
                        }

                        image = concatenatedString.substring(1);
                        blob.put("classOfVehicle", image);
                    }
                } else {
                    image = detailsJson.optString("existingvechileclass");
                    blob.put("classOfVehicle", image);
                }

            } else {
                // Every other action sends the single stored vehicle id as the class.
                image = vehicleId;

                blob.put("classOfVehicle", image);

            }
            String aadharNumber = aadhaarEditText.getText().toString();
            // The first Aadhaar field wins when it has text; only when it is empty is the second
            // field used, upper-cased and trimmed.
            blob.put("aadharNo", aadharNumber.isEmpty() ? aadhaarInput.getText().toString().toUpperCase(Locale.ROOT).trim() : aadharNumber);
            blob.put("usersignature", userSignature);


            boolean form1aAdded = false;

            blob.put("form1", form1Data);
            // Every non-null registered upload is added by key. If no non-null "form1a" upload
            // exists, the key is still sent as an empty string so it is always present.
            for (Map.Entry<String, UploadFile> entry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                String key = entry.getKey();
                final UploadFile uploadFile = entry.getValue();
                if ("form1a".equals(key) && uploadFile != null) {
                    form1aAdded = true;
                }
                if (uploadFile != null) {
                    blob.put(key, uploadFile.getFileId());
                }


            }
            if (!form1aAdded) {
                blob.put("form1a", "");
            }

            // The migration fields are always sent empty in this request.
            blob.put("ApplicantMobileNo", applicantMobileField.getText().toString());
            blob.put("migName", "");
            blob.put("migDisplayName", "");
            blob.put("migDistrict", "");
            blob.put("migMandal", "");
            blob.put("migSurname", "");

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String inputJson = blob.toString();
        task.setConsiderMessage(true);
        task.userRequest(appFolio.getString(R.string.fetching_detilas), 704, apiName, inputJson);
    }

    /**
     * Checks the form top to bottom and stops at the first failure, showing one error at a time.
     * The application number is always required; the proof field only while its layout is visible.
     */
    private boolean validateFields() {
        // The relocation (NOC) fields are checked only where their section is shown.
        if (relocationView.getVisibility() != View.VISIBLE) return true;
        if (TextUtils.isEmpty(applicationNumberInput.getText().toString().trim())) {
            toggleSection(errorContainer, errorIconTwo, true, applicationNumberInput, appFolio.getString(R.string.p_s, applicationNumberInput.getHint()), true);
            return false;
        }


        if (proofTextLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(cityEditText.getText().toString().trim())) {
                toggleSection(errorContainer, errorIconTwo, true, cityEditText, appFolio.getString(R.string.p_s, cityEditText.getHint()), true);
                return false;
            }
        }

        if (TextUtils.isEmpty(ageEditText.getText().toString().trim())) {
            // The input style of the message depends on whether the field has compound drawables;
            // the last flag passed differs between the two cases.
            if (ageEditText.getCompoundDrawables().length > 0) {

                toggleSection(errorContainer, errorIconTwo, true, ageEditText, appFolio.getString(R.string.p_s, ageEditText.getHint()), true);
            } else {
                toggleSection(errorContainer, errorIconTwo, true, ageEditText, appFolio.getString(R.string.p_e, ageEditText.getHint()), false);
            }
            return false;
        }


        if (TextUtils.isEmpty(nocPeriodYearsField.getText().toString().trim())) {
            toggleSection(errorContainer, errorIconTwo, true, nocPeriodYearsField, appFolio.getString(R.string.p_e, nocPeriodYearsField.getHint()), false);

            return false;
        } else {
            // parseInt throws NumberFormatException on non-numeric text, and nothing here catches
            // it. Values outside 1 to 100 clear the field and show a toast.
            int years = Integer.parseInt(nocPeriodYearsField.getText().toString().trim());
            if (years < 1 || years > 100) {
                nocPeriodYearsField.setText("");
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_no_of_years_should_be_in_between_1_100));

                return false;
            }
        }


        if (TextUtils.isEmpty(nocPeriodMonthsInput.getText().toString().trim())) {
            toggleSection(errorContainer, errorIconTwo, true, nocPeriodMonthsInput, appFolio.getString(R.string.p_e, nocPeriodMonthsInput.getHint()), false);
            return false;
        } else {
            // Months must be 1 to 11, so a whole number of years cannot be entered as 0 months;
            // out-of-range values clear the field.
            int months = Integer.parseInt(nocPeriodMonthsInput.getText().toString().trim());
            if (months < 1 || months > 11) {
                nocPeriodMonthsInput.setText("");
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_no_of_months_should_be_in_between_1_11));
                return false;
            }
        }

        return true;
    }

    /**
     * Sends the entered OTP with the transaction number kept from an earlier response in
     * paymentData and always gives consent "Y". The response comes back under the caller's
     * actionCode.
     */
    private void verifyAadhaarOtp(String action, int actionCode, String otpParam) {
        String txn = paymentData.optString("txn");
        String apiName = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        final Item reqHeaders = APIConstants.getReqHeaders(appFolio);
        reqHeaders.setAttribute("Service", "RTAFEST");
        reqHeaders.setAttribute("Action", action);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(reqHeaders);
        task.setContentType("application/json");
        JSONObject rootJSON = new JSONObject();

        try {
            rootJSON.put("tid", System.currentTimeMillis() + "");
            rootJSON.put("mobileno", apiDao.getString("userMobileNumber", ""));
            rootJSON.put("channel", "ANDROID");
            rootJSON.put("aadharnumber", aadhaarInput.getText().toString().toUpperCase(Locale.ROOT).trim());
            rootJSON.put("otp", otpParam);
            rootJSON.put("txnnumber", txn);
            rootJSON.put("consent", "Y");
            rootJSON.put("sessionid", sessionId2);

        } catch (JSONException e) {
            TraceUtils.logException(e);

        }
        String inputJson = rootJSON.toString();

        task.setConsiderMessage(true);
        task.userRequest(appFolio.getString(R.string.fetching_detilas), actionCode, apiName, inputJson);
    }
    private EditText applicantDobField;
    private EditText applicantGenderField;
    private LinearLayout ownerLayout;
    private ImageView additionalCategoryImage;
    private View ownerSection;
    private View captureView;
    private View additionalCategorySection;
    private ImageView addressImage;

    /**
     * Builds and posts the final RTAFEST submission. SERVICE_ACTION becomes the "Action" header;
     * stringUrl is not read, and the target is always the "domain" property. Address fields are
     * added only for change_address_rc, NOC fields only for issue_of_cc_rc.
     */
    private void submitDetails(String SERVICE_ACTION, String stringUrl) {
        final String getPath = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item requestHeaders = APIConstants.getReqHeaders(appFolio);
        requestHeaders.setAttribute("Service", "RTAFEST");
        requestHeaders.setAttribute("Action", SERVICE_ACTION);
        requestHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(requestHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject reqData = new JSONObject();
        try {
            // The current time in milliseconds serves as the transaction id, so two requests in
            // the same millisecond share a tid.
            reqData.put("tid", "" + System.currentTimeMillis());
            reqData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqData.put("channel", "ANDROID");
            reqData.put("subservice", subService);
            reqData.put("sessionid", sessionId2);
            reqData.put("referenceno", detailsJson.optString("referenceno"));
            reqData.put("entitycd", entityCode);
            reqData.put("officecd", detailsJson.optString("officecode"));
            reqData.put("ApplicantMobileNo", applicantMobileField.getText().toString());
            reqData.put("pucdocno", pucDocNoEditText.getText().toString().trim());
            reqData.put("pucvtdt", getFormattedDate("pucValidityTo"));
            reqData.put("email", "");
            reqData.put("insurancecompanyname", insuranceCompanyField.getText().toString().trim());
            // When insuranceavail is "N" the company id comes from the spinner; position 0 is a
            // prompt entry, so index = position - 1 (position 3 reads insuranceCompanies[2]).
            // Position 0 gives index -1 and a JSONException, which is caught below and leaves the
            // request partly built.
            reqData.put("insurancecompanycd", detailsJson.optString("insuranceavail").equalsIgnoreCase("N") ? Utils.getString((JSONObject) insuranceCompanies.get(insuranceCompanySpinner.getSelectedItemPosition() - 1), "id") : detailsJson.optString("insurancecompanycd"));
            reqData.put("insurancecompanydocno", extraEdit.getText().toString().trim());
            reqData.put("insurancevfdt", getFormattedDate("insuranceValidityFrom"));
            reqData.put("rta_dob", detailsJson.optString("dob"));
            reqData.put("vehicleregno", addressLine2EditText.getText().toString().trim());
            reqData.put("insurancevtdt", getFormattedDate("insuranceValidityTo"));
            if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                reqData.put("address1", address1Field.getText().toString().trim());
                reqData.put("address2", address2Field.getText().toString().trim());
                reqData.put("address3", address3Field.getText().toString().trim());
                reqData.put("country", "india");
                // District and mandal spinners also carry a leading prompt row, so the list index
                // is the selected position minus one; the same off-by-one rule applies to
                // mandalList on the next line.
                reqData.put("district", Utils.getString((JSONObject) districtList.get(districtSpinner2.getSelectedItemPosition() - 1), "code"));
                reqData.put("mandal", Utils.getString((JSONObject) mandalList.get(mandalSpinner.getSelectedItemPosition() - 1), "code"));
                reqData.put("city", cityField.getText().toString().trim());
                reqData.put("pincode", pinCodeField.getText().toString().trim());
                reqData.put("state", "TG");
                reqData.put("coawitheffectfrom", getFormattedDate("addressChangedDate"));
            } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                reqData.put("state", "TG");
                reqData.put("nocAuthority", ageEditText.getText().toString().trim());
                reqData.put("nocPeriodOfStayYears", nocPeriodYearsField.getText().toString().trim());
                reqData.put("nocPeriodOfStayMonths", nocPeriodMonthsInput.getText().toString().trim());
            }

            reqData.put("usersignature", userSignature);

            boolean isInsuranceCertificateAttached = false;
            boolean isAddressProofAttached = false;
            boolean isPollutionCertificateAttached = false;

            // Attachment ids are read only while the upload section is visible; otherwise the
            // three attachment keys are sent as empty strings.
            if (uploadSection.getVisibility() == View.VISIBLE) {
                for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                    // uploadKeyLabels is shared application-wide, so every key in it, including
                    // profileImageFestRTA and usersignature if still present, is copied into the
                    // request under its own key.
                    UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);

                    if ("insurancecertificateattach".equals(key) && uploadFile != null) {
                        isInsuranceCertificateAttached = true;
                    }
                    if ("addressproofattach".equals(key) && uploadFile != null) {
                        isAddressProofAttached = true;
                    }
                    if ("pollutioncertificateattach".equals(key) && uploadFile != null) {
                        isPollutionCertificateAttached = true;
                    }

                    // A null entry is skipped here, and its flag stays false so the checks below
                    // send an empty string for it.
                    if (uploadFile != null) {
                        reqData.put(key, uploadFile.getFileId());
                    }
                }
            } else {
                reqData.put("insurancecertificateattach", "");
                reqData.put("addressproofattach", "");
                reqData.put("pollutioncertificateattach", "");
            }

            // These three keys must always be present in the body: a missing or null upload is
            // written as "" rather than left out.
            if (!isInsuranceCertificateAttached) {
                reqData.put("insurancecertificateattach", "");
            }

            if (!isAddressProofAttached) {
                reqData.put("addressproofattach", "");
            }

            if (!isPollutionCertificateAttached) {
                reqData.put("pollutioncertificateattach", "");
            }

            // The server expects the full field set for every subservice, so fields not used by
            // this flow are sent as empty strings instead of being omitted.
            reqData.put("inputphoto", capturedImageId);
            reqData.put("form29Attach", "");
            reqData.put("form30DulySignedbySellerandBuyerAttach", "");
            reqData.put("form34Attach", "");
            reqData.put("form35Attach", "");
            reqData.put("licenseNo", "");
            reqData.put("aadharNo", "");
            reqData.put("photograph", "");
            reqData.put("migfirstname", "");
            reqData.put("miglastname", "");
            reqData.put("migDistCd", "");
            reqData.put("migMndlDist", "");
            reqData.put("migDisplayName", "");
            reqData.put("financeTypeId", "");
            reqData.put("financeTypeDesc", "");
            reqData.put("financierName", "");
            reqData.put("finanaceAddress1", "");
            reqData.put("financeAddress2", "");
            reqData.put("financeAddress3", "");
            reqData.put("financeCity", "");
            reqData.put("financeStateCd", "");
            reqData.put("financeDistCd", "");
            reqData.put("financeMandalCd", "");
            reqData.put("financePinCode", "");
            reqData.put("aggDate", "");
            reqData.put("financeEmail", "");
            reqData.put("terminationDate", "");
            reqData.put("transferTypeCd", "");
            reqData.put("transferTypeDesc", "");
            reqData.put("towOwnTypeCode", "");
            reqData.put("towOwnTypeDesc", "");
            reqData.put("towDisplayName", "");
            reqData.put("towFirstName", "");
            reqData.put("towLastName", "");
            reqData.put("towDob", "");
            reqData.put("towPgName", "");
            reqData.put("towNationality", "");
            reqData.put("towQualification", "");
            reqData.put("towGender", "");
            reqData.put("towMobileNo", "");
            reqData.put("towWithEffectFrom", "");
            reqData.put("towAddress1", "");
            reqData.put("towAddress2", "");
            reqData.put("towAddress3", "");
            reqData.put("towCountry", "");
            reqData.put("towStateCd", "");
            reqData.put("towDistrictCd", "");
            reqData.put("towMandalCd", "");
            reqData.put("towCity", "");
            reqData.put("towPinCode", "");
            reqData.put("towEmail", "");
            reqData.put("towPanNumber", "");
            reqData.put("towIdentificationMarks1", "");
            reqData.put("towIdentificationMarks2", "");
            reqData.put("towHeight", "");
            reqData.put("towElectoralNumber", "");
            reqData.put("towBloodGroup", "");
            reqData.put("sellerRefNo", "");
            reqData.put("dupReasonCd", "");
            reqData.put("dupReasonDesc", "");
            reqData.put("dupFirNumber", "");
            reqData.put("dupStationName", "");
            reqData.put("dupComplaintDate", "");
            reqData.put("dupRemarks", "");
            reqData.put("nocStateCd", nocStateCd);
            reqData.put("nocfromFinancerAttach", "");
            reqData.put("nonUtilisationCertificatefromNocWasIssuedAttach", "");
            reqData.put("idProof", "");
            reqData.put("idProof1", "");

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqData.toString();

        // Request code 7143 identifies this submit response in the shared HTTP callback; keep it
        // distinct from the 1002 used by verifyAadhaar.
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest
                (appFolio.getString(R.string.fetching_detilas), 7143,
                        getPath, requestBody);
    }

    /**
     * Checks owner fields in order and stops at the first failure, showing one error at a time.
     * The three name parts must each have at least 3 characters after trimming, so "Al" fails. DOB
     * and gender only need to be non-empty and use the "select" message (p_s).
     */
    private boolean validatePersonalFields() {
        if (TextUtils.isEmpty(applicantFirstNameField.getText().toString().trim())) {
            toggleSection(ownerLayout, addressImage, true, applicantFirstNameField, appFolio.getString(R.string.p_e, applicantFirstNameField.getHint()), false);
            return false;
        } else if (applicantFirstNameField.getText().toString().trim().length() < 3) {
            toggleSection(ownerLayout, addressImage, true, applicantFirstNameField, appFolio.getString(R.string.length_validation_error, applicantFirstNameField.getHint()), false);
            return false;
        }

        if (TextUtils.isEmpty(applicantMiddleNameField.getText().toString().trim())) {
            toggleSection(ownerLayout, addressImage, true, applicantMiddleNameField, appFolio.getString(R.string.p_e, applicantMiddleNameField.getHint()), false);
            return false;
        } else if (applicantMiddleNameField.getText().toString().trim().length() < 3) {
            toggleSection(ownerLayout, addressImage, true, applicantMiddleNameField, appFolio.getString(R.string.length_validation_error, applicantMiddleNameField.getHint()), false);
            return false;
        }

        if (TextUtils.isEmpty(applicantLastNameField.getText().toString().trim())) {
            toggleSection(ownerLayout, addressImage, true, applicantLastNameField, appFolio.getString(R.string.p_e, applicantLastNameField.getHint()), false);
            return false;
        } else if (applicantLastNameField.getText().toString().trim().length() < 3) {
            toggleSection(ownerLayout, addressImage, true, applicantLastNameField, appFolio.getString(R.string.length_validation_error, applicantLastNameField.getHint()), false);
            return false;
        }

        if (TextUtils.isEmpty(applicantDobField.getText().toString().trim())) {
            toggleSection(ownerLayout, addressImage, true, applicantDobField, appFolio.getString(R.string.p_s, applicantDobField.getHint()), true);
            return false;
        }

        if (TextUtils.isEmpty(applicantGenderField.getText().toString().trim())) {
            toggleSection(ownerLayout, addressImage, true, applicantGenderField, appFolio.getString(R.string.p_s, applicantGenderField.getHint()), true);
            return false;
        }

        return true;
    }

    /**
     * Posts the Aadhaar details plus the vehicle and applicant details for verification. If
     * aadhaarData or its decodedData object is missing, the exception is caught and every Aadhaar
     * field is sent as "".
     */
    private void verifyAadhaar(String SERVICE_ACTION) {
        String aadhaarNo = "";
        String aadhaarName = "";
        String aadhaarFatherName = "";
        String aadhaarGender = "";
        String aadhaarDob = "";
        String aadhaarPhoto = "";
        try {
            aadhaarNo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhaarnumber");
            aadhaarName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharname");
            aadhaarFatherName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharcareofname");
            aadhaarGender = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhargender");
            aadhaarDob = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhardob");
            aadhaarPhoto = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String getPath = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item requestHeaders = APIConstants.getReqHeaders(appFolio);
        requestHeaders.setAttribute("Service", "RTAFEST");
        requestHeaders.setAttribute("Action", SERVICE_ACTION);
        requestHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(requestHeaders);
        httpPostTask.setContentType("application/json");
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("tid", "" + System.currentTimeMillis());
            reqData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqData.put("channel", "ANDROID");
            reqData.put("vehicleregno", addressLine2EditText.getText().toString().trim());
            reqData.put("chasisno", addressInput.getText().toString().trim());
            reqData.put("inputphoto", capturedImageId);
            reqData.put("subservice", subService);
            reqData.put("aadhaarNo", aadhaarNo);
            reqData.put("aadhaarName", aadhaarName);
            reqData.put("aadhaarFatherName", aadhaarFatherName);
            reqData.put("aadhargender", aadhaarGender);
            reqData.put("aadhaarDob", aadhaarDob);
            reqData.put("aadhaarPhoto", aadhaarPhoto);
            reqData.put("sessionid", sessionId2);
            // dgMatchStatus is sent only for action "43", the action used by the RC address-change
            // and CC flows.
            if (SERVICE_ACTION.equalsIgnoreCase("43")) {
                reqData.put("dgMatchStatus", dgMatchStatus);
            }
            // For INV and DIPL entities the applicant's own name, father name and DOB are sent.
            // Any other entity sends the fatherNameField text as both name and representativename,
            // with empty fathername and dob.
            if (entityCode.equalsIgnoreCase("INV") || entityCode.equalsIgnoreCase("DIPL")) {
                reqData.put("name", nameField.getText().toString().trim());
                reqData.put("fathername", fatherNameField.getText().toString().trim());
                reqData.put("dob", getFormattedDate("dob"));
            } else {
                reqData.put("name", fatherNameField.getText().toString().trim());
                reqData.put("fathername", "");
                reqData.put("dob", "");
                reqData.put("representativename", fatherNameField.getText().toString().trim());
            }
            reqData.put("nameasonrcbook", nameField.getText().toString().trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = reqData.toString();

        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest
                (appFolio.getString(R.string.verifing), 1002,
                        getPath, requestBody);
    }

    /**
     * Clears every pending upload before queuing the profile photo, so any earlier entries in
     * uploadKeyLabels, such as a queued signature, are dropped. Completion is reported through
     * this fragment's UpdateCallBack.
     */
    private void uploadProfileImage() {
        showProgress(appFolio.getString(R.string.uploading_image), appFolio);
        GOTServicesApplication.uploadKeyLabels.clear();
        UploadFile uf = new UploadFile("profileImageFestRTA", "profileImageFestRTA", 0);
        // imageUri must already be set by the camera capture; a null value throws here after the
        // progress dialog is already showing.
        uf.setLocalMediaPath(imageUri.getPath());
        uf.setImage(true);
        uf.setSERVICE("RTAFEST");
        uf.setMimeType(".jpg");
        uf.setCallback(this);
        GOTServicesApplication.uploadKeyLabels.put("profileImageFestRTA", uf);
        // then start the bfts
        Utils.startBFTSIfRequired(appFolio);
    }

    /**
     * At least one checkbox must be ticked when "Yes" is chosen on a visible radio group, and
     * always for nllanvdl. Since && binds tighter than ||, the nllanvdl check applies whatever the
     * radio state is.
     */
    private boolean validateAdditionalCategory() {
        // Check if the additional category radio group is visible with "Yes" chosen
        if (additionalCategoryRadio.getVisibility() == View.VISIBLE &&
                additionalCategoryRadio.getCheckedRadioButtonId() == R.id.rbYes
                || serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {

            LinearLayout layout = additionalCategorySection.findViewById(R.id.additionalCategoryLayout);
            int childCount = layout.getChildCount();

            // Only direct CheckBox children of the layout are counted; checkboxes nested inside
            // other containers are not seen.
            for (int i = 0; i < childCount; i++) {
                View view = layout.getChildAt(i);
                if (view instanceof CheckBox && ((CheckBox) view).isChecked()) {
                    return true; // Return true if any CheckBox is checked
                }
            }

            // If no CheckBox is checked, show validation error
            toggleSection(
                    additionalCategoryLayout,
                    additionalCategoryImage,
                    true,
                    null,
                    appFolio.getString(R.string.p_s_atleast_one_additional_category),
                    true
            );
            return false;
        }

        // If the radio group is not visible or "Yes" is not checked, return true
        return true;
    }

    /**
     * Chooses the request from serviceCode and the localized service name. 208 covers DL services,
     * 209 covers LL services that go through DG matching, and everything else goes to Aadhaar
     * verification with action 43 (RC) or 48 (permits). A name with no match sends nothing.
     */
    private void dispatchService() {
        switch (serviceCode) {
            case 208:
                String subservice = "";
                if (serviceName2.equals(appFolio.getString(R.string.rod))) {
                    subservice = "7";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                    subservice = "11";
                    // Duplicate DL is the only 208 service that uses the alternate request
                    // builder.
                    postRtaRequestAlt(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.iob))) {
                    subservice = "24";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.sodl))) {
                    subservice = "18";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.history_sheet_dl))) {
                    subservice = "21";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl))) {
                    subservice = "33";
                    postRtaRequest(subservice);
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                    subservice = "14";
                    postRtaRequest(subservice);
                }
                break;
            case 209:
                String dgMatchSubservice4 = "";
                if (serviceName2.equals(appFolio.getString(R.string.nllfell))) {
                    dgMatchSubservice4 = "2";
                    postDgMatchRequest(dgMatchSubservice4);
                } else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    dgMatchSubservice4 = "27";
                    postDgMatchRequest(dgMatchSubservice4);
                } else if (serviceName2.equals(appFolio.getString(R.string.nllfedl))) {
                    dgMatchSubservice4 = "30";
                    postDgMatchRequest(dgMatchSubservice4);
                } else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                    dgMatchSubservice4 = "36";
                    postDgMatchRequest(dgMatchSubservice4);
                }
                break;
            default:
                if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                    verifyAadhaar("43");
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                    verifyAadhaar("43");
                } else if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit))) {
                    verifyAadhaar("48");
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit))) {
                    verifyAadhaar("48");
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                    verifyAadhaar("48");
                } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                    verifyAadhaar("48");
                }
                break;
        }
    }

    /**
     * Adds the signature to the upload queue without clearing it, so the profile photo queued
     * earlier stays pending. signatureFile must not be null.
     */
    private void uploadSignature() {
        UploadFile uf = new UploadFile("usersignature", "usersignature", 0);
        uf.setLocalMediaPath(signatureFile.getPath());
        uf.setImage(true);
        uf.setSERVICE("RTAFEST");
        uf.setMimeType(".png");
        uf.setCallback(this);
        GOTServicesApplication.uploadKeyLabels.put("usersignature", uf);
        Utils.startBFTSIfRequired(appFolio);
    }

    /**
     * The registration number only needs to be present. The chassis number must have at least 5
     * trimmed characters, so "AB12" fails with the replaceable id-proof message.
     */
    private boolean validateVehicleFields() {
        if (TextUtils.isEmpty(addressLine2EditText.getText().toString().trim())) {
            toggleSection(vehicleDetailsLayout, errorIcon2, true, addressLine2EditText, appFolio.getString(R.string.p_e, addressLine2EditText.getHint()), false);
            return false;
        }
        if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
            toggleSection(vehicleDetailsLayout, errorIcon2, true, addressInput, appFolio.getString(R.string.p_e, addressInput.getHint()), false);
            return false;
        } else if (addressInput.getText().toString().trim().length() < 5) {
            toggleSection(vehicleDetailsLayout, errorIcon2, true, addressInput, appFolio.getString(R.string.p_e_valid_id_proof_no_replacable, addressInput.getHint()), false);
            return false;
        }

        return true;
    }
    private TextInputLayout addressInputLayout;


    /**
     * Builds and sends the RTAFEST request with request code 1002. The dgMatchStatus field is
     * added only for service code 208.
     */
    private void postRtaRequest(String operation) {
        // This local gender shadows the gender field. Here it holds the value read from the
        // Aadhaar data, not the user's selection.
        String aadhaarNo = "", name = "", fatherName = "", gender = "", dob = "", photo = "";
        // Every Aadhaar value is read from the "decodedData" object. If that object is missing,
        // the exception is only printed, and the remaining fields stay "" while the request is
        // still sent.
        try {
            aadhaarNo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhaarnumber");
            name = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharname");
            fatherName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharcareofname");
            gender = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhargender");
            dob = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String endpoint = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appFolio, this);
        postTask.setSignatureEnable(true);
        Item requestHeader = APIConstants.getReqHeaders(appFolio);
        requestHeader.setAttribute("Service", "RTAFEST");
        requestHeader.setAttribute("Action", operation);
        requestHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(requestHeader);
        postTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds sent as a string, so two
            // requests in the same millisecond share a tid.
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("name", nameField.getText().toString().trim());
            requestBody.put("fathername", fatherNameField.getText().toString().trim());
            requestBody.put("dob", getFormattedDate("dob"));
            requestBody.put("district", districtField.getText().toString().trim());
            requestBody.put("rtacenter", rtaCenterField.getText().toString().trim());
            requestBody.put("licensenumber", licenseNumberInput.getText().toString().trim());
            // Only service 208 sends the face-match status on this path. The other two builders
            // always send it.
            if ((this.serviceCode == 208)) {
                requestBody.put("dgMatchStatus", dgMatchStatus);
            }
            requestBody.put("inputphoto", capturedImageId);
            requestBody.put("aadhaarNo", aadhaarNo);
            requestBody.put("aadhaarName", name);
            requestBody.put("aadhaarFatherName", fatherName);
            requestBody.put("aadhargender", gender);
            requestBody.put("aadhaarDob", dob);
            requestBody.put("aadhaarPhoto", photo);
            requestBody.put("sessionid", sessionId);
            // Operations "2" and "27" are sent without an office code.
            if (!operation.equals("2") && !operation.equals("27"))
                requestBody.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestString = requestBody.toString();
        // The request is sent with a progress message, and the response arrives through this
        // fragment's callbacks under request code 1002.
        postTask.setConsiderMessage(true);
        postTask.userRequest(appFolio.getString(R.string.verifing), 1002, endpoint, requestString);
    }

    /**
     * Checks run in order and stop at the first failure, which gets the error or focus. The order
     * is: at least 12 characters and a positive number, then the Verhoeff checksum, then a
     * non-empty addressField, then a selected gender.
     */
    private boolean validateAadhaarInput() {

        // The length test runs first, so shorter input never reaches parseLong. Only a minimum
        // length is enforced here.
        if(aadhaarEditText.getText().toString().trim().length() < 12 || (Long.parseLong(aadhaarEditText.getText().toString().trim())) <=0L){
            aadhaarEditText.setError(" " + appFolio.getString(R.string.entervaliduidno));
            aadhaarEditText.requestFocus();
            return false;
        }
       else if (!Verhoeff.validateVerhoeff(aadhaarEditText.getText().toString().trim())) {
            aadhaarEditText.setError(" " + appFolio.getString(R.string.entervaliduidno));
            aadhaarEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(addressField.getText().toString().trim())) {
            toggleSection(addressInputLayout, applicantImage, true, addressField, appFolio.getString(R.string.p_e_applicant_name), false);
            return false;
        } else if(gender.isEmpty()){
            Toast.makeText(requireContext(),"Please select gender",Toast.LENGTH_SHORT).show();
            return false;
        }else
            return true;
    }

    /**
     * Consent must be checked before the voter ID and assembly constituency are looked at. Each
     * failure marks the aadhaarSection with the consent icon.
     */
    private boolean validateConsentAndVoter() {
        if (!checkBox.isChecked()) {
            // A null field with the toast flag set means the consent message is shown as a toast
            // rather than on a field.
            toggleSection(aadhaarSection, consentIcon, true, null, appFolio.getString(R.string.consent_missed), true);
            return false;
        } else if (TextUtils.isEmpty(epicEditText.getText().toString().trim())) {
            toggleSection(aadhaarSection, consentIcon, true, epicEditText, appFolio.getString(R.string.voter_id_n) + " " + appFolio.getString(R.string.required_str), false);
            return false;
        } else if (TextUtils.isEmpty(assemblyConstNameInput.getText().toString().trim())) {
            toggleSection(aadhaarSection, consentIcon, true, assemblyConstNameInput, appFolio.getString(R.string.assem_const_name_name) + " " + appFolio.getString(R.string.required_str), false);
            return false;
        } else
            return true;
    }


    /**
     * The request body is the same as in postRtaRequest, including request code 1002, except that
     * dgMatchStatus is always included whatever the service code.
     */
    private void postDgMatchRequest(String operation) {
        String aadhaarNo = "", name = "", fatherName = "", gender = "", dob = "", photo = "";
        try {
            aadhaarNo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhaarnumber");
            name = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharname");
            fatherName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharcareofname");
            gender = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhargender");
            dob = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String endpoint = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask postTask = new HTTPPostTask(appFolio, this);
        postTask.setSignatureEnable(true);
        Item requestHeader = APIConstants.getReqHeaders(appFolio);
        requestHeader.setAttribute("Service", "RTAFEST");
        requestHeader.setAttribute("Action", operation);
        requestHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(requestHeader);
        postTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("name", nameField.getText().toString().trim());
            requestBody.put("fathername", fatherNameField.getText().toString().trim());
            requestBody.put("dob", getFormattedDate("dob"));
            requestBody.put("district", districtField.getText().toString().trim());
            requestBody.put("rtacenter", rtaCenterField.getText().toString().trim());
            requestBody.put("licensenumber", licenseNumberInput.getText().toString().trim());
            requestBody.put("dgMatchStatus", dgMatchStatus);
            requestBody.put("inputphoto", capturedImageId);
            requestBody.put("aadhaarNo", aadhaarNo);
            requestBody.put("aadhaarName", name);
            requestBody.put("aadhaarFatherName", fatherName);
            requestBody.put("aadhargender", gender);
            requestBody.put("aadhaarDob", dob);
            requestBody.put("aadhaarPhoto", photo);
            requestBody.put("sessionid", sessionId);
            // The same office-code rule and the same one-position shift apply as in
            // postRtaRequest.
            if (!operation.equals("2") && !operation.equals("27"))
                requestBody.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestString = requestBody.toString();
        postTask.setConsiderMessage(true);
        postTask.userRequest(appFolio.getString(R.string.verifing), 1002, endpoint, requestString);
    }

    // Shows the message (as a toast or on the field), or scrolls to the given layout.
    private void showErrorOrScroll(Boolean showMessage, Boolean asToast, String message, EditText targetInput, LinearLayout layout) {
        if (showMessage) {
            if (asToast) {
                appFolio.showToast(appFolio, message);
            } else {
                showFieldError(targetInput, message);
            }
        } else {
            // Scrolls by the scroll view's bottom minus the layout's top. For example, a bottom of
            // 1800 and a top of 600 scroll down by 1200 pixels.
            detailsScroll.smoothScrollBy(0, detailsScroll.getBottom() - layout.getTop());
            layout.requestFocus();
        }
    }

    /**
     * The body is the same as in postDgMatchRequest, but it is posted with request code 702, so
     * its response is handled separately from the 1002 requests.
     */
    private void postRtaRequestAlt(String operation) {
        String aadhaarNo = "", name = "", fatherName = "", gender = "", dob = "", photo = "";
        try {
            aadhaarNo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhaarnumber");
            name = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharname");
            fatherName = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharcareofname");
            gender = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhargender");
            dob = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadhardob");
            photo = Utils.getString(aadhaarData.getJSONObject("decodedData"), "aadharphoto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String endpoint = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask postTask = new HTTPPostTask(appFolio, this);
        postTask.setSignatureEnable(true);
        Item requestHeader = APIConstants.getReqHeaders(appFolio);
        requestHeader.setAttribute("Service", "RTAFEST");
        requestHeader.setAttribute("Action", operation);
        requestHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(requestHeader);
        postTask.setContentType("application/json");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tid", "" + System.currentTimeMillis());
            requestBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestBody.put("channel", "ANDROID");
            requestBody.put("name", nameField.getText().toString().trim());
            requestBody.put("fathername", fatherNameField.getText().toString().trim());
            requestBody.put("dob", getFormattedDate("dob"));
            requestBody.put("district", districtField.getText().toString().trim());
            requestBody.put("rtacenter", rtaCenterField.getText().toString().trim());
            requestBody.put("licensenumber", licenseNumberInput.getText().toString().trim());
            requestBody.put("dgMatchStatus", dgMatchStatus);
            requestBody.put("inputphoto", capturedImageId);
            requestBody.put("aadhaarNo", aadhaarNo);
            requestBody.put("aadhaarName", name);
            requestBody.put("aadhaarFatherName", fatherName);
            requestBody.put("aadhargender", gender);
            requestBody.put("aadhaarDob", dob);
            requestBody.put("aadhaarPhoto", photo);
            requestBody.put("sessionid", sessionId);
            // The same office-code rule and the same one-position shift apply as in
            // postRtaRequest.
            if (!operation.equals("2") && !operation.equals("27"))
                requestBody.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String requestString = requestBody.toString();
        postTask.setConsiderMessage(true);
        postTask.userRequest(appFolio.getString(R.string.verifing), 702, endpoint, requestString);
    }

    /**
     * Decodes with Android's Base64.DEFAULT, which accepts line breaks in the input. Malformed
     * input throws IllegalArgumentException to the caller.
     */
    public static byte[] decodeBase64Image(String base64Str) {
        return Base64.decode(base64Str, Base64.DEFAULT);
    }
	private JSONArray assembliesArray;
	private TextInputLayout textInputLayout;
	private Button consentContinueButton;
	private Button newAddressButton;
	private View assemblySectionView;
	private View consentView2;
	private EditText changeAddressLine1EditText;
	private JSONArray relocationStates;
	private View applicationView;
	private ImageView captureImage;
	private ImageView aadhaarArrowImageView;
	private RadioButton yesRadio;
	private ImageView detailsArrowImage;
	private RadioButton acceptRadio;
	private Spinner relocationStateSpinner;
	private LinearLayout formLayout;

	/**
	 * Routes clicks by view id. Most search fields pass the spinner's first item as the search
	 * title. If the spinner has no item at position 0, the click does nothing.
	 */
	private void handleClick(View view){

		if (view.getId() == R.id.consentContinueButton) {

			if (!consentCheckBox.isChecked()) {

				appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
				return;
			}
			consentContinueButton.setVisibility(View.GONE);
			signatureView.setVisibility(View.VISIBLE);
			return;
		}
		if (view.getId() == R.id.etDistrictsTypeChange) {
			Object districtsTypeName = districtSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
			appFolio.launchSearch(districtsTypeName.toString(), districtList2, spinnerCallback, districtSpinner);
		} else if (view.getId() == R.id.etNewAddressDistrictTypeChange) {
			Object districtsTypeName = districtSpinner2.getItemAtPosition(0);
			if (districtsTypeName == null) return;
			// The change-address-RC service searches districtList and mandalList. Every other
			// service uses districtList2 and mandalList2 for the same fields.
			if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
				appFolio.launchSearch(districtsTypeName.toString(), districtList, spinnerCallback, districtSpinner2);
			} else {
				appFolio.launchSearch(districtsTypeName.toString(), districtList2, spinnerCallback, districtSpinner2);
			}
		} else if (view.getId() == R.id.etNewAddressMandalTypeChange) {
			Object mandalsTypeName = mandalSpinner.getItemAtPosition(0);
			if (mandalsTypeName == null) return;
			if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
				appFolio.launchSearch(mandalsTypeName.toString(), mandalList, spinnerCallback, mandalSpinner);
			} else {
				appFolio.launchSearch(mandalsTypeName.toString(), mandalList2, spinnerCallback, mandalSpinner);
			}
		} else if (view.getId()==R.id.etDuplicateReason){
			// The spinner's first item acts only as a guard here. The search title comes from the
			// EditText hint instead.
			String mandalsTypeName = duplicateReasonSpinner.getItemAtPosition(0) != null ? duplicateReasonSpinner.getItemAtPosition(0).toString() : null;
			if (mandalsTypeName == null) return;
			// The reason list is rebuilt from the string array on every click, with each entry
			// wrapped as {"name": reason}. A put failure is logged and the empty object is still
			// added.
			JSONArray reasonsArray = new JSONArray();
			String[] reasons = getResources().getStringArray(R.array.array_select_duplicate_reasons);
			for (String reason : reasons) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("name", reason);
				} catch (JSONException e) {
					TraceUtils.logException(e);
				}
				reasonsArray.put(obj);
			}
			String hint = duplicateReasonEdit.getHint().toString().trim();
			appFolio.launchSearch(hint, reasonsArray, spinnerCallback, duplicateReasonSpinner);
		}
		else if (view.getId() == R.id.etRtaCenter) {
			Object districtsTypeName = officeSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), officeList, spinnerCallback, officeSpinner);
		}
		else if (view.getId() == R.id.relocationStateNameET) {
			Object districtsTypeName = relocationStateSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), relocationStates, spinnerCallback, relocationStateSpinner);
		}
		else if (view.getId() == R.id.relocationDistrictNameET) {
			Object districtsTypeName = relocationDistrictSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), districtList2, spinnerCallback, relocationDistrictSpinner);
		}
		else if (view.getId() == R.id.updateDistrictET) {
			Object districtsTypeName = migDistrictSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), districtList, spinnerCallback, migDistrictSpinner);
		} else if (view.getId() == R.id.updateMandalET) {
			Object mandalsTypeName = migMandalSpinner.getItemAtPosition(0);
			if (mandalsTypeName == null) return;
				appFolio.launchSearch(mandalsTypeName.toString(), mandalList, spinnerCallback, migMandalSpinner);
		} else if (view.getId() == R.id.registeringAuthorityET) {
			Object districtsTypeName = registeringAuthoritySpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), officeList, spinnerCallback, registeringAuthoritySpinner);
		}
		else if (view.getId() == R.id.insuranceCompanyNameET) {
			Object insuranceTypeName = insuranceCompanySpinner.getItemAtPosition(0);
			if (insuranceTypeName == null) return;
			appFolio.launchSearch(insuranceTypeName.toString(), insuranceCompanies, spinnerCallback, insuranceCompanySpinner);
		}
		else if (view.getId() == R.id.typeOfPermitET) {
			Object  typeOfPermitName = permitTypeSpinner.getItemAtPosition(0);
			if (typeOfPermitName == null) return;
			appFolio.launchSearch(typeOfPermitName.toString(), permitTypes, spinnerCallback, permitTypeSpinner);
		}
		else if (view.getId() == R.id.serviceAreaET){
			Object  serviceAreaName = permitAreaSpinner.getItemAtPosition(0);
			if (serviceAreaName == null) return;
				appFolio.launchSearch(serviceAreaName.toString(), permitAreaList, spinnerCallback, permitAreaSpinner);

		} else if (view.getId() == R.id.district1ET){
			Object  district1Name = dist1Spinner.getItemAtPosition(0);
			if (district1Name == null) return;
			appFolio.launchSearch(district1Name.toString(), district1List, spinnerCallback, dist1Spinner);

		} else if (view.getId() == R.id.district2ET){
			Object district2Name = dist2Spinner.getItemAtPosition(0);
			if (district2Name == null) return;

			appFolio.launchSearch(district2Name.toString(), district2List, spinnerCallback, dist2Spinner);

		}
		else if (view.getId() == R.id.purposeET){

			Object purposeToCarryName = purposeSpinner.getItemAtPosition(0);
			if (purposeToCarryName == null) return;

			appFolio.launchSearch(purposeToCarryName.toString(), purposeArray, spinnerCallback,purposeSpinner);
		}
		else if (view.getId() == R.id.routeRequiredET){
			Object routeName =routeSpinner.getItemAtPosition(0);
			if ( routeName == null )return;

			appFolio.launchSearch(routeName.toString(), routes, spinnerCallback, routeSpinner);

		}
		else if (view.getId() == R.id.goodsToCarryET){
			Object goodsName =goodsSpinner.getItemAtPosition(0);
			if (goodsName == null) return;
			appFolio.launchSearch(goodsName.toString(), goods, spinnerCallback, goodsSpinner);
		}
		else if (view.getId()==R.id.duplicatePermitReasonET){
			Object selectedReason = duplicatePermitSpinner.getItemAtPosition(0);
			String mandalsTypeName = selectedReason != null ? selectedReason.toString() : null;
			if (mandalsTypeName == null) return;
			appFolio.launchSearch(mandalsTypeName, getDuplicatePermitReasons(), spinnerCallback, duplicatePermitSpinner);
		} else if(view.getId() == R.id.cd_capture) {
			launchFaceCapture();
		} else if (view.getId() == R.id.proceedBtnGlobal) {
			// The flag is compared case-insensitively, and anything other than "Y" takes the
			// liveness branch. It defaults to "N".
			if (epicEnabled.equalsIgnoreCase("Y")) {
				String constituencies = apiDao.getString("constuiencyList", "");
				// If no constituency list is cached, it is fetched with request code 10004.
				// Otherwise the cached list is shown at once and the assembly picker is opened.
				if (TextUtils.isEmpty(constituencies)) {
					appFolio.getConstuiencies(this, 10004);
				} else {
					JSONArray jsonArray = Utils.getJsonArray(constituencies);
					populateAssemblies(jsonArray);
					captureButton2.setVisibility(View.GONE);
					captureButton.setVisibility(View.GONE);
					assemblySectionView.setVisibility(View.VISIBLE);
					constituencyContainer.setVisibility(View.GONE);
					// Simulates a tap so the assembly section expands without user input.
					assemblySection.callOnClick();
					TextView title = captureView.findViewById(R.id.titleCapture);
					title.setText(appFolio.getString(R.string.captured_selfie));
				}
			} else {
				// A missing "liveness_sdk" setting defaults to "S", which dispatches the service
				// directly. Any other value uploads the profile image first.
				String string = apiDao.getString("liveness_sdk", "S");
				if (string.equalsIgnoreCase("S")) {
					dispatchService();
				} else {
					uploadProfileImage();
				}
			}

		}else if (view.getId() == R.id.applicantTxtRL) {

			toggleSection(applicantLayout, applicantImage, false, null, "", false);

		} else if (view.getId() == R.id.captureTxtRL) {

			toggleSection(captureLayout, captureImage, false, null, "", false);

		} else if (view.getId() == R.id.voterIdTxtRL) {

			toggleSection(aadhaarSection, consentIcon, false, null, "", false);

		} else if (view.getId() == R.id.aadhaarIdTxtRL) {

			toggleSection(aadhaarLayout, aadhaarArrowImageView, false, null, "", false);

		} else if (view.getId() == R.id.userDetailsTxtRL) {

			toggleSection(detailsSection, detailsArrowImage, false, null, "", false);

		} else if (view.getId() == R.id.btnSignature) {

			// SDK_INT above 32 means API 33 or later, where READ_MEDIA_IMAGES replaces
			// WRITE_EXTERNAL_STORAGE. The request codes 8002 and 101 tell the two cases apart.
			if (Build.VERSION.SDK_INT > 32) {
				if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.READ_MEDIA_IMAGES)
						!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 8002);
					// Returns without opening signature capture, so capture starts here only when
					// the permission is already granted.
					return;
				}
			} else {
				if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
					return;
				}
			}

			openSignature();
		}
	}

	//OTP Valdiation
	private void submitOtpRequest(String requestUrl, int urlType, String otp){
		String domainUrl = Utils.getPropertyValue(appFolio, "domain");
		HTTPPostTask task = new HTTPPostTask(appFolio, this);
		task.setSignatureEnable(true);
		Item reqHeaders = APIConstants.getReqHeaders(appFolio);
		reqHeaders.setAttribute("Service", "RTAFEST");
		task.setContentType("application/json");
		JSONObject params = new JSONObject();
		try {
			// The transaction id is the current epoch time in milliseconds, sent as a string.
			params.put("tid", System.currentTimeMillis() + "");
			params.put("channel", "ANDROID");
			params.put("MobileNo", apiDao.getString("userMobileNumber", ""));
			params.put("ApplicantMobileNo",applicantMobileField.getText().toString().trim());
			params.put("otp",otp);
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
		reqHeaders.setAttribute("Action", requestUrl);
		task.setHeaders(reqHeaders);
		String requestBody = params.toString();
		task.userRequest(appFolio.getString(R.string.fetching_detilas), urlType, domainUrl, requestBody);
	}

	/**
	 * Choosing anything but Yes hides the category checkboxes and unchecks all of them, so stale
	 * choices are not sent later.
	 */
	private void onYesNoChanged(RadioGroup group, int checkedId) {
		TextView statusTextView = this.statusText;
		LinearLayout checkboxGroup = this.checkboxGroupLayout;
		if (checkedId == R.id.rbYes) {
			statusTextView.setVisibility(View.VISIBLE);
			checkboxGroup.setVisibility(View.VISIBLE);
		} else {
			statusTextView.setVisibility(View.GONE);
			checkboxGroup.setVisibility(View.GONE);
			int childCount = checkboxGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = checkboxGroup.getChildAt(i);
				if (child instanceof CheckBox) {
					CheckBox cb = (CheckBox) child;
					cb.setChecked(false);
				}
			}
		}
		// Re-sends only while the application view is showing. Choosing Yes needs a valid category
		// selection first, while any other choice re-sends straight away.
		if (applicationView.getVisibility() == View.VISIBLE) {
			if (checkedId != R.id.rbYes || validateAdditionalCategory()) {
				String serviceType = null;
				// Only the two named services map to a service type, "4" or "37". Any other
				// service returns without sending.
				if (this.serviceName2.equals(this.appFolio.getString(R.string.nllfell))) {
					serviceType = "4";
				} else if (this.serviceName2.equals(this.appFolio.getString(R.string.nllanvdl))) {
					serviceType = "37";
				} else {
					return;
				}
				sendRequest(serviceType);
			}
		}
	}

	/**
	 * When focus leaves the field, the typed name is matched case-insensitively against the
	 * assemblies. A match stores its id in the tag. No match clears both text and tag, so free
	 * text is never kept. Empty input, or a missing or empty list, leaves the field as it is.
	 */
	private void onNameFocusChanged(View v, boolean hasFocus) {
		if (!hasFocus) {
			String currentName = assemblyConstNameInput.getText().toString().trim();
			if (!TextUtils.isEmpty(currentName) && assembliesArray != null && assembliesArray.length() > 0) {
				for (int i = 0; i < assembliesArray.length(); i++) {
					try {
						JSONObject appSubmissionServices = assembliesArray.getJSONObject(i);
						String name = appSubmissionServices.optString("name");
						if (name.equalsIgnoreCase(currentName)) {
							assemblyConstNameInput.setTag(appSubmissionServices.optString("id"));
							return;
						}
					} catch (JSONException e) {
						TraceUtils.logException(e);
					}
				}
				assemblyConstNameInput.setText("");
				assemblyConstNameInput.setTag("");
			}
		}
	}

	private boolean onSubmitEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (newAddressButton != null) {
				newAddressButton.callOnClick();
			}
		}
		// Returns false so the IME still performs its default handling after the click.
		return false;
	}

	private void showCapturedImage(JSONObject imageResponse) {

		// Keeps the server's image id from the upload response. The bitmap shown below is the
		// locally captured one, not one downloaded again.
		capturedImageId = imageResponse.optString("imageid");

		TextView heading = captureView.findViewById(R.id.titleCapture);
		heading.setText(appFolio.getString(R.string.pcicpic));
		captureHintText.setVisibility(View.GONE);

		// After a capture, the primary button becomes submit and the secondary becomes edit image.
		captureProceedButton.setText(appFolio.getString(R.string.submit));
		captureProceedButton.setVisibility(View.VISIBLE);
		captureButton2.setText(appFolio.getString(R.string.edit_image));

		capturedImageView.setImageBitmap(capturedBitmap);
	}

	private void onFellCheckChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignored unless the current service is the one this checkbox group belongs to.
		if (this.serviceName2.equals(this.appFolio.getString(R.string.nllfell))) {
			if (validateAdditionalCategory()) {
				// The request is sent automatically only while the next button is hidden. If the
				// category becomes invalid, pending fields are reset and hidden.
				if (this.nextButton.getVisibility() == View.GONE) {
					sendRequest("4");
				}
			} else {
				resetPendingFields(View.GONE);
			}
		}
	}

	private void onAnvdlCheckChanged(CompoundButton buttonView, boolean isChecked) {
		if (this.serviceName2.equals(this.appFolio.getString(R.string.nllanvdl))) {
			if (validateAdditionalCategory()) {
				if (this.nextButton.getVisibility() == View.GONE) {
					sendRequest("37");
				}
			} else {
				resetPendingFields(View.GONE);
			}
		}
	}

	/**
	 * %s turns a missing name into the text "null". The tag takes the raw id object.
	 */
	private void applyChosenItem(HashMap chosenItem, int position) {
		this.assemblyConstNameInput.setText(String.format("%s", chosenItem.get("name")));
		this.assemblyConstNameInput.setTag(chosenItem.get("id"));
		this.assemblyConstNameInput.dismissDropDown();
	}

	/**
	 * Returns true for every action, so the IME never applies its default handling. Done on an
	 * unmapped field is consumed and does nothing.
	 */
	private boolean onDoneEditorAction(EditText et, TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			int id = et.getId();

			Button btnToClick = null;
			 if (id == R.id.licenceNumberET) {
				btnToClick = form1Button;
			} else if (id == R.id.vehicleChassisNoET) {
				btnToClick = chassisSearchButton;
			} else {
				return true;
			}
			btnToClick.callOnClick();
		}
		return true;
	}

	/**
	 * Moves focus to nextEditText once the trimmed text reaches exactly maxLength. With
	 * shouldValidate, the text is parsed as an int and must be non-zero and within
	 * rangeStart..rangeEnd inclusive. For example, with maxLength 2 and range 1..12, "13" and "00"
	 * are rejected and cleared, while "07" advances focus.
	 */
	private void addAutoAdvanceWatcher(EditText editText, EditText nextEditText, int maxLength, String errorMsg, int rangeStart, int rangeEnd, Boolean shouldValidate) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputText = editText.getText().toString().trim();
				// Shorter or longer input does nothing, so focus only moves at the exact length.
				if (inputText.length() == maxLength) {
					if (shouldValidate) {
						int value = Integer.parseInt(editText.getText().toString().trim());
						if (value == 0 || value < rangeStart || value > rangeEnd) {
							appFolio.showToast(appFolio, errorMsg);
							// Clearing the field fires this watcher again with empty text. That
							// empty text matches maxLength only if maxLength is 0.
							editText.setText("");
							return;
						}
						if (nextEditText != null) {
							// Puts the cursor after the trimmed existing text in the next field
							// before focusing it.
							nextEditText.setSelection(nextEditText.getText().toString().trim().length());
							nextEditText.requestFocus();
						}
						return;
					}
					if (nextEditText != null) {
						nextEditText.setSelection(nextEditText.getText().toString().trim().length());
						nextEditText.requestFocus();
					}
				}
			}
		});
	}

	private void showKeyboard2(EditText focusedEditText) {
		InputMethodManager imm = (InputMethodManager) this.appFolio.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(focusedEditText, 0);
		}
	}

	@SuppressLint("DefaultLocale")
	private void fetchVehicleDetails(String action) {
		String appBaseUrl = Utils.getPropertyValue(appFolio, "domain");
		HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
		httpPostTask.setSignatureEnable(true);
		Item reqHeaders = APIConstants.getReqHeaders(appFolio);
		reqHeaders.setAttribute("Service", "RTAFEST");
		reqHeaders.setAttribute("Action", action);
		// Unlike the OTP request, this call also sends the device's local IP as X-FORWARDIP.
		reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		httpPostTask.setHeaders(reqHeaders);
		httpPostTask.setContentType("application/json");

		JSONObject requestData = new JSONObject();
		try {
			requestData.put("tid", System.currentTimeMillis() + "");
			requestData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			requestData.put("channel", "ANDROID");
			// Both registration and chassis numbers are sent trimmed, and either may be empty. The
			// session id is empty until it is set elsewhere.
			requestData.put("vehicleregno", addressLine2EditText.getText().toString().trim());
			requestData.put("chasisno", addressInput.getText().toString().trim());
			requestData.put("subservice", subService);
			requestData.put("sessionid", sessionId);
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}
		String requestBody = requestData.toString();

		// Request code 1006 identifies the vehicle-details response. The message flag is set only
		// for this call.
		httpPostTask.setConsiderMessage(true);
		httpPostTask.userRequest(appFolio.getString(R.string.fetching_detilas), 1006, appBaseUrl, requestBody);

	}
    private TextInputLayout inputLayout;
    private View form1View;
    private EditText detailEdit1;
    private EditText detailEdit2;
    private EditText detailEdit3;
    private EditText detailEdit4;
    private EditText detailEdit5;
    private EditText detailEdit6;
    private EditText detailEdit7;
    private EditText detailEdit8;
    private EditText nameEdit;
    private Parent.OnFragmentInteractionListener fragmentListener;
    private EditText temporaryAddressEdit;
    private EditText identificationMark1Edit;
    private EditText identificationMark2Edit;
    private View voterIdView;
    private View aadhaarIdView;
    private EditText codeEdit2;
    private LinearLayout detailsLayout;
    private View noUploadView;
    private LinearLayout detailsLayout1;
    private EditText detailsEdit;
    private RelativeLayout tcLayout;
    private TextView titleText;
    private Button detailsButton;
    private Spinner rtaOfficeSpinner;
    private Spinner reasonSpinner;
    private Spinner permitNumberSpinner;
    private Spinner ddOfficesSpinner;
    /**
     * Tells onDateSet-style handling which field the next picked date belongs to. It is set just
     * before each picker is shown.
     */
        private String dateFieldName = "dob";

    /**
     * Closes the match popup and restores the screen. Only when both the "dgmatchstatus" and
     * "photomatchstatus" fields of detailsJson equal "MATCHED" (case ignored) does the flow go on;
     * any other value, including a missing field, pops one fragment off the back stack instead.
     */
    private void handleMatchResult(PopupWindow popupWindow, String imageUrl, View anchor) {
        popupWindow.dismiss();
        contentView.setVisibility(View.VISIBLE);
        appFolio.showToolbar(true);

        if (detailsJson.optString("dgmatchstatus").equalsIgnoreCase("MATCHED")
                && detailsJson.optString("photomatchstatus").equalsIgnoreCase("MATCHED")) {
            userDetailsView.setVisibility(View.VISIBLE);
            ImageView userImage = userDetailsView.findViewById(R.id.userSubmittedImg);
            imageLoader.displayImage(imageUrl, userImage, imageOptions);
            setExtraVisibility(View.GONE);
            populateServiceDetails(detailsJson);

            // A visible second capture button means the match came from the photo-capture step.
            // Both capture buttons are hidden and the capture layout is clicked programmatically
            // so its click handler drives the next step.
            if (captureButton2.getVisibility() == View.VISIBLE) {
                captureButton2.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                captureLayout.callOnClick();
            } else {
                // Continue with whichever ID section was waiting for the photo match
                View section;
                int rowId;
                // The ID section whose continue button is still visible is the one that was
                // waiting for the match. Its button is hidden so it cannot be pressed twice, and
                // its header row is clicked to move on.
                if (voterIdView.findViewById(R.id.btnVoterIdDetailsContinue).getVisibility() == View.VISIBLE) {
                    voterIdView.findViewById(R.id.btnVoterIdDetailsContinue).setVisibility(View.GONE);
                    section = voterIdView;
                    rowId = R.id.voterIdTxtRL;
                } else {
                    // If neither the voter ID nor the Aadhaar continue button is visible, there is
                    // nothing left to resume, so the method stops here.
                    if (aadhaarIdView.findViewById(R.id.btnAadhaarIdDetailsContinue).getVisibility() != View.VISIBLE) {
                        return;
                    }
                    aadhaarIdView.findViewById(R.id.btnAadhaarIdDetailsContinue).setVisibility(View.GONE);
                    section = aadhaarIdView;
                    rowId = R.id.aadhaarIdTxtRL;
                }
                section.findViewById(rowId).callOnClick();
            }
        } else {
            // A failed or partial match drops this step by removing one fragment from the back
            // stack.
            appFolio.clearOneFragmentBackStack();
        }
    }

    private void collapseSection(LinearLayout section, ImageView imageView) {
        utils.collapses(section);
        imageView.animate().setDuration(500L).rotation(0.0F).start();
    }

    private static void dismissPopup(PopupWindow popupWindow, View anchor) {
        popupWindow.dismiss();
    }

    /**
     * Expands a collapsed section and then, after the 500 ms expand animation, focuses or reports
     * on the field. On a section that is already open, previouslyShowed picks what happens: false
     * collapses it. true shows the message, as a toast when isNotExists is true and as a field
     * error otherwise.
     */
    private void toggleSection(LinearLayout section, ImageView imageView, Boolean previouslyShowed, EditText editText, String message, Boolean isNotExists) {
        if (section.getVisibility() == View.VISIBLE) {
            if (!previouslyShowed) {
                collapseSection(section, imageView);
            } else if (isNotExists) {
                appFolio.showToast(appFolio, message);
            } else {
                showFieldError(editText, message);
            }
        } else {
            expandSection(section, imageView);
            // The delay matches the 500 ms animation used by expandSection, so the scroll and
            // focus happen after the section has its full height.
            detailsScroll.postDelayed(() -> showErrorOrScroll(previouslyShowed, isNotExists, message, editText, section), 500L);
        }
    }

    /**
     * Handles the result of a face capture. It acts only when there is no error, the API
     * statusCode is "200" and a "result" is present. Any other response is ignored silently, as is
     * a result that does not parse.
     */
    private void handleCaptureResult(HVError error, HVResponse response) {
        JSONObject apiResult = response.getApiResult();
        // response.getApiResult() is read before error is checked, so this method expects a
        // response object even when error is set.
        if (error == null && Utils.getString(apiResult, "statusCode").equalsIgnoreCase("200") && apiResult.has("result")) {
            JSONObject result = Utils.getJsonObj(Utils.getString(apiResult, "result"));
            if (result == null) {
                return;
            }
            // A "live" value of "no" marks a failed liveness check. The API result's resDesc is
            // overwritten with the local liveness-failure text before it is shown, and the
            // captured image is not displayed.
            if (result.optString("live").equalsIgnoreCase("no")) {
                try {
                    apiResult.put("resDesc", appFolio.getString(R.string.live_fails));
                } catch (JSONException e) {
                    TraceUtils.logThrowable(e);
                }
                appFolio.showResDescMsg(apiResult, "resDesc");
                return;
            }
            try {
                // Showing the image is posted 100 ms later on a new Handler rather than done
                // inline.
                new Handler().postDelayed(() -> showCapturedImage(response), 100L);
            } catch (Exception e) {
                TraceUtils.logThrowable(e);
            }
        }
    }

    private void disableTextFields() {
        detailEdit1.setEnabled(false);
        detailEdit2.setEnabled(false);
        detailEdit6.setEnabled(false);
        detailEdit7.setEnabled(false);
        detailEdit8.setEnabled(false);
        detailEdit3.setEnabled(false);
        detailEdit4.setEnabled(false);
        detailEdit5.setEnabled(false);
    }

    /**
     * Switches the capture screen into review mode: the label is hidden, the first button becomes
     * Submit and the second becomes Edit Image.
     */
    private void showCapturedImage(HVResponse response) {
        try {
            pictureLabel.setVisibility(View.GONE);
            captureProceedButton.setText(appFolio.getString(R.string.submit));
            captureProceedButton.setVisibility(View.VISIBLE);
            captureButton2.setText(appFolio.getString(R.string.edit_image));
            ((TextView) captureView.findViewById(R.id.titleCapture))
                    .setText(appFolio.getString(R.string.pcicpic));
            imageUri = Uri.parse("file:///" + response.getImageURI());
            imageLoader.displayImage(imageUri.toString(), capturedImageView, imageOptions);
        } catch (Exception e) {
            TraceUtils.logThrowable(e);
        }
    }

    /**
     * Locks every child of the declaration layout and every option in declaration groups A to G,
     * so the answers cannot be changed once filled.
     */
    private void disableDeclarations() {
        for (int i = 0; i < declarationLayout.getChildCount(); i++) {
            declarationLayout.getChildAt(i).setEnabled(false);
        }
        disableRadioGroup(declarationARadios);
        disableRadioGroup(declarationBRadios);
        disableRadioGroup(declarationCRadios);
        disableRadioGroup(declarationDRadios);
        disableRadioGroup(declarationERadios);
        disableRadioGroup(declarationFRadios);
        disableRadioGroup(declarationGRadios);
    }

    /**
     * Opens a fresh instance of this same fragment for sub-service 314, keeping the current
     * serviceCode. It replaces the current fragment under the tag "festRtaDetailsServices".
     */
    private void openServiceDetails() {
        Bundle args = new Bundle();
        args.putInt("serviceID", serviceCode);
        args.putInt("subServiceID", 314);
        args.putString("serviceTitle", appFolio.getString(R.string.fesitd));
        args.putString("subServiceTitle", appFolio.getString(R.string.issue_of_cc_rc));
        RtaFestServicesDetails rtaAppFragment = new RtaFestServicesDetails();
        rtaAppFragment.setArguments(args);
        appFolio.replaceFragment(rtaAppFragment, "festRtaDetailsServices");
    }

    /**
     * The keyboard is opened 200 ms after focus is requested, so that the focus change can take
     * effect first.
     */
    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        editText.postDelayed(() -> showKeyboard2(editText), 200L);
    }

    private void disableRadioGroup(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * The search fragment reports back through this fragment's callback interface once a licence
     * is chosen.
     */
    private void openLicenceSearch(String title, JSONArray licences) {
        Bundle args = new Bundle();
        args.putInt("serviceID", 1);
        args.putString("serviceTitle", title);
        args.putString("subServiceTitle", "");
        SearchLicenceNumber searchLicenceNumber = new SearchLicenceNumber(licences);
        searchLicenceNumber.setArguments(args);
        searchLicenceNumber.setCallBack(this);
        appFolio.replaceFragment(searchLicenceNumber, "searchLLDetails");
    }

    // Date range from the registration validity start up to the day before today
    private void initRegValidityDates() {
        try {
            Calendar calendar = Calendar.getInstance();
            int startYear = 1900;
            // Subtracting one from the day of month gives 0 on the first day of a month. The value
            // is used as it is and not rolled back into the previous month.
            int endDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            int endMonth = calendar.get(Calendar.MONTH);
            int endYear = calendar.get(Calendar.YEAR);
            boolean hasValidFrom = detailsJson.has("regvalidfrom");
            int startDay = 0;
            String validFrom;
            int startMonth;
            if (hasValidFrom && !TextUtils.isEmpty(validFrom = detailsJson.getString("regvalidfrom")) && validFrom.contains("/")) {
                String[] date = validFrom.split("/");
                // Expects "regvalidfrom" as day/month/year with at least three parts. The month is
                // turned into a zero-based value here and then back into a one-based one below.
                startDay = Integer.parseInt(date[0]);
                startMonth = Integer.parseInt(date[1]) - 1;
                startYear = Integer.parseInt(date[2]);
            } else {
                startMonth = 0;
            }
            regValidFrom = startDay + "/" + (startMonth + 1) + "/" + startYear;
            currentDate = endDay + "/" + (endMonth + 1) + "/" + endYear;
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * GetSignature calls back into this fragment through UpdateSignatureCallback, which is where
     * the signature becomes available.
     */
    private void openSignature() {
        Bundle args = new Bundle();
        args.putInt("serviceID", 1);
        args.putString("serviceTitle", "Signature");
        args.putString("subServiceTitle", "");
        GetSignature getSignature = new GetSignature();
        getSignature.setCallback(this);
        getSignature.setArguments(args);
        appFolio.replaceFragment(getSignature, "getSignature");
    }

    private void expandSection(LinearLayout section, ImageView imageView) {
        utils.expands(section);
        imageView.animate().setDuration(500L).rotation(180.0F).start();
    }

    /**
     * Builds the allowed "from" range as "start~end": today up to the date given by
     * Utils.getDateAfterPeriod(2, 3). Leading zeros are dropped and both bounds are kept in
     * permitFromStart and permitFromEnd. Any parse failure gives "".
     */
    private String buildDateRange() {
        try {
            String[] date = Utils.getDate("today", "dd/MM/yyyy").split("/");
            int startDay = Integer.parseInt(date[0]);
            int startMonth = Integer.parseInt(date[1]) - 1;
            int startYear = Integer.parseInt(date[2]);
            String[] ed = Utils.getDateAfterPeriod(2, 3, "dd/MM/yyyy").split("/");
            int endDay = Integer.parseInt(ed[0]);
            int endMonth = Integer.parseInt(ed[1]) - 1;
            int endYear = Integer.parseInt(ed[2]);
            permitFromStart = startDay + "/" + (startMonth + 1) + "/" + startYear;
            permitFromEnd = endDay + "/" + (endMonth + 1) + "/" + endYear;
            return permitFromStart + "~" + permitFromEnd;
        } catch (Exception e) {
            TraceUtils.logException(e);
            return "";
        }
    }

    /**
     * Sends the Form 1 details for verification with Action "61" and request code 1010, which the
     * response handler uses to tell this reply apart. Text fields are trimmed before sending.
     */
    private void verifyDetails() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", "61");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject postData = new JSONObject();
        try {
            postData.put("tid", "" + System.currentTimeMillis());
            postData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            postData.put("channel", "ANDROID");
            postData.put("name", nameEdit.getText().toString().trim());
            postData.put("fathername", fatherNameEdit.getText().toString().trim());
            postData.put("dob", dobEdit.getText().toString().trim());
            postData.put("permanentaddress", permanentAddressEdit.getText().toString().trim());
            postData.put("temporaryaddress", temporaryAddressEdit.getText().toString().trim());
            postData.put("identificationmarks1", identificationMark1Edit.getText().toString().trim());
            postData.put("identificationmarks2", identificationMark2Edit.getText().toString().trim());
            // Each declaration is sent as "Y" only when its Yes button is checked; No and an
            // unanswered group are both sent as "N".
            postData.put("point_a", (declarationARadios.getCheckedRadioButtonId() == R.id.declarationAYesRb) ? "Y" : "N");

            postData.put("point_b", (declarationBRadios.getCheckedRadioButtonId() == R.id.declarationBYesRb) ? "Y" : "N");

            postData.put("point_c", (declarationCRadios.getCheckedRadioButtonId() == R.id.declarationCYesRb) ? "Y" : "N");
            postData.put("point_d", (declarationDRadios.getCheckedRadioButtonId() == R.id.declarationDYesRb) ? "Y" : "N");
            postData.put("point_e", (declarationERadios.getCheckedRadioButtonId() == R.id.declarationEYesRb) ? "Y" : "N");
            postData.put("point_f", (declarationFRadios.getCheckedRadioButtonId() == R.id.declarationFYesRb) ? "Y" : "N");
            postData.put("point_g", (declarationGRadios.getCheckedRadioButtonId() == R.id.declarationGYesRb) ? "Y" : "N");
            postData.put("tc_approval", (consentCheckBox3.isChecked() == true) ? "Y" : "N");
            // userSignature stays "" until a signature has been supplied, and is sent as it is.
            postData.put("usersignature", userSignature);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = postData.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(appFolio.getString(R.string.verifing), 1010, url, requestBody);
    }

    /**
     * Builds the allowed "to" range, starting from the chosen "permitValidityFrom" date and ending
     * at Utils.getDatePeriodForGivenDate(from, 2, 3). It returns "" when no from-date is set. In
     * that case a toast is shown, but only while the "to" field is the one being picked.
     */
    private String buildPermitRange() {
        try {
            if (TextUtils.isEmpty(getFormattedDate("permitValidityFrom"))) {
                if (dateFieldName.equalsIgnoreCase("permitValidityTo"))
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_permit_validity_from_first));
            } else {
                String[] date = getFormattedDate("permitValidityFrom").split("/");
                int startDay = Integer.parseInt(date[0]), startMonth = Integer.parseInt(date[1]) - 1, startYear = Integer.parseInt(date[2]);
                // Only a four-digit year passes; the day and month checks always hold once they
                // have parsed.
                if ((String.valueOf(startDay).length() >= 1) && (String.valueOf(startMonth).length() >= 1) && (String.valueOf(startYear).length() == 4)) {
                    String endDate = Utils.getDatePeriodForGivenDate(getFormattedDate("permitValidityFrom"), 2, 3, "dd/MM/yyyy");
                    String[] ed = endDate.split("/");
                    int endDay = Integer.parseInt(ed[0]), endMonth = Integer.parseInt(ed[1]) - 1, endYear = Integer.parseInt(ed[2]);
                    permitToStart = startDay + "/" + (startMonth + 1) + "/" + startYear;
                    permitToEnd = endDay + "/" + (endMonth + 1) + "/" + endYear;
                    return permitToStart + "~" + permitToEnd;
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * When "form1" is "Y", the Form 1 section is opened and filled from detailsJson. Otherwise
     * either the upload view or the no-upload view is shown.
     */
    private void showForm1Details(JSONObject response) {
        if (response.optString("form1").equalsIgnoreCase("Y")) {
            // Uploads are needed when any document other than the signature is listed
            if (GOTServicesApplication.uploadKeyLabels.containsKey("usersignature")
                    && GOTServicesApplication.uploadKeyLabels.size() > 1
                    || !GOTServicesApplication.uploadKeyLabels.containsKey("usersignature")
                    && GOTServicesApplication.uploadKeyLabels.size() > 0) {
                populateUploadLayout(uploadLayout);
            }
            form1TxtLayout.callOnClick();
            form1View.setVisibility(View.VISIBLE);
            nameEdit.setText(detailsJson.optString("name"));
            fatherNameEdit.setText(detailsJson.optString("fathername"));
            dobEdit.setText(detailsJson.optString("dob"));
            // Address parts are joined with ", ", skipping null or empty fields. If permaddress1
            // is empty, the result begins with ", ", for example ", Street, City".
            StringBuilder permanentAddress = new StringBuilder();
            String identificationMark2 = "";
            permanentAddress.append("");
            if (!detailsJson.isNull("permaddress1") && !TextUtils.isEmpty(detailsJson.optString("permaddress1"))) {
                permanentAddress.append(detailsJson.optString("permaddress1"));
            }
            if (!detailsJson.isNull("permaddress2") && !TextUtils.isEmpty(detailsJson.optString("permaddress2"))) {
                permanentAddress.append(", ");
                permanentAddress.append(detailsJson.optString("permaddress2"));
            }
            if (!detailsJson.isNull("permaddress3") && !TextUtils.isEmpty(detailsJson.optString("permaddress3"))) {
                permanentAddress.append(", ");
                permanentAddress.append(detailsJson.optString("permaddress3"));
            }
            if (!detailsJson.isNull("permcity") && !TextUtils.isEmpty(detailsJson.optString("permcity"))) {
                permanentAddress.append(", ");
                permanentAddress.append(detailsJson.optString("permcity"));
            }
            permanentAddressEdit.setText(permanentAddress);
            StringBuilder presentAddress = new StringBuilder();
            presentAddress.append("");
            if (!detailsJson.isNull("presentaddress1") && !TextUtils.isEmpty(detailsJson.optString("presentaddress1"))) {
                presentAddress.append(detailsJson.optString("presentaddress1"));
            }
            if (!detailsJson.isNull("presentaddress2") && !TextUtils.isEmpty(detailsJson.optString("presentaddress2"))) {
                presentAddress.append(", ");
                presentAddress.append(detailsJson.optString("presentaddress2"));
            }
            if (!detailsJson.isNull("presentaddress3") && !TextUtils.isEmpty(detailsJson.optString("presentaddress3"))) {
                presentAddress.append(", ");
                presentAddress.append(detailsJson.optString("presentaddress3"));
            }
            if (!detailsJson.isNull("presentcity") && !TextUtils.isEmpty(detailsJson.optString("presentcity"))) {
                presentAddress.append(", ");
                presentAddress.append(detailsJson.optString("presentcity"));
            }
            temporaryAddressEdit.setText(presentAddress);
            // Identification marks that are null or empty show as "" rather than the text "null".
            if (!detailsJson.isNull("idm1") && !TextUtils.isEmpty(detailsJson.optString("idm1"))) {
                identificationMark1Edit.setText(detailsJson.optString("idm1"));
            } else {
                identificationMark1Edit.setText("");
            }
            if (!detailsJson.isNull("idm2") && !TextUtils.isEmpty(detailsJson.optString("idm2"))) {
                identificationMark2 = detailsJson.optString("idm2");
            }
            identificationMark2Edit.setText(identificationMark2);
        } else {
            View target;
            if (GOTServicesApplication.uploadKeyLabels.containsKey("usersignature")
                    && GOTServicesApplication.uploadKeyLabels.size() > 1
                    || !GOTServicesApplication.uploadKeyLabels.containsKey("usersignature")
                    && GOTServicesApplication.uploadKeyLabels.size() > 0) {
                populateUploadLayout(uploadLayout);
                target = uploadView;
            } else {
                target = noUploadView;
            }
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables or disables the three date fields and the calendar icon together. A date containing
     * "/" is split as day/month/year into them, while an empty date leaves the current text alone.
     */
    private void setDateFields(Boolean enabled, EditText dayEdit, EditText monthEdit, EditText yearEdit, ImageView calendarIcon, String date) {
        dayEdit.setEnabled(enabled);
        monthEdit.setEnabled(enabled);
        yearEdit.setEnabled(enabled);
        calendarIcon.setEnabled(enabled);
        if (!TextUtils.isEmpty(date) && date.contains("/")) {
            String[] parts = date.split("/");
            dayEdit.setText(parts[0]);
            monthEdit.setText(parts[1]);
            yearEdit.setText(parts[2]);
        }
    }

    /**
     * Requests Aadhaar details with the given action and request code, so one method serves
     * several steps. Consent is always sent as "Y" and sessionId2 carries the session, which is ""
     * until one is assigned.
     */
    private void fetchAadhaarDetails(String action, int requestCode, String aadhaarNum) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject postData = new JSONObject();
        try {
            postData.put("tid", "" + System.currentTimeMillis());
            postData.put("mobileno", apiDao.getString("userMobileNumber", ""));
            postData.put("channel", "ANDROID");
            postData.put("aadharnumber", aadhaarNum);
            postData.put("consent", "Y");
            postData.put("sessionid", sessionId2);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String requestBody = postData.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(appFolio.getString(R.string.fetching_detilas), requestCode, url, requestBody);
    }
    /**
     * **********************************************************
     */

    private void fillInsuranceCompany() {
        try {
            // Two spellings of the key are accepted, with the misspelled "insurancecomapny"
            // checked first, so it wins when both are present. A value of "NA" in any letter case
            // counts as absent, the same as a missing or empty value.
            if (detailsJson.has("insurancecomapny") && !TextUtils.isEmpty(detailsJson.getString("insurancecomapny")) && !detailsJson.getString("insurancecomapny").equalsIgnoreCase("NA")) {
                insuranceCompanyField.setText(detailsJson.getString("insurancecomapny"));
                // A value taken from the record is shown read-only, and the dropdown arrow is
                // removed so the field no longer looks selectable.
                insuranceCompanyField.setEnabled(false);
                insuranceCompanyField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (detailsJson.has("insurancecompany") && !TextUtils.isEmpty(detailsJson.getString("insurancecompany")) && !detailsJson.getString("insurancecompany").equalsIgnoreCase("NA")) {
                insuranceCompanyField.setText(detailsJson.getString("insurancecompany"));
                insuranceCompanyField.setEnabled(false);
                insuranceCompanyField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                // When neither key gives a usable value, the field is cleared and re-enabled with
                // the arrow, so a value left from an earlier record never stays in place.
                insuranceCompanyField.setText("");
                insuranceCompanyField.setEnabled(true);
                insuranceCompanyField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            }
        } catch (JSONException e) {
            // On a JSON error the field keeps whatever state it had before the failing read.
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds a signed JSON POST for the RTAFEST service. The value in s becomes the "Action"
     * header, and reqCode is passed to the task so the response can be matched to this call.
     */
    private void sendRtaRequest(String s, int reqCode, String mobileNo) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "RTAFEST");
        task.setContentType("application/json");
        JSONObject request = new JSONObject();
        try {
            // The current time in milliseconds is used as the transaction id, so two calls in the
            // same millisecond get the same id.
            request.put("tid", System.currentTimeMillis() + "");
            request.put("channel", "ANDROID");
            request.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("ApplicantMobileNo", mobileNo);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        headers.setAttribute("Action", s);
        task.setHeaders(headers);
        String body = request.toString();

        task.userRequest(appFolio.getString(R.string.pleasewait), reqCode, url, body);

    }

    /**
     * Follows the same rules as fillInsuranceCompany. The misspelled key "insurancepolocynumber"
     * is tried first, and "NA" or empty values leave the field editable.
     */
    private void fillPolicyNumber() {
        try {
            if (detailsJson.has("insurancepolocynumber") && !TextUtils.isEmpty(detailsJson.getString("insurancepolocynumber")) && !detailsJson.getString("insurancepolocynumber").equalsIgnoreCase("NA")) {
                extraEdit.setText(detailsJson.getString("insurancepolocynumber"));
                extraEdit.setEnabled(false);
            } else if (detailsJson.has("insurancepolicynum") && !TextUtils.isEmpty(detailsJson.getString("insurancepolicynum")) && !detailsJson.getString("insurancepolicynum").equalsIgnoreCase("NA")) {
                extraEdit.setText(detailsJson.getString("insurancepolicynum"));
                extraEdit.setEnabled(false);
            } else {
                extraEdit.setText("");
                extraEdit.setEnabled(true);
            }

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public boolean back() {
        // Leaving a screen with changes asks for confirmation first. Returning false lets the
        // default back handling run.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Only these five fields decide whether the form counts as edited. The other inputs are not
     * checked here.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<View>();
        viewList.add(chassisNoField);
        viewList.add(nameField);
        viewList.add(fatherNameField);
        viewList.add(addressLine2EditText);
        viewList.add(addressInput);
        return getCurrentText(viewList);
    }

    @Override
    public void gpsSetting(int i) {

    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The form is dirty if any tracked field has text or the isDirty flag is set. If
            // reading the fields throws, the form is treated as clean, so back is not blocked.
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
            return false;
        }
    }

    /**
     * Checks that every required upload has been given a file id.
     */
    @Override
    public boolean isValidUploads() {
        // Stops at the first required upload that has no file id and shows the error for that one
        // only. Null entries and optional uploads are skipped. With no entries at all the result
        // is true.
        for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
            UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
            if (uploadFile != null && TextUtils.isEmpty(uploadFile.getFileId()) && !uploadFile.isOptional()) {
                String message = appFolio.getString(R.string.please_upload).replace("!DOC_NAME!", uploadFile.getFileUploadLabel());
                toggleSection(uploadLayout, uploadArrowImageView, true, null, message, true);
                return false;
            }
        }
        return true;
    }

    public void launchFaceCapture() {

        // The camera permission is checked first, and location only after camera permission is
        // granted. While either is missing, nothing else runs, and the request codes 8971 and 103
        // identify the permission results.
        if (checkPermission(Manifest.permission.CAMERA, 8971) == 1) {

            if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSIONS) == 1) {
                LocationManager lm = (LocationManager) appFolio.getSystemService(Context.LOCATION_SERVICE);
                // Without a location service the capture silently does nothing.
                if (lm == null) {
                    return;
                }
                boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                LocationAPI locationAPI = new LocationAPI(appFolio);
                // With GPS off, location start-up is begun here instead of capturing. The capture
                // itself is not started in this branch.
                if (!isGPSEnabled) {
                    locationAPI.initialize(appFolio);
                    locationAPI.startLocation();
                } else {
                    // An existing photo is cleared, and the buttons are set back to their first
                    // state, only when the button currently reads as edit. This lets a fresh
                    // capture begin.
                    if (captureButton2.getText().toString().trim().equals(appFolio.getString(R.string.edit_image))) {
                        captureHintText.setVisibility(View.VISIBLE);
                        capturedImageView.setImageDrawable(null);
                        captureButton2.setText(appFolio.getString(R.string.click_photo));
                        captureProceedButton.setVisibility(View.GONE);
                        ((TextView) captureView.findViewById(R.id.titleCapture)).setText(appFolio.getString(R.string.pcsoys_));
                    }
                    fetchLocation();
                }

            }
        }
    }

    /**
     * *****************************************************************************
     * All Location callbacks
     * ******************************************************************************
     */
    @Override
    public void locationEnabled(boolean b) {

    }

    @Override
    public void locationError(String s) {

    }

    @Override
    public void locationPoint(double v, double v1, Address address) {

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener,
        // otherwise these casts throw ClassCastException.
        appFolio = (TAppFolio) context;
        mListener = (OnFragmentInteractionListener) appFolio;
        // Parts of this screen know the host by this name.
        tAppFolio = appFolio;
    }

    @Override
    public void onCancelClicked() {
        // Cancel clears the whole fragment back stack, not just this screen.
        appFolio.clearFragmentBackStack();
    }
    private RelativeLayout uploadProofsHeader;
    private EditText mobileNumberInput;
    private RelativeLayout signatureHeader;
    private EditText applicantNameField;
    private RelativeLayout newAddressHeader;
    private EditText ownerNameInput;
    private RelativeLayout relocationHeader;
    private CustomTextInputEditText uidInput;
    private EditText pucValidityFromInput;
    private RelativeLayout permitDetailsHeader;
    private RelativeLayout duplicatePermitReasonHeader;
    private Button updateDetailsContinueButton;
    private EditText pucValidityToInput;
    private RelativeLayout updateDetailsHeader;
    private EditText insuranceValidityFromInput;
    private EditText insuranceValidityToInput;
    private LinearLayout updateDetailsLayout;
    private EditText permitValidityFromInput;
    private LinearLayout applicantInfoLayout;
    private EditText permitValidityToInput;
    private Button captureSignatureButton;
    private EditText dobInput;
    private Button clearSignatureButton;
    private EditText trainingDateInput;
    private Button newAddressProceedButton;
    private EditText addressChangedDateInput;
    private EditText duplicateDobInput;
    private EditText companyNameInput;
    private EditText permitNumberInput;
    private TextView signatureHintText;
    private EditText representativeNameInput;
    private EditText permitReasonInput;
    private EditText chassisNumberInput;
    private EditText engineNumberInput;
    private View serviceDetailsView;
    private EditText registrationNumberInput;
    private View applicantView;
    private EditText pincodeInput;
    private View userDetailsView;
    private EditText emailInput;
    private LinearLayout paymentDetailsLayout;
    private View vehicleDetailsView;
    private View aadhaarOtpView;
    private LinearLayout newAddressLayout;
    private EditText districtInput;
    private View permitDetailsView;
    private View uploadDocsView;
    private Button permitDetailsContinueButton;
    private View signatureView;
    private View newAddressView;
    private Button applicantContinueButton;
    private View duplicatePermitView;
    private Button duplicatePermitContinueButton;
    private LinearLayout duplicatePermitLayout;
    private EditText mandalInput;
    private View updateDetailsView;
    private View rootView;
    private TextInputLayout representativeLayout;
    private Button uploadDocContinueButton;
    private Button userDetailsProceedButton;
    private Button relocationContinueButton;
    private ImageView newAddressArrow;
    private ImageView vehicleDetailsArrow;
    private View documentView;
    private ImageView relocationArrow;
    private ImageView updateDetailsArrow;
    private OTPEditText aadhaarOtpInput;
    private RelativeLayout applicantDetailsHeader;
    private OTPEditText mobileOtpInput;
    private Spinner departmentSpinner;
    private TextInputLayout districtInputLayout;
    private RelativeLayout userDetailsHeader;
    /**
     * "Y" or "N". In step 217 of the applicant-details flow it decides whether the Aadhaar field
     * is filled and locked.
     */
    private String aadhaarSeeded = "N";
    private String vahanMobileService = "";
    /**
     * Company and representative fields are prefilled and locked only when this is neither "INV"
     * nor "DIPL".
     */
    private String entityCodeDefault = "INV";
    /**
     * Empty means no signature has been uploaded yet. The signature step and proceed-to-pay both
     * test for emptiness.
     */
    private String uploadedSignature = "";

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Any exception in a handler, including a malformed date string, is caught at the end and
        // only logged. The click then simply does nothing visible.
        try {
            appFolio.hideOnlySoftKeyboard();

            TAppFolio baseActivity = this.appFolio;

            // The locale is reapplied on every click, so strings read below come from the user's
            // chosen language. The selected service name is compared against these strings.
            Utils.setLocale(baseActivity, baseActivity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(baseActivity).getLocaleIndex()]);

            Calendar calendar = Calendar.getInstance();


            switch (v.getId()) {
                case R.id.iv_dob:
                case R.id.insuranceValidityFromIV:
                case R.id.insuranceValidityToIV:
                case R.id.pucValidityFromIV:
                case R.id.pucValidityToIV:
                case R.id.permitValidityFromIV:
                case R.id.permitValidityToIV:
                case R.id.Duplicatenewiv_dob:
                case R.id.iv_training_date:
                case R.id.addressChangedIV:
                    // d/m/y2 bound the picker from above, intDay/intMonth/intYear from below
                    int d = calendar.get(Calendar.DATE);
                    int m = calendar.get(Calendar.MONTH);
                    int y2 = calendar.get(Calendar.YEAR);

                    DatePickerDialog datePickerDialog = null;
                    int intDay = 1;

                    int intMonth = 0;
                    int intYear = 1900;
                    if (v.getId() == R.id.iv_dob) {
                        // The upper bound is yesterday. Calendar is lenient, so on the 1st, d
                        // becomes 0 and calendar.set below rolls it to the last day of the
                        // previous month.
                        d = calendar.get(Calendar.DATE) - 1;
                        m = calendar.get(Calendar.MONTH);
                        y2 = calendar.get(Calendar.YEAR);
                        datePickerDialog = new DatePickerDialog(appFolio, this, y2, m, d);
                        dateFieldName = "dob";
                        intDay = 1;
                        intMonth = 0;
                        // Date of birth may be picked from 1/1/1930 up to yesterday.
                        intYear = 1930;
                    } else if (v.getId() == R.id.Duplicatenewiv_dob) {
                        d = calendar.get(Calendar.DATE) - 1;
                        m = calendar.get(Calendar.MONTH);
                        y2 = calendar.get(Calendar.YEAR);
                        datePickerDialog = new DatePickerDialog(appFolio, this, y2, m, d);
                        dateFieldName = "Duplicatedob";
                        intDay = 1;
                        intMonth = 0;
                        intYear = 1930;
                    } else if (v.getId() == R.id.iv_training_date) {
                        d = calendar.get(Calendar.DATE) - 1;
                        m = calendar.get(Calendar.MONTH);
                        y2 = calendar.get(Calendar.YEAR);
                        datePickerDialog = new DatePickerDialog(appFolio, this, y2, m, d);
                        dateFieldName = "trainingDate";
                        intDay = 1;
                        intMonth = 0;
                        // Training date may be picked from 1/1/1940 up to yesterday.
                        intYear = 1940;
                    } else if (v.getId() == R.id.addressChangedIV) {
                        d = calendar.get(Calendar.DATE) - 1;
                        m = calendar.get(Calendar.MONTH);
                        y2 = calendar.get(Calendar.YEAR);
                        intDay = 1;
                        // Registration validity, as "d/m/y", becomes both the earliest allowed and
                        // the initially shown date. If it is missing or has no "/", the lower
                        // bound stays at 1/1/1900.
                        if (detailsJson.has("regvalidfrom")) {

                            regValidFrom = detailsJson.getString("regvalidfrom");

                            if (TextUtils.isEmpty(regValidFrom))
                                regValidFrom = "";
                            else {
                                if(regValidFrom.contains("/"))
                                {
                                    String[] part = regValidFrom.split("/");

                                    intDay = Integer.parseInt(part[0]); // day
                                    // The picker and Calendar use zero-based months, so
                                    // "05/03/2019" gives month index 2.
                                    intMonth = Integer.parseInt(part[1]) - 1; // zero-based month
                                    intYear = Integer.parseInt(part[2]);  // year
                                }
                            }
                        }
                        // The bound is rewritten without zero padding, for example "05/03/2019"
                        // becomes "5/3/2019". When no registration date is known it is "1/1/1900".
                        regValidFrom = intDay + "/" + (intMonth + 1) + "/" + intYear;
                        currentDate = d + "/" + (m + 1) + "/" + y2;
                        // This picker opens on the lower bound rather than today.
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "addressChangedDate";
                    }
                    // Each range is "d/m/y~d/m/y": the lower bound before "~", the upper bound after it
                    if (v.getId() == R.id.pucValidityFromIV) {
                        String[] part = getPucFromRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");
                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year

                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "pucValidityFrom";
                    } else if (v.getId() == R.id.pucValidityToIV) {
                        String[] part = getPucToRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");

                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year

                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "pucValidityTo";
                    } else if (v.getId() == R.id.insuranceValidityFromIV) {
                        String[] part = getInsuranceFromRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");

                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year

                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "insuranceValidityFrom";
                    } else if (v.getId() == R.id.insuranceValidityToIV) {

                        String[] part = getInsuranceToRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");

                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year

                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year
                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "insuranceValidityTo";
                    } else if (v.getId() == R.id.permitValidityFromIV) {
                        String[] part = buildDateRange().split("~");
                        String[] partfrom = part[0].split("/");
                        String[] partTo = part[1].split("/");

                        intDay = Integer.parseInt(partfrom[0]); // day
                        intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                        intYear = Integer.parseInt(partfrom[2]);  // year


                        d = Integer.parseInt(partTo[0]); // day
                        m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                        y2 = Integer.parseInt(partTo[2]);  // year

                        datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                        dateFieldName = "permitValidityFrom";
                    } else if (v.getId() == R.id.permitValidityToIV) {

                        // The "to" picker needs the "from" value first. Without it only a toast is
                        // shown and the dialog stays null, so nothing opens.
                        if (TextUtils.isEmpty(getFormattedDate("permitValidityFrom")))
                            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_permit_validity_from_first));
                        else {

                            String[] part = buildPermitRange().split("~");
                            String[] partfrom = part[0].split("/");
                            String[] partTo = part[1].split("/");

                            intDay = Integer.parseInt(partfrom[0]); // day
                            intMonth = Integer.parseInt(partfrom[1]) - 1; // zero-based month
                            intYear = Integer.parseInt(partfrom[2]);  // year


                            d = Integer.parseInt(partTo[0]); // day
                            m = Integer.parseInt(partTo[1]) - 1; // zero-based month
                            y2 = Integer.parseInt(partTo[2]);  // year



                            datePickerDialog = new DatePickerDialog(appFolio, this, intYear, intMonth, intDay);
                            dateFieldName = "permitValidityTo";
                        }
                    }


                    // The upper bound must be read from calendar before it is overwritten with the
                    // lower bound below. Reordering these steps would give both limits the same
                    // date.
                    calendar.set(y2, m, d);

                    // A null dialog happens only when the permit "from" date is still empty.
                    if (datePickerDialog != null) {
                        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                        // Fields are set one by one on the lenient Calendar. A day such as 31
                        // combined with a shorter month is normalised only when the time is read
                        // on the next line.
                        calendar.set(Calendar.DATE, intDay);
                        calendar.set(Calendar.MONTH, intMonth);
                        calendar.set(Calendar.YEAR, intYear);
                        datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                        datePickerDialog.show();
                    }
                    break;
                case R.id.uploadDocContinueButton:
                    // After uploads, services 208, 217 and 218 go to consent. The exceptions are
                    // four DL services under 208, which go to signature. Service 209 goes to
                    // consent for three LL services and to signature otherwise. Other codes reveal
                    // nothing.
                    if(isValidUploads()) {

                        uploadDocContinueButton.setVisibility(View.GONE);
                        uploadProofsHeader.callOnClick();

                        View nextView;
                        if (serviceCode == 208 || serviceCode == 217 || serviceCode == 218) {
                            nextView = serviceCode == 208 ? (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl)) || serviceName2.equals(appFolio.getString(R.string.iob)) || serviceName2.equals(appFolio.getString(R.string.sodl)) || serviceName2.equals(appFolio.getString(R.string.history_sheet_dl)) ? signatureView : consentView) : consentView;
                            nextView.setVisibility(View.VISIBLE);
                        } else if (serviceCode == 209)
                            (nextView = (serviceName2.equals(appFolio.getString(R.string.nllfell)) || serviceName2.equals(appFolio.getString(R.string.nllfedl)) || serviceName2.equals(appFolio.getString(R.string.nllanvdl)) ? consentView : signatureView)).setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btnSignatureContinue:
                    // With no captured file, the section is reopened with a prompt and nothing
                    // else happens.
                    if (signatureFile == null || !signatureFile.exists()) {
                        toggleSection(signatureLayout, signatureArrowImageView, true, null, appFolio.getString(R.string.ppus), true);
                    } else {

                        // Upload happens only once. A non-empty uploadedSignature means it was
                        // already sent.
                        if(TextUtils.isEmpty(uploadedSignature))
                            uploadSignature();

                        // Only service 208 and the four listed 209 services fall through to
                        // showSubmitSection. Every other path returns or sends its own request
                        // first.
                        if (serviceCode == 208) {
                            signatureHeader.callOnClick();
                            signatureHintText.setVisibility(View.GONE);
                            captureSignatureButton.setVisibility(View.GONE);
                            clearSignatureButton.setVisibility(View.GONE);
                            documentView.setVisibility(View.VISIBLE);
                            resetPendingFields(View.GONE);
                        } else if (serviceCode == 209) {
                            // Duplicate LL hides the signature controls but leaves the section
                            // expanded. The other three collapse it.
                            if (serviceName2.equals(appFolio.getString(R.string.nllfell))
                                    || serviceName2.equals(appFolio.getString(R.string.nllfedl))
                                    || serviceName2.equals(appFolio.getString(R.string.duplicate_ll))
                                    || serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                                signatureHintText.setVisibility(View.GONE);
                                captureSignatureButton.setVisibility(View.GONE);
                                clearSignatureButton.setVisibility(View.GONE);
                                if (serviceName2.equals(appFolio.getString(R.string.nllfell))
                                        || serviceName2.equals(appFolio.getString(R.string.nllfedl))
                                        || serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {

                                    signatureHeader.callOnClick();

                                }
                                documentView.setVisibility(View.VISIBLE);
                                resetPendingFields(View.GONE);
                            } else {
                                // Other 209 services stay on the signature step.
                                return;
                            }
                        } else if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) || serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                            documentView.setVisibility(View.VISIBLE);
                            // The two RC services only reveal the document section and never reach
                            // the submit section here.
                            return;
                        } else if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) || serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) || serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit)))  {
                            // Permit services send request "49" at this point instead of opening
                            // the submit section.
                            sendRequest("49");
                            return;
                        }
                        else {
                            return;
                        }



                        showNextSection();
                    }
                    break;
                case R.id.btnForm1DetailsContinue:
                    if (validateDeclarations())
                        verifyDetails();
                    break;
                case R.id.userDetailsProceedButton:
                    if (validateFields()) {
                        // "N" goes straight to the service sections. Otherwise the update-details
                        // section comes first, prefilled from the owner name.
                        if(legacyMigFlag.equalsIgnoreCase("N")) {
                            showNextSection();
                        }
                        else {
                            userDetailsProceedButton.setVisibility(View.GONE);
                            userDetailsHeader.callOnClick();
                            updateDetailsView.setVisibility(View.VISIBLE);
                            companyNameInput.setText(ownerNameInput.getText().toString().trim());
                            // Only for 217/218 with an entity code other than INV or DIPL are the
                            // company and representative names taken from the fetched details and
                            // locked.
                            if (((serviceCode == 217 || serviceCode == 218) && !entityCodeDefault.equalsIgnoreCase("INV")) && !entityCodeDefault.equalsIgnoreCase("DIPL")) {
                                companyNameLayout.setHint(appFolio.getString(R.string.company_name));
                                companyNameLayout.setEnabled(false);
                                companyNameInput.setText(detailsJson.optString("makername"));

                                representativeLayout.setHint(appFolio.getString(R.string.representative_name));
                                representativeLayout.setEnabled(false);
                                representativeNameInput.setText(detailsJson.optString("name"));
                            }
                        }

                    }


                    break;
                case R.id.noteTxtRL:
                    toggleSection(noteLayout, noteArrowImageView, false, null, "", false);
                    break;
                case R.id.newAddressDetailsTxtRL:
                    toggleSection(newAddressLayout, newAddressArrow, false, null, "", false);
                    break;
                case R.id.updateDetailsTxtRL:
                    toggleSection(updateDetailsLayout, updateDetailsArrow, false, null, "", false);
                    break;
                case R.id.duplicatePermitReasonDetailsTxtRL:
                    toggleSection(duplicatePermitLayout, duplicateArrowImageView, false, null, "", false);
                    break;
                case R.id.form1TxtRL:
                    toggleSection(form1Layout, form1ArrowImageView, false, null, "", false);
                    break;
                case R.id.permitDetailsTxtRL:
                    toggleSection(permitDetailsLayout, permitArrowImageView, false, null, "", false);
                    break;
                case R.id.paymentDetailsTxtRL:
                    toggleSection(paymentDetailsLayout, paymentArrowImageView, false, null, "", false);
                    break;
                case R.id.uploadProofsTxtRL:
                    toggleSection(uploadLayout, uploadArrowImageView, false, null, "", false);
                    break;
                case R.id.relocationDetailsContinueButton:
                    if (validateFields()) {
                        relocationContinueButton.setVisibility(View.GONE);
                        relocationHeader.callOnClick();
                        if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                            populatePermitDetails();
                            populatePucDocNo();
                            initRegValidityDates();
                            getPucFromRange();
                            getPucToRange();
                            getInsuranceFromRange();
                            getInsuranceToRange();
                            permitDetailsView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.btnUpdateDetailsContinue:
                    if (validatePersonalFields()) {
                        updateDetailsContinueButton.setVisibility(View.GONE);
                        updateDetailsHeader.callOnClick();
                        showNextSection();
                    }
                    break;
                case R.id.continueSubmitTV: {
                    appFolio.closeDialog(confirmDetailsDialog);
                    // A positive-button tag equal to the validity string routes to checkValidity
                    // instead of a submission.
                    if (!TextUtils.isEmpty(confirmDetailsDialog.getPositiveButtonTag())
                            && confirmDetailsDialog.getPositiveButtonTag().equals(appFolio.getString(R.string.validity))) {
                        openServiceDetails();
                        break;
                    }
                    String requestId;
                    // Each service maps to its own submit request id. A service name outside these
                    // lists falls to break, and nothing is sent.
                    if (serviceCode == 208) {
                        if (serviceName2.equals(appFolio.getString(R.string.rod)))
                            requestId = "8";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl)))
                            requestId = "12";
                        else if (serviceName2.equals(appFolio.getString(R.string.iob)))
                            requestId = "25";
                        else if (serviceName2.equals(appFolio.getString(R.string.sodl)))
                            requestId = "19";
                        else if (serviceName2.equals(appFolio.getString(R.string.history_sheet_dl)))
                            requestId = "22";
                        else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl)))
                            requestId = "34";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous)))
                            requestId = "15";
                        else
                            break;
                        launchPayment(requestId);
                    } else if (serviceCode == 209) {
                        if (serviceName2.equals(appFolio.getString(R.string.nllfell)))
                            requestId = "5";
                        else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll)))
                            requestId = "28";
                        else if (serviceName2.equals(appFolio.getString(R.string.nllfedl)))
                            requestId = "31";
                        else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl)))
                            requestId = "38";
                        else
                            break;
                        launchPayment(requestId);
                    } else if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                        buildPaymentRequest("45");
                    } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                        buildPaymentRequest("46");
                    } else {
                        if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)))
                            requestId = "50";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)))
                            requestId = "51";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)))
                            requestId = "52";
                        else if (serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit)))
                            requestId = "53";
                        else
                            break;
                        launchPayment2(requestId);
                    }
                    break;
                }
                case R.id.btnApplicantDetailsContinue:
                    if (validateApplicantDetails(v.getId())) {
                        // Licence services fetch applicant details: request type 1998 for 208 and
                        // 1003 for 209, with an id per service name. Unknown names send nothing.
                        if (serviceCode == 208 || serviceCode == 209) {
                            int requestType = serviceCode == 208 ? 1998 : 1003;
                            String s2 = "";
                            if (serviceCode == 208) {
                                if (serviceName2.equals(appFolio.getString(R.string.rod)))
                                    s2 = "6";
                                else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                                    // Duplicate DL uses its own id and request type 7010, so it
                                    // leaves before the shared requestDetails call.
                                    requestDetails("10", 7010);
                                    break;
                                } else if (serviceName2.equals(appFolio.getString(R.string.iob)))
                                    s2 = "23";
                                else if (serviceName2.equals(appFolio.getString(R.string.sodl)))
                                    s2 = "17";
                                else if (serviceName2.equals(appFolio.getString(R.string.history_sheet_dl)))
                                    s2 = "20";
                                else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl)))
                                    s2 = "32";
                                else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous)))
                                    s2 = "13";
                                else
                                    break;
                            } else {
                                if (serviceName2.equals(appFolio.getString(R.string.nllfell)))
                                    s2 = "1";
                                else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll)))
                                    s2 = "26";
                                else if (serviceName2.equals(appFolio.getString(R.string.nllfedl)))
                                    s2 = "29";
                                else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl)))
                                    s2 = "35";
                                else
                                    break;
                            }
                            requestDetails(s2, requestType);
                        } else if (serviceCode == 217) {

                            applicantDetailsHeader.callOnClick();
                            JSONObject json = new JSONObject(responseDataJson.toString());

                            json.put("NoValue", "Please visit the respective RTA office");
                            applicantContinueButton.setVisibility(View.GONE);
                            applicantInfoLayout.setVisibility(View.VISIBLE);
                            String dob = responseDataJson.optString("dob");
                            String stName = responseDataJson.optString("name");
                            String s2Gender = responseDataJson.optString("gender");
                            String aadhaarNo = responseDataJson.optString("aadhaarNo");
                            // With seeding "Y", a missing Aadhaar number ("", "NA" or "null")
                            // stops the user with a visit-the-office message. Otherwise a known
                            // name fills and locks the Aadhaar field.
                            if (aadhaarSeeded.equalsIgnoreCase("Y")) {
                                if ((aadhaarNo.equalsIgnoreCase("NA") || aadhaarNo.isEmpty() || aadhaarNo.equalsIgnoreCase(("null")))) {
                                    TAppFolio folioRef = appFolio;
                                    folioRef.showResDescMsg("Please visit the respective RTA office", true);


                                } else {
                                    if (stName.isEmpty() || stName.equalsIgnoreCase("NA")) {
                                    } else {

                                        aadhaarEditText.setText(responseDataJson.optString("aadhaarNo"));
                                        aadhaarEditText.setEnabled(false);

                                        applicantNameField.setText(stName);

                                    }
                                    applicantNameField.setEnabled(true);
                                }
                            } else if (aadhaarSeeded.equalsIgnoreCase("N")) {

                                // With seeding "N", the Aadhaar field stays editable whether or
                                // not a number came back. The name is filled only when it is
                                // neither empty nor "NA".
                                if (aadhaarNo.isEmpty() || aadhaarNo.equalsIgnoreCase("NA") || aadhaarNo.equalsIgnoreCase(("null"))) {

                                    aadhaarEditText.setEnabled(true);


                                    if (stName.isEmpty() || stName.equalsIgnoreCase("NA")) {
                                    } else {
                                        applicantNameField.setText(stName);

                                    }
                                    applicantNameField.setEnabled(true);
                                } else {
                                    if (stName.isEmpty() || stName.equalsIgnoreCase("NA")) {
                                    } else {
                                        aadhaarEditText.setText(responseDataJson.optString("aadhaarNo"));
                                        aadhaarEditText.setEnabled(true);

                                        applicantNameField.setText(stName);

                                    }
                                    applicantNameField.setEnabled(true);

                                }

                            }

                        } else if (serviceCode == 218) {

                            applicantContinueButton.setVisibility(View.GONE);
                            applicantDetailsHeader.callOnClick();
                            serviceDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            // For other codes a fresh session id is created and the server's
                            // resDesc is shown.
                            sessionId = appFolio.generateSessionId();
                            appFolio.showResDescMsg(responseDataJson.optString("resDesc"), true);
                        }
                    }
                    break;
                case R.id.forgotLicenceNumberTV:
                    if (validateApplicantDetails(v.getId())) {
                        // Only 208 ("9") and 209 ("3") have a forgot-licence request. Other codes
                        // do nothing.
                        String forgotID = serviceCode == 208 ? "9" : (serviceCode == 209 ? "3" : "");
                        if (!TextUtils.isEmpty(forgotID))
                            requestDetails(forgotID, 1004);
                    }
                    break;
                case R.id.btnDuplicatePermitReasonContinue:
                    if (validateName()) {
                        duplicatePermitContinueButton.setVisibility(View.GONE);
                        duplicatePermitReasonHeader.callOnClick();
                        // Only duplicate permit continues to the permit details here. Other
                        // services just collapse this section.
                        if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit))) {
                            populatePermitDetails();
                            populatePucDocNo();
                            initRegValidityDates();
                            getPucFromRange();
                            getPucToRange();
                            getInsuranceFromRange();
                            getInsuranceToRange();
                            buildDateRange();
                            permitDetailsView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.newAddressDetailsProceedButton:
                    if (validateAddress()) {
                        // RC address change goes on to permit details. Other services show a
                        // verify-or-continue dialog, and onContinueClicked finishes that path.
                        if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                            newAddressProceedButton.setVisibility(View.GONE);
                            newAddressHeader.callOnClick();
                            populatePermitDetails();
                            populatePucDocNo();
                            initRegValidityDates();
                            getPucFromRange();
                            getPucToRange();
                            getInsuranceFromRange();
                            getInsuranceToRange();
                            permitDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", appFolio.getString(R.string.confirm_details));
                            bundle.putString("msg1", "");
                            bundle.putString("msg2", appFolio.getString(R.string.change_address_dl_note)
                                    .replace(appFolio.getString(R.string.note), ""));
                            bundle.putString("msg3", "");
                            bundle.putString("verifyBtnTxt", appFolio.getString(R.string.verify));
                            bundle.putString("continueBtnTxt", appFolio.getString(R.string.continue_txt));
                            appFolio.showVerifyContinueDialog(this, bundle, false);
                        }
                    }
                    break;
                case R.id.permitDetailsContinueButton:
                    if (validateInputs()) {
                        permitDetailsContinueButton.setVisibility(View.GONE);
                        permitDetailsHeader.callOnClick();
                        (GOTServicesApplication.uploadKeyLabels.size() > 0 ? uploadDocsView : signatureView).setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.relocationDetailsTxtRL:
                    toggleSection(relocationLayout, relocationArrow, false, null, "", false);
                    break;
                case R.id.signatureTxtRL:
                    toggleSection(signatureLayout, signatureArrowImageView, false, null, "", false);
                    break;
                case R.id.vehicleDetailsTxtRL:
                    toggleSection(vehicleDetailsLayout, vehicleDetailsArrow, false, null, "", false);
                    break;
                case R.id.aadhaarIdTxtRL:
                    toggleSection(aadhaarLayout, aadhaarArrowImageView, false, null, "", false);
                    break;
                case R.id.btnAadhaarIdDetailsContinue:
                    // The default "S" dispatches the service directly. Any other stored value
                    // uploads the profile image first.
                    if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                        dispatchService();
                    }
                    else {
                        uploadProfileImage();
                    }

                    break;
                case R.id.proceedToPayButton:
                    // Moving focus to the title takes it off the field being edited before
                    // validation runs.
                    rootView.findViewById(R.id.titleTV).setFocusable(true);
                    rootView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                    rootView.findViewById(R.id.titleTV).requestFocus();
                    // Only visible sections are validated, in this order. The first failure stops
                    // the chain, and its validator is expected to show its own message.
                    if ((vehicleDetailsView.getVisibility() == View.VISIBLE && !validateVehicleFields())
                            || (applicantView.getVisibility() == View.VISIBLE && !validateApplicantDetails(R.id.btnApplicantDetailsContinue))
                            || (voterIdView.getVisibility() == View.VISIBLE && !validateConsentAndVoter())
                            || (aadhaarOtpView.getVisibility() == View.VISIBLE && !validateConsentAndUid(R.id.tv_send_otp))
                            || (userDetailsView.getVisibility() == View.VISIBLE && !validateFields())
                            || (updateDetailsView.getVisibility() == View.VISIBLE && !validatePersonalFields())
                            || (newAddressView.getVisibility() == View.VISIBLE && !validateAddress())
                            || (permitDetailsView.getVisibility() == View.VISIBLE && !validateInputs())
                            || (duplicatePermitView.getVisibility() == View.VISIBLE && !validateName())
                            || (relocationView.getVisibility() == View.VISIBLE && !validateFields()))
                        break;
                    else if (consentView.getVisibility() == View.VISIBLE && !consentCheckBox.isChecked()) {
                        appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
                    } else if (form1View.getVisibility() == View.VISIBLE && !validateDeclarations())
                        break;
                    else if (signatureView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(uploadedSignature)) {
                        toggleSection(signatureLayout, signatureArrowImageView, true, null, appFolio.getString(R.string.ppus), true);
                        if (captureSignatureButton.getVisibility() == View.GONE) {
                            signatureFile = null;
                            captureSignatureButton.setVisibility(View.VISIBLE);
                        }
                    } else if (uploadDocsView.getVisibility() == View.VISIBLE && !isValidUploads())
                        break;
                    else if (feeLabels.isEmpty() || extraFields.isEmpty()) {
                        toggleSection(paymentDetailsLayout, paymentArrowImageView, true, null, appFolio.getString(R.string.payment_details_not_available), true);
                    } else {
                        showConfirmationDialog();
                    }
                    break;
                case R.id.vehiclesDetailsContinueButton:
                    if (validateVehicleFields()) {
                        String serviceId = "";
                        // A new session id is created before the service check, even when the
                        // service then returns without a request.
                        sessionId = appFolio.generateSessionId();
                        // RC services use id "42" and permit services "47". Any other name returns
                        // without fetching.
                        if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))
                                || serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc)))
                            serviceId = "42";
                        else if (serviceName2.equals(appFolio.getString(R.string.renewal_of_permit))
                                || serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit))
                                || serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))
                                || serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit)))
                            serviceId = "47";
                        else
                            return;
                        fetchVehicleDetails(serviceId);
                    }
                    break;
                case R.id.btnVoterIdDetailsContinue:
                    if (validateConsentAndVoter()) {
                        if (apiDao.getString("liveness_sdk", "S").equalsIgnoreCase("S")) {
                            dispatchService();
                        }
                        else {
                            uploadProfileImage();
                        }
                    }
                    break;
                case R.id.verifyTV:
                    appFolio.closeDialog(confirmDetailsDialog);
                    appFolio.clearOneFragmentBackStack();
                    break;
                case R.id.tv_confirm_otp:
                    if (validateOtp(v.getId()))
                        verifyAadhaarOtp("74", 369, aadhaarOtpInput.getText().toString());
                    break;
                case R.id.tv_resend_otp_mobile:
                    sendRtaRequest("77", SERVICE_RTA_OTP_RESEND, mobileNumberInput.getText().toString());
                    break;
                case R.id.tv_confirm_otp_mobile:
                    if (validateOtp2(v.getId()))
                        submitOtpRequest("76", SERVICE_RTA_OTP_VALIDATE, mobileOtpInput.getText().toString());
                    break;
                case R.id.tv_send_otp:
                    if (validateConsentAndUid(v.getId()))
                        fetchAadhaarDetails("73", 370, uidInput.getText().toString());
                    break;
                case R.id.tv_send_otp_mobile:
                    if (validateMobile(v.getId()))
                        requestServiceWithMobile("75", SERVICE_RTA_OTP_GENERATE, mobileNumberInput.getText().toString());
                    break;
                case R.id.supportingDocsTV:
                    JSONObject jsons = new JSONObject();
                    JSONArray docs = new JSONArray();
                    String[] array_supporting_docs = appFolio.getResources()
                            .getStringArray(R.array.array_support_docs);
                    for (String docName : array_supporting_docs) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("docName", docName);
                        } catch (JSONException e) {
                            TraceUtils.logException(e);
                        }
                        docs.put(json);
                    }

                    jsons.put("documents", docs);
                    appFolio.showSupportDocumentListDialog(jsons);
                    break;
                case R.id.btnAadhaarMatchDetailsContinue:
                    // With no radio checked, gender keeps its previous value, which is "" at
                    // first.
                    int s2 = genderRadioGroup.getCheckedRadioButtonId();
                    if (s2 == R.id.maleRadioButton) {
                        gender = "M";
                    } else if (s2 == R.id.femaleRadioButton) {
                        gender = "F";
                    } else if (s2 == R.id.othersRadioButton) {
                        gender = "O";
                    }
                    // Validation runs after gender is read, so it sees the current choice.
                    if(!validateAadhaarInput())
                        return;

                    fetchAadhaarDetails("82", 701);
                    break;

            }

        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }

    }

    @Override
    public void onContinueClicked() {
        newAddressProceedButton.setVisibility(View.GONE);
        newAddressHeader.callOnClick();
        (GOTServicesApplication.uploadKeyLabels.size() > 0 ? uploadDocsView : signatureView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    private CustomTextView mobileResendOtpText;
    private TextInputLayout duplicateUserNameLayout;
    private RelativeLayout uploadProofsTxtLayout;
    private EditText permitValidityToYearEdit;
    private TextInputLayout typeOfPermitLayout;
    private RelativeLayout trainingDateLayout;
    private CustomAutoCompleteTextView constituencyInput;
    private CustomTextView remainingSecondsMobileText;
    private EditText mobileEdit;
    private TextInputLayout goodsToCarryLayout;
    private Spinner updateDistrictSpinner;
    private EditText duplicateUserAadhaarEdit;
    private TextInputLayout routeRequiredLayout;
    private RelativeLayout signatureTxtLayout;
    private Spinner updateMandalSpinner;
    private CustomTextView aadhaarIdTitleText;
    private EditText duplicateUserNameEdit;
    private TextInputLayout noOfTripsLayout;
    private RelativeLayout newAddressTxtLayout;
    private TextView userDetailsTitle;
    private CheckBox aadhaarConsentCheckBox;
    private EditText serviceChangeTypeEdit;
    private TextInputLayout noOfDaysLayout;
    private RelativeLayout vehicleDetailsTxtLayout;
    private TextView additionalCategoryText;
    private CheckBox form1ConsentCheckBox;
    private LinearLayout aadhaarFormLayout;
    private RelativeLayout relocationTxtLayout;
    private RelativeLayout permitDetailsTxtLayout;
    private Button form1ContinueButton;
    private TextInputLayout aadhaarNumberLayout;
    private ImageView profileImage;
    private RelativeLayout duplicatePermitTxtLayout;
    private Button updateContinueButton;
    private CustomTextView aadhaarNoteText;
    private TextView anotherCategoryText;
    private RelativeLayout form1TxtLayout;
    private TextInputLayout userAadhaarLayout;
    private RelativeLayout updateDetailsTxtLayout;
    private CustomTextView remainingSecondsText;
    private EditText dayEdit;
    private TextInputLayout rtaCenterLayout;
    private CustomTextView resendOtpText;
    private EditText monthEdit;
    private Button captureProceedButton;
    private TextInputLayout forwardJourneyLayout;
    private Button aadhaarContinueButton;
    private EditText yearEdit;
    private TextInputLayout returnJourneyLayout;
    private EditText applicantNameEdit;
    private EditText voterIdEdit;
    private TextInputLayout coordinatorNameLayout;
    private EditText applicantRelationEdit;
    private LinearLayout duplicateUserDetailLayout;
    private TextInputLayout coordinatorAgeLayout;
    private EditText form1DobEdit;
    private EditText trainingDayEdit;
    private TextInputLayout coordinatorFatherLayout;
    private EditText perminantAddressEdit;
    private EditText trainingMonthEdit;
    private Button signatureContinueButton;
    private TextInputLayout coordinatorAddressLayout;
    private APIDao mApiDao;
    private EditText trainingYearEdit;
    private TextInputLayout purposeLayout;
    private EditText vehicleNoEdit;
    private CheckBox voterConsentCheckBox;
    private Button vehicleContinueButton;
    private EditText vehicleChassisNoEdit;
    private ImageView signatureImage;
    private EditText returnJourneyEdit;
    private EditText updateNameEdit;
    private EditText registeringAuthorityEdit;
    private TextView clickSignatureLabel;
    private EditText updateSurnameEdit;
    private String subServiceName;
    private EditText relocationDistrictNameEdit;
    private EditText coordinatorAgeEditText;
    private EditText updateDisplayNameEdit;
    private EditText relocationStateNameEdit;
    private EditText coordinatorFatherEdit;
    private EditText updateDistrictEdit;
    private int subServiceCode;
    private EditText noOfYearsEdit;
    private LinearLayout captureSectionLayout;
    private EditText updateMandalEdit;
    private EditText noOfMonthsEdit;
    private LinearLayout voterDetailsLayout;
    private EditText purposeEdit;
    private View applicantLayoutView;
    private EditText insuranceCompanyDocNoEdit;
    private LinearLayout aadhaarSectionLayout;
    private EditText newAddressDistrictEdit;
    private TextInputLayout relocationDistrictLayout;
    private EditText duplicatePermitReasonEdit;
    private LinearLayout userDetailsInnerLayout;
    private EditText newAddressMandalEdit;
    private EditText typeOfPermitEdit;
    private TextView supportingDocsLabel;
    private View voterView;
    private EditText routeRequiredEdit;
    private LinearLayout paymentInnerLayout;
    private EditText goodsEdit;
    private EditText addressChangedDayEdit;
    private View uploadProofsView;
    private EditText noOfTripsEdit;
    private EditText addressChangedMonthEdit;
    private Button permitContinueButton;
    private View signatureDetailsView;
    private EditText noOfDaysEdit;
    private EditText addressChangedYearEdit;
    private RelativeLayout permitFromContainerLayout;
    private EditText pucValidityFromDayEdit;
    private RelativeLayout permitToContainerLayout;
    private View updateView;
    private ImageView applicantArrowImage;
    private EditText pucValidityFromMonthEdit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale has to be applied before the layout is inflated. Otherwise the strings
        // inflated below would come out in the previous language.
        String[] localeList = appFolio.getResources().getStringArray(R.array.lang_locale);
        // getLocaleIndex() must be a valid index into the lang_locale array, or this line throws
        // ArrayIndexOutOfBoundsException.
        Utils.setLocale(appFolio, localeList[APIDao.getInstance(appFolio).getLocaleIndex()]);
        // This is reassigned on every call, including when the cached view is returned below.
        spinnerCallback = this;
        // The view is created once and reused. When the fragment is shown again, the same view
        // comes back with its entered values intact, and none of the setup below runs a second
        // time.
        if (anchorView != null)
            return anchorView;
        anchorView = inflater.inflate(R.layout.layout_fest_rta_services, container, false);
        setHasOptionsMenu(true);
        mApiDao = APIDao.getInstance(appFolio);
        apiDao = mApiDao;

        detailsScroll = anchorView.findViewById(R.id.rtaFestScrollView);

        View serviceDetailsView = anchorView.findViewById(R.id.llServiceDetails);
        // The service-details section starts hidden. Its edit field and button are still wired so
        // that the click handlers can use them.
        serviceDetailsView.setVisibility(View.GONE);

        serviceChangeTypeEdit = serviceDetailsView.findViewById(R.id.etServiceChangeType);
        serviceChangeTypeEdit.setOnClickListener(this);

        Button serviceContinueButton = serviceDetailsView.findViewById(R.id.btnServiceContinue);
        serviceContinueButton.setOnClickListener(this);

        vehicleDetailsView = anchorView.findViewById(R.id.llVehicleDetails);
        vehicleDetailsLayout = vehicleDetailsView.findViewById(R.id.llVeicleDetailsInner);
        vehicleDetailsTxtLayout = vehicleDetailsView.findViewById(R.id.vehicleDetailsTxtRL);
        vehicleDetailsTxtLayout.setOnClickListener(this);
        vehicleArrowImage = vehicleDetailsView.findViewById(R.id.vehicleDetailsViewArrow);

        vehicleNoEdit = vehicleDetailsView.findViewById(R.id.vehicleNoET);
        vehicleChassisNoEdit = vehicleDetailsView.findViewById(R.id.vehicleChassisNoET);
        // The chassis number is the last vehicle field, so its editor action is handled here.
        setOnEditorActionListner(vehicleChassisNoEdit);
        vehicleContinueButton = vehicleDetailsView.findViewById(R.id.vehiclesDetailsContinueButton);
        vehicleContinueButton.setOnClickListener(this);

        View noteView = anchorView.findViewById(R.id.llNoteDetails);
        noteLayout = noteView.findViewById(R.id.llNoteInner);
        RelativeLayout noteRL = noteView.findViewById(R.id.noteTxtRL);
        noteRL.setOnClickListener(this);
        noteArrowImageView = noteView.findViewById(R.id.noteViewArrow);
        TextView note1TV = noteView.findViewById(R.id.note1TV);
        TextView note2TV = noteView.findViewById(R.id.note2TV);

        form1View = anchorView.findViewById(R.id.form1View);
        form1Layout = form1View.findViewById(R.id.llForm1Inner);
        form1TxtLayout = form1View.findViewById(R.id.form1TxtRL);
        form1TxtLayout.setOnClickListener(this);
        form1ArrowImageView = form1View.findViewById(R.id.form1ViewArrow);
        applicantNameEdit = form1View.findViewById(R.id.applicantNameET);
        // The Form 1 applicant fields are disabled, so the user can see these values but cannot
        // edit them here.
        applicantNameEdit.setEnabled(false);
        applicantRelationEdit = form1View.findViewById(R.id.applicantRelationET);
        TextInputLayout form1DobIL = form1View.findViewById(R.id.form1DobIL);
        // The Form 1 date-of-birth input stays hidden, even though its field is still looked up
        // and disabled.
        form1DobIL.setVisibility(View.GONE);
        form1DobEdit = form1View.findViewById(R.id.form1DobET);
        form1DobEdit.setEnabled(false);
        perminantAddressEdit = form1View.findViewById(R.id.perminantAddressET);
        perminantAddressEdit.setEnabled(false);
        temporaryAddressEdit = form1View.findViewById(R.id.temporaryAddressET);
        temporaryAddressEdit.setEnabled(false);
        identificationMark1Edit = form1View.findViewById(R.id.identificationMark1ET);
        identificationMark1Edit.setEnabled(false);
        identificationMark2Edit = form1View.findViewById(R.id.identificationMark2ET);
        identificationMark2Edit.setEnabled(false);

        declarationARadios = form1View.findViewById(R.id.declarationARg);
        declarationBRadios = form1View.findViewById(R.id.declarationBRg);
        declarationCRadios = form1View.findViewById(R.id.declarationCRg);
        declarationDRadios = form1View.findViewById(R.id.declarationDRg);
        declarationERadios = form1View.findViewById(R.id.declarationERg);
        declarationFRadios = form1View.findViewById(R.id.declarationFRg);
        declarationGRadios = form1View.findViewById(R.id.declarationGRg);

        form1ConsentCheckBox = form1View.findViewById(R.id.cbForm1Concent);
        form1ContinueButton = form1View.findViewById(R.id.btnForm1DetailsContinue);
        form1ContinueButton.setOnClickListener(this);

        permitView = anchorView.findViewById(R.id.permitDetailsView);
        permitDetailsLayout = permitView.findViewById(R.id.llPermitDetailsInner);
        permitDetailsTxtLayout = permitView.findViewById(R.id.permitDetailsTxtRL);
        permitDetailsTxtLayout.setOnClickListener(this);
        permitArrowImageView = permitView.findViewById(R.id.permitDetailsViewArrow);

        pucDocNoEditText = permitView.findViewById(R.id.pucDocNoET);
        permitTypeSpinner = permitView.findViewById(R.id.typeOfPermitSpinner);
        typeOfPermitLayout = permitView.findViewById(R.id.typeOfPermitIL);
        typeOfPermitEdit = permitView.findViewById(R.id.typeOfPermitET);
        // The type-of-permit field opens its spinner through the shared click listener instead of
        // taking typed text. The route, goods, insurance company, purpose, service area and
        // district fields below work the same way.
        typeOfPermitEdit.setOnClickListener(clickListener);
        routeSpinner = permitView.findViewById(R.id.routeRequiredSpinner);
        routeRequiredLayout = permitView.findViewById(R.id.routeRequiredIL);
        routeRequiredEdit = permitView.findViewById(R.id.routeRequiredET);
        routeRequiredEdit.setOnClickListener(clickListener);
        goodsSpinner = permitView.findViewById(R.id.goodsToCarrySpinner);
        goodsToCarryLayout = permitView.findViewById(R.id.goodsToCarryIL);
        goodsEdit = permitView.findViewById(R.id.goodsToCarryET);
        goodsEdit.setOnClickListener(clickListener);

        noOfTripsLayout = permitView.findViewById(R.id.noOfTripsPerDayIL);
        noOfTripsEdit = permitView.findViewById(R.id.noOfTripsPerDayET);

        noOfDaysLayout = permitView.findViewById(R.id.noOfDaysPerTripIL);
        noOfDaysEdit = permitView.findViewById(R.id.noOfDaysPerTripET);

        insuranceCompanyDocNoEdit = permitView.findViewById(R.id.insuranceCompanyDocNoET);

        insuranceCompanySpinner = permitView.findViewById(R.id.insuranceCompanyNameSpinner);
        insuranceCompanyField = permitView.findViewById(R.id.insuranceCompanyNameET);
        insuranceCompanyField.setOnClickListener(clickListener);

        forwardJourneyLayout = permitView.findViewById(R.id.forwardJourneyIL);
        forwardJourneyEditText = permitView.findViewById(R.id.forwardJourneyET);

        returnJourneyLayout = permitView.findViewById(R.id.returnJourneyIL);
        returnJourneyEdit = permitView.findViewById(R.id.returnJourneyET);

        coordinatorNameLayout = permitView.findViewById(R.id.coordinatorNameIL);
        coordinatorNameEditText = permitView.findViewById(R.id.coordinatorNameET);

        coordinatorAgeLayout = permitView.findViewById(R.id.coordinatorAgeIL);
        coordinatorAgeEditText = permitView.findViewById(R.id.coordinatorAgeET);

        coordinatorFatherLayout = permitView.findViewById(R.id.coordinatorFatherHusbandNameIL);
        coordinatorFatherEdit = permitView.findViewById(R.id.coordinatorFatherHusbandNameET);

        coordinatorAddressLayout = permitView.findViewById(R.id.coordinatorAddressIL);
        coordinatorAddressEditText = permitView.findViewById(R.id.coordinatorAddressET);

        purposeLayout = permitView.findViewById(R.id.purposeIL);
        purposeSpinner = permitView.findViewById(R.id.purposeSpinner);
        purposeEdit = permitView.findViewById(R.id.purposeET);
        purposeEdit.setOnClickListener(clickListener);

        serviceAreaLayout = permitView.findViewById(R.id.serviceAreaIL);
        serviceAreaSpinner = permitView.findViewById(R.id.serviceAreaSpinner);
        serviceAreaEdit = permitView.findViewById(R.id.serviceAreaET);
        serviceAreaEdit.setOnClickListener(clickListener);

        district1Layout = permitView.findViewById(R.id.district1IL);
        district1Spinner = permitView.findViewById(R.id.district1Spinner);
        district1Edit = permitView.findViewById(R.id.district1ET);
        district1Edit.setOnClickListener(clickListener);

        district2Layout = permitView.findViewById(R.id.district2IL);
        district2Spinner = permitView.findViewById(R.id.district2Spinner);
        district2Edit = permitView.findViewById(R.id.district2ET);
        district2Edit.setOnClickListener(clickListener);

        permitStateLayout = permitView.findViewById(R.id.permitStateIL);
        permitStateEdit = permitView.findViewById(R.id.permitStateET);

        permitFromContainerLayout = permitView.findViewById(R.id.permitValidityFromLayout);
        permitValidityFromDayEdit = permitView.findViewById(R.id.permitValidityFromDayET);
        // Long-click is turned off on every day, month and year box, which blocks the long-press
        // text menu. Input then comes only from typing or from the date picker icon.
        permitValidityFromDayEdit.setLongClickable(false);
        permitValidityFromMonthEdit = permitView.findViewById(R.id.permitValidityFromMonthET);
        permitValidityFromMonthEdit.setLongClickable(false);
        permitValidityFromYearEdit = permitView.findViewById(R.id.permitValidityFromYearET);
        permitValidityFromYearEdit.setLongClickable(false);

        // Each date is split into day, month and year boxes. The watcher limits the length of each
        // box, checks its range and moves on to the next box. For permit validity the ranges are
        // day 1 to 31 and month 1 to 12. If the current year is 2024, the year range is 2024 to
        // 2034.
        addAutoAdvanceWatcher(permitValidityFromDayEdit, permitValidityFromMonthEdit, 2, appFolio.getString(R.string.p_e_valid_permit_validity_from_date), 1, 31, false);
        addAutoAdvanceWatcher(permitValidityFromMonthEdit, permitValidityFromYearEdit, 2, appFolio.getString(R.string.p_e_valid_permit_validity_from_date), 1, 12, false);
        // The year box has no next field, so the chain of boxes ends here. The bounds are read
        // from the calendar when the view is built, not when the user types.
        addAutoAdvanceWatcher(permitValidityFromYearEdit, null, 4, appFolio.getString(R.string.p_e_valid_permit_validity_from_date), Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, false);

        ImageView permitValidityFromIV = permitView.findViewById(R.id.permitValidityFromIV);
        // Tapping the icon opens a date picker as an alternative to typing. The picked date comes
        // back through onDateSetListener.
        permitValidityFromIV.setOnClickListener(this);

        permitToContainerLayout = permitView.findViewById(R.id.permitValidityToLayout);
        permitValidityToDayEdit = permitView.findViewById(R.id.permitValidityToDayET);
        permitValidityToDayEdit.setLongClickable(false);
        permitValidityToMonthEdit = permitView.findViewById(R.id.permitValidityToMonthET);
        permitValidityToMonthEdit.setLongClickable(false);
        permitValidityToYearEdit = permitView.findViewById(R.id.permitValidityToYearET);
        permitValidityToYearEdit.setLongClickable(false);

        // The permit validity-to date uses the same box limits and year window as the
        // validity-from date, but has its own error message.
        addAutoAdvanceWatcher(permitValidityToDayEdit, permitValidityToMonthEdit, 2, appFolio.getString(R.string.p_e_valid_permit_validity_to_date), 1, 31, false);
        addAutoAdvanceWatcher(permitValidityToMonthEdit, permitValidityToYearEdit, 2, appFolio.getString(R.string.p_e_valid_permit_validity_to_date), 1, 12, false);
        addAutoAdvanceWatcher(permitValidityToYearEdit, null, 4, appFolio.getString(R.string.p_e_valid_permit_validity_to_date), Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, false);

        ImageView permitValidityToIV = permitView.findViewById(R.id.permitValidityToIV);
        permitValidityToIV.setOnClickListener(this);

        pucValidityFromDayEdit = permitView.findViewById(R.id.pucValidityFromDayET);
        pucValidityFromDayEdit.setLongClickable(false);
        pucValidityFromMonthEdit = permitView.findViewById(R.id.pucValidityFromMonthET);
        pucValidityFromMonthEdit.setLongClickable(false);
        pucValidityFromYearEdit = permitView.findViewById(R.id.pucValidityFromYearET);
        pucValidityFromYearEdit.setLongClickable(false);

        // The PUC validity dates allow future years only: the current year up to ten years ahead.
        addAutoAdvanceWatcher(pucValidityFromDayEdit, pucValidityFromMonthEdit, 2, appFolio.getString(R.string.p_e_valid_puc_validity_from_date), 1, 31, false);
        addAutoAdvanceWatcher(pucValidityFromMonthEdit, pucValidityFromYearEdit, 2, appFolio.getString(R.string.p_e_valid_puc_validity_from_date), 1, 12, false);
        addAutoAdvanceWatcher(pucValidityFromYearEdit, null, 4, appFolio.getString(R.string.p_e_valid_puc_validity_from_date), Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, false);

        pucFromIcon = permitView.findViewById(R.id.pucValidityFromIV);
        pucFromIcon.setOnClickListener(this);

        pucValidityToDayEdit = permitView.findViewById(R.id.pucValidityToDayET);
        pucValidityToDayEdit.setLongClickable(false);
        pucValidityToMonthEdit = permitView.findViewById(R.id.pucValidityToMonthET);
        pucValidityToMonthEdit.setLongClickable(false);
        pucValidityToYearEdit = permitView.findViewById(R.id.pucValidityToYearET);
        pucValidityToYearEdit.setLongClickable(false);

        addAutoAdvanceWatcher(pucValidityToDayEdit, pucValidityToMonthEdit, 2, appFolio.getString(R.string.p_e_valid_puc_validity_to_date), 1, 31, false);
        addAutoAdvanceWatcher(pucValidityToMonthEdit, pucValidityToYearEdit, 2, appFolio.getString(R.string.p_e_valid_puc_validity_to_date), 1, 12, false);
        addAutoAdvanceWatcher(pucValidityToYearEdit, null, 4, appFolio.getString(R.string.p_e_valid_puc_validity_to_date), Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, false);

        pucToIcon = permitView.findViewById(R.id.pucValidityToIV);
        pucToIcon.setOnClickListener(this);

        insuranceValidityFromDayEdit = permitView.findViewById(R.id.insuranceValidityFromDayET);
        insuranceValidityFromDayEdit.setLongClickable(false);
        insuranceValidityFromMonthEdit = permitView.findViewById(R.id.insuranceValidityFromMonthET);
        insuranceValidityFromMonthEdit.setLongClickable(false);
        insuranceValidityFromYearEdit = permitView.findViewById(R.id.insuranceValidityFromYearET);
        insuranceValidityFromYearEdit.setLongClickable(false);

        // The insurance validity dates use the same ten-year forward window as the permit and PUC
        // dates.
        addAutoAdvanceWatcher(insuranceValidityFromDayEdit, insuranceValidityFromMonthEdit, 2, appFolio.getString(R.string.p_e_valid_insurance_validity_from_date), 1, 31, false);
        addAutoAdvanceWatcher(insuranceValidityFromMonthEdit, insuranceValidityFromYearEdit, 2, appFolio.getString(R.string.p_e_valid_insurance_validity_from_date), 1, 12, false);
        addAutoAdvanceWatcher(insuranceValidityFromYearEdit, null, 4, appFolio.getString(R.string.p_e_valid_insurance_validity_from_date), Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, false);

        insuranceFromIcon = permitView.findViewById(R.id.insuranceValidityFromIV);
        insuranceFromIcon.setOnClickListener(this);

        insuranceValidityToDayEdit = permitView.findViewById(R.id.insuranceValidityToDayET);
        insuranceValidityToDayEdit.setLongClickable(false);
        insuranceValidityToMonthEdit = permitView.findViewById(R.id.insuranceValidityToMonthET);
        insuranceValidityToMonthEdit.setLongClickable(false);
        insuranceValidityToYearEdit = permitView.findViewById(R.id.insuranceValidityToYearET);
        insuranceValidityToYearEdit.setLongClickable(false);

        addAutoAdvanceWatcher(insuranceValidityToDayEdit, insuranceValidityToMonthEdit, 2, appFolio.getString(R.string.p_e_valid_insurance_validity_to_date), 1, 31, false);
        addAutoAdvanceWatcher(insuranceValidityToMonthEdit, insuranceValidityToYearEdit, 2, appFolio.getString(R.string.p_e_valid_insurance_validity_to_date), 1, 12, false);
        addAutoAdvanceWatcher(insuranceValidityToYearEdit, null, 4, appFolio.getString(R.string.p_e_valid_insurance_validity_to_date), Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 10, false);

        insuranceToIcon = permitView.findViewById(R.id.insuranceValidityToIV);
        insuranceToIcon.setOnClickListener(this);

        permitContinueButton = permitView.findViewById(R.id.permitDetailsContinueButton);
        permitContinueButton.setOnClickListener(this);

        duplicatePermitView = anchorView.findViewById(R.id.llDuplicatePermitReasonDetails);
        duplicatePermitLayout = duplicatePermitView.findViewById(R.id.llDuplicatePermitReasonDetailsInner);
        duplicatePermitTxtLayout = duplicatePermitView.findViewById(R.id.duplicatePermitReasonDetailsTxtRL);
        duplicatePermitTxtLayout.setOnClickListener(this);
        duplicateArrowImageView = duplicatePermitView.findViewById(R.id.duplicatePermitReasonDetailsViewArrow);
        duplicatePermitReasonEdit = duplicatePermitView.findViewById(R.id.duplicatePermitReasonET);
        duplicatePermitReasonEdit.setOnClickListener(clickListener);
        duplicatePermitSpinner = duplicatePermitView.findViewById(R.id.duplicatePermitReasonSpinner);
        // The duplicate permit reason spinner is filled from a fixed resource array. The applicant
        // section's duplicate reason spinner uses the same array.
        Utils.setSpinnerValues(appFolio, duplicatePermitSpinner, getResources().getStringArray(R.array.array_select_duplicate_reasons));
        duplicatePermitContinueButton = duplicatePermitView.findViewById(R.id.btnDuplicatePermitReasonContinue);
        duplicatePermitContinueButton.setOnClickListener(this);

        updateView = anchorView.findViewById(R.id.detailsToBeUpdatedView);
        updateDetailsLayout = updateView.findViewById(R.id.updateDetailsInnerLL);
        updateDetailsTxtLayout = updateView.findViewById(R.id.updateDetailsTxtRL);
        updateDetailsTxtLayout.setOnClickListener(this);
        updateArrowImageView = updateView.findViewById(R.id.updateDetailsViewArrow);
        updateNameLayout = updateView.findViewById(R.id.updateNameIL);
        updateNameEdit = updateView.findViewById(R.id.updateNameET);
        updateSurnameLayout = updateView.findViewById(R.id.updateSurnameIL);
        updateSurnameEdit = updateView.findViewById(R.id.updateSurnameET);
        updateDisplayNameEdit = updateView.findViewById(R.id.updateDisplayNameET);
        updateDistrictSpinner = updateView.findViewById(R.id.updateDistrictSpinner);
        // the update's districts are picked from the record's list: the spinner holds its prompt
        Utils.setSpinnerValues(appFolio, updateDistrictSpinner, getResources().getStringArray(R.array.array_select_district));
        updateDistrictEdit = updateView.findViewById(R.id.updateDistrictET);
        updateDistrictEdit.setOnClickListener(clickListener);
        updateMandalSpinner = updateView.findViewById(R.id.updateMandalSpinner);
        updateMandalEdit = updateView.findViewById(R.id.updateMandalET);
        updateMandalEdit.setOnClickListener(clickListener);
        updateContinueButton = updateView.findViewById(R.id.btnUpdateDetailsContinue);
        updateContinueButton.setOnClickListener(this);

        applicantLayoutView = anchorView.findViewById(R.id.llApplicantDetails);
        // The applicant section is visible by default. The vehicle services (217 and 218) hide it
        // again further down.
        applicantLayoutView.setVisibility(View.VISIBLE);

        captureView = anchorView.findViewById(R.id.captureLL);
        TextView captureTitle = captureView.findViewById(R.id.titleCapture);
        // The capture title is set in code rather than in the layout.
        captureTitle.setText(appFolio.getString(R.string.pcsoys_));

        userDetailsView = anchorView.findViewById(R.id.llUserDetails);
        userDetailsLayout = userDetailsView.findViewById(R.id.userDetailsLayout);
        anotherCategoryText = userDetailsView.findViewById(R.id.anotherCategoryTV);
        proceedButtonUser = userDetailsView.findViewById(R.id.userDetailsProceedButton);
        proceedButtonUser.setOnClickListener(this);
        additionalCategoryRadio = userDetailsView.findViewById(R.id.radioGroupAdditional);
        userDetailsInnerLayout = userDetailsView.findViewById(R.id.llUserDetailsInner);
        userDetailsArrow = userDetailsView.findViewById(R.id.userDetailsViewArrow);
        userDetailsArrow.setOnClickListener(this);
        userDetailsTxtLayout = userDetailsView.findViewById(R.id.userDetailsTxtRL);
        userDetailsTxtLayout.setOnClickListener(clickListener);
        userDetailsTitle = userDetailsView.findViewById(R.id.titleUserDetailsTV);
        additionalCategoryText = userDetailsView.findViewById(R.id.additionalCategoryTV);
        additionalCategoryLayout = userDetailsView.findViewById(R.id.additionalCategoryLayout);
        // Changing the additional-category yes/no choice is routed to onYesNoChanged.
        additionalCategoryRadio.setOnCheckedChangeListener((group, checkedId) -> onYesNoChanged(group, checkedId));

        applicantLayout = applicantLayoutView.findViewById(R.id.llApplicantInner);
        applicantArrowImage = applicantLayoutView.findViewById(R.id.applicantViewArrow);
        applicantTxtLayout = applicantLayoutView.findViewById(R.id.applicantTxtRL);
        applicantTxtLayout.setOnClickListener(clickListener);
        applicantNameLayout = applicantLayoutView.findViewById(R.id.applicantNameIL);
        nameField = applicantLayoutView.findViewById(R.id.applicantNameET);
        applicantFatherLayout = applicantLayoutView.findViewById(R.id.applicantFatherNameIL);
        fatherNameField = applicantLayoutView.findViewById(R.id.applicantFatherNameET);
        dobLayout = applicantLayoutView.findViewById(R.id.dobLayout);

        ImageView iv_dob = applicantLayoutView.findViewById(R.id.iv_dob);
        iv_dob.setOnClickListener(this);

        ImageView iv_training_date = applicantLayoutView.findViewById(R.id.iv_training_date);
        iv_training_date.setOnClickListener(this);

        dayEdit = applicantLayoutView.findViewById(R.id.dayET);
        dayEdit.setLongClickable(false);
        monthEdit = applicantLayoutView.findViewById(R.id.monthET);
        monthEdit.setLongClickable(false);
        yearEdit = applicantLayoutView.findViewById(R.id.yearET);
        yearEdit.setLongClickable(false);

        // The date-of-birth and training-date watchers pass true as the last argument, while all
        // the validity and address dates pass false.
        addAutoAdvanceWatcher(dayEdit, monthEdit, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 31, true);
        addAutoAdvanceWatcher(monthEdit, yearEdit, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 12, true);
        // The birth year must fall between 1930 and the current year. For example, in 2024 a year
        // of 1929 or 2025 is rejected.
        addAutoAdvanceWatcher(yearEdit, null, 4, appFolio.getString(R.string.p_e_valid_date_dob), 1930, Calendar.getInstance().get(Calendar.YEAR), true);

        // Prefill the date of birth saved as day/month/year
        String dob = mApiDao.getString("dob", "");
        // The stored dob is expected to have three numeric parts separated by "/". Fewer parts
        // throw ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException, either of which aborts view creation.
        if (!TextUtils.isEmpty(dob)) {
            // The raw parts are reformatted before being split again. This way the boxes receive
            // whatever padding getFormattedDob produces, for example "5/3/1990" might come back as
            // "05/03/1990".
            String formattedDate = Utils.getFormattedDob(Integer.parseInt(dob.split("/")[0]), Integer.parseInt(dob.split("/")[1]), Integer.parseInt(dob.split("/")[2]));
            if (!TextUtils.isEmpty(dob)) {
                dayEdit.setText(formattedDate.split("/")[0]);
                monthEdit.setText(formattedDate.split("/")[1]);
                yearEdit.setText(formattedDate.split("/")[2]);
            }
        }

        duplicateUserDetailLayout = applicantLayoutView.findViewById(R.id.duplicateUserDetailRL);
        duplicateUserNameEdit = applicantLayoutView.findViewById(R.id.DuplicateUserNameET);
        genderRadioGroup = applicantLayoutView.findViewById(R.id.radioGroupGender);
        maleRadio = applicantLayoutView.findViewById(R.id.maleRadioButton);
        femaleRadio = applicantLayoutView.findViewById(R.id.femaleRadioButton);
        othersRadio = applicantLayoutView.findViewById(R.id.othersRadioButton);
        duplicateUserAadhaarEdit = applicantLayoutView.findViewById(R.id.duplicateUserAadhaarET);
        duplicateUserNameLayout = applicantLayoutView.findViewById(R.id.duplicateUserNameIL);
        aadhaarMatchContinueButton = applicantLayoutView.findViewById(R.id.btnAadhaarMatchDetailsContinue);
        aadhaarMatchContinueButton.setOnClickListener(this);
        ImageView newiv_dob = applicantLayoutView.findViewById(R.id.Duplicatenewiv_dob);
        newiv_dob.setOnClickListener(this);

        districtLayout = applicantLayoutView.findViewById(R.id.districtNameIL);
        rtaCenterLayout = applicantLayoutView.findViewById(R.id.rtaCenterIL);
        districtInputField = applicantLayoutView.findViewById(R.id.etDistrictsTypeChange);
        districtInputField.setOnClickListener(clickListener);
        rtaCenterField = applicantLayoutView.findViewById(R.id.etRtaCenter);
        rtaCenterField.setOnClickListener(clickListener);
        licenseNumberInput = applicantLayoutView.findViewById(R.id.licenceNumberET);
        // With IME_ACTION_DONE, the keyboard shows a done key on the licence number.
        // setOnEditorActionListner then handles that key.
        licenseNumberInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListner(licenseNumberInput);
        duplicateReasonEdit = applicantLayoutView.findViewById(R.id.etDuplicateReason);
        duplicateReasonEdit.setOnClickListener(clickListener);
        trainingDateLayout = applicantLayoutView.findViewById(R.id.trainingDateRL);
        duplicateReasonLayout = applicantLayoutView.findViewById(R.id.duplicateReasonRL);
        trainingDayEdit = applicantLayoutView.findViewById(R.id.trainingDayET);
        trainingDayEdit.setLongClickable(false);
        trainingMonthEdit = applicantLayoutView.findViewById(R.id.trainingMonthET);
        trainingMonthEdit.setLongClickable(false);
        trainingYearEdit = applicantLayoutView.findViewById(R.id.trainingYearET);
        trainingYearEdit.setLongClickable(false);

        addAutoAdvanceWatcher(trainingDayEdit, trainingMonthEdit, 2, appFolio.getString(R.string.p_e_valid_date_training), 1, 31, true);
        addAutoAdvanceWatcher(trainingMonthEdit, trainingYearEdit, 2, appFolio.getString(R.string.p_e_valid_date_training), 1, 12, true);
        // The training year must fall between 1940 and the current year.
        addAutoAdvanceWatcher(trainingYearEdit, null, 4, appFolio.getString(R.string.p_e_valid_date_training), 1940, Calendar.getInstance().get(Calendar.YEAR), true);

        profileImage = captureView.findViewById(R.id.profileImg);
        captureSectionLayout = captureView.findViewById(R.id.llCaptureInner);
        captureArrowImage = captureView.findViewById(R.id.captureArrow);
        // The capture arrow is forced visible here, whatever the layout sets.
        captureArrowImage.setVisibility(View.VISIBLE);
        captureProceedButton = captureView.findViewById(R.id.proceedBtnGlobal);
        captureProceedButton.setOnClickListener(clickListener);

        // The applicant name is prefilled from the stored first name. It is empty when nothing is
        // stored.
        nameField.setText(mApiDao.getString("firstname", ""));

        pictureLabel = captureView.findViewById(R.id.imageUploadTxt);
        // The picture label is shown in red.
        pictureLabel.setTextColor(ContextCompat.getColor(appFolio, R.color.red));

        licenceNumberLayout = applicantLayoutView.findViewById(R.id.licenceNumberIL);
        forgotLicenceNumberText = applicantLayoutView.findViewById(R.id.forgotLicenceNumberTV);
        forgotLicenceNumberText.setOnClickListener(this);
        districtSpinner = applicantLayoutView.findViewById(R.id.districtSpinner);
        rtaCenterSpinner = applicantLayoutView.findViewById(R.id.rtaCenterSpinner);
        // The RTA center spinner is filled from a fixed resource array. The district spinner is
        // not filled here.
        Utils.setSpinnerValues(appFolio, rtaCenterSpinner, getResources().getStringArray(R.array.array_select_llr_rta_centers));
        duplicateReasonSpinner = applicantLayoutView.findViewById(R.id.duplicateReasonSpinner);
        Utils.setSpinnerValues(appFolio, duplicateReasonSpinner, getResources().getStringArray(R.array.array_select_duplicate_reasons));
        applicantContinueButton = applicantLayoutView.findViewById(R.id.btnApplicantDetailsContinue);
        applicantContinueButton.setOnClickListener(this);

        captureButton = captureView.findViewById(R.id.cd_capture);
        captureButton.setOnClickListener(clickListener);
        captureTxtLayout = captureView.findViewById(R.id.captureTxtRL);
        captureTxtLayout.setOnClickListener(clickListener);
        // The default icon is shown while an image loads, when its URI is empty, and when loading
        // fails. Images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead
        // of 4 for ARGB_8888, which halves the bitmap memory and drops the alpha channel.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_icon).showImageForEmptyUri(R.drawable.ic_default_icon).showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader = ImageLoader.getInstance();
        // The shared loader is initialised with the default configuration for the application
        // context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(appFolio));

        relocationView = anchorView.findViewById(R.id.llRelocationDetails);
        relocationLayout = relocationView.findViewById(R.id.llRelocationDetailsInner);
        relocationTxtLayout = relocationView.findViewById(R.id.relocationDetailsTxtRL);
        relocationTxtLayout.setOnClickListener(this);
        relocationArrowImage = relocationView.findViewById(R.id.relocationDetailsViewArrow);
        relocationStateSpinner = relocationView.findViewById(R.id.relocationStateSpinner);
        relocationStateNameEdit = relocationView.findViewById(R.id.relocationStateNameET);
        relocationDistrictLayout = relocationView.findViewById(R.id.relocationDistrictNameIL);
        relocationDistrictSpinner = relocationView.findViewById(R.id.relocationDistrictSpinner);
        relocationDistrictNameEdit = relocationView.findViewById(R.id.relocationDistrictNameET);
        relocationDistrictNameEdit.setOnClickListener(clickListener);

        noOfYearsEdit = relocationView.findViewById(R.id.noOfYearsET);

        noOfYearsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The range check runs only once exactly three characters are entered. A value of
                // one or two digits is never checked by this watcher. With three digits, "150" is
                // cleared with a toast, "100" stays, and "001" parses to 1 and stays.
                if (!TextUtils.isEmpty(noOfYearsEdit.getText().toString().trim()) && noOfYearsEdit.getText().toString().trim().length() == 3) {
                    int noYears = Integer.parseInt(noOfYearsEdit.getText().toString().trim());
                    if (noYears < 1 || noYears > 100) {
                        // Clearing the field calls afterTextChanged again, but the empty text
                        // fails the first condition, so the code does not loop.
                        noOfYearsEdit.setText("");
                        appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_no_of_years_should_be_in_between_1_100));
                    }
                }
            }
        });

        noOfMonthsEdit = relocationView.findViewById(R.id.noOfMonthsET);

        noOfMonthsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The range check runs only once exactly two characters are entered. "12" and "00"
                // are cleared with a toast, "05" stays, and a single "0" is never checked here.
                if (!TextUtils.isEmpty(noOfMonthsEdit.getText().toString().trim()) && noOfMonthsEdit.getText().toString().trim().length() == 2) {
                    int noOfMonths = Integer.parseInt(noOfMonthsEdit.getText().toString().trim());
                    if (noOfMonths < 1 || noOfMonths > 11) {
                        noOfMonthsEdit.setText("");
                        appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_no_of_months_should_be_in_between_1_11));
                    }

                }
            }
        });

        registeringAuthoritySpinner = relocationView.findViewById(R.id.registeringAuthoritySpinner);
        registeringAuthorityEdit = relocationView.findViewById(R.id.registeringAuthorityET);
        registeringAuthorityEdit.setOnClickListener(clickListener);
        relocationButton = relocationView.findViewById(R.id.relocationDetailsContinueButton);
        relocationButton.setOnClickListener(this);

        voterView = anchorView.findViewById(R.id.voterIdDetailsLL);
        voterConsentCheckBox = voterView.findViewById(R.id.voterConsentCheckBox);
        voterIdEdit = voterView.findViewById(R.id.voterIdEdt);
        constituencyInput = voterView.findViewById(R.id.constituencyEdt);

        Button voterDetailsProceedButton = voterView.findViewById(R.id.btnVoterIdDetailsContinue);
        voterDetailsProceedButton.setOnClickListener(this);
        voterDetailsLayout = voterView.findViewById(R.id.llVoterDetailsInner);
        voterArrowImage = voterView.findViewById(R.id.voterIdViewArrow);
        RelativeLayout voterIdTxtLayout = voterView.findViewById(R.id.voterIdTxtRL);
        voterIdTxtLayout.setOnClickListener(clickListener);
        // When the constituency field gains or loses focus, onNameFocusChanged is called.
        constituencyInput.setOnFocusChangeListener((v, hasFocus) -> onNameFocusChanged(v, hasFocus));

        aadhaarIdView = anchorView.findViewById(R.id.aadhaarIdDetailsLL);
        aadhaarIdTitleText = aadhaarIdView.findViewById(R.id.titleAadhaarIdTV);
        aadhaarArrowImageView = aadhaarIdView.findViewById(R.id.aadhaarIdViewArrow);
        aadhaarSectionLayout = aadhaarIdView.findViewById(R.id.llAadhaarDetailsInner);
        aadhaarConsentCheckBox = aadhaarIdView.findViewById(R.id.aadhaarConsentCheckBox);
        aadhaarFormLayout = aadhaarIdView.findViewById(R.id.aadhaarLL);
        aadhaarInput = aadhaarIdView.findViewById(R.id.aadhaarNumberET);
        aadhaarOtpLayout = aadhaarIdView.findViewById(R.id.llenterotp);
        aadhaarNumberLayout = aadhaarIdView.findViewById(R.id.aadhaarNumIL);
        aadhaarOtpButton = aadhaarIdView.findViewById(R.id.tv_send_otp);
        aadhaarNoteText = aadhaarIdView.findViewById(R.id.tv_aadhaarotp_note);
        userAadhaarLayout = aadhaarIdView.findViewById(R.id.userAadhaarIL);
        aadhaarOtpEdit = aadhaarIdView.findViewById(R.id.otpEdiText);
        remainingSecondsText = aadhaarIdView.findViewById(R.id.remainigSecsTV);
        resendOtpText = aadhaarIdView.findViewById(R.id.tv_resend_otp);
        aadhaarVerifyText = aadhaarIdView.findViewById(R.id.tv_confirm_otp);
        aadhaarContinueButton = aadhaarIdView.findViewById(R.id.btnAadhaarIdDetailsContinue);
        aadhaarContinueButton.setOnClickListener(this);

        // The send-OTP and confirm-OTP controls for Aadhaar are handled by the fragment's own
        // click handler.
        aadhaarOtpButton.setOnClickListener(this);
        aadhaarVerifyText.setOnClickListener(this);
        RelativeLayout aadhaarIdTxtLayout = aadhaarIdView.findViewById(R.id.aadhaarIdTxtRL);
        aadhaarIdTxtLayout.setOnClickListener(this);

        newAddressView = anchorView.findViewById(R.id.newAddressDetailsView);
        newAddressTxtLayout = newAddressView.findViewById(R.id.newAddressDetailsTxtRL);
        newAddressTxtLayout.setOnClickListener(this);
        newAddressArrowImage = newAddressView.findViewById(R.id.newAddressDetailsViewArrow);
        newAddressLayout = newAddressView.findViewById(R.id.newAddressDetailsViewInner);
        newAddressDistrictSpinner = newAddressView.findViewById(R.id.newAddressDistrictSpinner);
        TextView mandalNoteTV = newAddressView.findViewById(R.id.mandalNoteTV);
        newAddressDistrictEdit = newAddressView.findViewById(R.id.etNewAddressDistrictTypeChange);
        newAddressDistrictEdit.setOnClickListener(clickListener);
        newAddressMandalSpinner = newAddressView.findViewById(R.id.newAddressMandalSpinner);
        newAddressMandalEdit = newAddressView.findViewById(R.id.etNewAddressMandalTypeChange);
        newAddressMandalEdit.setOnClickListener(clickListener);

        address1Field = newAddressView.findViewById(R.id.address1ET);
        address2Field = newAddressView.findViewById(R.id.address2ET);
        address3Field = newAddressView.findViewById(R.id.address3ET);
        TextView newAddDLNote = newAddressView.findViewById(R.id.newAddressNoteTv);
        // The note is written as HTML in resources. Legacy mode keeps the block-level spacing.
        newAddDLNote.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.change_address_dl_note), HtmlCompat.FROM_HTML_MODE_LEGACY));

        cityField = newAddressView.findViewById(R.id.cityET);
        pinCodeField = newAddressView.findViewById(R.id.pincodeET);
        newAddressButton = newAddressView.findViewById(R.id.newAddressDetailsProceedButton);
        newAddressButton.setOnClickListener(this);
        // The editor action on the pincode, the last address field, goes to onSubmitEditorAction.
        pinCodeField.setOnEditorActionListener((v, actionId, event) -> onSubmitEditorAction(v, actionId, event));
        addressChangeLayout = newAddressView.findViewById(R.id.addressChangedFromLayout);
        ImageView addressChangedIV = newAddressView.findViewById(R.id.addressChangedIV);
        addressChangedIV.setOnClickListener(this);

        addressChangedDayEdit = newAddressView.findViewById(R.id.addressChangedDayET);
        addressChangedDayEdit.setLongClickable(false);
        addressChangedMonthEdit = newAddressView.findViewById(R.id.addressChangedMonthET);
        addressChangedMonthEdit.setLongClickable(false);
        addressChangedYearEdit = newAddressView.findViewById(R.id.addressChangedYearET);
        addressChangedYearEdit.setLongClickable(false);

        addAutoAdvanceWatcher(addressChangedDayEdit, addressChangedMonthEdit, 2, appFolio.getString(R.string.p_e_valid_address_changed_date), 1, 31, false);
        addAutoAdvanceWatcher(addressChangedMonthEdit, addressChangedYearEdit, 2, appFolio.getString(R.string.p_e_valid_address_changed_date), 1, 12, false);
        // The address-changed year must fall between 1900 and the current year.
        addAutoAdvanceWatcher(addressChangedYearEdit, null, 4, appFolio.getString(R.string.p_e_valid_address_changed_date), 1900, Calendar.getInstance().get(Calendar.YEAR), false);

        uploadProofsView = anchorView.findViewById(R.id.uploadProofsView);
        uploadDocContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        // The upload button label is replaced with "proceed" in code.
        uploadDocContinueButton.setText(appFolio.getString(R.string.proceed));
        uploadDocContinueButton.setOnClickListener(this);
        uploadLayout = uploadProofsView.findViewById(R.id.llProofsLayoutInner);
        uploadArrowImageView = uploadProofsView.findViewById(R.id.uploadProofsViewArrow);
        uploadProofsTxtLayout = uploadProofsView.findViewById(R.id.uploadProofsTxtRL);
        uploadProofsTxtLayout.setOnClickListener(this);
        supportingDocsLabel = uploadProofsView.findViewById(R.id.supportingDocsTV);
        supportingDocsLabel.setOnClickListener(this);

        consentView = anchorView.findViewById(R.id.consentView);
        TextView consentTV = consentView.findViewById(R.id.tvConcent);
        // The consent text is written as HTML in resources and is rendered into the text view.
        consentTV.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.rta_fest_consent), HtmlCompat.FROM_HTML_MODE_LEGACY));
        consentCheckBox = consentView.findViewById(R.id.cbConcent);
        consentContinueButton = consentView.findViewById(R.id.consentContinueButton);
        consentContinueButton.setOnClickListener(clickListener);

        signatureDetailsView = anchorView.findViewById(R.id.signatureDetailsView);
        signatureLayout = signatureDetailsView.findViewById(R.id.llSignatureDetailsInner);
        signatureButton = signatureDetailsView.findViewById(R.id.btnSignature);
        signatureButton.setOnClickListener(clickListener);
        signatureContinueButton = signatureDetailsView.findViewById(R.id.btnSignatureContinue);
        signatureContinueButton.setOnClickListener(this);
        signatureImage = signatureDetailsView.findViewById(R.id.ivSignature);
        signatureArrowImageView = signatureDetailsView.findViewById(R.id.signatureViewArrow);
        clickSignatureLabel = signatureDetailsView.findViewById(R.id.tvClickSignature);
        signatureTxtLayout = signatureDetailsView.findViewById(R.id.signatureTxtRL);
        signatureTxtLayout.setOnClickListener(this);

        mobileView = anchorView.findViewById(R.id.mobileNumberView);
        mobileNumberLayout = mobileView.findViewById(R.id.mobileNumberIL);
        mobileEdit = mobileView.findViewById(R.id.etMobileNo);
        sendMobileOtpButton = mobileView.findViewById(R.id.tv_send_otp_mobile);
        sendMobileOtpButton.setOnClickListener(this);
        mobileOtpLayout = mobileView.findViewById(R.id.llenterotp_mobile);
        mobileOtpEdit = mobileView.findViewById(R.id.otpEdiText_mobile);
        mobileResendOtpText = mobileView.findViewById(R.id.tv_resend_otp_mobile);
        // This id matches the Aadhaar section's countdown id, but the lookup is scoped to the
        // mobile view, so it finds the view in the mobile section.
        remainingSecondsMobileText = mobileView.findViewById(R.id.remainigSecsTV);
        mobileResendOtpText.setOnClickListener(this);
        mobileVerifyText = mobileView.findViewById(R.id.tv_confirm_otp_mobile);
        mobileVerifyText.setOnClickListener(this);

        paymentDetailsView = anchorView.findViewById(R.id.paymentDetailsView);
        paymentDetailsLayout = paymentDetailsView.findViewById(R.id.paymentDetailsLayout);
        paymentInnerLayout = paymentDetailsView.findViewById(R.id.llPaymentDetailsInner);
        paymentArrowImageView = paymentDetailsView.findViewById(R.id.paymentDetailsViewArrow);
        RelativeLayout paymentRL = paymentDetailsView.findViewById(R.id.paymentDetailsTxtRL);
        paymentRL.setOnClickListener(this);
        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        // Pick the sub-service code and show only the sections that service needs
        if (getArguments() != null) {
            // Missing ids default to 0, which matches none of the service branches below.
            serviceCode = getArguments().getInt("serviceID", 0);
            subServiceCode = getArguments().getInt("subServiceID", 0);
            serviceName = getArguments().getString("serviceTitle");
            // The sub-service name is a localised string. Every branch below compares it against a
            // resource string in the current locale, so the locale set at the top must already be
            // in effect.
            subServiceName = Utils.getRtaFestSubServiceBasedOnSubServiceId(appFolio, subServiceCode);
            // The flows below tell the sub-services apart by this name.
            serviceName2 = subServiceName;
            // Service 208 is the driving licence group. One sub-service gets its own branch, and
            // every other 208 sub-service shares the hint and forgot text set after the branch.
            if (serviceCode == 208) {
                // subServiceName must not be null here, because equals is called on it directly.
                if (!subServiceName.equals(appFolio.getString(R.string.rod)))
                {
                    if (subServiceName.equals(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                        subService = "DUPLICATE_DL";
                        // The duplicate reason row is shown only for a duplicate driving licence.
                        duplicateReasonLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (subServiceName.equals(appFolio.getString(R.string.iob))) {
                            subService = "BADGE_DL";
                        } else if (subServiceName.equals(appFolio.getString(R.string.sodl))) {
                            subService = "SURRENDER_DL";
                        } else if (subServiceName.equals(appFolio.getString(R.string.history_sheet_dl))) {
                            subService = "HISTORY_DL";
                        } else if (subServiceName.equals(appFolio.getString(R.string.change_address_dl))) {
                            subService = "ADDRESS_CHANGE_DL";
                            // The supporting documents label is shown only for a driving licence
                            // address change.
                            supportingDocsLabel.setVisibility(View.VISIBLE);
                        } else if (subServiceName != null && subServiceName.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                            subService = "HAZARDOUS_DL";
                            // Hazardous goods is the only sub-service that shows the training date
                            // row.
                            trainingDateLayout.setVisibility(View.VISIBLE);
                            noteView.setVisibility(View.VISIBLE);
                            String noteText = appFolio.getString(R.string.note_form1a_hazardous);
                            note1TV.setText(HtmlCompat.fromHtml(noteText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                            note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                        }
                    }
                }else {
                    // A sub-service name matching R.string.rod sets RENEW_DL and shows the Form 1A
                    // note.
                    subService = "RENEW_DL";
                    noteView.setVisibility(View.VISIBLE);
                    String noteText = appFolio.getString(R.string.note_form1a);
                    note1TV.setText(HtmlCompat.fromHtml(noteText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                }
                // These two lines run for every 208 sub-service, after the branch has set its own
                // fields.
                licenceNumberLayout.setHint(appFolio.getString(R.string.drivers_license_number));
                forgotLicenceNumberText.setText(appFolio.getString(R.string.forgot_driving_licence_number));
            } else if (serviceCode == 209) {
                if (subServiceName.equals(appFolio.getString(R.string.nllfell))) {
                    subService = "RENEW_LL";
                    forgotLicenceNumberText.setText(appFolio.getString(R.string.forgot_learner_licence_number));
                    // The learner licence renewal and duplicate flows hide the district and RTA
                    // center inputs.
                    rtaCenterLayout.setVisibility(View.GONE);
                    districtLayout.setVisibility(View.GONE);
                    licenceNumberLayout.setHint(appFolio.getString(R.string.learners_licence_number));
                    noteView.setVisibility(View.VISIBLE);
                    note1TV.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                } else if(subServiceName.equals(appFolio.getString(R.string.duplicate_ll))) {
                    subService = "DUPLICATE_LL";
                    forgotLicenceNumberText.setText(appFolio.getString(R.string.forgot_learner_licence_number));
                    rtaCenterLayout.setVisibility(View.GONE);
                    districtLayout.setVisibility(View.GONE);
                    licenceNumberLayout.setHint(appFolio.getString(R.string.learners_licence_number));
                } else if (subServiceName.equals(appFolio.getString(R.string.nllfedl))) {
                    // LL_EXPIRED_DL and ADD_COV_DL ask for the driving licence number even though
                    // they are learner licence services.
                    subService = "LL_EXPIRED_DL";
                    forgotLicenceNumberText.setText(appFolio.getString(R.string.forgot_driving_licence_number));
                    licenceNumberLayout.setHint(appFolio.getString(R.string.driving_licence_number));
                    noteView.setVisibility(View.VISIBLE);
                    note1TV.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                } else if (subServiceName.equals(appFolio.getString(R.string.nllanvdl))) {
                    subService = "ADD_COV_DL";
                    licenceNumberLayout.setHint(appFolio.getString(R.string.driving_licence_number));
                    forgotLicenceNumberText.setText(appFolio.getString(R.string.forgot_driving_licence_number));
                    noteView.setVisibility(View.VISIBLE);
                    note1TV.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                }
            } else if ((serviceCode == 217 || serviceCode == 218)) {
                vehicleDetailsView.setVisibility(View.VISIBLE);
                applicantLayoutView.setVisibility(View.GONE);
                districtLayout.setVisibility(View.GONE);
                rtaCenterLayout.setVisibility(View.GONE);
                forgotLicenceNumberText.setVisibility(View.GONE);
                licenceNumberLayout.setVisibility(View.GONE);
                // This is the only branch that checks subServiceName for null before comparing it.
                if (subServiceName != null) {
                    if (subServiceName.equals(appFolio.getString(R.string.change_address_rc))) {
                        subService = "ADDRESS_CHANGE_RC";
                        // For an RC address change, the address-changed date row and the linked
                        // mandal note are shown, and the permit section is titled as registration
                        // details.
                        addressChangeLayout.setVisibility(View.VISIBLE);
                        setMandalNoteLink(mandalNoteTV);
                        mandalNoteTV.setVisibility(View.VISIBLE);
                        TextView permitDetailsTV = permitView.findViewById(R.id.titlePermitDetailsTV);
                        permitDetailsTV.setText(appFolio.getString(R.string.registration_details));
                    } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                        subService = "ISSUE_OF_NOC_CC";
                        TextView permitDetailsTV = permitView.findViewById(R.id.titlePermitDetailsTV);
                        permitDetailsTV.setText(appFolio.getString(R.string.registration_details));
                    } else if (subServiceName.equals(appFolio.getString(R.string.renewal_of_permit))) {
                        subService = "RENEWAL_OF_PERMIT";
                    } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_duplicate_permit))) {
                        subService = "DUPLICATE_PERMIT";
                    } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                        subService = "NEW_PERMIT";
                        // New permits show the type-of-permit, route and goods fields.
                        typeOfPermitLayout.setVisibility(View.VISIBLE);
                        routeRequiredLayout.setVisibility(View.VISIBLE);
                        goodsToCarryLayout.setVisibility(View.VISIBLE);
                    } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                        // Temporary permits show the same three fields as new permits plus
                        // purpose, and retitle the permit section.
                        subService = "TEMP_SPEC_PERMIT";
                        TextView permitDetailsTV = permitView.findViewById(R.id.titlePermitDetailsTV);
                        permitDetailsTV.setText(appFolio.getString(R.string.temporary_permit_details));
                        typeOfPermitLayout.setVisibility(View.VISIBLE);
                        routeRequiredLayout.setVisibility(View.VISIBLE);
                        goodsToCarryLayout.setVisibility(View.VISIBLE);
                        purposeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // This builds the prerequisites and description block for the chosen sub-service. It runs
        // for every service, after the visibility choices above.
        appFolio.createPrequisitesAndDescriptionLayout(anchorView, this, subServiceCode, subServiceName, true);

        // District details are fetched for every sub-service except the listed learner licence,
        // permit and RC address change ones. subServiceName must be set by this point, because
        // equals is called on it even when there were no arguments.
        if (!(subServiceName.equals(appFolio.getString(R.string.nllfell)) ||
                subServiceName.equals(appFolio.getString(R.string.duplicate_ll)) ||
                subServiceName.equals(appFolio.getString(R.string.renewal_of_permit)) ||
                subServiceName.equals(appFolio.getString(R.string.change_address_rc)) || subServiceName.equals(appFolio.getString(R.string.issue_of_new_permit)) || subServiceName.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) || subServiceName.equals(appFolio.getString(R.string.issue_of_temporary_permit)))) {
            appFolio.getRtaFestDistrictDetails(this);
        }
        // Other parts of this screen know these views by other names.
        detailsTextField = dayEdit;
        dobMonthEdit = monthEdit;
        dobYearEdit = yearEdit;
        fragmentListener = mListener;
        districtField = districtInputField;
        officeSpinner = rtaCenterSpinner;
        authorityLayout = rtaCenterLayout;
        applicantImage = applicantArrowImage;
        trainingDetailsLayout = trainingDateLayout;
        emailEditText = trainingDayEdit;
        addressEditText = trainingMonthEdit;
        pincodeEditText = trainingYearEdit;
        policyInputLayout = licenceNumberLayout;
        form1Button = applicantContinueButton;
        detailsLayout = duplicateUserDetailLayout;
        addressField = duplicateUserNameEdit;
        aadhaarEditText = duplicateUserAadhaarEdit;
        captureButton2 = assemblySearchButton = assemblyFetchButton = captureButton;
        captureHintText = pictureLabel;
        capturedImageView = profileImage;
        proceedButton = captureProceedButton;
        captureLayout = captureSectionLayout;
        assemblySection = captureTxtLayout;
        captureImage = captureArrowImage;
        aadhaarLayout = aadhaarSectionLayout;
        contentView = anchorView;
        consentView2 = consentView;
        detailsLayout2 = userDetailsLayout;
        headingView = userDetailsTitle;
        nextButton = proceedButtonUser;
        searchResultsLayout = uploadLayout;
        uploadSection = uploadProofsView;
        uploadView = uploadProofsView;
        noUploadView = consentView;
        voterIdView = constituencyContainer = searchSectionView = voterView;
        epicEditText = voterIdEdit;
        assemblyConstNameInput = assembly = constituencyInput;
        applicationNumberInput = relocationStateNameEdit;
        cityEditText = relocationDistrictNameEdit;
        proofTextLayout = relocationDistrictLayout;
        ageEditText = registeringAuthorityEdit;
        nocPeriodYearsField = noOfYearsEdit;
        nocPeriodMonthsInput = noOfMonthsEdit;
        errorContainer = relocationLayout;
        errorIconTwo = relocationArrowImage;
        next = nextButton;
        feeRL = feeSection = paymentDetailsView.findViewById(R.id.paymentDetailsTxtRL);
        consentDeposition = consentView;
        uploadDocsView = uploadProofsView;
        uploadProofsHeader = uploadProofsTxtLayout;
        signatureView = signatureDetailsView;
        signatureSection = signatureHeader = signatureTxtLayout;
        signatureHintText = chargesLabel = clickSignatureLabel;
        captureSignatureButton = chargesButton = signatureButton;
        clearSignatureButton = secondaryButton = signatureContinueButton;
        signatureImageView = signatureImage;
        documentView = mobileView;
        applicantMobileField = mobileNumberInput = mobileEdit;
        mobileOtpInput = mobileOtpEdit;
        submitButton3 = (Button) sendMobileOtpButton;
        mobileNumberText = remainingSecondsMobileText;
        mobileStatusText = mobileResendOtpText;
        applicationView = paymentDetailsView;
        mobileInputLayout = mobileNumberLayout;
        rootView = anchorView;
        applicantView = applicantLayoutView;
        aadhaarOtpView = assemblySectionView = aadhaarIdView;
        consentCheckBox2 = aadhaarConsentCheckBox;
        uidInput = aadhaarInput;
        aadhaarOtpInput = aadhaarOtpEdit;
        updateDetailsView = updateView;
        updateDetailsHeader = updateDetailsTxtLayout;
        updateDetailsArrow = addressImage = updateArrowImageView;
        updateDetailsContinueButton = updateContinueButton;
        ownerLayout = updateDetailsLayout;
        companyNameLayout = updateNameLayout;
        companyNameInput = updateNameEdit;
        representativeLayout = updateSurnameLayout;
        representativeNameInput = updateSurnameEdit;
        applicantDobField = updateDistrictEdit;
        applicantGenderField = updateMandalEdit;
        userDetailsProceedButton = proceedButtonUser;
        userDetailsHeader = userDetailsTxtLayout;
        ownerNameInput = nameField;
        addressProofLabel = uploadProofsView.findViewById(R.id.addressProofTV);
        detailsSection = userDetailsLayout;
        detailsArrowImage = userDetailsArrow;
        applicantFirstNameField = updateNameEdit;
        applicantMiddleNameField = updateSurnameEdit;
        applicantLastNameField = updateDisplayNameEdit;
        migDistrictSpinner = updateDistrictSpinner;
        migMandalSpinner = updateMandalSpinner;
        permitDetailsView = permitView;
        addressLine2EditText = vehicleNoEdit;
        addressInput = vehicleChassisNoEdit;
        chassisSearchButton = vehicleContinueButton;
        vehicleSection = vehicleDetailsTxtLayout;
        ownerSection = applicantLayoutView;
        dobInputLayout2 = applicantNameLayout;
        representativeNameLayout = applicantFatherLayout;
        applicantDetailsHeader = applicantTxtLayout;
        applicantInfoLayout = duplicateUserDetailLayout;
        applicantNameField = duplicateUserNameEdit;
        aadhaarLayout1 = newAddressView;
        newAddressHeader = newAddressTxtLayout;
        newAddressProceedButton = newAddressButton;
        newAddressArrow = newAddressArrowImage;
        districtSpinner2 = newAddressDistrictSpinner;
        mandalSpinner = newAddressMandalSpinner;
        mandalField = newAddressMandalEdit;
        applicationNoEdit = relocationStateNameEdit;
        proofText = relocationDistrictLayout;
        locationLayout = (LinearLayout) relocationView;
        relocationHeader = relocationTxtLayout;
        relocationContinueButton = relocationButton;
        relocationArrow = relocationArrowImage;
        addressChangeDayEdit = addressChangedDayEdit;
        addressChangeMonthEdit = addressChangedMonthEdit;
        addressChangeYearEdit = addressChangedYearEdit;
        this.serviceDetailsView = duplicateUserDetailLayout;
        vehicleLayout = permitView;
        duplicateDDS = duplicatePermitView;
        vehicleDetailsArrow = errorIcon2 = vehicleArrowImage;
        dobInputLayout = typeOfPermitLayout;
        addressInput2 = typeOfPermitEdit;
        districtLayout2 = serviceAreaLayout;
        extraInput1 = serviceAreaEdit;
        permitAreaSpinner = serviceAreaSpinner;
        dist1Layout = district1Layout;
        extraInput2 = district1Edit;
        dist1Spinner = district1Spinner;
        dist2Layout = district2Layout;
        extraInput3 = district2Edit;
        dist2Spinner = district2Spinner;
        codeLayout = routeRequiredLayout;
        codeEdit = routeRequiredEdit;
        detailLayout = goodsToCarryLayout;
        changeDateField = goodsEdit;
        genderInputLayout = noOfTripsLayout;
        ownerEdit = noOfTripsEdit;
        durationLayout = noOfDaysLayout;
        durationEdit = noOfDaysEdit;
        serialLayout = forwardJourneyLayout;
        registrationLayout = returnJourneyLayout;
        registrationEdit = returnJourneyEdit;
        permitFromContainer = permitFromContainerLayout;
        permitToContainer = permitToContainerLayout;
        ownerLayout2 = coordinatorNameLayout;
        ageLayout = coordinatorAgeLayout;
        ageEdit = coordinatorAgeEditText;
        addressLayout = coordinatorFatherLayout;
        addressEdit = coordinatorFatherEdit;
        phoneLayout = coordinatorAddressLayout;
        emailLayout = purposeLayout;
        emailEdit = purposeEdit;
        errorContainer2 = permitDetailsLayout;
        extraEdit = insuranceCompanyDocNoEdit;
        permitFrom = permitValidityFromDayEdit;
        permitValidityFromMonth = permitValidityFromMonthEdit;
        permitValidityFromYear = permitValidityFromYearEdit;
        permitTo = permitValidityToDayEdit;
        permitValidityToMonth = permitValidityToMonthEdit;
        permitValidityToYear = permitValidityToYearEdit;
        extraEdit2 = pucFromDay = pucValidityFromDayEdit;
        pucFromMonth = pucValidityFromMonthEdit;
        pucFromYear = pucValidityFromYearEdit;
        mobileInput = pucToDay = pucValidityToDayEdit;
        pucToMonth = pucValidityToMonthEdit;
        pucToYear = pucValidityToYearEdit;
        insuranceFromDay = insuranceValidityFromDayEdit;
        insuranceFromMonth = insuranceValidityFromMonthEdit;
        insuranceFromYear = insuranceValidityFromYearEdit;
        insuranceToDay = insuranceValidityToDayEdit;
        insuranceToMonth = insuranceValidityToMonthEdit;
        insuranceToYear = insuranceValidityToYearEdit;
        permitDetailsHeader = permitDetailsTxtLayout;
        permitDetailsContinueButton = permitContinueButton;
        duplicatePermitReasonHeader = duplicatePermitTxtLayout;
        chargesSection = signatureTxtLayout;
        dateLayout = permitStateLayout;
        extraInput4 = permitStateEdit;
        addressEdit2 = duplicatePermitReasonEdit;
        containerLayout = duplicatePermitLayout;
        typeOfPermitSpinner = permitTypeSpinner;
        permitFromEdit = permitValidityFromDayEdit;
        permitToEdit = permitValidityToDayEdit;
        aadhaarDetailsLayout = paymentInnerLayout;
        radioLabel = anotherCategoryText;
        statusText = additionalCategoryText;
        checkboxGroupLayout = additionalCategoryLayout;
        additionalCategoryRadioLayout = additionalCategorySection = userDetailsView;
        additionalCategoryImage = userDetailsArrow;
        nameEdit = applicantNameEdit;
        fatherNameEdit = applicantRelationEdit;
        dobEdit = form1DobEdit;
        permanentAddressEdit = perminantAddressEdit;
        consentCheckBox3 = form1ConsentCheckBox;
        // Validating the RTA user runs for every service, each time a new view is built.
        appFolio.validateRtaUsers(this);

        return anchorView;
    }
        private EditText permitValidityFromMonthEdit, permitValidityFromYearEdit, permitValidityToMonthEdit;

        @Override
        public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat inputSdf = new SimpleDateFormat("dd/MM/yyyy");
            Date currentDate = new Date();
            String currentTime = inputSdf.format(currentDate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // DatePicker months are zero-based (January = 0), so one is added before formatting;
            // picking 5 March 2024 arrives as monthOfYear 2 and becomes "05/03/2024".
            int month = monthOfYear + 1;
            String month1 = "" + month;
            String day = "" + dayOfMonth;
            // Month and day are zero-padded to two digits so that every filled field holds a fixed
            // width, such as "07" rather than "7".
            if (month < 10) {
                month1 = "0" + month1;
            }
            if (dayOfMonth < 10) {
                day = "0" + day;
            }
            String formattedDate = day + "/" + month1 + "/" + years;

            try {
                // Today's date goes through the same "dd/MM/yyyy" format and back, so its time of
                // day is dropped and it compares with the picked date at day precision.
                Date firstSelectedDate = sdf.parse(currentTime);
                Date scdSelectedDate = sdf.parse(formattedDate);

                // Birth and training dates are checked against today; other fields get day/month/year filled in
                if (firstSelectedDate != null && scdSelectedDate != null && (this.dateFieldName.equalsIgnoreCase("dob")
                        || this.dateFieldName.equalsIgnoreCase("trainingDate") || this.dateFieldName.equalsIgnoreCase("Duplicatedob"))) {
                    // The picked date is passed first and today second; the formatted string goes
                    // along with them for display or storage.
                    printDifference(scdSelectedDate, firstSelectedDate, formattedDate);
                } else {
                    // The address-change fields are filled only when the details JSON has a
                    // non-null "regvalidfrom"; otherwise the pick is ignored. detailsJson must
                    // already be set here.
                    if (this.dateFieldName.equalsIgnoreCase("addressChangedDate")) {
                        if (detailsJson.has("regvalidfrom") && !detailsJson.isNull("regvalidfrom")) {
                            addressChangeDayEdit.setText(formattedDate.split("/")[0]);
                            addressChangeMonthEdit.setText(formattedDate.split("/")[1]);
                            addressChangeYearEdit.setText(formattedDate.split("/")[2]);
                        }
                    } else {
                        // Unlike the checks above, this switch matches case-sensitively, and a
                        // field name that matches no case leaves every field unchanged.
                        switch (this.dateFieldName) {
                            case "pucValidityFrom":
                                // extraEdit2 receives the day part of the PUC "from" date.
                                extraEdit2.setText(formattedDate.split("/")[0]);
                                pucFromMonth.setText(formattedDate.split("/")[1]);
                                pucFromYear.setText(formattedDate.split("/")[2]);
                                break;
                            case "pucValidityTo":
                                pucToDay.setText(formattedDate.split("/")[0]);
                                pucToMonth.setText(formattedDate.split("/")[1]);
                                pucToYear.setText(formattedDate.split("/")[2]);
                                break;
                            case "permitValidityFrom":
                                permitFromEdit.setText(formattedDate.split("/")[0]);
                                permitValidityFromMonthEdit.setText(formattedDate.split("/")[1]);
                                permitValidityFromYearEdit.setText(formattedDate.split("/")[2]);
                                break;
                            case "permitValidityTo":
                                permitToEdit.setText(formattedDate.split("/")[0]);
                                permitValidityToMonthEdit.setText(formattedDate.split("/")[1]);
                                permitValidityToYearEdit.setText(formattedDate.split("/")[2]);
                                break;
                            case "insuranceValidityFrom":
                                insuranceFromDay.setText(formattedDate.split("/")[0]);
                                insuranceFromMonth.setText(formattedDate.split("/")[1]);
                                insuranceFromYear.setText(formattedDate.split("/")[2]);
                                break;
                            case "insuranceValidityTo":
                                insuranceToDay.setText(formattedDate.split("/")[0]);
                                insuranceToMonth.setText(formattedDate.split("/")[1]);
                                insuranceToYear.setText(formattedDate.split("/")[2]);
                                break;
                        }
                    }
                }
            } catch (ParseException e) {
                TraceUtils.logException(e);
            }
        }

        @Override
        public void onError(String error, int requestType) {
            try {
                // Request types 501 and 502 show the error through showResDescMsg; every other
                // type shows it as a toast.
                if (requestType == 501 || requestType == 502) {

                    appFolio.showResDescMsg(error, true);
                } else {
                    appFolio.showToast(appFolio, error);
                }
            }catch (Exception e){
                TraceUtils.logException(e);
            }
        }
    private String signatureId = "";
    /** Only the exact "N" (any case) skips the update-details section; any other value shows it. */
    private String legacyMigFlag = "N";
    private EditText addressLine1EditText;
    private Button assemblySearchButton, assemblyFetchButton;
    private Button proceedButton;
    private int popupShownCount = 0;
    private LinearLayout extraDetailsLayout;
    private RelativeLayout signatureSection;
    private RelativeLayout chargesSection;
    private View searchSectionView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFinish(Object o, int requestCode) {
        // A null result is ignored. Every other result is parsed as JSON, and a parse failure
        // falls through to the catch below.
        if (o == null) return;
        try {
            JSONObject jo = new JSONObject(o.toString());
            if (requestCode == 501) {
                // Only a failure is acted on: the block is logged under serviceName and the
                // message is shown with the flag set to true. A success response needs no handling
                // here.
                if (!"000".equalsIgnoreCase(jo.optString("resCode"))) {
                    Utils.logServiceBlockToFirebase(appFolio, serviceName);
                    appFolio.showResDescMsg(jo, "resDesc", true);
                }
            } else if (requestCode == 370) {
                TraceUtils.logE(logTag, "Send OTP: " + o);
                if (!"000".equalsIgnoreCase(jo.optString("resCode"))) {
                    appFolio.showResDescMsg(jo, "resDesc");
                    return;
                }
                // The send OTP response is kept in paymentData, which the verify step can refer
                // to.
                paymentData = jo;
                Toast.makeText(getContext(), "OTP has sent to your Aadhaar registered mobile number.Please enter 6 digit OTP here to perform KYC authentication ", Toast.LENGTH_LONG).show();

                // After a successful send, the Aadhaar number, send button and consent checkbox
                // are locked so the number cannot change while an OTP is pending.
                aadhaarInput.setEnabled(false);
                aadhaarOtpButton.setEnabled(false);
                aadhaarOtpButton.setBackgroundColor(appFolio.getColor(R.color.grey));
                aadhaarOtpButton.setText("OTP Sent");
                consentCheckBox2.setEnabled(false);
                aadhaarOtpLayout.setVisibility(View.VISIBLE);
                aadhaarOtpEdit.requestFocus();
                showKeyboard(aadhaarOtpEdit);
            } else if (requestCode == 369) {
                TraceUtils.logE(logTag, "Verify OTP: " + o);
                if (!"000".equalsIgnoreCase(jo.optString("resCode"))) {
                    appFolio.showResDescMsg(jo, "resDesc");
                    return;
                }
                aadhaarData = jo;
                // The return value is discarded, and getJSONObject throws if decodedData is
                // missing. That skips the UI updates that follow.
                Utils.getString(jo.getJSONObject("decodedData"), "aadhaarnumber");
                Toast.makeText(getContext(), "OTP Verified Successfully! Click on Proceed button to process further", Toast.LENGTH_LONG).show();
                consentCheckBox2.setEnabled(false);

                aadhaarInput.setEnabled(false);
                aadhaarVerifyText.setEnabled(false);
                aadhaarVerifyText.setBackgroundColor(appFolio.getColor(R.color.grey));
                aadhaarVerifyText.setText("Verified");
                aadhaarOtpButton.setText("Verified");
                aadhaarOtpEdit.setEnabled(false);
                aadhaarOtpLayout.setVisibility(View.GONE);
                proceedButton.setVisibility(View.VISIBLE);
            } else if (requestCode == 502) {
                TraceUtils.logE(logTag, "District list: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    districtList2 = jo.optJSONArray("districts");
                    List<String> districtNames = Utils.getStringListFromJson(districtList2, "name");
                    // A prompt entry is inserted at index 0, so spinner position n maps to
                    // districtList2 index n-1. The mandal and office spinners below follow the
                    // same offset.
                    districtNames.add(0, appFolio.getString(R.string.select_district));
                    Utils.setSpinnerValues(appFolio, districtSpinner, districtNames);
                    Utils.setSpinnerValues(appFolio, relocationDistrictSpinner, districtNames);
                    // the new address of a licence is in one of the same districts (districtList2)
                    Utils.setSpinnerValues(appFolio, districtSpinner2, districtNames);
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 504) {
                TraceUtils.logE(logTag, "Mandal list: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    mandalList2 = jo.optJSONArray("mandals");
                    List<String> mandalNames = Utils.getStringListFromJson(mandalList2, "name");
                    mandalNames.add(0, appFolio.getString(R.string.select_mandal));
                    Utils.setSpinnerValues(appFolio, mandalSpinner, mandalNames);
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 123) {
                TraceUtils.logE(logTag, "RTA Centers list: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    officeList = jo.optJSONArray("offices");
                    List<String> officeNames = Utils.getStringListFromJson(officeList, "name");
                    // The office spinner's first row is the licensing authority prompt, so office
                    // index = spinner position - 1.
                    officeNames.add(0, appFolio.getString(R.string.district_licensing_authority));
                    Utils.setSpinnerValues(appFolio, officeSpinner, officeNames);
                    Utils.setSpinnerValues(appFolio, registeringAuthoritySpinner, officeNames);
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 1002) {
                TraceUtils.logE("Ref Response",o.toString());
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    details2 = detailsJson = jo;
                    // legacyMigFlag changes only when the response carries a non-null, non-empty
                    // value, so an absent key keeps the previous flag, which starts as "N".
                    if (detailsJson.has("legacymig") && !detailsJson.isNull("legacymig") && !TextUtils.isEmpty(detailsJson.optString("legacymig"))) {
                        legacyMigFlag = detailsJson.optString("legacymig");
                    }

                    // Insurance companies
                    if(detailsJson.has("inscompid") && !detailsJson.isNull("inscompid") && detailsJson.has("inscompdesc") && !detailsJson.isNull("inscompdesc")) {
                        // Each id array is paired with its description array by index, and the
                        // loop length comes from the id array. A description array shorter than
                        // its id array makes get(i) throw into the outer catch.
                        for (int i = 0; i < detailsJson.getJSONArray("inscompid").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("inscompdesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("inscompid").get(i));
                            // insuranceCompanies and the other final lists are only ever appended
                            // to and never cleared. A second 1002 or 702 response therefore adds
                            // its entries after the earlier ones.
                            insuranceCompanies.put(jo1);
                        }
                    }

                    // Permit types
                    if(detailsJson.has("permittype") && !detailsJson.isNull("permittype") && detailsJson.has("permitdesc") && !detailsJson.isNull("permitdesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("permittype").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("permitdesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("permittype").get(i));
                            permitTypes.put(jo1);
                        }
                    }

                    // Service areas
                    if(detailsJson.has("serviceareacd") && !detailsJson.isNull("serviceareacd") && detailsJson.has("serviceareadesc") && !detailsJson.isNull("serviceareadesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("serviceareacd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("serviceareadesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("serviceareacd").get(i));
                            permitAreaList.put(jo1);
                        }
                    }

                    // District 1
                    if(detailsJson.has("dist1cd") && !detailsJson.isNull("dist1cd") && detailsJson.has("dist1desc") && !detailsJson.isNull("dist1desc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("dist1cd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("dist1desc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("dist1cd").get(i));
                            district1List.put(jo1);
                        }
                    }

                    // District 2
                    if(detailsJson.has("dist2cd") && !detailsJson.isNull("dist2cd") && detailsJson.has("dist2desc") && !detailsJson.isNull("dist2desc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("dist2cd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("dist2desc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("dist2cd").get(i));
                            district2List.put(jo1);
                        }
                    }

                    // Routes
                    if(detailsJson.has("routeidforrenewalpermit") && !detailsJson.isNull("routeidforrenewalpermit") && detailsJson.has("routedescriptionforrenewalpermit") && !detailsJson.isNull("routedescriptionforrenewalpermit")) {
                        for (int i = 0; i < detailsJson.getJSONArray("routeidforrenewalpermit").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("routedescriptionforrenewalpermit").get(i));
                            jo1.put("id", detailsJson.getJSONArray("routeidforrenewalpermit").get(i));
                            routes.put(jo1);
                        }
                    }

                    // Goods
                    if(detailsJson.has("goodid") && !detailsJson.isNull("goodid") && detailsJson.has("goodsdescription") && !detailsJson.isNull("goodsdescription")) {
                        for (int i = 0; i < detailsJson.getJSONArray("goodid").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("goodsdescription").get(i));
                            jo1.put("id", detailsJson.getJSONArray("goodid").get(i));
                            goods.put(jo1);
                        }
                    }

                    // Purpose
                    if(detailsJson.has("purpose") && !detailsJson.isNull("purpose") ) {
                        // Purpose entries carry only "name", with no id, because the response has
                        // no matching code array.
                        for (int i = 0; i < detailsJson.getJSONArray("purpose").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("purpose").get(i));
                            purposeArray.put(jo1);
                        }
                    }

                    // District list
                    if(detailsJson.has("distcdlist") && !detailsJson.isNull("distcdlist") && detailsJson.has("distdicriptionlist") && !detailsJson.isNull("distdicriptionlist")) {
                        // districtList2 and mandalList2 use the keys "distdicriptionlist" and
                        // "mondalcdlist"/"mondaldecriptionlist", while districtList and mandalList
                        // below use "distdescriptionlist" and "mandalcdlist". The two pairs are
                        // filled from different keys even though both district lists read the same
                        // "distcdlist" codes.
                        districtList2 = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("distcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("distdicriptionlist").get(i));
                            // Entries here are keyed "code" rather than "id", unlike the permit
                            // and route lists above.
                            jo1.put("code", detailsJson.getJSONArray("distcdlist").get(i));
                            districtList2.put(jo1);
                        }
                    }

                    // Mandal list
                    if(detailsJson.has("mondalcdlist") && !detailsJson.isNull("mondalcdlist") && detailsJson.has("mondaldecriptionlist") && !detailsJson.isNull("mondaldecriptionlist")) {
                        mandalList2 = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("mondalcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("mondaldecriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("mondalcdlist").get(i));
                            mandalList2.put(jo1);
                        }
                    }

                    // District
                    if (detailsJson.has("distcdlist") && !detailsJson.isNull("distcdlist") && detailsJson.has("distdescriptionlist") && !detailsJson.isNull("distdescriptionlist")) {
                        // This reuses the same "distcdlist" codes as districtList2 but takes its
                        // names from "distdescriptionlist". Each list is rebuilt from scratch
                        // rather than appended to.
                        districtList = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("distcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("distdescriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("distcdlist").get(i));
                            districtList.put(jo1);
                        }
                    }

                    // Mandal
                    if (detailsJson.has("mandalcdlist") && !detailsJson.isNull("mandalcdlist") && detailsJson.has("mandaldescriptionlist") && !detailsJson.isNull("mandaldescriptionlist")) {
                        mandalList = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("mandalcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("mandaldescriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("mandalcdlist").get(i));
                            mandalList.put(jo1);
                        }
                    }

                    if (serviceCode == 208) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        toggleSection(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        // These lookups use the strict getters, so a missing vehicledetail,
                        // address or comparedphoto throws into the outer catch. When that happens
                        // showSuccessPopup is never reached, even though the views have already
                        // been updated.
                        vehicleId = detailsJson.getJSONObject("vehicledetail").getString("vehicleid");
                        address = detailsJson.getString("address");
                        comparedPhoto = detailsJson.getString("comparedphoto");
                        showSuccessPopup();
                    } else if (serviceCode == 209) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        toggleSection(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        // For service 209 the vehicle id field holds the existing vehicle class
                        // from "existingvechileclass", not a vehicle id.
                        vehicleId = detailsJson.getString("existingvechileclass");
                        comparedPhoto = detailsJson.getString("comparedphoto");
                        showSuccessPopup();
                    } else if (serviceCode == 217) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        toggleSection(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        // For service 217, nocStateCd keeps the state code for the later NOC flow.
                        nocStateCd = detailsJson.getString("statecode");
                        comparedPhoto = detailsJson.getString("comparedphoto");
                        showSuccessPopup();
                    } else if(serviceCode == 218||detailsJson.optString("errorcode").equals("0")||detailsJson.optString("errorcode").equals("")) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        toggleSection(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        showSuccessPopup();
                    }
                    else {
                        showConfirmDialog(appFolio.getResDescMsg(jo, "resDesc"));
                    }
                } else {
                    // Any existing message dialog is removed first, so only one "msgDetailDialog"
                    // is shown at a time.
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(jo, "resDesc"));
                    FragmentManager fm = appFolio.getSupportFragmentManager();
                    dialog.show(fm, "msgDetailDialog");
                }
            } else if (requestCode == 702) {
                TraceUtils.logE("Ref Response",o.toString());
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    details2 = detailsJson = jo;
                    if (detailsJson.has("legacymig") && !detailsJson.isNull("legacymig") && !TextUtils.isEmpty(detailsJson.optString("legacymig"))) {
                        legacyMigFlag = detailsJson.optString("legacymig");
                    }

                    // Insurance companies
                    if(detailsJson.has("inscompid") && !detailsJson.isNull("inscompid") && detailsJson.has("inscompdesc") && !detailsJson.isNull("inscompdesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("inscompid").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("inscompdesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("inscompid").get(i));
                            insuranceCompanies.put(jo1);
                        }
                    }

                    // Permit types
                    if(detailsJson.has("permittype") && !detailsJson.isNull("permittype") && detailsJson.has("permitdesc") && !detailsJson.isNull("permitdesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("permittype").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("permitdesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("permittype").get(i));
                            permitTypes.put(jo1);
                        }
                    }

                    // Service areas
                    if(detailsJson.has("serviceareacd") && !detailsJson.isNull("serviceareacd") && detailsJson.has("serviceareadesc") && !detailsJson.isNull("serviceareadesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("serviceareacd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("serviceareadesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("serviceareacd").get(i));
                            permitAreaList.put(jo1);
                        }
                    }

                    // District 1
                    if(detailsJson.has("dist1cd") && !detailsJson.isNull("dist1cd") && detailsJson.has("dist1desc") && !detailsJson.isNull("dist1desc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("dist1cd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("dist1desc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("dist1cd").get(i));
                            district1List.put(jo1);
                        }
                    }

                    // District 2
                    if(detailsJson.has("dist2cd") && !detailsJson.isNull("dist2cd") && detailsJson.has("dist2desc") && !detailsJson.isNull("dist2desc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("dist2cd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("dist2desc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("dist2cd").get(i));
                            district2List.put(jo1);
                        }
                    }

                    // Routes
                    if(detailsJson.has("routeidforrenewalpermit") && !detailsJson.isNull("routeidforrenewalpermit") && detailsJson.has("routedescriptionforrenewalpermit") && !detailsJson.isNull("routedescriptionforrenewalpermit")) {
                        for (int i = 0; i < detailsJson.getJSONArray("routeidforrenewalpermit").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("routedescriptionforrenewalpermit").get(i));
                            jo1.put("id", detailsJson.getJSONArray("routeidforrenewalpermit").get(i));
                            routes.put(jo1);
                        }
                    }

                    // Goods
                    if(detailsJson.has("goodid") && !detailsJson.isNull("goodid") && detailsJson.has("goodsdescription") && !detailsJson.isNull("goodsdescription")) {
                        for (int i = 0; i < detailsJson.getJSONArray("goodid").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("goodsdescription").get(i));
                            jo1.put("id", detailsJson.getJSONArray("goodid").get(i));
                            goods.put(jo1);
                        }
                    }

                    // Purpose
                    if(detailsJson.has("purpose") && !detailsJson.isNull("purpose") ) {
                        for (int i = 0; i < detailsJson.getJSONArray("purpose").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("purpose").get(i));
                            purposeArray.put(jo1);
                        }
                    }

                    // District list
                    if(detailsJson.has("distcdlist") && !detailsJson.isNull("distcdlist") && detailsJson.has("distdicriptionlist") && !detailsJson.isNull("distdicriptionlist")) {
                        districtList2 = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("distcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("distdicriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("distcdlist").get(i));
                            districtList2.put(jo1);
                        }
                    }

                    // Mandal list
                    if(detailsJson.has("mondalcdlist") && !detailsJson.isNull("mondalcdlist") && detailsJson.has("mondaldecriptionlist") && !detailsJson.isNull("mondaldecriptionlist")) {
                        mandalList2 = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("mondalcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("mondaldecriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("mondalcdlist").get(i));
                            mandalList2.put(jo1);
                        }
                    }

                    // District
                    if (detailsJson.has("distcdlist") && !detailsJson.isNull("distcdlist") && detailsJson.has("distdescriptionlist") && !detailsJson.isNull("distdescriptionlist")) {
                        districtList = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("distcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("distdescriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("distcdlist").get(i));
                            districtList.put(jo1);
                        }
                    }

                    // Mandal
                    if (detailsJson.has("mandalcdlist") && !detailsJson.isNull("mandalcdlist") && detailsJson.has("mandaldescriptionlist") && !detailsJson.isNull("mandaldescriptionlist")) {
                        mandalList = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("mandalcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("mandaldescriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("mandalcdlist").get(i));
                            mandalList.put(jo1);
                        }
                    }

                    // Services 208, 217 and 218 all read vehicledetail.vehicleid, address and
                    // comparedphoto here. getJSONObject and getString throw if any of them is
                    // missing, and the catch at the bottom then drops the rest of this handler.
                    if (serviceCode == 208||serviceCode ==217 ||serviceCode==218) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        toggleSection(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        vehicleId = detailsJson.getJSONObject("vehicledetail").getString("vehicleid");
                        address = detailsJson.getString("address");
                        comparedPhoto = detailsJson.getString("comparedphoto");
                        showSuccessPopup();
                    }
                    else if(serviceCode == 209||detailsJson.optString("errorcode").equals("0")||detailsJson.optString("errorcode").equals("")) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        toggleSection(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        showSuccessPopup();
                    }
                    else {
                        showConfirmDialog(appFolio.getResDescMsg(jo, "resDesc"));
                    }
                } else {
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(jo, "resDesc"));
                    FragmentManager fm = appFolio.getSupportFragmentManager();
                    dialog.show(fm, "msgDetailDialog");
                }
            }else if (requestCode == 1003) {

                TraceUtils.logE(logTag, "Licence Learner Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {

                    // A success resCode can still carry failed_count_exceeded. In that case a
                    // fresh session id is generated and the form is left untouched.
                    if (jo.optBoolean("failed_count_exceeded")) {
                        sessionId = appFolio.generateSessionId();
                        appFolio.showResDescMsg(jo.optString("resDesc"), true);

                    }else {
                        // The form is cleared before the new lookup values are written, so fields
                        // from an earlier lookup do not survive into this one.
                        clearFormFields();

                        // requiredVehicleId is expected to be "Y" or "N". Any other value,
                        // including a missing one (an empty string), skips both Aadhaar and name
                        // branches below, leaving the cleared fields as they are.
                        epicEnabled = jo.optString("requiredVehicleId");
                        sessionId2 = jo.optString("requestId");

                        if (jo.has("legacymig") && !jo.isNull("legacymig") && !TextUtils.isEmpty(jo.optString("legacymig"))) {
                            legacyMigFlag = jo.optString("legacymig");
                        }

                        form1Button.setVisibility(View.GONE);
                        pictureLabel.setVisibility(View.GONE);
                        detailsLayout.setVisibility(View.VISIBLE);

                        String date = jo.optString("dob");
                        String name = jo.optString("name");
                        String genderValue = jo.optString("gender");
                        String adhar = jo.optString("aadhaarNo");

                        if (epicEnabled.equalsIgnoreCase("Y")) {
                            // When requiredVehicleId is "Y", an Aadhaar number given as empty,
                            // "NA" or the literal text "null" stops the flow with a message. A
                            // real number is filled in and locked.
                            if (adhar.equalsIgnoreCase("NA") || adhar.isEmpty() || adhar.equalsIgnoreCase("null")) {
                                appFolio.showResDescMsg("Please visit the respective RTA office", true);

                            } else {
                                // The Aadhaar number and name are copied together, and only when
                                // the name is usable. A response with an Aadhaar number but no
                                // usable name leaves both fields blank.
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                    aadhaarEditText.setEnabled(false);
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            }
                        } else if (epicEnabled.equalsIgnoreCase("N")) {
                            // When requiredVehicleId is "N", the Aadhaar field stays editable
                            // whether or not the server supplied a number.
                            if (adhar.isEmpty() || adhar.equalsIgnoreCase("NA") || adhar.equalsIgnoreCase("null")) {
                                aadhaarEditText.setEnabled(true);
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            } else {
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                    aadhaarEditText.setEnabled(true);
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            }
                        }

                    }

                } else {
                    // A failed lookup also regenerates the session id, so the next attempt does
                    // not reuse the old one.
                    sessionId = appFolio.generateSessionId();
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 1998) {

                TraceUtils.logE(logTag, "Licence Learner Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {

                    if (jo.optBoolean("failed_count_exceeded")) {
                        sessionId = appFolio.generateSessionId();
                        appFolio.showResDescMsg(jo.optString("resDesc"), true);

                    }else {
                        clearFormFields();

                        epicEnabled = jo.optString("requiredVehicleId");
                        sessionId2 = jo.optString("requestId");

                        if (jo.has("legacymig") && !jo.isNull("legacymig") && !TextUtils.isEmpty(jo.optString("legacymig"))) {
                            legacyMigFlag = jo.optString("legacymig");
                        }

                        form1Button.setVisibility(View.GONE);
                        pictureLabel.setVisibility(View.GONE);
                        detailsLayout.setVisibility(View.VISIBLE);

                        String date = jo.optString("dob");
                        String name = jo.optString("name");
                        String genderValue = jo.optString("gender");
                        String adhar = jo.optString("aadhaarNo");

                        if (epicEnabled.equalsIgnoreCase("Y")) {
                            if (adhar.equalsIgnoreCase("NA") || adhar.isEmpty() || adhar.equalsIgnoreCase("null")) {
                                appFolio.showResDescMsg("Please visit the respective RTA office", true);

                            } else {
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                    aadhaarEditText.setEnabled(false);
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            }
                        } else if (epicEnabled.equalsIgnoreCase("N")) {
                            if (adhar.isEmpty() || adhar.equalsIgnoreCase("NA") || adhar.equalsIgnoreCase("null")) {
                                aadhaarEditText.setEnabled(true);
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            } else {
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                    aadhaarEditText.setEnabled(true);
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            }
                        }

                    }

                } else {
                    sessionId = appFolio.generateSessionId();
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 7010) {

                TraceUtils.logE(logTag, "Licence Learner Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {

                    clearFormFields();

                    epicEnabled = jo.optString("requiredVehicleId");
                    sessionId2 = jo.optString("requestId");

                    if (jo.has("legacymig") && !jo.isNull("legacymig") && !TextUtils.isEmpty(jo.optString("legacymig"))) {
                        legacyMigFlag = jo.optString("legacymig");
                    }

                    form1Button.setVisibility(View.GONE);
                    pictureLabel.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.VISIBLE);

                    String date = jo.optString("dob");
                    String name = jo.optString("name");
                    String genderValue = jo.optString("gender");
                    String adhar = jo.optString("aadhaarNo");

                    if (epicEnabled.equalsIgnoreCase("Y")) {
                        if (adhar.equalsIgnoreCase("NA") || adhar.isEmpty() || adhar.equalsIgnoreCase("null")) {
                            appFolio.showResDescMsg("Please visit the respective RTA office", true);

                        } else {
                            if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                            } else {
                                aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                aadhaarEditText.setEnabled(false);
                                addressField.setText(name);
                            }
                            addressField.setEnabled(true);
                        }
                    } else if (epicEnabled.equalsIgnoreCase("N")) {
                        if (adhar.isEmpty() || adhar.equalsIgnoreCase("NA") || adhar.equalsIgnoreCase("null")) {
                            aadhaarEditText.setEnabled(true);
                            if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                            } else {
                                addressField.setText(name);
                            }
                            addressField.setEnabled(true);
                        } else {
                            if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                            } else {
                                aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                aadhaarEditText.setEnabled(true);
                                addressField.setText(name);
                            }
                            addressField.setEnabled(true);
                        }
                    }

                } else {
                    sessionId = appFolio.generateSessionId();
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 701) {

                TraceUtils.logE(logTag, "State Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    // getString throws if dgMatchStatus is missing. A success resCode without it
                    // lands in the outer catch and shows nothing.
                    dgMatchStatus = jo.getString("dgMatchStatus");
                    // The match check ignores case, so "matched" and "MATCHED" also open the
                    // capture view.
                    if (dgMatchStatus.equalsIgnoreCase("Matched")) {
                        captureView.setVisibility(View.VISIBLE);
                        toggleSection(applicantLayout,applicantImage,false, null,"",false);
                    } else {
                        popupShownCount++;
                        // The custom popup appears only on the first failed demographic match.
                        // Every later failure shows the server's resDesc instead, because
                        // popupShownCount keeps growing for the life of this fragment.
                        if (popupShownCount == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            View popupView = getLayoutInflater().inflate(R.layout.popup, null);
                            builder.setView(popupView);
                            final AlertDialog alertDialog = builder.create();

                            CustomTextView okButton = popupView.findViewById(R.id.okButton);
                            TextView textViewPopupText = popupView.findViewById(R.id.textViewPopupText);
                            textViewPopupText.setText("Demographic Data Did Not Match. Please Enter Your Name and Gender as per Aadhaar");

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        }else {
                            appFolio.showResDescMsg(jo, "resDesc", true, false);
                        }

                    }
                } else {
                    // A non-success resCode goes through the same first-time-only popup as a "Not
                    // Matched" status, so both failure paths increment the same counter.
                    popupShownCount++;
                    if (popupShownCount == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        View popupView = getLayoutInflater().inflate(R.layout.popup, null);
                        builder.setView(popupView);
                        final AlertDialog alertDialog = builder.create();

                        CustomTextView okButton = popupView.findViewById(R.id.okButton);
                        TextView textViewPopupText = popupView.findViewById(R.id.textViewPopupText);
                        textViewPopupText.setText("Demographic Data Did Not Match. Please Enter Your Name and Gender as per Aadhaar");

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    }else {
                        appFolio.showResDescMsg(jo, "resDesc", true, false);
                    }
                }
            }
            else if (requestCode == 1008) {

                TraceUtils.logE(logTag, "State Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    relocationStates = jo.optJSONArray("statecodes");
                    contentView.setVisibility(View.VISIBLE);
                    List<String> districtNames = Utils.getStringListFromJson(relocationStates, "name");
                    // The state list gets a "state" prompt at index 0, so relocationStates index =
                    // spinner position - 1.
                    districtNames.add(0, appFolio.getString(R.string.state));
                    Utils.setSpinnerValues(appFolio, relocationStateSpinner, districtNames);
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 1010) {

                TraceUtils.logE(logTag, "State Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    signatureButton.setVisibility(View.GONE);
                    // Collapsing the signature section happens before the next section is
                    // revealed.
                    signatureSection.callOnClick();
                    // signatureId is stored from "id", and optString leaves it empty if the key is
                    // missing.
                    signatureId = jo.optString("id");
                    // Show the upload section only when documents other than the signature are pending
                    boolean hasOtherUploads = GOTServicesApplication.uploadKeyLabels.containsKey("usersignature") && GOTServicesApplication.uploadKeyLabels.size() > 1
                            || !GOTServicesApplication.uploadKeyLabels.containsKey("usersignature") && GOTServicesApplication.uploadKeyLabels.size() > 0;
                    (hasOtherUploads ? uploadSection : consentView2).setVisibility(View.VISIBLE);
                    updateSignatureState();
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }else if (requestCode == 1009) {

                TraceUtils.logE(logTag, "Police Noc Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    // Success here moves straight on to the vehicle lookup with service id "42".
                    fetchVehicleDetails("42");

                } else if(jo.optString("resCode").equalsIgnoreCase("111")||jo.optString("resCode").equalsIgnoreCase("222")) {
                    OkCancelMessageDialog dialog = OkCancelMessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(jo, "resDesc"),appFolio.getString(R.string.clickhere),appFolio.getString(R.string.close),false);
                    dialog.setCallback(this);
                    dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                }
                else {
                    // The second argument is true only for codes 333 and 444. Every other failure
                    // code shows the message with false.
                    appFolio.showResDescMsg(jo.optString("resDesc"), jo.optString("resCode").equalsIgnoreCase("333")||jo.optString("resCode").equalsIgnoreCase("444"));
                }
            }
            else if (requestCode == 1004) {

                TraceUtils.logE(logTag, "Search Licence Learner Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    JSONArray response = jo.optJSONArray("data");
                    openLicenceSearch(appFolio.getString(R.string.search_details), response);


                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 1007) {

                TraceUtils.logE(logTag, "ServiceCharges: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {

                    // For the two learner licence services, the fee data is stored inside
                    // detailsJson under "feedetail". detailsJson must already be set by an earlier
                    // 1002 or 702 response, or put() fails into the catch.
                    if(serviceName2.equals(appFolio.getString(R.string.nllfell))||serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                        nextButton.setVisibility(View.GONE);
                        feeSection.callOnClick();
                        detailsJson.put("feedetail",jo.getJSONObject("data"));
                        // The Form 1 / Form 1A uploads are queued only before an application
                        // number exists. Once applicationView is shown, only the pending fields
                        // and charges are refreshed.
                        if (applicationView.getVisibility() != View.VISIBLE) {
                            if (jo.getJSONObject("data").optString("form1").equalsIgnoreCase("Y") || jo.getJSONObject("data").optString("form1a").equalsIgnoreCase("Y")) {
                                // Form 1A is queued directly under the key "form1a" with service
                                // "RTAFEST", once: the fee answer that the signature's Continue asks
                                // for again keeps the Form 1A already attached. The fee answer is
                                // handed to showForm1Details whenever "form1" exists, whatever its value.
                                if (jo.getJSONObject("data").has("form1a") && jo.getJSONObject("data").optString("form1a").equalsIgnoreCase("Y") && !GOTServicesApplication.uploadKeyLabels.containsKey("form1a")) {
                                    UploadFile file = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                                    file.setSERVICE("RTAFEST");
                                    GOTServicesApplication.uploadKeyLabels.put("form1a", file);
                                }
                                if (jo.getJSONObject("data").has("form1")) {
                                    showForm1Details(jo.getJSONObject("data"));
                                }
                            } else {
                                // When neither form is required, the flow skips uploads and goes
                                // straight to consent.
                                consentView2.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            resetPendingFields(View.VISIBLE);
                            displayFeeDetails();
                        }

                    }
                    else {
                        chargesSection.callOnClick();
                        chargesLabel.setVisibility(View.GONE);
                        chargesButton.setVisibility(View.GONE);
                        documentView.setVisibility(View.VISIBLE);
                        resetPendingFields(View.GONE);

                        // The permit services read their fees from "items", while every other
                        // service reads them from "data".
                        if(serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) ||serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit))||serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))||serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                            feeDetails = jo.optJSONArray("items");
                        } else {
                            feeDetails = jo.optJSONArray("data");

                        }
                        displayFeeDetails();
                    }
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 7143) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    // getString throws when applicationNumber is missing, so a success response
                    // without it never shows applicationView.
                    applicationNumber = jsonObject.getString("applicationNumber");
                    applicationView.setVisibility(View.VISIBLE);

                    // After submission, the RC address change and RC certified copy services take
                    // fees from "items" and the rest from "data". feeDetails is read from jo,
                    // which holds the same content as jsonObject.
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))  || serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc) )) {
                        feeDetails = jo.optJSONArray("items");
                    } else {
                        feeDetails = jo.optJSONArray("data");

                    }
                    showFeeDetails();
                } else {
                    appFolio.showResDescMsg(jsonObject, "resDesc", true, false);
                }
            }else if (requestCode == 703) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    applicationNumber = jsonObject.getString("applicationNumber");
                    applicationView.setVisibility(View.VISIBLE);
                    showFeeDetails();
                } else {
                    appFolio.showResDescMsg(jsonObject, "resDesc", true, false);
                }
            }
            else if (requestCode == 704) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    applicationNumber = jsonObject.getString("applicationNumber");
                    applicationView.setVisibility(View.VISIBLE);
                    showFeeDetails();
                } else {
                    appFolio.showResDescMsg(jsonObject, "resDesc", true, false);
                }
            } else if (requestCode == 1005) {

                TraceUtils.logE(logTag, "Liveness Details: " + o);
                // txnstatus SUCCESS with status "0" still counts as a failed liveness check and
                // offers to edit the image.
                if ("SUCCESS".equalsIgnoreCase(jo.optString("txnstatus"))) {
                    if(jo.optString("status").equals("0")) {
                        MessageDialog.newInstance(appFolio.getString(R.string.message), "", jo.optString("errdesc"),true,appFolio.getString(R.string.edit_image)).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }else {
                        // Showing the captured image is delayed by 100 ms on the main looper
                        // rather than done inline.
                        new Handler().postDelayed(() -> showCapturedImage(jo), 100L);
                    }
                } else {
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", jo.optString("errdesc"),true,appFolio.getString(R.string.edit_image));
                    FragmentManager fm = appFolio.getSupportFragmentManager();
                    dialog.show(fm, "msgDetailDialog");
                }
            } else if (requestCode == 10004) {
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    // lstassemblies arrives as a string and is parsed here. When parsing yields
                    // null, assemblyList becomes null, no rows are added, and the section still
                    // switches to the assembly view.
                    JSONArray jsonArray = Utils.getJsonArray(jo.optString("lstassemblies"));
                    assemblyList = jsonArray;
                    if (jsonArray != null) {
                        populateAssemblies(jsonArray);
                    }
                    assemblySearchButton.setVisibility(View.GONE);
                    assemblyFetchButton.setVisibility(View.GONE);
                    assemblySectionView.setVisibility(View.VISIBLE);
                    searchSectionView.setVisibility(View.GONE);
                    assemblySection.callOnClick();
                    TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                    titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 516) {
                // As with 501, only failures act here: the block is logged and the message is
                // shown with both flags true.
                if (!"000".equalsIgnoreCase(jo.optString("resCode"))) {
                    Utils.logServiceBlockToFirebase(appFolio, serviceName);
                    appFolio.showResDescMsg(jo, "resDesc", true, true);
                }
            } else if (requestCode == 1006) {

                TraceUtils.logE(logTag, "Vehicle Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    responseDataJson = jo;
                    if (jo.optBoolean("failed_count_exceeded")) {
                        appFolio.showResDescMsg(jo.optString("resDesc"), true);
                    } else {
                        epicEnabled = jo.optString("requiredVehicleId");
                        sessionId2 = jo.optString("requestId");

                        chassisSearchButton.setVisibility(View.GONE);
                        addressLine2EditText.setEnabled(false);
                        addressInput.setEnabled(false);

                        vehicleSection.callOnClick();

                        // optString returns an empty string when entityCd is missing. That value
                        // fails both comparisons, so a missing entity code is handled as a
                        // non-individual.
                        entityCode = jo.optString("entityCd");
                        dobInputLayout2.setHint(appFolio.getString(R.string.name_on_rc_book));

                        // For any entity other than an individual (INV) or DIPL, the name field is
                        // relabelled as a representative name and the date of birth row is hidden.
                        if (!entityCode.equalsIgnoreCase("INV") && !entityCode.equalsIgnoreCase("DIPL")) {
                            representativeNameLayout.setHint(appFolio.getString(R.string.representative_name));
                            dobLayout.setVisibility(View.GONE);
                        }
                        ownerSection.setVisibility(View.VISIBLE);
                    }
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }else if (requestCode == SERVICE_RTA_OTP_GENERATE) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if (!"000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    appFolio.showResDescMsg(jsonObject, "resDesc");
                    return;
                }
                Toast.makeText(getContext(), "OTP has sent to given mobile number.Please enter 6 digit OTP here to validate Mobile Number ", Toast.LENGTH_LONG).show();
                submitButton3.setEnabled(false);
                submitButton3.setBackgroundColor(appFolio.getColor(R.color.grey));
                submitButton3.setText("OTP Sent");
                // mobileStatusCode is passed as an Integer object, so startCountdown receives the
                // field's current value each time.
                startCountdown(mobileStatusCode,mobileNumberText,mobileStatusText);
                mobileOtpLayout.setVisibility(View.VISIBLE);
                mobileOtpEdit.requestFocus();
                showKeyboard(mobileOtpEdit);
            } else if (requestCode == SERVICE_RTA_OTP_RESEND) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if (!"000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    appFolio.showResDescMsg(jsonObject, "resDesc");
                    return;
                }
                // A resend only restarts the countdown and refocuses the OTP field. The send
                // button state and layout visibility are left as the first send set them.
                Toast.makeText(getContext(), "OTP has sent to given mobile number.Please enter 6 digit OTP here to validate Mobile Number ", Toast.LENGTH_LONG).show();
                startCountdown(mobileStatusCode,mobileNumberText,mobileStatusText);
                mobileOtpEdit.requestFocus();
                showKeyboard(mobileOtpEdit);
            } else if (requestCode == SERVICE_RTA_OTP_VALIDATE) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    Toast.makeText(getContext(), "OTP Verified Successfully! Click on Proceed button to process further", Toast.LENGTH_LONG).show();
                    applicantMobileField.setEnabled(false);
                    mobileVerifyText.setEnabled(false);
                    // getActivity() is used here where other branches use appFolio.getColor. This
                    // assumes the fragment is still attached.
                    mobileVerifyText.setBackgroundColor(getActivity().getColor(R.color.grey));
                    mobileVerifyText.setText("Verified");
                    submitButton3.setText("Verified");
                    mobileOtpEdit.setEnabled(false);
                    mobileOtpLayout.setVisibility(View.GONE);

                    // After mobile OTP verification, the service name picks the follow-up request
                    // and its ids. A service name not listed here verifies the number without
                    // sending anything further.
                    if (serviceName2.equals(appFolio.getString(R.string.rod))) {
                        submitRequest("83","33");
                    } else if (serviceName2.equals(appFolio.getString(R.string.iob))) {
                        submitRequest("85","31");
                    } else if (serviceName2.equals(appFolio.getString(R.string.sodl))) {
                        submitRequest("84","32");
                    }else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                        sendRequest("86","");
                    } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        submitRequest("88","");
                    }     else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl))) {
                        fetchDetails("87","");
                    }else if (serviceName2.equals(appFolio.getString(R.string.history_sheet_dl))) {
                        submitRequest("89","");
                    }  else if (serviceName2.equals(appFolio.getString(R.string.nllfell))) {
                        fetchVehicleDetails("92","");
                    }  else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                        fetchVehicleDetails("90","");
                    } else if (serviceName2.equals(appFolio.getString(R.string.nllfedl))) {
                        fetchVehicleDetails("91","");
                    } else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                        fetchVehicleDetails("94","");
                    }   else if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                        // The RC address change and RC certified copy services both submit with
                        // "95".
                        submitDetails("95","");
                    }  else if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                        submitDetails("95","");
                    }
                } else {
                    appFolio.showResDescMsg(jsonObject, "resDesc");
                }
            }
        } catch (Exception e) {
            // Any JSON or view exception in any branch is only logged. Updates made before the
            // throw stay in place, and nothing is shown to the user.
            TraceUtils.logException(e);
        }
    }

    private EditText otherDetailsEdit;
    private EditText mandalField;
    private Button secondaryButton;
    private Spinner typeOfPermitSpinner;
    private View formView;
    private JSONArray responseList, detailsList;
    private String userSignatureId = "";
    private ImageView profileImageView;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            fragmentListener.onFragmentInteraction(serviceName2, serviceName, false);
    }


    /**
     * The coordinates are stored before capture starts so the capture step can use them. The
     * stored "liveness_sdk" setting, which defaults to "S", chooses liveness check over plain face
     * capture. Any failure is only logged.
     */
    @Override
    public void onLocationChange(double latitude, double longitude, double accuracy, Object executor) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            TraceUtils.logE("latLong1", latitude + "--" + longitude);
            if ("S".equalsIgnoreCase(apiDao.getString("liveness_sdk", "S"))) {
                startLivenessCheck();
            } else {
                startFaceCapture();
            }
        } catch (Exception e) {
            TraceUtils.logE("Log", e + "");
        }
    }

    @Override
    public void onLocationFailed(Object executor) {

    }

    @Override
    public void onOkClicked() {
        appFolio.launchServiceBasedOnId(309);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openSignature();
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            }
            case 8002: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openSignature();
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            }


        }
    }


    @Override
    public void onSavedSignature(File signatureFile, Bitmap bitmap) {
        if (signatureFile.exists()) {
            this.signatureFile = signatureFile;
            TraceUtils.logE("ReuiredFilesize", signatureFile.getAbsolutePath() + "\n" + " width" + " : " + bitmap.getWidth() + "  pixels" + " \n" + " height:" + " " + bitmap.getHeight() + " " + "in pixels");
            uploadSignature();
            // The preview keeps the original width and scales the height to a fixed dimension
            // resource, so the aspect ratio can change.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), (int) (appFolio.getResources().getDimension(R.dimen.contact_detail_row_width)), true);
            signatureImageView.setImageBitmap(scaled);
            signatureImageView.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            // For these services the charges label and button are hidden once a signature is
            // saved.
            if(serviceName2.equals(appFolio.getString(R.string.nllfell))|| serviceName2.equals(appFolio.getString(R.string.nllfedl)) || serviceName2.equals(appFolio.getString(R.string.nllanvdl)) || serviceName2.equals(appFolio.getString(R.string.rod)) || serviceName2.equals(appFolio.getString(R.string.change_address_dl)) || serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                chargesLabel.setVisibility(View.GONE);
                chargesButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStateChanged(UploadFile uploadFile) {
        super.onStateChanged(uploadFile);
        TraceUtils.logE("uploaded File Digital Service", uploadFile.toString());
        if (uploadFile.isCompleted() && !requestCancelled) {
            dismissProgress();
            // The signature upload only records its id and never dispatches. Any other completed
            // upload dispatches the service only when the upload section is hidden.
            if (uploadFile.getFileUploadLabel().equals("usersignature"))
                uploadedSignature = userSignatureId = userSignature = uploadFile.getFileId();
            else {
                if (uploadFile.getFileUploadLabel().equalsIgnoreCase("profileImageFestRTA")) {
                    capturedImageId = uploadFile.getFileId();
                }
                if(uploadSection.getVisibility()==View.GONE){
                    dispatchService();
                }
            }
        }
    }

    @Override
    public void onVerifyClicked() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // These date fields are made focusable in touch mode after the view exists so they can
        // take typed input.
        detailsTextField.setFocusableInTouchMode(true);
        dobMonthEdit.setFocusableInTouchMode(true);
        dobYearEdit.setFocusableInTouchMode(true);
        fragmentListener.onFragmentInteraction(serviceName2, serviceName, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceName);
    }


    /**
     * Shows the outcome of comparing two dates for the picker field named in dateFieldName. The
     * difference is in whole days and is truncated toward zero. So 36 hours gives 1 day, while 23
     * hours or minus 12 hours both give 0. Only a gap of at least one full day with endDate after
     * startDate takes the success branch.
     */
    public void printDifference(Date startDate, Date endDate, String dateSet) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;

        // On success, dateSet is split on "/" and its first, second and third parts go into three
        // separate fields. A dateSet with fewer than three parts throws
        // ArrayIndexOutOfBoundsException here. Only "dob" and "trainingDate" are written on
        // success; other field names leave their inputs unchanged.
        if (elapsedDays > 0) {
            switch (dateFieldName) {
                case "dob":
                    detailsTextField.setText(dateSet.split("/")[0]);
                    dobMonthEdit.setText(dateSet.split("/")[1]);
                    dobYearEdit.setText(dateSet.split("/")[2]);
                    break;
                case "trainingDate":
                    emailEditText.setText(dateSet.split("/")[0]);
                    addressEditText.setText(dateSet.split("/")[1]);
                    pincodeEditText.setText(dateSet.split("/")[2]);
                    break;
            }
        } else {
            // On failure, most fields clear their three inputs so an invalid date cannot stay on
            // the form. "addressChangedDate", "trainingDate", "dob" and "Duplicatedob" only show a
            // toast and keep the text.
            switch (dateFieldName) {
                case "permitValidityFrom":
                    permitFromEdit.setText("");
                    permitValidityFromMonthEdit.setText("");
                    permitValidityFromYearEdit.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.permit_date_error));
                    break;
                case "permitValidityTo":
                    permitToEdit.setText("");
                    permitValidityToMonthEdit.setText("");
                    permitValidityToYearEdit.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.permit_date_error));
                    break;
                case "insuranceValidityFrom":
                    insuranceFromDay.setText("");
                    insuranceFromMonth.setText("");
                    chassisEdit.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.insurance_date_error));
                    break;
                case "addressChangedDate":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_valid_address_changed_date));
                    break;
                case "insuranceValidityTo":
                    insuranceToDay.setText("");
                    insuranceToMonth.setText("");
                    insuranceToYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.permit_date_error));
                    break;
                case "trainingDate":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.p_e_valid_date_training));
                    break;
                case "pucValidityFrom":
                    pucFromDay.setText("");
                    pucFromMonth.setText("");
                    pucFromYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.puc_date_error));
                    break;
                case "pucValidityTo":
                    pucToDay.setText("");
                    pucToMonth.setText("");
                    pucToYear.setText("");
                    appFolio.showToast(appFolio, appFolio.getString(R.string.puc_date_error));
                    break;
                case "dob":
                case "Duplicatedob":
                    appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
                    break;
            }

        }
    }

    /**
     * Each spinner's list appears to start with a "select" prompt at position 0 (see
     * setSpinnerValues below). The JSON item for a choice is therefore at position - 1. Choosing
     * position 0, or a list that is not loaded yet, throws inside the try block and is only
     * logged, so the linked text field is left as it was.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void selectedPosition(Integer position, Spinner spinner) {
        // The selection is applied first, so the read of
        // typeOfPermitSpinner.getSelectedItemPosition() further down sees the new value.
        spinner.setSelection(position);
        try {
            switch (spinner.getId()) {
                case R.id.districtSpinner:
                    // Changing the district invalidates the chosen centre. The text and spinner
                    // are reset, and a new centre list is requested for the new district code.
                    districtField.setText(Utils.getString((JSONObject) districtList2.get(position - 1), "name"));
                    rtaCenterField.setText("");
                    officeSpinner.setSelection(0);
                    appFolio.getRtaFestRtaCentersListDetails(getCodeForSpinner(districtSpinner), this);
                    Utils.setSpinnerValues(appFolio, officeSpinner, getResources().getStringArray(R.array.array_select_llr_rta_centers));
                    break;
                case R.id.rtaCenterSpinner:
                    rtaCenterField.setText(Utils.getString((JSONObject) officeList.get(position - 1), "name"));
                    break;
                case R.id.registeringAuthoritySpinner:
                    ageEditText.setText(Utils.getString((JSONObject) officeList.get(position - 1), "name"));
                    break;
                // A new district clears the mandal text and resets the mandal spinner to its
                // prompt, so a mandal from the old district cannot be kept.
                case R.id.updateDistrictSpinner:
                    applicantDobField.setText(Utils.getString((JSONObject) districtList.get(position - 1), "name"));
                    applicantGenderField.setText("");
                    migMandalSpinner.setSelection(0);
                    Utils.setSpinnerValues(appFolio, migMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    break;
                case R.id.updateMandalSpinner:
                    applicantGenderField.setText(Utils.getString((JSONObject) mandalList.get(position - 1), "name"));
                    break;
                case R.id.relocationDistrictSpinner:
                    cityEditText.setText(Utils.getString((JSONObject) districtList2.get(position - 1), "name"));
                    ageEditText.setText("");
                    registeringAuthoritySpinner.setSelection(0);
                    appFolio.getRtaFestRtaCentersListDetails(getCodeForSpinner(relocationDistrictSpinner), this);
                    break;
                // The change_address_rc service uses districtList and mandalList. Other services
                // use districtList2 and fetch mandals per district into mandalList2.
                case R.id.newAddressDistrictSpinner:
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                        newAddressDistrictEdit.setText(Utils.getString((JSONObject) districtList.get(position - 1), "name"));
                    } else {
                        newAddressDistrictEdit.setText(Utils.getString((JSONObject) districtList2.get(position - 1), "name"));
                        // mandalList2 is cleared before the new fetch. Until the fetch returns,
                        // picking a mandal throws and is logged, instead of using mandals from the
                        // previous district.
                        mandalList2 = null;
                        appFolio.getRtaFestMandalDetailsForNewAddress(getSelectedCode(), this);
                    }
                    mandalField.setText("");
                    mandalSpinner.setSelection(0);
                    break;
                // This must read from the same list family as the district branch above, or names
                // and positions would not match.
                case R.id.newAddressMandalSpinner:
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)))
                        mandalField.setText(Utils.getString((JSONObject) mandalList.get(position - 1), "name"));
                    else
                        mandalField.setText(Utils.getString((JSONObject) mandalList2.get(position - 1), "name"));
                    break;
                // A new state invalidates the district and authority chosen for the previous
                // state. Their text, errors and spinners are all reset.
                case R.id.relocationStateSpinner:
                    applicationNumberInput.setText(Utils.getString((JSONObject) relocationStates.get(position - 1), "name"));
                    cityEditText.setText("");
                    cityEditText.setError(null);
                    relocationDistrictSpinner.setSelection(0);
                    registeringAuthoritySpinner.setSelection(0);
                    ageEditText.setText("");
                    ageEditText.setError(null);
                    // Only Telangana gets a dropdown for ageEditText, with an arrow icon, no
                    // typing, and a click handler, and a district list is fetched. Any other state
                    // turns the field back into free text with no click handler.
                    if (applicationNumberInput.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.telangana))) {
                        proofTextLayout.setVisibility(View.VISIBLE);
                        ageEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                        ageEditText.setFocusableInTouchMode(false);
                        ageEditText.setOnClickListener(this);
                        appFolio.getRtaFestDistrictDetails(this);
                    } else {
                        proofTextLayout.setVisibility(View.GONE);
                        ageEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        ageEditText.setFocusableInTouchMode(true);
                        ageEditText.setOnClickListener(null);
                    }

                    break;
                case R.id.purposeSpinner:
                    emailEdit.setText(Utils.getString((JSONObject) purposeArray.get(position - 1), "name"));
                    break;
                // A new service area clears the dependent inputs first. The "id" then decides
                // which layouts are shown. "O" shows one district, "T" shows two districts, and
                // "S" fixes the area text to Telangana and shows it disabled. Any other id leaves
                // visibility as it was.
                case R.id.serviceAreaSpinner:
                    extraInput1.setText(Utils.getString((JSONObject) permitAreaList.get(position - 1), "name"));
                    extraInput2.setText("");
                    extraInput3.setText("");
                    extraInput4.setText("");
                    if (Utils.getString((JSONObject) permitAreaList.get(position - 1), "id").equalsIgnoreCase("O")) {
                        dist1Layout.setVisibility(View.VISIBLE);
                        dist2Layout.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.GONE);
                    } else if (Utils.getString((JSONObject) permitAreaList.get(position - 1), "id").equalsIgnoreCase("T")) {
                        dist1Layout.setVisibility(View.VISIBLE);
                        dist2Layout.setVisibility(View.VISIBLE);
                        dateLayout.setVisibility(View.GONE);
                    } else if (Utils.getString((JSONObject) permitAreaList.get(position - 1), "id").equalsIgnoreCase("S")) {
                        dist1Layout.setVisibility(View.GONE);
                        dist2Layout.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.VISIBLE);
                        extraInput4.setText(appFolio.getString(R.string.telangana));
                        dateLayout.setEnabled(false);
                    }
                    break;
                case R.id.district1Spinner:
                    extraInput2.setText(Utils.getString((JSONObject) district1List.get(position - 1), "name"));
                    break;
                case R.id.district2Spinner:
                    extraInput3.setText(Utils.getString((JSONObject) district2List.get(position - 1), "name"));
                    break;
                // Layout visibility depends on both the service and the permit type id. For
                // temporary permits, "TSCP" hides the serial, registration, owner, age, address
                // and phone layouts. "TGCP" hides only serial and registration. "SSP" and "SSPO"
                // show the owner group again after the serial and registration step.
                case R.id.typeOfPermitSpinner:
                    addressInput2.setText(Utils.getString((JSONObject) permitTypes.get(position - 1), "name"));
                    if (serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                        permitFromContainer.setVisibility(View.VISIBLE);
                        permitToContainer.setVisibility(View.VISIBLE);
                        if (Utils.getString((JSONObject) permitTypes.get(position - 1), "id").equalsIgnoreCase("TSCP")) {
                            serialLayout.setVisibility(View.GONE);
                            registrationLayout.setVisibility(View.GONE);
                            ownerLayout2.setVisibility(View.GONE);
                            ageLayout.setVisibility(View.GONE);
                            addressLayout.setVisibility(View.GONE);
                            phoneLayout.setVisibility(View.GONE);

                        } else if (Utils.getString((JSONObject) permitTypes.get(position - 1), "id").equalsIgnoreCase("TGCP")) {
                            serialLayout.setVisibility(View.GONE);
                            registrationLayout.setVisibility(View.GONE);
                        } else {
                            serialLayout.setVisibility(View.VISIBLE);
                            registrationLayout.setVisibility(View.VISIBLE);
                        }

                        if (Utils.getString((JSONObject) permitTypes.get(position - 1), "id").equalsIgnoreCase("SSP") || Utils.getString((JSONObject) permitTypes.get(position - 1), "id").equalsIgnoreCase("SSPO")) {
                            ownerLayout2.setVisibility(View.VISIBLE);
                            ageLayout.setVisibility(View.VISIBLE);
                            addressLayout.setVisibility(View.VISIBLE);
                            phoneLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))) {
                        if (codeLayout.getVisibility() == View.GONE) {
                            codeLayout.setVisibility(View.VISIBLE);
                        }
                        // For new permits, optional fields are reset before the type-specific
                        // layouts are shown, so values from a previous type do not carry over.
                        resetOptionalFields();
                        // This compares the displayed name text, not the id, against the codes.
                        if (addressInput2.getText().toString().trim().equalsIgnoreCase("SBP") || addressInput2.getText().toString().trim().equalsIgnoreCase("SCP") || addressInput2.getText().toString().trim().equalsIgnoreCase("TSCP")) {
                            genderInputLayout.setVisibility(View.VISIBLE);
                            durationLayout.setVisibility(View.VISIBLE);
                        } else {
                            // A "COCT" vehicle class with a "CCP" permit swaps the code layout for
                            // the second district layout.
                            if (detailsJson.optString("vvhcclsid").equalsIgnoreCase("COCT") && Utils.getString((JSONObject) permitTypes.get(typeOfPermitSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("CCP")) {
                                codeLayout.setVisibility(View.GONE);
                                districtLayout2.setVisibility(View.VISIBLE);
                            }
                            genderInputLayout.setVisibility(View.GONE);
                            durationLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.insuranceCompanyNameSpinner:
                    insuranceCompanyField.setText(Utils.getString((JSONObject) insuranceCompanies.get(position - 1), "name"));
                    break;
                case R.id.goodsToCarrySpinner:
                    changeDateField.setText(Utils.getString((JSONObject) goods.get(position - 1), "name"));
                    break;
                case R.id.routeRequiredSpinner:
                    codeEdit.setText(Utils.getString((JSONObject) routes.get(position - 1), "name"));
                    break;
                case R.id.duplicatePermitReasonSpinner:
                    addressEdit2.setText(Utils.getString((JSONObject) getDuplicatePermitReasons().get(position - 1), "name"));
                    break;
                case R.id.duplicateReasonSpinner:
                    // The duplicate reasons come from a string array, not JSON. The same position
                    // - 1 offset applies.
                    duplicateReasonEdit.setText(getResources().getStringArray(R.array.array_select_duplicate_reasons)[position - 1]);
                    break;

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The done action on the keyboard is routed to onDoneEditorAction, with the source EditText
     * passed along.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((textView, actionId, event) -> onDoneEditorAction(editText, textView, actionId, event));
    }

    /**
     * The parent is set before show so the dialog can call back into this fragment.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    @Override
    public void updateBirthDeathRecordSelection(JSONObject object) {
        if (object.optString("licenceNo").equals("")) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.sllnie));
        } else {
            licenseNumberInput.setText(object.optString("licenceNo"));
        }
    }

    @Override
    public void updateOperator(String uniqueId) {

    }

    /*
     * The members below are called by this screen under names that it does not define itself;
     * each hands on to the member of this class that does the work the call sites describe.
     */
    private JSONArray getVehicleClasses(String classType) {
        return getSelectedClasses(classType);
    }

    private JSONArray getVehicleClasses(boolean isNext) {
        return getAdditionalClasses(isNext);
    }

    /** The vehicle's insurance company and policy number from its details. */
    private void populatePermitDetails() {
        fillInsuranceCompany();
        fillPolicyNumber();
    }

    /** The permit flows prefill the PUC, insurance and validity fields from the vehicle's details. */
    private void loadPermitDetails() {
        populatePucDocNo();
        populatePermitDetails();
    }

    /** The id that the Form 1 upload answered is sent with the application as its "form1"; the signature keeps its own id. */
    private void updateSignatureState() {
        form1Data = signatureId;
    }

    /** The holder's name and Aadhaar number of an earlier look-up are emptied before a new one is written. */
    private void clearFormFields() {
        addressField.setText("");
        aadhaarEditText.setText("");
    }

    /** The change of address of an RC asks for the new address. */
    private void showRcAddressChange() {
        // the new address's districts and mandals are those of the vehicle's record (districtList, mandalList)
        List<String> districtNames = Utils.getStringListFromJson(districtList, "name");
        districtNames.add(0, appFolio.getString(R.string.select_district));
        Utils.setSpinnerValues(appFolio, districtSpinner2, districtNames);
        List<String> mandalNames = Utils.getStringListFromJson(mandalList, "name");
        mandalNames.add(0, appFolio.getString(R.string.select_mandal));
        Utils.setSpinnerValues(appFolio, mandalSpinner, mandalNames);
        newAddressView.setVisibility(View.VISIBLE);
    }

    /** The MeeSeva centres near the user, where a mandal can be looked up. */
    private void openMandalScreen() {
        appFolio.launchServiceBasedOnId(Constants.ACTION_SCREEN_MEESEVA_LOCATOR);
    }

    private void showFieldError(LinearLayout section, ImageView imageView, Boolean previouslyShowed, EditText editText, String message, Boolean isNotExists) {
        toggleSection(section, imageView, previouslyShowed, editText, message, isNotExists);
    }

    private void onOkClicked(PopupWindow popupWindow, String applicantImageKey, View view) {
        handleMatchResult(popupWindow, applicantImageKey, view);
    }

}
