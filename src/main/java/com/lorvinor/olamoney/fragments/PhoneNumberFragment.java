/*
 * Runs the phone-number step of sign-in. A ten-character entry enables the submit button, and a
 * number that starts with 6 to 9 goes to the activity-scoped OnBoardingVM. The fragment observes
 * that view model's init response to show a spinner, a generic error sheet, or a suspension sheet
 * with a countdown. The same screen holds a WebView that opens the privacy policy in place when
 * its link in the OTP notice is tapped, hiding other_layout while it shows. The WebView client
 * sends every tapped link back through loadUrl and records in isTermsConditionFound whether it
 * named a translated terms page.
 */
package com.lorvinor.olamoney.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.utils.Constants;
import com.lorvinor.olamoney.viewModels.OnBoardingVM;
import com.lorvinor.olamoneyrest.core.widgets.NoPasteActionModeCallback;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.core.widgets.RoundProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.responses.InitLoginSignupResponse;
import com.lorvinor.olamoneyrest.models.responses.LoginInitErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.utils.Device;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PhoneNumberFragment extends Fragment implements View.OnClickListener {

    private EditText mPhoneEditText;
    private RoundProgressButton mRoundProgressButton;
    private OnBoardingVM mOnBoardingVM;
    /**
     * Countdown of the suspension sheet, kept in a field so the grey button and onDestroy can
     * cancel it.
     */
    private CountDownTimer mTimer;
    private WebView webView;
    /**
     * Reset and set again by the WebView client on each tapped link, so it reflects only the
     * latest link: true when that URL names the Hindi or Kannada wallet terms page.
     */
    boolean isTermsConditionFound = false;
    /**
     * Retry button of the latest suspension sheet; the countdown writes the time left into it and
     * enables it when time runs out.
     */
    private ProgressButton mGreenButton;
    /**
     * Sent with the runtime permission request; because requestPermissions is called on
     * requireActivity(), the result goes to the activity, not to this fragment.
     */
    private static final int MEDIA_NATIVE_PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Block hidden when the privacy policy opens inside the WebView; returned by getlayout.
     */
    private ConstraintLayout frameLayout;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_phone_number, container, false);
        mPhoneEditText = view.findViewById(R.id.edit_text_phone);

        mRoundProgressButton = view.findViewById(R.id.enter_number_progress_button);
        TextView tncTextView = view.findViewById(R.id.tnc_tv);
        TextView willSendOtpTextView = view.findViewById(R.id.will_send_otp_tv);
        // Stays disabled until the text watcher sees exactly ten characters.
        mRoundProgressButton.setEnabled(false);
        mPhoneEditText.addTextChangedListener(mPhoneTextWatcher);
        // With long-press off, the selection menu cannot be opened from the number field.
        mPhoneEditText.setLongClickable(false);
        mRoundProgressButton.setOnClickListener(this);
        frameLayout=view.findViewById(R.id.other_layout);

        webView=(WebView)view.findViewById(R.id.webView);
        WebSettings myWebSettings= webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        myWebSettings.setJavaScriptEnabled(true);
        myWebSettings.setLoadWithOverviewMode(true);
        myWebSettings.setDomStorageEnabled(true);
        myWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        myWebSettings.setAllowFileAccess(true);
        myWebSettings.setMediaPlaybackRequiresUserGesture(false);
        myWebSettings.setUseWideViewPort(true);
        myWebSettings.setBuiltInZoomControls(false);
        myWebSettings.setGeolocationEnabled(true);
        myWebSettings.setBuiltInZoomControls(true);
        myWebSettings.setDisplayZoomControls(false);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Third-party cookies are accepted for this WebView only, not app-wide.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only the wallet's own pages may use the camera or microphone; a page of another
                // site, reached by a link, is denied.
                String host = request.getOrigin().getHost();
                // With branch host h, both h and m.h pass, but xh fails, because the suffix match
                // needs a leading dot; a URI with no host is denied too.
                if (host == null || !(host.equals(Constants.OLAMONEY_BRANCH_HOST) || host.endsWith("." + Constants.OLAMONEY_BRANCH_HOST))) {
                    request.deny();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the page asks for resources while camera or storage access is missing,
                    // the system dialog is raised and this request is left unanswered here.
                    if(request.getResources().length>0 && !requiredPermissionsGranted()) {
                        askCameraAndGalleryPermissions();
                    }else {
                        request.grant(request.getResources());
                    }
                } else {
                    // Before Android 6, permissions are granted at install time, so the request is
                    // granted directly.
                    request.grant(request.getResources());
                }
            }

        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                String tempUrl;

               // Each tapped link clears the WebView cache, disk files included, before the new
               // load.
               view.clearCache(true);
                isTermsConditionFound = false;
                    checkUrl(url);
                removeExtraSlash(url);
                    tempUrl = url;
                    // PDFs are shown through the Google Docs viewer
                    if (tempUrl.endsWith(".pdf")) {
                        // A URL already wrapped in the viewer is loaded as is, so it is never
                        // wrapped twice; other .pdf links get the viewer prefix with the link as
                        // its url parameter.
                        if (tempUrl.contains("docs.google.com/viewer?url=")) {
                            view.loadUrl(tempUrl);
                        } else {
                            view.loadUrl("https://docs.google.com/viewer?url=" + tempUrl);
                        }
                    } else {
                        webView.loadUrl(url);
                    }
                    // Returning true tells the WebView that this method took over the navigation;
                    // the loadUrl calls above start the actual load.
                    return true;
                }
            // Matches by substring, so any URL that contains either file name sets the flag,
            // whatever suffix or query follows.
            private void checkUrl(String url){
                if (url.contains("Customer_terms_conditions_wallet_hindi")
                        || url.contains("Customer_terms_conditions_wallet_kannada")){
                    isTermsConditionFound = true;
                } else {
                    isTermsConditionFound= false;
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // page load started
                super.onPageStarted(view, url, favicon);
                // Each new page starts scrolled to the top, and the keyboard opened for the phone
                // field is closed.
                view.scrollTo(0,0);

                hideKeyboard();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page done loading here
                super.onPageFinished(view, url);
                // The WebView is set visible once a page has finished loading.
                webView.setVisibility(View.VISIBLE);

            }
            });



        // Scoped to the activity, so the phone number and flow id outlive this fragment's view and
        // are reachable from the same activity.
        mOnBoardingVM = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(OnBoardingVM.class);
        // A fresh random flow id is set every time this view is created.
        mOnBoardingVM.setMFlowId(UUID.randomUUID().toString());
        mOnBoardingVM.getInitNetworkResponse().observe(this, mNetworkStateObserver);

        SpannableString tncSpannable = new SpannableString(getString(R.string.tnc_contents));
        SpannableString willSendOtpSpannable = new SpannableString(getString(R.string.enter_number_add));



        // setSpan throws on a start of -1, so the localized strings must contain the exact phrases
        // "Privacy Policy" and "T&C".
        int privacyPolicyIndex = tncSpannable.toString().indexOf("Privacy Policy");
        int tncIndex = tncSpannable.toString().indexOf("T&C");
        int privacyPolicyIndexInWillSendOtp = willSendOtpSpannable.toString().indexOf("Privacy Policy");

        // Opens the policy outside the app through an ACTION_VIEW intent.
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wallet.example/static/privacy_policy.html"));
                startActivity(intent);

            }
        };

        ClickableSpan tncClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wallet.example/static/Customer_terms_conditions_wallet.html"));
                startActivity(intent);

            }
        };


        // Unlike the span above, this one keeps the user in the app: it hides other_layout and
        // loads the policy into the WebView.
        ClickableSpan privacyPolicyInsideTextView = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                frameLayout.setVisibility(View.GONE);
                webView.loadUrl("https://wallet.example/static/privacy_policy.html");
            }
        };

        // Together with clearCache on each link, pages are fetched from the network rather than
        // from the cache.
        myWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // First Span Clickable(Privacy Policy) is added


        tncSpannable.setSpan(privacyPolicyClick, privacyPolicyIndex, privacyPolicyIndex + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each span ends at its start plus the phrase length: 14 for "Privacy Policy" and 3 for
        // "T&C".
        tncSpannable.setSpan(tncClick, tncIndex, tncIndex + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Privacy policy span here opens inside the WebView rather than the mobile browser

        willSendOtpSpannable.setSpan(privacyPolicyInsideTextView, privacyPolicyIndexInWillSendOtp, privacyPolicyIndexInWillSendOtp + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tncTextView.setText(tncSpannable);
        // ClickableSpan taps only fire when the TextView uses LinkMovementMethod.
        tncTextView.setMovementMethod(LinkMovementMethod.getInstance());
        willSendOtpTextView.setText(willSendOtpSpannable);
        willSendOtpTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Double-brace initialisation: an anonymous HashMap subclass filled in its instance
        // initializer.
        mOnBoardingVM.tagEvent("platform_login_homepage_visited", new HashMap<String, String>() {{
            put("is_rooted", String.valueOf(Device.isDeviceRooted()));
            // The build fingerprint is sent under the device_model key.
            put("device_model", (Build.FINGERPRINT));
        }});
        mPhoneEditText.setCustomSelectionActionModeCallback(new NoPasteActionModeCallback());
        // setTextCursorDrawable exists only from Android 10 (API 29).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mPhoneEditText.setTextCursorDrawable(com.lorvinor.olamoneyrest.R.color.ola_brand_green);
        }
        return view;
    }
    private String removeExtraSlash(String url)
    {
        Uri uri = Uri.parse(url);
        // A link without a path (mailto:, tel:) has no slashes to remove.
        if (uri.getPath() == null) {
            return url;
        }
        String path = uri.getPath().replaceAll("/+", "/");
        Uri.Builder builder = uri.buildUpon();
        builder.path(path);
        return builder.build().toString();
    }
     /**
      * The null checks skip the call when there is no activity or view; requireContext() still
      * needs the fragment to be attached.
      */
     private void hideKeyboard(){

        InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null && getActivity() != null && getView() != null){
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    }


    /**
     * True only when camera, read-storage and write-storage are all granted; below Android 6 it
     * returns false, and its caller checks the version first.
     */
    private Boolean requiredPermissionsGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return requireContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    requireContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    requireContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * Asks only for the permissions not yet granted, in one system dialog; when all are granted no
     * dialog is shown.
     */
    private void askCameraAndGalleryPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionsMarshmallow = new ArrayList<>();
            if (requireContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                mPermissionsMarshmallow.add(Manifest.permission.CAMERA);
            if (requireContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                mPermissionsMarshmallow.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (requireContext().checkSelfPermission((Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED)
                mPermissionsMarshmallow.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!mPermissionsMarshmallow.isEmpty()) {
                requireActivity().requestPermissions(mPermissionsMarshmallow.toArray(new String[mPermissionsMarshmallow.size()]), MEDIA_NATIVE_PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * Enables submit only at exactly ten characters; the first-digit rule is checked on click, not
     * here.
     */
    final TextWatcher mPhoneTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mRoundProgressButton.setEnabled(s.length() == 10);
        }
    };

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Puts back the number kept in the view model, for example after rotation, and then raises
        // the keyboard on the field.
        if (mOnBoardingVM.getMPhoneNumber() != null) {
            mPhoneEditText.setText(mOnBoardingVM.getMPhoneNumber());
        }
        Utils.showKeyboard(mPhoneEditText);
    }



    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.enter_number_progress_button) {
            String currentNumber = mPhoneEditText.getText().toString();
            // For example, 9876543210 passes, while 5876543210 fails the first-digit range 6 to 9
            // and shows the invalid-number toast.
            if ((currentNumber.length() == 10) && ((currentNumber.charAt(0) >= '6') && (currentNumber.charAt(0) <= '9'))) {
                mOnBoardingVM.startVerifyingNumber(currentNumber, requireContext());
                mOnBoardingVM.tagEvent("platform_login_homepage_submit_clicked", null);
            } else
                Toast.makeText(getActivity(), R.string.number_invalid_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Loading starts the button spinner, and a status whose getWhich() is 724 stops it and, for
     * errors, picks a sheet and logs a reason; statuses with other tags are not handled here.
     */
    final private Observer<OneTimeEvent<NetworkStatus<InitLoginSignupResponse>>> mNetworkStateObserver = event -> {
        NetworkStatus<InitLoginSignupResponse> netWorkStatus = event.getContentIfNotHandled();
        if (netWorkStatus == null) {
            return;
        }
        if ((netWorkStatus instanceof NetworkStatus.Loading)) {
            mRoundProgressButton.startProgress();
        } else if (netWorkStatus.getWhich() == 724) {
            Map<String, String> reasonMap = new HashMap<>();
            mRoundProgressButton.stopProgress();

            // A non-error status with tag 724 only stops the spinner and logs the error-shown
            // event with an empty reason map.
            if (netWorkStatus instanceof NetworkStatus.Error) {
                Object networkError = netWorkStatus.getError();
                if (networkError instanceof LoginInitErrorResponse) {
                    LoginInitErrorResponse initErrorResponse = (LoginInitErrorResponse) networkError;
                    if ("user_suspended".equals(initErrorResponse.errorCode)) {
                        setupFreezeBottomSheet(initErrorResponse.freezeTime, initErrorResponse.header, initErrorResponse.message);
                        // A freezeTime of zero or less is logged as banned_user, and
                        // setupFreezeBottomSheet falls back to the generic sheet; a positive time
                        // is a cool_off with a countdown.
                        if (initErrorResponse.freezeTime <= 0) reasonMap.put("error_reason", "banned_user");
                        else reasonMap.put("error_reason", "cool_off");
                    } else {
                        showGenericError(initErrorResponse.header, initErrorResponse.message);
                        reasonMap.put("error_reason", "technical_error");
                    }
                } else {
                    // Errors that are not a LoginInitErrorResponse get a fixed message and the
                    // default header.
                    showGenericError(null, "Please try again later");
                    reasonMap.put("error_reason", "technical_error");
                }
            }
            mOnBoardingVM.tagEvent("platform_login_homepage_error_shown", reasonMap);
        }
    };

    /**
     * For a positive freezeTime in milliseconds, shows a sheet that cannot be dismissed, with a
     * disabled retry button counting down and a button to enter a different number; zero or less
     * shows the generic sheet instead.
     */
    private void setupFreezeBottomSheet(long freezeTime, String mtHeaderMessage, String mtMessage) {
        if (freezeTime <= 0) {
            showGenericError(mtHeaderMessage, mtMessage);
            return;
        }
        // show bottom sheet here
        final BottomSheetViewBuilder builder = new BottomSheetViewBuilder()
                .setImageResource(com.lorvinor.olamoneyrest.R.drawable.om_error)
                .setHeader(mtHeaderMessage)
                .setMessage(mtMessage)
                .setButton(getString(R.string.retry_in_time, Utils.getRemainingTimeMinSec(freezeTime)), true)
                .addButton(getString(R.string.use_different_number), false);
        View root = CommonUtils.getVerticalButtonSheetView(requireContext(), builder, false);
        // Without a sheet view nothing is shown and no countdown starts.
        if (root == null) return;
        mGreenButton = root.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green);
        // Retry stays disabled until the countdown ends; once enabled, a tap re-runs the submit
        // button's click with the number still in the field.
        mGreenButton.setEnabled(false);
        TextView mGreyButton = root.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_grey);
        // The grey button stops the countdown and clears both the field and the number stored in
        // the view model.
        final BottomSheetDialog sheetDialog = CommonUtils.showAsBottomSheet(requireContext(), root, mGreenButton, view -> mRoundProgressButton.callOnClick(), mGreyButton, view1 -> {
            if (mTimer != null)
                mTimer.cancel();
            mPhoneEditText.setText("");
            mOnBoardingVM.setMPhoneNumber("");
        }, null);
        if (sheetDialog != null) {
            // Back presses and outside taps do not dismiss this sheet.
            sheetDialog.setCancelable(false);
            sheetDialog.setCanceledOnTouchOutside(false);
        }
        // Ticks once a second for freezeTime milliseconds; for example 90000 gives about 90 ticks,
        // each rewriting the retry label with the time left.
        mTimer = new CountDownTimer(freezeTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // With no retry button to update, the timer stops itself.
                if (mGreenButton == null) {
                    cancel();
                    return;
                }
                mGreenButton.setText(getString(R.string.retry_in_time, Utils.getRemainingTimeMinSec(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                if (mGreenButton != null) {
                    mGreenButton.setEnabled(true);
                    mGreenButton.setText(com.lorvinor.olamoneyrest.R.string.ola_retry);
                }
            }
        }.start();
    }


    /**
     * Single-button sheet; a null or empty header falls back to poll_finish_header, and nothing is
     * shown when the sheet view cannot be built.
     */
    private void showGenericError(String headerMessage, String message) {
        final BottomSheetViewBuilder builder = new BottomSheetViewBuilder()
                .setImageResource(com.lorvinor.olamoneyrest.R.drawable.om_error)
                .setHeader(TextUtils.isEmpty(headerMessage) ? getString(R.string.poll_finish_header) : headerMessage)
                .setMessage(message)
                .setButton(getString(R.string.got_it), true);
        View root = CommonUtils.getInterventionSheetView(requireContext(), builder);
        if (root == null) return;
        View button = root.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green);
        CommonUtils.showAsBottomSheet(requireContext(), root, button, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the field with the cursor placed after the last character.
        mPhoneEditText.requestFocus();
        mPhoneEditText.setSelection(mPhoneEditText.getText().length());
    }

    @Override
    public void onDestroy() {
        // The countdown of a suspended number ends with its screen: its ticks read this
        // fragment's resources, which a detached fragment (the phone turned) no longer has.
        if (mTimer != null) {
            // Cancelling here stops further onTick calls, which call getString on this fragment.
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns the WebView set up in onCreateView; it is null before that runs.
     */
    public WebView getWebView(){
        return webView;
    }

    public Boolean isFromTerm(String isTerms){
         if (isTerms =="" ){
            return isTermsConditionFound;
         }
         return false;
    }

    /**
     * Returns other_layout, the block hidden when the policy opens in the WebView.
     */
    public ConstraintLayout  getlayout(){
        return  frameLayout;
    }

}
