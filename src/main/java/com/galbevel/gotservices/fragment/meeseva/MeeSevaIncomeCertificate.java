/*
 * Drives a multi-section income certificate application screen: applicant details, permanent
 * address, postal and courier choice, income sources, document uploads and payment. Each section's
 * continue button validates that section and then reveals the next one. Proceeding to pay checks
 * every section again in the same order before the request is built. District, mandal and village
 * spinners fill in a cascade from server lookups, and each successful response passes through
 * onFinish by request code. Each such response is also saved as a temporary draft row under
 * draftId, together with the full form when payment starts. A later application-number response
 * can offer to replay those rows through restoreDraft. Delivery charges are fetched for the chosen
 * delivery type, and a postal pincode check sets courierAvailable, which gates postal validation.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.Draft;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeeSevaIncomeCertificate extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    private final String logTag = MeeSevaIncomeCertificate.class.getName();
    private Parent.OnFragmentInteractionListener listener;
    private final Utils utils = new Utils();
    private APIDao apiDao;
    private View rootView;
    private View permanentAddressView;
    private View postalAddressView;
    private View postalViewLayout;
    private View incomeView;
    private View paymentView;
    private View uploadView;
    private LinearLayout uploadLayout;
    private Spinner deliveryTypeSpinner;
    /**
     * Holds the last application-number response parsed in onFinish case 501, and the
     * document-list dialog reads it. The other onFinish cases declare a local variable with the
     * same name, so only case 501 ever writes this field.
     */
    private JSONObject responseJson;
    private RadioGroup genderGroup;
    private EditText applicationNumber;
    private EditText dateOfBirth;
    private Spinner purposeSpinner;
    private EditText aadhaarNumber;
    private EditText rationCardNumber;
    private EditText applicantName;
    private EditText fatherName;
    private EditText email;


    private EditText permanentDoorNo;
    private EditText permanentPin;
    private EditText permanentLocality;
    private Spinner permanentDistrict;
    /**
     * District list from the 502 response, shared by the permanent and postal district spinners.
     * Index 0 of each spinner is a placeholder label, so spinner position p maps to element p - 1
     * here. For example, position 3 reads districts.get(2).
     */
    private JSONArray districts;

    private Spinner permanentMandal;
    /**
     * Set to null whenever the permanent district changes and stays null until the 503 response
     * arrives. Until then the permanent mandal spinner shows only the placeholder array.
     */
    private JSONArray permanentMandals;

    private Spinner permanentVillage;
    private JSONArray permanentVillages;

    private EditText postalDoorNo;

    private EditText postalLocality;
    private Spinner postalDistrict;
    /**
     * Filled from the 504 response. After copyPermanentToPostal it points to the same JSONArray
     * instance as permanentMandals, because that method assigns the reference.
     */
    private JSONArray postalMandals;
    private Spinner postalMandal;
    private JSONArray postalVillages;
    private Spinner postalVillage;

    private TextView serviceCharge;
    private TextView deliveryCharge;
    private TextView totalCharge;
    private TextView userCharge;
    private TextView challanCharge;

    /**
     * Starts as "01". Each call to fetchCharges from this class first overwrites it with
     * getDeliveryType(), which yields "02" only when the courier radio is checked.
     */
    private String deliveryType = "01";
    private EditText mobileNumber;
    private EditText landIncome;
    private EditText businessIncome;
    private EditText buildingIncome;
    private EditText labourIncome;
    private EditText salaryIncome;
    private EditText otherIncome;
    private EditText totalIncome;
    private EditText remarks;
    private TextView postalTitle;
    private TextView permanentTitle;
    private MessageDialog pincodeDialog;
    private EditText postalPin;
    private String serviceTitle;
    private String deptTitle;
    private int serviceId;
    private TAppFolio activity;
    private Button applicantContinueButton;
    private Button incomeContinueButton;
    private Button proceedToPayButton;
    private Button permanentContinueButton;
    private Button postalContinueButton;
    /**
     * Snapshot of the primary applicant fields taken at the end of onCreateView, after the stored
     * profile values are filled in. isDirty compares against it, so that prefill alone does not
     * count as a change.
     */
    private String initialData = "";
    private ConfirmDetailsDialog confirmDialog;

    /**
     * Draft rows for this service, loaded in onCreateView and reloaded on a successful 501
     * response. restoreDraft walks them in list order.
     */
    private ArrayList<Draft> drafts;

    /**
     * Points at this fragment. launchSearch is given it so the search screen can report a picked
     * position back through selectedPosition.
     */
    private SpinnerCallback callback;
    private Button uploadContinueButton;
    /**
     * True while a draft is being replayed. onItemSelected returns at once while it is set, which
     * also covers the delivery type spinner, whose listener restoreDraft never detaches.
     * restoreSpinnerListeners clears it after a delay.
     */
    private boolean restoringDraft;

    private LinearLayout applicantLayout;
    private ImageView applicantArrow;

    private LinearLayout permanentLayout;
    private ImageView permanentArrow;

    private LinearLayout postalLayout;
    private ImageView postalArrow;

    private LinearLayout incomeLayout;
    private ImageView incomeArrow;

    private LinearLayout paymentLayout;
    private ImageView paymentArrow;

    private ImageView uploadArrow;

    private ScrollView mainScrollView;

    private RadioGroup courierGroup;
    private LinearLayout courierLayout;
    private RadioButton courierYesRadio;
    /**
     * Result of the last postal pincode check: true only after a "000" response.
     * validatePostalAddress rejects a courier delivery to a separate postal address while it is
     * false.
     */
    private boolean courierAvailable = false;
    private RadioGroup addressGroup;
    private RadioButton sameAddressRadio;
    private RadioButton noSameAddressRadio;
    private LinearLayout postalDetailsLayout;
    private TextView courierNote;
    /**
     * Identifier stamped on every draft row saved by saveDraft. It is the current time in
     * milliseconds and is renewed on each successful 501 response, so rows saved after that belong
     * to a new draft id.
     */
    private Long draftId;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, even when the cached view is returned below. Its
        // index comes from the stored setting in APIDao.
        String[] locale=activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity,locale[APIDao.getInstance(activity).getLocaleIndex()]);

        callback = this;

        // The fragment keeps its inflated view across view recreation. A second call returns the
        // same tree without re-binding views, re-adding listeners or re-sending the initial
        // requests.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_income_certificate, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        //clearing old drafts
        ServicesDao.getInstance(activity).deleteOldDraftsForService(Constants.MEESEVA_INCOME_CIRTIFICATE, true);

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        View noteView = rootView.findViewById(R.id.noteView);
        TextView noteTV = noteView.findViewById(R.id.tvNote);
        noteTV.setText(HtmlCompat.fromHtml(activity.getString(R.string.income_cert_note), HtmlCompat.FROM_HTML_MODE_LEGACY));

        View userView = rootView.findViewById(R.id.userView);
        mainScrollView = rootView.findViewById(R.id.incomeScrollView);
        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalViewLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        incomeView = rootView.findViewById(R.id.sourceOfIncomeView);
        paymentView = rootView.findViewById(R.id.paymentDetailsView);

        applicantContinueButton = userView.findViewById(R.id.userContinueButton);
        applicantContinueButton.setOnClickListener(this);

        uploadView = rootView.findViewById(R.id.uploadProofsView);
        LinearLayout proofsLayout = uploadView.findViewById(R.id.proofsLayout);

        uploadContinueButton = uploadView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);
        uploadLayout = uploadView.findViewById(R.id.llProofsLayoutInner);
        RelativeLayout uploadProofsTxtRL = uploadView.findViewById(R.id.uploadProofsTxtRL);
        uploadProofsTxtRL.setOnClickListener(this);

        uploadArrow = uploadView.findViewById(R.id.uploadProofsViewArrow);

        // uploadKeyLabels is a static map on the application class, so it is cleared before the
        // three documents for this service are registered. Its keys become JSON keys in
        // submitForPayment, and restoreDraft matches saved upload metadata against them.
        GOTServicesApplication.uploadKeyLabels.clear();

        GOTServicesApplication.uploadKeyLabels.put("Docaadhar", new UploadFile("Docaadhar", activity.getString(R.string.id_proof_aadhaar_card), R.string.id_proof_aadhaar_card));
        GOTServicesApplication.uploadKeyLabels.put("Docincomeproof", new UploadFile("Docincomeproof", activity.getString(R.string.income_proof_doc), R.string.income_proof_doc));
        GOTServicesApplication.uploadKeyLabels.put("Img_Passportphoto", new UploadFile("Img_Passportphoto", activity.getString(R.string.id_proof_passport_size_photo), R.string.id_proof_passport_size_photo));

        populateUploadLayout(proofsLayout);

        LinearLayout dobLayout = userView.findViewById(R.id.dobLayout);
        applicationNumber = userView.findViewById(R.id.appliationNumberET);
        applicantArrow = userView.findViewById(R.id.userViewArrow);
        RelativeLayout applicantTxtRL = userView.findViewById(R.id.applicantTxtRL);
        applicantTxtRL.setOnClickListener(this);

        applicantLayout = userView.findViewById(R.id.llApplicantInner);
        aadhaarNumber = userView.findViewById(R.id.aadharNumET);
        rationCardNumber = userView.findViewById(R.id.rationCardNumET);
        applicantName = userView.findViewById(R.id.applicantNameET);
        fatherName = userView.findViewById(R.id.fatherNameET);
        mobileNumber = userView.findViewById(R.id.mobileNumberET);
        email = userView.findViewById(R.id.emailET);
        dateOfBirth = userView.findViewById(R.id.et_dob);
        genderGroup = userView.findViewById(R.id.radioGroupGender);
        purposeSpinner = incomeView.findViewById(R.id.purposeOfApplySpinner);
        dateOfBirth.setOnClickListener(this);

        permanentDoorNo = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        permanentPin = permanentAddressView.findViewById(R.id.pinETPerminant);
        permanentPin.setTag("perminant");
        permanentLocality = permanentAddressView.findViewById(R.id.localityETPerminant);
        RelativeLayout permanentTitleRL = permanentAddressView.findViewById(R.id.perminantAddressTxtRL);
        permanentTitleRL.setOnClickListener(this);
        permanentArrow = permanentAddressView.findViewById(R.id.perminantAddressViewArrow);
        permanentLayout = permanentAddressView.findViewById(R.id.llPerminantAddressInner);

        addAddressWatcher(permanentDoorNo);
        addAddressWatcher(permanentPin);
        addAddressWatcher(permanentLocality);

        postalDoorNo = postalAddressView.findViewById(R.id.doorNumET);
        postalPin = postalAddressView.findViewById(R.id.pinET);
        postalPin.setTag("postal");
        postalLocality = postalAddressView.findViewById(R.id.localityET);

        postalTitle = postalAddressView.findViewById(R.id.titleTV);
        postalArrow = postalAddressView.findViewById(R.id.postalAddressViewArrow);
        RelativeLayout postalTitleRL = postalAddressView.findViewById(R.id.postalAddressTxtRL);
        postalTitleRL.setOnClickListener(this);
        postalLayout = postalAddressView.findViewById(R.id.llPostalAddressInner);

        courierLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        courierGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNote = postalAddressView.findViewById(R.id.courierNoteTv);

        courierGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onCourierChanged(radioGroup, checkedId));

        addressGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onAddressChanged(radioGroup, checkedId));

        permanentDistrict = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrict = postalAddressView.findViewById(R.id.districtSpinner);
        permanentDistrict.setTag("perminant");
        postalDistrict.setTag("postal");
        permanentDistrict.setOnItemSelectedListener(this);
        postalDistrict.setOnItemSelectedListener(this);

        permanentMandal = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandal = postalAddressView.findViewById(R.id.mandalSpinner);
        permanentMandal.setTag("perminant");
        postalMandal.setTag("postal");
        permanentMandal.setOnItemSelectedListener(this);
        postalMandal.setOnItemSelectedListener(this);

        permanentVillage = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        permanentVillage.setOnItemSelectedListener(this);

        postalVillage = postalAddressView.findViewById(R.id.villageSpinner);

        deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);

        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentContinueButton.setTag("perminant");
        permanentContinueButton.setOnClickListener(this);

        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAddressRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        noSameAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        postalDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        incomeContinueButton = incomeView.findViewById(R.id.sourceOfIncomeContinueButton);
        incomeContinueButton.setOnClickListener(this);

        RelativeLayout incomeTitleRL = incomeView.findViewById(R.id.sourceOfIncomeTxtRL);
        incomeTitleRL.setOnClickListener(this);
        incomeArrow = incomeView.findViewById(R.id.sourceOfIncomeViewArrow);
        incomeLayout = incomeView.findViewById(R.id.llSourceOfIncomeInner);

        landIncome = incomeView.findViewById(R.id.landIncomeTV);
        businessIncome = incomeView.findViewById(R.id.businessIncomeTV);
        buildingIncome = incomeView.findViewById(R.id.buildingIncomeTV);
        labourIncome = incomeView.findViewById(R.id.labourIncomeTV);
        salaryIncome = incomeView.findViewById(R.id.salaryIncomeTV);
        otherIncome = incomeView.findViewById(R.id.otherIncomeTV);
        totalIncome = incomeView.findViewById(R.id.totalIncomeTV);
        remarks = incomeView.findViewById(R.id.remarksET);

        addIncomeWatcher(landIncome);
        addIncomeWatcher(businessIncome);
        addIncomeWatcher(buildingIncome);
        addIncomeWatcher(labourIncome);
        addIncomeWatcher(salaryIncome);
        addIncomeWatcher(otherIncome);

        serviceCharge = paymentView.findViewById(R.id.serviceChargeTV);
        deliveryCharge = paymentView.findViewById(R.id.deliveryChargeTV);
        totalCharge = paymentView.findViewById(R.id.totalChargeTV);
        userCharge = paymentView.findViewById(R.id.userChargeTV);
        challanCharge = paymentView.findViewById(R.id.challanTV);
        paymentLayout = paymentView.findViewById(R.id.llPaymentDetailsInner);
        RelativeLayout paymentTitleRL = paymentView.findViewById(R.id.paymentDetailsTxtRL);
        paymentTitleRL.setOnClickListener(this);
        paymentArrow = paymentView.findViewById(R.id.paymentDetailsViewArrow);
        proceedToPayButton = paymentView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Both lookups start as soon as the view is built, with this fragment as the receiver.
        // onFinish handles an applicationNo result under code 501 and the district list under code
        // 502.
        activity.getApplicationNumberDetails(1, "INCOME", true, this);
        activity.getMeesevaDistrictDetails(this);

        courierYesRadio = postalViewLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);

        // The fields are prefilled from the stored profile before initialData is captured, so
        // these values form the baseline for isDirty.
        mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
        email.setText(apiDao.getString("email", ""));
        applicantName.setText(apiDao.getString("firstname", ""));
        aadhaarNumber.setText(apiDao.getString("aadhar", ""));
        // Ration card and date of birth are hidden, but submitForPayment still sends their current
        // text. They are empty unless a date is chosen through the picker.
        rationCardNumber.setVisibility(View.GONE);
        dobLayout.setVisibility(View.GONE);
        // Each spinner starts with a placeholder-only array until the district, mandal and village
        // responses replace it with server data.
        Utils.setSpinnerValues(activity, purposeSpinner, getResources().getStringArray(R.array.array_select_purpose_of_apply_income));
        Utils.setSpinnerValues(activity, permanentDistrict, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, postalDistrict, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, permanentMandal, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, postalMandal, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, permanentVillage, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, postalVillage, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        permanentTitle = permanentAddressView.findViewById(R.id.titleTV);

        applicantName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherName.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Both pin fields get the same editor-action handler. onPincodeEditorAction tells them
        // apart by view id and tag.
        setOnEditorActionListner(permanentPin);
        setOnEditorActionListner(postalPin);
        // Only the postal pin runs the server check. A pincode result decides courier availability
        // for the postal address.
        postalPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                try {
                    if (arg0 != null && !TextUtils.isEmpty(arg0.toString())) {
                        // The check runs once the text is exactly six characters long. Any other
                        // non-empty length removes the tick or warning icon. An emptied field
                        // skips both branches and keeps its icon.
                        if (arg0.toString().length() == 6) {
                            validatePincode(arg0.toString());
                        } else {

                            postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                                    0);

                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        // These overlay views sit over the six location spinners and open the searchable list
        // instead of the spinner dropdown. setPostalEnabled later detaches the three postal ones.
        rootView.findViewById(R.id.districtSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.districtSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);

        // This is the baseline for isDirty and the back-press confirmation. It must run after the
        // prefill above.
        initialData = getViewsDataForPrimary();

        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        drafts = ServicesDao.getInstance(activity).getDraftByServiceId(Constants.MEESEVA_INCOME_CIRTIFICATE);

        TraceUtils.logE("Drafts", "Drafts: onCreateView: " + drafts.size() + " : " + drafts);

        // The first draft id. It is replaced when the application-number response succeeds.
        draftId = System.currentTimeMillis();

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        TraceUtils.logE("Income certificate: ", "onSaveInstanceState: ");
    }

    /**
     * Any edit to the permanent door number, pin or locality forces the address choice to
     * "different". This re-enables the postal fields through onAddressChanged, so a copy made
     * earlier does not silently go stale.
     */
    private void addAddressWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                selectDifferentAddress();
            }
        });
    }

    /**
     * Every keystroke in one of the six income fields recomputes the total, so totalIncome always
     * reflects the current entries.
     */
    private void addIncomeWatcher(EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                updateTotalIncome();

            }
        });
    }

    /**
     * Sums the six fields through parseAmount, so blank or non-numeric entries count as zero. For
     * example, land "1200", salary "50000", business "abc" and the rest empty give 51200, written
     * as plain digits in the US locale.
     */
    private void updateTotalIncome() {

        Long totalIncomeAmt = parseAmount(landIncome) +
                parseAmount(businessIncome) +
                parseAmount(buildingIncome) +
                parseAmount(labourIncome) +
                parseAmount(salaryIncome) +
                parseAmount(otherIncome);

        totalIncome.setText(String.format(Locale.US, "%d", totalIncomeAmt));
    }

    /**
     * Toggles a collapsible section, or reports an error in it. An open section collapses and its
     * arrow turns back to 0 degrees, unless isError is set, in which case the error is shown on
     * the field and the section stays open. A closed section expands and its arrow turns to 180
     * degrees. After the 500 ms animation, scrollOrShowError either scrolls or shows the error.
     */
    private void toggleSection(LinearLayout layout, ImageView arrowView, Boolean isError, EditText editText, String errorMessage) {
        if (layout.getVisibility() == View.VISIBLE) {
            if (!isError) {
                utils.collapses(layout);
                arrowView.animate().setDuration(500).rotation(0f).start();
            } else {
                showFieldError(editText, errorMessage);
            }
        } else {
            utils.expands(layout);
            arrowView.animate().setDuration(500).rotation(180f).start();

            // The delay matches the 500 ms expand animation, so the scroll or the error popup acts
            // on the laid-out, expanded section.
            mainScrollView.postDelayed(() -> scrollOrShowError(isError, editText, errorMessage, layout), 500L);
        }
    }

    /**
     * Asks the input method manager to show the keyboard for the field. showKeyboard calls this
     * after a short delay.
     */
    private void showSoftInputNow(EditText editText) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    /**
     * Mirrors the permanent address into the postal block and locks the postal fields. The mandal
     * and village lists are shared by reference and their spinners are rebuilt with the
     * placeholder added at index 0, so the same positions select the same entries.
     */
    private void copyPermanentToPostal() {

        // This fires the postal district listener. Because the same-address radio is checked when
        // this runs, that listener neither resets the postal lists nor requests mandals.
        postalDistrict.setSelection(permanentDistrict.getSelectedItemPosition());

        postalMandals = permanentMandals;
        List<String> names = Utils.getStringListFromJson(postalMandals, "name");
        names.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, postalMandal, names);

        // The adapter must be rebuilt above before this call. Otherwise the permanent position
        // could exceed the placeholder-only list.
        postalMandal.setSelection(permanentMandal.getSelectedItemPosition());

        postalVillages = permanentVillages;
        List<String> names1 = Utils.getStringListFromJson(postalVillages, "name");
        names1.add(0, activity.getString(R.string.select_village));
        Utils.setSpinnerValues(activity, postalVillage, names1);

        postalVillage.setSelection(permanentVillage.getSelectedItemPosition());

        postalDoorNo.setText(permanentDoorNo.getText().toString());
        // Setting the postal pin triggers its watcher, so a six-digit pin starts a pincode check
        // for courier availability.
        postalPin.setText(permanentPin.getText().toString());
        postalLocality.setText(permanentLocality.getText().toString());

        setPostalEnabled(false);
    }

    /**
     * Enables or disables the postal spinners and text fields together. Disabling also removes the
     * overlay click listeners, so the search screen cannot change a locked spinner.
     */
    private void setPostalEnabled(boolean enable) {
        postalDistrict.setEnabled(enable);
        postalMandal.setEnabled(enable);
        postalVillage.setEnabled(enable);

        View districtView = rootView.findViewById(R.id.districtSpinnerTrans);
        View mandalView = rootView.findViewById(R.id.mandalSpinnerTrans);
        View villageView = rootView.findViewById(R.id.villageSpinnerTrans);

        if (enable) {
            districtView.setOnClickListener(this);
            mandalView.setOnClickListener(this);
            villageView.setOnClickListener(this);
        } else {
            districtView.setOnClickListener(null);
            mandalView.setOnClickListener(null);
            villageView.setOnClickListener(null);
        }

        postalDoorNo.setEnabled(enable);
        postalPin.setEnabled(enable);
        postalLocality.setEnabled(enable);
    }

    /**
     * Returns 0 for a null view, empty text or any text that is not all digits, such as "1,200", "
     * 500" or "-5". Otherwise it parses the text as a long.
     */
    private Long parseAmount(EditText et) {

        if (et != null && !TextUtils.isEmpty(et.getText().toString()) && TextUtils.isDigitsOnly(et.getText().toString())) {
            return (Long.parseLong(et.getText().toString()));
        }

        return 0L;
    }

    /**
     * Derived only from the courier radio: "02" when the courier option is checked, otherwise
     * "01".
     */
    private String getDeliveryType() {
        String deliveryType = "01";

        if (courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            deliveryType = "02";//courier
        }

        return deliveryType;
    }

    /**
     * Requests the charge breakdown for a delivery type. The response comes back to onFinish under
     * request code 7, where it is saved as a draft row and applied to the payment labels.
     */
    private void fetchCharges(String deliveryType) {

        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item header = APIConstants.getReqHeaders(activity);
        header.setAttribute("Service", "meseva");
        header.setAttribute("Action", "5");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(header);
        TraceUtils.logE(logTag, "Request Headers: " + header);

        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds as a string, so each call
            // sends a new value.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("Service", "INCOME"); // Service hard coded as "INCOME"
            jsonObject.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonReq = jsonObject.toString();
        task.userRequest(activity.getString(R.string.please_wait), 7, domain, jsonReq);
    }

    /**
     * Sends the titles to the host and registers for the two draft actions. These are the same
     * action strings passed to the draft dialog in onFinish case 501, so the dialog's yes and no
     * buttons reach draftReceiver.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);

        try {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.tfolio.telangana.gov.draft.open");
            intentFilter.addAction("com.tfolio.telangana.gov.draft.cancel");
            LocalBroadcastManager.getInstance(activity).registerReceiver(draftReceiver, intentFilter);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Asks for confirmation only when the form has changed. Returning false when nothing changed
     * leaves back navigation to the caller.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Dirty when the primary fields differ from the initial snapshot (ignoring case) or when the
     * isDirty flag is set. onClick sets that flag once the applicant section first passes
     * validation. Any exception counts as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !(this.initialData.equalsIgnoreCase(modifiedData)) || isDirty;

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Covers only the applicant fields and the gender group. Address and income changes affect
     * isDirty only through the flag.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(aadhaarNumber);
        views.add(applicantName);
        views.add(fatherName);
        views.add(mobileNumber);
        views.add(email);
        views.add(genderGroup);
        return getCurrentText(views);
    }

    /**
     * Reads the "same as permanent" radio. onItemSelected uses it to skip postal resets and
     * lookups while the postal address mirrors the permanent one.
     */
    public boolean isSameAsPostalChecked() {
        return sameAddressRadio.isChecked();
    }

    /**
     * The host context must be a TAppFolio that also implements OnFragmentInteractionListener.
     * Otherwise the casts throw during attach.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = ((TAppFolio) context);
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Single click handler for every button, header and overlay. The keyboard is hidden first, and
     * any exception from a branch is logged rather than propagated.
     */
    @Override
    public void onClick(View v) {

        try {

            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.districtSpinnerPerminantTras) {
                // The item at position 0 is the placeholder label, used as the search screen
                // title. A spinner with nothing at position 0 opens no search.
                Object districtName = permanentDistrict.getItemAtPosition(0);
                if (districtName == null) return;
                activity.launchSearch(districtName.toString(), districts, callback, permanentDistrict);
            } else if (id == R.id.mandalSpinnerPerminantTras) {
                Object mandalName = permanentMandal.getItemAtPosition(0);
                if (mandalName == null) return;
                activity.launchSearch(mandalName.toString(), permanentMandals, callback, permanentMandal);
            } else if (id == R.id.villageSpinnerPerminantTras) {
                Object villageName = permanentVillage.getItemAtPosition(0);
                if (villageName == null) return;
                activity.launchSearch(villageName.toString(), permanentVillages, callback, permanentVillage);
            } else if (id == R.id.districtSpinnerTrans) {
                Object districtName = postalDistrict.getItemAtPosition(0);
                if (districtName == null) return;
                activity.launchSearch(districtName.toString(), districts, callback, postalDistrict);
            } else if (id == R.id.mandalSpinnerTrans) {
                Object mandalName = postalMandal.getItemAtPosition(0);
                if (mandalName == null) return;
                activity.launchSearch(mandalName.toString(), postalMandals, callback, postalMandal);
            } else if (id == R.id.villageSpinnerTrans) {
                Object villageName = postalVillage.getItemAtPosition(0);
                if (villageName == null) return;
                activity.launchSearch(villageName.toString(), postalVillages, callback, postalVillage);
            } else if (id == R.id.et_dob) {
                // The picker opens on today's date. onDateSet then accepts only a date at least
                // one full day earlier.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(activity, this, year, month, day);
                dialog.show();
            } else if (id == R.id.userContinueButton) {
                // On first success, the continue button hides, the next section appears and this
                // section collapses. The dirty flag also turns on here, so back press asks for
                // confirmation from then on.
                if (validateApplicant()) {

                    isDirty = true; //To show alert message on back

                    applicantContinueButton.setVisibility(View.GONE);
                    permanentAddressView.setVisibility(View.VISIBLE);
                    toggleSection(applicantLayout, applicantArrow, false, null, "");
                }
            } else if (id == R.id.infoDocumentListIV) {
                activity.showDocumentListDialog(responseJson);
            } else if (id == R.id.addressContinueButton) {

                // Both address sections reuse the same continue button id, so the view tag set in
                // onCreateView picks the section. Any tag other than "perminant" is treated as
                // postal.
                if ("perminant".equalsIgnoreCase((String) v.getTag())) {

                    if (validatePermanentAddress()) {
                        permanentContinueButton.setVisibility(View.GONE);
                        postalViewLayout.setVisibility(View.VISIBLE);
                        postalDetailsLayout.setVisibility(View.VISIBLE);
                        // Revealing the postal section also fetches charges for the current
                        // delivery type, so the payment section has figures before the user
                        // reaches it.
                        showPostalSection();
                        toggleSection(permanentLayout, permanentArrow, false, null, "");
                    }

                } else {
                    if (validatePostalAddress()) {
                        postalContinueButton.setVisibility(View.GONE);
                        incomeView.setVisibility(View.VISIBLE);
                        toggleSection(postalLayout, postalArrow, false, null, "");
                    }
                }

            } else if (id == R.id.sourceOfIncomeContinueButton) {
                if (validateIncome()) {
                    incomeContinueButton.setVisibility(View.GONE);
                    uploadView.setVisibility(View.VISIBLE);
                    toggleSection(incomeLayout, incomeArrow, false, null, "");
                }
            } else if (id == R.id.uploadDocContinueButton) {
                if (isValidUploads()) {
                    uploadContinueButton.setVisibility(View.GONE);
                    paymentView.setVisibility(View.VISIBLE);
                    toggleSection(uploadLayout, uploadArrow, false, null, "");
                }
            } else if (id == R.id.continueSubmitTV) {
                activity.closeDialog(confirmDialog);
                submitForPayment();
            } else if (id == R.id.proceedToPayButton) {

                //validate all sections again, starting from the first one
                paymentView.findViewById(R.id.titleTV).setFocusable(true);
                // The payment title takes focus before the checks run. A failing check then moves
                // focus or an error popup to the section that needs attention.
                paymentView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentView.findViewById(R.id.titleTV).requestFocus();

                // The checks run in screen order and stop at the first failure. A collapsed
                // failing section is expanded, except the applicant section, which
                // validateApplicant already handles through toggleSection.
                if (!validateApplicant()) {
                    return;
                }
                if (!validatePermanentAddress()) {
                    if (permanentLayout.getVisibility() == View.GONE)
                        toggleSection(permanentLayout, permanentArrow, false, null, "");
                    return;
                }
                if (!validatePostalAddress()) {
                    if (postalLayout.getVisibility() == View.GONE)
                        toggleSection(postalLayout, postalArrow, false, null, "");
                    return;
                }
                if (!validateIncome()) {
                    if (incomeLayout.getVisibility() == View.GONE)
                        toggleSection(incomeLayout, incomeArrow, false, null, "");
                    return;
                }

                if (!isValidUploads()) {
                    if (uploadLayout.getVisibility() == View.GONE)
                        toggleSection(uploadLayout, uploadArrow, false, null, "");
                    return;
                }

                if (!validatePaymentDetails()) {
                    return;
                }

                // An empty application number means the earlier lookup did not fill it, so it is
                // requested again instead of opening the confirmation dialog. The user has to
                // press pay again after it arrives.
                if (TextUtils.isEmpty(applicationNumber.getText().toString().trim())) {
                    activity.getApplicationNumberDetails(1, "INCOME", true, this);
                } else {
                    showConfirmationDialog();
                }
            } else if (id == R.id.applicantTxtRL) {
                toggleSection(applicantLayout, applicantArrow, false, null, "");
            } else if (id == R.id.perminantAddressTxtRL) {
                toggleSection(permanentLayout, permanentArrow, false, null, "");
            } else if (id == R.id.postalAddressTxtRL) {
                toggleSection(postalLayout, postalArrow, false, null, "");
            } else if (id == R.id.sourceOfIncomeTxtRL) {
                toggleSection(incomeLayout, incomeArrow, false, null, "");
            } else if (id == R.id.uploadProofsTxtRL) {
                toggleSection(uploadLayout, uploadArrow, false, null, "");
            } else if (id == R.id.paymentDetailsTxtRL) {
                toggleSection(paymentLayout, paymentArrow, false, null, "");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * totalCharge stays empty until applyCharges has run for a successful charge response, so an
     * empty label means no delivery-type charges have arrived yet.
     */
    private boolean validatePaymentDetails() {

        if (TextUtils.isEmpty(totalCharge.getText())) {
            activity.showToast(activity, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Requires a total greater than zero and a purpose other than the placeholder at position 0.
     * The total is parsed as a double, so a restored value such as "0" still fails the first
     * check.
     */
    private boolean validateIncome() {

        //must have atleast one income
        if (TextUtils.isEmpty(totalIncome.getText().toString().trim()) || Double.parseDouble(totalIncome.getText().toString()) <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_e_atleast_one_income));
            return false;
        }

        if (purposeSpinner.getSelectedItemPosition() < 1) {
            activity.showToast(activity, activity.getString(R.string.p_s_purpose));
            focusIncomeTitle();
            return false;
        }

        return true;
    }

    /**
     * Postal fields are checked only for courier delivery to a separate address. Without courier,
     * or with the same-address option, it passes at once. Otherwise the spinners, door number,
     * locality and pin are checked in turn, then the last pincode result.
     */
    private boolean validatePostalAddress() {

        if (!courierYesRadio.isChecked()) {
            return true;
        }

        if (sameAddressRadio.isChecked()) {
            return true;
        }

        if (postalDistrict.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            focusPostalTitle();
            return false;
        }

        if (postalMandal.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            focusPostalTitle();
            return false;
        }

        if (postalVillage.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
            focusPostalTitle();
            return false;
        }

        if (TextUtils.isEmpty(postalDoorNo.getText().toString().trim())) {
            toggleSection(postalLayout, postalArrow, true, postalDoorNo, activity.getString(R.string.p_e_door_number));
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(postalDoorNo.getText().toString().trim())) {
            toggleSection(postalLayout, postalArrow, true, postalDoorNo, activity.getString(R.string.door_number_shld_have_atlst_1_number));
            return false;
        }

        if (TextUtils.isEmpty(postalLocality.getText().toString().trim())) {
            toggleSection(postalLayout, postalArrow, true, postalLocality, activity.getString(R.string.p_e_landmark_locality));
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(postalLocality.getText().toString().trim())) {
            toggleSection(postalLayout, postalArrow, true, postalLocality, activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            return false;
        }

        if (TextUtils.isEmpty(postalPin.getText().toString().trim())) {
            toggleSection(postalLayout, postalArrow, true, postalPin, activity.getString(R.string.p_e_pin_code));
            return false;
        } else if (!Utils.isPINValid(postalPin.getText().toString().trim())) {
            toggleSection(postalLayout, postalArrow, true, postalPin, activity.getString(R.string.p_e_valid_pin_code));
            return false;
        }

        // The pin is well formed but the last server check reported no courier service for it. The
        // error is attached to the pin field.
        if (!courierAvailable) {
            toggleSection(postalLayout, postalArrow, true, postalPin, activity.getString(R.string.courier_not_available));
            return false;
        }


        return true;
    }

    /**
     * Checks the district, mandal and village spinners, where position 0 is the placeholder, then
     * door number, locality and pin in that order. Spinner failures show a toast and focus the
     * section title. Text failures show an error on the field itself.
     */
    private boolean validatePermanentAddress() {

        if (permanentDistrict.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            focusPermanentTitle();
            return false;
        }

        if (permanentMandal.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            focusPermanentTitle();
            return false;
        }

        if (permanentVillage.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
            focusPermanentTitle();
            return false;
        }


        if (TextUtils.isEmpty(permanentDoorNo.getText().toString().trim())) {
            toggleSection(permanentLayout, permanentArrow, true, permanentDoorNo, activity.getString(R.string.p_e_door_number));
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(permanentDoorNo.getText().toString().trim())) {
            toggleSection(permanentLayout, permanentArrow, true, permanentDoorNo, activity.getString(R.string.door_number_shld_have_atlst_1_number));
            return false;
        }

        if (TextUtils.isEmpty(permanentLocality.getText().toString().trim())) {
            toggleSection(permanentLayout, permanentArrow, true, permanentLocality, activity.getString(R.string.p_e_landmark_locality));
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(permanentLocality.getText().toString().trim())) {
            toggleSection(permanentLayout, permanentArrow, true, permanentLocality, activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            return false;
        }

        if (TextUtils.isEmpty(permanentPin.getText().toString().trim())) {
            toggleSection(permanentLayout, permanentArrow, true, permanentPin, activity.getString(R.string.p_e_pin_code));
            return false;
        } else if (!Utils.isPINValid(permanentPin.getText().toString().trim())) {
            toggleSection(permanentLayout, permanentArrow, true, permanentPin, activity.getString(R.string.p_e_valid_pin_code));
            return false;
        }


        return true;
    }

    /**
     * Checks Aadhaar, applicant name, father's name, mobile number and email in that order,
     * stopping at the first failure. Each failure opens the applicant section if needed and puts
     * the error on the field.
     */
    private boolean validateApplicant() {

        if (TextUtils.isEmpty(aadhaarNumber.getText().toString().trim())) {
            toggleSection(applicantLayout, applicantArrow, true, aadhaarNumber, activity.getString(R.string.p_e_aadhaar_num));
            return false;
        } else if (aadhaarNumber.getText().toString().trim().length() < 12 || !TextUtils.isDigitsOnly(aadhaarNumber.getText().toString().trim()) || Long.parseLong(aadhaarNumber.getText().toString().trim()) <= 0) {
            toggleSection(applicantLayout, applicantArrow, true, aadhaarNumber, activity.getString(R.string.p_e_valid_aadhaar_num));
            return false;
        } else if (!Verhoeff.validateVerhoeff(aadhaarNumber.getText().toString().trim())) {
            toggleSection(applicantLayout, applicantArrow, true, aadhaarNumber, activity.getString(R.string.p_e_valid_aadhaar_num));
            return false;
        }


        if (TextUtils.isEmpty(applicantName.getText().toString().trim())) {
            toggleSection(applicantLayout, applicantArrow, true, applicantName, activity.getString(R.string.p_e_applicant_name));
            return false;
        }

        if (TextUtils.isEmpty(fatherName.getText().toString().trim())) {
            toggleSection(applicantLayout, applicantArrow, true, fatherName, activity.getString(R.string.p_e_father_mother_guardian_name));
            return false;
        }

        // Mobile and email are prefilled from the stored profile, yet they are still validated
        // because the user can edit them.
        if (!Utils.isMobileNumberValid(mobileNumber.getText().toString().trim())) {
            toggleSection(applicantLayout, applicantArrow, true, mobileNumber, activity.getString(R.string.p_e_valid_mobile_number));
            return false;
        }

        if (!Utils.isEmailAddressValid(email.getText().toString().trim())) {
            toggleSection(applicantLayout, applicantArrow, true, email, activity.getString(R.string.error_invalid_email));
            return false;
        }

        return true;
    }

    /**
     * Runs after a section has finished expanding. It either shows the pending field error or
     * scrolls by the scroll view's bottom minus the section's top, bringing the opened section
     * toward view.
     */
    private void scrollOrShowError(Boolean isError, EditText editText, String errorMessage, LinearLayout layout) {
        if (isError) {
            showFieldError(editText, errorMessage);
        } else {
            mainScrollView.smoothScrollBy(0, mainScrollView.getBottom() - layout.getTop());
        }
    }

    /**
     * Updates the courier note and shows or hides the courier options. The note is first filled
     * with "0" as the charge, and applyCharges rewrites it with the real delivery charge when the
     * charge response arrives.
     */
    private void onCourierChanged(RadioGroup radioGroup, int checkedId) {

        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNote.setText(activity.getString(R.string.courier_yes_hint, "0"));
            courierLayout.setVisibility(View.VISIBLE);
        } else {
            courierNote.setText(activity.getString(R.string.courier_no_hint));
            courierLayout.setVisibility(View.GONE);
        }

        // The field is updated and passed in one step, so deliveryType matches the request that
        // was just sent.
        fetchCharges(deliveryType = getDeliveryType());
    }

    /**
     * Both choices keep the postal details visible. "Same" copies and locks the permanent values,
     * while "different" unlocks the postal fields and leaves their current contents in place.
     */
    private void onAddressChanged(RadioGroup radioGroup, int checkedId) {

        if (checkedId == R.id.sameAsPerminantAddrCheckBox) {

            //set postal details layout visible
            postalDetailsLayout.setVisibility(View.VISIBLE);

            //set all permanent address values to postal address
            copyPermanentToPostal();

        } else {

            //set postal details layout visible
            postalDetailsLayout.setVisibility(View.VISIBLE);

            setPostalEnabled(true);
        }
    }

    /**
     * Only a Done action from a field whose id is pinET clicks a continue button, chosen by the
     * field's tag. Every editor action is reported as handled, because the method always returns
     * true.
     */
    private boolean onPincodeEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && editText.getId() == R.id.pinET) {
            if ("perminant".equalsIgnoreCase((String) editText.getTag())) {
                permanentContinueButton.callOnClick();
            } else if ("postal".equalsIgnoreCase((String) editText.getTag())) {
                postalContinueButton.callOnClick();
            }
        }
        return true;
    }

    /**
     * The month from the picker is zero-based, hence the + 1. The date string is built without
     * zero padding and parsed back with the dd/MM/yyyy pattern.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        String givenDate = day + "/" + (month + 1) + "/" + year;
        // Today is formatted and then parsed again, which drops the time of day. Both dates are
        // then midnight values, and their difference is a whole number of days.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date d2 = format.parse(currentDate);
            Date d1 = format.parse(givenDate);

            printDifference(d1, d2, givenDate);

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Handles district, mandal and village selections for both address blocks, plus the delivery
     * type spinner. Each level clears the levels below it and requests the next list, reading ids
     * from the stored JSON arrays at spinner position minus one.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {

            // During draft replay, the selections made by restoreDraft must not reset the lists it
            // has just restored or start new lookups.
            if (restoringDraft) {
                return;
            }

            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());

            // A change of delivery type recomputes the type from the courier radio and fetches
            // charges again.
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                fetchCharges(deliveryType = getDeliveryType());
            } else {
                // Mandals and villages reset to placeholders before the lookup, so a stale
                // lower-level choice cannot survive a district change. Choosing the placeholder
                // stops after the reset.
                if (parent.getId() == R.id.districtSpinnerPerminant) {
                    Utils.setSpinnerValues(activity, permanentMandal, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, permanentVillage, getResources().getStringArray(R.array.array_select_village));
                    permanentMandals = null;
                    permanentVillages = null;

                    // Position 0 is the placeholder, so no request is sent. Lookups use
                    // districts.get(position - 1).
                    if (position <= 0) return;

                    JSONObject jsonObject = (JSONObject) districts.get(position - 1);
                    String districtId = Utils.getString(jsonObject, "id");
                    activity.getMeesevaMandalDetails(districtId, 503, this);
                } else if (parent.getId() == R.id.districtSpinner) {
                    // With the same-address option checked, the postal lists come from
                    // copyPermanentToPostal, so they are neither reset nor fetched here.
                    if (!isSameAsPostalChecked()) {
                        Utils.setSpinnerValues(activity, postalMandal, getResources().getStringArray(R.array.array_select_mandal));
                        Utils.setSpinnerValues(activity, postalVillage, getResources().getStringArray(R.array.array_select_village));
                        postalMandals = null;
                        postalVillages = null;
                    }
                    if (position <= 0) return;

                    if (!isSameAsPostalChecked()) {
                        if (!isSameAsPostalChecked()) {
                            JSONObject jsonObject = (JSONObject) districts.get(position - 1);
                            String districtId = Utils.getString(jsonObject, "id");
                            activity.getMeesevaMandalDetails(districtId, 504, this);
                        }
                    }
                    return;
                } else if (parent.getId() == R.id.mandalSpinnerPerminant) {
                    Utils.setSpinnerValues(activity, permanentVillage, getResources().getStringArray(R.array.array_select_village));
                    permanentVillages = null;

                    selectDifferentAddress();
                    if (position <= 0) return;

                    JSONObject jsonObject = (JSONObject) districts.get(permanentDistrict.getSelectedItemPosition() - 1);
                    String districtId = Utils.getString(jsonObject, "id");

                    jsonObject = (JSONObject) permanentMandals.get(permanentMandal.getSelectedItemPosition() - 1);
                    String mandalId = Utils.getString(jsonObject, "id");
                    activity.getMeesevaVillageDetails(districtId, mandalId, 505, this);
                    return;

                } else if (parent.getId() == R.id.mandalSpinner) {
                    // As for the postal district, reset and lookup are skipped while the postal
                    // address mirrors the permanent one. The ids are still read first, so the
                    // postal district and mandal arrays must be filled.
                    if (!isSameAsPostalChecked()) {
                        Utils.setSpinnerValues(activity, postalVillage, getResources().getStringArray(R.array.array_select_village));
                        postalVillages = null;
                    }
                    if (position <= 0) return;

                    JSONObject jsonObject = (JSONObject) districts.get(postalDistrict.getSelectedItemPosition() - 1);
                    String districtId = Utils.getString(jsonObject, "id");

                    jsonObject = (JSONObject) postalMandals.get(postalMandal.getSelectedItemPosition() - 1);
                    String mandalId = Utils.getString(jsonObject, "id");

                    if (!isSameAsPostalChecked()) {
                        activity.getMeesevaVillageDetails(districtId, mandalId, 506, this);
                    }
                    return;
                } else if (parent.getId() == R.id.villageSpinnerPerminant) {
                } else {
                    return;
                }

                selectDifferentAddress();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Focus is requested at once, but the keyboard request waits 200 ms, giving the focus change
     * time to settle before the input method is asked to show.
     */
    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        editText.postDelayed(() -> showSoftInputNow(editText), 200L);
    }

    /**
     * Errors for request code 501 use the response-description dialog, passing true as its flag.
     * Every other request code shows the raw error text as a toast.
     */
    @Override
    public void onError(String errorResponse, int requestCode) {
        try {
            if (requestCode == 501) {
                activity.showResDescMsg(errorResponse, true);
            } else {
                activity.showToast(activity, errorResponse);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Dispatches every server response by request code. A "000" resCode is success throughout.
     * restoreDraft also calls this with stored responses to rebuild the spinner lists.
     */
    @Override
    public void onFinish(Object responseObject, int requestCode) {

        try {

            switch (requestCode) {
                case 501:
                    if (responseObject != null) {
                        responseJson = new JSONObject(responseObject.toString());
                        // On success the application number is filled in and the drafts are
                        // reloaded. When any exist, the user is asked whether to open them, and
                        // the answer arrives as a broadcast to draftReceiver.
                        if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                            setApplicationNumber(Utils.getString(responseJson, "applicationNo"));

                            drafts = ServicesDao.getInstance(activity).getDraftByServiceId(Constants.MEESEVA_INCOME_CIRTIFICATE);
                            // draftId is renewed in both branches, so the rows saved from here on
                            // form a new draft apart from the ones on offer.
                            if (drafts != null && !drafts.isEmpty()) {
                                draftId = System.currentTimeMillis();
                                activity.showMessageBroadcastDialog(activity.getString(R.string.message), getString(R.string.draft_form_available_d_u_want_to_open), "com.tfolio.telangana.gov.draft.open", "com.tfolio.telangana.gov.draft.cancel", true, activity.getString(R.string.yes), activity.getString(R.string.no));
                            } else {
                                draftId = System.currentTimeMillis();
                            }
                        } else {
                            //Log Firebase
                            Utils.logServiceBlockToFirebase(activity, serviceTitle);
                            activity.showResDescMsg(responseJson, "resDesc", true);
                        }
                    }
                    break;
                // Charges are saved as a draft row before the labels are updated, so a replay of
                // the draft restores the charge breakdown too.
                case 7: {
                    if (responseObject != null) {

                        TraceUtils.logE(logTag, "ServiceCharges: " + responseObject.toString());

                        JSONObject responseJson = new JSONObject(responseObject.toString());

                        if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                            // Only successful responses are saved. A failed lookup leaves nothing
                            // for restoreDraft to replay.
                            saveDraft(responseObject, requestCode);

                            applyCharges(responseJson);
                        } else {
                            activity.showResDescMsg(responseJson, "resDesc");
                        }
                    }
                    break;
                }
                // The district list feeds both address blocks with the same placeholder label at
                // index 0, keeping the position-minus-one mapping valid for both spinners.
                case 502: {    //Districts details
                    if (responseObject != null) {

                        TraceUtils.logE(logTag, "District list: " + responseObject.toString());

                        JSONObject responseJson = new JSONObject(responseObject.toString());
                        if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {

                            // Each lookup response is stored under its request code. restoreDraft
                            // replays these rows through this same method and then picks the saved
                            // ids.
                            saveDraft(responseObject, requestCode);

                            ArrayList<Draft> drafts = ServicesDao.getInstance(activity).getDraftByServiceId1(Constants.MEESEVA_INCOME_CIRTIFICATE);
                            TraceUtils.logE("Drafts", "Drafts: districts: " + drafts.size() + ": " + drafts);

                            districts = responseJson.optJSONArray("districtdetails");
                            List<String> names = Utils.getStringListFromJson(districts, "name");
                            names.add(0, activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, permanentDistrict, names);
                            Utils.setSpinnerValues(activity, postalDistrict, names);
                        } else {
                            activity.showResDescMsg(responseJson, "resDesc");
                        }
                    }
                    break;
                }
                case 503:    //Mandals details
                case 504: {
                    if (responseObject != null) {

                        TraceUtils.logE(logTag, "Mandal list: " + responseObject.toString());

                        JSONObject responseJson = new JSONObject(responseObject.toString());
                        if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {

                            saveDraft(responseObject, requestCode);

                            ArrayList<Draft> drafts = ServicesDao.getInstance(activity).getDraftByServiceId1(Constants.MEESEVA_INCOME_CIRTIFICATE);
                            TraceUtils.logE("Drafts", "Drafts: mandals: " + drafts.size() + ": " + drafts);

                            // Codes 503 and 505 fill the permanent block, and 504 and 506 fill the
                            // postal block. The lookup calls in onItemSelected chose the codes, so
                            // one parser serves both blocks.
                            if (requestCode == 503) {
                                permanentMandals = responseJson.optJSONArray("mandals");
                                List<String> names = Utils.getStringListFromJson(permanentMandals, "name");
                                names.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, permanentMandal, names);
                            } else {
                                postalMandals = responseJson.optJSONArray("mandals");
                                List<String> names = Utils.getStringListFromJson(postalMandals, "name");
                                names.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, postalMandal, names);
                            }
                        } else {
                            activity.showResDescMsg(responseJson, "resDesc");
                        }
                    }
                    break;
                }

                case 505:    //Villages details
                case 506: {
                    if (responseObject != null) {

                        TraceUtils.logE(logTag, "Village list: " + responseObject.toString());

                        JSONObject responseJson = new JSONObject(responseObject.toString());
                        if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {

                            saveDraft(responseObject, requestCode);

                            ArrayList<Draft> drafts = ServicesDao.getInstance(activity).getDraftByServiceId1(Constants.MEESEVA_INCOME_CIRTIFICATE);
                            TraceUtils.logE("Drafts", "Drafts: villages: " + drafts.size() + ": " + drafts);

                            if (requestCode == 505) {
                                permanentVillages = responseJson.optJSONArray("villages");
                                List<String> names1 = Utils.getStringListFromJson(permanentVillages, "name");
                                names1.add(0, activity.getString(R.string.select_village));
                                Utils.setSpinnerValues(activity, permanentVillage, names1);
                            } else {
                                postalVillages = responseJson.optJSONArray("villages");
                                List<String> names1 = Utils.getStringListFromJson(postalVillages, "name");
                                names1.add(0, activity.getString(R.string.select_village));
                                Utils.setSpinnerValues(activity, postalVillage, names1);
                            }
                        } else {
                            activity.showResDescMsg(responseJson, "resDesc");
                        }
                    }
                    break;
                }

                // Result of validatePincode for the postal pin. It sets courierAvailable, which
                // validatePostalAddress checks before courier delivery to a separate address.
                case Constants.PINCODE_VALIDATOR: {


                    if (responseObject != null) {

                        TraceUtils.logE(logTag, "Pincode Response: " + responseObject.toString());

                        JSONObject responseJson = new JSONObject(responseObject.toString());

                        if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                            // A match clears any error, shows a tick icon and allows courier
                            // delivery.
                            courierAvailable = true;
                            postalPin.setError(null);
                            postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                        } else {
                            //Check again
                            if (addressGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                                // A pin copied from the permanent address that fails the check
                                // switches the choice to "different" and unlocks the postal
                                // fields, so another pin can be entered.
                                selectDifferentAddress();
                            }

                            //display error message
                            postalPin.setError(null);
                            postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);

                            // The dialog is built from the first failing response and then reused
                            // for later failures. It is shown only when it is not already visible.
                            if (pincodeDialog == null) {
                                pincodeDialog = activity.showResDescMsgs(responseJson, "resDesc");
                            }
                            if (!pincodeDialog.isVisible()) {
                                pincodeDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                            }

                            courierAvailable = false;
                        }
                    }
                    break;
                }

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Reads the four charge components, with missing keys read as 0, and writes each as the rupee
     * symbol followed by the amount. For example, service 35, user 10, delivery 40 and challan 0
     * give a total label of the symbol followed by 85.
     */
    private void applyCharges(JSONObject responseJson) {

        if (responseJson != null) {

            int serviceCharge = responseJson.optInt("serviceAmount");
            int userCharge = responseJson.optInt("userCharges");
            int deliveryCharge = responseJson.optInt("deliveryCharges");
            int challanAmount = responseJson.optInt("challanAmount");

            if (courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNote.setText(activity.getString(R.string.courier_yes_hint, deliveryCharge + ""));
            } else {
                courierNote.setText(activity.getString(R.string.courier_no_hint));
            }

            this.serviceCharge.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharge));

            challanCharge.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challanAmount));

            this.deliveryCharge.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), deliveryCharge));

            this.userCharge.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharge));

            // The total is the sum of the four integer components. submitForPayment strips the
            // symbol prefix from these labels, so the exact format matters.
            totalCharge.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), (serviceCharge + userCharge + deliveryCharge + challanAmount)));

        }
    }

    /**
     * A TextView is not focusable by default, so it is made focusable in touch mode before focus
     * is requested. This is how the screen moves to the section after a toast-only error.
     */
    private void focusPermanentTitle() {
        permanentTitle.setFocusable(true);
        permanentTitle.setFocusableInTouchMode(true);
        permanentTitle.requestFocus();
    }

    private void focusPostalTitle() {
        postalTitle.setFocusable(true);
        postalTitle.setFocusableInTouchMode(true);
        postalTitle.requestFocus();
    }

    private void focusIncomeTitle() {
        TextView view = incomeView.findViewById(R.id.titleTV);
        incomeView.findViewById(R.id.titleTV).setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Stores one response as a temporary row for this service under the current draftId, keyed by
     * request code. restoreDraft uses that code to replay the row.
     */
    private void saveDraft(Object responseObject, int requestCode) {

        Draft draft = new Draft();
        draft.setRequestParam(requestCode);
        draft.setResponseObj(responseObject.toString());
        draft.setTemporary(true);
        draft.setServiceID(Constants.MEESEVA_INCOME_CIRTIFICATE);
        draft.setDraftID(draftId);
        ServicesDao.getInstance(activity).saveDraft(draft);
    }

    /**
     * The error is cleared and focus dropped before the message is set again, then focus returns
     * to the field and the keyboard is requested.
     */
    private void showFieldError(EditText editText, String message) {
        editText.setError(null);
        editText.clearFocus();
        editText.setError(message);
        editText.requestFocus();
        showKeyboard(editText);
    }

    /**
     * Shows the postal section and starts a charge fetch for the current delivery type. When the
     * income section is already visible the user has passed this step, so the postal continue
     * button is hidden again.
     */
    private void showPostalSection() {
        postalAddressView.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);
        fetchCharges(deliveryType = getDeliveryType());
        if (incomeView.getVisibility() == View.VISIBLE) {
            postalContinueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the payment request from all sections and stores it, with upload metadata and the two
     * radio choices, as a FORM_DATA draft row. It then hands the amount and request body to the
     * payment screen. Spinner ids come from the JSON arrays at position minus one, so earlier
     * validation must have passed.
     */
    private void submitForPayment() {

        JSONObject requestJSON = new JSONObject();
        String deliveryType = getDeliveryType();

        try {
            requestJSON.put("tid", System.currentTimeMillis() + "");
            requestJSON.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            requestJSON.put("Channel", "ANDROID");
            requestJSON.put("Service", "INCOME"); // Service hard coded as "INCOME"
            requestJSON.put("DocumentRefNumbers", applicationNumber.getText().toString());
            requestJSON.put("ApplicationNo", applicationNumber.getText().toString());
            requestJSON.put("ApplicantName", applicantName.getText().toString());

            JSONObject profileJSON = new JSONObject();
            profileJSON.put("FatherName", fatherName.getText().toString());
            profileJSON.put("DateOfBirth", dateOfBirth.getText().toString());
            profileJSON.put("EmailID", email.getText().toString());
            profileJSON.put("phone", mobileNumber.getText().toString());
            profileJSON.put("Remarks", remarks.getText().toString());
            profileJSON.put("AadhaarNo", aadhaarNumber.getText().toString());

            profileJSON.put("PermanentDoorNo", permanentDoorNo.getText().toString());
            profileJSON.put("PermanentLocality", permanentLocality.getText().toString());
            profileJSON.put("PermanentPincode", permanentPin.getText().toString());

            // The permanent district, mandal and village objects are read once and reused in both
            // branches where postal values mirror the permanent address.
            JSONObject pDistrict = districts.getJSONObject(permanentDistrict.getSelectedItemPosition() - 1);
            JSONObject pMandal = permanentMandals.getJSONObject(permanentMandal.getSelectedItemPosition() - 1);
            JSONObject pVillage = permanentVillages.getJSONObject(permanentVillage.getSelectedItemPosition() - 1);

            profileJSON.put("PermanentDistrict", Utils.getString(pDistrict, "id"));
            profileJSON.put("PermanentMandal", Utils.getString(pMandal, "id"));
            profileJSON.put("PermanentVillage", Utils.getString(pVillage, "id"));
            profileJSON.put("StateId", "02"); // StateId hard coded as "02"
            profileJSON.put("RationCardNo", rationCardNumber.getText().toString());
            // "M" only when the male radio is checked. Female and no selection both send "F".
            profileJSON.put("Gender", genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");

            // Three cases. Courier to the same address sends flag "Y" with permanent values.
            // Courier to a separate address sends flag "N" with the postal fields. No courier
            // sends flag "N" with permanent values as the postal address.
            if (courierYesRadio.isChecked() && sameAddressRadio.isChecked()) {
                requestJSON.put("AddressFlag", "Y");

                profileJSON.put("PostalDoorNo", permanentDoorNo.getText().toString());
                profileJSON.put("PostalLocality", permanentLocality.getText().toString());
                profileJSON.put("PostalPincode", permanentPin.getText().toString());

                TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + pDistrict + "\nMandal: " + pMandal + "\nVillage: " + pVillage);

                profileJSON.put("PostalDistrict", Utils.getString(pDistrict, "id"));
                profileJSON.put("PostalMandal", Utils.getString(pMandal, "id"));
                profileJSON.put("PostalVillage", Utils.getString(pVillage, "id"));
            } else {

                requestJSON.put("AddressFlag", "N");

                // Only this path reads the postal lists. With courier and a separate address they
                // were filled by the 504 and 506 responses and validated before this point.
                if (courierYesRadio.isChecked()) {
                    JSONObject pDistrict1 = districts.getJSONObject(postalDistrict.getSelectedItemPosition() - 1);
                    JSONObject pMandal1 = postalMandals.getJSONObject(postalMandal.getSelectedItemPosition() - 1);
                    JSONObject pVillage1 = postalVillages.getJSONObject(postalVillage.getSelectedItemPosition() - 1);

                    profileJSON.put("PostalDoorNo", postalDoorNo.getText().toString());
                    profileJSON.put("PostalLocality", postalLocality.getText().toString());
                    profileJSON.put("PostalPincode", postalPin.getText().toString());

                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + pDistrict1 + "\nMandal: " + pMandal1 + "\nVillage: " + pVillage1);

                    profileJSON.put("PostalDistrict", Utils.getString(pDistrict1, "id"));
                    profileJSON.put("PostalMandal", Utils.getString(pMandal1, "id"));
                    profileJSON.put("PostalVillage", Utils.getString(pVillage1, "id"));
                } else {
                    profileJSON.put("PostalDoorNo", permanentDoorNo.getText().toString());
                    profileJSON.put("PostalLocality", permanentLocality.getText().toString());
                    profileJSON.put("PostalPincode", permanentPin.getText().toString());

                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + pDistrict + "\nMandal: " + pMandal + "\nVillage: " + pVillage);

                    profileJSON.put("PostalDistrict", Utils.getString(pDistrict, "id"));
                    profileJSON.put("PostalMandal", Utils.getString(pMandal, "id"));
                    profileJSON.put("PostalVillage", Utils.getString(pVillage, "id"));
                }
            }

            JSONObject incomeJSON = new JSONObject();
            incomeJSON.put("DeliveryType", deliveryType);
            // Empty fields are sent as 0. Each field is read as a long, the same way the on-screen
            // total is summed.
            incomeJSON.put("LandIncome", parseAmount(landIncome));
            incomeJSON.put("BusinessIncome", parseAmount(businessIncome));
            incomeJSON.put("BuildingIncome", parseAmount(buildingIncome));
            incomeJSON.put("LabourIncome", parseAmount(labourIncome));
            incomeJSON.put("EmpSal", parseAmount(salaryIncome));
            incomeJSON.put("OtherIncome", parseAmount(otherIncome));
            incomeJSON.put("TotalIncome", parseAmount(totalIncome));

            // The purpose is sent as the label text at the selected index of the same resource
            // array that fills the spinner. restoreDraft later matches that label back to a
            // position.
            incomeJSON.put("purpose", activity.getResources().getStringArray(R.array.array_select_purpose_of_apply_income)[purposeSpinner.getSelectedItemPosition()]);

            String rupeeSymbol = activity.getString(R.string.rupee_symbol) + " ";
            // The labels were written as the symbol, a space and the amount, so removing that
            // prefix leaves the bare number. For example, the symbol followed by " 85" becomes
            // "85".
            String basePrice = serviceCharge.getText().toString().replaceAll(rupeeSymbol, "");
            JSONObject chargeJSON = new JSONObject();
            chargeJSON.put("ServiceCharge", basePrice);
            chargeJSON.put("UserCharge", userCharge.getText().toString().replaceAll(rupeeSymbol, ""));
            chargeJSON.put("PostalCharge", deliveryCharge.getText().toString().replaceAll(rupeeSymbol, ""));
            chargeJSON.put("TotalAmount", totalCharge.getText().toString().replaceAll(rupeeSymbol, ""));

            JSONObject documentJSON = new JSONObject();
            documentJSON.put("DocApplicationform", ""); //empty string
            documentJSON.put("DocIDProof", ""); //empty string

            JSONObject uploadsJsonObj = new JSONObject();
            // For each registered upload, its file id goes into the Document object under the map
            // key, and its metadata JSON goes into the uploads object under the file key that
            // restoreDraft looks up.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile file = GOTServicesApplication.uploadKeyLabels.get(key);
                if (file != null) {
                    documentJSON.put(key, file.getFileId());
                }
                if (file != null) {
                    uploadsJsonObj.put(file.getFileKey(), file.getJsonObject());
                }
            }

            requestJSON.put("Profile", profileJSON);
            requestJSON.put("Income", incomeJSON);
            requestJSON.put("Charge", chargeJSON);
            requestJSON.put("Document", documentJSON);

            // The stored copy is the request plus uploads and the two radio flags. Only the copy
            // carries these extra keys, and the body sent to payment omits them.
            JSONObject responseJsonObj1 = new JSONObject(requestJSON.toString());
            responseJsonObj1.put("uploads", uploadsJsonObj);
            responseJsonObj1.put("isCourier", courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox);
            responseJsonObj1.put("isSameAddress", addressGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox);


            // The form row is written before the two ServicesDao calls below, so they act on a set
            // of rows that already includes the full form.
            saveDraft(responseJsonObj1.toString(), Constants.FORM_DATA);

            ServicesDao.getInstance(activity).deleteOldDraftsForService(Constants.MEESEVA_INCOME_CIRTIFICATE, false);
            ServicesDao.getInstance(activity).updateDraftsTemporyFlag(Constants.MEESEVA_INCOME_CIRTIFICATE, false);

            TraceUtils.logE(logTag, "Complete Json for Income Transaction number: \n" + requestJSON.toString());

            // The payment amount is the total label with the symbol prefix removed, the same value
            // sent as TotalAmount in the charge object.
            String amountToBePaid = totalCharge.getText().toString().replaceAll(rupeeSymbol, "");
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToBePaid);
            paymentValues.setBodyJson(requestJSON.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumber.getText().toString());
            paymentValues.setActionId("6");
            activity.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * The dialog gets this fragment as its parent. Its continue control is handled by the
     * continueSubmitTV branch of onClick, which closes it and submits.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    private void setApplicationNumber(String applicationNumber) {
        this.applicationNumber.setText(applicationNumber);
    }

    /**
     * Whole days between the chosen date and today, both at midnight. Choosing the day before
     * today gives 86,400,000 ms, or one day, and is accepted. Today or a future date gives zero or
     * less and shows the rejection toast.
     */
    public void printDifference(Date startDate, Date endDate, String selectedDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        if (elapsedDays > 0)
            dateOfBirth.setText(selectedDate);
        else {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }

    }

    /**
     * Called back by the search screen with the chosen position. Setting the selection fires
     * onItemSelected, so the cascading resets and lookups run as for a manual choice.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        spinner.setSelection(position);
    }

    /**
     * Routes the field's editor actions to onPincodeEditorAction, passing the field along so the
     * handler can read its id and tag.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> onPincodeEditorAction(editText, v, actionId, event));
    }

    /**
     * When the fragment is shown again, the titles are sent to the host again, as in
     * onActivityCreated.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Unregisters the draft receiver registered in onActivityCreated. Failures are logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(draftReceiver);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Checks whether a postal pin is served for courier delivery. The answer comes to onFinish
     * under Constants.PINCODE_VALIDATOR.
     */
    private void validatePincode(String pincode) {

        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        //cache the response
        task.setCacheType(1);
        // The cache key combines the service id and the pin. With service id 12 and pin "123456"
        // it is "12validate_pincode_123456", so each pin has its own cached answer per service.
        task.setCacheParam(serviceId + "validate_pincode_" + pincode);

        Item header = APIConstants.getReqHeaders(activity);
        header.setAttribute("Service", "MESEVA");
        header.setAttribute("Action", "151");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(header);
        TraceUtils.logE(logTag, "Request Headers: " + header);

        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("pincode", pincode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String jsonReq = jsonObject.toString();
        task.userRequest(activity.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, domain, jsonReq);
    }

    /**
     * Unchecks "same" and checks "different". Checking the second radio runs onAddressChanged,
     * which unlocks the postal fields.
     */
    private void selectDifferentAddress() {
        sameAddressRadio.setChecked(false);
        noSameAddressRadio.setChecked(true);
    }

    /**
     * Receives the answer to the draft dialog. "Open" sets restoringDraft and replays the drafts.
     * Any other action, which is the cancel action registered in onActivityCreated, only clears
     * the flag.
     */
    private final BroadcastReceiver draftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.tfolio.telangana.gov.draft.open".equalsIgnoreCase(intent.getAction())) {

                restoringDraft = true;
                TraceUtils.logE("Draft: ", "Draft: Open: ");

                restoreDraft();

            } else {
                restoringDraft = false;
                TraceUtils.logE("Draft: ", "Draft: CANCEL: ");
            }
        }
    };

    /**
     * Replays the stored draft rows in list order. The FORM_DATA row fills the form and sets
     * metadata, and each lookup row is passed through onFinish before the saved id is selected in
     * its spinner. Spinner listeners are detached for the duration so that selections made here
     * start no resets or lookups.
     */
    private void restoreDraft() {

        try {
            if (drafts != null) {

                // The six location spinners lose their listeners here. The delivery type spinner
                // keeps its listener and is held back by the restoringDraft check instead.
                permanentMandal.setOnItemSelectedListener(null);
                postalMandal.setOnItemSelectedListener(null);
                permanentVillage.setOnItemSelectedListener(null);
                postalVillage.setOnItemSelectedListener(null);
                permanentDistrict.setOnItemSelectedListener(null);
                postalDistrict.setOnItemSelectedListener(null);

                // Set only by the FORM_DATA row. Lookup rows handled before it find metadata null,
                // and findOptionIndex then returns the placeholder position 0.
                JSONObject metadata = null;

                for (int i = 0; i < drafts.size(); i++) {

                    Draft draft = drafts.get(i);
                    if (draft != null) {
                        // A FORM_DATA row holds the whole form. Any other request code is a stored
                        // lookup response.
                        if (Constants.FORM_DATA == draft.getRequestParam().intValue()) {

                            String responseObj = draft.getResponseObj();
                            if (!TextUtils.isEmpty(responseObj)) {

                                JSONObject jsonRaw = new JSONObject(responseObj);

                                metadata = jsonRaw.getJSONObject("Profile");

                                JSONObject incomeJsonObj = jsonRaw.getJSONObject("Income");

                                // Only uploads whose key appears in the saved uploads object are
                                // restored. Each one's view is then refreshed through
                                // Utils.updateUploadDocViews.
                                JSONObject uploadsJsonObj = jsonRaw.getJSONObject("uploads");
                                for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                                    UploadFile file = GOTServicesApplication.uploadKeyLabels.get(key);
                                    JSONObject metaObj = uploadsJsonObj.optJSONObject(key);
                                    if (file != null && metaObj != null) {
                                        file.setFileName(metaObj.optString("fileName"));
                                        file.setFileId(metaObj.optString("fileId"));
                                        file.setFileName(metaObj.optString("fileName"));
                                        file.setFileSize(metaObj.optLong("fileSize"));
                                        file.setFileType(metaObj.optString("fileType"));
                                        file.setImage(metaObj.optBoolean("isImage"));
                                        file.setOptional(metaObj.optBoolean("isOptional"));
                                        file.setLocalMediaPath(metaObj.optString("localMediaPath"));
                                        file.setTransferPercentage(metaObj.optLong("transferPercentage"));

                                        //Clear older temp references
                                        file.setLocalMediaPath("");
                                        file.setFileId("");

                                        // The refresh runs after the file path and file id have
                                        // been cleared.
                                        View upload_DocLayout = file.getView();

                                        Utils.updateUploadDocViews(upload_DocLayout, file, this, activity);
                                    }
                                }

                                aadhaarNumber.setText(metadata.optString("AadhaarNo"));

                                applicantName.setText(jsonRaw.optString("ApplicantName"));
                                fatherName.setText(metadata.optString("FatherName"));
                                email.setText(metadata.optString("EmailID"));

                                // Any gender other than "M" checks the female radio.
                                if ("M".equalsIgnoreCase(metadata.optString("Gender"))) {
                                    genderGroup.check(R.id.maleRadioButton);
                                } else {
                                    genderGroup.check(R.id.femaleRadioButton);
                                }

                                mobileNumber.setText(metadata.optString("phone"));
                                permanentDoorNo.setText(metadata.optString("PermanentDoorNo"));
                                permanentLocality.setText(metadata.optString("PermanentLocality"));
                                permanentPin.setText(metadata.optString("PermanentPincode"));


                                postalDoorNo.setText(metadata.optString("PostalDoorNo"));
                                postalLocality.setText(metadata.optString("PostalLocality"));
                                postalPin.setText(metadata.optString("PostalPincode"));

                                String deliveryType = incomeJsonObj.optString("DeliveryType");

                                // Delivery types "01", "02" and "03" map to spinner positions 0, 1
                                // and 2. Any other value leaves the spinner as it is.
                                if ("01".equalsIgnoreCase(deliveryType)) {
                                    deliveryTypeSpinner.setSelection(0);
                                } else if ("02".equalsIgnoreCase(deliveryType)) {
                                    deliveryTypeSpinner.setSelection(1);
                                } else if ("03".equalsIgnoreCase(deliveryType)) {
                                    deliveryTypeSpinner.setSelection(2);
                                }

                                landIncome.setText(incomeJsonObj.optString("LandIncome"));
                                businessIncome.setText(incomeJsonObj.optString("BusinessIncome"));
                                buildingIncome.setText(incomeJsonObj.optString("BuildingIncome"));
                                labourIncome.setText(incomeJsonObj.optString("LabourIncome"));
                                salaryIncome.setText(incomeJsonObj.optString("EmpSal"));
                                otherIncome.setText(incomeJsonObj.optString("OtherIncome"));
                                totalIncome.setText(incomeJsonObj.optString("TotalIncome"));

                                // The saved purpose label is compared, ignoring case, with the two
                                // purpose strings. A match selects position 1 or 2, and any other
                                // value selects the placeholder.
                                if (activity.getString(R.string.purpose_general_income).equalsIgnoreCase(incomeJsonObj.optString("purpose"))) {
                                    purposeSpinner.setSelection(1);
                                } else if (activity.getString(R.string.purpose_reimbersment).equalsIgnoreCase(incomeJsonObj.optString("purpose"))) {
                                    purposeSpinner.setSelection(2);
                                } else {
                                    purposeSpinner.setSelection(0);
                                }


                                // Every section is made visible with its continue button hidden,
                                // and the pay button is shown, as if the user had passed each
                                // step.
                                applicantContinueButton.setVisibility(View.GONE);
                                permanentAddressView.setVisibility(View.VISIBLE);

                                permanentContinueButton.setVisibility(View.GONE);
                                incomeContinueButton.setVisibility(View.GONE);

                                incomeView.setVisibility(View.VISIBLE);

                                uploadContinueButton.setVisibility(View.GONE);
                                uploadView.setVisibility(View.VISIBLE);
                                paymentView.setVisibility(View.VISIBLE);


                                proceedToPayButton.setVisibility(View.VISIBLE);

                                //Postal section
                                postalContinueButton.setVisibility(View.GONE);
                                postalViewLayout.setVisibility(View.VISIBLE);
                                postalAddressView.setVisibility(View.VISIBLE);

                                // check() on the group runs onCourierChanged, which updates the
                                // note and starts a charge fetch for the restored choice.
                                if (jsonRaw.optBoolean("isCourier")) {
                                    courierGroup.check(R.id.iWishToReceiveCertificateByCourierCheckBox);
                                    courierLayout.setVisibility(View.VISIBLE);
                                } else {
                                    courierGroup.check(R.id.rbNoCourier);
                                    courierLayout.setVisibility(View.GONE);
                                }

                                // For "same", the permanent values are copied and the postal
                                // fields locked. Otherwise the postal fields are unlocked and the
                                // choice is set to "different".
                                if (jsonRaw.optBoolean("isSameAddress")) {
                                    sameAddressRadio.setChecked(true);
                                    noSameAddressRadio.setChecked(false);
                                    copyPermanentToPostal();
                                } else {
                                    setPostalEnabled(true);
                                    selectDifferentAddress();
                                }

                            }

                        } else {
                            // Replaying the stored response through onFinish rebuilds the spinner
                            // list exactly as a live lookup would, before the saved id is selected
                            // below.
                            onFinish(draft.getResponseObj(), draft.getRequestParam());

                            if (draft.getRequestParam() == 502) {
                                // The profile stores ids, not names, for district, mandal and
                                // village. findOptionIndex matches on the "id" field.
                                String districtName = metadata != null ? metadata.optString("PermanentDistrict") : null;
                                String postalDistrictName = metadata != null ? metadata.optString("PostalDistrict") : null;
                                JSONObject jsonObject = new JSONObject(draft.getResponseObj());
                                JSONArray jsonArray = jsonObject.optJSONArray("districtdetails");
                                int position = findOptionIndex(jsonArray, districtName);
                                permanentDistrict.setSelection(position);
                                position = findOptionIndex(jsonArray, postalDistrictName);
                                postalDistrict.setSelection(position);
                            } else if (draft.getRequestParam() == 503) {
                                String mandalName = metadata != null ? metadata.optString("PermanentMandal") : null;
                                JSONObject jsonObject = new JSONObject(draft.getResponseObj());
                                JSONArray jsonArray = jsonObject.optJSONArray("mandals");
                                int position = findOptionIndex(jsonArray, mandalName);
                                permanentMandal.setSelection(position);
                            } else if (draft.getRequestParam() == 504) {
                                String mandalName = metadata != null ? metadata.optString("PostalMandal") : null;
                                JSONObject jsonObject = new JSONObject(draft.getResponseObj());
                                JSONArray jsonArray = jsonObject.optJSONArray("mandals");
                                int position = findOptionIndex(jsonArray, mandalName);
                                postalMandal.setSelection(position);
                            } else if (draft.getRequestParam() == 505) {
                                String villageName = metadata != null ? metadata.optString("PermanentVillage") : null;
                                JSONObject jsonObject = new JSONObject(draft.getResponseObj());
                                JSONArray jsonArray = jsonObject.optJSONArray("villages");
                                int position = findOptionIndex(jsonArray, villageName);
                                permanentVillage.setSelection(position);
                            } else if (draft.getRequestParam() == 506) {
                                String villageName = metadata != null ? metadata.optString("PostalVillage") : null;
                                TraceUtils.logE("date Of Villages", villageName + "=====");
                                JSONObject jsonObject = new JSONObject(draft.getResponseObj());
                                JSONArray jsonArray = jsonObject.optJSONArray("villages");
                                int position = findOptionIndex(jsonArray, villageName);
                                TraceUtils.logE("date Of Villages", position + "=====");
                                postalVillage.setSelection(position);
                            }
                        }
                    }
                }

                // After all rows are replayed, the postal block is set again from the current
                // address choice, so a copy reflects the restored permanent selections.
                if (addressGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                    postalDetailsLayout.setVisibility(View.VISIBLE);
                    copyPermanentToPostal();
                } else {
                    postalDetailsLayout.setVisibility(View.VISIBLE);
                    setPostalEnabled(true);
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        // The listeners come back after one second. This is later than the selection callbacks
        // queued by the setSelection calls above, so those callbacks find no listener to run.
        new Handler().postDelayed(() -> restoreSpinnerListeners(), 1000L);
    }

    /**
     * Reattaches the six location spinner listeners removed by restoreDraft and clears the
     * restoringDraft flag.
     */
    private void restoreSpinnerListeners() {
        permanentMandal.setOnItemSelectedListener(this);
        postalMandal.setOnItemSelectedListener(this);
        permanentVillage.setOnItemSelectedListener(this);
        postalVillage.setOnItemSelectedListener(this);
        permanentDistrict.setOnItemSelectedListener(this);
        postalDistrict.setOnItemSelectedListener(this);

        restoringDraft = false;
    }

    /**
     * Returns the spinner position for the element whose "id" equals the name, ignoring case, so
     * the result is the array index plus one for the placeholder. For ids "10", "11", "12" and
     * name "11" it returns 2. A null or empty array, an empty name, no match or a JSON error all
     * give 0.
     */
    private int findOptionIndex(JSONArray jsonArray, String name) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                if (!TextUtils.isEmpty(name)) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (name.equalsIgnoreCase(jsonObject.optString("id"))) {
                            return (i + 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return 0;
    }
}
