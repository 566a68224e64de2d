/*
 * Shows JSON items as a list, each displaying one property (default "name") and an optional icon
 * loaded with Universal Image Loader. Whether the icon view is shown is decided once, from the
 * first item's "icon". Each row view has the parent fragment as its click listener and the item
 * object as its tag, so the fragment handles selection. setItems and setProperty replace data
 * without notifying the adapter.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchItemsAdapter extends RecyclerView.Adapter<SearchItemsAdapter.ViewHolder> implements View.OnClickListener {

    private JSONArray items;
    private String displayProperty;
    /**
     * Decided only in the constructor, from the first item; setItems does not recompute it.
     */
    private boolean hasIcons = false;
    private Parent parentFragment;
    private ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;

    public SearchItemsAdapter(String property, JSONArray values, Context context, final Parent fragment) {

        items = values;
        // A null or empty property falls back to "name"; setProperty applies no such fallback.
        displayProperty = TextUtils.isEmpty(property)?"name":property;
        try{
            if(items != null && items.length()>0){
                JSONObject object = (JSONObject) items.get(0);
                if(!TextUtils.isEmpty(object.optString("icon")))
                    hasIcons = true;
            }
        }
        catch (Exception ex){

        }
        parentFragment = fragment;
        // One placeholder drawable covers loading, empty URL and failure; RGB_565 stores 2 bytes
        // per pixel instead of the 4 of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_small)
                .showImageForEmptyUri(R.drawable.ic_default_small)
                .showImageOnFail(R.drawable.ic_default_small)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        // Configures the process-wide ImageLoader singleton with its default configuration.
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(context));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try{
            JSONObject obj = items.getJSONObject(position);
            holder.itemTV.setText(Utils.getString(obj, displayProperty));
            // Visibility follows the list-wide flag, so an item without an icon still shows the
            // view when the first item had one.
            if(hasIcons) {
                holder.iconIV.setVisibility(View.VISIBLE);
            }
            else{
                holder.iconIV.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(Utils.getString(obj, "icon")))
                imageLoader.displayImage(Utils.getString(obj, "icon"), holder.iconIV, imageOptions);
            // Lets the parent fragment's click handler find the clicked item.
            holder.mView.setTag(obj);
        }
        catch (Exception ex){

        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_spinner, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Row clicks go to the parent fragment, not to this method.
     */
    @Override
    public void onClick(View v) {
        //Do nothing.
    }

    /**
     * Does not notify the adapter; the caller must trigger a refresh.
     */
    public void setItems(JSONArray items){
        this.items = items;
    }

    public void setProperty(String property){
        displayProperty = property;
    }

    /**
     * Non-static so that it can register parentFragment as each row's click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CustomTextView itemTV;
        public final ImageView iconIV;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            itemTV = (CustomTextView) view.findViewById(R.id.itemTV);
            iconIV = view.findViewById(R.id.iconIV);
            mView.setOnClickListener(parentFragment);
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString() + " '" + itemTV.getText() + "'";
        }
    }
}
