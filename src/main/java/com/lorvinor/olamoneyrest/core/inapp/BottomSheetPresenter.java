/*
 * Builds and shows a payment result bottom sheet. A Builder gathers header, sub-header, large row,
 * detail rows, button texts, one click listener and a progress flag. build then inflates the
 * success, failure or direct-pay layout for the type, hides each text view whose text is null,
 * shows the body and button areas when they have content, and wraps the result in a presenter.
 * Either show method measures the view, adds it to the root and attaches a BottomSheetBehavior
 * sized to it, so build must run before show.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.ViewDetails;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BottomSheetPresenter {

    /**
     * build reads these to choose the layout, and they are the only values it handles.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int DIRECT_PAY = 2;

    /**
     * A source-retained marker for getInstance's type parameter; it names no allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    /**
     * Each setter overwrites, so a later setHeader replaces the header set by
     * setHeaderAndSubHeader. All texts start null, which build treats as hide.
     */
    public static class Builder {
        private String mGreenCtaText;
        private String mGreyCtaText;
        private String mHeaderText;
        private String mSubHeaderText;
        private String mLHeaderText;
        private String mLValText;
        private String mSValText;
        private String mSHeaderText;
 
        /**
         * Set only through the constructor.
         */
        private int mTYPE;

        private BottomSheetBehavior.BottomSheetCallback mCallback;
        private View.OnClickListener mCtaClickListener;
        private List<ViewDetails> mViews;
        private boolean mShowProgress;

        public Builder(int pSuccessType) {
            mTYPE = pSuccessType;
        }

        public static Builder getInstance(@TYPE int pSuccessType) {
            return new Builder(pSuccessType);
        }

        public Builder setHeader(String pHeadertext) {
            mHeaderText = pHeadertext;
            return this;
        }
        public Builder showProgress(boolean show) {
            mShowProgress = show;
            return this;
        }

        public Builder setHeaderAndSubHeader(String pHeadertext, String pSubHeadertext) {
            mHeaderText = pHeadertext;
            mSubHeaderText = pSubHeadertext;
            return this;
        }


        /**
         * A non-null header also forces the body area visible in build. If addViews also got a
         * detail with largeText, that detail's texts replace these when the body is bound.
         */
        public Builder addLargeRow(String header, String val) {
            mLHeaderText = header;
            mLValText = val;
            return this;
        }

        /**
         * bindBody copies the list, so its large-row removal leaves the caller's list unchanged.
         */
        public Builder addViews(List<ViewDetails> views) {
            mViews = views;
            return this;
        }

        public Builder setGreenBtnCtaText(String pGreenCtaText) {
            mGreenCtaText = pGreenCtaText;
            return this;
        }

        public Builder setGreyBtnCtaText(String pGreyCtaText) {
            mGreyCtaText = pGreyCtaText;
            return this;
        }

        /**
         * Unlike the other setters it returns void, so it cannot sit in a chain and must be called
         * before build. Both buttons get the same listener, which has to use the clicked view to
         * tell them apart.
         */
        public void setCtaClickListener(View.OnClickListener ctaClickListener) {
            mCtaClickListener = ctaClickListener;
        }

        /**
         * The type must be SUCCESS, FAILURE or DIRECT_PAY. Any other value leaves the container
         * null, and the first findViewById then throws NullPointerException.
         */
        @SuppressWarnings({"WeakerAccess"})
        public BottomSheetPresenter build(Context ctx, ViewGroup rootView) {
            ViewGroup breakUpBodyContainer = null;

            if (mTYPE == BottomSheetPresenter.SUCCESS) {
                breakUpBodyContainer = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.pay_success_sheet, rootView, false);
            } else if (BottomSheetPresenter.FAILURE == mTYPE) {
                breakUpBodyContainer = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.pay_failure_sheet, rootView, false);
            } else if (BottomSheetPresenter.DIRECT_PAY == mTYPE) {
                breakUpBodyContainer = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.direct_pay_sheet, rootView, false);
            }

            AppCompatTextView greenCta = breakUpBodyContainer.findViewById(R.id.cta_btn_green);
            Button greyCta = breakUpBodyContainer.findViewById(R.id.cta_btn_grey);

            LinearLayout viewContainer = breakUpBodyContainer.findViewById(R.id.view_container);
            TextView statusHeader = breakUpBodyContainer.findViewById(R.id.status_header);
            TextView statusMsg = breakUpBodyContainer.findViewById(R.id.status_msg);
            TextView l_value = breakUpBodyContainer.findViewById(R.id.l_value);
            TextView l_header = breakUpBodyContainer.findViewById(R.id.l_header);

            // The body becomes visible when a large header is set or, without one, when at least
            // one detail is given. For example, no header and an empty list keep the layout's own
            // visibility.
            if (mLHeaderText == null) {
                if (mViews != null && mViews.size() > 0) {
                    breakUpBodyContainer.findViewById(R.id.body_layout).setVisibility(View.VISIBLE);
                }
            } else {
                breakUpBodyContainer.findViewById(R.id.body_layout).setVisibility(View.VISIBLE);
            }

            // Each null text hides its view with GONE and each non-null text is set and shown, so
            // only the supplied texts appear.
            updateText(l_value, mLValText);
            updateText(statusMsg, mSubHeaderText);
            updateText(l_header, mLHeaderText);
            updateText(statusHeader, mHeaderText);
            updateText(greenCta, mGreenCtaText);
            updateText(greyCta, mGreyCtaText);

            // The button row shows when any button text or the progress flag is set, and it is
            // then sized; the cast requires btn_container to be a RelativeLayout.
            if (mGreenCtaText != null || mGreyCtaText != null || mShowProgress) {
                breakUpBodyContainer.findViewById(R.id.btn_container).setVisibility(View.VISIBLE);
                Utils.setPaySheetButtonDimensions(ctx,
                        (RelativeLayout) breakUpBodyContainer.findViewById(R.id.btn_container));
            }

            // The listener goes only on a button that has text and exists in the chosen layout.
            if (mGreenCtaText != null && greenCta != null && mCtaClickListener != null) {
                greenCta.setOnClickListener(mCtaClickListener);
            }

            if (mGreyCtaText != null && greyCta != null && mCtaClickListener != null) {
                greyCta.setOnClickListener(mCtaClickListener);
            }

            BottomSheetPresenter presenter = new BottomSheetPresenter(breakUpBodyContainer, rootView);

            // Binding needs a list from addViews. A non-empty list binds rows; an empty list binds
            // only with a large header, which just hides the shimmer and shows the body.
            if (mViews != null && (mViews.size() > 0 || mLHeaderText != null)) {
                bindBody(breakUpBodyContainer, mViews);
            }

            // Progress starts only if the layout's green button is a ProgressButton. The button is
            // made visible even when no green text was set and updateText had hidden it.
            if (greenCta instanceof ProgressButton && mShowProgress) {
                greenCta.setVisibility(View.VISIBLE);
                ((ProgressButton) greenCta).startProgress();
            }

            return presenter;
        }

        /**
         * A null view is ignored, so text for a view the chosen layout lacks is dropped.
         */
        public static void updateText(TextView view, String text) {
            if (view != null && text != null) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            } else if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Uses the group's own context and the group itself as root, so show adds the sheet to
         * this group.
         */
        public BottomSheetPresenter buildEmpty(ViewGroup viewGroup) {
            return build(viewGroup.getContext(), viewGroup);
        }

        /**
         * Hides the shimmer, shows the body, moves the first detail with non-empty largeText into
         * the large row, and appends one body_item row for each remaining detail. For example
         * [Total (large), Fare, Tax] gives the large row Total and rows Fare and Tax, and a second
         * largeText detail becomes an ordinary row. Rows are appended and never cleared; a null
         * list returns before any change.
         */
        public static void bindBody(ViewGroup breakUpBodyContainer, List<ViewDetails> detailses) {
            LinearLayout viewContainer = breakUpBodyContainer.findViewById(R.id.view_container);
            TextView l_value = breakUpBodyContainer.findViewById(R.id.l_value);
            TextView l_header = breakUpBodyContainer.findViewById(R.id.l_header);

            if (detailses == null) {
                return;
            }

            if (breakUpBodyContainer.findViewById(R.id.shimmer_container) != null) {
                breakUpBodyContainer.findViewById(R.id.shimmer_container).setVisibility(View.GONE);
            }

            if (breakUpBodyContainer.findViewById(R.id.body_layout) != null) {
                breakUpBodyContainer.findViewById(R.id.body_layout).setVisibility(View.VISIBLE);
            }

            List<ViewDetails> list = new ArrayList<>();
            list.addAll(detailses);

            LayoutInflater inflater = LayoutInflater.from(breakUpBodyContainer.getContext());
            for (Iterator<ViewDetails> iterator = list.iterator(); iterator.hasNext(); ) {
                ViewDetails detail = iterator.next();
                if (!TextUtils.isEmpty(detail.largeText)) {
                    l_header.setVisibility(View.VISIBLE);
                    l_header.setText(detail.largeText);
                    l_value.setText(detail.text);
                    l_value.setVisibility(View.VISIBLE);
                    iterator.remove();
                    break;
                }
            }

            for (ViewDetails detail : list) {
                // With attach set to true, inflate returns the parent rather than the row, so the
                // new row is read back as the last child.
                inflater.inflate(R.layout.body_item, viewContainer, true);
                View child = viewContainer.getChildAt(viewContainer.getChildCount() - 1);
                TextView info = child.findViewById(R.id.info);
                TextView info_msg = child.findViewById(R.id.info_msg);
                info.setText(detail.header);
                info_msg.setText(detail.text);
            }
        }

    }

    /**
     * Null until one of the show methods runs.
     */
    private BottomSheetBehavior<View> mBehavior;
    private View mContentView;
    private ViewGroup mRootView;

    private BottomSheetPresenter(View contentView, ViewGroup rootView) {
        mContentView = contentView;
        mRootView = rootView;
    }

    private BottomSheetPresenter() {

    }

    /**
     * Collapses at a peek height equal to the measured content, so the whole sheet is visible, and
     * the entire view slides up. It does nothing if the content or the root is null.
     */
    public void showWithFlyUpAnimation() {
        if (mContentView == null || mRootView == null) {
            return;
        }
        measureContent();
        mRootView.addView(mContentView);
        // BottomSheetBehavior.from throws unless bottom_sheet sits in a CoordinatorLayout and has
        // a BottomSheetBehavior.
        mBehavior = BottomSheetBehavior.from(mContentView.findViewById(R.id.bottom_sheet));
        mBehavior.setPeekHeight(mContentView.getMeasuredHeight());
        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(mRootView.getContext(), R.anim.om_slide_up);
        mContentView.startAnimation(slideUpAnimation);
    }

    /**
     * Opens expanded with no sheet animation. Only the button container is made visible and slides
     * up, even if build left it hidden.
     */
    public void showWithoutAnimation() {
        if (mContentView == null || mRootView == null) {
            return;
        }
        measureContent();
        mRootView.addView(mContentView);
        mBehavior = BottomSheetBehavior.from(mContentView.findViewById(R.id.bottom_sheet));
        mBehavior.setPeekHeight(mContentView.getMeasuredHeight());
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mContentView.findViewById(R.id.btn_container).setVisibility(View.VISIBLE);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(mRootView.getContext(), R.anim.om_slide_up);
        mContentView.findViewById(R.id.btn_container).startAnimation(slideUpAnimation);
    }

    /**
     * Measures before the view is attached so the peek height is known. Width is capped at the
     * root's width once the root is laid out, for example at most 1080 px in a 1080 px root;
     * before layout the width is 0 and the measure is unconstrained. Height is always
     * unconstrained, which gives the content's full natural height.
     */
    private void measureContent() {
        int rootWidth = mRootView.getWidth();
        int widthSpec = rootWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(rootWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

}
