/*
 * Shows and edits the signed-in user's profile: on view creation it fills the form from values
 * kept in APIDao, sends a profile fetch (request code 2) and starts read-only. Tapping the edit
 * icon unlocks the fields; the save button or Done on the pin code field validates the form, locks
 * it again and posts the changes (request code 1). onFinish routes both replies by request code,
 * storing the returned or submitted values and refilling the form from storage on success. A date
 * picker sets the date of birth only when the picked day lies before today. NRI users are
 * identified by email rather than mobile number and use different Action headers.
 */
package com.galbevel.gotservices.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My Account details like name,address etc.
 */
public class MyAccount extends Parent implements DatePickerDialog.OnDateSetListener {
    /**
     * Host activity, cast in onAttach; every request, toast and fragment switch here goes through
     * it.
     */
    private TAppFolio activity;
    /**
     * Form fields; setEditable toggles them together, and populateProfileDetails and onFinish read
     * and write them under the same APIDao keys.
     */
    private EditText firstName, lastName, email, dob, occupation, aadhaar, address1, address2,
            area, city, pinCode;
    private OnFragmentInteractionListener mListener;
    private RadioGroup genderGroup;
    private Button saveButton;
    private TextInputLayout firstNameInputLayout, dobInputLayout;
    private TextView emailView;
    private RadioButton maleRadio, femaleRadio;
    /**
     * Read-only date of birth display inside dobInputLayout, shown while not editing; dob is the
     * tappable field used in edit mode.
     */
    private EditText dobView;
    private ImageView editProfileIcon;
    /**
     * Holds the tappable dob field and is visible only in edit mode.
     */
    private LinearLayout dobContainer;
    private APIDao apiDao;
    private TextInputLayout aadhaarInputLayout;

    /**
     * The host context must be a TAppFolio that also implements OnFragmentInteractionListener,
     * otherwise either cast throws ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        // Any exception from a handler is logged and swallowed, so a failing tap leaves the screen
        // as it was.
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.editProfileTV) {
                setEditable(true);
            } else if (id == R.id.et_dob) {
                // The picker opens on today's date and reports the choice to onDateSet, since this
                // fragment is its listener.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dd = new DatePickerDialog(activity, this, mYear, mMonth, mDay);
                dd.show();
            } else if (id == R.id.profileUpdateButton && validateForm()) {
                // Fields are locked before the request so the values posted are the ones onFinish
                // stores on success.
                setEditable(false);
                updateProfile();
            } else if (id == R.id.changePINTV) {
                activity.replaceFragment(new MySettings(), "mySettings");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is taken from the lang_locale array at the index APIDao holds and applied
        // before the layout is inflated.
        String[] lang = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, lang[APIDao.getInstance(activity).getLocaleIndex()]);
        View lView = inflater.inflate(R.layout.fragment_my_account, container, false);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        TextInputLayout mobileNoInputLayout = lView.findViewById(R.id.mobileNoIL);
        TextView mobileNumberTV = lView.findViewById(R.id.mobileNumberTV);
        EditText mobileNoET = lView.findViewById(R.id.mobileNoET);
        // Both views show the stored mobile number; the input layout is hidden for NRI users
        // further down.
        mobileNumberTV.setText(apiDao.getString("userMobileNumber", ""));
        mobileNoET.setText(apiDao.getString("userMobileNumber", ""));
        emailView = lView.findViewById(R.id.emailIdTV);
        TextView changePinTV = lView.findViewById(R.id.changePINTV);
        editProfileIcon = lView.findViewById(R.id.editProfileTV);
        maleRadio = lView.findViewById(R.id.maleRadioButton);
        femaleRadio = lView.findViewById(R.id.femaleRadioButton);
        dobInputLayout = lView.findViewById(R.id.dobViewIL);
        dobView = lView.findViewById(R.id.dobViewET);
        dobContainer = lView.findViewById(R.id.dobLayout);
        changePinTV.setOnClickListener(this);
        editProfileIcon.setOnClickListener(this);
        firstNameInputLayout = lView.findViewById(R.id.firstNameIL);
        firstName = lView.findViewById(R.id.firstNameET);
        lastName = lView.findViewById(R.id.lastNameET);
        email = lView.findViewById(R.id.emailET);
        dob = lView.findViewById(R.id.et_dob);
        occupation = lView.findViewById(R.id.occupationET);
        aadhaar = lView.findViewById(R.id.aadhaarNumberET);
        aadhaarInputLayout = lView.findViewById(R.id.aadhaarNumIL);
        address1 = lView.findViewById(R.id.address1ET);
        address2 = lView.findViewById(R.id.address2ET);
        area = lView.findViewById(R.id.areaET);
        city = lView.findViewById(R.id.cityET);
        pinCode = lView.findViewById(R.id.pinCodeET);
        genderGroup = lView.findViewById(R.id.radioGroupGender);
        saveButton = lView.findViewById(R.id.profileUpdateButton);
        saveButton.setOnClickListener(this);
        dob.setOnClickListener(this);
        // All views must be bound before this point because populateProfileDetails and the fetch
        // reply write into them. Stored values appear at once and are refreshed by onFinish when
        // the fetch (request code 2) succeeds.
        fetchProfile();
        populateProfileDetails();
        // The form starts read-only; the edit icon unlocks it.
        setEditable(false);
        setOnEditorActionListner(pinCode);
        if (activity.isNriUser()) {
            mobileNoInputLayout.setVisibility(View.GONE);
        }
        return lView;
    }

    @Override
    public void onDateSet(DatePicker view1, int year, int monthOfYear, int dayOfMonth) {
        // Month arrives zero-based, hence the +1. Values are not zero-padded, so choosing the
        // fifth of March gives "5/3/" plus the year, which the dd/MM/yyyy parse still reads.
        String day = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Today is formatted and parsed back with the same pattern to drop the time of day, so
        // both dates fall at midnight and the difference counts whole days.
        String c_date = dates.format(new Date());
        try {
            Date startDate = sdf.parse(c_date);
            Date endDate = sdf.parse(day);
            // Arguments go in as (picked, today), so inside printDifference startDate is the
            // picked day and endDate is today.
            printDifference(Objects.requireNonNull(endDate), Objects.requireNonNull(startDate), day);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // A failure of either request only surfaces as a toast; the form keeps its current state.
        activity.showToast(activity, error);
    }

    @Override
    public void onFinish(Object response, int requestCode) {
        JSONObject jsonObject;
        switch (requestCode) {
            // Reply to updateProfile. On result code "000" the submitted form values are saved
            // under the keys populateProfileDetails reads, ServicesDao is reset from stored values
            // and the form refilled; the server's resDesc message is shown whatever the result.
            case 1:
                try {
                    // A null response breaks out of the switch with no message.
                    if (response == null) {
                        break;
                    }
                    TraceUtils.logE("My Account", response.toString());
                    jsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        apiDao.storeString("email", email.getText().toString());
                        apiDao.storeString("mobileNo", apiDao.getString("userMobileNumber", ""));
                        apiDao.storeString("language", "english");
                        apiDao.storeString("firstname", firstName.getText().toString());
                        apiDao.storeString("surname", lastName.getText().toString());
                        apiDao.storeString("dob", dob.getText().toString());
                        apiDao.storeString("occupation", occupation.getText().toString());
                        // Gender is stored as "Male" when the male button is checked and "Female"
                        // in every other case, including when neither is checked.
                        apiDao.storeString("Gender", (genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton) ? "Male" : "Female");
                        apiDao.storeString("aadhar", aadhaar.getText().toString());
                        apiDao.storeString("address1", address1.getText().toString());
                        apiDao.storeString("address2", address2.getText().toString());
                        apiDao.storeString("area", area.getText().toString());
                        apiDao.storeString("city", city.getText().toString());
                        apiDao.storeString("pincode", pinCode.getText().toString());
                        ServicesDao.getInstance(activity).resetAndSaveFromSharedPreferences();
                        populateProfileDetails();
                    }
                    activity.showResDescMsg(jsonObject, "resDesc");
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            // Reply to fetchProfile. On "000" the NRI flag is added to the reply as "Y" or "N"
            // before Utils.storeUserinfo saves it, then the form is refilled; any other code shows
            // resDesc.
            case 2:
                try {
                    if (response == null) {
                        break;
                    }
                    TraceUtils.logE("My Account", response.toString());
                    jsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        jsonObject.put("isNriUser", activity.isNriUser() ? "Y" : "N");
                        Utils.storeUserinfo(activity, jsonObject);
                        populateProfileDetails();
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mListener.onFragmentInteraction(activity.getString(R.string.nav_my_profile), null, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Announces the profile title to the host and logs the screen view for analytics.
        mListener.onFragmentInteraction(activity.getString(R.string.nav_my_profile), null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.nav_my_profile));
    }

    /**
     * Shows or rejects a picked date of birth. different is endDate minus startDate in
     * milliseconds, and integer division by one day's milliseconds truncates toward zero. With the
     * call from onDateSet, a date two days before today gives 172800000 / 86400000 = 2, so mother
     * is written into dob; today gives 0 and a future date a negative count, both of which show
     * the toast instead.
     */
    public void printDifference(Date startDate, Date endDate, String mother) {
        long different = endDate.getTime() - startDate.getTime();
        long daysInMilli = (long) 1000 * 24 * 60 * 60;
        long elapsedDays = different / daysInMilli;
        if (elapsedDays > 0)
            dob.setText(mother);
        else
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
    }

    public void setOnEditorActionListner(EditText text) {
        // The field itself is forwarded so handleEditorAction can check which field fired.
        text.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(text, v, actionId, event));
    }

    /**
     * Builds a signed JSON POST whose Action header is "45" for NRI users and "8" otherwise. NRI
     * users are identified by stored email and others by stored mobile number; tid is the current
     * time in milliseconds. The reply reaches onFinish as request code 2.
     */
    private void fetchProfile() {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask mTask = new HTTPPostTask(activity, this);
        mTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", (activity.isNriUser() ? "45" : "8"));
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mTask.setHeaders(headers);
        TraceUtils.logE("My Account", "Request Headers: " + headers);
        mTask.setContentType("application/json");
        String userName, atrbute = "mobileNo";
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("tid", "" + System.currentTimeMillis());
            if (activity.isNriUser()) {
                atrbute = "email";
                userName = apiDao.getString("email", "");
            } else {
                userName = apiDao.getString("userMobileNumber", "");
            }
            parameters.put(atrbute, userName);
            parameters.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String data = parameters.toString();
        mTask.userRequest(activity.getString(R.string.please_wait), 2, domain, data);
    }

    /**
     * Checks in order a non-empty first name, an email accepted by Utils.isEmailAddressValid, and
     * an optional Aadhaar number; only the first failing field gets an error and focus. A present
     * Aadhaar value needs at least 12 characters, a positive Long.parseLong result and a passing
     * Verhoeff check; non-digit input makes parseLong throw, which onClick catches and logs, so
     * nothing is saved. Every path that does not return true sets focusView, so it is non-null at
     * requestFocus.
     */
    private boolean validateForm() {
        View focusView = null;

        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            firstName.setError(firstNameInputLayout.getHint() + " " + activity.getString(R.string.required_str));
            focusView = firstName;
        } else if (Utils.isEmailAddressValid(email.getText().toString().trim())) {
            if (!TextUtils.isEmpty(aadhaar.getText().toString().trim())) {
                if (aadhaar.getText().toString().trim().length() >= 12 && Long.parseLong(aadhaar.getText().toString().trim()) > 0) {
                    if (!Verhoeff.validateVerhoeff(aadhaar.getText().toString().trim())) {
                        aadhaar.setError(aadhaarInputLayout.getHint() + " " + activity.getString(R.string.invalid_str));
                        focusView = aadhaar;
                    } else {
                        return true;
                    }
                } else {
                    aadhaar.setError(aadhaarInputLayout.getHint() + " " + activity.getString(R.string.invalid_str));
                    focusView = aadhaar;
                }
            } else {
                return true;
            }
        } else {
            email.setError(activity.getString(R.string.error_invalid_email));
            focusView = email;
        }

        focusView.requestFocus();

        return false;
    }

    /**
     * Returns true for every action, so the field always consumes it; only Done on the pin code
     * field acts, by clicking save, which runs the same validation as a tap.
     */
    private boolean handleEditorAction(EditText text, TextView pView, int pint, KeyEvent event) {
        if (pint == EditorInfo.IME_ACTION_DONE && text.getId() == R.id.pinCodeET)
            saveButton.callOnClick();
        return true;
    }

    /**
     * All form fields and both gender radios follow param; the tappable dob row replaces the
     * read-only dob display, and the save button swaps places with the edit icon.
     */
    private void setEditable(boolean param) {
        firstName.setEnabled(param);
        lastName.setEnabled(param);
        email.setEnabled(param);
        dob.setEnabled(param);
        occupation.setEnabled(param);
        aadhaar.setEnabled(param);
        address1.setEnabled(param);
        address2.setEnabled(param);
        area.setEnabled(param);
        city.setEnabled(param);
        pinCode.setEnabled(param);
        genderGroup.setEnabled(param);
        maleRadio.setEnabled(param);
        femaleRadio.setEnabled(param);
        if (param) {
            dobContainer.setVisibility(View.VISIBLE);
            dobInputLayout.setVisibility(View.GONE);
        } else {
            dobContainer.setVisibility(View.GONE);
            dobInputLayout.setVisibility(View.VISIBLE);
        }
        saveButton.setEnabled(param);

        if (param) {
            editProfileIcon.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            editProfileIcon.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the form as signed JSON with Action "46" for NRI users and "5" otherwise; the reply
     * reaches onFinish as request code 1. The mobile number comes from storage, not from the form.
     */
    private void updateProfile() {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask mTask = new HTTPPostTask(activity, this);
        mTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", (activity.isNriUser() ? "46" : "5"));
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        mTask.setHeaders(headers);
        TraceUtils.logE("My Account", "Request Headers: " + headers);
        mTask.setContentType("application/json");
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("tid", "" + System.currentTimeMillis());
            if (!activity.isNriUser())
                parameters.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parameters.put("email", email.getText().toString());
            parameters.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            parameters.put("channel", "ANDROID");
            parameters.put("firstname", firstName.getText().toString());
            parameters.put("surname", lastName.getText().toString());
            parameters.put("dob", dob.getText().toString());
            parameters.put("occupation", occupation.getText().toString());
            parameters.put("aadhar", aadhaar.getText().toString());
            parameters.put("address1", address1.getText().toString());
            parameters.put("address2", address2.getText().toString());
            parameters.put("area", area.getText().toString());
            parameters.put("city", city.getText().toString());
            parameters.put("pincode", pinCode.getText().toString());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String data = parameters.toString();
        mTask.userRequest(activity.getString(R.string.please_wait), 1, domain, data);
    }

    /**
     * Fills every field from APIDao, with empty strings for missing keys; runs at creation and
     * after each successful request.
     */
    private void populateProfileDetails() {
        firstName.setText(apiDao.getString("firstname", ""));
        email.setText(apiDao.getString("email", ""));
        emailView.setText(apiDao.getString("email", ""));
        lastName.setText(apiDao.getString("surname", ""));
        dob.setText(apiDao.getString("dob", ""));
        dobView.setText(apiDao.getString("dob", ""));
        occupation.setText(apiDao.getString("occupation", ""));
        aadhaar.setText(apiDao.getString("aadhar", ""));
        address1.setText(apiDao.getString("address1", ""));
        address2.setText(apiDao.getString("address2", ""));
        area.setText(apiDao.getString("area", ""));
        city.setText(apiDao.getString("city", ""));
        pinCode.setText(apiDao.getString("pincode", ""));

        // A missing Gender defaults to "Male". Matching ignores case, so the stored "Female" also
        // matches the second check; a value that is neither leaves both radios as they were.
        if ("Male".equalsIgnoreCase(apiDao.getString("Gender", "Male")))
            maleRadio.setChecked(true);


        if ("FeMale".equalsIgnoreCase(apiDao.getString("Gender", "Male")))
            femaleRadio.setChecked(true);
    }
}
