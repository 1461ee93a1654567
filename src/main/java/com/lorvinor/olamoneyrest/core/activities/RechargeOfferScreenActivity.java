package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.RechargeOfferScreenFragment;

/**
 * Full-screen recharge offer opened by the om_recharge_offer_screen deep link.
 */
public class RechargeOfferScreenActivity extends BaseOMActivity {

    private ViewGroup mBaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_offer_screen);
        mBaseView = findViewById(R.id.fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, RechargeOfferScreenFragment.newInstance(), RechargeOfferScreenFragment.TAG).commit();
        }
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }
}
