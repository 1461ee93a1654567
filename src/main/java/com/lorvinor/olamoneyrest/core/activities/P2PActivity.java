package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.events.ContactSelectionEvent;
import com.lorvinor.olamoneyrest.core.fragments.OMContactSelectionFragment;
import com.lorvinor.olamoneyrest.core.fragments.P2PTransferFragment;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

import de.greenrobot.event.EventBus;

/**
 * Host of send money to a phone number. It starts on the contact picker, or on the amount screen
 * when the intent names the number (a deep link or a recent). A picked contact
 * (ContactSelectionEvent, delivered through BaseOMActivity's EventBus registration) opens the
 * amount screen over the picker.
 */
public class P2PActivity extends BaseOMActivity {
    public static final String TAG = P2PActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String number = intent.getStringExtra("number");
            Fragment fragment = TextUtils.isEmpty(number)
                    ? OMContactSelectionFragment.newInstance(RechargeTypeEnum.TYPE_P2P)
                    : P2PTransferFragment.newInstance(intent.getStringExtra("uri_path"), intent.getStringExtra("name"), number);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    public void onEventMainThread(ContactSelectionEvent event) {
        // The contact picker of the phone book posts sticky; it is taken once.
        EventBus.getDefault().removeStickyEvent(event);
        P2PTransferFragment fragment = P2PTransferFragment.newInstance(event.contactImageUri, event.contactName,
                event.contactNumber);
        if (event.beneficiaryId > 0) {
            fragment.getArguments().putInt(P2PTransferFragment.P2P_TYPE, P2PTransferFragment.P2PTypeEnum.TYPE_BENEFICIARY);
            fragment.getArguments().putLong(P2PTransferFragment.ENTITY_BENEFICIARY, event.beneficiaryId);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
