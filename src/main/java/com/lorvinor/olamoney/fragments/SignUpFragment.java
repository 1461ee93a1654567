/*
 * Builds a sign-up form at runtime from the input-field list held by the activity-scoped
 * OnBoardingVM, with one TextInputLayout per field appended to mDetailContainer in list order. On
 * the register tap, each field's text is checked against its regular expression, and the values
 * are paired with their field names and passed to startFinalSignUp. The fragment observes the view
 * model's validate response: it toggles the button's progress state and, on error, logs an
 * analytics event and shows a blocking bottom sheet. Child index i of mDetailContainer is assumed
 * to be input field i throughout.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoney.viewModels.OnBoardingVM;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.request.CompleteSignUpRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.InputField;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.models.responses.ValidateOTPResponseNew;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SignUpFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = SignUpFragment.class.getName();

    private OnBoardingVM viewModel;
    private LinearLayoutCompat mDetailContainer;
    private ProgressButton mRegisterButton;

    /**
     * Typing in any field clears the error on every field, so a stale validation message
     * disappears as soon as the user edits.
     */
    private final TextWatcher mInputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //simply reset the errors
            for (int i = 0; i < mDetailContainer.getChildCount(); i++) {
                ((TextInputLayout) mDetailContainer.getChildAt(i)).setError(null);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Every status except Loading stops the button's progress, so a Success or Error both end the
     * spinner.
     */
    private final Observer<OneTimeEvent<NetworkStatus<ValidateOTPResponseNew>>> mNetworkStatusObserver = newEvent -> {
        NetworkStatus<ValidateOTPResponseNew> status = newEvent.getContentIfNotHandled();
        // A null status is ignored, which leaves the button and dialog untouched.
        if (status == null) return;

        if (status instanceof NetworkStatus.Loading) {
            mRegisterButton.startProgress();
        } else {
            mRegisterButton.stopProgress();
        }

        if (status instanceof NetworkStatus.Error) {
            ErrorResponse errorResponse = ((NetworkStatus.Error) status).getError();
            viewModel.tagEvent("platform_bkend_sign_up_validation_error", new HashMap<String, String>() {
                {
                    // An empty server message is reported as "technical_error" so the event always
                    // carries a failure reason.
                    put("failure_reason", TextUtils.isEmpty(errorResponse.message) ? "technical_error" : errorResponse.message);
                }
            });
            // A missing header falls back to the generic seems_some_problem string, while the
            // message is passed as received.
            showErrorDialog(TextUtils.isEmpty(errorResponse.header) ? getString(R.string.seems_some_problem) :
                    errorResponse.header, errorResponse.message);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Toolbar mToolBar;
        View view = inflater.inflate(com.lorvinor.olamoney.R.layout.fragment_signup, container, false);
        mToolBar = view.findViewById(com.lorvinor.olamoney.R.id.toolbar);
        mDetailContainer = view.findViewById(com.lorvinor.olamoney.R.id.input_field_linear_layout);
        mRegisterButton = view.findViewById(com.lorvinor.olamoney.R.id.new_account_progress_button);
        mToolBar.setNavigationOnClickListener(view1 -> requireActivity().onBackPressed());
        mRegisterButton.setOnClickListener(this);

        // Scoping to the activity gives this fragment the same OnBoardingVM instance as other
        // fragments of that activity, which is where the input fields come from.
        viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication()))
                .get(OnBoardingVM.class);

        // The observer is tied to the fragment's lifecycle, so it only receives updates while the
        // fragment is at least started.
        viewModel.getValidateNetworkResponse().observe(this, mNetworkStatusObserver);

        // With no fields the page-shown event is not tagged, and a register tap submits a null
        // list.
        if (viewModel.getInputFields() == null || viewModel.getInputFields().isEmpty()) {
            return view;
        }

        for (InputField inputField : viewModel.getInputFields()) {
            TextInputLayout inputLayout = (TextInputLayout) inflater.inflate(com.lorvinor.olamoney.R.layout.individual_text_input_layout, mDetailContainer, false);
            EditText editText = inputLayout.getEditText();
            if (editText != null) {
                editText.setMaxLines(1);
                // Only the type "email" gets the email keyboard variation; any other or null type
                // gets plain text.
                editText.setInputType("email".equals(inputField.type) ?
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS :
                        InputType.TYPE_CLASS_TEXT);
                editText.addTextChangedListener(mInputWatcher);
            }
            inputLayout.setHint(inputField.label);
            mDetailContainer.addView(inputLayout);
        }
        viewModel.tagEvent("platform_sign_up_details_page_shown", null);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.lorvinor.olamoney.R.id.new_account_progress_button) {
            //validate the input fields
            boolean isInputValid = true;
            // Stays null when there are no fields, so startFinalSignUp then receives null rather
            // than an empty list.
            List<CompleteSignUpRequest.InputBody> inputBodies = null;
            if (viewModel.getInputFields() != null && !viewModel.getInputFields().isEmpty()) {
                isInputValid = validateInput();
                if (isInputValid) {
                    inputBodies = new ArrayList<>();
                    for (int i = 0; i < viewModel.getInputFields().size(); i++) {
                        // Reads child i as field i, which relies on the one-to-one order set up in
                        // onCreateView.
                        EditText editText = ((TextInputLayout) mDetailContainer.getChildAt(i)).getEditText();
                        if (editText != null) {
                            String val = editText.getText().toString();
                            inputBodies.add(new CompleteSignUpRequest.InputBody(viewModel.getInputFields().get(i).name, val));
                        }
                    }
                }
            }

            // Example: with two fields where the second fails its pattern, validateInput returns
            // false and nothing is submitted or tagged as clicked.
            if (isInputValid) {
                viewModel.startFinalSignUp(inputBodies);
                viewModel.tagEvent("platform_signup_details_submit_clicked", null);
            }
        }
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field gets its own
     * error message.
     */
    private boolean validateInput() {
        boolean isInputValid = true;
        Map<String, String> errorMap = new HashMap<>();
        for (int i = 0; i < viewModel.getInputFields().size(); i++) {
            TextInputLayout inputLayout = (TextInputLayout) mDetailContainer.getChildAt(i);
            // matches() requires the whole text to fit the expression, not just a substring.
            Pattern pattern = Pattern.compile(viewModel.getInputFields().get(i).regExp);
            EditText editText = inputLayout.getEditText();
            if (editText != null) {
                String text = editText.getText().toString();
                if (!pattern.matcher(text).matches()) {
                    inputLayout.setError(viewModel.getInputFields().get(i).invalidationErrMsg);
                    isInputValid = false;
                    // errorMap has a single key, so when several fields fail only the last failing
                    // field's label is reported.
                    errorMap.put("failure_reason", viewModel.getInputFields().get(i).label + "_is_not_in_correct_format");
                }
                OlaLog.i(TAG, viewModel.getInputFields().get(i).name + ":" + text);
            } else {
                OlaLog.i(TAG, viewModel.getInputFields().get(i).name + ": No editText");
                // A layout without an EditText makes the form invalid but shows no error text.
                isInputValid = false;
            }
        }
        if (!isInputValid) {
            viewModel.tagEvent("platform_bkend_sign_up_validation_error", errorMap);
        }
        return isInputValid;
    }

    private void showErrorDialog(String header, String message) {
        View sheetView = CommonUtils.getInterventionSheetView(requireContext(), new BottomSheetViewBuilder()
                .setHeader(header)
                .setMessage(message)
                .setImageResource(R.drawable.om_error)
                .setButton(getString(com.lorvinor.olamoney.R.string.retry_signup), true)
        );
        // When no sheet view can be built, no dialog is shown and the error is only visible
        // through the tagged event.
        if (sheetView == null) {
            return;
        }
        // The click handler passed for the cta_btn_green view goes back from this screen.
        BottomSheetDialog sheetDialog = CommonUtils.showAsBottomSheet(requireContext(),
                sheetView, sheetView.findViewById(R.id.cta_btn_green),
                view -> requireActivity().onBackPressed(),
                null);
        if (sheetDialog != null) {
            // Both settings prevent dismissing the sheet by back or outside touch, which leaves
            // the provided button to close it.
            sheetDialog.setCancelable(false);
            sheetDialog.setCanceledOnTouchOutside(false);
        }
    }

}
