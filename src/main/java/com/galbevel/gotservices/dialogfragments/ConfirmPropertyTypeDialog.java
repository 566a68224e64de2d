/*
 * Asks the user to pick a property type in a radio group and passes a code for the choice to a
 * PropertyTypeCallback. The host must be a TAppFolio, captured in onAttach and used for the locale
 * setup in onCreateView and for the toast in confirmSelection. setCallback must be called before
 * the continue button is tapped.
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
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.PropertyTypeCallback;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ConfirmPropertyTypeDialog extends DialogFragment {

    private TAppFolio activity = null;
    private PropertyTypeCallback callback;

    /**
     * Runs when continue is tapped. A checked id of -1 means no radio button is selected, so a
     * toast asks for a choice and the dialog stays open. Otherwise the dialog is dismissed first
     * and the choice becomes a code: the agriculture button gives "A", and any other checked
     * button gives "NA".
     */
    private void confirmSelection(RadioGroup propertyTypeGroup, View view) {
        if (propertyTypeGroup.getCheckedRadioButtonId() == -1) {
            activity.showToast(activity, activity.getString(R.string.p_s_property_type));
        } else {
            this.dismiss();
            String propertyType = "NA";
            if (propertyTypeGroup.getCheckedRadioButtonId() == R.id.agricultureRadioButton) {
                propertyType = "A";
            }
            callback.onSelectedProperty(propertyType);
        }
    }

    public static ConfirmPropertyTypeDialog newInstance() {
        return new ConfirmPropertyTypeDialog();
    }

    /**
     * Sets the enter and exit animation style on the dialog's window; a missing dialog makes
     * requireNonNull throw, which is logged rather than crashing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Objects.requireNonNull(getDialog());
            if (getDialog().getWindow() != null) {
                Objects.requireNonNull(getDialog().getWindow());
                getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not a TAppFolio; onCreateView relies on
        // this field being set here.
        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale index from APIDao must fall inside the lang_locale array.
        final String[] langArray = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langArray[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.popup_confirm_property_type, container, false);

        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The back button can cancel the dialog, but a tap outside it cannot.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(true);
        RadioGroup propertyTypeGroup = view.findViewById(R.id.radioGroupPropertyType);
        //--------------- Click action of text views-------------------------
        view.findViewById(R.id.continueTV).setOnClickListener(view1 -> confirmSelection(propertyTypeGroup, view1));
        //--------------- Click action of text views-------------------------

        return view;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {         // Intentionally does not call super, so no state is saved.
    }

    public void setCallback(PropertyTypeCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host has saved state
     * does not throw; other failures are logged.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
