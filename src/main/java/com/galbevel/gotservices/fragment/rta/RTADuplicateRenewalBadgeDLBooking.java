/*
 * Runs a multi-step licence application screen whose fields, requests and payment action change
 * with serviceId 91, 92 or 93. The user picks a district and test center, enters a licence number,
 * reviews and edits the applicant details that come back, chooses a slot date and time, and then
 * goes on to payment. Each step sends a signed JSON POST through HTTPPostTask, and the reply
 * returns to onFinish under a request ID: 124 for details, 122 for slot dates, 128 for booking and
 * fees, 123 for test centers, and 502 and 125 for the district and qualification lists. Replies
 * are kept in fields that later steps read: applicantDetails feeds the slot request,
 * applicationInfo supplies the numbers for booking, and feeDetails drives the payment hand-off.
 * Sections appear in order through visibility changes, and the validate methods gate each Continue
 * button. The spinners have a prompt at position 0, so a selected position is shifted down by one
 * to index the server's JSON arrays.
 */
package com.galbevel.gotservices.fragment.rta;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.IdRes;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTADuplicateRenewalBadgeDLBooking extends Parent implements TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    private CardView availableSlotsCard;
    private LinearLayout availableSlotsChildLayout;
    private RadioGroup slotsRadioGroup;
    private Button slotContinueButton;
    private Button submitButton;
    private LinearLayout availableSlotsLayout;
    private TextView slotDateTextView;
    /**
     * Section containers that are revealed one after another: detailsView after a successful
     * details reply, licenceTypeView after the details pass validation, reasonView only for
     * service 91, and paymentInfoView after a successful booking reply.
     */
    private View paymentInfoView, detailsView, licenceTypeView, reasonView;
    private LinearLayout detailsLayout;
    private LinearLayout paymentInfoLayout;
    private Spinner testCenterSpinner, districtSpinner, qualificationSpinner, bloodGroupSpinner, reasonSpinner;
    private EditText nameEditText, genderEditText, surnameEditText, displayNameEditText, dobEditText, fatherHusbandNameEditText, registrationNumberEditText, postOfficeEditText, aadharEditText, mobileEditText, firstIssuedOfficeEditText, firstIssuedDateEditText, nonTransportValidityEditText, transportValidityEditText, remarksEditText;
    private Button detailsContinueButton, licenceTypesContinueButton, reasonContinueButton;
    /**
     * Parsed reply to request 128. validatePaymentInfo and the proceed-to-pay branch read it, so
     * it must hold a non-empty totalAmount before payment can start.
     */
    private JSONObject feeDetails;
    private LinearLayout licenceTypesLayout;

    private String serviceTitle;
    private CalendarCard calendarCard;
    /**
     * month and year hold the 1-based month (Calendar.MONTH + 1) and the year of the last slot
     * query, and bookSlot sends them again with the booking.
     */
    private int month;
    private int year;
    /**
     * Read from the serviceID argument and defaulting to 0. Only 91, 92 and 93 choose an Action
     * header, show their own form fields and set a payment action ID.
     */
    private int serviceId;
    private SpinnerCallback spinnerCallback;
    private View rootView;
    private TAppFolio app;
    private Parent.OnFragmentInteractionListener interactionListener;
    private String deptTitle;
    /**
     * Snapshot from getViewsDataForPrimary, taken at the end of onCreateView. isDirty compares the
     * current snapshot against it.
     */
    private String initialData = "";
    private TextInputLayout licenceNumberLayout;
    private EditText licenceNumberEditText;

    private final String logTag = RTADuplicateRenewalBadgeDLBooking.class.getName();
    /**
     * Slot entries keyed by the day-of-month part of each slot's day string. setItems builds it
     * and onDateCellClicked reads it, and LinkedHashMap keeps the server's order.
     */
    private LinkedHashMap<String, JSONObject> slotsByDay;
    /**
     * Holds the dd-MM-yyyy text stored on the chosen radio button, not a Calendar, and bookSlot
     * sends it unchanged as the date.
     */
    private String selectedDate;
    /**
     * applicantDetails is the 124 reply, applicationInfo is the 122 reply, and selectedSlot is the
     * slot JSON tagged on the chosen radio button.
     */
    private JSONObject selectedSlot, applicantDetails, applicationInfo;
    /**
     * Server arrays behind three spinners. Each spinner shows a prompt at position 0, so spinner
     * position p maps to array index p - 1.
     */
    private JSONArray qualifications, officeCodes, districts;

    /**
     * Handles taps on the overlay views wired in onCreateView, each tagged with the resource id of
     * the spinner beneath it. It finds that spinner and, if the spinner has a first item, passes
     * that item's text and all adapter items to app.launchSearch with this fragment as the
     * SpinnerCallback. The user's pick returns through selectedPosition. Any failure, such as a
     * tag that is not an Integer, is logged and the tap is ignored.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int resId = (int) v.getTag();
                Spinner spinner = rootView.findViewById(resId);
                if (spinner != null) {
                    Object obj = spinner.getItemAtPosition(0);
                    if (obj != null) {
                        app.launchSearch(obj.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Short-circuit evaluation means displayGoBackConfirmation runs only when isDirty() is true.
     * An unchanged screen returns false without showing anything.
     */
    @Override
    public boolean back() {
        return isDirty() && displayGoBackConfirmation();
    }

    /**
     * Sends request 128 to reserve the chosen slot. It needs applicationInfo from a successful 122
     * reply for the application number and reqId. It also needs selectedDate and selectedSlot,
     * which the slot Continue handler sets. onFinish case 128 then shows the fee breakdown.
     */
    private void bookSlot() {
        String domain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        Item headerReq = APIConstants.getReqHeaders(app);
        // The Action header follows serviceId: 91 gives 53, 92 gives 49 and 93 gives 57. For any
        // other serviceId no Action attribute is set.
        int rtaDlBook = -1;
        headerReq.setAttribute("Service", "eseva");
        if (91 == serviceId) {
            rtaDlBook = 53;
            headerReq.setAttribute("Action", rtaDlBook);
        } else if (92 == serviceId) {
            rtaDlBook = 49;
            headerReq.setAttribute("Action", rtaDlBook);
        } else if (93 == serviceId) {
            rtaDlBook = 57;
            headerReq.setAttribute("Action", rtaDlBook);
        }
        headerReq.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerReq);
        TraceUtils.logE(logTag, "Request Headers: " + headerReq);
        httpPostTask.setContentType("application/json");
        JSONObject requestJsonObject = new JSONObject();
        try {
            // tid carries the current epoch time in milliseconds as a string, the same pattern
            // every request in this class uses.
            requestJsonObject.put("tid", "" + System.currentTimeMillis());
            requestJsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJsonObject.put("channel", "ANDROID");
            requestJsonObject.put("applicationNo", Utils.getString(applicationInfo, "rtaApplicationNumber"));
            requestJsonObject.put("reqId", Utils.getString(applicationInfo, "reqId"));
            requestJsonObject.put("date", selectedDate);
            // time, month and year are added only when a slot is held. The only caller checks
            // selectedSlot first, so they go out with every booking it sends.
            if (null != selectedSlot) {
                requestJsonObject.put("time", Utils.getString(selectedSlot, "id"));
                requestJsonObject.put("month", month);
                requestJsonObject.put("year", year);
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String payload = requestJsonObject.toString();
        // Request ID 128 routes the reply to the matching case in onFinish.
        httpPostTask.userRequest(app.getString(R.string.please_wait), 128, domain, payload);
    }

    /**
     * Requests slot dates (request 122) for a 1-based month and year, storing them in month and
     * year first so that bookSlot can resend them. The payload mixes stored applicantDetails
     * values with fields the user may have edited: licence number, aadhar, mobile, post office,
     * non-transport validity, blood group and qualification. applicantDetails must therefore
     * already hold the 124 reply. Both Continue handlers call it with the current month, and the
     * month navigation methods call it with the month on display.
     */
    private void getAvailableSlotDates(int selectedMonth, int selectedYear) {
        String rtaDomain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        Item headerReq = APIConstants.getReqHeaders(app);
        // Action follows serviceId: 91 gives 52, 92 gives 48 and 93 gives 56. Any other value
        // leaves the header without an Action.
        int rtaDlSlot = -1;
        headerReq.setAttribute("Service", "eseva");
        if (91 == serviceId) {
            rtaDlSlot = 52;
            headerReq.setAttribute("Action", rtaDlSlot);
        } else if (92 == serviceId) {
            rtaDlSlot = 48;
            headerReq.setAttribute("Action", rtaDlSlot);
        } else if (93 == serviceId) {
            rtaDlSlot = 56;
            headerReq.setAttribute("Action", rtaDlSlot);
        }
        headerReq.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerReq);
        TraceUtils.logE(logTag, "Request Headers: " + headerReq);
        httpPostTask.setContentType("application/json");
        JSONObject requestJsonObject = new JSONObject();
        try {
            month = selectedMonth;
            year = selectedYear;
            requestJsonObject.put("tid", "" + System.currentTimeMillis());
            requestJsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJsonObject.put("channel", "ANDROID");
            requestJsonObject.put("licenseno", licenceNumberEditText.getText().toString().trim());
            requestJsonObject.put("firstName", Utils.getString(applicantDetails, "firstName"));
            requestJsonObject.put("lastName", Utils.getString(applicantDetails, "lastName"));
            requestJsonObject.put("displayName", Utils.getString(applicantDetails, "displayName"));
            requestJsonObject.put("fatherorHusbandName", Utils.getString(applicantDetails, "fatherorHusbandName"));
            requestJsonObject.put("dob", Utils.getString(applicantDetails, "dob"));
            requestJsonObject.put("applicantID", Utils.getString(applicantDetails, "applicantID"));
            requestJsonObject.put("officeID", Utils.getString(applicantDetails, "officeID"));
            requestJsonObject.put("firstIssuedPlace", Utils.getString(applicantDetails, "firstIssuedPlace"));
            requestJsonObject.put("firstIssuedDate", Utils.getString(applicantDetails, "firstIssuedDate"));
            requestJsonObject.put("lastLicenseAuthority", Utils.getString(applicantDetails, "lastLicenseAuthority"));
            requestJsonObject.put("lastRenewalDate", Utils.getString(applicantDetails, "lastRenewalDate"));
            requestJsonObject.put("aadharNo", aadharEditText.getText().toString().trim());
            requestJsonObject.put("nationality", Utils.getString(applicantDetails, "nationality"));
            // education sends the code looked up from the qualifications array. bloodGroup sends
            // the spinner's displayed text rather than a code.
            requestJsonObject.put("education", getSelectedQualificationCode());
            requestJsonObject.put("gender", Utils.getString(applicantDetails, "gender"));
            requestJsonObject.put("bloodGroup", bloodGroupSpinner.getSelectedItem().toString());
            requestJsonObject.put("country", Utils.getString(applicantDetails, "country"));
            requestJsonObject.put("address1", Utils.getString(applicantDetails, "address1"));
            requestJsonObject.put("address2", Utils.getString(applicantDetails, "address2"));
            requestJsonObject.put("address3", Utils.getString(applicantDetails, "address3"));
            requestJsonObject.put("state", Utils.getString(applicantDetails, "state"));
            requestJsonObject.put("district", Utils.getString(applicantDetails, "district"));
            requestJsonObject.put("mandal", Utils.getString(applicantDetails, "mandal"));
            requestJsonObject.put("pincode", Utils.getString(applicantDetails, "pincode"));
            requestJsonObject.put("city", Utils.getString(applicantDetails, "city"));
            requestJsonObject.put("phoneNo", mobileEditText.getText().toString());
            requestJsonObject.put("nonTransportValidity", nonTransportValidityEditText.getText().toString());
            requestJsonObject.put("transportValidity", Utils.getString(applicantDetails, "transportValidity"));
            requestJsonObject.put("badgeNumber", Utils.getString(applicantDetails, "badgeNumber"));
            requestJsonObject.put("delayofRenewalFlg", Utils.getString(applicantDetails, "delayofRenewalFlg"));
            requestJsonObject.put("hazardousValidity", Utils.getString(applicantDetails, "hazardousValidity"));
            requestJsonObject.put("postoffice", postOfficeEditText.getText().toString().trim());
            // Only service 91 sends reason fields. reasonid is L or T when the spinner text
            // matches one of two resource strings, ignoring case. Any other text leaves reasonid
            // out of the payload entirely.
            if (91 == serviceId) {
                requestJsonObject.put("reason", reasonSpinner.getSelectedItem().toString());
                if (app.getString(R.string.dl_reason_lost).equalsIgnoreCase(reasonSpinner.getSelectedItem().toString())) {
                    requestJsonObject.put("reasonid", "L");
                } else if (app.getString(R.string.dl_reason_turn_out).equalsIgnoreCase(reasonSpinner.getSelectedItem().toString())) {
                    requestJsonObject.put("reasonid", "T");
                }
                requestJsonObject.put("remarks", remarksEditText.getText().toString().trim());
            }
            // Vehicle IDs and descriptions are joined with ", " in list order. For example,
            // entries with vehicleID A and B give "A, B". Without a vechileList both stay empty
            // strings.
            JSONArray vechileList = applicantDetails.optJSONArray("vechileList");
            String vehicleIds = "";
            String vehicleDesc = "";
            if (null != vechileList) {
                for (int i = 0; i < vechileList.length(); i++) {
                    JSONObject jObj = (JSONObject) vechileList.get(i);
                    vehicleIds = String.format("%s%s", vehicleIds, TextUtils.isEmpty(vehicleIds) ? Utils.getString(jObj, "vehicleID") : ", " + Utils.getString(jObj, "vehicleID"));
                    vehicleDesc = String.format("%s%s", vehicleDesc, TextUtils.isEmpty(vehicleDesc) ? Utils.getString(jObj, "vehicleDesc") : ", " + Utils.getString(jObj, "vehicleDesc"));
                }
            }
            requestJsonObject.put("vehicleids", vehicleIds);
            requestJsonObject.put("vehicledesc", vehicleDesc);
            // registrationno carries the typed registration number only for service 92. Every
            // other service sends a single space.
            requestJsonObject.put("registrationno", 92 == serviceId ? registrationNumberEditText.getText().toString().trim() : " ");
            requestJsonObject.put("month", month);
            requestJsonObject.put("year", year);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String payload = requestJsonObject.toString();
        // The reply is handled by onFinish case 122, which fills the calendar.
        httpPostTask.userRequest(app.getString(R.string.please_wait), 122, rtaDomain, payload);
    }

    /**
     * Maps the district spinner position to the districts entry at position - 1 and returns its
     * code. With the prompt selected the index is -1, JSONArray.get throws, and the catch leads to
     * "". A null districts array returns "" directly.
     */
    private String getSelectedDistrictCode() {
        try {
            if (null != districts) {
                JSONObject jsonObject = (JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1);
                return Utils.getString(jsonObject, "code");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Uses the same position - 1 mapping for qualifications. A null array or the prompt selection
     * ends in the catch and yields "".
     */
    private String getSelectedQualificationCode() {
        try {
            JSONObject jsonObject = (JSONObject) qualifications.get(qualificationSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(jsonObject, "code");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Uses the same mapping for the test center spinner against officeCodes, which the 123 reply
     * fills.
     */
    private String getSelectedOfficeCode() {
        try {
            JSONObject jsonObject = (JSONObject) officeCodes.get(testCenterSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(jsonObject, "code");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Checks the editable details in a fixed order and stops at the first problem. Text fields get
     * an error and focus, and spinners get a toast. The order decides which single message
     * appears: an empty surname, for example, hides any aadhar problem until the surname is
     * filled.
     */
    private boolean validateDetails() {
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            nameEditText.setError(app.getString(R.string.name_required));
            nameEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(surnameEditText.getText().toString().trim())) {
            surnameEditText.setError(app.getString(R.string.surname_required));
            surnameEditText.requestFocus();
            return false;
        } else if (surnameEditText.getText().toString().trim().length() < 3) {
            surnameEditText.setError(app.getString(R.string.valid_surname_required));
            surnameEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(displayNameEditText.getText().toString().trim())) {
            displayNameEditText.setError(app.getString(R.string.display_name_required));
            displayNameEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(aadharEditText.getText().toString().trim())) {
            aadharEditText.setError(app.getString(R.string.p_e_aadhaar_num));
            aadharEditText.requestFocus();
            return false;
        } else if (aadharEditText.getText().toString().trim().length() < 12 || Long.parseLong(aadharEditText.getText().toString().trim()) <= 0) {
            aadharEditText.setError(app.getString(R.string.p_e_valid_aadhaar_num));
            aadharEditText.requestFocus();
            return false;
        } else if (!Verhoeff.validateVerhoeff(aadharEditText.getText().toString().trim())) {
            aadharEditText.setError(app.getString(R.string.p_e_valid_aadhaar_num));
            aadharEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(mobileEditText.getText().toString().trim())) {
            mobileEditText.setError(app.getString(R.string.p_e_mobile_number));
            mobileEditText.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileEditText.getText().toString().trim())) {
            mobileEditText.setError(app.getString(R.string.p_e_valid_mobile_number));
            mobileEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(fatherHusbandNameEditText.getText().toString().trim())) {
            fatherHusbandNameEditText.setError(app.getString(R.string.p_e_father_husband_name));
            fatherHusbandNameEditText.requestFocus();
            return false;
        } else if (qualificationSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.please_select_education_qualification));
            return false;
        } else if (bloodGroupSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.please_select_blood_group));
            return false;
        } else if (91 == serviceId || 93 == serviceId) {
            if (TextUtils.isEmpty(postOfficeEditText.getText().toString().trim())) {
                postOfficeEditText.setError(app.getString(R.string.post_office_required));
                postOfficeEditText.requestFocus();
                return false;
            }
        } else if (92 == serviceId) {
            if (TextUtils.isEmpty(registrationNumberEditText.getText().toString().trim())) {
                registrationNumberEditText.setError(app.getString(R.string.registration_number_required));
                registrationNumberEditText.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Used only on the service 91 path. It needs a real reason choice (position above 0) and
     * non-blank remarks, in that order.
     */
    private boolean validateReason() {
        if (reasonSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.please_select_reason_for_duplicate_license));
            return false;
        } else if (TextUtils.isEmpty(remarksEditText.getText().toString().trim())) {
            remarksEditText.setError(app.getString(R.string.reason_required));
            remarksEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Only checks that the non-transport validity text is non-blank; onDateSet fills that text
     * from the date picker. Unlike the other validators it does not request focus.
     */
    private boolean validateNonTransportDate() {
        if (TextUtils.isEmpty(nonTransportValidityEditText.getText().toString().trim())) {
            nonTransportValidityEditText.setError(app.getString(R.string.valid_upto_non_transport_required));
            return false;
        }
        return true;
    }

    /**
     * Payment can start only when the 128 reply is held and its totalAmount is non-empty.
     * Otherwise a toast is shown and false is returned.
     */
    private boolean validatePaymentInfo() {
        if (null != feeDetails) {
            if (!TextUtils.isEmpty(Utils.getString(feeDetails, "totalAmount"))) {
                return true;
            }
        }
        app.showToast(app, R.string.payment_info_not_available_please_try_again);
        return false;
    }

    /**
     * Fails when no radio button is checked (id -1) or the group is empty. Otherwise it reads the
     * slot JSON tagged on the checked button and passes only if its available count parses above
     * zero; "0" or a missing value fails with the no-slots toast. A non-numeric count makes
     * parseInt throw out to the catch in onClick.
     */
    private boolean validateSlotSelection() {
        if (slotsRadioGroup.getCheckedRadioButtonId() == -1 || slotsRadioGroup.getChildCount() == 0) {
            app.showToast(app, R.string.please_select_slot_time);
            return false;
        } else {
            JSONObject selectedRadioButton = null;
            TraceUtils.logE("availableSlotsRadioGroup.getCheckedRadioButtonId()", "availableSlotsRadioGroup.getCheckedRadioButtonId(): " + slotsRadioGroup.getCheckedRadioButtonId());
            RadioButton rb = slotsRadioGroup.findViewById(slotsRadioGroup.getCheckedRadioButtonId());
            selectedRadioButton = (JSONObject) rb.getTag();
            TraceUtils.logE(logTag, "Selected Slot RadioButton: " + selectedRadioButton);
            if (null != selectedRadioButton) {
                TraceUtils.logE(logTag, "Selected RadioButton");
            }
            if (null != selectedRadioButton) {
                String availableSlots = Utils.getString(selectedRadioButton, "available");
                if (!TextUtils.isEmpty(availableSlots) && Integer.parseInt(availableSlots) > 0) {
                    return true;
                }
            }
            app.showToast(app, R.string.no_slots_available);
            return false;
        }
    }

    /**
     * Any change of the checked slot clears the payment breakdown and shows Continue again. Fees
     * from an earlier booking reply therefore never stay on screen beside a different slot.
     */
    private void onSlotChecked(RadioGroup radioGroup, @IdRes int checkedId) {
        slotContinueButton.setVisibility(View.VISIBLE);
        paymentInfoLayout.removeAllViews();
        paymentInfoView.setVisibility(View.GONE);
    }

    /**
     * The calendar calls this for a tapped cell. It first clears the previous day's radio buttons
     * and the payment info. It then looks up slotsByDay by the tapped day of month without zero
     * padding (the 7th looks up "7") and shows those slots or a no-slots toast.
     */
    private void onDateCellClicked(View viewClicked, CardGridItem item) {
        TraceUtils.logE(logTag, "Selected Date: " + item.getDate().getTime());
        String selectedDate = item.getDate().get(Calendar.DATE) + "";
        TraceUtils.logE(logTag, "Selected Only Date: " + selectedDate);
        availableSlotsChildLayout.setVisibility(View.GONE);
        slotDateTextView.setVisibility(View.GONE);
        slotDateTextView.setText("");
        slotsRadioGroup.setVisibility(View.GONE);
        slotsRadioGroup.removeAllViews();
        slotContinueButton.setVisibility(View.VISIBLE);
        paymentInfoLayout.removeAllViews();
        paymentInfoView.setVisibility(View.GONE);
        if (null != slotsByDay && !TextUtils.isEmpty(selectedDate) && null != slotsByDay.get(selectedDate)) {
            showAvailableSlots(slotsByDay.get(selectedDate), item.getDate());
        } else {
            app.showToast(app, app.getString(R.string.no_slots_available));
        }
    }

    /**
     * Pressing Done on the licence number field works like tapping Submit. It returns true for
     * every action, so the default keyboard handling is always consumed.
     */
    private boolean onLicenceEditorAction(final EditText editText, TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            if (editText.getId() == R.id.drivingLicenceNumberEText) {
                submitButton.callOnClick();
            }
        }
        return true;
    }

    /**
     * Builds one radio button per entry in the day's times array. A null day hides the slot area,
     * and a day without times only clears the radio group.
     */
    private void showAvailableSlots(JSONObject jsonObject, Calendar cal) {
        try {
            if (null != jsonObject) {
                LayoutInflater inflater = LayoutInflater.from(app);
                slotsRadioGroup.removeAllViews();
                if (jsonObject.has("times")) {
                    try {
                        availableSlotsCard.setVisibility(View.VISIBLE);
                        slotDateTextView.setVisibility(View.VISIBLE);
                        slotsRadioGroup.setVisibility(View.VISIBLE);
                        availableSlotsLayout.setVisibility(View.VISIBLE);
                        availableSlotsChildLayout.setVisibility(View.VISIBLE);
                        JSONArray availableTimeArray = jsonObject.getJSONArray("times");
                        String dateString = "";
                        if (null != cal) {
                            // Formatted with Locale.US, so the text does not depend on the default
                            // locale. This same string later becomes selectedDate in bookSlot.
                            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                            dateString = format.format(cal.getTime());
                            slotDateTextView.setText(dateString);
                        }
                        for (int i = 0; i < availableTimeArray.length(); i++) {
                            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.item_radio_button_for_available_slots, null, false);
                            JSONObject slotObject = availableTimeArray.getJSONObject(i);
                            // The button id is the slot's id and the view tag is the slot JSON.
                            // validateSlotSelection and the slot Continue handler read both back.
                            radioButton.setId(Utils.getInteger(slotObject, "id"));
                            radioButton.setTag(slotObject);
                            // The first slot starts checked, so Continue can go ahead without a
                            // tap.
                            if (i == 0) {
                                radioButton.setChecked(true);
                            }
                            // A second tag under R.id.selected_date carries the formatted date
                            // string for this day.
                            radioButton.setTag(R.id.selected_date, dateString);
                            // The label shows the slot time followed by its available count in
                            // parentheses.
                            radioButton.setText(Utils.getString(slotObject, "time") + " ( " + app.getString(R.string.available_slots) + ": " + Utils.getString(slotObject, "available") + " )");
                            slotsRadioGroup.addView(radioButton);
                        }
                        availableSlotsLayout.setFocusable(true);
                        availableSlotsLayout.requestFocus();
                    } catch (JSONException e) {
                        TraceUtils.logException(e);
                    }
                }
            } else {
                slotsRadioGroup.setVisibility(View.GONE);
                availableSlotsLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Shows the 124 reply in three parts: labelled rows in the map's insertion order, the editable
     * fields prefilled, and the licence type table from showLicenceTypes. A null argument does
     * nothing.
     */
    private void populateDetails(JSONObject jobj) {
        if (null != jobj) {
            detailsView.setVisibility(View.VISIBLE);
            LinkedHashMap<String, String> stringLinkedHashMap = new LinkedHashMap<>();
            stringLinkedHashMap.put("nationality", app.getString(R.string.select_nationality_rta));
            stringLinkedHashMap.put("country", app.getString(R.string.country));
            stringLinkedHashMap.put("state", app.getString(R.string.state));
            stringLinkedHashMap.put("district", app.getString(R.string.district));
            stringLinkedHashMap.put("mandal", app.getString(R.string.select_mandal));
            stringLinkedHashMap.put("address", app.getString(R.string.address));
            stringLinkedHashMap.put("city", app.getString(R.string.city));
            stringLinkedHashMap.put("pincode", app.getString(R.string.pinCode));
            detailsLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(app);
            for (Map.Entry<String, String> entry : stringLinkedHashMap.entrySet()) {
                String key = entry.getKey();
                View v = inflater.inflate(R.layout.item_key_value_vertical, null, false);
                TextInputLayout nameLable = v.findViewById(R.id.keyValIL);
                EditText valueET = v.findViewById(R.id.keyValET);
                nameLable.setHint(stringLinkedHashMap.get(key));
                // The address row joins address1 to address3 with commas. Any other empty value is
                // shown as a single space.
                valueET.setText("address".equalsIgnoreCase(key) ? String.format("%s, %s, %s", Utils.getString(jobj, "address1"), Utils.getString(jobj, "address2"), Utils.getString(jobj, "address3")) : TextUtils.isEmpty(Utils.getString(jobj, key)) ? " " : Utils.getString(jobj, key));
                detailsLayout.addView(v);
            }
            genderEditText.setText(Utils.getString(jobj, "gender"));
            nameEditText.setText(Utils.getString(jobj, "firstName"));
            surnameEditText.setText(Utils.getString(jobj, "lastName"));
            dobEditText.setText(Utils.getString(jobj, "dob"));
            displayNameEditText.setText(Utils.getString(jobj, "displayName"));
            mobileEditText.setText(Utils.getString(jobj, "phoneNo"));
            aadharEditText.setText(Utils.getString(jobj, "aadharNo"));
            fatherHusbandNameEditText.setText(Utils.getString(jobj, "fatherorHusbandName"));
            firstIssuedOfficeEditText.setText(Utils.getString(jobj, "firstIssuedPlace"));
            firstIssuedDateEditText.setText(Utils.getString(jobj, "firstIssuedDate"));
            nonTransportValidityEditText.setText(Utils.getString(jobj, "nonTransportValidity"));
            transportValidityEditText.setText(Utils.getString(jobj, "transportValidity"));
            showLicenceTypes(jobj);
        }
    }

    /**
     * Renders the 128 reply as label and value rows in the map's fixed order. Fee keys get the
     * rupee symbol and a space in front, and totalAmount is also coloured with colorPrimary. The
     * application number, slot date and slot time appear without the symbol.
     */
    private void showPaymentInfo(JSONObject jsonObject) {
        if (null != jsonObject) {
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            String currency = app.getString(R.string.rupee_symbol) + " ";
            linkedHashMap.put("applicationNo", app.getString(R.string.application_num));
            linkedHashMap.put("slotDate", app.getString(R.string.rta_slot_date));
            linkedHashMap.put("slotTime", app.getString(R.string.rta_slot_time));
            linkedHashMap.put("appFee", app.getString(R.string.rta_application_fee));
            linkedHashMap.put("lateFee", app.getString(R.string.rta_late_fee));
            linkedHashMap.put("cardFee", app.getString(R.string.rta_card_fee));
            linkedHashMap.put("postalFee", app.getString(R.string.rta_postage_fee));
            linkedHashMap.put("greenTax", app.getString(R.string.rta_gree_tax));
            linkedHashMap.put("lifeTax", app.getString(R.string.rta_life_tax));
            linkedHashMap.put("userCharges", app.getString(R.string.user_charges));
            linkedHashMap.put("serviceFee", app.getString(R.string.rta_service_fee));
            linkedHashMap.put("totalAmount", app.getString(R.string.dl_total_amount));
            paymentInfoLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(app);
            for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
                String key = entry.getKey();
                View v = inflater.inflate(R.layout.item_key_value, null, false);
                TextView nameLable = v.findViewById(R.id.label);
                TextView valueLable = v.findViewById(R.id.labelvalue);
                nameLable.setText(linkedHashMap.get(key));
                if (key.equalsIgnoreCase("appFee") || key.equalsIgnoreCase("lateFee") ||
                        key.equalsIgnoreCase("cardFee") || key.equalsIgnoreCase("postalFee") ||
                        key.equalsIgnoreCase("greenTax") || key.equalsIgnoreCase("lifeTax") ||
                        key.equalsIgnoreCase("userCharges") || key.equalsIgnoreCase("serviceFee") ||
                        key.equalsIgnoreCase("totalAmount")) {
                    valueLable.setText(String.format("%s%s", currency, Utils.getString(jsonObject, key)));
                    if (key.equalsIgnoreCase("totalAmount")) {
                        nameLable.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                        valueLable.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    }
                } else {
                    valueLable.setText(Utils.getString(jsonObject, key));
                }
                paymentInfoLayout.addView(v);
            }
        }
    }

    /**
     * Clears the table and rebuilds one row per vechileList entry with category, ID and
     * description. Only the first row shows its header, so the rows read as a single table. A
     * missing or empty list leaves the layout empty.
     */
    private void showLicenceTypes(JSONObject jobj) {
        try {
            licenceTypesLayout.removeAllViews();
            if (null != jobj) {
                JSONArray licenceTypeArray = jobj.optJSONArray("vechileList");
                if (null != licenceTypeArray) {
                    LayoutInflater inflater = LayoutInflater.from(app);
                    for (int i = 0; i < licenceTypeArray.length(); i++) {
                        JSONObject projsJson = (JSONObject) licenceTypeArray.get(i);
                        View v = inflater.inflate(R.layout.item_dup_drvng_license_heavy_vehicle, null, false);
                        LinearLayout linearHeader = v.findViewById(R.id.headerRowLayout);
                        LinearLayout linearBody = v.findViewById(R.id.rowValuesLayout);

                        if (i == 0) {
                            linearHeader.setVisibility(View.VISIBLE);
                        } else {
                            linearHeader.setVisibility(View.GONE);
                        }

                        TextView row1vehicleCategoryVal = linearBody.findViewById(R.id.row1VehicleCategoryVal);
                        TextView row1VehicleIdVal = linearBody.findViewById(R.id.row1VehicleIdVal);
                        TextView row1vehicleTypeVal = linearBody.findViewById(R.id.row1vehicleTypeVal);

                        row1vehicleCategoryVal.setText(Utils.getString(projsJson, "vehicleCategory"));
                        row1VehicleIdVal.setText(Utils.getString(projsJson, "vehicleID"));
                        row1vehicleTypeVal.setText(Utils.getString(projsJson, "vehicleDesc"));

                        licenceTypesLayout.addView(v);
                    }
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Reports the department and service titles to the host and logs a screen view named after
     * serviceTitle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(app).analyticScreen(app, serviceTitle);
    }

    /**
     * Casts the host context to TAppFolio and to Parent.OnFragmentInteractionListener. A host that
     * is not both throws ClassCastException here. Every other method relies on the app and
     * interactionListener set here.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        app = (TAppFolio) context;
        interactionListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Central handler for every button registered in onCreateView, chosen by view id. Each branch
     * returns after its work, and any exception is logged. It drives the step order: Submit,
     * details Continue, licence types Continue, reason Continue (service 91 only), slot Continue,
     * then proceed to pay.
     */
    @Override
    public void onClick(View view) {
        try {
            app.hideOnlySoftKeyboard();
            int viewID = view.getId();
            // Both the validity field and et_dob open a date picker at today's date. In both cases
            // onDateSet writes the result into the non-transport validity field.
            if (viewID == R.id.validUptoNonTransportET || viewID == R.id.et_dob) {
                // Show a date picker set to today
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(app, this, year, month, day);
                dialog.show();
                return;
            } else if (viewID == R.id.duplicateDetailsContinueButton) {
                if (validateDetails()) {
                    licenceTypeView.setVisibility(View.VISIBLE);
                    detailsContinueButton.setVisibility(View.GONE);
                }
                return;
            } else if (viewID == R.id.duplicateDLTypesContinueButton) {
                if (!validateNonTransportDate()) {
                    return;
                } else if (91 == serviceId) {
                    licenceTypesContinueButton.setVisibility(View.GONE);
                    reasonView.setVisibility(View.VISIBLE);
                    return;
                } else if (92 == serviceId || 93 == serviceId) {
                    // API call to get slots info
                    try {
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        getAvailableSlotDates(month, year);
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                }
            } else if (viewID == R.id.duplicateDetailsReasonContinueButton) {
                try {
                    if (validateReason()) {
                        // API call to get slots info
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        getAvailableSlotDates(month, year);
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                return;
            } else if (viewID == R.id.proceedToPayButton) {
                try {
                    if (validatePaymentInfo()) {
                        if (null != feeDetails) {
                            JSONObject paymentReqPayload = new JSONObject();
                            paymentReqPayload.put("tid", "" + System.currentTimeMillis());
                            paymentReqPayload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                            paymentReqPayload.put("channel", "ANDROID");
                            paymentReqPayload.put("number", Utils.getString(feeDetails, "applicationNo"));
                            paymentReqPayload.put("amount", Utils.getString(feeDetails, "totalAmount"));
                            paymentReqPayload.put("reqId", Utils.getString(feeDetails, "reqid"));
                            String totalAmt = Utils.getString(feeDetails, "totalAmount");
                            PaymentValues paymentValues = new PaymentValues();
                            paymentValues.setAmountToBePaid(totalAmt);
                            paymentValues.setBodyJson(paymentReqPayload.toString());
                            paymentValues.setServiceType("ESEVA");
                            paymentValues.setServiceNameValue(serviceTitle);
                            paymentValues.setApplicationNumber(Utils.getString(feeDetails, "reqid"));
                            if (91 == serviceId) {
                                paymentValues.setActionId("54");
                            } else if (92 == serviceId) {
                                paymentValues.setActionId("50");
                            } else if (93 == serviceId) {
                                paymentValues.setActionId("58");
                            }
                            app.launchPaymentModeOptions(paymentValues);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                return;
            } else if (viewID == R.id.submitButton) {
                if (isValidTestCenterSelection()) {
                    isDirty = true;
                    resetData();
                    getRTADuplicateDLDetails(getSelectedDistrictCode(), licenceNumberEditText.getText().toString().trim());
                }
                return;
            } else if (viewID == R.id.slotContinueButton) {
                if (validateSlotSelection()) {
                    int id = slotsRadioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton = slotsRadioGroup.findViewById(id);
                    selectedSlot = (JSONObject) radioButton.getTag();
                    selectedDate = (String) radioButton.getTag(R.id.selected_date);
                    TraceUtils.logE(logTag, "Selected Slot RadioButton: " + selectedSlot + "\n Selected DAte: " + selectedDate);
                    if (null != selectedSlot && null != selectedDate) {
                        bookSlot();
                    }
                }
                return;
            } else if (viewID == R.id.previousButton) {
                Calendar calCurrent = Calendar.getInstance();
                calCurrent.set(Calendar.DAY_OF_MONTH, 1);
                Calendar calCardNew = (Calendar) calendarCard.getDateDisplay().clone();
                calCardNew.set(Calendar.DAY_OF_MONTH, 1);
                if (calCurrent.before(calCardNew)) {
                    // onGetPreviousMonthClicked is only used for getting valid slots previous month
                    onGetPreviousMonthClicked();
                } else {
                    app.showToast(app, R.string.no_slots_available);
                }
                return;
            } else if (viewID == R.id.nextButton) {
                // onGetNextMonthClicked is only used for getting valid slots next month
                onGetNextMonthClicked();
                return;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Applies the saved locale on every call, then returns the view already built if there is one.
     * The lookups, listeners and requests below therefore run once per fragment instance. On first
     * build it reads the arguments, wires each section, starts the district and qualification
     * requests and records initialData.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final String[] localesLang = app.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(app, localesLang[APIDao.getInstance(app).getLocaleIndex()]);
        spinnerCallback = this;
        if (null != rootView) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_rta_duplicate_renewal_badge_driving_licence, container, false);

        calendarCard = rootView.findViewById(R.id.calendarCard1);

        setHasOptionsMenu(true);
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            // serviceId defaults to 0 when the argument is absent, which matches none of the
            // per-service branches.
            serviceId = getArguments().getInt("serviceID", 0);
        }
        app.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        paymentInfoView = rootView.findViewById(R.id.paymentInfoView);
        paymentInfoLayout = paymentInfoView.findViewById(R.id.paymentInfoLayout);
        detailsView = rootView.findViewById(R.id.duplicateDLDetailsView);
        licenceTypeView = rootView.findViewById(R.id.duplicateDLLicenseTypeView);
        reasonView = rootView.findViewById(R.id.duplicateDLDetailsReasonLayout);
        detailsLayout = detailsView.findViewById(R.id.duplicateDLDetailsLayout);
        licenceNumberLayout = rootView.findViewById(R.id.drivingLicenceNumberIL);
        licenceNumberEditText = rootView.findViewById(R.id.drivingLicenceNumberEText);
        testCenterSpinner = rootView.findViewById(R.id.testCenterSpinner);
        districtSpinner = rootView.findViewById(R.id.districtsSpinner);
        qualificationSpinner = detailsView.findViewById(R.id.educationalQualificationSpinner);
        bloodGroupSpinner = detailsView.findViewById(R.id.bloodGroupSpinner);
        detailsContinueButton = detailsView.findViewById(R.id.duplicateDetailsContinueButton);
        detailsContinueButton.setOnClickListener(this);
        nameEditText = detailsView.findViewById(R.id.nameET);
        genderEditText = detailsView.findViewById(R.id.genderET);
        surnameEditText = detailsView.findViewById(R.id.surNameET);
        displayNameEditText = detailsView.findViewById(R.id.displayNameET);
        dobEditText = detailsView.findViewById(R.id.dobET);
        fatherHusbandNameEditText = detailsView.findViewById(R.id.fatherHusbandsNameET);
        TextInputLayout registrationNumberLayout = detailsView.findViewById(R.id.registrationNumIL);
        registrationNumberEditText = detailsView.findViewById(R.id.registrationNumET);
        TextInputLayout postOfficeLayout = detailsView.findViewById(R.id.postOfficeIL);
        postOfficeEditText = detailsView.findViewById(R.id.postOfficeET);
        aadharEditText = detailsView.findViewById(R.id.aadharNumET);
        mobileEditText = detailsView.findViewById(R.id.mobileNumberET);
        firstIssuedOfficeEditText = licenceTypeView.findViewById(R.id.firstIssuedOfficeET);
        firstIssuedDateEditText = licenceTypeView.findViewById(R.id.firstIssuedDateET);
        nonTransportValidityEditText = licenceTypeView.findViewById(R.id.validUptoNonTransportET);
        nonTransportValidityEditText.setOnClickListener(this);
        transportValidityEditText = licenceTypeView.findViewById(R.id.validUptoTransportET);
        licenceTypesLayout = licenceTypeView.findViewById(R.id.licenceTypesLayout);
        licenceTypesContinueButton = licenceTypeView.findViewById(R.id.duplicateDLTypesContinueButton);
        licenceTypesContinueButton.setOnClickListener(this);
        reasonContinueButton = reasonView.findViewById(R.id.duplicateDetailsReasonContinueButton);
        reasonContinueButton.setOnClickListener(this);
        reasonSpinner = reasonView.findViewById(R.id.dlReasonSpinner);
        remarksEditText = reasonView.findViewById(R.id.remarksET);
        bloodGroupSpinner.setOnItemSelectedListener(this);
        qualificationSpinner.setOnItemSelectedListener(this);
        testCenterSpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        Button proceedToPayButton = paymentInfoView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        slotContinueButton = rootView.findViewById(R.id.slotContinueButton);
        submitButton = rootView.findViewById(R.id.submitButton);
        availableSlotsCard = rootView.findViewById(R.id.cardViewAvailableSlots);
        availableSlotsLayout = rootView.findViewById(R.id.availableSlotsLayout);
        slotDateTextView = rootView.findViewById(R.id.slotDateTV);
        availableSlotsChildLayout = rootView.findViewById(R.id.availableSlotsLayoutChilds);
        slotsRadioGroup = rootView.findViewById(R.id.availableSlotsRadioGroup);
        // Checking a slot radio button calls onSlotChecked through a method reference.
        slotsRadioGroup.setOnCheckedChangeListener(this::onSlotChecked);
        submitButton.setOnClickListener(this);
        slotContinueButton.setOnClickListener(this);

        TextView sectionTitleTextView = rootView.findViewById(R.id.sectionTitleTV);
        sectionTitleTextView.setText(serviceTitle);
        View previousButton = rootView.findViewById(R.id.previousButton);
        View nextButton = rootView.findViewById(R.id.nextButton);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Each spinner starts with a resource array. The test center, district and qualification
        // lists are replaced when their replies arrive in onFinish.
        Utils.setSpinnerValues(app, testCenterSpinner, getResources().getStringArray(R.array.array_select_rta_office_code));
        Utils.setSpinnerValues(app, districtSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(app, qualificationSpinner, getResources().getStringArray(R.array.array_select_educational_qualification));
        Utils.setSpinnerValues(app, bloodGroupSpinner, getResources().getStringArray(R.array.array_select_blood_group));
        Utils.setSpinnerValues(app, reasonSpinner, getResources().getStringArray(R.array.array_select_dl_reason));

        // Fetching data
        app.getRTADistrictDetails(this);
        // Both lookups receive this fragment as the callback for their replies.
        app.getQualificationsList(this);

        // Setting the calendar's own display date back and notifying it draws the calendar before
        // any slot data is loaded.
        Calendar calendar = calendarCard.getDateDisplay();
        calendarCard.setDateDisplay(calendar);
        calendarCard.notifyChanges();
        // Registering a listener to receive a notification when a cell is clicked
        calendarCard.setOnCellItemClick(this::onDateCellClicked);

        // Shapes the form per service: 91 and 93 show the post office field and 92 shows the
        // registration number. 92 and 93 also change the licence number hint, which then begins
        // the licence errors in isValidTestCenterSelection.
        if (91 == serviceId) {
            postOfficeLayout.setVisibility(View.VISIBLE);
            registrationNumberLayout.setVisibility(View.GONE);
        } else if (92 == serviceId) {
            registrationNumberLayout.setVisibility(View.VISIBLE);
            postOfficeLayout.setVisibility(View.GONE);
            licenceNumberLayout.setHint(app.getString(R.string.drivers_license_number));
        } else if (93 == serviceId) {
            registrationNumberLayout.setVisibility(View.GONE);
            postOfficeLayout.setVisibility(View.VISIBLE);
            licenceNumberLayout.setHint(app.getString(R.string.drivers_license_number));
        }

        setOnEditorActionListner(licenceNumberEditText);

        // Each overlay view is tagged with its spinner's id so onClickListener can find that
        // spinner and open the search list for it.
        View localTene = rootView.findViewById(R.id.testCenterSpinnerTrans);
        localTene.setTag(testCenterSpinner.getId());
        localTene.setOnClickListener(onClickListener);

        localTene = rootView.findViewById(R.id.districtsSpinnerTrans);
        localTene.setTag(districtSpinner.getId());
        localTene.setOnClickListener(onClickListener);

        localTene = rootView.findViewById(R.id.educationalQualificationSpinnerTrans);
        localTene.setTag(qualificationSpinner.getId());
        localTene.setOnClickListener(onClickListener);

        localTene = rootView.findViewById(R.id.bloodGroupSpinnerTrans);
        localTene.setTag(bloodGroupSpinner.getId());
        localTene.setOnClickListener(onClickListener);

        localTene = rootView.findViewById(R.id.dlReasonSpinnerTrans);
        localTene.setTag(reasonSpinner.getId());
        localTene.setOnClickListener(onClickListener);

        // Save initial user data
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return rootView;
    }

    /**
     * DatePicker months are 0-based, so one is added. For example, day 5 with month index 2
     * becomes "5/3/" followed by the year, with no zero padding. printDifference puts the text
     * into the non-transport validity field.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String day1 = day + "/" + (month + 1) + "/" + year;
        try {
            printDifference(day1);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * A failed request of any kind shows the given description as a toast. No step state is rolled
     * back.
     */
    @Override
    public void onError(String resDesc, int tag) {
        app.showToast(app, resDesc);
    }

    /**
     * Dispatches each reply by request ID. Every case skips a null response, parses the text as
     * JSON, treats resCode "000" as success and otherwise shows resDesc. Parse errors fall to the
     * outer catch and are only logged.
     */
    @Override
    public void onFinish(Object response, int requestID) {
        try {
            switch (requestID) {
                case 128:
                    if (null == response) {
                        break;
                    }
                    TraceUtils.logE(logTag, "RTA Duplicate DL Fee Details: " + response.toString());
                    // feeDetails is replaced even when resCode is not "000", so
                    // validatePaymentInfo then judges this reply's totalAmount.
                    feeDetails = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(feeDetails.optString("resCode"))) {
                        slotContinueButton.setVisibility(View.GONE);
                        paymentInfoView.setVisibility(View.VISIBLE);
                        showPaymentInfo(feeDetails);
                    } else {
                        app.showResDescMsg(feeDetails, "resDesc");
                    }
                    break;

                case 122:
                    if (null == response) {
                        break;
                    }
                    // applicationInfo is stored before the resCode check. On success the slot area
                    // is reset, the Continue buttons of earlier steps are hidden, and the slots
                    // are handed to the day map and the calendar.
                    applicationInfo = new JSONObject(response.toString());
                    TraceUtils.logE(logTag, "Slot available Dates: " + applicationInfo);
                    if ("000".equalsIgnoreCase(applicationInfo.optString("resCode"))) {
                        availableSlotsChildLayout.setVisibility(View.GONE);
                        licenceTypesContinueButton.setVisibility(View.GONE);
                        reasonContinueButton.setVisibility(View.GONE);
                        JSONArray jslots = applicationInfo.optJSONArray("slots");
                        slotDateTextView.setVisibility(View.GONE);
                        slotsRadioGroup.removeAllViews();
                        slotsRadioGroup.setVisibility(View.GONE);
                        availableSlotsCard.setVisibility(View.VISIBLE);
                        slotContinueButton.setVisibility(View.VISIBLE);
                        paymentInfoLayout.removeAllViews();
                        paymentInfoView.setVisibility(View.GONE);
                        setAvailableSlots(jslots);
                    } else {
                        app.showResDescMsg(applicationInfo, "resDesc");
                    }
                    break;

                case 124:
                    if (null == response) {
                        break;
                    }
                    TraceUtils.logE(logTag, "RTA DL Detail: " + response.toString());
                    applicantDetails = new JSONObject(response.toString());
                    // applicantDetails is kept whatever the resCode, but the form is filled only
                    // on success.
                    if ("000".equalsIgnoreCase(applicantDetails.optString("resCode"))) {
                        populateDetails(applicantDetails);
                    } else {
                        app.showResDescMsg(applicantDetails, "resDesc");
                    }
                    break;

                case 123:
                    if (null == response) {
                        break;
                    }
                    TraceUtils.logE(logTag, "RTA Test Centers list: " + response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        // The prompt string is inserted at index 0 so that spinner position p
                        // lines up with officeCodes index p - 1.
                        officeCodes = jsonObject.optJSONArray("officeCodes");
                        List<String> officeCodesList = Utils.getStringListFromJson(officeCodes, "name");
                        officeCodesList.add(0, app.getString(R.string.select_rta_office_code));
                        Utils.setSpinnerValues(app, testCenterSpinner, officeCodesList);
                    } else {
                        app.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;

                case 502:
                    if (null == response) {
                        break;
                    }
                    TraceUtils.logE(logTag, "RTA District list: " + response.toString());
                    JSONObject districtsObj = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(districtsObj.optString("resCode"))) {
                        districts = districtsObj.optJSONArray("districtdetails");
                        List<String> districtsList = Utils.getStringListFromJson(districts, "name");
                        // The district prompt goes at index 0 for the same p - 1 mapping used in
                        // getSelectedDistrictCode.
                        districtsList.add(0, app.getString(R.string.district_star));
                        Utils.setSpinnerValues(app, districtSpinner, districtsList);
                    } else {
                        app.showResDescMsg(districtsObj, "resDesc");
                    }
                    break;

                case 125:
                    if (null == response) {
                        break;
                    }
                    JSONObject qualificationsObj = new JSONObject(response.toString());
                    TraceUtils.logE(logTag, "Qualifications list: " + qualificationsObj);
                    if ("000".equalsIgnoreCase(qualificationsObj.optString("resCode"))) {
                        // Qualifications are read from this reply's officeCodes key, and the
                        // prompt goes at index 0 as for the other spinners.
                        qualifications = qualificationsObj.optJSONArray("officeCodes");
                        List<String> qualificationList = Utils.getStringListFromJson(qualifications, "name");
                        qualificationList.add(0, app.getString(R.string.select_educational_qualification));
                        Utils.setSpinnerValues(app, qualificationSpinner, qualificationList);
                    } else {
                        app.showResDescMsg(qualificationsObj, "resDesc");
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Moves the calendar one month forward, clears its slot items and requests slots for the new
     * month. Calendar.add rolls the year over, so a December display becomes January of the next
     * year with month 1.
     */
    public void onGetNextMonthClicked() {
        // Add 1 month
        Calendar cal = calendarCard.getDateDisplay();
        cal.add(Calendar.MONTH, 1);
        calendarCard.setDateDisplay(cal);
        calendarCard.setItems(null, 0);
        calendarCard.notifyChanges();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        this.month = month + 1;
        this.year = year;
        getAvailableSlotDates(this.month, this.year);
    }

    /**
     * Works like the next-month method but one month back. onClick calls it only when the
     * displayed month is after the current one.
     */
    public void onGetPreviousMonthClicked() {
        // Subtract 1 month
        Calendar cal = calendarCard.getDateDisplay();
        cal.add(Calendar.MONTH, -1);
        calendarCard.setDateDisplay(cal);
        calendarCard.setItems(null, 0);
        calendarCard.notifyChanges();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        this.month = month + 1;
        this.year = year;
        getAvailableSlotDates(this.month, this.year);
    }

    /**
     * When the fragment is shown again, its titles are sent to the host once more.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Choosing a new test center clears any loaded slots. A real district choice loads that
     * district's test centers (123), and going back to the prompt restores the resource list of
     * test centers. Other spinners get no reaction here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent.getId() == R.id.testCenterSpinner) {
                // Reset the previous data
                resetData();
            } else if (parent.getId() == R.id.districtsSpinner) {
                if (position > 0) {
                    getRTATestCentersListDetails(getSelectedDistrictCode());
                } else {
                    String[] centers = getResources().getStringArray(R.array.array_select_rta_office_code);
                    Utils.setSpinnerValues(app, testCenterSpinner, centers);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    }

    /**
     * Writes the given text into the non-transport validity field unchanged.
     */
    public void printDifference(String d2Str) {
        String givenDateString = d2Str;
        nonTransportValidityEditText.setText(givenDateString);
    }

    /**
     * Clears the day map, the chosen slot and date, and the calendar's items, then hides and
     * empties the slot card. Other sections are left as they are.
     */
    public void resetData() {
        if (null != slotsByDay) {
            slotsByDay.clear();
        }
        selectedSlot = null;
        selectedDate = null;
        calendarCard.setItems(null, 0);
        calendarCard.notifyChanges();
        availableSlotsCard.setVisibility(View.GONE);
        slotDateTextView.setText("");
        slotDateTextView.setVisibility(View.GONE);
        slotsRadioGroup.setVisibility(View.GONE);
        slotsRadioGroup.removeAllViews();
    }

    /**
     * Receives the pick from the search list that onClickListener opened. Setting the selection
     * triggers onItemSelected when the position changes, just as a direct pick would.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }

    /**
     * Builds the day map before handing the same array to the calendar, so cells tapped after the
     * refresh find their slots.
     */
    public void setAvailableSlots(JSONArray jslots) {
        if (null != calendarCard) {
            setItems(jslots);
            calendarCard.setItems(jslots, 0);
            calendarCard.notifyChanges();
        }
    }

    /**
     * Rebuilds slotsByDay from the slot array, keyed by the text before the first "/" of each day
     * value, so a day of "7/…" is stored under "7". Entries without a day are skipped, and a later
     * entry with the same key replaces an earlier one. An error stops the loop but keeps the
     * entries added so far.
     */
    public void setItems(JSONArray slotsArray) {
        TraceUtils.logE(logTag, "setItems: " + slotsArray);
        if (null != slotsByDay) {
            slotsByDay.clear();
        } else {
            slotsByDay = new LinkedHashMap<>();
        }
        if (null != slotsArray) {
            try {
                for (int i = 0; i < slotsArray.length(); i++) {
                    JSONObject slotObj = slotsArray.getJSONObject(i);
                    if (null == slotObj) {
                        continue;
                    }
                    String avaDay = Utils.getString(slotObj, "day");
                    if (null == avaDay || TextUtils.isEmpty(avaDay)) {
                        continue;
                    }
                    String[] strDayValues = avaDay.split("/");
                    if (null == strDayValues || strDayValues.length <= 0) {
                        continue;
                    }
                    slotsByDay.put(strDayValues[0] /* Day value */, slotObj);
                }
            } catch (Exception ex) {
                TraceUtils.logException(ex);
            }
        }
    }

    /**
     * Gate for Submit, checked in order: district, test center, then a licence number that is
     * non-blank and at least 6 characters after trimming ("AB123" fails). Spinner problems show a
     * toast, while the licence field gets an error built from its current hint.
     */
    public boolean isValidTestCenterSelection() {
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.p_s_district));
        } else if (testCenterSpinner.getSelectedItemPosition() <= 0) {
            app.showToast(app, app.getString(R.string.please_select_rta_office_code));
        } else if (TextUtils.isEmpty(licenceNumberEditText.getText().toString().trim())) {
            licenceNumberEditText.setError(licenceNumberLayout.getHint() + " " + app.getString(R.string.required_str));
            licenceNumberEditText.requestFocus();
        } else if (licenceNumberEditText.getText().toString().trim().length() < 6) {
            licenceNumberEditText.setError(licenceNumberLayout.getHint() + " " + app.getString(R.string.invalid_str));
            licenceNumberEditText.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    // Making an API Call to get rta testing center list
    public void getRTATestCentersListDetails(String distCode) {
        // Sends Action 45 whatever the service. It sets cache type 1 with a cache parameter that
        // includes the district code, so each district has its own parameter. The reply goes to
        // onFinish case 123.
        String rtaDomain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("rta_dl_office_codes_new_" + distCode);
        Item headerReq = APIConstants.getReqHeaders(app);
        headerReq.setAttribute("Service", "eseva");
        headerReq.setAttribute("Action", 45);
        headerReq.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerReq);
        TraceUtils.logE("Duplicate DL", "Request Headers: " + headerReq);
        httpPostTask.setContentType("application/json");
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.put("tid", "" + System.currentTimeMillis());
            requestJsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJsonObject.put("channel", "ANDROID");
            requestJsonObject.put("distcode", distCode);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String payload = requestJsonObject.toString();
        httpPostTask.userRequest(app.getString(R.string.please_wait), 123, rtaDomain, payload);
    }

    /**
     * Requests the applicant's licence details (124). Action follows serviceId: 91 gives 51, 92
     * gives 47 and 93 gives 55. Service 91 sends the selected test center's office code in
     * distcode in place of the district code passed in.
     */
    public void getRTADuplicateDLDetails(String distCode, String licenceNumber) {
        String rtaDomain = Utils.getPropertyValue(app, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(app, this);
        httpPostTask.setSignatureEnable(true);
        Item headerReq = APIConstants.getReqHeaders(app);
        int rtaDlTestCenters = -1;
        headerReq.setAttribute("Service", "eseva");
        if (91 == serviceId) {
            rtaDlTestCenters = 51;
            headerReq.setAttribute("Action", rtaDlTestCenters);
        } else if (92 == serviceId) {
            rtaDlTestCenters = 47;
            headerReq.setAttribute("Action", rtaDlTestCenters);
        } else if (93 == serviceId) {
            rtaDlTestCenters = 55;
            headerReq.setAttribute("Action", rtaDlTestCenters);
        }
        headerReq.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headerReq);
        TraceUtils.logE("Duplicate DL", "Request Headers: " + headerReq);
        httpPostTask.setContentType("application/json");
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.put("tid", "" + System.currentTimeMillis());
            requestJsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            requestJsonObject.put("channel", "ANDROID");
            // District Code
            String distOfficeCode = 91 == serviceId ? getSelectedOfficeCode() : distCode;
            requestJsonObject.put("distcode", distOfficeCode);
            requestJsonObject.put("licenseno", licenceNumber);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String payload = requestJsonObject.toString();
        httpPostTask.userRequest(app.getString(R.string.please_wait), 124, rtaDomain, payload);
    }

    /**
     * Snapshot of the district, test center and licence number, built through getCurrentText. Only
     * these three views count toward unsaved changes.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> primaryViews = new ArrayList<>();
        primaryViews.add(districtSpinner);
        primaryViews.add(testCenterSpinner);
        primaryViews.add(licenceNumberEditText);
        return getCurrentText(primaryViews);
    }

    /**
     * True when the three primary inputs differ from initialData, compared ignoring case, or once
     * Submit has set the isDirty flag. An exception while reading the views yields false.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Routes editor actions of the given field to onLicenceEditorAction, which acts only for the
     * licence number field.
     */
    public void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> onLicenceEditorAction(editText, v, actionId, event));
    }
}
