/*
 * Supplies an AutoCompleteTextView with places stored as maps holding "name" and "id". The filter
 * matches typed text against names without regard to case, searching sourcePlaces, a copy taken at
 * construction. When the result is published the adapter's contents are cleared and refilled.
 * Because the superclass was given allPlaces as its backing list, those calls change allPlaces,
 * which getCount and getView read. Tapping a row closes the dropdown and passes the place and its
 * position in the current list to the listener.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.ItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class PlaceSearchAdapter extends ArrayAdapter<HashMap<String, String>> {

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            HashMap<String, String> method = (HashMap<String, String>) (resultValue);
            return method.get("id");
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // A null constraint returns the full source list instead of matching.
            if (constraint != null) {
                // The same filteredPlaces list is cleared and reused on every run, so the results
                // object always refers to that one list.
                filteredPlaces.clear();
                for (HashMap<String, String> tabs : sourcePlaces) {
                    String name = tabs.get("name");
                    // Every place must have a "name"; a missing one throws here and stops
                    // filtering.
                    Objects.requireNonNull(name);
                    if (name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredPlaces.add(tabs);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredPlaces;
                filterResults.count = filteredPlaces.size();
                return filterResults;
            } else {
                FilterResults filterResults = new FilterResults();
                filterResults.values = sourcePlaces;
                filterResults.count = sourcePlaces.size();
                return filterResults;
            }

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            ArrayList<HashMap<String, String>> filterList = (ArrayList<HashMap<String, String>>) results.values;

            // A null or empty result leaves the current entries in place, so when nothing matches
            // the last matches stay in the list.
            if (filterList != null && !filterList.isEmpty()) {
                try {
                    clear();
                    for (HashMap<String, String> obj: filterList) {
                        add(obj);
                    }
                    notifyDataSetChanged();
                }
                catch (Exception ex) {
                }
            }
        }
    };

    private final Context context;
    private final int layoutResId;
    private final ArrayList<HashMap<String, String>> allPlaces;
    private final ArrayList<HashMap<String, String>> sourcePlaces;
    private final ArrayList<HashMap<String, String>> filteredPlaces;
    private final AutoCompleteTextView autoCompleteView;
    private final ItemClick.OnItemClickListenerSpinner itemClickListener;

    public PlaceSearchAdapter(@NonNull Context context, @LayoutRes int layoutResId, @NonNull ArrayList<HashMap<String, String>> allPlaces, AutoCompleteTextView autoCompleteView, ItemClick.OnItemClickListenerSpinner itemClickListener) {
        super(context, layoutResId, allPlaces);
        this.context = context;
        this.layoutResId = layoutResId;
        this.allPlaces = allPlaces;
        // The clone is shallow, a new list of the same maps, so clearing allPlaces during
        // filtering does not empty the source searched next time.
        this.sourcePlaces = (ArrayList<HashMap<String, String>>) allPlaces.clone();
        this.filteredPlaces = new ArrayList<HashMap<String, String>>();
        this.autoCompleteView =autoCompleteView;
        this.itemClickListener = itemClickListener;
    }

    private void onItemSelected(HashMap place, int position, View view) {
        if(null != itemClickListener) {
            autoCompleteView.dismissDropDown();
            itemClickListener.onItemClick(place, position);
        }
    }

    @Override
    public int getCount() {
        // Counts allPlaces, which after filtering holds only the current matches.
        return this.allPlaces.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    @Override
    public int getPosition(@Nullable HashMap<String, String> item) {
        return super.getPosition(item);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        try {
            // Recycled rows are reused; a new row is inflated only when there is none to reuse.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Objects.requireNonNull(inflater);
                view = inflater.inflate(layoutResId, parent, false);
            }

            HashMap place = allPlaces.get(position);
            ((TextView)view.findViewById(R.id.itemTV)).setText((CharSequence)place.get("name"));

            // The position is an index into the current, possibly filtered, list, not into the
            // list first passed in.
            view.setOnClickListener(view1 -> onItemSelected(place, position, view1));
        }
        catch (Exception ex) {
        }
        return view;
    }

}
