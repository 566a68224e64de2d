/*
 * Shows a table of farm subsidy types from a JSONArray passed to the constructor. Each row has a
 * 1-based serial number, the item name and five further columns read as strings from the keys
 * rkvy, chc, smam, smamOther and nfsm. The header layout sits in every row but is visible only at
 * position 0, so it appears once at the top. The array is set only in the constructor, and null
 * gives zero rows.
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

public class FarmSubsidaryTypesRecyclerViewAdapter
        extends RecyclerView.Adapter<FarmSubsidaryTypesRecyclerViewAdapter.ViewHolder> {

    private JSONArray items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public FarmSubsidaryTypesRecyclerViewAdapter(JSONArray items) {
        // Stored without copying; getItemCount treats null as empty.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        JSONObject item;
        try {
            // Any exception, such as a non-object element, ends the bind silently and the holder
            // keeps its earlier text.
            item = items.getJSONObject(position);

            // The header is hidden for rows after the first and shown for the first, so a holder
            // recycled back to position 0 gets its header again.
            holder.headerRowLayout.setVisibility(position > 0 ? View.GONE : View.VISIBLE);

            // Formatting with Locale.US keeps ASCII digits whatever the device locale; position 0
            // shows "1" and position 4 shows "5".
            holder.snoVal.setText(String.format(Locale.US, "%d", position + 1));
            // Each cell shows the string for one key: "rkvy" and "chc" feed rkvyNspVal and
            // rkvyNspUnderChcVal, while "smam" and "smamOther" feed smamScStWomenVal and
            // smamOthersVal.
            holder.itemVal.setText(Utils.getString(item, "name"));
            holder.rkvyNspVal.setText(Utils.getString(item, "rkvy"));
            holder.rkvyNspUnderChcVal.setText(Utils.getString(item, "chc"));
            holder.smamScStWomenVal.setText(Utils.getString(item, "smam"));
            holder.smamOthersVal.setText(Utils.getString(item, "smamOther"));
            holder.nfsmVal.setText(Utils.getString(item, "nfsm"));

        } catch (Exception e) {
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row inflates the same item layout, header included.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_farm_subsidary_type, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds every cell of one row, looked up once at inflation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView snoVal;
        public final TextView itemVal;
        public final TextView rkvyNspVal;
        public final TextView rkvyNspUnderChcVal;
        public final TextView smamScStWomenVal;
        public final TextView smamOthersVal;
        public final TextView nfsmVal;
        public LinearLayout headerRowLayout;
        public LinearLayout rowValuesLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            headerRowLayout = (LinearLayout) view.findViewById(R.id.headerRowLayout);
            rowValuesLayout = (LinearLayout) view.findViewById(R.id.rowValuesLayout);
            snoVal = (TextView) view.findViewById(R.id.row1SnoVal);
            itemVal = (TextView) view.findViewById(R.id.row1ItemVal);
            rkvyNspVal = (TextView) view.findViewById(R.id.row1RkvyNspVal);
            rkvyNspUnderChcVal = (TextView) view.findViewById(R.id.row1RkvyNspUnderChcVal);
            smamScStWomenVal = (TextView) view.findViewById(R.id.row1SmamScStWomenVal);
            smamOthersVal = (TextView) view.findViewById(R.id.row1SmamOthersVal);
            nfsmVal = (TextView) view.findViewById(R.id.row1NfsmVal);
        }

        @NotNull
        @Override
        public String toString() {
            // Appends a single quote to the base ViewHolder description.
            return super.toString() + "'";
        }
    }
}
