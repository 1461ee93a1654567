/*
 * Supplies new intro fragments to a state-saving view pager, one for each position the pager asks
 * for.
 */
package com.lorvinor.olamoney.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvinor.olamoney.fragments.IntroFirstScreen;
import com.lorvinor.olamoney.fragments.IntroSecondScreen;
import com.lorvinor.olamoney.fragments.IntroThirdScreen;

/**
 * Pager adapter for the introduction screens.
 */

public class IntroductionFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this, so the pager requests positions 0 and 1.
     */
    private static final int SCREEN_NUM = 2;

    public IntroductionFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives IntroSecondScreen and 1 gives IntroThirdScreen; any other position
        // gives IntroFirstScreen.
        switch (position) {
            case 0:
                return new IntroSecondScreen();
            case 1:
                return new IntroThirdScreen();
            default:
                return new IntroFirstScreen();
        }
    }

    @Override
    public int getCount() {
        return SCREEN_NUM;
    }
}
