/*
 * Drives an in-app rating flow made of fragments: a first option dialog, then a follow-up dialog
 * or screen chosen by which of three button events arrives. Launch data travels in the intent
 * built by getLaunchIntent: whether the never option is offered, and the improvement options that
 * are later passed to the OK screen. Every button event first dismisses the open first dialog.
 * Back on the OK screen and ShowRatingDialogEvent both bring the first dialog back. The activity's
 * own layout serves only as the container that the OK screen is added to.
 */
package com.lorvinor.olamoney.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoney.events.HappyButtonPressedEvent;
import com.lorvinor.olamoney.events.OKButtonPressedEvent;
import com.lorvinor.olamoney.events.SadButtonPressedEvent;
import com.lorvinor.olamoney.events.ShowRatingDialogEvent;
import com.lorvinor.olamoney.fragments.HappyRatingDialogFragment;
import com.lorvinor.olamoney.fragments.OKRatingFragment;
import com.lorvinor.olamoney.fragments.RateOptionDialogFragment;
import com.lorvinor.olamoney.fragments.SadRatingDialogFragment;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.models.ImprovementOption;
import com.lorvinor.olamoneyrest.models.enums.RatingCTAEnum;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class RatingActivity extends BaseOMActivity {
    /**
     * Extra keys shared by getLaunchIntent, which writes them, and onCreate, which reads them.
     */
    public static final String IMPROVEMENT_LIST = "improvement_list";
    public static final String SHOW_NEVER = "show_never";

    private ArrayList<ImprovementOption> mImprovementOptionList;
    private ViewGroup mBaseView;
    private boolean mShowNever;

    /**
     * Building the intent also stores the response's feedback types in SessionInfo, so calling
     * this has an effect even if the intent is never started. setFlags replaces any flags with
     * no-animation before NEW_TASK is added, and NEW_TASK lets a non-activity context start it.
     */
    public static Intent getLaunchIntent(Context context, RatingDetailResponse ratingDetailResponse) {
        Intent intent = new Intent(context, RatingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SessionInfo.getInstance(context).setRatingFeedbackTypes(ratingDetailResponse.ctaFeedbacks);
        RatingCTAEnum[] ratingCTAEnums = ratingDetailResponse.getCtaButtons();
        boolean showNever = false;
        // The OR makes showNever true if any CTA button is NEVER. For example, two buttons of
        // which the second is NEVER give true, and an empty array leaves it false.
        for (RatingCTAEnum ctaEnum : ratingCTAEnums) {
            showNever |= ctaEnum == RatingCTAEnum.NEVER;
        }
        intent.putExtra(SHOW_NEVER, showNever);
        // Without improvement options the extra is left out. onCreate then reads a null list,
        // which is passed to the OK screen as it is.
        if (ratingDetailResponse.improvementOptions != null) {
            intent.putParcelableArrayListExtra(IMPROVEMENT_LIST, new ArrayList<>(Arrays.asList(ratingDetailResponse.improvementOptions)));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every API level except exactly 26. On 26 the orientation stays
        // as the manifest or system sets it.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_rating);
        mBaseView = (ViewGroup) findViewById(R.id.fragment_container);
        // Extras are read before the restore check below, so the fields hold their values whether
        // or not the first dialog is shown.
        if (getIntent() != null) {
            mImprovementOptionList = getIntent().getParcelableArrayListExtra(IMPROVEMENT_LIST);
            mShowNever = getIntent().getBooleanExtra(SHOW_NEVER, false);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment manager already holds whichever dialog or screen was
        // open, so showing the first dialog again would duplicate it.
        if (!fragmentManager.getFragments().isEmpty()) {
            return;
        }
        showInitialDialog();
    }

    @Override
    protected void applyTheme() {
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }

    private void showInitialDialog() {
        // The class simple name is used as the tag because removeInitialDialog finds the dialog by
        // that name.
        RateOptionDialogFragment dialogFragment = RateOptionDialogFragment.newInstance(mShowNever);
        dialogFragment.show(getSupportFragmentManager(), RateOptionDialogFragment.class.getSimpleName());
    }

    private void removeInitialDialog() {
        RateOptionDialogFragment fragment = (RateOptionDialogFragment) getSupportFragmentManager().findFragmentByTag(RateOptionDialogFragment.class.getSimpleName());
        // The dialog is dismissed only if it exists and is showing, so calling this with no first
        // dialog open does nothing.
        if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
            fragment.getDialog().dismiss();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(HappyButtonPressedEvent happyButtonPressedEvent) {
        removeInitialDialog();
        // The rating carried by the event is passed to the follow-up dialog; the sad handler below
        // works the same way.
        DialogFragment dialogFragment = HappyRatingDialogFragment.newInstance(happyButtonPressedEvent.getRating());
        dialogFragment.show(getSupportFragmentManager(), HappyRatingDialogFragment.class.getSimpleName());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OKButtonPressedEvent okButtonPressedEvent) {
        removeInitialDialog();
        // The OK choice is added as a plain fragment in the container rather than shown as a
        // dialog, and its tag is what the Back and Up handlers look for.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, OKRatingFragment.newInstance(okButtonPressedEvent.getRating(), mImprovementOptionList)
                        , OKRatingFragment.class.getSimpleName()).commit();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SadButtonPressedEvent sadButtonPressedEvent) {
        removeInitialDialog();
        DialogFragment dialogFragment = SadRatingDialogFragment.newInstance(sadButtonPressedEvent.getRating());
        dialogFragment.show(getSupportFragmentManager(), SadRatingDialogFragment.class.getSimpleName());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShowRatingDialogEvent event) {
        // Dismissing before showing means a repeated request replaces the first dialog rather than
        // stacking another one on top.
        removeInitialDialog();
        showInitialDialog();
    }

    @Override
    public void onOverrideBackPress() {
        // Back is intercepted only while the OK screen is visible: it is removed and the first
        // dialog returns. Otherwise the base behaviour runs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(OKRatingFragment.class.getSimpleName());
        if (fragment != null && fragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            showInitialDialog();
            return;
        }
        super.onOverrideBackPress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike Back, Up is handed to the OK screen whenever it is found, visible or not.
            // Without it, Up falls through to the base handling.
            Fragment fragment =  getSupportFragmentManager().findFragmentByTag(OKRatingFragment.class.getSimpleName());
            if(fragment != null){
                ((OKRatingFragment)fragment).onHomePressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
