/*
 * Supplies a fixed carousel of five pages, each a new GraphicsFragment made for its position.
 * FragmentStatePagerAdapter saves and destroys pages that leave view, so getItem may be asked
 * again for the same position.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvinor.olamoneyrest.core.fragments.GraphicsFragment;

public class CarouselFragmentAdapter extends FragmentStatePagerAdapter {

    private final static int PAGE_COUNT = 5;

    public CarouselFragmentAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return GraphicsFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }


}
