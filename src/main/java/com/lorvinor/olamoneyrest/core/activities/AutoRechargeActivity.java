/*
 * Hosts the auto-recharge flow in one fragment container. onCreate reads the threshold, load
 * amount and card token extras, then opens the settings or the onboarding screen unless the
 * activity is being restored. Fragments post EventBus events, which reach the handlers below only
 * while the activity is started (sticky registration in onStart, unregistration in onStop), and
 * each handler swaps the container through showFragment. The last SiOnboardContinueEvent is kept
 * so that coming back from adding a card rebuilds setup with the same threshold, target and end
 * date, and PayU's result for request 0 goes to the CVV fragment found by its tag.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.events.ShowCVVEvent;
import com.lorvinor.olamoneyrest.core.events.SiAddCreditCardEvent;
import com.lorvinor.olamoneyrest.core.events.SiCreditCardAddedEvent;
import com.lorvinor.olamoneyrest.core.events.SiOnboardContinueEvent;
import com.lorvinor.olamoneyrest.core.events.SiSettingsOnOffEvent;
import com.lorvinor.olamoneyrest.core.fragments.AddCreditCardFragment;
import com.lorvinor.olamoneyrest.core.fragments.AutoRechargeOnOffFragment;
import com.lorvinor.olamoneyrest.core.fragments.AutoRechargeSettingsFragment;
import com.lorvinor.olamoneyrest.core.fragments.AutoRechargeSetupFragment;
import com.lorvinor.olamoneyrest.core.fragments.SiOnboardingFragment;
import com.lorvinor.olamoneyrest.core.fragments.VerifyCvvFragment;

import de.greenrobot.event.EventBus;

/**
 * Host of wallet auto-recharge (a standing instruction on a credit card): onboarding, setup, CVV
 * and the settings screens, switched by the events its fragments post.
 * Extras: launch_state (AutoRechargeActivityEnum), balance_threshold, load_amount, si_card_token.
 */
public class AutoRechargeActivity extends AppCompatActivity {
    public static final String TAG = "AutoRechargeActivity";

    public enum AutoRechargeActivityEnum {
        onboarding,
        settings
    }

    /** A credit card the standing instruction can be set on. */
    public static class CardDetail implements Parcelable {
        public String cardBrand;
        public String maskedCardNumber;
        public String expirationMonth;
        public String expirationYear;
        /**
         * Null for a card just added and not yet saved; equals and hashCode change behaviour on
         * it.
         */
        public String cardToken;

        public CardDetail(String cardBrand, String maskedCardNumber, String expirationMonth,
                          String expirationYear, String cardToken) {
            this.cardBrand = cardBrand;
            this.maskedCardNumber = maskedCardNumber;
            this.expirationMonth = expirationMonth;
            this.expirationYear = expirationYear;
            this.cardToken = cardToken;
        }

        /**
         * Reads the fields in the order writeToParcel writes them, so the two orders must change
         * together or fields get swapped.
         */
        protected CardDetail(Parcel in) {
            cardBrand = in.readString();
            maskedCardNumber = in.readString();
            expirationMonth = in.readString();
            expirationYear = in.readString();
            cardToken = in.readString();
        }

        public static final Creator<CardDetail> CREATOR = new Creator<CardDetail>() {
            @Override
            public CardDetail createFromParcel(Parcel in) {
                return new CardDetail(in);
            }

            @Override
            public CardDetail[] newArray(int size) {
                return new CardDetail[size];
            }
        };

        /** The same card: the same token when it has one, else the same number. */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CardDetail)) return false;
            CardDetail other = (CardDetail) o;
            // Once either side has a token, only tokens count: a card with token "t1" never equals
            // a tokenless card, even with the same masked number. Two tokenless cards compare
            // masked numbers.
            if (cardToken != null || other.cardToken != null) {
                return java.util.Objects.equals(cardToken, other.cardToken);
            }
            return java.util.Objects.equals(maskedCardNumber, other.maskedCardNumber);
        }

        @Override
        public int hashCode() {
            // Hashes the same value equals compares, so cards that are equal also hash alike.
            return java.util.Objects.hash(cardToken != null ? cardToken : maskedCardNumber);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cardBrand);
            dest.writeString(maskedCardNumber);
            dest.writeString(expirationMonth);
            dest.writeString(expirationYear);
            dest.writeString(cardToken);
        }
    }

    private long mBalanceThreshold;
    private int mLoadAmount;
    private String mSiCardToken;
    /**
     * Starts as a blank event so the card-added handler never reads a null one, even if no
     * continue event came first.
     */
    private SiOnboardContinueEvent mContinueEvent = new SiOnboardContinueEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_recharge);
        // Missing extras leave 0 and null here.
        mBalanceThreshold = getIntent().getLongExtra("balance_threshold", 0);
        mLoadAmount = getIntent().getIntExtra("load_amount", 0);
        mSiCardToken = getIntent().getStringExtra("si_card_token");
        // On restore the fragment manager brings back the shown fragment and its back stack, so
        // adding a start screen again would replace it; the extras above are still re-read because
        // these fields are not saved.
        if (savedInstanceState != null) {
            return;
        }
        Object state = getIntent().getSerializableExtra("launch_state");
        // A missing or unknown launch_state opens onboarding.
        if (AutoRechargeActivityEnum.settings == state) {
            showFragment(AutoRechargeSettingsFragment.newInstance(), false);
        } else {
            showFragment(SiOnboardingFragment.newInstance(mBalanceThreshold, false), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration also delivers events posted while the activity was stopped.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        // A finishing activity gets no new screen.
        if (isFinishing()) {
            return;
        }
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            ft.addToBackStack(fragment.getClass().getSimpleName());
        }
        // Allows the change after state is saved, at the cost of it being lost if the activity is
        // then restored.
        ft.commitAllowingStateLoss();
    }

    /** PayU's checkout answers the first load after the CVV here (request 0). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the fragment by its simple class name, the tag showFragment gives it.
        Fragment cvv = getSupportFragmentManager().findFragmentByTag(VerifyCvvFragment.class.getSimpleName());
        if (requestCode == 0 && cvv instanceof VerifyCvvFragment) {
            ((VerifyCvvFragment) cvv).onLoadResult(resultCode, data);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SiOnboardContinueEvent event) {
        // Removed so the same event is not delivered again at the next onStart.
        EventBus.getDefault().removeStickyEvent(event);
        mContinueEvent = event;
        // Settings pass the current threshold and target; onboarding starts from the extras.
        long threshold = event.mThreshold > 0 ? event.mThreshold : mBalanceThreshold;
        // A saved card is known only by its token, so its other fields stay null.
        CardDetail card = mSiCardToken == null ? null
                : new CardDetail(null, null, null, null, mSiCardToken);
        showFragment(AutoRechargeSetupFragment.newInstance(threshold, event.mTarget, event.mEndDate,
                card, mLoadAmount), true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SiAddCreditCardEvent event) {
        showFragment(AddCreditCardFragment.newInstance(), true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SiCreditCardAddedEvent event) {
        // Back to a fresh setup screen with the new card chosen; it is not saved, so it has no token.
        getSupportFragmentManager().popBackStack();
        // The two pops take off the add-card screen and the setup screen under it, so the new
        // setup screen does not stack on an old one.
        getSupportFragmentManager().popBackStack();
        long threshold = mContinueEvent.mThreshold > 0 ? mContinueEvent.mThreshold : mBalanceThreshold;
        showFragment(AutoRechargeSetupFragment.newInstance(threshold, mContinueEvent.mTarget,
                mContinueEvent.mEndDate, new CardDetail(event.cardBrand, event.cardNumber,
                        event.expirationMonth, event.expirationYear, null), mLoadAmount), true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShowCVVEvent event) {
        showFragment(VerifyCvvFragment.newInstance(event), true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SiSettingsOnOffEvent event) {
        showFragment(AutoRechargeOnOffFragment.newInstance(event.siUserInfoResponse), true);
    }
}
