/*
 * Runs a multi-step form for requesting a correction to a registered birth record, ending in a
 * payment hand-off. The user either enters registration details or searches for the record. A
 * chain of signed JSON posts then loads the record and the lookup lists into spinners. Each step's
 * button validates its section, collapses it and reveals the next. The order is registration,
 * applicant corrections, informant, courier, uploads, then payment. Every server reply comes back
 * through onFinish keyed by a numeric request code. Fields such as birthDetails, paymentCharges
 * and the lookup arrays carry state between steps, and submitApplication reads them at the end.
 */
package com.galbevel.gotservices.fragment.muncipaladministration;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.CustomSpinnerCallback;
import com.galbevel.gotservices.callbacks.IOnloadMoreDataCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.SearchCdmaBirthDetails;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, date, spinner-selection, HTTP-result and load-more callback, so every
 * interaction routes back into the methods of this one fragment instance.
 */
public class BirthCertificateCorrectionsCdma extends Parent implements DatePickerDialog.OnDateSetListener, UpdateCallBack, CustomSpinnerCallback, IOnloadMoreDataCallback {
    /**
     * Service key passed when requesting the application number and used as the payment
     * description; the same literal is also hard-coded in the payment and submit payloads.
     */
    public static final String SERVICE_NAME = "CDMA_BIRTH_CR";
    private final String logTag = BirthCertificateCorrectionsCdma.class.getName();
    /**
     * serviceId holds the integer "serviceID" argument as text, defaulting to "0" when the
     * argument is absent; onCreateView and showSearchResults parse it back to int.
     */
    private String serviceId = "", serviceTitle, deptTitle;
    /**
     * Snapshot of the three registration fields taken at the end of onCreateView; isDirty compares
     * the current text against it.
     */
    private String initialData = "";
    /**
     * Cached inflated layout; onCreateView returns it unchanged on later calls so the form keeps
     * its entered state.
     */
    private View rootView;
    /**
     * The hosting activity, which performs most of the shared UI, validation and network helpers;
     * assigned in onAttach by casting the context.
     */
    private TAppFolio appFolio;
    private APIDao apiDao;
    private OnFragmentInteractionListener interactionListener;
    /**
     * Always this fragment; passed to every spinner binding so selections arrive in
     * selectedPosition.
     */
    private CustomSpinnerCallback spinnerCallback;

    // 1. Registration Details
    private View regDetailsView;
    private LinearLayout regDetailsLayout;
    private ImageView regDetailsArrow;
    private EditText regUnitId;
    private EditText regNo;
    private EditText regYear;
    /**
     * Registration unit entries from the code 103 response; search payloads index it with the reg
     * unit spinner position minus one, and it is nulled whenever district or location changes.
     */
    private JSONArray regUnitList;
    /**
     * Full response for the looked-up birth record (code 101); populateApplicantFields,
     * requestPaymentDetails and submitApplication all read from it, so it must be set before those
     * run.
     */
    private JSONObject birthDetails;
    /**
     * Application number from the code 501 response, shown read-only in oldApplicationNo and sent
     * with the final submission.
     */
    private String applicationNumber = "";
    private TextView searchLink;
    private Button getBirthDetailsButton;
    private RelativeLayout regDetailsHeader;

    private View searchBirthDetailsView;
    private ImageView searchDetailsArrow;
    private LinearLayout searchDetailsLayout;
    private Spinner searchDistrictSpinner;
    /**
     * District entries from the code 502 response, shared by the search district spinner and the
     * courier district spinner.
     */
    private JSONArray districtList;
    private EditText searchDistrictName;
    private Spinner searchLocationSpinner;
    private JSONArray locationList;
    private EditText searchLocation;
    private Spinner searchRegUnitSpinner;
    private EditText searchRegUnit;
    private EditText searchRegYear;
    private RadioGroup genderRadioGroup;
    private EditText searchDay, searchMonth, searchYear;
    private EditText birthYear;
    private EditText searchFatherName;
    private EditText searchMotherName;
    private EditText searchChildName;
    private Spinner searchHospitalSpinner;
    /**
     * Hospital entries from the code 102 response, feeding both the search and changed-hospital
     * spinners; reset to null when a new reg unit is picked.
     */
    private JSONArray hospitalList;
    private EditText searchHospitalName;
    private EditText searchRegNo;
    private EditText searchOldRegNo;
    /**
     * Either "dob" for the search date fields or "changedDob" for the correction date fields;
     * printDifference writes the picked date to the matching set.
     */
    private String dateTarget = "";
    /**
     * Zero-based results page; 0 opens a new results screen, while higher values come from
     * onLoadMoreData and append to the open one.
     */
    private int pageIndex = 0;

    // 2. Applicant Details
    private View applicantDetailsView;
    private ImageView applicantDetailsArrow;
    private LinearLayout applicantDetailsLayout;
    private RelativeLayout applicantDetailsHeader;

    private EditText oldApplicationNo;
    private RadioGroup updateChildNameRadioGroup;
    private LinearLayout updateChildNameLayout;
    private EditText actualChildSurname;
    private EditText changedChildSurname;
    private EditText actualChildName;
    private EditText changedChildName;
    private RadioGroup updateDobRadioGroup;
    private EditText actualDay, actualMonth, actualYear;
    private EditText changedDay, changedMonth, changedYear;
    private RadioGroup updateGenderRadioGroup;
    private EditText actualGender;
    private RadioGroup changedGenderRadioGroup;
    private RadioGroup updateFatherNameRadioGroup;
    private LinearLayout updateFatherNameLayout;
    private EditText actualFatherName;
    private EditText changedFatherName;
    private EditText actualFatherSurname;
    private EditText changedFatherSurname;
    private RadioGroup updateMotherNameRadioGroup;
    private LinearLayout updateMotherNameLayout;
    private EditText actualMotherName;
    private EditText changedMotherName;
    private EditText actualMotherSurname;
    private EditText changedMotherSurname;
    private RadioGroup updateBirthPlaceRadioGroup;
    private LinearLayout updateBirthPlaceLayout;
    private EditText actualBirthPlace;
    private EditText changedBirthPlace;
    private Spinner changedHospitalSpinner;
    private EditText changedHospitalName;
    private EditText actualBirthAddress1, actualBirthAddress2, actualBirthAddress3;
    private EditText changedAddressAtBirth1, changedAddressAtBirth2, changedAddressAtBirth3;
    private LinearLayout permanentAddressLayout;
    private EditText actualPermanentAddress1, actualPermanentAddress2, actualPermanentAddress3;
    private EditText changedPermanentAddress1, changedPermanentAddress2, changedPermanentAddress3;
    private Button applicantDetailsButton;
    private RadioGroup addressAtBirthRadioGroup;
    private EditText applicantPincode;
    private LinearLayout addressAtBirthLayout;
    private EditText applicantLocation;
    private RadioGroup permanentAddressRadioGroup;
    private TextInputLayout changedHospitalLayout;
    private TextInputLayout applicantLocationLayout;

    // Hospital Address
    private EditText actualHospitalAddress1, actualHospitalAddress2, actualHospitalAddress3;
    private TextInputLayout actualHospitalAddress1Layout;
    private TextInputLayout actualHospitalAddress2Layout;
    private TextInputLayout actualHospitalAddress3Layout;

    private TextInputLayout changedBirthAddress1Layout;
    private EditText changedBirthAddress1;
    private TextInputLayout changedBirthAddress2Layout;
    private EditText changedBirthAddress2;
    private TextInputLayout changedBirthAddress3Layout;
    private EditText changedBirthAddress3;
    private TextInputLayout applicantPincodeLayout;

    private ScrollView scrollView;

    // 3. Informant details
    private View informantDetailsView;
    private ImageView informantDetailsArrow;
    private LinearLayout informantDetailsLayout;
    private RelativeLayout informantDetailsHeader;

    private EditText informantName;
    private Spinner relationshipSpinner;
    /**
     * Relationship entries from the code 526 response; submitApplication sends the id at the
     * relationship spinner position minus one.
     */
    private JSONArray relationList;
    private EditText relationTypeChange;
    private EditText informantAddress1;
    private EditText informantAddress2;
    private EditText informantAddress3;
    private EditText informantMobileNo;
    private EditText informantEmail;
    private EditText informantPincode;
    private EditText certificatePurpose;
    private EditText noOfCopies;
    private Button informantContinueButton;

    // 4. Courier Address
    private View courierDetailsView;
    private ImageView courierAddressArrow;
    private LinearLayout courierAddressLayout;
    private RelativeLayout courierAddressHeader;

    private RadioGroup courierRadioGroup;
    private TextView courierNoteView;
    private LinearLayout availableCourierLayout;
    private Spinner courierDistrictSpinner;
    private EditText courierDistrictName;
    private Spinner courierMandalSpinner;
    private EditText courierMandalName;
    private Spinner courierVillageSpinner;
    private EditText courierVillageName;
    private EditText doorNumber;
    private EditText postalLocality;
    private EditText courierPincode;
    private Button courierProceedButton;
    /**
     * Mandal and village entries for the courier address, loaded by codes 504 and 506 and cleared
     * when a parent selection changes.
     */
    private JSONArray mandalList;
    private JSONArray villageList;
    /**
     * Delivery code: "01" means no courier and "02" means courier, as returned by getDeliveryType.
     */
    private String deliveryType = "01";
    /**
     * Set only by the PINCODE_VALIDATOR branch of onFinish; validateCourierDetails rejects a
     * courier request while it is false.
     */
    private boolean pincodeAvailable = false;

    private LinearLayout paymentDetailsLayout;
    /**
     * Charge display labels in insertion order, which is the on-screen order; emptiness of either
     * map makes proceed-to-pay re-request charges instead of confirming.
     */
    private final LinkedHashMap<String, String> chargeLabels = new LinkedHashMap<>();
    /**
     * Formatted charge amounts under the same keys as chargeLabels, e.g. a charge of 30 becomes
     * "30.0".
     */
    private final LinkedHashMap<String, String> chargeValues = new LinkedHashMap<>();
    /**
     * Total from the latest charges response; formatted with %s as the amount handed to payment.
     */
    private Double totalAmount = 0.0;
    /**
     * Current confirmation dialog, kept so its verify and continue buttons can close it from
     * onClick.
     */
    private ConfirmDetailsDialog confirmDialog;

    // 5. Upload Proofs
    private View uploadProofsView;
    private RelativeLayout uploadProofsHeader;
    private Button uploadContinueButton;
    /**
     * Latest charges response (code 514); read for display and for the charge fields in the
     * submitted payload.
     */
    private JSONObject paymentCharges;

    // 6. Payment Details
    private View paymentDetailsView;

    /**
     * Casts the context twice, so the host activity must be a TAppFolio that also implements
     * OnFragmentInteractionListener, otherwise a ClassCastException is thrown on attach.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.appFolio = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    /**
     * Builds every section, wires listeners and starts the request chain only on the first call;
     * later calls just reapply the locale and return the cached view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before the cached-view check, so it is refreshed on every view
        // creation, using the stored locale index into the lang_locale array.
        final String[] localeList = this.appFolio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(this.appFolio, localeList[APIDao.getInstance(this.appFolio).getLocaleIndex()]);
        spinnerCallback = this;
        // Returning the existing view skips all listener setup and network requests below, so they
        // run once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_birth_certificate_corrections, container, false);

        // Sets the options menu flag and loads the optional arguments; with no arguments serviceId
        // stays "0".
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(appFolio);
        if (getArguments() != null) {
            serviceId = String.valueOf(getArguments().getInt("serviceID", 0));
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // Builds the prerequisites and description block for this service from the parsed service
        // id and title.
        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, Integer.parseInt(serviceId), serviceTitle, true);

        View noteLayout = rootView.findViewById(R.id.noteView);
        ((TextView) noteLayout.findViewById(R.id.tvNote)).setText(Html.fromHtml(appFolio.getString(R.string.cdma_birth_correct_note)));

        // Hook for Collapse/Expand All Views
        scrollView = rootView.findViewById(R.id.scrollView);

        // 1. Registration Details section
        regDetailsView = rootView.findViewById(R.id.regDetailsView);
        regDetailsArrow = regDetailsView.findViewById(R.id.regDetailsViewArrow);
        regDetailsLayout = regDetailsView.findViewById(R.id.llRegDetailsInner);
        regDetailsHeader = regDetailsView.findViewById(R.id.regDetailsTxtRL);
        // Tapping the header toggles the inner layout and arrow inside the shared scroll view; the
        // same helper is used for every section below.
        appFolio.setOnClickCollapseExpandListener(regDetailsHeader, scrollView, regDetailsLayout, regDetailsArrow);

        regUnitId = regDetailsView.findViewById(R.id.regUnitIDET);
        regNo = regDetailsView.findViewById(R.id.regNoET);
        regYear = regDetailsView.findViewById(R.id.regYearET);
        Spinner regYearSpinner = regDetailsView.findViewById(R.id.regYearSpinner);
        // Registration year is picked from a descending list of years, current year down to 1940,
        // and shown in the EditText.
        appFolio.setSpinnerOnclickListener(regYear, regYearSpinner, buildYearList(), spinnerCallback);

        searchLink = regDetailsView.findViewById(R.id.searchTV);
        // Underlines the search link; clicking it switches to the search form handled in onClick.
        searchLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        searchLink.setOnClickListener(this);
        getBirthDetailsButton = regDetailsView.findViewById(R.id.getBirthDetailsButton);
        getBirthDetailsButton.setOnClickListener(this);
        // The search form starts hidden behind the registration section and is swapped in by the
        // search link and swapped back by back() or a record selection.
        searchBirthDetailsView = rootView.findViewById(R.id.cdmaSearchBirthDetailsView);
        searchDetailsArrow = searchBirthDetailsView.findViewById(R.id.searchDetailsViewArrow);
        searchDetailsLayout = searchBirthDetailsView.findViewById(R.id.llSearchDetailsInner);
        RelativeLayout searchDetailsTxtRL = searchBirthDetailsView.findViewById(R.id.searchDetailsTxtRL);
        appFolio.setOnClickCollapseExpandListener(searchDetailsTxtRL, scrollView, searchDetailsLayout, searchDetailsArrow);

        searchDistrictSpinner = searchBirthDetailsView.findViewById(R.id.districtSpinner);
        searchDistrictName = searchBirthDetailsView.findViewById(R.id.districtNameET);
        searchLocationSpinner = searchBirthDetailsView.findViewById(R.id.searchLocationSpinner);
        searchLocation = searchBirthDetailsView.findViewById(R.id.searchLocationET);
        searchRegYear = searchBirthDetailsView.findViewById(R.id.searchRegYearET);
        Spinner searchRegYearSpinner = searchBirthDetailsView.findViewById(R.id.searchRegYearSpinner);
        // The search view gets its own year spinner, reusing a freshly built year list.
        appFolio.setSpinnerOnclickListener(searchRegYear, searchRegYearSpinner, buildYearList(), spinnerCallback);
        searchRegUnitSpinner = searchBirthDetailsView.findViewById(R.id.searchRegUnitIDSpinner);
        searchRegUnit = searchBirthDetailsView.findViewById(R.id.searchRegUnitIDET);
        genderRadioGroup = searchBirthDetailsView.findViewById(R.id.radioGroupGender);
        // dob
        searchDay = searchBirthDetailsView.findViewById(R.id.dayET);
        searchMonth = searchBirthDetailsView.findViewById(R.id.monthET);
        searchYear = searchBirthDetailsView.findViewById(R.id.yearET);
        // Day, month and year are chained: each field takes a fixed number of digits, is
        // range-checked, and then moves focus to the next field; the year must lie between 1940
        // and the current year.
        appFolio.addTextChangeListner(searchDay, searchMonth, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 31, true);
        appFolio.addTextChangeListner(searchMonth, searchYear, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 12, true);
        appFolio.addTextChangeListner(searchYear, null, 4, appFolio.getString(R.string.p_e_valid_date_dob), 1940, Calendar.getInstance().get(Calendar.YEAR), true);
        ImageView dobCalender = searchBirthDetailsView.findViewById(R.id.iv_dob);
        dobCalender.setOnClickListener(this);

        birthYear = searchBirthDetailsView.findViewById(R.id.birthYearET);
        Spinner birthYearSpinner = searchBirthDetailsView.findViewById(R.id.birthYearSpinner);
        // The birth-year spinner narrows the search; its value is sent as "birthyear".
        appFolio.setSpinnerOnclickListener(birthYear, birthYearSpinner, buildYearList(), spinnerCallback);
        searchFatherName = searchBirthDetailsView.findViewById(R.id.fatherNameET);
        searchChildName = searchBirthDetailsView.findViewById(R.id.childNameET);
        searchMotherName = searchBirthDetailsView.findViewById(R.id.motherNameET);
        searchHospitalSpinner = searchBirthDetailsView.findViewById(R.id.hospitalNameSpinner);
        searchHospitalName = searchBirthDetailsView.findViewById(R.id.hospitalNameET);
        searchRegNo = searchBirthDetailsView.findViewById(R.id.searchRegNoET);
        searchOldRegNo = searchBirthDetailsView.findViewById(R.id.searchOldRegNoET);
        Button searchBirthDetailsButton = searchBirthDetailsView.findViewById(R.id.searchBirthDetailsButton);
        searchBirthDetailsButton.setOnClickListener(this);

        // 2. Applicant Details Section
        applicantDetailsView = rootView.findViewById(R.id.applicantDetailsView);
        applicantDetailsArrow = applicantDetailsView.findViewById(R.id.applicantDetailsViewArrow);
        applicantDetailsLayout = applicantDetailsView.findViewById(R.id.llApplicantDetailsInner);
        applicantDetailsHeader = applicantDetailsView.findViewById(R.id.applicantDetailsTxtRL);
        appFolio.setOnClickCollapseExpandListener(applicantDetailsHeader, scrollView, applicantDetailsLayout, applicantDetailsArrow);

        oldApplicationNo = applicantDetailsView.findViewById(R.id.oldApplicationNoET);
        updateChildNameRadioGroup = applicantDetailsView.findViewById(R.id.updateChildNameRg);
        updateChildNameLayout = applicantDetailsView.findViewById(R.id.updateChildNameLL);
        // Each Yes/No group shows its detail layout on the first option and hides and clears it
        // otherwise, via onUpdateOptionChanged.
        bindUpdateOption(updateChildNameRadioGroup, updateChildNameLayout);
        actualChildSurname = applicantDetailsView.findViewById(R.id.actualChildSurnameET);
        changedChildSurname = applicantDetailsView.findViewById(R.id.changedChildSurnameET);
        actualChildName = applicantDetailsView.findViewById(R.id.actualChildNameET);
        changedChildName = applicantDetailsView.findViewById(R.id.changedChildNameET);
        updateDobRadioGroup = applicantDetailsView.findViewById(R.id.updateDobRg);
        LinearLayout updateDobLayout = applicantDetailsView.findViewById(R.id.updateDobLL);
        bindUpdateOption(updateDobRadioGroup, updateDobLayout);
        actualDay = applicantDetailsView.findViewById(R.id.actualDayET);
        actualMonth = applicantDetailsView.findViewById(R.id.actualMonthET);
        actualYear = applicantDetailsView.findViewById(R.id.actualYearET);
        changedDay = applicantDetailsView.findViewById(R.id.changedDayET);
        changedMonth = applicantDetailsView.findViewById(R.id.changedMonthET);
        changedYear = applicantDetailsView.findViewById(R.id.changedYearET);
        // The changed date of birth uses the same chained checks but allows years from 1900,
        // matching the date picker's minimum.
        appFolio.addTextChangeListner(changedDay, changedMonth, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 31, true);
        appFolio.addTextChangeListner(changedMonth, changedYear, 2, appFolio.getString(R.string.p_e_valid_date_dob), 1, 12, true);
        appFolio.addTextChangeListner(changedYear, null, 4, appFolio.getString(R.string.p_e_valid_date_dob), 1900, Calendar.getInstance().get(Calendar.YEAR), true);
        ImageView changedDobCalender = applicantDetailsView.findViewById(R.id.ivChangedDob);
        changedDobCalender.setOnClickListener(this);
        updateGenderRadioGroup = applicantDetailsView.findViewById(R.id.updateGenderRg);
        LinearLayout updateGenderLayout = applicantDetailsView.findViewById(R.id.updateGenderLL);
        bindUpdateOption(updateGenderRadioGroup, updateGenderLayout);
        actualGender = applicantDetailsView.findViewById(R.id.actualGenderET);
        changedGenderRadioGroup = applicantDetailsView.findViewById(R.id.changedGenderRg);
        updateFatherNameRadioGroup = applicantDetailsView.findViewById(R.id.updateFatherNameRg);
        updateFatherNameLayout = applicantDetailsView.findViewById(R.id.updateFatherNameLL);
        bindUpdateOption(updateFatherNameRadioGroup, updateFatherNameLayout);
        actualFatherName = applicantDetailsView.findViewById(R.id.actualFatherNameET);
        changedFatherName = applicantDetailsView.findViewById(R.id.changedFatherNameET);
        actualFatherSurname = applicantDetailsView.findViewById(R.id.actualFatherSurnameET);
        changedFatherSurname = applicantDetailsView.findViewById(R.id.changedFatherSurnameET);
        updateMotherNameRadioGroup = applicantDetailsView.findViewById(R.id.updateMotherNameRg);
        updateMotherNameLayout = applicantDetailsView.findViewById(R.id.updateMotherNameLL);
        bindUpdateOption(updateMotherNameRadioGroup, updateMotherNameLayout);
        actualMotherName = applicantDetailsView.findViewById(R.id.actualMotherNameET);
        changedMotherName = applicantDetailsView.findViewById(R.id.changedMotherNameET);
        actualMotherSurname = applicantDetailsView.findViewById(R.id.actualMotherSurnameET);
        changedMotherSurname = applicantDetailsView.findViewById(R.id.changedMotherSurnameET);
        updateBirthPlaceRadioGroup = applicantDetailsView.findViewById(R.id.updateBirthPlaceRg);
        updateBirthPlaceLayout = applicantDetailsView.findViewById(R.id.updateBirthPlaceLL);
        bindUpdateOption(updateBirthPlaceRadioGroup, updateBirthPlaceLayout);
        actualBirthPlace = applicantDetailsView.findViewById(R.id.actualBirthPlaceET);
        Spinner changedBirthPlaceSpinner = applicantDetailsView.findViewById(R.id.changedBirthPlaceSpinner);
        changedBirthPlace = applicantDetailsView.findViewById(R.id.changedBirthPlaceET);
        // Birth place options come from a string array; the chosen position drives which hospital,
        // location and address fields appear in selectedPosition.
        appFolio.setSpinnerOnclickListener(changedBirthPlace, changedBirthPlaceSpinner, buildBirthPlaceList(), spinnerCallback);
        applicantLocationLayout = applicantDetailsView.findViewById(R.id.applicantLocationIL);
        applicantLocation = applicantDetailsView.findViewById(R.id.applicantLocationET);
        changedHospitalSpinner = applicantDetailsView.findViewById(R.id.changedHospitalNameSpinner);
        changedHospitalLayout = applicantDetailsView.findViewById(R.id.changedHospitalNameIL);
        changedHospitalName = applicantDetailsView.findViewById(R.id.changedHospitalNameET);
        actualHospitalAddress1Layout = applicantDetailsView.findViewById(R.id.actualLine1HospitalAddressIL);
        actualHospitalAddress1 = applicantDetailsView.findViewById(R.id.actualLine1HospitalAddressET);
        changedBirthAddress1Layout = applicantDetailsView.findViewById(R.id.changedLine1BirthPlaceIL);
        changedBirthAddress1 = applicantDetailsView.findViewById(R.id.changedLine1BirthPlaceET);
        actualHospitalAddress2Layout = applicantDetailsView.findViewById(R.id.actualLine2HospitalAddressIL);
        actualHospitalAddress2 = applicantDetailsView.findViewById(R.id.actualLine2HospitalAddressET);
        changedBirthAddress2Layout = applicantDetailsView.findViewById(R.id.changedLine2BirthPlaceIL);
        changedBirthAddress2 = applicantDetailsView.findViewById(R.id.changedLine2BirthPlaceET);
        actualHospitalAddress3Layout = applicantDetailsView.findViewById(R.id.actualLine3HospitalAddressIL);
        actualHospitalAddress3 = applicantDetailsView.findViewById(R.id.actualLine3HospitalAddressET);
        changedBirthAddress3Layout = applicantDetailsView.findViewById(R.id.changedLine3BirthPlaceIL);
        changedBirthAddress3 = applicantDetailsView.findViewById(R.id.changedLine3BirthPlaceET);
        applicantPincodeLayout = applicantDetailsView.findViewById(R.id.applicantPincodeIL);
        applicantPincode = applicantDetailsView.findViewById(R.id.applicantPincodeET);
        addressAtBirthRadioGroup = applicantDetailsView.findViewById(R.id.updateAddressAtTimeBirthRg);
        addressAtBirthLayout = applicantDetailsView.findViewById(R.id.updateAddressAtTimeBirthLL);
        // Address at birth and permanent address use the same Yes/No show-and-clear binding as the
        // name and date groups.
        bindUpdateOption(addressAtBirthRadioGroup, addressAtBirthLayout);
        actualBirthAddress1 = applicantDetailsView.findViewById(R.id.actualLine1AddressTimeBirthET);
        actualBirthAddress2 = applicantDetailsView.findViewById(R.id.actualLine2AddressTimeBirthET);
        actualBirthAddress3 = applicantDetailsView.findViewById(R.id.actualLine3AddressTimeBirthET);
        changedAddressAtBirth1 = applicantDetailsView.findViewById(R.id.changedLine1AddressTimeBirthET);
        changedAddressAtBirth2 = applicantDetailsView.findViewById(R.id.changedLine2AddressTimeBirthET);
        changedAddressAtBirth3 = applicantDetailsView.findViewById(R.id.changedLine3AddressTimeBirthET);
        permanentAddressRadioGroup = applicantDetailsView.findViewById(R.id.updatePermanentAddressRg);
        permanentAddressLayout = applicantDetailsView.findViewById(R.id.updatePermanentAddressLL);
        bindUpdateOption(permanentAddressRadioGroup, permanentAddressLayout);
        actualPermanentAddress1 = applicantDetailsView.findViewById(R.id.actualLine1PermanentAddressET);
        actualPermanentAddress2 = applicantDetailsView.findViewById(R.id.actualLine2PermanentAddressET);
        actualPermanentAddress3 = applicantDetailsView.findViewById(R.id.actualLine3PermanentAddressET);
        changedPermanentAddress1 = applicantDetailsView.findViewById(R.id.changedLine1PermanentAddressET);
        changedPermanentAddress2 = applicantDetailsView.findViewById(R.id.changedLine2PermanentAddressET);
        changedPermanentAddress3 = applicantDetailsView.findViewById(R.id.changedLine3PermanentAddressET);
        applicantDetailsButton = applicantDetailsView.findViewById(R.id.applicantDetailsButton);
        applicantDetailsButton.setOnClickListener(this);

        // 3. Informant details
        informantDetailsView = rootView.findViewById(R.id.informantDetailsView);
        informantDetailsArrow = informantDetailsView.findViewById(R.id.informantDetailsViewArrow);
        informantDetailsLayout = informantDetailsView.findViewById(R.id.llInformantDetailsInner);
        informantDetailsHeader = informantDetailsView.findViewById(R.id.informantDetailsTxtRL);
        appFolio.setOnClickCollapseExpandListener(informantDetailsHeader, scrollView, informantDetailsLayout, informantDetailsArrow);

        informantName = informantDetailsView.findViewById(R.id.informantNameET);
        relationshipSpinner = informantDetailsView.findViewById(R.id.relationShipSpinner);
        relationTypeChange = informantDetailsView.findViewById(R.id.relationTypeChangeET);
        informantAddress1 = informantDetailsView.findViewById(R.id.informantAddress1ET);
        informantAddress2 = informantDetailsView.findViewById(R.id.informantAddress2ET);
        informantAddress3 = informantDetailsView.findViewById(R.id.informantAddress3ET);
        informantMobileNo = informantDetailsView.findViewById(R.id.mobileNoET);
        informantEmail = informantDetailsView.findViewById(R.id.emailET);
        informantPincode = informantDetailsView.findViewById(R.id.informantPincodeET);
        certificatePurpose = informantDetailsView.findViewById(R.id.certificatePurposeET);
        noOfCopies = informantDetailsView.findViewById(R.id.noOfCopiesET);
        // Defaults to one copy so the charges request is not skipped by its copies check.
        noOfCopies.setText("1");
        informantContinueButton = informantDetailsView.findViewById(R.id.informantDetailsContinueButton);
        informantContinueButton.setOnClickListener(this);

        // 4. Courier Details
        courierDetailsView = rootView.findViewById(R.id.courierDetailsView);
        courierAddressArrow = courierDetailsView.findViewById(R.id.courierAddressViewArrow);
        courierAddressLayout = courierDetailsView.findViewById(R.id.llCourierAddressInner);
        courierAddressHeader = courierDetailsView.findViewById(R.id.courierAddressTxtRL);
        appFolio.setOnClickCollapseExpandListener(courierAddressHeader, scrollView, courierAddressLayout, courierAddressArrow);

        courierNoteView = courierDetailsView.findViewById(R.id.courierNoteTv);
        availableCourierLayout = courierDetailsView.findViewById(R.id.llAvailCourier);
        courierRadioGroup = courierDetailsView.findViewById(R.id.radioGroupCourier);
        // Switching courier on or off rebuilds the charge list and re-requests charges for the new
        // delivery type.
        courierRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onCourierOptionChanged(group, checkedId));
        courierDistrictSpinner = courierDetailsView.findViewById(R.id.courierDistrictSpinner);
        courierDistrictName = courierDetailsView.findViewById(R.id.courierDistrictET);
        courierMandalSpinner = courierDetailsView.findViewById(R.id.courierMandalSpinner);
        courierMandalName = courierDetailsView.findViewById(R.id.courierMandalET);
        courierVillageSpinner = courierDetailsView.findViewById(R.id.courierVillageSpinner);
        courierVillageName = courierDetailsView.findViewById(R.id.courierVillageET);
        doorNumber = courierDetailsView.findViewById(R.id.doorNumET);
        postalLocality = courierDetailsView.findViewById(R.id.localityET);
        courierPincode = courierDetailsView.findViewById(R.id.courierPincodeET);
        // Pincode checks report back through this fragment; the PINCODE_VALIDATOR branch of
        // onFinish updates pincodeAvailable and the field's icon.
        appFolio.validateCourierPincode(serviceId, courierPincode, this);
        courierProceedButton = courierDetailsView.findViewById(R.id.courierDetailsProceedButton);
        courierProceedButton.setOnClickListener(this);

        // 5. Upload Proofs
        // Hook for Collapse/Expand All Views
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        LinearLayout uploadProofsLayout = uploadProofsView.findViewById(R.id.llProofsLayoutInner);
        ImageView uploadProofsArrow = uploadProofsView.findViewById(R.id.uploadProofsViewArrow);
        uploadProofsHeader = uploadProofsView.findViewById(R.id.uploadProofsTxtRL);
        appFolio.setOnClickCollapseExpandListener(uploadProofsHeader, scrollView, uploadProofsLayout, uploadProofsArrow);

        TextView supportingDocsTV = uploadProofsView.findViewById(R.id.supportingDocsTV);
        supportingDocsTV.setVisibility(View.VISIBLE);
        supportingDocsTV.setOnClickListener(this);
        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        LinearLayout proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        uploadContinueButton.setText(appFolio.getString(R.string.proceed));
        uploadContinueButton.setOnClickListener(this);
        // The upload map is a static shared collection, so it is cleared before adding this
        // service's single document slot; submitApplication later sends the file id of every entry
        // in it.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put(
                "Doc_Applicationform",
                new UploadFile("Doc_Applicationform", appFolio.getString(R.string.document), R.string.document));
        // Builds the upload rows from the entries just placed in the shared map, so the put must
        // come first.
        populatePdfsToUpload(proofsLayout);

        // 6. Payment Details
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        paymentDetailsLayout = paymentDetailsView.findViewById(R.id.paymentDetailsLayout);
        LinearLayout paymentDetailsInflateLayout = paymentDetailsView.findViewById(R.id.llPaymentDetailsInner);
        ImageView paymentArrow = paymentDetailsView.findViewById(R.id.paymentDetailsViewArrow);
        RelativeLayout paymentDetailsTxtRL = paymentDetailsView.findViewById(R.id.paymentDetailsTxtRL);
        appFolio.setOnClickCollapseExpandListener(paymentDetailsTxtRL, scrollView, paymentDetailsInflateLayout, paymentArrow);
        // The pay button is looked up and wired without keeping a field.
        paymentDetailsView.findViewById(R.id.proceedToPayButton).setOnClickListener(this);

        // Taken after all fields exist but before any server data arrives, so only user edits to
        // the registration fields make the form dirty.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        // Starts the load chain; the 501 branch of onFinish stores the application number and
        // requests districts, whose branch requests relationships, whose branch calls getDetails.
        appFolio.getApplicationNumberDetails(1, SERVICE_NAME, true, this);

        // Prefills the informant's mobile and email from stored values; these fields are outside
        // the dirty check.
        informantMobileNo.setText(apiDao.getString("userMobileNumber", ""));
        informantEmail.setText(apiDao.getString("email", ""));
        return rootView;
    }

    /**
     * Sends the department and service titles to the host and logs the screen view for analytics
     * under the department title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        // Analytics Call
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, deptTitle);
    }

    /**
     * Returns true when the back press was handled here; from the search form it returns to
     * registration without leaving, and otherwise a dirty form asks for confirmation.
     */
    @Override
    public boolean back() {
        if (searchBirthDetailsView.getVisibility() == View.VISIBLE) {
            regDetailsView.setVisibility(View.VISIBLE);
            searchBirthDetailsView.setVisibility(View.GONE);
            resetSearchForm();
            return true;
        }
        // Dirty means either the registration text changed since load or the isDirty flag was set
        // after a record loaded.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Clears the search form's inputs so a later search starts empty.
     */
    private void resetSearchForm() {
        appFolio.resetEditText(searchDetailsLayout, false);
    }

    /**
     * Builds a d/M/yyyy string from the picker values, re-parses it and today's date with the same
     * pattern so both are midnight values, then checks the day gap; e.g. monthOfYear 0 becomes
     * month 1.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        int realMonth = monthOfYear + 1;
        String date = dayOfMonth + "/" + realMonth + "/" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDateandTime = sdf.format(new Date());

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date startDate = dateFormat.parse(currentDateandTime);
            Date endDate = dateFormat.parse(date);
            // Arguments go in picked-then-today order, so printDifference computes today minus the
            // picked date.
            printDifference(endDate, startDate, date);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Accepts the date only when today minus startDate is at least one whole day, then writes it
     * with day and month zero-padded to two digits into the fields chosen by dateTarget.
     */
    public void printDifference(Date startDate, Date endDate, String date) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Integer division by the milliseconds in a day: a picked date of yesterday gives 1, today
        // gives 0, and a future date gives a negative value.
        long elapsedDays = different / daysInMilli;

        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        // Zero or negative days shows the toast and writes nothing, so only past dates reach the
        // fields.
        if (elapsedDays <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
        } else {
            // Any target other than "dob" writes to the changed date fields.
            if (dateTarget.equalsIgnoreCase("dob")) {
                // Splits the string repeatedly; a single-digit day such as "5" becomes "05", and
                // the year part is written as is.
                searchDay.setText(date.split("/")[0].length() == 1 ? "0" + date.split("/")[0] : date.split("/")[0]);
                searchMonth.setText(date.split("/")[1].length() == 1 ? "0" + date.split("/")[1] : date.split("/")[1]);
                searchYear.setText(date.split("/")[2]);
                // Moves the cursor to the end of the year so focus lands after the last digit.
                searchYear.setSelection(searchYear.getText().toString().trim().length());
            } else {
                changedDay.setText(date.split("/")[0].length() == 1 ? "0" + date.split("/")[0] : date.split("/")[0]);
                changedMonth.setText(date.split("/")[1].length() == 1 ? "0" + date.split("/")[1] : date.split("/")[1]);
                changedYear.setText(date.split("/")[2]);
                changedYear.setSelection(changedYear.getText().toString().trim().length());
            }
        }
    }

    /**
     * Dispatches every server reply by request code; each branch parses the reply text as JSON and
     * acts only when resCode is "000", otherwise replaces any open message dialog with the reply's
     * resDesc; a null reply is ignored.
     */
    @Override
    public void onFinish(Object obj, int from) {
        try {
            JSONObject object;
            switch (from) {
                // Search results: page 0 opens a new results screen, later pages are appended to
                // the screen found under its tag.
                case 100:
                    try {
                        if (obj != null) {
                            TraceUtils.logE(logTag, "Search Details: " + obj.toString());
                            object = new JSONObject(obj.toString());

                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                JSONArray searchResultArray = object.optJSONArray("birthCorrectionSearch");
                                // A missing or non-numeric totalCount throws here, and the
                                // branch's catch only logs it, so nothing is shown.
                                int totalCount = Integer.parseInt(object.optString("totalCount"));

                                if (pageIndex == 0) {
                                    showSearchResults(searchResultArray, this, totalCount);
                                } else {
                                    // The tag matches the one used in showSearchResults; if that
                                    // screen is gone the extra page is dropped.
                                    SearchCdmaBirthDetails searchDetails = (SearchCdmaBirthDetails) appFolio.getSupportFragmentManager().findFragmentByTag("searchCdmaBirthDetails");
                                    if (searchDetails != null) {
                                        searchDetails.updateMoreRecords(searchResultArray);
                                    }
                                }
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(object, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                    break;
                // Record lookup succeeded: the record is stored, and its hospitals are requested
                // using the typed reg unit id before the applicant section is filled.
                case 101:
                    try {
                        if (obj != null) {
                            TraceUtils.logE(logTag, "Birth Details: " + obj.toString());
                            birthDetails = new JSONObject(obj.toString());
                            if ("000".equalsIgnoreCase(birthDetails.optString("resCode"))) {
                                // Filling the applicant fields waits for the hospital list so the
                                // changed-hospital spinner is ready when the section appears.
                                requestHospitals(regUnitId.getText().toString().trim());
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(birthDetails, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                    break;

                // Hospitals populate both hospital spinners, keyed by "hosname".
                case 102:
                    try {
                        if (obj != null) {
                            TraceUtils.logE(logTag, "Hospitals list: " + obj.toString());
                            object = new JSONObject(obj.toString());

                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                hospitalList = object.optJSONArray("hospitaldetails");
                                appFolio.setSpinnerOnclickListener(changedHospitalName, changedHospitalSpinner, hospitalList, spinnerCallback, "hosname");
                                appFolio.setSpinnerOnclickListener(searchHospitalName, searchHospitalSpinner, hospitalList, spinnerCallback, "hosname");

                                // The registration view is hidden while searching, so this block
                                // runs only when the hospitals followed a record lookup, not a reg
                                // unit pick in the search form.
                                if (regDetailsView.getVisibility() == View.VISIBLE) {
                                    // Marks the form dirty once a record is loaded, so back asks
                                    // for confirmation even if the registration text still matches
                                    // the snapshot.
                                    isDirty = true;
                                    // Save Data to Applicant Details Section
                                    getBirthDetailsButton.setVisibility(View.GONE);
                                    searchLink.setVisibility(View.GONE);
                                    populateApplicantFields();
                                    applicantDetailsView.setVisibility(View.VISIBLE);
                                    // Collapses the registration section through its header click
                                    // and then disables its inputs so the looked-up record cannot
                                    // be changed mid-flow.
                                    regDetailsHeader.callOnClick();
                                    appFolio.enableDisableViewGroup(regDetailsLayout, false);
                                }
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(object, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                    break;

                // Reg unit ids for the chosen district and location fill the search reg unit
                // spinner, keyed by "name".
                case 103:
                    if (obj != null) {
                        try {
                            TraceUtils.logE(logTag, "Reg Unit Ids list: " + obj.toString());
                            object = new JSONObject(obj.toString());

                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                regUnitList = object.optJSONArray("ruidDetail");
                                appFolio.setSpinnerOnclickListener(searchRegUnit, searchRegUnitSpinner, regUnitList, spinnerCallback, "name");
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(object, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        } catch (Exception ex) {
                            TraceUtils.logException(ex);
                        }
                    }
                    break;

                // Districts fill both the search and courier district spinners and then trigger
                // the relationship request, continuing the load chain.
                case 502:
                    try {
                        if (obj != null) {
                            TraceUtils.logE(logTag, "Districts list: " + obj.toString());
                            object = new JSONObject(obj.toString());

                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                districtList = object.optJSONArray("districtdetails");
                                appFolio.setSpinnerOnclickListener(searchDistrictName, searchDistrictSpinner, districtList, spinnerCallback, "name");
                                appFolio.setSpinnerOnclickListener(courierDistrictName, courierDistrictSpinner, districtList, spinnerCallback, "name");
                                appFolio.getRelationShips(this);
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(object, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                    break;

                // Location types fill the search location spinner, keyed by "text";
                // requestLocations later sends the entry's "value".
                case 515:
                    if (obj != null) {
                        try {
                            TraceUtils.logE(logTag, "Details list: " + obj.toString());
                            object = new JSONObject(obj.toString());

                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                locationList = object.optJSONArray("lstLocation");
                                appFolio.setSpinnerOnclickListener(searchLocation, searchLocationSpinner, locationList, spinnerCallback, "text");
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(object, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        } catch (Exception ex) {
                            TraceUtils.logException(ex);
                        }
                    }
                    break;

                // Charges arrived: the first time, the informant step closes and the courier step
                // opens, and then the charge rows are drawn.
                case 514:
                    try {
                        if (obj != null) {
                            TraceUtils.logE(logTag, "Payment Details: " + obj.toString());
                            paymentCharges = new JSONObject(obj.toString());
                            if ("000".equalsIgnoreCase(paymentCharges.optString("resCode"))) {
                                // The courier view's visibility marks whether this is the first
                                // charges reply, so re-requests from the courier options do not
                                // reopen steps.
                                if (courierDetailsView.getVisibility() == View.GONE) {
                                    informantContinueButton.setVisibility(View.GONE);
                                    informantDetailsHeader.callOnClick();
                                    courierDetailsView.setVisibility(View.VISIBLE);
                                }
                                showPaymentCharges();
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(paymentCharges, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                // A matching pincode shows a tick and allows courier; a failure shows a warning
                // icon, shows the server message and blocks courier.
                case Constants.PINCODE_VALIDATOR:
                    try {
                        if (obj != null) {
                            TraceUtils.logE(logTag, "Pincode Response: " + obj.toString());
                            object = new JSONObject(obj.toString());
                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                pincodeAvailable = true;
                                courierPincode.setError(null);
                                courierPincode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                            } else {
                                courierPincode.setError(null);
                                courierPincode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(object, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                                pincodeAvailable = false;
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

                // Mandals for the chosen courier district fill the mandal spinner, keyed by
                // "name".
                case 504:
                    if (obj != null) {
                        try {
                            TraceUtils.logE(logTag, "Mandals list: " + obj.toString());
                            object = new JSONObject(obj.toString());

                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                mandalList = object.optJSONArray("mandals");
                                appFolio.setSpinnerOnclickListener(courierMandalName, courierMandalSpinner, mandalList, spinnerCallback, "name");
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(object, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        } catch (Exception ex) {
                            TraceUtils.logException(ex);
                        }
                    }
                    break;

                // Relationships fill the informant relation spinner, after which getDetails
                // continues the load chain.
                case 526:
                    try {
                        if (obj != null) {
                            TraceUtils.logE(logTag, "Relation list: " + obj.toString());
                            object = new JSONObject(obj.toString());
                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                relationList = object.optJSONArray("relationDetail");
                                appFolio.setSpinnerOnclickListener(relationTypeChange, relationshipSpinner, relationList, spinnerCallback, "name");
                                appFolio.getDetails(this);
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(object, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                    break;

                // Villages for the chosen mandal fill the village spinner, keyed by "name".
                case 506:
                    if (obj != null) {
                        try {
                            TraceUtils.logE(logTag, "Villages list: " + obj.toString());
                            object = new JSONObject(obj.toString());

                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                villageList = object.optJSONArray("villages");
                                appFolio.setSpinnerOnclickListener(courierVillageName, courierVillageSpinner, villageList, spinnerCallback, "name");
                            } else {
                                appFolio.removeMessageDialogFragByTag();
                                MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(object, "resDesc")).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                            }
                        } catch (Exception ex) {
                            TraceUtils.logException(ex);
                        }
                    }
                    break;

                // Application number: on success it is shown read-only and the district request
                // starts the rest of the chain; on failure the service block is logged and the
                // message is shown.
                case 501:
                    try {
                        if (obj != null) {
                            object = new JSONObject(obj.toString());
                            if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                                applicationNumber = Utils.getString(object, "applicationNo");
                                oldApplicationNo.setText(applicationNumber);
                                oldApplicationNo.setEnabled(false);
                                appFolio.getMeesevaDistrictDetails(this);
                            } else {
                                Utils.logServiceBlockToFirebase(appFolio, serviceTitle);
                                appFolio.showResDescMsg(object, "resDesc", true);
                            }
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Request codes 501, 502 and 515 report failures through the message helper with its flag set
     * to true; every other code shows a toast.
     */
    @Override
    public void onError(String msg, int from) {
        try {
            if (from != 501
                    && from != 502
                    && from != 515) {
                appFolio.showToast(appFolio, msg);
            } else {
                appFolio.showResDescMsg(msg, true);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Collects only the three registration inputs, so search fields and later sections never count
     * toward the dirty check.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> primaryViews = new ArrayList<>();
        primaryViews.add(regUnitId);
        primaryViews.add(regNo);
        primaryViews.add(regYear);
        return this.getCurrentText(primaryViews);
    }

    /**
     * Compares case-insensitively, so a change that only alters letter case is not treated as
     * dirty; any exception makes the form count as clean.
     */
    public boolean isDirty() {
        try {
            String modifiedData = this.getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !this.initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return false;
    }

    /**
     * Re-sends the titles to the host whenever this fragment becomes visible again, such as on
     * returning from the results screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Central click handler for every button and link in the form, keyed by view id; the keyboard
     * is hidden first, and any exception is logged.
     */
    @Override
    public void onClick(View view) {
        try {
            appFolio.hideOnlySoftKeyboard();
            int id = view.getId();
            // Opening search hides and clears the registration fields, so a later record selection
            // fills them fresh.
            if (id == R.id.searchTV) {
                regDetailsView.setVisibility(View.GONE);
                appFolio.resetEditText(regDetailsLayout, false);
                searchBirthDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.iv_dob || id == R.id.ivChangedDob) {
                // Records which date fields the picker should fill before showing it.
                dateTarget = "dob";
                if (id == R.id.ivChangedDob) {
                    dateTarget = "changedDob";
                }
                final Calendar calendar = Calendar.getInstance();
                // Uses yesterday as the initial day; on the first of a month this is day 0, which
                // the lenient Calendar below rolls back to the last day of the previous month.
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                DatePickerDialog dialog = new DatePickerDialog(
                        appFolio,
                        this,
                        year,
                        month,
                        dayOfMonth);
                // The maximum date is yesterday at the current time of day, so today and future
                // days cannot be picked.
                calendar.set(year, month, dayOfMonth);
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                // The same Calendar is reused for the minimum, the first day of January 1900, and
                // must be set after the maximum has been read.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.YEAR, 1900);
                dialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                dialog.show();
            } else if (id == R.id.bdCorrectionChangedDateET) {
                // A picker with no bounds, opened by a view id bound outside this fragment's shown
                // setup; its result still goes to whichever fields dateTarget names.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(appFolio, this, year, month, day);
                datePickerDialog.show();
            } else if (id == R.id.getBirthDetailsButton) {
                // Record lookup runs only when every registration field passes validation.
                if (validateRegistrationDetails()) {
                    requestBirthDetails();
                }
            } else if (id == R.id.searchBirthDetailsButton) {
                if (validateSearchDetails()) {
                    // A new search always starts from page 0 so the reply opens a fresh results
                    // screen.
                    pageIndex = 0;
                    requestSearchResults(true);
                }
            } else if (id == R.id.applicantDetailsButton) {
                // Advancing hides the applicant button, collapses the section and reveals the
                // informant section; the button is not shown again.
                if (!validateApplicantDetails()) return;
                applicantDetailsButton.setVisibility(View.GONE);
                applicantDetailsHeader.callOnClick();
                informantDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.informantDetailsContinueButton) {
                if (validateInformantDetails()) {
                    // Continuing from informant fetches charges; the code 514 reply opens the
                    // courier step.
                    requestPaymentDetails(getDeliveryType(), noOfCopies.getText().toString().trim());
                }
            } else if (id == R.id.courierDetailsProceedButton) {
                // The courier step closes and the upload section opens only after the courier
                // fields validate.
                if (!validateCourierDetails()) return;
                courierProceedButton.setVisibility(View.GONE);
                courierAddressHeader.callOnClick();
                uploadProofsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.supportingDocsTV) {
                // Wraps each supporting document name as {"docName": name} inside a "documents"
                // array for the list dialog.
                JSONObject object = new JSONObject();
                JSONArray docsArray = new JSONArray();
                for (String docName : appFolio.getResources().getStringArray(R.array.array_support_docs_cdma_birth_corrections)) {
                    JSONObject objDoc = new JSONObject();
                    try {
                        objDoc.put("docName", docName);
                    } catch (JSONException ex) {
                        TraceUtils.logException(ex);
                    }
                    docsArray.put(objDoc);
                }
                object.put("documents", docsArray);
                appFolio.showSupportDocumentListDialog(object);
            } else if (id == R.id.uploadDocContinueButton) {
                // Uploads must be valid before the payment section is revealed.
                if (!isValidUploads()) return;
                uploadContinueButton.setVisibility(View.GONE);
                uploadProofsHeader.callOnClick();
                paymentDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.verifyTV) {
                // Verify closes the confirmation dialog and pops one back-stack entry.
                appFolio.closeDialog(confirmDialog);
                appFolio.clearOneFragmentBackStack();
            } else if (id == R.id.proceedToPayButton) {
                // Moves focus to the payment title so the screen scrolls there before checks run.
                paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                // Re-validates every section that is currently visible in form order, and stops at
                // the first failure.
                if (regDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateRegistrationDetails()) return;
                }
                if (applicantDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateApplicantDetails()) return;
                }
                if (informantDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateInformantDetails()) return;
                }
                if (courierDetailsView.getVisibility() == View.VISIBLE) {
                    if (!validateCourierDetails()) return;
                }
                if (uploadProofsView.getVisibility() == View.VISIBLE) {
                    if (!isValidUploads()) return;
                }
                // Without a charge breakdown the charges are fetched again instead of confirming;
                // otherwise the confirmation dialog opens and its continue button submits.
                if (chargeLabels.isEmpty() || chargeValues.isEmpty()) {
                    requestPaymentDetails(getDeliveryType(), noOfCopies.getText().toString().trim());
                } else {
                    showConfirmationDialog();
                }
            } else if (id == R.id.continueSubmitTV) {
                // Continue closes the dialog and builds the submission.
                appFolio.closeDialog(confirmDialog);
                submitApplication();
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Posts the typed registration unit, number and year for one record; the reply arrives in
     * onFinish as code 101.
     */
    private void requestBirthDetails() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        // Each request enables signing and sends the shared headers plus an Action code chosen by
        // the server endpoint, and the local IP address.
        httpPostTask.setSignatureEnable(true);
        Item headerDetails = APIConstants.getReqHeaders(appFolio);
        headerDetails.setAttribute("Service", "meseva");
        headerDetails.setAttribute("Action", "225");
        headerDetails.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerDetails);

        TraceUtils.logE("TAppFolio", "Request Headers: " + headerDetails);

        httpPostTask.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {
            // tid is the current time in milliseconds, giving each request a distinct transaction
            // id.
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("regunitid", regUnitId.getText().toString().trim());
            object.put("Regno", regNo.getText().toString().trim());
            object.put("regyear", regYear.getText().toString().trim());
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        String reqPayload = object.toString();
        // The 101 code ties this reply to the record-lookup branch.
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 101, url, reqPayload);
    }

    /**
     * Posts the search filters for one page of 10; the reply arrives as code 100. Pass false to
     * hide the progress dialog, as load-more does.
     */
    private void requestSearchResults(boolean isProgressing) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        if (!isProgressing) {
            httpPostTask.disableProgress();
        }
        Item headerDetails = APIConstants.getReqHeaders(appFolio);
        headerDetails.setAttribute("Service", "meseva");
        headerDetails.setAttribute("Action", "233");
        headerDetails.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerDetails);

        TraceUtils.logE("TAppFolio", "Request Headers: " + headerDetails);

        httpPostTask.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            // Spinner position 1 maps to list element 0; this requires a reg unit to have been
            // picked from a loaded list.
            object.put("regunitid", Utils.getString((JSONObject) regUnitList.get(searchRegUnitSpinner.getSelectedItemPosition() - 1), "id"));
            object.put("regyear", searchRegYear.getText().toString().trim());
            object.put("Regno", searchRegNo.getText().toString().trim());
            object.put("birthyear", birthYear.getText().toString().trim());
            object.put("dob", getSearchDob());
            object.put("cname", searchChildName.getText().toString().trim());
            object.put("fname", searchFatherName.getText().toString().trim());
            object.put("mname", searchMotherName.getText().toString().trim());
            // The hospital code is sent only when a list is loaded and a hospital name is shown,
            // otherwise it is an empty string.
            object.put("hoscode", hospitalList != null && !TextUtils.isEmpty(searchHospitalName.getText().toString().trim()) ? Utils.getString((JSONObject) hospitalList.get(searchHospitalSpinner.getSelectedItemPosition() - 1), "hospcode") : "");
            // Sends "M" only when the male button is checked; any other state, including none
            // checked, sends "F".
            object.put("gender", genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");
            object.put("oldregno", searchOldRegNo.getText().toString().trim());
            // pageindex comes from the field, so onLoadMoreData must set it before calling.
            object.put("pageindex", "" + pageIndex);
            object.put("pagesize", "10");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        String reqPayload = object.toString();
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 100, url, reqPayload);
    }

    /**
     * Posts a registration unit id to get its hospitals; the reply arrives as code 102 and is used
     * by both the lookup flow and the search form.
     */
    private void requestHospitals(String regUnitId) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headerDetails = APIConstants.getReqHeaders(appFolio);
        headerDetails.setAttribute("Service", "meseva");
        headerDetails.setAttribute("Action", "227");
        headerDetails.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerDetails);
        TraceUtils.logE(logTag, "Request Headers: " + headerDetails);

        httpPostTask.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("regunitid", regUnitId);
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String reqPayload = object.toString();
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 102, url, reqPayload);
    }

    /**
     * Posts the chosen district's "cdmaId" and location type "value"; the code 103 reply fills the
     * reg unit spinner.
     */
    private void requestLocations() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headerDetails = APIConstants.getReqHeaders(appFolio);
        headerDetails.setAttribute("Service", "meseva");
        headerDetails.setAttribute("Action", "89");
        headerDetails.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerDetails);
        TraceUtils.logE(logTag, "Request Headers: " + headerDetails);

        httpPostTask.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            // Both spinners must have a selection from their loaded lists, as positions are
            // shifted by one.
            object.put("districtid", Utils.getString((JSONObject) districtList.get(searchDistrictSpinner.getSelectedItemPosition() - 1), "cdmaId"));
            object.put("locationtype", Utils.getString((JSONObject) locationList.get(searchLocationSpinner.getSelectedItemPosition() - 1), "value"));
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String reqPayload = object.toString();
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 103, url, reqPayload);
    }

    /**
     * Builds {"name": year} entries from the current year down to 1940 inclusive, newest first.
     */
    private JSONArray buildYearList() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int startYear = 1940;

        JSONArray array = new JSONArray();
        for (int i = currentYear; i >= startYear; i--) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", "" + i);
            } catch (JSONException ex) {
                TraceUtils.logException(ex);
            }
            array.put(object);
        }

        return array;
    }

    /**
     * Wraps each birth place string as {"name": text}; the order fixes the positions
     * selectedPosition checks (1 is hospital, 2 is the location option).
     */
    private JSONArray buildBirthPlaceList() {
        JSONArray array = new JSONArray();
        for (String data : getResources().getStringArray(R.array.array_select_birth_places)) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", data);
            } catch (JSONException ex) {
                TraceUtils.logException(ex);
            }
            array.put(object);
        }

        return array;
    }

    /**
     * Registration and search checks delegate to the shared required-field validator, which
     * receives the layout to scan and the section to expand on error.
     */
    private boolean validateRegistrationDetails() {
        return appFolio.validateEditText(regDetailsLayout, scrollView, regDetailsLayout, regDetailsArrow);
    }

    private boolean validateSearchDetails() {
        return appFolio.validateEditText(searchDetailsLayout, scrollView, searchDetailsLayout, searchDetailsArrow);
    }

    /**
     * Requires at least one Yes answer, then validates only the sections answered Yes, returning
     * false at the first failure with the section expanded and a message shown.
     */
    private boolean validateApplicantDetails() {
        // At least one of the update options must be set to "Yes"
        boolean isAnyUpdateSelected = false;
        // Only RadioGroups that are direct children of the applicant layout count; the first
        // button of each is the Yes option.
        for (int i = 0; i < applicantDetailsLayout.getChildCount(); i++) {
            View v = applicantDetailsLayout.getChildAt(i);
            if (v instanceof RadioGroup) {
                RadioGroup grp = (RadioGroup) v;
                // An unchecked group returns -1, which never matches a child id.
                if (grp.getCheckedRadioButtonId() == grp.getChildAt(0).getId()) {
                    isAnyUpdateSelected = true;
                    break;
                }
            }
        }
        if (!isAnyUpdateSelected) {
            MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getString(R.string.applicant_alert)).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
            return false;
        }
        // A changed child name must be filled in and must differ from the actual name.
        if (updateChildNameRadioGroup.getCheckedRadioButtonId() == R.id.updateChildNameYesRb) {
            if (!appFolio.validateEditText(updateChildNameLayout, scrollView, applicantDetailsLayout, applicantDetailsArrow)) {
                return false;
            }
            if (appFolio.compareEditTextValues(actualChildName, changedChildName, scrollView, applicantDetailsLayout, applicantDetailsArrow)) {
                return false;
            }
        }
        if (updateDobRadioGroup.getCheckedRadioButtonId() == R.id.updateDobYesRb) {
            // All three changed date parts are required before they are compared.
            if (TextUtils.isEmpty(changedDay.getText().toString().trim()) || TextUtils.isEmpty(changedMonth.getText().toString().trim()) || TextUtils.isEmpty(changedYear.getText().toString().trim())) {
                appFolio.collapseExpandDetails(scrollView, applicantDetailsLayout, applicantDetailsArrow, true, changedDay,
                        appFolio.getString(R.string.p_e_valid_id_proof_no_replacable, appFolio.getString(R.string.changed_dob)), true);
                return false;
            }
            // Each part is parsed as an integer, so "05" and "5" compare as equal.
            String actualDob = Integer.parseInt(actualDay.getText().toString().trim()) + "/"
                    + Integer.parseInt(actualMonth.getText().toString().trim())
                    + Integer.parseInt(actualYear.getText().toString().trim());
            String changedDob = Integer.parseInt(changedDay.getText().toString().trim()) + "/"
                    + Integer.parseInt(changedMonth.getText().toString().trim())
                    + Integer.parseInt(changedYear.getText().toString().trim());
            if (actualDob.equals(changedDob)) {
                appFolio.collapseExpandDetails(scrollView, applicantDetailsLayout, applicantDetailsArrow, true, null,
                        appFolio.getString(R.string.both_should_not_be_same, appFolio.getString(R.string.actual_dob), appFolio.getString(R.string.changed_dob)), true);
                return false;
            }
        }
        // Compares the checked button's label with the displayed actual gender text, ignoring
        // case; both come from the same localized male and female strings.
        if (updateGenderRadioGroup.getCheckedRadioButtonId() == R.id.updateGenderYesRb) {
            // Reads the label of the checked changed-gender button.
            String changedGender = ((RadioButton) changedGenderRadioGroup.findViewById(changedGenderRadioGroup.getCheckedRadioButtonId())).getText().toString().trim();
            if (actualGender.getText().toString().trim().equalsIgnoreCase(changedGender)) {
                appFolio.collapseExpandDetails(scrollView, applicantDetailsLayout, applicantDetailsArrow, true, null,
                        appFolio.getString(R.string.both_should_not_be_same, appFolio.getString(R.string.actual_gender), appFolio.getString(R.string.changed_gender)), true);
                return false;
            }
        }
        if (updateFatherNameRadioGroup.getCheckedRadioButtonId() == R.id.updateFatherNameYesRb) {
            if (!appFolio.validateEditText(updateFatherNameLayout, scrollView, applicantDetailsLayout, applicantDetailsArrow)) {
                return false;
            }
            if (appFolio.compareEditTextValues(actualFatherName, changedFatherName, scrollView, applicantDetailsLayout, applicantDetailsArrow)) {
                return false;
            }
        }
        if (updateMotherNameRadioGroup.getCheckedRadioButtonId() == R.id.updateMotherNameYesRb) {
            if (!appFolio.validateEditText(updateMotherNameLayout, scrollView, applicantDetailsLayout, applicantDetailsArrow)) {
                return false;
            }
            if (appFolio.compareEditTextValues(actualMotherName, changedMotherName, scrollView, applicantDetailsLayout, applicantDetailsArrow)) {
                return false;
            }
        }
        // A changed birth place needs its visible fields filled and a valid pincode.
        if (updateBirthPlaceRadioGroup.getCheckedRadioButtonId() == R.id.updateBirthPlaceYesRb) {
            if (!appFolio.validateEditText(updateBirthPlaceLayout, scrollView, applicantDetailsLayout, applicantDetailsArrow)) {
                return false;
            }
            if (!Utils.isPINValid(applicantPincode.getText().toString().trim())) {
                appFolio.collapseExpandDetails(scrollView, applicantDetailsLayout, applicantDetailsArrow, true, applicantPincode,
                        appFolio.getString(R.string.p_e_valid_pin_code), false);
                return false;
            }
        }
        // Address-at-birth and permanent address only need their visible fields filled.
        if (addressAtBirthRadioGroup.getCheckedRadioButtonId() == R.id.updateAddressAtTimeBirthYesRb
                && !appFolio.validateEditText(addressAtBirthLayout, scrollView, applicantDetailsLayout, applicantDetailsArrow)) {
            return false;
        }
        // The permanent address check is the last one, so its result is returned directly.
        if (permanentAddressRadioGroup.getCheckedRadioButtonId() == R.id.updatePermanentAddressYesRb) {
            return appFolio.validateEditText(permanentAddressLayout, scrollView, applicantDetailsLayout, applicantDetailsArrow);
        }
        return true;
    }

    /**
     * The informant section requires all fields, a digit in the first address line, and a valid
     * pincode.
     */
    private boolean validateInformantDetails() {
        if (!appFolio.validateEditText(informantDetailsLayout, scrollView, informantDetailsLayout, informantDetailsArrow)) {
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(informantAddress1.getText().toString().trim())) {
            appFolio.collapseExpandDetails(scrollView, informantDetailsLayout, informantDetailsArrow, true, informantAddress1,
                    appFolio.getString(R.string.shld_have_atlst_1_number, informantAddress1.getHint()), false);
            return false;
        }
        if (!Utils.isPINValid(informantPincode.getText().toString().trim())) {
            appFolio.collapseExpandDetails(scrollView, informantDetailsLayout, informantDetailsArrow, true, informantPincode,
                    appFolio.getString(R.string.p_e_valid_pin_code), false);
            return false;
        }
        return true;
    }

    /**
     * Checks apply only when courier delivery is chosen: fields filled, a digit in the door
     * number, a valid format, and a pincode the server accepted.
     */
    private boolean validateCourierDetails() {
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            if (!appFolio.validateEditText(availableCourierLayout, scrollView, courierAddressLayout, courierAddressArrow)) {
                return false;
            }
            if (!Utils.isHavingAtleaseOneDigit(doorNumber.getText().toString().trim())) {
                appFolio.collapseExpandDetails(scrollView, courierAddressLayout, courierAddressArrow, true, doorNumber,
                        appFolio.getString(R.string.shld_have_atlst_1_number, doorNumber.getHint()), false);
                return false;
            }
            if (!Utils.isPINValid(courierPincode.getText().toString().trim())) {
                appFolio.collapseExpandDetails(scrollView, courierAddressLayout, courierAddressArrow, true, courierPincode,
                        appFolio.getString(R.string.p_e_valid_pin_code), false);
                return false;
            }
            // A pincode can be well-formed yet still rejected here, because pincodeAvailable comes
            // from the separate server check.
            if (!pincodeAvailable) {
                appFolio.collapseExpandDetails(scrollView, courierAddressLayout, courierAddressArrow, true, courierPincode,
                        appFolio.getString(R.string.courier_not_available), false);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns day/month/year as typed when all three are present, otherwise an empty string, so a
     * partly typed date is never sent.
     */
    private String getSearchDob() {
        return TextUtils.isEmpty(searchDay.getText().toString().trim()) || TextUtils.isEmpty(searchMonth.getText().toString().trim()) || TextUtils.isEmpty(searchYear.getText().toString().trim()) ? "" : searchDay.getText().toString().trim() + "/" + searchMonth.getText().toString().trim() + "/" + searchYear.getText().toString().trim();
    }

    /**
     * Same rule as getSearchDob for the correction date; the empty string is sent when the date is
     * not being changed.
     */
    private String getChangedDob() {
        return TextUtils.isEmpty(changedDay.getText().toString().trim()) || TextUtils.isEmpty(changedMonth.getText().toString().trim()) || TextUtils.isEmpty(changedYear.getText().toString().trim()) ? "" : changedDay.getText().toString().trim() + "/" + changedMonth.getText().toString().trim() + "/" + changedYear.getText().toString().trim();
    }

    /**
     * Reacts to a spinner pick by showing the item text and then updating dependent fields or
     * requests for that spinner; each branch returns so only one runs.
     */
    @Override
    public void selectedPosition(final Integer pos, final Spinner spinner, final EditText ed, String item) throws JSONException {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + pos);

        if (spinner != null) {
            spinner.setSelection(pos);
            ed.setText(item);

            // The birth place choice first hides both the location and hospital inputs, then
            // re-shows the ones that fit the new choice.
            if (spinner.getId() == R.id.changedBirthPlaceSpinner) {
                applicantLocation.setText("");
                changedHospitalName.setText("");
                applicantLocationLayout.setVisibility(View.GONE);
                changedHospitalLayout.setVisibility(View.GONE);
                // Position 1 shows the hospital picker and hides the address fields until a
                // hospital fills them; other positions show location plus editable address fields
                // with matching hints.
                if (pos == 1) {
                    changedHospitalLayout.setVisibility(View.VISIBLE);
                    setAddressFieldsVisible(false, false);
                    changedBirthAddress1Layout.setHint(appFolio.getString(R.string.changed_line1_hospital_address));
                    changedBirthAddress2Layout.setHint(appFolio.getString(R.string.changed_line2_hospital_address));
                    changedBirthAddress3Layout.setHint(appFolio.getString(R.string.changed_line3_hospital_address));
                } else if (pos == 2) {
                    applicantLocationLayout.setVisibility(View.VISIBLE);
                    setAddressFieldsVisible(true, true);
                    changedBirthAddress1Layout.setHint(appFolio.getString(R.string.changed_line1_address_birth_place));
                    changedBirthAddress2Layout.setHint(appFolio.getString(R.string.changed_line2_address_birth_place));
                    changedBirthAddress3Layout.setHint(appFolio.getString(R.string.changed_line3_address_birth_place));
                } else {
                    applicantLocationLayout.setVisibility(View.VISIBLE);
                    setAddressFieldsVisible(true, true);
                    changedBirthAddress1Layout.setHint(appFolio.getString(R.string.changed_line1_other_address));
                    changedBirthAddress2Layout.setHint(appFolio.getString(R.string.changed_line2_other_address));
                    changedBirthAddress3Layout.setHint(appFolio.getString(R.string.changed_line3_other_address));
                }
                // Returns early so the birth place spinner never falls through to the later
                // checks.
                return;
            }

            // Changing district or location drops the reg unit list; a district change clears the
            // dependents, and a location change reloads reg units once both values are set.
            if (spinner.getId() == R.id.districtSpinner || spinner.getId() == R.id.searchLocationSpinner) {
                regUnitList = null;
                if (spinner.getId() == R.id.districtSpinner) {
                    searchLocation.setText("");
                    searchRegUnit.setText("");
                } else {
                    if (!TextUtils.isEmpty(searchDistrictName.getText().toString().trim()) && !TextUtils.isEmpty(searchLocation.getText().toString().trim())) {
                        searchRegUnit.setText("");
                        requestLocations();
                    }
                }
                return;
            }

            // Picking a reg unit clears the hospital choice and reloads hospitals for that unit;
            // the code 102 reply skips applicant filling because the registration view is hidden.
            if (spinner.getId() == R.id.searchRegUnitIDSpinner) {
                searchHospitalName.setText("");
                hospitalList = null;
                requestHospitals(Utils.getString((JSONObject) regUnitList.get(searchRegUnitSpinner.getSelectedItemPosition() - 1), "id"));
                return;
            }

            // A district change invalidates both mandals and villages before loading mandals.
            if (spinner.getId() == R.id.courierDistrictSpinner) {
                mandalList = null;
                villageList = null;
                courierMandalName.setText("");
                courierVillageName.setText("");
                // Here pos is used directly, with pos minus one as the list index.
                String districtId = Utils.getString((JSONObject) districtList.get(pos - 1), "id");
                appFolio.getMeesevaMandalDetails(districtId, 504, this);
                return;
            }

            // A mandal change reloads villages, using both the current district and mandal
            // positions.
            if (spinner.getId() == R.id.courierMandalSpinner) {
                String districtId = Utils.getString((JSONObject) districtList.get(courierDistrictSpinner.getSelectedItemPosition() - 1), "id");
                String mandalId = Utils.getString((JSONObject) mandalList.get(courierMandalSpinner.getSelectedItemPosition() - 1), "id");
                villageList = null;
                courierVillageName.setText("");
                appFolio.getMeesevaVillageDetails(districtId, mandalId, 506, this);
                return;
            }

            // Picking a hospital shows but disables the address fields, then fills them and the
            // pincode from the hospital entry.
            if (spinner.getId() == R.id.changedHospitalNameSpinner) {
                // Must run before the setText calls, because setAddressFieldsVisible clears these
                // same fields.
                setAddressFieldsVisible(true, false);
                JSONObject object = hospitalList.getJSONObject(pos - 1);
                changedBirthAddress1.setText(object.optString("addresS1"));
                changedBirthAddress2.setText(object.optString("addresS2"));
                changedBirthAddress3.setText(object.optString("addresS3"));
                applicantPincode.setText(object.optString("pin"));
            }
        }
    }

    /**
     * Routes a Yes/No group's changes to onUpdateOptionChanged together with the layout it
     * controls.
     */
    private void bindUpdateOption(RadioGroup group, LinearLayout ll) {
        group.setOnCheckedChangeListener((prGrp, selectedId) -> {
            onUpdateOptionChanged(ll, prGrp, selectedId);
        });
    }

    /**
     * On Yes (first child) the detail layout is shown; on any other choice it is hidden and reset
     * so stale values are not submitted.
     */
    private void onUpdateOptionChanged(LinearLayout listLayout, RadioGroup radioGroup, int selectedId) {
        View v;
        if (radioGroup.getChildAt(0).getId() == selectedId) {
            listLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.GONE);
            for (int position = 0; position < listLayout.getChildCount(); position++) {
                v = listLayout.getChildAt(position);
                if (v instanceof TextInputLayout) {
                    EditText et = ((TextInputLayout) v).getEditText();
                    // Only editable, touch-focusable fields are cleared, so fields that are
                    // disabled or not focusable, such as read-only ones, keep their text.
                    if (et.isEnabled() && et.isFocusableInTouchMode()) {
                        et.setText("");
                    } else if (!et.isEnabled() || !et.isFocusableInTouchMode()) {
                        // The birth place field is read-only but is reset when its end drawable is
                        // present, along with the location, hospital and address fields that
                        // depend on it.
                        if (et.getId() == R.id.changedBirthPlaceET && et.getCompoundDrawables()[2] != null) {
                            et.setText("");
                            applicantLocationLayout.setVisibility(View.GONE);
                            changedHospitalLayout.setVisibility(View.GONE);
                            changedHospitalName.setText("");
                            setAddressFieldsVisible(false, true);
                        }
                    }
                    // Skips to the next child once a TextInputLayout is handled.
                    continue;
                }
                // Nested rows are searched two levels deep for editable CustomTextInputEditText
                // fields to clear.
                if (v instanceof RelativeLayout) {
                    for (int cl = 0; cl < ((RelativeLayout) v).getChildCount(); cl++) {
                        View vm = ((RelativeLayout) v).getChildAt(cl);
                        if (vm instanceof LinearLayout) {
                            for (int cm = 0; cm < ((LinearLayout) vm).getChildCount(); cm++) {
                                View ee = ((LinearLayout) vm).getChildAt(cm);
                                if (ee instanceof CustomTextInputEditText) {
                                    EditText et = (EditText) ee;
                                    if (et.isEnabled() && et.isFocusableInTouchMode()) {
                                        et.setText("");
                                    }
                                }
                            }
                        }
                    }
                }
                // Nested groups, such as the changed gender choice, return to their first button.
                if (v instanceof RadioGroup) {
                    RadioGroup grp = (RadioGroup) v;
                    grp.check(grp.getChildAt(0).getId());
                }
            }
        }
    }

    /**
     * Shows or hides the actual hospital address, the changed birth address and the pincode
     * inputs, always clears the changed values, and sets whether the changed address layouts can
     * be edited.
     */
    private void setAddressFieldsVisible(boolean isVisible, boolean isEnabled) {
        actualHospitalAddress1Layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        actualHospitalAddress2Layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        actualHospitalAddress3Layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        changedBirthAddress1Layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        changedBirthAddress2Layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        changedBirthAddress3Layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        applicantPincodeLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // Clearing is unconditional, so callers that want data in these fields must set it after
        // this call.
        changedBirthAddress1.setText("");
        changedBirthAddress2.setText("");
        changedBirthAddress3.setText("");
        applicantPincode.setText("");

        changedBirthAddress1Layout.setEnabled(isEnabled);
        changedBirthAddress2Layout.setEnabled(isEnabled);
        changedBirthAddress3Layout.setEnabled(isEnabled);
        applicantPincodeLayout.setEnabled(isEnabled);
    }

    /**
     * Copies the looked-up record into the read-only actual fields; the sex code "M" maps to the
     * male label and anything else to the female label.
     */
    private void populateApplicantFields() {
        actualChildSurname.setText(Utils.getString(birthDetails, "childsurname"));
        actualChildName.setText(Utils.getString(birthDetails, "childname"));
        // The date is split on "/", so a record date such as dd/MM/yyyy fills day, month and year
        // in order; an empty date leaves the fields untouched.
        String cdob = Utils.getString(birthDetails, "cdob");
        if (!cdob.equalsIgnoreCase("")) {
            actualDay.setText(cdob.split("/")[0]);
            actualMonth.setText(cdob.split("/")[1]);
            actualYear.setText(cdob.split("/")[2]);
        }
        actualGender.setText(Utils.getString(birthDetails, "sex").equalsIgnoreCase("M") ? appFolio.getString(R.string.male) : appFolio.getString(R.string.female));
        actualFatherName.setText(Utils.getString(birthDetails, "fatherName"));
        actualFatherSurname.setText(Utils.getString(birthDetails, "fathersurname"));
        actualMotherName.setText(Utils.getString(birthDetails, "motherName"));
        actualMotherSurname.setText(Utils.getString(birthDetails, "mothersurname"));
        actualBirthPlace.setText(Utils.getString(birthDetails, "birthPlace"));
        actualHospitalAddress1.setText(Utils.getString(birthDetails, "rhAddress1"));
        actualHospitalAddress2.setText(Utils.getString(birthDetails, "rhAddress2"));
        actualHospitalAddress3.setText(Utils.getString(birthDetails, "rhAddress3"));
        actualBirthAddress1.setText(Utils.getString(birthDetails, "addressAtBirth1"));
        actualBirthAddress2.setText(Utils.getString(birthDetails, "addressAtBirth2"));
        actualBirthAddress3.setText(Utils.getString(birthDetails, "addressAtBirth3"));
        actualPermanentAddress1.setText(Utils.getString(birthDetails, "addressPrem1"));
        actualPermanentAddress2.setText(Utils.getString(birthDetails, "addressPrem2"));
        actualPermanentAddress3.setText(Utils.getString(birthDetails, "addressPrem3"));
    }

    /**
     * Courier maps to "02" and any other state to "01"; payment and submission both use this code.
     */
    private String getDeliveryType() {
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        } else {
            return "01";
        }
    }

    /**
     * Updates the note and address fields for the chosen option, then empties the drawn charges
     * and both maps before re-requesting, so showPaymentCharges adds rows to an empty layout.
     */
    private void onCourierOptionChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            // Shows a zero courier charge until the charges reply replaces it with the real
            // amount.
            courierNoteView.setText(appFolio.getString(R.string.courier_yes_hint, "0"));
            availableCourierLayout.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(appFolio.getString(R.string.courier_no_hint));
            availableCourierLayout.setVisibility(View.GONE);
        }
        deliveryType = getDeliveryType();
        paymentDetailsLayout.removeAllViews();
        chargeLabels.clear();
        chargeValues.clear();
        requestPaymentDetails(deliveryType, noOfCopies.getText().toString().trim());
    }

    private void requestPaymentDetails(String deliveryType, String noOfCopies) {
        String url = Utils.getPropertyValue(appFolio, "domain");
        // Skips the request when the copies text is empty or not positive, e.g. "0".
        if (TextUtils.isEmpty(noOfCopies) || Integer.parseInt(noOfCopies) <= 0) return;
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headerDetails = APIConstants.getReqHeaders(appFolio);
        headerDetails.setAttribute("Service", "meseva");
        headerDetails.setAttribute("Action", "92");
        headerDetails.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerDetails);
        TraceUtils.logE(logTag, "Request Headers: " + headerDetails);

        httpPostTask.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("Service", "CDMA_BIRTH_CR");
            // Needs birthDetails from a successful lookup; the record's rlbType affects the quoted
            // charges.
            object.put("rlbtype", birthDetails.optString("rlbType"));
            object.put("serviceType", "03");
            object.put("deliveryType", deliveryType);
            object.put("noOfCopies", noOfCopies);
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String reqPayload = object.toString();
        // The reply arrives as code 514, which stores paymentCharges and draws the rows.
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 514, url, reqPayload);
    }

    /**
     * Fills both maps from the charges reply and appends one row for each positive amount; the
     * total is drawn bold in the primary color.
     */
    private void showPaymentCharges() {
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteView.setText(appFolio.getString(R.string.courier_yes_hint, paymentCharges.optString("courierCharge")));
        }

        // optDouble yields NaN for a missing key, which prints as "NaN".
        totalAmount = paymentCharges.optDouble("totalAmount");

        // Insertion order fixes the row order; re-putting existing keys keeps their original
        // position.
        chargeLabels.put("statuaryCharge", appFolio.getString(R.string.prompt_statutary_charge));
        chargeLabels.put("serviceAmount", appFolio.getString(R.string.prompt_service_charge));
        chargeLabels.put("userCharge", appFolio.getString(R.string.user_charges));
        chargeLabels.put("challanAmount", appFolio.getString(R.string.challan_amount));
        chargeLabels.put("courierCharge", appFolio.getString(R.string.courier_charges));
        chargeLabels.put("totalAmount", appFolio.getString(R.string.prompt_total_charge));

        // Each amount is formatted as Double text, e.g. 25 becomes "25.0".
        chargeValues.put("statuaryCharge", String.format("%s", paymentCharges.optDouble("statuaryCharge")));
        chargeValues.put("serviceAmount", String.format("%s", paymentCharges.optDouble("serviceAmount")));
        chargeValues.put("userCharge", String.format("%s", paymentCharges.optDouble("userCharge")));
        chargeValues.put("challanAmount", String.format("%s", paymentCharges.optDouble("challanAmount")));
        chargeValues.put("courierCharge", String.format("%s", paymentCharges.optDouble("courierCharge")));
        chargeValues.put("totalAmount", String.format("%s", paymentCharges.optDouble("totalAmount")));

        LayoutInflater inflater = LayoutInflater.from(appFolio);
        for (Map.Entry<String, String> entry : chargeLabels.entrySet()) {
            String key = entry.getKey();
            View chargeView = inflater.inflate(R.layout.item_key_value, null, false);
            TextView label = chargeView.findViewById(R.id.label);
            TextView labelValue = chargeView.findViewById(R.id.labelvalue);

            // Zero amounts and NaN values both fail the greater-than-zero test, so missing or free
            // charges are skipped.
            String value = chargeValues.get(key);

            // Only positive charges are shown
            if (value == null || TextUtils.isEmpty(value) || value.equals("null") || !(Float.parseFloat(value) > 0)) {
                continue;
            }
            // The total row wraps its label and amount in HTML bold with the primary color.
            if (key.equalsIgnoreCase("totalAmount")) {
                label.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.colorPrimary) + "><b>" + chargeLabels.get(key), HtmlCompat.FROM_HTML_MODE_LEGACY));
                labelValue.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), value), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                label.setText(chargeLabels.get(key));
                labelValue.setText(String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), value));
            }
            // Rows are only ever appended here; only onCourierOptionChanged removes them.
            paymentDetailsLayout.addView(chargeView);
        }
    }

    /**
     * The dialog calls back into this fragment's onClick for verify and continue.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Builds the full submission JSON from every section and the stored replies, then hands it
     * with the total to the payment flow rather than posting it here.
     */
    private void submitApplication() {
        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("email", apiDao.getString("email", ""));

            // Registration values come from the registration inputs, which may have been filled by
            // a search selection.
            object.put("RegUnitId", regUnitId.getText().toString().trim());
            object.put("Regno", regNo.getText().toString().trim());
            object.put("RegYear", regYear.getText().toString().trim());
            // The registration date, actual date of birth and actual sex code come from the
            // record, not from the display fields.
            object.put("RegDate", Utils.getString(birthDetails, "regDate"));

            object.put("Actualchildsurname", actualChildSurname.getText().toString().trim());
            object.put("ChangedChildSurName", changedChildSurname.getText().toString().trim());
            object.put("ActualChildName", actualChildName.getText().toString().trim());
            object.put("ChangedChildName", changedChildName.getText().toString().trim());
            object.put("ActualDateOfBirth", Utils.getString(birthDetails, "cdob"));
            object.put("ChangedDateOfBirth", getChangedDob());
            object.put("ActualGender", Utils.getString(birthDetails, "sex"));
            // The changed gender code is sent only when updating gender, otherwise an empty
            // string.
            if (updateGenderRadioGroup.getCheckedRadioButtonId() == R.id.updateGenderYesRb) {
                object.put("ChangedGender", changedGenderRadioGroup.getCheckedRadioButtonId() == R.id.changedGenderMaleRb ? "M" : "F");
            } else {
                object.put("ChangedGender", "");
            }
            object.put("ActualFatherName", actualFatherName.getText().toString().trim());
            object.put("ChangedFatherName", changedFatherName.getText().toString().trim());
            object.put("ActualFatherSurName", actualFatherSurname.getText().toString().trim());
            object.put("ChangedFatherSurName", changedFatherSurname.getText().toString().trim());
            object.put("ActualMotherName", actualMotherName.getText().toString().trim());
            object.put("ChangedMotherName", changedMotherName.getText().toString().trim());
            object.put("ActualMotherSurName", actualMotherSurname.getText().toString().trim());
            object.put("ChangedMotherSurName", this.changedMotherSurname.getText().toString().trim());

            // Changed fields for options answered No were cleared by onUpdateOptionChanged, so
            // they go out as empty strings.
            object.put("ActualBirthAddress1", actualBirthAddress1.getText().toString().trim());
            object.put("ActualBirthAddress2", actualBirthAddress2.getText().toString().trim());
            object.put("ActualBirthAddress3", actualBirthAddress3.getText().toString().trim());

            object.put("ChangedBirthAddress1", changedAddressAtBirth1.getText().toString().trim());
            object.put("ChangedBirthAddress2", changedAddressAtBirth2.getText().toString().trim());
            object.put("ChangedBirthAddress3", changedAddressAtBirth3.getText().toString().trim());

            // The hospital address inputs feed the BirthRes keys, while the address-at-birth
            // inputs feed the BirthAddress keys.
            object.put("ActualBirthResAddr1", actualHospitalAddress1.getText().toString().trim());
            object.put("ActualBirthResAddr2", actualHospitalAddress2.getText().toString().trim());
            object.put("ActualBirthResAddr3", actualHospitalAddress3.getText().toString().trim());

            object.put("ChangedBirthResAddr1", changedBirthAddress1.getText().toString().trim());
            object.put("ChangedBirthResAddr2", changedBirthAddress2.getText().toString().trim());
            object.put("ChangedBirthResAddr3", changedBirthAddress3.getText().toString().trim());

            object.put("ActualBirthPerAddr1", actualPermanentAddress1.getText().toString().trim());
            object.put("ActualBirthPerAddr2", actualPermanentAddress2.getText().toString().trim());
            object.put("ActualBirthPerAddr3", actualPermanentAddress3.getText().toString().trim());

            object.put("ChangedBirthPerAddr1", changedPermanentAddress1.getText().toString().trim());
            object.put("ChangedBirthPerAddr2", changedPermanentAddress2.getText().toString().trim());
            object.put("ChangedBirthPerAddr3", changedPermanentAddress3.getText().toString().trim());

            // Birth place, location and hospital names are sent as the displayed text.
            object.put("PlaceOfBirth", actualBirthPlace.getText().toString().trim());
            object.put("changed_birthplace", changedBirthPlace.getText().toString().trim());
            object.put("LocationName", applicantLocation.getText().toString().trim());
            object.put("HospitalName", changedHospitalName.getText().toString().trim());
            object.put("MobileNumber", apiDao.getString("userMobileNumber", ""));

            object.put("InformantName", informantName.getText().toString().trim());
            // The relation id comes from the spinner position minus one, so a relationship must be
            // selected.
            object.put("InformantRelation", Utils.getString((JSONObject) relationList.get(relationshipSpinner.getSelectedItemPosition() - 1), "id"));
            object.put("InformantAddress", informantAddress1.getText().toString().trim());
            object.put("InformantAddress1", informantAddress2.getText().toString().trim());
            object.put("InformantAddress2", informantAddress3.getText().toString().trim());
            object.put("InformantPhoneNo", informantMobileNo.getText().toString().trim());
            object.put("InformantEmail", informantEmail.getText().toString().trim());

            object.put("NoOfCopies", noOfCopies.getText().toString().trim());
            object.put("DeliveryType", getDeliveryType());
            object.put("Purpose", certificatePurpose.getText().toString().trim());
            // With delivery "01" every postal field is blank, and the mandal and village lists are
            // not read.
            object.put("postalDoorNo", getDeliveryType().equalsIgnoreCase("01") ? "" : doorNumber.getText().toString().trim());
            object.put("PostalLocality", getDeliveryType().equalsIgnoreCase("01") ? "" : postalLocality.getText().toString().trim());
            object.put("PostalState", "");
            // Courier delivery requires district, mandal and village picks from loaded lists, each
            // indexed at position minus one.
            object.put("postalDistrict", getDeliveryType().equalsIgnoreCase("01") ? "" : Utils.getString((JSONObject) districtList.get(courierDistrictSpinner.getSelectedItemPosition() - 1), "id"));
            object.put("postalMandalId", getDeliveryType().equalsIgnoreCase("01") ? "" : Utils.getString((JSONObject) mandalList.get(courierMandalSpinner.getSelectedItemPosition() - 1), "id"));
            object.put("postalVillageId", getDeliveryType().equalsIgnoreCase("01") ? "" : Utils.getString((JSONObject) villageList.get(courierVillageSpinner.getSelectedItemPosition() - 1), "id"));
            object.put("postalPinCode", getDeliveryType().equalsIgnoreCase("01") ? "" : courierPincode.getText().toString().trim());

            // Charge fields are copied as raw strings from the charges reply.
            object.put("challanamount", paymentCharges.optString("challanAmount"));
            object.put("ServiceCharge", paymentCharges.optString("serviceAmount"));
            object.put("usercharge", paymentCharges.optString("userCharge"));
            object.put("couriercharge", paymentCharges.optString("courierCharge"));
            object.put("Total_Amount", paymentCharges.optString("totalAmount"));
            object.put("RLB_Type", birthDetails.optString("rlbType"));
            object.put("ApplicationNo", applicationNumber);
            object.put("SLA", paymentCharges.optString("sla"));
            object.put("PinCode", informantPincode.getText().toString().trim());
            object.put("Service", "CDMA_BIRTH_CR");
            object.put("District", birthDetails.optString("distname"));
            object.put("status", "");
            object.put("CreatedBy", "");
            object.put("RegRemarks", "");
            object.put("Office_Title", "");
            object.put("RegLocation", "");
            object.put("MandalID", "");
            object.put("DistrictLocal", "");
            object.put("Office_TitleLocal", "");

            // Adds one entry per upload slot, keyed by the slot name and holding the uploaded file
            // id.
            for (Map.Entry<String, UploadFile> entry : GOTServicesApplication.uploadKeyLabels.entrySet()) {
                String key = entry.getKey();
                UploadFile uploadFileObj = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadFileObj != null) {
                    object.put(key, uploadFileObj.getFileId());
                }
            }

            String postData = object.toString();
            // The amount text comes from totalAmount, e.g. 130.0 becomes "130.0".
            String amount = String.format("%s", totalAmount);
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amount);
            paymentValues.setBodyJson(postData);
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setDescValue(SERVICE_NAME);
            // Action 226 is handed to the payment flow together with the body, for use once
            // payment completes.
            paymentValues.setActionId("226");

            // Any exception while building the body is logged and no payment screen opens.
            appFolio.launchPaymentModeOptions(paymentValues);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Opens the results screen with the first page and total count, registering this fragment for
     * record selection and load-more; the tag lets later pages find it.
     */
    private void showSearchResults(JSONArray searchResults, UpdateCallBack callBack, int totalCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("serviceID", Integer.parseInt(serviceId));
        bundle.putString("serviceTitle", appFolio.getString(R.string.p_s_birth_record));
        SearchCdmaBirthDetails searchDetails = new SearchCdmaBirthDetails(searchResults, totalCount);
        searchDetails.setArguments(bundle);
        searchDetails.setCallBack(callBack);
        searchDetails.setOnloadMoreDataCallBack(this);
        appFolio.replaceFragment(searchDetails, "searchCdmaBirthDetails");
    }

    /**
     * A selected record fills the registration fields (officeId into the unit id), returns to the
     * registration view and clears the search form; a null selection clears only the unit id and
     * number.
     */
    @Override
    public void updateBirthDeathRecordSelection(JSONObject object) {
        if (object != null) {
            regNo.setText(Utils.getString(object, "regNo"));
            regUnitId.setText(Utils.getString(object, "officeId"));
            regYear.setText(Utils.getString(object, "regYear"));
            regDetailsView.setVisibility(View.VISIBLE);
            searchBirthDetailsView.setVisibility(View.GONE);
            resetSearchForm();
        } else {
            regUnitId.setText("");
            regNo.setText("");
        }
    }

    /**
     * Part of the callback interface; this screen has no operator to update.
     */
    @Override
    public void updateOperator(String retailerId) {
    }

    /**
     * Stores the requested page and fetches it without a progress dialog; the code 100 reply
     * appends it because the index is no longer 0.
     */
    @Override
    public void onLoadMoreData(int pageIndex) {
        this.pageIndex = pageIndex;
        requestSearchResults(false);
    }
}
