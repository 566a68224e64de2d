/*
 * The view is inflated once, and the arguments are read only then. With a "url", the web view gets
 * JavaScript and DOM storage and a page fitted to the screen width, and it loads the page.
 * PageClient shows the progress bar when any page starts and hides it when the page finishes. The
 * "title" only becomes the web view's content description.
 */
package com.galbevel.gotservices.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.utils.TraceUtils;

/**
 * The page that the WebView activity shows: loads the "url" argument in a web view and keeps the
 * links it follows inside it; the "title" argument names the page.
 */
public class InternalWbLogin extends Fragment {
    private final String logTag = "InternalWbLogin";
    private View rootView;
    private ProgressBar progressBar;

    public InternalWbLogin() {
        // Required empty public constructor
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the loaded page and its history when the fragment's view
        // is recreated.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_internal_wb_login, container, false);
        WebView webView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.progressBar);
        if (getArguments() != null) {
            String url = getArguments().getString("url");
            String title = getArguments().getString("title");
            TraceUtils.logE(logTag, "Page: " + title + ", url: " + url);
            if (!TextUtils.isEmpty(title)) {
                webView.setContentDescription(title);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Overview mode together with a wide viewport zoom the page out to fit the screen
            // width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            // Because a WebViewClient is set that does not override shouldOverrideUrlLoading,
            // links load in this web view instead of opening another app.
            webView.setWebViewClient(new PageClient());
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            } else {
                // With no URL nothing loads, so the bar is hidden at once rather than spinning
                // forever.
                progressBar.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for every page, including followed links, so the bar reappears on each
            // navigation.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TraceUtils.logE(logTag, "onPageFinished: " + url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
