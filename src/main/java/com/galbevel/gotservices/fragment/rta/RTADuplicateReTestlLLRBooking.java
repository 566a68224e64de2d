/*
 * Drives a multi-step licence service screen. The user enters a licence number, and the fetched
 * licence record fills the details, address rows and a vehicle class table. Later steps show a
 * calendar of test slots, then a fee summary, then the payment launcher. Each server call goes
 * through an HTTPPostTask whose reply comes back to onFinish under the task code given to
 * userRequest, and onFinish keeps the parsed JSON in fields (dlDetails, availableDates,
 * feeDetails, qualifications) that later requests read back. So the licence lookup must succeed
 * before the details submit, and the submit before a slot can be booked, and the booking before
 * payment. serviceId picks the header Action codes and whether the reason step appears (only for
 * 94).
 */
package com.galbevel.gotservices.fragment.rta;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.calendarcard.CalendarCard;
import com.galbevel.gotservices.calendarcard.CardGridItem;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the picker, spinner-selection and search callbacks, the fragment is the listener for
 * every HTTPPostTask it creates, receiving replies in onFinish and failures in onError. Spinner
 * choices are read straight from the spinners when a request body is built rather than tracked
 * through the selection callbacks.
 */
public class RTADuplicateReTestlLLRBooking extends Parent implements TimePickerDialog.OnTimeSetListener,
        AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    private final String className = RTADuplicateReTestlLLRBooking.class.getName();
    /**
     * Maps a vehicle class id to its description, filled from the vehicle category reply (task
     * 130) and read by showVehicleCategories for the type column; an id missing from the map shows
     * an empty type.
     */
    private final HashMap<String, String> vehicleDescriptions = new HashMap<>();
    private TAppFolio app;
    private OnFragmentInteractionListener listener;
    private View rootView;
    private String serviceTitle, deptTitle;
    private int serviceId;
    private Button submitButton, licenceTypesContinueButton, detailsContinueButton, reasonContinueButton;
    private TextInputLayout licenceNumberLayout;
    private EditText licenceNumberET, postOfficeET, fatherHusbandNameET, surnameET, dobET, displayNameET,
            aadhaarET, mobileET, nameET, genderET;
    private LinearLayout detailsLayout, licenceTypesLayout;
    private Spinner reasonSpinner, qualificationSpinner, bloodGroupSpinner;
    private EditText remarksET;
    private Button slotContinueButton;
    /**
     * Licence number text captured at the end of the first onCreateView; isDirty compares the
     * current text against it, ignoring case.
     */
    private String initialData = "";
    private TextView slotDateTV;
    private View detailsView, licenceTypeView, reasonView, paymentInfoView;
    private CalendarCard calendarCard;
    /**
     * Day-of-month text (the part of a slot's "day" value before the first slash) mapped to that
     * day's slot object, rebuilt by setItems on each month reply and read by onDateCellClicked
     * when a calendar cell is tapped.
     */
    private LinkedHashMap<String, JSONObject> slotsByDay;
    /**
     * dlDetails holds the licence lookup reply and supplies most fields of the submit body;
     * availableDates holds the submit reply and supplies the application number and reqId to
     * bookSlot; feeDetails holds the booking reply used for the fee summary and the payment body.
     */
    private JSONObject dlDetails, feeDetails, availableDates;
    /**
     * Server qualification list; an array index equals the qualification spinner position minus
     * one, because a prompt entry is inserted at position 0 when the list is loaded.
     */
    private JSONArray qualifications;
    /**
     * 1-based month and year of the most recent submit, stored by submitDuplicateRequest and
     * resent by bookSlot alongside the chosen slot.
     */
    private int month, year;
    private EditText applicationNumberET, issuedDateET, validUptoET;
    private LinearLayout paymentInfoLayout;
    private LinearLayout availableSlotsLayout, availableSlotsChildLayout;
    /**
     * Both are set only when slot continue passes validation; selectedDate is the dd-MM-yyyy text
     * tagged on the checked radio button, not the calendar cell text.
     */
    private JSONObject selectedSlot;
    private String selectedDate;
    private CardView availableSlotsCard;
    private RadioGroup slotRadioGroup;
    /**
     * Set to this fragment in onCreateView and handed to launchSearch, so a pick in the search
     * screen comes back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Shared by the overlay views placed over the qualification and blood group spinners; each
     * overlay's tag holds the view id of the spinner it fronts, which is how one listener serves
     * both.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int IdHolder = (int) v.getTag();
                Spinner spinner = rootView.findViewById(IdHolder);
                if (spinner != null) {
                    // The item at position 0 is the spinner's prompt entry; it becomes the search
                    // title, and the whole adapter list is passed as the searchable items.
                    Object tempObj = spinner.getItemAtPosition(0);
                    if (tempObj != null) {
                        app.launchSearch(tempObj.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * When the licence number differs from its initial text or a lookup was submitted, the result
     * comes from the go-back confirmation; otherwise false is reported.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Method to book the selected slot time on the selected date
     */
    private void bookSlot() {
        // Every request builder here shares the same setup (signed task, common headers, Service
        // eseva, local IP header, JSON content type); only the Action value, the body and the task
        // code differ.
        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(app);
        item.setAttribute("Service", "eseva");
        // Header Action follows serviceId; for any id other than 94 or 95 no Action attribute is
        // set.
        if (94 == serviceId) {
            item.setAttribute("Action", 61);
        } else if (95 == serviceId) {
            item.setAttribute("Action", 66);
        }
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE(className, "Request Headers: " + item);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();

        try {
            // tid is the current epoch milliseconds as text, giving each request a time-based id.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            // Application number and reqId come from the slot reply kept in availableDates, so
            // booking needs a successful 122 reply first.
            jsonObject.put("applicationNo", Utils.getString(availableDates, "rtaApplicationNumber"));
            jsonObject.put("reqId", Utils.getString(availableDates, "reqId"));
            jsonObject.put("date", selectedDate);
            // month and year are those of the last submit, which is the month the calendar was
            // showing when the slot's day was tapped, because month navigation resubmits and
            // updates them.
            if (selectedSlot != null) {
                jsonObject.put("time", Utils.getString(selectedSlot, "id"));
                jsonObject.put("month", month);
                jsonObject.put("year", year);
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postparams = jsonObject.toString();
        // The reply is handled in onFinish as task 128, which stores feeDetails and, on success,
        // hides slot continue and shows the fee summary.
        httpPostTask.userRequest(app.getString(R.string.please_wait), 128, domain, postparams);
    }

    /**
     * Method to submit the duplicate licence details and load available slots for the given month
     */
    private void submitDuplicateRequest(int month, int year) {
        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(app);
        item.setAttribute("Service", "eseva");
        if (94 == serviceId) {
            item.setAttribute("Action", 60);
        } else if (95 == serviceId) {
            item.setAttribute("Action", 65);
        }
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE(className, "Request Headers: " + item);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();

        try {
            // Stored before the body is built so a later bookSlot sends the same month and year;
            // callers pass a 1-based month, e.g. Calendar.MONTH 0 arrives here as 1.
            this.month = month;
            this.year = year;
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            // The licence number is read from the field again at submit time, while the personal
            // fields below come from the stored lookup reply.
            jsonObject.put("licenseNo", licenceNumberET.getText().toString().trim());
            // Name, birth, address and identity fields are copied from dlDetails rather than from
            // the edit boxes; only the licence number, Aadhaar, mobile, post office, the spinner
            // choices and the remarks come from the form. dlDetails must already hold a 124 reply.
            jsonObject.put("firstName", Utils.getString(dlDetails, "firstName"));
            jsonObject.put("lastName", Utils.getString(dlDetails, "lastName"));
            jsonObject.put("middleName", Utils.getString(dlDetails, "middleName"));
            jsonObject.put("displayName", Utils.getString(dlDetails, "displayName"));
            jsonObject.put("fatherOrHusbandName", Utils.getString(dlDetails, "fatherorHusbandName"));
            jsonObject.put("dob", Utils.getString(dlDetails, "dob"));
            jsonObject.put("officeID", Utils.getString(dlDetails, "officeID"));
            jsonObject.put("applicantid", Utils.getString(dlDetails, "applicantID"));
            jsonObject.put("qualification", getQualificationCode());
            jsonObject.put("gender", Utils.getString(dlDetails, "gender"));
            jsonObject.put("nationality", Utils.getString(dlDetails, "nationality"));
            jsonObject.put("address1", Utils.getString(dlDetails, "address1"));
            jsonObject.put("address2", Utils.getString(dlDetails, "address2"));
            jsonObject.put("address3", Utils.getString(dlDetails, "address3"));
            jsonObject.put("identityMark1", Utils.getString(dlDetails, "identityMark1"));
            jsonObject.put("identityMark2", Utils.getString(dlDetails, "identityMark2"));
            jsonObject.put("identityMark3", Utils.getString(dlDetails, "identityMark3"));
            jsonObject.put("applicationNo", Utils.getString(dlDetails, "applicationNo"));
            jsonObject.put("validDate", Utils.getString(dlDetails, "validDate"));
            jsonObject.put("llrIssueDate", Utils.getString(dlDetails, "llrIssueDate"));
            jsonObject.put("aadharNo", aadhaarET.getText().toString().trim());
            // Sends the displayed text of the chosen blood group; validateDetails has already
            // required a position past the prompt at 0.
            jsonObject.put("bloodGroup", bloodGroupSpinner.getSelectedItem().toString());
            jsonObject.put("country", Utils.getString(dlDetails, "country"));
            jsonObject.put("state", Utils.getString(dlDetails, "state"));
            jsonObject.put("district", Utils.getString(dlDetails, "district"));
            jsonObject.put("mandal", Utils.getString(dlDetails, "mandal"));
            jsonObject.put("pincode", Utils.getString(dlDetails, "pincode"));
            jsonObject.put("city", Utils.getString(dlDetails, "city"));
            jsonObject.put("phoneNo", mobileET.getText().toString());
            jsonObject.put("postoffice", postOfficeET.getText().toString().trim());
            // Reason and remarks are sent only for serviceId 94, the only path that shows the
            // reason step.
            if (94 == serviceId) {
                jsonObject.put("reason", reasonSpinner.getSelectedItem().toString());
                // reasonid comes from comparing the chosen text, ignoring case, with the two
                // reason strings: a match gives L or T, and any other text leaves reasonid out of
                // the body.
                if (app.getString(R.string.dl_reason_lost).equalsIgnoreCase(reasonSpinner.getSelectedItem().toString())) {
                    jsonObject.put("reasonid", "L");
                } else if (app.getString(R.string.dl_reason_turn_out).equalsIgnoreCase(reasonSpinner.getSelectedItem().toString())) {
                    jsonObject.put("reasonid", "T");
                }
                jsonObject.put("remarks", remarksET.getText().toString().trim());
            }

            JSONArray nonTransports = dlDetails.optJSONArray("nonTransport");
            JSONArray transports = dlDetails.optJSONArray("transport");
            String vehicleIds = "", transportCategory = "", vehicleDesc = "", transportDesc = "";

            if (nonTransports != null) {
                for (int i = 0; i < nonTransports.length(); i++) {
                    JSONObject transportObj = (JSONObject) nonTransports.get(i);
                    // The empty check keeps the separator off the first element: with classIDs X
                    // then Y the string goes from "" to "X" to "X, Y"; descriptions are joined the
                    // same way.
                    vehicleIds = String.format("%s%s", vehicleIds, TextUtils.isEmpty(vehicleIds) ?
                            Utils.getString(transportObj, "classID") :
                            ", " + Utils.getString(transportObj, "classID"));

                    vehicleDesc = String.format("%s%s", vehicleDesc, TextUtils.isEmpty(vehicleDesc) ?
                            Utils.getString(transportObj, "vehicleDesc") :
                            ", " + Utils.getString(transportObj, "vehicleDesc"));
                }
            }

            if (transports != null) {
                for (int i = 0; i < transports.length(); i++) {
                    JSONObject transportObj = (JSONObject) transports.get(i);
                    transportCategory = String.format("%s%s", transportCategory, TextUtils.isEmpty(transportCategory) ?
                            Utils.getString(transportObj, "classID") :
                            ", " + Utils.getString(transportObj, "classID"));

                    transportDesc = String.format("%s%s", transportDesc, TextUtils.isEmpty(transportDesc) ?
                            Utils.getString(transportObj, "vehicleDesc") :
                            ", " + Utils.getString(transportObj, "vehicleDesc"));
                }
            }
            // Non-transport and transport lists are joined with a bare comma, e.g. non-transport
            // ids X and Y with transport id Z give "X, Y,Z", and with no transport entries the
            // value is "X, Y,".
            jsonObject.put("vehicleids", vehicleIds + "," + transportCategory);
            jsonObject.put("vehicledesc", vehicleDesc + "," + transportDesc);
            // vehicleCategory carries only the non-transport class ids.
            jsonObject.put("vehicleCategory", vehicleIds);
            jsonObject.put("registrationNo", " ");
            jsonObject.put("month", month);
            jsonObject.put("year", year);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postparams = jsonObject.toString();
        // The reply is task 122, which fills the slot calendar; month navigation calls this method
        // again, resending the whole body for the new month.
        httpPostTask.userRequest(app.getString(R.string.please_wait), 122, domain, postparams);
    }

    /**
     * Method to return qualification code of selected string item from qualifications array
     */
    private String getQualificationCode() {
        String qualificationCode = "";

        try {
            // Position 0 is the prompt, so position 3 maps to array index 2; with the prompt
            // selected the index is -1, the get throws, and the empty code is returned after
            // logging.
            int selectedIndex = qualificationSpinner.getSelectedItemPosition() - 1;
            JSONObject qualificationObj = (JSONObject) qualifications.get(selectedIndex);
            qualificationCode = Utils.getString(qualificationObj, "code");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return qualificationCode;
    }

    /**
     * Method to validate details fields
     */
    private boolean validateDetails() {
        // Checks run in a fixed order and stop at the first failure, so each tap marks at most one
        // field with an error or shows one toast.
        boolean valid = true;

        if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
            valid = false;

            nameET.setError(app.getString(R.string.name_required));
            nameET.requestFocus();
        } else if (TextUtils.isEmpty(surnameET.getText().toString().trim())) {
            valid = false;

            surnameET.setError(app.getString(R.string.surname_required));
            surnameET.requestFocus();
        } else if (TextUtils.isEmpty(displayNameET.getText().toString().trim())) {
            valid = false;

            displayNameET.setError(app.getString(R.string.display_name_required));
            displayNameET.requestFocus();
        } else if (TextUtils.isEmpty(aadhaarET.getText().toString().trim())) {
            valid = false;

            aadhaarET.setError(app.getString(R.string.p_e_aadhaar_num));
            aadhaarET.requestFocus();
        } else if (!(aadhaarET.getText().toString().trim().length() >= 12) || !(Long.parseLong(aadhaarET.getText().toString().trim()) > 0)) {
            valid = false;

            aadhaarET.setError(app.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarET.requestFocus();
        } else if (!Verhoeff.validateVerhoeff(aadhaarET.getText().toString().trim())) {
            valid = false;

            aadhaarET.setError(app.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarET.requestFocus();
        } else if (TextUtils.isEmpty(mobileET.getText().toString().trim())) {
            valid = false;

            mobileET.setError(app.getString(R.string.p_e_mobile_number));
            mobileET.requestFocus();
        } else if (!Utils.isMobileNumberValid(mobileET.getText().toString().trim())) {
            valid = false;

            mobileET.setError(app.getString(R.string.p_e_valid_mobile_number));
            mobileET.requestFocus();
        } else if (TextUtils.isEmpty(fatherHusbandNameET.getText().toString().trim())) {
            valid = false;

            fatherHusbandNameET.setError(app.getString(R.string.p_e_father_husband_name));
            fatherHusbandNameET.requestFocus();
        } else if (qualificationSpinner.getSelectedItemPosition() <= 0) {
            valid = false;

            app.showToast(app, app.getString(R.string.please_select_education_qualification));
        } else if (bloodGroupSpinner.getSelectedItemPosition() <= 0) {
            valid = false;

            app.showToast(app, app.getString(R.string.please_select_blood_group));
        } else if (TextUtils.isEmpty(postOfficeET.getText().toString().trim())) {
            valid = false;

            postOfficeET.setError(app.getString(R.string.post_office_required));
            postOfficeET.requestFocus();
        }

        return valid;
    }

    /**
     * Method to validate reason fields
     */
    private boolean validateReason() {
        boolean valid = true;

        // A real reason must be chosen before the remarks text is checked, again stopping at the
        // first failure.
        if (reasonSpinner.getSelectedItemPosition() <= 0) {
            valid = false;

            app.showToast(app, app.getString(R.string.please_select_reason_for_duplicate_license));
        } else if (TextUtils.isEmpty(remarksET.getText().toString().trim())) {
            valid = false;

            remarksET.setError(app.getString(R.string.reason_required));
            remarksET.requestFocus();
        }

        return valid;
    }

    /**
     * Licence types step needs no validation
     */
    private boolean isAlwaysValid() {
        return true;
    }

    /**
     * Method to validate payment details
     */
    private boolean validatePaymentInfo() {
        boolean valid = true;

        // A missing reply or an empty totalAmount blocks payment, since that value is the amount
        // sent to the payment screen.
        if (feeDetails == null || TextUtils.isEmpty(Utils.getString(feeDetails, "totalAmount"))) {
            valid = false;

            app.showToast(app, R.string.payment_info_not_available_please_try_again);
        }

        return valid;
    }

    /**
     * Method to validate selection of slots
     */
    private boolean validateSlotSelection() {
        boolean valid = true;

        // -1 is the RadioGroup value for no checked button; a group with no children also fails.
        if (slotRadioGroup.getCheckedRadioButtonId() == -1 || slotRadioGroup.getChildCount() == 0) {
            valid = false;

            app.showToast(app, R.string.please_select_slot_time);
        } else {
            // The checked id is the slot id assigned in showAvailableSlots, and the button's tag
            // holds that slot's JSON.
            RadioButton radioBtn = slotRadioGroup.findViewById(slotRadioGroup.getCheckedRadioButtonId());
            JSONObject slotObject = (JSONObject) radioBtn.getTag();
            TraceUtils.logE(className, "Selected Slot RadioButton: " + slotObject);

            if (slotObject != null) {
                TraceUtils.logE(className, "Selected RadioButton");
            }

            if (slotObject == null) {
                valid = false;

                app.showToast(app, R.string.no_slots_available);
            } else {
                String available = Utils.getString(slotObject, "available");

                // available must parse to a positive integer, e.g. "0" fails with the no-slots
                // toast while "3" passes.
                if (TextUtils.isEmpty(available) || Integer.parseInt(available) <= 0) {
                    valid = false;

                    app.showToast(app, R.string.no_slots_available);
                }
            }
        }

        return valid;
    }

    /**
     * Requests the vehicle class list with caching set up under a fixed key and no progress
     * dialog; the reply, task 130, fills vehicleDescriptions used by the licence class table.
     */
    public void getVehicleCategoriesList() {
        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("rta_vehicle_categories_list");
        httpPostTask.disableProgress();
        Item item = APIConstants.getReqHeaders(app);
        item.setAttribute("Service", "eseva");
        item.setAttribute("Action", 63);
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE("TAppFolio", "Request Headers: " + item);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postparams = jsonObject.toString();
        httpPostTask.userRequest(app.getString(R.string.please_wait), 130, domain, postparams);
    }

    /**
     * Method called when a date cell of the calendar is clicked
     */
    private void onDateCellClicked(View view, CardGridItem item) {
        TraceUtils.logE(className, "Selected Date: " + item.getDate().getTime());
        // The key is the day of month without padding, e.g. the 7th gives "7", matching keys that
        // setItems builds from the text before the slash. This local shadows the selectedDate
        // field, which stays unchanged until slot continue.
        String selectedDate = "" + item.getDate().get(Calendar.DATE);
        TraceUtils.logE(className, "Selected Only Date: " + selectedDate);
        // Clears the previous day's slots and any fee summary and brings back slot continue, so
        // picking a new day always restarts from slot choice.
        availableSlotsChildLayout.setVisibility(View.GONE);
        slotDateTV.setVisibility(View.GONE);
        slotDateTV.setText("");
        slotRadioGroup.setVisibility(View.GONE);
        slotRadioGroup.removeAllViews();
        slotContinueButton.setVisibility(View.VISIBLE);
        paymentInfoLayout.removeAllViews();
        paymentInfoView.setVisibility(View.GONE);

        /*
           Show all available slots in list format
         */
        if (slotsByDay != null && !TextUtils.isEmpty(selectedDate) && slotsByDay.get(selectedDate) != null) {
            showAvailableSlots(slotsByDay.get(selectedDate), item.getDate());
        } else {
            app.showToast(app, app.getString(R.string.no_slots_available));
        }
    }

    /**
     * Requires a trimmed licence number of at least 6 characters; the error text is the field's
     * hint followed by the required or invalid word.
     */
    public boolean isValidTestCenterSelection() {
        if (TextUtils.isEmpty(licenceNumberET.getText().toString().trim())) {
            licenceNumberET.setError(licenceNumberLayout.getHint() + " " +
                    app.getString(R.string.required_str));
            licenceNumberET.requestFocus();
            return false;
        } else if (licenceNumberET.getText().toString().trim().length() < 6) {
            licenceNumberET.setError(licenceNumberLayout.getHint() + " " +
                    app.getString(R.string.invalid_str));
            licenceNumberET.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Sends the department and service titles to the host and logs a screen view under the
        // service title.
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(app).analyticScreen(app, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener;
        // otherwise these casts throw.
        app = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            // All branches share one try, so an exception in a validator or request builder is
            // logged and the tap does nothing further.
            app.hideOnlySoftKeyboard();

            // Both date fields open a picker starting at today's date, with this fragment as its
            // listener.
            if (view.getId() == R.id.validUptoNonTransportET || view.getId() == R.id.et_dob) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(app, this, year, month, day);
                dialog.show();
            } else if (view.getId() == R.id.duplicateDetailsContinueButton) {
                // Passing details reveals the licence class step and hides its own button so the
                // step is not repeated.
                if (validateDetails()) {
                    licenceTypeView.setVisibility(View.VISIBLE);
                    detailsContinueButton.setVisibility(View.GONE);
                }
            } else if (view.getId() == R.id.duplicateDLTypesContinueButton) {
                if (isAlwaysValid()) {
                    // For 94 the next step is the reason form; for 95 the slot request goes out
                    // straight away for the current month.
                    if (94 == serviceId) {
                        licenceTypesContinueButton.setVisibility(View.GONE);
                        reasonView.setVisibility(View.VISIBLE);
                    } else if (95 == serviceId) {
                        Calendar cal = Calendar.getInstance();
                        int year = cal.get(Calendar.YEAR);
                        // Calendar.MONTH is 0-based, so adding 1 gives the month number the
                        // request expects.
                        int month = cal.get(Calendar.MONTH) + 1;
                        submitDuplicateRequest(month, year);
                    }
                }
            } else if (view.getId() == R.id.duplicateDetailsReasonContinueButton) {
                if (validateReason()) {
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH) + 1;
                    submitDuplicateRequest(month, year);
                }
            } else if (view.getId() == R.id.proceedToPayButton) {
                // The payment body takes the application number, total and reqid from the booking
                // reply; the key read here is lowercase reqid, unlike reqId read from
                // availableDates, and the same reqid is also set as the payment's application
                // number.
                if (validatePaymentInfo() && feeDetails != null) {
                    /*
                       Initialising all values to object
                     */
                    JSONObject obj = new JSONObject();
                    // tid is regenerated, giving the payment body its own time-based id.
                    obj.put("tid", "" + System.currentTimeMillis());
                    obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                    obj.put("channel", "ANDROID");
                    obj.put("number", Utils.getString(feeDetails, "applicationNo"));
                    obj.put("amount", Utils.getString(feeDetails, "totalAmount"));
                    obj.put("reqId", Utils.getString(feeDetails, "reqid"));

                    String amountVal = Utils.getString(feeDetails, "totalAmount");
                    PaymentValues pv = new PaymentValues();
                    pv.setAmountToBePaid(amountVal);
                    pv.setBodyJson(obj.toString());
                    pv.setServiceType("ESEVA");
                    pv.setServiceNameValue(serviceTitle);
                    pv.setApplicationNumber(Utils.getString(feeDetails, "reqid"));
                    // The payment action id follows serviceId; for other ids it is left unset.
                    if (94 == serviceId) {
                        pv.setActionId("62");
                    } else if (95 == serviceId) {
                        pv.setActionId("67");
                    }
                    app.launchPaymentModeOptions(pv);
                }
            } else if (view.getId() == R.id.submitButton) {
                if (isValidTestCenterSelection()) {
                    // Marks the screen dirty and clears slot state before the new lookup, so slot
                    // choices from an earlier licence are dropped.
                    isDirty = true;
                    resetData();
                    getRTADuplicateDLDetails(licenceNumberET.getText().toString().trim());
                }
            } else if (view.getId() == R.id.slotContinueButton) {
                if (validateSlotSelection()) {
                    // Reads the checked button again after validation; its tags give the slot JSON
                    // and the formatted date used by bookSlot.
                    RadioButton radioBtn = slotRadioGroup.findViewById(slotRadioGroup.getCheckedRadioButtonId());
                    selectedSlot = (JSONObject) radioBtn.getTag();
                    selectedDate = (String) radioBtn.getTag(R.id.selected_date);
                    TraceUtils.logE(className, "Selected Slot RadioButton: " + selectedSlot + "\n Selected DAte: " + selectedDate);

                    if (selectedSlot != null && selectedDate != null) {
                        bookSlot();
                    }
                }
            } else if (view.getId() == R.id.previousButton) {
                // Both calendars are pinned to day 1 so month and year decide: showing month 5
                // while the current month is 4 steps back, while showing the current month gives
                // the no-slots toast.
                Calendar currentCal = Calendar.getInstance();
                currentCal.set(Calendar.DAY_OF_MONTH, 1);
                Calendar calendar = (Calendar) calendarCard.getDateDisplay().clone();
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                if (currentCal.before(calendar)) {
                    onGetPreviousMonthClicked();
                } else {
                    app.showToast(app, R.string.no_slots_available);
                }
            } else if (view.getId() == R.id.nextButton) {
                onGetNextMonthClicked();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved locale is applied on every call, before the cached-view check, so resources
        // loaded afterwards use the chosen language.
        String[] arrayLocale = app.getResources().getStringArray(R.array.lang_locale);
        APIDao apiDao = APIDao.getInstance(app);
        Utils.setLocale(app, arrayLocale[apiDao.getLocaleIndex()]);

        spinnerCallback = this;
        // A view kept from an earlier call is returned unchanged, so the wiring, lookups and user
        // check below run only on the first creation.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_rta_duplicate_retest_llr, container, false);
        calendarCard = rootView.findViewById(R.id.calendarCard1);
        setHasOptionsMenu(true);

        // serviceId falls back to 0 when absent, in which case the request builders set no Action
        // header.
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            serviceId = getArguments().getInt("serviceID", 0);
        }

        app.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        paymentInfoView = rootView.findViewById(R.id.paymentInfoView);
        paymentInfoLayout = paymentInfoView.findViewById(R.id.paymentInfoLayout);
        detailsView = rootView.findViewById(R.id.duplicateDLDetailsView);
        licenceTypeView = rootView.findViewById(R.id.duplicateDLLicenseTypeView);
        reasonView = rootView.findViewById(R.id.duplicateDLDetailsReasonLayout);
        detailsLayout = detailsView.findViewById(R.id.duplicateDLDetailsLayout);
        qualificationSpinner = detailsView.findViewById(R.id.educationalQualificationSpinner);
        bloodGroupSpinner = detailsView.findViewById(R.id.bloodGroupSpinner);
        licenceNumberLayout = rootView.findViewById(R.id.learnerLicenceNumberIL);
        licenceNumberET = rootView.findViewById(R.id.learnerLicenceNumberEText);
        detailsContinueButton = detailsView.findViewById(R.id.duplicateDetailsContinueButton);
        detailsContinueButton.setOnClickListener(this);
        nameET = detailsView.findViewById(R.id.nameET);
        surnameET = detailsView.findViewById(R.id.surNameET);
        displayNameET = detailsView.findViewById(R.id.displayNameET);
        genderET = detailsView.findViewById(R.id.genderET);
        dobET = detailsView.findViewById(R.id.dobET);
        fatherHusbandNameET = detailsView.findViewById(R.id.fatherHusbandsNameET);
        TextInputLayout postOfficeLayout = detailsView.findViewById(R.id.postOfficeIL);
        postOfficeET = detailsView.findViewById(R.id.postOfficeEText);
        aadhaarET = detailsView.findViewById(R.id.aadharNumET);
        mobileET = detailsView.findViewById(R.id.mobileNumberET);
        applicationNumberET = licenceTypeView.findViewById(R.id.appliationNumberET);
        issuedDateET = licenceTypeView.findViewById(R.id.llrIssuedDateET);
        validUptoET = licenceTypeView.findViewById(R.id.validUptoET);
        validUptoET.setOnClickListener(this);
        licenceTypesLayout = licenceTypeView.findViewById(R.id.licenceTypesLayout);
        licenceTypesContinueButton = licenceTypeView.findViewById(R.id.duplicateDLTypesContinueButton);
        licenceTypesContinueButton.setOnClickListener(this);
        reasonContinueButton = reasonView.findViewById(R.id.duplicateDetailsReasonContinueButton);
        reasonContinueButton.setOnClickListener(this);
        reasonSpinner = reasonView.findViewById(R.id.dlReasonSpinner);
        remarksET = reasonView.findViewById(R.id.remarksET);

        bloodGroupSpinner.setOnItemSelectedListener(this);
        qualificationSpinner.setOnItemSelectedListener(this);

        Button proceedToPayButton = paymentInfoView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        slotContinueButton = rootView.findViewById(R.id.slotContinueButton);
        submitButton = rootView.findViewById(R.id.submitButton);
        availableSlotsCard = rootView.findViewById(R.id.cardViewAvailableSlots);
        availableSlotsLayout = rootView.findViewById(R.id.availableSlotsLayout);
        slotDateTV = rootView.findViewById(R.id.slotDateTV);
        availableSlotsChildLayout = rootView.findViewById(R.id.availableSlotsLayoutChilds);
        slotRadioGroup = rootView.findViewById(R.id.availableSlotsRadioGroup);
        submitButton.setOnClickListener(this);
        slotContinueButton.setOnClickListener(this);
        TextView titleTV = rootView.findViewById(R.id.sectionTitleTV);
        titleTV.setText(serviceTitle);
        View prevButton = rootView.findViewById(R.id.previousButton);
        View nextButton = rootView.findViewById(R.id.nextButton);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Each spinner starts with its resource list; the qualification list is replaced once the
        // server list arrives under task 125.
        Utils.setSpinnerValues(app, qualificationSpinner, getResources().getStringArray(R.array.array_select_educational_qualification));
        Utils.setSpinnerValues(app, bloodGroupSpinner, getResources().getStringArray(R.array.array_select_blood_group));
        Utils.setSpinnerValues(app, reasonSpinner, getResources().getStringArray(R.array.array_select_dl_reason));
        // The calendar is set back to its own display month and redrawn before any slots arrive.
        Calendar calendar = calendarCard.getDateDisplay();
        calendarCard.setDateDisplay(calendar);
        calendarCard.notifyChanges();
        // Date taps go to onDateCellClicked, which looks the day up in slotsByDay.
        calendarCard.setOnCellItemClick((view, item) -> onDateCellClicked(view, item));
        postOfficeLayout.setVisibility(View.VISIBLE);

        // Pressing done in each of these three fields taps that step's submit or continue button.
        setOnEditorActionListner(licenceNumberET);
        setOnEditorActionListner(postOfficeET);
        setOnEditorActionListner(remarksET);

        // init Spinners with Search
        View eductionalQualification = rootView.findViewById(R.id.educationalQualificationSpinnerTrans);
        // The overlay's tag stores the spinner id so the shared onClickListener can find which
        // spinner to search.
        eductionalQualification.setTag(qualificationSpinner.getId());
        eductionalQualification.setOnClickListener(onClickListener);

        // init Spinners with Search
        View bloodGroup = rootView.findViewById(R.id.bloodGroupSpinnerTrans);
        bloodGroup.setTag(bloodGroupSpinner.getId());
        bloodGroup.setOnClickListener(onClickListener);

        // Captured once all fields are wired, while the licence field still holds its initial
        // text.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        // Starts the user check with this fragment as the listener; in onFinish, a success reply
        // under 516 loads qualifications and vehicle categories, and a failure shows the blocking
        // message.
        app.validateRtaUsers(this);
        return rootView;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

    }

    /**
     * Any failed task shows the response text as a toast, whatever its task code.
     */
    @Override
    public void onError(String response, int taskcode) {
        app.showToast(app, response);
    }

    @Override
    public void onFinish(Object response, int taskcode) {
        // Each reply is parsed as a JSON object and counts as success only when resCode equals
        // "000" ignoring case; otherwise resDesc is shown. A null response leaves state unchanged,
        // and parse errors are logged.
        try {
            JSONObject jsonObj;

            switch (taskcode) {
                // available slot dates for the requested month
                case 122:
                    if (response == null) {
                        return;
                    }
                    // Kept so bookSlot can read rtaApplicationNumber and reqId from this reply.
                    availableDates = new JSONObject(response.toString());
                    TraceUtils.logE(className, "Slot available Dates: " + availableDates);

                    if ("000".equalsIgnoreCase(availableDates.optString("resCode"))) {
                        // Hides earlier step buttons, any old slot list and any fee summary before
                        // the new month's slots go into the calendar.
                        availableSlotsChildLayout.setVisibility(View.GONE);
                        licenceTypesContinueButton.setVisibility(View.GONE);
                        reasonContinueButton.setVisibility(View.GONE);

                        JSONArray slots = availableDates.optJSONArray("slots");
                        slotDateTV.setVisibility(View.GONE);
                        slotRadioGroup.removeAllViews();
                        slotRadioGroup.setVisibility(View.GONE);
                        availableSlotsCard.setVisibility(View.VISIBLE);
                        slotContinueButton.setVisibility(View.VISIBLE);
                        paymentInfoLayout.removeAllViews();
                        paymentInfoView.setVisibility(View.GONE);
                        setAvailableSlots(slots);
                    } else {
                        app.showResDescMsg(availableDates, "resDesc");
                    }
                    break;
                // fee details of the booked slot
                case 128:
                    if (response == null) {
                        return;
                    }
                    TraceUtils.logE(className, "RTA Duplicate DL Fee Details: " + response.toString());
                    // Stored before the resCode check, so a failed reply still replaces earlier
                    // fee details; validatePaymentInfo then stops payment if totalAmount is
                    // missing.
                    feeDetails = new JSONObject(response.toString());

                    if ("000".equalsIgnoreCase(feeDetails.optString("resCode"))) {
                        slotContinueButton.setVisibility(View.GONE);
                        paymentInfoView.setVisibility(View.VISIBLE);
                        showPaymentInfo(feeDetails);
                    } else {
                        app.showResDescMsg(feeDetails, "resDesc");
                    }
                    break;
                // qualifications list
                case 125:
                    if (response == null) {
                        return;
                    }
                    jsonObj = new JSONObject(response.toString());
                    TraceUtils.logE(className, "Qualifications list: " + jsonObj);

                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        // The list sits under officeCodes; its names fill the spinner after a
                        // prompt inserted at position 0, which getQualificationCode offsets by
                        // one.
                        qualifications = jsonObj.optJSONArray("officeCodes");
                        List<String> qualificationList = Utils.getStringListFromJson(qualifications, "name");
                        qualificationList.add(0, app.getString(R.string.select_educational_qualification));

                        // set Educational Qualification
                        Utils.setSpinnerValues(app, qualificationSpinner, qualificationList);
                    } else {
                        app.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                // vehicle categories list
                case 130:
                    if (response == null) {
                        return;
                    }
                    jsonObj = new JSONObject(response.toString());
                    TraceUtils.logE(className, "vehicleCategory list: " + jsonObj);

                    if ("000".equalsIgnoreCase(jsonObj.optString("resCode"))) {
                        JSONArray vehicleCategoryArr = jsonObj.optJSONArray("vehicleCategory");
                        // Ids and descriptions are read as two parallel lists and paired by index,
                        // e.g. the third id gets the third description.
                        List<String> vehicleCategories = Utils.getStringListFromJson(vehicleCategoryArr, "id");
                        List<String> vehicleDesArr = Utils.getStringListFromJson(vehicleCategoryArr, "description");

                        // A null id list skips pairing and leaves the map as it was.
                        if (vehicleCategories != null) {
                            for (int i = 0; i < vehicleCategories.size(); i++) {
                                vehicleDescriptions.put(vehicleCategories.get(i), "" + vehicleDesArr.get(i));
                            }
                        }
                    } else {
                        app.showResDescMsg(jsonObj, "resDesc");
                    }
                    break;
                // licence details
                case 124:
                    if (response == null) {
                        return;
                    }
                    TraceUtils.logE(className, "RTA DL Detail: " + response.toString());
                    // Stored before the resCode check; on success the details fields, address rows
                    // and vehicle class table are filled.
                    dlDetails = new JSONObject(response.toString());

                    if ("000".equalsIgnoreCase(dlDetails.optString("resCode"))) {
                        showLicenceDetails(dlDetails);
                    } else {
                        app.showResDescMsg(dlDetails, "resDesc");
                    }
                    break;
                case 516:
                    if (response != null) {
                        JSONObject responseObj = new JSONObject(response.toString());

                        if ("000".equalsIgnoreCase(responseObj.optString("resCode"))) {
                            app.getQualificationsList(this);
                            getVehicleCategoriesList();
                        } else {
                            // A failed check logs the blocked service and shows resDesc with two
                            // extra flags passed to the host.
                            Utils.logServiceBlockToFirebase(app, serviceTitle);
                            app.showResDescMsg(responseObj, "resDesc", true, true);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Moves the shown month forward, empties the calendar while the new month loads, and resends
     * the submit with that month; moving on from month 12 gives MONTH 0 of the next year, sent as
     * 1.
     */
    public void onGetNextMonthClicked() {
        Calendar cal = calendarCard.getDateDisplay();
        cal.add(Calendar.MONTH, 1);
        calendarCard.setDateDisplay(cal);
        calendarCard.setItems(null, 0);
        calendarCard.notifyChanges();
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        submitDuplicateRequest(month, year);
    }

    /**
     * Mirror of the next-month step; onClick calls it only while the shown month is after the
     * current month.
     */
    public void onGetPreviousMonthClicked() {
        Calendar cal = calendarCard.getDateDisplay();
        cal.add(Calendar.MONTH, -1);
        calendarCard.setDateDisplay(cal);
        calendarCard.setItems(null, 0);
        calendarCard.notifyChanges();
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        submitDuplicateRequest(month, year);
    }

    /**
     * Sends the titles to the host again whenever the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {

    }

    /**
     * Drops slot data and selection and hides the slot card; dlDetails, availableDates and
     * feeDetails stay until their next replies replace them.
     */
    public void resetData() {
        if (slotsByDay != null) {
            slotsByDay.clear();
        }
        selectedSlot = null;
        selectedDate = null;
        calendarCard.setItems(null, 0);
        calendarCard.notifyChanges();
        availableSlotsCard.setVisibility(View.GONE);
        slotDateTV.setText("");
        slotDateTV.setVisibility(View.GONE);
        slotRadioGroup.setVisibility(View.GONE);
        slotRadioGroup.removeAllViews();
    }

    /**
     * Receives the position picked in the search opened by onClickListener and applies it to the
     * spinner that opened it.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);

        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Rebuilds slotsByDay first, then gives the same array to the calendar, so day taps and the
     * shown cells come from one reply.
     */
    public void setAvailableSlots(JSONArray slots) {
        if (calendarCard != null) {
            setItems(slots);

            /*
               Setting items to calendar card
             */
            calendarCard.setItems(slots, 0);
            calendarCard.notifyChanges();
        }
    }

    /**
     * Reuses the existing map or creates it, so lookups never see a previous month's days once a
     * reply arrives.
     */
    public void setItems(JSONArray slots) {
        TraceUtils.logE(className, "setItems: " + slots);

        if (slotsByDay != null) {
            slotsByDay.clear();
        } else {
            slotsByDay = new LinkedHashMap<>();
        }

        if (slots != null) {
            try {
                for (int i = 0; i < slots.length(); i++) {
                    JSONObject dayObject = slots.getJSONObject(i);

                    if (dayObject != null) {
                        String selectedDate = Utils.getString(dayObject, "day");

                        if (!TextUtils.isEmpty(selectedDate)) {
                            String[] modDate = selectedDate.split("/");

                            if (modDate != null && modDate.length > 0) {
                                // A later entry with the same day text replaces an earlier one,
                                // and iteration order follows the array; an exception stops the
                                // loop, keeping the days added so far.
                                slotsByDay.put(modDate[0], dayObject);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Clicks the matching submit/continue button when the keyboard's done action is pressed in the given field
     *
     * @param v field to listen on
     */
    public void setOnEditorActionListner(EditText v) {
        v.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (v.getId() == R.id.learnerLicenceNumberEText) {
                    submitButton.callOnClick();
                } else if (v.getId() == R.id.postOfficeEText) {
                    detailsContinueButton.callOnClick();
                } else if (v.getId() == R.id.remarksET) {
                    reasonContinueButton.callOnClick();
                }
            }
            // Returns true for every action id, so these fields consume all editor actions, not
            // only done.
            return true;
        });
    }

    /**
     * Looks up the licence; the reply, task 124, is stored in dlDetails and shown by
     * showLicenceDetails. The body key here is lowercase licenseno, unlike licenseNo in the
     * submit.
     */
    public void getRTADuplicateDLDetails(String licenceNo) {
        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        Item item = APIConstants.getReqHeaders(app);
        item.setAttribute("Service", "eseva");
        if (94 == serviceId) {
            item.setAttribute("Action", 59);
        } else if (95 == serviceId) {
            item.setAttribute("Action", 64);
        }
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(item);
        TraceUtils.logE("Duplicate DL", "Request Headers: " + item);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("licenseno", licenceNo);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postparams = jsonObject.toString();
        httpPostTask.userRequest(app.getString(R.string.please_wait), 124, domain, postparams);
    }

    /**
     * Lists one radio button per entry in the day's times array; each button's id is the slot's
     * id, its tag is the slot JSON, and a second tag holds the date as dd-MM-yyyy, which bookSlot
     * later sends. A day object without times leaves the group empty.
     */
    private void showAvailableSlots(JSONObject availableSlots, Calendar calendar) {
        if (availableSlots != null) {
            LayoutInflater inflater = LayoutInflater.from(app);
            // Old buttons are removed first so a new day's list never mixes with the previous one.
            slotRadioGroup.removeAllViews();

            if (availableSlots.has("times")) {
                try {
                    availableSlotsCard.setVisibility(View.VISIBLE);
                    slotDateTV.setVisibility(View.VISIBLE);
                    slotRadioGroup.setVisibility(View.VISIBLE);
                    availableSlotsLayout.setVisibility(View.VISIBLE);
                    availableSlotsChildLayout.setVisibility(View.VISIBLE);

                    JSONArray availableTimes = availableSlots.getJSONArray("times");
                    String selectedDate = "";

                    if (calendar != null) {
                        // Locale.US keeps the date digits in ASCII whatever locale onCreateView
                        // applied.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        selectedDate = sdf.format(calendar.getTime());
                        slotDateTV.setText(selectedDate);
                    }

                    for (int i = 0; i < availableTimes.length(); i++) {
                        RadioButton availableSlotRB = (RadioButton) inflater.inflate(R.layout.item_radio_button_for_available_slots, null, false);
                        JSONObject timeObj = availableTimes.getJSONObject(i);
                        availableSlotRB.setId(Utils.getInteger(timeObj, "id"));
                        availableSlotRB.setTag(timeObj);

                        // The first slot is checked before it is added, and RadioGroup records an
                        // added checked button as its checked id, so continue works without a tap.
                        if (i == 0) {
                            availableSlotRB.setChecked(true);
                        }

                        availableSlotRB.setTag(R.id.selected_date, selectedDate);
                        // Label shows the slot time followed by its available count in brackets.
                        availableSlotRB.setText(Utils.getString(timeObj, "time") + " ( " + app.getString(R.string.available_slots) + ": " + Utils.getString(timeObj, "available") + " )");
                        slotRadioGroup.addView(availableSlotRB);
                    }

                    availableSlotsLayout.setFocusable(true);
                    availableSlotsLayout.requestFocus();
                } catch (JSONException e) {
                    TraceUtils.logException(e);
                }
            }
        } else {
            slotRadioGroup.setVisibility(View.GONE);
            availableSlotsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds address rows in a fixed order from a key-to-label map, then fills the named fields
     * and the vehicle class table from the same reply.
     */
    private void showLicenceDetails(JSONObject dlObj) {
        if (dlObj != null) {
            detailsView.setVisibility(View.VISIBLE);
            LinkedHashMap<String, String> labels = new LinkedHashMap<>();
            labels.put("nationality", app.getString(R.string.select_nationality_rta));
            labels.put("country", app.getString(R.string.country));
            labels.put("state", app.getString(R.string.state));
            labels.put("district", app.getString(R.string.district));
            labels.put("mandal", app.getString(R.string.select_mandal));
            labels.put("address", app.getString(R.string.address));
            labels.put("city", app.getString(R.string.city));
            labels.put("pincode", app.getString(R.string.pinCode));

            detailsLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(app);

            for (Map.Entry<String, String> entry : labels.entrySet()) {
                String key = entry.getKey();
                View itemView = inflater.inflate(R.layout.item_key_value_vertical, null, false);
                TextInputLayout keyValIL = itemView.findViewById(R.id.keyValIL);
                EditText keyET = itemView.findViewById(R.id.keyValET);
                keyValIL.setHint(labels.get(key));
                // The address row joins address1 to address3 with commas; other rows show a single
                // space when the value is empty.
                keyET.setText("address".equalsIgnoreCase(key) ? String.format("%s, %s, %s",
                        Utils.getString(dlObj, "address1"), Utils.getString(dlObj, "address2"),
                        Utils.getString(dlObj, "address3")) : TextUtils.isEmpty(Utils.getString(dlObj, key)) ? " " :
                        Utils.getString(dlObj, key));
                detailsLayout.addView(itemView);
            }

            genderET.setText(Utils.getString(dlObj, "gender"));
            nameET.setText(Utils.getString(dlObj, "firstName"));
            surnameET.setText(Utils.getString(dlObj, "lastName"));
            dobET.setText(Utils.getString(dlObj, "dob"));
            displayNameET.setText(Utils.getString(dlObj, "displayName"));
            mobileET.setText(Utils.getString(dlObj, "phoneNo"));
            aadhaarET.setText(Utils.getString(dlObj, "aadharNo"));
            fatherHusbandNameET.setText(Utils.getString(dlObj, "fatherorHusbandName"));
            applicationNumberET.setText(Utils.getString(dlObj, "applicationNo"));
            issuedDateET.setText(Utils.getString(dlObj, "llrIssueDate"));
            validUptoET.setText(Utils.getString(dlObj, "validDate"));

            showVehicleCategories(dlObj);
        }
    }

    /**
     * Rows follow the map's insertion order; fee keys get the rupee symbol and a space in front,
     * e.g. an appFee of 200 shows as the symbol then 200, and the total row's label and value take
     * the primary colour.
     */
    private void showPaymentInfo(JSONObject feeObj) {
        if (feeObj != null) {
            try {
                LinkedHashMap<String, String> items = new LinkedHashMap<>();
                String rupeeSym = app.getString(R.string.rupee_symbol) + " ";
                items.put("applicationNo", app.getString(R.string.application_num));
                items.put("slotDate", app.getString(R.string.rta_slot_date));
                items.put("slotTime", app.getString(R.string.rta_slot_time));
                items.put("appFee", app.getString(R.string.rta_application_fee));
                items.put("lateFee", app.getString(R.string.rta_late_fee));
                items.put("cardFee", app.getString(R.string.rta_card_fee));
                items.put("postalFee", app.getString(R.string.rta_postage_fee));
                items.put("greenTax", app.getString(R.string.rta_gree_tax));
                items.put("lifeTax", app.getString(R.string.rta_life_tax));
                items.put("userCharges", app.getString(R.string.user_charges));
                items.put("serviceFee", app.getString(R.string.rta_service_fee));
                items.put("totalAmount", app.getString(R.string.dl_total_amount));

                paymentInfoLayout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(app);

                for (Map.Entry<String, String> entry : items.entrySet()) {
                    String key = entry.getKey();
                    View itemView = inflater.inflate(R.layout.item_key_value, null, false);
                    TextView keyTV = itemView.findViewById(R.id.label);
                    TextView valTV = itemView.findViewById(R.id.labelvalue);
                    keyTV.setText(items.get(key));

                    if (key.equalsIgnoreCase("appFee") || key.equalsIgnoreCase("lateFee")
                            || key.equalsIgnoreCase("cardFee") || key.equalsIgnoreCase("postalFee")
                            || key.equalsIgnoreCase("greenTax") || key.equalsIgnoreCase("lifeTax")
                            || key.equalsIgnoreCase("userCharges") || key.equalsIgnoreCase("serviceFee")
                            || key.equalsIgnoreCase("totalAmount")) {
                        valTV.setText(String.format("%s%s", rupeeSym, Utils.getString(feeObj, key)));

                        if (key.equalsIgnoreCase("totalAmount")) {
                            keyTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                            valTV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                        }
                    } else {
                        valTV.setText(Utils.getString(feeObj, key));
                    }

                    paymentInfoLayout.addView(itemView);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Merges non-transport entries, then transport entries, into one list and adds a row per
     * entry, with only the first row showing the header.
     */
    private void showVehicleCategories(JSONObject dlObj) {
        try {
            licenceTypesLayout.removeAllViews();

            if (dlObj != null) {
                JSONArray nonTransports = dlObj.optJSONArray("nonTransport");
                JSONArray transports = dlObj.optJSONArray("transport");
                JSONArray vehicleDetails = new JSONArray();

                if (nonTransports != null && nonTransports.length() > 0) {
                    for (int i = 0; i < nonTransports.length(); i++) {
                        vehicleDetails.put(nonTransports.get(i));
                    }
                }

                if (transports != null && transports.length() > 0) {
                    for (int i = 0; i < transports.length(); i++) {
                        vehicleDetails.put(transports.get(i));
                    }
                }

                LayoutInflater inflater = LayoutInflater.from(app);

                for (int i = 0; i < vehicleDetails.length(); i++) {
                    JSONObject vehicleCatObj = (JSONObject) vehicleDetails.get(i);
                    View itemView = inflater.inflate(R.layout.item_dup_drvng_license_heavy_vehicle, null, false);
                    LinearLayout headerRowLayout = itemView.findViewById(R.id.headerRowLayout);
                    LinearLayout rowValuesLayout = itemView.findViewById(R.id.rowValuesLayout);

                    if (i == 0) {
                        headerRowLayout.setVisibility(View.VISIBLE);
                    } else {
                        headerRowLayout.setVisibility(View.GONE);
                    }

                    TextView row1VehicleCategoryTV = rowValuesLayout.findViewById(R.id.row1VehicleCategoryVal);
                    TextView row1VehicleIdTV = rowValuesLayout.findViewById(R.id.row1VehicleIdVal);
                    TextView row1VehicleTypeTV = rowValuesLayout.findViewById(R.id.row1vehicleTypeVal);

                    row1VehicleCategoryTV.setText(Utils.getString(vehicleCatObj, "category"));
                    String vehicleId = Utils.getString(vehicleCatObj, "classID");
                    row1VehicleIdTV.setText(vehicleId);
                    // The type comes from vehicleDescriptions, so it is empty for an id the
                    // category reply lacked or when that reply has not yet arrived.
                    row1VehicleTypeTV.setText(vehicleDescriptions.get(vehicleId));

                    licenceTypesLayout.addView(itemView);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Only the licence number feeds the change check.
     */
    public String getViewsDataForPrimary() {
        // get values only for primary data
        ArrayList<View> views = new ArrayList<>();
        views.add(licenceNumberET);

        return getCurrentText(views);
    }

    /**
     * Changed text (compared ignoring case) or a submitted lookup counts as dirty; an exception is
     * logged and reported as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !(initialData.equalsIgnoreCase(modifiedData)) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return false;
    }
}
