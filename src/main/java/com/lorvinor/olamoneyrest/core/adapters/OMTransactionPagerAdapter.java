/*
 * Backs a ViewPager2 with three transaction-list tabs. The position picks the filter passed to
 * OMTransactionListFragment.newInstance, and the same position indexes mTabTitles for the label,
 * so the two must stay in the same order. getItemCount comes from the title array, so adding a
 * title without a matching case would make createFragment throw.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.fragments.OMTransactionListFragment;

public class OMTransactionPagerAdapter extends FragmentStateAdapter {

    private final int[] mTabTitles = new int[]{R.string.all, R.string.received, R.string.paid};
    private final Context mContext;
    private final SparseArray<Fragment> fragmentCache = new SparseArray<>();

    /**
     * The activity hosts the page fragments; the separate context is used only to resolve tab
     * titles.
     */
    public OMTransactionPagerAdapter(@NonNull FragmentActivity fragment, Context context) {
        super(fragment);
        mContext = context;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each call makes a new fragment: the pager asks again only after it has removed the
        // earlier one, whose old state must not come back. fragmentCache keeps the latest.
        OMTransactionListFragment fragment;
        switch (position) {
            case 0:
                fragment = OMTransactionListFragment.newInstance("all");
                break;
            case 1:
                fragment = OMTransactionListFragment.newInstance("credit");
                break;
            case 2:
                fragment = OMTransactionListFragment.newInstance("debit");
                break;
            default:
                // Unreachable while getItemCount returns 3.
                throw new IllegalStateException("Unexpected value: " + position);
        }
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return mTabTitles.length;
    }

    /**
     * An out-of-range position gives "Untitled" instead of failing, because the array index
     * exception is a kind of IndexOutOfBoundsException.
     */
    public CharSequence getPageTitle(int position) {
        try {
            return mContext.getString(mTabTitles[position]);
        } catch (IndexOutOfBoundsException exception) {
            return "Untitled";
        }
    }
}
