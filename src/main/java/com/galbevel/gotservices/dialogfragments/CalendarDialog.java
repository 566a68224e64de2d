/*
 * Pops up a month calendar from which the user picks a date, accepted only if it appears in a list
 * of available dates passed through arguments. The picked date is formatted as dd/MM/yyyy and
 * handed to the calling screen's onSelectedDate when that screen is one of three known booking
 * types, after which the dialog closes. Previous/next buttons move the displayed month, with going
 * back limited so the view does not move before the current month. The caller is held only in a
 * field, so a fragment recreated by the system has no callback and dismisses itself on creation.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.calendarcard.CalendarCard;
import com.galbevel.gotservices.calendarcard.CardGridItem;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.endotemple.TempleBookingForSeva;
import com.galbevel.gotservices.fragment.endowment.MeeSevaEndowmentOnlineSevaBooking;
import com.galbevel.gotservices.fragment.endowment.MeeSevaTempleBookingForSeva;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CalendarDialog extends DialogFragment implements View.OnClickListener {
    private TAppFolio activity = null;
    private CalendarCard calendarCard;
    private Parent callback;
    /**
     * Dates as dd/MM/yyyy strings, read back from arguments in onCreateView.
     */
    private ArrayList<String> availableSlots;

    private void onDateSelected(View view, CardGridItem cardGridItem) {
        TraceUtils.logE("CalendarDialog", "Selected Date: " + cardGridItem.getDate().getTime());
        String onlyDate = cardGridItem.getDate().get(Calendar.DATE) + "";
        TraceUtils.logE("CalendarDialog", "Selected Only Date: " + onlyDate);
        DateFormat sdfTemp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Locale.US keeps the digits ASCII whatever the app language is, and contains below is an
        // exact string match, so the slot strings must use the same zero-padded day/month/year
        // form.
        String dateSelected = sdfTemp.format(cardGridItem.getDate().getTime());
        if(availableSlots != null && !availableSlots.isEmpty()){
            if(availableSlots.contains(dateSelected)){
                if (this.callback instanceof MeeSevaTempleBookingForSeva) {
                    ((MeeSevaTempleBookingForSeva) this.callback).onSelectedDate(dateSelected);
                } else if (this.callback instanceof TempleBookingForSeva) {
                    ((TempleBookingForSeva) this.callback).onSelectedDate(dateSelected);
                } else if(this.callback instanceof MeeSevaEndowmentOnlineSevaBooking) {
                    ((MeeSevaEndowmentOnlineSevaBooking) this.callback).onSelectedDate(dateSelected);
                } else {
                    // A callback of any other Parent type gets no date and the dialog stays open.
                    return;
                }
                this.dismiss();
            }else{
                activity.showToast(activity, activity.getString(R.string.no_date_available));
            }
        }else {
            activity.showToast(activity, activity.getString(R.string.no_date_available));
        }
    }

    public CalendarDialog() {
    }

    /**
     * Without arguments or a callback, the dialog closes itself in onCreateView.
     */
    public static CalendarDialog newInstance() {
        CalendarDialog f = new CalendarDialog();
        return f;
    }

    public static CalendarDialog newInstance(Parent parent, List<String> availableSlots) {
        CalendarDialog f = new CalendarDialog();
        Bundle args = new Bundle();
        // The cast to Serializable requires the list to be a serializable type such as ArrayList;
        // it is read back under the same key in onCreateView.
        args.putSerializable("msg2", (Serializable) availableSlots);
        f.setArguments(args);
        // The callback is not kept in arguments, so it is lost if the system recreates the
        // fragment, which then closes in onCreateView.
        f.setcallback(parent);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        try {
            // Any missing dialog or window throws from requireNonNull and is only logged, leaving
            // the default animation.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Casting makes onAttach throw ClassCastException when the host is not a TAppFolio.
        activity = (TAppFolio) context;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.nextButton) {
                onGetNextMonthClicked();
            } else if (id == R.id.previousButton) {

                //Calender of First Day of The Current Calender
                Calendar c1 = Calendar.getInstance();
                // c1 is today moved to the first of this month, keeping the current time of day.
                c1.set(Calendar.DAY_OF_MONTH, 1);

                //Calender of the First Day of the previous month
                Calendar c3 = calendarCard.getDateDisplay();
                Calendar c2 = (Calendar) c3.clone();
                c2.add(Calendar.MONTH, -1);
                c2.set(Calendar.DAY_OF_MONTH, 1);

                // Only when the displayed date lies after that point is going back allowed;
                // onGetPreviousMonthClicked then applies its own month check.
                if (c1.before(c3)) {
                    onGetPreviousMonthClicked();
                } else {
                    activity.showToast(activity, R.string.no_slots_available);
                }

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Updating the language code
        String[] languageLocales = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languageLocales[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.template_calendar_popup, container, false);
        calendarCard = view.findViewById(R.id.calendarCard1);
        View prevButton = view.findViewById(R.id.previousButton);
        View nextButton = view.findViewById(R.id.nextButton);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        if (Objects.requireNonNull(getDialog()).getWindow() != null) {

            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        if (getArguments() != null) {
            // Unchecked cast; newInstance stores the list under "msg2", and a missing key leaves
            // the field null, which onDateSelected treats as no dates.
            availableSlots = (ArrayList<String>) getArguments().getSerializable("msg2");
            if (availableSlots != null) {
                setAvailableSlots(availableSlots);
            }
        }

        // Cell taps reach onDateSelected, which checks the tapped date against availableSlots.
        calendarCard.setOnCellItemClick(this::onDateSelected);

        // Recreated by the system, the callback is gone and a picked date could reach no screen, so
        // the calendar closes.
        if (callback == null) {
            dismiss();
        }

        return view;
    }

    public void onGetNextMonthClicked() {
        Calendar cal = calendarCard.getDateDisplay();
        // Calendar.add rolls the year, so December plus one month becomes January of the next
        // year; notifyChanges redraws the grid.
        cal.add(Calendar.MONTH, 1);
        calendarCard.setDateDisplay(cal);
        calendarCard.notifyChanges();
    }

    public void onGetPreviousMonthClicked() {
        Calendar cal = calendarCard.getDateDisplay();

        int cal_year = cal.get(Calendar.YEAR);
        // Zero-based month of the displayed calendar minus one, so January gives -1.
        int cal_month = cal.get(Calendar.MONTH) - 1;
        int maxday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        TraceUtils.logE("CALENDAR: ", "CALENDAR PREV: year: " + cal_year + ", month: " + (cal_month + 1) + ", Actual Days: " + maxday);

        Calendar cal2 = Calendar.getInstance();
        int prev_year = cal2.get(Calendar.YEAR);
        int prev_month = cal2.get(Calendar.MONTH);

        // Example: displaying April (3) while now is March (2) gives cal_month 2 and 2 <= 2 moves
        // back; displaying March (2) in the current year gives 1, and with equal years nothing
        // moves. A later year always allows the step.
        if (prev_month <= cal_month || prev_year < cal_year) {
            cal.add(Calendar.MONTH, -1);
            calendarCard.setDateDisplay(cal);
            calendarCard.notifyChanges();
        }
    }

    public void setAvailableSlots(List<String> availableSlots) {
        // Does nothing until onCreateView has found calendarCard, so calls made before the view
        // exists are dropped.
        if (calendarCard != null) {
            calendarCard.setItemsHashArrayList(availableSlots);
            calendarCard.notifyChanges();
        }
    }

    public void setcallback(Parent callback) {
        this.callback = callback;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss avoids the exception a plain commit throws after the host saved
            // its state; failures are logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
