/*
 * Shows a titled message popup with an OK button and an optional second button. It serves as a
 * plain notice, as an exit prompt, or as a confirmation that hands a JSON object and a callback to
 * the host. newInstance fills the fields, onAttach keeps the host Activity, and onCreateView uses
 * that activity for the locale and then sets the texts and cancel behaviour from the fields. On OK
 * the dialog dismisses. If jsonObject and callBack are both set and the host is a TAppFolio, it
 * logs an event and calls getDeletePreviousBillWithAPICall. Otherwise, if exitApp is true, the
 * process ends.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Activity;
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
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * This dialog is used to show the alert popup.
 */
public class MessageOkDialog extends DialogFragment {
    private String description, title, noButtonText, okButtonText;
    /**
     * When true, the dialog cannot be cancelled by back or by an outside touch. OK then ends the
     * process, unless a jsonObject and callBack pair is set.
     */
    private boolean exitApp;
    /**
     * Together with callBack, this switches OK from a plain dismiss or exit to the host call, and
     * both must be non-null for that to happen.
     */
    private JSONObject jsonObject;
    private Parent callBack;
    private Activity activity;


    public MessageOkDialog() {
        activity = null;
    }

    /**
     * This short form leaves the button texts, jsonObject and callBack null. The layout's default
     * labels therefore apply, and OK can do no more than exit.
     */
    public static MessageOkDialog newInstance(String title, String description, boolean exitApp) {
        MessageOkDialog frag = new MessageOkDialog();
        frag.setTitle(title);
        frag.setDescription(description);
        frag.setExitApp(exitApp);
        return frag;
    }

    public static MessageOkDialog newInstance(String title, String description, boolean exitApp, String okButtonText, String noButtonText, JSONObject jsonObject, Parent callBack) {
        MessageOkDialog frag = new MessageOkDialog();
        frag.setTitle(title);
        frag.setDescription(description);
        frag.setExitApp(exitApp);
        frag.setOkButtonText(okButtonText);
        frag.setNoButtonText(noButtonText);
        frag.setJsonObject(jsonObject);
        frag.setCallBack(callBack);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        try {
            super.onActivityCreated(arg0);
            Objects.requireNonNull(getDialog()).getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host is kept as a plain Activity, so any host is accepted here. onOkClicked checks
        // for TAppFolio before making host-specific calls.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale index picks an entry of lang_locale, and that locale is applied before the
        // layout is inflated and its texts are set.
        String[] languages = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languages[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.popup_message_ok_dialog, container, false);

        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        // An exit prompt cannot be dismissed by back or by an outside touch, so the user has to
        // press a button. In every other case both ways of cancelling are allowed.
        if (exitApp) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        } else {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }

        TextView confirmTitle = view.findViewById(R.id.confirmTitle);
        TextView confirmMessageTV = view.findViewById(R.id.confirmMessageTV);

        // A null or empty title or description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            confirmTitle.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            confirmMessageTV.setText(description);
        }
        TextView yesDiscardTV = view.findViewById(R.id.yesDiscardTV);
        TextView noTV = view.findViewById(R.id.noTV);

        // Null or empty labels keep the layout's default button texts.
        if (!TextUtils.isEmpty(okButtonText)) {
            yesDiscardTV.setText(okButtonText);
        }
        // The second button is made visible only when a label is given. Otherwise it keeps the
        // visibility the layout defines.
        if (!TextUtils.isEmpty(noButtonText)) {
            noTV.setText(noButtonText);
            noTV.setVisibility(View.VISIBLE);
        }
        yesDiscardTV.setOnClickListener(view1 -> onOkClicked(view1));
        noTV.setOnClickListener(view12 -> onCancelClicked(view12));
        return view;
    }

    /**
     * Api callback for interfacing with parent.
     */
    public void setCallBack(Parent callBack) {
        this.callBack = callBack;
    }

    /**
     * Sets the description.
     *
     * @param description Description of the message box.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Whether the OK button exits the app.
     */
    public void setExitApp(boolean exitApp) {
        this.exitApp = exitApp;
    }

    /**
     * Api json object.
     */
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Cancel button text.
     */
    public void setNoButtonText(String noButtonText) {
        this.noButtonText = noButtonText;
    }

    /**
     * OK button text.
     */
    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
    }

    /**
     * Sets the title of the message box.
     *
     * @param title Title of the message box.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Committing with commitAllowingStateLoss means showing the dialog after the host has saved
     * its state does not throw. Any other exception is logged.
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

    private void onOkClicked(View view) {
        // The dialog is dismissed first, so it is already gone before the host call or the exit.
        dismiss();
        // If only one of jsonObject and callBack is set, control falls through to the exitApp
        // check. If both are set but the host is not a TAppFolio, nothing further runs.
        if (jsonObject != null && callBack != null) {
            if (activity instanceof TAppFolio) {
                TAppFolio mActivity = (TAppFolio) activity;
                // The servicename value read from jsonObject is logged with the action "delete"
                // before the host call receives the same object and callback.
                Utils.logRepeatEventToFirebase(activity, Utils.getString(jsonObject, "servicename"), "delete");
                mActivity.getDeletePreviousBillWithAPICall(jsonObject, callBack);
            }
        } else if (exitApp) {
            // This ends the whole process with status 0. It is reached only when exitApp is true
            // and the jsonObject and callBack pair is incomplete.
            System.exit(0);
        }
    }

    private void onCancelClicked(View view) {
        try {
            // Only dismisses, so the second button never triggers the host call or the exit.
            dismiss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
