/*
 * Lets the user type a complaint ID and open ComplaintDetailsActivity for it, either from the
 * search button or the keyboard's search action. The ID is trimmed, and a blank entry is refused
 * with a toast. After authentication it requests recent complaints once per instance and lists
 * them in a RecyclerView. Tapping an item calls back into onComplaintClicked, which opens the
 * details screen. A text watcher enables the search button and changes its colour according to
 * whether the field has any text.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoney.activities.ComplaintDetailsActivity;
import com.lorvinor.olamoney.adapter.RecentComplaintAdapter;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.fragments.BaseOMFragment;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentComplaintResponse;

public class TrackComplaintFragment extends BaseOMFragment implements RecentComplaintAdapter.RecentComplaintClickedCallback, View.OnClickListener, OlaMoneyCallback {

    public static int TITLE = R.string.track_complaint;
    private EditText mComplaintId;
    private RecyclerView mRecentRecyclerView;
    private TextView mSearchBtn;
    /**
     * Set before the request is sent, so later onPostAuth calls do not fetch the list again for
     * this instance.
     */
    private boolean mNetworkCallMade;

    public static Fragment getInstance() {
        return new TrackComplaintFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(com.lorvinor.olamoney.R.layout.fragment_track_complaint, container, false);
        setHasOptionsMenu(false);

        mRecentRecyclerView = root.findViewById(com.lorvinor.olamoney.R.id.recent_complaints_list);
        mComplaintId = root.findViewById(com.lorvinor.olamoney.R.id.complaint_id_edit);
        mSearchBtn = root.findViewById(com.lorvinor.olamoney.R.id.search);

        mRecentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecentRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        mComplaintId.addTextChangedListener(mComplaintIdChangeListener);
        mSearchBtn.setOnClickListener(this);
        // Both entry points validate the trimmed ID before opening details.
        mComplaintId.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (isComplaintIdValid()) {
                    onComplaintClicked(mComplaintId.getText().toString().trim());
                }
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            return false;
        });
        return root;
    }

    @Override
    protected void onPostAuth() {
        // The guard makes the recent-complaints request at most once, even if onPostAuth is
        // invoked repeatedly.
        if (!mNetworkCallMade){
            mNetworkCallMade = true;
            OlaClient.getInstance(getContext()).getRecentComplaints(this);
        }
    }

    private boolean isComplaintIdValid() {
        // Trimming makes a whitespace-only entry count as empty, e.g. "   " becomes "" and is
        // rejected.
        String complaintId = mComplaintId.getText().toString().trim();
        if (TextUtils.isEmpty(complaintId)) {
            Toast.makeText(getContext(), getResources().getString(R.string.complainrt_id_empty_hint), Toast.LENGTH_SHORT).show();
            // Clearing the field fires the watcher with empty text, which disables the search
            // button again.
            mComplaintId.setText("");
            return false;
        }
        return true;
    }

    @Override
    public void onComplaintClicked(String complaintId) {
        // Serves as both the adapter's item callback and the target of the keyboard search action.
        ComplaintDetailsActivity.start(getContext(), complaintId);
    }

    @Override
    public void onClick(View v) {
        if (isComplaintIdValid()) {
            ComplaintDetailsActivity.start(getContext(), mComplaintId.getText().toString().trim());
        }
    }

    private TextWatcher mComplaintIdChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check uses untrimmed text, so spaces alone enable the button, and the click then
            // clears them through isComplaintIdValid.
            if (TextUtils.isEmpty(s.toString())){
                mSearchBtn.setEnabled(false);
                mSearchBtn.setTextColor(getResources().getColor(com.lorvinor.olamoney.R.color.text_light_black));
            } else {
                mSearchBtn.setEnabled(true);
                mSearchBtn.setTextColor(getResources().getColor(com.lorvinor.olamoney.R.color.container_green));
            }
        }
    };

    @Override
    public void onSuccess(OlaResponse response) {
        // A response that arrives while the view does not exist is dropped and never requested
        // again, because mNetworkCallMade stays true.
        if (getView() == null) return;
        switch (response.which){
            // recent complaints request
            case 768:
                // Data of any other type under this request code is ignored, and each matching
                // response replaces the adapter with a new one.
                if (response.data instanceof RecentComplaintResponse){
                    RecentComplaintResponse list = (RecentComplaintResponse) response.data;
                    mRecentRecyclerView.setAdapter(new RecentComplaintAdapter(getContext(), this, list.response));
                }

        }
    }

    @Override
    public void onFailure(OlaResponse response) {
    }
}
