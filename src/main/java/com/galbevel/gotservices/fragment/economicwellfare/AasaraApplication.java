/*
 * Runs an application form: the user fills in personal details, picks district, mandal and village
 * from linked spinners, takes a selfie and attaches an Aadhaar document, then submits everything
 * as one signed JSON request. The steps are gated in order. A valid submitBtn click reveals the
 * capture layout, and a finished selfie upload reveals the proofs view. The proofs continue button
 * validates again and opens ConfirmDetailsDialog, and continueSubmitTV sends the request. Server
 * replies for the application number, the location lists and the submission all arrive in onFinish
 * keyed by request code, with 000 in resCode meaning success. Each location JSON array sits beside
 * its spinner, whose first entry is a prompt, so spinner position p maps to array index p - 1.
 */
package com.galbevel.gotservices.fragment.economicwellfare;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

/**
 * Acts as its own date, spinner-search and item-selection listener; the empty onTimeSet and
 * onNothingSelected only satisfy their interfaces.
 */
public class AasaraApplication extends Parent implements TimePickerDialog.OnTimeSetListener, SpinnerCallback, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    public static final int CAMERA_PERMISION = 8971;
    private static final String TAG = AasaraApplication.class.getSimpleName();
    private EditText firstNameInput, lastNameInput, guardianNameInput, doorNoInput, localityInput, pincodeInput, mobileNoInput, aadhaarNoInput;
    private Button submitButton;
    /**
     * applicationNo comes from the 501 reply. dateOfBirth is the dd-MM-yyyy text built in
     * applyDate and sent as dateofbirth, while the field shows dd/MM/yyyy.
     */
    private String applicationNo, dateOfBirth;
    private int serviceId;
    private String serviceTitle;
    private String deptTitle;
    private Spinner districtSpinner, mandalSpinner, villageSpinner, categorySpinner;
    /**
     * Snapshot of the three location spinners taken at the end of onCreateView and compared by
     * isDirty; it starts as an empty string so that comparison never meets null.
     */
    private String previousData = "";
    private View rootView, uploadProofsView;
    private TAppFolio appFolio;
    private OnFragmentInteractionListener fragmentListener;
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Raw server lists behind the location spinners. They carry no prompt entry, so spinner
     * position p matches element p - 1. Each stays null until its reply arrives.
     */
    private JSONArray districtArray, mandalArray, villageArray;
    private LinearLayout captureLayout;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ImageView profileImage;
    private EditText dobInput;
    /**
     * File ids from finished uploads, filled in onStateChanged: this one for the AasaraSelfie key
     * and aadhaarDocId below for DocAadhar. Both stay null until their upload reports back, and
     * both are sent as they are in the payload.
     */
    private String selfiePhotoId;
    private Button captureButton;
    private TextView imageUploadText;
    private String aadhaarDocId;
    /**
     * Helper instance used here only for expands, which reveals the hidden capture and proofs
     * layouts.
     */
    private final Utils utils = new Utils();

    /**
     * Set to this in onCreateView and handed to launchSearch, so picks made in the search come
     * back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    /**
     * Shared by the overlay views paired with each spinner; opens a search over that spinner's
     * items instead of relying on a direct selection.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // onCreateView tags each overlay view with the id of its spinner, so the tag leads
                // back to that spinner inside rootView.
                int id = (Integer) v.getTag();
                Spinner spinner = (Spinner) rootView.findViewById(id);
                if (spinner != null) {
                    // Position 0 holds the prompt text, which is used as the search title; all
                    // adapter items, prompt included, become the list to search.
                    Object tag = spinner.getItemAtPosition(0);
                    if (tag != null) {
                        appFolio.launchSearch(tag.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * DatePicker months are 0-based, hence the +1. Day and month are zero-padded to two digits: yy
     * 1960, mm 2, dd 5 gives dateOfBirth 05-03-1960 for the request and 05/03/1960 on screen.
     */
    private void applyDate(int yy, int mm, int dd) {
        mm = mm + 1;
        String monthNew = mm + "";
        String dateNew = dd + "";
        if (mm < 10) monthNew = "0" + mm;
        if (dd < 10) dateNew = "0" + dd;
        dateOfBirth = dateNew + "-" + monthNew + "-" + yy;
        String dob = dateNew + "/" + monthNew + "/" + yy;

        try {
            dobInput.setText(dob);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Always returns true, so every editor action on a wired field is consumed. Only Done from the
     * Aadhaar field acts, by clicking submitButton, which runs the same validation as a tap.
     */
    private boolean onEditorKey(EditText editText,  TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && editText.getId() == R.id.et_aadhaar) {
            submitButton.callOnClick();
        }
        return true;
    }

    /**
     * Builds and sends the final request, whose reply returns to onFinish under code 1004. It is
     * reached from continueSubmitTV after the confirmation dialog, so isValidEntries has already
     * passed and every location spinner sits above position 0.
     */
    private void submitApplication() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask apiTask = new HTTPPostTask(appFolio, this);
        // Signing and the JSON content type are set before userRequest runs; the headers add
        // Service and Action values plus the device's local IP to the common request headers.
        apiTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(appFolio);
        item.setAttribute("Service", "MESEVA");
        item.setAttribute("Action", "143");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        apiTask.setHeaders(item);
        apiTask.setContentType("application/json");

        JSONObject job = new JSONObject();
        try {
            // tid is the current time in milliseconds as a string, so each attempt carries a new
            // value.
            job.put("tid", System.currentTimeMillis() + "");
            job.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            job.put("channel", "ANDROID");
            job.put("Service", "AASARA");
            job.put("ApplicationNo", applicationNo);
            job.put("FirstName", firstNameInput.getText().toString().trim());
            job.put("LastName", lastNameInput.getText().toString().trim());
            job.put("GuardianName", guardianNameInput.getText().toString().trim());
            job.put("DoorNo", doorNoInput.getText().toString().trim());
            job.put("dateofbirth", dateOfBirth);
            job.put("Locality", localityInput.getText().toString().trim());
            job.put("Pincode", pincodeInput.getText().toString().trim());
            // The category spinner position is prefixed with a 0: position 3 gives 03. Position 0
            // is the prompt, which isValidEntries rejects.
            job.put("PensionType", "0" + categorySpinner.getSelectedItemPosition());
            job.put("AadhaarNo", aadhaarNoInput.getText().toString().trim());
            job.put("Phoneno", mobileNoInput.getText().toString().trim());
            job.put("selfiephoto", selfiePhotoId);
            job.put("aadhardoc", aadhaarDocId);

            // Because the spinners start with a prompt, the selected position minus one indexes
            // the JSON list: district position 2 reads districtArray element 1, and that element's
            // id is sent.
            JSONObject distObj = districtArray.getJSONObject(districtSpinner.getSelectedItemPosition() - 1);
            JSONObject mandalObj = mandalArray.getJSONObject(mandalSpinner.getSelectedItemPosition() - 1);
            JSONObject villObj = villageArray.getJSONObject(villageSpinner.getSelectedItemPosition() - 1);
            job.put("District", distObj.optString("id"));
            job.put("Mandal", mandalObj.optString("id"));
            job.put("Village", villObj.optString("id"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String payload = job.toString();
        // The please-wait text is shown while the task runs; code 1004 routes the reply to the
        // submission case in onFinish.
        apiTask.userRequest(appFolio.getString(R.string.please_wait), 1004, url, payload);
    }

    /**
     * Checks the fields in screen order and stops at the first failure. Text fields get an inline
     * error and focus, while spinners and the date get a toast. The spinner checks treat position
     * 0, the prompt, as no choice.
     */
    private boolean isValidEntries() {

        if(categorySpinner.getSelectedItemPosition() <= 0){
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_category));
            return false;
        }

        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            firstNameInput.setError(appFolio.getString(R.string.p_e_, firstNameInput.getHint()));
            firstNameInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
            lastNameInput.setError(appFolio.getString(R.string.p_e_, lastNameInput.getHint()));
            lastNameInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(guardianNameInput.getText().toString().trim())) {
            guardianNameInput.setError(appFolio.getString(R.string.p_e_, guardianNameInput.getHint()));
            guardianNameInput.requestFocus();
            return false;
        }

        // The date field is filled only through the picker, so a missing date gets a toast rather
        // than an inline error.
        if (TextUtils.isEmpty(dobInput.getText().toString().trim())) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_dob));
            return false;
        }

        if (TextUtils.isEmpty(doorNoInput.getText().toString().trim())) {
            doorNoInput.setError(appFolio.getString(R.string.p_e, doorNoInput.getHint()));
            doorNoInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(localityInput.getText().toString().trim())) {
            localityInput.setError(appFolio.getString(R.string.p_e_, localityInput.getHint()));
            localityInput.requestFocus();
            return false;
        }

        if(districtSpinner.getSelectedItemPosition() <= 0){
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_district));
            return false;
        }

        if(mandalSpinner.getSelectedItemPosition() <= 0){
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mandal));
            return false;
        }

        if(villageSpinner.getSelectedItemPosition() <= 0){
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_village));
            return false;
        }


        if (TextUtils.isEmpty(pincodeInput.getText().toString().trim())) {
            pincodeInput.setError(appFolio.getString(R.string.p_e_, pincodeInput.getHint()));
            pincodeInput.requestFocus();
            return false;
        }
        // Only a lower bound is checked here: fewer than six trimmed characters fail.
        if (pincodeInput.getText().toString().trim().length() < 6) {
            pincodeInput.setError(appFolio.getString(R.string.valid_pin_code));
            pincodeInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(mobileNoInput.getText().toString().trim())) {
            mobileNoInput.setError(appFolio.getString(R.string.p_e_mobile_number));
            mobileNoInput.requestFocus();
        }
        if (!Utils.isMobileNumberValid(mobileNoInput.getText().toString().trim())) {
            mobileNoInput.setError(appFolio.getString(R.string.p_e_valid_mobile_number));
            mobileNoInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(aadhaarNoInput.getText().toString().trim())) {
            aadhaarNoInput.setError(appFolio.getString(R.string.p_e_aadhaar_num));
            aadhaarNoInput.requestFocus();
            return false;
        }
        // Requires at least 12 characters and a parsed value above zero, which rules out input
        // made only of zeros.
        if (!(aadhaarNoInput.getText().toString().trim().length() >= 12
                && Long.parseLong(aadhaarNoInput.getText().toString().trim()) > 0)) {
            aadhaarNoInput.setError(appFolio.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarNoInput.requestFocus();
            return false;
        }
        // Last, the number must pass Verhoeff.validateVerhoeff.
        if (!Verhoeff.validateVerhoeff(aadhaarNoInput.getText().toString().trim())) {
            aadhaarNoInput.setError(appFolio.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarNoInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * When the form has changes, the answer comes from displayGoBackConfirmation; otherwise this
     * returns false.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }

    /**
     * Only the three location spinners feed the snapshot, so text edits alone do not change this
     * comparison; the inherited isDirty flag covers the later steps.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewArrayList = new ArrayList<>();
        viewArrayList.add(districtSpinner);
        viewArrayList.add(mandalSpinner);
        viewArrayList.add(villageSpinner);
        return getCurrentText(viewArrayList);
    }

    /**
     * True when the location spinners differ from previousData (compared ignoring case) or when
     * the inherited isDirty flag was set by a successful submitBtn validation. An exception while
     * reading the views is logged and treated as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if (!previousData.equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return false;
    }

    /**
     * Sends the department and service titles to the host once the activity exists, and records
     * the screen view under the service title.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
    }

    /**
     * The host context must be both a TAppFolio and an OnFragmentInteractionListener, or a cast
     * throws ClassCastException. Almost every other method goes through appFolio, so it must be
     * set before they run.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    /**
     * One click handler for the buttons, the date field and the dialog's continue view, keyed by
     * view id; the soft keyboard is hidden first.
     */
    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            switch (v.getId()) {
                // The final continue button in the proofs view: entries are checked again, then
                // uploads through isValidUploads, and only then does the confirmation dialog open.
                case R.id.uploadDocContinueButton:
                    if (isValidEntries() && isValidUploads()) {
                        showConfirmationDialog();
                    }
                    break;
                // The picker opens on today's date. The latest selectable day is today minus 18
                // years. The earliest is that same calendar with its year set to 1900, so its
                // month and day match today's.
                case R.id.et_dob:
                    Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                            appFolio, this, mYear, mMonth, mDay);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, -18);
                    Date newDate = calendar.getTime();
                    datePickerDialog.getDatePicker().setMaxDate(newDate.getTime());
                    calendar.set(Calendar.YEAR, 1900);
                    datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                    datePickerDialog.show();
                    break;
                // Closes the confirmation dialog and then sends the request.
                case R.id.continueSubmitTV:
                    try {
                        appFolio.closeDialog(confirmDialog);
                        submitApplication();
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // First step. Once the entries validate, the button hides, the form is marked
                // dirty so back asks for confirmation, and the capture layout expands if it is not
                // already visible.
                case R.id.submitBtn:
                    try {
                        if (isValidEntries()) {
                            submitButton.setVisibility(View.GONE);
                            isDirty = true;
                            if (captureLayout.getVisibility() != View.VISIBLE) {
                                utils.expands(captureLayout);
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Registers the selfie in the shared upload map under the key AasaraSelfie, with
                // this fragment as callback; onStateChanged matches the same key when the upload
                // reports back.
                case R.id.cd_capture:
                    String key = "AasaraSelfie";
                    UploadFile file = new UploadFile(key, key, 0);
                    file.setImage(true);
                    file.setMimeType(".jpg");
                    file.setCallback(this);
                    GOTServicesApplication.uploadKeyLabels.put(key, file);
                    requestCameraPermissions(file);
                    break;

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Applies the saved locale before anything is inflated, so strings load in the chosen
     * language. A retained rootView is returned as it is, keeping its views, lists and entered
     * data, so the setup below runs only the first time.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String languageToLoad = appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()];
        Utils.setLocale(appFolio, languageToLoad);
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_aasara, container, false);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        // Asks for the application number, which the 501 case of onFinish stores, and builds the
        // prerequisites and description section.
        appFolio.getApplicationNumberDetails(1, "AASARA", true, this);
        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        // Options for showing the selfie: a default icon while loading, for an empty URI or on
        // failure, caching in memory and on disk, EXIF orientation honoured, and RGB_565 bitmaps.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon)
                .showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is initialised with its default configuration before
        // onStateChanged displays any image.
        imageLoader.init(ImageLoaderConfiguration.createDefault(appFolio));


        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        LinearLayout proofsLayout = (LinearLayout) uploadProofsView.findViewById(R.id.proofsLayout);
        ImageView infoDoc = (ImageView) uploadProofsView.findViewById(R.id.infoDocumentListIV);
        Button submitBtn = (Button) uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        // The proofs view's continue button is relabelled Submit and handled in onClick under
        // uploadDocContinueButton.
        submitBtn.setText(appFolio.getString(R.string.submit));
        infoDoc.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        //initialize Capture Image Layout
        captureLayout = (LinearLayout) rootView.findViewById(R.id.captureLL);
        captureButton = (Button) rootView.findViewById(R.id.cd_capture);
        imageUploadText = (TextView) rootView.findViewById(R.id.imageUploadTxt);
        captureButton.setOnClickListener(this);

        // The shared upload map is cleared so entries left from other forms are dropped. The
        // Aadhaar document entry is then added before populateUploadLayout runs; its result
        // arrives in onStateChanged under DocAadhar.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("DocAadhar", new UploadFile("DocAadhar", appFolio.getString(R.string.id_proof_aadhaar_card), R.string.id_proof_aadhaar_card));

        populateUploadLayout(proofsLayout);

        categorySpinner = (Spinner) rootView.findViewById(R.id.categorySpinner);
        districtSpinner = (Spinner) rootView.findViewById(R.id.districtSpinner);
        mandalSpinner = (Spinner) rootView.findViewById(R.id.mandalSpinner);
        villageSpinner = (Spinner) rootView.findViewById(R.id.villageSpinner);
        submitButton = (Button) rootView.findViewById(R.id.submitBtn);
        dobInput = (EditText) rootView.findViewById(R.id.et_dob);

        firstNameInput = (EditText) rootView.findViewById(R.id.et_fname);
        lastNameInput = (EditText) rootView.findViewById(R.id.et_lname);
        guardianNameInput = (EditText) rootView.findViewById(R.id.et_father);
        doorNoInput = (EditText) rootView.findViewById(R.id.et_door);
        localityInput = (EditText) rootView.findViewById(R.id.et_locality);
        pincodeInput = (EditText) rootView.findViewById(R.id.et_pincode);
        mobileNoInput = (EditText) rootView.findViewById(R.id.et_mobile);
        aadhaarNoInput = (EditText) rootView.findViewById(R.id.et_aadhaar);
        TextView dobTV = (TextView) rootView.findViewById(R.id.tv_dob);


        TextInputLayout pinCodeIL = (TextInputLayout) rootView.findViewById(R.id.pinCodeIL);
        TextInputLayout mobileNoIL = (TextInputLayout) rootView.findViewById(R.id.mobileNoIL);
        TextInputLayout aadhaarNumIL = (TextInputLayout) rootView.findViewById(R.id.aadhaarNumIL);
        TextInputLayout tilLocality = (TextInputLayout) rootView.findViewById(R.id.tilLocality);

        profileImage = (ImageView) rootView.findViewById(R.id.profileImg);

        // Required fields get an asterisk appended to their hint or label.
        aadhaarNumIL.setHint(aadhaarNoInput.getHint() + "*");
        pinCodeIL.setHint(pincodeInput.getHint() + "*");
        tilLocality.setHint(localityInput.getHint() + "*");
        mobileNoIL.setHint(mobileNoInput.getHint() + "*");
        dobTV.setText(String.format("%s*", dobTV.getText()));

        submitButton.setOnClickListener(this);
        dobInput.setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.titleApplicantTV)).setText(serviceTitle);
        // The spinners start with placeholder arrays from resources; district lists replace these
        // when a district reply reaches onFinish.
        Utils.setSpinnerValues(appFolio, districtSpinner, getResources().getStringArray(R.array.array_select_district_));
        Utils.setSpinnerValues(appFolio, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal_));
        Utils.setSpinnerValues(appFolio, villageSpinner, getResources().getStringArray(R.array.array_select_village_));
        Utils.setSpinnerValues(appFolio, categorySpinner, getResources().getStringArray(R.array.array_select_category_asara));

        // Only the Aadhaar field gets the editor listener, so Done there acts as a submitButton
        // tap.
        setOnEditorActionListner(aadhaarNoInput);
        appFolio.getMeesevaDistrictDetails(this);

        // Each overlay view is tagged with the id of its spinner and shares onClickListener, which
        // uses that tag to find the spinner to search.
        View distTrans = rootView.findViewById(R.id.districtSpinnerTrans);
        distTrans.setTag(districtSpinner.getId());
        distTrans.setOnClickListener(onClickListener);

        View mandalTrans = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalTrans.setTag(mandalSpinner.getId());
        mandalTrans.setOnClickListener(onClickListener);

        View villageTrans = rootView.findViewById(R.id.villageSpinnerTrans);
        villageTrans.setTag(villageSpinner.getId());
        villageTrans.setOnClickListener(onClickListener);

        View categoryTrans = rootView.findViewById(R.id.categorySpinnerTrans);
        categoryTrans.setTag(categorySpinner.getId());
        categoryTrans.setOnClickListener(onClickListener);

        // Only district and mandal drive follow-up loads; village and category selections need
        // none.
        districtSpinner.setOnItemSelectedListener(this);
        mandalSpinner.setOnItemSelectedListener(this);

        // The snapshot is taken after the spinners hold their placeholders and before the text
        // fields are prefilled, as the baseline for isDirty.
        previousData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + previousData);

        // The mobile number and names are prefilled from stored user data, or left empty when none
        // is stored.
        mobileNoInput.setText(apiDao.getString("userMobileNumber", ""));
        firstNameInput.setText(apiDao.getString("firstname", ""));
        lastNameInput.setText(apiDao.getString("surname", ""));

        return rootView;
    }

    /**
     * Stores and shows the chosen date, then checks it against today. The chosen day is rebuilt
     * unpadded, such as 5/3/1960, and today is formatted as dd/MM/yyyy. Both are parsed with the
     * same pattern, so times of day drop out and whole days compare.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        applyDate(year, monthOfYear, dayOfMonth);

        String inputPattern = "dd/MM/yyyy";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        String date1 = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        String date2 = inputFormat.format(new Date());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputPattern, Locale.US);

        try {
            Date selDate = simpleDateFormat.parse(date2);
            Date endDate = simpleDateFormat.parse(date1);
            // The chosen date goes in as startDate and today as endDate, so printDifference
            // measures the days from the choice up to today.
            printDifference(endDate, selDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * An error for any request code is shown as a toast with the given message.
     */
    @Override
    public void onError(String message, int requestCode) {
        appFolio.showToast(appFolio, message);
    }

    /**
     * Dispatches every server reply by request code, and a resCode of 000 means success. A parse
     * failure is logged and that reply has no further effect.
     */
    @Override
    public void onFinish(Object obj, int requestCode) {
        try {
            switch (requestCode) {
                // Stores the application number that is later sent as ApplicationNo. On failure,
                // the service block is logged through Utils and the server's resDesc is shown.
                case 501: {
                    if (obj != null) {
                        JSONObject json = new JSONObject(obj.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            applicationNo = json.optString("applicationNo");
                        } else {
                            Utils.logServiceBlockToFirebase(appFolio, serviceTitle);
                            appFolio.showResDescMsg(json, "resDesc", true);
                        }
                    }
                    break;
                }
                // Two district reply shapes are handled: this one lists under districtList with
                // districtName, and the 502 case under districtdetails with name. Both prepend the
                // prompt, so spinner position p matches array element p - 1.
                case 1001: {
                    if (obj != null) {
                        JSONObject json = new JSONObject(obj.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            districtArray = json.optJSONArray("districtList");
                            List<String> districts = Utils.getStringListFromJson(districtArray, "districtName");
                            districts.add(0, appFolio.getString(R.string.s_district));
                            Utils.setSpinnerValues(appFolio, districtSpinner, districts);
                        } else {
                            appFolio.showResDescMsg(json, "resDesc");
                        }
                    }
                    break;
                }
                case 502: {
                    if (obj != null) {
                        TraceUtils.logE(TAG, "District list: " + obj.toString());
                        JSONObject json = new JSONObject(obj.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            districtArray = json.optJSONArray("districtdetails");
                            List<String> districts = Utils.getStringListFromJson(districtArray, "name");
                            districts.add(0, appFolio.getString(R.string.s_district));
                            Utils.setSpinnerValues(appFolio, districtSpinner, districts);
                        } else {
                            // removeMessageDialogFragByTag runs before a new message dialog is
                            // shown under the msgDetailDialog tag.
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(json, "resDesc"));
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
                }
                case 503: {
                    if (obj != null) {
                        TraceUtils.logE(TAG, "Mandal list: " + obj.toString());
                        JSONObject json = new JSONObject(obj.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            // Replacing mandalArray along with the spinner items keeps the two
                            // aligned for the district now chosen.
                            mandalArray = json.optJSONArray("mandals");
                            List<String> mandals = Utils.getStringListFromJson(mandalArray, "name");
                            mandals.add(0, appFolio.getString(R.string.s_mandal));
                            Utils.setSpinnerValues(appFolio, mandalSpinner, mandals);
                        } else {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(json, "resDesc"));
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
                }
                case 505: {
                    if (obj != null) {
                        TraceUtils.logE(TAG, "Village list: " + obj.toString());
                        JSONObject json = new JSONObject(obj.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            // villageArray is replaced together with the village spinner items, so
                            // the position minus one lookup in submitApplication stays aligned.
                            villageArray = json.optJSONArray("villages");
                            List<String> villages = Utils.getStringListFromJson(villageArray, "name");
                            villages.add(0, appFolio.getString(R.string.s_village));
                            Utils.setSpinnerValues(appFolio, villageSpinner, villages);
                        } else {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(json, "resDesc"));
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
                }
                // On success, the server message is toasted and one back-stack entry is cleared,
                // leaving the form. A failure shows resDesc and keeps the entered data.
                case 1004: {
                    if (obj != null) {
                        TraceUtils.logE(TAG, "Aasara Application details: " + obj.toString());
                        JSONObject json = new JSONObject(obj.toString());
                        if ("000".equalsIgnoreCase(json.optString("resCode"))) {
                            appFolio.showToast(appFolio, json.optString("resDesc"));
                            appFolio.clearOneFragmentBackStack();
                        } else {
                            appFolio.showResDescMsg(json, "resDesc");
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
     * A hidden fragment that is shown again gets no new onActivityCreated, so the titles are sent
     * to the host here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Drives the linked loading. A real district pick (position above 0) fetches its mandals under
     * 503, while picking the prompt resets mandal and village to their placeholders. A real mandal
     * pick fetches villages under 505 using both ids, and its prompt resets the villages.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE("Pos", "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.districtSpinner) {
                if (position > 0) {
                    String distId = Utils.getString((JSONObject) districtArray.get(position - 1), "id");
                    appFolio.getMeesevaMandalDetails(distId, 503, this);
                } else {
                    Utils.setSpinnerValues(appFolio, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal_));
                    Utils.setSpinnerValues(appFolio, villageSpinner, getResources().getStringArray(R.array.array_select_village_));
                }
            } else if (parent.getId() == R.id.mandalSpinner) {
                if (position > 0) {
                    // Both ids use the selected position minus one, matching the prompt-first
                    // spinner layout.
                    String distId = Utils.getString((JSONObject) districtArray.get(districtSpinner.getSelectedItemPosition() - 1), "id");
                    String mandId = Utils.getString((JSONObject) mandalArray.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
                    appFolio.getMeesevaVillageDetails(distId, mandId, 505, this);
                } else {
                    Utils.setSpinnerValues(appFolio, villageSpinner, getResources().getStringArray(R.array.array_select_village_));
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs the base handling first, then acts on only two keys, AasaraSelfie and DocAadhar,
     * matched ignoring case.
     */
    @Override
    public void onStateChanged(UploadFile file) {
        super.onStateChanged(file);
        if (file != null && !TextUtils.isEmpty(file.getFileKey())) {
            if (file.getFileKey().equalsIgnoreCase("AasaraSelfie")) {
                // Shows the local copy of the selfie, keeps its server id, relabels the capture
                // button for editing, and expands the proofs view if it is still hidden.
                imageLoader.displayImage(Uri.parse("file:///" + file.getLocalMediaPath()).toString(), profileImage, displayOptions);
                selfiePhotoId = file.getFileId();
                TraceUtils.logE("uploaded File cdmplete=====s", file.toString());
                captureButton.setText(appFolio.getString(R.string.edit_image));
                imageUploadText.setVisibility(View.GONE);
                if (uploadProofsView.getVisibility() == View.GONE) {
                    utils.expands(uploadProofsView);
                }
            }else if(file.getFileKey().equalsIgnoreCase("DocAadhar")){
                aadhaarDocId = file.getFileId();
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {

    }

    /**
     * Counts whole days between the dates by integer division by 86,400,000 ms, so a difference of
     * 1.5 days gives 1. A result of zero or less means the chosen date is not before today, so the
     * field is cleared and a toast is shown.
     */
    public void printDifference(java.util.Date startDate, java.util.Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;


        if (elapsedDays <= 0) {
            dobInput.setText("");
            appFolio.showToast(appFolio, appFolio.getString(R.string.yasbmttw));
        }

    }

    /**
     * Called back from the search with the chosen index. setSelection fires onItemSelected, so a
     * district or mandal picked through search still loads the next list.
     */
    @Override
    public void selectedPosition(Integer integer, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + integer);
        if(spinner != null) {
            spinner.setSelection(integer);
        }
    }

    /**
     * The lambda passes the field along, so onEditorKey knows which EditText raised the action.
     */
    public void setOnEditorActionListner(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> onEditorKey(editText, v, actionId, event));
    }

    /**
     * The dialog gets this fragment through setParent; a click on continueSubmitTV is handled in
     * onClick, which closes this dialog and submits.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }
}
