package com.eltator.jubaofang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.eltator.jubaofang.service.BaniService;
import com.eltator.jubaofang.ui.MainActivity;
import com.eltator.jubaofang.ui.MainActivity11;
import com.u2020.sdk.x5.X5Init;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part in tests: starts the app's screens from their intents, lets the main
 * looper run, and catches the end of the process.
 */
public final class TestHost {

    /** Keeps every url that a system web view is asked to load. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> urls = new ArrayList<>();

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            super.loadUrl(url, headers);
        }
    }

    /** Thrown in place of System.exit. */
    public static class ProcessEnded extends SecurityException {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the main looper run, 50 ms at a time, until done or 20 s have passed on its clock,
     * giving other threads 10 ms of real time at each step.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(50);
        }
        if (!done.getAsBoolean()) fail("timed out");
    }

    /** Starts the launcher activity as Android would and waits until X5 init has loaded the page. */
    public static ActivityController<MainActivity> startMain() throws InterruptedException {
        X5Init.initialized = false;
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.x5CacheWebVew != null);
        shadowOf(activity).clearNextStartedActivities();
        return controller;
    }

    /** The intent of the notification's tap, or of its Exit action. */
    public static Intent notificationIntent(boolean exit) {
        Notification notification = Robolectric.buildService(BaniService.class).create().get()
                .getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
        PendingIntent pending = exit ? notification.actions[0].actionIntent : notification.contentIntent;
        return shadowOf(pending).getSavedIntent();
    }

    /** Starts MainActivity11 after the agreement was accepted, and runs its first idle moment. */
    public static ActivityController<MainActivity11> startMain11(Intent intent) {
        app().getSharedPreferences("jbf_config", 0).edit().putBoolean("IS_AGREE_XIEYI", true).commit();
        ActivityController<MainActivity11> controller = Robolectric.buildActivity(MainActivity11.class, intent).setup();
        idleFor(0);
        return controller;
    }

    public static WebView view(MainActivity activity) {
        return (WebView) activity.x5CacheWebVew.getView();
    }

    public static RecordingWebView shadow(WebView view) {
        return Shadow.extract(view);
    }

    public static String lastPage(WebView view) {
        List<String> urls = shadow(view).urls;
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (!urls.get(i).startsWith("javascript:")) return urls.get(i);
        }
        return null;
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs action and expects it to end the process. */
    public static void assertEndsProcess(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnded();
            }
        });
        try {
            action.run();
            fail("the process did not end");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause != null && !(cause instanceof ProcessEnded)) cause = cause.getCause();
            if (cause == null) throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
