/*
 * Displays a sample bill picture in a cancelable, untitled dialog, choosing the image from the
 * "purpose" string in the arguments Bundle. newInstance stores that Bundle, onAttach keeps the
 * hosting activity for the locale lookup, and onCreateView reapplies the saved locale before
 * inflating, then sets the image and the window style. show adds the fragment with a commit that
 * tolerates state loss.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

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

public class SampleBillDialog extends DialogFragment {
    private TAppFolio activity = null;

    /**
     * Expects args to carry a "purpose" string; the arguments Bundle is restored when the
     * framework recreates the fragment, unlike plain fields.
     */
    public static SampleBillDialog newInstance(Bundle args) {
        SampleBillDialog inst = new SampleBillDialog();
        inst.setArguments(args);
        return inst;
    }

    @Override
    public void onActivityCreated(Bundle args) {
        try{
            super.onActivityCreated(args);
            ((Dialog) Objects.requireNonNull(getDialog())).getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch(Exception e) {
            TraceUtils.logException(e);
        }
    }

    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] lang_locale_codes = activity.getResources().getStringArray(R.array.lang_locale);
        // Locale comes first so inflated text uses the chosen language; this is outside the try,
        // so an index beyond the lang_locale array throws to the caller.
        Utils.setLocale(activity, lang_locale_codes[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.template_sample_bill, container, false);
        try{
            ImageView sampleBillIV = (ImageView) view.findViewById(R.id.iv_billimage);
            // Compared case-insensitively against three literals; any other or missing purpose
            // sets no image, leaving whatever the layout declares.
            if("TSSPDCL".equalsIgnoreCase(getArguments().getString("purpose"))) {
                sampleBillIV.setImageResource(R.drawable.sample_electricity_bill);
            } else if("TSNPDCL".equalsIgnoreCase(getArguments().getString("purpose"))) {
                sampleBillIV.setImageResource(R.drawable.sample_bill_tsnpdcl);
            } else if("water".equalsIgnoreCase(getArguments().getString("purpose"))) {
                sampleBillIV.setImageResource(R.drawable.sample_bill_water);
            }

            // Window features have to be requested before the dialog content is attached, which
            // happens after onCreateView returns.
            if (Objects.requireNonNull(getDialog()).getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch(Exception exp) {
            TraceUtils.logException(exp);
        }
        // Runs even if the image or window setup failed, so back or an outside tap still closes
        // the dialog.
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        return view;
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
}
