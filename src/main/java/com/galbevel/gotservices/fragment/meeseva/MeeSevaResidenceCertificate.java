/*
 * Drives a step-by-step residence certificate application: applicant details, permanent address,
 * postal and courier choice, residence details, document uploads, then charges and payment. Each
 * section's Continue button validates that section, hides itself and reveals the next one, while
 * the final pay button re-checks every section before opening a confirmation dialog. Address
 * spinners cascade through server lists: the district list arrives first, a district choice
 * requests mandals (ids 503 permanent, 504 postal), and a mandal choice requests villages (505,
 * 506). Every answer comes back through onFinish keyed by request id, and the JSON arrays kept in
 * fields line up with spinner position minus one because position 0 is a prompt. The courier
 * choice fetches charges (id 7) that fill the charge texts, and submitApplication later reads
 * those texts back into the JSON body handed to the payment flow.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import androidx.core.text.HtmlCompat;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fragment class
 */

public class MeeSevaResidenceCertificate extends Parent
        implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback{

    private final String TAG = MeeSevaResidenceCertificate.class.getName();

    /**
     * Set in onAttach from the hosting context; nearly every method uses it for strings, toasts,
     * requests and dialogs, so none of them can run before attachment.
     */
    private TAppFolio activity;

    private APIDao apiDao;

    private View rootView;

    /**
     * Permanent and postal spinners come in pairs; the permanent chain fetches with request ids
     * 503 and 505, the postal chain with 504 and 506, so responses fill the right spinner.
     */
    private Spinner permanentDistrictSpinner;
    private Spinner postalDistrictSpinner;
    private Spinner permanentMandalSpinner;
    private Spinner postalMandalSpinner;
    private Spinner permanentVillageSpinner;
    private Spinner postalVillageSpinner;

    private Parent.OnFragmentInteractionListener fragmentListener;
    private EditText permanentDoorNumber;
    private EditText permanentPin;
    private EditText permanentLocality;
    private EditText postalDoorNumber;
    private EditText postalPin;
    private EditText postalLocality;

    private RadioButton sameAsPermanentRadio;
    private RadioButton differentAddressRadio;
    private LinearLayout addressDetailsLayout;

    private Spinner residenceSinceSpinner;
    private Spinner purposeSpinner;

    private TextView serviceChargeText;
    private TextView deliveryChargeText;
    private TextView totalChargeText;
    private TextView userChargeText;
    private TextView challanChargeText;

    private EditText applicationNumber;
    private EditText aadhaarNumber;
    private EditText applicantName;
    private EditText fatherName;
    private EditText mobileNumber;
    private EditText email;
    private EditText dob;
    private RadioGroup genderGroup;
    private RadioButton courierCheckBox;
    private RadioGroup courierRadioGroup;
    private RadioGroup addressRadioGroup;

    private Button residenceContinueButton;
    private Button permanentContinueButton;
    private Button postalContinueButton;
    private Button uploadContinueButton;
    private Button userContinueButton;

    private String serviceTitle;
    private String departmentTitle;
    private View residenceView;
    private View permanentAddressView;
    private View postalAddressView;
    private View postalAddressViewLayout;
    private View uploadProofsView;
    private View paymentDetailsView;

    private int serviceId;

    /**
     * districtList serves both address trees, mandalList and villageList belong to the permanent
     * address, and the postal pair to the postal address; entry k of each array matches spinner
     * position k + 1.
     */
    private JSONArray districtList;
    private JSONArray mandalList;
    private JSONArray villageList;
    private JSONArray postalMandalList;
    private JSONArray postalVillageList;
    /**
     * Holds the whole parsed response to the application number request, including failures, and
     * is later shown by the document info icon.
     */
    private JSONObject documentList;

    private LinearLayout proofsLayout;

    /**
     * Tag value that separates the permanent Continue button from the postal one, because both are
     * found by the same view id inside different sections.
     */
    private final String addressType = "perminant";
    /**
     * "01" means no courier and "02" means courier delivery; it is recomputed from the courier
     * radio group each time it changes.
     */
    private String deliveryType = "01";
    /**
     * Shared by the transparent overlay views above each spinner; each overlay's tag holds the id
     * of the spinner whose search dialog it opens.
     */
    public View.OnClickListener onClickListener;
    private TextView courierNoteText;

    /**
     * Created from the first failed pincode response and reused afterwards; it is shown again only
     * when it is not already visible.
     */
    private MessageDialog messageDialog;
    private SpinnerCallback callback;
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Snapshot of the applicant fields taken at the end of the first onCreateView, after
     * prefilling, so prefilled values do not count as user changes.
     */
    private String initialFormData = "";
    /**
     * Set only by the pincode validation response; it starts false, so a courier delivery to a
     * different postal address fails validation until a successful check arrives.
     */
    private boolean pincodeValid = false;

    /**
     * The listener is built here so the overlay views can call launchSpinnerSearch on this
     * instance.
     */
    public MeeSevaResidenceCertificate() {
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchSpinnerSearch(view);
            }
        };
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts require the hosting activity to be a TAppFolio that also implements
        // OnFragmentInteractionListener; any other host throws ClassCastException here.
        activity = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The titles come from the arguments read in onCreateView, which runs before this
        // callback, so they are already set when the toolbar is updated.
        fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, including when the cached rootView is returned
        // below.
        int locale_pos = APIDao.getInstance(activity).getLocaleIndex();
        String locales[]= activity.getResources().getStringArray(R.array.lang_locale);
        String locale=locales[locale_pos];
        Utils.setLocale(activity,locale);

        callback = this;
        // Returning the cached view keeps everything already entered when the fragment is shown
        // again; all setup below runs only on the first call.
        if (null != rootView)
        {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_mee_seva_residence_certificate, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(activity);
        View userDetailsView = rootView.findViewById(R.id.userView);
        if (null != getArguments())
        {
            // serviceId falls back to 0 when the argument is missing; it feeds the prerequisites
            // layout and the pincode cache key.
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            departmentTitle = getArguments().getString("deptTitle");
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        View stateCastView = rootView.findViewById(R.id.noteView);
        TextView notesTV = stateCastView.findViewById(R.id.tvNote);

        notesTV.setText(HtmlCompat.fromHtml(activity.getString(R.string.residence_general_cert_note), HtmlCompat.FROM_HTML_MODE_LEGACY));

        residenceView = rootView.findViewById(R.id.residenceView);
        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        postalAddressViewLayout = rootView.findViewById(R.id.postalAddressViewLayout);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        // This fragment's onClick handles the button and dispatches on the view id.
        userContinueButton = userDetailsView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        proofsLayout = uploadProofsView.findViewById(R.id.proofsLayout);

        LinearLayout rationCardLayout = userDetailsView.findViewById(R.id.dobLayout);

        applicationNumber = userDetailsView.findViewById(R.id.appliationNumberET);
        aadhaarNumber = userDetailsView.findViewById(R.id.aadharNumET);
        EditText rationCardNumber = userDetailsView.findViewById(R.id.rationCardNumET);
        applicantName = userDetailsView.findViewById(R.id.applicantNameET);
        fatherName = userDetailsView.findViewById(R.id.fatherNameET);
        mobileNumber = userDetailsView.findViewById(R.id.mobileNumberET);
        email = userDetailsView.findViewById(R.id.emailET);
        dob = userDetailsView.findViewById(R.id.et_dob);
        genderGroup = userDetailsView.findViewById(R.id.radioGroupGender);

        purposeSpinner = residenceView.findViewById(R.id.purposeOfApplySpinner);

        residenceContinueButton = residenceView.findViewById(R.id.residenceContinueButton);
        residenceContinueButton.setOnClickListener(this);
        dob.setOnClickListener(this);
        residenceSinceSpinner = residenceView.findViewById(R.id.residenceSinceSpinner);

        permanentDoorNumber = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        permanentPin = permanentAddressView.findViewById(R.id.pinETPerminant);
        // The pin fields carry tags too, marking which address each belongs to.
        permanentPin.setTag(addressType);
        permanentLocality = permanentAddressView.findViewById(R.id.localityETPerminant);


        // Any edit to the permanent door number, pin or locality unticks "same as permanent", so
        // the postal section stops being treated as a copy of the permanent address.
        watchForAddressChange(permanentDoorNumber);
        watchForAddressChange(permanentPin);
        watchForAddressChange(permanentLocality);

        // This local spinner shadows the deliveryType field; selecting an item only recomputes the
        // code from the courier radio group and refetches charges.
        Spinner deliveryType = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryType.setVisibility(View.VISIBLE);
        deliveryType.setOnItemSelectedListener(this);

        postalDoorNumber = postalAddressView.findViewById(R.id.doorNumET);
        postalPin = postalAddressView.findViewById(R.id.pinET);
        postalPin.setTag("postal");
        postalLocality = postalAddressView.findViewById(R.id.localityET);

        LinearLayout availCourierLayout = postalAddressView.findViewById(R.id.llAvailCourier);

        courierRadioGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressRadioGroup = postalAddressView.findViewById(R.id.radioGroupAddress);

        courierNoteText = postalAddressView.findViewById(R.id.courierNoteTv);
        // Switching the courier option updates the note, shows or hides the courier block and
        // requests fresh charges.
        courierRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onCourierOptionChanged(availCourierLayout, group, checkedId));

        // Choosing "same" or "different" either copies and locks the postal fields or unlocks
        // them.
        addressRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onAddressOptionChanged(group, checkedId));

        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);
        permanentDistrictSpinner.setTag(addressType);
        postalDistrictSpinner.setTag("postal");
        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);
        permanentMandalSpinner.setTag(addressType);
        postalMandalSpinner.setTag("postal");
        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);
        purposeSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        permanentVillageSpinner.setOnItemSelectedListener(this);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);


        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentContinueButton.setTag(addressType);
        permanentContinueButton.setOnClickListener(this);


        // Same view id as the permanent button, but looked up inside the postal section, so it
        // yields the postal section's own button.
        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);

        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        differentAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);
        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);

        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        serviceChargeText = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeText = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeText = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeText = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanChargeText = paymentDetailsView.findViewById(R.id.challanTV);

        uploadContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadContinueButton.setOnClickListener(this);
        ImageView documentInfo = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        documentInfo.setOnClickListener(this);

        Button proceedPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedPayButton.setOnClickListener(this);
        // Both results come back through onFinish: the application number is read in the 501 case
        // and the district list in the 502 case.
        activity.getApplicationNumberDetails(1, "RESIDENCE", true, this);
        activity.getMeesevaDistrictDetails(this);

        // The courier choice is a radio button; validatePostalAddress and submitApplication read
        // its checked state directly.
        courierCheckBox = postalAddressViewLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);
        rationCardNumber.setVisibility(View.GONE);
        rationCardLayout.setVisibility(View.GONE);

        // Index 0 holds the prompt and indices 1 to 100 hold "0" to "99", so spinner position p
        // means p - 1 years; position 6 submits "5".
        String[] residenceSinceList = new String[101];
        residenceSinceList[0] = activity.getString(R.string.prompt_residence_since);
        for (int index = 0; index < 100; index++)
        {
            residenceSinceList[index + 1] = index + "";
        }
        Utils.setSpinnerValues(activity, residenceSinceSpinner, residenceSinceList);

        // Prefilled from stored profile values before the initialFormData snapshot, so these
        // values alone do not make the form dirty.
        mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
        email.setText(apiDao.getString("email", ""));
        applicantName.setText(apiDao.getString("firstname",""));
        aadhaarNumber.setText(apiDao.getString("aadhar",""));

        Utils.setSpinnerValues(activity, purposeSpinner, getResources().getStringArray(R.array.array_select_purpose_of_apply_residence));
        // Placeholder prompt arrays shown until the server lists replace them.
        Utils.setSpinnerValues(activity, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));

        Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(activity, deliveryType, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        applicantName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        fatherName.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Pressing Done on either pin field clicks that section's Continue button through
        // onPinEditorAction.
        setOnEditorActionListner(permanentPin);
        setOnEditorActionListner(postalPin);

        // Only the postal pin gets remote validation; the permanent pin is checked for format
        // alone.
        postalPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (charSequence!=null && !TextUtils.isEmpty(charSequence.toString())){
                        // A check is sent exactly when the text reaches 6 characters, for example
                        // after typing the sixth digit; any other non-empty length clears the tick
                        // or warning icon, and empty text leaves the icon as it is.
                        if (charSequence.toString().length() == 6) {
                            validatePincode(charSequence.toString());
                        } else {
                            postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }

                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each overlay is tagged with its spinner's view id, which launchSpinnerSearch reads back
        // to find the spinner.
        View districtTras = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        districtTras.setTag(permanentDistrictSpinner.getId());
        districtTras.setOnClickListener(onClickListener);

        View mandalTras = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        mandalTras.setTag(permanentMandalSpinner.getId());
        mandalTras.setOnClickListener(onClickListener);

        View villageTras = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        villageTras.setTag(permanentVillageSpinner.getId());
        villageTras.setOnClickListener(onClickListener);

        View districtTras1 = rootView.findViewById(R.id.districtSpinnerTrans);
        districtTras1.setTag(postalDistrictSpinner.getId());
        districtTras1.setOnClickListener(onClickListener);

        View mandalTras1 = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalTras1.setTag(postalMandalSpinner.getId());
        mandalTras1.setOnClickListener(onClickListener);

        View villageTras1 = rootView.findViewById(R.id.villageSpinnerTrans);
        villageTras1.setTag(postalVillageSpinner.getId());
        villageTras1.setOnClickListener(onClickListener);

        View residenceSinceTras1 = rootView.findViewById(R.id.residenceSinceSpinnerTrans);
        residenceSinceTras1.setTag(residenceSinceSpinner.getId());
        residenceSinceTras1.setOnClickListener(onClickListener);

        // Taken last, after every prefill, so isDirty compares against what the user first saw.
        initialFormData=getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT","BACK ALERT initial data: "+initialFormData);
        return rootView;
    }

    /**
     * Changes to the permanent address fields reset the postal address option to "different".
     */
    private void watchForAddressChange(EditText addressComponent) {
        addressComponent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Acts on every change, including a single typed character, so the "same as permanent"
            // choice never outlives an edit.
            @Override
            public void afterTextChanged(Editable editable) {
                markAddressDifferent();
            }
        });
    }

    /**
     * Copies the permanent selections to the postal spinners. The permanent mandal and village
     * arrays are reused as the postal arrays and rebuilt with the prompt at index 0, so the same
     * positions select the same entries. Setting the postal district fires onItemSelected, but
     * because "same" is checked by then, the isSameAsPostalChecked guards skip the reset and
     * refetch that would wipe the copy.
     */
    private void copyAddressToPostal() {
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());
        postalMandalList = mandalList;
        List<String> mandalNameList = Utils.getStringListFromJson(postalMandalList, "name");
        mandalNameList.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, mandalNameList);
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());

        postalVillageList = villageList;
        List<String> villageNameList = Utils.getStringListFromJson(postalVillageList, "name");
        villageNameList.add(0, activity.getString(R.string.select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, villageNameList);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());
        postalDoorNumber.setText(permanentDoorNumber.getText().toString());
        // Setting the postal pin fires its text watcher, so a 6-digit permanent pin also starts a
        // courier pincode check; a failure there flips the choice back to "different".
        postalPin.setText(permanentPin.getText().toString());
        postalLocality.setText(permanentLocality.getText().toString());

        // The copied fields are locked until the user chooses "different" again.
        setPostalFieldsEnabled(false);
    }

    /**
     * Besides enabling or disabling the controls, this attaches or removes the overlay click
     * listeners, because the overlays would otherwise still open the search dialog and change a
     * locked spinner.
     */
    private void setPostalFieldsEnabled(boolean isEnabled) {
        postalDistrictSpinner.setEnabled(isEnabled);
        postalMandalSpinner.setEnabled(isEnabled);
        postalVillageSpinner.setEnabled(isEnabled);

        View districtTras1 = rootView.findViewById(R.id.districtSpinnerTrans);

        if (isEnabled){
            districtTras1.setOnClickListener(onClickListener);
            View mandalTras1 = rootView.findViewById(R.id.mandalSpinnerTrans);
            mandalTras1.setOnClickListener(onClickListener);
            View villageTras1 = rootView.findViewById(R.id.villageSpinnerTrans);
            villageTras1.setOnClickListener(onClickListener);
        }else{
            districtTras1.setOnClickListener(null);
            View mandalTras1 = rootView.findViewById(R.id.mandalSpinnerTrans);
            mandalTras1.setOnClickListener(null);
            View villageTras1 = rootView.findViewById(R.id.villageSpinnerTrans);
            villageTras1.setOnClickListener(null);
        }

        postalDoorNumber.setEnabled(isEnabled);
        postalPin.setEnabled(isEnabled);
        postalLocality.setEnabled(isEnabled);
    }

    /**
     * Returns "02" only when the courier radio button is checked; any other state, including none
     * checked, yields "01".
     */
    private String getDeliveryTypeCode() {
        String code = "01";
        if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            code = "02";
        }

        return code;
    }

    /**
     * Posts a charges request with request id 7; onFinish passes a "000" response to
     * updateChargeDetails, which fills the charge texts later used for validation and payment.
     */
    private void requestDeliveryDetails(String deliveryType) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "5");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);

        TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject parameters = new JSONObject();
        try {
            // The current time in milliseconds doubles as the transaction id.
            parameters.put("tid", System.currentTimeMillis() + "");
            parameters.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parameters.put("channel", "ANDROID");
            parameters.put("Service", "RESIDENCE");
            parameters.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonParams = parameters.toString();
        String message = activity.getString(R.string.please_wait);

        httpPostTask.userRequest(message, 7, domain, jsonParams);
    }

    /**
     * Handles every clickable control in the form by view id; exceptions from any branch are
     * logged and the click is dropped.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            // The picker opens on today's date; the chosen date is checked in onDateSet.
            if (id == R.id.et_dob) {
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(activity, this, mYear, mMonth, mDay);
                dpd.show();
            } else if (id == R.id.userContinueButton) {
                if (!validateApplicantDetails()) {
                    return;
                }
                // Once the applicant section passes, the form counts as dirty even if the snapshot
                // fields are unchanged.
                isDirty=true;
                userContinueButton.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.VISIBLE);
            } else if (id == R.id.infoDocumentListIV) {
                activity.showDocumentListDialog(documentList);
            } else if (id == R.id.addressContinueButton) {
                // This local shadows the field; the field is reached through this.addressType to
                // compare against the clicked button's tag.
                String addressType = (String) view.getTag();
                if (this.addressType.equalsIgnoreCase(addressType)) {
                    if (!validatePermanentAddress()) {
                        return;
                    }
                    permanentContinueButton.setVisibility(View.GONE);
                    postalAddressViewLayout.setVisibility(View.VISIBLE);
                    addressDetailsLayout.setVisibility(View.VISIBLE);
                    // Reveals the postal section and requests charges for the current delivery
                    // choice.
                    showPostalAddressSection();
                } else {
                    if (!validatePostalAddress()) {
                        return;
                    }
                    postalContinueButton.setVisibility(View.GONE);
                    residenceView.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.residenceContinueButton) {
                if (!isValidResidenceDetails()) {
                    return;
                }
                residenceContinueButton.setVisibility(View.GONE);
                uploadProofsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.uploadDocContinueButton) {
                if (!isValidUploads()) {
                    return;
                }
                uploadContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);
            } else if (id == R.id.continueSubmitTV) {
                activity.closeDialog(confirmDialog);
                submitApplication();
            } else if (id == R.id.proceedToPayButton) {
                if (!validateApplicantDetails()) {
                    return;
                }
                if (!validatePermanentAddress()) {
                    return;
                }
                if (!validatePostalAddress()) {
                    return;
                }
                if (!isValidResidenceDetails()) {
                    return;
                }

                if (!isValidUploads()) {
                    return;
                }
                // Passes only once a charges response has filled the total, so payment cannot
                // start without charges.
                if (!validateDeliveryType()) {
                    return;
                }
                String appNumber = applicationNumber.getText().toString().trim();
                // A missing application number triggers a new request and stops here; the user has
                // to tap pay again once the number arrives.
                if (TextUtils.isEmpty(appNumber)) {
                    activity.getApplicationNumberDetails(1, "RESIDENCE", true, this);
                    return;
                }
                showConfirmationDialog();
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Returns true straight away when courier delivery is off or the postal address is the
     * permanent one, since no separate postal address is sent then. Otherwise it checks district,
     * mandal, village, door number, locality, pin format and finally the remote pincode result,
     * stopping at the first failure.
     */
    private boolean validatePostalAddress() {
        if (!courierCheckBox.isChecked()) {
            return true;
        }

        if (sameAsPermanentRadio.isChecked()) {
            return true;
        }

        // Position 0 is the prompt and -1 means nothing selected, so any value up to 0 means no
        // real choice.
        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }
        if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_e_village_ward));
            return false;
        }
        String doorNumber = postalDoorNumber.getText().toString().trim();
        if (TextUtils.isEmpty(doorNumber)) {
            postalDoorNumber.setError(activity.getString(R.string.p_e_door_number));
            postalDoorNumber.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(doorNumber)) {
            postalDoorNumber.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNumber.requestFocus();
            return false;
        }
        String localityLandmark = postalLocality.getText().toString().trim();
        if (TextUtils.isEmpty(localityLandmark)) {
            postalLocality.setError(activity.getString(R.string.p_e_landmark_locality));
            postalLocality.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(localityLandmark)) {
            postalLocality.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocality.requestFocus();
            return false;
        }

        String pin = postalPin.getText().toString().trim();
        if (TextUtils.isEmpty(pin)) {
            postalPin.setError(activity.getString(R.string.p_e_pin_code));
            postalPin.requestFocus();
            return false;
        } else if (!Utils.isPINValid(pin)) {
            postalPin.setError(activity.getString(R.string.p_e_valid_pin_code));
            postalPin.requestFocus();
            return false;
        } else if (!pincodeValid) {
            postalPin.setError(activity.getString(R.string.courier_not_available));
            postalPin.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Same checks as the postal address in the same order, but without a remote pincode check.
     */
    private boolean validatePermanentAddress() {
        if (permanentDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            return false;
        }
        if (permanentMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            return false;
        }
        if (permanentVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
            return false;
        }
        String doorNumber = permanentDoorNumber.getText().toString().trim();
        if (TextUtils.isEmpty(doorNumber)) {
            permanentDoorNumber.setError(activity.getString(R.string.p_e_door_number));
            permanentDoorNumber.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(doorNumber)) {
            permanentDoorNumber.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            permanentDoorNumber.requestFocus();
            return false;
        }
        String localityLandmark = permanentLocality.getText().toString().trim();
        if (TextUtils.isEmpty(localityLandmark)) {
            permanentLocality.setError(activity.getString(R.string.p_e_landmark_locality));
            permanentLocality.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(localityLandmark)) {
            permanentLocality.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            permanentLocality.requestFocus();
            return false;
        }
        String pin = permanentPin.getText().toString().trim();
        if (TextUtils.isEmpty(pin)) {
            permanentPin.setError(activity.getString(R.string.p_e_pin_code));
            permanentPin.requestFocus();
            return false;
        } else if (!Utils.isPINValid(pin)) {
            permanentPin.setError(activity.getString(R.string.p_e_valid_pin_code));
            permanentPin.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateDeliveryType() {
        // The total text stays empty until the first charges response reaches updateChargeDetails.
        if (TextUtils.isEmpty(totalChargeText.getText())) {
            activity.showToast(activity, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * The identity number is checked first by Utils.isValidAadhaar; after that only the first
     * failing field gets an error and focus, in the order name, parent name, mobile, email.
     */
    private boolean validateApplicantDetails() {
        if (!Utils.isValidAadhaar(activity, aadhaarNumber, false)) {
            return false;
        }
        View errorEditText = null;
        String applicantNameET = applicantName.getText().toString().trim();
        if (TextUtils.isEmpty(applicantNameET)) {
            applicantName.setError(activity.getString(R.string.p_e_applicant_name));
            errorEditText = applicantName;
        } else if (TextUtils.isEmpty(fatherName.getText().toString().trim())) {
            fatherName.setError(activity.getString(R.string.p_e_father_mother_guardian_name));
            errorEditText = fatherName;
        } else if (!Utils.isMobileNumberValid(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(activity.getString(R.string.p_e_valid_mobile_number));
            errorEditText = mobileNumber;
        } else if (!Utils.isEmailAddressValid(email.getText().toString())) {
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            errorEditText = email;
        }
        if (errorEditText != null) {
            errorEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Reads the spinner id from the overlay tag and uses the spinner's prompt at position 0 as the
     * search title. It passes all adapter items as a JSON array with this fragment as callback,
     * and selectedPosition applies the choice later. An adapter that is not a CustomSpinnerAdapter
     * throws a ClassCastException, which is caught and logged.
     */
    private void launchSpinnerSearch(View view) {
        try {
            int spinnerID = (int)(view.getTag());
            Spinner spinner = rootView.findViewById(spinnerID);
            if (spinner != null)
            {
                Object object = spinner.getItemAtPosition(0);
                if (object !=null)
                {
                    activity.launchSearch(object.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter)spinner.getAdapter()).getItems()), callback, spinner);
                }
            }
        }catch (Exception ex)
        {
            TraceUtils.logException(ex);
        }
    }

    /**
     * The courier hint starts with "0" as the charge; updateChargeDetails rewrites it with the
     * delivery charge from the server.
     */
    private void onCourierOptionChanged(LinearLayout availCourierLayout, RadioGroup group, int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteText.setText(activity.getString(R.string.courier_yes_hint, "0"));
            availCourierLayout.setVisibility(View.VISIBLE);
        } else {
            courierNoteText.setText(activity.getString(R.string.courier_no_hint));
            availCourierLayout.setVisibility(View.GONE);
        }
        // Every change of courier option refetches charges, so the totals follow the chosen
        // delivery type.
        deliveryType = getDeliveryTypeCode();
        requestDeliveryDetails(deliveryType);
    }

    /**
     * Both branches show the details layout; "same" copies and locks the postal fields, while
     * "different" only unlocks them and keeps any copied values for editing.
     */
    private void onAddressOptionChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.sameAsPerminantAddrCheckBox) {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            copyAddressToPostal();
        } else {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalFieldsEnabled(true);
        }
    }

    /**
     * Returns true for every action, so all editor actions on the pin fields are consumed, not
     * just Done.
     */
    private boolean onPinEditorAction(EditText pinCode, TextView textView, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            if (pinCode.getId() == R.id.pinETPerminant) {
                permanentContinueButton.callOnClick();
            } else if (pinCode.getId() == R.id.pinET) {
                postalContinueButton.callOnClick();
            }
        }
        return true;
    }

    /**
     * Clears the upload map held on the application class and registers the two documents for the
     * general purpose; submitApplication later reads each entry's file id from the same map.
     */
    private void populateGeneralUploads() {
        GOTServicesApplication.uploadKeyLabels.clear();

        GOTServicesApplication.uploadKeyLabels.put("DocAadhar", new UploadFile("DocAadhar", activity.getString(R.string.id_proof_aadhaar_card), R.string.id_proof_aadhaar_card));
        GOTServicesApplication.uploadKeyLabels.put("DocHouseProof", new UploadFile("DocHouseProof", activity.getString(R.string.uploadHomeProof), R.string.uploadHomeProof));

        populateUploadLayout(proofsLayout);
    }

    /**
     * Same as the general set plus a photo entry, used for any purpose other than general.
     */
    private void populatePhotoUploads() {
        GOTServicesApplication.uploadKeyLabels.clear();

        GOTServicesApplication.uploadKeyLabels.put("DocAadhar", new UploadFile("DocAadhar", activity.getString(R.string.id_proof_aadhaar_card), R.string.id_proof_aadhaar_card));
        GOTServicesApplication.uploadKeyLabels.put("DocPhoto", new UploadFile("DocPhoto", activity.getString(R.string.uploadPassportProof), true, R.string.uploadPassportProof));
        GOTServicesApplication.uploadKeyLabels.put("DocHouseProof", new UploadFile("DocHouseProof", activity.getString(R.string.uploadHomeProof), R.string.uploadHomeProof));

        populateUploadLayout(proofsLayout);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the toolbar titles whenever the fragment becomes visible again.
        if (!hidden) {
            fragmentListener.onFragmentInteraction(departmentTitle, serviceTitle, false);
        }
    }

    @Override
    public void onError(String message, int requestId) {
        try {
            // Failures of the application number request are shown as a result description
            // message, other failures as a toast.
            if (requestId == 501) {
                activity.showResDescMsg(message, true);
            } else {
                activity.showToast(activity, message);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Each case parses the response text as JSON and acts only when resCode is "000", otherwise it
     * shows resDesc; null responses are ignored and parsing errors are logged.
     */
    @Override
    public void onFinish(Object response, int requestId) {
        JSONObject jsonResponse;
        switch (requestId) {
            case 501:
                try {
                    if (null != response) {
                        // Kept even when resCode is not "000", so the document info dialog still
                        // gets the response.
                        documentList = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(documentList.optString("resCode")))
                        {
                            setApplicationNumberText(Utils.getString(documentList, "applicationNo"));
                        }
                        else
                        {
                            // A failed application number request is logged to analytics as a
                            // blocked service before the message is shown.
                            Utils.logServiceBlockToFirebase(activity, serviceTitle);
                            activity.showResDescMsg(documentList, "resDesc", true);
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
                break;
            case 502:
                try {
                    if (null != response) {
                        TraceUtils.logE("MeeSevaResidenceCertificate", "District list: " + response.toString());
                        jsonResponse = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                            // Stored for the index lookups in onItemSelected and
                            // submitApplication; the prompt is inserted at position 0 of the
                            // shared name list fed to both district spinners.
                            districtList = jsonResponse.optJSONArray("districtdetails");
                            List<String> districtNameList = Utils.getStringListFromJson(districtList, "name");
                            districtNameList.add(0, activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, permanentDistrictSpinner, districtNameList);
                            Utils.setSpinnerValues(activity, postalDistrictSpinner, districtNameList);
                        } else {
                            activity.showResDescMsg(jsonResponse, "resDesc");
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
                break;
            case 503:
            case 504:
                try {
                    if (null != response) {
                        TraceUtils.logE("MeeSevaResidenceCertificate", "Mandal list: " + response.toString());
                        jsonResponse = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                            // 503 fills the permanent mandal chain and 504 the postal one, so each
                            // list lands in its own array and spinner.
                            if (requestId == 503) {
                                mandalList = jsonResponse.optJSONArray("mandals");
                                List<String> mandalNameList = Utils.getStringListFromJson(mandalList, "name");
                                mandalNameList.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, permanentMandalSpinner, mandalNameList);
                            } else {
                                postalMandalList = jsonResponse.optJSONArray("mandals");

                                List<String> postalMandalNameList = Utils.getStringListFromJson(postalMandalList, "name");
                                postalMandalNameList.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, postalMandalSpinner, postalMandalNameList);
                            }

                        } else {
                            activity.showResDescMsg(jsonResponse, "resDesc");
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
                break;
            case 505:
            case 506:
                if (null != response) {
                    try {
                        TraceUtils.logE("MeeSevaResidenceCertificate", "Village list: " + response.toString());
                        jsonResponse = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                            // 505 fills the permanent village chain and 506 the postal one.
                            if (requestId == 505) {
                                villageList = jsonResponse.optJSONArray("villages");
                                List<String> villageNameList = Utils.getStringListFromJson(villageList, "name");
                                villageNameList.add(0, activity.getString(R.string.select_village));

                                Utils.setSpinnerValues(activity, permanentVillageSpinner, villageNameList);

                            } else {
                                postalVillageList = jsonResponse.optJSONArray("villages");
                                List<String> villageNameList = Utils.getStringListFromJson(postalVillageList, "name");
                                villageNameList.add(0, activity.getString(R.string.select_village));
                                Utils.setSpinnerValues(activity, postalVillageSpinner, villageNameList);
                            }
                        } else {
                            activity.showResDescMsg(jsonResponse, "resDesc");
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                }
                break;

            case 7:
                if (null != response) {
                    try {
                        jsonResponse = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                            // A "000" charges response fills the five charge texts and the courier
                            // hint.
                            updateChargeDetails(jsonResponse);
                        } else {
                            activity.showResDescMsg(jsonResponse, "resDesc");
                        }
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                }
                break;

            case Constants.PINCODE_VALIDATOR:
                try {
                    if (null != response) {
                        TraceUtils.logE(TAG, "Pincode Response: " + response.toString());

                        jsonResponse = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(jsonResponse.optString("resCode"))) {
                            // A successful check marks the postal pin valid and shows a tick.
                            pincodeValid = true;
                            postalPin.setError(null);
                            postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                        } else {
                            // When the copied permanent pin fails, the address choice flips to
                            // "different", which unlocks the postal fields so a new pin can be
                            // typed.
                            if (addressRadioGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                                markAddressDifferent();
                            }
                            postalPin.setError(null);
                            postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);

                            // The dialog is built once from the first failure response and reused
                            // afterwards.
                            if (messageDialog==null){
                                messageDialog=    activity.showResDescMsgs(jsonResponse, "resDesc");
                            }
                            if (!messageDialog.isVisible()) {

                                messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                            }
                            pincodeValid=false;
                        }
                    }
                } catch (Exception ex) {
                    TraceUtils.logException(ex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // Position 0 is the prompt; the general purpose registers two uploads and every other
            // purpose registers three with a photo.
            if (adapterView.getId() == R.id.purposeOfApplySpinner) {
                if (purposeSpinner.getSelectedItemPosition() > 0) {
                    if (activity.getString(R.string.purpose_general).equalsIgnoreCase(purposeSpinner.getSelectedItem().toString())) {
                        populateGeneralUploads();
                    } else {
                        populatePhotoUploads();
                    }
                } else if (uploadProofsView != null && uploadProofsView.getVisibility() == View.VISIBLE) {
                    // Once the uploads section is shown, choosing the prompt is reverted to
                    // position 1, which fires this handler again and rebuilds the uploads for that
                    // purpose.
                    purposeSpinner.setSelection(1);
                }
            } else if (adapterView.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryType = getDeliveryTypeCode();
                requestDeliveryDetails(deliveryType);
            } else if (adapterView.getId() == R.id.districtSpinnerPerminant) {
                // The child spinners and arrays are reset before the prompt check, so a return to
                // the prompt also clears any mandal or village data left from the previous
                // district.
                Utils.setSpinnerValues(activity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                mandalList = null;
                villageList = null;

                if (i <= 0) {
                    return;
                }

                // Spinner position i maps to array index i - 1; picking position 3 reads the third
                // district at index 2 and sends its id.
                String districtJson = Utils.getString((JSONObject) districtList.get(i - 1), "id");
                activity.getMeesevaMandalDetails(districtJson, 503, this);
                markAddressDifferent();

            } else if (adapterView.getId() == R.id.districtSpinner) {
                // While "same as permanent" is checked, the copied postal spinners are left alone
                // and nothing is fetched.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (i <= 0) {
                    return;
                }
                if (!isSameAsPostalChecked() && !isSameAsPostalChecked()) {
                    String districtJson = Utils.getString((JSONObject) districtList.get(i - 1), "id");
                    activity.getMeesevaMandalDetails(districtJson, 504, this);
                }

            } else if (adapterView.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                markAddressDifferent();

                if (i <= 0) {
                    return;
                }
                // Both ids are read from the current selections, so the permanent district spinner
                // must hold a real district whenever a mandal is chosen.
                String districtJson = Utils.getString((JSONObject) districtList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id");
                String mandalJson = Utils.getString((JSONObject) mandalList.get(permanentMandalSpinner.getSelectedItemPosition() - 1), "id");
                activity.getMeesevaVillageDetails(districtJson, mandalJson, 505, this);
            } else if (adapterView.getId() == R.id.mandalSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
                if (i <= 0) {
                    return;
                }

                // The ids are looked up before the guard, so the postal district and mandal arrays
                // must be loaded even when the fetch is skipped.
                String districtJson = Utils.getString((JSONObject) districtList.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                String mandalJson = Utils.getString((JSONObject) postalMandalList.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");
                if (!isSameAsPostalChecked()) {
                    activity.getMeesevaVillageDetails(districtJson, mandalJson, 506, this);
                }
            } else if (( adapterView.getId() == R.id.villageSpinnerPerminant) ||
                    (adapterView.getId() == R.id.villageSpinner)) {
                markAddressDifferent();
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Posts the pincode check with the PINCODE_VALIDATOR id and a cache entry keyed by service and
     * pincode; serviceId 0 with pin 123456 gives the key "0validate_pincode_123456".
     */
    private void validatePincode(String pincode) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam(serviceId + "validate_pincode_" + pincode);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "151");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);

        TraceUtils.logE(TAG, "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("tid", System.currentTimeMillis() + "");
            parameters.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parameters.put("channel", "ANDROID");
            parameters.put("pincode", pincode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String jsonParams = parameters.toString();
        String message = activity.getString(R.string.please_wait);

        httpPostTask.userRequest(message, Constants.PINCODE_VALIDATOR, domain, jsonParams);
    }

    private void setApplicationNumberText(String applicationNo) {
        applicationNumber.setText(applicationNo);
    }

    /**
     * Missing amounts read as 0 through optInt. For example service 30, user 10, delivery 35 and
     * challan 5 give a total of 80.
     */
    private void updateChargeDetails(JSONObject orderDetails) {
        if (null != orderDetails) {
            int serviceCharges = orderDetails.optInt("serviceAmount");
            int userCharges = orderDetails.optInt("userCharges");
            int postalCharges = orderDetails.optInt("deliveryCharges");
            int totalCharges = serviceCharges + postalCharges + userCharges;
            int challanCharge = orderDetails.optInt("challanAmount");
            totalCharges += challanCharge;

            if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox){
                courierNoteText.setText(activity.getString(R.string.courier_yes_hint, postalCharges + ""));
            }else{
                courierNoteText.setText(activity.getString(R.string.courier_no_hint));
            }

            // Each amount is written as the rupee symbol, a space and the integer; Locale.US keeps
            // plain digits, and submitApplication depends on this layout when it removes the
            // prefix.
            serviceChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharges));
            challanChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challanCharge));

            deliveryChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), postalCharges));
            userChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharges));
            totalChargeText.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), totalCharges));
        }
    }

    /**
     * Shows the postal section and asks for charges for the current delivery choice.
     */
    private void showPostalAddressSection() {
        postalAddressView.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);
        deliveryType = getDeliveryTypeCode();
        requestDeliveryDetails(deliveryType);
        // the postal continue step is not needed once the residence section is already shown
        if (residenceView.getVisibility()==View.VISIBLE){
            postalContinueButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months start at 0, so 5 March 2000 arrives as month 2 and becomes "5/3/2000",
        // which the dd/MM/yyyy pattern still parses.
        String givenDateString = day + "/" + (month + 1) + "/" + year;
        // Current Date

        String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {
            Date cDate = sdf.parse(currentDate);
             Date d = sdf.parse(givenDateString);
            printDifference(d, cDate, givenDateString);

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Builds the top-level request, a profile object, a charge object and a document object, then
     * passes them to the payment flow; spinner positions are again turned into array indexes by
     * subtracting 1.
     */
    private void submitApplication() {
        JSONObject jsonObject = new JSONObject();
        String deliveryTypeCode = getDeliveryTypeCode();

        try {

            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("Channel", "ANDROID");
            jsonObject.put("Service", "RESIDENCE");
            jsonObject.put("DocumentRefNumbers", applicationNumber.getText().toString());
            jsonObject.put("ApplicationNo", applicationNumber.getText().toString());
            jsonObject.put("ApplicantName", applicantName.getText().toString());

            JSONObject profileObject = new JSONObject();
            profileObject.put("RationCardNo", "");
            // Fixed values sent with every application.
            profileObject.put("StateId", "02");
            profileObject.put("FatherName", fatherName.getText().toString());
            profileObject.put("DateOfBirth", dob.getText().toString());
            profileObject.put("EmailID", email.getText().toString());
            profileObject.put("phone", mobileNumber.getText().toString());
            profileObject.put("purpose", purposeSpinner.getSelectedItem().toString());
            profileObject.put("ResidingSinceinYears", residenceSinceSpinner.getSelectedItem().toString());
            profileObject.put("DeliveryType", deliveryTypeCode);
            profileObject.put("AadhaarNo", aadhaarNumber.getText().toString());

            profileObject.put("PermanentDoorNo", permanentDoorNumber.getText().toString());
            profileObject.put("PermanentLocality", permanentLocality.getText().toString());
            profileObject.put("PermanentPincode", permanentPin.getText().toString());
            profileObject.put("remarks", "");

            // Needs the permanent district, mandal and village arrays to be loaded and a real
            // entry selected in each, which the pay-button validation ensures before this runs.
            JSONObject permanentDistrict = (JSONObject) districtList.get(permanentDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject permanentMandal = (JSONObject) mandalList.get(permanentMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject permanentVillage = (JSONObject) villageList.get(permanentVillageSpinner.getSelectedItemPosition() - 1);

            TraceUtils.logE("MeeSevaResidenceCertificate", "Selected Perminant JSONS: District: " + permanentDistrict +
                    "\nMandal: " + permanentMandal + "\nVillage: " + permanentVillage);

            profileObject.put("PermanentDistrict", Utils.getString(permanentDistrict, "id"));
            profileObject.put("PermanentMandal", Utils.getString(permanentMandal, "id"));
            profileObject.put("PermanentVillage", Utils.getString(permanentVillage, "id"));

            String gender = "M";

            // Any state other than the male button checked, including no selection, sends "F".
            if (genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton){
                gender = "M";
            }else{
                gender = "F";
            }

            profileObject.put("Gender", gender);

            // Three cases: courier with the same address sends flag "Y" and permanent values as
            // postal; no courier sends "N" with empty postal fields; courier with a different
            // address sends "N" with the postal selections.
            if (courierCheckBox.isChecked() && sameAsPermanentRadio.isChecked()) {
                jsonObject.put("AddressFlag", "Y");
                profileObject.put("PostalDoorNo", permanentDoorNumber.getText().toString());
                profileObject.put("PostalLocality", permanentLocality.getText().toString());
                profileObject.put("PostalPincode", permanentPin.getText().toString());


                profileObject.put("PostalDistrict", Utils.getString(permanentDistrict, "id"));
                profileObject.put("PostalMandal", Utils.getString(permanentMandal, "id"));
                profileObject.put("PostalVillage", Utils.getString(permanentVillage, "id"));
            } else {
                jsonObject.put("AddressFlag", "N");
                if (!courierCheckBox.isChecked()) {
                    profileObject.put("PostalDoorNo", "");
                    profileObject.put("PostalLocality", "");
                    profileObject.put("PostalPincode", "");
                    profileObject.put("PostalDistrict", "");
                    profileObject.put("PostalMandal", "");
                    profileObject.put("PostalVillage", "");
                } else {
                    JSONObject postalDistrict = (JSONObject) districtList.get(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    JSONObject postalMandal = (JSONObject) postalMandalList.get(postalMandalSpinner.getSelectedItemPosition() - 1);
                    JSONObject postalVillage = (JSONObject) postalVillageList.get(postalVillageSpinner.getSelectedItemPosition() - 1);

                    profileObject.put("PostalDoorNo", postalDoorNumber.getText().toString());
                    profileObject.put("PostalLocality", postalLocality.getText().toString());
                    profileObject.put("PostalPincode", postalPin.getText().toString());

                    TraceUtils.logE("Residence", "Selected Postal JSONS: District: " + postalDistrict +
                            "\nMandal: " + postalMandal + "\nVillage: " + postalVillage);

                    profileObject.put("PostalDistrict", Utils.getString(postalDistrict, "id"));
                    profileObject.put("PostalMandal", Utils.getString(postalMandal, "id"));
                    profileObject.put("PostalVillage", Utils.getString(postalVillage, "id"));
                }
            }

            JSONObject chargeObject = new JSONObject();

            // Matches the "symbol space" prefix written by updateChargeDetails, so a text such as
            // symbol plus " 80" leaves "80".
            String rupeeSymbol = activity.getString(R.string.rupee_symbol) + " ";

            // remove rupee symbol and white space from service charge value
            String serviceCharge = serviceChargeText.getText().toString().replaceAll(rupeeSymbol, "");
            chargeObject.put("ServiceCharge", serviceCharge);

            // remove rupee symbol and white space from user charge value
            String userCharge = userChargeText.getText().toString().replaceAll(rupeeSymbol, "");
            chargeObject.put("UserCharge", userCharge);

            // remove rupee symbol and white space from delivery charge value
            String postCharge = deliveryChargeText.getText().toString().replaceAll(rupeeSymbol, "");
            chargeObject.put("PostalCharge", postCharge);

            // remove rupee symbol and white space from total charge value
            String totalCharge = totalChargeText.getText().toString().replaceAll(rupeeSymbol, "");
            chargeObject.put("TotalAmount", totalCharge);

            // The application form entry is always empty; one entry follows per registered upload
            // key, holding that upload's file id.
            JSONObject documentObject = new JSONObject();
            documentObject.put("DocApplicationform", "");
            Set<String> keys = GOTServicesApplication.uploadKeyLabels.keySet();
            for (String key : keys) {
                documentObject.put(key, GOTServicesApplication.uploadKeyLabels.get(key).getFileId());
            }

            jsonObject.put("Profile", profileObject);
            jsonObject.put("Charge", chargeObject);
            jsonObject.put("Document", documentObject);

            TraceUtils.logE("Residence certificate", "Complete Json for Residence Transaction number: \n" + jsonObject.toString());
            // Action id "10", service type "MESEVA", the stripped total and the application number
            // travel with the body to the payment options screen.
            String actionId = "10";
            String paymentAmount = totalChargeText.getText().toString().replaceAll(rupeeSymbol, "");
            PaymentValues payValues = new PaymentValues();
            payValues.setAmountToBePaid(paymentAmount);
            payValues.setServiceNameValue(serviceTitle);
            payValues.setApplicationNumber(applicationNumber.getText().toString());
            payValues.setBodyJson(jsonObject.toString());
            payValues.setServiceType("MESEVA");
            payValues.setActionId(actionId);

            activity.launchPaymentModeOptions(payValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Integer division truncates, so a date one full day before today gives 1 and is accepted,
     * while today or any future date gives 0 or less and shows a toast without filling the field.
     */
    public void printDifference(Date startDate, Date endDate, String givenDate) {

        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = different / daysInMilli;

        TraceUtils.logE("MeeSevaResidenceCertificate", "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);

        if (elapsedDays > 0) {
            dob.setText(givenDate);
        } else {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }
    }

    /**
     * Routes the keyboard action on a pin field to onPinEditorAction together with that field.
     */
    public void setOnEditorActionListner(EditText view) {
        view.setOnEditorActionListener((v, actionId, event) -> {
            return onPinEditorAction(view, v, actionId, event);
        });
    }

    /**
     * Checking the "different" button fires the address group listener, which unlocks the postal
     * fields; this runs after edits to permanent fields, spinners and failed pincode checks.
     */
    private void markAddressDifferent() {
        sameAsPermanentRadio.setChecked(false);
        differentAddressRadio.setChecked(true);
    }

    /**
     * Dirty when the applicant fields differ from the snapshot, ignoring case, or when the
     * inherited flag was set after the first step; an exception counts as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData=getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT","BACK ALERT modifiedData: "+modifiedData);
            return !initialFormData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return false;
    }

    @Override
    public boolean back() {
        if (isDirty()){
            return displayGoBackConfirmation();
        }
        return false;
    }


    /**
     * Only the applicant section fields and gender group form the snapshot, so edits in later
     * sections show up only through the isDirty flag.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(aadhaarNumber);
        viewList.add(applicantName);
        viewList.add(fatherName);
        viewList.add(mobileNumber);
        viewList.add(email);
        viewList.add(genderGroup);
        return getCurrentText(viewList);
    }

    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * Residence years must be past the prompt, and a purpose must be chosen.
     */
    public boolean isValidResidenceDetails() {
        String purposeText = activity.getString(R.string.p_s_purpose);
        if (residenceSinceSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_residence_since_in_yrs));
            return false;
        } else if (purposeSpinner.getSelectedItemPosition() < 1) {
            activity.showToast(activity, purposeText);
            return false;
        }
        return true;
    }

    /**
     * The dialog gets this fragment as its parent; the submit click then arrives in onClick under
     * continueSubmitTV.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }
}
