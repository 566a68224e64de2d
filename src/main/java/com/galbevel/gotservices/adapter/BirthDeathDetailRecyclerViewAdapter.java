/*
 * Lists birth or death registration records from a JSON array as checkable rows and lets the user
 * pick at most one of them. onBindViewHolder fills each row from its JSON object, choosing birth
 * or death keys through isBirthService, and tags the checkbox with the row position. The shared
 * checkedChangeListener reads that tag and records it in selectedPosition. It then redraws every
 * row so only that box stays checked, and reports the position, or -1 when cleared, to the Parent.
 * The inner ViewHolder picks its headings from serviceType, so the constructor sets serviceType
 * before any holder can be created.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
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

/**
 * {@link RecyclerView.Adapter} that can display birth/death service details.
 *
 */
public class BirthDeathDetailRecyclerViewAdapter extends RecyclerView.Adapter<BirthDeathDetailRecyclerViewAdapter.ViewHolder> {
    private static final String logTag = BirthDeathDetailRecyclerViewAdapter.class.getName();
    private JSONArray items;
    private Parent parent;
    private Context context;
    private String serviceType;
    /**
     * Index into items of the one checked row, or -1 for none; onBindViewHolder re-applies it to
     * every checkbox on each bind.
     */
    private int selectedPosition = -1;// no selection by default

    public BirthDeathDetailRecyclerViewAdapter(JSONArray items, Context context, Parent parent, String serviceType) {
        this.context = context;
        this.parent = parent;
        this.items = items;
        this.serviceType = serviceType;
    }


    /**
     * Shared by every row's checkbox, which identifies its row by the Integer tag set in
     * onBindViewHolder. For example, with row 2 selected, checking row 4 sets selectedPosition to
     * 4, the full redraw unchecks row 2, and Parent receives 4. Unchecking the selected row sends
     * -1; unchecking any other row only logs.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        try {
            TraceUtils.logE("item count", "item count from listener: " );
            final Integer tag = (Integer) buttonView.getTag();
            if (isChecked) {
                selectedPosition = tag;
                notifyDataSetChanged();
                parent.updateCheckedStatusPosition(selectedPosition);
                TraceUtils.logE(logTag, "CHECKED TAG FLAG: " + isChecked + ", " + items.getJSONObject(selectedPosition));
            } else {
                TraceUtils.logE(logTag, "CHECKED TAG FLAG: " + isChecked + ", " + items.getJSONObject(tag));
                if (tag == selectedPosition) {
                    selectedPosition = -1;
                    notifyDataSetChanged();
                    parent.updateCheckedStatusPosition(selectedPosition);
                }
            }
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    };
    /**
     * Service types 01, 03 and 07 count as birth records; every other value, 04 and null included,
     * is treated as a death record.
     */
    private boolean isBirthService() {
        if ("03".equalsIgnoreCase(serviceType) || "01".equalsIgnoreCase(serviceType) || "07".equalsIgnoreCase(serviceType)) {
            return true;

        } else if ("04".equalsIgnoreCase(serviceType)) {
            return  false;
        }
        return false;
    }


    @Override
    public int getItemCount() {
        // A null array is shown as an empty list rather than failing.
        final int count = items == null ? 0 : items.length();
        TraceUtils.logE("item count", "item count: " + count);
        return count;
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try {
            JSONObject job = items.getJSONObject(position);
            // Only position 0 shows the header row; it must be hidden again explicitly because a
            // holder first bound at position 0 can be recycled further down.
            if (position > 0) {
                holder.headerRowLayout.setVisibility(View.GONE);
            } else {
                holder.headerRowLayout.setVisibility(View.VISIBLE);
            }

            holder.checkBox.setTag(position);
            // The listener is detached before setChecked so that re-applying the stored state on a
            // recycled holder does not fire checkedChangeListener, which would change
            // selectedPosition and call notifyDataSetChanged while binding.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedPosition == position);
            holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
            holder.ackNoVal.setText(Utils.getString(job,"ackNo"));
            holder.regNoVal.setText(Utils.getString(job,"registrationNo"));
            holder.fatherNameVal.setText(Utils.getString(job,"fatherHusbandName"));
            holder.genderVal.setText(Utils.getString(job,"sex"));
            // The same three views hold birth or death values; for death records the mother name
            // view shows the death cause, matching the headings the ViewHolder relabels.
            if (isBirthService()) {
                holder.motherNameVal.setText(Utils.getString(job,"motherName"));
                holder.dobVal.setText(Utils.getString(job,"dob"));
                holder.childNameVal.setText(Utils.getString(job,"childName"));
            }else{
                // death Service
                holder.motherNameVal.setText(Utils.getString(job,"deathCause"));
                holder.dobVal.setText(Utils.getString(job,"dod"));
                holder.childNameVal.setText(Utils.getString(job,"deceasedName"));
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_birth_death_detail_for_ack, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Non-static so its constructor can call the adapter's isBirthService and use its context when
     * relabelling headings.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView regNoVal;
        final TextView ackNoVal;
        final TextView childNameVal;
        final TextView fatherNameVal;
        final TextView motherNameVal;
        final TextView genderVal;
        final TextView dobVal;
        final CheckBox checkBox;
        public final View mView;
        public LinearLayout headerRowLayout;
        public LinearLayout rowValuesLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            headerRowLayout = view.findViewById(R.id.headerRowLayout);
            rowValuesLayout = view.findViewById(R.id.rowValuesLayout);
            checkBox = view.findViewById(R.id.checkBox);
            regNoVal = view.findViewById(R.id.row1regNoVal);
            ackNoVal = view.findViewById(R.id.row1AcknowledgeNumVal);
            childNameVal = view.findViewById(R.id.row1ChildNameVal);
            fatherNameVal = view.findViewById(R.id.row1FatherNameVal);
            motherNameVal = view.findViewById(R.id.row1MotherNameVal);
            genderVal = view.findViewById(R.id.row1GenderVal);
            dobVal = view.findViewById(R.id.row1DOBVal);

            TextView row1dob = view.findViewById(R.id.row1DOB);
            TextView row1childName = view.findViewById(R.id.row1ChildName);
            TextView row1motherName = view.findViewById(R.id.row1MotherName);



        // Death records get date-of-death, deceased-name and cause-of-death headings in place of
        // the layout's birth headings.
        if (!isBirthService()) {

            row1dob.setText(context.getString(R.string.dod));
            row1childName.setText(context.getString(R.string.deceased_person_name));
            row1motherName.setText(context.getString(R.string.mee_seva_cause_of_death));

        }
    }


        @NotNull
        @Override
        public String toString() {
            return super.toString() + "'";
        }
    }
}
