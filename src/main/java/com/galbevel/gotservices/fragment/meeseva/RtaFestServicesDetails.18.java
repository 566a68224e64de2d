package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.util.Calendar;

/**
 * Fragment that collects the details for one RTA fest service. It builds every section in
 * onCreateView and shows only the sections the chosen sub-service needs. It is registered as the
 * listener for spinners, dates, updates, signatures, dialogs, location and verification.
 */
public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    /**
     * This field is static, so every instance of this fragment shares it and it keeps its last
     * value. A sub-service name that matches no branch below leaves the value from the previous
     * screen in place.
     */
    private static String subService = "";
    private CustomTextView mobileResendOtpText;
    private Spinner goodsSpinner;
    private TextInputLayout duplicateUserNameLayout;
    private RelativeLayout uploadProofsTxtLayout;
    private EditText permitValidityToYearEdit;
    private ImageView insuranceFromIcon;
    private CustomTextView mobileVerifyText;
    private Spinner purposeSpinner;
    private TextInputLayout typeOfPermitLayout;
    private RelativeLayout trainingDateLayout;
    private Spinner insuranceCompanySpinner;
    private ImageView insuranceToIcon;
    private CustomAutoCompleteTextView constituencyInput;
    private CustomTextView remainingSecondsMobileText;
    private EditText mobileEdit;
    private TextInputLayout goodsToCarryLayout;
    private RelativeLayout duplicateReasonLayout;
    private Spinner updateDistrictSpinner;
    private View consentView;
    private ScrollView detailsScroll;
    private EditText duplicateUserAadhaarEdit;
    private TextInputLayout routeRequiredLayout;
    private RelativeLayout signatureTxtLayout;
    private Spinner updateMandalSpinner;
    private View form1View;
    private CustomTextView aadhaarIdTitleText;
    private EditText duplicateUserNameEdit;
    private TextInputLayout noOfTripsLayout;
    private RelativeLayout newAddressTxtLayout;
    private TextView userDetailsTitle;
    private CheckBox consentCheckBox;
    private CheckBox aadhaarConsentCheckBox;
    private EditText serviceChangeTypeEdit;
    private TextInputLayout noOfDaysLayout;
    private RelativeLayout vehicleDetailsTxtLayout;
    private TextView additionalCategoryText;
    private CheckBox form1ConsentCheckBox;
    private LinearLayout aadhaarFormLayout;
    private EditText nameField;
    private RelativeLayout relocationTxtLayout;
    private LinearLayout additionalCategoryLayout;
    private Button consentContinueButton;
    private CustomTextInputEditText aadhaarInput;
    private EditText fatherNameField;
    private ImageLoader imageLoader;
    private RelativeLayout permitDetailsTxtLayout;
    private Button form1ContinueButton;
    private TextInputLayout aadhaarNumberLayout;
    private EditText districtInputField;
    private ImageView profileImage;
    private RelativeLayout duplicatePermitTxtLayout;
    private Button updateContinueButton;
    private CustomTextView aadhaarNoteText;
    private EditText rtaCenterField;
    private TextView anotherCategoryText;
    private RelativeLayout form1TxtLayout;
    private LinearLayout noteLayout;
    private TextInputLayout userAadhaarLayout;
    private EditText licenseNumberInput;
    private DisplayImageOptions imageOptions;
    private RelativeLayout updateDetailsTxtLayout;
    private TextInputLayout districtLayout;
    private LinearLayout form1Layout;
    private CustomTextView remainingSecondsText;
    private EditText dayEdit;
    private TextInputLayout rtaCenterLayout;
    private ImageView noteArrowImageView;
    private CustomTextView resendOtpText;
    private EditText monthEdit;
    private Button captureProceedButton;
    private TextInputLayout forwardJourneyLayout;
    private ImageView form1ArrowImageView;
    private Button aadhaarContinueButton;
    private EditText yearEdit;
    private RadioGroup additionalCategoryRadio;
    private LinearLayout signatureLayout;
    private TextInputLayout returnJourneyLayout;
    private EditText applicantNameEdit;
    private EditText voterIdEdit;
    private LinearLayout updateDetailsLayout;
    private TextInputLayout coordinatorNameLayout;
    private EditText applicantRelationEdit;
    private EditText duplicateReasonEdit;
    private LinearLayout duplicateUserDetailLayout;
    private TextInputLayout coordinatorAgeLayout;
    private EditText form1DobEdit;
    private TAppFolio appFolio;
    private EditText trainingDayEdit;
    private Button signatureButton;
    private TextInputLayout coordinatorFatherLayout;
    private EditText perminantAddressEdit;
    private Parent.OnFragmentInteractionListener mListener;
    private EditText trainingMonthEdit;
    private Button signatureContinueButton;
    private TextInputLayout coordinatorAddressLayout;
    private EditText temporaryAddressEdit;
    private APIDao mApiDao;
    private EditText trainingYearEdit;
    private Button newAddressButton;
    private TextInputLayout purposeLayout;
    private EditText identificationMark1Edit;
    private SpinnerCallback spinnerCallback;
    private EditText vehicleNoEdit;
    private CheckBox voterConsentCheckBox;
    private Button vehicleContinueButton;
    private EditText forwardJourneyEditText;
    private EditText identificationMark2Edit;
    private View anchorView;
    private EditText vehicleChassisNoEdit;
    private ImageView signatureImage;
    private EditText returnJourneyEdit;
    private EditText updateNameEdit;
    private String serviceName;
    private EditText registeringAuthorityEdit;
    private TextView clickSignatureLabel;
    private EditText coordinatorNameEditText;
    private EditText updateSurnameEdit;
    private String subServiceName;
    private EditText relocationDistrictNameEdit;
    private EditText coordinatorAgeEditText;
    private EditText updateDisplayNameEdit;
    private int serviceCode;
    private EditText relocationStateNameEdit;
    private LinearLayout applicantLayout;
    private EditText address1Field;
    private EditText coordinatorFatherEdit;
    private EditText updateDistrictEdit;
    private int subServiceCode;
    private EditText noOfYearsEdit;
    private LinearLayout captureSectionLayout;
    private EditText address2Field;
    private EditText coordinatorAddressEditText;
    private EditText updateMandalEdit;
    private View captureView;
    private EditText noOfMonthsEdit;
    private LinearLayout voterDetailsLayout;
    private EditText address3Field;
    private EditText purposeEdit;
    private RadioGroup declarationARadios;
    private View applicantLayoutView;
    private EditText insuranceCompanyDocNoEdit;
    private LinearLayout aadhaarSectionLayout;
    private EditText newAddressDistrictEdit;
    private TextInputLayout relocationDistrictLayout;
    private RadioGroup declarationBRadios;
    private View userDetailsView;
    private EditText duplicatePermitReasonEdit;
    private LinearLayout userDetailsInnerLayout;
    private EditText newAddressMandalEdit;
    private RadioGroup declarationCRadios;
    private View relocationView;
    private EditText typeOfPermitEdit;
    private LinearLayout uploadLayout;
    private EditText cityField;
    private TextView supportingDocsLabel;
    private RadioGroup declarationDRadios;
    private View voterView;
    private EditText routeRequiredEdit;
    private LinearLayout paymentInnerLayout;
    private EditText pinCodeField;
    private View vehicleDetailsView;
    private RadioGroup declarationERadios;
    private View aadhaarIdView;
    private EditText goodsEdit;
    private LinearLayout newAddressLayout;
    private EditText addressChangedDayEdit;
    private View permitView;
    private RadioGroup declarationFRadios;
    private View uploadProofsView;
    private EditText noOfTripsEdit;
    private LinearLayout vehicleDetailsLayout;
    private EditText addressChangedMonthEdit;
    private Button permitContinueButton;
    private RadioGroup declarationGRadios;
    private View signatureDetailsView;
    private EditText noOfDaysEdit;
    private LinearLayout relocationLayout;
    private EditText addressChangedYearEdit;
    private View newAddressView;
    private Button applicantContinueButton;
    private LinearLayout permitDetailsLayout;
    private EditText pucDocNoEditText;
    private RelativeLayout permitFromContainerLayout;
    private View duplicatePermitView;
    private Button duplicatePermitContinueButton;
    private LinearLayout duplicatePermitLayout;
    private EditText pucValidityFromDayEdit;
    private RelativeLayout permitToContainerLayout;
    private View updateView;
    private Button captureButton;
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
        // Validating the RTA user runs for every service, each time a new view is built.
        appFolio.validateRtaUsers(this);

        return anchorView;
    }


}
