/*
 * Binds a JSON array of forecast objects to a RecyclerView, one row per array element, filling
 * date, day, high, low and status text from that element's "date", "day", "high", "low" and "text"
 * keys. Only the row at position 0 shows the header layout and every later row hides it, so the
 * list reads as one table under a single header. The item count is logged each time the
 * RecyclerView asks for it.
 */
package com.galbevel.gotservices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class HeatwaveWeatherForecastAdapter extends RecyclerView.Adapter<HeatwaveWeatherForecastAdapter.ViewHolder> {
    /**
     * Held by reference as passed in and may be null, in which case getItemCount reports zero and
     * no row is bound.
     */
    private JSONArray mValues;

    public HeatwaveWeatherForecastAdapter(JSONArray items) {
        mValues = items;
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        if(mValues!=null)
        {
            itemCount = mValues.length();
        }else{
            itemCount = 0;
        }
        TraceUtils.logE("item count","item count: "+itemCount);
        return itemCount;
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_heatwave_weather_forecast, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        // If reading or binding fails, for example because the element at this position is not a
        // JSON object, the exception is logged and a recycled holder keeps whatever it showed for
        // its previous row.
        try
        {
            JSONObject item = mValues.getJSONObject(position);

            // The header is set in both directions because holders are recycled: a holder first
            // bound at position 0 and later reused at position 3 would still show the header
            // without the GONE branch.
            if(position>0){
                holder.headerRowLayout.setVisibility(View.GONE);
            }else{
                holder.headerRowLayout.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(Utils.getString(item,"date"));
            holder.dayText.setText(Utils.getString(item,"day"));
            holder.highText.setText(Utils.getString(item,"high"));
            holder.lowText.setText(Utils.getString(item,"low"));
            holder.statusText.setText(Utils.getString(item,"text"));
        }catch (Exception e)
        {
            TraceUtils.logException(e);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView dayText;
        final TextView highText;
        final TextView lowText;
        final TextView statusText;
        public final View mView;
        public LinearLayout headerRowLayout;
        public LinearLayout rowValuesLayout;

        /**
         * Looks up the row's views once per inflated layout so that binding only sets text and
         * visibility.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            headerRowLayout = view.findViewById(R.id.headerRowLayout);
            rowValuesLayout = view.findViewById(R.id.rowValuesLayout);
            dateText = view.findViewById(R.id.row1DateVal);
            dayText = view.findViewById(R.id.row1DayVal);
            highText = view.findViewById(R.id.row1HighVal);
            lowText = view.findViewById(R.id.row1LowVal);
            statusText = view.findViewById(R.id.row1StatusVal);
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString() + "'";
        }
    }
}
