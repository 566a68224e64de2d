/*
 * Holds the date of one day cell of a CalendarCard; it is set once in the constructor and read
 * back through getDate.
 */
package com.galbevel.gotservices.calendarcard;

import java.util.Calendar;

/**
 * A day cell of a {@link CalendarCard}: the date that it stands for.
 */
public class CardGridItem {

    private final Calendar date;

    public CardGridItem(Calendar date) {
        this.date = date;
    }

    public Calendar getDate() {
        return date;
    }
}
