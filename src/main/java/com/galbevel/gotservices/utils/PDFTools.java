/*
 * Fetches a PDF on a single background thread into the app's temp folder under a time-based name.
 * Then, on the main thread, it asks Utils.viewFile to open the PDF with the given activity. Any
 * failure along the way is logged and shown as a toast on that activity.
 */
package com.galbevel.gotservices.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a PDF (a receipt or a certificate) and opens it in the device's PDF viewer.
 */
public class PDFTools {
    /**
     * A single thread shared by all instances, so downloads run one after another in the order
     * they were requested.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final TAppFolio activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PDFTools(TAppFolio activity) {
        this.activity = activity;
    }

    /**
     * Saves the PDF at url in the app's temp folder on a background thread, then opens it; a
     * failed download shows a toast.
     */
    public void downloadAndOpenPDF(Context context, String url) {
        // Only the application context goes to the background thread, where it resolves the temp
        // folder.
        final Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            try {
                File pdf = download(appContext, url);
                // Both outcomes are posted back to the main thread, where the activity's UI calls
                // run.
                mainHandler.post(() -> Utils.viewFile(pdf.getAbsolutePath(), "application/pdf", activity));
            } catch (Exception e) {
                TraceUtils.logException(e);
                mainHandler.post(() -> activity.showToast(activity, activity.getString(R.string.oopsmsg)));
            }
        });
    }

    private static File download(Context context, String url) throws IOException {
        File folder = new File(Constants.getCacheTempPath(context));
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File pdf = new File(folder, System.currentTimeMillis() + ".pdf");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // A status outside 2xx becomes an IOException before the output stream is opened, so
            // no file is created and the caller shows the toast.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(pdf)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            // Disconnects on every path, including a failed status.
            connection.disconnect();
        }
        TraceUtils.logE("PDFTools", "Downloaded " + url + " to " + pdf + " (" + pdf.length() + " bytes)");
        return pdf;
    }
}
