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

/**
 * Fragment that collects applicant, vehicle and fee details for the RTAFEST services, sends the
 * service requests, and renders server responses. It receives spinner, date, signature, location
 * and dialog callbacks itself.
 */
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
    private CustomTextInputEditText licenseNumberInput;
    private CustomAutoCompleteTextView assemblyConstNameInput;
    private OTPEditText aadhaarOtpEdit;
    private OTPEditText mobileOtpEdit;

    private int serviceCode;
    private int requestTypeCode;
    private String serviceName;
    private String serviceName2;
    private String vehicleId;
    private String regValidFrom;
    private String mobileStatusCode;
    private String regNumber;
    private String applicationNumber;
    private String licenseNumber;
    private String userSignature;
    private String cachedValue;
    private String nocStateCd;
    private String currentDate;
    private String cachedValue2;
    private String chassisNumber;
    private String sessionId2;
    private String dgMatchStatus;
    private String vehicleNumber;
    private String comparedPhoto;
    private String entityCode;
    private String applicantName;
    private String selectedDistrict;
    private String selectedMandal;
    private String selectedOffice;

    private JSONObject detailsJson;
    private JSONObject aadhaarData;
    private JSONObject paymentData;
    private JSONObject responseDataJson;

    private JSONArray assemblyList;
    private JSONArray form1Data;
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
    private TextInputLayout aadhaarLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout fatherNameLayout;
    private TextInputLayout dobLayout;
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
    private RelativeLayout uploadSection;
    private RelativeLayout relocationLayout;
    private RelativeLayout mandalLayout;
    private RelativeLayout assemblySection;
    private RelativeLayout aadhaarSection;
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
    private LinearLayout feeSection;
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
                            feeLabels.put(jsonObject.optString("feetype"), normalizeFeeKey(jsonObject.optString("feetype").replace("_", "")));
                            extraFields.put(jsonObject.optString("feetype"), jsonObject.optString("amount"));
                        } else {
                            feeLabels.put(jsonObject.optString("feeType"), normalizeFeeKey(jsonObject.optString("feeType").replace("_", "")));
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
                amountValue = amount;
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

}
