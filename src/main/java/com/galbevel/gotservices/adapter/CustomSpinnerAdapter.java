/*
 * Backs a spinner with a list of strings, optionally pairing each dropdown row with an icon loaded
 * from a URL list at the same indices. The two constructors differ only in whether icons are
 * enabled. Both build the same display options and initialise the process-wide ImageLoader
 * singleton with a default configuration. The closed spinner shows only the label from getView,
 * while getDropDownView inflates the layout that has an icon. setItems swaps lists later, and its
 * two-argument form also turns icons on.
 */
package com.galbevel.gotservices.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gotservices.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class CustomSpinnerAdapter extends BaseAdapter {
    private boolean showIcons = false;
    private List<String> items;
    private List<String> icons;
    /**
     * Uses the launcher icon as the placeholder for loading, an empty URI and failure. Images are
     * cached in memory and on disk and decoded as RGB_565, which takes two bytes per pixel instead
     * of the four of ARGB_8888.
     */
    private final DisplayImageOptions imageOptions;
    private final ImageLoader imageLoader;


    public CustomSpinnerAdapter(Activity ctx, List<String> spinnerSelectionItems, List<String> icons) {
        this.items = spinnerSelectionItems;
        showIcons = true;
        this.icons = icons;
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_launcher_blue)
                .showImageForEmptyUri(R.mipmap.ic_launcher_blue)
                .showImageOnFail(R.mipmap.ic_launcher_blue)
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // getInstance returns a singleton, so every adapter instance shares the same loader and
        // its caches.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
    }

    /**
     * Leaves icons null, so getIcons returns null and the dropdown hides the icon view.
     */
    public CustomSpinnerAdapter(Activity ctx, List<String> spinnerSelectionItems) {
        showIcons = false;
        this.items = spinnerSelectionItems;
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_launcher_blue)
                .showImageForEmptyUri(R.mipmap.ic_launcher_blue)
                .showImageOnFail(R.mipmap.ic_launcher_blue)
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so no recycled view can
        // carry a previous row's icon.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_dropdown_item_custom_with_img, parent, false);
        try {
            TextView tv1 = view.findViewById(R.id.text1);
            tv1.setText(items.get(position));

            final ImageView imageView = view.findViewById(R.id.iconIV);

            if (showIcons) {
                // Row 0 gets no icon handling, so its image view keeps the visibility set in the
                // layout. The icons list is indexed by the same position as items and must be at
                // least as long; otherwise the lookup throws and the empty catch returns the row
                // with only its text set.
                if (position != 0 && icons != null && !icons.isEmpty()) {
                    if (!TextUtils.isEmpty(icons.get(position))) {
                        imageView.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(icons.get(position), imageView, imageOptions);
                    } else {
                        // With an empty URI the loader shows the showImageForEmptyUri placeholder,
                        // so rows without a URL still display the launcher icon.
                        imageLoader.displayImage("", imageView, imageOptions);
                        imageView.setVisibility(View.VISIBLE);

                    }
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        return view;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.simple_spinner_dropdown_item_custom, parent, false);

        TextView label = view.findViewById(R.id.text1);
        label.setText(items.get(position));
        // Returns the text1 view itself rather than the inflated root.
        return label;
    }

    public List<String> getItems() {
        return items;
    }


    /**
     * Keeps the current showIcons and icons values. If icons were enabled, they stay on and are
     * indexed against the new list.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }


    public List<String> getIcons() {
        return icons;
    }


    public void setItems(List<String> items, List<String> icons) {
        this.items = items;
        showIcons = true;
        this.icons = icons;
    }
}
