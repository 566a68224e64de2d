/*
 * Declares a single callback that receives the saved signature both as a file and as an in-memory
 * bitmap.
 */
package com.galbevel.gotservices.callbacks;

import android.graphics.Bitmap;

import java.io.File;

/**
 * The signature drawn on the signature screen: the file it was saved to and its bitmap.
 */
public interface UpdateSignatureCallback {

    void onSavedSignature(File file, Bitmap bitmap);
}
