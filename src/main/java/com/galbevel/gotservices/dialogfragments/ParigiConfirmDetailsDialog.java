/*
 * Shows a confirmation dialog with two radio choices, then reports the choice to an
 * UpdateParigiCallback as "P" or "NP". The caller builds it with newInstance, fills the title,
 * body, button texts, radio titles, tag and callback through the setters, then calls show.
 * onCreateView applies the stored locale, inflates the layout and copies those fields into the
 * views. That means the setters only take effect if they are called before the view is created.
 * The host activity must be a TAppFolio.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.UpdateParigiCallback;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;

public class ParigiConfirmDetailsDialog extends DialogFragment {

    /**
     * All of these stay null until their setters run; a null title or body simply shows empty
     * text.
     */
    private String title, body, negativeButtonText, positiveButtonText, parigiRadioButtonTitle, otherParigiRadioButtonTitle, positiveButtonTag;
    private UpdateParigiCallback callback;
    private TAppFolio activity = null;
    private boolean hideNegativeButton;
    /**
     * Dismisses first, then reports. Any checked id other than parigiRadioButton, including -1
     * when nothing is checked, yields "NP".
     */
    private void onConfirmSelected(RadioGroup radioGroup, View view) {
        dismiss();
        String selectedRadioButton = radioGroup.getCheckedRadioButtonId() == R.id.parigiRadioButton ? "P" : "NP";
        // With no callback set, the confirm button just closes the dialog.
        if (callback != null) {
            callback.onSelectedSro(selectedRadioButton);
        }
    }

    private void onNegativeClicked(View view) {
        dismiss();
    }

    public static ParigiConfirmDetailsDialog newInstance() {
        return new ParigiConfirmDetailsDialog();
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // getDialog is assumed non-null here; a null dialog throws and the exception is only
            // logged.
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] language = activity.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index selects an entry of lang_locale; an index outside the array
        // throws before anything is inflated.
        int lang_index = APIDao.getInstance(activity).getLocaleIndex();
        // Set before inflating so the layout's own resource strings are loaded after the locale
        // change.
        Utils.setLocale(activity, language[lang_index]);
        View view = inflater.inflate(R.layout.popup_parigi_confirm_details, container, false);
        if (getDialog().getWindow() != null) {
            // Requesting no title must happen before the dialog's content is shown, which is why
            // it is done while building the view.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Taps outside are ignored, but back still cancels, and that path never reaches the
        // callback.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(true);

        TextView confirmTitleTV = view.findViewById(R.id.confirmTitle);
        TextView confirmMessageTV = view.findViewById(R.id.confirmMessageTV);
        RadioGroup radioGroup  = view.findViewById(R.id.radioGroupParigi);
        RadioButton parigiRadioButton = view.findViewById(R.id.parigiRadioButton);
        parigiRadioButton.setText(parigiRadioButtonTitle);
        RadioButton otherParigiRadioButton = view.findViewById(R.id.otherParigiRadioButton);
        otherParigiRadioButton.setText(otherParigiRadioButtonTitle);

        TextView positiveTV = view.findViewById(R.id.positiveTV);
        TextView negativeTV = view.findViewById(R.id.negativeTV);

        // The tag only rides on the positive view; nothing in this class reads it back.
        positiveTV.setTag(positiveButtonTag);

        confirmTitleTV.setText(title);
        confirmMessageTV.setText(body);
        negativeTV.setText(negativeButtonText);
        positiveTV.setText(positiveButtonText);

        // A hidden negative button leaves back as the only way out without confirming.
        if (hideNegativeButton) negativeTV.setVisibility(View.GONE);

        positiveTV.setOnClickListener(view1 -> onConfirmSelected(radioGroup, view1));
        negativeTV.setOnClickListener(this::onNegativeClicked);

         return view;
    }

    /**
     * Writes nothing into outState, so the values from the setters are not saved into the bundle.
     */
    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setButtonNegative(String buttonNegative) {
        this.negativeButtonText = buttonNegative;
    }

    public void setButtonPositive(String buttonPositive) {
        this.positiveButtonText = buttonPositive;
    }

    public void setCallback(UpdateParigiCallback callback) {
        this.callback = callback;
    }

    /**
     * A null Boolean here throws on unboxing into the primitive field.
     */
    public void setHideNegativeButton(Boolean hideNegativeButton) {
        this.hideNegativeButton = hideNegativeButton;
    }

    /**
     * Sets the text of the choice that reports "NP", unless nothing is checked, which reports "NP"
     * too.
     */
    public void setOtherParigiRadioButton(String otherParigiRadioButtonTitle) {
        this.otherParigiRadioButtonTitle = otherParigiRadioButtonTitle;
    }

    /**
     * Sets the text of the only choice that reports "P".
     */
    public void setParigiRadioButtonTitle(String parigiRadioButtonTitle) {
        this.parigiRadioButtonTitle = parigiRadioButtonTitle;
    }

    public void setPositiveButtonTag(String positiveButtonTag) {
        this.positiveButtonTag = positiveButtonTag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss lets the dialog be added after the host has saved its state
            // without throwing; other failures are only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
