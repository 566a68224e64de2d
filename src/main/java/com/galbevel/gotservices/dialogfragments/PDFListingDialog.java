/*
 * Lets the user pick one PDF for upload and hands it to an UploadCallback along with the upload
 * key. On Android 11 (API 30) and newer, onCreateView launches the system document picker, and
 * onActivityResult copies the chosen document to a File. On older versions, initViews starts a
 * thread that walks external storage for .pdf files and posts the list back to the main thread,
 * where each name becomes a clickable row. Both paths reject files over 3 MB with a toast, and
 * otherwise call onSelectedFile and dismiss. The host must set the callback and upload key before
 * a file is chosen, and the host activity must be a TAppFolio.
 */
package com.galbevel.gotservices.dialogfragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.UploadCallback;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PDFListingDialog extends DialogFragment {
    /**
     * Set in onAttach; used for toasts, string lookups and inflating rows.
     */
    private TAppFolio activity;
    /**
     * Passed back unchanged with the chosen file so the caller can tell which upload slot it was
     * for.
     */
    private String uploadKey;
    private TextView emptyText;
    UploadFile uploadFile;

    private LinearLayout pleaseWaitLayout;

    private UploadCallback callback;

    /**
     * The row's tag holds its index into pdfFileList as a string, set in populateFileList, so tag
     * "2" selects the third file.
     */
    private void onFileClicked(ArrayList pdfFileList, View view) {
        try {
            File pdfFile = (File) pdfFileList.get(Integer.parseInt(view.getTag().toString()));
            // A file that has vanished since the scan is ignored silently, and the dialog stays
            // open.
            if (pdfFile.exists()) {
                // 3145728 is 3 × 1024 × 1024 bytes; a file of exactly that size is still accepted.
                if (pdfFile.length() > 3145728) {
                    activity.showToast(activity, activity.getString(R.string.all_file_size_must_under_3_mb));
                } else {
                    callback.onSelectedFile(uploadKey, pdfFile);
                    dismiss();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    /**
     * Runs on the main thread via the handler in loadPdfFiles, because it touches views.
     */
    private void populateFileList(View view, ArrayList pdfFileList) {
        try {
            LinearLayout listContainer = view.findViewById(R.id.ll_pdflisting);
            ProgressBar progressBar = view.findViewById(R.id.pdfProgressBar);
            // On an empty list only the progress bar is hidden and the empty message is set.
            if (pdfFileList.isEmpty()) {
                emptyText.setText(activity.getString(R.string.no_pdf_files_available));
                progressBar.setVisibility(View.GONE);
            } else {
                pleaseWaitLayout.setVisibility(View.GONE);
                // Each file adds two children, a row and a 1-pixel black divider, so two files
                // give four children in listContainer.
                for (int i = 0; i < pdfFileList.size(); i++) {
                    View v = View.inflate(activity, R.layout.item_file_selector, null);
                    v.setTag(i + "");
                    TextView txtView = v.findViewById(R.id.text1);
                    txtView.setText(((File) pdfFileList.get(i)).getName());
                    // The listener is handed the clicked row, whose tag carries the index.
                    v.setOnClickListener(view1 -> onFileClicked(pdfFileList, view1));

                    View lineView = new View(activity);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    lineView.setLayoutParams(layoutParams);
                    lineView.setBackgroundColor(ContextCompat.getColor(activity, R.color.black));

                    listContainer.addView(v);
                    listContainer.addView(lineView);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Called on a background thread from initViews; the recursive scan of all external storage can
     * be slow, so it stays off the main thread.
     */
    private void loadPdfFiles(View view) {
        ArrayList<File> pdfList = new ArrayList<>();
        walkdir(Environment.getExternalStorageDirectory(), pdfList); //store the file list in pdfList
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> populateFileList(view, pdfList));
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("application/pdf");
        startActivityForResult(intent, 1001);
    }

    public static PDFListingDialog newInstance() {
        PDFListingDialog fragment = new PDFListingDialog();
        return fragment;
    }
    /**
     * Starts the scan without waiting; rows appear later when populateFileList runs.
     */
    private void initViews(View view){
        pleaseWaitLayout = view.findViewById(R.id.pleaseWaitLayout);
        emptyText = view.findViewById(R.id.tv_npdf);
        new Thread(() -> loadPdfFiles(view)).start();
    }
    /**
     * Returns defaultString when the key is absent or maps to null; extras must not be null.
     */
    public String getString(String key, String defaultString, Bundle extras) {
        String result;
        result = extras.getString(key);
        return result != null ? result : defaultString;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Objects.requireNonNull(getDialog()).getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code passed in openFilePicker; cancelled picks do nothing.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The picker returns a content Uri rather than a path, so the document is
                    // first turned into a File that can be size-checked and handed to the
                    // callback.
                    File file = Utils.createFileFromUri(activity, uri);
                    String pdfPath = file != null ? file.getAbsolutePath() : null;
                    if (pdfPath != null) {
                        File pdfFile = new File(pdfPath);
                        if (pdfFile.exists()) {
                            if (pdfFile.length() > 3145728) {
                                activity.showToast(activity, activity.getString(R.string.all_file_size_must_under_3_mb));
                            } else {
                                callback.onSelectedFile(uploadKey, pdfFile);
                                dismiss();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a TAppFolio.
        activity = (TAppFolio) context;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_pdflisting, container, false);
        // On API 30 and above the storage scan is skipped, and the returned layout is never filled
        // with rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            openFilePicker();
        } else {
            initViews(view);
        }
        return view;
    }

    public void setCallBack(UploadCallback callback) {
        this.callback = callback;
    }

    public void setUploadFile(UploadFile uploadFile) {
        this.uploadFile = uploadFile;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    @Override
    public void show(@NotNull FragmentManager manager, String tag) {

        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss lets the dialog be added even after the host has saved its
            // state, instead of throwing; any other failure is only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Depth-first and recursive; listFiles returns null for unreadable directories, which are
     * skipped. The suffix test is case-sensitive, so "a.pdf" is collected but "A.PDF" is not.
     */
    public void walkdir(File dir, List<File> pdfList) {
        File listFile[] = dir.listFiles();

        if (listFile != null && listFile.length > 0) {
            int len = listFile.length;
            for (int i = 0; i < len; i++) {
                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i], pdfList);
                } else {
                    if (listFile[i].getAbsolutePath().endsWith(".pdf")) {
                        pdfList.add(listFile[i]);
                    }
                }
            }
        }
    }

}
