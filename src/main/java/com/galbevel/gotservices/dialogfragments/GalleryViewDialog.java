/*
 * Shows a pager of gallery entries from a JSONArray, where each page holds an image fetched
 * through Universal Image Loader and a description, with left and right arrow buttons and a close
 * button. Callers hand over the array through setItems and the first page index as the "position"
 * argument. The array survives recreation because onSaveInstanceState saves it as a JSON string
 * and onCreateView parses it back. Pages depend on state from several callbacks: the host from
 * onAttach, the image options, loader and locale choice from onActivityCreated, and the inflater
 * from onViewCreated. Most lifecycle steps run inside try blocks that log failures through
 * TraceUtils instead of throwing.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryViewDialog extends DialogFragment {
    private TAppFolio activity = null;
    private LayoutInflater inflater;
    /**
     * Gallery entries as JSON objects, set by setItems or restored from the saved "items" string.
     * getCount and instantiateItem read it, so it must be non-null before the pager asks for
     * pages.
     */
    private JSONArray items;
    /**
     * localeType is 0 when APIDao's locale index is 0 and 1 for any other index. position is the
     * first page, taken from the "position" argument and 0 when that key is absent.
     */
    private int localeType, position;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    private void closeDialog(View v){
        dismiss();
    }

    /**
     * Moves one page back and does nothing on page 0; for example, from page 3 it goes to page 2.
     * The clicked view is not used.
     */
    private static void goToPreviousPage(ViewPager viewPager, View v){
        int current_page = viewPager.getCurrentItem();
        if(current_page!=0) {
            viewPager.setCurrentItem(--current_page);
        }
    }

    /**
     * Moves one page forward unless the pager is already on the last index; with 5 items it stops
     * at index 4.
     */
    private void goToNextPage(ViewPager viewPager, View v){
        int current_page = viewPager.getCurrentItem();
        if(current_page!=(items.length()-1)) {
            viewPager.setCurrentItem(++current_page);
        }
    }

    /**
     * The bundle should carry an int "position" for the first page shown; the items themselves go
     * through setItems, not through the bundle.
     */
    public static GalleryViewDialog newInstance(Bundle args) {
        GalleryViewDialog f = new GalleryViewDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // Images show ic_default_img while loading, for an empty URI and on failure. They are
            // cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
            // instead of 4.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_img).showImageForEmptyUri(R.drawable.ic_default_img)
                    .showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
            // Reduces the locale index to two cases: 0 reads the plain JSON keys, and any other
            // index reads the keys prefixed te_.
            if (APIDao.getInstance(activity).getLocaleIndex() == 0) {
                localeType = 0;
            } else {
                localeType = 1;
            }
            // Sets the window's enter/exit animation style; a null dialog or window throws here
            // and is only logged.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio; any other context makes this cast throw
        // ClassCastException.
        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.template_gallery_view,container,false);
        try {
            // Items set through setItems take priority; the saved JSON string is parsed only when
            // the field is still null after recreation.
            if (items == null && savedInstanceState != null && savedInstanceState.getString("items") != null) {
                items = new JSONArray(savedInstanceState.getString("items"));
            }
            if(getArguments()!=null) {
                position = getArguments().getInt("position");
            }

            final ImageView iv_left_side = (ImageView)v.findViewById(R.id.iv_left);
            final ImageView iv_right_side = (ImageView) v.findViewById(R.id.iv_right);
            ImageView iv_close = (ImageView)v.findViewById(R.id.iv_close);
            final ViewPager viewPager = (ViewPager)v.findViewById(R.id.viewpager);

            // Keeps one page on each side of the current one alive, so neighbouring images are
            // already loaded when the user pages.
            viewPager.setOffscreenPageLimit(1);

            iv_close.setOnClickListener(this::closeDialog);
            iv_left_side.setOnClickListener(view -> goToPreviousPage(viewPager,view));
            iv_right_side.setOnClickListener(view -> goToNextPage(viewPager,view));

            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    return items.length();
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // Inflates with the inflater field from onViewCreated, not the onCreateView
                    // parameter, so pages must be built only after onViewCreated has run. The page
                    // view is returned as its own key, which is why isViewFromObject compares by
                    // identity and destroyItem casts the key back to a View.
                    View view = GalleryViewDialog.this.inflater.inflate(R.layout.template_gallery_view_item, null,false);
                    try {
                        ImageView image_view = (ImageView)view.findViewById(R.id.iv_gallery);
                        TextView description = (TextView)view.findViewById(R.id.tv_description);
                        JSONObject obj = (JSONObject) items.get(position);
                        String image;
                        if(localeType == 0) {
                            image = Utils.getString(obj, "galleryimage");
                            description.setText(Utils.getString(obj,"description"));
                            // An empty image URL skips the load and leaves the ImageView as the
                            // layout defines it, while the description is still set.
                            if(!TextUtils.isEmpty(image)) {
                                imageLoader.displayImage(image, image_view, imageOptions);
                            }
                        }else {
                            image = Utils.getString(obj,"te_galleryimage");
                            description.setText(Utils.getString(obj,"te_description"));
                            if(!TextUtils.isEmpty(image)) {
                                imageLoader.displayImage(image, image_view, imageOptions);
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    // Added even when filling the page failed, so every position has a view to
                    // return and later remove.
                    container.addView(view);
                    return view;
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }
            });
            // Window features must be requested before content is set, which DialogFragment does
            // after onCreateView returns.
            if (Objects.requireNonNull(getDialog()).getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Jumps to the requested start page; ViewPager clamps an index past the last page to
            // the last one.
            viewPager.setCurrentItem(position);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // Runs outside the try, so cancelling by touch outside and by Back is set even when
        // building the pager failed.
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
    }

    public void setItems(JSONArray galleryImage) {
        items = galleryImage;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (items != null) {
            // Stored as a JSON string because a Bundle has no JSONArray type.
            outState.putString("items", items.toString());
        }
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state, where commit would throw IllegalStateException. Such a transaction can be
            // lost if the host is later restored.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this,tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
