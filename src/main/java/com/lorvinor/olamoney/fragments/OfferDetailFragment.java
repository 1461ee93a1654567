/*
 * Shows the details of one coupon passed in through newInstance and lets the user act on it.
 * onCreateView binds the views, reads the coupon from the arguments and calls setUI, which fills
 * each section and hides any whose data is empty. onActivityCreated then installs the inflated
 * toolbar as the action bar, so it relies on onCreateView having run first. The call-to-action
 * button appears only when isValidCta accepts the coupon's link, and its listener logs the tap
 * through tagClickEvent before opening the link. Tapping a manual code copies it to the clipboard.
 */
package com.lorvinor.olamoney.fragments;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.models.DeepLink;
import com.lorvinor.olamoney.utils.DeepLinkHelper;
import com.lorvinor.olamoney.utils.OfferUtils;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.Coupon;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one coupon's details. The coupon travels in the arguments bundle, so a fragment made anew
 * from saved state shows the same coupon.
 */
public class OfferDetailFragment extends BaseFragment {
    /**
     * Compared case-insensitively with the coupon's mode; only a coupon in this mode shows its
     * code for copying.
     */
    private static final String MANUAL = "manual";
    /**
     * Arguments key under which newInstance stores the coupon and onCreateView reads it back.
     */
    private static final String COUPON = "coupon";
    /**
     * Set in onCreateView from the arguments and may be null, in which case setUI leaves every
     * view as inflated and the button listener does nothing.
     */
    private Coupon mCoupon;
    private Toolbar mToolbar;
    private ImageView mImage;
    private TextView mDescText;
    private TextView mCodeText;
    private TextView mAddressText;
    private TextView mValidTillText;
    private TextView mTncHeaderText;
    private Button mCtaButton;
    private ListView mTncList;

    /**
     * Shared listener that setUI sets on the CTA button. It checks the coupon and link again
     * because it reads mCoupon at click time, not when it was attached.
     */
    private View.OnClickListener mCtaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCoupon != null && !TextUtils.isEmpty(mCoupon.ctaLink)) {
                String link = mCoupon.ctaLink;
                tagClickEvent(link);

                // Links starting with "http" are opened through an ACTION_VIEW intent. Any other
                // link, such as an internal deep link accepted by isValidCta, goes to
                // DeeplinkActivity.
                if (link.startsWith("http") || link.startsWith("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    // When no app can handle the link the exception is dropped, so the tap is
                    // logged but nothing opens.
                    try {
                        requireContext().startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else {
                    // DeeplinkActivity receives the link as the intent data and is started from
                    // this fragment's context.
                    requireContext().startActivity(new Intent(requireContext(), DeeplinkActivity.class).setData(Uri.parse(link)));
                }
            }
        }
    };

    public OfferDetailFragment() {
    }

    /**
     * Use this rather than the empty constructor, since onCreateView calls requireArguments, which
     * throws when no arguments bundle was set.
     */
    public static OfferDetailFragment newInstance(Coupon coupon) {
        Bundle args = new Bundle();
        OfferDetailFragment fragment = new OfferDetailFragment();
        args.putParcelable(COUPON, coupon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only an AppCompatActivity host gets the toolbar; under any other host the toolbar stays
        // as inflated, without the close icon or title.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The up indicator is replaced by a cross icon, so the home button reads as
                // closing the details screen.
                actionBar.setHomeAsUpIndicator(R.drawable.cross_black);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(com.lorvinor.olamoney.R.string.offer_details);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.lorvinor.olamoney.R.layout.fragment_offer_details, container, false);
        mToolbar = rootView.findViewById(com.lorvinor.olamoney.R.id.offer_details_toolbar);
        mImage = rootView.findViewById(com.lorvinor.olamoney.R.id.image);
        mDescText = rootView.findViewById(com.lorvinor.olamoney.R.id.desc);
        mCodeText = rootView.findViewById(com.lorvinor.olamoney.R.id.code);
        mAddressText = rootView.findViewById(com.lorvinor.olamoney.R.id.address);
        mValidTillText = rootView.findViewById(com.lorvinor.olamoney.R.id.valid_till);
        mTncHeaderText = rootView.findViewById(com.lorvinor.olamoney.R.id.tnc_header);
        mCtaButton = rootView.findViewById(com.lorvinor.olamoney.R.id.cta);
        mTncList = rootView.findViewById(com.lorvinor.olamoney.R.id.tnc_list);
        // Read after all views are found, since setUI writes to every one of them.
        mCoupon = requireArguments().getParcelable(COUPON);
        setUI();
        return rootView;
    }

    private void setUI() {
        if (mCoupon != null) {
            // Picasso loads the path from OfferUtils and shows the coupon's default drawable until
            // the image arrives.
            String imagePath = OfferUtils.getImagePath(getContext(), mCoupon);
            Picasso.get().load(imagePath).placeholder(OfferUtils.getDefaultDrawable(mCoupon)).into(mImage);

            if (!TextUtils.isEmpty(mCoupon.description)) {
                mDescText.setText(mCoupon.description);
                mDescText.setVisibility(View.VISIBLE);
            } else {
                mDescText.setVisibility(View.GONE);
            }

            // The code shows only when it is present and the mode is manual; a coupon that has a
            // code but any other mode keeps the code view hidden.
            if (!TextUtils.isEmpty(mCoupon.code) && mCoupon.mode.equalsIgnoreCase(MANUAL)) {
                mCodeText.setText(mCoupon.code);
                mCodeText.setVisibility(View.VISIBLE);
                // The listener reads mCoupon.code when tapped, so it copies the same value that is
                // shown.
                mCodeText.setOnClickListener((View v) -> {
                    ClipboardManager clipboard = (ClipboardManager) requireActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("code", mCoupon.code);
                        clipboard.setPrimaryClip(clip);
                        Utils.showCustomTextToast(getContext(),
                                getString(com.lorvinor.olamoney.R.string.code_copied_to_clipboard));
                    }
                });
            } else {
                mCodeText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCoupon.address)) {
                mAddressText.setText(mCoupon.address);
                mAddressText.setVisibility(View.VISIBLE);
            } else {
                mAddressText.setVisibility(View.GONE);
            }

            // An expiry of zero or below counts as having no end date and hides the valid-till
            // line.
            if (mCoupon.expiry > 0L) {
                mValidTillText.setText(getString(com.lorvinor.olamoney.R.string.offer_valid_till,
                        com.lorvinor.olamoney.utils.Utils.getFormattedDate(mCoupon.expiry)));
                mValidTillText.setVisibility(View.VISIBLE);
            } else {
                mValidTillText.setVisibility(View.GONE);
            }

            if (mCoupon.tnc != null && !mCoupon.tnc.isEmpty()) {
                mTncHeaderText.setVisibility(View.VISIBLE);
                mTncList.setVisibility(View.VISIBLE);
                // Each terms entry becomes one row of bullet_list_item; the header and the list
                // are shown or hidden together.
                mTncList.setAdapter(new ArrayAdapter<>(requireContext(),
                        com.lorvinor.olamoney.R.layout.bullet_list_item, mCoupon.tnc));
            } else {
                mTncHeaderText.setVisibility(View.GONE);
                mTncList.setVisibility(View.GONE);
            }

            // Both button text and a link accepted by isValidCta are needed; a label with an
            // unaccepted link leaves the button hidden.
            if (!TextUtils.isEmpty(mCoupon.cta) && isValidCta(mCoupon.ctaLink)) {
                mCtaButton.setText(mCoupon.cta);
                mCtaButton.setVisibility(View.VISIBLE);
                mCtaButton.setOnClickListener(mCtaClickListener);
            } else {
                mCtaButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true for any link starting with http, or for a link DeepLinkHelper types as internal
     * and reports a landing page for. An internal link without a landing page, or any other
     * non-web link, returns false. An empty or null link also returns false.
     */
    private boolean isValidCta(String ctaLink) {
        return !TextUtils.isEmpty(ctaLink)
                && (ctaLink.startsWith("http") || ctaLink.startsWith("https")
                || (DeepLinkHelper.getDeepLinkType(ctaLink) == DeepLink.TYPE.INTERNAL
                && DeepLinkHelper.hasLandingPage(ctaLink)));
    }

    /**
     * Records the offer's display name and the tapped link under one analytics event; called only
     * from the CTA listener after mCoupon has been checked non-null.
     */
    private void tagClickEvent(String ctaLink) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("Offer name", mCoupon.displayName);
        eventData.put("Offer cta link", ctaLink);
        EventsManager.tagEvent("Offer cta click", eventData);
    }
}
