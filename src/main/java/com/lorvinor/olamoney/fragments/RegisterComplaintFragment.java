/*
 * Lets the user choose the complaint type on the register-complaint screen. The view model is
 * taken from the activity's ViewModelProvider, so this fragment shares one BBPSComplaintViewModel
 * instance with its host and any sibling fragment. A service tap sets the type on that model, but
 * only once its config is loaded. A transactional tap opens the transactions activity for a
 * result. The complaint config arrives as a JSON string in the arguments and is kept as text in
 * mComplaintConfigString.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.lorvinor.olamoney.viewmodel.BBPSComplaintViewModel;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.fragments.BaseOMFragment;
import com.lorvinor.olamoneyrest.models.ComplaintConfig;
import com.lorvinor.olamoneyrest.utils.Utils;

public class RegisterComplaintFragment extends BaseOMFragment {

    /**
     * Request code passed with the transactions screen so its result can be matched to this
     * request.
     */
    private static final int TRANSACTION_REQUEST_CODE = 1010;
    public static int TITLE = R.string.register_complaint;

    private BBPSComplaintViewModel mViewModel;
    private View.OnClickListener mSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.lorvinor.olamoney.R.id.service_type) {
                // The type is set only after the shared model has a config, so an early tap does
                // nothing.
                if (mViewModel.getMConfig() != null) {
                    mViewModel.setMType("Service");
                }
            } else if (id == com.lorvinor.olamoney.R.id.transactional_type) {
                OMTransactionsActivity.startForResult(getActivity(), TRANSACTION_REQUEST_CODE);
            }
        }
    };
    private View mRootView;
    private String mComplaintConfigString;

    /**
     * The config is serialized to JSON with Gson because the arguments bundle holds it as a plain
     * string.
     */
    public static Fragment getInstance(ComplaintConfig config) {
        Fragment fragment = new RegisterComplaintFragment();
        Bundle arg = new Bundle();
        arg.putString("config", new Gson().toJson(config));
        fragment.setArguments(arg);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Using requireActivity as the owner gives back the instance already held for this
        // activity, rather than a new one for this fragment.
        mViewModel = new ViewModelProvider(requireActivity()).get(BBPSComplaintViewModel.class);
        mRootView = inflater.inflate(com.lorvinor.olamoney.R.layout.fragment_register_complaint, container, false);
        setHasOptionsMenu(false);
        setActionListeners();
        // getArguments is expected to be non-null, as getInstance guarantees. A missing key yields
        // an empty string.
        mComplaintConfigString = getArguments().getString("config", "");
        return mRootView;
    }

    private void setActionListeners() {
        View serviceTypeView = mRootView.findViewById(com.lorvinor.olamoney.R.id.service_type);
        serviceTypeView.setOnClickListener(mSelectionListener);
        View transactionalTypeView = mRootView.findViewById(com.lorvinor.olamoney.R.id.transactional_type);
        transactionalTypeView.setOnClickListener(mSelectionListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the keyboard whenever this page becomes the visible one.
        if (isVisibleToUser) {
            Utils.hideKeyboard(getActivity());
        }
    }
}
