/*
 * Renders a JSONArray of hour-slot objects as tappable cells, each styled by its status and
 * isChecked flags. Binding fills in a missing isChecked as false and wires each cell to
 * handleSlotClick, which passes only status 1 slots on to selectSlot. selectSlot edits the shared
 * JSONArray in place, making the tapped slot the single checked one and clearing the nested minute
 * selections of the others, then requests a full rebind. The listener callback is invoked only
 * after that state change.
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

public class CustomAdapterSlotJanSev extends RecyclerView.Adapter<CustomAdapterSlotJanSev.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller and changed in place, so isChecked flags written here are visible to
     * anyone holding the same array.
     */
    private JSONArray items;

    /**
     * May be null; taps on available slots still update the selection, just without a callback.
     */
    private ItemClick.OnItemClickListener itemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView hourText;
        private LinearLayout container;

        public ViewHolder(View view) {
            super(view);
            hourText = view.findViewById(R.id.titleTxt);
            container = view.findViewById(R.id.mainLLl);
        }
    }

    public CustomAdapterSlotJanSev(Context context, JSONArray items, ItemClick.OnItemClickListener itemClickListener) {
        this.items = items;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * The view argument is unused. The callback receives the same JSONObject that was just
     * updated, so its isChecked already reflects the new state.
     */
    private void handleSlotClick(JSONObject item, int position, View view) {
        // Only available slots (status 1) can be selected
        if (item.optInt("status") == 1) {
            selectSlot(item, position);
            if (itemClickListener != null) itemClickListener.onItemClick(item, position);
        }
    }

    private void selectSlot(JSONObject item, int position) {
        try {
            // Tapping an unchecked slot selects it. Tapping the already checked one only clears
            // its own flag and does not request a redraw.
            if (!item.optBoolean("isChecked")) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonObject = items.getJSONObject(i);
                    if (i == position) {
                        jsonObject.put("isChecked", true);
                    } else {
                        jsonObject.put("isChecked", false);
                        // Every entry other than the tapped one must carry a time_slots_minutes
                        // array. Otherwise getJSONArray throws, the catch logs it, and the refresh
                        // is skipped with earlier entries already changed. The tapped slot's own
                        // minute flags are left as they were.
                        JSONArray timeSlotArray = jsonObject.getJSONArray("time_slots_minutes");
                        for (int j = 0; j < timeSlotArray.length(); j++) {
                            JSONObject timeSlot = timeSlotArray.getJSONObject(j);
                            timeSlot.put("isChecked", false);
                        }
                    }
                }
                // The previously checked cell sits in another row, so rebinding every row is what
                // restyles both cells.
                notifyDataSetChanged();
            } else {
                item.put("isChecked", false);
            }
        } catch (Exception e) {
            TraceUtils.logE("Log", "" + e);
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            // The click lambda captures this object and the bind-time position, so a tap acts on
            // the entry shown when the row was last bound.
            JSONObject JSONObject = items.getJSONObject(position);
            holder.hourText.setText(Utils.getString(JSONObject, "hour"));
            if (!JSONObject.has("isChecked")) {
                JSONObject.put("isChecked", false);
            }
            // There are three looks: checked available, unchecked available, and any other status,
            // which shows as unavailable whatever its isChecked flag.
            if (JSONObject.optInt("status") == 1) {
                if (JSONObject.optBoolean("isChecked")) {
                    holder.hourText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_slot_avail_background));
                } else {
                    holder.hourText.setTextColor(ContextCompat.getColor(context, R.color.recents_bg));
                    holder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_more_background));
                }
            } else {
                holder.hourText.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_slot_avail_bg_unavail));
            }
            // The cast requires the adapter's context to be an Activity. Otherwise it throws, the
            // catch logs it, and the click listener below is never attached.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Integer division drops the remainder: a 1080 px wide screen gives 360 px cells, and
            // 1081 px also gives 360.
            int width = displayMetrics.widthPixels;
            // Each slot takes a third of the screen width
            holder.container.getLayoutParams().width = width / 3;
            holder.container.setOnClickListener(view -> {
                handleSlotClick(JSONObject, position, view);
            });
        } catch (Exception e) {
            TraceUtils.logE("Log", "" + e);
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_slot, viewGroup, false);
        return new ViewHolder(view);
    }
}
