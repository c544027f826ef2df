/*
 * Serves pager pages from a fixed-size fragment array. Any missing entry is created on demand
 * through FragmentFactory and stored back in the array, so later calls reuse it.
 */
package com.elnora.ydp.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elnora.ydp.AppFragment;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter{

    public interface FragmentFactory{
        AppFragment newFragment(int position);
    }
    private AppFragment[] fragments;
    private FragmentFactory fragmentFactory;

    public MainFragmentPagerAdapter(FragmentManager fm,@NonNull AppFragment[] fragments, FragmentFactory fragmentFactory) {
        super(fm);
        this.fragments = fragments;
        this.fragmentFactory = fragmentFactory;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments != null) {
            // For example, if slot 2 is null, newFragment(2) fills it; with no factory, the null
            // is returned as it is.
            AppFragment fragment = fragments[position];
            if (fragment == null && fragmentFactory != null){
                fragment = fragmentFactory.newFragment(position);
                fragments[position] = fragment;
            }
            return fragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        // The page count is the array length set at construction, empty slots included.
        return fragments.length;
    }

}
