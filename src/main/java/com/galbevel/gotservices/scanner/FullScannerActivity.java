/*
 * Shows the scanner layout and, when onCodeScanned gets a code's text, returns it to the starting
 * screen under SCAN_RESULT with RESULT_OK and finishes.
 */
package com.galbevel.gotservices.scanner;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galbevel.gotservices.R;

/**
 * The QR code scanner that EazyPayProFragment starts for a result once the camera may be used: a
 * full screen camera view that reads one code and hands its text back ("SCAN_RESULT") to the
 * screen that started it. The camera is a device: its view here is a plain frame, and a code
 * that the camera reads arrives through {@link #onCodeScanned(String)}.
 */
public class FullScannerActivity extends AppCompatActivity {

    /**
     * Public, so the caller reads the result extra under the same key.
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_scanner);
    }

    /** A code that the camera read: its text goes back to the caller and the scanner closes. */
    public void onCodeScanned(String contents) {
        Intent result = new Intent();
        result.putExtra(SCAN_RESULT, contents);
        // If the screen closes before any code is read, no result is set and the caller gets
        // RESULT_CANCELED.
        setResult(RESULT_OK, result);
        finish();
    }
}
