/*
 * Shows nearby centers from a JSONArray, one row per object. Each row holds four label/value
 * pairs: address, operator name, phone number and center type. setItems supplies both the data and
 * the Context used for strings and colors, so it must be called before any row is bound.
 */
package com.galbevel.gotservices.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.TraceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearestAadhaarCentersAdapter extends RecyclerView.Adapter<NearestAadhaarCentersAdapter.ViewHolder> {
    private Context context;
    private JSONArray items;

    @Override
    public int getItemCount() {
        // A null array counts as empty, so no rows show until setItems is given data.
        if (items == null || items.length() <= 0) return 0;
        return items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Missing keys come out as empty strings through optString. A bad index or an entry that
        // is not an object is logged, and the row keeps whatever text it had.
        try {
            JSONObject jsonObject = items.getJSONObject(position);

            // The address value is shown in red and the other three values in blue.
            holder.addressTV.setText(context.getString(R.string.center_address));
            holder.address.setText(jsonObject.optString("address"));
            holder.address.setTextColor(context.getResources().getColor(R.color.red));
            holder.operatorNameTV.setText(context.getString(R.string.operator_name));
            holder.operatorName.setText(jsonObject.optString("operatorname"));
            holder.operatorName.setTextColor(context.getResources().getColor(R.color.blue));
            holder.phoneNumberTV.setText(context.getString(R.string.phone_no));
            holder.phoneNumber.setText(jsonObject.optString("phonenumber"));
            holder.phoneNumber.setTextColor(context.getResources().getColor(R.color.blue));
            holder.centerTypeTV.setText(context.getString(R.string.center_type));
            holder.centerType.setText(jsonObject.optString("centertype"));
            holder.centerType.setTextColor(context.getResources().getColor(R.color.blue));
        } catch (Exception e) {
            TraceUtils.logE("Log", "" + e);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearest_aadhaar_center_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Does not call notifyDataSetChanged; the caller has to trigger the refresh.
     */
    public void setItems(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView addressTV;
        private final TextView address;
        private final TextView operatorNameTV;
        private final TextView operatorName;
        private final TextView phoneNumberTV;
        private final TextView phoneNumber;
        private final TextView centerTypeTV;
        private final TextView centerType;

        /**
         * The row layout repeats one block four times. Each block is found by its container id
         * first, because the label and labelvalue ids occur in all four.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            View view1 = itemView.findViewById(R.id.view1);
            View view2 = itemView.findViewById(R.id.view2);
            View view3 = itemView.findViewById(R.id.view3);
            View view4 = itemView.findViewById(R.id.view4);
            addressTV = view1.findViewById(R.id.label);
            operatorNameTV = view2.findViewById(R.id.label);
            phoneNumberTV = view3.findViewById(R.id.label);
            centerTypeTV = view4.findViewById(R.id.label);
            address = view1.findViewById(R.id.labelvalue);
            operatorName = view2.findViewById(R.id.labelvalue);
            phoneNumber = view3.findViewById(R.id.labelvalue);
            centerType = view4.findViewById(R.id.labelvalue);
        }
    }
}
