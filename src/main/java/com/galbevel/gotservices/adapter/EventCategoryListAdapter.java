/*
 * Shows event categories from a JSON array as a grid, with each item labelled by its name and
 * given an icon chosen by its id string. The numeric id is also stored as the item's tag, and one
 * shared click listener is attached to every item, so the caller tells categories apart by reading
 * the tag. setItems stores the array, replacing null with an empty one, and does not refresh the
 * list itself.
 */
package com.galbevel.gotservices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCategoryListAdapter extends RecyclerView.Adapter<EventCategoryListAdapter.EventCategoryViewHolder> {

    /**
     * Null until setItems is first called; getItemCount reports 0 until then.
     */
    private JSONArray items;
    /**
     * Shared by all items; a listener set after binding reaches only items bound later.
     */
    private View.OnClickListener clickListener;

    public EventCategoryListAdapter() {
        clickListener = null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(EventCategoryViewHolder holder, int position) {
        try {
            // A position whose entry is not a JSON object throws JSONException, which is logged,
            // and the rest of the binding is skipped.
            JSONObject jsonObject = items.getJSONObject(position);

            holder.labelText.setText(Utils.getString(jsonObject, "name"));

            // Ids 0 to 10 each map to an icon, with 0 and 9 sharing the same one; any other id
            // sets no icon.
            if ("0".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event);
            } else if ("1".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event_guest);
            } else if ("2".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event_speaker);
            } else if ("3".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event_location);
            } else if ("4".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event_promotor);
            } else if ("5".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event_sponser);
            } else if ("6".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event_package);
            } else if ("7".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event_gallery);
            } else if ("8".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event_registration);
            }else if ("9".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_event);
            }else if ("10".equalsIgnoreCase(Utils.getString(jsonObject, "id"))) {
                holder.serviceIconView.setImageResource(R.drawable.ic_organiser);
            }

            // The tag is the id as an integer, e.g. "4" gives 4; a non-numeric id is logged and no
            // tag is set, while the listener is still attached.
            try {
                holder.serviceItemView.setTag(Integer.parseInt(Utils.getString(jsonObject, "id")));
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
            holder.serviceItemView.setOnClickListener(clickListener);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    @NotNull
    public EventCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_event_grid, parent, false);
        return new EventCategoryViewHolder(view);
    }

    public void setItems(JSONArray items) {
        this.items = items;
        if (this.items == null) {
            this.items = new JSONArray();
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class EventCategoryViewHolder extends RecyclerView.ViewHolder {

        private View serviceItemView;
        private TextView labelText;
        private ImageView serviceIconView;

        EventCategoryViewHolder(View itemView) {
            super(itemView);

            serviceItemView = itemView.findViewById(R.id.itemServiceView);
            labelText = (TextView) itemView.findViewById(R.id.labelTextView);
            serviceIconView = (ImageView) itemView.findViewById(R.id.serviceIcon);
        }
    }
}
