/*
 * Checks the disk cache that the X5 web view's client uses for static resources, served from a
 * local MockWebServer. startWithCache boots MainActivity and waits until the shared
 * WebViewCacheInterceptorInst points at gameCache under the app's external files dir. script
 * queues one JavaScript reply and returns its url, so each expected network fetch needs another
 * script call. The MainActivity and MainActivity11 tests trigger their idle-time clean-up and
 * count server requests to see whether the cached entry survived.
 */
package com.eltator.jubaofang;

import static com.eltator.jubaofang.TestHost.*;
import static org.junit.Assert.*;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltator.jubaofang.ui.MainActivity;
import com.u2020.sdk.x5.WebViewCacheConfig;
import com.u2020.sdk.x5.cache.WebViewCacheInterceptorInst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingWebView.class)
public class WebCacheTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Captured before any test lowers the static CACHE_SIZE, so tearDown can restore it for later
     * tests.
     */
    private final long cacheSize = WebViewCacheConfig.CACHE_SIZE;

    @After
    public void tearDown() throws Exception {
        WebViewCacheConfig.CACHE_SIZE = cacheSize;
        server.shutdown();
    }

    /** Starts MainActivity and waits until its X5 init has set up the cache in "gameCache". */
    private MainActivity startWithCache() throws Exception {
        MainActivity activity = startMain().get();
        waitFor(() -> new File(app().getExternalFilesDir(null), "gameCache")
                .equals(WebViewCacheInterceptorInst.getInstance().getCachePath()));
        return activity;
    }

    private String script() {
        // The reply is marked no-store, yet the tests expect it cached, so the interceptor ignores
        // this HTTP header.
        server.enqueue(new MockResponse().setBody("var page = 1;").setHeader("Cache-Control", "no-store"));
        return server.url("/wap/js/app.js?v=2").toString();
    }

    private static String read(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void theX5ClientFetchesAStaticResourceOnceThenAnswersItFromDisk() throws Exception {
        WebView view = view(startWithCache());
        String url = script();
        // The first call fetches from the server and labels the script application/javascript. The
        // second must be served from disk, leaving the request count at 1.
        WebResourceResponse first = shadow(view).getWebViewClient().shouldInterceptRequest(view, url);
        assertEquals("application/javascript", first.getMimeType());
        assertEquals("var page = 1;", read(first));
        WebResourceResponse second = shadow(view).getWebViewClient().shouldInterceptRequest(view, url);
        assertEquals("var page = 1;", read(second));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void answersCarryTypeStatusAndHeadersAndPagesOtherSchemesAndFailuresAreLeftToTheWebView() throws Exception {
        startWithCache();
        WebViewCacheInterceptorInst cache = WebViewCacheInterceptorInst.getInstance();
        assertNull(cache.interceptRequest(server.url("/wap/index.html").toString()));
        server.enqueue(new MockResponse().setBody("a{}").setHeader("X-Served", "yes"));
        WebResourceResponse style = cache.interceptRequest(server.url("/wap/app.css").toString());
        assertEquals("text/css", style.getMimeType());
        assertEquals(200, style.getStatusCode());
        assertEquals("yes", style.getResponseHeaders().get("X-Served"));
        assertNull(cache.interceptRequest("file:///android_asset/static/app.js"));
        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 is not cached or returned, so the web view loads it itself.
        assertNull(cache.interceptRequest(server.url("/wap/missing.png").toString()));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void mainActivitysFirstIdleClearsTheCachePast80PercentOfItsSize() throws Exception {
        MainActivity activity = startWithCache();
        WebViewCacheInterceptorInst cache = WebViewCacheInterceptorInst.getInstance();
        String url = script();
        read(cache.interceptRequest(url));
        // At the default size the stored entry survives the idle clean-up, so no second request is
        // made.
        new MainActivity.IdleCacheHandler(activity).queueIdle();
        read(cache.interceptRequest(url));
        assertEquals(1, server.getRequestCount());

        // A 100-byte limit puts the stored entry past 80 percent of the size, so the idle handler
        // must clear it and a new reply is queued.
        WebViewCacheConfig.CACHE_SIZE = 100;
        new MainActivity.IdleCacheHandler(activity).queueIdle();
        script();
        read(cache.interceptRequest(url));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void mainActivity11sFirstIdleClearsTheCachePast800MB() throws Exception {
        startWithCache();
        WebViewCacheInterceptorInst cache = WebViewCacheInterceptorInst.getInstance();
        String url = script();
        read(cache.interceptRequest(url));
        try (RandomAccessFile padding = new RandomAccessFile(new File(cache.getCachePath(), "padding"), "rw")) {
            // 801 × 1024 × 1024 = 839,909,376 bytes, just past the 800 MB limit.
            padding.setLength(801L * 1024 * 1024);
        }
        // Opening MainActivity11 from the notification's tap runs its first idle moment, which
        // must clear the cache, so the script is fetched again.
        startMain11(notificationIntent(false));
        script();
        read(cache.interceptRequest(url));
        assertEquals(2, server.getRequestCount());
    }
}
