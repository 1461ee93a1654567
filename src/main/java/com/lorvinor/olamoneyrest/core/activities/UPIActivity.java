package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.events.PendingUPIPaymentEvent;
import com.lorvinor.olamoneyrest.core.fragments.UPIFragment;
import com.lorvinor.olamoneyrest.core.fragments.UPIPollingFragment;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;

/**
 * Host of a UPI collect top-up. "landing_page" "pay" opens the UPI id entry (with "amount" and
 * "promo_code"); "poll" opens the wait for the user's approval ("transaction_id",
 * "polling_duration", "polling_interval", and for the in-app flow "amount" and "inapp_flow").
 * The polling screen finishes with "status", "user_cancelled", "response_message" and
 * "transaction_id".
 */
public class UPIActivity extends BaseOMActivity {

    public static final String TAG = UPIActivity.class.getSimpleName();

    private ViewGroup mBaseView;
    private float mAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_layout);
        mBaseView = findViewById(R.id.container);

        Intent intent = getIntent();
        mAmount = intent.getFloatExtra("amount", 0f);
        // A restored activity already holds its fragment.
        if (savedInstanceState == null) {
            Fragment fragment;
            String tag;
            if ("poll".equals(intent.getStringExtra("landing_page"))) {
                fragment = UPIPollingFragment.newInstance(intent.getStringExtra("transaction_id"),
                        intent.getLongExtra("polling_duration", 0),
                        intent.getLongExtra("polling_interval", 0), true, mAmount,
                        intent.getBooleanExtra("inapp_flow", false));
                tag = UPIPollingFragment.TAG;
            } else {
                fragment = UPIFragment.newInstance(mAmount, intent.getStringExtra("promo_code"));
                tag = UPIFragment.TAG;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
        }
    }

    /**
     * Posted by the UPI id entry once the collect request is out: the wait screen takes its place.
     */
    public void onEventMainThread(PendingUPIPaymentEvent event) {
        UPIPollingFragment fragment = UPIPollingFragment.newInstance(event.transactionId,
                event.pollingDuration, event.pollingInterval, true, mAmount, false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, UPIPollingFragment.TAG).commit();
    }

    /**
     * While the wait screen polls, back asks first; leaving ends the wait as cancelled by the user.
     */
    @Override
    public void onOverrideBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UPIPollingFragment.TAG);
        if (fragment instanceof UPIPollingFragment && fragment.isAdded()) {
            final UPIPollingFragment pollingFragment = (UPIPollingFragment) fragment;
            LollipopAlertDialog.showAlertDialog(this, getString(R.string.alert),
                    pollingFragment.getBackInterventionMessage(), getString(R.string.yes),
                    (dialog, which) -> pollingFragment.dieAfterSettingResult(true, false, null),
                    getString(R.string.no), null);
        } else {
            finish();
        }
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }
}
