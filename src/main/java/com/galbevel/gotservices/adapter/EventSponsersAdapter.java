/*
 * Renders a JSONArray of objects into RecyclerView rows whose fields depend on an integer adapter
 * type fixed at construction and on a locale index read once from APIDao and collapsed to 0 or 1.
 * Types 1 and 3 show designation, qualification, image and name; types 2, 4 and 7 show name, job
 * title, company and image; type 5 shows a labelled type and amount; type 6 shows a schedule built
 * by populateRows from the ordered label map. With locale index 1, several keys switch to their
 * "te_" variants. Each bind tags the row with its position and attaches the one shared click
 * listener.
 */
package com.galbevel.gotservices.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSponsersAdapter extends RecyclerView.Adapter<EventSponsersAdapter.SponsorViewHolder> {
    private final TAppFolio context;
    private final int adapterType;
    /**
     * Data source for every bind; null until setItems, which swaps null for an empty array, and
     * getItemCount treats null as zero rows.
     */
    private JSONArray items;
    /**
     * Attached during each bind, so a listener set after rows are already bound reaches those rows
     * only when they are bound again.
     */
    private View.OnClickListener onClickListener = null;
    /**
     * Uses the sponsor icon while loading, for an empty URI and on failure; RGB_565 drops alpha
     * and uses two bytes per pixel instead of four for ARGB_8888.
     */
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    /**
     * 0 selects the plain JSON keys and 1 the "te_"-prefixed ones; any non-zero value from APIDao
     * is mapped to 1.
     */
    private int localeIndex;
    private String typeLabel;
    private String amountLabel;
    private String currencySymbol;
    /**
     * Filled only for type 6; insertion order fixes the row order in populateRows, and each key is
     * also the JSON field read for that row.
     */
    private LinkedHashMap<String, String> labels = new LinkedHashMap<>();


    public EventSponsersAdapter(TAppFolio context, int adapterType) {
        this.context = context;
        this.currencySymbol = context.getString(R.string.rupee_symbol);
        this.adapterType = adapterType;

        typeLabel = context.getString(R.string.type);
        amountLabel = context.getString(R.string.amount);

        if (APIDao.getInstance(context).getLocaleIndex() == 0) {
            localeIndex = 0;
        } else {
            localeIndex = 1;
        }
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_event_sponser)
                .showImageForEmptyUri(R.drawable.ic_event_sponser)
                .showImageOnFail(R.drawable.ic_event_sponser)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        // init is called on the process-wide ImageLoader singleton every time an adapter is
        // constructed, and all image loads here go through that instance.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // Both locale branches use the same label strings; only the keys differ, so with locale 1
        // activity, description and venue come from the "te_" fields while the time slot still
        // reads "timeslot1".
        if (adapterType == 6) {
            if (localeIndex == 0) {
                labels.put("timeslot1", context.getString(R.string.time_slot));
                labels.put("activity", context.getString(R.string.activity));
                labels.put("description", context.getString(R.string.description));
                labels.put("venue", context.getString(R.string.venue));
            } else {
                labels.put("timeslot1", context.getString(R.string.time_slot));
                labels.put("te_activity", context.getString(R.string.activity));
                labels.put("te_description", context.getString(R.string.description));
                labels.put("te_venue", context.getString(R.string.venue));
            }
        }
    }

    /**
     * Rebuilds rowLayout with one inflated key–value view per label entry, in map order; clearing
     * it first is needed because holders are recycled, and without it rows from earlier binds
     * would pile up.
     */
    private void populateRows(JSONObject rowData, LinearLayout rowLayout) {
        rowLayout.removeAllViews();

        try {

            LayoutInflater inflater = LayoutInflater.from(context);
            for (Map.Entry<String, String> label : labels.entrySet()) {
                String modifiedKey = label.getKey();
                // With a null root the item's own layout_* attributes are not resolved against a
                // parent; addView then gives the view rowLayout's default layout parameters.
                View rowView = inflater.inflate(R.layout.item_key_value_event, null, false);
                TextView keyLabel = (TextView) rowView.findViewById(R.id.label);
                TextView keyLabelVal = (TextView) rowView.findViewById(R.id.labelvalue);
                keyLabel.setText(labels.get(modifiedKey));
                // The time slot row joins two fields: timeslot1 "09:00" and timeslot2 "10:00" give
                // "09:00 - 10:00"; optString yields "" for a missing key, so both missing give " -
                // ".
                if ("timeslot1".equalsIgnoreCase(modifiedKey)) {
                    keyLabelVal.setText(String.format("%s - %s", rowData.optString("timeslot1"), rowData.optString("timeslot2")));
                } else {
                    keyLabelVal.setText(rowData.optString(modifiedKey));
                }
                rowLayout.addView(rowView);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    /**
     * Returns the held array itself, not a copy; a click listener can combine it with the position
     * tag to find the clicked object.
     */
    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NotNull SponsorViewHolder holder, int i) {
        JSONObject item;
        try {
            // getJSONObject throws JSONException when the element at i is not an object; the catch
            // below then ends the bind before the click wiring runs.
            item = items.getJSONObject(i);

            // An adapter type outside 1–7 matches no case, so only the click wiring below runs.
            switch (adapterType) {
                case 1:
                case 3:
                    // Types 1 and 3 read designation, qualification and image from the same keys
                    // in both locales; only the title switches to "te_name".
                    holder.jobTitle.setText(Utils.getString(item, "designation"));
                    holder.description.setText(Utils.getString(item, "qualification"));
                    // With an empty image URL, displayImage is skipped and the placeholder is
                    // shown instead.
                    String image = Utils.getString(item, "image");
                    if (!TextUtils.isEmpty(image)) {
                        imageLoader.displayImage(image, holder.icon, imageOptions);
                    } else {
                        // Cancelling matters for recycled holders: a load started for an earlier
                        // row could otherwise finish later and replace the placeholder with that
                        // row's picture.
                        imageLoader.cancelDisplayTask(holder.icon);
                        holder.icon.setImageResource(R.drawable.ic_event_sponser);
                    }
                    if (localeIndex == 0) {
                        holder.title.setText(Utils.getString(item, "name"));
                    } else {
                        holder.title.setText(Utils.getString(item, "te_name"));
                    }
                    break;
                // Cases 4, 2 and 7 run the same mapping: with locale 1 every key, the image
                // included, switches to its "te_" form.
                case 4:
                    if (localeIndex != 0) {
                        String url = Utils.getString(item, "te_image");
                        if (!TextUtils.isEmpty(url)) {
                            imageLoader.displayImage(url, holder.icon, imageOptions);
                        } else {
                            imageLoader.cancelDisplayTask(holder.icon);
                            holder.icon.setImageResource(R.drawable.ic_event_sponser);
                        }
                        holder.title.setText(Utils.getString(item, "te_name"));
                        holder.jobTitle.setText(Utils.getString(item, "te_jobtitle"));
                        holder.description.setText(Utils.getString(item, "te_company"));
                    } else {
                        String url = Utils.getString(item, "image");
                        if (!TextUtils.isEmpty(url)) {
                            imageLoader.displayImage(url, holder.icon, imageOptions);
                        } else {
                            imageLoader.cancelDisplayTask(holder.icon);
                            holder.icon.setImageResource(R.drawable.ic_event_sponser);
                        }
                        holder.title.setText(Utils.getString(item, "name"));
                        holder.jobTitle.setText(Utils.getString(item, "jobtitle"));
                        holder.description.setText(Utils.getString(item, "company"));
                    }
                    break;
                case 2:
                    if (localeIndex != 0) {
                        String url = Utils.getString(item, "te_image");
                        if (!TextUtils.isEmpty(url)) {
                            imageLoader.displayImage(url, holder.icon, imageOptions);
                        } else {
                            imageLoader.cancelDisplayTask(holder.icon);
                            holder.icon.setImageResource(R.drawable.ic_event_sponser);
                        }
                        holder.title.setText(Utils.getString(item, "te_name"));
                        holder.jobTitle.setText(Utils.getString(item, "te_jobtitle"));
                        holder.description.setText(Utils.getString(item, "te_company"));
                    } else {
                        String url = Utils.getString(item, "image");
                        if (!TextUtils.isEmpty(url)) {
                            imageLoader.displayImage(url, holder.icon, imageOptions);
                        } else {
                            imageLoader.cancelDisplayTask(holder.icon);
                            holder.icon.setImageResource(R.drawable.ic_event_sponser);
                        }
                        holder.title.setText(Utils.getString(item, "name"));
                        holder.jobTitle.setText(Utils.getString(item, "jobtitle"));
                        holder.description.setText(Utils.getString(item, "company"));
                    }
                    break;
                case 7:
                    if (localeIndex != 0) {
                        String url = Utils.getString(item, "te_image");
                        if (!TextUtils.isEmpty(url)) {
                            imageLoader.displayImage(url, holder.icon, imageOptions);
                        } else {
                            imageLoader.cancelDisplayTask(holder.icon);
                            holder.icon.setImageResource(R.drawable.ic_event_sponser);
                        }
                        holder.title.setText(Utils.getString(item, "te_name"));
                        holder.jobTitle.setText(Utils.getString(item, "te_jobtitle"));
                        holder.description.setText(Utils.getString(item, "te_company"));
                    } else {
                        String url = Utils.getString(item, "image");
                        if (!TextUtils.isEmpty(url)) {
                            imageLoader.displayImage(url, holder.icon, imageOptions);
                        } else {
                            imageLoader.cancelDisplayTask(holder.icon);
                            holder.icon.setImageResource(R.drawable.ic_event_sponser);
                        }
                        holder.title.setText(Utils.getString(item, "name"));
                        holder.jobTitle.setText(Utils.getString(item, "jobtitle"));
                        holder.description.setText(Utils.getString(item, "company"));
                    }
                    break;
                case 5:
                    // Type 5 hides icon and title and makes nextIcon invisible while keeping its
                    // space; amount "5000" gives "<amount label>: <currency symbol> 5000" and type
                    // "Gold" gives "<type label>: Gold".
                    holder.icon.setVisibility(View.GONE);
                    holder.nextIcon.setVisibility(View.INVISIBLE);
                    holder.jobTitle.setText(String.format("%s: %s", typeLabel, Utils.getString(item, "type")));
                    holder.title.setVisibility(View.GONE);
                    holder.description.setText(String.format("%s: %s %s", amountLabel, currencySymbol, Utils.getString(item, "amount")));
                    break;
                case 6:
                    // Type 6 binds only the schedule layout; the other holder fields are left
                    // untouched.
                    populateRows(item, holder.scheduleLayout);
                    break;
            }

            // When the inflated layout has no view with id rl_eventView, findViewById gave null
            // and the row gets no click handling.
            if (holder.eventView != null) {
                // The tag holds the position at bind time, which the listener can read with
                // getTag() to index into getItems().
                holder.eventView.setTag(i);
                holder.eventView.setOnClickListener(onClickListener);
            }

        } catch (JSONException e) {
        }
    }

    @NotNull
    @Override
    public SponsorViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        // viewType is ignored, so every row of one adapter shares a layout: the schedule layout
        // for type 6 and the sponsor layout otherwise.
        int itemLayout = R.layout.item_event_sponser;
        if (adapterType == 6) {
            itemLayout = R.layout.item_event_schedule;
        }
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(itemLayout, viewGroup, false);
        return new SponsorViewHolder(v);
    }

    /**
     * Caches view lookups once per inflated row; an id absent from the layout leaves its field
     * null, and the type 6 path touches only scheduleLayout and eventView.
     */
    static class SponsorViewHolder extends RecyclerView.ViewHolder {
        private ImageView nextIcon;
        private TextView title;
        private TextView description;
        private TextView jobTitle;
        private ImageView icon;
        private View eventView;
        private LinearLayout scheduleLayout;

        SponsorViewHolder(View itemView) {
            super(itemView);
            this.eventView = itemView.findViewById(R.id.rl_eventView);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.jobTitle = (TextView) itemView.findViewById(R.id.tv_job_title);
            this.description = (TextView) itemView.findViewById(R.id.tv_description);
            this.nextIcon = (ImageView) itemView.findViewById(R.id.iv_next);
            this.scheduleLayout = (LinearLayout) itemView.findViewById(R.id.eventScheduleLL);
        }
    }

    /**
     * Stores the array as given and substitutes an empty array for null; no notify call is made
     * here, so telling the RecyclerView about the change is left to the caller.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        if (items == null) {
            this.items = new JSONArray();
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
