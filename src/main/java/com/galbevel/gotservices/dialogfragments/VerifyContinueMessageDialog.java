/*
 * Shows a message with verify and continue actions. Its texts come from a caller-built Bundle, and
 * the choice is reported through an IVerifyContinueCallback given by setCallback. newInstance
 * takes that Bundle with optional keys title, msg1, msg2, msg3, verifyBtnTxt and continueBtnTxt,
 * plus a flag that decides whether tapping outside dismisses the dialog. Each button first
 * dismisses the dialog and then notifies the callback. show commits with state loss allowed and
 * logs failures instead of throwing.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class VerifyContinueMessageDialog extends DialogFragment
{

    private AppCompatActivity activity = null;
    /**
     * Null until setCallback is called. The two click handlers cope with that differently.
     */
    private IVerifyContinueCallback callback;
    /**
     * Defaults to true. It is set only through setCancelableFlag and read once, in onCreateView.
     */
    private boolean cancelable = true;

    /**
     * If the callback is null, the resulting NullPointerException is caught and logged. The dialog
     * has already been dismissed by then.
     */
    private void handleVerifyClick(View view) {
        try {
            dismiss();
            callback.onVerifyClicked();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void handleContinueClick(View view) {
        // Unlike handleVerifyClick this is not wrapped; a missing callback is skipped on click.
        dismiss();
        if (callback != null) {
            callback.onContinueClicked();
        }
    }

    /**
     * The caller's Bundle is used as is, and its keys are read in onCreateView.
     */
    public static VerifyContinueMessageDialog newInstance(Bundle args, boolean cancelable) {
        VerifyContinueMessageDialog verifyContinueMessageDialog = new VerifyContinueMessageDialog();
        verifyContinueMessageDialog.setArguments(args);
        verifyContinueMessageDialog.setCancelableFlag(cancelable);
        return verifyContinueMessageDialog;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        activity = (AppCompatActivity) context;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding onBackPressed means the back key never closes this dialog, even when the
        // cancelable flag is true. Only outside taps follow the flag.
        return new Dialog(activity, this.getTheme()){
            @Override
            public void onBackPressed() {
                //Do nothing
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String[] lang_locale_date = activity.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index picks an entry of lang_locale, applied before inflation so the
        // layout's strings use that language.
        Utils.setLocale(activity, lang_locale_date[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.template_mesage_info_detail_verify_continue, container, false);

        // Fails fast when the fragment is not shown as a dialog. Title removal must be requested
        // before the window's content is set.
        Objects.requireNonNull(getDialog());
        if (getDialog().getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // With the flag false, neither outside taps nor cancel calls close the dialog, so a button
        // press is the only way out.
        if(cancelable){
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        } else {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }

        TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
        TextView msg1TV = (TextView) view.findViewById(R.id.msg1TV);
        TextView msg2TV = (TextView) view.findViewById(R.id.msg2TV);
        TextView msg3TV = (TextView) view.findViewById(R.id.msg3TV);
        TextView verifyButton = (TextView) view.findViewById(R.id.verifyButton);
        TextView continueButton = (TextView) view.findViewById(R.id.continueButton);

        if (getArguments() != null) {
            // Only msg1's view is hidden when its text is empty. msg2, msg3, the title and the
            // button labels keep their layout text.
            if (!TextUtils.isEmpty(getArguments().getString("msg1"))) {
                msg1TV.setVisibility(View.VISIBLE);
                // The messages are parsed as HTML in legacy mode, so "<b>Note</b>" shows as bold
                // "Note". The title and button labels are set as plain text.
                msg1TV.setText(HtmlCompat.fromHtml(getArguments().getString("msg1"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                msg1TV.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(getArguments().getString("msg2"))) {
                msg2TV.setText(HtmlCompat.fromHtml(getArguments().getString("msg2"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

            if (!TextUtils.isEmpty(getArguments().getString("msg3"))) {
                msg3TV.setText(HtmlCompat.fromHtml(getArguments().getString("msg3"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

            if (!TextUtils.isEmpty(getArguments().getString("title"))) {
                titleTV.setText(getArguments().getString("title"));
            }

            if (!TextUtils.isEmpty(getArguments().getString("verifyBtnTxt"))) {
                verifyButton.setText(getArguments().getString("verifyBtnTxt"));
            }

            if (!TextUtils.isEmpty(getArguments().getString("continueBtnTxt"))) {
                continueButton.setText(getArguments().getString("continueBtnTxt"));
            }
        }

        verifyButton.setOnClickListener(v -> handleVerifyClick(v));
        continueButton.setOnClickListener(v -> handleContinueClick(v));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            // The window animation style is applied after the view exists. A null dialog or window
            // is logged here rather than crashing.
            super.onViewCreated(view, savedInstanceState);
            Dialog dialog = getDialog();
            Window window = Objects.requireNonNull(dialog).getWindow();
            Objects.requireNonNull(window).getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Must be called before the buttons are used for either action to reach the caller.
     */
    public void setCallback(IVerifyContinueCallback callback) {
        this.callback = callback;
    }

    public void setCancelableFlag(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {

        try {
            // Adds by tag with commitAllowingStateLoss so it works after the host saved its state.
            // Any exception is logged and the dialog is not shown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }
}
