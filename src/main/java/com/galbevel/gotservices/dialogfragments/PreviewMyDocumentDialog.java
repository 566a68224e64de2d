/*
 * Shows a saved document in a cancelable, untitled popup and lets the user open it, pick it or
 * delete it, depending on flags set before the dialog is shown. A static factory fills the fields
 * through the setters, onAttach stores the hosting activity, and onCreateView reapplies the saved
 * locale, inflates the layout and chooses which controls are visible from the document's file type
 * and the forSelection and forDelete flags. Clicks on the controls come back to onClick, which
 * either acts and leaves the dialog open or acts and then dismisses. Picking hands the file to the
 * UploadCallback under the stored key; deleting removes the record through ServicesDao and asks
 * the parent list to refresh.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.UploadCallback;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.MyDocument;
import com.galbevel.gotservices.fragment.MyDocuments;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PreviewMyDocumentDialog extends DialogFragment implements View.OnClickListener{
    /**
     * List fragment asked to refresh after a delete; it may be null, which onClick checks before
     * calling it.
     */
    private MyDocuments parent;
    private MyDocument document;
    /**
     * Set in onAttach; the cast means the host must be a TAppFolio, or attaching throws
     * ClassCastException.
     */
    private TAppFolio activity = null;
    /**
     * Delete confirmation row, kept as a field so the no button in onClick can hide it after
     * onCreateView has run.
     */
    private RelativeLayout actionLayout;
    private boolean forSelection;
    private boolean forDelete;
    /**
     * Passed back unchanged with the selected file so the receiver can tell which request the file
     * answers.
     */
    private String key;
    private UploadCallback callBack;

    /**
     * Leaves key, callBack and forDelete at their defaults of null, null and false; all values
     * here live in fields rather than the arguments Bundle, so they exist only on this instance.
     */
    public static PreviewMyDocumentDialog newInstance(MyDocument document, MyDocuments parent, boolean forSelection){
        PreviewMyDocumentDialog inst = new PreviewMyDocumentDialog();
        inst.setParent(parent);
        inst.setMyDocument(document);
        inst.setForSelection(forSelection);
        return inst;
    }

    /**
     * Selection factory: key and callBack are what the select button uses to report the chosen
     * file.
     */
    public static PreviewMyDocumentDialog newInstance(MyDocument document, MyDocuments parent, boolean forSelection, String key, UploadCallback callBack){
        PreviewMyDocumentDialog inst = new PreviewMyDocumentDialog();
        inst.setParent(parent);
        inst.setMyDocument(document);
        inst.setForSelection(forSelection);
        inst.setKey(key);
        inst.setCallBack(callBack);
        return inst;
    }

    /**
     * Delete factory: a true forDelete makes onCreateView show the confirmation row.
     */
    public static PreviewMyDocumentDialog newInstance(MyDocument document, MyDocuments parent, boolean forSelection, boolean forDelete){
        PreviewMyDocumentDialog inst = new PreviewMyDocumentDialog();
        inst.setParent(parent);
        inst.setMyDocument(document);
        inst.setForSelection(forSelection);
        inst.setForDelete(forDelete);
        return inst;
    }

    /**
     * Sets the window's animation style once the dialog exists; a null dialog or window throws
     * inside the try and is logged, skipping the animation.
     */
    @Override
    public void onActivityCreated(Bundle args) {
        try{
            super.onActivityCreated(args);
            ((Dialog) Objects.requireNonNull(getDialog())).getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch(Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }

    /**
     * Cases that return either leave the dialog open or have already dismissed it; cases that
     * break reach the single dismiss after the switch, and unknown ids return without dismissing.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()){
                case R.id.openPDFButton:
                    // Checked again at click time because the file may be gone since the view was
                    // built; the dialog stays open after the toast.
                    if(!Utils.isAvailablePath(document.getFilePath())) {
                        activity.showToast(activity, activity.getString(R.string.file_path_not_available));
                        return;
                    }
                    // Only reachable for documents whose type matched pdf, since onCreateView
                    // hides this button otherwise.
                    Utils.viewFile(document.getFilePath(), "application/pdf", activity);
                    return;
                // Close does nothing itself; break leads to the dismiss after the switch.
                case R.id.closeIV:
                    break;
                case R.id.selectButton:
                    // Dismissed before the path check, so an unavailable file closes the dialog
                    // and shows a toast without calling the callback.
                    dismiss();
                    if(!Utils.isAvailablePath(document.getFilePath())) {
                        activity.showToast(activity, activity.getString(R.string.file_path_not_available));
                        return;
                    }
                    File file = new File(document.getFilePath());
                    callBack.onSelectedFile(key, file, false);
                    return;
                case R.id.yesDiscardTV:
                    // Deletes by id through the ServicesDao singleton and refreshes the parent,
                    // then breaks to the shared dismiss.
                    ServicesDao dao = ServicesDao.getInstance(activity);
                    dao.deleteMyDocument(document.getId());
                    if(null != parent) {
                        parent.notifyMyDocsChanged();
                    }
                    break;
                case R.id.noTV:
                    // Hides the confirmation row, but the case still breaks to the dismiss below,
                    // so the dialog closes as well.
                    actionLayout.setVisibility(View.GONE);
                    break;
                default:
                    return;
            }
            dismiss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reapplies the chosen locale before inflating so the layout's strings resolve in that
        // language; this runs outside the try, so the stored index must be within the lang_locale
        // array.
        String[] lang_locale_codes = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, lang_locale_codes[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.popup_document_preview, container, false);
        try{
            // Window features must be requested before the dialog's content is set, which happens
            // after onCreateView returns; the transparent background lets the layout's own shape
            // show.
            if (((Dialog) Objects.requireNonNull(getDialog())).getWindow() != null) {
                ((Dialog) Objects.requireNonNull(getDialog())).getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                ((Dialog) Objects.requireNonNull(getDialog())).getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);

            TextView docName = (TextView)view.findViewById(R.id.docNameTV);
            ImageView closeImageView = (ImageView)view.findViewById(R.id.closeIV);
            TextView selectButton = (TextView)view.findViewById(R.id.selectButton);
            TextView openPDFButton = (TextView)view.findViewById(R.id.openPDFButton);
            ImageView imgView = (ImageView)view.findViewById(R.id.docPreviewIV);

            // Only warns: the view is still built, and for a non-PDF the decode below still
            // receives this path.
            if(!Utils.isAvailablePath(document.getFilePath())) {
                activity.showToast(activity, activity.getString(R.string.file_path_not_available));
            }
            // Case-insensitive, so "PDF" or "pdf" shows the open button and hides the image while
            // keeping its space; any other type, including null, is decoded as an image.
            if("pdf".equalsIgnoreCase(document.getFileType())) {
                imgView.setVisibility(View.INVISIBLE);
                openPDFButton.setVisibility(View.VISIBLE);
            } else {
                imgView.setVisibility(View.VISIBLE);
                openPDFButton.setVisibility(View.GONE);
                imgView.setAdjustViewBounds(true);
                imgView.setImageBitmap(Utils.decodeImageForDisplay(document.getFilePath()));
            }
            openPDFButton.setOnClickListener(this);
            closeImageView.setOnClickListener(this);
            docName.setText(document.getName());

            TextView yesDiscardTV = (TextView)view.findViewById(R.id.yesDiscardTV);
            TextView noTV = (TextView)view.findViewById(R.id.noTV);
            actionLayout = (RelativeLayout)view.findViewById(R.id.actionLayout);
            selectButton.setOnClickListener(this);
            yesDiscardTV.setOnClickListener(this);
            noTV.setOnClickListener(this);

            if(forSelection) {
                selectButton.setVisibility(View.VISIBLE);
            } else {
                selectButton.setVisibility(View.GONE);
            }

            // Hidden first and shown again only for the delete flow, so the row is visible exactly
            // when forDelete is true.
            actionLayout.setVisibility(View.GONE);
            if(forDelete) {
                actionLayout.setVisibility(View.VISIBLE);
            }

        } catch(Exception exp) {
            // A failure part-way leaves later views unwired, but the inflated view is still
            // returned.
            TraceUtils.logException(exp);
        }

        return view;
    }

    public void setCallBack(UploadCallback callBack) {
        this.callBack = callBack;
    }

    public void setForDelete(boolean forDelete) {
        this.forDelete = forDelete;
    }

    public void setForSelection(boolean forSelection) {
        this.forSelection = forSelection;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMyDocument(MyDocument document) {
        this.document = document;
    }

    public void setParent(MyDocuments parent) {
        this.parent = parent;
    }

    /**
     * Uses commitAllowingStateLoss instead of the base show, so showing after the host saved its
     * state does not throw IllegalStateException; such a transaction can be lost if that state is
     * restored.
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
