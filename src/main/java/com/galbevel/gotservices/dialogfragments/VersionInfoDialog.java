/*
 * Shows the app's version name and a "powered by" link in a cancelable, untitled dialog that the
 * OK button closes. onCreateView formats the version line and calls openGalbeVel to fill the link
 * text. openGalbeVel builds HTML, keeps its links clickable but draws them without underlines.
 * show adds the fragment with a state-loss-tolerant commit and ignores any exception.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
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
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class VersionInfoDialog extends DialogFragment
{

    /**
     * Set in onAttach and used for strings, resources and locale data, so the view can only be
     * built after attach.
     */
    private AppCompatActivity activity = null;

    private void handleOkClick(View view) {
        dismiss();
    }

    public static VersionInfoDialog newInstance() {
        VersionInfoDialog versionInfoDialog = new VersionInfoDialog();
        return versionInfoDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String[] lang_locale_date = activity.getResources().getStringArray(R.array.lang_locale);
        // The stored locale index picks an entry of lang_locale, applied before inflation so the
        // layout's strings use that language.
        Utils.setLocale(activity, lang_locale_date[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.template_version_info, container, false);

        // Fails fast when no dialog exists. The title feature must be requested before the
        // window's content is set.
        Objects.requireNonNull(getDialog());
        if (getDialog().getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        TextView versionTV = (TextView) view.findViewById(R.id.versionInfoTV);
        // If version_txt is "Version" and the version name is "2.1", the text reads "Version:
        // 2.1".
        versionTV.setText(String.format("%s: %s", activity.getString(R.string.version_txt), Utils.applicationVName(activity)));
        TextView okButton = (TextView) view.findViewById(R.id.okButton);
        CustomTextView customTextView=(CustomTextView)view.findViewById(R.id.poweredByText);
        openGalbeVel(customTextView);
        okButton.setOnClickListener(v -> handleOkClick(v));

        return view;
    }
    /**
     * The text is the powered_by_new_text string, a space, then the ta string as a green anchor.
     * Before API 24 the single-argument Html.fromHtml is used, because the overload taking a mode
     * flag does not exist there.
     */
    public void openGalbeVel(TextView textView) {
        Spannable spannable;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            spannable=new SpannableString(Html.fromHtml(activity.getString(R.string.powered_by_new_text) + " <font color='#39832E'><a href=" +
                    "https://poweredby.example/" + ">" + activity.getString(R.string.ta) +
                    "</a></font>"));
        } else {

            spannable=new SpannableString(Html.fromHtml(activity.getString(R.string.powered_by_new_text) + " <font color='#39832E'><a href=" +
                    "https://poweredby.example/" + ">" + activity.getString(R.string.ta) +
                    "</a></font>", Html.FROM_HTML_MODE_LEGACY));

        }
        try {
            // Each URLSpan is kept so the link stays clickable. An UnderlineSpan whose
            // updateDrawState clears underlining is laid over the same range. Any exception leaves
            // the text as parsed, and it is still shown.
            URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

            // Hides the underline of each link
            for (URLSpan span : spans) {
                int spanStart = spannable.getSpanStart(span);
                int spanEnd = spannable.getSpanEnd(span);
                spannable.setSpan(new UnderlineSpan() {

                    @Override
                    public void updateDrawState(@NotNull TextPaint tp) {
                        tp.setUnderlineText(false);
                    }

                }, spanStart, spanEnd, 0);
            }
        }
        catch (Exception e){

        }


        textView.setText(spannable);
        // Without LinkMovementMethod, taps on the URLSpan would not open the link.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }
    @Override
    public void show(@NotNull FragmentManager manager, String tag) {

        try {
            // Adds by tag with commitAllowingStateLoss. Exceptions are swallowed silently, so a
            // failed show leaves no trace.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }

    }


}
