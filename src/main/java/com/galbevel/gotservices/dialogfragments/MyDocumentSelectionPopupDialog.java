/*
 * Shows the user's saved documents as a three-column grid in a transparent popup that can be
 * cancelled, using the list that ServicesDao returns. Tapping a document's preview image closes
 * this popup and opens PreviewMyDocumentDialog with the same key and callback. The yes and no ids
 * close it and hand key, view and callback back through UploadCallback.openDialogForUpload with a
 * true or false flag. Build it with newInstance so those three fields are set before show; the
 * host must be a TAppFolio, which onAttach stores and every later step uses.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.MyDocumentsSelectionAdapter;
import com.galbevel.gotservices.callbacks.UploadCallback;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.MyDocument;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class MyDocumentSelectionPopupDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach and null until then; used as the context, the resource source and the
     * fragment manager for the preview dialog.
     */
    private TAppFolio appFolio = null;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * Key, anchor view and callback are set only through the newInstance setters and are passed on
     * unchanged to the next dialog or callback.
     */
    private String key;
    private UploadCallback callback;
    private View view;

    /**
     * Given to the adapter for each grid item; it delegates to onPreviewClicked.
     */
    View.OnClickListener itemClickListener=v -> onPreviewClicked(v);
    private void onPreviewClicked(View v){
        try {
            // Only clicks on the preview image act; its tag is cast to MyDocument, so a null tag
            // does nothing and a tag of another type throws, which the catch below logs.
            if(v.getId()==R.id.previewImg){
                MyDocument selectedDoc= (MyDocument) v.getTag();
                if(selectedDoc!=null){
                    // Dismissed before the preview is shown, so the two popups are never open
                    // together.
                    dismiss();
                    PreviewMyDocumentDialog myDocumentPreviewDialog=PreviewMyDocumentDialog.newInstance(selectedDoc, null, true,key,callback);
                    myDocumentPreviewDialog.show(appFolio.getSupportFragmentManager(),"myDocPreviewDocument");
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
    public static MyDocumentSelectionPopupDialog newInstance(String key, View view, UploadCallback callback) {
        MyDocumentSelectionPopupDialog fragment = new MyDocumentSelectionPopupDialog();
        fragment.setKey(key);
        fragment.setView(view);
        fragment.setCallback(callback);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // requireNonNull throws when no dialog exists; the catch logs it instead of crashing.
            Window window = Objects.requireNonNull(getDialog()).getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a TAppFolio.
        appFolio = (TAppFolio) context;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Both choices dismiss first and then call the same callback method; they differ
                // only in the final boolean, true here and false for noTV.
                case R.id.yesDiscardTV:
                    dismiss();
                    callback.openDialogForUpload(key, view, callback,true);
                    break;

                case R.id.noTV:
                    dismiss();
                    callback.openDialogForUpload(key, view, callback,false);
                    break;

                case R.id.closeIV:
                    dismiss();
                    break;
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get locale array
        String[] localeArray = appFolio.getResources().getStringArray(R.array.lang_locale);
        /********Set the locale to the app (Overriding the default locale of the App)******/
        Utils.setLocale(appFolio, localeArray[APIDao.getInstance(appFolio).getLocaleIndex()]);

        View root = inflater.inflate(R.layout.my_document_selection_popup, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // requestFeature has to run before the dialog gets its content, which is why it
            // happens here rather than after the view is returned.
            getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        recyclerView=root.findViewById(R.id.myDocumentsRecyclerView);
        emptyText=root.findViewById(R.id.emptyTV);

        //close popup
        ImageView closeIV =root.findViewById(R.id.closeIV);
        closeIV.setOnClickListener(this);

        setAdapterToRecyclerView();
        return root;
    }

    public void setAdapterToRecyclerView(){
        MyDocumentsSelectionAdapter adapter=new MyDocumentsSelectionAdapter(appFolio);
        adapter.setOnclickListener(itemClickListener);
        // GridLayoutManager extends LinearLayoutManager; 3 is the column count, and the vertical
        // orientation makes rows scroll downward.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(appFolio, 3);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The documents are read synchronously each time the view is built.
        ArrayList<MyDocument> documentsList= ServicesDao.getInstance(appFolio).getMyDocuments();
        adapter.setItems(documentsList);
        recyclerView.setAdapter(adapter);
        // The empty message shows for a null list as well as an empty one; the adapter gets the
        // list either way.
        if(documentsList!=null && !documentsList.isEmpty()){
            emptyText.setVisibility(View.GONE);
        }else {
            emptyText.setVisibility(View.VISIBLE);
        }

    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(View view) {
        this.view = view;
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
