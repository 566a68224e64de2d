/*
 * Supplies the pages of a swipeable tour: each page inflates one layout, shows the image at its
 * index and, on the first four pages, a matching help string. The object handed back to the pager
 * is the inflated view itself. That is why isViewFromObject compares by identity and destroyItem
 * removes that same object from the container.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.galbevel.gotservices.R;

import org.jetbrains.annotations.NotNull;

public class AppTourPagerAdapter extends PagerAdapter {

    int[] images;
    Context context;
    LayoutInflater inflater;

    public AppTourPagerAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NotNull Object object) {
        // The cast requires the page layout's root to be a RelativeLayout; any other root type
        // throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        // The page count follows the image array, so the array passed to the constructor must not
        // be null.
        return images.length;
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.app_tour_item, container, false);
        TextView textView = inflatedView.findViewById(R.id.upiInfoText);
        ImageView imageView = inflatedView.findViewById(R.id.imageView);
        imageView.setImageResource(images[position]);
        // Only pages 0 to 3 get a help string; a fifth or later image keeps the layout's default
        // text.
        if (position == 0) {
            textView.setText(context.getString(R.string.upi_help_text));
        } else if (position == 1) {
            textView.setText(context.getString(R.string.upi_help_text2));
        } else if (position == 2) {
            textView.setText(context.getString(R.string.upi_help_text3));
        } else if (position == 3) {
            textView.setText(context.getString(R.string.upi_help_text4));
        }
        // The page is attached to the container here, before returning, because the pager itself
        // does not add the returned object.
        container.addView(inflatedView);
        return inflatedView;
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        return view == object;
    }
}
