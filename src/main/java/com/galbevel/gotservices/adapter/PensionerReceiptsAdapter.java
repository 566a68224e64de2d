/*
 * Shows pensioner receipts from a JSONArray and supports text filtering. The full set from
 * setItems lives in allItems and the rows bound come from visibleItems. The filter searches
 * allItems and then swaps visibleItems for the matches. Each row's details text sends taps to one
 * shared listener, tagged with the row position.
 */
package com.galbevel.gotservices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PensionerReceiptsAdapter extends RecyclerView.Adapter<PensionerReceiptsAdapter.ReceiptViewHolder> implements Filterable {
    private ReceiptFilter filter;
    /**
     * allItems is the unfiltered source; visibleItems is either the same array or the latest
     * filter result.
     */
    private JSONArray allItems, visibleItems;
    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener=null;

    public PensionerReceiptsAdapter(TAppFolio folio) {
        filter = new ReceiptFilter();
        allItems = new JSONArray();
        visibleItems = new JSONArray();
        inflater = LayoutInflater.from(folio);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.length();
    }

    public JSONArray getItems() {
        return visibleItems;
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiptViewHolder holder, int position) {
        try {
            JSONObject jsonObject = visibleItems.getJSONObject(position);
            holder.refNoText.setText(Utils.getString(jsonObject, "ackno"));
            // trans_date fills both the time and the transaction-date views.
            holder.timeText.setText(Utils.getString(jsonObject, "trans_date"));

            holder.transDateText.setText(Utils.getString(jsonObject, "trans_date"));

            // The tag is an index into visibleItems, which getItems returns, so after filtering it
            // points into the filtered array, not the full one.
            holder.detailsText.setTag(position);
            holder.detailsText.setOnClickListener(itemClickListener);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }

    @NonNull
    @Override
    public ReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_pensioner_receipt, parent, false);
        return new ReceiptViewHolder(view);
    }

    /**
     * The array is stored without a copy, any active filter is dropped because visibleItems is
     * reset to the full set, and no change is notified here.
     */
    public void setItems(JSONArray items) {
        allItems = items;
        visibleItems = allItems;
    }
    /**
     * Must be set before rows are bound; rows bound earlier keep the listener they were given.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        itemClickListener=onClickListener;

    }

    static class ReceiptViewHolder extends RecyclerView.ViewHolder {
        private TextView refNoText;
        private TextView timeText;
        private TextView transDateText;
        private TextView detailsText;

        ReceiptViewHolder(View view) {
            super(view);
            refNoText = view.findViewById(R.id.tv_refno);
            timeText = view.findViewById(R.id.tv_time);
            transDateText = view.findViewById(R.id.tv_transDate);
            detailsText = view.findViewById(R.id.tv_details);
        }
    }

    private class ReceiptFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching ignores case, so "ram" matches a devoteename of "Ramesh". An empty search
            // matches every receipt because any string contains "".
            String searchText = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Filter runs this on a worker thread; it reads allItems but does not change the
            // adapter.
            JSONArray arrayToProcess = allItems;
            int length = arrayToProcess.length();

            try {
                JSONArray filteredResults = new JSONArray();
                for (int i = 0; i < length; i++) {
                    JSONObject object = arrayToProcess.getJSONObject(i);
                    if (object.optString("uniqueid").toLowerCase().contains(searchText) || object.optString("devoteename").toLowerCase().contains(searchText)) {
                        filteredResults.put(object);
                    }
                }
                // If reading an element throws, values stays null, publishResults stores null, and
                // getItemCount then reports 0.
                results.values = filteredResults;
                results.count = filteredResults.length();
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Swapping the array and rebinding everything is what updates the visible list.
            visibleItems = (JSONArray) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
