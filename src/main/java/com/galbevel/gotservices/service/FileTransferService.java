/*
 * Runs the uploads one after another. onStartCommand starts uploadNext only when nothing is in
 * flight. uploadNext takes the first pending entry of the shared uploadKeyLabels map and posts the
 * file as a Base64 JSON body. The answer arrives in onFinish or onError, which either marks the
 * entry done or passes it to uploadFailed. Both paths call uploadNext again, so the chain runs
 * until nextPending finds nothing and the service stops itself. current is the single entry in
 * flight, and failedKeys keeps a failed entry from being picked again in the same run.
 */
package com.galbevel.gotservices.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Uploads, one at a time, the documents that the screens have picked (the entries of
 * GOTServicesApplication.uploadKeyLabels that have a local file and no finished upload), and stops
 * when none is left. Each upload goes to the gateway under the document's service
 * (UploadFile.getSERVICE()) with Action "upload"; the gateway answers the document's file id. Every
 * change of a document's state is handed to its callback (UploadCallback.onStateChanged), which
 * redraws its row and, once the upload is completed, goes on with the screen's request.
 */
public class FileTransferService extends Service implements IItemHandler {
    private static final String logTag = "FileTransferService";
    /**
     * Id of the upload request, so onFinish and onError ignore answers to any other request.
     */
    private static final int UPLOAD_REQUEST = 12001;

    /**
     * null means idle; a start command while an upload is in flight does not begin a second one.
     */
    private UploadFile current;
    /**
     * Keys whose upload failed while this service ran; they are not tried again until the screen
     * starts the service anew.
     */
    private final Set<String> failedKeys = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing on every start means earlier failures become eligible again once the chain
        // reaches them.
        failedKeys.clear();
        if (current == null) {
            uploadNext();
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted until a screen
        // starts it again.
        return START_NOT_STICKY;
    }

    private UploadFile nextPending() {
        // Entries are tried in the map's iteration order, and the first match wins.
        for (UploadFile uploadFile : GOTServicesApplication.uploadKeyLabels.values()) {
            if (uploadFile != null
                    && !TextUtils.isEmpty(uploadFile.getLocalMediaPath())
                    && (TextUtils.isEmpty(uploadFile.getFileId()) || uploadFile.getTransferPercentage() < 100)
                    && !failedKeys.contains(uploadFile.getFileKey())) {
                return uploadFile;
            }
        }
        return null;
    }

    private void uploadNext() {
        current = nextPending();
        if (current == null) {
            TraceUtils.logE(logTag, "No upload pending, stopping");
            stopSelf();
            return;
        }
        try {
            File file = new File(current.getLocalMediaPath());
            // The whole file is read into memory and encoded before sending.
            String fileData = Utils.encodeFileToBase64Binary(file);
            if (fileData == null) {
                throw new IllegalStateException("Cannot read " + file);
            }
            JSONObject body = new JSONObject();
            body.put("fileKey", current.getFileKey());
            body.put("fileName", file.getName());
            body.put("fileType", current.getFileType());
            body.put("mimeType", current.getMimeType());
            body.put("fileData", fileData);

            // State is reset before the request, so the row shows a fresh 0% with no file id while
            // the upload runs.
            current.setCompleted(false);
            current.setFileId("");
            current.setTransferPercentage(0L);
            notifyState(current);

            Item headers = APIConstants.getReqHeaders(this);
            headers.setAttribute("Service", current.getSERVICE());
            headers.setAttribute("Action", "upload");
            HTTPPostTask task = new HTTPPostTask(this, this);
            // No progress dialog, since the upload runs with no screen of its own.
            task.disableProgress();
            task.setSignatureEnable(true);
            task.setHeaders(headers);
            task.setContentType("application/json");
            TraceUtils.logE(logTag, "Uploading " + current.getFileKey() + ": " + file + " (" + file.length() + " bytes)");
            task.userRequest("", UPLOAD_REQUEST, Utils.getPropertyValue(this, "domain"), body.toString());
        } catch (Exception e) {
            TraceUtils.logException(e);
            uploadFailed(e.getMessage());
        }
    }

    @Override
    public void onFinish(Object results, int requestId) {
        // Answers to other requests, or answers that arrive with no upload in flight, are ignored.
        if (requestId != UPLOAD_REQUEST || current == null) {
            return;
        }
        try {
            // A null results throws here and is handled as a failure by the catch below.
            JSONObject answer = new JSONObject(results.toString());
            String fileId = answer.optString("fileId");
            // Success needs both resCode "000" and a non-empty fileId; "000" without a fileId
            // counts as a failure.
            if ("000".equalsIgnoreCase(answer.optString("resCode")) && !TextUtils.isEmpty(fileId)) {
                current.setFileId(fileId);
                current.setTransferPercentage(100L);
                current.setUploadTime(System.currentTimeMillis());
                current.setCompleted(true);
                TraceUtils.logE(logTag, "Uploaded " + current.getFileKey() + ": file id " + fileId);
                // The screen is told before the next upload starts, so its callback sees the
                // completed entry first.
                notifyState(current);
                uploadNext();
            } else {
                uploadFailed(answer.optString("resDesc"));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            uploadFailed(e.getMessage());
        }
    }

    @Override
    public void onError(String message, int requestId) {
        if (requestId == UPLOAD_REQUEST && current != null) {
            uploadFailed(message);
        }
    }

    /**
     * Tells the screen, shows the reason, and goes on with the other documents.
     */
    private void uploadFailed(String message) {
        TraceUtils.logE(logTag, "Upload of " + current.getFileKey() + " failed: " + message);
        // With the key in failedKeys, nextPending skips this entry, so the uploadNext call below
        // cannot pick the same failing file again.
        failedKeys.add(current.getFileKey());
        current.setCompleted(false);
        notifyState(current);
        // An empty reason shows no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        uploadNext();
    }

    private static void notifyState(UploadFile uploadFile) {
        // A callback's exception is logged and swallowed, so one broken row cannot stop the chain.
        if (uploadFile.getCallback() != null) {
            try {
                uploadFile.getCallback().onStateChanged(uploadFile);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }
}
