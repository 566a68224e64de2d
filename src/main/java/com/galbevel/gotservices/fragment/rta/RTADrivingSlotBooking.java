/*
 * Runs a driving-test slot booking flow: it loads test centers, takes an LLR number, date of birth
 * and center, fetches the days with free slots for a month, lets the user pick a day and time,
 * submits the booking, shows the returned fee details and passes them to payment. Every server
 * call goes through HTTPPostTask with a numeric request code, and each reply comes back to
 * onFinish, which switches on that code (123 test centers, 122 slot days, 128 booking/fees, 516
 * the step that starts the center fetch). The calendar, the slotsByDay map and the selected day,
 * date and slot are shared state that the date, month and reset handlers clear or refill in step,
 * so a stale selection never outlives the data it came from.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own listener for clicks, spinner selection, date picking and the
 * searchable-spinner callback, so every handler in the screen funnels through this one object.
 */
public class RTADrivingSlotBooking extends Parent implements TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    private final String logTag = RTADrivingSlotBooking.class.getName();
    /**
     * Snapshot of the LLR, date of birth and center fields taken at the end of onCreateView;
     * isDirty compares against it to decide whether leaving needs confirmation.
     */
    private String initialData = "";
    private Parent.OnFragmentInteractionListener mListener;
    private View rootView;
    private int serviceId;
    private String serviceTitle;
    private String deptTitle;
    private Spinner testCenterSpinner;
    private EditText llrNumberEditText;
    private EditText dobEditText;
    /**
     * Center list from the 123 response, with no placeholder, so its index is the spinner position
     * minus one.
     */
    private JSONArray testCenters;
    private View applicantInfoView;
    /**
     * Last 128 response; read by the proceed-to-pay branch for the request id and total amount.
     */
    private JSONObject paymentDetails;
    private CalendarCard calendarCard;
    private CardView slotsCard;
    private TextView slotDateText;
    private LinearLayout applicantInfoLayout;
    private LinearLayout availableSlotsLayout;
    private RadioGroup availableSlotsGroup;
    private Button continueButton;
    /**
     * Slot objects of the loaded month keyed by the day-of-month text before the first slash of
     * each "day" value; LinkedHashMap keeps the server's order. Null until the first setItems
     * call.
     */
    private LinkedHashMap<String, JSONObject> slotsByDay;
    /**
     * Time-slot JSON taken from the checked radio button's tag; nulled whenever the day, month or
     * center changes so a booking can't use a slot from an earlier view.
     */
    private JSONObject selectedSlot;

    /**
     * Date of the checked slot as dd/MM/yyyy text, read from the radio button's second tag and
     * sent as "slotdate".
     */
    private String selectedDate;
    /**
     * Day-of-month key into slotsByDay for the tapped calendar cell; submitSlotBooking uses it to
     * find the day's "transType".
     */
    private String selectedDay;
    private TAppFolio activity;
    private SpinnerCallback spinnerCallback;

    /**
     * Checks the three inputs in order and stops at the first failure, so only one message shows
     * at a time; the LLR field gets an inline error, the others a toast.
     */
    public boolean isValidTestCenterSelection() {
        if (TextUtils.isEmpty(llrNumberEditText.getText().toString().trim())) {
            llrNumberEditText.setError(activity.getString(R.string.p_e_llr_number));
            llrNumberEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(dobEditText.getText().toString().trim())) {
            dobEditText.requestFocus();
            activity.showToast(activity, activity.getString(R.string.p_s_dob));
            return false;
        } else if (testCenterSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_test_center));
            return false;
        }

        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * Stores the host as both TAppFolio and the fragment interaction listener; both casts throw if
     * the host activity is not of those types.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        mListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Every failed request, whatever its code, only shows the returned message as a toast.
     */
    @Override
    public void onError(String result, int requestCode) {
        activity.showToast(activity, result);
    }

    /**
     * Single callback for all requests issued with this fragment as listener; a null result
     * returns with no UI change, and any JSON parse failure is caught by the outer try and logged.
     */
    @Override
    public void onFinish(Object object, int requestId) {
        try {
            switch (requestId) {
                // Only a "000" result code lets the flow go on to loading test centers; any other
                // code is logged as a blocked service and its "resDesc" shown.
                case 516:
                    if (object == null)
                        return;

                    JSONObject responseJson = new JSONObject(object.toString());
                    if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                        getRTATestCentersListDetails();
                    } else {
                        Utils.logServiceBlockToFirebase(activity, serviceTitle);
                        activity.showResDescMsg(responseJson, "resDesc", true, true);
                    }
                    break;
                // Fills the center spinner from the "name" of each entry in "testCenters".
                case 123:
                    if (object == null)
                        return;

                    TraceUtils.logE(logTag, "RTA Test Centers list: " + object.toString());

                    JSONObject responseJson2 = new JSONObject(object.toString());
                    if ("000".equalsIgnoreCase(responseJson2.optString("resCode"))) {
                        testCenters = responseJson2.optJSONArray("testCenters");
                        List<String> stringListFromJson = Utils.getStringListFromJson(testCenters, "name");
                        // The prompt row goes at index 0, which is why center lookups subtract one
                        // from the spinner position.
                        stringListFromJson.add(0, activity.getString(R.string.select_llr_test_center));
                        Utils.setSpinnerValues(activity, testCenterSpinner, stringListFromJson);
                    } else {
                        activity.showResDescMsg(responseJson2, "resDesc");
                    }

                    break;
                // Reply to submitSlotBooking; on "000" it reveals the applicant panel and lists
                // the fee fields from this same object, which is then kept for payment.
                case 128:
                    try {
                        if (object == null) {
                            return;
                        }

                        TraceUtils.logE(logTag, "RTA LLR Fee Details: " + object.toString());

                        paymentDetails = new JSONObject(object.toString());
                        if ("000".equalsIgnoreCase(paymentDetails.optString("resCode"))) {
                            applicantInfoView.setVisibility(View.VISIBLE);
                            showFeeDetails(paymentDetails);
                        } else {
                            activity.showResDescMsg(paymentDetails, "resDesc");
                        }

                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Reply to requestSlotAvailability: the old day's radio buttons and date are
                // cleared before the month's "slots" are handed to the calendar, so nothing from
                // the previous month stays visible.
                case 122:
                    try {
                        if (object == null) {
                            return;
                        }

                        JSONObject responseJson1 = new JSONObject(object.toString());
                        TraceUtils.logE(logTag, "Slot available Dates: " + responseJson1);
                        if ("000".equalsIgnoreCase(responseJson1.optString("resCode"))) {

                            JSONArray availableSlots = responseJson1.optJSONArray("slots");

                            slotDateText.setVisibility(View.GONE);
                            availableSlotsGroup.removeAllViews();
                            availableSlotsGroup.setVisibility(View.GONE);
                            slotsCard.setVisibility(View.VISIBLE);
                            setAvailableSlots(availableSlots);
                        } else {
                            activity.showResDescMsg(responseJson1, "resDesc");
                            slotsCard.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Returns the confirmation dialog's result when the form has changed, otherwise false.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }

        return false;
    }

    /**
     * Reads the three primary inputs through the inherited getCurrentText, giving one string for
     * comparing form state.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(llrNumberEditText);
        views.add(dobEditText);
        views.add(testCenterSpinner);

        return getCurrentText(views);
    }

    /**
     * True when the fields differ from the initial snapshot (compared ignoring case) or when the
     * inherited isDirty flag is set, which the submit button does; a failure while reading is
     * logged and treated as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if (!initialData.equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Hides the soft keyboard first, then dispatches on view id; any exception in a branch is
     * logged, not thrown.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            switch (view.getId()) {
                case R.id.nextButton:
                    //Check next month is exist or not
                    onGetNextMonthClicked();
                    break;
                case R.id.previousButton:
                    Calendar calendar;

                    //Check previous month is exist or not
                    calendar = Calendar.getInstance();
                    // Baseline is the first day of the current month (time of day kept from now);
                    // going back is allowed only while the displayed calendar is after it, which
                    // keeps the user from paging into past months.
                    calendar.set(Calendar.DATE, 1); // set day of month 1

                    Calendar clone = (Calendar) calendarCard.getDateDisplay().clone();
                    clone.add(Calendar.MONTH, -1);
                    clone.set(Calendar.DATE, 1); // set day of month 1

                    if (calendar.before(calendarCard.getDateDisplay())) {
                        onGetPreviousMonthClicked();
                    } else {
                        activity.showToast(activity, R.string.no_slots_available);
                    }
                    break;
                // Opens a date picker starting at today; the pick arrives in onDateSet, which
                // validates it before filling the field.
                case R.id.et_dob:
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dialog = new DatePickerDialog(activity, this, year, month, day);
                    dialog.show();
                    break;
                // After validation, sets the dirty flag, wipes any loaded slots and asks for the
                // current month's availability.
                case R.id.submitButton:
                    if (isValidTestCenterSelection()) {
                        isDirty = true;
                        resetData();

                        Calendar instance = Calendar.getInstance();
                        int currentYear = instance.get(Calendar.YEAR);
                        int currentMonth = instance.get(Calendar.MONTH);

                        String llrNumber = llrNumberEditText.getText().toString().trim();
                        String strDob = dobEditText.getText().toString();
                        String testCenterCode = getSelectedTestCenterCode();
                        // Calendar.MONTH is zero-based, so it is sent plus one; e.g. index 0 goes
                        // out as month 1.
                        requestSlotAvailability(llrNumber, strDob, testCenterCode, currentMonth + 1, currentYear);
                    }
                    break;
                // Builds the payment request from the stored fee response; nothing happens, apart
                // from hasPaymentDetails's toast, when there is no response or its "totalAmout" is
                // empty.
                case R.id.proceedToPayButton:
                    try {
                        if (!hasPaymentDetails() || paymentDetails == null) {
                            return;
                        }

                        JSONObject jObj = new JSONObject();
                        jObj.put("tid", "" + System.currentTimeMillis());
                        jObj.put("mobileNo",
                                apiDao.getString("userMobileNumber", ""));
                        jObj.put("channel", "ANDROID");
                        jObj.put("reqid", Utils.getString(paymentDetails, "reqId"));
                        jObj.put("amount", Utils.getString(paymentDetails, "totalAmout"));

                        String strAmount = Utils.getString(paymentDetails, "totalAmout");

                        PaymentValues paymentValues = new PaymentValues();
                        paymentValues.setAmountToBePaid(strAmount);
                        paymentValues.setBodyJson(jObj.toString());
                        paymentValues.setServiceType("ESEVA");
                        paymentValues.setServiceNameValue(serviceTitle);
                        paymentValues.setApplicationNumber(Utils.getString(paymentDetails, "reqId"));
                        // The body carries "reqid" and "amount" from the 128 response, and the
                        // same request id is set as the application number.
                        paymentValues.setActionId("32");

                        activity.launchPaymentModeOptions(paymentValues);
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Reads the checked button's two tags; both must be present before the continue
                // button hides and the booking is sent, so a double tap can't send twice while the
                // button is gone.
                case R.id.slotContinueButton:
                    if (isSlotSelected()) {
                        // Safe to cast without a null check because isSlotSelected has already
                        // rejected the case of no checked button.
                        RadioButton checkedRadioButton = (RadioButton) availableSlotsGroup.findViewById(availableSlotsGroup.getCheckedRadioButtonId());
                        selectedSlot = (JSONObject) checkedRadioButton.getTag();
                        selectedDate = (String) checkedRadioButton.getTag(R.id.selected_date);
                        TraceUtils.logE(logTag, "Selected Slot RadioButton: " + selectedSlot + "\n Selected DAte: " + selectedDate);
                        if (selectedSlot != null && selectedDate != null) {
                            continueButton.setVisibility(View.GONE);
                            submitSlotBooking();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Sends the booking as Action 31 under request code 128, so its reply is handled as fee
     * details. "transtype" comes from the selected day's object in slotsByDay and "slottime" from
     * the chosen slot's "id"; either is left out when its source is null.
     */
    private void submitSlotBooking() {
        String strURL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "eseva");
        item.setAttribute("Action", "31");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(item);
        TraceUtils.logE(logTag, "Request Headers: " + item);

        task.setContentType("application/json");
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("tid", "" + System.currentTimeMillis());
            jObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jObj.put("channel", "ANDROID");

            jObj.put("llrno", llrNumberEditText.getText().toString().trim());
            jObj.put("dob", dobEditText.getText().toString().trim());

            JSONObject selectedDaySlot = null;
            if (selectedDay != null)
                selectedDaySlot = slotsByDay.get(selectedDay);
            if (selectedDaySlot != null)
                jObj.put("transtype", Utils.getString(selectedDaySlot, "transType"));

            jObj.put("slotdate", selectedDate);
            if (selectedSlot != null)
                jObj.put("slottime", Utils.getString(selectedSlot, "id"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String strRequest = jObj.toString();
        // A JSONException while building is only logged, so the request still goes out with
        // whatever fields were added.
        task.userRequest(activity.getString(R.string.please_wait),
                128, strURL, strRequest);
    }

    /**
     * The locale is applied on every call, before the cached view is returned, so a language
     * change still reaches this screen.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        String[] locale = activity.getResources().getStringArray(R.array.lang_locale);
        final APIDao dao = APIDao.getInstance(activity);
        int localeIndex = dao.getLocaleIndex();
        Utils.setLocale(activity, locale[localeIndex]);

        spinnerCallback = this;

        // The inflated view is kept in rootView and returned on later calls, so its listeners and
        // entered values are reused instead of rebuilt.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_rta_driving_licence_slot_book, container, false);
        calendarCard = rootView.findViewById(R.id.calendarCard1);

        setHasOptionsMenu(true);
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        applicantInfoView = rootView.findViewById(R.id.applicantInfoParentView);
        applicantInfoLayout = rootView.findViewById(R.id.applicantInfoParentLayout);

        llrNumberEditText = rootView.findViewById(R.id.learningLicenceNumberET);
        testCenterSpinner = rootView.findViewById(R.id.testCenterSpinner);
        testCenterSpinner.setOnItemSelectedListener(this);
        dobEditText = rootView.findViewById(R.id.et_dob);
        dobEditText.setOnClickListener(this);
        Button proceedToPayButton = applicantInfoView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);
        continueButton = rootView.findViewById(R.id.slotContinueButton);
        Button submitButton = rootView.findViewById(R.id.submitButton);
        slotsCard = rootView.findViewById(R.id.cardViewAvailableSlots);
        availableSlotsLayout = rootView.findViewById(R.id.availableSlotsLayout);
        slotDateText = rootView.findViewById(R.id.slotDateTV);
        availableSlotsGroup = rootView.findViewById(R.id.availableSlotsRadioGroup);
        submitButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        TextView sectionTitleTV = rootView.findViewById(R.id.sectionTitleTV);
        sectionTitleTV.setText(serviceTitle);

        View previousButton = rootView.findViewById(R.id.previousButton);

        View nextButton = rootView.findViewById(R.id.nextButton);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Starts the spinner with a resource array until the 123 response replaces it with server
        // centers.
        Utils.setSpinnerValues(activity, testCenterSpinner, getResources().getStringArray(R.array.array_select_llr_rta_centers));
        calendarCard.setOnCellItemClick((view, cardGridItem) -> onDateSelected(view, cardGridItem));
        availableSlotsGroup.setOnCheckedChangeListener((group, checkedId) -> onSlotChecked(group, checkedId));

        // A transparent view over the spinner carries the spinner's id as its tag; onClickListener
        // uses it to open the searchable list instead of the plain dropdown.
        View testCentersTransparentSpinner = rootView.findViewById(R.id.testCenterSpinnerTrans);
        testCentersTransparentSpinner.setTag(testCenterSpinner.getId());
        testCentersTransparentSpinner.setOnClickListener(onClickListener);

        // Taken after the spinner is first filled and before any user input, so this is the clean
        // state isDirty compares against.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        activity.validateRtaUsers(this);

        return rootView;
    }

    /**
     * Handles a tap on a calendar cell: when the month map has an entry for that day it clears the
     * previous slot choice and draws that day's times, otherwise it shows a no-slots toast.
     */
    private void onDateSelected(View view, CardGridItem cardGridItem) {
        TraceUtils.logE(logTag, "Selected Date: " + cardGridItem.getDate().getTime());

        // Key is the unpadded day number, e.g. the 9th looks up "9", matching the text before the
        // first slash stored by setItems.
        String selectOnlyDate = cardGridItem.getDate().get(Calendar.DAY_OF_MONTH) + "";
        TraceUtils.logE(logTag, "Selected Only Date: " + selectOnlyDate);
        if (slotsByDay != null && !TextUtils.isEmpty(selectOnlyDate) && slotsByDay.get(selectOnlyDate) != null) {
            selectedSlot = null;
            selectedDate = null;
            availableSlotsGroup.clearCheck();
            showContinueButton();
            selectedDay = selectOnlyDate;
            showSlotsForDate(slotsByDay.get(selectOnlyDate), cardGridItem.getDate());
        } else {
            activity.showToast(activity, activity.getString(R.string.no_slots_available));
        }

    }

    /**
     * Called on every check change; clearCheck fires it with -1, where findViewById returns null
     * and the stored selection is left as the caller set it.
     */
    private void onSlotChecked(RadioGroup group, int checkedId) {
        RadioButton checkedRadioButton = (RadioButton) availableSlotsGroup.findViewById(availableSlotsGroup.getCheckedRadioButtonId());
        if (checkedRadioButton != null) {
            selectedSlot = (JSONObject) checkedRadioButton.getTag();
            selectedDate = (String) checkedRadioButton.getTag(R.id.selected_date);
        }
    }

    /**
     * Moves the calendar one month forward, clears its cells and requests that month's slots; the
     * reply in onFinish code 122 refills the grid.
     */
    public void onGetNextMonthClicked() {
        Calendar dateDisplay = calendarCard.getDateDisplay();
        // Calendar.add rolls the year, e.g. December plus one becomes January of the next year, so
        // the year sent below follows along.
        dateDisplay.add(Calendar.MONTH, 1);
        calendarCard.setDateDisplay(dateDisplay);
        calendarCard.setItems(null, 1);
        calendarCard.notifyChanges();

        int currentYear = dateDisplay.get(Calendar.YEAR);
        int currentMonth = dateDisplay.get(Calendar.MONTH);

        String llrNumber = llrNumberEditText.getText().toString().trim();
        String strDob = dobEditText.getText().toString();
        String testCenterCode = getSelectedTestCenterCode();
        requestSlotAvailability(llrNumber, strDob, testCenterCode, currentMonth + 1, currentYear);

        // The choice is cleared after the request is started; the reply arrives later through
        // onFinish.
        selectedSlot = null;
        selectedDate = null;
        availableSlotsGroup.clearCheck();
        showContinueButton();
    }

    /**
     * Mirror of the next-month step going back one month; the previousButton branch of onClick
     * only calls it while the displayed month is after the current one.
     */
    public void onGetPreviousMonthClicked() {
        Calendar dateDisplay = calendarCard.getDateDisplay();
        dateDisplay.add(Calendar.MONTH, -1);
        calendarCard.setDateDisplay(dateDisplay);
        calendarCard.setItems(null, 1);
        calendarCard.notifyChanges();

        int currentYear = dateDisplay.get(Calendar.YEAR);
        int currentMonth = dateDisplay.get(Calendar.MONTH);

        String llrNumber = llrNumberEditText.getText().toString().trim();
        String strDob = dobEditText.getText().toString();
        String testCenterCode = getSelectedTestCenterCode();
        requestSlotAvailability(llrNumber, strDob, testCenterCode, currentMonth + 1, currentYear);

        selectedSlot = null;
        selectedDate = null;
        availableSlotsGroup.clearCheck();
        showContinueButton();
    }

    /**
     * Builds the picked date as text, e.g. day 5 of month index 2 gives "5/3/" plus the year,
     * since the picker's month is zero-based. It is parsed with today's date in the same format so
     * both are at midnight, then checked by printDifference.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        String placeToGo = dayOfMonth + "/" + (month + 1) + "/" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDateandTime = sdf.format(new Date());
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date date2 = myFormat.parse(currentDateandTime);
            Date date1 = myFormat.parse(placeToGo);
            printDifference(date1, date2, placeToGo);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Sets the date of birth only when it is at least one whole day before today: the millisecond
     * gap is divided by 86,400,000 and truncated, so today gives 0 and is rejected with a toast,
     * and yesterday gives 1 and is accepted.
     */
    public void printDifference(Date startDate, Date endDate, String dob) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = different / daysInMilli;
        if (elapsedDays > 0)
            dobEditText.setText(dob);
        else {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }


    }

    /**
     * Re-sends the department and service titles to the host each time the fragment is shown
     * again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Requests the test-center list as Action 28 under request code 123; onFinish fills the
     * spinner from the reply.
     */
    public void getRTATestCentersListDetails() {
        // RTA test centres list
        String strURL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        // The task is given cache type 1 and the key "rta_test_centers_for_driving_licence"; how
        // they are used is up to HTTPPostTask.
        task.setCacheType(1);
        task.setCacheParam("rta_test_centers_for_driving_licence");

        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "eseva");
        item.setAttribute("Action", "28");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(item);
        TraceUtils.logE("RTADrivingSlotBook", "Request Headers: " + item);

        task.setContentType("application/json");
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("tid", "" + System.currentTimeMillis());
            jObj.put("mobileNo",
                    apiDao.getString("userMobileNumber", ""));
            jObj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String strRequest = jObj.toString();
        task.userRequest(activity.getString(R.string.please_wait), 123, strURL, strRequest);
    }

    /**
     * Asks for one month's slot days as Action 29 under request code 122; the month must already
     * be one-based, as both month handlers and the submit branch pass Calendar.MONTH plus one.
     */
    private void requestSlotAvailability(String llrNumber, String strDob, String testCenter, int month, int year) {

        String strURL = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item item = APIConstants.getReqHeaders(activity);
        item.setAttribute("Service", "eseva");
        item.setAttribute("Action", "29");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(item);
        TraceUtils.logE(logTag, "Request Headers: " + item);

        task.setContentType("application/json");
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("tid", "" + System.currentTimeMillis());
            jObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jObj.put("llrno", llrNumber);
            jObj.put("dob", strDob);
            jObj.put("testcenterid", testCenter);
            jObj.put("month", month);
            jObj.put("year", year);
            jObj.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String strRequest = jObj.toString();
        task.userRequest(activity.getString(R.string.please_wait),
                122, strURL, strRequest);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Redraws the applicant panel from a 128 response: existing rows are removed first so repeated
     * replies don't pile up, then one label/value row is added per key.
     */
    private void showFeeDetails(JSONObject feeDetails) {
        if (feeDetails != null) {
            // LinkedHashMap keeps the rows in the order listed; each key is both the response
            // field read and the lookup for its label.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("totalAmout", activity.getString(R.string.dl_total_amount));
            params.put("vehicleClass", activity.getString(R.string.vehical_class));
            params.put("aadahrNo", activity.getString(R.string.aadhaarNum));
            params.put("appName", activity.getString(R.string.mee_seva_prompt_applicant_name));
            params.put("dob", activity.getString(R.string.dob));
            params.put("fatherName", activity.getString(R.string.mee_seva_prompt_father_name));
            params.put("llrno", activity.getString(R.string.llr_number));
            params.put("slotDate", activity.getString(R.string.rta_slot_date));
            params.put("slotTime", activity.getString(R.string.rta_slot_time));
            params.put("applFee", activity.getString(R.string.rta_application_fee));
            params.put("cardFee", activity.getString(R.string.rta_card_fee));
            params.put("postageFee", activity.getString(R.string.rta_postage_fee));
            params.put("serviceFee", activity.getString(R.string.rta_service_fee));
            params.put("totalTestFee", activity.getString(R.string.total_test_fee));

            applicantInfoLayout.removeAllViews();

            LayoutInflater li = LayoutInflater.from(activity);
            for (String key : params.keySet()) {
                View view = li.inflate(R.layout.item_key_value, null, false);
                TextView labelTV = view.findViewById(R.id.label);
                TextView labelValueTV = view.findViewById(R.id.labelvalue);

                labelTV.setText(params.get(key));
                labelValueTV.setText(Utils.getString(feeDetails, key));

                applicantInfoLayout.addView(view);

            }
        }

    }

    /**
     * Needs a stored response with a non-empty "totalAmout"; otherwise it shows a retry toast and
     * returns false.
     */
    private boolean hasPaymentDetails() {
        if (paymentDetails == null || TextUtils.isEmpty(Utils.getString(paymentDetails, "totalAmout"))) {
            activity.showToast(activity, R.string.payment_info_not_available_please_try_again);
            return false;
        }

        return true;
    }

    /**
     * Any selection on the center spinner, including one set through selectedPosition, drops
     * loaded slots and selection, since they belong to the previous center.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            switch (adapterView.getId()) {
                case R.id.testCenterSpinner:
                    resetData();
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * A checked id of -1 means no button is checked; any checked button passes, and its slot tag
     * is only logged.
     */
    private boolean isSlotSelected() {
        if (availableSlotsGroup.getCheckedRadioButtonId() == -1) {
            activity.showToast(activity, R.string.please_select_slot_time);
            return false;
        }

        RadioButton checkedRadioButton = (RadioButton) availableSlotsGroup.findViewById(availableSlotsGroup.getCheckedRadioButtonId());
        JSONObject slotObject = (JSONObject) checkedRadioButton.getTag();
        TraceUtils.logE(logTag, "Selected Slot RadioButton: " + slotObject);
        if (slotObject != null) {
            TraceUtils.logE(logTag, "Selected RadioButton");
        }

        return true;
    }

    /**
     * Rebuilds the radio group with one button per entry of the day's "times". A null day hides
     * the slot views, and a day with no "times" key leaves the group empty; showContinueButton
     * runs in both cases.
     */
    private void showSlotsForDate(JSONObject selectedDaySlots, Calendar date) {
        try {

            if (selectedDaySlots == null) {
                availableSlotsGroup.setVisibility(View.GONE);
                availableSlotsLayout.setVisibility(View.GONE);
            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                availableSlotsGroup.removeAllViews();
                if (selectedDaySlots.has("times")) {
                    try {
                        slotsCard.setVisibility(View.VISIBLE);
                        slotDateText.setVisibility(View.VISIBLE);
                        availableSlotsGroup.setVisibility(View.VISIBLE);
                        availableSlotsLayout.setVisibility(View.VISIBLE);

                        JSONArray slotTimesJsonArray = selectedDaySlots.getJSONArray("times");
                        // Stays empty when no date is given, so each button's date tag is then the
                        // empty string.
                        String selectSlotDate = "";
                        if (date != null) {
                            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            selectSlotDate = sdf1.format(date.getTime());
                            slotDateText.setText(selectSlotDate);
                        }


                        for (int j = 0; j < slotTimesJsonArray.length(); j++) {
                            RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.item_radio_button_for_available_slots, null, false);
                            JSONObject timeSlot = slotTimesJsonArray.getJSONObject(j);
                            // The button id is the slot's "id", so getCheckedRadioButtonId returns
                            // that slot id and -1 still means nothing is checked.
                            radioButton.setId(Utils.getInteger(timeSlot, "id"));
                            radioButton.setTag(timeSlot);
                            // Each button holds two tags, the slot JSON under the default key and
                            // the formatted date under R.id.selected_date, read back on check and
                            // on continue.
                            radioButton.setTag(R.id.selected_date, selectSlotDate);
                            radioButton.setText(Utils.getString(timeSlot, "time") + " ( " + activity.getString(R.string.available_slots) + ": " + Utils.getString(timeSlot, "available") + " )");
                            availableSlotsGroup.addView(radioButton);
                        }

                        availableSlotsLayout.setFocusable(true);
                        availableSlotsLayout.requestFocus();
                    } catch (JSONException e) {
                        TraceUtils.logException(e);
                    }
                }
            }

            showContinueButton();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Loads a month's slot days: first into slotsByDay for day lookups, then into the calendar for
     * display. Both steps are skipped if the calendar is not yet bound.
     */
    public void setAvailableSlots(JSONArray availableSlots) {
        if (calendarCard != null) {
            setItems(availableSlots);
            calendarCard.setItems(availableSlots, 1);
            calendarCard.notifyChanges();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }

    /**
     * Clears every slot-related state and hides the slot card, so a new center or submit starts
     * from an empty calendar; selectedDay is left as is.
     */
    public void resetData() {
        if (slotsByDay != null)
            slotsByDay.clear();

        selectedSlot = null;
        selectedDate = null;

        calendarCard.setItems(null, 1);
        calendarCard.notifyChanges();

        slotsCard.setVisibility(View.GONE);
        slotDateText.setText("");
        slotDateText.setVisibility(View.GONE);
        availableSlotsGroup.setVisibility(View.GONE);
        availableSlotsLayout.setVisibility(View.GONE);

        availableSlotsGroup.removeAllViews();
    }

    /**
     * Rebuilds slotsByDay from the month's slot array, reusing the map if present; entries with an
     * empty "day" are skipped and a later entry with the same day key replaces an earlier one.
     */
    public void setItems(JSONArray itemList) {
        TraceUtils.logE(logTag, "setItems: " + itemList);
        if (slotsByDay != null) {
            slotsByDay.clear();
        } else {
            slotsByDay = new LinkedHashMap<>();
        }

        if (itemList != null) {
            try {
                for (int i = 0; i < itemList.length(); i++) {
                    JSONObject jsonObject = itemList.getJSONObject(i);
                    if (jsonObject != null) {
                        String slotDate = Utils.getString(jsonObject, "day");
                        if (!TextUtils.isEmpty(slotDate)) {
                            // Key is the text before the first slash; a value with no slash is
                            // used whole.
                            String[] split = slotDate.split("/");
                            if (split != null && split.length > 0) {
                                slotsByDay.put(split[0], jsonObject);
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
     * Returns the "code" of the chosen center, or an empty string if nothing valid is chosen or
     * the list is not loaded, since the resulting exception is logged and swallowed.
     */
    private String getSelectedTestCenterCode() {
        String testCenter = "";
        try {
            int selectedItemPosition = testCenterSpinner.getSelectedItemPosition();
            // Minus one skips the prompt row; e.g. spinner position 3 reads testCenters[2].
            JSONObject jsonObject = (JSONObject) testCenters.get(selectedItemPosition - 1);
            testCenter = Utils.getString(jsonObject, "code");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return testCenter;
    }

    /**
     * Shows the continue button and hides the fee panel, so fee details from an earlier booking
     * can't stay visible after a new day or slot is picked.
     */
    private void showContinueButton() {
        continueButton.setVisibility(View.VISIBLE);
        applicantInfoView.setVisibility(View.GONE);
    }

    /**
     * Click handler for the transparent overlay: the view's integer tag is the id of the spinner
     * to search.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int tag = (int) v.getTag();
                Spinner spinner = rootView.findViewById(tag);
                if (spinner != null) {
                    Object firstItem = spinner.getItemAtPosition(0);
                    if (firstItem != null) {
                        // Uses the spinner's first row as the search title and all its rows as the
                        // list; the pick comes back through selectedPosition. The adapter is cast
                        // to CustomSpinnerAdapter and a failed cast is logged.
                        activity.launchSearch(firstItem.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Receives the row picked in the search screen and applies it to the spinner; changing the
     * selection fires onItemSelected, which resets the slots.
     */
    @Override
    public void selectedPosition(Integer selectedPosition, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + selectedPosition);
        if (spinner != null) {
            spinner.setSelection(selectedPosition);
        }
    }
}
