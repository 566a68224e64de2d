/*
 * Lists stored documents by name, each row having a preview icon and a delete icon, and leaves all
 * click handling to an outside listener. Callers supply the rows through setItems and the handler
 * through setOnclickListener. Both icons carry their MyDocument as a tag, so the handler can tell
 * the row from the tag and the action from the view. Neither setter notifies the RecyclerView.
 */
package com.galbevel.gotservices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.dto.MyDocument;
import com.galbevel.gotservices.utils.TraceUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MyDocumentsAdapter extends RecyclerView.Adapter<MyDocumentsAdapter.ViewHolder> implements View.OnClickListener {

    private List<MyDocument> documents = new ArrayList<>();
    private View.OnClickListener clickListener;

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, since setItems stores whatever it is given.
        return documents == null ? 0 : documents.size();
    }

    public List<MyDocument> getItems() {
        // Returns the held list itself, not a copy, so changes made through it change what the
        // rows show after the next notify.
        return documents;
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_document, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, final int position) {
        // Binding errors are logged instead of crashing the list, which may leave the row partly
        // bound.
        try {
            MyDocument doc = documents.get(position);
            holder.previewImg.setTag(doc);
            holder.deleteImg.setTag(doc);
            holder.docNameTV.setText(doc.getName());
            // The listener is read at bind time, so setOnclickListener must run before rows are
            // bound or be followed by a rebind. A null listener leaves both icons without a click
            // handler.
            holder.previewImg.setOnClickListener(clickListener);
            holder.deleteImg.setOnClickListener(clickListener);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView docNameTV;
        public ImageView previewImg;
        public ImageView deleteImg;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            docNameTV = view.findViewById(R.id.docNameTV);
            previewImg = view.findViewById(R.id.previewImg);
            deleteImg = view.findViewById(R.id.deleteImg);
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }

    public void setItems(List<MyDocument> docsList) {
        this.documents = docsList;
    }

    public void setOnclickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
    }
}
