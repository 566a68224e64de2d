/*
 * Shows a prompt that cannot be dismissed, telling the user an app update exists. It lists the new
 * and installed version names and offers update and cancel buttons. A factory stores the new
 * version and a mandatory flag in the arguments bundle. onAttach records the host when it is a
 * Splash or a TAppFolio, and onCreateDialog and onCreateView then build the dialog against that
 * host and send both button clicks to it. show adds the fragment through its own transaction, so
 * it can appear even after the host has saved its state.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class VersionUpdateDialog extends DialogFragment {

    /**
     * At most one of these two fields is set, by onAttach, according to the host's type; the other
     * stays null.
     */
    private Splash splashActivity = null;
    private TAppFolio folioActivity = null;

    /**
     * Builds a dialog with no arguments, so onCreateView leaves all three texts as the layout
     * defines them and only wires the buttons.
     */
    public static VersionUpdateDialog newInstance() {
        return new VersionUpdateDialog();
    }

    /**
     * onCreateView compares mandatory with "Y" ignoring case; any other non-empty value shows the
     * optional-update message and keeps the cancel button.
     */
    public static VersionUpdateDialog newInstance(String version, String mandatory) {
        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("version", version);
        bundle.putString("mandatory", mandatory);
        versionUpdateDialog.setArguments(bundle);
        return versionUpdateDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host type decides which field onCreateDialog and onCreateView use later; Splash is
        // checked first.
        if (context instanceof Splash) {
            this.splashActivity = (Splash) context;
        }else if(context instanceof TAppFolio)
            this.folioActivity = (TAppFolio) context;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Prefers the Splash host and falls back to TAppFolio; the dialog takes this fragment's
        // theme.
        AppCompatActivity hostActivity = splashActivity == null ? folioActivity : splashActivity;
        Dialog dialog =
                new Dialog(hostActivity, getTheme()) {
                    // The empty override swallows the back key so the prompt cannot be dismissed
                    // that way, matching setCancelable(false) below.
                    @Override
                    public void onBackPressed() {
                    }
                };
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.template_version_update, container, false);
        // Fails fast if the fragment has no dialog, since every later step configures it.
        Objects.requireNonNull(getDialog());
        if (getDialog().getWindow() != null) {
            // requestFeature only takes effect before content is added, so it runs here, before
            // the returned view is placed in the dialog.
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the inflated layout's own background and shape
            // show.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Together with the back-key override, these leave the two buttons as the only way to act
        // on the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        TextView versionInfoTextView = view.findViewById(R.id.versionInfoTV);
        TextView newVersionInfoTextView = view.findViewById(R.id.newVersionInfoTV);
        TextView currentVersionInfoTextView = view.findViewById(R.id.currentVersionInfoTV);
        TextView cancelButtonView = view.findViewById(R.id.cancelButton);
        TextView updateButtonView = view.findViewById(R.id.updateButton);
        if (getArguments() != null) {
            // Defaults to empty so a missing version still renders as the label followed by a
            // colon and a space.
            String newVersionText = "";
            if (!TextUtils.isEmpty(getArguments().getString("version"))) {
                newVersionText = getArguments().getString("version");
            }

            String mandatoryStr = "";
            // When mandatory is missing or empty neither branch runs, so the message text and the
            // cancel button keep their layout state.
            if (!TextUtils.isEmpty(getArguments().getString("mandatory"))) {
                mandatoryStr = getArguments().getString("mandatory");
                // Example: "y" or "Y" gives the mandatory message and removes cancel with GONE;
                // "N" gives the optional message and keeps cancel visible.
                if("Y".equalsIgnoreCase(mandatoryStr)){
                    versionInfoTextView.setText(getString(R.string.version_update_available_mandatory));
                    cancelButtonView.setVisibility(View.GONE);
                }else{
                    versionInfoTextView.setText(getString(R.string.version_update_available_non_mandatory));
                    cancelButtonView.setVisibility(View.VISIBLE);
                }
            }


            newVersionInfoTextView.setText(String.format("%s: %s", getString(R.string.new_version), newVersionText));
            // The installed version name comes from Utils.applicationVName for the current
            // context; requireNonNull throws if the fragment has no context.
            currentVersionInfoTextView.setText(String.format("%s: %s", getString(R.string.current_version), Utils.applicationVName(Objects.requireNonNull(getContext()))));
        }

        // The host activity is itself the click listener for both buttons, so it has to implement
        // View.OnClickListener; with no recorded host the buttons get no listener.
        if (splashActivity != null) {
            cancelButtonView.setOnClickListener(splashActivity);
            updateButtonView.setOnClickListener(splashActivity);
        }else if (folioActivity!=null) {
            cancelButtonView.setOnClickListener(folioActivity);
            updateButtonView.setOnClickListener(folioActivity);
        }

        return view;
    }


    /**
     * Overrides the standard show to commit with commitAllowingStateLoss, so showing after the
     * host has saved its state does not throw, though the fragment may then be missing after a
     * state restore. Any exception from the transaction is logged through TraceUtils, and the
     * dialog is not shown.
     */
    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }
}
