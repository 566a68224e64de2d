/*
 * Shows a payment gateway page in a WebView and hands the outcome to a status screen. onCreateView
 * builds a form body from a configured template, the PaymentValues argument and stored user data,
 * signs it with MixUpValue and posts it to the configured gateway URL. MyWebViewClient checks
 * every page start: reaching the return host ends this screen and opens the payment status
 * fragment with that URL and descValue, while load errors open ConfirmGoBackDialog.
 * SSLErrorStatusReceiver listens for two app-local broadcasts that either proceed on the SSL
 * handler saved in sslErrorHandler or pop this fragment. onAttach must run first, because it sets
 * the listener and activity fields every other method uses.
 */
package com.galbevel.gotservices.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.galbevel.gotservices.common.MixUpValue;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmGoBackDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class TransactNew extends Parent {

    /**
     * Broadcast actions that SSLErrorStatusReceiver answers: the ok action proceeds on the stored
     * sslErrorHandler, and the cancel action pops one back-stack entry.
     */
    public static final String SSL_ERROR_OK = "com.tfolio.telangana.gov.ssl.error.ok";
    public static final String SSL_ERROR_CANCEL = "com.tfolio.telangana.gov.ssl.error.cancel";
    private final String tag = "TransactNew";
    private ProgressBar progressBar;
    private WebView webView;
    private OnFragmentInteractionListener listener;
    private JSONObject paymentJson;
    private View rootView;
    private TAppFolio activity;
    private String amount, cardType, serviceType, actionId;
    /**
     * Filled by Utils.loadPaymentDescriptions and looked up with upper-case keys of the form
     * SERVICE_ACTION; for example, service "bill" with action "pay" gives the key "BILL_PAY".
     */
    private final HashMap<String, String> paymentDescriptions = new HashMap<>();
    /**
     * Package-private and shared with MyWebViewClient, which uses it to pick the dialog type and
     * passes it to the status fragment; it can be null when the map has no entry for the key.
     */
    String descValue = "";
    /**
     * Written by showSslErrorDialog and read by the receiver's ok branch, so a proceed only has an
     * effect after that dialog has stored a handler.
     */
    private SslErrorHandler sslErrorHandler;

    private SSLErrorStatusReceiver sslErrorReceiver;


    /**
     * Always returns true, so the back press is consumed and leaving is routed through the
     * confirmation dialog, which is given the WebView.
     */
    @Override
    public boolean back() {
        ConfirmGoBackDialog.newInstance(webView)
                .show(activity.getSupportFragmentManager(), "confirmGoBackDialog");
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(activity.getString(R.string.complete_your_payment), null, false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener and be a TAppFolio, or
        // these casts throw ClassCastException.
        listener = (OnFragmentInteractionListener)  context;
        activity = (TAppFolio)context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied before the cached-view check, so it is re-applied even when the
        // existing view is reused.
        String[] langValues = activity.getResources().getStringArray(R.array.lang_locale);
        String langLocale = langValues[APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, langLocale);

        // The view is built once and then reused, which keeps the loaded gateway page and
        // registers the receiver only once.
        if (rootView != null) {
            return rootView;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(SSL_ERROR_OK);
        filter.addAction(SSL_ERROR_CANCEL);
        sslErrorReceiver = new SSLErrorStatusReceiver();
        // The receiver is not exported, so only broadcasts from this app reach it; if registration
        // fails, the unregister call in onDestroy throws and is caught there.
        try {
            ContextCompat.registerReceiver(activity, sslErrorReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }catch (Exception e){
        }
        rootView = inflater.inflate(R.layout.fragment_payment_web_view, container, false);
        setHasOptionsMenu(true);

        webView = (WebView) rootView.findViewById(R.id.paymentWebView);
        // Passing true also clears the disk cache, so the gateway page is fetched fresh.
        webView.clearCache(true);

        APIDao api = APIDao.getInstance(activity);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Must run before the descValue lookup below, which reads this map.
        loadPaymentDescriptions();
        Bundle args = getArguments();
        if (args != null) {
            PaymentValues values = (PaymentValues) getArguments().getSerializable("paymentInfo");
            if (values != null) {
                serviceType = values.getServiceType();
                String json = values.getBodyJson();
                values.getTargetNumber();
                amount = values.getAmountToBePaid();
                cardType = values.getCardType();
                actionId = values.getActionId();
                try {
                    paymentJson = new JSONObject(json);
                    // Literal tokens are stored under these keys; nothing in this class replaces
                    // them before the JSON is encoded into the body.
                    paymentJson.put("authcode", "!AUTHCODE!");
                    paymentJson.put("cardtype", "!CARDTYPE!");
                    paymentJson.put("imitransid", "!IMITRANSID!");
                    paymentJson.put("ptransid", "!PTRANSID!");
                    paymentJson.put("email", api.getString("email", ""));
                    paymentJson.put("userName", api.getString("firstname", ""));
                    descValue = values.getDescValue();
                    // A description passed in the arguments takes priority; the map lookup is used
                    // only when it is empty.
                    if (TextUtils.isEmpty(descValue))
                        descValue = paymentDescriptions.get((serviceType + "_" + actionId).toUpperCase(Locale.US));
                } catch (Exception ex) {
                }
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // With multiple windows off, links that target a new window load in this same WebView.
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());

        String gateway = Utils.getPropertyValue(activity, "payment_gateway");
        String gatewayBody = Utils.getPropertyValue(activity, "payment_gateway_body");
        // amount, cardType, serviceType and actionId must be non-null here, because String.replace
        // throws on a null replacement, so the fragment needs a paymentInfo argument with a
        // parseable body.
        String transId = Utils.getString(paymentJson, "tid");
        // Each placeholder in the configured template is replaced with its value, and the whole
        // payment JSON is percent-encoded by Uri.encode, so for example '{' becomes %7B; a null
        // descValue becomes an empty string.
        gatewayBody = gatewayBody.replace("<TRANS_ID>", transId).replace("<AMOUNT>", amount).replace("<CARD_TYPE>", cardType).
                replace("<MOBILE_NO>", api.getString("userMobileNumber", "")).replace("<SERVICE>", serviceType).
                replace("<PAYMENT_ACTION>", actionId).replace("<JSON>", Uri.encode(paymentJson.toString())).
                replace("!ACTION_DESC!", TextUtils.isEmpty(descValue) ? "" : descValue);
        MixUpValue mixUpValue = new MixUpValue();
        // The salt is only part of the signed text, not of the posted body
        String saltedBody = gatewayBody + "&SALT=" + mixUpValue.getValues(transId);
        // The signature covers the fully substituted body plus the salt, prefixed with REQBODY=,
        // so any change to gatewayBody after this point would make the body differ from the signed
        // text.
        gatewayBody += "&sig=" + mixUpValue.encryption("REQBODY=" + saltedBody);
        TraceUtils.logE(tag, "Transact body: AFTER: "+gatewayBody);
        TraceUtils.logE(tag, "Domain: AFTER: "+gateway+"\nTransact body: "+gatewayBody);
        // The body is sent as POST data; getBytes uses the platform default charset, which is
        // UTF-8 on Android.
        webView.postUrl(gateway, gatewayBody.getBytes());
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (sslErrorReceiver != null) {
                // Uses the activity saved in onAttach; any exception, including one for a receiver
                // that was never registered, is logged and not rethrown.
                activity.unregisterReceiver(sslErrorReceiver);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the screen title whenever the fragment becomes visible again, matching
        // onActivityCreated.
        if (!hidden)
            listener.onFragmentInteraction(activity.getString(R.string.complete_your_payment), null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadPaymentDescriptions() {
        Utils.loadPaymentDescriptions(paymentDescriptions);
    }

    public class SSLErrorStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String status = intent.getAction();
                // Actions are compared ignoring case; proceed only acts if a handler was stored
                // earlier.
                if (SSL_ERROR_OK.equalsIgnoreCase(status)) {
                    if (sslErrorHandler != null) {
                        sslErrorHandler.proceed();
                    }
                } else if (SSL_ERROR_CANCEL.equalsIgnoreCase(status)) {
                    // The fragment is popped only when the WebView has history; on the first page
                    // the cancel broadcast does nothing.
                    if (webView!= null && webView.canGoBack()) {
                        activity.clearOneFragmentBackStack();
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Only delegates to the default; the progress bar is driven by page start and finish in
     * MyWebViewClient instead.
     */
    public static class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    public class MyWebViewClient extends WebViewClient {

        /**
         * Returns 5 only when descValue equals "TSRTC" ignoring case, and 1 otherwise, including
         * when descValue is null.
         */
        private int getDialogType() {
            return !TextUtils.isEmpty(descValue) && "TSRTC".equalsIgnoreCase(descValue) ?
                    5 : 1;
        }

        /**
         * Maps the WebViewClient ERROR_* codes -1 to -15 to messages; for example, -2 gives the
         * hostname lookup message, and any code outside that range keeps the unknown-error text.
         */
        private void showErrorCodeDialog(final int errorCode){
            try {
                String error = "Unknown error occured.";
                if (errorCode == -1) {
                    error = "Generic error";
                } else if (errorCode == -2) {
                    error = "Server or proxy hostname lookup failed";
                } else if (errorCode == -3) {
                    error = "Unsupported authentication scheme (not basic or digest)";
                } else if (errorCode == -4) {
                    error = "User authentication failed on server";
                } else if (errorCode == -5) {
                    error = "User authentication failed on proxy";
                } else if (errorCode == -6) {
                    error = "Failed to connect to the server";
                } else if (errorCode == -7) {
                    error = "The server failed to communicate. Try again later.";
                } else if (errorCode == -8) {
                    error = "The server is taking too much time to communicate. Try again later.";
                } else if (errorCode == -9) {
                    error = "Too many redirects";
                } else if (errorCode == -10) {
                    error = "Unsupported URI scheme";
                } else if (errorCode == -11) {
                    error = "Failed to perform SSL handshake";
                } else if (errorCode == -12) {
                    error = "Check entered URL..";
                } else if (errorCode == -13) {
                    error = "Generic file error";
                } else if (errorCode == -14) {
                    error = "File not found";
                } else if (errorCode == -15) {
                    error = "Too many requests during this load";
                }
                final int dialogType = getDialogType();
                ConfirmGoBackDialog.newInstance(webView, error, true, dialogType).show(activity.getSupportFragmentManager(), "confirmGoBackDialog");
            }
            catch (Exception ex){
                TraceUtils.logException(ex);
            }
        }

        /**
         * Saves the handler for the receiver, picks a message from the primary error (other kinds
         * keep the generic text), and opens the dialog with type 10, whose answer arrives as an ok
         * or cancel broadcast.
         */
        private void showSslErrorDialog(SslErrorHandler handler, SslError error){
            try {
                sslErrorHandler = handler;
                String msg = "Certificate error.";
                switch (error.getPrimaryError()){
                    case SslError.SSL_EXPIRED:
                        msg = "Certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        msg = "Certificate ID is mismatched.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        msg = "Certificate is not yet valid.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        msg = "Certificate is untrusted.";
                        break;
                    case SslError.SSL_DATE_INVALID:
                        msg = "Certificate date is not valid.";
                        break;
                }
                msg += " Do you want to continue anyway?";
                ConfirmGoBackDialog.newInstance(webView, msg, 10)
                        .show(activity.getSupportFragmentManager(), "confirmGoSSLErrorDialog");
            } catch (Exception ex){
                TraceUtils.logException(ex);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TraceUtils.logE(tag, "WEBVIEW PAYMENT: onPageFinished: "+url);
            // Hides the indeterminate bar that onPageStarted showed.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TraceUtils.logE(tag, "WEBVIEW PAYMENT: onPageStarted: "+url);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

            // The scheme must be http or https and the host must be one of the two exact names
            // checked, so a host such as sub.telangana.gov.in does not match; a null host never
            // matches.
            Uri returnUri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
            if (returnUri != null && ("http".equalsIgnoreCase(returnUri.getScheme()) || "https".equalsIgnoreCase(returnUri.getScheme())) &&
                    ("telangana.gov.in".equalsIgnoreCase(returnUri.getHost()) ||
                    "www.telangana.gov.in".equalsIgnoreCase(returnUri.getHost()))) {
                // On a return URL, loading stops and this fragment is popped before the status
                // fragment opens with the full URL, so the return page is never shown here; super
                // is skipped in this branch.
                view.stopLoading();
                view.clearCache(true);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
                activity.clearOneFragmentBackStack();
                activity.launchPaymentStatusFragment(url, descValue);
            } else
                super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            try {
                TraceUtils.logE("WEBVIEW PAYMENT",
                        "WEBVIEW PAYMENT: ERROR: onReceivedError: "+failingUrl+", description: "+description+"error code"+errorCode);
                // If the description is empty, the message comes from the error-code table;
                // otherwise the WebView's own description is shown, with the same dialog type rule
                // in both cases.
                if (TextUtils.isEmpty(description)) {
                    showErrorCodeDialog(errorCode);
                } else {
                    int dialogType = getDialogType();
                    ConfirmGoBackDialog.newInstance(webView, description, true, dialogType).show(activity.getSupportFragmentManager(), "confirmGoBackDialog");
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            catch (Exception ex){
                TraceUtils.logException(ex);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                TraceUtils.logE("WEBVIEW PAYMENT",
                        "WEBVIEW PAYMENT: ERROR: "+error.toString());

            // The default implementation passes main-frame errors on to the deprecated overload
            // above, so only those errors show a dialog, while sub-resource errors are only
            // logged.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP status errors are logged only and never show a dialog.
            super.onReceivedHttpError(view, request, errorResponse);
            TraceUtils.logE(
                    "WEBVIEW PAYMENT", "WEBVIEW PAYMENT: ERROR: onReceivedHttpError: error"+errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            TraceUtils.logE("WEBVIEW PAYMENT", "WEBVIEW PAYMENT: ERROR: onReceivedSslError: error"+error);
            // The load is cancelled straight away, and the -11 code shows the SSL handshake
            // message in a go-back dialog.
            handler.cancel();
            showErrorCodeDialog(ERROR_FAILED_SSL_HANDSHAKE);
        }
    }
}
