/*
 * Hosts the document-upload screen inside a cancelable, untitled dialog with a transparent
 * background. newInstance stores three strings under "msg1", "msg2" and "msg3". onViewCreated
 * reads them back, skipping empty ones, and passes them to an UploadDocumentDialog that it places
 * in R.id.fragment_container through the child fragment manager. A DialogViewModel scoped to the
 * host activity lets other code close this dialog: when its dismiss flag turns true, the dialog
 * dismisses itself and resets the flag.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadBaseDialog extends DialogFragment {

    /**
     * Set in onAttach. onCreateView reads resources and preferences through it, so it is only
     * usable after attach.
     */
    private TAppFolio activity = null;

    /**
     * Each of these stays null when its argument is missing or empty, and is then forwarded as
     * null.
     */
    private String firstMessage;
    private String docsJson;
    private String thirdMessage;
    private DialogViewModel viewModel;

    public UploadBaseDialog() {
    }

    /**
     * The keys must match those read in onViewCreated. msg2 is expected to be a JSON array of
     * objects with docId, docName and mandatory fields.
     */
    public static UploadBaseDialog newInstance(String message1, String message2, String message3) {
        UploadBaseDialog uploadBaseDialog = new UploadBaseDialog();
        Bundle args = new Bundle();
        args.putString("msg1", message1);
        args.putString("msg2", message2);
        args.putString("msg3", message3);
        uploadBaseDialog.setArguments(args);
        return uploadBaseDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host activity is not a TAppFolio.
        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The stored locale index selects an entry of the lang_locale array. It is applied before
        // inflation so the layout's strings come out in the chosen language.
        String[] lang_locale_date = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, lang_locale_date[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.fragment_upload_base_dialog, container, false);


        // getDialog returns null when the fragment is not shown as a dialog, and this fails fast
        // in that case.
        Objects.requireNonNull(getDialog());
        if (getDialog().getWindow() != null) {
            // A window feature only takes effect if requested before the window's content is set,
            // which is why it happens here, during view creation.
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        // Scoping to requireActivity shares one ViewModel instance with the activity's other
        // fragments. Observing with the view lifecycle owner drops the observer when this view is
        // destroyed.
        viewModel = new ViewModelProvider(requireActivity()).get(DialogViewModel.class);
        viewModel.getDismissDialog().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isClicked) {
                if (isClicked) {
                    dismiss();
                    // LiveData hands its latest value to new observers, so leaving it true would
                    // make the next dialog that observes it dismiss itself at once.
                    viewModel.resetDismissDialog();
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString("msg1"))) {
                firstMessage = getArguments().getString("msg1");
            }
            if (!TextUtils.isEmpty(getArguments().getString("msg2"))) {
                docsJson = getArguments().getString("msg2");
                // The parse leaves docsJson untouched, so the raw string is forwarded below even
                // when it is malformed.
                try {
                    // Reads every document entry; a missing key ends up in the catch below
                    JSONArray jArray = new JSONArray(docsJson);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        String docId = jObject.getString("docId");
                        String docName = jObject.getString("docName");
                        String mandatory = jObject.getString("mandatory");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(getArguments().getString("msg3"))) {
                thirdMessage = getArguments().getString("msg3");
            }
        }

        // Order matters: UploadDocumentDialog treats its msg1 as the application number and its
        // msg3 as the service name.
        UploadDocumentDialog updocDialog = UploadDocumentDialog.newInstance(firstMessage, docsJson, thirdMessage);
        // replace removes whatever fragment already sits in the container rather than stacking a
        // second copy.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, updocDialog).commit();
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {

        try {
            FragmentTransaction ft = manager.beginTransaction();
            // commitAllowingStateLoss lets the dialog be shown even after the host saved its
            // state. The transaction may then be lost on restore, and any exception is only
            // logged, leaving nothing shown.
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
