/*
 * Each instance holds the views of one document row, captured when the row is built. On a click it
 * passes them, together with the clicked view, to the static Parent.forwardDocTypeSearch, so the
 * chosen type updates only that row's spinner, label, upload icon, file name and progress views.
 */
package com.galbevel.gotservices.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The click on a document row's type label (Parent.populateUploadLayoutForPoliceNoc): opens the
 * searchable list of document types for that row, through Parent.forwardDocTypeSearch.
 */
class DocTypeClickListener implements View.OnClickListener {
    private final Parent fragment;
    /**
     * The key identifies which document row this listener belongs to and is passed through
     * unchanged.
     */
    private final String key;
    private final Spinner spinner;
    private final TextView labelTV;
    private final ImageView uploadIV;
    private final LinearLayout uploadLayout;
    private final TextView fileNameTV;
    private final RelativeLayout progressLayout;

    DocTypeClickListener(Parent fragment, String key, Spinner spinner, TextView labelTV, ImageView uploadIV,
                         LinearLayout uploadLayout, TextView fileNameTV, RelativeLayout progressLayout) {
        this.fragment = fragment;
        this.key = key;
        this.spinner = spinner;
        this.labelTV = labelTV;
        this.uploadIV = uploadIV;
        this.uploadLayout = uploadLayout;
        this.fileNameTV = fileNameTV;
        this.progressLayout = progressLayout;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed last, after the stored row views.
        Parent.forwardDocTypeSearch(fragment, key, spinner, labelTV, uploadIV, uploadLayout, fileNameTV, progressLayout, view);
    }
}
