/*
 * Drives a staged form that looks up a land record and then gathers what is needed to pay for a
 * copy of it. Location and year lists are requested through the host activity and the record and
 * charges through HTTPPostTask; every reply is handled in onFinish by request type, which fills a
 * spinner whose position 0 is a prompt and keeps the matching JSON array, so each later lookup
 * reads that array at the spinner position minus one. onItemSelected cascades choices downward and
 * resets dependent spinners, while the continue buttons reveal the applicant, permanent address,
 * postal address and payment sections. The pay button revalidates every section and opens a
 * confirmation dialog, and submitApplication turns selections, typed fields and displayed charges
 * into one nested JSON body for the activity's payment flow.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the selection listener for its own spinners, the date picker's callback and the search
 * dialog's callback, and the same instance is handed to every request as the receiver of onFinish
 * and onError.
 */
public class MeeSevaAdangalOrPahani extends Parent implements android.widget.AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Shared handler for the views whose tag holds a spinner id (set near the end of
     * onCreateView); it opens a searchable list for that spinner instead of relying on the
     * spinner's own dropdown.
     */
    public View.OnClickListener onClickListener =  view -> launchSpinnerSearch(view);

    private OnFragmentInteractionListener fragmentListener;
    private TAppFolio activity;
    private final String logTag = MeeSevaAdangalOrPahani.class.getName();
    private View rootView, userView, perminantAddressView, postalAddressView, paymentDetailsView, postalAddressViewLayout;
    private Button userContinueButton;
    private Button perminantContinueButton, postalContinueButton, okButton;
    private EditText applicationNumberInput, aadhaarInput, rationCardInput, applicantNameInput, fatherNameInput;
    private EditText mobileNumberInput, emailInput, dobInput, perminantDoorNumberInput, perminantLocalityInput, perminantPinCodeInput;
    private EditText postalDoorNumberInput, localityInput, pinCodeInput;
    private RadioGroup genderGroup;
    private Spinner adangalDistrictSpinner, adangalMandalSpinner, adangalVillageSpinner, fasliYearSpinner, surveyNumberSpinner,
            perminantDistrictSpinner, perminantMandalSpinner, perminantVillageSpinner, withCropSpinner, deliveryTypeSpinner, districtSpinner, mandalSpinner, villageSpinner;
    private TextView serviceChargeTV, deliveryChargeTV, totalChargeTV, userChargeTV, challanTV;
    private CheckBox courierCheckBox, sameAsPerminantAddrCheckBox;
    /**
     * Server lists that run parallel to spinner entries shifted by one, because each spinner has a
     * prompt inserted at position 0. The revenue, year and survey arrays feed the search section,
     * the perminant arrays the permanent address, and mandalsJson and villagesJson the postal
     * address; districts for both addresses come from perminantDistrictsJSON.
     */
    private JSONArray revenueDistrictsJSON, revenueMandalsJSON, revenueVillagesJSON, docYearsJSON, surveyNumbersJSON, perminantDistrictsJSON,
            perminantMandalsJSON, perminantVillagesJSON, mandalsJson, villagesJson;
    private APIDao apiDao;
    /**
     * Parsed reply to request type 501, kept even on failure so the info icon can pass it to the
     * document list dialog.
     */
    private JSONObject documentListJson;
    /**
     * Filled in onCreateView with a prompt at index 0, Yes at 1 and No at 2; requestAdangalDetails
     * indexes it directly by the crop spinner position.
     */
    private String[] cropOptions = null;

    private int serviceId;
    private String serviceTitle, deptTitle;
    /**
     * Tag placed on the permanent pin field, district and mandal spinners and continue button;
     * onClick compares the button tag with it to tell the two address continue buttons apart,
     * since both carry the id addressContinueButton.
     */
    private final String addressTypePerminant = "perminant";
    private LinearLayout addressDetailsLayout, ror1bLayout;
    /**
     * Maps each response key to its display label, filled once by populateDetailLabels; being a
     * LinkedHashMap it keeps insertion order, which fixes the column order of the rendered record
     * rows.
     */
    private final LinkedHashMap<String, String> labelsMap = new LinkedHashMap<>();
    /**
     * Last code chosen by getDeliveryTypeCode; it starts at 01, the same code used whenever
     * courier delivery is off.
     */
    private String deliveryTypeCode = "01";
    private SpinnerCallback spinnerCallback;
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Text of the six search spinners captured at the end of onCreateView; isDirty compares the
     * current text against it.
     */
    private String initialFormData = "";

    public MeeSevaAdangalOrPahani() {
        // Required empty public constructor
    }

    /**
     * Any edit to a permanent address text field unchecks the same-as-permanent box, so postal
     * values copied earlier are not submitted as if they still matched; the box's change listener
     * then unlocks the postal fields.
     */
    private void attachTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                clearSameAsPostal();
            }
        });
    }

    /**
     * Fills the postal address from the permanent one without any network request: the postal
     * mandal and village spinners are rebuilt from the permanent arrays and each takes the
     * permanent spinner's position, which lines up because both lists carry the same prompt at 0.
     * The arrays are assigned by reference, so mandalsJson and villagesJson then point at the very
     * same objects as the permanent ones. Example: permanent mandal at position 4 gives a postal
     * mandal spinner rebuilt from perminantMandalsJSON and set to 4.
     */
    private void copyPerminantToPostal() {
        // Both district spinners were filled with the same list by the 502 reply, so the position
        // carries over unchanged. Changing this selection fires onItemSelected for the postal
        // district, which skips its reset while the box is checked and so keeps the lists built
        // below.
        districtSpinner.setSelection(perminantDistrictSpinner.getSelectedItemPosition());
        mandalsJson = perminantMandalsJSON;
        List<String> mandalList = Utils.getStringListFromJson(mandalsJson, "name");
        mandalList.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, mandalSpinner, mandalList);
        mandalSpinner.setSelection(perminantMandalSpinner.getSelectedItemPosition());
        villagesJson = perminantVillagesJSON;
        List<String> villagesList = Utils.getStringListFromJson(villagesJson, "name");
        villagesList.add(0, activity.getString(R.string.select_village));
        Utils.setSpinnerValues(activity, villageSpinner, villagesList);
        villageSpinner.setSelection(perminantVillageSpinner.getSelectedItemPosition());
        postalDoorNumberInput.setText(perminantDoorNumberInput.getText().toString());
        pinCodeInput.setText(perminantPinCodeInput.getText().toString());
        localityInput.setText(perminantLocalityInput.getText().toString());

        // Locks the copied fields so they stay equal to the permanent address until the box is
        // unchecked.
        setPostalFieldsEnabled(false);
    }

    private void setPostalFieldsEnabled(boolean enabled) {
        districtSpinner.setEnabled(enabled);
        mandalSpinner.setEnabled(enabled);
        villageSpinner.setEnabled(enabled);
        postalDoorNumberInput.setEnabled(enabled);
        pinCodeInput.setEnabled(enabled);
        localityInput.setEnabled(enabled);

    }

    /**
     * Posts the search criteria as JSON with request type 8; onFinish case 8 renders the reply.
     * Each lookup subtracts one from a spinner position, so validateSearchCriteria must have
     * passed first; a JSONException from any lookup is logged and no request is sent.
     */
    private void requestAdangalDetails() {

        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        try {

            // Position minus one skips the prompt: the third entry in the list, at position 3,
            // reads array index 2.
            String districtId = Utils.getString((JSONObject) revenueDistrictsJSON.get(adangalDistrictSpinner.getSelectedItemPosition() - 1), "id");
            String mandalId = Utils.getString((JSONObject) revenueMandalsJSON.get(adangalMandalSpinner.getSelectedItemPosition() - 1), "id");
            String villageId = Utils.getString((JSONObject) revenueVillagesJSON.get(adangalVillageSpinner.getSelectedItemPosition() - 1), "id");
            String year = Utils.getString((JSONObject) docYearsJSON.get(fasliYearSpinner.getSelectedItemPosition() - 1), "docYear");
            // The survey number array holds plain strings rather than objects, so the value is
            // read directly by index.
            String surveyNumber = surveyNumbersJSON.getString(surveyNumberSpinner.getSelectedItemPosition() - 1);
            String cropFlag;
            // Only position 1, the Yes entry, yields Y; No and the prompt both yield N.
            if ("Yes".equalsIgnoreCase(cropOptions[withCropSpinner.getSelectedItemPosition()])) {
                cropFlag = "Y";
            } else {
                cropFlag = "N";
            }
            // Signature, headers and content type are all configured before userRequest sends the
            // body; this request sends Action 17, while the charges request sends Action 5.
            httpPostTask.setSignatureEnable(true);
            Item headers = APIConstants.getReqHeaders(activity);
            headers.setAttribute("Service", "meseva");
            headers.setAttribute("Action", "17");
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpPostTask.setHeaders(headers);
            TraceUtils.logE(logTag, "Request Headers: " + headers);

            httpPostTask.setContentType("application/json");

            JSONObject addressJson = new JSONObject();
            // tid is the current epoch time in milliseconds written as a string.
            addressJson.put("tid", "" + System.currentTimeMillis());
            // The mobile number is taken from stored profile data, not from the editable mobile
            // field.
            addressJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            addressJson.put("applicationNo", applicationNumberInput.getText().toString());
            addressJson.put("districtId", districtId);
            addressJson.put("mandalId", mandalId);
            addressJson.put("villageId", villageId);
            addressJson.put("docYear", year);
            addressJson.put("SurveyNo", surveyNumber);
            addressJson.put("IsCropDetails", cropFlag);
            addressJson.put("channel", "ANDROID");
            addressJson.put("service", "ADANGAL");

            String reqJson = addressJson.toString();
            TraceUtils.logE(logTag, "Adangal details Json: " + reqJson);
            // Request type 8 is the tag onFinish switches on to route the reply to
            // showAdangalDetails.
            httpPostTask.userRequest(activity.getString(R.string.please_wait), 8, domain, reqJson);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Passes the department and service titles to the host once the activity exists;
     * fragmentListener was already set in onAttach, which runs earlier in the lifecycle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        TraceUtils.logE("MeesevaAdangal", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * Caches the host both as TAppFolio and as the interaction listener; a host that is not both
     * throws ClassCastException at one of these casts.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        TraceUtils.logE("MeesevaAdangal", "onAttach context");
        super.onAttach(context);
        this.activity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onAttachFragment(@NotNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        TraceUtils.logE("MeesevaAdangal", "onAttachFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceUtils.logE("MeesevaAdangal", "onCreate");
    }

    /**
     * Maps the courier choice to a code and stores it in the field: courier off or the prompt
     * selected gives 01, position 1 gives 02, position 2 gives 03. Any other position leaves the
     * stored value unchanged, so the method returns whatever was last set. Example: courier
     * checked with position 2 selected returns 03.
     */
    private String getDeliveryTypeCode() {
        if (!courierCheckBox.isChecked() || deliveryTypeSpinner.getSelectedItemPosition() == 0) {
            deliveryTypeCode = "01";
        } else if (deliveryTypeSpinner.getSelectedItemPosition() == 1) {
            deliveryTypeCode = "02";
        } else if (deliveryTypeSpinner.getSelectedItemPosition() == 2) {
            deliveryTypeCode = "03";
        }
        return deliveryTypeCode;
    }

    /**
     * Asks the server for the charges that belong to a delivery code, tagged as request type 7;
     * onFinish passes a successful reply to showChargeAmounts. A JSONException while building the
     * body is only logged, and the request still goes out with the fields added so far.
     */
    private void requestDeliveryType(String deliveryType) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);

        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "5");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);

        httpPostTask.setContentType("application/json");

        JSONObject addressJson = new JSONObject();
        try {
            addressJson.put("tid", "" + System.currentTimeMillis());
            addressJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            addressJson.put("channel", "ANDROID");
            addressJson.put("Service", "ADANGAL");
            addressJson.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String reqJson = addressJson.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 7, domain, reqJson);
    }

    /**
     * Builds the whole form once. The locale is applied on every call, but once rootView exists
     * the cached view is returned before any wiring below, so fields, listeners and entered values
     * survive the view being requested again. The initial list loads start here, and the
     * dirty-check snapshot is taken last.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TraceUtils.logE("MeesevaAdangal", "onCreateView");

        // The stored locale index picks an entry of lang_locale before anything is inflated, so
        // the strings resolved below come out in that language.
        String[] localeArr = this.activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(this.activity, localeArr[APIDao.getInstance(this.activity).getLocaleIndex()]);

        // Kept as a field so the lambda-based search launcher can hand this fragment to the host's
        // search dialog.
        spinnerCallback = this;
        if (rootView != null) {
            /*Not a first time, The view is already created*/
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_mee_seva_adangal_or_pahani, container, false);


        setHasOptionsMenu(true);

        apiDao = APIDao.getInstance(this.activity);
        userView = rootView.findViewById(R.id.userView);

        View ror1bLayoutView = rootView.findViewById(R.id.ror1bDetailsView);

        ror1bLayout = ror1bLayoutView.findViewById(R.id.ror1bVerticalLayout);
        okButton = ror1bLayoutView.findViewById(R.id.okButton);
        okButton.setOnClickListener(this);

        // Position 0 is a prompt, so for the crop choice as for every other spinner, 0 means
        // nothing chosen yet.
        cropOptions = new String[3];
        cropOptions[0] = this.activity.getResources().getString(R.string.select_do_u_want_to_slct_with_crop_adangal);
        cropOptions[1] = "Yes";
        cropOptions[2] = "No";

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        // Needs activity, set in onAttach, because every label comes from a string resource.
        populateDetailLabels();

        // Without arguments serviceId stays 0 and both titles stay null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        View noteTVLayout = rootView.findViewById(R.id.noteView);
        TextView textView = (TextView) noteTVLayout.findViewById(R.id.tvNote);
        textView.setText(HtmlCompat.fromHtml(activity.getString(R.string.current_adangal_pahani_note), HtmlCompat.FROM_HTML_MODE_LEGACY));
        LinearLayout dobLayout = (LinearLayout) userView.findViewById(R.id.dobLayout);

        applicationNumberInput = userView.findViewById(R.id.appliationNumberET);
        aadhaarInput = userView.findViewById(R.id.aadharNumET);
        rationCardInput = userView.findViewById(R.id.rationCardNumET);
        applicantNameInput = userView.findViewById(R.id.applicantNameET);
        fatherNameInput = userView.findViewById(R.id.fatherNameET);
        mobileNumberInput = userView.findViewById(R.id.mobileNumberET);
        emailInput = userView.findViewById(R.id.emailET);
        dobInput = userView.findViewById(R.id.et_dob);
        genderGroup = userView.findViewById(R.id.radioGroupGender);

        dobInput.setOnClickListener(this);

        perminantAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        View adangalView = rootView.findViewById(R.id.adangalView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        perminantDoorNumberInput = perminantAddressView.findViewById(R.id.doorNumETPerminant);
        perminantPinCodeInput = perminantAddressView.findViewById(R.id.pinETPerminant);
        // Tags mark which address each pin field belongs to; pinCodeInput below gets the postal
        // tag.
        perminantPinCodeInput.setTag(addressTypePerminant);
        perminantLocalityInput = perminantAddressView.findViewById(R.id.localityETPerminant);

        postalAddressViewLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);
        postalDoorNumberInput = postalAddressView.findViewById(R.id.doorNumET);
        pinCodeInput = postalAddressView.findViewById(R.id.pinET);
        pinCodeInput.setTag("postal");
        localityInput = postalAddressView.findViewById(R.id.localityET);

        TextView addressTitle1 = (TextView) postalAddressView.findViewById(R.id.titleTV);
        addressTitle1.setText(activity.getString(R.string.mee_seva_postal_addr_details));

        TextView searchTitle = (TextView) adangalView.findViewById(R.id.titleTV);
        searchTitle.setText(activity.getString(R.string.mee_seva_search_criteria));
        adangalDistrictSpinner = adangalView.findViewById(R.id.districtSpinnerAdangal);
        adangalMandalSpinner = adangalView.findViewById(R.id.mandalSpinnerAdangal);
        adangalVillageSpinner = adangalView.findViewById(R.id.villageSpinnerAdangal);
        fasliYearSpinner = adangalView.findViewById(R.id.fasliYearSpinnerAdangal);
        surveyNumberSpinner = adangalView.findViewById(R.id.surveyNumberSpinnerAdangal);
        withCropSpinner = adangalView.findViewById(R.id.withCropSpinnerAdangal);

        // The details, continue and pay buttons all route to onClick, which branches on the view
        // id.
        Button detailsButton = adangalView.findViewById(R.id.getDetailsButton);
        detailsButton.setOnClickListener(this);

        adangalDistrictSpinner.setOnItemSelectedListener(this);
        adangalMandalSpinner.setOnItemSelectedListener(this);
        adangalVillageSpinner.setOnItemSelectedListener(this);
        fasliYearSpinner.setOnItemSelectedListener(this);
        surveyNumberSpinner.setOnItemSelectedListener(this);
        withCropSpinner.setOnItemSelectedListener(this);

        // Both address district and mandal spinners get tags naming their address type, while
        // onItemSelected itself tells them apart by view id.
        perminantDistrictSpinner = perminantAddressView.findViewById(R.id.districtSpinnerPerminant);
        districtSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        perminantDistrictSpinner.setTag(addressTypePerminant);
        districtSpinner.setTag("postal");
        perminantDistrictSpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);

        perminantMandalSpinner = perminantAddressView.findViewById(R.id.mandalSpinnerPerminant);
        mandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
        perminantMandalSpinner.setTag(addressTypePerminant);
        mandalSpinner.setTag("postal");
        perminantMandalSpinner.setOnItemSelectedListener(this);
        mandalSpinner.setOnItemSelectedListener(this);

        // Choosing a permanent village also unchecks the same-as box through onItemSelected.
        perminantVillageSpinner = perminantAddressView.findViewById(R.id.villageSpinnerPerminant);
        perminantVillageSpinner.setOnItemSelectedListener(this);

        // Typing in any permanent address text field unchecks the same-as box; see
        // attachTextWatcher.
        attachTextWatcher(perminantDoorNumberInput);
        attachTextWatcher(perminantPinCodeInput);
        attachTextWatcher(perminantLocalityInput);

        villageSpinner = postalAddressView.findViewById(R.id.villageSpinner);
        perminantContinueButton = perminantAddressView.findViewById(R.id.addressContinueButton);
        perminantContinueButton.setTag(addressTypePerminant);
        perminantContinueButton.setOnClickListener(this);
        // Both address sections reuse one layout, so their continue buttons share the id
        // addressContinueButton and differ only by the tag set on each.
        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPerminantAddrCheckBox = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);

        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        serviceChargeTV = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeTV = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeTV = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeTV = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanTV = paymentDetailsView.findViewById(R.id.challanTV);

        Button payButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);

        payButton.setOnClickListener(this);

        // Starts the initial loads through the host activity, each with this fragment as callback;
        // their replies are handled in onFinish and replace the starting arrays the spinners are
        // given below.
        activity.getApplicationNumberDetails(1, "ADANGAL", true, this);
        activity.getRevenueDistricts(this);
        activity.getMeesevaDistrictDetails(this);

        activity.getFalsiYearDetailsAdangal(this);

        sameAsPerminantAddrCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPostalSameAddressChanged(buttonView, isChecked));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                cropOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        withCropSpinner.setAdapter(adapter);

        // Ration card and date of birth are hidden for this service, yet submitApplication still
        // reads both fields and sends whatever they hold.
        rationCardInput.setVisibility(View.GONE);
        dobLayout.setVisibility(View.GONE);

        courierCheckBox = postalAddressViewLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // Toggling courier changes which sections are shown and refetches charges; see
        // onCourierChanged.
        courierCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCourierChanged(buttonView, isChecked));

        sameAsPerminantAddrCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSameAsPerminantChanged(buttonView, isChecked));

        // Applicant fields start from stored profile values and remain editable.
        mobileNumberInput.setText(apiDao.getString("userMobileNumber", ""));
        emailInput.setText(apiDao.getString("email", ""));
        applicantNameInput.setText(apiDao.getString("firstname", ""));
        aadhaarInput.setText(apiDao.getString("aadhar", ""));

        // Each spinner starts from a resource array until its server list arrives; position 0 is
        // the unselected state every validator rejects.
        Utils.setSpinnerValues(activity, adangalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, adangalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, adangalVillageSpinner, getResources().getStringArray(R.array.array_select_village_adangal));
        Utils.setSpinnerValues(activity, fasliYearSpinner, getResources().getStringArray(R.array.array_select_fasli_year_adangal));
        Utils.setSpinnerValues(activity, surveyNumberSpinner, getResources().getStringArray(R.array.array_select_survey_no_adangal));
        Utils.setSpinnerValues(activity, withCropSpinner, getResources().getStringArray(R.array.array_select_do_u_want_to_slct_with_crop_adangal));

        Utils.setSpinnerValues(activity, perminantDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));

        Utils.setSpinnerValues(activity, perminantMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));

        Utils.setSpinnerValues(activity, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));

        Utils.setSpinnerValues(activity, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        // The keyboard's Done action on the father name field ends field-to-field navigation
        // there.
        applicantNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherNameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on either pin field presses that section's continue button; see onPinEditorAction.
        setOnEditorActionListner(perminantPinCodeInput);
        setOnEditorActionListner(pinCodeInput);

        // Each of these views stores the id of its spinner as its tag, which launchSpinnerSearch
        // reads to find the spinner.
        View districtSpinnerPerminantTV = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        districtSpinnerPerminantTV.setTag(perminantDistrictSpinner.getId());
        districtSpinnerPerminantTV.setOnClickListener(onClickListener);

        View mandalSpinnerPerminantTV = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        mandalSpinnerPerminantTV.setTag(perminantMandalSpinner.getId());
        mandalSpinnerPerminantTV.setOnClickListener(onClickListener);

        View villageSpinnerPerminantTV = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        villageSpinnerPerminantTV.setTag(perminantVillageSpinner.getId());
        villageSpinnerPerminantTV.setOnClickListener(onClickListener);

        View districtSpinnerTV = rootView.findViewById(R.id.districtSpinnerTrans);
        districtSpinnerTV.setTag(districtSpinner.getId());
        districtSpinnerTV.setOnClickListener(onClickListener);

        View mandalSpinnerTV = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalSpinnerTV.setTag(mandalSpinner.getId());
        mandalSpinnerTV.setOnClickListener(onClickListener);

        View villageSpinnerTV = rootView.findViewById(R.id.villageSpinnerTrans);
        villageSpinnerTV.setTag(villageSpinner.getId());
        villageSpinnerTV.setOnClickListener(onClickListener);

        View districtSpinnerAdangalTV = rootView.findViewById(R.id.districtSpinnerAdangalTrans);
        districtSpinnerAdangalTV.setTag(adangalDistrictSpinner.getId());
        districtSpinnerAdangalTV.setOnClickListener(onClickListener);

        View mandalSpinnerAdangalTV = rootView.findViewById(R.id.mandalSpinnerAdangalTrans);
        mandalSpinnerAdangalTV.setTag(adangalMandalSpinner.getId());
        mandalSpinnerAdangalTV.setOnClickListener(onClickListener);

        View villageSpinnerAdangalTV = rootView.findViewById(R.id.villageSpinnerAdangalTrans);
        villageSpinnerAdangalTV.setTag(adangalVillageSpinner.getId());
        villageSpinnerAdangalTV.setOnClickListener(onClickListener);

        View fasliYearSpinnerAdangalTV = rootView.findViewById(R.id.fasliYearSpinnerAdangalTrans);
        fasliYearSpinnerAdangalTV.setTag(fasliYearSpinner.getId());
        fasliYearSpinnerAdangalTV.setOnClickListener(onClickListener);

        View surveyNumberSpinnerAdangalTV = rootView.findViewById(R.id.surveyNumberSpinnerAdangalTrans);
        surveyNumberSpinnerAdangalTV.setTag(surveyNumberSpinner.getId());
        surveyNumberSpinnerAdangalTV.setOnClickListener(onClickListener);

        // Taken after every spinner has its starting array, so isDirty compares later text against
        // this state.
        initialFormData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialFormData);

        return rootView;
    }

    /**
     * Opens the host's searchable list for the spinner whose id is in the tapped view's tag,
     * titled with the spinner's first item; the chosen index returns through selectedPosition. The
     * adapter is cast to CustomSpinnerAdapter, so a spinner with another adapter type, a missing
     * tag or a failed lookup throws and is only logged.
     */
    private void launchSpinnerSearch(View view) {
        try {
            Spinner adangalDistrictSpinner = rootView.findViewById((Integer) view.getTag());

            if (adangalDistrictSpinner != null) {
                // Position 0 holds the prompt, which doubles as the dialog title.
                Object obj = adangalDistrictSpinner.getItemAtPosition(0);
                String title = (obj != null) ? obj.toString() : null;
                if (title != null) {
                    activity.launchSearch(title, Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) (adangalDistrictSpinner.getAdapter())).getItems()), spinnerCallback, adangalDistrictSpinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Hides the postal address details while the box is checked and shows them when it is
     * unchecked.
     */
    private void onPostalSameAddressChanged(CompoundButton buttonView, boolean isChecked) {
        TraceUtils.logE(logTag, "sameAsPerminantAddrCheckBox: " + isChecked);
        addressDetailsLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * Checking courier reveals the postal section and fetches charges for the current delivery
     * type. Unchecking resets the code to 01, fetches charges for it, hides the postal section and
     * shows payment at once, since no postal address is then needed.
     */
    private void onCourierChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            showPostalAddressFields();
            requestDeliveryType(getDeliveryTypeCode());
        } else {
            deliveryTypeCode = "01";
            requestDeliveryType("01");
            postalAddressView.setVisibility(View.GONE);
            sameAsPerminantAddrCheckBox.setVisibility(View.GONE);
            postalContinueButton.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the address details visible either way; checking copies and locks the permanent
     * address into the postal fields, while unchecking unlocks them and keeps the copied values
     * for editing.
     */
    private void onSameAsPerminantChanged(CompoundButton buttonView, boolean isChecked) {
        TraceUtils.logE(logTag, "sameAsPerminantAddrCheckBox: " + isChecked);
        if (isChecked) {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            copyPerminantToPostal();
        } else {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalFieldsEnabled(true);
        }
    }

    /**
     * Reached through a Handler post from onFinish, so rendering runs in a later message on the
     * looper of the thread that ran onFinish rather than inside the response callback.
     */
    private void showAdangalDetails(final JSONObject json) {
        renderAdangalDetails(json);
    }

    /**
     * Handles the Done key for the two pin fields only, clicking that section's continue button,
     * which validates and advances. It returns true to consume the action; other fields and other
     * actions return false so default handling continues.
     */
    private boolean onPinEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.pinETPerminant) {
                perminantContinueButton.callOnClick();
            } else if (editText.getId() == R.id.pinET) {
                postalContinueButton.callOnClick();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TraceUtils.logE("MeesevaAdangal", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TraceUtils.logE("MeesevaAdangal", "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TraceUtils.logE("MeesevaAdangal", "onDetach");
    }

    /**
     * Rebuilds the record table: one horizontal row per entry of details, one cell per labelsMap
     * key in insertion order, with labels visible only in the first row so they act as a header.
     * Example: two entries and the 42 keys give two rows of 42 cells each. When details is absent
     * the table stays empty, yet the OK button is still shown.
     */
    private void renderAdangalDetails(JSONObject adangalObj) {
        try {
            // Clearing first means a repeated search replaces the earlier rows instead of
            // appending to them.
            ror1bLayout.removeAllViews();
            LayoutInflater adangalInflater = LayoutInflater.from(activity);
            okButton.setVisibility(View.VISIBLE);
            if (adangalObj != null && adangalObj.has("details")) {
                try {
                    JSONArray details = adangalObj.getJSONArray("details");
                    for (int i = 0; i < details.length(); i++) {
                        LinearLayout horizontalLayout = new LinearLayout(activity);
                        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                        JSONObject jsonObj = details.getJSONObject(i);
                        Iterator<Map.Entry<String, String>> entryIterator = labelsMap.entrySet().iterator();
                        while (entryIterator.hasNext()) {
                            Map.Entry<String, String> mapEntry = entryIterator.next();
                            String key = mapEntry.getKey();
                            // Inflated with a null parent, so each cell is a fresh view added to
                            // the current row below.
                            View dialogLayoutHorizontal = adangalInflater.inflate(R.layout.item_adangal_detail_horizontal, null, false);
                            TextView labelId = dialogLayoutHorizontal.findViewById(R.id.labelId);
                            TextView labelValue = dialogLayoutHorizontal.findViewById(R.id.labelValue);
                            // Labels are shown only in the first row
                            if (i != 0) {
                                labelId.setVisibility(View.GONE);
                            }
                            labelId.setText(labelsMap.get(key));
                            labelValue.setText(Utils.getString(jsonObj, key));
                            horizontalLayout.addView(dialogLayoutHorizontal);
                        }
                        ror1bLayout.addView(horizontalLayout);
                    }

                } catch (JSONException e) {
                    TraceUtils.logException(e);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Fills labelsMap with 42 response keys in display order; called once from onCreateView. Each
     * key is looked up verbatim in every details entry when rows are rendered.
     */
    private void populateDetailLabels() {
        labelsMap.put("serialNo", activity.getString(R.string.adangal_serial_num));
        labelsMap.put("surveyNo", activity.getString(R.string.adangal_survey_no));
        labelsMap.put("totalExtent", activity.getString(R.string.adangal_total_extent));
        labelsMap.put("uncultivatedLand", activity.getString(R.string.adangal_total_uncultivable));
        labelsMap.put("cultivatableLand", activity.getString(R.string.adangal_cultivable_land));
        labelsMap.put("landNature", activity.getString(R.string.adangal_land_nature));
        labelsMap.put("tax", activity.getString(R.string.adangal_tax));
        labelsMap.put("landClassification", activity.getString(R.string.adangal_land_classification));
        labelsMap.put("waterResource", activity.getString(R.string.adangal_water_resource));
        labelsMap.put("ayakatExtent", activity.getString(R.string.adangal_water_resource_extent));
        labelsMap.put("khataNumber", activity.getString(R.string.adangal_khata_number));
        labelsMap.put("pattadarName", activity.getString(R.string.adangal_pattadar_name));
        labelsMap.put("pattadarFatherName", activity.getString(R.string.adangal_pattadar_father_name));
        labelsMap.put("occupantName", activity.getString(R.string.adangal_occupant_name));
        labelsMap.put("occupantFatherName", activity.getString(R.string.adangal_occupant_father_name));
        labelsMap.put("occupantExtent", activity.getString(R.string.adangal_occupant_extent));
        labelsMap.put("enjoymentNature", activity.getString(R.string.adangal_enjoyment_nature));
        labelsMap.put("villageName", activity.getString(R.string.adangal_village_name));
        labelsMap.put("villageCode", activity.getString(R.string.adangal_village_code));
        labelsMap.put("deleteFlag", activity.getString(R.string.adangal_delete_flag));
        labelsMap.put("mutatedDate", activity.getString(R.string.adangal_mutated_date));
        labelsMap.put("baseSurveyNo", activity.getString(R.string.adangal_base_survey_no));
        labelsMap.put("verifiedBy", activity.getString(R.string.adangal_verified_by));
        labelsMap.put("landExtentUnits", activity.getString(R.string.adangal_land_extent_units));
        labelsMap.put("passbookNumber", activity.getString(R.string.adangal_passbook_number));
        labelsMap.put("fasaliyear", activity.getString(R.string.adangal_fasali_year));
        labelsMap.put("pahaniyear", activity.getString(R.string.adangal_pahani_year));
        labelsMap.put("tarhaCode", activity.getString(R.string.adangal_tarha_code));
        labelsMap.put("cR_TR_I_EXT", activity.getString(R.string.adangal_cr_tr_i_ext));
        labelsMap.put("pcrSeason", activity.getString(R.string.adangal_pcr_season));
        labelsMap.put("monthName", activity.getString(R.string.adangal_month_name));
        labelsMap.put("crpname", activity.getString(R.string.adangal_crp_name));
        labelsMap.put("crSowType", activity.getString(R.string.adangal_cr_sow_type));
        labelsMap.put("waterSourceDesc", activity.getString(R.string.adangal_water_source_desc));
        labelsMap.put("cR1stExt", activity.getString(R.string.adangal_cr_1st_ext));
        labelsMap.put("cR2nd3rdExt", activity.getString(R.string.adangal_cr2nd3rdext));
        labelsMap.put("crYield", activity.getString(R.string.adangal_cr_yield));
        labelsMap.put("crVaoRiRem", activity.getString(R.string.adangal_cr_vao_ri_rem));
        labelsMap.put("crMroRem", activity.getString(R.string.adangal_cr_mro_rem));
        labelsMap.put("singleJoint", activity.getString(R.string.adangal_single_joint));
        labelsMap.put("meesevaAppliNo", activity.getString(R.string.adangal_meeseva_appli_no));
        labelsMap.put("remarks", activity.getString(R.string.prompt_remarks));
    }

    /**
     * Errors for request type 501 go to the host's response-description display with the flag
     * true, the same display a failed 501 reply gets in onFinish; errors for any other type show
     * as a toast.
     */
    @Override
    public void onError(String errorMessage, int requestType) {
        try {
            if (requestType == 501) {
                activity.showResDescMsg(errorMessage, true);
            } else {
                activity.showToast(activity, errorMessage);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Routes each reply by request type. Every case parses the response text as JSON, treats
     * resCode 000 as success and otherwise shows resDesc; a null response is ignored, and any
     * parse or lookup exception is logged, leaving the spinners as they were.
     */
    @Override
    public void onFinish(Object response, int requestType) {
        try {
            switch (requestType) {
                case 501:
                    if (response != null) {
                        documentListJson = new JSONObject(response.toString());
                        // On success only the application number field is filled; the parsed
                        // object stays in documentListJson either way.
                        if ("000".equalsIgnoreCase(documentListJson.optString("resCode"))) {
                            setApplicationNumber(Utils.getString(documentListJson, "applicationNo"));
                        } else {
                            Utils.logServiceBlockToFirebase(activity, serviceTitle);
                            activity.showResDescMsg(documentListJson, "resDesc", true);
                        }
                    }
                    break;
                case 502:
                    if (response != null) {
                        TraceUtils.logE(logTag, "District list: " + response);
                        JSONObject json = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            perminantDistrictsJSON = json.optJSONArray("districtdetails");
                            List<String> districtsList = Utils.getStringListFromJson(perminantDistrictsJSON, "name");
                            // The same list with a prompt in front fills both address district
                            // spinners, which is why postal district lookups read
                            // perminantDistrictsJSON.
                            districtsList.add(0, activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, perminantDistrictSpinner, districtsList);
                            Utils.setSpinnerValues(activity, districtSpinner, districtsList);
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                case 503:
                case 504:
                    if (response != null) {
                        TraceUtils.logE(logTag, "Mandal list: " + response);
                        JSONObject json = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            // Types 503 and 504 share parsing and differ only in target: the
                            // permanent or the postal mandal spinner and array.
                            if (requestType == 503) {
                                perminantMandalsJSON = json.optJSONArray("mandals");
                                List<String> mandalsList = Utils.getStringListFromJson(perminantMandalsJSON, "name");
                                mandalsList.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, perminantMandalSpinner, mandalsList);
                            } else {
                                mandalsJson = json.optJSONArray("mandals");
                                List<String> mandalsList = Utils.getStringListFromJson(mandalsJson, "name");
                                mandalsList.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, mandalSpinner, mandalsList);
                            }
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                case 505:
                case 506:
                    if (response != null) {
                        TraceUtils.logE(logTag, "Village list: " + response);
                        JSONObject json = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            // Types 505 and 506 split the same way for villages: permanent or
                            // postal spinner and array.
                            if (requestType == 505) {
                                perminantVillagesJSON = json.optJSONArray("villages");
                                List<String> villagesList = Utils.getStringListFromJson(perminantVillagesJSON, "name");
                                villagesList.add(0, activity.getString(R.string.select_village));
                                Utils.setSpinnerValues(activity, perminantVillageSpinner, villagesList);
                            } else {
                                villagesJson = json.optJSONArray("villages");
                                List<String> villagesList = Utils.getStringListFromJson(villagesJson, "name");
                                villagesList.add(0, activity.getString(R.string.select_village));
                                Utils.setSpinnerValues(activity, villageSpinner, villagesList);
                            }
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                case 507:
                    if (response != null) {
                        TraceUtils.logE(logTag, "District list for adangal: " + response);
                        JSONObject json = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            revenueDistrictsJSON = json.optJSONArray("districtdetails");
                            List<String> districtsList = Utils.getStringListFromJson(revenueDistrictsJSON, "name");
                            districtsList.add(0, activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, adangalDistrictSpinner, districtsList);
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                case 508:
                    if (response != null) {
                        TraceUtils.logE(logTag, "Mandal list: " + response);
                        JSONObject json = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            revenueMandalsJSON = json.optJSONArray("mandals");
                            List<String> mandalsList = Utils.getStringListFromJson(revenueMandalsJSON, "name");
                            mandalsList.add(0, activity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(activity, adangalMandalSpinner, mandalsList);
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                case 509:
                    if (response != null) {
                        TraceUtils.logE(logTag, "village list: " + response);
                        JSONObject json = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            revenueVillagesJSON = json.optJSONArray("villages");
                            List<String> villagesList = Utils.getStringListFromJson(revenueVillagesJSON, "name");
                            villagesList.add(0, activity.getString(R.string.select_village));
                            Utils.setSpinnerValues(activity, adangalVillageSpinner, villagesList);
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                case 510:
                    if (response != null) {
                        TraceUtils.logE(logTag, "Falsi year list for adangal: " + response);
                        JSONObject json = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            // Spinner labels come from docYearDesc, while the requests later send
                            // the docYear field of the same entry.
                            docYearsJSON = json.optJSONArray("docYear");
                            List<String> yearsList = Utils.getStringListFromJson(docYearsJSON, "docYearDesc");
                            yearsList.add(0, activity.getString(R.string.select_fasli_year_adangal));
                            Utils.setSpinnerValues(activity, fasliYearSpinner, yearsList);
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                case 511:
                    if (response != null) {
                        TraceUtils.logE(logTag, "Survey number list for adangal: " + response);
                        JSONObject json = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            surveyNumbersJSON = json.optJSONArray("surveyNumbers");
                            // This overload is used because the survey number array holds plain
                            // strings rather than objects.
                            List<String> surveyNumbersList = Utils.getStringListFromJson(surveyNumbersJSON);
                            surveyNumbersList.add(0, activity.getString(R.string.select_survey_no_adangal));
                            Utils.setSpinnerValues(activity, surveyNumberSpinner, surveyNumbersList);
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                case 8:
                    if (response != null) {
                        TraceUtils.logE(logTag, "Adangal response: " + response);
                        JSONObject json = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            // The record is rendered in a posted message rather than inline; see
                            // showAdangalDetails.
                            new Handler().post(() -> showAdangalDetails(json));
                        } else {
                            activity.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                case 7:
                    if (response != null) {
                        JSONObject charges = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(charges.optString("resCode"))) {
                            showChargeAmounts(charges);
                        } else {
                            activity.showResDescMsg(charges, "resDesc");
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows each charge as the rupee_symbol string, a space and the amount, and their sum as the
     * total. optInt gives 0 for a missing field, so a missing amount adds nothing. Example:
     * serviceAmount 20, userCharges 10, deliveryCharges 35 and challanAmount 0 give a total of 65.
     * submitApplication strips the same prefix to read these numbers back.
     */
    @SuppressLint("SetTextI18n")
    private void showChargeAmounts(JSONObject charges) {
        if (charges != null) {
            int serviceCharge = charges.optInt("serviceAmount");
            int userCharge = charges.optInt("userCharges");
            int deliveryCharge = charges.optInt("deliveryCharges");
            int challanCharge = charges.optInt("challanAmount");
            serviceChargeTV.setText(activity.getString(R.string.rupee_symbol) + " " + serviceCharge);
            challanTV.setText(activity.getString(R.string.rupee_symbol) + " " + challanCharge);
            deliveryChargeTV.setText(activity.getString(R.string.rupee_symbol) + " " + deliveryCharge);
            userChargeTV.setText(activity.getString(R.string.rupee_symbol) + " " + userCharge);
            totalChargeTV.setText(activity.getString(R.string.rupee_symbol) + " " + (serviceCharge + 0 + challanCharge + userCharge + deliveryCharge));
        }
    }

    /**
     * Re-sends the titles each time the fragment becomes visible again, because showing a hidden
     * fragment does not run onActivityCreated again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        TraceUtils.logE("MeesevaAdangal", "onHiddenChanged");
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Runs the cascades for every spinner registered to this fragment. Choosing a parent resets
     * its children to their starting arrays so stale child entries cannot pair with the new
     * parent, then requests the children for the new choice. Lookups read the stored arrays at
     * position minus one; an exception from a lookup is logged and the selection sends no further
     * request.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Every delivery type change refetches charges for the resulting code.
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryTypeCode = getDeliveryTypeCode();
                requestDeliveryType(deliveryTypeCode);
            } else if (parent.getId() == R.id.districtSpinnerAdangal) {
                // A new search district clears mandal, village and survey number and reloads the
                // year list.
                Utils.setSpinnerValues(activity, adangalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, adangalVillageSpinner, getResources().getStringArray(R.array.array_select_village_adangal));
                Utils.setSpinnerValues(activity, surveyNumberSpinner, getResources().getStringArray(R.array.array_select_survey_no_adangal));
                if (revenueDistrictsJSON != null) {
                    activity.getRevenueMandals(Utils.getString((JSONObject) revenueDistrictsJSON.get(position - 1), "id"), this);
                }
                activity.getFalsiYearDetailsAdangal(this);
            } else if (parent.getId() == R.id.mandalSpinnerAdangal) {
                Utils.setSpinnerValues(activity, adangalVillageSpinner, getResources().getStringArray(R.array.array_select_village_adangal));
                Utils.setSpinnerValues(activity, surveyNumberSpinner, getResources().getStringArray(R.array.array_select_survey_no_adangal));
                activity.getFalsiYearDetailsAdangal(this);
                // Villages are requested only for a real mandal, and the district id is re-read
                // from the district spinner's current position.
                if (position > 0) {
                    String districtId = Utils.getString((JSONObject) revenueDistrictsJSON.get(adangalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) revenueMandalsJSON.get(adangalMandalSpinner.getSelectedItemPosition() - 1), "id");
                    activity.getRevenueVillages(districtId, mandalId, this);
                }
            } else if (parent.getId() == R.id.villageSpinnerAdangal) {
                Utils.setSpinnerValues(activity, surveyNumberSpinner, getResources().getStringArray(R.array.array_select_survey_no_adangal));
                activity.getFalsiYearDetailsAdangal(this);
            } else if (parent.getId() == R.id.fasliYearSpinnerAdangal) {
                if (position > 0) {
                    String districtId = Utils.getString((JSONObject) revenueDistrictsJSON.get(adangalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) revenueMandalsJSON.get(adangalMandalSpinner.getSelectedItemPosition() - 1), "id");
                    String villageId = Utils.getString((JSONObject) revenueVillagesJSON.get(adangalVillageSpinner.getSelectedItemPosition() - 1), "id");
                    String year = Utils.getString((JSONObject) docYearsJSON.get(fasliYearSpinner.getSelectedItemPosition() - 1), "docYear");
                    activity.getSurveyNumberDetailsAdangal(districtId, mandalId, villageId, year, this);
                }

            } else if (parent.getId() == R.id.districtSpinnerPerminant) {
                // A new permanent district clears its mandals and villages and unchecks the
                // same-as box, because any postal copy no longer matches.
                Utils.setSpinnerValues(activity, perminantMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                clearSameAsPostal();
                if (position > 0) {
                    String districtId = Utils.getString((JSONObject) perminantDistrictsJSON.get(position - 1), "id");
                    activity.getMeesevaMandalDetails(districtId, 503, this);
                }
            } else if (parent.getId() == R.id.districtSpinner) {
                // While the same-as box is checked the postal lists came from
                // copyPerminantToPostal; skipping the reset and the request keeps that copy when
                // the copied district selection fires this listener.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (position > 0 && !isSameAsPostalChecked()) {
                    String districtId = Utils.getString((JSONObject) perminantDistrictsJSON.get(position - 1), "id");
                    activity.getMeesevaMandalDetails(districtId, 504, this);
                }
            } else if (parent.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(activity, perminantVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                clearSameAsPostal();
                if (position > 0) {
                    String districtId = Utils.getString((JSONObject) perminantDistrictsJSON.get(perminantDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) perminantMandalsJSON.get(perminantMandalSpinner.getSelectedItemPosition() - 1), "id");
                    activity.getMeesevaVillageDetails(districtId, mandalId, 505, this);
                }
            } else if (parent.getId() == R.id.mandalSpinner) {
                // Same guard for the postal mandal: with the box checked the copied village list
                // is kept.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                // The ids are read even when the box is checked, but the village request is sent
                // only when it is not.
                if (position > 0) {
                    String districtId = Utils.getString((JSONObject) perminantDistrictsJSON.get(districtSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) mandalsJson.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
                    if (!isSameAsPostalChecked()) {
                        activity.getMeesevaVillageDetails(districtId, mandalId, 506, this);
                    }
                }
            } else if (parent.getId() == R.id.villageSpinnerPerminant || parent.getId() == R.id.villageSpinner) {
                if (parent.getId() == R.id.villageSpinnerPerminant) {
                    clearSameAsPostal();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Unchecking fires the box's change listener, which unlocks the postal fields; setChecked on a
     * box already unchecked changes nothing and fires no listener.
     */
    private void clearSameAsPostal() {
        sameAsPerminantAddrCheckBox.setChecked(false);
    }

    public boolean isSameAsPostalChecked() {
        return sameAsPerminantAddrCheckBox.isChecked();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        TraceUtils.logE("MeesevaAdangal", "onMultiWindowModeChanged");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        TraceUtils.logE("MeesevaAdangal", "onNothingSelected");
    }

    @Override
    public void onPause() {
        super.onPause();
        TraceUtils.logE("MeesevaAdangal", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        TraceUtils.logE("MeesevaAdangal", "onResume");
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        TraceUtils.logE("MeesevaAdangal", "onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        TraceUtils.logE("MeesevaAdangal", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        TraceUtils.logE("MeesevaAdangal", "onStop");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TraceUtils.logE("MeesevaAdangal", "onViewCreated");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        TraceUtils.logE("MeesevaAdangal", "onViewStateRestored");
    }

    /**
     * Single click handler for every button wired to this fragment, chosen by view id, with the
     * soft keyboard hidden first. Each continue button validates its own section, hides itself and
     * reveals the next one; the pay button revalidates everything before the confirmation dialog.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            if (view.getId() == R.id.okButton) {
                // Dismissing the record table reveals the applicant section.
                okButton.setVisibility(View.GONE);
                userView.setVisibility(View.VISIBLE);
            } else if (view.getId() == R.id.getDetailsButton) {
                if(validateSearchCriteria()) {
                    // Marks the form dirty once a lookup is sent, so back() asks for confirmation
                    // even if the spinners later show their initial text again.
                    isDirty = true;
                    requestAdangalDetails();
                }
            } else if (view.getId() == R.id.et_dob) {
                // The picker opens at today; onDateSet accepts only a date at least one whole day
                // earlier.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                        this, mYear, mMonth, mDay);
                datePickerDialog.show();
            } else if (view.getId() == R.id.userContinueButton) {
                if (!validateApplicantDetails()) {
                    return;
                }
                userContinueButton.setVisibility(View.GONE);
                perminantAddressView.setVisibility(View.VISIBLE);
            } else if (view.getId() == R.id.infoDocumentListIV) {
                activity.showDocumentListDialog(documentListJson);
            } else if (view.getId() == R.id.addressContinueButton) {
                // The two address continue buttons share one id, so the tag decides which section
                // is validated.
                if (!addressTypePerminant.equalsIgnoreCase((String) view.getTag())) {
                    if (!validatePostalAddress()) {
                        return;
                    }
                    postalContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                } else {
                    if (!validatePerminantAddress()) {
                        return;
                    }
                    perminantContinueButton.setVisibility(View.GONE);
                    // Constants.showPostalAddress decides whether the postal section is offered;
                    // when it is not, courier is forced off and hidden, so validatePostalAddress
                    // passes and submitApplication fills the postal fields from the permanent
                    // address.
                    if (Constants.showPostalAddress) {
                        postalAddressViewLayout.setVisibility(View.VISIBLE);
                        addressDetailsLayout.setVisibility(View.VISIBLE);
                        showPostalAddressFields();
                    } else {
                        courierCheckBox.setChecked(false);
                        courierCheckBox.setVisibility(View.GONE);
                    }
                }
            } else if (view.getId() == R.id.continueSubmitTV) {
                // The confirmation dialog is closed first, then the payment body is built and
                // handed on.
                activity.closeDialog(confirmDetailsDialog);
                submitApplication();
            } else if (view.getId() == R.id.proceedToPayButton) {
                // Every section is validated again in page order, because fields above may have
                // been edited after their continue button was pressed; the first failure shows its
                // message and stops.
                if (!validateSearchCriteria()) {
                    return;
                }
                if (!validateApplicantDetails()) {
                    return;
                }
                if (!validatePerminantAddress()) {
                    return;
                }
                if (!validatePostalAddress()) {
                    return;
                }
                if (!validateDeliveryType()) {
                    return;
                }
                showConfirmationDialog();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows the postal section with its same-as box and continue button; the continue button is
     * hidden again when payment is already visible, as happens after courier was first turned off
     * and then on.
     */
    private void showPostalAddressFields() {
        postalAddressView.setVisibility(View.VISIBLE);
        sameAsPerminantAddrCheckBox.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);

        // Payment section already shown, no need to continue again
        if (paymentDetailsView.getVisibility() == View.VISIBLE) {
            postalContinueButton.setVisibility(View.GONE);
        }
    }

    private void setApplicationNumber(String applicationNumber) {
        applicationNumberInput.setText(applicationNumber);
    }

    /**
     * Assembles the payment body from the current form: top-level fields, a Profile object with
     * applicant and address details, a Charge object read back from the displayed amounts, and a
     * Document object with the searched record's ids. Each id comes from a stored array at spinner
     * position minus one, so validation must have passed first. Any exception is logged and
     * nothing is launched.
     */
    private void submitApplication() {
        JSONObject adangalJSON = new JSONObject();
        // Recomputed here rather than read from the field, so the code matches the courier box and
        // delivery spinner at the moment of submission.
        String deliveryTypeCode = getDeliveryTypeCode();
        try {
            adangalJSON.put("tid", "" + System.currentTimeMillis());
            adangalJSON.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            adangalJSON.put("Channel", "ANDROID");
            adangalJSON.put("Service", "ADANGAL");
            adangalJSON.put("DocumentRefNumbers", applicationNumberInput.getText().toString());
            adangalJSON.put("ApplicationNo", applicationNumberInput.getText().toString());
            adangalJSON.put("ApplicantName", applicantNameInput.getText().toString());
            adangalJSON.put("DeliveryType", deliveryTypeCode);
            adangalJSON.put("StateId", "02");
            // Position 1 is Yes in the crop options; any other position sends N.
            if (withCropSpinner.getSelectedItemPosition() == 1) {
                adangalJSON.put("CropFlag", "Y");
            } else {
                adangalJSON.put("CropFlag", "N");
            }

            JSONObject profileJSON = new JSONObject();
            profileJSON.put("FatherName", fatherNameInput.getText().toString());
            profileJSON.put("DateOfBirth", dobInput.getText().toString());
            profileJSON.put("EmailID", emailInput.getText().toString());
            profileJSON.put("PhoneNo", mobileNumberInput.getText().toString());
            profileJSON.put("AadhaarNo", aadhaarInput.getText().toString());

            profileJSON.put("PermanentDoorNo", perminantDoorNumberInput.getText().toString());
            profileJSON.put("PermanentLocality", perminantLocalityInput.getText().toString());
            profileJSON.put("PermanentPincode", perminantPinCodeInput.getText().toString());

            JSONObject perminantDistrictJSON = perminantDistrictsJSON.getJSONObject(perminantDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject perminantMandalJSON = perminantMandalsJSON.getJSONObject(perminantMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject perminantVillageJSON = perminantVillagesJSON.getJSONObject(perminantVillageSpinner.getSelectedItemPosition() - 1);
            TraceUtils.logE(logTag, "Selected Perminant JSONS: District: " + perminantDistrictJSON + "\nMandal: " + perminantMandalJSON + "\nVillage: " + perminantVillageJSON);
            adangalJSON.put("ApplicantDistrict", Utils.getString(perminantDistrictJSON, "id"));
            adangalJSON.put("ApplicantMandal", Utils.getString(perminantMandalJSON, "id"));
            adangalJSON.put("ApplicantVillage", Utils.getString(perminantVillageJSON, "id"));
            profileJSON.put("Perstate", "02");
            profileJSON.put("PostalState", "02");
            profileJSON.put("RationCardNo", rationCardInput.getText().toString());
            // Any choice other than the male button, including no choice at all, sends Female.
            if (genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton) {
                profileJSON.put("Gender", "Male");
            } else {
                profileJSON.put("Gender", "Female");
            }

            // AddressFlag is Y only when courier is on and the same-as box is checked. With
            // courier off the postal fields are still filled, from the permanent address, under
            // flag N; with courier on and the box unchecked they come from the postal inputs.
            if (!courierCheckBox.isChecked() || !sameAsPerminantAddrCheckBox.isChecked()) {
                adangalJSON.put("AddressFlag", "N");
                JSONObject postalDistrictJSON;
                JSONObject postalMandalJSON;
                JSONObject postalVillageJSON;
                if (courierCheckBox.isChecked()) {
                    // Postal districts index perminantDistrictsJSON, which both district spinners
                    // share, while mandals and villages come from the postal arrays.
                    postalDistrictJSON = perminantDistrictsJSON.getJSONObject(districtSpinner.getSelectedItemPosition() - 1);
                    postalMandalJSON = mandalsJson.getJSONObject(mandalSpinner.getSelectedItemPosition() - 1);
                    postalVillageJSON = villagesJson.getJSONObject(villageSpinner.getSelectedItemPosition() - 1);


                    profileJSON.put("PostalDoorNo", postalDoorNumberInput.getText().toString());
                    profileJSON.put("PostalLocality", localityInput.getText().toString());
                    profileJSON.put("PostalPincode", pinCodeInput.getText().toString());
                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + postalDistrictJSON + "\nMandal: " + postalMandalJSON + "\nVillage: " + postalVillageJSON);
                    profileJSON.put("PostalDistrict", Utils.getString(postalDistrictJSON, "id"));
                    profileJSON.put("PostalMandal", Utils.getString(postalMandalJSON, "id"));
                    profileJSON.put("PostalVillage", Utils.getString(postalVillageJSON, "id"));
                } else {
                    postalDistrictJSON = perminantDistrictsJSON.getJSONObject(perminantDistrictSpinner.getSelectedItemPosition() - 1);
                    postalMandalJSON = perminantMandalsJSON.getJSONObject(perminantMandalSpinner.getSelectedItemPosition() - 1);
                    postalVillageJSON = perminantVillagesJSON.getJSONObject(perminantVillageSpinner.getSelectedItemPosition() - 1);


                    profileJSON.put("PostalDoorNo", perminantDoorNumberInput.getText().toString());
                    profileJSON.put("PostalLocality", perminantLocalityInput.getText().toString());
                    profileJSON.put("PostalPincode", perminantPinCodeInput.getText().toString());
                    profileJSON.put("PostalDistrict", Utils.getString(postalDistrictJSON, "id"));
                    profileJSON.put("PostalMandal", Utils.getString(postalMandalJSON, "id"));
                    profileJSON.put("PostalVillage", Utils.getString(postalVillageJSON, "id"));
                }

            } else {
                adangalJSON.put("AddressFlag", "Y");
                profileJSON.put("PostalDoorNo", perminantDoorNumberInput.getText().toString());
                profileJSON.put("PostalLocality", perminantLocalityInput.getText().toString());
                profileJSON.put("PostalPincode", perminantPinCodeInput.getText().toString());

                JSONObject perminantDistrict = perminantDistrictsJSON.getJSONObject(perminantDistrictSpinner.getSelectedItemPosition() - 1);
                JSONObject perminantMandal = perminantMandalsJSON.getJSONObject(perminantMandalSpinner.getSelectedItemPosition() - 1);
                JSONObject perminantVillage = perminantVillagesJSON.getJSONObject(perminantVillageSpinner.getSelectedItemPosition() - 1);
                TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + perminantDistrict + "\nMandal: " + perminantMandal + "\nVillage: " + perminantVillage);
                profileJSON.put("PostalDistrict", Utils.getString(perminantDistrict, "id"));
                profileJSON.put("PostalMandal", Utils.getString(perminantMandal, "id"));
                profileJSON.put("PostalVillage", Utils.getString(perminantVillage, "id"));
            }

            JSONObject chargesJSON = new JSONObject();
            // Same prefix showChargeAmounts writes; removing it leaves only the number, so the
            // prefix followed by 65 becomes 65.
            String number = activity.getString(R.string.rupee_symbol) + " ";

            chargesJSON.put("ServiceCharge", serviceChargeTV.getText().toString().replaceAll(number, ""));
            chargesJSON.put("UserCharge", userChargeTV.getText().toString().replaceAll(number, ""));
            chargesJSON.put("PostalCharge", deliveryChargeTV.getText().toString().replaceAll(number, ""));
            chargesJSON.put("TotalAmount", totalChargeTV.getText().toString().replaceAll(number, ""));


            JSONObject documentJSON = new JSONObject();
            // Document ids come from the search section's arrays, independent of the applicant's
            // addresses.
            JSONObject adangalDistrict = revenueDistrictsJSON.getJSONObject(adangalDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject adangalMandal = revenueMandalsJSON.getJSONObject(adangalMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject adangalVillage = revenueVillagesJSON.getJSONObject(adangalVillageSpinner.getSelectedItemPosition() - 1);
            JSONObject adangalYear = docYearsJSON.getJSONObject(fasliYearSpinner.getSelectedItemPosition() - 1);
            String surveyNumber = surveyNumbersJSON.getString(surveyNumberSpinner.getSelectedItemPosition() - 1);
            TraceUtils.logE(logTag, "Selected Adangal DOC JSONS: District: " + adangalDistrict + "\nMandal: " + adangalMandal + "\nVillage: " + adangalVillage);
            documentJSON.put("DocDistrictId", Utils.getString(adangalDistrict, "id"));
            documentJSON.put("DocMandalId", Utils.getString(adangalMandal, "id"));
            documentJSON.put("DocVillageId", Utils.getString(adangalVillage, "id"));
            documentJSON.put("DocYear", Utils.getString(adangalYear, "docYear"));
            documentJSON.put("DocSurveyNo", surveyNumber);
            documentJSON.put("DocApplicationform", "");

            adangalJSON.put("Profile", profileJSON);
            adangalJSON.put("Charge", chargesJSON);
            adangalJSON.put("Document", documentJSON);

            TraceUtils.logE(logTag, "Complete Json for Adangal Transaction number: \n" + adangalJSON.toString());

            // The amount to pay is the same stripped total placed under TotalAmount.
            String amount = totalChargeTV.getText().toString().replaceAll(number, "");
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amount);
            paymentValues.setBodyJson(adangalJSON.toString());
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberInput.getText().toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setActionId("18");
            activity.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Passes once a charges reply has filled the total; before any successful reply to request
     * type 7 the total text is empty and the user is prompted to pick a delivery type.
     */
    private boolean validateDeliveryType() {
        if (TextUtils.isEmpty(totalChargeTV.getText())) {
            activity.showToast(activity, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Without courier no postal address is needed and the method passes at once.
     */
    private boolean validatePostalAddress() {
        if (!courierCheckBox.isChecked()) {
            return true;
        }
        // With courier on, a delivery type past the prompt is required before anything else.
        if (deliveryTypeSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_delivery_type));
            return false;
        }
        // With the same-as box checked the copied fields are not checked again here.
        if (sameAsPerminantAddrCheckBox.isChecked()) {
            return true;
        }
        // Otherwise the spinners, then door number, locality and pin are checked in page order,
        // stopping at the first failure; spinner problems show a toast, text problems mark and
        // focus the field.
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (mandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }
        if (villageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_e_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(postalDoorNumberInput.getText().toString().trim())) {
            postalDoorNumberInput.setError(activity.getString(R.string.p_e_door_number));
            postalDoorNumberInput.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(postalDoorNumberInput.getText().toString().trim())) {
            postalDoorNumberInput.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNumberInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(localityInput.getText().toString().trim())) {
            localityInput.setError(activity.getString(R.string.p_e_landmark_locality));
            localityInput.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(localityInput.getText().toString().trim())) {
            localityInput.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            localityInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(pinCodeInput.getText().toString().trim())) {
            pinCodeInput.setError(activity.getString(R.string.p_e_pin_code));
            pinCodeInput.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(pinCodeInput.getText().toString().trim())) {
            pinCodeInput.setError(activity.getString(R.string.p_e_valid_pin_code));
            pinCodeInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Always applied: three spinners past their prompt, then a door number with at least one
     * digit, a locality passing Utils.isHavingAtleaseOneChar and a pin passing Utils.isPINValid.
     * Values are trimmed first, so a field holding only spaces counts as empty.
     */
    private boolean validatePerminantAddress() {
        if (perminantDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (perminantMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }
        if (perminantVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
            return false;
        }
        if (TextUtils.isEmpty(perminantDoorNumberInput.getText().toString().trim())) {
            perminantDoorNumberInput.setError(activity.getString(R.string.p_e_door_number));
            perminantDoorNumberInput.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(perminantDoorNumberInput.getText().toString().trim())) {
            perminantDoorNumberInput.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            perminantDoorNumberInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(perminantLocalityInput.getText().toString().trim())) {
            perminantLocalityInput.setError(activity.getString(R.string.p_e_landmark_locality));
            perminantLocalityInput.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(perminantLocalityInput.getText().toString().trim())) {
            perminantLocalityInput.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            perminantLocalityInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(perminantPinCodeInput.getText().toString().trim())) {
            perminantPinCodeInput.setError(activity.getString(R.string.p_e_pin_code));
            perminantPinCodeInput.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(perminantPinCodeInput.getText().toString().trim())) {
            perminantPinCodeInput.setError(activity.getString(R.string.p_e_valid_pin_code));
            perminantPinCodeInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Requires every search spinner, crop choice included, to be past position 0; this guards the
     * position-minus-one lookups in requestAdangalDetails and submitApplication.
     */
    private boolean validateSearchCriteria() {
        if (adangalDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (adangalMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }
        if (adangalVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
            return false;
        }
        if (fasliYearSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_fasli_year));
            return false;
        }
        if (surveyNumberSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_survey_number));
            return false;
        }
        if (withCropSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_crop_selection));
            return false;
        }

        return true;
    }

    /**
     * Checks the aadhaar field through Utils.isValidAadhaar, returning false without a message of
     * its own, then name, father name, mobile number and email in that order; the first failure
     * marks or announces its field and stops.
     */
    private boolean validateApplicantDetails() {
        if (!Utils.isValidAadhaar(activity, aadhaarInput, false)) {
            return false;
        }

        if (TextUtils.isEmpty(applicantNameInput.getText().toString().trim())) {
            applicantNameInput.setError(activity.getString(R.string.p_e_applicant_name));
            applicantNameInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(fatherNameInput.getText().toString().trim())) {
            fatherNameInput.setError(activity.getString(R.string.p_e_father_mother_guardian_name));
            fatherNameInput.requestFocus();
            return false;
        }

        if (!Utils.isMobileNumberValid(mobileNumberInput.getText().toString().trim())) {
            mobileNumberInput.setError(activity.getString(R.string.p_e_mobile_number));
            mobileNumberInput.requestFocus();
            return false;
        }

        if (!Utils.isEmailAddressValid(emailInput.getText().toString())) {
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            emailInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds day/month/year from the picker values (the month arrives zero-based, hence the +1)
     * and compares it with today passed through the same format, which drops the time of day.
     * Example: 5 March 2000 arrives as i=2000, i1=2, i2=5 and becomes 5/3/2000.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        String selectedDate = i2 + "/" + (i1 + 1) + "/" + i;
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {
            Date date1 = dateFormat.parse(date);
            Date date2 = dateFormat.parse(selectedDate);
            printDifference(date2, date1, selectedDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Counts whole days between the two dates by integer division of the millisecond gap by
     * 86,400,000. A positive count writes the date into the field, so today or any later date is
     * refused with a toast. Example: yesterday gives 86,400,000 / 86,400,000 = 1 and is accepted.
     */
    public void printDifference(Date startDate, Date endDate, String value) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;

        if (elapsedDays > 0) {
            dobInput.setText(value);
        } else {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }

    }

    /**
     * Collects the six search spinners in a fixed order and returns the text the inherited
     * getCurrentText builds from them; the snapshot and every later comparison use this same
     * order.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();

        viewList.add(adangalDistrictSpinner);
        viewList.add(adangalMandalSpinner);
        viewList.add(adangalVillageSpinner);
        viewList.add(fasliYearSpinner);
        viewList.add(surveyNumberSpinner);
        viewList.add(withCropSpinner);

        return getCurrentText(viewList);
    }

    /**
     * Asks for confirmation only when the form is dirty and returns the result of that prompt;
     * otherwise returns false without prompting.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Dirty when the current spinner text differs from the snapshot, ignoring case, or when the
     * inherited flag was set by a details search. If reading the spinners throws, the form is
     * reported as clean.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialFormData.equalsIgnoreCase(modifiedData) || this.isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Kept in a field so onClick can close this dialog before submitting; the dialog gets this
     * fragment as its parent.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");

    }

    /**
     * The lambda captures the field itself so onPinEditorAction can tell which pin field fired.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> onPinEditorAction(editText, textView, actionId, keyEvent));
    }

    /**
     * Applies the index picked in the search dialog; when the position changes, the spinner fires
     * onItemSelected and the normal cascade runs.
     */
    @Override
    public void selectedPosition(Integer selectedPos, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedPos);
        if (spinner != null) {
            spinner.setSelection(selectedPos);
        }
    }
}
