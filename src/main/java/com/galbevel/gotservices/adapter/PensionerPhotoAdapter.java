/*
 * Lists pensioner authentication photos held in a JSONArray. Each row shows its verifiedDate
 * inside a localized "authenticated on" string and loads imageData as a URL through Universal
 * Image Loader. While loading, for an empty URI or on failure, the loader shows a profile
 * placeholder. Until setItems is called the list is empty.
 */
package com.galbevel.gotservices.adapter;

import android.graphics.Bitmap;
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

public class PensionerPhotoAdapter extends RecyclerView.Adapter<PensionerPhotoAdapter.PensionerPhotoViewHolder> {

    private JSONArray items;
    private final TAppFolio folio;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Images are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per
     * pixel instead of 4 and drops transparency.
     */
    public PensionerPhotoAdapter(TAppFolio folio) {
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
        // ImageLoader.getInstance() is a process-wide singleton, so this configuration is shared
        // with every other user of the loader.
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
    public void onBindViewHolder(final PensionerPhotoViewHolder holder, int position) {
        try {
            // getJSONObject throws JSONException when the element is missing or not an object; the
            // exception is logged and the recycled row keeps its previous content.
            JSONObject jsonObject = items.getJSONObject(position);
            holder.verifiedDateText.setText(folio.getString(R.string.authenticated_on, Utils.getString(jsonObject, "verifiedDate")));
            String url = Utils.getString(jsonObject, "imageData");
            imageLoader.displayImage(url, holder.photoImage, displayOptions);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    @NotNull
    @Override
    public PensionerPhotoAdapter.PensionerPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pla_auth_item, parent, false);
        return new PensionerPhotoAdapter.PensionerPhotoViewHolder(view);
    }

    /**
     * A null array is replaced by an empty one, so getItemCount and getItems see zero items
     * instead of null. The caller must notify the adapter itself.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        if (null == this.items) {
            this.items = new JSONArray();
        }
    }

    static class PensionerPhotoViewHolder extends RecyclerView.ViewHolder {
        private TextView verifiedDateText;
        private ImageView photoImage;

        PensionerPhotoViewHolder(View view) {
            super(view);
            verifiedDateText = view.findViewById(R.id.tvAuthon_row);
            photoImage = view.findViewById(R.id.detailImg_row);
        }
    }
}
