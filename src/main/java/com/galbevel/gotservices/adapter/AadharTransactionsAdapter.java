/*
 * Shows a list of booking records held in a JSON array, one row per object, with an ID, a slot
 * label, a status text and a cancel button. The array is supplied through setItems and read by
 * index each time a row is bound. Pressing a row's cancel button passes that row's JSON object and
 * position to the listener given at construction.
 */
package com.galbevel.gotservices.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.ItemClick;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AadharTransactionsAdapter extends RecyclerView.Adapter<AadharTransactionsAdapter.ViewHolder> {

    private ItemClick.OnItemClickListener itemClickListener;
    private JSONArray items;

    public AadharTransactionsAdapter(ItemClick.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Forwards a cancel press only when a listener was supplied; with a null listener, presses do
     * nothing.
     */
    private void notifyItemClick(JSONObject item, int pos, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, pos);
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so the list can be attached before setItems is called.
        return items != null && items.length() > 0 ? items.length() : 0;
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        try {
            final JSONObject item = items.getJSONObject(position);
            String status = item.optString("statusid");
            // Cancel is enabled only when statusid equals "1", ignoring case; when statusid is
            // missing or empty, the recycled holder keeps whatever enabled state it already had.
            if (!TextUtils.isEmpty(status)) {
                holder.cancelButton.setEnabled(status.equalsIgnoreCase("1"));
            }
            holder.transIdField.setText(Utils.getString(item, "mgovid"));
            String slotDateNAme = item.optString("slotdate");
            String slotName = item.optString("slotname");
            String slotStatus = item.optString("status");
            // A slotdate D and a slotname N give "D (N)"; optString returns empty strings for
            // missing keys, so a record with neither shows " ()".
            slotDateNAme = slotDateNAme + " (" + slotName + ")";
            holder.bookTimeSlotField.setText(slotDateNAme);
            holder.statusView.setText(slotStatus);
            // The handler captures this bind's item and position and is replaced each time a
            // recycled holder is bound again.
            holder.cancelButton.setOnClickListener(view -> notifyItemClick(item, position, view));
        } catch (Exception e) {
        }
    }

    @NonNull
    @Override
    public AadharTransactionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_aetsb_services_cancellation_item, parent, false);
        return new AadharTransactionsAdapter.ViewHolder(view);
    }

    /**
     * Only stores the reference and notifies nothing, so rows change on screen only after a notify
     * call on the adapter.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView statusView;
        private final EditText transIdField;
        private final EditText bookTimeSlotField;
        private Button cancelButton;

        public ViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.tvSlotStatus);
            transIdField = itemView.findViewById(R.id.et_transid);
            bookTimeSlotField = itemView.findViewById(R.id.et_booktimeslot);
            cancelButton = itemView.findViewById(R.id.cancelButton);
        }
    }
}
