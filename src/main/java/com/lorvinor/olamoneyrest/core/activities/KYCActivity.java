package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.WebFragment;
import com.lorvinor.olamoneyrest.kyc.CameraActivity;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaMoneyScreenHandler;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Container of the wallet's web-app pages (full KYC, insurance, help, upsell, blocks). Callers
 * pass the page under "url" and its attributes under "params", which go on the page's query. The
 * page is shown by a WebFragment; it talks back through the "OlaMoney" bridge. The caller gets
 * RESULT_OK when the page is left.
 */
public class KYCActivity extends BaseOMActivity {

    public static final String TAG = "KYCActivity";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PARAMS = "params";

    private ViewGroup mBaseView;
    private String mDeeplink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_om_web);
        mBaseView = findViewById(R.id.fragment_container);
        mDeeplink = getIntent().getStringExtra("deeplink");
        EventTagger.tagWebActivityLaunched(mDeeplink);
        if (savedInstanceState == null) {
            showPage(getIntent());
        } else {
            WebFragment webFragment = getWebFragment();
            if (webFragment != null) {
                webFragment.setJavascriptInterface(new WebBridge());
            }
        }
    }

    /**
     * The capture screens and other pages come back here with the next page to show.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent);
    }

    private void showPage(Intent intent) {
        String url = getPageUrl(intent);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        Bundle bundle = OlaMoneyScreenHandler.getWebAttributes();
        bundle.putString(OlaMoneyScreenHandler.ATTR_URL, url);
        bundle.putString(WebFragment.ARG_DEEPLINK, mDeeplink);
        WebFragment webFragment = WebFragment.newInstance(bundle);
        webFragment.setJavascriptInterface(new WebBridge());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, webFragment, WebFragment.TAG).commit();
    }

    /**
     * "params" is a map of attributes from most callers; a caller that sends anything else sends
     * no attributes.
     */
    @SuppressWarnings("unchecked")
    private String getPageUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Serializable params = intent.getSerializableExtra(EXTRA_PARAMS);
        if (params instanceof Map) {
            return Utils.appendValuesInUri(url, (Map<String, String>) params);
        }
        return url;
    }

    private WebFragment getWebFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebFragment.TAG);
        return fragment instanceof WebFragment ? (WebFragment) fragment : null;
    }

    @Override
    public void onOverrideBackPress() {
        WebFragment webFragment = getWebFragment();
        if (webFragment != null && webFragment.goBack()) {
            return;
        }
        closePage();
    }

    private void closePage() {
        WebFragment webFragment = getWebFragment();
        EventTagger.tagFinishingWebView(webFragment != null ? webFragment.getCurrentUrl() : null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }

    /**
     * What the web app may ask of the host. Calls arrive on a binder thread and are moved to the
     * main thread.
     */
    private class WebBridge {

        @JavascriptInterface
        public void close() {
            runOnUiThread(KYCActivity.this::closePage);
        }

        @JavascriptInterface
        public void saveData(String key, String value) {
            OMSessionInfo.getInstance().saveWebSessionData(key, value);
        }

        @JavascriptInterface
        public String getData(String key) {
            return OMSessionInfo.getInstance().getWebSessionDataForKey(key);
        }

        /**
         * Opens the document or selfie capture; "data" is the JSON array of capture requests.
         */
        @JavascriptInterface
        public void startCapture(String data) {
            runOnUiThread(() -> {
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                CameraActivity.start(KYCActivity.this, bundle, false);
            });
        }
    }
}
