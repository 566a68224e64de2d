/*
 * Shows a table of farm mechanization price rows from a JSONArray passed to the constructor. Each
 * row has a 1-based serial number followed by scheme, total cost, subsidy and two further subsidy
 * columns, all read as strings from its object. The header layout is part of every row but visible
 * only at position 0, so it appears once above the first entry. The array is set only in the
 * constructor, and null yields zero rows.
 */
package com.galbevel.gotservices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.Utils;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class FarmMechanizationPricesRecyclerViewAdapter
        extends RecyclerView.Adapter<FarmMechanizationPricesRecyclerViewAdapter.ViewHolder> {

    private JSONArray items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public FarmMechanizationPricesRecyclerViewAdapter(JSONArray items) {
        // Stored without copying; null is allowed and gives zero rows through getItemCount.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        JSONObject item;
        try {
            // Any exception, a non-object element included, ends the bind silently and leaves the
            // holder's previous text in place.
            item = items.getJSONObject(position);

            // The header is set on every bind, so a recycled holder that moves to position 0 shows
            // it again.
            if (position > 0) {
                holder.headerRowLayout.setVisibility(View.GONE);
            } else {
                holder.headerRowLayout.setVisibility(View.VISIBLE);
            }

            // Locale.US keeps the digits ASCII on any device locale; position 0 shows "1" and
            // position 9 shows "10".
            holder.snoVal.setText(String.format(Locale.US, "%d", (position + 1)));
            holder.row1SchemeVal.setText(Utils.getString(item, "scheme"));
            holder.row1TotalCostVal.setText(Utils.getString(item, "totalCost"));
            holder.row1SubsidyVal.setText(Utils.getString(item, "subsidy"));
            holder.row1ScStSubsidyVal.setText(Utils.getString(item, "scsctSubsidy"));
            holder.row1SfmWomenVal.setText(Utils.getString(item, "sfmfWomen"));

        } catch (Exception e) {
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, header included; only its visibility varies.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_farm_machanization_price, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds every cell of one row, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView snoVal;
        public final TextView row1SchemeVal;
        public final TextView row1TotalCostVal;
        public final TextView row1SubsidyVal;
        public final TextView row1ScStSubsidyVal;
        public final TextView row1SfmWomenVal;
        public LinearLayout headerRowLayout;
        public LinearLayout rowValuesLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            headerRowLayout = (LinearLayout) view.findViewById(R.id.headerRowLayout);
            rowValuesLayout = (LinearLayout) view.findViewById(R.id.rowValuesLayout);
            snoVal = (TextView) view.findViewById(R.id.row1SnoVal);
            row1SchemeVal = (TextView) view.findViewById(R.id.row1SchemeVal);
            row1TotalCostVal = (TextView) view.findViewById(R.id.row1TotalCostVal);
            row1SubsidyVal = (TextView) view.findViewById(R.id.row1SubsidyVal);
            row1ScStSubsidyVal = (TextView) view.findViewById(R.id.row1ScStSubsidyVal);
            row1SfmWomenVal = (TextView) view.findViewById(R.id.row1SfmWomenVal);
        }

        @NotNull
        @Override
        public String toString() {
            // Appends a single quote to the base ViewHolder description.
            return super.toString() + "'";
        }
    }
}
