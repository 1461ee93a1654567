/*
 * Reads a merchant ID typed by the user, checks its length, and asks OlaClient for the merchant's
 * name. A click on the proceed button starts the request. A 680 success publishes a
 * MerchantVerifiedEvent on the default EventBus for other components to act on, and a 680 failure
 * shows an error under the field. The submitted ID is kept in mMerchantId between the click and
 * the reply, and onDestroyView cancels requests tagged with this fragment's TAG and hides the
 * keyboard.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.SendPayActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.MerchantVerifiedEvent;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.VeilingTextView;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

public class MerchantIdFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {
    /**
     * An ID is accepted only at exactly this many characters.
     */
    private static final int MERCHANT_ID_LENGTH = 6;
    /**
     * Passed to Utils.showError with each error message.
     */
    private static final long TIME_INTERVAL = 4000;
    /**
     * Set on each click and read in onSuccess, so the event carries the ID that was submitted even
     * if the field has changed since.
     */
    private String mMerchantId;

    private VeilingTextView mMerchantIdText;
    private TextView mErrorText;
    private BorderButtonLayout mProceedButton;
    private OlaClient mOlaClient;

    public static final String TAG = MerchantIdFragment.class.getSimpleName();

    public static MerchantIdFragment newInstance() {
        Bundle bundle = new Bundle();
        MerchantIdFragment fragment = new MerchantIdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchant_id, container, false);
        mMerchantIdText = view.findViewById(R.id.merchant_id_edit);
        mProceedButton = view.findViewById(R.id.proceed_button);
        mErrorText = view.findViewById(R.id.error_text);

        mProceedButton.setButtonClickListener(this);
        mOlaClient = OlaClient.getInstance(getContext());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMerchantIdText.getFocus();
    }

    @Override
    public void onClick(View v) {
        // The listener is set through BorderButtonLayout, so clicks are matched against the ID it
        // reports for its button.
        if (v.getId() != mProceedButton.getButtonId()) {
            return;
        }
        mMerchantId = mMerchantIdText.getText().toString();
        // An entry of "12345" or "1234567" fails this check and shows the enter_merchant_id error
        // instead of sending a request.
        if (!TextUtils.isEmpty(mMerchantId) &&
                mMerchantId.length() == MERCHANT_ID_LENGTH) {
            OMSessionInfo.getInstance().tagEvent("p2m by code proceed click event");
            // The tag pairs SendPayActivity's TAG with this fragment's TAG, the value that
            // onDestroyView uses to cancel.
            VolleyTag merchantTag = new VolleyTag(SendPayActivity.TAG, TAG, null);
            mOlaClient.getMerchantName(mMerchantId, this, merchantTag);
        } else {
            Utils.showError(mErrorText, getString(R.string.enter_merchant_id), TIME_INTERVAL);
        }
    }

    @Override
    public void onSuccess(OlaResponse or) {
        // Replies may arrive after the fragment is detached; isAdded stops them from touching
        // views or resources then.
        if (!isAdded())
            return;
        if (or.which == 680 && or.data instanceof MerchantNameResponse) {
            MerchantNameResponse nameResponse = (MerchantNameResponse) or.data;
            EventBus.getDefault().post(new MerchantVerifiedEvent(nameResponse.name, mMerchantId, 101));
        }
    }

    @Override
    public void onFailure(OlaResponse or) {
        if (!isAdded())
            return;
        if (or.which == 680) {
            OMSessionInfo.getInstance().tagEvent("p2m merchant fetch failed event");
            // A failure status of 636 selects the max-tries message; any other status gets the
            // generic could-not-get-merchant text.
            if (or.status == 636) {
                Utils.showError(mErrorText, getString(R.string.max_tries_exceeded), TIME_INTERVAL);
            } else {
                Utils.showError(mErrorText, getString(R.string.could_not_get_merchant), TIME_INTERVAL);
            }
        }
    }

    @Override
    public void onDestroyView() {
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        super.onDestroyView();
    }
}
