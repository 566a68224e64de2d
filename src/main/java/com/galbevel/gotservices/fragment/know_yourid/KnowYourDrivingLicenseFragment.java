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

/**
 * Screen for the driving-licence services; it is its own listener for spinners, date picks,
 * updates, signature, OK/cancel dialogs, location and verify-continue events, so each of those
 * callbacks arrives on this instance.
 */
public class KnowYourDrivingLicenseFragment extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    /**
     * Request code for the location permission request; permission results are matched against
     * this value, so it must not equal any other request code handled by the same host.
     */
    public static final int LOCATION_PERMISSIONS = 103;
    /**
     * One liveness mode is used for every face capture from this screen; being static final, it
     * cannot vary per instance.
     */
    private static final HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    /**
     * A single Random shared by all instances of this fragment.
     */
    private static final Random random = new Random();
    /**
     * Static, so this value is shared by every instance and is not reset when a new instance is
     * created, including the one built in openSubServiceFragment.
     */
    private static String selectedValue = "";
    TAppFolio appFolio;
    /**
     * Initialised to empty strings rather than null, so string calls on them before first
     * assignment do not throw.
     */
    String documentType = "", flagNo = "", lastValue = "", sessionId = "", lastInput = "";
    private OnFragmentInteractionListener fragmentListener;
    private APIDao apiDao;
    private SpinnerCallback spinnerCallback;
    private int serviceId, subServiceId;
    /**
     * Unlike the fields around them, these start as null until assigned.
     */
    private String serviceTitle, signatureFileId, regValidFromDate, regValidToDate, capturedPhoto, imageId;
    /**
     * These start with non-empty defaults, so code that reads them before any assignment sees
     * these values rather than null or an empty string.
     */
    private String selectedCode = "", statusFlag = "N", dateFieldValue = "dob", invoiceKey = "INV", invoiceNumber = "", reUploadPath = "", reUploadType = "N";
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    private Uri imageUri;
    private Bitmap capturedBitmap;
    private JSONObject responseJson;
    private JSONArray dataArray, stateArray, districtArray, mandalData, documentsArray, insuranceCompanies, documentTypes, pendingArray;
    private RelativeLayout vehicleDetailsTxtLayout, relocationDetailsTxtLayout, duplicateReasonLayout, duplicatePermitReasonTxtLayout,
            updateDetailsTxtLayout, form1TxtLayout, uploadProofsLayout, paymentDetailsLayout, trainingDateLayout, applicantTxtLayout,
            dialogLayout, captureTxtLayout, signatureTxtLayout, detailsLayout, permitValidityFromLayout, permitValidityToLayout, continueLayout;
    private LinearLayout vehicleDetailsInner, relocationDetailsInner, duplicateReasonInner, duplicatePermitReasonLayout,
            newAddressDetailsInner, detailsToBeUpdatedInner, form1Inner, paymentDetailsInner, districtContainer, mandalContainer,
            villageContainer, addressContainer, additionalCategoryLayout, stateContainer, pincodeContainer, signatureInner,
            keyLabelsLayout, declarationTemplateLayout, addressAdditionalCategoryLayout, captureInner, consentInner;
    private View contentView, vehicleDetailsView, relocationDetailsView, duplicateReasonView, duplicatePermitReasonView, newAddressDetailsView,
            detailsToBeUpdatedView, form1View, paymentDetailsView, noKeyLabelsView, consentView, voterIdDetailsView, applicantDetailsView,
            capturedImageView, captureView, panelView, signatureView;
    private ImageView vehicleDetailsArrow, voterIdArrow, applicantArrow, secondApplicantArrow, newAddressDetailsArrow, updateDetailsArrow,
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
    /**
     * A boxed Double, initialised so that unboxing it before any assignment does not throw a
     * NullPointerException.
     */
    private Double amount = 0.0;
    /**
     * Latitude and longitude stay at 0.0 until a location is received; a real position at 0,0
     * cannot be told apart from "not yet set".
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private TextInputLayout inputLayout, ageLayout, userDetailsTxtLayout, cityLayout, dateLayout, goodsToCarryLayout, licenceInputLayout, typeOfPermitLayout, coordinatorNameLayout,
            coordinatorFatherHusbandNameLayout, districtNameLayout, coordinatorAgeLayout, coordinatorAddressLayout, alternateMobileLayout, ownerNameLayout, addressChangedFromLayout,
            permanentAddressLayout, forwardJourneyLayout, noOfDaysPerTripLayout, noOfTripsPerDayLayout, addressLayout, pinLayout, stateLayout, mandalLayout;
    private ConfirmDetailsDialog confirmDialog;
    /**
     * getName gives the fully qualified class name, package included.
     */
    private final String tag = KnowYourDrivingLicenseFragment.class.getName();
    /**
     * LinkedHashMap keeps insertion order, so iterating these maps yields entries in the order
     * they were put, and re-putting an existing key keeps its original position.
     */
    private final LinkedHashMap<String, String> map = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> detailsMap = new LinkedHashMap<>();
    private final Utils utils = new Utils();
    /**
     * These arrays are final, so the reference never changes; clearing them means removing their
     * elements, not reassigning the field.
     */
    private final JSONArray stateList = new JSONArray();
    private final JSONArray districtList = new JSONArray();
    private final JSONArray mandalList = new JSONArray();
    private final JSONArray villageList = new JSONArray();
    private final JSONArray categoryList = new JSONArray();
    private final JSONArray purposeList = new JSONArray();
    private final JSONArray routeList = new JSONArray();
    private final JSONArray itemList = new JSONArray();
    /**
     * Final, so it has to be assigned in the constructor; one listener instance is meant to be
     * shared by all clickable views.
     */
    private final View.OnClickListener onClickListener;

    public KnowYourDrivingLicenseFragment() {
        // The lambda captures this, and every click is routed through onViewClicked, which must
        // tell the views apart.
        onClickListener = view -> onViewClicked(view);
    }

    /**
     * Opens the sub-service screen as a fresh instance of this same fragment; the service ID is
     * carried over from this instance while the sub-service ID is always 314.
     */
    private void openSubServiceFragment() {
        // The bundle keys are plain string literals; whatever reads these arguments must use
        // exactly the same spelling and case.
        Bundle bundle = new Bundle();
        bundle.putInt("serviceID", this.serviceId);
        bundle.putInt("subServiceID", 314);
        bundle.putString("serviceTitle", this.appFolio.getString(R.string.fesitd));
        bundle.putString("subServiceTitle", this.appFolio.getString(R.string.issue_of_cc_rc));

        // A new instance starts with all instance fields at their defaults; only static fields
        // such as selectedValue carry over from this one.
        KnowYourDrivingLicenseFragment fragment = new KnowYourDrivingLicenseFragment();
        fragment.setArguments(bundle);

        // The tag passed here is the simple class name, unlike the fully qualified name held in
        // the tag field, so lookups by tag must use this exact literal.
        this.appFolio.replaceFragment(fragment, "KnowYourDrivingLicenseFragment");
    }
}
