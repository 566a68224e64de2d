/*
 * Drives a slot-booking screen: the user picks a date, then an hour from a two-column grid, then a
 * minute slot within that hour, and can step between hours with left and right arrows. Slot data
 * is a JSON object whose "time_slots_hour" array is parsed in onCreateView and again in onFinish
 * for request code 100. loadHours splits that array into an ordered list of hour labels and a map
 * from each label to its minute array. Hour taps and arrow presses go through selectHour, which
 * swaps in that hour's minute list and sets the arrow states; minute taps record the chosen slot
 * per hour, so returning to an hour restores selectedSlot. The details button requires an hour and
 * a slot before switching to the booked-slot panel, and the authenticate button opens a passcode
 * dialog and listens once for a local broadcast carrying the passcode.
 */
package com.galbevel.gotservices.fragment.adhar_enrollment;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomAdapterMinuteSlotJanSev;
import com.galbevel.gotservices.adapter.CustomAdapterSlotJanSev;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.AuthenticatePasscodeDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the picker opened from the date field calls back into onDateSet
 * on this fragment; onClick, onError and onFinish override hooks from Parent.
 */
public class AdharOperatorModule extends Parent implements DatePickerDialog.OnDateSetListener {
    /**
     * Assigned in onAttach; every method that touches it assumes onAttach has already run.
     */
    private TAppFolio activity;
    /**
     * Slot text of the minute currently checked in the shown hour, or empty when none is checked;
     * empty makes hasSlotSelected false.
     */
    private String selectedSlot = "";
    private RecyclerView hourRecycler, minuteRecycler;
    private EditText slotDateEdit;
    private TextView timeSlotView;
    private Parent.OnFragmentInteractionListener listener;
    private String serviceTitle, deptTitle;
    /**
     * Raw hour array from the last parsed response; resetData sets it back to null.
     */
    private JSONArray hourSlots;
    private LinearLayout bookedSlotDetailsLayout, timeSlotLayout, bookedSlotLayout;
    /**
     * Keyed by hour label; a value is null when that hour's entry has no "time_slots_minutes"
     * array, because optJSONArray returns null.
     */
    private final HashMap<String, JSONArray> minuteSlotsByHour = new HashMap<>();
    /**
     * Minute array for selectedHour; it is what the minute adapter is built from.
     */
    private JSONArray minuteSlots;
    private RelativeLayout hourSlotLayout;
    private ImageView leftArrow, rightArrow;
    private String selectedHour = "";
    private TextView selectedHourText;
    /**
     * Hour labels in response order; an index into this list is the position that selectHour and
     * the arrow buttons work with.
     */
    private final ArrayList<String> hourLabels = new ArrayList<>();
    /**
     * Remembers the chosen slot for each hour label, so moving away from an hour and back keeps
     * that hour's choice.
     */
    private final HashMap<String, String> selectedSlotsByHour = new HashMap<>();
    private Button slotDetailsButton;

    /**
     * Registered in onClick for the authenticate button; it unregisters itself before acting, so a
     * later broadcast is ignored until the button is pressed again.
     */
    private final BroadcastReceiver passcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.galbevel.gotservices.passcode")) {
                unregisterPasscodeReceiver();
                activity.hideOnlySoftKeyboard();
                activity.showToast(activity, intent.getStringExtra("passcode"));
            }
        }
    };
    /**
     * LinkedHashMap keeps insertion order, so detail rows appear in the order they are put in
     * onCreateView; each key is passed to Utils.getString for the value and each value is the
     * row's label text.
     */
    private final LinkedHashMap<String, String> detailsLabels = new LinkedHashMap<>();

    /**
     * Called both before registering and on receipt; any exception is logged instead of being
     * thrown to the caller.
     */
    private void unregisterPasscodeReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(passcodeReceiver);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Clears both collections first, so a second response replaces the hours instead of appending
     * to them. A repeated hour label is added to hourLabels twice but stored once in the map, with
     * the later entry's minutes.
     */
    private void loadHours(JSONArray jsonArray) {
        minuteSlotsByHour.clear();
        hourLabels.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for a non-object entry, and the optString call on
                    // it then throws; the catch below ends the loop with the earlier hours already
                    // loaded.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String hour = jsonObject.optString("hour");
                    minuteSlotsByHour.put(hour, jsonObject.optJSONArray("time_slots_minutes"));
                    hourLabels.add(hour);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Both checks treat null and empty alike; onClick tests the hour first, then the slot, to pick
     * which message to show.
     */
    private boolean hasHourSelected() {
        return !TextUtils.isEmpty(selectedHour);
    }

    private boolean hasSlotSelected() {
        return !TextUtils.isEmpty(selectedSlot);
    }

    /**
     * Finds the index by the tapped object's hour label, not by the adapter position. It hides the
     * minute grid first; setupMinuteList shows it again only when the chosen hour has minutes, so
     * an hour with an empty or missing array leaves it hidden.
     */
    private void onHourClicked(JSONObject object, int position) {
        if (object != null) {
            minuteRecycler.setVisibility(View.GONE);
            selectHour(hourLabels.indexOf(object.optString("hour")));
        }
    }

    /**
     * The tapped object's isChecked flag decides the outcome: true makes its slot text the
     * selection, false clears it to empty. Either result is stored under selectedHour, so
     * unchecking a minute also erases the slot remembered for that hour. The details button
     * appears on the first minute tap.
     */
    private void onMinuteClicked(JSONObject object, int position) {
        if (object != null) {
            if (slotDetailsButton.getVisibility() == View.GONE) {
                slotDetailsButton.setVisibility(View.VISIBLE);
            }
            selectedSlot = object.optBoolean("isChecked") ? object.optString("slot") : "";
            selectedSlotsByHour.remove(selectedHour);
            selectedSlotsByHour.put(selectedHour, selectedSlot);
        }
    }

    /**
     * Inflates one key-value row for each detailsLabels entry, with the label taken from the map
     * value and the value text from Utils.getString(null, key). removeAllViews runs first so a
     * repeated call does not duplicate rows. The container's context is used when one is given,
     * otherwise the activity. Rows are inflated unattached and then added to the details layout.
     */
    private void populateBookedSlotDetails(ViewGroup container) {
        bookedSlotDetailsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container == null ? activity : container.getContext());
        for (Map.Entry<String, String> entry : detailsLabels.entrySet()) {
            String key = entry.getKey();
            View view = inflater.inflate(R.layout.item_key_value, container, false);
            TextView labelView = view.findViewById(R.id.label);
            TextView valueView = view.findViewById(R.id.labelvalue);
            labelView.setText(detailsLabels.get(key));
            valueView.setText(Utils.getString(null, key));
            bookedSlotDetailsLayout.addView(view);
        }
    }

    /**
     * A new adapter is set only for a non-empty array; otherwise the grid keeps whatever adapter
     * it already had.
     */
    private void setupHourList(RecyclerView recyclerView) {
        if (hourSlots != null && hourSlots.length() > 0) {
            recyclerView.setAdapter(new CustomAdapterSlotJanSev(activity, hourSlots, this::onHourClicked));
        }
    }

    /**
     * Switches from the hour view to the minute view: it hides the heading and the hour grid, then
     * shows the minute grid and the navigation bar labelled with the hour. selectedSlot is
     * restored from the per-hour map, or set to empty when that hour has no entry. Nothing changes
     * when minuteSlots is null or empty.
     */
    private void setupMinuteList(RecyclerView recyclerView) {
        if (minuteSlots != null && minuteSlots.length() > 0) {
            timeSlotView.setVisibility(View.GONE);
            hourRecycler.setVisibility(View.GONE);
            minuteRecycler.setVisibility(View.VISIBLE);
            hourSlotLayout.setVisibility(View.VISIBLE);
            selectedHourText.setText(selectedHour);
            selectedSlot = selectedSlotsByHour.containsKey(selectedHour) ? selectedSlotsByHour.get(selectedHour) : "";
            recyclerView.setAdapter(new CustomAdapterMinuteSlotJanSev(activity, minuteSlots, this::onMinuteClicked));
        }
    }

    /**
     * pos indexes hourLabels. The arrow states compare pos against the map size, which equals the
     * label count when labels are distinct. With eight hours, pos 0 greys and disables the left
     * arrow, pos 3 enables both arrows, and pos 7 greys and disables the right arrow. With a
     * single hour only the first branch runs, so the right arrow keeps its earlier state.
     */
    private void selectHour(int pos) {
        selectedHour = hourLabels.get(pos);
        if (minuteSlotsByHour != null) {
            minuteSlots = minuteSlotsByHour.get(selectedHour);
        }
        setupMinuteList(minuteRecycler);
        if (pos == 0) {
            leftArrow.setColorFilter(activity.getResources().getColor(R.color.light_grey));
            leftArrow.setEnabled(false);
        } else if (pos > 0 && pos != minuteSlotsByHour.size() - 1) {
            leftArrow.setColorFilter(activity.getResources().getColor(R.color.pin_focused));
            leftArrow.setEnabled(true);

            rightArrow.setColorFilter(activity.getResources().getColor(R.color.pin_focused));
            rightArrow.setEnabled(true);
        } else if (pos == minuteSlotsByHour.size() - 1) {
            leftArrow.setColorFilter(activity.getResources().getColor(R.color.pin_focused));
            leftArrow.setEnabled(true);

            rightArrow.setColorFilter(activity.getResources().getColor(R.color.light_grey));
            rightArrow.setEnabled(false);
        }
    }

    /**
     * Runs after a new date is picked. It clears the hour and slot selection and hides both grids
     * and the heading, but leaves hourLabels, minuteSlotsByHour and selectedSlotsByHour as they
     * were.
     */
    private void resetData() {
        hourSlots = null;
        selectedHour = "";
        selectedSlot = "";
        hourRecycler.setVisibility(View.GONE);
        timeSlotView.setVisibility(View.GONE);
        minuteRecycler.setVisibility(View.GONE);
    }

    /**
     * Sends the titles to the host through the listener and logs a screen view under serviceTitle;
     * both rely on onAttach and onCreateView having set these fields.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
        activity.hideOnlySoftKeyboard();
    }

    /**
     * The host context must be a TAppFolio and must implement OnFragmentInteractionListener;
     * otherwise either cast throws ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Dispatches on the clicked view's id; any exception from a branch is logged, not thrown.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.et_slot_date) {
                // The picker opens on today's year, month and day.
                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, mYear, mMonth, mDay);
                // Adding zero days leaves the current time, which becomes the maximum date. The
                // same calendar is then moved to year 1900 for the minimum, so the allowed range
                // runs from today's day and month in 1900 up to now.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.add(Calendar.DATE, 0);
                datePickerDialog.getDatePicker().setMaxDate(calendar1.getTime().getTime());
                calendar1.set(Calendar.YEAR, 1900);
                datePickerDialog.getDatePicker().setMinDate(calendar1.getTime().getTime());
                datePickerDialog.show();
            } else if (id == R.id.leftArrow) {
                // The current hour is found from the text shown in selectedHourText, trimmed, and
                // the index is stepped by one; selectHour disables the arrow at each end of the
                // list.
                selectHour(hourLabels.indexOf(selectedHourText.getText().toString().trim()) - 1);
            } else if (id == R.id.rightArrow) {
                selectHour(hourLabels.indexOf(selectedHourText.getText().toString().trim()) + 1);
            } else if (id == R.id.getSlotDetailsButton) {
                // The hour is checked before the slot, so only the first missing choice is
                // reported. When both are set, the time-slot panel is swapped for the booked-slot
                // panel.
                if (!hasHourSelected()) {
                    activity.showToast(activity, activity.getString(R.string.psh));
                } else if (!hasSlotSelected()) {
                    activity.showToast(activity, activity.getString(R.string.psm));
                } else {
                    timeSlotLayout.setVisibility(View.GONE);
                    bookedSlotLayout.setVisibility(View.VISIBLE);
                    activity.showToast(activity, selectedSlot);
                }
            } else if (id == R.id.authenticateButton) {
                // Arguments for the passcode dialog; the transaction_id value is read from a
                // string resource.
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.authenticate));
                bundle.putString("message", activity.getString(R.string.to_authenticate_user));
                bundle.putString("transaction_id", activity.getString(R.string.transaction_id));
                bundle.putBoolean("showcancel", true);
                AuthenticatePasscodeDialog.newInstance(bundle).show(activity.getSupportFragmentManager(), "dialog");
                // Unregistering before registering keeps repeated taps from leaving more than one
                // registration of the same receiver.
                unregisterPasscodeReceiver();
                IntentFilter intentFilterPasscode = new IntentFilter();
                intentFilterPasscode.addAction("com.galbevel.gotservices.passcode");
                LocalBroadcastManager.getInstance(activity).registerReceiver(passcodeReceiver, intentFilterPasscode);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is set before inflating, so the inflated layout uses the language at the
        // index stored by APIDao in the lang_locale array.
        String[] strarr = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, strarr[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.frag_aadhaar_operator_module, container, false);
        setHasOptionsMenu(true);
        // serviceId stays 0, and both titles stay null, when no arguments were passed.
        int serviceId = 0;
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            activity.createPrequisitesAndDescriptionLayout(view, this, serviceId, serviceTitle, false);
        }

        slotDateEdit = view.findViewById(R.id.et_slot_date);
        slotDateEdit.setOnClickListener(this);

        timeSlotView = view.findViewById(R.id.timeslot);

        leftArrow = view.findViewById(R.id.leftArrow);
        leftArrow.setOnClickListener(this);
        rightArrow = view.findViewById(R.id.rightArrow);
        rightArrow.setOnClickListener(this);
        selectedHourText = view.findViewById(R.id.selectedHourTxt);

        slotDetailsButton = view.findViewById(R.id.getSlotDetailsButton);
        slotDetailsButton.setOnClickListener(this);

        Button authenticateButton = view.findViewById(R.id.authenticateButton);
        authenticateButton.setOnClickListener(this);

        hourSlotLayout = view.findViewById(R.id.rlHourSlot);

        hourRecycler = view.findViewById(R.id.rvslotTimes);
        minuteRecycler = view.findViewById(R.id.rvslotMinutes);

        // Both grids get two columns through the shared helper.
        setRecyclerViewLayoutManager(hourRecycler);
        setRecyclerViewLayoutManager(minuteRecycler);

        timeSlotLayout = view.findViewById(R.id.timeSlotLayout);
        bookedSlotLayout = view.findViewById(R.id.bookedSlotLayout);
        bookedSlotDetailsLayout = view.findViewById(R.id.bookedSlotDetailsLayout);

        // load slots
        try {
            // Parses an embedded JSON object of the shape onFinish also reads: a "time_slots_hour"
            // array whose entries hold an "hour" label and a "time_slots_minutes" array of objects
            // with id, slot and status. getJSONArray throws JSONException when the key is absent,
            // and the catch below handles it. Unlike onFinish, this path does not check resCode.
            JSONObject jsonObject = new JSONObject("{\"payable_amount\":\"10\",\"time_slots_hour\":[{\"hour_id\":1,\"hour\":\"10:00 - 11:00\",\"status\":1,\"time_slots_minutes\":[{\"id\":\"1\",\"slot\":\"10:00 - 10:10\",\"status\":\"1\"},{\"id\":\"2\",\"slot\":\"10:10 - 10:20\",\"status\":\"1\"},{\"id\":\"3\",\"slot\":\"10:20 - 10:30\",\"status\":\"1\"},{\"id\":\"4\",\"slot\":\"10:30 - 10:40\",\"status\":\"1\"},{\"id\":\"5\",\"slot\":\"10:40 - 10:50\",\"status\":\"1\"},{\"id\":\"6\",\"slot\":\"10:50 - 11:00\",\"status\":\"1\"}]},{\"hour_id\":2,\"hour\":\"11:00 - 12:00\",\"status\":1,\"time_slots_minutes\":[{\"id\":\"1\",\"slot\":\"11:00 - 11:10\",\"status\":\"1\"},{\"id\":\"2\",\"slot\":\"11:10 - 11:20\",\"status\":\"1\"},{\"id\":\"3\",\"slot\":\"11:20 - 11:30\",\"status\":\"1\"},{\"id\":\"4\",\"slot\":\"11:30 - 11:40\",\"status\":\"1\"},{\"id\":\"5\",\"slot\":\"11:40 - 11:50\",\"status\":\"1\"},{\"id\":\"6\",\"slot\":\"11:50 - 12:00\",\"status\":\"1\"}]},{\"hour_id\":3,\"hour\":\"12:00 - 01:00\",\"status\":1,\"time_slots_minutes\":[{\"id\":\"1\",\"slot\":\"12:00 - 12:10\",\"status\":\"1\"},{\"id\":\"2\",\"slot\":\"12:10 - 12:20\",\"status\":\"1\"},{\"id\":\"3\",\"slot\":\"12:20 - 12:30\",\"status\":\"1\"},{\"id\":\"4\",\"slot\":\"12:30 - 12:40\",\"status\":\"1\"},{\"id\":\"5\",\"slot\":\"12:40 - 12:50\",\"status\":\"0\"},{\"id\":\"6\",\"slot\":\"12:50 - 01:00\",\"status\":\"0\"}]},{\"hour_id\":4,\"hour\":\"01:00 - 02:00\",\"status\":0,\"time_slots_minutes\":[{\"id\":\"1\",\"slot\":\"01:00 - 01:10\",\"status\":\"0\"},{\"id\":\"2\",\"slot\":\"01:10 - 01:20\",\"status\":\"0\"},{\"id\":\"3\",\"slot\":\"01:20 - 01:30\",\"status\":\"0\"},{\"id\":\"4\",\"slot\":\"01:30 - 01:40\",\"status\":\"0\"},{\"id\":\"5\",\"slot\":\"01:40 - 01:50\",\"status\":\"0\"},{\"id\":\"6\",\"slot\":\"01:50 - 02:00\",\"status\":\"0\"}]},{\"hour_id\":5,\"hour\":\"02:00 - 03:00\",\"status\":1,\"time_slots_minutes\":[{\"id\":\"1\",\"slot\":\"02:00 - 02:10\",\"status\":\"0\"},{\"id\":\"2\",\"slot\":\"02:10 - 02:20\",\"status\":\"0\"},{\"id\":\"3\",\"slot\":\"02:20 - 02:30\",\"status\":\"0\"},{\"id\":\"4\",\"slot\":\"02:30 - 02:40\",\"status\":\"0\"},{\"id\":\"5\",\"slot\":\"02:40 - 02:50\",\"status\":\"0\"},{\"id\":\"6\",\"slot\":\"02:50 - 03:00\",\"status\":\"1\"}]},{\"hour_id\":6,\"hour\":\"03:00 - 04:00\",\"status\":1,\"time_slots_minutes\":[{\"id\":\"1\",\"slot\":\"03:00 - 03:10\",\"status\":\"1\"},{\"id\":\"2\",\"slot\":\"03:10 - 03:20\",\"status\":\"1\"},{\"id\":\"3\",\"slot\":\"03:20 - 03:30\",\"status\":\"1\"},{\"id\":\"4\",\"slot\":\"03:30 - 03:40\",\"status\":\"1\"},{\"id\":\"5\",\"slot\":\"03:40 - 03:50\",\"status\":\"1\"},{\"id\":\"6\",\"slot\":\"03:50 - 04:00\",\"status\":\"1\"}]},{\"hour_id\":7,\"hour\":\"04:00 - 05:00\",\"status\":1,\"time_slots_minutes\":[{\"id\":\"1\",\"slot\":\"04:00 - 04:10\",\"status\":\"1\"},{\"id\":\"2\",\"slot\":\"04:10 - 04:20\",\"status\":\"1\"},{\"id\":\"3\",\"slot\":\"04:20 - 04:30\",\"status\":\"1\"},{\"id\":\"4\",\"slot\":\"04:30 - 04:40\",\"status\":\"1\"},{\"id\":\"5\",\"slot\":\"04:40 - 04:50\",\"status\":\"1\"},{\"id\":\"6\",\"slot\":\"04:50 - 05:00\",\"status\":\"1\"}]},{\"hour_id\":8,\"hour\":\"05:00 - 06:00\",\"status\":1,\"time_slots_minutes\":[{\"id\":\"1\",\"slot\":\"05:00 - 05:10\",\"status\":\"1\"},{\"id\":\"2\",\"slot\":\"05:10 - 05:20\",\"status\":\"1\"},{\"id\":\"3\",\"slot\":\"05:20 - 05:30\",\"status\":\"1\"},{\"id\":\"4\",\"slot\":\"05:30 - 05:40\",\"status\":\"1\"},{\"id\":\"5\",\"slot\":\"05:40 - 05:50\",\"status\":\"1\"},{\"id\":\"6\",\"slot\":\"05:50 - 06:00\",\"status\":\"1\"}]}],\"resCode\":\"000\",\"resDesc\":\"success\"}");
            hourSlots = jsonObject.getJSONArray("time_slots_hour");
            if (hourSlots != null && hourSlots.length() > 0) {
                loadHours(hourSlots);
                hourRecycler.setVisibility(View.VISIBLE);
                timeSlotView.setVisibility(View.VISIBLE);
                setupHourList(hourRecycler);
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        // Put order fixes the order of the detail rows; the keys double as the lookup keys for
        // their values.
        detailsLabels.put("imitransid", activity.getString(R.string.transaction_id));
        detailsLabels.put("Name", activity.getString(R.string.name));
        detailsLabels.put("SlotDate", activity.getString(R.string.rta_slot_date));
        detailsLabels.put("TimeSlot", activity.getString(R.string.time_slot));
        detailsLabels.put("District", activity.getString(R.string.district));
        detailsLabels.put("Center", activity.getString(R.string.center));
        detailsLabels.put("Status", activity.getString(R.string.status));
        populateBookedSlotDetails(container);
        return view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {


        // set month and day having atleast 2 digit

        int month1 = month + 1;
        // month is zero-based, so one is added before formatting. For example, dayOfMonth 5 and
        // month 2 give month1 3, and the branches below produce "05/03/" followed by the year. A
        // day or month of 10 or more is left as it is.
        String selectedDate = dayOfMonth + "/" + month1 + "/" + year;
        if (dayOfMonth < 10 || month1 < 10) {
            if (dayOfMonth < 10 && month1 < 10) {
                selectedDate = "0" + dayOfMonth + "/" + "0" + month1 + "/" + year;
            } else {
                if (dayOfMonth < 10) {
                    selectedDate = "0" + dayOfMonth + "/" + month1 + "/" + year;
                } else if (month1 < 10) {
                    selectedDate = dayOfMonth + "/" + "0" + month1 + "/" + year;
                }
            }
        }
        try {
            if (!TextUtils.isEmpty(selectedDate)) {
                slotDateEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The field shows the chosen date twice as a range with its drawable removed;
                // resetData then clears the selection and hides the grids.
                slotDateEdit.setText(String.format("%s - %s", selectedDate, selectedDate));
                // reset data
                resetData();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String s, int requestCode) {
        // Shows the error text as a toast; requestCode is not used to tell calls apart.
        activity.showToast(activity, s);
    }

    @Override
    public void onFinish(Object object, int requestCode) {
        // Only request code 100 with a non-null result is handled. The result's string form is
        // parsed as JSON, and resCode "000" (compared case-insensitively) loads the hours through
        // the same path as onCreateView. Any other code shows the response's resDesc through the
        // activity.
        if (requestCode == 100 && object != null) {
            try {
                JSONObject master = new JSONObject(object.toString());
                if ("000".equalsIgnoreCase(master.optString("resCode"))) {
                    hourSlots = master.optJSONArray("time_slots_hour");
                    if (hourSlots != null && hourSlots.length() > 0) {
                        loadHours(hourSlots);
                        hourRecycler.setVisibility(View.VISIBLE);
                        timeSlotView.setVisibility(View.VISIBLE);
                        setupHourList(hourRecycler);
                    }
                } else
                    activity.showResDescMsg(master, "resDesc");
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-sends the titles when the fragment becomes visible again, so the host shows this
        // screen's titles after another fragment had hidden it.
        if (!hidden)
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
    }

    /**
     * Common method to set a two-column grid layout manager in recycler view
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
        // Nested scrolling is turned off so the grid scrolls together with its parent instead of
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);

        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // GridLayoutManager extends LinearLayoutManager, so a grid set by an earlier call
            // passes this cast, and its first fully visible position is kept across the swap.
            scrollPosition
                    = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.scrollToPosition(scrollPosition);
    }
}
