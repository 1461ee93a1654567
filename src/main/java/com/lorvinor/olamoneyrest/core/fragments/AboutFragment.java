/*
 * Shows an about screen with the app version, a terms link and a description text that comes from
 * the activity-scoped OLAMoneyVM. onCreateView does all the setup: it inflates the data binding
 * and wires both the toolbar arrow and system back to pop this fragment. It also builds the link
 * text, logs a visit event and subscribes to the view model's about text. The description arrives
 * later through mAboutDescription, which writes into the binding, so the binding must be assigned
 * before setUpObserver runs.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.databinding.FragmentAboutBinding;
import com.lorvinor.olamoneyrest.models.OLAMoneyVM;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class AboutFragment extends Fragment {

    private FragmentAboutBinding binding;
    OLAMoneyVM mViewModel;

    /**
     * Turns each "--.--" marker in the served text into a line break, so "A--.--B" shows A and B
     * on two lines. It writes into binding, which onCreateView assigns before the observer is
     * registered.
     */
    private final Observer<String> mAboutDescription = text -> binding.descriptionText.setText(text.replace("--.--", "\n"));

    /**
     * Pops only while attached to an activity; the back-press callback below does the same pop
     * without that check.
     */
    private final View.OnClickListener mToolbarNavigationListener = v -> {
        if (getActivity() != null) {
            getParentFragmentManager().popBackStack();
        }
    };

    public AboutFragment() {

    }

    public static AboutFragment newInstance() {
        Bundle args = new Bundle();
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        binding = FragmentAboutBinding.inflate(inflater, container, false);
        binding.setLifecycleOwner(this);
        binding.executePendingBindings();

        // The provider is keyed to the activity, so the instance lives as long as the activity
        // rather than this fragment.
        mViewModel = new ViewModelProvider(requireActivity()).get(OLAMoneyVM.class);

        binding.aboutToolbar.setNavigationOnClickListener(mToolbarNavigationListener);

        binding.versionText.setText(getResources().getString(R.string.version, OMSessionInfo.getInstance().getAppVersionName()));
        String html = "<a href=\"https://olamoney.com/images/pdf/Customer_terms_conditions_wallet.pdf\">Terms &amp; Conditions</a>";
        // The parsed text holds one URLSpan per anchor. The loop lays an extra span over each
        // link's range whose updateDrawState clears the underline flag, and the URLSpan stays in
        // place to handle taps.
        Spannable text = (Spannable) Html.fromHtml(html);
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            UnderlineSpan clickable = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.setSpan(clickable, start, end, 0);
        }

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                getParentFragmentManager().popBackStack();
            }
        };
        // Bound to the view lifecycle, so the callback is removed when this view is destroyed and
        // a new one is added each time the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback);

        binding.tnc.setText(text);
        // The links in tnc need a movement method to react to taps; setText alone does not make
        // them clickable.
        binding.tnc.setMovementMethod(CustomMovementMethod.getInstance());
        OMSessionInfo.getInstance().tagFirebaseEvent("platform_about_olamoney_page_visited", null);
        setUpObserver();

        return binding.getRoot();
    }

    private void setUpObserver() {
        // The owner is the view, so the observer is removed when this fragment's view is
        // destroyed.
        mViewModel.getAboutTextLiveData().observe(getViewLifecycleOwner(), mAboutDescription);
    }

    private void fetchAboutText() {
        mViewModel.fetchAbout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
