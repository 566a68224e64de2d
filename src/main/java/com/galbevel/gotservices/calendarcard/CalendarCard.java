/*
 * Builds a month calendar view in code: a title, a row of weekday labels and a fixed grid of day
 * cells, then fills that grid for the shown month. Dates arrive as strings through setItems or
 * setItemsHashArrayList and are rewritten as dd/MM/yyyy keys in a shared set. notifyChanges builds
 * the same key for each day of the month and marks the day when the key is in the set. Each filled
 * cell carries a CardGridItem tag, which the single click handler passes to the listener. New
 * marks or a new month show only after notifyChanges runs.
 */
package com.galbevel.gotservices.calendarcard;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A month calendar: the month's name, the days of the week, and a grid of the month's days in which
 * the days that the screen gave (its available dates) are marked. A tap on a day of the month goes
 * to the {@link OnCellItemClick} listener, marked or not; the screen decides what an unmarked day
 * means. The shown month is {@link #getDateDisplay()}; after changing it or the items, the screen
 * calls {@link #notifyChanges()}.
 */
public class CalendarCard extends LinearLayout {

    /**
     * Six rows of seven always cover a month: the worst case, a 31-day month starting on Saturday,
     * needs offset 6 plus 31, which is 37 of the 42 cells.
     */
    private static final int WEEKS = 6;
    private static final int DAYS_IN_WEEK = 7;

    private final TextView monthTitle;
    /**
     * Row-major: cell index is week * 7 + column, with column 0 under the Sunday label.
     */
    private final TextView[] cells = new TextView[WEEKS * DAYS_IN_WEEK];
    /** The marked dates, each as dd/MM/yyyy. */
    private final Set<String> markedDates = new HashSet<>();
    private Calendar dateDisplay;
    private OnCellItemClick onCellItemClick;

    public CalendarCard(Context context) {
        this(context, null);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Starts on the current month so the notifyChanges call at the end of the constructor has
        // a month to draw.
        dateDisplay = Calendar.getInstance();

        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        monthTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        addView(monthTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = newRow(context);
        String[] shortWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        // getShortWeekdays is indexed by the Calendar day constants (1 to 7), so the loop runs
        // over those constants instead of starting at 0.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView label = newCell(context);
            label.setText(shortWeekdays[day]);
            label.setTextColor(ContextCompat.getColor(context, R.color.grey));
            weekDays.addView(label, cellParams());
        }
        addView(weekDays);

        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = newRow(context);
            for (int day = 0; day < DAYS_IN_WEEK; day++) {
                TextView cell = newCell(context);
                // Every cell shares one handler; which day was tapped is read from the tag that
                // notifyChanges sets.
                cell.setOnClickListener(this::onCellClicked);
                cells[week * DAYS_IN_WEEK + day] = cell;
                row.addView(cell, cellParams());
            }
            addView(row);
        }
        // Runs only after all 42 cells exist, since notifyChanges writes to every one of them.
        notifyChanges();
    }

    private static LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private static TextView newCell(Context context) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        // Padding of 8dp turned into pixels; at density 2.0 that is 16 px above and below.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        return cell;
    }

    private static LayoutParams cellParams() {
        // Zero width with weight 1 splits each row's width equally among its seven cells.
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }

    private void onCellClicked(View view) {
        // Cells outside the month have a null tag, so they never reach the listener.
        if (onCellItemClick != null && view.getTag() instanceof CardGridItem) {
            onCellItemClick.onCellClick(view, (CardGridItem) view.getTag());
        }
    }

    /** The month shown (the calendar itself: a screen may change it and set it back). */
    public Calendar getDateDisplay() {
        return dateDisplay;
    }

    public void setDateDisplay(Calendar dateDisplay) {
        // Keeps the given object itself; the grid changes only on the next notifyChanges.
        this.dateDisplay = dateDisplay;
    }

    public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
        this.onCellItemClick = onCellItemClick;
    }

    /**
     * Marks the dates of a slot list: each item's "day" (day/month/year, as "5/03/2024" or
     * "05/03/2024"). null clears the marks. Both kinds of slot list that the screens pass (0, 1)
     * carry their date in "day".
     */
    public void setItems(JSONArray items, int type) {
        // Replaces any earlier marks. The type argument is not read.
        markedDates.clear();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                mark(Utils.getString(item, "day"));
            }
        }
    }

    /** Marks the given dates (dd/MM/yyyy). */
    public void setItemsHashArrayList(List<String> dates) {
        markedDates.clear();
        if (dates != null) {
            for (String date : dates) {
                mark(date);
            }
        }
    }

    private void mark(String date) {
        if (TextUtils.isEmpty(date)) {
            return;
        }
        try {
            // Non-lenient d/M/yyyy accepts one- or two-digit day and month but rejects dates such
            // as 31/02/2024. Reformatting as dd/MM/yyyy turns "5/3/2024" and "05/03/2024" into the
            // same key, "05/03/2024", which is the form notifyChanges looks up.
            SimpleDateFormat given = new SimpleDateFormat("d/M/yyyy", Locale.US);
            given.setLenient(false);
            markedDates.add(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(given.parse(date.trim())));
        } catch (ParseException e) {
            // An unparsable date is logged and left out; the other dates are still marked.
            TraceUtils.logException(e);
        }
    }

    /** Redraws the shown month with its marks. */
    public void notifyChanges() {
        SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        monthTitle.setText(title.format(dateDisplay.getTime()));

        // Works on a clone so that moving to day 1 leaves the shown calendar untouched.
        Calendar first = (Calendar) dateDisplay.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Column of day 1: for a month starting on Wednesday, DAY_OF_WEEK is 4, so offset is 3 and
        // cells 0 to 2 stay blank.
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        SimpleDateFormat key = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            // With offset 3, cell 3 holds day 1; in a 30-day month cell 32 holds day 30 and cells
            // 33 to 41 are blank.
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                cell.setText("");
                cell.setTag(null);
                cell.setActivated(false);
                cell.setBackground(null);
                cell.setClickable(false);
                continue;
            }
            Calendar date = (Calendar) first.clone();
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            boolean marked = markedDates.contains(key.format(date.getTime()));
            cell.setText(String.valueOf(dayOfMonth));
            // Each tag holds its own clone set to that day, so the listener gets the exact date of
            // the tapped cell.
            cell.setTag(new CardGridItem(date));
            cell.setActivated(marked);
            cell.setBackground(marked ? ContextCompat.getDrawable(getContext(), R.drawable.btn_slot_avail_background) : null);
            cell.setTextColor(ContextCompat.getColor(getContext(), marked ? R.color.white : R.color.black));
            cell.setClickable(true);
        }
    }
}
