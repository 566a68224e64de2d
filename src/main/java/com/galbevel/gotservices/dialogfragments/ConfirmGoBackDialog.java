/*
 * Confirmation popup shown before leaving a screen: Yes pops fragments off the hosting TAppFolio's
 * back stack and can tear down a WebView, while No just closes. Dialog type 10 is a separate mode
 * that only broadcasts an ok or a cancel intent; the cancel one is also sent on back press or
 * outside touch. The newInstance overloads fill the fields through setters, and
 * onSaveInstanceState and onCreate carry every field except the WebView across recreation. The
 * activity's homeButtonClick flag is read in onCreateView to switch into clear-everything mode
 * with the home message, and is reset to false in onViewCreated and by either button.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * <p>This class will show popup to take user confirmation</p>
 */
public class ConfirmGoBackDialog extends DialogFragment {
    /**
     * Page shown behind the popup, if any; it is not saved, so it is null after recreation.
     */
    private WebView webView;
    private String description;
    private TAppFolio activity = null;
    /**
     * 10 selects the broadcast mode and -1 skips the single pop in onConfirmClick; any other
     * value, including the default 0, pops one fragment.
     */
    private int dialogType;
    private boolean singleButton;
    private boolean clearAll;
    /**
     * Total pages to leave; values above 1 add clearPageCount - 1 extra pops after the others.
     */
    private int clearPageCount = 1;

    private void onConfirmClick(View v) {
        // Reset first so the next popup created does not take the home path from a stale flag.
        activity.homeButtonClick = false;

        try {
            // Dialog type 10: SSL error confirmation
            if (dialogType == 10) {
                dismiss();

                // In mode 10 Yes only dismisses and broadcasts; no back-stack change is made.
                activity.sendBroadcast(new Intent("com.tfolio.telangana.gov.ssl.error.ok"));
                return;
            }

            dismiss();
            // Pop count example: dialogType 0, a WebView and clearPageCount 3 give one pop here,
            // one for the WebView and two in the loop, four in all. clearAll empties the whole
            // stack and still runs the WebView and loop pops.
            if (clearAll) {
                activity.clearFragmentBackStack();
            } else {
                if (dialogType != -1) {
                    activity.clearOneFragmentBackStack();
                }
            }

            // The WebView's page is popped, then the view is stopped, its cache cleared and the
            // view destroyed, so it must not be used after this.
            if (webView != null) {
                activity.clearOneFragmentBackStack();
                webView.stopLoading();
                webView.clearCache(true);
                webView.destroy();
            }

            if (clearPageCount > 1) {
                for (int i = 0; i < clearPageCount - 1; i++) {
                    activity.clearOneFragmentBackStack();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of onConfirmClick

    private void onCancelClick(View v) {
        try {
            activity.homeButtonClick = false;

            // In mode 10 No answers with the cancel broadcast; otherwise No only closes.
            if (dialogType == 10) {
                dismiss();

                activity.sendBroadcast(new Intent("com.tfolio.telangana.gov.ssl.error.cancel"));
                return;
            }

            dismiss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of onCancelClick

    /**
     * Bare popup with the layout's message, two buttons and type 0.
     */
    public static ConfirmGoBackDialog newInstance() {
        ConfirmGoBackDialog fragment = new ConfirmGoBackDialog();
        return fragment;
    }// End of newInstance

    public static ConfirmGoBackDialog newInstance(WebView webView) {
        ConfirmGoBackDialog fragment = new ConfirmGoBackDialog();
        fragment.setWebView(webView);
        return fragment;
    }// End of newInstance

    public static ConfirmGoBackDialog newInstance(WebView webView, String description, int dialogType) {
        ConfirmGoBackDialog fragment = new ConfirmGoBackDialog();

        fragment.setWebView(webView);
        fragment.setDescription(description);
        fragment.setDialogType(dialogType);

        return fragment;
    }// End of newInstance

    /**
     * Single-button variant: with singleButton true only an OK button is shown, and it runs the
     * confirm path.
     */
    public static ConfirmGoBackDialog newInstance(WebView webView, String description, boolean singleButton, int clearPageCount) {
        ConfirmGoBackDialog fragment = new ConfirmGoBackDialog();
        fragment.setWebView(webView);
        fragment.setClearPageCount(clearPageCount);
        fragment.setDescription(description);
        fragment.setSingleButton(singleButton);
        return fragment;
    }// End of newInstance

    public static ConfirmGoBackDialog newInstance(WebView webView, String description, boolean singleButton, int clearPageCount, int dialogType) {
        ConfirmGoBackDialog fragment = new ConfirmGoBackDialog();

        fragment.setWebView(webView);
        fragment.setClearPageCount(clearPageCount);
        fragment.setDescription(description);
        fragment.setSingleButton(singleButton);
        fragment.setDialogType(dialogType);

        return fragment;
    }// End of newInstance

    /**
     * <p>This method will be called once the fragment gets attached to its context. Here, we can initialize our variables.</p>
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }// End of onAttach

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote; clearPageCount falls back to 1 when absent, the
        // same as the field default.
        if (savedInstanceState != null) {
            description = savedInstanceState.getString("description");
            dialogType = savedInstanceState.getInt("dialogType");
            singleButton = savedInstanceState.getBoolean("singleButton");
            clearAll = savedInstanceState.getBoolean("clearAll");
            clearPageCount = savedInstanceState.getInt("clearPageCount", 1);
        }
    }// End of onCreate

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("description", description);
        outState.putInt("dialogType", dialogType);
        outState.putBoolean("singleButton", singleButton);
        outState.putBoolean("clearAll", clearAll);
        outState.putInt("clearPageCount", clearPageCount);
    }// End of onSaveInstanceState

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs on back press or outside touch but not on dismiss(), so in mode 10 the cancel
        // broadcast is sent once whichever way the user declines.
        super.onCancel(dialog);
        if (dialogType == 10) {
            activity.sendBroadcast(new Intent("com.tfolio.telangana.gov.ssl.error.cancel"));
        }
    }// End of onCancel

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the stored language before inflating so the popup's strings match it.
        String[] languages = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languages[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.popup_go_back, container, false);

        Dialog dialog = Objects.requireNonNull(getDialog());
        if (dialog.getWindow() != null) {
            // No title bar and a transparent window background
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        TextView tv_confirm_msg = (TextView) view.findViewById(R.id.confirmMessageTV);

        // A pending home press overrides both the clear mode and any message given by the caller.
        if (activity.homeButtonClick) {
            clearAll=true;
            description=activity.getString(R.string.press_home_confirm_msg);
        }

        if (!TextUtils.isEmpty(description)) {
            tv_confirm_msg.setText(description);
        }

        TextView tv_yes = (TextView) view.findViewById(R.id.yesDiscardTV);
        TextView tv_no = (TextView) view.findViewById(R.id.noTV);

        // OK replaces the Yes text, and No is removed from the layout with GONE.
        if (singleButton) {
            tv_yes.setText(activity.getString(R.string.ok));
            tv_no.setVisibility(View.GONE);
        }

        tv_yes.setOnClickListener(v -> onConfirmClick(v));
        tv_no.setOnClickListener(v -> onCancelClick(v));

        return view;
    }// End of onCreateView

    /**
     * <p>Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before any saved state has been restored in to the view. This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created.</p>
     */
    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // The animation is set once the view exists; a missing window is logged and skipped.
            Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        // The flag has already been read in onCreateView, so clearing it here keeps later popups
        // from inheriting it.
        activity.homeButtonClick = false;
    }// End of onViewCreated

    public void setClearPageCount(int clearPageCount) {
        this.clearPageCount = clearPageCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * <p>This method will add ConfirmGoBackDialog to fragment manager.</p>
     */
    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            // Adds the fragment with its own transaction; commitAllowingStateLoss permits showing
            // after the activity saved its state, though the add can then be lost on restore, and
            // exceptions are only logged.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of show
}
