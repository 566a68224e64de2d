/*
 * A base fragment for screens that collect document uploads. It builds one row for each entry in
 * the shared uploadKeyLabels map and lets the user pick a source from a bottom sheet: camera,
 * gallery, PDF list or Digilocker. It asks for whatever runtime permission that source needs, then
 * takes the chosen file back through onActivityResult or the UploadCallback methods. Each file
 * goes through a per-file size check (which can open a compression dialog) and then
 * isInSizeLimits, which enforces a combined 3 MB budget and records the file on its UploadFile.
 * The fields selectedFile, requestKey, pendingFile and pendingCallback carry a selection from the
 * tap, through the permission answer, to the result.
 */
package com.galbevel.gotservices.fragment;

import static android.app.Activity.RESULT_OK;
import static com.galbevel.gotservices.GOTServicesApplication.uploadKeyLabels;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.callbacks.UploadCallback;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dialogfragments.CompressDetailsDialog;
import com.galbevel.gotservices.dialogfragments.ConfirmDocumentSaveDialog;
import com.galbevel.gotservices.dialogfragments.ConfirmGoBackDialog;
import com.galbevel.gotservices.dialogfragments.ConfirmationPopupDialog;
import com.galbevel.gotservices.dialogfragments.MyDocumentSelectionPopupDialog;
import com.galbevel.gotservices.dto.Digilocker;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.utils.ImageCompression;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class that concrete screens extend. It supplies the upload flow, permission handling and a
 * blocking progress dialog, and leaves hooks such as selectRoom, back and searchContent as empty
 * defaults for subclasses to override.
 */
public class Parent extends Fragment implements View.OnClickListener, IItemHandler, UploadCallback {
    /**
     * Assigned in onAttach, so it is null until the fragment is attached to its activity.
     */
    public APIDao apiDao;
    /**
     * The progress dialog currently shown by showProgress; dismissProgress sets it back to null.
     */
    public Dialog dialog;
    /**
     * Set to true when the user taps cancel on the progress dialog; nothing in this class resets
     * it to false.
     */
    public boolean requestCancelled;
    protected boolean isDirty;
    /**
     * reUploadMode is re-read from the application on every isInSizeLimits call. requestKey is
     * saved before a permission request so that onRequestPermissionsResult can resume the same
     * action.
     */
    String reUploadMode, requestKey;
    /**
     * Name of the last capture file, generated by createCaptureUri and read back by
     * getCaptureFilePath to rebuild the capture path after the camera returns.
     */
    private String imageFileName;
    /**
     * pendingFile and pendingCallback hold the upload entry and callback waiting on a PDF-list or
     * Digilocker permission answer; populate methods also set pendingCallback to this fragment.
     */
    UploadFile pendingFile;
    UploadCallback pendingCallback;
    /**
     * The host activity, cast once in onAttach and used for toasts, dialogs, permissions and
     * launching Digilocker.
     */
    private TAppFolio activity;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity that is
        // not a TAppFolio.
        activity = (TAppFolio) context;
        apiDao = APIDao.getInstance(activity);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every existing item, so this fragment starts from an empty options menu before
        // the superclass call.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStateChanged(UploadFile fileDTO) {
        // Called on each upload progress or status change. It logs the state and redraws the row
        // view bound to this UploadFile.
        TraceUtils.logE("Parent", "Upload File Status: " + fileDTO + ", \nTransfer percentage: " + fileDTO.getTransferPercentage());
        try {
            // Any exception while redrawing the row is logged and swallowed, so a failed redraw
            // never interrupts the upload callback.
            Utils.updateUploadDocViews(fileDTO.getView(), fileDTO, this, activity);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String message, int requestId) {
        // Only errors for request id 11116, the Digilocker request, reach the user as a toast;
        // errors for every other id are ignored here.
        if (requestId == 11116) {
            try {
                activity.showToast(activity, "Digilocker: " + message);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onFinish(Object results, int requestId) {
        // Handles the Digilocker reply for id 11116. The result's string form is parsed as JSON;
        // when "dgurl" is non-empty, it replaces the URL on the activity's pending Digilocker
        // object and the web view is relaunched with this fragment as callback. optString returns
        // "" for a missing key, so a reply without dgurl does nothing.
        if (requestId == 11116 && results != null) {
            try {
                TraceUtils.logE("TAppFolio", "Digilocker response: " + results.toString());
                JSONObject response = new JSONObject(results.toString());
                if (!TextUtils.isEmpty(response.optString("dgurl"))) {
                    String url = response.optString("dgurl");
                    activity.tmpDigilocker.setUrl(url);
                    activity.launchDigilockerWebView(activity.tmpDigilocker, this);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Empty hook; subclasses that list rooms override it.
     */
    public void selectRoom(JSONObject selectedEstby, JSONObject selectedRoom) {

    }

    /**
     * Empty hook for subclasses that track a checked list position.
     */
    public void updateCheckedStatusPosition(int pos) {

    }

    /**
     * Opens the system image picker if either READ_EXTERNAL_STORAGE or READ_MEDIA_IMAGES is
     * granted. checkPermission fires a permission request whenever a check fails, so a denied
     * first check also sends a request before the second permission is tried. requestCode serves
     * both as the permission request code and as the activity result code.
     */
    public void launchGallery(int requestCode) {
        try {
            Intent i;
            if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, requestCode) == 1) {
                i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Restricts the picker to items stored on the device.
                i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            } else if (checkPermission(Manifest.permission.READ_MEDIA_IMAGES, requestCode) == 1) {
                i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            } else
                return;
            // The picked image comes back in onActivityResult under the same code; callers pass
            // 200, which that method expects to be a JPEG.
            startActivityForResult(i, requestCode);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == 101) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activity.showPDFListDialog(requestKey, pendingFile, pendingCallback);
                } else {
                    showPermissionDeniedDialog();
                }
            } else if (requestCode == 102) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGallery(200);
                } else {
                    showPermissionDeniedDialog();
                }
            } else if (requestCode == 103) {
                // Digilocker resumes only if the pending key, file and callback are all still set.
                // If any is missing, the denied dialog is shown even when permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingFile != null && pendingCallback != null && requestKey != null) {
                    Digilocker mDigilocker = new Digilocker();
                    mDigilocker.setKey(requestKey);
                    // The start URL comes from the "digilocker" property. The object is stored on
                    // the activity so that onFinish can later swap in the returned dgurl.
                    mDigilocker.setUrl(Utils.getPropertyValue(activity, "digilocker"));
                    activity.tmpDigilocker = mDigilocker;
                    activity.launchDigilockerWebView(mDigilocker, this);
                } else {
                    showPermissionDeniedDialog();
                }
            } else if (requestCode == 8002) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activity.showPDFListDialog(requestKey, pendingFile, pendingCallback);
                } else {
                    showPermissionDeniedDialog();
                }
            } else if (requestCode == 8003) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGallery(200);
                } else {
                    showPermissionDeniedDialog();
                }
            } else if (requestCode == 8004) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingFile != null && pendingCallback != null && requestKey != null) {
                    Digilocker mDigilocker = new Digilocker();
                    mDigilocker.setKey(requestKey);
                    mDigilocker.setUrl(Utils.getPropertyValue(activity, "digilocker"));
                    activity.tmpDigilocker = mDigilocker;
                    activity.launchDigilockerWebView(mDigilocker, this);
                } else {
                    showPermissionDeniedDialog();
                }
            } else if (requestCode == 11115) {
                // Camera codes check every grant result through Utils.showGrantPermissionsMessage.
                // 11115 opens the back camera with result code 300, and 11118 opens the selfie
                // camera with result code 301.
                if (Utils.showGrantPermissionsMessage(grantResults)) {
                    launchCamera(300);
                } else {
                    activity.showToast(activity, activity.getString(R.string.camera_permissions_required));
                }
            } else if (requestCode == 11118) {
                if (Utils.showGrantPermissionsMessage(grantResults)) {
                    launchCameraSelfie(301);
                } else {
                    activity.showToast(activity, activity.getString(R.string.camera_permissions_required));
                }
            } else if (requestCode == 8971) {
                // For 8971 only a denial is acted on, with a toast; a grant triggers nothing here.
                if (!Utils.showGrantPermissionsMessage(grantResults)) {
                    activity.showToast(activity, activity.getString(R.string.camera_permissions_required));
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * No-op dismiss listener for the source-picker bottom sheet.
     */
    private static void onSheetDismissed(DialogInterface dialog) {

    }

    /**
     * Shows the source picker. Each option closes the sheet before starting its permission flow.
     * selectedFile must already be set, because the Digilocker and PDF options read its file key.
     * Every view lookup is null-checked, so a layout missing one option still works.
     */
    public void launchPicBottomSheetDialog(boolean acceptPdfOption) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            dialog.setOnDismissListener(Parent::onSheetDismissed);
            dialog.setContentView(R.layout.template_pop_camera);

            LinearLayout optionsLayout = dialog.findViewById(R.id.optionsLayout);
            View galleryTV, digilockerTV, cameraTV;
            TextView pdfTV;

            galleryTV = dialog.findViewById(R.id.galleryTV);
            digilockerTV = dialog.findViewById(R.id.digilockerTV);

            if (null != digilockerTV) {
                digilockerTV.setOnClickListener(v -> onDigilockerOptionClicked(dialog, v));
            }

            if (null != galleryTV) {
                galleryTV.setOnClickListener(v -> onGalleryOptionClicked(dialog, v));
            }

            cameraTV = dialog.findViewById(R.id.cameraTV);
            if (cameraTV != null) {
                cameraTV.setOnClickListener(v -> onCameraOptionClicked(dialog, v));
            }

            pdfTV = dialog.findViewById(R.id.pdfTV);
            View closeDialogTV = dialog.findViewById(R.id.closeBottomSheet);
            if (closeDialogTV != null) {
                closeDialogTV.setOnClickListener(v -> onCloseOptionClicked(dialog, v));
            }

            // With the PDF option shown, the row's weight sum is 3 so the options split the width
            // three ways. Without it the sum is 2 and the PDF view is GONE.
            if (acceptPdfOption) {
                if (optionsLayout != null)
                    optionsLayout.setWeightSum(3.0f);
                if (pdfTV != null)
                    pdfTV.setVisibility(View.VISIBLE);
            } else {
                if (optionsLayout != null)
                    optionsLayout.setWeightSum(2.0f);
                if (pdfTV != null)
                    pdfTV.setVisibility(View.GONE);
            }

            if (pdfTV != null) {
                pdfTV.setOnClickListener(v -> onPdfOptionClicked(dialog, v));
            }

            dialog.show();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private static void onCloseOptionClicked(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The camera permission result (11115) is what actually launches the camera, in
     * onRequestPermissionsResult.
     */
    private void onCameraOptionClicked(BottomSheetDialog dialog, View v) {
        clearDialog(dialog);
        requestCameraPermissionsToLoadImages();
    }

    private void onGalleryOptionClicked(BottomSheetDialog dialog, View v) {
        clearDialog(dialog);
        requestReadWritePermissionsToLaunchGallery();
    }

    private void onDigilockerOptionClicked(BottomSheetDialog dialog, View v) {
        clearDialog(dialog);
        //launch digilocker screen
        requestReadWritePermissionsToDigilocker(selectedFile.getFileKey(), selectedFile, pendingCallback);
    }

    private void onPdfOptionClicked(BottomSheetDialog dialog, View v) {
        clearDialog(dialog);
        //launch pdf options
        requestReadWritePermissionsToLoadPDFs(selectedFile.getFileKey(), selectedFile, pendingCallback);
    }

    /**
     * Dismisses the sheet; any exception from dismiss is logged rather than thrown.
     */
    public void clearDialog(BottomSheetDialog dialogBox) {
        if (dialogBox != null) {
            try {
                dialogBox.dismiss();
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Launches the default back-facing capture. If no output URI can be created, nothing is
     * launched and no message is shown. The URI string is kept in cameraImageUri for the pre-N
     * path in onActivityResult.
     */
    public void launchCamera(int requestCode) {
        try {
            Uri mediaFile = createCaptureUri();
            if (mediaFile != null) {
                cameraImageUri = mediaFile.toString();
                Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaFile);
                // These two extras are non-standard hints some camera apps read to pick a lens; 0
                // here asks for the back camera.
                photoCaptureIntent.putExtra("android.intent.extras.CAMERA", 1);
                photoCaptureIntent.putExtra("android.intent.extras.CAMERA_FACING", 0);
                startActivityForResult(photoCaptureIntent, requestCode);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            activity.showToast(activity, activity.getString(R.string.oopsmsg));
        }
    }

    private Uri createCaptureUri() {
        Uri outputUri = null;
        try {
            File mediaFolder = activity.getExternalCacheDir();
            if (mediaFolder != null) {
                // The name is stored in a field so getCaptureFilePath can rebuild the identical
                // path after the camera returns.
                imageFileName = System.currentTimeMillis() + "_capture.jpeg";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputUri = FileProvider.getUriForFile(
                            activity, activity.getResources().getString(R.string.file_authority),
                            new File(String.format("%s/%s", mediaFolder.toString(), imageFileName)));
                } else {
                    outputUri = Uri.fromFile(new File(mediaFolder.getPath(), imageFileName));
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return outputUri;
    }

    /**
     * String form of the last capture URI; onActivityResult reads it only below Android N.
     */
    private String cameraImageUri;

    /**
     * Same flow as launchCamera but hints the front lens. Result code 301 is handled in
     * onActivityResult exactly like 300.
     */
    public void launchCameraSelfie(int requestCode) {
        try {
            Uri mediaFile = createCaptureUri();
            if (mediaFile != null) {
                cameraImageUri = mediaFile.toString();
                Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaFile);
                photoCaptureIntent.putExtra("android.intent.extras.CAMERA", CameraCharacteristics.LENS_FACING_FRONT);
                photoCaptureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                startActivityForResult(photoCaptureIntent, requestCode);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            activity.showToast(activity, activity.getString(R.string.oopsmsg));
        }
    }

    /**
     * Shows the go-back confirmation and returns true even if showing it failed.
     */
    public boolean displayGoBackConfirmation() {
        try {
            ConfirmGoBackDialog.newInstance().show(activity.getSupportFragmentManager(), "confirmGoBackDialog");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return true;
    }

    /**
     * Default back handling: returns false; subclasses override it to claim the back press.
     */
    public boolean back() {
        return false;
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column, returning the
     * first row's value. The cursor is closed in finally. When the provider returns no cursor, the
     * URI's own path is returned instead; a null URI gives null.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, columns, null,
                null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    public void searchContent(String newText) {
    }

    public void searchClosed() {
    }

    /**
     * Returns 1 when the permission is already granted. Otherwise it requests the permission
     * through the activity with the given code and returns 0, leaving the caller to retry after
     * the answer.
     */
    public int checkPermission(String permission, int permissionCode) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return 1;
        } else if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission},
                    permissionCode);
            return 0;
        }
        return -1;
    }

    /**
     * Empty click handler; subclasses override it for their own views.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Closes the progress dialog and clears the field. If dismiss throws, the exception is logged
     * and the field keeps its old reference.
     */
    public void dismissProgress() {
        try {
            if (null != dialog) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Creates a new title-less, transparent, non-cancelable progress dialog and overwrites the
     * field. Call dismissProgress first if one is already showing, or the earlier dialog can no
     * longer be dismissed through the field. Only the cancel text closes it, through
     * onCancelRequestClicked.
     */
    public void showProgress(String message, Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        window.setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        View progressView = View.inflate(context, R.layout.processing, null);
        // An empty or null message keeps the layout's default text.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) progressView.findViewById(R.id.progrtxt)).setText(String.format("%s", message));
        }
        progressView.findViewById(R.id.canceltxt).setOnClickListener(this::onCancelRequestClicked);
        dialog.setContentView(progressView);
        dialog.show();
    }

    /**
     * Rebuilds the container with one upload row per map entry, in keySet iteration order. Setting
     * pendingCallback to this fragment makes the later permission and popup flows report back
     * here.
     */
    public void populateUploadLayout(LinearLayout containerLayout) {
        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        pendingCallback = this;
        try {
            for (final String key : uploadKeyLabels.keySet()) {
                final View newView = inflater.inflate(R.layout.item_file_upload, null, false);
                TextView labelTV = newView.findViewById(R.id.labelTV);
                ImageView uploadIV = newView.findViewById(R.id.uploadProofIV);
                // The listener captures the key and the row, so each tap knows which entry it
                // belongs to.
                uploadIV.setOnClickListener(v-> onUploadProofClicked(key, newView, v));

                // requireNonNull throws if the key maps to null. The outer catch then logs it and
                // the remaining rows are not added.
                labelTV.setText(Objects.requireNonNull(uploadKeyLabels.get(key)).getFileUploadLabel());
                containerLayout.addView(newView);
                UploadFile uploadFile = uploadKeyLabels.get(key);
                // Rows for hidden entries are still added and bound, just set to GONE.
                if (!uploadFile.isVisible()) {
                    newView.setVisibility(View.GONE);
                }
                // Binding the row to its UploadFile lets Utils.updateUploadDocViews redraw it on
                // progress and validation.
                uploadFile.setView(newView);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * If stored documents exist for this key, a confirmation popup is shown for the row, with
     * pendingCallback passed to it. Otherwise the source picker opens directly through
     * selectUploadFile.
     */
    private void onUploadProofClicked(final String key, final View newView, View v) {
        try {
            boolean isMydocsAvailable = ServicesDao.getInstance(activity).isMyDocumentsAvailable(key);
            if (isMydocsAvailable) {
                selectedFile =  uploadKeyLabels.get(key);
                selectedFile.setView(newView);
                ConfirmationPopupDialog.newInstance(key, newView, pendingCallback).show(activity.getSupportFragmentManager(), "confirmationPopup");
            } else {
                selectUploadFile(key, newView);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Variant for rows that need a document type. Tapping the label opens a searchable list of
     * sub-documents through DocTypeClickListener, and the upload icon goes straight to the PDF
     * flow. Unlike populateUploadLayout, it does not hide entries marked invisible.
     */
    public void populateUploadLayoutForPoliceNoc(LinearLayout containerLayout) {
        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        pendingCallback = this;
        try {
            for (final String key : uploadKeyLabels.keySet()) {
                final View newView = inflater.inflate(R.layout.item_file_upload_police_noc, null, false);
                final Spinner spinner = newView.findViewById(R.id.docTypeSpinner);
                final TextView titleText = newView.findViewById(R.id.titleUploadProof);
                ImageView uploadIV = newView.findViewById(R.id.uploadProofIV);
                LinearLayout uploadLayout = newView.findViewById(R.id.uploadViewLayout);
                TextView fileNameTV = newView.findViewById(R.id.fileNameTV);
                RelativeLayout progressLayout = newView.findViewById(R.id.progressLayout);
                TextView labelTV = newView.findViewById(R.id.labelTV);
                labelTV.setOnClickListener(new DocTypeClickListener(this, key, spinner, labelTV, uploadIV, uploadLayout, fileNameTV, progressLayout));
                uploadIV.setOnClickListener(v-> onPoliceNocUploadClicked(spinner, titleText, key, newView, v));
                // Row title is the entry's title label followed by the colonV string.
                titleText.setText(String.format("%s %s", Objects.requireNonNull(uploadKeyLabels.get(key)).getFileUploadTitleLabel(), activity.getString(R.string.colonV)));

                containerLayout.addView(newView);
                UploadFile uploadFile = uploadKeyLabels.get(key);
                uploadFile.setView(newView);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void onPoliceNocUploadClicked(Spinner spinner, TextView titleText, final String key, final View newView, View v) {
        try {
            // Position 0 is the spinner's placeholder, so an upload is refused until a real type
            // is chosen. The toast reuses the title with colonV removed.
            if (spinner.getSelectedItemPosition() == 0) {
                activity.showToast(activity, activity.getString(R.string.p_s, titleText.getText().toString().trim()).replaceAll(activity.getString(R.string.colonV), ""));
                return;
            }
            selectedFile =  uploadKeyLabels.get(key);
            selectedFile.setView(newView);
            requestReadWritePermissionsToLoadPDFs(selectedFile.getFileKey(), selectedFile, pendingCallback);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Static bridge that lets DocTypeClickListener reach the private launchDocTypeSearch on a
     * given fragment.
     */
    public static void forwardDocTypeSearch(Parent fragment, String key, Spinner spinner, TextView labelTV, ImageView uploadIV, LinearLayout uploadLayout, TextView fileNameTV, RelativeLayout progressLayout, View view) {
        fragment.launchDocTypeSearch(key, spinner, labelTV, uploadIV, uploadLayout, fileNameTV, progressLayout, view);
    }

    /**
     * Opens the activity's search over the entry's sub-document list, matching on "doctypename"
     * and titled with the spinner's placeholder item. Nothing opens if the spinner has no item at
     * position 0. The choice comes back through onDocTypeSelected.
     */
    private void launchDocTypeSearch(String key, Spinner spinner, TextView labelTV, ImageView uploadIV, LinearLayout uploadLayout, TextView fileNameTV, RelativeLayout progressLayout, View v) {
        UploadFile currentFile = uploadKeyLabels.get(key);
        Objects.requireNonNull(currentFile);
        JSONArray array = currentFile.getSubDocList();
        Object selectedItem = spinner.getItemAtPosition(0);
        if (null != selectedItem) {
            activity.launchSearch(selectedItem.toString(), array,
                    (p, selectedSpinner) -> {
                        onDocTypeSelected(labelTV, array, key, uploadIV, uploadLayout, fileNameTV, progressLayout, p, selectedSpinner);
                    },
                    spinner, "doctypename");
        }
    }

    /**
     * Selection handler. Spinner position p counts the placeholder at 0, so the matching array
     * element is p - 1; for example, p = 3 reads element 2's doctypename for both the label and
     * the entry. It stores p - 1 as the entry's selected position.
     */
    private static void onDocTypeSelected(TextView labelTV, JSONArray array, String key, final ImageView uploadIV, final LinearLayout uploadLayout, TextView fileNameTV, RelativeLayout progressLayout, Integer p, Spinner spinner) throws JSONException {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + p);
        spinner.setSelection(p);
        labelTV.setText(Utils.getString((JSONObject) array.get(p - 1), "doctypename"));
        Objects.requireNonNull(uploadKeyLabels.get(key)).setFileUploadLabel(Utils.getString(((JSONObject) array.get(p - 1)), "doctypename"));
        Objects.requireNonNull(uploadKeyLabels.get(key)).setItemSelectedPosition(p - 1);
        // Clearing the file id makes isValidUploads treat this entry as not uploaded again after
        // the document type changes.
        Objects.requireNonNull(uploadKeyLabels.get(key)).setFileId("");
        // If a file was already attached, the icon is hidden; restoring it and hiding the file
        // name, upload and progress views returns the row to its empty state.
        if (uploadIV.getVisibility() == View.GONE) {
            uploadIV.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
            fileNameTV.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Entry the current pick or capture belongs to; onActivityResult reads its key and image flag.
     */
    private UploadFile selectedFile;

    /**
     * Binds the row and opens the source picker. Entries flagged as images get no PDF option.
     */
    private void selectUploadFile(final String key, final View labelView) {
        selectedFile = uploadKeyLabels.get(key);
        selectedFile.setView(labelView);
        boolean isImage = selectedFile.isImage();
        launchPicBottomSheetDialog(!isImage);
    }

    @Override
    public void openDialogForUpload(String key, View view, UploadCallback uploadCallback, boolean isMydocsAvailable) {
        if (isMydocsAvailable) {
            MyDocumentSelectionPopupDialog.newInstance(key, view, uploadCallback).show(activity.getSupportFragmentManager(), "myDocumentSelectionPopup");
        } else {
            selectUploadFile(key, view);
        }
    }

    /**
     * Like populateUploadLayout, but every row is shown and each tap goes straight to the PDF
     * list.
     */
    public void populatePdfsToUpload(LinearLayout containerLayout) {
        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        pendingCallback = this;
        try {
            for (final String key : uploadKeyLabels.keySet()) {
                final View newView = inflater.inflate(R.layout.item_file_upload, null, false);
                TextView labelTV = newView.findViewById(R.id.labelTV);
                ImageView uploadIV = newView.findViewById(R.id.uploadProofIV);
                uploadIV.setOnClickListener(v-> onPdfUploadProofClicked(key, newView, v));
                labelTV.setText(Objects.requireNonNull(uploadKeyLabels.get(key)).getFileUploadLabel());
                containerLayout.addView(newView);
                UploadFile uploadFile = uploadKeyLabels.get(key);
                uploadFile.setView(newView);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Records the entry and row, then runs the PDF permission flow with this key.
     */
    private void onPdfUploadProofClicked(final String key, final View newView, View v) {
        try {
            selectedFile =  uploadKeyLabels.get(key);
            selectedFile.setView(newView);
            requestReadWritePermissionsToLoadPDFs(selectedFile.getFileKey(), selectedFile, pendingCallback);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Closes the progress dialog and sets requestCancelled; work still running has to check that
     * flag itself to stop.
     */
    private void onCancelRequestClicked(View v) {
        try {
            dismissProgress();
            requestCancelled = true;
            activity.showToast(activity, activity.getString(R.string.req_cancelled));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Concatenates the current values of the given inputs with no separator: EditText text, the
     * Spinner's selected item, or the RadioGroup's checked id. For example, an EditText holding
     * "ab" followed by a RadioGroup with nothing checked gives "ab-1". A null or empty list gives
     * "", and so does any exception.
     */
    public String getCurrentText(List<View> viewList) {
        try {
            StringBuilder builder = new StringBuilder();
            if (viewList != null && !viewList.isEmpty()) {
                for (View v : viewList) {
                    if (v instanceof EditText) {
                        builder.append(((EditText) v).getText().toString());
                    } else if (v instanceof Spinner) {
                        builder.append(((Spinner) v).getSelectedItem());
                    } else if (v instanceof RadioGroup) {
                        builder.append(((RadioGroup) v).getCheckedRadioButtonId());
                    }
                }
                return builder.toString();
            }
            return "";
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results, 300 for back and 301 for selfie, share one path. From N on, the path is
        // rebuilt from imageFileName; below N, the stored file URI string is used.
        if (requestCode == 301 || requestCode == 300) {
            if (resultCode == RESULT_OK) {
                try {
                    String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ("file://" + getCaptureFilePath()) : cameraImageUri;
                    path = path.replace("file:///", "/");
                    if (null == selectedFile) {
                        return;
                    }
                    String key = selectedFile.getFileKey();
                    String keyLabel = selectedFile.getFileUploadLabel();
                    File mFile = new File(path);
                    TraceUtils.logE("Parent", "File Key: " + key + ", Key label: " + keyLabel + ", File Length: " + mFile.length());
                    mFile.setWritable(true);
                    // Per-file ceiling: 300 KB for non-image entries, 20 KB for image entries.
                    // maxFileSize is the same limit in KB for the dialog.
                    double maxFileSizeInBytes;
                    if (!selectedFile.isImage()) {
                        maxFileSizeInBytes = 300 * 1024;
                    } else {
                        maxFileSizeInBytes = 20 * 1024;
                    }
                    int maxFileSize = (int) (maxFileSizeInBytes / 1024);
                    // An oversized file opens the compression dialog instead, with its current
                    // size and the limit. For example, a 150 KB photo for an image entry exceeds
                    // 20480 bytes, so the dialog gets "150 KB" and 20.
                    if (mFile.length() > maxFileSizeInBytes) {
                        CompressDetailsDialog.newInstance(this, ((int) (mFile.length() / 1024)) + " KB", maxFileSize, key, mFile).show(activity.getSupportFragmentManager(), "compressDetailDialog");
                        return;
                    }
                    // Rotation is corrected only for camera captures, after the size check and
                    // before validation records the file.
                    Utils.rotateImageIfRequired(path, activity);
                    boolean isValid = isInSizeLimits(key, mFile, uploadKeyLabels);
                    if (isValid) {
                        UploadFile dto = uploadKeyLabels.get(key);
                        // The save confirmation is skipped only when APIDao holds "false" for the
                        // lowercased key; a missing value ("") still shows it.
                        if (null != dto && !"false".equalsIgnoreCase(APIDao.getInstance(activity).getString(key.toLowerCase(), ""))) {
                            ConfirmDocumentSaveDialog.newInstance(dto).show(activity.getSupportFragmentManager(), "confirmDocumentSave");
                        }
                        Utils.startBFTSIfRequired(activity);
                    } else
                        activity.showToast(activity, activity.getString(R.string.all_file_size_must_under_3_mb));
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            try {
                // A missing data intent or null path throws, and the exception is logged by the
                // catch below.
                String absolutePath = getPath(data.getData());
                TraceUtils.logE("Parent", "File path Gallery getPath is: " + absolutePath);
                // Only the exact suffixes .jpg, .jpeg, .JPG and .JPEG are accepted, so a
                // mixed-case name such as "a.Jpg" is rejected.
                if (absolutePath.endsWith(".jpg") || absolutePath.endsWith(".jpeg") || absolutePath.endsWith(".JPG") || absolutePath.endsWith(".JPEG")) {
                    if (null == selectedFile) {
                        return;
                    }
                    String key = selectedFile.getFileKey();
                    File mFile = new File(absolutePath);
                    mFile.setWritable(true);
                    double maxFileSizeInBytes;
                    if (!selectedFile.isImage()) {
                        maxFileSizeInBytes = 300 * 1024;
                    } else {
                        maxFileSizeInBytes = 20 * 1024;
                    }
                    int maxFileSize = (int) (maxFileSizeInBytes / 1024);
                    if (mFile.length() > maxFileSizeInBytes) {
                        CompressDetailsDialog.newInstance(this, ((int) (mFile.length() / 1024)) + " KB", maxFileSize, key, mFile).show(activity.getSupportFragmentManager(), "compressDetailDialog");
                        return;
                    }
                    boolean isValid = isInSizeLimits(key, mFile, uploadKeyLabels);
                    if (isValid) {
                        UploadFile dto = uploadKeyLabels.get(key);
                        if (null != dto && !"false".equalsIgnoreCase(APIDao.getInstance(activity).getString(key.toLowerCase(), ""))) {
                            ConfirmDocumentSaveDialog.newInstance(dto).show(activity.getSupportFragmentManager(), "confirmDocumentSave");
                        }
                        Utils.startBFTSIfRequired(activity);
                    } else
                        activity.showToast(activity, activity.getString(R.string.all_file_size_must_under_3_mb));
                } else
                    activity.showToast(activity, activity.getString(R.string.please_select_jpg_file_only));
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Rebuilds the capture file path from the external cache folder and imageFileName, using
     * "capture.jpeg" if no name was generated. Returns "" when there is no cache folder.
     */
    private String getCaptureFilePath() {
        try {
            File mediaFolder = activity.getExternalCacheDir();
            if (TextUtils.isEmpty(imageFileName))
                imageFileName = "capture.jpeg";
            if (mediaFolder != null) {
                return new File(mediaFolder.getPath(), imageFileName).toString();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Checks the new file against the entry's allowed type and the 3 MB total, and records it on
     * success. The key must exist in fileDTOS, or the method throws. In ReUpload mode, the
     * PassportSizePhoto key needs a JPEG and every other key a PDF. Otherwise, Img_Passportphoto
     * needs a JPEG and other keys accept any file. A wrong type shows a toast and returns true
     * without recording anything.
     */
    public boolean isInSizeLimits(String key, File mFile, Map<String, UploadFile> fileDTOS) {
        UploadFile currentFile = fileDTOS.get(key);
        reUploadMode = ((GOTServicesApplication) FacebookSdk.getApplicationContext()).getreUpload();
        double totalFileSize = 0;
        if (reUploadMode.equalsIgnoreCase("ReUpload")) {
            if (!currentFile.getFileKey().equalsIgnoreCase("PassportSizePhoto")) {
                if (mFile.getPath().endsWith(".pdf")) {
                    // Sums fileSize of every other entry that has one and redraws each row, the
                    // current one included. For example, others holding 1,000,000 and 1,500,000
                    // bytes plus a new 700,000-byte file total 3,200,000, which exceeds 3,145,728
                    // (3 MB).
                    for (String keyO : fileDTOS.keySet()) {
                        UploadFile otherFile = fileDTOS.get(keyO);
                        if (!keyO.equalsIgnoreCase(key)) {
                            if (otherFile.getFileSize() > 0) {
                                totalFileSize = totalFileSize + otherFile.getFileSize();
                            }
                        }
                        Utils.updateUploadDocViews(otherFile.getView(), fileDTOS.get(keyO), this, activity);
                    }
                    // total upload limit of 3 MB
                    if (totalFileSize + mFile.length() > 3 * 1024 * 1024) {
                        activity.showToast(activity, R.string.all_file_size_must_under_3_mb);
                        // Over budget, so the entry's previous file is cleared as well and false
                        // tells the caller to show the size toast.
                        Utils.clearUploadFile(currentFile, this, activity);
                        return false;
                    } else {
                        currentFile.setFileName(mFile.getName());
                        currentFile.setLocalMediaPath(mFile.getAbsolutePath());
                        currentFile.setFileSize(mFile.length());
                        // Image entries are always typed "image". Otherwise the type is "pdf" if
                        // the lowercased path contains ".pdf" anywhere, else "image".
                        if (currentFile.isImage()) {
                            currentFile.setFileType("image");
                        } else if (!TextUtils.isEmpty(mFile.getAbsolutePath())) {
                            if (mFile.getAbsolutePath().toLowerCase().contains(".pdf")) {
                                currentFile.setFileType("pdf");
                            } else {
                                currentFile.setFileType("image");
                            }
                        }
                    }
                } else {
                    activity.showToast(activity, activity.getString(R.string.please_select_pdf_file_only));
                    return true;
                }
            } else {
                if (mFile.getPath().endsWith(".jpg") || mFile.getPath().endsWith(".jpeg") || mFile.getPath().endsWith(".JPG") || mFile.getPath().endsWith(".JPEG")) {
                    for (String keyP : fileDTOS.keySet()) {
                        UploadFile otherFile = fileDTOS.get(keyP);
                        if (!keyP.equalsIgnoreCase(key)) {
                            if (otherFile.getFileSize() > 0) {
                                totalFileSize = totalFileSize + otherFile.getFileSize();
                            }
                        }
                        Utils.updateUploadDocViews(otherFile.getView(), fileDTOS.get(keyP), this, activity);
                    }
                    if (totalFileSize + mFile.length() > 3 * 1024 * 1024) {
                        activity.showToast(activity, R.string.all_file_size_must_under_3_mb);
                        Utils.clearUploadFile(currentFile, this, activity);
                        return false;
                    } else {
                        currentFile.setFileName(mFile.getName());
                        currentFile.setLocalMediaPath(mFile.getAbsolutePath());
                        currentFile.setFileSize(mFile.length());
                        if (currentFile.isImage()) {
                            currentFile.setFileType("image");
                        } else if (!TextUtils.isEmpty(mFile.getAbsolutePath())) {
                            if (mFile.getAbsolutePath().toLowerCase().contains(".pdf")) {
                                currentFile.setFileType("pdf");
                            } else {
                                currentFile.setFileType("image");
                            }
                        }
                    }
                } else {
                    activity.showToast(activity, activity.getString(R.string.please_select_jpg_file_only));
                    return true;
                }
            }
        } else {
            if (!currentFile.getFileKey().equalsIgnoreCase("Img_Passportphoto")) {
                for (String keyO : fileDTOS.keySet()) {
                    UploadFile otherFile = fileDTOS.get(keyO);
                    if (!keyO.equalsIgnoreCase(key)) {
                        if (otherFile.getFileSize() > 0) {
                            totalFileSize = totalFileSize + otherFile.getFileSize();
                        }
                    }
                    Utils.updateUploadDocViews(otherFile.getView(), fileDTOS.get(keyO), this, activity);
                }
                // A null file is accepted only in this branch, returning true without recording;
                // the other branches dereference it first.
                if (mFile == null) {
                    return true;
                }
                if (totalFileSize + mFile.length() > 3 * 1024 * 1024) {
                    activity.showToast(activity, R.string.all_file_size_must_under_3_mb);
                    Utils.clearUploadFile(currentFile, this, activity);
                    return false;
                } else {
                    currentFile.setFileName(mFile.getName());
                    currentFile.setLocalMediaPath(mFile.getAbsolutePath());
                    currentFile.setFileSize(mFile.length());
                    if (currentFile.isImage()) {
                        currentFile.setFileType("image");
                    } else if (!TextUtils.isEmpty(mFile.getAbsolutePath())) {
                        if (mFile.getAbsolutePath().toLowerCase().contains(".pdf")) {
                            currentFile.setFileType("pdf");
                        } else {
                            currentFile.setFileType("image");
                        }
                    }
                }
            } else {
                if (mFile.getPath().endsWith(".jpg") || mFile.getPath().endsWith(".jpeg") || mFile.getPath().endsWith(".JPG") || mFile.getPath().endsWith(".JPEG")) {
                    for (String keyP : fileDTOS.keySet()) {
                        UploadFile otherFile = fileDTOS.get(keyP);
                        if (!keyP.equalsIgnoreCase(key)) {
                            if (otherFile.getFileSize() > 0) {
                                totalFileSize = totalFileSize + otherFile.getFileSize();
                            }
                        }
                        Utils.updateUploadDocViews(otherFile.getView(), fileDTOS.get(keyP), this, activity);
                    }
                    if (totalFileSize + mFile.length() > 3 * 1024 * 1024) {
                        activity.showToast(activity, R.string.all_file_size_must_under_3_mb);
                        Utils.clearUploadFile(currentFile, this, activity);
                        return false;
                    } else {
                        currentFile.setFileName(mFile.getName());
                        currentFile.setLocalMediaPath(mFile.getAbsolutePath());
                        currentFile.setFileSize(mFile.length());
                        if (currentFile.isImage()) {
                            currentFile.setFileType("image");
                        } else if (!TextUtils.isEmpty(mFile.getAbsolutePath())) {
                            if (mFile.getAbsolutePath().toLowerCase().contains(".pdf")) {
                                currentFile.setFileType("pdf");
                            } else {
                                currentFile.setFileType("image");
                            }
                        }
                    }
                } else {
                    activity.showToast(activity, activity.getString(R.string.please_select_jpg_file_only));
                    return true;
                }
            }
        }

        // Reaching here means a file was recorded. Progress restarts at 0 and the row redraws to
        // show the new file.
        currentFile.setTransferPercentage(0L);
        Utils.updateUploadDocViews(currentFile.getView(), currentFile, this, activity);

        return true;
    }

    @Override
    public void onSelectedFile(String fileKey, File mFile) {
        TraceUtils.logE("Parent", "UPLOADFILE: BEFORE Validation Files: " + uploadKeyLabels);

        boolean isValid = isInSizeLimits(fileKey, mFile, uploadKeyLabels);
        TraceUtils.logE("Parent", "UPLOADFILE: AFTER Validation Files: " + uploadKeyLabels);
        if (isValid) {
            UploadFile dto = uploadKeyLabels.get(fileKey);
            if (null != dto
                    && !"false".equalsIgnoreCase(APIDao.getInstance(activity).getString(fileKey.toLowerCase(), ""))) {
                ConfirmDocumentSaveDialog
                        .newInstance(dto)
                        .show(activity
                                        .getSupportFragmentManager(),
                                "confirmDocumentSave");
            }
            Utils.startBFTSIfRequired(activity);
        } else
            activity.showToast(activity, activity.getString(R.string.all_file_size_must_under_3_mb));
    }

    @Override
    public void onSelectedFile(String fileKey, File mFile, boolean doSave) {
        TraceUtils.logE("Parent", "UPLOADFILE: BEFORE Validation Files: " + uploadKeyLabels);

        boolean isValid = isInSizeLimits(fileKey, mFile, uploadKeyLabels);
        TraceUtils.logE("Parent", "UPLOADFILE: AFTER Validation Files: " + uploadKeyLabels);
        if (isValid) {
            UploadFile dto = uploadKeyLabels.get(fileKey);
            if (null != dto && doSave
                    && !"false".equalsIgnoreCase(APIDao.getInstance(activity).getString(fileKey.toLowerCase(), ""))) {
                ConfirmDocumentSaveDialog
                        .newInstance(dto)
                        .show(activity
                                        .getSupportFragmentManager(),
                                "confirmDocumentSave");
            }
            Utils.startBFTSIfRequired(activity);
        } else
            activity.showToast(activity, activity.getString(R.string.all_file_size_must_under_3_mb));
    }

    /**
     * Called with the quality the user picked. It compresses the file into a new one, then
     * validates and records that copy instead of the original. Returns at once for a null file or
     * empty key. It uses the passed context rather than the attached activity.
     */
    public void continueToCompressImage(TAppFolio context, String key, File mFile, int quality) {
        try {
            if (null == mFile || TextUtils.isEmpty(key)) return;
            ImageCompression imageCompression = new ImageCompression(context);
            String flatPhoto = imageCompression.compressImage(mFile.getAbsolutePath(), quality, 2);
            File mediaFile = new File(flatPhoto);
            boolean isValid = isInSizeLimits(key, mediaFile, uploadKeyLabels);
            if (isValid) {
                UploadFile dto = uploadKeyLabels.get(key);
                if (null != dto && !"false".equalsIgnoreCase(APIDao.getInstance(context).getString(key.toLowerCase(), ""))) {
                    ConfirmDocumentSaveDialog
                            .newInstance(dto)
                            .show(context
                                            .getSupportFragmentManager(),
                                    "confirmDocumentSave");
                }
                Utils.startBFTSIfRequired(context);
            } else
                context.showToast(context, context.getString(R.string.all_file_size_must_under_3_mb));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Returns false on the first entry, in keySet order, that is neither optional nor has a file
     * id, showing its label in place of "!DOC_NAME!". Null entries are skipped. An empty map
     * passes.
     */
    public boolean isValidUploads() {
        for (String key : uploadKeyLabels.keySet()) {
            UploadFile uploadFileDTO = uploadKeyLabels.get(key);
            if (uploadFileDTO != null && TextUtils.isEmpty(uploadFileDTO.getFileId()) && !uploadFileDTO.isOptional()) {
                activity.showToast(activity, activity.getString(R.string.please_upload).
                        replaceAll("!DOC_NAME!", uploadFileDTO.getFileUploadLabel()));
                return false;
            }
        }
        return true;
    }

    /**
     * Remembers the entry, then requests camera permissions under 11118, so a grant opens the
     * selfie capture with result code 301.
     */
    public void requestCameraPermissions(UploadFile uploadFile) {
        selectedFile = uploadFile;
        requestPermissions(Constants.CAMERA_PERMISSIONS, 11118);
    }

    /**
     * Requests camera permissions under 11115, so a grant opens the back camera. selectedFile must
     * already be set for the result to be used.
     */
    public void requestCameraPermissionsToLoadImages() {
        requestPermissions(Constants.CAMERA_PERMISSIONS, 11115);
    }

    /**
     * Above API level 32 (S_V2), READ_MEDIA_IMAGES is needed, requested under 8002; below it,
     * WRITE_EXTERNAL_STORAGE, under 101. The key, entry and callback are saved first so the grant
     * handler can open the PDF list with them. If the permission is already granted, the list
     * opens immediately.
     */
    public void requestReadWritePermissionsToLoadPDFs(String key, UploadFile dto, UploadCallback uploadCallback) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                requestKey = key;
                pendingFile = dto;
                pendingCallback = uploadCallback;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 8002);
                    return;
                }
            } else {
                requestKey = key;
                pendingFile = dto;
                pendingCallback = uploadCallback;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    return;
                }
            }
            activity.showPDFListDialog(key, dto, uploadCallback);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Same permission split as the PDF flow, using 8004 and 103. When the permission is already
     * granted, it builds a Digilocker object from the "digilocker" property, keeps it on the
     * activity for onFinish, and opens the web view.
     */
    public void requestReadWritePermissionsToDigilocker(String key, UploadFile dto, UploadCallback uploadCallback) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                requestKey = key;
                pendingFile = dto;
                pendingCallback = uploadCallback;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 8004);
                    return;
                }
            } else {
                requestKey = key;
                pendingFile = dto;
                pendingCallback = uploadCallback;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                    return;
                }
            }
            Digilocker mDigilocker = new Digilocker();
            mDigilocker.setKey(requestKey);
            mDigilocker.setUrl(Utils.getPropertyValue(activity, "digilocker"));
            activity.tmpDigilocker = mDigilocker;
            activity.launchDigilockerWebView(mDigilocker, this);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Gallery permission flow using 8003 and 102. No pending state is saved, because the later
     * result relies on selectedFile set before the picker sheet opened.
     */
    public void requestReadWritePermissionsToLaunchGallery() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 8003);
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return;
            }
        }

        launchGallery(200);
    }

    private void showPermissionDeniedDialog() {

        final String goToSettingsLabel = "Grant Permission";
        final String cancelLabel = "Cancel";
        final String title = "Permission Required";
        final String mesgTextSdkVer33 = "Please grant Photos and Videos permission to access external storage in the app settings.";
        final String mesgTextSdkVer28 = "Please grant Storage permission to access external storage in the app settings.";
        final String mesgTextSdkVer31 = "Please grant Files and media permission to access external storage in the app settings.";

        // Handle the denied permission request
        AlertDialog.Builder builder;
        // The message names the permission group each Android version shows: photos and videos
        // above S_V2, storage below Q, and files and media otherwise. The positive button opens
        // this app's settings page.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(mesgTextSdkVer33)
                    .setPositiveButton(goToSettingsLabel, (dialog, which) -> {
                        // Open app settings to grant permission manually (if desired)
                        openAppSettings();
                    })
                    .setNegativeButton(cancelLabel, (dialog, which) -> {
                        // Do nothing when cancel is clicked
                    });
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(mesgTextSdkVer28)
                    .setPositiveButton(goToSettingsLabel, (dialog, which) -> {
                        // Open app settings to grant permission manually (if desired)
                        openAppSettings();
                    })
                    .setNegativeButton(cancelLabel, (dialog, which) -> {
                        // Do nothing when cancel is clicked
                    });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(mesgTextSdkVer31)
                    .setPositiveButton(goToSettingsLabel, (dialog, which) -> {
                        // Open app settings to grant permission manually (if desired)
                        openAppSettings();
                    })
                    .setNegativeButton(cancelLabel, (dialog, which) -> {
                        // Do nothing when cancel is clicked
                    });
        } else return;
        builder.create().show();
    }

    /**
     * Builds a "package:" URI for this app so the settings screen opens directly on its details
     * page.
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Callback contract for screens that report a change back to their host, either by list
     * position or by key, each with a value and a flag.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int position, String value, boolean flag);

        void onFragmentInteraction(String key, String value, boolean flag);
    }
}
