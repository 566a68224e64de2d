/*
 * Runs a staged form that collects a child's birth details, the informant's details, an optional
 * courier address and document uploads, then packages them with server-quoted charges into a
 * payment request. Each section's continue button validates that section and reveals the next one,
 * and the pay button revalidates every section before going on. Lookup lists and charges arrive
 * asynchronously through onFinish, keyed by the action id given to each request, and are kept in
 * JSONArray fields. Every spinner holds a prompt at position 0, so a selected position p reads
 * array element p - 1. Search dialogs report a pick through selectedPosition, which copies the
 * chosen text into a read-only field.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.GOTServicesApplication;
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
import com.galbevel.gotservices.dialogfragments.MessageDialog;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, spinner-selection, date-set and search-result listener, so every
 * UI event for the form comes through one instance. HTTP tasks are created with this as their
 * listener, so results come back to onFinish and onError with the action id that was passed to
 * userRequest.
 */
public class NonAvailabilityCDMABirth extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {
    private final String logTag = NonAvailabilityCDMABirth.class.getName();
    /**
     * Host activity, cast in onAttach; requests, dialogs, toasts and string lookups all go through
     * it.
     */
    private TAppFolio app;
    private View rootView;
    /**
     * printChargeView only ever gets a label, while challanChargeView shows the print charge
     * amount; submitApplication reads amounts back out of these views.
     */
    private TextView titleView, userChargeView, postalChargeView, serviceChargeView, challanChargeView, totalChargeView, printChargeView;
    private View paymentView, informantView, postalAddressView, postalAddressLayout, uploadProofsView;
    /**
     * Set to this in onCreateView and handed to search dialogs so picks return to
     * selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private Parent.OnFragmentInteractionListener interactionListener;
    private LinearLayout courierLayout;
    private TextView courierNoteView;
    private ConfirmDetailsDialog confirmDialog;
    private RadioGroup courierRadioGroup, addressRadioGroup;
    private RadioButton courierYesRadio, sameAsPermanentRadio, noSameAddressRadio;
    /**
     * Starts at "01" and is overwritten before each charge request made from the courier, address
     * and delivery-type paths; submitApplication does not read it and works out its own delivery
     * type.
     */
    private String deliveryCode = "01";
    /**
     * Raw server lists behind the spinners; each stays null until its onFinish case succeeds, and
     * a spinner position p reads element p - 1 because position 0 is the prompt.
     */
    private JSONArray relationArray, placeOfBirthArray, locationArray, districtArray, relationDetailArray,
            regUnitArray, villagesArray, deliveryTypeArray, mandalArray;
    private APIDao apiDao;
    private EditText childFirstNameText, childSurnameText, fatherNameText, fatherSurnameText, motherNameText, motherSurnameText, dobText, placeOfBirthText,
            relationshipText, hospitalNameText, hospitalAddress1Text, hospitalAddress2Text, hospitalAddress3Text,
            districtInputText, locationInputText, regUnitIdInputText, doorNumberText, localityText, postalPinCodeText,
            informantNameText, aadhaarText, mobileText, emailText, relationTypeText, relationNameText, informantAddress1Text, informantAddress2Text,
            informantAddress3Text, informantPinCodeText, purposeText, copiesText;
    private Spinner relationSpinner, placeOfBirthSpinner, districtSpinner, locationSpinner, regUnitSpinner,
            informantRelationSpinner, postalDistrictSpinner, postalMandalSpinner, postalVillageSpinner;
    private Button cdmaContinueButton, informantContinueButton, addressContinueButton, uploadContinueButton;
    /**
     * serviceCode comes from the "serviceId" string argument and is sent as serviceType in charge
     * requests; applicationNumber stays null until a successful response sets it through
     * setApplicationNumber.
     */
    private String serviceCode = "", applicationNumber, serviceTitle, deptTitle;
    /**
     * Sent as the Service value in charge and submit requests and as the payment description.
     */
    private final String cdmaServiceName = "CDMA_BIRTH_NA";
    /**
     * Read from the "serviceID" int argument (note the different key and case from serviceCode);
     * it also prefixes the PIN validation cache key.
     */
    private int serviceIdNumber;
    /**
     * documentJson holds the response stored in case 501 and also feeds the document list dialog;
     * chargesJson holds the last successful charge response.
     */
    private JSONObject documentJson, chargesJson;
    /**
     * Created on the first failed PIN check and reused afterwards, so later failures show the
     * message from that first response.
     */
    private MessageDialog messageDialog;
    /**
     * Set only by the PIN validator response; validatePostalAddress rejects a courier address
     * while this is false.
     */
    private boolean isPostalPinValid = false;

    // The view's tag holds the id of the spinner whose items are searched
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // A view without an Integer tag makes this cast or unboxing throw, which the catch
                // below logs, so the tap does nothing.
                int spinnerId = (Integer) view.getTag();
                Spinner spinner = (Spinner) rootView.findViewById(spinnerId);
                if (spinner != null) {
                    // Position 0 is the prompt entry, reused as the search dialog's title; the
                    // adapter's string items are turned into a JSONArray for the search list.
                    Object object = spinner.getItemAtPosition(0);
                    if (object != null) {
                        app.launchSearch(object.toString(),
                                Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()),
                                spinnerCallback, spinner);
                    }
                }
            } catch (Exception ex) {
                TraceUtils.logException(ex);
            }
        }
    };

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts require the host to be a TAppFolio that also implements
        // OnFragmentInteractionListener; any other host throws ClassCastException at attach.
        app = (TAppFolio) context;
        interactionListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, including when the cached view is returned, so
        // strings resolved later follow the language index stored in APIDao.
        String[] locales = app.getResources()
                .getStringArray(R.array.lang_locale);
        Utils.setLocale(app, locales[APIDao.getInstance(app).getLocaleIndex()]);
        spinnerCallback = this;
        // Returning the view inflated earlier keeps the entered data and skips rebinding listeners
        // and firing the initial requests again.
        if (null != rootView) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_mee_seva_cdma_non_availability_birth, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(app);

        // Without arguments serviceIdNumber stays 0 and serviceCode stays "", and both still go
        // into later requests.
        if (getArguments() != null) {
            serviceIdNumber = getArguments().getInt("serviceID", 0);
            serviceCode = getArguments().getString("serviceId");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        app.createPrequisitesAndDescriptionLayout(rootView, this, serviceIdNumber, serviceTitle, true);
        View noteView = rootView.findViewById(R.id.noteView);
        TextView tvNote = noteView.findViewById(R.id.tvNote);
        // The note string is parsed as HTML so its markup shows as formatting.
        tvNote.setText(Html.fromHtml(this.app.getString(R.string.non_availability_birth_cert_note)));

        View birthDeatilView = rootView.findViewById(R.id.birthDeathDeatilView);
        informantView = rootView.findViewById(R.id.informantDetailsView);
        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentView = rootView.findViewById(R.id.paymentDetailsView);

        childFirstNameText = birthDeatilView.findViewById(R.id.cdmaNameET);
        childSurnameText = birthDeatilView.findViewById(R.id.cdmaSurNameET);
        fatherNameText = birthDeatilView.findViewById(R.id.cdmaFatherNameET);
        fatherSurnameText = birthDeatilView.findViewById(R.id.cdmaFatherSurNameET);
        motherNameText = birthDeatilView.findViewById(R.id.cdmaMotherNameET);
        motherSurnameText = birthDeatilView.findViewById(R.id.cdmaMotherSurNameET);
        // The relationship, date, place, district, location and registration-unit fields are
        // filled by pickers rather than typing, so their clicks are routed to onClick.
        relationshipText = birthDeatilView.findViewById(R.id.relationshipWithChildET);
        relationshipText.setOnClickListener(this);
        dobText = birthDeatilView.findViewById(R.id.dobET);
        dobText.setOnClickListener(this);
        placeOfBirthText = birthDeatilView.findViewById(R.id.placeOfBirthET);
        placeOfBirthText.setOnClickListener(this);
        hospitalNameText = birthDeatilView.findViewById(R.id.cdmaHospitalResidenceOthersNameET);
        hospitalAddress1Text = birthDeatilView.findViewById(R.id.cdmaHospitalResidenceOthersAdd1ET);
        hospitalAddress2Text = birthDeatilView.findViewById(R.id.cdmaHospitalResidenceOthersAdd2ET);
        hospitalAddress3Text = birthDeatilView.findViewById(R.id.cdmaHospitalResidenceOthersAdd3ET);
        districtInputText = birthDeatilView.findViewById(R.id.districtsTypeChangeET);
        districtInputText.setOnClickListener(this);
        locationInputText = birthDeatilView.findViewById(R.id.cdmaLocationET);
        locationInputText.setOnClickListener(this);
        regUnitIdInputText = birthDeatilView.findViewById(R.id.regUnitIdET);
        regUnitIdInputText.setOnClickListener(this);
        placeOfBirthSpinner = birthDeatilView.findViewById(R.id.placeOfBirthSpinner);
        relationSpinner = birthDeatilView.findViewById(R.id.relationshipWithChildSpinner);
        districtSpinner = birthDeatilView.findViewById(R.id.districtsSpinner);
        locationSpinner = birthDeatilView.findViewById(R.id.locationsSpinner);
        regUnitSpinner = birthDeatilView.findViewById(R.id.regUnitIdsSpinner);
        cdmaContinueButton = birthDeatilView.findViewById(R.id.cdmaBirthContinueButton);
        cdmaContinueButton.setOnClickListener(this);

        informantNameText = informantView.findViewById(R.id.informantNameET);
        aadhaarText = informantView.findViewById(R.id.aadhaarNumberET);
        informantRelationSpinner = informantView.findViewById(R.id.relationShipSpinner);
        mobileText = informantView.findViewById(R.id.mobileNoET);
        emailText = informantView.findViewById(R.id.emailET);
        relationTypeText = informantView.findViewById(R.id.relationTypeChangeET);
        relationTypeText.setOnClickListener(this);
        relationNameText = informantView.findViewById(R.id.relationShipNameET);
        informantAddress1Text = informantView.findViewById(R.id.informantAddress1ET);
        informantAddress2Text = informantView.findViewById(R.id.informantAddress2ET);
        informantAddress3Text = informantView.findViewById(R.id.informantAddress3ET);
        informantPinCodeText = informantView.findViewById(R.id.informantPincodeET);
        purposeText = informantView.findViewById(R.id.certificatePurposeET);
        copiesText = informantView.findViewById(R.id.noOfCopiesET);
        // Edits to the copies field trigger a fresh charge quote, because the server prices by
        // number of copies.
        copiesText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field with setText("") re-enters this watcher with empty text,
                // which this guard ignores, so the clear does not loop.
                if (!TextUtils.isEmpty(copiesText.getText().toString().trim())) {
                    // For example "2a" is cleared here, while "03" passes and parses to 3.
                    if (!TextUtils.isDigitsOnly(copiesText.getText().toString().trim())) {
                        copiesText.setText("");
                    } else {
                        // isDigitsOnly has already passed, but a very long digit string can still
                        // overflow int, so such a value is cleared like non-digit input.
                        int copies;
                        try {
                            copies = Integer.parseInt(copiesText.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            copiesText.setText("");
                            return;
                        }
                        // A count of 0 is cleared rather than quoted, so the smallest value sent
                        // is 1.
                        if (copies == 0) {
                            copiesText.setText("");
                        } else {
                            // The quote uses the current courier choice; a typed "3" with courier
                            // selected sends the value at deliveryTypeArray index 1 and noofcopies
                            // "3".
                            String deliveryType = getDeliveryType();
                            requestChargesDetails(deliveryType);
                        }
                    }
                }
            }
        });
        informantContinueButton = informantView.findViewById(R.id.informantDetailsContinueButton);
        informantContinueButton.setOnClickListener(this);

        doorNumberText = postalAddressView.findViewById(R.id.doorNumET);
        postalPinCodeText = postalAddressView.findViewById(R.id.pinET);
        postalPinCodeText.setTag("postal");
        // Editing the courier PIN checks it with the server once it reaches six characters.
        postalPinCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        // Only an exact length of 6 triggers validatePincode; for example "50000"
                        // clears the icon and "500001" sends a request, while empty text changes
                        // nothing.
                        if (s.toString().length() == 6) {
                            validatePincode(s.toString());
                        } else {
                            // Removes the tick or warning icon from an earlier check once the PIN
                            // length changes away from six.
                            postalPinCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        localityText = postalAddressView.findViewById(R.id.localityET);
        titleView = postalAddressView.findViewById(R.id.titleTV);
        courierLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        TextView tvCourierSameAddress = postalAddressView.findViewById(R.id.tvCourierIsSameAddress);
        tvCourierSameAddress.setText(app.getString(R.string.courier_address_same_as_informant));
        courierRadioGroup = (RadioGroup) postalAddressView.findViewById(R.id.radioGroupCourier);
        addressRadioGroup = (RadioGroup) postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);
        courierYesRadio = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        // Switching courier yes/no shows or hides the courier address block and requests a new
        // quote.
        courierRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> onCourierOptionChanged(radioGroup, i));
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        // The "postal" tags only appear in onItemSelected's log line; branching there uses the
        // view ids.
        postalDistrictSpinner.setTag("postal");
        postalDistrictSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
        postalMandalSpinner.setTag("postal");
        postalMandalSpinner.setOnItemSelectedListener(this);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);
        // Any selection here requests a quote through onItemSelected; the code read comes from the
        // courier radio group, not from this spinner's item.
        Spinner deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);
        addressContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);

        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        noSameAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        // The same-address radios and their label stay hidden on this screen; the address group is
        // changed only by selectNoSameAddress after a failed PIN check.
        sameAsPermanentRadio.setVisibility(View.GONE);
        noSameAddressRadio.setVisibility(View.GONE);
        tvCourierSameAddress.setVisibility(View.GONE);
        addressContinueButton.setTag("postal");
        addressContinueButton.setOnClickListener(this);

        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);

        ImageView infoDocumentView = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        infoDocumentView.setOnClickListener(this);
        LinearLayout uploadProofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        // uploadKeyLabels is a static map on the application class, so clearing it drops any
        // entries left by another screen; the four keys put here become fields of the submit
        // request.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("rationcard", new UploadFile("rationcard", this.app.getString(R.string.residence_proof), R.string.residence_proof));
        GOTServicesApplication.uploadKeyLabels.put("schoolbonafidecert", new UploadFile("schoolbonafidecert", this.app.getString(R.string.school_bonafide), R.string.school_bonafide));
        GOTServicesApplication.uploadKeyLabels.put("secondaryschoolcert", new UploadFile("secondaryschoolcert", this.app.getString(R.string.ssc), R.string.ssc));
        GOTServicesApplication.uploadKeyLabels.put("notarizedcert", new UploadFile("notarizedcert", this.app.getString(R.string.uploadNotarizedAffidavitProof), R.string.uploadNotarizedAffidavitProof));
        // populateUploadLayout, from Parent, builds the upload rows into this layout after the map
        // has been filled.
        populateUploadLayout(uploadProofsLayout);

        // The challanChargesTV view only gets the print-charges label, while challanTV receives
        // the print charge amount in updateChargeViews.
        printChargeView = paymentView.findViewById(R.id.challanChargesTV);
        serviceChargeView = paymentView.findViewById(R.id.serviceChargeTV);
        postalChargeView = paymentView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentView.findViewById(R.id.userChargeTV);
        challanChargeView = paymentView.findViewById(R.id.challanTV);
        Button proceedToPayButton = paymentView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Prefills contact fields from stored profile values, defaulting to "" when nothing is
        // stored.
        mobileText.setText(apiDao.getString("userMobileNumber", ""));
        emailText.setText(apiDao.getString("email", ""));
        childFirstNameText.setText(apiDao.getString("firstname", ""));
        aadhaarText.setText(apiDao.getString("aadhar", ""));

        // Both requests start as soon as the view is built, so the application number and the
        // district list can arrive before the user reaches the sections that need them.
        app.getApplicationNumberDetails(144, cdmaServiceName, true, this);
        app.getMeesevaDistrictDetailsForCdmaBirthNA(this);

        // Loads relation, place-of-birth, location and delivery-type lists; results land in
        // onFinish case 100.
        requestBirthDetails();
        return rootView;
    }

    @Override
    public boolean back() {
        // Asks for confirmation only when isDirty reports entered data; otherwise false is
        // returned.
        if (NonAvailabilityCDMABirth.this.isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Fetches the initial lookup lists under action header 182 and reports them with action id
     * 100.
     */
    private void requestBirthDetails() {
        String DOMAIN = Utils.getPropertyValue(app, "domain");
        HTTPPostTask postTask = new HTTPPostTask(app, this);
        postTask.setSignatureEnable(true);
        // Cache type 1 with a fixed key lets the task reuse a stored response for these lists.
        postTask.setCacheType(1);
        postTask.setCacheParam("meeseva_NA_Birth_CDMA_182");

        Item headerItem = APIConstants.getReqHeaders(app);
        headerItem.setAttribute("Service", "MESEVA");
        headerItem.setAttribute("Action", "182");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(headerItem);

        TraceUtils.logE("TAppFolio", "Request Headers: " + headerItem);
        postTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            // tid is the current epoch milliseconds as a string, so each request carries a new
            // value.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        String reqBody = jsonObject.toString();
        postTask.userRequest(app.getString(R.string.please_wait), 100, DOMAIN, reqBody);
    }

    /**
     * Fetches registration units for one district and location pair, reported with action id 101.
     */
    private void requestLocationDetails(String districtID, String locationID) {
        String DOMAIN = Utils.getPropertyValue(app, "domain");
        HTTPPostTask postTask = new HTTPPostTask(app, this);
        postTask.setSignatureEnable(true);
        postTask.setCacheType(1);
        // The key includes both ids, so each pair is cached separately; district "7" with location
        // "3" gives "meeseva_NA_Birth_CDMA_183_7_3".
        postTask.setCacheParam("meeseva_NA_Birth_CDMA_183_" + districtID + "_" + locationID);

        Item headerItem = APIConstants.getReqHeaders(app);
        headerItem.setAttribute("Service", "MESEVA");
        headerItem.setAttribute("Action", "183");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(headerItem);

        TraceUtils.logE("TAppFolio", "Request Headers: " + headerItem);
        postTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("districtid", districtID);
            jsonObject.put("locationid", locationID);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        String reqBody = jsonObject.toString();
        postTask.userRequest(app.getString(R.string.please_wait), 101, DOMAIN, reqBody);
    }

    /**
     * Requests a charge quote for the given delivery type; unlike the lookup requests it sets no
     * cache, and its result comes back as action id 7.
     */
    private void requestChargesDetails(String deliveryType) {
        String DOMAIN = Utils.getPropertyValue(app, "domain");
        HTTPPostTask postTask = new HTTPPostTask(app, this);
        postTask.setSignatureEnable(true);

        Item headerItem = APIConstants.getReqHeaders(app);
        headerItem.setAttribute("Service", "meseva");
        headerItem.setAttribute("Action", "185");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(headerItem);

        TraceUtils.logE(logTag, "Request Headers: " + headerItem);
        postTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("Service", cdmaServiceName);
            jsonObject.put("serviceType", serviceCode);
            jsonObject.put("deliveryType", deliveryType);
            // The trimmed text is sent as typed, so "03" goes out as "03".
            jsonObject.put("noofcopies", copiesText.getText().toString().trim());

            // With no registration unit chosen the position is 0 and get(-1) throws JSONException,
            // which the catch logs; the request still goes out without ruid.
            JSONObject regUnitJson = (JSONObject) regUnitArray.get(regUnitSpinner.getSelectedItemPosition() - 1);
            String ruid = Utils.getString(regUnitJson, "id");
            jsonObject.put("ruid", ruid);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqBody = jsonObject.toString();
        postTask.userRequest(app.getString(R.string.please_wait), 7, DOMAIN, reqBody);
    }

    /**
     * Joins the current text of the four name fields through Parent's getCurrentText; isDirty
     * treats an empty result as an untouched form.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewArrayList = new ArrayList<>();
        viewArrayList.add(childFirstNameText);
        viewArrayList.add(childSurnameText);
        viewArrayList.add(fatherNameText);
        viewArrayList.add(fatherSurnameText);
        return getCurrentText(viewArrayList);
    }

    /**
     * The form counts as dirty if any of those four fields holds text or the isDirty flag has been
     * set, which happens once the first section passes.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // Any exception while reading the fields reports the form as clean, so back navigation
            // goes ahead without confirmation.
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return false;
    }

    /**
     * Checks the birth section in a fixed order and stops at the first failure; typed fields get
     * an error and focus, picker-filled fields get a toast because they cannot take focus for
     * typing.
     */
    private boolean validateChildDetails() {
        if (TextUtils.isEmpty(childFirstNameText.getText().toString().trim())) {
            childFirstNameText.setError(app.getString(R.string.p_e_child_name));
            childFirstNameText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(childSurnameText.getText().toString().trim())) {
            childSurnameText.setError(app.getString(R.string.p_e_child_surname));
            childSurnameText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(relationshipText.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.select_relationship_with_child)));
            return false;
        }
        if (TextUtils.isEmpty(fatherNameText.getText().toString().trim())) {
            fatherNameText.setError(app.getString(R.string.p_e_father_name));
            fatherNameText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(fatherSurnameText.getText().toString().trim())) {
            fatherSurnameText.setError(app.getString(R.string.p_e_father_surname));
            fatherSurnameText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(motherNameText.getText().toString().trim())) {
            motherNameText.setError(app.getString(R.string.p_e_mother_name));
            motherNameText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(motherSurnameText.getText().toString().trim())) {
            motherSurnameText.setError(app.getString(R.string.p_e_mother_surname));
            motherSurnameText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(dobText.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.dob)));
            return false;
        }
        if (TextUtils.isEmpty(placeOfBirthText.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.prompt_place_of_birth)));
            return false;
        }
        if (TextUtils.isEmpty(hospitalNameText.getText().toString().trim())) {
            hospitalNameText.setError(app.getString(R.string.p_e, app.getString(R.string.prompt_hospital_residence_others_name)));
            hospitalNameText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(hospitalAddress1Text.getText().toString().trim())) {
            hospitalAddress1Text.setError(app.getString(R.string.p_e, app.getString(R.string.prompt_hospital_residence_others_address_1)));
            hospitalAddress1Text.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(hospitalAddress2Text.getText().toString().trim())) {
            hospitalAddress2Text.setError(app.getString(R.string.p_e, app.getString(R.string.prompt_hospital_residence_others_address_2)));
            hospitalAddress2Text.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(hospitalAddress3Text.getText().toString().trim())) {
            hospitalAddress3Text.setError(app.getString(R.string.p_e, app.getString(R.string.prompt_hospital_residence_others_address_3)));
            hospitalAddress3Text.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(districtInputText.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.district)));
            return false;
        }
        if (TextUtils.isEmpty(locationInputText.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.location)));
            return false;
        }
        if (TextUtils.isEmpty(regUnitIdInputText.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.select_reg_unit_id)));
            return false;
        }
        return true;
    }

    /**
     * Checks the informant section in order and stops at the first failure, putting the error on
     * the offending field.
     */
    private boolean validateInformantDetails() {
        if (TextUtils.isEmpty(aadhaarText.getText().toString().trim())) {
            aadhaarText.setError(app.getString(R.string.p_e_aadhaar_num));
            aadhaarText.requestFocus();
            return false;
        }
        // Length 12 alone is not enough: "000000000000" passes the length test but parses to 0 and
        // is rejected; a non-digit string makes parseLong throw, which onClick's catch logs.
        if (aadhaarText.getText().toString().trim().length() < 12 || Long.parseLong(aadhaarText.getText().toString().trim()) <= 0) {
            aadhaarText.setError(app.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarText.requestFocus();
            return false;
        }
        // The number must also pass Verhoeff.validateVerhoeff, the checksum test applied to the
        // full trimmed string.
        if (!Verhoeff.validateVerhoeff(aadhaarText.getText().toString().trim())) {
            aadhaarText.setError(app.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(informantNameText.getText().toString().trim())) {
            informantNameText.setError(app.getString(R.string.p_e_informant_name));
            informantNameText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(mobileText.getText().toString().trim())) {
            mobileText.setError(app.getString(R.string.p_e_mobile_number));
            mobileText.requestFocus();
            return false;
        }
        if (!Utils.isMobileNumberValid(mobileText.getText().toString().trim())) {
            mobileText.setError(app.getString(R.string.p_e_valid_mobile_number));
            mobileText.requestFocus();
            return false;
        }
        // No separate emptiness check comes before this, so whether an empty email passes is
        // decided by Utils.isEmailAddressValid.
        if (!Utils.isEmailAddressValid(emailText.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.error_invalid_email));
            emailText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(relationTypeText.getText().toString().trim())) {
            app.showToast(app, app.getString(R.string.p_s, app.getString(R.string.relation)));
            return false;
        }
        if (TextUtils.isEmpty(relationNameText.getText().toString().trim())) {
            relationNameText.setError(app.getString(R.string.p_e_relation_name));
            relationNameText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(informantAddress1Text.getText().toString().trim())) {
            informantAddress1Text.setError(app.getString(R.string.p_e, app.getString(R.string.ial1)));
            informantAddress1Text.requestFocus();
            return false;
        }

        // The first address line must contain at least one digit, since it is treated as the door
        // number.
        if (!Utils.isHavingAtleaseOneDigit(informantAddress1Text.getText().toString().trim())) {
            informantAddress1Text.setError(app.getString(R.string.door_number_shld_have_atlst_1_number));
            informantAddress1Text.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(informantAddress2Text.getText().toString().trim())) {
            informantAddress2Text.setError(app.getString(R.string.p_e, app.getString(R.string.ial2)));
            informantAddress2Text.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(informantAddress3Text.getText().toString().trim())) {
            informantAddress3Text.setError(app.getString(R.string.p_e, app.getString(R.string.ial3)));
            informantAddress3Text.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(informantPinCodeText.getText().toString().trim())) {
            informantPinCodeText.setError(app.getString(R.string.p_e_pin_code));
            informantPinCodeText.requestFocus();
            return false;
        }
        // A non-empty PIN must also pass Utils.isPINValid; unlike the courier PIN, this one is not
        // checked with the server.
        if (!Utils.isPINValid(informantPinCodeText.getText().toString().trim())) {
            informantPinCodeText.setError(app.getString(R.string.p_e_valid_pin_code));
            informantPinCodeText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(purposeText.getText().toString().trim())) {
            purposeText.setError(app.getString(R.string.p_e, app.getString(R.string.purpose_of_certificate)));
            purposeText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(copiesText.getText().toString().trim())) {
            copiesText.setError(app.getString(R.string.p_e_no_of_copies));
            copiesText.requestFocus();
            return false;
        }

        // Rejects input such as "2a" that was not already cleared by the watcher.
        if(!TextUtils.isDigitsOnly(copiesText.getText().toString().trim())){
            copiesText.setError(app.getString(R.string.p_e_valid_no_of_copies));
            copiesText.requestFocus();
            return false;
        }

        // isDigitsOnly has passed and the watcher clears values too long for int, so this parse
        // gets an in-range count; 0 is rejected below.
        int copies = Integer.parseInt(copiesText.getText().toString().trim());
        if (copies <= 0) {
            copiesText.setError(app.getString(R.string.p_e_valid_no_of_copies));
            copiesText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Applies only when courier delivery is chosen; without courier the address is not needed and
     * the method returns true.
     */
    private boolean validatePostalAddress() {
        if (courierYesRadio.isChecked()) {
            // Position 0 is each spinner's prompt, so a position of 0 or less means nothing has
            // been picked; the toast is paired with focus on the section title so the section
            // scrolls into view.
            if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
                app.showToast(app, app.getString(R.string.p_s_district));
                focusTitleView();
                return false;
            }
            if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
                app.showToast(app, app.getString(R.string.p_s_mandal));
                focusTitleView();
                return false;
            }
            if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
                app.showToast(app, app.getString(R.string.p_s_village_ward));
                focusTitleView();
                return false;
            }

            if (TextUtils.isEmpty(doorNumberText.getText().toString().trim())) {
                doorNumberText.setError(app.getString(R.string.p_e_door_number));
                doorNumberText.requestFocus();
                return false;
            }
            if (!Utils.isHavingAtleaseOneDigit(doorNumberText.getText().toString().trim())) {
                doorNumberText.setError(app.getString(R.string.door_number_shld_have_atlst_1_number));
                doorNumberText.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(localityText.getText().toString().trim())) {
                localityText.setError(app.getString(R.string.p_e_landmark_locality));
                localityText.requestFocus();
                return false;
            }

            // Beyond being non-empty, the locality must pass Utils.isHavingAtleaseOneChar.
            if (!Utils.isHavingAtleaseOneChar(localityText.getText().toString().trim())) {
                localityText.setError(app.getString(R.string.landmark_locality_should_have_atlease_one_character));
                localityText.requestFocus();
                return false;
            }

            if (TextUtils.isEmpty(postalPinCodeText.getText().toString().trim())) {
                postalPinCodeText.setError(app.getString(R.string.p_e_pin_code));
                postalPinCodeText.requestFocus();
                return false;
            }
            if (!Utils.isPINValid(postalPinCodeText.getText().toString().trim())) {
                postalPinCodeText.setError(app.getString(R.string.p_e_valid_pin_code));
                postalPinCodeText.requestFocus();
                return false;
            }

            // Even a well-formed PIN is refused until the server check has marked it deliverable
            // through isPostalPinValid.
            if (!isPostalPinValid) {
                postalPinCodeText.setError(app.getString(R.string.courier_not_available));
                postalPinCodeText.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * The total stays empty until a charge response has filled it, so this blocks payment until a
     * quote has arrived.
     */
    private boolean validateDeliveryType() {
        if (TextUtils.isEmpty(totalChargeView.getText().toString().trim())) {
            app.showToast(app, R.string.p_s_delivery_type);
            focusTitleView();
            return false;
        }
        return true;
    }

    /**
     * Reads the server's delivery code: index 1 of deliveryTypeArray when courier is chosen, index
     * 0 otherwise; "01" is returned only if reading the array throws JSONException.
     */
    private String getDeliveryType() {
        String deliveryType = "01";
        try {
            if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                JSONObject deliveryTypeObject = (JSONObject) deliveryTypeArray.get(1);
                deliveryType = Utils.getString(deliveryTypeObject, "value");
            } else {
                JSONObject deliveryTypeObject = (JSONObject) deliveryTypeArray.get(0);
                deliveryType = Utils.getString(deliveryTypeObject, "value");
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        return deliveryType;
    }

    /**
     * The hint first shows "0" as the courier fee; updateChargeViews replaces it with the real
     * delivery charge once the new quote arrives.
     */
    private void onCourierOptionChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            String courier = "0";
            courierNoteView.setText(app.getString(R.string.courier_yes_hint, courier));
            courierLayout.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(app.getString(R.string.courier_no_hint));
            courierLayout.setVisibility(View.GONE);
        }

        // Uses the fixed codes from getDeliveryCode rather than the server list read by
        // getDeliveryType.
        deliveryCode = getDeliveryCode();
        requestChargesDetails(deliveryCode);
    }

    /**
     * Returns fixed codes, "02" for courier and "01" otherwise, without reading deliveryTypeArray.
     */
    private String getDeliveryCode() {
        String deliveryType = "01";
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            deliveryType = "02";
        } else {
            deliveryType = "01";
        }
        return deliveryType;
    }

    /**
     * One dispatcher for every clickable view; the outer catch logs any exception, so a failure
     * leaves the screen where it was.
     */
    @Override
    public void onClick(View view) {
        try {
            // Hiding the keyboard first keeps it from covering the picker or the next section.
            app.hideOnlySoftKeyboard();
            // Each picker field opens a search over its JSON list, using the spinner's prompt as
            // title; the last argument names the JSON key shown in the list. A spinner with no
            // prompt item returns early.
            if (view.getId() == R.id.placeOfBirthET) {
                Object object = placeOfBirthSpinner.getItemAtPosition(0);
                if (null == object) return;
                app.launchSearch(object.toString(), placeOfBirthArray, spinnerCallback, placeOfBirthSpinner, "text");
            } else if (view.getId() == R.id.relationshipWithChildET) {
                Object object = relationSpinner.getItemAtPosition(0);
                if (null == object) return;
                app.launchSearch(object.toString(), relationArray, spinnerCallback, relationSpinner, "text");
            } else if (view.getId() == R.id.districtsTypeChangeET) {
                Object object = districtSpinner.getItemAtPosition(0);
                if (null == object) return;
                app.launchSearch(object.toString(), districtArray, spinnerCallback, districtSpinner);
            } else if (view.getId() == R.id.cdmaLocationET) {
                Object object = locationSpinner.getItemAtPosition(0);
                if (null == object) return;
                app.launchSearch(object.toString(), locationArray, spinnerCallback, locationSpinner, "text");
            } else if (view.getId() == R.id.regUnitIdET) {
                Object object = regUnitSpinner.getItemAtPosition(0);
                if (null == object) return;
                app.launchSearch(object.toString(), regUnitArray, spinnerCallback, regUnitSpinner, "name");
            } else if (view.getId() == R.id.relationTypeChangeET) {
                Object object = informantRelationSpinner.getItemAtPosition(0);
                if (null == object) return;
                app.launchSearch(object.toString(), relationDetailArray, spinnerCallback, informantRelationSpinner, "name");
            } else if (view.getId() == R.id.cdmaBirthContinueButton) {
                if (validateChildDetails()) {
                    isDirty = true;
                    cdmaContinueButton.setVisibility(View.GONE);
                    informantView.setVisibility(View.VISIBLE);
                    getRelationShips();
                }
            } else if (view.getId() == R.id.informantDetailsContinueButton) {
                if (validateInformantDetails()) {
                    informantContinueButton.setVisibility(View.GONE);
                    showPostalSection();
                }
            } else if (view.getId() == R.id.addressContinueButton) {
                if (validatePostalAddress()) {
                    addressContinueButton.setVisibility(View.GONE);
                    uploadProofsView.setVisibility(View.VISIBLE);

                    deliveryCode = getDeliveryType();
                    requestChargesDetails(deliveryCode);
                }
            } else if (view.getId() == R.id.uploadDocContinueButton) {
                if (isValidUploads()) {
                    uploadContinueButton.setVisibility(View.GONE);
                    paymentView.setVisibility(View.VISIBLE);
                }
            } else if (view.getId() == R.id.dobET) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(app, this, mYear, mMonth, mDay);

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -1);
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
                calendar.set(Calendar.YEAR, 1900);
                datePickerDialog.show();
            } else if (view.getId() == R.id.infoDocumentListIV) {
                // Shows the document list from the response stored in case 501.
                app.showDocumentListDialog(documentJson);
            } else if (view.getId() == R.id.continueSubmitTV) {
                app.closeDialog(confirmDialog);
                submitApplication();
            } else if (view.getId() == R.id.proceedToPayButton) {
                paymentView.findViewById(R.id.titleTV).setFocusable(true);
                paymentView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                paymentView.findViewById(R.id.titleTV).requestFocus();
                if (!validateChildDetails()) {
                    return;
                }
                if (!validateInformantDetails()) {
                    return;
                }

                if (!validatePostalAddress()) {
                    return;
                }

                if (!isValidUploads()) {
                    return;
                }

                if (!validateDeliveryType()) {
                    return;
                }

                // With no application number yet, one is requested and this tap ends; once a
                // number has been stored, the next tap shows the confirmation dialog.
                if (TextUtils.isEmpty(applicationNumber)) {
                    app.getApplicationNumberDetails(1, cdmaServiceName, true, this);
                } else {
                    showConfirmationDialog();
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Gives the postal section title focus so a toast-only error also scrolls the section into
     * view.
     */
    private void focusTitleView() {
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
    }

    /**
     * Reveals the courier section and requests a quote for the fixed code of the current courier
     * choice.
     */
    private void showPostalSection() {
        postalAddressLayout.setVisibility(View.VISIBLE);
        postalAddressView.setVisibility(View.VISIBLE);
        addressContinueButton.setVisibility(View.VISIBLE);

        deliveryCode = getDeliveryCode();
        requestChargesDetails(deliveryCode);
    }

    /**
     * Wires keyboard actions for a given field: Done on the courier PIN acts like tapping the
     * address continue button, and Next on the child surname moves focus to the father's name.
     */
    public void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (editText.getId() == R.id.pinET) {
                    addressContinueButton.callOnClick();
                }
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (editText.getId() == R.id.cdmaSurNameET) {
                    fatherNameText.requestFocus();
                }
            }
            // Returning true consumes every editor action, including ones not handled above, so
            // the keyboard's default behaviour does not run for this field.
            return true;
        });
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Builds an unpadded date; picking 5 March 2020 gives month 2, so the text is "5/3/2020",
        // which the lenient dd/MM/yyyy parse still reads.
        String dateText = dayOfMonth + "/" + (month + 1) + "/" + year;
        // Formatting today and parsing it back drops the time of day, so both dates compare at
        // midnight.
        String todayDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date date1 = sdf.parse(todayDate);
            Date date2 = sdf.parse(dateText);
            if (date1 != null && date2 != null) {
                printDifference(date2, date1, dateText);
            }
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Accepts the date only when it is at least one whole day before endDate; otherwise the field
     * is left unchanged and a toast is shown.
     */
    public void printDifference(Date startDate, Date endDate, String dob) {
        // milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Integer division truncates: a gap of 36 hours counts as 1 day and the same date gives 0,
        // which is refused.
        long elapsedDays = different / daysInMilli;
        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);

        if (elapsedDays > 0) {
            dobText.setText(dob);
        } else {
            app.showToast(app, app.getString(R.string.yasbmttw));
        }
    }

    /**
     * Handles real selections on the courier address spinners; birth-section spinners are set
     * through selectedPosition instead.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + i + ", id: " + l + ", TAG: " + parent.getTag());
            // A delivery-type selection requests a new quote using the value from
            // deliveryTypeArray.
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryCode = getDeliveryType();
                requestChargesDetails(deliveryCode);
            } else if (parent.getId() == R.id.districtSpinner) {
                Utils.setSpinnerValues(app, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                // Position 0 is the prompt; district position 2 reads districtArray element 1 and
                // sends its "id".
                if (i > 0) {
                    JSONObject districtJson = (JSONObject) districtArray.get(i - 1);
                    String distid = Utils.getString(districtJson, "id");
                    app.getMandalDetailsNew(distid, 504, this);
                }
            } else if (parent.getId() == R.id.mandalSpinner) {
                Utils.setSpinnerValues(app, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                if (i > 0) {
                    // The postal district spinner shares districtArray with the birth-section
                    // district list, since case 502 fills both from it.
                    JSONObject districtJson = (JSONObject) districtArray.get(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    String distid = Utils.getString(districtJson, "id");

                    JSONObject mandalJson = (JSONObject) mandalArray.get(postalMandalSpinner.getSelectedItemPosition() - 1);
                    String mandalId = Utils.getString(mandalJson, "id");

                    app.getVillageDetailsNew(distid, mandalId, 506, this);
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Callback from the search dialog; the spinner is moved to the picked position first, then the
     * matching JSON entry is copied into the visible field.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        spinner.setSelection(position);
        String text = "";
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        try {
            // Each list is read at position - 1 because the dialog's positions include the prompt;
            // a pick at position 1 reads element 0.
            if (spinner.getId() == R.id.relationshipWithChildSpinner) {
                JSONObject jsonObject = (JSONObject) relationArray.get(position - 1);
                text = Utils.getString(jsonObject, "text");
                relationshipText.setText(text);
            } else if (spinner.getId() == R.id.placeOfBirthSpinner) {
                JSONObject jsonObject = (JSONObject) placeOfBirthArray.get(position - 1);
                text = Utils.getString(jsonObject, "text");
                placeOfBirthText.setText(text);
            } else if (spinner.getId() == R.id.districtsSpinner) {
                JSONObject jsonObject = (JSONObject) districtArray.get(position - 1);
                text = Utils.getString(jsonObject, "name");
                districtInputText.setText(text);

                if (!TextUtils.isEmpty(locationInputText.getText().toString().trim())) {
                    regUnitIdInputText.setText("");
                    // The location is found again by comparing display text, and the first match
                    // wins; if no entry matches, no units are requested.
                    for (int index = 0; index < locationArray.length(); index++) {
                        JSONObject locationObj = locationArray.getJSONObject(index);
                        text = locationObj.getString("text");
                        if (text.equals(locationInputText.getText().toString().trim())) {
                            JSONObject districtObj = (JSONObject) districtArray.get(position - 1);
                            // Registration-unit lookups use the district's "cdmaId", while postal
                            // lookups use its "id".
                            String distId = Utils.getString(districtObj, "cdmaId");
                            String locationId = Utils.getString((JSONObject) locationArray.get(index), "value");
                            requestLocationDetails(distId, locationId);
                            break;
                        }
                    }
                }
            } else if (spinner.getId() == R.id.locationsSpinner) {
                JSONObject jsonObject = (JSONObject) locationArray.get(position - 1);
                text = Utils.getString(jsonObject, "text");
                locationInputText.setText(text);

                if (!TextUtils.isEmpty(districtInputText.getText().toString().trim())) {
                    regUnitIdInputText.setText("");
                    for (int index = 0; index < districtArray.length(); index++) {
                        JSONObject districtObj = districtArray.getJSONObject(index);
                        text = districtObj.getString("name");
                        if (text.equals(districtInputText.getText().toString().trim())) {
                            JSONObject districtObject = (JSONObject) districtArray.get(index);
                            String distId = Utils.getString(districtObject, "cdmaId");
                            String locationId = Utils.getString((JSONObject) locationArray.get(position - 1), "value");
                            requestLocationDetails(distId, locationId);
                            break;
                        }
                    }
                }
            } else if (spinner.getId() == R.id.regUnitIdsSpinner) {
                JSONObject jsonObject = (JSONObject) regUnitArray.get(position - 1);
                text = Utils.getString(jsonObject, "name");
                regUnitIdInputText.setText(text);
            } else if (spinner.getId() == R.id.relationShipSpinner) {
                JSONObject jsonObject = (JSONObject) relationDetailArray.get(position - 1);
                text = Utils.getString(jsonObject, "name");
                relationTypeText.setText(text);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    private void setApplicationNumber(String app_num) {
        applicationNumber = app_num;
    }

    /**
     * Shows the latest quote; every amount is read with optInt, so a missing key counts as 0.
     */
    @SuppressLint("SetTextI18n")
    private void updateChargeViews() {
        if (null != chargesJson) {
            printChargeView.setText(app.getString(R.string.print_charges));
            JSONObject jsonObject = chargesJson;
            int serviceAmount = jsonObject.optInt("serviceAmount");
            int userCharge = jsonObject.optInt("userCharges");
            int deliveryCharge = jsonObject.optInt("deliveryCharges");
            int challanAmount = jsonObject.optInt("challanAmount");
            int statutoryCharge = jsonObject.optInt("statuaryCharge");
            int printCharge = jsonObject.optInt("printCharges");

            // The courier hint now carries the quoted delivery charge in place of the "0" set when
            // the option changed.
            if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(app.getString(R.string.courier_yes_hint, "" + deliveryCharge));
            } else {
                courierNoteView.setText(app.getString(R.string.courier_no_hint));
            }

            serviceChargeView.setText(app.getString(R.string.rupee_symbol) + " " + serviceAmount);
            challanChargeView.setText(app.getString(R.string.rupee_symbol) + " " + printCharge);
            postalChargeView.setText(app.getString(R.string.rupee_symbol) + " " + deliveryCharge);
            userChargeView.setText(app.getString(R.string.rupee_symbol) + " " + userCharge);
            // The total adds all six amounts, although challanAmount and statutoryCharge have no
            // view of their own; for example 10 + 20 + 0 + 30 + 0 + 5 gives 65.
            totalChargeView.setText(app.getString(R.string.rupee_symbol) + " " + (serviceAmount + userCharge + challanAmount + deliveryCharge + statutoryCharge + printCharge));
        }
    }

    /**
     * Builds the full request from the form and the shown charges and hands it to the payment flow
     * instead of sending it directly; the request travels inside PaymentValues with action "184".
     */
    private void submitApplication() {
        JSONObject reqParam = new JSONObject();
        String deliveryType = getDeliveryType();
        try {
            String tid = "" + System.currentTimeMillis();
            reqParam.put("tid", tid);
            reqParam.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            reqParam.put("Channel", "ANDROID");
            reqParam.put("Service", cdmaServiceName);
            reqParam.put("applicationno", applicationNumber);
            reqParam.put("state", "");

            // district
            JSONObject districtJson = districtArray.getJSONObject(districtSpinner.getSelectedItemPosition() - 1);
            String distid = Utils.getString(districtJson, "cdmaId");
            reqParam.put("district", distid);

            // RUID
            JSONObject regUnitJson = regUnitArray.getJSONObject(regUnitSpinner.getSelectedItemPosition() - 1);
            String ruid = Utils.getString(regUnitJson, "id");
            reqParam.put("ruid", ruid);

            // relation with child
            JSONObject jsonObject2 = relationArray.getJSONObject(relationSpinner.getSelectedItemPosition() - 1);
            reqParam.put("relationwithchild", Utils.getString(jsonObject2, "value"));

            reqParam.put("eventname", childFirstNameText.getText().toString().trim());
            reqParam.put("eventsurname", childSurnameText.getText().toString().trim());
            reqParam.put("fathername", fatherNameText.getText().toString().trim());
            reqParam.put("fathersurname", fatherSurnameText.getText().toString().trim());
            reqParam.put("mothername", motherNameText.getText().toString().trim());
            reqParam.put("mothersurname", motherSurnameText.getText().toString().trim());
            reqParam.put("eventdate", dobText.getText().toString().trim());

            // place
            JSONObject placeJson = placeOfBirthArray.getJSONObject(placeOfBirthSpinner.getSelectedItemPosition() - 1);
            reqParam.put("eventplace", Utils.getString(placeJson, "value"));

            reqParam.put("hospitalname", hospitalNameText.getText().toString().trim());
            reqParam.put("eventaddress", hospitalAddress1Text.getText().toString().trim());
            reqParam.put("eventaddress2", hospitalAddress2Text.getText().toString().trim());
            reqParam.put("eventaddress3", hospitalAddress3Text.getText().toString().trim());
            reqParam.put("informantname", informantNameText.getText().toString().trim());

            // informant relation
            JSONObject jsonObject3 = relationDetailArray.getJSONObject(informantRelationSpinner.getSelectedItemPosition() - 1);
            reqParam.put("informantrelation", Utils.getString(jsonObject3, "id"));

            reqParam.put("informantrelationname", relationNameText.getText().toString().trim());
            reqParam.put("informantaddress", informantAddress1Text.getText().toString().trim());
            reqParam.put("informantaddress2", informantAddress2Text.getText().toString().trim());
            reqParam.put("informantaddress3", informantAddress3Text.getText().toString().trim());
            reqParam.put("informantphoneno", mobileText.getText().toString().trim());
            reqParam.put("informantemail", emailText.getText().toString().trim());
            reqParam.put("informantpincode", informantPinCodeText.getText().toString().trim());

            reqParam.put("delivery_type", deliveryType);

            reqParam.put("aadharcardno", aadhaarText.getText().toString().trim());
            reqParam.put("rationcardno", "");
            reqParam.put("purpose", purposeText.getText().toString().trim());

            // Courier address ids are sent only when courier is chosen; otherwise every postal key
            // is still present with an empty value.
            if (courierYesRadio.isChecked()) {
                JSONObject districtJson2 = districtArray.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);

                JSONObject mandalJson = mandalArray.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);

                JSONObject villageJson = villagesArray.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);

                reqParam.put("postal_door_no", doorNumberText.getText().toString().trim());
                reqParam.put("postal_locality", localityText.getText().toString().trim());
                reqParam.put("postal_state", "");
                reqParam.put("postal_district", Utils.getString(districtJson2, "id"));
                reqParam.put("postal_mandal", Utils.getString(mandalJson, "id"));
                reqParam.put("postal_village", Utils.getString(villageJson, "id"));
                reqParam.put("postal_pincode", postalPinCodeText.getText().toString().trim());
            } else {
                reqParam.put("postal_door_no", "");
                reqParam.put("postal_locality", "");
                reqParam.put("postal_state", "");
                reqParam.put("postal_district", "");
                reqParam.put("postal_mandal", "");
                reqParam.put("postal_village", "");
                reqParam.put("postal_pincode", "");
            }

            reqParam.put("noofcopies", copiesText.getText().toString().trim());
            reqParam.put("informant_idproof", "");

            // Amounts are recovered from the view text by removing the rupee_symbol string plus a
            // space; "<symbol> 65" becomes "65". replaceAll treats that prefix as a regular
            // expression.
            String rupee = app.getString(R.string.rupee_symbol) + " ";
            String totalAmount = totalChargeView.getText().toString().replaceAll(rupee, "");

            JSONObject chargeJson = new JSONObject();
            chargeJson.put("servicecharge", serviceChargeView.getText().toString().replaceAll(rupee, ""));
            chargeJson.put("usercharge", userChargeView.getText().toString().replaceAll(rupee, ""));
            chargeJson.put("postalcharge", postalChargeView.getText().toString().replaceAll(rupee, ""));
            // The challan charge is sent as "0", and printcharge is read from challanChargeView,
            // which holds the print amount.
            chargeJson.put("challancharge", "0");
            chargeJson.put("printcharge", challanChargeView.getText().toString().replaceAll(rupee, ""));
            chargeJson.put("totalamount", totalChargeView.getText().toString().replaceAll(rupee, ""));
            reqParam.put("charge", chargeJson);

            // Each upload key becomes a request field holding that file's id; keys whose entry is
            // null are left out.
            Iterator<String> iterator = GOTServicesApplication.uploadKeyLabels.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadFile != null) {
                    reqParam.put(key, uploadFile.getFileId());
                }
            }

            TraceUtils.logE(logTag, "Complete Json for CDMABirth-NA Transaction number: \n" + reqParam.toString());
            // The same tid goes in the body and in PaymentValues, tying the payment to this
            // request.
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(totalAmount);
            paymentValues.setBodyJson(reqParam.toString());
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumber);
            paymentValues.setDescValue(cdmaServiceName);
            paymentValues.setServiceType("MESEVA");
            paymentValues.setActionId("184");
            paymentValues.setTemptId(tid);
            app.launchPaymentModeOptions(paymentValues);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Routes each response by the action id its request used; every case returns early on a null
     * result and treats resCode "000" as success, and any parsing exception is logged by the outer
     * catch.
     */
    @Override
    public void onFinish(Object result, int actionId) {
        try {
            switch (actionId) {
                // Informant relationships requested by getRelationShips; the names fill the
                // informant relation spinner after a prompt entry.
                case 526: {
                    if (null == result) return;
                    TraceUtils.logE("CDMA-NA-BIRTH", "Relationship list for : CDMA_BIRTH_NA: " + result.toString());
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        relationDetailArray = jsonObject.optJSONArray("relationDetail");
                        List<String> list = Utils.getStringListFromJson(relationDetailArray, "name");
                        list.add(0, app.getString(R.string.relation));
                        Utils.setSpinnerValues(app, informantRelationSpinner, list);
                    } else {
                        app.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;

                // Initial lists from requestBirthDetails; each gets a prompt at index 0 so spinner
                // positions stay one ahead of array indexes.
                case 100: {
                    if (null == result) return;
                    TraceUtils.logE(logTag, "Details list: " + result.toString());
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        relationArray = jsonObject.optJSONArray("lstChildRelation");
                        List<String> list = Utils.getStringListFromJson(relationArray, "text");
                        list.add(0, app.getString(R.string.select_relationship_with_child));
                        Utils.setSpinnerValues(app, relationSpinner, list);

                        placeOfBirthArray = jsonObject.optJSONArray("lstPlaceOfBirth");
                        list = Utils.getStringListFromJson(placeOfBirthArray, "text");
                        list.add(0, app.getString(R.string.prompt_place_of_birth));
                        Utils.setSpinnerValues(app, placeOfBirthSpinner, list);

                        locationArray = jsonObject.optJSONArray("lstLocation");
                        list = Utils.getStringListFromJson(locationArray, "text");
                        list.add(0, app.getString(R.string.location));
                        Utils.setSpinnerValues(app, locationSpinner, list);

                        // The delivery-type list is stored without a spinner; getDeliveryType
                        // reads indexes 0 and 1 from it.
                        deliveryTypeArray = jsonObject.optJSONArray("lstDeliveryType");
                    } else {
                        app.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;

                // Registration units for the chosen district and location; a new list replaces the
                // old spinner contents.
                case 101: {
                    if (null == result) return;
                    TraceUtils.logE(logTag, "Details list: " + result.toString());
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        regUnitArray = jsonObject.optJSONArray("cdmaunits");
                        List<String> list = Utils.getStringListFromJson(regUnitArray, "name");
                        list.add(0, app.getString(R.string.select_reg_unit_id));
                        Utils.setSpinnerValues(app, regUnitSpinner, list);
                    } else {
                        app.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;

                // The stored response also feeds the document list dialog; a non-success result
                // records the service block through a Utils helper and shows the server message.
                case 501: {
                    if (null == result) return;
                    documentJson = new JSONObject(result.toString());
                    String resCode = documentJson.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        String app_num = Utils.getString(documentJson, "applicationNo");
                        setApplicationNumber(app_num);
                    } else {
                        Utils.logServiceBlockToFirebase(app, serviceTitle);
                        app.showResDescMsg(documentJson, "resDesc", true);
                    }
                }
                break;

                // A successful quote is kept in chargesJson and shown at once; a failed one leaves
                // the previous amounts on screen.
                case 7: {
                    if (null == result) return;
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        chargesJson = jsonObject;
                        updateChargeViews();
                    } else {
                        app.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;

                // One district list fills both the birth-section and postal district spinners, and
                // both index into districtArray.
                case 502: {
                    if (null == result) return;

                    TraceUtils.logE(logTag, "District list: " + result.toString());
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        districtArray = jsonObject.optJSONArray("districtdetails");
                        List<String> list = Utils.getStringListFromJson(districtArray, "name");
                        list.add(0, app.getString(R.string.district_star));
                        Utils.setSpinnerValues(app, districtSpinner, list);
                        // Setting new spinner values can trigger onItemSelected on the postal
                        // spinner, which resets the mandal and village spinners.
                        Utils.setSpinnerValues(app, postalDistrictSpinner, list);
                    } else {
                        app.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;

                // Mandals for the postal district, requested from onItemSelected.
                case 504: {
                    if (null == result) return;

                    TraceUtils.logE("CDMA-NA-Birth", "Mandal list: " + result.toString());
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        mandalArray = jsonObject.optJSONArray("mandals");
                        List<String> list = Utils.getStringListFromJson(mandalArray, "name");
                        list.add(0, app.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(app, postalMandalSpinner, list);
                    } else {
                        app.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;

                // Villages for the postal mandal; submitApplication reads villagesArray at the
                // village spinner's position - 1.
                case 506: {
                    if (null == result) return;
                    TraceUtils.logE("CDMA-NA-Birth", "Village list: " + result.toString());
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String resCode = jsonObject.optString("resCode");
                    if ("000".equalsIgnoreCase(resCode)) {
                        villagesArray = jsonObject.optJSONArray("villages");
                        List<String> list = Utils.getStringListFromJson(villagesArray, "name");
                        list.add(0, app.getString(R.string.select_village));
                        Utils.setSpinnerValues(app, postalVillageSpinner, list);
                    } else {
                        app.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(app.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                break;

                // This is the last case, so it needs no break; a null result is ignored here
                // rather than returning.
                case Constants.PINCODE_VALIDATOR: {
                    if (null != result) {
                        TraceUtils.logE(logTag, "Pincode Response: " + result.toString());
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String resCode = jsonObject.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            isPostalPinValid = true;
                            postalPinCodeText.setError(null);
                            postalPinCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                        } else {
                            // A failed PIN check unticks the same-as-address option, so that
                            // option cannot stay selected with a PIN that fails the check.
                            int newId = addressRadioGroup.getCheckedRadioButtonId();
                            if (newId == R.id.sameAsPerminantAddrCheckBox) {
                                selectNoSameAddress();
                            }

                            postalPinCodeText.setError(null);
                            postalPinCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                            // The dialog is built once from the first failed response; later
                            // failures reshow that instance only when it is not already visible.
                            if (null == messageDialog) {
                                messageDialog = app.showResDescMsgs(jsonObject, "resDesc");
                            }
                            if (!messageDialog.isVisible())
                                messageDialog.show(app.getSupportFragmentManager(), "msgDetailDialog");
                            isPostalPinValid = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Failures of the application number request go to a message dialog, as in case 501; all other
     * failures become a toast.
     */
    @Override
    public void onError(String message, int actionId) {
        try {
            if (actionId == 501) {
                app.showResDescMsg(message, true);
            } else {
                app.showToast(app, message);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Loads the informant relationship list with a fixed cache key; the result arrives as action
     * id 526.
     */
    public void getRelationShips() {
        String domainURL = Utils.getPropertyValue(app, "domain");

        HTTPPostTask postTask = new HTTPPostTask(app, this);
        postTask.setSignatureEnable(true);
        postTask.setCacheType(1);
        postTask.setCacheParam("meeseva_relationship_150");

        Item headerItem = APIConstants.getReqHeaders(app);
        headerItem.setAttribute("Service", "meseva");
        headerItem.setAttribute("Action", "150");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(headerItem);

        TraceUtils.logE("TAppFolio", "Request Headers: " + headerItem);
        postTask.setContentType("application/json");

        JSONObject reqParam = new JSONObject();
        try {
            reqParam.put("tid", "" + System.currentTimeMillis());
            reqParam.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqParam.put("channel", "ANDROID");

        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        String reqBody = reqParam.toString();
        postTask.userRequest(app.getString(R.string.please_wait), 526, domainURL, reqBody);
    }

    /**
     * Asks the server whether courier delivery covers this PIN; the cached result is keyed per
     * service id and PIN, so serviceIdNumber 12 with "500001" gives "12validate_pincode_500001".
     */
    private void validatePincode(String pincode) {
        String DOMAIN = Utils.getPropertyValue(app, "domain");
        HTTPPostTask postTask = new HTTPPostTask(app, this);
        postTask.setSignatureEnable(true);
        postTask.setCacheType(1);
        postTask.setCacheParam(serviceIdNumber + "validate_pincode_" + pincode);

        Item headerItem = APIConstants.getReqHeaders(app);
        headerItem.setAttribute("Service", "MESEVA");
        headerItem.setAttribute("Action", "151");
        headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(headerItem);

        TraceUtils.logE(logTag, "Request Headers: " + headerItem);
        postTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("pincode", pincode);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        String reqBody = jsonObject.toString();
        postTask.userRequest(app.getString(R.string.please_wait), Constants.PINCODE_VALIDATOR, DOMAIN, reqBody);
    }

    /**
     * Selects the "not same address" option, clearing the same-as-permanent option.
     */
    private void selectNoSameAddress() {
        sameAsPermanentRadio.setChecked(false);
        noSameAddressRadio.setChecked(true);
    }

    /**
     * Returns whether the same-as-permanent option is checked; on this screen that radio stays
     * hidden.
     */
    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * A new dialog is created on each call, with this fragment set as its parent.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(app.getSupportFragmentManager(), "confirmDialog");
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Updates the host's title and records a screen view for analytics once the view exists.
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(app).analyticScreen(app, deptTitle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again restores the host title that another screen may have changed.
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }
}
