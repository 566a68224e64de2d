/*
 * Lists the user's documents held by ServicesDao in a vertical RecyclerView, with an empty-state
 * text shown when there are none. Row buttons carry their MyDocument as the view tag and open
 * PreviewMyDocumentDialog for preview or, with an extra flag, from the delete button, passing this
 * fragment to the dialog. notifyMyDocsChanged reloads the list from ServicesDao into the same
 * adapter. The root view is built once and reused on later onCreateView calls, and a floating
 * button scrolls back to the top.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.MyDocumentsAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dialogfragments.PreviewMyDocumentDialog;
import com.galbevel.gotservices.dto.MyDocument;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Used for showing user documents
 */
public class MyDocuments extends Parent {
    private TAppFolio activity;
    private OnFragmentInteractionListener mListener;
    /**
     * Cached root view; once set, onCreateView returns it without inflating again.
     */
    private View rootView;
    private FloatingActionButton goTopButton;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MyDocumentsAdapter adapter;
    private TextView emptyView;
    /**
     * Refers to this fragment from inside the anonymous listener below, where this would mean the
     * listener.
     */
    private MyDocuments self;

    /**
     * Shared by all rows through the adapter. A row whose tag holds no document is ignored; both
     * dialogs use the fragment tag "previewDocument".
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                PreviewMyDocumentDialog previewMyDocumentDialog;
                int id = v.getId();
                if (id == R.id.previewImg) {
                    MyDocument document = (MyDocument) v.getTag();
                    if(document == null)
                        return;
                    previewMyDocumentDialog = PreviewMyDocumentDialog.newInstance(document, self, false);
                    previewMyDocumentDialog.show(activity.getSupportFragmentManager(), "previewDocument");
                } else if (id == R.id.deleteImg) {
                    MyDocument document = (MyDocument) v.getTag();
                    if(document == null)
                        return;
                    // The delete button opens the same dialog, with an extra true argument.
                    previewMyDocumentDialog = PreviewMyDocumentDialog.newInstance(document, self, false, true);
                    previewMyDocumentDialog.show(activity.getSupportFragmentManager(), "previewDocument");
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Reloads the list into the existing adapter; adapter and emptyView exist only after
     * onCreateView has run. A null or empty list shows the empty text.
     */
    public void notifyMyDocsChanged(){
        ArrayList<MyDocument> myDocuments = ServicesDao.getInstance(activity).getMyDocuments();
        adapter.setItems(myDocuments);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(myDocuments==null||myDocuments.isEmpty()?View.VISIBLE:View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // Announces the documents title to the host and logs the screen view for analytics.
        mListener.onFragmentInteraction(activity.getString(R.string.nav_my_documents), null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, activity.getString(R.string.nav_my_documents));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // The button hides itself and the list scrolls smoothly to position 0; a null layout
            // manager skips the scroll.
            if (id == R.id.goTopIV) {
                goTopButton.hide();
                if (layoutManager != null) {
                    layoutManager.smoothScrollToPosition(recyclerView, (RecyclerView.State) null, 0);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is reapplied on every call, even when the cached view is returned.
        String[] lang = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, lang[APIDao.getInstance(activity).getLocaleIndex()]);
        if (rootView != null) {
            return rootView;
        } else {
            self = this;
            setHasOptionsMenu(true);
            rootView = inflater.inflate(R.layout.fragment_my_documents, container, false);
            recyclerView = rootView.findViewById(R.id.myDocumentsRecyclerView);
            emptyView = rootView.findViewById(R.id.emptyTV);
            goTopButton = rootView.findViewById(R.id.goTopIV);
            goTopButton.setOnClickListener(this);
            setAdapterToRecyclerView();
            return rootView;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again the title is reported again, since onActivityCreated reports it only
        // once.
        if (!hidden) {
            mListener.onFragmentInteraction(activity.getString(R.string.nav_my_documents), null, false);
        }
    }

    /**
     * Creates a new adapter and vertical layout manager, loads the current documents and shows the
     * empty text when the list is null or empty; onCreateView calls it when the root view is first
     * built.
     */
    public void setAdapterToRecyclerView() {
        adapter = new MyDocumentsAdapter();
        adapter.setOnclickListener(clickListener);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<MyDocument> myDocuments = ServicesDao.getInstance(activity).getMyDocuments();
        adapter.setItems(myDocuments);
        recyclerView.setAdapter(adapter);
        emptyView.setVisibility(myDocuments==null||myDocuments.isEmpty()?View.VISIBLE:View.GONE);
    }
}
