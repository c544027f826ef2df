/*
 * Checks that a PageView turns its pages by itself and wraps around. With three items, each
 * PageHandler.INTERVAL of idle main-looper time moves the ViewPager on one page. The item index,
 * current page modulo 3, runs a, b, c and then starts over.
 */
package com.soldevel.pageview.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldevel.pageview.adapter.BasePageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PageViewTest {

    /**
     * Reports two copies of its items while looping, at least six pages, as the notice pages do.
     */
    static class TextPageAdapter extends BasePageAdapter<String, RecyclerView.ViewHolder> {
        TextPageAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            // While looping, three items give max(6, 6) = 6 pages and two give max(4, 6) = 6. An
            // empty list stays at 0, so the pager gets no pages.
            int number = super.getItemCount();
            return mIsLooping && number > 0 ? Math.max(number * 2, 6) : number;
        }

        @Override
        protected int getLayoutId(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected RecyclerView.ViewHolder getViewHolder(View itemView, int viewType) {
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        protected void convert(RecyclerView.ViewHolder holder, int originalPos, String originalItem, int adjustedPos, String adjustedItem) {
            ((TextView) holder.itemView).setText(adjustedItem);
        }
    }

    @Test
    public void pagesTurnByThemselvesAndLoop() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PageView pageView = new PageView(activity);
        activity.setContentView(pageView);
        TextPageAdapter adapter = new TextPageAdapter(activity);
        pageView.setAdapter(adapter);
        List<String> items = Arrays.asList("a", "b", "c");
        adapter.updateAll(items);
        // getPageCount is expected to give the number of real items, 3, not the 6 the adapter
        // reports while looping.
        assertEquals(3, pageView.getPageCount());

        ViewPager pager = (ViewPager) pageView.getChildAt(0);
        // The start is read from the pager rather than assumed. Page modulo 3 maps both copies of
        // an item to the same letter.
        StringBuilder shown = new StringBuilder(items.get(pager.getCurrentItem() % 3));
        for (int i = 0; i < 7; i++) {
            ShadowLooper.idleMainLooper(PageHandler.INTERVAL, TimeUnit.MILLISECONDS);
            shown.append(items.get(pager.getCurrentItem() % 3));
        }
        assertEquals("abcabcab", shown.toString());
    }
}
