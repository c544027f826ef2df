/*
 * Shows a full-screen, three-page introduction before login. init builds the pages once into
 * mGuideItems, then a pager adapter hands those same views to the ViewPager and a circle indicator
 * follows the position. Each page is inflated from one layout and gets a background and a
 * foreground image from a GuideItemVo. The third page also gets an enter button when that drawable
 * exists, and tapping it opens login and closes this screen.
 */
package com.elnora.ydp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;

import com.soldevel.common.mvp.MvpPresenter;
import com.elnora.ydp.login.LoginActivity;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

/**
 * 启动引导页
 */
public class GuideActivity extends AppActivity {


    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    @BindView(R.id.mCircleIndicator)
    CircleIndicator mCircleIndicator;

    /**
     * Holds the three prebuilt page views, filled by initViewGuideItem and read by the adapter. It
     * must be filled before the adapter is attached, because getCount reads its size.
     */
    private ArrayList<View> mGuideItems;

    /**
     * @param context 跳转至引导页
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, GuideActivity.class);
        context.startActivity(starter);
    }

    /**
     * Window features have to be requested before any content is added, so the no-title request
     * and the full-screen flag are set ahead of super.onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除信号栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isUseImmersion() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.app_color_login_error);
    }

    @Override
    public boolean isShowActionBar() {
        return false;
    }

    @Override
    public boolean isShowBottomLine() {
        return false;
    }

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // topBar comes from the base activity; hiding it keeps the guide full-screen.
        setVisibility(topBar, View.INVISIBLE);

        initViewGuideItem();

        mViewPager.setAdapter(new GuidePageAdapter());
        // The indicator is bound after the adapter is set so that it can read how many pages there
        // are.
        mCircleIndicator.setViewPager(mViewPager);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }


    /**
     * 初始化引导页item
     */
    private void initViewGuideItem() {
        View guideItem1 = getGuideItemNew(new GuideItemVo(R.drawable.bg_guide1, R.drawable
                .ic_guide1, null), 1);
        View guideItem2 = getGuideItemNew(new GuideItemVo(R.drawable.bg_guide2, R.drawable
                .ic_guide2, null), 2);
        View guideItem3 = getGuideItemNew(new GuideItemVo(R.drawable.bg_guide3, R.drawable
                .ic_guide3, null), 3);
        // Only the last page reacts to taps. Finishing after starting login keeps the back button
        // from returning to the guide.
        guideItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.start(GuideActivity.this,false);
                finish();
            }
        });

        // Insertion order is the page order shown by the pager.
        mGuideItems = new ArrayList<>();
        mGuideItems.add(guideItem1);
        mGuideItems.add(guideItem2);
        mGuideItems.add(guideItem3);
    }

    /**
     * index is 1-based and only the value 3 changes anything. For example, index 3 with an
     * ic_enter drawable present shows btImage with that icon.
     */
    View getGuideItemNew(GuideItemVo guideItemVo, int index) {
        View guideItem = getLayoutInflater().inflate(R.layout.item_guide, null);
        ImageView ivImage = guideItem.findViewById(R.id.ivImage);
        ImageView bgImage = guideItem.findViewById(R.id.bgImage);

        if (index == 3) {
            // getIdentifier returns 0 when no drawable of that name exists, so the button then
            // keeps its layout visibility.
            int enterIcon = getResources().getIdentifier("ic_enter", "drawable", getPackageName());
            if (enterIcon > 0) {
                ImageView btImage = guideItem.findViewById(R.id.btImage);
                btImage.setVisibility(View.VISIBLE);
                btImage.setImageResource(enterIcon);
            }
        }
        ivImage.setImageResource(guideItemVo.getImageRes());
        bgImage.setImageResource(guideItemVo.getBgImageRes());
        return guideItem;
    }

    class GuidePageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view frees it from the container so instantiateItem can add it again
            // later; a view that still has a parent cannot be added a second time.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mGuideItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //返回数据的显示
            View view = mGuideItems.get(position);
            container.addView(view);
            return view;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The view itself is the page key, so a page matches only its own view.
            return view.equals(object);
        }

    }

    /**
     * Holds the two image resources and an optional click listener for one page. As an inner
     * class, each instance is tied to an enclosing activity.
     */
    public class GuideItemVo {
        int imageRes;
        int bgImageRes;
        View.OnClickListener onClickBeginListener;

        /**
         * Takes the background before the foreground image, the reverse of the field order.
         */
        public GuideItemVo(int bgImageRes, int imageRes, View.OnClickListener onClickBeginListener) {
            this.bgImageRes = bgImageRes;
            this.imageRes = imageRes;
            this.onClickBeginListener = onClickBeginListener;
        }

        public int getBgImageRes() {
            return bgImageRes;
        }

        public void setBgImageRes(int bgImageRes) {
            this.bgImageRes = bgImageRes;
        }

        public int getImageRes() {
            return imageRes;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public View.OnClickListener getOnClickBeginListener() {
            return onClickBeginListener;
        }

        public void setOnClickBeginListener(View.OnClickListener onClickBeginListener) {
            this.onClickBeginListener = onClickBeginListener;
        }
    }

}
