/*
 * Lists terms and conditions from a JSONArray, numbering each row "1)", "2)" and so on and showing
 * the entry's text in a CustomSpannableTextView. Items come in through setItems and can be emptied
 * with clear; neither method notifies the RecyclerView.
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

public class TermsConditionsAdapter extends RecyclerView.Adapter<TermsConditionsAdapter.TermsViewHolder> {
    private LayoutInflater inflater;
    private JSONArray items = new JSONArray();

    public TermsConditionsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public TermsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_item_terms, parent, false);
        return new TermsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TermsViewHolder holder, int position) {
        try {
            // Locale.ENGLISH keeps the numbering in ASCII digits whatever the device locale;
            // position 0 shows "1)".
            holder.titleTV.setText(String.format(Locale.ENGLISH, "%d)", (position + 1)));
            // get returns any JSON value and toString turns it into text, so a nested object would
            // show in its JSON form.
            holder.dataTV.setText(items.get(position).toString());
            holder.dataTV.parse();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Replaces the list with a new empty array rather than leaving null, so getCount and
     * getItemCount keep returning a number, here zero.
     */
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
        // Ids are one-based, so position 0 has id 1.
        return position + 1L;
    }

    public JSONArray getItems() {
        return items;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    static class TermsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTV;
        private CustomSpannableTextView dataTV;

        TermsViewHolder(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.tvTitle);
            dataTV = itemView.findViewById(R.id.tvData);
        }
    }
}
