/*
 * Shows the user's saved cards in a list from which they can be deleted. onActivityCreated asks
 * OlaClient for the bill; when that response (which 116) arrives, fetchSavedCards uses it to
 * request the saved cards. The saved-cards response (106) fills the adapter or shows the empty
 * view. When the session's SI status is active, a separate request (210) hands the SI masked card
 * to the adapter. All responses go through one shared callback that dispatches on which, and the
 * loader is hidden when the list, the empty view or the failure view is shown.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.adapter.DeletableSavedCardsAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.List;

public class DeleteSavedCardFragment extends Fragment {

    private ListView mDeletableSavedCardList;
    private DeletableSavedCardsAdapter mDeletableCardsAdapter;
    private CircularProgressView mLoader;
    private ViewStubCompat mFailureView;
    private OlaClient mOlaClient;

    public static DeleteSavedCardFragment getInstance() {
        return new DeleteSavedCardFragment();
    }

    /**
     * Click listener for toolbar navigation icon
     */
    private final View.OnClickListener mToolbarNavigationListener = view -> {

        // Pops this fragment off the parent manager's back stack; the activity check skips this
        // once the fragment is detached.
        if (getActivity() != null) {
            getParentFragmentManager().popBackStack();
        }

    };

    /**
     * Ola money callback to handle network responses
     */
    private final OlaMoneyCallback mOlaMoneyCallback = new OlaMoneyCallback() {

        @Override
        public void onSuccess(OlaResponse response) {
            // A 116 response triggers the 106 request, while 210 is requested separately from
            // onActivityCreated; other which values are ignored.
            switch (response.which) {

                // saved cards
                case 106:
                    if (isAdded()) {
                        // A payload that is not a List is shown as a failure; an empty list is
                        // turned into the empty state by showSavedCards.
                        if (response.data instanceof List) {
                            showSavedCards((List<Card>) response.data);
                        } else {
                            showFailure();
                        }
                    }
                    break;

                // bill
                case 116:
                    if (isAdded() && response.data instanceof GetBillResponse) {
                        GetBillResponse getBillResponse = (GetBillResponse) response.data;
                        fetchSavedCards(getBillResponse);
                    }
                    break;

                // SI user info
                case 210:
                    if (response.data instanceof SiUserInfoResponse) {
                        // Only the masked card from the SI user info is handed to the adapter.
                        mDeletableCardsAdapter.setSiMaskedCard(((SiUserInfoResponse) response.data).maskCard);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            // A failed card load counts as having no cards and shows the empty view, while a
            // failed bill request shows the failure view; failures for any other which value are
            // ignored.
            switch (response.which) {
                case 106:
                    if (isAdded()) {
                        showEmptyView();
                    }
                    break;
                case 116:
                    if (isAdded()) {
                        showFailure();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_delete_saved_card, container, false);

        final Toolbar toolbar = v.findViewById(R.id.toolbar);
        mDeletableSavedCardList = v.findViewById(R.id.deletable_saved_card_list);
        mLoader = v.findViewById(R.id.loader);
        mFailureView = v.findViewById(R.id.failure_view);
        // setEmptyView makes the list show this view whenever its adapter is absent or empty, and
        // with no adapter yet it would appear at once, so it is hidden here until loading
        // finishes.
        mDeletableSavedCardList.setEmptyView(v.findViewById(android.R.id.empty));
        v.findViewById(android.R.id.empty).setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(mToolbarNavigationListener);
        // send analytics
        OMSessionInfo.getInstance().tagFirebaseEvent("platform_saved_card_page_visited", null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOlaClient = OlaClient.getInstance(requireContext());
        // This starts the request chain; the adapter is created just after it, and showSavedCards
        // null-checks the adapter before use.
        mOlaClient.getBillWithoutPaymentHash(null, mOlaMoneyCallback);
        mDeletableCardsAdapter = new DeletableSavedCardsAdapter(getContext());

        // Fetch SI masked card
        if (OMSessionInfo.getInstance().getSiStatus() == SiStatusEnum.active) {
            mOlaClient.getSiUserInfo(mOlaMoneyCallback, null);
        }
    }

    /**
     * Loads the saved cards for the given bill
     *
     * @param getBillResponse bill returned by the get bill call
     */
    private void fetchSavedCards(GetBillResponse getBillResponse) {

        // Loading saved cards needs the activity; without one the chain stops here, and the
        // failure view is shown if the fragment is still added.
        if (getActivity() != null) {
            mOlaClient.loadSavedCards(getActivity(), getBillResponse, mOlaMoneyCallback);
        } else if (isAdded()) {
            showFailure();
        }
    }

    /**
     * Shows the list of cards
     * @param cards cards to show
     */
    private void showSavedCards(List<Card> cards) {

        // A missing adapter is handled the same as an empty result. Otherwise the loader is
        // hidden, the cards are added and the adapter is attached.
        if (cards.isEmpty() || mDeletableCardsAdapter == null) {
            if (isAdded()) {
                showEmptyView();
            }
        } else {
            mLoader.setVisibility(View.GONE);
            mDeletableCardsAdapter.addCards(cards);
            mDeletableSavedCardList.setVisibility(View.VISIBLE);
            mDeletableSavedCardList.setAdapter(mDeletableCardsAdapter);
        }
    }

    /**
     * Shows the failure view
     */
    private void showFailure() {
        mLoader.setVisibility(View.GONE);
        if (getContext() !=null) {
            // Making the ViewStubCompat visible inflates its layout.
            mFailureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the empty view
     */
    private void showEmptyView() {
        mLoader.setVisibility(View.GONE);
        // Attaching the adapter with no cards lets the list switch to the empty view registered in
        // onCreateView.
        mDeletableSavedCardList.setAdapter(mDeletableCardsAdapter);
    }
}
