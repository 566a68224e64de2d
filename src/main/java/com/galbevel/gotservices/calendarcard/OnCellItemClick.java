/*
 * Declares a listener that receives the tapped view and the day cell item behind it.
 */
package com.galbevel.gotservices.calendarcard;

import android.view.View;

/**
 * Told when a day of a {@link CalendarCard} is tapped.
 */
public interface OnCellItemClick {
    void onCellClick(View view, CardGridItem item);
}
