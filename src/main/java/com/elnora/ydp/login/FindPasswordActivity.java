/*
 * Runs password recovery as two pages of a ViewPager. init gives the pager an adapter whose
 * factory builds the phone-verification fragment for page 0 and the new-password fragment for page
 * 1. Both are built only when the adapter asks for them. setCurrentItem is the public way for
 * other code to move between the two pages. The screen has no presenter.
 */
package com.elnora.ydp.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.soldevel.common.mvp.MvpPresenter;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.AppFragment;
import com.elnora.ydp.R;
import com.elnora.ydp.adapter.MainFragmentPagerAdapter;

/**
 * 找回密码页面: verify the phone on page 0, set the new password on page 1.
 */
public class FindPasswordActivity extends AppActivity {

    private static final int INDEX_VERIFY_PHONE = 0;
    private static final int INDEX_SETUP_PASSWORD = 1;
    private static final int FRAGMENT_SIZE = 2;

    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    private AppFragment[] mAppFragments;

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        // With a null presenter, AppActivity skips the attach and the detach.
        return null;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // There is one slot per page. The array is passed to the adapter together with the factory
        // below.
        mAppFragments = new AppFragment[FRAGMENT_SIZE];
        mViewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), mAppFragments, new MainFragmentPagerAdapter.FragmentFactory() {
            @Override
            public AppFragment newFragment(int pos) {
                AppFragment appFragment = null;
                switch (pos) {
                    case INDEX_VERIFY_PHONE:
                        appFragment = VerifyPhoneFragment.newInstance();
                        break;
                    case INDEX_SETUP_PASSWORD:
                        appFragment = SetupPasswordFragment.newInstance();
                        break;
                }
                return appFragment;
            }
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_password;
    }

    //切换当前页面
    public void setCurrentItem(int pos) {
        // The null check covers calls made before the views are bound.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pos);
        }
    }
}
