package com.lorvinor.olamoneyrest.core.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OlaMoneyScreenHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows one page of the wallet's web app. The arguments carry the page under
 * OlaMoneyScreenHandler.ATTR_URL and the access token under AUTHORIZATION, which goes as a bearer
 * header with the first load. Links in the app's own scheme are routed as deep links.
 */
public class WebFragment extends Fragment {

    public static final String TAG = "WebFragment";
    public static final String ARG_DEEPLINK = "deeplink";

    /**
     * Implemented by a host with a bottom navigation bar.
     */
    public interface BottomViewListeners {
        void handleBottomNavVisibility(boolean isVisible, View view);

        void navigateToFragment(String fragmentName, Bundle bundle);
    }

    private WebView mWebView;
    private View mProgressBar;
    private String mDeeplink;
    private Object mJavascriptInterface;

    public static WebFragment newInstance(Bundle bundle) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host hands its bridge here before the page loads; the page reaches it as "OlaMoney".
     */
    public void setJavascriptInterface(Object javascriptInterface) {
        mJavascriptInterface = javascriptInterface;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.self_serve_om_web_view, container, false);
        mWebView = view.findViewById(R.id.webViewSelfServe);
        mProgressBar = view.findViewById(R.id.progressBarSelfServe);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (mJavascriptInterface != null) {
            mWebView.addJavascriptInterface(mJavascriptInterface, "OlaMoney");
        }
        mWebView.setWebViewClient(mWebViewClient);
        if (getArguments() != null) {
            mDeeplink = getArguments().getString(ARG_DEEPLINK);
            loadPage(getArguments().getString(OlaMoneyScreenHandler.ATTR_URL));
        }
        return view;
    }

    /**
     * Loads a page, with the bearer token when the arguments have one.
     */
    public void loadPage(String url) {
        if (mWebView == null || TextUtils.isEmpty(url)) {
            return;
        }
        EventTagger.tagLaunchingWebpageEvent(mDeeplink, url);
        String token = getArguments() != null ? getArguments().getString(OlaMoneyScreenHandler.AUTHORIZATION) : null;
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            mWebView.loadUrl(url, headers);
        } else {
            mWebView.loadUrl(url);
        }
    }

    public String getCurrentUrl() {
        return mWebView != null ? mWebView.getUrl() : null;
    }

    /**
     * @return true when the page went back in its own history
     */
    public boolean goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
            EventTagger.tagWebViewLoadingStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            EventTagger.tagWebViewLoadingFinished(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only the page itself counts; a failed image or script does not.
            if (request.isForMainFrame()) {
                mProgressBar.setVisibility(View.GONE);
                EventTagger.tagWebPageLoadError(mDeeplink, error.getErrorCode(), request.getUrl().toString());
            }
        }
    };

    /**
     * The app's own links open their screen; a link that leaves the page's own site opens outside
     * the app, so no other site's page gets the bridge; every other link stays in the page.
     */
    private boolean handleUrl(Uri uri) {
        if (uri != null && uri.getScheme() != null
                && "olamoney".equals(uri.getScheme().toLowerCase(Locale.ENGLISH))) {
            new OlaMoneyScreenHandler(requireContext()).handleDeeplink(uri, requireActivity(), null, -1);
            return true;
        }
        String site = getArguments() != null ? Uri.parse(getArguments().getString(OlaMoneyScreenHandler.ATTR_URL, "")).getHost() : null;
        if (uri != null && site != null && !site.equalsIgnoreCase(uri.getHost())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
