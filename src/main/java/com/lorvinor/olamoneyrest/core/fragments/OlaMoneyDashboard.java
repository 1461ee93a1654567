/*
 * Builds and runs a wallet dashboard screen: a banner pager at the top, server-defined payment
 * instrument cards made of tiles, a row of service shortcuts, recent transactions, help links and
 * a footer. Data comes from the OMDashboardFacilitator created in onCreateView, which reports back
 * through contract methods such as prepareDashboard and showFailureSheet. Each onResume shows a
 * loader, scrolls to the top and calls callAllApis, and the loader is hidden when the dashboard
 * response is applied. Taps are dispatched by view tags or ids, and feature taps go through
 * mBlocker, whose unBlocked callback starts the matching screen once the block check allows it.
 * Scrolling drives the fading of the pager and logo, the rounding of the content sheet's top
 * corners, the status bar icon color and one-time analytics events. Recent add-money records are
 * repeated through RepeatPaymentHelper, which stores state in the fragment arguments and gets its
 * results back through onActivityResult.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.ShortcutBroadcastReceiver;
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.activities.KYCActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.P2PActivity;
import com.lorvinor.olamoneyrest.core.activities.PLPitchPageActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.activities.SendPayActivity;
import com.lorvinor.olamoneyrest.core.activities.UPIActivity;
import com.lorvinor.olamoneyrest.core.adapters.BBPSServiceAdapter;
import com.lorvinor.olamoneyrest.core.adapters.BannerAdapter;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.AddMoneyEvent;
import com.lorvinor.olamoneyrest.core.events.BBPSServiceEvent;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.core.facilitators.ApiCallback;
import com.lorvinor.olamoneyrest.core.facilitators.OMDashboardContract;
import com.lorvinor.olamoneyrest.core.facilitators.OMDashboardFacilitator;
import com.lorvinor.olamoneyrest.core.facilitators.RepeatPaymentHelper;
import com.lorvinor.olamoneyrest.core.viewmodel.JuspayPaymentViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledStringViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.core.widgets.RecentsViewLayout;
import com.lorvinor.olamoneyrest.core.widgets.ShortcutSnackbar;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.AlertTileStrategy;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.CtaTileStrategy;
import com.lorvinor.olamoneyrest.models.DoubleCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.ElevatedTileStrategy;
import com.lorvinor.olamoneyrest.models.FlatTileStrategy;
import com.lorvinor.olamoneyrest.models.HelpSection;
import com.lorvinor.olamoneyrest.models.IconCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.InterceptionDetail;
import com.lorvinor.olamoneyrest.models.JuspayRecentsRecord;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.OMBannerTile;
import com.lorvinor.olamoneyrest.models.PayURecentsRecord;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.PlainCtaTileStrategy;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TileStrategy;
import com.lorvinor.olamoneyrest.models.UpiRecentsRecord;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OMDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.BiometricCallback;
import com.lorvinor.olamoneyrest.utils.BiometricHelper;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the view side of OMDashboardContract: the facilitator fetches data and calls back into
 * prepareDashboard, showFailureSheet, onUserConfigResponse and callApisWithUpdatedToken. It also
 * receives recent-card taps from RecentsViewLayout, API results through ApiCallback, and callbacks
 * from the biometric helper that onCreate creates when isThisCabsApp() is true.
 */
public class OlaMoneyDashboard extends BaseOMFragment implements OMDashboardContract.ViewContract,
        RecentsAdapter.RecentsClickListener, ApiCallback, BiometricCallback {

    private static final String COMBINED_DASHBOARD = "combined_dashboard";

    public static final String LOGTAG = "OlaMoneyDashboard";

    /**
     * Passed to ShortcutSnackbar.make as the display duration of the shortcut prompt; its
     * onTimeout callback then dismisses it with the "timeout" reason.
     */
    private static final int SHORTCUT_DURATION = 10_000;

    /**
     * Request codes handled in onActivityResult: results for UPI_REQUEST_ID reach the
     * repeat-payment helper as code 3, and results for REQUEST_JUSPAY_SAVED_CARD_CODE reach it as
     * code 2.
     */
    private static final int UPI_REQUEST_ID = 110;
    private static final int REQUEST_JUSPAY_SAVED_CARD_CODE = 116;

    /**
     * Upper bound passed to fetchRecentTransactions whenever getAllRecents decides that recents
     * must be fetched.
     */
    private static final int MAX_RECENTS_FETCH = 50;

    /**
     * These two are used together: mOnClickListener passes CURRENT_ACTION_KEY and
     * MID_ACTION_REQUEST_CODE to Utils.handleActionToBeTaken. When that request code returns,
     * onActivityResult reads the action stored under the key in the arguments.
     */
    private static final int MID_ACTION_REQUEST_CODE = 123;
    private static final String CURRENT_ACTION_KEY = "current_action_key";
    private BiometricHelper biometricHelper;
    private TextView offertv;
    private RelativeLayout mRelativeLayout;
    private ViewGroup mHelpSection;
    private LinearLayout mScrollChild;
    private LinearLayout mInstrumentLayout;
    private ViewPager mWalletPager;
    private NestedScrollView mScrollView;
    private FrameLayout mPagerContainer;
    private FrameLayout mLoaderLayout;
    private RecentsViewLayout mRecentsViewLayout;
    private ImageView mLogoView;
    private AppCompatImageView mBackButton;
    private AppCompatImageView mAccountButton;

    private BottomSheetDialog mBottomSheetDialog;

    private ShortcutSnackbar mShortcutSnackbar;
    private boolean mShowShortcutSnack;
    private boolean mShowingLoader;
    private boolean mPassingTouchToPager;
    private View mView;

    /**
     * Scroll thresholds in pixels, each set once in onCreateView from dimension resources. The
     * pager, logo and corner effects in mOnScrollChangeListener and the touch routing in
     * mOnTouchListener compare the current scrollY against them.
     */
    private float mPagerStartThreshold;
    private float mBackButtonThreshold;
    private float mPagerHeight;
    private float mPagerThreshold;
    private float mLogoStartThreshold;
    private float mLogoEndThreshold;
    private float mPagerTranslation;
    private float mLogoTranslation;

    /**
     * Top-corner radius of the content sheet at scrollY 0. It shrinks linearly to 0 as scrolling
     * reaches mLogoStartThreshold.
     */
    private float maxScrollChildCornerRadius;
    /**
     * Holds eight radii in GradientDrawable order, an x and a y per corner starting top-left.
     * updateCornerRadii changes only the first four, so only the top corners round and the bottom
     * corners keep their values.
     */
    private float[] mScrollChildCornerRadii;
    /**
     * Last status bar icon state requested, so setStatusIconsDark touches the window only when the
     * state changes.
     */
    private boolean mIsStatusIconDark;

    /**
     * Deepest scrollY reached since the last dashboard build. Only a new maximum reschedules the
     * tile visibility check, and prepareDashboard resets it to 0.
     */
    private int maxScroll;
    private OlaClient mOlaClient;
    private SharedPreferences mSharedPreferences;
    /**
     * Recent record tapped while its feature was blocked. When the block check allows it,
     * unBlocked replays the tap with this record under the "recent" key.
     */
    private RecentsRecord mRecentPendingRecord;
    private TileStrategy mAlertTileStrategy;
    private TileStrategy mCtaTileStrategy;
    private TileStrategy mDoubleCtaTileStrategy;
    private TileStrategy mElevatedTileStrategy;
    private TileStrategy mFlatTileStrategy;
    private TileStrategy mIconCtaTileStrategy;
    private TileStrategy mPlainCtaTileStrategy;
    private OMDashboardContract.ModelContract mDashboardModel;
    private UserConfigResponse.BbpsOffer mUserConfigDetail;
    /**
     * Half of the root view height minus the top system inset, set by the insets listener. Both
     * checks for the page-scrolled event use it.
     */
    private int mScreenMidHeight;

    /**
     * Moment the shortcut snackbar became visible, used to report how long it was shown when it is
     * dismissed.
     */
    private long mShortcutShownMillis;

    private StyledStringViewModel mStyledStringViewModel;
    private JuspayPaymentViewModel mJuspayViewModel;

    private RepeatPaymentHelper mRepeatPaymentHelper;
    private float mLogoViewBottom;
    private float mLogoViewRight;

    /**
     * Each flag keeps its analytics event to one send per dashboard build or banner set;
     * prepareDashboard and prepareBanners reset them.
     */
    private boolean mIsDashboardScrollEventSent;
    private boolean mIsBannerScrollEventSent;
    /**
     * True from each onCreateView until the next prepareDashboard. While it is true, getAllRecents
     * always fetches, onPostAuth skips its refresh, and a failed profile update reruns
     * callAllApis.
     */
    private boolean mCallInitApis;
    /**
     * String form of a boolean read from the "back_disabled" argument and compared
     * case-insensitively with "true".
     */
    private String backDisabled = Boolean.FALSE.toString();
    /**
     * Posted with a delay by the scroll listener so tile view events are counted only after
     * scrolling settles at a new depth.
     */
    private Runnable mRunnable = this::checkTilesVisibility;
    private OMSessionInfo mOMSessionInfo;
    WebFragment.BottomViewListeners bottomViewListeners;
    private boolean isBottomNavFlow;

    /**
     * Static, so the value written by the most recently created view of any instance is shared by
     * every instance of this class.
     */
    static boolean isFromNav = false;

    // reused for the parameters of firebase events
    private Bundle bundle = new Bundle();

    PLViewModel plViewModel;

    /**
     * Runs on every scroll change of the dashboard. It sends a one-time scrolled event, schedules
     * tile view tracking for new scroll depths, and maps scrollY onto three bands. Below
     * mLogoStartThreshold the pager fades and the sheet corners shrink. Between the two logo
     * thresholds the logo and account button fade out. Beyond that they stay hidden, and the
     * status icons turn dark once scrollY passes the pager height.
     */
    private NestedScrollView.OnScrollChangeListener mOnScrollChangeListener =
            (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {

                // Sends the page-scrolled event once half the scroll view height minus scrollY
                // falls below the screen midpoint. Example: a 1600 px scroll view and an
                // mScreenMidHeight of 760 give 800 - scrollY < 760, which is true from scrollY 41
                // on.
                if (!mIsDashboardScrollEventSent &&
                        view.getHeight() / 2 - scrollY < mScreenMidHeight) {

                    mOMSessionInfo.tagFirebaseEvent("platform_combineddashboard_page_scrolled", null);
                    mIsDashboardScrollEventSent = true;
                }
                // Removing the pending runnable before posting restarts the 3000 ms delay. The
                // tile check therefore runs once, 3 seconds after the last scroll that set a new
                // maximum.
                if (maxScroll < scrollY) {
                    maxScroll = scrollY;
                    mScrollView.removeCallbacks(mRunnable);
                    mScrollView.postDelayed(mRunnable, 3000);
                }
                if (scrollY < mLogoStartThreshold) {
                    // With mPagerHeight resolving to 256 px, mPagerThreshold is 128. At scrollY 64
                    // the offset is (128 - 64) / 128 = 0.5, so the pager is half transparent and
                    // shifted up by half of mPagerTranslation. Between 128 and mLogoStartThreshold
                    // the pager keeps the last value set.
                    if (scrollY <= mPagerThreshold) {
                        // pager fades away up to mPagerThreshold
                        float pagerOffset = (mPagerThreshold - scrollY) / mPagerThreshold;
                        setAlphaAndTransition(mWalletPager, pagerOffset, mPagerTranslation);
                    }
                    // Restores the logo, and the account button when it is visible, on scrolling
                    // back into this band. A negative translation means an earlier band moved and
                    // faded them.
                    if (mLogoView.getTranslationY() < 0) {
                        setAlphaAndTransition(mLogoView, 1.0f, mLogoTranslation);
                    }
                    if ((mAccountButton.getVisibility() == View.VISIBLE) && (mAccountButton.getTranslationY() < 0)) {
                        setAlphaAndTransition(mAccountButton, 1.0f, mLogoTranslation);
                    }
                    // The corners shrink linearly over this band. At scrollY 64, with
                    // mLogoStartThreshold about 170.7, the radius is max * (1 - 64 / 170.7), about
                    // 0.625 of the maximum. The cast relies on the section background being a
                    // GradientDrawable, which onCreateView mutated into a private copy.
                    float cornerRadius = maxScrollChildCornerRadius * (1.0f - scrollY / mLogoStartThreshold);
                    ((GradientDrawable) mScrollChild.getBackground()).setCornerRadii(updateCornerRadii(cornerRadius));
                    setStatusIconsDark(false);
                } else if (scrollY >= mLogoStartThreshold && scrollY <= mLogoEndThreshold) {
                    // logo fades away up to mLogoEndThreshold
                    float logoOffset = (mLogoEndThreshold - scrollY) / (mLogoEndThreshold - mLogoStartThreshold);
                    // Example with a 256 px pager: this band runs from about 170.7 to 192, so
                    // scrollY 181.3 gives (192 - 181.3) / 21.3 = 0.5. The account button follows
                    // the logo only while it is visible, and onCreateView hides it when
                    // isThisCabsApp() is true.
                    setAlphaAndTransition(mLogoView, logoOffset, mLogoTranslation);
                    if (mAccountButton.getVisibility() == View.VISIBLE) {
                        setAlphaAndTransition(mAccountButton, logoOffset, mLogoTranslation);
                    }
                    ((GradientDrawable) mScrollChild.getBackground()).setCornerRadii(updateCornerRadii(0));
                    setStatusIconsDark(false);
                } else {
                    // Past the logo band the logo and button are pinned at alpha 0. The alpha
                    // checks keep these calls from repeating on every scroll event.
                    if (mLogoView.getAlpha() > 0.0f) {
                        setAlphaAndTransition(mLogoView, 0.0f, mLogoTranslation);
                    }
                    if ((mAccountButton.getVisibility() == View.VISIBLE) && (mAccountButton.getAlpha() > 0.0f)) {
                        setAlphaAndTransition(mAccountButton, 0.0f, mLogoTranslation);
                    }
                    // Resets the radii only if the first corner is not already 0, which avoids a
                    // drawable update on every scroll step.
                    if (mScrollChildCornerRadii[0] != 0) {
                        ((GradientDrawable) mScrollChild.getBackground()).setCornerRadii(updateCornerRadii(0));
                    }
                    // Status bar icons stay light until scrollY reaches the pager height and turn
                    // dark from there on.
                    if (scrollY < mPagerHeight) {
                        setStatusIconsDark(false);
                    } else {
                        setStatusIconsDark(true);
                    }
                }

                // The back button switches between a white icon with no background and a black
                // icon on an elevated white circle only when scrollY crosses mBackButtonThreshold
                // between two events, so it is not restyled on every scroll step.
                if (mOMSessionInfo.isThisCabsApp()) {
                    if ((oldScrollY < mBackButtonThreshold) && (scrollY >= mBackButtonThreshold)) {
                        mBackButton.setImageResource(R.drawable.ic_back_black);
                        ViewCompat.setElevation(mBackButton, getResources().getDimension(R.dimen.margin_8));
                        mBackButton.setBackgroundResource(R.drawable.circle_white);
                    } else if ((scrollY <= mBackButtonThreshold) && (oldScrollY > mBackButtonThreshold)) {
                        mBackButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        mBackButton.setImageResource(R.drawable.ic_back_white);
                        ViewCompat.setElevation(mBackButton, 0.0f);
                    }
                }
            };


    /**
     * Routes touches of the scroll view to the proper views.
     * <p>
     * All touches are consumed while the loader is showing. Touches over the pager area
     * while the dashboard is scrolled less than mPagerStartThreshold, and the rest of a
     * gesture started there, go to the pager container; so do touches over the logo area
     * while the dashboard is scrolled less than mLogoStartThreshold.
     **/

    private View.OnTouchListener mOnTouchListener = (view, motionEvent) -> {
        // While the loader covers the screen every touch is swallowed, so the hidden scroll view
        // cannot be scrolled.
        if (mShowingLoader) {
            return true;
        }
        NestedScrollView scrollView = (NestedScrollView) view;
        // Touches within the pager height near the top of the page go to the pager container.
        // mPassingTouchToPager stays true until ACTION_UP, so a swipe that leaves the pager area
        // keeps going to the pager instead of scrolling the dashboard.
        if (scrollView.getScrollY() < mPagerStartThreshold &&
                motionEvent.getY() < mPagerHeight) {
            mPassingTouchToPager = motionEvent.getAction() != MotionEvent.ACTION_UP;
            mPagerContainer.dispatchTouchEvent(motionEvent);
            return true;
        } else if (mPassingTouchToPager) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mPassingTouchToPager = false;
            }
            mPagerContainer.dispatchTouchEvent(motionEvent);
            return true;
        } else if (scrollView.getScrollY() < mLogoStartThreshold &&
                motionEvent.getY() < mLogoViewBottom &&
                motionEvent.getX() < mLogoViewRight) {
            mPagerContainer.dispatchTouchEvent(motionEvent);
            return true;
        }
        // Returning false lets the scroll view handle the touch itself.
        return false;
    };

    /**
     * Handles every click that does not go through mBlocker. Views with an R.id.key_type_click tag
     * are server tiles and are dispatched on that tag, using the object stored under
     * R.id.key_type_object. Other views are dispatched by id. Every click first dismisses the
     * shortcut snackbar with the "page_change" reason.
     */
    private View.OnClickListener mOnClickListener = view -> {
        dismissShortcutSnackbar("page_change");
        final Object tag = view.getTag(R.id.key_type_click);
        if (tag != null) {
            switch ((String) tag) {
                // "button" and "action" tiles both log the tap on both analytics channels and pass
                // the action to Utils.handleActionToBeTaken, keeping any returned dialog in
                // mActionBottomSheetDialog.
                case "button":
                    final NetworkButton button = (NetworkButton) view.getTag(R.id.key_type_object);
                    EventTagger.tagCDTileClicked(button.eventAttr);
                    mOMSessionInfo.tagFirebaseEvent("platform_combineddashboard_tile_clicked", Utils.hashmapToBundle(button.eventAttr));

                    mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, this, button, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
                    return;
                case "action":
                    final NetworkAction action = (NetworkAction) view.getTag(R.id.key_type_object);
                    EventTagger.tagCDTileClicked(action.eventAttr);
                    mOMSessionInfo.tagFirebaseEvent("platform_combineddashboard_tile_clicked", Utils.hashmapToBundle(action.eventAttr));
                    mActionBottomSheetDialog = Utils.handleActionToBeTaken(getContext(), null, this, action, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
                    return;
                // Info taps open an intervention sheet built from the tile's header, messages,
                // buttons and image. Each sheet button runs its action only when that button
                // exists and has a non-empty action type and action; otherwise a tap on it does
                // nothing here.
                case "info":
                    final InterceptionDetail info = (InterceptionDetail) view.getTag(R.id.key_type_object);
                    EventTagger.tagCDTileInfoClicked(info.eventAttr);

                    View sheetView = CommonUtils.getInterventionSheetView(getContext(),
                            new BottomSheetViewBuilder().setHeader(info.header).setMessages(info.message)
                                    .setButtons(info.buttons).setImageUrl(getContext(), info.imageUrl));
                    if (sheetView != null) {
                        final NetworkButton greenButton = Utils.getButtonWithType(true, info.buttons);
                        final NetworkButton greyButton = Utils.getButtonWithType(false, info.buttons);
                        instantiateBottomSheetIfNeeded(true);
                        CommonUtils.presentBottomSheet(mBottomSheetDialog, sheetView, sheetView.findViewById(R.id.cta_btn_green),
                                v -> {
                                    if ((greenButton != null) &&
                                            !TextUtils.isEmpty(greenButton.getActionType()) &&
                                            !TextUtils.isEmpty(greenButton.action)) {
                                        Utils.handleActionToBeTaken(getContext(), null, this, greenButton, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
                                    }
                                }, sheetView.findViewById(R.id.cta_btn_grey), v -> {
                                    if ((greyButton != null) &&
                                            !TextUtils.isEmpty(greyButton.getActionType()) &&
                                            !TextUtils.isEmpty(greyButton.action)) {
                                        Utils.handleActionToBeTaken(getContext(), null, this, greyButton, CURRENT_ACTION_KEY, MID_ACTION_REQUEST_CODE);
                                    }
                                }, null, true);
                    }
                    return;
            }
        }
        int id = view.getId();
        if (id == R.id.back_button) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.account_button) {
            mOlaClient.execute(10);
        } else if (id == R.id.feature_p2m) {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_pay_clicked");
            if (getContext() != null) {
                Intent sendPayIntent = new Intent(getContext(), SendPayActivity.class);
                getContext().startActivity(sendPayIntent);
            }
        } else if (id == R.id.help_item) {
            // Help rows carry their TextLinkView as the plain view tag, set in prepareHelpTile. A
            // row with an empty link is logged but not opened.
            final TextLinkView item = (TextLinkView) view.getTag();
            EventTagger.tagHelpItemClicked(item.text, COMBINED_DASHBOARD);
            bundle.clear();
            bundle.putString("name", item.text);
            mOMSessionInfo.tagFirebaseEvent("platform_combineddashboard_help_widgets_clicked", bundle);

            if (!TextUtils.isEmpty(item.link)) {
                Utils.startKYCWebViewActivity(getActivity(), this, item.link, item.attr, -1);
            }
        }
    };

    /**
     * Gatekeeper for feature tiles: onClick maps a view id to a category and a key and calls
     * isBlocked with them. block opens the block details in a web view with request code 303, and
     * unBlocked starts the screen for the key when the feature is allowed.
     */
    private AbstractActionBlocker mBlocker = new AbstractActionBlocker() {

        @Override
        public void onClick(View view) {
            dismissShortcutSnackbar("page_change");
            int id = view.getId();
            // The shared bundle is cleared first and only some ids add a "name", so the remaining
            // taps send the wallet-services event with an empty bundle.
            bundle.clear();
            if (id == R.id.feature_transfer) {
                isBlocked("p2p", "p2p");
                bundle.putString("name", "P2P");
            } else if (id == R.id.feature_recharge_mobile) {
                isBlocked("service", "mobile_prepaid");
                bundle.putString("name", "MOBILE_PREPAID");
            } else if (id == R.id.feature_mobile_bill) {
                isBlocked("service", "mobile_postpaid");
                bundle.putString("name", "MOBILE_POSTPAID");
            } else if (id == R.id.feature_dth) {
                isBlocked("service", "dth");
                bundle.putString("name", "DTH");
            } else if (id == R.id.feature_electricity) {
                isBlocked("service", "electricity");
                bundle.putString("name", "ELECTRICITY");
            } else if (id == R.id.feature_gas) {
                isBlocked("service", "gas");
                bundle.putString("name", "GAS");
            } else if (id == R.id.feature_remit) {
                // addNonBBPSServiceLayout does not inflate the remit layout when isThisCabsApp()
                // is true; there a tap on this id only sends the event.
                if (!mOMSessionInfo.isThisCabsApp()) {
                    isBlocked("remit", "withdraw");
                    bundle.putString("name", "WITHDRAW");
                }
            } else if (id == R.id.feature_broadband) {
                isBlocked("service", "broadband");
            } else if (id == R.id.feature_landline) {
                isBlocked("service", "landline");
            } else if (id == R.id.feature_water) {
                isBlocked("service", "water");
            } else if (id == R.id.feature_cable_tv) {
                isBlocked("service", "cable_tv");
            } else if (id == R.id.feature_credit_card) {
                isBlocked("service", "credit_card");
            } else if (id == R.id.feature_education_fees) {
                isBlocked("service", "education_fees");
            } else if (id == R.id.feature_fastag) {
                isBlocked("service", "fastag");
            } else if (id == R.id.feature_health_insurance) {
                isBlocked("service", "health_insurance");
            } else if (id == R.id.feature_life_insurance) {
                isBlocked("service", "life_insurance");
            } else if (id == R.id.feature_loan) {
                isBlocked("service", "loan_repayment");
            } else if (id == R.id.feature_lpg) {
                isBlocked("service", "lpg_gas");
            } else if (id == R.id.feature_municipal_tax) {
                isBlocked("service", "municipal_taxes");
            } else if (id == R.id.feature_municipal_service) {
                isBlocked("service", "municipal_services");
            } else if (id == R.id.feature_subscription) {
                isBlocked("service", "subscription");
            } else if (id == R.id.feature_insurance) {
                isBlocked("service", "insurance");
            } else if (id == R.id.feature_hospital) {
                isBlocked("service", "hospital");
            } else if (id == R.id.bbps_dashboard_button) {
                isBlocked("service", "bbps");
            }
            mOMSessionInfo.tagFirebaseEvent("platform_combineddashboard_wallet_services_tile_clicked", bundle);
        }

        @Override
        protected void block(BlockDetail blockDetail) {
            Utils.startKYCWebViewActivity(getActivity(), OlaMoneyDashboard.this, blockDetail.action, blockDetail.attr, 303);
        }

        @Override
        protected void unBlocked(boolean isUnBlocked, String type) {
            // Returns early when the fragment is detached, because every branch below needs an
            // attached activity or context.
            if (!isAdded()) return;
            if (isUnBlocked) {
                switch (type) {
                    // Replays the tap saved by recentsClickBlocker. Records of the three
                    // repeat-payment types go through onRecentCardClicked, and any other record
                    // handles its own click.
                    case "recent":
                        if (mRecentPendingRecord instanceof PayURecentsRecord ||
                                mRecentPendingRecord instanceof JuspayRecentsRecord ||
                                mRecentPendingRecord instanceof UpiRecentsRecord) {
                            onRecentCardClicked(mRecentPendingRecord);
                        } else {
                            mRecentPendingRecord.handleClick(getContext(), true, true);
                        }
                        break;
                    case "p2p":
                        startP2PActivity();
                        break;
                    case "mobile_prepaid":
                        // Prepaid recharge opens CircleUtilityActivity, not BBPSActivity.
                        startMobileActivity(RechargeTypeEnum.TYPE_MOBILE_RECHARGE, "combined_dashboard_postpaid_clicked");
                        break;
                    case "bbps_mobile_prepaid": {
                        // Each bill category opens BBPSActivity with its RechargeTypeEnum and a
                        // matching "bbps" string. CLEAR_TOP with SINGLE_TOP reuses a BBPSActivity
                        // already in the task, clearing anything above it, instead of starting
                        // another one.
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_MOBILE_RECHARGE).putExtra("bbps", "prepaid");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }
                    case "dth": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_DTH).putExtra("bbps", "dth");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }

                    case "life_insurance": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_LIFE_INSURANCE).putExtra("bbps", "life_insurance");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }


                    case "electricity": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_ELECTRICITY).putExtra("bbps", "electricity");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }

                    case "broadband": {

                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_BROADBAND).putExtra("bbps", "broadband");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }


                    case "cable_tv": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_CABLETV).putExtra("bbps", "cable_tv");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }
                    case "credit_card": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_CREDIT_CARD).putExtra("bbps", "credit_card");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }


                    case "education_fees": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_EDUCATION).putExtra("bbps", "education_fees");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }
                    case "fastag": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_FASTAG).putExtra("bbps", "fastag");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }
                    case "health_insurance": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_HEALTH_INSURANCE).putExtra("bbps", "health_insurance");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }

                    case "landline": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_LANDLINE).putExtra("bbps", "landline");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }


                    case "municipal_services": {

                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE).putExtra("bbps", "municipal_services");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }


                    case "subscription": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_SUBSCRIPTION).putExtra("bbps", "subscription");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }
                    case "insurance": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_INSURANCE).putExtra("bbps", "insurance");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }

                    case "loan_repayment": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_LOAN).putExtra("bbps", "loan_repayment");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }


                    case "municipal_taxes": {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_MUNICIPAL_TAX).putExtra("bbps", "municipal_taxes");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }


                    case "hospital":
                    {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_HOSPITAL).putExtra("bbps", "hospital");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }
                    case "water":
                    {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_WATER).putExtra("bbps", "water");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }

                    case "gas":
                    {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_GAS).putExtra("bbps", "gas");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }
                    case "lpg_gas":
                    {
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_LPG).putExtra("bbps", "lpg_gas");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    }
                    case "mobile_postpaid":
                        Intent i = new Intent(requireActivity(), BBPSActivity.class).
                                putExtra("recharge_type", RechargeTypeEnum.TYPE_MOBILE_BILL).putExtra("bbps", "mobile_postpaid");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    case "withdraw":
                        mOMSessionInfo.tagEvent("combined_dashboard_withdraw_clicked");
                        mOlaClient.execute(11);
                        break;
                    // The "bbps" key opens the services list, through bottom navigation or an
                    // event.
                    case "bbps":
                        showBBPSServices();
                        break;
                }
            }
            // Runs whether or not the feature was unblocked, so the recents listeners and the
            // offer text reflect the latest block details.
            onUserConfigResponse();
        }
    };

    /**
     * Receives links tapped inside styled strings of tiles built with mStyledStringViewModel. Type
     * 1 opens the URL with an ACTION_VIEW intent. Any other type logs the URL and opens it in the
     * in-app web view with the dashboard as source. Null models and empty URLs are ignored.
     */
    private Observer<StyledStringUrlModel> mStyledStringUrlObserver = styledStringModel -> {
        if (styledStringModel != null && !TextUtils.isEmpty(styledStringModel.url)) {
            if (styledStringModel.type == 1) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(styledStringModel.url)));
            } else {
                EventTagger.tagUrlClickEvent(styledStringModel.url, COMBINED_DASHBOARD);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Source", COMBINED_DASHBOARD);
                Utils.startKYCWebViewActivity(getContext(), null, null, styledStringModel.url, hashMap, -1);
            }
        }
    };
    /**
     * Passed to the profile, config and balance calls in callAllApis; both of its handlers have
     * empty bodies.
     */
    private OlaMoneyCallback mOlaMoneyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse olaResponse) {

        }

        @Override
        public void onFailure(OlaResponse olaResponse) {

        }
    };
    /**
     * Receives the journey data requested by callInitiateApi. It first hides the loader shown
     * there, then stores the data in the session. When the data has an "action" key, that URL
     * opens in KYCActivity, with the whole map as "params" and the screenshot-disabling extra set.
     */
    private Observer<HashMap<String, String>> mJourneyIdObserver = journeyIDData -> {
        toggleLoaderView(false);
        OMSessionInfo.getInstance().setAfmJourneyID(journeyIDData);
        if (journeyIDData.containsKey("action")) {
            new HashMap<String, String>();
            String actionUrl = journeyIDData.get("action");
            Intent startkycIntent = new Intent(getContext(), KYCActivity.class);
            startkycIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startkycIntent.putExtra("url", actionUrl);
            startkycIntent.putExtra("params", journeyIDData);
            startkycIntent.putExtra("disable_screenshot", true);
            getContext().startActivity(startkycIntent);
        }
    };

    /**
     * A failed journey request only has to hide the loader that callInitiateApi showed.
     */
    private Observer<Boolean> mJourneyIDFailure = apiFailed -> {
        toggleLoaderView(false);
    };


    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Logs a view event for each banner page that becomes selected. Once per banner set it
        // also sends a scrolled event when the position passes the middle. Example: with 5
        // banners, 5 / 2 = 2, so selecting position 3 sends it.
        @Override
        public void onPageSelected(int position) {
            if (mWalletPager.getAdapter() instanceof BannerAdapter) {
                OMBannerTile tile = ((BannerAdapter) mWalletPager.getAdapter()).getAdapterBanner(position);

                if (tile != null) {
                    Map<String, String> eventAttr = new HashMap<>();
                    eventAttr.put("Banner name", tile.bannerName);
                    eventAttr.put("Source", COMBINED_DASHBOARD);
                    eventAttr.put("Banner position", String.valueOf(position));
                    OMSessionInfo.getInstance().tagEvent("Banner_view", eventAttr);
                }

                if (!mIsBannerScrollEventSent &&
                        ((BannerAdapter) mWalletPager.getAdapter()).getCount() / 2 < position) {
                    mOMSessionInfo.tagFirebaseEvent("platform_combineddashboard_offer_banner_scrolled", null);
                    mIsBannerScrollEventSent = true;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Passed to BannerAdapter; here a banner tap only dismisses the shortcut snackbar.
     */
    private View.OnClickListener mBannerClickListener = view -> {
        dismissShortcutSnackbar("page_change");
    };
    /**
     * onUserConfigResponse installs this on the recents categories whose features are blocked. It
     * saves the record and starts the block check with the "recent" key, so unBlocked can replay
     * the tap. Records of other types are ignored.
     */
    private RecentsAdapter.RecentsClickListener
            recentsClickBlocker = recentsRecord -> {
        if (recentsRecord.type == RecentsEnum.TYPE_P2P) {
            mRecentPendingRecord = recentsRecord;
            mBlocker.isBlocked("p2p", "recent");
        } else if (recentsRecord.type == RecentsEnum.TYPE_ADD_MONEY_PAYU || recentsRecord.type == RecentsEnum.TYPE_ADD_MONEY_PAYZAPP ||
                recentsRecord.type == RecentsEnum.TYPE_ADD_MONEY_JUSPAY || recentsRecord.type == RecentsEnum.TYPE_ADD_MONEY_UPI) {
            mRecentPendingRecord = recentsRecord;
            mBlocker.isBlocked("add_money", "recent");
        } else if ((recentsRecord.type == RecentsEnum.TYPE_MOBILE_BILL) || (recentsRecord.type == RecentsEnum.TYPE_MOBILE_RECHARGE)
                || (recentsRecord.type == RecentsEnum.TYPE_DTH) || (recentsRecord.type == RecentsEnum.TYPE_ELECTRICITY)
                || (recentsRecord.type == RecentsEnum.TYPE_GAS)) {
            mRecentPendingRecord = recentsRecord;
            mBlocker.isBlocked("service", "recent");
        }
    };
    /**
     * Connects RepeatPaymentHelper to this fragment. Progress, errors, activity launches, argument
     * storage and completion are routed here. Results return to the helper through
     * onActivityResult and onJuspayResult.
     */
    private RepeatPaymentHelper.RepeatPaymentInterface mRepeatPaymentInterface =
            new RepeatPaymentHelper.RepeatPaymentInterface() {
                @Override
                public void showProgressDialog() {
                    OlaMoneyDashboard.this.showProgressDialog();
                }

                @Override
                public void dismissProgressDialog() {
                    OlaMoneyDashboard.this.hideProgressDialog();
                }

                @Override
                public boolean isFragmentAdded() {
                    return OlaMoneyDashboard.this.isAdded();
                }

                @Override
                public Activity getAttachedActivity() {
                    return OlaMoneyDashboard.this.getActivity();
                }

                @Override
                public void showError(String error) {
                    Utils.showCustomTextToast(OlaMoneyDashboard.this.getContext(), error);
                }

                @Override
                public void gotoPendingScreen(String transactionId, long pollingDuration, long pollingInterval) {
                    if (getActivity() == null) return;
                    // The transaction id is also stored in the fragment arguments so
                    // getValueFromArgument can return it later. The poll result comes back through
                    // onActivityResult under UPI_REQUEST_ID.
                    putValueInArgument("transaction_id", transactionId);
                    Intent upiIntent = new Intent(getContext(), UPIActivity.class);
                    upiIntent.putExtra("landing_page", "poll");
                    upiIntent.putExtra("transaction_id", transactionId);
                    upiIntent.putExtra("polling_duration", pollingDuration);
                    upiIntent.putExtra("polling_interval", pollingInterval);
                    startActivityForResult(upiIntent, UPI_REQUEST_ID);
                }

                @Override
                public void launchSavedCardForPayuPayment(Intent intent) {
                    if (getActivity() != null) {
                        // An intent without a target defaults to RechargePayUActivity. It is
                        // started from the activity with code 199, so the result goes to the
                        // activity's onActivityResult, not to this fragment's switch.
                        if (intent.getComponent() == null) {
                            intent.setComponent(new ComponentName(getActivity(), RechargePayUActivity.class));
                        }
                        getActivity().startActivityForResult(intent, 199);
                    }
                }

                @Override
                public void launchJuspay(HashMap<String, String> payload) {
                    // requireActivity throws if the fragment is detached. The payment starts only
                    // when OlaMoneyActivity is the host, using the activity-scoped view model
                    // fetched in onCreateView.
                    if (requireActivity() instanceof OlaMoneyActivity) {
                        mJuspayViewModel.startJuspayPayment(payload, true, true);
                    }
                }

                @Override
                public void launchSavedCardForCVV(Intent intent) {
                    // Unlike launchSavedCardForPayuPayment, this starts from the fragment, so the
                    // result arrives in this fragment's onActivityResult under
                    // REQUEST_JUSPAY_SAVED_CARD_CODE.
                    if (getActivity() != null) {
                        if (intent.getComponent() == null) {
                            intent.setComponent(new ComponentName(getActivity(), RechargePayUActivity.class));
                        }
                        startActivityForResult(intent, REQUEST_JUSPAY_SAVED_CARD_CODE);
                    }
                }

                @Override
                public VolleyTag getVolleyTagForAPI() {
                    return new VolleyTag(OlaMoneyActivity.TAG, LOGTAG, null);
                }

                @Override
                public void tagRecentClicked(String instrument) {
                    Map<String, String> eventAttr = new HashMap<>();
                    eventAttr.put("recent add money attribute", instrument);
                    OMSessionInfo.getInstance().tagEvent("dashboard payu add money recent clicked", eventAttr);
                }

                @Override
                public void putValueInArgument(String key, String value) {
                    // Creates an empty arguments bundle on first use so the value has somewhere to
                    // go.
                    if (getArguments() == null) {
                        setArguments(new Bundle());
                    }
                    if (getArguments() != null) {
                        getArguments().putString(key, value);
                    }
                }

                @Override
                public String getValueFromArgument(String key) {
                    if (getArguments() != null) {
                        return getArguments().getString(key);
                    }
                    return null;
                }

                @Override
                public void onPaymentDone(PaymentIntentData paymentIntentData, boolean showConfirmation, double amount) {
                    // The message comes from the server text if there is one, otherwise from the
                    // status. Example: status "success" with amount 199.75 formats the success
                    // string with "199", because the amount is cast to int. The result is posted
                    // as an AddMoneyEvent, and the dashboard is reloaded.
                    hideProgressDialog();
                    String message = "";
                    if (!TextUtils.isEmpty(paymentIntentData.message)) {
                        message = paymentIntentData.message;
                    } else if ("success".equalsIgnoreCase(paymentIntentData.status)) {
                        message = getString(R.string.text_recharge_success, String.valueOf((int) amount));
                    } else if ("pending".equalsIgnoreCase(paymentIntentData.status)) {
                        message = getString(R.string.text_recharge_pending);
                    } else {
                        message = getString(R.string.text_recharge_fail);
                    }
                    EventBus.getDefault().post(new AddMoneyEvent(paymentIntentData.status,
                            message, paymentIntentData.transactionId,
                            paymentIntentData.nextAction, amount));
                    refreshDashboard();
                }
            };

    /**
     * Result of the verification call started from showVerificationDialog. Both outcomes close the
     * sheet, and a failure also shows the server message or a connection error.
     */
    private OlaMoneyCallback mUpdateProfileDetailsCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse olaResponse) {
            if (!isAdded()) return;
            dismissBottomSheet();
        }

        @Override
        public void onFailure(OlaResponse olaResponse) {
            OlaLog.d(LOGTAG, "Failed to update profile details" + olaResponse.message);
            if (!isAdded()) return;
            dismissBottomSheet();
            String errorMessage = TextUtils.isEmpty(olaResponse.message) ? getString(R.string.om_connection_error_desc) : olaResponse.message;
            Utils.showCustomTextToast(getContext(), errorMessage);
            // A failure before the first dashboard build of this view reruns the initial loading.
            if (mCallInitApis) {
                callAllApis();
            }
        }
    };

    /**
     * Reports whether any part of the view is visible, using the result of getLocalVisibleRect.
     */
    private boolean isViewVisible(View view) {
        final Rect bounds = new Rect();
        mScrollView.getHitRect(bounds);
        if (view.getLocalVisibleRect(bounds)) {
            return true;
        }
        return false;
    }

    /**
     * Logs a view event for every tile in each instrument's container that is at least partly
     * visible and carries a NetworkAction tag. A tile is logged again on each later check it
     * passes.
     */
    private void checkTilesVisibility() {
        for (int i = 0; i < mInstrumentLayout.getChildCount(); i++) {
            final View tileGroup = mInstrumentLayout.getChildAt(i).findViewById(R.id.container);
            if (tileGroup instanceof ViewGroup) {
                final ViewGroup tileGroupView = (ViewGroup) tileGroup;
                for (int j = 0; j < tileGroupView.getChildCount(); j++) {
                    final View singleTile = tileGroupView.getChildAt(j);
                    if (isViewVisible(singleTile)) {
                        final NetworkAction networkAction = (NetworkAction) singleTile.getTag(R.id.key_type_object);
                        if (networkAction != null) {
                            EventTagger.tagCDTileViewed(networkAction.eventAttr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the view up in proportion to how faded it is: alpha 1 gives translation 0, alpha 0.5
     * gives -translation / 2, and alpha 0 gives -translation.
     */
    private void setAlphaAndTransition(final View view, final float alpha, final float translation) {
        view.setAlpha(alpha);
        view.setTranslationY(translation * (alpha - 1.0f));
    }

    /**
     * Writes the radius into the four top-corner values and returns the shared array, leaving the
     * bottom corners as they are.
     */
    private float[] updateCornerRadii(final float radius) {
        mScrollChildCornerRadii[0] = radius;
        mScrollChildCornerRadii[1] = radius;
        mScrollChildCornerRadii[2] = radius;
        mScrollChildCornerRadii[3] = radius;
        return mScrollChildCornerRadii;
    }

    /**
     * Below Android M the window flag is left alone, but the requested state is still recorded.
     */
    private void setStatusIconsDark(final boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((mIsStatusIconDark != isDark) && (getActivity() != null)) {
                // The light status bar flag is changed on top of the current decor flags, so other
                // system UI flags stay as they are.
                int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                if (isDark) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags ^= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        }
        mIsStatusIconDark = isDark;
    }

    /**
     * mShowShortcutSnack is set once per fragment instance, so displayShortcutSnackbar shows the
     * prompt at most once per instance. The biometric helper is created only when isThisCabsApp()
     * is true, and onResume initializes its prompt again in that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOlaClient = OlaClient.getInstance(getActivity());
        mShowShortcutSnack = true;
        if (OMSessionInfo.getInstance().isThisCabsApp()) {
            biometricHelper = new BiometricHelper(requireContext(), this);
            biometricHelper.initializeBiometricPrompt(this);
        }
    }

    /**
     * Inflates and wires the view only on the first call; later calls return the cached mView with
     * its listeners already in place. Each call resets mCallInitApis and mShowingLoader, so the
     * next onResume loads the screen as new.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_om_dashboard, container, false);
            mPagerStartThreshold = getResources().getDimension(R.dimen.ola_smallish_margin);
            mBackButtonThreshold = getResources().getDimension(R.dimen.margin_186);
            // The other thresholds all derive from the pager height. Example: if it resolves to
            // 256 px, mPagerThreshold is 128, mLogoStartThreshold is about 170.7 and
            // mLogoEndThreshold is 192.
            mPagerHeight = getResources().getDimension(R.dimen.margin_256);
            mPagerThreshold = mPagerHeight / 2.0f;
            mLogoStartThreshold = (mPagerHeight * 2.0f) / 3.0f;
            mLogoEndThreshold = (mPagerHeight * 3.0f) / 4.0f;
            mPagerTranslation = getResources().getDimension(R.dimen.ola_medium_margin);
            mLogoTranslation = getResources().getDimension(R.dimen.margin_14);
            maxScrollChildCornerRadius = getResources().getDimension(R.dimen.margin_8);
            // Radii before any scroll: the top corners are 8 px and the bottom corners square. The
            // scroll listener later replaces the top values.
            mScrollChildCornerRadii = new float[]{8, 8, 8, 8, 0, 0, 0, 0};
            mBackButton = mView.findViewById(R.id.back_button);
            mAccountButton = mView.findViewById(R.id.account_button);
            mScrollView = mView.findViewById(R.id.scrollView);
            mLoaderLayout = mView.findViewById(R.id.loader_layout);
            mPagerContainer = mView.findViewById(R.id.pager_container);
            mLogoView = mView.findViewById(R.id.logo);
            mWalletPager = mView.findViewById(R.id.wallet_showcase);
            mScrollChild = mView.findViewById(R.id.section_container);
            mInstrumentLayout = mView.findViewById(R.id.instrument_layout);
            mHelpSection = mView.findViewById(R.id.help_section);
            mRecentsViewLayout = mView.findViewById(R.id.recents_view_layout);
            // The scroll position is not saved or restored; onResume scrolls to the top anyway.
            mScrollView.setSaveEnabled(false);
            mScrollView.setOnTouchListener(mOnTouchListener);
            mScrollView.setOnScrollChangeListener(mOnScrollChangeListener);
            mWalletPager.setPageMargin((int) getResources().getDimension(R.dimen.recents_layout_margin));
            String source = null;
            String deeplinkData = null;
            // Arguments are optional. Without them, source and deeplinkData stay null and the back
            // button stays enabled.
            if (getArguments() != null) {
                source = getArguments().getString("source");
                deeplinkData = getArguments().getString("deeplink_data");
                isBottomNavFlow = getArguments().getBoolean("from_navigation_bar");
                isFromNav = isBottomNavFlow;
                backDisabled = getArguments().getString("back_disabled", Boolean.FALSE.toString());
            }
            // mOMSessionInfo is set in onAttach, which runs before onCreateView. When
            // isThisCabsApp() is true, the back button is shown, or hidden when back is disabled,
            // and the account button never is. Otherwise the account button replaces the back
            // button, and the logo touch area is sized.
            if (mOMSessionInfo.isThisCabsApp()) {
                if (Boolean.TRUE.toString().equalsIgnoreCase(backDisabled)) {
                    mBackButton.setVisibility(View.GONE);
                    mAccountButton.setVisibility(View.GONE);
                } else {
                    mAccountButton.setVisibility(View.GONE);
                    mBackButton.setOnClickListener(mOnClickListener);
                }
            } else {
                mBackButton.setVisibility(View.GONE);
                mAccountButton.setOnClickListener(mOnClickListener);
                mLogoViewBottom = mPagerHeight / 3.0f;
                mLogoViewRight = getResources().getDimension(R.dimen.margin_56);
            }
            // mutate gives this view its own background, so the corner changes in the scroll
            // listener do not affect other views using the same drawable.
            mScrollChild.setBackground(mScrollChild.getBackground().mutate());
            // Sets the recents listeners from the current block details before the facilitator
            // exists, which works because it needs only mBlocker and mRecentsViewLayout.
            onUserConfigResponse();
            mDashboardModel = new OMDashboardFacilitator(this, getContext(), source, deeplinkData);
            // The journey view model is scoped to the activity, while the styled string model
            // belongs to this fragment.
            plViewModel = new ViewModelProvider(requireActivity()).get(PLViewModel.class);
            plViewModel.getGetJourneyID().observe(this, mJourneyIdObserver);
            plViewModel.getJourneyIDFailed().observe(this, mJourneyIDFailure);

            mStyledStringViewModel = new ViewModelProvider(this).get(StyledStringViewModel.class);
            mStyledStringViewModel.getUrlLiveData().observe(this, mStyledStringUrlObserver);
            adjustToInset(mView);
        }
        mCallInitApis = true;
        mShowingLoader = true;
        // Fetched on every call from the activity scope, so the same instance comes back each
        // time.
        mJuspayViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(JuspayPaymentViewModel.class);

        return mView;
    }

    /**
     * Runs before onCreateView, which reads mOMSessionInfo. Bottom navigation calls are made only
     * when the host implements WebFragment.BottomViewListeners.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mOMSessionInfo = OMSessionInfo.getInstance();
        mOMSessionInfo.tagFirebaseEvent("platform_combineddashboard_page_visited", null);

        if (context instanceof WebFragment.BottomViewListeners) {
            Log.e("web_fragment_issue", "onAttach, bottomViewListeners");
            bottomViewListeners = (WebFragment.BottomViewListeners) context;
        } else {
            Log.e("web_fragment_issue", "onAttach, NOT attached bottomViewListeners");
        }
    }


    /**
     * Extends the top area under the status bar. The original sizes, margins and paddings are
     * captured once, and the listener adds the current top inset to those originals, so repeated
     * inset dispatches do not accumulate. Example: a top margin of 24 with an inset of 63 becomes
     * 87 on every dispatch.
     */
    private void adjustToInset(final View view) {
        final FrameLayout.LayoutParams pagerContainerLayoutParams =
                (FrameLayout.LayoutParams) mPagerContainer.getLayoutParams();
        final int pagerContainerHeight = pagerContainerLayoutParams.height;
        int pagerShapeDiff = 0;
        // Layer 1 of the pager container background is moved down by the inset as well; layer
        // insets are read and set only from Android M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LayerDrawable pagerContainerDrawable = (LayerDrawable) mPagerContainer.getBackground();
            pagerShapeDiff = pagerContainerDrawable.getLayerInsetTop(1);
        }
        final int initialPagerShapeDiff = pagerShapeDiff;
        FrameLayout.LayoutParams pagerLayoutParams = (FrameLayout.LayoutParams) mWalletPager.getLayoutParams();
        final int pagerTopMargin = pagerLayoutParams.topMargin;
        FrameLayout.LayoutParams logoLayoutParams = (FrameLayout.LayoutParams) mLogoView.getLayoutParams();
        final int logoTopMargin = logoLayoutParams.topMargin;
        FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) (mOMSessionInfo.isThisCabsApp() ? mBackButton.getLayoutParams() : mAccountButton.getLayoutParams());
        final int buttonTopMargin = buttonLayoutParams.topMargin;
        final int scrollViewLeftPadding = mScrollView.getPaddingLeft();
        final int scrollViewTopPadding = mScrollView.getPaddingTop();
        final int scrollViewRightPadding = mScrollView.getPaddingRight();
        final int scrollViewBottomPadding = mScrollView.getPaddingBottom();
        final int loaderViewLeftPadding = mLoaderLayout.getPaddingLeft();
        final int loaderViewTopPadding = mLoaderLayout.getPaddingTop();
        final int loaderViewRightPadding = mLoaderLayout.getPaddingRight();
        final int loaderViewBottomPadding = mLoaderLayout.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int inset = insets.getSystemWindowInsetTop();
            // Example: a 2000 px view with an 80 px inset gives mScreenMidHeight (2000 - 80) / 2 =
            // 960.
            mScreenMidHeight = (v.getHeight() - inset) / 2;
            pagerContainerLayoutParams.height = pagerContainerHeight + inset;
            mPagerContainer.setLayoutParams(pagerContainerLayoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LayerDrawable pagerContainerLayerDrawable = (LayerDrawable) mPagerContainer.getBackground();
                pagerContainerLayerDrawable.setLayerInsetTop(1, inset + initialPagerShapeDiff);
            }
            pagerLayoutParams.topMargin = pagerTopMargin + inset;
            mWalletPager.setLayoutParams(pagerLayoutParams);
            logoLayoutParams.topMargin = logoTopMargin + inset;
            mLogoView.setLayoutParams(logoLayoutParams);
            buttonLayoutParams.topMargin = buttonTopMargin + inset;
            if (mOMSessionInfo.isThisCabsApp()) {
                mBackButton.setLayoutParams(buttonLayoutParams);
            } else {
                mAccountButton.setLayoutParams(buttonLayoutParams);
            }
            mScrollView.setPadding(scrollViewLeftPadding, scrollViewTopPadding + inset, scrollViewRightPadding, scrollViewBottomPadding);
            mLoaderLayout.setPadding(loaderViewLeftPadding, loaderViewTopPadding + inset, loaderViewRightPadding, loaderViewBottomPadding);
            // The insets are consumed here, so child views do not apply them again.
            return insets.consumeSystemWindowInsets();
        });
        Utils.requestApplyInsetsWhenAttached(view);
    }

    /**
     * Showing is instant and hides the scroll view and the pager. Hiding fades the loader out and
     * both views back in. While mShowingLoader is true, the touch listener swallows all touches.
     */
    private void toggleLoaderView(boolean isVisible) {
        mShowingLoader = isVisible;
        if (isVisible) {
            mLoaderLayout.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            mWalletPager.setVisibility(View.GONE);
        } else {
            Utils.fadeOutView(mLoaderLayout);
            Utils.fadeInView(mScrollView);
            Utils.fadeInView(mWalletPager);
        }
    }

    /**
     * Sticky registration delivers a RecentsFetchEvent posted while this fragment was stopped;
     * onEventMainThread removes it once handled.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Every resume restarts loading. The page scrolls to the top and the loader shows until
     * prepareDashboard hides it. A verification sheet is offered for an unverified number, and
     * callAllApis fetches everything again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (OMSessionInfo.getInstance().isThisCabsApp() &&
                OMSessionInfo.getInstance().getAppStatus() && !(getActivity() instanceof OlaMoneyActivity)) {
            if (biometricHelper != null)
                biometricHelper.initializeBiometricPrompt(this);
        }
        if (mDashboardModel != null)
            mDashboardModel.resetOnResume();
        if (mScrollView != null) mScrollView.scrollTo(0, 0);
        if (isBottomNavFlow && bottomViewListeners != null)
            bottomViewListeners.handleBottomNavVisibility(true, getView());
        toggleLoaderView(true);

        if (getActivity() != null && !mOMSessionInfo.isNumberVerified()) {
            showVerificationDialog();
        }
        // Any exception from hiding the keyboard, such as when the fragment is detached, is
        // swallowed so that loading still starts.
        try {
            Utils.hideKeyboard(requireActivity());
        } catch (Exception e) {
        }
        callAllApis();
    }

    /**
     * Both progress helpers cast the host to BaseOMActivity.
     */
    private void showProgressDialog() {
        if (getActivity() != null) {
            ((BaseOMActivity) getActivity()).showProgressDialog();
        }
    }

    private void hideProgressDialog() {
        if (getActivity() != null) {
            ((BaseOMActivity) getActivity()).hideProgressDialog();
        }
    }


    /**
     * In the bottom-navigation flow the services screen opens through goToDashboard; otherwise a
     * BBPSServiceEvent is posted on the default bus.
     */
    private void showBBPSServices() {
        if (isBottomNavFlow) {
            goToDashboard();
        } else
            EventBus.getDefault().post(new BBPSServiceEvent());
    }

    /**
     * Builds a grid of the enabled services whose taps go through mBlocker.
     */
    private View getViewWithServices() {
        View view = (ViewGroup) getLayoutInflater().inflate(R.layout.bbps_service_container_layout, (ViewGroup) mView, false);
        GridView gridView = (GridView) view.findViewById(R.id.bbps_service_container);
        List<String> serviceList = mOMSessionInfo.getEnabledServices();
        BBPSServiceAdapter adapter = new BBPSServiceAdapter(serviceList, getLayoutInflater(), mBlocker);
        gridView.setAdapter(adapter);
        return view;
    }


    /**
     * refreshDashboard shows the loader before the other fetches start, and each fetch reports
     * back through the contract. Profile, config and balance are requested only when the session
     * holds no phone number, null or empty.
     */
    public void callAllApis() {
        Log.e("OM Dashboard api", "CALLED DASHOARD call API'S");
        refreshDashboard();
        getUserConfig();
        getAllRecents();
        mDashboardModel.fetchAccountSummery();
        mDashboardModel.fetchOperatorListIfNeeded();
        if (mOMSessionInfo.getPhoneNumber() == null || mOMSessionInfo.getPhoneNumber().equals("")) {
            mOlaClient.getProfile(mOlaMoneyCallback);
            mOlaClient.getConfig(mOlaMoneyCallback, null);
            mOlaClient.getBalance(mOlaMoneyCallback);
        }
    }

    /**
     * Shows the loader until mJourneyIdObserver or mJourneyIDFailure hides it.
     */
    public void callInitiateApi(String clickType) {

        toggleLoaderView(true);
        plViewModel.getUserJourneyID(false, clickType, false);

    }

    private void refreshDashboard() {
        toggleLoaderView(true);
        Log.e("OM Dashboard Model", mDashboardModel.toString());
        mDashboardModel.fetchDashboardSections();
    }

    /**
     * User config is fetched only while the session holds no KYC tile.
     */
    private void getUserConfig() {
        if (mOMSessionInfo.getKycTile() == null) {
            mDashboardModel.fetchUserConfig();
        }
    }

    /**
     * Recents are fetched on the first load of a view and after a completed wallet transaction.
     * The session flag is then cleared, so the next resume skips the fetch unless another
     * transaction happens.
     */
    private void getAllRecents() {
        if (mCallInitApis || mOMSessionInfo.isOMTransactionDone()) {
            mDashboardModel.fetchRecentTransactions(MAX_RECENTS_FETCH);
            mOMSessionInfo.setOMTransactionDone(false);
        }
    }

    /**
     * Rebuilds the whole dashboard from the response and returns early if the fragment is
     * detached. Banners and instrument cards are replaced, then help and footer. The loader is
     * hidden before the service row is rebuilt, and any interruptions are passed to
     * Utils.handleInterruptions.
     */
    @Override
    public void prepareDashboard(OMDashboardResponse response) {
        if (!isAdded()) return;
        addBeneficiaryLimit(response.beneficiaryLimit);
        mIsDashboardScrollEventSent = false;
        // From here on onPostAuth may refresh, and getAllRecents fetches only after a transaction.
        mCallInitApis = false;
        prepareBanners(response.promoTiles);
        mInstrumentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Called on every build, but mShowShortcutSnack limits the prompt to one showing per
        // instance.
        displayShortcutSnackbar();
        for (PaymentInstrument instrument : response.instruments) {
            addPaymentInstrument(inflater, instrument);
        }
        prepareHelpTile(inflater, response.helpSection);
        prepareFooterTile(inflater, response.footerText);
        toggleLoaderView(false);

        addServicePaymentTiles();
        if ((response.interruptions != null) && (response.interruptions.length > 0)) {
            Utils.handleInterruptions(getContext(), null, this, response.interruptions, -1);
        }

        // Closes a sheet still open from an earlier attempt, such as a failure sheet. Its dismiss
        // listener is cleared first so that listener does not run.
        if ((mBottomSheetDialog != null) && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.setOnDismissListener(null);
            mBottomSheetDialog.dismiss();
        }
        // Resets the scroll depth so scrolling over the new tiles reschedules the visibility
        // check. The first check runs 1000 ms after the build.
        maxScroll = 0;
        mScrollView.postDelayed(this::checkTilesVisibility, 1_000);
        // If the content fits on the screen, no scroll event can fire, so the page counts as
        // scrolled. Example: with mScreenMidHeight 960, a scroll view 1800 px high gives 1800 <=
        // 1920, so the event is sent after layout.
        mScrollView.post(() -> {
            if (!mIsDashboardScrollEventSent &&
                    mScrollView.getHeight() <= mScreenMidHeight * 2) {

                mOMSessionInfo.tagFirebaseEvent("platform_combineddashboard_page_scrolled", null);
                mIsDashboardScrollEventSent = true;
            }
        });
    }

    /**
     * Stores the limit in the private "shared_pref" file on every build. apply writes
     * asynchronously, and a null limit removes the key.
     */
    private void addBeneficiaryLimit(String beneficiary_limit) {
        mSharedPreferences = getContext().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("Beneficiary_limit", beneficiary_limit);
        mEditor.apply();
    }

    /**
     * Fills the flat_layout_pl tile already in the layout with fixed texts and opens
     * PLPitchPageActivity on tap.
     */
    private void addpLTile() {
        final ViewGroup flatView;
        final TextView boldTV, descriptionTV;
        flatView = (ViewGroup) mView.findViewById(R.id.flat_layout_pl);
        boldTV = (TextView) flatView.findViewById(R.id.bold_text);
        descriptionTV = (TextView) flatView.findViewById(R.id.description_text);
        boldTV.setText("Get upto ₹2 lakh in easy EMIs");
        descriptionTV.setText("Multiple withdrawals starting @18% pa");


        flatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(requireActivity(), "Clicked", Toast.LENGTH_SHORT).show();
                Intent plIntent = new Intent(requireContext(), PLPitchPageActivity.class);

                startActivity(plIntent);
            }
        });
    }

    /**
     * Rebuilds the service row from the enabled services. Fewer than 5 entries all go into row1.
     * Otherwise entries alternate, even indices in row1 and odd in row2. Example: 6 entries put
     * indices 0, 2, 4 in row1 and 1, 3, 5 in row2. The count includes "spBBPS" and names without a
     * layout, and they still take their slot in the alternation.
     */
    private void addServicePaymentTiles() {
        List<String> serviceList = mOMSessionInfo.getEnabledServices();
        boolean displaySingleRow = false;
        ViewGroup footer = (ViewGroup) mView.findViewById(R.id.wallet_options);
        ViewGroup row1 = (ViewGroup) footer.findViewById(R.id.row1);
        row1.removeAllViews();
        ViewGroup row2 = (ViewGroup) footer.findViewById(R.id.row2);
        row2.removeAllViews();
        LayoutInflater serviceLayoutInflater = LayoutInflater.from(getContext());
        if (serviceList != null && serviceList.size() > 0) {
            if (serviceList.size() < 5) {
                displaySingleRow = true;
            }
            if (!displaySingleRow) {
                row2.setVisibility(View.VISIBLE);
            } else {
                row2.setVisibility(View.GONE);
            }
            footer.setVisibility(View.VISIBLE);
            for (int i = 0; i < serviceList.size(); i++) {
                if (displaySingleRow || i % 2 == 0) {
                    addNonBBPSServiceLayout(serviceList.get(i), row1, serviceLayoutInflater);
                } else {
                    addNonBBPSServiceLayout(serviceList.get(i), row2, serviceLayoutInflater);
                }
            }
            // addNonBBPSServiceLayout has no case for the BBPS entry, so it is appended here, last
            // in row1.
            if (serviceList.contains("spBBPS")) {
                addBBPSServiceLayout(serviceLayoutInflater, row1);
            }
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the offer text view and its container from this newest tile in fields, so
     * getDashboardofferText can update them later.
     */
    private void addBBPSServiceLayout(LayoutInflater inflater, ViewGroup parentLayout) {
        final ViewGroup bbpsView = (ViewGroup) inflater.inflate(R.layout.sp_bbps, parentLayout, false);
        offertv = bbpsView.findViewById(R.id.dashboardcashback_tv);
        mRelativeLayout = bbpsView.findViewById(R.id.dashboardcashback_rl);
        getDashboardofferText();

        bbpsView.getChildAt(0).setOnClickListener(mBlocker);
        parentLayout.addView(bbpsView);
    }

    /**
     * Returns whether a view was added. Null or unknown names add nothing, and the remit tile is
     * skipped when isThisCabsApp() is true. The P2M tile uses mOnClickListener; the others go
     * through mBlocker.
     */
    private boolean addNonBBPSServiceLayout(String serviceName, ViewGroup parentLayout, LayoutInflater inflater) {
        ViewGroup view = null;
        if (serviceName != null) {
            switch (serviceName) {
                case "spPrepaid":
                    view = (ViewGroup) inflater.inflate(R.layout.sp_prepaid, parentLayout, false);
                    view.getChildAt(0).setOnClickListener(mBlocker);
                    break;
                case "spP2M":
                    view = (ViewGroup) inflater.inflate(R.layout.sp_p2m, parentLayout, false);
                    view.getChildAt(0).setOnClickListener(mOnClickListener);
                    break;
                case "spRemit":
                    if (!mOMSessionInfo.isThisCabsApp()) {
                        view = (ViewGroup) inflater.inflate(R.layout.sp_remit, parentLayout, false);
                        view.getChildAt(0).setOnClickListener(mBlocker);
                    }
                    break;
                case "spP2P":
                    view = (ViewGroup) inflater.inflate(R.layout.sp_p2p, parentLayout, false);
                    view.getChildAt(0).setOnClickListener(mBlocker);
                    break;
            }
        }
        if (view != null) {
            parentLayout.addView(view);
            return true;
        }
        return false;
    }

    /**
     * Each build replaces the adapter with a new one. The listener is removed before it is added,
     * so repeated builds do not register it twice. onPageSelected(0) is called directly so the
     * first banner also gets its view event.
     */
    private void prepareBanners(List<OMBannerTile> banners) {
        BannerAdapter bannerAdapter = new BannerAdapter(getActivity(), "om-dashboard", banners, mBannerClickListener);
        mWalletPager.setAdapter(bannerAdapter);

        mWalletPager.removeOnPageChangeListener(mOnPageChangeListener);
        mWalletPager.addOnPageChangeListener(mOnPageChangeListener);
        mOnPageChangeListener.onPageSelected(0);

        // Reset after the direct call, which cannot send the scrolled event because count / 2 is
        // never below 0.
        mIsBannerScrollEventSent = false;
    }

    /**
     * Returns true when the prompt must not be shown. From Android O it checks the stored
     * pinned-or-dismissed flag and then the pinned shortcuts for the "#olamoney" id; below O it
     * checks only the stored flag. A null context returns false.
     */
    private boolean shouldntShowShortcutSnackbar(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mOMSessionInfo.isOMShortcutPinnedOrDismissed()) {
                return true;
            }
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                final List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
                for (ShortcutInfo shortcutInfo : shortcutInfoList) {
                    if ("#olamoney".equals(shortcutInfo.getId())) {
                        return true;
                    }
                }
            }
        } else {
            return mOMSessionInfo.isOMShortcutPinnedOrDismissed();
        }
        return false;
    }

    /**
     * Shows the add-to-home-screen prompt only when isThisCabsApp() is true, outside the
     * bottom-navigation flow, once per instance, and while no shortcut is pinned or dismissed. The
     * add button pins the shortcut, the cross closes the prompt, and a timeout dismisses it.
     */
    private void displayShortcutSnackbar() {
        if (!mOMSessionInfo.isThisCabsApp() || (getContext() == null) ||
                !mShowShortcutSnack || shouldntShowShortcutSnackbar(getContext())
                || isBottomNavFlow) {
            return;
        }

        View.OnClickListener shortcutButtonsListener = view -> {
            final int id = view.getId();
            if (id == R.id.add_button) {
                addShortcutToHomeScreen(getContext());
            } else if (id == R.id.cross_button) {
                closeShortcutBar();
            }
        };
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customLayout = inflater.inflate(R.layout.view_shortcut_snackbar, (ViewGroup) mView, false);
        customLayout.findViewById(R.id.cross_button).setOnClickListener(shortcutButtonsListener);
        customLayout.findViewById(R.id.add_button).setOnClickListener(shortcutButtonsListener);

        ShortcutSnackbar.ShortcutListener shortcutListener = new ShortcutSnackbar.ShortcutListener() {
            @Override
            public void onShortcutShown() {
                mShortcutShownMillis = System.currentTimeMillis();
            }

            @Override
            public void onTimeout() {
                dismissShortcutSnackbar("timeout");
            }
        };
        mShortcutSnackbar = ShortcutSnackbar.make((ViewGroup) mView, customLayout, SHORTCUT_DURATION, shortcutListener);
        mShortcutSnackbar.show();
        // The shown event reports the dismiss count this showing will reach when dismissed, along
        // with the current close count.
        EventTagger.tagShortcutSnackbarShown(mOMSessionInfo.getOMShortcutDismissCount() + 1, mOMSessionInfo.getOMShortcutCloseCount());
        mShowShortcutSnack = false;
    }

    /**
     * Requests a pinned "#olamoney" shortcut. The launcher's result intent is redirected to
     * ShortcutBroadcastReceiver through a broadcast PendingIntent given as the callback.
     */
    private void addShortcutToHomeScreen(Context context) {
        if ((context == null) || shouldntShowShortcutSnackbar(context)) {
            return;
        }
        dismissShortcutSnackbar("add");
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            final Intent shortcutIntent = Utils.getShortcutIntent(context);
            final ShortcutInfoCompat pinShortcutInfo =
                    new ShortcutInfoCompat.Builder(context, "#olamoney")
                            .setIntent(shortcutIntent)
                            .setShortLabel(context.getString(R.string.om_shortcut_text))
                            .setIcon(IconCompat.createWithResource(context, R.drawable.om_shortcut))
                            .build();
            final Intent pinnedShortcutCallbackIntent =
                    ShortcutManagerCompat.createShortcutResultIntent(context, pinShortcutInfo);
            pinnedShortcutCallbackIntent.setClass(context, ShortcutBroadcastReceiver.class);
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }
            final PendingIntent successCallback =
                    PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, flag);
            ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo, successCallback.getIntentSender());
            // Below Android O, shouldntShowShortcutSnackbar reads only the stored flag, so the
            // request is recorded there right away.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mOMSessionInfo.setOmShortcutPinnedOrDismissed(true);
            }
            mOMSessionInfo.markOmShortcutUpgradeDone();
        } else {
            Utils.showCustomTextToast(context, "Alas! Shortcut is not supported by your launcher");
        }
    }

    /**
     * Acts only while the snackbar is showing. Every dismissal raises the stored dismiss count,
     * and "close" also raises the close count. Only "add" and "close" send events. Example: stored
     * counts of 2 and 1 and a tap on the cross give 3 and 2, both tagged and saved.
     */
    private void dismissShortcutSnackbar(String via) {
        if ((mShortcutSnackbar != null) && mShortcutSnackbar.isShowing()) {
            mShortcutSnackbar.dismiss();
            final long timeShown = System.currentTimeMillis() - mShortcutShownMillis;
            int dismissCount = mOMSessionInfo.getOMShortcutDismissCount() + 1;
            int closeCount = mOMSessionInfo.getOMShortcutCloseCount();
            if ("add".equals(via)) {
                EventTagger.tagShortcutAdded(timeShown, dismissCount, closeCount);
            } else if ("close".equals(via)) {
                ++closeCount;
                mOMSessionInfo.setOMShortcutCloseCount(closeCount);
                EventTagger.tagShortcutClosed(timeShown, dismissCount, closeCount);
            }
            mOMSessionInfo.setOmShortcutDismissCount(dismissCount);
        }
    }

    private void closeShortcutBar() {
        dismissShortcutSnackbar("close");
    }


    /**
     * Inflates one instrument card with its header, optional highlight and tiles, adds it to
     * mInstrumentLayout and returns it. A null instrument returns null and adds nothing.
     */
    private View addPaymentInstrument(final LayoutInflater inflater, final PaymentInstrument instrument) {
        if (instrument == null) {
            return null;
        }
        View instrumentView = inflater.inflate(R.layout.om_instrument, mInstrumentLayout, false);
        TextView headerView = instrumentView.findViewById(R.id.header);
        headerView.setText(Utils.getStyledString(getContext(), instrument.header));
        TextView highlightView = instrumentView.findViewById(R.id.highlight);
        if ((instrument.highlight == null) || TextUtils.isEmpty(instrument.highlight.text)) {
            highlightView.setVisibility(View.GONE);
        } else {
            highlightView.setText(instrument.highlight.text);
            // Color.parseColor throws IllegalArgumentException for text it cannot parse. The
            // highlight background is mutated before recoloring so other views using that drawable
            // keep their color.
            if (!TextUtils.isEmpty(instrument.highlight.text_color)) {
                highlightView.setTextColor(Color.parseColor(instrument.highlight.text_color));
            }
            if (!TextUtils.isEmpty(instrument.highlight.bg_color)) {
                final Drawable background = highlightView.getBackground().mutate();
                GradientDrawable backgroundGradient = (GradientDrawable) background;
                backgroundGradient.setColor(Color.parseColor(instrument.highlight.bg_color));
            }
        }
        for (PaymentInstrument.InstrumentTile instrumentTile : instrument.tiles) {
            addInstrumentTile(inflater, instrumentView.findViewById(R.id.container), instrumentTile);
        }
        mInstrumentLayout.addView(instrumentView);
        return instrumentView;
    }

    /**
     * Unknown tile types and "alert" get no strategy, so those tiles are not added. Action and
     * info taps both go to mOnClickListener, which tells them apart by their click tag.
     */
    private void addInstrumentTile(
            final LayoutInflater inflater,
            final ViewGroup tileGroup,
            final PaymentInstrument.InstrumentTile tile) {
        if (tile == null) {
            return;
        }
        final TileStrategy currentTileStrategy = getStrategyForTile(tile);
        if (currentTileStrategy != null) {
            final View tileView = currentTileStrategy.getInflatedView(tile, inflater, tileGroup);
            currentTileStrategy.setOnActionClickListener((ViewGroup) tileView,
                    tile, mOnClickListener);
            currentTileStrategy.setOnInfoClickListener((ViewGroup) tileView,
                    tile, mOnClickListener);
            tileGroup.addView(tileView);
        }
    }

    /**
     * Hides the help section when there are no rows. Otherwise it replaces the rows and tags each
     * with its TextLinkView for mOnClickListener.
     */
    private void prepareHelpTile(
            final LayoutInflater inflater,
            final HelpSection helpSection) {
        if ((helpSection == null) || (helpSection.helpSubSections == null) || (helpSection.helpSubSections.length == 0)) {
            mHelpSection.setVisibility(View.GONE);
        } else {
            mHelpSection.setVisibility(View.VISIBLE);
            LinearLayout subContainer = mHelpSection.findViewById(R.id.sub_container);
            subContainer.removeAllViews();
            for (TextLinkView helpItem : helpSection.helpSubSections) {
                View helpItemView = inflater.inflate(R.layout.pp_help_item, subContainer, false);
                TextView textTV = helpItemView.findViewById(R.id.description_text);
                textTV.setText(helpItem.text);
                helpItemView.setOnClickListener(mOnClickListener);
                helpItemView.setTag(helpItem);
                subContainer.addView(helpItemView);
            }
            // The last row loses its separator, so no line follows the final item.
            final ViewGroup lastGroup = (ViewGroup) subContainer.getChildAt(subContainer.getChildCount() - 1);
            if (lastGroup != null) {
                lastGroup.removeView(lastGroup.findViewById(R.id.separator));
            }
        }
    }

    /**
     * The footer view is inflated once and found by id on later builds, then shown or hidden
     * according to the text.
     */
    private void prepareFooterTile(
            final LayoutInflater inflater,
            final String footerText) {
        View footerView = mScrollChild.findViewById(R.id.footer_text_view);
        if (!TextUtils.isEmpty(footerText)) {
            if (footerView == null) {
                footerView = inflater.inflate(R.layout.footer_text, mScrollChild, false);
                mScrollChild.addView(footerView);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
            Utils.setStyledString((TextView) footerView, footerText);
        } else if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a retry sheet unless the fragment is detached or another sheet is showing, and only
     * while the client refresh count is below 3. Retry reruns callAllApis, and the dialog callback
     * goes back through the activity's back dispatcher.
     */
    @Override
    public void showFailureSheet(String header, String errorMessage) {
        if (!isAdded() || (mBottomSheetDialog != null && mBottomSheetDialog.isShowing())) {
            return;
        }
        if (OlaClient.getRefreshCount() < 3) {
            View view = CommonUtils.getFailureSheetView(getContext(), header, errorMessage, null);
            if (view != null) {
                instantiateBottomSheetIfNeeded(true);
                CommonUtils.presentBottomSheet(mBottomSheetDialog, view, view.findViewById(R.id.cta_btn_green), v -> {
                    EventTagger.tagCDLoadErrorRetryClicked();
                    callAllApis();
                }, (dialogInterface) -> {
                    if (getActivity() != null) {
                        getActivity().getOnBackPressedDispatcher().onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * Refreshes the offer text and picks the recents listeners from the block details. A blocked
     * category sends its taps to recentsClickBlocker. Otherwise P2P and service taps get no
     * listener from here, and quick add-money taps come to onRecentCardClicked.
     */
    @Override
    public void onUserConfigResponse() {
        getDashboardofferText();
        if (isBlocked(mBlocker.getP2pBlockDetails())) {
            mRecentsViewLayout.setP2PClickListener(recentsClickBlocker);
        } else {
            mRecentsViewLayout.setP2PClickListener(null);
        }

        if (isBlocked(mBlocker.getServicePaymentsBlockDetails())) {
            mRecentsViewLayout.setServicePaymentClickListener(recentsClickBlocker);
        } else {
            mRecentsViewLayout.setServicePaymentClickListener(null);
        }
        if (isBlocked(mBlocker.getAddMoneyBlockDetails())) {
            mRecentsViewLayout.setQuickAddMoneyClickListener(recentsClickBlocker);
        } else {
            mRecentsViewLayout.setQuickAddMoneyClickListener(this);
        }
    }

    /**
     * Called once the token is refreshed, and restarts all loading.
     */
    @Override
    public void callApisWithUpdatedToken() {
        callAllApis();
    }

    /**
     * Returns a strategy per tile type, created on first need, cached in a field and reused across
     * tiles and rebuilds. The CTA and icon CTA strategies get mStyledStringViewModel, whose URL
     * data mStyledStringUrlObserver observes.
     */
    private TileStrategy getStrategyForTile(final PaymentInstrument.InstrumentTile instrumentTile) {
        TileStrategy tileStrategy = null;
        if ((instrumentTile != null) && !TextUtils.isEmpty(instrumentTile.type)) {
            switch (instrumentTile.type) {
                case "cta":
                    if (mCtaTileStrategy == null) {
                        mCtaTileStrategy = new CtaTileStrategy(mStyledStringViewModel);
                    }
                    tileStrategy = mCtaTileStrategy;
                    break;
                case "icon_cta":
                    if (mIconCtaTileStrategy == null) {
                        mIconCtaTileStrategy = new IconCtaTileStrategy(mStyledStringViewModel);
                    }
                    tileStrategy = mIconCtaTileStrategy;
                    break;
                case "double_cta":
                    if (mDoubleCtaTileStrategy == null) {
                        mDoubleCtaTileStrategy = new DoubleCtaTileStrategy();
                    }
                    tileStrategy = mDoubleCtaTileStrategy;
                    break;
                case "elevated":
                    if (mElevatedTileStrategy == null) {
                        mElevatedTileStrategy = new ElevatedTileStrategy();
                    }
                    tileStrategy = mElevatedTileStrategy;
                    break;
                case "alert":
                    if (mAlertTileStrategy == null) {
                        mAlertTileStrategy = new AlertTileStrategy();
                    }
                    // no strategy is returned for alert tiles, so they are not shown
                    break;
                case "flat":
                    if (mFlatTileStrategy == null) {
                        mFlatTileStrategy = new FlatTileStrategy();
                    }
                    tileStrategy = mFlatTileStrategy;
                    break;
                case "plain_cta":
                    if (mPlainCtaTileStrategy == null) {
                        mPlainCtaTileStrategy = new PlainCtaTileStrategy();
                    }
                    tileStrategy = mPlainCtaTileStrategy;
                    break;
            }
        }
        return tileStrategy;
    }

    /**
     * Started from unBlocked once the block check allows P2P.
     */
    private void startP2PActivity() {
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_p2p_clicked");
        if (getContext() != null) {
            Intent p2pIntent = new Intent(getContext(), P2PActivity.class);
            p2pIntent.putExtra("type",
                    RechargeTypeEnum.TYPE_P2P);
            // Set KYC flag as true
            p2pIntent.putExtra("kyc_shown", true);
            getContext().startActivity(p2pIntent);
        }
    }


    private void startMobileActivity(RechargeTypeEnum utilityType, String event) {
        OMSessionInfo.getInstance().tagEvent(event);
        if (getContext() != null) {
            Intent postpaidIntent = new Intent(getContext(), CircleUtilityActivity.class);
            postpaidIntent.putExtra("type", utilityType);
            // Set KYC flag as true
            postpaidIntent.putExtra("kyc_shown", true);
            getContext().startActivity(postpaidIntent);
        }
    }

    /**
     * A detail blocks only when its status is "blocked" or "softblocked" and it has an action to
     * open. Example: "softblocked" with an empty action returns false.
     */
    private boolean isBlocked(BlockDetail blockDetail) {
        return (blockDetail != null) &&
                ("blocked".equals(blockDetail.status) ||
                        "softblocked".equals(blockDetail.status))
                && !TextUtils.isEmpty(blockDetail.action);
    }

    /**
     * EventBus calls this on the main thread. The sticky event is removed so the next
     * registerSticky in onStart does not deliver it again.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RecentsFetchEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (mRecentsViewLayout != null) {
            mRecentsViewLayout.refresh(true);
        }
    }

    /**
     * Repeats a payment only for the three supported record types. A new helper replaces any
     * earlier one, so later activity and payment results go to the newest flow.
     */
    @Override
    public void onRecentCardClicked(RecentsRecord recentsRecord) {
        if (isAdded() &&
                ((recentsRecord instanceof PayURecentsRecord) ||
                        (recentsRecord instanceof JuspayRecentsRecord) ||
                        (recentsRecord instanceof UpiRecentsRecord))) {
            mRepeatPaymentHelper = new RepeatPaymentHelper(recentsRecord, mRepeatPaymentInterface);
            mRepeatPaymentHelper.repeatPayment();
        }
    }

    /**
     * Dispatches results by request code. 303 ends a block check. The UPI and saved card codes go
     * to the repeat-payment helper. MID_ACTION_REQUEST_CODE resumes the action stored under
     * CURRENT_ACTION_KEY.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 303:
                mBlocker.onResult(getContext());
                break;
            case UPI_REQUEST_ID:
                if (mRepeatPaymentHelper != null) {
                    mRepeatPaymentHelper.onActivityResult(3, resultCode, data);
                }
                break;
            case REQUEST_JUSPAY_SAVED_CARD_CODE:
                if (mRepeatPaymentHelper != null) {
                    mRepeatPaymentHelper.onActivityResult(2, resultCode, data);
                }
                break;
            case MID_ACTION_REQUEST_CODE:
                NetworkAction allowedAction = (NetworkAction) Utils.getParcelableFromArgument(getArguments(), CURRENT_ACTION_KEY);
                if (allowedAction != null) {
                    Utils.handleUrlWithType(getContext(), null,
                            this, allowedAction.getActionType(),
                            allowedAction.action, allowedAction.getAttr(), -1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards a payment result to the current repeat-payment helper; without a helper the result
     * is dropped.
     */
    public void onJuspayResult(JSONObject responsePayload) {
        if (mRepeatPaymentHelper != null) {
            mRepeatPaymentHelper.onJuspayResult(responsePayload);
        }
    }

    /**
     * Unregisters before the superclass stop, matching the sticky registration in onStart.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Cancels requests tagged with this fragment's LOGTAG and closes the bottom sheet. mView is
     * kept so onCreateView can reuse it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOlaClient.cancelRequestWithTag(new VolleyTag(null, LOGTAG, null));
        Utils.closeDialogs(new ArrayList<>(Collections.singletonList(mBottomSheetDialog)));
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {

    }

    @Override
    public void onAuthenticationFailed() {

    }

    @Override
    public void onAuthenticationSuccess() {

    }

    /**
     * One dialog instance is reused for every sheet. The cancelable setting is applied on each
     * call because the verification sheet is not cancelable, while the failure and info sheets
     * are.
     */
    private void instantiateBottomSheetIfNeeded(boolean cancelable) {
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.OMBottomSheetDialog);
        }
        mBottomSheetDialog.setCanceledOnTouchOutside(cancelable);
        mBottomSheetDialog.setCancelable(cancelable);
    }

    /**
     * Clears the dismiss listener before dismissing, so a listener set when the sheet was
     * presented does not run.
     */
    private void dismissBottomSheet() {
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.setOnDismissListener(null);
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Offers phone verification in a sheet that cannot be cancelled. The verify button logs the
     * balance when it is not negative, disables the other button, shows progress, and starts the
     * call that mUpdateProfileDetailsCallback completes.
     */
    private void showVerificationDialog() {
        View sheetView = CommonUtils.getInterventionSheetView(getContext(),
                new BottomSheetViewBuilder().setHeader(getString(R.string.verify_phone)).
                        setMessage(getString(R.string.verify_phone_message)).
                        setButton(getString(R.string.not_now), false).
                        addButton(getString(R.string.verify), true));
        if (sheetView != null) {
            View greyButton = sheetView.findViewById(R.id.cta_btn_grey);
            instantiateBottomSheetIfNeeded(false);
            CommonUtils.presentBottomSheet(mBottomSheetDialog, sheetView, sheetView.findViewById(R.id.cta_btn_green),
                    v -> {
                        if (mOMSessionInfo.getWalletBalance() >= 0.0) {
                            HashMap<String, String> attrs = new HashMap<String, String>();
                            attrs.put("OlaMoney balance", String.valueOf(mOMSessionInfo.getWalletBalance()));
                            OMSessionInfo.getInstance().tagEvent("OlaMoney Verify Number clicked", attrs);
                        }
                        greyButton.setEnabled(false);
                        ((ProgressButton) v).startProgress();
                        OlaClient.getInstance(getContext()).call(2, null, mUpdateProfileDetailsCallback);
                    }, sheetView.findViewById(R.id.cta_btn_grey),
                    v -> dismissBottomSheet(), null, true);
        }
    }

    /**
     * Reacts only while the dashboard is visible, passing the response to the superclass and then
     * reloading.
     */
    @Override
    public void onApiSuccess(StatusResponse response) {
        if (isVisible()) {
            super.onApiSuccess(response);
            refreshDashboard();
        }
    }

    /**
     * Posted to the view's queue. The refresh runs only after the initial load has built the
     * dashboard, because that load already fetches everything.
     */
    @Override
    public void onPostAuth() {
        mView.post(() -> {
            if (isAdded() && !mCallInitApis) {
                refreshDashboard();
                getAllRecents();
            }
        });
    }

    /**
     * Caches the first non-null offer from the session; once set, it is kept for the life of the
     * fragment.
     */
    private void initializeUserConfig() {
        if (mUserConfigDetail == null) {
            mUserConfigDetail = OMSessionInfo.getInstance().getCashBackOffer();
        }
    }

    /**
     * Shows the offer text when an offer with text exists and the BBPS tile has been built, and
     * hides it otherwise. Before that tile exists the call does nothing.
     */
    public void getDashboardofferText() {
        Log.v("insert", "text is coming");
        initializeUserConfig();
        if (mUserConfigDetail != null && offertv != null && mRelativeLayout != null && mUserConfigDetail.bbpsCombindDashboardOfferText != null) {
            offertv.setVisibility(View.VISIBLE);
            mRelativeLayout.setVisibility(View.VISIBLE);
            String text = mUserConfigDetail.bbpsCombindDashboardOfferText;
            offertv.setText(text);
        } else if (offertv != null && mRelativeLayout != null) {
            offertv.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the services screen, either through the bottom navigation listener with the navigation
     * flag or by replacing the activity's container with BBPSServicesFragment. The replacement
     * goes on the back stack only when a visible dashboard is found under LOGTAG, so back returns
     * to it.
     */
    void goToDashboard() {

        if (isBottomNavFlow && bottomViewListeners != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_navigation_bar", isBottomNavFlow);
            bottomViewListeners.navigateToFragment("BBPS", bundle);
        } else {
            OlaMoneyDashboard navigationFragment = (OlaMoneyDashboard) requireActivity().getSupportFragmentManager().
                    findFragmentByTag(OlaMoneyDashboard.LOGTAG);
            final FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().
                    beginTransaction().replace(R.id.container, new BBPSServicesFragment(), "BBPSServicesFragment");
            if (navigationFragment != null && navigationFragment.isVisible())
                fragmentTransaction.addToBackStack("BBPSServicesFragment");
            fragmentTransaction.commit();
        }
    }

}
