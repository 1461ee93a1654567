/*
 * Shows a saved card's standing-instruction details from an SISection passed in the arguments and
 * lets the user start deleting it through bottom sheets. Tapping delete opens one of two sheets,
 * depending on whether the user has dues. The green button either hands off to the host's
 * credit-clear flow or calls the host's delete. The grey button dismisses the sheet and, on the
 * first sheet shown with dues, may open the no-dues sheet as a second step or go back. The button
 * handlers cast the host to OMPostpaidActivity, and removeBottomSheet lets the host close the most
 * recently shown sheet.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetSection;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.SISection;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

public class PostpaidSIFragment extends Fragment {

    public static final String TAG = PostpaidSIFragment.class.getSimpleName();

    private static final String SI_SECTION_DETAIL = "si_section_detail";
    private static final String USER_HAS_DUES = "user_has_dues";

    private SISection mSISection;
    private BottomSheetDialog mBottomSheetDialog;
    private boolean mUserHasDues;

    /**
     * Use this factory method to create a new instance of PostpaidSIFragment.
     *
     * @param siSectionDetail SISection object containing data to populate the view.
     * @param userHasDues Flag to show info if user has card dues.
     * @return A new instance of fragment PostpaidSIFragment.
     */
    public static PostpaidSIFragment newInstance(SISection siSectionDetail, boolean userHasDues) {
        PostpaidSIFragment fragment = new PostpaidSIFragment();
        Bundle args = new Bundle();
        args.putParcelable(SI_SECTION_DETAIL, siSectionDetail);
        args.putBoolean(USER_HAS_DUES, userHasDues);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mSISection = bundle.getParcelable(SI_SECTION_DETAIL);
            mUserHasDues = bundle.getBoolean(USER_HAS_DUES, false);
        }

        // mSISection is null both when arguments are missing and when no parcelable was stored;
        // the fragment then navigates back and returns without inflating its layout, so no
        // listeners are attached.
        if (mSISection == null) {
            // Go back if no SI section was passed
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View view = inflater.inflate(R.layout.fragment_postpaid_si, container, false);

        view.findViewById(R.id.back_button).setOnClickListener(mOnClickListener);
        ImageView cardImage = view.findViewById(R.id.card_logo);
        TextView cardDetail = view.findViewById(R.id.card_text);
        LinearLayout messageLayout = view.findViewById(R.id.message_layout);
        TextView deleteTxt = view.findViewById(R.id.delete_text);
        // Sets only the right-hand compound drawable; the zeros clear the other three sides.
        deleteTxt.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_keyboard_arrow_right, 0);

        // mSISection.card is dereferenced without a check, so a non-null SISection must carry a
        // card.
        Utils.setCardImage(mSISection.card.cardBrand, cardImage);
        cardDetail.setText(getString(
                R.string.card_detail_text, Utils.getCardStringFromType(mSISection.card.cardType), mSISection.card.cardNumber));

        if (mSISection.messages != null) {
            // Each message gets its own inflated row, added to messageLayout in array order; an
            // empty array adds nothing.
            for (int i = 0; i < mSISection.messages.length; i++) {
                AppCompatTextView messageTxt =
                        (AppCompatTextView) inflater.inflate(R.layout.pp_info_item, messageLayout, false);
                messageTxt.setTypeface(Typeface.SANS_SERIF);

                // Set Bottom margin for all texts except last
                if (i != mSISection.messages.length - 1) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageTxt.getLayoutParams();
                    // getDimension returns pixels as a float, which the cast truncates.
                    layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_20);
                    messageTxt.setLayoutParams(layoutParams);
                }

                Utils.setStyledString(messageTxt, mSISection.messages[i]);
                messageLayout.addView(messageTxt);
            }
        }
        deleteTxt.setOnClickListener(mOnClickListener);
        return view;
    }

    /**
     * Builds the sheet from the section's header, messages and buttons with a fixed image, and
     * keeps the dialog in mBottomSheetDialog so removeBottomSheet can dismiss it; a null section
     * shows nothing.
     */
    private void showBottomSheetForDelete(BottomSheetSection bottomSheetSection, boolean isFirst) {
        if (bottomSheetSection == null) {
            return;
        }
        View interventionSheet = CommonUtils.getInterventionSheetView(getContext(),
                new BottomSheetViewBuilder()
                        .setHeader(bottomSheetSection.header)
                        .setMessages(bottomSheetSection.messages)
                        .setButtons(bottomSheetSection.buttons)
                        .setImageResource(R.drawable.om_autopay));

        if (interventionSheet != null) {
            mBottomSheetDialog = getBottomSheet(interventionSheet, isFirst);

            if (mBottomSheetDialog != null) {
                mBottomSheetDialog.show();
            }
        }
    }

    private BottomSheetDialog getBottomSheet(View contentView, boolean isFirst) {
        // Returns null when the fragment has no context, for example when it is detached, or when
        // there is no content view.
        if (getContext() == null || contentView == null) {
            return null;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.OMBottomSheetDialog);

        dialog.setContentView(contentView);
        // Both buttons are looked up by id in the content view and may be absent, in which case
        // that button gets no handler.
        final ProgressButton button = dialog.findViewById(R.id.cta_btn_green);
        final TextView greySkipButton = dialog.findViewById(R.id.cta_btn_grey);
        if (button != null) {
            button.setOnClickListener(v -> {
                if (getActivity() != null) {
                    // With dues, the sheet closes and the host's credit-clear flow takes over,
                    // tagged "delete si". Without dues, the delete runs while the sheet stays open
                    // with progress shown, the grey button disabled, and cancelling by back or an
                    // outside touch turned off.
                    if (mUserHasDues) {
                        dialog.dismiss();
                        ((OMPostpaidActivity) getActivity()).handleCreditClear(true, "delete si");
                    } else {
                        button.startProgress();
                        if (greySkipButton != null) {
                            greySkipButton.setEnabled(false);
                        }
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        ((OMPostpaidActivity) getActivity()).callDeleteSI();
                    }
                }
            });
        }
        if (greySkipButton != null) {
            greySkipButton.setOnClickListener(v -> {
                dialog.dismiss();
                // Only the first sheet shown with dues has a follow-up: with blockForSkipDelete
                // true and a no-dues section present, skipping opens that section with isFirst
                // false, whose grey button then only dismisses; otherwise skipping goes back.
                if (mUserHasDues && isFirst) {
                    if (mSISection.blockForSkipDelete && mSISection.noDuesInfoSection != null) {
                        showBottomSheetForDelete(mSISection.noDuesInfoSection, false);
                    } else if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * Does nothing when no sheet has been shown or the last one is already closed; only the most
     * recent dialog is tracked.
     */
    public void removeBottomSheet() {

        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Shared by the back button and the delete text, and dispatches on the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();
        if (id == R.id.back_button) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.delete_text) {
            // The dues flag picks duesInfoSection, otherwise noDuesInfoSection; if the chosen
            // section is null, no sheet appears.
            EventTagger.tagSIDeleteClicked(mUserHasDues);
            showBottomSheetForDelete(mUserHasDues
                    ? mSISection.duesInfoSection : mSISection.noDuesInfoSection, true);
        }
    };
}
