/*
 * A WebView whose three constructors all apply one setup: JavaScript, DOM and database storage, no
 * HTTP cache, mixed content blocked and a custom file chooser. loadUrl posts each load to the
 * activity's UI thread and sends it with the header map from setHeaders; HeaderWebViewClient sends
 * in-page link navigations back through those headers. A page file input opens a chooser offering
 * image pick and, when a handler exists, camera capture. The hosting activity must pass the result
 * for request code FCR to onFileChooserResult, which hands Uris to the waiting page.
 */
package com.galbevel.gotservices.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.TraceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ContainerWebView extends WebView {

    /**
     * Request code for startActivityForResult; the hosting activity matches on it before calling
     * onFileChooserResult.
     */
    public static final int FCR = 1;
    /**
     * Extra request headers for loads through loadUrl and for navigations intercepted by
     * HeaderWebViewClient; stays null until setHeaders is called.
     */
    Map<String, String> headers = null;
    /**
     * Holds "file:" plus the absolute path of the latest camera target file; onFileChooserResult
     * falls back to it when a successful result carries no parsable Uri.
     */
    private String photoPath;
    private Context context = null;
    /**
     * The page's pending chooser callback; at most one is held, and onFileChooserResult clears it
     * once answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public ContainerWebView(Context context) {
        super(context);
        setupWebView(context);
    }

    public ContainerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView(context);
    }

    public ContainerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupWebView(context);
    }

    /**
     * The name is "img_" plus a yyyyMMdd_HHmmss timestamp and "_"; createTempFile adds a unique
     * part and ".jpg" inside the public Pictures directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(Context context) {
        this.context = context;
        WebSettings webSetting = this.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        this.setVerticalScrollBarEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setSaveFormData(false);
        webSetting.setSavePassword(false);

        // WebSQL data goes to the app-private "database" directory.
        String databasePathStr = context.getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabaseEnabled(true);
        webSetting.setDatabasePath(databasePathStr);
        webSetting.setDomStorageEnabled(true);
        String cachePathStr = context.getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setAllowContentAccess(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.setVerticalScrollBarEnabled(true);
        this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        try {
            // getMethod throws when the setter does not exist, so the catch logs it and setup
            // still finishes.
            Method m = this.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (m != null) {
                m.invoke(this.getSettings(), false);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        setWebViewClient(new HeaderWebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested estimate, so a 5 MB estimate gives a 10 MB quota.
                long newQuota = estimatedSize * 2;
                quotaUpdater.updateQuota(newQuota);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A still-pending earlier request is answered with null so that page is not left
                // waiting before the new callback replaces it.
                if (ContainerWebView.this.filePathCallback != null) {
                    ContainerWebView.this.filePathCallback.onReceiveValue(null);
                }
                ContainerWebView.this.filePathCallback = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Camera capture is offered only when some installed activity handles the capture
                // intent.
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (IOException e) {
                        TraceUtils.logException(e);
                    }
                    // If the image file could not be created, the camera intent is dropped and the
                    // chooser offers only content selection.
                    if (photoFile != null) {
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                context, context.getString(R.string.file_authority), photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");
                contentSelectionIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }
                // The chooser shows the image content picker as the main option and the camera
                // intent, if any, as an extra initial option.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                ((Activity) getContext()).startActivityForResult(chooserIntent, FCR);
                // Returning true tells WebView this code owns the request and will answer
                // filePathCallback later.
                return true;
            }
        });
        clearView();
    }

    /**
     * Any exception thrown while loading is logged instead of reaching the posted UI-thread task.
     */
    private void loadUrlSafely(String url) {
        try {
            loadUrlWithHeaders(url);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void loadUrlWithHeaders(String url) {
        super.loadUrl(url, headers);
        requestFocus(View.FOCUS_DOWN);
    }

    /**
     * Steps back once in history when possible; returns false when there is no history, so the
     * caller can fall back to its own back handling.
     */
    public boolean back() {
        boolean _back = super.canGoBack();
        if (_back) {
            super.goBack();
        }
        return _back;
    }

    /**
     * Loads are posted to the UI thread, so callers on any thread can use this; the context must
     * be an AppCompatActivity for the cast to succeed.
     */
    @Override
    public void loadUrl(@NonNull final String url) {
        ((AppCompatActivity) context).runOnUiThread(() -> loadUrlSafely(url));
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Hands the result of the file chooser (request FCR) to the page: the picked file, else the photo taken, or
     * nothing when cancelled. The hosting activity calls this from its onActivityResult.
     */
    public void onFileChooserResult(int resultCode, Intent data) {
        // parseResult gives null for a cancelled result or one without data. On RESULT_OK that
        // means the camera wrote to photoPath, whose Uri is sent instead.
        if (filePathCallback != null) {
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            if (results == null && resultCode == Activity.RESULT_OK && photoPath != null) {
                results = new Uri[]{Uri.parse(photoPath)};
            }
            filePathCallback.onReceiveValue(results);
            // Clearing the callback keeps a later result from answering the same page request
            // twice.
            filePathCallback = null;
        }
    }

    /**
     * Routes link navigations through this view so that each follow-up request uses the same
     * header handling as loadUrl.
     */
    private class HeaderWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With headers, the URL goes straight to the two-argument loadUrl. Otherwise it goes
            // through the overridden loadUrl, which posts it to the UI thread.
            if (headers.size() > 0) {
                view.loadUrl(url, headers);
            } else {
                view.loadUrl(url);
            }
            // Returning true stops WebView's own load of the URL, because the load was already
            // started above.
            return true;
        }
    }
}
