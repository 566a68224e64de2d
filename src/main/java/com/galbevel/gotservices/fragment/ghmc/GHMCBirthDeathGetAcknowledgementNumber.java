/*
 * Runs a search form for birth or death records and hands one chosen record back to the caller.
 * The user picks a past date, a circle, a gender and parent names. Get Details posts these as JSON
 * under request code 12. The matching onFinish branch stores the returned records and lists them.
 * The list adapter reports the checked row through updateCheckedStatusPosition, and Submit passes
 * that record to the UpdateCallBack. Circle names arrive in a separate response (code 527), which
 * fills circleTypes and the spinner; the spinner's position minus one indexes that array.
 */
package com.galbevel.gotservices.fragment.ghmc;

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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.BirthDeathDetailRecyclerViewAdapter;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GHMCBirthDeathGetAcknowledgementNumber extends Parent implements DatePickerDialog.OnDateSetListener, SpinnerCallback{

    private final String logTag = GHMCBirthDeathGetAcknowledgementNumber.class.getName();
    private EditText dobEditText, motherNameEditText, fatherNameEditText, deceasedNameEditText;
    private Button getDetailsButton, submitButton;
    private RecyclerView detailsRecyclerView;
    private TAppFolio appActivity;
    private Spinner circleSpinner;
    private View rootView;
    /**
     * Raw circle objects from the 527 response, in spinner order but offset by one because the
     * spinner's first entry is the "select circle" prompt.
     */
    private JSONArray circleTypes;
    private String title;
    private Parent.OnFragmentInteractionListener listener;
    private RadioGroup genderRadioGroup;
    String serviceId, serviceName;
    /**
     * Records from the latest successful search, each given a "position" key by addPositions;
     * selectedIndex indexes into this array.
     */
    private JSONArray recordsArray;
    /**
     * Index of the checked record in recordsArray, or -1 when none is checked; it is reset to -1
     * whenever a new result list arrives.
     */
    private int selectedIndex = -1;
    private SpinnerCallback spinnerCallback;
    private UpdateCallBack updateCallBack;

    /**
     * Guards Submit: it shows a toast and returns false while no record has been checked
     * (selectedIndex still -1).
     */
    private boolean hasSelectedRecord(){
        if (selectedIndex < 0) {
            appActivity.showToast(appActivity, R.string.please_select_record_to_submit);
            return false;
        }
        return true;
    }

    /**
     * Checks only the date and the circle; the names and gender are not validated. The toast asks
     * for a date of birth when the service is a birth or child-name-inclusion service, and for a
     * date of death otherwise.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(dobEditText.getText().toString().trim())) {
            String message;
            if (Utils.isBirthService(serviceId) || Utils.isForChildNameInclusion(serviceId)) {
                message = appActivity.getString(R.string.p_s_dob);
            } else {
                message = appActivity.getString(R.string.p_s_dod);
            }
            appActivity.showToast(appActivity, message);
            return false;
        } else if (circleSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_circle));
            return false;
        }
        return true;
    }

    /**
     * Lets the keyboard's Done key on the father-name field act like tapping Get Details. It
     * returns true for every action and field, so the listener consumes all editor actions it
     * receives.
     */
    private boolean handleEditorAction(EditText editText, TextView textView, int actionId, KeyEvent keyEvent) {
        if(actionId == EditorInfo.IME_ACTION_DONE){
            if(editText.getId() == R.id.fatherNameET){
                getDetailsButton.callOnClick();
            }
        }
        return true;
    }

    public void setOnEditorActionListner(EditText editText){
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> handleEditorAction(editText, textView, actionId, keyEvent));
    }

    /**
     * Writes each record's own index into it under "position", changing the objects in place, and
     * returns the same array. For example, three records get positions 0, 1 and 2. A null or empty
     * array is returned unchanged.
     */
    private JSONArray addPositions(JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject bdObject = (JSONObject) jsonArray.get(index);
                    bdObject.put("position", index);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return jsonArray;
    }

    /**
     * Accepts the picked date only if it lies at least one whole day before today. Both dates are
     * midnight values, so the difference divided by the milliseconds in a day is whole days.
     * Picking yesterday gives 1 and fills the field. Picking today gives 0, and a future date
     * gives a negative value; both show a toast instead.
     */
    private void printDifference(Date startDate, Date endDate, String date) {
        // milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;

        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        if (elapsedDays > 0) {
            // The field receives the display form (for example "05-Mar-2020"), and this exact text
            // is later sent as the date in the search request.
            dobEditText.setText(date);
        } else {
            appActivity.showToast(appActivity, appActivity.getString(R.string.yasbmttw));
        }
    }

    /**
     * Builds and posts the record search. The Action header chooses the lookup: "67" for a
     * correction service that is not a birth service; "66" for a birth correction or a child-name
     * inclusion; "61" for everything else. The request code 12 passed to userRequest is the code
     * onFinish uses to route the response.
     */
    public void getBirthDeathRecordsForCorrection(String circleNo, String gender) {
        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask task = new HTTPPostTask(appActivity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "meseva");
        String action = "66";
        if (Utils.isForCorrection(serviceId)) {
            if (!(Utils.isBirthService(serviceId))) {
                action = "67";
            }
        } else if (Utils.isForChildNameInclusion(serviceId)) {
            action = "66";
        } else {
            action = "61";
        }

        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("GHMCBirthDeathACKNumber", "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            // A fresh transaction id is taken from the current time in milliseconds, so each
            // request carries a different value.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("serviceType", serviceId);
            jsonObject.put("service", serviceName);
            // Birth and child-name-inclusion searches send dateOfBirth. Death searches send
            // dateOfDeath plus the deceased name. The mother name is sent for every service, even
            // when its field is hidden for death services.
            if (Utils.isBirthService(serviceId) || Utils.isForChildNameInclusion(serviceId)) {
                jsonObject.put("dateOfBirth", dobEditText.getText().toString());
            } else {
                jsonObject.put("dateOfDeath", dobEditText.getText().toString());
                jsonObject.put("deceasedName", deceasedNameEditText.getText().toString());
            }
            jsonObject.put("circleNo", circleNo);
            jsonObject.put("gender", gender);
            jsonObject.put("motherName", motherNameEditText.getText().toString());
            jsonObject.put("fatherHusbandName", fatherNameEditText.getText().toString());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String rawData = jsonObject.toString();
        task.userRequest(appActivity.getString(R.string.please_wait), 12, url, rawData);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports this screen's title to the host once the activity exists; onHiddenChanged
        // repeats this when the fragment is shown again.
        listener.onFragmentInteraction(title, null, false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener;
        // otherwise these casts throw a ClassCastException during attach.
        appActivity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            appActivity.hideOnlySoftKeyboard();
            int id = view.getId();
            // Opens a date picker that starts on today's date; the picked value comes back through
            // onDateSet.
            if (id == R.id.et_dob) {
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(appActivity, this, year, month, day);
                datePickerDialog.show();
            } else if (id == R.id.submitButton) {
                try {
                    // Submit needs both a checked record and a non-empty result list. The back
                    // stack is popped before the record is handed over. updateCallBack must have
                    // been set through setCallBack first; if it was not, the resulting exception
                    // is only logged.
                    if (hasSelectedRecord()) {
                        if (recordsArray != null && recordsArray.length() > 0) {
                            JSONObject object = recordsArray.getJSONObject(selectedIndex);
                            appActivity.clearOneFragmentBackStack();
                            updateCallBack.updateBirthDeathRecordSelection(object);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (id == R.id.getDetailsButton) {
                if (validateInputs()) {
                    // The circle spinner position is shifted down by one to skip the prompt entry
                    // and reach the matching object in circleTypes. This relies on the circle
                    // response having arrived; without it, circleTypes is null and the exception
                    // is logged by the outer catch.
                    String circleNo = Utils.getString((JSONObject) circleTypes.get(circleSpinner.getSelectedItemPosition() - 1), "circleNo");
                    // Only the male button yields "M"; any other state, including no button
                    // checked, sends "F".
                    String gender = genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F";
                    getBirthDeathRecordsForCorrection(circleNo, gender);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        String arr[] = appActivity.getResources().getStringArray(R.array.lang_locale);
        // The saved locale index is applied on every call, even when the cached view is returned
        // below.
        Utils.setLocale(appActivity, arr[APIDao.getInstance(appActivity).getLocaleIndex()]);
        // Held in a field so the anonymous overlay listener can pass this fragment to the search
        // screen as its selection callback.
        spinnerCallback = this;
        // The view is built only once. Later calls reuse it without reading the arguments again or
        // requesting circles again.
        if (rootView != null) {
            return rootView;
        }
        if (getArguments() != null) {
            serviceId = getArguments().getString("serviceId");
            serviceName = getArguments().getString("serviceName");
        }

        title = appActivity.getString(R.string.search_details);

        if (Utils.isForChildNameInclusion(serviceId)) {
            title = appActivity.getString(R.string.search_birth_details);
        }

        rootView = inflater.inflate(R.layout.fragment_ghmcbirth_death_get_acknowledgement_number, container, false);
        setHasOptionsMenu(true);
        TextView tvDob = rootView.findViewById(R.id.tv_dob);
        dobEditText = rootView.findViewById(R.id.et_dob);
        circleSpinner = rootView.findViewById(R.id.circleSpinner);
        genderRadioGroup = rootView.findViewById(R.id.radioGroupGender);

        motherNameEditText = rootView.findViewById(R.id.motherNameET);
        fatherNameEditText = rootView.findViewById(R.id.fatherNameET);

        TextInputLayout deceasedNameTextInputLayout = rootView.findViewById(R.id.deceasedNameIL);
        deceasedNameEditText = rootView.findViewById(R.id.deceasedNameET);

        TextInputLayout motherNameTextInputLayout = rootView.findViewById(R.id.motherNameIL);
        TextInputLayout fatherNameTextInputLayout = rootView.findViewById(R.id.fatherNameIL);

        getDetailsButton = rootView.findViewById(R.id.getDetailsButton);
        submitButton = rootView.findViewById(R.id.submitButton);

        dobEditText.setOnClickListener(this);
        getDetailsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        detailsRecyclerView = rootView.findViewById(R.id.birthDeathDetailsRecyclerView);
        LinearLayoutManager viewManger = new LinearLayoutManager(appActivity);
        viewManger.setOrientation(LinearLayoutManager.VERTICAL);
        detailsRecyclerView.setLayoutManager(viewManger);

        NestedScrollView nestedScrollView = rootView.findViewById(R.id.mainScrollView);
        nestedScrollView.setNestedScrollingEnabled(false);

        detailsRecyclerView.setNestedScrollingEnabled(false);

        // Asks for the circle list while the spinner first shows a static placeholder array. The
        // 527 branch of onFinish replaces those values when the response arrives.
        appActivity.getCircles(this);
        Utils.setSpinnerValues(appActivity, circleSpinner, getResources().getStringArray(R.array.array_select_circle));
        // Services that are neither birth nor child-name inclusion are treated as death searches.
        // They relabel the date, hide the mother-name field and show the deceased-name field.
        if (!Utils.isBirthService(serviceId) && !Utils.isForChildNameInclusion(serviceId)) {
            tvDob.setText(appActivity.getString(R.string.dod));
            motherNameTextInputLayout.setVisibility(View.GONE);
            deceasedNameTextInputLayout.setVisibility(View.VISIBLE);
        }

        if (Utils.isForChildNameInclusion(serviceId) || Utils.isBirthService(serviceId)) {
            fatherNameTextInputLayout.setHint(appActivity.getString(R.string.mee_seva_prompt_father_name));
        } else {
            fatherNameTextInputLayout.setHint(appActivity.getString(R.string.mee_seva_prompt_father_husband_name));
        }

        setOnEditorActionListner(fatherNameEditText);

        // Transparent overlay over the circle spinner opens a searchable list instead
        View transView = rootView.findViewById(R.id.circleSpinnerTrans);
        // The tag carries the spinner's id so the shared listener can find which spinner to
        // search.
        transView.setTag(circleSpinner.getId());
        transView.setOnClickListener(onClickListener);
        return rootView;
    }

    /**
     * Opens a searchable list in place of the spinner's own dropdown. Item 0, the prompt, is used
     * as the search title, and all adapter items are passed as a JSON array. The cast requires a
     * CustomSpinnerAdapter; any failure is logged and no search opens. The chosen index comes back
     * through selectedPosition.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {

                int spinner_id = (int) view.getTag();
                Spinner spinner = rootView.findViewById(spinner_id);
                if (spinner != null) {
                    Object obj = spinner.getItemAtPosition(0);
                    if (obj != null) {
                        List<String> stringArrayList = ((CustomSpinnerAdapter) spinner.getAdapter()).getItems();
                        JSONArray mainJsonArray = Utils.getJsonArrayFromStringArrayList(stringArrayList);

                        appActivity.launchSearch(obj.toString(), mainJsonArray, spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        TraceUtils.logE(logTag, "Date Picker TAG: " + view.getTag());
        // DatePicker months start at 0, so one is added. Picking 5 March 2020 arrives as month 2
        // and becomes "5/3/2020". Parsing it with "dd/MM/yyyy" accepts single-digit days and
        // months.
        final String selectedDate = day + "/" + (month + 1) + "/" + year;
        String selectedDateForDisplay = "";
        Locale locale = Locale.US;
        // Today is formatted and parsed back with the same pattern, so endDate is today's midnight
        // and compares whole days with startDate.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy", locale).format(new Date());
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Uses US month abbreviations, giving text such as "05-Mar-2020" whatever the app locale.
        DateFormat dateFormatForDisplay = new SimpleDateFormat("dd-MMM-yyyy", locale);
        Date startDate;
        try {
            Date endDate = dateFormat.parse(currentDate);
            startDate = dateFormat.parse(selectedDate);
            selectedDateForDisplay = dateFormatForDisplay.format(startDate);
            printDifference(startDate, endDate, selectedDateForDisplay);
        } catch (ParseException e) {
              TraceUtils.logException(e);
        }

    }

    @Override
    public void onError(String message, int webServiceCode) {
        appActivity.showToast(appActivity, message);
    }

    @Override
    public void onFinish(Object result, int webServiceCode) {
        try {
            // The parent's handling runs first for every response; the switch then routes by
            // request code.
            super.onFinish(result, webServiceCode);
            switch (webServiceCode) {
                case 527:
                    if (result != null) {
                        TraceUtils.logE(logTag, "Circe list for : : " + result.toString());
                        JSONObject circleObject = new JSONObject(result.toString());
                        String resultCode = circleObject.optString("resCode");
                        // "000" is the success code for both responses. Any other code closes an
                        // existing message dialog and shows the server's resDesc in a new one.
                        if ("000".equalsIgnoreCase(resultCode)) {
                            List<String> circleNames;
                            // The circle array is kept in circleTypes, and the spinner gets its
                            // names with the prompt inserted at index 0. This gives the
                            // one-position offset that onClick undoes.
                            circleTypes = circleObject.optJSONArray("circleType");
                            String circleNameObject = "circleName";
                            circleNames = Utils.getStringListFromJson(circleTypes, circleNameObject);
                            circleNames.add(0, appActivity.getString(R.string.select_circle));
                            Utils.setSpinnerValues(appActivity, circleSpinner, circleNames);
                        } else {
                            appActivity.removeMessageDialogFragByTag();
                            String resDesc = appActivity.getResDescMsg(circleObject, "resDesc");
                            MessageDialog messageDialogFragment = MessageDialog.newInstance(
                                    appActivity.getString(R.string.message), "",
                                    resDesc);
                            messageDialogFragment.show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 12:
                    if (result != null) {
                        TraceUtils.logE(logTag, "Search record list  : " + serviceName + ": " + result.toString());
                        JSONObject resObject = new JSONObject(result.toString());
                        String resultCode = resObject.optString("resCode");
                        if ("000".equalsIgnoreCase(resultCode)) {
                            // The records key follows the same birth/death split as the request:
                            // birthRecords for birth and child-name inclusion, deathRecords
                            // otherwise.
                            if (Utils.isBirthService(serviceId) || Utils.isForChildNameInclusion(serviceId)) {
                                recordsArray = resObject.getJSONArray("birthRecords");
                            } else {
                                recordsArray = resObject.getJSONArray("deathRecords");
                            }
                            // The selection is cleared so that an index from an earlier result
                            // list cannot submit a record from the new one.
                            selectedIndex = -1;
                            submitButton.setVisibility(View.VISIBLE);
                            BirthDeathDetailRecyclerViewAdapter detailRecyclerViewAdapter
                                    = new BirthDeathDetailRecyclerViewAdapter(addPositions(recordsArray), appActivity, this, serviceId);
                            detailsRecyclerView.setAdapter(detailRecyclerViewAdapter);
                        } else {
                            appActivity.removeMessageDialogFragByTag();
                            String resDesc = appActivity.getResDescMsg(resObject, "resDesc");
                            MessageDialog messageDialogFragment = MessageDialog.newInstance(
                                    appActivity.getString(R.string.message), "",
                                    resDesc);
                            messageDialogFragment.show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(title, null, false);
        }
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Sets the receiver for the record chosen on Submit; it must be called before the user
     * submits.
     */
    public void setCallBack(UpdateCallBack updCallBack) {
        updateCallBack = updCallBack;
    }

    @Override
    public void updateCheckedStatusPosition(int position) {
        selectedIndex = position;
    }
}
