/*
 * Lists supporting documents in a cancelable dialog built from a JSON string passed under
 * "jsonObject" in the arguments. onCreateView reapplies the saved locale, inflates the frame and
 * wires the OK button to dismiss, then parses the JSON: a non-empty "title" replaces the heading
 * and each "documents" entry with a "docName" becomes a numbered row. A parse error is logged and
 * keeps the rows already added. show adds the fragment with commitAllowingStateLoss.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class SupportDocumentListDialog extends DialogFragment {
    private TAppFolio activity = null;

    /**
     * Public no-argument constructor lets the framework recreate the fragment; newInstance sets no
     * arguments, so the caller must call setArguments with "jsonObject" before showing or the list
     * stays empty.
     */
    public SupportDocumentListDialog() {
        
    }

    /**
     * The clicked view is ignored; any click on OK just dismisses.
     */
    private void dismissDialog(View view) {
        dismiss();
    }

    public static SupportDocumentListDialog newInstance() {
        return new SupportDocumentListDialog();
    }

    @Override
    public void onActivityCreated(Bundle args) {
        try{
            super.onActivityCreated(args);
            // The animation style is set only when the dialog has a window; a missing dialog
            // throws inside requireNonNull and is logged.
            if (((Dialog) Objects.requireNonNull(getDialog())).getWindow() != null) {
                ((Dialog) Objects.requireNonNull(getDialog())).getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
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
        Utils.setLocale(activity, lang_locale_codes[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.template_support_document_list, container, false);
        try{
            if (Objects.requireNonNull(getDialog()).getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);

            LinearLayout supportDocumentListLayout = view.findViewById(R.id.supportDocumentListLayout);

            Button okButton = (Button) view.findViewById(R.id.okButton);
            okButton.setOnClickListener(view1 -> dismissDialog(view1));

            if (getArguments() != null) {
                // Defaults to empty, so a missing key skips parsing entirely.
                String json = getArguments().getString("jsonObject", "");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // has() is true even for a blank title, so the emptiness check below keeps
                        // the layout's default heading in that case.
                        if (jsonObject.has("title")) {
                            TextView title_txt = (TextView) view.findViewById(R.id.title_txt);
                            String title = jsonObject.optString("title");
                            if (!TextUtils.isEmpty(title)) {
                                title_txt.setText(title);
                            }
                        }
                        if (jsonObject.has("documents")) {
                            JSONArray documentsArray = jsonObject.getJSONArray("documents");
                            // Numbers come from the array index, so a skipped entry still uses its
                            // number: entries A, one without docName, then C show "1. A" and "3.
                            // C".
                            for (int i = 0; i < documentsArray.length(); i++) {
                                JSONObject documentObj = documentsArray.getJSONObject(i);
                                // getJSONObject throws for a non-object entry; the catch below
                                // logs it and ends the loop, so later entries are not shown.
                                if (documentObj != null && documentObj.has("docName")) {
                                    // The container only supplies layout params because attach is
                                    // false; the row is added to the list layout explicitly below.
                                    View documentView = inflater.inflate(R.layout.item_doc_list, container, false);
                                    TextView numberTV = documentView.findViewById(R.id.numberTV);
                                    TextView docLabelTV = documentView.findViewById(R.id.docLabelvalue);
                                    // Locale.US keeps the digits Western whatever language the app
                                    // uses.
                                    numberTV.setText(String.format(Locale.US, "%d. ", i + 1));
                                    docLabelTV.setText(Utils.getString(documentObj, "docName"));
                                    supportDocumentListLayout.addView(documentView);
                                }
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                }
            }
        } catch (Exception exp) {
            TraceUtils.logException(exp);
        }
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
