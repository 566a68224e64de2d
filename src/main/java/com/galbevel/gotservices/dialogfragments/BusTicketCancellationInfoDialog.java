/*
 * Shows a non-cancellable dialog listing the refund amounts of a cancelled bus ticket from a JSON
 * object handed in through newInstance. onCreateView builds an ordered map from JSON keys to
 * localized labels, restores the JSON from saved state when the field is empty, and passes both to
 * populateDetails, which adds one label/value row per key. Back presses, outside touches and
 * cancel are all blocked, so the OK button, which clears one back-stack entry of a TAppFolio
 * activity before dismissing, is the way out.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class BusTicketCancellationInfoDialog extends DialogFragment {
    private static final String KEY_CANCELLATION_JSON = "cancellationJSON";
    private AppCompatActivity activity = null;
    /**
     * Maps JSON key to display label; insertion order fixes the row order. Re-running put with the
     * same keys on a new view replaces values in place, so rows are never duplicated.
     */
    private LinkedHashMap<String, String> refundLabels = new LinkedHashMap<>();
    private JSONObject cancellationJSON;
    private String currencySymbol = "";

    /**
     * Rebuilds the rows from scratch: removing old views first keeps a second call from appending
     * a second set.
     */
    private void populateDetails(LinearLayout llDynamicData, JSONObject cancellationJSON) {
        llDynamicData.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Map.Entry<String, String> entry : refundLabels.entrySet()) {
            String key = entry.getKey();
            View view = inflater.inflate(R.layout.item_key_value, null, false);
            TextView label = view.findViewById(R.id.label);
            TextView value = view.findViewById(R.id.labelvalue);
            label.setText(refundLabels.get(key));
            // optString yields an empty string for a missing key, so such a row shows only the
            // currency symbol and a space.
            value.setText(String.format("%s %s", currencySymbol, cancellationJSON.optString(key)));
            llDynamicData.addView(view);
        }
    }

    public BusTicketCancellationInfoDialog() {
    }

    /**
     * The JSON is held in a field and kept in the saved instance state, so it survives the
     * fragment being recreated by the system.
     */
    public static BusTicketCancellationInfoDialog newInstance(JSONObject data) {
        BusTicketCancellationInfoDialog f = new BusTicketCancellationInfoDialog();
        f.setCancellationJSON(data);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cancellationJSON != null) {
            outState.putString(KEY_CANCELLATION_JSON, cancellationJSON.toString());
        }
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Held as an AppCompatActivity so onCreateView and closeDialog can use it as a context and
        // test it for TAppFolio.
        activity = (AppCompatActivity) context;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty onBackPressed swallows the back key, which together with setCancelable(false)
        // leaves OK as the way to close.
        return new Dialog(activity, getTheme()) {
            public void onBackPressed() {
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Updating the language code
        String[] languageLocales = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied before inflating and before any label string is read below, so
        // those use the chosen language.
        Utils.setLocale(activity, languageLocales[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.template_bus_ticket_cancellation_info, container, false);

        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            // Feature requests must come before the dialog gets its content; DialogFragment adds
            // the view only after onCreateView returns.
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        //refundPrice, refundTollFee, refundLevyFare, refundTotalAmount
        currencySymbol = activity.getString(R.string.rupee_symbol);
        refundLabels.put("refundPrice", activity.getString(R.string.base_fare));
        refundLabels.put("refundTollFee", activity.getString(R.string.toll_fee));
        refundLabels.put("refundLevyFare", activity.getString(R.string.service_fee));
        refundLabels.put("refundTotalAmount", activity.getString(R.string.total_refund));

        LinearLayout llDynamicData = view.findViewById(R.id.llRefundAmountDetails);
        // Only a recreated fragment lacks the field; a parse failure is logged and the field stays
        // null.
        if (cancellationJSON == null && savedInstanceState != null
                && savedInstanceState.getString(KEY_CANCELLATION_JSON) != null) {
            try {
                cancellationJSON = new JSONObject(savedInstanceState.getString(KEY_CANCELLATION_JSON));
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
        }
        populateDetails(llDynamicData, cancellationJSON);

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        TextView okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(this :: closeDialog);
        return view;
    }

    private void closeDialog(View view) {
        try {
            if (activity instanceof TAppFolio) {
                ((TAppFolio) activity).clearOneFragmentBackStack();
            }
            dismiss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public void setCancellationJSON(JSONObject cancellationJSON) {
        this.cancellationJSON = cancellationJSON;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Committing with state loss lets the dialog be shown even after the host saved its
            // state, where commit would throw; any other failure is only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
