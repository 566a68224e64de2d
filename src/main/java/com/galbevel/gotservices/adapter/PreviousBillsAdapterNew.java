/*
 * Binds a JSONArray of previously paid bills into RecyclerView rows built from
 * item_previous_bill_new, where labels and values sit in separate views grouped in LinearLayout
 * rows. The bill type fixed at construction picks the switch branch. The electricity branch also
 * varies per row, hiding the district and ERO rows for service code 91. The caller supplies the
 * data with setItems and the tap handler with setOnclickListener; each bill object is stored as
 * the tag on the pay and delete views so that handler can identify the tapped bill. Exceptions
 * during binding or in onClick are caught and dropped without logging.
 */
package com.galbevel.gotservices.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviousBillsAdapterNew extends RecyclerView.Adapter<PreviousBillsAdapterNew.ViewHolder> implements View.OnClickListener {
    public static final int TYPE_ELECTRICITY = 1;
    public static final int TYPE_HMWSSB = 2;
    public static final int TYPE_TELEPHONE = 3;
    public static final int TYPE_RTAQTAX = 6;

    /**
     * Empty until setItems, so getItemCount starts at 0; a null stored later also counts as 0.
     */
    private JSONArray items = new JSONArray();
    private TAppFolio appFolio;
    /**
     * Constant per adapter; only the srvcode test inside the electricity branch changes from row
     * to row, which is why that branch restores its rows while other branches never re-show what
     * they hide.
     */
    private int billType;
    private View.OnClickListener clickListener;

    public PreviousBillsAdapterNew(TAppFolio appFolio, int billType) {
        this.appFolio = appFolio;
        this.billType = billType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            JSONObject billObject = items.getJSONObject(position);
            // Default for info3; every branch except TYPE_HMWSSB replaces it.
            holder.info3View.setText(Utils.getString(billObject, "number"));


            // Only the last row drops its divider; for two bills, position 1 hides it and position
            // 0 shows it. Both states are set because holders are recycled.
            if (position == items.length() - 1) {
                holder.separatorView.setVisibility(View.GONE);
            } else {
                holder.separatorView.setVisibility(View.VISIBLE);
            }
            // Hidden by default; only the telephone, TYPE_RTAQTAX and type 4 paths show the due
            // date, and only for a non-empty date field.
            holder.dueDateView.setVisibility(View.GONE);

            switch (billType) {
                case TYPE_ELECTRICITY:
                    holder.deptNameView.setText(Utils.getString(billObject, "servicename"));
                    // Service code "91" hides both the district and ERO rows; any other code fills
                    // both label/value pairs from string resources and the bill.
                    if (Utils.getString(billObject, "srvcode").equals("91")) {
                        holder.llInfo1.setVisibility(View.GONE);
                        holder.llInfo2.setVisibility(View.GONE);
                    } else {
                        // restore rows a recycled holder may have hidden
                        holder.llInfo1.setVisibility(View.VISIBLE);
                        holder.llInfo2.setVisibility(View.VISIBLE);
                        holder.info1LabelView.setText(appFolio.getString(R.string.district));
                        holder.info1View.setText(Utils.getString(billObject, "distname"));
                        holder.info2LabelView.setText(appFolio.getString(R.string.select_ero));
                        holder.info2View.setText(Utils.getString(billObject, "eroname"));
                    }
                    // The USC label and last-paid label are set for electricity only; other types
                    // keep the labels the layout was inflated with.
                    holder.info3LabelView.setText(appFolio.getString(R.string.eletricity_usc_no));
                    holder.info3View.setText(Utils.getString(billObject, "number"));
                    holder.lastPaidOnLabelView.setText(appFolio.getString(R.string.eletricity_last_paid));
                    holder.lastPaidOnView.setText(Utils.getString(billObject, "lastpaiddate"));
                    break;
                case TYPE_HMWSSB:
                    // Hides only the value views; since billType never changes, no other row needs
                    // them shown again.
                    holder.deptNameView.setVisibility(View.GONE);
                    holder.info1View.setVisibility(View.GONE);
                    holder.info2View.setVisibility(View.GONE);
                    break;
                case TYPE_TELEPHONE:
                    holder.deptNameView.setVisibility(View.GONE);
                    holder.info1View.setVisibility(View.GONE);
                    holder.info2View.setText(Utils.getString(billObject, "number"));
                    holder.info3View.setText(Utils.getString(billObject, "network"));
                    // A null or empty strPaydate keeps the due date hidden.
                    if (!TextUtils.isEmpty(Utils.getString(billObject, "strPaydate"))) {
                        holder.dueDateView.setVisibility(View.VISIBLE);
                        holder.dueDateView.setText(String.format("%s: %s", appFolio.getString(R.string.due_date), Utils.getString(billObject, "strPaydate")));
                    } else {
                        holder.dueDateView.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_RTAQTAX:
                    holder.deptNameView.setText(Utils.getString(billObject, "servicename"));
                    holder.info2View.setText(Utils.getString(billObject, "number"));
                    holder.info3View.setText(Utils.getString(billObject, "officeName"));
                    // Shows strTaxPaidUpTo under the tax-paid-up-to label, so a value V reads as
                    // that label, a colon and V.
                    if (!TextUtils.isEmpty(Utils.getString(billObject, "strTaxPaidUpTo"))) {
                        holder.dueDateView.setVisibility(View.VISIBLE);
                        holder.dueDateView.setText(String.format("%s: %s", appFolio.getString(R.string.tax_paid_upto), Utils.getString(billObject, "strTaxPaidUpTo")));
                    } else {
                        holder.dueDateView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    holder.deptNameView.setText(Utils.getString(billObject, "servicename"));
                    holder.info2View.setText(Utils.getString(billObject, "number"));
                    holder.info3View.setText(Utils.getString(billObject, "officeName"));
                    break;
            }

            // Code 4 has no constant; it goes through the default branch first, then shows
            // strPaydate with the tax-paid-up-to label when non-empty.
            if (billType == 4) {
                if (TextUtils.isEmpty(Utils.getString(billObject, "strPaydate")))
                    holder.dueDateView.setVisibility(View.GONE);
                else {
                    holder.dueDateView.setVisibility(View.VISIBLE);
                    holder.dueDateView.setText(String.format("%s: %s", appFolio.getString(R.string.tax_paid_upto), Utils.getString(billObject, "strPaydate")));
                }
            }

            // Applies to all types, so non-electricity rows also show lastpaiddate; for
            // electricity it repeats the value already set.
            holder.lastPaidOnView.setText(Utils.getString(billObject, "lastpaiddate"));

            // The bill JSONObject becomes the tag, so the shared listener recovers the tapped bill
            // with getTag.
            holder.payView.setTag(billObject);
            holder.deleteView.setTag(billObject);

            holder.payView.setOnClickListener(clickListener);
            holder.deleteView.setOnClickListener(clickListener);

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Handles only a view with the getReceiptTV id; its tag must be a JSONObject, or the
            // cast fails and the exception is dropped.
            if (id == R.id.getReceiptTV) {
                JSONObject receipt = (JSONObject) v.getTag();
                appFolio.showReceiptInfoDialog(receipt);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching; RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_previous_bill_new, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Stores the reference without notifying; the caller must notify the adapter for rows to
     * refresh.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }


    /**
     * Takes effect only for rows bound after this call, because the listener is attached during
     * binding.
     */
    public void setOnclickListener(View.OnClickListener listener) {
        clickListener = listener;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final View previousBillView;
        final TextView deptNameView;
        final TextView info1View;
        final TextView info2View;
        final TextView info3View;
        final TextView lastPaidOnView;
        final TextView dueDateView;
        final TextView payView;
        /**
         * An ImageView here, unlike the TextView at the same id in the older layout.
         */
        final ImageView deleteView;
        final View separatorView;

        /**
         * Row containers and label views for the label/value pairs; the electricity branch hides
         * whole rows through llInfo1 and llInfo2 and fills the labels from resources.
         */
        final LinearLayout llInfo1;
        final LinearLayout llInfo2;
        final TextView info1LabelView;
        final TextView info2LabelView;
        final TextView info3LabelView;
        final TextView lastPaidOnLabelView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            previousBillView = view.findViewById(R.id.previousBillView);
            deptNameView = view.findViewById(R.id.deptNameTV);
            info1View = view.findViewById(R.id.info1TV);
            info2View = view.findViewById(R.id.info2TV);
            info3View = view.findViewById(R.id.info3TV);
            lastPaidOnView = view.findViewById(R.id.lastPaidOnTV);
            dueDateView = view.findViewById(R.id.dueDateTV);
            payView = view.findViewById(R.id.payTV);
            deleteView = view.findViewById(R.id.deleteTV);
            separatorView = view.findViewById(R.id.separtor);

            llInfo1 = view.findViewById(R.id.llInfo1TV);
            llInfo2 = view.findViewById(R.id.llInfo2TV);
            info1LabelView = view.findViewById(R.id.info1TVLable);
            info2LabelView = view.findViewById(R.id.info2TVLable);
            info3LabelView = view.findViewById(R.id.info3TVLable);
            lastPaidOnLabelView = view.findViewById(R.id.lastPaidOnTVLable);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
