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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Confirmation popup shown before compressing an image; the Parent, file key and file are held in
 * plain fields, not in the arguments bundle, so they are null if the system recreates this
 * fragment, which then closes.
 */
public class CompressDetailsDialog extends DialogFragment {
    // Parent Param
    private Parent parent;

    private String title;
    private String body;
    private String fileKey;
    private File file;
    private int requiredSize;

    private TAppFolio activity = null;

    /**
     * <p>This method will dismiss the popup and continue with compressing the image.</p>
     */
    private void onContinueClick(View v) {
        try {
            dismiss();

            // Hands the stored file and the required size from the arguments back to the parent;
            // dismiss runs first, so the popup closes even if this call throws.
            parent.continueToCompressImage(activity, fileKey, file, requiredSize);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of onContinueClick

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * <p>This method will return an instance of CompressDetailsDialog.</p>
     */
    public static CompressDetailsDialog newInstance(Parent parent, String actualSize, int requiredSize, String fileKey, File file) {
        CompressDetailsDialog fragment = new CompressDetailsDialog();

        // Pass parameters
        Bundle bundle = new Bundle();
        bundle.putString("actualFileSize", actualSize);
        bundle.putInt("requiredSize", requiredSize);
        fragment.setArguments(bundle);

        fragment.setParent(parent);
        fragment.setFileKey(fileKey);
        fragment.setFile(file);

        return fragment;
    }// End of newInstance

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    /**
     * <p>Sets the dialog window animation once the activity has been created.</p>
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Set here rather than in onCreateView because the dialog window must already exist; a
            // missing window is only logged.
            Objects.requireNonNull(getDialog()).getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of onActivityCreated

    /**
     * <p>This method will be called once the fragment gets attached to its context. Here, we can initialize our variables.</p>
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The cast fails if the host is not a TAppFolio; every later method relies on this field
        // being set.
        activity = (TAppFolio) context;
    }// End of onAttach

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflating, so the layout's strings come out in the stored
        // language; getLocaleIndex must be a valid index into lang_locale.
        String[] languages = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languages[APIDao.getInstance(activity).getLocaleIndex()]);

        View view = inflater.inflate(R.layout.popup_compress_details, container, false);

        Dialog dialog = Objects.requireNonNull(getDialog());
        if (dialog.getWindow() != null) {
            // No title bar and a transparent window background
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        String actualFileSize = "";
        if (getArguments() != null) {
            // If the key is missing, getString returns null, which later breaks the message
            // replace, so newInstance must always supply actualSize.
            actualFileSize = getArguments().getString("actualFileSize");
            requiredSize = getArguments().getInt("requiredSize");
        }

        TextView confirmMessageTV = (TextView) view.findViewById(R.id.confirmMessageTV);
        TextView compressContinueImageTV = (TextView) view.findViewById(R.id.compressContinueImageTV);
        TextView compressCancelTV = (TextView) view.findViewById(R.id.compressCancelTV);

        // The file and key are also tagged on the Continue view so other code can read them from
        // the view.
        compressContinueImageTV.setTag(R.id.fileId, file);
        compressContinueImageTV.setTag(R.id.fileKeyId, fileKey);

        //Compress message text UI setup
        confirmMessageTV.setText(activity.getString(R.string.compress_message)
                .replaceAll("!ACTUAL_SIZE!", actualFileSize)
                .replaceAll("!REQUIRED_SIZE!", requiredSize + " KB"));

        // Set button click listener
        compressContinueImageTV.setOnClickListener(v -> onContinueClick(v));
        // Cancel only closes the popup; nothing is reported back to the parent.
        compressCancelTV.setOnClickListener(v -> onCancelClick(v));

        // Recreated by the system, the parent, key and file are gone and Continue could compress
        // nothing, so the popup closes.
        if (parent == null) {
            dismiss();
        }

        return view;
    }// End of onCreateView

    public void setBody(String body) {
        this.body = body;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setParent(Parent parent) {
        this.parent = parent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * <p>This method will add CompressDetailsDialog to fragment manager.</p>
     */
    @Override
    public void show(@NotNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // commitAllowingStateLoss lets the dialog be shown after the host has saved its state,
            // at the cost of the add being lost if that state is restored.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }// End of show
}
