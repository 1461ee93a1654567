package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.SiScreenFragment;

/**
 * Full-screen auto-recharge pitch opened by the om_si_screen deep link.
 */
public class SiScreenActivity extends BaseOMActivity {

    private ViewGroup mBaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_screen);
        mBaseView = findViewById(R.id.fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SiScreenFragment.newInstance(), SiScreenFragment.TAG).commit();
        }
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }
}
