/*
 * Shows time slots from a JSON array as tappable tiles, each a third of the screen wide, and keeps
 * at most one slot selected. The selection is stored as an isChecked flag written into the item
 * JSON objects themselves, so the caller's array carries it too. Tapping a slot whose status is 1
 * toggles that flag through updateCheckedState, redraws the tiles and then tells the listener.
 * Slots with any other status are drawn as unavailable and ignore taps.
 */
package com.galbevel.gotservices.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.ItemClick;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomAdapterMinuteSlotJanSev extends
        RecyclerView.Adapter<CustomAdapterMinuteSlotJanSev.ViewHolder> {
    private JSONArray items;
    private Context context;
    private ItemClick.OnItemClickListener listener;

    public CustomAdapterMinuteSlotJanSev(Context context, JSONArray items,
                                         ItemClick.OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        // items must not be null, since its length is read directly.
        return items.length();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            final JSONObject job = items.getJSONObject(position);
            holder.titleText.setText(Utils.getString(job,"slot"));
            if (!job.has("isChecked")) job.put("isChecked", false);

            LinearLayout layout;
            Drawable drawable;
            // Status 1 is selectable: white text on the time-available background when selected,
            // recents_bg-coloured text on the plain background otherwise. Any other status gets
            // white text on the unavailable background.
            if (job.optInt("status") == 1) {
                if (job.optBoolean("isChecked")) {
                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    layout = holder.mainLayout;
                    drawable = ContextCompat.getDrawable(context, R.drawable.btn_slot_timeavail_background);
                } else {
                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.recents_bg));
                    layout = holder.mainLayout;
                    drawable = ContextCompat.getDrawable(context, R.drawable.btn_timemin_background);
                }

            } else {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
                layout = holder.mainLayout;
                drawable = ContextCompat.getDrawable(context, R.drawable.btn_slot_avail_bg_unavail);
            }
            layout.setBackground(drawable);

            // context must be an Activity for the cast below; the tile width is a third of the
            // screen width, e.g. 1080 pixels gives 360.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            holder.mainLayout.getLayoutParams().width = metrics.widthPixels / 3;

            // The click handler captures this row's JSON object and position, so it is set again
            // on every bind as holders are recycled.
            holder.mainLayout.setOnClickListener(v -> onSlotClick(job, position, v));
        } catch (Exception e) {
            TraceUtils.logE("Log", "" + e);
        }
    }

    private void onSlotClick(JSONObject job, int position, View v) {
        // The checked state is updated before the listener runs, so the listener receives the item
        // with its new isChecked value.
        if (job.optInt("status") == 1) {
            updateCheckedState(job, position);
            if (listener != null) {
                listener.onItemClick(job, position);
            }
        }
    }

    private void updateCheckedState(JSONObject job, int i) {
        try {
            // Selecting rewrites every item so only index i is true and any earlier selection is
            // cleared, e.g. tapping slot 2 of 5 leaves the flags false, false, true, false, false.
            if (!job.optBoolean("isChecked")) {
                for (int index = 0; index < items.length(); index++) {
                    items.getJSONObject(index).put("isChecked", index == i);
                }
                notifyDataSetChanged();
            } else {
                // Deselecting clears only this slot's flag and redraws the slots, so it loses
                // its selected look.
                job.put("isChecked", false);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            TraceUtils.logE("Log", "" + e);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item_slot, viewGroup, false);

        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private LinearLayout mainLayout;

        public ViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.titleTxt);
            mainLayout = view.findViewById(R.id.mainLLl);
        }
    }
}
