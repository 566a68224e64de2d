/*
 * A two-button message dialog. newInstance puts the title, messages and button labels into the
 * arguments Bundle and keeps the cancelable flag in a field. onCreateView replaces the layout's
 * default text only with non-empty strings and hides the first message line when it is empty. OK
 * and Cancel both dismiss before calling the IOkCancelCallback given through setCallback, so set
 * it before either button can be clicked. A custom Dialog ignores the back button whatever the
 * flag says.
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
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class OkCancelMessageDialog extends DialogFragment{

    /**
     * Set in onAttach; used as the Dialog context and to set the locale.
     */
    private AppCompatActivity activity=null;
    private IOkCancelCallback callback;
    /**
     * Defaults to true; newInstance always overwrites it. It is kept outside the arguments Bundle.
     */
    private boolean cancelable =true;

    /**
     * Wrapped in try, so a failure in the callback, including a null callback, is logged rather
     * than thrown.
     */
    private void onOkButtonClick(View v){
        try {
            dismiss();
            callback.onOkClicked();
        }catch (Exception e){
            TraceUtils.logException(e);
        }
    }

    /**
     * Dismisses first and then notifies the callback; this one has no try, so a callback failure
     * propagates to the caller.
     */
    private void onCancelButtonClick(View v){
        dismiss();
        callback.onCancelClicked();
    }

    /**
     * Each text is stored under a fixed key; onCreateView reads the same keys.
     */
    public static OkCancelMessageDialog newInstance(String title,String message1,String message2,String okTxt,String cancelTxt,boolean isCancelable){
        OkCancelMessageDialog fragment=new OkCancelMessageDialog();
        Bundle b=new Bundle();
        b.putString("title",title);
        b.putString("msg1",message1);
        b.putString("msg2",message2);
        b.putString("okBtnTxt",okTxt);
        b.putString("cancelBtnTxt",cancelTxt);
        fragment.setArguments(b);
        fragment.setCancelableFlag(isCancelable);
        return fragment;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            Window window = Objects.requireNonNull(getDialog()).getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation;
        }catch (Exception e){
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
        // getTheme keeps the DialogFragment's style. The empty onBackPressed means back never
        // closes the dialog, even when cancelable is true; only touching outside follows the flag.
        return new Dialog(activity, getTheme()){
            @Override
            public void onBackPressed() {
                //do nothing
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get locale array
        String[] localeArray = activity.getResources().getStringArray(R.array.lang_locale);
        /********Set the locale to the app (Overriding the default locale of the App)******/
        Utils.setLocale(activity, localeArray[APIDao.getInstance(activity).getLocaleIndex()]);

        View root = inflater.inflate(R.layout.template_mesage_info_detail_ok_cancel, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The one flag drives both touch-outside and cancel behaviour, so they are always either
        // both on or both off.
        if(cancelable){
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }else {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }

        TextView titleTV=root.findViewById(R.id.titleTV);
        // msg1 goes to the applicationNumTV view, msg2 to messageInfoTV and msg3 to
        // messageStatusTV.
        TextView messageTV1=root.findViewById(R.id.applicationNumTV);
        TextView msgTV2=root.findViewById(R.id.messageInfoTV);
        TextView messageTV3=root.findViewById(R.id.messageStatusTV);
        TextView okTV=root.findViewById(R.id.okButton);
        TextView cancelTV=root.findViewById(R.id.cancelButton);

        if(null!=getArguments()){
            // msg1 is the only text whose view is hidden when empty. Every other empty or missing
            // string leaves the layout's default text in place.
            if(!TextUtils.isEmpty(getArguments().getString("msg1"))){
                messageTV1.setVisibility(View.VISIBLE);
                messageTV1.setText(getArguments().getString("msg1"));
            }else {
                messageTV1.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(getArguments().getString("msg2"))){
                msgTV2.setText(getArguments().getString("msg2"));
            }

            if(!TextUtils.isEmpty(getArguments().getString("title"))){
                titleTV.setText(getArguments().getString("title"));
            }

            if(!TextUtils.isEmpty(getArguments().getString("okBtnTxt"))){
                okTV.setText(getArguments().getString("okBtnTxt"));
            }

            if(!TextUtils.isEmpty(getArguments().getString("cancelBtnTxt"))){
                cancelTV.setText(getArguments().getString("cancelBtnTxt"));
            }

            // The view is shown only when a non-empty msg3 is present; otherwise its layout
            // visibility is left unchanged.
            if(!TextUtils.isEmpty(getArguments().getString("msg3"))){
                messageTV3.setVisibility(View.VISIBLE);
                messageTV3.setText(getArguments().getString("msg3"));
            }
        }

        // Listeners are attached whatever the arguments were, so both buttons always dismiss and
        // call back.
        okTV.setOnClickListener(v -> onOkButtonClick(v));
        cancelTV.setOnClickListener(v -> onCancelButtonClick(v));
        return root;
    }

    public void setCallback(IOkCancelCallback callback) {
        this.callback = callback;
    }

    public void setCancelableFlag(boolean cancelable) {
        this.cancelable = cancelable;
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
