/*
 * Exercises MainActivity under Robolectric, using the TestHost helpers for start-up, looper timing
 * and recorded web view traffic. Each test boots the launcher activity with startMain, which
 * resets X5Init, waits until the X5 web view exists and clears the queue of started activities.
 * The test then drives that view's WebViewClient, WebChromeClient or script bridge directly.
 * Checks read back what the activity shows, loads or starts. Because the shadowed WebView records
 * every loaded url, lastPage gives the last non-javascript url, which is the page the app asked
 * for. Time is advanced on the main looper clock with idleFor, and real sleeps are used only where
 * another thread has to run.
 */
package com.eltator.jubaofang;

import static com.eltator.jubaofang.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.NotificationCompat;

import com.eltator.jubaofang.config.JuBaoFangApp;
import com.eltator.jubaofang.config.MobileScript;
import com.eltator.jubaofang.ui.MainActivity;
import com.eltator.jubaofang.utils.ClassInvokeUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.u2020.sdk.x5.H5X5CacheWebVew;
import com.u2020.sdk.x5.X5Init;
import com.u2020.sdk.x5.X5InitListener;
import com.u2020.sdk.x5.X5Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The RecordingWebView shadow is what fills shadow(view).urls, so lastPage and the url checks
 * below depend on this line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingWebView.class)
public class MainActivityTest {

    @Test
    public void theApplicationSetsUpCrashReportingWithItsStrategy() {
        // Robolectric builds the application class named in the manifest, so this proves that the
        // manifest names JuBaoFangApp.
        assertTrue(app() instanceof JuBaoFangApp);
        // Channel and version are read back from the crash reporter, so they must already be set
        // while the application is created, before any test body runs.
        assertEquals("eltator", CrashReport.getAppChannel());
        assertEquals("1.1.3", CrashReport.getAppVer());
        // Passes only if the call returns without throwing inside the test host.
        ClassInvokeUtil.installLeakCanary(app());
    }

    @Test
    public void launcherStartsMainActivityKeepingTheScreenOnAndAskingForPermissions() throws Exception {
        MainActivity activity = startMain().get();
        // Masks the window flags, so the check holds whatever other flags are set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotNull(activity.findViewById(R.id.footer));
        // Compares against the activity's own permissionGroup, so editing that array keeps this
        // passing. Skipping the request leaves no last request and fails here.
        assertArrayEquals(activity.permissionGroup, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void x5InitShowsTheLoadingViewThenLoadsTheDomainInOneBridgedWebView() throws Exception {
        MainActivity activity = startMain().get();
        // No page has reported finishing yet, so the loading view must still be showing.
        assertEquals(View.VISIBLE, activity.loadView.getVisibility());
        assertEquals(1, activity.content.getChildCount());
        assertTrue(activity.content.getChildAt(0) instanceof H5X5CacheWebVew);
        // The interface name has to match the registered spelling exactly, as the page script
        // looks it up by that name.
        assertTrue(shadow(view(activity)).getJavascriptInterface("jbfMoblie") instanceof MobileScript);
        // With no saved domain, the default site url is the last page loaded.
        assertEquals("https://www.sample-site.example/wap", lastPage(view(activity)));
    }

    @Test
    public void aSavedDomainWinsOverTheDefault() throws Exception {
        // commit writes synchronously, so the saved domain is in place before startMain builds the
        // activity. The file name and key must match what the activity reads.
        app().getSharedPreferences("jbf_config", 0).edit().putString("domain", "https://saved.example/wap").commit();
        assertEquals("https://saved.example/wap", lastPage(view(startMain().get())));
    }

    @Test
    public void x5InitReportsOnceWhicheverEndComesFirstAndLaterInitsSucceedAtOnce() throws Exception {
        // The flag is static and would otherwise stay set from an earlier test, which would skip
        // the real init.
        X5Init.initialized = false;
        List<String> calls = new ArrayList<>();
        X5InitListener listener = new X5InitListener() {
            public void onInitStart() { calls.add("start"); }
            public void onInitFail() { calls.add("fail"); }
            public void onInitSuccess() { calls.add("success"); }
            public void onX5CoreInstalled() { calls.add("installed"); }
        };
        // A 6666 ms timeout is set so the looper clock can be moved exactly to it.
        X5Manager.getDefault().createBuilder(app()).setInitTimeout(6666L).build().init(listener);
        idleFor(6666);
        // Real time for background threads to finish, then idleFor(1000) runs anything they
        // posted. Each end gets its chance, yet the listener must see just one outcome.
        Thread.sleep(500);
        idleFor(1000);
        assertEquals(List.of("start", "fail"), calls);
        // After the failed first init, a second init reports only "success", with no new "start".
        // The expected list grows by that one entry.
        X5Manager.getDefault().createBuilder(app()).build().init(listener);
        assertEquals(List.of("start", "fail", "success"), calls);

        X5Init.initialized = false;
        // A null listener must be tolerated when the later SDK callbacks fire.
        X5Manager.getDefault().createBuilder(app()).build().init(null);
        for (Field field : QbSdk.class.getDeclaredFields()) {
            field.setAccessible(true);
            // Only static fields can be read without a QbSdk instance, so instance fields give
            // null and are skipped.
            Object value = Modifier.isStatic(field.getModifiers()) ? field.get(null) : null;
            // Picks the listeners that X5Init installed, whose classes are nested in X5Init, and
            // fires the download and install callbacks with the codes shown. The test needs only
            // that they don't throw.
            if (value instanceof TbsListener && value.getClass().getName().startsWith(X5Init.class.getName())) {
                ((TbsListener) value).onDownloadFinish(100);
                ((TbsListener) value).onInstallFinish(200);
            }
        }
    }

    @Test
    public void aFinishedPageHidesTheLoadingViewAbout1777msLaterAndShowsTheWebView() throws Exception {
        MainActivity activity = startMain().get();
        WebView view = view(activity);
        // The client gets the finished event and the chrome client gets 100 percent progress, as
        // the real web view would send them.
        shadow(view).getWebViewClient().onPageFinished(view, activity.DEF_DOMAIN);
        shadow(view).getWebChromeClient().onProgressChanged(view, 100);
        idleFor(1700);
        // At 1700 ms the loading view is still up, and at 1800 ms it is gone, so the delay lies
        // between the two. It becomes INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, activity.loadView.getVisibility());
        idleFor(100);
        assertEquals(View.INVISIBLE, activity.loadView.getVisibility());
        assertEquals(View.VISIBLE, activity.x5CacheWebVew.getVisibility());
    }

    @Test
    public void aPageErrorShowsItsCodeAndTheSnackbarReloadsTheDomain() throws Exception {
        MainActivity activity = startMain().get();
        WebView view = view(activity);
        // Error code -2 for the default url. idleFor(0) then runs the UI update the error posts.
        shadow(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.sample-site.example/wap");
        idleFor(0);
        assertEquals(View.VISIBLE, activity.errView.getVisibility());
        assertTrue(activity.errView.getText().toString().contains("错误码: -2"));
        // Clears the recorded urls so that lastPage below can only show the reload started by the
        // snackbar.
        shadow(view).urls.clear();
        // The snackbar's action view is found through the material library's id, as the activity
        // gives it none of its own.
        View action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("刷新首页", ((android.widget.TextView) action).getText().toString());
        action.performClick();
        idleFor(0);
        assertEquals(View.GONE, activity.errView.getVisibility());
        // The reload reuses the existing web view, so content still holds one child.
        assertEquals(1, activity.content.getChildCount());
        assertEquals(activity.DEF_DOMAIN, lastPage(view));
    }

    @Test
    public void backWalksTheWebHistoryThenMovesTheTaskBack() throws Exception {
        MainActivity activity = startMain().get();
        // Two history entries make the first back press able to go back.
        shadow(view(activity)).pushEntryToHistory("https://www.sample-site.example/wap");
        shadow(view(activity)).pushEntryToHistory("https://www.sample-site.example/wap/news");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press steps back once and keeps the task in front. The second finds no more
        // history and moves the task back without finishing the activity.
        assertEquals(1, shadow(view(activity)).getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeepLinkForTheSiteLoadsAsHttpsAndOtherHostsAreIgnored() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        WebView view = view(controller.get());
        // A custom-scheme link for the site's host is loaded as https with the same host and path.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jubaofang://www.sample-site.example/wap/news")));
        assertEquals("https://www.sample-site.example/wap/news", lastPage(view));
        // A link for another host is ignored, so the last page stays the news url.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jubaofang://elsewhere.example/wap")));
        assertEquals("https://www.sample-site.example/wap/news", lastPage(view));

        // Resets the static flag so the cold start below runs a full X5 init.
        X5Init.initialized = false;
        MainActivity cold = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jubaofang://www.sample-site.example/wap/news"))).setup().get();
        // A deep link given at launch must be loaded in place of the default domain once the web
        // view exists.
        waitFor(() -> cold.x5CacheWebVew != null);
        assertEquals("https://www.sample-site.example/wap/news", lastPage(view(cold)));
    }

    @Test
    public void theExitIntentCancelsTheNotificationStopsTheServiceAndEndsTheProcess() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // Posts notification 1 on the "Online" channel first, so its cancellation can be seen.
        manager.notify(1, new NotificationCompat.Builder(app(), "Online").setSmallIcon(R.mipmap.ic_launcher).build());
        // assertEndsProcess turns System.exit into an exception, so the notification, service and
        // kill checks can run after the exit intent.
        assertEndsProcess(() -> controller.newIntent(new Intent(MainActivity.ACTION_APP_EXIT)));
        assertNull(shadowOf(manager).getNotification(1));
        assertEquals("com.eltator.jubaofang.service.BaniService",
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void apkLinksAndAppSchemesLeaveTheWebView() throws Exception {
        MainActivity activity = startMain().get();
        WebView view = view(activity);
        WebViewClient client = shadow(view).getWebViewClient();
        // An apk download and a non-http app scheme must both be claimed by the client and handed
        // off as ACTION_VIEW with the same url.
        for (String url : new String[]{"https://cdn.example/app-1.2.apk", "weixin://dl/business"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // A url on the site stays in the web view and starts nothing. startMain's clearing of
        // started activities guarantees the queue is empty here.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.sample-site.example/wap/news"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFileInputIsAnsweredOnceWithThePickedImagesOrNull() throws Exception {
        MainActivity activity = startMain().get();
        WebView view = view(activity);
        List<Uri[]> answers = new ArrayList<>();
        // Every answer the page receives is collected, so both the count and the values can be
        // checked.
        ValueCallback<Uri[]> page = answers::add;
        shadow(view).getWebChromeClient().onShowFileChooser(view, page, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser wraps the image pick intent in EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        // The same result is delivered twice, yet the page must be answered once, with both clip
        // uris in order.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1"), Uri.parse("content://media/2")}, answers.get(0));

        shadow(view).getWebChromeClient().onShowFileChooser(view, page, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick still answers the page, with null, so the page isn't left waiting.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void theScriptBridgeChecksAppsOpensTheBrowserAndReportsTheDevice() throws Exception {
        MainActivity activity = startMain().get();
        MobileScript bridge = (MobileScript) shadow(view(activity)).getJavascriptInterface("jbfMoblie");
        // The package is not installed under Robolectric, so the bridge shows its
        // install-or-permission toast.
        bridge.checkApp("com.tencent.mm");
        assertEquals("请安装微信,或允许读取应用列表权限", ShadowToast.getTextOfLatestToast());
        bridge.startBrowser("https://outside.example/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://outside.example/page", intent.getDataString());
        // login is only required not to throw.
        bridge.login();
    }

    @Test
    public void theCrashReportersJavaScriptMonitorIsAttached() throws Exception {
        WebView view = view(startMain().get());
        List<String> urls = shadow(view).urls;
        // The crash reporter's monitor is injected as the last loaded url, so it comes after the
        // page itself.
        assertTrue(urls.get(urls.size() - 1).startsWith("javascript:"));
        assertTrue(shadow(view).getJavascriptInterface("exceptionUploader") instanceof H5JavaScriptInterface);
    }
}
