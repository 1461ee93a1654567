/*
 * Runs login as a state machine held in OnBoardingVM. Each status value the observer receives
 * either swaps a fragment into login_activity_container (phone number, OTP, sign-up or IVR) or
 * leaves for OlaMoneyActivity or PermissionActivity. Back-stack names are fragment tags, so
 * popping to "PhoneNumberFragment" inclusive undoes every screen after the phone number.
 * handleBackPress first lets the phone fragment's WebView take the back press. Depending on the
 * status, it then resets the state, defers to the IVR fragment or finishes.
 */
package com.lorvinor.olamoney.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.fragments.IvrFragment;
import com.lorvinor.olamoney.fragments.LoginOtpFragment;
import com.lorvinor.olamoney.fragments.PhoneNumberFragment;
import com.lorvinor.olamoney.fragments.SignUpFragment;
import com.lorvinor.olamoney.viewModels.OnBoardingVM;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.PermissionActivity;

public class OnBoardingActivity extends AppCompatActivity {

    private ConstraintLayout mlayout;
    /**
     * Static, so it is shared by all instances. The observer sets it to 1 on every status update.
     */
    public static int value;
   private Boolean isTermsConditionFound = false;
    private WebView webView;

    private OnBoardingVM mOnBoardingVM;
    final Observer<Integer> mOnboardObserver = integer -> {
        value = 1;
        // Status values not listed here are ignored.
        switch (integer) {
            case OnBoardingVM.Status.INIT_DONE:

                // LiveData hands its latest value to a new observer, such as after rotation. The
                // tag check keeps that from adding a duplicate fragment.
                if (getSupportFragmentManager().findFragmentByTag("PhoneNumberFragment") == null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.login_activity_container,
                                    new PhoneNumberFragment(),
                                    "PhoneNumberFragment")
                            .commit();
                }
                break;

            case OnBoardingVM.Status.PHONE_VERIFIED:
                if (getSupportFragmentManager().findFragmentByTag("LoginOtpFragment") == null) {
                    // Naming the entry lets popBackStack("PhoneNumberFragment",
                    // POP_BACK_STACK_INCLUSIVE) undo this step and every later one.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_activity_container, new LoginOtpFragment(), "LoginOtpFragment")
                            .addToBackStack("PhoneNumberFragment")
                            .commit();
                }
                break;

            case OnBoardingVM.Status.INIT_SIGNUP:

                if (getSupportFragmentManager().findFragmentByTag("SignUpFragment") == null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_activity_container, new SignUpFragment(), "SignUpFragment")
                            .addToBackStack("LoginOtpFragment")
                            .commit();
                }
                break;

            case OnBoardingVM.Status.INIT_IVR:
                if (getSupportFragmentManager().findFragmentByTag("IvrFragment") == null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_activity_container, new IvrFragment(), "IvrFragment")
                            .addToBackStack("LoginOtpFragment")
                            .commit();
                }
                break;
            case OnBoardingVM.Status.LOGIN_DONE:
                mOnBoardingVM.fetchProfile();
                final Intent intent = new Intent(this, OlaMoneyActivity.class);
                // Clearing the task removes this activity and everything beneath it, so back
                // cannot return to onboarding.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case OnBoardingVM.Status.SIM_BINDING:
                goToSimBinding();
                break;
        }

    };

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        mOnBoardingVM = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(OnBoardingVM.class);
        // Observing with this activity as the lifecycle owner limits updates to while it is
        // active.
        mOnBoardingVM.getMOngoingStatus().observe(this, mOnboardObserver);
        Log.e("kyc_1", "startProcess");
        // An always-enabled callback takes every back press, so the default finish never runs.
        // handleBackPress has to call finish itself.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });
    }
    private void handleBackPress() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.login_activity_container);

        if (currentFragment instanceof PhoneNumberFragment) {
            PhoneNumberFragment phoneNumberFragment = (PhoneNumberFragment) currentFragment;
            WebView webView = phoneNumberFragment.getWebView();
            View layout = ((PhoneNumberFragment) currentFragment).getlayout();
            // isFromTerm is called with "" here and with "kp" below, going by the code as written.
            boolean isFromTerm = phoneNumberFragment.isFromTerm("");

            // While the WebView is visible, back steps through its history when isFromTerm is
            // true. Otherwise it hides the page, shows the form again and wipes the history, and
            // the status logic is skipped.
            if (webView.getVisibility() == View.VISIBLE ) {
                if (isFromTerm && webView.canGoBack()) {
                    phoneNumberFragment.isFromTerm("kp");
                    webView.goBack();
                } else {
                    webView.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    webView.clearHistory();
                }
                return;
            }
        }

        // With no status yet, back does nothing.
        if (mOnBoardingVM.getMOngoingStatus().getValue() != null) {

            switch (mOnBoardingVM.getMOngoingStatus().getValue()) {
                case OnBoardingVM.Status.INIT_DONE:
                    finish();
                    break;

                case OnBoardingVM.Status.PHONE_VERIFIED:
                case OnBoardingVM.Status.INIT_SIGNUP:
                    // The status is reset before the pop so that the observer and later back
                    // presses see INIT_DONE.
                    mOnBoardingVM.getMOngoingStatus().setValue(OnBoardingVM.Status.INIT_DONE);
                    getSupportFragmentManager().popBackStack("PhoneNumberFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;

                case OnBoardingVM.Status.INIT_IVR:
                    // The IVR fragment gets first say. If it is missing or hidden, back does
                    // nothing.
                    IvrFragment ivrFragment = (IvrFragment) getSupportFragmentManager().findFragmentByTag("IvrFragment");
                    if (ivrFragment != null && ivrFragment.isVisible()) {

                        boolean isHandled = ivrFragment.handleBackPress();
                        if (!isHandled) {
                            mOnBoardingVM.getMOngoingStatus().setValue(OnBoardingVM.Status.INIT_DONE);
                            getSupportFragmentManager().popBackStack("PhoneNumberFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        return;
                    }
                    break;
                case OnBoardingVM.Status.SIM_BINDING:
                    // From SIM binding, back starts PermissionActivity again rather than leaving.
                    goToSimBinding();
                    break;
            }
        }
    }

    private void goToSimBinding() {
        final Intent linkIntent = new Intent(this, PermissionActivity.class);
        // The new task replaces this one, so onboarding is not kept underneath.
        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(linkIntent);
    }
}
