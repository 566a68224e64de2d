/*
 * Shows an application's status in a cancelable dialog, built from up to four strings passed
 * through arguments: a title, an application number, a transaction id and a status. onCreateView
 * fills the matching views, hiding the application-number row when that value is empty and showing
 * a note when the status equals "Approved" ignoring case. The OK button only dismisses the dialog.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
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

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CheckStatusDialog extends DialogFragment {
    private TAppFolio activity = null;

    private void onOkClicked(View view) {
        CheckStatusDialog.this.dismiss();
    }

    public CheckStatusDialog() {
    }

    /**
     * Without a title, the heading from the layout is kept.
     */
    public static CheckStatusDialog newInstance(String appNo,  String transId){
        CheckStatusDialog f = new CheckStatusDialog();
        Bundle args = new Bundle();
        // Key meanings: "msg1" application number, "msg2" transaction id, "msg3" status;
        // onCreateView reads the same keys.
        args.putString("msg1", appNo);
        args.putString("msg2", transId);
        f.setArguments(args);
        return f;
    }

    public static CheckStatusDialog newInstance(String title, String appNo, String transId){
        CheckStatusDialog f = new CheckStatusDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg1", appNo);
        args.putString("msg2", transId);
        f.setArguments(args);
        return f;
    }

    public static CheckStatusDialog newInstance(String title, String appNo, String transId, String status){
        CheckStatusDialog f = new CheckStatusDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg1", appNo);
        args.putString("msg2", transId);
        args.putString("msg3", status);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Casting makes onAttach throw ClassCastException when the host is not a TAppFolio.
        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Updating the language code
        String[] languageLocales = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied before inflating, so the layout's strings use the chosen language.
        Utils.setLocale(activity, languageLocales[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.template_check_status, container, false);

        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            // The title feature must be requested before the dialog receives its content, which
            // DialogFragment sets after this method returns.
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        TextView titleTV = view.findViewById(R.id.titleTV);
        LinearLayout applicationNoLL = view.findViewById(R.id.applicationNoLL);
        TextView applicationNumberTV = view.findViewById(R.id.applicationNumberVal);
        TextView transactionIdTV = view.findViewById(R.id.transactionIdVal);
        TextView statusTV = view.findViewById(R.id.statusVal);
        TextView noteTV = view.findViewById(R.id.noteTV);
        TextView okButton = view.findViewById(R.id.okButton);

        if (getArguments() != null) {
            // An empty or missing application number hides its whole row, label included, not just
            // the value.
            if(!TextUtils.isEmpty(getArguments().getString("msg1"))) {
                applicationNumberTV.setVisibility(View.VISIBLE);
                applicationNumberTV.setText(getArguments().getString("msg1"));
            } else {
                applicationNoLL.setVisibility(View.GONE);
            }

            // An empty transaction id leaves whatever text the layout already holds.
            if(!TextUtils.isEmpty(getArguments().getString("msg2"))) {
                transactionIdTV.setText(getArguments().getString("msg2"));
            }

            if(!TextUtils.isEmpty(getArguments().getString("title"))) {
                titleTV.setText(getArguments().getString("title"));
            }

            // The status and, for an approved status, the extra note are shown only when a status
            // string was passed, which only the four-argument factory does.
            if(!TextUtils.isEmpty(getArguments().getString("msg3"))) {
                statusTV.setVisibility(View.VISIBLE);
                statusTV.setText(getArguments().getString("msg3"));
                // Comparing on the literal first keeps a missing status from throwing; "APPROVED"
                // and "approved" both match.
                if("Approved".equalsIgnoreCase(getArguments().getString("msg3"))) {
                    noteTV.setVisibility(View.VISIBLE);
                }
            }
        }

        okButton.setOnClickListener(this :: onOkClicked);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        //No call for super() here
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss lets the dialog open after the host saved its state instead of
            // throwing; failures are logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
