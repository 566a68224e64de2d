/*
 * Shows an information message with a title, up to three text lines and one OK button. The
 * newInstance overloads fill a bundle with "title", "msg1", "msg2", "msg3", "changeBtnText" and
 * "btntext". Three flags set after construction, cancelable, closeFragment and revertHomeFlag,
 * decide whether the dialog can be cancelled, whether Back closes it, and what OK does to a
 * TAppFolio host before dismissing. onCreateView reads cancelable and closeFragment, so set them
 * before the dialog is shown. A Splash host takes the OK click itself instead of this class.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.Splash;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class MessageDialog extends DialogFragment {
    private AppCompatActivity activity = null;
    /**
     * When true, OK pops one back-stack fragment of a TAppFolio host. The dialog then can't be
     * closed by a touch outside, by cancelling or by Back.
     */
    private boolean closeFragment;
    private boolean cancelable = true;
    /**
     * Takes precedence over closeFragment: when both are true, OK reverts the host to home and
     * pops nothing.
     */
    private boolean revertHomeFlag = false;

    /**
     * Only a TAppFolio host gets revertToHome or clearOneFragmentBackStack. For any host the
     * dialog is then dismissed, unless one of those calls throws first.
     */
    private void handleOkClick(View v) {
        try {
            if (activity instanceof TAppFolio) {
                if (revertHomeFlag) {
                    ((TAppFolio) activity).revertToHome();
                } else if (closeFragment) {
                    ((TAppFolio) activity).clearOneFragmentBackStack();
                }
            }

            dismiss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * msg1 appears as plain text and msg2 as HTML; the title keeps the layout's default text.
     */
    public static MessageDialog newInstance(String msg1,String msg2) {
        MessageDialog f = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("msg1", msg1);
        args.putString("msg2", msg2);
        f.setArguments(args);
        return f;
    }

    public static MessageDialog newInstance(String title,String msg1,String msg2) {
        MessageDialog f = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg1", msg1);
        args.putString("msg2", msg2);
        f.setArguments(args);
        return f;
    }

    public static MessageDialog newInstance(String title, String msg1, String msg2, String msg3) {
        MessageDialog f = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg1", msg1);
        args.putString("msg2", msg2);
        args.putString("msg3", msg3);
        f.setArguments(args);
        return f;
    }

    /**
     * The cancelable choice goes into a field through setCancelableFlag, not into the arguments
     * bundle.
     */
    public static MessageDialog newInstance(String title,String msg1,String msg2, boolean cancelable) {
        MessageDialog f = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg1", msg1);
        args.putString("msg2", msg2);
        f.setArguments(args);
        f.setCancelableFlag(cancelable);
        return f;
    }

    /**
     * buttonText replaces the OK label only when changeButtonText is true.
     */
    public static MessageDialog newInstance(String title, String msg1, String msg2, boolean changeButtonText,String buttonText) {
        MessageDialog f = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg1", msg1);
        args.putString("msg2", msg2);
        args.putBoolean("changeBtnText",changeButtonText);
        args.putString("btntext",buttonText);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back dismisses only when closeFragment is false; when it is true, Back is ignored and OK
        // is the only way out.
        return new Dialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {
                if (!closeFragment) {
                    dismiss();
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the language from the stored locale index before inflating; the index must be
        // within lang_locale's bounds.
        String[] langls = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langls[APIDao.getInstance(activity).getLocaleIndex()]);

        View v = inflater.inflate(R.layout.template_mesage_info_detail, container, false);
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // closeFragment is checked after cancelable and overrides it: cancelable true with
        // closeFragment true still gives a dialog that can't be cancelled.
        if (cancelable) {
            Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        } else {
            Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }
        if (closeFragment) {
            Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }
        TextView title = v.findViewById(R.id.titleTV);
        TextView applicationNumberTV = v.findViewById(R.id.applicationNumTV);
        TextView messageInfoTV = v.findViewById(R.id.messageInfoTV);
        TextView messageStatusTV = v.findViewById(R.id.messageStatusTV);
        TextView okButton = v.findViewById(R.id.okButton);

        if (getArguments() != null) {
            // An empty or missing msg1 hides its line with GONE.
            if (!TextUtils.isEmpty(getArguments().getString("msg1"))) {
                applicationNumberTV.setVisibility(View.VISIBLE);
                applicationNumberTV.setText(getArguments().getString("msg1"));
            } else {
                applicationNumberTV.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(getArguments().getString("msg2"))) {
                // msg2 is parsed as HTML, so tags such as <b> render as formatting.
                messageInfoTV.setText(Html.fromHtml(getArguments().getString("msg2")));
            }

            if (!TextUtils.isEmpty(getArguments().getString("title"))) {
                title.setText(getArguments().getString("title"));
            }

            // msg3 is only ever made visible here; when it is empty, the layout's own visibility
            // stays.
            if (!TextUtils.isEmpty(getArguments().getString("msg3"))) {
                messageStatusTV.setVisibility(View.VISIBLE);
                messageStatusTV.setText(getArguments().getString("msg3"));
            }

            // containsKey covers the overloads that never put changeBtnText.
            if (getArguments().containsKey("changeBtnText") && getArguments().getBoolean("changeBtnText") ) {
                okButton.setText(getArguments().getString("btntext"));
            }
        }

        View.OnClickListener listener;
        // A Splash host must implement View.OnClickListener and then handles OK itself.
        // handleOkClick isn't used, so dismissing is left to Splash.
        if (activity instanceof Splash) {
            listener = (Splash)activity;
        } else {
            listener = this::handleOkClick;
        }
        okButton.setOnClickListener(listener);

        return v;
    }

    /**
     * handleOkClick reads this at click time, so it can still change while the dialog is open.
     */
    public void revertToHome(boolean revertHomeFlag) {
        this.revertHomeFlag = revertHomeFlag;
    }

    public void setCancelableFlag(boolean cancelableFlag) {
        cancelable = cancelableFlag;
    }

    public void setCloseFragment(boolean coseFragment){
        this.closeFragment = coseFragment;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this,tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
