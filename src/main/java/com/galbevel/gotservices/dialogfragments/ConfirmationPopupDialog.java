/*
 * Shows a yes/no confirmation with a close icon. On yes or no it hands control back to an
 * UploadCallback to open the upload dialog, with a flag saying which button was chosen.
 * newInstance stores a key, a view and the callback in plain fields, which onClick later passes on
 * unchanged. The host must be a TAppFolio for the locale setup in onCreateView.
 */
package com.galbevel.gotservices.dialogfragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.UploadCallback;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ConfirmationPopupDialog extends DialogFragment implements View.OnClickListener {

    private TAppFolio activity = null;
    private UploadCallback callback;
    private String key;
    private View view;

    /**
     * Key, view and callback are kept only in fields; nothing is put in the arguments bundle.
     */
    public static ConfirmationPopupDialog newInstance(String key, View view, UploadCallback callback) {
        ConfirmationPopupDialog fragment = new ConfirmationPopupDialog();
        fragment.setKey(key);
        fragment.setView(view);
        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * Here a null window also throws, and the exception is logged, so the animation is simply
     * skipped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            Objects.requireNonNull(getDialog());
            Objects.requireNonNull(getDialog().getWindow());
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }

    /**
     * Every handled case dismisses the dialog before calling back. Yes passes true and no passes
     * false as the last argument, while the close icon only dismisses. this.view is the view given
     * to newInstance, not the clicked view that the parameter shadows. Any exception is logged.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.closeIV:
                    dismiss();
                    break;
                case R.id.yesDiscardTV:
                    dismiss();
                    callback.openDialogForUpload(key, this.view, callback, true);
                    break;
                case R.id.noTV:
                    dismiss();
                    callback.openDialogForUpload(key, this.view, callback, false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String[] langArray = activity.getResources().getStringArray(R.array.lang_locale);
        // Applies the stored locale before inflating so the layout's strings load in the chosen
        // language.
        Utils.setLocale(activity, langArray[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.confirmation_popup, container, false);

        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A tap outside and the back button both dismiss the dialog without calling the callback.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        //Find all layout elements.
        ImageView closeImageView = view.findViewById(R.id.closeIV);
        TextView yesTextView = view.findViewById(R.id.yesDiscardTV);
        TextView noTextView = view.findViewById(R.id.noTV);

        //Associate all click listeners.
        closeImageView.setOnClickListener(this);
        yesTextView.setOnClickListener(this);
        noTextView.setOnClickListener(this);

        return view;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Commits with commitAllowingStateLoss so adding the fragment after the host has saved its
     * state does not throw; failures are logged and nothing is shown.
     */
    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
