/*
 * Lists the bus services between two places on one date, loads the seat layout of the service
 * tapped, collects a passenger row for each seat picked and books them. Every request is built by
 * request() and sent through send() with a requestId: 1 for services, 2 for the seat layout and 3
 * for booking. onFinish switches on that id to fill the services list, fill the seat grid or open
 * the confirm screen. selectedService, selectedSeats and the rows in passengersLayout are the
 * state that the tap handlers fill and the booking reads. Picking another service clears the seats
 * and rows before its layout is asked for.
 */
package com.galbevel.gotservices.fragment.tsrtc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.TSRTCBusRouteServicesAdapter;
import com.galbevel.gotservices.adapter.TSRTCSeatSelectionAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.BookInfo;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.TSRTCTicketHelpInfoDialog;
import com.galbevel.gotservices.dto.BusSeat;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bus services between the two places of TSRTCBusRoutes on the journey date; a service's seat layout, a
 * passenger for each seat picked, and the booking of those seats, which TSRTCConfirmBookInfo shows for payment.
 * (Missing from the first commit: written from TAppFolio.launchTSRTCBusRoutesServiceList, the two adapters,
 * BookInfo, BusSeat and TSRTCConfirmBookInfo.)
 */
public class TSRTCBusRouteServices extends Parent implements TSRTCSeatSelectionAdapter.OnSeatSelected {
    /**
     * Span count of the seat grid; this code sets no span lookup, so every seat takes one cell and
     * 0-based position 7 lands in the second row, third column.
     */
    private static final int SEAT_COLUMNS = 5;
    private TAppFolio activity;
    private OnFragmentInteractionListener interactionListener;
    private View rootView;
    private String serviceTitle, deptTitle, journeyDate;
    /**
     * fromPlace and toPlace come from the arguments and supply "placename" for display and
     * "placeid" for requests; selectedService stays null until a service row is tapped.
     */
    private JSONObject fromPlace, toPlace, selectedService;
    private TSRTCBusRouteServicesAdapter servicesAdapter;
    private TSRTCSeatSelectionAdapter seatsAdapter;
    private View seatSelectionView;
    private LinearLayout passengersLayout;
    /**
     * Replaced wholesale on each onSeatSelected and emptied when another service is picked;
     * readPassengers and showBooking both read it.
     */
    private ArrayList<JSONObject> selectedSeats = new ArrayList<>();

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener, or
        // these casts throw ClassCastException.
        activity = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pushes the department and service titles to the host; onHiddenChanged repeats this when
        // the fragment is shown again.
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is the lang_locale entry at the stored index, and it is applied before the
        // cached-view check, so a reused view still gets it.
        String language = activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, language);
        // A kept rootView is returned as is, so the arguments are read, the adapters built and
        // fetchServices called only once per fragment instance.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_tsrtc_bus_route_services, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                serviceTitle = bundle.getString("serviceTitle");
                deptTitle = bundle.getString("deptTitle");
                journeyDate = bundle.getString("journeyDate");
                // A missing place falls back to an empty object; a string that is not valid JSON
                // throws, is logged, and leaves this place and any later one null.
                fromPlace = new JSONObject(bundle.getString("fromPlace", "{}"));
                toPlace = new JSONObject(bundle.getString("toPlace", "{}"));
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        setHasOptionsMenu(true);

        ((TextView) rootView.findViewById(R.id.sectionTitleTV)).setText(serviceTitle);
        ((TextView) rootView.findViewById(R.id.routeTitle)).setText(String.format("%s %s %s, %s", Utils.getString(fromPlace, "placename"),
                activity.getString(R.string.to), Utils.getString(toPlace, "placename"), journeyDate));

        RecyclerView servicesRecyclerView = rootView.findViewById(R.id.servicesRecyclerView);
        servicesRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        servicesAdapter = new TSRTCBusRouteServicesAdapter(activity);
        // onServiceClicked reads the row's index from the clicked view's tag.
        servicesAdapter.setOnclickListner(this::onServiceClicked);
        servicesRecyclerView.setAdapter(servicesAdapter);

        RecyclerView seatsRecyclerView = rootView.findViewById(R.id.seatsRecyclerView);
        seatsRecyclerView.setLayoutManager(new GridLayoutManager(activity, SEAT_COLUMNS));
        seatsAdapter = new TSRTCSeatSelectionAdapter(activity);
        // This fragment receives every pick and release of a seat through onSeatSelected.
        seatsAdapter.setOnSelectedListener(this);
        seatsRecyclerView.setAdapter(seatsAdapter);

        seatSelectionView = rootView.findViewById(R.id.seatSelectionView);
        passengersLayout = rootView.findViewById(R.id.passengersLayout);
        rootView.findViewById(R.id.refundPolicyTV).setOnClickListener(this);
        rootView.findViewById(R.id.bookButton).setOnClickListener(this);

        // First request of the screen; its answer fills the services list under requestId 1.
        fetchServices();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden before either action, so an open passenger field does not
            // cover a dialog or the next screen.
            activity.hideOnlySoftKeyboard();
            int id = view.getId();
            if (id == R.id.refundPolicyTV) {
                TSRTCTicketHelpInfoDialog.newInstance(activity).show();
            } else if (id == R.id.bookButton) {
                JSONArray passengers = readPassengers();
                // null means a check failed and the user has already been shown why, so no booking
                // request is sent.
                if (passengers != null) {
                    bookSeats(passengers);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; the tap has no further effect.
            TraceUtils.logException(e);
        }
    }

    /** A service of the list: its seat layout is fetched, and the seats picked so far are dropped. */
    private void onServiceClicked(View view) {
        try {
            // The tag is cast to Integer as an index into the services array; an out-of-range
            // index throws JSONException, which is logged below.
            selectedService = servicesAdapter.getItems().getJSONObject((Integer) view.getTag());
            selectedSeats.clear();
            // Seats and passenger rows belong to the previous service, so they are dropped before
            // the new layout is requested.
            passengersLayout.removeAllViews();
            JSONObject reqObj = request();
            reqObj.put("serviceId", Utils.getString(selectedService, "serviceid"));
            // Action "3" under requestId 2; the answer fills the seat grid.
            send("3", 2, reqObj);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /** A passenger's row for each seat picked, in the order picked; a seat let go drops its row. */
    @Override
    public void onSeatSelected(ArrayList<JSONObject> seats, int count, String lastSelectedSeatNumber, boolean isBooked) {
        // Copied, so later changes to the adapter's own list leave this one unchanged.
        selectedSeats = new ArrayList<>(seats);
        // isBooked true adds a row for lastSelectedSeatNumber and false removes it; picking 12
        // then 5 gives rows 12 and 5, and releasing 12 leaves only 5.
        if (isBooked) {
            View row = LayoutInflater.from(activity).inflate(R.layout.item_tsrtc_passenger, passengersLayout, false);
            // The seat number is the row's tag: readPassengers sends it as seatNo and the release
            // branch finds the row by it.
            row.setTag(lastSelectedSeatNumber);
            ((TextView) row.findViewById(R.id.seatNoTV)).setText(String.format("%s: %s", activity.getString(R.string.seats), lastSelectedSeatNumber));
            passengersLayout.addView(row);
        } else {
            View row = passengersLayout.findViewWithTag(lastSelectedSeatNumber);
            // When no row carries that seat number, nothing is removed.
            if (row != null) {
                passengersLayout.removeView(row);
            }
        }
    }

    /** The passengers' name, age and gender, one for each seat; null (and the field marked) while one is missing. */
    private JSONArray readPassengers() throws JSONException {
        // The check is on selectedSeats; the loop below walks the rows, one for each seat picked.
        if (selectedSeats.isEmpty()) {
            activity.showToast(activity, R.string.p_s_seat);
            return null;
        }
        JSONArray passengers = new JSONArray();
        // Rows are read in layout order, which is pick order; the first row with a name or age
        // that is blank after trimming is marked, focused and ends the read, so only one field is
        // flagged at a time.
        for (int i = 0; i < passengersLayout.getChildCount(); i++) {
            View row = passengersLayout.getChildAt(i);
            EditText nameField = row.findViewById(R.id.etPassengerName);
            EditText ageField = row.findViewById(R.id.etPassengerAge);
            RadioGroup genderGroup = row.findViewById(R.id.genderRG);
            if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
                nameField.setError(activity.getString(R.string.p_e_name));
                nameField.requestFocus();
                return null;
            } else if (TextUtils.isEmpty(ageField.getText().toString().trim())) {
                ageField.setError(activity.getString(R.string.p_e_age));
                ageField.requestFocus();
                return null;
            }
            JSONObject passenger = new JSONObject();
            passenger.put("seatNo", row.getTag());
            passenger.put("name", nameField.getText().toString().trim());
            // Age is sent as the trimmed text, not parsed as a number.
            passenger.put("age", ageField.getText().toString().trim());
            // 24 male, 25 female: the codes that TSRTCConfirmBookInfo reads back
            passenger.put("genderCode", genderGroup.getCheckedRadioButtonId() == R.id.rbFemale ? "25" : "24");
            passengers.put(passenger);
        }
        return passengers;
    }

    private void fetchServices() {
        try {
            // Action "2" under requestId 1; the body holds only the common fields of request().
            send("2", 1, request());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * selectedService is the service whose layout the seats came from, since picking another
     * service empties the seats.
     */
    private void bookSeats(JSONArray passengers) throws JSONException {
        JSONObject reqObj = request();
        reqObj.put("serviceId", Utils.getString(selectedService, "serviceid"));
        reqObj.put("passengers", passengers);
        send("4", 3, reqObj);
    }

    /** The fields of every request of this screen: the places and the journey date. */
    private JSONObject request() throws JSONException {
        JSONObject reqObj = new JSONObject();
        // tid and DigitalId each take the clock in milliseconds as a string; they are two separate
        // reads, so they can differ.
        reqObj.put("tid", "" + System.currentTimeMillis());
        // apiDao is the inherited accessor; "" is passed as the default when no number is stored.
        reqObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
        reqObj.put("channel", "ANDROID");
        reqObj.put("DigitalId", "" + System.currentTimeMillis());
        reqObj.put("fromPlaceId", Utils.getString(fromPlace, "placeid"));
        reqObj.put("toPlaceId", Utils.getString(toPlace, "placeid"));
        reqObj.put("journeyDate", journeyDate);
        return reqObj;
    }

    private void send(String action, int requestId, JSONObject reqObj) {
        // All three actions go to the same "domain" URL and are told apart only by the Service
        // "tsrtc" and Action headers.
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "tsrtc");
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        // The requestId comes back with the answer in onFinish, which is how the switch below
        // tells the three actions apart.
        httpPostTask.userRequest(activity.getString(R.string.please_wait), requestId, url, reqObj.toString());
    }

    @Override
    public void onFinish(Object response, int requestId) {
        // A null answer is dropped without a message.
        if (response == null) {
            return;
        }
        try {
            JSONObject responseObj = new JSONObject(response.toString());
            // Any resCode other than "000", including a missing one, which optString reads as "",
            // shows resDesc and stops here.
            if (!"000".equalsIgnoreCase(responseObj.optString("resCode"))) {
                activity.showResDescMsg(responseObj, "resDesc");
                return;
            }
            switch (requestId) {
                case 1: // services
                    // optJSONArray gives null when "services" is absent, and that null is passed
                    // to the adapter as is.
                    servicesAdapter.setItems(responseObj.optJSONArray("services"));
                    servicesAdapter.notifyDataSetChanged();
                    break;
                case 2: // seat layout
                    // Seats are keyed by sequenceNumber for the adapter to place; a seat without
                    // one gets key 0, and a repeated number keeps the later seat.
                    Map<Integer, JSONObject> seatMap = new HashMap<>();
                    JSONArray seats = responseObj.optJSONArray("seats");
                    for (int i = 0; seats != null && i < seats.length(); i++) {
                        JSONObject seat = seats.getJSONObject(i);
                        seatMap.put(seat.optInt("sequenceNumber"), seat);
                    }
                    // seatCount and maxSeats are passed as read, 0 when absent.
                    seatsAdapter.setItems(seatMap, responseObj.optInt("seatCount"));
                    seatsAdapter.setMaximumAllowed(responseObj.optInt("maxSeats"));
                    seatsAdapter.notifyDataSetChanged();
                    // The seat section is shown only once a layout has arrived.
                    seatSelectionView.setVisibility(View.VISIBLE);
                    break;
                case 3: // booking
                    showBooking(responseObj);
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void showBooking(JSONObject booking) {
        // Seats come from selectedSeats, in the adapter's order, not from the booking answer; the
        // answer is kept whole as a string in BookInfo.
        ArrayList<BusSeat> busSeats = new ArrayList<>();
        for (JSONObject seat : selectedSeats) {
            busSeats.add(BusSeat.parse(seat));
        }
        BookInfo bookInfo = new BookInfo();
        bookInfo.setFromPlace(Utils.getString(fromPlace, "placename"));
        bookInfo.setToPlace(Utils.getString(toPlace, "placename"));
        bookInfo.setDateOfJourney(journeyDate);
        bookInfo.setSelectedService(Utils.getString(selectedService, "serviceid"));
        bookInfo.setTotalSelectedSeats(busSeats);
        bookInfo.setSavedBookInfo(booking.toString());

        TSRTCConfirmBookInfo confirmBookInfo = new TSRTCConfirmBookInfo();
        Bundle bundle = new Bundle();
        bundle.putString("serviceTitle", serviceTitle);
        bundle.putString("deptTitle", deptTitle);
        bundle.putSerializable("bookInfo", bookInfo);
        confirmBookInfo.setArguments(bundle);
        // The confirm screen gets the same titles, so the host's title bar stays unchanged.
        activity.replaceFragment(confirmBookInfo, "tsrtcConfirmBookInfo");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on being shown again; hiding sends nothing.
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }
}
