/*
 * Binds a JSONArray of previously paid bills into RecyclerView rows built from the
 * item_previous_bill layout. The bill type fixed at construction decides which fields fill each
 * row. The caller supplies the data through setItems and the tap handler through
 * setOnclickListener. onBindViewHolder reads each bill with Utils.getString, fills the
 * ViewHolder's text views, and tags the pay and delete views with that bill so the shared listener
 * can tell which bill was tapped. Separately, onClick opens a receipt dialog on TAppFolio for a
 * view with the getReceiptTV id.
 */
package com.galbevel.gotservices.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviousBillsAdapter extends RecyclerView.Adapter<PreviousBillsAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Bill type codes compared against billType in onBindViewHolder; any other code, including 4,
     * takes the default branch.
     */
    public static final int TYPE_ELECTRICITY = 1;
    public static final int TYPE_HMWSSB = 2;
    public static final int TYPE_TELEPHONE = 3;
    public static final int TYPE_RTAQTAX = 6;

    /**
     * Starts as an empty array so getItemCount returns 0 before setItems is called; if setItems
     * later stores null, getItemCount also treats that as 0.
     */
    private JSONArray items = new JSONArray();
    private TAppFolio appFolio;
    /**
     * Fixed for the adapter's lifetime, so every row takes the same switch branch, and views
     * hidden in one branch never need to be shown again for another row.
     */
    private int billType;
    /**
     * Null until setOnclickListener is called; rows bound before then get a null listener on pay
     * and delete.
     */
    private View.OnClickListener clickListener;

    public PreviousBillsAdapter(TAppFolio appFolio, int billType) {
        this.appFolio = appFolio;
        this.billType = billType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    /**
     * Returns the same array the adapter binds from, not a copy, so changes to it appear only
     * after the caller notifies the adapter.
     */
    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            JSONObject billObject = items.getJSONObject(position);
            // Default value for info3: every branch except TYPE_HMWSSB overwrites it, so in a
            // TYPE_HMWSSB row the bill number is the only info line left.
            holder.info3View.setText(Utils.getString(billObject, "number"));


            // Hides the divider under the last row only. With three bills, position 2 has none
            // while positions 0 and 1 show it. Both states are set because a recycled holder keeps
            // its previous visibility.
            if (position == items.length() - 1) {
                holder.separatorView.setVisibility(View.GONE);
            } else {
                holder.separatorView.setVisibility(View.VISIBLE);
            }

            // Due date starts hidden; only the telephone, TYPE_RTAQTAX and type 4 paths show it,
            // and only when their date field is non-empty.
            holder.dueDateView.setVisibility(View.GONE);

            switch (billType) {
                case TYPE_ELECTRICITY:
                    holder.deptNameView.setText(Utils.getString(billObject, "servicename"));
                    // The label from resources is wrapped in bold HTML and the raw value appended,
                    // so district value X renders as the bold label, a colon, then X, parsed in
                    // FROM_HTML_MODE_LEGACY.
                    holder.info1View.setText(HtmlCompat.fromHtml("<b>" + appFolio.getString(R.string.district) + ": </b>" + Utils.getString(billObject, "distname"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    holder.info2View.setText(HtmlCompat.fromHtml("<b>" + appFolio.getString(R.string.select_ero) + ": </b>" + Utils.getString(billObject, "eroname"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    holder.info3View.setText(HtmlCompat.fromHtml("<b>" + appFolio.getString(R.string.eletricity_sc_no) + ": </b>" + Utils.getString(billObject, "number"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    break;
                case TYPE_HMWSSB:
                    holder.deptNameView.setVisibility(View.GONE);
                    holder.info1View.setVisibility(View.GONE);
                    holder.info2View.setVisibility(View.GONE);
                    break;
                case TYPE_TELEPHONE:
                    holder.deptNameView.setVisibility(View.GONE);
                    holder.info1View.setVisibility(View.GONE);
                    holder.info2View.setText(Utils.getString(billObject, "number"));
                    holder.info3View.setText(Utils.getString(billObject, "network"));
                    // TextUtils.isEmpty treats both null and an empty string as empty, so a
                    // missing strPaydate leaves the due date hidden.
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

            // Code 4 has no constant and first goes through the default branch; this block then
            // shows strPaydate under the tax-paid-up-to label, so a value V reads as that label, a
            // colon and V.
            if (billType == 4) {
                if (TextUtils.isEmpty(Utils.getString(billObject, "strPaydate")))
                    holder.dueDateView.setVisibility(View.GONE);
                else {
                    holder.dueDateView.setVisibility(View.VISIBLE);
                    holder.dueDateView.setText(String.format("%s: %s", appFolio.getString(R.string.tax_paid_upto), Utils.getString(billObject, "strPaydate")));
                }
            }

            // Set after the switch, so every bill type shows lastpaiddate.
            holder.lastPaidOnView.setText(Utils.getString(billObject, "lastpaiddate"));

            // The bill object itself is the tag; the listener from setOnclickListener reads it
            // back with getTag to act on the tapped bill.
            holder.payView.setTag(billObject);
            holder.deleteView.setTag(billObject);

            holder.payView.setOnClickListener(clickListener);
            holder.deleteView.setOnClickListener(clickListener);

        } catch (Exception e) {
            // A failure such as a position past the array end or a non-object entry is logged, and
            // the row keeps whatever was set before the throw.
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Reacts only to a view with the getReceiptTV id, whose tag must be the receipt
            // JSONObject; a tag of another type throws ClassCastException, which is caught and
            // logged.
            if (id == R.id.getReceiptTV) {
                JSONObject receipt = (JSONObject) v.getTag();
                appFolio.showReceiptInfoDialog(receipt);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_previous_bill, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the array without notifying the adapter; the caller must call notifyDataSetChanged
     * or similar for the list to redraw.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }


    public void setOnclickListener(View.OnClickListener listener) {
        clickListener = listener;
    }


    /**
     * Looks up each row view once when the holder is created, so binding does not repeat
     * findViewById.
     */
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
        final TextView deleteView;
        final View separatorView;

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
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
