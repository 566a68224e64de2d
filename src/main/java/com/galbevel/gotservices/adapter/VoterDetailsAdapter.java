/*
 * Feeds a RecyclerView from a JSONArray of JSON objects, with each row showing an entry's "title"
 * value plus ": " followed by its "data" value. Rows are inflated from one layout, and their two
 * text views are bound by position. Neither clear nor setItems calls a notify method, so the list
 * redraws only when the caller notifies the adapter.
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
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoterDetailsAdapter extends RecyclerView.Adapter<VoterDetailsAdapter.RowViewHolder> {


    private LayoutInflater inflater;
    /**
     * Starts as an empty array, so the item count is zero before any data is set.
     */
    private JSONArray items = new JSONArray();


    public VoterDetailsAdapter(Context context) {
        super();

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
        // Ids are one-based positions, for example position 0 gives id 1, so they follow position
        // rather than row content.
        return position + 1L;
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {

        // Any exception from reading the entry is caught, and the row keeps whatever text it
        // already had.
        try {
            JSONObject jsonObj = items.getJSONObject(position);
            String title = Utils.getString(jsonObj, "title")+": ";
            String data = Utils.getString(jsonObj, "data");

            holder.titleView.setText(title);
            holder.dataView.setText(data);
        }catch (Exception e){

        }
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing false leaves attaching the row to RecyclerView, which adds it to the parent
        // itself.
        View view = inflater.inflate(R.layout.row_item_voter_details, parent, false);
        return new RowViewHolder(view);
    }

    public void setItems(JSONArray items) {
        // Stores the caller's array reference, so later changes to that array show up in this
        // adapter.
        this.items = items;
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView dataView;

        RowViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.tvTitle);
            dataView = v.findViewById(R.id.tvData);
        }
    }


}
