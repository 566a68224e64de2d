package com.galbevel.gotservices.fragment.know_yourid;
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
import android.widget.ArrayAdapter;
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
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import java.util.ArrayList;
import java.util.Calendar;

public class KnowYourDrivingLicenseFragment extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    /**
     * Static, so the value is shared by every instance of this fragment and outlives it. It is set
     * only when a sub-service below matches; otherwise the key from an earlier screen stays in
     * place.
     */
    private static String formKey = "";
    private EditText noOfYearsEditText;
    private LinearLayout newAddressDetailsInner;
    private EditText addressChangedMonthEditText;
    private View permitDetailsView;
    private TextInputLayout district1Layout;
    private APIDao apiDao;
    private EditText noOfMonthsEditText;
    private LinearLayout vehicleDetailsInner;
    private EditText addressChangedYearEditText;
    private Button permitDetailsContinueButton;
    private TextInputLayout district2Layout;
    private SpinnerCallback spinnerCallback;
    private EditText insuranceCompanyDocNoEditText;
    private LinearLayout relocationDetailsInner;
    private EditText pucDocNoEditText;
    private TextInputLayout permitStateLayout;
    private View contentView;
    private EditText duplicatePermitReasonEditText;
    private LinearLayout permitDetailsInner;
    private EditText pucValidityFromDayEditText;
    private RelativeLayout permitValidityFromLayout;
    private EditText serviceAreaEditText;
    private String serviceTitle;
    private EditText typeOfPermitEditText;
    private LinearLayout duplicatePermitReasonInner;
    private EditText pucValidityFromMonthEditText;
    private RelativeLayout permitValidityToLayout;
    private EditText district1EditText;
    private String subServiceName;
    private EditText routeRequiredEditText;
    private ImageView applicantArrow;
    private EditText pucValidityFromYearEditText;
    private EditText district2EditText;
    private int serviceId;
    private EditText goodsToCarryEditText;
    private ImageView dlImageApplicantArrow;
    private EditText pucValidityToDayEditText;
    private EditText permitStateEditText;
    private int subServiceId;
    private EditText noOfTripsPerDayEditText;
    private ImageView captureArrow;
    private EditText pucValidityToMonthEditText;
    private Spinner serviceAreaSpinner;
    private View captureView;
    private EditText noOfDaysPerTripEditText;
    private ImageView voterIdArrow;
    private EditText pucValidityToYearEditText;
    private ImageView pucValidityFromIcon;
    private Spinner district1Spinner;
    private View dlImageView;
    private Button applicantDetailsContinueButton;
    private ImageView userDetailsArrow;
    private EditText insuranceValidityFromDayEditText;
    private ImageView pucValidityToIcon;
    private Spinner district2Spinner;
    private View applicantDetailsView;
    private Button duplicatePermitReasonContinueButton;
    private ImageView uploadProofsArrow;
    private EditText insuranceValidityToDayEditText;
    private ImageView insuranceValidityFromIcon;
    private View userDetailsView;
    private Button captureButton;
    private ImageView signatureArrow;
    private EditText insuranceValidityFromMonthEditText;
    private ImageView insuranceValidityToIcon;
    private CustomAutoCompleteTextView constituencyEditText;
    private View relocationDetailsView;
    private ImageView paymentDetailsArrow;
    private EditText insuranceValidityToMonthEditText;
    private View consentView;
    private View voterIdDetailsView;
    private ImageView newAddressDetailsArrow;
    private EditText insuranceValidityFromYearEditText;
    private View form1View;
    private View uploadProofsView;
    private ImageView vehicleDetailsArrow;
    private EditText insuranceValidityToYearEditText;
    private CheckBox consentCheckBox;
    private View signatureDetailsView;
    private TextView forgotLicenceNumberTextView;
    private ImageView relocationDetailsArrow;
    private EditText insuranceCompanyNameEditText;
    private CheckBox form1ConsentCheckBox;
    private View newAddressDetailsView;
    private CustomTextView selfieNoteTextView;
    private ImageView permitDetailsArrow;
    private EditText permitValidityFromDayEditText;
    private Button consentContinueButton;
    private View duplicatePermitReasonView;
    private TextView imageUploadTextView;
    private ImageView duplicatePermitReasonArrow;
    private EditText permitValidityFromMonthEditText;
    private Button form1ContinueButton;
    private View detailsToBeUpdatedView;
    private Button uploadDocContinueButton;
    private ImageView updateDetailsArrow;
    private EditText permitValidityFromYearEditText;
    private Button updateDetailsContinueButton;
    private View paymentDetailsView;
    private Button userDetailsProceedButton;
    private NestedScrollView scrollView;
    private EditText permitValidityToDayEditText;
    private LinearLayout noteInner;
    private Spinner districtSpinner;
    private Button relocationDetailsContinueButton;
    private RelativeLayout applicantTxtLayout;
    private EditText permitValidityToMonthEditText;
    private LinearLayout form1Inner;
    private Spinner rtaCenterSpinner;
    private LinearLayout proofsLayout;
    private RelativeLayout captureTxtLayout;
    private EditText permitValidityToYearEditText;
    private ImageView noteArrow;
    private Spinner duplicateReasonSpinner;
    private LinearLayout userDetailsLayout;
    private RelativeLayout userDetailsTxtLayout;
    private Spinner insuranceCompanyNameSpinner;
    private ImageView form1Arrow;
    private Spinner newAddressDistrictSpinner;
    private LinearLayout paymentDetailsLayout;
    private RelativeLayout uploadProofsTxtLayout;
    private Spinner updateDistrictSpinner;
    private EditText applicantNameEditText;
    private Spinner newAddressMandalSpinner;
    private LinearLayout addressChangedFromLayout;
    private RelativeLayout trainingDateLayout;
    private Spinner updateMandalSpinner;
    private EditText applicantRelationEditText;
    private Spinner relocationStateSpinner;
    private RelativeLayout duplicateReasonLayout;
    private TextView userDetailsTitleTextView;
    private EditText form1DobEditText;
    private Spinner relocationDistrictSpinner;
    private RelativeLayout signatureTxtLayout;
    private TextView additionalCategoryTextView;
    private EditText permanentAddressEditText;
    private Spinner registeringAuthoritySpinner;
    private TextInputLayout licenceNumberLayout;
    private RelativeLayout newAddressDetailsTxtLayout;
    private LinearLayout additionalCategoryLayout;
    private EditText temporaryAddressEditText;
    private Spinner duplicatePermitReasonSpinner;
    private TextInputLayout typeOfPermitLayout;
    private RelativeLayout vehicleDetailsTxtLayout;
    private EditText identificationMark1EditText;
    private Spinner typeOfPermitSpinner;
    private TextInputLayout goodsToCarryLayout;
    private RelativeLayout relocationDetailsTxtLayout;
    private EditText identificationMark2EditText;
    private Spinner routeRequiredSpinner;
    private TextInputLayout routeRequiredLayout;
    private RelativeLayout permitDetailsTxtLayout;
    private EditText updateNameEditText;
    private Spinner goodsToCarrySpinner;
    private TextInputLayout noOfTripsPerDayLayout;
    private RelativeLayout duplicatePermitReasonTxtLayout;
    private TextInputLayout districtNameLayout;
    private EditText updateSurnameEditText;
    private Spinner purposeSpinner;
    private TextInputLayout noOfDaysPerTripLayout;
    private RelativeLayout form1TxtLayout;
    private Spinner birthYearSpinner;
    private EditText updateDisplayNameEditText;
    private EditText firstEditText;
    private RelativeLayout updateDetailsTxtLayout;
    private TextInputLayout rtaCenterLayout;
    private EditText updateDistrictEditText;
    private EditText applicantDetailsNameEditText;
    private ImageLoader imageLoader;
    private TextInputLayout forwardJourneyLayout;
    private EditText updateMandalEditText;
    private EditText applicantFatherNameEditText;
    private ImageView profileImageView;
    private Button captureProceedButton;
    private TextInputLayout returnJourneyLayout;
    private RadioGroup declarationARadioGroup;
    private EditText districtsTypeChangeEditText;
    private TextView anotherCategoryTextView;
    private LinearLayout signatureDetailsInner;
    private TextInputLayout coordinatorNameLayout;
    private RadioGroup declarationBRadioGroup;
    private EditText rtaCenterEditText;
    private DisplayImageOptions imageOptions;
    private LinearLayout updateDetailsInner;
    private TextInputLayout coordinatorAgeLayout;
    private RadioGroup declarationCRadioGroup;
    private EditText licenceNumberEditText;
    private Button signatureButton;
    private TextInputLayout coordinatorFatherHusbandNameLayout;
    private RadioGroup declarationDRadioGroup;
    private EditText dobDayEditText;
    private Button signatureContinueButton;
    private TextInputLayout coordinatorAddressLayout;
    private RadioGroup declarationERadioGroup;
    private EditText dobMonthEditText;
    private RadioGroup additionalRadioGroup;
    private View vehicleDetailsView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before the cached-view return, so it is refreshed on every call,
        // including the ones that reuse the view.
        String[] languages = appFolio.getResources().getStringArray(R.array.lang_locale);
        int possition = APIDao.getInstance(appFolio).getLocaleIndex();

        // This must run before any getString call below. The sub-service matching compares
        // localized strings, and both sides have to be in the same language for equals to succeed.
        Utils.setLocale(appFolio, languages[possition]);
        spinnerCallback = this;
        // The inflated view is cached in contentView and returned as is on later calls. Everything
        // below runs only on the first creation, so arguments passed later are never re-read.
        if (contentView != null) {
            return contentView;
        }

        contentView = inflater.inflate(R.layout.fragment_know_your_driving_license, container, false);

        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(appFolio);
        scrollView = contentView.findViewById(R.id.rtaFestScrollView);

        //service details section
        View serviceDetailsViewLayout = contentView.findViewById(R.id.llServiceDetails);
        // The service details section is never shown on this screen, but its controls are still
        // wired.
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
        // The chassis number field uses the shared editor-action handler, so the keyboard action
        // is handled the same way as the licence number.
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
        // The Form 1 fields are disabled, so they show prefilled values and cannot be edited.
        applicantNameEditText.setEnabled(false);
        applicantRelationEditText = form1View.findViewById(R.id.applicantRelationET);
        // The Form 1 date-of-birth input layout is hidden. The field is still looked up so the
        // code can read and write it.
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
        // The pickers for spinner-backed fields go to onClickListener, while section headers and
        // continue buttons go to the fragment itself. Both handlers have to know the ids they
        // receive.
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
        // Long-press is turned off on each date part, so the text selection and paste menu does
        // not open on these fields.
        permitValidityFromDayEditText.setLongClickable(false);
        permitValidityFromMonthEditText = permitDetailsView.findViewById(R.id.permitValidityFromMonthET);
        permitValidityFromMonthEditText.setLongClickable(false);
        permitValidityFromYearEditText = permitDetailsView.findViewById(R.id.permitValidityFromYearET);
        permitValidityFromYearEditText.setLongClickable(false);
        // The chain is day -> month -> year. Each call gives the field, the field that follows it,
        // the maximum number of characters, the error text, and the allowed min..max. The day
        // field takes 2 characters in 1..31.
        setupDateField(permitValidityFromDayEditText, permitValidityFromMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_permit_validity_from_date), 1, 31, Boolean.FALSE);
        // The month field takes 2 characters in 1..12 and hands on to the year field.
        setupDateField(permitValidityFromMonthEditText, permitValidityFromYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_permit_validity_from_date), 1, 12, Boolean.FALSE);
        // The year field is last in the chain, so next is null. It takes 4 characters in the range
        // from the current year to the current year + 10; a current year Y allows Y..Y+10. The
        // year is read once here, at view creation.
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
        // The permit validity "to" date uses the same day/month/year chain and ranges as the
        // "from" date, with its own error text.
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
        // The PUC validity dates follow the same pattern: day 1..31, month 1..12, year from the
        // current year to +10.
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
        // The insurance validity dates follow the same pattern and ranges as the permit and PUC
        // dates.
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
        // The applicant section is visible by default. The vehicle services below hide it again.
        applicantDetailsView.setVisibility(View.VISIBLE);
        captureView = contentView.findViewById(R.id.captureLL);
        dlImageView = contentView.findViewById(R.id.dl_image);
        ((TextView) captureView.findViewById(R.id.titleCapture)).setText(appFolio.getString(R.string.pcsoys_));
        userDetailsView = contentView.findViewById(R.id.llUserDetails);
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
        // Changes in the additional-category radio group go to onExtraOptionChanged.
        additionalRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onExtraOptionChanged(radioGroup, checkedId));
        applicantInner = applicantDetailsView.findViewById(R.id.llApplicantInner);
        // The dl_image view has ids in common with the applicant view. Looking them up from
        // dlImageView returns its own copies, not the applicant's.
        dlImageApplicantInner = dlImageView.findViewById(R.id.llApplicantInner);
        applicantArrow = applicantDetailsView.findViewById(R.id.applicantViewArrow);
        dlImageApplicantArrow = dlImageView.findViewById(R.id.applicantViewArrow);
        applicantTxtLayout = applicantDetailsView.findViewById(R.id.applicantTxtRL);
        applicantTxtLayout.setOnClickListener(onClickListener);
        applicantNameLayout = applicantDetailsView.findViewById(R.id.applicantNameIL);
        applicantDetailsNameEditText = applicantDetailsView.findViewById(R.id.applicantNameET);
        applicantFatherNameLayout = applicantDetailsView.findViewById(R.id.applicantFatherNameIL);
        applicantFatherNameEditText = applicantDetailsView.findViewById(R.id.applicantFatherNameET);
        dobLayout = applicantDetailsView.findViewById(R.id.dobLayout);
        applicantDetailsView.findViewById(R.id.iv_dob).setOnClickListener(this);
        applicantDetailsView.findViewById(R.id.iv_training_date).setOnClickListener(this);
        dobDayEditText = applicantDetailsView.findViewById(R.id.dayET);
        dobDayEditText.setLongClickable(false);
        dobMonthEditText = applicantDetailsView.findViewById(R.id.monthET);
        dobMonthEditText.setLongClickable(false);
        dobYearEditText = applicantDetailsView.findViewById(R.id.yearET);
        dobYearEditText.setLongClickable(false);
        // The date of birth passes Boolean.TRUE where the permit, PUC, insurance and
        // address-change dates pass Boolean.FALSE.
        setupDateField(dobDayEditText, dobMonthEditText, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 31, Boolean.TRUE);
        setupDateField(dobMonthEditText, dobYearEditText, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 12, Boolean.TRUE);
        // Birth years are limited to 1930 up to the current year, so a future year cannot pass.
        setupDateField(dobYearEditText, null, 4, appFolio.getString(R.string.p_e_valid_date_dob), 1930,
                Calendar.getInstance().get(Calendar.YEAR), Boolean.TRUE);

        // Prefill the date of birth stored as day/month/year
        String savedDob = apiDao.getString("dob", "");
        if (!TextUtils.isEmpty(savedDob)) {
            // Utils.getFormattedDob takes day, month and year as ints. Its result is split on "/"
            // again, so it must also return a three-part, slash-separated string.
            String formattedDob = Utils.getFormattedDob(Integer.parseInt(savedDob.split("/")[0]),
                    Integer.parseInt(savedDob.split("/")[1]), Integer.parseInt(savedDob.split("/")[2]));
            if (!TextUtils.isEmpty(savedDob)) {
                dobDayEditText.setText(formattedDob.split("/")[0]);
                dobMonthEditText.setText(formattedDob.split("/")[1]);
                dobYearEditText.setText(formattedDob.split("/")[2]);
            }
        }
        // Years from 1920 up to and including the current year. With the prompt inserted at index
        // 0, spinner position p (p >= 1) maps to year 1919 + p, so position 1 is 1920.
        ArrayList<String> years = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int year = 1920; year <= currentYear; year++) {
            years.add(Integer.toString(year));
        }
        // The adapter keeps the same list, so the insert below still reaches the spinner even
        // though it comes after construction.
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
        // The keyboard shows a Done action, which the shared editor-action handler receives.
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
        // Training years are limited to 1940 up to the current year.
        setupDateField(trainingYearEditText, null, 4, appFolio.getString(R.string.p_e_valid_date_training), 1940,
                Calendar.getInstance().get(Calendar.YEAR), Boolean.TRUE);
        profileImageView = captureView.findViewById(R.id.profileImg);
        captureInner = captureView.findViewById(R.id.llCaptureInner);
        captureArrow = captureView.findViewById(R.id.captureArrow);
        captureArrow.setVisibility(View.VISIBLE);
        captureProceedButton = captureView.findViewById(R.id.proceedBtnGlobal);
        captureProceedButton.setOnClickListener(onClickListener);
        // The applicant name is prefilled from the stored first name, or left empty if none is
        // stored.
        applicantDetailsNameEditText.setText(apiDao.getString("firstname", ""));
        imageUploadTextView = captureView.findViewById(R.id.imageUploadTxt);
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
        applicantDetailsContinueButton = applicantDetailsView.findViewById(R.id.btnApplicantDetailsContinue);
        applicantDetailsContinueButton.setOnClickListener(this);
        selfieNoteTextView = captureView.findViewById(R.id.selfieNoteTV);
        captureButton = captureView.findViewById(R.id.cd_capture);
        captureButton.setOnClickListener(onClickListener);
        captureTxtLayout = captureView.findViewById(R.id.captureTxtRL);
        captureTxtLayout.setOnClickListener(onClickListener);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory; it has
        // no alpha channel. Loading, an empty URI and a failure all show the same default icon.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon)
                .showImageOnFail(R.drawable.ic_default_icon).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so this configuration applies to every screen
        // that uses it.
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
        noOfYearsEditText.addTextChangedListener(new TextWatcher() {
            // Once three digits are typed, clears values outside 1..100
            @Override
            public void afterTextChanged(Editable editable) {
                // The range check runs only when the trimmed text is exactly three characters.
                // One- and two-digit entries are not checked here. For example, "100" is kept and
                // "101" is cleared.
                if (!TextUtils.isEmpty(noOfYearsEditText.getText().toString().trim())
                        && noOfYearsEditText.getText().toString().trim().length() == 3) {
                    int years = Integer.parseInt(noOfYearsEditText.getText().toString().trim());
                    if (years < 1 || years > 100) {
                        // Clearing the text triggers afterTextChanged again with empty text, and
                        // the isEmpty test stops that second pass at once.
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
        noOfMonthsEditText.addTextChangedListener(new TextWatcher() {
            // Once two digits are typed, clears values outside 1..11
            @Override
            public void afterTextChanged(Editable editable) {
                // The range check runs only when exactly two characters are present. "05" is kept,
                // "12" is cleared, and a single digit such as "0" is not checked here.
                if (!TextUtils.isEmpty(noOfMonthsEditText.getText().toString().trim())
                        && noOfMonthsEditText.getText().toString().trim().length() == 2) {
                    int months = Integer.parseInt(noOfMonthsEditText.getText().toString().trim());
                    if (months < 1 || months > 11) {
                        // Clearing re-enters this watcher with empty text, which the isEmpty test
                        // ignores.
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
        voterDetailsInner = voterIdDetailsView.findViewById(R.id.llVoterDetailsInner);
        voterIdArrow = voterIdDetailsView.findViewById(R.id.voterIdViewArrow);
        voterIdDetailsView.findViewById(R.id.voterIdTxtRL).setOnClickListener(onClickListener);
        // When the constituency field gains or loses focus, onNameFocusChanged is called.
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
        address2EditText = newAddressDetailsView.findViewById(R.id.address2ET);
        address3EditText = newAddressDetailsView.findViewById(R.id.address3ET);
        ((TextView) newAddressDetailsView.findViewById(R.id.newAddressNoteTv)).setText(
                HtmlCompat.fromHtml(appFolio.getString(R.string.change_address_dl_note), HtmlCompat.FROM_HTML_MODE_LEGACY));
        cityEditText = newAddressDetailsView.findViewById(R.id.cityET);
        pincodeEditText = newAddressDetailsView.findViewById(R.id.pincodeET);
        newAddressProceedButton = newAddressDetailsView.findViewById(R.id.newAddressDetailsProceedButton);
        newAddressProceedButton.setOnClickListener(this);
        // The keyboard action on the pincode field is passed to onProceedEditorAction.
        pincodeEditText.setOnEditorActionListener((textView1, actionId, event) -> onProceedEditorAction(textView1, actionId, event));
        addressChangedFromLayout = newAddressDetailsView.findViewById(R.id.addressChangedFromLayout);
        newAddressDetailsView.findViewById(R.id.addressChangedIV).setOnClickListener(this);
        addressChangedDayEditText = newAddressDetailsView.findViewById(R.id.addressChangedDayET);
        addressChangedDayEditText.setLongClickable(false);
        addressChangedMonthEditText = newAddressDetailsView.findViewById(R.id.addressChangedMonthET);
        addressChangedMonthEditText.setLongClickable(false);
        addressChangedYearEditText = newAddressDetailsView.findViewById(R.id.addressChangedYearET);
        addressChangedYearEditText.setLongClickable(false);
        setupDateField(addressChangedDayEditText, addressChangedMonthEditText, 2,
                appFolio.getString(R.string.p_e_valid_address_changed_date), 1, 31, Boolean.FALSE);
        setupDateField(addressChangedMonthEditText, addressChangedYearEditText, 2,
                appFolio.getString(R.string.p_e_valid_address_changed_date), 1, 12, Boolean.FALSE);
        // Address-change years are limited to 1900 up to the current year.
        setupDateField(addressChangedYearEditText, null, 4,
                appFolio.getString(R.string.p_e_valid_address_changed_date), 1900,
                Calendar.getInstance().get(Calendar.YEAR), Boolean.FALSE);

        //Upload proofs
        uploadProofsView = contentView.findViewById(R.id.uploadProofsView);
        uploadDocContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        // The shared upload button's label is replaced with "proceed" for this flow.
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
        // Consent continue goes to onClickListener, not to the fragment's own click handler.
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
        proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);

        // With no arguments, serviceId and subServiceId stay 0, subServiceName stays null and none
        // of the branches run. The layout keeps only its default visibilities.
        if (getArguments() != null) {
            // A missing extra reads as 0, which matches none of the service ids tested below.
            serviceId = getArguments().getInt("serviceID", 0);
            subServiceId = getArguments().getInt("subServiceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            subServiceName = Utils.getRtaFestSubServiceBasedOnSubServiceId(appFolio, subServiceId);
            // The sub-service is found by comparing the name returned for subServiceId with
            // localized resource strings. If a translation differs from the helper's output, no
            // branch matches and formKey keeps its previous value.
            if (serviceId == 208) {
                // Every driving-licence sub-service (208) also gets the driving-licence number
                // hint and "forgot" text set after this chain.
                if (subServiceName.equals(appFolio.getString(R.string.rod))) {
                    formKey = "RENEW_DL";
                    noteDetailsLayout.setVisibility(View.VISIBLE);
                    textView.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                } else if (subServiceName.equals(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                    formKey = "DUPLICATE_DL";
                    // Only the duplicate-DL flow shows the duplicate reason picker in the
                    // applicant section.
                    duplicateReasonLayout.setVisibility(View.VISIBLE);
                } else if (subServiceName.equals(appFolio.getString(R.string.iob))) {
                    formKey = "BADGE_DL";
                } else if (subServiceName.equals(appFolio.getString(R.string.sodl))) {
                    formKey = "SURRENDER_DL";
                } else if (subServiceName.equals(appFolio.getString(R.string.history_sheet_dl))) {
                    formKey = "HISTORY_DL";
                } else if (subServiceName.equals(appFolio.getString(R.string.change_address_dl))) {
                    formKey = "ADDRESS_CHANGE_DL";
                    // Only the DL address-change flow shows the supporting-documents link.
                    supportingDocsTextView.setVisibility(View.VISIBLE);
                } else if (subServiceName != null
                        && subServiceName.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                    formKey = "HAZARDOUS_DL";
                    // The hazardous flow shows both the training date and the note section with
                    // its own Form 1A text.
                    trainingDateLayout.setVisibility(View.VISIBLE);
                    noteDetailsLayout.setVisibility(View.VISIBLE);
                    textView.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.note_form1a_hazardous), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    note2TV.setText(appFolio.getString(R.string.note_1_and_2));
                }
                // This runs for every 208 sub-service, including one that matched no branch.
                licenceNumberLayout.setHint(appFolio.getString(R.string.drivers_license_number));
                forgotLicenceNumberTextView.setText(appFolio.getString(R.string.forgot_driving_licence_number));
            } else if (serviceId == 209) {
                if (subServiceName.equals(appFolio.getString(R.string.nllfell))) {
                    formKey = "RENEW_LL";
                    forgotLicenceNumberTextView.setText(appFolio.getString(R.string.forgot_learner_licence_number));
                    // Both learner-licence renewal and duplicate hide the district and RTA centre
                    // inputs.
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
                        // Only the RC address change shows the "address changed from" date and the
                        // clickable mandal note.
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
                        // A new permit needs the type, route and goods pickers. The temporary
                        // permit below also adds purpose.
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
        // This is called last, after the sub-service branches, so it receives the resolved
        // subServiceName. That name can be null when no arguments were given.
        appFolio.createPrequisitesAndDescriptionLayout(contentView, this, subServiceId, subServiceName, true);
        return contentView;
    }

}
