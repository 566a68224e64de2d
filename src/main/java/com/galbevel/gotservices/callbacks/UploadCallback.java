/*
 * Declares the upload flow's callbacks: opening the source picker for a document key with the
 * isMydocsAvailable flag, receiving the picked file with or without a save flag, and state updates
 * for the transfer.
 */
package com.galbevel.gotservices.callbacks;

import android.view.View;

import com.galbevel.gotservices.dto.UploadFile;

import java.io.File;

/**
 * Steps of a document upload: picking where the file comes from, the file that was picked, and
 * the progress of its transfer.
 */
public interface UploadCallback {

    void openDialogForUpload(String key, View view, UploadCallback uploadCallback, boolean isMydocsAvailable);

    void onSelectedFile(String fileKey, File file);

    void onSelectedFile(String fileKey, File file, boolean doSave);

    void onStateChanged(UploadFile uploadFile);
}
