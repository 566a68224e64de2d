/*
 * Shows gate-pass verification results from a JSONArray as a RecyclerView list of cards that each
 * expand to a detail section. setItems stores the array, using an empty one for null.
 * onCreateViewHolder inflates a row whose views GatePassRowHolder looks up once, and
 * onBindViewHolder fills it with text, three match-status icons and two images from the
 * ImageLoader singleton. The open or closed state of a row lives in an "isOpen" flag inside its
 * own JSON entry: onExpandToggle writes that flag and refreshes the list, and binding reads it
 * back to show or hide the detail section.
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
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatePassVerificationAdapter extends RecyclerView.Adapter<GatePassVerificationAdapter.GatePassRowHolder> {
    private final TAppFolio appFolio;
    /**
     * Entries are read by position on every bind; the array is null until setItems runs, and
     * getItemCount reports 0 for null.
     */
    private JSONArray items;
    /**
     * Index of the row last opened. It starts at 0, so the first toggle clears "isOpen" on row 0
     * even if that row was never opened. An index beyond a replaced items array is skipped.
     */
    int expandedPosition = 0;
    /**
     * Image loading uses the library's process-wide singleton, set up in the constructor, with
     * imageOptions applied to each display call.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Instance helper that runs the expand and collapse animations on a row's detail layout.
     */
    Utils utils = new Utils();

    /**
     * The profile icon stands in while loading, for an empty URI and on failure; images are cached
     * in memory and on disk and decoded as RGB_565. Because the loader is a singleton, each new
     * adapter calls init on the same instance with a default configuration built from appFolio.
     */
    public GatePassVerificationAdapter(@NotNull TAppFolio appFolio) {
        this.appFolio = appFolio;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_nav_my_profile)
                .showImageForEmptyUri(R.drawable.ic_nav_my_profile)
                .showImageOnFail(R.drawable.ic_nav_my_profile)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(appFolio));

    }

    public int getItemCount() {
        return (items == null) ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    public void onBindViewHolder(@NotNull GatePassRowHolder holder, int position) {
        try {
            // A non-object entry throws JSONException, which is logged; the row then keeps
            // whatever its recycled views last showed.
            JSONObject json = items.getJSONObject(position);
            applyMatchStatus(holder, json);
            // optBoolean yields false when the key is absent, so rows start collapsed until a
            // toggle writes the flag.
            boolean isOpen = json.optBoolean("isOpen");
            holder.expandLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            // The bound angle matches the end angle of the toggle animation: 180 degrees when
            // open, 0 when closed.
            holder.arrowImage.setRotation(isOpen ? 180.0f : 0.0f);

            holder.cardTypeText.setText(Utils.getString(json, "source"));
            // Each label is built as HTML, a bold label in a colour resource followed by the raw
            // field value, and flag 0 gives the legacy HTML parsing mode.
            holder.mobileText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.black) + "><b>" + appFolio.getString(R.string.id_number_sup) + ": </b></font>  " + Utils.getString(json, "support_card_number"), 0));
            holder.nameText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.black) + "><b>" + appFolio.getString(R.string.name_scanned) + ": </b></font>  " + Utils.getString(json, "name"), 0));
            holder.fatherNameText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.black) + "><b>" + appFolio.getString(R.string.name_sup) + ": </b></font>  " + Utils.getString(json, "support_card_name"), 0));
            holder.scanCardTypeText.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.pin_focused) + "><b>" + Utils.getString(json, "scan_card_type") + " </b></font>  ", 0));

            String imageData = Utils.getString(json, "imageData");
            // An empty image string shows the placeholder set for an empty URI.
            if (!TextUtils.isEmpty(imageData)) {
                imageLoader.displayImage(imageData, holder.detailImage, imageOptions);
            } else {
                imageLoader.displayImage(null, holder.detailImage, imageOptions);
            }

            // The scanned-document image follows the same rule as the profile image: an empty
            // string shows the empty-URI placeholder.
            String scanImageData = Utils.getString(json, "scan_imagedata");
            if (!TextUtils.isEmpty(scanImageData)) {
                imageLoader.displayImage(scanImageData, holder.docSuccessImage, imageOptions);
            } else {
                imageLoader.displayImage(null, holder.docSuccessImage, imageOptions);
            }

            // The listener captures this binding's json object and position and is replaced on
            // every rebind.
            holder.arrowImage.setOnClickListener(view -> GatePassVerificationAdapter.this.onExpandToggle(holder, json, position, view));

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Chooses the branch from the detail layout's current visibility, not from the stored flag,
     * then refreshes the list so every row rebinds from its "isOpen" flag.
     */
    private void onExpandToggle(GatePassRowHolder holder, JSONObject json, int position, View view) {
        try {
            if (holder.expandLayout.getVisibility() == View.VISIBLE) {
                json.put("isOpen", false);
                utils.collapses(holder.expandLayout);
                holder.arrowImage.animate().setDuration(500).rotation(0.0f).start();
                // The flag is also written to the entry at this position in the current array;
                // that entry differs from the captured json only if setItems replaced the array
                // after binding.
                items.getJSONObject(position).put("isOpen", false);
            } else {
                // Clears the flag on the row opened last, so the refresh below collapses it;
                // optJSONObject returns null for an out-of-range index, which the null check
                // skips.
                JSONObject previous = items.optJSONObject(expandedPosition);
                if (previous != null) {
                    previous.put("isOpen", false);
                }
                utils.expands(holder.expandLayout);
                json.put("isOpen", true);
                holder.arrowImage.animate().setDuration(500).rotation(180.0f).start();
                expandedPosition = position;
            }
            notifyDataSetChanged();
            notifyDataSetChanged();
        } catch (JSONException e2) {
            TraceUtils.logE("Exception", "" + e2);
        }
    }

    /**
     * optString returns "" for a missing key, so a missing status falls into the final else branch
     * of its chain.
     */
    private void applyMatchStatus(GatePassRowHolder holder, JSONObject json) {
        String dgMatchStatus = json.optString("dgMatchStatus");
        String photoMatchStatus = json.optString("photoMatchStatus");
        String overallMatchStatus = json.optString("overallMatchStatus");

        if (dgMatchStatus.equalsIgnoreCase("MATCHED")) {
            holder.demographImage.setImageResource(R.drawable.ic_success);
            holder.dStatusText.setText(appFolio.getString(R.string.fnm));
        } else if (dgMatchStatus.equalsIgnoreCase("NOT_MATCHED")) {
            holder.demographImage.setImageResource(R.drawable.ic_failure);
            holder.dStatusText.setText(appFolio.getString(R.string.fnnm));
        } else if (dgMatchStatus.equalsIgnoreCase("NO_RECORD_FOUND")){
            holder.demographImage.setImageResource(R.drawable.ic_record_not_found);
            holder.dStatusText.setText(appFolio.getString(R.string.nrf));
        } else {
            // Any demographic status other than the three named ones shows the failure icon with
            // the no-record text.
            holder.demographImage.setImageResource(R.drawable.ic_failure);
            holder.dStatusText.setText(appFolio.getString(R.string.nrf));
        }

        if (photoMatchStatus.equalsIgnoreCase("MATCHED")) {
            holder.photoStatusText.setText(appFolio.getString(R.string.fnm));
            holder.photoMatchImage.setImageResource(R.drawable.ic_success);
        } else if (photoMatchStatus.equalsIgnoreCase("NO_RECORD_FOUND")) {
            holder.photoStatusText.setText(appFolio.getString(R.string.nrf));
            holder.photoMatchImage.setImageResource(R.drawable.ic_record_not_found);
        }else if (photoMatchStatus.equalsIgnoreCase("NO_TARGET_IMAGE")) {
            holder.photoStatusText.setText(appFolio.getString(R.string.nfnnm));
            holder.photoMatchImage.setImageResource(R.drawable.ic_photo_not_matched);


        }  else if (photoMatchStatus.equalsIgnoreCase("NOT_MATCHED")) {
            holder.photoStatusText.setText(appFolio.getString(R.string.fnnm));
            holder.photoMatchImage.setImageResource(R.drawable.ic_failure);
        } else {
            holder.photoStatusText.setText(appFolio.getString(R.string.nrf));
            holder.photoMatchImage.setImageResource(R.drawable.ic_failure);
        }

        // Case-insensitive, so a JSON boolean true, which optString turns into "true", also counts
        // as verified; any other value, including "", shows the failure text and icon.
        if (overallMatchStatus.equalsIgnoreCase("MATCHED") || overallMatchStatus.equalsIgnoreCase("true")) {
            holder.overallStatusText.setText(appFolio.getString(R.string.vs));
            holder.overallImage.setImageResource(R.drawable.ic_success);
        } else {
            holder.overallStatusText.setText(appFolio.getString(R.string.vu));
            holder.overallImage.setImageResource(R.drawable.ic_failure);
        }
    }

    @NotNull
    public GatePassRowHolder onCreateViewHolder(ViewGroup parent, int int_vwType) {
        View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gate_pass_item, parent, false);
        return new GatePassRowHolder(inflated);
    }

    /**
     * Does not notify the RecyclerView, so the new array shows only after a refresh is triggered
     * elsewhere.
     */
    public void setItems(JSONArray refreshedJsonArray) {
        items = refreshedJsonArray;
        if(items == null) {
            items = new JSONArray();
        }
    }

    /**
     * Holds the row's views, looked up once by id when the holder is created so binding does not
     * search the layout again.
     */
    static class GatePassRowHolder extends RecyclerView.ViewHolder {
        private TextView cardTypeText;
        private TextView scanCardTypeText;

        private TextView dStatusText;
        private TextView photoStatusText;
        private TextView overallStatusText;
        private LinearLayout expandLayout;
        private ImageView demographImage;
        private ImageView overallImage;
        private ImageView photoMatchImage;
        private ImageView detailImage;
        private ImageView arrowImage;
        private ImageView docSuccessImage;
        private TextView nameText;
        private TextView mobileText;
        private TextView fatherNameText;


        GatePassRowHolder(View itemView) {
            super(itemView);
            cardTypeText = itemView.findViewById(R.id.cardtypeTxt_row);
            scanCardTypeText = itemView.findViewById(R.id.tvType_row);
            dStatusText = itemView.findViewById(R.id.dTxt_row);
            photoStatusText = itemView.findViewById(R.id.pTxt_row);
            overallStatusText = itemView.findViewById(R.id.oTxt_row);
            expandLayout = itemView.findViewById(R.id.rowExpandLL);
            demographImage = itemView.findViewById(R.id.imgDemograph_row);
            overallImage = itemView.findViewById(R.id.imgOverall_row);
            photoMatchImage = itemView.findViewById(R.id.imgphotoMatch_row);
            detailImage = itemView.findViewById(R.id.detailImg_row);
            arrowImage = itemView.findViewById(R.id.arrow_row);
            docSuccessImage = itemView.findViewById(R.id.docSuccessImg_row);
            nameText = itemView.findViewById(R.id.tvName_row);
            mobileText = itemView.findViewById(R.id.tvMobile_row);
            fatherNameText = itemView.findViewById(R.id.tvFatherName_row);
        }
    }
}
