/*
 * Binds a JSONArray of bus services to RecyclerView rows, one JSON object per row, with each field
 * read through Utils.getString into a fixed set of TextViews from the item_tsrtc_bus_route_service
 * layout. The caller supplies the data with setItems and a row click handler with
 * setOnclickListner. Both are read only during binding, so the list must be refreshed after either
 * changes. Each row view carries its adapter position as a tag, which lets one shared listener
 * tell the rows apart. The View.OnClickListener and IItemHandler methods have empty bodies.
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
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class TSRTCBusRouteServicesAdapter extends RecyclerView.Adapter<TSRTCBusRouteServicesAdapter.ViewHolder>
        implements View.OnClickListener, IItemHandler {
    Context context;
    /**
     * Null until setItems is called; getItemCount reports zero in that case, so no row is bound
     * before data arrives.
     */
    private JSONArray routes;
    private View.OnClickListener clickListener;

    public TSRTCBusRouteServicesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return routes == null ? 0 : routes.length();
    }

    public JSONArray getItems() {
        return routes;
    }

    @Override
    @NotNull
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while still
        // applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tsrtc_bus_route_service, parent, false);
        return (new ViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try {
            // position indexes straight into routes, so the array must not change between counting
            // and binding unless the list is refreshed.
            JSONObject route = routes.getJSONObject(position);

            holder.busRouteCodeTV.setText(Utils.getString(route, "serviceid"));
            holder.busRouteNameTV.setText(Utils.getString(route, "bustypename"));
            holder.noOfSeatsTV.setText(Utils.getString(route, "availableseats"));
            holder.priceTV.setText(Utils.getString(route, "adultfare"));
            holder.departureTimeTV.setText(Utils.getString(route, "departuretime"));
            holder.arrivalTimeTV.setText(Utils.getString(route, "arrivaltime"));
            // The duration is wrapped in spaced parentheses, so a value X appears as "( X )".
            holder.durationTimeTV.setText(String.format("( %s )", Utils.getString(route, "durationtimestr")));
            // The view named ratingTV shows the servicename field.
            holder.ratingTV.setText(Utils.getString(route, "servicename"));

            // The tag is the boxed adapter position; a listener set through setOnclickListner
            // reads it back with getTag to find the route in getItems.
            holder.mView.setTag(position);
            holder.mView.setOnClickListener(this.clickListener);

        } catch (Exception ignore) {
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
     * Stores the caller's array reference as is and sends no notification, so call
     * notifyDataSetChanged afterwards to rebind the rows.
     */
    public void setItems(JSONArray data) {
        this.routes = data;
    }

    /**
     * Holds the row root and its TextViews, looked up once per inflated row so that rebinding does
     * no view searches.
     */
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
        }
    }
}
