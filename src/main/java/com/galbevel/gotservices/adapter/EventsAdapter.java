/*
 * Binds a JSONArray of event objects to item_event rows, reading name, description and image from
 * plain keys or, when the locale index read once from APIDao is non-zero, from their "te_"
 * variants. Each row also shows optional registration-type and event-type lines and a start–end
 * range. It is then tagged with its position and given the listener passed to setOnClickListener.
 * The constructor prepares display options and initializes the shared ImageLoader singleton;
 * setItems supplies the data, with null treated as empty.
 */
package com.galbevel.gotservices.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {
    private final TAppFolio context;
    private JSONArray items;
    private View.OnClickListener onClickListener = null;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    /**
     * 0 selects the plain keys and 1 the "te_" keys; every non-zero value from APIDao becomes 1.
     */
    private int localeIndex;

    public EventsAdapter(TAppFolio context) {
        this.context = context;
        if (APIDao.getInstance(context).getLocaleIndex() == 0) {
            localeIndex = 0;
        } else {
            localeIndex = 1;
        }
        // The event icon stands in while loading, for an empty URI and on failure.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_event)
                .showImageForEmptyUri(R.drawable.ic_event)
                .showImageOnFail(R.drawable.ic_event)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NotNull EventViewHolder holder, int i) {

        try {
            // A non-object element at i makes getJSONObject throw; the catch below logs it through
            // TraceUtils and the rest of the bind is skipped.
            JSONObject item = items.getJSONObject(i);

            if (localeIndex == 0) {
                holder.title.setText(Utils.getString(item, "name"));
                // The event's description text goes into the jobTitle view, because the
                // description view is filled with the date range further down.
                holder.jobTitle.setText(Utils.getString(item, "description"));
                String image = Utils.getString(item, "image");
                // When the image is empty no load is started and the placeholder is shown instead.
                if (!TextUtils.isEmpty(image)) {
                    imageLoader.displayImage(image, holder.icon, imageOptions);
                } else {
                    // Cancelling stops a load started for this view's earlier row from landing
                    // after the placeholder is set.
                    imageLoader.cancelDisplayTask(holder.icon);
                    holder.icon.setImageResource(R.drawable.ic_event);
                }
            } else {
                holder.title.setText(Utils.getString(item, "te_name"));
                holder.jobTitle.setText(Utils.getString(item, "te_description"));
                String image = Utils.getString(item, "te_image");
                if (!TextUtils.isEmpty(image)) {
                    imageLoader.displayImage(image, holder.icon, imageOptions);
                } else {
                    imageLoader.cancelDisplayTask(holder.icon);
                    holder.icon.setImageResource(R.drawable.ic_event);
                }
            }

            // Visibility is set in every branch because holders are recycled; "0" shows the paid
            // text, "1" the free text, and any other value, a missing key or an empty string hides
            // the line.
            if (item.has("registrationtype") && !TextUtils.isEmpty(Utils.getString(item, "registrationtype"))) {
                holder.registrationType.setVisibility(View.VISIBLE);
                String regText = Utils.getString(item, "registrationtype");
                if (regText.equalsIgnoreCase("0")) {
                    holder.registrationType.setText(context.getResources().getString(R.string.paid_reg));
                } else if (regText.equalsIgnoreCase("1")) {
                    holder.registrationType.setText(context.getResources().getString(R.string.free_reg));
                } else {
                    holder.registrationType.setVisibility(View.GONE);
                }
            } else {
                holder.registrationType.setVisibility(View.GONE);
            }

            if (item.has("eventtype") && !TextUtils.isEmpty(Utils.getString(item, "eventtype"))) {
                holder.eventType.setVisibility(View.VISIBLE);
                // An event type of "Workshop" gives "<event type label>: Workshop".
                holder.eventType.setText(String.format("%s: %s", context.getResources().getString(R.string.event_type), Utils.getString(item, "eventtype")));
            } else {
                holder.eventType.setVisibility(View.GONE);
            }

            // Joins the two fields with " - ", so startdate "<start>" and enddate "<end>" give
            // "<start> - <end>".
            holder.description.setText(String.format("%s - %s", Utils.getString(item, "startdate"), Utils.getString(item, "enddate")));
            // The tag carries the bound position so the listener can index into getItems().
            holder.eventView.setTag(i);
            holder.eventView.setOnClickListener(onClickListener);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    @NotNull
    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_event, viewGroup, false);
        return new EventViewHolder(v);
    }

    /**
     * Caches the row's views once per inflated layout so binds avoid repeated findViewById calls.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout eventView;
        private TextView title;
        private TextView registrationType;
        private TextView eventType;
        private TextView description;
        private TextView jobTitle;
        private ImageView icon;

        EventViewHolder(View itemView) {
            super(itemView);
            this.eventView = (RelativeLayout) itemView.findViewById(R.id.rl_eventView);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.registrationType = (TextView) itemView.findViewById(R.id.tv_reg_type);
            this.eventType = (TextView) itemView.findViewById(R.id.tv_event_type);
            this.jobTitle = (TextView) itemView.findViewById(R.id.tv_job_title);
            this.description = (TextView) itemView.findViewById(R.id.tv_description);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Keeps the array as given and swaps null for an empty one; no notify call is made, so the
     * caller has to tell the RecyclerView that the data changed.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        if (items == null)
            this.items = new JSONArray();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
