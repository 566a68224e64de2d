/*
 * Shows operator names as picture tiles in a RecyclerView and reports which one the user picks.
 * Binding a row picks an icon by matching parts of the name, and draws a thick primary-coloured
 * border on the selected row and a thin grey one on the others. A tap or a call to
 * setSelectedPosition stores the index, passes the operator name to UpdateCallBack, and rebinds
 * every row so the border moves. Each bind also records the highest position bound so far. It
 * passes that and the current position to the hosting fragment when the host is one of three known
 * bill fragments.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.customview.CircleImageView;
import com.galbevel.gotservices.fragment.ElectricityBillNew;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.TelephoneBill;
import com.galbevel.gotservices.fragment.WaterBill;
import com.galbevel.gotservices.utils.TraceUtils;

import org.jetbrains.annotations.NotNull;

public class OperatorsAdapterForRecharge extends RecyclerView.Adapter<OperatorsAdapterForRecharge.ViewHolder> {

    private String[] operators;
    private UpdateCallBack callback;
    private Context context;
    /**
     * -1 means nothing is selected, so every row gets the thin grey border until a tap or
     * setSelectedPosition sets an index.
     */
    private int selectedPosition = -1;
    /**
     * Highest adapter position bound so far; it only grows. For example, binding 0, 1 and 2 and
     * then scrolling back to 1 leaves it at 2.
     */
    private int maxVisibilityCount;
    Parent parent;

    public OperatorsAdapterForRecharge(Parent parent,UpdateCallBack callBack, String[] operators, Context context) {
        this.context = context;
        this.operators = operators;
        this.callback = callBack;
        this.parent = parent;
        maxVisibilityCount = 0;
    }


    /**
     * The name comes from the view tag set in onBindViewHolder. With no callback the tap is
     * ignored and the selection stays put. notifyDataSetChanged rebinds all rows so the previously
     * selected tile drops back to the thin border.
     */
    private void onOperatorClicked(int position, View view) {
        try {
            if (null != callback) {
                this.selectedPosition = position;
                String operator = (String) view.getTag();
                callback.updateOperator(operator);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return operators == null ? 0 : operators.length;
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, final int position) {
        holder.operatorName = operators[position];
        // The checks run in order and stop at the first match, so a name containing two keys gets
        // the earlier icon. A name matching none leaves whatever image the recycled view showed
        // before.
        if (operators[position].contains("Airtel")) {
            holder.operatorImage.setImageResource(R.drawable.ic_airtel);
        } else if (operators[position].contains("Idea")) {
            holder.operatorImage.setImageResource(R.drawable.ic_idea);
        } else if (operators[position].contains("ACT")) {
            holder.operatorImage.setImageResource(R.drawable.ic_act);
        } else if (operators[position].contains("Tata")) {
            holder.operatorImage.setImageResource(R.drawable.ic_ttsl);
        } else if (operators[position].contains("Vodafone")) {
            holder.operatorImage.setImageResource(R.drawable.ic_vodafone);
        } else if (operators[position].contains("Reliance")) {
            holder.operatorImage.setImageResource(R.drawable.ic_reliance1);
        } else if (operators[position].contains("BSNL")) {
            holder.operatorImage.setImageResource(R.drawable.ic_bsnl);
        } else if (operators[position].contains("TSSPDCL")) {
            holder.operatorImage.setImageResource(R.drawable.ic_tsspdcl_south);
        } else if (operators[position].contains("HMWSSB_SOUTH")) {
            holder.operatorImage.setImageResource(R.drawable.ic_water_operator);
        } else if (operators[position].contains("TSNPDCL")) {
            holder.operatorImage.setImageResource(R.drawable.ic_tsnpdcl);
        } else if (operators[position].contains("HATHWAY")) {
            holder.operatorImage.setImageResource(R.drawable.ic_hathway);
        }
        if (selectedPosition == position) {
            holder.operatorImage.setBorderWidth(4);// set your border width
            holder.operatorImage.setBorderColor(ContextCompat.getColor(context, R.color.colorPrimary));//set your border color
        } else {
            holder.operatorImage.setBorderColor(ContextCompat.getColor(context, R.color.got_grey));//set your border color
            holder.operatorImage.setBorderWidth(1);// set your border width
        }
        holder.operatorTitle.setText(operators[position]);
        holder.mView.setTag(holder.operatorName);
        // The listener captures the position this row was bound at, which is what
        // onOperatorClicked stores as the selection.
        holder.mView.setOnClickListener(view -> onOperatorClicked(position,view));
        if (maxVisibilityCount < position) {
            maxVisibilityCount = position;
            TraceUtils.logE("maxVisibilityCount","maxVisibilityCount in adapter: "+maxVisibilityCount);
        }
        // Any other kind of parent gets no update; the three bill fragments each receive the row
        // just bound and the running maximum.
        if (parent instanceof TelephoneBill) {
            ((TelephoneBill) parent).updateRightImage(position, maxVisibilityCount);
        } else if (parent instanceof ElectricityBillNew) {
            ((ElectricityBillNew) parent).updateRightImage(position, maxVisibilityCount);
        } else if (parent instanceof WaterBill) {
            ((WaterBill) parent).updateRightImage(position, maxVisibilityCount);
        }

    }

    @NotNull
    @Override
    public OperatorsAdapterForRecharge.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_operator, parent, false);
        return new OperatorsAdapterForRecharge.ViewHolder(view);
    }

    /**
     * The position must lie within the operators array, or indexing throws. Unlike a tap, this
     * reads the name from the array rather than a view tag and calls the callback without a null
     * check.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        String operator = operators[position];
        callback.updateOperator(operator);
        notifyDataSetChanged();
    }

    /**
     * Caches the tile's image and title views; operatorName keeps the name last bound so it can be
     * set as the click tag.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private CircleImageView operatorImage;
        final TextView operatorTitle;
        String operatorName;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            operatorImage = view.findViewById(R.id.operatorIV);
            operatorTitle = view.findViewById(R.id.operatortitleTV);
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
