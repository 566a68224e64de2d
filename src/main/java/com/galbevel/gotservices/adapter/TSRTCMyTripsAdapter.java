/*
 * Shows the user's booked trips from a JSONArray, one object per row, with the booking id,
 * service, price, formatted journey date and seat numbers. Binding also decides whether a cancel
 * control is shown, by comparing each journey date with a Calendar captured when the adapter was
 * built. The row and its cancel control both get the row position as a tag and share one listener
 * supplied through setOnclickListner, so that listener tells them apart by which view was clicked.
 * Data comes in through setItems, and binding failures are logged through TraceUtils.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class TSRTCMyTripsAdapter extends RecyclerView.Adapter<TSRTCMyTripsAdapter.ViewHolder>
        implements View.OnClickListener, IItemHandler {
    Context context;
    private JSONArray trips;
    private View.OnClickListener clickListener;
    /**
     * Taken once in the constructor and never updated, so it serves as the reference "now" for
     * every row for the adapter's whole lifetime. A trip that started after the adapter was built
     * keeps its cancel control even once its time has passed.
     */
    private final Calendar calendar;

    public TSRTCMyTripsAdapter(Context context) {
        this.context = context;
        calendar = Calendar.getInstance();
    }

    @Override
    public int getItemCount() {
        return trips == null ? 0 : trips.length();
    }

    public JSONArray getItems() {
        return trips;
    }

    @Override
    @NotNull
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tsrtc_mytrip, parent, false);
        return (new ViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try {
            JSONObject route = trips.getJSONObject(position);

            holder.busRouteCodeTV.setText(Utils.getString(route, "bookingId"));
            holder.busRouteNameTV.setText(Utils.getString(route, "serviceName"));
            holder.noOfSeatsTV.setText(Utils.getString(route, "serviceNo"));
            // The amount is prefixed with the rupee_symbol string resource, so a totalAmount of
            // 450 shows as that symbol followed by 450.
            holder.priceTV.setText(
                    String.format("%s%s", context.getString(R.string.rupee_symbol), Utils.getString(route, "totalAmount")));

            // journeyDate carries a "T" between date and time; replacing it with a space makes the
            // value match the pattern on the next line.
            String departureTime = Utils.getString(route, "journeyDate").replace("T", " ");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
            // A missing or unparsable date throws here. The catch then skips every step below,
            // including the cancel visibility, seat text, tags and click listeners.
            Date date = simpleDateFormat.parse(departureTime);
            // Only the day, the short US month name and the year are shown, in dd-MMM-yyyy order.
            String dateString = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(date);
            holder.departureTimeTV.setText(dateString);

            Calendar tripDate = Calendar.getInstance();
            tripDate.setTime(date);

            // compareTo is positive only when the trip is strictly later than the stored calendar.
            // Trips at or before it hide the cancel control with GONE, so it takes no space.
            if (tripDate.compareTo(calendar) > 0) {
                holder.tvCancelTrip.setVisibility(View.VISIBLE);
            } else {
                holder.tvCancelTrip.setVisibility(View.GONE);
            }

            // Seat numbers are prefixed with the seats string resource and a colon.
            holder.ratingTV.setText(String.format("%s: %s", context.getString(R.string.seats), Utils.getString(route, "seatNos")));

            holder.mView.setTag(position);
            // The cancel control gets the same position tag as the row, so the shared listener can
            // find the trip whichever of the two is tapped.
            holder.tvCancelTrip.setTag(position);

            holder.mView.setOnClickListener(this.clickListener);
            holder.tvCancelTrip.setOnClickListener(this.clickListener);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setOnclickListner(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onFinish(Object object, int index) {
    }

    @Override
    public void onError(String error, int index) {
    }

    /**
     * Stores the reference without notifying; the caller refreshes the list after setting it.
     */
    public void setItems(JSONArray data) {
        this.trips = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView busRouteCodeTV;
        public final TextView noOfSeatsTV;
        public final TextView busRouteNameTV;
        public final TextView priceTV;
        public final TextView departureTimeTV;
        public final TextView arrivalTimeTV;
        public final TextView durationTimeTV;
        public final TextView ratingTV;
        public final TextView tvCancelTrip;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            busRouteCodeTV = view.findViewById(R.id.busRouteCodeTV);
            noOfSeatsTV = view.findViewById(R.id.noOfSeatsTV);
            busRouteNameTV = view.findViewById(R.id.busRouteNameTV);
            priceTV = view.findViewById(R.id.priceTV);
            departureTimeTV = view.findViewById(R.id.departureTimeTV);
            arrivalTimeTV = view.findViewById(R.id.arrivalTimeTV);
            durationTimeTV = view.findViewById(R.id.durationTimeTV);
            ratingTV = view.findViewById(R.id.ratingTV);
            tvCancelTrip = view.findViewById(R.id.tvCancelTrip);
        }
    }
}
