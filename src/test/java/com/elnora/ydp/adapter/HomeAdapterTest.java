/*
 * Tests the home screen's row adapters in two ways: through a full MainActivity fed by the
 * in-process backend, and by binding single adapters directly with JSON parsed by JacksonEngine.
 * Full-screen tests read rows through HomeScreen, then click filters, list-dialog rows and charts
 * and wait for the reloaded figures. Direct tests cover formatting edge cases such as large
 * numbers, missing fields, absent rights and null list items. Private helpers build holders, find
 * dialog rows and the line chart, match children by text and synthesise taps.
 */
package com.elnora.ydp.adapter;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnora.ydp.AppTestSupport;
import com.elnora.ydp.HomeScreen;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.R;
import com.elnora.ydp.home.WheelDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.soldevel.network.entity.ConfigResult;
import com.soldevel.network.entity.PerformanceResult;
import com.soldevel.network.util.JacksonEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import backend.BackendServer;

/**
 * The tall screen qualifier leaves room for rows low on the home screen to be laid out as views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class HomeAdapterTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.logIn();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    @Test
    public void performanceCardShowsTodaysFiguresAndTheEyeMasksThem() throws Exception {
        View card = HomeScreen.row(HomeScreen.start(), HomeScreen.CARD);
        // The three figures are order count, order money and new customers, read in that order by
        // figures().
        assertEquals("5 2706.11 3", figures(card));
        // The eye button toggles masking, so a second click brings the same figures back.
        card.findViewById(R.id.bt_eye).performClick();
        assertEquals("*** *** ***", figures(card));
        card.findViewById(R.id.bt_eye).performClick();
        assertEquals("5 2706.11 3", figures(card));
    }

    @Test
    public void performanceFiguresTakeUnitsOrDashesWithoutTheRight() {
        // With both rights false the customer count shows dashes and the eye button is gone. Large
        // numbers take units: 12345 / 10^4 = 1.2345 shows as "1.23万", and 250000000 / 10^8 shows
        // as "2.5亿".
        PerformanceAdapter adapter = new PerformanceAdapter(RuntimeEnvironment.getApplication());
        adapter.updateAll(Collections.singletonList(JacksonEngine.fromJson("{\"orderCount\":12345,"
                + "\"orderMoney\":250000000,\"customerCount\":7,\"hasRightCode\":false,\"hasCustomerRightCode\":false}",
                PerformanceResult.class)));
        View card = bind(adapter, 0).itemView;
        assertEquals("1.23万 2.5亿 --", figures(card));
        assertEquals(View.GONE, card.findViewById(R.id.bt_eye).getVisibility());
    }

    @Test
    public void aCardBoundWhileFiguresAreHiddenStaysMaskedAndMissingMoneyIsZero() {
        // The JSON has no orderMoney, so money shows 0. After the eye click, a new holder from the
        // same adapter binds masked, so the hidden state outlives the holder that was clicked.
        PerformanceAdapter adapter = new PerformanceAdapter(RuntimeEnvironment.getApplication());
        adapter.updateAll(Collections.singletonList(JacksonEngine.fromJson("{\"orderCount\":5,\"customerCount\":3}",
                PerformanceResult.class)));
        View card = bind(adapter, 0).itemView;
        assertEquals("5 0 3", figures(card));
        card.findViewById(R.id.bt_eye).performClick();
        assertEquals("*** *** ***", figures(bind(adapter, 0).itemView));
    }

    @Test
    public void eachListRowShowsItsOwnGoodsAndAPieSkipsANullCategory() {
        HomeAdapter adapter = new HomeAdapter(RuntimeEnvironment.getApplication());
        adapter.updateAll(JacksonEngine.fromJson("[{\"type\":\"a\",\"reportType\":\"LIST\",\"reportData\":[{\"productName\":\"A\"}]},"
                + "{\"type\":\"b\",\"reportType\":\"LIST\",\"reportData\":[{\"productName\":\"B\"}]},"
                + "{\"type\":\"c\",\"reportType\":\"PIE\",\"reportData\":[null,{\"name\":\"C\",\"amountProportion\":\"100\"}]}]",
                new TypeReference<List<ConfigResult.ModulesBean>>() {
                }));
        View first = bind(adapter, 0).itemView;
        bind(adapter, 1);
        RecyclerView goods = first.findViewById(R.id.rv_goods);
        assertEquals("A", ((ListFormAdapter) goods.getAdapter()).getData().get(0).getProductName());
        // Measuring and laying out the RecyclerView makes it create child views, so the price text
        // can be read.
        goods.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        goods.layout(0, 0, 400, goods.getMeasuredHeight());
        // an amount the server left out shows as 0
        assertEquals("¥0", HomeScreen.texts(goods, R.id.tv_price));

        View pie = bind(adapter, 2).itemView;
        assertEquals("C ¥0", HomeScreen.texts(pie.findViewById(R.id.cateContainer), R.id.tv_cate) + " "
                + HomeScreen.texts(pie.findViewById(R.id.cateContainer), R.id.tv_price));
        // the null keeps its slot, so C's slice takes the second colour as its legend row does
        PieEntry slice = (PieEntry) ((PieChart) pie.findViewById(R.id.pieChart)).getData().getDataSetByIndex(0).getValues().get(1);
        assertEquals("¥0\n&C\n*100%", slice.getLabel());
    }

    @Test
    public void noticesLoopAndOpenTheirPage() throws Exception {
        View row = HomeScreen.row(HomeScreen.start(), HomeScreen.NOTICE);
        ViewPager pager = (ViewPager) ((ViewGroup) row.findViewById(R.id.pv_notice)).getChildAt(0);
        // three notices, shown twice over while looping
        assertEquals(6, pager.getAdapter().getCount());
        withText(pager, "活动:  会员日全场饮料八折").performClick();
        assertEquals("https://web.vendor.example/manage/pages/notice/detail?id=2", HomeScreen.nextWebPage());
    }

    @Test
    public void todosShowTheirCountsAndOpenTheirList() throws Exception {
        ViewGroup todos = HomeScreen.row(HomeScreen.start(), HomeScreen.TODO).findViewById(R.id.rv_todo);
        assertEquals("待审核,待财审,待出库,待发货", HomeScreen.texts(todos, R.id.tv_desc));
        assertEquals("1,3,2,4", HomeScreen.texts(todos, R.id.tv_content));
        todos.getChildAt(2).performClick();
        assertEquals("https://web.vendor.example/manage/pages/order/list?status=pendingStockOut", HomeScreen.nextWebPage());
    }

    @Test
    public void todoCountsAbove99ShowAs99PlusAndNeedTheRight() {
        TodoAdapter adapter = new TodoAdapter(RuntimeEnvironment.getApplication());
        adapter.updateAll(Collections.singletonList(JacksonEngine.fromJson("{\"name\":\"待审核\","
                + "\"link\":\"/pages/order/list\",\"nums\":120,\"hasRightCode\":false}", ConfigResult.ModulesBean.ListBean.class)));
        View todo = bind(adapter, 0).itemView;
        assertEquals("99+", HomeScreen.text(todo, R.id.tv_content));
        todo.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(HomeScreen.nextWebPage());
    }

    @Test
    public void toolsNameTheCustomerAndOpenTheirPage() throws Exception {
        ViewGroup tools = HomeScreen.row(HomeScreen.start(), HomeScreen.TOOLS).findViewById(R.id.rv_function);
        assertEquals("开单,客户管理,商品查询,打印设置", HomeScreen.texts(tools, R.id.tv_desc));
        tools.getChildAt(1).performClick();
        assertEquals("https://web.vendor.example/manage/pages/customer/list", HomeScreen.nextWebPage());
    }

    @Test
    public void reportsDrawTheBackendsFigures() throws Exception {
        MainActivity activity = HomeScreen.start();

        LineChart line = lineChart(activity);
        LineDataSet points = line.getData().getDataSetByIndex(0);
        List<Entry> values = points.getValues();
        assertEquals(7, values.size());
        Entry today = values.get(6);
        assertEquals("¥2,706.11", points.getValueFormatter().getFormattedValue(today.getY(), today));
        assertEquals("-¥12.35万", points.getValueFormatter().getFormattedValue(0, new Entry(0, 0, null, "-123456")));
        assertEquals("¥2.50亿", points.getValueFormatter().getFormattedValue(0, new Entry(0, 0, null, "250000000")));
        assertEquals(new SimpleDateFormat("MM.dd").format(new Date()), line.getXAxis().getValueFormatter().getFormattedValue(6));

        View grid = HomeScreen.row(activity, HomeScreen.GRID);
        assertEquals("销售额,成交客户,客单价,新增客户", HomeScreen.texts(grid.findViewById(R.id.rv_sector), R.id.tv_title));
        // The third figure is sales per customer: 2706.11 / 3 = 902.036…, shown as ¥902.04.
        assertEquals("¥2706.11,3,¥902.04,0", HomeScreen.texts(grid.findViewById(R.id.rv_sector), R.id.tv_content));

        View pie = HomeScreen.row(activity, HomeScreen.PIE);
        ViewGroup legend = pie.findViewById(R.id.cateContainer);
        assertEquals("烘焙,乳品,零食,饮料", HomeScreen.texts(legend, R.id.tv_cate));
        // Each percentage is the category's share of sales: 1077.51 / 2706.11 = 0.39818, shown as
        // 39.82%. The four prices add up to 2706.11.
        assertEquals("39.82%,27.64%,23.38%,9.17%", HomeScreen.texts(legend, R.id.tv_percent));
        assertEquals("¥1077.51,¥747.88,¥632.65,¥248.07", HomeScreen.texts(legend, R.id.tv_price));
        PieChart pieChart = pie.findViewById(R.id.pieChart);
        // a tap just right of the top of the ring, on the first slice
        tap(pieChart, pieChart.getWidth() / 2f + 2, pieChart.getHeight() / 4f);
        assertEquals("¥1077.51\n烘焙\n39.82%", HomeScreen.field(pieChart, "mCenterText").toString());

        View list = HomeScreen.row(activity, HomeScreen.LIST);
        assertEquals("1,2,3,4", HomeScreen.texts(list.findViewById(R.id.rv_goods), R.id.tv_num));
        assertEquals("全麦面包,纯牛奶,坚果礼盒,可口可乐", HomeScreen.texts(list.findViewById(R.id.rv_goods), R.id.tv_title));
        // The "more" control stays hidden with only four goods.
        assertEquals(View.GONE, list.findViewById(R.id.ll_more).getVisibility());
    }

    @Test
    public void datePresetsRequestTheReportAgain() throws Exception {
        MainActivity activity = HomeScreen.start();
        final View grid = HomeScreen.row(activity, HomeScreen.GRID);
        grid.findViewById(R.id.ll_filter_one).performClick();
        ViewGroup choices = dialogRows();
        assertEquals("今日,近7天,近30天,自定义,取消", joinTexts(choices));
        withText(choices, "近30天").performClick();
        AppTestSupport.waitUntil(() -> "近30天".equals(HomeScreen.text(grid, R.id.tv_filter_one)));
        assertEquals("¥2.79万", HomeScreen.text(((ViewGroup) grid.findViewById(R.id.rv_sector)).getChildAt(0), R.id.tv_content));

        final View list = HomeScreen.row(activity, HomeScreen.LIST);
        final RecyclerView goods = list.findViewById(R.id.rv_goods);
        list.findViewById(R.id.ll_filter_one).performClick();
        withText(dialogRows(), "近30天").performClick();
        AppTestSupport.waitUntil(() -> goods.getChildCount() == 5);
        list.findViewById(R.id.ll_more).performClick();
        AppTestSupport.waitUntil(() -> goods.getChildCount() == 9);
        assertEquals(View.GONE, list.findViewById(R.id.ll_more).getVisibility());
    }

    @Test
    public void customRangeComesFromTheWheelDialog() throws Exception {
        MainActivity activity = HomeScreen.start();
        final View pie = HomeScreen.row(activity, HomeScreen.PIE);
        pie.findViewById(R.id.ll_filter_one).performClick();
        withText(dialogRows(), "自定义").performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(wheel instanceof WheelDialog);
        // The month wheel shows this month as people count it, December too.
        NumberPicker month = wheel.findViewById(R.id.month);
        // The wheel's displayed values are indexed from its minimum value, so value minus minValue
        // finds the label for the current month.
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", month.getDisplayedValues()[month.getValue() - month.getMinValue()]);
        wheel.findViewById(R.id.tv_confirm).performClick();
        // Idling one second of clock runs delayed work posted by the confirm before the label is
        // polled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        AppTestSupport.waitUntil(() -> (" " + today + "\n-" + today).equals(HomeScreen.text(pie, R.id.tv_filter_one)));
    }

    @Test
    public void filtersRequestTheReportAgainButALocalLineFilterOnlyReplots() throws Exception {
        MainActivity activity = HomeScreen.start();
        final View grid = HomeScreen.row(activity, HomeScreen.GRID);
        grid.findViewById(R.id.ll_filter_two).performClick();
        withText(dialogRows(), "会员").performClick();
        AppTestSupport.waitUntil(() -> "¥1155.63".equals(HomeScreen.text(((ViewGroup) grid.findViewById(R.id.rv_sector)).getChildAt(0), R.id.tv_content)));

        // what the backend serves from now on no longer matters to the line chart
        BackendServer.getData().withArray("orders").removeAll();
        View line = HomeScreen.row(activity, HomeScreen.LINE);
        LineChart chart = lineChart(activity);
        line.findViewById(R.id.ll_filter_two).performClick();
        ViewGroup choices = dialogRows();
        assertEquals("总营业额,客户,会员,取消", joinTexts(choices));
        withText(choices, "会员").performClick();
        // time for a request, had the choice made one, to come back
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("会员", HomeScreen.text(line, R.id.tv_filter_two));
        assertSame(chart, lineChart(activity));
        List<Entry> values = chart.getData().getDataSetByIndex(0).getValues();
        assertEquals("1155.63", values.get(6).getValueY());
    }

    private static String figures(View card) {
        return HomeScreen.text(card, R.id.tv_order_num) + " " + HomeScreen.text(card, R.id.tv_order_money) + " "
                + HomeScreen.text(card, R.id.tv_new_customer);
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), position);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static LineChart lineChart(MainActivity activity) {
        // The chart is the container's first child; the test compares its identity to tell a
        // replot from a rebuilt chart.
        return (LineChart) ((ViewGroup) HomeScreen.row(activity, HomeScreen.LINE).findViewById(R.id.lineChartContainer)).getChildAt(0);
    }

    /**
     * The rows of the list dialog showing.
     */
    private static ViewGroup dialogRows() {
        // If no dialog has been shown, getLatestDialog returns null and this call throws.
        return ShadowDialog.getLatestDialog().findViewById(R.id.listContainer);
    }

    private static String joinTexts(ViewGroup group) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child is cast to TextView, so any other child type throws ClassCastException.
            texts.append(i == 0 ? "" : ",").append(((TextView) group.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    /**
     * Searches only direct children and returns the first TextView whose text matches exactly. If
     * none matches it throws AssertionError, which fails the test.
     */
    private static View withText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // The down and up events share one point and are 50 ms apart, which the chart takes as a
        // tap on whatever lies there.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
