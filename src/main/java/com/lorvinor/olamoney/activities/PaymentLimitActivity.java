/*
 * Runs the payment-limit flow as a stack of fragments in one container: a limits list first, then
 * a set-limit screen, then an OTP screen, each swapped in when the matching event reaches an
 * onEventMainThread overload. The set-limit transaction is pushed under the list fragment's tag.
 * Once the OTP is validated, a single inclusive pop by that tag removes both later screens and
 * returns to the list, which is first marked as updated. The Up button steps back one screen at a
 * time and closes the activity when the back stack is empty.
 */
package com.lorvinor.olamoney.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.events.PaymentLimitEvent;
import com.lorvinor.olamoney.events.PaymentLimitOtpValidatedEvent;
import com.lorvinor.olamoney.events.SetPaymentLimitEvent;
import com.lorvinor.olamoney.fragments.PaymentLimitFragment;
import com.lorvinor.olamoney.fragments.PaymentLimitOtpFragment;
import com.lorvinor.olamoney.fragments.SetPaymentLimitsFragment;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class PaymentLimitActivity extends BaseOMActivity {
    private ViewGroup mBaseView;

    public static void start(Context context) {
        Intent intent = new Intent(context, PaymentLimitActivity.class);
        context.startActivity(intent);
    }

    public void onEventMainThread(PaymentLimitEvent paymentLimitEvent) {
        // The OTP screen replaces the set-limit screen and is recorded as a new back stack entry,
        // so Back returns to the set-limit screen.
        Fragment setPaymentLimitFragment = PaymentLimitOtpFragment.newInstance(paymentLimitEvent.referenceId, paymentLimitEvent.successMessage);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, setPaymentLimitFragment, PaymentLimitOtpFragment.class.getSimpleName())
                .addToBackStack(SetPaymentLimitsFragment.class.getSimpleName()).commit();
    }

    public void onEventMainThread(PaymentLimitOtpValidatedEvent paymentLimitOtpValidatedEvent) {
        // The "updated" flag is set on the list fragment before the pop brings it back, so the
        // list can tell on return that limits changed. If the list fragment is not found, the pop
        // still runs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PaymentLimitFragment.TAG);
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("updated", true);
            fragment.setArguments(bundle);
        }
        // An inclusive pop by name undoes the entry named with the list's tag, which is the
        // set-limit transaction, and every entry pushed after it, including the OTP screen.
        getSupportFragmentManager().popBackStackImmediate(PaymentLimitFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void onEventMainThread(SetPaymentLimitEvent setPaymentLimitEvent) {
        Fragment setPaymentLimitFragment = SetPaymentLimitsFragment.newInstance(setPaymentLimitEvent.text, setPaymentLimitEvent.paymentType, setPaymentLimitEvent.transactionLimit, setPaymentLimitEvent.transactionCount);
        // The entry is named with the list fragment's tag, not the new fragment's, because that
        // name is what the inclusive pop after OTP validation looks for.
        getSupportFragmentManager().beginTransaction().addToBackStack(PaymentLimitFragment.TAG)
                .replace(R.id.fragment_container, setPaymentLimitFragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_limit);
        mBaseView = (ViewGroup) findViewById(R.id.fragment_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment manager restores its own fragments, so adding the list
        // again would stack a second copy. This return also skips the analytics event, so it is
        // tagged only on first creation.
        if (!fragmentManager.getFragments().isEmpty()) {
            return;
        }
        fragmentManager.beginTransaction().add(R.id.fragment_container, PaymentLimitFragment.newInstance(), PaymentLimitFragment.TAG).commit();
        OMSessionInfo.getInstance().tagFirebaseEvent("platform_send_money_olamoney_user_page_visited", null);
    }

    @Override
    protected void applyTheme() {
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // With one or more entries, the press undoes only the latest transaction, for example
            // OTP back to set-limit. With none, the list is showing, so the activity closes.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
