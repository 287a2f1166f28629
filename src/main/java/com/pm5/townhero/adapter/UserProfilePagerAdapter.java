/*
 * Feeds a ViewPager two fixed profile pages, requests at position 0 and reviews at position 1.
 * getItem returns instances from an array created with the adapter. FragmentPagerAdapter calls
 * getItem only for a position whose fragment the FragmentManager does not already hold.
 */
package com.pm5.townhero.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pm5.townhero.fragment.UserProfileRequestFragment;
import com.pm5.townhero.fragment.UserProfileReviewFragment;

public class UserProfilePagerAdapter extends FragmentPagerAdapter {

    public Fragment[] fragments = {new UserProfileRequestFragment(), new UserProfileReviewFragment()};

    public UserProfilePagerAdapter(FragmentManager fm) {

        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
            case 1:
                return fragments[position];

            default:
                // Positions other than 0 and 1 return null; getCount keeps the pager to two pages.
                return null;
        }
    }

    @Override
    public int getCount() {

        return fragments.length;
    }
}
