/*
 * Supplies four purchase-list fragments to a ViewPager, one per tab in array order. It tracks
 * which fragment instance is attached at each position.
 */
package com.pm5.townhero.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pm5.townhero.fragment.TalentBuyListCancelFragment;
import com.pm5.townhero.fragment.TalentBuyListDoneFragment;
import com.pm5.townhero.fragment.TalentBuyListGoingFragment;
import com.pm5.townhero.fragment.TalentBuyListReadyFragment;

public class TalentBuyPagerAdapter extends FragmentPagerAdapter {

    /**
     * Created with the adapter. instantiateItem overwrites these entries with the fragments the
     * FragmentManager actually attaches, so code reading this public array sees the live tabs.
     */
    public Fragment[] fragments = {
            new TalentBuyListGoingFragment(),
            new TalentBuyListReadyFragment(),
            new TalentBuyListDoneFragment(),
            new TalentBuyListCancelFragment(),
    };

    public TalentBuyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 return the array entry at that index; any other position returns null.
        switch (position) {
            case 0:
                return fragments[position];
            case 1:
                return fragments[position];
            case 2:
                return fragments[position];
            case 3:
                return fragments[position];
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment the FragmentManager already holds, for example
        // one restored after recreation, and calls getItem only when none exists. The array is
        // therefore updated to whichever instance came back.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
