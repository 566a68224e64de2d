/*
 * Builds a bottom sheet showing a fixed three-row refund table, kept as one static instance per
 * activity. newInstance either returns the live sheet for the same activity or creates a new one,
 * makes it non-cancelable so back and outside taps do not close it, and fills the table from rows
 * built in code from string resources and fixed refund percentages. populateRefundRows and
 * onCloseClicked read the same static fields, so they depend on newInstance having run first.
 */
package com.galbevel.gotservices.dialogfragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TSRTCTicketHelpInfoDialog extends BottomSheetDialog {
    /**
     * Static so repeated newInstance calls reuse one sheet; cleared only by the close handler.
     */
    @SuppressLint("StaticFieldLeak")
    private static TSRTCTicketHelpInfoDialog instance;

    /**
     * Activity the sheet was built for; compared by reference to decide reuse, and used as the
     * inflater context.
     */
    @SuppressLint("StaticFieldLeak")
    private static TAppFolio activity;
    /**
     * Row container of the current sheet, replaced whenever a new sheet is built.
     */
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout policyLayout;

    /**
     * Private so sheets are built only through newInstance.
     */
    private TSRTCTicketHelpInfoDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Clearing instance after dismiss makes the next newInstance build a fresh sheet, even for the
     * same activity.
     */
    private static void onCloseClicked(View view) {
        instance.dismiss();
        instance = null;
    }

    /**
     * Removes existing rows first so a repeat call does not duplicate them.
     */
    private static void populateRefundRows(JSONArray jsonArray) {
        try {
            policyLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (int i= 0;i<jsonArray.length();i++) {
                // Inflated without a parent, so addView gives it default layout params rather than
                // any declared on the item's root.
                @SuppressLint("InflateParams") View cancelHeaderRowValuesView = inflater.inflate(R.layout.item_cancellation_policy_header_value, null, false);
                View headerRowLayout = cancelHeaderRowValuesView.findViewById(R.id.headerRowLayout);
                View rowValuesLayout = cancelHeaderRowValuesView.findViewById(R.id.rowValuesLayout);

                // Each inflated item carries its own header; only the first keeps it, so one
                // header sits above all rows.
                if(i > 0) {
                    headerRowLayout.setVisibility(View.GONE);
                }

                TextView row1HoursBeforeTV = rowValuesLayout.findViewById(R.id.row1HoursBeforeTV);
                TextView row1RefundValueTV = rowValuesLayout.findViewById(R.id.row1RefundValueTV);
                JSONObject refundObj = jsonArray.getJSONObject(i);
                row1HoursBeforeTV.setText(Utils.getString(refundObj, "name"));
                row1RefundValueTV.setText(Utils.getString(refundObj, "refund"));
                policyLayout.addView(cancelHeaderRowValuesView);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Returns the existing sheet unchanged if one is alive for the same activity, until close
     * clears it; another activity gets a fresh sheet.
     */
    public static TSRTCTicketHelpInfoDialog newInstance(TAppFolio appFolio) {
        if (instance != null && activity == appFolio) {
            return instance;
        }
        instance = new TSRTCTicketHelpInfoDialog(appFolio);
        activity = appFolio;
        instance.setCancelable(false);

        instance.setContentView(R.layout.template_tsrtc_ticket_help_info);
        View closeDialog = instance.findViewById(R.id.closeDialog);
        policyLayout = instance.findViewById(R.id.llCancellationPolicy);
        // The close view is looked up in the sheet's content, and the handler is attached only
        // when it is found.
        if (closeDialog != null) {
            closeDialog.setOnClickListener(TSRTCTicketHelpInfoDialog::onCloseClicked);
        }

        try {
            // Rows are built as objects with name and refund keys, the shape populateRefundRows
            // reads, with refunds 0%, 10% and 25% in that order.
            JSONArray refundRowsArray = new JSONArray();

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("name", appFolio.getString(R.string.tsrtc_cancel_info1));
            jsonObject1.put("refund", "0%");
            refundRowsArray.put(jsonObject1);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("name", appFolio.getString(R.string.tsrtc_cancel_info2));
            jsonObject2.put("refund", "10%");
            refundRowsArray.put(jsonObject2);

            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("name", appFolio.getString(R.string.tsrtc_cancel_info3));
            jsonObject3.put("refund", "25%");
            refundRowsArray.put(jsonObject3);

            populateRefundRows(refundRowsArray);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return instance;
    }
}
