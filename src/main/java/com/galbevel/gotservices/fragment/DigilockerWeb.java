/*
 * Opens the page given by a Digilocker object in a WebView and watches navigation for download
 * links. When one matches, it downloads the file with HTTPDownloadTask, gives the file to the
 * parent fragment under the Digilocker key, and removes itself from the back stack. Page-load and
 * certificate errors are shown in ConfirmGoBackDialog. The answer to a certificate prompt comes
 * back as a broadcast, which SSLErrorStatusReceiver handles using the SslErrorHandler kept in a
 * field. setParent must be called before a download finishes, otherwise onFinish fails inside its
 * try block and only logs the exception.
 */
package com.galbevel.gotservices.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmGoBackDialog;
import com.galbevel.gotservices.dto.Digilocker;
import com.galbevel.gotservices.tasks.HTTPDownloadTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class DigilockerWeb extends Parent {

    /**
     * Cached so that a later onCreateView returns the same view and WebView, keeping the loaded
     * page instead of inflating and loading again.
     */
    private View rootView;
    private TAppFolio activity;
    private Digilocker digilocker;
    private Parent parentFragment;
    private WebView webView;
    private ProgressBar progressBar;
    private final String logTag = "DigilockerWeb";
    private OnFragmentInteractionListener interactionListener;
    /**
     * The two broadcast actions SSLErrorStatusReceiver listens for; they are public so code
     * outside this class can send them.
     */
    public static final String SSL_ERROR_OK = "com.tfolio.telangana.gov.ssl.error.ok";
    public static final String SSL_ERROR_CANCEL = "com.tfolio.telangana.gov.ssl.error.cancel";
    /**
     * Set in handleSslError and cleared by the receiver; only the most recent certificate error's
     * handler is kept.
     */
    private SslErrorHandler sslErrorHandler;
    private SSLErrorStatusReceiver sslErrorReceiver;

    public DigilockerWeb() {
        // Required empty public constructor
    }

    @Override
    public boolean back() {
        // Back presses always open the confirm dialog for this WebView instead of leaving at once.
        ConfirmGoBackDialog.newInstance(webView, "", -1).show(activity.getSupportFragmentManager(), "confirmGoBackDialog");
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(activity.getString(R.string.txt_digilocker), null, false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.interactionListener = (OnFragmentInteractionListener) context;
        this.activity = (TAppFolio) context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String localeStrings[] = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, localeStrings[APIDao.getInstance(activity).getLocaleIndex()]);
        // Returning early here also skips registering the receiver again, so each instance
        // registers it once, matching the single unregister in onDestroy.
        if (rootView != null) {
            return rootView;
        }
        // Register the broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SSL_ERROR_OK);
        intentFilter.addAction(SSL_ERROR_CANCEL);
        sslErrorReceiver = new SSLErrorStatusReceiver();
        try {
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app. If
            // registration fails, it is only logged, and answers to certificate prompts are then
            // never received.
            ContextCompat.registerReceiver(activity, sslErrorReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        rootView = inflater.inflate(R.layout.fragment_payment_web_view, container, false);
        setHasOptionsMenu(true);
        webView = rootView.findViewById(R.id.paymentWebView);
        webView.clearCache(true);
        progressBar = rootView.findViewById(R.id.progressBar);

        if (getArguments() != null) {
            // Without a Digilocker argument, the WebView is never configured or loaded and stays
            // blank.
            digilocker = (Digilocker) getArguments().getSerializable("digilocker");
            if (digilocker != null) {
                TraceUtils.logE(logTag, "digilocker Info: " + digilocker);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setSupportMultipleWindows(false);
                webView.getSettings().setDomStorageEnabled(true);
                webView.setWebChromeClient(new MyWebChromeClient());

                webView.setWebViewClient(new MyWebViewClient());
                // The clients are set before loadUrl so the first navigation and any errors
                // already go through them.
                webView.loadUrl(digilocker.getUrl());

            }
        }
        return rootView;
    }

    public static class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Non-static because it uses the fragment's progressBar, webView, activity and
     * sslErrorHandler.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TraceUtils.logE(logTag, "Digilocker: onPageFinished: " + url);
            // Runs for every finished page, including redirects, so the indeterminate bar shown in
            // shouldOverrideUrlLoading is hidden again.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TraceUtils.logE(logTag, "Digilocker: onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        /**
         * On newer platforms, the default request-based onReceivedError forwards main-frame errors
         * to this overload, which is why the override below calls super. An empty description
         * falls back to a message derived from the error code.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                TraceUtils.logE("Digilocker", "Digilocker: ERROR: onReceivedError: " + failingUrl + ", description: " + description);
                if (TextUtils.isEmpty(description)) {
                    showErrorCodeDialog(errorCode);
                } else {
                    ConfirmGoBackDialog.newInstance(webView, description, true, 0, -1).show(activity.getSupportFragmentManager(), "confirmGoBackDialog");
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }

        private void showErrorCodeDialog(int errorCode) {
            try {
                String description;
                // The ERROR_ constants are inherited from WebViewClient; any code not listed, such
                // as ERROR_UNSAFE_RESOURCE, gets the default text.
                switch (errorCode) {

                    case ERROR_AUTHENTICATION:
                        description = "User authentication failed on server";
                        break;
                    case ERROR_TIMEOUT:
                        description = "The server is taking too much time to communicate. Try again later.";
                        break;
                    case ERROR_TOO_MANY_REQUESTS:
                        description = "Too many requests during this load";
                        break;
                    case ERROR_UNKNOWN:
                        description = "Generic error";
                        break;
                    case ERROR_BAD_URL:
                        description = "Check entered URL..";
                        break;
                    case ERROR_CONNECT:
                        description = "Failed to connect to the server";
                        break;
                    case ERROR_FAILED_SSL_HANDSHAKE:
                        description = "Failed to perform SSL handshake";
                        break;
                    case ERROR_HOST_LOOKUP:
                        description = "Server or proxy hostname lookup failed";
                        break;
                    case ERROR_PROXY_AUTHENTICATION:
                        description = "User authentication failed on proxy";
                        break;
                    case ERROR_REDIRECT_LOOP:
                        description = "Too many redirects";
                        break;
                    case ERROR_UNSUPPORTED_AUTH_SCHEME:
                        description = "Unsupported authentication scheme (not basic or digest)";
                        break;
                    case ERROR_UNSUPPORTED_SCHEME:
                        description = "Unsupported URI scheme";
                        break;
                    case ERROR_FILE:
                        description = "Generic file error";
                        break;
                    case ERROR_FILE_NOT_FOUND:
                        description = "File not found";
                        break;
                    case ERROR_IO:
                        description = "The server failed to communicate. Try again later.";
                        break;
                    default:
                        description = "Unknown error occured.";
                        break;
                }

                // This uses the same tag as the dialog in the legacy error path, so both kinds of
                // error open the same dialog type.
                ConfirmGoBackDialog.newInstance(webView, description, true, 0, -1).show(activity.getSupportFragmentManager(), "confirmGoBackDialog");
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            TraceUtils.logE("Digilocker", "Digilocker: ERROR: " + error.toString());
            // The super call is what passes main-frame errors on to the legacy overload above,
            // which shows the dialog.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            super.onReceivedHttpError(view, request, errorResponse);
            TraceUtils.logE("Digilocker", "Digilocker: ERROR: onReceivedHttpError: error" + errorResponse);
        }

        /**
         * The super call is never made, so the load waits until the kept handler is acted on
         * instead of being cancelled right away.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            TraceUtils.logE("Digilocker", "Digilocker: ERROR: onReceivedSslError: error" + error);
            handleSslError(handler, error);
        }

        // Keeps the handler and asks the user whether to continue despite the certificate error
        private void handleSslError(SslErrorHandler handler, SslError e) {
            try {
                sslErrorHandler = handler;
                String message = "Certificate error.";
                // Only the primary error picks the text; for example, SSL_EXPIRED gives
                // "Certificate has expired.", while a code not listed keeps "Certificate error.".
                switch (e.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        message = "Certificate date is not valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "Certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "Certificate ID is mismatched.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "Certificate is not yet valid.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "Certificate is untrusted.";
                        break;
                }
                message += " Do you want to continue anyway?";
                // This dialog uses its own tag, unlike the load-error dialogs.
                ConfirmGoBackDialog.newInstance(webView, message, 10).show(activity.getSupportFragmentManager(), "confirmGoSSLErrorDialog");
            } catch (Exception ex) {
                TraceUtils.logException(ex);
            }
        }

        private void downloadFile(String url) {
            // This fragment is the callback, so the result arrives in onFinish or onError with
            // helperId 1.
            HTTPDownloadTask httpDownloadTask = new HTTPDownloadTask(activity, DigilockerWeb.this);
            httpDownloadTask.userRequest(activity.getString(R.string.downloading),
                    1, url);
        }

        /**
         * Newer platforms reach this through the default request-based overload. Returning true
         * stops the WebView from loading the link itself, and false lets it continue. The progress
         * bar is shown for every navigation and hidden in onPageFinished or in the download
         * branch.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            // Matched as a substring anywhere in the URL, for both schemes; loading is stopped
            // before the download starts, so the page stays as it was.
            if (!TextUtils.isEmpty(url) && (url.contains("https://mgov.telangana.gov.in/DGDownloads/") || url.contains("http://mgov.telangana.gov.in/DGDownloads/"))) {
                view.stopLoading();
                view.clearCache(true);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
                downloadFile(url.trim());
                return true;
            }

            return false;
        }
    }

    @Override
    public void onFinish(Object result, int helperId) {

        // The result is split on "##" and needs at least three parts. For example,
        // "a/b.pdf##x##application/pdf" gives filePath "a/b.pdf". With fewer parts, reading
        // data[1] throws before the file is handed on, and the exception is only logged.
        if (helperId == 1 && result != null) {
            try {
                String data[] = result.toString().split("##");
                String filePath = data[0];
                TraceUtils.logE("Digilocker", "Digilocker: " + filePath + ", " + data[1] + ", mimetype: " + data[2]);
                // The file goes to the parent under the Digilocker key, and only then is this
                // fragment popped, so the parent is already holding the file when it comes back
                // into view.
                parentFragment.onSelectedFile(digilocker.getKey(), new File(filePath));
                activity.clearOneFragmentBackStack();
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onError(String message, int helperId) {
        super.onError(message, helperId);
        // The message is shown as a toast after the base handling, whatever the helperId.
        activity.showToast(activity, message);
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (sslErrorReceiver != null) {
                // Pairs with the one registration in onCreateView; an exception such as
                // unregistering a receiver that was never registered is only logged.
                activity.unregisterReceiver(sslErrorReceiver);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Resets the Digilocker title when this fragment becomes visible again after another
        // fragment changed it.
        if (!hidden) {
            interactionListener.onFragmentInteraction(activity.getString(R.string.txt_digilocker), null, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sets the fragment that receives the downloaded file in onFinish.
     */
    public void setParent(Parent fragment) {
        this.parentFragment = fragment;
    }

    public class SSLErrorStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                String action = intent.getAction();
                if (SSL_ERROR_OK.equalsIgnoreCase(action)) {
                    if (sslErrorHandler != null) {
                        sslErrorHandler.cancel();
                        sslErrorHandler = null;
                    }

                } else if (SSL_ERROR_CANCEL.equalsIgnoreCase(action)) {
                    if (webView != null && webView.canGoBack()) {
                        activity.clearOneFragmentBackStack();
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }
}
