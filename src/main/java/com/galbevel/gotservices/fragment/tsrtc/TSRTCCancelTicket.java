/*
 * Runs a bus-ticket cancellation screen as four server steps in order: booking search, passenger
 * lookup, refund quote and cancellation. Each step posts a JSON request with signing enabled, its
 * own Action header and its own request type, and onFinish uses that request type to pick how the
 * reply is handled and which part of the layout comes next. Fields carry state from one step to
 * the next: bookings and ticketInfo hold the chosen booking, passengers holds the passenger list,
 * and seatNos holds the seats quoted for refund, which the cancel step sends again. When the
 * arguments carry a trip JSON, the search step is skipped and its inputs are locked.
 */
package com.galbevel.gotservices.fragment.tsrtc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSRTCCancelTicket extends Parent {
    /**
     * Set in onAttach by casting the host context, so the host must be a TAppFolio or attaching
     * throws ClassCastException.
     */
    private TAppFolio activity;
    private View rootView;
    /**
     * Same context as activity, cast in onAttach, so the host must also implement
     * OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener interactionListener;
    /**
     * Parsed from the "tripJson" argument. It stays null when that argument is missing, empty or
     * not valid JSON, and the screen then starts at the search step.
     */
    private JSONObject tripDetails;
    private String serviceTitle, deptTitle;
    /**
     * LinkedHashMap keeps insertion order, so detail rows appear in the order the keys are put in
     * onCreateView. Keys are JSON field names and values are display labels.
     */
    private LinkedHashMap<String, String> ticketLabels = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String> refundLabels = new LinkedHashMap<String, String>();
    /**
     * Text snapshot of the two inputs, taken at the end of onCreateView and compared in isDirty.
     */
    private String initialData = "";
    private Button retrieveButton, ticketContinueButton, passengerContinueButton, cancelButton;
    private EditText mobileField, pnrField;
    private LinearLayout ticketDetailsLayout, passengerDetailsLayout, refundAmountLayout;
    private JSONArray passengers, bookings;
    /**
     * Comma-joined seats built by the passenger step and sent by both the refund and cancel
     * requests. A new search result resets it to empty.
     */
    String seatNos = "";
    /**
     * Chosen booking, taken either from findMatchingBooking or from tripDetails. The passenger,
     * refund and cancel requests read bookingId, uidNumber and the other booking fields from it.
     */
    private JSONObject ticketInfo;
    private View ticketDetailsView, passengerDetailsView, refundAmountView;
    /**
     * Loaded in onCreateView and placed in front of every refund amount.
     */
    String rupeeSymbol = "";

    /**
     * Returns the first booking whose mobileNo and bookingId equal the typed text, ignoring case,
     * so a typed "ab12" matches "AB12". The raw field text is compared without trimming. The
     * result is null when there are no bookings, when either field is empty, when nothing matches,
     * or when reading an entry throws.
     */
    private JSONObject findMatchingBooking() {
        if (bookings != null && bookings.length() > 0) {
            try {
                for (int i = 0; i < bookings.length(); i++) {
                    JSONObject eachBooking = bookings.getJSONObject(i);
                    String bookingId = pnrField.getText().toString();
                    String mobileNo = mobileField.getText().toString();
                    // If either field is empty, every pass skips, so the loop ends and null is
                    // returned.
                    if (TextUtils.isEmpty(bookingId) || TextUtils.isEmpty(mobileNo))
                        continue;
                    if (mobileNo.equalsIgnoreCase(Utils.getString(eachBooking, "mobileNo")) &&
                            bookingId.equalsIgnoreCase(Utils.getString(eachBooking, "bookingId"))
                    ) {
                        return eachBooking;
                    }
                }

            } catch (Exception e) {
                // An error while reading any entry ends the whole scan, and the method falls
                // through to return null.
                TraceUtils.logException(e);
            }
        }
        return null;
    }

    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Both this snapshot and initialData come from the same two fields in the same order, so the
     * two strings can be compared directly.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(mobileField);
        views.add(pnrField);
        return getCurrentText(views);
    }

    /**
     * Dirty means the current snapshot differs from initialData, or the inherited isDirty flag is
     * set, which a retrieve click does. An exception counts as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The comparison ignores case, so changing only the letter case of an input does not
            // count as a change.
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs interactionListener, so onAttach must have run first. Sends the titles to the host
        // with the flag false, then logs a screen view under serviceTitle.
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            // Hides the keyboard before any branch, so every press of these buttons closes it.
            // Exceptions in the branches are logged and the click does nothing more.
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.retriveButton) {
                if (validateInputs()) {
                    // Sets the inherited flag before the request goes out, so back asks for
                    // confirmation after any search, even if the fields later match initialData
                    // again.
                    isDirty = true;
                    requestBookingSearch();
                }
            } else if (id == R.id.ticketContinueButton) {
                // ticketInfo is null when the last search found no match, and then this button
                // does nothing.
                if (ticketInfo != null) {
                    requestPassengerInfo();
                }
            } else if (id == R.id.passengerContinueContinueButton) {
                // Collects the seat details of passengers whose "iscancelled" is "false", ignoring
                // case. They are joined by commas, as the gateway lists a ticket's seats, so seats
                // "5" and "6" become "5,6". A passenger with any other value, or no value, is left out.
                if (passengers != null) {
                    // Cleared before rebuilding, so pressing the button again does not add the
                    // same seats a second time.
                    seatNos = "";
                    for (int i = 0; i < passengers.length(); i++) {
                        JSONObject eachObj = passengers.getJSONObject(i);
                        if ("false".equalsIgnoreCase(Utils.getString(eachObj, "iscancelled"))) {
                            seatNos = TextUtils.isEmpty(seatNos) ? Utils.getString(eachObj, "seatDetails") : String.format("%s,%s", seatNos, Utils.getString(eachObj, "seatDetails"));
                        }
                    }
                    // Called even when no passenger qualifies, and then the refund request carries
                    // an empty seat list.
                    requestRefundAmount(seatNos);
                }
            } else if (id == R.id.cancelButton) {
                // Sends whatever the last passenger step built, which is an empty string if that
                // step has not run since the last search result.
                requestCancelTicket(seatNos);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is set on every call, before the cached view is returned, so the stored
        // language index is applied even when the view is reused.
        String[] langLocale = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langLocale[APIDao.getInstance(activity).getLocaleIndex()]);
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_tsrtc_cancel_ticket, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            serviceTitle = bundle.getString("serviceTitle", "");
            // Read without a default, unlike serviceTitle, so deptTitle can be null when the
            // argument is missing.
            deptTitle = getArguments().getString("deptTitle");
            String tripJson = getArguments().getString("tripJson");
            // Parses only a non-empty string. A parse failure is logged and leaves tripDetails
            // null.
            if (!TextUtils.isEmpty(tripJson)) {
                try {
                    tripDetails = new JSONObject(tripJson);
                } catch (JSONException e) {
                    TraceUtils.logException(e);
                }
            }
        }
        rupeeSymbol = activity.getString(R.string.rupee_symbol);

        setHasOptionsMenu(true);
        ticketDetailsView = rootView.findViewById(R.id.ticketDetailsView);
        passengerDetailsView = rootView.findViewById(R.id.passengerDetailsView);
        refundAmountView = rootView.findViewById(R.id.refundAmountView);
        ticketDetailsLayout = rootView.findViewById(R.id.llTicketDetails);
        passengerDetailsLayout = rootView.findViewById(R.id.llPassengerDetails);
        refundAmountLayout = rootView.findViewById(R.id.llRefundAmountDetails);

        mobileField = rootView.findViewById(R.id.etMobileNumber);
        pnrField = rootView.findViewById(R.id.etPnrNumber);
        retrieveButton = rootView.findViewById(R.id.retriveButton);
        passengerContinueButton = rootView.findViewById(R.id.passengerContinueContinueButton);
        ticketContinueButton = rootView.findViewById(R.id.ticketContinueButton);
        cancelButton = rootView.findViewById(R.id.cancelButton);

        retrieveButton.setOnClickListener(this);
        passengerContinueButton.setOnClickListener(this);
        ticketContinueButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Keys must match the field names in a booking object, and their order here sets the row
        // order in showTicketDetails.
        ticketLabels.put("bookingId", activity.getString(R.string.ticket_number));
        ticketLabels.put("serviceNo", activity.getString(R.string.service_code));
        ticketLabels.put("boardingPoint", activity.getString(R.string.boarding_point));
        ticketLabels.put("destination", activity.getString(R.string.destination));
        ticketLabels.put("adults", activity.getString(R.string.adults));
        ticketLabels.put("childs", activity.getString(R.string.children));
        ticketLabels.put("seatNos", activity.getString(R.string.seat_nos));
        // Keys must match the field names in the refund reply. The total comes last, so it is
        // shown last.
        refundLabels.put("refundPrice", activity.getString(R.string.base_fare));
        refundLabels.put("refundTollFee", activity.getString(R.string.toll_fee));
        refundLabels.put("refundLevyFare", activity.getString(R.string.service_fee));
        refundLabels.put("refundTotalAmount", activity.getString(R.string.total_refund));

        // Prefilled mode: the inputs and the retrieve button are disabled and ticketInfo comes
        // from the trip, so the first action left to the user is the ticket continue button.
        if (tripDetails != null) {
            mobileField.setEnabled(false);
            pnrField.setEnabled(false);
            retrieveButton.setEnabled(false);
            mobileField.setText(Utils.getString(tripDetails, "mobileNo"));
            pnrField.setText(Utils.getString(tripDetails, "bookingId"));
            this.ticketInfo = tripDetails;
            ticketDetailsView.setVisibility(View.VISIBLE);
            showTicketDetails(ticketInfo);
        }
        // Taken after any prefill, so prefilled text alone does not count as a change.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return rootView;
    }

    /**
     * Refund quote step: Action 11 with request type 4, which onFinish handles in case 4. The
     * mobileNo sent is the user's stored number, while bookingid and uidNumber come from
     * ticketInfo. If a put fails, the error is logged and the object built so far is still posted.
     */
    private void requestRefundAmount(String seatNos) {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "tsrtc");
        reqHeaders.setAttribute("Action", "11");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(reqHeaders);
        TraceUtils.logE("TSRTC Bus Routes", "Request Headers: " + reqHeaders);

        task.setContentType("application/json");
        JSONObject busTicketRequestDetails = new JSONObject();
        try {
            // tid and digitalId come from two separate clock reads, so they can differ by a
            // millisecond.
            busTicketRequestDetails.put("tid", "" + System.currentTimeMillis());
            busTicketRequestDetails.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            busTicketRequestDetails.put("digitalId", System.currentTimeMillis() + "");
            busTicketRequestDetails.put("channel", "ANDROID");
            busTicketRequestDetails.put("bookingid", Utils.getString(ticketInfo, "bookingId"));
            busTicketRequestDetails.put("seatNos", seatNos);
            busTicketRequestDetails.put("uidNumber", Utils.getString(ticketInfo, "uidNumber"));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String postData = busTicketRequestDetails.toString();

        task.userRequest(activity.getString(R.string.please_wait), 4, domain, postData);
    }

    /**
     * Search step: Action 14 with request type 1. The body carries the user's stored mobile number
     * and no booking id. Choosing a booking by the typed mobile and PNR happens only locally, in
     * findMatchingBooking. The key here is spelled "DigitalId", while the refund and cancel bodies
     * use "digitalId"; each action keeps its own spelling.
     */
    private void requestBookingSearch() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "tsrtc");
        reqHeaders.setAttribute("Action", "14");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(reqHeaders);
        TraceUtils.logE("TSRTC Bus Routes", "Request Headers: " + reqHeaders);

        task.setContentType("application/json");
        JSONObject busRoutesRequestDetails = new JSONObject();
        try {
            busRoutesRequestDetails.put("tid", "" + System.currentTimeMillis());
            busRoutesRequestDetails.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            busRoutesRequestDetails.put("channel", "ANDROID");
            busRoutesRequestDetails.put("DigitalId", System.currentTimeMillis() + "");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = busRoutesRequestDetails.toString();

        task.userRequest(activity.getString(R.string.please_wait), 1, domain, postData);
    }

    /**
     * Passenger step: Action 15 with request type 2, and it sends bookingid from ticketInfo.
     * onClick calls it only when ticketInfo is non-null.
     */
    private void requestPassengerInfo() {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "tsrtc");
        reqHeaders.setAttribute("Action", "15");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(reqHeaders);
        TraceUtils.logE("TSRTC Bus Routes", "Request Headers: " + reqHeaders);

        task.setContentType("application/json");
        JSONObject busRoutesRequestDetails = new JSONObject();
        try {
            busRoutesRequestDetails.put("tid", "" + System.currentTimeMillis());
            busRoutesRequestDetails.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            busRoutesRequestDetails.put("channel", "ANDROID");
            busRoutesRequestDetails.put("DigitalId", System.currentTimeMillis() + "");
            busRoutesRequestDetails.put("bookingid", Utils.getString(ticketInfo, "bookingId"));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = busRoutesRequestDetails.toString();

        task.userRequest(activity.getString(R.string.please_wait), 2, domain, postData);
    }

    /**
     * Checks in this order: mobile empty, mobile not valid according to Utils.isMobileNumberValid,
     * then PNR empty. It stops at the first failure, marks that field with an error, focuses it
     * and returns false. Each value is trimmed before checking.
     */
    private boolean validateInputs() {
        try {
            if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
                mobileField.setError(activity.getString(R.string.p_e_mobile_number));
                mobileField.requestFocus();
                return false;
            } else if (!Utils.isMobileNumberValid(mobileField.getText().toString().trim())) {
                mobileField.setError(activity.getString(R.string.p_e_valid_mobile_number));
                mobileField.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(pnrField.getText().toString().trim())) {
                pnrField.setError(activity.getString(R.string.p_e_ticket_pnr_number));
                pnrField.requestFocus();
                return false;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return true;
    }

    @Override
    public void onError(String result, int requestType) {
        // Passes every error straight to Parent, with nothing specific to any step here.
        super.onError(result, requestType);
    }

    @Override
    public void onFinish(Object result, int requestType) {
        switch (requestType) {
            case 1: // bookings
                try {
                    if (result == null) {
                        return;
                    }
                    JSONObject jsonResult = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonResult.optString("resCode"))) {
                        if (jsonResult.has("bookingdetails")) {
                            // When the reply has no "bookingdetails" key, bookings keeps its
                            // earlier value and the match runs against that.
                            bookings = jsonResult.optJSONArray("bookingdetails");
                        }
                        ticketInfo = findMatchingBooking();
                        // A new search result starts the later steps over: seats are cleared, both
                        // continue buttons hidden by later steps are shown again, and the
                        // passenger and refund sections are hidden.
                        seatNos = "";
                        ticketContinueButton.setVisibility(View.VISIBLE);
                        passengerContinueButton.setVisibility(View.VISIBLE);
                        passengerDetailsView.setVisibility(View.GONE);
                        refundAmountView.setVisibility(View.GONE);
                        if (ticketInfo != null) {
                            ticketDetailsView.setVisibility(View.VISIBLE);
                            showTicketDetails(ticketInfo);
                        } else {
                            // Shown both when the search succeeds with no bookings and when no
                            // booking matches the typed mobile and PNR.
                            activity.showResDescMsg(activity.getString(R.string.no_data_available), false);
                        }
                    } else {
                        activity.showResDescMsg(jsonResult, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            case 2: // Passengers
                try {
                    if (result == null) {
                        return;
                    }
                    JSONObject jsonResult = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonResult.optString("resCode"))) {
                        // The passenger section opens only if the key is present. A success reply
                        // without it changes nothing on screen.
                        if (jsonResult.has("passengerInfo")) {
                            ticketContinueButton.setVisibility(View.GONE);
                            passengerDetailsView.setVisibility(View.VISIBLE);
                            passengers = jsonResult.optJSONArray("passengerInfo");
                            showPassengers(passengers);
                        }
                    } else {
                        activity.showResDescMsg(jsonResult, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            case 3: // Ticket cancel
                try {
                    if (result == null) {
                        return;
                    }
                    JSONObject jsonResult = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonResult.optString("resCode"))) {
                        // The whole success reply goes to the activity's cancel popup. No screen
                        // state here is reset afterwards.
                        activity.launchBusTicketCancelPopup(jsonResult);
                    } else {
                        activity.showResDescMsg(jsonResult, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            case 4: // refund amount
                try {
                    if (result == null) {
                        return;
                    }
                    JSONObject jsonResult = new JSONObject(result.toString());
                    if ("000".equalsIgnoreCase(jsonResult.optString("resCode"))) {
                        // Hiding this button means the refund quote is requested once for each
                        // passenger listing. A new search result shows the button again.
                        passengerContinueButton.setVisibility(View.GONE);
                        refundAmountView.setVisibility(View.VISIBLE);
                        showRefundAmount(jsonResult);
                    } else {
                        activity.showResDescMsg(jsonResult, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
        }
    }

    /**
     * Clears the list, then adds one row for each passenger. Cancelled passengers are listed too,
     * even though the seat collection in onClick leaves them out. The key "categroyCode" is read
     * exactly as spelled.
     */
    private void showPassengers(JSONArray passengers) {
        try {
            passengerDetailsLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (int i = 0; i < passengers.length(); i++) {
                View itemView = inflater.inflate(R.layout.item_passenger_detail_header_value_vertical, null, false);
                View headerRowLayout = itemView.findViewById(R.id.headerRowLayout);
                View rowValuesLayout = itemView.findViewById(R.id.rowValuesLayout);
                // Only the first row keeps its column header, so the rows read as a single table.
                if (i > 0) {
                    headerRowLayout.setVisibility(View.GONE);
                }
                TextView sNo = (TextView) rowValuesLayout.findViewById(R.id.row1SnoValue);
                TextView name = (TextView) rowValuesLayout.findViewById(R.id.row1NameValue);
                TextView category = (TextView) rowValuesLayout.findViewById(R.id.row1CategoryValue);
                TextView seatNo = (TextView) rowValuesLayout.findViewById(R.id.row1SeatValue);
                JSONObject eachObj = passengers.getJSONObject(i);
                // Serial numbers start at 1. Locale.US keeps the digits in Western form whatever
                // locale was set.
                sNo.setText(String.format(Locale.US, "%d", i + 1));
                name.setText(Utils.getString(eachObj, "name"));
                category.setText(Utils.getString(eachObj, "categroyCode"));
                seatNo.setText(Utils.getString(eachObj, "seatDetails"));
                passengerDetailsLayout.addView(itemView);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Adds one row for each refundLabels entry, in insertion order. Each value is the rupee
     * symbol, a space and the reply field, so a refundTotalAmount of 250 shows as the symbol
     * followed by " 250". A missing field gives the symbol and a space with nothing after them.
     */
    private void showRefundAmount(JSONObject jsonInfo) {
        refundAmountLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Map.Entry<String, String> entry : refundLabels.entrySet()) {
            String key = entry.getKey();
            View itemView = inflater.inflate(R.layout.item_key_value, null, false);
            TextView labelView = (TextView) itemView.findViewById(R.id.label);
            TextView valueView = (TextView) itemView.findViewById(R.id.labelvalue);
            labelView.setText(refundLabels.get(key));
            String value = String.format("%s %s", rupeeSymbol, jsonInfo.optString(key));
            valueView.setText(value);
            refundAmountLayout.addView(itemView);
        }
    }

    /**
     * Same row pattern as the refund list but without a currency prefix. optString gives an empty
     * string for a missing key, so that row shows a blank value.
     */
    private void showTicketDetails(JSONObject jsonInfo) {
        ticketDetailsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Map.Entry<String, String> entry : ticketLabels.entrySet()) {
            String key = entry.getKey();
            View itemView = inflater.inflate(R.layout.item_key_value, null, false);
            TextView labelView = (TextView) itemView.findViewById(R.id.label);
            TextView valueView = (TextView) itemView.findViewById(R.id.labelvalue);
            labelView.setText(ticketLabels.get(key));
            valueView.setText(jsonInfo.optString(key));
            ticketDetailsLayout.addView(itemView);
        }
    }

    /**
     * Cancel step: Action 12 with request type 3, which onFinish handles in case 3. Most values
     * come from ticketInfo, converted to the numeric types through the Utils getters. seatNos is
     * the list built by the passenger step.
     */
    private void requestCancelTicket(String seatNos) {
        final String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", "tsrtc");
        reqHeaders.setAttribute("Action", "12");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(reqHeaders);
        TraceUtils.logE("TSRTC Bus Routes", "Request Headers: " + reqHeaders);

        task.setContentType("application/json");
        JSONObject busTicketRequestDetails = new JSONObject();
        try {
            busTicketRequestDetails.put("tid", "" + System.currentTimeMillis());
            busTicketRequestDetails.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            busTicketRequestDetails.put("digitalId", System.currentTimeMillis() + "");
            busTicketRequestDetails.put("channel", "ANDROID");
            busTicketRequestDetails.put("bookingid", Utils.getString(ticketInfo, "bookingId"));
            busTicketRequestDetails.put("seatNos", seatNos);
            busTicketRequestDetails.put("uidNumber", Utils.getString(ticketInfo, "uidNumber"));
            busTicketRequestDetails.put("serviceNo", Utils.getInteger(ticketInfo, "serviceNo"));
            // Replaces the "T" separator with a space, parses the result as yyyy-MM-dd plus a
            // time, and writes it as dd-MMM-yyyy with an English month abbreviation. A value that
            // does not parse throws here, so journeyDateStr and every later field are left out of
            // the posted body.
            busTicketRequestDetails.put("journeyDateStr", new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(Utils.getString(ticketInfo, "journeyDate").replace("T", " "))));
            busTicketRequestDetails.put("passengerPhoneno", Utils.getString(ticketInfo, "mobileNo"));
            busTicketRequestDetails.put("passengeremail", Utils.getString(ticketInfo, "email"));
            busTicketRequestDetails.put("serviceName", Utils.getString(ticketInfo, "serviceName"));
            busTicketRequestDetails.put("startPlaceId", Utils.getInteger(ticketInfo, "startPlaceId"));
            busTicketRequestDetails.put("endPlaceId", Utils.getInteger(ticketInfo, "endPlaceId"));
            busTicketRequestDetails.put("serviceId", Utils.getLong(ticketInfo, "serviceId"));
            busTicketRequestDetails.put("totalAmount", Utils.getDouble(ticketInfo, "totalAmount"));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String postData = busTicketRequestDetails.toString();
        task.userRequest(activity.getString(R.string.please_wait), 3, domain, postData);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }
}
