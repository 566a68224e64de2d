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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * <p>This class will show popup to take user confirmation</p>
 */
public class ConfirmDetailsDialog extends DialogFragment {
    // Parent Param
    private Parent parent;

    private String positiveButtonTag;
    private String title;
    private String body;
    private String buttonPositive;
    private String buttonNegative;

    private Object tagObject;

    private TAppFolio activity = null;

    /**
     * <p>This method will dismiss current popup.</p>
     */
    private void onDismissClick(View v) {
        dismiss();
    }// End of onDismissClick

    /**
     * <p>This method will return an instance of ConfirmDetailsDialog.</p>
     */
    public static ConfirmDetailsDialog newInstance() {
        ConfirmDetailsDialog fragment = new ConfirmDetailsDialog();
        return fragment;
    }// End of newInstance

    public String getBody() {
        return body;
    }

    public String getPositiveButtonTag() {
        return positiveButtonTag;
    }

    public Object getTagObject() {
        return tagObject;
    }

    public String getTitle() {
        return title;
    }

    /**
     * <p>This method will be called once the fragment gets attached to its context. Here, we can initialize our variables.</p>
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }// End of onAttach

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] languages = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languages[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.popup_confirm_details, container, false);

        Dialog dialog = Objects.requireNonNull(getDialog());
        if (dialog.getWindow() != null) {
            // No title bar and a transparent window background
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        TextView tv_confirm_title = (TextView) view.findViewById(R.id.confirmTitle);
        TextView tv_confirm_msg = (TextView) view.findViewById(R.id.confirmMessageTV);
        TextView cancel = (TextView) view.findViewById(R.id.continueSubmitTV);
        TextView approve = (TextView) view.findViewById(R.id.verifyTV);

        // Title, body and button labels are only applied when a positive tag is set; otherwise the
        // layout's defaults stay in place.
        if (!TextUtils.isEmpty(positiveButtonTag)) {
            cancel.setTag(positiveButtonTag);
            tv_confirm_title.setText(title);
            tv_confirm_msg.setText(body);
            approve.setText(buttonNegative);
            cancel.setText(buttonPositive);
        }

        // The positive button always forwards to the parent, which tells the action apart by the
        // view tag set above; a null parent leaves the button inert.
        cancel.setOnClickListener(parent);
        // Only when the tag equals the "validity" string (case ignored) does the second button
        // also go to the parent; in every other case it just dismisses.
        approve.setOnClickListener(!TextUtils.isEmpty(positiveButtonTag) && positiveButtonTag.equalsIgnoreCase(activity.getString(R.string.validity)) ? parent : v -> onDismissClick(v));
        return view;
    }// End of onCreateView

    /**
     * <p>Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before any saved state has been restored in to the view. This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created.</p>
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Animation is set after the view exists so getDialog's window is available; a null
            // window is only logged.
            Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of onViewCreated

    public void setBody(String body) {
        this.body = body;
    }

    public void setButtonNegative(String buttonNegative) {
        this.buttonNegative = buttonNegative;
    }

    public void setButtonPositive(String buttonPositive) {
        this.buttonPositive = buttonPositive;
    }

    public void setParent(Parent parent) {
        this.parent = parent;
    }

    public void setPositiveButtonTag(String positiveButtonTag) {
        this.positiveButtonTag = positiveButtonTag;
    }

    public void setTagObject(Object tagObject) {
        this.tagObject = tagObject;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * <p>This method will add ConfirmDetailsDialog to fragment manager.</p>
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
    }// End of show
}
