/*
 * Lists notifications from a JSONArray, showing a title, message and date per row, with the
 * background and icon chosen from the item's status and type. Clicks on a row or its delete icon
 * all go to one listener, which reads the row position from the view tag. changeItemBackground
 * records a transid so that its row is drawn white even before new data arrives.
 */
package com.galbevel.gotservices.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.Holder> {
    /**
     * Static, so recorded transids are shared by every instance and kept for the life of the
     * process; nothing here removes them.
     */
    private static ArrayList<String> changedTransIds = new ArrayList<>();
    private View.OnClickListener clickListener = null;
    private JSONArray items;

    /**
     * Redraws every row so the row with the matching transid turns white at once.
     */
    public void changeItemBackground(String transId) {
        changedTransIds.add(transId);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            holder.titleView.setText(Utils.getString(item, "title"));
            holder.jobTitleView.setText(Utils.getString(item, "msg"));
            holder.descriptionView.setText(Utils.getString(item, "transdate"));
            // Tags carry the adapter position for the shared click listener and are reset on each
            // bind, so a recycled view never keeps an old position.
            holder.deleteIcon.setTag(position);
            holder.itemLayout.setTag(position);
            holder.itemLayout.setOnClickListener(clickListener);
            holder.deleteIcon.setOnClickListener(clickListener);

            // Status "2" gives a white row and anything else a grey one; a transid recorded by
            // changeItemBackground then forces white whatever the status.
            if ("2".equalsIgnoreCase(Utils.getString(item, "status"))) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#D3D3D3"));
            }
            // Type "3" uses the app notification icon; every other type uses the menu icon.
            if ("3".equalsIgnoreCase(Utils.getString(item, "type"))) {
                holder.notificationIcon.setImageResource(R.drawable.ic_app_notification);
            } else {
                holder.notificationIcon.setImageResource(R.drawable.ic_menu_notifications);
            }
            if (changedTransIds != null && !changedTransIds.isEmpty() && changedTransIds.contains(Utils.getString(item, "transid"))) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    @NotNull
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifications, parent, false);
        return new Holder(v);
    }

    /**
     * A null array becomes an empty one, and emptyView is shown only when there are no items. This
     * method does not notify the adapter itself.
     */
    public void setItems(JSONArray items, TextView emptyView) {
        this.items = items;
        if (items == null) this.items = new JSONArray();
        emptyView.setVisibility(this.items.length() > 0 ? View.GONE : View.VISIBLE);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView titleView;
        private TextView jobTitleView;
        private TextView descriptionView;
        private ImageView deleteIcon;
        private ImageView notificationIcon;

        public Holder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_notifications);
            titleView = itemView.findViewById(R.id.tv_title);
            jobTitleView = itemView.findViewById(R.id.tv_job_title);
            descriptionView = itemView.findViewById(R.id.tv_description);
            deleteIcon = itemView.findViewById(R.id.iv_noti_delete);
            notificationIcon = itemView.findViewById(R.id.iv_noti_icon);
        }
    }
}
