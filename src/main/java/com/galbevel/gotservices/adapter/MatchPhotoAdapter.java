/*
 * Shows photo-match results from a JSON array as expandable cards, using row_match_photo_item.
 * Each card maps its demographic, photo and overall status strings to icons and labels, shows
 * detail lines with bold labels and loads a photo with Universal Image Loader. The open or closed
 * state of each card lives in its JSON object under "isOpen". toggleRow clears the flag of the row
 * at expandedPosition, sets or clears the tapped row's flag and re-binds the list, and binding
 * then expands or collapses each layout to match. Nothing is shown until setItems gives an array.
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

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchPhotoAdapter extends RecyclerView.Adapter<MatchPhotoAdapter.MatchPhotoViewHolder> {
    private final TAppFolio app;
    private JSONArray items;
    /**
     * Position of the last row opened by a tap or found open while binding; it stays 0 until then,
     * whether or not row 0 is open.
     */
    int expandedPosition = 0;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    Utils utils = new Utils();

    public MatchPhotoAdapter(TAppFolio app) {
        this.app = app;
        // A single profile placeholder covers loading, a missing URI and a failed load. Bitmaps
        // are cached in memory and on disk and decoded as RGB_565, 2 bytes per pixel, with EXIF
        // rotation applied.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_nav_my_profile)
                .showImageForEmptyUri(R.drawable.ic_nav_my_profile) // resource or drawable
                .showImageOnFail(R.drawable.ic_nav_my_profile) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The loader is the shared singleton, initialised here from the application context with
        // the library's default configuration.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(app));
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    /**
     * Replacing null with an empty array lets every other method index items directly. The array
     * is the caller's own object, so the "isOpen" flags written during binding and toggling can be
     * read back through getItems.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        if(items==null)
            this.items =  new JSONArray();
    }

    @Override
    public void onBindViewHolder(@NotNull final MatchPhotoViewHolder holder, final int position) {
        try {
            final JSONObject item = items.getJSONObject(position);

            // A missing status key gives an empty string, which matches none of the named values
            // and lands in the else branch.
            String dgStatus = item.optString("dgMatchStatus");
            String pStatus = item.optString("photoMatchStatus");
            String vStatus = item.optString("overallMatchStatus");

            // Case is ignored in each comparison. A demographic status outside MATCHED,
            // NOT_MATCHED and NO_RECORD_FOUND gets the failure icon with the nrf label.
            if (dgStatus.equalsIgnoreCase("MATCHED")) {
                holder.demographicIcon.setImageResource(R.drawable.ic_success);
                holder.demographicText.setText(app.getString(R.string.fnm));
            }else if (dgStatus.equalsIgnoreCase("NOT_MATCHED")) {
                holder.demographicIcon.setImageResource(R.drawable.ic_failure);
                holder.demographicText.setText(app.getString(R.string.fnnm));
            } else if (dgStatus.equalsIgnoreCase("NO_RECORD_FOUND")){
                holder.demographicIcon.setImageResource(R.drawable.ic_record_not_found);
                holder.demographicText.setText(app.getString(R.string.nrf));
            }else {
                holder.demographicIcon.setImageResource(R.drawable.ic_failure);
                holder.demographicText.setText(app.getString(R.string.nrf));
            }

            // Photo status has five outcomes: the four named values, each with its own icon and
            // label, and a fallback with the failure icon and the nrf label.
            if (pStatus.equalsIgnoreCase("MATCHED")) {
                holder.photoMatchText.setText(app.getString(R.string.fnm));
                holder.photoMatchIcon.setImageResource(R.drawable.ic_success);
            } else if (pStatus.equalsIgnoreCase("NO_RECORD_FOUND")){
                holder.photoMatchText.setText(app.getString(R.string.nrf));
                holder.photoMatchIcon.setImageResource(R.drawable.ic_record_not_found);
            } else if (pStatus.equalsIgnoreCase("NO_TARGET_IMAGE")) {
                holder.photoMatchText.setText(app.getString(R.string.nfnnm));
                holder.photoMatchIcon.setImageResource(R.drawable.ic_photo_not_matched);
            }else if (pStatus.equalsIgnoreCase("NOT_MATCHED")) {
                holder.photoMatchText.setText(app.getString(R.string.fnnm));
                holder.photoMatchIcon.setImageResource(R.drawable.ic_failure);
            } else {
                holder.photoMatchText.setText(app.getString(R.string.nrf));
                holder.photoMatchIcon.setImageResource(R.drawable.ic_failure);
            }

            // The overall result is binary: MATCHED shows success, and any other value or a
            // missing key shows failure.
            if (vStatus.equalsIgnoreCase("MATCHED")) {
                holder.overallText.setText(app.getString(R.string.vs));
                holder.overallIcon.setImageResource(R.drawable.ic_success);
            } else {
                holder.overallText.setText(app.getString(R.string.vu));
                holder.overallIcon.setImageResource(R.drawable.ic_failure);
            }
            holder.cardTypeText.setText(Utils.getString(item,"source"));
            // Each line is built as HTML: a font tag colored with the decimal color int, around
            // the bold label and a colon, then two spaces and the item's value.
            // FROM_HTML_MODE_LEGACY turns it into styled text for the TextView.
            holder.dobText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(app, R.color.black) + "><b>" + app.getString(R.string.dob) + ": </b></font> " + " " + Utils.getString(item,"dob"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.mobileText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(app, R.color.black) + "><b>" + app.getString(R.string.id_number) + ": </b></font> " + " " + Utils.getString(item,"sourceId"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.nameText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(app, R.color.black) + "><b>" + app.getString(R.string.name) + ": </b></font> " + " " + Utils.getString(item,"name"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.fatherNameText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(app, R.color.black) + "><b>" + app.getString(R.string.prompt_father_or_husband_name) + ": </b></font> " + " " + Utils.getString(item,"fatherName"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.addressText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(app, R.color.black) + "><b>" + app.getString(R.string.address) + ": </b></font> " + " " + Utils.getString(item,"address"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            String imageUrl = Utils.getString(item,"photo");
            // Without a URL the placeholder picture is shown.
            if(!TextUtils.isEmpty(imageUrl))
                imageLoader.displayImage(imageUrl, holder.detailImage, imageOptions);
            else {
                // Cancels any load still pending for this ImageView from an earlier bind, so a
                // bitmap for the holder's previous row cannot arrive later and replace the
                // placeholder.
                imageLoader.cancelDisplayTask(holder.detailImage);
                holder.detailImage.setImageResource(R.drawable.ic_nav_my_profile);
            }

            // Marks never-seen items closed by writing into the shared array, so the flag exists
            // before any later read.
            if (!item.has("isOpen")){
                item.put("isOpen", false);
            }
            // An open row is expanded only if its layout is currently GONE, so binding it again
            // leaves both the layout and the arrow's 180-degree turn alone.
            if (item.optBoolean("isOpen")) {
                expandedPosition = position;
                if (holder.expandLayout.getVisibility() == View.GONE) {
                    utils.expands(holder.expandLayout);

                    holder.arrowIcon.animate().setDuration(500).rotation(180);
                    holder.arrowIcon.animate().start();;

                }
            } else {
                // A closed row whose recycled layout is still visible is collapsed through utils,
                // and its arrow turns back to 0 degrees over 500 ms.
                if (holder.expandLayout.getVisibility() == View.VISIBLE) {
                    utils.collapses(holder.expandLayout);
                    holder.arrowIcon.animate().setDuration(500).rotation(0);
                    holder.arrowIcon.animate().start();

                }
            }
            // Set on every bind so the click acts on this bind's item and position; a recycled
            // holder otherwise keeps the listener of its previous row.
            holder.arrowIcon.setOnClickListener(view -> toggleRow(holder,item,position,view));
        }catch (JSONException e)
        {
            TraceUtils.logException(e);
        }
    }

    @NotNull
    @Override
    public MatchPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_match_photo_item, parent, false);
        return new MatchPhotoViewHolder(view);
    }

    /**
     * Branches on whether the tapped layout is visible. Opening a row first clears the flag at
     * expandedPosition. For example, with row 2 open, tapping row 0 sets items[2] to false and
     * items[0] to true and moves expandedPosition to 0, and the re-bind then collapses row 2.
     */
    private void toggleRow(MatchPhotoViewHolder holder, JSONObject item, int position, View view) {
        try {
            if (holder.expandLayout.getVisibility() == View.VISIBLE) {
                item.put("isOpen",false);
                utils.collapses(holder.expandLayout);
                holder.arrowIcon.animate().setDuration(500).rotation(0);
                holder.arrowIcon.animate().start();
                items.getJSONObject(position).put("isOpen", false);
            } else {
                // The null check skips an expandedPosition that no longer points to an object,
                // such as an index past the end of a newer, shorter array.
                if (items.optJSONObject(expandedPosition) != null) items.optJSONObject(expandedPosition).put("isOpen", false);
                utils.expands(holder.expandLayout);
                item.put("isOpen", true);
                holder.arrowIcon.animate().setDuration(500).rotation(180);
                holder.arrowIcon.animate().start();
                expandedPosition = position;
            }
            // Re-binding the whole list applies the updated flags to every visible row.
            notifyDataSetChanged();
            notifyDataSetChanged();
        }catch (JSONException e)
        {
            // A JSON error here is logged, and any steps after the one that threw, including the
            // re-bind, are skipped.
            TraceUtils.logE("Exception",""+e);
        }
    }

    static class MatchPhotoViewHolder extends RecyclerView.ViewHolder {
        private TextView cardTypeText;
        private TextView demographicText;
        private TextView photoMatchText;
        private TextView overallText;
        private ImageView demographicIcon;
        private ImageView photoMatchIcon;
        private ImageView overallIcon;
        private LinearLayout expandLayout;
        private TextView nameText;
        private TextView mobileText;
        private TextView fatherNameText;
        private TextView dobText;
        private TextView addressText;
        private ImageView detailImage;
        private ImageView arrowIcon;

        /**
         * mobileText holds the "sourceId" line labeled id_number, and dobText comes from the
         * tvAge_row view.
         */
        MatchPhotoViewHolder(View v) {
            super(v);
            cardTypeText = v.findViewById(R.id.cardtypeTxt_row);
            demographicText = v.findViewById(R.id.dTxt_row);
            photoMatchText = v.findViewById(R.id.pTxt_row);
            overallText = v.findViewById(R.id.oTxt_row);
            expandLayout = v.findViewById(R.id.rowExpandLL);
            demographicIcon = v.findViewById(R.id.imgDemograph_row);;
            photoMatchIcon = v.findViewById(R.id.imgphotoMatch_row);;
            overallIcon = v.findViewById(R.id.imgOverall_row);;
            detailImage = v.findViewById(R.id.detailImg_row);
            arrowIcon = v.findViewById(R.id.arrow_row);;
            addressText = v.findViewById(R.id.tvAddress_row);
            nameText = v.findViewById(R.id.tvName_row);;
            mobileText = v.findViewById(R.id.tvMobile_row);;
            fatherNameText = v.findViewById(R.id.tvFatherName_row);;
            dobText = v.findViewById(R.id.tvAge_row);;
        }
    }
}
