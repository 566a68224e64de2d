/*
 * Shows a two-button popup that asks whether to open a target, then passes the stored description
 * string to the host activity as a browser URL, an app package name, or a store-or-link target,
 * chosen by dialogType. newInstance stores the title, description and type in fields before the
 * fragment is shown. onAttach keeps the host as a TAppFolio, and onCreateView, which runs after
 * it, uses that reference for the locale and strings. The confirm button dismisses the dialog and
 * then calls a launch method, while the other button only dismisses.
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

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * This dialog is used to show the alert popup.
 */

public class MessageDialog2 extends DialogFragment {
    /**
     * These values are held in plain fields rather than in fragment arguments, so a fragment
     * rebuilt by the system through the empty constructor starts with them unset.
     */
    private String description, title;
    private TAppFolio appFolio;
    /**
     * Only values 1, 2 and 3 have an effect: 1 opens description in a browser, 2 launches an app
     * by package name, and 3 goes to the store or a link. Any other value leaves the layout's
     * message text unchanged and makes the confirm button only dismiss.
     */
    private int dialogType;

    public MessageDialog2() {
        appFolio = null;
    }

    public static MessageDialog2 newInstance(String title, String description, int dialogType) {
        MessageDialog2 frag = new MessageDialog2();
        frag.setTitle(title);
        frag.setDescription(description);
        frag.setDialogType(dialogType);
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
        // The host must be a TAppFolio, because any other activity makes this cast throw
        // ClassCastException.
        appFolio = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved locale index picks an entry of lang_locale (for example, index 1 selects the
        // second code). The locale is applied before inflating and before the strings below are
        // read.
        String[] languages = appFolio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appFolio, languages[APIDao.getInstance(appFolio).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.popup_message_dialog2, container, false);
        // requestFeature has to run before the dialog's content is added, which is why it is
        // called during view creation. The transparent background leaves only the inflated layout
        // visible.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        TextView confirmMessageTV = view.findViewById(R.id.confirmMessageTV);
        // The message uses title, not description: the "!LINK!" marker in open_link_for_title is
        // replaced by title, so a title "Help" puts Help where the marker was. An empty
        // description or a type outside 1-3 keeps the layout's text.
        if (!TextUtils.isEmpty(description)) {
            if (dialogType == 1 || dialogType == 2 || (dialogType == 3)) {
                confirmMessageTV.setText(appFolio.getString(R.string.open_link_for_title).replace("!LINK!", title));
            }
        }
        TextView yesDiscardTV = view.findViewById(R.id.yesDiscardTV);
        TextView noTV = view.findViewById(R.id.noTV);

        yesDiscardTV.setOnClickListener(view1 -> onActionClicked(view1));
        noTV.setOnClickListener(view12 -> onCancelClicked(view12));
        return view;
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
     * Sets the dialog type.
     *
     * @param dialogType dialogType(launch type- browser / app by package name / Play Store or link).
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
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
     * its state does not throw. Any other exception is logged, not rethrown.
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

    private void onActionClicked(View view) {
        try {
            // The dialog is dismissed first, then description goes to the launcher that dialogType
            // selects. Errors from the launch are logged.
            dismiss();
            if (dialogType == 1) {
                appFolio.launchExternalBrowser(description);
            } else if (dialogType == 2) {
                appFolio.launchExternalAppWithPackageName(description);
            } else if (dialogType == 3) {
                appFolio.launchPlaystoreOrLink(description);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void onCancelClicked(View view) {
        try {
            // Only dismisses, so no launch happens on this path.
            dismiss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
