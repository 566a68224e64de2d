/*
 * Builds a bus route search screen in which the user types an origin and a destination into two
 * autocomplete fields and picks a journey date. Each edit of at least two characters posts a place
 * lookup, and onFinish fills that field's dropdown and keeps the returned array so that a later
 * pick can be resolved to its JSON object. The date picker writes the chosen day into the date
 * field unless it lies in the past. The check button validates all three entries and hands the
 * selected objects and the date to the activity. A text snapshot taken when the view is built lets
 * back() ask for confirmation once anything has changed.
 */
package com.galbevel.gotservices.fragment.tsrtc;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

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

public class TSRTCBusRoutes extends Parent implements DatePickerDialog.OnDateSetListener {
    /**
     * Read from the fragment arguments in onCreateView and passed to the interaction listener and
     * to analytics; they stay null when no arguments were given.
     */
    private String deptTitle, serviceTitle;
    /**
     * Set in onAttach, so it is available to onCreateView and to every callback that runs after
     * it.
     */
    private TAppFolio activity;
    private OnFragmentInteractionListener interactionListener;
    private View rootView;
    private EditText journeyDateField;
    private AutoCompleteTextView fromPlaceView;
    private AutoCompleteTextView toPlaceView;
    /**
     * Last successful lookup result for each field, in the same order as the names shown in that
     * field's dropdown; each new successful response replaces it.
     */
    private JSONArray fromPlacesArray;
    private JSONArray toPlacesArray;
    /**
     * Object resolved from a dropdown pick; it stays null until a pick is made and is reset to
     * null whenever the field's text changes.
     */
    private JSONObject selectedFromPlace;
    private JSONObject selectedToPlace;
    /**
     * Text of the three fields as first built, compared against the current text by isDirty.
     */
    private String initialSnapshot = "";

    @Override
    public boolean back() {
        // When nothing has changed this returns false without showing any prompt.
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }

    /**
     * The watcher decides which field it serves by view id, and any id other than fromPlaceACTV is
     * treated as the destination field.
     */
    private void attachSearchWatcher(EditText autoCompleteTextView) {
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A dropdown pick replaces the text before the item click listener runs, so this
                // reset happens first and the pick then sets the selection again.
                if (autoCompleteTextView.getId() == R.id.fromPlaceACTV) {
                    selectedFromPlace = null;
                } else {
                    selectedToPlace = null;
                }
                // The trimmed text must be at least two characters long, so "H" sends nothing and
                // "Hy" sends a request; every later keystroke sends another one.
                if (autoCompleteTextView.getText().toString().trim().length() >= 2) {
                    // 120 requests "from" places, 121 requests "to" places
                    if (autoCompleteTextView.getId() == R.id.fromPlaceACTV) {
                        fetchPlaces(autoCompleteTextView.getText().toString().trim(), 120);
                    } else {
                        fetchPlaces(autoCompleteTextView.getText().toString().trim(), 121);
                    }
                }
            }
        });
    }

    /**
     * Posts a signed JSON lookup to the "domain" property URL without a progress dialog; actionNo
     * travels with the request and comes back in onFinish or onError on this fragment.
     */
    private void fetchPlaces(String name, int actionNo) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.disableProgress();
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "tsrtc");
        headers.setAttribute("Action", "1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("TSRTCBusRoutes", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject reqObj = new JSONObject();
        try {
            // tid and digitalId are both taken from the current time in milliseconds.
            reqObj.put("tid", "" + System.currentTimeMillis());
            reqObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            reqObj.put("channel", "ANDROID");
            reqObj.put("name", name);
            reqObj.put("digitalId", "" + System.currentTimeMillis());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postPara = reqObj.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), actionNo, url, postPara);
    }

    /**
     * The clicked place name is looked up in the last fetched array, and any exception is only
     * logged, which leaves no selection.
     */
    private void onFromPlaceSelected(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            if (fromPlacesArray != null) {
                // The names are rebuilt from the stored array, and the index of the clicked text
                // in that list selects the object; with duplicate names the first match wins.
                List<String> names = Utils.getStringListFromJson(fromPlacesArray, "placename");
                selectedFromPlace = fromPlacesArray.getJSONObject(names.indexOf(String.valueOf(fromPlaceView.getAdapter().getItem(position))));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Works like onFromPlaceSelected, using the destination array and field.
     */
    private void onToPlaceSelected(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            if (toPlacesArray != null) {
                List<String> names = Utils.getStringListFromJson(toPlacesArray, "placename");
                selectedToPlace = toPlacesArray.getJSONObject(names.indexOf(String.valueOf(toPlaceView.getAdapter().getItem(position))));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Fields are collected as origin, destination and then date, and Parent's getCurrentText turns
     * them into the compared text.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(fromPlaceView);
        viewList.add(toPlaceView);
        viewList.add(journeyDateField);
        return getCurrentText(viewList);
    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The comparison ignores case. When the text matches, the inherited isDirty flag
            // decides, and a search sets that flag to true.
            if (!initialSnapshot.equalsIgnoreCase(modifiedData)) {
                return true;
            } else return isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * A place counts as valid only when at least three characters are typed and an entry has been
     * picked from the dropdown. Editing the text after a pick clears selectedFromPlace or
     * selectedToPlace, so a new pick is needed.
     */
    public boolean isValidRouteEntry() {
        // Picking "Hy" from the dropdown still fails here, because the trimmed length must be at
        // least three.
        if (TextUtils.isEmpty(fromPlaceView.getText().toString().trim())||selectedFromPlace == null||fromPlaceView.getText().toString().trim().length() < 3) {
            fromPlaceView.setError(activity.getString(R.string.p_e_from_place));
            fromPlaceView.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(toPlaceView.getText().toString().trim())||selectedToPlace == null||toPlaceView.getText().toString().trim().length()<3) {
            toPlaceView.setError(activity.getString(R.string.p_e_to_place));
            toPlaceView.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(journeyDateField.getText().toString().trim())) {
            journeyDateField.setError(activity.getString(R.string.p_s_jouney_date));
            journeyDateField.requestFocus();
            return false;
        }
        return true;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the titles to the host each time the activity is created; the third argument is
        // false here and in onHiddenChanged.
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener,
        // or these casts throw ClassCastException.
        activity = (TAppFolio) context;
        this.interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden before any click is handled, including one that fails
            // validation.
            activity.hideOnlySoftKeyboard();
            switch (view.getId()) {
                case R.id.checkAvailabilityButton:
                    if (isValidRouteEntry()) {
                        // Marks the screen dirty so that returning here and pressing back prompts
                        // even when the fields are unchanged.
                        isDirty = true;
                        activity.launchTSRTCBusRoutesServiceList(serviceTitle, deptTitle, selectedFromPlace, selectedToPlace, journeyDateField.getText().toString());
                    }
                    break;
                case R.id.fromDateET:
                    // The picker opens on today's date, not on the date already in the field.
                    final Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog fromDate = new DatePickerDialog(activity, TSRTCBusRoutes.this, year, month, day);
                    fromDate.show();
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, before the early return, so a reused view also gets
        // it.
        String language = activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, language);
        // A cached view is returned as it is, so its text, listeners and snapshot are all kept.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_tsrtcbus_routes, container, false);
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        setHasOptionsMenu(true);

        TextView sectionTitle = (TextView) rootView.findViewById(R.id.sectionTitleTV);
        sectionTitle.setText(serviceTitle);

        TextView todayDateTV = (TextView) rootView.findViewById(R.id.todayDateTV);
        // This label uses the device locale with dd/MM/yyyy, while the journey field uses the US
        // locale with dd-MMM-yyyy.
        String date = (new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
        todayDateTV.setText(date);

        fromPlaceView = (AutoCompleteTextView) rootView.findViewById(R.id.fromPlaceACTV);
        toPlaceView = (AutoCompleteTextView) rootView.findViewById(R.id.toPlaceACTV);
        NestedScrollView slNestedScroll = (NestedScrollView) rootView.findViewById(R.id.mainScrollView);

        RecyclerView busRoutesRecyclerView = (RecyclerView) rootView.findViewById(R.id.busRoutesRecyclerView);
        // Nested scrolling is turned off on both the list and the scroll view.
        busRoutesRecyclerView.setNestedScrollingEnabled(false);
        slNestedScroll.setNestedScrollingEnabled(false);

        Button checkAvailabilityButton = (Button) rootView.findViewById(R.id.checkAvailabilityButton);
        checkAvailabilityButton.setOnClickListener(this);

        attachSearchWatcher(fromPlaceView);
        attachSearchWatcher(toPlaceView);
        // The dropdown filters only from three characters on, although lookups start at two.
        fromPlaceView.setThreshold(3);
        toPlaceView.setThreshold(3);
        fromPlaceView.setDropDownVerticalOffset(0);
        toPlaceView.setDropDownVerticalOffset(0);
        fromPlaceView.setOnItemClickListener((adapterView, v, i, l) -> {
            onFromPlaceSelected(adapterView, v, i, l);
        });
        toPlaceView.setOnItemClickListener((adapterView, v, i, l) -> {
            onToPlaceSelected(adapterView, v, i, l);
        });

        journeyDateField = (EditText) rootView.findViewById(R.id.fromDateET);
        journeyDateField.setOnClickListener(this);

        SimpleDateFormat dateFormatter2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String dateJourney = dateFormatter2.format(new Date());
        // The default date is set before the snapshot, so that default does not count as a change.
        journeyDateField.setText(dateJourney);

        // Must stay after every field is filled; taken earlier, the default date would make the
        // screen look dirty at once.
        initialSnapshot = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialSnapshot);
        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so one is added to get the d/M/yyyy text that is parsed
        // below.
        String fromDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        String todayDate = (new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()));
        SimpleDateFormat myFormatTodayDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat myFormatFromDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            // Parsing the formatted text of today removes the time of day, so both dates fall at
            // midnight and their difference is a whole number of days.
            Date date1 = myFormatTodayDate.parse(todayDate);
            Date date2 = myFormatFromDate.parse(fromDate);
            // The picked date is passed in the dd-MMM-yyyy form used by the journey field.
            printDifference(date2, date1, myFormatTodayDate.format(date2));
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String message, int actionNo) {
        super.onError(message, actionNo);
    }

    @Override
    public void onFinish(Object response, int actionNo) {
        // Only the two place lookup actions are handled; a null response or any other action does
        // nothing.
        switch (actionNo) {
            case 120:
            case 121:
                if (response != null) {
                    try {
                        JSONObject responseObj = new JSONObject(response.toString());
                        String resCode = responseObj.optString("resCode");
                        // "000" means success; any other code shows the server's resDesc text
                        // instead.
                        if ("000".equalsIgnoreCase(resCode)) {
                            final JSONArray placesArray = responseObj.optJSONArray("places");
                            // The adapter holds the "placename" values in array order, and the
                            // pick handlers rely on that order.
                            final List<String> placesList = Utils.getStringListFromJson(placesArray,"placename");

                            ArrayAdapter busRouteArrayAdapter = new ArrayAdapter<>(activity,R.layout.item_bus_route_search, placesList);
                            if(actionNo == 120) {
                                fromPlaceView.setAdapter(busRouteArrayAdapter);
                                fromPlacesArray = placesArray;
                            } else {
                                toPlaceView.setAdapter(busRouteArrayAdapter);
                                toPlacesArray = placesArray;
                            }
                        } else {
                            activity.showResDescMsg(responseObj, "resDesc");
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the titles are sent back to the host.
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Subtracts startDate from endDate in milliseconds and divides by one day with integer
     * division. Called with the picked date as start and today as end: today gives 0 and a future
     * date gives a negative value, and both are written to the field; yesterday gives 1 and shows
     * the past date message instead.
     */
    public void printDifference(Date startDate, Date endDate, String formattedDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = different / daysInMilli;
        if (elapsedDays <= 0) {
            journeyDateField.setText(formattedDate);
        } else {
            activity.showToast(activity, activity.getString(R.string.doj_should_not_be_in_past));
        }
    }
}
