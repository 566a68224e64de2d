/*
 * Fills each row's label and description from cursor columns 1 and 2 in bindView, which does not
 * call the superclass, so the from/to mapping passed to the constructor is not used for binding.
 * Any exception while reading the cursor is ignored.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.galbevel.gotservices.R;

public class SearchFeedResultsAdaptor extends SimpleCursorAdapter {

    public SearchFeedResultsAdaptor(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView label = view.findViewById(R.id.labelTextView);
        TextView description = view.findViewById(R.id.labelDescriptionTV);
        try {
            label.setText(cursor.getString(1));
            description.setText(cursor.getString(2));
        } catch (Exception e) {

        }

    }
}
