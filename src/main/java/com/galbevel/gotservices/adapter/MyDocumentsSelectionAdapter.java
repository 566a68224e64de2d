/*
 * Shows documents for selection, each row with its name and a thumbnail loaded from a local file.
 * The constructor sets up the shared ImageLoader. onBindViewHolder turns each document's file path
 * into a decoded file URI and displays it with one of two option sets, which differ only in
 * placeholder: a PDF icon for type "pdf" and a photo icon otherwise. Only the preview image is
 * clickable; it is tagged with its MyDocument and routed to the listener given to
 * setOnclickListener. Items come from setItems, which does not notify.
 */
package com.galbevel.gotservices.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dto.MyDocument;
import com.galbevel.gotservices.utils.TraceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MyDocumentsSelectionAdapter extends RecyclerView.Adapter<MyDocumentsSelectionAdapter.ViewHolder> implements View.OnClickListener {

    private List<MyDocument> documents = new ArrayList<>();
    private View.OnClickListener clickListener;
    private ImageLoader imageLoader;
    /**
     * Used for non-PDF documents. The photo icon stands in while loading, for an empty URI and on
     * failure, and results are cached in memory and on disk as RGB_565.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_photo_my_doc) // resource or drawable
            .showImageForEmptyUri(R.drawable.ic_photo_my_doc) // resource or drawable
            .showImageOnFail(R.drawable.ic_photo_my_doc) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Uses the same settings with the PDF icon. When the loader cannot decode the file as a
     * bitmap, the failure image shows this icon.
     */
    private DisplayImageOptions pdfImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_pdf_my_doc) // resource or drawable
            .showImageForEmptyUri(R.drawable.ic_pdf_my_doc) // resource or drawable
            .showImageOnFail(R.drawable.ic_pdf_my_doc) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public MyDocumentsSelectionAdapter(TAppFolio activity) {
        this.imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so this default configuration is shared with
        // every other user of it.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
    }

    @Override
    public int getItemCount() {
        return documents == null ? 0 : documents.size();
    }

    public List<MyDocument> getItems() {
        return documents;
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_document_selection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, final int position) {
        try {
            MyDocument doc = documents.get(position);
            holder.previewImg.setTag(doc);
            holder.docNameTV.setText(doc.getName());

            // A null or empty path skips loading, so a recycled holder keeps whatever image it
            // showed before.
            if(!TextUtils.isEmpty(doc.getFilePath())) {
                String uri = Uri.decode((Uri.fromFile(new File(doc.getFilePath()))).toString());

                // Comparing from the literal means a null file type falls through to the photo
                // options, and "PDF" in any case matches.
                if ("pdf".equalsIgnoreCase(doc.getFileType())) {
                    imageLoader.displayImage(uri, holder.previewImg, pdfImageOptions);
                } else {
                    imageLoader.displayImage(uri, holder.previewImg, imageOptions);
                }
            }

            // The listener is read at bind time, so it must be set before binding or followed by a
            // rebind.
            holder.previewImg.setOnClickListener(clickListener);

        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView docNameTV;
        public ImageView previewImg;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            docNameTV = view.findViewById(R.id.docNameTV);
            previewImg = view.findViewById(R.id.previewImg);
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
