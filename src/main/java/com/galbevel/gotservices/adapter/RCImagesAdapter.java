/*
 * Shows each entry of a JSONArray as a row with an "RC Number:" caption taken from idNumber and an
 * image loaded from the idCard URL by Universal Image Loader. The constructor prepares display
 * options and initialises the shared ImageLoader singleton before any row binds. setItems supplies
 * the data and turns null into an empty array. Binding reads each object with Utils.getString and
 * falls back to the profile placeholder drawable when no URL is present.
 */
package com.galbevel.gotservices.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class RCImagesAdapter extends RecyclerView.Adapter<RCImagesAdapter.RcImageViewHolder> {

    private final TAppFolio appFolio;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Null until setItems is called; getItemCount reports 0 meanwhile.
     */
    private JSONArray items;

    Utils utils = new Utils();
    int position = 0;


    public RCImagesAdapter(TAppFolio appFolio) {
        this.appFolio = appFolio;

        // ic_nav_my_profile is shown while loading, for an empty URI and on failure, so a row
        // still has an image when the URL is missing or fails.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_nav_my_profile)
                .showImageForEmptyUri(R.drawable.ic_nav_my_profile)
                .showImageOnFail(R.drawable.ic_nav_my_profile)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(appFolio);
        imageLoader.init(config);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NotNull RcImageViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        try {
            JSONObject jsonObject = items.getJSONObject(i);
            // The caption prefix is fixed text rather than a string resource; idNumber AB12 gives
            // "RC Number: AB12".
            holder.rcNumberView.setText("RC Number: " + Utils.getString(jsonObject, "idNumber"));

            String idCard = Utils.getString(jsonObject, "idCard");
            // With no idCard URL the empty-URL placeholder is shown, so a recycled holder does not
            // keep the previous row's image.
            if (!TextUtils.isEmpty(idCard))
                imageLoader.displayImage(idCard, holder.idCardView, displayOptions);
            else
                imageLoader.displayImage(null, holder.idCardView, displayOptions);
        } catch (JSONException e) {
            // Only JSONException is caught, from a bad index or non-object entry; the row then
            // keeps whatever the recycled holder showed before.
            TraceUtils.logException(e);
        }

    }

    @Override
    public @NotNull RcImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rcimage_adapter, parent, false);
        return new RcImageViewHolder(view);
    }

    /**
     * Null becomes an empty array, so getItems returns non-null after any call here; no notify is
     * issued.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        if (items == null) this.items = new JSONArray();
    }

    /**
     * Caches the caption and image views once per holder.
     */
    static class RcImageViewHolder extends RecyclerView.ViewHolder {
        private TextView rcNumberView;
        private ImageView idCardView;

        RcImageViewHolder(View itemView) {
            super(itemView);
            rcNumberView = itemView.findViewById(R.id.tvRCnumber);
            idCardView = itemView.findViewById(R.id.detailImgRC);
        }
    }
}
