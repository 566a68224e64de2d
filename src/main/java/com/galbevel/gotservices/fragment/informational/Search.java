/*
 * Lists JSON items for the user to pick one. The list filters by case-insensitive substring on a
 * property and reports the choice to a spinner callback. The caller supplies the items, callbacks,
 * spinner and optional target EditText through the setters before the view is created.
 * applyArguments reads the title and property key from the arguments and stamps each item with its
 * index as "position". Tapping an item pops one back-stack entry and passes position + 1 to the
 * custom callback when it and the EditText are both set, otherwise to the plain callback.
 */
package com.galbevel.gotservices.fragment.informational;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.SearchItemsAdapter;
import com.galbevel.gotservices.callbacks.CustomSpinnerCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Parent {
    /**
     * Kept by reference from setItems. Filtering builds new arrays, and this one only gains the
     * "position" field.
     */
    private JSONArray items;
    private SpinnerCallback spinnerCallback;
    private CustomSpinnerCallback customSpinnerCallback;
    /**
     * sortKey names the item property that is matched and returned; in this class, an empty or
     * null value falls back to "name".
     */
    private String sortKey, serviceTitle;
    private EditText targetEditText;
    private TAppFolio activity;
    private CustomTextView noDataView;
    private SearchItemsAdapter itemsAdapter;
    private Parent.OnFragmentInteractionListener interactionListener;
    private Spinner spinner;

    /**
     * Keeps items whose sortKey value contains key, ignoring case: key "ab" keeps an item whose
     * value is "Cabin". An exception mid-loop is logged, and only the matches found so far are
     * returned.
     */
    private JSONArray filterItems(String key, String sortKey) {
        JSONArray filteredItems = new JSONArray();
        if (items != null && items.length() > 0) {
            try {
                for (int position1 = 0; position1 < items.length(); position1++) {
                    if (Utils.getString((JSONObject) items.get(position1), sortKey).toLowerCase()
                            .contains(key.toLowerCase())) {
                        filteredItems.put(items.get(position1));
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
        return filteredItems;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.searchItemView:
                    activity.hideOnlySoftKeyboard();
                    TraceUtils.logE("SearchItem", "Search Item: " + view.getTag());
                    // The view tag holds the item's JSONObject. Any other tag type makes the cast
                    // throw, which is logged.
                    JSONObject aSearchItem = (JSONObject) view.getTag();
                    activity.clearOneFragmentBackStack();
                    if (customSpinnerCallback != null && targetEditText != null) {
                        // The list index is shifted by one for the spinner, so item 0 selects
                        // spinner position 1. The text passed is the item's sortKey value, or
                        // "name" when sortKey is empty.
                        customSpinnerCallback.selectedPosition(Utils.getInteger(aSearchItem, "position")
                                        + 1, spinner,
                                targetEditText,
                                aSearchItem.optString(TextUtils.isEmpty(sortKey) ?
                                        "name" : sortKey));
                    } else if (spinnerCallback != null) {
                        spinnerCallback.selectedPosition(Utils.getInteger(aSearchItem, "position")
                                + 1, spinner);
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void searchContent(String key) {
        TraceUtils.logE("Search", "Search Spinner: key: " + key);
        // An empty key restores the full list. Re-running applyArguments re-stamps the positions
        // and resets the no-data view.
        if (!TextUtils.isEmpty(key)) {
            JSONArray sortedItems = filterItems(key, TextUtils.isEmpty(sortKey) ?
                    "name" : sortKey);
            // The no-data text shows only when nothing matches.
            noDataView.setVisibility((sortedItems.length() > 0) ? View.GONE :
                    View.VISIBLE);
            itemsAdapter.setItems(sortedItems);
        } else {
            applyArguments();
            itemsAdapter.setItems(items);
        }
        itemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void searchClosed() {

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        interactionListener = (Parent.OnFragmentInteractionListener) context;
    }

    /**
     * Positions index the unfiltered array, so a filtered item still reports its original index in
     * onClick. noDataView must already be found; both callers run after onCreateView sets it.
     */
    private void applyArguments() {
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
            try {
                sortKey = getArguments().getString("property");
                if (items != null) {
                    if (items.length() > 0) {
                        for (int position1 = 0; position1 < items.length(); position1++) {
                            ((JSONObject) items.get(position1)).put("position", position1);
                        }
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(serviceTitle, null, false);
        activity.hideNotificationMenuItem();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] lang_locale = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, lang_locale[APIDao.getInstance(activity).getLocaleIndex()]);
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        RecyclerView searchItemsRecyclerView = rootView.findViewById(R.id.searchItemsRecyclerView);

        noDataView = rootView.findViewById(R.id.noDataTV);

        // Must run before the adapter is built, so that sortKey is set when passed to it.
        applyArguments();
        searchItemsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        itemsAdapter = new SearchItemsAdapter(sortKey, items, activity, this);
        searchItemsRecyclerView.setAdapter(itemsAdapter);

        if (items != null && items.length() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        // Removes the first select prefix found, in this check order, and puts the rest of the
        // title into the no-search message.
        if (serviceTitle.contains(activity.getString(R.string.select_t_nu))) {
            noDataView.setText(activity.getString(R.string.no_search,
                    serviceTitle.replace(activity.getString(R.string.select_t_nu), "")));
        } else if (serviceTitle.contains(activity.getString(R.string.select_t_ni))) {
            noDataView.setText(activity.getString(R.string.no_search,
                    serviceTitle.replace(activity.getString(R.string.select_t_ni), "")));
        } else if (serviceTitle.contains(activity.getString(R.string.select_t_star))) {
            noDataView.setText(activity.getString(R.string.no_search,
                    serviceTitle.replace(activity.getString(R.string.select_t_star), "")));
        } else if (serviceTitle.contains(activity.getString(R.string.select))) {
            noDataView.setText(activity.getString(R.string.no_search,
                    serviceTitle.replace(activity.getString(R.string.select), "")));
        } else {
            noDataView.setText(activity.getString(R.string.no_search,
                    serviceTitle));
        }
        TraceUtils.logE("Search Items", "Search Items: " + items);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void setItems(JSONArray items) {
        // Read in onCreateView to build the adapter, so it must be set before the view is created.
        // Each object here gets a "position" field added.
        this.items = items;
    }

    public void setCallback(SpinnerCallback spinnerCallback) {
        this.spinnerCallback = spinnerCallback;
    }

    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    public void setCustomCallback(CustomSpinnerCallback spinnerCallback) {
        // Takes precedence over the plain callback in onClick, but only when a target EditText is
        // also set.
        this.customSpinnerCallback = spinnerCallback;
    }

    public void setTargetEditText(EditText targetEditText) {
        this.targetEditText = targetEditText;
    }
}
