package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.OlaMoneyCarouselFragment;

/**
 * Promotional carousel opened by the om_carousel deep link.
 */
public class OlaMoneyCarouselActivity extends BaseOMActivity {

    private ViewGroup mBaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ola_money_carousel);
        mBaseView = findViewById(R.id.fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, OlaMoneyCarouselFragment.newInstance(), OlaMoneyCarouselFragment.TAG).commit();
        }
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }
}
