/*
 * Shows a confirm dialog whose text and OK action depend on the arguments given to newInstance.
 * "single" set to "true" turns it into an error prompt with try-again and exit buttons, "message"
 * replaces the body text, and "removeFragment" decides whether OK does more than close. When
 * removeFragment is true and the host is a TAppFolio, OK logs out of Facebook and Firebase and
 * revokes Google access. It then either finishes the activity when the back stack is empty or pops
 * one back-stack entry.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Activity;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ExitDialog extends DialogFragment {

    /**
     * Assigned in onAttach; onOkClicked and the Google revoke listener both use it.
     */
    private Activity hostActivity = null;
    /**
     * Read from the arguments in onCreateView; it defaults to false, so OK then only closes the
     * dialog.
     */
    private boolean removeFragment = false;

    private void onOkClicked(View view) {
        try {
            this.dismiss();
            if (hostActivity instanceof TAppFolio && removeFragment) {
                // The back-stack count is read before logging out, and it decides between
                // finishing the activity and popping a single entry.
                int fragCount = Objects.requireNonNull(getActivity()).getSupportFragmentManager().getBackStackEntryCount();
                // A failure while logging out is only logged, so the activity still finishes or
                // the back stack is still popped.
                try {
                    LoginManager.getInstance().logOut();
                    disconnectGooglePlus();
                } catch (Exception e1) {
                    TraceUtils.logException(e1);
                }
                if (fragCount == 0) {
                    hostActivity.finish();
                } else {
                    ((TAppFolio) hostActivity).clearOneFragmentBackStack();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void onCancelClicked(View view) {
        this.dismiss();
    }

    public static ExitDialog newInstance(Bundle bundle) {
        ExitDialog f = new ExitDialog();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Runs only when the app's static Firebase auth is set; it signs out there and then revokes
     * Google access if a sign-in client also exists. The revoke listener is tied to the host
     * activity.
     */
    public void disconnectGooglePlus() {
        try {
            if (GOTServicesApplication.mAuth != null) {
                GOTServicesApplication.mAuth.signOut();
                if (GOTServicesApplication.mGoogleSignInClient != null) {
                    GOTServicesApplication.mGoogleSignInClient.revokeAccess().addOnCompleteListener(hostActivity,
                            ExitDialog::onRevokeComplete);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (this.getDialog().getWindow() != null) {
                Objects.requireNonNull(this.getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String pattern = hostActivity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(hostActivity).getLocaleIndex()];
        Utils.setLocale(hostActivity, pattern);
        View rootView = inflater.inflate(R.layout.popup_exitdialog, container, false);
        if (this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.getDialog().setCanceledOnTouchOutside(true);
        this.getDialog().setCancelable(true);

        Bundle args = getArguments();
        if (args != null) {
            // "single" is stored as a string and compared ignoring case, so only text equal to
            // "true" switches to the error layout.
            String singleEvent = args.getString("single", "false");
            String errorMsg = args.getString("message", "");
            removeFragment = args.getBoolean("removeFragment", false);

            if ("true".equalsIgnoreCase(singleEvent)) {
                TextView title = rootView.findViewById(R.id.exit_title);
                TextView body = rootView.findViewById(R.id.exit_msg);
                TextView cancel = rootView.findViewById(R.id.cancel);
                TextView ok = rootView.findViewById(R.id.okTV);
                cancel.setText(hostActivity.getResources().getString(R.string.try_again));
                ok.setText(hostActivity.getResources().getString(R.string.exit));
                title.setText(R.string.nonettitle);

                // An empty or missing message falls back to the built-in error text.
                if (!TextUtils.isEmpty(errorMsg)) {
                    body.setText(errorMsg);
                } else {
                    body.setText(R.string.oopsmsg);
                }
            }else{
                TextView body = rootView.findViewById(R.id.exit_msg);
                if (!TextUtils.isEmpty(errorMsg)) {
                    body.setText(errorMsg);
                }
            }
        }

        ((TextView) rootView.findViewById(R.id.okTV)).setOnClickListener(view -> onOkClicked(view));
        rootView.findViewById(R.id.cancel).setOnClickListener(view -> onCancelClicked(view));
        return rootView;
    }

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

    private static void onRevokeComplete(@NonNull Task<Void> task) {
    }
}
