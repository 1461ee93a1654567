/*
 * Collects an email address and a comment about one transaction and hands them off as a
 * SubmitTxnIssue event on the default EventBus. newInstance stores the transaction id and type in
 * the argument bundle, and onCreateView reads them back, wires the views and prefills the email
 * from session info. A submit click runs validateInputs first. Only input that passes blocks the
 * close button, starts the button's progress and posts the event. Errors that validation shows are
 * cleared by the shared text watcher whenever either field is edited.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.request.SubmitTxnIssue;

import de.greenrobot.event.EventBus;

public class OMTxnSupportFragment extends Fragment {


    public static final String EMAIL_PATTERN = ".+@.+\\..+";

    private ProgressButton mSubmitButton;
    private TextInputLayout mEmailLayout;
    private TextInputLayout mCommentLayout;
    private EditText mEmailEdit;
    private EditText mCommentEdit;
    /**
     * Set once a submission has been posted; while it is true the cross button does nothing.
     */
    private boolean mIsBackBlocked;
    private String mTransactionId;
    private String mTransactionType;

    /**
     * The bundle keys "transaction_id" and "type" must match the keys read back in onCreateView.
     */
    public static OMTxnSupportFragment newInstance(String transactionId, String type) {
        Bundle args = new Bundle();
        args.putString("transaction_id", transactionId);
        args.putString("type", type);
        OMTxnSupportFragment fragment = new OMTxnSupportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_txn_support, container, false);
        if (getArguments() != null) {
            mTransactionId = getArguments().getString("transaction_id");
            mTransactionType = getArguments().getString("type");
        }
        view.findViewById(R.id.cross_button).setOnClickListener(mOnClickListener);

        mEmailLayout = view.findViewById(R.id.email_layout);
        mEmailEdit = view.findViewById(R.id.email_edit);
        mCommentLayout = view.findViewById(R.id.comment_layout);
        mCommentEdit = view.findViewById(R.id.comment_edit);
        mSubmitButton = view.findViewById(R.id.submit_button);

        // prefill the email field from the stored session info, if any
        String email = null;
        // Any non-null value in session slot 15 is turned into text with String.valueOf; the field
        // is filled only if that text is non-empty.
        Object emailObj = OlaClient.getInstance(getContext()).getSessionInfo(15);
        if (emailObj != null) {
            email = String.valueOf(emailObj);
        }
        if (!TextUtils.isEmpty(email)) {
            mEmailEdit.setText(email);
        }

        mEmailEdit.addTextChangedListener(mTextWatcher);
        mCommentEdit.addTextChangedListener(mTextWatcher);
        mSubmitButton.setEnabled(false);
        mSubmitButton.setOnClickListener(mOnClickListener);

        return view;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cross_button) {
                // Pops only when no submission is in flight and the fragment is still attached to
                // an activity.
                if (!mIsBackBlocked && getActivity() != null) {
                    getParentFragmentManager().popBackStack();
                }
            } else if (id == R.id.submit_button) {
                // Invalid input returns before the back block is set, so the user can still close
                // the screen.
                if (!validateInputs()) return;
                mIsBackBlocked = true;
                mSubmitButton.startProgress();
                // Both fields are read at click time, so the event carries exactly what was
                // validated a moment earlier.
                EventBus.getDefault().post(new SubmitTxnIssue(mTransactionId, mEmailEdit.getText().toString(), mCommentEdit.getText().toString(), mTransactionType));
            }
        }
    };

    private boolean validateInputs() {
        // The email is checked untrimmed, while the comment is trimmed, so a comment of only
        // spaces counts as empty.
        String email = mEmailEdit.getText().toString();
        String comment = mCommentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && email.matches(EMAIL_PATTERN) && !TextUtils.isEmpty(comment)) {
            return true;
        } else {
            // The checks are independent, so both errors can show at once; an empty email with a
            // comment of "  " sets both.
            if (TextUtils.isEmpty(email) || !email.matches(EMAIL_PATTERN)) {
                mEmailLayout.setError(getString(R.string.enter_valid_email));
            }
            if (TextUtils.isEmpty(comment)) {
                mCommentLayout.setError(getString(R.string.enter_valid_comment));
            }
        }
        return false;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable textToChange) {
            // The same watcher is attached to both fields, so editing either one clears both
            // errors.
            mEmailLayout.setError(null);
            mCommentLayout.setError(null);
        }
    };

    private void checkAndEnableSubmit(boolean showError) {
    }

}
