/*
 * Shows a dialog listing document names taken from a JSON string passed in the arguments under
 * "jsonObject", with an OK button that closes it. onCreateView applies the saved locale, styles
 * the window, then inflates one numbered row per entry of the "documents" array into
 * documentListLayout. The host must be a TAppFolio, captured in onAttach.
 */
package com.galbevel.gotservices.dialogfragments;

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

public class DocumentListDialog extends DialogFragment {

    private TAppFolio activity = null;

    private void onOkClicked(View view) {
        dismiss();
    }

    public static DocumentListDialog newInstance() {
        return new DocumentListDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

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

        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Applies the stored locale before inflating so the strings match the chosen language; the
        // index must fall within the lang_locale array.
        String[] langArray = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langArray[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.template_document_list, container, false);

        // Any failure while styling, binding or parsing is logged, and the inflated view is still
        // returned, possibly with no rows.
        try {
            Objects.requireNonNull(getDialog());
            if (getDialog().getWindow() != null) {
                Objects.requireNonNull(getDialog().getWindow());
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);

            //Find all the elements of layout interface.
            LinearLayout parentLayout = view.findViewById(R.id.documentListLayout);
            Button okButton = view.findViewById(R.id.okButton);

            okButton.setOnClickListener(view1 -> onOkClicked(view1));

            // Missing arguments, a missing key or an empty string all leave the list empty.
            if (getArguments() != null) {
                String jsonString = getArguments().getString("jsonObject", "");
                if (!TextUtils.isEmpty(jsonString)) {

                    // A parse error stops adding rows at that point, for example when
                    // getJSONObject meets an entry that is not an object; rows already added stay.
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        if(jsonObject.has("documents")) {
                            JSONArray documentArray = jsonObject.getJSONArray("documents");

                            // Numbering uses the array index, not a count of the rows shown, so
                            // entries without docName leave gaps: for [{docName:"A"}, {},
                            // {docName:"B"}] the rows read "1. A" and "3. B".
                            for (int i = 0; i < documentArray.length(); i++) {
                                JSONObject document = documentArray.getJSONObject(i);
                                if(document != null && document.has("docName")) {
                                    // Each row is inflated with attachToRoot false and then added
                                    // to parentLayout explicitly.
                                    View documentView = inflater.inflate(R.layout.item_doc_list, container, false);
                                    TextView numberTV = documentView.findViewById(R.id.numberTV);
                                    TextView labelValueTV = documentView.findViewById(R.id.docLabelvalue);

                                    // Locale.US keeps the digits ASCII whatever locale was applied
                                    // above.
                                    numberTV.setText(String.format(Locale.US, "%d. ", i + 1));
                                    labelValueTV.setText(Utils.getString(document, "docName"));
                                    parentLayout.addView(documentView);
                                }
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return view;
    }

    /**
     * Adds the fragment with commitAllowingStateLoss so it can be shown after the host has saved
     * state; exceptions are logged and the dialog is not shown.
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
    }
}
