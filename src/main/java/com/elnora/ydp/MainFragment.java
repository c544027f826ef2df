/*
 * Hosts the main screen: a ViewPager with one page per configured menu entry, driven by a bottom
 * navigation bar. init reads the menu list from the host MainActivity, and only if that list
 * exists does it label the bottom menu (initView) and then build the pager (initFragment). That
 * order matters because newFragment reads page titles back from the menu. Page 0 is a HomeFragment
 * and pages 1 to 3 are web pages whose addresses come from the menu links. A refresh flag set in
 * onResume makes page selections reload pages until every page reports done, and the refresh
 * methods forward requests to the home page.
 */
package com.elnora.ydp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;

import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.ConfigResult;
import com.elnora.ydp.adapter.MainFragmentPagerAdapter;
import com.elnora.ydp.home.HomeFragment;
import com.elnora.ydp.web.YdpWebFragment;
import com.elnora.ydp.web.interaction.HybridPlugin;

import java.util.List;

public class MainFragment extends AppFragment implements ViewPager.OnPageChangeListener, BottomNavigationView
        .OnNavigationItemSelectedListener, MainFragmentPagerAdapter.FragmentFactory {

    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @BindView(R.id.navigationView)
    BottomNavigationView mBottomNavigationView;

    private MainActivity mActivity;

    private static final String TAG = "MainFragment";

    /**
     * Static, so every instance reports to the listener passed to the most recent newInstance
     * call, and that listener outlives the fragment.
     */
    private static OnNavigationItemSelectedListener mOnNavigationItemSelectedListener;

    /**
     * Has one slot per menu entry. It stays null when init finds no menu data, which the refresh
     * methods check for.
     */
    private AppFragment[] mAppFragments;
    private MainFragmentPagerAdapter mPagerAdapter;
    private List<ConfigResult.ModulesBean.ListBean> menuData;
    private int menuId;
    /**
     * Index of the last selected page, set in onPageSelected.
     */
    private int mCurPos;
    /**
     * Set in onResume after a return from the account assistant. It is cleared in onPageSelected
     * once all pages report their flag.
     */
    private boolean isRefresh;

    public static MainFragment newInstance(OnNavigationItemSelectedListener
                                                   onNavigationItemSelectedListener) {
        mOnNavigationItemSelectedListener = onNavigationItemSelectedListener;
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null when the host is any other activity, and init then builds nothing.
        if (context instanceof MainActivity) {
            mActivity = (MainActivity) context;
        }
    }

    @Override
    protected void init() {
        if (mActivity != null) {
            ConfigResult.ModulesBean menuModule = mActivity.getMenuModule();
            if (menuModule != null) {
                menuData = menuModule.getList();
            }
        }
        // Without menu data, neither the menu titles nor the pager are set up, so mAppFragments
        // remains null.
        if (menuData != null) {
            initView();
            initFragment();
        }
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static HybridPlugin flag is consumed here: resetting it to false means one return
        // triggers only one refresh pass.
        if (HybridPlugin.isFromAccountAssistant) {
            CommonLogger.d(TAG, "onResume: getOrganization");
            HybridPlugin.isFromAccountAssistant = false;
            isRefresh = true;
        }
    }

    private void initFragment() {
        int size = menuData.size();
        // The array is created empty and handed to the adapter along with this object as the
        // fragment factory.
        mAppFragments = new AppFragment[size];

        mPagerAdapter = new MainFragmentPagerAdapter
                (getChildFragmentManager(), mAppFragments, this);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit equal to the page count keeps every page alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount()); // 缓存所有的Fragment
    }

    private void initView() {
        mViewPager.addOnPageChangeListener(this);
        //设置底部菜单栏布局
        menuId = R.menu.menu_store;
        // The menu entries come from the fixed menu_store resource; only their titles come from
        // menuData.
        mBottomNavigationView.inflateMenu(menuId);

        //设置底部tabTv栏文字
        Menu menu = mBottomNavigationView.getMenu();

        int size = menuData.size();
        // Precondition: menuData must not have more entries than menu_store has items, because
        // getItem(i) is called for each entry.
        for (int i = 0; i < size; i++) {
            ConfigResult.ModulesBean.ListBean bean = menuData.get(i);
            String name = bean.getName();
            MenuItem item = menu.getItem(i);
            item.setTitle(name);
        }
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);

        // Reports the first entry as selected at start, so menuData must not be empty here.
        if (mOnNavigationItemSelectedListener != null) {
            mOnNavigationItemSelectedListener.onNavigationItemSelected(menuData.get(0).getName(),
                    0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * While isRefresh is set, refresh ends and every flag is reset once every page has set its
     * flag, that is once each page has reloaded. lazyLoad then gets the value after that reset.
     */
    @Override
    public void onPageSelected(int i) {
        CommonLogger.d(TAG, "onPageSelected: i=" + i);
        mCurPos = i;
        AppFragment fragment = mAppFragments[mCurPos];
        if (isRefresh){
            boolean isFlag = false;
            // Example with three pages: flags true, true, false give isFlag false, so refresh
            // continues. Flags true, true, true give isFlag true, which ends refresh and clears
            // all flags before the lazyLoad call below.
            for (int j = 0; j < mAppFragments.length; j++) {
                AppFragment appFragment = mAppFragments[j];
                boolean flag = appFragment.getFlag();
                if (j == 0) {
                    isFlag = flag;
                } else {
                    isFlag = (isFlag && flag);
                }
            }
            if (isFlag) {
                isRefresh = false;
                for (AppFragment appFragment : mAppFragments) {
                    appFragment.setFlag(false);
                }
            }
        }
        // Receives true while a refresh pass is under way, and false on the selection that
        // completes it.
        fragment.lazyLoad(isRefresh);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    @SuppressWarnings("all")
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Stays -1 for unknown item ids; the listener is still told, with index -1.
        int index = -1;
        switch (menuItem.getItemId()) {
            case R.id.home_worktable://workbench
                CommonLogger.d(TAG, "onNavigationItemSelected: index = 0");
                menuItem.setChecked(true);
                index = 0;
                // setCurrentItem fires onPageSelected when the page actually changes, which runs
                // lazyLoad for that page.
                mViewPager.setCurrentItem(index);
                break;
            case R.id.home_mine://my
                CommonLogger.d(TAG, "onNavigationItemSelected: index = 3");
                menuItem.setChecked(true);
                index = 3;
                mViewPager.setCurrentItem(index);
                break;
            case R.id.home_forms://report
                CommonLogger.d(TAG, "onNavigationItemSelected: index = 1");
                menuItem.setChecked(true);
                index = 1;
                mViewPager.setCurrentItem(index);
                break;
            // Enquiry and forms both map to page 1.
            case R.id.home_enquiry://enquiry
                CommonLogger.d(TAG, "onNavigationItemSelected: index = 1");
                menuItem.setChecked(true);
                index = 1;
                mViewPager.setCurrentItem(index);
                break;
            case R.id.home_goods:
                CommonLogger.d(TAG, "onNavigationItemSelected: index = 2");
                menuItem.setChecked(true);
                index = 2;
                mViewPager.setCurrentItem(index);
                break;
            default:
                break;
        }
        if (mOnNavigationItemSelectedListener != null) {//更新顶部tabTv栏标题
            // getTitle returns a CharSequence; the cast expects the String titles set in initView.
            String title = (String) menuItem.getTitle();
            mOnNavigationItemSelectedListener.onNavigationItemSelected(title, index);
        }
        // Returning true lets the bottom bar show the item as selected; false leaves the selection
        // unchanged.
        return index != -1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AppFragment newFragment(int position) {
        CommonLogger.e(TAG, "newFragment: pos=" + position);
        // The title is read from the bottom menu, so initView must have set the titles before the
        // adapter asks for pages.
        Menu menu = mBottomNavigationView.getMenu();
        MenuItem item = menu.getItem(position);
        String title = (String) item.getTitle();
        AppFragment fragment = null;
        // Only positions 0 to 3 are handled.
        switch (position) {
            case 0:
                fragment =  HomeFragment.newInstance(position, title);
                break;
            case 1:
                String link1 = null;
                ConfigResult.ModulesBean.ListBean listBean1 = menuData.get(position);
                if (listBean1 != null) {
                    link1 = listBean1.getLink();
                }
                // An empty link shows a toast, and the web page is still created with the
                // unchanged null or empty link.
                if (TextUtils.isEmpty(link1)) {
                    ToastUtil.toast("link为null");
                } else {
                    // Drops the trailing "/api/" from the base address, then appends "/manage" and
                    // the link. For example, a link "/a" yields the base host followed by
                    // "/manage/a".
                    link1 = "https://app.example/api/".substring(0, "https://app.example/api/".length()
                            - "/api/".length()) + "/manage" + link1;
                }
                fragment =    YdpWebFragment.newInstance(position, title, link1);
                break;
            case 2:
                String link2 = null;
                ConfigResult.ModulesBean.ListBean listBean2 = menuData.get(position);
                if (listBean2 != null) {
                    link2 = listBean2.getLink();
                }
                if (TextUtils.isEmpty(link2)) {
                    ToastUtil.toast("link为null");
                } else {
                    // Builds the address the same way as for page 1.
                    link2 = "https://app.example/api/".substring(0, "https://app.example/api/".length()
                            - "/api/".length()) + "/manage" + link2;
                }
                fragment =    YdpWebFragment.newInstance(position, title, link2);
                break;
            case 3:
                String link3 = null;
                ConfigResult.ModulesBean.ListBean listBean = menuData.get(position);
                if (listBean != null) {
                    link3 = listBean.getLink();
                }
                if (TextUtils.isEmpty(link3)) {
                    ToastUtil.toast("link为null");
                } else {
                    // Builds the address the same way as for page 1.
                    link3 = "https://app.example/api/".substring(0, "https://app.example/api/".length()
                            - "/api/".length()) + "/manage" + link3;
                }
                fragment =    YdpWebFragment.newInstance(position, title, link3);
                break;
        }
        return fragment;
    }

    /**
     * Forwards to the first page only when it is a HomeFragment. Before the pager is built the
     * array is null, and the call does nothing.
     */
    public void refreshPerformance(String typeName, boolean isForceUpdate) {
        if (mAppFragments != null && mAppFragments.length > 0) {
            AppFragment fragment = mAppFragments[0];
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshPerformance(typeName, isForceUpdate);
            }
        }
    }

    public void refreshNoticeList(String typeName, boolean isForceUpdate) {
        if (mAppFragments != null && mAppFragments.length > 0) {
            AppFragment fragment = mAppFragments[0];
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshNoticeList(typeName, isForceUpdate);
            }
        }
    }

    public void refreshTodoList(String typeName, boolean isForceUpdate) {
        if (mAppFragments != null && mAppFragments.length > 0) {
            AppFragment fragment = mAppFragments[0];
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshTodoList(typeName, isForceUpdate);
            }
        }
    }

    public void refreshToolsList(String typeName, boolean isForceUpdate) {
        if (mAppFragments != null && mAppFragments.length > 0) {
            AppFragment fragment = mAppFragments[0];
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshToolsList(typeName, isForceUpdate);
            }
        }
    }

    /**
     * The report refresh methods take a date type instead of a type name, but they guard and
     * forward the same way.
     */
    public void refreshLineReport(String dateType, boolean isForceUpdate) {
        if (mAppFragments != null && mAppFragments.length > 0) {
            AppFragment fragment = mAppFragments[0];
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshLineReport(dateType, isForceUpdate);
            }
        }
    }

    public void refreshGridReport(String dateType, boolean isForceUpdate) {
        if (mAppFragments != null && mAppFragments.length > 0) {
            AppFragment fragment = mAppFragments[0];
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshGridReport(dateType, isForceUpdate);
            }
        }
    }

    public void refreshPieReport(String dateType, boolean isForceUpdate) {
        if (mAppFragments != null && mAppFragments.length > 0) {
            AppFragment fragment = mAppFragments[0];
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshPieReport(dateType, isForceUpdate);
            }
        }
    }

    public void refreshListReport(String dateType, boolean isForceUpdate) {
        if (mAppFragments != null && mAppFragments.length > 0) {
            AppFragment fragment = mAppFragments[0];
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshListReport(dateType, isForceUpdate);
            }
        }
    }

    /**
     * 导航栏监听
     */
    public interface OnNavigationItemSelectedListener {
        /**
         * Called with the page title and its index, or -1 when the item id is unknown.
         */
        void onNavigationItemSelected(String title, int index);
    }


}
