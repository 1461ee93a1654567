/*
 * Supplies two fragment tabs of offers: position 0 lists nearby offers and every other position
 * lists all offers. Tab titles come from string resources in the same order, and getCount follows
 * the title array's length.
 */
package com.lorvinor.olamoney.adapter;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.fragments.OfferListFragment;
import com.lorvinor.olamoney.utils.OfferUtils;

public class OfferPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private int[] mTabTitles = new int[]{R.string.near_you, R.string.all};

    public OfferPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // This order must match mTabTitles, where index 0 holds the near title.
        if (position == 0) {
            return OfferListFragment.newInstance(OfferUtils.CouponType.NEAR);
        }
        return OfferListFragment.newInstance(OfferUtils.CouponType.ALL);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            return mContext.getString(mTabTitles[position]);
        } catch (IndexOutOfBoundsException | Resources.NotFoundException e) {
            return "Untitled";
        }
    }
}
