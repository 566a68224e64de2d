/*
 * Shows licence search results as a table with a checkbox per row and the header only above the
 * first row, allowing a single selection. All rows share one checked-change listener, which reads
 * the row position from the checkbox tag. Checking a box stores that position, rebinds every row
 * so the others uncheck, and reports the position to the parent fragment. Unchecking the selected
 * row resets the selection to -1 and reports that. Binding detaches the listener while it sets
 * each box, so restoring the state does not count as a user change.
 */
package com.galbevel.gotservices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLicenceNumberAdapter extends RecyclerView.Adapter<SearchLicenceNumberAdapter.ViewHolder> {

    private static final String TAG = SearchLicenceNumberAdapter.class.getName();
    private JSONArray items;
    private Parent parentFragment;
    private int selectedPosition = -1;
    /**
     * Shared by every row; the row is identified by the checkbox tag, not by the listener.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener;

    public SearchLicenceNumberAdapter(JSONArray items, final Parent fragment) {
        parentFragment = fragment;
        this.items = items;
        checkedListener = (buttonView, isChecked) -> onItemCheckedChange(buttonView, isChecked);
    }

    /**
     * Example: with row 3 selected, checking row 1 sets selectedPosition to 1, rebinds all rows so
     * row 3 unchecks without firing the listener, and reports 1. Unchecking row 4 at that point
     * changes nothing because it is not the selected row.
     */
    private void onItemCheckedChange(CompoundButton buttonView, boolean isChecked) {
        try{
            TraceUtils.logE("item count", "item count from listener: ");
            // The tag is the position set in onBindViewHolder.
            Integer tag = (Integer) buttonView.getTag();
            if(isChecked){
                selectedPosition = tag;
                notifyDataSetChanged();
                parentFragment.updateCheckedStatusPosition(selectedPosition);
                TraceUtils.logE(TAG, "CHECKED TAG FLAG: "+isChecked+", "+items.getJSONObject(selectedPosition));
            }
            else {
                TraceUtils.logE(TAG, "CHECKED TAG FLAG: "+isChecked+", "+items.getJSONObject(tag));
                // The Integer tag is unboxed here, so positions are compared by value.
                if(tag == selectedPosition) {
                    selectedPosition = -1;
                    notifyDataSetChanged();
                    parentFragment.updateCheckedStatusPosition(selectedPosition);
                }
            }
        }
        catch (JSONException e){
            TraceUtils.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        int count = items == null ? 0 : items.length();
        TraceUtils.logE("item count", "item count: "+count);
        return count;
    }


    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try{
            JSONObject jsonObject = items.getJSONObject(position);
            // The header is shown only above row 0.
            if(position > 0) {
                holder.headerRowLayout.setVisibility(View.GONE);
            }
            else{
                holder.headerRowLayout.setVisibility(View.VISIBLE);
            }
            // The order matters: the listener is removed before setChecked so that restoring a
            // recycled view's state cannot change the selection or rebind from inside the bind.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedPosition == position);
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
            holder.value1.setText(Utils.getString(jsonObject, "name"));
            holder.value2.setText(Utils.getString(jsonObject, "fatherName"));
            holder.value3.setText(Utils.getString(jsonObject, "dob"));
            holder.value4.setText(Utils.getString(jsonObject, "address"));
            holder.value5.setText(Utils.getString(jsonObject, "licenceNo"));
        }
        catch (Exception ex){
            TraceUtils.logException(ex);
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_search_learner_licence_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the header, checkbox, label and value views once per row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        final CheckBox checkBox;
        final TextView label1, label2, label3, label4, label5;
        final TextView value1, value2, value3, value4, value5;
        public LinearLayout headerRowLayout;
        public LinearLayout rowValuesLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            headerRowLayout = view.findViewById(R.id.headerRowLayout);
            rowValuesLayout = view.findViewById(R.id.rowValuesLayout);
            checkBox = view.findViewById(R.id.checkBox);
            label1 = view.findViewById(R.id.row1title1);
            label2 = view.findViewById(R.id.row1title2);
            label3 = view.findViewById(R.id.row1title3);
            label4 = view.findViewById(R.id.row1title4);
            label5 = view.findViewById(R.id.row1title5);
            value1 = view.findViewById(R.id.row1val1);
            value2 = view.findViewById(R.id.row1val2);
            value3 = view.findViewById(R.id.row1val3);
            value4 = view.findViewById(R.id.row1val4);
            value5 = view.findViewById(R.id.row1val5);
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString() + "'";
        }
    }
}
