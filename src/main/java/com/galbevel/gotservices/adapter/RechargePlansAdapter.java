/*
 * Lists recharge plans from a JSONArray, each row showing the trimmed plan details, a validity
 * line and the amount prefixed with the rupee symbol. Both label strings are read from resources
 * once in the constructor. Tapping a row passes that plan's amount string to
 * UpdateRechargeCallBack.updateAmount.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.UpdateRechargeCallBack;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class RechargePlansAdapter extends RecyclerView.Adapter<RechargePlansAdapter.ViewHolder> {
    /**
     * Resolved once in the constructor, so binding does no resource lookups.
     */
    private final String validityLabel;
    private JSONArray plans;
    private String rupeeSymbol;

    private UpdateRechargeCallBack callback;

    public RechargePlansAdapter(JSONArray plans, Context context, UpdateRechargeCallBack callback) {
        this.plans = plans;
        rupeeSymbol = context.getString(R.string.rupee_symbol);
        validityLabel = context.getString(R.string.validity_str);
        this.callback = callback;
    }

    /**
     * The view argument is not used; the raw amount string goes to the callback, and a null
     * callback makes the tap do nothing.
     */
    private void onPlanSelected(JSONObject plan, View view) {
        if (callback != null) {
            callback.updateAmount(Utils.getString(plan, "amount"));
        }
    }

    @Override
    public int getItemCount() {
        // A null plan array counts as zero rows.
        return plans == null ? 0 : plans.length();
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try {
            final JSONObject plan = plans.getJSONObject(position);
            if (plan != null) {
                String label = Utils.getString(plan, "details");
                // Null or empty details become an empty string; other text is trimmed of
                // surrounding whitespace.
                holder.labelView.setText(TextUtils.isEmpty(label) ? "" : label.trim());
                // Validity "28 days" renders as the validity label, a space, then "28 days".
                holder.descriptionTV.setText(String.format("%s %s", validityLabel, Utils.getString(plan, "validity")));

                // The tag keeps the raw amount string while the text shows the display form;
                // amount 199 appears as the rupee symbol, a space, then 199.
                holder.amountView.setTag(Utils.getString(plan, "amount"));
                holder.amountView.setText(String.format("%s %s", rupeeSymbol, Utils.getString(plan, "amount")));

                // Each bind installs a new lambda capturing this row's plan, replacing the
                // recycled holder's old listener, so a tap reports the plan currently shown.
                holder.mView.setOnClickListener(v -> RechargePlansAdapter.this.onPlanSelected(plan, v));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public @NotNull ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_plan, parent, false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        final TextView labelView;
        public final TextView descriptionTV;
        final TextView amountView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            labelView = view.findViewById(R.id.labelTextView);
            descriptionTV = view.findViewById(R.id.descriptionTV);
            amountView = view.findViewById(R.id.amountTV);
        }

        @NotNull
        @Override
        public String toString() {
            // Includes the plan label text so a logged holder identifies its row.
            return super.toString() + " '" + labelView.getText() + "'";
        }
    }
}
