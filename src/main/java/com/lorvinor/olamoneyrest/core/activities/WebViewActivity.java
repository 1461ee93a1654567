/*
 * Collects a phone number in a dialog, then opens a payment web page in a WebView and returns that
 * page's result to the caller. The bill string from the launching intent and the number typed
 * after the fixed prefix are packed into the page URL, and the WebView stays hidden until Continue
 * is pressed. While the activity lives, an SMS broadcast receiver watches for messages from the
 * expected sender. It pulls the first run of digits out as a one-time code and injects script that
 * fills and submits the page's form. The page ends the flow by calling onPaymentDone through the
 * JavaScript bridge, which sets RESULT_OK with the given URI and finishes.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.net.URLEncoder;

public class WebViewActivity extends AppCompatActivity {
    private WebView mWebView;
    /**
     * Base URLs chosen in createUrl by the session's debuggable flag; the page path and query are
     * appended to one of them.
     */
    private static final String STAGING_SERVER = "http://staging.example/api";
    private static final String PRODUCTION_SERVER = "https://production.example/api";
    public static final String BILL_EXTRA = "bill";
    /**
     * Set before the phone dialog is dismissed by Continue, so the dismiss listener can tell that
     * exit apart from a back press or any other dismissal, which finishes the activity.
     */
    private boolean continuePressed = false;
    private Dialog mDialog;
    private EditText mPhoneNumberInput;
    private Button mContinueButton;
    /**
     * Mirrors the Continue button's enabled state so the watcher only calls
     * setButtonContainerEnabled when the state has to flip.
     */
    private boolean mIsButtonActive;
    private TextWatcher phoneNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String S = editable.toString();
            // Any edit that breaks the prefix, such as deleting the space of "+91 ", resets the
            // field to just the grey prefix. The listener is removed around setText because
            // setText would otherwise call afterTextChanged again, and the cursor goes back to the
            // end so typing continues after the prefix.
            if (!S.startsWith("+91 ")) {
                mPhoneNumberInput.removeTextChangedListener(this);
                mPhoneNumberInput.setText(mGreySpannable);
                mPhoneNumberInput.setSelection(mPhoneNumberInput.getText().length());
                mPhoneNumberInput.addTextChangedListener(this);
                setButtonContainerEnabled(false);
                return;
            }
            // 14 characters is the four-character prefix plus ten more; for example "+91
            // 9876543210" enables Continue, and deleting one character back to 13 disables it.
            if (S.length() == 14 && !mIsButtonActive) {
                setButtonContainerEnabled(true);
            } else if (S.length() < 14 && mIsButtonActive) {
                setButtonContainerEnabled(false);
            }
        }
    };
    private View.OnClickListener mContinueButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Must be set before dismiss(), since the dismiss listener finishes the activity while
            // this is still false.
            continuePressed = true;
            if(mDialog!=null && mDialog.isShowing()) mDialog.dismiss();
            mWebView.setVisibility(View.VISIBLE);
            // substring(4) drops the "+91 " prefix, so only the characters typed after it go into
            // the URL.
            initUrl(mBill, mPhoneNumberInput.getText().toString().substring(4));
        }
    };
    /**
     * The prefix text with a grey colour span, reused whenever the watcher restores the field.
     */
    private Spannable mGreySpannable;
    /**
     * Raw bill string from the intent; it is Base64-encoded only when the URL is built.
     */
    private String mBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_om_webview);
        if (getIntent() != null) {
            mBill = getIntent().getStringExtra(BILL_EXTRA);
        }
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Page script reaches this object under the global name given as the second argument. On
        // onPaymentDone the string is parsed as a URI and returned as the result data with
        // RESULT_OK, and then the activity finishes.
        mWebView.addJavascriptInterface(new OlaMoneyInteface() {
            @Override
            @JavascriptInterface
            public void onPaymentDone(String result) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(result));
                setResult(RESULT_OK, intent);
                finish();
            }
        }, "OlaMoney");
        // Registered here and unregistered in onDestroy, so code auto-fill is active for the whole
        // life of the activity, including while the phone dialog is showing.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, intentFilter);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The dialog hides the WebView, so nothing is loaded until Continue is pressed.
        createPhoneDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void createPhoneDialog(){
        mWebView.setVisibility(View.GONE);
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_phonenumber);
        mDialog.setCanceledOnTouchOutside(false);
        // Dismissing the dialog in any way other than Continue, for instance with the back key,
        // ends the activity, since there is no number to load the page with.
        mDialog.setOnDismissListener(di->{
            if(!continuePressed) finish();
        });
        mPhoneNumberInput = (EditText)mDialog.findViewById(R.id.phone_number_input);
        mGreySpannable = new SpannableString("+91 ");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the grey colour from spreading to characters typed after
        // the prefix.
        mGreySpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 0, mGreySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPhoneNumberInput.setText(mGreySpannable);
        Utils.showKeyboard(mPhoneNumberInput);
        mPhoneNumberInput.setSelection(mPhoneNumberInput.getText().length());
        // The watcher is attached after the initial setText so that setup does not run it; the
        // button is then disabled explicitly to match the empty number.
        mPhoneNumberInput.addTextChangedListener(phoneNumberTextWatcher);
        mContinueButton = (Button)mDialog.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(mContinueButtonClickListener);
        setButtonContainerEnabled(false);
        mDialog.show();
    }

    private void setButtonContainerEnabled(boolean enabled) {
        if (enabled) {
            mContinueButton.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            mContinueButton.setTextColor(getResources().getColor(R.color.disabled_button_text));
        }
        mContinueButton.setEnabled(enabled);
        mIsButtonActive = enabled;
    }


    /**
     * Progress overlay shown while the page loads; it is dismissed by the 20-second timer, by any
     * incoming SMS broadcast with extras, or in onDestroy.
     */
    private Dialog mProgressDialog;

    private void initUrl(String param, String phone) {
        // A plain WebViewClient makes links and redirects load inside this WebView instead of
        // being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(createUrl(param, phone));
        mProgressDialog = showDialog();
        // The overlay is dropped after 20000 ms (20 s) whether or not the page has finished
        // loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog!=null) mProgressDialog.dismiss();
            }
        },20000);
    }

    /**
     * Builds base + "/webview/index.html?bill=...&phone=...". The bill's bytes are Base64-encoded
     * without line breaks and then URL-encoded, because Base64 output can contain '+', '/' and
     * '='. The phone is URL-encoded as it is.
     */
    private String createUrl(String bill, String phone){
        boolean isdebug = OMSessionInfo.getInstance().isDebuggable();

        String url = isdebug == true ? STAGING_SERVER : PRODUCTION_SERVER;
        StringBuffer buffer = new StringBuffer(url)
                .append("/webview/index.html")
                .append("?bill=" + URLEncoder.encode(Base64.encodeToString(bill.getBytes(),Base64.NO_WRAP)))
                .append("&phone=" + URLEncoder.encode(phone));
        return buffer.toString();
    }

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            if (bundle != null) {
                // The overlay is dismissed on any SMS broadcast that has extras, before the sender
                // is checked.
                if(mProgressDialog!=null) mProgressDialog.dismiss();
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                // Each PDU is handled on its own, so a message split into several parts is checked
                // part by part, and each part can inject a code.
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String sender = msgs[i].getOriginatingAddress();
                    // Only messages whose sender address contains one of the two fixed tags,
                    // matched in exactly the case written, are read.
                    if(sender.contains("OLAMNY") || sender.contains("olamny")){
                        String smsBody = msgs[i].getMessageBody();
                        String otp = extractOTP(smsBody);
                        if(otp != null){
                            // The script relies on the page having an input with id 'sample2' and
                            // at least one element of class 'mdl-button'; it writes the code into
                            // the input and clicks the first such button.
                            String jsCallbackCode  = "javascript: " +
                                    "document.getElementById('sample2').value = '" + otp+"';" +
                                    "document.getElementsByClassName('mdl-button')[0].click();";
                            if(mWebView != null) mWebView.loadUrl(jsCallbackCode);
                        }
                    }
                }
            }
        }
    };


    /**
     * Splits on runs of non-digits and returns the first run of digits, or null if there is none.
     * For "Your OTP is 4821, valid for 10 min" the split gives ["", "4821", "10"]; the leading
     * empty string fails the match, so "4821" is returned. A number earlier in the text would be
     * returned instead.
     */
    private String extractOTP(String smsBody) {
        String[] sample = smsBody.split("\\D+");
        if(sample.length==0) return null;
        for (String s : sample) {
            if(s.matches("^[0-9]+$")) return s;
        }
        return null;
    }

    /**
     * Creates and shows a new overlay on each call; the local name hides the field, which initUrl
     * assigns from the return value.
     */
    private Dialog showDialog(){
        Dialog mProgressDialog = new Dialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.progress_webview);
        mProgressDialog.show();
        return mProgressDialog;
    }

    interface OlaMoneyInteface {
        @JavascriptInterface
        void onPaymentDone(String result);
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(smsReceiver);
        if (mDialog != null) {
            // The listener is cleared first so that dismissing here does not call finish() while
            // the activity is already being destroyed.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }
}
