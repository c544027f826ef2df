/*
 * Tests the "irStorage" bridge, StoragePlugin, on one WebActivity whose web view moves between
 * URLs. The first page that stores data owns it. While a page from another origin is loaded, reads
 * return null and clear() fails, each with a toast. Another page from the owning origin can use
 * the data again.
 */
package com.elnora.ydp.web.interaction;

import com.elnora.ydp.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elnora.ydp.web.WebTestSupport.bridge;
import static com.elnora.ydp.web.WebTestSupport.lastToast;
import static com.elnora.ydp.web.WebTestSupport.open;
import static com.elnora.ydp.web.WebTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoragePluginTest {

    @Test
    public void theFirstPageToStoreOwnsTheDataAndOtherOriginsAreRefused() {
        WebActivity activity = open(WebActivity.class, "https://shop.example/cart.html");
        StoragePlugin storage = (StoragePlugin) bridge(activity, "irStorage");

        // This first store on shop.example makes that origin the data's owner.
        assertTrue(storage.setItem("cart", "{\"count\":2}"));
        assertEquals("{\"count\":2}", storage.getItem("cart"));
        assertFalse(storage.setItem("", "x"));
        assertEquals("key不能为空", lastToast());

        // Loading straight into the system web view changes the URL the plugin checks, and no page
        // is needed.
        webView(activity).loadUrl("https://other.example/steal.html");
        assertNull(storage.getItem("cart"));
        assertEquals("当前页面无权访问该数据", lastToast());
        assertFalse(storage.clear());

        // Any page from the owning origin is allowed, not only the page that stored the data.
        webView(activity).loadUrl("https://shop.example/other.html");
        assertTrue(storage.removeItem("cart"));
        assertNull(storage.getItem("cart"));
    }
}
