/*
 * Shows one item of an event, such as a guest, participant or sponsor, handed over through
 * setSelectedEvent. The type argument decides which JSON fields fill the title, description and
 * image, and which key/label pairs go into detailsMap. populateDetails then adds one label/value
 * row per map entry, in the order the entries were added. setSelectedEvent must be called before
 * the view is first created, because the fields are bound only then.
 */
package com.galbevel.gotservices.fragment.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class EventSponsersDetails extends Parent {

    private OnFragmentInteractionListener listener;
    private View rootView;
    private TAppFolio folio;
    private String deptTitle, serviceTitle;
    /**
     * Layout variant from the arguments; bindEventData handles 1, 2, 3, 4 and 7, and any other
     * value leaves the title and description empty and adds no rows.
     */
    private int type;
    /**
     * Source of every shown value; when it is null, populateDetails throws and bindEventData only
     * logs the exception, so no rows are added.
     */
    private JSONObject selectedEvent;
    private ImageLoader imageLoader;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private LinearLayout detailsContainer;
    private DisplayImageOptions imageOptions;
    /**
     * JSON key to label text; insertion order fixes the row order, e.g. type 1 in locale 0 gives
     * designation first, then guestdetails.
     */
    private final LinkedHashMap<String, String> detailsMap = new LinkedHashMap<>();


    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        folio = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * type stays 0 without arguments, which matches no case in bindEventData.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(folio).analyticScreen(folio, serviceTitle);
        folio.hideNotificationMenuItem();
        folio.enableSearch(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String[] list = folio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(folio, list[APIDao.getInstance(folio).getLocaleIndex()]);

        /*-----------------Inflate the layout for this fragment--------------*/
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.frag_event_sponsers_details, container, false);
        try {

            setHasOptionsMenu(true);

            if (getArguments() != null) {
                serviceTitle = getArguments().getString("serviceTitle");
            }

            // Every loading, empty and failed image shows the same placeholder; RGB_565 stores two
            // bytes per pixel instead of four.
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img)
                    .showImageForEmptyUri(R.drawable.ic_default_img).showImageOnFail(R.drawable.ic_default_img)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(folio));

            detailsContainer = rootView.findViewById(R.id.sponserExtraDetails);
            titleView = rootView.findViewById(R.id.titleTV);
            imageView = rootView.findViewById(R.id.eventIV);
            descriptionView = rootView.findViewById(R.id.descriptionTV);

            bindEventData();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * Each case picks plain or te_ field names by the stored locale index, then populateDetails
     * reads the detailsMap keys from the same object.
     */
    private void bindEventData() {
        try {

            switch (type) {
                // Type 1 uses "name" for the title in both locales; only the guest detail field
                // switches to te_Guestdetails.
                case 1:
                    detailsMap.put("designation", folio.getString(R.string.designation));
                    String url = Utils.getString(selectedEvent, "image");
                    if (!TextUtils.isEmpty(url))
                        imageLoader.displayImage(url, imageView, imageOptions);

                    if (APIDao.getInstance(folio).getLocaleIndex() == 0) {
                        detailsMap.put("guestdetails", folio.getString(R.string.guest_details));
                        titleView.setText(Utils.getString(selectedEvent, "name"));
                        descriptionView.setText(Utils.getString(selectedEvent, "guestdetails"));
                    } else {
                        detailsMap.put("te_Guestdetails", folio.getString(R.string.guest_details));
                        titleView.setText(Utils.getString(selectedEvent, "name"));
                        descriptionView.setText(Utils.getString(selectedEvent, "te_Guestdetails"));
                    }
                    break;
                case 2:
                    // Type 2 adds only the website row, after the title, description and image are
                    // bound for the current locale.
                    String imageUrl = "";
                    if (APIDao.getInstance(folio).getLocaleIndex() == 0) {
                        titleView.setText(Utils.getString(selectedEvent, "name"));
                        descriptionView.setText(Utils.getString(selectedEvent, "description"));
                        imageUrl = Utils.getString(selectedEvent, "image");
                        if (!TextUtils.isEmpty(imageUrl))
                            imageLoader.displayImage(imageUrl, imageView, imageOptions);
                    } else {
                        titleView.setText(Utils.getString(selectedEvent, "te_name"));
                        descriptionView.setText(Utils.getString(selectedEvent, "te_description"));
                        imageUrl = Utils.getString(selectedEvent, "te_image");
                        if (!TextUtils.isEmpty(imageUrl))
                            imageLoader.displayImage(imageUrl, imageView, imageOptions);
                    }
                    detailsMap.put("websitelink", folio.getString(R.string.website_url));
                    break;
                case 3:
                    detailsMap.put("designation", folio.getString(R.string.designation));
                    // Type 3 hides the description, leaving the title, image, designation row and
                    // participant detail row.
                    descriptionView.setVisibility(View.GONE);
                    String url2 = Utils.getString(selectedEvent, "image");
                    if (!TextUtils.isEmpty(url2))
                        imageLoader.displayImage(url2, imageView, imageOptions);

                    if (APIDao.getInstance(folio).getLocaleIndex() == 0) {
                        detailsMap.put("participantdetails", folio.getString(R.string.participant_details));
                    } else {
                        detailsMap.put("te_participantdetails", folio.getString(R.string.participant_details));
                    }
                    titleView.setText(Utils.getString(selectedEvent, "name"));
                    break;

                // Types 7 and 4 share one layout: company and website rows, and a locale-specific
                // title, description and image.
                case 7:
                case 4:
                    String urlImage = "";
                    if (APIDao.getInstance(folio).getLocaleIndex() == 0) {
                        detailsMap.put("company", folio.getString(R.string.company));
                        titleView.setText(Utils.getString(selectedEvent, "name"));
                        descriptionView.setText(Utils.getString(selectedEvent, "description"));
                        urlImage = Utils.getString(selectedEvent, "image");
                        if (!TextUtils.isEmpty(urlImage))
                            imageLoader.displayImage(urlImage, imageView, imageOptions);
                    } else {
                        detailsMap.put("te_company", folio.getString(R.string.company));
                        titleView.setText(Utils.getString(selectedEvent, "te_name"));
                        descriptionView.setText(Utils.getString(selectedEvent, "te_description"));
                        urlImage = Utils.getString(selectedEvent, "te_image");
                        if (!TextUtils.isEmpty(urlImage))
                            imageLoader.displayImage(urlImage, imageView, imageOptions);
                    }
                    detailsMap.put("websitelink", folio.getString(R.string.website_url));
                    break;
            }

            populateDetails(selectedEvent);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Clears earlier rows, then inflates one label/value row per map entry; optString yields an
     * empty string for a key the object lacks.
     */
    private void populateDetails(JSONObject data) {

        detailsContainer.removeAllViews();
        detailsContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(folio);

        for (Map.Entry<String, String> entry : detailsMap.entrySet()) {
            String key = entry.getKey();
            // Inflated without a parent, so each row gets its layout params from addView.
            View rootView = inflater.inflate(R.layout.item_key_value_event, null, false);
            TextView label = rootView.findViewById(R.id.label);
            TextView labelValue = rootView.findViewById(R.id.labelvalue);
            label.setText(detailsMap.get(key));
            labelValue.setText(data.optString(key));
            detailsContainer.addView(rootView);
        }
    }

    /**
     * Must be called before the view is first created.
     */
    public void setSelectedEvent(JSONObject selectedEvent) {
        this.selectedEvent = selectedEvent;
    }
}
