/*
 * Fetches one file by GET on a shared background pool and stores it in the DigiLocker folder,
 * under the name the server gives or a name taken from the URL. userRequest shows a progress
 * dialog that cannot be cancelled and queues download. download checks the status, creates the
 * folder, picks the name, copies the body and reads the content type. finish or fail then dismiss
 * the dialog on the main thread before calling the handler, so the dialog field is only touched on
 * that thread.
 */
package com.galbevel.gotservices.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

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
 * Downloads one file (a document fetched from DigiLocker) into the DigiLocker folder
 * (Utils.getDigiLockerFolderPath) on a background thread, and hands the result to the caller's
 * IItemHandler on the main thread: onFinish("path##fileName##mimeType", requestId) when the file is
 * saved, onError(message, requestId) otherwise.
 */
public class HTTPDownloadTask {

    private static final String logTag = HTTPDownloadTask.class.getName();
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;

    /**
     * A static cached pool shared by every instance: idle threads are reused and a new one starts
     * when all are busy, so downloads run in parallel and may finish out of order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Context context;
    private final IItemHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null whenever no dialog is showing, either because context is not a live Activity or because
     * the dialog was dismissed.
     */
    private ProgressDialog progressDialog;

    public HTTPDownloadTask(Context context, IItemHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Downloads url by GET.
     *
     * @param progressText the text of the progress dialog
     * @param requestId    handed back with the answer
     * @param url          the address of the file
     */
    public void userRequest(String progressText, final int requestId, final String url) {
        showProgressDialog(progressText);
        final Context appContext = context.getApplicationContext();
        // Only the application context goes to the pool thread, where it is used just to load
        // message strings.
        executor.execute(() -> download(appContext, requestId, url));
    }

    private void download(Context appContext, int requestId, String url) {
        HttpURLConnection connection = null;
        try {
            TraceUtils.logE(logTag, "Download " + requestId + ": " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // The status is checked before the folder or the file is touched, so a failed answer
            // leaves nothing on disk.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                TraceUtils.logE(logTag, "Download " + requestId + " failed: HTTP " + status);
                fail(appContext.getString(R.string.unknown_error_occured_try_again_later), requestId);
                return;
            }
            File folder = new File(Utils.getDigiLockerFolderPath());
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            String fileName = fileName(connection.getHeaderField("Content-Disposition"), url);
            File file = new File(folder, fileName);
            // FileOutputStream truncates, so a file of the same name already in the folder is
            // overwritten; both streams are closed even when a read fails.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // getContentType returns the Content-Type header as sent, parameters included; when
            // the header is absent, the third part of the answer is the text null.
            String mimeType = connection.getContentType();
            TraceUtils.logE(logTag, "Downloaded " + url + " to " + file + " (" + file.length() + " bytes, " + mimeType + ")");
            // Example answer for a saved doc.pdf: the absolute path, then doc.pdf, then
            // application/pdf, joined by ##.
            finish(file.getAbsolutePath() + "##" + fileName + "##" + mimeType, requestId);
        } catch (IOException e) {
            TraceUtils.logException(e);
            fail(appContext.getString(R.string.no_internet), requestId);
        } catch (Exception e) {
            TraceUtils.logException(e);
            fail(appContext.getString(R.string.unknown_error_occured_try_again_later), requestId);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The name that the server gives in Content-Disposition, else the last part of the URL's path,
     * else a name made from the time.
     */
    private static String fileName(String contentDisposition, String url) {
        // Example: attachment; filename="scan.pdf"; size=10 becomes scan.pdf; size=10 once the
        // quotes are removed, and the cut at ';' leaves scan.pdf.
        if (contentDisposition != null) {
            int index = contentDisposition.indexOf("filename=");
            if (index >= 0) {
                String name = contentDisposition.substring(index + "filename=".length()).replace("\"", "").trim();
                int end = name.indexOf(';');
                name = end >= 0 ? name.substring(0, end).trim() : name;
                if (!TextUtils.isEmpty(name)) {
                    // getName keeps only the last path part, so a name such as a/b.pdf is saved as
                    // b.pdf inside the folder.
                    return new File(name).getName();
                }
            }
        }
        String segment = Uri.parse(url).getLastPathSegment();
        segment = segment == null ? null : new File(segment).getName();
        // The time fallback is the current milliseconds as plain digits, with no extension.
        return TextUtils.isEmpty(segment) ? System.currentTimeMillis() + "" : segment;
    }

    private void finish(final String answer, final int requestId) {
        mainHandler.post(() -> {
            dismissProgressDialog();
            handler.onFinish(answer, requestId);
        });
    }

    private void fail(final String message, final int requestId) {
        mainHandler.post(() -> {
            dismissProgressDialog();
            handler.onError(message, requestId);
        });
    }

    private void showProgressDialog(String progressText) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(progressText);
            // Not cancellable: it stays until finish or fail dismisses it, since this class has no
            // other way to stop a download.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // Cleared even when dismiss throws, so a later call does not reach a stale dialog.
        progressDialog = null;
    }
}
