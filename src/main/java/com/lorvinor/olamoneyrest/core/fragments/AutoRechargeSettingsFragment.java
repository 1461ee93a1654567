/*
 * Shows and edits a user's auto-recharge settings: status, target amount and linked card. When the
 * host activity is ready, it shows a blocking loader and requests the user info. The reply, routed
 * by response code 210, is cached in mSiUserInfoResponse and drawn by updateUi. Tapping the status
 * row hands the cached info to other components through an EventBus event. Tapping the amount row
 * opens a preset-amount dialog, and a confirmed new value is sent as a subscribe request (code
 * 215) whose reply is merged into the cache before redrawing. Amounts are held in hundredths and
 * divided by 100 for display.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.SiSettingsOnOffEvent;
import com.lorvinor.olamoneyrest.core.widgets.SiTargetAmountView;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SiSubscribeResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for both rows and the network callback for both requests, so
 * onSuccess and onFailure tell the requests apart by response.which.
 */
public class AutoRechargeSettingsFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {
    private static final String TAG = AutoRechargeSettingsFragment.class.getSimpleName();
    private TextView mStatusTv;
    private TextView mAmountTv;
    private TextView mLinkedCardTv;
    private TextView mErrorTextView;
    private OlaClient mOlaClient;
    private SiUserInfoResponse mSiUserInfoResponse;
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;
    private Toolbar toolbar;
    /**
     * One-shot two-second timer that hides the inline error text; each error path calls start, so
     * the message clears by itself, and onTick does nothing because both intervals are equal.
     */
    private CountDownTimer mErrorTimer = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            mErrorTextView.setVisibility(View.GONE);
        }
    };

    /**
     * Returns a fragment with an empty argument bundle that is never read afterward.
     */
    public static AutoRechargeSettingsFragment newInstance() {
        AutoRechargeSettingsFragment fragment = new AutoRechargeSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_auto_recharge_settings, container, false);
        // The toolbar is kept in a field because it becomes the action bar only later, in
        // onActivityCreated, once the host activity is available.
        toolbar = view.findViewById(R.id.toolbar);
        // Both rows route to onClick, which tells them apart by view id.
        view.findViewById(R.id.far_settings_auto_recharge_container).setOnClickListener(this);
        view.findViewById(R.id.far_settings_recharge_amount_container).setOnClickListener(this);
        mStatusTv = view.findViewById(R.id.far_settings_status_value);
        mAmountTv = view.findViewById(R.id.far_settings_amount_value);
        mLinkedCardTv = view.findViewById(R.id.far_settings_card_value);
        mErrorTextView = view.findViewById(R.id.far_settings_errorText);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar becomes the support action bar only under an AppCompatActivity; with other
        // hosts, the rest of the setup still runs.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity())
                    .setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeAsUpIndicator(R.drawable.back_arrow);
            }
        }
        // The loader cannot be cancelled, so the screen stays blocked until updateUi or a failure
        // callback dismisses it; it is created before the request so those callbacks find it in
        // place.
        mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        mOlaClient = OlaClient.getInstance(getActivity());
        // The result comes back through onSuccess or onFailure with code 210.
        mOlaClient.getSiUserInfo(this, new VolleyTag(AutoRechargeActivity.TAG, TAG, null));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The cached info may still be null if loading has not finished or has failed; it is
        // posted as it is.
        if (id == R.id.far_settings_auto_recharge_container) {
            OMSessionInfo.getInstance().tagEvent("si status button clicked");
            SiSettingsOnOffEvent event = new SiSettingsOnOffEvent();
            event.siUserInfoResponse = mSiUserInfoResponse;
            EventBus.getDefault().post(event);
        } else if (id == R.id.far_settings_recharge_amount_container) {
            OMSessionInfo.getInstance().tagEvent("si amount button clicked");
            View amountLayout = LayoutInflater.from(getContext()).
                    inflate(R.layout.si_settings_rechage_amount_popup, null);
            // Threshold shown in the instruction text, converted from hundredths; it stays 0
            // before the user info has loaded.
            long target = 0;
            if (mSiUserInfoResponse != null) {
                target = mSiUserInfoResponse.omSiThreshold / 100;
            }
            ((TextView) amountLayout.findViewById(R.id.dialog_si_target_text_view)).setText(getString(
                    R.string.target_instruction, target));
            ((SiTargetAmountView) amountLayout.findViewById(R.id.dialog_si_target_amount_view)).setButtonAmount(1,
                    599);
            ((SiTargetAmountView) amountLayout.findViewById(R.id.dialog_si_target_amount_view)).setButtonAmount(2,
                    999);
            ((SiTargetAmountView) amountLayout.findViewById(R.id.dialog_si_target_amount_view)).setButtonAmount(3,
                    1999);
            // The dialog offers preset buttons of 599, 999 and 1999 and reads the chosen value
            // through getAmount when Done is pressed; Cancel is given no handler.
            mAlertDialog = LollipopAlertDialog.showAlertDialog(getContext(), getString(R.string.set_balance),
                    amountLayout, "Done", (dialog, which) -> {
                        // Without loaded info there is nothing to compare against, so Done does
                        // nothing.
                        if (mSiUserInfoResponse != null) {
                            int amount = ((SiTargetAmountView) amountLayout.
                                    findViewById(R.id.dialog_si_target_amount_view)).getAmount();
                            Map<String, String> params = new HashMap<>();
                            params.put("si current amount", Utils.getBucketedFormat((int)
                                    (mSiUserInfoResponse.omSiTarget / 100)));
                            params.put("si changed amount", Utils.getBucketedFormat(amount));
                            OMSessionInfo.getInstance().tagEvent("si amount done clicked", params);
                            // The target must be strictly above the threshold: with omSiThreshold
                            // 50000 the limit is 500, so 500 is rejected with the inline error
                            // while 599 passes.
                            if (amount <= mSiUserInfoResponse.omSiThreshold / 100) {
                                mErrorTextView.setText(getString(R.string.target_no_less_threshold,
                                        mSiUserInfoResponse.omSiThreshold / 100));
                                mErrorTextView.setVisibility(View.VISIBLE);
                                mErrorTimer.start();
                            } else if (amount != mSiUserInfoResponse.omSiTarget / 100) {
                                // The request is built on a clone, so the cached info keeps the
                                // old target until onSuccess merges the server's reply; a failed
                                // request leaves the cache as it was.
                                SiUserInfoResponse requestSiUserInfoResponse =
                                        mSiUserInfoResponse.getClone();
                                // Converts back to hundredths, widening to long first, so 1999
                                // becomes 199900.
                                requestSiUserInfoResponse.omSiTarget = (long) amount * 100;
                                mOlaClient.subscribeSi(requestSiUserInfoResponse,
                                        this, new VolleyTag(AutoRechargeActivity.TAG, TAG, null));
                                // The loader is shown again and is dismissed by updateUi on
                                // success or by onFailure.
                                mProgressDialog.show();
                            }
                        }
                    }, "Cancel", null, false);
        }
    }

    /**
     * The isAdded checks keep a reply that arrives after the fragment is detached from touching
     * resources or views.
     */
    @Override
    public void onSuccess(OlaResponse response) {
        if (response != null) {
            switch (response.which) {
                // SI user info request
                case 210:
                    // On code 210, the whole cached object is replaced by the server's copy.
                    if (response.data instanceof SiUserInfoResponse && isAdded()) {
                        mSiUserInfoResponse = (SiUserInfoResponse) response.data;
                        updateUi();
                    }
                    break;
                // SI subscribe request
                case 215:
                    // The subscribe reply is used only if it carries user attributes; otherwise it
                    // is ignored.
                    if (isAdded() && response.data instanceof SiSubscribeResponse &&
                            ((SiSubscribeResponse) response.data).siUserAttributes != null) {
                        SiSubscribeResponse siSubscribeResponse =
                                (SiSubscribeResponse) response.data;
                        // Only selected fields are merged into the cache instead of replacing it;
                        // the target is taken from the reply, which may differ from the value
                        // requested.
                        if (mSiUserInfoResponse.omSiTarget != siSubscribeResponse.siUserAttributes.
                                omSiTarget) {
                            mSiUserInfoResponse.omSiTarget = siSubscribeResponse.siUserAttributes.
                                    omSiTarget;
                        }
                        // Start and end dates are copied only when the reply gives a positive
                        // value, so a zero or negative date in the reply leaves the cached date
                        // untouched.
                        if (siSubscribeResponse.siUserAttributes.omSiStrtDt > 0
                                && mSiUserInfoResponse.omSiStrtDt != siSubscribeResponse.siUserAttributes.
                                omSiStrtDt) {
                            mSiUserInfoResponse.omSiStrtDt = siSubscribeResponse.siUserAttributes.
                                    omSiStrtDt;
                        }
                        if (siSubscribeResponse.siUserAttributes.omSiEndDt > 0
                                && mSiUserInfoResponse.omSiEndDt != siSubscribeResponse.siUserAttributes.
                                omSiEndDt) {
                            mSiUserInfoResponse.omSiEndDt = siSubscribeResponse.siUserAttributes.
                                    omSiEndDt;
                        }
                        updateUi();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (response != null) {
            switch (response.which) {
                // SI user info request
                case 210:
                    // A failed load leaves nothing to show, so the content is hidden and the error
                    // stub shown; getView is checked because the view may already be gone.
                    if (isAdded() && getView() != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        getView().findViewById(R.id.far_settings_content).setVisibility(View.GONE);
                        getView().findViewById(R.id.far_settings_stub_sad_error).setVisibility(View.VISIBLE);
                    }
                    break;
                // SI subscribe request
                case 215:
                    // A failed subscribe leaves the cached settings unchanged and only shows the
                    // generic error for two seconds through mErrorTimer.
                    if (isAdded()) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mErrorTextView.setText(R.string.something_went_wrong);
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTimer.start();
                    }
                    break;
            }
        }
    }

    /**
     * Draws the cached info; callers must set mSiUserInfoResponse first, because it is read here
     * without a null check.
     */
    private void updateUi() {
        if (SiStatusEnum.active.equals(mSiUserInfoResponse.omSiStatus)) {
            mStatusTv.setText(getString(R.string.on));
        } else {
            mStatusTv.setText(getString(R.string.off));
            // When auto-recharge is not active, the amount row is made unclickable and its label
            // greyed, so the amount dialog cannot be opened.
            if (getView() != null) {
                getView().findViewById(R.id.far_settings_recharge_amount_container).setClickable(false);
                ((TextView)getView().findViewById(R.id.far_settings_amount_label)).
                        setTextColor(ContextCompat.getColor(getContext(), R.color.ola_button_disabled_text_color));
            }
        }
        // The target is shown in whole units; for example, omSiTarget 99900 is displayed as 999.
        mAmountTv.setText(getString(R.string.auto_recharge_amount,
                (mSiUserInfoResponse.omSiTarget / 100)));
        // The first six characters of the masked card pick its network and the rest is displayed;
        // a mask shorter than six characters leaves the card text as it was.
        if (!TextUtils.isEmpty(mSiUserInfoResponse.maskCard) &&
                mSiUserInfoResponse.maskCard.length() >= 6) {
            Card.CardType cardType = Card.getCardType(mSiUserInfoResponse.maskCard.substring(0, 6));
            // Any card type other than VISA is labelled with the master_card string.
            String type = cardType == Card.CardType.VISA
                    ? cardType.name() : getString(R.string.master_card);
            mLinkedCardTv.setText(getResources().
                    getString(R.string.linked_credit_card_value, type,
                            mSiUserInfoResponse.maskCard.substring(6)));
        }
        // Dismissing here ends the loader both after the first load and after a successful
        // subscribe.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Asks the client to cancel requests tagged with this fragment's TAG, then closes both dialogs
     * before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        Utils.closeDialogs(new ArrayList<>(Arrays.asList(mProgressDialog, mAlertDialog)));
        super.onDestroyView();
    }
}
