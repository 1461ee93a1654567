package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.PayuRechargeFragment;
import com.lorvinor.olamoneyrest.core.fragments.PayuSavedCardFragment;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;

/**
 * Host of the payment-mode screen of a top-up (PayU route). Started with "amount" (float),
 * "promo_code", "si user info attribute" and "add_money_bill"; the fragment hands the outcome back
 * under "result". A repeat of a saved card ("from_recent" with "cardToken", and for Juspay "pg"
 * with the card's "card_number", "expiry_month", "expiry_year" and "card_brand") opens straight
 * on the card's CVV screen.
 */
public class RechargePayUActivity extends BaseOMActivity {

    public static final String TAG = RechargePayUActivity.class.getSimpleName();

    /** The request PayZapp's checkout answers; PayU's (cards and netbanking) answers request 0. */
    public static final int REQUEST_PAYZAPP = 221;

    private ViewGroup mBaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay_u);
        mBaseView = findViewById(R.id.recharge_screen_payu);

        // A restored activity already holds its fragments.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            float amount = intent.getFloatExtra("amount", 0f);
            if (intent.getBooleanExtra("from_recent", false)) {
                showSavedCard(intent, amount);
            } else {
                PayuRechargeFragment fragment = PayuRechargeFragment.getInstance(amount,
                        intent.getStringExtra("promo_code"),
                        (SiUserInfoResponse) intent.getParcelableExtra("si user info attribute"),
                        (GetBillResponse) intent.getParcelableExtra("add_money_bill"));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.recharge_screen_payu, fragment, PayuRechargeFragment.TAG)
                        .commit();
            }
        }
    }

    /**
     * The CVV screen finds a PayU card by its token in the saved cards; a Juspay card comes whole
     * in the extras.
     */
    private void showSavedCard(Intent intent, float amount) {
        Card card = null;
        if (!TextUtils.isEmpty(intent.getStringExtra("card_number"))) {
            card = new Card();
            card.cardToken = intent.getStringExtra("cardToken");
            card.cardNo = intent.getStringExtra("card_number");
            card.expiryMonth = intent.getStringExtra("expiry_month");
            card.expiryYear = intent.getStringExtra("expiry_year");
            card.cardBrand = intent.getStringExtra("card_brand");
        }
        PayuSavedCardFragment fragment = PayuSavedCardFragment.getInstance(card, amount, null);
        Bundle args = fragment.getArguments();
        args.putBoolean("from_recent", true);
        args.putString("cardToken", intent.getStringExtra("cardToken"));
        args.putString("pg", intent.getStringExtra("pg"));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.recharge_screen_payu, fragment, PayuRechargeFragment.TAG_FRAGMENT_SAVED_CARD)
                .commit();
    }

    /**
     * The bill, bank list, saved cards and UPI ids are asked for once the session token is fresh.
     */
    @Override
    protected void onPostAuthSuccess() {
        initializeNetworkCall();
    }

    @Override
    protected void onPostAuthFailure() {
        initializeNetworkCall();
    }

    private void initializeNetworkCall() {
        PayuRechargeFragment fragment = getRechargeFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.initializeNetworkCall();
        }
    }

    /**
     * The checkouts started on this activity answer here, and the payment-mode screen takes them
     * on; a card's CVV screen has done its part and closes first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PayuRechargeFragment fragment = getRechargeFragment();
        if (fragment == null) {
            // A repeat from recents shows the CVV screen alone, and it takes PayU's answer.
            Fragment savedCard = getSupportFragmentManager().findFragmentByTag(PayuRechargeFragment.TAG_FRAGMENT_SAVED_CARD);
            if (requestCode == 0 && savedCard instanceof PayuSavedCardFragment) {
                ((PayuSavedCardFragment) savedCard).onPayUResponse(resultCode);
            }
            return;
        }
        if (requestCode == 0) {
            getSupportFragmentManager().popBackStackImmediate();
            fragment.onPayUResponse(resultCode);
        } else if (requestCode == REQUEST_PAYZAPP) {
            fragment.onPayZappResponse(resultCode, data);
        }
    }

    /**
     * The netbanking tiles of the payment-mode screen name this method in their onClick.
     */
    public void onGridItemSelected(View view) {
        PayuRechargeFragment fragment = getRechargeFragment();
        if (fragment != null) {
            fragment.onGridItemSelected(view);
        }
    }

    private PayuRechargeFragment getRechargeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PayuRechargeFragment.TAG);
        return fragment instanceof PayuRechargeFragment ? (PayuRechargeFragment) fragment : null;
    }

    /**
     * Back closes the saved-card screen first, then the activity.
     */
    @Override
    public void onOverrideBackPress() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }
}
