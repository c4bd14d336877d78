/*
 * Boots whatever activity the manifest marks as launcher, waits for X5 init, then prints the
 * settled view tree. A jbf.domain property is saved as the domain before launch, so the app starts
 * on that site. The launcher is resolved through the package manager rather than named, so the
 * printout follows manifest changes.
 */
package com.eltator.jubaofang;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.u2020.sdk.x5.X5Init;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as Android would, under Robolectric, and prints what its screen shows.
 * Run: mvn -B -q test -Dtest=StartApp [-Djbf.domain=URL] [-Djbf.config.url=URL]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingWebView.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = TestHost.app();
        String domain = System.getProperty("jbf.domain");
        if (domain != null) {
            // commit makes the saved domain visible before the activity reads it.
            app.getSharedPreferences("jbf_config", 0).edit().putString("domain", domain).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits on the X5 flag, then idleFor(0) runs posted work, so the printed tree is the
        // settled one.
        TestHost.waitFor(X5Init::isInitialized);
        TestHost.idleFor(0);
        System.out.println("Screen of " + launcher.getName() + ":");
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Prints depth first with two spaces per level. GONE views are skipped together with their
     * children, and invisible ones are marked. A web view also shows its lastPage, which is null
     * if it loaded nothing.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String url = view instanceof WebView ? " url=" + TestHost.lastPage((WebView) view) : "";
        System.out.println(indent + view.getClass().getName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (invisible)") + url);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
