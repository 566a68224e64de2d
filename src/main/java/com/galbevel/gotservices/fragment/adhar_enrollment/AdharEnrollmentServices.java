/*
 * Runs a booking form in which the user picks a district, then a center, a date, an hour and a
 * minute slot; on submit the slot is reserved and payment options open. Each step posts a signed
 * JSON request to the "domain" endpoint through HTTPPostTask, with its own Action header and
 * numeric tag. onFinish switches on that tag to fill a spinner, set the selectable dates, show the
 * hour and minute lists, or start payment. The choices are kept in shared fields (districtId,
 * centerId, slotDate, hourId, slotId), and choosing an earlier step clears the later ones.
 * Districts load when the view is created, centers need a district, and the date picker needs a
 * center.
 */
package com.galbevel.gotservices.fragment.adhar_enrollment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomAdapterMinuteSlotJanSev;
import com.galbevel.gotservices.adapter.CustomAdapterSlotJanSev;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdharEnrollmentServices extends Parent implements SpinnerCallback, AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Set in onAttach by casting the host, so the host must be a TAppFolio; every request and
     * toast goes through it.
     */
    private TAppFolio activity;
    /**
     * The same host cast to the listener; it receives the department and service titles when the
     * screen is created or shown again.
     */
    private OnFragmentInteractionListener fragmentListener;


    private EditText nameField;
    private EditText mobileField;
    private View rootView;
    private EditText emailField;
    private Spinner districtSpinner, centerSpinner;
    private SpinnerCallback spinnerCallback;
    private EditText dobField;
    private EditText chargesField;
    private RecyclerView hourRecyclerView;
    private RecyclerView minuteRecyclerView;
    /**
     * The hour list from the tag 1007 reply; the hour adapter and cacheMinuteSlots both read it.
     */
    private JSONArray hourSlotsArray;
    /**
     * Minutes for the hour chosen last, looked up in minuteSlotsByHour by onHourSelected.
     */
    private JSONArray minuteSlotsArray;
    private TextView timeSlotLabel;
    private View userChargesView;
    /**
     * Entry i matches district spinner position i + 1, because onFinish puts a heading item at
     * position 0.
     */
    private JSONArray districtsArray;
    /**
     * Same offset as districtsArray: center spinner position p reads entry p - 1.
     */
    private JSONArray centersArray;
    private CheckBox termsCheckBox;
    /**
     * An empty string means no center is chosen, and isCenterSelected checks exactly that.
     */
    private String centerId = "";
    private String districtId = "";
    private String serviceTitle;
    private String deptTitle;
    /**
     * Keyed by each hour's "hour" text and rebuilt from every hour reply, so it never mixes
     * minutes from two dates.
     */
    private final HashMap<String, JSONArray> minuteSlotsByHour = new HashMap<>();
    /**
     * A snapshot of the district spinner text taken in onCreateView; isDirty compares against it.
     */
    private String initialData = "";
    private String districtName = "";
    private String centerName = "";
    /**
     * Dates the date picker allows. The array is cleared when a new center's dates are requested,
     * and set only when the server returns at least one parseable date.
     */
    private Calendar[] availableDates;
    private APIDao apiDao;

    public AdharEnrollmentServices() {
    }

    /**
     * Requests the chosen district's centers (Action 2, tag 1002). It first clears centerId,
     * slotDate and every later choice, so nothing from the old district can reach reserveSlot.
     */
    private void loadCenters(String id) {
        centerId = "";
        slotDate = "";
        resetSelections();
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "2");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject obj = new JSONObject();
        try {
            // A fresh millisecond timestamp for each request, sent as text.
            obj.put("tid", System.currentTimeMillis() + "");
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("districtid", id);
            obj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String request = obj.toString();
        // The tag 1002 sends the reply to the matching case in onFinish.
        task.userRequest(activity.getString(R.string.please_wait), 1002, url, request);
    }

    /**
     * Requests the selectable dates for centerId (Action 3, tag 1008). availableDates stays null
     * until that reply is parsed, so the picker opened before then gets no date list.
     */
    private void fetchSlotDates() {
        slotDate = "";
        availableDates = null;
        resetSelections();
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "3");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", System.currentTimeMillis() + "");
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("centerid", centerId);
            obj.put("usertype", "0");
            obj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String request = obj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 1008, url, request);
    }

    /**
     * Fills minuteSlotsByHour from the hour reply. If two entries share an hour text, the later
     * one wins. An element that is not an object makes optJSONObject return null; the loop then
     * ends in the catch and keeps only the hours mapped so far.
     */
    private void cacheMinuteSlots(JSONArray hourSlotsArray) {
        minuteSlotsByHour.clear();
        if (hourSlotsArray != null && hourSlotsArray.length() > 0) {
            try {
                for (int i = 0; i < hourSlotsArray.length(); i++) {
                    JSONObject temp = hourSlotsArray.optJSONObject(i);
                    String hour = temp.optString("hour");
                    JSONArray minuteSlotsArray = temp.optJSONArray("time_slots_minutes");
                    minuteSlotsByHour.put(hour, minuteSlotsArray);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }

    }

    /**
     * Asks for the hours and minutes of centerId on slotDate (Action 4, tag 1007); onDateSet calls
     * it after storing the picked date.
     */
    private void fetchHourSlots() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "4");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", System.currentTimeMillis() + "");
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("centerid", centerId);
            obj.put("slotdate", slotDate);
            obj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String request = obj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 1007, url, request);
    }

    /**
     * Holds the chosen slot (Action 5, tag 1009); a success reply calls launchPayment. It is
     * called only after every check in validateAndSubmit passes.
     */
    private void reserveSlot() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "5");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", System.currentTimeMillis() + "");
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("centerid", centerId);
            obj.put("slotdate", slotDate);
            obj.put("hourid", hourId);
            obj.put("slotid", slotId);
            obj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String request = obj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 1009, url, request);
    }

    private boolean isCenterSelected() {
        return !TextUtils.isEmpty(centerId);
    }

    /**
     * Reads the date field rather than slotDate; resetSelections clears that text, so the check
     * fails again whenever a new district or center is chosen.
     */
    private boolean isDateSelected() {
        String data = dobField.getText().toString().trim();
        return !TextUtils.isEmpty(data);
    }

    private boolean isDistrictSelected() {
        return !TextUtils.isEmpty(districtId);
    }


    /**
     * Needs at least three characters after trimming, so "Al" fails. Focus moves back to the field
     * only for a name that is too short, not for an empty one.
     */
    private boolean validateName() {
        String name = nameField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            activity.showToast(activity, activity.getString(R.string.name_required));
            return false;
        } else if (name.length() < 3) {
            activity.showToast(activity, activity.getString(R.string.valid_name_required));
            nameField.requestFocus();
            return false;
        }
        return true;
    }

    private boolean isHourSelected() {
        return !TextUtils.isEmpty(hourName);
    }

    private boolean isSlotSelected() {
        return !TextUtils.isEmpty(slotName);
    }

    /**
     * Drops the first character so that the rupee prefix written by the tag 1007 case does not
     * count as an amount. A field that holds only that prefix fails the check.
     */
    private boolean isAmountPresent() {
        String data = chargesField.getText().toString().trim();
        data = data.substring(1);
        return !TextUtils.isEmpty(data);
    }

    /**
     * Runs the checks in a fixed order, from name down to the terms box. The first failure shows
     * its toast and stops, so the user sees one message at a time; reserveSlot runs only when all
     * of them pass.
     */
    private void validateAndSubmit() {
        if (!validateName()) {
            return;
        }
        String mob = mobileField.getText().toString().trim();
        if (TextUtils.isEmpty(mob)) {
            activity.showToast(activity, activity.getString(R.string.p_e_mobile_number));
            return;
        }
        if (!isMobileNumberValid(mob)) {
            activity.showToast(activity, activity.getString(R.string.p_e_valid_mobile_number));
            return;
        }
        String email = emailField.getText().toString().trim();
        if (!Utils.isEmailAddressValid(email)) {
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return;
        }
        if (!isDistrictSelected()) {
            activity.showToast(activity, activity.getString(R.string.psd));
            return;
        }
        if (!isCenterSelected()) {
            activity.showToast(activity, activity.getString(R.string.psc));
            return;
        }
        if (!isDateSelected()) {
            activity.showToast(activity, activity.getString(R.string.psdoas));
            return;
        }
        if (!isHourSelected()) {
            activity.showToast(activity, activity.getString(R.string.psh));
            return;
        }
        if (!isSlotSelected()) {
            activity.showToast(activity, activity.getString(R.string.psm));
            return;
        }
        if (!isAmountPresent()) {
            activity.showToast(activity, activity.getString(R.string.peamt));
            return;
        }

        if (!termsCheckBox.isChecked()) {
            activity.showToast(activity, activity.getString(R.string.please_accept_terms_n_conditions));
            return;
        }

        reserveSlot();
    }

    /**
     * A new hour resets the minute choice: the minute list is hidden, and slotName and slotId are
     * cleared. If the hour has no cached minutes, the list stays hidden and isSlotSelected fails.
     */
    private void onHourSelected(JSONObject jsonObject, int position) {
        if (jsonObject != null) {
            minuteRecyclerView.setVisibility(View.GONE);
            hourName = jsonObject.optString("hour");
            hourId = jsonObject.optString("hour_id");
            slotName = "";
            slotId = "";
            if (minuteSlotsByHour != null) {
                minuteSlotsArray = minuteSlotsByHour.get(jsonObject.optString("hour"));
            }
            // Shows the list again only when this hour has minutes cached.
            showMinuteSlots(minuteRecyclerView);
        }
    }

    /**
     * The minute adapter passes the item with its isChecked flag; an unchecked item clears
     * slotName and slotId, so isSlotSelected fails again.
     */
    private void onSlotSelected(JSONObject jsonObject, int position) {
        if (jsonObject != null) {
            slotName = jsonObject.optBoolean("isChecked") ? jsonObject.optString("slot") : "";
            slotId = jsonObject.optBoolean("isChecked") ? jsonObject.optString("id") : "";
        }
    }

    /**
     * Builds a new hour adapter for each reply. Its callback routes taps to onHourSelected, which
     * picks that hour's minutes from the cache.
     */
    private void showHourSlots(RecyclerView recyclerView) {
        if (hourSlotsArray != null && hourSlotsArray.length() > 0) {
            recyclerView.setAdapter(new CustomAdapterSlotJanSev(activity, hourSlotsArray, (jsonObject, position) ->
                    onHourSelected(jsonObject, position)));
        }
    }

    /**
     * Clears any earlier minute choice before showing a new list. With no minutes the list keeps
     * its old adapter but stays hidden, because onHourSelected hid it.
     */
    private void showMinuteSlots(RecyclerView recyclerView) {
        if (minuteSlotsArray != null && minuteSlotsArray.length() > 0) {
            minuteRecyclerView.setVisibility(View.VISIBLE);
            slotName = "";
            slotId = "";
            recyclerView.setAdapter(new CustomAdapterMinuteSlotJanSev(activity, minuteSlotsArray, (jsonObject, position) ->
                    onSlotSelected(jsonObject, position)));
        }
    }

    /**
     * Clears hour and slot ids and names and the date text, and hides the slot and charges views.
     * slotDate is not touched here, so each caller clears it itself.
     */
    private void resetSelections() {
        hourName = "";
        slotName = "";
        hourId = "";
        slotId = "";
        dobField.setText("");
        timeSlotLabel.setVisibility(View.GONE);
        minuteRecyclerView.setVisibility(View.GONE);
        hourRecyclerView.setVisibility(View.GONE);
        userChargesView.setVisibility(View.GONE);
    }

    /**
     * Turns each entry's "date" (two-digit day, two-digit month, four-digit year, joined by
     * dashes) into a Calendar. Locale.US keeps the parse on plain ASCII digits. One entry that
     * does not parse jumps to the catch before availableDates is set, leaving it null as
     * fetchSlotDates left it.
     */
    private void parseSlotDates(JSONArray slotsArray) {
        try {
            List<Calendar> calendars = new ArrayList<>();
            if (slotsArray != null && slotsArray.length() > 0) {
                for (int i = 0; i < slotsArray.length(); i++) {
                    JSONObject json = slotsArray.optJSONObject(i);
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    Date dt1 = format1.parse(json.optString("date"));
                    calendar.setTime(dt1);
                    calendars.add(calendar);
                }
                if (!calendars.isEmpty()) {
                    availableDates = new Calendar[calendars.size()];
                    calendars.toArray(availableDates);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the payment body from the form fields and the stored choices, then hands it to the
     * host's payment chooser with Action "6". The amount is the charges text without its first
     * character, used both in the body and as the amount to pay. Any exception is logged, and
     * payment does not open.
     */
    private void launchPayment() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("name", nameField.getText().toString().trim());
            jsonObject.put("phoneno", mobileField.getText().toString().trim());
            jsonObject.put("inputemail", emailField.getText().toString().trim());
            jsonObject.put("districtname", districtName);
            jsonObject.put("centerid", centerId);
            jsonObject.put("centername", centerName);
            jsonObject.put("slotdate", slotDate);
            jsonObject.put("hourid", hourId);
            jsonObject.put("hourname", hourName);
            jsonObject.put("slotid", slotId);
            jsonObject.put("slotname", slotName);
            jsonObject.put("totalamount", chargesField.getText().toString().trim().substring(1));

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setAmountToBePaid(chargesField.getText().toString().trim().substring(1));
            paymentValues.setServiceNameValue("AADHAR");
            paymentValues.setServiceType("AADHAR");
            paymentValues.setActionId("6");
            paymentValues.setDescValue("AADHAR");
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Requests the district list (Action 1, tag 1001); onCreateView calls it once.
     */
    private void getDistricts() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        task.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "AADHAR");
        headers.setAttribute("Action", "1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", System.currentTimeMillis() + "");
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String request = obj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 1001, url, request);
    }

    /**
     * Check the mobile number's length and prefix are proper.
     *
     * @param mobNumber Mobile number that needs to be validated.
     * @return Validation result of mobile number.
     */
    public static boolean isMobileNumberValid(String mobNumber) {
        if (TextUtils.isEmpty(mobNumber)) {
            return false;
        } else {
            boolean isMobileNumberValid = false;
            mobNumber = mobNumber.trim();

            if (mobNumber.length() != 10) {
                return isMobileNumberValid;
            }

            if (mobNumber.length() == 10 &&
                    (mobNumber.startsWith("9") || mobNumber.startsWith("8") || mobNumber.startsWith("7") ||
                            mobNumber.startsWith("6") || mobNumber.startsWith("5") || mobNumber.startsWith("4") ||
                            mobNumber.startsWith("3") || mobNumber.startsWith("2") || mobNumber.startsWith("1"))) {
                isMobileNumberValid = true;
            }

            return isMobileNumberValid;
        }
    }


    /**
     * Each filter view carries its spinner's id as a tag, set in onCreateView. A click opens the
     * host's search over that spinner's items, passing the heading at position 0 as the first
     * argument. The result comes back through selectedPosition.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int vId = view.getId();

            if (vId == R.id.districtSpinnerView) {
                try {
                    int id = (int) view.getTag();
                    Spinner spinner = rootView.findViewById(id);
                    if (spinner != null) {
                        Object selectedItem = spinner.getItemAtPosition(0);
                        if (selectedItem != null) {
                            JSONArray strArray = Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems());
                            activity.launchSearch(selectedItem.toString(), strArray, spinnerCallback, spinner);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (vId == R.id.centerSpinnerView) {
                // Center search is blocked until a district is chosen, because the center list
                // comes from that district's reply.
                if (!isDistrictSelected()) {
                    activity.showToast(activity, activity.getString(R.string.psd));
                    return;
                }
                try {
                    int id = (int) view.getTag();
                    Spinner spinner = rootView.findViewById(id);
                    if (spinner != null) {
                        Object selectedItem = spinner.getItemAtPosition(0);
                        if (selectedItem != null) {
                            JSONArray strArray = Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems());
                            activity.launchSearch(selectedItem.toString(), strArray, spinnerCallback, spinner);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        }
    };

    /**
     * Prompts only when the form is dirty; otherwise it returns false.
     */
    @Override
    public boolean back() {
        boolean isDirty = isDirty();
        if (isDirty) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }

    /**
     * Only the district spinner is compared, so a change to any other field does not count here.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> arrViews = new ArrayList<>();
        arrViews.add(districtSpinner);
        return getCurrentText(arrViews);
    }

    /**
     * Dirty when the district text differs from the snapshot or the inherited isDirty flag is set.
     * An exception yields false, so back goes ahead without a prompt.
     */
    public boolean isDirty() {
        try {
            String filledData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + filledData);
            return !initialData.equalsIgnoreCase(filledData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
            return false;
        }
    }

    /**
     * Uses the titles that onCreateView read from the arguments, since that runs first.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * Both casts throw ClassCastException if the host lacks either type.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }


    /**
     * Hides the keyboard first so it does not cover the picker or dialog.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            if (id == R.id.submitButton) {
                validateAndSubmit();
            } else if (id == R.id.et_dob) {
                // The date picker needs a center first, because the selectable days come from that
                // center's date reply. Until the reply arrives, availableDates is null.
                if (isCenterSelected()) {
                    Calendar now = Calendar.getInstance();

                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH), // Initial month selection
                            now.get(Calendar.DAY_OF_MONTH) // Initial day selection
                    );

                    datePickerDialog.setSelectableDays(availableDates);
                    datePickerDialog.show(requireFragmentManager(), "Datepickerdialog");
                } else {
                    activity.showToast(activity, activity.getString(R.string.psc));
                }
            } else if (id == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog dialog = MessageDialog.newInstance(activity.getString(R.string.terms_and_conditions), activity.getString(R.string.aadhaar_terms_n_conditions), "");
                dialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Sets a horizontal layout. When a manager is already present, its first fully visible
     * position is kept across the swap; on the first call the position is 0.
     */
    private void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
        recyclerView.setNestedScrollingEnabled(false);
        int scrollPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition =
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * The locale is set before inflating so the layout and strings use the saved language. apiDao
     * must exist before the saved name, mobile and email prefill the fields.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String[] langKeys = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langKeys[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        apiDao = APIDao.getInstance(activity);
        rootView = inflater.inflate(R.layout.frag_aetsb_services, container, false);

        nameField = rootView.findViewById(R.id.et_name);
        nameField.setText(apiDao.getString("firstname", ""));
        Button submitButton = rootView.findViewById(R.id.submitButton);

        mobileField = rootView.findViewById(R.id.et_mobile);
        mobileField.setText(apiDao.getString("userMobileNumber", ""));

        emailField = rootView.findViewById(R.id.et_email);
        emailField.setText(apiDao.getString("email", ""));

        timeSlotLabel = rootView.findViewById(R.id.timeslot);
        userChargesView = rootView.findViewById(R.id.ucView);
        chargesField = rootView.findViewById(R.id.et_usercharges);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        hourRecyclerView = rootView.findViewById(R.id.rvslotTimes);
        minuteRecyclerView = rootView.findViewById(R.id.rvslotMinutes);
        setRecyclerViewLayoutManager(hourRecyclerView);
        setRecyclerViewLayoutManager(minuteRecyclerView);
        dobField = rootView.findViewById(R.id.et_dob);
        dobField.setOnClickListener(this);
        int serviceId = 0;

        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, false);
        }

        View districtFilterView = rootView.findViewById(R.id.districtSpinnerView);
        districtSpinner = rootView.findViewById(R.id.districtSpinner);
        // The spinner starts with a placeholder list until the tag 1001 reply replaces it.
        Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district));
        districtSpinner.setOnItemSelectedListener(this);
        districtFilterView.setTag(districtSpinner.getId());
        districtFilterView.setOnClickListener(onClickListener);
        // Sent after the district spinner and its listener are bound, since the reply fills that
        // spinner.
        getDistricts();
        View centerSpinnerView = rootView.findViewById(R.id.centerSpinnerView);
        centerSpinner = rootView.findViewById(R.id.centerSpinner);
        Utils.setSpinnerValues(activity, centerSpinner, getResources().getStringArray(R.array.array_select_center));
        centerSpinner.setOnItemSelectedListener(this);
        centerSpinnerView.setTag(centerSpinner.getId());
        centerSpinnerView.setOnClickListener(onClickListener);
        submitButton.setOnClickListener(this);
        LinearLayout termsAndConditionsLayout = rootView.findViewById(R.id.termsAndConditionsLayout);
        termsCheckBox = rootView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView iAcceptAllTermsAndConditionsTV = rootView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        iAcceptAllTermsAndConditionsTV.setOnClickListener(this);
        termsAndConditionsLayout.setVisibility(View.VISIBLE);
        // Taken after the district spinner holds its placeholder, so a later district choice makes
        // isDirty true.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        final CustomTextView documentsTxt = rootView.findViewById(R.id.documents_txt);
        Spannable spannable;
        // Below Android N it uses the one-argument fromHtml and Resources.getColor; from N on it
        // uses the mode argument and ContextCompat. When the locale index is 1, the documents text
        // comes before the link; otherwise it comes after.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (APIDao.getInstance(activity).getLocaleIndex() == 1) {
                spannable = new SpannableString(Html.fromHtml(String.format(Locale.US, "%s %s <font color='%d'><a href=https://mgov.telangana.gov.in/downloads/static/valid_docs_list_aadhaar.pdf>%s</a></font>", getString(R.string.documents_txt), getString(R.string.please), getResources().getColor(R.color.pin_focused), getString(R.string.click_here))));
            } else {
                spannable = new SpannableString(Html.fromHtml(String.format(Locale.US, "%s <font color='%d'><a href=https://mgov.telangana.gov.in/downloads/static/valid_docs_list_aadhaar.pdf>%s</a></font> %s", getString(R.string.please), getResources().getColor(R.color.pin_focused), getString(R.string.click_here), activity.getString(R.string.documents_txt))));
            }
        } else {
            if (APIDao.getInstance(activity).getLocaleIndex() == 1) {
                spannable = new SpannableString(Html.fromHtml(String.format(Locale.US, "%s %s <font color='%d'><a href=https://mgov.telangana.gov.in/downloads/static/valid_docs_list_aadhaar.pdf>%s</a></font>", getString(R.string.documents_txt), getString(R.string.please), ContextCompat.getColor(activity, R.color.pin_focused), getString(R.string.click_here)), Html.FROM_HTML_MODE_LEGACY));
            } else {
                spannable = new SpannableString(Html.fromHtml(String.format(Locale.US, "%s <font color='%d'><a href=https://mgov.telangana.gov.in/downloads/static/valid_docs_list_aadhaar.pdf>%s</a></font> %s", getString(R.string.please), ContextCompat.getColor(activity, R.color.pin_focused), getString(R.string.click_here), activity.getString(R.string.documents_txt)), Html.FROM_HTML_MODE_LEGACY));
            }
        }
        // Adds a span over each link range that turns the underline off, so links show without an
        // underline but stay tappable once LinkMovementMethod is set below.
        try {
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            for (URLSpan span : spans) {
                spannable.setSpan(new UnderlineSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        documentsTxt.setText(spannable);
        documentsTxt.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }


    /**
     * The month arrives zero-based, so one is added. Day and month are zero-padded to match the
     * format parseSlotDates reads; day 5 with month index 2 becomes "05-03-" plus the year. The
     * text goes into both the field and slotDate, and then hours are requested.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String date = (dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
        if (dayOfMonth < 10 || monthOfYear + 1 < 10) {
            if (dayOfMonth < 10 && monthOfYear + 1 < 10) {
                date = "0" + dayOfMonth + "-0" + (monthOfYear + 1) + "-" + year;
            } else if (dayOfMonth < 10) {
                date = "0" + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            } else if (monthOfYear + 1 < 10) {
                date = dayOfMonth + "-0" + (monthOfYear + 1) + "-" + year;
            }
        }
        try {
            if (!TextUtils.isEmpty(date)) {
                dobField.setText(date);
                slotDate = date;
                fetchHourSlots();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows the reason whatever the request tag was.
     */
    @Override
    public void onError(final String reason, int thread) {
        activity.showToast(activity, reason);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onFinish(Object result, int thread) {
        try {
            JSONObject jsonObject;
            List<String> list;
            switch (thread) {
                case 1001:
                    if (result == null) {
                        return;
                    }
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        districtsArray = jsonObject.optJSONArray("districts");
                        list = Utils.getStringListFromJson(districtsArray, "name");
                        // The heading at position 0 is why onItemSelected subtracts one.
                        list.add(0, activity.getString(R.string.district_enrollment_centre));
                        Utils.setSpinnerValues(activity, districtSpinner, list);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 1002:
                    if (result == null) {
                        return;
                    }
                    jsonObject = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        centersArray = jsonObject.optJSONArray("centers");
                        list = Utils.getStringListFromJson(centersArray, "name");
                        list.add(0, activity.getString(R.string.center));
                        Utils.setSpinnerValues(activity, centerSpinner, list);
                    } else {
                        activity.showResDescMsg(jsonObject, "resDesc");
                    }
                    break;
                case 1007:
                    if (result != null) {
                        jsonObject = new JSONObject(result.toString());
                        // Hour and minute state is cleared before the success check, so a failed
                        // reply leaves no old hour choice. The charges field drops back to the
                        // bare prefix, so isAmountPresent fails unless payable_amount is present.
                        hourRecyclerView.setVisibility(View.GONE);
                        minuteRecyclerView.setVisibility(View.GONE);
                        hourName = "";
                        slotName = "";
                        chargesField.setText(activity.getString(R.string.rupee_symbol));
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {

                            String amount = jsonObject.optString("payable_amount");
                            if (!TextUtils.isEmpty(amount)) {
                                chargesField.setText(activity.getString(R.string.rupee_symbol) + amount);
                                userChargesView.setVisibility(View.VISIBLE);
                            }

                            hourSlotsArray = jsonObject.optJSONArray("time_slots_hour");
                            if (hourSlotsArray != null && hourSlotsArray.length() > 0) {
                                cacheMinuteSlots(hourSlotsArray);
                                hourRecyclerView.setVisibility(View.VISIBLE);
                                timeSlotLabel.setVisibility(View.VISIBLE);
                                showHourSlots(hourRecyclerView);
                            }
                        } else {
                            activity.showResDescMsg(jsonObject, "resDesc");
                        }
                    }
                    break;
                case 1008:
                    if (result != null) {
                        jsonObject = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // Fills availableDates, which the picker reads the next time it opens.
                            parseSlotDates(jsonObject.optJSONArray("slotdates"));
                        } else {
                            activity.showResDescMsg(jsonObject, "resDesc");
                        }
                    }
                    break;
                case 1009:
                    if (result != null) {
                        jsonObject = new JSONObject(result.toString());
                        if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                            // Payment opens only after the server accepts the hold.
                            launchPayment();
                        } else {
                            activity.showResDescMsg(jsonObject, "resDesc");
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
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Position 0 is the heading, so get(-1) throws, and the catch makes that selection a no-op;
     * the same happens if the array has not arrived yet. Position 3 reads entry 2. A district
     * change resets the center spinner to its placeholder and then loads centers.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {

            TraceUtils.logE("Pos", "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.districtSpinner) {
                Utils.setSpinnerValues(activity, centerSpinner, getResources().getStringArray(R.array.array_select_center));

                districtId = Utils.getString((JSONObject) districtsArray.get(position - 1), "id");
                districtName = Utils.getString((JSONObject) districtsArray.get(position - 1), "name");
                loadCenters(districtId);
            } else if (parent.getId() == R.id.centerSpinner) {
                centerId = Utils.getString((JSONObject) centersArray.get(position - 1), "id");
                centerName = Utils.getString((JSONObject) centersArray.get(position - 1), "name");
                fetchSlotDates();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Counts whole days by integer division by 86,400,000 ms, so 36 hours gives 1 and the date is
     * accepted, while 20 hours gives 0 and a toast is shown. Only a positive day count stores the
     * date and requests hours.
     */
    public void printDifference(Date startDate, Date endDate, String date) {
        long diff = endDate.getTime() - startDate.getTime();
        diff = diff / (24 * 60 * 60 * 1000);
        if (diff > 0) {
            dobField.setText(date);
            slotDate = date;
            fetchHourSlots();
        } else {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }
    }

    /**
     * An empty string means not chosen; the is*Selected checks and the request bodies read these.
     */
    private String slotDate = "", hourName = "", slotName = "", hourId = "", slotId = "";


    /**
     * Called with the position picked in the host's search. setSelection fires onItemSelected when
     * the position changes, and that drives the next request.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }
}
