/*
 * Shows a numbered list of disclaimer entries held in a JSONArray. Each row gets a 1-based number
 * prefix, and the entry's string form is set on a CustomSpannableTextView before parse is called
 * on it. clear and setItems replace the array without notifying the RecyclerView, so callers must
 * refresh it themselves.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.customview.CustomSpannableTextView;
import com.galbevel.gotservices.utils.TraceUtils;

import java.util.Locale;

import org.json.JSONArray;

public class DisclaimerAdapter extends RecyclerView.Adapter<DisclaimerAdapter.DisclaimerViewHolder> {

    /**
     * Starts empty rather than null because both count methods call length on it, which also means
     * setItems must not be passed null.
     */
    private JSONArray items = new JSONArray();

    private LayoutInflater inflater;

    public DisclaimerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        items = null;
        items = new JSONArray();
    }

    public int getCount() {
        return items.length();
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public long getItemId(int position) {
        // Offset by one so ids match the displayed numbers: position 0 has id 1.
        return position + 1L;
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull DisclaimerViewHolder disclaimerViewHolder, int i) {
        try {
            // Locale.ENGLISH keeps Western digits whatever the device locale; position 2 shows as
            // "3. ".
            disclaimerViewHolder.numberText.setText(String.format(Locale.ENGLISH, "%d. ", (i + 1)));
            // toString lets an element of any JSON type show as text, and parse is called only
            // after that text is set.
            disclaimerViewHolder.descriptionText.setText(items.get(i).toString());
            disclaimerViewHolder.descriptionText.parse();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @NonNull
    @Override
    public DisclaimerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_item_disclaimer, viewGroup, false);
        return new DisclaimerViewHolder(view);
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    static class DisclaimerViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private CustomSpannableTextView descriptionText;

        DisclaimerViewHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tvTitle);
            descriptionText = itemView.findViewById(R.id.tvData);
        }
    }
}
