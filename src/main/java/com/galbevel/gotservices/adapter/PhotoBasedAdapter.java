/*
 * Shows photo-match results held in a JSONArray. Each row shows the source, the match percentage,
 * name, father or husband name, address, date of birth and an optional phone number. The field
 * labels are bold white HTML and the values follow as plain text. The photo loads through
 * Universal Image Loader from an imageData URL, with a profile placeholder while loading and on
 * failure; an empty URL skips the load. Until setItems is called the list is empty.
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
import com.galbevel.gotservices.utils.ChangeTransformationMethod;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBasedAdapter extends RecyclerView.Adapter<PhotoBasedAdapter.PhotoBasedViewHolder> {

    private JSONArray items;
    private final TAppFolio folio;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * The image options cache in memory and on disk and decode to RGB_565, which halves memory per
     * pixel and drops transparency.
     */
    public PhotoBasedAdapter(TAppFolio folio) {
        this.folio = folio;
        // Image Loader Options
        displayOptions = (new DisplayImageOptions.Builder())
                .showImageOnLoading(R.drawable.ic_nav_my_profile)
                .showImageForEmptyUri(R.drawable.ic_nav_my_profile)
                .showImageOnFail(R.drawable.ic_nav_my_profile)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Image Loader
        imageLoader = ImageLoader.getInstance();
        // The loader is the shared process-wide singleton, so this configuration applies to every
        // user of ImageLoader.getInstance().
        imageLoader.init(ImageLoaderConfiguration.createDefault(folio));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NotNull final PhotoBasedViewHolder holder, int position) {
        try {
            JSONObject jsonObject = items.getJSONObject(position);

            // The mobile row is shown or hidden on every bind, because a recycled view may still
            // hold the other state from an earlier item.
            if (TextUtils.isEmpty(Utils.getString(jsonObject, "phoneNumber"))) {
                holder.mobileLayout.setVisibility(View.GONE);
            } else {
                holder.mobileLayout.setVisibility(View.VISIBLE);
            }

            // The source label is bold but keeps the text view's own colour; the labels below are
            // also forced to white.
            holder.titleText.setText(HtmlCompat.fromHtml("<b>" + folio.getString(R.string.source) + ": </b> " + Utils.getString(jsonObject, "type"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            // Formatted with two decimals in US locale so the decimal point stays a dot; for
            // example "87.5" becomes "87.50". A missing or non-numeric value is shown as empty.
            String matchPercentage;
            try {
                matchPercentage = String.format(Locale.US, "%.02f", Float.valueOf(Utils.getString(jsonObject, "imageSimilarity")));
            } catch (NumberFormatException e) {
                matchPercentage = "";
            }
            holder.userIdText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(folio, R.color.white) + "><b>" + folio.getString(R.string.match_percentage) + ": </b></font>  " + matchPercentage, HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.nameText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(folio, R.color.white) + "><b>" + folio.getString(R.string.name) + ": </b></font>  " + Utils.getString(jsonObject, "name"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.fatherNameText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(folio, R.color.white) + "><b>" + folio.getString(R.string.prompt_father_or_husband_name) + ": </b></font>  " + Utils.getString(jsonObject, "fatherName"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.addressText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(folio, R.color.white) + "><b>" + folio.getString(R.string.address) + ": </b></font>  " + Utils.getString(jsonObject, "address"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            // A new transformation instance is set on each bind, before the text, so it applies to
            // the number shown.
            holder.mobileText.setTransformationMethod(new ChangeTransformationMethod());
            holder.mobileText.setText(Utils.getString(jsonObject, "phoneNumber"));
            holder.ageText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(folio, R.color.white) + "><b>" + folio.getString(R.string.dob) + ": </b></font>  " + Utils.getString(jsonObject, "dob"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            String url = Utils.getString(jsonObject, "imageData");
            // With an empty URL no load starts, so any pending load is cancelled and the
            // placeholder is shown.
            if (!TextUtils.isEmpty(url)) {

                imageLoader.displayImage(url, holder.retrievedImage, displayOptions);
            } else {
                // The recycled ImageView may still have a load running for the previous item's
                // URL; cancelling it stops that load from replacing the placeholder when it
                // finishes.
                imageLoader.cancelDisplayTask(holder.retrievedImage);
                holder.retrievedImage.setImageResource(R.drawable.ic_nav_my_profile);
            }

        } catch (JSONException e) {

        }
    }

    @NotNull
    @Override
    public PhotoBasedAdapter.PhotoBasedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_photobased, parent, false);
        return new PhotoBasedAdapter.PhotoBasedViewHolder(view);
    }

    /**
     * A null array becomes an empty one, so the item count is 0 rather than failing. The caller
     * must notify the adapter after the change.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        if (null == this.items) {
            this.items = new JSONArray();
        }
    }


    /**
     * Caches the row's views once per inflated layout, so binding does not look them up again.
     */
    static class PhotoBasedViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mobileLayout;
        private ImageView retrievedImage;
        private TextView titleText;
        private TextView userIdText;
        private TextView nameText;
        private TextView fatherNameText;
        private TextView addressText;
        private TextView mobileText;
        private TextView ageText;

        PhotoBasedViewHolder(View view) {
            super(view);
            mobileLayout = view.findViewById(R.id.mobileLL);
            retrievedImage = view.findViewById(R.id.retrievedImg);
            titleText = view.findViewById(R.id.titleRetrive);
            userIdText = view.findViewById(R.id.userIdTxt);
            nameText = view.findViewById(R.id.tvReName);
            fatherNameText = view.findViewById(R.id.tvReFatherName);
            addressText = view.findViewById(R.id.tvReAddress);
            mobileText = view.findViewById(R.id.tvReMobile);
            ageText = view.findViewById(R.id.tvReAge);
        }
    }
}
