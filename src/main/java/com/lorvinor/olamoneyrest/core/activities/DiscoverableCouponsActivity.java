package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.DiscoverableCouponsFragment;
import com.lorvinor.olamoneyrest.core.fragments.PromoCodeFragment;

/**
 * Lists the promo codes for a payment and lets the user apply one; the chosen code comes back to
 * the caller as the activity result. "args" carries the fragments' arguments; with
 * "show_promo_only" only the promo code list is shown, otherwise the promo and recharge code tabs.
 */
public class DiscoverableCouponsActivity extends AppCompatActivity {
    public static final String TAG = DiscoverableCouponsActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discoverable_coupons_activity);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra("args");
            if (args == null) {
                args = new Bundle();
            }
            Fragment fragment;
            if (getIntent().getBooleanExtra("show_promo_only", false)) {
                fragment = PromoCodeFragment.newInstance(args.getParcelableArrayList("promo_codes"),
                        args.getString("selected_code"), args.getString("amount"),
                        args.getString("promo_code_type"), args.getString("biller_id"),
                        args.getString("service_payment_type"), false);
            } else {
                fragment = DiscoverableCouponsFragment.newInstance(args);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, DiscoverableCouponsFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
