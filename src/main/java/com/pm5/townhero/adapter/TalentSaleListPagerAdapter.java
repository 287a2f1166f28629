/*
 * Feeds a ViewPager three fixed pages of a sale list: going, done and cancelled. getItem hands out
 * instances from an array built along with the adapter. instantiateItem writes back whatever
 * fragment the superclass returns, so once the FragmentManager reuses or restores a fragment, the
 * array points at the instance actually shown.
 */
package com.pm5.townhero.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pm5.townhero.fragment.TalentSaleListCancelFragment;
import com.pm5.townhero.fragment.TalentSaleListDoneFragment;
import com.pm5.townhero.fragment.TalentSaleListGoingFragment;

public class TalentSaleListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Array order fixes page order: 0 going, 1 done, 2 cancelled. The array is public so callers
     * can reach the live fragments.
     */
    public Fragment[] fragments = {
            new TalentSaleListGoingFragment(),
            new TalentSaleListDoneFragment(),
            new TalentSaleListCancelFragment()
    };

    public TalentSaleListPagerAdapter(FragmentManager fm) {

        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
            case 1:
            case 2:
                return fragments[position];

            default:
                // Only positions 0 to 2 are expected, since getCount returns the array length of
                // 3.
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the FragmentManager already holds instead of
        // calling getItem; storing it keeps the array in step.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {

        return fragments.length;
    }
}
