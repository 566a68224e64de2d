/*
 * Shows a title, a message and up to two buttons from its arguments, and turns each button click
 * into a LocalBroadcastManager intent whose action string the caller chooses. Callers build it
 * with newInstance and a bundle holding "title", "message", "okText", "cancelText", "okTag",
 * "cancelTag" and "showCancel". Receivers react by registering for those action strings. The
 * activity stored in onAttach serves both the broadcast manager and the locale setting done before
 * inflation.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class MessageBroadCastDialog extends DialogFragment {
    private Activity activity = null;

    /**
     * Sends the okTag broadcast when the tag is non-empty, then dismisses. If logging a send
     * failure itself throws, that error is logged and the method returns without dismissing.
     */
    private void broadcastOkAndDismiss(String okTag, View v) {
        try {
            if (!TextUtils.isEmpty(okTag)) {
                Intent intent = new Intent();
                intent.setAction(okTag);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } catch (Exception e) {
            try {
                TraceUtils.logException(e);
            } catch (Exception logError) {
                TraceUtils.logException(logError);
                return;
            }
        }

        try {
            dismiss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Follows the OK path, except that dismiss runs outside any try, so a failure in dismiss
     * propagates to the click handler.
     */
    private void broadcastCancelAndDismiss(String cancelTag, View v) {
        try {
            if (!TextUtils.isEmpty(cancelTag)) {
                Intent intent = new Intent();
                intent.setAction(cancelTag);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        dismiss();
    }

    public static MessageBroadCastDialog newInstance(Bundle args) {
        MessageBroadCastDialog f = new MessageBroadCastDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (Objects.requireNonNull(getDialog()).getWindow() != null) {
                Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The broadcast manager and the locale lookup both use this activity, so it must be
        // attached before the view is created.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored locale index selects an entry of lang_locale, so it must lie within that
        // array's bounds. The locale is applied before the layout is inflated.
        String[] langls = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langls[APIDao.getInstance(activity).getLocaleIndex()]);

        View v = inflater.inflate(R.layout.popup_broadcast_dialog, container, false);
        // The no-title feature has to be requested before DialogFragment sets the returned view as
        // the dialog content.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        final Bundle args = getArguments();
        // Without arguments, the inflated layout is returned with its default texts and no click
        // listeners.
        if (args != null) {
            // Every key falls back to an empty string, so a missing tag means its button only
            // dismisses, with no broadcast.
            final String titleText = args.getString("title", "");
            final String msgText = args.getString("message", "");
            final String okTag = args.getString("okTag", "");
            final String cancelTag = args.getString("cancelTag", "");
            final String okText = args.getString("okText", "");
            final String cancelText = args.getString("cancelText", "");
            final boolean showCancel = args.getBoolean("showCancel", false);

            TextView title = v.findViewById(R.id.exit_title);
            TextView message = v.findViewById(R.id.exit_msg);
            TextView cancelButton = v.findViewById(R.id.cancel);
            TextView okButton = v.findViewById(R.id.okTV);

            title.setText(titleText);
            message.setText(msgText);
            okButton.setText(okText);
            cancelButton.setText(cancelText);

            // GONE rather than INVISIBLE, so a hidden Cancel button takes no layout space.
            if (showCancel) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            okButton.setOnClickListener(view -> broadcastOkAndDismiss(okTag, view));
            cancelButton.setOnClickListener(view -> broadcastCancelAndDismiss(cancelTag, view));

            return v;
        }

        return v;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        // Adds the fragment through its own transaction so a commit that allows state loss can be
        // used; exceptions are logged instead of thrown.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
