/*
 * Shows a horizontal list of Banner quick links, each as a name plus an image loaded
 * asynchronously by Universal Image Loader. The constructor builds the display options and
 * initialises the loader singleton with the TAppFolio as context. Binding tags each image with its
 * Banner and routes taps to TAppFolio, which serves as the click listener for every link and can
 * read the Banner back from the tag.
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
import com.galbevel.gotservices.dto.Banner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QuickLinksRecyclerViewAdapter extends RecyclerView.Adapter<QuickLinksRecyclerViewAdapter.ViewHolder> {

    private List<Banner> banners;
    private TAppFolio appFolio;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    public QuickLinksRecyclerViewAdapter(List<Banner> items, TAppFolio appFolio) {
        this.appFolio = appFolio;
        banners = items;

        // One small default drawable covers loading, an empty URI and failure. Images are cached
        // in memory and on disk, and RGB_565 uses two bytes per pixel instead of four for
        // ARGB_8888, with no alpha channel.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_small)
                .showImageForEmptyUri(R.drawable.ic_default_small)
                .showImageOnFail(R.drawable.ic_default_small)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // ImageLoader is a process-wide singleton, so this configuration is shared with every
        // other getInstance caller.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(appFolio);
        imageLoader.init(config);

    }

    @Override
    public @NotNull ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_quick_link_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; the list is held by reference, so caller changes appear once
        // the adapter is notified.
        return banners.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Banner banner = banners.get(position);

        holder.imageView.setTag(banner);
        holder.serviceName.setText(banner.getName());

        // One listener, TAppFolio, serves every link and tells them apart by the Banner tag set
        // above.
        holder.imageView.setOnClickListener(appFolio);

        // Loads asynchronously; the loading placeholder first replaces any image a recycled holder
        // still shows.
        imageLoader.displayImage(banner.getImage(), holder.imageView, displayOptions);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageView imageView;
        public TextView serviceName;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imageView = view.findViewById(R.id.imageViewLink);
            serviceName = view.findViewById(R.id.serviceName);
        }
    }
}
