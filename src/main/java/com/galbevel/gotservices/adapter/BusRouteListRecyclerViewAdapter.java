/*
 * Shows bus route results from a JSON array, one card per route, copying depot, type, boarding and
 * destination place, times, fare and distance into the row's views. onCreateViewHolder inflates
 * the row layout and sets the separator placed between departure and arrival times.
 * onBindViewHolder then formats each row, taking the rupee symbol and kilometre unit from string
 * resources.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusRouteListRecyclerViewAdapter extends RecyclerView.Adapter<BusRouteListRecyclerViewAdapter.ViewHolder> implements View.OnClickListener, IItemHandler {
    private JSONArray items;
    Context context;
    /**
     * Text placed between flowTime and destTime; it is assigned in onCreateViewHolder, which runs
     * before the first bind, so it is set by the time onBindViewHolder reads it.
     */
    private String separator;

    public BusRouteListRecyclerViewAdapter(JSONArray items, Context context) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list.
        return items == null ? 0 : items.length();
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        // Any exception while filling the row is logged, and the row keeps whatever was set before
        // the failure.
        try {
            JSONObject job = items.getJSONObject(position);
            holder.codeTV.setText(Utils.getString(job,"code"));
            holder.depotEdit.setText(Utils.getString(job,"depot"));
            holder.typeEdit.setText(Utils.getString(job,"type"));
            holder.destinationEdit.setText(Utils.getString(job,"destPlace"));
            // Departure and arrival times joined by the separator, e.g. flowTime 06:00 and
            // destTime 09:30 give 06:00 --> 09:30; flowTime is also shown alone as the reporting
            // time.
            holder.fromToEdit.setText(String.format("%s%s%s", Utils.getString(job,"flowTime"), separator, Utils.getString(job,"destTime")));
            holder.boardingPointEdit.setText(Utils.getString(job,"flowPlace"));
            holder.reportingTimeEdit.setText(Utils.getString(job,"flowTime"));
            // The fare is prefixed with the rupee symbol resource, and the distance is followed by
            // a space and the km resource, e.g. distance 120 becomes 120, a space, then that
            // string.
            holder.fareEdit.setText(String.format("%s%s", context.getString(R.string.rupee_symbol), Utils.getString(job,"fare")));
            holder.distanceEdit.setText(String.format("%s %s", Utils.getString(job,"distance"), context.getString(R.string.km)));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onError(String error, int errcode) {

    }

    @Override
    public void onFinish(Object data, int code) {

    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tsrtc_bus_route, parent, false);
        separator = " --> ";
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView codeTV;
        EditText fromToEdit,depotEdit;
        TextInputEditText typeEdit,boardingPointEdit,destinationEdit, reportingTimeEdit, fareEdit, distanceEdit;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            codeTV = view.findViewById(R.id.codeTV);
            depotEdit = view.findViewById(R.id.depotTV);
            fromToEdit = view.findViewById(R.id.fromToTV);
            typeEdit = view.findViewById(R.id.typeTV);
            boardingPointEdit = view.findViewById(R.id.boardingPointTV);
            destinationEdit = view.findViewById(R.id.destinationPlaceTV);
            reportingTimeEdit = view.findViewById(R.id.reportingTimeTV);
            fareEdit = view.findViewById(R.id.fareTV);
            distanceEdit = view.findViewById(R.id.distanceTV);
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString() + " '" + codeTV.getText() + "'";
        }
    }
}
