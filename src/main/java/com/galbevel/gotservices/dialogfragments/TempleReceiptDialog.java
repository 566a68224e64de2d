/*
 * newInstance stores the title and the details object as strings in the arguments. Because they
 * are plain strings, they survive fragment recreation. onCreateView parses the details back and
 * fills the transaction id, description, amount and date fields. show is overridden to commit
 * allowing state loss, so it can be called after the host has saved its state.
 */
package com.galbevel.gotservices.dialogfragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * The receipt of an authorised temple seva or room booking, from the transaction's details
 * (MyTransactionsAdapter, request 21): its number, the booking, the amount and the date.
 */
public class TempleReceiptDialog extends DialogFragment {
    /**
     * Cast in onAttach, so the host must be a TAppFolio or attaching throws ClassCastException.
     */
    private TAppFolio activity = null;

    /**
     * The framework recreates fragments through this no-argument constructor, so the data has to
     * live in the arguments.
     */
    public TempleReceiptDialog() {
    }

    public static TempleReceiptDialog newInstance(String title, JSONObject details) {
        TempleReceiptDialog f = new TempleReceiptDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        // details must not be null, because toString is called on it directly.
        args.putString("details", details.toString());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] languageLocales = activity.getResources().getStringArray(R.array.lang_locale);
        // The saved locale is applied before inflating, so the receipt labels match the chosen
        // language.
        Utils.setLocale(activity, languageLocales[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.template_temple_receipt, container, false);
        // Requesting the feature before content is set removes the default title bar. The
        // transparent background shows the layout's own shape.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView titleTV = view.findViewById(R.id.titleTV);
        if (getArguments() != null) {
            // A missing or empty title keeps whatever title text the layout defines.
            if (!TextUtils.isEmpty(getArguments().getString("title"))) {
                titleTV.setText(getArguments().getString("title"));
            }
            JSONObject details = Utils.getJsonObj(getArguments().getString("details"));
            // When the details string yields no object, the four value fields keep their layout
            // text.
            if (details != null) {
                ((TextView) view.findViewById(R.id.transactionIdVal)).setText(Utils.getString(details, "transId"));
                ((TextView) view.findViewById(R.id.descriptionVal)).setText(Utils.getString(details, "desc"));
                ((TextView) view.findViewById(R.id.amountVal)).setText(Utils.getString(details, "amount"));
                ((TextView) view.findViewById(R.id.dateVal)).setText(Utils.getString(details, "transDate"));
            }
        }
        // OK only dismisses; nothing is reported back to the host.
        view.findViewById(R.id.okButton).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        // The dialog is added through a transaction committed with commitAllowingStateLoss, so
        // showing it after the host saved its state does not throw IllegalStateException, though
        // such a dialog may be missing after restore. Any other failure is logged and nothing
        // shows.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
