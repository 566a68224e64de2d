/*
 * Shows birth-record search results as a table with a checkbox per row and the column header only
 * above the first row. Only one row can be selected: checking a row stores its position in
 * selectedPosition, rebinds the previously checked row so it appears unchecked, and reports the
 * position to the parent fragment, or -1 when the box is unchecked. Binding restores each box from
 * selectedPosition, so recycled views show the right state. addItem appends to the same array that
 * getItems returns.
 */
package com.galbevel.gotservices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCdmaBirthDetailsAdapter extends RecyclerView.Adapter<SearchCdmaBirthDetailsAdapter.ViewHolder> {

    /**
     * Shared with callers through getItems, and addItem appends to it in place.
     */
    private final JSONArray items;
    private final RecyclerView recyclerView;
    private final Parent parentFragment;
    /**
     * -1 means no row is checked.
     */
    private int selectedPosition = -1;

    public SearchCdmaBirthDetailsAdapter(RecyclerView recyclerView, JSONArray items, final Parent fragment) {
        this.recyclerView = recyclerView;
        parentFragment = fragment;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        int count = items == null ? 0 : items.length();
        TraceUtils.logE("item count", "item count: "+count);
        return count;
    }

    public JSONArray getItems(){
        return items;
    }


    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try{
            JSONObject jsonObject = items.getJSONObject(position);
            // The header is shown only above row 0, so the rows read as one table.
            if(position > 0) {
                holder.headerRowLayout.setVisibility(View.GONE);
            }
            else{
                holder.headerRowLayout.setVisibility(View.VISIBLE);
            }
            // The position captured at bind time is the one onItemChecked records.
            holder.checkBox.setOnClickListener((v)-> onItemChecked(position, holder, v));
            // Restores the check state on recycled views from the single stored selection.
            holder.checkBox.setChecked(position == selectedPosition);
            holder.value1.setText(Utils.getString(jsonObject, "officeId"));
            holder.value2.setText(Utils.getString(jsonObject, "regNo"));
            holder.value3.setText(Utils.getString(jsonObject, "regYear"));
            holder.value4.setText(Utils.getString(jsonObject, "cdob"));
            holder.value5.setText(Utils.getString(jsonObject, "fatherName"));
            holder.value6.setText(Utils.getString(jsonObject, "motherName"));
            holder.value7.setText(Utils.getString(jsonObject, "hospitalName"));
        }
        catch (Exception ex){
            TraceUtils.logException(ex);
        }
    }

    /**
     * Example: with row 5 selected, checking row 2 schedules a rebind of row 5, sets
     * selectedPosition to 2 before that rebind runs, and reports 2. Unchecking row 2 afterwards
     * sets and reports -1.
     */
    private void onItemChecked(int position, ViewHolder holder, View v) {
        try{
            TraceUtils.logE("itemlistener", "item position: "+position+"\n previous: "+ selectedPosition);
            // The click listener runs after the box has toggled, so this is the new state.
            boolean updateControl = holder.checkBox.isChecked();
            if (selectedPosition != -1 && selectedPosition != position) {
                // Rebinds the previous row, shown or not, so that it shows unchecked.
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = updateControl ? position : -1;
            parentFragment.updateCheckedStatusPosition(updateControl?position:-1);
        }
        catch (Exception ex){
            TraceUtils.logException(ex);
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_search_cdma_birth_details_item, parent, false);
        return new ViewHolder(view);
    }
    /**
     * The item always goes to the end of the array, so pos should be the last index for the view
     * to match the data.
     */
    public void addItem(JSONObject item, int pos){
        TraceUtils.logE("itemlistener", "pos:"+pos);
        items.put(item);
        notifyItemInserted(pos);
    }

    /**
     * Looks up the header, checkbox, label and value views once per row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView label1, label2, label3, label4, label5, label6, label7;
        final TextView value1, value2, value3, value4, value5, value6, value7;
        public LinearLayout headerRowLayout;
        public LinearLayout rowValuesLayout;

        public ViewHolder(View view) {
            super(view);
            headerRowLayout = view.findViewById(R.id.headerRowLayout);
            rowValuesLayout = view.findViewById(R.id.rowValuesLayout);
            checkBox = view.findViewById(R.id.checkBox);
            label1 = view.findViewById(R.id.row1title1);
            label2 = view.findViewById(R.id.row1title2);
            label3 = view.findViewById(R.id.row1title3);
            label4 = view.findViewById(R.id.row1title4);
            label5 = view.findViewById(R.id.row1title5);
            label6 = view.findViewById(R.id.row1title6);
            label7 = view.findViewById(R.id.row1title7);
            value1 = view.findViewById(R.id.row1val1);
            value2 = view.findViewById(R.id.row1val2);
            value3 = view.findViewById(R.id.row1val3);
            value4 = view.findViewById(R.id.row1val4);
            value5 = view.findViewById(R.id.row1val5);
            value6 = view.findViewById(R.id.row1val6);
            value7 = view.findViewById(R.id.row1val7);
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString() + "'";
        }
    }
}
