/*
 * Lists birth or death records from a JSON array as checkable rows, allowing at most one to be
 * picked and passing the picked position to the Parent. onBindViewHolder fills each row, tags its
 * checkbox with the position and routes checkbox changes to handleCheckedChange. That handler
 * updates selectedPosition and reports it. Only service type 01 is treated as births; for the
 * others the inner ViewHolder swaps in death headings when it is built, so serviceType must be set
 * before holders are created.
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
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that can display birth/death service details.
 */
public class CDMABirthDeathDetailRecyclerViewAdapter extends RecyclerView.Adapter<CDMABirthDeathDetailRecyclerViewAdapter.ViewHolder> {
    private static final String logTag = CDMABirthDeathDetailRecyclerViewAdapter.class.getName();
    private JSONArray items;
    private Parent parent;
    private Context context;
    private String serviceType;

    public CDMABirthDeathDetailRecyclerViewAdapter(JSONArray items, Context context, Parent parent, String serviceType) {
        this.context = context;
        this.parent = parent;
        this.items = items;
        this.serviceType = serviceType;
    }

    /**
     * Position of the single checked row, or -1 when none; onBindViewHolder uses it to decide each
     * checkbox's state.
     */
    private int selectedPosition = -1;// no selection by default

    /**
     * Reads the row position from the checkbox tag. Checking a row stores and reports it, then
     * calls notifyDataSetChanged so the rebind unchecks the other row. Example: with row 1
     * selected, checking row 3 stores and reports 3. When the redraw unchecks row 1, its attached
     * listener fires with tag 1, which no longer equals selectedPosition, so only a log line
     * results. Unchecking the selected row sets and reports -1 without a redraw.
     */
    private void handleCheckedChange(CompoundButton buttonView, boolean isChecked) {
        try {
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
                    parent.updateCheckedStatusPosition(selectedPosition);
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public int getItemCount() {
        // A null array is shown as an empty list.
        return items == null ? 0 : items.length();
    }

    /**
     * Only service type 01 counts as birth; any other value, null included, is treated as death.
     */
    public boolean isBirthService() {
        return "01".equalsIgnoreCase(serviceType) ? true : false;
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try {
            JSONObject job = items.getJSONObject(position);
            if (position > 0) {
                holder.headerRowLayout.setVisibility(View.GONE);
            } else {
                holder.headerRowLayout.setVisibility(View.VISIBLE);
            }

            holder.checkBox.setTag(position);
            // Only the row at selectedPosition is checked; a recycled holder still checked from
            // another row is unchecked here, and that call reaches the listener attached on its
            // previous bind.
            if (selectedPosition == position) {
                holder.checkBox.setChecked(true);
            } else if (holder.checkBox.isChecked()) {
                holder.checkBox.setChecked(false);
            }
            // Reattached on every bind; it only forwards to handleCheckedChange, which identifies
            // the row by the tag just set.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> handleCheckedChange(buttonView, isChecked));

            holder.registrationDateVal.setText(Utils.getString(job,"regDate"));
            holder.row1regNoVal.setText(Utils.getString(job,"regNo"));
            holder.row1FatherNameVal.setText(Utils.getString(job,"fatherName"));
            holder.row1GenderVal.setText(Utils.getString(job,"sex"));
            // Birth and death rows read the same name and motherName keys; only the date key
            // differs, dateOfBirth versus dateOfDeath.
            if (isBirthService()) {
                holder.row1MotherNameVal.setText(Utils.getString(job,"motherName"));
                holder.row1DOBVal.setText(Utils.getString(job,"dateOfBirth"));
                holder.row1ChildNameVal.setText(Utils.getString(job,"name"));
            } else {
                holder.row1MotherNameVal.setText(Utils.getString(job,"motherName"));
                holder.row1DOBVal.setText(Utils.getString(job,"dateOfDeath"));
                holder.row1ChildNameVal.setText(Utils.getString(job,"name"));
            }
        } catch (Exception e) {
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cdma_birth_death_detail_for_ack, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Non-static so the constructor can consult isBirthService and the adapter's context for
     * heading text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public LinearLayout headerRowLayout;
        public LinearLayout rowValuesLayout;
        public final CheckBox checkBox;
        public final TextView row1regNoVal;
        public final TextView registrationDateVal;
        public final TextView row1ChildNameVal;
        public final TextView row1FatherNameVal;
        public final TextView row1MotherNameVal;
        public final TextView row1GenderVal;
        public final TextView row1DOBVal;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            headerRowLayout = view.findViewById(R.id.headerRowLayout);
            rowValuesLayout = view.findViewById(R.id.rowValuesLayout);
            checkBox = view.findViewById(R.id.checkBox);
            row1regNoVal = view.findViewById(R.id.row1regNoVal);
            registrationDateVal = view.findViewById(R.id.row1RegistrationDateVal);
            row1ChildNameVal = view.findViewById(R.id.row1ChildNameVal);
            row1FatherNameVal = view.findViewById(R.id.row1FatherNameVal);
            row1MotherNameVal = view.findViewById(R.id.row1MotherNameVal);
            row1GenderVal = view.findViewById(R.id.row1GenderVal);
            row1DOBVal = view.findViewById(R.id.row1DOBVal);

            TextView row1dob = view.findViewById(R.id.row1DOB);
            TextView row1childName = view.findViewById(R.id.row1ChildName);
            TextView row1motherName = view.findViewById(R.id.row1MotherName);


            // For death records the date and name headings become date of death and deceased name,
            // while the third heading keeps a mother-name label.
            if (!isBirthService()) {

                row1dob.setText(context.getString(R.string.dod));
                row1childName.setText(context.getString(R.string.deceased_person_name));
                row1motherName.setText(context.getString(R.string.mother_name));

            }
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString() + "'";
        }
    }
}
