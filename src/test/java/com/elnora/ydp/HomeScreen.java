package com.elnora.ydp;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.soldevel.pageview.view.PageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Support for the home screen's tests: starts MainActivity against the stand-in backend (started and
 * logged in by AppTestSupport) and waits until every module row shows its data. Rows are looked up
 * by their position in the config: card, notice, todo, tools, then the LINE, GRID, PIE and LIST
 * reports. Run the tests on a tall screen so that all rows are laid out.
 */
public final class HomeScreen {
    public static final int CARD = 0, NOTICE = 1, TODO = 2, TOOLS = 3, LINE = 4, GRID = 5, PIE = 6, LIST = 7;

    private HomeScreen() {
    }

    public static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntilLoaded(activity);
        return activity;
    }

    public static void waitUntilLoaded(final MainActivity activity) throws Exception {
        AppTestSupport.waitUntil(() -> isLoaded(activity));
    }

    private static boolean isLoaded(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() != 8
                || list.findViewHolderForAdapterPosition(LIST) == null) {
            return false;
        }
        return text(row(activity, CARD), R.id.tv_order_num).length() > 0
                && ((PageView) row(activity, NOTICE).findViewById(R.id.pv_notice)).getPageCount() > 0
                && !"0".equals(text(row(activity, TODO), R.id.tv_content))
                && ((LineChart) ((ViewGroup) row(activity, LINE).findViewById(R.id.lineChartContainer)).getChildAt(0)).getData() != null
                && ((ViewGroup) row(activity, GRID).findViewById(R.id.rv_sector)).getChildCount() > 0
                && ((ViewGroup) row(activity, PIE).findViewById(R.id.cateContainer)).getChildCount() > 0
                && ((ViewGroup) row(activity, LIST).findViewById(R.id.rv_goods)).getChildCount() > 0;
    }

    public static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The texts of a list's rows: for each child, the text of its view with the given id.
     */
    public static String texts(ViewGroup list, int id) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), id));
        }
        return texts.toString();
    }

    /**
     * A field of an object that the test can't reach otherwise, e.g. what a chart was given.
     */
    public static Object field(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * The URL of the next page the app opened in WebActivity, or null.
     */
    public static String nextWebPage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("url");
    }

    /**
     * Pulls the list down as far as starts a refresh: the layout's spinner shows and it calls its
     * listener, as it does when the finger lets go (its own end animation needs drawing, which
     * doesn't happen here).
     */
    public static void pullDown(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(layout, "mListener")).onRefresh();
    }
}
