package com.soldevel.pageview.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.soldevel.pageview.adapter.BasePageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a BasePageAdapter in a ViewPager, with a dot indicator at the bottom. It loops: the
 * handler turns the pages every few seconds and after the last raw item the first one follows.
 * A looping adapter that reports several copies of its items lets the user swipe on past both
 * ends too.
 */
public class PageView extends FrameLayout {

    private final ViewPager mViewPager;
    private final LinearLayout mIndicatorContainer;
    private final PageHandler mHandler = new PageHandler(this);
    private final List<ViewPager.PageTransformer> mTransformers = new ArrayList<>();
    private BasePageAdapter mAdapter;
    private int mHideIndicatorCount;

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }
    };

    private final PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getItemCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((RecyclerView.ViewHolder) object).itemView;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RecyclerView.ViewHolder holder = mAdapter.onCreateViewHolder(container, mAdapter.getItemViewType(position));
            mAdapter.onBindViewHolder(holder, position);
            container.addView(holder.itemView);
            return holder;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(((RecyclerView.ViewHolder) object).itemView);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    };

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorContainer = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(6);
        addView(mIndicatorContainer, params);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A touch pauses the turning; when the pages settle it starts again, moved off
                // the ends first so that a swipe can go on.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.stop();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int current = mViewPager.getCurrentItem();
                    if (current == 0 || current == mPagerAdapter.getCount() - 1) {
                        mViewPager.setCurrentItem(getLoopPosition(current), false);
                    }
                    mHandler.sendEmptyMessage(PageHandler.MSG_START);
                }
            }
        });
    }

    /**
     * The number of raw items, 0 without an adapter.
     */
    public int getPageCount() {
        return mAdapter == null ? 0 : mAdapter.getRawData().size();
    }

    public void setAdapter(BasePageAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.setLooping(true);
        adapter.registerAdapterDataObserver(mObserver);
        mViewPager.setAdapter(mPagerAdapter);
        onDataChanged();
    }

    @Override
    public PageHandler getHandler() {
        return mHandler;
    }

    /**
     * Hides the indicator while there are no more pages than count.
     */
    public void hideIndicatorContainer(int count) {
        mHideIndicatorCount = count;
        updateIndicator();
    }

    /**
     * Transformers apply in the order added; adding one twice has no effect.
     */
    public void addPageTransformer(ViewPager.PageTransformer transformer) {
        if (mTransformers.contains(transformer)) {
            return;
        }
        mTransformers.add(transformer);
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                for (ViewPager.PageTransformer pageTransformer : mTransformers) {
                    pageTransformer.transformPage(page, position);
                }
            }
        });
    }

    private void onDataChanged() {
        mPagerAdapter.notifyDataSetChanged();
        mIndicatorContainer.removeAllViews();
        for (int i = 0; i < getPageCount(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = params.rightMargin = dp(3);
            mIndicatorContainer.addView(dot, params);
        }
        // Starts on the middle copy of the first item when the adapter reports several copies.
        mViewPager.setCurrentItem(getLoopPosition(0), false);
        updateIndicator();
        mHandler.sendEmptyMessage(PageHandler.MSG_START);
    }

    /**
     * The same item away from the ends: shifted by whole copies of the raw items into the middle.
     * Without copies the position stays.
     */
    private int getLoopPosition(int position) {
        int size = getPageCount();
        int count = mPagerAdapter.getCount();
        if (size == 0 || count <= size) {
            return position;
        }
        int shift = size * (count / size / 2);
        return position < count / 2 ? position + shift : position - shift;
    }

    /**
     * Turns to the next page; after the last raw item comes the first one.
     */
    void showNextPage() {
        int count = mPagerAdapter.getCount();
        if (count <= 1) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        if (current == count - 1) {
            if (count == getPageCount()) {
                mViewPager.setCurrentItem(0, false);
                return;
            }
            current = getLoopPosition(current);
            mViewPager.setCurrentItem(current, false);
        }
        mViewPager.setCurrentItem(current + 1, true);
    }

    private void updateIndicator() {
        int size = getPageCount();
        mIndicatorContainer.setVisibility(size <= mHideIndicatorCount ? GONE : VISIBLE);
        int selected = size == 0 ? -1 : mViewPager.getCurrentItem() % size;
        for (int i = 0; i < mIndicatorContainer.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == selected ? 0xFF555555 : 0xFFCCCCCC);
            mIndicatorContainer.getChildAt(i).setBackground(drawable);
        }
    }

    /**
     * Without an exact height the view takes the height of its tallest page.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                View child = mViewPager.getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.sendEmptyMessage(PageHandler.MSG_START);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.stop();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
