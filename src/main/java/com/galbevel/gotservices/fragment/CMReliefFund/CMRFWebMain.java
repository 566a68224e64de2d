/*
 * Hosts the CM relief fund donation site in a WebView and hands control back to the app once the
 * site returns. onCreateView loads the donation page with the user's mobile number and a generated
 * transaction id. MyWebViewClient watches each page start for the return host and then passes the
 * whole URL to the activity's payment-status launcher. An SSL error stores its handler and shows a
 * dialog whose answer arrives as a broadcast; the receiver then cancels the pending load. rootView
 * is cached, so the page and receiver are set up only once per fragment instance.
 */
package com.galbevel.gotservices.fragment.CMReliefFund;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmGoBackDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;

public class CMRFWebMain extends Parent {

    /**
     * Broadcast actions for the two answers of the SSL dialog; the receiver registered in
     * onCreateView listens for both.
     */
    public static final String SSL_ERROR_OK = "com.tfolio.telangana.gov.ssl.error.ok";
    public static final String SSL_ERROR_CANCEL = "com.tfolio.telangana.gov.ssl.error.cancel";
    private WebView webView;
    private View rootView;
    private OnFragmentInteractionListener listener;
    private TAppFolio activity;
    private ProgressBar progressBar;

    private String firstParam, secondParam;

    private BroadcastReceiver sslErrorReceiver;

    /**
     * Pending handler from the latest SSL error, set in showSslErrorDialog and nulled once the
     * receiver cancels it.
     */
    private SslErrorHandler sslErrorHandler;

    public CMRFWebMain() {
        // Required empty public constructor
    }

    /**
     * Stores the two values under "param1" and "param2", which onCreate reads back.
     */
    public static CMRFWebMain newInstance(String param1, String param2) {
        CMRFWebMain fragment = new CMRFWebMain();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean back() {

        // Back never pops directly; it asks for confirmation through a dialog given the WebView,
        // and always returns true.
        ConfirmGoBackDialog dialog = ConfirmGoBackDialog.newInstance(webView);

        dialog.show(activity.getSupportFragmentManager(), "confirmGoBackDialog");

        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar title is set once the activity exists and again in onHiddenChanged.
        listener.onFragmentInteraction(activity.getString(R.string.cm_relief_fund), null, false);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        listener = (OnFragmentInteractionListener) context;
        activity = (TAppFolio) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = activity;
        String[] languagesList = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied before the view is inflated, as in the payment status screen.
        Utils.setLocale(context, languagesList[APIDao.getInstance(activity).getLocaleIndex()]);

        // A recreated view reuses the cached rootView, so the page is not reloaded and the
        // receiver is not registered a second time.
        if (rootView != null)
            return rootView;


        IntentFilter sslErrorFilter = new IntentFilter();
        sslErrorFilter.addAction(SSL_ERROR_OK);
        sslErrorFilter.addAction(SSL_ERROR_CANCEL);
        sslErrorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Either answer refuses the page whose certificate failed, so its load ends.
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel();
                    sslErrorHandler = null;
                }
            }
        };
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within the app.
        ContextCompat.registerReceiver(activity, sslErrorReceiver, sslErrorFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        rootView = inflater.inflate(R.layout.fragment_c_m_r_f_web_main, container, false);

        setHasOptionsMenu(true);

        progressBar = rootView.findViewById(R.id.progressBar);
        webView = rootView.findViewById(R.id.CMRFWebView);
        // The cache is cleared so the donation page is fetched fresh.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());

        String mobileNumber = apiDao.getString("userMobileNumber", "");
        // The id is "CMRF" followed by the current milliseconds; at 1234567 ms it is CMRF1234567.
        String transactionId = "CMRF" + System.currentTimeMillis();

        // The page receives the user's mobile number and the generated id as the mobileNumber and
        // transID query parameters.
        webView.loadUrl(Utils.getPropertyValue(activity, "cmrf_site") + "DONATEONLINE_TAPP.aspx?mobileNumber=" + mobileNumber + "&transID=" + transactionId);

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Any exception is swallowed here, such as unregisterReceiver throwing
            // IllegalArgumentException for a receiver that is not registered.
            if (sslErrorReceiver != null)
                activity.unregisterReceiver(sslErrorReceiver);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(activity.getString(R.string.cm_relief_fund), null, false);
        }
    }

    /**
     * Only delegates; the progress bar is driven by MyWebViewClient instead.
     */
    public static class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Non-static, so it can reach progressBar, activity, webView and sslErrorHandler of the
     * fragment.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown as indeterminate at every page start and hidden again in onPageFinished or on
            // interception.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            Uri returnUri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
            if (returnUri != null && ("http".equalsIgnoreCase(returnUri.getScheme()) || "https".equalsIgnoreCase(returnUri.getScheme())) &&
                    ("mgov.telangana.gov.in".equalsIgnoreCase(returnUri.getHost()) ||
                            "www.mgov.telangana.gov.in".equalsIgnoreCase(returnUri.getHost()))) {

                // The load is stopped so the return page itself is never shown in the WebView.
                view.stopLoading();
                view.clearCache(true);

                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);

                // This fragment's entry is popped first, then the full URL, whose query carries
                // the payment fields, is passed on.
                activity.clearOneFragmentBackStack();
                activity.launchCMRFPaymentStatusFragment(url);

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
                super.onReceivedError(view, errorCode, description, failingUrl);
            } catch (Exception ignored) {

            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // super is not called, since WebViewClient's default cancels the load at once; the
            // handler instead waits for the dialog's broadcast.
            showSslErrorDialog(handler, error);
        }

        /**
         * Picks the message from the primary error, keeping "Certificate error." for any other
         * code. For example, SSL_EXPIRED gives "Certificate has expired. Do you want to continue
         * anyway?".
         */
        private void showSslErrorDialog(SslErrorHandler handler, SslError error) {
            try {
                String message = "Certificate error.";
                // Stored before the dialog is shown so the receiver can reach it; a newer error
                // replaces any earlier pending handler.
                sslErrorHandler = handler;
                switch (error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        message = "Certificate date is not valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "Certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "Certificate ID is mismatched.";
                        break;

                    case SslError.SSL_UNTRUSTED:
                        message = "Certificate is untrusted.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "Certificate is not yet valid.";
                        break;
                }

                String reason = message + " Do you want to continue anyway?";

                ConfirmGoBackDialog dialog = ConfirmGoBackDialog.newInstance(webView, reason, 10);
                // If showing the dialog throws, the exception is swallowed and the handler stays
                // stored.
                dialog.show(activity.getSupportFragmentManager(), "confirmGoSSLErrorDialog");
            } catch (Exception ignored) {
            }
        }


    }
}
