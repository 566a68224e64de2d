package com.galbevel.gotservices.fragment.meeseva;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;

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
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.util.Calendar;

/**
 * Fragment for the RTA fest transfer of ownership service. It builds a long form of collapsible
 * sections (buyer or seller choice, vehicle, registration, details to update, photo, user details,
 * seller and buyer applicants, voter id, Aadhaar, buyer address, proofs, consent, signature and
 * payment). It acts as its own spinner, date picker, signature and location callback. Every view
 * reference is a field so later handlers can read and toggle sections after creation.
 */
public class RtaFestTransferOfOwnership extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateSignatureCallback, ILocationCallback {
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
    private View voterIdDetailsView;
    private LinearLayout buyerAddressInnerLayout;
    private EditText pucFromMonthEditText;
    private EditText updateMandalEditText;
    private TextInputLayout userAadhaarInputLayout;
    private View aadhaarDetailsView;
    private LinearLayout vehicleDetailsInnerLayout;
    private EditText pucFromYearEditText;
    private EditText genderTypeEditText;
    private OTPEditText otpEditText;
    private View uploadProofsView;
    private LinearLayout permitDetailsInnerLayout;
    private EditText pucToDayEditText;
    private CustomTextView remainingSecsTextView;
    private View signatureDetailsView;
    private LinearLayout buyerSellerInnerLayout;
    private EditText pucToMonthEditText;
    private CustomTextView resendOtpTextView;
    private View buyerAddressDetailsView;
    private ImageView applicantArrow;
    private EditText pucToYearEditText;
    private CustomTextView confirmOtpTextView;
    private View updateDetailsView;
    private ImageView captureArrow;
    private EditText insuranceFromDayEditText;
    private RelativeLayout dobLayout;
    private CustomTextView serviceNoteTextView;
    private View paymentDetailsView;
    private ImageView voterIdArrow;
    private EditText insuranceToDayEditText;
    private RelativeLayout buyerDetailsHeader;
    private Button aadhaarContinueButton;
    private Spinner buyerDistrictSpinner;
    private ImageView aadhaarIdArrow;
    private EditText insuranceFromMonthEditText;
    private RelativeLayout buyerDobLayout;
    private Spinner buyerMandalSpinner;
    private ImageView userDetailsArrow;
    private EditText insuranceToMonthEditText;
    private TextInputLayout applicantNameInputLayout;
    private Spinner buyerNationalitySpinner;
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
    private Spinner insuranceCompanySpinner;
    private Spinner ownerTypeSpinner;
    private EditText dobMonthEditText;
    private ImageView vehicleDetailsArrow;
    private Spinner updateDistrictSpinner;
    private Spinner buyerIdProofSpinner;
    private EditText dobYearEditText;
    private ImageView permitDetailsArrow;
    private Spinner updateMandalSpinner;
    private RadioGroup buyerSellerRadioGroup;
    private EditText voterIdEditText;
    private ImageView updateDetailsArrow;
    private Spinner genderTypeSpinner;
    private Button buyerSellerContinueButton;
    private EditText saleDayEditText;
    private ImageView buyerSellerArrow;
    private TextView userDetailsTitleTextView;
    private Button buyerDetailsContinueButton;
    private EditText saleMonthEditText;
    private NestedScrollView scrollView;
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
    private Button applicantContinueButton;
    private RelativeLayout signatureHeader;
    private View permitDetailsView;
    private EditText buyerFatherNameEditText;
    private Button captureButton;
    private RelativeLayout buyerAddressHeader;
    private Button permitContinueButton;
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
    private LinearLayout proofsLayout;
    private RelativeLayout buyerSellerHeader;
    private EditText buyerIdNumberEditText;
    private LinearLayout userDetailsLayout;
    private RelativeLayout genderTypeLayout;
    private TextInputLayout sellerMobileInputLayout;
    private LinearLayout paymentDetailsLayout;
    private TextInputLayout ownerTypeInputLayout;
    private Button captureProceedButton;
    private TextInputLayout buyerNameInputLayout;
    private LinearLayout signatureInnerLayout;
    private TextInputLayout buyerSurnameInputLayout;
    private LinearLayout updateDetailsInnerLayout;
    private TextInputLayout buyerFatherNameInputLayout;
    private ImageLoader imageLoader;
    private Button signatureButton;
    private TextInputLayout buyerIdProofInputLayout;
    private ImageView profileImageView;
    private Button signatureContinueButton;
    private TextInputLayout buyerIdNumberInputLayout;
    private TextView buyerDobTextView;
    private Button buyerAddressContinueButton;
    private TextInputLayout buyerMobileInputLayout;
    private DisplayImageOptions imageOptions;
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
    private CheckBox consentCheckBox;
    private CustomAutoCompleteTextView constituencyTextView;
    private APIDao apiDao;
    private EditText address3EditText;
    private Button consentContinueButton;
    private SpinnerCallback spinnerCallback;
    private EditText buyerDistrictEditText;
    private Button updateDetailsContinueButton;
    private CustomTextView aadhaarTitleTextView;
    private View rootView;
    private LinearLayout applicantInnerLayout;
    private EditText buyerMandalEditText;
    private LinearLayout buyerApplicantView;
    private CheckBox aadhaarConsentCheckBox;
    private String serviceTitle;
    private LinearLayout captureInnerLayout;
    private EditText buyerNationalityEditText;
    private LinearLayout buyerDetailsInnerLayout;
    private LinearLayout aadhaarLayout;
    private String subServiceName;
    private LinearLayout voterDetailsInnerLayout;
    private EditText ownershipEffectiveFromEditText;
    private ImageView buyerDetailsArrow;
    private CustomTextInputEditText aadhaarNumberEditText;
    private int subServiceId;
    private LinearLayout aadhaarInnerLayout;
    private EditText cityEditText;
    private EditText updateNameEditText;
    private LinearLayout enterOtpLayout;
    private View captureView;
    private LinearLayout userDetailsInnerLayout;
    private EditText pincodeEditText;
    private EditText updateSurnameEditText;
    private TextInputLayout aadhaarNumberInputLayout;
    /**
     * The class name is used as the tag value.
     */
    private final String tag = RtaFestTransferOfOwnership.class.getName();
    private final View.OnClickListener clickListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The array holds locale codes and is read with the stored locale index.
        String[] localeArray = this.activity.getResources().getStringArray(com.galbevel.gotservices.R.array.lang_locale);
        TAppFolio folio = this.activity;
        // Locale is applied before the cache check, so it is reapplied on every call, even when
        // the cached view is returned. getLocaleIndex must be a valid index into lang_locale, or
        // the array access throws.
        Utils.setLocale(folio, localeArray[APIDao.getInstance(folio).getLocaleIndex()]);
        // Set before the early return, so the field points at this fragment even when the cached
        // view is reused.
        spinnerCallback = this;
        // The root view is inflated only once and reused afterwards
        View cachedView = this.rootView;
        // Returning the cached view skips everything below. Listeners, prefilled values and
        // argument handling run only on the first inflation, and a later call gets the view in
        // whatever state the user left it.
        if (cachedView != null) {
            return cachedView;
        }
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself. Attaching here as well would add it twice.
        this.rootView = inflater.inflate(com.galbevel.gotservices.R.layout.layout_fest_rta_transfer_of_ownership, group,
                false);
        // Only reached on first inflation. The options menu flag stays set on the fragment after
        // that, so cached returns keep the menu.
        setHasOptionsMenu(true);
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
        // Only the chassis number field gets the editor action handling from the parent.
        setOnEditorActionListner(chassisNoEditText = (EditText) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.vehicleChassisNoET));
        ownerTypeInputLayout = (TextInputLayout) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.ownerTypeIL);
        ownerTypeEditText = (EditText) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.ownerTypeET);
        ownerTypeSpinner = (Spinner) vehicleDetailsView.findViewById(com.galbevel.gotservices.R.id.ownerTypeSpinner);
        // The owner type text field takes clicks through clickListener, together with the other
        // spinner backed fields such as insurance company, district, mandal, id proof, gender and
        // nationality.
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
        // The PUC and insurance validity dates all share this FALSE flag, while the dates of birth
        // and the sale date share TRUE below.
        Boolean validityFlag = Boolean.FALSE;
        // Each day field is given the next field (month), a length of 2, its error message and a
        // range of 1 to 31. Month gets 2 and 1 to 12. Year gets 4 and no next field. The same
        // three call pattern repeats for every date group.
        setupDateField(pucDayField, pucMonthField, 2, pucFromMessage, 1, 31, validityFlag);
        setupDateField(pucFromMonthEditText, pucFromYearEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_puc_validity_from_date), 1, 12, validityFlag);
        // The year range is read from the calendar when the view is created: from the current year
        // to ten years ahead. With the year at 2030 it accepts 2030 to 2040. The same bounds apply
        // to the other PUC and insurance year fields.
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
        (dobDayEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.dayET)).setLongClickable(false);
        (dobMonthEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.monthET)).setLongClickable(false);
        (dobYearEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.yearET)).setLongClickable(false);
        EditText dobDayField = dobDayEditText;
        EditText dobMonthField = dobMonthEditText;
        String dobMessage = this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob);
        // This TRUE flag is shared by the seller and buyer dates of birth and the date of sale.
        Boolean pastDateFlag = Boolean.TRUE;
        setupDateField(dobDayField, dobMonthField, 2, dobMessage, 1, 31, pastDateFlag);
        setupDateField(dobMonthEditText, dobYearEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1, 12, pastDateFlag);
        // Birth years are bounded from 1940 up to the current year, read when the view is created.
        setupDateField(dobYearEditText, null, 4, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1940,
                Calendar.getInstance().get(Calendar.YEAR), pastDateFlag);
        (saleDayEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.saleDayET)).setLongClickable(false);
        (saleMonthEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.saleMonthET)).setLongClickable(false);
        (saleYearEditText = (EditText) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.saleYearET)).setLongClickable(false);
        EditText saleDayField = saleDayEditText;
        EditText saleMonthField = saleMonthEditText;
        Activity dayActivity = this.activity;
        // The sale date message fills the replaceable id proof template with the date of sale
        // label, since there is no dedicated message string.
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
        // The sale year uses the same 1940 to current year bounds as the dates of birth, and the
        // same flag.
        setupDateField(saleYearInput, null, 4,
                yearActivity.getString(com.galbevel.gotservices.R.string.p_e_valid_id_proof_no_replacable,
                yearActivity.getString(com.galbevel.gotservices.R.string.date_of_sale)), 1940, Calendar.getInstance().get(Calendar.YEAR), pastDateFlag);
        (applicantContinueButton = (Button) sellerApplicantView.findViewById(com.galbevel.gotservices.R.id.btnApplicantDetailsContinue))
                .setOnClickListener(this);
        // Seller name and mobile are prefilled from stored profile values. Missing keys give empty
        // text.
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
        buyerSurnameInputLayout = (TextInputLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerSurnameIL);
        (buyerSurnameEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerSurnameET))
                .setText(apiDao.getString("surname", ""));
        buyerFatherNameInputLayout = (TextInputLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerFatherNameIL);
        buyerFatherNameEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerFatherNameET);
        buyerDobLayout = (RelativeLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerDobLayout);
        (buyerDobCalendarIcon = (ImageView) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.ivBuyerDob)).setOnClickListener(this);
        buyerDobTextView = (TextView) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerDobTV);
        (buyerDobDayEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerDayET)).setLongClickable(false);
        (buyerDobMonthEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerMonthET)).setLongClickable(false);
        (buyerDobYearEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.buyerYearET)).setLongClickable(false);
        setupDateField(buyerDobDayEditText, buyerDobMonthEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1, 31, pastDateFlag);
        setupDateField(buyerDobMonthEditText, buyerDobYearEditText, 2, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1, 12, pastDateFlag);
        setupDateField(buyerDobYearEditText, null, 4, this.activity.getString(com.galbevel.gotservices.R.string.p_e_valid_date_dob), 1940,
                Calendar.getInstance().get(Calendar.YEAR), pastDateFlag);
        (buyerDetailsContinueButton = (Button) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.btnBuyerDetailsContinue)).setOnClickListener(this);
        genderTypeLayout = (RelativeLayout) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.genderTypeRL);
        genderTypeSpinner = (Spinner) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.genderTypeSpinner);
        (genderTypeEditText = (EditText) buyerApplicantView.findViewById(com.galbevel.gotservices.R.id.genderTypeET)).setOnClickListener(clickListener);

        // Prefill the date of birth fields from the stored profile
        String storedDob = apiDao.getString("dob", "");
        // An empty or missing "dob" leaves all six date of birth fields empty.
        if (!TextUtils.isEmpty(storedDob)) {
            // The stored dob must be three numeric parts split by "/". A value with fewer parts
            // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
            // NumberFormatException, which would abort view creation. For example "5/3/1990" is
            // passed as 5, 3, 1990.
            String formattedDob = Utils.getFormattedDob(Integer.parseInt(storedDob.split("/")[0]),
                    Integer.parseInt(storedDob.split("/")[1]), Integer.parseInt(storedDob.split("/")[2]));
            if (!TextUtils.isEmpty(storedDob)) {
                // The formatted result is also split on "/". The same day, month and year fill
                // both the seller and the buyer date of birth fields.
                dobDayEditText.setText(formattedDob.split("/")[0]);
                buyerDobDayEditText.setText(formattedDob.split("/")[0]);
                dobMonthEditText.setText(formattedDob.split("/")[1]);
                buyerDobMonthEditText.setText(formattedDob.split("/")[1]);
                dobYearEditText.setText(formattedDob.split("/")[2]);
                buyerDobYearEditText.setText(formattedDob.split("/")[2]);
            }
        }
        // Images show the default icon while loading, for empty URIs and on failure. They are
        // cached in memory and on disk, and decoded as RGB_565, which has no alpha channel and
        // takes two bytes per pixel.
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
        // The alias lets the lambdas below forward to instance methods on this fragment.
        RtaFestTransferOfOwnership ownership = this;
        // Focus changes on the constituency field are forwarded to onConstituencyFocusChange.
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
        // Send OTP, confirm OTP, the Aadhaar continue button and the Aadhaar header all go to this
        // fragment's handler.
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
        // The pincode editor action is routed to onPincodeEditorAction and the handler's result is
        // returned to the framework.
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
        // proofsLayout is looked up inside uploadProofsView, so this has to stay after that view
        // is assigned.
        proofsLayout = (LinearLayout) uploadProofsView.findViewById(com.galbevel.gotservices.R.id.proofsLayout);
        // Without arguments, subServiceId stays 0, serviceTitle and subServiceName stay null and
        // the permit section keeps its layout title. The prerequisites call below still runs with
        // those values.
        if (getArguments() != null) {
            subServiceId = getArguments().getInt("subServiceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            // The sub service name is derived from the id. A missing "subServiceID" key falls back
            // to 0 before the lookup.
            subServiceName = Utils.getRtaFestSubServiceBasedOnSubServiceId(this.activity, subServiceId);
            ((TextView) permitDetailsView.findViewById(com.galbevel.gotservices.R.id.titlePermitDetailsTV))
                    .setText(this.activity.getString(com.galbevel.gotservices.R.string.registration_details));
        }
        // Runs last so the prerequisites layout is built after every section view above has been
        // found and wired.
        this.activity.createPrequisitesAndDescriptionLayout(this.rootView, this, subServiceId, subServiceName, true);
        // Passes this fragment as the callback. It is only reached on first inflation, like the
        // rest of the setup.
        this.activity.validateRtaUsers(this);
        return this.rootView;
    }
}
