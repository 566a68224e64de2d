/*
 * A fragment screen where the user picks a from-place and a to-place from server-backed
 * autocomplete, chooses a start and end time of day, and requests the bus routes between them.
 * Typing in either place field sends a place lookup (request id 120 or 121), and the
 * check-availability button validates the form and posts a route search (id 122). HTTPPostTask
 * reports back through onFinish with that id, which either fills the matching field's suggestion
 * adapter or shows the route list, a bus count and a title. The host activity is captured in
 * onAttach and then used by every other method, and the inflated view is cached and reused.
 */
package com.galbevel.gotservices.fragment.tsrtc;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.BusRouteListRecyclerViewAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSRTCBusRoutes1 extends Parent implements TimePickerDialog.OnTimeSetListener {

    /**
     * The host activity, cast in onAttach; it is told the screen title on creation and each time
     * the fragment is shown again.
     */
    private Parent.OnFragmentInteractionListener mListener;
    private String serviceTitle;
    private TAppFolio activity;
    /**
     * Cached so that a second onCreateView returns the same view, along with its text, adapters
     * and listeners.
     */
    private View rootView;
    private AutoCompleteTextView fromPlaceView, toPlaceView;
    /**
     * Both fields hold zero-padded "HH:mm" times, which are sent as timefrom and timeto.
     */
    private EditText journeyDateField, toDateField;
    private TextView busesFoundView, routeTitle;
    private RecyclerView routesRecyclerView;
    private LinearLayout routeListLayout;

    public TSRTCBusRoutes1() {

    }

    /**
     * Only afterTextChanged acts. Each edit that leaves two or more trimmed characters sends a new
     * lookup, so typing "Hyd" sends one request at "Hy" and another at "Hyd".
     */
    private void attachSearchWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editText.getText().toString().trim().length() >= 2) {
                    // The request id records which field asked, so onFinish can give the results
                    // to the correct adapter.
                    if (editText.getId() == R.id.fromPlaceACTV) {
                        fetchPlaces(editText.getText().toString().trim(), 120);
                    } else {
                        fetchPlaces(editText.getText().toString().trim(), 121);
                    }
                }
            }
        });
    }

    /**
     * Builds a signed JSON POST with Service "tsrtc" and Action "1" that carries the partial place
     * name. The given id comes back unchanged in onFinish or onError.
     */
    private void fetchPlaces(String place, int id) {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask volleyImpl = new HTTPPostTask(activity, this);
        volleyImpl.setSignatureEnable(true);
        // These lookups fire as the user types, so no progress dialog is shown for them, unlike
        // the route search.
        volleyImpl.disableProgress();
        Item headerMap = APIConstants.getReqHeaders(activity);
        headerMap.setAttribute("Service", "tsrtc");
        headerMap.setAttribute("Action", "1");
        headerMap.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        volleyImpl.setHeaders(headerMap);
        TraceUtils.logE("TSRTCBusRoutes", "Request Headers: " + headerMap);
        volleyImpl.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // A transaction id made from the current epoch milliseconds as a string.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("name", place);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String params = jsonObject.toString();
        volleyImpl.userRequest(activity.getString(R.string.please_wait), id, domain, params);
    }

    /**
     * Posts Action "16" with the raw text of all four inputs and shows a progress dialog. The
     * place names are sent untrimmed, though validation trims them. The reply arrives in onFinish
     * as id 122.
     */
    private void fetchBusRoutes() {
        String domain = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask volleyImpl = new HTTPPostTask(activity, this);
        volleyImpl.setSignatureEnable(true);
        Item headerMap = APIConstants.getReqHeaders(activity);
        headerMap.setAttribute("Service", "tsrtc");
        headerMap.setAttribute("Action", "16");
        headerMap.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        volleyImpl.setHeaders(headerMap);
        TraceUtils.logE("TSRTCBusRoutes", "Request Headers: " + headerMap);
        volleyImpl.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("from", fromPlaceView.getText().toString());
            jsonObject.put("to", toPlaceView.getText().toString());
            jsonObject.put("timefrom", journeyDateField.getText().toString());
            jsonObject.put("timeto", toDateField.getText().toString());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String params = jsonObject.toString();
        volleyImpl.userRequest(activity.getString(R.string.please_wait), 122, domain, params);
    }

    /**
     * Zero-pads both parts, so (9, 5) becomes "09:05" and (14, 30) stays "14:30". The fixed width
     * is what lets isValidRouteEntry compare the times as plain strings.
     */
    private void onFromTimeSet(TimePicker view, int hourOfDay, int minute) {
        String hourString = hourOfDay < 10 ? String.format(Locale.US, "0%d", hourOfDay) : String.valueOf(hourOfDay);
        String minuteString = minute < 10 ? String.format(Locale.US, "0%d", minute) : String.valueOf(minute);
        journeyDateField.setText(String.format("%s:%s", hourString, minuteString));
    }

    /**
     * Same padding as onFromTimeSet, written to the end-time field instead.
     */
    private void onToTimeSet(TimePicker view, int hourOfDay, int minute) {
        String hourString = hourOfDay < 10 ? String.format(Locale.US, "0%d", hourOfDay) : String.valueOf(hourOfDay);
        String minuteString = minute < 10 ? String.format(Locale.US, "0%d", minute) : String.valueOf(minute);
        toDateField.setText(String.format("%s:%s", hourString, minuteString));
    }

    /**
     * Left empty because each picker in onClick is built with its own lambda that routes to
     * onFromTimeSet or onToTimeSet.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }

    /**
     * Resets the vertical layout manager and swaps in a new adapter on every call. jsonArray is
     * null when the response has no "route" array. If the adapter constructor throws, the
     * exception is logged and the previous adapter stays in place.
     */
    private void showRoutes(JSONArray jsonArray) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        routesRecyclerView.setLayoutManager(linearLayoutManager);
        BusRouteListRecyclerViewAdapter lvAdapter = null;
        try {
            lvAdapter = new BusRouteListRecyclerViewAdapter(jsonArray, activity);
            routesRecyclerView.setAdapter(lvAdapter);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, which gets an error and focus.
     * Place names need at least three trimmed characters; the length test alone already rejects
     * empty text.
     */
    public boolean isValidRouteEntry() {
        if (TextUtils.isEmpty(fromPlaceView.getText().toString().trim()) || fromPlaceView.getText().toString().trim().length() < 3) {
            fromPlaceView.setError(activity.getString(R.string.p_e_from_place));
            fromPlaceView.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(toPlaceView.getText().toString().trim()) || toPlaceView.getText().toString().trim().length() < 3) {
            toPlaceView.setError(activity.getString(R.string.p_e_to_place));
            toPlaceView.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(journeyDateField.getText().toString().trim())) {
            journeyDateField.setError(activity.getString(R.string.p_s_from_time));
            journeyDateField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(toDateField.getText().toString().trim())) {
            toDateField.setError(activity.getString(R.string.p_s_to_time));
            toDateField.requestFocus();
            return false;
        } else if (journeyDateField.getText().toString().trim().compareTo(toDateField.getText().toString().trim()) >= 0) {
            activity.showToast(activity, R.string.from_time_should_less_than_to_time);
            return false;
        }
        return true;
    }

    /**
     * serviceTitle comes from the arguments in onCreateView and stays null if none were given.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListener.onFragmentInteraction(serviceTitle, null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host must be both a TAppFolio and an OnFragmentInteractionListener, or these casts throw
     * ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        mListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * The keyboard is hidden before any action. The time fields open pickers, and the button
     * starts a search only after validation passes. Any exception is logged and not rethrown.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            switch (view.getId()) {
                case R.id.fromDateET:
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    // The picker opens at the current time in 24-hour mode (true), so the hour
                    // arrives as 0–23 and pads straight to "HH".
                    TimePickerDialog fromTimePicker = new TimePickerDialog(activity, (timePicker, hour1, minute1) -> onFromTimeSet(timePicker, hour1, minute1), hour, minute, true);
                    fromTimePicker.show();
                    break;
                case R.id.toDateET:
                    calendar = Calendar.getInstance();
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    TimePickerDialog toTimePicker = new TimePickerDialog(activity, (timePicker, hour1, minute1) -> onToTimeSet(timePicker, hour1, minute1), hour, minute, true);
                    toTimePicker.show();
                    break;
                case R.id.checkAvailabilityButton:
                    if (isValidRouteEntry()) {
                        fetchBusRoutes();
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Runs on every call, even when the cached view is returned below, so the stored locale
        // choice is reapplied each time.
        String[] locales = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);
        // Inflate the layout for this fragment
        if (rootView != null) {
            // Returning early skips all setup below, so the arguments and the initial times are
            // not read again.
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_tsrtcbus_routes1, container, false);
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
        }
        setHasOptionsMenu(true);
        routeListLayout = rootView.findViewById(R.id.routeListLayout);
        routeTitle = rootView.findViewById(R.id.routeTitle);
        TextView serviceTV = rootView.findViewById(R.id.sectionTitleTV);
        serviceTV.setText(serviceTitle);
        TextView todayDateTV = rootView.findViewById(R.id.todayDateTV);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        todayDateTV.setText(currentDateandTime);
        fromPlaceView = rootView.findViewById(R.id.fromPlaceACTV);
        toPlaceView = rootView.findViewById(R.id.toPlaceACTV);
        NestedScrollView mainScrollView = rootView.findViewById(R.id.mainScrollView);
        routesRecyclerView = rootView.findViewById(R.id.busRoutesRecyclerView);
        // Nested scrolling is turned off on both the list and the outer NestedScrollView, so the
        // route list does not scroll on its own inside the page.
        routesRecyclerView.setNestedScrollingEnabled(false);
        mainScrollView.setNestedScrollingEnabled(false);
        rootView.findViewById(R.id.checkAvailabilityButton).setOnClickListener(this);
        attachSearchWatcher(fromPlaceView);
        attachSearchWatcher(toPlaceView);
        // The dropdown opens at three characters, although the watcher already fetches at two, so
        // the first results are loaded before the list appears.
        fromPlaceView.setThreshold(3);
        toPlaceView.setThreshold(3);
        fromPlaceView.setDropDownVerticalOffset(0);
        toPlaceView.setDropDownVerticalOffset(0);
        journeyDateField = rootView.findViewById(R.id.fromDateET);
        toDateField = rootView.findViewById(R.id.toDateET);
        busesFoundView = rootView.findViewById(R.id.busesFoundTV);

        journeyDateField.setOnClickListener(this);
        toDateField.setOnClickListener(this);

        // The Locale.US format keeps the digits ASCII for the string comparison. With an end of
        // "23:59", the default pair passes validation except during the minute 23:59 itself.
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        Date todayDate = new Date();
        String date = serverDateFormat.format(todayDate);
        journeyDateField.setText(date);
        toDateField.setText("23:59");
        return rootView;
    }

    /**
     * No screen-specific handling here; failures for all three request ids go to Parent.
     */
    @Override
    public void onError(String error, int id) {
        super.onError(error, id);
    }

    /**
     * Dispatches by request id, and a null response is ignored. On resCode "000", ids 120 and 121
     * turn each "placename" in "places" into the suggestion list of the field that asked. Id 122
     * shows the route list, the count and a "from to to" title. Other codes show resDesc, and a
     * failed route search also hides the list.
     */
    @Override
    public void onFinish(Object response, int id) {
        try {
            switch (id) {
                case 120:
                case 121:
                    if (response != null) {
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        String resCode = jsonResponse.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            List<String> placesList = Utils.getStringListFromJson(jsonResponse.optJSONArray("places"), "placename");
                            ArrayAdapter<String> placesAdapter = new ArrayAdapter<>(activity, R.layout.item_bus_route_search, placesList);
                            if (id == 120) {
                                fromPlaceView.setAdapter(placesAdapter);
                            } else {
                                toPlaceView.setAdapter(placesAdapter);
                            }
                        } else {
                            activity.showToast(activity, jsonResponse.optString("resDesc"));
                        }
                    }
                    break;
                case 122:
                    if (response != null) {
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        String resCode = jsonResponse.optString("resCode");
                        if ("000".equalsIgnoreCase(resCode)) {
                            routeListLayout.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jsonResponse.optJSONArray("route");
                            showRoutes(jsonArray);
                            // Shows 0 when the "route" array is missing, e.g. "0 buses found".
                            busesFoundView.setText(String.format(Locale.US, "%d %s", jsonArray == null ? 0 : jsonArray.length(), activity.getString(R.string.buses_found)));
                            routeTitle.setText(String.format("%s %s %s", fromPlaceView.getText().toString().trim(), activity.getString(R.string.to), toPlaceView.getText().toString().trim()));
                        } else {
                            activity.showResDescMsg(jsonResponse, "resDesc");
                            routeListLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Re-sends the title when the fragment is shown again after being hidden, since
     * onActivityCreated does not run at that point.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mListener.onFragmentInteraction(serviceTitle, null, false);
        }
    }
}
