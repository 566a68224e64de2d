/*
 * Lists temple seva bookings, lets staff approve a pending one by typing its passcode, and offers
 * a search filter over the bookings. setItems stores the full list. PasscodeFilter builds a
 * narrowed copy by case-insensitive substring match on booking id, mobile number and devotee name;
 * the adapter then displays that copy and shows or hides the no-data view. Rows with status "0"
 * show the passcode field and approve button, while other rows show an approved label. A correct
 * passcode forwards the approve button's click to the listener from setOnClickListener, which also
 * receives taps on the details button.
 */
package com.galbevel.gotservices.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class TempleAuthenticationAdapter extends RecyclerView.Adapter<TempleAuthenticationAdapter.PasscodeViewHolder>
        implements Filterable {
    private final TAppFolio activity;
    private PasscodeFilter filter;
    private TextView noDataView;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener = null;

    /**
     * The unfiltered list. Every search starts from it, so narrowing never loses rows for later
     * searches.
     */
    private JSONArray originalItems = new JSONArray();
    /**
     * The list being displayed: either originalItems itself or the filter's latest result.
     */
    private JSONArray items = new JSONArray();

    public TempleAuthenticationAdapter(TAppFolio tAppFolio) {
        this.filter = new PasscodeFilter();
        this.activity = tAppFolio;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    @NonNull
    public TempleAuthenticationAdapter.PasscodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_temple_authentication, parent, false);
        return new TempleAuthenticationAdapter.PasscodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PasscodeViewHolder holder, int position) {
        try {
            final JSONObject slot = items.getJSONObject(position);

            holder.crnTV.setText(Utils.getString(slot, "uniqueid"));
            holder.timeTV.setText(Utils.getString(slot, "sevadate"));
            holder.serviceTV.setText(Utils.getString(slot, "servicename"));
            holder.mobileTV.setText(Utils.getString(slot, "mobileno"));

            // These positions index items, which after a search is the filtered list, so the
            // listener must resolve them through getItems rather than against the full list.
            holder.approveTV.setTag(position);
            holder.detailsTV.setTag(position);

            // Only the status "0", compared ignoring case, counts as pending; any other value,
            // including a missing one, shows the approved state.
            if (slot.optString("status").equalsIgnoreCase("0")) {
                holder.passcodeTV.setVisibility(View.VISIBLE);
                holder.passcodeET.setVisibility(View.VISIBLE);
                holder.approveTV.setVisibility(View.VISIBLE);
                holder.approvedTV.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the space of the passcode label and field, so the row layout
                // does not shift between the two states.
                holder.passcodeTV.setVisibility(View.INVISIBLE);
                holder.passcodeET.setVisibility(View.INVISIBLE);
                holder.approveTV.setVisibility(View.GONE);
                holder.approvedTV.setVisibility(View.VISIBLE);
            }

            // The lambda captures this row's JSON object and holder, so the check uses the
            // passcode of the booking shown when the row was bound.
            holder.approveTV.setOnClickListener(view -> verifyPasscode(slot, holder, view));
            holder.detailsTV.setOnClickListener(clickListener);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Both fields point at the same array until a search runs, and no notification is sent.
     */
    public void setItems(JSONArray items) {
        this.originalItems = items;
        this.items = this.originalItems;
    }

    /**
     * Must be set before any search completes, because publishResults changes this view's
     * visibility without checking it.
     */
    public void setNodata(TextView noDataView) {
        this.noDataView = noDataView;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Checks the typed text against the booking's passcode, and only on a match calls the click
     * listener with the approve view, whose tag holds the row position.
     */
    private void verifyPasscode(JSONObject item, TempleAuthenticationAdapter.PasscodeViewHolder holder, View view) {
        String originalPasscode = Utils.getString(item, "passcode");
        // Leading and trailing spaces are trimmed, so " 1234 " matches a stored 1234.
        String passcode = holder.passcodeET.getText().toString().trim();

        if (TextUtils.isEmpty(passcode)) {
            activity.showToast(activity, activity.getString(R.string.pep));
        } else if (originalPasscode.equalsIgnoreCase(passcode)) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        } else {
            activity.showToast(activity, activity.getString(R.string.pevp));
        }
    }

    static class PasscodeViewHolder extends RecyclerView.ViewHolder {
        private TextView approvedTV;
        private TextView passcodeTV;
        private TextView crnTV;
        private TextView timeTV;
        private TextView mobileTV;
        private TextView serviceTV;
        private TextView detailsTV;
        private TextView approveTV;
        private EditText passcodeET;

        PasscodeViewHolder(View itemView) {
            super(itemView);
            approvedTV = itemView.findViewById(R.id.tv_approved);
            passcodeTV = itemView.findViewById(R.id.tv_passcode);
            crnTV = itemView.findViewById(R.id.tv_crn);
            timeTV = itemView.findViewById(R.id.tv_time);
            mobileTV = itemView.findViewById(R.id.tv_mobile);
            serviceTV = itemView.findViewById(R.id.tv_service);
            detailsTV = itemView.findViewById(R.id.tv_details);
            approveTV = itemView.findViewById(R.id.tv_approve);
            passcodeET = itemView.findViewById(R.id.et_passcode);
        }
    }

    private class PasscodeFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            // An empty query matches every row, because every string contains the empty string.
            String search = charSequence.toString().toLowerCase();
            Filter.FilterResults results = new Filter.FilterResults();
            JSONArray original = originalItems;
            int length = original.length();
            try {
                JSONArray filtered = new JSONArray();

                for (int i = 0; i < length; i++) {
                    JSONObject data = original.getJSONObject(i);
                    String crn = data.optString("uniqueid").toLowerCase();
                    String mobile = data.optString("mobileno").toLowerCase();
                    String name = data.optString("devoteename").toLowerCase();

                    if (crn.contains(search) || mobile.contains(search) || name.contains(search))
                        filtered.put(data);

                }

                // If a row fails to read, these assignments are skipped and values stays null.
                // publishResults then shows an empty list with the no-data view visible.
                results.values = filtered;
                results.count = filtered.length();
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Runs on the main thread after performFiltering returns. performFiltering itself runs
            // off the main thread and reads only originalItems.
            items = (JSONArray) filterResults.values;
            notifyDataSetChanged();
            noDataView.setVisibility((items != null && items.length() > 0) ? View.GONE : View.VISIBLE);
        }
    }
}
