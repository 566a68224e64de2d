/*
 * Shows event gallery images from a JSON array as square tiles, loading each image through
 * Universal Image Loader. The constructor fixes the language once: locale index 0 reads the
 * galleryimage key, and any other index reads te_galleryimage. Tile height is taken from a tile's
 * measured width and kept in a field shared by all later binds, unless setItemHeight supplies it
 * first. Each tile carries its position as its tag for the shared click listener.
 */
package com.galbevel.gotservices.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class EventGalleryAdapter extends RecyclerView.Adapter<EventGalleryAdapter.EventGalleryViewHolder> {

    private JSONArray items;
    private View.OnClickListener clickListener;
    /**
     * Zero until measured or set; while it is zero, each bind schedules its own measurement.
     */
    private int itemHeight;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private int languageIndex;

    public EventGalleryAdapter(TAppFolio folio) {
        APIDao apiDao = APIDao.getInstance(folio);
        clickListener = null;

        if (apiDao.getLocaleIndex() == 0)
            languageIndex = 0;
        else
            languageIndex = 1;

        // The same placeholder is used for loading, empty and failed URLs; images are cached in
        // memory and on disk, rotated according to EXIF data, and decoded as RGB_565 at two bytes
        // per pixel.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_img)
                .showImageForEmptyUri(R.drawable.ic_default_img)
                .showImageOnFail(R.drawable.ic_default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared loader with the default configuration from the folio before any
        // image is displayed.
        imageLoader.init(ImageLoaderConfiguration.createDefault(folio));


    }

    /**
     * Copies the tile's measured width into its height, making it square, and stores the width for
     * later binds. It runs after a delay so that layout has had time to measure the tile.
     */
    private void applyMeasuredHeight(final EventGalleryViewHolder holder) {
        itemHeight = holder.galleryView.getMeasuredWidth();
        ViewGroup.LayoutParams params = holder.galleryView.getLayoutParams();
        params.height = itemHeight;
        TraceUtils.logE("genre size bind view", "" + itemHeight);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NotNull EventGalleryViewHolder holder, int position) {
        try {
            // If the width is not yet known, the height is applied 100 ms later; if the tile still
            // measures 0 then, itemHeight stays 0 and the next bind tries again.
            if (itemHeight <= 0) {
                holder.galleryView.postDelayed(() -> applyMeasuredHeight(holder), 100);
            } else {
                ViewGroup.LayoutParams params = holder.galleryView.getLayoutParams();
                params.height = itemHeight;
            }

            JSONObject jsonObject = items.getJSONObject(position);
            String galleryIconUrl;
            // An empty URL for the chosen language skips displayImage entirely.
            if (languageIndex == 0) {

                galleryIconUrl = Utils.getString(jsonObject, "galleryimage");
                if(!TextUtils.isEmpty(galleryIconUrl)) {
                    imageLoader.displayImage(galleryIconUrl, holder.galleryIcon, imageOptions);
                }


            } else {
                galleryIconUrl = Utils.getString(jsonObject, "te_galleryimage");
                if(!TextUtils.isEmpty(galleryIconUrl)) {
                    imageLoader.displayImage(galleryIconUrl, holder.galleryIcon, imageOptions);
                }
            }

            // The tag is the adapter position, not an id from the JSON.
            holder.galleryView.setTag(position);
            holder.galleryView.setOnClickListener(clickListener);
        } catch (JSONException ignored) {
        }
    }

    @NotNull
    @Override
    public EventGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_event_gallery, parent, false);
        return new EventGalleryViewHolder(view);
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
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

    static class EventGalleryViewHolder extends RecyclerView.ViewHolder {

        private View galleryView;
        private ImageView galleryIcon;

        EventGalleryViewHolder(View itemView) {
            super(itemView);

            galleryView = itemView.findViewById(R.id.galleryView);
            galleryIcon =  itemView.findViewById(R.id.iv_gallery_icon);
        }
    }
}
