/*
 * Holds the complaint details form, whose participant, biller and reason fields are each picked
 * from one shared bottom-sheet dialog. The view is inflated once and kept in mRootView, so later
 * calls to onCreateView return the same views and the same lists. Tapping a field sets mode and
 * then fills the sheet; onItemSelected reads mode to decide which field gets the picked string.
 * Choosing a participant switches between the biller and agent fields and reveals the reason and
 * description fields. The reasons offered are looked up by the current participant text.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.core.fragments.BaseOMFragment;
import com.lorvinor.olamoneyrest.core.widgets.BottomSheetView;
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterComplaintDetailsFragment extends BaseOMFragment implements View.OnClickListener,
        BottomSheetView.SheetItemClickCallback, OperatorSelectionLayout.OperatorSelectionInterface {

    public static final int PARTICIPANTS = 0;
    public static final int BILLER = 1;
    public static final int REASON = 2;

    @IntDef({PARTICIPANTS, BILLER, REASON})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BottomSheetMode {}

    /**
     * Participant labels and each one's reason list. The map keys must equal the labels exactly,
     * because the reason picker looks them up by the participant field's text.
     */
    private List<String> mParticipantList = new ArrayList<>();
    private Map<String,List<String>> mReasonsMap = new HashMap<>();
    /**
     * Built lazily on the first biller tap and then reused, so the operator list is loaded only
     * once.
     */
    private View mBillerSheetLayout;
    private OperatorAdapter mBillerAdapter;
    /**
     * A single dialog serves all three pickers, and its content view is replaced on each tap.
     */
    private BottomSheetDialog mBottomSheetLayout;
    private EditText mReasonText, mParticipantText, mAgentText, mBillerText, mComplaintDescText;
    private TextInputLayout mBillerLayout, mReasonLayout;
    private View mRootView;

    /**
     * Records which picker is open, so onItemSelected knows which field to fill.
     */
    @BottomSheetMode int mode = PARTICIPANTS;

    public static Fragment getInstance() {
        return new RegisterComplaintDetailsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Setup runs only when no view exists yet. Running it again would append the participants
        // a second time and re-register the listeners.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.complaint_confirmation_fragment, container, false);
            Toolbar toolbar = mRootView.findViewById(R.id.toolbar);
            setupActionBar(toolbar);
            setHasOptionsMenu(true);
            mBottomSheetLayout = new BottomSheetDialog(requireContext());
            mParticipantText = mRootView.findViewById(R.id.participation_type);
            mAgentText = mRootView.findViewById(R.id.agent_id);
            mBillerText = mRootView.findViewById(R.id.biller);
            mBillerLayout = mRootView.findViewById(R.id.biller_layout);
            mReasonLayout = mRootView.findViewById(R.id.complaint_reason_layout);
            mComplaintDescText = mRootView.findViewById(R.id.complaint_desc);
            mReasonText = mRootView.findViewById(R.id.complaint_reason);
            EditText mobileNoText = mRootView.findViewById(R.id.mobile_no);
            EditText complaintTypeText = mRootView.findViewById(R.id.complaint_type);

            // The mobile number is prefilled from the session, and the complaint type is fixed to
            // Service.
            mobileNoText.setText(SessionInfo.getInstance(getContext()).getPhoneNumber());
            complaintTypeText.setText("Service");

            mParticipantList.add("Biller");
            List<String> reasons = new ArrayList<>();
            reasons.add("Biller Reason one");
            reasons.add("Biller Reason two");
            mReasonsMap.put("Biller",reasons);

            mParticipantList.add("Agent");
            reasons = new ArrayList<>();
            reasons.add("Agent Reason one");
            reasons.add("Agent Reason two");
            mReasonsMap.put("Agent",reasons);

            setupSelectionListeners();
        }
        return mRootView;
    }

    private void setupActionBar(Toolbar toolbar) {
        // The toolbar becomes the action bar only when the host is an AppCompatActivity; otherwise
        // no up arrow is shown.
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The toolbar's up arrow behaves like the system back key.
        if (id == android.R.id.home) {
            requireActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupSelectionListeners() {
        mParticipantText.setOnClickListener(this);
        mBillerText.setOnClickListener(this);
        mReasonText.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect. The
        // color is applied each time the fragment becomes visible.
        if (isVisibleToUser && getActivity().getWindow() != null) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_transaction_green));
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.participation_type) {
            mode = PARTICIPANTS;
            // A new BottomSheetView is built on every tap, so the list it shows is read from
            // mParticipantList at that moment.
            mBottomSheetLayout.setContentView(new BottomSheetView(getContext(),
                    com.lorvinor.olamoneyrest.R.string.participation_type_hint, this, mParticipantList));
            mBottomSheetLayout.show();
        } else if (id == R.id.biller) {
            mode = BILLER;
            // The adapter is created before the layout because the layout takes it as an argument.
            // Both are kept for later taps.
            if (mBillerSheetLayout == null) {
                if (mBillerAdapter == null) {
                    mBillerAdapter = new OperatorAdapter(getContext(), OperatorUtils.getOperators(getContext(),
                            RechargeTypeEnum.TYPE_ALL), com.lorvinor.olamoneyrest.R.drawable.ic_postpaid,
                            new WeakReference<>(this));
                }
                mBillerSheetLayout = new OperatorSelectionLayout(getContext(), RechargeTypeEnum.TYPE_ALL, mBillerAdapter);
            }
            mBottomSheetLayout.setContentView(mBillerSheetLayout);
            mBottomSheetLayout.show();
        } else if (id == R.id.complaint_reason) {
            mode = REASON;
            // The reason list is whatever mReasonsMap holds for the participant text. Before a
            // participant is chosen, or for text that is not a key, get returns null.
            mBottomSheetLayout.setContentView(new BottomSheetView(getContext(),
                    com.lorvinor.olamoneyrest.R.string.participation_type_hint,
                    this, mReasonsMap.get(mParticipantText.getText().toString())));
            mBottomSheetLayout.show();
        }
    }

    @Override
    public void onItemSelected(String item) {
        // The sheet is dismissed first, whichever field ends up receiving the item.
        mBottomSheetLayout.dismiss();
        if (mode == PARTICIPANTS) {
            mParticipantText.setText(item);
            // After a participant is picked, the participant-specific fields are switched before
            // the reason field is revealed.
            updateForParticipantSelection(item);
            showReasonLayout();
        } else if (mode == REASON) {
            mReasonText.setText(item);
        } else if (mode == BILLER) {
            mBillerText.setText(item);
        }
    }

    private void updateForParticipantSelection(String item) {
        // Matching here ignores case, unlike the exact lookup in mReasonsMap. Switching from Agent
        // to Biller hides the agent field and clears the reason, while picking Biller twice clears
        // nothing.
        if ("Biller".equalsIgnoreCase(item)) {
            mBillerLayout.setVisibility(View.VISIBLE);
            if (mAgentText.getVisibility() == View.VISIBLE) {
                mAgentText.setVisibility(View.GONE);
                mReasonText.setText("");
            }
        } else if ("Agent".equalsIgnoreCase(item)) {
            // Switching from Biller to Agent clears the biller and the reason, since reasons
            // belong to one participant. The agent text is reset every time Agent is picked.
            if (mBillerLayout.getVisibility() == View.VISIBLE) {
                mBillerLayout.setVisibility(View.GONE);
                mBillerText.setText("");
                mReasonText.setText("");
            }
            mAgentText.setVisibility(View.VISIBLE);
            mAgentText.setText("Agent ID - CC01CC07AGT000000001");
        }
    }

    @Override
    public void onOperatorSelected(Operator mopSelected) {
        //ignore
    }

    private void showReasonLayout() {
        mComplaintDescText.setVisibility(View.VISIBLE);
        mReasonLayout.setVisibility(View.VISIBLE);
    }
}
