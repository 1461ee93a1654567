package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.P2MTransferFragment;
import com.lorvinor.olamoneyrest.core.fragments.P2PTransferFragment;

/**
 * Host of paying a verified merchant, started by SendPayFragment. "payment_mode" "p2p" pays the
 * merchant's phone number ("name", "phone_number") on the transfer screen; any other mode pays
 * the merchant id ("name", "merchant_id", "source") on the merchant screen. The OTP screens set
 * result 100 when done, which closes the pay flow too.
 */
public class MerchantPayActivity extends BaseOMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Fragment fragment;
            if ("p2p".equals(intent.getStringExtra("payment_mode"))) {
                // "1" draws the name's first letter as the payee picture.
                fragment = P2PTransferFragment.newInstance("1", intent.getStringExtra("name"),
                        intent.getStringExtra("phone_number"));
                fragment.getArguments().putInt(P2PTransferFragment.P2P_TYPE, P2PTransferFragment.P2PTypeEnum.TYPE_MERCHANT_QR);
            } else {
                fragment = P2MTransferFragment.newInstance(intent.getStringExtra("name"),
                        intent.getStringExtra("merchant_id"), intent.getIntExtra("source", P2MTransferFragment.FROM_CODE));
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
