/*
 * Hosts the account screens in one container. It shows AccountsFragment first, then swaps in the
 * profile, saved-card, about or change-password fragments on the back stack when the matching
 * events arrive. Beneficiary and payment-limit events call the start methods of
 * ManageBeneficiaryActivity and PaymentLimitActivity. A launch_state intent extra, read after each
 * resume, lets callers jump straight to profile, payment limit or beneficiary.
 */
package com.lorvinor.olamoney.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.events.ChangePasswordInitiateEvent;
import com.lorvinor.olamoney.events.ShowAboutScreenEvent;
import com.lorvinor.olamoney.events.ShowBeneficiaryScreenEvent;
import com.lorvinor.olamoney.events.ShowPaymentLimitScreenEvent;
import com.lorvinor.olamoney.events.ShowProfileEvent;
import com.lorvinor.olamoney.events.ShowSavedCardsEvent;
import com.lorvinor.olamoney.fragments.AccountsFragment;
import com.lorvinor.olamoney.fragments.ChangePasswordFragment;
import com.lorvinor.olamoney.fragments.DeleteSavedCardFragment;
import com.lorvinor.olamoney.fragments.ProfileFragment;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.fragments.AboutFragment;
import com.lorvinor.olamoneyrest.utils.BeneficiaryUtils;

public class AccountsActivity extends BaseOMActivity {

    public static final String LAUNCH_PROFILE_SCREEN = "profile";
    public static final String LAUNCH_PAYMENT_LIMIT_SCREEN = "payment_limit";
    public static final String LAUNCH_BENEFICIARY_SCREEN = "beneficiary";

    /**
     * Empty override: this activity applies nothing in this hook.
     */
    @Override
    protected void applyTheme() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Fragments already present means state was restored, so adding AccountsFragment again
        // would stack a duplicate; the beneficiary check is skipped too.
        if (!getSupportFragmentManager().getFragments().isEmpty()) {
            return;
        }

        //Add the accounts fragment
        getSupportFragmentManager().beginTransaction().add(R.id.home_activity_root,
                AccountsFragment.getInstance(), "AccountsFragment").commit();
        BeneficiaryUtils.doesBeneficiaryExist(AccountsActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onPostResume see a launch_state sent to an instance
        // that is already running.
        setIntent(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (getIntent() == null) {
            return;
        }
        String launchState = getIntent().getStringExtra("launch_state");
        if (TextUtils.isEmpty(launchState)) {
            return;
        }
        // Removed before dispatch so that a later resume, such as returning from the opened
        // screen, does not open the screen again.
        getIntent().removeExtra("launch_state");
        // Unrecognised values fall through with no action, and the extra is already consumed.
        switch (launchState) {
            case LAUNCH_PROFILE_SCREEN:
                onEventMainThread(new ShowProfileEvent());
                break;

            case LAUNCH_PAYMENT_LIMIT_SCREEN:
                onEventMainThread(new ShowPaymentLimitScreenEvent());
                break;

            case LAUNCH_BENEFICIARY_SCREEN:
                onEventMainThread(new ShowBeneficiaryScreenEvent());
                break;
        }
    }

    public void onEventMainThread(ChangePasswordInitiateEvent event) {
        // Does nothing once the activity is finishing; the other handlers here have no such check.
        if (!isFinishing()) {
            ChangePasswordFragment f = ChangePasswordFragment.getInstance();
            FragmentTransaction allTransportTransaction = getSupportFragmentManager()
                    .beginTransaction();
            // The back-stack entry lets back return to the previous fragment; every replace here
            // reuses the same name.
            allTransportTransaction.addToBackStack("AccountsFragment");
            allTransportTransaction.replace(R.id.home_activity_root, f).commit();
        }
    }

    public void onEventMainThread(ShowProfileEvent event) {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_activity_root,
                ProfileFragment.getInstance(), "ProfileFragment")
                .addToBackStack("AccountsFragment").commit();
    }

    public void onEventMainThread(ShowSavedCardsEvent event) {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_activity_root,
                DeleteSavedCardFragment.getInstance(), "DeleteSavedCardFragment")
                .addToBackStack("AccountsFragment").commit();
    }

    public void onEventMainThread(ShowAboutScreenEvent event) {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_activity_root,
                AboutFragment.newInstance(), "AboutFragment").
                addToBackStack("AccountsFragment").commit();
    }

    /**
     * The beneficiary and payment-limit events start their own activities instead of replacing the
     * fragment.
     */
    public void onEventMainThread(ShowBeneficiaryScreenEvent event) {
        ManageBeneficiaryActivity.start(this);
    }

    public void onEventMainThread(ShowPaymentLimitScreenEvent event) {
        PaymentLimitActivity.start(this);
    }
}
