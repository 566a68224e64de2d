/*
 * Asks whether a just-uploaded file should also be kept as a saved document. On Yes it copies the
 * file into the document folder and stores a MyDocument record for it through ServicesDao.
 * newInstance hands in the UploadFile, setDescription may replace the message, and onCreateView
 * wires both buttons to onClick, which does the work and then dismisses. The upload file lives
 * only in a field, so after the system recreates the fragment it is null and any click just closes
 * the popup. No records the answer by storing "false" under the file key.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.MyDocument;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/*** this class will show popup to take user confirmation*/
public class ConfirmDocumentSaveDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Optional message text; when null or empty the layout's own text stays.
     */
    private String description;
    private TAppFolio activity = null;
    /**
     * File offered for saving; set only through newInstance or setUploadFile and never restored
     * from saved state.
     */
    private UploadFile uploadFile;

    /**
     * This method will return an instance of ConfirmDocumentSaveDialog
     **/
    public static ConfirmDocumentSaveDialog newInstance(UploadFile uploadFile) {
        ConfirmDocumentSaveDialog fragment = new ConfirmDocumentSaveDialog();
        fragment.setUploadFile(uploadFile);
        return fragment;
    }

    // End of newInstance

    /**
     * Sets the dialog window animation once the activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The call to super sits inside the try, so a failure there or a missing dialog window is
        // logged and the animation is simply not set.
        try {
            super.onActivityCreated(savedInstanceState);
            Objects.requireNonNull(getDialog()).getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of onActivityCreated

    /***This method will be called once the fragment gets attached to its context.
     * Here, we can initialize our variables.
     **/
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The cast requires the hosting activity to be a TAppFolio; any other host throws
        // ClassCastException here.
        activity = (TAppFolio) context;
    }// End of onAttach

    @Override
    public void onClick(View view) {
        try {
            if (uploadFile == null) {
                // The file is not kept across recreation, so the popup just closes.
                dismiss();
                return;
            }
            // Only the Yes and No views are given this listener; any other id returns without
            // dismissing.
            switch (view.getId()) {
                case R.id.noTV:
                    // Stores the text "false" under the upload's file key through APIDao.
                    APIDao.getInstance(activity).storeString(uploadFile.getFileKey(), "false");
                    break;
                case R.id.yesDiscardTV:
                    // Saving is allowed only while fewer than 10 documents exist: with 9 stored
                    // the file is saved, with 10 the limit toast is shown instead and nothing is
                    // copied.
                    if (ServicesDao.getInstance(getActivity()).getMyDocumentsCount() < 10) {
                        int resourceID = uploadFile.getResourceId();
                        MyDocument myDocument = new MyDocument();
                        // Both 0 and -1 mean there is no label resource; in that case only the
                        // English name is filled, from the upload label, further down.
                        if (!(resourceID == 0 || resourceID == -1)) {
                            String[] languages = activity.getResources().getStringArray(R.array.lang_locale);
                            int selectedLang = APIDao.getInstance(activity).getLocaleIndex();
                            String lang = languages[selectedLang];
                            // Language index 0 keeps the shown label as the English name and looks
                            // up the same resource in the "te" locale for the other name; index 1
                            // does the reverse with "en". Other indices fill neither name here.
                            if (selectedLang == 0) {
                                myDocument.setName_e(uploadFile.getFileUploadLabel());
                                Resources res = Utils.getResourcesByLocale(activity, "te");
                                TraceUtils.logE("LOCALE","LOCALE: TE MYDOC: "+res.getString(resourceID));
                                myDocument.setName_t(res.getString(resourceID));
                                Utils.getResourcesByLocale(activity, lang);
                            } else if (selectedLang == 1) {
                                myDocument.setName_t(uploadFile.getFileUploadLabel());
                                Resources res = Utils.getResourcesByLocale(activity, "en");
                                TraceUtils.logE("LOCALE","LOCALE: EN MYDOC: "+res.getString(resourceID));
                                myDocument.setName_e(res.getString(resourceID));
                                Utils.getResourcesByLocale(activity, lang);
                            }
                        }

                        // The folder is created before the copy so the target path exists.
                        Utils.createDirectory(Utils.getMyDocFolderPath());

                        String saveMyDocumentPath;
                        // The extension comes from a case-insensitive ".pdf" match anywhere in the
                        // local path: a source ending "Scan.PDF" with key "k1" is saved as "<doc
                        // folder>/k1.pdf", and any other source becomes "k1.jpg".
                        if (uploadFile.getLocalMediaPath().toLowerCase().contains(".pdf")) {
                            saveMyDocumentPath = String.format("%s/%s.pdf", Utils.getMyDocFolderPath(), uploadFile.getFileKey());
                        } else {
                            saveMyDocumentPath = String.format("%s/%s.jpg", Utils.getMyDocFolderPath(), uploadFile.getFileKey());
                        }
                        Utils.copyFile(uploadFile.getLocalMediaPath(), saveMyDocumentPath);

                        TraceUtils.logE("LOCAL PATH","LOCAL PATH WHILE SAVE: "+uploadFile.getLocalMediaPath()+", \nMyDoc Path: "+saveMyDocumentPath);

                        myDocument.setFilePath(saveMyDocumentPath);
                        // The size is stored as a string built from whatever getFileSize returns.
                        myDocument.setFileSize("" + uploadFile.getFileSize());
                        myDocument.setMimeType(uploadFile.getMimeType());

                        if (resourceID == 0 || resourceID == -1) {
                            myDocument.setName_e(uploadFile.getFileUploadLabel());
                        }
                        myDocument.setFileType(uploadFile.getFileType());

                        // The key is lowercased both for the stored record and for the delete, so
                        // a document saved earlier by this code under the same key is removed and
                        // replaced rather than duplicated. With an empty key, no delete happens
                        // and the record has no doc key.
                        if (!TextUtils.isEmpty(uploadFile.getFileKey())) {
                            myDocument.setDocKey(uploadFile.getFileKey().toLowerCase());
                            ServicesDao.getInstance(getActivity()).deleteMyDocumentWithDocKey(uploadFile.getFileKey().toLowerCase());
                        }

                        ServicesDao.getInstance(getActivity()).save(myDocument);

                        // The toast goes out only after the save call returns; an exception
                        // anywhere above skips it and the dismiss, and is only logged.
                        activity.showToast(activity, activity.getString(R.string.saved_to_my_documents));
                    } else {
                        activity.showToast(activity, activity.getString(R.string.exceeded_saved_to_my_documents));
                    }
                    break;
                default:
                    return;
            }
            // Reached for both buttons, including when the limit was hit.
            dismiss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of onClick

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the user's stored language before inflating, so the popup's strings come in that
        // language.
        String[] languages = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languages[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.popup_document_save, container, false);

        Dialog dialog = Objects.requireNonNull(getDialog());
        if (dialog.getWindow() != null) {
            // No title bar and a transparent window background
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Tapping outside or pressing back closes the popup without calling onClick, so nothing is
        // stored or saved.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        TextView tv_confirm_msg = (TextView) view.findViewById(R.id.confirmMessageTV);
        if (!TextUtils.isEmpty(description))
            tv_confirm_msg.setText(description);
        TextView yesDiscardTV = (TextView) view.findViewById(R.id.yesDiscardTV);
        TextView noTV = (TextView) view.findViewById(R.id.noTV);

        // The fragment itself handles both buttons; onClick tells them apart by view id.
        yesDiscardTV.setOnClickListener(this);
        noTV.setOnClickListener(this);
        return view;
    }

    // End of onCreateView

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUploadFile(UploadFile uploadFile) {
        this.uploadFile = uploadFile;
    }

    /**
     * <p>This method will add ConfirmDocumentSaveDialog to fragment manager.</p>
     */
    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            // Adds the fragment with its own transaction instead of the default show.
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost that the add can be lost if that state is later restored. Any exception is
            // logged rather than thrown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of show
}
