/*
 * Shows a horizontal row of banner images that the user can dismiss one at a time, switching to an
 * empty-state layout once none are left. The constructor sets up the shared image loader and a
 * transparent placeholder. onBindViewHolder loads each banner's image, tags the image with its
 * Banner, sends image clicks to the TAppFolio context and wires the close icon to dismissBanner.
 * Dismissing hides the banner, replaces the list with only the visible banners, rebinds every row
 * and toggles listLayout and emptyLayout.
 */
package com.galbevel.gotservices.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dto.Banner;
import com.galbevel.gotservices.utils.TraceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MostPopularRecyclerViewAdapter extends RecyclerView.Adapter<MostPopularRecyclerViewAdapter.ViewHolder> {

    private List<Banner> banners;
    private TAppFolio context;
    private LinearLayout listLayout, emptyLayout;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public MostPopularRecyclerViewAdapter(List<Banner> banners,
                                          TAppFolio context,
                                          LinearLayout listLayout,
                                          LinearLayout emptyLayout) {
        this.context = context;
        this.banners = banners;
        this.listLayout = listLayout;
        this.emptyLayout = emptyLayout;
        this.imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so this default configuration is shared with
        // every other user of the loader.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // The same transparent drawable is shown while loading, for an empty URI and on failure.
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.trans)
                .showImageForEmptyUri(R.drawable.trans)
                .showImageOnFail(R.drawable.trans).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Builds a new list of the banners whose isVisible is true, kept in their original order. The
     * result is never null and may be empty.
     */
    private ArrayList<Banner> getVisibleBanners(List<Banner> original) {
        ArrayList<Banner> visibleBanners = new ArrayList<>();
        if (banners != null) {
            for (Banner b : original) {
                if (b.isVisible()) {
                    visibleBanners.add(b);
                }
            }
        }

        return visibleBanners;
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_most_popular_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, final int position) {
        Banner theBanner = banners.get(position);

        // A hidden banner still takes a position but is collapsed with GONE, and the early return
        // skips image loading and listener setup.
        if(!theBanner.isVisible()){
            holder.mView.setVisibility(View.GONE);
            return;
        }
        // Recycled holders may have been set to GONE for an earlier banner, so visibility must be
        // restored here.
        holder.mView.setVisibility(View.VISIBLE);

        final int lastPosition = banners.size() - 1;
        // Converts dp to pixels, and the +0.5f rounds to the nearest pixel. With density 2.0, 10dp
        // gives 20.5, which becomes 20px, and 8dp gives 16.5, which becomes 16px.
        final float scale = context.getResources().getDisplayMetrics().density;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final int padding1 = (int) (10 * scale + 0.5f);
        final int padding2 = (int) (8 * scale + 0.5f);

        // Each item gets only a left margin, so the gap between neighbours is 10dp; the last item
        // also gets a right margin to close the row.
        if(position == lastPosition) {
            layoutParams.setMargins(padding1, padding1, padding1, padding2);
        } else {
            layoutParams.setMargins(padding1, padding1, 0, padding2);
        }

        holder.mView.setLayoutParams(layoutParams);

        // The Banner tag lets the shared click handler on context tell which banner was tapped.
        // context must implement View.OnClickListener.
        holder.linkImage.setTag(theBanner);
        holder.linkImage.setOnClickListener(context);

        imageLoader.displayImage(theBanner.getImage(), holder.linkImage, displayOptions);

        // The position is captured at bind time. notifyDataSetChanged in dismissBanner rebinds
        // every holder, so later clicks use the updated positions.
        holder.closeImage.setOnClickListener(view -> dismissBanner(position, view));
    }

    /**
     * Any exception, such as a stale position, is logged and swallowed. Steps already done stay in
     * effect.
     */
    private void dismissBanner(final int position, View view) {
        try {
            Banner clickedBanner = banners.get(position);
            clickedBanner.setVisible(false);
            banners = getVisibleBanners(banners);
            // The notify comes after banners is reassigned so that getItemCount reports the
            // filtered size.
            notifyDataSetChanged();
            if (banners.isEmpty()) {
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        ImageView linkImage, closeImage;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            linkImage = view.findViewById(R.id.imageViewLink);
            closeImage = view.findViewById(R.id.closeImageView);
        }
    }
}
