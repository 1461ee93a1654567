package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.SendPayFragment;

/**
 * Host of pay: the SendPayFragment tabs (QR code or merchant code, offline payment code, mobile
 * number), which get the intent's extras as arguments ("page" picks the first tab).
 */
public class SendPayActivity extends BaseOMActivity {
    public static final String TAG = SendPayActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_pay);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SendPayFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
