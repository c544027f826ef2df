/*
 * Drives MainActivity's home screen under Robolectric against an in-process backend, which setUp
 * starts and logs into and tearDown stops. Each test edits the backend's JSON through
 * BackendServer.getData() or changes stored MMKVHelper settings such as the domain or login. It
 * then starts the activity through HomeScreen or Robolectric, clicks views, and uses
 * AppTestSupport.waitUntil to wait for asynchronous loads to show. Two private helpers search a
 * pager page for its WebView, so the test can read the last URL it loaded.
 */
package com.elnora.ydp;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnora.ydp.login.LoginActivity;
import com.elnora.ydp.util.AuthHelper;
import com.elnora.ydp.util.Constant;
import com.soldevel.common.adapter.BaseAdapter;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.ConfigResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import backend.BackendServer;

/**
 * The very tall screen qualifier gives the lists room to lay out module rows far down the home
 * screen as real child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MainActivityTest {
    /**
     * The backend is started before logging in, so each test begins with a running server and a
     * stored login.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        AppTestSupport.logIn();
    }

    /**
     * Runs after every test, failed ones included, so no backend is left running into the next
     * test.
     */
    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    /**
     * Checks, in order: the left title shows the store name, the module types keep the config's
     * order, and the four tabs carry their titles. Switching to the second tab hides the action
     * bar and loads the report page into the pager's second child, and switching back shows the
     * bar again.
     */
    @Test
    public void homeShowsTheConfigsModulesAndTabs() throws Exception {
        MainActivity activity = HomeScreen.start();

        assertEquals("示范门店", HomeScreen.text(activity.getWindow().getDecorView(), R.id.tv_left));
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        List<String> types = new ArrayList<>();
        // The adapter's data list is untyped, so each item is cast to ModulesBean before its type
        // is read.
        for (Object module : ((BaseAdapter<?, ?>) rows.getAdapter()).getData()) {
            types.add(((ConfigResult.ModulesBean) module).getType());
        }
        assertEquals(Arrays.asList("card", "notice", "todo", "tools",
                "report_revenue", "report_orders", "report_category", "report_goods"), types);

        BottomNavigationView tabs = activity.findViewById(R.id.navigationView);
        Menu menu = tabs.getMenu();
        assertEquals("工作台,报表,商品,我的", menu.getItem(0).getTitle() + "," + menu.getItem(1).getTitle()
                + "," + menu.getItem(2).getTitle() + "," + menu.getItem(3).getTitle());
        activity.findViewById(R.id.home_forms).performClick();
        // Idling lets work posted by the tab click run before the pager position and the WebView's
        // URL are checked.
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.actionBar).getVisibility());
        assertEquals("https://app.example/manage/pages/report/index", loadedUrl(pager.getChildAt(1)));
        activity.findViewById(R.id.home_worktable).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionBar).getVisibility());
    }

    @Test
    public void pullingTheHomeDownRedrawsWhatChanged() throws Exception {
        MainActivity activity = HomeScreen.start();
        assertEquals("1,3,2,4", HomeScreen.texts(HomeScreen.row(activity, HomeScreen.TODO).findViewById(R.id.rv_todo), R.id.tv_content));
        // The loop breaks at the first completed order, so exactly one order changes however many
        // are completed.
        for (JsonNode order : BackendServer.getData().get("orders")) {
            if ("completed".equals(order.get("status").asText())) {
                ((ObjectNode) order).put("status", "pendingOrderAudit");
                break;
            }
        }
        final SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.refreshLayout);
        HomeScreen.pullDown(refreshLayout);
        // Both conditions are needed: the refresh spinner stopping alone does not prove the new
        // counts were drawn.
        AppTestSupport.waitUntil(() -> !refreshLayout.isRefreshing()
                && "2,3,2,4".equals(HomeScreen.texts(HomeScreen.row(activity, HomeScreen.TODO).findViewById(R.id.rv_todo), R.id.tv_content)));
    }

    @Test
    public void pullingTheHomeDownTakesAChangedModuleConfig() throws Exception {
        // The reference to the first tool of module 5 is taken before start, and the rename is
        // made after the activity has loaded. Only the pull can therefore bring the new name to
        // the screen.
        ObjectNode tool = (ObjectNode) BackendServer.getData().get("config").get("modules").get(5).get("list").get(0);
        MainActivity activity = HomeScreen.start();
        tool.put("name", "快速开单");
        HomeScreen.pullDown((SwipeRefreshLayout) activity.findViewById(R.id.refreshLayout));
        AppTestSupport.waitUntil(() -> "快速开单".equals(HomeScreen.text(((ViewGroup) HomeScreen.row(activity, HomeScreen.TOOLS)
                .findViewById(R.id.rv_function)).getChildAt(0), R.id.tv_desc)));
    }

    @Test
    public void aTodoTypeInAnotherCaseStillRedrawsOnAPull() throws Exception {
        ((ObjectNode) BackendServer.getData().get("config").get("modules").get(4)).put("type", "Todo");
        MainActivity activity = HomeScreen.start();
        for (JsonNode role : BackendServer.getData().get("organization").get("roles")) {
            ArrayNode codes = (ArrayNode) role.get("permissions");
            // Walks backwards so removing an index does not skip the element that shifts into its
            // place. This also removes every duplicate 401 in a role.
            for (int i = codes.size() - 1; i >= 0; i--) {
                if (codes.get(i).asInt() == 401) {
                    codes.remove(i);
                }
            }
        }
        // The first pull fetches the rights, the second loads the todo counts with them.
        SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.refreshLayout);
        HomeScreen.pullDown(refreshLayout);
        // The rights are read back from the stored permission string, so the wait ends once 401 is
        // gone from it.
        AppTestSupport.waitUntil(() -> !MMKVHelper.getString(Constant.KEY_ROLE_PERMISSIONS, null).contains("401"));
        HomeScreen.pullDown(refreshLayout);
        View todo = ((ViewGroup) HomeScreen.row(activity, HomeScreen.TODO).findViewById(R.id.rv_todo)).getChildAt(0);
        // The click is retried inside the wait because the second pull's counts arrive
        // asynchronously. Each attempt idles the looper and passes once the no-permission toast is
        // the latest one.
        AppTestSupport.waitUntil(() -> {
            todo.performClick();
            ShadowLooper.idleMainLooper();
            return activity.getString(R.string.tips_no_permission).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /**
     * Removes the link from the second entry of module 1; opening the second tab must then leave
     * its WebView with no URL loaded.
     */
    @Test
    public void aMenuEntryWithoutLinkLoadsNoPage() throws Exception {
        ((ObjectNode) BackendServer.getData().get("config").get("modules").get(1).get("list").get(1)).remove("link");
        MainActivity activity = HomeScreen.start();
        activity.findViewById(R.id.home_forms).performClick();
        ShadowLooper.idleMainLooper();
        // A null last loaded URL means loadUrl was never called on that WebView.
        assertNull(shadowOf(webView(((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(1))).getLastLoadedUrl());
    }

    /**
     * The emptied menu makes the first load show a placeholder. Restoring the list and clicking
     * the placeholder reloads the screen and hides it.
     */
    @Test
    public void anEmptyMenuLeavesAPlaceholderThatGoesOnceItReloads() throws Exception {
        ObjectNode menu = (ObjectNode) BackendServer.getData().get("config").get("modules").get(1);
        JsonNode items = menu.get("list");
        // putArray swaps in a new empty array; the original items stay in the local and are put
        // back before the reload.
        menu.putArray("list");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The placeholder is expected as the second child of the container that holds
        // main_container.
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.main_container).getParent();
        AppTestSupport.waitUntil(() -> content.getChildAt(1) instanceof TextView);
        TextView placeholder = (TextView) content.getChildAt(1);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        menu.set("list", items);
        placeholder.performClick();
        HomeScreen.waitUntilLoaded(activity);
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    @Test
    public void aRecreatedPageShowsTheHomeOnceItLoads() throws Exception {
        String domain = MMKVHelper.getString(Constant.KEY_DOMAIN, null);
        MMKVHelper.putString(Constant.KEY_DOMAIN, "http://127.0.0.1:1/api/");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.waitUntil(() -> controller.get().getString(R.string.tips_data_error).equals(
                HomeScreen.text(controller.get().getWindow().getDecorView(), R.id.tv_place_holder)));
        // The domain is restored before recreate, so the recreated activity loads from the running
        // backend.
        MMKVHelper.putString(Constant.KEY_DOMAIN, domain);
        // Recreated before the page was ever added, then after it was.
        controller.recreate();
        HomeScreen.waitUntilLoaded(controller.get());
        controller.recreate();
        HomeScreen.waitUntilLoaded(controller.get());
        controller.get().findViewById(R.id.home_forms).performClick();
        assertEquals(View.GONE, controller.get().findViewById(R.id.actionBar).getVisibility());
    }

    @Test
    public void unreachableBackendLeavesAPlaceholderThatReloads() throws Exception {
        MMKVHelper.remove(Constant.KEY_ORGANIZATION_RESULT);
        String domain = MMKVHelper.getString(Constant.KEY_DOMAIN, null);
        MMKVHelper.putString(Constant.KEY_DOMAIN, "http://127.0.0.1:1/api/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView placeholder = activity.findViewById(R.id.tv_place_holder);
        // The failure arrives asynchronously, so the placeholder text is polled rather than read
        // once.
        AppTestSupport.waitUntil(() -> activity.getString(R.string.tips_data_error).equals(placeholder.getText().toString()));
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        MMKVHelper.putString(Constant.KEY_DOMAIN, domain);
        placeholder.performClick();
        HomeScreen.waitUntilLoaded(activity);
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    @Test
    public void expiredLoginLeadsBackToTheLoginScreen() throws Exception {
        LoginResult login = AuthHelper.getLoginResult();
        login.setJwtToken("expired");
        MMKVHelper.putString(Constant.KEY_LOGIN_RESULT, JacksonEngine.toJson(login));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AuthHelper.getLoginResult().isLogin());
    }

    @Test
    public void rightCodesAreAlternativesSplitOnBars() throws Exception {
        JsonNode tools = BackendServer.getData().get("config").get("modules").get(5).get("list");
        ((ObjectNode) tools.get(0)).put("rightCode", "999||301");
        ((ObjectNode) tools.get(1)).put("rightCode", "998||999");
        MainActivity activity = HomeScreen.start();
        ViewGroup toolRows = HomeScreen.row(activity, HomeScreen.TOOLS).findViewById(R.id.rv_function);

        toolRows.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.tips_no_permission), ShadowToast.getTextOfLatestToast());
        // A null next web page means the refused click started nothing.
        assertNull(HomeScreen.nextWebPage());
        toolRows.getChildAt(0).performClick();
        assertEquals("https://web.vendor.example/manage/pages/order/create", HomeScreen.nextWebPage());
    }

    /**
     * Returns null when no WebView sits anywhere under the given view.
     */
    private static String loadedUrl(View view) {
        WebView webView = webView(view);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Depth-first search that returns the first WebView found. A view that is not a ViewGroup
     * fails the loop condition at once and falls through to null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView webView = webView(((ViewGroup) view).getChildAt(i));
            if (webView != null) {
                return webView;
            }
        }
        return null;
    }
}
